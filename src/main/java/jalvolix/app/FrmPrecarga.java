/*
 * Runs the pre-load (Precarga) screen as a Fragment. An article and presentation can be resolved
 * by typing, Enter, the OK button, a barcode or a launched list, and each path ends in leeArt,
 * TestArticulo, PintaArticulo and DialogoLin, which opens PrecaDialogFragment. That dialog's
 * submit callback inserts or rewrites the Precarga row and asks the host, through PintarListener,
 * to repaint. The options menu rebuilds the whole Precarga table in background tasks from stock
 * rows, sales documents or a stored pattern, turns it into a TrasCab/TrasLin transfer while
 * updating stock, deletes it, or opens the screens that consult or send it. All work uses one
 * SQLiteDatabase opened in onCreateView and handed to the Gestor* managers, and fields such as
 * oArticulo, piMax and plResul carry results from one step to the next.
 */
package jalvolix.app;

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
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import jalvolix.adapters.ComboAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPrecarga;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.bbdd.GestorTrasCAB;
import jalvolix.bbdd.GestorTrasLIN;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Precarga;
import jalvolix.beans.TmpONE;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoClaveActi;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.PrecaDialogFragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Pre-load entry screen. An article code, plus a presentation when the article has one, is
 * resolved from typing, Enter, barcode dialogs or launched lists, and then handed to the line
 * dialog. It receives results from the presentation, EAN, key and barcode dialogs.
 *
 * Fragment that rebuilds the Precarga table from the non-annulled orders. It also acts as the
 * submit listener for the four dialogs it implements.
 *
 * Fragment that builds the Precarga table from Almacen and Articulos and receives submit callbacks
 * from four dialogs.
 */
public class FrmPrecarga extends Fragment  implements PrecaDialogFragment.onSubmitListener
         , DialogoEAN.onSubmitListener
        , DialogoClave.onSubmitListener
        , DialogoBarras.onSubmitListener
       {




    

// constantes
private static final int piMAuto = Menu.FIRST;
/**
 * Menu item ids start at Menu.FIRST, which is 1, so the generate, consult, update, send and cancel
 * items get 1 to 5; onOptionsItemSelected switches on these same constants, so they must stay
 * distinct.
 */
private static final int piMImpReca = Menu.FIRST+1;
private static final int piMActu = Menu.FIRST +2;
private static final int piMEnvio = Menu.FIRST + 3;
private static final int piMAnula = Menu.FIRST+4;
//

// controles
private EditText etPrese;
/**
 * Article code field: the focus and key listeners set up in eventosEDIT start every typed lookup
 * from it, and its keyboard type follows the general settings read in LeeParametros.
 */
private EditText etArticulo;
private ImageButton ImgBlupa;
/**
 * Description and summary of the resolved article, filled by PintaArticulo and emptied by Inicio,
 * Limpia and Cancelar; DialogoLin copies their current text into the line dialog, so they must be
 * painted before it opens.
 */
private TextView tvDescripcion;
private TextView tvRes;
private TextView tvTacto;
private Button btnOKPantalla;
/**
 * Reassigned by DialogoGenera and DialogoActu to the generate button of whichever dialog was built
 * last.
 */
private Button btnOkDialogo;
/**
 * Pattern-number block of the generation dialog, made visible only while the pattern option is
 * checked.
 */
private LinearLayout lyPatron;
private RadioButton rb1;
private RadioButton rb2;
private RadioButton rb3;
private RadioButton rbp1;
private RadioButton rbp2;
private RadioButton rbp3;
private RadioButton rbp4;
private RadioButton rbp5;
private RadioButton rbp6;
private RadioButton rbp7;
private RadioGroup rdgGrupo1;
/**
 * Kept as fields so the submit callbacks of the barcode chooser and the EAN dialog can dismiss the
 * dialog that called them.
 */
DialogoBarras BarrDialogo;
DialogoEAN EANDialogo;
/**
 * One progress dialog, created in onCreateView and reconfigured by every background task in its
 * onPreExecute.
 */
ProgressDialog dialogCC;
// controles
//
// objetos
private General oGeneral;
/**
 * Article from the last successful leeArt; NuevaLinea and RegrabaLinea read its packaging codes,
 * so it must still be the article of the line being saved when the line dialog submits.
 */
private Articulo oArticulo;
/**
 * Line loaded by Modifica; DialogoLin passes it to the line dialog and, in modify mode, takes the
 * article code and presentation from it.
 */
private Precarga oPre;
private GestorBD myBDAdapter;
/**
 * Handle from GestorBD.getWritableDatabase in AbrirBD; each manager built in CargaGestores is
 * given this same handle, so replacing db also means rebuilding them.
 */
private SQLiteDatabase db;
private GestorGeneral gestorGEN;
private GestorPrecarga gestorPRE;
private GestorArt gestorART;
private GestorTrasLIN  gestorTRASLIN;
private GestorTrasCAB gestorTRASCAB;
private GestorAgente gestorAGE;
private GestorAlmacen gestorALMA;
private GestorAuditoria gestorAUDI;
private GestorTmpONE gestorONE;
/**
 * Row with index 1 of the temporary table, read just before the line dialog opens; Cancelar drops
 * it.
 */
private TmpONE oTmpONE;
/**
 * Packaging article from the last leeArt or leeArtEnv lookup; the generation tasks read its tare
 * right after leeArtEnv returns true.
 */
private Articulo oArtEnv;
/**
 * Agent read with the agent code held in oGeneral; its VAR string also supplies the default
 * warehouse and is passed to the article list and the line dialog.
 */
private Agente oAgente;
// objetos
//
// var nivel clase
private int piAlmaActu;
/**
 * Outputs of fxTamC, written into fdPreTamC and fdPreTamU of each generated row; the tasks zero
 * them before each call.
 */
private float pdTamC;
private float pdTamU;
/**
 * Article code and presentation of the current lookup; TestArticulo writes both back into the two
 * fields, and DialogoLin replaces them in modify mode.
 */
private String pcCodArt;
/**
 * Grouping from the last barcode row read, passed to the line dialog together with plBarras.
 */
private String pcAgruBarras;
/**
 * Combo item used by DialogoActu: the spinner items are built into it and the selected one is read
 * back from it.
 */
private Combo oCombo;
/**
 * Progress-bar maximum, set by NumeroLin, NumeroLinPat, NumeroLinPre or NumeroArticulos in each
 * task's onPreExecute, before doInBackground runs.
 */
private int piMax;
/**
 * '0' when the LinNoTRZRec preference is true, '1' otherwise; written into fcTralPreparada of
 * every transfer line.
 */
private String pcPreparaLin;
/**
 * Read from the MaxUV preference with true as default and passed to every gestorART.leeArt call.
 */
private boolean plCalMaxUV;
private String pcPrese;
/**
 * Generation mode chosen in DialogoGenera: '1' runs PrssAutoCero, '2' PrssAutoVentas and '3'
 * PrssAutoPatron; pcRegeDia holds the pattern number '1' to '7' or stays empty.
 */
private String pcRege;
private String pcRegeDia;
/**
 * Quantity decimals from oGeneral, passed to FloatToString for quantity and tare columns and to
 * the dialogs.
 */
private int piDeciCan;
/**
 * 1 when the article field last gained focus, 2 for the presentation field; PonerFoco returns
 * focus there after a notice, and consultaArticulos only sends the presentation filter when it is
 * 2.
 */
private int piFoco;
/**
 * Parsed from characters 7 to 9 of the agent's VAR string; DialogoActu preselects this warehouse
 * in its spinner.
 */
private int piParAlmacen; // Almacen por defecto
/**
 * True once the code came from a barcode or the barcode chooser; Cancelar resets it, Limpia does
 * not.
 */
private boolean plBarras;
private boolean plHayImg; //Si la empresa tiene imagenes
/**
 * Set by a task once at least one row is written; onPostExecute shows the success notice only
 * then, and PrssActu also empties Precarga only then.
 */
private boolean plHecho;
/**
 * True when PatronTer has at least one row; otherwise the pattern option of the generation dialog
 * is disabled and greyed.
 */
private boolean plPatron;
/**
 * Answer of the last yes/no dialog. AvisoYN and the yes/no mode of DialogoAviso run a nested
 * message loop and return only after a button is pressed, so callers read this right after the
 * call.
 */
private boolean plResul;
/**
 * Catalogue flag read by pulsadoCatalogo from the preference 'catalogo', default true;
 * onActivityResult only reads the catalogue pick when it is true.
 */
private boolean plShCatalogo;
/**
 * True while the EAN dialog or the barcode chooser is open; the article field's focus-loss handler
 * then skips its 'not found' warning, and both dialog callbacks set it back to false.
 */
private boolean plTesteandoEAN;
/**
 * Set by the cancel button or by ArrasTrado; while it is true, the article field's focus-gain
 * branch no longer resets state or forces the keyboard open.
 */
private boolean plCerrado = false;
/**
 * Set true by PulsaOK and false by the Enter and focus-loss paths of the article field; other
 * paths leave it unchanged. DialogoLin passes it to the line dialog as plValidadoBoton.
 */
private boolean plPulsaOK = false;
/**
 * Request code for the article list and the catalogue; onActivityResult compares against it after
 * the fixed codes 3, 4 and 5.
 */
private int icodResp = 1;
/**
 * These hold the tara, quantity and tara value of each envase level (Alm, Bas, Log, Com, Csm,
 * Pes), and they are written into each Precarga row.
 *
 * Tare of each of the six packaging levels (Alm, Bas, Log, Com, Csm, Pes). The generation
 * tasks reset them for each row, and a lookup that succeeds sets its level.
 */
float ldzzEnvAlmTar = 0.0F;
float ldzzEnvBasTar = 0.0F;
float ldzzEnvLogTar = 0.0F;
float ldzzEnvComTar = 0.0F;
float ldzzEnvCsmTar = 0.0F;
float ldzzEnvPesTar = 0.0F;
/**
 * Capacity of each packaging level, read from the fdArtCanE* columns of every source row; any
 * value of zero or below is replaced by 1 before it is written.
 */
float ldzzEnvAlmCan = 0.0F;
float ldzzEnvBasCan = 0.0F;
float ldzzEnvLogCan = 0.0F;
float ldzzEnvComCan = 0.0F;
float ldzzEnvCsmCan = 0.0F;
float ldzzEnvPesCan = 0.0F;
/**
 * Tare of each packaging level in text form, as returned by getVArTara(). The default is "0".
 *
 * Tara values kept as text and written quoted. They start at "0".
 */
String lczzEnvAlmTav = "0";
String lczzEnvBasTav = "0";
String lczzEnvLogTav = "0";
String lczzEnvComTav = "0";
String lczzEnvCsmTav = "0";
String lczzEnvPesTav = "0";
/**
 * Reset to 0 in each task's onPreExecute; doInBackground sets 1 on any exception, and
 * onPostExecute then closes the activity with an error message.
 */
private Integer piERROR_CODE = 0; // Codigo de error del proceso
/**
 * Handler used by the yes/no mode of DialogoAviso; its callback throws to leave the nested
 * Looper.loop.
 */
private Handler handler = null;
/**
 * Shared by the notice, cancel, generate and update dialogs; each builder replaces it, so only the
 * most recent one is reachable from here.
 */
private Dialog customDialog = null;
// var nivel clase
//
private boolean plYaArti;

// Hago el interfaz con la actividad
public interface PintarListener {
    /**
     * Called after a 'ReGrabar' submit, in place of moving focus back to the article field.
     */
    public void MoveraSRCD();
    /**
     * Called with a numeric code and the open database after a line is inserted (88), rewritten
     * (999) or after returning from request 3 (111).
     */
    public void PintamosLinea(int r,SQLiteDatabase dbb);
}
/**
 * Host activity, stored in onAttach and used for both repaint callbacks.
 */
PintarListener mCallback;

    /**
     * A host that does not implement PintarListener is rejected with a RuntimeException before the
     * cast runs, so after a normal attach mCallback is the host itself.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if (!(activity instanceof PintarListener)) {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    /**
     * Only defers to the base class; onCreateView locks the screen to portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


/**
 * Arguments are attached only when non-null.
 */
public static FrmPrecarga newInstance(Bundle arguments, int index) {
    FrmPrecarga fragment = new FrmPrecarga();
    if (arguments != null) {
        fragment.setArguments(arguments);
    }
    return fragment;
}


     /**
      * Same as the cancel button without setting plCerrado: Cancelar clears the entry or, on an
      * empty article field, asks whether to end the pre-load, and then the saved catalogue
      * position keys are removed.
      */
     public void backButtonWasPressed () {
         Cancelar();
         DeleteCataPosi();
     }



/**
 * Builds the screen and then loads data in a fixed order: open the database, build the managers,
 * read the general settings, read the agent, read parameters, derive the default warehouse, set
 * the title and clear the entry fields. A failure at any step ends in CerrarActivity with a
 * message.
 */
@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	View view = inflater.inflate(R.layout.pantalla_recarga, container, false);

    Activity a = getActivity();
    if (a != null)
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // Keeps the soft keyboard visible whenever the window gets focus, since entry starts in the
      // article field.
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    // Created once here because the four background tasks reuse it rather than building their own.
    dialogCC = new ProgressDialog(getActivity());
	setHasOptionsMenu(true);
        etArticulo = (EditText) view.findViewById(R.id.etCodigArt);
        etPrese = (EditText) view.findViewById(R.id.etPrese);
        // The presentation field stays unfocusable until a looked-up article turns out to have
        // presentations.
        etPrese.setFocusable(false);
        ImgBlupa = (ImageButton) view.findViewById(R.id.btnbuscar);

        tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcion);
        tvRes = (TextView) view.findViewById(R.id.tvRes);
        tvTacto = (TextView) view.findViewById(R.id.tvtacto);

        btnOK = view.findViewById(R.id.btnOK);
        btnCancelar = view.findViewById(R.id.btnCancelar);
        btnCatalogo = view.findViewById(R.id.btCata);
        // The catalogue button is shown only when the static FrmStart.lshCatalogo flag is set.
        if (!FrmStart.lshCatalogo) {
            btnCatalogo.setVisibility(View.GONE);
        }
        else
            btnCatalogo.setVisibility(View.VISIBLE);

        btnOK.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PulsaOK();
        }
    });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Set before Cancelar so the focus request made by PonerFoco does not run the article
            // field's reset-and-keyboard branch again.
            plCerrado = true;
            Cancelar();
            DeleteCataPosi();
        }
    });

        btnCatalogo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            consultaCatalogo();
        }
    });


     ImgBlupa.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             consultaArticulos();
         }
     });

            // Registers the focus and key listeners of both fields; it must run after the fields
            // are found above.
            eventosEDIT();


            // Listener for the key dialog opened by TestClave: a valid key opens the send screen,
            // any exception from that is dropped, and the dialog is cancelled in every case.
            myListener = new DialogoClaveActi.ClaveListener()
            {
                public void finDialogoKK(boolean lValido){
                    if (lValido) {
                        try {
                            LanzarEnvio();
                        }
                        catch (Exception ex) {
                        }
                    }
                    cdd.cancel();

                }
            };


// Each step needs the one before: the managers need db, CargaAgente uses the agent code from
// oGeneral, LeeParametros reads oGeneral, and the default warehouse comes from oAgente.
if (AbrirBD()) {
    CargaGestores();
	if (CargaGenerales())
	{
	  if (CargaAgente())
	  {

          LeeParametros();
          // For example, if characters 7 to 9 of the VAR string are "012", the default warehouse
          // is 12; anything that does not parse gives 0.
          piParAlmacen = StringToInteger(oAgente.getVAR().substring(7, 10));

            getActivity().setTitle("Precarga");

          // Reached only when every load step succeeded.
          Inicio();
	  }
	  else
	  {
          CerrarActivity("Agente " + oGeneral.getAge()+ " no encontrado.");
	  }
	     
	}
	else
		CerrarActivity("ERROR en tabla GENERALES");
			
}
else
    CerrarActivity("No existe BD");

        return view;


	}
	



/**
 * Empties the three article labels and puts the cursor in the article field; the fields' own
 * contents are left as they are.
 */
private void Inicio() {

    tvDescripcion.setText("");
    tvRes.setText("");
    tvTacto.setText("");

    etArticulo.requestFocus();
}

/**
 * Reads the quantity decimals, chooses the article keyboard type and loads two preferences from
 * the 'parametros' store.
 */
private void LeeParametros()
{
    piDeciCan = oGeneral.getDeciCan();

    // controlamos si queremos que el codigo sea con teclado numerico o alfabetico
    if (!FrmStart.lshEan) {
        // The character at index 6 of oGeneral.getPlus() picks the keyboard: "0" gives a numeric
        // one; any other value, or EAN mode, gives a text keyboard.
        if (oGeneral.getPlus().substring(6, 7).equals("0")) {
            etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else
            etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
    }
    else
        // con EAN hay que poner alfanumerico
        etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);


    SharedPreferences prefe = getActivity().getSharedPreferences(
            "parametros", Context.MODE_PRIVATE);


    // The stored boolean is inverted into a text flag: true gives "0", false gives "1".
    boolean lPreparaLin = prefe.getBoolean("LinNoTRZRec", false);
    if (lPreparaLin)
        pcPreparaLin = "0";
    else
        pcPreparaLin = "1";

    // The default is true when the preference has never been saved.
    plCalMaxUV = prefe.getBoolean("MaxUV", true);



}
/**
 * Sets piMax to the highest fiArt_Ind in Articulos plus one, for PrssAutoCero's progress bar; if
 * no row can be read it stays at 1.
 */
private void NumeroArticulos()
{
    int ultimoPed = 0;
    Cursor c = db.rawQuery("SELECT MAX(fiArt_Ind) FROM Articulos", null);

    if (c.moveToFirst()) {
        ultimoPed = c.getInt(0);
        c.close();
    }

    piMax = ultimoPed+1;

}



/**
 * Inflates the shared frm_start menu and appends the five pre-load items using the id constants.
 */
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
{
getActivity().setTitle("Precarga");
getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
	menu.add(0, piMAuto, 0, "Genera Automáticamente").getIntent();
    menu.add(0, piMImpReca, 0, "Consulta Precarga").getIntent();
    menu.add(0, piMActu, 0, "Actualiza Precarga").getIntent();
    menu.add(0, piMEnvio, 0, "Envia Precarga").getIntent();
    menu.add(0, piMAnula, 0, "Anula Precarga").getIntent();
	super.onCreateOptionsMenu(menu,inflater);
}

/**
 * Generate opens DialogoGenera, consult opens FrmAcotaPrecarga, update goes through GenerarActu,
 * send opens FrmCommPre and cancel asks for confirmation; other ids go to the base class.
 */
public boolean onOptionsItemSelected(MenuItem item)
{
   Intent i;

    switch (item.getItemId())
    {
    case piMAuto:
          GenerarPreca();
          return true;
    case piMImpReca:
        i = new Intent(getActivity(),FrmAcotaPrecarga.class);
        startActivity(i);
        return true;
        case piMActu:
         GenerarActu();
        return true;
    case piMEnvio:
        // When the licence code is "DRT", a pre-load that gestorPRE reports as already sent needs
        // a key first; for any other licence the send screen opens straight away.
        if (FrmStart.cshLicencia.equals("DRT")) {
            // si ya se envió precarga, exigimos clave
            if (gestorPRE.PreEnviada()) {
                TestClave();
            } else {
                // llamamos a la pantalla de envio
                i = new Intent(getActivity(),FrmCommPre.class);
                startActivity(i);
            }
        }
        else {
            i = new Intent(getActivity(), FrmCommPre.class);
            startActivity(i);
        }
        return true;
    case piMAnula:
        // Opens a confirmation dialog; the table is emptied only if the user presses yes.
        DialogAnu();
        return true;

    default:
		return super.onOptionsItemSelected(item);
    }
}


public static void onBackPressed() {
}


    /**
     * Key dialog created by TestClave; myListener cancels it when it finishes.
     */
    DialogoClaveActi cdd;
    public DialogoClaveActi.ClaveListener myListener;
    private Button btnOK;
    private Button btnCancelar;
    private Button btnCatalogo;

    /**
     * Installs focus and Enter handling on both entry fields. Each successful path ends in
     * TestArticulo, PintaArticulo and DialogoLin, and each failure shows a warning and calls
     * Limpia.
     */
    public void eventosEDIT() {
        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Looks up only when focus leaves a non-empty field whose article is not painted
                // yet; plYaArti stops a second lookup when focus leaves after the line dialog
                // opens.
                if (!hasFocus&&!plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        // An article with presentations sends the cursor to the presentation field
                        // instead of opening the line dialog.
                        if (TienePrese(etArticulo.getText().toString()) ) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        } else {
                            // Without presentations the presentation is fixed to "000" and the
                            // lookup goes straight on to the line dialog.
                            etPrese.setFocusable(false);
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            plPulsaOK=false;
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("","", 0);
                            }  else {Limpia();}
                        }
                    } else {
                        // The code was not found with presentation "000" but it has presentations,
                        // so the presentation field is made focusable and becomes the next focus
                        // target, without requesting focus.
                        if (etPrese.getText().toString().equals("000") &&  TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                        } else {
                            // The warning is skipped while an EAN or barcode dialog is open, since
                            // losing focus to that dialog is expected.
                            if (!plTesteandoEAN)   {DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();}
                        }
                    }
                } else {
                    // Reached on focus gain, but also when focus is lost with an empty field or
                    // with an article already painted.
                    if (!plCerrado) {
                        piFoco = 1;
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals("")) {
                            // On an empty field the keyboard type is rebuilt from the settings: in
                            // EAN mode the type is text, with a phone-style raw layout when the
                            // setting character is "0".
                            gestorONE.Acerado();
                            if (!FrmStart.lshEan) {
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            } else {

                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                }
                            }

                            // Forces the keyboard open, since focus may come back here after a
                            // dialog has hidden it.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }
                }
            }
        });


        // Enter runs the same steps as losing focus, except that an unknown code longer than seven
        // characters is tried as a barcode before giving up.
        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((arg1 == KeyEvent.KEYCODE_ENTER)&&(!etArticulo.getText().toString().trim().equals(""))) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                pcPrese = etPrese.getText().toString();
                                plPulsaOK=false;
                                if (TestArticulo()) {
                                    PintaArticulo();
                                    DialogoLin("","", 0);
                                } else {Limpia();}
                            }
                        } else {
                            if (etPrese.getText().toString().equals("000") &&  TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etArticulo.setNextFocusDownId(R.id.etPrese);
                            } else {
                                // Codes of eight or more characters go to LeidoScan, which checks
                                // their length again; shorter unknown codes get the warning.
                                if (etArticulo.getText().toString().trim().length() > 7) {
                                    LeidoScan(etArticulo.getText().toString().trim());
                                } else {DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();}
                            }
                        }
                        // Returning true consumes Enter so it does not also move focus and fire
                        // the focus-loss lookup.
                        return true;
                    }
                }
                return false;
            }
        });


        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Posted so the keyboard request runs after the focus change has settled; it is
                // posted on both gain and loss.
                etPrese.post(new Runnable() { public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                }});

                // With a presentation typed, losing focus looks up the article and presentation
                // together.
                if (!hasFocus&&!plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese  = etPrese.getText().toString();
                        if (TestArticulo()) {
                            PintaArticulo();
                            DialogoLin("","", 0);
                        } else {Limpia();}
                    } else {
                        DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
                    }
                } else {
                    // Focus gain records the presentation field for PonerFoco and allows a new
                    // lookup.
                    piFoco = 2;
                    plYaArti = false;
                }
            }
        });

        etPrese.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((arg1 == KeyEvent.KEYCODE_ENTER)&&(!etArticulo.getText().toString().trim().equals(""))) {
                        if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese  = etPrese.getText().toString();
                            // Enter pads the presentation to three digits for display, for example
                            // "5" becomes "005".
                            etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese) ));
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("","", 0);
                            } else {Limpia();}
                        } else {
                            DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

    }


    /**
     * Copies pcCodArt and pcPrese into the two fields and records whether the article has an image
     * for the line dialog. With cMensa left empty it returns true; an exception shows a toast and
     * gives false.
     */
    public boolean TestArticulo() {
        try {
            plHayImg=false;
            String cMensa;

            etArticulo.setText(pcCodArt); etPrese.setText(pcPrese);


            cMensa="";

            if (cMensa.trim().equals("")) {


                //Comprobamos que tenga imagen
                if (gestorART.TieneIMG(pcCodArt,pcPrese)) {
                    plHayImg=true;
                }

                return true;
            } else {DialogoAviso("Articulo no gestionable",cMensa,"",false);etArticulo.setText("");}

        } catch(Exception ex) {
            Toast.makeText(getActivity(), (CharSequence)ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        return false;
    }


    /**
     * plYaArti marks the article as painted so the focus-loss handlers do not run the lookup
     * again.
     */
    private void PintaArticulo () {
        tvDescripcion.setText(oArticulo.getDes());
        tvRes.setText(oArticulo.getRes());
        tvTacto.setText("");
        plYaArti = true;

    }


    /**
     * Opens the article list for a result under icodResp; onActivityResult then reads the 'codigo'
     * and 'prese' extras.
     */
    public void consultaArticulos() {
        try {

            String cArtPress = "";
            // The current code is sent as a presentation filter only when the presentation field
            // had focus and the article has presentations; otherwise an empty string is sent.
            if (piFoco == 2 &&
                    !etArticulo.getText().toString().trim().equals("") &&
                    TienePrese(etArticulo.getText().toString()) ) {
                cArtPress = etArticulo.getText().toString();
            }

            Intent i = new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor","");
            i.putExtra("agevar",oAgente.getVAR());
            i.putExtra("tipo","");
            i.putExtra("decican",oGeneral.getDeciCan());
            i.putExtra("presentaciones",cArtPress);

            startActivityForResult(i,icodResp);
        } catch(Exception ex) {
            Toast.makeText(getActivity(), (CharSequence)ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Clears the 'siCata' and 'filtros' preferences before opening the catalogue grid, so the grid
     * starts without them set.
     */
    public void consultaCatalogo() {
        try {
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();
            Intent in = new Intent(getActivity(), FrmGridViewCata.class);

            Bundle bundle 	= new Bundle();
            bundle.putInt("CODIGO",1);
            bundle.putInt("filtro",1);
            in.putExtras(bundle);
            startActivityForResult(in,icodResp);
        } catch(Exception ex) {
            Toast.makeText(getActivity(), (CharSequence)ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles results of the launched screens, testing conditions in order: request 3 repaints,
     * result 2 does nothing, request 5 with result 8 ends or continues, requests 4, 5 and icodResp
     * with RESULT_OK look up the returned article, and anything else reads a catalogue pick from
     * preferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The database may have been closed while another screen ran, so it is reopened and the
        // managers rebuilt, since each manager keeps the handle it was built with.
        if (!db.isOpen()) {AbrirBD(); CargaGestores();}

        // Request 3 repaints through the host whatever result comes back.
        if (requestCode == 3) {
            mCallback.PintamosLinea(111,db);
        }
        else if (resultCode == 2) {
            // sin acción
        }
        else if (requestCode == 5 && resultCode == 8) {
            // "FIN" asks whether to end the pre-load and "CONTINUA" clears the entry; any other
            // code only overwrites pcCodArt.
            pcCodArt    = intent.getExtras().get("codigo").toString();
            if (pcCodArt.trim().equals("FIN")) {
                FinDOCU();
            } else if (pcCodArt.trim().equals("CONTINUA")) {
                Limpia();
            }

        }
        else if ((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK) {
            // Both extras must be present: a missing one makes getExtras().get return null, and
            // calling toString on it throws.
            pcCodArt    = intent.getExtras().get("codigo").toString();
            pcPrese     = intent.getExtras().get("prese").toString();
            if (leeArt(pcCodArt,pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("","", 0);
                } else {Limpia();}
            } else {
                DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
            }
        }
        else if (requestCode == icodResp && resultCode == Activity.RESULT_OK) {
            // A list or catalogue opened with icodResp (1) that returns RESULT_OK lands here; a
            // cancelled one falls through to the catalogue branch below.
            pcCodArt    = intent.getExtras().get("codigo").toString();
            pcPrese     = intent.getExtras().get("prese").toString();
            if (leeArt(pcCodArt,pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("","", 0);
                } else {Limpia();}
            } else {
                DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
            }
        }
        else {
            // The catalogue may report its pick through preferences instead of an intent;
            // pulsadoCatalogo loads that pick and clears it.
            pulsadoCatalogo();
            if (plShCatalogo) {
                if (leeArt(pcCodArt,pcPrese)) {
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("","", 0);
                    } else {Limpia();}
                } else {
                    Limpia();
                }
            }
        }

    }

    /**
     * Reads the catalogue pick and the catalogue flag, then removes the two pick keys so an old
     * pick cannot be reused; missing keys give empty strings.
     */
    public void pulsadoCatalogo() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcCodArt = prefe.getString("codigoArt","");
        pcPrese = prefe.getString("presentacion","");
        plShCatalogo = prefe.getBoolean("catalogo", true);
        prefe.edit().remove("codigoArt").remove("presentacion").commit();
    }

    /**
     * Clears the entry and the temporary table but keeps plBarras, pcAgruBarras and piFoco, unlike
     * Cancelar.
     */
    public void Limpia() {
        gestorONE.Acerado();
        etArticulo.setText("");
        etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        // Asks for the keyboard again, since a notice dialog may have hidden it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();
    }



    //Extrae un articulo de este código (string) de artículo
    private boolean leeArt(String cCodigo,String cDE ) {
        // Sets oArticulo as a side effect: a failed lookup leaves it null, while an exception
        // shows a toast and leaves it unchanged.
        try {
            return (oArticulo = gestorART.leeArt(cCodigo,cDE,plCalMaxUV))!=null;
        } catch(Exception ex) {
            Toast.makeText(getActivity(), (CharSequence)ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        return false;
    }

    //comprobación de si el artículo tiene o no presentación
    private boolean TienePrese(String cCodigo){
        // The local pcCodArt shadows the field, so the field is not changed; the code is passed
        // through MdShared.LPAD with width 10 before the check.
        String pcCodArt = MdShared.LPAD(cCodigo, 10);
        return gestorART.TienePrese(pcCodArt);
    }

    /**
     * Counts the rows the query returns rather than reading a value, and returns -1 if the query
     * throws; callers compare the count with 0.
     */
    public int ExecuteScalar(String cQuery) {
        Cursor cursor;
        int iNum=0;
        try {
            cursor = db.rawQuery(cQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    iNum ++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Same lookup as Enter on the article field, but it marks the line as confirmed with the
     * button through plPulsaOK.
     */
    private void PulsaOK(){
        if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
            pcCodArt = etArticulo.getText().toString();
            pcPrese  = etPrese.getText().toString();
            plPulsaOK=true;
            if (TestArticulo()) {
                PintaArticulo();
                DialogoLin("","", 0);
            } else {Limpia();}
        } else {
            if (etArticulo.getText().toString().trim().length() > 7) {
                LeidoScan(etArticulo.getText().toString().trim());
            } else {DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();}

        }
    }



    /**
     * Callback of the EAN dialog: "LeeBarras" carries the article, presentation and grouping in
     * oTmpONE; "Maximo" and "Cancelar" only clear the entry. The EAN dialog is dismissed whatever
     * the answer.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
        plTesteandoEAN=false;
        if ((arg).trim().equals("LeeBarras")) {
            pcCodArt=oTmpONE.getCodArt();
            // The presentation is padded to three digits, for example 7 becomes "007", to match
            // how the other lookups pass it.
            pcPrese=String.format(Locale.getDefault(), "%03d",Integer.valueOf(oTmpONE.getPress()));
            pcAgruBarras=oTmpONE.getAgru();
            plBarras = true;
            if (leeArt(pcCodArt,pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("","", 0);
                } else {Limpia();}
            } else {
                DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
            }
        } else if ((arg).trim().equals("Maximo")) {
            Limpia();
        } else if ((arg).trim().equals("Cancelar")) {
            Limpia();
        }
        EANDialogo.dismiss();
    }

    /**
     * Passes the scanned text, database, temporary-table manager and settings to the EAN dialog;
     * its answer arrives in setOnSubmitListener(String, TmpONE, int).
     */
    private void DialogoEAN(String cLeido) {
        // Set before showing so the article field's focus loss to the dialog does not warn 'not
        // found'.
        plTesteandoEAN=true;
        EANDialogo = new DialogoEAN();
        EANDialogo.mListener=this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = cLeido;
        EANDialogo.pcYaArticulo = "";
        EANDialogo.piYaPress = 0;
        EANDialogo.db=db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        EANDialogo.piDeciCan = oGeneral.getDeciCan();
        EANDialogo.gestorONE=gestorONE;
        EANDialogo.oGeneral=oGeneral;
        EANDialogo.pcLoteAnt="0";

        EANDialogo.show(getFragmentManager(), "");
    }

    /**
     * Callback of the line dialog. "Grabar" and "ReGrabar" insert the line when no row exists for
     * the article and presentation, otherwise rewrite it; every answer then clears the entry
     * through Cancelar.
     */
    @Override
    public void setOnSubmitListener(String arg, Precarga oPre) {
        if (arg.trim().equals("Grabar") || arg.trim().equals("ReGrabar") ) {
            String   cArt   =   oPre.getcArti();
            int iPress = oPre.getiPress();
            // Quotes in the article code are doubled before it is embedded in the query; the
            // padded presentation, for example 012, is still read by SQLite as the number 12.
            String cComm1   =   "SELECT fcPreTipArt FROM Precarga WHERE Precarga.fcPreArti = '" + cArt.replace("'", "''") +
                    "' AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", iPress);
            // ExecuteScalar returns -1 on a failed query, and that value also takes the rewrite
            // branch.
            if ( ExecuteScalar(cComm1)==0 ) {
                if ( NuevaLinea(oPre) ) {
                    mCallback.PintamosLinea(88,db);
                } else {Aviso("","Error grabando linea");}
            } else {
                if ( RegrabaLinea(oPre) ) {
                    mCallback.PintamosLinea(999,db);
                } else {Aviso("","Error grabando linea");}
            }
        }
        // The article field is still filled here, so Cancelar clears it rather than asking to end
        // the pre-load.
        Cancelar();
        // After a rewrite the host moves on instead of focus returning to the article field.
        if (arg.trim().equals("ReGrabar") ) {
            mCallback.MoveraSRCD();
        } else {
            etArticulo.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Opens the line dialog for oArticulo with the totals already stored for that article and
     * presentation. cModi "1" opens it in modify mode with oPre; any other value opens a new line.
     * It stops instead when the article is inactive and the user says no, or when the licence rule
     * refuses.
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin)
    {
        try
        {
            float dSumUnd	= 0;
            float dSumCan	= 0;

            boolean lContinua = true;

            // Situation 0 asks whether to go on; AvisoYN blocks until an answer arrives in
            // plResul.
            if (oArticulo.getSituacion() == 0)
            {
                String lcMensa = "Articulo INACTIVO ¿Desea continuar?";
                AvisoYN(oArticulo.getDes(), lcMensa, getActivity());
                if (plResul == false)
                    lContinua = false;
            }

            // With licence code "DRT", a pre-load already sent or generated refuses new lines and
            // shows a notice.
            if(FrmStart.cshLicencia.equals("DRT"))
            {
                if (gestorPRE.PreEnviada() || gestorPRE.PreGenerado())
                {
                    lContinua = false;
                    DialogoAviso("","Precarga ya enviada","debe actualizar la precarga y realizar una nueva",false);
                }
            }
            
            if(lContinua)
            {
                // Sums units and quantity of every stored row for this article and presentation;
                // both totals stay 0 when no row exists.
                String lcQuery = "";
                lcQuery = "SELECT fdPreUnd, fdPreCan FROM Precarga";

                lcQuery += " WHERE Precarga.fcPreArti = ?"
                        + " AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());

                // The article code is bound as a parameter, while the presentation is embedded
                // unpadded through %d.
                Cursor c = db.rawQuery(lcQuery, new String[] { String.valueOf(oArticulo.getCodigo()) });
                if (c.moveToFirst())
                {
                    do
                    {
                        dSumUnd += c.getFloat(0);
                        dSumCan += c.getFloat(1);
                    } while (c.moveToNext());
                }
                c.close();

                // The dialog receives the shared database and managers rather than opening its
                // own, and answers through setOnSubmitListener(String, Precarga).
                PrecaDialogFragment PrecaDialogo = new PrecaDialogFragment();
                PrecaDialogo.mListener = this;
                PrecaDialogo.setCancelable(false);

                PrecaDialogo.db          = this.db;
                PrecaDialogo.gestorPRE   = this.gestorPRE;
                PrecaDialogo.gestorONE   = this.gestorONE;
                PrecaDialogo.gestorALMA  = this.gestorALMA;
                PrecaDialogo.oArticulo   = this.oArticulo;
                PrecaDialogo.oGeneral    = this.oGeneral;
                PrecaDialogo.oPre        = this.oPre;
                // Reads row 1 of the temporary table each time so the dialog sees the current
                // value.
                oTmpONE                  = gestorONE.leeInd(1);
                PrecaDialogo.oTmpONE     = this.oTmpONE;

                PrecaDialogo.pcAgruDef   = oAgente.getAgruDef();
                PrecaDialogo.pcCodArt    = oArticulo.getCodigo();
                PrecaDialogo.piPress     = oArticulo.getPrese();
                PrecaDialogo.pcDes       = tvDescripcion.getText().toString();
                PrecaDialogo.pcResum     = tvRes.getText().toString();
                PrecaDialogo.plBarras    = plBarras;
                PrecaDialogo.pcAgruBarras= pcAgruBarras;
                
                PrecaDialogo.piDeciCan   = oGeneral.getDeciCan();
                PrecaDialogo.piDeciDto   = oGeneral.getDeciDto();
                PrecaDialogo.piDeciPre   = oGeneral.getDeciPre();
                PrecaDialogo.piDeciPV    = oGeneral.getDeciPV();
                PrecaDialogo.pcGenFun    = oGeneral.getFun();
                PrecaDialogo.pcUsuFUN    = oAgente.getFUN();
                PrecaDialogo.pcUsuREC    = oAgente.getREC();
                PrecaDialogo.pcUsuVAR    = oAgente.getVAR();
                PrecaDialogo.pcUsuNomArt = oAgente.getNomArt();
                PrecaDialogo.pcDos       = "0";
                PrecaDialogo.pcGenEnvases= oGeneral.getEnvases();
                PrecaDialogo.plHayImg    = plHayImg; //Si la empresa tiene imagenes

                // Stored totals for this article and presentation, summed above.
                PrecaDialogo.pdSumCan    = dSumCan;
                PrecaDialogo.pdSumUnd    = dSumUnd;

                // Tells the dialog whether the line came from the OK button.
                PrecaDialogo.plValidadoBoton = plPulsaOK;

                // Modify mode, used by Modifica: the fields are refilled from oPre and the dialog
                // gets the old units and quantity, so it can work with the difference.
                if(cModi.trim().equals("1"))
                {//Viene de modificar una linea

                    PrecaDialogo.pcModi = "1";
                    PrecaDialogo.plYaGrabada = true;

                    // oPre is read here, so modify mode needs oPre to be set before the null test
                    // below.
                    pcCodArt = this.oPre.getcArti();
                    pcPrese = String.format(Locale.getDefault(), "%03d", this.oPre.getiPress());

                    etArticulo.setText(pcCodArt);
                    etPrese.setText(pcPrese);

                    // "1" marks the line as coming from that source list; Modifica passes "0".
                    if (cSRCD.trim().equals("1"))
                    {
                        PrecaDialogo.plSRCDLin = true;
                    } else {
                        PrecaDialogo.plSRCDLin = false;
                    }

                    if (this.oPre != null) {
                        PrecaDialogo.oPre = this.oPre;
                        PrecaDialogo.pdUndAntes = this.oPre.getdUnidades();
                        PrecaDialogo.pdCanAntes = this.oPre.getdCantidad();
                    }
                }
                else
                {//Alta de una linea nueva
                    // New line: nothing is saved yet, so the previous units and quantity are zero.
                    PrecaDialogo.pcModi = "0";
                    PrecaDialogo.plYaGrabada = false;
                    PrecaDialogo.plSRCDLin = false;

                    PrecaDialogo.pdUndAntes = 0;
                    PrecaDialogo.pdCanAntes = 0;
                }
                
                PrecaDialogo.show(getFragmentManager(),"");
            }
            else
            {//Cancelo alta o modif desde el dialogo
                // Also reached when the user declines an inactive article or the licence rule
                // refuses.
                Cancelar();
            }
        }
        catch (Exception e)
        {
            // The message is shown through AvisoYN, which blocks until the user answers.
            String lcMensa = e.getMessage();
            AvisoYN("ERROR (Enlace dialogo)", lcMensa, getActivity());
        }
    }

    /**
     * Inserts oPre as a new Precarga row. When packaging is enabled, each of the six packaging
     * levels of oArticulo with a code that is neither empty nor "-1" is looked up and its tare
     * copied; levels not found keep tare 0 and text "0". Returns false after showing the error.
     */
    private boolean NuevaLinea(Precarga oPre)
    {
        boolean lOK = true;
        
        // These locals shadow the fields of the same names, so saving a line leaves the fields
        // used by the generation tasks untouched.
        float ldzzEnvAlmTar=0;	//Tara Envase de Almacen
        float ldzzEnvBasTar=0;	//Tara Envase de Base
        float ldzzEnvLogTar=0;	//Tara Envase Logistico
        float ldzzEnvComTar=0;	//Tara Envase Comercial
        float ldzzEnvCsmTar=0;	//Tara Envase de Consumo	
        float ldzzEnvPesTar=0;	//Tara Envase de Pesado
             
        String lczzEnvAlmTav="0";	//Tara variable Envase de Almacen
        String lczzEnvBasTav="0";	//Tara variable Envase de Base
        String lczzEnvLogTav="0";	//Tara variable Envase Logistico
        String lczzEnvComTav="0";	//Tara variable Envase Comercial
        String lczzEnvCsmTav="0";	//Tara variable Envase de Consumo	
        String lczzEnvPesTav="0";	//Tara variable Envase de Pesado
   
        try
        {
            // A packaging setting of "0" skips every lookup, and all six tares are written as 0.
            if(!oGeneral.getEnvases().trim().equals("0")) {	//Se llevan envases

                //*************************************************************************************
                //Envase de Almacen
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    // The article is first checked and then read with
                    // gestorART.leeArt. The presentation is passed as three digits, so
                    // presentation 12 becomes "012".
                    if (gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), plCalMaxUV) != null) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }

                //*************************************************************************************
                //Envase de Base
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), plCalMaxUV) != null) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }

                //*************************************************************************************
                //Envase Logistico
                if (!oArticulo.getELog().trim().equals("")) {
                    if (!oArticulo.getELog().trim().equals("-1")) {
                        if (gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), plCalMaxUV) != null) {
                            oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvLogTar = oArtEnv.getTara();
                                lczzEnvLogTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }

                //*************************************************************************************
                //Envase Comercial
                if (!oArticulo.getECom().trim().equals("")) {
                    if (!oArticulo.getECom().trim().equals("-1")) {
                        if (gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), plCalMaxUV) != null) {
                            oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvComTar = oArtEnv.getTara();
                                lczzEnvComTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }

                //*************************************************************************************
                //Envase de Consumo
                if (!oArticulo.getECsm().trim().equals("")) {
                    if (!oArticulo.getECsm().trim().equals("-1")) {
                        if (gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), plCalMaxUV) != null)
                        {
                            oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), plCalMaxUV);
                            if (oArtEnv != null)
                            {
                                ldzzEnvCsmTar = oArtEnv.getTara();
                                lczzEnvCsmTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }

                //*************************************************************************************
                //Envase de Pesado
                if (!oArticulo.getEPes().trim().equals("")) {
                    if (!oArticulo.getEPes().trim().equals("-1")) {
                        if (gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), plCalMaxUV) != null) {
                            oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvPesTar = oArtEnv.getTara();
                                lczzEnvPesTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
            }

            // The tares found are stored in oPre first, and the INSERT below reads them back from
            // oPre.
            oPre.setdEnvAlmTar(ldzzEnvAlmTar);   //Envase de Almacen
            oPre.setdEnvBasTar(ldzzEnvBasTar);   //Envase Base
            oPre.setdEnvLogTar(ldzzEnvLogTar);   //Envase Logístico.
            oPre.setdEnvComTar(ldzzEnvComTar);   //Envase Comercial.
            oPre.setdEnvCsmTar(ldzzEnvCsmTar);   //Envase de Consumo
            oPre.setdEnvPesTar(ldzzEnvPesTar);   //Envase de Pesado

            oPre.setcEnvAlmTav(lczzEnvAlmTav);   //Envase de Almacen
            oPre.setcEnvBasTav(lczzEnvBasTav);   //Envase Base
            oPre.setcEnvLogTav(lczzEnvLogTav);   //Envase Logístico.
            oPre.setcEnvComTav(lczzEnvComTav);   //Envase Comercial.
            oPre.setcEnvCsmTav(lczzEnvCsmTav);   //Envase de Consumo
            oPre.setcEnvPesTav(lczzEnvPesTav);   //Envase de Pesado

            // Row id comes from gestorPRE.siguienteID.
            int id = gestorPRE.siguienteID();
            // Column order here must match the order of the values assembled in cCommand1,
            // cCommand2 and cCommand3.
            String cCommand = "INSERT INTO Precarga" +
                    " (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol," +
                    " fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog," +
                    " fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd," +
                    " fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm," +
                    " fdPreCan, fdPreTara," +

                    " fcPreSiEnv," +

                    " fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan," +

                    " fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan," +

                    " fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan," +

                    " fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan," +

                    " fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan,"+

                    " fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan,"+

                    " fcPreTipArt, fdPreCanPat, fdPreExiCam )" +
                    " VALUES (";

            // Numbers go in as literals through FloatToString, and text values go in as '?'
            // placeholders filled from aArgs.
            String cCommand1 = String.format(Locale.getDefault(), "%d", id) + ","
                    + "?,"
                    + oPre.getiPress() + ","
                    + "?,"
                    + FloatToString(oPre.getdUndCan(), 4) + ","
                    + FloatToString(oPre.getdUndTol(), 4)+ ","
                    + String.format(Locale.getDefault(), "%d", oPre.getiMedida())+ ","
                    + FloatToString(oPre.getdTamU(), 6) + ","
                    + FloatToString(oPre.getdTamC(), 6) + ","
                    + FloatToString(oPre.getdMulti(), 2)+ ","
                    + FloatToString(oPre.getdUCom(), 0) + ","
                    + FloatToString(oPre.getdULog(), 0) + ","
                    + FloatToString(oPre.getdULoB(), 0)+ ","
                    + FloatToString(oPre.getdCalB(), 0)+ ","
                    + FloatToString(oPre.getdUAlm(), 2)+ ","
                    + FloatToString(oPre.getdUnidades(), 0) + ",";

            // Each packaging level writes code, presentation, tare, text tare and capacity in that
            // order; code and text tare are placeholders.
            String cCommand2 = FloatToString(oPre.getdCANAlm(), 2) + ","
                    + FloatToString(oPre.getdCANBas(), 2)+ ","
                    + FloatToString(oPre.getdCANLog(), 2) + ","
                    + FloatToString(oPre.getdCANCom(), 2) + ","
                    + FloatToString(oPre.getdCANCsm(), 2) + ","
                    + FloatToString(oPre.getdCantidad(), piDeciCan)+ ","
                    + FloatToString(oPre.getdTara(), piDeciCan) + ","
                    + "?,"

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvAlmPrs()) + ","
                    + FloatToString(oPre.getdEnvAlmTar(), 2)+ ","
                    + "?,"
                    + FloatToString(oPre.getdEnvAlmCan(), piDeciCan)+ ","

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvBasPrs()) + ","
                    + FloatToString(oPre.getdEnvBasTar(), 2)+ ","
                    + "?,"
                    + FloatToString(oPre.getdEnvBasCan(), piDeciCan)+ ","
                    ;

            // The last two columns, fdPreCanPat and fdPreExiCam, are written as 0 for lines
            // entered by hand.
            String cCommand3 = "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvLogPrs()) + ","
                    + FloatToString(oPre.getdEnvLogTar(), 2) + ","
                    + "?,"
                    + FloatToString(oPre.getdEnvLogCan(), piDeciCan) + ","

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvComPrs()) + ","
                    + FloatToString(oPre.getdEnvComTar(), 2) + ","
                    + "?,"
                    + FloatToString(oPre.getdEnvComCan(), piDeciCan) + ","

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvCsmPrs()) + ","
                    + FloatToString(oPre.getdEnvCsmTar(), 2) + ","
                    + "?,"
                    + FloatToString(oPre.getdEnvCsmCan(), piDeciCan) + ","

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvPesPrs()) + ","
                    + FloatToString(oPre.getdEnvPesTar(), 2) + ","
                    + "?,"
                    + FloatToString(oPre.getdEnvPesCan(), piDeciCan) + ","

                    + "?," + FloatToString(0,2) + "," + FloatToString(0,2) + ")"
                    ;

            // The three value parts plus the column list give the complete statement.
            cCommand += cCommand1 + cCommand2 + cCommand3;
            // Sixteen values in the order of the '?' marks: article, unit flag, packaging flag,
            // then code and text tare of the six levels, then article type.
            Object[] aArgs = new Object[] {
                    String.valueOf(oPre.getcArti()),
                    String.valueOf(oPre.getcSiUnid()),
                    String.valueOf(oPre.getcSiEnv()),
                    String.valueOf(oPre.getcEnvAlmCod()),
                    String.valueOf(oPre.getcEnvAlmTav()),
                    String.valueOf(oPre.getcEnvBasCod()),
                    String.valueOf(oPre.getcEnvBasTav()),
                    String.valueOf(oPre.getcEnvLogCod()),
                    String.valueOf(oPre.getcEnvLogTav()),
                    String.valueOf(oPre.getcEnvComCod()),
                    String.valueOf(oPre.getcEnvComTav()),
                    String.valueOf(oPre.getcEnvCsmCod()),
                    String.valueOf(oPre.getcEnvCsmTav()),
                    String.valueOf(oPre.getcEnvPesCod()),
                    String.valueOf(oPre.getcEnvPesTav()),
                    String.valueOf(oPre.getcTipoArt())
            };
            // Any SQL failure goes to the catch below, which reports it and returns false.
            db.execSQL(cCommand, aArgs);
        }
        catch (Exception e)
        {
            // AvisoYN blocks until the message is acknowledged, then false is returned.
            AvisoYN("ERROR (NuevaLinea)", e.getMessage(), getActivity());
            lOK = false;
        }

        return lOK;
    }

    /**
     * Rewrites the stored row for oPre's article and presentation with new quantities and
     * packaging data, taking the tares again from oArticulo's six levels. When no row matches,
     * nothing is written and true is returned.
     */
    private boolean RegrabaLinea(Precarga oPre) {
        boolean lOK = true;
        float ldzzEnvAlmTar = 0;
        float ldzzEnvBasTar = 0;
        float ldzzEnvLogTar = 0;
        float ldzzEnvComTar = 0;
        float ldzzEnvCsmTar = 0;
        float ldzzEnvPesTar = 0;
        String lczzEnvAlmTav = "0";
        String lczzEnvBasTav = "0";
        String lczzEnvLogTav = "0";
        String lczzEnvComTav = "0";
        String lczzEnvCsmTav = "0";
        String lczzEnvPesTav = "0";

        try {
            // Envases
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // Same level rule as NuevaLinea: an empty code or "-1" means no packaging article
                // for that level.
                if (!oArticulo.getEAlm().trim().equals("")
                        && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()),plCalMaxUV) != null) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEBas().trim().equals("")
                        && !oArticulo.getEBas().trim().equals("-1")) {
                    if (gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()),plCalMaxUV) != null) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getELog().trim().equals("")
                        && !oArticulo.getELog().trim().equals("-1")) {
                    if (gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()),plCalMaxUV) != null) {
                        oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECom().trim().equals("")
                        && (!oArticulo.getECom().trim().equals("-1"))) {
                    if (gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()),plCalMaxUV) != null) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECsm().trim().equals("")
                        && (!oArticulo.getECsm().trim().equals("-1"))) {
                    if (gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()),plCalMaxUV) != null) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEPes().trim().equals("")
                        && !oArticulo.getEPes().trim().equals("-1")) {
                    if (gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()),plCalMaxUV) != null) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()),plCalMaxUV);
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }
            // The tares are stored in oPre, and the UPDATE reads them back from there.
            oPre.setdEnvAlmTar(ldzzEnvAlmTar);
            oPre.setdEnvBasTar(ldzzEnvBasTar);
            oPre.setdEnvLogTar(ldzzEnvLogTar);
            oPre.setdEnvComTar(ldzzEnvComTar);
            oPre.setdEnvCsmTar(ldzzEnvCsmTar);
            oPre.setdEnvPesTar(ldzzEnvPesTar);
            oPre.setcEnvAlmTav(lczzEnvAlmTav);
            oPre.setcEnvBasTav(lczzEnvBasTav);
            oPre.setcEnvLogTav(lczzEnvLogTav);
            oPre.setcEnvComTav(lczzEnvComTav);
            oPre.setcEnvCsmTav(lczzEnvCsmTav);
            oPre.setcEnvPesTav(lczzEnvPesTav);

            String cArtMod = oPre.getcArti();
            int iDEMod = oPre.getiPress();

            // DatabaseUtils.sqlEscapeString wraps the code in quotes and doubles any quote inside
            // it.
            String cCommand = "SELECT fcPreTipArt FROM Precarga WHERE Precarga.fcPreArti = " + DatabaseUtils.sqlEscapeString(cArtMod) + " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", iDEMod);
            int iNum = ExecuteScalar(cCommand);
            // Updates only when the row exists; a count of 0 or -1 leaves the table as it was.
            if (iNum > 0) {
                // Units use FloatToString like every other number here; text columns go through
                // placeholders.
                cCommand = "UPDATE Precarga SET fdPreUnd = " + FloatToString(oPre.getdUnidades(), 0) +
                        ", fdPreCANAlm = " + FloatToString(oPre.getdCANAlm(), 2) +
                        ", fdPreCANBas = " + FloatToString(oPre.getdCANBas(), 2) +
                        ", fdPreCANLog = " + FloatToString(oPre.getdCANLog(), 2) +
                        ", fdPreCANCom = " + FloatToString(oPre.getdCANCom(), 2) +
                        ", fdPreCANCsm = " + FloatToString(oPre.getdCANCsm(), 2) +
                        ", fdPreCan = " + FloatToString(oPre.getdCantidad(), piDeciCan) +
                        ", fdPreTara = " + FloatToString(oPre.getdTara(), piDeciCan);
                // Thirteen placeholders: packaging flag, then code and text tare for each of the
                // six levels.
                cCommand += ", fcPreSiEnv = ?" +
                        ", fcPreEnvAlmCod = ?" +
                        ", fiPreEnvAlmPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvAlmPrs()) +
                        ", fdPreEnvAlmTar = " + FloatToString(oPre.getdEnvAlmTar(), 2) +
                        ", fcPreEnvAlmTaV = ?" +
                        ", fdPreEnvAlmCan = " + FloatToString(oPre.getdEnvAlmCan(), piDeciCan) +
                        ", fcPreEnvBasCod = ?" +
                        ", fiPreEnvBasPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvBasPrs()) +
                        ", fdPreEnvBasTar = " + FloatToString(oPre.getdEnvBasTar(), 2) +
                        ", fcPreEnvBasTaV = ?" +
                        ", fdPreEnvBasCan = " + FloatToString(oPre.getdEnvBasCan(), piDeciCan) +
                        ", fcPreEnvLogCod = ?" +
                        ", fiPreEnvLogPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvLogPrs()) +
                        ", fdPreEnvLogTar = " + FloatToString(oPre.getdEnvLogTar(), 2) +
                        ", fcPreEnvLogTaV = ?" +
                        ", fdPreEnvLogCan = " + FloatToString(oPre.getdEnvLogCan(), piDeciCan) +
                        ", fcPreEnvComCod = ?" +
                        ", fiPreEnvComPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvComPrs()) +
                        ", fdPreEnvComTar = " + FloatToString(oPre.getdEnvComTar(), 2) +
                        ", fcPreEnvComTaV = ?" +
                        ", fdPreEnvComCan = " + FloatToString(oPre.getdEnvComCan(), piDeciCan) +
                        ", fcPreEnvCsmCod = ?" +
                        ", fiPreEnvCsmPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvCsmPrs()) +
                        ", fdPreEnvCsmTar = " + FloatToString(oPre.getdEnvCsmTar(), 2) +
                        ", fcPreEnvCsmTaV = ?" +
                        ", fdPreEnvCsmCan = " + FloatToString(oPre.getdEnvCsmCan(), piDeciCan) +
                        ", fcPreEnvPesCod = ?" +
                        ", fiPreEnvPesPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvPesPrs()) +
                        ", fdPreEnvPesTar = " + FloatToString(oPre.getdEnvPesTar(), 2) +
                        ", fcPreEnvPesTaV = ?" +
                        ", fdPreEnvPesCan = " + FloatToString(oPre.getdEnvPesCan(), piDeciCan);

                // The article in the WHERE clause is the fourteenth placeholder; the presentation
                // is embedded padded.
                cCommand += "  WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", iDEMod);

                // Values in placeholder order, ending with the article code for the WHERE clause.
                db.execSQL(cCommand, new Object[]{
                        String.valueOf(oPre.getcSiEnv()),
                        String.valueOf(oPre.getcEnvAlmCod()),
                        String.valueOf(oPre.getcEnvAlmTav()),
                        String.valueOf(oPre.getcEnvBasCod()),
                        String.valueOf(oPre.getcEnvBasTav()),
                        String.valueOf(oPre.getcEnvLogCod()),
                        String.valueOf(oPre.getcEnvLogTav()),
                        String.valueOf(oPre.getcEnvComCod()),
                        String.valueOf(oPre.getcEnvComTav()),
                        String.valueOf(oPre.getcEnvCsmCod()),
                        String.valueOf(oPre.getcEnvCsmTav()),
                        String.valueOf(oPre.getcEnvPesCod()),
                        String.valueOf(oPre.getcEnvPesTav()),
                        String.valueOf(cArtMod)});
            }
        } catch (Exception e) {
            AvisoYN("ERROR (NuevaLinea)", e.getMessage(), getActivity());
            lOK = false;
        }

        return lOK;
    }

    /**
     * On an empty article field this asks whether to end the pre-load; otherwise it clears the
     * entry, resets the barcode state, piFoco and plYaArti, and returns focus to the field through
     * PonerFoco.
     */
    private void Cancelar() {
        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        } else {
            etArticulo.setText("");
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plYaArti = false;

            piFoco = 1;
            plBarras = false;
            pcAgruBarras = "";

            // The temporary table and oTmpONE are reset together so the next line dialog starts
            // from a fresh row.
            gestorONE.Acerado();
            oTmpONE = null;

            PonerFoco();
        }
    }

    /**
     * Chooses the reader by length: over 15 characters goes to the EAN dialog, 8, 12, 13 or 14 to
     * the barcode table, and any other length clears the field. For example a 13-character code
     * goes to LeeBarras and a 10-character one is discarded.
     */
    private void LeidoScan(String cLeido) {
        int iLargo = cLeido.length();

        if (iLargo > 15) {
            DialogoEAN(cLeido);
        } else if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12) {
            LeeBarras(cLeido);
        } else {
            etArticulo.setText("");
            etArticulo.requestFocus();
        }
    }

    /**
     * Looks the code up in CODBARR. No match warns and clears, several matches open the chooser,
     * and exactly one opens that article with its presentation padded to three digits.
     */
    private void LeeBarras(String cCodigo) {
        int iNum = 0;
        String cArt = "";
        int iPress = 0;

        try {
            pcAgruBarras = "";
            // The code goes through MdShared.LPAD with width 15 before being compared with
            // fcBarrCod.
            cCodigo = MdShared.LPAD(cCodigo, 15);
            String cSQL = "SELECT * FROM CODBARR" + " " +
                    "WHERE fcBarrCod  = ?";
            Cursor rdr = db.rawQuery(cSQL, new String[]{cCodigo});
            if (rdr.moveToFirst()) {
                do {
                    // Columns are read by position: 2 article, 3 presentation, 4 grouping; with
                    // several matches the last row's values are the ones kept.
                    cArt = rdr.getString(2);
                    iPress = rdr.getInt(3);
                    pcAgruBarras = rdr.getString(4);
                    iNum++;
                } while (rdr.moveToNext()) ;
            }
            rdr.close();

            if (iNum == 0) {
                DialogoAviso("", "Art\u00edculo inexistente", "", false);
                Limpia();
            } else {
                // Several articles share the code, so the user picks one in DialogoBarras and the
                // answer arrives in setDevolver.
                if (iNum > 1) {
                    EligeDialogoBarras(cCodigo);
                } else {
                    LocalizadoArt(cArt, String.format(Locale.getDefault(), "%03d", iPress));
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The chooser gets the padded code and the agent's web VAR string; plTesteandoEAN stays set
     * until setDevolver runs.
     */
    private void EligeDialogoBarras(String cBarras) {
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = (DialogoBarras.onSubmitListener) this;
        BarrDialogo.setCancelable(false);
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = cBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(), "");
    }

    /**
     * Answer of the barcode chooser: "Y" with a non-empty article opens it, any other answer
     * clears the entry. The chooser is dismissed either way.
     */
    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {
        plTesteandoEAN = false;
        if (cResp.trim().equals("Y") && !cArt.trim().equals("")) {
            LocalizadoArt(cArt, cPress);
        } else {
            Limpia();
        }
        BarrDialogo.dismiss();
    }

    /**
     * Opens an article found through a barcode; plBarras is set so the line dialog knows the
     * origin.
     */
    private void LocalizadoArt(String cArt, String cPress) {
        try {
            pcCodArt = cArt;
            pcPrese = cPress;
            plBarras = true;
            if (leeArt(cArt, cPress)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("", "", 0);
                } else {
                    Limpia();
                }
            } else {
                DialogoAviso("", "Art\u00edculo inexistente", "", false);
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every manager is built on the current db, so this must run after AbrirBD and again whenever
     * db is reopened.
     */
    private void CargaGestores() {
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorPRE = new GestorPrecarga(db);
        gestorART = new GestorArt(db);
        gestorONE = new GestorTmpONE(db);
        gestorALMA = new GestorAlmacen(db);
        gestorTRASCAB = new GestorTrasCAB(db);
        gestorTRASLIN = new GestorTrasLIN(db);
        gestorAUDI = new GestorAuditoria(db);
    }

    /**
     * False when no general row exists or the read throws; onCreateView then closes the screen.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Uses the agent code from oGeneral, so CargaGenerales must have succeeded first.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oAgente != null)
            return true;
        else
            return false;
    }

    /**
     * Removes the saved catalogue and article-list positions so the next visit starts from the
     * top.
     */
    public void DeleteCataPosi() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit()
                .remove("division")
                .remove("familiaArt")
                .remove("subfamiliaArt")
                .remove("Filtro")
                .remove("SubFiltro")
                .remove("posiArt")
                .remove("divCata")
                .remove("famCata")
                .remove("subfCata")
                .remove("posiCata")
                .commit();
    }

    /**
     * Shows the common notice dialog. With lYesNo false it shows a single accept button and
     * returns at once. With lYesNo true it shows yes and no, blocks in a nested message loop until
     * one is pressed, and leaves the answer in plResul.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        try {
            if (lYesNo) {
                // Throwing here ends the nested Looper.loop() below once a button is pressed
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            // The dialog cannot be cancelled, so in yes/no mode only the buttons end the nested
            // loop.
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
            // Only one button row is visible: accept for notices, yes/no for questions.
            if (!lYesNo) {
                lybtYN.setVisibility(LinearLayout.GONE);
                lybtAcep.setVisibility(LinearLayout.VISIBLE);
            } else {
                lybtYN.setVisibility(LinearLayout.VISIBLE);
                lybtAcep.setVisibility(LinearLayout.GONE);
            }

            // Both answer buttons set plResul first, then post the message whose handler throws
            // inside Looper.loop below.
            Button btnO = (Button) customDialog.findViewById(R.id.btNo);
            btnO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
            btnSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            // The accept button only closes the notice and returns focus to the last field; it
            // does not touch plResul.
            Button btnAce = (Button) customDialog.findViewById(R.id.btAceptar);
            btnAce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });

            customDialog.show();

            // Looper.loop runs the main thread's queue inside this call, so the dialog keeps
            // working while the caller waits; the exception thrown by the handler is what makes it
            // return.
            if (lYesNo) {
                try {
                    Looper.loop();
                } catch (RuntimeException e2) {
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // If anything above throws, the dialog built so far is dismissed.
            customDialog.dismiss();
        }

    }

    //***** Aviso
    public void Aviso(String cTitu, String cMensaje) {
        // Non-blocking notice: the call returns at once, and the accept button returns focus to
        // the last field; an empty title gets a default one.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals(""))
            builder.setTitle("Teradroid (Norvexa)");
        else
            builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                PonerFoco();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    } //***** Aviso

    //***** AvisoYN
    public boolean AvisoYN(String title, String message, Context context) {
        // make a handler that throws a runtime exception when a message is received
        final Handler handler = new Handler() {
            // Thrown inside the nested loop below, which is how AvisoYN returns after an answer.
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        // Yes sets plResul true; no or cancel set it false; each then posts to the throwing
        // handler.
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
        // Cancelling the dialog counts as no.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();

        // Blocks here until a button or cancel posts the message, then returns plResul.
        try {
            Looper.loop();
        }
        catch(RuntimeException e2) {}
        return(plResul);
    }  //***** AvisoYN

    //***** CerrarActivity
    private void CerrarActivity(String cMensa) {
        // Aviso does not wait, so finish runs right after the notice is shown.
        Aviso("", cMensa);
        getActivity().finish();
    }//*****CerrarActivity

    //***** PonerFoco
    private void PonerFoco() {
        // Returns focus to the field recorded in piFoco; any value other than 2 means the article
        // field.
        switch (piFoco) {
            case 1:
                etArticulo.requestFocus();
                break;
            case 2:
                etPrese.requestFocus();
                break;
            default:
                etArticulo.requestFocus();
                break;
        }
    }//***** PonerFoco

    //***** AbrirBD
    public boolean AbrirBD() {
        // Opens a writable database through GestorBD; on failure a toast is shown and false is
        // returned, and the caller closes the screen.
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    } // fin AbrirBD


    //***** ArrasTrado
    public void ArrasTrado(boolean lOk) {
        // Lets the host set plCerrado; true stops the article field's focus-gain branch from
        // resetting state.
        plCerrado = lOk;
    } //***** ArrasTrado


    //***** OcultaTeclado
    public void OcultaTeclado() {
        // Hides the keyboard both through the window mode and from the view that has focus, before
        // a generation or update dialog opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if(cur_focus!=null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    } // fin OcultaTeclado



    //***** StringToInteger
    private int StringToInteger(String cValor) {
        // Trims, turns commas into dots and parses an integer; anything unparseable gives 0. For
        // example " 12 " gives 12, "007" gives 7, and "3,5" becomes "3.5" and gives 0.
        int iRes = 0;
        try {
            String cRes = cValor.trim().replace(",", ".");
            iRes = Integer.parseInt(cRes);
            return iRes;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    } //***** StringToInteger

    //***** FloatToString
    private String FloatToString(float dValor, int iDeci) {
        // Formats with %f in the default locale, so six decimals, then turns commas into dots so
        // SQL always gets a dot. For example 2.5 gives "2.500000", also in a locale that prints
        // "2,500000".
        return String.format(Locale.getDefault(),"%f", dValor).replace(",", ".");
    }//***** FloatToString

    //[Genericas]
    //***** Modifica
    public void Modifica(String cArt, int iPress) {
        // Opens an existing line for editing: reads the line and its article, checks and paints
        // it, then opens the line dialog in modify mode. Any failure shows its own message and
        // clears the entry through Cancelar.
        try {
            oPre = gestorPRE.leeLin(cArt, iPress);
            if (oPre != null) {
                oArticulo = gestorART.leeArt(oPre.getcArti(),   String.format(Locale.getDefault(),"%03d", oPre.getiPress()), plCalMaxUV);
                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(),"%03d", oArticulo.getPrese());
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("0", "1", 0);
                    }
                    else {
                        Aviso("Modificación de linea", "Test Artículo erróneo");
                        Cancelar();
                    }
                }
                else {
                    Aviso("Modificación de linea", "Objeto Artículo erróneo");
                    Cancelar();
                }
            }
            else {
                Aviso("Modificación de linea", "Objeto Linea erróneo");
                Cancelar();
            }

        } catch (Exception EX) {
            Aviso("Error", EX.getMessage());
        }
    }//***** Modifica

    //***** FinDOCU
    private void FinDOCU() {
        // Blocks in DialogoAviso's yes/no loop; only a yes closes the database and the activity.
        DialogoAviso("Abandona precarga", "", "¿Confirma finalizar precarga?", true);
        if (plResul)
            Salida();
    } //***** FinDOCU


    //***** Salida
    private void Salida() {
        // The database is closed before the helper, then the activity finishes; onActivityResult
        // reopens db if it finds it closed.
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        getActivity().finish();
    } //***** Salida

    /**
     * Empty body: this submit needs no action on this screen.
     */
    @Override
    public void setOnFINSubmitListener(boolean lOkey) {
    }


    //***** DialogAnu
    public void DialogAnu() {
        // Asks for confirmation; only yes empties the Precarga table and shows a notice.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.textView6);
        tvTitulo.setText("¿Anulamos Precarga?");
        Button BtnNo = (Button) customDialog.findViewById(R.id.btNo);
        BtnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {customDialog.dismiss();}
        });
        Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
        btnSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The table is emptied before the notice, and the notice does not ask again.
                BorraPrecarga();
                customDialog.dismiss();
                DialogoAviso("", "Precarga anulada", "", false);
            }
        });
        customDialog.show();
    }  //***** DialogAnu


    //***** BorraPrecarga
    private void  BorraPrecarga() {
        // Deletes every Precarga row; a failure is shown as a toast and nothing else happens.
        try {
            String cComm1 = "DELETE FROM Precarga";
            db.execSQL(cComm1);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        };
    } //***** BorraPrecarga


    //***** GenerarPreca
    private void  GenerarPreca() {
        // Clears the previous choice and the keyboard, then builds a fresh generation dialog; both
        // branches end in the same call.
        pcRege = "";
        pcRegeDia = "";
        OcultaTeclado();
        if (customDialog == null)
            DialogoGenera("Generar PRECARGA", "");
        else {
            customDialog = null;
            DialogoGenera("Generar PRECARGA", "");
        }
    } //***** GenerarPreca


    //***** DialogoGenera
    public void DialogoGenera(String cTitu, String cMensaje) {
        // Builds the generation dialog: the first option creates rows with zero quantities from
        // stock, the second builds them from sales documents, and the third from a pattern number
        // chosen with seven more buttons. The pattern option is disabled when PatronTer is empty.
        int iNum;
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_patron);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        rdgGrupo1 = (RadioGroup) customDialog.findViewById(R.id.radioGroup1);
        // The listener uses lyPatron, which is found right after; the setChecked calls that can
        // fire it come after that lookup.
        rdgGrupo1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                if (id == R.id.rb1)
                    lyPatron.setVisibility(View.GONE);
                else if (id == R.id.rb2)
                    lyPatron.setVisibility(View.GONE);
                else if (id == R.id.rb3)
                    lyPatron.setVisibility(View.VISIBLE);
            }
        });
        // Hidden at first because the first option is checked by default.
        lyPatron = (LinearLayout) customDialog.findViewById(R.id.lyPatron);
        lyPatron.setVisibility(View.GONE);
        rb1 = (RadioButton) customDialog.findViewById(R.id.rb1);
        rb2 = (RadioButton) customDialog.findViewById(R.id.rb2);
        rb3 = (RadioButton) customDialog.findViewById(R.id.rb3);
        rbp1 = (RadioButton) customDialog.findViewById(R.id.rbp1);
        rbp2 = (RadioButton) customDialog.findViewById(R.id.rbp2);
        rbp3 = (RadioButton) customDialog.findViewById(R.id.rbp3);
        rbp4 = (RadioButton) customDialog.findViewById(R.id.rbp4);
        rbp5 = (RadioButton) customDialog.findViewById(R.id.rbp5);
        rbp6 = (RadioButton) customDialog.findViewById(R.id.rbp6);
        rbp7 = (RadioButton) customDialog.findViewById(R.id.rbp7);
        // The first option starts checked and every pattern-number button unchecked.
        rb1.setChecked(true);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rbp1.setChecked(false);
        rbp2.setChecked(false);
        rbp3.setChecked(false);
        rbp4.setChecked(false);
        rbp5.setChecked(false);
        rbp6.setChecked(false);
        rbp7.setChecked(false);
        plPatron = false;
        // Any row in PatronTer enables the pattern option.
        String cComm1 = "SELECT * FROM PatronTer";
        iNum = ExecuteScalar(cComm1);
        if (iNum > 0)
            plPatron = true;
        else {
            plPatron = false;
            rb3.setEnabled(false);
            rb3.setTextColor(  getResources().getColor(R.color.gray));
        }
        btnOkDialogo = (Button) customDialog.findViewById(R.id.btnGenera);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pcRege = "";
                pcRegeDia = "";
                // The last checked option wins; with the default state pcRege is "1".
                if (rb1.isChecked())
                    pcRege = "1";
                if (rb2.isChecked())
                    pcRege = "2";
                if (rb3.isChecked())
                    pcRege = "3";
                // The pattern number is read only for the pattern option; if no number button is
                // checked it stays empty, which StringToInteger later turns into pattern 0.
                if ((plPatron) & pcRege.trim().equals("3")) {
                    if (rbp1.isChecked())
                        pcRegeDia = "1";
                    if (rbp2.isChecked())
                        pcRegeDia = "2";
                    if (rbp3.isChecked())
                        pcRegeDia = "3";
                    if (rbp4.isChecked())
                        pcRegeDia = "4";
                    if (rbp5.isChecked())
                        pcRegeDia = "5";
                    if (rbp6.isChecked())
                        pcRegeDia = "6";
                    if (rbp7.isChecked())
                        pcRegeDia = "7";
                }
                // The dialog is dismissed and forgotten before the task starts, so the task's own
                // dialogs do not overlap it.
                customDialog.dismiss();
                customDialog = null;
                // Each option starts its own AsyncTask, and every task first deletes all of
                // Precarga.
                if (rb1.isChecked())
                    new PrssAutoCero().execute();
                else if (rb2.isChecked())
                    new PrssAutoVentas().execute ();
                else if (rb3.isChecked())
                    new PrssAutoPatron().execute ();
            }
        });
        // Cancel drops the choice without generating anything.
        Button btnCancelar = (Button) customDialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pcRege = "";
                pcRegeDia = "";
                customDialog.dismiss();
                customDialog = null;
            }
        });
        btnOKPantalla = (Button) customDialog.findViewById(R.id.btnaceptar);
        // This layout's accept button is not used by the generation dialog.
        btnOKPantalla.setVisibility(View.GONE);
        customDialog.show();
    }  ///***** DialogoGenera


    // [Pre Proceso Tecla Aceptar]
    //***** fxTamC
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        // Sets pdTamU to dSumTam, or 1 when it is zero or less, and pdTamC to pdTamU divided by
        // dMulti, where a zero multiplier or type "2" counts as 1. Type "2" finally forces both to
        // 1. For example dSumTam 12 and dMulti 4 give pdTamU 12 and pdTamC 3.
        float    dCmoC;
        float    dMulT    ;
        pdTamU = dSumTam;
        if (pdTamU <= 0)
            pdTamU = 1;
        // A zero multiplier is replaced by 1 so the division below never divides by zero.
        if ((dMulti == 0) | (cTipoArt.trim().equals("2")))
            dMulT = 1;
        else
            dMulT = dMulti;
        dCmoC = dCsm / dMulT;
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0)
            pdTamC = 1;
        // Type "2" always ends with both sizes equal to 1, whatever the inputs.
        if (cTipoArt.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }//***** fxTamC


    //***** leeArtEnv
    private boolean leeArtEnv(String cCodigo, String cDE) {
        // Packaging lookup through gestorART.leeArtEnva, leaving the result in oArtEnv; a toast
        // and false on an exception.
        try {
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oArtEnv != null;
    } //***** leeArtEnv


    //***** NumeroLinPat
    private void NumeroLinPat() {
        // Counts the lines of the chosen pattern that have a matching article, to size the
        // progress bar; pcRegeDia gives the pattern number.
        int iPatron ;
        piMax = 0;
        iPatron = StringToInteger (pcRegeDia);
        Cursor rdr2;
        String cQuery = "SELECT PatronTer.fdPattCan FROM PatronTer, Articulos WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(),"%d", iPatron) +  " AND PatronTer.fcPattArt = Articulos.fcArtCodigo AND PatronTer.fiPattPre = Articulos.fiArtPrese";
        rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            do {
                piMax ++;
            } while (rdr2.moveToNext());
        }
        rdr2.close();
    } //***** NumeroLinPat


    //***** GenerarActu
    private void  GenerarActu() {
        // With licence code "DRT", an update is allowed only after the pre-load has been sent;
        // otherwise a pending-send notice is shown. Other licences always get the update dialog.
        if  (FrmStart.cshLicencia.equals("DRT")) {
            if (gestorPRE.PreEnviada()) {
                OcultaTeclado();
                if (customDialog == null)
                    DialogoActu("Actualiza PRECARGA", "");
                else {
                    customDialog = null;
                    DialogoActu("Actualiza PRECARGA", "");
                }
            }
            else
                DialogoAviso("Precarga pendiente", "", "Existe precaga pendiente de enviar", false);
        }
        else {
            OcultaTeclado();
            if (customDialog == null)
                DialogoActu("Actualiza PRECARGA", "");
            else {
                customDialog = null;
                DialogoActu("Actualiza PRECARGA", "");
            }
        }
    } //***** GenerarActu


    //***** NumeroLin
    private void  NumeroLin() {
        // Counts the lines of every order not marked 'Anulado' that have a matching article, to
        // size PrssAutoVentas's progress bar.
        Cursor rdr1;
        Cursor rdr2;
        String cPedido, cSer,   cQuery;
        int iEje;
        int iCen, iTer;
        float     dNum;
        piMax = 0;
        // The comparison uses 'Anulado' followed by three spaces, so only that exact stored value
        // is excluded.
        cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";
        rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            do  {
                cPedido = rdr2.getString(0);
                iEje = rdr2.getInt(1);
                cSer = rdr2.getString(2);
                iCen= rdr2.getInt(3);
                iTer= rdr2.getInt(4);
                dNum = rdr2.getFloat(5);
                // Year, centre and terminal are embedded with zero padding, 4, 3 and 2 digits, and
                // the document number through FloatToString; order code and series are bound.
                cQuery = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fiUnd, PedidosLin.fdCANAlm, PedidosLin.fdCANBas, PedidosLin.fdCANLog, PedidosLin.fdCANCom, PedidosLin.fdCANCsm, PedidosLin.fdCan, PedidosLin.fcRecu, Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog , Articulos.fdArtCanECom , Articulos.fdArtCanECsm , Articulos.fdArtCanEPes FROM PedidosLin, Articulos WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", iEje)  + " AND PedidosLin.fcSer = ?  AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%03d", iCen)  +  " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", iTer)    +  " AND PedidosLin.fdNum = " + FloatToString(dNum, 0)   +  " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo AND PedidosLin.fiPress = Articulos.fiArtPrese" ;
                rdr1 = db.rawQuery(cQuery, new String[]{cPedido, cSer});
                if (rdr1.moveToFirst()) {
                    do     {
                        piMax = piMax + 1;
                    }
                    while (rdr1.moveToNext());
                }
                rdr1.close();
            }    while (rdr2.moveToNext());
        }
        rdr2.close();
    }  //***** NumeroLin


    /**
     * Cuts the number at numeroDecimales decimals without rounding, toward zero. For example
     * Trunca(2, 3.456) multiplies by 100, takes the int 345 and gives 3.45; Trunca(0, 2.9) gives 2
     * and Trunca(0, -2.9) gives -2.
     */
    public float Trunca( int numeroDecimales,   float numero) {
        int iDec = numeroDecimales ;
        float dRes;
        int iPor = 1;
        int entero;
        if ( iDec == 0)
            dRes = (int) numero;
        else{
            for(int i=0; i< iDec; i++)
                iPor*=10;
            // The product goes through int, so values beyond the int range over the scale cannot
            // be represented.
            entero = (int)(numero* iPor);

            dRes  =  (float) entero / (float) iPor;
        }

        return dRes;
    }

//.......................................................................................

    public void DialogoActu(String cTitu, String cMensaje){

        // Shows the update dialog with a warehouse spinner. Both the generate and the accept
        // button read the selected warehouse, refuse code 0, refuse a pre-load with no non-zero
        // quantity, and otherwise start PrssActu.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_actupre);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final Spinner spAlma=customDialog.findViewById(R.id.spAlma);

        int iPos = 0;
        int iPosSpinner=0;

        try {
            //carga datos para el spinner alamcen actualizacion
            ArrayList<Combo> arrAlma = new ArrayList<>();
            // Warehouses are listed in number order, with each code shown padded to three digits.
            String cQuery = "SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen";
            Cursor rdr1 = db.rawQuery(cQuery,null );
            if(rdr1.moveToFirst()){
                do {
                    // Remembers where the default warehouse falls in the list; if it is not
                    // listed, the first entry is selected.
                    if (piParAlmacen==rdr1.getInt(0)) iPosSpinner=iPos;
                    String cCod=String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    arrAlma.add(oCombo = new Combo(cCod,rdr1.getString(1)));
                    iPos++;
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new  ComboAdapter(getActivity(), arrAlma);
            spAlma.setAdapter(adap);
            // Any error while filling the spinner is dropped and the dialog still opens.
            spAlma.setSelection(iPosSpinner);

        } catch (Exception e) {
        }

        btnOkDialogo = customDialog.findViewById(R.id.btnGenera);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // For example a selected code "003" gives warehouse 3.
                oCombo =(Combo) spAlma.getSelectedItem();
                piAlmaActu=StringToInteger(oCombo.getCod());
                customDialog.dismiss(); customDialog = null;

                // A code that parses to 0 is rejected with a notice and no transfer is made.
                if (piAlmaActu==0) {
                    DialogoAviso("","Almacen erróneo","",false);
                }
                else {
                    // Vacia is true when no row has a quantity other than 0, and then nothing is
                    // transferred.
                    if (!Vacia()) {
                        new PrssActu().execute();
                    } else {
                        DialogoAviso("", "Precarga Vacia", "", false);
                    }
                }
            }
        });

        Button btnCance = customDialog.findViewById(R.id.btncancelar);
        btnCance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss(); customDialog = null;
            }
        });

        // This button does the same as the generate button.
        Button btnGenArt = customDialog.findViewById(R.id.btnaceptar);
        btnGenArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oCombo =(Combo) spAlma.getSelectedItem();
                piAlmaActu=StringToInteger(oCombo.getCod());
                customDialog.dismiss(); customDialog = null;

                if (piAlmaActu==0) {
                    DialogoAviso("","Almacen erróneo","",false);
                }
                else {
                    if (!Vacia()) {
                        new FrmPrecarga.PrssActu().execute();
                    } else {
                        DialogoAviso("", "Precarga Vacia", "", false);
                    }
                }
            }
        });

        customDialog.show();

    }

//.......................................................................................

    //Calcula el numero de lineas de la precarga
    private void NumeroLinPre() {

        // Counts every Precarga row for PrssActu's progress bar: the first row counts on
        // moveToFirst and each further one on moveToNext. For example 3 rows give 3, and an empty
        // table gives 0.
        piMax=0;
        String cQuery = "SELECT fcPreTipArt FROM Precarga";
        Cursor rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            piMax++;
        }
        while (rdr2.moveToNext()) {
            piMax++;
        }
        rdr2.close();
    }

    //.........................................................................................
    // Extrae hora actual

    public static String getHoraActual(){
        // Current time as hours, minutes and seconds, for example "14:05:09", stored in the
        // transfer header.
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }

    //......................................................................................

    //devuelve true si precarga vacia
    private boolean Vacia() {
        // True unless at least one row has a quantity other than 0.
        boolean lRes=true;
        String cQuery = "SELECT * FROM Precarga WHERE fdPreCan <> 0";
        Cursor rdr= db.rawQuery(cQuery,null );
        if(rdr.moveToFirst()){
            do {
                lRes=false;
            } while(rdr.moveToNext());
        }
        rdr.close();
        return lRes;
    }

    //....................................................................................
    private void TestClave() {

        // The key dialog calls myListener when it ends; a valid key opens the send screen.
        cdd = new DialogoClaveActi(getActivity(), myListener);
        cdd.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        cdd.show();

    }

//....................................................................................
    private void LanzarEnvio(){
        // Opens the send screen with the fragment's context.
        Intent i = new Intent(getContext(), FrmCommPre.class);
        startActivity(i);
    }

//  *************************************************************************************
//          PROCESS de generacion lineas de preparacion por actualizacion
//  *************************************************************************************

    private class PrssActu extends AsyncTask<String, Integer, Integer> {
        /**
         * Turns the pre-load into a transfer: it writes a TrasCab header for the chosen warehouse,
         * copies each row with a non-zero quantity into TrasLin and updates stock through
         * gestorALMA. The pre-load is deleted afterwards only if at least one line was written.
         */
        public PrssActu() {
        }

        @Override
        protected void onPreExecute() {

            // plHecho is cleared and piMax counted here on the main thread before the background
            // work starts.
            plHecho = false;
            NumeroLinPre();

            //inicializar progress bar
            dialogCC.setMessage("Actualizando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE = 0;           // inicialmente Codigo Ok....
        }

        @Override
        protected Integer doInBackground(String... cTexto) {

            try {

                // The transfer number comes from gestorTRASCAB.siguienteID and is used for the
                // header, every line and the audit text.
                int iRecarga=gestorTRASCAB.siguienteID();

                SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
                Date fecha = new Date();
                String cfecha=formateador.format(fecha);

                //Cabecera Traspaso
                String cQuery = "INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) " +
                        "VALUES ("+
                        String.format(Locale.getDefault(),"%d",iRecarga)+",'"+
                        cfecha+"',"+
                        String.format(Locale.getDefault(),"%d",piAlmaActu)+","+
                        String.format(Locale.getDefault(),"%d",oGeneral.getAge())+",'"+
                        getHoraActual()+"')";
                // The header is written before the lines, so it exists even if every line is later
                // refused.
                db.execSQL(cQuery);

                // SELECT * is read by position, so this depends on Precarga having its columns in
                // the order the INSERTs in this class list them: 1 article, 2 presentation, 15
                // units, 21 quantity, up to 54 article type.
                String cQuery1 = "SELECT * FROM Precarga WHERE fdPreCan <> 0 ORDER BY fiPre_Ind";
                Cursor rdr= db.rawQuery(cQuery1,null );
                if(rdr.moveToFirst()){
                    do {
                        String cComm1="INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress," +
                                " fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, fdTralTamU, fdTralTamC, fdTralMulti," +
                                " fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, fdTralUnd, fdTralCANAlm, fdTralCANBas," +
                                "\tfdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, fcTralSiEnv, fcTralEnvAlmCod, fiTralEnvAlmPrs," +
                                " fdTralEnvAlmTar, fcTralEnvAlmTaV, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar," +
                                " fcTralEnvBasTaV, fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, fdTralEnvLogTar, fcTralEnvLogTaV," +
                                " fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan," +
                                " fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan, fcTralEnvPesCod," +
                                " fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, fcTralTipArt, fcTralPreparada ) " +
                                "VALUES (";
                        String cComm2;
                        String cComm3;
                        String cComm4;
                        //Siguiente linea libre
                        boolean lOK = true;
                        // Next free line number for this transfer, from gestorTRASLIN.LineaNEXT.
                        int iLineaLibre=gestorTRASLIN.LineaNEXT(iRecarga);

                        // Line numbers are written with three digits, so past 999 a row is not
                        // written; each such row posts its own notice on the UI thread.
                        if (iLineaLibre > 999) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Aviso("","Máximo numero de lineas ya grabadas");
                                }
                            });
                            lOK=false;
                        }

                        if (lOK) {
                            // Text values are embedded between quotes and numbers go through
                            // FloatToString, following the positions listed for the SELECT above.
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorTRASLIN.siguienteID()) + "," +
                                    String.format(Locale.getDefault(), "%d", iRecarga) + "," +
                                    String.format(Locale.getDefault(), "%03d", iLineaLibre) + ",'" +
                                    rdr.getString(1) + "'," +
                                    rdr.getInt(2) + ",'" +
                                    rdr.getString(3) + "'," +
                                    FloatToString(rdr.getFloat(4), 4) + "," +
                                    FloatToString(rdr.getFloat(5), 4) + "," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(6)) + "," +
                                    FloatToString(rdr.getFloat(7), 6) + "," +
                                    FloatToString(rdr.getFloat(8), 6) + "," +
                                    FloatToString(rdr.getFloat(9), 2) + "," +
                                    FloatToString(rdr.getFloat(10), 0) + "," +
                                    FloatToString(rdr.getFloat(11), 0) + "," +
                                    FloatToString(rdr.getFloat(12), 0) + "," +
                                    FloatToString(rdr.getFloat(13), 0) + "," +
                                    FloatToString(rdr.getFloat(14), 2) + "," +
                                    FloatToString(rdr.getFloat(15), 0) + ",";

                            cComm3 = FloatToString(rdr.getFloat(16), 2) + "," +
                                    FloatToString(rdr.getFloat(17), 2) + "," +
                                    FloatToString(rdr.getFloat(18), 2) + "," +
                                    FloatToString(rdr.getFloat(19), 2) + "," +
                                    FloatToString(rdr.getFloat(20), 2) + "," +
                                    FloatToString(rdr.getFloat(21), piDeciCan) + "," +
                                    FloatToString(rdr.getFloat(22), piDeciCan) + ",'" +
                                    rdr.getString(23) + "','" +
                                    rdr.getString(24) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(25)) + "," +
                                    FloatToString(rdr.getFloat(26), 2) + ",'" +
                                    rdr.getString(27) + "'," +
                                    FloatToString(rdr.getFloat(28), piDeciCan) + ",'" +
                                    rdr.getString(29) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(30)) + "," +
                                    FloatToString(rdr.getFloat(31), 2) + ",'" +
                                    rdr.getString(32) + "'," +
                                    FloatToString(rdr.getFloat(33), piDeciCan) + ",'";

                            cComm4 = rdr.getString(34) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(35)) + "," +
                                    FloatToString(rdr.getFloat(36), 2) + ",'" +
                                    rdr.getString(37) + "'," +
                                    FloatToString(rdr.getFloat(38), piDeciCan) + ",'" +
                                    rdr.getString(39) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(40)) + "," +
                                    FloatToString(rdr.getFloat(41), 2) + ",'" +
                                    rdr.getString(42) + "'," +
                                    FloatToString(rdr.getFloat(43), piDeciCan) + ",'" +
                                    rdr.getString(44) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(45)) + "," +
                                    FloatToString(rdr.getFloat(46), 2) + ",'" +
                                    rdr.getString(47) + "'," +
                                    FloatToString(rdr.getFloat(48), piDeciCan) + ",'" +
                                    rdr.getString(49) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(50)) + "," +
                                    FloatToString(rdr.getFloat(51), 2) + ",'" +
                                    rdr.getString(52) + "'," +
                                    FloatToString(rdr.getFloat(53), piDeciCan) + ",'" +
                                    rdr.getString(54) + "','" +
                                    pcPreparaLin + "' )";

                            String cCommand = cComm1 + cComm2 + cComm3 + cComm4;
                            // After the line is written, the stock for that article and
                            // presentation is updated with the row's quantity (position 21) and
                            // units (position 15).
                            db.execSQL(cCommand);

                            //actualiza almacen
                            gestorALMA.ActuAlmacen(rdr.getString(1), rdr.getInt(2), "0", 0.0F, 0.0F, "R", rdr.getFloat(21), rdr.getFloat(15), "V", "R", piDeciCan);

                            plHecho = true;

                        }
                    } while(rdr.moveToNext());
                }
                rdr.close();

                // The audit entry is written only when at least one line was transferred.
                if (plHecho) {
                    gestorAUDI.Graba(990, "", 0, iRecarga, 0, "", "", 0, 0, 0.0F, oAgente.getCodigo(), 0.0F, "Recarga " + String.format(Locale.getDefault(), "%d", iRecarga));
                }

            } catch (Exception e) {
                // Any exception stops the copy where it is; onPostExecute then reports the error
                // and closes the screen.
                piERROR_CODE = 1;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            int progress = values[0];
            dialogCC.setProgress(progress);

            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Integer bytes) {

            String cMensa = "";
            dialogCC.dismiss();

            switch (piERROR_CODE) {
                case 1:         //fin por error
                    cMensa = "Error generando precarga";
                    break;
            }
            // If an error came after some lines were written, the pre-load is still deleted before
            // the error closes the screen.
            if (plHecho) {
                db.execSQL("DELETE FROM Precarga");
                DialogoAviso("","Recarga actualizada","", false);

            }
            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }

    }

//  ****************************************************************************************
//          AUTOGENERA PRECARGA
//  ****************************************************************************************

    /* Genera la precarga a partir del patrón y de las existencias del almacén */
    private class PrssAutoPatron extends AsyncTask<String, Integer, Integer> {
        /**
         * Rebuilds Precarga from the chosen pattern. For each pattern line with a matching article
         * it compares the pattern quantity, raised by the stored variation percentage, with the
         * stock in Almacen, and writes a row only for the missing amount, rounded to whole
         * packaging units where the pattern allows.
         */
        int progress = 0;
        public PrssAutoPatron() {
        }

        @Override
        protected void onPreExecute() {

            plHecho = false;
            // piMax counts the pattern lines before the bar is shown.
            NumeroLinPat();

            //inicializar progress bar
            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE = 0;           // inicialmente Codigo Ok....
        }

        @Override
        protected Integer doInBackground(String... cTexto) {

            String fcPreArti ;
            int fiPrePress ;
            float fdPreTara ;
            float dVariacion;
            float dCan;
            float dCanPatron;
            float dCanExiTer;
            float dUndExiTer;
            float dCanCargar;
            boolean lNeg;
            int iNum;

            String cVacio = "";
            String cFormatoEntero = "%d";
            String cSepComilla = "',";
            String cSeparador = ",";
            String cSiEnvase = "0";

            iNum = 0;
            dCanExiTer = 0;
            dVariacion = 0;
            dCanPatron = 0;
            lNeg = false;
            Cursor csPatron = null;
            Cursor csAlmacen = null;

            try {

                // The table is emptied first, so a failure part-way leaves only the rows written
                // so far.
                db.execSQL("DELETE FROM Precarga");
                String cQuery;
                int iPatron = StringToInteger(pcRegeDia);
                // The PatronTer row with that all-nines article code is read into dVariacion and
                // later applied as a percentage; when several rows match, the last one is used.
                cQuery = "SELECT fdPattCan FROM PatronTer WHERE PatronTer.fiPattNum = " +  String.format(Locale.getDefault(), "%d", iPatron) +
                        " AND PatronTer.fcPattArt = '999999999999999'";

                csPatron = db.rawQuery(cQuery, null);

                if (csPatron.moveToFirst()) {
                    do {
                        dVariacion = csPatron.getFloat(0);
                    } while (csPatron.moveToNext());
                }
                csPatron.close();

                // Column positions used below: 0 to 9 pattern values (2 units, 3 to 7 level
                // quantities, 8 quantity), 10 to 22 article data (14 type, 16 multiplier, 18 to 22
                // level factors), 23 to 34 the six packaging codes and presentations, 35 to 40
                // packaging capacities.
                cQuery = "SELECT PatronTer.fcPattArt, PatronTer.fiPattPre, PatronTer.fiPattUni, " +
                        "PatronTer.fdPattAlm, PatronTer.fdPattBas, PatronTer.fdPattLog, PatronTer.fdPattCom, " +
                        "PatronTer.fdPattCsm, PatronTer.fdPattCan, PatronTer.fdPattTar," +
                        "Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed," +
                        "Articulos.fcArtTipArt,Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, " +
                        "Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, "+
                        "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, "+
                        "Articulos.fcArtELog, Articulos.fiArtPreELog, "+
                        "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, "+
                        "Articulos.fcArtEPes, Articulos.fiArtPreEPes, "+
                        "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog , Articulos.fdArtCanECom , "+
                        "Articulos.fdArtCanECsm , Articulos.fdArtCanEPes " +
                        "FROM PatronTer, Articulos " +
                        "WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), "%d", iPatron) +
                        " AND PatronTer.fcPattArt = Articulos.fcArtCodigo AND PatronTer.fiPattPre = Articulos.fiArtPrese";

                csPatron = db.rawQuery(cQuery, null);

                if (csPatron.moveToFirst()) {
                    do {
                        fcPreArti = csPatron.getString(0);
                        fiPrePress = csPatron.getInt(1);
                        dCanExiTer = 0;
                        dUndExiTer = 0;
                        // Stock quantity and units are summed over every Almacen row of this
                        // article and presentation, in any warehouse.
                        cQuery = "SELECT fdAlmCan, fdAlmUni FROM Almacen WHERE Almacen.fcAlmCod = '" + fcPreArti + "' AND Almacen.fiAlmPres = " +
                                String.format(Locale.getDefault(), cFormatoEntero, fiPrePress);

                        csAlmacen = db.rawQuery(cQuery, null);

                        if (csAlmacen.moveToFirst()) {
                            do {
                                dCanExiTer += csAlmacen.getFloat(0);
                                dUndExiTer += csAlmacen.getFloat(1);
                            } while (csAlmacen.moveToNext());
                        }

                        csAlmacen.close();
                        int iMedida;

                        // A measure code that is not numeric is stored as 6.
                        if (MdShared.isNumerico(csPatron.getString(13), 0)) {
                            iMedida = Integer.parseInt(csPatron.getString(13).trim());
                        } else {
                            iMedida = 6;
                        }

                        pdTamU = 0;
                        pdTamC = 0;
                        // Sizes are derived from type, summed size, multiplier and consumer units.
                        fxTamC(csPatron.getString(14), csPatron.getFloat(15), csPatron.getFloat(16), csPatron.getFloat(17));

                        // Type "4" marks the row as a packaging article.
                        cSiEnvase = "0";
                        if (csPatron.getString(14).trim().equals("4")) {
                            cSiEnvase = "1";
                        }
                        // The shared packaging fields are reset for every pattern line so values
                        // from the previous line cannot leak into this one.
                        ldzzEnvAlmTar = ldzzEnvBasTar = ldzzEnvLogTar = ldzzEnvComTar = ldzzEnvCsmTar = ldzzEnvPesTar = 0.0F;
                        lczzEnvAlmTav = lczzEnvBasTav = lczzEnvLogTav = lczzEnvComTav = lczzEnvCsmTav = lczzEnvPesTav = "0";

                        // fdPreTara ends as the tare of the last level found, in the order shown
                        // below.
                        fdPreTara = 0;
                        if (!oGeneral.getEnvases().trim().equals("0")) {

                            if (!csPatron.getString(23).trim().equals(cVacio) && !csPatron.getString(23).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(23), String.format(Locale.getDefault(), "%03d", csPatron.getInt(24)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(25).trim().equals(cVacio) && !csPatron.getString(25).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(25), String.format(Locale.getDefault(), "%03d", csPatron.getInt(26)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(27).trim().equals(cVacio) && !csPatron.getString(27).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(27), String.format(Locale.getDefault(), "%03d", csPatron.getInt(28)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(29).trim().equals(cVacio) && !csPatron.getString(29).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(29), String.format(Locale.getDefault(), "%03d", csPatron.getInt(30)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(31).trim().equals(cVacio) && !csPatron.getString(31).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(31), String.format(Locale.getDefault(), "%03d", csPatron.getInt(32)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(33).trim().equals(cVacio) && !csPatron.getString(33).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(33), String.format(Locale.getDefault(), "%03d", csPatron.getInt(34)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                            }
                        }


                        // Capacities come from columns 35 to 40; values of zero or below become 1.
                        ldzzEnvAlmCan = csPatron.getFloat(35);
                        ldzzEnvBasCan = csPatron.getFloat(36);
                        ldzzEnvLogCan = csPatron.getFloat(37);
                        ldzzEnvComCan = csPatron.getFloat(38);
                        ldzzEnvCsmCan = csPatron.getFloat(39);
                        ldzzEnvPesCan = csPatron.getFloat(40);

                        if (ldzzEnvAlmCan <= 0) {
                            ldzzEnvAlmCan = 1;
                        }
                        if (ldzzEnvBasCan <= 0) {
                            ldzzEnvBasCan = 1;
                        }
                        if (ldzzEnvLogCan <= 0) {
                            ldzzEnvLogCan = 1;
                        }
                        if (ldzzEnvComCan <= 0) {
                            ldzzEnvComCan = 1;
                        }
                        if (ldzzEnvCsmCan <= 0) {
                            ldzzEnvCsmCan = 1;
                        }
                        if (ldzzEnvPesCan <= 0) {
                            ldzzEnvPesCan = 1;
                        }
                        float dCANAlm;
                        float dCANBas;
                        float dCANLog;
                        float dCANCom;
                        float dCANCsm;
                        float dValor;

                        dCANAlm = csPatron.getFloat(3);
                        dCANBas = csPatron.getFloat(4);
                        dCANLog = csPatron.getFloat(5);
                        dCANCom = csPatron.getFloat(6);
                        dCANCsm = csPatron.getFloat(7);
                        dCan = csPatron.getFloat(8);

                        // La variación porcentual del patrón se aplica a la primera cantidad informada
                        if (dVariacion != 0) {
                            // Only the first non-zero level gets the variation. For example 10 at
                            // the warehouse level with variation 20 adds Redondea(2, 0), giving
                            // 12.
                            if (dCANAlm != 0) {
                                dValor = MdShared.Redondea((dCANAlm * dVariacion) / 100,0);
                                dCANAlm += dValor;
                            } else {
                                if (dCANBas != 0) {
                                    dValor = MdShared.Redondea((dCANBas * dVariacion) / 100,0);
                                    dCANBas += dValor;
                                } else {
                                    if (dCANLog != 0) {
                                        dValor = MdShared.Redondea((dCANLog * dVariacion) / 100,0);
                                        dCANLog += dValor;
                                    } else {
                                        if (dCANCom != 0) {
                                            dValor = MdShared.Redondea((dCANCom * dVariacion) / 100,0);
                                            dCANCom += dValor;
                                        } else {
                                            if (dCANCsm != 0) {
                                                dValor = MdShared.Redondea((dCANCsm * dVariacion) / 100,0);
                                                dCANCsm += dValor;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // For types other than "2", the first non-zero level is converted to base
                        // quantity by multiplying by the factors below it. For example 2 at the
                        // logistic level with 10 per logistic unit, 6 per commercial unit and
                        // multiplier 1 gives 120. Type "2" keeps the pattern's own quantity.
                        if (!csPatron.getString(14).trim().equals("2")) {
                            if (dCANAlm != 0) {
                                dCan = (dCANAlm * csPatron.getFloat(22) * csPatron.getFloat(19)
                                        * csPatron.getFloat(18) * csPatron.getFloat(16));
                            } else {
                                if (dCANBas != 0) {
                                    dCan = (dCANBas * csPatron.getFloat(20) * csPatron.getFloat(19)
                                            * csPatron.getFloat(18) * csPatron.getFloat(16));
                                } else {
                                    if (dCANLog != 0) {
                                        dCan = (dCANLog * csPatron.getFloat(19) * csPatron.getFloat(18)
                                                * csPatron.getFloat(16));
                                    } else {
                                        if (dCANCom != 0) {
                                            dCan = (dCANCom * csPatron.getFloat(18)
                                                    * csPatron.getFloat(16));
                                        } else {
                                            if (dCANCsm != 0) {
                                                dCan = (dCANCsm * csPatron.getFloat(16));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The amount to load is the pattern quantity less the stock, never below
                        // 0; for example 120 in the pattern and 90 in stock gives 30.
                        dCanPatron = dCan;
                        dCanCargar = dCan - dCanExiTer;
                        if (dCanCargar < 0) {
                            dCanCargar = 0;
                        }

                        // Only a positive amount is split into levels; all level counts are
                        // cleared first.
                        if (dCanCargar != 0) {
                            dCANAlm = 0;
                            dCANBas = 0;
                            dCANLog = 0;
                            dCANCom = 0;
                            dCANCsm = 0;
                            dCan = 0;
                            float dPATAlm = csPatron.getFloat(3); // Patrón
                            float dPATBas = csPatron.getFloat(4);
                            float dPATLog = csPatron.getFloat(5);
                            float dPATCom = csPatron.getFloat(6);
                            float dPATCsm = csPatron.getFloat(7);
                            float dDivi;
                            float dResto;
                            float dUnd = 0;

                            // Type "2" handled by units gets the pattern units less the stock
                            // units, never below 0; its amount is not split into levels.
                            if (csPatron.getString(14).trim().equals("2")) {
                                if (csPatron.getString(10).trim().equals("1")) { // Gestión por unidades
                                    dUnd = csPatron.getInt(2) - dUndExiTer;
                                    if (dUnd < 0) {
                                        dUnd = 0;
                                    }
                                }
                            } else {
                                // Reparte la cantidad a cargar en la mayor agrupación que admite el patrón
                                if (dPATAlm != 0 && csPatron.getFloat(22) != 0) {
                                    // The amount is turned into whole warehouse units, rounding up
                                    // when the remainder is at least half a unit. For example with
                                    // 60 per unit, 130 gives 2 (remainder 10) and 150 gives 3
                                    // (remainder 30).
                                    dDivi = csPatron.getFloat(22) * csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANAlm = Trunca(0, dCanCargar / dDivi);
                                        dResto = dCanCargar - (dCANAlm * dDivi);
                                        if (dResto != 0 && (dResto >= (dDivi / 2))) {
                                            ++dCANAlm;
                                        }
                                    }
                                }
                                // The base level is tried only when no warehouse units were chosen
                                // and base units times base-per-warehouse equals units per
                                // warehouse.
                                if (dPATBas != 0 && csPatron.getFloat(20) != 0 &&
                                        csPatron.getFloat(21) != 0 && (csPatron.getFloat(20) * csPatron.getFloat(21)) == csPatron.getFloat(22) && dCANAlm == 0) {
                                    dDivi = csPatron.getFloat(20) * csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANBas = Trunca(0, dCanCargar / dDivi);
                                        dResto = dCanCargar - (dCANBas * dDivi);
                                        if (dResto != 0 && (dResto >= (dDivi / 2))) {
                                            ++dCANBas;
                                        }
                                    }
                                }
                                // The logistic level is tried only when neither higher level gave
                                // a count.
                                if (dPATLog != 0 && csPatron.getFloat(19) != 0 && (dCANAlm == 0 && dCANBas == 0)) {
                                    dDivi = csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANLog = Trunca(0, dCanCargar / dDivi);
                                        dResto = dCanCargar - (dCANLog * dDivi);
                                        if (dResto != 0 && (dResto >= (dDivi / 2))) {
                                            ++dCANLog;
                                        }
                                    }
                                }
                                // The commercial level is tried only when it has more than one
                                // unit and no higher level gave a count.
                                if (dPATCom != 0 && csPatron.getFloat(18) != 0 && csPatron.getFloat(18) != 1 && (dCANAlm == 0 && dCANBas == 0 && dCANLog == 0)) {
                                    dDivi = csPatron.getFloat(18) * csPatron.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANCom = Trunca(0, dCanCargar / dDivi);
                                        dResto = dCanCargar - (dCANCom * dDivi);
                                        if (dResto != 0 && (dResto >= (dDivi / 2))) {
                                            ++dCANCom;
                                        }
                                    }
                                }
                                // The amount is recomputed from the level count chosen, so the
                                // stored quantity is always a whole number of that level's units.
                                if (dCANAlm != 0) {
                                    dCanCargar = csPatron.getFloat(22) * dCANAlm * csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                } else {
                                    if (dCANBas != 0) {
                                        dCanCargar = csPatron.getFloat(20) * dCANBas * csPatron.getFloat(19)
                                                * csPatron.getFloat(18) * csPatron.getFloat(16);
                                    } else {
                                        if (dCANLog != 0) {
                                            dCanCargar = csPatron.getFloat(19) * dCANLog
                                                    * csPatron.getFloat(18) * csPatron.getFloat(16);
                                        } else {
                                            if (dCANCom != 0) {
                                                dCanCargar = csPatron.getFloat(18) * dCANCom * csPatron.getFloat(16);
                                            } else {
                                                if (dCANCsm != 0) {
                                                    dCanCargar = csPatron.getFloat(16) * dCANCsm;
                                                } else {
                                                    // When no level count was chosen, one commercial or
                                                    // one logistic unit is loaded if the amount reaches
                                                    // half of that unit; otherwise the consumer level
                                                    // keeps the amount as it is, or it becomes 0.
                                                    if (dCanCargar != 0) {
                                                        if (dPATCom != 0 && csPatron.getFloat(18) != 0 && csPatron.getFloat(18) != 1) {
                                                            dDivi = csPatron.getFloat(18) * csPatron.getFloat(16);
                                                            if (dDivi != 0) {
                                                                if (dCanCargar < 0 && lNeg == false) {
                                                                    lNeg = true;
                                                                    dCanCargar = 0 - dCanCargar;
                                                                }
                                                                if (dCanCargar >= (Trunca(0, dDivi / 2))) {
                                                                    dCANCom = 1;
                                                                    dCanCargar = csPatron.getFloat(18) * dCANCom * csPatron.getFloat(16);
                                                                } else {
                                                                    dCanCargar = 0;
                                                                }
                                                            } else {
                                                                dCanCargar = dCan;
                                                            }
                                                        } else {
                                                            if (dPATLog != 0 && csPatron.getFloat(19) != 0) {
                                                                dDivi = csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                                                if (dDivi != 0) {
                                                                    if (dCanCargar < 0 && lNeg == false) {
                                                                        lNeg = true;
                                                                        dCanCargar = 0 - dCanCargar;
                                                                    }
                                                                    if (dCanCargar >= (Trunca(0, dDivi / 2))) {
                                                                        dCANLog = 1;
                                                                        dCanCargar = csPatron.getFloat(19) * dCANLog
                                                                                * csPatron.getFloat(18) * csPatron.getFloat(16);
                                                                    } else {
                                                                        dCanCargar = 0;
                                                                    }
                                                                } else {
                                                                    dCanCargar = dCan;
                                                                }
                                                            } else {
                                                                // With a consumer-level pattern and a non-zero
                                                                // multiplier the amount is kept unchanged.
                                                                if (dPATCsm != 0 && csPatron.getFloat(16) != 0) {
                                                                    if (dCanCargar < 0 && lNeg == false) {
                                                                        lNeg = true;
                                                                        dCanCargar = 0 - dCanCargar;
                                                                    }
                                                                } else {
                                                                    dCanCargar = 0;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Rows whose final amount is 0 are not written.
                            if (dCanCargar != 0) {
                                int id = gestorPRE.siguienteID();
                                String cComm1 = "INSERT INTO Precarga (fiPre_Ind, " +
                                        "fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, " +
                                        "fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, " +
                                        "fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, " +
                                        "fdPreCANCsm, fdPreCan, fdPreTara, " +
                                        "fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, " +
                                        "fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, " +
                                        "fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, " +
                                        "fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, " +
                                        "fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, " +
                                        "fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, " +
                                        "fcPreTipArt, fdPreCanPat, fdPreExiCam) VALUES (";

                                // Values are embedded as literals; fdPreCanPat gets the pattern
                                // quantity and fdPreExiCam the stock read, so the row records why
                                // this amount was chosen.
                                String cComm2 = String.format(Locale.getDefault(), cFormatoEntero, id) + "," +
                                        "'" + fcPreArti + cSepComilla +
                                        fiPrePress + "," +
                                        "'" + csPatron.getString(10) + cSepComilla +
                                        FloatToString(csPatron.getFloat(11), 4) + cSeparador +
                                        FloatToString(csPatron.getFloat(12), 4) + cSeparador +
                                        String.format(Locale.getDefault(), cFormatoEntero, iMedida) + cSeparador +
                                        FloatToString(pdTamU, 6) + cSeparador +
                                        FloatToString(pdTamC, 6) + cSeparador +
                                        FloatToString(csPatron.getFloat(16), 2) + cSeparador +
                                        FloatToString(csPatron.getFloat(18), 0) + cSeparador +
                                        FloatToString(csPatron.getFloat(19), 0) + cSeparador +
                                        FloatToString(csPatron.getFloat(20), 0) + cSeparador +
                                        FloatToString(csPatron.getFloat(21), 0) + cSeparador +
                                        FloatToString(csPatron.getFloat(22), 2) + cSeparador +
                                        FloatToString(dUnd, 2) + cSeparador +
                                        FloatToString(dCANAlm, 2) + cSeparador +
                                        FloatToString(dCANBas, 2) + cSeparador +
                                        FloatToString(dCANLog, 2) + cSeparador +
                                        FloatToString(dCANCom, 2) + cSeparador +
                                        FloatToString(dCANCsm, 2) + cSeparador +
                                        FloatToString(dCanCargar, piDeciCan) + cSeparador +
                                        FloatToString(fdPreTara, piDeciCan) + "," +
                                        "'" + cSiEnvase + cSepComilla +
                                        "'" + csPatron.getString(23) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(24)) + cSeparador +
                                        FloatToString(ldzzEnvAlmTar, 2) + ",'" + lczzEnvAlmTav + cSepComilla +
                                        FloatToString(ldzzEnvAlmCan, piDeciCan) + ",'" +
                                        csPatron.getString(25) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(26)) + cSeparador +
                                        FloatToString(ldzzEnvBasTar, 2) + ",'" + lczzEnvBasTav + cSepComilla +
                                        FloatToString(ldzzEnvBasCan, piDeciCan) + ",'" +
                                        csPatron.getString(27) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(28)) + cSeparador +
                                        FloatToString(ldzzEnvLogTar, 2) + ",'" + lczzEnvLogTav + cSepComilla +
                                        FloatToString(ldzzEnvLogCan, piDeciCan) + ",'" +
                                        csPatron.getString(29) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(30)) + cSeparador +
                                        FloatToString(ldzzEnvComTar, 2) + ",'" + lczzEnvComTav + cSepComilla +
                                        FloatToString(ldzzEnvComCan, piDeciCan) + ",'" +
                                        csPatron.getString(31) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(32)) + cSeparador +
                                        FloatToString(ldzzEnvCsmTar, 2) + ",'" + lczzEnvCsmTav + cSepComilla +
                                        FloatToString(ldzzEnvCsmCan, piDeciCan) + ",'" +
                                        csPatron.getString(33) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(34)) + cSeparador +
                                        FloatToString(ldzzEnvPesTar, 2) + ",'" + lczzEnvPesTav + cSepComilla +
                                        FloatToString(ldzzEnvPesCan, piDeciCan) + ",'" +
                                        csPatron.getString(14) + cSepComilla +
                                        FloatToString(dCanPatron, 2) + cSeparador +
                                        FloatToString(dCanExiTer, 2) + ")";


                                String cCommand = cComm1 + cComm2;
                                db.execSQL(cCommand);

                                // Progress moves by one step per row written, not per pattern line
                                // read.
                                ++iNum;
                                progress = iNum;
                                publishProgress(iNum);
                                plHecho = true;
                            }
                        }

                    } while (csPatron.moveToNext());
                }
                csPatron.close();
            }

            catch (Exception e) {
                // Cursors still open are closed before the error is reported.
                if (csPatron != null && !csPatron.isClosed()) csPatron.close();
                if (csAlmacen != null && !csAlmacen.isClosed()) csAlmacen.close();
                piERROR_CODE = 1;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread, so the shared progress dialog can be updated here.
            final int progress = values[0];

            dialogCC.setProgress(progress);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Integer bytes) {
            String cMensa = "";

            dialogCC.dismiss();
            switch (piERROR_CODE) {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
            }
            // The success notice appears only when at least one row was written; a pattern that
            // needs nothing shows no notice.
            if (plHecho) {
                DialogoAviso("", "Precarga generada", "", false);
            }
            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }
    }

    /* Parámetros ProgressDialog generando precarga de datos */
    private class PrssAutoVentas extends  AsyncTask<String, Integer,Integer> {
        /**
         * Rebuilds Precarga from the lines of invoices, delivery notes and 'Nota Entrega'
         * documents among the orders not marked 'Anulado'. Lines of the same article and
         * presentation are added up into one row: documents of type "V" add and any other type
         * subtracts.
         */
        int progress = 0;

        public PrssAutoVentas() {
        }

        @Override
        protected  void onPreExecute() {
            plHecho = false;
            // piMax counts lines of every order not marked 'Anulado', of any document kind.
            NumeroLin();
            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));

            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();
            piERROR_CODE = 0;
        }
        @Override protected Integer doInBackground(String... cTexto) {



            String cCommand;
            String cCommand1;
            String cCommand2;
            String cCommand3;
            String cCommand4;
            String cQuery;

            String cComillaComa = "',";
            String cComa = ",";

            Cursor rdr2 = null;
            Cursor rdr = null;
            Cursor rdr1;

            int iNum;

            String cPedido;
            int iEje;
            String cSer;
            int iCen;
            int iTer;
            float dNum;
            int iMedida;
            float dTara;
            String cTipDoc;
            String cDocDoc;
            String cArti;
            int iPress;
            String cRecu;
            String cSiEnvase;
            String idArtEnvAlm;
            String idArtEnvBas;
            String idArtEnvLog;
            String idArtEnvCom;
            String idArtEnvCsm;
            String idArtEnvPes;
            String icSucursalEnvAlm;
            String icSucursalEnvBas;
            String icSucursalEnvLog;
            String icSucursalEnvCom;
            String icSucursalEnvCsm;
            String icSucursalEnvPes;
            boolean lYa;
            float dUnd;
            float dCANAlm;
            float dCANBas;
            float dCANLog;
            float dCANCom;
            float dCANCsm;
            float dCan;

            try {

                // The table is emptied first, so the totals start from zero.
                cCommand = "DELETE FROM Precarga";
                db.execSQL(cCommand);

                // Orders are read in one pass; the lines of each kept order are read with a second
                // query.
                cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos," +
                        " fcDocDoc, fcTipoDoc" +
                        " FROM PedidosCab" +
                        " WHERE PedidosCab.fcDocDoc <> 'Anulado   '";

                rdr2 = db.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    iNum = 0;
                    do {

                        cPedido = rdr2.getString(0);
                        iEje = rdr2.getInt(1);
                        cSer = rdr2.getString(2);
                        iCen = rdr2.getInt(3);
                        iTer = rdr2.getInt(4);
                        dNum = rdr2.getFloat(5);
                        cDocDoc = rdr2.getString(7);
                        cTipDoc = rdr2.getString(8);
                        // Only these three document kinds contribute, compared after trimming.
                        if (cDocDoc.trim().equals("Factura") || cDocDoc.trim().equals("Albaran") || cDocDoc.trim().equals("Nota Entrega")) {

                            // Column positions match the pattern task's article part: 0 to 9 line
                            // values (9 the fcRecu flag), 10 to 22 article data, 23 to 34
                            // packaging codes and presentations, 35 to 40 capacities.
                            cQuery = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fiUnd," +
                                    " PedidosLin.fdCANAlm, PedidosLin.fdCANBas, PedidosLin.fdCANLog," +
                                    " PedidosLin.fdCANCom, PedidosLin.fdCANCsm, PedidosLin.fdCan, PedidosLin.fcRecu," +
                                    " Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt," +
                                    " Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm," +
                                    " Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase," +
                                    " Articulos.fdArtAlmBase, Articulos.fdArtUndAlm," +
                                    " Articulos.fcArtEAlm, Articulos.fiArtPreEAlm," +
                                    " Articulos.fcArtEBas, Articulos.fiArtPreEBas," +
                                    " Articulos.fcArtELog, Articulos.fiArtPreELog," +
                                    " Articulos.fcArtECom, Articulos.fiArtPreECom," +
                                    " Articulos.fcArtECsm, Articulos.fiArtPreECsm," +
                                    " Articulos.fcArtEPes, Articulos.fiArtPreEPes," +
                                    " Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas " +
                                    " , Articulos.fdArtCanELog " +
                                    " , Articulos.fdArtCanECom " +
                                    " , Articulos.fdArtCanECsm " +
                                    " , Articulos.fdArtCanEPes " +
                                    " FROM PedidosLin, Articulos" +
                                    " WHERE PedidosLin.fcPed = '" + cPedido + "'" +
                                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje) +
                                    " AND PedidosLin.fcSer = '" + cSer + "' " +
                                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", iCen) +
                                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer) +
                                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(cComa, ".") +
                                    " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo" +
                                    " AND PedidosLin.fiPress = Articulos.fiArtPrese ";

                            // Order code and series are embedded between quotes in this query.
                            rdr = db.rawQuery(cQuery, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    cArti = rdr.getString(0);
                                    iPress = rdr.getInt(1);

                                    cRecu = rdr.getString(9);

                                    // Lines flagged "C", "D" or "O" are skipped; inside a
                                    // do-while, continue goes on to the moveToNext test, so the
                                    // next line is read.
                                    if (cRecu.trim().equals("C") ||
                                            cRecu.trim().equals("D") ||
                                            cRecu.trim().equals("O")) {
                                        continue;
                                    }

                                    // A measure code that is not numeric is stored as 6, as in the
                                    // other tasks.
                                    if (MdShared.isNumerico(rdr.getString(13).trim(), 0)) {
                                        iMedida = Integer.parseInt(rdr.getString(13).trim());
                                    } else {
                                        iMedida = 6;
                                    }
                                    fxTamC(rdr.getString(14), rdr.getFloat(15), rdr.getFloat(16), rdr.getFloat(17));

                                    // Type "4" marks the row as a packaging article.
                                    cSiEnvase = "0";
                                    if (rdr.getString(14).trim().equals("4")) {
                                        cSiEnvase = "1";
                                    }
                                    dTara = 0;
                                    // The shared packaging fields are reset for every line so an
                                    // earlier line's tares cannot carry over.
                                    ldzzEnvAlmTar = ldzzEnvBasTar = ldzzEnvLogTar = ldzzEnvComTar = ldzzEnvCsmTar = ldzzEnvPesTar = 0.0F;
                                    lczzEnvAlmTav = lczzEnvBasTav = lczzEnvLogTav = lczzEnvComTav = lczzEnvCsmTav = lczzEnvPesTav = "0";

                                    if (!oGeneral.getEnvases().trim().equals("0")) {

                                        if (!rdr.getString(23).trim().equals("") && !rdr.getString(23).trim().equals("-1")) {
                                            idArtEnvAlm = rdr.getString(23);
                                            icSucursalEnvAlm = String.format(Locale.getDefault(), "%03d", rdr.getInt(24));
                                            if (leeArtEnv(idArtEnvAlm, icSucursalEnvAlm)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvAlmTar = oArtEnv.getTara();
                                                lczzEnvAlmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                        if (!rdr.getString(25).trim().equals("") && !rdr.getString(25).trim().equals("-1")) {
                                            idArtEnvBas = rdr.getString(25);
                                            icSucursalEnvBas = String.format(Locale.getDefault(), "%03d", rdr.getInt(26));
                                            if (leeArtEnv(idArtEnvBas, icSucursalEnvBas)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvBasTar = oArtEnv.getTara();
                                                lczzEnvBasTav = oArtEnv.getVArTara();
                                            }
                                        }
                                        if (!rdr.getString(27).trim().equals("") && !rdr.getString(27).trim().equals("-1")) {
                                            idArtEnvLog = rdr.getString(27);
                                            icSucursalEnvLog = String.format(Locale.getDefault(), "%03d", rdr.getInt(28));
                                            if (leeArtEnv(idArtEnvLog, icSucursalEnvLog)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvLogTar = oArtEnv.getTara();
                                                lczzEnvLogTav = oArtEnv.getVArTara();
                                            }
                                        }
                                        if (!rdr.getString(29).trim().equals("") && !rdr.getString(29).trim().equals("-1")) {
                                            idArtEnvCom = rdr.getString(29);
                                            icSucursalEnvCom = String.format(Locale.getDefault(), "%03d", rdr.getInt(30));
                                            if (leeArtEnv(idArtEnvCom, icSucursalEnvCom)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvComTar = oArtEnv.getTara();
                                                lczzEnvComTav = oArtEnv.getVArTara();
                                            }
                                        }

                                        if (!rdr.getString(31).trim().equals("") && !rdr.getString(31).trim().equals("-1")) {
                                            idArtEnvCsm = rdr.getString(31);
                                            icSucursalEnvCsm = String.format(Locale.getDefault(), "%03d", rdr.getInt(32));
                                            if (leeArtEnv(idArtEnvCsm, icSucursalEnvCsm)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvCsmTar = oArtEnv.getTara();
                                                lczzEnvCsmTav = oArtEnv.getVArTara();
                                            }
                                        }

                                        if (!rdr.getString(33).trim().equals("") && !rdr.getString(33).trim().equals("-1")) {
                                            idArtEnvPes = rdr.getString(33);
                                            icSucursalEnvPes = String.format(Locale.getDefault(), "%03d", rdr.getInt(34));
                                            if (leeArtEnv(idArtEnvPes, icSucursalEnvPes)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvPesTar = oArtEnv.getTara();
                                                lczzEnvPesTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    // Capacities from columns 35 to 40, with values of zero or
                                    // below replaced by 1.
                                    ldzzEnvAlmCan = rdr.getFloat(35);
                                    ldzzEnvBasCan = rdr.getFloat(36);
                                    ldzzEnvLogCan = rdr.getFloat(37);
                                    ldzzEnvComCan = rdr.getFloat(38);
                                    ldzzEnvCsmCan = rdr.getFloat(39);
                                    ldzzEnvPesCan = rdr.getFloat(40);

                                    if (ldzzEnvAlmCan <= 0) {
                                        ldzzEnvAlmCan = 1f;
                                    }
                                    if (ldzzEnvBasCan <= 0) {
                                        ldzzEnvBasCan = 1f;
                                    }
                                    if (ldzzEnvLogCan <= 0) {
                                        ldzzEnvLogCan = 1f;
                                    }
                                    if (ldzzEnvComCan <= 0) {
                                        ldzzEnvComCan = 1f;
                                    }
                                    if (ldzzEnvCsmCan <= 0) {
                                        ldzzEnvCsmCan = 1f;
                                    }
                                    if (ldzzEnvPesCan <= 0) {
                                        ldzzEnvPesCan = 1f;
                                    }

                                    // lYa records whether a row for this article and presentation
                                    // already exists; its stored totals are loaded as the starting
                                    // point.
                                    lYa = false;

                                    dUnd = 0;
                                    dCANAlm = 0;
                                    dCANBas = 0;
                                    dCANLog = 0;
                                    dCANCom = 0;
                                    dCANCsm = 0;
                                    dCan = 0;

                                    // Looks up the row already built from an earlier document line
                                    // for the same article and presentation.
                                    cQuery = "SELECT fdPreUnd, fdPreCANAlm, fdPreCANBas," +
                                            " fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan" +
                                            " FROM Precarga" +
                                            " WHERE Precarga.fcPreArti = '" + cArti + "'" +
                                            " AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%03d", iPress);

                                    rdr1 = db.rawQuery(cQuery, null);
                                    if (rdr1.moveToFirst()) {
                                        do {
                                            dUnd = rdr1.getFloat(0);
                                            dCANAlm = rdr1.getFloat(1);
                                            dCANBas = rdr1.getFloat(2);
                                            dCANLog = rdr1.getFloat(3);
                                            dCANCom = rdr1.getFloat(4);
                                            dCANCsm = rdr1.getFloat(5);
                                            dCan = rdr1.getFloat(6);
                                            lYa = true;
                                        } while (rdr1.moveToNext());
                                    }
                                    rdr1.close();


                                    // For example two "V" invoices with 5 and 3 give 8, and a
                                    // later document of another type with 2 leaves 6; a first line
                                    // of another type starts the row at -2.
                                    if (cTipDoc.trim().equals("V")) {
                                        dUnd = dUnd + rdr.getInt(2);
                                        dCANAlm = dCANAlm + rdr.getFloat(3);
                                        dCANBas = dCANBas + rdr.getFloat(4);
                                        dCANLog = dCANLog + rdr.getFloat(5);
                                        dCANCom = dCANCom + rdr.getFloat(6);
                                        dCANCsm = dCANCsm + rdr.getFloat(7);
                                        dCan = dCan + rdr.getFloat(8);

                                    } else {
                                        dUnd = dUnd - rdr.getInt(2);
                                        dCANAlm = dCANAlm - rdr.getFloat(3);
                                        dCANBas = dCANBas - rdr.getFloat(4);
                                        dCANLog = dCANLog - rdr.getFloat(5);
                                        dCANCom = dCANCom - rdr.getFloat(6);
                                        dCANCsm = dCANCsm - rdr.getFloat(7);
                                        dCan = dCan - rdr.getFloat(8);
                                    }
                                    // The first line of an article creates its row with all
                                    // packaging data; later lines only update the totals and tare.
                                    if (!lYa) {

                                        int id = gestorPRE.siguienteID();
                                        cCommand1 = "INSERT INTO Precarga" +
                                                " (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan," +
                                                " fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti," +
                                                " fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd," +
                                                " fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan," +
                                                " fdPreTara, fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs," +
                                                " fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod," +
                                                " fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan," +
                                                " fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV," +
                                                " fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar," +
                                                " fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs," +
                                                " fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, fcPreEnvPesCod," +
                                                " fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan," +
                                                " fcPreTipArt, fdPreCanPat, fdPreExiCam )" +
                                                " VALUES (";

                                        cCommand2 = String.format(Locale.getDefault(), "%d", id) +
                                                ",'" + cArti + cComillaComa +
                                                iPress + ",'" +
                                                rdr.getString(10) + cComillaComa +
                                                FloatToString(rdr.getFloat(11), 4) + cComa +
                                                FloatToString(rdr.getFloat(12), 4) + cComa +
                                                String.format(Locale.getDefault(), "%d", iMedida) + cComa +
                                                FloatToString(pdTamU, 6) + cComa +
                                                FloatToString(pdTamC, 6) + cComa +
                                                FloatToString(rdr.getFloat(16), 2) + cComa +
                                                FloatToString(rdr.getFloat(18), 0) + cComa +
                                                FloatToString(rdr.getFloat(19), 0) + cComa +
                                                FloatToString(rdr.getFloat(20), 0) + cComa +
                                                FloatToString(rdr.getFloat(21), 0) + cComa +
                                                FloatToString(rdr.getFloat(22), 2) + cComa +
                                                FloatToString(dUnd, 2) + cComa +
                                                FloatToString(dCANAlm, 2) + cComa +
                                                FloatToString(dCANBas, 2) + cComa +
                                                FloatToString(dCANLog, 2) + cComa +
                                                FloatToString(dCANCom, 2) + cComa +
                                                FloatToString(dCANCsm, 2) + cComa +
                                                FloatToString(dCan, piDeciCan) + cComa;


                                        cCommand3 = FloatToString(dTara, piDeciCan) + ",'" +
                                                cSiEnvase + "'," +
                                                "'" + rdr.getString(23) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(24)) + cComa +
                                                FloatToString(ldzzEnvAlmTar, 2) + ",'" +
                                                lczzEnvAlmTav + cComillaComa +
                                                FloatToString(ldzzEnvAlmCan, piDeciCan) + ",'" +
                                                rdr.getString(25) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(26)) + cComa +
                                                FloatToString(ldzzEnvBasTar, 2) + ",'" +
                                                lczzEnvBasTav + cComillaComa +
                                                FloatToString(ldzzEnvBasCan, piDeciCan) + ",'";

                                        cCommand4 = rdr.getString(27) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(28)) + cComa +
                                                FloatToString(ldzzEnvLogTar, 2) + ",'" +
                                                lczzEnvLogTav + cComillaComa +
                                                FloatToString(ldzzEnvLogCan, piDeciCan) + ",'" +
                                                rdr.getString(29) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(30)) + cComa +
                                                FloatToString(ldzzEnvComTar, 2) + ",'" +
                                                lczzEnvComTav + cComillaComa +
                                                FloatToString(ldzzEnvComCan, piDeciCan) + ",'" +
                                                rdr.getString(31) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(32)) + cComa +
                                                FloatToString(ldzzEnvCsmTar, 2) + ",'" +
                                                lczzEnvCsmTav + cComillaComa +
                                                FloatToString(ldzzEnvCsmCan, piDeciCan) + ",'" +
                                                rdr.getString(33) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(34)) + cComa +
                                                FloatToString(ldzzEnvPesTar, 2) + ",'" +
                                                lczzEnvPesTav + cComillaComa +
                                                FloatToString(ldzzEnvPesCan, piDeciCan) + ",'" +
                                                rdr.getString(14) + cComillaComa +
                                                FloatToString(0, 2) + cComa +
                                                FloatToString(0, 2) + ")";

                                        cCommand = cCommand1 + cCommand2 + cCommand3 + cCommand4;
                                        db.execSQL(cCommand);

                                        iNum = iNum + 1;
                                        progress = iNum;
                                        publishProgress(iNum);
                                        plHecho = true;


                                    } else {
                                        // Only totals and tare change here; the packaging columns
                                        // keep the values from the first line.
                                        cCommand1 = "UPDATE Precarga" +
                                                " SET fdPreUnd = " + FloatToString(dUnd, 0) +
                                                ", fdPreCANAlm = " + FloatToString(dCANAlm, 2) +
                                                ", fdPreCANBas = " + FloatToString(dCANBas, 2) +
                                                ", fdPreCANLog = " + FloatToString(dCANLog, 2) +
                                                ", fdPreCANCom = " + FloatToString(dCANCom, 2) +
                                                ", fdPreCANCsm = " + FloatToString(dCANCsm, 2) +
                                                ", fdPreCan = " + FloatToString(dCan, piDeciCan) +
                                                ", fdPreTara = " + FloatToString(dTara, piDeciCan);

                                        cCommand2 = "  WHERE Precarga.fcPreArti = '" + cArti + "'" +
                                                " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", iPress);
                                        cCommand = cCommand1 + cCommand2;

                                        db.execSQL(cCommand);

                                        iNum = iNum + 1;
                                        progress = iNum;
                                        publishProgress(iNum);
                                        plHecho = true;
                                    }
                                } while (rdr.moveToNext());
                            }

                            rdr.close();

                        }

                    } while (rdr2.moveToNext());

                }

                rdr2.close();

            } catch (Exception ignored) {
                // Cursors still open are closed, and the task ends with the error code set.
                if (rdr != null && !rdr.isClosed()) rdr.close();
                if (rdr2 != null && !rdr2.isClosed()) rdr2.close();
                piERROR_CODE = 1;
                return null;
            }
            return null;

        }

        protected void onProgressUpdate(Integer... values)
        {
            dialogCC.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Integer result)
        {
            String cMensa = "";

            dialogCC.dismiss();

            switch (piERROR_CODE)
            {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
                default:
                    break;
            }

            if (plHecho)
            {
                DialogoAviso("","Precarga generada","",false);
            }

            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }
    }


    /**
     * Creates one Precarga row for each stock row marked '0' in fcAlmDOS that has a matching
     * article. Every quantity is 0, while sizes, factors and packaging data are copied from the
     * article, so lines can then be entered by hand.
     */
    private class PrssAutoCero extends AsyncTask<String, Integer, Integer>
    {
        int progress = 0;

        public PrssAutoCero() {}

        protected void onPreExecute()
        {
            plHecho = false;

            // The bar's maximum is the highest article index plus one, while progress moves one
            // step per row written.
            NumeroArticulos();

            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();
            piERROR_CODE = 0;
        }

        protected Integer doInBackground(String... cTexto)
        {
            String cSep = ",";
            int iMedida;
            int iPress;
            int iNum;
            String cComm1, cComm2, cComm3, cComm4;
            String cQuery, cCommand;
            String cArti, cSiEnvase;

            cSiEnvase = "0";
            iNum = 0;
            // Barremos la DB.
            try
            {

                // The table is emptied first, so a failure leaves only the rows written so far.
                db.execSQL("DELETE FROM Precarga");


                // Column positions used below: 0 article, 1 presentation, 2 to 14 article data (5
                // measure, 6 type, 8 multiplier), 15 to 26 packaging codes and presentations, 27
                // to 32 capacities.
                cQuery = "SELECT Almacen.fcAlmCod, Almacen.fiAlmPres, Articulos.fcArtGesUnd, Articulos.fdArtPesAp "
                        + ",Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, "
                        + "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, "
                        + "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, "
                        + "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, "
                        + "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, "
                        + "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, "
                        + "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas" + " , Articulos.fdArtCanELog, "
                        + "Articulos.fdArtCanECom, Articulos.fdArtCanECsm" + " , Articulos.fdArtCanEPes "
                        + "FROM Almacen, Articulos " + "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo "
                        + "AND Almacen.fiAlmPres = Articulos.fiArtPrese " + "AND Almacen.fcAlmDOS = '0' "
                        + "ORDER BY Almacen.fcAlmCod ";


                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {

                        cArti = rdr1.getString(0);
                        iPress = rdr1.getInt(1);

                        // A measure code that is not numeric is stored as 6.
                        if (MdShared.isNumerico(rdr1.getString(5), 0))
                            iMedida = Integer.parseInt(rdr1.getString(5).trim());
                        else
                            iMedida = 6;

                        // Tamaño del contenido cuando esta contenido.
                        pdTamU = 0;
                        // Tamaño del contenido.
                        pdTamC = 0;
                        // Same size rule as the other tasks, with this query's positions for type,
                        // summed size, multiplier and consumer units.
                        fxTamC(rdr1.getString(6), rdr1.getFloat(7), rdr1.getFloat(8), rdr1.getFloat(9));
                        cSiEnvase = "0";
                        if (rdr1.getString(6).trim().equals("4"))
                            cSiEnvase = "1";

                        ldzzEnvAlmTar = ldzzEnvBasTar = ldzzEnvLogTar = ldzzEnvComTar = ldzzEnvCsmTar = ldzzEnvPesTar = 0.0F;
                        lczzEnvAlmTav = lczzEnvBasTav = lczzEnvLogTav = lczzEnvComTav = lczzEnvCsmTav = lczzEnvPesTav = "0";
                        // Envases
                        if (!oGeneral.getEnvases().trim().equals("0")) {
                            // AlmEnv
                            if (!rdr1.getString(15).trim().equals("") && !rdr1.getString(15).trim().equals("-1")) {

                                if (leeArtEnv(rdr1.getString(15), String.format(Locale.getDefault(), "%03d", rdr1.getInt(16)))) {
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            }
                            // BasEnv
                            if (!rdr1.getString(17).trim().equals("") && !rdr1.getString(17).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(17), String.format(Locale.getDefault(), "%03d", rdr1.getInt(18)))) {
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            }

                            // LogEnv
                            if (!rdr1.getString(19).trim().equals("") &&
                                    !rdr1.getString(19).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(19), String.format(Locale.getDefault(), "%03d", rdr1.getInt(20)))) {
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            }

                            // ComEnv
                            if (!rdr1.getString(21).trim().equals("") && !rdr1.getString(21).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(21), String.format(Locale.getDefault(), "%03d", rdr1.getInt(22)))) {
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            }
                            // CsmEnv
                            if (!rdr1.getString(23).trim().equals("") && !rdr1.getString(23).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(23), String.format(Locale.getDefault(), "%03d", rdr1.getInt(24)))) {
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            }
                            // PesEnv
                            if (!rdr1.getString(25).trim().equals("") && !rdr1.getString(25).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(25), String.format(Locale.getDefault(), "%03d", rdr1.getInt(26)))) {
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                            }
                        }

                        // Capacities from columns 27 to 32; values of zero or below become 1 on
                        // the lines below.
                        ldzzEnvAlmCan = rdr1.getFloat(27);
                        ldzzEnvBasCan = rdr1.getFloat(28);
                        ldzzEnvLogCan = rdr1.getFloat(29);
                        ldzzEnvComCan = rdr1.getFloat(30);
                        ldzzEnvCsmCan = rdr1.getFloat(31);
                        ldzzEnvPesCan = rdr1.getFloat(32);


                        if (ldzzEnvAlmCan <= 0.0) ldzzEnvAlmCan = 1;
                        if (ldzzEnvBasCan <= 0.0) ldzzEnvBasCan = 1;
                        if (ldzzEnvLogCan <= 0.0) ldzzEnvLogCan = 1;
                        if (ldzzEnvComCan <= 0.0) ldzzEnvComCan = 1;
                        if (ldzzEnvCsmCan <= 0.0) ldzzEnvCsmCan = 1;
                        if (ldzzEnvPesCan <= 0.0) ldzzEnvPesCan = 1;



                        // Row id from gestorPRE.siguienteID, taken once for each stock row.
                        int id = gestorPRE.siguienteID();

                        cComm1 = "INSERT INTO Precarga (fiPre_Ind, fcPreArti,fiPrePress,fcPreSiUnd,fdPreUndCan,fdPreUndTol,fiPreMedi,fdPreTamU,"
                                + "fdPreTamC,fdPreMulti,fdPreUCom,fdPreULog,fdPreULoB,fdPreCalB,fdPreUAlm,fdPreUnd,fdPreCANAlm,"
                                + "fdPreCANBas,fdPreCANLog,fdPreCANCom,fdPreCANCsm,fdPreCan,fdPreTara,fcPreSiEnv,fcPreEnvAlmCod,"
                                + "fiPreEnvAlmPrs,fdPreEnvAlmTar,fcPreEnvAlmTaV,fdPreEnvAlmCan,fcPreEnvBasCod,fiPreEnvBasPrs,"
                                + "fdPreEnvBasTar,fcPreEnvBasTaV,fdPreEnvBasCan,fcPreEnvLogCod,fiPreEnvLogPrs,fdPreEnvLogTar,"
                                + "fcPreEnvLogTaV,fdPreEnvLogCan,fcPreEnvComCod,fiPreEnvComPrs,fdPreEnvComTar,fcPreEnvComTaV,"
                                + "fdPreEnvComCan,fcPreEnvCsmCod,fiPreEnvCsmPrs,fdPreEnvCsmTar,fcPreEnvCsmTaV,fdPreEnvCsmCan,"
                                + "fcPreEnvPesCod,fiPreEnvPesPrs,fdPreEnvPesTar,fcPreEnvPesTaV,fdPreEnvPesCan,fcPreTipArt,"
                                + "fdPreCanPat,fdPreExiCam ) VALUES (";
                        // All quantities, units and the tare are written as 0; only sizes, factors
                        // and packaging data come from the article.
                        cComm2 = String.format(Locale.getDefault(), "%d", id) + ",'" + cArti + "'," + iPress + ",'" + rdr1.getString(2) + "',"
                                + FloatToString(rdr1.getFloat(3), 4) + cSep + FloatToString(rdr1.getFloat(4), 4) + cSep
                                + String.format(Locale.getDefault(), "%d", iMedida) + cSep
                                // TAMU
                                + FloatToString(pdTamU, 6) + cSep
                                // TAMC
                                + FloatToString(pdTamC, 6) + cSep + FloatToString(rdr1.getFloat(8), 2) + cSep
                                + FloatToString(rdr1.getFloat(10), 0) + cSep + FloatToString(rdr1.getFloat(11), 0)
                                + cSep + FloatToString(rdr1.getFloat(12), 0) + cSep
                                // fdPreCalB
                                + FloatToString(rdr1.getFloat(13), 0) + cSep
                                // fdPreUAlm
                                + FloatToString(rdr1.getFloat(14), 2) + cSep
                                // fdPreUnd
                                + FloatToString(0, 0) + cSep
                                // fdPreCANAlm
                                + FloatToString(0, 2) + cSep
                                // fdPreCANBas
                                + FloatToString(0, 2) + cSep
                                // fdPreCANLog
                                + FloatToString(0, 2) + cSep
                                // fdPreCANCom
                                + FloatToString(0, 2) + cSep;
                        // fdPreCANCsm
                        cComm3 = FloatToString(0, 2) + cSep
                                // fdPreCan
                                + FloatToString(0, piDeciCan) + cSep
                                // fdPreTara
                                + FloatToString(0, piDeciCan) + cSep
                                // fcPreSiEnv fcPreEnvAlmCod fiPreEnvAlmPrs
                                + "'" + cSiEnvase + "'," + "'" + rdr1.getString(15) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(16)) + cSep
                                // fdPreEnvAlmTar fcPreEnvAlmTaV fdPreEnvAlmCan
                                + FloatToString(ldzzEnvAlmTar, 2) + ",'" + lczzEnvAlmTav + "',"
                                + FloatToString(ldzzEnvAlmCan, piDeciCan) + ",'"
                                // fcPreEnvBasCod fiPreEnvBasPrs
                                + rdr1.getString(17) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(18)) + cSep
                                // fdPreEnvBasTar fcPreEnvBasTaV fdPreEnvBasCan
                                + FloatToString(ldzzEnvBasTar, 2) + ",'" + lczzEnvBasTav + "',"
                                + FloatToString(ldzzEnvBasCan, piDeciCan) + ",'";

                        // fcPreEnvLogCod fiPreEnvLogPrs
                        cComm4 = rdr1.getString(19) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(20)) + cSep
                                // fdPreEnvLogTar fcPreEnvLogTaV
                                + FloatToString(ldzzEnvLogTar, 2) + ",'" + lczzEnvLogTav + "',"
                                // fdPreEnvLogCan fcPreEnvComCod fiPreEnvComPrs
                                + FloatToString(ldzzEnvLogCan, piDeciCan) + ",'" + rdr1.getString(21) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(22)) + cSep
                                // fdPreEnvComTar fcPreEnvComTaV
                                + FloatToString(ldzzEnvComTar, 2) + ",'" + lczzEnvComTav + "',"
                                // fdPreEnvComCan fcPreEnvCsmCod fiPreEnvCsmPrs
                                + FloatToString(ldzzEnvComCan, piDeciCan) + ",'" + rdr1.getString(23) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(24)) + cSep
                                // fdPreEnvCsmTar fcPreEnvCsmTaV
                                + FloatToString(ldzzEnvCsmTar, 2) + ",'" + lczzEnvCsmTav + "',"
                                // fdPreEnvCsmCan fcPreEnvPesCod fiPreEnvPesPrs
                                + FloatToString(ldzzEnvCsmCan, piDeciCan) + ",'" + rdr1.getString(25) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(26)) + cSep
                                // fdPreEnvPesTar fcPreEnvPesTaV
                                + FloatToString(ldzzEnvPesTar, 2) + ",'" + lczzEnvPesTav + "',"
                                // fdPreEnvPesCan fcPreTipArt fdPreCanPat fdPreExiCam
                                + FloatToString(ldzzEnvPesCan, piDeciCan) + ",'" + rdr1.getString(6) + "',"
                                + FloatToString(0, 2) + cSep + FloatToString(0, 2) + ")";

                        // The column list and the three value parts together give the complete
                        // INSERT; any failure ends the loop through the catch.
                        cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                        db.execSQL(cCommand);


                        iNum = iNum + 1;

                        progress = iNum;
                        publishProgress(iNum);

                        plHecho = true;
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

            }
            catch (Exception err)
            {
                piERROR_CODE = 1;
            }
            return null;
        }

        protected void onProgressUpdate(Integer... values)
        {
            dialogCC.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        /**
         * The success notice needs at least one row written; an error closes the screen after the
         * notice.
         */
        protected void onPostExecute(Integer result)
        {
            String cMensa = "";

            dialogCC.dismiss();

            switch (piERROR_CODE)
            {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
                default:
                    break;
            }

            if (plHecho)
            {
                DialogoAviso("","Precarga generada","",false);
            }

            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }
    }

} //****FIN FrmPrecarga
