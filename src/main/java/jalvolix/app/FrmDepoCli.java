/*
 * Lists and edits the deposit rows that one client holds for one DE value in the DepoCli table,
 * with quantity, previous quantity, regularized state and exclusivity. onCreate reads the client,
 * DE, names and the Modificar flag from the Intent, then opens the database and builds the table
 * managers on it. It then loads the general settings and the agent before showing anything, and
 * any failure there warns and closes the screen. Every write path (adding an article picked in
 * FrmDepoCliConsuArt, regularizing one row in DialogPegar, RegularTodo, AceraExistencias) ends in
 * Depositos, which rebuilds the list from a fresh query. All of them use the shared db field, so
 * it must be open first.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.DepoCliAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorDepoCli;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.DepoCli;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmDepoCli extends Activity {


    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private General oGeneral;
    private Agente oAgente;
    private Articulo oArticulo;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorDepoCli gestorDepoCli;

    /**
     * pcExclusivo starts as "0" and is overwritten either by the tapped list row or by the article
     * returned from the picker; the duplicate check and the DialogPegar updates key on whichever
     * value was set last.
     */
    private String pcArt,pcFecha,pcExclusivo = "0";
    /**
     * piDE comes from the Intent and stays fixed for the screen; piPress is taken from the tapped
     * row and goes into the DialogPegar updates.
     */
    private int piPress,piDE;
    private String pcCantArt,pcDes,pcCodArt,pcPrese,pcNomF, pcNomC, pcNomArt, pcCodCli;
    /**
     * Current and previous quantity of the tapped row, shown in the two fields of the regularize
     * dialog.
     */
    private float pdCan,pdCanAnt;
    private int piDeciPre,piDeciCan;

    private Cursor rdr;
    /**
     * Request code for the article picker; onActivityResult ignores any result that does not carry
     * it.
     */
    private final int icodResp = 1;
    private String cQuery;
    private DepoCli oDepoCli;
    /**
     * Read from the Intent; list taps are wired only when it is true, so in read-only mode tapping
     * a row does nothing.
     */
    private boolean plModificar;

    /**
     * Cleared and refilled by Depositos on each refresh, then handed to a new adapter.
     */
    private final ArrayList<DepoCli> Lista_depo = new ArrayList<>();

    /**
     * Stops a second dialog from opening: set false when DialogPegar opens, and set true again by
     * both of its buttons.
     */
    private boolean plSiDialogo;
    /**
     * True when NomC trims to "TOTAL"; onCreate then zeroes stock through AceraExistencias, and
     * the exit button refuses to close while no row has a nonzero quantity.
     */
    private boolean plEsInventario;

    private TextView tv1,tv2;
    private ListView lvDep;
    private Button btnSalir, btnReguTodo,btnInsertar, btnPlus;
    private Dialog customDialog = null;
    /**
     * plResul carries the answer out of AvisoYN; plResum is toggled by Plus, and while it is true
     * Depositos lists only regularized rows.
     */
    private boolean plResul, plResum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_depocli);

        tv1=findViewById(R.id.textView26);
        tv2=findViewById(R.id.textView27);
        lvDep = findViewById(R.id.listView1);
        plSiDialogo = true;
        plEsInventario=false;

        //Recibe parametros
        Bundle bundle = getIntent().getExtras();
        // The Intent must carry extras; NomC in particular must be present because it is trimmed
        // at once and a null value would throw.
        pcCodCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");

        pcNomF = bundle.getString("NomF");
        pcNomC = bundle.getString("NomC");
        if(pcNomC.trim().equals("TOTAL")){
            plEsInventario =true;
        }else{
            plEsInventario =false;
        }

        plModificar = bundle.getBoolean("Modificar");
        tv2.setText(pcNomF);

        btnSalir = findViewById(R.id.btnSalir);

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // In inventory mode the user cannot leave until at least one deposit row has a
              // nonzero quantity; outside it the button simply closes.
              if (plEsInventario){
                if (!TestAlgunDepo()){
                    Aviso("Sin envases en depositos","Introducir LINEAL minimo");
                }else{
                    finish();
                }
              }else{
                  finish();
              }

            }

        });

        btnPlus = findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Plus();
            }
        });

        btnReguTodo = findViewById(R.id.btnregu);
        // Starts hidden; LeeRegula later decides whether the regularize-all button shows.
        btnReguTodo.setVisibility(View.GONE);
        btnReguTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegularTodo();
            }
        });

        btnInsertar = findViewById(R.id.btninsertar);
        btnInsertar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertarArtDepo();
            }
        });

        //Abre la DB
        if (AbrirBD()) {
            CargaGestores();
            //Fecha
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // Formatted as dd/MM/yyyy and written into fcDepFecMov by every update made from this
            // screen.
            pcFecha = sdf.format(new Date());

           // The order matters: settings must load before the agent, whose code comes from
           // oGeneral, and both before Depositos, which needs the quantity and price decimals
           // cached by CargaGenerales.
           if (CargaGenerales()) {
               //Carga agente

                if (oGeneral.getVarios().substring(3,4).trim().equals("1")){
                    btnReguTodo.setVisibility(View.GONE);
               }

              if (CargaAgente()) {
                  if (plModificar){
                      //Lista event.
                      eventos();
                  }
                  // Depositos fills the list at once; LeeRegula then sets the header text and
                  // button visibility and redraws the list again.
                  Depositos();
                  LeeRegula();
                  // Runs last, so the list first drawn with the old quantities is immediately
                  // redrawn with them zeroed.
                  if (plEsInventario){
                      AceraExistencias();
                  }
              }else{
                    // Aviso does not block, so finish runs right after the alert is shown.
                    Aviso("Error cargando Agente","Agente " + oGeneral.getAge() + " no encontrado.");
                    finish();
              }


           }else{
                Aviso("Error cargando general","");
                finish();
           }
        } else {
            Toast.makeText(this, "No existe Base de Datos", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Opens the article picker with client, DE and quantity decimals; its answer arrives in
     * onActivityResult under icodResp.
     */
    protected void InsertarArtDepo() {

        try {
            Intent i = new Intent(this, FrmDepoCliConsuArt.class);
            i.putExtra("Cliente", pcCodCli);
            i.putExtra("DE", piDE);
            i.putExtra("decican",oGeneral.getDeciCan());
            startActivityForResult(i,icodResp);


        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {

        // If the handle is no longer open, it is reopened and every manager rebuilt, because the
        // managers hold the db they were created with.
        if (!db.isOpen()){
            AbrirBD();
            CargaGestores();
        }
        // Aqui controlar lo que devuelve la otra activity
        if ((requestCode == icodResp) && (resultCode == Activity.RESULT_OK)) {
            // The picker must return codigo, prese, nombre, cantidad and exclusivo; a missing
            // extra makes toString throw here.
            pcCodArt =  data.getExtras().get("codigo").toString();
            pcPrese =  data.getExtras().get("prese").toString();
            pcNomArt = data.getExtras().get("nombre").toString();
            pcCantArt =  data.getExtras().get("cantidad").toString();
            pcExclusivo =  data.getExtras().get("exclusivo").toString();
            //Busca el articulo
            if (leeArt(pcCodArt, pcPrese)) {

                // TestArticulo returns true only for a detected duplicate, so the list is
                // refreshed after an insert and also after an exception, which returns false.
                if(!TestArticulo()){
                    Depositos();
                    LeeRegula();
                }

            } else {
                Aviso("","Artículo inexistente");
            }


        }

    }

    /**
     * Rejects a duplicate only when the Varios flag is "1", matching client, DE, article,
     * presentation and exclusivity. Otherwise it writes a new row through GrabaNuevo with the
     * picker's quantity, today's date and the agent, calls BorrarDepo for the client and DE, and
     * rereads the regularize state.
     */
    private boolean TestArticulo(){
        boolean lError = false;

        try {
            OcultaTeclado();

            //Test si existe articulo depo
            if (oGeneral.getVarios().substring(3,4).trim().equals("1")){
                if (gestorDepoCli.YaExiste(pcCodCli, piDE, pcCodArt, StringToInteger(pcPrese),pcExclusivo)) {
                    Aviso("ERROR duplicado artículo","Articulo ya existe en cliente con misma exclusividad");
                    lError = true;
                }
            }


            if (!lError) {
                // Integer.parseInt throws on a non-numeric presentation, unlike StringToInteger
                // above; the exception lands in the catch and no row is written.
                gestorDepoCli.GrabaNuevo(pcCodCli,piDE,pcCodArt,Integer.parseInt(pcPrese),pcNomArt,StringTofloat(pcCantArt),0,0,1,pcFecha,0,oGeneral.getAge(),0,pcExclusivo);
                gestorDepoCli.BorrarDepo(pcCodCli,piDE);
                LeeRegula();
            }

            return lError;

        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Inventory start: each row not yet regularized is marked regularized, its quantity copied to
     * fdDepCanAnt with negatives clamped to 0, and fdDepCan set to 0. For example 3.5 becomes
     * previous 3.5 and current 0, while -2 becomes previous 0 and current 0. Marked rows no longer
     * match the SELECT, so running it again changes nothing.
     */
    private void AceraExistencias(){
        try {

            //Deja las existencias a cero para no computarlas

            String cQuery="SELECT * FROM DepoCli WHERE fcDepCli = ? AND fiDepDE = " + piDE + " and fiDepRegularizado = 0 ";
            Cursor crD = db.rawQuery(cQuery,new String[]{String.valueOf(pcCodCli)});
            if (crD.moveToFirst()) {
                do {
                    float dCant = (crD.getFloat(6));
                    if (dCant < 0){dCant =0;}
                    // Each row is matched back by the values at cursor positions 1, 2, 3, 4 and 15
                    // of SELECT *. dCant is concatenated through Float.toString, which always uses
                    // a dot, so the SQL number is valid in any locale.
                    cQuery="UPDATE DepoCli SET fiDepRegularizado = 1 , fdDepCanAnt = "+ dCant + ", fcDepFecMov = '" + pcFecha + "', fiDepAgente = " + oGeneral.getAge() + ", fdDepCan = 0 WHERE fcDepCli = ? and fiDepDE = " + crD.getInt(2) + " and  fcDepArt = ? and fiDepPress = " + crD.getInt(4) + " AND fcDepExclusivo = ?";
                    db.execSQL(cQuery, new Object[]{crD.getString(1), crD.getString(3), crD.getString(15)});

                } while (crD.moveToNext());
            }
            crD.close();
            Depositos();

        } catch (Exception e) {
            Aviso("","Error al acerar existencias");
        }

    }

    /**
     * Returns true as soon as any row for the client and DE has fdDepCan other than 0; rows with
     * an empty article code count too, although Depositos hides them. On error it warns and
     * returns false.
     */
    private boolean TestAlgunDepo(){
        boolean lRes = false;
        try {

                String cQuery="Select fdDepCan From DepoCli where fcDepCli = ? AND fiDepDE = " + piDE;
                Cursor crD = db.rawQuery(cQuery,new String[]{String.valueOf(pcCodCli)});
                if (crD.moveToFirst()) {
                    do {
                        if (!(crD.getFloat(0) == 0)){
                            lRes = true;
                        }
                    } while (crD.moveToNext());
                }
                crD.close();

        } catch (Exception e) {
            Aviso("","Error al TestAlgunDepo");
        }
        return lRes;
    }


    /**
     * Same pass as AceraExistencias, but it keeps the quantity: both fdDepCan and fdDepCanAnt
     * receive the clamped value (-1 gives 0 and 0), and fiDepInventario is reset to 0.
     */
    private void RegularTodo(){
        try {

            String cQuery="Select * From DepoCli where fcDepCli = ? AND fiDepDE = " + piDE + " and fiDepRegularizado = 0 ";
            Cursor crD = db.rawQuery(cQuery,new String[]{String.valueOf(pcCodCli)});
            if (crD.moveToFirst()) {
                do {
                    float dCant = (crD.getFloat(6));
                    if (dCant < 0){dCant =0;}
                    cQuery="UPDATE DepoCli SET fiDepRegularizado = 1 , fdDepCanAnt = "+ dCant + ", fcDepFecMov = '" + pcFecha + "', fiDepAgente = " + oGeneral.getAge() + ", fdDepCan = " +dCant+ " , fiDepInventario = 0 WHERE fcDepCli = ? and fiDepDE = " + crD.getInt(2) + " and  fcDepArt = ? and fiDepPress = " + crD.getInt(4) + " AND fcDepExclusivo = ?";
                    db.execSQL(cQuery, new Object[]{crD.getString(1), crD.getString(3), crD.getString(15)});
                    // A row with an empty article code opens DialogoInven, whose Aceptar button
                    // closes this screen.
                    if (crD.getString(3).equals("")){
                        DialogoInven("Regularizado", "Regularizacion realizada" ,"",false,false,true);
                    }
                } while (crD.moveToNext());
            }
            crD.close();
            Depositos();
            // After the pass no unregularized row remains, so the button is hidden without asking
            // LeeRegula.
            btnReguTodo.setVisibility(View.GONE);
        } catch (Exception e) {
            Aviso("","Error al regularizar");
        }

    }

    /**
     * If any unregularized row exists, the button shows unless the Varios flag is "1". Otherwise
     * the header reports that the deposits are already inventoried and the button hides. Either
     * way the list is redrawn.
     */
    private void LeeRegula(){
        try {
            String cQuery="Select * From DepoCli where fcDepCli = ? AND fiDepDE = " + piDE + " and fiDepRegularizado = 0 ";
            Cursor crD = db.rawQuery(cQuery,new String[]{String.valueOf(pcCodCli)});
            if (crD.moveToFirst()) {
                if (oGeneral.getVarios().substring(3,4).trim().equals("1")){
                    btnReguTodo.setVisibility(View.GONE);
                }else{
                    btnReguTodo.setVisibility(View.VISIBLE);
                }

            }else{
                tv1.setText("Depositos YA INVENTARIADOS");
                btnReguTodo.setVisibility(View.GONE);
            }
            crD.close();
            Depositos();
        } catch (Exception e) {
            Aviso("","Error al regularizar");
        }

    }

    /**
     * Flips between the full list and regularized rows only, swaps the button icon to match and
     * re-queries.
     */
    private void Plus(){
        if (!plResum){
            plResum = true;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));
        }else{
            plResum= false;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
        }
        Depositos();
    }

    /**
     * A tap copies the row's key and quantities from the current adapter into the fields that
     * DialogPegar's updates use, then opens the dialog once.
     */
    public void eventos() {

        lvDep.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (plSiDialogo) {
                    DepoCliAdapter adap = (DepoCliAdapter) parent.getAdapter();
                    pcArt = adap.getArt(position);
                    piPress = adap.getPress(position);
                    pcDes = adap.getDescripcion(position);
                    pdCan = adap.getCantidad(position);
                    pdCanAnt = adap.getCantidadAnt(position);
                    pcExclusivo =  adap.getExclusividad(position);

                    DialogPegar();
                    plSiDialogo = false;
                }

            }
        });
    }

    /**
     * Asks for a new quantity for the tapped row and regularizes that row with it.
     */
    public void DialogPegar() {

        TextView tvMensa , tvTitu;
        Button btSi, btNo ;
        EditText etCan, etCanAnt;
        RadioGroup rbGrupo;
        RadioButton rbSI, rbNO;

        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_depocliregula);

        tvMensa = customDialog.findViewById(R.id.tvMensa);
        tvTitu = customDialog.findViewById(R.id.tvTitu);
        etCan= customDialog.findViewById(R.id.etCan);
        rbGrupo = customDialog.findViewById(R.id.radioGroup1);

        rbNO = customDialog.findViewById(R.id.rb1);
        rbSI = customDialog.findViewById(R.id.rb2);
        // Exclusivity is shown but cannot be changed here, because the updates match rows by the
        // existing pcExclusivo.
        rbNO.setEnabled(false);
        rbSI.setEnabled(false);

        etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                }
            }
        });

        etCanAnt= (EditText) customDialog.findViewById(R.id.etCanAnt);
        etCanAnt.setEnabled(false);

        etCan.setText(MdShared.fFormataVer(pdCan, 0));
        etCanAnt.setText(MdShared.fFormataVer(pdCanAnt, 0));
        tvTitu.setText(pcDes);

        if (pcExclusivo.trim().equals("1")){
            rbSI.setChecked(true);
            rbNO.setChecked(false);
        }else{
            rbSI.setChecked(false);
            rbNO.setChecked(true);
        }

        // The exclusivity choice is visible only when the Varios flag is "1".
        if (!oGeneral.getVarios().substring(3,4).trim().equals("1")) {
            rbGrupo.setVisibility(View.GONE);
        }

        etCan.requestFocus();
        tvMensa.setText("¿Regularizamos el depósito?");

        btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel writes nothing and re-enables list taps.
                plSiDialogo = true;
                customDialog.dismiss();
            }
        });

        btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
              float dCan;
                dCan = (StringTofloat(etCan.getText().toString().trim()));

                // Accepted quantities run from 0 to 9 inclusive, so 9.5 is rejected; unparseable
                // text becomes 0 and is accepted. A rejected value still reaches the refresh and
                // dismiss below, with nothing written.
                if(dCan > 9){
                    Aviso("ERROR Cantidad","Cantidad superior a 9");
                }else if (dCan < 0){
                    Aviso("ERROR Cantidad","Cantidad negativa");
                }else{

                    //Pone anterior
                    cQuery="UPDATE DepoCli SET fdDepCanAnt = fdDepCan  WHERE fcDepCli = ? AND fiDepDE = " + String.format(Locale.getDefault(),"%03d", piDE) + " AND fcDepArt = ? AND fiDepPress = " + String.format(Locale.getDefault(),"%03d",piPress) + " AND fcDepExclusivo = ? AND (fiDepRegularizado = 0 OR fiDepRegularizado IS NULL)";
                    db.execSQL(cQuery, new Object[]{pcCodCli, pcArt, pcExclusivo});

                    // %.2f in a comma locale gives "3,00"; replacing the comma gives "3.00", a
                    // number SQL can read.
                    String cCan = String.format(Locale.getDefault(),"%.2f",dCan).replace(",",".");

                    //deja el campo inventario a 0
                    cQuery="UPDATE DepoCli SET fdDepCan = " + cCan + ", fiDepRegularizado = 1 , fcDepFecMov = '" + pcFecha + "', fiDepAgente = " + oGeneral.getAge() + ", fiDepInventario = 0 WHERE fcDepCli = ? AND fiDepDE = " + String.format(Locale.getDefault(),"%03d",piDE) + " AND fcDepArt = ? AND fiDepPress = " + String.format(Locale.getDefault(),"%03d",piPress)+ " AND fcDepExclusivo = ?";
                    db.execSQL(cQuery, new Object[]{pcCodCli, pcArt, pcExclusivo});
                }
                // Runs for valid and rejected input alike: the keyboard is hidden, the list
                // redrawn, and the dialog closed with taps re-enabled.
                OcultaTeclado();
                Depositos();

                plSiDialogo = true;
                customDialog.dismiss();
            }


        });

        // Called before show, so it toggles the keyboard for whatever view has focus in the
        // activity window.
        VerTeclado();

        customDialog.show();
    }


    /**
     * The LEFT OUTER JOIN to the default ARTIMG row keeps articles that have no image, which then
     * get a null file name. Rows with an empty article code are left out of the list.
     */
    private void Depositos(){

        cQuery="SELECT DepoCli.fcDepArt, DepoCli.fiDepPress, DepoCli.fcDepNom, DepoCli.fdDepCan, DepoCli.fdDepFia, ARTIMG.fcArtImgFich, DepoCli.fdDepCanAnt, DepoCli.fiDepRegularizado, DepoCli.fcDepExclusivo  FROM DepoCli LEFT OUTER JOIN ARTIMG ON DepoCli.fcDepArt = ARTIMG.fcArtImgCod and DepoCli.fiDepPress = ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE Depocli.fcDepCli = ? AND DepoCli.fiDepDE = " + piDE + " AND DepoCli.fcDepArt <> '' ";
        if (plResum){
            cQuery=cQuery + " AND DepoCli.fiDepRegularizado = 1";
        }


        rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodCli)});
        Lista_depo.clear();
        if (rdr.moveToFirst()) {
            do {
                // Cursor positions follow the SELECT column order above; the cached decimals go
                // into each bean for display.
                DepoCli cli = oDepoCli = new DepoCli(rdr.getString(0), rdr.getInt(1), rdr.getString(2), rdr.getFloat(3), rdr.getFloat(4), rdr.getString(5),piDeciCan,piDeciPre, rdr.getFloat(6), rdr.getInt(7), rdr.getString(8));
                Lista_depo.add(cli);
            } while (rdr.moveToNext());
        }
        rdr.close();

        lvDep.setTextFilterEnabled(true);
        DepoCliAdapter adapter = new DepoCliAdapter(this,Lista_depo);
        // A new adapter on every refresh; eventos reads it through parent.getAdapter, so a tap
        // always reads the list now on screen.
        lvDep.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        // The single connection is closed here, and only if it is still open.
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * Returns false with the exception text in a toast when the database cannot be opened
     * writable; the callers then close the screen.
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter =new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * All four managers share the one db handle, so they must be rebuilt whenever AbrirBD replaces
     * it.
     */
    private void CargaGestores() {

        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE=new GestorAgente(db);
            gestorART=new GestorArt(db);
            gestorDepoCli=new GestorDepoCli(db);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Caches the quantity and price decimals used by Depositos; a null settings row counts as
     * failure.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (!(oGeneral == null)) {
                piDeciCan=(oGeneral.getDeciCan());
                piDeciPre=(oGeneral.getDeciPre());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Looks the agent up by the code held in the settings; both an exception and a missing agent
     * give false.
     */
    private boolean CargaAgente() {

        try {
            oAgente= gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        if (oAgente==null) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * The second parameter is the presentation, not a DE value; only a found article gives true.
     */
    private boolean leeArt(String cCodigo, String cDE) {



        try {

            oArticulo=gestorART.leeArt(cCodigo,cDE,true);

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        if (oArticulo==null) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * Shows a single-button alert and returns at once without waiting for it; a blank title is
     * replaced by a fixed default.
     */
    public void  Aviso(String cTitu , String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (cTitu.trim().equals("")){
            builder.setTitle("Teradroid (Empresa Ejemplo)");
        }else{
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
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Accepts a comma as the decimal sign, so "2,5" gives 2.5; text that does not parse gives 0,
     * while null throws before the parse.
     */
    private float StringTofloat(String cValor){
        try {
            float dRes;
            dRes = Float.parseFloat(cValor.trim().replace(",","."));
            return dRes;
        }catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Converts exactly as StringTofloat does.
     */
    private float StringToFloat(String cValor){
        try {
            float dRes;
            dRes = Float.parseFloat(cValor.trim().replace(",","."));
            return dRes;
        }catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * "12" gives 12, but any text with a comma or dot, such as "1,5", fails parseInt and gives 0.
     */
    private int StringToInteger(String cValor){
        try {
            int iRes;
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
            return iRes;
        }catch (NumberFormatException ex) {
            return 0;
        }
    }


    /**
     * Forces the soft keyboard in; it does nothing when no view has focus.
     */
    public void VerTeclado() {
        InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        View cur_focus = FrmDepoCli.this.getCurrentFocus();
        if (cur_focus != null) {
            imm.toggleSoftInputFromWindow(cur_focus.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Sets the window to keep the keyboard hidden, then hides it from the focused view if there is
     * one.
     */
    private void OcultaTeclado() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // solo si alguna vista tiene el foco
        View view = FrmDepoCli.this.getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Common dialog: with lYesNo false only Aceptar shows, and it closes the whole screen. With
     * lYesNo true, Cancelar and Aceptar only dismiss the dialog.
     */
    public void DialogoInven(String cTitu, String cMensaje, String cMensaje2,boolean lYesNo , boolean lParada, boolean lSalida) {
        TextView tvTitu, tvMensa, tvMensa2;

        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_comun);

        tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        tvMensa= (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        tvMensa2= (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtAcep;
        lybtAcep= (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar , btNo, btSi;

        btAceptar= (Button) customDialog.findViewById(R.id.btAceptar);
        btNo= (Button) customDialog.findViewById(R.id.btNo);
        btSi= (Button) customDialog.findViewById(R.id.btSi);

        if (!lYesNo){
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }else{
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btNo.setText("Cancelar");
            btSi.setVisibility(View.VISIBLE);
            btSi.setText("Aceptar");
        }

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);


        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                customDialog.dismiss();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                    finish();

                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Blocks its caller until the user answers, by running a nested Looper.loop on the current
     * thread. Each button, and cancel, sets plResul and posts a message. The handler throws a
     * RuntimeException for that message, which ends the loop and is caught, and the method then
     * returns plResul. The calling thread must have a Looper for the Handler to be created.
     */
    public boolean AvisoYN(String title, String message, Context context) {


        // make a handler that throws a runtime exception when a message is received
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        });

        // make a text input dialog and show it
        android.app.AlertDialog.Builder alert = new AlertDialog.Builder(context);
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

        // loop till a runtime exception is triggered.
        try { Looper.loop(); }
        catch(RuntimeException e2) {}

        return plResul;


    }


}
