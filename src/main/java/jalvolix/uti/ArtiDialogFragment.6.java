package jalvolix.uti;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import jalvolix.app.R;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.TmpONE;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

	public Articulo oArticulo;
	public General oGeneral;
	
	private GestorPedLIN gestorPEDLIN;
	private GestorArt gestorArt;
	private GestorCliente gestorCli;
	public GestorTmpONE gestorONE;

	private int piResultado;
	
	private String pcYaPre;
	
	private RadioButton rb1;
	private RadioButton rb2;

	private EditText etAlm;
	private EditText etBas;
	private EditText etCan;
	private EditText etCanTot;
	private EditText etCom;
	private EditText etLog;
	private EditText etNeto;
	private EditText etPrec;
	private EditText etTara;
	private EditText etUnd;

	public boolean plValidadoBoton;
	
	private boolean plPeso;
	
	public SQLiteDatabase db;
	public int	piDeciCan;
	
	DialogoEAN EANDialogo;
	
	public String pcDocDoc;
	public String pcExclusivo;
	
	private float pdUndTot;
	private boolean plEntryCan;
	
	private boolean plYaLEAVEUnd;
	private String	pcYaUnd;

	private String pcYaCan;
	
	public String pcLoteAnt;
	public String  pcShLicencia;
	
	public boolean plDtoMercancia = false;
	
	private String pcTarSegunCaja = "0";
	
	private void PulsaENTERPre(){
		// plModPre is true only when the price text differs from pcYaPre.
		plModPre = true;
		if ( etPrec.getText().toString().equals(pcYaPre) ){
			plModPre = false;
		}
		TestPrecio();
	}
	
	private void PulsaENTERCan(){
		float	dCanTot = 0,dCan = 0;
		try {
			// Quantity accumulation applies only to weighed items. Other items only recompute the
			// line amount.
			if ( plPeso ){
				// Outside "Pedido", each Enter adds etCan to the running total and clears etCan
				// for the next weighing.
				if ( !pcDocDoc.trim().equals("Pedido") ){
					if ( MdShared.isNumerico(etCanTot.getText().toString().trim(),piDeciCan) ){
						dCanTot = StringTofloat(etCanTot.getText().toString().trim());
					}
					if ( MdShared.isNumerico(etCan.getText().toString().trim(),piDeciCan) ){
						dCan    = StringTofloat(etCan.getText().toString().trim());
					}
					dCanTot += dCan;
					etCanTot.setText(fFormataVer(dCanTot,piDeciCan).trim());
					etCan.setText(fFormataVer(0,piDeciCan));
					fxTar(true);
					plEntryCan = true;
					fxCan(false);
					// A zero weighing ends the entry sequence. Any other weighing moves focus away
					// and back so that etCan is focused again.
					if ( dCan==0 ){ 
						plEntryCan = false;
					} else {
						etPrec.requestFocus();
						etCan.requestFocus();
					}
				} else {
					if ( MdShared.isNumerico(etCan.getText().toString().trim(),piDeciCan) ){
						dCan    = StringTofloat(etCan.getText().toString().trim());
						pcYaCan  = etCan.getText().toString();
					}
					dCanTot += dCan;
					etCanTot.setText(fFormataVer(dCanTot,piDeciCan).trim());
					if ( pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA") ){
						etCan.setText(fFormataVer(0,piDeciCan));
					}
					fxTar(true);
				}
			}
			fxImpLin();			
		} catch(Exception ex){
			Toast.makeText(getActivity(), "PulsaENTERCan() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void PulsaENTERUnd(){
		try{
			String cValor;
			int iUnd = 0;
			cValor = etUnd.getText().toString();
			// The decimal point is normalised to a comma before the value is validated and parsed.
			cValor = cValor.trim().replace(".",",");
			etUnd .setText(cValor);
			plYaLEAVEUnd = true;
			if ( plPeso ){
				if ( MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan) ){
					iUnd = Integer.parseInt(etUnd.getText().toString().trim());
				}
				// A known approximate weight per unit estimates the quantity and resets the total.
				// Example: 2.5 per unit times 4 units gives 10.
				if ( oArticulo.getPesAprox() != 0 ){
					etCan.setText(fFormataVer(oArticulo.getPesAprox()*iUnd,piDeciCan));
					etCanTot.setText(fFormataVer(0,piDeciCan).trim());
					fxTar(true);
					plEntryCan = true;
				}
			} else {
				// The quantity is recomputed only when the units differ from pcYaUnd.
				if ( !etUnd.getText().toString().equals(pcYaUnd) ){
					fxCan(true);
				}
			}
			fxImpLin();
			if ( plDtoMercancia ){	
				CalcImporte();
			}
			if ( !pcTarSegunCaja.equals("0") ){	
				CalcTarifa();
			}
		} catch(Exception ex){
			Toast.makeText(getActivity(), "PulsaENTERUnd() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	public void VerTeclado(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is toggled only when entry was not validated by a button and a view has
		// focus.
		if (!plValidadoBoton ){
			View cur_focus = getActivity().getCurrentFocus();    
			if (cur_focus!=null) {    
				imm.toggleSoftInputFromWindow(cur_focus.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED,0);
		    }
		}
	}
	
	public interface onSubmitListener {
		 public abstract void setOnSubmitListener(String arg, PedidosLin oPedlin, boolean plNuevo, boolean plResul);
	}

	private void LeidoScan(String cLeido){
		DialogoEAN(cLeido);
	}

	@Override
	public void setOnSubmitListener(String arg, TmpONE oTmpONE , int iUltimoID) {
		try{
			// "LeeBarras" loads the scanned quantity and runs the same path as pressing Enter on
			// the quantity. Every outcome dismisses the scan dialog.
			if ( arg.trim().equals("LeeBarras")){
				float dCan = oTmpONE.getCan(); 
				etCan.setText(fFormataVer(dCan,piDeciCan));
				if ( oArticulo.getGEsUnd().trim().equals("1") ){
					pdUndTot += (float) oTmpONE.getUnd(); 
					etUnd.setText(fFormataVer(pdUndTot,0));
				}
				PulsaENTERCan();
			} else if ( arg.trim().equals("Maximo")){
				
			} else if ( arg.trim().equals("Cancelar")){
				
			}
			EANDialogo.dismiss();	
		} catch(Exception ex){
			Toast.makeText(getActivity(), "setOnSubmitListener() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void DialogoEAN(String cLeido){

		// The units already entered are used as the starting value, so units read by the scan add
		// to them in the callback below.
		pdUndTot = 0;
		if ( oArticulo.getGEsUnd().trim().equals("1") ){
			if ( MdShared.isNumerico(etUnd.getText().toString().trim(),0) ){
				pdUndTot = StringTofloat(etUnd.getText().toString().trim());
			}
		}
		EANDialogo = new DialogoEAN();
		EANDialogo.mListener = this;
		EANDialogo.setCancelable(false);
		EANDialogo.pcLeido = cLeido;
		EANDialogo.pcYaArticulo = oArticulo.getCodigo();
		EANDialogo.piYaPress = oArticulo.getPrese();
		EANDialogo.db = db;
		EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();		
		EANDialogo.piDeciCan = piDeciCan;
		EANDialogo.gestorONE = gestorONE;
		EANDialogo.oGeneral = oGeneral;
		EANDialogo.pcLoteAnt = pcLoteAnt;
		EANDialogo.show(getFragmentManager(), "");

	}	
	
	private Dialog customDialog = null;
	
	private boolean plResul;
	
	public boolean DialogDepo(Context context){
		// Opening the dialog does not block by itself. This handler throws on the first message,
		// and a button posts that message. The throw ends the nested Looper.loop() below, so
		// DialogDepo returns only after a button is pressed. It must run on the thread that owns
		// the current looper.
		final Handler handler = new Handler(new Handler.Callback() {
        	@Override
        	public boolean handleMessage(Message mesg) {
            	throw new RuntimeException();
        	}
    	});
    	
    	customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		
		customDialog.setContentView(R.layout.dialogo_depocliregula);
		
		TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMensa);
		TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitu);
		
		TextView tvCan = (TextView)customDialog.findViewById(R.id.textView1);
		TextView tvCanAnt = (TextView)customDialog.findViewById(R.id.textView2);
		EditText etCan = (EditText)customDialog.findViewById(R.id.etCan);
		EditText etCanAnt = (EditText)customDialog.findViewById(R.id.etCanAnt);

		tvCan.setVisibility(TextView.GONE);
		tvCanAnt.setVisibility(TextView.GONE);
		etCan.setVisibility(EditText.GONE);
		etCanAnt.setVisibility(EditText.GONE);

		final RadioGroup group1 = (RadioGroup)customDialog.findViewById(R.id.radioGroup1);
		final RadioButton rbNO = (RadioButton)customDialog.findViewById(R.id.rb1);
		final RadioButton rbSI = (RadioButton)customDialog.findViewById(R.id.rb2);

		tvTitu.setText("Articulo envase");	
			
		tvMensa.setText("\u00ef\u00bf\u00bdDep\u00ef\u00bf\u00bdsito?");

		// The radio buttons start from the current pcExclusivo, with "1" meaning rbSI.
		if ( pcExclusivo.trim().equals("1") ){
			rbSI.setChecked(true);
			rbNO.setChecked(false);
		} else {
			rbSI.setChecked(false);
			rbNO.setChecked(true);
		}
		
		Button btNO = (Button)customDialog.findViewById(R.id.btNo);
		btNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "No" returns false and leaves pcExclusivo as it was.
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		Button btSI = (Button)customDialog.findViewById(R.id.btSi);
		btSI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Yes" returns true and stores the radio choice in pcExclusivo as "1" or "0".
				plResul = true;					
				if ( rbSI.isChecked() ){
					pcExclusivo = "1";
				} else {
					pcExclusivo = "0";
				}
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		customDialog.show();

		try {
	    	// Handles messages in place until the handler's RuntimeException unwinds the loop. The
	    	// exception is swallowed, and plResul, set by the button that fired, is returned.
	    	Looper.loop(); //Loop in the message queue
	    }
	    catch(RuntimeException e2) {}
	   
	    return plResul;
		
	}

	private void CargaGestores(){
		gestorArt = new GestorArt(db);
		gestorCli = new GestorCliente(db);
		gestorPEDLIN = new GestorPedLIN(db);
	}

	private boolean plModPre;
	
	/**
	 * Rebuilds the tare from the container fields and then the net weight as total minus tare.
	 * Each container type adds its tare in turn: store (Alm), base (Bas), logistic (Log),
	 * commercial (Com), consumer units (Csm), then by weight (Pes). iNumEnva holds the last type's
	 * count.
	 */
	private void fxTar(boolean lModNumEnva){
		float dPesoTara=0.0f, dPestar=0.0f, dCanTot=0.0f, dPesoNeto=0.0f;
		int iCajas = 0;
		int iNumEnva = 0;
		
		boolean lTact = true;
		
		try{
			
			// If the tare field is hidden or not focusable, the tare is always computed. Otherwise
			// a typed tare is overwritten only when lModNumEnva is true.
			if ( !etTara.isFocusable() || etTara.getVisibility()==View.GONE ){
				lTact = false;
			}
			
			if ( !oArticulo.getEAlm().trim().equals("") ){
				if ( MdShared.isNumerico(etAlm.getText().toString().trim(),0) ){
					iCajas = Integer.parseInt(etAlm.getText().toString().trim());
				} else {
					iCajas = 0;
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanEAlm();
					// A per-container quantity of 0 counts as 1. Boxes are then rounded up to
					// whole containers. Example: 7 boxes at 3 per container gives 7%3=1, so 2+1=3
					// containers.
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							// Each type's tare is rounded to piDeciCan before it is added.
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvAlmTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
					
				}
			}
			
			if ( !oArticulo.getEBas().trim().equals("") ){
				if ( MdShared.isNumerico(etBas.getText().toString().trim(),0) ){
					iCajas = Integer.parseInt(etBas.getText().toString().trim());
				} else {
					iCajas = 0;
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanEBas();
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvBasTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
				}
			}
			
			if ( !oArticulo.getELog().trim().equals("") ){
				if ( MdShared.isNumerico(etLog.getText().toString().trim(),0) ){
					iCajas = Integer.parseInt(etLog.getText().toString().trim());
				} else {
					iCajas = 0;
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanELog();
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvLogTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
				}
			}
			
			if ( !oArticulo.getECom().trim().equals("") ){
				if ( MdShared.isNumerico(etCom.getText().toString().trim(),0) ){
					iCajas = Integer.parseInt(etCom.getText().toString().trim());
				} else {
					iCajas = 0;
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanECom();
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvComTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
				}
			}
			
			if ( !oArticulo.getECsm().trim().equals("") ){
				// In weight mode the units must parse as an integer. Otherwise a decimal value is
				// truncated.
				if ( plPeso ){
					if ( MdShared.isNumerico(etUnd.getText().toString().trim(),0) ){
						iCajas = Integer.parseInt(etUnd.getText().toString().trim());
					} else {
						iCajas = 0;
					}
				} else {
					if ( MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan) ){
						iCajas = (int)StringTofloat(etUnd.getText().toString().trim());
					} else {
						iCajas = 0;
					}
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanECSm();
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvCsmTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
				}
			}
			
			
			if ( !oArticulo.getEPes().trim().equals("") ){
				if ( MdShared.isNumerico(etCanTot.getText().toString().trim(),0) ){
					dCanTot = StringTofloat(etCanTot.getText().toString().trim());
				} else {
					dCanTot = 0;
				}
				piResultado = 0;
				// Only the weight left after the tare summed so far is passed on as gross.
				dPestar = fxEnvaPeso("B",oArticulo.getEnvPesTar(),oArticulo.getCanEPes(),dCanTot - dPesoTara,iNumEnva);
				if ( piResultado != 0 ){
					if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
						dPesoTara = dPesoTara + dPestar;
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim()); 
						} else {
							dPesoTara = 0;
						}
					}
				}
			}

			if ( MdShared.isNumerico(etCanTot.getText().toString().trim(),0) ){
				dCanTot  = StringTofloat(etCanTot.getText().toString().trim());
			} else {
				dCanTot = 0;
			}
			dPesoNeto = dCanTot - dPesoTara;
			
			etTara.setText(fFormataVer(dPesoTara,piDeciCan));
			etNeto.setText(fFormataVer(dPesoNeto,piDeciCan));

		}catch(Exception ex){
			Toast.makeText(getActivity(), "fxTar() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Returns the tare for a container type by weight, and puts the container count in piResultado
	 * as a side output. The ixNumEnv passed in is overwritten for both "B" and "N".
	 */
	private float fxEnvaPeso(String cxPes,float dxTar1Env,float dxCan1Env,float dxPeso,int ixNumEnv){
		float dxTara = 0.0f,dxPesoAhora = 0.0f;
		
		try{
			
			// "B" treats dxPeso as gross. It counts containers until n*(tare+content) reaches
			// dxPeso. Example: tare 0.5, content 10, weight 25 gives 10.5, then 21, then 31.5, so
			// n=3 and the tare is 1.5. Zero or negative weight gives a tare of 0 and a count of 0.
			if ( cxPes.trim().equals("B") ){
				dxTara = 0; ixNumEnv = 0;
				if ( dxPeso > 0 ){
					ixNumEnv = 1;
					if ( dxPeso >= dxTar1Env ){
						dxPesoAhora = dxTar1Env + dxCan1Env;
						while ( dxPesoAhora < dxPeso ){
							ixNumEnv++;
							dxPesoAhora = (dxTar1Env + dxCan1Env)*ixNumEnv;
						}
						dxTara = ixNumEnv * dxTar1Env;
					} else {
						// If the weight is below one empty container, all of it is taken as tare
						// with a count of 1.
						dxTara = dxPeso;
					}
				}
			} 
			
			// "N" rounds dxPeso/dxCan1Env up to whole containers. It is skipped when the content
			// is 0 or less.
			if ( cxPes.trim().equals("N") ){
				if ( dxCan1Env > 0 ){
					ixNumEnv = (int)(dxPeso / dxCan1Env);
					if ( (dxPeso / dxCan1Env) != ixNumEnv ){
						if ( (dxPeso / dxCan1Env) > ixNumEnv ){
							ixNumEnv++;
						} else {
							ixNumEnv--;
						}
					}
					dxTara = ixNumEnv * dxTar1Env;
				}
			}
			
			piResultado = ixNumEnv;

			
		}catch(Exception ex){
			Toast.makeText(getActivity(), "fxEnvaPeso() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			dxTara = 0;
		}
		return dxTara;
		
	}
	
	
}
