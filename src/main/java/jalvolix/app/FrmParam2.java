/*
 * Shows and edits user parameters kept in the private SharedPreferences file "parametros".
 * onCreateView binds the widgets, then cargarParametros2 fills the order spinners and copies the
 * stored values into them, and only then does eventos attach the checkbox listeners that show a
 * hint toast beside each control. Saving asks for confirmation in a Yes/No dialog that holds the
 * button handler in a nested Looper.loop until the user answers; on yes, grabar2 writes every
 * value back, commits synchronously, and CopiarParmShared copies the resulting XML file into a
 * backup folder. Each spinner's order is stored as a group of booleans, at most one of them true.
 * A database opened in onCreateView decides whether chkAviOBJ is shown and is closed in
 * onDestroyView, and the host activity must implement itfParam2 so it can be sent back to its main
 * page.
 */
package jalvolix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jalvolix.adapters.ComboAdapterSimple;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Combo;
import jalvolix.beans.MdShared;

/**
 * Fragment built through newInstance with no arguments; all its state comes from the widgets, the
 * "parametros" preferences and the database handles opened by AbrirBD.
 */
public class FrmParam2 extends Fragment{

    /**
     * Each checkbox is loaded from and saved to exactly one boolean key in "parametros"; chkAviOBJ
     * is loaded and saved even when it is hidden.
     */
    private CheckBox chkResumida,chkFichaDes,chkFichaColor,chkFicha,chkEan,chkImpOrden
            ,chkRecordar,chkSimple,chkComienza,chkCComienza,chkCatalogo,chkCodCata
            ,chkPDF,chkExce,chkExceRecarga,chkImgSD,chkLinsinTRZ,chkLinsinTRZRecarga,
            chkTRZ,chkAviOBJ,chkCompletaProm,chkAutoCLI,chkAutoART,chkMaxUV,chkModFicha;
    /**
     * Integer parameters shown zero-padded to four digits by cargarParametros2 and parsed back by
     * grabar2, which keeps its own default when the text is not numeric.
     */
    private EditText etRetardo,etRetardoli,etImgMax;
    private  Spinner spOrdCli,spOrdArt,spFicha,spConcep,spEst,spRecar,spVistaCatalogo;
    private Button btncancel,btngrabar;
    /**
     * Adapters built by the CargaSp* methods over the Arr* lists, which are filled from the pc*
     * label arrays.
     */
    private ArrayAdapter<String> OrdCliAdapter,OrdArtAdapter,OrdFichAdapter,OrdConcepAdapter,OrdEstAdapter,OrdRecAdapter;
    /**
     * Shared between DialogoAviso and the save button: a Si/No click sets plResul and then sends a
     * message through handler, which ends the nested loop so the caller can read plResul.
     */
    private Dialog customDialog=null;
    private Handler handler=null;
    private boolean plResul;
    /**
     * Set by AbrirBD; db stays open for the life of the view and is closed in onDestroyView, and
     * gestorGEN wraps it for DistribuidorGRE.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;

    /**
     * Host activity, assigned in onAttach and used by the cancel and save buttons to return to the
     * main page.
     */
    itfParam2 mCallback;
    /**
     * Height in dp that showCheatSheet assumes for a toast when deciding whether to place it above
     * or below a view.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;
    /**
     * One-based catalogue view choice (1 to 6), equal to the spinner position plus one and saved
     * under "OpcionVerCata".
     */
    private int piVistaCatalogo = 1;
    private Combo oCombo;

    /**
     * Label order matters: a label's index is the spinner position that OrdenCliente matches, so
     * position 0 saves "nomf", 1 "nomc", 2 "clicod" and 3 "clidir"; reordering the labels would
     * change which key becomes true.
     */
    private final String[] pcOrdCli = new String[] { "Nombre Fiscal","Nombre Comercial","Codigo","Direccion"};
    private final ArrayList<String> ArrOrdCli = new ArrayList<String>();

    /**
     * Positions map to "descripcion" (0), "codigo" (1) and "familia" (2) through OrdenArt.
     */
    private final String[] pcOrdArt = new String[] {"Descripcion","Codigo","Familia/Subfamilia"};
    private final ArrayList<String> ArrOrdArt = new ArrayList<String>();

    /**
     * Positions map to "desFich" (0), "codFich" (1) and "famFich" (2) through OrdenFich.
     */
    private final String[] pcOrdFich = new String[] {"Descripcion","Codigo","Familia/Subfamilia"};
    private final ArrayList<String> ArrOrdFich = new ArrayList<String>();

    /**
     * Positions map to "cmdes" (0), "cmcod" (1) and "cmtip" (2) through OrdenConcep.
     */
    private final String[] pcOrdConcep = new String[] {"Descripcion","Codigo","Tipo(S/E)"};
    private final ArrayList<String> ArrOrdConcep = new ArrayList<String>();

    /**
     * Positions map to "desest" (0), "codest" (1), "famest" (2) and "ultest" (3) through OrdEsta.
     */
    private final String[] pcOrdEst = new String[] {"Descripcion","Codigo","Familia/Subfamilia","Ult.Compra"};
    private final ArrayList<String> ArrOrdEst = new ArrayList<String>();

    /**
     * Positions map to "RecCod" (0), "RecDes" (1), "RecFam" (2), "RecDiv" (3), "RecCar" (4) and
     * "RecSec" (5) through OrdRec.
     */
    private final String[] pcOrdRec = new String[] {"Codigo","Descripcion","Familia","Division","Carga","Seccion"};
    private final ArrayList<String> ArrOrdRec = new ArrayList<String>();


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the fragment without an arguments bundle; nothing is passed in, since everything is
     * read from preferences when the view is created.
     */
    public static FrmParam2 newInstance() {
        FrmParam2 fragment = new FrmParam2();
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try
        {
            if (!(activity instanceof itfParam2)) {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
            mCallback = (itfParam2) activity;

        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException(activity.toString()+ " se debe implementar PintarListener");
        }
    }

    /**
     * Binds every widget first, because cargarParametros2, the listeners and the database check
     * below all use these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.pantalla_param2, container, false);

        chkResumida = rootView.findViewById(R.id.chkResumida);
        chkRecordar = rootView.findViewById(R.id.chkRecordar);
        chkCatalogo = rootView.findViewById(R.id.chkcatalogo);
        chkCodCata = rootView.findViewById(R.id.chkCodCata);
        etRetardo =  rootView.findViewById(R.id.etRetardo);
        etRetardoli =  rootView.findViewById(R.id.etRetardoli);
        chkImgSD = rootView.findViewById(R.id.chkImgSD);
        chkSimple = rootView.findViewById(R.id.chkSimple);
        chkFicha = rootView.findViewById(R.id.chkFicha);
        chkFichaColor = rootView.findViewById(R.id.chkfichacolor);
        chkFichaDes = rootView.findViewById(R.id.chkFichaDes);
        chkEan = rootView.findViewById(R.id.chkEan);
        chkComienza = rootView.findViewById(R.id.chkComienza);
        chkMaxUV = rootView.findViewById(R.id.chkMaxUV);
        chkCComienza = rootView.findViewById(R.id.chkCComienza);
        chkPDF = rootView.findViewById(R.id.chkpdf);
        chkExce = rootView.findViewById(R.id.chkCantidad);
        chkExceRecarga = rootView.findViewById(R.id.chkCantidad2);
        chkLinsinTRZ = rootView.findViewById(R.id.chkNoTRZ);
        chkLinsinTRZRecarga = rootView.findViewById(R.id.chkNoTRZ2);
        chkImpOrden = rootView.findViewById(R.id.chkimporden);
        chkTRZ = rootView.findViewById(R.id.chkordentrz);
        chkModFicha = rootView.findViewById(R.id.chkmodficha);
        chkAviOBJ = rootView.findViewById(R.id.chkAviObj);
        chkCompletaProm = rootView.findViewById(R.id.chkCompletaProm);
        chkAutoCLI = rootView.findViewById(R.id.chkAutocomCli);
        chkAutoART = rootView.findViewById(R.id.chkAutocomART);
        etImgMax = rootView.findViewById(R.id.etImgMax);
        spOrdArt = rootView.findViewById(R.id.spOrdenArt);
        spOrdCli =  rootView.findViewById(R.id.spOrdenCli);
        spFicha =  rootView.findViewById(R.id.spOrdFicha);
        spConcep =  rootView.findViewById(R.id.spConceptos);
        spEst =  rootView.findViewById(R.id.spEstadisticas);
        spRecar =  rootView.findViewById(R.id.spRecarga);
        spVistaCatalogo =  rootView.findViewById(R.id.spVistaCatalogo);

        // Loads values before eventos attaches the checkbox listeners, so the many setChecked
        // calls during loading show no hint toasts.
        cargarParametros2();
        // Keeps piVistaCatalogo equal to the selected position plus one; the Spinner also reports
        // its initial selection once laid out, so the value stays in step with what was loaded.
        spVistaCatalogo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                piVistaCatalogo = position +1;
            }
            public void onNothingSelected(AdapterView<?> parentView) { }
        });

        btncancel=(Button) rootView.findViewById(R.id.btncancel);
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves without saving, so nothing typed or toggled on this screen reaches the
                // preferences.
                mCallback.irPripag();
            }
        });
        btngrabar=(Button) rootView.findViewById(R.id.btnok);
        btngrabar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // With lYesNo and lParada both true, this call does not return until Si or No is
                // pressed, so plResul below already holds the user's answer.
                DialogoAviso("Parametros", "¿Graba modificación?", "", true, true, false);
                if (plResul) {
                    // grabar2 runs before leaving because it reads the widgets and needs
                    // getActivity() for the preferences.
                    grabar2();
                    mCallback.irPripag();
                }
            }
        });

        // Listeners are attached only now, after loading, for the reason given above
        // cargarParametros2.
        eventos();


        // If the database cannot be opened, or anything throws, chkAviOBJ keeps the visibility
        // from the layout; the exception is dropped.
        try{
            if (AbrirBD()) {
                if (DistribuidorGRE()) {
                    chkAviOBJ.setVisibility(View.VISIBLE);
                }
                else{
                   chkAviOBJ.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception ex) {
        }

        String VERSION = getString(R.string.version);

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database opened by AbrirBD; db is still null if AbrirBD failed before getting
        // it.
        if (db != null) db.close();
    }

    /**
     * Builds the six order spinners, then sets every widget from "parametros", using each read's
     * second argument as the default when a key has never been saved.
     */
    public void cargarParametros2() {

        CargaSpOrdArt();
        CargaSpOrdCli();
        CargaSpOrdFich();
        CargaSpOrdConcep();
        CargaSpOrdEst();
        CargaSpOrdReca();

        // Requires the fragment to be attached, since getActivity() supplies the preferences file.
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // The first key found true wins. On a fresh install only "nomc" defaults to true, so the
        // selection is position 1 ("Nombre Comercial"); after a save exactly one key is true, so
        // the saved position comes back.
        if (prefe.getBoolean("nomf", false)) spOrdCli.setSelection(0);
        else if (prefe.getBoolean("clicod", false)) spOrdCli.setSelection(2);
        else if (prefe.getBoolean("clidir", false)) spOrdCli.setSelection(3);
        else if (prefe.getBoolean("nomc", true)) spOrdCli.setSelection(1);
        else spOrdCli.setSelection(1);

        chkCComienza.setChecked(prefe.getBoolean("clicomienza", false));


        // With nothing saved, "codigo" defaults to true, so the article order starts at position 1
        // ("Codigo").
        if (prefe.getBoolean("descripcion", false)) spOrdArt.setSelection(0);
        else if (prefe.getBoolean("familia", false)) spOrdArt.setSelection(2);
        else if (prefe.getBoolean("codigo", true)) spOrdArt.setSelection(1);
        else spOrdArt.setSelection(1);

        chkResumida.setChecked(prefe.getBoolean("resumida", false));
        chkRecordar.setChecked(prefe.getBoolean("recordar", false));
        chkComienza.setChecked(prefe.getBoolean("comienza", false));
        chkMaxUV.setChecked(prefe.getBoolean("MaxUV", true));
        chkSimple.setChecked(prefe.getBoolean("simple", false));

        // Same rule as the article order: with nothing saved the selection is position 1
        // ("Codigo").
        if (prefe.getBoolean("desFich", false)) spFicha.setSelection(0);
        else if (prefe.getBoolean("famFich", false)) spFicha.setSelection(2);
        else if (prefe.getBoolean("codFich", true)) spFicha.setSelection(1);
        else spFicha.setSelection(1);

        // spFicha's visibility is set here directly because the chkFicha listener that normally
        // toggles it is not attached yet.
        chkFicha.setChecked(prefe.getBoolean("ficha", true));
        if (chkFicha.isChecked()) spFicha.setVisibility(View.VISIBLE);
        else spFicha.setVisibility(View.GONE);

        chkFichaColor.setChecked(prefe.getBoolean("fichaColor", true));
        chkFichaDes.setChecked(prefe.getBoolean("fichaDes", false));
        chkModFicha.setChecked(prefe.getBoolean("ModFicha", false));

        chkCatalogo.setChecked(prefe.getBoolean("catalogo", true));
        chkCodCata.setChecked(prefe.getBoolean("codartcata", false));
        // The stored value is one-based and the spinner zero-based: a saved 3 selects position 2,
        // "Secciones".
        piVistaCatalogo =prefe.getInt("OpcionVerCata", 1);
        cargaSpVistaCatalogo(piVistaCatalogo - 1);

        // With nothing saved, "cmcod" defaults to true, giving position 1 ("Codigo").
        if (prefe.getBoolean("cmdes", false)) spConcep.setSelection(0);
        else if (prefe.getBoolean("cmtip", false)) spConcep.setSelection(2);
        else if (prefe.getBoolean("cmcod", true)) spConcep.setSelection(1);
        else spConcep.setSelection(1);

        // "ultest" is tested before "codest" so that a saved Ult.Compra choice (position 3) is
        // restored; with nothing saved, "codest" defaults to true and gives position 1.
        if (prefe.getBoolean("desest", false)) spEst.setSelection(0);
        else if (prefe.getBoolean("famest", false)) spEst.setSelection(2);
        else if (prefe.getBoolean("ultest", false)) spEst.setSelection(3);
        else if (prefe.getBoolean("codest", true)) spEst.setSelection(1);
        else spEst.setSelection(1);

        // "RecCar" defaults to true, so with nothing saved the selection lands on position 4
        // ("Carga"). After a save, all keys but one are false: a saved "RecDes" gets past "RecCar"
        // and "RecSec" (both saved false) and restores position 1.
        if (prefe.getBoolean("RecCod", false)) spRecar.setSelection(0);
        else if (prefe.getBoolean("RecFam", false)) spRecar.setSelection(2);
        else if (prefe.getBoolean("RecDiv", false)) spRecar.setSelection(3);
        else if (prefe.getBoolean("RecCar", true)) spRecar.setSelection(4);
        else if (prefe.getBoolean("RecSec", true)) spRecar.setSelection(5);
        else if (prefe.getBoolean("RecDes", true)) spRecar.setSelection(1);
        else spRecar.setSelection(1);

        // Default values differ by key: "ean" and "AviObj" start checked, the rest here start
        // unchecked.
        chkImgSD.setChecked(prefe.getBoolean("sdIMG", false));
        chkEan.setChecked(prefe.getBoolean("ean", true));
        chkPDF.setChecked(prefe.getBoolean("impripdf", false));
        chkExce.setChecked(prefe.getBoolean("EanExce", false));
        chkExceRecarga.setChecked(prefe.getBoolean("EanExceRec", false));
        chkTRZ.setChecked(prefe.getBoolean("Ordtrz", false));
        chkLinsinTRZ.setChecked(prefe.getBoolean("LinNoTRZ", false));
        chkLinsinTRZRecarga.setChecked(prefe.getBoolean("LinNoTRZRec", false));
        chkImpOrden.setChecked(prefe.getBoolean("ImpOrden", false));
        chkAviOBJ.setChecked(prefe.getBoolean("AviObj", true));
        chkCompletaProm.setChecked(prefe.getBoolean("CompletaProm", false));
        chkAutoART.setChecked(prefe.getBoolean("autoArt", false));
        chkAutoCLI.setChecked(prefe.getBoolean("autoCli", false));
        // "%04d" pads to four digits, so a stored 250 shows as "0250"; "imgmax" shows "3000" when
        // never saved.
        etRetardo.setText(String.format(Locale.getDefault(), "%04d", prefe.getInt("retardobt", 0)));
        etRetardoli.setText(String.format(Locale.getDefault(), "%04d", prefe.getInt("retardobtli", 0)));
        etImgMax.setText(String.format(Locale.getDefault(), "%04d", prefe.getInt("imgmax", 3000)));

    }


    /**
     * Reads every widget, writes all keys in one editor, commits synchronously, and then copies
     * the preferences file.
     */
    public void grabar2() {
        // Defaults used whenever MdShared.isNumerico rejects the text; they match the defaults
        // cargarParametros2 reads with.
        int iRetardo = 0;
        int iRetardoli = 0;
        int iImgMax = 3000;


        // Text that passes isNumerico can still fail Integer.parseInt in StringToInteger, and then
        // 0 is stored rather than the default.
        if (MdShared.isNumerico(etRetardo.getText().toString().trim(), 0) == true)
            iRetardo = StringToInteger(etRetardo.getText().toString().trim());
        if (MdShared.isNumerico(etRetardoli.getText().toString().trim(), 0) == true)
            iRetardoli = StringToInteger(etRetardoli.getText().toString().trim());
        if (MdShared.isNumerico(etImgMax.getText().toString().trim(), 0) == true)
            iImgMax = StringToInteger(etImgMax.getText().toString().trim());

        // Each order group is saved as one boolean per option. For spOrdCli at position 2,
        // "clicod" becomes true and "nomf", "nomc" and "clidir" false, which is what the load
        // cascade expects.
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit()
                .putBoolean("nomf", OrdenCliente(0))
                .putBoolean("nomc", OrdenCliente(1))
                .putBoolean("clicod", OrdenCliente(2))
                .putBoolean("clidir", OrdenCliente(3))

                .putBoolean("descripcion", OrdenArt(0))
                .putBoolean("codigo", OrdenArt(1))
                .putBoolean("familia", OrdenArt(2))

                .putBoolean("resumida", chkResumida.isChecked())

                .putBoolean("catalogo", chkCatalogo.isChecked())
                .putBoolean("codartcata", chkCodCata.isChecked())

                .putBoolean("sdIMG", chkImgSD.isChecked())
                .putBoolean("simple", chkSimple.isChecked())
                .putBoolean("ficha", chkFicha.isChecked())
                .putBoolean("fichaColor", chkFichaColor.isChecked())
                .putBoolean("fichaDes", chkFichaDes.isChecked())
                .putBoolean("ean", chkEan.isChecked())
                .putBoolean("impripdf", chkPDF.isChecked())

                .putBoolean("desest", OrdEsta(0))
                .putBoolean("codest", OrdEsta(1))
                .putBoolean("famest", OrdEsta(2))
                .putBoolean("ultest", OrdEsta(3))

                .putBoolean("RecCod", OrdRec(0))
                .putBoolean("RecDes", OrdRec(1))
                .putBoolean("RecFam", OrdRec(2))
                .putBoolean("RecDiv", OrdRec(3))
                .putBoolean("RecCar", OrdRec(4))
                .putBoolean("RecSec", OrdRec(5))

                .putBoolean("cmdes", OrdenConcep(0))
                .putBoolean("cmcod", OrdenConcep(1))
                .putBoolean("cmtip", OrdenConcep(2))

                .putInt("retardobt", iRetardo)
                .putInt("retardobtli", iRetardoli)
                .putInt("imgmax", iImgMax)
                .putBoolean("recordar", chkRecordar.isChecked())
                .putBoolean("comienza", chkComienza.isChecked())

                .putBoolean("MaxUV", chkMaxUV.isChecked())
                .putBoolean("EanExce", chkExce.isChecked())
                .putBoolean("EanExceRec", chkExceRecarga.isChecked())

                .putBoolean("LinNoTRZ", chkLinsinTRZ.isChecked())
                .putBoolean("LinNoTRZRec", chkLinsinTRZRecarga.isChecked())
                .putBoolean("ImpOrden", chkImpOrden.isChecked())
                .putBoolean("AviObj", chkAviOBJ.isChecked())
                .putBoolean("CompletaProm", chkCompletaProm.isChecked())

                .putBoolean("autoCli", chkAutoCLI.isChecked())
                .putBoolean("autoArt", chkAutoART.isChecked())
                .putBoolean("Ordtrz", chkTRZ.isChecked())
                .putBoolean("ModFicha", chkModFicha.isChecked())
                .putBoolean("clicomienza", chkCComienza.isChecked())

                .putInt("OpcionVerCata", piVistaCatalogo)
                .putBoolean("desFich", OrdenFich(0))
                .putBoolean("codFich", OrdenFich(1))
                .putBoolean("famFich", OrdenFich(2))

                .commit();
        // Runs after commit(), which writes to disk before returning, so the XML copied here
        // already holds the values just saved.
        CopiarParmShared();


    }

    /**
     * Returns true only when iOrd equals the selected position; with position 1, OrdenCliente(1)
     * is true and calls for 0, 2 and 3 are false. With no selection (position -1) every call is
     * false.
     */
    private boolean OrdenCliente(final int iOrd){
        boolean lRes = false;
        if ((spOrdCli.getSelectedItemPosition() == 0) && (iOrd == 0)) lRes = true;
        if ((spOrdCli.getSelectedItemPosition() == 1) && (iOrd == 1)) lRes = true;
        if ((spOrdCli.getSelectedItemPosition() == 2) && (iOrd == 2)) lRes = true;
        if ((spOrdCli.getSelectedItemPosition() == 3) && (iOrd == 3)) lRes = true;
        return lRes;
    }
    /**
     * Same position test as OrdenCliente for positions 0 to 2 of spOrdArt.
     */
    private boolean OrdenArt(final int iOrd){
        boolean lRes = false;
        if ((spOrdArt.getSelectedItemPosition() == 0) && (iOrd == 0)) lRes = true;
        if ((spOrdArt.getSelectedItemPosition() == 1) && (iOrd == 1)) lRes = true;
        if ((spOrdArt.getSelectedItemPosition() == 2) && (iOrd == 2)) lRes = true;
        return lRes;
    }
    /**
     * Same position test for positions 0 to 2 of spFicha.
     */
    private boolean OrdenFich(final int iOrd){
        boolean lRes = false;
        if ((spFicha.getSelectedItemPosition() == 0) && (iOrd == 0)) lRes = true;
        if ((spFicha.getSelectedItemPosition() == 1) && (iOrd == 1)) lRes = true;
        if ((spFicha.getSelectedItemPosition() == 2) && (iOrd == 2)) lRes = true;
        return lRes;
    }
    /**
     * Same position test for positions 0 to 3 of spEst.
     */
    private boolean OrdEsta(final int iOrd){
        boolean lRes = false;
        if ((spEst.getSelectedItemPosition() == 0) && (iOrd == 0)) lRes = true;
        if ((spEst.getSelectedItemPosition() == 1) && (iOrd == 1)) lRes = true;
        if ((spEst.getSelectedItemPosition() == 2) && (iOrd == 2)) lRes = true;
        if ((spEst.getSelectedItemPosition() == 3) && (iOrd == 3)) lRes = true;
        return lRes;
    }
    /**
     * Same position test for positions 0 to 5 of spRecar; a position above 5 would make all six
     * keys false.
     */
    private boolean OrdRec(final int iOrd){
        boolean lRes = false;
        if ((spRecar.getSelectedItemPosition() == 0) && (iOrd == 0)) lRes = true;
        if ((spRecar.getSelectedItemPosition() == 1) && (iOrd == 1)) lRes = true;
        if ((spRecar.getSelectedItemPosition() == 2) && (iOrd == 2)) lRes = true;
        if ((spRecar.getSelectedItemPosition() == 3) && (iOrd == 3)) lRes = true;
        if ((spRecar.getSelectedItemPosition() == 4) && (iOrd == 4)) lRes = true;
        if ((spRecar.getSelectedItemPosition() == 5) && (iOrd == 5)) lRes = true;
        return lRes;
    }

    /**
     * Same position test for positions 0 to 2 of spConcep.
     */
    private boolean OrdenConcep(final int iOrd){
        boolean lRes = false;
        if ((spConcep.getSelectedItemPosition() == 0) && (iOrd == 0)) lRes = true;
        if ((spConcep.getSelectedItemPosition() == 1) && (iOrd == 1)) lRes = true;
        if ((spConcep.getSelectedItemPosition() == 2) && (iOrd == 2)) lRes = true;
        return lRes;
    }

    /**
     * Trims, turns commas into dots, then parses as an integer, returning 0 on
     * NumberFormatException. "0250" gives 250, but "12,5" becomes "12.5", which parseInt rejects,
     * so the result is 0.
     */
    private int StringToInteger(final String cValor) {
        int iRes = 0;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        }
        catch (NumberFormatException ex) {
            iRes = 0;
        }

        return iRes;
    }

    /**
     * Builds a fixed list of six catalogue views with codes "001" to "006" and selects
     * iPosSpinner, which is zero-based; any exception is shown as a long toast instead of being
     * thrown.
     */
    private void cargaSpVistaCatalogo(int iPosSpinner) {
        try {
            ArrayList<Combo> arrPos = new ArrayList<Combo>();
            arrPos.add(	oCombo = new Combo("001", "Division/Familia/SubFamilia"));
            arrPos.add(	oCombo = new Combo("002", "Grupos"));
            arrPos.add(	oCombo = new Combo("003", "Secciones"));
            arrPos.add(	oCombo = new Combo("004", "Fabricantes"));
            arrPos.add(	oCombo = new Combo("005", "Marcas"));
            arrPos.add(	oCombo = new Combo("006", "Clases"));

            // The adapter's order must stay in step with piVistaCatalogo, since the saved number
            // is simply position plus one.
            ComboAdapterSimple adap = new ComboAdapterSimple(getActivity(), arrPos);
            spVistaCatalogo.setAdapter(adap);
            spVistaCatalogo.setSelection(iPosSpinner);

        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the labels into ArrOrdCli and binds them to spOrdCli; a failure is reported in a
     * toast and leaves the spinner without an adapter.
     */
    private void CargaSpOrdCli() {

        try{
            // Creating adapter for spOrdCli
            ArrOrdCli.addAll(Arrays.asList(pcOrdCli));
            OrdCliAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spventa, ArrOrdCli);
            // Drop down layout style - list view with radio button
            OrdCliAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spOrdCli
            spOrdCli.setAdapter(OrdCliAdapter);
            // Placeholder selection only; cargarParametros2 sets the real position right after
            // this returns.
            spOrdCli.setSelection(0);

        }   catch (Exception e) {
            Toast.makeText(getActivity(), "CargarSpinnerCLI() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same construction as CargaSpOrdCli, for the article order spinner.
     */
    private void CargaSpOrdArt() {

        try{
            // Creating adapter for spOrdArt
            ArrOrdArt.addAll(Arrays.asList(pcOrdArt));
            OrdArtAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spventa, ArrOrdArt);
            // Drop down layout style - list view with radio button
            OrdArtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spOrdArt
            spOrdArt.setAdapter(OrdArtAdapter);
            spOrdArt.setSelection(0);

        }   catch (Exception e) {
            Toast.makeText(getActivity(), "CargarSpinnerART() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same construction, for the ficha order spinner.
     */
    private void CargaSpOrdFich() {

        try{
            // Creating adapter for spFicha
            ArrOrdFich.addAll(Arrays.asList(pcOrdFich));
            OrdFichAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spventa, ArrOrdFich);
            // Drop down layout style - list view with radio button
            OrdFichAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spFicha
            spFicha.setAdapter(OrdFichAdapter);
            spFicha.setSelection(0);

        }   catch (Exception e) {
            Toast.makeText(getActivity(), "CargarSpinnerFicha() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same construction, for the concept order spinner.
     */
    private void CargaSpOrdConcep() {

        try{

            ArrOrdConcep.addAll(Arrays.asList(pcOrdConcep));
            OrdConcepAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spventa, ArrOrdConcep);
            // Drop down layout style - list view with radio button
            OrdConcepAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spConcep
            spConcep.setAdapter(OrdConcepAdapter);
            spConcep.setSelection(0);

        }   catch (Exception e) {
            Toast.makeText(getActivity(), "CargarSpinnerConcep() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same construction, for the statistics order spinner.
     */
    private void CargaSpOrdEst() {

        try{

            ArrOrdEst.addAll(Arrays.asList(pcOrdEst));
            OrdEstAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spventa, ArrOrdEst);
            // Drop down layout style - list view with radio button
            OrdEstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spEst
            spEst.setAdapter(OrdEstAdapter);
            spEst.setSelection(0);

        }   catch (Exception e) {
            Toast.makeText(getActivity(), "CargarSpinnerEsta() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same construction, for the recarga order spinner.
     */
    private void CargaSpOrdReca() {

        try{

            ArrOrdRec.addAll(Arrays.asList(pcOrdRec));
            OrdRecAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spventa, ArrOrdRec);
            // Drop down layout style - list view with radio button
            OrdRecAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spRecar
            spRecar.setAdapter(OrdRecAdapter);
            spRecar.setSelection(0);

        }   catch (Exception e) {
            Toast.makeText(getActivity(), "CargarSpinnerReca() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * lYesNo shows Si/No buttons instead of Aceptar and creates the handler that Si/No use;
     * lParada makes this method wait in a nested message loop until that handler ends it.
     */
    public  void DialogoAviso(final String cTitu, final String cMensaje, final String cMensaje2, final boolean lYesNo, final boolean lParada, final boolean lSalida) {
        if (lYesNo == true) {
            // The handler is bound to the calling thread's Looper; its callback throws so that the
            // nested Looper.loop below unwinds back into this method.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog can only be closed through its buttons, and in Yes/No mode
        // the nested loop therefore always ends through Si or No.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        //** resources
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
        btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);

        LinearLayout layoutCustom = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        layoutCustom.setBackgroundResource(R.drawable.degradado_rojo);

        // Exactly one of the two button rows is visible: Aceptar for warnings, Si/No for
        // questions.
        if (lYesNo == false) {
            //** not visible YES/NO (only warnings)
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
        //*** OnClick
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // plResul is set before the message is queued, so it is ready when the loop exits;
                // dismiss runs before the queued message is handled.
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as No, with a true result.
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only dismisses; it sends no message, so it does not end a nested loop.
                customDialog.dismiss();
            }
        });
        // show() returns at once; any waiting happens in the loop below.
        customDialog.show();
        //*** result YES or NO
        if (lParada) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }

    }

    /**
     * Attaches the listeners that explain each option with a toast next to the checkbox; only
     * chkFicha also changes other widgets, and the chkEan listener does nothing.
     */
    private void eventos() {

        // Shows spFicha only while chkFicha is checked, matching what cargarParametros2 sets on
        // load.
        chkFicha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    spFicha.setVisibility(View.VISIBLE);
                    showCheatSheet(v, "Ver Ficha Agrupada");
                } else {
                    spFicha.setVisibility(View.GONE);
                    showCheatSheet(v, "Ver Ficha por articulos");
                }

            }
        });

        chkImgSD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Imagenes en la SD");
                } else {
                    showCheatSheet(v, "Imagenes en el dispositivo");
                }

            }
        });

        chkSimple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Listado de articulos sin imagen");
                } else {
                    showCheatSheet(v, "Listado de articulos con imagen");
                }

            }
        });

        chkFichaColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                if (isChecked) {
                    showCheatSheet(v, "Ver ficha con articulos proximos a caducar en la ficha");
                } else {
                    showCheatSheet(v, "Ver ficha sin articulos proximos a caducar en ficha");
                }

            }
        });

        chkFichaDes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Mostrar descripcion completa en ficha de consumos");
                } else {
                    showCheatSheet(v, "Mostrar descripcion resumida en ficha de consumos");
                }

            }
        });

        // Empty listener: toggling chkEan shows no hint.
        chkEan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            }
        });

        // chkComienza and chkCComienza show the same two hint texts.
        chkComienza.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Busqueda por defecto comienza por...");
                } else {
                    showCheatSheet(v, "Busqueda por defecto contiene");
                }

            }
        });

        chkMaxUV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Tener en cuenta la maxima unidad de venta en todas las operaciones");
                } else {
                    showCheatSheet(v, "Tener en cuenta la maxima unidad de ventas solo en ventas");
                }

            }
        });

        chkCComienza.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Busqueda por defecto comienza por...");
                } else {
                    showCheatSheet(v, "Busqueda por defecto contiene");
                }

            }
        });

        chkPDF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Poder elegir tipo de impresion ");
                } else {
                    showCheatSheet(v, "Impresion por impresora");
                }

            }
        });

        // The four checkboxes from here to chkLinsinTRZRecarga show a hint only when checked;
        // unchecking shows nothing.
        chkExce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Aviso cantidad excedica al recoger Trazabilidad");

                }

            }
        });

        chkExceRecarga.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Aviso cantidad excedica al recoger Trazabilidad en recargas");

                }

            }
        });

        chkLinsinTRZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Ver Lineas sin trazabilidad en documentos");
                }

            }
        });

        chkLinsinTRZRecarga.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Ver Lineas sin trazabilidad en Recargas ");
                }

            }
        });

        chkImpOrden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Imprimir por orden recogida TRZ ");
                } else {
                    showCheatSheet(v, "Imprimir por orden linea - sublinea ");
                }

            }
        });


        chkTRZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Orden trazabilidad por familias");
                } else {
                    showCheatSheet(v, "Orden de trazabilidad por articulos");
                }

            }
        });

        chkModFicha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Modificar linea desde la ficha");
                } else {
                    showCheatSheet(v, "Nueva linea desde la ficha");
                }

            }
        });

        chkResumida.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Mostrar descripcion resumida en Articulos");
                } else {
                    showCheatSheet(v, "Mostrar descripcion completa en articulos");
                }
            }
        });

        chkRecordar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Recordar ultimo articulo vendido en el catalogo");
                } else {
                    showCheatSheet(v, "No recordar ultimo articulo vendido en el catalogo");
                }
            }
        });
        chkCatalogo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Activa venta por catalogo ");
                } else {
                    showCheatSheet(v, "Desactivada venta por catalogo");
                }
            }
        });

        chkCodCata.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Visualizar codigo de articulo en catalogo");
                } else {
                    showCheatSheet(v, "No Visualizar codigo de articulo en catalogo");
                }
            }
        });


        chkAviOBJ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Ver aviso de objetivos al finalizar documento");
                } else {
                    showCheatSheet(v, "No mostrar aviso de objetivos al finalizar documento");
                }
            }
        });

        chkCompletaProm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Muestra los proximos tramos de las promociones al finalizar el documento");
                } else {
                    showCheatSheet(v, "No Muestra los proximos tramos de las promociones al finalizar el documento");
                }
            }
        });

        chkAutoART.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Muestra lista de Articulos segun la prediccion de texto");
                } else {
                    showCheatSheet(v, "No Muestra lista de Articulos segun la prediccion de texto");
                }

            }
        });

        chkAutoCLI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    showCheatSheet(v, "Muestra lista de clientes segun la prediccion de texto");
                } else {
                    showCheatSheet(v, "No Muestra lista de clientes segun la prediccion de texto");
                }

            }
        });

    }

    /**
     * Copies the "parametros" preferences XML into the folder "CopiasParam/" under
     * MdShared.RutaBD, replacing any earlier copy; problems are reported with short toasts.
     */
    public void CopiarParmShared() {

        Context c = getActivity();
        //** rutas
        String origen = "/data/data/" + c.getPackageName() + "/shared_prefs/parametros.xml";
        // Builds the source path from the package name and the preferences name; it must match the
        // name passed to getSharedPreferences in grabar2.
        File fi = new File(origen);
        // The destination file is named "parametros" with no extension, inside a "CopiasParam"
        // subfolder.
        String destino1 = MdShared.RutaBD(c) + "CopiasParam/";
        String destino = destino1 + "parametros";
        File f = new File(destino);
        File f1 = new File(destino1);
        //*** eliminar fichero si existe
        if (f.exists() == true) f.delete(); else {
            //*** si no existe estructura crearla
            if (f1.exists() == false) f1.mkdirs();
        }

        // Becomes false if either stream fails to open; the copy is then skipped, and the input
        // stream is closed if the output could not be opened.
        boolean lContinuar = true; //** control de errore
        InputStream in=null;
        try {
            in = new FileInputStream(origen);
        } catch (FileNotFoundException e) {
            lContinuar = false;
            Toast.makeText(c, "Fichero origen no encontrado", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        OutputStream out=null;
        try {
            out = new FileOutputStream(destino);
        } catch (FileNotFoundException e) {
            lContinuar = false;
            if (in != null) try { in.close(); } catch (IOException e2) { e2.printStackTrace(); }
            Toast.makeText(c, "directorio destino no encontrado", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        if(lContinuar == true){
            try {
                // Copies in 1024-byte chunks until read reports the end; a 2500-byte file is
                // written as 1024, 1024 and 452 bytes.
                byte[] buf = new byte[1024];
                int len;
                try {
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    Toast.makeText(c, "Error copiando", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } finally {
                // Both streams are closed here whether or not the copy failed, each in its own try
                // so that one failing close does not skip the other.
                try {
                    in.close();
                } catch (IOException e) {
                    Toast.makeText(c, "error al cerrar", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    Toast.makeText(c, "error al cerrar", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows text as a short toast centred horizontally on the view and placed just above it, or
     * just below when there is too little room above; returns false without showing anything when
     * text is null or empty.
     */
    public static boolean showCheatSheet(View view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        final int[] screenPos = new int[2];
        final Rect displayFrame = new Rect();
        // Screen position and visible frame are needed because toast offsets are measured from the
        // top of the visible window, not from the physical screen.
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        // The x offset is measured from the screen centre because of CENTER_HORIZONTAL: a view at
        // x 100 with width 200 on a 1080 px screen has its centre at 200, giving an offset of 200
        // - 540 = -340.
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Converts 48 dp to pixels; at density 2.0 this gives 96 px.
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS
                * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Below is chosen when the view's top is closer to the screen top than one toast height;
        // with 96 px, a view at y 80 gets the toast below it, at 80 - displayFrame.top +
        // viewHeight.
        final boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top - estimatedToastHeight);
        }
        // Above, the offset is the view's top minus one estimated toast height, so the toast sits
        // just over the view.
        cheatSheet.show();

        return true;
    }

    /**
     * Opens a writable database through GestorBD and wraps it in GestorGeneral; returns false on
     * any exception, in which case gestorGEN may stay null.
     */
    public boolean AbrirBD(){

        try{
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            gestorGEN= new GestorGeneral(db);
            return true;
        }
        catch(Exception ex )
        {
            return false;
        }
    }

    /**
     * Delegates to gestorGEN and treats any exception, including a missing gestorGEN, as false, so
     * chkAviOBJ is then hidden.
     */
    private boolean DistribuidorGRE(){
        boolean lRes = false;
        try
        {
            lRes=gestorGEN.DistribuidorGRE();
        }
        catch(Exception ex )
        {
        }
        return lRes;
    }

    /**
     * Callback the host activity must implement; irPripag is called on cancel and after a
     * confirmed save.
     */
    public interface itfParam2 {
        void irPripag();
    }

}
