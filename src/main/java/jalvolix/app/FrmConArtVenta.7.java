package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.beans.Articulo;

/*
 * Activity to search for an article and return the selected one to the caller.
 */
public class FrmConArtVenta extends Activity{

    private EditText etbusqueda;
    private ListView lvArt;
    private Spinner spBusArt,spEstadoCli;
    private Articulo oArticulo;
    
    private Boolean plEdittext = false;
    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
    private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();

    private String pcOrden,pcClave,cQuery,pcProvNE,pcArtiPress;

    private boolean plSimple, plShRecordar,plLinOfe = false, plSiFiltro=false,plExiAviso=false,plNegociados=false;

    private int piTipoPrE, piTabNego, piTabDestaNeg;
    private boolean plPrimera =true,plModificado=false;
    
    private SQLiteDatabase db;
    private Cursor crART;
	private ArtListAdapter adapter;

        /*
         * Builds the article query from the search text, the selected order, the status
         * spinner and the filter codes held in pcClave, then loads the results into the list.
         */
        public void consultaEmpieza(String text, String busqueda, String cNego){

        String cEstadosp,cNE,cTabNeg,cFiltro,cEstadoArt,cQClase, Orden;
        cFiltro ="";
        // Only Descripcion, Codigo and Familia run a query. Any other spinner value leaves crART
        // as it was from the previous call.
        Orden = spBusArt.getSelectedItem().toString();

        cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        cNE = "";
        cTabNeg = "";
        cEstadoArt="";
        cQClase = "";

        try{

                if (!plEdittext)
                    Oculta(true);

                // Search text with its quotes escaped for the SQL literal
                String cTextoSql = text.replace("'", "''");

                if (text.equals("")){
                    // In offer-line mode with a filter key, the first empty search moves the
                    // status spinner to index 1 once. plModificado keeps later searches from
                    // overriding the user's choice.
                    if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado){
                        spEstadoCli.setSelection(1);
                        cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
                        plModificado = true;
                    }
                    // Any other spinner text adds no status condition. An empty-search status
                    // clause starts the where clause, while a status clause after search text
                    // starts with And.
                    if (cEstadosp.trim().equals("Todos")){
                        cEstadoArt="";
                    }else if (cEstadosp.trim().equals("Activos")){
                        cEstadoArt=" Where ARTICULOS.fiArtSituacion = '1'";
                    }else if (cEstadosp.trim().equals("Inactivos")){
                        cEstadoArt=" Where ARTICULOS.fiArtSituacion = '0'";
                    }
                }else{
                    if (cEstadosp.trim().equals("Todos")){
                        cEstadoArt="";
                    }else if (cEstadosp.trim().equals("Activos")){
                        cEstadoArt=" And ARTICULOS.fiArtSituacion = '1'";
                    }else if (cEstadosp.trim().equals("Inactivos")){
                        cEstadoArt=" And ARTICULOS.fiArtSituacion = '0'";
                    }
                }

                // Every filter below overwrites cFiltro instead of appending to it, so only the
                // last non-zero code in the order division, family (with subfamily), group,
                // section, manufacturer, brand reaches the query.
                if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro){
                    cFiltro = "";
                    String cCodigo;
                    // pcClave is read by fixed character positions and must be at least 90
                    // characters long. A shorter key throws here, and the catch block then closes
                    // the form. For example, characters 19 to 21 holding "007" become " AND
                    // ARTICULOS.fiArtDiv = 7" when search text is present.
                    cCodigo = pcClave.substring(19,22);
                    int iDiv = StringToInteger(cCodigo);
                    // A code that parses to 0 means no filter on that field.
                    if (! (iDiv == 0)){
                        // The filter opens the where clause only when there is no search text and
                        // no status clause. Otherwise a where clause already exists and it must be
                        // joined with AND.
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
                        }
                    }
                    cCodigo = pcClave.substring(22,26);
                    int iFam = StringToInteger(cCodigo);
                    // The subfamily is applied only together with a non-zero family. A subfamily
                    // on its own is ignored.
                    if (! (iFam == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
                       
		                    cCodigo = pcClave.substring(26,29);
		                    int iSubfam = StringToInteger(cCodigo);
		                    if (! (iSubfam == 0)){
		                        cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
		                    }
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
                       
		                    cCodigo = pcClave.substring(26,29);
		                    int iSubfam = StringToInteger(cCodigo);
		                    if (! (iSubfam == 0)){
		                        cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
		                    }
                        }
                    }
                    cCodigo = pcClave.substring(29,32);
                    int iGru = StringToInteger(cCodigo);
                    if (! (iGru == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
                        }
                    }
                    cCodigo = pcClave.substring(32,35);
                    int iSecc = StringToInteger(cCodigo);
                    if (! (iSecc == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
                        }
                    }
                    cCodigo = pcClave.substring(35,38);
                    int iFab = StringToInteger(cCodigo);
                    if (! (iFab == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
                        }
                    }
                    cCodigo = pcClave.substring(38,41);
                    int iMar = StringToInteger(cCodigo);
                    if (! (iMar == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
                        }
                    }
                    // The class code sits at characters 85 to 89. The VINCLASES join is added only
                    // when this code is not blank and piTipoPrE is non-zero.
                    cCodigo = pcClave.substring(85,90);
                    //Para presentaciones distintas debemos realizar un join con la tabla de Vinclases
                    if (!cCodigo.trim().equals("") && !(piTipoPrE == 0)){
                        // A fiVClaMas of 1000 matches any presentation of the article. Matching
                        // the class against both the lower-case and upper-case prefix makes the
                        // comparison case-insensitive.
                        cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo "
                                //Con Presentaciones del ENLACE DE ARTICULOS
                                + " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) "
                                + " and (VINCLASES.fcVClaTipo = 'ART') "
                                + " and ( "
                                + "(LOWER(VINCLASES.fcVClaClase) like '" + cCodigo.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') "
                                + "or (UPPER(VINCLASES.fcVClaClase) like '" + cCodigo.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') "
                                + ")";
                    }
                }
                // A non-blank provider turns this into an inner join, so only articles listed for
                // that provider in NEArticulos are returned.
                if (!pcProvNE.trim().equals(""))
                    cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '" + pcProvNE.replace("'", "''") + "')) ";

                // cNego is placed verbatim after the joins and before any where clause, so it has
                // to be join text or empty.
                if (piTabNego != 0 || piTabDestaNeg == 1){
                    cTabNeg = cNego;
                }

                if (Orden.equals("Descripcion")){
                    pcOrden ="Descripcion";
                    if (text.equals("")){
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                                + " from ARTICULOS "
                                + cQClase
                                + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                                + cNE + cTabNeg
                                + cEstadoArt
                                + cFiltro
                                + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
                    }else{
                        // busqueda is inserted as a column name, not as a literal, so it must be a
                        // valid ARTICULOS column. The search is a case-insensitive prefix match:
                        // "ab" matches 'ab%' or 'AB%'.
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                                + " from ARTICULOS "
                                + cQClase
                                + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                                + cNE + cTabNeg
                                + " where ( "
                                + "(LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') "
                                + "or (UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') "
                                + ")"
                                + cEstadoArt
                                + cFiltro
                                + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    }

                    crART = db.rawQuery(cQuery, null);
                }else if(Orden.equals("Codigo")){
                    pcOrden ="codigo";
                    if (text.equals("")){
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                        + " from ARTICULOS "
                        + cQClase
                        + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                        + cNE + cTabNeg
                        + cEstadoArt
                        + cFiltro
                        + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    }else{
                        // This branch has no distinct keyword. Duplicates are still collapsed by
                        // the group by on code and presentation.
                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                        + " from ARTICULOS "
                        + cQClase
                        + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                        + cNE + cTabNeg
                        + " where ( "
                        + "(LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') "
                        + "or (UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') "
                        + ")"
                        + cEstadoArt
                        + cFiltro
                        + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    }
                    
                    crART = db.rawQuery(cQuery, null);
                }else if(Orden.equals("Familia")){
                    pcOrden ="Familia";
                    if (text.equals("")){
                        // With empty search text, Familia ordering does not append cFiltro, so the
                        // division and family filters have no effect here.
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                        + " from ARTICULOS "
                        + cQClase
                        + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                        + cNE + cTabNeg
                        + cEstadoArt
                        + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                    }else{
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                        + " from ARTICULOS "
                        + cQClase
                        + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                        + cNE + cTabNeg
                        + " where ( "
                        + "(LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') "
                        + "or (UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') "
                        + ")"
                        + cEstadoArt
                        + cFiltro
                        + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC"
                        ;
                    }

                    crART = db.rawQuery(cQuery, null);
                }

		// With plNegociados set, the list is not cleared, so these rows are added after the ones
		// already loaded.
		if (!plNegociados) Lista_articulo.clear();

		if(crART.moveToFirst()){
                    do {
                        boolean lOk = false;
                        
                        // When pcArtiPress is set, only rows whose trimmed code equals it exactly
                        // are kept. All other rows from the query are dropped.
                        if (!pcArtiPress.trim().equals("")){
                            if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())){
                                lOk = true;
                            }
                        }else{
                            lOk = true;
                        }
            
                        if (lOk){
                            String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                            int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                            String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                            String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                            String imagen= crART.getString(crART.getColumnIndex("fcArtImgFich"));
                            String tipoart= crART.getString(crART.getColumnIndex("fcArtTipArt"));
                            int iSituacion= crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                            float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                            
                            // pcOrden is passed into every item, so each item carries the ordering
                            // that was active when the list was loaded.
                            oArticulo = new Articulo(Codigo,Prese,Des,Res,imagen, tipoart,"",plSimple,pcOrden,iSituacion,dTarifa);
                            
                            Lista_articulo.add(oArticulo);
                            //En la primera carga nos guardamos también los que vayan saliendo.
                            if (plPrimera)
                                Lista_articuloPrime.add(oArticulo);
                        }
                    } while(crART.moveToNext());
                }

                crART.close();

                // With negotiated tables the SQL order is replaced by Articulo's own natural
                // ordering.
                if (piTabNego != 0 || piTabDestaNeg == 1)
                    Collections.sort(Lista_articulo);

                // A new adapter is built on every search. Lista_articulo is passed in, so later
                // changes to that list affect what the adapter shows.
                adapter = new ArtListAdapter(FrmConArtVenta.this, Lista_articulo, plExiAviso);
                lvArt.setAdapter(adapter);

		lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                        // Obtenemos el articulo de la lista en el que se hizo click
                        ArtListAdapter adapArt = (ArtListAdapter)parent.getAdapter();
                        // The clicked item is read from the list's current adapter, not from
                        // Lista_articulo, so it always matches what is on screen.
                        String codigo = adapArt.getCodigo(position);
                        String Descripcion = adapArt.getDescripcion(position);
                        int Presentacion = adapArt.getPress(position);
                        String Res = adapArt.getRes(position);

                        // The search text is stored only when plShRecordar is set, and only at the
                        // moment an article is picked.
                        if (plShRecordar){
                            guardarRecordar(etbusqueda.getText().toString());
                        }
                        view.clearFocus();
                        if( view != null ){
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // In offer-line mode the caller receives the code under "NewCod" and no
                        // "res" extra. Otherwise the code comes under "codigo" together with
                        // "res". Callers must read the key that matches their mode.
                        if (plLinOfe){
                            Intent data = new Intent();
                            data.putExtra("NewCod", codigo);
                            data.putExtra("prese", Presentacion);
                            data.putExtra("descripcion", Descripcion);
                            setResult(RESULT_OK, data);
                            finish();
                        }else{
                            Intent data = new Intent();
                            data.putExtra("codigo", codigo);
                            data.putExtra("prese", Presentacion);
                            data.putExtra("descripcion", Descripcion);
                            data.putExtra("res", Res);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }

                });

            plPrimera = false;

        }catch(Exception e){
            // Any failure, including a short pcClave or a query error, shows a message and closes
            // the form without setting a result.
            Aviso("Error al cargar articulos");
            FrmConArtVenta.this.finish();
            plPrimera = false;
        }
    }
}
