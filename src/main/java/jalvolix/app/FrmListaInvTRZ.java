/*
 * Lists traceability lines for one article from one of three tables, chosen by the Recarga extra:
 * RegulinTRZ rows of a line when it is 99, AlmacenTRZ rows of the article and presentation when it
 * is 0, otherwise TrasLinTRZ rows of that code and line. onCreate stores the extras, opens the
 * database and runs Listado. Listado reads the article's unit factors from Articulos once, then
 * builds a TrasLinTRZ for each row, numbered from 1, with its quantity split into whole groupings
 * and a remainder. The NomAgru extra names the grouping, and the split happens only when Campos
 * has "1" at index 3.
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

import jalvolix.adapters.LinTrzTrasAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.TrasLinTRZ;

public class FrmListaInvTRZ extends Activity{
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private TextView tvTitu;
    private ListView lv;
    private Button btnSalir;
    private TrasLinTRZ oLinTRZ;

    private String pcArti;
    private int piPress;
    private int piDeciCan;
    private String pcDes;
    /**
     * Selects the source table in Listado: 99, 0, or any other value, which is then used as the
     * TrasLinTRZ code.
     */
    private int piRecarga;
    /**
     * Line number used to filter RegulinTRZ and TrasLinTRZ; the AlmacenTRZ query does not use it.
     */
    private int piLinea;
    /**
     * "Consumo", "Comercial", "Logistica" or "Almacenaje" picks the divisor; any other name leaves
     * the divisor at 0, so no row is split.
     */
    private String pcNomAgru;
    /**
     * Read by position; Listado looks only at its fourth character (index 3).
     */
    private String pcCampos;
    /**
     * Set only when the database fails to open, so accepting the notice also finishes the
     * activity.
     */
    private boolean lSalir = false;

    private ArrayList<TrasLinTRZ> Lista_trz = new ArrayList<TrasLinTRZ>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listatratrz);

        Bundle extras = getIntent().getExtras();
        pcArti = extras.getString("Articulo");
        piPress = extras.getInt("Pres");
        piDeciCan = extras.getInt("Decican");
        pcDes = extras.getString("Descripcion");
        piRecarga = extras.getInt("Recarga");
        piLinea = extras.getInt("Linea");
        pcNomAgru = extras.getString("NomAgru");
        pcCampos = extras.getString("Campos");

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

        // Listado needs db, so it runs only after AbrirBD succeeds.
        if (AbrirBD()){
            Listado();
        } else {
            lSalir = true;
            Aviso("No existe Base de Datos", "");
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database handle only if AbrirBD obtained one.
        if (db != null) db.close();
        super.onDestroy();
    }

    private void Listado() {
        // Running row number passed to each bean; it starts at 0 and is incremented before use, so
        // the first row is 1.
        int iNum = 0;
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
            Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(pcArti)});
            Lista_trz.clear();
            // If several Articulos rows match, the last one's factors win; with no match or a
            // failed query the factors stay 0, so no row is split.
            if (rdr1.moveToFirst()){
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

        // Only one branch runs; all three build the same bean shape but read the quantity and the
        // other fields from different column positions.
        if (piRecarga == 99) {
            // Filters by line only, not by article.
            cQuery = "SELECT * FROM RegulinTRZ WHERE RegulinTRZ.fiTrzuLin = " + piLinea;
            Cursor rdr = null;
            try {
                rdr = db.rawQuery(cQuery,null);
                Lista_trz.clear();

                if (rdr.moveToFirst()) {
                    do {
                        lNeg = false;
                        iNum = iNum + 1;
                        float dCan = rdr.getFloat(5);
                        float dAgru = 0;
                        float dResto = 0;
                        float dDivi = 0;
                        // Reparte la cantidad en agrupaciones completas y resto
                        if (!cTipoArt.trim().equals("2") && pcCampos.substring(3,4).trim().equals("1")) {
                            if (pcNomAgru.trim().equals("Consumo")) dDivi = dMulti;
                            if (pcNomAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                            if (pcNomAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                            if (pcNomAgru.trim().equals("Almacenaje"))
                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            // A zero divisor skips the split rather than dividing by zero, leaving
                            // both parts at 0.
                            if (dDivi != 0) {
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

                        // The first two bean values are fixed at 0 and the third is the row
                        // number; columns 3 to 5 and 6 to 10 are copied by position, column 5
                        // being the quantity that was split.
                        oLinTRZ = new TrasLinTRZ(0, 0, iNum, rdr.getFloat(3), rdr.getFloat(4), rdr.getFloat(5),
                                rdr.getString(6), rdr.getString(7), rdr.getString(8), rdr.getString(9), rdr.getString(10),
                                piDeciCan, pcNomAgru, dAgru, dResto);

                        Lista_trz.add(oLinTRZ);
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // The adapter is attached only after the whole cursor is read; on an exception the
                // cursor is closed and the message is shown instead.
                lv.setTextFilterEnabled(true);
                LinTrzTrasAdapter adapter = new LinTrzTrasAdapter(this, Lista_trz);
                lv.setAdapter(adapter);
            } catch (Exception e) {
                if (rdr != null) rdr.close();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (piRecarga == 0) {
            // Stock rows are matched by article code and presentation, like the Articulos lookup.
            cQuery = "SELECT * FROM AlmacenTRZ WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " + piPress;
            Cursor rdr = null;
            try {
                rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcArti)});
                Lista_trz.clear();

                if (rdr.moveToFirst()) {
                    do {
                        lNeg = false;
                        iNum = iNum + 1;
                        // In AlmacenTRZ the quantity sits at column 11, not at column 5 as in the
                        // other two tables.
                        float dCan = rdr.getFloat(11);
                        float dAgru = 0;
                        float dResto = 0;
                        float dDivi = 0;
                        if (!cTipoArt.trim().equals("2") && pcCampos.substring(3,4).trim().equals("1")) {
                            if (pcNomAgru.trim().equals("Consumo")) dDivi = dMulti;
                            if (pcNomAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                            if (pcNomAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                            if (pcNomAgru.trim().equals("Almacenaje"))
                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            if (dDivi != 0) {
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

                        // Here the three numbers come from columns 9 to 11 and the five strings
                        // from columns 3 to 7.
                        oLinTRZ = new TrasLinTRZ(0, 0, iNum, rdr.getFloat(9), rdr.getFloat(10), rdr.getFloat(11),
                                rdr.getString(3), rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7),
                                piDeciCan, pcNomAgru, dAgru, dResto);

                        Lista_trz.add(oLinTRZ);
                    } while (rdr.moveToNext());
                }
                rdr.close();

                lv.setTextFilterEnabled(true);
                LinTrzTrasAdapter adapter = new LinTrzTrasAdapter(this, Lista_trz);
                lv.setAdapter(adapter);
            } catch (Exception e) {
                if (rdr != null) rdr.close();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Any value other than 0 and 99 is treated as a TrasLinTRZ code, combined with the
            // line number.
            cQuery = "SELECT * FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + piLinea;
            Cursor rdr = null;
            try {
                rdr = db.rawQuery(cQuery,null);
                Lista_trz.clear();

                if (rdr.moveToFirst()) {
                    do {
                        lNeg = false;
                        iNum = iNum + 1;
                        float dCan = rdr.getFloat(5);
                        float dAgru = 0;
                        float dResto = 0;
                        float dDivi = 0;
                        if (!cTipoArt.trim().equals("2") && pcCampos.substring(3,4).trim().equals("1")) {
                            if (pcNomAgru.trim().equals("Consumo")) dDivi = dMulti;
                            if (pcNomAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                            if (pcNomAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                            if (pcNomAgru.trim().equals("Almacenaje"))
                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            if (dDivi != 0) {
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

                        // Same column layout as the RegulinTRZ branch: numbers from columns 3 to
                        // 5, strings from 6 to 10.
                        oLinTRZ = new TrasLinTRZ(0, 0, iNum, rdr.getFloat(3), rdr.getFloat(4), rdr.getFloat(5),
                                rdr.getString(6), rdr.getString(7), rdr.getString(8), rdr.getString(9), rdr.getString(10),
                                piDeciCan, pcNomAgru, dAgru, dResto);

                        Lista_trz.add(oLinTRZ);
                    } while (rdr.moveToNext());
                }
                rdr.close();

                lv.setTextFilterEnabled(true);
                LinTrzTrasAdapter adapter = new LinTrzTrasAdapter(this, Lista_trz);
                lv.setAdapter(adapter);
            } catch (Exception e) {
                if (rdr != null) rdr.close();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //FUNCIONES COMUNES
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

    /**
     * Returns false and shows the exception message if the database cannot be opened, leaving db
     * null so that onDestroy skips closing it.
     */
    public boolean AbrirBD(){
        try{
            myBDAdapter=new GestorBD(this);
            db=myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    public void Aviso(String cTitu, String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A blank title falls back to a fixed default title.
        if (cTitu.trim().equals("")) builder.setTitle("Teradroid (Empresa Ejemplo)");
        else builder.setTitle(cTitu);

        builder.setMessage(cMensaje);
        // Not cancelable, so only the button closes the dialog, and that is where lSalir decides
        // whether the activity also finishes.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                if (lSalir) finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
