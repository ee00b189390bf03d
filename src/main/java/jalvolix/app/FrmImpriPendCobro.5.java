package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.sewoo.port.android.BluetoothPort;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriPendCobro extends Activity implements ReceiveListener{
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    BluetoothSocket mmSocket;
	InputStream mmInputStream;
	OutputStream mmOutputStream;
    private String pcDirEpson = "";
    private int piRetardoBT, piRetardoBTli;
	private Dialog customDialog = null;
    private ProgressDialog progress;
    private String pcNomLogo, pcNomFac;
    private int piXXLin;
	private int piLinYaImp;
    private Font arial, arialSmall, arial15, arial20;
    private BluetoothPort bluetoothPort;
	public static Printer       mPrinter        = null;

    /**
     * Closes the port, then flushes and closes the streams, then the socket. The first exception
     * skips the remaining closes in the try, but the database and adapter are still closed.
     * myBDAdapter must not be null here.
     */
    private void Salida(){
        try {
            if (bluetoothPort != null) {
                bluetoothPort.disconnect();
            }
            if (mmOutputStream != null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (mmInputStream != null) {
                mmInputStream.close();
            }
            if (mmSocket != null) {
                mmSocket.close();
            }
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (db!=null) {db.close();}
        myBDAdapter.close();
        finish();
    }

	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2){
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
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
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		Button dialogButton = (Button) customDialog.findViewById(R.id.btAceptar);
		dialogButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				Salida();
			}
		});
		customDialog.show();
		// Runs a nested message loop, so this method doesn't return while the dialog is up. It
		// only leaves through a RuntimeException, which is swallowed.
		try {Looper.loop();}
		catch (RuntimeException e2){;}
	}

    /**
     * Any text parseInt rejects yields 0; "1,5" becomes "1.5" and also yields 0. A null argument
     * throws, since only NumberFormatException is caught.
     */
    private int StringToInteger(String cValor){
    	int iRes = 0;
    	try{
    		iRes = Integer.parseInt(cValor.trim().replace(",", "."));
    	} catch(NumberFormatException nfe) {;  }

    	return iRes;
    }

	public void Aviso (String cMensaje){
		AlertDialog.Builder builder = new AlertDialog.Builder(FrmImpriPendCobro.this);
		builder.setTitle("ERROR");
		builder.setMessage(cMensaje);
		// Not cancelable, so only the Aceptar button closes the dialog.
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Uses the device's default time zone; a new formatter is built on every call.
	 */
	public static String getHoraActual(){
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
		return formateador.format(ahora);
	}

	public static String getFechaActual(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String cFecha = sdf.format(new Date());
		return cFecha;
	}

    /**
     * Runs after a send. Disconnecting happens on a separate thread because disconnectPrinter can
     * sleep in 500 ms steps.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }

    /**
     * Returns false if the Printer can't be built. The receive listener is registered so
     * onPtrReceive fires after sendData.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(6, 0, this);
        } catch (Exception e) {
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    private boolean runPrintReceiptSequence() {
        if (!createReceiptData()) {
            return false;
        }

        if (!printData()) {
            return false;
        }

        return true;
    }

    private boolean createReceiptData() {
        String cPath = MdShared.FormaPathLOGO(getApplicationContext());
        File file = new File(cPath, "logo.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile returns null when the file is missing or can't be decoded. The getWidth call
        // below then throws, and the catch turns that into a false result with an empty command
        // buffer.
        Bitmap logoData = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        StringBuilder textData = new StringBuilder();
        float dSumSig = 0f;
        String c1, cCond;
        int iOKi, iLin;

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(1);
            mPrinter.addImage(logoData, 0, 0,
                    logoData.getWidth(),
                    logoData.getHeight(),
                    1,
                    0,
                    0,
                    -2.0,
                    2);
            // Alignment is switched back after the image so the text lines don't inherit the
            // logo's alignment.
            mPrinter.addTextAlign(0);
            mPrinter.addFeedLine(1);

            iOKi = 0;

            // Types sort alphabetically, so header rows come out C, then D, then F, each in
            // fiImpLin order.
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE " +
                            "TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR " +
                            "TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";

            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do {
                    iLin  = rdr1.getInt(1);
                    c1    = rdr1.getString(3);
                    cCond = rdr1.getString(2);

                    if (cCond.trim().equals("d")){
                        textData.append(c1 + "\n");
                    }else{
                        // Only condition "s" differs: it adds a rule of 38 dashes framed by spaces
                        // (40 characters) after the line. "d" and any other value print the line
                        // alone.
                        if (cCond.trim().equals("s")){
                            textData.append(c1 + "\n");

                            c1 = " " + MdShared.Repite("-", 38) + " ";
                            textData.append(c1 + "\n");
                        }else{
                            textData.append(c1 + "\n");
                        }
                    }

                    iOKi = iOKi + 1;
                    if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE " +
                     "TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
            iLin  = 0;
            rdr1  = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do {
                    // Lines are printed only past piLinYaImp. The field is raised per printed row
                    // and keeps its value between calls.
                    if (rdr1.getInt(1) > piLinYaImp){
                        c1 = rdr1.getString(3);

                        cCond = rdr1.getString(2);
                        if (cCond.trim().equals("d")){
                            textData.append(c1 + "\n");
                        }else {
                            if (cCond.trim().equals("s")) {
                                textData.append(c1 + "\n");

                                c1 = " " + MdShared.Repite("-", 38) + " ";
                                textData.append(c1 + "\n");
                            } else {
                                textData.append(c1 + "\n");
                            }
                        }

                        piLinYaImp = piLinYaImp + 1;
                        iLin = iLin + 1;

                        iOKi = iOKi + 1;
                        if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
                        dSumSig = dSumSig + rdr1.getFloat(4);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE " +
                     "TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR " +
                     "TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR " +
                     "TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR " +
                     "TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";

            Retardo(piRetardoBT);
            rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do {
                    c1 = rdr1.getString(3);

                    cCond = rdr1.getString(2);
                    if(cCond.trim().equals("d")) {
                        textData.append(c1 + "\n");
                    }else {
                        if (cCond.trim().equals("s")) {
                            textData.append(c1 + "\n");

                            c1 = " " + MdShared.Repite("-", 38) + " ";
                            textData.append(c1 + "\n");
                        } else {
                            textData.append(c1 + "\n");
                        }
                    }

                    iOKi = iOKi + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // All text goes to the printer as a single addText call after the three passes; the
            // builder is then emptied.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addCut(1);
        }
        catch (Exception e) {
            // Clearing the buffer keeps the partly built commands from being sent with a later
            // job.
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        try {
            mPrinter.sendData(-2);
        } catch (Exception e) {
            // The buffer is cleared and the connection dropped, so a retry starts from an empty,
            // disconnected printer.
            mPrinter.clearCommandBuffer();
            try {
                mPrinter.disconnect();
            }catch (Exception ee){ }

            return false;
        }

        return true;
    }

    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(pcDirEpson, -2);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        // retry while the printer is still busy processing
        for (;;) {
            try {
                mPrinter.disconnect();
                break;
            } catch (final Exception e) {
                // Only error status 6 is retried; any other Epos2 error or other exception ends
                // the loop. There is no retry limit, so a status that stays at 6 keeps this thread
                // looping.
                if (e instanceof Epos2Exception) {
                    if (((Epos2Exception) e).getErrorStatus() == 6) {
                        try {
                            Thread.sleep(500);
                        }catch (Exception ex) { }
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            public synchronized void run() {
                            }
                        });
                        break;
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        public synchronized void run() {
                        }
                    });
                    break;
                }
            }
        }

        // Runs whether or not the disconnect succeeded, and always ends by closing the activity.
        mPrinter.clearCommandBuffer();
        Salida();
    }

    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
        private SQLiteDatabase dbb;
        private GestorBD myBBDAdapter;

        /**
         * progress must already exist before this task is executed.
         */
        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The task opens its own database handle, which onPostExecute closes.
            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb    = myBBDAdapter.getWritableDatabase();

            final int iMaxLin = 20;
            int iPag = 0, iPaginas, iResto;
            Paragraph preface;

            try {
                arial   = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);

                arialSmall   = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);

                arial15   = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);

                arial20   = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                com.itextpdf.text.Document documento = new com.itextpdf.text.Document(PageSize.LETTER);
                // Letter is 612 pt wide, and 2 × 36 pt margins leave 540 pt, the width the logo is
                // scaled to.
                documento.setMargins(36, 36, 36, 36);
                FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
                com.itextpdf.text.pdf.PdfWriter.getInstance(documento,ficheroPdf);
                documento.open();
                documento.newPage();

                // Only a missing logo file is skipped here; any other image error goes to the
                // outer catch and ends the document.
                try {
                    Image logo = Image.getInstance(pcNomLogo);
                    logo.scaleAbsolute(540, 75);
                    documento.add(logo);
                }catch (FileNotFoundException fne){}
                preface = new Paragraph("     ");
                documento.add(preface);

                // Pages are derived from piXXLin at iMaxLin lines each. With 45 lines this gives 3
                // pages and a remainder of 5: the loop below fills 2 pages and the remainder block
                // prints the 5. With 40 lines it also gives 3 pages but a remainder of 0, so only
                // the loop's 2 pages are written.
                iPaginas = (piXXLin / iMaxLin)+1;
                iResto   = piXXLin % iMaxLin;

                String c1, c2, c3, c4, c5, cQuery, cCond;
                int iLin;
                Element LineaPDF, CabeceraPDF;

                // Only rows with fiImpLin at or above piLinYaImp are printed. Each printed row
                // raises it, so every page re-runs the query and skips rows already placed on
                // earlier pages.
                piLinYaImp = 1;
                if (iPaginas > 1) {
                    for (int i1=0; i1<iPaginas-1; i1++){
                        iPag = iPag + 1;

                        CabeceraPDF = CABPDF(iPag);
                        documento.add(CabeceraPDF);

                        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, " +
                                 "fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                                 "TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                        iLin   = 0;
                        Cursor rdr1  = dbb.rawQuery(cQuery,null);
                        if (rdr1.moveToFirst()) {
                            do {
                                if (rdr1.getInt(1) >= piLinYaImp){
                                    c1 = rdr1.getString(4).trim();
                                    c2 = rdr1.getString(5).trim();
                                    c3 = rdr1.getString(6).trim();
                                    c4 = rdr1.getString(7).trim();
                                    c5 = rdr1.getString(8).trim();

                                    // In this query column 3 is fcImpTx, not fcImpCond, so the
                                    // "Recibi" and "como pago" tests look at the line text.
                                    cCond = rdr1.getString(3).trim();
                                    if (cCond.contains("Recibi") || cCond.contains("como pago")){
                                        c1 = cCond;
                                        c2 = "";
                                        c3 = "";
                                        c4 = "";
                                        c5 = "";

                                        if (c1.contains("Recibi")){
                                            LineaPDF = LINEAPDF(" ", " ", " ", " ", " ");
                                            documento.add(LineaPDF);

                                            LineaPDF = LINEAPDF(" ", " ", " ", " ", " ");
                                            documento.add(LineaPDF);

                                            // Inserts U+0080 before every ")" in the text.
                                            c1 = c1.replace(")", " \u0080 )");
                                        }

                                        LineaPDF = LINEAPDF(c1, "", " ", "", "");
                                        documento.add(LineaPDF);

                                        piLinYaImp = piLinYaImp + 1;

                                        iLin = iLin + 1;
                                    }

                                    // The T5 column is passed before T4, so the fourth and fifth
                                    // PDF cells are swapped relative to column order.
                                    LineaPDF = LINEAPDF(c1, c2,c3, c5, c4);
                                    documento.add(LineaPDF);
                                    piLinYaImp = piLinYaImp + 1;
                                    iLin = iLin + 1;
                                }
                            } while (rdr1.moveToNext() && iLin<iMaxLin+1);
                        }
                        rdr1.close();

                        // After the last full page, a new page is only opened when a remainder
                        // page follows, so no trailing blank page is created.
                        if (iResto==0 && iPag==(iPaginas-1)) {
                            ;
                        } else {
                            documento.newPage();
                        }
                    }
                }

                if (iResto != 0){
                    iPag = iPag + 1;

                    CabeceraPDF = CABPDF(iPag);
                    documento.add(CabeceraPDF);

                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, " +
                             "fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                             "TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                    Cursor rdr1 = dbb.rawQuery(cQuery, null);
                    iLin  = 0;
                    if (rdr1.moveToFirst()) {
                        do {
                            if (rdr1.getInt(1) >= piLinYaImp){
                                c1 = rdr1.getString(4).trim();
                                c2 = rdr1.getString(5).trim();
                                c3 = rdr1.getString(6).trim();
                                c4 = rdr1.getString(7).trim();
                                c5 = rdr1.getString(8).trim();

                                cCond = rdr1.getString(3).trim();
                                if (cCond.contains("Recibi") || cCond.contains("como pago")){
                                    c1 = cCond;
                                    c2 = "";
                                    c3 = "";
                                    c4 = "";
                                    c5 = "";

                                    if (c1.contains("Recibi")){
                                        LineaPDF = LINEAPDF(" ", " ", " ", " ", " ");
                                        documento.add(LineaPDF);

                                        LineaPDF = LINEAPDF(" ", " ", " ", " ", " ");
                                        documento.add(LineaPDF);

                                        c1 = c1.replace(")", " \u0080 )");
                                    }
                                }

                                LineaPDF = LINEAPDF(c1, c2,c3, c5, c4);
                                documento.add(LineaPDF);

                                piLinYaImp = piLinYaImp + 1;
                                iLin = iLin + 1;
                            }
                        } while (rdr1.moveToNext() && iLin<iResto+1);
                    }
                    rdr1.close();

                    // Pads the remainder page with blank paragraphs, one per missing line. A
                    // remainder of 5 adds 15.
                    for (int irr=0; irr<(iMaxLin-iResto); irr++){
                        documento.add(new Paragraph(" "));
                    }
                }
                documento.close();
            }
            catch (FileNotFoundException fnfe) {
                Aviso(fnfe.getMessage());
            }
            catch (DocumentException de) {
                Aviso(de.getMessage());
            }
            catch (Exception e) {
                Aviso(e.getMessage());
            }

            // Always returns null, so onPostExecute receives null and ignores it.
            return null;
        }

        /**
         * Closes the database opened in doInBackground, then hands off to EnviarEmail once the PDF
         * step has finished.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();
            dbb.close();

            EnviarEmail();
        }
    }

}
