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

import jalvolix.adapters.ArtListAdapter;
import jalvolix.beans.Articulo;

public class FrmConArtVenta extends Activity {

    private String pcOrden;
    private SQLiteDatabase db;
    private EditText etbusqueda;
    private Spinner spBusArt, spEstadoCli;
    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
    private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
    private ListView lvArt;
    private ArtListAdapter adapter;
    private Cursor crART;
    private Articulo oArticulo;
    private boolean plLinOfe = false;
    private boolean plExiAviso = false;
    private int piTabNego;
    private boolean plNegociados = false;
    private boolean plPrimera = true;
    private int piTabDestaNeg;
    private boolean plSimple;
    private int piFabricante;
    private String cQuery;
    private boolean plShRecordar;

    /**
     * Loads articles filtered by search text, the state spinner and piFabricante (-1 means no
     * manufacturer filter). It shows them in lvArt, and picking an item returns it to the calling
     * activity.
     */
    public void consultaEmpiezaFab(String text, String busqueda, String cNego) {
        String Descripcion, Familia, Imagen, tipoart, Codigo;
        String Orden;
        String Res;
        String cFiltro = "";
        int prese;
        int iSituacion;
        boolean lOk;
        float dTarifa;


        // The spinner text selects one of three orderings: "Descripcion", "Codigo" or "Familia".
        Orden = spBusArt.getSelectedItem().toString();
        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        String cEstadoArt="";

        try {
            // Texto de busqueda con comillas escapadas para el literal SQL
            String cTexto = text.replace("'", "''");

            // With empty text the state filter must open the WHERE clause itself. Otherwise it is
            // joined with AND after the LIKE condition.
            if (text.equals("")) {
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt="";
                }else if (cEstadosp.trim().equals("Activos")){
                    cEstadoArt= " Where ARTICULOS.fiArtSituacion = '1'";
                }else if (cEstadosp.trim().equals("Inactivos")){
                    cEstadoArt= " Where ARTICULOS.fiArtSituacion = '0'";
                }
            } else {
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt="";
                }else if (cEstadosp.trim().equals("Activos")){
                    cEstadoArt= " And ARTICULOS.fiArtSituacion = '1'";
                }else if (cEstadosp.trim().equals("Inactivos")){
                    cEstadoArt= " And ARTICULOS.fiArtSituacion = '0'";
                }
            }



            //Fabricante
            if (piFabricante != -1) {
                // The manufacturer filter opens the WHERE clause only when neither the text search
                // nor the state filter has opened it. For example, empty text, "Activos" and
                // manufacturer 5 give " Where ARTICULOS.fiArtSituacion = '1' AND
                // ARTICULOS.fiArtFab = 5".
                if (text.equals("") && cEstadoArt.trim().equals("")) {
                    cFiltro = " where ARTICULOS.fiArtFab = " + piFabricante;
                } else {
                    cFiltro = " AND ARTICULOS.fiArtFab = " + piFabricante;
                }
            }

            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                if (text.equals("")) {
                    // Grouping by code and presentation gives one row per code and presentation
                    // pair.
                    cQuery = "select * from Articulos " + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese "+
                            "order by ARTICULOS.fcArtDes";

                } else {
                    // Prefix match in either case. For example, "ab" becomes LOWER(col) like 'ab%'
                    // or UPPER(col) like 'AB%'.
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like '"
                            + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '" + cTexto.toUpperCase() + "%') )"+cEstadoArt+cFiltro+" group by "+
                            "ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                }
                crART = db.rawQuery(cQuery, null);

            }else if (Orden.equals("Codigo")) {
                pcOrden = "codigo";
                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese "+
                            "order by ARTICULOS.fcArtCodigo ASC";
                } else {
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like '"
                            + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '" + cTexto.toUpperCase() + "%') )"+cEstadoArt+cFiltro+" group by "+
                            "ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }else if (Orden.equals("Familia")) {
                pcOrden="Familia";
                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese "+
                            "order by ARTICULOS.fcArtRes ASC";
                }else {
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like '"
                            + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '" + cTexto.toUpperCase() + "%') )"+cEstadoArt+cFiltro+" group by "+
                            "ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }

            // With plNegociados set, the list is not cleared, so these rows are appended after the
            // entries already there.
            if (!plNegociados){
                Lista_articulo.clear();
            }


            //Recorre el cursor con los articulos
            if (crART.moveToFirst()) {
                do {
                    lOk = true;
                    if (lOk) {
                        Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        Descripcion = crART.getString(crART.getColumnIndex("fcArtDes"));
                        Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                        Imagen = "";
                        Familia = "";

                        oArticulo = new Articulo(Codigo, prese, Descripcion, Res, Imagen, tipoart, Familia, plSimple, pcOrden,iSituacion,dTarifa);
                        Lista_articulo.add(oArticulo);
                        // Lista_articuloPrime holds only the first result set, because plPrimera
                        // is cleared after the first load or failure.
                        if (plPrimera){
                            Lista_articuloPrime.add(oArticulo);
                        }
                    }
                } while (crART.moveToNext());
            }
            // The cursor is closed once every row is copied into Articulo objects. The adapter
            // uses only the list.
            crART.close();
            // Natural ordering of Articulo replaces the SQL order only when a negotiated table is
            // set or piTabDestaNeg is 1.
            if (piTabNego != 0 || piTabDestaNeg == 1) {
                Collections.sort(Lista_articulo);
            }
            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    ArtListAdapter adapArt = (ArtListAdapter) l.getAdapter();

                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);


                    // The search text is saved before finish() ends the activity.
                    if (plShRecordar){
                        guardarRecordar(etbusqueda.getText().toString());
                    }
                    v.clearFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }


                    // Callers read different extras here. This branch returns "NewCod" without
                    // "res", while the other returns "codigo" and "res".
                    if (plLinOfe) {
                        Intent data = new Intent();
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);

                        setResult(RESULT_OK, data);
                        finish();
                    } else {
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

        } catch (Exception e) {
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
        }
    }

}
