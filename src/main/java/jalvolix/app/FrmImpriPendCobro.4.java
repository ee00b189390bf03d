package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Builds the TmpImp print rows, header texts and column titles, and splits detail lines into
 * pages. It implements the Epson ePOS2 ReceiveListener.
 */
public class FrmImpriPendCobro extends Activity implements ReceiveListener {
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUCan;
    private int piUSUTip;
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUAgru;
    private int piUSUTipAgru;
    /**
     * Detail lines per page, filled by TestOcupa, for at most 50 pages.
     */
    private final int[] piLinporPag = new int[50];
    private int piHuecoP = 0;
    private int piHuecoG = 0;

    private int piXXCab;
    private int piXXCorte;
    private int piXXLibre;
    private int piXXLin;
    private int piXXPapel;
    private int piXXPie;

    private boolean plUSUSepCod;
    private boolean plUSUSepDes;
    private boolean plUSUSepLog;
    private boolean plUSUSepCan;
    private boolean plUSUSepTip;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUSepImp;
    private boolean plUSUImpPress;

    private boolean plUSUDto;

    private Dialog customDialog = null;
    private String pcWTITU = "";
    /**
     * Column labels (0 to 10) and separators (11 to 16) used to build pcWTITU.
     */
    private final String[] pcWL = new String[50];
    /**
     * Column widths, indexed like pcWL.
     */
    private final int[] piWLIN = new int[50];

    // Cabecera
    private String pcTXTCAB1 = "";
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";

    private String pcCodCli;
    private int piDE;
    private String pcShLicencia;
    private boolean plSD;

    private Handler handler = null;
    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;
    private GestorCliente gestorCLI;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private GestorBD myBDAdapter;

    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;

    private boolean CargaPIE2() {
        boolean lRes = true;
        String cDato;
        int iInd;

        iInd = 0;
        // 5+16+5+17+5 = 48 characters, the same width that CargaParamCAB2 cuts header lines to.
        cDato = MdShared.Repite(" ", 5) + "Conforme Cliente" + MdShared.Repite(" ", 5) + "Conforme Vendedor" + MdShared.Repite(" ", 5);
        // Rows are numbered 1 to 4: one U row with the signature labels, then three blank V rows
        // for signing space. TestOcupa counts all four as footer.
        ++iInd; gestorIMP.GrabaTmp("U", iInd, "s", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);

        return lRes;
    }

    private boolean CargaPIEEpson() {
        boolean lRes = true;
        String cDato;
        int iInd;
        iInd = 0;
        // 2+16+2+17+3 = 40 characters, matching the 40-column Epson header in CargaParamCABEpson.
        cDato = MdShared.Repite(" ", 2) + "Conforme Cliente" + MdShared.Repite(" ", 2) + "Conforme Vendedor" + MdShared.Repite(" ", 3);
        ++iInd; gestorIMP.GrabaTmp("U", iInd, "s", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);

        return lRes;
    }

    private void CargaParamUSU() {

        try {
            // LIN is read by fixed positions up to index 23, so it must be at least 23 characters.
            // A shorter value throws on the first out-of-range substring, leaving every field
            // before it set and the rest at their previous values.
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            if (oAgente.getLIN().substring(2, 3).equals("1"))
                plUSUSepCod = true;
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            oAgente.getLIN().substring(5, 6).equals("1");
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
            if (oAgente.getLIN().substring(8, 9).equals("1"))
                plUSUSepTip = true;
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
            // This flag is the reverse of its neighbours: a "0" enables the discount column.
            if (oAgente.getLIN().substring(11, 12).equals("0"))
                plUSUDto = true;
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));

            StringToInteger(oAgente.getLIN().substring(17, 19));
            if (oAgente.getLIN().substring(15, 16).equals("1"))
                plUSUSepDes = true;
            if (oAgente.getLIN().substring(16, 17).equals("1"))
                plUSUSepLog = true;
            if (oAgente.getLIN().substring(17, 18).equals("1"))
                plUSUSepCan = true;
            if (oAgente.getLIN().substring(18, 19).equals("1"))
                plUSUSepPre = true;
            if (oAgente.getLIN().substring(19, 20).equals("1"))
                plUSUSepDto = true;
            if (oAgente.getLIN().substring(20, 21).equals("1"))
                plUSUImpPress = true;
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            oAgente.getLIN().substring(23, 24).equals("1");

        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs CargaParamUSU and leeParametros first; a null pcShLicencia throws here.
     */
    private void CargaParamLIN() {
        try {


            // Each label is padded with 50 spaces so that substring widths up to its length cannot
            // overflow. Position 0 allows up to 58 characters, covering code (plus 4 with
            // plUSUImpPress), separator and description.
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";

            // These three-character labels are not padded, so a piUSUAgru above 3 throws. Likewise
            // pcWL[5] has two characters, so a piUSUTip above 2 throws.
            pcWL[3] = "U.L";
            if (piUSUTipAgru == 3) pcWL[3] = "U.C";
            if (piUSUTipAgru == 1) pcWL[3] = "U.S";
            pcWL[12] = "";
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";
            pcWL[7] = "      " + MdShared.Repite(" ", 50);
            pcWL[14] = "";
            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            pcWL[15] = "";
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16] = "";
            pcWL[10] = "    " + MdShared.Repite(" ", 50);
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) piWLIN[0] += 4;
            if (plUSUSepCod) piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip) piWLIN[6] = 1;
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;
            if (plUSUSepDes) pcWL[11] = " ";
            if (plUSUSepLog) pcWL[12] = " ";
            if (plUSUSepCan) pcWL[13] = " ";
            if (plUSUSepPre) pcWL[14] = " ";
            if (plUSUSepDto) pcWL[15] = " ";
            if (plUSUSepImp) pcWL[16] = " ";

            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piUSUDes);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // Width is digits, point, decimals and one more. With piUSUCan 5 and 2 decimals that
            // is 9, which is exactly " Cantidad".
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            if (plUSUDto)
                pcWTITU += pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            // The amount column always uses 2 decimals, so piUSUImp 6 gives 10 characters.
            pcWTITU += pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU += pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamCAB() {
        try {
            // The agent code is formatted as three digits, e.g. 7 gives "007". It is left
            // unquoted, so SQL reads it as the number 7. When several rows match, the last one
            // wins.
            final String cQuery = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = "
                    + String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) + " AND TextosImp.fcTxtDos = '0'";
            final Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst())
                do {
                    // Columns are taken by position from SELECT *, so this relies on the table's
                    // column order.
                    pcTXTCAB1 = rdr.getString(2);
                    pcTXTCAB2 = rdr.getString(3);
                    pcTXTCAB3 = rdr.getString(4);
                    pcTXTCAB4 = rdr.getString(5);
                    pcTXTCAB5 = rdr.getString(6);

                } while (rdr.moveToNext());
            rdr.close();

        } catch (Exception ignored) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }

    }

    private void CargaParamCAB2() {
        try {
            String cQuery = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge()
                    + " AND Textostic.fcTicDos = '0' AND Textostic.fiTic_ind = 1 ";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    // A null column makes trim() throw. That exception is caught, the cursor is
                    // left open, and the header texts already read are kept.
                    pcTXTCAB1 = rdr.getString(3).trim();
                    pcTXTCAB2 = rdr.getString(4).trim();
                    pcTXTCAB3 = rdr.getString(5).trim();
                    pcTXTCAB4 = rdr.getString(6).trim();
                    pcTXTCAB5 = rdr.getString(7).trim();
                    // Each text is cut to at most 48 characters before padding.
                    if (pcTXTCAB1.length() > 48) pcTXTCAB1 = pcTXTCAB1.substring(0, 48);
                    if (pcTXTCAB2.length() > 48) pcTXTCAB2 = pcTXTCAB2.substring(0, 48);
                    if (pcTXTCAB3.length() > 48) pcTXTCAB3 = pcTXTCAB3.substring(0, 48);
                    if (pcTXTCAB4.length() > 48) pcTXTCAB4 = pcTXTCAB4.substring(0, 48);
                    if (pcTXTCAB5.length() > 48) pcTXTCAB5 = pcTXTCAB5.substring(0, 48);
                    pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 48);
                    pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 48);
                    pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 48);
                    pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 48);
                    pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 48);
                } while (rdr.moveToNext());
            }
            rdr.close();

        } catch (Exception ignored) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }

    }

    private void CargaParamCABEpson() {
        try {
            final String cQuery = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge()
                    + " AND Textostic.fcTicDos = '0' AND Textostic.fiTic_ind = 1 ";
            final Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst())
                do {
                    pcTXTCAB1 = rdr.getString(3).trim();
                    pcTXTCAB2 = rdr.getString(4).trim();
                    pcTXTCAB3 = rdr.getString(5).trim();
                    pcTXTCAB4 = rdr.getString(6).trim();
                    pcTXTCAB5 = rdr.getString(7).trim();
                    // Same as CargaParamCAB2, but with 40 characters for the Epson width.
                    if (pcTXTCAB1.length() > 40) pcTXTCAB1 = pcTXTCAB1.substring(0, 40);
                    if (pcTXTCAB2.length() > 40) pcTXTCAB2 = pcTXTCAB2.substring(0, 40);
                    if (pcTXTCAB3.length() > 40) pcTXTCAB3 = pcTXTCAB3.substring(0, 40);
                    if (pcTXTCAB4.length() > 40) pcTXTCAB4 = pcTXTCAB4.substring(0, 40);
                    if (pcTXTCAB5.length() > 40) pcTXTCAB5 = pcTXTCAB5.substring(0, 40);

                    pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 40);
                    pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 40);
                    pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 40);
                    pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 40);
                    pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 40);
                } while (rdr.moveToNext());
            rdr.close();

        } catch (Exception ignored) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }

    }

    private void TestOcupa() {
        try {
            //Buscamos para cada pagina, el hueco maximo para GRANDE,PEQUEÑO
            piXXPapel = oAgente.getLinImp();
            final String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            final Cursor rdr1 = db.rawQuery(cQuery, null);
            String cTip;
            if (rdr1.moveToFirst()) {

                do {
                    cTip = rdr1.getString(0);
                    // Row types C, D and F count as header, L as detail and N, P, U and V as
                    // footer; CargaPIE2 writes U and V rows. These totals are only ever added to,
                    // so a second call counts on top of the first.
                    if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F")) piXXCab += 1;
                    if (cTip.trim().equals("L")) piXXLin += 1;
                    if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("U") || cTip.trim().equals("V"))
                        piXXPie += 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            piXXCorte = 6;
            piXXLibre = 1;

            int iPagG;

            piHuecoP = piXXPapel - piXXCab - piXXPie - 6;
            if ((piXXPapel - piXXCab - piXXPie - 6) > (piXXLin + 1)) {
                piLinporPag[0] = piXXLin + 1;
            } else {
                // Full pages carry no footer, so they only reserve the 6 cut lines plus 3. Only
                // the last page must also fit the footer within piHuecoP.
                piHuecoG = piXXPapel - piXXCab - 6 - 3;

                // A piHuecoG of zero or less throws or gives a negative count. More pages than
                // piLinporPag's 50 entries also throws. Either way the catch swallows it silently
                // and leaves the entries already set.
                iPagG = (piXXLin + 1) / piHuecoG;

                if (iPagG < 1) {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = (piXXLin + 1) - piHuecoP;
                } else {
                    int ill = 0;
                    for (int x = 0; x < iPagG; x++) {
                        piLinporPag[x] = piHuecoG;
                        ++ill;
                    }
                    // piXXLibre is 1 here, so this equals the (piXXLin + 1) used above. The
                    // remainder goes to a final page, split in two when it exceeds the room left
                    // once the footer is printed.
                    int iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;
                    if (iUltimaPag > piHuecoP) {
                        piLinporPag[ill] = piHuecoP;
                        piLinporPag[ill + 1] = iUltimaPag - piHuecoP;
                    } else {
                        piLinporPag[ill] = iUltimaPag;
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void DialogoAviso(final String cTitu, final String cMensaje, final String cMensaje2, final boolean lYesNo, final
    boolean lParada, final boolean lSalida) {

        if (lYesNo) {
            // The callback throws to leave the nested Looper.loop() below
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        final TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        final TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        final LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        final Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        final Button btNo = customDialog.findViewById(R.id.btNo);
        final Button btSi = customDialog.findViewById(R.id.btSi);

        if (!lYesNo) {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        final LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });
        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        });

        customDialog.show();
        if (lParada) {
            try {

                // This blocks inside the current call while the UI keeps dispatching events. Any
                // other RuntimeException raised during that dispatch also lands in this catch and
                // ends the wait.
                Looper.loop();

            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Needs db from AbrirBD; every manager is built on that one handle.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImp(db);
            gestorCLI = new GestorCliente(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();

        } catch (Exception e) {
            return false;
        }
        return oGeneral != null;
    }

    private boolean CargaCliente() {
        try {
            // The delegation number is passed as its plain decimal text.
            oCliente = gestorCLI.leeCliente(pcCodCli, String.format(Locale.getDefault(), "%d", piDE));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oCliente != null;
    }

    private boolean CargaAgente() {
        try {
            // Needs oGeneral loaded by CargaGenerales first.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            return false;
        }
        return oAgente != null;
    }

    public void leeParametros() {
        // An empty licence and false are used when the keys are absent.
        SharedPreferences prefe = getSharedPreferences("parametros",
                Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD", false);
    }

}
