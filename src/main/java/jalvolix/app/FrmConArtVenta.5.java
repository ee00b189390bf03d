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

/**
 * Activity that lists articles and, on a tap, returns the chosen one to the caller through
 * setResult and then finishes.
 */
public class FrmConArtVenta extends Activity
{

    private EditText etbusqueda;
    private ListView lvArt;
    private ArtListAdapter adapter;
    private Spinner spBusArt;
    private Spinner spEstadoCli;
    private Cursor crART;

    private String cQuery;
    private String pcClave;
    private String pcProvNE;

    private boolean plNegociados = false;
    private boolean plSimple;
    private boolean plPrimera = true;
    private boolean plModificado = false;
    private boolean plShRecordar;
    private boolean plLinOfe = false;
    private boolean plSiFiltro = false;
    private boolean plExiAviso = false;
    private Boolean plEdittext = false;

    private int piTabDestaNeg;
    private int piTabNego;
    private int piTipoPrE;

    private String pcOrden;
    private String pcArtiPress;

    private SQLiteDatabase db;

    private Articulo oArticulo;

    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<>();
    private ArrayList<Articulo> Lista_articulo = new ArrayList<>();

    /**
     * Rebuilds the article list from the search text, the two spinners and the filter fields, then
     * binds it to lvArt. busqueda is the ARTICULOS column name searched with LIKE, and cNego is
     * join text inserted into the query as given.
     */
    public void consultaContiene(String text, String busqueda, String cNego)
    {
        //Declaraciones:
        String cFiltro, cEstadosp, cClaA, cQClase, cNE, cTabNeg, cEstadoArt, Orden;

        cFiltro = "";
        cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        Orden = spBusArt.getSelectedItem().toString();
        cNE = "";
        cTabNeg = "";
        cEstadoArt = "";
        cQClase = "";

        // Texto de busqueda con las comillas simples escapadas para la sentencia SQL
        String cTextoSql = text.replace("'", "''");

        try
        {
            // Oculta(true) runs only while plEdittext is false.
            if (!plEdittext)
            {
                // Si el edittext no esta activo se oculta:
                Oculta(true);
            }

            // -------------------------------------------------------------
            // Consulta si el edittext esta vacio busca todos los articulos
            // -------------------------------------------------------------

            if (text.equals(""))
            {
                if (plLinOfe)
                {
                    if (!pcClave.trim().equals(""))
                    {
                        if (plSiFiltro)
                        {
                            // The state spinner is forced to position 1 only once (plModificado),
                            // so a later choice by the user is respected on the next searches.
                            if (!plModificado)
                            {
                                // El spinner de situacion pasa a la posicion 1, una sola vez
                                spEstadoCli.setSelection(1);

                                // Reads the spinner again so the forced position already drives
                                // the state clause built in this same call.
                                cEstadosp = spEstadoCli.getSelectedItem().toString().trim();

                                plModificado = true;
                            }
                        }
                    }
                }

                if (cEstadosp.trim().equals("Todos"))
                    cEstadoArt = "";
                else if (cEstadosp.trim().equals("Activos"))
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                else if (cEstadosp.trim().equals("Inactivos"))
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
            }
            else
            {
                // With search text the LIKE condition already opens the WHERE, so the state clause
                // joins it with And.
                if (cEstadosp.trim().equals("Todos"))
                    cEstadoArt = "";
                else if (cEstadosp.trim().equals("Activos"))
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                else if (cEstadosp.trim().equals("Inactivos"))
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
            }

            if (plLinOfe)
            {
                if (!pcClave.trim().equals(""))
                {
                    if (plSiFiltro)
                    {
                        // Filtro por Divisiones, Familias, Subfamilas, Grupos, Secciones, Fabricantes y Marcas:

                        // ---------------------
                        // Division
                        // ---------------------
                        cFiltro = "";
                        // pcClave is read by fixed positions, from 19 up to 90. A key shorter than
                        // 90 characters throws here and ends in the catch, which closes the
                        // activity. A level read as 0 adds no filter.
                        int iDiv = StringToInteger(pcClave.substring(19, 22));
                        // The clause opens the WHERE only when there is no search text and no
                        // state clause. Otherwise it is added with AND. Each level assigns cFiltro
                        // rather than appending, so when several levels are non-zero only the last
                        // one (marca) ends up in the query.
                        if (iDiv != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
                            else
                                cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
                        }

                        // ---------------------
                        // Familia
                        // ---------------------
                        int iFam = StringToInteger(pcClave.substring(22, 26));
                        // The subfamily is only read when the family is non-zero, and it always
                        // goes together with the family condition.
                        if (iFam != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                            {
                                cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;

                                // ---------------------
                                // Subfamilia
                                // ---------------------
                                int iSubfam = StringToInteger(pcClave.substring(26, 29));
                                if (iSubfam != 0)
                                    cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                            }
                            else
                            {
                                cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;

                                // ---------------------
                                // Subfamilia
                                // ---------------------
                                int iSubfam = StringToInteger(pcClave.substring(26, 29));
                                if (iSubfam != 0)
                                    cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                            }
                        }

                        // ---------------------
                        // Grupo
                        // ---------------------
                        int iGru = StringToInteger(pcClave.substring(29, 32));
                        if (iGru != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
                            else
                                cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
                        }

                        // ---------------------
                        // Sección
                        // ---------------------
                        int iSecc = StringToInteger(pcClave.substring(32, 35));
                        if (iSecc != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
                            else
                                cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
                        }

                        // ---------------------
                        // Fabricante
                        // ---------------------
                        int iFab = StringToInteger(pcClave.substring(35, 38));
                        if (iFab != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
                            else
                                cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
                        }

                        // ---------------------
                        // Marca
                        // ---------------------
                        int iMar = StringToInteger(pcClave.substring(38, 41));
                        if (iMar != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
                            else
                                cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
                        }

                        // Clasificaciones:
                        cClaA = pcClave.substring(85, 90);

                        // The class join is added only when the key carries a class and piTipoPrE
                        // is non-zero. Being an INNER JOIN, it drops articles with no matching
                        // VINCLASES row.
                        if (!cClaA.trim().equals("") && piTipoPrE != 0)
                        {
                            String cClaASql = cClaA.replace("'", "''");
                            // A class row matches the article's own presentation, or any
                            // presentation when fiVClaMas is 1000. The class text is a prefix
                            // match: 'AB' matches 'ABC'.
                            cQClase =
                                    " INNER JOIN VINCLASES " +
                                            "ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas " +
                                            "or VINCLASES.fiVClaMas=1000) " +
                                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                                            " and ( (LOWER(VINCLASES.fcVClaClase) like '" + cClaASql.toLowerCase(Locale.getDefault()) + "%') or" +
                                            " (UPPER(VINCLASES.fcVClaClase) like '" + cClaASql.toUpperCase(Locale.getDefault()) + "%') )";
                        }
                    }
                }
            }

            // ---------------------
            // Proveedor/es article
            // ---------------------
            if (!pcProvNE.trim().equals(""))
                cNE = "INNER JOIN NEArticulos " +
                        "ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND " +
                        "ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND " +
                        "NEArticulos.fcNEArtProv = " +
                        "'" + pcProvNE.replace("'", "''") + "')) ";

            // ---------------------
            // Artículo en tabla negociado
            // ---------------------
            if ((piTabNego != 0) || (piTabDestaNeg == 1))
            {
                // Negotiated-table join, used only under this condition. The same condition sorts
                // the list after loading.
                cTabNeg = cNego;
            }

            if (Orden.equals("Descripcion"))
            {
                pcOrden = "Descripcion";

                if (text.equals(""))
                {
                    // The clause order is fixed: joins, then the WHERE or state clause, then
                    // cFiltro. The group by gives one row per code and presentation, even when
                    // several ARTIMG or VINCLASES rows match.
                    cQuery = "select distinct " +
                            "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                            "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                            "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                            " FROM ARTICULOS " +
                            cQClase +
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";

                }
                else
                    cQuery = "select distinct " +
                            "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                            "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                            "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                            " FROM ARTICULOS " +
                            cQClase +
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + " where ( (LOWER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";

                crART = db.rawQuery(cQuery, null);

            }
            else if (Orden.equals("Codigo"))
            {
                // pcOrden is stored in lowercase here, unlike the other two orders. It goes into
                // every Articulo, so keep the spelling as it is.
                pcOrden = "codigo";

                if (text.equals(""))
                {
                    cQuery =
                            "select distinct " +
                                    "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                                    "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                                    "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                                    " FROM ARTICULOS " + cQClase +
                                    " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                }
                else
                    cQuery = "select distinct " +
                            "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                            "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                            "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                            " FROM ARTICULOS " + cQClase + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + " where ( (LOWER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";

                crART = db.rawQuery(cQuery, null);

            }
            else if (Orden.equals("Familia"))
            {
                pcOrden = "Familia";

                if (text.equals(""))
                {
                    // With empty text the "Familia" order sorts by fcArtRes. With search text it
                    // sorts by fiArtFam and fiArtSubf.
                    cQuery =
                            "select distinct " +
                                    "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                                    "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                                    "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                                    "FROM ARTICULOS " +
                                    cQClase +
                                    "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                }
                else
                    cQuery = "select distinct " +
                            "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                            "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                            "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                            "FROM ARTICULOS " + cQClase + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + " where ( (LOWER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toUpperCase() + "%') ) " + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";

                crART = db.rawQuery(cQuery, null);
            }

            // Borrar la lista anterior para volver a cargar la lista nueva
            if (!plNegociados)
                Lista_articulo.clear();

            // When plNegociados is true the previous list was not cleared, so the rows read here
            // are appended to it.
            if (crART.moveToFirst())
            {
                // Recorremos el cursor hasta que no haya más registros
                do
                {
                    boolean lOk = false;

                    // A non-blank pcArtiPress keeps only rows whose trimmed code equals it. A
                    // blank value keeps every row.
                    if (!pcArtiPress.trim().equals(""))
                    {
                        if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim()))
                            lOk = true;
                    }
                    else
                        lOk = true;

                    if (lOk)
                    {
                        String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String Des;

                        if (pcProvNE.trim().equals(""))
                            Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                        else
                            Des = crART.getString(crART.getColumnIndex("fcArtDes"));

                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        // fdArtTar1 is not qualified with a table name, so it has to stay unique
                        // among the joined tables.
                        float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));


                        oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen, tipoart, "", plSimple, pcOrden, iSituacion, dTarifa);

                        Lista_articulo.add(oArticulo);

                        // Only the first load that succeeds copies its articles into
                        // Lista_articuloPrime.
                        if (plPrimera)
                            Lista_articuloPrime.add(oArticulo);
                    }
                }
                while (crART.moveToNext());
            }

            // crART is reassigned on every call, so it is closed here before the next search opens
            // another.
            crART.close();

            // Con tabla de negociados se ordena la lista:
            if ((piTabNego != 0) || (piTabDestaNeg == 1))
            {
                // Ordenar la lista de los articulos negociados:
                Collections.sort(Lista_articulo);
            }

            // A new adapter is built on every search over the same Lista_articulo instance.
            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);

            // Al seleccionar un articulo, se devuelven sus datos
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                         {
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                             {


                                                 // Data is read from the adapter bound to the list,
                                                 // so position refers to the rows actually shown.
                                                 ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
                                                 String codigo = adapArt.getCodigo(position);
                                                 String Descripcion = adapArt.getDescripcion(position);
                                                 int Presentacion = adapArt.getPress(position);
                                                 String Res = adapArt.getRes(position);


                                                 // Si esta activo recordar, se guarda el texto de busqueda
                                                 if (plShRecordar)
                                                     guardarRecordar(etbusqueda.getText().toString());

                                                 view.clearFocus();

                                                 if (view != null)
                                                 {
                                                     InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                     imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                 }

                                                 // With plLinOfe the code goes back under "NewCod"
                                                 // and no "res" is sent. Otherwise it goes under
                                                 // "codigo" together with "res". Callers read the key
                                                 // of their own mode.
                                                 if (plLinOfe)
                                                 {
                                                     Intent data = new Intent();

                                                     data.putExtra("NewCod", codigo);
                                                     data.putExtra("prese", Presentacion);
                                                     data.putExtra("descripcion", Descripcion);

                                                     setResult(RESULT_OK, data);
                                                     finish();
                                                 }
                                                 else
                                                 {
                                                     // Devolver los datos del articulo
                                                     Intent data = new Intent();

                                                     data.putExtra("codigo", codigo);
                                                     data.putExtra("prese", Presentacion);
                                                     data.putExtra("descripcion", Descripcion);
                                                     data.putExtra("res", Res);

                                                     setResult(RESULT_OK, data);
                                                     finish();
                                                 }
                                             }
                                         }
            );

            // From here on, searches no longer add to Lista_articuloPrime.
            plPrimera = false;
        }
        catch (Exception e)
        {
            // Any failure, including a short pcClave or a missing column, shows the notice and
            // closes the activity. plPrimera is still cleared.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
        }
    }
}
