package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.MdShared;

public class FrmImpriPendCobro extends Activity implements ReceiveListener {

    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;
    private Agente oAgente;
    private Cliente oCliente;
    private String pcShLicencia;
    private float pdSuma;
    private int piDE;
    private String pcTXTCAB1 = "";
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";

    private boolean CargaCABE2() {
        boolean lRes = true;
        String cDato = "";
        String cChar01 = "";
        try {
            // Empty or blank heading texts are skipped, but each heading keeps its own row number
            // 1 to 5, so the C rows may have gaps.
            if (!pcTXTCAB1.trim().equals("")) {
                cDato = pcTXTCAB1;
                gestorIMP.GrabaTmp("C", 1, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB2.trim().equals("")) {
                cDato = pcTXTCAB2;
                gestorIMP.GrabaTmp("C", 2, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB3.trim().equals("")) {
                cDato = pcTXTCAB3;
                gestorIMP.GrabaTmp("C", 3, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB4.trim().equals("")) {
                cDato = pcTXTCAB4;
                gestorIMP.GrabaTmp("C", 4, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB5.trim().equals("")) {
                cDato = pcTXTCAB5;
                gestorIMP.GrabaTmp("C", 5, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }


            // LPAD to 47 plus the trailing space gives 48 columns, the width of every header row
            // in this layout.
            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato = MdShared.LPAD(cDato, 47);
            cDato += " ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


            // 16 + 15 + 17 = 48 columns, which keeps the title in step with the other rows.
            cDato = MdShared.Repite(" ", 16) + "RECIBO DE COBRO" + MdShared.Repite(" ", 17);
            gestorIMP.GrabaTmp("C", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


                /*------NOMBRE FISCAL-------*/
            cChar01 = Filtro(oCliente.getNomFis());
            // The text is cut to 46 before padding so each framed row is 1 + 46 + 1 = 48 columns.
            if (cChar01.length() > 46) {
                cChar01 = cChar01.substring(0, 46);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 1, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------DOMICILIO-------*/

            cChar01 = oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
            if (cChar01.length() > 46) {
                cChar01 = cChar01.substring(0, 46);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 2, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------CPOSTAL   POBLACION-------*/

            cChar01 = oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
            if (cChar01.length() > 46) {
                cChar01 = cChar01.substring(0, 46);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 3, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------PROVINCIA  -CODIGO _ CIF-------*/

            String cCli = "     " + String.valueOf(oCliente.getCodigo());
            // A nonzero piDE is appended as three digits. For example, code 1234 with piDE 7 gives
            // "1234/007", and piDE 0 gives just "1234".
            if (piDE != 0) {
                cCli = cCli + "/" + String.format(Locale.getDefault(), "%03d", piDE);
            }


            // The five leading spaces in cCli are removed by trim() here, so only the code itself
            // follows "Cod:".
            cChar01 = Filtro(oCliente.getProvincia()) + " Cod:" + cCli.trim() + "  CIF:" + oCliente.getCif();
            if (cChar01.length() > 46) {
                cChar01 = cChar01.substring(0, 46);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 4, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------NOMCOMERCIAL-------*/
            cChar01 = MdShared.RPAD(oCliente.getNomCom(), 40);
            // 8 spaces plus the 40-column name gives 48 columns when the name fits in 40.
            cChar01 = MdShared.Repite(" ", 8) + cChar01;
            gestorIMP.GrabaTmp("D", 5, "s", cChar01, "", "", "", "", "", "", "", "", "", 0);

            cChar01 = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " + Filtro(oAgente.getNom().trim());
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 6, "s", cChar01, "", "", "", "", "", "", "", "", "", 0);

            // The column labels are laid out to 48 columns, to sit above the document, amount,
            // collected and pending fields written by the generic body.
            cDato = "   DOCUMENTO        IMPORTE  COBRADO  PENDIENTE ";
            gestorIMP.GrabaTmp("F", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


        } catch (Exception ex) {

            lRes = false;
        }

        return lRes;
    }//--CargaCABE2



    /**
     * Same header as CargaCABE2 but laid out for 40 columns: framed rows are 1 + 38 + 1, and the
     * date is LPAD 39 plus a space.
     */
    private boolean CargaCABEEpson() {
        boolean lRes = true;
        String cDato = "";
        String cChar01 = "";
        try {
            if (!pcTXTCAB1.trim().equals("")) {
                cDato = pcTXTCAB1;
                gestorIMP.GrabaTmp("C", 1, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB2.trim().equals("")) {
                cDato = pcTXTCAB2;
                gestorIMP.GrabaTmp("C", 2, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB3.trim().equals("")) {
                cDato = pcTXTCAB3;
                gestorIMP.GrabaTmp("C", 3, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB4.trim().equals("")) {
                cDato = pcTXTCAB4;
                gestorIMP.GrabaTmp("C", 4, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB5.trim().equals("")) {
                cDato = pcTXTCAB5;
                gestorIMP.GrabaTmp("C", 5, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato = MdShared.LPAD(cDato, 39);
            cDato += " ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


            // 12 + 15 + 13 = 40 columns, which keeps the title in step with the 40-column Epson
            // rows.
            cDato = MdShared.Repite(" ", 12) + "RECIBO DE COBRO" + MdShared.Repite(" ", 13);
            gestorIMP.GrabaTmp("C", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


                /*------NOMBRE FISCAL-------*/
            cChar01 = Filtro(oCliente.getNomFis());
            if (cChar01.length() > 38) {
                cChar01 = cChar01.substring(0, 38);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 1, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------DOMICILIO-------*/

            cChar01 = oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
            if (cChar01.length() > 38) {
                cChar01 = cChar01.substring(0, 38);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 2, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------CPOSTAL   POBLACION-------*/

            cChar01 = oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
            if (cChar01.length() > 38) {
                cChar01 = cChar01.substring(0, 38);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 3, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------PROVINCIA  -CODIGO _ CIF-------*/

            String cCli = "     " + String.valueOf(oCliente.getCodigo());
            if (piDE != 0) {
                cCli = cCli + "/" + String.format(Locale.getDefault(), "%03d", piDE);
            }


            cChar01 = Filtro(oCliente.getProvincia()) + " Cod:" + cCli.trim() + "  CIF:" + oCliente.getCif();
            if (cChar01.length() > 38) {
                cChar01 = cChar01.substring(0, 38);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 4, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------NOMCOMERCIAL-------*/
            cChar01 = MdShared.RPAD(oCliente.getNomCom(), 40);
            if (cChar01.length() > 40) {
                cChar01 = cChar01.substring(0, 40);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 40);
            gestorIMP.GrabaTmp("D", 5, "s", cChar01, "", "", "", "", "", "", "", "", "", 0);

            cChar01 = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " + Filtro(oAgente.getNom().trim());
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 6, "s", cChar01, "", "", "", "", "", "", "", "", "", 0);


            // The column labels are laid out to 40 columns, to sit above the 16 + 8 + 7 + 9 body
            // fields.
            cDato = " DOCUMENTO    IMPORTE  COBRADO PENDIENTE";
            gestorIMP.GrabaTmp("F", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


        } catch (Exception ex) {

            lRes = false;
        }

        return lRes;
    }//--CargaCABEEpson





    /**
     * Builds the detail rows, the receipt sentence and any collected pagarés as L rows. pdSuma is
     * reset here and holds the collected total afterwards.
     */
    private boolean CargaCUERPO1() {
        boolean lRes = true;

        String cDato = "", cQuery = "";
        int iInd = 0;
        boolean lSW = false;
        String cChar01 = "";
        String cChar02 = "";
        String cChar03 = "";
        String cChar04 = "";
        String cChar05 = "";

        try {
            cQuery = "SELECT * FROM TmpCob";
            Cursor rdr = db.rawQuery(cQuery, null);
            pdSuma = (float) 0;
            if (rdr.moveToFirst()) {
                do {
                    // TmpCob is read by column position: 1 is the document, 8 the pending amount,
                    // 9 the collected amount, 10 the cash amount and 15 the document total.
                    // Reordering the table's columns changes what is printed.
                    float dCob = rdr.getFloat(9);
                    float dEfe = rdr.getFloat(10);

         /*------DETALLE-------*/
                    if (dCob != 0.0) {
                        cDato = rdr.getString(1);
                        // The document text is padded to 40 before the cut to 27, so short
                        // document numbers still yield a full 27-column field and substring never
                        // runs past the end.
                        cChar01 = MdShared.RPAD(cDato, 40).substring(0, 27);

                        float dTot = rdr.getFloat(15);
                        float dPen = rdr.getFloat(8);
                        rdr.getInt(20);
                        // %10.2f uses the device locale, so the decimal separator follows it. For
                        // example, 1234.5 prints as "   1234,50" under a Spanish locale.
                        cChar02 = String.format(Locale.getDefault(), "%10.2f", (float) dTot);
                        cChar03 = String.format(Locale.getDefault(), "%10.2f", (float) dCob);
                        cChar04 = String.format(Locale.getDefault(), "%10.2f", (float) dPen);
                        cChar05 = String.format(Locale.getDefault(), "%10.2f", (float) dEfe);
                        // The running total is rounded to 2 decimals after each addition, so the
                        // printed sum matches the sum of the printed amounts rather than
                        // accumulating float drift.
                        pdSuma = MdShared.Redondea(pdSuma + dCob, 2);
                        iInd++;

                        // The printed line is 27 + 10 + 10 + 10 columns. The separate fields and
                        // the cash amount are also stored with the row, together with dCob.
                        cDato = cChar01 + cChar02 + cChar03 + cChar04;
                        gestorIMP.GrabaTmp("L", iInd, "", cDato, cChar01, cChar02, cChar03, cChar04, cChar05, "", "", "", "", dCob);
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            // Under licence "LUD" the receipt wording is one sentence, with the total on its own
            // row flagged "d". Every other licence puts the total inside the first sentence.
            if (pcShLicencia.trim().equals("LUD")) {
                // iInd carries on from the detail rows, so the closing text always sorts after the
                // last printed document.
                iInd++;
                cDato = "";
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                iInd++;
                cDato = " Recibi como pago de las facturas arriba indicadas :        ";
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                iInd++;
                cDato = "         ( " + String.format(Locale.getDefault(), "%10.2f", (float) pdSuma) + ")";;
                gestorIMP.GrabaTmp("L", iInd, "d", cDato, "", "", "", "", "", "", "", "", "", 0);
            } else {
                iInd++;
                cDato = "";
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                iInd++;
                cDato = " Recibi la cantidad de ( " + String.format(Locale.getDefault(), "%10.2f", (float) pdSuma) + ")";;
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                iInd++;
                cDato = " como pago de las facturas arriba indicadas.";
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }





/*---PAGARES-----*/

            cQuery = "SELECT * FROM TmpPagCob";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
          /*------CUERPO-------*/
                    if (!lSW) {
                        lSW = true;
                        iInd++;
                        cDato = "     - PAGARES RECOGIDOS -  ";
                        gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
                    }

                    float dPag = rdr1.getFloat(4);

                    // Columns 2 and 3 of TmpPagCob are padded to 15 and 10, followed by the amount
                    // from column 4.
                    cChar01 = MdShared.RPAD(rdr1.getString(2), 15);
                    cChar02 = MdShared.RPAD(rdr1.getString(3), 10);
                    cChar03 = String.format(Locale.getDefault(), "%10.2f", (float) dPag);

                    iInd++;
                    cDato = cChar01 + cChar02 + cChar03;
                    // Pagaré amounts are not added to pdSuma, and the row is stored with amount 0,
                    // so they never change the "Recibi" total.
                    gestorIMP.GrabaTmp("L", iInd, "", cDato, cChar01, cChar02, cChar03, "", "", "", "", "", "", 0);


                } while (rdr1.moveToNext());
            }

            rdr1.close();


        } catch (Exception ex) {
            lRes = false;
        }

        return lRes;
    }


    /*------------------------------------------------------
    * cuerpo para impresora generica
    -------------------------------------------------------*/

    private boolean CargaCUERPO2() {
        // Unlike CargaCUERPO1, the total here is a plain float sum of the collected amounts, with
        // no rounding at each step.
        boolean lRes = true;

        String cDato = "";
        String cChar01 = "", cChar02 = "", cChar03 = "", cChar04 = "", cChar05 = "";
        String cQuery = "";
        int iInd = 0;
        try {
            cQuery = "SELECT * FROM TmpCob";
            Cursor rdr = db.rawQuery(cQuery, null);
            pdSuma = (float) 0;
            if (rdr.moveToFirst()) {
                do {
                    float dCob = rdr.getFloat(9);
                    float dEfe = rdr.getFloat(10);

         /*------DETALLE-------*/
                    if (dCob != 0.0) {
                        cDato = rdr.getString(1);
                        cDato = MdShared.RPAD(cDato, 40);
                        cChar01 = cDato.substring(0, 20);
                        float dTot = rdr.getFloat(15);
                        float dPen = rdr.getFloat(8);
                        cChar02 = String.format(Locale.getDefault(), "%10.2f", (float) dTot);
                        cChar03 = String.format(Locale.getDefault(), "%10.2f", (float) dCob);
                        cChar04 = String.format(Locale.getDefault(), "%10.2f", (float) dPen);
                        cChar05 = String.format(Locale.getDefault(), "%10.2f", (float) dEfe);

                        pdSuma = pdSuma + dCob;
                        iInd++;
                        if (cChar02.length() > 9) {
                            cChar02 = cChar02.substring(0, 9);
                        }
                        if (cChar03.length() > 9) {
                            cChar03 = cChar03.substring(0, 9);
                        }
                        if (cChar04.length() > 10) {
                            cChar04 = cChar04.substring(0, 10);
                        }


                        cChar02 = MdShared.LPAD(cChar02, 9);
                        cChar03 = MdShared.LPAD(cChar03, 9);
                        cChar04 = MdShared.LPAD(cChar04, 10);
                        // Widths are 20 + 9 + 9 + 10 = 48 columns, matching the generic header.
                        // The formatted amounts are cut and then left-padded to those fixed
                        // widths.
                        cDato = cChar01 + cChar02 + cChar03 + cChar04;
                        gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", dCob);
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            iInd++;
            // Two blank 48-column rows separate the detail rows from the receipt sentence.
            cDato = MdShared.RPAD(" ", 48);
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            cDato = MdShared.RPAD(" ", 48);
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            cDato = " Recibi la cantidad de(" + String.format(Locale.getDefault(), "%10.2f", (float) pdSuma) + ")";;
            if (cDato.length() > 46) {
                cDato = cDato.substring(0, 46);
            }
            // The sentence is cut to 46 and framed to 48. With a 10-character amount it is 34
            // characters, so it fits without cutting.
            cDato = " " + MdShared.RPAD(cDato, 46) + " ";
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            // This literal is exactly 48 columns wide.
            cDato = " como pago de las facturas arriba indicadas.    ";
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);


        } catch (Exception ex) {
            lRes = false;
        }

        return lRes;
    }




    /*------------------------------------------------------
    * cuerpo para impresora epson
    -------------------------------------------------------*/

    private boolean CargaCUERPOEpson() {
        boolean lRes = true;

        String cDato = "";
        String cChar01 = "", cChar02 = "", cChar03 = "", cChar04 = "", cChar05 = "";
        String cQuery = "";
        int iInd = 0;
        try {
            cQuery = "SELECT * FROM TmpCob";
            Cursor rdr = db.rawQuery(cQuery, null);
            pdSuma = (float) 0;
            if (rdr.moveToFirst()) {
                do {
                    float dCob = rdr.getFloat(9);
                    float dEfe = rdr.getFloat(10);

         /*------DETALLE-------*/
                    if (dCob != 0.0) {
                        cDato = rdr.getString(1);
                        cDato = MdShared.RPAD(cDato, 40);
                        cChar01 = cDato.substring(0, 16);
                        float dTot = rdr.getFloat(15);
                        float dPen = rdr.getFloat(8);
                        cChar02 = String.format(Locale.getDefault(), "%10.2f", (float) dTot);
                        cChar03 = String.format(Locale.getDefault(), "%10.2f", (float) dCob);
                        cChar04 = String.format(Locale.getDefault(), "%10.2f", (float) dPen);
                        cChar05 = String.format(Locale.getDefault(), "%10.2f", (float) dEfe);

                        pdSuma = pdSuma + dCob;



                        iInd++;
                        cChar02 = cChar02.trim();
                        cChar03 = cChar03.trim();
                        cChar04 = cChar04.trim();

                        if (cChar02.length() > 8) {
                            cChar02 = cChar02.substring(0, 8);
                        }
                        if (cChar03.length() > 7) {
                            cChar03 = cChar03.substring(0, 7);
                        }
                        if (cChar04.length() > 9) {
                            cChar04 = cChar04.substring(0, 9);
                        }


                        cChar02 = MdShared.LPAD(cChar02, 8);
                        cChar03 = MdShared.LPAD(cChar03, 7);
                        cChar04 = MdShared.LPAD(cChar04, 9);
                        // Widths are 16 + 8 + 7 + 9 = 40 columns, matching the Epson header.
                        // Trimming first drops the format padding, so, for example, 12.5 becomes
                        // "12.50" and is then padded to "   12.50" in 8 columns. Values wider than
                        // their column are cut on the right.
                        cDato = cChar01 + cChar02 + cChar03 + cChar04;
                        gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", dCob);
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            iInd++;
            cDato = MdShared.RPAD(" ", 40);
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            cDato = MdShared.RPAD(" ", 40);
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            // This is 22 + 10 + 1 = 33 characters, well within the 38 allowed before framing to
            // 40.
            cDato = "Recibi la cantidad de(" + String.format(Locale.getDefault(), "%10.2f", (float) pdSuma) + ")";;
            if (cDato.length() > 38) {
                cDato = cDato.substring(0, 38);
            }
            cDato = " " + MdShared.RPAD(cDato, 38) + " ";
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            // This literal is exactly 40 columns wide.
            cDato = "como pago de las fra. arriba indicadas. ";
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);


        } catch (Exception ex) {
            lRes = false;
        }

        return lRes;
    }//--CargaCUERPOEpson





    /**
     * Writes the signature caption as U row 1 and three empty V rows after it. There is no try
     * block, and the method always returns true.
     */
    private boolean CargaPIE1() {
        boolean lRes = true;
        String cDato = "";
        int iInd = 0;
    /*----instrucciones pie----*/
        cDato = MdShared.Repite(" ", 9) + "Conforme Cliente" + MdShared.Repite(" ", 9) + "Conforme Vendedor" + MdShared.Repite(" ", 9);
        iInd++;
        gestorIMP.GrabaTmp("U", iInd, "s", cDato, "", "", "", "", "", "", "", "", "", 0);
        iInd++;
        cDato = "";
        gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
        iInd++;
        cDato = "";
        gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
        iInd++;
        cDato = "";
        gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

        return lRes;
    }//--Carga Pie1





}
