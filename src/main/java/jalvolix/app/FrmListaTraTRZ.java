/*
 * Lists the traceability lines recorded for one article and presentation, either for a single
 * document line or for every line of that article in the document. onCreate reads the intent
 * extras, opens the database through GestorBD and calls Listado. Listado first reads the article's
 * packaging multipliers and type. It then queries TrasLinTRZ (when Opci is "1") or ReguLinTRZ,
 * splits each row's quantity into whole groups and a remainder, and hands the resulting TrasLinTRZ
 * beans to LinTrzTrasAdapter. The db field is shared by Listado, onDestroy and the dialog in
 * Aviso, which closes the screen when db was never assigned.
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

public class FrmListaTraTRZ extends Activity {
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * Cleared and refilled by each query branch of Listado, then passed to the list adapter.
     */
    private ArrayList<TrasLinTRZ> Lista_trz = new ArrayList<>();
    private TrasLinTRZ oLinTRZ;
    private Button btnSalir;
    private TextView tvTitu;
    private ListView lv;
    /**
     * Document number; it is concatenated into the SQL that filters transfer rows by fiTrzlCod or
     * fiTralNum.
     */
    private int piRecarga;
    /**
     * A value of 0, which getInt also returns when the extra is absent, makes Listado gather every
     * line of the article instead of one.
     */
    private int piLinea;
    private int piDeciCan;
    private String pcDes;
    private String pcArticulo;
    /**
     * Presentation code, concatenated into the article and line queries.
     */
    private int piPress;
    private String pcOpci;
    /**
     * Set to "Logistica" in onCreate, so only that level of the divisor chain in Listado is ever
     * taken.
     */
    private String pcNomAgru;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pantalla_listatratrz);
        // The extras must exist, and Opci must be present, because Listado calls trim on pcOpci.
        Bundle extras = this.getIntent().getExtras();
        this.piRecarga = extras.getInt("Recarga");
        this.piLinea = extras.getInt("Linea");
        this.piDeciCan = extras.getInt("Decican");
        this.pcDes = extras.getString("Descripcion");
        this.pcArticulo = extras.getString("Articulo");
        this.piPress = extras.getInt("Press");
        this.pcOpci = extras.getString("Opci");
        this.pcNomAgru = "Logistica";
        this.tvTitu = (TextView)this.findViewById(R.id.tvTitulo);
        this.tvTitu.setText(this.pcDes);
        this.lv = (ListView)this.findViewById(R.id.listView1);
        this.btnSalir = (Button)this.findViewById(R.id.btnSalir);
        this.btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrmListaTraTRZ.this.finish();
            }
        });
        // Listado runs only after AbrirBD has assigned db; otherwise a dialog is shown instead.
        if (this.AbrirBD()) {
            this.Listado();
        } else {
            this.Aviso("No existe Base de Datos", "");
        }

    }

    @Override
    protected void onDestroy() {
        // db stays null if AbrirBD failed, so it is closed only when it was actually opened.
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
        }
        super.onDestroy();
    }

    private void Listado() {
        int iLinea = 0;
        float dCan = 0.0F;
        float dDivi = 0.0F;
        float dAgru = 0.0F;
        float fResto = 0.0F;
        float dMulti = 0.0F;
        float dUndCom = 0.0F;
        float dUndLog = 0.0F;
        float dUndAlm = 0.0F;
        String cTipoArt = "";
        boolean lNeg = false;
        // The article code is bound as a parameter, and the same array is reused by the line query
        // in the all-lines branch.
        String[] aArgs = new String[]{String.valueOf(this.pcArticulo)};
        String cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6 FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + this.piPress;

        try {
            Cursor rdr = this.db.rawQuery(cQuery, aArgs);
            this.Lista_trz.clear();
            // Only the last matching row's values survive the loop. If no row matches, the
            // multipliers stay 0 and cTipoArt stays empty, so the divisor is 0 and every group and
            // remainder stays 0.
            if (rdr.moveToFirst()) {
                do {
                    dMulti = rdr.getFloat(4);
                    dUndCom = rdr.getFloat(6);
                    dUndLog = rdr.getFloat(7);
                    dUndAlm = rdr.getFloat(8);
                    cTipoArt = rdr.getString(9);
                } while(rdr.moveToNext());
            }

            rdr.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // A nonzero line number reads that line's traceability rows directly; 0 walks every
        // document line of the article first.
        if (this.piLinea != 0) {
            String cQuery1;
            // Opci "1" selects the transfer tables, keyed by document and line. Any other value
            // selects ReguLinTRZ, filtered only by line number.
            if (this.pcOpci.trim().equals("1")) {
                cQuery1 = "SELECT * FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + this.piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + this.piLinea;
            } else {
                cQuery1 = "SELECT * FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + this.piLinea;
            }

            Cursor rdr = null;
            try {
                rdr = this.db.rawQuery(cQuery1, null);
                this.Lista_trz.clear();
                if (rdr.moveToFirst()) {
                    do {
                        lNeg = false;
                        // Column 5 holds the quantity that is split, and the same column is passed
                        // raw to the bean.
                        dCan = rdr.getFloat(5);
                        dDivi = 0.0F;
                        fResto = 0.0F;
                        dAgru = 0.0F;
                        // Articles of type "2" skip grouping, leaving group and remainder at 0.
                        if (!cTipoArt.trim().equals("2")) {
                            // Units per grouping level
                            dDivi = 0.0F;
                            if (this.pcNomAgru.trim().equals("Consumo")) {
                                dDivi = dMulti;
                            }

                            if (this.pcNomAgru.trim().equals("Comercial")) {
                                dDivi = dMulti * dUndCom;
                            }

                            if (this.pcNomAgru.trim().equals("Logistica")) {
                                dDivi = dMulti * dUndCom * dUndLog;
                            }

                            if (this.pcNomAgru.trim().equals("Almacenaje")) {
                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            }

                            // Example for Logistica: multiplier 1, commercial units 6 and logistic
                            // units 10 give a divisor of 60. A quantity of -130 becomes 130,
                            // giving group Trunca(0, 2.1667) = 2 and remainder 130 % 60 = 10,
                            // which are then negated to -2 and -10.
                            if (dDivi != 0.0F) {
                                // The sign is removed before dividing and restored afterwards, so
                                // the group, the remainder and the quantity all share one sign.
                                if (dCan < 0.0F) {
                                    lNeg = true;
                                    dCan = 0.0F - dCan;
                                }

                                dAgru = Trunca(0, dCan / dDivi);
                                fResto = dCan % dDivi;
                                if (lNeg) {
                                    dCan = 0.0F - dCan;
                                    dAgru = 0.0F - dAgru;
                                    fResto = 0.0F - fResto;
                                }
                            }
                        }

                        // Columns 0 to 10 are taken by position from SELECT *, so the bean depends
                        // on the table's column order.
                        this.oLinTRZ = new TrasLinTRZ(rdr.getInt(0), rdr.getInt(1), rdr.getInt(2), rdr.getFloat(3), rdr.getFloat(4), rdr.getFloat(5), rdr.getString(6), rdr.getString(7), rdr.getString(8), rdr.getString(9), rdr.getString(10), this.piDeciCan, this.pcNomAgru, dAgru, fResto);
                        this.Lista_trz.add(this.oLinTRZ);
                    } while(rdr.moveToNext());
                }

                rdr.close();
                // The adapter is built only after the whole list has been filled.
                this.lv.setTextFilterEnabled(true);
                LinTrzTrasAdapter ListaAdapter = new LinTrzTrasAdapter(this, this.Lista_trz);
                this.lv.setAdapter(ListaAdapter);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                // Closes the cursor when an exception skipped the close inside the try.
                if (rdr != null && !rdr.isClosed()) {
                    rdr.close();
                }
            }
        } else {
            Cursor rdr = null;
            Cursor rdr2 = null;
            try {
                String cComm;
                if (this.pcOpci.trim().equals("1")) {
                    // Collects the line numbers of this article and presentation. The
                    // regularisation variant is not limited to one document.
                    cComm = "SELECT fiTralLin FROM TrasLin WHERE fiTralNum = " + this.piRecarga + " AND fcTralArti = ?  AND fiTralPress = " + this.piPress;
                } else {
                    cComm = "SELECT fiReguLin FROM ReguLin WHERE  fcReguArti = ?  AND fiReguPress = " + this.piPress;
                }

                rdr = this.db.rawQuery(cComm, aArgs);
                // Cleared once here, so rows from all lines accumulate in a single list.
                this.Lista_trz.clear();
                if (rdr.moveToFirst()) {
                    do {
                        iLinea = rdr.getInt(0);
                        String cQuery1;
                        if (this.pcOpci.trim().equals("1")) {
                            cQuery1 = "SELECT * FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + this.piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLinea;
                        } else {
                            cQuery1 = "SELECT * FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + iLinea;
                        }

                        // A second cursor is opened for each line and closed before the outer
                        // cursor advances.
                        rdr2 = this.db.rawQuery(cQuery1, null);
                        if (rdr2.moveToFirst()) {
                            do {
                                lNeg = false;
                                dCan = rdr2.getFloat(5);
                                dDivi = 0.0F;
                                fResto = 0.0F;
                                dAgru = 0.0F;
                                if (!cTipoArt.trim().equals("2")) {
                                    // Units per grouping level
                                    dDivi = 0.0F;
                                    if (this.pcNomAgru.trim().equals("Consumo")) {
                                        dDivi = dMulti;
                                    }

                                    if (this.pcNomAgru.trim().equals("Comercial")) {
                                        dDivi = dMulti * dUndCom;
                                    }

                                    if (this.pcNomAgru.trim().equals("Logistica")) {
                                        dDivi = dMulti * dUndCom * dUndLog;
                                    }

                                    if (this.pcNomAgru.trim().equals("Almacenaje")) {
                                        dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                    }

                                    if (dDivi != 0.0F) {
                                        if (dCan < 0.0F) {
                                            lNeg = true;
                                            dCan = 0.0F - dCan;
                                        }

                                        dAgru = Trunca(0, dCan / dDivi);
                                        fResto = dCan % dDivi;
                                        if (lNeg) {
                                            dCan = 0.0F - dCan;
                                            dAgru = 0.0F - dAgru;
                                            fResto = 0.0F - fResto;
                                        }
                                    }
                                }

                                this.oLinTRZ = new TrasLinTRZ(rdr2.getInt(0), rdr2.getInt(1), rdr2.getInt(2), rdr2.getFloat(3), rdr2.getFloat(4), rdr2.getFloat(5), rdr2.getString(6), rdr2.getString(7), rdr2.getString(8), rdr2.getString(9), rdr2.getString(10), this.piDeciCan, this.pcNomAgru, dAgru, fResto);
                                this.Lista_trz.add(this.oLinTRZ);
                            } while(rdr2.moveToNext());
                        }

                        rdr2.close();
                    } while(rdr.moveToNext());
                }

                rdr.close();
                this.lv.setTextFilterEnabled(true);
                LinTrzTrasAdapter ListaAdapter = new LinTrzTrasAdapter(this, this.Lista_trz);
                this.lv.setAdapter(ListaAdapter);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                // Either cursor may still be open if an exception was thrown mid-loop.
                if (rdr2 != null && !rdr2.isClosed()) {
                    rdr2.close();
                }
                if (rdr != null && !rdr.isClosed()) {
                    rdr.close();
                }
            }
        }
    }

    /**
     * Returns true once a writable database is obtained. On any exception it shows the message and
     * returns false, and db may then remain null.
     */
    public boolean AbrirBD() {
        try {
            this.myBDAdapter = new GestorBD(this);
            this.db = this.myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Truncates toward zero to the given number of decimals through an int cast. For example,
     * Trunca(2, 3.14159) scales by 100 to 314 and returns 3.14, and Trunca(0, -2.7) returns -2.
     * Values beyond the int range saturate because of Java's narrowing rules.
     */
    public float Trunca(int numeroDecimales, float numero) {
        float res;
        if (numeroDecimales == 0) {
            res = (int)numero;
        } else {
            int signo = 0;
            int s = 1;

            int resultado;
            // Builds s = 10 raised to numeroDecimales.
            for(; signo < numeroDecimales; ++signo) {
                s *= 10;
            }

            resultado = (int)(numero * s);
            res = (float)resultado / s;
        }

        return res;
    }

    /**
     * Shows a modal message with a single Aceptar button. A blank title is replaced by a fixed
     * default title.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }

        builder.setMessage(cMensaje);
        // Not cancelable, so the user can only close it through the button handler.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // db is null only when AbrirBD failed before assigning it, so the screen closes
                // because there is nothing to list.
                if (FrmListaTraTRZ.this.db == null) {
                    FrmListaTraTRZ.this.finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
