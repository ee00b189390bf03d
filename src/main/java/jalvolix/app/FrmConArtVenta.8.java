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
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.beans.Articulo;
import jalvolix.beans.MdShared;

public class FrmConArtVenta extends Activity {

    private ListView lvArt;
    private EditText etbusqueda;
    private SQLiteDatabase db;
    private Spinner spBusArt;
    private ArtListAdapter adapter;
    private String pcOrden, pcArtiPress, pcProvNE;
    private String pcClave;
    private int  piTabNego, piTabDestaNeg;
    private boolean plSimple, plExi, plShRecordar;
    private Cursor crART;
    private Articulo oArticulo;
    private String cQuery;
    private int piDeciCan, piTipoPrE;
    private Spinner spEstadoCli;

    private Boolean plEdittext = false;
    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<>();
    private ArrayList<Articulo> Lista_articulo = new ArrayList<>();
    private boolean plLinOfe = false, plSiFiltro = false, plExiAviso = false,plNegociados = false, plPrimera = true, plModificado = false;

    /**
     * Builds the article query from the search text, the selected filters and
     * the order, runs it, and fills the result list.
     */
    public void consultaPContiene(String text, String busqueda, String cNego){
        String cNE = "", cTabNeg = "",  cExi1 ="", cExi2 = "", cEstadosp, Orden, cEstadoArt = "",cFiltro = "", cQClase = "";
        cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        Orden = spBusArt.getSelectedItem().toString();

        try {
            if (!plEdittext) {
                Oculta(true);
            }
            if (plExi) {
                if (piTipoPrE == 12) {
                    cExi1 = ",TmpSelAs.fdSelCan ";
                    cExi2 = "INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
                } else {
                    cExi1 = ",ARTIDAT.fdDATCan ";
                    cExi2 = "LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
                }
            }

            if (text.equals("")) {
                if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    spEstadoCli.setSelection(1);
                    cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
                    plModificado = true;
                }
                if (cEstadosp.trim().equals("Todos")) cEstadoArt = "";
                else if (cEstadosp.trim().equals("Activos")) cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                else if (cEstadosp.trim().equals("Inactivos")) cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
            } else {
                if (cEstadosp.trim().equals("Todos")) cEstadoArt = "";
                else if (cEstadosp.trim().equals("Activos")) cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                else if (cEstadosp.trim().equals("Inactivos")) cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
            }
            if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro) {
                cFiltro = "";
                int iDiv = StringToInteger(pcClave.substring(19, 22));
                if (iDiv != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
                    } else cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
                }
                int iFam = StringToInteger(pcClave.substring(22, 26));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
                        int iSubfam = StringToInteger(pcClave.substring(26, 29));
                        if (iSubfam != 0) {
                            cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                        }
                    } else {
                        cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
                        int iSubfam = StringToInteger(pcClave.substring(26, 29));
                        if (iSubfam != 0) {
                            cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                        }
                    }
                }
                int iGru = StringToInteger(pcClave.substring(29, 32));
                if (iGru != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
                    } else cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
                }
                int iSecc = StringToInteger(pcClave.substring(32, 35));
                if (iSecc != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
                    } else cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
                }
                int iFab = StringToInteger(pcClave.substring(35, 38));
                if (iFab != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
                    } else cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
                }
                int iMar = StringToInteger(pcClave.substring(38, 41));
                if (iMar != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
                    } else cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
                }

                String cClaA = pcClave.substring(85, 90).replace("'", "''");
                if(!cClaA.trim().equals("") && piTipoPrE != 0){
                    cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                            " and ( (LOWER(VINCLASES.fcVClaClase) like '" + cClaA.toLowerCase(Locale.getDefault()) + "%') " +
                            "or (UPPER(VINCLASES.fcVClaClase) like '" + cClaA.toUpperCase(Locale.getDefault()) + "%') )";
                }
            }
            if (!pcProvNE.trim().equals("")){
                cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '" + pcProvNE.replace("'", "''") + "')) ";
            }
            if((piTabNego != 0) || (piTabDestaNeg == 1)) cTabNeg = cNego;

            // Search text with its quotes doubled so it stays inside the SQL literal
            String cTexto = text.replace("'", "''");

            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                if (text.equals("")){
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +cExi2+cNE+cTabNeg+ cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +cExi2+cNE+cTabNeg+" where ( (LOWER(ARTICULOS."+ busqueda + ") like '%" + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '%" + cTexto.toUpperCase() + "%') )" + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }else if (Orden.equals("Codigo")) {
                pcOrden = "codigo";
                if (text.equals("")){
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +cExi2+cNE+cTabNeg+cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg+" where ( (LOWER(ARTICULOS."+ busqueda + ") like '%" + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '%" + cTexto.toUpperCase() + "%') )" + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            } else{
                if (Orden.equals("Familia")) {
                    pcOrden = "Familia";
                    if (text.equals("")){
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "+cExi1+"from ARTICULOS "+cQClase+
                                " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +cExi2+cNE+cTabNeg+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                        crART = db.rawQuery(cQuery, null);
                    } else {
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "+cExi1+"from ARTICULOS "+cQClase+
                                " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg+" where ( (LOWER(ARTICULOS."+ busqueda + ") like '%" + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '%" + cTexto.toUpperCase() + "%') ) "+cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                        crART = db.rawQuery(cQuery, null);
                    }
                }
            }

            if(!plNegociados){
                Lista_articulo.clear();
            }
            if (crART.moveToFirst()) {
                do {
                    boolean lOk = false;
                    if (!pcArtiPress.trim().equals("")) {
                        if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())) {
                            lOk = true;
                        }
                    } else lOk = true;
                    if (lOk) {
                        String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        pcProvNE.trim().equals("");
                        String cExi = "";
                        if (plExi) {
                            if(piTipoPrE==12){
                                float dExi = crART.getFloat(crART.getColumnIndex("fdSelCan"));
                                if(dExi!=0)
                                    cExi = MdShared.fFormataVer(dExi,piDeciCan);
                            } else {
                                float dExi = crART.getFloat(crART.getColumnIndex("fdDATCan"));
                                if(dExi!=0)
                                    cExi = MdShared.fFormataVer(dExi,piDeciCan);
                            }
                        }
                        String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                        oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen, tipoart, cExi, plSimple, pcOrden, iSituacion, dTarifa);

                        Lista_articulo.add(oArticulo);
                        if(plPrimera){
                            Lista_articuloPrime.add(oArticulo);
                        }
                    }
                } while (crART.moveToNext());
            }
            crART.close();
            if((piTabNego != 0) || (piTabDestaNeg == 1)){
                Collections.sort(Lista_articulo);
            }
            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
                    final String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);
                    String cCan =  adapArt.getExiAlm(position);
                    if (plShRecordar) {
                        guardarRecordar(etbusqueda.getText().toString());
                    }
                    view.clearFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    if (plLinOfe) {
                        Intent data = new Intent();
                        //en data.putExtra se introducen los datos con (nombre identificador del resultado, resultado)
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("cantidad", cCan);
                        //Establecemos el resultado a ok y le pasamos los datos al Intent
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        //en data.putExtra se introducen los datos con (nombre identificador del resultado, resultado)
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res", Res);
                        //Establecemos el resultado a ok y le pasamos los datos al Intent
                        setResult(Activity.RESULT_OK, data);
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
