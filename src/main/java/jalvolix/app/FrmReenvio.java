/*
 * Activity that lets the user pick one of the saved copies in the Copias folder under the app's
 * external files directory. After the user types a key, it copies that copy back into the working
 * folder as the outgoing file for the current licence, issuer, company and branch. onCreate wires
 * the buttons, opens the database to load the General record and computes a date-based fallback
 * key. Inicio then reads the shared preferences and refuses to continue when an outgoing file
 * already exists, or else fills the spinner. Spinner labels are built from backup file names, and
 * the resend and preview paths rebuild the file name from the selected label, so the two formats
 * must stay in step.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmReenvio extends Activity {

    EditText etClave;
    Spinner spEmp;
    TextView txtListado;
    Button btnCancelar, btnOK,btnverReenvio;
    /**
     * Fallback key computed by ClaveFecha; used when no General record was loaded or its cVar2 is
     * blank.
     */
    private String pcPASS;
    private Combo oCombo;
    private SQLiteDatabase db;
    LinearLayout lyPass, lyTxt;
    private GestorBD myBDAdapter;
    private General oGeneral;
    private GestorGeneral gestorGEN;
    /**
     * Copied from FrmStart.lshSdBD in Inicio; it only decides whether ExisteFicheroPDA creates a
     * missing working folder with mkdirs or with mkdir.
     */
    private boolean plSD;
    /**
     * Read from the "parametros" preferences by leeParametros; empresa and delegacion also filter
     * the backup list and prefix every rebuilt file name.
     */
    private String pcShEmisor, pcShEmpresa, pcShDelegacion, pcShLicencia;
    /**
     * Name of the outgoing file in the working folder; while that file exists, Inicio blocks the
     * resend.
     */
    private String pcFichEnvioPDA;
    private Dialog customDialog = null;
    /**
     * Only created for yes/no dialogs; its callback throws to break out of the nested Looper.loop
     * in DialogoAviso.
     */
    private Handler handler = null;
    /**
     * plResul holds the yes/no answer, and plYaDialog stays true while a DialogoAviso dialog is
     * open.
     */
    boolean plResul, plYaDialog = false, plINI = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_reenvio);

        lyPass = findViewById(R.id.lypass);
        lyTxt = findViewById(R.id.lytxt);
        txtListado = findViewById(R.id.txtlistado);
        btnCancelar = findViewById(R.id.btncancel);
        btnOK = findViewById(R.id.btnok);
        btnverReenvio= findViewById(R.id.btverreenvio);
        spEmp = findViewById(R.id.spinner1);

        // OK stays hidden until the key matches, so the copy cannot start without it; the text
        // panel stays hidden until a file is shown.
        btnOK.setVisibility(View.GONE);
        lyTxt.setVisibility(View.GONE);

        etClave = findViewById(R.id.etClave);
        etClave.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The trimmed input is compared with the General record's cVar2 cut to its first
                // five characters, or with the date key when no record was loaded or cVar2 is
                // blank. A match reveals OK and hides the key panel, which this watcher never
                // shows again.
                String cValor = etClave.getText().toString();
                String cPass;
                if (oGeneral == null) {
                    cPass = pcPASS;
                } else {
                    cPass = oGeneral.getcVar2();
                    if (cPass.length() > 5) {
                        cPass = cPass.substring(0, 5);
                    }
                    if (cPass.trim().equals("")) {
                        cPass = pcPASS;
                    }
                }

                if (cValor.trim().equals(cPass)) {
                    btnOK.setVisibility(View.VISIBLE);
                    lyPass.setVisibility(View.GONE);
                } else {
                    btnOK.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                COPIAFichero();
            }
        });
        btnverReenvio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lanzarVerReenvio();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel first closes an open text listing, and only finishes the activity when no
                // listing is shown.
                if (lyTxt.getVisibility() == View.VISIBLE) {
                    txtListado.setText("");
                    lyTxt.setVisibility(View.GONE);
                } else {
                    Salida();
                }
            }
        });

        // CargaGenerales needs the database opened by AbrirBD; if either step fails, oGeneral
        // stays null and the watcher falls back to the date key.
        if (AbrirBD()) {
            CargaGenerales();
        }
        ClaveFecha();
        Inicio();

    }
    /**
     * Rebuilds the backup name by reversing the label made in CargaSpEMP. For a label
     * DD:EE(CC/BB/AAAA) it takes AAAA at 12..15, BB at 9..10, CC at 6..7, DD at 0..1 and EE at
     * 3..4, giving empresa + delegacion + AAAABBCCDDEE + ".TXT", which is passed to FrmVerReenvio
     * as "nombreFichero".
     */
    public void lanzarVerReenvio() {
        String cNomFich;
        String cDato;
        oCombo = (Combo) spEmp.getSelectedItem();
        cDato = oCombo.getNom();
        cNomFich = pcShEmpresa + pcShDelegacion + cDato.substring(12, 16)
                + cDato.substring(9, 11) + cDato.substring(6, 8) + cDato.substring(0, 2)
                + cDato.substring(3, 5) + ".TXT";
        Intent i = new Intent(FrmReenvio.this, FrmVerReenvio.class);
        i.putExtra("nombreFichero", cNomFich);
        startActivityForResult(i,0);
    }

    private void Inicio() {
        // The outgoing name joins the fixed prefix with MdShared.FormaNomFICH over the preference
        // values, so leeParametros must run before it.
        plSD = FrmStart.lshSdBD;

        leeParametros();
        pcFichEnvioPDA = "TLXREC"
                + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
        // ExisteFicheroPDA returns 1 when the outgoing file exists, 0 when it does not and 2 on an
        // exception; only 1 stops here, so an error still loads the spinner.
        int iLibre = ExisteFicheroPDA();
        if (iLibre == 1) {  // hay envíos pendientes
            // No hacemos nada mas
            DialogoAviso("Reenviar fichero", "Existe envio pendiente",
                    "", false, true, true);
        } else {
            CargaSpEMP();
        }

    }

    private void ClaveFecha() {

        // For a formatted value D1D2/M1M2/Y1Y2Y3Y4 the key is D2 D1 M1 Y3 M2, five characters that
        // change from day to day; the pattern is formatted with the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        pcPASS = cFecha.substring(1, 2) + cFecha.substring(0, 1)
                + cFecha.substring(3, 4) + cFecha.substring(8, 9)
                + cFecha.substring(4, 5);

    }

    /**
     * Resolves the selected copy's name the same way as lanzarVerReenvio and hands it to TEXTOII
     * for display; any exception here, including one from an empty spinner, becomes a toast with
     * its message.
     */
    private void TEXTOFichero() {
        try {
            String cDato;
            oCombo = (Combo) spEmp.getSelectedItem();
            cDato = oCombo.getNom();
            String cNomFich = pcShEmpresa + pcShDelegacion + cDato.substring(12, 16)
                    + cDato.substring(9, 11) + cDato.substring(6, 8) + cDato.substring(0, 2)
                    + cDato.substring(3, 5) + ".TXT";

            // dirwork is passed along, but TEXTOII only reads from dir.
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
            File dirwork = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!dir.exists()) {
                // Creo el directorio que no existe
                dir.mkdirs();
            }
            TEXTOII(dir, dirwork, cNomFich);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void TEXTOII(File dir, File dirwork, String cNomFich) throws IOException {
        try {
            // The panel is shown before reading, so after a failure it stays visible behind the
            // error dialog, which finishes the activity when accepted.
            lyTxt.setVisibility(View.VISIBLE);
            File fOrigen = new File(dir, cNomFich);
            StringBuilder texto = new StringBuilder();
            String linea;
            BufferedReader br = new BufferedReader(new FileReader(fOrigen));
            try {
                // readLine drops line endings, so each line gets a newline back; the reader is
                // closed in finally even when a read fails.
                while ((linea = br.readLine()) != null) {
                    texto.append(linea);
                    texto.append('\n');
                }
            } finally {
                br.close();
            }
            txtListado.setText(texto);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            DialogoAviso("Lectura fichero", "(ERROR leyendo fichero)",
                    "", false, true, true);
        }
    }

    /**
     * Both branches check the same path in the working folder; the SD flag only chooses between
     * mkdirs and mkdir when the folder is missing, and any exception yields 2.
     */
    private int ExisteFicheroPDA() {
        int iResp = 0;

        try {
            if (plSD) {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!dir.exists()) {
                    // Creo el directorio que no existe
                    System.out.println("creando directorio: MiBaseDeDatos");
                    dir.mkdirs();
                }
                File fEnvio = new File(dir, pcFichEnvioPDA);
                if (fEnvio.exists()) {
                    iResp = 1;
                }
            } else {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!dir.exists()) {
                    // directorio donde se guardan las bases de datos
                    System.out.println("creando directorio: MiBaseDeDatos");
                    dir.mkdir();
                }
                File fEnvio = new File(dir, pcFichEnvioPDA);
                if (fEnvio.exists()) {
                    iResp = 1;
                }
            }
        } catch (Exception e) {
            iResp = 2;
        }

        return iResp;
    }

    /**
     * Builds the same name as lanzarVerReenvio and copies that file out of Copias; it is reachable
     * only through the OK button that the key check reveals.
     */
    private void COPIAFichero() {
        try {
            String cDato;
            oCombo = (Combo) spEmp.getSelectedItem();
            cDato = oCombo.getNom();
            String cNomFich = pcShEmpresa + pcShDelegacion + cDato.substring(12, 16)
                    + cDato.substring(9, 11) + cDato.substring(6, 8) + cDato.substring(0, 2)
                    + cDato.substring(3, 5) + ".TXT";

            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
            File dirwork = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!dir.exists()) {
                // Creo el directorio que no existe
                dir.mkdirs();
            }
            COPIAEnviadoII(dir, dirwork, cNomFich);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void COPIAEnviadoII(File dir, File dirwork, String cNomFich) throws IOException {
        // Recomputes the outgoing name from the same preference values that Inicio used for
        // pcFichEnvioPDA.
        String cNomFichEnvioPDA = "TLXREC"
                + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
        try {
            File fOrigen = new File(dir, cNomFich);
            File fEnvio = new File(dirwork, cNomFichEnvioPDA);
            // Copy overwrites any existing outgoing file; on success the result is RESULT_OK, and
            // the notice closes the screen when accepted.
            Copy(fOrigen, fEnvio);
            setResult(RESULT_OK);
            DialogoAviso("Reenviar fichero", "Fichero generado CORRECTAMENTE",
                    "", false, true, true);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            DialogoAviso("Reenviar fichero", "(ERROR generando fichero)",
                    "", false, true, true);
        }
    }

    /**
     * Copies 1024 bytes at a time until read returns -1 at end of file, and an empty source yields
     * an empty destination. The output is closed before the input, each in a finally block, so an
     * error mid-copy still releases both streams.
     */
    public void Copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transferimos los bytes de entrada a salida
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Lists Copias in sorted order and keeps files whose first three characters are the company
     * and whose next two are the branch, both compared after trim. A name shorter than 17
     * characters throws inside the loop and ends in the error dialog instead of a partial list.
     */
    private void CargaSpEMP() {

        try {
            ArrayList<Combo> arrAge = new ArrayList<>();
            String Nom, Cod;
            int iNum = 0;
            String cEmp, cDel;
            boolean plExistePath = false;

            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
            if (dir.exists()) {
                plExistePath = true;
            }

            if (plExistePath) {
                int iPosSpinner = 0;
                List<String> listFile = Arrays.asList(dir.list());
                Collections.sort(listFile);

                for (String s : listFile) {
                    cEmp = s.substring(0, 3);
                    cDel = s.substring(3, 5);
                    if (cEmp.trim().equals(pcShEmpresa)) {
                        if (cDel.trim().equals(pcShDelegacion)) {
                            iPosSpinner = iNum;
                            // The code is a one-based two-digit counter, so the third match gets
                            // "03"; iPosSpinner ends on the last match, which preselects the last
                            // file in sort order.
                            Cod = String.format(Locale.getDefault(), "%02d", iNum + 1);
                            // For a file named EEEDDAAAABBCCDDEE.TXT the label is
                            // DD:EE(CC/BB/AAAA); the name-rebuilding methods depend on this exact
                            // layout.
                            Nom = s.substring(13, 15) + ":" + s.substring(15, 17) + "("
                                    + s.substring(11, 13) + "/" + s.substring(9, 11) + "/"
                                    + s.substring(5, 9) + ")";
                            oCombo = new Combo(Cod, Nom);
                            arrAge.add(oCombo);
                            iNum++;
                        }
                    }
                }

                // When no file matches, and likewise when the folder is missing, the notice closes
                // the activity on accept.
                if (iNum != 0) {
                    ComboAdapter adap = new ComboAdapter(this, arrAge);
                    spEmp.setAdapter(adap);
                    spEmp.setSelection(iPosSpinner);
                } else {
                    DialogoAviso("Reenviar fichero", "No hay ninguna copia a enviar",
                            "", false, true, true);
                }
            } else {
                DialogoAviso("Reenviar fichero", "No hay ninguna copia a enviar",
                        "", false, true, true);
            }
        } catch (Exception e) {
            DialogoAviso("Reenviar fichero", "Error cargando Spinner",
                    "", false, true, true);
        }

    }

    private void Salida() {
        this.finish();
    }

    public void leeParametros() {

        // Missing keys read back as empty strings.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShEmisor = prefe.getString("emisor", "");
        pcShEmpresa = prefe.getString("empresa", "");
        pcShDelegacion = prefe.getString("delegacion", "");
        pcShLicencia = prefe.getString("licencia", "");
    }

    /**
     * Shows a non-cancelable dialog with either a yes/no row or a single accept button. For yes/no
     * with lParada set, it runs Looper.loop on the calling thread, so it does not return until Si
     * or No posts to handler, whose callback throws; the catch swallows that, and plResul holds
     * the answer. Every call in this class passes lYesNo false, lParada true and lSalida true, so
     * the call returns at once and Aceptar finishes the activity.
     */
    public void DialogoAviso(String cTitu, String cMensaje,
                             String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida) {

        plYaDialog = true;
        if (lYesNo) {
            // Handler(Callback) binds to the current thread's looper, which is the same looper
            // that Looper.loop runs below.
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(FrmReenvio.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key cannot close it, and plYaDialog is cleared only by the
        // buttons.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);

        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);

        btNo.setBackgroundResource(R.drawable.degradado_azulboton);
        btSi.setBackgroundResource(R.drawable.degradado_azulboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_azulboton);

        LinearLayout lyLayout = customDialog.findViewById(R.id.linearLayout2);
        lyLayout.setBackgroundResource(R.drawable.degradado_azul);

        // Only one button row is visible; btNo and btSi post to handler, which exists only in
        // yes/no mode.
        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }

        btNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                plResul = false;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                plResul = true;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                plYaDialog = false;
                customDialog.dismiss();
                // lSalida lets an accepted notice close the whole screen.
                if (lSalida) {
                    finish();
                }
            }
        });

        customDialog.show();
        // The nested loop runs only when both flags are set, and the RuntimeException thrown by
        // the handler is its only way out.
        if (lParada && lYesNo) {
            try {
                Looper.loop();  // loop until a runtime exception is thrown.
            } catch (RuntimeException e2) {
            }
        }
    }

    /**
     * Returns false after showing the exception message when the database cannot be opened; db is
     * set only on success.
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
     * Loads the General record whose cVar2 supplies the key checked in the text watcher; on
     * failure oGeneral stays null and the date key applies.
     */
    private boolean CargaGenerales() {

        try {
            gestorGEN = new GestorGeneral(db);
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

}
