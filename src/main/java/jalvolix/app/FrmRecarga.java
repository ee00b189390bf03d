/*
 * Runs the Android screen where an operator builds a reload (recarga) document of TrasLin lines
 * under a TrasCab header by typing, scanning or picking articles, and then closes it. An entered
 * code goes through leeArt, TestArticulo and ComprobarArt into a RecaDialogFragment. Its reply is
 * written by NuevaLinea or RegrabaLinea together with stock, lot and audit updates, and the host
 * is told through PintarListener. Closing runs FinDOCU and FinDOCU2, which can open a lot-review
 * screen (request 666), spread lots with Barajea, regroup containers into TmpEnvase and TrasEnv,
 * ask for a key and for printing, and then close the database. Yes/no questions block inside a
 * nested Looper.loop() that a handler ends by throwing, and the answer is left in plResul or
 * plResul2.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpEnv;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.bbdd.GestorTmpXma;
import jalvolix.bbdd.GestorTmpXml;
import jalvolix.bbdd.GestorTrasCAB;
import jalvolix.bbdd.GestorTrasENV;
import jalvolix.bbdd.GestorTrasLIN;
import jalvolix.bbdd.GestorTrasLinTRZ;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpByRef;
import jalvolix.beans.TmpEnvase;
import jalvolix.beans.TmpONE;
import jalvolix.beans.TmpXma;
import jalvolix.beans.TrasCab;
import jalvolix.beans.TrasLin;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.RecaDialogFragment;

/**
 * Fragment that is also the listener for the line, EAN, key and barcode-choice dialogs. Each
 * dialog gets this instance as mListener and calls back into the matching setOnSubmitListener,
 * setOnFINSubmitListener or setDevolver override.
 */
public class FrmRecarga extends Fragment implements  RecaDialogFragment.onSubmitListener,
        								DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener{

    /**
     * Host activity, cast in onAttach. It receives PintamosLinea after a line is written and
     * MoveraSRCD after a rewritten line.
     */
    PintarListener mCallback;
    /**
     * plCerrado stops the code field's focus-gain setup once closing starts. plPulsaOK tells the
     * line dialog the line came from the OK button. plKEY is set once the agent key check has
     * passed. plYaCancelar makes the cancel button act on alternate presses until something resets
     * it.
     */
    private boolean plCerrado=false, plPulsaOK=false, plKEY=false, plYaCancelar=false;
	/**
	 * plYaArti is true once an article is shown, so later focus loss does not look it up again.
	 * plTesteandoEAN is true while an EAN or barcode-choice dialog is open and mutes the
	 * unknown-article notice. plBarras marks an article reached by barcode. plPreparaLin and
	 * plCalMaxUV come from preferences in leeParametros.
	 */
	private boolean plYaArti, plTesteandoEAN, plHayImg, plCalMaxUV, plBarras, plLinSinTRZ=false, plPreparaLin;
	/**
	 * plResul holds the answer of DialogoAviso and AvisoYN, and plResul2 holds that of
	 * DialogoAvisoArt. Both are read straight after the blocking call returns.
	 */
	private boolean plResul, plResul2=false, plShCatalogo;
	/**
	 * piFoco is 1 or 2 for the field that last gained focus and drives PonerFoco. icodResp is the
	 * request code of the article and catalog searches. piEnvNum is an output of fxEnvaPeso.
	 */
	private int piFoco, piDeciCan, icodResp=1, piEnvNum;
	/**
	 * Static, so the values newInstance writes, and later changes to piShRecarga, are shared by
	 * every instance and outlive this one. piShRecarga is 0 until a reload number exists.
	 */
	private static int piShRecarga, piShAlmacen, piShEmiCarga, pcTipoRecarga;
	/**
	 * Menu item ids, also used as the case labels in onOptionsItemSelected.
	 */
	private static final int piImpReca=1, piMNEnvase=2, piMNSalida=3;
	private static String pcShDos, pcShTipoTRZ;
    /**
     * Quantity and units of the line being modified, set in DialogoLin. RegrabaLinea passes them
     * as the previous values of the stock update, and Cancelar resets them to 0.
     */
    private float pdCanAntes=0, pdUndAntes=0, pdEnvTara;
	/**
	 * pcBloqueo holds the blocked-lot message built by AcumDifeTRZ and is empty when no lot is
	 * blocked. pcParTrasEnv is the first character of the general Plus string. pcPreparaLin is the
	 * preparation flag written into TrasLin.
	 */
	private String pcAgruBarras, pcCodArt, pcPrese, pcBloqueo, pcPreparaLin="1", pcParTrasEnv;
	RecaDialogFragment RecaDialogo;
	DialogoEAN EANDialogo;
	DialogoBarras BarrDialogo;
	/**
	 * Shared by the blocking dialogs. Each yes/no call replaces it with a handler whose callback
	 * throws, which is how the nested loop ends.
	 */
	private Handler handler = null;
	/**
	 * customDialog serves DialogoAviso and DialogoImprimir, and customDialog2 serves
	 * DialogoAvisoArt, so the article question can appear without replacing the other dialog.
	 */
	private Dialog customDialog = null, customDialog2 = null;

	private Agente oAgente;
	private Articulo oArticulo, oArtEnv;
	private General oGeneral;	
	private TrasCab oTrasCab;
	private TrasLin oTrasLin;	
	private TmpONE oTmpONE;
	private TmpXma oTmpXma;
    private TmpByRef oByRef;
	private TmpEnvase oTmpEnv;

	private Button btnOK, btnCancelar, btnSalir, btnCatalogo;
	private EditText etArticulo, etPrese;
    private ImageButton ImgBlupa;
	private TextView tvDescripcion, tvTacto, tvRes;
	/**
	 * Opened in AbrirBD and closed in Salida. Every manager is built on this handle, so
	 * CargaGestores must run again after a reopen, as onActivityResult does.
	 */
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;	
	private GestorAgente gestorAGE;
	private GestorArt gestorART;
	private GestorAuditoria gestorAUDI;
	private GestorTrasCAB gestorTRASCAB;
	private GestorTrasLIN gestorTRASLIN;
	private GestorTrasLinTRZ gestorTRASLinTRZ;
	private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
	private GestorTmpONE gestorONE;
    private GestorTmpEnv gestorTMPENV;
	private GestorTmpXma gestorTMPXMA;
	private GestorTmpXml gestorTMPXML;
    private GestorTrasENV gestorTRASENV;
	private Menu myMenu;
    /**
     * Implemented by the host activity. The iAccion codes sent are 88 after a new line, 999 after
     * a rewritten line and 111 when request code 3 returns.
     */
    public interface PintarListener {
        public void PintamosLinea(int iAccion, int iRecarga, SQLiteDatabase db);
        public void MoveraSRCD();
    }
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			if (!(activity instanceof PintarListener)) {
				throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
			}
			mCallback = (PintarListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
		}
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	/**
	 * Copies the launch arguments into the static fields as well as attaching them to the
	 * fragment. With null arguments the statics keep whatever an earlier call stored.
	 */
	public static FrmRecarga newInstance(Bundle arguments,int index) {
        FrmRecarga fragment = new FrmRecarga();
        if (arguments != null) {
            fragment.setArguments(arguments);
			// Parametros Fijos
			piShRecarga = arguments.getInt("Recarga");
			piShAlmacen = arguments.getInt("Almacen");
			piShEmiCarga = arguments.getInt("Emisor");
            pcShDos = arguments.getString("DOS");
			pcShTipoTRZ = arguments.getString("TipoTRZ");
			pcTipoRecarga = arguments.getInt("TipRecarga");
        }
        return fragment;
    }
	/**
	 * Back press for the host. It does the same reset as cancel, so with an empty code field it
	 * leads into FinDOCU, and it drops the saved catalog filters.
	 */
	public void backButtonWasPressed()
	{
		Cancelar();
		DeleteCataPosi();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.pantalla_recarga, container, false);
		final Activity activity = getActivity();

		setHasOptionsMenu(true);
		if (activity != null) {
			// Locks the screen to portrait while this fragment is shown.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		// Asks for the soft keyboard to be visible when the window opens, because codes are typed
		// into etArticulo.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		myMenu=null;

		etArticulo=(EditText) view.findViewById(R.id.etCodigArt);
		etPrese=(EditText) view.findViewById(R.id.etPrese);
		// The presentation field becomes focusable only after the article is known to have
		// presentations.
		etPrese.setFocusable(false);

		ImgBlupa  =(ImageButton) view.findViewById(R.id.btnbuscar);

		tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcion);
		tvRes = (TextView) view.findViewById(R.id.tvRes);
		tvTacto = (TextView) view.findViewById(R.id.tvtacto);

		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnCancelar= (Button) view.findViewById(R.id.btnCancelar);		
		btnCatalogo= (Button) view.findViewById(R.id.btCata);
		btnSalir= (Button) view.findViewById(R.id.btnSalir);

		// FrmStart.lshCatalogo decides whether the catalog button appears on this screen.
		if (!FrmStart.lshCatalogo) {
			btnCatalogo.setVisibility(View.GONE);
		}else {
			btnCatalogo.setVisibility(View.VISIBLE);
		}

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaOK();
            }
        });
		btnCancelar.setOnClickListener(new View.OnClickListener() {
		 	@Override   
			 public void onClick(View v) {
                // The first press cancels and sets plYaCancelar. The next press only clears the
                // flag, unless onActivityResult, FinDOCU or FinDOCU2 has already cleared it.
                if (!plYaCancelar) {
                    plCerrado = true;
                    plYaCancelar=true;
                    Cancelar();
                    DeleteCataPosi();
                } else {
                    plYaCancelar=false;
                }
		 	}
		 });
		btnCatalogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consultaCatalogo();
			}
		});
		ImgBlupa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consultaArticulos();
			}
		});
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
		});

		eventosEDIT();

		// Start-up order matters. The database must be open before the preferences and managers
		// load, the general settings before pcParTrasEnv and the agent, and both before
		// LOADFrmRecarga, which reads oGeneral.
		if (AbrirBD()) {
			leeParametros();
			CargaGestores();
			if (CargaGenerales()) {

                // First character of Plus. Together with the general Envases setting it decides
                // whether containers are tracked for this reload.
                pcParTrasEnv= oGeneral.getPlus().substring(0, 1);
                if (CargaAgente()) {               
                    LOADFrmRecarga();
					// A non-zero emitter number takes precedence: the header is read under that
					// number and CargaCABEmi copies it into piShRecarga. Otherwise piShRecarga
					// alone selects an existing reload, and 0 starts a new one.
					if (piShEmiCarga != 0) {
						if (piShRecarga != 0) {
							if (CargaCABEmi()) {
								if (LOADRecaLineas()) {
									getActivity().setTitle("Recarga ( EMISOR " + String.format(Locale.getDefault(), "%d", piShRecarga) + " )");
									Inicio();
								} else {
									CerrarActivity("Error al cargar lineas recarga");
								}
							} else {
								CerrarActivity("Error al cargar recarga " + String.format(Locale.getDefault(), "%03d", piShRecarga));
							}
						} else  {
							getActivity().setTitle("Recarga ( EMISOR " + String.format(Locale.getDefault(), "%d", piShEmiCarga) + " )");
						}

					} else {
						if (piShRecarga != 0) {
							if (CargaCAB()) {
								if (LOADRecaLineas()) {
									getActivity().setTitle("Recarga (" + String.format(Locale.getDefault(), "%d", piShRecarga) + ")");
									Inicio();
								} else {
									CerrarActivity("Error al cargar lineas recarga");
								}
							} else {
								CerrarActivity("Error al cargar recarga " + String.format(Locale.getDefault(), "%03d", piShRecarga));
							}
						} else {
							getActivity().setTitle("Inicio Recarga");
						}
					}                

				} else {
		    		// CerrarActivity shows a notice and finishes the host, but this method still
		    		// runs Inicio below and returns the view.
		    		CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
		  		}
	  		} else {
		  		CerrarActivity("ERROR en tabla GENERALES");
	  		}
			// Runs once more after the branches above, so focus ends on the code field on every
			// path that opens the database.
			Inicio();
		}else {
	  		CerrarActivity("No existe BD");
	  	}
		return view;
    }	
			
	/**
	 * Clears the article texts and moves focus to the code field.
	 */
	private void Inicio(){
		tvDescripcion.setText("");
		tvRes.setText("");
		tvTacto.setText("");		
		etArticulo.requestFocus();		
	}	
	
	/**
	 * Sets the quantity decimals and the keyboard of the code field. With EAN input off, a "0" at
	 * index 6 of Plus gives a numeric keyboard; other values, or EAN on, allow text.
	 */
	private void LOADFrmRecarga(){    
		piDeciCan=oGeneral.getDeciCan();
        if (!FrmStart.lshEan) {
            if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                //Le indicamos que lo tecleado serán números en el editarticulo
                etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
        }
		// For a new reload (piShRecarga 0) with containers tracked, TmpEnvase rows left from
		// earlier work are deleted so container counts start empty.
		if (!oGeneral.getEnvases().trim().equals("0") && !pcParTrasEnv.trim().equals("0") && piShRecarga==0) {
			db.execSQL("DELETE FROM TmpEnvase");
		}
	}
	
	/**
	 * Returns true without reading anything, so the line-loading step never fails here.
	 */
	private boolean LOADRecaLineas() {
		return true;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// A "2" at index 9 of Plus gives the emitter layout, with a Salida menu item and a visible
		// exit button. Any other value hides the exit button. Items are addressed by position, so
		// index 1 is Envases in both layouts.
		if (oGeneral.getPlus().substring(9, 10).trim().equals("2")) {
			getActivity().setTitle("Recarga Emisor " + String.format(Locale.getDefault(), "%d", piShEmiCarga));
			getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
			/*Consultas*/
			menu.add(0, piImpReca, 0, "Consulta Recarga").getIntent();
			menu.getItem(0).setEnabled(true);

			menu.add(0, piMNEnvase, 0, "Envases").getIntent();
			menu.getItem(1).setEnabled(false);

			menu.add(0, piMNSalida, 0, "Salida").getIntent();
			menu.getItem(1).setEnabled(false);
			btnSalir.setVisibility(View.VISIBLE);
		} else {
			getActivity().setTitle("Recarga de mercancías");
			getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
			menu.add(0, piImpReca, 0, "Consulta Recarga").getIntent();
			menu.getItem(0).setEnabled(true);

			menu.add(0, piMNEnvase, 0, "Envases").getIntent();
			menu.getItem(1).setEnabled(false);
			btnSalir.setVisibility(View.GONE);
		}

		myMenu=menu;
		// myMenu must be set before TestMENU, which enables the Envases item through it.
		TestMENU();
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){			
			case piImpReca:
				Intent i = new Intent(getActivity(), FrmAcotaRecarga.class);
				i.putExtra("Recarga", piShRecarga);
				startActivity(i);
				return true;
			case piMNEnvase:
				// FrmEnvases opens in reload mode. Only Ejercicio, Accion and Recarga carry
				// values; the order-related extras are passed empty or zero.
				Intent irec=new Intent(getActivity(), FrmEnvases.class);
                irec.putExtra("Pedido", "");
				irec.putExtra("Ejercicio", oGeneral.getEje());
				irec.putExtra("Serie", "");
				irec.putExtra("Centro", 0);
				irec.putExtra("Terminal", "");
				irec.putExtra("Numero", 0);
				irec.putExtra("Tarifa", 0);
				irec.putExtra("Accion","Recarga");
				irec.putExtra("Recarga",piShRecarga);
				irec.putExtra("ParCliEnvases", 0);
				startActivity(irec);
				return true;
			case piMNSalida:
				Salida();
				return true;
		    default:
		    return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Enables the Envases item when a reload number exists, or when both the general Envases
	 * setting and pcParTrasEnv differ from "0". Any exception, for instance from a null menu, is
	 * swallowed.
	 */
	public void TestMENU() {
        try {
		    if (!gestorTRASLIN.HayLineas(piShRecarga) && piShRecarga==0) {
		    	piShRecarga=0;
		    }
            if (myMenu!=null) {
                if (piShRecarga == 0) {
                    myMenu.getItem(1).setEnabled(false);
                } else {
                    myMenu.getItem(1).setEnabled(true);
                }
            }
            if (!oGeneral.getEnvases().trim().equals("0") && !pcParTrasEnv.trim().equals("0")) {
				myMenu.getItem(1).setEnabled(true);
			}
        }catch (Exception ex){}
	}
	
	public static void onBackPressed() {
	}

	/**
	 * Wires the two input fields. Focus loss and Enter on either field run the same chain: leeArt,
	 * TestArticulo, ComprobarArt, PintaArticulo, DialogoLin, with Limpia on any refusal.
	 */
	public void eventosEDIT() { 	
		etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs when focus leaves a non-empty code field and no article is shown yet.
				// plYaArti, set by PintaArticulo, stops a second lookup when focus moves on after
				// the dialog opens.
				if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")){
					if(leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
						// An article with presentations waits for the presentation field.
						// Otherwise presentation 000 is used and the line dialog opens at once.
						if(TienePrese(etArticulo.getText().toString())) {
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etPrese.requestFocus();
						}else {
							etPrese.setFocusable(false);
							etPrese.setText("000");
							pcCodArt=etArticulo.getText().toString();
							pcPrese=etPrese.getText().toString();
							// Marks the line as not confirmed with the OK button.
							plPulsaOK = false;
							if (TestArticulo()){
							    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
									PintaArticulo();
									DialogoLin("", "", 0);
                                } else {
                                    Limpia();
                                }
							} else {
								Limpia();
							}
						}
					}else {
						// A code not found with presentation 000 may still exist under another
						// presentation, so the presentation field is enabled instead of showing a
						// warning.
						if(etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())) {
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etArticulo.setNextFocusDownId(R.id.etPrese);
						}else {
							// While an EAN or barcode dialog holds focus, no unknown-article
							// notice is shown for this focus loss.
							if (!plTesteandoEAN) {
								DialogoAviso("", "Artículo inexistente", "", false);
								Limpia();
							}
						}
					}
				} else {
					// Focus gained, or no lookup was due. Unless the screen is closing, field 1 is
					// recorded. An empty field also resets TmpONE, reapplies the keyboard type
					// from the EAN switch and Plus index 6, and forces the keyboard open.
					if (!plCerrado) {
						piFoco = 1;
						plYaArti = false;
						if (etArticulo.getText().toString().trim().equals("")) {
							// gestorONE.Acerado is also called by Limpia and Cancelar before a new
							// article is entered.
							gestorONE.Acerado();
                            if (!FrmStart.lshEan) {
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    //Le indicamos que lo tecleado serán números en el editarticulo
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            } else {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
									etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
								}
                            }
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
				}
			}
		}); 		
		
		etArticulo.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Only the key-down of Enter on a non-empty field is handled. It runs the same
					// lookup as focus loss, with the typed presentation.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if(!etArticulo.getText().toString().trim().equals("")) {
							if(leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
								if(TienePrese(etArticulo.getText().toString())) {
									etPrese.setFocusableInTouchMode(true);
									etPrese.setFocusable(true);
									etPrese.requestFocus();
								}else {
									etPrese.setFocusable(false);
									etPrese.setText("000");
									pcCodArt = etArticulo.getText().toString();
									pcPrese = etPrese.getText().toString();
									plPulsaOK = false;
									if (TestArticulo()){
									    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
											PintaArticulo();
											DialogoLin("", "", 0);
                                        } else {
                                            Limpia();
                                        }
									} else {
										Limpia();
									}
								}
							}else {
								// Returning here consumes Enter so the user can fill the
								// presentation field next.
								if(etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())) {
									etPrese.setFocusableInTouchMode(true);
									etPrese.setFocusable(true);
									etArticulo.setNextFocusDownId(R.id.etPrese);
									return true;
								}
								// A code that is not an article but is longer than seven
								// characters goes to LeidoScan as a barcode. Shorter ones are
								// rejected as unknown.
								if(etArticulo.getText().toString().trim().length()>7) {
									LeidoScan(etArticulo.getText().toString().trim());
								}else {
									DialogoAviso("", "Artículo inexistente", "", false);
									Limpia();
								}
							}
							// Consuming Enter keeps the key from also moving focus or reaching
							// other handlers.
							return true;
						}
					}
				}
				// Other keys and key-up events fall through to the normal handling.
				return false;
			}
		});
		
		etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Posting delays showSoftInput until the focus change has finished, so the
				// keyboard can attach to the presentation field.
				etPrese.post(new Runnable() {
		            @Override
		            public void run() {
		            	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            	imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);

		            }
		        });
				// Leaving the presentation field with a code entered runs the lookup with the
				// typed presentation.
				if(!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
					if(leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
						pcCodArt=etArticulo.getText().toString();
						pcPrese=etPrese.getText().toString();
						if (TestArticulo()){
						    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
								PintaArticulo();
								DialogoLin("", "", 0);
                            } else {
                                Limpia();
                            }
						} else {
							Limpia();
						}
					}else {						
						DialogoAviso("", "Artículo inexistente", "", false);
						Limpia();
					}					
				} else {
					// Focus gained: PonerFoco and consultaArticulos now refer to the presentation
					// field.
					piFoco = 2;
					plYaArti = false;
				}
			}
		});
		
		etPrese.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if (event.getAction() == KeyEvent.ACTION_DOWN) {
		            if (keyCode == KeyEvent.KEYCODE_ENTER) {
		            	if(!etArticulo.getText().toString().trim().equals("")) {
		            		if(leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
								pcCodArt=etArticulo.getText().toString();
								// Normalises the typed presentation to three digits. For example,
								// "7" becomes "007", and non-numeric text becomes "000" through
								// StringToInteger.
								pcPrese=String.format(Locale.getDefault(), "%03d", StringToInteger(etPrese.getText().toString()));
								etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));
								if (TestArticulo()){
								    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
										PintaArticulo();
										DialogoLin("", "", 0);
                                    } else {
                                        Limpia();
                                    }
								} else {
									Limpia();
								}
							}else {
								DialogoAviso("", "Artículo inexistente", "", false);
								Limpia();
							}
		            		return true;
		            	}
		            }
		        }
		        return false;
		    }
		});
	}
	
	/**
	 * Writes pcCodArt and pcPrese back into the fields first, so callers must set them beforehand.
	 * It returns false when the reload works in DOS mode (pcShDos "1") and the article's DOS flag
	 * is "0", after warning and clearing the code. Otherwise it records whether the article has an
	 * image for the line dialog. Exceptions show as a toast and count as false.
	 */
	public boolean TestArticulo() {
		try {			
			plHayImg=false;
			etArticulo.setText(pcCodArt);
			etPrese.setText(pcPrese);
			String cMensa="";

			if (pcShDos.trim().equals("1")) {
				if (oArticulo.getDOS().trim().equals("0")) {
					cMensa="No gestina RECIBO.";
				}
			}
			
			if (cMensa.trim().equals("")) {
				if(gestorART.TieneIMG(pcCodArt, pcPrese)) {
					plHayImg=true;
				} 
				return true;
			} else {
				DialogoAviso("Articulo no gestionable", cMensa, "", false);
				etArticulo.setText("");				
				return false;
			}			
		}catch (Exception ex){			
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
    		return false;
		}
	}
	
	/**
	 * Shows the article and sets plYaArti, which stops the focus listeners from looking the code
	 * up again.
	 */
	private void PintaArticulo() {
		tvDescripcion.setText(oArticulo.getDes());
		tvRes.setText(oArticulo.getRes());
		tvTacto.setText("");
		plYaArti = true;
	}

	/**
	 * Passes the typed code as a presentation filter only when focus is on the presentation field
	 * and that code has presentations. The search answers through onActivityResult with request
	 * code icodResp.
	 */
	public void consultaArticulos() {
		String cArtPress="";
		try {
			//Consulta de articulo
			if(piFoco==2 && !etArticulo.getText().toString().trim().equals("") && TienePrese(etArticulo.getText().toString())) {
				cArtPress=etArticulo.getText().toString();
			}
			Intent i = new Intent(getActivity(), FrmConArtVenta.class);	
			i.putExtra("proveedor", "");
			i.putExtra("agevar", oAgente.getVAR());
			i.putExtra("tipo", "");
			i.putExtra("decican", oGeneral.getDeciCan());
			i.putExtra("presentaciones", cArtPress);
			startActivityForResult(i, icodResp);
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    public void consultaCatalogo() {
        try {
			SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
			// Clears the catalog selection flags before opening it. commit writes synchronously,
			// so the catalog screen reads the reset values.
			prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();
			Intent in = new Intent(getActivity(), FrmGridViewCata.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 1);
			bundle.putInt("filtro", 1);
			in.putExtras(bundle);
			startActivityForResult(in, icodResp);

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		plYaCancelar=false;
		// The database may have been closed while another screen ran. The managers hold the old
		// handle, so they are rebuilt after reopening.
		if (!db.isOpen()){
			AbrirBD();
			CargaGestores();
		}
   		if (requestCode==3) {
            mCallback.PintamosLinea(111, piShRecarga, db);
		} else if (resultCode==2) {
            // Sin acción

        } else if ((requestCode==5) && (resultCode==8)) {
   			
			pcCodArt=intent.getExtras().get("codigo").toString();

			if (pcCodArt.trim().equals("FIN")) {
				FinDOCU();
			} else {
				if (pcCodArt.trim().equals("CONTINUA")) {            			
					Limpia();
				}
			}
		} else if ((requestCode==4 || requestCode==5) && resultCode==Activity.RESULT_OK) {

			pcCodArt=intent.getExtras().get("codigo").toString();
			pcPrese=intent.getExtras().get("prese").toString();
			if (leeArt(pcCodArt, pcPrese)) {
				if (TestArticulo()){
				    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
						PintaArticulo();
						DialogoLin("", "", 0);
                    } else {
                        Limpia();
                    }
				} else {
					Limpia();
				}

			} else {
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}	
		} else if (requestCode==icodResp && resultCode==Activity.RESULT_OK) {
			pcCodArt=intent.getExtras().get("codigo").toString();
			pcPrese=intent.getExtras().get("prese").toString();
			if (leeArt(pcCodArt, pcPrese)) {
				if (TestArticulo()){
				    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
						PintaArticulo();
						DialogoLin("", "", 0);
                    } else {
                        Limpia();
                    }
				} else {
					Limpia();
				}					
			} else {
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		} else if (requestCode==666) {
            // The lot-review screen answers "OK" when lots were chosen, "PREPARADO" when only
            // preparation was pending, or anything else to abort.
            String cCompleta=intent.getStringExtra("Resultado");

            if (cCompleta.trim().equals("OK")) {
                // Barajea assigns the chosen lots to the incomplete lines. AcumDifeTRZ then checks
                // again, and if lines are still incomplete the document stays open.
                Barajea();
                if (AcumDifeTRZ(false)) {
                    if ((customDialog != null) && (customDialog.isShowing())) {
                        customDialog.dismiss();
                    }
                    if (plPreparaLin) {
                        DialogoAviso("", "Diferencias en Trazabilidad/Preparacion", "", false);
                    } else {
                        DialogoAviso("", "Diferencias en Trazabilidad", "", false);
                    }
                    Limpia();
                } else {
                    // With the lots complete, a blocked lot found by AcumDifeTRZ still stops the
                    // close.
                    if (!pcBloqueo.trim().equals("")) {
                        DialogoAviso("", pcBloqueo, "", false);
                        Limpia();
                    } else {
                        FinDOCU2();
                    }
                }
            } else {
                if (cCompleta.trim().equals("PREPARADO")) {
                    FinDOCU2();
                }else {
                    if ((customDialog != null) && (customDialog.isShowing())) {
                        customDialog.dismiss();
                    }
                    if (plPreparaLin) {
                        DialogoAviso("", "Diferencias en Trazabilidad/Preparacion", "Proceso abortado", false);
                    } else {
                        DialogoAviso("", "Diferencias en Trazabilidad", "Proceso abortado", false);
                    }
                    gestorTMPXML.GuardaCopiaX(piDeciCan);
                    Limpia();
                }
            }
        } else {
			//Llegamos desde el Catalogo
			pulsadoCatalogo();
			if (plShCatalogo) {
				if (leeArt(pcCodArt, pcPrese)) {
					if (TestArticulo()){
					    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
							PintaArticulo();
							DialogoLin("", "", 0);
                        } else {
                            Limpia();
                        }
					} else {
						Limpia();
					}
				} else {
					Limpia();
				}
			}
		}
	}

	/**
	 * Reads the code and presentation the catalog left in preferences and removes them so they are
	 * not reused. The catalogo flag defaults to true and stays in preferences.
	 */
	public void pulsadoCatalogo() {
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

		pcCodArt = prefe.getString("codigoArt","");
		pcPrese= prefe.getString("presentacion","");
		plShCatalogo = prefe.getBoolean("catalogo",true);
		prefe.edit().remove("codigoArt").remove("presentacion").commit();
	}

	/**
	 * Resets TmpONE and the visible fields, with the presentation back to 000, and returns focus
	 * to the code field. Unlike Cancelar it keeps the previous quantities and barcode state, and
	 * it does not start closing the document.
	 */
	public void Limpia() {
		gestorONE.Acerado();
		etArticulo.setText("");
		etPrese.setText("000");
		tvDescripcion.setText("");
		tvRes.setText("");
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etArticulo.requestFocus();
	}
	
	/**
	 * Loads the article into oArticulo, which most later steps read. plCalMaxUV is passed on to
	 * the manager. A null result or an exception counts as not found.
	 */
	private boolean leeArt(String cCodigo, String cDE) {	
		try {
			oArticulo=gestorART.leeArt(cCodigo, cDE, plCalMaxUV);
			return oArticulo != null;
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Same lookup, but into oArtEnv, so the container lookups in NuevaLinea and RegrabaLinea leave
	 * oArticulo unchanged.
	 */
	private boolean leeArtEnv(String cCodigo, String cDE) {	
		try {
			oArtEnv=gestorART.leeArt(cCodigo, cDE, plCalMaxUV);
			return oArtEnv != null;
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Codes are left-padded to 10 characters for this check, while the line and barcode queries
	 * pad to 15.
	 */
	private boolean TienePrese(String cCodigo) {
		cCodigo=MdShared.LPAD(cCodigo, 10);
		return gestorART.TienePrese(cCodigo);
	}
	
	/**
	 * Counts the rows the query returns rather than reading a value: 0 means none and -1 means an
	 * exception while reading. An exception from rawQuery itself happens before the try and
	 * propagates.
	 */
	public int ExecuteScalar(String cQuery){
		Cursor rdr = db.rawQuery(cQuery, null);
		int iNum=0;
		//VALIDAMOS LA QUERY    	
    	try {    		
    		//NOS APUNTAMOS AL PRIMER REGISTRO	        
			if(rdr.moveToFirst()){
                do {
                	iNum=iNum+1;
	                //Nos movemos al siguiente registro
	            } while(rdr.moveToNext());
			}
        	rdr.close();        
        	return iNum;        	
		} catch (Exception ex) {
			rdr.close();
			return (-1);
		} 		
	}	
	
	/**
	 * OK button. Same chain as Enter with the typed presentation, but it sets plPulsaOK so the
	 * line dialog knows the line was confirmed by button.
	 */
	private void PulsaOK() {
		if(leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
			pcCodArt=etArticulo.getText().toString();
			pcPrese=etPrese.getText().toString();
			plPulsaOK = true;
			if (TestArticulo()){
			    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
					PintaArticulo();
					DialogoLin("", "", 0);
                } else {
                    Limpia();
                }
            } else {
                Limpia();
            }
        }else {
			if(etArticulo.getText().toString().trim().length()>7) {
				LeidoScan(etArticulo.getText().toString().trim());
			}else {
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		}
	}
	
	@Override
	public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
		plTesteandoEAN=false;

		if (arg.trim().equals("LeeBarras")) {
			pcCodArt=oTmpONE.getCodArt();
			// Presentation formatted to three digits, e.g. 5 becomes "005", as the other entry
			// paths pass it to leeArt.
			pcPrese=String.format(Locale.getDefault(), "%03d", oTmpONE.getPress());
			pcAgruBarras=oTmpONE.getAgru();
			plBarras=true;
			if (leeArt(pcCodArt, pcPrese)) {
				if (TestArticulo()){
					PintaArticulo();
					DialogoLin("", "", 0);
				} else {
					Limpia();
				}
			} else {
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		} else {
			if (arg.trim().equals("Maximo")) {
				Limpia();
		    } else {
				if (arg.trim().equals("Cancelar")) {
					Limpia();
				}
			}
		}
		EANDialogo.dismiss();
	}
	
	/**
	 * Opens the EAN dialog for scans longer than 15 characters and hands it the database, the
	 * TmpONE manager and the settings. plTesteandoEAN stays true until the reply arrives.
	 */
	private void DialogoEAN(String cLeido) {
		
		plTesteandoEAN=true;
		EANDialogo = new DialogoEAN();
		EANDialogo.mListener=this;
		EANDialogo.setCancelable(false);
		EANDialogo.pcLeido=cLeido;
		EANDialogo.pcYaArticulo="";
		EANDialogo.piYaPress=0;
		EANDialogo.db=db;
		EANDialogo.pcGenTRZObli=oGeneral.getTrzObli();
		EANDialogo.piDeciCan=oGeneral.getDeciCan();
		EANDialogo.gestorONE=gestorONE;
		EANDialogo.oGeneral=oGeneral;
		EANDialogo.pcLoteAnt="0";
		EANDialogo.show(getFragmentManager(), "");
	}
	
	@Override
	public void setOnSubmitListener(String arg, TrasLin oTrasLin, boolean lNuevaReca, int iRecarga) {
		if (arg.trim().equals("Grabar")) {
			if (NuevaLinea(oTrasLin, lNuevaReca)) {
				TestMENU();
				mCallback.PintamosLinea(88, iRecarga, db);
			} else {
				Aviso("", "Error grabando linea");
			}
		} else {
			if (arg.trim().equals("ReGrabar")) {
				if (RegrabaLinea(oTrasLin)) {
					mCallback.PintamosLinea(999, iRecarga, db);
				} else {
					Aviso("", "Error grabando linea");
				}
			} else {
				if (arg.trim().equals("Cancelar")) {
				}
			}
		}
		Cancelar();
		if (arg.trim().equals("ReGrabar")) {
		    mCallback.MoveraSRCD();
		} else {
		    etArticulo.requestFocus();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		
	}	
	
	/**
	 * Builds and shows the line dialog for oArticulo. An inactive article (Situacion 0) needs a
	 * yes through the blocking AvisoYN. cModi "1" opens line iLin from oTrasLin for editing and
	 * records its old quantity and units; any other value opens a new line.
	 */
	private void DialogoLin(String cSRCD, String cModi, int iLin) {		
		float dUndAc=0, dCanAc=0;	
		boolean lContinua=true;
		String cQuery;
		try {
			if (lContinua) {
				if (oArticulo.getSituacion()==0) {
					AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
					if (!plResul) {
						lContinua=false;
					} 
				}
			}
			
			if (lContinua) {
				// For an existing reload, the units and quantity already on lines with this
				// article and presentation are summed. For example, two earlier lines with 4 and 6
				// units give dUndAc 10, passed as pdSumUnd.
				if (piShRecarga!=0) {
					cQuery  = "SELECT fdTralUnd, fdTralCan FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = ? AND TrasLin.fiTralPress = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());  
					Cursor c = db.rawQuery(cQuery, new String[] {oArticulo.getCodigo()});			
					if(c.moveToFirst()){
						do {				
							dUndAc=dUndAc+c.getFloat(0);
							dCanAc=dCanAc+c.getFloat(1);
						} while(c.moveToNext());
					}
					c.close();
				}
				
				RecaDialogo = new RecaDialogFragment();
				RecaDialogo.mListener=this;
				RecaDialogo.setCancelable(false);
				RecaDialogo.db=db;
				//PARA GRABAR
				RecaDialogo.gestorAUDI=gestorAUDI;
				RecaDialogo.gestorTRASCAB=gestorTRASCAB;
				RecaDialogo.gestorTRASLIN=gestorTRASLIN;
				RecaDialogo.gestorALMA=gestorALMA;
				RecaDialogo.gestorONE=gestorONE;
				RecaDialogo.oArticulo=oArticulo;
				RecaDialogo.oGeneral=oGeneral;
				RecaDialogo.oTrasCab=oTrasCab;
				// oTmpONE is the TmpONE row with index 1. It is handed to the dialog and also kept
				// here.
				oTmpONE=gestorONE.leeInd(1);
				RecaDialogo.oTmpONE=oTmpONE;
				RecaDialogo.piRecarga=piShRecarga;
				RecaDialogo.piAlmacen=piShAlmacen;
				RecaDialogo.piEmiReca=piShEmiCarga;
				RecaDialogo.pcTipoTRZ=pcShTipoTRZ;
				RecaDialogo.pcAgruDef=oAgente.getAgruDef();
				RecaDialogo.pcCodArt=oArticulo.getCodigo();
				RecaDialogo.piPress=oArticulo.getPrese();
				RecaDialogo.pcDes=tvDescripcion.getText().toString();
				RecaDialogo.pcResum=tvRes.getText().toString();
				RecaDialogo.plBarras=plBarras;
				RecaDialogo.pcAgruBarras=pcAgruBarras;
				RecaDialogo.piDeciCan=oGeneral.getDeciCan();
				RecaDialogo.piDeciDto=oGeneral.getDeciDto();
				RecaDialogo.piDeciPre=oGeneral.getDeciPre();
				RecaDialogo.piDeciPV=oGeneral.getDeciPV();
				RecaDialogo.pcGenFun=oGeneral.getFun();
				RecaDialogo.pcUsuFUN=oAgente.getFUN();
				RecaDialogo.pcUsuREC=oAgente.getREC();                
				RecaDialogo.pcUsuVAR=oAgente.getVAR();                
				RecaDialogo.pcUsuNomArt=oAgente.getNomArt();
				RecaDialogo.pcDos="0";
				RecaDialogo.pcGenEnvases=oGeneral.getEnvases();               
				RecaDialogo.plHayImg=plHayImg;
				RecaDialogo.pdSumCan=dCanAc;
				RecaDialogo.pdSumUnd=dUndAc;
				RecaDialogo.plValidadoBoton=plPulsaOK;
				RecaDialogo.pcUsuExiControl=oAgente.getExiControl();
				RecaDialogo.plRecarga=true;
				
				//PARA MODIFICAR
				if (cModi.trim().equals("1")) {
					RecaDialogo.pcModi="1";
					RecaDialogo.piLinea=iLin;
					RecaDialogo.plYaGrabada = true;
					// In modify mode the fields are refilled from the stored line, so oTrasLin
					// must already be loaded, as Modifica does.
					pcCodArt=oTrasLin.getcArti();
					pcPrese=String.format(Locale.getDefault(), "%03d",oTrasLin.getiPress());
					etArticulo.setText(pcCodArt);
					etPrese.setText(pcPrese);
					if (cSRCD.trim().equals("1")) {
						RecaDialogo.plSRCDLin=true;
					} else {
						RecaDialogo.plSRCDLin=false;	
					} 
					if (oTrasLin!=null) {
						pdCanAntes=oTrasLin.getdCantidad();
						pdUndAntes=oTrasLin.getdUnidades();
						RecaDialogo.oTrasLin=oTrasLin;
						RecaDialogo.pdUndAntes=oTrasLin.getdUnidades();
						RecaDialogo.pdCanAntes=oTrasLin.getdCantidad();
					}	
				} else {
					RecaDialogo.pcModi="0";
					RecaDialogo.piLinea=0;
					RecaDialogo.plYaGrabada = false;
					RecaDialogo.plSRCDLin=false;
					RecaDialogo.pdUndAntes=0;
					RecaDialogo.pdCanAntes=0;
				}			
				RecaDialogo.show(getFragmentManager(), "");
			} else {
				Cancelar();
			}
		} catch (Exception ex) {
			// Errors while building the dialog are shown through the blocking AvisoYN, and its
			// answer is not used.
			AvisoYN("ERROR (Enlace dialogo)", ex.getMessage(), getActivity());
		}		
	}
	
	/**
	 * Writes a new TrasLin row for oTrasLin with its side effects: container tares, stock, lot
	 * rows and audit. It returns false when the reload already has 999 lines, or on any exception,
	 * which is shown through AvisoYN. No transaction wraps these statements, so statements that
	 * ran before an exception stay in the database.
	 */
	private boolean NuevaLinea(TrasLin oTrasLin, boolean lNuevaReca) {
		int iLineaLibre = 0, id=0, iLineaLibreTRZ;
		boolean lOK=true;
		String cCommand, cComm11, cComm21, cComm2, cComm3, cComm4;
		float ldzzEnvAlmTar=0, ldzzEnvBasTar=0, ldzzEnvLogTar=0, ldzzEnvComTar=0, ldzzEnvCsmTar=0, ldzzEnvPesTar=0;
		String lczzEnvAlmTav="0", lczzEnvBasTav="0", lczzEnvLogTav="0", lczzEnvComTav="0", lczzEnvCsmTav="0", lczzEnvPesTav="0";
		
		// plPreparaLin false stores the line as prepared ("1"). True stores "0", and
		// TesteaSinPreparadas later finds those lines when the document is closed.
		if (!plPreparaLin) {
            pcPreparaLin = "1";
        } else {
		    pcPreparaLin = "0";
        }

		try {
			
			//ENVASES ALMACEN
			if (!oGeneral.getEnvases().trim().equals("0")) {
				if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")){
					if(leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
						oArtEnv=gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEAlm()), plCalMaxUV);
						if (oArtEnv!=null) {
							ldzzEnvAlmTar=oArtEnv.getTara();	
							lczzEnvAlmTav=oArtEnv.getVArTara();
						}
					}
				}
					
				//ENVASES BASE
				if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")){
					if(leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEBas()))) {
						oArtEnv=gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEBas()), plCalMaxUV);
						if (oArtEnv!=null) {
							ldzzEnvBasTar=oArtEnv.getTara();	
							lczzEnvBasTav=oArtEnv.getVArTara();
						}
					}
				}
	
				//ENVASES LOGISTICO
				if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")){
					if(leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
						oArtEnv=gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreELog()), plCalMaxUV);
						if (oArtEnv!=null) {
							ldzzEnvLogTar=oArtEnv.getTara();	
							lczzEnvLogTav=oArtEnv.getVArTara();
						}
					}
				}
	
				//ENVASES COMERCIAL
				if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")){
					if(leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
						oArtEnv=gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreECom()), plCalMaxUV);
						if (oArtEnv!=null) {
							ldzzEnvComTar=oArtEnv.getTara();	
							lczzEnvComTav=oArtEnv.getVArTara();
						}
					}
				}
	
				//ENVASES CONSUMO
				if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")){
					if(leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
						oArtEnv=gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), plCalMaxUV);
						if (oArtEnv!=null) {
							ldzzEnvCsmTar=oArtEnv.getTara();	
							lczzEnvCsmTav=oArtEnv.getVArTara();
						}
					}
				}
					
				//ENVASES PESOS VARIABLES
				if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")){
					if(leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
						oArtEnv=gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), plCalMaxUV);
						if (oArtEnv!=null) {
							ldzzEnvPesTar=oArtEnv.getTara();	
							lczzEnvPesTav=oArtEnv.getVArTara();
						}
					}
				}
			}
			
			oTrasLin.setdEnvAlmTar(ldzzEnvAlmTar);
			oTrasLin.setdEnvBasTar(ldzzEnvBasTar);
			oTrasLin.setdEnvLogTar(ldzzEnvLogTar);
			oTrasLin.setdEnvComTar(ldzzEnvComTar);
			oTrasLin.setdEnvCsmTar(ldzzEnvCsmTar);
			oTrasLin.setdEnvPesTar(ldzzEnvPesTar);
			oTrasLin.setcEnvAlmTav(lczzEnvAlmTav);
			oTrasLin.setcEnvBasTav(lczzEnvBasTav);
			oTrasLin.setcEnvLogTav(lczzEnvLogTav);
			oTrasLin.setcEnvComTav(lczzEnvComTav);
			oTrasLin.setcEnvCsmTav(lczzEnvCsmTav);
			oTrasLin.setcEnvPesTav(lczzEnvPesTav);
			
			// LineaNEXT gives the next free line number of this reload. Line numbers are written
			// with three digits, so 999 is the last one accepted.
			iLineaLibre=gestorTRASLIN.LineaNEXT(oTrasLin.getiNum());
			if (iLineaLibre>999) {
				Aviso("", "Máximo numero de lineas ya grabadas");
				lOK=false;
			}
			if (lOK) {
				if (!oArticulo.getTrz().trim().equals("1") || pcShTipoTRZ.trim().equals("0")) {
					if (!plPreparaLin) {
						pcPreparaLin = "1";
					}
				}
				id=gestorTRASLIN.siguienteID();
				
				// Numbers are inlined with fixed decimals through FloatToString, and text values
				// are ? placeholders. The 17 values bound below must follow the order of the
				// placeholders across cComm2, cComm3 and cComm4.
				cComm11="INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, fdTralTamU, fdTralTamC, fdTralMulti, fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, fdTralUnd, fdTralCANAlm, fdTralCANBas,"  
							+ "	fdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, fcTralSiEnv, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralEnvAlmTar, fcTralEnvAlmTaV, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar, fcTralEnvBasTaV, fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, fdTralEnvLogTar, fcTralEnvLogTaV, fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan, fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan, fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, fcTralTipArt, fcTralPreparada ) VALUES (";
				// A new reload takes its number from the line, and the later steps and queries use
				// it.
				piShRecarga=oTrasLin.getiNum();

				cComm2=String.format(Locale.getDefault(), "%d", id) + "," + String.format(Locale.getDefault(), "%d", oTrasLin.getiNum()) + "," + String.format(Locale.getDefault(), "%03d", iLineaLibre) + ",?," + oTrasLin.getiPress() + ",?, " + MdShared.FloatToString(oTrasLin.getdUndCan(), 4) + ", " + MdShared.FloatToString(oTrasLin.getdUndTol(), 4) + ", " + String.format(Locale.getDefault(), "%d", oTrasLin.getiMedida()) + ", " + MdShared.FloatToString(oTrasLin.getdTamU(), 6) + ", " + MdShared.FloatToString(oTrasLin.getdTamC(), 6) + ", " + MdShared.FloatToString(oTrasLin.getdMulti(), 2) + ", " + MdShared.FloatToString(oTrasLin.getdUCom(), 0) + ", " + MdShared.FloatToString(oTrasLin.getdULog(), 0) + ", " + MdShared.FloatToString(oTrasLin.getdULoB(), 0) + ", " + MdShared.FloatToString(oTrasLin.getdCalB(), 0) + ", " + MdShared.FloatToString(oTrasLin.getdUAlm(), 2) + ", " + MdShared.FloatToString(oTrasLin.getdUnidades(), 0) + ", ";
				cComm3=MdShared.FloatToString(oTrasLin.getdCANAlm(), 2) + ", " + MdShared.FloatToString(oTrasLin.getdCANBas(), 2) + ", " + MdShared.FloatToString(oTrasLin.getdCANLog(), 2) + ", " + MdShared.FloatToString(oTrasLin.getdCANCom(), 2) + ", " + MdShared.FloatToString(oTrasLin.getdCANCsm(), 2) + ", " + MdShared.FloatToString(oTrasLin.getdCantidad(), piDeciCan) + ", " + MdShared.FloatToString(oTrasLin.getdTara(), piDeciCan) + ",?,?, " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvAlmPrs()) + ", " + MdShared.FloatToString(oTrasLin.getdEnvAlmTar(), 2) + ",?, " + MdShared.FloatToString(oTrasLin.getdEnvAlmCan(), piDeciCan) + ",?, " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvBasPrs()) + ", " + MdShared.FloatToString(oTrasLin.getdEnvBasTar(), 2) + ",?, " + MdShared.FloatToString(oTrasLin.getdEnvBasCan(), piDeciCan) + ",";
				cComm4="?, " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvLogPrs()) + ", " + MdShared.FloatToString(oTrasLin.getdEnvLogTar(), 2) + ",?, " + MdShared.FloatToString(oTrasLin.getdEnvLogCan(), piDeciCan) + ",?, " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvComPrs()) + ", " + MdShared.FloatToString(oTrasLin.getdEnvComTar(), 2) + ",?, " + MdShared.FloatToString(oTrasLin.getdEnvComCan(), piDeciCan)+ ",?, " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvCsmPrs()) + ", " + MdShared.FloatToString(oTrasLin.getdEnvCsmTar(), 2) + ",?, " + MdShared.FloatToString(oTrasLin.getdEnvCsmCan(), piDeciCan)+ ",?, " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvPesPrs()) + ", " + MdShared.FloatToString(oTrasLin.getdEnvPesTar(), 2) + ",?, " + MdShared.FloatToString(oTrasLin.getdEnvPesCan(), piDeciCan)  + ",?,?)";
					
				cCommand = cComm11 + cComm2 + cComm3 + cComm4;
				// The preparation flag is stored with a leading space, and TesteaSinPreparadas
				// compares it after TRIM.
				db.execSQL(cCommand, new Object[] {oTrasLin.getcArti(), oTrasLin.getcSiUnid(), oTrasLin.getcSiEnv(), oTrasLin.getcEnvAlmCod(), oTrasLin.getcEnvAlmTav(), oTrasLin.getcEnvBasCod(), oTrasLin.getcEnvBasTav(), oTrasLin.getcEnvLogCod(), oTrasLin.getcEnvLogTav(), oTrasLin.getcEnvComCod(), oTrasLin.getcEnvComTav(), oTrasLin.getcEnvCsmCod(), oTrasLin.getcEnvCsmTav(), oTrasLin.getcEnvPesCod(), oTrasLin.getcEnvPesTav(), oTrasLin.getcTipoArt(), " " + pcPreparaLin});
				
				//ACTUALIZAMOS ALMACEN
				gestorALMA.ActuAlmacen(oTrasLin.getcArti(), oTrasLin.getiPress(), pcShDos, 0, 0, "R", oTrasLin.getdCantidad(), oTrasLin.getdUnidades(), "V", "R", piDeciCan);				
				
				//SI GENERA TRAZABILIDAD
				if (oArticulo.getTrz().trim().equals("1") && !pcShTipoTRZ.trim().equals("0")) {
					//TRAZABILIDAD
					cComm11 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
					// For a traceable article with traceability active, each TmpONE row, in index
					// order, becomes a TrasLinTRZ row numbered by LineaNEXT for this line, with
					// the lot padded to 20 characters. It also updates lot stock and the line's
					// preparation.
					Cursor rdr = db.rawQuery(cComm11, null);
					if(rdr.moveToFirst()){
			            do {
			            	iLineaLibreTRZ = gestorTRASLinTRZ.LineaNEXT(piShRecarga, iLineaLibre);
			            	cComm11 = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab) VALUES (";
			            	cComm21 = String.format(Locale.getDefault(), "%d", piShRecarga) + "," + String.format(Locale.getDefault(), "%d", iLineaLibre) + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + MdShared.FloatToString(rdr.getInt(12), 0) + ", " + MdShared.FloatToString(0, 4) + ", " + MdShared.FloatToString(rdr.getFloat(11), piDeciCan) + ", ?,?,?,?,?)";
			                cCommand = cComm11 + cComm21;
			                // Columns are read by position: 4 is the lot, 5 to 8 its dates, 11 the
			                // quantity and 12 the units.
			                db.execSQL(cCommand, new Object[] {MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});
							gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),oArticulo.getPrese(), rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8),0,0,0,"R",rdr.getFloat(11), rdr.getInt(12), 0,"V","R",oGeneral.getDeciCan(),"0");
                            gestorTRASLIN.Preparar(piShRecarga, iLineaLibre);
						} while (rdr.moveToNext());	
					}
					rdr.close();
					// TmpONE is emptied so the next line starts with no lots.
					db.delete("TmpONE", null, null);
				}					
				
				
				//AUDITORIA
				if (lNuevaReca) {
					// Audit code 990 is written only for the line that created the reload.
					gestorAUDI.Graba(990, "", 0, 0, 0, "", "", 0, 0, 0, oAgente.getCodigo(), 0, "Recarga "+String.format(Locale.getDefault(), "%d", piShRecarga));
				}
			}
		} catch (Exception ex) {
			AvisoYN("ERROR (NuevaLinea)", ex.getMessage(), getActivity());
			lOK=false;
		}
		return lOK;
	}
	
	/**
	 * Rewrites an existing line. Container tares are recomputed as in NuevaLinea, the row is
	 * updated only if TrasLin still has that reload and line, and stock is moved from pdCanAntes
	 * and pdUndAntes to the new values. Errors are shown and return false.
	 */
	private boolean RegrabaLinea(TrasLin oTrasLin) {
		int iNum, iLineaMod, iRecargaMod, iLineaLibreTRZ;
		boolean lOK=true;
		String cCommand, cComm1, cComm2, cComm3, cComm4, cComm11, cComm12, cComm21;
		float ldzzEnvAlmTar=0, ldzzEnvBasTar=0, ldzzEnvLogTar=0, ldzzEnvComTar=0, ldzzEnvCsmTar=0, ldzzEnvPesTar=0;
		String lczzEnvAlmTav="0", lczzEnvBasTav="0", lczzEnvLogTav="0", lczzEnvComTav="0", lczzEnvCsmTav="0", lczzEnvPesTav="0";
		
		if (!plPreparaLin) {
            pcPreparaLin = "1";
        } else {
            pcPreparaLin = "0";
        }

		try {			
			//ENVASES ALMACEN
			if (!oGeneral.getEnvases().trim().equals("0")) {
				if (!oArticulo.getEAlm().trim().equals("")){
					if (!oArticulo.getEAlm().trim().equals("-1")){
						if(leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
							ldzzEnvAlmTar=oArtEnv.getTara();
							lczzEnvAlmTav=oArtEnv.getVArTara();		
						}
					}
				}
					
				//ENVASES BASE
				if (!oArticulo.getEBas().trim().equals("") && (!oArticulo.getEBas().trim().equals("-1"))){
					if(leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEBas()))) {
						ldzzEnvBasTar=oArtEnv.getTara();
						lczzEnvBasTav=oArtEnv.getVArTara();		
					}
				}
	
				//ENVASES LOGISTICO
				if (!oArticulo.getELog().trim().equals("") && (!oArticulo.getELog().trim().equals("-1"))){
					if(leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreELog()))) {
						ldzzEnvLogTar=oArtEnv.getTara();
						lczzEnvLogTav=oArtEnv.getVArTara();		
					}
				}
	
				//ENVASES COMERCIAL
				if (!oArticulo.getECom().trim().equals("") && (!oArticulo.getECom().trim().equals("-1"))){
					if(leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreECom()))) {
						ldzzEnvComTar=oArtEnv.getTara();
						lczzEnvComTav=oArtEnv.getVArTara();		
					}
				}
	
				//ENVASES CONSUMO
				if (!oArticulo.getECsm().trim().equals("") && (!oArticulo.getECsm().trim().equals("-1"))){
					if(leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreECsm()))) {
						ldzzEnvCsmTar=oArtEnv.getTara();
						lczzEnvCsmTav=oArtEnv.getVArTara();		
					}
				}
					
				//ENVASES PESOS VARIABLES
				if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")){
					if(leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEPes()))) {
						ldzzEnvPesTar=oArtEnv.getTara();
						lczzEnvPesTav=oArtEnv.getVArTara();		
					}
				}
			}
			
			oTrasLin.setdEnvAlmTar(ldzzEnvAlmTar);
			oTrasLin.setdEnvBasTar(ldzzEnvBasTar);
			oTrasLin.setdEnvLogTar(ldzzEnvLogTar);
			oTrasLin.setdEnvComTar(ldzzEnvComTar);
			oTrasLin.setdEnvCsmTar(ldzzEnvCsmTar);
			oTrasLin.setdEnvPesTar(ldzzEnvPesTar);
			oTrasLin.setcEnvAlmTav(lczzEnvAlmTav);
			oTrasLin.setcEnvBasTav(lczzEnvBasTav);
			oTrasLin.setcEnvLogTav(lczzEnvLogTav);
			oTrasLin.setcEnvComTav(lczzEnvComTav);
			oTrasLin.setcEnvCsmTav(lczzEnvCsmTav);
			oTrasLin.setcEnvPesTav(lczzEnvPesTav);

			iRecargaMod=oTrasLin.getiNum();
			iLineaMod=oTrasLin.getiLin();

			cComm1="SELECT fcTralArti FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", iRecargaMod) + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", iLineaMod);
			// A row count of 0 or -1 skips the update and still returns true.
			iNum=ExecuteScalar(cComm1);
			if(iNum>0){
				// Here a non-traceable article, or traceability type "0", is always stored as
				// prepared.
				if (!oArticulo.getTrz().trim().equals("1") || pcShTipoTRZ.trim().equals("0")) {
					pcPreparaLin = "1";
				}
				//COMPLETAMOS
				cComm11="UPDATE TrasLin SET fdTralUnd = " + MdShared.FloatToString(oTrasLin.getdUnidades(), 0) + ", fdTralCANAlm = " + MdShared.FloatToString(oTrasLin.getdCANAlm(), 2) + ", fdTralCANBas = " + MdShared.FloatToString(oTrasLin.getdCANBas(), 2) +", fdTralCANLog = " + MdShared.FloatToString(oTrasLin.getdCANLog(), 2) + ", fdTralCANCom = " + MdShared.FloatToString(oTrasLin.getdCANCom(), 2) + ", fdTralCANCsm = " + MdShared.FloatToString(oTrasLin.getdCANCsm(), 2) + ", fdTralCan = " + MdShared.FloatToString(oTrasLin.getdCantidad(), piDeciCan) + ", fdTralTara = " + MdShared.FloatToString(oTrasLin.getdTara(), piDeciCan);
				
				cComm2=", fcTralSiEnv = ?, fcTralEnvAlmCod = ?, fiTralEnvAlmPrs = " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvAlmPrs()) + ", fdTralEnvAlmTar = " + MdShared.FloatToString(oTrasLin.getdEnvAlmTar(), 2) + ", fcTralEnvAlmTaV = ?, fdTralEnvAlmCan = " + MdShared.FloatToString(oTrasLin.getdEnvAlmCan(), piDeciCan) + ", fcTralEnvBasCod = ?, fiTralEnvBasPrs = " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvBasPrs()) + ", fdTralEnvBasTar = " + MdShared.FloatToString(oTrasLin.getdEnvBasTar(), 2) + ", fcTralEnvBasTaV = ?, fdTralEnvBasCan = " + MdShared.FloatToString(oTrasLin.getdEnvBasCan(), piDeciCan);
				cComm3=", fcTralEnvLogCod = ?, fiTralEnvLogPrs = " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvLogPrs()) + ", fdTralEnvLogTar = " + MdShared.FloatToString(oTrasLin.getdEnvLogTar(), 2) + ", fcTralEnvLogTaV = ?, fdTralEnvLogCan = " + MdShared.FloatToString(oTrasLin.getdEnvLogCan(), piDeciCan) + ", fcTralEnvComCod = ?, fiTralEnvComPrs = " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvComPrs()) + ", fdTralEnvComTar = " + MdShared.FloatToString(oTrasLin.getdEnvComTar(), 2) + ", fcTralEnvComTaV = ?, fdTralEnvComCan = " + MdShared.FloatToString(oTrasLin.getdEnvComCan(), piDeciCan)+ ", fcTralEnvCsmCod = ?, fiTralEnvCsmPrs = " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvCsmPrs()) + ", fdTralEnvCsmTar = " + MdShared.FloatToString(oTrasLin.getdEnvCsmTar(), 2) + ", fcTralEnvCsmTaV = ?, fdTralEnvCsmCan = " + MdShared.FloatToString(oTrasLin.getdEnvCsmCan(), piDeciCan);
				cComm4=", fcTralEnvPesCod = ?, fiTralEnvPesPrs = " + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvPesPrs()) + ", fdTralEnvPesTar = " + MdShared.FloatToString(oTrasLin.getdEnvPesTar(), 2) + ", fcTralEnvPesTaV = ?, fdTralEnvPesCan = " + MdShared.FloatToString(oTrasLin.getdEnvPesCan(), piDeciCan) + ", fcTralPreparada = ?";			
				
				cComm12=" WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", iRecargaMod) + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", iLineaMod);	
					
				cCommand = cComm11 + cComm2 + cComm3 + cComm4 + cComm12;
				db.execSQL(cCommand, new Object[] {oTrasLin.getcSiEnv(), oTrasLin.getcEnvAlmCod(), oTrasLin.getcEnvAlmTav(), oTrasLin.getcEnvBasCod(), oTrasLin.getcEnvBasTav(), oTrasLin.getcEnvLogCod(), oTrasLin.getcEnvLogTav(), oTrasLin.getcEnvComCod(), oTrasLin.getcEnvComTav(), oTrasLin.getcEnvCsmCod(), oTrasLin.getcEnvCsmTav(), oTrasLin.getcEnvPesCod(), oTrasLin.getcEnvPesTav(), pcPreparaLin});
				
				//ACTUALIZAMOS ALMACEN
				gestorALMA.ActuAlmacen(oTrasLin.getcArti(), oTrasLin.getiPress(), pcShDos, pdCanAntes, pdUndAntes, "R", oTrasLin.getdCantidad(), oTrasLin.getdUnidades(), "V", "R", piDeciCan);
				
				//SI GENERA TRAZABILIDAD
				if (oArticulo.getTrz().trim().equals("1") && !pcShTipoTRZ.trim().equals("0")) {
					//TRAZABILIDAD

					cComm12="SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecargaMod) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", iLineaMod);	
					// For a traceable line, the old lot rows are read first so they can be
					// reversed before they are deleted.
					Cursor c = db.rawQuery(cComm12, null);
					if(c.moveToFirst()){
			            do {
			            	// Negated quantity (column 5) and units (column 3) take each old lot
			            	// back out of lot stock.
			            	gestorALMATRZ.ActuAlmaTRZ(oTrasLin.getcArti(),oTrasLin.getiPress(),c.getString(6),c.getString(7),c.getString(8),c.getString(9),c.getString(10),0,0,0,"R",0-c.getFloat(5),0-c.getFloat(3),0,"V","R",piDeciCan,"1");
			            } while (c.moveToNext());	
					}
					c.close();
					
					cComm12="DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecargaMod) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", iLineaMod);
					db.execSQL(cComm12);

					//Grabamos lo guardado en el OBJ a BBDD
					cComm12 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
					Cursor rdr = db.rawQuery(cComm12, null);
					if(rdr.moveToFirst()){
			            do {
			            	// Lot numbers come from LineaNEXT after the delete, so the rebuilt
			            	// rows are numbered afresh.
			            	iLineaLibreTRZ = gestorTRASLinTRZ.LineaNEXT(iRecargaMod, iLineaMod);
			            	cComm12 = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab) VALUES (";
			            	cComm21 = String.format(Locale.getDefault(), "%d", piShRecarga) + "," + String.format(Locale.getDefault(), "%d", iLineaMod) + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + MdShared.FloatToString(rdr.getInt(12), 0) + ", " + MdShared.FloatToString(0, 4) + ", " + MdShared.FloatToString(rdr.getFloat(11), piDeciCan) + ", ?,?,?,?,?)";
			            	cCommand = cComm12 + cComm21;
			                db.execSQL(cCommand, new Object[] {MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});

							gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),oArticulo.getPrese(), rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8),0,0,0,"R",rdr.getFloat(11), rdr.getInt(12), 0,"V","R",oGeneral.getDeciCan(),"0");
                            gestorTRASLIN.Preparar(iRecargaMod, iLineaMod);
						} while (rdr.moveToNext());
					}
					rdr.close();
					db.delete("TmpONE", null, null);

				}					
				
			}
		} catch (Exception ex) {
			AvisoYN("ERROR (RegrabaLinea)", ex.getMessage(), getActivity());
			lOK=false;
		}
		return lOK;
	}
	
	/**
	 * With an empty code field this is the request to finish, so FinDOCU runs. Otherwise it clears
	 * the form and the per-article state (shown flag, previous quantities, barcode grouping,
	 * TmpONE) and returns focus to the last field.
	 */
	private void Cancelar() {
		if (etArticulo.getText().toString().trim().equals("")) {
			FinDOCU();
		} else {
			etArticulo.setText("");
			etPrese.setText("000");
			etPrese.setFocusable(false);
			tvDescripcion.setText("");
			tvRes.setText("");
			tvTacto.setText("");
			plYaArti = false;
			pdCanAntes=0;
			pdUndAntes=0;
			piFoco=1;
			plBarras=false;
			pcAgruBarras="";
			gestorONE.Acerado();
			oTmpONE=null;
			PonerFoco();
		}
	}
	
	/**
	 * Routes a scanned string by length. Over 15 characters goes to the EAN dialog, and 8, 12, 13
	 * or 14 are looked up as barcodes. Any other length, such as 10 or 15, just clears the field;
	 * a 13-digit scan, for example, goes to LeeBarras.
	 */
	private void LeidoScan(String cLeido) {
		int iLargo=cLeido.length();
		if (iLargo>15) {
			DialogoEAN(cLeido);
		} else {
			if (iLargo==13 || iLargo==8 || iLargo==14 || iLargo==12) {
				LeeBarras(cLeido);
			} else {
				etArticulo.setText("");
				etArticulo.requestFocus();
			}
		}
	}	
	
	/**
	 * Looks the code up in CODBARR, left-padded to 15. With one match it continues with that
	 * article, with several it lets the user choose, and with none it warns and clears. The loop
	 * keeps the last row's article, presentation and grouping, which are used directly in the
	 * single-match case.
	 */
	private void LeeBarras(String cCodigo) {
		String cQuery, cArt="";
		int iNum=0, iPress=0;
		try {
			pcAgruBarras="";
			cCodigo=MdShared.LPAD(cCodigo, 15);
			cQuery="SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
			Cursor rdr = db.rawQuery(cQuery, new String[] {cCodigo});	        
	        if(rdr.moveToFirst()){
	            do {
	            	cArt=rdr.getString(2);
	            	iPress=rdr.getInt(3);
	            	pcAgruBarras=rdr.getString(4);
	            	iNum=iNum+1;
	            } while(rdr.moveToNext());
			}
	        rdr.close();	        
	        if (iNum!=0) {
	        	if (iNum>1) {
	        		//HAY MAS DE UN ARTICULO CON LAS BARRAS
	        		EligeDialogoBarras(cCodigo);
	        	} else {
	        		LocalizadoArt(cArt, String.format(Locale.getDefault(), "%03d", iPress));
	        	}

	        } else {
	        	DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
	        }			
			
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The barcode matches several articles. DialogoBarras lists them and answers through
	 * setDevolver.
	 */
	private void EligeDialogoBarras(String cBarras) {
		plTesteandoEAN=true;
		BarrDialogo = new DialogoBarras();
		BarrDialogo.mListener=this;
		BarrDialogo.setCancelable(false);
		BarrDialogo.db=db;
		BarrDialogo.pcBarras=cBarras;
		BarrDialogo.show(getFragmentManager(), "");
	}
	
	@Override
	public void setDevolver(String cResp, String cArt, String cPress) {
		plTesteandoEAN=false;
		if (cResp.trim().equals("Y") && !cArt.trim().equals("")){
			LocalizadoArt(cArt, cPress);
		} else {
			Limpia();
		}
		BarrDialogo.dismiss();
	}
	
	/**
	 * Common end of the barcode paths. It sets plBarras so the line dialog takes the grouping from
	 * pcAgruBarras, then runs the usual checks.
	 */
	private void LocalizadoArt(String cArt, String cPress) {
		try {			
			pcCodArt=cArt;
			pcPrese=cPress;
			plBarras=true;
			if (leeArt(cArt, cPress)) {
				if (TestArticulo()) {
				    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
						PintaArticulo();
						DialogoLin("", "", 0);
                    } else {
                        Limpia();
                    }
				} else {
					Limpia();
				}
			} else {
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Every manager wraps the current db, so whenever AbrirBD gives a new handle they must be
	 * rebuilt.
	 */
	private void CargaGestores() {
		gestorGEN=new GestorGeneral(db);
		gestorAGE=new GestorAgente(db);
		gestorART=new GestorArt(db);
		gestorAUDI=new GestorAuditoria(db);
		gestorTRASCAB=new GestorTrasCAB(db);
		gestorTRASLIN=new GestorTrasLIN(db);
		gestorTRASLinTRZ=new GestorTrasLinTRZ(db);
		gestorALMA=new GestorAlmacen(db);
        gestorALMATRZ=new GestorAlmacenTRZ(db);
		gestorONE=new GestorTmpONE(db);        
		gestorTMPXMA=new GestorTmpXma(db);	
		gestorTMPXML=new GestorTmpXml(db);	
        gestorTRASENV=new GestorTrasENV(db);
        gestorTMPENV=new GestorTmpEnv(db);
	}
	
	/**
	 * An exception or a null result counts as failure.
	 */
	private boolean CargaGenerales() {		
		try {
			oGeneral=gestorGEN.leeGeneral();
			return oGeneral != null;
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
    		return false;
		}
	}	
	
	/**
	 * The agent code comes from the general settings, so CargaGenerales must succeed first.
	 */
	private boolean CargaAgente() {
		try {
			oAgente=gestorAGE.leeAgente(oGeneral.getAge());
			return oAgente != null;		
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
    		return false;
		}
	}	
	
	private boolean CargaCAB() {
		try {
			oTrasCab=gestorTRASCAB.leeCabReca(piShRecarga);
			return oTrasCab != null;		
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
    		return false;
		}
	}

	/**
	 * Reads the header under the emitter number and, on success, makes that number the current
	 * reload.
	 */
	private boolean CargaCABEmi() {
		try {
			oTrasCab=gestorTRASCAB.leeCabReca(piShEmiCarga);
			if (oTrasCab != null) {
				piShRecarga=piShEmiCarga;
				return true;
			} else{
				return false;
			}
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

    /*Borrar en SharedPreferences los Datos de Filtros Catalogos*/
    public void DeleteCataPosi() {
        // Removes the saved catalog filter and position keys so the next catalog opens without
        // them.
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro").remove("SubFiltro").remove("posiArt").remove("divCata").remove("famCata").remove("subfCata").remove("posiCata").commit();
    }

	/**
	 * Shows the shared custom dialog. With lYesNo false it has only an accept button and returns
	 * at once. With lYesNo true it blocks in a nested Looper.loop() that keeps the UI running,
	 * until No or Si sends a message whose handler throws. Si also regroups containers when they
	 * are tracked and asks about printing before setting plResul, so a yes here confirms finishing
	 * the reload.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
		try {
			if (lYesNo) {
				handler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message mesg) {
						// Sale del Looper.loop()
						throw new RuntimeException();
					}
				});
			}
			customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			//deshabilitamos el título por defecto
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			//Le indicamos el layout a mostrar en el customDialog
			customDialog.setContentView(R.layout.dialogo_comun);
			//personalizamos el dialog
			TextView tvTitu=(TextView)customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa=(TextView)customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2=(TextView)customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);
			LinearLayout lybtYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
			tvMensa.setText(cMensaje);
			if (!lYesNo) {
				lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			} else {
				lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
			}

			Button bntNo=(Button) customDialog.findViewById(R.id.btNo);
			bntNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul=false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});

			Button bntSi=(Button) customDialog.findViewById(R.id.btSi);
			bntSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Container regrouping runs in this order: fxOrdenaRC rebuilds the entries
					// from the lines, fxOrdenaTRC balances them, and GrabarEnvases writes them to
					// TrasEnv and stock.
					if (!oGeneral.getEnvases().trim().equals("0") && !pcParTrasEnv.trim().equals("0")) {
						//Agrupamos por articulo+presentación para que no salgan repetidos
						fxOrdenaRC();
						// Si venta + Deposito != entrada ==>> Lo ponemos en el de Desposito EL qUE SEA
						fxOrdenaTRC();

						GrabarEnvases();
					}
					// DialogoImprimir blocks in its own nested loop until it is answered and
					// replaces handler. The message sent next goes to that new handler, which also
					// throws and ends this dialog's loop.
					DialogoImprimir("Imprimir recarga", "", "¿Confirma Imprimir recarga (" + String.format(Locale.getDefault(), "%d",piShRecarga) + ")?", true);
					plResul=true;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});

			//Creamos un botón ACEPTAR y le ponemos la acción que queremos que realice
			Button bntAcep=(Button) customDialog.findViewById(R.id.btAceptar);
			// Accept only closes and restores focus and sends no message, so it serves the
			// non-blocking form.
			bntAcep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					PonerFoco();
				}
			});
			//Mostramos el customDialog
 			if(customDialog.isShowing()){
				customDialog.dismiss();
			}
			customDialog.show();
			if (lYesNo) {
				try{
					// loop till a runtime exception is triggered.
					Looper.loop();
				}catch(RuntimeException e2){
					customDialog.dismiss();
				}
			}

		} catch (Exception ex) {
			customDialog.dismiss();
		}
	}

	//CREAMOS DIALOGO PARA LA IMPRESION DE LA RECARGA
	public void DialogoImprimir(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
		// Asks whether to print. Both answers end the nested loop so the caller ends with Salida,
		// and yes first opens the print screen.
		try {
			// Closes the finish confirmation before customDialog is reused for the print question.
			customDialog.dismiss();
			if (lYesNo) {
				handler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message mesg) {
						// Sale del Looper.loop()
						throw new RuntimeException();
					}
				});
			}
			customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			//deshabilitamos el título por defecto
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			//Le indicamos el layout a mostrar en el customDialog
			customDialog.setContentView(R.layout.dialogo_comun);
			//personalizamos el dialog
			TextView tvTitu=(TextView)customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa=(TextView)customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2=(TextView)customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);
			LinearLayout lybtYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
			tvMensa.setText(cMensaje);
			if (!lYesNo) {
				lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			} else {
				lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
			}

			Button bntNo=(Button) customDialog.findViewById(R.id.btNo);
			bntNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendMessage(handler.obtainMessage());
				}
			});

			Button bntSi=(Button) customDialog.findViewById(R.id.btSi);
			bntSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Imprimir only starts the print screen. The message then ends this dialog's
					// loop.
					Imprimir();
					handler.sendMessage(handler.obtainMessage());
				}
			});

			//Creamos un botón ACEPTAR y le ponemos la acción que queremos que realice
			Button bntAcep=(Button) customDialog.findViewById(R.id.btAceptar);
			bntAcep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					PonerFoco();
				}
			});
			//Mostramos el customDialog
			if(!customDialog.isShowing()){
				customDialog.dismiss();
			}
			customDialog.show();
			if (lYesNo) {
				try{
					// loop till a runtime exception is triggered.
					Looper.loop();
				}catch(RuntimeException e2){
					customDialog.dismiss();
				}
			}

		} catch (Exception ex) {
			customDialog.dismiss();
		}
	}

	//IREMOS A LA ACTIVITY QUE NOS IMPRIME LA RECARGA
	public void Imprimir(){
		// Opens the same reload screen as the Consulta Recarga menu item.
		try{
			Intent i = new Intent(getActivity(), FrmAcotaRecarga.class);
			i.putExtra("Recarga", piShRecarga);
			startActivity(i);
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			
		}
	}

	/**
	 * Non-blocking alert. An empty title is replaced by a fixed application title, and the button
	 * restores focus with PonerFoco.
	 */
	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Acme)");
		} else {
			builder.setTitle(cTitu);
		}
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, final int id){
				dialog.cancel();
				dialog.dismiss();
				PonerFoco();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Blocking yes/no alert. Its handler is bound to the current looper and throws on any message,
	 * so Looper.loop() is left by exception once SI, NO or a cancel answers. It returns plResul,
	 * which stays in the field as well.
	 */
	public boolean AvisoYN(String title, String message, Context context) {
	    final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message mesg) {
	            throw new RuntimeException();
	        }
	    };

	    AlertDialog.Builder alert = new AlertDialog.Builder(context);
	    alert.setTitle(title);
	    alert.setMessage(message);
	    alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton)
	        {
	            plResul = true;
	            handler.sendMessage(handler.obtainMessage());           
	        }
	    });
	    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton)
	        {
	            plResul = false;
	            handler.sendMessage(handler.obtainMessage());           
	        }
	    });
	    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        public void onCancel(DialogInterface dialog)
	        {
	            plResul = false;
	            handler.sendMessage(handler.obtainMessage());
	        }
	    });
	    alert.show();

	    try
	    {    
	        Looper.loop();  // Loop until a runtime exception is triggered.
	    }
	    catch(RuntimeException e2)
	    { }     

	    return plResul;
	}
	
	/**
	 * Shows the notice and finishes the host right away, without waiting for the button.
	 */
	private void CerrarActivity(String cMensa){
		Aviso("", cMensa);
		getActivity().finish();
	}
	
	/**
	 * Returns focus to the field recorded in piFoco; any value other than 2 means the code field.
	 */
	private void PonerFoco(){
		switch (piFoco) {
        case 1:
        	etArticulo.requestFocus();
        	 break;
        case 2:
        	etPrese.requestFocus();
            break;
        default:
        	etArticulo.requestFocus();
            break;
		}
	}
	
	/**
	 * Creates the database helper and opens a writable database. A failure shows a toast and
	 * returns false.
	 */
	public boolean AbrirBD() {
    	try {
    		myBDAdapter = new GestorBD(getActivity());
    		db=myBDAdapter.getWritableDatabase();
    		return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	    	
    }
	
	/**
	 * Called by the host. true sets plCerrado and stops the code field's focus-gain handling from
	 * reopening the keyboard.
	 */
	public void ArrasTrado(boolean lOk) {		
		plCerrado=lOk;
	}
	
	/**
	 * Returns 0 for text that is not an integer. Commas become dots first, so "1,5" becomes "1.5",
	 * still fails, and gives 0. A null argument throws NullPointerException, which is not caught.
	 */
	private int StringToInteger(String cValor) {
		try {
			int iRes=Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;
		} catch (NumberFormatException nfe) {
			return 0;
		}
		
	}

	/**
	 * Entry point for editing line iLin of reload iReca. It loads the line and its article, then
	 * opens the line dialog in modify mode (cModi "1", cSRCD "0"). A missing line or article shows
	 * a notice and cancels.
	 */
	public void Modifica(int iReca, int iLin) {
		try{
			oTrasLin=gestorTRASLIN.leeTrasLin(iReca, iLin);
			if (oTrasLin!=null) {
				oArticulo=gestorART.leeArt(oTrasLin.getcArti(), String.format(Locale.getDefault(), "%03d",oTrasLin.getiPress()), plCalMaxUV);
				if (oArticulo!=null){
					pcCodArt=oArticulo.getCodigo();
					pcPrese=String.format(Locale.getDefault(), "%03d",oArticulo.getPrese());
					if (TestArticulo()){
						PintaArticulo();
						DialogoLin("0", "1", iLin);
					} else {
						Aviso("Modificación de linea", "Test Artículo erróneo");
						Cancelar();						
					}
				} else {
					Aviso("Modificación de linea", "Objeto Artículo erróneo");
					Cancelar();
				}					
			} else {
				Aviso("Modificación de linea", "Objeto Linea erróneo");
				Cancelar();
			}
		}catch(Exception ex) {
			Aviso("Error",ex.getMessage());
		}
		
	}

	
	/**
	 * Starts closing. When traceability is active (type not "0"), lines with missing lots or not
	 * yet prepared open FrmVPXm with request 666. Short-circuit evaluation means
	 * TesteaSinPreparadas runs only when no lots are missing. Otherwise a blocked lot stops the
	 * close and a complete document goes to FinDOCU2. With traceability off, only unprepared lines
	 * open FrmVPXm, flagged SinPrepa.
	 */
	private void FinDOCU() {
		if (!pcShTipoTRZ.trim().equals("0")) {
			if (AcumDifeTRZ(false) || TesteaSinPreparadas(piShRecarga)) {
                try {
					Intent xm = new Intent(getActivity(), FrmVPXm.class);
					Bundle bundleE=new Bundle();
					bundleE.putString("UsuVar", oAgente.getVAR());
					bundleE.putInt("Recarga",piShRecarga);
					xm.putExtras(bundleE);
					startActivityForResult(xm, 666);
				}catch (Exception ex){
					ex.printStackTrace();
					plYaCancelar=false;
				}
			} else {
				if (!pcBloqueo.trim().equals("")) {
					DialogoAviso("", pcBloqueo, "", false);
					Limpia();
				} else {
					FinDOCU2();
				}
			}
		} else {
			if (TesteaSinPreparadas(piShRecarga)) {
                Intent xm = new Intent(getActivity(), FrmVPXm.class);
                Bundle bundleE = new Bundle();
                bundleE.putString("UsuVar", oAgente.getVAR());
                bundleE.putInt("Recarga", piShRecarga);
                bundleE.putBoolean("SinPrepa", true);
                xm.putExtras(bundleE);
                startActivityForResult(xm, 666);
            } else {
				FinDOCU2();
			}
		}
	}

	/**
	 * A reload without lines loses its header and becomes number 0, which leads straight to
	 * Salida. For a real reload, an agent whose REC string has "1" at index 1 and "2" or "3" at
	 * index 4 needs a key. DialogoClave does not block, so in that case the confirmation comes
	 * from setOnFINSubmitListener. Otherwise plKEY is set and the blocking confirmation runs here,
	 * and a yes ends in Salida.
	 */
	private void FinDOCU2() {
		if (!gestorTRASLIN.HayLineas(piShRecarga)) {
			String cQuery = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(), "%03d", piShRecarga);
			db.execSQL(cQuery);
			piShRecarga=0;
		}
		if (piShRecarga!=0) {
			if (oAgente.getREC().substring(1, 2).trim().equals("1") && (oAgente.getREC().substring(4, 5).trim().equals("2") || oAgente.getREC().substring(4, 5).trim().equals("3"))){
				if (!plKEY) {
					DialogoClave();
				}
			} else {
				plKEY=true;
			}
			if (plKEY){
				DialogoAviso("Abandona recarga", "", "¿Confirma finalizar recarga (" + String.format(Locale.getDefault(), "%d",piShRecarga) + ")?", true);
				plYaCancelar=false;
				if (plResul) {
					// Checked again because the print and container steps in the confirmation ran
					// in between.
					if (!gestorTRASLIN.HayLineas(piShRecarga)) {
						String cQuery = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(), "%03d", piShRecarga);
						db.execSQL(cQuery);
					}
					gestorTMPXML.AceraCopia();
					Salida();
				}
			}
		} else {
			// Number 0 has no header or lines, so the temporary lot copy is reset and the screen
			// exits without asking.
			gestorTMPXML.AceraCopia();
			Salida();
		}
	}
	
	/**
	 * Closes the database handle and the helper, then finishes the host. No later step may use db.
	 */
	private void Salida(){
		if (db!=null) {
			db.close();
		}			
		myBDAdapter.close();		
		getActivity().finish();
	}
	
	private void DialogoClave() {
		DialogoClave KeyDialogo = new DialogoClave();
		KeyDialogo.mListener=this;
		KeyDialogo.ogeneral=oGeneral;
		KeyDialogo.setCancelable(false);
		KeyDialogo.show(getFragmentManager(), "");
	}

	@Override
	public void setOnFINSubmitListener(boolean lOkey) {
		if (lOkey) {
			plKEY=true;
			DialogoAviso("Abandona recarga", "", "¿Confirma finalizar recarga (" + String.format(Locale.getDefault(), "%d",piShRecarga) + ")?", true);				
			if (plResul) {
				if (!gestorTRASLIN.HayLineas(piShRecarga)) {
					String cQuery = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(), "%03d", piShRecarga);
					db.execSQL(cQuery);
				}
				gestorTMPXML.AceraCopia();
				Salida();
			}
		}
		
	}

	/**
	 * Returns true when any traceable line of the reload lacks lots according to LineaTRZCompleta
	 * (islValor1 false). For each such line, the missing quantity (made positive), units and third
	 * value are summed into TmpXma per article and presentation. It also stores the first
	 * blocked-lot message in pcBloqueo. Errors are shown through AvisoYN.
	 */
	private boolean AcumDifeTRZ(boolean lSoloNega) {
		boolean lRes=false;
		float dCanTeo, dUndTeo, dCanReal, dUndReal;
		int iLin;
		try {
			pcBloqueo="";
			gestorTMPXMA.Acerado();
			gestorTMPXML.Acerado();
			//BUSCAMOS LINEAS DE EXACTA
			String cQuery  = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm "
					+ "FROM TrasLin "
					+ "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " "
					+ "ORDER BY TrasLin.fiTralLin";
			Cursor rdr2 = db.rawQuery(cQuery, null);
			if(rdr2.moveToFirst()) {
				do {
					if(leeArt(rdr2.getString(0), String.format(Locale.getDefault(), "%03d",rdr2.getInt(1)))){
						/*//TRAZABILIDAD*/
                        dCanTeo=rdr2.getFloat(2);
                        dUndTeo=rdr2.getFloat(3);
                        iLin=rdr2.getInt(4);
						if (oArticulo.getTrz().trim().equals("1")){
							boolean lMiraTRZ;
							lMiraTRZ=true;
							if (lMiraTRZ) {
								/*LINEA TRAZABILIDAD*/
								oByRef=gestorTRASLinTRZ.LineaTRZCompleta(piShRecarga, iLin, dCanTeo, (int)dUndTeo, rdr2.getFloat(5), oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());
								// Blocked lots are checked only for positive theoretical
								// quantities and only until one is found. A failing check counts
								// as not blocked.
								if (dCanTeo>0 && pcBloqueo.trim().equals("")) {
								    try {
                                        pcBloqueo = gestorTRASLinTRZ.LoteBloqueado(piShRecarga, iLin, oArticulo.getCodigo(), oArticulo.getPrese());
                                    } catch (Exception e) {
                                        pcBloqueo="";
                                    }
									if(!pcBloqueo.trim().equals("")) {
										pcBloqueo="Lote "+pcBloqueo.trim()+" del Articulo "+oArticulo.getCodigo().trim()+"/"+String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" bloqueado.";
									}
								}
								if (!oByRef.islValor1()) {
									lRes=true;					
									
									//FALTA A LEER
									dCanReal=oByRef.getdValor1();
									dUndReal=oByRef.getdValor2();
									float dSinReal=oByRef.getdValor3();
									
									//SI HACE FALTA INFORMAMOS
                                    if (dCanReal<0) {
                                        dCanReal=0-dCanReal;
                                    }

									oTmpXma=gestorTMPXMA.Lee(oArticulo.getCodigo(), oArticulo.getPrese());
									if (oTmpXma==null) {
										int iInd = gestorTMPXMA.siguienteID();
										cQuery = "INSERT INTO TmpXma(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) VALUES (" + iInd + ", ?," + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " ," + MdShared.FloatToString(dUndReal, 0) + " ," + MdShared.FloatToString(dCanReal, piDeciCan) + " ," + MdShared.FloatToString(dSinReal, piDeciCan) + ")";
										db.execSQL(cQuery, new Object[] {oArticulo.getCodigo()});												
									} else {								
										dCanReal=dCanReal+oTmpXma.getCan();
										dUndReal=dUndReal+oTmpXma.getUnd();
										dSinReal=dSinReal+oTmpXma.getCanSin();			
										// ACTUALIZAMOS DATOS
										cQuery = "UPDATE TmpXma SET fdXmaUnd = " + MdShared.FloatToString(dUndReal, 0) + " ,fdXmaCan = " + MdShared.FloatToString(dCanReal, piDeciCan) + " ,fdXmaSin = " + MdShared.FloatToString(dSinReal, piDeciCan) + " WHERE TmpXma.fcXmaCodigo = ? AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
										db.execSQL(cQuery, new Object[] {oArticulo.getCodigo()});
									}
								}
							}
						}
					}
				} while(rdr2.moveToNext());
			}
			// The loop reads every line of the reload, so TmpXma ends holding the totals for the
			// whole document.
			rdr2.close();
		} catch (Exception ex) {
			AvisoYN("ERROR (Testeando TRZ)", ex.getMessage(), getActivity());
		}
		return lRes;
	}

	/**
	 * Fills incomplete traceable lines from the lots in TmpXml. Each line's missing quantity,
	 * taken as a positive amount, is drawn row by row from the TmpXml rows of that article and
	 * presentation. Each draw becomes a TrasLinTRZ row, negated when the missing amount is
	 * negative, plus a lot-stock update. The drawn amount is subtracted from its TmpXml row, or
	 * the row is deleted when used up.
	 */
	private void Barajea() {
		String cCommand, cComm1, cComm2, cLote, cFeCad, cFeCon, cFeFab, cFeEnv, cQuery, cQ2;
		int iNumTrz = 0, iNume, iLin ;
		float dCanTot=0, dCanDis, dCanSuma, dCanGrabar, dCanTeo, dUndTeo, dCanRestoTRZ, dCan1, dUnd;
		Cursor rdr2;
		boolean lExit=false, lNeg;

		try {
			gestorTMPXMA.Acerado();
			//BUSCAMOS LINEAS DE EXACTA
			cQuery  = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm "
					+ "FROM TrasLin "
					+ "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " "
					+ "ORDER BY TrasLin.fiTralLin";
			rdr2 = db.rawQuery(cQuery, null);
			if(rdr2.moveToFirst()){
				do {
					if(leeArt(rdr2.getString(0), String.format(Locale.getDefault(), "%03d",rdr2.getInt(1)))) {
						if (oArticulo.getTrz().trim().equals("1")) {
                            /*TRAZABILIDAD*/
							dCanTeo = rdr2.getFloat(2);
							dUndTeo = rdr2.getFloat(3);
                            iLin = rdr2.getInt(4);
                            lNeg = false;
							//LINEA TRAZABILIDAD
							oByRef = gestorTRASLinTRZ.LineaTRZCompleta(piShRecarga, iLin, dCanTeo, (int) dUndTeo, rdr2.getFloat(5), oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());
							if (!oByRef.islValor1()) {
								//FALTA A LEER
								dCanRestoTRZ = oByRef.getdValor1();
								dCan1 = dCanRestoTRZ;
								if (dCanRestoTRZ<0){
									lNeg = true;
									dCan1 = 0-dCanRestoTRZ;
								}
								cQ2 = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
								// TmpXml is shared by all lines, so what one line draws is no
								// longer available to later lines of the same article.
								Cursor rdr = db.rawQuery(cQ2, new String[] {oArticulo.getCodigo()});
								// Lot row numbers continue after the rows the line already has.
								iNume=0;
								dCanTot=0;
								if(rdr.moveToFirst()){
									do {
										if (dCanTot<dCan1) {
											dCanDis=rdr.getFloat(5);
											if (dCanDis>0) {
												// Takes whichever is smaller, the lot's amount or
												// what is still missing. Example: missing 10 with
												// lots of 4 and 8 takes 4 (row deleted), then 6 (row
												// left with 2).
												if (dCanDis>dCan1-dCanTot) {
													dCanSuma=dCan1-dCanTot;
												} else {
													dCanSuma=dCanDis;
												}
												iNume=gestorTRASLinTRZ.LineaNEXT(piShRecarga, iLin);
												cLote=rdr.getString(6);
												cFeCad=rdr.getString(7);
												cFeCon=rdr.getString(8);
												cFeEnv=rdr.getString(9);
												cFeFab=rdr.getString(10);
												iNumTrz=rdr.getInt(3);
												dUnd=rdr.getFloat(4);
												if (lNeg) {dUnd=0-dUnd;}
												dCanGrabar=dCanSuma;
												if (lNeg) {dCanGrabar=0-dCanGrabar;}
												//(CABECERA)
										        cComm1="INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab) VALUES (";
												cComm2 = String.format(Locale.getDefault(), "%d", piShRecarga) + "," + String.format(Locale.getDefault(), "%d", iLin) + "," + String.format(Locale.getDefault(), "%d", iNume) + "," + MdShared.FloatToString(dUnd, 0) + ", " + MdShared.FloatToString(0, 4) + ", " + MdShared.FloatToString(dCanGrabar, piDeciCan) + ",?,?,?,?,?)";
												cCommand = cComm1 + cComm2;
												db.execSQL(cCommand, new Object[] {cLote, cFeCad, cFeCon, cFeEnv, cFeFab});
												dCanTot=dCanTot+dCanSuma;												
												//TRAZA ORIGEN TRANSFERENCIAS
												if (!pcShTipoTRZ.trim().equals("0") && oArticulo.getTrz().trim().equals("1")) {
													//ACTUALIZAMOS TRAZABILIDAD, SI CORRESPONDE
													if (!cLote.trim().equals("")) {
														// Lots with an empty code are not posted to lot
														// stock.
														ActuExiUnLoteTRZ(oArticulo.getCodigo(),oArticulo.getPrese(), dCanGrabar, (int)dUnd, "R", 0, 0, "R", MdShared.LPAD(cLote,20), cFeCad, cFeCon, cFeEnv, cFeFab);
													}
												}
													if (dCanDis-dCanSuma==0) {
														cQ2 = "DELETE FROM TmpXml WHERE fcXmlCodigo  = ?  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) 
																								+ " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d",iNumTrz) + " AND fcXmlLote = ?";
														db.execSQL(cQ2, new Object[] {oArticulo.getCodigo(), cLote});
													} else {
														cQ2 = "UPDATE TmpXml SET  fdXmlCan = " + MdShared.FloatToString(dCanDis-dCanSuma, piDeciCan) + " WHERE TmpXml.fcXmlCodigo = ?  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())
												 										+ " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d",iNumTrz) + " AND fcXmlLote = ?";
														db.execSQL(cQ2, new Object[] {oArticulo.getCodigo(), cLote});
													}												
											}
										} else {
											// Once the line is covered, the next row sets lExit
											// and ends the scan. lExit is reset after the cursor
											// closes.
											lExit=true;
										}
									} while(rdr.moveToNext() && lExit == false);	
								}
								rdr.close();
								lExit=false;

								if (dCanTot<dCan1) {
									// A line still short after all lots are used has its lot rows
									// cancelled by AnulaLinea and AnuLinLotesTras.
									gestorTRASLinTRZ.AnulaLinea(piShRecarga, iLin);
									gestorALMATRZ.AnuLinLotesTras(piShRecarga, "V", iLin, piDeciCan);
									
								}
							}
						}
					}
				} while(rdr2.moveToNext());
			}
			rdr2.close();
		} catch (Exception ex) {
			AvisoYN("ERROR Barajeando", ex.getMessage(), getActivity());
		}
		return;
	}
	
	/**
	 * Posts one lot movement to lot stock, skipping the article code "***".
	 */
	private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes, String cLote, String cFcad, String cFCon, String cFEnv, String cFab) {
		// ACTUALIZAMOS TRAZABILIDAD, SI CORRESPONDE
		if (!cArti.trim().equals("***")) {                
			gestorALMATRZ.ActuAlmaTRZ(cArti, iPres, cLote, cFcad, cFCon, cFEnv, cFab, dCan, iUnd, 0, cRecu, dCanAntes, dUndAntes, 0, "D", "R", oGeneral.getDeciCan(), "0");
		} 
	}

	
	/**
	 * Replaces the reload's container rows. Each existing TrasEnv row is first passed to
	 * ActuAlmacen with its deposit and sale quantities as previous values and 0 as new ones. The
	 * rows are then deleted, and each TmpEnvase row is inserted and posted with its deposit and
	 * sale as new values.
	 */
	private void GrabarEnvases(){
		String cQuery, cComm1, cComm2, cCommand, cArticulo;
		float dCanDEP, dCanVTA ;
		int iPresentacion;	
		try {
			
			//BORRAMOS LO ACTUALIZADO
			cQuery = "SELECT * from TrasEnv WHERE TrasEnv.fiTravNum = " + String.format(Locale.getDefault(), "%d",piShRecarga);
			// Columns of TrasEnv and TmpEnvase are read by position, so their column order must
			// stay as these queries expect.
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if(rdr1.moveToFirst()){
	            do {
	            	dCanDEP = rdr1.getFloat(8);
	            	dCanVTA = rdr1.getFloat(9);
	            	
	            	//ACTUALIZAMOS ALMACEN
					if (dCanDEP!=0){
						gestorALMA.ActuAlmacen(rdr1.getString(1), rdr1.getInt(2), pcShDos, dCanDEP, 0, "R", 0, 0, "V", "R", piDeciCan);
					}	
					if (dCanVTA!=0){
						gestorALMA.ActuAlmacen(rdr1.getString(1), rdr1.getInt(2), pcShDos, dCanVTA, 0, "R", 0, 0, "V", "R", piDeciCan);
					}	
					
				} while(rdr1.moveToNext());	
			}
			rdr1.close();
			
			//BORRAMOS
			gestorTRASENV.BorraLineas(piShRecarga);

			cQuery = "SELECT * FROM TmpEnvase";
			rdr1 = db.rawQuery(cQuery, null);
			if(rdr1.moveToFirst()){
		    	do {
		    		cArticulo = rdr1.getString(1);
		    		iPresentacion = rdr1.getInt(2);
		    		cComm1  = "INSERT INTO TrasEnv(fiTravNum, fcTravArt, fiTravPres, fcTravDOS, fcTravDesc, fcTravSwDep, fdTravEnt, fdTravRec, fdTravDepo, fdTravVenta, fdTravPrecio) "
	                    + "VALUES (";
		    		cComm2= String.format(Locale.getDefault(), "%d",piShRecarga) + ",?," + iPresentacion + ",?,?,?," +MdShared.FloatToString(rdr1.getFloat(7),2)+","+MdShared.FloatToString(rdr1.getFloat(8),2)+","+MdShared.FloatToString(rdr1.getFloat(9),2)+","+MdShared.FloatToString(rdr1.getFloat(10),2)+ ","+MdShared.FloatToString(rdr1.getFloat(11),2)+")";
		            cCommand = cComm1 + cComm2;
		            
		            db.execSQL(cCommand, new Object[] {cArticulo, pcShDos, rdr1.getString(3), rdr1.getString(6)});
		            
		            // ACTUALIZAMOS ALMACEN
		            dCanDEP = rdr1.getFloat(9);
	            	dCanVTA = rdr1.getFloat(10);
		            
		            if (dCanDEP!=0){ gestorALMA.ActuAlmacen(rdr1.getString(1), rdr1.getInt(2), pcShDos, 0, 0, "R", dCanDEP, 0, "V", "R", piDeciCan); }
		            if (dCanVTA!=0){ gestorALMA.ActuAlmacen(rdr1.getString(1), rdr1.getInt(2), pcShDos, 0, 0, "R", dCanVTA, 0, "V", "R", piDeciCan); }
		            
		        } while(rdr1.moveToNext());	
			}
			rdr1.close();
		} catch (Exception ex) {			
			AvisoYN("ERROR (GrabarEnvases)", ex.getMessage(), getActivity());
		}
	}

	/**
	 * Rebuilds the entry counts of TmpEnvase from the reload lines. Entries are zeroed first, then
	 * the six container slots of each line are examined (columns by position). A slot naming an
	 * existing container article adds its container count, creating the TmpEnvase row if it is
	 * missing. oArticulo is reused for the container article, so afterwards it no longer holds the
	 * last typed article.
	 */
	private void fxOrdenaRC(){
		String cQuery, cxCod;
		float dCanEnvUnid = 0, dxCanUni = 0, dxCan = 0, dCanEnv;
		int ixPrs, ievTip;
		try {
			// dxCan is still 0 here, so this sets every entry with a code to 0.
			cQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(dxCan, 0) + " WHERE TmpEnvase.fcEnvCod <> \'\'";
			db.execSQL(cQuery);
		} catch (Exception ex) {			
			Aviso("ERROR (fxOrdena(1))", ex.getMessage());
		}
		try {
			cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralCANAlm, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralCANBas, fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, fdTralCANLog, fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralCANCom, fdTralEnvComCan, fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralCANCsm, fdTralEnvCsmCan, fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesCan, fdTralEnvPesTar, fcTralTipArt "
				+ "FROM TrasLin "
				+ "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d",piShRecarga);			
			Cursor rdr2 = db.rawQuery(cQuery, null);
			if(rdr2.moveToFirst()){
				do {		
					for(int ixEvd=1; ixEvd < 7; ixEvd++){
						cxCod = ""; 
						ixPrs = 0;
						switch (ixEvd) {
							case 1://ALMACEN
								cxCod = rdr2.getString(5);
								ixPrs = rdr2.getInt(6);
								dxCan = rdr2.getFloat(7);
								dxCanUni = rdr2.getFloat(8);
								break;
							case 2://BASE
								cxCod = rdr2.getString(9);
								ixPrs = rdr2.getInt(10);
								dxCan = rdr2.getFloat(11);
								dxCanUni = rdr2.getFloat(12);
								break;
							case 3://LOGISTICOS
								cxCod = rdr2.getString(13);
								ixPrs = rdr2.getInt(14);
								dxCan = rdr2.getFloat(15);
								dxCanUni = rdr2.getFloat(16);
								break;
							case 4://COMERCIAL
								cxCod = rdr2.getString(17);
								ixPrs = rdr2.getInt(18);
								dxCan = rdr2.getFloat(19);
								dxCanUni = rdr2.getFloat(20);
								break;
							case 5://CONSUMO
								cxCod = rdr2.getString(21);
								ixPrs = rdr2.getInt(22);
								// In the consumption slot, an article of type "2" is counted by
								// line units instead of consumption quantity.
								if (rdr2.getString(29).trim().equals("2")) {
									dxCan = rdr2.getInt(3);
								} else {
									dxCan = rdr2.getFloat(23);
								}
								dxCanUni = rdr2.getFloat(24);
								break;
							case 6://PESOS
								cxCod =rdr2.getString(25);
								ixPrs=rdr2.getInt(26);
								// The weight slot uses the line quantity, and fxEnvaPeso turns it
								// into a count.
								dxCan = rdr2.getFloat(2);
								dxCanUni = rdr2.getFloat(27);
								break;
						}
						if (!cxCod.trim().equals("")) {
							if (!cxCod.trim().equals("-1")) {// CODIGO DE ENVASE
								// BUSCAMOS ARTICULO DEL ENVASE
								oArticulo = gestorART.leeArt(cxCod, String.format(Locale.getDefault(), "%03d", ixPrs), plCalMaxUV);
								if (oArticulo != null) {
									// ARTICULO DE ENVASE
									// EXISTE EN EL TMPENVASE
									oTmpEnv = gestorTMPENV.lee(cxCod, ixPrs);

									// A new TmpEnvase row starts with zero movements and takes
									// description, VAT type, discount, deposit switch and bond
									// from the container article.
									if (oTmpEnv == null) {
										float dPre = 0;
										ievTip=oArticulo.getTiva();
										int iInd = gestorTMPENV.siguienteID();

										cQuery = "INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) VALUES (" + iInd + ", ?,"+ String.format(Locale.getDefault(), "%03d", ixPrs)+" ,?,?,?,?,"  + MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(0, 0)+ "," + MdShared.FloatToString(dPre, oGeneral.getDeciPre()) + " ," + MdShared.FloatToString(oArticulo.getFi(), oGeneral.getDeciPre()) + " ," + MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(dPre, oGeneral.getDeciPre()) + " ," + MdShared.FloatToString(oArticulo.getFi(), oGeneral.getDeciPre()) + ")";
										db.execSQL(cQuery, new Object[] {cxCod, oArticulo.getDes(), " " + String.format(Locale.getDefault(), "%01d",ievTip), String.valueOf(oArticulo.getDtopp()), String.valueOf(oArticulo.getSwD())});
										oTmpEnv = gestorTMPENV.lee(cxCod, ixPrs);

									}

									// A zero per-container amount becomes 1 so the division below
									// is defined.
									if (dxCanUni == 0) {
									    dxCanUni = 1;
                                    }

									if (ixEvd == 6) {
										piEnvNum=0;
										pdEnvTara=0;
										fxEnvaPeso("N", rdr2.getFloat(28), dxCanUni, dxCan, 0, 0);
										dCanEnv = piEnvNum;
									} else {				
										// The container count rounds away from zero. Example: 25 /
										// 12 = 2.08 truncates to 2 and becomes 3, while -25 / 12 =
										// -2.08 truncates to -2 and becomes -3.
										dCanEnvUnid = (dxCan / dxCanUni);
										dCanEnvUnid= TruncaENT(dCanEnvUnid);
										if(dxCan/dxCanUni != dCanEnvUnid){
											if(dxCan/dxCanUni > dCanEnvUnid){
												dCanEnv = dCanEnvUnid+1;
											}else{
												dCanEnv = dCanEnvUnid-1;
											}
										}else{
											dCanEnv = dCanEnvUnid;
										}
									}
									gestorTMPENV.ActuEntradas(cxCod, ixPrs, dCanEnv, oGeneral.getDeciCan());
								}
							}
						}
					} 
				} while(rdr2.moveToNext());	
			}
			rdr2.close();
		} catch (Exception ex) {			
			Aviso("ERROR (fxOrdena(2))", ex.getMessage());
		}		
	}
	/**
	 * Balances each TmpEnvase row so that entries equal changes plus deposits plus sales. The
	 * difference goes to changes when the general Envases setting is "1" and to deposits when it
	 * is "2". It goes to sales when the setting is "3", or "2" with the row's deposit switch at
	 * "0". Empty rows are deleted, and the rest get an amount of sales × price + deposits × bond,
	 * rounded to 2 decimals.
	 */
	private void fxOrdenaTRC(){
		String cQuery, cQ2;
		float dEnvEnt, dEnvRec, dEnvDep, dEnvVen, dEnvPre, dEnvFia, dDife, dImp = 0;
		boolean lAnula ;
		try {
			cQuery = "SELECT * from TmpEnvase";
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if(rdr1.moveToFirst()){
				do {
					lAnula = false;
					dImp = 0;
					dEnvEnt = rdr1.getFloat(7);
					dEnvRec = rdr1.getFloat(8);
					dEnvDep = rdr1.getFloat(9);
					dEnvVen = rdr1.getFloat(10);
					dEnvPre = rdr1.getFloat(11);		
					dEnvFia = rdr1.getFloat(12);
					// Example: entries 10 and changes 2 with setting "2" and switch "1" leave a
					// difference of 8, which goes to deposits, making the amount 8 × bond.
					dDife=dEnvEnt-(dEnvRec+dEnvDep+dEnvVen);
					if (dDife!=0) {
						String cPrime=oGeneral.getEnvases();
						if (cPrime.trim().equals("2") && rdr1.getString(6).trim().equals("0")) {
							cPrime="3";
						}
						if (cPrime.trim().equals("1")) {
							dEnvRec=dEnvRec+dDife;
						}
						if (cPrime.trim().equals("2")) {
							dEnvDep=dEnvDep+dDife;
						}
						if (cPrime.trim().equals("3")) {
							dEnvVen=dEnvVen+dDife;	
						}
					}
					if (dEnvEnt==0 && dEnvRec==0 && dEnvDep==0 && dEnvVen==0) {
						//BORRAMOS						 
						cQ2 = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = ?  AND TmpEnvase.fiEnvPres = " + String.format(Locale.getDefault(), "%03d", rdr1.getInt(2));
						db.execSQL(cQ2, new Object[] {rdr1.getString(1)});
						lAnula = true;							  	
					} else {
						// SI CAMBIO NEGATIVO ==> ENTRADA
						if (dEnvRec<0) {
							dEnvEnt=dEnvEnt-dEnvRec;
							dEnvRec=0;
						}
						// CALCULAMOS IMPORTE
						if (dEnvDep != 0 || dEnvVen != 0) {
							dImp=MdShared.Redondea((dEnvVen*dEnvPre)+(dEnvDep*dEnvFia),2);
						}
					}

					if (!lAnula) {
					    //MODIFICAMOS
					    cQ2 = "UPDATE TmpEnvase SET fdEnvEnt = " + String.format(Locale.getDefault(), "%.2f", dEnvEnt).replace(",", ".") +
                                ", fdEnvCamb = " + String.format(Locale.getDefault(), "%.2f", dEnvRec).replace(",", ".") +
                                ",fdEnvDepo = " + String.format(Locale.getDefault(), "%.2f", dEnvDep).replace(",", ".") +
                                ",fdEnvVenta = " + String.format(Locale.getDefault(), "%.2f", dEnvVen).replace(",", ".") +
                                ",fdEnvImpo = " + String.format(Locale.getDefault(), "%.2f",dImp).replace(",", ".") +
                                ",fdEnvPreci = " + String.format(Locale.getDefault(), "%.2f", dEnvPre).replace(",", ".") +
                                ",fdEnvFianza = " + String.format(Locale.getDefault(), "%.2f", dEnvFia).replace(",", ".") +
                                " WHERE  TmpEnvase.fcEnvCod = ? AND TmpEnvase.fiEnvPres = " + String.format(Locale.getDefault(), "%03d", rdr1.getInt(2));
						// Values are formatted with two decimals and any locale comma is turned
						// into a dot, so SQLite reads them as numbers.
						db.execSQL(cQ2, new Object[] {rdr1.getString(1)});
					}					
				} while(rdr1.moveToNext());	
			}
			rdr1.close();
		} catch (Exception ex) {			
			Aviso("ERROR (fxOrdenaT)", ex.getMessage());
		}
	}
	
	/**
	 * Computes a container count and a total tare for a weight and returns them through piEnvNum
	 * and pdEnvTara, because Java passes the parameters by value. Mode "N" divides the weight by
	 * the per-container amount and rounds away from zero. Mode "B" counts containers for a gross
	 * weight that includes tares.
	 */
	private void fxEnvaPeso(String cxPes, float dxTar1Env, float dxCan1Env, float dxPeso, int ixNumEnv, float dxTara){
		float ldCanEnv;
		if(cxPes.trim().equals("B")){//ENVASES PESANDOSE
			dxTara=0;//TARA TOTAL
			ixNumEnv=0;//MULTIPLICADOR DE TARA (numero de envases)
			if (dxPeso>0) {
				ixNumEnv=1;// primer envase
				// Example for "B": tare 1, content 10, weight 25. The count goes to 2 (22 < 25),
				// then 3 (33), so the tare is 3. A weight below one tare gives one container with
				// the whole weight as tare.
				if (dxPeso>=dxTar1Env) {
					ldCanEnv=dxTar1Env+dxCan1Env;				
					do {
						ixNumEnv++;
					} while ((dxTar1Env+dxCan1Env)*ixNumEnv<dxPeso);
					dxTara=ixNumEnv*dxTar1Env;
				} else {
					dxTara=dxPeso;
				}
			}
		}
		if(cxPes.trim().equals("N")){//ENVASES PESADOS PREVIAMENTE
			if (dxCan1Env>0) {
				// Example for "N": weight 50, 20 per container, tare 1.5. 2.5 rounds up to 3, so
				// the tare is 4.5.
				ixNumEnv=(int) (dxPeso/dxCan1Env);
				if(dxPeso/dxCan1Env != ixNumEnv){
					if(dxPeso/dxCan1Env > ixNumEnv){
						ixNumEnv=ixNumEnv+1;
					}else{
						ixNumEnv=ixNumEnv-1;
					}
				}
				dxTara=ixNumEnv*dxTar1Env;
			}
		}
		piEnvNum=ixNumEnv;
		pdEnvTara=dxTara;
	}
	
	//Parte entera del decimal
	public float TruncaENT(float decimal) {
		// The cast truncates toward zero, e.g. 2.7 gives 2 and -2.7 gives -2.
		int x;
		float dRes = 0;
		x = (int) decimal;
		dRes = x;
		return dRes;				
	}
	
	private boolean TesteaSinPreparadas(int iRecarga) {
		// True when any line of the reload has preparation flag "0" after trimming, which matches
		// the space-prefixed value NuevaLinea stores.
		String cQuery = "Select fcTralPreparada FROM TRASLIN  WHERE fiTralNum  = " + iRecarga + " AND  TRIM(fcTralPreparada) = '0'";
		Cursor c = db.rawQuery(cQuery, null);
		boolean lRes;
		if (c.getCount() != 0) {
			lRes = true;
		} else {
			lRes = false;
		}
		c.close();
		return lRes;
	}

	/**
	 * LinNoTRZRec defaults to false, which stores lines as prepared. MaxUV defaults to true.
	 */
	private void leeParametros(){
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

		//Cargamos los datos
		plPreparaLin = prefe.getBoolean("LinNoTRZRec", false);
		plCalMaxUV = prefe.getBoolean("MaxUV", true);
		
	}

	/**
	 * Returns true when the caller must stop: the article and presentation are already on this
	 * reload and the user answers No to the blocking question. Example: an existing article
	 * answered with Si sets plResul2 true, so the result is false and the line dialog opens for it
	 * again.
	 */
	private boolean ComprobarArt (String cCodigo, int iPrese) {
		String cQuery;
		cCodigo = MdShared.LPAD(cCodigo, 15);
		boolean lRes ;
		cQuery = "SELECT * FROM TrasLin  where fiTralNum =" + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND fcTralArti = ? AND fiTralPress = " + iPrese;
		Cursor c = db.rawQuery(cQuery, new String[] {cCodigo});
		if (c.moveToFirst()) {
			lRes = true;
		} else {
			lRes = false;
		}
		c.close();
		if (lRes) {
			DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?", true);
			if (plResul2) {
				lRes = false;
			} else {
				lRes = true;
			}
		}
		return lRes;
	}

	/**
	 * The same blocking dialog as DialogoAviso, but on its own customDialog2 and answer field
	 * plResul2, with no extra work on Si.
	 */
	public void DialogoAvisoArt(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
		try {
			if (lYesNo) {
				handler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message mesg) {
						// Sale del Looper.loop()
						throw new RuntimeException();
					}
				});
			}
			customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			//deshabilitamos el título por defecto
			customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog2.setCancelable(false);
			//Le indicamos el layout a mostrar en el customDialog
			customDialog2.setContentView(R.layout.dialogo_comun);
			//personalizamos el dialog
			TextView tvTitu=(TextView)customDialog2.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa=(TextView)customDialog2.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2=(TextView)customDialog2.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);
			LinearLayout lybtYN=(LinearLayout)customDialog2.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep=(LinearLayout)customDialog2.findViewById(R.id.lyBtAcep);
			tvMensa.setText(cMensaje);
			if (!lYesNo) {
				lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			} else {
				lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
			}

			Button bntNo=(Button) customDialog2.findViewById(R.id.btNo);
			bntNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul2=false;
					handler.sendMessage(handler.obtainMessage());
					customDialog2.dismiss();
				}
			});

			Button bntSi=(Button) customDialog2.findViewById(R.id.btSi);
			bntSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul2=true;
					handler.sendMessage(handler.obtainMessage());
					customDialog2.dismiss();
				}
			});

			//Creamos un botón ACEPTAR y le ponemos la acción que queremos que realice
			Button bntAcep=(Button) customDialog2.findViewById(R.id.btAceptar);
			bntAcep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog2.dismiss();
				}
			});
			//Mostramos el customDialog
			if(customDialog2.isShowing()){
				customDialog2.dismiss();
			}
			customDialog2.show();
			if (lYesNo) {
				try{
					// loop till a runtime exception is triggered.
					Looper.loop();
				}catch(RuntimeException e2){
					customDialog2.dismiss();
				}
			}

		} catch (Exception ex) {
			customDialog2.dismiss();
		}
	}
}
