/*
 * Uploads database files to an FTP server on a background thread, either one .zip or a .mdb
 * followed by a .zip. The task checks storage when plSD is set, then connects, logs in and
 * switches to binary mode before handing each file to envioArchivo. The outcome goes into fields
 * rather than the return value, which is null on every path: piERROR_CODE, pcMenERR, plErrloggin
 * and plYaAccion.
 */
package jalvolix.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import jalvolix.WeService.WSEnviaFichero;

public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {

	private class EnviaFichero extends AsyncTask<String, Float, Integer> {
		@Override
		protected Integer doInBackground(String... params1) {
            String lcEnvio;
            FTPClient client = null;
			try {
                boolean mExternalStorageAvailable = false;
                boolean mExternalStorageWriteable = false;

                // When plSD is false, storage is taken as usable without asking Environment.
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
                // Both flags must be true, so a read-only mount also gives error code 3 before any
                // connection is opened.
                if (!(mExternalStorageAvailable & mExternalStorageWriteable)) {
                    piERROR_CODE = 3;
                    return null;
                }
				client = new FTPClient();
                // plExterna picks the host and port pair, and the port text goes through
                // StringToInteger after trimming.
                if (plExterna)    client.connect(InetAddress.getByName(pcHttpEX.trim()), StringToInteger(pcPuertoExt.trim()));
                else    client.connect(InetAddress.getByName(pcHttp.trim()), StringToInteger(pcPuerto.trim()));
				client.login(pcUser, pcPass);
                // FTP reply 530 means the login was refused, and this path sets plErrloggin
                // without changing piERROR_CODE.
                if (client.getReplyCode() == 530)   {
                    plErrloggin = true; return null;
                }
			    client.changeWorkingDirectory("");
				client.setFileType(FTP.BINARY_FILE_TYPE);
				// This is the reply to setFileType, the last command sent, so a failed binary
				// switch gives error code 1.
				int reply = client.getReplyCode();
			    if (!FTPReply.isPositiveCompletion(reply)) {
					piERROR_CODE = 1;
					return null;
				}
				else {
                    if (lZIP)   {
                        // With FECHABD "D" and cshEmpresa "E" the name is "DE.zip", with no
                        // underscore, unlike the .mdb branch.
                        lcEnvio = prefe.getString("FECHABD","") + FrmStart.cshEmpresa + ".zip";
                        envioArchivo(mContext,client,lcEnvio );
                    }
                    else {
                        lcEnvio = prefe.getString("FECHABD","") + "_" + FrmStart.cshEmpresa+ ".mdb";
                        envioArchivo(mContext,client,lcEnvio );
                        // Following the example, "D_E.mdb" loses its last four characters and
                        // becomes "D_E.zip", which is sent on the same connection.
                        if (lcEnvio.substring(lcEnvio.length() - 4, lcEnvio.length()).equals(".mdb")) {
                            lcEnvio = lcEnvio.substring(0, lcEnvio.length() - 4) + ".zip";
                            envioArchivo(mContext,client,lcEnvio );
                        }
                    }

                    // Code 0 is set, and images deleted, only when plOkEnviado is true after the
                    // sends.
                    if (plOkEnviado) {
                        piERROR_CODE = 0 ;
                        deleteImagenes(mContext);
					    return null;
                    }
                }
			} catch (SocketException e) {
                // Each failure branch clears plYaAccion and keeps the exception message in
                // pcMenERR before setting its own code from 4 to 7.
                plYaAccion = false;
                pcMenERR = e.getMessage();
				Log.e("Failed to log to ftp server", Log.getStackTraceString(e));
				piERROR_CODE = 4;
				return null;
			} catch (UnknownHostException e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
				piERROR_CODE = 5;
				return null;
			} catch (IOException e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
 					Log.e("Failed to log to ftp server", Log.getStackTraceString(e));
					piERROR_CODE = 6;
					return null;
			} catch (Exception e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
                e.printStackTrace();
				piERROR_CODE = 7;
                return null;
			} finally {
				// This runs on every return, and logout and disconnect are each wrapped separately
				// so a failed logout still disconnects.
				if (client != null && client.isConnected()) {
					try {
						client.logout();
					} catch (IOException ignored) {
					}
					try {
						client.disconnect();
					} catch (IOException ignored) {
					}
				}
			}
			// Reached when plOkEnviado is false, leaving piERROR_CODE unchanged by this run.
			return null;
		}
	}
}
