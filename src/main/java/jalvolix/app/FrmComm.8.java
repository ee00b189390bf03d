package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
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
	// Función del menú de comunicaciones
	CheckBox chkIP;

	ProgressDialog dialog;
	private File fEnvio;

	private Boolean plOkEnviado;
	private Boolean plErrloggin;



	private boolean plSD = false;
	private boolean plYaAccion = false;

	private String pcShLicencia;
	private String pcShEmisor;
	private String pcShEmpresa;
	private String pcShDelegacion;

	private String pcHttp;
	private String pcUser;
	private String pcPass;
	private String pcPuerto;

	private String pcHttpEX;
	private String pcPuertoExt;

	private String pcNombreBD;

	private String pcFichEnvioPDA;
	private String pcFichActuPC;

	private String pcFichErrPC;
	private String pcFichErrPCmayu;
	private String pcXXNombreBD;
	private Integer piERROR_CODE;
	// 1= Error reply
	// 2= Error, el fichero solicitado no existe
	// 3= Error en SD NO DISPONIBLE
	// 4= Error de conexión
	// 5= Error .. host desconocido
	// 6= Error Stream ..E/S
	// 7= OTRO Error
	// 8= Fichero no existe
	// 998= La base de datos ya está en el servidor
	// 999= Hay ficheros pendientes en el servidor
	private String pcMenERR;

	private class EnviaFichero extends AsyncTask<String, Float, Integer> {

		@SuppressWarnings("deprecation")
		@Override
		protected Integer doInBackground(String... PATH_FILE) {
			try {
				int i = 0; //Inicializo para evitar error de compilación
				int numero = 10;
				FTPClient ftpClient = new FTPClient();
				if (chkIP.isChecked()) { //IP Fija
					int lnPuertoEX = StringToInteger(pcPuertoExt.trim());
					ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()), lnPuertoEX);

				} else {               //IP Local
					int lnPuerto = StringToInteger(pcPuerto.trim());
					ftpClient.connect(InetAddress.getByName(pcHttp.trim()), lnPuerto);
				}
				ftpClient.login(pcUser, pcPass);
				if (ftpClient.getReplyCode() == 530) {
					plErrloggin = true;
				}
				ftpClient.changeWorkingDirectory("");
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				int reply1 = ftpClient.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply1) || !ftpClient.getReplyString().contains("200")) {
					piERROR_CODE = (Integer) 1;
					return null;
				} else {

					boolean mExternalStorageAvailable = false;
					boolean mExternalStorageWriteable = false;
					if (plSD) {
						String state = Environment.getExternalStorageState();

						if (Environment.MEDIA_MOUNTED.equals(state)) {
							mExternalStorageAvailable = mExternalStorageWriteable = true;
						} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
							mExternalStorageAvailable = true;
							mExternalStorageWriteable = false;
						} else {
							mExternalStorageAvailable = mExternalStorageWriteable = false;
						}

						} else {
							mExternalStorageAvailable = mExternalStorageWriteable = true;
						}

						if (mExternalStorageAvailable & mExternalStorageWriteable) {

							ftpClient.enterLocalPassiveMode();
							ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
							File fBuscado = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
							File[] files = fBuscado.listFiles();
							boolean lEncontrado = false;
							for (int iBuscado = 0; iBuscado < files.length; iBuscado++) {
								String cA = files[iBuscado].getAbsolutePath();
								String cB = fEnvio.getAbsolutePath();
								if (cA.trim().equals(cB.trim())) {
									i = iBuscado;
									lEncontrado = true;
								}
							}
							if (lEncontrado && files[i].isFile()) {

								numero = 10;
								if (numero != 0) {
									try {
										FTPFile[] Yafiles = ftpClient.listFiles();
										int lnFil = 0;
										for (FTPFile file : Yafiles) {
											String cA = file.getName();
											if (cA.trim().equals(pcFichActuPC.trim())) {
												lnFil++;
											}
											if (cA.trim().equals(pcFichErrPC.trim())) {
												lnFil++;
											}
											if (cA.trim().equals(pcFichErrPCmayu.trim())) {
												lnFil++;
											}
											if (cA.trim().equals(pcXXNombreBD.trim())) {
												lnFil++;
												piERROR_CODE = 998;
											}
										}

										if (lnFil == 0) {
											// Enviar !!
											InputStream inputStream = new FileInputStream(files[i]);
											OutputStream outputStream = ftpClient.storeFileStream(pcFichEnvioPDA);

											byte[] bytesIn = new byte[4096];
											int read = 0;
											long total = 0;

											while ((read = inputStream.read(bytesIn)) != -1) {

												total += read;
												publishProgress((int) ((float) (total * 100) / numero)); // loop update progress
												outputStream.write(bytesIn, 0, read);
											}

											inputStream.close();
											outputStream.close();
											// Enviado ahora a cambiar el nombre
											boolean completed = ftpClient.completePendingCommand();
											if (completed) {
												int reply = ftpClient.getReplyCode();

												if (reply == 550) {
													// Error no lanza excepcion
													plOkEnviado = false;
												}
												String cFTrae = "TLXREC" +
													MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
												String cFVA = "ACXREC" +
													MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
												plOkEnviado = ftpClient.rename(cFTrae, cFVA);
												if (plOkEnviado) {
													ftpClient.deleteFile(pcNombreBD);
												}
												cFTrae = "TLXENV" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
												ftpClient.deleteFile(cFTrae);
												cFTrae = MdShared.FormaNombreBD(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
												ftpClient.deleteFile(cFTrae);
											}
										} else {
											plOkEnviado = false;
											if (piERROR_CODE == 998) {
												piERROR_CODE = (Integer) 998;
											} else {
												piERROR_CODE = (Integer) 999;
											}
										}
									} catch (FileNotFoundException e) {
										// Fichero local no encontrado: se relanza como error de E/S
										piERROR_CODE = (Integer) 8;
										throw new FileNotFoundException();
									}

								} else {
									piERROR_CODE = (Integer) 2;
								}


							} else {
								piERROR_CODE = (Integer) 2;

							}

						} else {
							piERROR_CODE = (Integer) 3;
						}

					}
					ftpClient.logout();
					ftpClient.disconnect();
			} catch (SocketException e) {
				plYaAccion = false;

				pcMenERR = e.getMessage();

				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = (Integer) 4;
			} catch (UnknownHostException e) {
				plYaAccion = false;

				pcMenERR = e.getMessage();

				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = (Integer) 5;

			} catch (IOException e) {
				plYaAccion = false;

				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = (Integer) 6;

			} catch (Exception e) {
				plYaAccion = false;

				pcMenERR = e.getMessage();
				e.printStackTrace();
				piERROR_CODE = (Integer) 7;
			}
			return null;
		}

		private void publishProgress(int i) {
			dialog.setProgress(i);
		}

	}
}
