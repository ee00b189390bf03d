/*
 * Captures a handwritten signature for a document named by intent extras and saves it as a JPEG
 * whose EXIF holds the signer's name, tax id, town and GPS position. onCreate reads the extras,
 * builds the file name, reads the sdGPS preference, wires the listeners and may start ServicioGPS.
 * Each edit of the name field reads the current position and starts a Hilo task that asks the
 * Google geocoding service for the address, and getCityAddress then writes the town into
 * tvPoblacion. fxCif checks and completes the NIF field on Enter or focus loss. OK calls save,
 * which embeds the last position and town obtained, and then returns result 7.
 */
package jalvolix.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalvolix.adapters.CaptureBitmapView;
import jalvolix.beans.MdShared;
import jalvolix.uti.ServicioGPS;

public class FrmFirma extends Activity {

    //▀▄▀▄▀▄▀▄▀▄▀▄▀▄ ZONA DECLARACIONES ▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄
    LinearLayout mContent;
    /**
     * save and leerFirma both set these from MdShared.RutaFirmas and pcNomFirma, so both address
     * the same JPEG.
     */
    File mypath, directory;
    private CaptureBitmapView mSig;
    /**
     * Taken from mSig on the first save and reused by later saves on this screen.
     */
    private Bitmap mBitmap;
    /**
     * True once fxCif has accepted the current NIF text; the NIF TextWatcher and gaining focus
     * reset it.
     */
    private boolean lYaCalculado;
    /**
     * Outcome of the last save: true only once the JPEG file has been written and closed.
     */
    private boolean lGuardado;
    /**
     * File name stem without extension, built once in onCreate from the document keys.
     */
    private String pcNomFirma;
    private Button btnOK;
    private Button btnSalir;
    private Button btnBorrar;

    /**
     * Being static, these document keys belong to the class, and each onCreate overwrites them
     * with the newest extras.
     */
    private static int piEjer;
    private static String pcSerie;
    private static float pdNumero;
    private static int piCentro;
    private static String pcEmisor;
    private static String pcPedido;

    /**
     * Last position copied from ServGPS in ObtenerDireccion; both stay 0 until then, and save
     * writes them to EXIF as they are.
     */
    private double pdLatitudNEW;
    private double pdLongitudNEW;
    /**
     * Copy of the sdGPS preference, loaded by leeParametros before onCreate decides whether to
     * start GPS.
     */
    private boolean plshServicioGPS=false;
    EditText etNif;
    EditText etNombre;
    TextView tvFecha;
    TextView tvPoblacion;

    public ServicioGPS ServGPS;

    /**
     * Ties the permission prompt in PermisoUbicacion to its answer in onRequestPermissionsResult.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
    private String[] permissions= new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    //▄▀▄▀▄▀▄▀▄▀▄▀▄▀ END ZONA DECLARACIONES ▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_firma);
        super.setTitle("FIRMA");
        Bundle bundle =getIntent().getExtras();
        // Missing keys give null strings and 0 numbers; getExtras returns null when the intent
        // carries no extras at all, and these calls would then throw.
        pcPedido=bundle.getString("Pedido");
        piEjer=bundle.getInt("Ejercicio");
        pcSerie=bundle.getString("Serie");
        piCentro=bundle.getInt("Centro");
        pcEmisor=bundle.getString("Terminal");
        pdNumero=bundle.getFloat("Numero");
        btnOK=(Button) findViewById(R.id.btnOK);
        btnSalir=(Button) findViewById(R.id.btnSalir);
        btnBorrar=(Button) findViewById(R.id.btnBorrar);
        etNif=(EditText) findViewById(R.id.etnif);
        etNombre=(EditText) findViewById(R.id.etnombre);
        tvFecha=(TextView) findViewById(R.id.tvfecha);
        tvPoblacion=(TextView) findViewById(R.id.tvpoblacion);
        mContent = (LinearLayout) findViewById(R.id.signLayout);
        mSig = new CaptureBitmapView(this, null);
        // Splitting on a comma or a point keeps only the integer part whatever the decimal
        // separator of the default locale: 1234 becomes "1234,000000" or "1234.000000", then
        // "1234".
        String[] numDoc = String.format(Locale.getDefault(),"%f",pdNumero).split("[,.]");
        System.out.println(numDoc[0]);
        // The drawing view fills the whole signLayout container.
        mContent.addView(mSig, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Zero-padded fields give a fixed-width stem, with the series inserted unpadded: company
        // "1", delegation "2", year 24, series "A", centre 5, terminal "3" and number 1234 give
        // "001020024A005031234". Integer.parseInt throws on non-numeric company, delegation or
        // terminal text, which ends onCreate.
        pcNomFirma = (String.format(Locale.getDefault(),"%03d",Integer.parseInt(FrmStart.cshEmpresa))
                + String.format(Locale.getDefault(),"%02d",Integer.parseInt(FrmStart.cshDelegacion))
                + String.format(Locale.getDefault(),"%04d",piEjer)
                + pcSerie
                + String.format(Locale.getDefault(),"%03d",piCentro)
                + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor))
                + numDoc[0]);
        // Must run before the GPS check below, which reads plshServicioGPS.
        leeParametros();
        eventos();
        // The GPS service starts only when sdGPS is on and both location permissions are granted,
        // here or later in the grant callback.
        if(plshServicioGPS==true){
            if(PermisoUbicacion()) {
                ServGPS = new ServicioGPS(this);
            }
        }
        // Today's date as day/month/year is only displayed; save does not write it into the file.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        tvFecha.setText(sdf.format(new Date()));
    }
    //▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄ END ONCREATE ▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄

    private void eventos () {
        // Salir finishes without calling setResult, so the caller receives the default cancelled
        // result.
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                // Result 7 is set only when save wrote the signature file; otherwise the screen
                // stays open.
                if (!lGuardado) {
                    Aviso("No se ha podido guardar la firma");
                    return;
                }
                setResult(7);                
                finish();
            }
        });
        btnBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clears the drawing view only; the name and NIF fields keep their text.
               mSig.ClearCanvas();
            }
        });
        // Each edit of the name, one per keystroke, calls ObtenerDireccion, so each one reads the
        // position and starts a new geocoding request, or shows the no-GPS dialog while ServGPS is
        // missing.
        etNombre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                ObtenerDireccion();
            }
        });
        etNif.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the flag, including the setText calls made after fxCif, so the
                // value is checked again on the next focus loss or Enter.
                lYaCalculado=false;
            }
        });
        etNif.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An fxCif result that is empty or still contains a space counts as invalid: the
                // dialog appears and the field is emptied.
                if (!hasFocus && !etNif.getText().toString().trim().equals("")){
                    // lYaCalculado skips re-checking a value fxCif already formatted, so losing
                    // focus after Enter does not run it twice. Gaining focus or editing the text
                    // clears it, so an edited value is checked again.
                    if (!lYaCalculado) {
                        String cCif=fxCif(etNif.getText().toString().trim());
                        if (cCif.trim().equals("") || cCif.trim().contains(" ")) {
                            Aviso("Cif erróneo");
                            etNif.setText("");
                        } else etNif.setText(cCif);
                    }
                }  else {
                    lYaCalculado=false;
                }

            }
        });

        etNif.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter on key-down with non-empty text is consumed by returning true, even when
                // the value was already checked; other keys and empty text fall through to default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (!etNif.getText().toString().trim().equals("")){
                            if (!lYaCalculado) {
                                String cCif=fxCif(etNif.getText().toString().trim());
                                if (cCif.trim().equals("") || cCif.trim().contains(" ")) {
                                    Aviso("Cif erróneo");
                                    etNif.setText("");
                                } else
                                { etNif.setText(cCif);
                                  // Set after setText because setText fires the NIF TextWatcher,
                                  // which clears the flag; without this the following focus loss
                                  // would run fxCif again.
                                  lYaCalculado=true;
                                   }
                            }
                            return true;
                        }
                    }
                return false;
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 98 to pcNomFirma.jpg in the signature folder,
     * replacing any earlier file with that name, then stamps EXIF tags into it. lGuardado turns
     * true as soon as the file is closed, so failures in the gallery insert or the EXIF step are
     * only logged and the save still counts. A failure before that point leaves it false, and OK
     * keeps the screen open.
     */
    public void save() {
        lGuardado=false;
        if(mBitmap == null){
            // Only the first save takes the bitmap from the view; later saves write that same
            // object again.
            mBitmap = mSig.getBitmap();
        }
        Canvas canvas = new Canvas(mBitmap);

        try {
            directory = new File(MdShared.RutaFirmas(getApplicationContext()));
            mypath = new File(directory, pcNomFirma + ".jpg");
            FileOutputStream mFileOutStream = new FileOutputStream(mypath);
            mBitmap.compress(Bitmap.CompressFormat.JPEG,98, mFileOutStream);
            mFileOutStream.flush();
            mFileOutStream.close();
            lGuardado=true;
            // Also inserts a copy into the system MediaStore titled "title"; the returned URI is
            // only logged.
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, "title", null);
            Log.v("tag_capturafirma","url: " + url);

            // ExifInterface reopens the JPEG just written, and saveAttributes below rewrites that
            // file with the tags.
            ExifInterface exif = new ExifInterface(mypath.getAbsolutePath());
            String desripcion=exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
            // The user comment is the name, a space, the trimmed NIF and a trailing space, for
            // example "<name> 12345678Z ".
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT,etNombre.getText().toString()+" "+etNif.getText().toString().trim() + " ");
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, tvPoblacion.getText().toString().trim());
            // Coordinates are stored as unsigned degree, minute and second rationals from
            // fxGradosExif, and the N/S and E/W reference tags carry the sign; with no position
            // both are 0, giving "0/1,0/1,0/1000", N and E.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, fxGradosExif(pdLatitudNEW));
            exif.setAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF, String.valueOf(pdLatitudNEW));
            exif.setAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE_REF, String.valueOf(pdLongitudNEW));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, pdLatitudNEW < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, fxGradosExif(pdLongitudNEW));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, pdLongitudNEW < 0 ? "W" : "E");
            exif.setAttribute(ExifInterface.TAG_ARTIST, etNombre.getText().toString());
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, tvPoblacion.getText().toString());

            exif.saveAttributes();

        } catch(Exception e) {
            // Any exception ends here with only a log line, whether it came before or after
            // lGuardado was set.
            Log.v("tag_capturafirma", e.toString());
        }
    }

    /**
     * Splits the absolute value of a decimal angle into the EXIF rational triple degrees/1,
     * minutes/1 and seconds/1000, with seconds rounded to thousandths. For 40.4168: 40 degrees,
     * 0.4168×60 = 25.008 gives 25 minutes, 0.008×60×1000 = 480, so "40/1,25/1,480/1000". For
     * -3.7038 the sign is dropped, giving "3/1,42/1,13680/1000".
     */
    private static String fxGradosExif(double dValor) {
        dValor = Math.abs(dValor);
        int iGrados = (int) dValor;
        dValor = (dValor - iGrados) * 60;
        int iMinutos = (int) dValor;
        long lSegundos = Math.round((dValor - iMinutos) * 60 * 1000);
        return iGrados + "/1," + iMinutos + "/1," + lSegundos + "/1000";
    }

    public void leeParametros(){
        SharedPreferences prefs= this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // GPS stays on unless the key exists and holds false.
        plshServicioGPS = (prefs.getBoolean("sdGPS",true));
    }

    /**
     * Shows a dialog that only its Aceptar button closes; show() does not block, so callers carry
     * on immediately, as btnOK and the NIF listeners do.
     */
    public void Aviso(String cMensaje)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Teradroid (Nordalia)");
        builder1.setMessage(cMensaje);
        builder1.setCancelable(false);
        builder1.setNeutralButton("Aceptar", new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        } );
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    /**************************** PROTECTED BACK **********************/
    @Override
    public void onBackPressed() {
    }

    /**************************** OBTENGO DIRECCION ***************************/

    protected void ObtenerDireccion() {
        // ServGPS exists only when the preference and both permissions allowed it. The position is
        // copied into the fields before the task starts, so Hilo and save read those stored
        // values.
        if (ServGPS!=null && ServGPS.canGetLocation()) {
            pdLatitudNEW = ServGPS.getLatitude();
            pdLongitudNEW = ServGPS.getLongitude();
            Hilo tarea1= new Hilo();
            // AsyncTask.execute runs tasks one after another on a single background thread.
            tarea1.execute(); //por turnos
        } else Aviso("No hay posicionamiento GPS");

    }

    /**
     * Fetches the reverse-geocoding JSON on a background thread and passes it to getCityAddress in
     * onPostExecute, which runs on the main thread where tvPoblacion can be changed.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        /**
         * Starts as an empty object, and doInBackground resets it before parsing, so onPostExecute
         * never receives null.
         */
        private JSONObject jsonHilo = new JSONObject();

        @Override
        protected void onPreExecute() {}

        @Override
        protected Integer doInBackground(String... params) {

            // Builds the geocoding query from the stored coordinates, with
            // MdShared.API_GEOLOCALIZA appended as the rest of the query string.
            String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + pdLatitudNEW+ "," + pdLongitudNEW + MdShared.API_GEOLOCALIZA;
            HttpGet httpGet = new HttpGet(apiRequest);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            StringBuilder stringBuilder = new StringBuilder();

            // Protocol and I/O errors are swallowed and leave stringBuilder empty or partly
            // filled; the finally block shuts the client's connections in every case.
            try {
                response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                int b;

                BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));


                // Reads one UTF-8 character at a time until the end of the stream.
                while ((b = br.read()) != -1) {
                    stringBuilder.append((char) b);
                }
                br.close();
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                client.getConnectionManager().shutdown();
            }
            // Resetting first means a failed parse leaves an empty object: an empty or partial
            // body makes the constructor throw, and getCityAddress then finds no "results" and
            // changes nothing.
            jsonHilo = new JSONObject();
            try {
                jsonHilo = new JSONObject(stringBuilder.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer error) {
            getCityAddress(jsonHilo);
        }
    }

    /**
     * Reads the address_components of the first result only and tests every entry of each
     * component's types array; when several components share a type, the last one wins. Only the
     * locality reaches the screen, upper-cased, so "Madrid" becomes "MADRID". A first result
     * without a locality blanks tvPoblacion, while a missing or empty results array leaves it as
     * it was.
     */
    protected void getCityAddress(JSONObject result) {

        String poblacion = "";
        String cpostal = "";
        String cprovincia = "";
        String cdireccion = "";
        String nNumero = "";

        if (result.has("results")) {
            try {
                JSONArray array;
                array = result.getJSONArray("results");

                if (array.length() > 0) {
                    JSONObject place;
                    JSONArray childArray;
                    place = array.getJSONObject(0);
                    childArray = place.getJSONArray("address_components");

                    for (int i = 0; i < childArray.length(); i++) {
                        place = childArray.getJSONObject(i);
                        JSONArray types=place.getJSONArray("types");

                        for (int j = 0; j < types.length(); j++) {

                            if (types.getString(j).equals("street_number")) {
                                nNumero = place.getString("long_name");
                            }
                            if (types.getString(j).equals("route")) {
                                cdireccion = place.getString("long_name");
                            }
                            if (types.getString(j).equals("locality")) {
                                poblacion = place.getString("long_name");
                            }             //debe rellenarse población
                            if (types.getString(j).equals("administrative_area_level_2")) {
                                cprovincia = place.getString("long_name");
                            }
                            if (types.getString(j).equals("postal_code")) {
                                cpostal = place.getString("long_name");
                            }
                        }
                    }

                    tvPoblacion.setText(poblacion.toUpperCase());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Returns true at once when both location permissions are already held; otherwise it shows the
     * system prompt.
     */
    private boolean  PermisoUbicacion(){
        boolean lOk = true;
        int result;
        result = ContextCompat.checkSelfPermission(this, permissions[0]);
        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so OR-ing
        // the two results gives 0 only when both are granted.
        result |= ContextCompat.checkSelfPermission(this, permissions[1]);
        if (result == PackageManager.PERMISSION_GRANTED)   lOk = true;
        else {
            lOk = false;
            // The answer arrives later in onRequestPermissionsResult, so this returns false and
            // onCreate leaves ServGPS null. The grant callback creates it instead.
            ActivityCompat.requestPermissions(this,permissions,MULTIPLE_PERMISSIONS_REQUEST_CODE);
           }
        return lOk;
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the request code sent by PermisoUbicacion is handled, and both answers must be
        // grants; a denial, or a cancelled prompt with empty arrays, shows only a toast.
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_REQUEST_CODE: {
                // Granting here starts the GPS service.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED ) {
                    ServGPS = new ServicioGPS(this);
                } else {
                    Toast.makeText(FrmFirma.this, " No tienes Permisor ubicacion", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Normalises a Spanish identity or tax number and returns it with its check character, or ""
     * when it cannot. All-digit input is zero-padded to eight digits and gets the letter at index
     * number mod 23 of rrCIF. Digit input ending in another character has that last character
     * dropped and the letter recomputed. Company letters go to fxEmpresaCIF, and L, K, X, Y, M and
     * Z take the NIE rule. Whenever no error is flagged it sets lYaCalculado, even when it returns
     * "".
     */
    private String fxCif(String cDato)
    {
        String cRes="";
        // Check-letter table, indexed by the number mod 23.
        String rrCIF="TRWAGMYFPDXBNJZSQVHLCKE";
        boolean lErr=false;
        double iNumero;
        int iNum=0;
        try {
            String cif=cDato.trim();
            // On an empty string substring(0, 1) throws; the outer catch flags an error and "" is
            // returned.
            String cLetra=cif.substring(0, 1);
            if (!cif.trim().equals("")) {

                if (MdShared.isNumerico(cLetra,0)) {//Empezando cad por numero
                    if (MdShared.isNumerico(cif,0)) {//Todo cadena es numero
                        iNum=cif.length();
                        // More than eight digits or a negative value is rejected; 0 passes here
                        // but fails the range test below, which leaves "" with no error flagged.
                        if (iNum>8 || Double.parseDouble(cif)<0) {
                            lErr=true;
                            cRes="";
                        } else { if (!cif.trim().equals("")) {
                            iNumero=Double.parseDouble(cif);
                            if (iNumero>0 && iNumero<100000000) {
                                // For example, 12345678 mod 23 = 14 and rrCIF[14] is 'Z', giving
                                // "12345678Z"; 123 becomes "00000123" plus 123 mod 23 = 8, 'P',
                                // giving "00000123P".
                                cRes=String.format(Locale.getDefault(),"%08.0f",iNumero);
                                cRes+=rrCIF.substring((int) (iNumero%23),1+(int) (iNumero%23));
                            }
                        }
                        }
                    } else {  //ultimo caracter no es numero
                        iNum=cif.length();

                        // The typed last character is discarded, so a wrong letter is replaced:
                        // "12345678A" comes back as "12345678Z".
                        cif=cDato.substring(0, iNum-1);
                        if (MdShared.isNumerico(cif, 0)) {
                            if (Double.parseDouble(cif)<0) {
                                lErr=true;
                                cRes="";
                            } else { iNum=cif.length();
                            if (iNum>8) {	//solo 8 , el último no contamos
                                lErr=true;
                                cRes="";
                            } else {
                                iNumero=Double.parseDouble(cif);
                                if (iNumero>0 && iNumero<100000000) {
                                    cRes=String.format(Locale.getDefault(),"%08.0f",iNumero);
                                    cRes+= rrCIF.substring((int) (iNumero%23),1+(int) (iNumero%23));
                                }

                            }
                            }
                        }
                    }
                }  else {  //1º CARACTER NO ES NUMÉRICO
                    // For these first letters the result comes from fxEmpresaCIF when
                    // MdShared.isNumerico accepts the characters between the first and the last,
                    // or between the first and the last two; otherwise cRes stays "" and no error
                    // is flagged.
                    if (cLetra.equals("A") || cLetra.equals("B") || cLetra.equals("C") || cLetra.equals("D") || cLetra.equals("E")
                            || cLetra.equals("F") || cLetra.equals("G") || cLetra.equals("H") || cLetra.equals("J") || cLetra.equals("P")
                            || cLetra.equals("Q") || cLetra.equals("R") || cLetra.equals("S") || cLetra.equals("U")|| cLetra.equals("V")
                            || cLetra.equals("N") || cLetra.equals("W")) {
                     if (MdShared.isNumerico(cif.substring(1, cif.length()-1),0)) cRes=fxEmpresaCIF(cif);
                       else if (MdShared.isNumerico(cif.substring(1, cif.length()-2),0)) cRes=fxEmpresaCIF(cif);

                    }
                    else { // NIE y otros documentos (L, K, X, Y, M, Z)
                        iNum=cif.length();
                        // Nine-character input loses its last character, then positions 1 to 7
                        // form the number; X, Y and Z prefix 0, 1 and 2 before the mod 23 lookup,
                        // while L, K and M use the seven digits unchanged. For "X1234567L":
                        // 01234567 = 1234567, mod 23 = 19, 'L', so "X1234567L". Input shorter than
                        // eight characters makes substring(1, 8) throw, and the catch returns "".
                        if(iNum<9 && (	cLetra.equals("L") || cLetra.equals("K") || cLetra.equals("X") || cLetra.equals("Y") || cLetra.equals("M") || cLetra.equals("Z")) ||
                                      (iNum==9 && (cLetra.equals("L") || cLetra.equals("K") || cLetra.equals("X") || cLetra.equals("Y") || cLetra.equals("M") || cLetra.equals("Z")))) {

                            if (iNum==9) cif=cif.substring(0,8);
                            String cNumCif = cif.substring(1, 8);
                            if (cNumCif.length()>7 || cNumCif.length()==0) {
                                lErr=true;
                                cRes="";
                            }
                            else {
                                if (MdShared.isNumerico(cNumCif,0)) {
                                    if (cLetra.equals("X")) cNumCif = "0" + cNumCif;
                                    if (cLetra.equals("Y")) cNumCif = "1" + cNumCif;
                                    if (cLetra.equals("Z")) cNumCif = "2" + cNumCif;
                                    iNumero=Double.parseDouble(cNumCif);
                                    if (iNumero>0 && iNumero<100000000) {
                                        // The output keeps the original letter and seven digits,
                                        // not the prefixed number used only for the check.
                                        cNumCif=cif.substring(1, 8);
                                        cRes=cLetra + cNumCif + rrCIF.substring((int) (iNumero%23),1+(int) (iNumero%23));
                                    }
                                } else {										//teniendo longitud correcta no es numerico
                                    lErr=true;
                                    cRes="";
                                }
                            }

                        } else { // letra no válida o longitud excesiva
                            lErr=true;
                            cRes="";
                        }
                    }
                }
            }
        }  catch (Exception e) {
            lErr=true;
        }
        if (!lErr) lYaCalculado=true;
        return cRes;
    }

    /**
     * Computes the company control character: A sums the digits at positions 2, 4 and 6, and B
     * adds, for positions 1, 3, 5 and 7, the doubled digit mod 10 plus MdShared.Trunca of the
     * doubled digit divided by 10. C = (10 − (A+B) mod 10) mod 10, so A+B = 32 gives 8 and A+B =
     * 30 gives 0. A ninth character is kept when it matches the expected one, an eight-character
     * input gets it appended, and any other case or any exception returns "".
     */
    private String fxEmpresaCIF(String cif){
        int A,B,C;
        String cRes="";
        // Letters for control values 1 to 10, read as cTipoLe[C-1].
        String[] cTipoLe=new String[]{"A","B","C","D","E","F","G","H","I","J"};
        try {
            A=B=C=0;
            String cCheck="";
            if (cif.length()>8) cCheck=cif.substring(8,9);
            for (int i=1; i<6;i+=2) {	//posiciones impares: 1, 3 y 5
                A+= MdShared.StringToInteger(cif.substring(i+1,i+2));
                C= MdShared.StringToInteger(cif.substring(i,i+1))*2;
                B+=(C%10)+ MdShared.Trunca(0,C/10);
            }

            B+=(( MdShared.StringToInteger(cif.substring(7,8))*2)%10)+ MdShared.Trunca(0,( MdShared.StringToInteger(cif.substring(7,8))*2)/10);
            //Revisar esto
            C= (10-((A+B)%10))%10;
            String cLetra=cif.substring(0, 1);
            String Digito;
            String Digito2;
            // These first letters take a letter control; C = 0 counts as 10, so 8 gives "H" and 0
            // gives "J".
            if (cLetra.equals("K") || cLetra.equals("P") || cLetra.equals("Q") || cLetra.equals("R") || cLetra.equals("S") || cLetra.equals("W")) {
                if (C==0) C=10;
                Digito=cTipoLe[C-1];
                Digito2=cTipoLe[C-1];
            } else { if (cLetra.equals("A") || cLetra.equals("B") || cLetra.equals("E") || cLetra.equals("H" )) {
                Digito=String.valueOf(C);
                Digito2=String.valueOf(C);
            } else {
                // Other letters also take the digit, but when C is 0 a ninth character of either
                // "0" or "9" is accepted; an appended control uses Digito, so it stays "0".
                Digito=String.valueOf(C);
                if (C==0) C=9;
                Digito2=String.valueOf(C);
            }
            }
            if (cCheck.trim().equals(Digito) || cCheck.trim().equals(Digito2)) cRes=cif;
            else if (cCheck.trim().equals("") && cif.length()+Digito.length()==9 ) cRes=cif+Digito;

        } catch (Exception e) {
        }
        return cRes;
    }

    /**
     * Reopens the file that save writes, located by the same directory and pcNomFirma rule, and
     * reads its user comment and destination-latitude tag; an IOException from ExifInterface
     * reaches the caller.
     */
    private void leerFirma() throws IOException {
        directory = new File(MdShared.RutaFirmas(getApplicationContext()));
        mypath = new File(directory, pcNomFirma + ".jpg");
        ExifInterface exif = new ExifInterface(mypath.getAbsolutePath());
        String descripcion = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
        exif.saveAttributes();
        String latitud = exif.getAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF);
    }


   }
