/*
 * Shows the FICHATRZ traceability rows for one client/DE and article/presentation received in the
 * Intent, latest fcChazDia first. onCreate fills the header from the extras and wires the exit
 * button, then opens the database and reads General for the quantity decimal count before running
 * the query. Each row becomes an Est2Det, numbered from 1, that carries the sum of its two amount
 * columns; Estadis2DetAdapter displays the list. The exit button and onDestroy both release the
 * database and its helper.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.Estadis2DetAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Est2Det;
import jalvolix.beans.General;

public class FrmEstadisticas2Det extends Activity {
    public Activity Actividad;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private SQLiteDatabase db;
    private Est2Det oEstCli;
    private String pcCli, pcArt, pcDes , pcDeciCan;

    private int piDE, piPress ;

    private Button btSalir;


    private ListView lvArt;
    private TextView tvCod, tvNom, tvCodCli, tvNomCliF;
    private LinearLayout lyCab;
    private String pcNomF;


    private final ArrayList<Est2Det> lista_estcli = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_estadisticas2det);
        Actividad = this;
        Bundle bundle = this.getIntent().getExtras();
        // Cliente, Articulo, Descripcion and NomF must be present because each is trimmed for the
        // header; the DOS, VerDOS and Pegar extras sent by the caller are not read here.
        pcCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomF");
        pcArt = bundle.getString("Articulo");
        piPress = bundle.getInt("Press");
        pcDes = bundle.getString("Descripcion");
        setTitle("Trazabilidad Mov. Cliente/Articulo");
        lyCab = (LinearLayout) findViewById(R.id.lyCabecera);
        btSalir = (Button) findViewById(R.id.btnSalir);
        lvArt = (ListView) findViewById(R.id.lvArt);
        tvCod = (TextView) findViewById(R.id.tvArticulo);
        tvNom = (TextView) findViewById(R.id.tvDescArt);
        tvCod.setText(pcArt.trim() + "/" + String.format(Locale.getDefault(), "%03d", piPress));
        tvNom.setText("  " + pcDes.trim());

        tvCodCli = (TextView) findViewById(R.id.tvCodCli);
        tvNomCliF = (TextView) findViewById(R.id.tvNomCliF);
        tvCodCli.setText(pcCli.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE));
        tvNomCliF.setText("  " + pcNomF.trim());


        eventos();

        // When opening fails, the notice is shown and the screen finishes at once, without waiting
        // for Aceptar.
        if (AbrirBD()) {
            CargaGestores();
            if (  CargaGenerales() ) {
                // Only the quantity decimal count is formatted here, and each Est2Det receives it
                // as text.
                pcDeciCan = String.format(Locale.getDefault(), "%01d", oGeneral.getDeciCan() );
                CargaDatos();
            }
        } else {
            Aviso("Consulta movimientos articulo", "Error en BD");
            Salida();
        }


    }



    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean CargaGenerales(){
        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }



    /**
     * Loads FICHATRZ rows matching the client, DE, article and presentation into lista_estcli and
     * attaches the adapter even when no rows match. The ? placeholders bind pcCli and then pcArt,
     * while the two integers are concatenated into the text.
     */
    private void CargaDatos() {
        String cQuery;
        int  piSize;

        cQuery = "SELECT fcChazCli, fiChazDE, fcChazArt, fiChazPress, fcChazLote, fcChazFechaCad, " +
                "fdChazAC, fdChazACD, fcChazDia " +
                "FROM FICHATRZ " +
                "WHERE fcChazCli=? " +
                "AND fiChazDE=" + piDE + " " +
                "AND fcChazArt = ? " +
                "AND fiChazPress = " + piPress + " " +
                "ORDER BY fcChazDia DESC";

        try {
            Cursor c = db.rawQuery(cQuery, new String[]{pcCli, pcArt});
            // piSize counts rows in cursor order, so the first Est2Det, the row with the greatest
            // fcChazDia, gets 1.
            piSize = 0;
            if (c.moveToFirst()) {
                do {
                    piSize++;
                    // The ninth argument is fdChazAC plus fdChazACD read as floats, so 2.5 and 1.0
                    // give 3.5; the last argument is fcChazDia.
                    oEstCli = new Est2Det(piSize,c.getString(0), c.getInt(1), c.getString(2),
                            c.getInt(3), c.getString(4), c.getString(5), c.getFloat(6),
                            c.getFloat(7),c.getFloat(6) + c.getFloat(7), pcDeciCan,c.getString(8));
                    lista_estcli.add(oEstCli);
                } while (c.moveToNext());
            }
            c.close();
            Estadis2DetAdapter adap = new Estadis2DetAdapter(this, lista_estcli);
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

    }





    public boolean AbrirBD(){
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
     * Closes the database and helper, then finishes; onDestroy skips the database if it is already
     * closed.
     */
    private void Salida(){
        if (db != null) {db.close();}
        myBDAdapter.close();
        finish();
    }


    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {db.close();}
        if (myBDAdapter != null) {myBDAdapter.close();}
        super.onDestroy();
    }


    /**
     * Shows a modal notice and replaces a blank title with a fixed default. Only Aceptar closes
     * it, and unlike the list screen it never closes this screen.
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
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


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
