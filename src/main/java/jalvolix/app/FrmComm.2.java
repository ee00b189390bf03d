package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import jalvolix.WeService.WSEnviaFichero;
import jalvolix.bbdd.GestorNuevoCli;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.bbdd.GestorPenCobro;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PenCobro;

/**
 * Activity that turns the pending local SQLite tables into one outgoing text file. In copy mode it
 * also uploads that file. It is the WSEnviaFichero.AsyncResponse delegate, so the upload result
 * comes back to this activity.
 */
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {
    Button btAccion;

    private Boolean plINVCEN;
    private boolean plDifFeDoc;
    private boolean plYaAccion;
    private boolean plERROR;
    private boolean plCopiasGD;
    private SQLiteDatabase db;

    private int piAlmaCentral;
    private Boolean plHayInventario;
    private Boolean plSOLORECA;
    private Integer piRecaERR;
    private String pcTipoTRZ;
    private boolean plEnvAuto;
    private General oGeneral;
    private PenCobro oPCobro;
    private GestorPenCobro gestorPENCOB;
    private GestorOrdRutas gestorORDRUTAS;
    private String pcNomFicCop;
    private int piUltimaCopia;
    private String pcShURLMDI;
    private String pcFichEnvioPDA;
    private Dialog customDialog2 = null;
    private GestorNuevoCli gestorNuevoCli;
    private String pcShLicencia;

    /**
     * Indexed by transfer number. When plSOLORECA is set, only transfers whose entry is non-zero
     * are exported. A transfer number at or beyond the array length throws, and generation then
     * ends through the outer catch.
     */
    private int[] iOKRecargas;

    private File fEnvio;

    /**
     * Writes every pending table to fEnvio as fixed-width lines. Each section starts with a header
     * line, and the file ends with "***Final". The steps run in this order: traceability and
     * open-document checks, file creation, export, then either uploading a copy (plCopiasGD) or
     * clearing the tables. Every failure shows an AvisoVOLVER dialog, and plYaAccion is false on
     * every way out of the method.
     */
    private void ConvertirBDTXT()
    {
        int iNum;
        String cQuery;
        float dDEBE;
        float dHABER;
        float dResto;
        float dCobrado;
        String cSW;
        Cursor rdr;
        Cursor rdrTrz;
        Cursor rdrOrd;
        int iDuracion;
        String cDato;
        String cDato1;
        String cDato2;
        String cDato3;
        String cDato4;
        String cDato5;
        String cDato6;
        String cDato7;
        String cDocum;
        String cCoeCla;
        String cOfeCla;
        String cPrECla;
        String cFecVto;
        String cSS;
        int iHasta;
        boolean lOk;


        // Every line ends in CR LF, whatever the platform's line separator is.
        cSS = "\r\n";

        boolean lRes;
        boolean lHay;
        lRes = true;
        lHay = false;

        // Zeroed before the checks. Its value is shown in the recharge message as three digits, so
        // 7 shows as "(007)".
        piRecaERR = 0;
        try {
            // The three checks are independent: a failure in one does not skip the others, so more
            // than one dialog can be raised. Any failure clears lRes, and a cleared lRes stops
            // file creation and the whole export.
            if (DatosEnviar(4)) {
                // When pcTipoTRZ is "0", the traceability difference checks here and for
                // regularizations are skipped.
                if (!pcTipoTRZ.trim().equals("0")) {
                    if (AcumDifeTRZ("1")) {
                        lRes = false;
                        plYaAccion = false;
                        AvisoVOLVER("Generar fichero a enviar", "Diferencias trazabilidad RECARGA(" + String.format(Locale.getDefault(), "%03d", piRecaERR) + ")", "", "EXIT");
                    }
                }
            }
        } catch (Exception e) {
            lRes = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad RECARGAS", "", "EXIT");
        }
        try {
            if (DatosEnviar(7)) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    if (AcumDifeTRZ("2")) {
                        lRes = false;
                        plYaAccion = false;
                        AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
                    }
                }
            }
        } catch (Exception e) {
            lRes = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
        }
        // Comprobar abiertos
        try {
            // Open documents block generation only when pcTipoTRZ is not "0". With "0" they are
            // ignored and the file is still built.
            if (TestAbiertos()) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    lRes = false;
                    plYaAccion = false;
                    AvisoVOLVER("Generar fichero a enviar", "Existen documentos ABIERTOS", "", "EXIT");
                }
            }
        } catch (Exception e) {
            lRes = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
        }
        boolean lCrear = false;
        if (lRes) {
            try {
                // createNewFile returns false when the file already exists. So an fEnvio left from
                // an earlier run is never overwritten; generation stops with the "No ha creado
                // fichero" message below.
                lCrear = fEnvio.createNewFile();
                plYaAccion = false;
            } catch (IOException ee) {
                lRes = false;
                plYaAccion = false;
                AvisoVOLVER("Generar fichero a enviar", ee.getMessage(), "", "EXIT");
            }

        }
        if (lRes) {
            if (!lCrear) {
                lRes = false;
                plYaAccion = false;
                AvisoVOLVER("Generar fichero a enviar", "No ha creado fichero " + fEnvio.getPath(), "", "EXIT");
            }
        }
        if (lRes) {
            try {
                // Taken before writing starts. In copy mode this is the name handed to
                // WSEnviaFichero.
                pcNomFicCop = pcFichEnvioPDA;
                FileWriter w = new FileWriter(fEnvio);
                BufferedWriter bw = new BufferedWriter(w);
                PrintWriter wr = new PrintWriter(bw);
                // Warehouse 1 is the default for the inventory header. A "1" at index 9 of
                // getPlus() switches to central inventory using getAlm(); a "2" changes nothing
                // here. getPlus() must be at least 10 characters long, or substring throws into
                // the outer catch.
                piAlmaCentral = 1;
                if (oGeneral.getPlus().substring(9, 10).trim().equals("1")) {
                    // plINVCEN is only ever set true here. Otherwise it keeps whatever value the
                    // field already held.
                    plINVCEN = true;
                    piAlmaCentral = oGeneral.getAlm();
                } else {
                    if (oGeneral.getPlus().substring(9, 10).trim().equals("2")) {
                    }
                }

                wr.write("***Generales" + cSS);
                // First data line: getSelCli() in one position, then getAge() and getEje() as
                // three digits each. With 5 and 21 the tail reads "005021".
                cDato = MdShared.LPAD(oGeneral.getSelCli(), 1) + String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) + String.format(Locale.getDefault(), "%03d", oGeneral.getEje());
                wr.write(cDato + cSS);
                // When an inventory is pending, the file holds only the general line, the
                // inventory sections and "***Final". Orders, collections, transfers and every
                // later section are written only when there is no inventory.
                if (plHayInventario) {
                    if (plINVCEN) {
                        // The header carries the warehouse as three digits; warehouse 2 gives
                        // "***Invcent002".
                        wr.write("***Invcent" + String.format(Locale.getDefault(), "%03d", piAlmaCentral) + cSS);
                    } else {
                        wr.write("***Inventario" + cSS);
                    }
                    // Here and in most sections below, columns are read by position from SELECT *.
                    // The table's column order therefore fixes the file layout, and inserting a
                    // column shifts every later field of that record.
                    cQuery = "SELECT * FROM Inventa where fiSiInven = 1";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato = MdShared.LPAD(rdr.getString(1), 15);
                            // The %0Nd formats pad but never cut. With %03d, 7 becomes "007",
                            // while 1234 stays four wide and pushes every later field of the line
                            // one place right.
                            cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato = cDato + MdShared.DASENV(rdr.getFloat(3), 0);
                            cDato = cDato + MdShared.DASENV(rdr.getFloat(4), oGeneral.getDeciCan());
                            cDato = cDato + MdShared.LPAD(rdr.getString(5), 10);
                            wr.write(cDato + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // Inventory traceability lines are added only when getFun() is not "0" at
                    // index 12.
                    if (!oGeneral.getFun().substring(12, 13).trim().equals("0")) {
                        if (plINVCEN) {
                            wr.write("***InvcTRZ" + String.format(Locale.getDefault(), "%03d", piAlmaCentral) + cSS);
                        } else {
                            wr.write("***InventaTRZ" + cSS);
                        }
                        cQuery = "SELECT * FROM InvTrz";
                        rdrTrz = db.rawQuery(cQuery, null);
                        if (rdrTrz.moveToFirst()) {
                            do {
                                cDato = MdShared.LPAD(rdrTrz.getString(1), 15);
                                cDato = cDato + String.format(Locale.getDefault(), "%03d", rdrTrz.getInt(2));
                                cDato = cDato + String.format(Locale.getDefault(), "%05d", rdrTrz.getInt(3));
                                cDato = cDato + MdShared.DASENV(rdrTrz.getFloat(4), 0);
                                cDato = cDato + MdShared.DASENV(rdrTrz.getFloat(5), oGeneral.getDeciCan());
                                cDato = cDato + MdShared.DASENV(rdrTrz.getFloat(6), oGeneral.getDeciCan());
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(7), 20);
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(8), 10);
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(9), 10);
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(10), 10);
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(11), 10);
                                wr.write(cDato + cSS);
                            } while (rdrTrz.moveToNext());
                        }
                        rdrTrz.close();
                    }

                } else {
                    // Order sections: header, lines, VAT, line traceability, then the optional
                    // container lines. They are always written in this sequence, and each header
                    // is present even when its table is empty.
                    wr.write("***PedidosCab" + cSS);
                    cQuery = "SELECT * FROM PedidosCab";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            // The text "Nota Entrega" is 12 characters long. It is sent as
                            // "N.Entrega" in a field padded to 10.
                            cDocum = rdr.getString(8);
                            if (cDocum.trim().equals("Nota Entrega")) {
                                cDocum = "N.Entrega";
                            }
                            // Rows with a blank column 1 are not written. The same rule applies to
                            // order lines, VAT rows and line traceability below.
                            if (!rdr.getString(1).trim().equals("")) {
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                // The opening key block is shared by the order sections: column 1
                                // padded to 40, then four digits, two characters, three digits,
                                // two digits and a number with no decimals.
                                cDato2 = (cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))) + MdShared.RPAD(rdr.getString(3), 2) + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(7), 1);
                                cDato2 = cDato2 + MdShared.RPAD(cDocum, 10);
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(9), 1);
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(10), 10);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(11));
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(12), 10);
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(13), 10);
                                cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(14)), 50);
                                cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(15)), 40);
                                cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(16)), 40);
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(17), 20);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(18), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(19), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(20), 2);
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(21), 1);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(22), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(23), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(24), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(25), 2);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(26));
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(27), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(28), 2);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(29));
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(30), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(31), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(32), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(33), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(34), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(35), 2);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(36));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(37));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(38));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(39));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(40));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(41));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(42));
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(43), 3);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(44));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(45));
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(46), 1);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(47), 2);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(48));
                                // cDato2 to cDato7 are successive stages of one record. Only the
                                // last stage, cDato7, is written.
                                cDato3 = cDato2 + String.format(Locale.getDefault(), "%01d", rdr.getInt(49));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(50));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(51), oGeneral.getDeciDto());
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(52), 1);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(53), 1);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(54));
                                cDato4 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(55));
                                cDato4 = cDato4 + String.format(Locale.getDefault(), "%03d", rdr.getInt(56));
                                cDato4 = cDato4 + String.format(Locale.getDefault(), "%03d", rdr.getInt(57));
                                cDato4 = cDato4 + MdShared.RPAD(rdr.getString(58), 2);
                                cDato4 = cDato4 + MdShared.RPAD(Filtro(rdr.getString(59)), 50);
                                cDato4 = cDato4 + MdShared.RPAD(rdr.getString(60), 8);
                                cDato4 = cDato4 + MdShared.RPAD(rdr.getString(61), 6);
                                cDato4 = cDato4 + MdShared.RPAD(Filtro(rdr.getString(62)), 30);
                                cDato4 = cDato4 + MdShared.RPAD(Filtro(rdr.getString(63)), 30);
                                cDato4 = cDato4 + MdShared.RPAD(Filtro(rdr.getString(64)), 25);
                                cDato4 = cDato4 + String.format(Locale.getDefault(), "%02d", rdr.getInt(65));
                                cDato5 = cDato4 + String.format(Locale.getDefault(), "%01d", rdr.getInt(66));
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(67), 2);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(68), 2);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(69), 1);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(70), 2);
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(71));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(72));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(73));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(74));
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(75), 2);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(76), 2);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(77), 10);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(78), 15);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(79), 15);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(80), 15);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(81), 8);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(82), 10);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(83), 2);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(84), 2);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(85), 1);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(86), 1);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(87), 20);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(88), 20);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(89), 1);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(90), 1);
                                cDato5 = cDato5 + MdShared.RPAD(Filtro(rdr.getString(91)), 160);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(92), 8);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(93), 8);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(94), 1);
                                // Column 95 is not written; the field after column 94 comes from
                                // column 96.
                                cDato6 = cDato5 + String.format(Locale.getDefault(), "%04d", rdr.getInt(96));
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(97), 2);
                                cDato6 = cDato6 + String.format(Locale.getDefault(), "%03d", rdr.getInt(98));
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(99), 0);
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(100), 40);
                                cDato6 = cDato6 + String.format(Locale.getDefault(), "%02d", rdr.getInt(101));
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(102), 10);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(103), oGeneral.getDeciDto());
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(104), 120);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(105), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(106), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(107), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(108), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(109), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(110), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(111), 2);
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(112), 15);
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(113), 10);
                                cDato7 = cDato6 + String.format(Locale.getDefault(), "%01d", rdr.getInt(114));
                                // Column 115 is not written. The record closes with column 116
                                // padded to 55.
                                cDato7 = cDato7 + MdShared.RPAD(rdr.getString(116), 55);
                                wr.write(cDato7 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    wr.write("***PedidosLin" + cSS);
                    // PedidosCab is read in table order, but lines are sorted by order, line and
                    // subline.
                    cQuery = "SELECT * FROM PedidosLin ORDER BY fcPed, fiLinea, fiSubLinea";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            // Clasificaciones ajustadas a 120 caracteres
                            cCoeCla = rdr.getString(92);
                            // Each classification value is forced to exactly 120 characters:
                            // longer values are cut and shorter ones are right-padded with spaces.
                            // A 130-character value loses its last 10 characters; a 30-character
                            // value gains 90 spaces.
                            if (cCoeCla.length() > 120) {
                                cCoeCla = cCoeCla.substring(0, 120);
                            } else {
                                iHasta = 120 - cCoeCla.length();
                                for (iNum = 0; iNum < iHasta; iNum++) {
                                    cCoeCla = cCoeCla + " ";
                                }
                            }
                            cOfeCla = rdr.getString(102);
                            if (cOfeCla.length() > 120) {
                                cOfeCla = cOfeCla.substring(0, 120);
                            } else {
                                iHasta = 120 - cOfeCla.length();
                                for (iNum = 0; iNum < iHasta; iNum++) {
                                    cOfeCla = cOfeCla + " ";
                                }
                            }
                            cPrECla = rdr.getString(112);
                            if (cPrECla.length() > 120) {
                                cPrECla = cPrECla.substring(0, 120);
                            } else {
                                iHasta = 120 - cPrECla.length();
                                for (iNum = 0; iNum < iHasta; iNum++) {
                                    cPrECla = cPrECla + " ";
                                }
                            }
                            if (!rdr.getString(1).trim().equals("")) {
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                cDato2 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) + MdShared.RPAD(rdr.getString(3), 2) + String.format(Locale.getDefault(), "%03d", rdr.getInt(4)) + String.format(Locale.getDefault(), "%02d", rdr.getInt(5)) + MdShared.DASENV(rdr.getFloat(6), 0) + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + MdShared.LPAD(rdr.getString(9), 15) + String.format(Locale.getDefault(), "%03d", rdr.getInt(10)) + MdShared.LPAD(rdr.getString(11), 1) + MdShared.LPAD(rdr.getString(12), 1) + MdShared.RPAD(rdr.getString(13), 50) + String.format(Locale.getDefault(), "%02d", rdr.getInt(14)) + MdShared.RPAD(rdr.getString(15), 1) + String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) + String.format(Locale.getDefault(), "%04d", rdr.getInt(18)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(19)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(20)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(21)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(22)) + MdShared.RPAD(rdr.getString(23), 1) + String.format(Locale.getDefault(), "%03d", rdr.getInt(24)) + MdShared.DASENV(rdr.getFloat(25), 3) + MdShared.DASENV(rdr.getFloat(26), 3) + MdShared.DASENV(rdr.getFloat(27), 3) + MdShared.DASENV(rdr.getFloat(28), 3) + MdShared.DASENV(rdr.getFloat(29), 3) + MdShared.DASENV(rdr.getFloat(30), 3) + String.format(Locale.getDefault(), "%09d", rdr.getInt(31), "000000000");
                                cDato2 = (((cDato2 + MdShared.DASENV(rdr.getFloat(32), 0)) + MdShared.DASENV(rdr.getFloat(33), 0)) + MdShared.DASENV(rdr.getFloat(34), 0)) + MdShared.DASENV(rdr.getFloat(35), 0);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(36), oGeneral.getDeciCan())) + MdShared.DASENV(rdr.getFloat(37), oGeneral.getDeciCan());
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(38), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(39));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(40), 3)) + MdShared.RPAD(rdr.getString(41), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(42), 3)) + MdShared.LPAD(rdr.getString(43), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(44));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(45), 3)) + MdShared.RPAD(rdr.getString(46), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(47), 3)) + MdShared.LPAD(rdr.getString(48), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(49));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(50), 3)) + MdShared.RPAD(rdr.getString(51), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(52), 3)) + MdShared.LPAD(rdr.getString(53), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(54), "000");
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(55), 3)) + MdShared.RPAD(rdr.getString(56), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(57), 3)) + MdShared.LPAD(rdr.getString(58), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(59));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(60), 3)) + MdShared.RPAD(rdr.getString(61), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(62), 3)) + MdShared.LPAD(rdr.getString(63), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(64));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(65), 3)) + MdShared.RPAD(rdr.getString(66), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(67), 3)) + MdShared.DASENV(rdr.getFloat(68), 3);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(69), oGeneral.getDeciPre());
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(70), 1);

                                // The first character of column 70 chooses the decimals for column
                                // 71: "I" uses getDeciPre(), anything else uses getDeciDto().
                                if (MdShared.RPAD(rdr.getString(70), 1).trim().equals("I")) {
                                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(71), oGeneral.getDeciPre());
                                } else {
                                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(71), oGeneral.getDeciDto());
                                }

                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(72), 1);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(73), oGeneral.getDeciPV());
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(74));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(75));
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(76), 2);
                                cDato2 = (cDato2 + MdShared.RPAD(rdr.getString(77), 1)) + MdShared.RPAD(rdr.getString(78), 1);
                                cDato2 = (cDato2 + MdShared.RPAD(rdr.getString(79), 1)) + MdShared.DASENV(rdr.getFloat(80), 5);
                                cDato2 = (((cDato2 + MdShared.DASENV(rdr.getFloat(81), 5)) + MdShared.DASENV(rdr.getFloat(82), 5)) + MdShared.DASENV(rdr.getFloat(83), 5)) + MdShared.DASENV(rdr.getFloat(84), 5);
                                cDato2 = ((cDato2 + MdShared.DASENV(rdr.getFloat(85), 5)) + MdShared.DASENV(rdr.getFloat(86), 5)) + MdShared.DASENV(rdr.getFloat(87), 5);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(88), 5)) + String.format(Locale.getDefault(), "%01d", rdr.getInt(89));
                                cDato3 = (cDato2 + MdShared.LPAD(rdr.getString(90), 1)) + MdShared.LPAD(rdr.getString(91), 1);
                                // Only the first 100 characters of the 120-wide cCoeCla go here;
                                // characters 100 to 119 follow near the end of the record.
                                // substring(100, 120) needs a value exactly 120 long, which the
                                // padding above guarantees. A 30-character value is sent as 30
                                // characters plus 70 spaces here, then 20 spaces later.
                                cDato3 = cDato3 + cCoeCla.substring(0, 100);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(93));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(94), 5);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(95));
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(96), 5)) + MdShared.LPAD(rdr.getString(97), 1);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(98), 5)) + MdShared.DASENV(rdr.getFloat(99), 5);
                                cDato3 = (cDato3 + MdShared.RPAD(rdr.getString(100), 35)) + MdShared.LPAD(rdr.getString(101), 1);
                                // cOfeCla is split the same way: 100 characters here, the last 20
                                // near the end of the record.
                                cDato3 = cDato3 + cOfeCla.substring(0, 100);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(103));
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(104), 5)) + MdShared.DASENV(rdr.getFloat(105), 5);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(106));
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(107), 5)) + MdShared.LPAD(rdr.getString(108), 1);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(109), 5)) + MdShared.RPAD(rdr.getString(110), 35);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(111), 1);
                                // cPrECla is split the same way: 100 characters here, the last 20
                                // near the end of the record.
                                cDato3 = cDato3 + cPrECla.substring(0, 100);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(113), "00");
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(114), 5)) + MdShared.DASENV(rdr.getFloat(115), 5);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(116), 1);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(117), 1);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(118), 15);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(119), 5);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(120), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(121), 10);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(122), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(123), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(124), 5);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(125), 5)) + MdShared.DASENV(rdr.getFloat(126), 5);
                                // Columns 127, 129 and 130 are not written.
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(128), 25);
                                cDato3 = (cDato3 + MdShared.RPAD(rdr.getString(131), 1)) + MdShared.RPAD(rdr.getString(132), 1);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(133), 5)) + MdShared.DASENV(rdr.getFloat(134), 5);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(135), 5)) + MdShared.DASENV(rdr.getFloat(136), 5);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(137), 5)) + MdShared.DASENV(rdr.getFloat(138), 5);
                                // The 20-character tails of the three classifications, in the same
                                // order as their 100-character heads: cCoeCla, cOfeCla, cPrECla.
                                cDato3 = cDato3 + cCoeCla.substring(100, 120);
                                cDato3 = cDato3 + cOfeCla.substring(100, 120);
                                cDato3 = cDato3 + cPrECla.substring(100, 120);
                                // Columns 140 and 141 are not written.
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(139), 100);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(142), 40);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(143), 120);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(144), 25);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(145), 5);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(146), 8);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(147));
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(148), 30);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(149), 1);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    wr.write("***PedidosIva" + cSS);
                    // VAT rows leave sorted by fcIvPed.
                    cQuery = "SELECT * FROM PedidosIVA ORDER BY fcIvPed";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!rdr.getString(1).trim().equals("")) {
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 2);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(7));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(8), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(9), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(10), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(11), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(12), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(13), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(14), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(15), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(16), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(17), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(18), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(19), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(20), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(21), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(22), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(23), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(24), 2);
                                wr.write(cDato1 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    wr.write("***PedLinTRZ" + cSS);
                    // Traceability rows leave sorted by order, line and subline, the same grouping
                    // as the order lines.
                    cQuery = "SELECT * FROM PedLinTRZ ORDER BY fcTRZPedido, fiTRZLin, fiTRZSub";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!rdr.getString(1).trim().equals("")) {
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 2);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(10), 0);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(11), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(12), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(13), 20);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(14), 10);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(15), 10);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(16), 10);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(17), 10);
                                wr.write(cDato1 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // Container lines are exported only when getEnvases() is not "0". Unlike the
                    // order sections, rows with a blank column 1 are still written here.
                    if (!oGeneral.getEnvases().trim().equals("0")) {
                        wr.write("***LinEnvase" + cSS);
                        cQuery = "SELECT * FROM EnvaseLin ORDER BY fcLevPedido";
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                // Same "Nota Entrega" to "N.Entrega" shortening as in PedidosCab,
                                // read here from column 7.
                                cDocum = rdr.getString(7);
                                if (cDocum.trim().equals("Nota Entrega")) {
                                    cDocum = "N.Entrega";
                                }
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 2);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato1 = cDato1 + MdShared.RPAD(cDocum, 10);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(8), 1);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(9), 15);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(10));
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(11), 1);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(12), 50);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(13), 1);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(14), 1);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(15), 1);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(16), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(17), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(18), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(19), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(20), oGeneral.getDeciPre());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(21), oGeneral.getDeciPre());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(22), oGeneral.getDeciPre());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(23), oGeneral.getDeciPre());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(24), oGeneral.getDeciPre());
                                wr.write(cDato1 + cSS);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                    }
                    wr.write("***Cobros" + cSS);
                    cQuery = "SELECT * FROM Cobros";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            // A non-blank column 14 is taken as yyyyMMdd and rewritten as
                            // dd/MM/yyyy, which is 10 characters to match the field. A non-blank
                            // value shorter than 8 characters throws into the outer catch. A blank
                            // value is sent blank.
                            cFecVto = rdr.getString(14).trim();
                            if (!cFecVto.trim().equals("")) {
                                cFecVto = (cFecVto.substring(6, 8) + "/" + cFecVto.substring(4, 6)) + "/" + cFecVto.substring(0, 4);
                            }
                            // The collection key starts with column 1 padded to 10, not to 40 as
                            // in the order sections.
                            cDato1 = MdShared.LPAD(rdr.getString(1), 10);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 2);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(6), 0);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(7), 40);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(9), 1);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(10));
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(11), 10);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(12), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(13), 2);
                            cDato1 = cDato1 + MdShared.LPAD(cFecVto, 10);
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(15), 8);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(16), 2);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(17), 15);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(18), 10);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(19), 2);
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(20), 1);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(21));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%06d", rdr.getInt(22));
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(23), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(24), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(25), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(26), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(27), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(28), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(29), 2);
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(30), 15);
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(31), 10);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(32));
                            wr.write(cDato1 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    // Outside copy mode, each exported collection is applied to its
                    // pending-collection record. The remainder is dDEBE − dHABER − dCobrado, with
                    // all three rounded to 2 decimals; 100.00, 30.00 and 50.00 give 20.00. Rows
                    // with no matching record are passed over. In copy mode the balances are left
                    // untouched.
                    if (!plCopiasGD){
                        cQuery = "SELECT * FROM Cobros";
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                dCobrado = MdShared.Redondea(rdr.getFloat(12), 2);
                                // The lookup key is built from columns 1 to 6, 8, 7 and 21 of
                                // Cobros. ActuCobroEnv receives the same key, so both calls
                                // address the same record.
                                oPCobro = gestorPENCOB.Lee(rdr.getString(1), rdr.getInt(2), rdr.getString(3), rdr.getInt(4), rdr.getInt(5), rdr.getFloat(6), rdr.getInt(8), rdr.getString(7), rdr.getInt(21));
                                if (oPCobro != null) {
                                    dDEBE = oPCobro.getDeb();
                                    dHABER = oPCobro.getHab();
                                    dDEBE = MdShared.Redondea(dDEBE, 2);
                                    dHABER = MdShared.Redondea(dHABER, 2);
                                    dResto = (dDEBE - dHABER) - dCobrado;
                                    gestorPENCOB.ActuCobroEnv(rdr.getString(1), rdr.getInt(2), rdr.getString(3), rdr.getInt(4), rdr.getInt(5), rdr.getFloat(6), rdr.getInt(8), rdr.getString(7), dResto, rdr.getInt(21));
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                    }

                    // Sections that use lHay write their header only once at least one row exists.
                    // Sections without it, such as "***Cobros" above, always write a header, even
                    // for an empty table.
                    lHay = false;
                    cQuery = "SELECT * FROM Pagares";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                // The number of asterisks differs between headers. Each header
                                // literal is part of the file format and is written exactly as it
                                // stands.
                                wr.write("*****Pagares" + cSS);
                            }
                            // The first field is column 1 as six digits, so 42 is written as
                            // "000042".
                            cDato1 = String.format(Locale.getDefault(), "%06d", rdr.getInt(1));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(2), 15);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 10);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(4), 2);
                            wr.write(cDato1 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    lHay = false;
                    cQuery = "SELECT * FROM CliMODF";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******ModCli" + cSS);
                            }
                            // CliMODF fields follow the layout order, not the column order:
                            // columns 1 and 2, then 20 to 25, then 6 onward with gaps.
                            cDato1 = MdShared.LPAD(rdr.getString(1), 10);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(20));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(21));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(22));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(23), 7);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(24), 6);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(25));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(6), 9);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(7), 2);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(8), 8);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(10), 6);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(16), 8);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(17), 8);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(15), 1);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(18), 3);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(19), 10);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(14), 13);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(3)), 40);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(4)), 30);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(5)), 25);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(9)), 50);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(11)), 30);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(12)), 25);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(26)), 100);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(27), 4);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(28), 4);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(29), 4);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(30), 4);
                            wr.write(cDato1 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    // Runs before the NUEVOCLI query, so rows it removes are never exported. It
                    // runs in copy mode too.
                    gestorNuevoCli.DeleteBlancos();

                    lHay = false;
                    cQuery = "SELECT * FROM NUEVOCLI";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******NuevoCli" + cSS);
                            }
                            // The three-digit field takes column 0 when column 1 is blank, and
                            // column 4 otherwise.
                            if (rdr.getString(1).trim().equals("")) {
                                iDuracion = rdr.getInt(0);
                            } else {
                                iDuracion = rdr.getInt(4);
                            }
                            cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                            cDato2 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(3), 2);
                            cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", iDuracion);
                            cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                            cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(6), 0);
                            cDato2 = cDato2 + MdShared.LPAD(rdr.getString(7), 10);
                            cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(9)), 40);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(10)), 30);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(11)), 25);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(12), 9);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(13), 2);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(14), 8);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(15)), 50);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(16), 6);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(17)), 30);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(18)), 25);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(19), 13);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(20)), 100);
                            cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(21));
                            cDato3 = cDato2 + String.format(Locale.getDefault(), "%01d", rdr.getInt(22));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(23));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(24));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(25));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(26));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(27), 7);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(28), 6);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(29), 8);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(30), 8);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(31), 4);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(32), 4);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(33), 4);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(34), 4);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(35), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(36), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(37));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(38), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(39), 1);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(40));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(41));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(42), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(43), 1);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    lHay = false;
                    // A NULL in fiDepEnviado counts as not yet sent.
                    cQuery = "SELECT * FROM DepoCli WHERE fiDepRegularizado = 1 AND (fiDepEnviado <> 1 OR fiDepEnviado IS NULL)";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("*****DepoCli" + cSS);
                            }
                            cDato3 = MdShared.LPAD(rdr.getString(1), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(6), oGeneral.getDeciCan());
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(8), oGeneral.getDeciCan());
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(12));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(14), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(15), 1);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    // The sent mark is set only after the rows are written, and never in copy
                    // mode, so after a copy the same rows are exported again. The update marks
                    // every regularized row, including rows already marked.
                    if (!plCopiasGD) {
                        cQuery = "UPDATE DepoCli SET fiDepEnviado =  1  WHERE fiDepRegularizado = 1 ";
                        db.execSQL(cQuery);
                    }



                    lHay = false;
                    // Only rows flagged '1' are exported.
                    cQuery = "SELECT * FROM OrdenDia WHERE fcOrdDiaModificado = '1'";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******DiaVis" + cSS);
                            }

                            cDato3 = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 1);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));

                            wr.write(cDato3 + cSS);

                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    // Outside copy mode the flag is reset to '0' after export. A copy leaves it
                    // set, so the rows go out again next time.
                    if (!plCopiasGD) {
                        cQuery = "UPDATE OrdenDia SET fcOrdDiaModificado =  '0' WHERE fcOrdDiaModificado = '1'";
                        db.execSQL(cQuery);
                    }



                    wr.write("***Auditoria" + cSS);
                    // Columns are named explicitly, so indexes 0 to 16 follow this list rather
                    // than the table order. Rows leave in date and time order.
                    cQuery = "SELECT fiAudCodigo,fcAudCliente,fiAudDirecc,fiAudRuta,fiAudOrden,fcAudDocu,fcAudSer,fiAudCen,fiAudTer,fdAudNum,fiAudAge,fcAudFecha,fcAudHora,fdAudImp,fcAudCom,fdAudGPSLat,fdAudGPSLong FROM Auditoria ORDER BY fcAudFecha, fcAudHora";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(5), 40);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(6), 2);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(8));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(9), 0);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(10));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(11), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(12), 8);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(13), 2);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(14), 40);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(15), 8);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(16), 8);


                            wr.write(cDato3 + cSS);

                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    wr.write("***InciLiqui" + cSS);
                    // Rows leave sorted by fiDayOrd; the first field is column 0 as four digits.
                    cQuery = "SELECT * FROM IncDay ORDER BY fiDayOrd";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%04d", rdr.getInt(0));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(1));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(2), 30);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(4), 2);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(5), 2);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(6), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(7), 8);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    lHay = false;
                    // Only rows with fcObjPSOk = '1'. The header is written whenever at least one
                    // such row is found.
                    cQuery = "SELECT * FROM OBJEPS WHERE fcObjPSOk = '1'";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        if (!lHay) {
                            wr.write("***ObjPerso" + cSS);
                        }
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    // Transfer sections are always written with their header, even when plSOLORECA
                    // filters out every row.
                    wr.write("*****TrasCab" + cSS);
                    cQuery = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            lOk = true;
                            // When plSOLORECA is set, only transfers marked non-zero in
                            // iOKRecargas are exported. Column 0 holds the transfer number for
                            // TrasCab, TrasLinTRZ and TrasEnv.
                            if (plSOLORECA) {
                                if (iOKRecargas[rdr.getInt(0)] == 0) {
                                    lOk = false;
                                }
                            }
                            if (lOk) {
                                // The transfer number is written as two digits; 7 is written as
                                // "07".
                                cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(0));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 10);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(4), 8);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    wr.write("*****TrasLin" + cSS);
                    cQuery = "SELECT * FROM TrasLin ORDER BY fiTralNum, fiTralLin";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            lOk = true;
                            if (plSOLORECA) {
                                // In TrasLin the transfer number is column 1, not column 0, both
                                // for the filter and for the first field.
                                if (iOKRecargas[rdr.getInt(1)] == 0) {
                                    lOk = false;
                                }
                            }
                            if (lOk) {
                                cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(1));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(5), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(6), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(7), 5);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(9), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(10), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(11), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(12), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(13), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(14), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(15), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(16), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(17), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(18), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(19), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(20), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(21), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(22), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(23), oGeneral.getDeciCan());
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(24), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(25), 1);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(26), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(27));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(28), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(29), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(30), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(31), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(32));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(33), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(34), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(35), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(36), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(37));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(38), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(39), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(40), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(41), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(42));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(43), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(44), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(45), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(46), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(47));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(48), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(49), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(50), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(51), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(52));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(53), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(54), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(55), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(56), 1);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    wr.write("*****TrasTrz" + cSS);
                    cQuery = "SELECT * FROM TrasLinTRZ";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            lOk = true;
                            if (plSOLORECA) {
                                // Same plSOLORECA filter as the header, keyed on column 0.
                                if (iOKRecargas[rdr.getInt(0)] == 0) {
                                    lOk = false;
                                }
                            }
                            if (lOk) {
                                cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(0));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(1));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(3), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(4), 2);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(5), oGeneral.getDeciCan());
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(6), 20);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(7), 10);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(8), 10);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(9), 10);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 10);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    wr.write("*****TrasEnv" + cSS);
                    cQuery = "SELECT * FROM TrasEnv";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            lOk = true;
                            if (plSOLORECA) {
                                if (iOKRecargas[rdr.getInt(0)] == 0) {
                                    lOk = false;
                                }
                            }
                            if (lOk) {
                                cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(0));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 1);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(4), 50);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(5), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(7), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(8), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(9), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(10), 0);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    // AlbCirCab and AlbCirLin are exported only when getFun() has "1" at index 17.
                    // Each header is written only when its table has rows.
                    if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                        lHay = false;
                        cQuery = "SELECT * FROM AlbCirCab ORDER BY fdAbcNumero";
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            if (!lHay) {
                                wr.write("***AlbCirCab" + cSS);
                            }
                            do {
                                cDato4 = MdShared.RPAD(rdr.getString(1), 20);
                                cDato5 = cDato4 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(3));
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(4), 0);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(5), 1);
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(7), 10);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(8), 0);

                                wr.write(cDato5 + cSS);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                        lHay = false;
                        cQuery = "SELECT * FROM AlbCirLin";
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            if (!lHay) {
                                wr.write("***AlbCirLin" + cSS);
                            }
                            do {
                                cDato4 = MdShared.RPAD(rdr.getString(1), 20);
                                cDato5 = cDato4 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(3));
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(4), 0);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(5), 15);
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                // Column 7 is not written.
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(8), 0);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(9), 21);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(10), 1);
                                wr.write(cDato5 + cSS);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                    }


                    wr.write("*****ReguLin" + cSS);
                    // ReguLin is not filtered by plSOLORECA; every row is exported, ordered by
                    // fiReguLin.
                    cQuery = "SELECT * FROM ReguLin ORDER BY fiReguLin";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(1));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(5), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(6), 5);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(7), 5);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(9), 5);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(10), 5);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(11), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(12), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(13), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(14), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(15), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(16), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(17), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(18), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(19), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(20), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(21), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(22), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(23), oGeneral.getDeciCan());
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(24), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(25), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(26), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(27));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(28), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(29), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(30), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(31), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(32));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(33), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(34), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(35), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(36), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(37));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(38), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(39), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(40), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(41), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(42));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(43), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(44), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(45), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(46), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(47));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(48), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(49), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(50), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(51), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(52));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(53), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(54), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(55), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(56), 1);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(57));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(58), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(59), 10);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    wr.write("*****ReguTrz" + cSS);
                    // Every ReguLinTRZ row is exported in table order, with no filter.
                    cQuery = "SELECT * FROM ReguLinTRZ";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(0));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(1));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(3), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(4), 2);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(5), oGeneral.getDeciCan());
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(6), 20);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(7), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(8), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(9), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 10);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    lHay = false;
                    cQuery = "SELECT * FROM WebNotas";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******Avisos" + cSS);
                            }
                            cDato3 = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(1));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(2), 20);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 8);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(4), 6);
                            // The text field is 512 wide and is passed through Filtro, as are the
                            // other free-text fields in this file.
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(5)), 512);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(6), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(8), 30);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(9), 20);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 8);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(11), 6);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(12), 1);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(13), 100);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%05d", rdr.getInt(14));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(15), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(16), 1);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%05d", rdr.getInt(17));
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    lHay = false;
                    // Only responses with fiEncRActualizada = 1 are exported. Columns are listed
                    // explicitly, so indexes 0 to 19 follow this list.
                    cQuery = " SELECT fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, fcEncRPreg1Resp1, fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5  FROM EncuestasResp " +
                            "\tWHERE fiEncRActualizada = 1 ";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******Encuestas" + cSS);
                            }
                            cDato3 = String.format(Locale.getDefault(), "%06d", rdr.getInt(0));
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(1)), 50);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(5)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(6)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(7)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(8)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(9)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(10)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(11)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(12)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(13)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(14)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(15)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(16)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(17)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(18)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(19)), 30);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    lHay = false;
                    cQuery = " SELECT fcEEOpTipo ,fiEEOpID,fcEEOpCliente , fiEEOpDE ,fcEEOpArticulo ,fiEEOpPress , fiEEOpLotProm ,fcEEOpAgru FROM EEOportunidades " +
                            "\tWHERE fcEEOpMatado = '1' ";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("*****Oportun" + cSS);
                            }
                            cDato3 = MdShared.RPAD(Filtro(rdr.getString(0)), 2);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%06d", rdr.getInt(1));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(2), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(4), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(5));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%06d", rdr.getInt(6));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(7), 8);

                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    // The OrdenVisi section is written only when all three hold: getSelCli() is
                    // "3", getFun() has "1" at index 2, and getFecWork() is not blank. Otherwise
                    // no section is written, and ORDRUT rows are only passed to MarcaEnviado2.
                    if (oGeneral.getSelCli().trim().equals("3") && oGeneral.getFun().substring(2, 3).trim().equals("1")
                            && !oGeneral.getFecWork().trim().equals("")) {

                        wr.write("***OrdenVisi" + cSS);
                        // Days run from 1 to 7, and each day is queried only when DiaGestionado
                        // accepts it. fcOrdDiaSem is compared as text, so day 3 matches '3'.
                        for (int iDia = 1; iDia < 8; iDia++) {
                            if (gestorORDRUTAS.DiaGestionado(iDia)) {
                                cQuery = "SELECT * FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d", iDia) + "' ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind ";
                                rdr = db.rawQuery(cQuery, null);
                                if (rdr.moveToFirst()) {
                                    do {
                                        lOk = true;
                                        // When getVarios() has "1" at index 8, rows whose column 6
                                        // is QP are dropped if index 9 is "0", and rows whose
                                        // column 6 is QI are dropped if index 10 is "0".
                                        // getVarios() must be at least 11 characters long.
                                        if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                            if (oGeneral.getVarios().substring(9, 10).trim().equals("0")) {
                                                if (rdr.getString(6).trim().equals("QP")) {
                                                    lOk = false;
                                                }
                                            }
                                            if (oGeneral.getVarios().substring(10, 11).trim().equals("0")) {
                                                if (rdr.getString(6).trim().equals("QI")) {
                                                    lOk = false;
                                                }
                                            }
                                        }
                                        if (lOk) {
                                            cDato3 = MdShared.LPAD(rdr.getString(7), 1);
                                            // Column 8 is sent as six digits. A non-numeric value
                                            // is sent as 000000.
                                            if (MdShared.isNumerico(rdr.getString(8), 0)) {
                                                iDuracion = StringToInteger(rdr.getString(8));
                                            } else {
                                                iDuracion = 0;
                                            }
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%06d", iDuracion);
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(1));
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 10);
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 10);
                                            // cSW comes from column 9 and needs at least 5
                                            // characters. Its flags are reordered as character 4,
                                            // a fixed "0", character 1, character 2, character 0;
                                            // "10110" is written as "00011".
                                            cSW = rdr.getString(9);
                                            cDato3 = cDato3 + cSW.substring(4, 5);
                                            cDato3 = cDato3 + "0";
                                            cDato3 = cDato3 + cSW.substring(1, 2);
                                            cDato3 = cDato3 + cSW.substring(2, 3);
                                            cDato3 = cDato3 + cSW.substring(0, 1);
                                            // Each visit line ends with getAge() as three digits.
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", oGeneral.getAge());
                                            wr.write(cDato3 + cSS);
                                            // A row reaches MarcaEnviado only after its line is
                                            // written, and only if one of its first three flags is
                                            // "1". Rows dropped by the QP/QI filter are not
                                            // marked.
                                            if (cSW.substring(0, 1).trim().equals("1") || cSW.substring(1, 2).trim().equals("1") || cSW.substring(2, 3).trim().equals("1")) {
                                                gestorORDRUTAS.MarcaEnviado(rdr.getString(3), rdr.getInt(4), iDia);
                                            }
                                        }
                                    } while (rdr.moveToNext());
                                }
                                rdr.close();
                            }
                        }
                    } else {
                        cQuery = "SELECT * FROM ORDRUT";
                        rdrOrd = db.rawQuery(cQuery, null);
                        if (rdrOrd.moveToFirst()) {
                            do {
                                cSW = rdrOrd.getString(9);
                                // Same three-flag test as the OrdenVisi branch, although nothing
                                // is written to the file for these rows.
                                if (cSW.substring(0, 1).trim().equals("1") || cSW.substring(1, 2).trim().equals("1") || cSW.substring(2, 3).trim().equals("1")) {
                                    gestorORDRUTAS.MarcaEnviado2(rdrOrd.getString(3), rdrOrd.getInt(4));
                                }
                            } while (rdrOrd.moveToNext());
                        }
                        rdrOrd.close();
                    }
                }
                // Closing marker, written at the end of both the inventory file and the order
                // file.
                wr.write("***Final" + cSS);

                // Closing the PrintWriter flushes the buffered chain. This has to happen before
                // the copies and the upload below use the file.
                wr.close();
                bw.close();

                // Runs in both modes, before the upload and before the tables are cleared.
                crearcopiasWork();

                // Copy mode uploads the file and clears no tables. DeleteBlancos and the ORDRUT
                // marks above still ran in this mode.
                if (plCopiasGD){
                    //Enviar Ultima Copia
                    int iSiguiente = piUltimaCopia + 1;

                    // The upload number is piUltimaCopia + 1, so after copy 4 it sends 5. The
                    // result arrives through this activity as the delegate.
                    WSEnviaFichero wsEnvioFich = new WSEnviaFichero(pcShURLMDI, this, pcNomFicCop, iSiguiente, pcShLicencia);
                    wsEnvioFich.delegate = this;
                    wsEnvioFich.execute();
                }


                // Outside copy mode the local tables are cleared. The messages and the automatic
                // send below happen only when BorrarTablas returns true.
                if (!plCopiasGD){
                    if (BorrarTablas())
                    {
                        BorraUSBworkTXT();
                        if (plDifFeDoc){
                            AvisoChulo("Documentos", "Existen documentos con fechas diferentes a la fecha del sistema", "");
                        }
                        // In manual mode the success dialog is shown. In automatic mode
                        // customDialog2 is closed if it is open, the state is recorded, and
                        // btAccion is clicked so the process carries on without the user.
                        if (!plEnvAuto){
                            AvisoVOLVER("", "Fichero generado CORRECTAMENTE", "", "GENERADO");
                            // The generated QR is deleted only on the manual path, and only when
                            // getcVar2() has "1" to "4" at index 40.
                            if (oGeneral.getcVar2().substring(40, 41).equals("1") || oGeneral.getcVar2().substring(40, 41).equals("2") ||
                                    oGeneral.getcVar2().substring(40, 41).equals("3") || oGeneral.getcVar2().substring(40, 41).equals("4")){
                                borraQRGenerado();
                            }
                        }else{
                            if (customDialog2!=null){
                                customDialog2.dismiss();
                            }
                            AccionEnvAuto("GENERADO");
                            btAccion.performClick();
                        }


                    }
                }

            } catch (Exception e) {
                // Any exception during export ends here: a configuration string too short for its
                // substring, a null column passed to trim, or an index outside iOKRecargas.
                // plERROR is set and the dialog uses the "1**" code.
                plYaAccion = false;
                plERROR = true;
                AvisoVOLVER("ERROR al generar fichero", e.getMessage(), "", "1**");
                e.printStackTrace();
            }
        }
        // Cleared again on every path, including the early check failures where the file was never
        // created.
        plYaAccion = false;
    }

}
