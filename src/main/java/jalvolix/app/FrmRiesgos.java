/*
 * Shows a client's risk breakdown: money exposure against its credit limit, day-based exposure
 * against its day limit, and overdue pending collections. onCreate reads the client code and DE
 * number from the launching intent. LoadFrm opens the database and reads the general settings and
 * the client record, and only on success does Riesgos fill the views. Riesgos calls RiesDias,
 * which scans the client's unpaid Pcob rows, nets off partial payments from Cobros and collects
 * rows older than the client's maximum days into lista_pendcob. The Info button hands that list to
 * FrmListaPcob, and the database handle stays open until Salida or onDestroy closes it.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PenCobro;

public class FrmRiesgos extends Activity {
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorCliente gestorCLI;
    private Cliente oCliente;
    private General oGeneral;
    private PenCobro oPenCobro;

    private TextView tvFis, tvCom, tvCod,
            tvRi, tvDE, tvI1, tvI2, tvI4, tvI5, tvI6, tvI7, tvI8,
            tvD3, tvD4, tvD5, tvD6, tvD7, tvD8, tvDias;

    private String pcMensaERR, pcCodCli;
    private int piDE;
    private boolean plResul;
    private Button btnSalir, btnInfo;
    /**
     * Filled by RiesDias with the overdue rows and passed whole to FrmListaPcob by the Info
     * button.
     */
    private ArrayList<PenCobro> lista_pendcob = new ArrayList<>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_riesgos);
        setTitle("Desglose de riesgo");

        Bundle bundle = this.getIntent().getExtras();
        // Both extras are required: getExtras returns null when the intent carries none, and this
        // getString call would then throw.
        pcCodCli = bundle.getString("Cliente");
        // Defaults to 0 when "DE" is absent, and is later passed to the client lookup as a plain
        // decimal string, e.g. 7 becomes "7".
        piDE = bundle.getInt("DE");

        tvFis = (TextView) findViewById(R.id.textView26);
        tvCom = (TextView) findViewById(R.id.textView6);
        tvCod = (TextView) findViewById(R.id.textView2);
        tvDE = (TextView) findViewById(R.id.textView4);

        tvRi = (TextView) findViewById(R.id.tvlblExce);

        tvI1 = (TextView) findViewById(R.id.text1);
        tvI2 = (TextView) findViewById(R.id.text);
        tvI4 = (TextView) findViewById(R.id.text7);
        tvI5 = (TextView) findViewById(R.id.text9);
        tvI6 = (TextView) findViewById(R.id.text11);
        tvI7 = (TextView) findViewById(R.id.text13);
        tvI8 = (TextView) findViewById(R.id.text15);

        tvD3 = (TextView) findViewById(R.id.text6);
        tvD4 = (TextView) findViewById(R.id.text8);
        tvD5 = (TextView) findViewById(R.id.text10);
        tvD6 = (TextView) findViewById(R.id.text12);
        tvD7 = (TextView) findViewById(R.id.text14);
        tvD8 = (TextView) findViewById(R.id.text16);

        tvDias = (TextView) findViewById(R.id.text17);

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida();
            }
        });

        btnInfo = (Button) findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), FrmListaPcob.class);
                i.putExtra("arr", "");
                i.putExtra("arrapcob", lista_pendcob);
                startActivity(i);
            }
        });

        // On failure the blocking AvisoYN dialog shows pcMensaERR as its title. The screen closes
        // only on Yes; No or cancel leaves it open with the views unfilled.
        if (!LoadFrm()) {
            AvisoYN(pcMensaERR, "Abandonamos recogida de cobros", this);
            if (plResul)
                Salida();
        } else {
            // Riesgos reads oCliente, which LoadFrm has just confirmed is non-null; any exception
            // while filling the views is swallowed into pcMensaERR.
            try {
                Riesgos();
            } catch (Exception e) {
                pcMensaERR = "Error al cargar vista";
            }
        }
    }

    /**
     * Runs the load steps in dependency order and stops at the first failure: the database must be
     * open before the managers are built on it, and the generals table is read before the client.
     * A false result leaves pcMensaERR naming the failed step, e.g. "No existe BD" when GestorBD
     * cannot be opened.
     */
    private boolean LoadFrm() {
        boolean lRes = true;
        pcMensaERR = "";

        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                if (!CargaCliente(pcCodCli, String.format(Locale.getDefault(), "%d", piDE))) {
                    pcMensaERR = "ERROR en lectura CLIENTE";
                    lRes = false;
                }
            } else {
                pcMensaERR = "ERROR en tabla GENERALES";
                lRes = false;
            }
        } else {
            pcMensaERR = "No existe BD";
            lRes = false;
        }
        return lRes;
    }

    /**
     * Fills the header, the four money risk parts with their total against the credit limit, and
     * the three day-based parts with their total against the day limit. Money values get two
     * decimals and day values none.
     */
    private void Riesgos() {
        tvFis.setText(oCliente.getNomFis());
        tvCom.setText(oCliente.getNomCom());
        tvCod.setText(oCliente.getCodigo());
        tvDE.setText(String.format(Locale.getDefault(), "%03d", oCliente.getDE()));

        tvI1.setText(MdShared.fFormataVer(oCliente.getRieRec(), 2));
        tvI2.setText(MdShared.fFormataVer(oCliente.getRieSal(), 2));
        tvI4.setText(MdShared.fFormataVer(oCliente.getRieAlb(), 2));
        tvI5.setText(MdShared.fFormataVer(oCliente.getRiePed(), 2));

        // Sum of the four parts, e.g. 500 + 300 + 250 + 150 = 1200, the figure compared with
        // getRiesgo below.
        float dTotI = oCliente.getRieRec() + oCliente.getRieSal() + oCliente.getRieAlb() + oCliente.getRiePed();
        tvI6.setText(MdShared.fFormataVer(dTotI, 2));
        tvI7.setText(MdShared.fFormataVer(oCliente.getRiesgo(), 2));

        tvD3.setText(MdShared.fFormataVer(oCliente.getRiePCD(), 0));
        tvD4.setText(MdShared.fFormataVer(oCliente.getRieDAlb(), 0));
        tvD5.setText(MdShared.fFormataVer(oCliente.getRieDPed(), 0));
        float dTotD = oCliente.getRiePCD() + oCliente.getRieDAlb() + oCliente.getRieDPed();
        tvD6.setText(MdShared.fFormataVer(dTotD, 0));
        tvD7.setText(MdShared.fFormataVer(oCliente.getRieD(), 0));

        // A zero limit leaves its excess at 0, so nothing is flagged for it. Otherwise, e.g., a
        // total of 1200 against a limit of 1000 gives an excess of 200.
        float dExceI = 0, dExceD = 0;
        if (oCliente.getRiesgo() != 0f) {
            dExceI = (dTotI) - oCliente.getRiesgo();
        }
        if (oCliente.getRieD() != 0) {
            dExceD = (dTotD) - oCliente.getRieD();
        }

        try {
            // Both overdue views start hidden, and RiesDias shows them again only when it finds at
            // least one overdue row. Today's date is passed as dd/MM/yyyy, the pattern RiesDias
            // parses with.
            tvDias.setVisibility(View.GONE);
            btnInfo.setVisibility(View.GONE);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String cFecha = sdf.format(new Date());
            RiesDias(oCliente.getCodigo(), cFecha, oCliente.getMaxDias());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // The excess label tvRi stays visible if either excess is positive, and each value field
        // is hidden when its own excess is not.
        if (dExceI > 0 || dExceD > 0) {
            if (dExceI > 0)
                tvI8.setText(MdShared.fFormataVer(dExceI, 2));
            else
                tvI8.setVisibility(View.GONE);

            if (dExceD > 0)
                tvD8.setText(MdShared.fFormataVer(dExceD, 0));
            else
                tvD8.setVisibility(View.GONE);
        } else {
            tvRi.setVisibility(View.GONE);
            tvI8.setVisibility(View.GONE);
            tvD8.setVisibility(View.GONE);
        }
    }

    /**
     * A failure is shown as a toast and returned as false, so LoadFrm stops before building
     * managers on a missing handle.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void CargaGestores() {
        gestorGEN = new GestorGeneral(db);
        gestorCLI = new GestorCliente(db);
    }

    /**
     * Returns false both when leeGeneral throws and when it returns null, so a true result means
     * oGeneral is set.
     */
    private boolean CargaGenerales() {
        boolean lRes = true;
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception e) {
            lRes = false;
        }
        if (oGeneral == null)
            lRes = false;
        return lRes;
    }


    /**
     * Same contract as CargaGenerales. A true result means oCliente is set, and Riesgos relies on
     * that because it uses oCliente without checks.
     */
    private boolean CargaCliente(String cCodigo, String cDE) {
        boolean lRes = true;
        try {
            oCliente = gestorCLI.leeCliente(cCodigo, cDE);
        } catch (Exception e) {
            lRes = false;
        }

        if (oCliente == null)
            lRes = false;

        return lRes;
    }

    /**
     * Closes the database before finishing. onDestroy checks isOpen, so its own close is then
     * skipped.
     */
    private void Salida() {
        if (db != null)
            db.close();

        this.finish();
    }

    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen())
            db.close();
        super.onDestroy();
    }

    /**
     * Every button and the cancel path set plResul before posting to the handler, so the value is
     * in place when the nested loop ends; Yes gives true, No or cancel give false.
     */
    public boolean AvisoYN(String title, String message, Context context) {
        // Blocks until the dialog is answered: the handler throws to break out of Looper.loop()
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder( context );
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();

        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }

        return plResul;
    }

    /**
     * Walks the client's Pcob rows with fdPcoHab 0 and returns true when any is older than
     * iMaxDias days. Column 13 holds a yyyyMMdd date, and rows without one are skipped. For each
     * remaining row, the matching Cobros amounts are summed, and only rows still owing something
     * are aged. A per-row exception is shown as a toast and the loop moves on.
     */
    public boolean RiesDias(String cCod, String cFecha, int iMaxDias) {
        boolean lExceDias = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cQuery = "SELECT * FROM Pcob WHERE fcPcoCod = ? AND fdPcoHab = 0 ";
        Cursor crIV = db.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
        String cChafe = "";

        while (crIV.moveToNext()) {
            cChafe = crIV.getString(13);
            if (cChafe != null && !cChafe.trim().equals("")) {
                try {
                    //hay que restar los que estan en la tabla Cobros
                    float dDEB = crIV.getFloat(11);
                    float dHAB = crIV.getFloat(12);

                    //Compruebo la tabla de Cobros por si son parciales para restar
                    String cQuery2 = "SELECT * FROM Cobros WHERE fcCobCod = ? AND fiCobEje = " +
                            String.format(Locale.getDefault(), "%04d", crIV.getInt(2)) + " AND fcCobSer = ?" +
                            " AND fiCobCen = " + String.format(Locale.getDefault(), "%d", crIV.getInt(4)) +
                            " AND fiCobTer = " + String.format(Locale.getDefault(), "%02d", crIV.getInt(5)) +
                            " AND fdCobNum = " + String.format(Locale.getDefault(), "%f", crIV.getFloat(6)).replace(",", ".") +
                            " AND fiCobVto = " + String.format(Locale.getDefault(), "%02d", crIV.getInt(10)) +
                            " AND fcCobDocum = ?";

                    // The Cobros lookup keys on the client code and columns 2 to 7 and 10 of the
                    // Pcob row. The float key is formatted with %f and any comma replaced by a
                    // dot, so the SQL literal stays numeric under decimal-comma locales, e.g.
                    // 1234,000000 becomes 1234.000000.
                    float dCob = 0, dEfe = 0;
                    Cursor rdr = db.rawQuery(cQuery2, new String[]{String.valueOf(cCod),
                            String.valueOf(crIV.getString(3)), String.valueOf(crIV.getString(7))});
                    if (rdr.moveToFirst()) {
                        do {
                            dCob += rdr.getFloat(12);   //importe
                            dEfe += rdr.getFloat(13);   //efecto
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    // Pending balance is debit - credit - collected, e.g. 100 - 0 - 40 = 60 still
                    // pending. Only rows that net to zero in cents are skipped.
                    if (Math.round((dDEB - dHAB - dCob) * 100f) != 0) {
                        // Rearranges the stored yyyyMMdd text into dd/MM/yyyy so the same sdf can
                        // parse it.
                        cChafe = cChafe.substring(6, 8) + "/" + cChafe.substring(4, 6) + "/" + cChafe.substring(0, 4);
                        int iDias = numeroDiasEntreDosFechas(sdf.parse(cChafe), sdf.parse(cFecha));

                        // A non-positive iMaxDias disables the check. Otherwise only a row
                        // strictly older than the limit counts, e.g. 31 days against a limit of 30
                        // does but 30 does not.
                        if (iMaxDias < iDias && (iMaxDias > 0)) {
                            lExceDias = true;

                            // Copies the 19 columns 0 to 18 of the Pcob row plus the computed age
                            // into a PenCobro for the Info list.
                            oPenCobro = new PenCobro(crIV.getInt(0), crIV.getString(1), crIV.getInt(2),
                                    crIV.getString(3), crIV.getInt(4), crIV.getInt(5),
                                    crIV.getFloat(6), crIV.getString(7), crIV.getString(8),
                                    crIV.getFloat(9), crIV.getInt(10), crIV.getFloat(11),
                                    crIV.getFloat(12), crIV.getString(13), crIV.getString(14),
                                    crIV.getInt(15), crIV.getString(16), crIV.getString(17),
                                    crIV.getInt(18), iDias);
                            lista_pendcob.add(oPenCobro);

                            tvDias.setVisibility(View.VISIBLE);
                            btnInfo.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        crIV.close();

        return lExceDias;
    }

    /**
     * Counts whole days from fecha1 to fecha2. Each instant is shifted by the default zone's
     * offset at that instant, so local midnights on either side of a daylight-saving change differ
     * by an exact multiple of 24 hours. TimeUnit.DAYS.convert then truncates toward zero, and the
     * result is negative when fecha2 is earlier.
     */
    public static int numeroDiasEntreDosFechas(Date fecha1, Date fecha2) {
        int diasDif;
        long startTime = fecha1.getTime() + TimeZone.getDefault().getOffset(fecha1.getTime());
        long endTime = fecha2.getTime() + TimeZone.getDefault().getOffset(fecha2.getTime());
        long diffTime = endTime - startTime;

        diasDif = (int) TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS);
        return diasDif;
    }
}
