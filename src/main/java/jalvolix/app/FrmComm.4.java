package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.Locale;

import jalvolix.WeService.WSEnviaFichero;
import jalvolix.beans.MdShared;
import jalvolix.zoom.AlbumStorageDirFactory;
import jalvolix.zoom.FroyoAlbumDirFactory;

/**
 * Communications screen with blocking dialogs and pre-send checks on the local database, pending
 * photos and signatures.
 */
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {
    private Dialog customDialog = null;
    private Handler handler = null;
    private boolean plResul;
    TextView lblAccion, lblMensa;
    Button btOK;
    private SQLiteDatabase db;
    private File[] pListFotosCli;
    private File[] pListFirmas;
    CheckBox chkIP;
    private Integer piAccion;
    private Integer piRecaERR;
    private Boolean plSOLORECA;
    private String pcObliTRZ;
    /**
     * Indexed directly by recharge number (fiTralNum); a value of 1 marks that recharge as one to
     * check in AcumDifeTRZ.
     */
    private int[] iOKRecargas;
    /// Pantalla Auxiliar para mostrar la Pregunta de si o No............
    public boolean AvisoYN(String Titulol, String Mensaje, Context context) {
        /// Con esto ponemos en espera a esta ventana.................
        final Handler handler = new Handler(new Handler.Callback() {
            // Throwing is the only way out of the nested Looper.loop() below. The exception climbs
            // out of the loop and is swallowed there, so the caller resumes only after a button is
            // pressed.
            @Override
            public boolean handleMessage(Message msg) {
                // Throws on every message, so any message posted to this handler ends the wait,
                // not just the button ones.
                throw new RuntimeException();
            }
        });
        /// Ya sacamos ese Mensaje.....................................
        AlertDialog.Builder alert 			= new AlertDialog.Builder(context);
        alert.setTitle(Titulol);
        alert.setMessage(Mensaje);
        // The dialog has no cancel handler, so dismissing it any other way leaves the caller
        // waiting.
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                /// Pulso y desabloqueo...............................
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();
        try {
            // Runs a nested message loop on the current thread so the UI keeps working while this
            // method waits. The calling thread must have a Looper, because the Handler above is
            // bound to it.
            Looper.loop();
        } catch(RuntimeException e2) {}
        // Holds whatever the last pressed button stored; a shared field, so nested calls overwrite
        // each other's answer.
        return plResul;
    }
    /// Mensaje de Aviso con Yes o No.....................................
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida) {
        /// Con esto ponemos en espera a esta ventana.................
        if (lYesNo)
            handler = new Handler(new Handler.Callback() {
                // Created only for Yes/No dialogs; in the single Accept mode the Sí/No buttons are
                // hidden and this handler is not used.
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the only way out is through one of the dialog's own buttons.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        //// Asociamos Controles.............................
        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        /// Asociamos Datos...............................................
        tvMensa.setText(cMensaje);
        Button btNo = (Button)customDialog.findViewById(R.id.btNo);
        Button btSi = (Button)customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
        /// Dibujamos el Boton................................................
        btNo.setBackgroundResource(R.drawable.degradado_azulboton);
        btSi.setBackgroundResource(R.drawable.degradado_azulboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_azulboton);
        /// Dibujar el Fondo de la cabecera...................................
        LinearLayout lyTitu = (LinearLayout)customDialog.findViewById(R.id.linearLayout2);
        lyTitu.setBackgroundResource(R.drawable.degradado_azul);
        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
        //// Boton de elegir No..........
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = false;
                // Wakes the nested loop started when lParada is true, then the answer is in
                // plResul.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        //// Boton de elegir Sí................
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        /// Boton de aceptar....................
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                // Accept does not post to the handler; it only closes the dialog and optionally
                // exits.
                if (lSalida)
                    Salida();
            }
        });
        //// PASAMOS DE DEJAR EL MENSAJE Y SEGUIR.....
        customDialog.show();
        // With lParada false the method returns at once, and plResul is not yet set when it does.
        if (lParada) {
            try {
                Looper.loop();
            } catch(RuntimeException e2) {}
        }
    }
    //// Pantalla Auxiliar para volver...............................
    public void AvisoVOLVER(String cTitu, String cMensaje, String cMensaje2, final String cAccion) {
        try {
            customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            btOK = (Button) customDialog.findViewById(R.id.btAceptar);
            //// Asociamos Controles.............................
            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            LinearLayout lyTitu = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
            LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            /// Asociamos Datos...............................................
            lyTitu.setBackgroundResource(R.drawable.degradado_azul);
            btOK.setBackgroundResource(R.drawable.degradado_azulboton);
            tvTitu.setText(cTitu);
            tvMensa.setText(cMensaje);
            tvMensa2.setText(cMensaje2);
            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
            btOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        customDialog.dismiss();
                        // cAccion is matched after trim; an unknown value only closes the dialog.
                        if (cAccion.trim().equals("EXIT")) {
                            try {
                                // Warehouses are copied only when the database exists. A copy
                                // error still leads to Salida().
                                if (ExisteBD())
                                    CopiarAlmacenes();
                            } catch (Exception ex) {
                                Salida();
                            }
                            Salida();
                        } else if (cAccion.trim().equals("1**")) {
                            /////// BORRADO DE FICHEROS GENERADOS.................
                            BorraFichPDA();
                            BorraFichPDF();
                        } else if (cAccion.trim().equals("2**"))
                            TestAccion();
                        else if (cAccion.trim().equals("GENERADO")) {
                            lblAccion.setText("ENVIAR FICHERO A PC");
                            lblMensa.setText("(Fichero generado pendiente de envio)");
                            chkIP.setVisibility(View.VISIBLE);
                            // Action 4 is the "send generated file to PC" state shown by the
                            // labels set just above.
                            piAccion = 4;
                        } else if (cAccion.trim().equals("BORRADO")) {
                            BorraFichPDF();
                            Salida();
                        } else if (cAccion.trim().equals("BORRCLI")) {
                            Salida();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(v.getContext(), "btOK " + ex.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            //// PASAMOS DE DEJAR EL MENSAJE Y SEGUIR.....
            customDialog.show();
            try {
                // Blocks here until something posts a message to a throwing handler on this
                // thread's Looper.
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        } catch (Exception ex) {
            Toast.makeText(this, "AvisoVolver() " + ex.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            // Commas become dots before parsing, yet parseInt accepts no decimal point. So " 12 "
            // gives 12, while "1,5" or "1.5" give 0. A null argument throws instead of returning
            // 0.
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /// Borra las Fotos hechas a Clientes
    private void BorraFichCLI() {
        // Uses the list filled by TestFotosCli. Call that first with a true result, or the array
        // may be null. Deletes every regular file in the folder, not only the NEWCLI ones.
        for (int iNum = 0; iNum<pListFotosCli.length; iNum++) {
            if (pListFotosCli[iNum].isFile()) {
                String cA = pListFotosCli[iNum].getAbsolutePath();
                File fileDelete = new File(cA);
                fileDelete.delete();
            }
        }
    }
    /// Test de Fotos de Clientes Nuevo......
    private boolean TestFotosCli() {
        String state = null;
        AlbumStorageDirFactory mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Returns false without listing when external storage is not mounted or the album
            // folder is null.
            File f = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_cli));
            if (f != null) {
                File dir = new File(f.getAbsolutePath());
                pListFotosCli = dir.listFiles();
                if (pListFotosCli != null) {
                    for (int iNum = 0; iNum < pListFotosCli.length; iNum++) {
                        if (pListFotosCli[iNum].isFile()) {
                            String files = pListFotosCli[iNum].getName();
                            if (files!=null) {
                                /// Solo las FOTOS de nuevos CLIENTES.............
                                String NombreFic = new StringBuilder().append("NEWCLI").toString();
                                // True on the first file whose name starts with NEWCLI.
                                // pListFotosCli still holds the full folder listing.
                                if (files.startsWith(NombreFic)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
                Log.v(getString(R.string.app_name),
                        "External storage is not mounted READ/WRITE.");
        }
        return false;
    }
    /// Test de Fotos de Firma Nueva....
    private boolean TestFotosFirma() {
        // Fills pListFirmas for BorraFirma, so this must run before it.
        File dir = new File(MdShared.RutaFirmas(this));
        pListFirmas = dir.listFiles();
        if (pListFirmas!=null) {
            for (int iNum = 0; iNum<pListFirmas.length; iNum++) {
                if (pListFirmas[iNum].isFile()) {
                    String files = pListFirmas[iNum].getName();
                    if (files!=null) {
                        // getName() of a listed file is never null, so any regular file in the
                        // signatures folder counts as pending.
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /// Borra las Firmas que se queden pendientes....
    private void BorraFirma() {
        // pListFirmas comes from the last TestFotosFirma call; it is null if that folder could not
        // be listed.
        for (int iNum = 0; iNum<pListFirmas.length; iNum++) {
            if (pListFirmas[iNum].isFile()) {
                String cA = pListFirmas[iNum].getAbsolutePath();
                File fileDelete = new File(cA);
                /// Borramos el Fichero............................
                fileDelete.delete();
            }
        }
    }
    /// Test si tiene Pedidos Abiertos....................................
    private boolean TestAbiertos() {
        Cursor rdr;
        boolean lRes;
        String cQuery = "";
        lRes = false;
        try{
            cQuery  = "SELECT fcFacPenTRZ FROM PedidosCab";
            rdr = db.rawQuery(cQuery,null);
            if (rdr.moveToFirst()) {
                do {
                    // One order with fcFacPenTRZ = "1" is enough. A null value throws and is
                    // caught below, which also reports true.
                    if (rdr.getString(0).trim().equals("1"))
                        lRes=true;
                } while (rdr.moveToNext());
            }
            rdr.close();
        }
        catch (Exception ex) {
            // On any error the result leans toward "has open orders", after the user has answered
            // the blocking dialog.
            lRes = true;
            AvisoYN("ERROR (Testeando Abiertos)",ex.getMessage(),FrmComm.this);
        }
        return lRes;
    }
    /// Testeamos si se han acumulado Diferencias de TRZ........................
    private boolean AcumDifeTRZ(String cOpci) {
        Cursor rdr,rdr1,rdr2;
        String cQuery = "";
        boolean lRes = false;
        float dCantiTot, dCantiSuma;
        int iRecarga, iLin;
        String cLoteLeido, cObliTRZ;
        // Reset on each call. For option "1" it ends holding the last mismatching recharge number,
        // and stays 0 for option "2".
        piRecaERR=0;
        if (cOpci.trim().equals("1")) {
            // plSOLORECA limits the check to recharges flagged in iOKRecargas. Otherwise every
            // TrasLin line is checked.
            if (plSOLORECA) {
                try {
                    cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
                    rdr2 = db.rawQuery(cQuery, null);
                    if (rdr2.moveToFirst()) {
                        do {
                            iRecarga = rdr2.getInt(6);
                            // A recharge number outside iOKRecargas throws. The catch below then
                            // reports a mismatch.
                            if (iOKRecargas[iRecarga]==1) {
                                if (rdr2.getString(7).trim().equals("1")) {
                                    cObliTRZ = "";
                                    cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +
                                            String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                                    rdr = db.rawQuery(cQuery, new String[]{String.valueOf(rdr2.getString(0))});
                                    if (rdr.moveToFirst()) {
                                        do {
                                            cObliTRZ = rdr.getString(0);
                                        } while (rdr.moveToNext());
                                    }
                                    rdr.close();
                                    // An empty per-article value falls back to the shared
                                    // pcObliTRZ default.
                                    if (cObliTRZ.trim().equals(""))
                                        cObliTRZ = pcObliTRZ;
                                    dCantiTot = rdr2.getFloat(2);
                                    iLin = rdr2.getInt(4);
                                    dCantiSuma = 0;
                                    cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "
                                            + String.format(Locale.getDefault(), "%d", iRecarga)
                                            + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", iLin);
                                    rdr1 = db.rawQuery(cQuery, null);
                                    if (rdr1.moveToFirst()) {
                                        do {
                                            cLoteLeido = rdr1.getString(5);
                                            // Only rows with a non-blank lot add to the sum; rows
                                            // without a lot are ignored. A null lot throws into
                                            // the catch.
                                            if (!cLoteLeido.trim().equals(""))
                                                dCantiSuma += rdr1.getFloat(4);
                                        } while (rdr1.moveToNext());
                                    }
                                    rdr1.close();
                                    // Exact float comparison with no tolerance. For example, a
                                    // line of 10 with lots 4 + 5 gives 9 and is flagged.
                                    if (dCantiSuma != dCantiTot) {
                                        lRes = true;
                                        piRecaERR = iRecarga;
                                    }
                                }
                            }
                        } while (rdr2.moveToNext());
                    }
                    rdr2.close();
                } catch (Exception ex) {
                    // Any query error counts as a mismatch so the caller does not carry on as if
                    // the data were consistent.
                    lRes = true;
                    AvisoYN("ERROR (Testeando TRZ)", ex.getMessage(), FrmComm.this);
                }
            } else {
                // Same check as the branch above, but without the iOKRecargas filter.
                cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
                try {
                    rdr2 = db.rawQuery(cQuery, null);
                    if (rdr2.moveToFirst()) {
                        do {
                            iRecarga = rdr2.getInt(6);
                            if (rdr2.getString(7).trim().equals("1")) {
                                cObliTRZ = "";
                                cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                                rdr = db.rawQuery(cQuery, new String[]{String.valueOf(rdr2.getString(0))});
                                if (rdr.moveToFirst()) {
                                    do {
                                        cObliTRZ = rdr.getString(0);
                                    } while (rdr.moveToNext());
                                }
                                rdr.close();
                                if (cObliTRZ.trim().equals(""))
                                    cObliTRZ = pcObliTRZ;
                                dCantiTot = rdr2.getFloat(2);
                                iLin = rdr2.getInt(4);
                                dCantiSuma = 0;
                                cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "
                                        + String.format(Locale.getDefault(), "%d", iRecarga)
                                        + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", iLin);
                                rdr1 = db.rawQuery(cQuery, null);
                                if (rdr1.moveToFirst()) {
                                    do {
                                        cLoteLeido = rdr1.getString(5);
                                        if (!cLoteLeido.trim().equals(""))
                                            dCantiSuma += rdr1.getFloat(4);
                                    } while (rdr1.moveToNext());
                                }
                                rdr1.close();
                                if (dCantiSuma != dCantiTot) {
                                    lRes = true;
                                    piRecaERR = iRecarga;
                                }
                            }
                        } while (rdr2.moveToNext());
                    }
                    rdr2.close();
                } catch (Exception ex) {
                    lRes = true;
                    AvisoYN("ERROR (Testeando TRZ)", ex.getMessage(), FrmComm.this);
                }
            }
        }
        if (cOpci.trim().equals("2")) {
            try {
                cQuery = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm, fiReguNum,fcArtTrz FROM ReguLin A, Articulos B WHERE A.fcReguArti = B.fcArtCodigo AND A.fiReguPress = B.fiArtPrese";
                rdr2 = db.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        if (rdr2.getString(7).trim().equals("1")) {
                            cObliTRZ = "";
                            cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +
                                    String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(rdr2.getString(0))});
                            if (rdr.moveToFirst()) {
                                do {
                                    cObliTRZ = rdr.getString(0);
                                } while (rdr.moveToNext());
                            }
                            rdr.close();
                            if (cObliTRZ.trim().equals(""))
                                cObliTRZ = pcObliTRZ;
                            dCantiTot = rdr2.getFloat(2);
                            iLin = rdr2.getInt(4);
                            dCantiSuma = 0;
                            // ReguLinTRZ rows are matched by line number only; unlike the
                            // TrasLinTRZ query there is no document filter.
                            cQuery = "SELECT fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab  FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = "
                                    + String.format(Locale.getDefault(), "%03d", iLin);
                            rdr1 = db.rawQuery(cQuery, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    cLoteLeido = rdr1.getString(5);
                                    if (!cLoteLeido.trim().equals(""))
                                        dCantiSuma += rdr1.getFloat(4);
                                } while (rdr1.moveToNext());
                            }
                            rdr1.close();
                            // Option "2" only flags the mismatch; piRecaERR stays 0.
                            if (dCantiSuma != dCantiTot) {
                                lRes = true;
                            }
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();
            } catch (Exception ex) {
                lRes = true;
                AvisoYN("ERROR (Testeando TRZ)", ex.getMessage(), FrmComm.this);
            }
        }
        return lRes;
    }
}
