/*
 * Shows a dialog of list filters: family, subfamily, clase, group, section, manufacturer, brand, a
 * search text and an all/special option. It returns the user's choice through the Acotaciones
 * callback. onCreate fills each spinner from an SQLite table through a ComboAdapter, with a code
 * "000" entry for "all" at position 0. It then restores the last saved choices from the
 * "parametros" SharedPreferences, and only after that attaches the selection listeners that keep
 * the code, name and position fields current. OK saves the state and reports the filters with
 * lAplicar true, Cancel reports empty values with false, and the caller must assign db before the
 * dialog is shown.
 */
package jalvolix.uti;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.app.R;
import jalvolix.beans.Combo;

public class DialogoAcotaCata extends Dialog implements android.view.View.OnClickListener{
	 
	/**
	 * Host activity, used to open the "parametros" preferences and as the context of every
	 * ComboAdapter.
	 */
	public  	 Activity          c;	
	private  Button		       btnOK;
	private  Button		       btnCancelar;
	private  Button		       btnDeshacer;
	Spinner		   spFamilias;	
	Spinner		   spSubfamilias;
	Spinner		   spClases;
	Spinner		   spGrupos;
	Spinner		   spSecciones;
	Spinner		   spFabricantes;
	Spinner		   spMarcas;
	RadioButton		   rbTodos;
	RadioButton		   rbEspeciales;
	EditText		   etTextoBuscar;
	LinearLayout      lySubfamilias;
	/**
	 * Holds the Combo most recently added by a loader; each loader overwrites it.
	 */
	private  Combo			   oCombo;
	/**
	 * Search text handed to the callback, or "" when the box is empty.
	 */
	private  String			   pcTextoBuscar;
	/**
	 * Clase part of the selected item, the text before '/', blanked on OK when it is "Todas".
	 */
	private  String			   pcClase;	
	private  String	 		   pcGrupo;
	private  String			   pcSeccion;
	private  String			   pcFabricante;
	private  String			   pcMarca;	 
	/**
	 * Numeric codes parsed from the selected items; 0 is the leading "all" entry of each list.
	 */
	private  int			   piClase;
	private  int			   piGrupo;
	private  int			   piSeccion;
	private  int			   piFabricante;
	private  int			   piMarca;
	/**
	 * Spinner positions recorded by the listeners, saved under the "G" keys in grabarParamFiltros.
	 */
	private  int			   piCLAPosi;
	private  int			   piGRUPosi;
	private  int			   piSECCPosi;
	private  int			   piFABPosi;			
	private  int			   piMARPosi;
	private  int			   piFamPosi;
	private  int			   piSUBFPosi;
	private  int			   piFamilia;
	private  int			   piSubfamilia;
	private  int			   piOpcion;  
	/**
	 * Set by cargarParamFiltros from the saved option, then used to check one of the two radio
	 * buttons.
	 */
	private  Boolean		   lRadioBtnTodos;
	/**
	 * Positions read from the "RC" keys, which hold spinner positions taken directly at save time.
	 */
	private int				   iPosFamiliaRC,iPosSubfamiliaRC,iPosGrupoRC,iPosClaseRC,iPosSeccionRC,iPosFabricanteRC,iPosMarcaRC;
	/**
	 * Positions read from the "G" keys and used to restore the selections. They are clamped
	 * against the counts below.
	 */
	private int		           iPosFamiliaG,iPosSubfamiliaG,iPosGrupoG,iPosClaseG,iPosSeccionG,iPosFabricanteG,iPosMarcaG;
	/**
	 * Item counts of each loaded list including its leading "all" entry, so a valid position runs
	 * from 0 to count minus 1.
	 */
	private int				   iNumFam,iNumSUbFam,iNunGrupo,iNunClase,iNumSec,iNumFabri,iNumMarc;
	private String			   cArtiBuscaRC;
	/**
	 * Never assigned here; the caller must set it before show(), because onCreate queries it for
	 * every spinner.
	 */
	public  SQLiteDatabase 	   db;
	/**
	 * Receives the result of OK or Cancel.
	 */
	public  Acotaciones 	   myListener;
	/**
	 * Shared preferences handle. cargaSpClases and cargaSpGrupos assign it, and the later loaders
	 * reuse it without opening it again.
	 */
	SharedPreferences		   prefe;	
	
	

/**
 * Callback implemented by the opener to receive the dialog's result.
 */
public  interface Acotaciones
	{
		/**
		 * Gets names, codes, option and lAplicar. lAplicar is true only from OK; Cancel passes
		 * empty strings, zeros and false.
		 */
		public void finDialogoCC(String cArtiBusca,String cClase,String cGrupo,String cSeccion,String cFabricante, String cMarca, 
								 int iClase,int iGrupo,int iSeccion,int iFabricante,int iMarca,int iFamilia, int iSubFamilia,
								 int iOpcion,boolean lAplicar);
	}
	
	 /**
	  * Only stores the activity and callback; views and data are set up later in onCreate.
	  */
	 public DialogoAcotaCata(Activity a,Acotaciones myclick) {
	
		super(a);
		this.c=a;
		this.myListener=myclick;
		
 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		// The no-title feature must be requested before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		setContentView(R.layout.dialogo_filtroscatalogo);

		
		btnOK=(Button)findViewById(R.id.btnaceptar);
		btnCancelar=(Button)findViewById(R.id.btncancelar);
		btnDeshacer=(Button)findViewById(R.id.btndeshacer);;
		
		spClases=(Spinner)findViewById(R.id.spclases);;
		spGrupos=(Spinner)findViewById(R.id.spgrupos);;
		spSecciones=(Spinner)findViewById(R.id.spsecciones);;
		spFabricantes=(Spinner)findViewById(R.id.spfabricantes);;
		spMarcas=(Spinner)findViewById(R.id.spmarcas);;
	    spSubfamilias=(Spinner)findViewById(R.id.spsubfamilias);;
	    spFamilias=(Spinner)findViewById(R.id.spfamilias);;
	    rbTodos=(RadioButton)findViewById(R.id.rbTodos);;
	    rbEspeciales=(RadioButton)findViewById(R.id.rbEspeciales);;
	    etTextoBuscar=(EditText)findViewById(R.id.editText1);;
	    
	    // deshabilito las subfamilias hasta que se cargue la familia
	    
	    spSubfamilias.setEnabled(false);
	    
	    // Returns every filter to its "all" entry at position 0 and clears the search text,
	    // without saving or closing the dialog.
	    btnDeshacer.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int o=0;
					
					//  Resetear los parametros a Todos
					
					spFamilias.setSelection(o);
					// Selects position 0 of whichever subfamily list is loaded now. When the
					// family listener later sees family 0, it reloads the full list and disables
					// the spinner.
					spSubfamilias.setSelection(o);
					spClases.setSelection(o);
					spGrupos.setSelection(o);
					spSecciones.setSelection(o);
					spFabricantes.setSelection(o);
					spMarcas.setSelection(o);
					etTextoBuscar.setText("");
					}									
		    });
		
		// Collects the current fields, saves them, reports them with lAplicar true and closes the
		// dialog.
		btnOK.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View v) {
            
            	// rbEspeciales is tested second, so it wins if both were somehow checked.
            	if(rbTodos.isChecked()) piOpcion=0;
            	       	if(rbEspeciales.isChecked()) piOpcion=1;
    					
            	// An empty box gives ""; otherwise the text is kept and written back unchanged.
            	if(etTextoBuscar.getText().toString().equals(""))
            	{ pcTextoBuscar="";} else { pcTextoBuscar=etTextoBuscar.getText().toString(); etTextoBuscar.setText(pcTextoBuscar);
            	}            	       	
                
                //acta de persistencia de parametros
			    
                grabarParamFiltros();
                	                                    
                /* solo si se selecciona clase y no todas se pone el  valor . Todas es '' */
                
                if(pcClase.equalsIgnoreCase("Todas")) pcClase="";
               
                myListener.finDialogoCC(pcTextoBuscar,pcClase,pcGrupo,pcSeccion,pcFabricante,pcMarca,piClase,piGrupo,piSeccion,piFabricante,piMarca,piFamilia,piSubfamilia,piOpcion,true);
                                
                // Dismissed only after the callback returns, so the listener sees the dialog still
                // open.
                dismiss();
            }
        });
		
		// Reports a neutral result: no text, all codes 0, option 0 and lAplicar false.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View v) {
            
            	myListener.finDialogoCC("","","","","","",0,0,0,0,0,0,0,0,false);
                
            	dismiss();
            }
        });
        
//  Factorias de carga de combos con SQLite 		

		cargaSpClases();
		// Order matters: cargaSpClases and cargaSpGrupos open prefe, and the loaders after them
		// read from it.
		cargaSpGrupos();
		cargaSpSecciones();
		cargaSpFabricantes();
		cargaSpMarcas();
		cargaSpFamilias();
		// piFamilia is still 0 here, so this first load lists every subfamily. The family listener
		// reloads it once a family is selected.
		cargaSpSubfamilias();
		
//	    carga los parametros de persistencia de parametros	    
	    cargarParamFiltros();
		
		// Eventos 
					
		Eventos();
		
			
	}
	
	// Grabacion de parametros para cuando se reutilize el filtro
	
	protected void grabarParamFiltros()
	{
		int iOpcion;	
		// Same private "parametros" file that cargarParamFiltros and the loaders read from.
		SharedPreferences prefe=c.getSharedPreferences("parametros", c.MODE_PRIVATE);
		
		if(rbTodos.isChecked())	{iOpcion=1;} else { iOpcion=2;}
		
		// Reads the clase from the item's string form. It takes the text after the five-character
		// marker "Nom='" and before the first '/', for example "A1" from a string holding
		// Nom='A1/Tornillos.
		String lcClasRC=String.valueOf(spClases.getItemAtPosition(spClases.getSelectedItemPosition()));
		String lcClasRC1="Nom='";
		int lnPosIni=lcClasRC.indexOf(lcClasRC1);
		int lnPosFin=lcClasRC.indexOf('/');
		if (lnPosFin!=-1) 	{ lcClasRC1=lcClasRC.substring(lnPosIni+5, lnPosFin); }
		
		// A saved clase of "Todas" becomes "", so cargaSpClases matches no row and keeps position
		// 0.
		if(lcClasRC1.equalsIgnoreCase("Todas")) lcClasRC1="";
		
		// "RC" keys take positions straight from the spinners; commit writes them before
		// returning.
		prefe.edit().putInt ("FamiliaRC",spFamilias.getSelectedItemPosition()).putInt("SubfamiliaRC", spSubfamilias.getSelectedItemPosition()).putInt("GrupoRC", spGrupos.getSelectedItemPosition())
		            .putInt ("ClaseRC",this.spClases.getSelectedItemPosition()).putString ("cClaseRC", lcClasRC1).putInt("SeccionRC", spSecciones.getSelectedItemPosition())
				    .putInt ("FabricanteRC",spFabricantes.getSelectedItemPosition()).putInt ("MarcaRC",spMarcas.getSelectedItemPosition()).putInt ("rbOpcionRC",iOpcion)
				    .putString("ArtiBuscaRC", etTextoBuscar.getText().toString()).commit();
		
		// "G" keys take the positions the listeners recorded, plus the current pcClase. These are
		// the positions restored on the next opening.
		prefe.edit().putInt ("FamiliaG",piFamPosi).putInt("SubfamiliaG", piSUBFPosi).putInt("GrupoG", piGRUPosi)
		.putString("cClaseG", pcClase).putInt("SeccionG", piSECCPosi).putInt ("FabricanteG",piFABPosi).putInt ("MarcaG",piMARPosi).putInt ("rbOpcionG",iOpcion)
		.putString("ArtiBuscaG", etTextoBuscar.getText().toString()).commit();
		
	}
	
	//Recuperacion de parametros de filtros guardados
	
	private void cargarParamFiltros()
	{        try {

			    // Runs after all loaders, so the counts used for clamping are already set.
			    prefe=c.getSharedPreferences("parametros", c.MODE_PRIVATE);
			    
				int iOpcion=prefe.getInt("rbOpcionRC", 1);
			
				if(iOpcion==1) lRadioBtnTodos=true; else lRadioBtnTodos=false;
			
				if(iOpcion==0) lRadioBtnTodos=true;
			
				cArtiBuscaRC=prefe.getString("ArtiBuscaRC", "");
			    
				// Stored G positions at or beyond the number of loaded items, including the
				// leading "all" entry, are reset to the first entry.
				if(iPosFabricanteG >= iNumFabri) iPosFabricanteG=0;
				if(iPosFamiliaG >= iNumFam) iPosFamiliaG=0;
				if(iPosSubfamiliaG >= iNumSUbFam) iPosSubfamiliaG=0;
				if(iPosGrupoG >= iNunGrupo) iPosGrupoG=0;
				if(iPosSeccionG >= iNumSec) iPosSeccionG=0;
				if(iPosMarcaG >= iNumMarc) iPosMarcaG=0;
				if(iPosClaseG >= iNunClase) iPosClaseG=0;

				// Runs before Eventos attaches listeners, so these calls only place the spinners
				// and set no fields themselves.
				spFamilias.setSelection(iPosFamiliaG);
				spSubfamilias.setSelection(iPosSubfamiliaG);
				spGrupos.setSelection(iPosGrupoG);
				spClases.setSelection(iPosClaseG);
				spSecciones.setSelection(iPosSeccionG);
				spFabricantes.setSelection(iPosFabricanteG);
				spMarcas.setSelection(iPosMarcaG);
							
			    // Checking one radio button leaves the other unchecked only if the layout puts
			    // both in one group.
			    if (lRadioBtnTodos) rbTodos.setChecked(true); else rbEspeciales.setChecked(true);
     
			    // The saved search text is trimmed before it is shown.
			    etTextoBuscar.setText(cArtiBuscaRC.trim());			    
        } catch (Exception e) {
        	// Any exception here shows a short toast and skips the rest of the restore.
        	Toast.makeText(DialogoAcotaCata.this.getContext(),"aa",Toast.LENGTH_SHORT).show();;
        }
	}	
	
	
	/**
	 * Attaches one selection listener per spinner. Each listener parses the code of the chosen
	 * item and records its position, and most also record its name.
	 */
	private void Eventos()	{
		

//  Selección de combos de Clase	
	
	spClases.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
				int position, long id) {
			// The adapter is the ComboAdapter set by the matching loader; its code and name lists
			// run parallel to the spinner positions.
			ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
			
			int j;
			
			// Codes are zero-padded digits, so "007" parses to 7 and "000" to 0.
			piClase=Integer.parseInt(adap.getCodigo(position));
		
			// Items are built as clase/name; the search for '/' runs on the trimmed name.
			j=adap.getNombre(position).trim().indexOf("/");
			
			// "A1/Tornillos" gives pcClase "A1". "Todas" has no '/', so it is kept whole.
			if (j!=-1)	pcClase=adap.getNombre(position).trim().substring(0, j); else pcClase=adap.getNombre(position).trim();
			
			piCLAPosi=position;
			
			  
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
		
	});

//  Selección de combos de Grupo
	
	spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
				int position, long id) {
			ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
			
			// Groups keep their code, full name and position, as sections, manufacturers and
			// brands do below.
			piGrupo=Integer.parseInt(adap.getCodigo(position));
			
			pcGrupo=adap.getNombre(position);

			piGRUPosi=position;
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
		
	});
	
	//  Selección de combos de Seccion
	
	spSecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
				int position, long id) {
			ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
			
			piSeccion=Integer.parseInt(adap.getCodigo(position));
			
			pcSeccion=adap.getNombre(position);

			piSECCPosi=position;
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
		
	});

	//  Selección de combos de Fabricantes
	
	spFabricantes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
				int position, long id) {
			ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
			
			piFabricante=Integer.parseInt(adap.getCodigo(position));
			
			pcFabricante=adap.getNombre(position);

			piFABPosi=position;
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
		
	});

//  Selección de combos de Marcas
	
	spMarcas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
				int position, long id) {
			ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
			
			piMarca=Integer.parseInt(adap.getCodigo(position));
			
			pcMarca=adap.getNombre(position);

			piMARPosi=position;
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
		
	});

	
//  Selección de combos de Familias
	
	spFamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
				int position, long id) {
			ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
			
			// The new family code must be set before cargaSpSubfamilias, which reads piFamilia to
			// limit its query.
			piFamilia=Integer.parseInt(adap.getCodigo(position));

			piFamPosi=position;
			
			// Replaces the subfamily list and selects its position 0. Any earlier subfamily
			// position is dropped unless the code below restores it.
			cargaSpSubfamilias();
			
			// Family 0 is the "Todas" entry, so no subfamily choice applies and the spinner stays
			// disabled. Otherwise the saved subfamily position is reselected when the saved family is chosen.
			if(piFamilia==0) { spSubfamilias.setEnabled(false); } else { spSubfamilias.setEnabled(true) ; if(position==iPosFamiliaG && iPosSubfamiliaG < iNumSUbFam) spSubfamilias.setSelection(iPosSubfamiliaG); };
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
		
	});
	
	
//  Selección de combos de Subfamilias
	
	spSubfamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
				int position, long id) {
			ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
			
			// Subfamily "Todas" gives 0; the callback receives this code but no subfamily name.
			piSubfamilia=Integer.parseInt(adap.getCodigo(position));  
			
			piSUBFPosi=position;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
		
	});	
	}

	/**
	 * Loads clases of type 'ART' as "clase/name" items. It also turns the saved clase text into a
	 * restore position.
	 */
	private void cargaSpClases()	{
		int iPos=0,iPosSpinner=0;
		
		try {
			  
			prefe=c.getSharedPreferences("parametros", c.MODE_PRIVATE);
			
			// Positions default to 0, the "Todas" entry, when nothing has been saved.
			iPosClaseRC=prefe.getInt("ClaseRC", 0);
			
			String cPosClaseRC=prefe.getString("cClaseRC", "");
			
			// Default position, replaced below when a row's clase matches the saved text.
			iPosClaseG=prefe.getInt("ClaseG", 0);
			  
			  ArrayList<Combo> arrPos = new ArrayList<Combo>();
			  
			  String cQuery="Select fiClaInd, fcClaClase, fcClaNombre From Clases WHERE fcClaTipo = 'ART' ";
		             			  			  			              
			  
			  	// Position 0 is "Todas" with code "000", so row number n ends up at spinner
			  	// position n.
			  	arrPos.add(oCombo = new Combo("000", "Todas"));
			  			  
			  	Cursor rdr1 = db.rawQuery(cQuery, null);
			  	try {
			  				              
				    // Avanza por el cursor
				    if ( rdr1.moveToFirst() ) {
				       	
					   // Recorre el cursor hasta que no haya más registros
				      do {				    	  
				    	  // iPos counts rows from 1, which matches their spinner positions after
				    	  // the leading entry.
				    	  iPos=iPos+1; 
				    	  // Zero-pads the integer key to three digits, for example 7 to "007".
				    	  // Larger keys keep all their digits.
				    	  String cCod=String.format(Locale.getDefault(), "%03d", rdr1.getInt(0)); 
				    	  String cNom=(rdr1.getString(1).trim()+"/"+rdr1.getString(2).trim());
				    	  
				    	  // Case-insensitive, trimmed match on the clase column. With saved "a1"
				    	  // and rows "B2", "A1", iPosClaseG becomes 2.
				    	  if(rdr1.getString(1).toUpperCase().trim().equals(cPosClaseRC.toUpperCase().trim())) {  iPosClaseG=iPos;  }
				    	   			  		      	
				    	  arrPos.add(oCombo = new Combo(cCod, cNom));
				             		      	
				   } while(rdr1.moveToNext());
				        	    
                }
			  	} finally {
					// The finally block closes the cursor even when reading a row throws.
					rdr1.close();
			  	}

				 // Each load builds a new adapter, replacing any earlier list.
				 ComboAdapter adap = new ComboAdapter(c, arrPos);
				              
				 spClases.setAdapter(adap);
				 
				 // iPosSpinner is never changed, so the load always leaves "Todas" selected;
				 // cargarParamFiltros applies the saved position later.
				 spClases.setSelection(iPosSpinner);
				 
				 // Count including "Todas", used to clamp iPosClaseG.
				 iNunClase=arrPos.size();
				 
		        } catch (Exception e) {
		            // Any query or parse failure shows its message and leaves no clase filter. The
		            // spinner then keeps whatever adapter it had before.
		            pcClase="";
		            Toast.makeText(this.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		        }
		
	}
	
	
	private void cargaSpGrupos()	{
		int iPos=0,iPosSpinner=0;
		    
		try {
			 prefe=c.getSharedPreferences("parametros", c.MODE_PRIVATE);
			  
			 iPosGrupoRC=prefe.getInt("GrupoRC", 0);

			 iPosGrupoG=prefe.getInt("GrupoG", 0);
      
			  ArrayList<Combo> arrPos = new ArrayList<Combo>();
			  
			  String cQuery="Select fiGruCodigo, fcGruNombre From Grupos ";
		             			  			  			              
			  
			  	arrPos.add(oCombo = new Combo("000", "Todos"));
			  			  
			  	Cursor rdr1 = db.rawQuery(cQuery, null);
			  				              
				    // Avanza por el cursor
				    if ( rdr1.moveToFirst() ) {
				       	
					   // Recorre el cursor hasta que no haya más registros
				      do {				    	  
				    	  iPos=iPos+1;		 
				    	  String cCod=String.format(Locale.getDefault(), "%03d", rdr1.getInt(0)); 
				    	  String cNom=rdr1.getString(1);

				    	  
				    	  arrPos.add(oCombo = new Combo(cCod, cNom));
		             		      	
				   } while(rdr1.moveToNext());
				    	    
			     }
				    	
					// Closed after the loop; if a row read throws, control goes to the catch
					// below.
					rdr1.close();

				 ComboAdapter adap = new ComboAdapter(c, arrPos);
				              
				 spGrupos.setAdapter(adap);
				 
				 spGrupos.setSelection(iPosSpinner); 
				 
				 iNunGrupo=arrPos.size();
				 
		        } catch (Exception e) {
		            Toast.makeText(this.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		        }
		
	}
	
	/**
	 * Reads prefe without assigning it, so it depends on an earlier loader having opened it.
	 */
	private void cargaSpSecciones()	{
		int iPos=0,iPosSpinner=0;
		    
		try {
			 
			 // Missing keys default to 0, the "Todas" entry.
			 iPosSeccionRC=prefe.getInt("SeccionRC", 0);
			 
			 iPosSeccionG=prefe.getInt("SeccionG", 0);
      
			  ArrayList<Combo> arrPos = new ArrayList<Combo>();
			  
			  String cQuery="Select fiSecCodigo, fcSecDescripcion From Secciones ";
		             			  			  			              
			  
			  	arrPos.add(oCombo = new Combo("000", "Todas"));
			  			  
			  	Cursor rdr1 = db.rawQuery(cQuery, null);
			  				              
				    // Avanza por el cursor
				    if ( rdr1.moveToFirst() ) {
				       	
					   // Recorre el cursor hasta que no haya más registros
				      do {				    	  
				    	  iPos=iPos+1;		 
				    	  String cCod=String.format(Locale.getDefault(), "%03d", rdr1.getInt(0)); 
				    	  String cNom=rdr1.getString(1);
				    	   	  
				    	  arrPos.add(oCombo = new Combo(cCod, cNom));
		             		      	
				   } while(rdr1.moveToNext());
				    	    
			     }
				    	
					rdr1.close();

				 ComboAdapter adap = new ComboAdapter(c, arrPos);
				              
				 spSecciones.setAdapter(adap);
				 
				 spSecciones.setSelection(iPosSpinner); 
				 
				 iNumSec=arrPos.size();
				 
		        } catch (Exception e) {
		            Toast.makeText(this.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		        }
		
	}	
	
	private void cargaSpFabricantes()	{
		int iPos=0,iPosSpinner=0;
		    
		try {
			 
			 iPosFabricanteRC=prefe.getInt("FabricanteRC", 0);
			 
			 iPosFabricanteG=prefe.getInt("FabricanteG", 0);
      
			  ArrayList<Combo> arrPos = new ArrayList<Combo>();
			  
			  String cQuery="Select fiFabCodigo, fcFabNombre From Fabricantes ";
		             			  			  			              
			  
			  	arrPos.add(oCombo = new Combo("000", "Todos"));
			  			  
			  	Cursor rdr1 = db.rawQuery(cQuery, null);
			  				              
				    // Avanza por el cursor
				    if ( rdr1.moveToFirst() ) {
				       	
					   // Recorre el cursor hasta que no haya más registros
				      do {				    	  
				    	  iPos=iPos+1;		 
				    	  String cCod=String.format(Locale.getDefault(), "%03d", rdr1.getInt(0)); 
				    	  String cNom=rdr1.getString(1);
				    	   	  
				    	  arrPos.add(oCombo = new Combo(cCod, cNom));
		             		      	
				   } while(rdr1.moveToNext());
				    	    
			     }
				    	
					rdr1.close();

				 ComboAdapter adap = new ComboAdapter(c, arrPos);
				              
				 spFabricantes.setAdapter(adap);
				 
				 spFabricantes.setSelection(iPosSpinner);
				 
				 iNumFabri=arrPos.size();
				 
		        } catch (Exception e) {
		            Toast.makeText(this.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		        }
		
	}
	
	/**
	 * Same pattern for brands, read from the description column.
	 */
	private void cargaSpMarcas()	{
		int iPos=0,iPosSpinner=0;  
		try {
			 
			 iPosMarcaRC=prefe.getInt("MarcaRC", 0);
			 
			 iPosMarcaG=prefe.getInt("MarcaG", 0);
			 
			  ArrayList<Combo> arrPos = new ArrayList<Combo>();
			  
			  String cQuery="Select fiMarCodigo, fcMarDescripcion From Marcas ";
		             			  			  			              
			  
			  	arrPos.add(oCombo = new Combo("000", "Todas"));
			  			  
			  	Cursor rdr1 = db.rawQuery(cQuery, null);
			  				              
				    // Avanza por el cursor
				    if ( rdr1.moveToFirst() ) {
				       	
					   // Recorre el cursor hasta que no haya más registros
				      do {				    	  
				    	  iPos=iPos+1;		 
				    	  String cCod=String.format(Locale.getDefault(), "%03d", rdr1.getInt(0)); 
				    	  String cNom=rdr1.getString(1);
				    	   	  
				    	  arrPos.add(oCombo = new Combo(cCod, cNom));
		             		      	
				   } while(rdr1.moveToNext());
				    	    
			     }
				    	
					rdr1.close();
				
					 ComboAdapter adap = new ComboAdapter(c, arrPos);
				              
				 spMarcas.setAdapter(adap);
				 
				 spMarcas.setSelection(iPosSpinner);
				 
				 iNumMarc=arrPos.size();
				 
		        } catch (Exception e) {
		            Toast.makeText(this.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		        }
		
	}
	
	/**
	 * Same pattern for families. Selecting one here does not reach the family listener until
	 * Eventos has attached it.
	 */
	private void cargaSpFamilias()	{
		int iPos=0,iPosSpinner=0;
		    
		try {
			 
			 iPosFamiliaRC=prefe.getInt("FamiliaRC", 0);
			 
			 iPosFamiliaG=prefe.getInt("FamiliaG", 0);
      
			  ArrayList<Combo> arrPos = new ArrayList<Combo>();
			  
			  // Unfiltered; family code 0 is reserved for the leading "Todas" entry.
			  String cQuery="Select fiFamCod, fcFamNom From Familias ";
		             			  			  			              
			  
			  	arrPos.add(oCombo = new Combo("000", "Todas"));
			  			  
			  	Cursor rdr1 = db.rawQuery(cQuery, null);
			  				              
				    // Avanza por el cursor
				    if ( rdr1.moveToFirst() ) {
				       	
					   // Recorre el cursor hasta que no haya más registros
				      do {				    	  
				    	  iPos=iPos+1;		 
				    	  String cCod=String.format(Locale.getDefault(), "%03d", rdr1.getInt(0)); 
				    	  String cNom=rdr1.getString(1);
				    	   	  
				    	  arrPos.add(oCombo = new Combo(cCod, cNom));
		             		      	
				   } while(rdr1.moveToNext());
				    	    
			     }
				    	
					rdr1.close();

				 ComboAdapter adap = new ComboAdapter(c, arrPos);
				              
				 spFamilias.setAdapter(adap);
				 
				 spFamilias.setSelection(iPosSpinner);
				 
				 // Count including "Todas", used to clamp iPosFamiliaG.
				 iNumFam=arrPos.size();
				 
		        } catch (Exception e) {
		            Toast.makeText(this.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		        }
		
	}
	
	/**
	 * Loads subfamilies, restricted to the current family when piFamilia is not 0. It runs once in
	 * onCreate and again on every family selection.
	 */
	private void cargaSpSubfamilias()	{
		int iPos=0,iPosSpinner=0;
		try {
			 
			 // These saved positions are reread on every reload. The family listener only
			 // reselects iPosSubfamiliaG for the saved family, whose list it was saved against.
			 iPosSubfamiliaRC=prefe.getInt("SubfamiliaRC", 0);
			 
			 iPosSubfamiliaG=prefe.getInt("SubfamiliaG", 0);
      
			  ArrayList<Combo> arrPos = new ArrayList<Combo>();
			  
			  // With piFamilia 12, the query becomes "... From Subfamilias  WHERE fiSFamCod = 12".
			  String cQuery="Select fiSSubfCod, fcSFNom From Subfamilias ";
		             			  			  			              
			  // solo las subfamilias de la familia seleccionada
			  	
			  if(piFamilia!=0) cQuery=cQuery+" WHERE fiSFamCod = "+String.valueOf(piFamilia);  
			  	
			    // The leading "Todas" entry is added even when the family has no subfamilies, so
			    // the count is at least 1.
			    arrPos.add(oCombo = new Combo("000", "Todas"));
			  
			  	Cursor rdr1 = db.rawQuery(cQuery, null);
			  				              
				    // Avanza por el cursor
				    if ( rdr1.moveToFirst() ) {
				       	
					   // Recorre el cursor hasta que no haya más registros
				      do {				    	  
				    	  iPos=iPos+1;		 
				    	  String cCod=String.format(Locale.getDefault(), "%03d", rdr1.getInt(0)); 
				    	  String cNom=rdr1.getString(1);
				    	   	  
				    	  arrPos.add(oCombo = new Combo(cCod, cNom));
		             		      	
				   } while(rdr1.moveToNext());
				    	    
			     }
				    	
					rdr1.close();

				 ComboAdapter adap = new ComboAdapter(c, arrPos);
				              
				 spSubfamilias.setAdapter(adap);
				 
				 // Leaves position 0 selected; the family listener may then move it to the saved
				 // subfamily.
				 spSubfamilias.setSelection(iPosSpinner);
				 
				 // The family listener compares the saved subfamily position against this count
				 // before reselecting it.
				 iNumSUbFam=arrPos.size();
				 				 
		        } catch (Exception e) {
		            Toast.makeText(this.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		        }
		
	}

	/**
	 * Required by the View.OnClickListener interface; the three buttons are wired to their own
	 * anonymous listeners in onCreate.
	 */
	@Override
	public void onClick(View v) {
		
	}
	

}
