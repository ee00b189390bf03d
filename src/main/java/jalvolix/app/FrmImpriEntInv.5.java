package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.sewoo.port.android.BluetoothPort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorInventaTRZ;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpImp;

/**
 * Inventory-entry printing screen: database and data-manager setup, page
 * layout calculation, dialogs, spreadsheet export and e-mail sending.
 */
public class FrmImpriEntInv extends Activity {

    private BluetoothPort bluetoothPort;

    TmpImp oTmpImp;
    private Handler handler;
    private Dialog customDialog;

    private boolean plSD;
    private String pcShLicencia;
    private String pcShEmisor;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTmpImpInv gestorIMP;
    private GestorInventaTRZ gestorINVENTATRZ;
    private int piXXCab, piXXLin, piXXPie, piXXLibre, piXXCorte, piXXPapel;
    /**
     * Lines per page, filled by TestOcupa, for at most 50 pages.
     */
    private int[] piLinporPag = new int[50];
    private int piHuecoP = 0;
    private int piHuecoG = 0;
    private String pcAgru;
    private float pdTOTALINVEN;
    private LinearLayout lyEmail;
    private EditText etReceptor, etAsunto, etMensaje;
    private String pcNomExcel;
    ArrayList<TmpImp> arrTmp = new ArrayList<>();
    static File mypath;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    BluetoothSocket mmSocket;
    /**
     * Counts TmpImp rows by type into header, line and footer totals, then splits the lines across
     * pages into piLinporPag. It needs piXXPapel, so CargaAgente must run first. The counters are
     * added to, never reset.
     */
    private void TestOcupa() {
        int ill = 0;
        try {
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if(rdr1.moveToFirst()) {
                do {
                    String cTip = rdr1.getString(0);
                    if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F")) {
                        piXXCab++;
                    }
                    if (cTip.trim().equals("L")) {
                        piXXLin++;
                    }
                    if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q") ||
                            cTip.trim().equals("R") || cTip.trim().equals("S") || cTip.trim().equals("T") ||
                            cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X")
                    ) {
                        piXXPie++;
                    }
                }while(rdr1.moveToNext());
            }
            rdr1.close();
            piXXCorte = 6;
            piXXLibre = 1;
            // piHuecoP is the room for lines on the last page, which also carries the footer.
            // Example: paper 60, header 5, footer 4 gives 60-5-4-6 = 45.
            piHuecoP = piXXPapel - piXXCab - piXXPie - 6;
            // Everything fits on one page only when the free space is strictly greater than the
            // lines plus one spare line. Otherwise full pages are filled first and the remainder
            // goes last.
            if(piXXPapel - piXXCab - piXXPie - piXXCorte > piXXLin + 1) {
                piLinporPag[0] = piXXLin + 1;
            }else {
                // A full page holds no footer, so only the header, the cut margin and 3 more lines
                // are taken off. With paper 60 and header 5 that is 60-5-6-3 = 46.
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                // Example: 100 lines plus the spare gives 101 / 46 = 2 full pages of 46.
                int iPagG = ((piXXLin + 1) / piHuecoG);
                if (iPagG < 1) {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = (piXXLin + 1) - piHuecoP;
                }else {
                    for (int x=0; x < iPagG;x++) {
                        piLinporPag[x] = piHuecoG;
                        ill++;
                    }
                    // piXXLibre is 1, so this equals (piXXLin + 1) % piHuecoG. In the example 101
                    // % 46 = 9, which fits within piHuecoP = 45, so piLinporPag becomes {46, 46,
                    // 9}.
                    int iUltimaPag = ((piXXLin + piXXLibre) % piHuecoG);
                    // If the remainder cannot fit beside the footer, it is split over one more
                    // page.
                    if (iUltimaPag > piHuecoP) {
                        piLinporPag[ill] = piHuecoP;
                        piLinporPag[ill+1] = (iUltimaPag - piHuecoP);
                    } else {
                        piLinporPag[ill] = iUltimaPag;
                    }
                }
            }
        }catch(Exception e) {
        }
    }

    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorINVENTATRZ = new GestorInventaTRZ(db);
        }catch(Exception e){
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns false after showing the error, so callers must stop when the database cannot be
     * opened.
     */
    public boolean AbrirBD(){
        try {
            myBDAdapter = new GestorBD(FrmImpriEntInv.this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
        }catch(Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        // A missing General record counts as failure, just like an exception.
        return oGeneral != null;
    }

    private boolean CargaAgente() {
        try {
            // Needs oGeneral loaded by CargaGenerales. The agent's printable lines per page set
            // piXXPapel.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if(oAgente != null){
                piXXPapel = oAgente.getLinImp();
                return true;
            }else
                return false;
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void leeParametros() {
        //Params
        SharedPreferences prefe = getSharedPreferences("parametros", MODE_PRIVATE);
        // Missing preferences default to an empty licence and emisor, and to no SD database.
        pcShLicencia = prefe.getString ("licencia", "");
        pcShEmisor   = prefe.getString ("emisor", "");
        plSD   	 	 = prefe.getBoolean ("sdBD", false);
        //fin params
    }
    /**
     * Releases the printer link, the streams and the socket before the database, then closes the
     * screen. A failure while closing the printer link only shows a message.
     */
    private void Salida() {
        try{
            if (bluetoothPort != null){
                bluetoothPort.disconnect();
            }
            if(mmOutputStream != null){
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if(mmInputStream != null){
                mmInputStream.close();
            }
            if(mmSocket != null){
                mmSocket.close();
            }
        }catch(Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (db != null)
            db.close();
        myBDAdapter.close();
        finish();
    }
    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
        customDialog = new Dialog(FrmImpriEntInv.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                customDialog.dismiss();

                Salida();
            }
        });
        customDialog.show();
        try{
            // Runs a nested message loop so the caller does not go on until a RuntimeException
            // escapes it. Such an exception is thrown by the handler set up in DialogoAviso, and
            // it is caught here.
            Looper.loop();

        }catch(RuntimeException e){
        }

    }

    private int StringToInteger(String cValor) {
        int iRes;
        try {
            // parseInt takes no decimal separator, so after the comma becomes a dot any decimal
            // value gives 0. For example "12" gives 12 and "12,5" gives 0.
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch(NumberFormatException e) {
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Formats a float as an integer part, a comma and iDigDecimal decimals, with a trailing '-'
     * for negatives. iDigEntero must be at most 7 and iDigDecimal at most 5, or substring throws.
     */
    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {
        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        int iEntero = dValor.intValue();
        String cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d",iEntero),7).substring(0,iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;
        String cDecimal = String.format(Locale.getDefault(), "%.5f",dDecimal);
        // substring(2) skips the leading "0" and the locale's one-character separator. For example
        // a fraction of 0.5 becomes "0.50000", then "50" with 2 decimals.
        String cDecimal1 = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()), 5).substring(0,iDigDecimal);
        if (lNeg)
            cDecimal1 = cDecimal1.trim() + '-';
        String cResul;
        if (iDigDecimal == 0)
            cResul = cEntero;
        else
            cResul = cEntero + (',') + cDecimal1;
        return cResul;
    }

    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
        builder.setMessage(cMensaje);
        // Not cancelable, so only "Aceptar" closes the error.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            } });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Truncates toward zero rather than rounding: Trunca(2, 3.789f) gives 378 / 100 = 3.78.
     * Casting a float too large for int gives Integer.MAX_VALUE.
     */
    public float Trunca(int numeroDecimales, float numero) {
        float dRes;
        if (numeroDecimales == 0) {
            dRes = (int) numero;
        } else {
            int iPor = 1;
            for (int iMulti=0;iMulti < numeroDecimales ; iMulti++) {
                iPor = iPor * 10;
            }
            int entero = (int) (numero * iPor);
            dRes = (float) entero / iPor;
        }
        return dRes;
    }
    public static String getHoraActual() {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }

    public static String getFechaActual() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cFecha = sdf.format(new Date());
        return  cFecha;
    }


    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {
        if (lYesNo) {
            // This handler throws on any message, and the throw ends the nested Looper.loop below.
            // That is how pressing "No" hands control back to the caller.
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message arg0) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(FrmImpriEntInv.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);
        if (!lYesNo) {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Posting to the handler breaks the nested loop and resumes the code that opened
                // the dialog.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                customDialog.dismiss();
                Salida();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                customDialog.dismiss();
                if (lSalida)
                    Salida();
            }
        });
        customDialog.show();
        // With lParada the caller blocks here until "No" is pressed. "Si" and "Aceptar" with
        // lSalida close the screen instead.
        if (lParada){
            try{
                Looper.loop();
            }catch(RuntimeException e){
            }
        }

    }

    /**
     * Needs mypath set and arrTmp filled by LeerExcell. Row 0 holds the headers, rows 1..n the
     * lines, and the row after them the total.
     */
    private void writeExcel() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        workbook.setSheetName(0, "Inventario");

        // pcAgru may be null or blank, and then column 3 gets no header cell.
        String[] Cabeceras = { " Articulo/Presentacion", " Descripción", " Contado", pcAgru, " Resto", " Valor", " Importe", " Unid.", " EAN"};

        HSSFRow headerRow = sheet.createRow(0);

        for(int i = 0; i < Cabeceras.length; ++i) {
            String header = Cabeceras[i];
            if (header != null) {
                if (!header.trim().equals("")) {
                    HSSFCell cell = headerRow.createCell(i);
                    cell.setCellValue(header);
                }
            }
        }

        for(int i = 0; i < arrTmp.size(); ++i) {
            HSSFRow dataRow = sheet.createRow(i + 1);
            oTmpImp = arrTmp.get(i);
            String cCodArt = oTmpImp.getT1();
            String cDescri = oTmpImp.getT2();
            String cContado = oTmpImp.getT4();
            String cAgrupacion = oTmpImp.getT6();
            String cResto = oTmpImp.getT7();
            String cValor = oTmpImp.getT8();
            String cImporte = oTmpImp.getT9();
            String cUnidad = oTmpImp.getT5();
            String cEAN = oTmpImp.getcEAN();
            // Lot rows ("TZ") show the lot text in place of the article and description.
            if (oTmpImp.getCond().trim().equals("TZ")) {
                cCodArt = "LOTE :";
                cDescri = oTmpImp.getTx().trim();
            }
            dataRow.createCell(0).setCellValue(cCodArt);
            dataRow.createCell(1).setCellValue(cDescri);
            dataRow.createCell(2).setCellValue(cContado);
            dataRow.createCell(3).setCellValue(cAgrupacion);
            dataRow.createCell(4).setCellValue(cResto);
            dataRow.createCell(5).setCellValue(cValor);
            dataRow.createCell(6).setCellValue(cImporte);
            dataRow.createCell(7).setCellValue(cUnidad);
            dataRow.createCell(8).setCellValue(cEAN);
        }

        HSSFRow dataRow = sheet.createRow(arrTmp.size() + 1);
        dataRow.createCell(0).setCellValue("TOTAL Entrada Inventario");
        dataRow.createCell(1).setCellValue(pdTOTALINVEN);


        FileOutputStream file = new FileOutputStream(mypath);
        workbook.write(file);
        file.close();
        // The e-mail panel is shown only once the file is fully written, because an exception
        // skips this line.
        lyEmail.setVisibility(View.VISIBLE);
    }
    private void LeerExcell() {
        // SELECT * is read by column position, so the TmpImp table's column order must match the
        // TmpImp constructor. The EAN is always passed as "".
        String cQuery = "SELECT * FROM TmpImp WHERE TmpImp.fcImpTip = 'L' ORDER BY fcImpTip, fiImpLin";
        Cursor c = db.rawQuery(cQuery, null);

        if (c.moveToFirst()) {
            do {
                oTmpImp = new TmpImp( c.getInt(0),
                                      c.getString(1),
                                      c.getInt(2),
                                      c.getString(3),
                                      c.getString(4),
                                      c.getString(5),
                                      c.getString(6),
                                      c.getString(7),
                                      c.getString(8),
                                      c.getString(9),
                                      c.getString(10),
                                      c.getString(11),
                                      c.getString(12),
                                      c.getString(13),
                                      c.getFloat(14),
                                      "");

                // arrTmp is never cleared here, so a second call appends the same rows again.
                arrTmp.add(oTmpImp);
            } while(c.moveToNext());
        }
        c.close();
    }
    private String BuscarEAN(String cCod, int iPres){
        String cCodBAr = "";
        try {
            // The article code is padded to 15 characters before the lookup.
            String cCodigo = MdShared.LPAD(cCod, 15);
            String cQuery = "SELECT * FROM CODBARR WHERE fcBarrArt  = ? AND fiBarrPrese = " + iPres + " AND fcBarrTip = 'U'";
            Cursor rdr = db.rawQuery(cQuery, new String[]{cCodigo});
            if (rdr.moveToFirst()) {
                cCodBAr = rdr.getString(1);
            }
            rdr.close();
        }catch(Exception e){
            Toast.makeText(this, "Error BuscarEAN ", Toast.LENGTH_LONG).show();
        }

        // Returns "" when there is no matching barcode or the query fails.
        return cCodBAr;
    }
    protected void SendEmail() {
        String[] recipients = {etReceptor.getText().toString()};

        Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));

        // Lets the chosen mail app read the FileProvider URI of the attachment.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setType clears the mailto data set above, so the message type alone picks the apps.
        email.setType("message/rfc822");

        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());

        File f = new File(pcNomExcel);
        // The authority must match the provider declared for the app. pcNomExcel must lie under
        // its configured paths, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try {
            startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FrmImpriEntInv.this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
    }

}
