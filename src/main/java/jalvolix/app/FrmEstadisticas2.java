/*
 * Shows, for one client/DE and one article/presentation received in the launching Intent, the
 * statistic movements read from SQLite, newest date first. onCreate reads the extras, fills the
 * header, wires the listeners and paints the header, then opens the database, builds GestorGeneral
 * and reads the General record for the decimal counts. Only after that does it load rows: from
 * EstCli when the Prov extra is blank, otherwise from NEstCli. A second query on FICHATRZ or
 * FICHATRZN decides whether btPlus appears, and that button opens FrmEstadisticas2Det with the
 * same keys. When started with Pegar true, a long press returns the chosen row's article and
 * presentation to the caller.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.EstadisAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.EstCli;
import jalvolix.beans.General;

public class FrmEstadisticas2 extends Activity {
    public Activity Actividad;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private SQLiteDatabase db;
    /** Set when the screen closes once its notice is accepted. */
    private boolean plSalirAviso = false;
    private EstCli oEstCli;
    /**
     * pcDeciCan and pcDeciPre hold the decimal counts from General as text, and pcVerDos selects
     * the DOS filter: "0", "1", or any other value for no filter. Only pcVerDos is initialised
     * here, and onCreate overwrites it from the extras.
     */
    private String pcCli, pcArt, pcDes , pcDeciCan, pcDeciPre, pcVerDos = "0";

    /**
     * piDE and piPress are shown after the client and article codes and are concatenated unquoted
     * into every query.
     */
    private int piDE, piPress;
    private boolean plDos, plPegar;

    private Button btSalir;


    private ListView lvArt;
    private TextView tvCod, tvNom, tvCodCli, tvNomCliF;
    private LinearLayout lyCab;
    private String pcNomF, pcProvNota ;
    private Button btPlus;


    /**
     * Filled once, by CargaDatos or CargaDatosNE, with rows kept in query order.
     */
    private final ArrayList<EstCli> lista_estcli = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_estadisticas2);
        Actividad = this;
        // The bundle is used without a null check, and pcCli, pcArt, pcDes, pcNomF and pcProvNota
        // are trimmed later, so each of these extras must be present.
        Bundle bundle = this.getIntent().getExtras();
        pcCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomF", pcNomF);
        pcArt = bundle.getString("Articulo");
        piPress = bundle.getInt("Press");
        pcDes = bundle.getString("Descripcion");
        plDos = bundle.getBoolean("DOS");
        pcVerDos = bundle.getString("VerDOS");
        plPegar = bundle.getBoolean("Pegar");
        pcProvNota = bundle.getString("Prov");

        setTitle("Movimientos Cliente/Articulo");
        lyCab = (LinearLayout) findViewById(R.id.lyCabecera);
        btSalir = (Button) findViewById(R.id.btnSalir);
        btPlus = (Button) findViewById(R.id.btnPlus);
        btPlus.setVisibility(View.GONE);
        lvArt = (ListView) findViewById(R.id.lvArt);
        tvCod = (TextView) findViewById(R.id.tvArticulo);
        tvNom = (TextView) findViewById(R.id.tvDescArt);
        // %03d pads to three digits, so article ABC with presentation 5 shows as ABC/005, while
        // 1234 keeps all four digits.
        tvCod.setText(pcArt.trim() + "/" + String.format(Locale.getDefault(), "%03d", piPress));
        tvNom.setText("  " + pcDes.trim());

        tvCodCli = (TextView) findViewById(R.id.tvCodCli);
        tvNomCliF = (TextView) findViewById(R.id.tvNomCliF);
        tvCodCli.setText(pcCli.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE));
        tvNomCliF.setText("  " + pcNomF.trim());


        // Listeners and the header colour are set before the database is opened, so the exit
        // button works even when opening fails.
        eventos();
        PintaDOS(plDos);


        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                // %01d has width one, so a count of 2 becomes "2"; both strings go into the tag
                // handed to each EstCli row.
                pcDeciCan = String.format(Locale.getDefault(), "%01d", oGeneral.getDeciCan());
                pcDeciPre = String.format(Locale.getDefault(), "%01d", oGeneral.getDeciPre());

                // Sin proveedor de nota se lee EstCli; con proveedor, NEstCli
                if (pcProvNota.trim().equals("")) {
                    CargaDatos();
                } else {
                    CargaDatosNE();
                }

                // btPlus stays hidden unless traceability rows exist; if General cannot be read,
                // this whole block is skipped and the button stays hidden.
                if (TESTBarras()) {
                    btPlus.setVisibility(View.VISIBLE);
                } else {
                    btPlus.setVisibility(View.GONE);

                }

            }




        } else {
            // plSalirAviso is set only here, so accepting this notice also closes the screen.
            plSalirAviso = true;
            Aviso("Consulta movimientos articulo", "Error en BD");
        }


    }


    /**
     * Returns true when at least one traceability row matches the same client, DE, article and
     * presentation, reading FICHATRZ when the Prov extra is blank and FICHATRZN otherwise. It
     * walks the whole cursor to count rows, although any count above zero gives the same result. A
     * query error shows a notice and returns false.
     */
    private boolean TESTBarras() {
        boolean lRes = false;
        String cQuery;
        int liCont = 0;
        if (pcProvNota.trim().equals("")) {
            cQuery = "SELECT fcChazCli, fiChazDE, fcChazArt, fiChazPress, fcChazLote, fcChazFechaCad, fdChazAC, fdChazACD " +
                    "FROM FICHATRZ " +
                    "WHERE fcChazCli=? " +
                    "AND fiChazDE=" + piDE + " " +
                    "AND fcChazArt = ? " +
                    "AND fiChazPress = " + piPress + " " +
                    "ORDER BY fcChazDia DESC";
        } else {
            cQuery = "SELECT fcChazNCli, fiChazNDE, fcChazNArt, fiChazNPress, fcChazNLote,  fcChazNFechaCad, fdChazNAC, fdChazNACD  " +
                    "FROM FICHATRZN " +
                    "WHERE fcChazNCli=? " +
                    " AND fiChazNDE=" + piDE + " " +
                    "AND fcChazNArt = ? " +
                    " AND fiChazNPress = " + piPress + " " +
                    "ORDER BY fcChazNDia DESC";

        }
        try {
            // The two ? placeholders bind pcCli and then pcArt, in that order, matching their
            // order in both query texts.
            Cursor c = db.rawQuery(cQuery, new String[]{pcCli, pcArt});
            if (c.moveToFirst()) {
                do {
                    liCont++;
                } while (c.moveToNext());
            }
            c.close();
            if (liCont > 0) {
                lRes = true;
            }
        } catch (Exception ex) {
            Aviso("Error Leyendo FICHATRZ", ex.getMessage());
        }
        return lRes;
    }


    /**
     * If GestorGeneral cannot be built, gestorGEN stays null; the call in CargaGenerales then
     * throws, and that method catches it and returns false.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when leeGeneral gives a non-null record; a false result skips every data
     * load in onCreate.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    /**
     * Loads EstCli rows for the client/DE and article/presentation into lista_estcli, newest
     * fcEstFecha first, and attaches an EstadisAdapter. VerDOS "0" or "1" adds a filter on
     * fcEstDOS, and any other value, such as "2", leaves the filter off so both kinds appear.
     */
    private void CargaDatos() {
        String cQuery;
        String cQueryDOS = "";
        if (pcVerDos.trim().equals("0")) {
            cQueryDOS = " AND EstCli.fcEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")) {
            cQueryDOS = " AND EstCli.fcEstDOS = '1'";
        }

        cQuery = "SELECT Estcli.fiEstCli_Ind, Estcli.fcEstCli, Estcli.fiEstDE, Estcli.fcEstFecha," +
                "Estcli.fiEstFam, Estcli.fiEstSubf, Estcli.fcEstArt, Estcli.fiEstPre," +
                "Estcli.fcEstDocum, Estcli.fiEstLin, Estcli.fiEstSubl, Estcli.fdEstCan," +
                "Estcli.fdEstPrec, Estcli.fcEstTipDto, Estcli.fdEstDto, Estcli.fiEstUni," +
                "Estcli.fdEstAlm, Estcli.fdEstBas, Estcli.fdEstLog, Estcli.fdEstCom, Estcli.fdEstCsm," +
                "Estcli.fcEstCom, Estcli.fdEstNeto, Estcli.fiEstAge " +
                "FROM Estcli " +
                "WHERE EstCli.fcEstCli=? " +
                "AND EstCli.fiEstDE=" + piDE + " " +
                "AND EstCli.fcEstArt = ? " +
                "AND EstCli.fiEstPre = " + piPress + cQueryDOS + " " +

                "ORDER BY EstCli.fcEstFecha DESC";



        try {
            Cursor c = db.rawQuery(cQuery, new String[]{pcCli, pcArt});
            if (c.moveToFirst()) {
                do {
                    // Columns 1 and 2 (client and DE) are selected but not passed on. The last
                    // argument joins the literal prefix with the two decimal counts, so counts 2
                    // and 3 give "XYZ23".
                    oEstCli = new EstCli(c.getInt(0), c.getString(3), c.getInt(4), c.getInt(5),
                            c.getString(6), c.getInt(7), c.getString(8), c.getInt(9), c.getInt(10),
                            c.getFloat(11), c.getFloat(12), c.getString(13), c.getFloat(14),
                            c.getInt(15), c.getFloat(16), c.getFloat(17), c.getFloat(18),
                            c.getFloat(19), c.getFloat(20), c.getString(21), c.getFloat(22),
                            c.getInt(23), "XYZ" + pcDeciCan + pcDeciPre);
                    lista_estcli.add(oEstCli);
                } while (c.moveToNext());
            }
            c.close();
            // The adapter is attached even when no rows match, which leaves an empty list.
            EstadisAdapter adap = new EstadisAdapter(this, lista_estcli);
            lvArt.setAdapter(adap);

        } catch (Exception ex) {
            Aviso("Leyendo estadisticas/articulo", ex.getMessage());
        }
    }


    /**
     * Works like CargaDatos but reads NEstCli and filters on its fcNEstDOS column; onCreate uses
     * it when the Prov extra is not blank. Each row maps into the same EstCli bean using the same
     * column positions.
     */
    private void CargaDatosNE() {
        String cQuery;
        String cQueryDOS = "";
        if (pcVerDos.trim().equals("0")) {
            cQueryDOS = " AND NEstCli.fcNEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")) {
            cQueryDOS = " AND NEstCli.fcNEstDOS = '1'";
        }

        cQuery = "SELECT NEstCli.fiNEstCli_Ind, NEstCli.fcNEstCli, NEstCli.fiNEstDE, NEstCli.fcNEstFecha," +
                "NEstCli.fiNEstFam, NEstCli.fiNEstSubf, NEstCli.fcNEstArt, NEstCli.fiNEstPre," +
                "NEstCli.fcNEstDocum, NEstCli.fiNEstLin, NEstCli.fiNEstSubl, NEstCli.fdNEstCan," +
                "NEstCli.fdNEstPrec, NEstCli.fcNEstTipDto, NEstCli.fdNEstDto, NEstCli.fiNEstUni," +
                "NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm," +
                "NEstCli.fcNEstCom, NEstCli.fdNEstNeto, NEstCli.fiNEstAge " +
                "FROM NEstCli " +
                "WHERE NEstCli.fcNEstCli=? " +
                "AND NEstCli.fiNEstDE=" + piDE + " " +
                "AND NEstCli.fcNEstArt = ? " +
                "AND NEstCli.fiNEstPre = " + piPress + cQueryDOS + " " +

                "ORDER BY NEstCli.fcNEstFecha DESC";




        try {
            Cursor c = db.rawQuery(cQuery, new String[]{pcCli, pcArt});
            if (c.moveToFirst()) {
                do {
                    oEstCli = new EstCli(c.getInt(0), c.getString(3), c.getInt(4), c.getInt(5),
                            c.getString(6), c.getInt(7), c.getString(8), c.getInt(9), c.getInt(10),
                            c.getFloat(11), c.getFloat(12), c.getString(13), c.getFloat(14),
                            c.getInt(15), c.getFloat(16), c.getFloat(17), c.getFloat(18),
                            c.getFloat(19), c.getFloat(20), c.getString(21), c.getFloat(22),
                            c.getInt(23), "XYZ" + pcDeciCan + pcDeciPre);
                    lista_estcli.add(oEstCli);
                } while (c.moveToNext());
            }
            c.close();
            EstadisAdapter adap = new EstadisAdapter(this, lista_estcli);
            lvArt.setAdapter(adap);

        } catch (Exception ex) {
            Aviso("Leyendo estadisticas/articulo", ex.getMessage());
        }
    }








    private void eventos() {
        // cerramos la BD y salimos de la pantalla
        btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida();
            }
        });

        // Passes the same keys and flags, so the detail screen shows the same client and article
        // header.
        btPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Actividad, FrmEstadisticas2Det.class);
                i.putExtra("Cliente", pcCli);
                i.putExtra("DE", piDE);
                i.putExtra("NomF", pcNomF);
                i.putExtra("Articulo", pcArt);
                i.putExtra("Press", piPress);
                i.putExtra("Descripcion", pcDes);
                i.putExtra("DOS", plDos);
                i.putExtra("VerDOS", pcVerDos);
                i.putExtra("Pegar", plPegar);

                startActivity(i);

            }
        });

        // A long press returns a result only in Pegar mode. The article and presentation come from
        // the tapped adapter row, while the description is still the one received in the extras.
        // Returning true consumes the press in both modes.
        lvArt.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
                if (plPegar) {
                    EstadisAdapter adap = (EstadisAdapter) a.getAdapter();
                    pcArt = adap.getArt(position);
                    piPress = adap.getPress(position);
                    Intent data = new Intent();
                    data.putExtra("codigo", pcArt);
                    data.putExtra("prese", piPress);
                    data.putExtra("descripcion", pcDes);
                    setResult(RESULT_OK, data);
                    finish();
                }
                return true;
            }
        });

    }


    /**
     * Returns false after a toast when the helper or the writable database cannot be obtained; in
     * that case db is left null.
     */
    public boolean AbrirBD() {
        boolean lRes = true;
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }


    /**
     * Closes the database and its helper before finishing; onDestroy checks isOpen, so it does not
     * close the database a second time.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
        super.onDestroy();
    }


    /**
     * Shows a modal notice and replaces a blank title with a fixed default. Because the notice
     * cannot be cancelled, only Aceptar closes it, and that also closes the screen when
     * plSalirAviso is set.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cTitu.trim().equals("")) builder.setTitle("Teradroid (Acme Software)");
        else builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                if (plSalirAviso) Salida();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Chooses the header background from the DOS flag: degradado when true, degradado_verde when
     * false. A resource failure only shows a toast.
     */
    void PintaDOS(boolean lDos) {
        try {
            if (lDos) {
                lyCab.setBackground(this.getResources().getDrawable(R.drawable.degradado));
            } else {
                lyCab.setBackground(this.getResources().getDrawable(R.drawable.degradado_verde));

            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


}
