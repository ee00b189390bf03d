/*
 * Shows the lines of one reload document as a list, with each quantity split into whole packaging
 * groups plus a remainder, the chosen tariff price and amount per line, and optionally a grand
 * total. onCreate reads the display options from the intent extras, opens the database, builds the
 * managers and loads the general settings and the agent before Listado runs. Listado queries the
 * article and Traslin rows for the reload number, computes each line's values, and hands a list of
 * TmpINV to LinInvAdapter. It reads the decimal counts, trace type and agent set up beforehand, so
 * it can only run after CargaGenerales and CargaAgente succeed.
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
import java.util.Locale;

import jalvolix.adapters.LinInvAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTrasLinTRZ;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpINV;

public class FrmListaRecarga extends Activity {

    private GestorBD myBDAdapter;
    private General oGeneral;
    private TmpINV oTmpINV;
    private Button btnSalir;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTrasLinTRZ gestorTRASLINTRZ;
    private TextView tvTitu;
    private TextView tvTotal;
    private ListView lv;
    private Agente oAgente;
    private String pcOrd;
    private int piDeciCan;
    private int piDeciPre;
    private float pdTOTAL;
    private float pdTOTLI;
    private int piAge;
    private String pcTipoTRZ;
    private String pcVal;
    private int piRecarga;
    private String pcAgru;
    private String pcVerTRZ;
    private String pcCampos;
    private String pcIAgr;
    private String pcIImp;
    private ArrayList<TmpINV> Lista_inv = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listareca);
        Bundle oBundle = getIntent().getExtras();
        piRecarga = oBundle.getInt("Recarga");
        pcOrd = oBundle.getString("Ord");
        pcVal = oBundle.getString("Val");
        pcAgru = oBundle.getString("Agru");
        pcVerTRZ = oBundle.getString("TRZ");
        pcCampos = oBundle.getString("Camp");
        // The Camp extra must have at least seven characters or substring throws; the character at
        // index 3 turns grouping on when "1", and the one at index 6 shows the total when "1".
        pcIAgr = pcCampos.substring(3, 4);
        pcIImp = pcCampos.substring(6, 7);
        tvTitu = (TextView) findViewById(R.id.tvTitulo);
        // A TRZ flag of "1" adds the lot-breakdown label and later enables per-line trace lookups;
        // the number is zero-padded to three digits, so reload 7 reads "Recarga (007)".
        if (pcVerTRZ.trim().equals("1")) {
            tvTitu.setText("Recarga (" + String.format(Locale.getDefault(), "%03d", piRecarga) + ") (Desglose lotes)");
        } else {
            tvTitu.setText("Recarga (" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")");
        }
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvTotal.setVisibility(View.GONE);
        lv = (ListView) findViewById(R.id.listView1);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Listado runs only when the database opens, the general row loads, its agent code is
        // nonzero and that agent is found; otherwise the list stays empty.
        if (AbrirBD() == true) {
            CargaGestores();
            if (CargaGenerales()) {
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // The character at index 12 of getFun holds the trace type, where "0" disables
                // trace lookups; getFun must be at least 13 characters long.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                piAge = oGeneral.getAge();
                if (piAge != 0) {
                    if (CargaAgente()) {
                        Listado();
                    }
                }
            } else {
                Aviso("Inicio listado recarga", "Error generales");
            }
        } else {
            Aviso("No existe Base de Datos", "");
            finish();
        }
    }

    private void Listado() {
        float lfCan = 0;
        float lfUnd = 0;
        float lfAgru = 0;
        float lfResto = 0;
        float lfImp = 0;
        float lfDivi = 0;
        boolean lNeg;
        String lcCan = "";
        String lcUnd = "";
        String lcAgru = "";
        String lcResto = "";
        String lcTar = "";
        String lcImp = "";
        String lcDes = "";
        String lcRes = "";
        String lcNeg = "";
        String lcHayTRZ = "";
        int liNum = 0;
        // Ord "2" sorts by short or long description depending on the agent's NomArt flag, "3" by
        // family and subfamily, "4" by line number and "5" by group; any other value keeps the
        // code and presentation order.
        String lcOrden = "A.fcArtCodigo, A.fiArtPrese";
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                lcOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                lcOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else {
            if (pcOrd.trim().equals("3")) {
                lcOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
            } else {
                if (pcOrd.trim().equals("4")) {
                    lcOrden = "B.fiTralLin";
                } else {
                    if (pcOrd.trim().equals("5")) {
                        lcOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
                    }
                }
            }
        }
        try {
            // The inner join keeps only lines whose article and presentation exist, and the left
            // join takes only the default image, so lines without one still appear. Every getX
            // index below follows this select list's order, so adding or reordering columns shifts
            // them.
            String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,"
                    + "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd,"
                    + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
                    + "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img "
                    + "FROM (Articulos as A "
                    + "INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
                    + "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                    + "WHERE fiTralNum = " + piRecarga
                    + " ORDER BY " + lcOrden;
            Cursor rdr = db.rawQuery(cQuery, null);
            // Emptied before filling so the adapter shows only this query's rows.
            Lista_inv.clear();
            if (rdr.moveToFirst()) {
                do {
                    String cCod = rdr.getString(5);
                    int iPress = rdr.getInt(6);
                    lcDes = rdr.getString(0);
                    lcRes = rdr.getString(1);
                    float ldMulti = rdr.getFloat(11);
                    float ldUndCom = rdr.getFloat(13);
                    float ldUndLog = rdr.getFloat(14);
                    float ldUndAlm = rdr.getFloat(15);
                    String cTipoArt = rdr.getString(21);
                    float ldTar1 = rdr.getFloat(22);
                    float ldTar2 = rdr.getFloat(23);
                    float ldTar3 = rdr.getFloat(24);
                    float ldTar4 = rdr.getFloat(25);
                    float ldTar5 = rdr.getFloat(26);
                    float ldTar6 = rdr.getFloat(27);
                    lfCan = rdr.getFloat(9);
                    lfUnd = rdr.getFloat(10);
                    lNeg = false;
                    float dTari = 0;
                    lcNeg = "0";
                    // A zero multiplier or article type "2" is treated as 1; type "2" also skips
                    // grouping below.
                    if (ldMulti == 0 || cTipoArt.trim().equals("2")) {
                        ldMulti = 1;
                    }
                    lfAgru = 0;
                    lfResto = 0;
                    lfDivi = 0;
                    lcHayTRZ = "0";
                    if (cTipoArt.trim().equals("2") == false) {
                        // lfDivi is the size of one group in base units at the chosen level, built
                        // by multiplying the per-level unit counts. Example: Comercial with
                        // multiplier 1, 12 units and quantity 30 gives divisor 12, two groups and
                        // a remainder of 6. An unrecognised level leaves lfDivi at 0, so no
                        // grouping happens.
                        if (pcIAgr.trim().equals("1")) {
                            if (pcAgru.trim().equals("Consumo"))
                                lfDivi = ldMulti;
                            if (pcAgru.trim().equals("Comercial"))
                                lfDivi = ldMulti * ldUndCom;
                            if (pcAgru.trim().equals("Logistica"))
                                lfDivi = ldMulti * ldUndCom * ldUndLog;
                            if (pcAgru.trim().equals("Almacenaje"))
                                lfDivi = ldMulti * ldUndCom * ldUndLog * ldUndAlm;
                            if (lfDivi != 0) {
                                // The quantity is made positive for the truncation and modulo,
                                // then the sign is restored on quantity, groups and remainder, so
                                // -30 with divisor 12 gives -2 groups and -6 left.
                                if (lfCan < 0) {
                                    lNeg = true;
                                    lfCan = 0 - lfCan;
                                }
                                lfAgru = Trunca(0, lfCan / lfDivi);
                                lfResto = lfCan % lfDivi;
                                if (lNeg) {
                                    lfCan = 0 - lfCan;
                                    lfAgru = 0 - lfAgru;
                                    lfResto = 0 - lfResto;
                                }
                            }
                        }
                    }
                    // Val picks one of six tariff columns; any other value leaves the price and
                    // the amount at 0.
                    if (pcVal.trim().equals("Tarifa-1"))
                        dTari = ldTar1;
                    if (pcVal.trim().equals("Tarifa-2"))
                        dTari = ldTar2;
                    if (pcVal.trim().equals("Tarifa-3"))
                        dTari = ldTar3;
                    if (pcVal.trim().equals("Tarifa-4"))
                        dTari = ldTar4;
                    if (pcVal.trim().equals("Tarifa-5"))
                        dTari = ldTar5;
                    if (pcVal.trim().equals("Tarifa-6"))
                        dTari = ldTar6;
                    // The amount is rounded to two decimals and added to the running total, and
                    // the line counter grows by one; both are fields that keep their sums across
                    // rows.
                    lfImp = MdShared.Redondea(lfCan * dTari, 2);
                    pdTOTAL = pdTOTAL + lfImp;
                    pdTOTLI = pdTOTLI + 1;
                    // Traceability rows are looked up by reload number and line number (column 4)
                    // only when the TRZ flag is "1" and the trace type isn't "0".
                    if (pcVerTRZ.trim().equals("1")) {
                        if (pcTipoTRZ.trim().equals("0") == false) {
                            if (gestorTRASLINTRZ.HayTRZ(piRecarga, rdr.getInt(4)) == true) {
                                lcHayTRZ = "1";
                            }
                        }
                    }
                    lcCan = MdShared.fFormataVer(lfCan, piDeciCan);
                    lcUnd = MdShared.fFormataVer(lfUnd, 0);
                    lcAgru = MdShared.fFormataVer(lfAgru, 0);
                    // With no whole group the remainder is shown as 0; for example, quantity 5
                    // with divisor 12 gives 0 groups and the remainder of 5 is dropped.
                    if (lfAgru == 0) {
                        lfResto = 0;
                    }
                    lcResto = MdShared.fFormataVer(lfResto, piDeciCan);
                    lcTar = MdShared.fFormataVer(dTari, piDeciPre);
                    lcImp = MdShared.fFormataVer(lfImp, 2);
                    // When the agent's NomArt flag is "1" the short description replaces the long
                    // one, unless it is blank.
                    if (oAgente.getNomArt().trim().equals("1")) {
                        if (lcRes.trim().equals("") == false) {
                            lcDes = lcRes;
                        }
                    }
                    if (lNeg) {
                        lcNeg = "1";
                    }
                    // Each entry carries formatted strings for display plus the raw remainder, the
                    // group count as an int, the decimal count, the grouping level and the reload
                    // and line keys.
                    oTmpINV = new TmpINV(cCod, iPress, lcDes, lcRes, lcCan, lcUnd, lcAgru, lcResto, lcTar, lcImp, lcHayTRZ, pcCampos, cTipoArt, lcNeg, lfResto, (int) lfAgru, piDeciCan, pcAgru, piRecarga, rdr.getInt(4));
                    liNum = liNum + 1;
                    Lista_inv.add(oTmpINV);
                } while (rdr.moveToNext());
            }
            rdr.close();
            lv.setTextFilterEnabled(true);
            LinInvAdapter adapter = new LinInvAdapter(this, Lista_inv);
            lv.setAdapter(adapter);
            // liNum counts the rows added, so zero means the query matched nothing.
            if (liNum == 0) {
                Aviso("Listado recarga", "No existen datos en las acotaciones");
            }
            // The total is shown only when the Camp character at index 6 is "1"; it was hidden in
            // onCreate.
            if (pcIImp.trim().equals("1")) {
                tvTotal.setVisibility(View.VISIBLE);
                tvTotal.setText("Total recarga " + MdShared.fFormataVer(pdTOTAL, 2));
            }
        } catch (Exception ex) {
            // Any failure during the query or the build is shown as a toast, and the list keeps
            // whatever adapter it already had.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a writable database through GestorBD; on failure it shows the error as a toast and
     * returns false, so onCreate warns and finishes.
     */
    public boolean AbrirBD() {
        boolean lbRet = true;
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lbRet = false;
        }
        return lbRet;
    }

    /**
     * All three managers share the same db handle opened in AbrirBD, so this must run after it.
     */
    private boolean CargaGestores() {
        boolean lbRet = false;
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorTRASLINTRZ = new GestorTrasLinTRZ(db);
            lbRet = true;
        } catch (Exception ex) {
            lbRet = false;
        }
        return lbRet;
    }

    /**
     * Returns false both when reading throws and when no general row comes back, so oGeneral is
     * non-null whenever this returns true.
     */
    private boolean CargaGenerales() {
        boolean lbRet = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception ex) {
            return lbRet;
        }
        if (oGeneral != null) {
            lbRet = true;
        }
        return lbRet;
    }

    /**
     * Loads the agent whose code is stored in the general row; this returns false on an exception
     * or when no agent exists.
     */
    private boolean CargaAgente() {
        boolean lbRet = false;
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception ex) {
            return lbRet;
        }
        if (oAgente != null) {
            lbRet = true;
        }
        return lbRet;
    }

    /**
     * A blank title is replaced by a default one; the dialog can't be cancelled by back or outside
     * touches, only by Aceptar. show returns at once, so code after a call runs while the dialog
     * is still open.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplo Soft)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Truncates toward zero through an int cast: 2.75 with 0 decimals gives 2, -2.75 gives -2, and
     * 3.14159 with 2 decimals gives 314 / 100 = 3.14. Values beyond the int range can't be held by
     * the cast.
     */
    public float Trunca(int numeroDecimales, float numero) {
        int iMulti = 0;
        int iPor = 1;
        int iDec = numeroDecimales;
        float dRes = 0;
        if (iDec == 0) {
            dRes = (int) numero;
        } else {
            while (iMulti < iDec) {
                iPor = iPor * 10;
                iMulti = iMulti + 1;
            }
            int entero = (int) (iPor * numero);
            dRes = ((float) entero) / iPor;
        }
        return dRes;
    }

    @Override
    protected void onDestroy() {
        // myBDAdapter is still null when GestorBD's constructor threw in AbrirBD, so the check
        // avoids a null call.
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
        super.onDestroy();
    }
}
