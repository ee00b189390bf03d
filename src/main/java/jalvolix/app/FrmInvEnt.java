/*
 * Runs an inventory-count entry screen. The user types or scans an article code, and where the
 * article has presentations also a three-digit presentation. The code looks the article up through
 * GestorArt into oArticulo, shows it, and opens an InvEntDialogFragment to take the quantities;
 * that dialog's submit callback writes or rewrites the Inventa row and, for traced articles,
 * copies the TmpONE rows into InvTRZ. Scanned codes are routed by length either to DialogoEAN or
 * to a CODBARR lookup, with DialogoBarras choosing when several rows match. Picker activities
 * return through onActivityResult or SharedPreferences and rejoin the same leeArt, TestArticulo,
 * PintaArticulo, DialogoLin chain, which shares state through the fields pcCodArt, pcPrese,
 * oArticulo, plBarras and piFoco. The database and its managers are opened in onCreateView and
 * must exist before any listener runs.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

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
import jalvolix.beans.General;
import jalvolix.beans.Inventa;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpONE;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.InvEntDialogFragment;

/**
 * Besides the screen itself, this class receives the results of four dialogs: the quantity dialog
 * (Grabar/ReGrabar/Cancelar), the EAN dialog (LeeBarras/Maximo/Cancelar), the barcode chooser
 * (setDevolver) and a key dialog (setOnFINSubmitListener).
 */
public class FrmInvEnt extends Fragment implements
        InvEntDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener,DialogoBarras.onSubmitListener {
    /**
     * Contract the host activity must fulfil; onAttach rejects any host that does not implement
     * it. PintamosLinea is called with origin 111 and the open database when request code 3
     * returns.
     */
    public interface PintarListener{
        void PintamosLinea(int origen, SQLiteDatabase db);
        void MoveraSRCD();
    }
    /**
     * Host activity cast in onAttach; valid only while the fragment is attached.
     */
    PintarListener mCallback;
    private TextView tvRes, tvTacto;
    private EditText etArticulo, etPrese;
    private Button btnOK, btnCancelar, btnCatalogo;
    private ImageButton ImgBlupa;
    private TextView tvDescripcion;
    /**
     * plYaArti is true once an article is painted and stops the focus listeners from looking it up
     * again; plTesteandoEAN is true while an EAN or barcode dialog is open; plResul holds the last
     * yes/no answer; plBarras marks an article reached through a barcode.
     */
    private boolean plYaArti, plTesteandoEAN, plEAN, plHayImg, plResul, plBarras;
    /**
     * Read from the "MaxUV" preference (default true) and passed on every GestorArt.leeArt call.
     */
    private boolean plCalMaxUV;
    /**
     * piFoco is 1 for the article field and 2 for the presentation field, and PonerFoco uses it to
     * restore focus; piDeciCan is the quantity decimal count used when formatting SQL values.
     */
    private int piFoco, piDeciCan;
    /**
     * Kept as fields so the submit callbacks can dismiss the dialog instance they came from.
     */
    DialogoEAN EANDialogo;
    DialogoBarras BarrDialogo;
    private boolean plShCatalogo;
    /**
     * Article and presentation currently being processed; pcPrese is normally a three-digit string
     * such as "005". pcAgruBarras is the grouping read from a barcode row and passed to the
     * quantity dialog.
     */
    private String pcCodArt, pcPrese, pcAgruBarras;
    /**
     * Set by the Cancel button. While it is true, the article field's focus listener skips its
     * keyboard reset.
     */
    private boolean plCerrado = false;
    /**
     * True only when the lookup started from the OK button; forwarded to the quantity dialog as
     * plValidadoBoton.
     */
    private boolean plPulsaOK = false;
    /**
     * Static and filled by newInstance, so every instance shares the last values stored. When
     * pcShDos is "1", articles whose DOS flag is "0" are refused in TestArticulo.
     */
    private static String pcShDos;
    /**
     * When this trims to "0", no InvTRZ rows are written or deleted.
     */
    private static String pcShTipoTRZ;
    private boolean plKEY = false;
    /**
     * Request code for both the article search and the catalogue activity, so onActivityResult
     * handles their results in the same branch.
     */
    private int icodResp = 1;
    /**
     * Handler that ends the nested loop of a yes/no DialogoAviso; it is replaced on each yes/no
     * call.
     */
    private Handler handler=null;
    private Dialog customDialog=null;
    // Database object
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorInventa gestorINVENTA;
    private GestorInventaTRZ gestorINVENTATRZ;
    private GestorAlmacen gestorALMA;
    private GestorTmpONE gestorONE;
    private General oGeneral;
    private Agente oAgente;
    private Articulo oArticulo;
    private Inventa oInventa;
    private TmpONE oTmpONE;
    private Menu myMenu;
    // request code
    public static final int REQUEST_CODE = 0xc0de;
    // Constant fields
    private static final int piImpInv= 1;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try
        {
            if (!(activity instanceof PintarListener)) {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Copies "DOS" and "TipoTRZ" into the static fields as well as the fragment arguments. With
     * null arguments, the static fields keep whatever an earlier call stored.
     */
    public static FrmInvEnt newInstance(Bundle arguments, int index ) {
        FrmInvEnt f = new FrmInvEnt();
        if(arguments != null){
            f.setArguments(arguments);
            pcShDos = arguments.getString("DOS");
            pcShTipoTRZ = arguments.getString("TipoTRZ");
        }
        return f;
    }

    /**
     * Same effect as the Cancel button except that plCerrado is left alone: with an empty article
     * field the activity closes, otherwise the entry is cleared. Catalogue navigation preferences
     * are erased in both cases.
     */
    public void backButtonWasPressed(){
        Cancelar();
        DeleteCataPosi();
    }

    /**
     * Listeners are wired before the data is loaded. The loading chain runs in order: open the
     * database, read preferences, build the managers, read GENERALES, read the agent. Each step
     * needs the one before it, and any failure closes the activity with a message.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.pantalla_invent, container, false);
        //Evitar rotación de la pantalla
        Activity compatActivity = getActivity();
        if (compatActivity != null) {
            // Locks portrait so a rotation cannot recreate the fragment in the middle of an entry.
            compatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        myMenu = null;
        etArticulo = (EditText) v.findViewById(R.id.etCodigArt);
        etPrese = (EditText) v.findViewById(R.id.etPrese);
        // The presentation field only becomes focusable after an article with presentations has
        // been identified.
        etPrese.setFocusable(false);
        ImgBlupa = (ImageButton) v.findViewById(R.id.btnbuscar);
        tvDescripcion = (TextView) v.findViewById(R.id.tvDescripcion);
        tvRes = (TextView) v.findViewById(R.id.tvRes);
        tvTacto = (TextView) v.findViewById(R.id.tvtacto);
        btnOK = (Button) v.findViewById(R.id.btnOK);
        btnCancelar = (Button) v.findViewById(R.id.btnCancelar);
        btnCatalogo = (Button) v.findViewById(R.id.btCata);
        // The catalogue button is shown or hidden from the FrmStart.lshCatalogo flag.
        if (!FrmStart.lshCatalogo) {
            btnCatalogo.setVisibility(View.GONE);
        } else {
            btnCatalogo.setVisibility(View.VISIBLE);
        }
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaOK();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before Cancelar so that the focus changes caused by clearing the fields do
                // not retrigger the keyboard setup.
                plCerrado=true;
                Cancelar();
                DeleteCataPosi();
            }
        });
        btnCatalogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultaCatalogo();
            }
        });
        ImgBlupa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                consultaArticulos();
            }
        });
        eventosEDIT();
        // If the database cannot be opened, nothing after this point is loaded and the managers
        // stay null.
        if (AbrirBD()){
            leeParametros();
            CargaGestores();
            if (CargaGenerales()){
                if (CargaAgente()){
                    LOADFrmInvEnt();
                    Inicio();
                }else{
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            }else{
                CerrarActivity("ERROR en tabla GENERALES");
            }
        }else{
            CerrarActivity( "No existe BD");
        }
        return v;
    }

    /**
     * Empties the article labels and puts the cursor in the article field.
     */
    private void Inicio(){
        tvDescripcion.setText("");
        tvRes.setText("");
        tvTacto.setText("");
        etArticulo.requestFocus();
    }

    /**
     * Chooses the keyboard for the article field. In EAN mode (FrmStart.lshEan) it is always text;
     * otherwise a "0" in the seventh character of the Plus setting gives a numeric keyboard, for
     * example "0000000" → TYPE_CLASS_NUMBER.
     */
    private void LOADFrmInvEnt(){
        piDeciCan = oGeneral.getDeciCan();
        if (!FrmStart.lshEan){
            if (oGeneral.getPlus().substring(6,7).equals("0")){
                etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else{
                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }else{
            etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the inventory query entry under id piImpInv on top of the shared frm_start menu.
        getActivity().setTitle("Entrada de inventario");
        getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
        menu.add(Menu.NONE, piImpInv, Menu.NONE, "Consulta inventario recogido ").getIntent();
        myMenu = menu;
        TestMENU();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case piImpInv:
                // Opens the recorded-inventory query; no result is expected back.
                Intent i = new Intent(getActivity(), FrmAcotaInvEnt.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void TestMENU(){
    }

    public static void onBackPressed(){
    }

    /**
     * Wires the four input listeners. Leaving or pressing Enter in the article field, or in the
     * presentation field, runs the same lookup chain that ends in the quantity dialog.
     */
    public void eventosEDIT(){

        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when focus leaves a non-empty article field and no article is already
                // shown. The lookup uses whatever presentation is in etPrese, initially "000".
                if (!hasFocus && !plYaArti &&(!etArticulo.getText().toString().trim().equals(""))){
                    if (leeArt( etArticulo.getText().toString(),etPrese.getText().toString())){
                        // An article with presentations needs one chosen, so focus moves to the
                        // presentation field instead of opening the dialog.
                        if (TienePrese(etArticulo.getText().toString())){
                            //paso a la presentación
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        }else{
                            etPrese.setFocusable(false);
                            // Articles without presentations are recorded under presentation
                            // "000".
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            plPulsaOK = false;
                            if (TestArticulo()){
                                PintaArticulo();
                                DialogoLin(false);
                            }else{
                                Limpia();
                            }
                        }
                    }else{
                        // The code only exists with a specific presentation, so the lookup under
                        // "000" failed; the presentation field is enabled instead of reporting an
                        // error.
                        if ((etPrese.getText().toString().equals("000")) && TienePrese(etArticulo.getText().toString())){
                            //me sitúo en presentación
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                        }else{
                            //no encontrado
                            if (!plTesteandoEAN) {
                                DialogoAviso("","Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                    }
                } else {
                    // Covers every other case: gaining focus, or losing it with an empty field or
                    // with an article already shown. It resets the article state, and for an empty
                    // field also clears TmpONE and restores the keyboard.
                    if (!plCerrado){
                        piFoco=1;
                        plYaArti=false;
                        if (etArticulo.getText().toString().trim().equals("")){
                            gestorONE.Acerado();
                            if(!FrmStart.lshEan){
                                if (oGeneral.getPlus().substring(6, 7).equals("0")){
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    // Keeps a numeric keypad shown while declaring a numeric input
                                    // type.
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                }else{
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            }else{
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")){
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                }
                            }
                            InputMethodManager imm = (InputMethodManager)getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Forces the soft keyboard open for the empty article field.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                    InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }
                }
            }
        });

        etArticulo.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on a non-empty article field follows the same chain as focus loss. It
                // consumes the key (returns true) so no focus move follows.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && !etArticulo.getText().toString().trim().equals("")){
                    if (leeArt( etArticulo.getText().toString(),etPrese.getText().toString())){
                        if (TienePrese(etArticulo.getText().toString())){
                            //paso a la presentación
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        }else{
                            etPrese.setFocusable(false);
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            plPulsaOK = false;
                            if (TestArticulo()){
                                PintaArticulo();
                                DialogoLin(false);
                            }else{
                                Limpia();
                            }
                        }
                    }else{
                        if ((etPrese.getText().toString().equals("000")) && TienePrese(etArticulo.getText().toString())){
                            //me sitúo en presentación
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                            return true;
                        }else {
                            //no encontrado
                            if (etArticulo.getText().toString().trim().length() > 7) {
                                LeidoScan(etArticulo.getText().toString().trim());
                                return true;
                            } else {
                                DialogoAviso("","Artículo inexistente", "",false);
                                Limpia();
                                return true;
                            }
                        }
                    }
                    return true;
                }
                return false;
            }

        });

        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted so the keyboard request runs after the focus change has finished.
                etPrese.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                // Leaving a non-empty presentation field looks up the article with the typed
                // presentation; no padding is applied on this path.
                if (!hasFocus && !plYaArti && (!etArticulo.getText().toString().trim().equals(""))){
                    if (leeArt( etArticulo.getText().toString(),etPrese.getText().toString())){
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();
                        if (TestArticulo()){
                            PintaArticulo();
                            DialogoLin(false);
                        }else{
                            Limpia();
                        }
                    } else {
                        //no encontrado
                        DialogoAviso("","Artículo inexistente", "", false);
                        Limpia();
                    }
                } else {
                    // Otherwise the presentation field is recorded as focused, so dialogs return
                    // the cursor here.
                    piFoco=2;
                    plYaArti=false;
                }
            }
        });

        etPrese.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        // Normalises the presentation to three digits: "5" → 5 → "005". Text that
                        // does not parse gives 0, so "2,0" becomes "2.0", fails the parse, and
                        // yields "000".
                        pcPrese = String.format(Locale.getDefault(), "%03d", StringToInteger(etPrese.getText().toString()));
                        etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));
                        if (TestArticulo()) {
                            PintaArticulo();
                            DialogoLin(false);
                        } else {
                            Limpia();
                        }
                    } else {
                        //no encontrado
                        DialogoAviso("","Artículo inexistente", "", false);
                        Limpia();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Gate run after every successful leeArt. It writes pcCodArt and pcPrese back into the fields,
     * refuses the article when pcShDos is "1" and the article's DOS is "0", and notes whether an
     * image exists. Any exception, such as a null oArticulo, shows a toast and returns false.
     */
    public boolean TestArticulo(){
        String cMensa;
        try{
            plHayImg=false;
            etArticulo.setText(pcCodArt);
            etPrese.setText(pcPrese);
            cMensa="";
            if (pcShDos.trim().equals("1")&&oArticulo.getDOS().trim().equals("0")) {
                cMensa="No gestina RECIBO.";
            }
            if (cMensa.trim().equals("")){
                if(gestorART.TieneIMG(pcCodArt, pcPrese)){
                    plHayImg=true;
                }
                return(true);
            } else {
                DialogoAviso("Articulo no gestionable", cMensa,"",false);
                // Clears the article on refusal; the callers then call Limpia.
                etArticulo.setText("");
            }
            return(false);
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return(false);
        }
    }

    /**
     * Setting plYaArti makes later focus loss on either field skip a second lookup of the same
     * article.
     */
    private void PintaArticulo() {
        tvDescripcion.setText(oArticulo.getDes());
        tvRes.setText(oArticulo.getRes());
        tvTacto.setText("");
        plYaArti=true;
    }

    /**
     * Opens the article search. The current code is passed as the presentations filter only when
     * the presentation field has focus and the article has presentations; otherwise the filter is
     * "". The result returns under icodResp.
     */
    public void consultaArticulos() {
        String cArtPress;
        try{
            cArtPress="";
            if (piFoco==2&&!etArticulo.getText().toString().trim().equals("")&&TienePrese(etArticulo.getText().toString())){
                cArtPress=etArticulo.getText().toString();
            }
            Intent i= new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor", "");
            i.putExtra("agevar", oAgente.getVAR());
            i.putExtra("tipo", "");
            i.putExtra("decican", oGeneral.getDeciCan());
            i.putExtra("presentaciones", cArtPress);
            startActivityForResult(i,icodResp);
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Resets the "siCata" and "filtros" preferences before opening the catalogue grid. The
     * catalogue can answer either through the intent or through the "codigoArt"/"presentacion"
     * preferences that pulsadoCatalogo reads.
     */
    public void consultaCatalogo(){
        try{
            SharedPreferences prefe=getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();
            Intent in= new Intent(getActivity(), FrmGridViewCata.class);
            Bundle bundle = new Bundle();
            bundle.putInt("CODIGO", 1);
            bundle.putInt("filtro", 1);
            in.putExtras(bundle);
            startActivityForResult(in,icodResp);
        }catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The checks run in order and each returns: scanner result while plEAN, request 3, resultCode
     * 2 (ignored), request 5 with result 8, requests 4/5 OK, request icodResp OK. Anything else
     * falls through to the catalogue preferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String cPrese;
        // Salida closes the database, so a late result reopens it and rebuilds the managers on the
        // new handle.
        if (!db.isOpen()){
            AbrirBD();
            CargaGestores();
        }
        if (plEAN){
            if (requestCode == REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // Only SCAN_RESULT is used; the other extras are read and discarded.
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    intent.getStringExtra("SCAN_RESULT_FORMAT");
                    intent.getByteArrayExtra("SCAN_RESULT_BYTES");
                    intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                    intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                    LeeBarras(contents);
                }
            }
            // Cleared whatever the outcome, so the next result is routed normally.
            plEAN=false;
            return;
        }
        if(requestCode == 3) {
            mCallback.PintamosLinea(111, db);
            return;
        }
        if (resultCode==2){
            return;
        }
        // Request 5 with result 8 carries a command in "codigo": "FIN" closes the screen,
        // "CONTINUA" clears it, and any other value does nothing.
        if ((requestCode == 5) && (resultCode == 8)) {
            pcCodArt=(intent.getExtras()).get("codigo").toString();
            if (pcCodArt.trim().equals("FIN")){
                FinDOCU();
            }else{
                if (pcCodArt.trim().equals("CONTINUA")){
                    Limpia();
                }
            }
            return;
        }
        // Both request codes 4 and 5 return "codigo" and "prese" and take the same lookup path.
        if (((requestCode == 4) && (resultCode == Activity.RESULT_OK))||((requestCode == 5) && (resultCode == Activity.RESULT_OK))) {
            pcCodArt=(intent.getExtras()).get("codigo").toString();
            pcPrese=(intent.getExtras()).get("prese").toString();
            if (leeArt( pcCodArt, pcPrese)){
                if (TestArticulo()){
                    PintaArticulo();
                    DialogoLin(false);
                }else{
                    Limpia();
                }
            }else{
                DialogoAviso("","Artículo inexistente", "", false);
                Limpia();
            }
            return;
        }
        if ((requestCode == icodResp) && (resultCode == Activity.RESULT_OK)) {
            pcCodArt=(intent.getExtras()).get("codigo").toString();
            cPrese = (intent.getExtras()).get("prese").toString();
            pcPrese=cPrese;
            if (leeArt(pcCodArt, cPrese)){
                if (TestArticulo()){
                    PintaArticulo();
                    DialogoLin(false);
                }else{
                    Limpia();
                }
            }else{
                DialogoAviso("","Artículo inexistente", "", false);
                Limpia();
            }
            return;
        }
        // Fallback for returns that set no handled code. The catalogue selection is read from
        // preferences; when "catalogo" is absent it counts as true, and a failed lookup clears the
        // screen without a warning.
        pulsadoCatalogo();
        if (plShCatalogo){
            if (leeArt(pcCodArt,pcPrese)){
                if (TestArticulo()){
                    PintaArticulo();
                    DialogoLin(false);
                }else{
                    Limpia();
                }
            }else{
                Limpia();
            }
        }
    }

    /**
     * Reads the article and presentation left by the catalogue and removes both keys so they are
     * consumed once. The "catalogo" flag itself is not removed.
     */
    public void pulsadoCatalogo(){
        SharedPreferences prefe=getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcCodArt= prefe.getString("codigoArt", "");
        pcPrese= prefe.getString("presentacion", "");
        plShCatalogo= prefe.getBoolean("catalogo", true);
        prefe.edit().remove("codigoArt").remove("presentacion").commit();
    }

    /**
     * Clears the input and TmpONE for a new entry. Unlike Cancelar, it keeps plBarras,
     * pcAgruBarras and piFoco and never closes the screen.
     */
    public void Limpia(){
        gestorONE.Acerado();
        etArticulo.setText("");
        etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();
    }

    /**
     * Stores the lookup in oArticulo, which TestArticulo, PintaArticulo and DialogoLin then read.
     * A failed lookup leaves oArticulo null, and an exception shows a toast and returns false.
     */
    private boolean leeArt(String cCodigo, String cDE) {
        try {
            oArticulo = gestorART.leeArt(cCodigo, cDE, plCalMaxUV);
            if (oArticulo == null){
                return (false);
            }else{
                return (true);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return (false);
        }
    }

    /**
     * The code is passed through MdShared.LPAD with width 10 before asking GestorArt whether
     * presentations exist.
     */
    private boolean TienePrese(String cCodigo){
        boolean lOk;
        cCodigo = MdShared.LPAD(cCodigo,10);
        lOk=gestorART.TienePrese(cCodigo);
        return (lOk);
    }

    /**
     * Counts rows by stepping through the cursor; for example, a query that matches 3 rows returns
     * 3. An exception while iterating returns -1, but an exception from rawQuery itself reaches
     * the caller.
     */
    public int ExecuteScalar(String  cQuery){
        Cursor cursor;
        int iNum=0;
        cursor = db.rawQuery(cQuery, null);
        try {
            // cuenta las filas devueltas
            if (cursor.moveToFirst()) {
                do {
                    iNum=iNum+1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return(iNum);
        }catch (Exception e) {
            cursor.close();
            return(-1);
        }
    }

    /**
     * Same chain as Enter in the article field, but plPulsaOK is set so the dialog knows it was
     * validated by the button.
     */
    private void PulsaOK() {
        if (leeArt( etArticulo.getText().toString(),etPrese.getText().toString())){
            pcCodArt = etArticulo.getText().toString();
            pcPrese = etPrese.getText().toString();
            plPulsaOK = true;
            if (TestArticulo()){
                PintaArticulo();
                DialogoLin(false);
            }else{
                Limpia();
            }
        }else{
            if (etArticulo.getText().toString().trim().length() > 7) {
                LeidoScan(etArticulo.getText().toString().trim());
            }else{
                DialogoAviso("","Artículo inexistente", "",false);
                Limpia();
            }
        }
    }

    /**
     * Result of DialogoEAN. "LeeBarras" supplies the article from a TmpONE row, with the
     * presentation padded to three digits (4 → "004"). "Maximo" and "Cancelar" clear the screen.
     * The dialog is dismissed whichever answer arrives.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
        plTesteandoEAN = false;
        if (arg.trim().equals("LeeBarras")) {
            pcCodArt = oTmpONE.getCodArt();
            pcPrese = String.format(Locale.getDefault(), "%03d", oTmpONE.getPress());
            pcAgruBarras=oTmpONE.getAgru();
            // Marks the article as coming from a barcode so the quantity dialog receives
            // pcAgruBarras.
            plBarras = true;
            if (leeArt(pcCodArt, pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin(false);
                } else {
                    Limpia();
                }
            } else {
                DialogoAviso("","Artículo inexistente", "",false);
                Limpia();
            }
        }else {
            if (arg.trim().equals("Maximo")){
                Limpia();
            }else{
                if (arg.trim().equals("Cancelar")){
                    Limpia();
                }
            }
        }
        EANDialogo.dismiss();
    }

    /**
     * Opens the EAN dialog for long scans with no article preselected. It shares this fragment's
     * database, TmpONE manager and general settings, and the plTesteandoEAN flag suppresses "not
     * found" warnings while it is open.
     */
    private void DialogoEAN(String cLeido) {
        plTesteandoEAN = true;
        EANDialogo = new DialogoEAN();
        EANDialogo.mListener = this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = cLeido;
        EANDialogo.pcYaArticulo = "";
        EANDialogo.piYaPress = 0;
        EANDialogo.db = db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        EANDialogo.piDeciCan = oGeneral.getDeciCan();
        EANDialogo.gestorONE = gestorONE;
        EANDialogo.oGeneral = oGeneral;
        EANDialogo.pcLoteAnt = "0";
        EANDialogo.show(getFragmentManager(), "");
    }

    /**
     * Result of the quantity dialog. "Grabar" writes or updates the line; "ReGrabar" replaces an
     * existing one. Every answer ends in Cancelar, which clears the fields; because TestArticulo
     * filled the article field, this clears rather than closes the screen.
     */
    @Override
    public void setOnSubmitListener(String arg, Inventa oInventa,int iID,boolean lModifica) {
        if (arg.trim().equals("Grabar")){
            if (!GrabaLinea(oInventa, iID)){
                Aviso("","Error grabando linea");
            }
        } else {
            if(arg.trim().equals("ReGrabar")){
                if (!ReGrabaLinea(oInventa,iID,lModifica)){
                    Aviso("","Error grabando linea");
                }
            } else {
                if (arg.trim().equals("Cancelar")) {
                }
            }
        }
        Cancelar();
        etArticulo.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * Opens the quantity dialog for oArticulo. An inactive article (situacion 0) first asks a
     * blocking yes/no, and "NO" cancels the entry. Existing Inventa rows for the article and
     * presentation are summed: rows (2, 10.5) and (1, 4) give dSumUnd 3 and dSumCan 14.5.
     */
    private void DialogoLin(boolean lModifica) {
        boolean lContinua;
        String cQuery;
        float dSumCan, dSumUnd;
        Cursor c;
        lContinua = true;
        dSumUnd = 0;
        dSumCan = 0;
        try {
            if (oArticulo.getSituacion() == 0) {
                AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?",getActivity());
                if (!plResul){
                    lContinua = false;
                }
            }
            if (lContinua){
                // The article code is bound as a parameter, while the presentation is formatted
                // into the SQL as a plain integer.
                cQuery = "SELECT fdInvUnd, fdInvCan FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(),"%d", oArticulo.getPrese());
                c = db.rawQuery(cQuery, new String[]{oArticulo.getCodigo()});
                if (c.moveToFirst()) {
                    do {
                        dSumUnd = dSumUnd + c.getFloat(0);
                        dSumCan = dSumCan + c.getFloat(1);
                    } while (c.moveToNext());
                }
                c.close();

                InvEntDialogFragment InvEntDialogo = new InvEntDialogFragment();
                InvEntDialogo.mListener = this;
                InvEntDialogo.setCancelable(false);
                if (TienePrese(oArticulo.getCodigo())){
                }
                InvEntDialogo.db = db;
                InvEntDialogo.gestorAUDI = gestorAUDI;
                InvEntDialogo.gestorINVENTA = gestorINVENTA;
                InvEntDialogo.gestorALMA = gestorALMA;
                InvEntDialogo.gestorONE = gestorONE;

                InvEntDialogo.oArticulo = oArticulo;
                InvEntDialogo.oGeneral = oGeneral;
                // Traceability data for the dialog is the TmpONE row read with index 1.
                oTmpONE = gestorONE.leeInd(1);

                InvEntDialogo.oTmpONE = oTmpONE;
                InvEntDialogo.pcTipoTRZ = pcShTipoTRZ;
                InvEntDialogo.pcAgruDef = oAgente.getAgruDef();
                InvEntDialogo.pcCodArt = oArticulo.getCodigo();
                InvEntDialogo.piPress = oArticulo.getPrese();
                InvEntDialogo.pcDes = tvDescripcion.getText().toString();
                InvEntDialogo.pcResum = tvRes.getText().toString();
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
                InvEntDialogo.pcDos="0";
                InvEntDialogo.pcGenEnvases = oGeneral.getEnvases();
                InvEntDialogo.plHayImg = plHayImg;
                InvEntDialogo.pdSumCan = dSumCan;
                InvEntDialogo.pdSumUnd = dSumUnd;
                InvEntDialogo.plValidadoBoton = plPulsaOK;
                InvEntDialogo.plModifica = lModifica;
                // Non-blocking: control returns here and the outcome arrives later through
                // setOnSubmitListener.
                InvEntDialogo.show(getFragmentManager(), "");
            }else{
                Cancelar();
            }
        } catch (Exception e) {
            AvisoYN("ERROR (Enlace dialogo)", e.getMessage(),getActivity());
        }
    }

    /**
     * An existing line for the article and presentation has its units, quantity and date
     * overwritten, not added to; otherwise a row with the next ID and fiSiInven 1 is inserted. For
     * traced articles, when pcShTipoTRZ is not "0", the TmpONE rows are then copied into InvTRZ.
     * Errors are shown and return false, and no transaction wraps the statements.
     */
    private boolean GrabaLinea(Inventa oInventa,int iID) {
        int iID1;
        int iLineaLibreTRZ;
        boolean lExiste, lOk;
        String cCommand, cQuery,  cComm1, cComm2;
        Cursor rdr1,rdr;
        lExiste = false;
        lOk=true;
        try{
            //Comprueba si ya existe la línea
            cQuery = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = " + oInventa.getiPrese();
            rdr1 = db.rawQuery(cQuery, new String[]{oInventa.getcCodigo()});
            if(rdr1.moveToFirst()){
                do{
                    lExiste=true;
                    iID1 = rdr1.getInt(0);
                }while(rdr1.moveToNext());
            }
            rdr1.close();
            if (!lExiste){
                cComm1="INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha, fiSiInven ) VALUES (";
                int iID11 = gestorINVENTA.siguienteID();
                // Units are written with 0 decimals and quantity with piDeciCan decimals.
                cComm2=String.format(Locale.getDefault(),"%d", iID11) + ",?," + oInventa.getiPrese() + "," + MdShared.floatToString(oInventa.getdUnd(),0);
                cComm2=cComm2+ "," + MdShared.floatToString(oInventa.getdCan(),piDeciCan) + ",?,1)";
                cCommand=cComm1+cComm2;
                db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()});
                // Applies only to traced articles (Trz "1") when traceability is enabled for this
                // screen.
                if (oArticulo.getTrz().trim().equals("1")&&!pcShTipoTRZ.trim().equals("0")){
                    //añado las lineas de Trazabilidad tomadas de TmpONE
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr = db.rawQuery(cComm1, null);
                    if (rdr.moveToFirst()) {
                        do {
                           // Each copied row takes the next line number for this article and
                           // presentation plus the next InvTRZ ID. TmpONE columns are read by
                           // position (4–8 as text, 11 as quantity, 12 as units), so its column
                           // order must match.
                           iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
                           cComm1="INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
                           cComm2=String.format(Locale.getDefault(),"%d", gestorINVENTATRZ.siguienteID())+",?,"+oInventa.getiPrese()+","+String.format(Locale.getDefault(),"%d",iLineaLibreTRZ)+","+MdShared.floatToString(rdr.getInt(12),0)+","+MdShared.floatToString(0.0f,4);
                           cComm2=cComm2+","+MdShared.floatToString(rdr.getFloat(11), piDeciCan)+",?,?,?,?,?)";
                           cCommand=cComm1+cComm2;
                           // The lot value from TmpONE column 4 is trimmed and passed through LPAD
                           // to width 20 before it is stored.
                           db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr.getString(4).trim(),20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    //borro TmpONE porque ya han sido incluidas
                    db.delete("TmpONE", null, null);
                }
            }else{
               // lExiste
                cCommand = "UPDATE Inventa SET fdInvUnd = " + MdShared.floatToString(oInventa.getdUnd(),0) + ", fdInvCan = " + MdShared.floatToString(oInventa.getdCan(),piDeciCan) +  ", fcInvFecha = ? WHERE fcInvArti = ? AND fiInvPress = " +oInventa.getiPrese();
                db.execSQL(cCommand, new Object[]{oInventa.getcFecha(), oInventa.getcCodigo()});
                if (oArticulo.getTrz().trim().equals("1")&&!pcShTipoTRZ.trim().equals("0")){
                    //añado las lineas de Trazabilidad
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr = db.rawQuery(cComm1, null);
                    if (rdr.moveToFirst()) {
                        do {
                            iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
                            cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
                            cComm2 = String.format(Locale.getDefault(),"%d", gestorINVENTATRZ.siguienteID()) + ",?," + oInventa.getiPrese() + "," + String.format(Locale.getDefault(),"%d", iLineaLibreTRZ) + "," + MdShared.floatToString(rdr.getInt(12), 0) + "," + MdShared.floatToString(0.0f, 4);
                            cComm2 = cComm2 + "," + MdShared.floatToString(rdr.getFloat(11),piDeciCan) + ",?,?,?,?,?)";
                            cCommand = cComm1 + cComm2;
                            db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    //borro TmpONE porque ya añadí la informacion de trazabilidad
                    db.delete("TmpONE", null, null);
                }
            }
        }catch (Exception e){
            AvisoYN("ERROR (GrabaLinea)",e.getMessage(),getActivity());
            lOk=false;
        }
        return(lOk);
    }

    /**
     * Acts only when a line already exists: it deletes the line and inserts it again with a fresh
     * ID. In modify mode it also deletes the previous InvTRZ rows before the TmpONE rows are
     * copied again. With no existing line nothing is written and true is returned.
     */
    private boolean ReGrabaLinea(Inventa oInventa, int iID, boolean lModifica) {
        int iID1;
        int iLineaLibreTRZ;
        boolean lExiste, lOk;
        String cCommand, cQuery, cComm1,cComm2;
        Cursor rdr1,rdr;
        lExiste = false;
        lOk=true;
        try{
            //Busca el registro si existe para proceder a su modificación
            cQuery = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = " + oInventa.getiPrese();
            rdr1 = db.rawQuery(cQuery, new String[]{oInventa.getcCodigo()});
            if(rdr1.moveToFirst()){
                do{
                    lExiste=true;
                    iID1 = rdr1.getInt(0);
                }while(rdr1.moveToNext());
            }
            rdr1.close();
            if (lExiste){
                //elimino la línea que había
                cComm1 = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(),"%d", oInventa.getiPrese());
                db.execSQL(cComm1, new Object[]{oInventa.getcCodigo()});
                if (!pcShTipoTRZ.trim().equals("0")){
                    //al modificar se elimina la trazabilidad anterior
                    if (lModifica){
                        cComm1 = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + String.format(Locale.getDefault(),"%03d", oInventa.getiPrese());
                        db.execSQL(cComm1, new Object[]{oInventa.getcCodigo()});
                    }
                }
                //grabo la línea de nuevo
                cComm1="INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha, fiSiInven ) VALUES (";
                int iID11 = gestorINVENTA.siguienteID();
                cComm2=String.format(Locale.getDefault(),"%d", iID11) + ",?," + oInventa.getiPrese() + "," + MdShared.floatToString(oInventa.getdUnd(),0);
                cComm2=cComm2+ "," + MdShared.floatToString(oInventa.getdCan(),piDeciCan) + ",?,1)";
                cCommand=cComm1+cComm2;
                db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()});
                if (oArticulo.getTrz().trim().equals("1")&&!pcShTipoTRZ.trim().equals("0")){
                    //añado las lineas de Trazabilidad
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr = db.rawQuery(cComm1, null);
                    if (rdr.moveToFirst()) {
                        do {
                            iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
                            cComm1="INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
                            cComm2=String.format(Locale.getDefault(),"%d", gestorINVENTATRZ.siguienteID())+",?,"+oInventa.getiPrese()+","+String.format(Locale.getDefault(),"%d",iLineaLibreTRZ)+","+MdShared.floatToString(rdr.getInt(12),0)+","+MdShared.floatToString(0.0f,0);
                            cComm2=cComm2+","+MdShared.floatToString(rdr.getFloat(11), piDeciCan)+",?,?,?,?,?)";
                            cCommand=cComm1+cComm2;
                            db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr.getString(4).trim(),20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    //borro TmpONE porque ya han sido incluidas
                    db.delete("TmpONE", null, null);
                }
            }
        }catch (Exception e){
            AvisoYN("ERROR (ReGrabaLinea)",e.getMessage(),getActivity());
            lOk=false;
        }
        return(lOk);
    }

    /**
     * With an empty article field this closes the screen through FinDOCU. Otherwise it resets
     * every entry field, the barcode state and TmpONE, and sets piFoco to 1 so focus returns to
     * the article field.
     */
    private void Cancelar() {
        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        }else{
            etArticulo.setText("");
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plEAN=false;
            plYaArti=false;
            piFoco=1;
            plBarras=false;
            pcAgruBarras="";
            gestorONE.Acerado();
            oTmpONE =null;
            PonerFoco();
        }
    }

    /**
     * Routes a scan by length. Over 15 characters goes to DialogoEAN; 8, 12, 13 or 14 goes to
     * LeeBarras; any other length clears the field silently. For example, 11 characters is cleared
     * and 14 is looked up.
     */
    private void LeidoScan(String cLeido) {
        int iLargo;
        iLargo=cLeido.length();
        if (iLargo>15){
            //Leemos en DIALOGO EAN
            DialogoEAN(cLeido);
        }else{
            if(iLargo==13||iLargo==8||iLargo==14||iLargo==12){
                LeeBarras(cLeido);
            }else{
                etArticulo.setText("");
                etArticulo.requestFocus();
            }
        }
    }

    /**
     * The code is passed through LPAD to width 15 and matched against CODBARR. No match reports a
     * missing article, one match opens that article with its presentation padded to three digits,
     * and several open the chooser. pcAgruBarras keeps the last matching row's value.
     */
    private void LeeBarras(String cCodigo){
        String cArt, cQuery;
        int iNum, iPress;
        Cursor rdr;
        cArt="";
        iNum=0;
        iPress=0;
        try{
            pcAgruBarras="";
            cCodigo=MdShared.LPAD(cCodigo,15);
            cQuery="SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            rdr = db.rawQuery(cQuery, new String[]{cCodigo});
            if(rdr.moveToFirst()){
                do{
                    cArt=rdr.getString(2);
                    iPress=rdr.getInt(3);
                    pcAgruBarras=rdr.getString(4);
                    iNum=iNum+1;
                }while(rdr.moveToNext());
            }
            rdr.close();
            if (iNum!=0){
                if (iNum>1){
                    EligeDialogoBarras(cCodigo);
                }else{
                    LocalizadoArt(cArt, String.format(Locale.getDefault(), "%03d", iPress));
                }
            }else{
                DialogoAviso("","Artículo inexistente", "",false);
                Limpia();
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the user pick among several articles sharing one barcode. The answer comes back through
     * setDevolver.
     */
    private void EligeDialogoBarras(String cBarras) {
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false);
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = cBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(), "");
    }

    /**
     * Chooser answer: only "Y" with a non-empty article continues; anything else clears. The
     * chooser is dismissed in both cases.
     */
    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {
        plTesteandoEAN = false;
        if (cResp.trim().equals("Y") && !cArt.trim().equals("")) {
            LocalizadoArt(cArt,cPress);
        }else{
            Limpia();
        }
        BarrDialogo.dismiss();
    }

    /**
     * Shared end of the barcode paths. plBarras is set before the lookup so the quantity dialog
     * treats the entry as scanned.
     */
    private void LocalizadoArt(String cArt, String cPress){
        try {
            pcCodArt=cArt;
            pcPrese=cPress;
            plBarras=true;
            if (leeArt(cArt, cPress)){
                if (TestArticulo()){
                    PintaArticulo();
                    DialogoLin(false);
                }else{
                    Limpia();
                }
            }else{
                DialogoAviso("","Artículo inexistente", "",false);
                Limpia();
            }
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every manager wraps the current db handle, so they must be rebuilt whenever the database is
     * reopened.
     */
    private void CargaGestores(){
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorART = new GestorArt(db);
        gestorAUDI= new GestorAuditoria(db);
        gestorINVENTA = new GestorInventa(db);
        gestorINVENTATRZ= new GestorInventaTRZ(db);
        gestorALMA= new GestorAlmacen(db);
        gestorONE= new GestorTmpONE(db);
    }

    /**
     * False both when no GENERALES row is returned and when reading it fails.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return(oGeneral != null);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return(false);
        }
    }

    private boolean CargaAgente() {
        try {
            // The agent code comes from the general settings, so CargaGenerales must have
            // succeeded first.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente == null){
                return (false);
            }else{
                return (true);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return (false);
        }
    }

    /**
     * Removes the catalogue's stored division, family, filter and position keys so the next
     * catalogue visit starts fresh.
     */
    public void DeleteCataPosi(){
        SharedPreferences prefe=getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro").remove("SubFiltro")
                .remove("posiArt").remove("divCata").remove("famCata").remove("subfCata").remove("posiCata").commit();
    }

    public void leeParametros() {
        SharedPreferences prefe=this.getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plCalMaxUV= prefe.getBoolean("MaxUV", true);
    }

    /**
     * Shows the shared dialogo_comun layout. Every call in this class passes lYesNo false, which
     * shows only the Aceptar button; that button dismisses the dialog and restores focus. This
     * path does not block, so a caller's following Limpia runs at once.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        try {
            if (lYesNo){
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Throwing from the handler unwinds the nested Looper.loop below, which is
                        // how a yes/no answer returns control.
                        throw new RuntimeException();
                    }
                });
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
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
            tvMensa.setText(cMensaje);
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            Button no = (Button) customDialog.findViewById(R.id.btNo);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul=false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            Button si = (Button) customDialog.findViewById(R.id.btSi);
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul=true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            Button acep = (Button) customDialog.findViewById(R.id.btAceptar);
            acep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
            if (lYesNo){
                try {
                    Looper.loop();
                } catch (RuntimeException e2) {//Here we receive the message to kill!
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            customDialog.dismiss();
        }
    }

    /**
     * Non-blocking notice with a fallback title when none is given. Accepting it restores focus
     * through PonerFoco.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        PonerFoco();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public boolean AvisoYN(String title, String message, Context context) {
        // Created with the calling thread's looper, the one the nested loop below runs.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();
        try {
            // Runs a nested message loop so this call blocks until the user answers. Either button, or a
            // cancel, makes the handler throw, which ends the loop and lets the method return plResul.
            Looper.loop();
        } catch (RuntimeException e2) {
            //recibimos un mensaje de cierre
        }
        // DialogoLin relies on this value after its INACTIVO prompt; the error callers ignore it.
        return (plResul);
    }

    /**
     * The notice is shown and the activity is finished immediately after, without waiting for the
     * user.
     */
    private void CerrarActivity(String cMensa) {
        Aviso("", cMensa);
        getActivity().finish();
    }

    /**
     * Returns focus to the field recorded in piFoco, defaulting to the article field.
     */
    private void PonerFoco(){
        switch (piFoco){
            case 1:
                etArticulo.requestFocus();
                break;
            case 2:
                etPrese.requestFocus();
                break;
            default:
                etArticulo.requestFocus();
        }
    }

    /**
     * Opens a writable handle; on failure it shows a toast and returns false, leaving db unset.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return(true);
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return(false);
        }
    }

    /**
     * Commas become dots before parsing, so only whole numbers succeed: " 12 " → 12, while "1,5"
     * and "abc" both give 0.
     */
    private int StringToInteger(String cValor) {
        int iRes;
        try{
            cValor=cValor.trim();
            cValor=cValor.replace(",",".");
            iRes = Integer.parseInt(cValor);
        } catch(NumberFormatException e){
            iRes=0;
        }
        return(iRes);
    }

    /**
     * Starts editing a recorded line. It loads the Inventa row and its article with the
     * presentation padded to three digits, then opens the quantity dialog with lModifica true.
     * Each failed step shows which object was missing and cancels.
     */
    public void Modifica(String cCod, int iPress){
        try{
            oInventa=gestorINVENTA.leeInventa(cCod,iPress);
            if (oInventa != null){
                oArticulo = gestorART.leeArt(cCod,String.format(Locale.getDefault(),"%03d",iPress), plCalMaxUV);
                if (oArticulo != null){
                    pcCodArt=oArticulo.getCodigo();
                    pcPrese=String.format(Locale.getDefault(),"%03d",oArticulo.getPrese());
                    if (TestArticulo()){
                        PintaArticulo();
                        DialogoLin(true);
                    }else{
                        Aviso("Modificación de linea", "Test Artículo erróneo");
                        Cancelar();
                    }
                }else {
                    Aviso("Modificación de linea", "Objeto Artículo erróneo");
                    Cancelar();
                }
            }else{
                Aviso("Modificación de linea", "Objeto Linea erróneo");
                Cancelar();
            }
        } catch (Exception e) {
            Aviso("Error", e.getMessage());
        }
    }

    /**
     * Ends the entry by closing the database and the activity.
     */
    private void FinDOCU() {
        Salida();
    }

    /**
     * db is closed before the adapter; onActivityResult checks db.isOpen and reopens it if a
     * result still arrives.
     */
    private void Salida(){
        if(db != null){
            db.close();
        }
        myBDAdapter.close();
        this.getActivity().finish();
    }

    @Override
    public void setOnFINSubmitListener(boolean lOkey) {
        // Records only a positive confirmation; false leaves plKEY unchanged.
        if (lOkey){
            plKEY=true;
        }
    }

}
