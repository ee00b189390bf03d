package jalvolix.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.TmpONE;

public class ArtiDialogFragment extends DialogFragment
									implements  DialogoTRZ.onSubmitListener, 
									            DialogoTexto.onSubmitListener,
                                                DialogoEAN.onSubmitListener,
                                                DialogoPrevi.onSubmitListener {
	private EditText etUnd, etLote, etPrec, etDto;
	private Button btnDto;
	private CheckBox chkOfe, chkCoe;
	public Cliente oCliente;
	public SQLiteDatabase db;
	public String pcShLicencia, pcUsuFUN, pcUsuVAR, pcPreMinimo, pcTarifaMin, pcUsuExiControl;
	private boolean plResul;
	private int piFoco;
	public String pcLoteAnt;
	public PedidosCab oPedidosCab;
	public Articulo oArticulo;
	public General oGeneral;
	public int  piDeciCan,  piDeciPre,  piDeciDto;
    public TmpONE oTmpONE;
    public boolean plSWFR;
	public float pdDtoQto;
    private boolean plExcePre = false;
    private boolean plExceDto = false;
    public boolean plYabtnTrz = false;
	public int piProm = 0;
	public boolean plSiProvision = false;
    DialogoTRZ TRZDialogo;

	public interface onSubmitListener {
		public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean plSoloMirar, boolean plNuevoic);
	}

	/**
	 * Returns true when the line must be rejected for a price below the minimum or a discount
	 * above the allowed one. Accepting a warning sets plExcePre or plExceDto instead.
	 */
	private boolean ExcesoDto() {
	    float ldMx = 0.0F;
	    float ldPreMin = 0.0F;
	    String cClave = "";
	    String cQuery;
	    Cursor rdr4;
	    
		boolean lRes = false;
		String cDtopp = oArticulo.getDtopp();
	    //***** Comprobacion Descuento e CANT ********//
	    boolean lContinua;
	    float dCan = fxDiCan();
	    // Lines whose quantity sign runs against the document type (positive on "D", negative on
	    // "V") and provision lines skip both checks.
	    if ((oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0) || (oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0)) {
	    	lContinua = false;
	    } else { //Comprobamos 
	    	lContinua = true;
	    }
	    if (plSiProvision) {
	    	lContinua = false;
	    }
	    if (lContinua) {
		    // d_PRE
		    float dPreci = 0;
		    if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) dPreci = StringTofloat(etPrec.getText().toString().trim());
		    // d_DES
		    float dDescu = 0;
		    String cTipoDto; 
		    if (!btnDto.getText().equals("Dto(%)") && !btnDto.getText().equals("Prom.%")) {
			    if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciPre))  dDescu = StringTofloat(etDto.getText().toString().trim());
		    	cTipoDto = "I";
		    } else {
			    if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))  dDescu = StringTofloat(etDto.getText().toString().trim());
		    	cTipoDto = "%";
		    }
		    
		    if (piProm == 0) {
			    int iCliTari;
			    if (plSWFR) {
				    iCliTari = oPedidosCab.getTari();
			    } else {
				    iCliTari = oCliente.getTarifa();
			    }
				// Only client tariffs 1 to 6 pick a discount key. Any other value leaves cClave
				// empty, so no maximum discount applies.
				if (iCliTari == 1) cClave = oArticulo.getDto1();
				if (iCliTari == 2) cClave = oArticulo.getDto2();
				if (iCliTari == 3) cClave = oArticulo.getDto3();
				if (iCliTari == 4) cClave = oArticulo.getDto4();
				if (iCliTari == 5) cClave = oArticulo.getDto5();
				if (iCliTari == 6) cClave = oArticulo.getDto6();
			
				if (!cClave.trim().equals("")) {
					cQuery = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
					rdr4 = db.rawQuery(cQuery, new String[]{cClave});	  
					// If several rows match, the last row's percentage wins.
					if (rdr4.moveToFirst()) {
						do {
							ldMx = MdShared.Redondea(rdr4.getFloat(0), 2);
						} while(rdr4.moveToNext());	  	
					}
					rdr4.close();		
				}
		 		
				// A minimum-price tariff of "0" leaves ldPreMin at zero, which disables the
				// minimum-price check.
				if (!pcTarifaMin.trim().equals("0")) {
				    if (pcTarifaMin.trim().equals("1")) ldPreMin = MdShared.Redondea(oArticulo.getTar1(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("2")) ldPreMin = MdShared.Redondea(oArticulo.getTar2(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("3")) ldPreMin = MdShared.Redondea(oArticulo.getTar3(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("4")) ldPreMin = MdShared.Redondea(oArticulo.getTar4(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("5")) ldPreMin = MdShared.Redondea(oArticulo.getTar5(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("6")) ldPreMin = MdShared.Redondea(oArticulo.getTar6(), oGeneral.getDeciPre());
				}
				  
				// substring(0,1) throws if pcUsuFUN is empty.
				if ((oArticulo.getTipArt().trim().equals("3") || (pcUsuFUN.substring(0,1).trim().equals("0"))) && !pcPreMinimo.trim().equals("1")) {
					// Promocionales e Ignorado no hacemos nada
				} else { //Comprobamos Precio
					// Lines marked as offer or the other checkbox, when that box is visible, are
					// not checked.
					if ((chkOfe.getVisibility() == View.GONE || !chkOfe.isChecked()) && (chkCoe.getVisibility() == View.GONE || !chkCoe.isChecked())) {
						if (piProm == 0) {
					     if (ldMx != 0 || ldPreMin != 0) {
					        float ldTarifa = BuscaTarifa();
					        
					        // Net price after the line discount. "I" subtracts an amount and "%"
					        // subtracts a percentage. For example, 10.00 at 15% gives 8.50.
					        float ldPR = dPreci;
					        // aplicamos el descuento
					        if (dDescu != 0) {
					            if (cTipoDto.trim().equals("I")) {
					                ldPR = ldPR - dDescu;
					            } else {
					                ldPR = ldPR - ((ldPR * dDescu) / 100);
					            }
					        }
							// Under the "DYC" licence only a negative pdDtoQto is applied, rounded
							// to 2 decimals. Otherwise any non-zero value is applied when
							// DtoMenVta is "1".
							if (pcShLicencia.trim().equals("DYC")) {
								if (pdDtoQto < 0 && cDtopp.trim().equals("1")) {
									ldPR = MdShared.Redondea(ldPR + ((pdDtoQto * ldPR) / 100), 2);
								}
							} else {
								if ( oGeneral.getDtoMenVta().trim().equals("1") ) {
									if (pdDtoQto != 0 && cDtopp.trim().equals("1")) {
										ldPR = ldPR + ((pdDtoQto * ldPR) / 100);
                                    }
								}
							}
							
				            // Discount taken against the tariff price, as a percentage. With
				            // tariff 10.00 and net 8.50 this gives 15.00, which is then compared
				            // with ldMx.
				            float  ldDD = BuscaTarifa() - ldPR;
				            float  ldDD1; 
				            float  ldDD2;                            
				        
				            if (ldTarifa != 0.0) {
				                ldDD1 = ((ldDD * 100) / ldTarifa);
				            } else {
				                ldDD1 = 0;
				            }
				        
				            ldDD2 = MdShared.Redondea(ldDD1, 2);
				        
				            //* PRECIO MINIMO /
				            if (!pcPreMinimo.trim().equals("1") && ldPreMin != 0) {
				                if (ldPreMin > ldPR) {
				                    if (pcPreMinimo.trim().equals("3")) {
										DialogoAviso("Control Precio", "Precio inferior al MINIMO", "", false);
					                    lRes = true;
					                }
				                    if (pcPreMinimo.trim().equals("2")) {
											// plResul is reset before the dialog, so lRes depends
											// on whatever plResul holds once DialogoAviso returns.
											plResul = false;
											DialogoAviso("Control Precio", "Precio inferior al MINIMO", "\u00ef\u00bf\u00bdDesea continuar?", true);
											if (!plResul) {
							                    lRes = true;
											} else {
												plExcePre = true;
											}
				                    } 
				                }
				            }
				        
				            // The discount check runs only if the price check has not already
				            // rejected the line.
				            if (!pcUsuFUN.substring(0,1).trim().equals("1") && !lRes) {
				                if (ldMx != 0) {
				                    if (ldDD2 > ldMx) {
				                        if (pcUsuFUN.substring(0,1).trim().equals("3")) {
											DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "", false);
						                    lRes = true;
						                }
				                        if (pcUsuFUN.substring(0,1).trim().equals("2")) {
											plResul = false;
											DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "\u00ef\u00bf\u00bdDesea continuar?", true);
											if (!plResul) {
							                    lRes = true;
											} else {
												plExceDto = true;
											}
					                    } 
				                    }
				                }
				            }	
					     }
						}
					} 
				}           	
			}
	    }
		return lRes;
	}


	/**
	 * Cuts toward zero rather than rounding. Trunca(2, 3.149) gives 3.14 and Trunca(2, -1.239)
	 * gives -1.23. numero*div must fit in an int.
	 */
	public float Trunca(int numeroDecimales, float numero){
	      if(numeroDecimales == 0){
	         return (int) numero;
	      } else {
	          int ent; // parte entera
	          int div = 1; 
	          for (int i = 0; i < numeroDecimales; i++)
	        	  div *= 10;
	          ent = (int) (numero * div);
	 	      return (float) ent/div;
	      }
	}

    /**
     * Rounds half-up at the given decimals rather than truncating. For example, 2.346 at 2
     * decimals gives 2.35.
     */
    public float TruncaN(int numeroDecimales, float decimal){
          double potencia = Math.pow(10, numeroDecimales);
          return (float) ((float) Math.round((float) (decimal * potencia)) / potencia);
    }

	
	@Override
	public void setOnSubmitListener(String arg, TmpONE oTmpONE) {
		  plYabtnTrz = false;
		  // Reopens the database only when a handle exists but has been closed.
		  if (db != null && db.isOpen() == false) {
			  AbrirBD();
		  }
		  if (!arg.trim().equals("Grabar")) {
		    if (arg.trim().equals("Cancelar")) {
		      Cursor rdr;
		      String cQuery;
		      String cLote = "";
		      cQuery = "SELECT * FROM TmpONE";
		      rdr = db.rawQuery(cQuery, null);      
		      // On cancel the lot field is restored from column 4 of the last TmpONE row, or
		      // emptied if the table is empty.
		      if (rdr.moveToFirst()) {
		          do {
		        	  cLote = rdr.getString(4);
		          } while(rdr.moveToNext());        
		      }
		      rdr.close();
		      etLote.setText(cLote);
		      piFoco = 33;
		      EnviaFocoNext();
		    } else {
		    	if (arg.trim().equals("Completado")) {
		    		ValidaLinea();
		    	}
		    }
		  }
		  // The TRZ dialog is dismissed on every outcome, because it is created non-cancelable.
		  TRZDialogo.dismiss();
	}

	private void DialogoTRZ() {
		TRZDialogo = new DialogoTRZ();
		TRZDialogo.mListener = this;
		// Because the dialog cannot be cancelled, it is only closed from setOnSubmitListener.
		TRZDialogo.setCancelable(false);
	    TRZDialogo.pcArticulo = oArticulo.getCodigo();
	    TRZDialogo.piPress = oArticulo.getPrese();
	    TRZDialogo.db = db;
	    TRZDialogo.piDeciCan = piDeciCan;
	    TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli();
	    TRZDialogo.pcGenTRZPide  = oGeneral.getTrzPedi();
	    TRZDialogo.pcGenFUN = oGeneral.getFun();
	    TRZDialogo.oTmpONE = oTmpONE;
	    TRZDialogo.pdCANTOT = fxDiCan();
	    TRZDialogo.oGeneral = oGeneral;
	    TRZDialogo.pcLoteAnt = pcLoteAnt;
	    TRZDialogo.pcUsuExiControl = pcUsuExiControl;
	    // Units are passed only for unit-managed articles and only when the units field holds a
	    // whole number.
	    if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) TRZDialogo.pdUNDTOT = StringTofloat(etUnd.getText().toString().trim());
	    }
	    TRZDialogo.pcUsuVAR = pcUsuVAR;
	    TRZDialogo.show(getFragmentManager(), "");
	}

}
