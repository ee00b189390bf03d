/*
 * Lists the traceability lines stored in InvTRZ for one article and presentation, with each
 * quantity split into whole logistic groupings plus a remainder. onCreate reads the article,
 * presentation, quantity decimals and title from the intent extras, then opens the database
 * through AbrirBD and runs Listado. Listado reads the article's unit factors from Articulos,
 * applies them to every InvTRZ row and hands the list to LinTrzInvEntAdapter. If the database
 * cannot be opened, a notice is shown and the activity closes once it is accepted.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.LinTrzInvEntAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.InventaTRZ;

public class FrmListaInvEntTRZ extends Activity{
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private TextView tvTitu;
    private ListView lv;
    private Button btnSalir;
    /**
     * Holds the row being built in Listado; each pass of the loop replaces it after the previous
     * one was added to Lista_trz.
     */
    private InventaTRZ oInvTRZ;

    private String pcDes;
    private String pcArticulo;
    private int piDeciCan;
    private int piPress;
    private String pcNomAgru;
    /**
     * Set only when the database fails to open, so that accepting the notice from Aviso also
     * finishes the activity.
     */
    private boolean lCerrar = false;

    private ArrayList<InventaTRZ> Lista_trz = new ArrayList<InventaTRZ>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listatratrz);

        Bundle extras = getIntent().getExtras();
        piDeciCan = extras.getInt("Decican");
        pcDes = extras.getString("Descripcion");
        pcArticulo = extras.getString("Articulo");
        piPress = extras.getInt("Press");
        // The grouping name is fixed here, so Listado always divides by multiplier times
        // commercial units times logistic units.
        pcNomAgru = "Logistica";

        tvTitu = findViewById(R.id.tvTitulo);
        tvTitu.setText(pcDes);
        lv = findViewById(R.id.listView1);
        btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Listado needs db, so it runs only after AbrirBD has succeeded.
        if (AbrirBD()){
            Listado();
        } else {
            lCerrar = true;
            Aviso("No existe Base de Datos", "");
        }
    }

    private void Listado() {
        float dUndLog, dUndCom, dMulti, dUndAlm;
        String cTipoArt = "";
        String cQuery = "";
        dMulti = 0;
        dUndCom = 0;
        dUndLog = 0;
        dUndAlm = 0;
        boolean lNeg = false;

        cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult," +
                " Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt," +
                " Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, " +
                "Articulos.fdArtTar6 FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + piPress;
        try{
            Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(pcArticulo)});
            Lista_trz.clear();
            if (rdr1.moveToFirst()){
                // If several Articulos rows match, the loop keeps the factors of the last one; if
                // none match or the query fails, every factor stays 0 and the type stays empty, so
                // no row is split.
                do {
                    dMulti = rdr1.getFloat(4);
                    dUndCom = rdr1.getFloat(6);
                    dUndLog = rdr1.getFloat(7);
                    dUndAlm = rdr1.getFloat(8);
                    cTipoArt = rdr1.getString(9);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        cQuery ="SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + piPress;
        Cursor rdr = null;
        try{
            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcArticulo)});
            Lista_trz.clear();
            if (rdr.moveToFirst()) {
                do {
                    lNeg = false;
                    float dCan = rdr.getFloat(6);
                    float dAgru = 0;
                    float dResto = 0;
                    float dDivi = 0;
                    // Reparte la cantidad en agrupaciones completas y resto
                    if (!cTipoArt.trim().equals("2")){
                        if (pcNomAgru.trim().equals("Consumo")) dDivi = dMulti;
                        if (pcNomAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                        if (pcNomAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                        if (pcNomAgru.trim().equals("Almacenaje")) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        // A zero divisor, from a missing article or a zero factor, skips the split
                        // instead of dividing by zero.
                        if (dDivi != 0){
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            dAgru = Trunca(0, (dCan / dDivi));
                            dResto = (dCan) % (dDivi);
                            if (lNeg) {
                                float dNeg = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }

                    // Columns 1 to 11 of the InvTRZ row go into the bean by position, so the
                    // table's column order decides what is shown.
                    oInvTRZ = new InventaTRZ(rdr.getString(1), rdr.getInt(2), rdr.getInt(3), rdr.getFloat(4),
                            rdr.getFloat(5), rdr.getFloat(6), rdr.getString(7), rdr.getString(8),
                            rdr.getString(9), rdr.getString(10), rdr.getString(11), piDeciCan, pcNomAgru, dAgru, dResto);

                    Lista_trz.add(oInvTRZ);
                } while (rdr.moveToNext());
            }
            rdr.close();

            // The adapter is attached only after the whole cursor is read; an exception above
            // skips it and shows its message instead.
            lv.setTextFilterEnabled(true);
            LinTrzInvEntAdapter adapter = new LinTrzInvEntAdapter(this, Lista_trz);
            lv.setAdapter(adapter);
        } catch (Exception e){
            if (rdr != null) rdr.close();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    //FUNCIONES COMUNES
    public boolean AbrirBD(){
        // On failure the exception message is shown and false is returned, leaving db null.
        try{
            myBDAdapter=new GestorBD(this);
            db=myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Cuts toward zero instead of rounding: Trunca(0, 2.9f) gives 2 and Trunca(0, -2.9f) gives -2,
     * while Trunca(2, 3.456f) scales to 345.6, keeps 345 and returns 3.45.
     */
    public float Trunca(int numeroDecimales, float numero) {
        int entero;
        float dRes;

        int iDec = numeroDecimales;

        if (iDec == 0) {
            dRes = (int) numero;
        } else {
            int iPor = 1;
            for (int i = 0; i < iDec; i++) {
                iPor = iPor * 10;
            }
            entero = (int)(numero*iPor);

            dRes = ((float)entero/iPor);
        }
        return dRes;
    }

    public void Aviso(String cTitu, String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (cTitu.trim().equals("")) builder.setTitle("Teradroid (Empresa Ejemplo)");
        else builder.setTitle(cTitu);

        builder.setMessage(cMensaje);
        // Not cancelable, so only the button closes the dialog, and that is where lCerrar is
        // checked.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                if (lCerrar) finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
