package jalvolix.uti;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.AlmaWWTRZ;
import jalvolix.beans.AlmacenTRZ;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

/**
 * Dialog for entering one article line, with an on-screen keypad; it receives the answers of the
 * lot, text, barcode and provision dialogs it opens.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener {

    private GestorBD myBDAdapter;

    public SQLiteDatabase       db;

    private EditText etCom, etAlm, etLog, etUnd, etCan, etLote;
    private EditText etPrec, etBas, etDto;
    private LinearLayout lyTeclado;
    private ArrayAdapter<String> MotivoAdapter;
    Spinner spmotivo;
    
    public PedidosCab    oPedidosCab;
    public Articulo      oArticulo;
    public Cliente       oCliente;
    public General       oGeneral;

    public  float        pdCanAntes;
    public  String       pcDocDoc;
    private String       pcPreCla                 = "";
    private String       pcPreMensa               = "";
    private String       pcPreDes                 = "";
    private String       pcPreApliFra             = "";
    private String       pcPreKey                 = "";
    /**
     * Field values as last accepted; comparing against them decides whether confirming a field
     * must recalculate the line.
     */
    private String       pcYaLog, pcYaCom, pcYaAlm, pcYaUnd, pcYaBas, pcYaPre;
    public  String       pcYaDesc1;
    public String       pcUsuVAR;
    public  int          piDeciPre, piDeciCan;
    public  int          piDeciDto;

    private int          piPreKTip, piPreTip, piFoco;

    private float        pdPrePor, pdFianza, pdPreVal;
   
    public  boolean      plYaGrabada;
    private boolean      plYaLEAVECan;
    private boolean      plYaLEAVEUnd ;
    private boolean      plYaLEAVEAlm ;
    private boolean      plYaLEAVEBas ;
    private boolean      plYaLEAVECom ;
    private boolean      plYaLEAVELog ;
    private boolean      plTumbado;
    private boolean      plDispoGrande;
    private boolean      plEntryCan;
    private boolean      plModPre;
    private boolean      plModCan;
    private boolean      plResul;
    private boolean      plSwPri;
    /**
     * plSwPri set means the next digit typed replaces the field's content instead of being
     * appended.
     */
    private boolean      plPeso;

    private AlmacenTRZ   oAlmacenTRZ;
    private AlmaWWTRZ    oAlmaWWTRZ;

    private Button  btnPrecio, btnDto, btnProm;

    public  GestorTmpONE gestorONE;
    public  GestorAlmacenTRZ gestorALMATRZ;
    public  GestorAlmaWWTRZ  gestorALMAWWTRZ;

    DialogoPrevi PREVIDialogo;
    public  boolean plYabtnTrz      = false;
    public  String pcProvision;
    public  boolean plSiProvision   = false;

    /**
     * Reports the finished line to the host, with whether it was saved and whether the dialog
     * should close.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String cCodigo, final PedidosLin oPediLin,
                                 final boolean plGrabada, final boolean plSalir);
    }

    /**
     * The current promotion key and type are kept in pcPreKey/piPreKTip before everything else
     * about the promotion is cleared.
     */
    private void AceraPrE() {
        pcPreKey        = pcPreCla;
        piPreKTip       = piPreTip;
        piPreTip        = 0;
        pcPreCla        = "";
        pdPrePor        = 0;
        pdPreVal        = 0;
        pcPreMensa      = "";
        pcPreDes        = "";
        pcPreApliFra    = "";
    }

    /**
     * Handles one keypad key for the field selected by piFoco (3 store, 4 base, 5 log, 6 com, 7
     * units, 8 quantity, 9 lot, 10 price, 11 discount). "RETRO" deletes, "SIG" confirms and moves
     * on, anything else is appended.
     */
    private void Pulsa(String cNumTecla) {
    	
       boolean lEsp = false;	
    	
    	if (cNumTecla.trim().equals("RETRO")) {
            lEsp = true;
        }

        if (cNumTecla.trim().equals("SIG")) {
            lEsp = true;
        }

        switch (piFoco) {
            case 3:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                    	// Confirming an empty field does nothing, so focus stays put.
                    	if (!etAlm.getText().toString().trim().equals("")) {
                           plModCan = true;
                           // Exact text comparison: any difference, even in spacing, counts as a
                           // change and triggers recalculation.
                           if (etAlm.getText().toString().equals(pcYaAlm)) {
                              plModCan = false;
                           }
                           if (plModCan) {
                        	   fxCan(true);
                        	   fxImpLin();
                           }
                           // EnviaFocoNext and SiFinLinea run with piFoco holding this field's
                           // number.
                           piFoco = 3;
                           plYaLEAVEAlm = true;
                           EnviaFocoNext();
                           if (SiFinLinea()) {
                              ValidaLinea();
                           }
                    	}
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etAlm.getText().toString().trim().equals("")) {
                           // The text is trimmed before the last character is dropped, so trailing
                           // spaces vanish too; the empty check prevents substring(0, -1).
                           etAlm.setText(etAlm.getText().toString().trim().substring(0,  etAlm.getText().toString().trim().length() - 1));
                        }
                    }
                } else {
                	// The first key after the field got focus wipes the old value.
                	if (plSwPri) {
                		plSwPri = false;
                		etAlm.setText("");
                	}
                    etAlm.setText(etAlm.getText() + cNumTecla);
                }
                break;
            case 4:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                        if (!etBas.getText().toString().trim().equals("")) {
                           plModCan = true;
                           if (etBas.getText().toString().equals(pcYaBas)) {
                              plModCan = false;
                           }
                           if (plModCan) {
                        	   fxCan(true);
                        	   fxImpLin();
                           }
                           piFoco = 4;
                           plYaLEAVEBas = true;
                           EnviaFocoNext();
                           if (SiFinLinea()) {
                              ValidaLinea();
                           }
                    	}
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etBas.getText().toString().trim().equals("")) {
                            etBas.setText(etBas.getText().toString().trim().substring(0,  etBas.getText().toString().trim().length() - 1));
                        }
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etBas.setText("");
                	}
                    etBas.setText(etBas.getText() + cNumTecla);
                }
                break;
            case 5:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                    	if (!etLog.getText().toString().trim().equals("")) {
                           plModCan = true;
                           if (etLog.getText().toString().equals(pcYaLog)) {
                              plModCan = false;
                           }
                           if (plModCan) {
                        	   fxCan(true);
                        	   fxImpLin();
                           }
                           piFoco = 5;
                           plYaLEAVELog = true;
                           EnviaFocoNext();
                           if (SiFinLinea()) {
                              ValidaLinea();
                           }
                    	}
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etLog.getText().toString().trim().equals("")) {
                            etLog.setText(etLog.getText().toString().trim().substring(0,  etLog.getText().toString().trim().length() - 1));
                        }
                    }

                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etLog.setText("");
                	}
                    etLog.setText(etLog.getText() + cNumTecla);
                }
                break;
            case 6:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                   	  if (!etCom.getText().toString().trim().equals("")) {
                          plModCan = true;
                          if (etCom.getText().toString().equals(pcYaCom)) {
                              plModCan = false;
                          }
                        if (plModCan) {
                        	fxCan(true);
                        	fxImpLin();
                        }
                        piFoco = 6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                      }
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etCom.getText().toString().trim().equals("")) {
                            etCom.setText(etCom.getText().toString().trim().substring(0,  etCom.getText().toString().trim().length() - 1));
                        }
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etCom.setText("");
                	}
                	etCom.setText(etCom.getText() + cNumTecla);
                }
                break;
            case 7:
                if (lEsp) {
                    // Unlike the other fields, plEntryCan is cleared here before PulsaENTERUnd
                    // runs.
                    if (cNumTecla.trim().equals("SIG") && !etUnd.getText().toString().trim().equals("")) {
                       plModCan = true;
                       plEntryCan =false;
                       plYaLEAVEUnd = true;
                        
                       if (etUnd.getText().toString().equals(pcYaUnd)) {
                           plModCan = false;
                       }
                       if (plModCan) {
                    	   PulsaENTERUnd();
                       }

                       piFoco = 7;
                       EnviaFocoNext();
                       if ( SiFinLinea()) {
                          ValidaLinea();
                       }
                    }

                   if (cNumTecla.trim().equals("RETRO")) {
                       if (!etUnd.getText().toString().trim().equals("")) {
                           etUnd.setText(etUnd.getText().toString().trim().substring(0,  etUnd.getText().toString().trim().length() - 1));
                       }
                   }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etUnd.setText("");
                	}
                    etUnd.setText(etUnd.getText() + cNumTecla);
                }
                break;
            case 8:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                       if (!etCan.getText().toString().trim().equals("")) {
                       // Cleared first so that PulsaENTERCan can set it to keep focus on the
                       // quantity.
                       plEntryCan =false;	
                        // For a weighed article with traceability "1" and a lot already entered, a
                        // text longer than 15 characters is taken as a scanned barcode, not a
                        // typed quantity.
                        if(plPeso && oArticulo.getTrz().trim().equals("1") 
                        		&& etCan.getText().toString().trim().length() > 15
                        		&& !etLote.getText().toString().trim().equals("")) {
                       	  LeidoScan(etCan.getText().toString().trim());
                       	  plYaLEAVECan = true;
                        } else {	
                           PulsaENTERCan();
                           piFoco = 8;
                           plYaLEAVECan = true;
                           

                           // If plEntryCan was set again, focus returns to the quantity and the
                           // line is not validated.
                           if (plEntryCan) {
                          	etCan.requestFocus();
                           } else {
                              EnviaFocoNext();
                              if (SiFinLinea()) {
                                 ValidaLinea();
                              }
                           }
                        }
                      }
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etCan.getText().toString().trim().equals("")) {
                            etCan.setText(etCan.getText().toString().trim().substring(0,  etCan.getText().toString().trim().length() - 1));
                       }
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etCan.setText("");
                	}
                    etCan.setText(etCan.getText() + cNumTecla);
                }
                break;
            case 9:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                    	if (!etLote.getText().toString().trim().equals("")) {
                    		piFoco = 9;

                    		// Confirming the lot also sends focus back to the quantity while a
                    		// quantity entry is pending.
                    		if (plEntryCan) {
                    		  	etCan.requestFocus();
                        	} else {
                                EnviaFocoNext();
                                if (SiFinLinea()) {
                                   ValidaLinea();
                                }
                        	}
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                       if (!etLote.getText().toString().trim().equals("")) {
                          etLote.setText(etLote.getText().toString().trim().substring(0,  etLote.getText().toString().trim().length() - 1));
                       }
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etLote.setText("");
                	}
                    etLote.setText(etLote.getText() + cNumTecla);
                }
                break;
            case 10:
                if (lEsp) {
                    // Empty price is ignored. TestPrecio runs even when the price is unchanged;
                    // plModPre only records whether it changed.
                    if (cNumTecla.trim().equals("SIG") && !etPrec.getText().toString().trim().equals("")) {
                    	 plModPre = true;   
                         if (etPrec.getText().toString().equals(pcYaPre)) {
                           plModPre = false;
                         }
                         TestPrecio();
                         
                         piFoco = 10;
                         EnviaFocoNext();
                         if (SiFinLinea()) {
                             ValidaLinea();
                         }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etPrec.getText().toString().trim().equals("")) {
                          etPrec.setText(etPrec.getText().toString().trim().substring(0,  etPrec.getText().toString().trim().length() - 1));
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etPrec.setText("");
                	}
                    etPrec.setText(etPrec.getText() + cNumTecla);
                }
                break;
            case 11:
                if (lEsp) {
                    // Discount can be confirmed even when empty.
                    if (cNumTecla.trim().equals("SIG")) {
                    	etAlm.requestFocus();
                        TestDto();
                        piFoco = 11;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                           ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etDto.getText().toString().trim().equals("")) {
                        etDto.setText(etDto.getText().toString().trim().substring(0,  etDto.getText().toString().trim().length() - 1));
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etDto.setText("");
                	}
                    etDto.setText(etDto.getText() + cNumTecla);
                }
                break;
    	}
    }

   // Shows or hides the reason spinner and, depending on the user settings, enables the price field
   private void MuestraCadu() {
      if ( spmotivo.getVisibility() == View.GONE) {
    	 spmotivo.setVisibility( View.VISIBLE);
    	 if  (pcUsuVAR.substring(32, 33).trim().equals("1")) { 
    		 etPrec.setFocusableInTouchMode(true);
    		 etPrec.setFocusable(true);
	         etPrec.setEnabled(true);
    	 }
         // Character 2 of getVarios() picks the default reason; any other letter leaves the
         // selection unchanged. With null, "Recuperable" is selected.
         if (oGeneral.getVarios()!=null) {
            if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
        	   spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
            }
            if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
         	   spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
            }
            if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
         	   spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
            }
            if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
         	   spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
            }
            if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
         	   spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
            }
         } else {
        	 spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
         }
       } else {
       	 spmotivo.setVisibility( View.GONE);
   		 if  (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                  etPrec.setFocusableInTouchMode(false);
                  etPrec.setFocusable(false);
                  etPrec.setEnabled( false);
   		 }
       }
    }

    /**
     * Minus key: flips the sign of the focused field and toggles the reason spinner, so a second
     * press restores both. Example: units "5" becomes fFormataVer(-5, 0), and "-5" becomes 5.
     */
    private void PulsaMenos() {
       int iDato  = 0;

       float dDato;
       
 	   // A focused units field wins over whatever piFoco says.
 	   if   (etUnd.isFocused())
		  piFoco = 7;
 	    
       switch (piFoco) {
       case 3:
    	    MuestraCadu();
   	    	if ( MdShared.isNumerico( etAlm.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etAlm.getText().toString().trim());
         	    etAlm.setText( fFormataVer( (0 - iDato), 0));
   	    	} 
    		break;
   	    case 4:
   	    	MuestraCadu();
   	    	if ( MdShared.isNumerico( etBas.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etBas.getText().toString().trim());
   	    		etBas.setText( fFormataVer( (0 - iDato), 0));
   	    	}
   	     	break;
   	    case 5:
   	    	MuestraCadu();
   	    	if ( MdShared.isNumerico( etLog.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etLog.getText().toString().trim());
   	    	 	etLog.setText( fFormataVer( (0 - iDato), 0));
  	    	}
   	     	break;
   	    case 6:
   	    	MuestraCadu();
   	    	if ( MdShared.isNumerico( etCom.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etCom.getText().toString().trim());
   	    		etCom.setText( fFormataVer( (0 - iDato), 0));
  	    	}
   	     	break;
   	    case 7:
   	    	MuestraCadu();
   	    	// Weighed articles take units as a whole number; otherwise units keep piDeciCan
   	    	// decimals.
   	    	if (plPeso) {
   	    	  if ( MdShared.isNumerico( etUnd.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etUnd.getText().toString().trim());
   	        	etUnd.setText( fFormataVer( (0 - iDato), 0));
   	    	  }
   	    	} else {
 	    	  if (MdShared.isNumerico( etUnd.getText().toString().trim() , piDeciCan)) {
 	    		dDato = StringTofloat(etUnd.getText().toString().trim());
   	            etUnd.setText( fFormataVer( (0 - dDato), piDeciCan));
 	    	   }
   	    	}
   	     	break;
   	    case 8:
   	    	MuestraCadu();
   	    	if ( MdShared.isNumerico( etCan.getText().toString().trim() , piDeciCan)) {
	    		dDato = StringTofloat(etCan.getText().toString().trim());
   	    		etCan.setText( fFormataVer( (0 - dDato), piDeciCan));
   	    	}
   	    	
   	     	break;
   	    // Discount changes sign without toggling the spinner; lot and price ignore the key.
   	    case 11:
   	    	if ( MdShared.isNumerico( etDto.getText().toString().trim() , piDeciDto)) {
	    		dDato = StringTofloat(etDto.getText().toString().trim());
   	    		etDto.setText( fFormataVer( (0 - dDato), piDeciDto));
   	    	}
     	    break;
      }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Other orientation values keep the previous plTumbado.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            plTumbado = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            plTumbado = false;
        }
        ParametrosTumbado();
    }

   // In landscape on a small device the on-screen keypad replaces the soft keyboard
   private void ParametrosTumbado() {

    if (plTumbado && !plDispoGrande) {
          getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          lyTeclado.setVisibility(View.VISIBLE);
    } else {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      lyTeclado.setVisibility(View.GONE);
      }
    }

    /**
     * Returns false if the database cannot be opened; db is then not assigned.
     */
    private boolean AbrirBD() {
        boolean  lOk = true;

        try {
           myBDAdapter = new GestorBD(getActivity());
           db = myBDAdapter.getWritableDatabase();
        } catch (Exception excepcion) {
            lOk = false;
            plYabtnTrz = false;

        }
        return lOk;
    }

    private void DialogoTexto() {
      DialogoTexto TexDialogo = new DialogoTexto();
      TexDialogo.mListener = ArtiDialogFragment.this;
      TexDialogo.setCancelable(false);
      TexDialogo.show(getFragmentManager(),"");
      // A null description is passed on as empty.
      if ( pcYaDesc1 == null)
    	   pcYaDesc1 = "";
      TexDialogo.pcYaDesc1 = pcYaDesc1;
    }

    @Override
    public void setOnTXTSubmitListener(final String cResp, final String cMensaje) {
    	 // cResp "Y" ó "N"
    	 try { 
    		 // Only an accepted, non-empty text replaces the description; otherwise the previous
    		 // one stays.
    		 if(cResp.trim().equals("Y") && !cMensaje.trim().equals(""))
    			 pcYaDesc1 = cMensaje;
    	 } catch (Exception e) {
    	    plYabtnTrz = false;
    	    Toast.makeText(getActivity(),
    	    	  e.getMessage(),
    	    	  Toast.LENGTH_LONG).show();
		 } 
    }

    @Override
    public void setOnPRVSubmitListener(final String cResp, final String cMensaje, final String cNom) {
       try { 
       // cResp = Y ó N
    	   if ( cResp.trim().equals("Y")) {
   			  pcProvision = cNom;
   			  
   			  if (cNom.trim().equals("")) 
   			    plSiProvision = false;
   			  else {
   				pcProvision = cNom;
   				AceraPorProvision();
   			    plSiProvision = true;
    			etPrec.setText( fFormataVer((float) 0, piDeciPre));
     			etPrec.setEnabled(false);
     			btnPrecio.setText("(Provision)");
     			etDto.setEnabled(false);
     			btnDto.setEnabled(false);
     			btnProm.setEnabled(false);
    			pdFianza = 0 ;
   		     }
    	   }
    	} catch (Exception e) {
	        Toast.makeText(getActivity(),
	        	              e.getMessage(),
	        	              Toast.LENGTH_LONG).show();
	    }	
    	// Cierra Dialogo
    	PREVIDialogo.dismiss();
    	
    }

    /**
     * Needs db, oCliente and oArticulo already set; the dialog queries provisions with them.
     */
    private void DialogoProvisiones() {
    	
       PREVIDialogo = new DialogoPrevi();
       PREVIDialogo.mListener = this;
   	   PREVIDialogo.setCancelable(false);
   	   PREVIDialogo.db =  db;
       PREVIDialogo.pcCli = oCliente.getCodigo();
       PREVIDialogo.piDE = oCliente.getDE();
       PREVIDialogo.pcArt = oArticulo.getCodigo();
       PREVIDialogo.piPress = oArticulo.getPrese();
       PREVIDialogo.piDeciCan = piDeciCan;
       PREVIDialogo.show(getFragmentManager(),"");
    }	

    /**
     * Returns cCampoMal unchanged, or "23" when the lot lacks stock and the sale is refused.
     */
    private String ExistenciasTRZ (String cCampoMal, String cArticulo, int iPress, String cLote, float ldCan ) {
    	float ldExiTotal = 0;
    	float ldExi = 0;
    	boolean lOkControl = false;
    	
    	//	Control de Existencias en Ventas´
    	if (cCampoMal.equals("0") && (!pcDocDoc.trim().equals("Pedido"))) {
    	  if (oPedidosCab.getTipoDoc().trim().equals("V") && ldCan > 0)
    		lOkControl = true;
    	  if (lOkControl) {
    		ldExi  = ExiArticuloTRZ( cArticulo, iPress, cLote);
    		//	Existencias actuales
    		ldExiTotal = ldExi;
        	// An already saved line adds back its old quantity so it does not count against
        	// itself. Example: stock 10, saved 4, new 12 gives 10 + 4 - 12 = 2, so it passes.
        	if (plYaGrabada)
        		ldExiTotal = ldExiTotal + pdCanAntes;	
        	//	Existencias 
        	if ((ldExiTotal - ldCan) < 0) {
        	  // Character 27 of pcUsuVAR: "3" always refuses, "2" asks and refuses only if plResul
        	  // is false, any other value lets the line through.
        	  if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
        		gestorONE.Acerado();
        		cCampoMal = "23";
        	  } else {
           	    if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
        		   DialogoAviso("Control Existencias", "Lote " + cLote + " con Existencias insuficientes","\u00ef\u00bf\u00bdDesea continuar?",true );
        		   if (plResul == false) {
        			      gestorONE.Acerado();
	       		    	  cCampoMal = "23";
        			}
        		}
        	}
        }
       }
       }
       return cCampoMal;		
    }

    /**
     * Lot stock is the quantity in AlmacenTRZ plus the quantity in AlmaWWTRZ for the same article,
     * presentation and lot; a missing row counts as 0. Only quantity is returned, not units.
     */
    private float  ExiArticuloTRZ (String cCodigo, int iPress, String cLote) {
   	   float dCanAlma   = 0;
	   float dUndAlma   = 0;
	   float dUndTotal  = 0;
	   float dCanTotal  = 0;
    	 
	   oAlmacenTRZ = null;
	   oAlmacenTRZ = gestorALMATRZ.leeAlmacenTRZ(cCodigo, iPress, cLote);
	   if (oAlmacenTRZ != null) {
          dCanAlma = oAlmacenTRZ.getdCan();
 	      dUndAlma = oAlmacenTRZ.getdUnd();
	   }	   

	   oAlmaWWTRZ = null;
	   oAlmaWWTRZ = gestorALMAWWTRZ.leeAlmaWWTRZ(cCodigo, iPress, cLote);
	   if (oAlmaWWTRZ != null) {
          dCanAlma = dCanAlma + oAlmaWWTRZ.getdCan();
          dUndTotal = dUndAlma + oAlmaWWTRZ.getdUnd();
	   }
	   dCanTotal = dCanAlma;
	   return dCanTotal;
    }	

}
