/*
 * A three-page sales screen. A ViewPager holds a route list page at index 0, a sales page at 1 and
 * a second sales page at 2. Each time page 2 is selected, the activity reopens the local SQLite
 * database and reads the general settings, agent, user code, client and delivery, and counts the
 * client's EstCli and Pcob rows. It then closes the database and either loads page 2 or falls back
 * to page 1. The fragments call back through the implemented interfaces to move between pages or
 * pass values. The fields below are the state that the page listener and those callbacks share.
 */
package jalvolix.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import jalvolix.adapters.MyFragmentPagerAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * The three fragment interfaces are how the pages reach this activity. Their calls change shared
 * fields such as plDos, or change the current page.
 */
public class FrmVPVentas extends FragmentActivity implements FrmVentas.llamadasActivity,FrmVentas2.llamadasActivity, FrmRutero.PasaParam{
    ViewPager pagerr = null;
    /**
     * The adapter's fragment order fixes the page indexes. Every getItem(0/1/2) cast below depends
     * on it.
     */
    MyFragmentPagerAdapter adapter;
    /**
     * Both db and myBDAdapter are replaced on each AbrirBD call and are closed again after each
     * block of database work.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private Agente oAgente;
    private General oGeneral;
    private GestorCliente gestorCLI;
    private GestorEntrega gestorENT;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private Cliente oCliente;
    private boolean plRutero;
    /**
     * Set by MandaMarcaVentas2. Reset to false by ClienteRutero and for the "NUEVO CLIE" client.
     * Passed to both sales pages.
     */
    private boolean plDos;
    private Entrega oEntrega;
    private boolean plEncontrado;
    private boolean plTienePcob;
    private boolean plTieneEstad;
    /**
     * Only ever set to true in this class, so once a Plus value with "3" is read it stays true for
     * the activity's life.
     */
    private boolean plSoloCobro = false;
    /**
     * Keeps its previous value when the Usuarios query returns no row.
     */
    private String pcUsu = "";

    private boolean plDistribuidorGRE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpventas);

        pagerr = (ViewPager) findViewById(R.id.pager);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // Adding fragments in this order makes page 0 the route list, page 1 FrmVentas and page 2
        // FrmVentas2.
        adapter.addFragment(FrmRutero.newInstance());
        adapter.addFragment(FrmVentas.newInstance());
        adapter.addFragment(FrmVentas2.newInstance());
        pagerr.setAdapter(adapter);

        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private int prevPage = -1, oldPos = pagerr.getCurrentItem();

                public void onPageScrollStateChanged(int state) {

                    if (state == ViewPager.SCROLL_STATE_DRAGGING)
                        prevPage = pagerr.getCurrentItem();
                }

                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                public void onPageSelected(int position) {

                    // Page 2 is rebuilt from the database on every selection. These flags are
                    // cleared first so values from a previously shown client do not carry over.
                    if(position== 2){
                        plEncontrado = false;
                        plTienePcob = false;
                        plTieneEstad = false;
                        if (AbrirBD()) {
                            gestorGEN = new GestorGeneral(db);
                            try {
                                oGeneral = gestorGEN.leeGeneral();
                                if (oGeneral != null) {
                                    gestorAGE = new GestorAgente(db);
                                    oAgente = gestorAGE.leeAgente(oGeneral.getAge());
                                    // The agent number is joined into the SQL text. If several
                                    // users match, the loop keeps the code from the last row.
                                    String cQuery = "SELECT fcUsuCod FROM Usuarios WHERE Usuarios.fiUsuAgente = " + oGeneral.getAge();
                                    Cursor rdr = db.rawQuery(cQuery, null);
                                    try {
                                        if (rdr.moveToFirst()) {
                                            do {
                                                pcUsu = rdr.getString(0);
                                            } while (rdr.moveToNext());
                                        }
                                        rdr.close();
                                    } catch (Exception e) {
                                        rdr.close();
                                    }

                                    String cRutero = oGeneral.getRutero();
                                    String cManual = oGeneral.getManual();
                                    String cVisita = oGeneral.getVisita();
                                    String cCli = oGeneral.getYaCli();
                                    plDistribuidorGRE = gestorGEN.DistribuidorGRE();
                                    // iDE is written as plain decimal for EstCli but as three
                                    // zero-padded digits for the client and delivery lookups, so 7
                                    // becomes "7" in one and "007" in the other.
                                    int iDE = oGeneral.getYaDE();

                                    try {
                                        // A COUNT query returns a single row. Any nonzero count
                                        // sets plTieneEstad, and a failed query counts as no rows.
                                        cQuery = "SELECT COUNT(fcEstDocum) FROM EstCli WHERE EstCli.fcEstCli = ? AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", iDE);
                                        Cursor crTmp = db.rawQuery(cQuery, new String[]{MdShared.LPAD(cCli, 10)});
                                        int piSize = 0;
                                        if (crTmp.moveToFirst()) {
                                            do {
                                                piSize = crTmp.getInt(0);
                                            } while (crTmp.moveToNext());
                                        }
                                        crTmp.close();
                                        if (piSize == 0) {
                                            plTieneEstad = false;
                                        } else {
                                            plTieneEstad = true;
                                        }
                                    } catch (Exception e) {
                                        plTieneEstad = false;
                                    }

                                    // The client is loaded only when at least one of the Rutero,
                                    // Manual or Visita settings is "1" and YaCli is not blank.
                                    // Otherwise only the "NUEVO CLIE" value clears the client
                                    // state, and any other value leaves the earlier oCliente in
                                    // place.
                                    if (cRutero.trim().equals("1") || cManual.trim().equals("1") || cVisita.trim().equals("1")) {
                                        if (!cCli.trim().equals("")) {
                                            gestorCLI = new GestorCliente(db);
                                            gestorENT = new GestorEntrega(db);
                                            oCliente = gestorCLI.leeCliente(cCli, String.format(Locale.getDefault(), "%03d", iDE));
                                            if (oCliente != null) {
                                                // plEncontrado becomes true only when the client row
                                                // exists, whatever the delivery lookup returns.
                                                oEntrega = gestorENT.lee(cCli, String.format(Locale.getDefault(), "%03d", iDE));
                                                plEncontrado = true;
                                            } else {
                                                oEntrega = null;
                                            }

                                            // The first character of the agent's COB string
                                            // enables the Pcob count, and the fourth decides
                                            // whether it is limited to this agent. For example,
                                            // "1001" counts only this agent's rows and "1000"
                                            // counts all agents' rows. When the first character is
                                            // "1", a COB shorter than four characters throws and
                                            // ends in the catch below.
                                            if (oAgente.getCOB().substring(0, 1).equals("1")) {
                                                if (oAgente.getCOB().substring(3, 4).equals("1")) {
                                                    cQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                                                } else {
                                                    cQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ?";
                                                }
                                                Cursor crTmp = db.rawQuery(cQuery, new String[]{MdShared.LPAD(cCli, 10)});
                                                int piSize = 0;
                                                if (crTmp.moveToFirst()) {
                                                    do {
                                                        piSize = crTmp.getInt(0);
                                                    } while (crTmp.moveToNext());
                                                }
                                                crTmp.close();
                                                if (piSize == 0) {
                                                    plTienePcob = false;
                                                } else {
                                                    plTienePcob = true;
                                                }

                                            }
                                        }
                                    } else {
                                        if (cCli.trim().equals("NUEVO CLIE")) {
                                            oCliente = null;
                                            oEntrega = null;
                                            plTienePcob = false;
                                            plDos = false;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception in this block, such as a null agent, leaves
                                // plEncontrado false, which later sends the pager back to page 1.
                                plEncontrado = false;
                            }
                        }
                        // The database and helper are closed whether or not the reads above
                        // succeeded.
                        if (db != null) {
                            db.close();
                        }
                        myBDAdapter.close();

                        // Reads the tenth character of the Plus string, so Plus must be at least
                        // ten characters long here.
                        if (oGeneral != null && oGeneral.getPlus().substring(9, 10).trim().equals("3")) {
                            plSoloCobro = true;
                        }

                        // Only a found client is pushed into page 2, along with everything
                        // gathered above. Otherwise page 1 is shown again without animation.
                        if(plEncontrado && oCliente != null) {
                            FrmVentas2 fragment = (FrmVentas2) adapter.getItem(2);
                            fragment.CargaInicial(oCliente, oEntrega, plTienePcob, plDos, plTieneEstad, pcUsu, oGeneral.getVarios(), plSoloCobro, plDistribuidorGRE);
                        }else{
                            pagerr.setCurrentItem(1, false);
                        }

                        View view = FrmVPVentas.this.getCurrentFocus();
                        //Ocultar teclado.
                        if(view != null) {
                            InputMethodManager imm = (InputMethodManager) FrmVPVentas.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }

                    // The route list is regenerated each time page 0 is selected.
                    if(position == 0){
                        FrmRutero fragment = (FrmRutero) adapter.getItem(0);
                        fragment.Regenerar();
                        fragment.OcultaTeclado();
                    }

                    if(position == 1){
                        FrmVentas fragment = (FrmVentas) adapter.getItem(1);
                        // PintaDOS is called only when the fragment is attached. That guard
                        // matters because this branch can run during onCreate.
                        if(fragment.isAdded()){
                            fragment.PintaDOS(plDos);
                        }
                    }
                }
            });
            // When the activity starts, plRutero is true unless the SelCli setting is "3". If the
            // settings row is missing, it stays false.
            plRutero = false;
            if (AbrirBD()) {
                gestorGEN = new GestorGeneral(db);
                try {
                    oGeneral = gestorGEN.leeGeneral();
                    if (oGeneral != null) {
                        if (!oGeneral.getSelCli().trim().equals("3")) {
                            plRutero = true;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(FrmVPVentas.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            if (db != null) {
                db.close();
            }
            myBDAdapter.close();

            // The listener is registered before this call, so moving from page 0 to page 1 here
            // runs the page-1 branch.
            pagerr.setCurrentItem(1);
        } catch (Exception e) {
            Toast.makeText(FrmVPVentas.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to FrmVentas's static handler. super is not called, so the activity
        // does not finish itself here.
        FrmVentas.onBackPressed();
    }

    /**
     * Storing the flag lets the next page-2 load reuse it, and page 2 is repainted right away.
     */
    public void MandaMarcaVentas2(boolean lDos){
        try {
            plDos = lDos;
            FrmVentas2 fragment = (FrmVentas2) adapter.getItem(2);
            fragment.PintaDOS(plDos);
        }catch(Exception e){
            Toast.makeText(FrmVPVentas.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void MandaRuta(int iRuta){
        try {
            FrmVentas2 fragment = (FrmVentas2) adapter.getItem(2);
            fragment.RecibeRuta(iRuta);
        }catch(Exception e){
            Toast.makeText(FrmVPVentas.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 9 refreshes the route list whatever the result code is.
        if(requestCode == 9){
            FrmRutero fragment = (FrmRutero) adapter.getItem(0);
            fragment.Regenerar();
            fragment.OcultaTeclado();
        }
    }

    @Override
    public void Volver() {
        // Moves one page left. From page 0 this asks for -1, which ViewPager clamps to page 0.
        pagerr.setCurrentItem(pagerr.getCurrentItem() - 1);
    }

    @Override
    public void Siguiente() {
        try {
            // Passing through page 0 first runs the route refresh when the pager is not already on
            // page 0. The page-1 branch then runs on the move to page 1.
            pagerr.setCurrentItem(0);
            pagerr.setCurrentItem(1);
        }catch(Exception e){
            Toast.makeText(FrmVPVentas.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new helper on every call and shows a toast and returns false on failure. Callers
     * close both db and myBDAdapter afterwards.
     */
    public boolean AbrirBD(){
        try {
            myBDAdapter = new GestorBD(FrmVPVentas.this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch(Exception e){
            Toast.makeText(FrmVPVentas.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Called when a client is picked on the route page. It clears plDos, forwards the client, DE,
     * route and order to page 1 with a true flag, then animates to page 1.
     */
    public void ClienteRutero(String cCli, int iDE, int iRuta, int iOrden){
        plDos = false;
        FrmVentas frmventas = (FrmVentas) adapter.getItem(1);
        frmventas.RecibeRutero(cCli, iDE, iRuta, iOrden, true);
        pagerr.setCurrentItem(1, true);
    }

    /**
     * Counts the rows the query returns instead of reading a column value. A query that yields
     * three rows gives 3, and a SELECT COUNT query always gives 1. It returns -1 if reading the
     * cursor throws, and it needs db to be open.
     */
    public int ExecuteScalar(String cQuery){
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            int iNum = 0;
            if (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }
}
