package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import jalvolix.WeService.WSEnviaFichero;
import jalvolix.beans.MdShared;

public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {
    private String pcHttp, pcHttpEX, pcUser, pcPass, pcDonde, pcNombreBD, pcPuerto, pcPuertoExt, pcMenERR;
    private Integer piERROR_CODE;
    private boolean plExterna, plYaAccion, plSD, plEnvAuto;
    private Boolean plOkEnviado, plOkRecibido, plErrloggin;
    ProgressDialog dialog;
    SharedPreferences prefe;
    public Context mContext;

    /*-----------------------------------------------------------------------------------*\
    |  +------------------------------------------------------------------+--------------+ |
    |  | AsyncTask  envio del fichero                                     |   EnviaFic   | |
    |  +------------------------------------------------------------------+--------------+ |
    \*-----------------------------------------------------------------------------------*/
		
	private class EnviaFichero extends AsyncTask<String, Float, Integer> {
		@Override
		protected Integer doInBackground(String... params1) {
            String lcEnvio;
			try {
                boolean mExternalStorageAvailable = false;
                boolean mExternalStorageWriteable = false;

                if (plSD) { // Primero Comprobar si Existe particion SD
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // La SD puede leerse y escribirse
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // La SD puede leerse, pero no escribir
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = false;
                    } else {
                        // la SD no es accesible
                        mExternalStorageAvailable = false;
                        mExternalStorageWriteable = false;
                    }
                } else {
                    // La SD está en el dispositivo
                    mExternalStorageAvailable = true;
                    mExternalStorageWriteable = true;
                }
                if (!(mExternalStorageAvailable & mExternalStorageWriteable)) {
                    piERROR_CODE = 3;
                    return null;
                }
				FTPClient client = new FTPClient();
                if (plExterna)    client.connect(InetAddress.getByName(pcHttpEX.trim()), StringToInteger(pcPuertoExt.trim()));
                else    client.connect(InetAddress.getByName(pcHttp.trim()), StringToInteger(pcPuerto.trim()));
				client.login(pcUser, pcPass);
                if (client.getReplyCode() == 530)   {
                    plErrloggin = true; return null;
                }
			    client.changeWorkingDirectory("");
				client.setFileType(FTP.BINARY_FILE_TYPE);
				int reply = client.getReplyCode();
			    if (!FTPReply.isPositiveCompletion(reply)) {
					piERROR_CODE = 1;
					return null;
				}
				else {
                    if (lZIP)   {
                        lcEnvio = prefe.getString("FECHABD","") + FrmStart.cshEmpresa + ".zip";
                        envioArchivo(mContext,client,lcEnvio );
                    }
                    else {
                        lcEnvio = prefe.getString("FECHABD","") + "_" + FrmStart.cshEmpresa+ ".mdb";
                        envioArchivo(mContext,client,lcEnvio );
                        if (lcEnvio.substring(lcEnvio.length() - 4, lcEnvio.length()).equals(".mdb")) {
                            lcEnvio = lcEnvio.substring(0, lcEnvio.length() - 4) + ".zip";
                            envioArchivo(mContext,client,lcEnvio );
                        }
                    }

                    if (plOkEnviado) {
                        piERROR_CODE = 0 ;
                        deleteImagenes(mContext);
					    return null;
                    }
                }
			} catch (SocketException e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
				Log.e("Failed to log to ftp server", e.getStackTrace().toString());
				piERROR_CODE = 4;
				return null;
			} catch (UnknownHostException e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP",e.getStackTrace().toString());
				piERROR_CODE = 5;
				return null;
			} catch (IOException e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
 					Log.e("Failed to log to ftp server", e.getStackTrace().toString());
					piERROR_CODE = 6;
					return null;
			} catch (Exception e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
                e.printStackTrace();
				piERROR_CODE = 7;
                return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer paramT) {
            plYaAccion = false;
            String cMensa = "";
            dialog.dismiss();
			switch (piERROR_CODE){
				case 1:
					cMensa = "FTP no contesta!";
					break;
				case 2:
					cMensa = "Fichero no existe en dispositivo!";
					break;
				case 3:
					cMensa = "SD no disponible!";
					break;
				case 4:
                   cMensa = "Socket Exception!";

					break;
				case 5:
					cMensa = "UnknownHostException!";
					break;
				case 6:
					cMensa = "IO Exception!";
					break;
				case 7:
					cMensa = "Trace Exception!";
					break;
				case 998:
					cMensa = "Actualizando información.\n Prueba a enviar el fichero en unos minutos.";
					break;
				case 999:
					cMensa = "Actualizacion pendiente en servidor";
					break;
		}
            if (cMensa.trim()=="")  {
                cMensa = "Archivo enviado CORRECTAMENTE";
                if (!plOkEnviado) cMensa = "Archivo no enviado. ERROR comunicacion";
				else    {
                    BorraFichPDA();
                    BorraFichPDF();
                    MdShared.BorrarFicheroSemaforoVentas( FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion, mContext);
				}
            }

			if (plEnvAuto)	{
					AccionEnvAuto("2**");
					setResult(11);
					finish(); }
			else {
                AvisoVOLVER( "Envio de fichero.", cMensa, "","2**");
            }
		}
	}

	    /*-----------------------------------------------------------------------------------*\
	    |  +------------------------------------------------------------------+--------------+ |
	    |  | AsyncTask  recepcion del fichero y borrado                       |  RecibeFic   | |
	    |  +------------------------------------------------------------------+--------------+ |
	    \*-----------------------------------------------------------------------------------*/
        private class RecibeFichero extends AsyncTask<String, Integer, Integer> {
            @Override
            protected void onPreExecute() {
                dialog.setMessage("Recibiendo....");
                dialog.setTitle("Progreso");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.setProgress(0);
                dialog.setMax(100);
                dialog.show();
                piERROR_CODE = 0;
            }
            @Override
            protected Integer doInBackground(String... params1) {
                try {
                    FTPClient client = new FTPClient();

                    if (plExterna)    client.connect(InetAddress.getByName(pcHttpEX.trim()), StringToInteger(pcPuertoExt.trim()));
                    else    client.connect(InetAddress.getByName(pcHttp.trim()), StringToInteger(pcPuerto.trim()));
                    client.login(pcUser, pcPass);
                    if (client.getReplyCode() == 530)   {
                        plErrloggin = true;
                    }
                    client.changeWorkingDirectory("");
                    client.setFileType(FTP.BINARY_FILE_TYPE);
                    int reply = client.getReplyCode();
                    String logs = client.getReplyString();

                    if (!FTPReply.isPositiveCompletion(reply) || !logs.contains("200")) {
                        piERROR_CODE = 1;
                        return null;
                    }
                    else {
                        boolean mExternalStorageAvailable = false;
                        boolean mExternalStorageWriteable = false;

                        if (plSD) { // Primero Comprobar si Existe particion SD
                            String state = Environment.getExternalStorageState();
                            if (Environment.MEDIA_MOUNTED.equals(state)) {
                                // La SD puede leerse y escribirse
                                mExternalStorageAvailable = true;
                                mExternalStorageWriteable = true;
                            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                                // La SD puede leerse, pero no escribir
                                mExternalStorageAvailable = true;
                                mExternalStorageWriteable = false;
                            } else {
                                // la SD no es accesible
                                mExternalStorageAvailable = false;
                                mExternalStorageWriteable = false;
                            }
                        } else {
                            // La SD está en el dispositivo
                            mExternalStorageAvailable = true;
                            mExternalStorageWriteable = true;
                        }
                        if (!(mExternalStorageAvailable & mExternalStorageWriteable)) {
                            piERROR_CODE = 3;
                        } else {
                            client.enterLocalPassiveMode();
                            client.setFileType(FTP.BINARY_FILE_TYPE);

                            FTPFile[] files = client.listFiles(pcNombreBD);
                            if (files.length == 1 && files[0].isFile()) {
                                long lRemoteFileSize = files[0].getSize();
                                if (lRemoteFileSize == 0) {
                                    piERROR_CODE = 2;
                                } else {
                                    try {
                                        File carpetaRuta = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                                        if (!carpetaRuta.exists()) {
                                            System.out.println("creando directorio: MiBaseDeDatos");
                                            carpetaRuta.mkdirs();
                                        }

                                        File downloadFile1 = new File(carpetaRuta, pcNombreBD);
                                        pcDonde = downloadFile1.getAbsolutePath();
                                        InputStream inputStream = client.retrieveFileStream(pcNombreBD);
                                        OutputStream outputStream1 = new FileOutputStream(downloadFile1);
                                        long lFileSize = 0;
                                        byte[] bytesIn = new byte[1024];
                                        int read = 0;

                                        while ((read = inputStream.read(bytesIn)) != -1) {
                                            lFileSize += read;
                                            int progress =  (int) ((float) (lFileSize * 100) / lRemoteFileSize);
                                            publishProgress(progress);
                                            outputStream1.write(bytesIn, 0, read);
                                        }

                                        inputStream.close();
                                        outputStream1.close();

                                        if (downloadFile1.exists()) {
                                            plOkRecibido = true ;
                                            client.deleteFile(pcNombreBD);
                                        }
                                    } catch (FileNotFoundException e) {
                                        // Error al crear o escribir el fichero local
                                        piERROR_CODE = 8;
                                        plYaAccion = false;
                                        throw new FileNotFoundException();
                                    }
                                }
                            } else { piERROR_CODE = 2;}
                        }

                        client.logout();
                        client.disconnect();

                    }
                } catch (SocketException e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
                    Log.e("Failed to connect to ftp server", e.getStackTrace().toString());
                    piERROR_CODE = 4;
                } catch (UnknownHostException e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
                    Log.e("Citizen Cam FTP", e.getStackTrace().toString());
                    piERROR_CODE = 5;
                } catch (IOException e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
                    Log.e("Failed to log to ftp server", e.getStackTrace().toString());
                    piERROR_CODE = 6;
                } catch (Exception e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
                    e.printStackTrace();
                    piERROR_CODE = 7;
                }
                return null;
            }

            /*******************************************************************************
             * Updating progress bar
             */
            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Set progress percentage
                int lProgre = progress[0];
                dialog.setProgress(lProgre);
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(Integer paramT) {
                plYaAccion = false;
                String cMensa = "";
                dialog.dismiss();
                switch (piERROR_CODE){
                    case 1:
                        cMensa = "FTP no contesta!";
                        break;
                    case 2:
                        cMensa = "Fichero no encontrado en servidor ftp!";
                        break;
                    case 3:
                        cMensa = "SD no disponible!";
                        break;
                    case 4: case 5: case 6: case 7:
                        cMensa = pcMenERR;
                        break;
                    case 8:
                        cMensa = "Error comunicaciones!";
                        break;
                }
                if (plErrloggin) cMensa = "Error Usuario/Contraseña";
                if (cMensa == null) cMensa = "";
                if (cMensa.trim()=="")  {
                    cMensa = "Archivo " + pcDonde + "--" + pcNombreBD + " OK Recibido";
                    if (!plOkRecibido) cMensa = "Archivo " + pcNombreBD + " ERROR comunicacion";
                }
				if (plOkRecibido) {
                    MdShared.BorrarFicheroSemaforoVentas( FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion, mContext);
                    // Guardo la fecha de actualización
                    SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
                    Date fechaA = new Date();
                    prefe.edit().putString( "FECHABD" , formateador.format(fechaA)).commit();
                    AvisoVOLVER( "Recepcion de datos", "Fichero recibido correctamente.", "", "EXIT");
                }
                else    {
                    AvisoVOLVER( "Error de transmisión", cMensa, pcNombreBD, "EXIT");
                }
            }
		}

}
