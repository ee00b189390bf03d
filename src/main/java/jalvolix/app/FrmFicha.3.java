package jalvolix.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorArt;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Objetivos;
import jalvolix.beans.PedidosCab;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;
import jalvolix.uti.DialogoAcotaFicha;

public class FrmFicha extends Fragment implements View.OnClickListener,
        ArtiDialogFragment.onSubmitListener, ScrollViewListener {
    private int piPantawidth;
    private int piPantaheight;
    private float pfPantaDensity;

    private GestorArt gestorART;

    private ArtListAdapter adapter;
    private Articulo oArticulo;
    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;
    private PedidosCab oPedidosCab;

    private LinearLayout lyPie;
    public TextView tvOrdena;

    private int[] tabLinFijaWidths = {30, 7}; // [0] es el campo descripcion y [1] cantidad, cambiar longitud en funcion de pantalla y tamaño columnas
    private int[] scrollableColumnWidths = {30, 7};

    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;

    private String pcCli;
    private int piDE;

    private static String pcShEmpresa;
    private static String pcShURL;
    private static String pcshDelegacion;
    private static int piShEjer;
    private SQLiteDatabase db;

    private static int piSize = 0;

    public DialogoAcotaFicha.Acotaciones myListener;

    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private final ArrayList<Articulo> lista_art = new ArrayList<>();

    private void llenalist() {
        try {
            // piSize is static, so every instance shares it. It is zeroed here so the count
            // reflects only this run.
            piSize = 0;
            lista_objetivos.clear();
            lista_art.clear();

            Cursor c, cEstCli, cPedLin;
            String cAgenteProm = "";

            String cQuery, cArt = "";
            int iPres = 0;
            String cTexto = "";
            String cAno, cMes, cDia;
            int iNivel;

            // Pasar fecha al formato de la base de datos, para comparar
            String cFechaWork = oGeneral.getFecWork();

            // The work date is turned from positions DD?MM?YYYY into YYYYMMDD, so text comparison
            // in SQL follows date order. A value shorter than 10 characters throws, and the catch
            // below reports it.
            if (cFechaWork == null || cFechaWork.equals("")) {
                cFechaWork = cDia = "";
            } else {
                cDia = cFechaWork.substring(0, 2);
                cMes = cFechaWork.substring(3, 5);
                cAno = cFechaWork.substring(6, 10);
                cFechaWork = cAno + cMes + cDia;
                cDia = cFechaWork;
            }
            // Column order matters. Later reads use 1 article, 2 presentation, 3 description, 6
            // percentage, 7 and 8 start and end dates, 9 level, 10 brand, 11 family, 12 EAN flag,
            // 13 lot, 14 grouping, 15 class.
            cQuery = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES " +
                    ", FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr, fcObjClaA " +
                    " FROM OBJETIVOS " +
                    " WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null) " +
                    " AND fcObjFeFin >= '" + cDia + "'";

            Cursor crTmp = db.rawQuery(cQuery, null);

            if (crTmp.moveToFirst()) {
                do {
                    // Si el objetivo es de marca la $iObjMar contendrá el codigo de la marca por lo tanto se buscan los articulos de dicha marca
                    // para mostrarlos en el combo de los artículos

                    int iLoteProm = 0; // variable para payar si pttenece a un lote o no y otra para pasar como parametro
                    // plCumplido is reset once per objective, not per article. After any article
                    // of a family, brand or class is found fulfilled, the remaining articles skip
                    // every check, so the objective is listed only when none of its articles was
                    // found.
                    boolean plCumplido = false; // variable para controlar el cumplimiento.

                    // Level decides where the articles come from: 1 single article, 2 family, 3
                    // brand, 4 promotion lot, 5 promotion grouping, 6 article class.
                    iNivel = crTmp.getInt(9);

                    if (iNivel == 3) { // marca.
                        cQuery = " Select fcArtCodigo , fiArtPrese From ARTICULOS "
                                + "WHERE fiArtMar = " + crTmp.getInt(10);
                    }
                    if (iNivel == 2) {
                        cQuery = " Select  fcArtCodigo , fiArtPrese  "
                                + "From ARTICULOS WHERE fiArtFam = " + crTmp.getInt(11);
                    }

                    if (iNivel == 4) { // lote.
                        iLoteProm = crTmp.getInt(13);
                        cQuery = " Select  fcLPNom  "
                                + "From LOTESPROM WHERE fiLPNum = " + iLoteProm;
                    }
                    if (iNivel == 5) {	// Agrupación de promoción.
                        cAgenteProm = crTmp.getString(14);
                        cQuery = " Select  fcAgPAgrupacion  "
                                + "From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = '"
                                + cAgenteProm.trim() + "'";
                    }
                    if (iNivel == 6) { //  clas de articulos
                        String cClaA = crTmp.getString(15);
                        cQuery = " SELECT fcVClaCodigo , fiVClaMas " +
                                " FROM VINCLASES " +
                                " WHERE fcVClaTipo = 'ART' AND fcVClaClase = '" + MdShared.RPAD(cClaA, 8) + "'";
                    }

                    // Level 1 and any level outside 2–6 build no query of their own. c is then
                    // opened on whatever cQuery holds, and for those levels it is used only to
                    // drive the loop.
                    c = db.rawQuery(cQuery, null);

                    int iLin = 0;
                    // On a fresh cursor moveToNext lands on the first row. Level 1 enters even
                    // when c is empty, and plContinuar then ends the loop after one pass.
                    if (c.moveToNext() || iNivel == 1) {
                        int iTotal = c.getCount();
                        boolean plContinuar;

                        do {
                            plContinuar = false;
                            iLin++;
                            if (iNivel == 1) { // si es de un articulo , simple cogemos los datos.
                                cArt = crTmp.getString(1);
                                iPres = crTmp.getInt(2);
                                plContinuar = true;
                                iTotal = 1;
                            } else if (iNivel != 4 && iNivel != 5) { // se mira en todo el rango de articulos.
                                cArt = c.getString(0);
                                iPres = c.getInt(1);

                            }

                            String cQueryEst;
                            if (iNivel == 4) {
                                cQueryEst = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + iLoteProm + " AND fcLPPCli = '" + pcCli + "' AND fiLPPDE = " + piDE + " AND fdLPPAplicado > 0 ";
                            } else if (iNivel == 5) {
                                cQueryEst = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = '" + cAgenteProm.trim() + "' AND fcAgAPCli = '" + pcCli + "' AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
                            } else {
                                cQueryEst = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt + "' AND  fiEstPre = " + iPres + " AND fcEstFecha BETWEEN '" +
                                        crTmp.getString(7) + "' AND '" + crTmp.getString(8) + "' AND fcEstCli = '" + pcCli + "' AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                            }

                            cEstCli = db.rawQuery(cQueryEst, null);
                            if (cEstCli.moveToFirst()) plCumplido = true;

                            // Order, kit and EAN checks run only when there are no statistics and
                            // FDOBJPOR is below 100. Objectives at 100 or more never reach the
                            // warning list, because the add below sits inside this block.
                            if (!plCumplido && (!cEstCli.moveToFirst() && crTmp.getFloat(6) < 100)) { // si no hay estadisticas acumuladas para el articulos, miramos si lo encontramos entre los pedidos
                                String cQueryPed;
                                if (iNivel == 4) { // lotes de promo.
                                    // The lot matches when characters 3–8 of fcClaveLP equal the
                                    // lot number padded to six digits; lot 42 becomes "000042".
                                    cQueryPed = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                            " WHERE substr(L.fcClaveLP,3,6) = '" +
                                            String.format(Locale.getDefault(), "%06d", iLoteProm) +
                                            "' AND L.fcPed = C.fcPedido  AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                            " AND TRIM(L.fcTeleventa) = '0'  AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000' " +
                                            " AND C.fcTipoDoc = 'V' ";
                                } else if (iNivel == 5) { // agrupaciones de promoción.
                                    cQueryPed = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                            " WHERE  L.fcPed = C.fcPedido  AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                            " AND TRIM(L.fcTeleventa) = '0'  AND  L.fcClaveAP <> ''" +
                                            "  AND C.fcTipoDoc = 'V' ";
                                } else { // artículos.
                                    cQueryPed = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                            " WHERE L.fcArticulo = '" + cArt + "' AND L.fiPress = " + iPres +
                                            " AND L.fcPed = C.fcPedido  AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                            " AND TRIM(L.fcTeleventa) = '0'  AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                }

                                cPedLin = db.rawQuery(cQueryPed, null);
                                if (cPedLin.moveToFirst()) { // si lo encontramos entre los pedidos, esta cumplido.
                                    // For groupings a row counts only if its code matches. For
                                    // every other level any returned row is enough.
                                    if (iNivel == 5) {
                                        // Mirar si en el registro devuelto a partir de la consulta se encuentra el codigo de la agrupacion de promocion
                                        do {
                                            String strMain = cPedLin.getString(0);
                                            // Only the text before the first tab is compared. For
                                            // "AG1\tX" the code checked is "AG1", and a value
                                            // without a tab is compared whole.
                                            String cNumAP = strMain.split("\\\t")[0];

                                            if (cNumAP.trim().equals(cAgenteProm.trim()))
                                                plCumplido = true;

                                        } while(cPedLin.moveToNext());
                                    } else {
                                        plCumplido = true;
                                    }
                                }

                                // Kits are looked at only for article-based levels, and only when
                                // neither statistics nor orders fulfilled the objective.
                                if (!plCumplido) {    // Si lo encontramos , no comprobamos en los kits
                                    if (iNivel != 4 && iNivel != 5) { // si no se busca una agrupación o un lote, miramos si se encuentra articulo de un kit
                                        plCumplido = EstaEnUnKit(cArt,
                                                iPres,
                                                crTmp.getString(7),
                                                crTmp.getString(8),
                                                crTmp.getFloat(6));
                                    }

                                }

                                // Column 12 equal to "1" enables the same-EAN check, and only for
                                // article-based levels still unfulfilled.
                                if (crTmp.getString(12)!=null ) {
                                    if (iNivel != 4 && iNivel != 5) {         // se busca por el mismo EAN
                                        if (crTmp.getString(12).trim().equals("1")) {
                                            if (!plCumplido) {
                                                plCumplido = MismoEAN(cArt,
                                                        iPres,
                                                        crTmp.getString(7),
                                                        crTmp.getString(8),
                                                        crTmp.getFloat(6));
                                            }
                                        }
                                    }
                                }

                                if (!plCumplido) { // no cumplido: se añade a la lista del aviso.
                                    // An objective is added only on the last pass over its article
                                    // range (iTotal == iLin) and only when the order query
                                    // returned no rows. For level 5, any returned order line keeps
                                    // the objective out, even one whose agrupación code did not
                                    // match.
                                    if (iTotal == iLin && !cPedLin.moveToFirst()) {
                                        piSize++;
                                        // The article is read from the objective's own columns 1
                                        // and 2, not from cArt. When nothing is found, group
                                        // levels get a "NOINFO" placeholder carrying the objective
                                        // description. Level 1 adds nothing but still counts in
                                        // piSize.
                                        oArticulo = gestorART.leeArti(crTmp.getString(1), crTmp.getInt(2));
                                        if (oArticulo != null) {
                                            oArticulo.setlSimple(true);
                                            lista_art.add(oArticulo);
                                        } else {
                                            if (iNivel != 1) {
                                                // Es una familia, una marca, un lote, una agrupación o una clase.
                                                oArticulo = new Articulo(0, "NOINFO", 0,
                                                        crTmp.getString(3), "", 0, 0, 0, 0, 0, 0, 0,
                                                        null, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        null, null, null, null, null,
                                                        null, null, null, null, null,
                                                        0.0f, 0.0f, 0, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, null, null, null, null,
                                                        0.0f, null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f, 0.0f,
                                                        null, null, null, null, null,
                                                        0.0f, null, 0.0f, null, 0.0f, null,
                                                        0.0f, null, 0.0f, null, 0.0f, null,
                                                        0, 0, 0, 0, 0, 0, 0);

                                                oArticulo.setlSimple(true);
                                                lista_art.add(oArticulo);
                                            }
                                        }

                                    }
                                }
                                cPedLin.close();
                            }
                            cEstCli.close();

                        } while (c.moveToNext() && !plContinuar); // repetir mientras haya artículos y no sea simple
                    }
                    c.close();

                } while (crTmp.moveToNext());
            }
            crTmp.close();

            adapter = new ArtListAdapter(getActivity(), lista_art, oCliente);

            // AVISOS.
            String cFecha = oPedidosCab.getFecha();
            // The order date is reformatted the same way as the work date, but with no empty
            // check. A null or short value throws into the catch.
            cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

            // Notices aimed at every client (blank FCAVICLI) or at this client and DE, flagged
            // '1', for exactly the order date.
            String cQueryAvi = "SELECT fcAviTexto FROM AVISOS " +
                    " WHERE (TRIM(FCAVICLI) = ''  OR (FCAVICLI = '" + pcCli + "' and fiAviDE = " + piDE + ")) " +
                    "AND fcSiAviso = '1' AND fcAviFecha = '" + cFecha + "'";

            Cursor cr = db.rawQuery(cQueryAvi, null);
            if (cr.moveToFirst()) {
                do {
                    // Each notice is prefixed with a newline, so a non-empty text starts with
                    // "\n".
                    cTexto = cTexto + "\n" + cr.getString(0).trim();
                } while (cr.moveToNext());
            }
            cr.close();

            // The dialog appears when there are notices, unfulfilled objectives, or both.
            if (!cTexto.equals("") || piSize > 0)
                dialogoAviso("Avisos", cTexto, "", adapter);

        } catch (Exception e) {
            // Any failure stops the whole build and shows the method name with the message. The
            // lists may be left partly filled and no dialog is shown.
            Toast.makeText(getActivity(), "LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Column widths depend on pixel width over 1000, density and orientation. The quantity column
     * grows with the configured quantity decimals; with 2 decimals, +9 gives 11.
     */
    private void AjustarCeldas() {

        if (piPantawidth > 1000) { //moviles grandes, tablets más grandes, algunos alta resolucion con calculo erroneo
            if (pfPantaDensity > 2) {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                }

                // Taller rows and header are used only for wide screens with density above 2.
                // Every other case keeps 80.
                fixedRowHeight = 100;
                fixedHeaderHeight = 100;

            } else if (pfPantaDensity == 2) {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                }
            } else if(pfPantaDensity<=1){
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 4}; // Descripción y Cantidad
                }
            }else {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 7}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 7}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 8}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 8}; // Descripción y Cantidad
                }
            }
        } else { // pantalla pequeña tipica de moviles, en esta pantalla se muestra al ojo OK.
            if (pfPantaDensity > 1) {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{34, oGeneral.getDeciCan() + 11}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{34, oGeneral.getDeciCan() + 11}; // Descripción y Cantidad
                }
            } else {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 11}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 11}; // Descripción y Cantidad
                }
            }
        }
    }

    private void pintacolorTV(boolean b) {
        try {
            // Orange background and "Ordenando" while sorting, green and "Ordena" otherwise.
            if (b) {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
                tvOrdena.setText("Ordenando");
            } else {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
                tvOrdena.setText("Ordena");
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    private Menu myMenu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.

        leeParametros();

        getActivity().setTitle("Ficha consumos");

        getActivity().getMenuInflater().inflate(R.menu.ficha, menu);

        // Item 0 is the inflated notifications entry, shown only when TieneNotifica is true.
        menu.getItem(0).setVisible(false);
        if (TieneNotifica())
            menu.getItem(0).setVisible(true);

        // Add customs menu items
        menu.add(Menu.NONE, 1, Menu.NONE, "Estadisticas");
        // Positions 1–3 point to the items added here only while the inflated menu holds a single
        // item.
        menu.getItem(1).setEnabled(true);

        menu.add(Menu.NONE, 2, Menu.NONE, "Filtrado");
        menu.getItem(2).setEnabled(true);

        menu.add(Menu.NONE, 3, Menu.NONE, "Condiciones");
        menu.getItem(3).setEnabled(true);

        this.myMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
            case 1:
                consultaEstadisticas();
                break;
            case 2:
                consultaFiltrado();
                break;
            case 3:
                consultaCondiciones();
                break;
            case R.id.action_notificaciones:

                Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);

                iNoti.putExtra("pcShURL", pcShURL);
                iNoti.putExtra("pcPantalla", "FrmFicha");
                iNoti.putExtra("pcCliente", pcCli);
                // Empresa and delegación must hold integer text, or parseInt throws here.
                iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                iNoti.putExtra("piEjercicio", piShEjer);
                iNoti.putExtra("piDE", piDE);
                iNoti.putExtra("piAge", oAgente.getCodigo());
                iNoti.putExtra("plAutomati", false);

                ReturnNoti.launch(iNoti);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // region FILTRADO
    private void consultaFiltrado() {
        DialogoAcotaFicha cdd = new DialogoAcotaFicha(getActivity(), myListener);
        // A transparent window background lets only the dialog's own layout show.
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog queries through the fragment's open database.
        cdd.db = db;
        cdd.show();
    }
    // endregion

    // region ESTADISTICAS
    private void consultaEstadisticas() {
        try
        {
            boolean lDos;

            Intent intent = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());
            // Only a trimmed "1" counts as true. A null value throws and is shown in the toast.
            lDos = oPedidosCab.getDos().trim().equals("1");
            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            intent.putExtras(bundle);

            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    // endregion

    // region ARTICULOS SIN CONSUMO
    private void consultaSinConsumir() {
        try
        {
            boolean lDos;

            Intent intent = new Intent(getActivity(), FrmArtSinConsumir.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());
            lDos = oPedidosCab.getDos().trim().equals("1");
            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            intent.putExtras(bundle);

            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    // endregion

}
