/*
 * Lists articles from the local SQLite database and returns or opens the one the user taps.
 * onCreate first reads the saved list position, the subfamily and the catalog flag from the
 * "parametros" preferences, then opens the database, then calls ObtenerArticulos. ObtenerArticulos
 * uses the CODIGO extra to build one query: browse by division, family and subfamily (1), text
 * search (2), or a filter by group, section, manufacturer or brand (3). It turns each row into an
 * Articulo and shows the list through ArtListAdapter. A tap either opens FrmGaleria or stores the
 * chosen code and presentation in preferences and closes this screen and earlier ones; the db
 * handle is shared throughout and closed in onDestroy.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.Articulo;

public class FrmConsuArt extends Activity {

	/**
	 * Variables y contantes
	 */
    private GestorBD myBDAdapter;
	/**
	 * Set by AbrirBD in onCreate before ObtenerArticulos runs; every query here uses it, and
	 * onDestroy closes it.
	 */
	private SQLiteDatabase db;
	/**
	 * Looked up at the start of ObtenerArticulos and used both to show the adapter and to attach
	 * the item click listener.
	 */
	private ListView li;
	
	/**
	 * Holds only the last Articulo built while reading rows; each one is also added to
	 * Lista_articulo.
	 */
	private Articulo oArticulos;
	/**
	 * Filled once per result row and handed to ArtListAdapter, so list order follows the query's
	 * order by clause.
	 */
	private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
	/**
	 * Reused for every SQL text: in group modes it first holds the lookup of the group code and is
	 * then overwritten with the article query.
	 */
	private String cQuery;

	/**
	 * Restored from preference posiArt, or -1 if absent, and passed to setSelection so the list
	 * reopens at the last tapped article.
	 */
	private int iShposiArt;
	/**
	 * Read from preference subfamiliaArt; when it is -1 the "No hay Articulos" toast is skipped
	 * for an empty result.
	 */
	private int iShSubfamilia;
	/**
	 * Read from preference filtros at tap time to choose which earlier screens to close.
	 */
	private boolean plsiFiltros;
	/**
	 * Preference siCata: true sends a tap to FrmGaleria, false returns the article to the calling
	 * screen.
	 */
	private boolean pShSiCatalogo;
	
	
	/**
	 * Only calls the superclass, so a configuration change delivered here does not reload the
	 * list.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       	super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * 
	 * Se crea la actividad
	 * 
	 **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: preferences must be loaded before ObtenerArticulos reads iShposiArt and
        // pShSiCatalogo, and AbrirBD must set db before any query runs.
        setContentView(R.layout.pantalla_consuart);
        
        //Cargar variables.
        cargarPosiArt();
        // Se abre la Base de Datos
        AbrirBD();
        // Se obtiene la lista de articulos
    	ObtenerArticulos();

        
    }
    
    
	/**
	 *  FUNCIONES
	 **/

    public void ObtenerArticulos(){
    	// Any exception while building or running the query is shown as a long toast, and
    	// execution continues to the listener setup below.
    	try{
        	li = (ListView)findViewById(R.id.lista_articulos);
        	
        	
            
            // All query parameters come from the launching intent; getInt returns 0 for any key
            // the caller did not set.
            Bundle bundle = getIntent().getExtras();
            
            //identificadora para saber si es Consulta, Busqueda o Consulta por grupo.
            int Codigo=bundle.getInt("CODIGO");
            // Parametros para las consultas. 
            int codigoSubfamilia=bundle.getInt("Subfamilia");
            int cofamilia=bundle.getInt("FAMILIA");
            int coDivision = bundle.getInt("divisiones");
            // A value of -2 in siVerTodo, FamVerTodo or SubfVerTodo leaves that level out of the
            // browse filter.
            int iDivVerTodo=bundle.getInt("siVerTodo");        
            int iFamVerTodo=bundle.getInt("FamVerTodo");        
            int iSubfVerTodo=bundle.getInt("SubfVerTodo");        
            String cNombreFil = bundle.getString("NOMBRE");
            // In mode 3 this selects the lookup table: 0 groups, 1 sections, 2 manufacturers, 3
            // brands.
            int iPosiGrupo = bundle.getInt("POSIGRUPO");
            // Parametros de la consulta final (solo en la busqueda)
            String[] aArgs = null;
            //Selecionar el tipo de cosnulta
            if (Codigo == 1){
            	//CONSULTA.
            	if (iDivVerTodo == -2){
            		// With division unfiltered, the family and subfamily flags choose no filter,
            		// family only, or family plus subfamily; for example FamVerTodo=5,
            		// SubfVerTodo=-2 and FAMILIA=7 give where fiArtFam=7.
            		if (iFamVerTodo == -2){
            			// The left join keeps articles without an image; only an image with the
            			// same code and presentation and fcArtImgPredet=1 is attached, otherwise
            			// fcArtImgFich is null.
            			cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese " +
                        "AND ARTIMG.fcArtImgPredet=1 order by ARTICULOS.fcArtCodigo";
            		}else if (iSubfVerTodo == -2){
            			cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                        "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                        "where ARTICULOS.fiArtFam="+ cofamilia+" order by ARTICULOS.fcArtCodigo";
            		}else{
                        cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese " +
                        "AND ARTIMG.fcArtImgPredet=1 where " +
                        "ARTICULOS.fiArtFam="+ cofamilia+" and ARTICULOS.fiArtSubf="+codigoSubfamilia+
                        " order by ARTICULOS.fcArtCodigo";
            		}        		
            	}else{
            		// With division filtered, family and subfamily are added the same way as
            		// above, each combined with fiArtDiv.
            		if (iFamVerTodo == -2){
            			cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                        "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                        "where ARTICULOS.fiArtDiv="+coDivision+" order by ARTICULOS.fcArtCodigo";            		
            		}else{
            			if (iSubfVerTodo == -2){
                			cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                            "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                            "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                            "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                            "where ARTICULOS.fiArtFam="+ cofamilia+" and ARTICULOS.fiArtDiv="+coDivision+
                            " order by ARTICULOS.fcArtCodigo";
                		}else{
                            cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                            "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                            "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese " +
                            "AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtFam="+ cofamilia +
                            " and ARTICULOS.fiArtSubf="+codigoSubfamilia+ " and ARTICULOS.fiArtDiv="+coDivision+
                            " order by ARTICULOS.fcArtCodigo";
                		} 
            		}
            	}
            }else if(Codigo == 2){
            	//BUSQUEDA
                String busqueda = bundle.getString("BUSQUEDA").trim().toString();
                // Both a lower-case and an upper-case pattern are built, so a search for "Tor"
                // yields "%tor%" and "%TOR%".
                String cPatronMin = "%" + busqueda.toLowerCase() + "%";
                String cPatronMay = "%" + busqueda.toUpperCase() + "%";
               
                // This join matches images on code only, and group by fcArtDes returns one row per
                // description; the extra ARTIMG columns come after the first five, so the
                // positional reads below still line up.
                cQuery="Select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fiArtImg_Ind,ARTIMG.fcArtImgCod,ARTIMG.fiArtImgPrese,ARTIMG.fcArtImgFich " +
                "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod   " +
                "where ( (LOWER(ARTICULOS.fcArtDes) like ?) or " +
    			"(UPPER(ARTICULOS.fcArtDes) like ?) or " +
    			"(LOWER(ARTICULOS.fcArtCodigo) like ?) or " +
    			"(UPPER(ARTICULOS.fcArtCodigo) like ?) )" + 
    			"group by ARTICULOS.fcArtDes";
                // The four arguments fill the four placeholders in order; the other modes leave
                // aArgs null because their values are concatenated into the SQL.
                aArgs = new String[]{cPatronMin, cPatronMay, cPatronMin, cPatronMay};
            }else if(Codigo == 3){
            	// Consulta Grupos.
            	if (iPosiGrupo==0){
            		if (cNombreFil.equals("Todo")){
            			cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                        "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                        "order by ARTICULOS.fcArtCodigo";
            		}else{
            			int GruCodigo;
            			// "Sin Grupo" filters on group code 0; any other name is resolved to its
            			// code through GRUPOS, bound as an argument.
            			if (cNombreFil.equals("Sin Grupo")){
            				GruCodigo=0;
            			}else{
                			cQuery="select fiGruCodigo FROM GRUPOS WHERE GRUPOS.fcGruNombre=?";
                			Cursor cgru = db.rawQuery(cQuery,new String[]{cNombreFil});
                			try {
                				// Only the first row with that name is read.
                				cgru.moveToFirst();
                				GruCodigo = cgru.getInt(cgru.getColumnIndex("fiGruCodigo"));
                			} finally {
                				cgru.close();
                			}
            			}
            			// The resolved group code is concatenated into the fiArtGru filter.
            			cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                        "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                        "WHERE ARTICULOS.fiArtGru="+GruCodigo+" order by ARTICULOS.fcArtCodigo";
            		}
            	}else if(iPosiGrupo==1){
                	// Consulta Secciones.
            		if (cNombreFil.equals("Todo")){
            			cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                        "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                        "order by ARTICULOS.fcArtCodigo";
            		}else{
            			int GruCodigo;
            			// Same pattern as groups: "Sin Seccion" maps to 0, other descriptions
            			// resolve through SECCIONES, and the code filters fiArtSecc.
            			if (cNombreFil.equals("Sin Seccion")){
            				GruCodigo=0;
            			}else{
                			cQuery="select fiSecCodigo FROM SECCIONES WHERE SECCIONES.fcSecDescripcion=?";
                			Cursor cgru = db.rawQuery(cQuery,new String[]{cNombreFil});
                			try {
                				cgru.moveToFirst();
                				GruCodigo = cgru.getInt(cgru.getColumnIndex("fiSecCodigo"));
                			} finally {
                				cgru.close();
                			}
            			}
            			cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                        "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                        "WHERE ARTICULOS.fiArtSecc="+GruCodigo+" order by ARTICULOS.fcArtCodigo";
            		}
            	}else if(iPosiGrupo==2){
            		//Consulta Fabricante
            		if (cNombreFil.equals("Todo")){
            			cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                        "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                        "order by ARTICULOS.fcArtCodigo";
            		}else{
            			int GruCodigo;
            			// Same pattern for manufacturers: "Sin Fabricante" maps to 0, other names
            			// resolve through FABRICANTES, and the code filters fiArtFab.
            			if (cNombreFil.equals("Sin Fabricante")){
            				GruCodigo=0;
            			}else{
                			cQuery="select fiFabCodigo FROM FABRICANTES WHERE FABRICANTES.fcFabNombre=?";
                			Cursor cgru = db.rawQuery(cQuery,new String[]{cNombreFil});
                			try {
                				cgru.moveToFirst();
                				GruCodigo = cgru.getInt(cgru.getColumnIndex("fiFabCodigo"));
                			} finally {
                				cgru.close();
                			}
            			}
            			cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                        "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                        "WHERE ARTICULOS.fiArtFab="+GruCodigo+" order by ARTICULOS.fcArtCodigo";
            		}
            	}else if(iPosiGrupo==3){
            		//consulta marca	
            		if (cNombreFil.equals("Todo")){
            			cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                        "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                        "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                        "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                        "order by ARTICULOS.fcArtCodigo";
            		}else{
            			int GruCodigo;
            			// Same pattern for brands: "Sin Marca" maps to 0, other descriptions
            			// resolve through MARCAS, and the code filters fiArtMar.
            			if (cNombreFil.equals("Sin Marca")){
            				GruCodigo=0;
            			}else{
                			cQuery="select fiMarCodigo FROM MARCAS WHERE MARCAS.fcMarDescripcion=?";
                			Cursor cgru = db.rawQuery(cQuery,new String[]{cNombreFil});
                			try {
                				cgru.moveToFirst();
                				GruCodigo = cgru.getInt(cgru.getColumnIndex("fiMarCodigo"));
                			} finally {
                				cgru.close();
                			}
            			}
            		cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
                    "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich from ARTICULOS " +
                    "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                    "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
                    "WHERE ARTICULOS.fiArtMar="+GruCodigo+" order by ARTICULOS.fcArtCodigo";
            		}
            		}			

            	}
            
            // aArgs binds the four patterns in search mode and is null in the other modes.
            Cursor c = db.rawQuery(cQuery, aArgs);
            try {
            
            //Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                 
                do { 
                	// The image file is read by column name because it sits at index 5 in the
                	// browse queries but at index 8 in the search query.
                	String imagen =c.getString(c.getColumnIndex("fcArtImgFich"));
                	// Fills only index, code, presentation, description, the fcArtRes column and
                	// the image; every other constructor argument is passed as 0, 0.0F or null.
                	oArticulos = new Articulo(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), 0, 0, 0, 0, 0, 0, 0, null, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                            0.0F, null, null, null, null, null, null, null, null, null, null, 0.0F, 0.0F, 0, 0.0F, 0.0F,
                            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, null, null, null,
                            null, 0.0F, null, null, 0, 0.0F, null, null, 0, 0.0F, null, null, 0, 0.0F, null, null, 0,
                            0.0F, null, null, 0, 0.0F, null, null, 0, 0.0F, 0.0F, null, null, null, null, imagen, 0.0F,
                            null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0, 0, 0, 0, 0, 0, 0);
                	Lista_articulo.add(oArticulos);
                } while(c.moveToNext());
            }
            } finally {
            	c.close();
            }
            
            final ArtListAdapter adapter = new ArtListAdapter(this, Lista_articulo);
            // An empty result closes the screen; finish only schedules the close, so the toast
            // still shows unless subfamiliaArt was -1.
            if (adapter.getCount() == 0){
            	finish();
            	if(iShSubfamilia!=-1){
                	Toast.makeText(getApplicationContext(),"No hay Articulos" , Toast.LENGTH_SHORT).show();
                }
                
            }else{
            	li.setAdapter(adapter);
            	// Scrolls back to the position saved by guardarDatosCatalogo on the previous tap.
            	li.setSelection(iShposiArt);
            }
        } catch (Exception e) {
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
        
    	li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> padre, View v, int posicion, long id) {
                try{
                	
                    // Catalog mode opens the gallery for the tapped code and presentation and
                    // keeps this list open.
                    if (pShSiCatalogo){
                    	ArtListAdapter ad = (ArtListAdapter) padre.getAdapter();
                    	String Codigo = ad.getCodigo(posicion);
                    	Integer iPress = ad.getPress(posicion);
                    
                        Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                        
                		Bundle bundle = new Bundle();
                		bundle.putString("ARTICULOS", Codigo);
                		bundle.putInt("Presentacion", iPress);
                		
                		intent.putExtras(bundle);
                        startActivity(intent);
                    	
                    }else{
	                    ArtListAdapter adapArt = (ArtListAdapter) padre.getAdapter();
	                    String cCodigo = adapArt.getCodigo(posicion);
	                    String iPrese = String.valueOf(adapArt.getPress(posicion));
	                	
	                	Intent inten = new Intent (v.getContext(),FrmLineas.class);
	                	// The intent targets FrmLineas but only carries the result code; the
	                	// article code and presentation travel through the parametros preferences,
	                	// with the presentation stored as a string.
	                	setResult(RESULT_OK,inten);
	                    SharedPreferences prefe= getSharedPreferences("parametros",Context.MODE_PRIVATE);
	                	prefe.edit()
	                	.putString("codigoArt", cCodigo)
	                	.putString("presentacion", iPrese)
	                	.commit();
	                	// finish only schedules closing, so the steps after it still run in this
	                	// call.
	                	finish();
	                	plsiFiltros = prefe.getBoolean("filtros", false);
	                    //Se guarda posicion
	                    guardarDatosCatalogo(posicion);
	                	// The filtros preference picks which earlier screens are closed: those
	                	// held in FrmCatalogo.Catalogo and FrmConArtVenta.Consulta, or those in
	                	// FrmSubFyArt.Articulo and FrmGridViewCata.Catalogo.
	                	if(plsiFiltros){
	                		// Se cierran los formularios anteriores
	                		FrmCatalogo.Catalogo.finish();
	                		FrmConArtVenta.Consulta.finish();
	                	}else{
	                		// Se cierran los formularios anteriores
	                		FrmSubFyArt.Articulo.finish();
	                		FrmGridViewCata.Catalogo.finish();
	                	}
                    }

    			} catch (Exception e) {
    				// Any failure in the tap handling is reported as a long toast instead of
    				// ending the activity.
    				Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
    		    }
            }
    	});
    }
    
    /**
     * 
     * Abre la base de datos.
     * 
     * **/
    public boolean AbrirBD() {
        try
        {
            // Returns true once a writable database is held in db; on failure it shows the
            // message, returns false, and db stays null.
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e)
        {
           Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
           return false;
        }
    }
    
    public void guardarDatosCatalogo(int iPosicion){
    	// Stores the tapped position under posiArt with a synchronous commit; cargarPosiArt reads
    	// it back the next time this screen opens.
    	SharedPreferences prefe= getSharedPreferences("parametros",Context.MODE_PRIVATE);
       	prefe.edit()
       	.putInt("posiArt", iPosicion)
    	.commit();
    }
    
    /**
     * 
     * Se obtienen posicion del articulo, subfamilia y modo catalogo
     * 
     * */
    public void cargarPosiArt(){
    	SharedPreferences prefe= getSharedPreferences("parametros",Context.MODE_PRIVATE);
    	// Each value falls back to its default (-1, -1, false) when the key was never written.
    	iShposiArt = prefe.getInt("posiArt", -1);
    	iShSubfamilia= prefe.getInt("subfamiliaArt", -1);
    	pShSiCatalogo = prefe.getBoolean("siCata", false);
    }
    @Override
    protected void onDestroy() {
    	// The null check covers the case where AbrirBD failed and db was never set.
    	if (db != null) {
    		db.close();
    	}
    	super.onDestroy();
    }
    @Override
    public void onBackPressed() {
    	// Backing out clears the stored division, family, subfamily, filters and list position, so
    	// the next browse starts with no saved selection and at the top of the list.
    	SharedPreferences prefe= getSharedPreferences("parametros",Context.MODE_PRIVATE);
    	prefe.edit()
    	.remove("division")
    	.remove("familiaArt")
    	.remove("subfamiliaArt")
    	.remove("Filtro")
    	.remove("SubFiltro")
    	.remove("posiArt")
    	.commit(); 
        // Closes the screen without calling the superclass handler and without setting a result.
        finish();
    }
}
