/*
 * Shows the detail screen for one article, whose code and presentation arrive as intent extras.
 * onCreate opens the local SQLite database and builds the Gestor helpers on it. It loads the
 * general settings and the current agent, then reads six characters of the agent's VAR string to
 * decide which of six tariffs may be shown. rellenarTV fills the screen from that shared state:
 * lookups, prices with tax, discount keys, per-portion prices, grouping labels, and a quantity
 * summed over order lines that AgruExi splits into grouping counts. The buttons open the gallery,
 * kit, catalogue and technical-sheet file. The db field is shared by every query and is closed in
 * Salida and onDestroy.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAgrupaciones;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorArtTec;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Agrupaciones;
import jalvolix.beans.ArtTec;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Activity whose fields carry the loaded article, general settings, agent and technical sheet from
 * onCreate into rellenarTV and into the click handlers, which read them only when a button is
 * pressed.
 */
public class FrmInfoArt  extends Activity {
    /**
     * Reused for each grouping lookup in rellenarTV, so after that method it holds only the last
     * grouping read, or null if that lookup found nothing.
     */
    private Agrupaciones oAgru;
    private Articulo oArt;
    private General oGeneral;
    private Agente oAgente;
    /**
     * Set by leeFicha, and overwritten by fichate if that is called; the PDF button handler reads
     * its file name, and that button is hidden whenever leeFicha returned false.
     */
    private ArtTec oArtTec;
    /**
     * The tvCodPres, tvDes, tvRes, tvFam, tvSubf and tvDiv fields are bound to layout ids
     * textView3 to textView14 in onCreate, so their names, not their ids, tell what each shows.
     */
    private TextView tvTar1, tvIva, tvAcum, tvCodPres, tvDes, tvRes, tvFam, tvSubf, tvDiv, tvMar, tvFab, tvSecc, tvGru;
    private TextView lblTar1, lblTar2, lblTar3, lblTar4, lblTar5, lblTar6, tvTar2, tvTar3, tvTar4, tvTar5, tvTar6;
    private TextView tvTarIVA1, tvTarIVA2, tvTarIVA3, tvTarIVA4, tvTarIVA5, tvTarIVA6;
    private TextView tvMax1, tvMax2, tvMax3, tvMax4, tvMax5, tvMax6;
    private TextView tvFracc1, tvFracc2, tvFracc3, tvFracc4, tvFracc5, tvFracc6;
    private TextView lblA1, lblA2, lblA3, lblA4, lblA11, lblA22, lblA33, lblIva, tvA1, tvA2, tvA3, tvA4, tvA4x, tvA44,
            tvFraciones, tvFracT;
    private Button btSalir, btPdf, btnImg, btnkitt, btInfo;
    private LinearLayout lyAcum, lyLab;
    /**
     * Out value of fxTamC: NombreAgru resets it to 0, calls fxTamC and then reads it back, so the
     * two methods must keep that call order.
     */
    private float pdTamC;
    /**
     * These stay false unless the agent loads and its VAR character for that tariff is "1";
     * rellenarTV hides every tariff whose flag is still false, so a failed agent load hides all
     * six.
     */
    private boolean plAgeTar1, plAgeTar2, plAgeTar3, plAgeTar4, plAgeTar5, plAgeTar6;
    /**
     * pcShLicencia comes from shared preferences and defaults to an empty string, so the license
     * test in onCreate never sees null as long as leeParametros ran first.
     */
    private String pcUsuVAR, pcShLicencia;
    private GestorBD myBDAdapter;
    /**
     * Single database handle opened by AbrirBD; every raw query here and every Gestor built in
     * CargaGestores uses it, so it must be open before CargaGestores and before rellenarTV.
     */
    private SQLiteDatabase db;
    private GestorGeneral gesGeneral;
    private GestorArt gesArt;
    private GestorArtTec gesArtTec;
    private GestorAgrupaciones gesAGRU;
    private GestorAgente gestorAGE;
    /**
     * Filled only by fichate, which appends and never clears it.
     */
    private ArrayList<ArtTec> Lista_arttec = new ArrayList<ArtTec>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id bound below; findViewById returns null for a missing
        // id, and the first call on that view would then throw.
        setContentView(R.layout.pantalla_infoart);
        // Enlazamos componentes de pantalla con objetos de codigo.

        tvIva = findViewById(R.id.tvIva);
        tvAcum = findViewById(R.id.tvAcum);
        tvCodPres = findViewById(R.id.textView3);
        tvDes = findViewById(R.id.textView6);
        tvRes = findViewById(R.id.textView8);
        tvFam = findViewById(R.id.textView10);
        tvSubf = findViewById(R.id.textView12);
        tvDiv = findViewById(R.id.textView14);
        tvGru = findViewById(R.id.tvGru);
        tvSecc = findViewById(R.id.tvSecc);
        tvFab = findViewById(R.id.tvFabri);
        tvMar = findViewById(R.id.tvMar);
        lblTar1 = findViewById(R.id.lblTar1);
        lblTar2 = findViewById(R.id.lblTar2);
        lblTar3 = findViewById(R.id.lblTar3);
        lblTar4 = findViewById(R.id.lblTar4);
        lblTar5 = findViewById(R.id.lblTar5);
        lblTar6 = findViewById(R.id.lblTar6);
        tvTar1 = findViewById(R.id.tvTar1);
        tvTar2 = findViewById(R.id.tvTar2);
        tvTar3 = findViewById(R.id.tvTar3);
        tvTar4 = findViewById(R.id.tvTar4);
        tvTar5 = findViewById(R.id.tvTar5);
        tvTar6 = findViewById(R.id.tvTar6);
        tvTarIVA1 = findViewById(R.id.tvTarIVA1);
        tvTarIVA2 = findViewById(R.id.tvTarIVA2);
        tvTarIVA3 = findViewById(R.id.tvTarIVA3);
        tvTarIVA4 = findViewById(R.id.tvTarIVA4);
        tvTarIVA5 = findViewById(R.id.tvTarIVA5);
        tvTarIVA6 = findViewById(R.id.tvTarIVA6);
        tvMax1 = findViewById(R.id.tvMax1);
        tvMax2 = findViewById(R.id.tvMax2);
        tvMax3 = findViewById(R.id.tvMax3);
        tvMax4 = findViewById(R.id.tvMax4);
        tvMax5 = findViewById(R.id.tvMax5);
        tvMax6 = findViewById(R.id.tvMax6);
        tvFracc1 = findViewById(R.id.tvFracc1);
        tvFracc2 = findViewById(R.id.tvFracc2);
        tvFracc3 = findViewById(R.id.tvFracc3);
        tvFracc4 = findViewById(R.id.tvFracc4);
        tvFracc5 = findViewById(R.id.tvFracc5);
        tvFracc6 = findViewById(R.id.tvFracc6);
        lblA1 = findViewById(R.id.lblA1);
        lblA2 = findViewById(R.id.lblA2);
        lblA3 = findViewById(R.id.lblA3);
        lblA4 = findViewById(R.id.lblA4);
        lblA11 = findViewById(R.id.lblA11);
        lblA22 = findViewById(R.id.lblA22);
        lblA33 = findViewById(R.id.lblA33);
        lblIva = findViewById(R.id.lblIva);
        tvA1 = findViewById(R.id.tvA1);
        tvA2 = findViewById(R.id.tvA2);
        tvA3 = findViewById(R.id.tvA3);
        tvA4 = findViewById(R.id.tvA4);
        tvA4x = findViewById(R.id.tvA4x);
        tvA44 = findViewById(R.id.tvA44);
        tvFraciones = findViewById(R.id.tvFrac);
        tvFracT = findViewById(R.id.tvFracT);
        btSalir = findViewById(R.id.btnSalir);
        btPdf = findViewById(R.id.btnPdf);
        btnImg = findViewById(R.id.btnImage);
        btnkitt = findViewById(R.id.btnKitt);
        btInfo = findViewById(R.id.btnMasInfo);
        lyLab = findViewById(R.id.lyLabAcum);
        lyAcum = findViewById(R.id.lyAcum);
        // When the database cannot be opened, the else branch still calls leeParametros so that
        // the license check below has a value. rellenarTV still runs, but its first query fails,
        // and it shows its generic error dialog.
        if (AbrirBD()) {
// lee parametros y carga gestores, datos generales y agente
            leeParametros();
            CargaGestores();
            CargaGenerales();
            // CargaAgente reads oGeneral, so it depends on CargaGenerales having succeeded; if
            // oGeneral is null, the call inside CargaAgente throws, the toast shows, and false
            // leaves every tariff flag off.
            if (CargaAgente()) {
// Deshabilita tarifas en función de su perfil para la visibilidad de precios
            pcUsuVAR = oAgente.getVAR();
            // Characters at index 14 to 19 of VAR map to tariffs 1 to 6. For example, "110000" in
            // those places enables only tariffs 1 and 2. VAR must be at least 20 characters long,
            // or substring throws; a space trims to "" and counts as off.
            String stringAt = pcUsuVAR.substring(14, 15);
            if (stringAt.trim().equals("1")) {
                plAgeTar1 = true;
            }
            stringAt = pcUsuVAR.substring(15, 16);
            if (stringAt.trim().equals("1")) {
                plAgeTar2 = true;
            }
            stringAt = pcUsuVAR.substring(16, 17);
            if (stringAt.trim().equals("1")) {
                plAgeTar3 = true;
            }
            stringAt = pcUsuVAR.substring(17, 18);
            if (stringAt.trim().equals("1")) {
                plAgeTar4 = true;
            }
            stringAt = pcUsuVAR.substring(18, 19);
            if (stringAt.trim().equals("1")) {
                plAgeTar5 = true;
            }
            stringAt = pcUsuVAR.substring(19, 20);
            if (stringAt.trim().equals("1")) {
                plAgeTar6 = true;
            }
            }
        } else {
            leeParametros();
            Aviso("No existe BD");
        }
        // Only the label text changes for this license value; the rate shown in tvIva comes from
        // the Ivas table either way.
        if (pcShLicencia.trim().equals("GDT")){
            lblIva.setText("Tipo IGIC:");
        }
        // rellenarTV runs before Eventos, but the handlers read oArt and oArtTec only when
        // clicked, so the order here does not affect what they send.
        rellenarTV();
        Eventos();
    }

    /**
     * Wires the five buttons. Gallery and kit catch any exception and show its message as a toast,
     * while the PDF and info handlers have no local catch.
     */
    public void Eventos() {
        btSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Salida();
            }
        });
        btnImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Sends the same "ARTICULOS" and "Presentacion" keys that this activity reads
                    // from its own intent, so the gallery receives the article shown here.
                    Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICULOS", oArt.getCodigo());
                    bundle.putInt("Presentacion", oArt.getPrese());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // BOTON KITES
        btnkitt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The kit screen expects different keys ("Articulo", "Press", "Des") from the
                    // gallery and catalogue screens; a change to either screen's keys must be
                    // matched here.
                    Intent intent = new Intent(v.getContext(), FrmKittDes.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Articulo", oArt.getCodigo());
                    bundle.putInt("Press", oArt.getPrese());
                    bundle.putString("Des", oArt.getDes());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        btPdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // This button is visible only when leeFicha found a sheet. The stored file name is
                // trimmed and resolved against the image folder inside AbrirFich.
                String Ficha=oArtTec.getArtImtFich().toString().trim();
                AbrirFich(Ficha);
            }
        });
        btInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Passes the same two keys as the gallery handler so the catalogue screen opens on
                // this article and presentation.
                Intent inten = new Intent(v.getContext(), FrmInfoArtCatalogo.class);
                Bundle bundle = new Bundle();
                bundle.putString("ARTICULOS",  oArt.getCodigo());
                bundle.putInt("Presentacion", oArt.getPrese());
                inten.putExtras(bundle);
                startActivity(inten);
            }
        });

    }

    /**
     * Everything runs inside one try. An exception at any step stops filling at that point, leaves
     * the remaining views as the layout defines them, and shows a single generic error dialog.
     */
    private void rellenarTV() {
        try {
            String cQuery = "", cQuery6, cQuery7;
            String cNom = "", cNom1 = "";
            // COGE PARAMETROS PASADOS POR INTENT Y LEE ARTICULO
            Bundle bundle = this.getIntent().getExtras();
            // getInt returns 0 when "Presentacion" is missing, and a missing extras bundle makes
            // bundle null, so the next call throws into the catch below.
            String cCodigo = bundle.getString("ARTICULOS");
            Integer iPress = bundle.getInt("Presentacion");
            // The boolean result is not checked. If the article is not found, oArt is null and the
            // first oArt call below throws into the catch.
            leeArticulo(cCodigo, String.valueOf(iPress));
            // Called here for its side effect of writing the current tax rate into tvIva; each
            // tariff block below calls it again to get the rate for its price.
            IvaArticulo();
            // RELLENA TODOS LOS TEXTVIEW
            tvCodPres.setText(oArt.getCodigo().trim() + "/" +
                    String.format(Locale.getDefault(), "%03d", oArt.getPrese()));
            tvDes.setText(oArt.getDes());
            tvRes.setText(oArt.getRes());

            // Each lookup reads columns by position from SELECT *, so the table's column order
            // matters. For divisions, column 0 is the code and column 1 the name; code 7 named
            // "Food" gives "007/Food". If no row matches, the view shows "".
            cQuery = "SELECT * FROM DIVISIONES where fiDivCod= " + oArt.getDiv();
            Cursor crD = db.rawQuery(cQuery, null);
            if (crD.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crD.getInt(0)) + "/" +
                        crD.getString(1);
            }
            crD.close();
            tvDiv.setText(cNom);

            cNom = "";
            // Families take the name from column 2, not column 1, unlike the other lookups.
            cQuery = "SELECT * FROM FAMILIAS where fiFamCod= " + oArt.getfam();
            Cursor crFm = db.rawQuery(cQuery, null);
            if (crFm.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crFm.getInt(0)) + "/" +
                        crFm.getString(2);
            }
            crFm.close();
            tvFam.setText(cNom);

            cNom = "";
            // The subfamily row is matched on both subfamily and family codes, and its code is
            // read from column 1 and its name from column 2.
            cQuery = "SELECT * FROM SUBFAMILIAS where fiSSubfCod= " + oArt.getSubf() + " and fiSFamCod=" + oArt.getfam();
            Cursor crSb = db.rawQuery(cQuery, null);
            if (crSb.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crSb.getInt(1)) + "/" +
                        crSb.getString(2);
            }
            crSb.close();
            tvSubf.setText(cNom);

            cNom = "";
            // From here the lookups bind the code as a query argument instead of concatenating it;
            // the "%03d/name" output is the same.
            cQuery = "SELECT * FROM Grupos WHERE fiGruCodigo = ?";
            Cursor crG = db.rawQuery(cQuery, new String[]{String.valueOf(oArt.getGru())});
            if (crG.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crG.getInt(0)) + "/" +
                        crG.getString(1);
            }
            crG.close();
            tvGru.setText(cNom);

            cNom = "";
            cQuery = "SELECT * FROM Secciones WHERE fiSecCodigo = ?";
            Cursor crS = db.rawQuery(cQuery, new String[]{String.valueOf(oArt.getSecc())});
            if (crS.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crS.getInt(0)) + "/" +
                        crS.getString(1);
            }
            crS.close();
            tvSecc.setText(cNom);

            cNom = "";
            cQuery = "SELECT * FROM Fabricantes WHERE fiFabCodigo = ?";
            Cursor crF = db.rawQuery(cQuery, new String[]{String.valueOf(oArt.getFab())});
            if (crF.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crF.getInt(0)) + "/" +
                        crF.getString(1);
            }
            crF.close();
            tvFab.setText(cNom);

            cNom = "";
            cQuery = "SELECT * FROM Marcas WHERE fiMarCodigo = ?";
            Cursor crM = db.rawQuery(cQuery, new String[]{String.valueOf(oArt.getMar())});
            if (crM.moveToFirst()) {
                cNom = String.format(Locale.getDefault(), "%03d", crM.getInt(0)) + "/" +
                        crM.getString(1);
            }
            crM.close();
            tvMar.setText(cNom);

            String cod = oArt.getCodigo();
            int pres = oArt.getPrese();
            int fam = oArt.getfam();
            int subf = oArt.getSubf();
            int div = oArt.getDiv();
            // Passes true as the last flag to the sheet lookup. A false result, from no sheet or
            // from an exception, hides the PDF button so its handler never reads a null oArtTec.
            if (!leeFicha(cod, pres, fam, subf, div, true)) {
                btPdf.setVisibility(View.GONE);
            }

//  ---------------------------------- MIRAR SI HAY DESCUENTOS Y DIVIDIR FRACCIONES ----------------------------------------------------
            tvMax1.setVisibility(View.GONE);
            tvMax2.setVisibility(View.GONE);
            tvMax3.setVisibility(View.GONE);
            tvMax4.setVisibility(View.GONE);
            tvMax5.setVisibility(View.GONE);
            tvMax6.setVisibility(View.GONE);
            tvFracc1.setVisibility(View.GONE);
            tvFracc2.setVisibility(View.GONE);
            tvFracc3.setVisibility(View.GONE);
            tvFracc4.setVisibility(View.GONE);
            tvFracc5.setVisibility(View.GONE);
            tvFracc6.setVisibility(View.GONE);
            // Tarifa 1
            cNom1 = MdShared.fFormataVer(oArt.getTar1(), oGeneral.getDeciPre());
            tvTar1.setText(cNom1);
            tvTarIVA1.setText(MdShared.fFormataVer(oArt.getTar1() + oArt.getTar1() * IvaArticulo() / 100, oGeneral.getDeciPre()));
            // A non-blank discount key is looked up in Clavedto, and its percentage is shown in
            // parentheses, rounded to two decimals. If the key has no row, the view is still made
            // visible, but with empty text.
            if (!oArt.getDto1().trim().equals("")) {
                cQuery6 = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
                cNom1 = "";
                Cursor crd1 = db.rawQuery(cQuery6, new String[]{oArt.getDto1()});
                if (crd1.moveToFirst()) {
                    cNom1 = " (" + MdShared.fFormataVer(MdShared.Redondea(crd1.getFloat(0), 2), 2).trim() + ")";
                }
                crd1.close();
                tvMax1.setVisibility(View.VISIBLE);
                tvMax1.setText(cNom1);
            }
            // The per-portion price is the tariff divided by the portion count, rounded to the
            // price decimals. For example, 12.00 over 8 portions gives 1.50. The zero checks skip
            // division by zero and avoid showing a zero price.
            if (oArt.getdUndConPorciones() != 0 && oArt.getTar1() != 0) {
                float dVal = MdShared.Redondea(oArt.getTar1() / oArt.getdUndConPorciones(), oGeneral.getDeciPre());
                cNom1 = " (" + MdShared.fFormataVer(dVal, oGeneral.getDeciPre()).trim() + ")";
                tvFracc1.setVisibility(View.VISIBLE);
                tvFracc1.setText(cNom1);
            }
            // TARIFA 2
            cNom1 = MdShared.fFormataVer(oArt.getTar2(), oGeneral.getDeciPre());
            tvTar2.setText(cNom1);
            tvTarIVA2.setText(MdShared.fFormataVer(oArt.getTar2() + oArt.getTar2() * IvaArticulo() / 100, oGeneral.getDeciPre()));
            if (!oArt.getDto2().trim().equals("")) {
                cQuery6 = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
                cNom1 = "";
                Cursor crd2 = db.rawQuery(cQuery6, new String[]{oArt.getDto2()});
                if (crd2.moveToFirst()) {
                    cNom1 = " (" + MdShared.fFormataVer(MdShared.Redondea(crd2.getFloat(0), 2), 2).trim() + ")";
                }
                crd2.close();
                tvMax2.setVisibility(View.VISIBLE);
                tvMax2.setText(cNom1);
            }
            if (oArt.getdUndConPorciones() != 0 && oArt.getTar2() != 0) {
                float dVal = MdShared.Redondea(oArt.getTar2() / oArt.getdUndConPorciones(), oGeneral.getDeciPre());
                cNom1 = " (" + MdShared.fFormataVer(dVal, oGeneral.getDeciPre()).trim() + ")";
                tvFracc2.setVisibility(View.VISIBLE);
                tvFracc2.setText(cNom1);
            }
            // TARIFA 3
            cNom1 = MdShared.fFormataVer(oArt.getTar3(), oGeneral.getDeciPre());
            tvTar3.setText(cNom1);
            tvTarIVA3.setText(MdShared.fFormataVer(oArt.getTar3() + oArt.getTar3() * IvaArticulo() / 100, oGeneral.getDeciPre()));
            if (!oArt.getDto3().trim().equals("")) {
                cQuery6 = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
                cNom1 = "";
                Cursor crd3 = db.rawQuery(cQuery6, new String[]{oArt.getDto3()});
                if (crd3.moveToFirst()) {
                    cNom1 = " (" + MdShared.fFormataVer(MdShared.Redondea(crd3.getFloat(0), 2), 2).trim() + ")";
                }
                crd3.close();
                tvMax3.setVisibility(View.VISIBLE);
                tvMax3.setText(cNom1);
            }
            if (oArt.getdUndConPorciones() != 0 && oArt.getTar3() != 0) {
                float dVal = MdShared.Redondea(oArt.getTar3() / oArt.getdUndConPorciones(), oGeneral.getDeciPre());
                cNom1 = " (" + MdShared.fFormataVer(dVal, oGeneral.getDeciPre()).trim() + ")";
                tvFracc3.setVisibility(View.VISIBLE);
                tvFracc3.setText(cNom1);
            }
            // TARIFA 4
            cNom1 = MdShared.fFormataVer(oArt.getTar4(), oGeneral.getDeciPre());
            tvTar4.setText(cNom1);
            tvTarIVA4.setText(MdShared.fFormataVer(oArt.getTar4() + oArt.getTar4() * IvaArticulo() / 100, oGeneral.getDeciPre()));
            if (!oArt.getDto4().trim().equals("")) {
                cQuery6 = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
                cNom1 = "";
                Cursor crd4 = db.rawQuery(cQuery6, new String[]{oArt.getDto4()});
                if (crd4.moveToFirst()) {
                    cNom1 = " (" + MdShared.fFormataVer(MdShared.Redondea(crd4.getFloat(0), 2), 2).trim() + ")";
                }
                crd4.close();
                tvMax4.setVisibility(View.VISIBLE);
                tvMax4.setText(cNom1);
            }
            if (oArt.getdUndConPorciones() != 0 && oArt.getTar4() != 0) {
                float dVal = MdShared.Redondea(oArt.getTar4() / oArt.getdUndConPorciones(), oGeneral.getDeciPre());
                cNom1 = " (" + MdShared.fFormataVer(dVal, oGeneral.getDeciPre()).trim() + ")";
                tvFracc4.setVisibility(View.VISIBLE);
                tvFracc4.setText(cNom1);
            }
            // TARIFA 5
            cNom1 = MdShared.fFormataVer(oArt.getTar5(), oGeneral.getDeciPre());
            tvTar5.setText(cNom1);
            tvTarIVA5.setText(MdShared.fFormataVer(oArt.getTar5() + oArt.getTar5() * IvaArticulo() / 100, oGeneral.getDeciPre()));
            if (!oArt.getDto5().trim().equals("")) {
                cQuery6 = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
                cNom1 = "";
                Cursor crd5 = db.rawQuery(cQuery6, new String[]{oArt.getDto5()});
                if (crd5.moveToFirst()) {
                    cNom1 = " (" + MdShared.fFormataVer(MdShared.Redondea(crd5.getFloat(0), 2), 2).trim() + ")";
                }
                crd5.close();
                tvMax5.setVisibility(View.VISIBLE);
                tvMax5.setText(cNom1);
            }
            if (oArt.getdUndConPorciones() != 0 && oArt.getTar5() != 0) {
                float dVal = MdShared.Redondea(oArt.getTar5() / oArt.getdUndConPorciones(), oGeneral.getDeciPre());
                cNom1 = " (" + MdShared.fFormataVer(dVal, oGeneral.getDeciPre()).trim() + ")";
                tvFracc5.setVisibility(View.VISIBLE);
                tvFracc5.setText(cNom1);
            }
            // TARIFA 6
            cNom1 = MdShared.fFormataVer(oArt.getTar6(), oGeneral.getDeciPre());
            tvTar6.setText(cNom1);
            tvTarIVA6.setText(MdShared.fFormataVer(oArt.getTar6() + oArt.getTar6() * IvaArticulo() / 100, oGeneral.getDeciPre()));

            if (!oArt.getDto6().trim().equals("")) {
                cQuery6 = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
                cNom1 = "";
                Cursor crd6 = db.rawQuery(cQuery6, new String[]{oArt.getDto6()});
                if (crd6.moveToFirst()) {
                    cNom1 = " (" + MdShared.fFormataVer(MdShared.Redondea(crd6.getFloat(0), 2), 2).trim() + ")";
                }
                crd6.close();
                tvMax6.setVisibility(View.VISIBLE);
                tvMax6.setText(cNom1);
            }
            if (oArt.getdUndConPorciones() != 0 && oArt.getTar6() != 0) {
                float dVal = MdShared.Redondea(oArt.getTar6() / oArt.getdUndConPorciones(), oGeneral.getDeciPre());
                cNom1 = " (" + MdShared.fFormataVer(dVal, oGeneral.getDeciPre()).trim() + ")";
                tvFracc6.setVisibility(View.VISIBLE);
                tvFracc6.setText(cNom1);
            }
            // Controla que tarifas se ven o no segun perfil del agente
            if (!plAgeTar1) {
                lblTar1.setVisibility(View.GONE);
                tvTar1.setVisibility(View.GONE);
                tvTarIVA1.setVisibility(View.GONE);
                tvFracc1.setVisibility(View.GONE);
            }
            if (!plAgeTar2) {
                lblTar2.setVisibility(View.GONE);
                tvTar2.setVisibility(View.GONE);
                tvTarIVA2.setVisibility(View.GONE);
                tvFracc2.setVisibility(View.GONE);
            }
            if (!plAgeTar3) {
                lblTar3.setVisibility(View.GONE);
                tvTar3.setVisibility(View.GONE);
                tvTarIVA3.setVisibility(View.GONE);
                tvFracc3.setVisibility(View.GONE);
            }
            if (!plAgeTar4) {
                lblTar4.setVisibility(View.GONE);
                tvTar4.setVisibility(View.GONE);
                tvTarIVA4.setVisibility(View.GONE);
                tvFracc4.setVisibility(View.GONE);
            }
            if (!plAgeTar5) {
                lblTar5.setVisibility(View.GONE);
                tvTar5.setVisibility(View.GONE);
                tvTarIVA5.setVisibility(View.GONE);
                tvFracc5.setVisibility(View.GONE);
            }
            if (!plAgeTar6) {
                lblTar6.setVisibility(View.GONE);
                tvTar6.setVisibility(View.GONE);
                tvTarIVA6.setVisibility(View.GONE);
                tvFracc6.setVisibility(View.GONE);
            }

           // ---------------------------------- MIRAR SI HAY KITTES PARA CREAR EL BOTON ----------------------------------------------------
            if (oArt.getTipArt().trim().equals("6")) {
                btnkitt.setVisibility(View.VISIBLE);
            } else {
                btnkitt.setVisibility(View.GONE);
            }
            // The image check takes the presentation as a plain decimal string, not zero-padded.
            if (gesArt.TieneIMG(oArt.getCodigo(), String.format(Locale.getDefault(), "%d", oArt.getPrese())) == true) {
                 btnImg.setVisibility(View.VISIBLE);
            } else {
                btnImg.setVisibility(View.GONE);
            }
            // --------------- CALCULO DE AGRUPACIONES ---------------
            int iAgAlm, iAgBas, iAgLog, iAgCom, iAgCsm;
            iAgAlm = oArt.getAgAlm();
            if (iAgAlm == 0) iAgAlm = oGeneral.getAgAlm();
            iAgBas = oArt.getAgBas();
            if (iAgBas == 0) iAgBas = oGeneral.getAgBas();
            iAgLog = oArt.getAgLog();
            if (iAgLog == 0) iAgLog = oGeneral.getAgLog();
            iAgCom = oArt.getAgCom();
            if (iAgCom == 0) iAgCom = oGeneral.getAgCom();
            iAgCsm = oArt.getAgCsm();
            if (iAgCsm == 0) iAgCsm = oGeneral.getAgCsm();
            // CARGAMOS LOS NOMBRES DE LAS AGRUPACIONES POSIBLES --------
            String cNomALM = "Und.Alm";
            String cNomLOG = "Und.Log";
            String cNomCOM = "Und.Com";
            String cNomCSM = "Und.Csm";
            String cNomBAS = "Bases ";
            if (iAgAlm != 0) {
                oAgru = gesAGRU.Lee(iAgAlm);
                if (oAgru != null) cNomALM = oAgru.getcNombre().trim();
            }
            if (iAgBas != 0) {
                oAgru = gesAGRU.Lee(iAgBas);
                if (oAgru != null) cNomBAS = oAgru.getcNombre().trim();
            }
            if (iAgLog != 0) {
                oAgru = gesAGRU.Lee(iAgLog);
                if (oAgru != null) cNomLOG = oAgru.getcNombre().trim();
            }
            if (iAgCom != 0) {
                oAgru = gesAGRU.Lee(iAgCom);
                if (oAgru != null) cNomCOM = oAgru.getcNombre().trim();
            }
            if (iAgCsm != 0) {
                oAgru = gesAGRU.Lee(iAgCsm);
                if (oAgru != null) cNomCSM = oAgru.getcNombre().trim();
            }
            // MUESTRA LAS AGRUPACIONES PROPIAS DEL ART. ----------------
            if (oArt.getdUndConPorciones() != 0) {
                tvFraciones.setText(MdShared.fFormataVer(oArt.getdUndConPorciones(), 0));}
            else {
                tvFracT.setVisibility(View.GONE);
                tvFraciones.setVisibility(View.GONE);
            }
            // In each grouping row the first label names the row's own grouping, and the second
            // label names the grouping it is counted in. Here that is the logistic name.
            if (oArt.getUndAlm() != 0) {
                lblA1.setText(cNomALM);
                tvA1.setText(MdShared.fFormataVer(oArt.getUndAlm(), 0));
                lblA11.setText(cNomLOG);
            } else {
                lblA1.setVisibility(View.GONE);
                tvA1.setVisibility(View.GONE);
                lblA11.setVisibility(View.GONE);
            }
            if (oArt.getUndLog() != 0) {
                lblA2.setText(cNomLOG);
                tvA2.setText(MdShared.fFormataVer(oArt.getUndLog(), 0));

                // When UndComF is "1", the logistic row's second label becomes the consumption
                // name, and the commercial row below is hidden, so the commercial level drops out
                // of the display.
                if (oArt.getUndComF().trim().equals("1")) {
                    lblA22.setText(cNomCSM);
                } else {
                    lblA22.setText(cNomCOM);
                }
            } else {
                lblA2.setVisibility(View.GONE);
                tvA2.setVisibility(View.GONE);
                lblA22.setVisibility(View.GONE);
            }
            if (oArt.getUndComF().trim().equals("1")) {
                lblA3.setVisibility(View.GONE);
                tvA3.setVisibility(View.GONE);
                lblA33.setVisibility(View.GONE);
            } else if (oArt.getUndCom() != 0) {
                lblA3.setText(cNomCOM);
                tvA3.setText(MdShared.fFormataVer(oArt.getUndCom(), 0));
                lblA33.setText(cNomCSM);
            } else {
                lblA3.setVisibility(View.GONE);
                tvA3.setVisibility(View.GONE);
                lblA33.setVisibility(View.GONE);
            }
            // The base row is shown only when both AlmBase and LogBase are non-zero, since their
            // product is zero if either one is.
            if (oArt.getAlmBase() * oArt.getLogBase() != 0) {
                lblA4.setText(cNomBAS);
                tvA4.setText(MdShared.fFormataVer(oArt.getAlmBase(), 0));
                tvA44.setText(MdShared.fFormataVer(oArt.getLogBase(), 0));
            } else {
                lblA4.setVisibility(View.GONE);
                tvA4.setVisibility(View.GONE);
                tvA4x.setVisibility(View.GONE);
                tvA44.setVisibility(View.GONE);
            }

            //-----------------------------------------------------------------------------
            // RECORRE PEDIDOS Y DEVOLUCIONES CALCULANDO EL ACUMULADO
            //-----------------------------------------------------------------------------
            float dCanV;        //Cantidad totalizada en Pedidos
            // Net quantity of this article over all order documents. It is built below and passed
            // to AgruExi only when non-zero.
            dCanV = 0.0f;
            // Headers are read in movement date and time order; only the summed quantity is used
            // afterwards.
            cQuery6 = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
                    "FROM PedidosCab " +
                    "ORDER BY fcFechaMov, fcHoraMov";

            Cursor rdr1 = db.rawQuery(cQuery6, null);
            if (rdr1.moveToFirst()) {
                do {
                    String cTipoDocu = rdr1.getString(8);             //TIPO DE DOCUMENTO
                    int iUnd = 0;
//                  Selecciona las lineas del pedido para el articulo
                    cQuery7 = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm " +
                            "FROM PedidosLin " +
                            "WHERE PedidosLin.fcPed = ?" +
                            " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
                            " AND PedidosLin.fcSer = ?" +
                            " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
                            " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
                            " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
                            " AND PedidosLin.fcArticulo = ? " +
                            " AND PedidosLin.fiPress = " + String.format(Locale.getDefault(), "%d", iPress) +
                            " ORDER BY fiLinea, fiSubLinea ";
                    // The three bound values fill the placeholders in order: header order code,
                    // series and article code.
                    Cursor rdr2 = db.rawQuery(cQuery7, new String[]{String.valueOf(rdr1.getString(0)),
                            String.valueOf(rdr1.getString(2)), String.valueOf(cCodigo)});
                    if (rdr2.moveToFirst()) {
                        do {
                            // Lines whose article is "***" never count. Others count only when
                            // fcRecu is "R": documents of type "V" add the quantity and every
                            // other type subtracts it. For example, 10 on a "V" document and 3 on
                            // another type give 7.
                            if (!rdr2.getString(0).trim().equals("***")) {
                                if (cTipoDocu.trim().equals("V")) {
                                    if (rdr2.getString(4).trim().equals("R")) {
                                        dCanV = dCanV + rdr2.getFloat(2);
                                        iUnd = iUnd + rdr2.getInt(3);
                                    }
                                } else {
                                    if (rdr2.getString(4).trim().equals("R")) {
                                        dCanV = dCanV - rdr2.getFloat(2);
                                        iUnd = iUnd - rdr2.getInt(3);
                                   }
                                }
                            }
                        } while (rdr2.moveToNext());
                    }
                    rdr2.close();
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // MOSTRAMOS LA CADENA CON LAS AGRUPACIONES BUSCADAS Y SACADAS DEL STOCK
            if (dCanV != 0) {
                tvAcum.setText(AgruExi(dCanV));
            } else {
                lyAcum.setVisibility(View.GONE);
                lyLab.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Aviso("Error dibujando pantalla");
        }
    }
    /**
     * Splits a quantity into logistic, commercial and consumption counts. For example, with Mult
     * 1, UndCom 6 and UndLog 4, 55 gives logistic 55/24 = 2 with 7 left, commercial 7/6 = 1 with 1
     * left, and consumption 1. With the default names the result is "Log(2)Com(1)Csm(1)".
     */
    private String AgruExi(float dCan) {
        /* METODO QUE CALCULA CADENA CON AGRUPACIONES DE CANTIDAD DE ARTICULO */
        String cRes;
        float dVent;
        boolean lNeg = false;
        float dLog = 0f, dCom = 0f, dCsm = 0f, dTmp, dAlm;
        cRes = "";
        // Type "2" articles skip the split and show the quantity alone, using the general quantity
        // decimals.
        if (oArt.getTipArt().trim().equals("2")) {
            cRes = cRes + "Can(" + MdShared.fFormataVer(dCan, oGeneral.getDeciCan()).trim() + ")";
        } else {
            if (oArt.getUndLog() != 0 && oArt.getUndCom() != 0) {
                dTmp = oArt.getMult() * oArt.getUndCom() * oArt.getUndLog();
                if (dTmp != 0) {
                    // A negative quantity is made positive so the int cast and the float remainder
                    // work on its size, and the signs are restored afterwards. For example, -55
                    // gives logistic -2 and remainder -7.
                    if (dCan < 0) {
                        lNeg = true;
                        dCan = 0f - dCan;
                    }
                    dAlm = (int) (dCan / dTmp);
                    dVent = dCan % dTmp;
                    if (lNeg) {
                        dCan = 0f - dCan;
                        dAlm = 0f - dAlm;
                        dVent = 0f - dVent;
                    }
                    if (dAlm != 0) dLog = dAlm;
                    // With UndCom 0 or 1 the commercial split is skipped, and the whole remainder
                    // passes on to the consumption step.
                    if (oArt.getUndCom() != 0 && oArt.getUndCom() != 1) {
                        dTmp = oArt.getMult() * oArt.getUndCom();
                        dCan = dVent;
                        if (dTmp != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0f - dCan;
                            }
                            dAlm = (int) (dCan / dTmp);
                            dVent = dCan % dTmp;
                            if (lNeg) {
                                dCan = 0f - dCan;
                                dAlm = 0f - dAlm;
                                dVent = 0f - dVent;
                            }
                            if (dAlm != 0) dCom = dAlm;
                        } else {
                            dVent = dCan;
                        }
                    }
                } else {
                    dVent = dCan;
                }
            } else {
                dVent = dCan;
                if (oArt.getUndCom() != 0 && oArt.getUndCom() != 1) {
                    dTmp = oArt.getMult() * oArt.getUndCom();
                    float dCan1 = dVent;
                    if (dTmp != 0) {
                        if (dCan1 < 0) {
                            lNeg = true;
                            dCan1 = 0f - dCan1;
                        }
                        dAlm = (int) (dCan1 / dTmp);
                        dVent = dCan1 % dTmp;
                        if (lNeg) {
                            dCan1 = 0f - dCan1;
                            dAlm = 0f - dAlm;
                            dVent = 0f - dVent;
                        }
                        if (dAlm != 0) dCom = dAlm;
                    } else {
                        dVent = dCan1;
                    }
                } else {
                    dVent = dCan;
                }
            }
            // With a multiple other than 1, the remainder is counted in whole multiples as
            // consumption. For example, remainder 7 with Mult 3 gives 2, and the leftover 1 is not
            // shown. With Mult 1 the remainder itself is the consumption count.
            if (oArt.getMult() != 1) {
                dTmp = oArt.getMult();
                float dCan1 = dVent;
                if (dTmp != 0) {
                    if (dCan1 < 0) {
                        lNeg = true;
                        dCan1 = 0f - dCan1;
                    }
                    dAlm = (int) (dCan1 / dTmp);
                    dVent = dCan1 % dTmp;
                    if (lNeg) {
                        dCan1 = 0f - dCan1;
                        dAlm = 0f - dAlm;
                        dVent = 0f - dVent;
                    }
                    if (dAlm != 0) dCsm = dAlm;
                }
            } else {
                dCsm = dVent;
            }
            // AGRUPA LA CADENA CON LAS ETIQUETAS
            if (dLog != 0) {
                if (NombreAgru(5).trim().equals("")) {
                    cRes = cRes + "Log(" + MdShared.fFormataVer(dLog, 0).trim() + ")";
                } else {
                    try {
                        String cNom = NombreAgru(5);
                        if (cNom.trim().equals("Und.Log")) cNom = "Log";
                        cRes = cRes + cNom.substring(0, 3) + "(" + MdShared.fFormataVer(dLog, 0).trim() + ")";
                    } catch (Exception e) {
                        cRes = cRes + "Log(" + MdShared.fFormataVer(dLog, 0).trim() + ")";
                    }
                }
            }
            if (dCom != 0) {
                if (NombreAgru(6).trim().equals("")) {
                    cRes = cRes + "Com(" + MdShared.fFormataVer(dCom, 0).trim() + ")";
                } else {
                    try {
                        String cNom = NombreAgru(6);
                        if (cNom.trim().equals("Und.Com")) cNom = "Com";
                        cRes = cRes + cNom.substring(0, 3) + "(" + MdShared.fFormataVer(dCom, 0).trim() + ")";
                    } catch (Exception e) {
                        cRes = cRes + "Com(" + MdShared.fFormataVer(dCom, 0).trim() + ")";
                    }
                }
            }
            if (dCsm != 0) {
                if (NombreAgru(7).trim().equals("")) {
                    cRes = cRes + "Csm(" + MdShared.fFormataVer(dCsm, 0).trim() + ")";
                } else {
                    try {
                        String cNom = NombreAgru(7);
                        if (cNom.trim().equals("Und.Csm")) cNom = "Csm";
                        cRes = cRes + cNom.substring(0, 3) + "(" + MdShared.fFormataVer(dCsm, 0).trim() + ")";
                    } catch (Exception e) {
                        cRes = cRes + "Csm(" + MdShared.fFormataVer(dCsm, 0).trim() + ")";
                    }
                }
            }
        }
        return cRes;
    }
    /**
     * Returns the grouping name for field 3 to 7 (storage, base, logistic, commercial,
     * consumption) or a quantity label for field 8; any other value returns "". The article's own
     * code wins over the general one.
     */
    private String NombreAgru(int iCampo) {
        String cNom;
        cNom = "";
        int iCodAgru;
        String cQuery;
        Cursor rdr;
        // RECUPERA EL NOMBRE DE LA AGRUPACION
        if (iCampo == 3) {
            cNom = "Und.Alm";
            if (oArt.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
                iCodAgru = oArt.getAgAlm();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgAlm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                // If several rows match, the loop keeps the name from the last row; with none, the
                // default set above stays.
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }

                rdr.close();
            }
        }
        if (iCampo == 4) {
            cNom = "Und.Bas";
            if (oArt.getAgBas() != 0 || oGeneral.getAgBas() != 0) {
                iCodAgru = oArt.getAgBas();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgBas();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }
        if (iCampo == 5) {
            cNom = "Und.Log";
            if (oArt.getAgLog() != 0 || oGeneral.getAgLog() != 0) {
                iCodAgru = oArt.getAgLog();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgLog();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }
        if (iCampo == 6) {
            cNom = "Und.Com";
            if (oArt.getAgCom() != 0 || oGeneral.getAgCom() != 0) {
                iCodAgru = oArt.getAgCom();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgCom();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }
        if (iCampo == 7) {
            cNom = "Und.Csm";
            if (oArt.getAgCsm() != 0 || oGeneral.getAgCsm() != 0) {
                iCodAgru = oArt.getAgCsm();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgCsm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }
        // Field 8 uses the unit-of-measure label instead of "Cantidad" for type "2" articles, or
        // when the purchase size computed by fxTamC comes out as exactly one multiple.
        if (iCampo == 8) {
            cNom = "Cantidad";
            pdTamC = 0;
            fxTamC(oArt.getTipArt(), oArt.getSumTam(), oArt.getMult(), oArt.getUndCsm());
            if (oArt.getTipArt().trim().equals("2") || pdTamC == 1) {
                cNom = fxLabCan(oArt.getMed(), false);
            }
        }
        return cNom;
    }
    /**
     * Purchase size in multiples is the summed size divided by the multiple. For example, size 12
     * with multiple 6 gives 2. A size of 0 or less counts as 1, so 0 with multiple 6 gives about
     * 0.1667. The multiple counts only when non-zero and the type is not "2", and type "2" always
     * ends at 1.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        /* METODO QUE FIJA EL TAMAÑO DE COMPRA EN MULTIPLO (pdTamC) */
        float dTamU, dCmoC, dMulT;
        dTamU = dSumTam;
        if (dTamU <= 0) dTamU = 1;            //Tamaño Unitario
        if (dMulti != 0 && !cTipoArt.trim().equals("2")) {
            dMulT = dMulti;                 //Multiplo
        } else {
            dMulT = 1;
        }
        dCmoC = dCsm / dMulT;               //Cantidad mínima venta en Multiplo
        pdTamC = dTamU / dMulT;               //Tamaño Compra ( en Multiplo)
        if (pdTamC <= 0) pdTamC = 1;            //Tamaño Compra ( en Multiplo)
        if (cTipoArt.trim().equals("2")) pdTamC = 1;
    }
    // OBTIENE LA ETIQUETA DE LA UNIDAD DE MEDIDA DEL ARTICULO
    private String fxLabCan(String cMedida, boolean lResum) {
        String lcLab = "";
        int iUniMed = 0;
        if (MdShared.isNumerico(cMedida,0)) {
            iUniMed = Integer.parseInt(cMedida.trim());
        }
        if (lResum) {
            switch (iUniMed) {
                case (1):
                    lcLab = "Kgms";
                    break;
                case (2):
                    lcLab = "Ltrs";
                    break;
                case (3):
                    lcLab = "Mtrs";
                    break;
                case (4):
                    lcLab = "Mtrs2";
                    break;
                case (5):
                    lcLab = "Mtrs3";
                    break;
                case (6):
                    lcLab = "Unds";
                    break;
                case (7):
                    lcLab = "Docs";
                    break;
                case (8):
                    lcLab = "U100g";
                    break;
                case (9):
                    lcLab = "U100ml";
                    break;
                case (10):
                    lcLab = "Lvds";
                    break;
                case (11):
                    lcLab = "Tnms";
                    break;
                default:
                    lcLab = "Unds";
            }
        } else {
            switch (iUniMed) {
            case (1):
                lcLab = "Kgms";
                break;
                case (2):
                    lcLab = "Litrs";
                    break;
                case (3):
                    lcLab = "Metrs";
                    break;
                case (4):
                    lcLab = "Metrs2";
                    break;
                case (5):
                    lcLab = "Metrs3";
                    break;
                case (6):
                    lcLab = "Unidades";
                    break;
                case (7):
                    lcLab = "Docenas";
                    break;
                case (8):
                    lcLab = "Und.100g";
                    break;
                case (9):
                    lcLab = "Und.100ml";
                    break;
                case (10):
                    lcLab = "Lavados";
                    break;
                case (11):
                    lcLab = "Toneladas";
                    break;
                default:
                    lcLab = "Unidades";
            }
        }
        return lcLab;
    }
    // RECUPERA IVA SEGUN LA FECHA
    private float IvaArticulo() {
        float dIva=0;
        String cIva;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String currentDate = sdf.format(new Date());
            String cFecha, cFeIva, cQuery;
            // Reorders the dd/MM/yyyy text by position: year from 6 to 10, month from 3 to 5, day
            // from 0 to 2.
            cFecha = currentDate.substring(6, 10) + currentDate.substring(3, 5) + currentDate.substring(0, 2);
            cQuery = "SELECT * FROM Ivas WHERE fiIvaCod = " + oArt.getTiva() + " ORDER BY Ivas.fcIvaFec ASC";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    cFeIva = rdr.getString(3);
                    if (cFecha.compareTo(cFeIva) > 0 || cFecha.compareTo(cFeIva) == 0) {
                        dIva = rdr.getFloat(1);
                    }
                } while (rdr.moveToNext());
            }

            rdr.close();
        } catch (Exception e) {
            // Any error gives a rate of 0, which is then both shown in tvIva and used for the
            // tax-included prices.
            dIva = 0;
        }
        cIva = MdShared.fFormataVer(dIva, 2);
        // Writes the view on every call, so it must run on the UI thread like its callers here.
        tvIva.setText(cIva);
        return dIva;
    }

    /**
     * Returns false and shows a toast when reading the settings throws, and false without a toast
     * when it returns null.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gesGeneral.leeGeneral();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oGeneral != null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Looks up the agent by the code stored in the general settings, so CargaGenerales must have
     * set oGeneral first.
     */
    private boolean CargaAgente() {   //Carga datos del usuario
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oAgente != null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * The presentation is passed as a decimal string. On an exception oArt keeps its previous
     * value and false is returned.
     */
    private boolean leeArticulo(String cCodigo, String cPresentacion) {   //Carga articulo
        try {
            oArt = gesArt.leeArt(cCodigo, cPresentacion, true);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oArt != null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Stores the lookup result in oArtTec, which the PDF button reads later, and reports whether a
     * sheet was found.
     */
    private boolean leeFicha(String cCodigo, int iPrese, int iFamilia, int iSubf, int iDivision, boolean lPdf) {
        try {
            oArtTec = gesArtTec.leerFicha(cCodigo, iPrese, iFamilia, iSubf, iDivision, lPdf);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oArtTec != null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Builds the open helper and opens a writable handle. Any exception shows as a toast and
     * returns false, which sends onCreate to its no-database branch.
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

    /**
     * All five gestores share the one db handle, so this must run after AbrirBD succeeds, and the
     * handle must stay open while they are used.
     */
    private void CargaGestores() {
        gesGeneral = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gesArt = new GestorArt(db);
        gesArtTec = new GestorArtTec(db);
        gesAGRU = new GestorAgrupaciones(db);
    }

        // CERRAR ACTIVITY
    private void Salida() {
        if (this.db != null) this.db.close();
        this.myBDAdapter.close();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (this.db != null && this.db.isOpen()) this.db.close();
        if (this.myBDAdapter != null) this.myBDAdapter.close();
        super.onDestroy();
    }
    /**
     * Opens a file from the image folder with whatever app handles its type. The file is shared
     * through FileProvider with authority jalvolix.app.provider, which must match the provider
     * declared in the manifest and cover this folder. Otherwise getUriForFile throws and the error
     * dialog shows.
     */
    public void AbrirFich(String Ficha)
    {
        try{

            String filePath = MdShared.FormaPathIMG(this);
            File pdfFile = new File(filePath+"/"+Ficha);
            pdfFile.getAbsolutePath();
            Uri path = FileProvider.getUriForFile(this, "jalvolix.app.provider", pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The MIME type is chosen by the first substring that matches anywhere in the full
            // path, not by the final extension. "report.xlsx" matches ".xls", "sheet.docx" matches
            // ".doc", and "a.pdf.zip" matches ".pdf" before ".zip".
            if ( pdfFile.toString().contains(".doc") || pdfFile.toString().contains(".docx") ){
                // Word document
                intent.setDataAndType(path, "application/msword");
            } else if(pdfFile.toString().contains(".pdf")){
                // PDF file
                intent.setDataAndType(path, "application/pdf");
            } else if(pdfFile.toString().contains(".ppt") || pdfFile.toString().contains(".pptx") ){         // Powerpoint file
                intent.setDataAndType(path, "application/vnd.ms-powerpoint");
            } else if(pdfFile.toString().contains(".xls") || pdfFile.toString().contains(".xlsx") ){         // Excel file
                intent.setDataAndType(path, "application/vnd.ms-excel");

            } else if(pdfFile.toString().contains(".zip") || pdfFile.toString().contains(".rar")){
                // Within this branch the zip test decides again, so any path without ".zip" is
                // sent as rar.
                intent.setDataAndType(path, pdfFile.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            } else if(pdfFile.toString().contains(".rtf") ){
                // RTF file
                intent.setDataAndType(path, "application/rtf");
            } else if(pdfFile.toString().contains(".wav") || pdfFile.toString().contains(".mp3") ){
                // WAV audio file
                intent.setDataAndType(path, "audio/x-wav");
            } else if(pdfFile.toString().contains(".gif") ){
                // GIF file
                intent.setDataAndType(path, "image/gif");
            } else if(pdfFile.toString().contains(".jpg") || pdfFile.toString().contains(".jpeg") || pdfFile.toString().contains(".png")){
                // JPG file
                intent.setDataAndType(path, "image/jpeg");
            } else if(pdfFile.toString().contains(".txt")){
                // Text file
                intent.setDataAndType(path, "text/plain");
            } else if(pdfFile.toString().contains(".3gp") || pdfFile.toString().contains(".mpg") ||
                    pdfFile.toString().contains(".mpeg") || pdfFile.toString().contains(".mpe") ||
                    pdfFile.toString().contains(".mp4") || pdfFile.toString().contains(".avi")){
                // Video files
                intent.setDataAndType(path, "video/*");
            } else {
                // With no known extension, a wildcard type lets the chooser offer any app that
                // accepts the URI.
                intent.setDataAndType(path, "*/*");
            }

            // setFlags replaces all flags; the read grant lets the receiving app open the content
            // URI without storage permission.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                // Raised when no installed app can handle the intent, whatever the file type,
                // though the message mentions PDF.
                Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e){
            // Other failures, such as getUriForFile rejecting a path outside the provider's
            // folders, appear as a dialog showing the exception text.
            Aviso(""+e);
        }
    }
    /**
     * Appends every ARTTEC row that matches the article's code, division, family and subfamily to
     * Lista_arttec, and leaves oArtTec as the last row read. The list is not cleared, so each call
     * adds its rows again.
     */
    public void fichate()
    {
        String cQuery = "SELECT * FROM ARTTEC where fcArtImtCod= ? and fiArtImtDiv="+oArt.getDiv()+" and fiArtImtFam="+oArt.getfam()+" and fiArtImtSubf= "+oArt.getSubf();
        Cursor crART = db.rawQuery(cQuery, new String[]{String.valueOf(oArt.getCodigo())});

        if (crART.moveToFirst()) {
            do {
                // Columns are read by position 0 to 7, so this depends on ARTTEC's column order
                // matching the constructor's parameters.
                oArtTec=new ArtTec ( crART.getInt(0), crART.getString(1), crART.getInt(2),crART.getInt(3),
                        crART.getInt(4),crART.getInt(5), crART.getString(6),crART.getString(7));

                Lista_arttec.add(oArtTec);}

            while (crART.moveToNext());
        }
        crART.close();
    }
    /**
     * Shows a modal dialog that cannot be cancelled by touching outside it and has one button that
     * closes it. show returns at once, so code after a call keeps running while the dialog is up.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Ejemplosoft)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Reads the license from the private "parametros" preferences, defaulting to an empty string;
     * onCreate calls it on both branches before the license test.
     */
    public void leeParametros() {
        SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefs.getString("licencia", "");
    }
}
