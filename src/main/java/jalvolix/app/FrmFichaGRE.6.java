package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

/**
 * Sheet screen with two tables kept side by side. tabLinFija holds the code, type, description and
 * quantity columns, and tabLinScroll holds one cell per day column. Both rows of a line must be
 * added in the same order so they stay aligned.
 */
public class FrmFichaGRE extends Fragment
        implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private static String pcFichaCriterio;
    TableLayout tabLinFija;
    TableLayout tabLinScroll;

    /**
     * 07 is an octal literal because of the leading zero. Its value is 7, and 08 or 09 would not
     * compile. Index 0 is the width of the description column and index 1 is the width of every
     * other cell.
     */
    private int[] scrollableColumnWidths = new int[]{30, 07};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private SQLiteDatabase db;
    private final String[] pcDDMM = {"", "", "", "", "", "", "", "", "", "", "", "", ""
            , "", "", "", "", "", "", "", "", "", ""
            , "", "", "", "", "", "", "", ""
            , "", "", "", "", ""};

    private final String[] pcAC = {"", "", "", "", "", "", "", "", "", "", "", "", ""
            , "", "", "", "", "", "", "", "", "", ""
            , "", "", "", "", "", "", "", ""
            , "", "", "", "", ""};

    private final String[] pcACcad = {"", "", "", "", "", "", "", "", "", "", "", "", ""
            , "", "", "", "", "", "", "", "", "", ""
            , "", "", "", "", "", "", "", ""
            , "", "", "", "", ""};

    private String pcOrden = "";
    private String pcCli;
    private boolean plOrdenArtiDes;
    private boolean plOrdenArtiFam;
    private boolean plDesFicha;
    private int piDE;
    private int piDeciCan;
    private String pcProvNota;
    int piNumFila = 1;
    boolean plOcultarArticulos = true;
    String pcPrimeraFamilia;
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    private int piMaxCeldas = 350;
    private boolean plNotaE = false;

    /**
     * Rebuilds the sheet. Each family from FichaGRE, or from FichaGREN when plNotaE is set, gets
     * one row in the fixed table and one row in the scrolling table. Each of its articles then
     * gets a pair of rows in the same way. The expiry matrices are filled along the way. Returns
     * false after showing the error text if anything throws, and true only when the whole build
     * finished.
     */
    private boolean CargaCUERPO() {

        try {

            // Numbering starts at 1, so matrix row 0 is never used by this method.
            piNumFila = 1;
            int iBus;
            boolean lYaExiste;
            String cCan;
            String cDes;
            int iTipo;
            String cArt;
            String cOrdArt;
            int iPress;
            String cDDMM;
            String cCaduca;

            // The matrices are created only once and then reused. They have one row per sheet
            // line, up to piMaxCeldas, and 26 day slots. Index 0 of each row is never written by
            // this method because the day loops start at 1.
            if (pcMatrizCaducidad
                    == null) {
                pcMatrizCaducidad
                        = new String[
                        piMaxCeldas][26];
            }

            if (pcMatrizCaducidadCant
                    == null) {
                pcMatrizCaducidadCant
                        = new String[
                        piMaxCeldas][26];
            }

            // Every slot is reset to "0" on each load, so no expiry flag or quantity carries over
            // from the previous client. The "0" also keeps Integer.valueOf on these cells from
            // failing.
            for (
                    int iBus1 = 0;
                    iBus1 < piMaxCeldas;
                    iBus1++) {
                for (
                        int iBus2 = 0;
                        iBus2 < 26;
                        iBus2++) {
                    pcMatrizCaducidad[iBus1][iBus2] = "0";
                    pcMatrizCaducidadCant[iBus1][iBus2] = "0";
                }
            }

            // TmpFichArti is emptied before the sheet is rebuilt.
            db.execSQL("DELETE FROM TmpFichArti");

            TableRow row;
            row = new TableRow(getActivity());
            String cQuery;

            if (plNotaE) {
                cQuery = "SELECT distinct "
                        + "FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, "
                        + "FichaGREN.fiChagNFam, FichaGREN.fcChagNTip";
            } else {
                cQuery = "SELECT distinct "
                        + "FichaGRE.fcChagCli, FichaGRE.fiChagDE, "
                        + "FichaGRE.fiChagFam, FichaGRE.fcChagTip";
            }

            // Exactly one of the criterion blocks "0" to "5" should match. Any other value leaves
            // cQuery without a FROM clause, so rawQuery throws and the method returns false
            // through the catch. A null pcFichaCriterio ends the same way.
            if (pcFichaCriterio.trim().equals("0")) {
                //Por División

                if (plNotaE) {

                    cQuery = cQuery + ", Divisiones.fcInlNom "
                            + " FROM FichaGREN, Divisiones "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Divisiones.fiDivCod "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {
                    cQuery = cQuery + ", Divisiones.fcInlNom"
                            + " FROM FichaGRE, Divisiones"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Divisiones.fiDivCod"
                            + " AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("1")) {
                //Por Familia Real
                if (plNotaE) {

                    cQuery = cQuery + ", Familias.fcFamNom "
                            + " FROM FichaGREN, Familias "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Familias.fiFamCod "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {

                    cQuery = cQuery + ", Familias.fcFamNom"
                            + " FROM FichaGRE, Familias"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Familias.fiFamCod"
                            + " AND FichaGRE.fcChagTip <> 1";
                }
            }

            if (pcFichaCriterio.trim().equals("2")) {
                //Por Grupo

                if (plNotaE) {

                    cQuery = cQuery + ", Grupos.fcGruNombre "
                            + " FROM FichaGREN, Grupos "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Grupos.fiGruCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {

                    cQuery = cQuery + ", Grupos.fcGruNombre"
                            + " FROM FichaGRE, Grupos"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Grupos.fiGruCodigo"
                            + " AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("3")) {
                //Por Seccion

                if (plNotaE) {

                    cQuery = cQuery + ", Secciones.fcSecDescripcion "
                            + " FROM FichaGREN, Secciones "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Secciones.fiSecCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {

                    cQuery = cQuery + ", Secciones.fcSecDescripcion"
                            + " FROM FichaGRE, Secciones"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Secciones.fiSecCodigo"
                            + " AND FichaGRE.fcChagTip <> 1";
                }
            }

            if (pcFichaCriterio.trim().equals("4")) {
                //Por Fabricante

                if (plNotaE) {
                    cQuery = cQuery + ", Fabricantes.fcFabNombre "
                            + " FROM FichaGREN, Fabricantes "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Fabricantes.fiFabCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {
                    cQuery = cQuery + ", Fabricantes.fcFabNombre"
                            + " FROM FichaGRE, Fabricantes"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Fabricantes.fiFabCodigo"
                            + " AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("5")) {
                //Por Marca

                if (plNotaE) {
                    cQuery = cQuery + ", Marcas.fcMarDescripcion"
                            + " FROM FichaGREN, Marcas "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Marcas.fiMarCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {

                    cQuery = cQuery + ", Marcas.fcMarDescripcion"
                            + " FROM FichaGRE, Marcas"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Marcas.fiMarCodigo"
                            + " AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcOrden == null) {
                if (plNotaE) {
                    pcOrden = " ORDER BY FichaGREN.fiChagNFam";
                } else {
                    pcOrden = " ORDER BY FichaGRE.fiChagFam";
                }
            }

            // pcOrden starts as an empty string, so the default family order above applies only
            // when it has been set to null. With an empty pcOrden, no ORDER BY is added.
            cQuery = cQuery + pcOrden;

            // Cliente y proveedor van como parámetros de la consulta
            String[] aArgs;
            if (plNotaE) {
                aArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
            } else {
                aArgs = new String[]{String.valueOf(pcCli)};
            }

            Cursor ZDb = null;
            ZDb = db.rawQuery(cQuery, aArgs);

            int iPrime = 1;

            String cFam;
            if (ZDb.moveToFirst()) {

                do {

                    // pcPrimeraFamilia keeps the family code of the first row returned, in the
                    // order set by pcOrden.
                    if (iPrime == 1) {
                        iPrime = 2;
                        pcPrimeraFamilia = ZDb.getString(2);
                    }

                    // Main query columns: 0 client, 1 DE, 2 family code, 3 type, 4 the name taken
                    // from the table chosen by the criterion.
                    cFam = ZDb.getString(2);

                    // iTipo is fixed at 2. It is shown in the type column, and it makes the
                    // article block below run for every family.
                    iTipo = 2;

                    cDes = ZDb.getString(4);

                    lYaExiste = false;

                    if (!lYaExiste) {

                        row = new TableRow(getActivity());
                        row.setClickable(true);
                        row.setOnClickListener(this);
                        // Row ids mark the kind of row: 1 is the fixed family row, 2 the scrolling
                        // family row, 3 the fixed article row, 4 the scrolling article row. The
                        // tag is piNumFila, which is shared by both halves of one line.
                        row.setId(1);
                        row.setTag(piNumFila);

                        row.setLayoutParams(wrapWrapTableRowParams);
                        row.setGravity(Gravity.CENTER);

                        row.addView(makeTableRowWithText(
                                "CF",
                                0,
                                cFam, scrollableColumnWidths[1],
                                fixedRowHeight));
                        row.addView(makeTableRowWithText(
                                "CF",
                                0,
                                String.format(Locale.getDefault(), "%d", iTipo), scrollableColumnWidths[1],
                                fixedRowHeight));
                        row.addView(makeTableRowWithText(
                                "CF",
                                0,
                                cDes, scrollableColumnWidths[0],
                                fixedRowHeight));

                        cArt = "";
                        iPress = 0;

                        CantidadYA(cFam, cArt, iPress);

                        cCan = "";

                        // The family code is placed into the SQL text directly, so it must be
                        // numeric. Only the first matching TmpFicha row is read, and a quantity of
                        // zero is shown as an empty cell.
                        cQuery = "SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = ";

                        cQuery = cQuery + cFam;
                        Cursor ZDb2 = null;
                        ZDb2 = db.rawQuery(cQuery, null);
                        if (ZDb2.moveToFirst()) {
                            float dYaCan = ZDb2.getFloat(0);
                            if (dYaCan != 0) {
                                cCan = fFormataCan(dYaCan,
                                        4, piDeciCan);
                            }
                            ZDb2.close();
                        }

                        row.addView(makeTableRowWithText(
                                "CS",
                                4,
                                cCan, scrollableColumnWidths[1],
                                fixedRowHeight));

                        tabLinFija.addView(row);

                        row = new TableRow(getActivity());
                        row.setClickable(true);
                        row.setOnClickListener(this);

                        row.setId(2);
                        row.setTag(piNumFila);

                        row.setLayoutParams(wrapWrapTableRowParams);
                        row.setGravity(Gravity.CENTER);

                        //LIMPIAR MATRIZ

                        for (iBus = 0; iBus < 26; iBus++) {
                            pcAC[iBus] = "";
                            pcACcad[iBus] = "0";
                        }

                        // Family-level entries are the rows whose article code is blank after
                        // TRIM. They are read in descending day order, so when a day appears
                        // twice, the later row read overwrites the earlier one.
                        if (plNotaE) {
                            cQuery = "SELECT FichaGREN.fcChagNDia, "
                                    + "FichaGREN.fdChagNAC, "
                                    + "FichaGREN.fcChagNTipCad,  "
                                    + "FichaGREN.fdChagNACD  "
                                    + "FROM FichaGREN  WHERE FichaGREN.fcChagNCli = ? "
                                    + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGREN.fiChagNFam = " + cFam
                                    + "  AND FichaGREN.fcChagNProv  = ? "
                                    + " AND TRIM(FichaGREN.fcChagNArt) = ''"
                                    + " ORDER BY FichaGREN.fcChagNDia  DESC";

                        } else {
                            cQuery = "SELECT FichaGRE.fcChagDia, "
                                    + "FichaGRE.fdChagAC, "
                                    + "FichaGRE.fcChagTipCad, "
                                    + "FichaGRE.fdChagACD "
                                    + "FROM FichaGRE "
                                    + "WHERE FichaGRE.fcChagCli = ?"
                                    + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGRE.fiChagFam = " + cFam
                                    + " AND TRIM(FichaGRE.fcChagArt) = ''"
                                    + " ORDER BY FichaGRE.fcChagDia  DESC";
                        }

                        Cursor ZDb3 = null;
                        // Reuses aArgs, so this query must keep the same placeholders, in the same
                        // order, as the main query: client and provider when plNotaE is set,
                        // client only otherwise. A change in the count of ? marks on one side
                        // alone makes rawQuery throw.
                        ZDb3 = db.rawQuery(cQuery, aArgs);
                        if (ZDb3.moveToFirst()) {

                            do {
                                cDDMM = ZDb3.getString(0);
                                cCaduca = ZDb3.getString(2);
                                // For a family line the two quantity columns are added together
                                // before formatting. For example, 3 and 2 are shown as the
                                // formatted value of 5.
                                cCan = fFormataCan(ZDb3.getFloat(1) + ZDb3.getFloat(3),
                                        4, piDeciCan);
                                // A row is placed in the first day slot whose trimmed pcDDMM text
                                // equals the stored day exactly. A day that matches no slot from 1
                                // to 25 is dropped.
                                for (iBus = 1; iBus < 26; iBus++) {
                                    if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                        pcAC[iBus] = cCan;
                                        pcACcad[iBus] = cCaduca;
                                        pcMatrizCaducidadCant[piNumFila][iBus] = cCan;
                                        // The expiry matrix changes only when the flag is "1", so
                                        // every other value leaves the "0" set at the start of the
                                        // load.
                                        if (cCaduca.equals("1")) {
                                            pcMatrizCaducidad[piNumFila][iBus] = cCaduca;
                                        }
                                        break;
                                    }
                                }
                            } while (ZDb3.moveToNext());
                        }

                        //REVISAR SI HAY CADUCIDADES DE SUBGRUPOS EN ESTA FAMILIA
                        RevisarCaducidadAgrupacion(cFam);

                        ZDb3.close();

                        // Only slots 1 to 24 get a cell. A value found at slot 25 stays in the
                        // arrays but is not drawn.
                        for (iBus = 1; iBus < 25; iBus++) {
                            if (pcAC[iBus].trim().equals("")) {
                                row.addView(makeTableRowWithText(
                                        "CS",
                                        Integer.valueOf(pcMatrizCaducidad[piNumFila][0]),
                                        "",
                                        scrollableColumnWidths[1], fixedHeaderHeight));
                            } else {
                                row.addView(makeTableRowWithText(
                                        "CS",
                                        Integer.valueOf(pcMatrizCaducidad[piNumFila][0]),
                                        pcAC[iBus],
                                        scrollableColumnWidths[1], fixedHeaderHeight));
                            }
                        }

                        tabLinScroll.addView(row);
                        piNumFila = piNumFila + 1;
                    }
                    if (iTipo == 2) {

                        // Articles are ordered by code and then presentation by default.
                        // plOrdenArtiDes takes precedence over plOrdenArtiFam.
                        cOrdArt = "Articulos.fcArtCodigo, "
                                + "Articulos.fiArtPrese";
                        if (plOrdenArtiDes) {
                            cOrdArt = "Articulos.fcArtDes";
                        } else if (plOrdenArtiFam) {
                            cOrdArt = "Articulos.fiArtFam, "
                                    + "Articulos.fiArtSubf";
                        }

                        if (plNotaE) {
                            cQuery = "SELECT DISTINCT FichaGREN.fcChagNCli, "
                                    + "FichaGREN.fiChagNDE, FichaGREN.fcChagNTip,  "
                                    + "FichaGREN.fiChagNFam, FichaGREN.fcChagNArt, "
                                    + "FichaGREN.fiChagNPress, Articulos.fcArtDes, "
                                    + "Articulos.fcArtRes  "
                                    + "FROM FichaGREN, Articulos  "
                                    + "WHERE FichaGREN.fcChagNCli = ? "
                                    + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGREN.fiChagNFam = " + cFam
                                    + " AND FichaGREN.fcChagNArt = Articulos.fcArtCodigo "
                                    + " AND FichaGREN.fiChagNPress = Articulos.fiArtPrese "
                                    + " AND FichaGREN.fcChagNProv  = ? "
                                    + " ORDER BY " + cOrdArt;
                        } else {
                            cQuery = "SELECT DISTINCT FichaGRE.fcChagCli, "
                                    + "FichaGRE.fiChagDE, "
                                    + "FichaGRE.fcChagTip, "
                                    + "FichaGRE.fiChagFam, "
                                    + "FichaGRE.fcChagArt, "
                                    + "FichaGRE.fiChagPress,"
                                    + "Articulos.fcArtDes, "
                                    + "Articulos.fcArtRes "
                                    + "FROM FichaGRE, Articulos "
                                    + "WHERE FichaGRE.fcChagCli = ?"
                                    + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGRE.fiChagFam = " + cFam
                                    + " AND FichaGRE.fcChagArt = Articulos.fcArtCodigo"
                                    + " AND FichaGRE.fiChagPress = Articulos.fiArtPrese "
                                    + " ORDER BY " + cOrdArt;
                        }

                        Cursor ZDb4 = null;
                        // Also bound with aArgs, so the same placeholder rule applies: client,
                        // then provider when plNotaE is set.
                        ZDb4 = db.rawQuery(cQuery, aArgs);
                        if (ZDb4.moveToFirst()) {

                            do {

                                cArt = ZDb4.getString(4);
                                iPress = ZDb4.getInt(5);

                                // The short name in fcArtRes is shown unless it is blank or
                                // plDesFicha asks for the full description.
                                if (ZDb4.getString(7).trim().equals("")
                                        || plDesFicha) {
                                    cDes = ZDb4.getString(6);
                                } else {
                                    cDes = ZDb4.getString(7);
                                }
                                row = new TableRow(getActivity());
                                row.setClickable(true);
                                row.setOnClickListener(this);
                                row.setId(3);
                                row.setTag(piNumFila);

                                row.setLayoutParams(wrapWrapTableRowParams);
                                row.setGravity(Gravity.CENTER);

                                row.addView(makeTableRowWithText(
                                        "CF2",
                                        0,
                                        cArt, scrollableColumnWidths[1],
                                        fixedRowHeight));
                                row.addView(makeTableRowWithText(
                                        "CF2",
                                        0,
                                        String.format(Locale.getDefault(), "%d", iPress),
                                        scrollableColumnWidths[1],
                                        fixedRowHeight));
                                row.addView(makeTableRowWithText(
                                        "CF2",
                                        0,
                                        cDes, scrollableColumnWidths[0],
                                        fixedRowHeight));

                                CantidadYA(cFam, cArt, iPress);

                                cCan = "";

                                Cursor ZDb5 = null;
                                // piDE and iPress are written into the SQL with three digits. For
                                // example, 7 becomes 007, which SQLite reads as the number 7.
                                cQuery = "SELECT fdTmpFCan FROM TmpFicha "
                                        + "WHERE tmpFicha.fcTmpFArt = ? AND "
                                        + "tmpFicha.fiTmpFPress = " + String.format(Locale.getDefault(), "%03d", iPress);
                                ZDb5 = db.rawQuery(cQuery, new String[]{cArt});
                                if (ZDb5.moveToFirst()) {
                                    float dYaCan = ZDb5.getFloat(0);

                                    if (dYaCan != 0) {
                                        cCan = fFormataCan(dYaCan, 4, piDeciCan);
                                    }

                                    ZDb5.close();
                                }

                                row.addView(makeTableRowWithText(
                                        "CS2",
                                        4,
                                        cCan, scrollableColumnWidths[1],
                                        fixedRowHeight));

                                // Both halves of an article line are hidden together, so the two
                                // tables keep the same row order when the lines are shown again.
                                if (plOcultarArticulos) {
                                    row.setVisibility(View.GONE);
                                }

                                tabLinFija.addView(row);

                                row = new TableRow(getActivity());
                                row.setClickable(true);
                                row.setOnClickListener(this);
                                row.setId(4);
                                row.setTag(piNumFila);
                                row.setLayoutParams(wrapWrapTableRowParams);
                                row.setGravity(Gravity.CENTER);

                                for (iBus = 0; iBus < 26; iBus++) {
                                    pcAC[iBus] = "";
                                    pcACcad[iBus] = "0";
                                }

                                String[] aArgsArt;
                                if (plNotaE) {
                                    cQuery = "SELECT FichaGREN.fcChagNDia, "
                                            + "FichaGREN.fdChagNAC, "
                                            + "FichaGREN.fcChagNTipCad,  "
                                            + "FichaGREN.fdChagNACD  "
                                            + "FROM FichaGREN  "
                                            + "WHERE FichaGREN.fcChagNCli = ? "
                                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                            + "  AND FichaGREN.fcChagNArt = ? "
                                            + " AND FichaGREN.fiChagNPress = " + String.format(Locale.getDefault(), "%03d", iPress)
                                            + " AND FichaGREN.fcChagNProv  = ? "
                                            + " ORDER BY FichaGREN.fcChagNDia  DESC";
                                    // The arguments follow the order of the ? marks in the query:
                                    // client, article, then provider for FichaGREN.
                                    aArgsArt = new String[]{String.valueOf(pcCli), cArt, String.valueOf(pcProvNota)};
                                } else {
                                    cQuery = "SELECT FichaGRE.fcChagDia, "
                                            + "FichaGRE.fdChagAC, "
                                            + "FichaGRE.fcChagTipCad, "
                                            + "FichaGRE.fdChagACD  "
                                            + "FROM FichaGRE  "
                                            + "WHERE FichaGRE.fcChagCli = ? "
                                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                            + " AND FichaGRE.fcChagArt = ? "
                                            + " AND FichaGRE.fiChagPress = " + String.format(Locale.getDefault(), "%03d", iPress)
                                            + " ORDER BY FichaGRE.fcChagDia  DESC";
                                    aArgsArt = new String[]{String.valueOf(pcCli), cArt};
                                }

                                Cursor ZDb6 = null;

                                ZDb6 = db.rawQuery(cQuery, aArgsArt);

                                if (ZDb6.moveToFirst()) {
                                    String cCaduca1 = "";
                                    do {
                                        cDDMM = ZDb6.getString(0);
                                        cCaduca1 = ZDb6.getString(2);
                                        // Unlike the family line, the two quantity columns are
                                        // passed to fFormataCanArt separately instead of being
                                        // summed here.
                                        cCan = fFormataCanArt(ZDb6.getFloat(1),
                                                ZDb6.getFloat(3),
                                                4, piDeciCan);
                                        for (iBus = 1; iBus < 26; iBus++) {
                                            if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                                pcAC[iBus] = cCan;
                                                pcACcad[iBus] = cCaduca1;
                                                pcMatrizCaducidadCant[piNumFila][iBus] = cCan;
                                                if (cCaduca1.equals("1")) {
                                                    pcMatrizCaducidad[piNumFila][iBus] = cCaduca1;
                                                }
                                                break;
                                            }
                                        }
                                    } while (ZDb6.moveToNext());
                                }

                                ZDb6.close();

                                for (iBus = 1; iBus < 25; iBus++) {
                                    if (pcAC[iBus].trim().equals("")) {
                                        row.addView(makeTableRowWithText(
                                                "CS2",
                                                Integer.valueOf(pcACcad[iBus]),
                                                "",
                                                scrollableColumnWidths[1], fixedHeaderHeight));
                                    } else {
                                        row.addView(makeTableRowWithText(
                                                "CS2",
                                                Integer.valueOf(pcACcad[iBus]),
                                                pcAC[iBus],
                                                scrollableColumnWidths[1],
                                                fixedHeaderHeight));
                                    }
                                }
                                if (plOcultarArticulos) {
                                    row.setVisibility(View.GONE);
                                }
                                tabLinScroll.addView(row);
                                piNumFila = piNumFila + 1;

                                // Stops at 350 lines, the same number as piMaxCeldas. Jumping both
                                // cursors to their last row makes the inner and outer do-while
                                // loops end after this pass, and the toast tells the user the
                                // sheet is full.
                                if (piNumFila == 350) {
                                    ZDb4.moveToLast();
                                    ZDb.moveToLast();
                                    Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                                }
                            } while (ZDb4.moveToNext());
                        }
                    }
                } while (ZDb.moveToNext());
            }
            ZDb.close();
        } catch (Exception e) {
            // Any failure, including a bad SQL string, a missing column or an out-of-range matrix
            // row, lands here. The load stops, and the tables keep the rows already added.
            String msg = "";
            msg = e.getMessage();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
