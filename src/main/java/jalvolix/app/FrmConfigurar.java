/*
 * An Android fragment for editing the app's identity and connection settings, which are stored in
 * the private "parametros" shared preferences. onCreateView inflates the layout, fills the fields
 * from storage, sets the focus order and listeners, and shows a restore button only when no
 * licence is stored and a backup file exists. Saving validates the fields, writes the emisor to
 * usbemi.txt, commits the preferences, copies the preferences XML to a backup folder, finishes the
 * host activity and calls the host's Primera callback. Restoring copies that backup over the
 * preferences XML and finishes the activity with result 25. The host activity must implement
 * Primera, which onAttach checks.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.itextpdf.text.exceptions.InvalidPdfException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

import jalvolix.beans.MdShared;

/**
 * Each setting lives in an EditText and in a matching pc* string. SiGrabamos and grabar reload the
 * strings from the fields before they are used, so the fields are the source of truth while the
 * screen is open.
 */
public class FrmConfigurar extends Fragment
{
    private EditText etlicencia;
    private EditText etemisor;
    private EditText etempresa;
    private EditText etdelegacion;
    private EditText etusername;
    private EditText etpassword;
    private EditText etconexion;
    private EditText etpuerto;
    private EditText etpuertoext;
    private EditText etPuertoWS;
    private EditText etNombreWS;
    private Button btnlimpiar;
    private Button btngrabar;
    private Button btnparam;
    private String pcLicencia;
    private String pcEmisor;
    private String pcEmpresa;
    private String pcDelegacion;
    private String pcUsername;
    private String pcPassword;
    private String pcConexion;
    private String pcPuerto;
    private String pcPuertoExt;
    private String pcPuertoWS;
    private String pcNombreWS;
    private String pcExterna;
    private EditText etexterna;
    private CheckBox sdBD;
    private CheckBox sdIMG;
    private boolean plSdBD;
    private CheckBox chkpass;
    /**
     * Host callback, assigned in onAttach. The save button calls it, so it is only usable once the
     * fragment is attached.
     */
    Primera mCall;

    @Override public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); }

    /**
     * Takes no arguments or bundle. All initial state comes from the stored preferences, which
     * onCreateView reads.
     */
    public static FrmConfigurar newInstance() {
        FrmConfigurar fragment = new FrmConfigurar();
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pantalla_configurar, container, false);

        etlicencia = (EditText) rootView.findViewById(R.id.etlicencia);
        etemisor = (EditText) rootView.findViewById(R.id.etemisor);
        etempresa = (EditText) rootView.findViewById(R.id.etempresa);
        etdelegacion = (EditText) rootView.findViewById(R.id.etdelegacion);
        etusername = (EditText) rootView.findViewById(R.id.etusername);
        etpassword = (EditText) rootView.findViewById(R.id.etpass);
        etconexion = (EditText) rootView.findViewById(R.id.ethttp);
        etexterna = (EditText) rootView.findViewById(R.id.etExterna);
        etpuerto = (EditText) rootView.findViewById(R.id.etpuerto);
        etpuertoext = (EditText) rootView.findViewById(R.id.etpuertoext);
        etPuertoWS = (EditText) rootView.findViewById(R.id.etPuertoWS);
        etNombreWS = (EditText) rootView.findViewById(R.id.etNombreWS);
        sdBD = (CheckBox) rootView.findViewById(R.id.chksdBD);
        sdIMG = (CheckBox) rootView.findViewById(R.id.chkdIMG);
        chkpass = (CheckBox) rootView.findViewById(R.id.chkpass);

        // This call must come after the findViewById lookups above, because leeParametros writes
        // stored values straight into those views. Pantalla, further down, depends on the pcEmisor
        // value that this call sets.
        leeParametros();

        // This sets the Next/Down navigation chain: emisor, empresa, delegacion, http, externa,
        // puerto, puertoext, PuertoWS, NombreWS, usuario, then password.
        etempresa.setNextFocusDownId(R.id.etlicencia);
        etemisor.setNextFocusDownId(R.id.etempresa);
        etempresa.setNextFocusDownId(R.id.etdelegacion);
        etdelegacion.setNextFocusDownId(R.id.ethttp);
        etconexion.setNextFocusDownId(R.id.etExterna);
        etexterna.setNextFocusDownId(R.id.etpuerto);
        etpuerto.setNextFocusDownId(R.id.etpuertoext);
        etpuertoext.setNextFocusDownId(R.id.etPuertoWS);
        etPuertoWS.setNextFocusDownId(R.id.etNombreWS);
        etNombreWS.setNextFocusDownId(R.id.etusername);
        etusername.setNextFocusDownId(R.id.etpass);

        btnlimpiar = (Button) rootView.findViewById(R.id.btnclear);
        // Leaves without saving. salir sets RESULT_FIRST_USER on the host activity and finishes
        // it.
        btnlimpiar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) { salir(); }
        });

        btngrabar = (Button) rootView.findViewById(R.id.btnsignin);
        btngrabar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                // SiGrabamos returns 0 when every check passes, or otherwise the code of the first
                // failing field, which irCampo turns into a focus move. GrabaUSBTXT runs before
                // grabar because grabar ends by finishing the activity. finish() only queues the
                // close, so mCall.primera() still runs afterwards.
                int iRes = SiGrabamos();
                if (iRes == 0) { GrabaUSBTXT(); grabar(); mCall.primera(); }
                else { irCampo(iRes); }
            }
        });

        // Parametros de Shared Preferences
        btnparam = (Button) rootView.findViewById(R.id.btnparam);
        // The restore button appears only on an unconfigured screen, meaning an empty licence, and
        // only when hayParam finds a backup file. In every other case it is hidden.
        if (etlicencia.getText().toString().trim().equals("") && hayParam()) { btnparam.setVisibility(View.VISIBLE); }
        else { btnparam.setVisibility(View.GONE);  }
        btnparam.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) { crearShared(); }
        });

        // Checked shows the password as plain text. Unchecked restores the masked password input
        // type.
        chkpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (chkpass.isChecked())  {
                    if(etpassword.getText().toString() !=null) {
                        etpassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } else { etpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); }
                }
        });

        Eventos();
        Pantalla();

        return rootView;
    }

    /**
     * The database file is only looked for once an emisor has been stored.
     */
    private void Pantalla() {   if (!pcEmisor.trim().equals("")) { ExisteBD(); } }

    /**
     * The database file name comes from MdShared.FormaNombreBD using the four identity values. The
     * method reports whether that file exists under the app's external files directory, in
     * MiBaseDeDatos/.
     */
    private boolean ExisteBD() {
        boolean lExiste = false;
        String DB_NAME = MdShared.FormaNombreBD(pcLicencia, pcEmisor, pcEmpresa, pcDelegacion);

        File dir = new File(getActivity().getExternalFilesDir(null) + "" + "/MiBaseDeDatos/");
        File file = new File(dir, DB_NAME);
        if(file.exists()) { lExiste = true; }
        return lExiste;
    }

    public void salir() { getActivity().setResult(Activity.RESULT_FIRST_USER); getActivity().finish(); }

    /**
     * Each key is read twice, once into its pc* string and once into its view, and the defaults
     * differ between the two. puertoWS defaults to "" for pcPuertoWS but "0" for the field. sdBD
     * defaults to false for plSdBD but true for the checkbox. The key "contraseña" must match
     * grabar exactly, including the ñ. Both checkboxes are hidden, yet grabar still saves their
     * states.
     */
    public void leeParametros() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcLicencia = prefe.getString("licencia","");
        pcEmisor = prefe.getString("emisor","");
        pcEmpresa = prefe.getString("empresa","");
        pcDelegacion= prefe.getString("delegacion","");
        pcUsername = prefe.getString("usuario","");
        pcPassword = prefe.getString("contraseña","");
        pcConexion = prefe.getString("conexion","");
        pcPuerto = prefe.getString("puerto","");
        pcPuertoExt = prefe.getString("puertoext","");
        pcPuertoWS = prefe.getString("puertoWS","");
        pcNombreWS = prefe.getString("nombreWS","/wsa/wsa1");
        pcExterna = prefe.getString("externa","");

        plSdBD = prefe.getBoolean("sdBD", false);
        etlicencia.setText(prefe.getString("licencia",""));
        etemisor.setText(prefe.getString("emisor", ""));
        etempresa.setText(prefe.getString("empresa",""));
        etdelegacion.setText(prefe.getString("delegacion",""));
        etusername.setText(prefe.getString("usuario",""));
        etpassword.setText(prefe.getString("contraseña",""));
        etconexion.setText(prefe.getString("conexion",""));
        etexterna.setText(prefe.getString("externa",""));
        etpuerto.setText(prefe.getString("puerto",""));
        etpuertoext.setText(prefe.getString("puertoext",""));
        etPuertoWS.setText(prefe.getString("puertoWS","0"));
        etNombreWS.setText(prefe.getString("nombreWS","/wsa/wsa1"));
        sdBD.setChecked(prefe.getBoolean("sdBD", true));
        sdIMG.setChecked(prefe.getBoolean("sdIMG", false));
        sdBD.setVisibility(View.GONE);
        sdIMG.setVisibility(View.GONE);
    }

    /**
     * Each listener runs when its field gains or loses focus and rewrites non-empty text in a
     * normal form. The licence is upper-cased. The emisor and delegacion are zero-padded to two
     * digits and the empresa to three; for example an emisor of "5" becomes "05" and an empresa of
     * "7" becomes "007". The padded values go into locals that share the field names, so only the
     * views change here.
     */
    public void Eventos() {
        etlicencia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!etlicencia.getText().toString().equals("")) {
                    pcLicencia = etlicencia.getText().toString();
                    etlicencia.setText(pcLicencia.toUpperCase());
                }
                if(hasFocus){ etlicencia.selectAll(); }
            }
        });
        // Pressing Enter in the licence field moves focus to emisor, acting on key release and
        // consuming the event. All other keys pass through to the default handling.
        etlicencia.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_UP) {
                    if(KeyCode == KeyEvent.KEYCODE_ENTER) { etemisor.requestFocus(); return true;}
                }
                return false;
            }
        });
        etempresa.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!etempresa.getText().toString().equals("")) {
                    String pcEmpresa = String.format(Locale.getDefault(), "%03d", Integer.parseInt(etempresa.getText().toString()));
                    etempresa.setText(pcEmpresa);
                }
                if(hasFocus){ etempresa.selectAll(); } }});

        etemisor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!etemisor.getText().toString().equals("")) {
                    String pcEmisor = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etemisor.getText().toString()));
                    etemisor.setText(pcEmisor);
                }
                if(hasFocus){ etemisor.selectAll(); } }});

        etdelegacion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!etdelegacion.getText().toString().equals("")) {
                    String pcDelegacion = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etdelegacion.getText().toString()));
                    etdelegacion.setText(pcDelegacion);
                }
                if(hasFocus){ etdelegacion.selectAll(); } }});
    }

    /**
     * Copies every field into its pc* string, then returns TestCampos' result: 0 means the values
     * may be saved.
     */
    public int SiGrabamos() { // Recogida de datos para los parametros, grabamos sólo si son correctos
        pcLicencia = etlicencia.getText().toString();
        pcEmisor = etemisor.getText().toString();
        pcEmpresa = etempresa.getText().toString();
        pcDelegacion = etdelegacion.getText().toString();
        pcUsername = etusername.getText().toString();
        pcPassword = etpassword.getText().toString();
        pcConexion = etconexion.getText().toString();
        pcExterna = etexterna.getText().toString();
        pcPuerto = etpuerto.getText().toString();
        pcPuertoExt= etpuertoext.getText().toString();
        pcPuertoWS = etPuertoWS.getText().toString();
        pcNombreWS = etNombreWS.getText().toString();

        return TestCampos(pcLicencia, pcEmisor, pcEmpresa, pcDelegacion, pcUsername, pcPassword, pcConexion, pcPuerto, pcExterna, pcPuertoExt, pcPuertoWS);
    }

    /**
     * The fields are re-read here because the focus listeners may have reformatted them since
     * SiGrabamos ran. Emisor, empresa and delegacion are stored zero-padded; for example " 3 "
     * becomes "03". A blank delegacion is already "00" in its field, set by TestCampos. commit()
     * writes synchronously, so parametros.xml is on disk before CopiarParmShared copies it. The
     * retardobt values are fixed and rewritten on every save.
     */
    public void grabar() { 
        pcLicencia = etlicencia.getText().toString();
        pcEmisor = etemisor.getText().toString();
        pcEmpresa = etempresa.getText().toString();
        pcDelegacion = etdelegacion.getText().toString();
        pcUsername = etusername.getText().toString();
        pcPassword = etpassword.getText().toString();
        pcConexion = etconexion.getText().toString();
        pcExterna = etexterna.getText().toString();
        pcPuerto = etpuerto.getText().toString();
        pcPuertoExt= etpuertoext.getText().toString();
        pcPuertoWS = etPuertoWS.getText().toString();
        pcNombreWS = etNombreWS.getText().toString();
        
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
        prefe.edit()
                .putString("licencia", pcLicencia)
                .putString("emisor", String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcEmisor.trim())))
                .putString("empresa", String.format(Locale.getDefault(), "%03d", Integer.parseInt(pcEmpresa.trim())))
                .putString("delegacion", String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcDelegacion.trim())))
                .putString("usuario", pcUsername)
                .putString("contraseña", pcPassword)
                .putString("conexion", pcConexion)
                .putString("externa", pcExterna)
                .putString("puerto", pcPuerto)
                .putString("puertoext", pcPuertoExt)
                .putString("puertoWS", pcPuertoWS)
                .putString("nombreWS", pcNombreWS)
                .putBoolean("sdBD", sdBD.isChecked())
                .putBoolean("sdIMG", sdIMG.isChecked())
                .putInt("retardobt", 1000)
                .putInt("retardobtli", 10)
                .commit();

        CopiarParmShared();
        getActivity().finish();
    }

    /**
     * Maps a TestCampos code to the field that should receive focus. Code 15 is the licence. Any
     * code not listed does nothing.
     */
    private void irCampo(int iDonde) {
        switch (iDonde) {
            case 1:        etemisor.requestFocus();     break; // Emisor KO
            case 2:        etusername.requestFocus();   break;
            case 3:        etpassword.requestFocus();   break;
            case 4:        etconexion.requestFocus();   break;
            case 5:        etexterna.requestFocus();   break;
            case 6:        etpuerto.requestFocus();     break;
            case 7:        etempresa.requestFocus();    break;
            case 8:        etdelegacion.requestFocus(); break;
            case 9:        etpuertoext.requestFocus();    break;
            case 10:       etPuertoWS.requestFocus(); break;
            case 15:       etlicencia.requestFocus();   break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported; every field except the
     * licence also gets an error message. The licence must be exactly 3 characters after trimming.
     * Numbers are read through StringToInteger, so non-numeric text counts as 0. That fails the
     * emisor and empresa ranges, but 0 is inside the delegacion range. For example, an emisor of
     * "abc" becomes 0 and returns code 1. Any exception is shown as a toast, and the code set so
     * far is returned.
     */
    private int TestCampos(String strLic, String strEmi, String strEmp, String strDel, String strUsu, String strPass, String strHttp, String strPuerto, String strExt, String strPuertoExt, String srtPuertoWS) {
        int iEmi, iEmp, iDel;
        int iCampo = 0;
        try {
            iEmi = StringToInteger(strEmi);
            iEmp = StringToInteger(strEmp);
            iDel = StringToInteger(strDel);
            // A blank delegacion is written back as "00" so that grabar's Integer.parseInt
            // receives a number. iDel is already 0 at this point.
            if(strDel.trim().equals("")) { etdelegacion.setText("00"); }
            if (strLic.trim().equals("")  || strLic.trim().length() !=3) { iCampo=15; }
            else if (iEmi <  1 || iEmi > 99)                   { etemisor.setError("Emisor comprendido entre 1 y 99");              iCampo=1; }
            else if (strUsu == null || strUsu.trim().length() == 0) {  etusername.setError("Introduzca usuario");                   iCampo=2; }
            else if (strPass == null || strPass.trim().length() == 0) {  etpassword.setError("Introduzca Password");                iCampo=3; }
            else if (iEmp < 1 || iEmp > 999)                   { etempresa.setError("Empresa comprendida entre 1 y 999");   iCampo=7; }
            else if (iDel < 0 || iDel > 99)                   { etdelegacion.setError("Delegacion comprendida entre 0 y 99");   iCampo=8; }
            else if (srtPuertoWS == null || srtPuertoWS.trim().length() == 0){ etPuertoWS.setError("Introduzca puerto webservice"); iCampo=10; }

        } catch (Exception e) { showToast(e.toString()); }

        return iCampo;
    }

    /**
     * Trims the text and turns commas into dots before parsing. Any decimal value therefore fails
     * to parse and yields 0: "1,5" becomes "1.5", which gives 0, while "12" gives 12. A null
     * argument throws NullPointerException, which this method does not catch.
     */
    private int StringToInteger(String cValor) { int iRes;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        } catch (NumberFormatException nfe) { iRes = 0; }
        return iRes;
    }

    /**
     * Resets the listed fields and unchecks both boxes, with the webservice port set to "0".
     * etexterna, etNombreWS and the stored preferences are left untouched.
     */
    public void limpiar() {
        etlicencia.setText("");
        etemisor.setText("");
        etempresa.setText("");
        etdelegacion.setText("");
        etusername.setText("");
        etpassword.setText("");
        etconexion.setText("");
        etpuerto.setText("");
        etpuertoext.setText("");
        etPuertoWS.setText("0");
        sdBD.setChecked(false);
        sdIMG.setChecked(false);
    }

    private void showToast(String msg) { Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show(); }

    /**
     * Implemented by the host activity and called after a successful save.
     */
    public interface Primera { void primera();  }

    /**
     * Rejects a host that does not implement Primera as soon as the fragment is attached, rather
     * than failing later when Save is pressed.
     */
    @Override public void onAttach(Context activity) {
        super.onAttach(activity);
        try { if (!(activity instanceof Primera)) { throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener"); }
            mCall = (FrmConfigurar.Primera) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    /**
     * Writes the emisor field's current text plus a newline to usbemi.txt, replacing any existing
     * file. The file goes in MiBaseDeDatos under the external files directory, which is created if
     * missing. Any failure only shows a toast, so the save continues.
     */
    private void GrabaUSBTXT() {
        try {
            String cNombreFich; String cSalto="\n";
            File dir = new File(getActivity().getExternalFilesDir(null)+""+"/MiBaseDeDatos/");
            cNombreFich = dir.getAbsolutePath();
            File file = new File(cNombreFich);
            if (!file.exists() || !file.isDirectory()) { file.mkdirs(); }
            cNombreFich = cNombreFich+"/usbemi.txt";
            File f = new File(cNombreFich);
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(f));
            try {
                osw.write(etemisor.getText().toString()+cSalto);
                osw.flush();
            } finally { osw.close(); }
        } catch (Exception e) { Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG ).show(); }
    }

    /**
     * Copies the live preferences file, shared_prefs/parametros.xml in the app's data directory,
     * to CopiasParam/parametros under MdShared.RutaBD. An existing backup is deleted first. The
     * folder is created only when no backup existed, because an existing backup implies the folder
     * is already there. Data is copied in 1024-byte chunks.
     */
    @SuppressLint("SdCardPath")
    public void CopiarParmShared() {
        Context c = getActivity();

        String origen = "/data/data/"+ c.getPackageName() +"/shared_prefs/parametros.xml";
        File f3 = new File(origen);

        String destino1 = MdShared.RutaBD(c)+"CopiasParam/";
        String destino = destino1 + "parametros";
        File f = new File(destino);
        File f1 = new File(destino1);
        if(f.exists()) { f.delete(); }
        else {  if(!f1.exists()) { f1.mkdirs(); } }

        InputStream in = null; OutputStream out = null; boolean lContinuar = true;
        try { in = new FileInputStream(origen); }
        catch (FileNotFoundException e) {
            lContinuar = false; Toast.makeText(c,"Fichero origen no encontrado", Toast.LENGTH_SHORT).show();e.printStackTrace(); }
        try { out = new FileOutputStream(destino); }
        catch (FileNotFoundException e) {
            lContinuar = false; Toast.makeText(c,"directorio destino no encontrado", Toast.LENGTH_SHORT).show();e.printStackTrace(); }
        // If either stream could not be opened, copying is skipped, and an input stream that did
        // open is closed here.
        if (!lContinuar && in != null) { try { in.close(); } catch (IOException e) { e.printStackTrace(); } }

        if (lContinuar) {
            try {  byte[] buf = new byte[1024]; int len;
                try { while ((len = in.read(buf)) > 0) { out.write(buf, 0, len); } }
                catch (IOException e) { Toast.makeText(c,"Error copiando",Toast.LENGTH_SHORT).show();  e.printStackTrace(); }
            }
            finally {try { in.close(); } catch (IOException e) { Toast.makeText(c,"error al cerrar",Toast.LENGTH_SHORT).show(); e.printStackTrace(); }
                try { out.close(); } catch (IOException e) { Toast.makeText(c,"error al cerrar",Toast.LENGTH_SHORT).show(); e.printStackTrace(); }  }
        }

    }

    /**
     * Reports whether a backup exists at CopiasParam/parametros under
     * MdShared.RutaCopiaPatametros. Any exception shows a toast and returns false.
     */
    private boolean hayParam() {
        boolean lRes = false;
        try {
            Context c = getActivity();
            String origen = MdShared.RutaCopiaPatametros(true, getActivity()) + "CopiasParam/parametros";
            File f2 = new File(origen);
            if(f2.exists()) { lRes = true; } else { lRes = false; }
        } catch (Exception e) { Toast.makeText(getActivity(), "Error buscando fichero", Toast.LENGTH_SHORT).show(); }
        return lRes;
    }

    /**
     * Restores a backup: copies CopiasParam/parametros over shared_prefs/parametros.xml, creating
     * the shared_prefs folder if needed. If no backup exists it does nothing, and any unexpected
     * exception only shows the "Error" toast.
     */
    @SuppressLint("SdCardPath")
    public void crearShared() {
        try {
            Context c = getActivity();
            String origen = MdShared.RutaCopiaPatametros(true,getActivity()) +"CopiasParam/parametros";
            File f2 = new File(origen);
            if(f2.exists()) {
                String nombre = f2.getName().toString();
                long tama = f2.length();
                String destino = "/data/data/" + c.getPackageName() + "/shared_prefs/parametros.xml";
                File f = new File(destino);
                if(f.exists()) { f.delete(); } else { if (!f.exists()) { f.getParentFile().mkdirs(); } } // Si existe se borra y si no existe se crea su carpeta
                InputStream in = null;
                OutputStream out = null;
                boolean lContinuar = true;
                try { in = new FileInputStream(origen); } catch (FileNotFoundException e) { lContinuar = false; e.printStackTrace(); }
                try { out = new FileOutputStream(destino); } catch (FileNotFoundException e) { lContinuar = false; e.printStackTrace(); }
                if (!lContinuar && in != null) { try { in.close(); } catch (IOException e) { e.printStackTrace(); } }
                if (lContinuar) {
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        try { while ((len = in.read(buf)) > 0) { out.write(buf, 0, len); } }
                        catch (IOException e) { e.printStackTrace(); }
                    }
                    finally {
                        try { in.close(); } catch (InvalidPdfException e) { e.printStackTrace(); }
                        try { out.close(); } catch (IOException e) { e.printStackTrace(); }
                        File f1 = new File(destino);
                        // The backup is deleted once the restored file exists. Because hayParam
                        // checks this same path, the restore button is not offered again.
                        if(f1.exists() && f2.exists()) { f2.delete(); }
                    }
                    // Result 25 lets the caller tell a restore apart from salir's
                    // RESULT_FIRST_USER.
                    getActivity().setResult(25);
                    getActivity().finish();
                }
            }
        } catch (Exception e) { Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show(); }

    }

}
