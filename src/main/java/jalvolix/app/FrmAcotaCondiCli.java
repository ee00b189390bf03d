/*
 * Lets the user narrow down which conditions of one client are shown before opening FrmCondiCli.
 * The narrowing comes from seven product-hierarchy spinners and ten condition checkboxes. onCreate
 * opens the database and builds the managers, then reads the General row, works out the client's
 * route and runs TestPolitica. TestPolitica looks for the client's tier-12 promotion in PromExt
 * and, when its type is 12, shows a button that opens FrmLinTramo. Spinner listeners store each
 * chosen code in a pi* field, and the OK button reads those fields. The database work needs a
 * fixed order: AbrirBD, then CargaGestores, then CargaGenerales, and only then route and policy
 * lookups, since each step uses state set by the one before.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.adapters.RutasAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.beans.Cliente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PromExt;

/**
 * Activity whose filter state lives in the pi* fields and the checkboxes; the db handle opened
 * here is shared by the managers and by every query method.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FrmAcotaCondiCli extends Activity {

    //region Variables

    private GestorBD myBDAdapter;
    /**
     * Managers are built on the shared db by CargaGestores and are null if AbrirBD failed.
     */
    private GestorCliente gestorCLI;
    private GestorGeneral gestorGEN;
    private GestorPromExt gestorPROMEXT;
    /**
     * Opened by AbrirBD and closed either in Salida or in onDestroy.
     */
    public SQLiteDatabase db;
    private Button btnOK, btnCancelar, btnSigTramo;
    private LinearLayout lyRutas;
    /**
     * spRutas and its layout are shown only when AveriguaRuta finds more than one route for the
     * client.
     */
    Spinner  spRutas, spDivisiones, spGrupos, spSecciones, spFabricantes, spMarcas, spFamilias, spSubfamilias;
    private Combo oCombo;
    private General oGeneral;
    private Cliente oCliente;
    private PromExt oPromExt;
    /**
     * Each checkbox is sent to FrmCondiCli under the key "lCondi" plus the same number.
     */
    CheckBox cbCond1, cbCond2, cbCond3, cbCond4, cbCond5, cbCond6, cbCond7, cbCond8, cbCond9, cbCond11;

    /**
     * pcCliEnvio comes from General.getSelCli: "2" makes the route a delivery route, and "2" or
     * "3" triggers the route lookup. pcClasesCLI is matched with contains(code + ";"). pcPolCla is
     * the key of the chosen promotion, and pcClaTramo is the SQL text passed to FrmLinTramo.
     */
    private String pcCodCli, pcClasesCLI, pcPolCla = "", pcClaTramo, pcCliEnvio; //ID del cliente

    private RutasAdapter adapRut;
    /**
     * Set in CargaGenerales; when true with envio "3", routes are read from RUTASWW instead of
     * RUTAS.
     */
    private boolean plVisDiaria;

    /**
     * Rebuilt on each AveriguaRuta call and shown through RutasAdapter.
     */
    private final ArrayList<Combo> arrRuta = new ArrayList<>();

    /**
     * piFactura stays 1 in this class, so in LeeCondicionesPREX a promotion whose invoice flag is
     * "0" is dropped unless its iApliFra is 7. piXXRuta is the current route, piPolTip is the
     * found promotion's type and piDE is the delivery address number.
     */
    private int piFactura = 1, piRutaMov, piRutaRep, piDivision, piGrupo, piSeccion, piFabricante, piMarca, piFamilia, piSubfamilia,
                piXXRuta, piPolTip, piDE;

    //endregion

    //region Eventos de la pantalla

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pantalla_acotacondicli);

        // The caller supplies Cliente, DE and Ruta; a Ruta of 0 means the route has to be looked
        // up here.
        Bundle extras = getIntent().getExtras();
        pcCodCli = extras.getString("Cliente");
        piDE = extras.getInt("DE");
        piXXRuta = extras.getInt("Ruta");
        plVisDiaria = false;

        btnOK = findViewById(R.id.btnaceptar);
        btnCancelar = findViewById(R.id.btncancelar);
        btnSigTramo = findViewById(R.id.button3);
        // The tramo button stays hidden until TestPolitica finds a type-12 promotion.
        btnSigTramo.setVisibility(View.GONE);
        lyRutas = findViewById(R.id.LyRutas);
        lyRutas.setVisibility(View.GONE);

        spRutas = findViewById(R.id.sprutas);
        spDivisiones = findViewById(R.id.spdivisiones);
        spGrupos = findViewById(R.id.spgrupos);
        spSecciones = findViewById(R.id.spsecciones);
        spFabricantes = findViewById(R.id.spfabricantes);
        spMarcas = findViewById(R.id.spmarcas);
        spFamilias = findViewById(R.id.spfamilias);
        spSubfamilias = findViewById(R.id.spsubfamilias);

        cbCond1 = findViewById(R.id.cbCond1);
        cbCond2 = findViewById(R.id.cbCond2);
        cbCond3 = findViewById(R.id.cbCond3);
        cbCond4 = findViewById(R.id.cbCond4);
        cbCond5 = findViewById(R.id.cbCond5);
        cbCond6 = findViewById(R.id.cbCond6);
        cbCond7 = findViewById(R.id.cbCond7);
        cbCond8 = findViewById(R.id.cbCond8);
        cbCond9 = findViewById(R.id.cbCond9);
        cbCond11 = findViewById(R.id.cbCond11);

        // Every condition starts checked, so accepting without changes sends all of them.
        cbCond1.setChecked(true);
        cbCond2.setChecked(true);
        cbCond3.setChecked(true);
        cbCond4.setChecked(true);
        cbCond5.setChecked(true);
        cbCond6.setChecked(true);
        cbCond7.setChecked(true);
        cbCond8.setChecked(true);
        cbCond9.setChecked(true);
        cbCond11.setChecked(true);

        //Aceptar
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled so a second tap can't start another FrmCondiCli; it is never re-enabled
                // because returning from request 102 always finishes this screen.
                btnOK.setEnabled(false);
                Intent i = new Intent(getApplicationContext(), FrmCondiCli.class);
                Bundle b = new Bundle();
                b.putString("Cliente", pcCodCli);
                b.putInt("DE", piDE);
                b.putInt("iDivision", piDivision);
                b.putInt("iGrupo", piGrupo);
                b.putInt("iSeccion", piSeccion);
                b.putInt("iFabricante", piFabricante);
                b.putInt("iMarca", piMarca);
                b.putInt("iFamilia", piFamilia);
                b.putInt("iSubfamilia", piSubfamilia);
                b.putBoolean("lCondi1", cbCond1.isChecked());
                b.putBoolean("lCondi2", cbCond2.isChecked());
                b.putBoolean("lCondi3", cbCond3.isChecked());
                b.putBoolean("lCondi4", cbCond4.isChecked());
                b.putBoolean("lCondi5", cbCond5.isChecked());
                b.putBoolean("lCondi6", cbCond6.isChecked());
                b.putBoolean("lCondi7", cbCond7.isChecked());
                b.putBoolean("lCondi8", cbCond8.isChecked());
                b.putBoolean("lCondi9", cbCond9.isChecked());
                b.putBoolean("lCondi11", cbCond11.isChecked());
                b.putInt("RutaMov", piRutaMov);
                b.putInt("RutaRep", piRutaRep);
                i.putExtras(b);

                // The result comes back in onActivityResult, which forwards it and closes this
                // activity.
                startActivityForResult(i, 102); //Si fuera bien nos cerraríamos solos

            }
        });

        //Cancelar
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });

        //Seguir al tramo
        btnSigTramo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order fields are sent empty or zero, and only Clave carries data: the SELECT
                // text built in TestPolitica. Request 57 has no branch in onActivityResult, so its
                // result is not used.
                Intent i = new Intent(v.getContext(), FrmLinTramo.class);
                i.putExtra("Pedido", "");
                i.putExtra("Ejercicio", 0);
                i.putExtra("Serie", "");
                i.putExtra("Centro", 0);
                i.putExtra("Terminal", "");
                i.putExtra("Numero", 0.0);
                i.putExtra("Tramo", 0);
                i.putExtra("TramoOk", 0);
                i.putExtra("Clave", pcClaTramo);
                i.putExtra("Acum", 0);
                startActivityForResult(i, 57);
            }
        });

        // If the database can't be opened, nothing is loaded and the spinners keep no adapter.
        if (AbrirBD()) {
            // Managers must exist before CargaGenerales uses gestorGEN, and CargaGenerales must
            // run before AveriguaRuta and TestPolitica read pcCliEnvio and oGeneral.
            CargaGestores();
            CargaGenerales();
            if (piXXRuta == 0) AveriguaRuta(pcCodCli, piDE); //si recibimos la ruta no la averiguamos
            TestPolitica();
            // Adapters are set before Eventos attaches the listeners, so the filters start at 0,
            // the value of each "000" first entry.
            cargaSpDivisiones();
            cargaSpGrupos();
            cargaSpSecciones();
            cargaSpFabricantes();
            cargaSpMarcas();
            cargaSpFamilias();
            cargaSpSubfamilias();
            Eventos();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 102 is handled. With data, the art and prese extras are passed up under
        // result code 78. Without data, the screen still closes and sets no result.
        if (requestCode == 102) {
            if (data != null) {
                String cArt = data.getExtras().getString("art");
                int iPrese = data.getExtras().getInt("prese");
                Intent i = new Intent();
                i.putExtra("art", cArt);
                i.putExtra("prese", iPrese);
                setResult(78, i);
            }
            finish(); //Volvemos
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the connection only if it is still open, since Salida may already have closed it.
        if (db != null && db.isOpen()) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    //endregion

    //region Carga y SP

    private void TestPolitica() {

        // Moves the route into the delivery slot or the mobile slot. For example, with piXXRuta 5
        // and envio "2" this gives RutaMov 0 and RutaRep 5; any other envio gives RutaMov 5 and
        // RutaRep 0.
        if (pcCliEnvio != null && pcCliEnvio.trim().equals("2")) {
            piRutaMov = 0;
            piRutaRep = piXXRuta;}
        else {
            piRutaMov = piXXRuta;
            piRutaRep = 0;
        }

        // Resets the policy state so that a route change from the spinner recomputes it from
        // scratch.
        pcPolCla = "";
        btnSigTramo.setVisibility(View.GONE);
        // The lookup runs only for a non-blank client whose General row was read and whose Plus
        // field has "1" as its eighth character (index 7).
        if(!pcCodCli.trim().equals("") && oGeneral != null && oGeneral.getPlus().substring(7,8).trim().equals("1")) {
            // The address is passed as a three-digit string; for example, 7 becomes "007".
            if (leeCliente(pcCodCli,String.format(Locale.getDefault(), "%03d", piDE))) {
                CargaClasesCLI();
                LeeCondicionesPREX();

                if (!pcPolCla.trim().equals("")) {
                    if (piPolTip == 12) {
                        btnSigTramo.setVisibility(View.VISIBLE);

                        //clave tramo
                        pcClaTramo = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcPolCla.substring(0, 85) + "'";
                    }
                }
            }
        }
    }

    /**
     * Any failure while creating or opening the helper returns false, and onCreate then skips all
     * loading.
     */
    public boolean AbrirBD() {
        try {
            //Creacion of data base and open data base
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes the database before finishing, so onDestroy finds it closed and skips its own close.
     */
    private void Salida() {
        if (db != null) {
            db.close();
            myBDAdapter.close();
        }
        finish();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Each listener parses the selected item's code into its pi* field, so "000" (the "all" entry)
     * becomes 0. A division change reloads families, and a family change reloads subfamilies.
     */
    private void Eventos() {
        spDivisiones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                // The Integer.parseInt call turns "007" into 7; the value then feeds the WHERE
                // clause of cargaSpFamilias.
                piDivision = Integer.parseInt(adap.getCodigo(position));
                cargaSpFamilias();
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });

        spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                piGrupo = Integer.parseInt(adap.getCodigo(position));
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });

        spSecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                piSeccion = Integer.parseInt(adap.getCodigo(position));
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });

        spFabricantes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                piFabricante = Integer.parseInt(adap.getCodigo(position));
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });

        spMarcas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                piMarca = Integer.parseInt(adap.getCodigo(position));
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });

        spFamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                piFamilia = Integer.parseInt(adap.getCodigo(position));
                // Reloads the subfamilies for the family just chosen, using the piFamilia set on
                // the line above.
                cargaSpSubfamilias();
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });

        spSubfamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                piSubfamilia = Integer.parseInt(adap.getCodigo(position));
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });
    }

    /**
     * Builds the division list with a leading "000"/"Todas" entry followed by one entry per row.
     * Codes are zero-padded by %03d, so 7 gives "007", while 1234 keeps all four digits. Selection
     * goes to position 0, the "all" entry. On error a toast shows the message and the spinner
     * keeps its old adapter.
     */
    private void cargaSpDivisiones() {
        int    iPos = 0, iPosSpinner = 0;

        try{
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select fiDivCod, fcInlNom From Divisiones ";

            arrPos.add(oCombo = new Combo("000","Todas"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do
                {
                    String cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    String cNom = rdr1.getString(1);

                    arrPos.add(oCombo = new Combo(cCod,cNom));

                    iPos++;
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(this, arrPos);
            spDivisiones.setAdapter(adap);
            spDivisiones.setSelection(iPosSpinner);

        } catch (Exception e) { Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    /**
     * Same pattern as divisions, over the Grupos table.
     */
    private void cargaSpGrupos () {
        int    iPos = 0, iPosSpinner = 0;

        try{
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select fiGruCodigo, fcGruNombre From Grupos ";

            arrPos.add(oCombo = new Combo("000","Todos"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do
                {
                    String cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    String cNom = rdr1.getString(1);

                    arrPos.add(oCombo = new Combo(cCod,cNom));

                    iPos++;
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(this, arrPos);
            spGrupos.setAdapter(adap);
            spGrupos.setSelection(iPosSpinner);

        } catch (Exception e) { Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    /**
     * Same pattern, over the Secciones table.
     */
    private void cargaSpSecciones () {
        int    iPos = 0, iPosSpinner = 0;

        try{
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select fiSecCodigo, fcSecDescripcion From Secciones ";

            arrPos.add(oCombo = new Combo("000","Todas"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do
                {
                    String cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    String cNom = rdr1.getString(1);

                    arrPos.add(oCombo = new Combo(cCod,cNom));

                    iPos++;
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(this, arrPos);
            spSecciones.setAdapter(adap);
            spSecciones.setSelection(iPosSpinner);

        } catch (Exception e) { Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    /**
     * Same pattern, over the Fabricantes table.
     */
    private void cargaSpFabricantes () {
        int    iPos = 0, iPosSpinner = 0;

        try{
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select fiFabCodigo, fcFabNombre From Fabricantes ";

            arrPos.add(oCombo = new Combo("000","Todos"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do
                {
                    String cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    String cNom = rdr1.getString(1);

                    arrPos.add(oCombo = new Combo(cCod,cNom));

                    iPos++;
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(this, arrPos);
            spFabricantes.setAdapter(adap);
            spFabricantes.setSelection(iPosSpinner);

        } catch (Exception e) { Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    /**
     * Same pattern, over the Marcas table.
     */
    private void cargaSpMarcas () {
        int    iPos = 0, iPosSpinner = 0;

        try{
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select fiMarCodigo, fcMarDescripcion From Marcas ";

            arrPos.add(oCombo = new Combo("000","Todas"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do
                {
                    String cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    String cNom = rdr1.getString(1);

                    arrPos.add(oCombo = new Combo(cCod,cNom));

                    iPos++;
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(this, arrPos);
            spMarcas.setAdapter(adap);
            spMarcas.setSelection(iPosSpinner);

        } catch (Exception e) { Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    /**
     * Same pattern as divisions, but limited to the selected division when one is chosen.
     */
    private void cargaSpFamilias() {
        int    iPos = 0, iPosSpinner = 0;

        try{
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select fiFamCod, fcFamNom From Familias ";

            // With piDivision 3 the query gains " WHERE fiFamDiv = 3"; with 0 every family is
            // listed.
            if (piDivision != 0) cQuery += " WHERE fiFamDiv = " + String.valueOf(piDivision);

            arrPos.add(oCombo = new Combo("000","Todas"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do
                {
                    String cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    String cNom = rdr1.getString(1);

                    arrPos.add(oCombo = new Combo(cCod,cNom));

                    iPos++;
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(this, arrPos);
            spFamilias.setAdapter(adap);
            spFamilias.setSelection(iPosSpinner);

        } catch (Exception e) { Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    /**
     * Same pattern, limited to the selected family when piFamilia is not 0.
     */
    private void cargaSpSubfamilias() {
        int    iPos = 0, iPosSpinner = 0;

        try{
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select fiSSubfCod, fcSFNom From Subfamilias ";

            if (piFamilia != 0) cQuery += " WHERE fiSFamCod = " + String.valueOf(piFamilia);

            arrPos.add(oCombo = new Combo("000","Todas"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do
                {
                    String cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    String cNom = rdr1.getString(1);

                    arrPos.add(oCombo = new Combo(cCod,cNom));

                    iPos++;
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(this, arrPos);
            spSubfamilias.setAdapter(adap);
            spSubfamilias.setSelection(iPosSpinner);

        } catch (Exception e) { Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    //endregion

    //region Carga Datos Generales

    private void AveriguaRuta(String cCli, int iDE) {

        // Only envio values "2" and "3" look routes up; for any other value piXXRuta is still
        // reset to 0. If no General row was read, pcCliEnvio is null, trim throws, and the catch
        // below shows the toast.
        int iRutas = 0;
        try {
            boolean lPrimero = false;
            piXXRuta = 0;
            Cursor rdr1;
            String cQuery;

            if (pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) {

                // Daily-visit mode reads route names from RUTASWW and otherwise from RUTAS. GROUP
                // BY leaves one row per route.
                if (plVisDiaria && pcCliEnvio.trim().equals("3"))
                    cQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTASWW.fcRutWNom FROM ORDRUT, RUTASWW " +
                            "WHERE ORDRUT.fiOrdRuta = RUTASWW.fiRutWCod  AND ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + iDE+ " GROUP BY ORDRUT.fiOrdRuta";
                else
                    cQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTAS.fcRutNom FROM ORDRUT, RUTAS " +
                             "WHERE ORDRUT.fiOrdRuta = RUTAS.fiRutCod  AND ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + iDE + " GROUP BY ORDRUT.fiOrdRuta";

                arrRuta.clear();
                rdr1 = db.rawQuery(cQuery, new String[]{cCli});
                if (rdr1.moveToFirst()) {
                    do {
                        // The first route returned becomes the current route.
                        if (!lPrimero) {
                            piXXRuta =  rdr1.getInt(0);
                            lPrimero = true;
                        }
                        String cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                        String cNom = rdr1.getString(2);
                        oCombo = new Combo(cCod,cNom);
                        arrRuta.add(oCombo);
                        iRutas ++;
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                // With a single route the choice is already made in piXXRuta, so the selector
                // stays hidden.
                if (iRutas > 1) {
                    lyRutas.setVisibility(View.VISIBLE);
                    adapRut = new RutasAdapter(this, arrRuta);
                    spRutas.setVisibility(View.VISIBLE);
                    spRutas.setAdapter(adapRut);
                    spRutas.setSelection(0);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this,"AveriguaRuta() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }

        // The listener reruns TestPolitica only when the picked route differs from the current
        // one, so the initial selection of position 0, which equals the first route, causes no
        // extra policy lookup.
        spRutas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                RutasAdapter adap = (RutasAdapter) parentView.getAdapter();
                if (piXXRuta != Integer.parseInt(adap.getCodigo(position))) {
                    piXXRuta = Integer.parseInt(adap.getCodigo(position));
                    TestPolitica();
                }
                piXXRuta = Integer.parseInt(adap.getCodigo(position));
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });
    }

    //Gestores
    private void CargaGestores() {
        // Each manager wraps the same db handle; a failure here is only reported as a toast.
        try {
            gestorCLI = new GestorCliente(db);
            gestorGEN = new GestorGeneral(db);
            gestorPROMEXT = new GestorPromExt(db);
        } catch (Exception e) {
            Toast.makeText(this,"CargaGestores() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void CargaClasesCLI () {
        // ClasesCliente fetches the classes for this client and address, and ClasesCliStringBuscar
        // turns them into the string that LeeCondicionesPREX searches.
        pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCodCli,piDE));
    }

    /**
     * Returns false when there is no General row or reading it fails. In either case pcCliEnvio
     * and plVisDiaria keep their previous values.
     */
    private boolean CargaGenerales() {

        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
               pcCliEnvio = oGeneral.getSelCli();
               // Daily-visit mode needs "1" as the third character of Fun (index 2) together with
               // envio "3".
               if (oGeneral.getFun().substring(2,3).trim().equals("1") && pcCliEnvio.trim().equals("3")) { //Visita diaria
                   plVisDiaria = true;
               }
               return true;
            }
            else return false;
        } catch (Exception e) {
            Toast.makeText(this,"CargaGenerales() " + e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Returns true only when the manager finds the client; a thrown error shows a toast and
     * returns false.
     */
    private boolean leeCliente (String cCodigo, String cDE) {
        try {
            oCliente = gestorCLI.leeCliente(cCodigo,cDE);
        } catch (Exception e) {
            Toast.makeText(this,"leeCliente() " + e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        return (oCliente != null);
    }

    //endregion

    //region Leer Condiciones promo excepciones

    private void LeeCondicionesPREX() { //Solo para tramo = 12

        // Looks for the single best tier-12 promotion for this client. Candidate rows must pass
        // the class-C test and must have no matching exclusion. Among those, the lowest value in
        // column 23 wins. The winner's 101-character key, plus 15 more characters, goes into
        // pcPolCla and its type into piPolTip.
        String cFecha = "";
        String lcClaEx, lcClaA, lcClaC, lcxArt, lcxCli, lcxTig, lcCla = "";
        String cCli = pcCodCli;
        int iDE = piDE, iZon, iCan, iEstab, iNivel, iVend, iNum, iNum1, iApliFra = 0;
        String cApliFra = "";

        int iPress = 0;
        Integer oPress = iPress;

        String cTipologia;

        // The article, the presentation and every hierarchy code below are blank or 0, so the
        // article and hierarchy clauses admit only promotions that don't restrict those fields.
        String cCodArt = "";

        iZon = oCliente.getZona();
        iCan = oCliente.getCanal();
        iEstab = oCliente.getEstab();
        int iAgencia = oCliente.getAgencia();
        iVend = oGeneral.getVen();
        cTipologia = MdShared.LPAD(oCliente.getTipologia(),3);
        int iFide = oCliente.getFideliza();

        int iDivi=0,iFam=0,iSubf=0,iGru=0,iMarca=0,iFab=0,iSecc=0;

        String cQuery, cQuery1, cQuery2, cClaA, cClaC;

        // Sentinel above any real level, so the first qualifying row always replaces it.
        iNivel = 999999;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            // Converts dd/MM/yyyy into yyyyMMdd so that the text comparison with ffPromFechaIni
            // and ffPromFechaFin follows date order.
            cFecha = sdf.format(new Date());
            cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);
        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }

        try {
            cQuery="SELECT * FROM PromExt WHERE ";
            // fcPromFecha '0' means no date limit, and '1' means the current date must fall inside
            // the range.
            cQuery = cQuery + "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '" + cFecha +
                            "'                        AND PromExt.ffPromFechaFin >= '" + cFecha +"')) AND ";
            cQuery = cQuery + " (PromExt.fcPromArticulo = '               ' OR " +
                              "(PromExt.fcPromArticulo = '" + MdShared.LPAD(cCodArt, 15) + "' AND PromExt.fiPromPrese = 1000 ) OR " +
                              "(PromExt.fcPromArticulo  = '" + MdShared.LPAD(cCodArt, 15) + "' AND PromExt.fiPromPrese = " +
                              String.format(Locale.getDefault(),"%03d", oPress) + " ) )  AND ";
            // The spaces that %3d adds are only whitespace inside the SQL, so each value still
            // compares as a plain number.
            cQuery = cQuery + "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(),"%3d", iDivi) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(),"%4d", iFam) +
                              " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(),"%4d", iFam) + " AND PromExt.fiPromSubfa = "
                              + String.format(Locale.getDefault(),"%3d", iSubf) + ") ) AND ";
            cQuery = cQuery + "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(),"%3d", iGru) + ")  AND ";
            cQuery = cQuery + "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(),"%3d", iMarca) + ") AND ";
            // A row matches when its client is blank, or when it is this client with a
            // fiPromDirEnvio of 1000 or of this address.
            cQuery = cQuery + "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '" + cCli +
                              "' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '" + cCli +
                              "' AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(),"%04d", iDE) + " ) )  AND ";
            cQuery = cQuery + "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(),"%3d", iZon) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(),"%3d", iCan) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(),"%3d", iEstab) + ") AND ";
            // The delivery and mobile routes come from TestPolitica, so only one of the two
            // carries the actual route.
            cQuery = cQuery + "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(),"%3d", piRutaRep) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(),"%3d", oGeneral.getAge()) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(),"%3d", piRutaMov) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(),"%3d", iAgencia) + ") AND ";
            cQuery = cQuery + "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '" + cTipologia + "') AND ";
            cQuery = cQuery + "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(),"%3d", iFide) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(),"%3d", iVend) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(),"%03d", iSecc) + ") AND ";
            // Only rows with fiPromOrden 12 are considered.
            cQuery = cQuery + "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(),"%03d", iFab) + ") AND (PromExt.fiPromOrden = 12)";

            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    // Columns are read by position from SELECT *, so these indexes depend on the
                    // column order of PromExt.
                    lcClaA = rdr.getString(35);
                    lcClaC = rdr.getString(36);

                    boolean lOK = true;

                    // A promotion tied to a client class is kept only if pcClasesCLI contains that
                    // class followed by ";".
                    if (lOK && !lcClaC.trim().equals("") && !pcClasesCLI.contains(lcClaC.trim() + ";")) lOK = false;

                    if (lOK)
                    {

                        lcxArt = MdShared.LPAD(rdr.getString(1),15);
                        lcxCli = MdShared.LPAD(rdr.getString(10),10);
                        lcxTig = MdShared.LPAD(rdr.getString(32),3);

                        lcClaA = MdShared.RPAD(lcClaA.trim(),5);
                        lcClaC = MdShared.RPAD(lcClaC.trim(),5);

                        lcClaEx = "";
                        // Builds a 95-character fixed-width key. It holds the article in 15
                        // characters (0-15), eight codes (15-41), the client in 10 (41-51), eight
                        // more codes (51-76), tipology (76-79), two codes (79-85) and the two
                        // 5-character classes (85-90, 90-95). The offsets read back later hold
                        // only while each number fits its width.
                        lcClaEx = lcxArt + String.format(Locale.getDefault(),"%04d", rdr.getInt(2)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(3)) +
                                  String.format(Locale.getDefault(),"%04d", rdr.getInt(4)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(5)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(6)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(7)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(8)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(9)) +
                                  lcxCli +
                                  String.format(Locale.getDefault(),"%04d", rdr.getInt(11)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(12)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(14)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(13)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(30)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(31)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(27)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(28)) +
                                  lcxTig +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(33)) +
                                  String.format(Locale.getDefault(),"%03d", rdr.getInt(34)) +
                                  lcClaA + lcClaC;
                        // An exclusion row keyed "C" plus the key, for this client and address,
                        // removes the promotion for this client.
                        cQuery1 = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'C" +
                                  lcClaEx + "' AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(cCli, 15) +
                                  "' AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(),"%3d", iDE);

                        iNum = ExecuteScalar(cQuery1);

                        // Only when the client exclusion is absent is the article exclusion, keyed
                        // "A" plus the key, checked next.
                        if (iNum == 0) {
                            cQuery2 = "SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'A" +
                                      lcClaEx + "' AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(cCodArt, 15) +
                                      "' AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(),"%03d", oPress) + "";
                            iNum1 = ExecuteScalar(cQuery2);

                            if (iNum1 == 0) {
                                // The strict < keeps the earlier row when two rows tie on column
                                // 23.
                                if (rdr.getInt(23) < iNivel) {
                                    iNivel = rdr.getInt(23);
                                    // The same key as lcClaEx with six zeros appended, giving 101
                                    // characters.
                                    lcCla = lcxArt +
                                            String.format(Locale.getDefault(),"%04d", rdr.getInt(2)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(3)) +
                                            String.format(Locale.getDefault(),"%04d", rdr.getInt(4)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(5)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(6)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(7)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(8)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(9)) + lcxCli +
                                            String.format(Locale.getDefault(),"%04d", rdr.getInt(11)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(12)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(14)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(13)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(30)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(31)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(27)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(28)) +
                                            lcxTig +
                                            String.format(Locale.getDefault(),"%03d",rdr.getInt(33)) +
                                            String.format(Locale.getDefault(),"%03d", rdr.getInt(34)) +
                                            lcClaA + lcClaC +
                                            String.format(Locale.getDefault(),"%06d", 0);
                                    // These columns are kept for the invoice check after the loop.
                                    cApliFra = rdr.getString(24);
                                    iApliFra = rdr.getInt(18);
                                }
                            }
                        }
                    } //Lok
                } while(rdr.moveToNext());
            }
            rdr.close();

            //Modificación de la prioridad
            if (!lcCla.trim().equals("")) {
                // The priority step: piFactura 1 drops a winner whose flag is "0", and 2 drops one
                // whose flag is "1". An iApliFra of 7 keeps the winner either way.
                if (piFactura != 0 && iApliFra != 7) {
                    if (piFactura == 1 && cApliFra.trim().equals("0")) lcCla = "";
                    if (piFactura == 2 && cApliFra.trim().equals("1")) lcCla = "";
                }
            }

            if (!lcCla.trim().equals("")) {
                // Fields are sliced back out of the key at the offsets set out above. A blank
                // field becomes spaces of the same width, and a field starting with a non-blank
                // character is trimmed. A value with leading spaces is kept as is.
                lcxArt = lcCla.substring(0,15);
                if (lcxArt.trim().equals("")) lcxArt = "               ";
                else if (!lcxArt.substring(0,1).trim().equals("")) lcxArt = lcxArt.trim();

                lcxCli = lcCla.substring(41,51);
                if (lcxCli.trim().equals("")) lcxCli = "          ";
                else if (!lcxCli.substring(0,1).trim().equals("")) lcxCli = lcxCli.trim();

                lcxTig = MdShared.LPAD(lcCla.substring(76,79),3);
                if (lcxTig.trim().equals("")) lcxTig = "   ";
                else if (!lcxTig.substring(0,1).trim().equals("")) lcxTig = lcxTig.trim();

                cClaA = lcCla.substring(85, 90);
                cClaC = lcCla.substring(90, 95);

                // Re-reads the winning promotion by its parsed key; any part that does not parse
                // becomes 0 through StringToInteger.
                oPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcCla.substring(15,19)),
                           StringToInteger(lcCla.substring(19,22)),StringToInteger(lcCla.substring(22,26)),
                           StringToInteger(lcCla.substring(26,29)),StringToInteger(lcCla.substring(29,32)),
                           StringToInteger(lcCla.substring(32,35)),StringToInteger(lcCla.substring(35,38)),
                           StringToInteger(lcCla.substring(38,41)),lcxCli,
                           StringToInteger(lcCla.substring(51,55)),StringToInteger(lcCla.substring(55,58)),
                           StringToInteger(lcCla.substring(58,61)),StringToInteger(lcCla.substring(61,64)),
                           StringToInteger(lcCla.substring(64,67)),StringToInteger(lcCla.substring(67,70)),
                           StringToInteger(lcCla.substring(70,73)),StringToInteger(lcCla.substring(73,76)),
                           lcxTig,StringToInteger(lcCla.substring(79,82)),StringToInteger(lcCla.substring(82,85)),
                           cClaA,cClaC,12);

                if (oPromExt != null) {
                    piPolTip =  oPromExt.getTipo();

                    // pcPolCla becomes 116 characters: the 101-character key plus 15 characters,
                    // which hold the padded article when Unico is "1" and blanks otherwise.
                    pcPolCla = lcCla;
                         if (oPromExt.getUnico().trim().equals("1")) pcPolCla += MdShared.LPAD(cCodArt,15);
                    else pcPolCla += "               ";
                }
            }
        } catch(Exception e) {
            // On any error pcPolCla keeps the "" that TestPolitica set, so the tramo button stays
            // hidden.
            Toast.makeText(this,"LeeCondicionesPREX" + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts the rows the query returns rather than reading a value. It returns -1 if stepping
     * through the rows throws. Callers test for 0, so -1 skips the promotion just as a found
     * exclusion would. An error from rawQuery itself reaches the caller's catch.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;

        Cursor rdr = db.rawQuery(cQuery, null);
        try {
            if (rdr.moveToFirst()) {
                do {
                    iNum++;
                } while(rdr.moveToNext());
            }
            rdr.close();
            return iNum;

        } catch (Exception ex) {
            rdr.close();
            return -1;
        }
    }

    /**
     * Trims the text and turns commas into dots before parsing, so "  12" gives 12. "1,5" becomes
     * "1.5", which fails to parse and gives 0, and any other non-numeric text also gives 0.
     */
    private int StringToInteger(String cValor) {
        int iRes;

        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            iRes = 0;
        }
        return iRes;
    }

}

//endregion
