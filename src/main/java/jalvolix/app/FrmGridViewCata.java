/*
 * Shows a catalog start screen: a spinner plus a grid of tiles for one of six groupings picked by
 * the "OpcionVerCata" preference (divisions with their families, groups, sections, manufacturers,
 * brands or classes), each built from SQLite queries over catalog articles. Tapping a tile,
 * submitting a search or confirming the filter dialog writes the choice to the "parametros"
 * preferences and starts FrmSubFyArt with filter values plus the caller's CODIGO, Cliente, DE,
 * Lineas, cprove and piTabNego extras. onCreate must open the database before any builder runs,
 * and it may forward straight to FrmSubFyArt from saved state.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jalvolix.adapters.DivListAdapter;
import jalvolix.adapters.FamiliasGVAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.Divisiones;
import jalvolix.beans.Familias;
import jalvolix.uti.DialogoAcotaCata;

public class FrmGridViewCata extends Activity implements SearchView.OnQueryTextListener {
	 static Context conte;
	 /**
	  * Static handle to the running instance, set in onCreate, so other code can reach this
	  * activity without a reference being passed.
	  */
	 public static Activity Catalogo;
	 /**
	  * Code of the division last picked in the spinner; only the listener set up in ObtenerDiv
	  * writes it, and the filter dialog callback and the search submit send it on as "Division".
	  */
	 public int iDivisionSel;
 
	 private Spinner sp;
	 private SearchView mSearchView;
	 private DivListAdapter DivAdapter;
	 private Divisiones oDivisiones;	
	 private Familias oFam;
	 /**
	  * Code given to the trailing "VerTodo" tile in every grouping; the same -2 is used as the
	  * "any family" value in the family, subfamily and forwarding logic below.
	  */
	 private final int VerTodo = -2;
	 /**
	  * Code meaning "none" in every grouping: articles whose family, brand, manufacturer, group or
	  * section is 0 get a separate "Sin ..." tile.
	  */
	 private final int SinFamilia = 0;
	 /**
	  * Caller context read from the intent extras in onCreate and copied into every bundle sent to
	  * FrmSubFyArt.
	  */
	 private String pcPedido="";
	 private String pcProvNota="";
	 private String pcCli;
	 private String pcClase="";
	 private String cQuery;
	 private int piDE;
	 int piCod=0;
	 private int piLineas=0;
	 private int piTabNego=0;
	 /**
	  * Backing list of the spinner; each builder clears it and refills it before setting a new
	  * adapter.
	  */
	 private final ArrayList<Divisiones> Lista_divisiones = new ArrayList<Divisiones>();
	 /**
	  * Backing list of the grid, cleared at the start of each builder so tiles from a previous
	  * grouping never mix with the new ones.
	  */
	 private final ArrayList<Familias> lista_familias = new ArrayList<Familias>();
	 /**
	  * True when the intent's CODIGO extra is 0; such an entry wipes the saved catalog keys and
	  * never reads or writes the remembered "RC" filter.
	  */
	 boolean plEntradaDirectaCata = false;

	 /**
	  * Scratch SQL strings reused by the builders for count and image lookups.
	  */
	 private  String cQuery1,cQuery2;
	 /**
	  * Grouping shown in the grid: 1 divisions, 2 groups, 3 sections, 4 manufacturers, 5 brands, 6
	  * classes; any other stored value falls back to divisions.
	  */
	 int piOpcionVerCata=1;
	 
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	 }
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) { 
	  super.onCreate(savedInstanceState); 
	  // All state shared with other screens lives in the private "parametros" preferences file,
	  // which every method of this class opens again by name.
	  SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);

	  setContentView(R.layout.gridview_familia);  
	  Catalogo=this;
	  Bundle bundle = getIntent().getExtras();
 
	  // The spinner, the grid and the database must be set before the builder switch below,
	  // because every builder writes to sp and gridView and queries db.
	  sp = (Spinner)findViewById(R.id.spinner1);
	  gridView = (GridView) findViewById(R.id.gridView1);
	  OcultaTeclado();
	  AbrirBD();

	  
	  // Read once here; the dialog callback and the search submit reuse this value to rebuild the
	  // same grouping.
	  piOpcionVerCata = prefe.getInt("OpcionVerCata",1);
  	  switch (piOpcionVerCata){
   		case 1:
  			ObtenerDiv();
  			break;
  		case 2:
  			ObtenerGrupos();
  			break;
  		case 3:
  			ObtenerSecciones();
  			break;
  		case 4:
  			ObtenerFabricantes();
  			break;
  		case 5:
  			ObtenerMarcas();
  			break;
  		case 6:
  			ObtenerClases();
  			break;
  		default:
  			ObtenerDiv();
  			break;
  		}
  		
  		// The incoming extras; this same bundle is later extended and reused as the extras of the
  		// forwarded intent.
  		piCod=bundle.getInt("CODIGO",0);
  		pcCli = bundle.getString("Cliente","");
  		piDE = bundle.getInt("DE",0);
 		piLineas = bundle.getInt("Lineas",0);
 		pcPedido = bundle.getString("cpedido","");
 		pcProvNota = bundle.getString("cprove","");
 		piTabNego = bundle.getInt("piTabNego",0);
 		
 		// A CODIGO of 0 is treated as opening the catalog on its own rather than from a caller
 		// that passed a code.
 		plEntradaDirectaCata = (piCod==0 ? true:false);
 		
 		
 		// Clearing these keys makes cargarPosiCata below read its defaults, so posiCata is -1 and
 		// no automatic forwarding happens on a direct entry.
 		if (plEntradaDirectaCata){

 			// Customer and DE are discarded so a direct entry carries no caller context into
 			// FrmSubFyArt.
 			pcCli = ""; piDE = 0;
 			prefe.edit()
 			.remove("division")
 			.remove("familiaArt")
 			.remove("subfamiliaArt")
 			.remove("Filtro")
 			.remove("SubFiltro")
 			.remove("posiArt")
 			.remove("divCata")
 			.remove("famCata")
 			.remove("subfCata")
 			.remove("posiCata")
 			.remove("ventacata")
 			.remove("ventacatalong")
 			.remove("ArtiBuscaCata")
 			.remove("grupoCata")
 			.remove("seccionCata")
 			.remove("fabriCata")
 			.remove("marcaCata")
 			.remove("opcCata")
 			.commit();
 		}
 		// Loads the last saved catalog position and filters; defaults are division 0, family -2,
 		// subfamily -2, position -1 and search text "@@@".
 		cargarPosiCata();
 		
 		boolean lfilcata;
 		// Only an entry from a caller (CODIGO not 0) may restore the remembered "RC" filter, and
 		// only when the "recufilcata" preference is true.
 		if (!plEntradaDirectaCata){
 			// Recupera el último filtro aplicado al catálogo
 			lfilcata = prefe.getBoolean("recufilcata",false);
	 		if (lfilcata){
				// -3 marks a restored filter and forces the forward below even though no grid
				// position was saved.
				iPosiCata = -3;
		 		iDivCata=prefe.getInt("DivisionRC",0);
				iFamCata=prefe.getInt("FamiliaRC",-2);
				// A stored family of 0 becomes -2, the "any family" value, and then the grid
				// column preference is reset to 3.
				if (iFamCata==0)	iFamCata=-2;
				if (iFamCata==-2) prefe.edit().putInt("NumColumnsCata", 3).commit();
				iSubfCata=prefe.getInt("SubfamiliaRC",0);
				cArtiBuscaCata=prefe.getString("ArtiBuscaRC","");
			  	iGrupoCata = prefe.getInt("GrupoRC",0);
			  	iSeccionCata = prefe.getInt("SeccionRC",0);
		  		iFabricanteCata = prefe.getInt("FabricanteRC",0);
		  		iMarcaCata = prefe.getInt("MarcaRC",0);
		  		iOpcionCata = prefe.getInt("rbOpcionRC",0);
				
				
				// When every restored value is at its neutral setting the filter would select
				// nothing special, so the position goes back to -1 and the grid is shown instead.
				// Example: DivisionRC 0, FamiliaRC 0 (mapped to -2), SubfamiliaRC -2, ArtiBuscaRC
				// "%" and all other codes 0 give -1; an ArtiBuscaRC of "" does not match "%" and
				// keeps -3.
				if (iDivCata == 0 && iFamCata==-2 && 
						(iSubfCata==0 || iSubfCata==-2) && 
						cArtiBuscaCata.trim().equals("%") &&
						iGrupoCata==0 &&
						iSeccionCata==0 &&
						iFabricanteCata==0 &&
						iMarcaCata==0 &&
						iOpcionCata==0){
					iPosiCata=-1;
				}
 			}	 			
 		}
  	
  		// A saved grid position of 0 or more, or a restored filter (-3), skips the grid and opens
  		// the article list at once; the default -1 leaves the user on this screen.
  		if (iPosiCata>-1 || iPosiCata == -3){        	
        	// Reuses the incoming bundle, so its original extras travel along and the keys put
        	// below overwrite them; unlike the other launches this one also carries "cpedido".
        	Intent j = new Intent(getApplicationContext(),FrmSubFyArt.class);  
        	bundle.putInt("Division",iDivCata); 
        	bundle.putInt("Familia",iFamCata); 
        	bundle.putInt("Subfamilia",iSubfCata); 
        	bundle.putString("ArtiBusca",cArtiBuscaCata);
			bundle.putInt("Grupo",iGrupoCata); 
			bundle.putInt("Seccion",iSeccionCata); 
			bundle.putInt("Fabricante",iFabricanteCata); 
			bundle.putInt("Marca",iMarcaCata); 
			bundle.putInt("rbOpcion",iOpcionCata);
			
	 		bundle.putInt("CODIGO",piCod);
	 		bundle.putString("Cliente", pcCli);  
	 		bundle.putInt("DE", piDE);
	 		bundle.putInt("Lineas", piLineas);
	 		bundle.putString("cpedido",pcPedido);
	 		bundle.putString("cprove",pcProvNota);
	 		bundle.putInt("piTabNego",piTabNego);
	 		
	        j.putExtras(bundle);
	        // This activity stays on the back stack, so returning from the article list lands on
	        // the grid.
	        startActivity(j);  
		}
  		
  		// Callback handed to DialogoAcotaCata in DialogoAcota; it is assigned here, at the end of
  		// onCreate, before the options menu can open the dialog.
  		myListener = new DialogoAcotaCata.Acotaciones() {
			@Override
			public void finDialogoCC(String cTxtBusca, String cClase, String cGru, String cSecc, 
					String cFab, String cMar, int iCla, int iGru, int iSecc, int iFab, 
					int iMar, int iFam, int iSubfam, int iOpc, boolean lValido) {
				// Stored before the rebuild so ObtenerClases, in grouping 6, limits its tiles to
				// the chosen class; an empty value shows every class.
				pcClase = cClase;
				// Nothing is rebuilt, saved or launched when the dialog reports its values as not
				// valid.
				if(lValido){
					try {
						// Rebuilds the current grouping so the grid underneath reflects the new
						// class filter before the article list opens.
						switch (piOpcionVerCata){
						case 1:
							ObtenerDiv();
							break;
						case 2:
							ObtenerGrupos();
							break;
						case 3:
							ObtenerSecciones();
							break;
						case 4:
							ObtenerFabricantes();
							break;
						case 5:
							ObtenerMarcas();
							break;
						case 6:
							ObtenerClases();
						break;
						default:
							ObtenerDiv();
							break;
						}
				  		String cTxt;
				  		// Saved as posiCata so a later onCreate does not forward on its own from
				  		// this filter.
				  		iPosiCata = -1;
				  		// A code of 0 from the dialog is mapped to -2, the "any" value. Example:
				  		// iFam 0 becomes -2, iFam 7 stays 7; this local hides the field of the
				  		// same name.
				  		int iFamCata = (iFam==0 ? -2 : iFam);
						int iSubfamCata = (iSubfam==0 ? -2 : iSubfam);
				  		
						// Blank or all-space search text is replaced by "%". Example: "  " is sent
						// as "%", "tornillo" is sent unchanged.
						cTxt = (cTxtBusca.trim().equals("") ? "%":cTxtBusca);
					    SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
					    // These catalog keys are what cargarPosiCata reads on the next onCreate
					    // and what borrarDatosPrefe clears on back.
					    prefe.edit()
							.putInt("divCata",iDivisionSel)
							.putInt("famCata",iFamCata)
							.putInt("subfCata",iSubfamCata)
							.putInt("posiCata",iPosiCata)
							.putBoolean("ventacata",true)
							.putBoolean("ventacatalong",true)
				    		.putString("ArtiBuscaCata",cTxt)
				    		.putString("claseCata",cClase)
				    		.putInt("NumColumnsCata",3)
				    		.putInt("grupoCata",iGru)
				    		.putInt("seccionCata",iSecc)
				    		.putInt("fabriCata",iFab)
				    		.putInt("marcaCata",iMar)
				    		.putInt("opcCata",iOpc)
			 				.commit();
					    
					    // Only entries from a caller remember the filter under the "RC" keys, read
					    // back in onCreate when "recufilcata" is true; the search text is always
					    // stored as "" there.
					    if (!plEntradaDirectaCata){
					    	prefe.edit()
					    			.putInt("DivisionRC",iDivisionSel) 
					    			.putInt("FamiliaRC",iFamCata)
					    			.putInt("SubfamiliaRC",iSubfamCata)
					    			.putString("ArtiBuscaRC","")
					    			.putString("cClaseRC",cClase)
					    			.putInt("NumColumnsCata",3)
					    			.putInt("GrupoRC",iGru)
							    	.putInt("SeccionRC",iSecc)
							    	.putInt("FabricanteRC",iFab)
							    	.putInt("MarcaRC",iMar)
							    	.putInt("rbOpcionRC",iOpc)
					    			.commit();
					    }
					    
					    
				  		// A fresh bundle, so unlike the forward in onCreate, no incoming extras
				  		// other than those put below reach the article list.
				  		Intent i = new Intent(getApplicationContext(),FrmSubFyArt.class);
				  		Bundle bundle = new Bundle();
						bundle.putInt("Division",iDivisionSel); 
						bundle.putInt("Familia",iFamCata); 
						bundle.putInt("Subfamilia",iSubfamCata); 
						bundle.putString("ArtiBusca",cTxt);
						bundle.putString("Clase",cClase);
						bundle.putInt("Grupo",iGru); 
						bundle.putInt("Seccion",iSecc); 
						bundle.putInt("Fabricante",iFab); 
						bundle.putInt("Marca",iMar); 
						bundle.putInt("rbOpcion",iOpc); 
					
			 			bundle.putInt("CODIGO",piCod);
			 			bundle.putString("Cliente", pcCli);  
			 			bundle.putInt("DE", piDE);
			 			bundle.putInt("Lineas", piLineas);
			 			bundle.putString("cprove",pcProvNota);
					 	bundle.putInt("piTabNego",piTabNego);
			 			i.putExtras(bundle);
						startActivity(i);
					} catch (Exception e) {	}

				}
			}
	    };
		    
 }
 
 @Override
 public void onBackPressed(){
			borrarDatosPrefe();
  }

 /**
  * Removes the saved catalog position and filters so the next entry starts at the grid; the "RC"
  * keys and NumColumnsCata are kept, so a remembered filter survives for the next entry from a
  * caller.
  */
 private void borrarDatosPrefe() {
	  SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
	  prefe.edit()
	   .remove("division")
	   .remove("familiaArt")
	   .remove("subfamiliaArt")
	   .remove("Filtro")
	   .remove("SubFiltro")
	   .remove("posiArt")
	   .remove("divCata")
	   .remove("famCata")
	   .remove("subfCata")
	   .remove("posiCata")
	   .remove("ventacata")
	   .remove("ventacatalong")
	   .remove("ArtiBuscaCata")
	   .remove("claseCata")
	   .remove("grupoCata")
	   .remove("seccionCata")
	   .remove("fabriCata")
	   .remove("marcaCata")
	   .remove("opcCata")
	   .commit();
	  finish();		
 }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // The search item's action view is expected to be a SearchView; this activity receives its
      // submit and change events.
      getMenuInflater().inflate(R.menu.catalogo, menu);
      MenuItem searchItem = menu.findItem(R.id.action_search);

	  mSearchView = (SearchView) searchItem.getActionView();

	  mSearchView.setQueryHint("Buscar artículo\u2026");
	  mSearchView.setOnQueryTextListener(this);
      setTitle("Catálogo de Artículos");       
      return super.onCreateOptionsMenu(menu);
  }



 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
       // The home button only finishes, without clearing the saved catalog keys that back clears.
       case android.R.id.home:
          finish();
          return true;
       case R.id.action_filtrar:
    	   DialogoAcota();
    	   return true;
    default:
       return super.onOptionsItemSelected(item);
    }
 }
 
 /**
  * Opens the filter dialog; results come back through myListener.
  */
 private void DialogoAcota(){
	 final DialogoAcotaCata cdd=new DialogoAcotaCata(this,myListener);
	 cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
     // The dialog queries through this activity's open database handle rather than opening its
     // own.
     cdd.db=db;
	 cdd.show();
 }

@Override
public boolean onQueryTextChange(String newText) {
	return false;
}
@Override
public boolean onQueryTextSubmit(String text) {
	try {
	   SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
	   // Resets the grid column preference to 3 for the article list.
	   prefe.edit()
	   .putInt("NumColumnsCata",3)
	   .commit();  
 	  Intent i = new Intent(getApplicationContext(),FrmSubFyArt.class);
 	  Bundle bundle = new Bundle();
 		// Rebuilds the current grouping first, the same way the dialog callback does.
 		switch (piOpcionVerCata){
 		case 1:
 			ObtenerDiv();
 			break;
 		case 2:
 			ObtenerGrupos();
 			break;
 		case 3:
 			ObtenerSecciones();
 			break;
 		case 4:
 			ObtenerFabricantes();
 			break;
 		case 5:
 			ObtenerMarcas();
 			break;
 		case 6:
 			ObtenerClases();
 		break;
 		default:
 			ObtenerDiv();
 			break;
 		}
		// In the division grouping this is the last spinner pick; in the other groupings the
		// spinner listener of ObtenerDiv does not run, so the field keeps whatever it last held.
		bundle.putInt("Division",iDivisionSel); 
		bundle.putString("ArtiBusca",(text));
		bundle.putString("Clase","");
		bundle.putInt("Grupo",0); 
		bundle.putInt("Seccion",0); 
		bundle.putInt("Fabricante",0); 
		bundle.putInt("Marca",0); 
		bundle.putInt("Familia",-2); 
		bundle.putInt("Subfamilia",0); 
		bundle.putInt("rbOpcion",0); 
		
 		bundle.putInt("CODIGO",piCod);
 		bundle.putString("Cliente", pcCli);  
 		bundle.putInt("DE", piDE);
 		bundle.putInt("Lineas", piLineas);
 		bundle.putString("cprove",pcProvNota);
	 	bundle.putInt("piTabNego",piTabNego);
 		i.putExtras(bundle);
		startActivity(i);
	} catch (Exception e) {
	}
	return false;
}

public void ObtenerDiv() {
	try { 
      Lista_divisiones.clear(); 

      // GROUP BY collapses repeated division codes into one row each; for a repeated code SQLite
      // takes the name from one of its rows.
      Cursor c = db.rawQuery("Select DIVISIONES.fiDivCod, " +
      		"DIVISIONES.fcInlNom From DIVISIONES group by DIVISIONES.fiDivCod",null); 
      
            
      // Position 0 is always this synthetic entry, which ObtenerFam reads as "no division filter".
      oDivisiones = new Divisiones(0,"VER TODO"); 
      Lista_divisiones.add(oDivisiones); 
      
      if (c.moveToFirst()) { 
          do { 
             oDivisiones = new Divisiones(c.getInt(0), c.getString(1));
              Lista_divisiones.add(oDivisiones); 
         } while (c.moveToNext()); 
      } 
      c.close();
      
      DivAdapter = new DivListAdapter(this, Lista_divisiones); 
      sp.setAdapter(DivAdapter); 
         
      sp.getOnItemSelectedListener(); 
      sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {    
          @Override 
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {           
        	  DivListAdapter la = (DivListAdapter) parent.getAdapter(); 
              // The adapter's item id is cast to int and used as the division code.
              int iDivision = (int) la.getItemId(position); 
              iDivisionSel = iDivision; 
              ObtenerFam(position,iDivision);
          } 
          @Override 
          public void onNothingSelected(AdapterView<?> parent) { } 
      });    

    } catch (Exception e) {
  }
	
}

/**
 * Builds the brand grid: a disabled spinner with one "MARCAS" entry, an optional "Sin Marca" tile,
 * one tile per brand that has catalog articles, then the VerTodo tile. Tapping a tile opens the
 * article list filtered by that brand.
 */
public void ObtenerMarcas(){
	int cuenta=0;
	String imagen="";
	try {
		Lista_divisiones.clear();
		oDivisiones = new Divisiones(0, "MARCAS"); 
	    Lista_divisiones.add(oDivisiones); 
	        
	    DivAdapter = new DivListAdapter(this, Lista_divisiones); 
	    sp.setAdapter(DivAdapter);
	        
	    sp.setEnabled(false);
	    
        lista_familias.clear();
  
        // Counts catalog articles (fcArtSiCata=1) with brand 0; the "Sin Marca" tile is added only
        // when this count is above zero.
        cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
        		" WHERE ARTICULOS.fiArtMar = " + SinFamilia +
        		" AND ARTICULOS.fcArtSiCata=1";
        
        
        Cursor curFam1 = db.rawQuery(cQuery1,null);
        if (curFam1.moveToFirst()) {
    		cuenta=curFam1.getInt(0); 
    	}
        curFam1.close();
        
	  if (cuenta>0){     
		  // Picks the first non-blank image file, by article code, among catalog articles without
		  // a brand, to illustrate the "Sin Marca" tile; with no match imagen keeps its initial
		  // "".
		  cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
				" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
				" WHERE ARTICULOS.fiArtMar = "+SinFamilia +
				" AND trim(ARTIMG.fcArtImgFich) <> '' " +
				" AND ARTICULOS.fcArtSiCata=1" +
				" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
	        		
		  curFam1 = db.rawQuery( cQuery1 , null);
		  if (curFam1.moveToFirst()) {
			  imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
			  imagen = (imagen.trim().equals("")?"no":imagen);
		  }
		  curFam1.close();
		  
		  oFam = new Familias(SinFamilia,0, "Sin Marca", imagen);
          lista_familias.add(oFam); 
	    }
        // DISTINCT gives one row per brand even when many articles share it; the image column is
        // the literal '' so every brand takes the per-brand lookup below.
        cQuery = "Select DISTINCT MARCAS.fiMarCodigo, 0, MARCAS.fcMarDescripcion, '' as fcImg " +
		        " FROM ARTICULOS " +
		        " INNER JOIN MARCAS ON MARCAS.fiMarCodigo = ARTICULOS.fiArtMar" +
		        " AND ARTICULOS.fcArtSiCata=1" +
		        " WHERE MARCAS.fiMarCodigo <> "+ SinFamilia +
		        " order by MARCAS.fiMarCodigo ";
        Cursor curFam = db.rawQuery(cQuery,null);

        if (curFam.moveToFirst()) {
            do {
	            imagen = curFam.getString(curFam.getColumnIndex("fcImg"));
	            imagen = (imagen==null ? "":imagen);
				if (!imagen.trim().equals("")){
			       	String cAux = File.separator;
			       	String filename = imagen.substring(imagen.lastIndexOf(cAux)+1); 
					imagen = filename.substring(filename.lastIndexOf("\\")+1);
				}else{
		        	  // Finds the first image, by article code, of a catalog article of this
		        	  // brand. The trim test in the WHERE clause drops rows where the outer join
		        	  // found no image, so brands without any image keep imagen as "".
		        	  cQuery1 = "Select MARCAS.fiMarCodigo, 0, MARCAS.fcMarDescripcion," +
		                 "  ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod," +
		                 " ARTICULOS.fcArtCodigo  FROM MARCAS " +
		                 " INNER JOIN ARTICULOS ON MARCAS.fiMarCodigo = ARTICULOS.fiArtMar"+
		                 " AND ARTICULOS.fcArtSiCata=1 " +
		                 " LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo" +
		                 " and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
		                 " WHERE MARCAS.fiMarCodigo = " + curFam.getInt(0) +
		                 " and trim(ARTIMG.fcArtImgFich) <> '' " +
		                 " order by ARTIMG.fcArtImgCod " +
		                 " limit 1 ";
		        	  Cursor curFam2 = db.rawQuery(cQuery1, null);
		              if (curFam2.moveToFirst()) {
		            	  imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
		              }
		              curFam2.close();
              }
              
              // Column 1 is the literal 0 from the query, so brand tiles carry no division.
              oFam = new Familias(
                              curFam.getInt(0), curFam.getInt(1),
                              curFam.getString(2).trim(),
                              imagen);
              lista_familias.add(oFam); 
            } while (curFam.moveToNext());
            } 
        curFam.close();
        
        // Always last, after the "Sin" tile and the brand tiles, with the file name "vertodo".
        oFam = new Familias(VerTodo,0,"VerTodo", "vertodo"); 
        lista_familias.add(oFam);      
        FamiliasGVAdapter famAdap =  new FamiliasGVAdapter(this, lista_familias);
        gridView.setAdapter(famAdap);
        // Stores the tapped brand code under "famCata" with division 0, then opens the article
        // list with Marca set to that code, Familia 0, search text "%" and FiltrandoPor "Marca".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	FamiliasGVAdapter la = (FamiliasGVAdapter) parent.getAdapter();
            	final int iValor = (int) la.getItemId(position);
                
    		    SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
 			    prefe.edit()
 			    	.putInt("divCata", 0)
 					.putInt("famCata", iValor)
 					.commit();
      	  	 		Intent i = new Intent(getApplicationContext(),FrmSubFyArt.class);
	      	  		Bundle bundle = new Bundle();
					bundle.putInt("Division",0); 
					bundle.putString("ArtiBusca","%");
					bundle.putInt("Grupo",0); 
					bundle.putInt("Seccion",0); 
					bundle.putInt("Fabricante",0); 
					bundle.putInt("Marca",iValor); 
					bundle.putInt("Familia",0); 
					bundle.putInt("Subfamilia",0); 
					bundle.putInt("rbOpcion",0);
					
	      	 		bundle.putInt("CODIGO", piCod); 
	      	 		bundle.putString("Cliente", pcCli);  
	      	 		bundle.putInt("DE", piDE);
	      	 		bundle.putInt("Lineas",piLineas);
	      	 		bundle.putString("cprove",pcProvNota);
	      	 		bundle.putInt("piTabNego",piTabNego);
	      	 		bundle.putString("FiltrandoPor","Marca");
	      	 		i.putExtras(bundle);
					startActivity(i);

            }
        });
     
		
	} catch (Exception e) {
		   // Any query or cursor failure while building the grid is reported as a long toast with
		   // the exception message.
		   Toast toast1 = Toast.makeText(this, 
					e.getMessage(),
					Toast.LENGTH_LONG);
			 toast1.show();

	}
}
/**
 * Builds the family grid for one division: iOpcion is the spinner position (0 means all divisions)
 * and iDivision the division code. Shows an optional "Sin Familia" tile, one tile per family that
 * has catalog articles, then the VerTodo tile; tapping one opens the article list for that family.
 */
public void ObtenerFam(final int iOpcion, final int iDivision){
	int cuenta=0;
	String imagen="";
	try { 
              
        lista_familias.clear();

        // Counts catalog articles with family 0, limited to the division unless position 0 was
        // chosen; the "Sin Familia" tile is added only when this count is above zero.
        cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS ";
        if (iOpcion==0){
        	cQuery1 = cQuery1 +
        		      " WHERE ARTICULOS.fiArtFam = " + SinFamilia +
        		      " AND ARTICULOS.fcArtSiCata=1";
        }else{
        	cQuery1 = cQuery1 +
	        		  " WHERE ARTICULOS.fiArtFam = " + SinFamilia +
	        		  " AND ARTICULOS.fiArtDiv = "+ iDivision +
	        		  " AND ARTICULOS.fcArtSiCata=1";
        }
        
        Cursor curFam1 = db.rawQuery(cQuery1,null);
        if (curFam1.moveToFirst()) {
    		cuenta=curFam1.getInt(0); 
    	}
        curFam1.close();
        
	  if (cuenta>0){     
		   if (iDivision==0){
				  cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
					" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
					" WHERE ARTIMG.fiArtImgFam = "+SinFamilia +
					" AND trim(ARTIMG.fcArtImgFich) <> '' " +
					" AND ARTICULOS.fcArtSiCata=1" +
					" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
		   }else{
			  cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
					" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
					" WHERE ARTIMG.fiArtImgFam = "+SinFamilia +
					" AND ARTIMG.fiArtImgDiv = "+iDivision +
					" AND trim(ARTIMG.fcArtImgFich) <> '' " +
					" AND ARTICULOS.fcArtSiCata=1" +
					" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
		   }
		  
		  curFam1 = db.rawQuery( cQuery1 , null);
		  if (curFam1.moveToFirst()) {
			  imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
			  imagen = (imagen.trim().equals("")?"no":imagen);
		  }
		  curFam1.close();
		  
		  oFam = new Familias(SinFamilia,iDivision, "Sin Familia", imagen);
          lista_familias.add(oFam); 
	    }
        
        // Families come from FAMILIAS joined to catalog articles, so a family with no catalog
        // article gets no tile; with a division selected, FAMILIAS.fiFamDiv must match it.
        if (iOpcion==0){
	        cQuery = "Select DISTINCT FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom, FAMILIAS.fcFamImg " +
			        " FROM ARTICULOS " +
			        " INNER JOIN FAMILIAS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam" +
			        " AND ARTICULOS.fcArtSiCata=1 " +
			        " WHERE FAMILIAS.fiFamCod <> "+ SinFamilia + " " +
			        " order by FAMILIAS.fiFamCod ";
        }else{
	        cQuery = "Select DISTINCT FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom, FAMILIAS.fcFamImg " +
			        " FROM ARTICULOS " +
			        " INNER JOIN FAMILIAS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam" +
			        " AND ARTICULOS.fcArtSiCata=1 " +
			        " WHERE FAMILIAS.fiFamCod <> "+ SinFamilia + " " +
			        " AND FAMILIAS.fiFamDiv="+ iDivision +
			        " order by FAMILIAS.fiFamCod ";
               }
        Cursor curFam = db.rawQuery(cQuery,null);

        if (curFam.moveToFirst()) {
            do {
	            imagen = curFam.getString(curFam.getColumnIndex("fcFamImg"));
	            imagen = (imagen==null ? "":imagen);
				// A stored family image is reduced to its file name: text after the last
				// File.separator, then after the last backslash. Example: "C:\\img\\tuerca.jpg"
				// has no "/" so it is kept whole, then becomes "tuerca.jpg".
				if (!imagen.trim().equals("")){
			       	String cAux = File.separator;
			       	String filename = imagen.substring(imagen.lastIndexOf(cAux)+1); 
					imagen = filename.substring(filename.lastIndexOf("\\")+1);
				}else{
		
		        	// Without its own image, the family borrows the first image, by article code,
		        	// of one of its catalog articles; the article and presentation conditions sit
		        	// in the WHERE clause, so only images of that family's articles match.
		        	if (iOpcion==0){
			        	  cQuery1 = "Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom," +
		                 "  ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod," +
		                 " ARTICULOS.fcArtCodigo  FROM FAMILIAS " +
		                 " LEFT OUTER JOIN ARTIMG ON FAMILIAS.fiFamCod= ARTIMG.fiArtImgFam " +
                 		 " INNER JOIN ARTICULOS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam"+ 
		                 " AND ARTICULOS.fcArtSiCata=1 " +
                 		 " WHERE FAMILIAS.fiFamCod = " + curFam.getInt(0) +
		                 " and trim(ARTIMG.fcArtImgFich) <> '' " +
                 		 " and ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo" +
                 		 " and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
		                 " order by ARTIMG.fcArtImgCod " +
		                 " limit 1 ";
		        	}else{
			        	  cQuery1 = "Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom," +
		                 "  ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod," +
		                 " ARTICULOS.fcArtCodigo  FROM FAMILIAS " +
		                 " LEFT OUTER JOIN ARTIMG ON FAMILIAS.fiFamCod= ARTIMG.fiArtImgFam " +
               		     " INNER JOIN ARTICULOS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam"+ 
		                 " AND ARTICULOS.fcArtSiCata=1 " +
               		     " WHERE FAMILIAS.fiFamCod = " + curFam.getInt(0) +
		                 " AND FAMILIAS.fiFamDiv = " + iDivision +
		                 " and trim(ARTIMG.fcArtImgFich) <> '' " +
                		 " and ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo" +
                		 " and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
		                 " order by ARTIMG.fcArtImgCod " +
		                 " limit 1 ";
		        	}
		        	  Cursor curFam2 = db.rawQuery(cQuery1, null);
		              if (curFam2.moveToFirst()) {
		            	  imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
		              }
		              curFam2.close();
              }
              
              // The division stored on each tile is the family's own division from FAMILIAS, not
              // the spinner selection.
              oFam = new Familias(
                              curFam.getInt(0), curFam.getInt(1),
                              curFam.getString(2),
                              imagen);
              lista_familias.add(oFam); 
            } while (curFam.moveToNext());
            } 
        curFam.close();
        
        // The VerTodo tile keeps the current division so tapping it opens all families of that
        // division.
        oFam = new Familias(VerTodo,iDivision,"VerTodo", "vertodo"); 
        lista_familias.add(oFam);      
        FamiliasGVAdapter famAdap =  new FamiliasGVAdapter(this, lista_familias);
        gridView.setAdapter(famAdap);
        // Saves the division and tapped family under "divCata" and "famCata" before opening the
        // article list, so a later onCreate can restore them through cargarPosiCata.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	FamiliasGVAdapter la = (FamiliasGVAdapter) parent.getAdapter();
            	final int iFamilia = (int) la.getItemId(position);
                
       		    SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
			    prefe.edit()
			    		.putInt("divCata", iDivision)
						.putInt("famCata", iFamilia)
						.commit();
			    
      	  	 		Intent i = new Intent(getApplicationContext(),FrmSubFyArt.class);
	      	  		Bundle bundle = new Bundle();
					bundle.putInt("Division",iDivision); 
					// A specific family sends "@@@" as search text; an id of -2, the VerTodo code,
					// sends "%". Example: tapping family 12 in division 3 sends Division 3,
					// Familia 12, ArtiBusca "@@@".
					bundle.putString("ArtiBusca",(iFamilia!=-2 ? "@@@":"%"));
					bundle.putInt("Grupo",0); 
					bundle.putInt("Seccion",0); 
					bundle.putInt("Fabricante",0); 
					bundle.putInt("Marca",0); 
					bundle.putInt("Familia",iFamilia); 
					bundle.putInt("Subfamilia",0); 
					bundle.putInt("rbOpcion",0);
					
	      	 		bundle.putInt("CODIGO", piCod); 
	      	 		bundle.putString("Cliente", pcCli);  
	      	 		bundle.putInt("DE", piDE);
	      	 		bundle.putInt("Lineas",piLineas);
	      	 		bundle.putString("cprove",pcProvNota);
	      	 		bundle.putInt("piTabNego",piTabNego);
	      	 		i.putExtras(bundle);
					startActivity(i);

            }
        });
     
		
	} catch (Exception e) {
		   Toast toast1 = Toast.makeText(this, 
					e.getMessage(),
					Toast.LENGTH_LONG);
			 toast1.show();

	}
}

/**
 * Builds the manufacturer grid the same way as ObtenerMarcas: disabled single-entry spinner,
 * optional "Sin Fabricante" tile, one tile per manufacturer with catalog articles, then VerTodo;
 * tapping opens the article list filtered by Fabricante.
 */
public void ObtenerFabricantes(){
	int cuenta=0;
	String imagen="";
	try {
		Lista_divisiones.clear();
		oDivisiones = new Divisiones(0, "FABRICANTES"); 
	    Lista_divisiones.add(oDivisiones); 
	        
	    DivAdapter = new DivListAdapter(this, Lista_divisiones); 
	    sp.setAdapter(DivAdapter);
	        
	    sp.setEnabled(false);
	    
        lista_familias.clear();
        // Counts catalog articles with manufacturer 0 to decide whether the "Sin Fabricante" tile
        // appears.
        cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
        		" WHERE ARTICULOS.fiArtFab = " + SinFamilia +
        		" AND ARTICULOS.fcArtSiCata=1";
        
        Cursor curFam1 = db.rawQuery(cQuery1,null);
        if (curFam1.moveToFirst()) {
    		cuenta=curFam1.getInt(0); 
    	}
        curFam1.close();

        
	  if (cuenta>0){     
		  cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
				" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
				" WHERE ARTICULOS.fiArtFab = "+SinFamilia +
				" AND trim(ARTIMG.fcArtImgFich) <> '' " +
				" AND ARTICULOS.fcArtSiCata=1"+
				" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";

		  curFam1 = db.rawQuery( cQuery1 , null);
		  if (curFam1.moveToFirst()) {
			  imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
			  imagen = (imagen.trim().equals("")?"no":imagen);
		  }
		  curFam1.close();
		  
		  oFam = new Familias(SinFamilia,0, "Sin Fabricante", imagen);
          lista_familias.add(oFam); 
	    }
        // The image column is the literal '', so each manufacturer's picture comes from the
        // article lookup in the else branch.
        cQuery = "Select DISTINCT FABRICANTES.fiFabCodigo, 0, FABRICANTES.fcFabNombre, '' as fcImg " +
		        " FROM ARTICULOS " +
		        " INNER JOIN FABRICANTES ON FABRICANTES.fiFabCodigo = ARTICULOS.fiArtFab" +
		        " AND ARTICULOS.fcArtSiCata=1" +
		        " WHERE FABRICANTES.fiFabCodigo <> "+ SinFamilia +
		        " order by FABRICANTES.fiFabCodigo ";
        Cursor curFam = db.rawQuery(cQuery,null);

        if (curFam.moveToFirst()) {
          do {
        	  imagen = curFam.getString(curFam.getColumnIndex("fcImg"));
	          imagen = (imagen==null ? "":imagen);
			  if (!imagen.trim().equals("")){
			      String cAux = File.separator;
			      String filename = imagen.substring(imagen.lastIndexOf(cAux)+1); 
				  imagen = filename.substring(filename.lastIndexOf("\\")+1);
			  }else{
		              // First image, by article code, of a catalog article from this manufacturer;
		              // the trim test in the WHERE clause discards rows where the outer join found
		              // no image.
		              cQuery1 = "Select FABRICANTES.fiFabCodigo, 0, FABRICANTES.fcFabNombre," +
		                      "  ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod," +
		                      " ARTICULOS.fcArtCodigo  FROM FABRICANTES " +
		                      " INNER JOIN ARTICULOS ON FABRICANTES.fiFabCodigo = ARTICULOS.fiArtFab"+
		                      " AND ARTICULOS.fcArtSiCata=1 " +
		                      " LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo" +
		                      " and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
		                      " WHERE FABRICANTES.fiFabCodigo = " + curFam.getInt(0) +
		                      " and trim(ARTIMG.fcArtImgFich) <> '' " +
		                      " order by ARTIMG.fcArtImgCod " +
		                      " limit 1 ";
		              Cursor curFam2 = db.rawQuery(cQuery1, null);
		              if (curFam2.moveToFirst()) {
		            	  imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
		              }
		              curFam2.close();
	          }
              
              oFam = new Familias(
                              curFam.getInt(0), curFam.getInt(1),
                              curFam.getString(2).trim(),
                              imagen);
              lista_familias.add(oFam); 
            } while (curFam.moveToNext());
            } 
        curFam.close();
        
        oFam = new Familias(VerTodo,0,"VerTodo", "vertodo"); 
        lista_familias.add(oFam);      
        FamiliasGVAdapter famAdap =  new FamiliasGVAdapter(this, lista_familias);
        gridView.setAdapter(famAdap);
        // Stores the tapped code under "famCata" with division 0 and sends it as Fabricante, with
        // Familia 0, search text "%" and FiltrandoPor "Fabricante".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	FamiliasGVAdapter la = (FamiliasGVAdapter) parent.getAdapter();
            	final int iValor = (int) la.getItemId(position);
                
       		    SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
			    prefe.edit()
			    	.putInt("divCata", 0)
					.putInt("famCata", iValor)
					.commit();
      	  	 		Intent i = new Intent(getApplicationContext(),FrmSubFyArt.class);
	      	  		Bundle bundle = new Bundle();
					bundle.putInt("Division",0); 
					bundle.putString("ArtiBusca","%");
					bundle.putInt("Grupo",0); 
					bundle.putInt("Seccion",0); 
					bundle.putInt("Fabricante",iValor); 
					bundle.putInt("Marca",0); 
					bundle.putInt("Familia",0); 
					bundle.putInt("Subfamilia",0); 
					bundle.putInt("rbOpcion",0);
					
	      	 		bundle.putInt("CODIGO", piCod); 
	      	 		bundle.putString("Cliente", pcCli);  
	      	 		bundle.putInt("DE", piDE);
	      	 		bundle.putInt("Lineas",piLineas);
	      	 		bundle.putString("FiltrandoPor","Fabricante");
	      	 		bundle.putString("cprove",pcProvNota);
	      	 		bundle.putInt("piTabNego",piTabNego);
	      	 		i.putExtras(bundle);
					startActivity(i);

            }
        });
     
		
	} catch (Exception e) {
		   Toast toast1 = Toast.makeText(this, 
					e.getMessage(),
					Toast.LENGTH_LONG);
			 toast1.show();

	}
}

/**
 * Builds the group grid the same way as ObtenerMarcas: disabled single-entry spinner, optional
 * "Sin Grupo" tile, one tile per group with catalog articles, then VerTodo; tapping opens the
 * article list filtered by Grupo.
 */
public void ObtenerGrupos(){
	int cuenta=0;
	String imagen="";
	try {
		Lista_divisiones.clear();
		oDivisiones = new Divisiones(0, "GRUPOS"); 
	    Lista_divisiones.add(oDivisiones); 
	        
	    DivAdapter = new DivListAdapter(this, Lista_divisiones); 
	    sp.setAdapter(DivAdapter);
	        
	    sp.setEnabled(false);
	    
        lista_familias.clear();
        // Counts catalog articles with group 0 to decide whether the "Sin Grupo" tile appears.
        cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
        		" WHERE ARTICULOS.fiArtGru = " + SinFamilia +
        		" AND ARTICULOS.fcArtSiCata=1";
        
        Cursor curFam1 = db.rawQuery(cQuery1,null);
        if (curFam1.moveToFirst()) {
    		cuenta=curFam1.getInt(0); 
    	}
        curFam1.close();
  
	  if (cuenta>0){     
		  cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
				" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
				" WHERE ARTICULOS.fiArtGru = "+SinFamilia +
				" AND trim(ARTIMG.fcArtImgFich) <> '' " +
				" AND ARTICULOS.fcArtSiCata=1" +
				" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";

		  curFam1 = db.rawQuery( cQuery1 , null);
		  if (curFam1.moveToFirst()) {
			  imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
			  imagen = (imagen.trim().equals("")?"no":imagen);
		  }
		  curFam1.close();
		  
		  oFam = new Familias(SinFamilia,0, "Sin Grupo", imagen);
          lista_familias.add(oFam); 
	    }
        // The image column is the literal '', so each group's picture comes from the article
        // lookup in the else branch.
        cQuery = "Select DISTINCT GRUPOS.fiGruCodigo, 0, GRUPOS.fcGruNombre, '' as fcImg " +
		        " FROM ARTICULOS " +
		        " INNER JOIN GRUPOS ON GRUPOS.fiGruCodigo = ARTICULOS.fiArtGru" +
		        " AND ARTICULOS.fcArtSiCata=1" +
		        " WHERE GRUPOS.fiGruCodigo <> "+ SinFamilia +
		        " order by GRUPOS.fiGruCodigo ";
        Cursor curFam = db.rawQuery(cQuery,null);

        if (curFam.moveToFirst()) {
            do {
	            imagen = curFam.getString(curFam.getColumnIndex("fcImg"));
	            imagen = (imagen==null ? "":imagen);
				if (!imagen.trim().equals("")){
		       	String cAux = File.separator;
		       	String filename = imagen.substring(imagen.lastIndexOf(cAux)+1); 
				imagen = filename.substring(filename.lastIndexOf("\\")+1);
				}else{
		        	  // First image, by article code, of a catalog article in this group; rows
		        	  // where the outer join found no image fail the trim test and are dropped.
		        	  cQuery1 = "Select GRUPOS.fiGruCodigo, 0, GRUPOS.fcGruNombre," +
		                 "  ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod," +
		                 " ARTICULOS.fcArtCodigo  FROM GRUPOS " +
		                 " INNER JOIN ARTICULOS ON GRUPOS.fiGruCodigo = ARTICULOS.fiArtGru"+
		                 " AND ARTICULOS.fcArtSiCata=1 " +
		                 " LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo" +
		                 " and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
		                 " WHERE GRUPOS.fiGruCodigo = " + curFam.getInt(0) +
		                 " and trim(ARTIMG.fcArtImgFich) <> '' " +
		                 " order by ARTIMG.fcArtImgCod " +
		                 " limit 1 ";
		        	  Cursor curFam2 = db.rawQuery(cQuery1, null);
		              if (curFam2.moveToFirst()) {
		            	  imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
		              }
		              curFam2.close();
              }
              
              oFam = new Familias(
                              curFam.getInt(0), curFam.getInt(1),
                              curFam.getString(2).trim(),
                              imagen);
              lista_familias.add(oFam); 
            } while (curFam.moveToNext());
            } 
        curFam.close();
        
        oFam = new Familias(VerTodo,0,"VerTodo", "vertodo"); 
        lista_familias.add(oFam);      
        FamiliasGVAdapter famAdap =  new FamiliasGVAdapter(this, lista_familias);
        gridView.setAdapter(famAdap);
        // Stores the tapped code under "famCata" with division 0 and sends it as Grupo, with
        // Familia 0, search text "%" and FiltrandoPor "Grupo".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	FamiliasGVAdapter la = (FamiliasGVAdapter) parent.getAdapter();
            	final int iValor = (int) la.getItemId(position);
                
       		    SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
			    prefe.edit()
			    	.putInt("divCata", 0)
					.putInt("famCata", iValor)
					.commit();
      	  	 		Intent i = new Intent(getApplicationContext(),FrmSubFyArt.class);
	      	  		Bundle bundle = new Bundle();
					bundle.putInt("Division",0); 
					bundle.putString("ArtiBusca","%");
					bundle.putInt("Grupo",iValor); 
					bundle.putInt("Seccion",0); 
					bundle.putInt("Fabricante",0); 
					bundle.putInt("Marca",0); 
					bundle.putInt("Familia",0); 
					bundle.putInt("Subfamilia",0); 
					bundle.putInt("rbOpcion",0);
					
	      	 		bundle.putInt("CODIGO", piCod); 
	      	 		bundle.putString("Cliente", pcCli);  
	      	 		bundle.putInt("DE", piDE);
	      	 		bundle.putInt("Lineas",piLineas);
	      	 		bundle.putString("cprove",pcProvNota);
	      	 		bundle.putInt("piTabNego",piTabNego);
	      	 		bundle.putString("FiltrandoPor","Grupo");
	      	 		i.putExtras(bundle);
					startActivity(i);

            }
        });
     
		
	} catch (Exception e) {
		   Toast toast1 = Toast.makeText(this, 
					e.getMessage(),
					Toast.LENGTH_LONG);
			 toast1.show();

	}
}

/**
 * Builds the section grid the same way as ObtenerMarcas: disabled single-entry spinner, optional
 * "Sin Seccion" tile, one tile per section with catalog articles, then VerTodo; tapping opens the
 * article list filtered by Seccion.
 */
public void ObtenerSecciones(){
	int cuenta=0;
	String imagen="";
	try {
		Lista_divisiones.clear();
		oDivisiones = new Divisiones(0, "SECCIONES"); 
	    Lista_divisiones.add(oDivisiones); 
	        
	    DivAdapter = new DivListAdapter(this, Lista_divisiones); 
	    sp.setAdapter(DivAdapter);
	        
	    sp.setEnabled(false);
	    
        lista_familias.clear();
        // Counts catalog articles with section 0 to decide whether the "Sin Seccion" tile appears.
        cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
        		" WHERE ARTICULOS.fiArtSecc = " + SinFamilia +
        		" AND ARTICULOS.fcArtSiCata=1";
        
        Cursor curFam1 = db.rawQuery(cQuery1,null);
        if (curFam1.moveToFirst()) {
    		cuenta=curFam1.getInt(0); 
    	}
        curFam1.close();
 
	  if (cuenta>0){     
		  cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
				" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
				" WHERE ARTICULOS.fiArtSecc = "+SinFamilia +
				" AND trim(ARTIMG.fcArtImgFich) <> '' " +
				" AND ARTICULOS.fcArtSiCata=1" +
				" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";

		  curFam1 = db.rawQuery( cQuery1 , null);
		  if (curFam1.moveToFirst()) {
			  imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
			  imagen = (imagen.trim().equals("")?"no":imagen);
		  }
		  curFam1.close();
		  
		  oFam = new Familias(SinFamilia,0, "Sin Seccion", imagen);
          lista_familias.add(oFam); 
	    }
        // The image column is the literal '', so each section's picture comes from the article
        // lookup in the else branch.
        cQuery = "Select DISTINCT SECCIONES.fiSecCodigo, 0, SECCIONES.fcSecDescripcion, '' as fcImg " +
		        " FROM ARTICULOS " +
		        " INNER JOIN SECCIONES ON SECCIONES.fiSecCodigo = ARTICULOS.fiArtSecc" +
		        " AND ARTICULOS.fcArtSiCata=1" +
		        " WHERE SECCIONES.fiSecCodigo <> "+ SinFamilia +
		        " order by SECCIONES.fiSecCodigo ";
        Cursor curFam = db.rawQuery(cQuery,null);

        if (curFam.moveToFirst()) {
            do {
	            imagen = curFam.getString(curFam.getColumnIndex("fcImg"));
	            imagen = (imagen==null ? "":imagen);
				if (!imagen.trim().equals("")){
			       	String cAux = File.separator;
			       	String filename = imagen.substring(imagen.lastIndexOf(cAux)+1); 
					imagen = filename.substring(filename.lastIndexOf("\\")+1);
				}else{
		        	  // First image, by article code, of a catalog article in this section; rows
		        	  // where the outer join found no image fail the trim test and are dropped.
		        	  cQuery1 = "Select SECCIONES.fiSecCodigo, 0, SECCIONES.fcSecDescripcion," +
		                 "  ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod," +
		                 " ARTICULOS.fcArtCodigo  FROM SECCIONES " +
		                 " INNER JOIN ARTICULOS ON SECCIONES.fiSecCodigo = ARTICULOS.fiArtSecc"+
		                 " AND ARTICULOS.fcArtSiCata=1 " +
		                 " LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo" +
		                 " and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
		                 " WHERE SECCIONES.fiSecCodigo = " + curFam.getInt(0) +
		                 " and trim(ARTIMG.fcArtImgFich) <> '' " +
		                 " order by ARTIMG.fcArtImgCod " +
		                 " limit 1 ";
		        	  Cursor curFam2 = db.rawQuery(cQuery1, null);
		              if (curFam2.moveToFirst()) {
		            	  imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
		              }
		              curFam2.close();
              }
              
              oFam = new Familias(
                              curFam.getInt(0), curFam.getInt(1),
                              curFam.getString(2).trim(),
                              imagen);
              lista_familias.add(oFam); 
            } while (curFam.moveToNext());
            } 
        curFam.close();
        
        oFam = new Familias(VerTodo,0,"VerTodo", "vertodo"); 
        lista_familias.add(oFam);      
        FamiliasGVAdapter famAdap =  new FamiliasGVAdapter(this, lista_familias);
        gridView.setAdapter(famAdap);
        // Stores the tapped code under "famCata" with division 0 and sends it as Seccion, with
        // Familia 0, search text "%" and FiltrandoPor "Seccion".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	FamiliasGVAdapter la = (FamiliasGVAdapter) parent.getAdapter();
            	final int iValor = (int) la.getItemId(position);
                
       		    SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
			    prefe.edit()
			    	.putInt("divCata", 0)
					.putInt("famCata", iValor)
					.commit();
      	  	 		Intent i = new Intent(getApplicationContext(),FrmSubFyArt.class);
	      	  		Bundle bundle = new Bundle();
					bundle.putInt("Division",0); 
					bundle.putString("ArtiBusca","%");
					bundle.putInt("Grupo",0); 
					bundle.putInt("Seccion",iValor); 
					bundle.putInt("Fabricante",0); 
					bundle.putInt("Marca",0); 
					bundle.putInt("Familia",0); 
					bundle.putInt("Subfamilia",0); 
					bundle.putInt("rbOpcion",0);
					
	      	 		bundle.putInt("CODIGO", piCod); 
	      	 		bundle.putString("Cliente", pcCli);  
	      	 		bundle.putInt("DE", piDE);
	      	 		bundle.putInt("Lineas",piLineas);
	      	 		bundle.putString("FiltrandoPor","Seccion");
	      	 		bundle.putString("cprove",pcProvNota);
	      	 		bundle.putInt("piTabNego",piTabNego);
	      	 		i.putExtras(bundle);
					startActivity(i);

            }
        });
     
		
	} catch (Exception e) {
		   Toast toast1 = Toast.makeText(this, 
					e.getMessage(),
					Toast.LENGTH_LONG);
			 toast1.show();

	}
}

/**
 * Builds the class grid: a disabled "CLASES" spinner entry, one tile per article class that has at
 * least one VINCLASES link, then VerTodo. No "Sin" tile exists here; the class code of each tile
 * is kept in aClases so a tap can send it as "Clase".
 */
public void ObtenerClases(){
	String imagen="";
	try {
		Lista_divisiones.clear();
		oDivisiones = new Divisiones(0, "CLASES"); 
	    Lista_divisiones.add(oDivisiones); 
	        
	    DivAdapter = new DivListAdapter(this, Lista_divisiones); 
	    sp.setAdapter(DivAdapter);
	        
	    sp.setEnabled(false);
	    
        lista_familias.clear();
        // The class code of each tile, by position, for the tile's click.
        final ArrayList<String> aClases = new ArrayList<String>();
  
        String[] aArgs = null;
        // With no class chosen in the filter dialog every article class is listed; otherwise the
        // chosen class is bound as a query argument and compared with the trimmed stored code.
        if (pcClase.trim().equals("")){
	        cQuery = "SELECT * FROM CLASES " +
			        "WHERE fcClaTipo = 'ART'";
        }else{
	        cQuery = "SELECT * FROM CLASES " +
			        "WHERE fcClaTipo = 'ART' " +
			        "AND TRIM(fcClaClase) = ?";
	        aArgs = new String[]{pcClase};
        }
      
        // aArgs stays null when there is no placeholder in the query.
        Cursor cCla = db.rawQuery(cQuery,aArgs);

        // Columns are read by position from SELECT *: 0 is used as the tile code, 2 as the class
        // code and 3 as the tile caption, so these reads follow the column order of CLASES.
        if (cCla.moveToFirst()) {
			do{
				// Links from VINCLASES for this class. The class gets one tile, with the image of the
				// first link whose article and presentation have one.
				String cQvin = "SELECT * FROM VINCLASES " +
						"inner join clases on  fcClaTipo = fcVClaTipo and fcClaClase = fcVClaClase " +
						"WHERE fcVClaTipo = 'ART' and TRIM(fcVClaClase) = '"+ cCla.getString(2).trim() +"'";

				Cursor curVIn = db.rawQuery(cQvin,null);
			    // A class with no links gets no tile and no aClases entry, which keeps the two
			    // lists aligned.
			    int iNumArt = curVIn.getCount();
			    imagen="";
			    if (iNumArt>0){
			    	if (curVIn.moveToFirst()){
						// Tries the links in order and stops at the first one whose article and
						// presentation yield a non-blank image. Example: with three links where
						// only the second has an image, the loop runs twice; with none, the tile
						// is still added with an empty file name.
						do {
							cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
									" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
									" WHERE Articulos.fcArtCodigo = '"+ curVIn.getString(curVIn.getColumnIndex("fcVClaCodigo")) +"'" +
									" AND Articulos.fiArtPrese = "+ curVIn.getInt(curVIn.getColumnIndex("fiVClaMas")) +
									" AND trim(ARTIMG.fcArtImgFich) <> '' " +
									" AND ARTICULOS.fcArtSiCata=1" +
									" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";

							Cursor curImgArt = db.rawQuery( cQuery1 , null);
							if (curImgArt.moveToFirst()) {
								imagen = curImgArt.getString(curImgArt.getColumnIndex("fcArtImgFich"));
								imagen = (imagen.trim().equals("")?"no":imagen);
							}
							curImgArt.close();
						} while (imagen.equals("") && curVIn.moveToNext());
   
		            		// Tile and class code are added together so index i of aClases always
		            		// matches tile i of the grid.
		            		oFam = new Familias(cCla.getInt(0), 0, cCla.getString(3), imagen);
		                   	lista_familias.add(oFam); 
		                   	aClases.add(cCla.getString(2).trim());
			    	}
			    }
				curVIn.close();
	      	} while (cCla.moveToNext()); 
        } 
        cCla.close();
        
        oFam = new Familias(VerTodo,0,"VerTodo", "vertodo"); 
        lista_familias.add(oFam);      
        // The VerTodo tile maps to the dialog's class filter, which is "" when none was chosen.
        aClases.add(pcClase);
        FamiliasGVAdapter famAdap =  new FamiliasGVAdapter(this, lista_familias);
        gridView.setAdapter(famAdap);
        // Stores the tapped code under "famCata" with division 0, then sends the class code found
        // at the same position in aClases, with search text "%" and FiltrandoPor "Clase".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	FamiliasGVAdapter la = (FamiliasGVAdapter) parent.getAdapter();
            	final int iValor = (int) la.getItemId(position);
                
       		    SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
			    prefe.edit()
			    	.putInt("divCata", 0)
					.putInt("famCata", iValor)
					.commit();
			    
      	  	 		Intent i = new Intent(getApplicationContext(),FrmSubFyArt.class);
	      	  		Bundle bundle = new Bundle();
					bundle.putInt("Division",0); 
					bundle.putString("ArtiBusca","%");
					bundle.putString("Clase",aClases.get(position)); 
					bundle.putInt("Grupo",0); 
					bundle.putInt("Seccion",0); 
					bundle.putInt("Fabricante",0); 
					bundle.putInt("Marca",0); 
					bundle.putInt("Familia",0); 
					bundle.putInt("Subfamilia",0); 
					bundle.putInt("rbOpcion",0);
					
	      	 		bundle.putInt("CODIGO", piCod); 
	      	 		bundle.putString("Cliente", pcCli);  
	      	 		bundle.putInt("DE", piDE);
	      	 		bundle.putInt("Lineas",piLineas);
	      	 		bundle.putString("FiltrandoPor","Clase");
	      	 		bundle.putString("cprove",pcProvNota);
	      	 		bundle.putInt("piTabNego",piTabNego);
	      	 		i.putExtras(bundle);
					startActivity(i);

            }
        });
     
		
	} catch (Exception e) {
		   Toast toast1 = Toast.makeText(this, 
					e.getMessage(),
					Toast.LENGTH_LONG);
			 toast1.show();

	}
}


 /**
  * Grid set in onCreate and given a new adapter and click listener by every builder.
  */
 GridView gridView;  
 private GestorBD myBDAdapter;  
 /**
  * Opened by AbrirBD in onCreate and shared with the filter dialog; every builder queries through
  * it.
  */
 private SQLiteDatabase db;  
 LinearLayout layout;
	/**
	 * Filter dialog callback, created at the end of onCreate.
	 */
	public DialogoAcotaCata.Acotaciones myListener;
	/**
	 * Saved catalog state loaded by cargarPosiCata and possibly replaced by the remembered "RC"
	 * filter; iPosiCata of 0 or more, or -3, makes onCreate forward to the article list, while -1
	 * keeps the grid.
	 */
	private int iPosiCata, iDivCata, iFamCata, iSubfCata, iGrupoCata, iSeccionCata, iFabricanteCata, iMarcaCata, iOpcionCata;
	private String cArtiBuscaCata;

 /**
  * Returns true once a writable database is held in db; on failure shows the exception message in
  * a toast and returns false, leaving db unset.
  */
 public boolean AbrirBD() {
  try {    
	   myBDAdapter = new GestorBD(this);        
	            
	   db = myBDAdapter.getWritableDatabase();            
	   return true;   
	} catch (Exception e) {
		   Toast toast1 = Toast.makeText(this, 
					e.getMessage(),
					Toast.LENGTH_LONG);
			 toast1.show();
			 return false;

	}      
 }
 
 /**
  * Reads the saved catalog position and filters into the fields with their defaults: division 0,
  * family and subfamily -2, position -1, search "@@@", other codes 0.
  */
 public void cargarPosiCata(){
	    SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
	    
	    iDivCata=prefe.getInt("divCata", 0);
	    iFamCata=prefe.getInt("famCata", -2);
	    iSubfCata=prefe.getInt("subfCata", -2);
	    iPosiCata=prefe.getInt("posiCata", -1);
	    cArtiBuscaCata=prefe.getString("ArtiBuscaCata", "@@@");
	  	iGrupoCata = prefe.getInt("grupoCata",0);
	  	iSeccionCata = prefe.getInt("seccionCata",0);
  		iFabricanteCata = prefe.getInt("fabriCata",0);
  		iMarcaCata = prefe.getInt("marcaCata",0);
  		iOpcionCata = prefe.getInt("opcCata",0);


}

/**
 * Saves the article list's division, family, subfamily and filter keys and removes the catalog
 * keys other than "divCata", so a later cargarPosiCata finds position -1 and shows the grid
 * instead of forwarding.
 */
public void guardarDatosCatalogo(int iDivisionArt, int iFamiliaArt,
int iSubfamiliaArt, int iFiltroArt, String iSubFiltroArt){

	SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE); 
	prefe.edit()
	  .putInt("division",iDivisionArt)
	  .putInt("familiaArt",iFamiliaArt)
	  .putInt("subfamiliaArt",iSubfamiliaArt)
	  .putInt("Filtro",iFiltroArt)
	  .putString("SubFiltro",iSubFiltroArt)
	  .remove("famCata")
	  .remove("subfCata")
	  .remove("posiCata")
	  .remove("ventacata")
	  .remove("ventacatalong")
	  .remove("ArtiBuscaCata")
	  .remove("grupoCata")
	  .remove("seccionCata")
	  .remove("fabriCata")
	  .remove("marcaCata")
	  .remove("opcCata")
	  .commit();
}

 
 @Override  
 protected void onSaveInstanceState(Bundle outState) {      
	  super.onSaveInstanceState(outState);
 }
 
 @Override
 public void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
 }
 
 /**
  * The window flag keeps the soft keyboard hidden when the screen opens; the explicit hide only
  * runs when some view already has focus, which may not be so when called from onCreate.
  */
 private void OcultaTeclado(){
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    InputMethodManager inputMethodManager = 
	    		(InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
	    				View cur_focus=this.getCurrentFocus();
	    	    if(cur_focus!=null){
	    	        inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
	}
}

}
