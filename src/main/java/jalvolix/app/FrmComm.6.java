package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.CheckBox;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import jalvolix.WeService.WSEnviaFichero;
import jalvolix.beans.MdShared;

public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {
    ProgressDialog	dialog;
    private	int piUltimaCopia;
    private File fEnvio;
    private	String	pcFichActuPC;
    private	String	pcFichEnvioPDA;

    private	String		pcPuerto;
    private	String		pcPuertoExt;
    private	String		pcHttp;
    private	String		pcHttpEX;
    private	String		pcUser;
    private	String		pcPass;
    private	String		pcShEmisor;
    private	String		pcShLicencia;
    private	String		pcShEmpresa;
    private	String		pcShDelegacion;
    private	Boolean		plOkEnviado;

    private	String		pcMenERR;
    private Integer piERROR_CODE;
    private	boolean		plYaAccion;
    private	Boolean		plErrloggin;
    CheckBox	chkIP;
    SharedPreferences prefe;
    private	boolean		plSD;

    /*
     * Uploads the backup file to the CopiasAndroid folder of the FTP server.
     * The outcome is left in piERROR_CODE.
     */
    private class EnviaFichero2 extends AsyncTask<String,Float,Integer> {

        @Override
        protected void onPreExecute(){

            dialog.setMessage("Enviando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
            piERROR_CODE = 0;
        }

        @Override
        protected Integer doInBackground(String... PATH_FILE) {

            boolean		lsdDisponible=false;
            boolean		lsdAccesoEscritura=false;

            try{
                FTPClient ftpClient = new FTPClient();

                chkIP.setChecked(false);
                if (chkIP.isChecked()){
                    int iPort = StringToInteger(pcPuertoExt.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()),iPort );
                }else{
                    int iPort = StringToInteger(pcPuerto.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
                }
                ftpClient.login(pcUser, pcPass);
                if (ftpClient.getReplyCode()== 530){
                    plErrloggin=true;
                }
                boolean plExiDir=false;
                FTPFile[] YaDirec=ftpClient.listFiles();
                for (FTPFile file:YaDirec) {
                    String cA=file.getName();
                    if (cA.trim().equals("CopiasAndroid")) {
                        plExiDir=true;
                    }
                }
                if (!plExiDir){
                    ftpClient.makeDirectory("/CopiasAndroid");
                }
                ftpClient.changeWorkingDirectory("/CopiasAndroid/");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();

                if (!FTPReply.isPositiveCompletion(reply)
                        || !ftpClient.getReplyString().contains("200")){
                    piERROR_CODE = 1;
                    return null;
                }
                if (plSD){
                    String	estado=Environment.getExternalStorageState();
                    if (estado.equals(Environment.MEDIA_MOUNTED)) {
                        lsdDisponible=true;
                        lsdAccesoEscritura=true;
                    }else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        lsdDisponible=true;
                        lsdAccesoEscritura=false;
                    }else {
                        lsdDisponible=false;
                        lsdAccesoEscritura=false;
                    }

                }else{
                    lsdDisponible=true;
                    lsdAccesoEscritura=true;
                }
                if (lsdDisponible & lsdAccesoEscritura){
                    ftpClient.enterLocalPassiveMode();

                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                    File fBuscado = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                    int		iEncontrado=0;
                    Boolean		lEncontrado=false;
                    File[] files = fBuscado.listFiles();
                    for (int	iBuscado=0;iBuscado<files.length;iBuscado++){
                        String cA=files[iBuscado].getAbsolutePath();
                        String cB=fEnvio.getAbsolutePath();
                        if (cA.trim().equals(cB.trim())){
                            iEncontrado=iBuscado;
                            lEncontrado=true;
                        }
                    }
                    if (lEncontrado &&  files[iEncontrado].isFile()){
                        int i;
                        // fixed size used to scale the progress bar
                        long iEnvio=10;

                        final int fileSize = (int) iEnvio;
                        if(fileSize==0){
                            piERROR_CODE=2;
                        }else{
                            try{
                                FTPFile[]		 Yafiles=ftpClient.listFiles();

                                i=piUltimaCopia+1;
                                for (FTPFile file:Yafiles) {
                                    String cA=file.getName();
                                    if (cA.trim().equals(i+pcFichActuPC.trim())){
                                        ftpClient.deleteFile(i+pcFichActuPC.trim());
                                    }
                                }
                                Boolean lYaEnvio=false;
                                if (!lYaEnvio){
                                    InputStream inputStream = null;
                                    OutputStream outputStream = null;

                                    String secondRemoteFile = pcFichEnvioPDA;
                                    inputStream = new FileInputStream(files[iEncontrado]);
                                    outputStream = ftpClient.storeFileStream(secondRemoteFile);
                                    byte[] bytesIn = new byte[4096];
                                    int read = 0;
                                    long total = 0;
                                    while ((read = inputStream.read(bytesIn)) != -1) {
                                        total += read;
                                        int progress = (int) ((float)(total * 100) / fileSize);
                                        publishProgress(progress);
                                        outputStream.write(bytesIn, 0, read);
                                    }
                                    boolean completed=false;
                                    inputStream.close();
                                    outputStream.close();
                                    completed = ftpClient.completePendingCommand();

                                    if (completed){
                                        int	iRet=ftpClient.getReplyCode();
                                        if (iRet==550){
                                            plOkEnviado=false;
                                        }
                                        String	cActu="CopiaTLXREC"+MdShared.FormaNomFICH(pcShLicencia,pcShEmisor,pcShEmpresa,pcShDelegacion);
                                        String	cEnvi=i+"CopiaACXREC"+MdShared.FormaNomFICH(pcShLicencia,pcShEmisor,pcShEmpresa,pcShDelegacion);
                                        plOkEnviado = ftpClient.rename(cActu,cEnvi);
                                        if (i==10){
                                            i=0;
                                        }
                                        prefe.edit().putInt("copiaSrv", i).commit();
                                    }
                                }else{
                                    plOkEnviado=false;
                                    piERROR_CODE=999;
                                }
                            }catch(FileNotFoundException ex){
                                // missing copy: marked and passed on as an I/O error
                                piERROR_CODE=8;
                                throw new FileNotFoundException();
                            }
                        }
                    }else{
                        piERROR_CODE=2;
                    }
                }else{
                    piERROR_CODE=3;
                }
                ftpClient.logout();
                ftpClient.disconnect();


            }catch(SocketException ex){
                plYaAccion = false;
                pcMenERR = ex.getMessage();
                Log.e("Citizen Cam FTP",ex.getStackTrace().toString());
                piERROR_CODE=4;
            }catch(UnknownHostException ex){
                plYaAccion = false;
                pcMenERR = ex.getMessage();
                Log.e("Citizen Cam FTP",ex.getStackTrace().toString());
                piERROR_CODE=5;
            }catch(IOException ex){
                plYaAccion = false;
                pcMenERR = ex.getMessage();
                Log.e("Citizen Cam FTP",ex.getStackTrace().toString());
                piERROR_CODE=6;
            }catch(Exception ex){
                plYaAccion = false;
                pcMenERR = ex.getMessage();
                ex.printStackTrace();
                piERROR_CODE=7;
            }

            return null;
        }

        private void publishProgress(int	progress){
            dialog.setProgress(progress);
        }
        @Override
        protected void onPostExecute(Integer bytes){
            plYaAccion=false;
            dialog.dismiss();
            switch (piERROR_CODE){
                default:
                    return;
            }
        }
    }
}
