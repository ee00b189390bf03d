package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jalvolix.WeService.WSEnviaFichero;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {

    ProgressDialog dialog2;

    private String pcNomFicCop;
    CheckBox chkIP;

    TextView lblAccion;
    TextView lblMensa;

    private Integer piAccion;
    private File fEnvio;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;

    private Dialog customDialog2=null;
    private GoogleSignInClient mGoogleSignInClient;
    Drive googleDriveService;
    SharedPreferences prefe;
    private int piUltimaCopia;
    /**
     * Rebuilds ALMACENII and ALMACENIITRZ as a snapshot of ALMACEN and ALMACENTRZ, only when the
     * shared version is 2.8 or higher. A non-numeric version makes Float.valueOf throw, which the
     * caller catches.
     */
    private void CopiarAlmacenes(){
//        LIMPIA ALMACENII Y ALMACENIITRZ Y LOS RELLENA DESDE ALMACEN Y ALMACENTRZ
        float dVersion = Float.valueOf(MdShared.cshVersion);
        if (dVersion>=2.8){
            // Any open handle is closed and the adapter dropped before AbrirBD opens a fresh one.
            if (db!=null){
                db.close();
                myBDAdapter.close();
                myBDAdapter = null;
            }
            if (AbrirBD()){
                db.execSQL("CREATE TABLE IF NOT EXISTS ALMACENII ( " +
                        "fiAlmII_Ind INT, " + // Columna reservada para usos PDA
                        "fcAlmIICod  NVARCHAR (15), " + // Código del producto
                        "fiAlmIIPres INT, " + // Presentación
                        "fcAlmIIDOS  NVARCHAR (1), " + // Define si es D= Disponible, O= OCupado y S= Salidas (Para Pedidos)
                        "fdAlmIICan  FLOAT," + // Cantidad
                        "fdAlmIIUni  FLOAT);"); // Cantidad en unidades

                db.execSQL("CREATE TABLE IF NOT EXISTS ALMACENIITRZ (" +
                        "fiTRZII_Ind INT," +
                        "fcTRZIICodigo NVARCHAR (15)," + // Código del producto
                        "fiTRZIIPres  INT," + // Presentación
                        "fcTRZIILote NVARCHAR (20)," + // Lote
                        "fcTRZIIFecCad NVARCHAR (10)," + // Fecha de caducidad
                        "fcTRZIIFecCon NVARCHAR (10)," + // Fecha de consumo
                        "fcTRZIIFecEnv NVARCHAR (10)," +
                        "fcTRZIIFecFab NVARCHAR (10)," + // Fecha de Fabricacion
                        "fcTRZIIOtros  NVARCHAR (20)," + // Otros datos
                        "fdTRZIIUnd  FLOAT," + // Cantidad en Unidades
                        "fdTRZIISinMulti FLOAT," + // Cantidad o peso
                        "fdTRZIICanti FLOAT," + // Cantidad
                        "fcTRZIILoteInt  NVARCHAR (1)," + // Lote interno = 1 (automatico) ; Lote dado por el laboratorio = 0
                        "fcTRZIIFecAlta  NVARCHAR (10));");
                // The tables are emptied first so the copy replaces the old snapshot instead of
                // adding to it.
                db.execSQL ("DELETE FROM AlmacenII");
                db.execSQL("DELETE FROM AlmacenIITRZ");

                // SELECT * copies by position, so these tables must keep the same column count and
                // order as ALMACEN and ALMACENTRZ.
                db.execSQL("INSERT INTO ALMACENII SELECT * FROM ALMACEN");
                db.execSQL("INSERT INTO ALMACENIITRZ SELECT * FROM ALMACENTRZ");
            }
        }
    }//CopiarAlmacenes

    private boolean testeaFecha(){

        boolean lRes = false;
        Cursor c;
        try{

            if (db!=null){
                // GROUP BY yields one row per distinct fcFecha, so the row count is the number of
                // distinct dates among invoices and delivery notes. The COUNT value itself is not
                // read.
                String cQuery =  "SELECT COUNT (fcFecha)" +
                        " FROM PEDIDOSCAB" +
                        " WHERE (TRIM(fcDocDoc) = 'Factura' OR TRIM(fcDocDoc) = 'Albaran') " +
                        " GROUP BY fcFecha";
                c= db.rawQuery(cQuery, null);
                // With no matching rows, or with db null, the result stays false.
                if (c.moveToFirst()){
                    c.getCount();
                    // True only when more than one distinct date exists.
                    if (c.getCount()>1){
                        lRes = true;
                    }else{
                        lRes = false;
                    }
                }
            }

        }catch (Exception ex){
            lRes = false;
            Toast.makeText(this,"testeaFecha() " + ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        return lRes;
    }//testeaFecha

    public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2){
        customDialog2 = new Dialog(FrmComm.this,R.style.Theme_Dialog_Translucent);
        customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog2.setCancelable(false);
        customDialog2.setContentView(R.layout.dialogo_aviso_rojo);
        TextView tvtitulo = (TextView) customDialog2.findViewById(R.id.tvTitulo);
        tvtitulo.setText(cTitu);
        TextView tvMsj1 = (TextView) customDialog2.findViewById(R.id.tvMsj1);
        tvMsj1.setText(cMensaje);

        LinearLayout lyYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
        LinearLayout lyAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);
        tvMsj1.setText(cMensaje);
        // Only the accept button is shown. The dialog is not cancellable, so that button is the
        // only way to close it.
        lyYN.setVisibility(View.GONE);
        lyAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog2.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog2.dismiss();
            }
        });
        customDialog2.show();

    }//AvisoChulo

//    CREAR COPIAS EN CopiasWork
    private void crearcopiasWork( ) {
        try
        {
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/CopiasWork/");

            if (!dir.exists()) {
                // mkdirs also creates any missing parent folders of the path.
                dir.mkdirs();
            }
            COPIAEnviadoII(dir);
        }
        catch (Exception e)
        {
            AvisoVOLVER("","ERROR: No puedo crear Copia.","","");
        }

    }

    private void AccionEnvAuto(String cAccion) {
        try{
            // Unknown action codes fall through and do nothing.
            if (cAccion.trim().equals("EXIT")) {
                try{
                    if (ExisteBD()) {
                        CopiarAlmacenes();
                    }     // EXISTEBD
                }
                catch (Exception ex){
                    Salida();
                }   //TRY
                Salida();
            } else { // EXIT
                if (cAccion.trim().equals("1**")) {
                    BorraFichPDA();
                    BorraFichPDF();
                } else {
                    if (cAccion.trim().equals("2**")) {
                        TestAccion();
                    } else {
                        if (cAccion.trim().equals("GENERADO")) {
                            lblAccion.setText("ENVIAR FICHERO A PC");
                            lblMensa.setText("(Fichero generado pendiente de envio)");
                            chkIP.setVisibility(View.VISIBLE);
                            // Action 4 marks a generated file that is waiting to be sent.
                            piAccion = 4;

                        } else {
                            if (cAccion.trim().equals("BORRADO")) {
                                BorraFichPDF();
                            } else {
                                if (cAccion.trim().equals("BORRCLI")) {
                                    Salida();
                                }
                            }
                        }
                    }
                }
            }//EXIT
        }catch (Exception ex){
            Toast.makeText(this,"btOK " + ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }   //AccionEnvAuto

    private void signIn(){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The sign-in result comes back to this activity tagged with request code 9001.
        startActivityForResult(signInIntent, 9001);

    }

//  ESCRIBIR EN DRIVE
private void subirarchivo( ) {
    try {
        // The int addition happens before the string concatenation. For example, with
        // piUltimaCopia 4 and pcNomFicCop "x.db", the name is "5x.db".
        String sFilename = piUltimaCopia + 1 + pcNomFicCop;
        // Any Drive file that already has this name is deleted first, so a re-upload replaces it
        // instead of adding a duplicate.
        retrieveAllFiles(googleDriveService, sFilename);

        int i = piUltimaCopia + 1;

        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        fileMetadata.setName( i + pcNomFicCop);

        java.io.File filePath = new java.io.File(MdShared.RutaBD(this) + pcNomFicCop);

        FileContent mediaContent = new FileContent("text/plain", filePath);
        com.google.api.services.drive.model.File file =
                googleDriveService.files()
                        .create(fileMetadata, mediaContent)
                        .setFields("id")
                        .execute();
        dialog2.dismiss();
        // The copy counter advances only after a successful upload. commit writes it synchronously
        // before the activity finishes.
        prefe.edit().putInt("copiaSrv",i).commit();
        fEnvio.delete();
        finish();

    } catch (IOException e) {
        // On failure the local file is still deleted, but the counter is not advanced.
        fEnvio.delete();
        finish();
        e.printStackTrace();
    }
}

    private void retrieveAllFiles(Drive service,String cfichero) throws IOException {
        try {
            List<com.google.api.services.drive.model.File> result = new ArrayList<>();
            Drive.Files.List request = service.files().list();

            // Paging stops when the next page token is null or empty.
            do {
                try {
                    FileList files = request.execute();

                    result.addAll(files.getFiles());
                    request.setPageToken(files.getNextPageToken());

                    // This loop walks every file gathered so far, not only the current page.
                    for (com.google.api.services.drive.model.File file : result) {
                        System.out.printf("%s (%s)\n", file.getName(), file.getId());
                        if (cfichero.trim().equals(file.getName().trim())){
                            String cIDFichero = file.getId();
                            service.files().delete(cIDFichero).execute();
                        }
                    }
                } catch (IOException e) {
                    System.out.println("An error occurred: " + e);
                    // Clearing the token after an I/O error ends the paging loop.
                    request.setPageToken(null);
                }
            } while (request.getPageToken() != null &&
                    request.getPageToken().length() > 0);
        } catch (Exception e) {
            finish();
        }
    }

@Override
public void processFinish() {
        // Completion of the web-service send advances the copy counter the same way a Drive upload
        // does.
        int i = piUltimaCopia + 1;
        prefe.edit().putInt("copiaSrv",i).commit();
        fEnvio.delete();
        finish();
}

    /**
     * Runs the Drive upload off the UI thread, because the Drive calls block on network I/O.
     */
    private class Hilo3 extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Integer doInBackground(String... params) {
            subirarchivo();
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {

        }
    }

private void borraQRGenerado(){

    File directorio = new File(MdShared.FormaPathLOGO(getApplicationContext())+ "/QR/");

// si no existe o no es un directorio salimos
    if (!directorio.exists() || !directorio.isDirectory()){
        return;
    }

    // obtenemos los archivos y directorios desde el directorio padre
    File[] ficheros = directorio.listFiles();

    // listFiles returns null when the directory cannot be read.
    if (ficheros == null){
        return;
    }

    for(File fichero : ficheros){
        // Only plain files are deleted. Subdirectories and their contents are left in place.
        if(!fichero.isDirectory()){
            fichero.delete();
        }
    }

}
}
