package jalvolix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorArt;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Objetivos;
import jalvolix.beans.PedidosCab;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

// Fragment of the customer card. Among other things it builds the list of articles whose
// objectives the customer has not met yet, checking them against sales, orders and applied
// promotions, and adjusts the column widths to the screen.
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener  {
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<Objetivos>();
    private final ArrayList<Articulo> lista_art = new ArrayList<Articulo>();
    private ArtListAdapter adapter;

    private Articulo oArticulo;
    private Cliente oCliente;
    private PedidosCab oPedidosCab;
    private General oGeneral;
    private GestorArt gestorART;

    private String pcCli;
    private int piDE;
    private SQLiteDatabase db;
    private boolean plNotaE = false;

    private int piPantawidth;
    private int piPantaheight;
    private float pfPantaDensity;

    /**
     * Rebuilds lista_art with the articles of objectives that this customer and piDE have not met
     * yet, then shows them together with the notices for the order date. The list and piSize are
     * reset at every call.
     */
    private void llenalist() {
        try {
            piSize = 0;
            lista_objetivos.clear();
            lista_art.clear();

            String cQuery;
            Cursor crTmp;

            String cTexto = "";
            String cQuery2 = "";
            String cQuery9 = "";
            String cArt = "";
            int iPres = 0;
            int iLoteProm = 0;
            String cAGProm = "", cClaA = "";

            int i = 0;
            String cFecWork = oGeneral.getFecWork();

            String cDia = "";
            String cMes = "";
            String cAno = "";

            // The working date arrives as dd/mm/yyyy and is turned into yyyymmdd, so text
            // comparison follows date order. An empty or null date gives '', and the end-date
            // filter then accepts every non-null end date. A non-empty value shorter than ten
            // characters throws and ends in the toast below.
            if (cFecWork == null || cFecWork.equals("")) {
                cFecWork = "";
            } else {
                cDia = cFecWork.substring(0, 2);
                cMes = cFecWork.substring(3, 5);
                cAno = cFecWork.substring(6, 10);
                cFecWork = cAno + cMes + cDia;
            }

            cQuery = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr, fcObjClaA ";
            cQuery += " FROM OBJETIVOS ";
            // Only type '3' objectives whose notice flag is not '0' (or is null) and whose end
            // date has not passed.
            cQuery += " WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null) ";
            cQuery += " AND fcObjFeFin >= '" + cFecWork + "'";

            crTmp = db.rawQuery(cQuery, null);
            if (crTmp.moveToFirst()) {
                do {
                    Cursor cTmp;
                    // plCumplido lives across all rows of the group. Once one article of a brand,
                    // family or class meets the objective, the remaining rows skip every query and
                    // nothing is listed.
                    boolean plCumplido = false;
                    int iNivel = crTmp.getInt(9);

                    if (iNivel == 3) { //MARCA
                        cQuery = " Select fcArtCodigo , fiArtPrese ";
                        cQuery += "From ARTICULOS ";
                        cQuery += "WHERE fiArtMar = " + crTmp.getInt(10);
                    }
                    if (iNivel == 2) {//FAMILIA
                        cQuery = " Select  fcArtCodigo , fiArtPrese ";
                        cQuery += " From ARTICULOS ";
                        cQuery += " WHERE fiArtFam = " + crTmp.getInt(11);
                    }
                    if (iNivel == 4) {//LOTE PROMOCIONAL
                        iLoteProm = crTmp.getInt(13);
                        cQuery = " Select  fcLPNom ";
                        cQuery += " From LOTESPROM ";
                        cQuery += " WHERE fiLPNum = " + iLoteProm;
                    }
                    if (iNivel == 5) {//AGRUPACION PROMOCIONAL
                        cAGProm = crTmp.getString(14);
                        cQuery = " Select  fcAgPAgrupacion ";
                        cQuery += " From AGPROMOS ";
                        cQuery += " WHERE TRIM(fcAgPAgrupacion) = '" + cAGProm.trim() + "'";
                    }
                    if (iNivel == 6) {//CLASE ARTICULO
                        cClaA = crTmp.getString(15);
                        cQuery = " SELECT fcVClaCodigo , fiVClaMas ";
                        cQuery += " FROM VINCLASES ";
                        cQuery += " WHERE fcVClaTipo = 'ART' AND fcVClaClase = '" + MdShared.RPAD(cClaA, 8) + "'";
                    }

                    cTmp = db.rawQuery(cQuery, null);
                    i = 0;
                    // moveToNext runs first in every case, so the group cursor sits on its first
                    // row. Level 1 needs no group rows because the article comes from the
                    // objective itself, and the loop then runs exactly once.
                    if (cTmp.moveToNext() || iNivel == 1) {//MOVER AL SIGUIENTE
                        // Together with i, the row count marks the last pass, which is where the
                        // decision to list is taken.
                        int iTotal = cTmp.getCount();

                        boolean Finb = false;
                        while (!Finb) {
                            i++;

                            if (iNivel == 1) {
                                cArt = crTmp.getString(1);
                                iPres = crTmp.getInt(2);
                                Finb = true;
                                iTotal = 1;
                            } else {
                                // Levels 4 and 5 take no article from the group rows. Each pass
                                // repeats the same applied-lot or applied-grouping check, and cArt
                                // and iPres keep whatever the previous objective left.
                                if (!(iNivel == 4) && !(iNivel == 5)) {
                                    cArt = cTmp.getString(0);
                                    iPres = cTmp.getInt(1);
                                }
                            }
                            if (iNivel == 4) {
                                cQuery2 = "SELECT * FROM  LOTESCLIAP  ";
                                cQuery2 += "WHERE fiLPPNum = " + iLoteProm + " AND fcLPPCli = '" + pcCli + "'";
                                cQuery2 += " AND fiLPPDE = " + piDE + " AND fdLPPAplicado > 0 ";
                            } else if (iNivel == 5) {
                                cQuery2 = "SELECT * FROM  AGPROMOSAPLI  ";
                                cQuery2 += "WHERE TRIM(fcAgApAgrupacion) = '" + cAGProm.trim() + "' AND fcAgAPCli = '" + pcCli + "'";
                                cQuery2 += " AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
                            } else {
                                cQuery2 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt + "' AND  fiEstPre = " + iPres;
                                cQuery2 += " AND fcEstFecha BETWEEN '" + crTmp.getString(7) + "' AND '" + crTmp.getString(8) + "'";
                                cQuery2 += " AND fcEstCli = '" + pcCli + "'";
                                cQuery2 += " AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                            }
                            Cursor cEstCli = db.rawQuery(cQuery2, null);
                            if (cEstCli.moveToFirst()) {
                                plCumplido = true;
                            }
                            if (!plCumplido && !cEstCli.moveToFirst()) {
                                // Column 6 is the objective percentage. Orders, kits, barcodes and
                                // the listing itself are all inside this branch, so an objective
                                // at 100 or more is never listed, even with no sales.
                                if (crTmp.getFloat(6) < 100) {

                                    if (iNivel == 4) {//LOTE PROMOCIONAL
                                        cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                                        // The lot number is zero-padded to six digits and compared
                                        // with characters 3 to 8 of the line key. For example, lot
                                        // 42 matches "000042".
                                        cQuery9 += " WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", iLoteProm) + "'";
                                        cQuery9 += " AND L.fcPed = C.fcPedido ";
                                        cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                                        cQuery9 += " AND C.fiDE = " + piDE;
                                        cQuery9 += " AND TRIM(L.fcTeleventa) = '0' ";
                                        cQuery9 += " AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000' ";
                                        cQuery9 += " AND C.fcTipoDoc = 'V' ";
                                    } else if (iNivel == 5) {//AGRUPACION PROMOCIONAL
                                        cQuery9 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                                        cQuery9 += " WHERE " +
                                                " L.fcPed = C.fcPedido ";
                                        cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                                        cQuery9 += " AND C.fiDE = " + piDE;
                                        cQuery9 += " AND TRIM(L.fcTeleventa) = '0' ";
                                        cQuery9 += " AND  L.fcClaveAP <> ''" + " ";
                                        cQuery9 += " AND C.fcTipoDoc = 'V' ";
                                    } else {
                                        cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                                        cQuery9 += " WHERE L.fcArticulo = '" + cArt + "' AND L.fiPress = " + iPres;
                                        cQuery9 += " AND L.fcPed = C.fcPedido ";
                                        cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                                        cQuery9 += " AND C.fiDE = " + piDE;
                                        cQuery9 += " AND TRIM(L.fcTeleventa) = '0' ";
                                        cQuery9 += " AND L.fdCan > 0 ";
                                        cQuery9 += " AND C.fcTipoDoc = 'V' ";
                                    }

                                    Cursor cPedLin = db.rawQuery(cQuery9, null);
                                    if (cPedLin.moveToFirst()) {
                                        if (iNivel == 5) {
                                            do {
                                                String strMain = cPedLin.getString(0);
                                                // The key is split on tab characters, and only its
                                                // first field is compared with the grouping code,
                                                // both trimmed.
                                                String[] parts = strMain.split("\\\t");
                                                String cNumAP = parts[0];

                                                if (cNumAP.trim().equals(cAGProm.trim())) {
                                                    plCumplido = true;
                                                }
                                            } while (cPedLin.moveToNext());
                                        } else {
                                            plCumplido = true;
                                        }
                                    }
                                    if (!plCumplido && !(iNivel == 4 || iNivel == 5)) {
                                        //MIRO SI EL ARTICULO ESTÁ INCLUIDO EN ALGUN KIT
                                        plCumplido = EstaEnUnKit(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                    }
                                    // Column 12 equal to "1" after trimming enables the check
                                    // across articles that share a barcode. A null column skips
                                    // it, and lots and groupings never use it.
                                    if (!(crTmp.getString(12) == null) && !(iNivel == 4 || iNivel == 5)) {
                                        if (crTmp.getString(12).trim().equals("1") && !plCumplido) {
                                            plCumplido = MismoEAN(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                        }
                                    }
                                    // The objective is listed only on the last row of its group (i
                                    // equals the row count), only when no row met it, and only
                                    // when the order query returned nothing. For level 5, any
                                    // sales-order line with a non-empty promotion key therefore
                                    // blocks the listing, even one whose grouping differs.
                                    if (!plCumplido && (iTotal == i) && !cPedLin.moveToFirst()) {
                                        piSize += 1;
                                        // The article is read with the objective's own code and
                                        // presentation (columns 1 and 2), not the current group
                                        // row. If it is not found, levels other than 1 get a
                                        // placeholder carrying the objective description. Level 1
                                        // adds nothing, although piSize was already counted.
                                        oArticulo = gestorART.leeArti(crTmp.getString(1), crTmp.getInt(2));
                                        if (oArticulo != null) {
                                            oArticulo.setlSimple(true);
                                            lista_art.add(oArticulo);
                                        } else {
                                            if (iNivel != 1) {
                                                oArticulo = new Articulo(0, "NOINFO", 0, crTmp.getString(3), "", 0, 0, 0, 0, 0,
                                                        0, 0, null, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, null, null, null,
                                                        null, null, null, null, null, null, null, 0.0F, 0.0F, 0, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, null, null, null, null, 0.0F, null, null, 0, 0.0F,
                                                        null, null, 0, 0.0F, null, null, 0, 0.0F, null, null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null, null, 0, 0.0F, 0.0F, null, null, null, null, null,
                                                        0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null,
                                                        0, 0, 0, 0, 0, 0, 0);
                                                oArticulo.setlSimple(true);
                                                lista_art.add(oArticulo);
                                            }
                                        }
                                    }
                                    cPedLin.close();
                                }
                            }
                            cEstCli.close();
                            if (!cTmp.moveToNext()) {
                                Finb = true;
                            }
                        }
                    }
                    cTmp.close();
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            adapter = new ArtListAdapter(getActivity(), lista_art, oCliente);

            String cFecha = oPedidosCab.getFecha();
            // The same dd/mm/yyyy to yyyymmdd reorder, with no empty check here. A short value
            // throws and is reported by the catch.
            cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);
            // Notices with a blank customer code apply to everyone; the others must match this
            // customer and piDE. Only active notices dated exactly on the order date are shown.
            String cQueryAvi = "SELECT fcAviTexto FROM AVISOS " +
                    " WHERE (TRIM(FCAVICLI) = '' " +
                    " OR (FCAVICLI = '" + pcCli + "' and fiAviDE = " + piDE + "))" +
                    " AND fcSiAviso = '1' AND fcAviFecha = '" + cFecha + "'";
            Cursor cr = db.rawQuery(cQueryAvi, null);
            if (cr.moveToFirst()) {
                do {
                    // Each text is prefixed with a newline, so a non-empty result begins with one.
                    cTexto = cTexto + "\n" + cr.getString(0).trim();
                } while (cr.moveToNext());
            }
            cr.close();

            // The dialog opens when there are notices, pending objectives or both. The adapter is
            // passed even when the list is empty.
            if (!cTexto.equals("") || piSize > 0) {
                dialogoAviso("Avisos", cTexto, "", adapter);
            }
        } catch (Exception e) {
            // Any exception, including the substring ones on the dates, stops the build and is
            // reported only as a short toast naming this method.
            Toast.makeText(getActivity(), "LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks whether the article/presentation is a component of any kit, and whether such a kit
     * has sales in the date range for this customer and piDE or, when dObjCon is below 100, a
     * sales-order line. It stops at the first kit that meets this and returns false when the
     * article is in no kit. plNotaE selects NESTCLI instead of ESTCLI, whereas the main list
     * always reads ESTCLI.
     */
    private boolean EstaEnUnKit(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        boolean lCumplido = false;
        String cKitArt;
        int iKitPre;

        /* Miro si el articulo/presen está en algún kit */
        String cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = '" + cArt + "' AND fiKtsComPresentacion =" + iPres;
        Cursor ckit = db.rawQuery(cQ, null);
        if (ckit.moveToFirst()) {
            do {
                cKitArt = ckit.getString(0);
                iKitPre = ckit.getInt(1);
                String cQuery8 = "";
                if (plNotaE) {
                    cQuery8 = "SELECT * FROM NESTCLI WHERE fcNEstArt = '" + cKitArt + "' AND  fiNEstPre = " + iKitPre;
                } else {
                    cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cKitArt + "' AND  fiEstPre = " + iKitPre;
                }

                if (plNotaE) {
                    cQuery8 += " AND fcNEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'";
                    cQuery8 += " AND fcNEstCli = '" + pcCli + "'";
                    cQuery8 += " AND fiNEstDE = " + piDE + " And fdNEstCan > 0 ";
                } else {
                    cQuery8 += " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'";
                    cQuery8 += " AND fcEstCli = '" + pcCli + "'";
                    cQuery8 += " AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                }

                Cursor cEstCli2 = db.rawQuery(cQuery8, null);
                if (cEstCli2.moveToFirst()) {
                    lCumplido = true;
                }
                if (!lCumplido && !cEstCli2.moveToFirst()) {
                    if (dObjCon < 100) {
                        // Unlike the order query in the main list, this one has no fcTeleventa
                        // filter.
                        String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                        cQuery9 += "WHERE L.fcArticulo = '" + cKitArt + "' AND L.fiPress =" + iKitPre;
                        cQuery9 += " AND L.fcPed = C.fcPedido ";
                        cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                        cQuery9 += " AND C.fiDE = " + piDE;
                        cQuery9 += " AND L.fdCan > 0 ";
                        cQuery9 += " AND C.fcTipoDoc = 'V' ";
                        Cursor cPedLin = db.rawQuery(cQuery9, null);
                        if (cPedLin.moveToFirst()) {
                            lCumplido = true;
                        } else {
                            lCumplido = false;
                        }
                        cPedLin.close();
                    }
                }
                cEstCli2.close();
            } while (ckit.moveToNext() && !lCumplido);
        }
        return lCumplido;
    }

    /**
     * For every barcode of the article, walks all article/presentations sharing that code, the
     * article itself included. For each it checks sales, the kits it belongs to and, when dObjCon
     * is below 100, its sales-order lines, and it returns at the first match.
     */
    private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        boolean lCumplido = false;
        String cArt1;
        int iPres1;
        /* Miro los articulos/presen que comparten código de barras con éste */
        String cQ1 = "SELECT fcBarrCod FROM CODBARR\tWHERE fcBarrArt = '" + cArt + "'AND fiBarrPrese = " + iPres;
        Cursor c1 = db.rawQuery(cQ1, null);
        if (c1.moveToFirst()) {
            do {
                String cQ2 = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = '" + c1.getString(0).trim() + "'";
                Cursor c2 = db.rawQuery(cQ2, null);
                if (c2.moveToFirst()) {
                    do {
                        cArt1 = c2.getString(0);
                        iPres1 = c2.getInt(1);

                        String cQuery8 = "";
                        if (plNotaE) {
                            cQuery8 = "SELECT * FROM NESTCLI WHERE fcNEstArt = '" + cArt1 + "' AND  fiNEstPre = " + iPres1;
                        } else {
                            cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt1 + "' AND  fiEstPre = " + iPres1;
                        }

                        if (plNotaE) {
                            cQuery8 += " AND fcNEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'";
                            cQuery8 += " AND fcNEstCli = '" + pcCli + "'";
                            cQuery8 += " AND fiNEstDE = " + piDE + " And fdNEstCan > 0 ";
                        } else {
                            cQuery8 += " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'";
                            cQuery8 += " AND fcEstCli = '" + pcCli + "'";
                            cQuery8 += " AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                        }
                        Cursor cEstCli2 = db.rawQuery(cQuery8, null);
                        if (cEstCli2.moveToFirst()) {
                            lCumplido = true;
                        }
                        /* VER SI ESTÁ INCLUIDO EN UN KIT */
                        if (!lCumplido) {
                            lCumplido = EstaEnUnKit(cArt1, iPres1, cFecha1, cFecha2, dObjCon);
                        }
                        if (!lCumplido && !cEstCli2.moveToFirst()) {
                            if (dObjCon < 100) {
                                String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                                cQuery9 += "WHERE L.fcArticulo = '" + cArt1 + "' AND L.fiPress =" + iPres1;
                                cQuery9 += " AND L.fcPed = C.fcPedido ";
                                cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                                cQuery9 += " AND C.fiDE = " + piDE;
                                cQuery9 += " AND L.fdCan > 0 ";
                                cQuery9 += " AND C.fcTipoDoc = 'V' ";
                                Cursor cPedLin = db.rawQuery(cQuery9, null);
                                if (cPedLin.moveToFirst()) {
                                    lCumplido = true;
                                } else {
                                    lCumplido = false;
                                }
                                cPedLin.close();
                            }
                        }
                        cEstCli2.close();
                    } while (c2.moveToNext() && !lCumplido);
                }
                c2.close();
            } while (c1.moveToNext() && !lCumplido);
        }
        c1.close();
        return lCumplido;
    }

    /**
     * Chooses column widths from the screen size in pixels, the density and the orientation. The
     * second width grows with the configured decimal count; for example, 2 decimals in the first
     * branch gives 11. Only the high-density large-screen branch changes the row and header
     * heights, and the others leave them as they are (80 by default).
     */
    private void AjustarCeldas() {
        if (piPantawidth > 1000 && pfPantaDensity > 2) { // Pantalla grande alta densidad
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
            } else {
                tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
            }
            fixedRowHeight = 100;
            fixedHeaderHeight = 100;
        } else if (piPantawidth > 1000 && pfPantaDensity == 2) { // Pantalla grande media densidad
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
            } else {
                tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9};
            }

        } else if (piPantawidth > 1000 && pfPantaDensity <= 1) { //Pantalla grande baja densidad
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5};
            } else {
                tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 4};
            }
        } else if (piPantawidth > 1000) { //Pantalla grande densidad intermedia
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 7};
            } else {
                tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 8};
            }
        } else { //CUALQUIER PANTALLA PEQUEÑA
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
            } else if (pfPantaDensity > 1) {
                tabLinFijaWidths = new int[]{34, oGeneral.getDeciCan() + 11};
                scrollableColumnWidths = new int[]{34, oGeneral.getDeciCan() + 11};
            } else {
                tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 11};
            }
        }
    }

    private int[] tabLinFijaWidths = {30, 7};
    private int[] scrollableColumnWidths = {30, 7};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    /**
     * Counts the objectives found pending. It can exceed the number of articles in lista_art when
     * a level-1 article is not found.
     */
    int piSize = 0;

}
