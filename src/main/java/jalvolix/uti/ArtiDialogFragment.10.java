package jalvolix.uti;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;

import jalvolix.adapters.ComboAdapter;
import jalvolix.adapters.ListViewPromAdapter;
import jalvolix.app.R;
import jalvolix.beans.ArtiDat;
import jalvolix.beans.Articulo;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PromoDirRefes;
import jalvolix.beans.TmpONE;

public class ArtiDialogFragment  extends DialogFragment  implements DialogoTRZ.onSubmitListener,
				DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

	    public String pcF10PromInt, pcF10PromExt, pcUsuFUN, pcAgeVar, pcShLicencia, pcAgruBarras, pcProvNota, pcPromExt;
		private EditText etCanPP, etCan, etPrec, etDto, etUnd, etAlm, etBas, etCom, etLog, etLote;
		public boolean plBarras;
		private boolean plAgeTar1, plAgeTar2, plAgeTar3, plAgeTar4, plAgeTar5, plAgeTar6, plAgePreU, plAgePreC, plYaPrecio=false, plPepsico = false, plDedo;
		Spinner spReferen;
	    private RadioButton rb1, rb2;
	    private float pdAutoProm, pdPreEPorc=0;
	    private Combo oComboRefe;
	    ComboAdapter adap;
	    private String pcPreERefe="";
	    private CheckBox chkOfe, chkCoe, chkPre;
	    private Button btnAceptar;
	    private Button btnPrecio;
	    private TextView lblNomCan;
	    private Dialog customDialog = null;
	    private PromoDirRefes oPromRefe;	    
	    private int piAutoProm, piFoco;
	    
		public int piProm = 0, piDeciCan, piDeciPre;
		private boolean plConsciente = false;
		private String pcOpci;
		private int piSeleccionado = -1;
		private ListView lvPrecios;
		private ListViewPromAdapter adapterLV;
		private View vAnterior;
		private Button btnOkDialogo;
		public Articulo oArticulo;
		public ArtiDat oArtiDat;
		public General oGeneral;
		public TmpONE oTmpONE;

		public interface onSubmitListener {
			void setOnSubmitListener(String p0, PedidosLin p1, boolean p2, boolean p3);
		}
		
		/**
		 * Sets initial focus. With a barcode, a type "2" article gets etCan prefilled from the
		 * temporary quantity when it is nonzero. Other articles get quantity 1 in the unit field
		 * that pcAgruBarras names (U, C, B, A), if that field is visible.
		 */
		private void EnviaOjo(){
			try{			
				boolean lYaFoco=false;
			    int iFoco=0;
			    
			    if (oArticulo.getTipArt().trim().equals("2")){
			    	if (plBarras){
			    		if (oTmpONE!=null && oTmpONE.getCan()!=0)
				    		etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));

			    		etCan.requestFocus();
			    		lYaFoco=true;
			    	}
			    }else{
			    	if (plBarras){
			    		if (pcAgruBarras.trim().equals("U") && etUnd.getVisibility()==View.VISIBLE){
			    			etUnd.setText(fFormataVer(1, piDeciCan));
			    			iFoco=1;
			    		}
				    	
				    	if (pcAgruBarras.trim().equals("C") && etCom.getVisibility()==View.VISIBLE){
				    		etCom.setText(fFormataVer(1, 0));
				    		iFoco=2;
				    	}
				    	
				    	if (pcAgruBarras.trim().equals("B") && etLog.getVisibility()==View.VISIBLE){
				    		etLog.setText(fFormataVer(1, 0));
				    		iFoco=3;
				    	}
				    	
				    	if (pcAgruBarras.trim().equals("A") && etAlm.getVisibility()==View.VISIBLE){
				    		etAlm.setText(fFormataVer(1, 0));
				    		iFoco=4;
				    	}			    		
				    	
				    	// Runs whenever the barcode flag is set, even if no field was filled.
				    	fxCan(true);
			    	}			    	
			    }
			    
			    // These codes 1–4 are local to this method and differ from the piFoco codes.
			    if (iFoco!=0){
			    	lYaFoco=true;
			    	
			    	if (iFoco==1) etUnd.requestFocus();
			    	if (iFoco==2) etCom.requestFocus();
			    	if (iFoco==3) etLog.requestFocus();
			    	if (iFoco==4) etAlm.requestFocus();
			    }
			    
			    // Fallback order: store, base, logistic, composite, unit, quantity; the first
			    // visible, enabled one wins.
			    if (lYaFoco==false){
					if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled())
						etAlm.requestFocus();
					else if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled())
						etBas.requestFocus();
					else if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled())
						etLog.requestFocus();
					else if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled())
						etCom.requestFocus();			
					else if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled())
						etUnd.requestFocus();
					else if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled())
						etCan.requestFocus();
				}			    
			}catch (Exception ex){
				Toast.makeText(getActivity(), "EnviaOjo() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}	
		
		private void EnviaFocoNext(){
			try{			
				int iFoco;
			    boolean lOk=false, lDedoPulsado;
			    
			    iFoco= piFoco;
			    // The finger flag is copied and cleared at once, so it only affects this one move.
			    lDedoPulsado = plDedo;
			    plDedo=false;
			    	
			    // Runs only when the focus code is above 2. Each pass moves the code up by one and
			    // wraps from 11 back to 3. It stops at the first visible, enabled field whose code
			    // matches: 3 etAlm, 4 etBas, 5 etLog, 6 etCom, 7 etUnd, 8 etCan, 9 etLote, 10
			    // etPrec, 11 etDto. For example, from 8 with etLote hidden, 9 is skipped and 10
			    // focuses etPrec if it is enabled.
			    while (iFoco>2 && lOk==false){
				    iFoco++;
				    	    
				    if (iFoco>11)
				    	iFoco= 3;
				    
				    if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled() && iFoco==3){
				    	piFoco=3;
				    	etAlm.requestFocus();
				    	lOk=true;
				    }else if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled() && iFoco==4){
				    	piFoco=4;		    		
				    	etBas.requestFocus();
				    	lOk=true;
				    }else if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled() && iFoco==5){
				    	piFoco=5;
				    	etLog.requestFocus();
				    	lOk=true;
				    }else if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled() && iFoco==6){
				    	piFoco=6;
				    	etCom.requestFocus();
				    	lOk=true;	    			
				    	
				    }else if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled() && iFoco==7){
				    	piFoco=7;
				    	etUnd.requestFocus();
				    	lOk=true;
				    }else if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled() && iFoco==8){
				    	piFoco=8;
				    	etCan.requestFocus();
				    	lOk=true;
				    }else if (lDedoPulsado==true){
					    if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled()){
					    	piFoco=10;
					    	etPrec.requestFocus();
					    	lOk=true;
					    }else if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled()){
					    	piFoco=11;
					    	etDto.requestFocus();
					    	lOk=true;
					    	
					    }else if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled()){
					    	piFoco=9;
					    	etLote.requestFocus();
					    	lOk=true;		    
					    }				    	
			    	}else if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled() && iFoco==9){
				    	piFoco=9;
				    	etLote.requestFocus();
				    	lOk=true;			    	
				    }else if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled() && iFoco==10){
				    	piFoco=10;
				    	etPrec.requestFocus();
				    	lOk=true;
			    	}else if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled() && iFoco==11){
				    	piFoco=11;
				    	etDto.requestFocus();
				    	lOk=true;
			    	}				    				    
			    }			    
			    
			    // Any nonzero code ends here as handled. With code 1 or 2 the loop is skipped and
			    // no focus moves, so the etCan fallback is reached only when the code is 0.
			    if (iFoco!=0){
			    	lOk=true;			    	
			    	if (iFoco==7) etUnd.requestFocus();
			    	if (iFoco==6) etCom.requestFocus();
			    	if (iFoco==5) etLog.requestFocus();
			    	if (iFoco==3) etAlm.requestFocus();			    	
			    }
			    
			    if (lOk==false) 
			    	etCan.requestFocus();
				
			}catch (Exception ex){
				Toast.makeText(getActivity(), "EnviaFocoNext() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}	
		
				
		/**
		 * Same code-to-field map as EnviaFocoNext. Codes 1, 2, 8 and any unknown code give focus
		 * to etCan.
		 */
		private void PonerFoco(){
			try{			
				switch (piFoco){
					case 1: case 2: case 8: default:
						etCan.requestFocus();
					break;
						
					case 3:
						etAlm.requestFocus();
					break;
					
					case 4:
						etBas.requestFocus();
					break;
					
					case 5:
						etLog.requestFocus();
					break;
					
					case 6:
						etCom.requestFocus();
					break;
					
					case 7:
						etUnd.requestFocus();
					break;
					
					case 9:
						etLote.requestFocus();	
					break;

					case 10:
						etPrec.requestFocus();
					break;
						
					case 11:
						etDto.requestFocus();
					break;							
				}
				 
			}catch (Exception ex){
				Toast.makeText(getActivity(), "PonerFoco() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}				
		
		private void Precios(){
			try{
				// Character 18 of getFun() switches to DialogoII. A shorter string throws and ends
				// in the Toast below.
				if (oGeneral.getFun().substring(17, 18).trim().equals("1"))
					DialogoII();
				else{
					// The list opens only while the button reads "Precio".
					if (btnPrecio.getText().toString().trim().equals("Precio")) {
						if (customDialog == null) {
							if (plConsciente) {
								DialogoPreciosListView("PRECIOS", "");
							} else {
								DialogoPrecios("PRECIOS", "");
							}
						} else {
							customDialog = null;
							if (plConsciente) {
								DialogoPreciosListView("PRECIOS", "");
							} else {
								DialogoPrecios("PRECIOS", "");
							}
						}
					}
				}
				
			}catch (Exception ex){
				Toast.makeText(getActivity(), "Precios() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
	    /**
	     * Rows are the enabled tariffs 1–6, last sale (not for licence "ARH"), last purchase, cost
	     * (not for "CHC") and supplier (character 43 of pcAgeVar). The last three also need
	     * oArtiDat.
	     */
	    public void DialogoPreciosListView(String cTitu, String cMensaje) {
	        final ArrayList<Combo> tarifas = new ArrayList<Combo>();

	        // Si existe lo borro
	        if (customDialog != null)
	            customDialog.dismiss();

	        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
	        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        customDialog.setCancelable(false);
	        customDialog.setContentView(R.layout.dialogo_precios_listview);

			btnOkDialogo = (Button) customDialog.findViewById(R.id.btnAceptar);
			// Hidden until a selectable row is tapped, so OK always has a valid piSeleccionado.
			btnOkDialogo.setVisibility(View.GONE);

			final TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);

	        if (plAgeTar1) {
		        Combo combo = new Combo("", "");
		        combo.setCod("(Tarifa-1)");
		        combo.setNom(fFormataVer(oArticulo.getTar1(), piDeciPre));
		        tarifas.add(combo);
	        }

	        if (plAgeTar2){
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-2)");
				combo.setNom(fFormataVer(oArticulo.getTar2(), piDeciPre));
				tarifas.add(combo);
			}

			if (plAgeTar3) {
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-3)");
				combo.setNom(fFormataVer(oArticulo.getTar3(), piDeciPre));
				tarifas.add(combo);
			}
			
			if (plAgeTar4) {
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-4)");
				combo.setNom(fFormataVer(oArticulo.getTar4(), piDeciPre));
				tarifas.add(combo);
			}
			
			if (plAgeTar5) {
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-5)");
				combo.setNom(fFormataVer(oArticulo.getTar5(), piDeciPre));
				tarifas.add(combo);
			}

			if (plAgeTar6) {
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-6)");
				combo.setNom(fFormataVer(oArticulo.getTar6(), piDeciPre));
				tarifas.add(combo);
			}

			if (!pcShLicencia.trim().equals("ARH")){
				Combo comboTar = new Combo("", "");
				comboTar.setCod("(Ultima Venta)");
				 comboTar.setNom(fFormataVer(PreUltimo(), piDeciPre));
				tarifas.add(comboTar);
			}

	        if (plAgePreU && oArtiDat != null) {
		        Combo comboAd = new Combo("", "");
		        comboAd.setCod("(Ultima Compra)");
		        comboAd.setNom(fFormataVer(oArtiDat.getdPreU(), piDeciPre));
		        tarifas.add(comboAd);
	        }

			if (plAgePreC) {
				if (oArtiDat != null) {
					if (! pcShLicencia.trim().equals("CHC")) {
						Combo comboAd = new Combo("", "");
						comboAd.setCod("(Coste)");
						comboAd.setNom(fFormataVer(oArtiDat.getdPreC(), piDeciPre));
						tarifas.add(comboAd);
					}
				}
			}

			if (pcAgeVar.substring(42, 43).equals("1") && oArtiDat != null) {
				Combo comboAd = new Combo("", "");
				comboAd.setCod("(Proveedor)");
				comboAd.setNom(fFormataVer(oArtiDat.getdPreP(), piDeciPre));
				tarifas.add(comboAd);
			}

            btnOkDialogo.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
					plYaPrecio = false;
					customDialog.dismiss();
					customDialog = null;

					Combo cmbTarifa = (Combo) adapterLV.getItem(piSeleccionado);

					if (cmbTarifa.getCod().contains("(Tarifa-1)"))
						pcOpci = "1";

					if (cmbTarifa.getCod().contains("(Tarifa-2)"))
						pcOpci = "2";

					if (cmbTarifa.getCod().contains("(Tarifa-3)"))
						pcOpci = "3";

					if (cmbTarifa.getCod().contains("(Tarifa-4)"))
						pcOpci = "4";

					if (cmbTarifa.getCod().contains("(Tarifa-5)"))
						pcOpci = "5";

					if (cmbTarifa.getCod().contains("(Tarifa-6)"))
						pcOpci = "6";

					if (cmbTarifa.getCod().contains("(Ultima Venta)"))
						pcOpci = "7";

					PreciosII();
                }
            });

            adapterLV = new ListViewPromAdapter(getActivity(), tarifas, true);
			lvPrecios = (ListView) customDialog.findViewById(R.id.lvPrecios);
            lvPrecios.setAdapter(adapterLV);
			// With the price field disabled, rows cannot be chosen and only cancel closes the
			// list.
			if (!etPrec.isEnabled())
				lvPrecios.setEnabled(false);

            final Button btncancelar = (Button) customDialog.findViewById(R.id.btncancelar);
            btncancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // "0" tells PreciosII that no price was chosen.
                    pcOpci = "0";
                    customDialog.dismiss();
                    customDialog = null;

                    PreciosII();

                    plYaPrecio = false;
                }
            });

			lvPrecios.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
					// Zero-priced rows cannot be picked either. Every selectable row is a tariff
					// or last sale, so OK always maps it to a code 1–7.
					Combo combo = tarifas.get(position);
					// Proveedor, coste, ultima compra y precios a cero no se pueden elegir
					if (!combo.getCod().equalsIgnoreCase("(Proveedor)")
							&& !combo.getCod().equalsIgnoreCase("(Coste)")
							&& !combo.getCod().equalsIgnoreCase("(Proveedor)")
							&& !combo.getCod().equalsIgnoreCase("(Ultima Compra)")
							&& StringTofloat(combo.getNom()) != 0) {
						// On the first pick only the tapped row is highlighted. Later picks
						// restore the previous row to green first.
						if (piSeleccionado == -1) {
							view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
							vAnterior = view;
						} else {
							vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
							vAnterior = view;

							view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
						}

						piSeleccionado = position;
						btnOkDialogo.setVisibility(View.VISIBLE);
					}
				}
			});


	        customDialog.show();
	    }	
		
		/**
		 * A gift promotion is offered only when the three checkboxes are all hidden and unchecked
		 * and the line has no promotion (piProm 0).
		 */
		private void TestPlus(){
		    boolean lOK=true;
			
			if (chkCoe.isChecked() || chkCoe.getVisibility()==View.VISIBLE)
				lOK=false;
			
			if (chkOfe.isChecked() || chkOfe.getVisibility()==View.VISIBLE)
				lOK=false;
			
			if (chkPre.isChecked() || chkPre.getVisibility()==View.VISIBLE)
				lOK=false;

			if (piProm!=0)
				lOK=false;  
			
			if (lOK)
				DialogoPlus();
			else
				Aviso("Linea no puede generar promoci\u00ef\u00bf\u00bdn");
		}
		
	    public void DialogoPlus() {
	    	customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
	    	customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	customDialog.setCancelable(false);
	    	customDialog.setContentView(R.layout.dialogo_plus);

	    	final TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
	    	final TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);
						
			lblNomCan.setText(NombreAgru(8));
	    	
			etCanPP= (EditText) customDialog.findViewById(R.id.editText1);
			etCanPP.setText(fFormataVer(0, piDeciCan));

			etCanPP.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View arg0, int KeyCode, KeyEvent event) {

					if (event.getAction() == KeyEvent.ACTION_UP) {

						switch (KeyCode) {

							case KeyEvent.KEYCODE_ENTER:
								// Enter with text is consumed. Enter with an empty field falls
								// through to default handling.
								if (!etCanPP.getText().toString().trim().equals("")) {
									return true;

								}
						}
					}
					return false;
				}
			});

			tvTitu.setText("Promocion regalo");
			tvTitu2.setText("Cantidad");

			rb1= (RadioButton) customDialog.findViewById(R.id.rb1);
			rb2= (RadioButton) customDialog.findViewById(R.id.rb2);

			rb1.setText("Promocion interna");
			rb2.setText("Promocion externa");

			// Internal needs the F10 flag and character 4 of the user flags to be "1". External
			// below needs pcPromExt, the F10 flag and character 5. substring throws if the user
			// flags are shorter than 5.
			if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1"))
				rb1.setChecked(true);
			else
				rb1.setEnabled(false);

			if (!pcPromExt.trim().equals("1") || !pcF10PromExt.trim().equals("1") || !pcUsuFUN.substring(4, 5).trim().equals("1"))
				rb2.setEnabled(false);	        

			// When both options are enabled, the general default "1" prefers external over
			// internal.
			if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()){
				rb1.setChecked(false);
				rb2.setChecked(true);
			}else if (rb1.isEnabled()){
				rb1.setChecked(true);
			}else if (rb2.isEnabled()){
				rb2.setChecked(true);
			}

			// A Pepsico line with a supplier note, or an article with "S" at position 10 of
			// getcVarios(), forces an external promotion. rb2 is checked even when it was disabled
			// above.
			if ((plPepsico && !pcProvNota.trim().equals("")) || oArticulo.getcVarios().substring(9, 10).trim().equals("S")){
				rb1.setEnabled(false);
				rb2.setChecked(true);
			}

			if (!rb1.isEnabled())
				rb1.setTextColor(getResources().getColor(R.color.gray));

			if (!rb2.isEnabled())
				rb2.setTextColor(getResources().getColor(R.color.gray));

	    	final Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
	    	btnNo.setOnClickListener(new View.OnClickListener() {

	    	 	public void onClick(View v) {
	    	 		// Declining clears amount and type, so no promotion is generated.
	    	 		pdAutoProm=0;
	    	 		piAutoProm=0;

	    	 		customDialog.dismiss();
	    	 	}
	    	});

	     	final Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
	     	btnSi.setOnClickListener(new View.OnClickListener() {

	     		public void onClick(View v) {
	     			pdAutoProm= StringTofloat(etCanPP.getText().toString());
	     			// If neither option is checked, piAutoProm keeps its previous value while
	     			// pdAutoProm is still updated.
	     			if (rb1.isChecked())
	     				piAutoProm=1;

	     			
					if (rb2.isChecked()){
						piAutoProm=2;				
			     				     		
						// The external reference and percentage come from the spinner selection
						// only when a reference combo exists. Otherwise both are cleared, so no
						// stale reference remains.
						if (oComboRefe!=null){
							oPromRefe= ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
							if (oPromRefe!=null){
								pcPreERefe = oPromRefe.getcReferencia();
								pdPreEPorc = oPromRefe.getdExterna();
							}else{
								pcPreERefe = "";
								pdPreEPorc = 0;
							}												
						}else{
							pcPreERefe = "";
							pdPreEPorc = 0;							
						}
					}							
	     				     			
	     		 	customDialog.dismiss();
	     		}
	    	});

	    	etCanPP.requestFocus();

	        customDialog.show();

			android.view.Window window = customDialog.getWindow();
			// Cleared after show() so etCanPP can receive keyboard input and the soft keyboard
			// stays visible.
			window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    }

}
