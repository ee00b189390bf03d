package jalvolix.uti;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import jalvolix.beans.Articulo;
import jalvolix.beans.PedidosLin;

/**
 * Dialogo de captura de componente sobre artículo activo del pedido en curso.
 */
public class ArtiDialogFragment extends DialogFragment implements 
		DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

	private  EditText	etAlm;
	private  EditText	etBas;
	private  EditText	etCan;
	private  EditText	etCom;
	private  EditText	etDto;
	private  EditText	etLog;
	private  EditText	etLote;
	private  EditText	etPrec;
	private  EditText	etUnd;
	private  TextView	lblFoco;

	public Articulo 		oArticulo;

	public 	 String	 	pcShEmpresa;
	public   String		pcShLicencia;
	private  String		pcYaAlm;
	private  String		pcYaBas;
	private  String		pcYaCom;
	private  String		pcYaLog;
	private  String		pcYaPre;
	private  String		pcYaUnd;
	/**
	 * While this is "0", every CalcTarifa call in the listeners is skipped.
	 */
	private  String 	pcTarSegunCaja 		= "0";

	private  boolean    plDispoGrande;
	private  boolean    plTumbado;
	private  boolean    plDedo;
	private  boolean 	plPeso;
	private  boolean	plSwPri;
	private  boolean	plEntryCan;
	private  boolean	plYaLEAVEAlm;
	private  boolean	plYaLEAVEBas;
	private  boolean	plYaLEAVELog;
	private  boolean	plYaLEAVECom;
	private  boolean	plYaLEAVEUnd;
	private  boolean	plYaLEAVECan;
	private  boolean 	plModCan;
	private  boolean 	plModDto;
	private  boolean	plModPre;
	public boolean 		plDtoMercancia= false;  // Es un dto de mercancía/coste 
	private  int 		piFoco;

    public interface onSubmitListener { public void setOnSubmitListener(String pcCodArt,PedidosLin oCabLin,boolean plBudeg,boolean plDuplica);}

    /**
     * Vincula los listeners de teclado (ENTER) y de foco de los campos de la línea.
     */
	public void eventosEDIT() {

		etAlm.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				// onKey runs for key down, repeat and up. Every event except key up returns false,
				// so the EditText still inserts the character, and importe and tarifa are
				// recalculated as the user types. ENTER is acted on only once, on key up.
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0")) {
						CalcTarifa();
					}
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etAlm.getText().toString().trim().equals("")) {
					plModCan = true;
					// Recalculation runs only when the text differs from pcYaAlm, the snapshot
					// taken when the field gained focus. For example, "12" left as "12" skips
					// fxCan and fxImpLin.
					if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
					if (plModCan) {
						fxCan(true);
						fxImpLin();
					}
					// Each field has its own piFoco code: 3 Alm, 4 Bas, 5 Log, 6 Com, 7 Und, 8
					// Can, 9 Lote, 10 Prec, 11 Dto. It is always set before EnviaFocoNext runs.
					piFoco=3;
					// plYaLEAVEAlm must be set before EnviaFocoNext. Moving focus fires this
					// field's focus-change listener at once, and the flag stops that listener from
					// recalculating a second time.
					plYaLEAVEAlm = true;
					EnviaFocoNext();
					if (SiFinLinea())
						ValidaLinea();
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}

			}
		});

		etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etAlm.isEnabled()) {
					if (!hasFocus) {
						// Leaving without ENTER does the same work as ENTER, once. plYaLEAVEAlm is
						// cleared again only when the field regains focus.
						if (!plYaLEAVEAlm) {		
							plModCan = true;
							if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
							if (plModCan) {
								fxCan(true);
								fxImpLin();
							}
							piFoco=3;
							plYaLEAVEAlm = true;
							// Focus advances on leave only when plDedo is set. This listener sets
							// plDedo when a disabled field loses focus.
							if (plDedo)
								EnviaFocoNext();
							if (SiFinLinea())
								ValidaLinea();
						}
					}
					else {
						// Raw input type 3 is InputType.TYPE_CLASS_PHONE, a phone-style keypad,
						// used on large devices or when not plTumbado. Otherwise TYPE_NULL keeps
						// the keyboard closed.
						if (plDispoGrande || !plTumbado)
							etAlm.setRawInputType(3);
						else
							etAlm.setInputType(InputType.TYPE_NULL);             // NO abre el TECLADO
						piFoco = 3;
						plSwPri=true;
						plYaLEAVEAlm = false;
						lblFoco.setText("(*)Unds. almacenaje");
						plModCan = false;
						pcYaAlm = etAlm.getText().toString();
					}
				}
				else if (!hasFocus)
					plDedo=true;
				
				// Runs after every focus change, gained or lost, even while etAlm is disabled.
				if (plDtoMercancia)
					CalcImporte();   	    
				if (!pcTarSegunCaja.equals("0"))
					CalcTarifa();

			}
		});

		etBas.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}

				if (keyCode == KeyEvent.KEYCODE_ENTER && !etBas.getText().toString().trim().equals("")) {
					plModCan = true;
					if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
					if (plModCan) {
						fxCan(true);
						fxImpLin();               
					}
					piFoco=4;
					plYaLEAVEBas = true;
					EnviaFocoNext();
					if (SiFinLinea()) 
						ValidaLinea(); 
					return true; 
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
			}
		});

		etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etBas.isEnabled()) {
					if (!hasFocus) {
						if (!plYaLEAVEBas) {
							plModCan = true;
							if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
							if (plModCan) {
								fxCan(true); 
								fxImpLin();                             
							}
							piFoco=4;
							plYaLEAVEBas = true;
							if (plDedo) EnviaFocoNext();
							if (SiFinLinea()) 
								ValidaLinea(); 
						}
					}
					else {	
						if (plDispoGrande || !plTumbado)
							etBas.setRawInputType(3);
						else
							etBas.setInputType(InputType.TYPE_NULL);
						piFoco=4;
						plSwPri=true;
						plYaLEAVEBas = false;
						lblFoco.setText("(*)Bases/Capas");
						plModCan = false;
						pcYaBas = etBas.getText().toString();
					}
				} else if (!hasFocus)
					plDedo = true;
				
				if (plDtoMercancia)
					CalcImporte();   	    
				if (!pcTarSegunCaja.equals("0")) {
					CalcTarifa();
				}

			}
		});

		etLog.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}

				if (keyCode == KeyEvent.KEYCODE_ENTER && !etLog.getText().toString().trim().equals("")) {
					plModCan = true;
					if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
					if (plModCan) {
						fxCan(true);
						fxImpLin();
					}
					piFoco=5;
					plYaLEAVELog = true;
					EnviaFocoNext();                             // Enviamos Foco al SIGUIENTE campo
					if (SiFinLinea())
						ValidaLinea();
					else {
						// When the line is not finished, the tarifa is recalculated once more
						// after focus has moved.
						if (!pcTarSegunCaja.equals("0")) 
							CalcTarifa();
					}
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
			}
		});

		etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etLog.isEnabled()) {
					if (!hasFocus) {
						if (!plYaLEAVELog) {
							plModCan = true;
							if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
							if (plModCan) {
								fxCan(true);
								fxImpLin();
							}
							piFoco=5;
							plYaLEAVELog = true;
							if (plDedo) EnviaFocoNext();
							if (SiFinLinea())
								ValidaLinea();
						}
					}
					else {	
						if (plDispoGrande || !plTumbado)
							etLog.setRawInputType(3);
						else
							etLog.setInputType(InputType.TYPE_NULL);
						piFoco=5;
						plSwPri=true;
						plYaLEAVELog = false;
						lblFoco.setText("(*)Unidades logisticas");
						plModCan = false;
						pcYaLog = etLog.getText().toString();
					}
				} else if (!hasFocus)
					plDedo=true;
				if (plDtoMercancia)
					CalcImporte();   	    
				if (!pcTarSegunCaja.equals("0")) {
					CalcTarifa();
				}

			}
		});

		etCom.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etCom.getText().toString().trim().equals("")) {
					plModCan = true;
					if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
					if (plModCan) {
						fxCan(true);
						fxImpLin();
					}
					piFoco=6;
					plYaLEAVECom = true;
					EnviaFocoNext();
					if (SiFinLinea())
						ValidaLinea();
					else {
						if (!pcTarSegunCaja.equals("0"))
							CalcTarifa();
					}
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
			}

		});

		etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etCom.isEnabled()) {
					if (!hasFocus) {
						if (!plYaLEAVECom) {
							plModCan = true;
							if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
							if (plModCan) {
								fxCan(true); 
								fxImpLin();
							}
							piFoco=6;
							plYaLEAVECom = true;
							if (plDedo) EnviaFocoNext();
							if (SiFinLinea())
								ValidaLinea();
						}
					}
					else {
						if (plDispoGrande  || !plTumbado) 
							etCom.setRawInputType(3);
						else 
							etCom.setInputType(InputType.TYPE_NULL);
						piFoco = 6;
						plYaLEAVECom = false;
						plSwPri=true;
						lblFoco.setText("(*)Unidades comerciales");
						plModCan = false;
						pcYaCom = etCom.getText().toString();
					}
				} else if (!hasFocus)
					plDedo=true;

				if (plDtoMercancia)
					CalcImporte();   	    
				if (!pcTarSegunCaja.equals("0")) {
					CalcTarifa();
				}
			}
		});
		etUnd.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etUnd.getText().toString().trim().equals("")) {
					plModCan = true;
					// Units use PulsaENTERUnd instead of fxCan and fxImpLin, and plYaLEAVEUnd is
					// set before it runs.
					plEntryCan = false; 
					plYaLEAVEUnd = true;
					if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
					if (plModCan) {
						PulsaENTERUnd();
					}   
					piFoco = 7;
					EnviaFocoNext();  // Enviamos Foco al siguiente campo
					if (SiFinLinea())
						ValidaLinea(); 
					else {
						if (!pcTarSegunCaja.equals("0"))
							CalcTarifa();
					}
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
			}
		});
		etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etUnd.isEnabled()) {
					if (!hasFocus) {
						// Unlike the other fields, gaining focus never clears plYaLEAVEUnd, so
						// this leave work runs at most once while the flag stays set. It never
						// advances focus itself.
						if (!plYaLEAVEUnd) {
							plModCan = true;
							plEntryCan = false; 
							plYaLEAVEUnd = true;
							if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
							if (plModCan) {
								PulsaENTERUnd(); 
							}   
							piFoco = 7;
							if (SiFinLinea())
								ValidaLinea(); 
						}
					}
					else {
						plModCan = false;
						plSwPri=true;
						pcYaUnd = etUnd.getText().toString();
						if (plPeso)
							lblFoco.setText("(*)Unidades");
						else
							lblFoco.setText("(*)Unidades de consumo");

						// Input type and piFoco are reset only if the field has not already been
						// left.
						if (!plYaLEAVEUnd) {
							if (plDispoGrande  || !plTumbado) 										
								etUnd.setRawInputType(3);
							else 
								etUnd.setInputType(InputType.TYPE_NULL);
							piFoco = 7;
						}
					}
				}
				else if (!hasFocus) 
					plDedo=true;
				if (plDtoMercancia)
					CalcImporte();   	    
			}
		});

		etCan.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					// Any key event other than key up marks the quantity as modified. There is no
					// snapshot comparison as for the unit fields.
					plModCan = true;
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0")) {
						CalcTarifa();
					}
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etCan.getText().toString().trim().equals("")) {	
					// plEntryCan is cleared before PulsaENTERCan and read after it. If it is true
					// then, focus returns to etCan instead of moving on.
					plEntryCan = false;
					// Artículo de peso con trazabilidad: un código largo leído en cantidad se trata como lectura de scanner
					if (plPeso           
							&& oArticulo.getTrz().trim().equals("1") 
							&& etCan.getText().toString().trim().length() > 15 
							&& !etLote.getText().toString().trim().equals("")) {
						// A 16-character entry qualifies, 15 does not. A lot must already be typed
						// in etLote.
						LeidoScan(etCan.getText().toString().trim());
						plYaLEAVECan = true;
					} else {
						PulsaENTERCan();
						piFoco = 8;
						plYaLEAVECan = true;
						if (plEntryCan)
							etCan.requestFocus();
						else {
							EnviaFocoNext();  
							if (SiFinLinea())
								ValidaLinea(); 
							else {
								if (!pcTarSegunCaja.equals("0"))
									CalcTarifa();
							}
						}
					}
					return true; } else {
						plModCan = true;
						if (plDtoMercancia)
							CalcImporte();
						if (!pcTarSegunCaja.equals("0"))
							CalcTarifa();
						return false;
					}
			}
		});
		etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etCan.isEnabled()) {
					if (!hasFocus) {
						// With licence CHM or DIA, leaving the field also skips fxCan while
						// plEntryCan is set.
						if (pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA")) {
							if (!plYaLEAVECan && !plEntryCan) {
								fxCan(true);
							}
						}
						else if (!plYaLEAVECan)
							fxCan(true); 
					}
					else {
						if (plDispoGrande || !plTumbado)
							etCan.setRawInputType(3);
						else 
							etCan.setInputType(InputType.TYPE_NULL);
						piFoco = 8;
						plModCan = false;
						plSwPri=true;
						// Snapshots etUnd, not etCan, into pcYaUnd.
						pcYaUnd = etUnd.getText().toString();
						plYaLEAVECan = false;
						// Articles with TipArt "2" get a label built by fxLabCan from their
						// measure.
						if (oArticulo.getTipArt().trim().equals("2")) {
							lblFoco.setText("(*)"+fxLabCan(oArticulo.getMed(),false));
						}
						else
							lblFoco.setText("(*)Cantidad");
					}
				}
				else if (!hasFocus) 
					plDedo=true;

				if (plDtoMercancia)
					CalcImporte();   	    
			}
		});

		etLote.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					plModCan = true;
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
				// ENTER in the lot field commits the quantity, so it requires etCan, not etLote,
				// to be non-empty.
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etCan.getText().toString().trim().equals("")) {	
					plEntryCan = false; 
					PulsaENTERCan();
					piFoco=9;
					if (plEntryCan)
						etCan.requestFocus();
					else {
						EnviaFocoNext();  // Enviamos Foco al siguiente campo
						if (SiFinLinea())
							ValidaLinea(); 
						else {
							if (!pcTarSegunCaja.equals("0"))
								CalcTarifa();
						}
					}
					return true; } else {
						plModCan = true;
						if (plDtoMercancia)
							CalcImporte();   	   
						if (!pcTarSegunCaja.equals("0"))
							CalcTarifa();
						return false;
					}
			}
		});
		etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etLote.isEnabled()) {
					if (hasFocus) {
						if (plDispoGrande || !plTumbado)
							etCan.setRawInputType(2); // 2: TYPE_CLASS_NUMBER
						else 
							etCan.setInputType(InputType.TYPE_NULL);
						piFoco = 9;
						plModCan = false;
						plSwPri=true;
						lblFoco.setText("");
					}
				} else if (!hasFocus) 
					plDedo=true;             

				if (plDtoMercancia)
					CalcImporte();	    	   
			}
		});

		etPrec.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etPrec.getText().toString().trim().equals("")) {
					PulsaENTERPre();
					piFoco=10;
					EnviaFocoNext();
					if (SiFinLinea())
						ValidaLinea();
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();   	   
					return false;
				}
			}
		});
		etPrec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etPrec.isEnabled()) {
					if (hasFocus) {
						if (plDispoGrande || !plTumbado)
							etPrec.setRawInputType(3);
						else 
							etPrec.setInputType(InputType.TYPE_NULL);
						piFoco = 10;
						lblFoco.setText("");
						pcYaPre = etPrec.getText().toString();
						plModPre = false;
						plSwPri=true;
						// The && keeps Integer.parseInt from running unless the licence is ETT.
						// With ETT, a non-numeric pcShEmpresa throws NumberFormatException.
						if (pcShLicencia.trim().equals("ETT") && Integer.parseInt(pcShEmpresa)==1)
							Precios();
					}
				} else if (!hasFocus) 
					plDedo=true;   
				if (plDtoMercancia)
					CalcImporte();
			}
		});

		etDto.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					// Any key event other than key up marks the discount as modified.
					plModDto = true;
					return false;
				}
				// ENTER runs TestDto even on a blank discount, since there is no empty check here
				// as in the other fields.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// requestFocus fires etDto's focus-loss listener at once, so TestDto runs
					// there and again on the next line. etAlm's focus gain sets piFoco to 3, so
					// piFoco is set to 11 only after this call.
					etAlm.requestFocus();  // TestDTO via LostFocus que trae el enter
					TestDto();
					piFoco=11;
					EnviaFocoNext();
					if (SiFinLinea())
						ValidaLinea();
					return true;
				} 
				else {
					plModDto = true;
					return false;
				}
			}
		});
		etDto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etDto.isEnabled()) {
					if (!hasFocus) 
						TestDto();
					else {
						if (plDispoGrande || !plTumbado)										
							etDto.setRawInputType(3);
						else 
							etDto.setInputType(InputType.TYPE_NULL);
						piFoco = 11;
						lblFoco.setText("");
						plModDto = false;
						plSwPri=true;
					}
				}
				else if (!hasFocus) 
					plDedo=true;               
			}
		});

	}	
}
