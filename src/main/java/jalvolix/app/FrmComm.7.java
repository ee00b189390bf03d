package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CheckBox;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import jalvolix.WeService.WSEnviaFichero;

public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse  {

    private String pcHttp, pcPuerto, pcPuertoExt, pcUser, pcPass, pcHttpEX, pcMenERR;
    private Integer piERROR_CODE;
    private Boolean plOkEnviado, plErrloggin;
    CheckBox chkIP;

    ProgressDialog dialog;
    private File[] pListFirmas;
    private File[] pListFotosCli;

    private class EnviaFirma extends AsyncTask<String, Float, Integer> {

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Enviando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);

            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();

            piERROR_CODE=0;
        }

        @Override
        protected Integer doInBackground(String... PATH_FILE) {

            String cFicheroENV;
            try {
                FTPClient ftpClient = new FTPClient();
                int iPort,iPortExt;

                if (chkIP.isChecked()) {
                    iPortExt = StringToInteger(pcPuertoExt.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()),iPortExt);
                } else {
                    iPort = StringToInteger(pcPuerto.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
                }

                ftpClient.login(pcUser, pcPass);
                // 530: login rejected by the server
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply) && ftpClient.getReplyString().contains("200")) {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    for (int i = 0; i < pListFirmas.length; i++) {
                        if (pListFirmas[i].isFile()) {
                            cFicheroENV  = pListFirmas[i].getName();
                            int fileSize = 10;
                            String secondRemoteFile = cFicheroENV;
                            InputStream inputStream = new FileInputStream(pListFirmas[i]);
                            OutputStream outputStream = ftpClient.storeFileStream(secondRemoteFile);
                            byte[] bytesIn = new byte[4096];
                            int read = 0;
                            long total = 0;

                            while ((read = inputStream.read(bytesIn)) != -1) {

                                total += read;
                                int progress = (int) ((float) (100L * total) / fileSize);
                                publishCLProgress(progress);

                                outputStream.write(bytesIn, 0, read);
                            }

                            inputStream.close();
                            outputStream.close();

                            boolean completed = ftpClient.completePendingCommand();
                            if (completed) {
                                publishCLProgress(0);
                                plOkEnviado=true;
                            } else {
                                plOkEnviado=false;
                                piERROR_CODE=999;
                            }
                        }
                    }

                    ftpClient.logout();
                    ftpClient.disconnect();
                }
                else {
                    piERROR_CODE = 1;
                }
            } catch (SocketException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",e.getStackTrace().toString());
                piERROR_CODE = 4;

            } catch (UnknownHostException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",e.getStackTrace().toString());
                piERROR_CODE = 5;

            } catch (IOException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",e.getStackTrace().toString());
                piERROR_CODE = 6;

            } catch (Exception e) {
                pcMenERR=e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;

            }

            return null;
        }


        private void publishCLProgress(int progress) {
            dialog.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialog.dismiss();
            switch(piERROR_CODE) {
                case 1: cMensa = "FTP no contesta!"; break;
                case 2: cMensa = "Fichero no existe en dispositivo!"; break;
                case 3: cMensa = "SD no disponible!"; break;
                case 4: cMensa = "Socket Exception!"; break;
                case 5: cMensa = "UnknownHostException!"; break;
                case 6: cMensa = "IO Exception!"; break;
                case 7: cMensa = "Trace Exception!"; break;
                case 999: cMensa = "Actualizacion pendiente en servidor"; break;
            }
            if(cMensa.trim() == "") {
                cMensa = "Fotos enviados CORRECTAMENTE";
                if(!plOkEnviado) {
                    cMensa = "ERROR en envio de fotos";
                }else {
                    BorraFirma();
                }
            }
            AvisoVOLVER("Envio de fichero.", cMensa, "", "BORRCLI");
        }

    }

    private class EnviaFotosCli extends AsyncTask<String, Float, Integer> {

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Enviando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);

            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();

            piERROR_CODE=0;
        }

        @Override
        protected Integer doInBackground(String... PATH_FILE) {

            String cFicheroENV;
            try {
                FTPClient ftpClient = new FTPClient();
                int iPort,iPortExt;

                if (chkIP.isChecked()) {
                    iPortExt = StringToInteger(pcPuertoExt.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()),iPortExt);
                } else {
                    iPort = StringToInteger(pcPuerto.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
                }
                ftpClient.login(pcUser, pcPass);
                // 530: login rejected by the server
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply) && ftpClient.getReplyString().contains("200")) {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    for (int i = 0; i < pListFotosCli.length; i++) {
                        if (pListFotosCli[i].isFile()) {
                            cFicheroENV  = pListFotosCli[i].getName();
                            int fileSize = 10;
                            String secondRemoteFile = cFicheroENV;
                            InputStream inputStream = new FileInputStream(pListFotosCli[i]);
                            OutputStream outputStream = ftpClient.storeFileStream(secondRemoteFile);
                            byte[] bytesIn = new byte[4096];
                            int read = 0;
                            long total = 0;

                            while ((read = inputStream.read(bytesIn)) != -1) {

                                total += read;
                                int progress = (int) ((float) (100L * total) / fileSize);
                                publishCLProgress(progress);

                                outputStream.write(bytesIn, 0, read);
                            }

                            inputStream.close();
                            outputStream.close();

                            boolean completed = ftpClient.completePendingCommand();
                            if (completed) {
                                publishCLProgress(0);
                                plOkEnviado=true;
                            } else {
                                plOkEnviado=false;
                                piERROR_CODE=999;
                            }
                        }
                    }

                    ftpClient.logout();
                    ftpClient.disconnect();
                }
                else {
                    piERROR_CODE = 1;
                }
            } catch (SocketException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",e.getStackTrace().toString());
                piERROR_CODE = 4;

            } catch (UnknownHostException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",e.getStackTrace().toString());
                piERROR_CODE = 5;

            } catch (IOException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",e.getStackTrace().toString());
                piERROR_CODE = 6;

            } catch (Exception e) {
                pcMenERR=e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;

            }

            return null;
        }

        private void publishCLProgress(int progress) {
            dialog.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialog.dismiss();
            switch(piERROR_CODE) {
                case 1: cMensa = "FTP no contesta!"; break;
                case 2: cMensa = "Fichero no existe en dispositivo!"; break;
                case 3: cMensa = "SD no disponible!"; break;
                case 4: cMensa = "Socket Exception!"; break;
                case 5: cMensa = "UnknownHostException!"; break;
                case 6: cMensa = "IO Exception!"; break;
                case 7: cMensa = "Trace Exception!"; break;
                case 999: cMensa = "Actualizacion pendiente en servidor"; break;
            }
            if(cMensa.trim() == "") {
                cMensa = "Fotos enviados CORRECTAMENTE";
                if(!plOkEnviado) {
                    cMensa = "ERROR en envio de fotos";
                }else {
                    BorraFichCLI();
                }
            }
            AvisoVOLVER("Envio de fichero.", cMensa, "", "BORRCLI");
        }

    }

    private class EnviaFichero extends AsyncTask<String, Float, Integer> {

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Enviando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);

            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();

            piERROR_CODE=0;
        }

    }
}
