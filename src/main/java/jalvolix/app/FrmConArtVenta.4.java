package jalvolix.app;

import android.app.Activity;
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

public class FrmConArtVenta extends Activity{
    private SQLiteDatabase db;
    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
    private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
    private ListView lvArt;
    private ArtListAdapter adapter;
    private EditText etbusqueda;
    private Articulo oArticulo;
    private Spinner spBusArt,spEstadoCli;
    private Cursor crART;
    private String cQuery,pcOrden;
    private boolean plSimple,plShRecordar;
    private int piTabNego=0,piTabDestaNeg;
    private boolean plExiAviso=false,plPrimera=true,plLinOfe=false;
    private boolean plNegociados=false;
    private int piFabricante=0;
    public void consultaContieneFab(String cClienSpecial,String cCampoBus,String cEstadosp){
        //Cargadmos en la lista todos los items que coincida con el filtro
        String Orden;
        String cCodigo,cDescrip,cRes,cTipoart,cImag = "";
        int iPress,iSituacion;
        float dTarifa;
        String cEstadoArt="";
        // The cEstadosp argument is always replaced here by the state spinner's current text, so
        // the value passed in has no effect.
        cEstadosp=spEstadoCli.getSelectedItem().toString().trim();
        Orden=spBusArt.getSelectedItem().toString();
        try{
            // Texto de busqueda pasado como parametros de la consulta
            String[] aBusqueda=new String[]{"%"+cClienSpecial.toLowerCase()+"%","%"+cClienSpecial.toUpperCase()+"%"};
            // Without search text the query has no WHERE of its own, so the state filter has to
            // open it. With search text the filter is appended with AND after the bracketed LIKE
            // clause.
            if (cClienSpecial.equals("")){
                if ( cEstadosp.trim().equals("Todos") ){
                    cEstadoArt="";
                } else {
                    if ( cEstadosp.trim().equals("Activos") ){
                        cEstadoArt=" Where ARTICULOS.fiArtSituacion = '1'";
                    } else {
                        if ( cEstadosp.trim().equals("Inactivos") ){

                            cEstadoArt=" Where ARTICULOS.fiArtSituacion = '0'";
                        }
                    }
                }
            } else {
                if ( cEstadosp.trim().equals("Todos") ){
                    cEstadoArt="";
                } else {
                    if ( cEstadosp.trim().equals("Activos") ){
                        cEstadoArt=" And ARTICULOS.fiArtSituacion = '1'";
                    } else {
                        if ( cEstadosp.trim().equals("Inactivos") ){
                            cEstadoArt=" And ARTICULOS.fiArtSituacion = '0'";
                        }
                    }
                }
            }
            // The manufacturer clause opens the WHERE only when there is no search text and no
            // state filter. For example, empty text with "Activos" gives " Where
            // ARTICULOS.fiArtSituacion = '1' AND ARTICULOS.fiArtFab = 0".
            if ( cClienSpecial.equals("") && cEstadoArt.trim().equals("") ){
                cEstadoArt+=" where ARTICULOS.fiArtFab = "+piFabricante;
            } else {
                cEstadoArt+=" AND ARTICULOS.fiArtFab = "+piFabricante;
            }
        if(Orden.equals("Descripcion")){
            pcOrden="Descripcion";
            if(cClienSpecial.equals("")){
                // Grouping by code and presentation leaves one row per article and presentation.
                cQuery="select * from Articulos "+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                crART=db.rawQuery(cQuery,null);
            }else{
                // cCampoBus is placed directly into the SQL as a column name, so it must name a
                // column of ARTICULOS. Only the two patterns are bound.
                cQuery="select *" +
                        " from Articulos  where ( "+
                        "(LOWER(ARTICULOS."+cCampoBus+") like ?) or "+
                        "(UPPER(ARTICULOS."+cCampoBus+") like ?) "+
                        ")"+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese " +
                        "order by ARTICULOS.fcArtDes ASC";
                crART=db.rawQuery(cQuery,aBusqueda);
            }
        }else if(Orden.equals("Codigo")){
            pcOrden="codigo";
            if(cClienSpecial.equals("")){
                cQuery="select * from Articulos "+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                crART=db.rawQuery(cQuery,null);
            }else {
                cQuery="select *" +
                        " from Articulos  where ( "+
                        "(LOWER(ARTICULOS."+cCampoBus+") like ?) or "+
                        "(UPPER(ARTICULOS."+cCampoBus+") like ?) "+
                        ")"+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese " +
                        "order by ARTICULOS.fcArtCodigo ASC";
                crART=db.rawQuery(cQuery,aBusqueda);
            }
        }else if(Orden.equals("Familia")){
            pcOrden="Familia";
            if(cClienSpecial.equals("")){
                cQuery="select * from Articulos "+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                crART=db.rawQuery(cQuery,null);
            }else {
                cQuery="select *" +
                        " from Articulos  where ( "+
                        "(LOWER(ARTICULOS."+cCampoBus+") like ?) or "+
                        "(UPPER(ARTICULOS."+cCampoBus+") like ?) "+
                        ") "+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese " +
                        "order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                crART=db.rawQuery(cQuery,aBusqueda);
            }
        }
            // In negotiated mode the earlier results are kept, and this query's rows are appended
            // after them.
            if(!plNegociados){
                Lista_articulo.clear();
            }
        try{
            if(crART.moveToFirst()){ //si hay articulos
                //hay al menos un articulo
                boolean lsegir=true;
                while(lsegir){
                    cCodigo=crART.getString(crART.getColumnIndex("fcArtCodigo"));
                    iPress=crART.getInt(crART.getColumnIndex("fiArtPrese"));
                    cDescrip=crART.getString(crART.getColumnIndex("fcArtDes"));
                    cRes=crART.getString(crART.getColumnIndex("fcArtRes"));
                    cTipoart=crART.getString(crART.getColumnIndex("fcArtTipArt"));
                    iSituacion=crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                    dTarifa=crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                    // The image is always empty in this list.
                    cImag="";
                    oArticulo = new Articulo(cCodigo,iPress,cDescrip,cRes,cImag,cTipoart,"",plSimple,pcOrden,iSituacion,dTarifa);
                    Lista_articulo.add(oArticulo);
                    // Only the first load fills Lista_articuloPrime. plPrimera is cleared
                    // afterwards, so the list keeps that first result set.
                    if (plPrimera){
                        Lista_articuloPrime.add(oArticulo);
                    }
                    if (!crART.moveToNext()){
                        lsegir=false;
                    }
                }
            }
            crART.close();
            // The list is sorted with Articulo's natural ordering only when a negotiation table is
            // set or piTabDestaNeg is 1. Otherwise it keeps the query order.
            if (piTabNego!=0 || piTabDestaNeg==1){
                Collections.sort(Lista_articulo);
            }
            // A new adapter and click listener are set on every call, so the list always shows the
            // current Lista_articulo.
            adapter = new ArtListAdapter(this,Lista_articulo,plExiAviso);
            //Relacion
            lvArt.setAdapter(adapter);
            //Listener para seleccion item
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                    ArtListAdapter adapArt = (ArtListAdapter)parent.getAdapter();
                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);
                    // The search text is saved before finish() closes the screen.
                    if (plShRecordar){ //si searchview para recordar nos pide que guardemos el patron de busqueda
                        guardarRecordar(etbusqueda.getText().toString());
                    }
                    view.clearFocus();
                    //Ocultamos el teclado con el view que recibimos
                    if (view!=null){
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Line offers return the code under "NewCod" without "res". The normal path
                    // returns it under "codigo" together with "res". The -1 result is
                    // Activity.RESULT_OK.
                    if (plLinOfe) {
                        Intent data = new Intent();
                        data.putExtra("NewCod",  codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        setResult(-1,data);
                        finish(); //cerramos el consultar articulos
                    } else {
                        //Pasamos el codigo a la activity que nos llamar
                        Intent data = new Intent();
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res", Res);
                        setResult(-1,data);
                        finish();
                    }
                }
            });
            plPrimera=false;
        }catch(Exception e){
            Aviso("Error al cargar articulos");
            // Any failure while reading rows shows a notice and closes the screen. plPrimera is
            // cleared so that a later call does not add to the first-load list.
            finish();plPrimera=false;
        }
    }
        catch(Exception e){
        // Errors while building or running the query end the same way as reading errors.
        Aviso("Error al cargar articulos");
        finish();
        plPrimera=false;
    }
}
}
