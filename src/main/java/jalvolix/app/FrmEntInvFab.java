/*
 * Runs a stock count screen for one manufacturer at a time. The user first picks a manufacturer,
 * then a background AsyncTask loads its articles into Lista_inventaPrin, creating a zero Inventa
 * row for any article that lacks one, and the list shows either pending or counted lines. An
 * article can come from typed code and presentation, a barcode or EAN scan, the search activity,
 * or a tapped row; each route loads oArticulo and opens InvEntDialogFragment. Its answer arrives
 * through setOnSubmitListener, which writes Inventa and traceability rows, marks the line counted
 * and clears the fields. Yes/no questions block the caller and leave their answer in plResul.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.IncilinAdapter;
import jalvolix.adapters.LinInvEntListAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorInventa;
import jalvolix.bbdd.GestorInventaTRZ;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.Inventa;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpONE;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.InvEntDialogFragment;

/**
 * Implements four dialog callbacks. The line entry dialog calls setOnSubmitListener(String,
 * Inventa, int, boolean), the EAN dialog calls setOnSubmitListener(String, TmpONE, int), the
 * barcode chooser calls setDevolver, and setOnFINSubmitListener only records a final confirmation
 * in plKEY.
 */
public class FrmEntInvFab extends Fragment implements InvEntDialogFragment.onSubmitListener , DialogoEAN.onSubmitListener , DialogoClave.onSubmitListener ,DialogoBarras.onSubmitListener{

//region Variables
    private SQLiteDatabase db;
    /**
     * Opened in AbrirBD. Salida closes it with db, and onDestroy closes it again, which is
     * harmless.
     */
    private GestorBD myBDAdapter ;
    private General oGeneral;
    private GestorGeneral gestorGEN;
    private Agente oAgente;
    private GestorAgente gestorAGE;
    private Combo oCombo;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorInventa gestorINVENTA;
    private Articulo oArticulo;
    private Inventa oInventa;
    private GestorInventaTRZ gestorINVENTATRZ;
    private GestorAlmacen gestorALMA;
    private GestorTmpONE gestorONE;
    private TmpONE oTmpONE;
    private ProgressDialog progress2;
    /**
     * Target of the yes/no buttons in DialogoAviso. It is rebuilt only when a yes/no dialog is
     * requested, and its callback throws to end the nested Looper.loop that keeps the caller
     * waiting.
     */
    private Handler handler = null;
    private SharedPreferences shPrefe;
    /**
     * True while the counted tab is shown. LinPreparadas filters on it, and the long-click handler
     * uses it to choose between the zero-count dialog and the delete dialog.
     */
    private boolean plPreparadas = false;
    private boolean plPulsaOK      = false;
    private boolean plCerrado      = false;
    private boolean plKEY;
    /**
     * Answer of the last blocking question from AvisoYN or a yes/no DialogoAviso. Callers read it
     * straight after those methods return, so it must not be read before the dialog has been
     * answered.
     */
    private boolean plResul;
    private boolean plEAN;
    /**
     * Read from the "parametros" preferences, default true, and passed to every gestorART.leeArt
     * call.
     */
    private boolean plCalMaxUV;
    /**
     * Set true by a long click so that the row's item-click handler does not open the edit dialog
     * while the zero or delete dialog is up. Both buttons of those dialogs reset it.
     */
    private boolean plYa = false;
    private boolean plBarras;
    private boolean plTesteandoEAN;
    /**
     * Set true by DialogoLin and reset by Limpia, Cancelar and the focus handlers. While true,
     * losing focus on the article or presentation field does not reopen the entry dialog.
     */
    private boolean plYaArti;
    private int piPress;
    /**
     * Zero means no manufacturer has been chosen yet. In that state, cancelling or declining the
     * manufacturer dialog leaves the screen instead of just closing the dialog.
     */
    private int piFabricante = 0;
    /**
     * Decimal places used when writing quantities into Inventa and InvTRZ. It comes from the
     * general record.
     */
    private int piDeciCan;
    /**
     * Line counters computed by LinPreparadas and shown by a long press on either tab button.
     */
    private int piLinTOT;
    private int piLinPEN;
    private int piLinPRE;
    private TextView tvDescripcion;
    private TextView tvTacto;
    private Dialog customDialog;
    private TextView tvRes;
    private Button btnOK;
    private Button btnCancelar;
    private Button btnPendientes;
    private Button btnPreparadas;
    private Button btnCero;
    private Button btnCatalogo;
    private Button btnCambioFab;
    private ImageButton  ImgBlupa;
    /**
     * Single character taken at index 12 of the general function string. "0" turns traceability
     * off: every article is listed and no InvTRZ rows are written or deleted.
     */
    private String pcTipoTRZ;
    private String pcCodArt;
    /**
     * Grouping from the barcode row or EAN result. It is passed to the entry dialog together with
     * plBarras and cleared by LeeBarras and Cancelar.
     */
    private String pcAgruBarras;
    private int icodResp = 1;
    DialogoEAN EANDialogo;
    private EditText etArticulo;
    private EditText etPrese;
    private Dialog dialogAviso;
    private String pcNomFab;
    private ListView lvART;
    private Dialog DialogFab=null;
    private int piPosition;                    // Posicion de la lista para al completar el InvEntDialog volver
    private int piFoco;                        // campo que toca enfocar
    private int  piOffset;                     // Idem con el desfase
    private LinearLayout lylista;
    private LinearLayout lyArt;
    private LinearLayout lyIni2;
    /**
     * Every line loaded for the current manufacturer, rebuilt on each Hilo run. Lista_inventaWork
     * is the filtered subset bound to the list view, rebuilt by LinPreparadas from these same
     * objects.
     */
    private ArrayList<Inventa> Lista_inventaPrin = new ArrayList<Inventa>();
    private ArrayList<Inventa> Lista_inventaWork = new ArrayList<Inventa>();
    DialogoBarras BarrDialogo;
    Spinner spFabricante;
    LlamadasActivity ILlamadasActivity;
    //endregion

    //region OnCreateView(Todo lo que se ejecuta nada mas entrar) //--------------------------------
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the screen in portrait and the soft keyboard visible, since entry is keyboard or
        // scanner driven.
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.pantalla_invent, container, false);
        Activity a = getActivity();
        if(a != null){a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        /*Todos los findviewbyid*/
        etArticulo = view.findViewById(R.id.etCodigArt);
        // The presentation field stays unfocusable until an article with presentations is read.
        // The article handlers enable it only in that case.
        etPrese = view.findViewById(R.id.etPrese);etPrese.setFocusable(false);
        ImgBlupa = view.findViewById(R.id.btnbuscar);
        tvDescripcion = view.findViewById(R.id.tvDescripcion);
        tvRes = view.findViewById(R.id.tvRes);
        tvTacto = view.findViewById(R.id.tvtacto);
        btnOK = view.findViewById(R.id.btnOK);
        btnCancelar = view.findViewById(R.id.btnCancelar);
        btnCatalogo = view.findViewById(R.id.btCata);
        btnCambioFab = view.findViewById(R.id.btnCambio);btnCambioFab.setVisibility(View.VISIBLE);
        btnPendientes = view.findViewById(R.id.btnPendientes);
        btnPreparadas = view.findViewById(R.id.btnPreparadas);
        btnCero = view.findViewById(R.id.btnCero);
        lyArt = view.findViewById(R.id.linearLayout2);
        // Starts with the list visible and the single-article panel hidden. The catalogue button
        // is hidden too.
        lyIni2 = view.findViewById(R.id.lyIni2);lyIni2.setVisibility(View.VISIBLE);
        lyArt.setVisibility(View.GONE);
        lylista = view.findViewById(R.id.LyLista);
        lvART = view.findViewById(R.id.lvART);lvART.setVisibility(View.VISIBLE);
        btnCatalogo.setVisibility(View.GONE);
        // One progress dialog is created here and reused by every Hilo run.
        progress2 = new ProgressDialog(getActivity());

        //region TouchListener
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the article from both fields and opens the entry dialog in insert mode. A
                // failed lookup only shows an error and leaves the fields as they are.
                if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
                    DialogoLin(false);
                } else {
                    Aviso("Error", "Artículo inexistente");
                }
            }
        });
        ImgBlupa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the article search filtered by the current manufacturer. The pick comes
                // back in onActivityResult.
                Intent i = new Intent(getContext(), FrmConArtVenta.class);
                i.putExtra("fabricante",piFabricante);
                startActivityForResult(i, 999);
            }
        });
        //endregion

        if(AbrirBD()){
            leeParametros(); CargaGestores();
            if (CargaGenerales()){
                if (CargaAgente()){
                    // The general function string must have at least 13 characters, or substring
                    // throws here.
                    piDeciCan = oGeneral.getDeciCan();pcTipoTRZ = oGeneral.getFun().substring(12,13);
                    if (!FrmStart.lshEan) {
                        // Character 6 of the general plus string decides the keyboard. "0" gives a
                        // numeric field unless EAN reading (FrmStart.lshEan) is on, in which case
                        // text input is always allowed.
                        if(oGeneral.getPlus().substring(6,7).equals("0")){etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);}
                        else {etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);}
                    } else {
                        etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    // The manufacturer dialog is the first step. No lines are loaded until it is
                    // accepted.
                    DialogoFabricante("Fabricantes");
                }
                else{
                    CerrarActivity("Agente "+oGeneral.getAge()+" no encontrado.");
                }
            }
            else{
                CerrarActivity("ERROR en tabla GENERALES"); }
        }
        else{
            CerrarActivity("No existe BD");
        }
        return view;
    }
    /**
     * Arguments are attached only when non-null.
     */
    public static Fragment newInstance(Bundle arguments, int groupNumber){
        FrmEntInvFab f = new FrmEntInvFab();
        if (arguments != null) {
            f.setArguments(arguments);
        }
        return f;
    }
    /**
     * Handles any request code whenever data is present. It expects the "codigo" string and
     * "prese" int extras from the search activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            final String cCodigo = data.getStringExtra("codigo");
            // A missing extra yields "0". The presentation is not zero-padded here, so 5 becomes
            // "5", unlike the "%03d" form used by the barcode paths.
            final String cPrese = String.valueOf(data.getIntExtra("prese", 0));
            if (leeArt(cCodigo, cPrese)) {
                DialogoLin(false);
            } else {
                Aviso("Error", "Articulo inexistente");
            }
        }
    }
//endregion

    //region AbrirBD()
    public boolean AbrirBD( ){
        // Returns false and shows the exception text if the helper cannot open a writable
        // database.
        boolean lAbierta=true;
        try{
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
        }
        catch(Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            lAbierta=false;
        }
        return lAbierta;
    }
    @Override
    public void onDestroy() {
        // Checks isOpen because Salida may already have closed the database before the fragment is
        // destroyed.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }
    private void CargaGestores() {
        // Every gestor wraps the same database handle, so this must run after AbrirBD succeeds.
        gestorGEN = new GestorGeneral(db);gestorAGE  = new GestorAgente(db);gestorART  = new GestorArt(db);gestorAUDI  = new GestorAuditoria(db);
        gestorINVENTA = new GestorInventa(db,getActivity());gestorINVENTATRZ = new GestorInventaTRZ(db);gestorALMA = new GestorAlmacen(db);gestorONE = new GestorTmpONE(db);
    }
    private boolean CargaGenerales( ){
        // Succeeds whenever leeGeneral does not throw.
        boolean lOk =false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            lOk=true;
        }
        catch(Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lOk;
    }
    private boolean CargaAgente( ){
        // Succeeds only when an agent is found for the code in the general record. It returns
        // false both on null and on an exception.
        boolean lOk =false;
        try {
            oAgente= gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente!=null){ lOk=true;}
            else {lOk=false;}
        }
        catch(Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lOk;
    }
    /**
     * Resolves a unit group name. The article's own group code wins over the general default; when
     * both are 0 the default label is returned unchanged. Example: iAgru 0 and iAgruGen 3 queries
     * group 3, and if no row matches, cNomDef is kept. With several rows, the last one read wins.
     */
    private String NombreAgru(int iAgru , int iAgruGen , String cNomDef){
        String cQA ="";String cRes=cNomDef;
        if (iAgru !=0 || iAgruGen!=0){
            if (iAgru !=0){ cQA ="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iAgru;}
            else{cQA ="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iAgruGen;}
            Cursor rdr1 =db.rawQuery(cQA, null);
            if (rdr1.moveToFirst()) {
                do {cRes= rdr1.getString(0);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }
        return cRes;
    }
//endregion

    //region Leeparametros(del sharedpreferences
    public void leeParametros() {
        shPrefe = (getActivity()).getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plCalMaxUV = shPrefe.getBoolean("MaxUV", true);
    }
//endregion

    //region CerrarActivity y Avisos
    private void CerrarActivity( String cMensa){
        Aviso("",cMensa);
        getActivity().finish();
    }
    public void  Aviso( String cTitu , String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A blank or whitespace-only title is replaced by the fixed application title.
        if (cTitu.trim().equals("")){
            builder.setTitle("Teradroid (Acme Soft)");
        }
        else{ builder.setTitle(cTitu);  }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)  {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
//endregion

    //region Lecturas de tablas BBDD(leearticulo )
    private boolean leeArt(String cCodigo , String cDE ){
        // Leaves the result in oArticulo, which DialogoLin, GrabaLinea and ReGrabaLinea read
        // later. It returns false when the article is not found or the lookup throws.
        boolean lEncontrado=true;
        try {
            oArticulo = gestorART.leeArt(cCodigo,cDE, plCalMaxUV);
            if (oArticulo != null) {
                lEncontrado = true;
            } else {lEncontrado = false;}
        }
        catch(Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            lEncontrado=false;
        }
        return lEncontrado;
    }
    private boolean TienePrese(String cCodigo ){
        // The code is passed through MdShared.LPAD to width 10 before the presentation check.
        cCodigo=MdShared.LPAD(cCodigo,10);
        return gestorART.TienePrese(cCodigo);
    }
    //endregion

    //region Codigo para crear ventana emergente sobre la aplicacion volviendo el resultado
    public boolean AvisoYN( String title, String message, Context context){
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message mesg)
            {
                throw new RuntimeException();
            }
        };
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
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
        try{Looper.loop();}
        catch(RuntimeException e2){}
        return plResul;
    }
    /**
     * With lYesNo true this blocks like AvisoYN: it rebuilds the handler field, shows Si/No and
     * loops until a button makes the handler throw, then the catch dismisses the dialog. With
     * lYesNo false it returns at once, showing only Aceptar, which closes the dialog and refocuses
     * through PonerFoco.
     */
    public void DialogoAviso( String cTitu, String cMensaje,String cMensaje2,final boolean lYesNo ){
        try {
            //region Creacion dialogo
            if (lYesNo) {
                // Only yes/no mode replaces the handler. In accept-only mode the Si/No buttons are
                // hidden, so the handler field is not used.
                handler = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            //endregion
            //charge el texto del mensaje y si es si/no o solo aceptar
            tvMensa.setText(cMensaje);
            if (lYesNo == false) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            // Cancelar
            Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = false;handler.sendMessage(handler.obtainMessage());customDialog.dismiss();
                }
            });
            //Si
            Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
            btnSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = true;handler.sendMessage(handler.obtainMessage());customDialog.dismiss();
                }
            });
            // Aceptar
            Button btnAcep = (Button) customDialog.findViewById(R.id.btAceptar);
            btnAcep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
            if (lYesNo) {
                try {
                    Looper.loop();
                } catch (RuntimeException e2) {
                    // The throw from the handler lands here, so leaving the nested loop also
                    // closes the dialog.
                    customDialog.dismiss();
                }
            }
        }catch (Exception e) { customDialog.dismiss();
        }
    }
    /**
     * piFoco 2 sends focus to the presentation field; 1 or any other value sends it to the article
     * field.
     */
    private void PonerFoco(){
        switch (piFoco){
            case 1:  //Pone el foco en arti
                etArticulo.requestFocus(); break;
            case 2:  //pone el foco en Prese
                etPrese.requestFocus(); break;
            default:  etArticulo.requestFocus();
                break;
        }
    }
    //endregion

    //region Limpia()datos
    public void Limpia(){
        gestorONE.Acerado();
        etArticulo.setText("");etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();
        plYaArti = false;
    }
//endregion

    //region SPINNER FABRICANTE
    public void DialogoFabricante( String cTitu ){
        try {
            if (DialogFab!=null){ DialogFab.dismiss();}
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            DialogFab = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            DialogFab.requestWindowFeature(Window.FEATURE_NO_TITLE);
            DialogFab.setCancelable(false);
            DialogFab.setContentView(R.layout.dialogo_inci);
            TextView tvTitu = DialogFab.findViewById(R.id.tv1); tvTitu.setText(cTitu);
            LinearLayout lyTexto = DialogFab.findViewById(R.id.lytexto);lyTexto.setVisibility(View.GONE);
            spFabricante = DialogFab.findViewById(R.id.spInci);
            Button btnAceptar =  DialogFab.findViewById(R.id.btnaceptar);
            Button btnCancelar =  DialogFab.findViewById(R.id.btncancelar);
            CargaSpFabricante(spFabricante);
            //region LISTENER BOTON ACEPTAR
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cNomFab;
                    oCombo = (Combo) spFabricante.getSelectedItem();
                    // The code is stored in the spinner entry as a string, so it is parsed back to
                    // an int.
                    int iCod = Integer.parseInt(oCombo.getCod());
                    cNomFab = oCombo.getNom();
                    DialogoAviso("","¿Desea realizar el inventario del fabricante "+cNomFab+"?", "", true); if (plResul == true ){
                        oCombo = (Combo) spFabricante.getSelectedItem();
                        piFabricante = Integer.parseInt(oCombo.getCod());pcNomFab = oCombo.getNom();
                        DialogFab.dismiss();
                        // The performClick below runs before Hilo starts. Its real effect is to
                        // set plPreparadas to false and show btnCero. Hilo then reloads the
                        // manufacturer's lines off the main thread, and onPostExecute rebuilds the
                        // view on the pending tab.
                        btnPendientes.performClick();
                        // The reload runs after the dialog closes. Its onPostExecute rebinds the
                        // list and the listeners.
                        Hilo hilo = new Hilo(); hilo.execute();
                        //HILO QUE LEE LAS LINEAS Y POR DEBAJO SALTA EL PRIMER PULSADOR QUE CARGA LA VISTA

                    }else{
                        if (piFabricante == 0){
                            Salida();
                        }
                        DialogFab.dismiss();
                    }
                }
            });
            //endregion
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (piFabricante == 0 ){
                        Salida();
                    }
                    DialogFab.dismiss();
                }
            });
            DialogFab.show();
        }catch (Exception e) {
            DialogFab.dismiss();
        }
    }
    /**
     * Fills the spinner with code-0 manufacturers first, then all others by name. Column 0 is read
     * as the code and column 1 as the name. lDefecto is never set, so the spinner starts on
     * position 0, a code-0 row when one exists.
     */
    private void CargaSpFabricante(Spinner spFab){
        String cQuery="" ; String cNom;
        int iCod;
        int iPos=0;
        int iPosDefecto=0;
        int iNum=0;
        boolean lDefecto=false;
        ArrayList<Combo> arrFab = new ArrayList<>();
        try {
            //primero todos los de 0
            cQuery = "SELECT * FROM Fabricantes WHERE fiFabCodigo = 0";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    iCod = rdr1.getInt(0);
                    cNom = rdr1.getString(1);
                    arrFab.add(oCombo = new Combo(String.valueOf(iCod), cNom.trim()));
                    iPos = iPos + 1;iNum = iNum + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            //ahora lo resto
            cQuery = "SELECT * FROM Fabricantes WHERE fiFabCodigo != 0 ORDER BY fcFabNombre";
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    iCod = rdr1.getInt(0);
                    cNom = rdr1.getString(1);
                    arrFab.add(oCombo = new Combo(String.valueOf(iCod), (cNom.trim())));
                    iPos = iPos + 1;iNum = iNum + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            IncilinAdapter adapFab = new IncilinAdapter(getActivity(), arrFab);
            spFab.setAdapter(adapFab);
            if (lDefecto) {
                spFab.setSelection(iPosDefecto);
            } else {
                spFab.setSelection(0);
            }
        } catch (Exception e) {
            // A query failure leaves the spinner without entries and only shows a notice.
            Aviso("", "Error cargando Fabricantes");
        }
    }
//endregion Spinner fabricante

    //region RellenaLineaFab
    private void RellenaLineasFab( int iFab ) {
        try {
            String cQuery = "SELECT * FROM ARTICULOS WHERE fiArtFab = " + iFab + " order by fcArtUbica";
            String cImg;
            String cNomAlm; String cNomBas; String cNomLog; String cNomCom; String cNomCsm;
            int iSi = 0; int iInven;
            boolean lGrabar = true;
            float dCan;
            float dUnd;
            Cursor cFab = db.rawQuery(cQuery, null);
            try {
            Lista_inventaPrin.clear();
            if (cFab.moveToFirst()) {
                do {
                    // With traceability off ("0") every article is listed. Otherwise only articles
                    // whose column 27 is "1" are listed. Example: pcTipoTRZ "1" and column 27 "0"
                    // skips the article.
                    if (pcTipoTRZ.trim().equals("0") || (!pcTipoTRZ.trim().equals("0") && cFab.getString(27).trim().equals("1"))) {
                        lGrabar = true;//No tiene TRZ o (tiene TRZ y  es una linea trz del articulo)
                    } else {
                        lGrabar = false;
                    }
                    //sacamos si ya el articulo tiene lineas inventariadas en la tabla IMVENTA si es asi
                    //nos las quedamos ya que seran las mismas cantidad del inventario ya que cuando insertamos una
                    //linea del inventario los datos de la linea se quedan seleccionado para poder sumar mas lineas de la misma referencia
                    if (lGrabar == true) {
                        // Looked up by article code (column 1) and presentation (column 2).
                        oInventa = gestorINVENTA.ExisteLin(cFab.getString(1), cFab.getInt(2));
                        if (oInventa != null) {
                            iSi = 1; dCan = oInventa.getdCan(); dUnd = oInventa.getdUnd(); iInven = oInventa.getiSiInventa();
                        } else {
                            iSi = 0; dCan = 0; dUnd = 0; iInven = 0;
                        }
                        // Resolves the five unit labels through NombreAgru, each with its own
                        // article column and general default. This costs up to five queries per
                        // article.
                        cNomAlm = NombreAgru(cFab.getInt(110), oGeneral.getAgAlm(), "Und.Alm");
                        cNomBas = NombreAgru(cFab.getInt(111), oGeneral.getAgBas(), "Und.Bas");
                        cNomLog = NombreAgru(cFab.getInt(112), oGeneral.getAgLog(), "Und.Log");
                        cNomCom = NombreAgru(cFab.getInt(113), oGeneral.getAgCom(), "Und.Com");
                        cNomCsm = NombreAgru(cFab.getInt(114), oGeneral.getAgCsm(), "Und.Csm");
                        cImg = gestorART.LeeIMGPredeterminada(cFab.getString(1), String.valueOf(cFab.getInt(2)));
                        // The insert uses today's date and the zero values set above, so a reload
                        // never adds a second row for an article ExisteLin finds.
                        if (iSi == 0) {gestorINVENTA.InsertInventa(cFab.getString(1), cFab.getInt(2), dUnd, dCan, MdShared.getFechaActual(), piDeciCan, iInven);
                        }//grabar inventa aqui
                        oInventa= new Inventa(cFab.getString(1),cFab.getInt(2), cFab.getString(3), cFab.getString(4), cFab.getString(12), dCan , dUnd, piDeciCan, cImg, "", cFab.getFloat(35), cFab.getFloat(36),cFab.getFloat(37),cFab.getFloat(38),cFab.getFloat(39),cNomAlm, cNomBas,cNomLog,cNomCom, cNomCsm, iInven, cFab.getString(122));
                        Lista_inventaPrin.add(oInventa);
                    }
                } while (cFab.moveToNext());
            }
            } finally { cFab.close(); }
            } catch (Exception e) {
            // The activity is captured here and the toast is posted to the main looper, because
            // this method runs off the main thread.
            final Activity a = getActivity();
            final String cMsg = "RellenaLineasFab() " + e.getMessage();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (a != null) {Toast.makeText(a, cMsg, Toast.LENGTH_SHORT).show();}
                }
            });
        }
    }
//endregion

    //region LineaPreparadas para la opccion de las pestañas
    private void LinPreparadas(boolean lPreparadas) {
        // Rebuilds Lista_inventaWork from the beans in Lista_inventaPrin, keeping flag 1 for the
        // counted tab and flag 0 for the pending tab, then binds it and restores the saved scroll
        // position. Example: 10 lines with 3 counted on the pending tab gives Work 7, piLinPEN 7
        // and piLinPRE 10 - 7 = 3.
        int x;
        try {
            Lista_inventaWork.clear();
            if (lPreparadas) {
                for ( x = 0; x < Lista_inventaPrin.size(); x++) {
                    oInventa = Lista_inventaPrin.get(x);
                    if (oInventa.getiSiInventa() == 1) {Lista_inventaWork.add(oInventa);}
                }
            } else {
                for ( x= 0; x < Lista_inventaPrin.size(); x++) {
                    oInventa = Lista_inventaPrin.get(x);
                    if (oInventa.getiSiInventa() == 0) {Lista_inventaWork.add(oInventa);}
                }
            }
            piLinTOT=Lista_inventaPrin.size();piLinPEN=Lista_inventaWork.size() ;piLinPRE=Lista_inventaWork.size();
            if (lPreparadas==true){piLinPEN = piLinTOT -piLinPRE; }
            else{piLinPRE = piLinTOT -piLinPEN; }
            LinInvEntListAdapter adapter = new LinInvEntListAdapter(getActivity(), Lista_inventaWork);
            lvART.setAdapter(adapter);
            lvART.setSelectionFromTop(piPosition, piOffset);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LinPreparadas() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
//endregion

    //region EVENTOS()
    private void Eventos (){
        try {
            lvART.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                    // Saves the first visible row and its pixel offset so that the list can return
                    // to the same place after the dialog saves.
                    piPosition = lvART.getFirstVisiblePosition();//Para que al guardar se quede en la misma posicion
                    View vi = lvART.getChildAt(0);piOffset = (vi == null) ? 0 : vi.getTop();
                    if (plYa == false ) {
                        LinInvEntListAdapter LinRec = (LinInvEntListAdapter) arg0.getAdapter();
                        pcCodArt = LinRec.getArticulo(arg2);
                        piPress = LinRec.getPress(arg2);Modifica(pcCodArt, piPress);
                    }
                }});
            lvART.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                    piPosition = lvART.getFirstVisiblePosition();
                    View vi = lvART.getChildAt(0);
                    piOffset = (vi == null) ? 0 : vi.getTop();
                    plYa = true;
                    LinInvEntListAdapter LinInv = (LinInvEntListAdapter) arg0.getAdapter();
                    // On the pending tab a long press offers to count the line as zero. On the
                    // counted tab it offers to delete the line.
                    if (plPreparadas == false) {
                        DialogCero(LinInv, arg2);
                    } else {
                        //los anulamos solo los preparados para inventario (los verde)
                        DialogAnu(LinInv.getArticulo(arg2), LinInv.getPress(arg2));
                    }
                    return false;
                }
            });
            btnCambioFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogoFabricante("FABRICANTE"); //Cambio Fabricante
                }
            });
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { Salida();
                }
            });
            btnPendientes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plPreparadas = false;
                    LinPreparadas(plPreparadas);
                    btnPendientes.setBackgroundResource(R.drawable.degradado_verderaya);
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                    btnCero.setVisibility(View.VISIBLE);
                }
            });
            btnPreparadas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plPreparadas = true;
                    LinPreparadas(plPreparadas);
                    btnPendientes.setBackgroundResource(R.drawable.degradado_verde);
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verderaya);
                    btnCero.setVisibility(View.GONE);
                }
            });
            // After confirmation, every line in Lista_inventaPrin is passed to UpdateInventa with
            // flag 1, counted or not, and the list is reloaded from the database.
            btnCero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogoAviso("", "¿Desea dejar a 0 las referencias no contadas del Fabricante " + pcNomFab + "?", "", true);
                    if (plResul == true) {
                        for (int x = 0; x < Lista_inventaPrin.size(); x++) {
                            oInventa = Lista_inventaPrin.get(x);
                            gestorINVENTA.UpdateInventa(1, oInventa.getcCodigo(), oInventa.getiPrese());
                        }
                        Hilo hilo = new Hilo();
                        hilo.execute();
                    }
                }
            });
            // Both tab buttons show the same summary on a long press, using the counters from the
            // last LinPreparadas.
            btnPendientes.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogoAviso("Fabricante selecionado", piFabricante + " " +pcNomFab.trim() , "Lineas Inventariasdas " + piLinPRE + "\nLineas Pendientes " + piLinPEN, false);
                    return false;
                }
            });
            btnPreparadas.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogoAviso("Fabricante selecionado", piFabricante + " " +pcNomFab.trim() , "Lineas Inventariasdas " + piLinPRE + "\nLineas Pendientes " + piLinPEN, false);
                    return false;
                }
            });
            //region CAMPO ARTICULO LECTOR
            etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && plYaArti == false && !etArticulo.getText().toString().trim().equals("")) {//Con contenido en Articulo
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);etPrese.setFocusable(true);etPrese.requestFocus();
                            } else {
                                etPrese.setFocusable(false);etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                // "000" parses to presentation 0.
                                piPress = Integer.parseInt(etPrese.getText().toString());
                                plPulsaOK = false;DialogoLin(false);
                            }
                        } else {
                            if (etPrese.getText().toString().equals("000")) {
                                if (TienePrese(etArticulo.getText().toString())) {
                                    etPrese.setFocusableInTouchMode(true);etPrese.setFocusable(true);etArticulo.setNextFocusDownId(R.id.etPrese);
                                    return;
                                }
                            }
                            if (!plTesteandoEAN) {
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                    } else {//vacio
                        if (!plCerrado) {
                            piFoco = 1;plYaArti = false;
                            if (etArticulo.getText().toString().trim().equals("")) {
                                gestorONE.Acerado();
                                // The keyboard type follows the same rules as at startup, and the
                                // soft keyboard is forced open.
                                if (FrmStart.lshEan == false) {
                                    // No utiliza EAN
                                    if (oGeneral.getPlus().substring(6, 7).equals("0")){ etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER); etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);} //Desabilitamos para que no se muestre alfanumerico
                                    else {etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);}   //Habilitado
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);      // SI utiliza EAN
                                    if (oGeneral.getPlus().substring(6, 7).equals("0")){ etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);}
                                }
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }
                    }
                }
            });

            // Enter handles the same cases as losing focus, but an unknown code longer than 7
            // characters is treated as a scan. Example: a 13-character code goes to LeidoScan,
            // then LeeBarras. Shorter unknown codes are warned about and cleared. Returning true
            // consumes the Enter.
            etArticulo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && (!etArticulo.getText().toString().trim().equals(""))) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            //Si tiene Prese el articulo mandamos al preste si no decimos que es Catalogo
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);etPrese.setFocusable(true);etPrese.requestFocus();
                            } else {etPrese.setFocusable(false);etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();piPress = Integer.parseInt(etPrese.getText().toString());
                                plPulsaOK = false;DialogoLin(false);
                            }
                        }
                        else {
                            if (etPrese.getText().toString().equals("000")) {
                                if (TienePrese(etArticulo.getText().toString())) {
                                    etPrese.setFocusableInTouchMode(true);etPrese.setFocusable(true);etArticulo.setNextFocusDownId(R.id.etPrese);
                                    return true;
                                }
                            }
                            if (etArticulo.getText().toString().trim().length() > 7) {
                                LeidoScan(etArticulo.getText().toString().trim());
                            } else {
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                        return true;
                    } else {return false;}
                }
            });
            //endregion CAMPO PARA EL LECTOR
            //region CAMPO PARA EL TECLADO DE TODOS LOS NUMEROS INFORMAMTICO
            etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {
                    // Posting lets the keyboard request run after the focus change has finished.
                    etPrese.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);imm.showSoftInput(etPrese, 1);
                        }
                    });
                    // Leaving the presentation field with an article entered opens the entry
                    // dialog with that presentation. The text must be numeric for parseInt.
                    if (!hasFocus && plYaArti==false && !etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString(); piPress = Integer.parseInt(etPrese.getText().toString());
                            DialogoLin(false);
                        } else {
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                    } else {  //catalogo  vacio
                        piFoco = 2;plYaArti = false;
                    }
                }
            });
            etPrese.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && (!etArticulo.getText().toString().trim().equals(""))) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();piPress = Integer.parseInt(etPrese.getText().toString());
                            // The presentation is shown zero-padded to three digits, so "7"
                            // becomes "007".
                            etPrese.setText(String.format(Locale.getDefault(), "%03d", piPress));
                            DialogoLin(false);
                        } else {
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            //endregion
        } catch (Exception e) {
            Toast.makeText(getActivity(), "EVENTOS() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Counts the long-pressed pending line as zero: UpdateInventa stores flag 1, the adapter row
     * is flagged, and LinPreparadas rebuilds the visible list. No is the only other way out,
     * because the dialog cannot be cancelled.
     */
    public void DialogCero(final LinInvEntListAdapter LinInv , final int position) {
        dialogAviso = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAviso.setCancelable(false);
        dialogAviso.setContentView(R.layout.dialogo_anularlin);
        TextView tvMensa = (TextView) dialogAviso.findViewById(R.id.textView6);
        tvMensa.setText("¿Inventariamos a 0 el articulo " + LinInv.getArticulo(position).trim() + "?");

        // Cancelar
        Button btnNo = (Button) dialogAviso.findViewById(R.id.btNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {plYa = false;dialogAviso.dismiss(); }
        });
        //Si
        Button btnSi = (Button) dialogAviso.findViewById(R.id.btSi);
        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plYa = false;gestorINVENTA.UpdateInventa(1 , LinInv.getArticulo(position), LinInv.getPress(position));
                LinInv.setSiInventariado(position,1);
                LinPreparadas(plPreparadas);dialogAviso.dismiss();
            }
        });
        dialogAviso.show();

    }
//endregion Eventos

    //region Insertas/Mosificar Inventa ( dibujo la ventana InvEntDialog)
    private void DialogoLin(boolean lModifica ) {
        float dSumUnd = 0; float dSumCan = 0;
        boolean lContinua = true;String cQuery;
        plYaArti = true;
        try { if (!(oArticulo.getFab()==piFabricante)){
                DialogoAviso("", "Artículo no pertenece al fabricante", "", false);
                Limpia();
            }else{
                //region Avisa articulo inactivo o con novedad
                if (oArticulo.getSituacion() == 0){//Articulo inactivo
                    AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity()); if (plResul == false) { lContinua = false;}}
                //endregion
                if (lContinua == true) {
                    //Dibujar la ventama insertar
                    cQuery = "SELECT fdInvUnd, fdInvCan " + "FROM Inventa " + "WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    Cursor c = db.rawQuery(cQuery, new String[]{oArticulo.getCodigo()});
                    if (c.moveToFirst()) {
                        //Recorremos el cursor hasta que no haya más registros
                        do {
                            dSumUnd = dSumUnd + c.getFloat(0);
                            dSumCan = dSumCan + c.getFloat(1);
                        } while (c.moveToNext());
                    }
                    c.close();
                    // The dialog receives the shared database, the gestores and oArticulo. Its
                    // result arrives in setOnSubmitListener(String, Inventa, int, boolean).
                    InvEntDialogFragment InvEntDialogo = new InvEntDialogFragment();
                    InvEntDialogo.mListener = this;
                    InvEntDialogo.setCancelable(false);
                    if (TienePrese(oArticulo.getCodigo())) {
                    }
                    InvEntDialogo.db = db;
                    InvEntDialogo.gestorAUDI = gestorAUDI;
                    InvEntDialogo.gestorINVENTA = gestorINVENTA;
                    InvEntDialogo.gestorALMA = gestorALMA;
                    InvEntDialogo.gestorONE = gestorONE;
                    InvEntDialogo.oArticulo = oArticulo;
                    InvEntDialogo.oGeneral = oGeneral;
                    // Index 1 of the temporary TmpONE table is passed to the dialog as its
                    // starting lot entry.
                    oTmpONE = gestorONE.leeInd(1);
                    InvEntDialogo.oTmpONE = oTmpONE;
                    InvEntDialogo.pcTipoTRZ = pcTipoTRZ;
                    InvEntDialogo.pcAgruDef = oAgente.getAgruDef();
                    InvEntDialogo.pcCodArt = oArticulo.getCodigo();
                    InvEntDialogo.piPress = oArticulo.getPrese();
                    InvEntDialogo.pcDes = oArticulo.getDes();
                    InvEntDialogo.pcResum = oArticulo.getRes();
                    InvEntDialogo.plBarras = plBarras;
                    InvEntDialogo.pcAgruBarras = pcAgruBarras;
                    InvEntDialogo.piDeciCan = oGeneral.getDeciCan();
                    InvEntDialogo.piDeciDto = oGeneral.getDeciDto();
                    InvEntDialogo.piDeciPre = oGeneral.getDeciPre();
                    InvEntDialogo.piDeciPV = oGeneral.getDeciPV();
                    InvEntDialogo.pcGenFun = oGeneral.getFun();
                    InvEntDialogo.pcUsuFUN = oAgente.getFUN();
                    InvEntDialogo.pcUsuREC = oAgente.getREC();
                    InvEntDialogo.pcUsuVAR = oAgente.getVAR();
                    InvEntDialogo.pcUsuNomArt = oAgente.getNomArt();
                    InvEntDialogo.pcDos = "0";
                    InvEntDialogo.pcGenEnvases = oGeneral.getEnvases();
                    if (gestorART.TieneIMG(oArticulo.getCodigo(), String.valueOf(oArticulo.getPrese()))) {InvEntDialogo.plHayImg = true;} else {InvEntDialogo.plHayImg = false;}
                    InvEntDialogo.pdSumCan = dSumCan;
                    InvEntDialogo.pdSumUnd = dSumUnd;
                    InvEntDialogo.plValidadoBoton = plPulsaOK;
                    InvEntDialogo.plModifica = lModifica;
                    InvEntDialogo.show(getFragmentManager(), "MyCustomDialog");
                } else {Cancelar();
                }
            }
        } catch (Exception e) {AvisoYN("ERROR (Enlace dialogo)", e.getMessage(), getActivity());
        }
    }
    //endregion

    //region setOnSubmitListener()
    //desde aqui llamamos a los dos metodos para Insertar linea (GrabarLinea) o Modificar (ReGrabaLiinea)
    @Override
    public void setOnSubmitListener(String arg , Inventa oInven , int iID , boolean lModifica) {
        if (arg.trim().equals("Grabar")) {if (!GrabaLinea(oInven, iID)){Aviso("", "Error grabando linea");}}//Graba
        else if (arg.trim().equals("ReGrabar")) { if(!ReGrabaLinea(oInven,iID,lModifica)){ Aviso("", "Error grabando linea");}}//Modifica
        else if (arg.trim().equals("Cancelar")) {/* no hace nada */}//Cancelar
        etArticulo.requestFocus();getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // poner como inventariado el articulo en esta lista

        if (!arg.trim().equals("Cancelar")) {MarcaInventariado(oInven.getcCodigo(),oInven.getiPrese(),oInven.getdCan(),oInven.getdUnd());}
        Limpia();
    }
    /**
     * Finds the line with the same trimmed code and presentation, sets it counted with the
     * returned quantities, and then lets LinPreparadas rebuild the visible list so the line moves
     * to the counted tab. Exceptions are ignored.
     */
    private void MarcaInventariado( String cCod , int iPres , float dcant , float dUnd){
        int x;
        try {
            for ( x = 0; x < Lista_inventaPrin.size(); x++) {
                oInventa = Lista_inventaPrin.get(x);
                if (oInventa.getcCodigo().trim().equals(cCod.trim())) {
                    if (oInventa.getiPrese()==iPres){
                        oInventa.setiSiInventa(1); oInventa.setdCan(dcant);oInventa.setdUnd(dUnd);
                    }
                }
                if (oInventa.getiSiInventa()==1){
                    Lista_inventaWork.add(oInventa);
                }
            }
            LinPreparadas(plPreparadas);
        }catch (Exception e){}

    }
//endregion

    //region LeeidoScan(Lector de codigos de barras)
    private void LeidoScan(String cLeido) {
        int iLargo = cLeido.length();
        if (iLargo > 15){
            DialogoEAN(cLeido);
        }else{
            if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12){
                LeeBarras(cLeido);
            }
            else{
                etArticulo.setText("");etArticulo.requestFocus();
            }
        }
    }
    /**
     * Looks up the code padded to 15 with MdShared.LPAD. Several matches open a chooser. A single
     * match goes straight to LocalizadoArt with the presentation padded to three digits, so 4
     * becomes "004". No match warns the user and clears the fields. pcAgruBarras keeps column 4 of
     * the last row read.
     */
    private void LeeBarras(String cCodigo) {
        Cursor rdr;	 int iNum=0;
        String cQuery;
        String cArt = "";
        int iPress = 0;
        try {
            pcAgruBarras="";cCodigo=MdShared.LPAD(cCodigo , 15);
            cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            rdr =db.rawQuery(cQuery, new String[]{cCodigo});
            if (rdr.moveToFirst()) {
                do{cArt   = rdr.getString (2);
                    iPress  = rdr.getInt(3);
                    pcAgruBarras = rdr.getString(4);iNum=iNum + 1;
                }while(rdr.moveToNext());
            }
            rdr.close();
            if (iNum!=0){
                if (iNum > 1){
                    EligeDialogoBarras(cCodigo);
                }
                else{
                    //si tiene una linea de codigo de barras buscamos el codigo de articulo que vino aqui
                    LocalizadoArt(cArt,String.format(Locale.getDefault(), "%03d", iPress));
                }
            }
            else{ DialogoAviso("", "Artículo inexistente", "", false);Limpia(); }
        }
        catch(Exception ex){
            Toast.makeText(getActivity(), ex.getMessage() , Toast.LENGTH_LONG).show();
        }
    }
    /**
     * plTesteandoEAN stays true while the chooser is open, so a focus change on the article field
     * does not report the code as missing. setDevolver clears it.
     */
    private void EligeDialogoBarras(String cBarras ) {
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false);
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = cBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(), "");
    }
    @Override
    public void setDevolver(String cResp , String cArt , String cPress) {
        plTesteandoEAN = false;
        if (cResp.trim().equals("Y")) {
            if (!cArt.trim().equals("")) {
                LocalizadoArt(cArt , cPress);
            } else {
                Limpia();
            }
        } else {
            Limpia();
        }
        BarrDialogo.dismiss();
    }
    /**
     * Marks the entry as coming from a barcode. The padded presentation is parsed and turned back
     * into plain digits for leeArt, so "004" becomes "4".
     */
    private void LocalizadoArt(String cArt , String cPress) {
        String  cPres;
        try {
            pcCodArt = cArt;piPress = Integer.parseInt(cPress);cPres = String.valueOf(piPress);
            plBarras = true;
            if (leeArt(pcCodArt,cPres)) {DialogoLin(false);
            } else {DialogoAviso("", "Artículo inexistente", "", false);Limpia();}
        }
        catch(Exception ex){ Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();}
    }
    @Override
    public void setOnSubmitListener(String arg , TmpONE oTmpONE , int iUltimoID) {
        plTesteandoEAN = false;
        if (arg.trim().equals("LeeBarras")) {
            pcCodArt = oTmpONE.getCodArt();piPress = oTmpONE.getPress();pcAgruBarras = oTmpONE.getAgru();
            plBarras = true;
            if (leeArt(pcCodArt,String.format(Locale.getDefault(), "%03d", piPress))) {DialogoLin(false);
            } else {DialogoAviso("", "Artículo inexistente", "", false);Limpia();
            }
        } else if (arg.trim().equals("Maximo")) {
            Limpia();
        } else if (arg.trim().equals("Cancelar")) {Limpia();
        }
        EANDialogo.dismiss();
    }
    /**
     * Starts the EAN dialog with the raw scan, no preselected article, and "0" as the previous
     * lot.
     */
    private void DialogoEAN(String cLeido) {
        plTesteandoEAN = true;EANDialogo = new DialogoEAN();
        EANDialogo.mListener = this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = cLeido;EANDialogo.pcYaArticulo = "";EANDialogo.piYaPress = 0;
        EANDialogo.db = db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();EANDialogo.piDeciCan = oGeneral.getDeciCan();
        EANDialogo.gestorONE = gestorONE;
        EANDialogo.oGeneral = oGeneral;EANDialogo.pcLoteAnt = "0";
        EANDialogo.show(getFragmentManager(), "");
    }
    /**
     * With an empty article field, Cancelar leaves the screen. Otherwise it resets the entry state
     * and the barcode flags and returns focus to the article field.
     */
    private void Cancelar () {
        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        } else {
            etArticulo.setText("");etPrese.setText("000");
            etPrese.setFocusable(false);tvDescripcion.setText("");tvRes.setText("");
            tvTacto.setText("");plEAN = false;plYaArti = false;piFoco = 1;plBarras = false;pcAgruBarras = "";
            gestorONE.Acerado();oTmpONE = null;PonerFoco();
        }
    }
//endregion

    // Valida dialogo final
    @Override
    public void setOnFINSubmitListener(boolean lOkey) {
        if (lOkey == true){ plKEY = true;}
    }//Final
    private void FinDOCU (){
        Salida();
    }

    //region Salida(cierre de activiti y base de datos)
    private void Salida () {
        if (db != null) db.close();
        myBDAdapter.close();
        getActivity().finish(); }
// endregion

    //region ReGrabaLinea y GrabarLinea cuando se sale del InventdialogFragment
    public void Modifica( String cCod, int iPress) {
        //region Modificacion de linea
        try {
            oInventa = gestorINVENTA.leeInventa(cCod,iPress);
            if (oInventa != null) {
                oArticulo = gestorART.leeArt(cCod, String.format(Locale.getDefault(), "%03d", iPress), plCalMaxUV);
                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    piPress = oArticulo.getPrese();
                    DialogoLin(true);
                } else { Aviso("Modificación de linea", "Objeto Artículo erróneo");
                    Cancelar();}
            } else {Aviso("Modificación de linea", "Objeto Linea erróneo");
                Cancelar();
            }

        } catch (Exception e) { Aviso("Error", e.getMessage());
        }
        //endregion
    }
    /**
     * Saves the dialog result. With no Inventa row for the code and presentation, it inserts one
     * under the next id; otherwise it updates the units, quantity and date. Traceability is
     * checked on oArticulo, so that field must still hold the article the dialog was opened for.
     * The iID argument is overwritten and not used as given.
     */
    private boolean GrabaLinea( Inventa oInventa , int iID ) {
        String cComm1 = "" ;
        String cComm2 = "" ;
        String cCommand = "" ;
        String cQuery;
        boolean lOk=true;
        boolean lExiste=false;
        int iLineaLibreTRZ = 0;
        Cursor rdr1;
        try{
            cQuery = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = " + oInventa.getiPrese();
            rdr1 = db.rawQuery(cQuery, new String[]{oInventa.getcCodigo()});
            if (rdr1.moveToFirst()) {
                do { lExiste = true;iID = rdr1.getInt(0); } while ( rdr1.moveToNext() );
            }
            rdr1.close();
            if (lExiste == false) {
                //Insertar
                cComm1 = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha ) VALUES (" ;
                iID = gestorINVENTA.siguienteID();
                // Units are written with 0 decimals and the quantity with piDeciCan decimals. Code
                // and date go in as bound parameters.
                cComm2 = String.format(Locale.getDefault(), "%d", iID) + "," + "?" + "," + oInventa.getiPrese() + "," + MdShared.floatToString( oInventa.getdUnd() , 0)
                        + "," + MdShared.floatToString(oInventa.getdCan() , piDeciCan) + ",?)";
                cCommand = cComm1 + cComm2 ;
                db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()}) ;
                //Si es un artículo con trazabilidad
                if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")){ //HAy que insertar en InvTRZ
                    //Leemos las líneas de trazabilidad, que suelen ir acompañadas del inventario porque se introducen a la vez
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind" ;
                    rdr1 = db.rawQuery(cComm1, null);
                    if (rdr1.moveToFirst()) {
                        do {//Lineas de TRZ
                            iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
                            cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (" ;
                            // Values in insert order: new id, code, presentation, next line
                            // number, units from TmpONE column 12, 0 for fdTrzSinMulti, quantity
                            // from column 11, the column 4 lot padded to 20, then columns 5 to 8
                            // for the four dates.
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID()) + ",?"
                                    + ","  + oInventa.getiPrese() +  "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + MdShared.floatToString(rdr1.getInt( 12),0) + ","
                                    +  MdShared.floatToString( 0.0F, 4) + "," + MdShared.floatToString(rdr1.getFloat(11) ,piDeciCan) + ",?,?,?,?,?)";
                            cCommand = cComm1 + cComm2 ;
                            db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr1.getString(4).trim(),20), rdr1.getString(5),
                                    rdr1.getString(6), rdr1.getString(7), rdr1.getString(8)}) ;
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();
                    //Tras grabar la trazabilidad, eliminamos los registros de la tabla de asignación de lote y ubicaciones
                    db.delete("TmpONE",null,null);
                }
            } else {//Actualizar
                // The update does not touch the counted flag. The in-memory flag is set by
                // MarcaInventariado.
                cCommand = "UPDATE Inventa SET fdInvUnd = " + MdShared.floatToString( oInventa.getdUnd() , 0) + ", fdInvCan = " + MdShared.floatToString(oInventa.getdCan() , piDeciCan) + ", fcInvFecha = ? " + "WHERE fcInvArti = ? AND fiInvPress = " + oInventa.getiPrese();
                db.execSQL(cCommand, new Object[]{oInventa.getcFecha(), oInventa.getcCodigo()}) ;
                //Si es un artículo con trazabilidad
                if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")){ //HAy que insertar en InvTRZ
                    //Leemos las líneas de trazabilidad, que suelen ir acompañadas del inventario porque se introducen a la vez
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind" ;
                    rdr1 = db.rawQuery(cComm1, null);
                    if (rdr1.moveToFirst()) {
                        do{//Lineas de TRZ
                            iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
                            cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (" ;
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID()) + ",?" +
                                    ","  + oInventa.getiPrese() + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," +
                                    MdShared.floatToString(rdr1.getInt(12),0) + "," +  MdShared.floatToString( 0.0F, 4) + "," + MdShared.floatToString(rdr1.getFloat(11),piDeciCan) + ",?,?,?,?,?)";
                            cCommand = cComm1 + cComm2 ;
                            db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr1.getString(4).trim(),20), rdr1.getString(5),
                                    rdr1.getString(6), rdr1.getString(7), rdr1.getString(8)}) ;
                        }while (rdr1.moveToNext());
                    }
                    rdr1.close();//deleteAllLines
                    db.delete("TmpONE",null,null);
                }
            }
        }catch(Exception ex){
            AvisoYN("ERROR (GrabaLinea)", ex.getMessage() , getActivity());
            lOk= false;
        }
        return lOk;
    }
    /**
     * Replaces an existing line by deleting and reinserting it with flag 1 and a new id. In modify
     * mode with traceability on, the article's InvTRZ rows are deleted first and rebuilt from
     * TmpONE. With no existing row, nothing is written and it still returns true.
     */
    private boolean ReGrabaLinea( Inventa oInventa , int iID, boolean lModifica ) {
        String cComm1 = "" ;
        String cComm2 = "" ;
        String cCommand = "" ;
        String cQuery;
        boolean lOk=true;
        boolean lExiste=false;
        int iLineaLibreTRZ = 0;
        Cursor rdr1;
        try {//Borrar Y luego insertar
            cQuery = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = " + oInventa.getiPrese();
            rdr1 = db.rawQuery(cQuery, new String[]{oInventa.getcCodigo()});
            if (rdr1.moveToFirst()) {
                do {
                    lExiste = true;
                    iID = rdr1.getInt(0);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            if (lExiste) {//borramos
                cComm1 = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", oInventa.getiPrese());
                db.execSQL(cComm1, new Object[]{oInventa.getcCodigo()});
                //Borramos la trazabilidad
                if (!pcTipoTRZ.trim().equals("0")) {
                    if (lModifica) { //atencion aqui como borramos la trasabilidad si queremos modificar una parte de de la linea
                        // "%03d" yields an unquoted literal such as 005, which SQL reads as the
                        // number 5.
                        cComm1 = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + String.format(Locale.getDefault(), "%03d", oInventa.getiPrese());
                        db.execSQL(cComm1, new Object[]{oInventa.getcCodigo()});
                    }
                }
                //Insertar
                cComm1 = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha,fiSiInven ) VALUES (";
                iID = gestorINVENTA.siguienteID();
                cComm2 = String.format(Locale.getDefault(), "%d", iID) + "," + "?" + "," + oInventa.getiPrese() + "," + MdShared.floatToString(oInventa.getdUnd(), 0) + "," + MdShared.floatToString(oInventa.getdCan(), piDeciCan) + ",?"  + ",1"+")";
                cCommand = cComm1 + cComm2;
                db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()});
                //Si es un artículo con trazabilidad
                if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) { //HAy que insertar en InvTRZ
                    //Leemos las líneas de trazabilidad, que suelen ir acompañadas del inventario porque se introducen a la vez
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr1 = db.rawQuery(cComm1, null);
                    if (rdr1.moveToFirst()) {
                        do {//Lineas de TRZ
                            iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(), oArticulo.getPrese());
                            cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID()) + ",?"
                                    + "," + oInventa.getiPrese() + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + MdShared.floatToString(rdr1.getInt(12), 0) + ","
                                    + MdShared.floatToString(0.0F, 0) + "," + MdShared.floatToString(rdr1.getFloat(11), piDeciCan) + ",?,?,?,?,?)";
                            cCommand = cComm1 + cComm2;
                            db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr1.getString(4).trim(), 20), rdr1.getString(5),
                                    rdr1.getString(6), rdr1.getString(7), rdr1.getString(8)});
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();//deleteAllLines
                    db.delete("TmpONE", null, null);
                }
            }
        }catch(Exception ex){
            AvisoYN("ERROR (ReGrabaLinea)", ex.getMessage() , getActivity());
            lOk= false;
        }
        return lOk;
    }
    /**
     * Reuses the customDialog field shared with DialogoAviso. Yes deletes the line and reloads the
     * list.
     */
    public void DialogAnu ( String cArt , int iPres  ) {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvAnu = (TextView) customDialog.findViewById(R.id.textView6); tvAnu.setText("¿Anulamos linea?");
        // Cancelar
        Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   plYa = false;     customDialog.dismiss(); }
        });
        //Si
        Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {       plYa = false;      BorraLinea(cArt,iPres);   customDialog.dismiss();}
        });
        customDialog.show(); }
    /**
     * Deletes the Inventa row, and its InvTRZ rows when traceability is on, only if a row exists.
     * The reload runs either way. On that reload, RellenaLineasFab inserts a fresh zero row for
     * any article ExisteLin no longer finds, so a deleted line comes back as pending.
     */
    private void BorraLinea(String cArt , int iPres){
        String cComm1;
        int iNum =0;
        try{
            cComm1 = "SELECT * FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", iPres);
            Cursor cursor = db.rawQuery(cComm1, new String[]{cArt});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        iNum = iNum + 1;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                cursor.close();
            }
            if (iNum > 0) {
                cComm1 = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", iPres);
                db.execSQL(cComm1, new Object[]{cArt});
                if (!pcTipoTRZ.trim().equals("0")) {
                    cComm1 = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + String.format(Locale.getDefault(), "%03d", iPres);
                    db.execSQL(cComm1, new Object[]{cArt});
                }
            }
            Hilo hilo = new Hilo(); hilo.execute();
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    private class Hilo extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }
        @Override
        protected Integer doInBackground(String... params) {
            try {
                RellenaLineasFab(piFabricante);
            } catch (Exception e) { }
            // The result is not used; onPostExecute reads the shared list instead.
            return null;
        }
        @Override
        protected void onPostExecute(Integer result) {
            try {
                progress2.dismiss();
                LinInvEntListAdapter adapter = new LinInvEntListAdapter(getActivity(), Lista_inventaPrin);
                lvART.setAdapter(adapter);
                LinPreparadas(plPreparadas);Eventos();
                // With no lines loaded, the manufacturer dialog is reopened together with a
                // notice.
                if (Lista_inventaPrin.size() == 0){ DialogoFabricante("Fabricantes");
                    DialogoAviso("", "No existen referencias para este fabricante", "", false);
                }
                lvART.setSelectionFromTop(piPosition, piOffset);
            }catch (Exception ex){}
        }
    }
    /**
     * Declares three host callbacks: moving, editing a line by article and presentation, and
     * painting a line with a database handle.
     */
    public interface LlamadasActivity{
        void MoveraSRCD();
        void ModificaLin(String cCodArt,int iPress);
        void PintamosLinea(int iLinea,SQLiteDatabase Db);
    }
}
