package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jalvolix.WeService.WSEnviaFichero;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNuevoCli;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.bbdd.GestorPenCobro;
import jalvolix.beans.General;

/**
 * Communication screen that checks the local SQLite tables for pending data, keeps dated copies of
 * the send file and clears sent data.
 */
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {

    private String pcNombreBD;
    private SQLiteDatabase db;
    CheckBox chkIP;	
    ProgressDialog dialog;
    private Boolean plHayInventario,plSOLORECA;
    private String pcShEmisor,pcShLicencia,pcShEmpresa,pcShDelegacion;
    private String pcShURL,pcShURLMDI;
    private int piUltimaCopia;
    private String pcFichEnvioPDA;

    private GestorGeneral gestorGEN;
    private GestorNuevoCli gestorNuevoCli;
    private GestorOrdRutas gestorORDRUTAS;
    private GestorPenCobro gestorPENCOB;
    private GestorBD myBDAdapter;
    private General oGeneral;

    // Nombre del fichero de envio
    private File fEnvio;

    private boolean plERROR,plExterna,plEnvAuto,plCopiasGD;
    SharedPreferences prefe;
    private Dialog customDialog2 = null;

    private int[] iOKRecargas;

    /**
     * Removes the usbyawork.txt marker. Failures only show a toast.
     */
    private void BorraUSBworkTXT() {
        try {
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            String cNombreFich=dir.getAbsolutePath();
            cNombreFich=cNombreFich + "/usbyawork.txt";
            File f=new File(cNombreFich);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
	
	private boolean BorrarTablas() {
		boolean lRes=true;
		try {		
			db.execSQL("DELETE FROM PedidosCab");
			db.execSQL("DELETE FROM PedidosLin");
			db.execSQL("DELETE FROM PedidosIva");		
			db.execSQL("DELETE FROM PedLinTRZ");
			db.execSQL("DELETE FROM EnvaseLin");
			db.execSQL("DELETE FROM Cobros");
			db.execSQL("DELETE FROM Pagares");
			db.execSQL("DELETE FROM Auditoria");

			// In SOLORECA mode only recargas flagged in iOKRecargas by RecargasPreparadas are
			// deleted, so that check must run first. Recargas with unprepared lines stay to be
			// sent later.
			if (plSOLORECA) {
                String cQuery;
                cQuery = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
                Cursor rdr = db.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        if (iOKRecargas[rdr.getInt(0)] == 1) {
                            db.execSQL("DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + rdr.getInt(0));
                            db.execSQL("DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + rdr.getInt(0));
                            db.execSQL("DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + rdr.getInt(0));
                            db.execSQL("DELETE FROM TrasEnv WHERE TrasEnv.fiTravNum = " + rdr.getInt(0));
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
            } else {
				db.execSQL("DELETE FROM TrasCab");
				db.execSQL("DELETE FROM TrasLin");
				db.execSQL("DELETE FROM TrasLinTRZ");
				db.execSQL("DELETE FROM TrasEnv");				
			}
			db.execSQL("DELETE FROM ReguLin");
			db.execSQL("DELETE FROM ReguLinTRZ");			
			db.execSQL("DELETE FROM Inventa");
			db.execSQL("DELETE FROM InvTRZ");
			db.execSQL("DELETE FROM IncDay");
			db.execSQL("DELETE FROM WebNotas");
			db.execSQL("DELETE FROM CliMODF");
			db.execSQL("DELETE FROM  EncuestasResp WHERE fiEncRActualizada = 1 ");
			db.execSQL("DELETE FROM  EEOportunidades WHERE fcEEOpMatado = '1'  ");
			db.execSQL("DELETE FROM NUEVOCLI");
			db.execSQL("DELETE FROM OBJEPS WHERE fcObjPSOk = '1'");
			db.execSQL("DELETE FROM TmpImTrz");
			// The character at index 17 of getFun() enables the Circuit tables. A string shorter
			// than 18 characters throws and ends in the error path below.
			if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
				db.execSQL("DELETE FROM AlbCirCab");
				db.execSQL("DELETE FROM AlbCirLin");
				db.execSQL("DELETE FROM AlbCirHis");				
			}			
		} catch (Exception e) {
			plERROR=true;
			lRes=false;
			AvisoVOLVER("ERROR al borrar tablas",e.getMessage(),"","EXIT");
		}
		
		return lRes;
	}
	
	/**
	 * Returns 0 when no send file is pending, 1 when one exists and 2 on error. It also sets
	 * fEnvio, which BorraFichPDA and COPIAEnviadoII rely on.
	 */
	private int ExisteFicheroPDA() {
		int iResp=0;
		
		try {
			File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
			if (!dir.exists()) {
	    		System.out.println("creando directorio: MiBaseDeDatos");
	    		dir.mkdirs();        			   			   
			}				
			fEnvio= new File(dir,pcFichEnvioPDA);
			if (fEnvio.exists()) {			
				iResp=1;
			}
			if (iResp==1) {
				// Con copias GD habilitadas se borra el fichero
				if (plCopiasGD) {
					fEnvio.delete();
					iResp=0;					
				}
			}
		} catch (Exception e) {
			iResp=2;
			AvisoVOLVER("Test fichero.","ERROR: No puedo crear fichero.","","EXIT");
		}
		
		return iResp;	
	}
	
	private boolean RecargasPreparadas() {
		boolean lRes=false;
		String cQuery;	
		cQuery = "SELECT * FROM TrasCab ORDER BY fiTrasNum";		
		Cursor rdr = db.rawQuery(cQuery, null);
				
		if (rdr.moveToFirst()) {			
			do {
				int iRecarga=rdr.getInt(0);
				String cQ;
				cQ="SELECT fiTralLin FROM TRASLIN WHERE TrasLin.fiTralNum = " + iRecarga;
				cQ=cQ + " AND TrasLin.fcTralPreparada = '0'";
				// A recarga counts as prepared when none of its lines has fcTralPreparada = '0'. A
				// header with no lines therefore counts as prepared.
				int iLinSin=ExecuteScalar(cQ);				
				if (iLinSin==0) {
					lRes=true;
					// Only recargas 1 to 98 are flagged. Others still make the method return true
					// but are not marked for deletion.
					if (iRecarga>=1 && iRecarga<99) {
						iOKRecargas[iRecarga]=1;
					}
				}
			} while (rdr.moveToNext());						
		}

        rdr.close();
		return(lRes);
	}
	
	private boolean PrecargaPendiente() {
		boolean lRes=false;
		// Returns false when the database was never opened, and true as soon as Precarga has any
		// row.
		if (db!=null) {
			String cQuery;
			cQuery = "SELECT * FROM Precarga";		
			Cursor rdr = db.rawQuery(cQuery, null);
			if (rdr.moveToFirst()) {			
				do {				
					lRes=true;
				} while (rdr.moveToNext());						
			}
			rdr.close();
		}
		return(lRes);
	}

	private boolean RecargasNOPreparadas() {
		boolean lRes=false;
		String cQuery;	
		cQuery = "SELECT * FROM TrasCab ORDER BY fiTrasNum";		
		Cursor rdr = db.rawQuery(cQuery, null);
		if (rdr.moveToFirst()) {			
			do {
				int iRecarga=rdr.getInt(0);
				String cQ;
				cQ="SELECT fiTralLin FROM TRASLIN WHERE TrasLin.fiTralNum = " + iRecarga;
				cQ=cQ + " AND TrasLin.fcTralPreparada = '0'";
				int iLinSin=ExecuteScalar(cQ);				
				// True when at least one recarga still has an unprepared line.
				if (iLinSin!=0) {
					lRes=true;
				}
			} while (rdr.moveToNext());						
		}
		rdr.close();
		return(lRes);
	}

	private void BorraFichPDA() {
		// The backup copy is taken before the send file is deleted, so a failed copy still lets
		// the delete go ahead.
		COPIAEnviadoI();
		if (fEnvio.delete()) {
			if (!plERROR) {
				try {
					CopiarAlmacenes();
				} catch (Exception e) {
					AvisoVOLVER("Error copiando almacen", e.getMessage(),pcNombreBD,"EXIT");
				}
			}
			if (!plEnvAuto) {
				AvisoVOLVER("", "El fichero ha sido enviado satisfactoriamente","","BORRADO");				
			} else {
				if (customDialog2!=null) {
					customDialog2.dismiss();
				}
				// In automatic mode no confirmation is shown: the screen closes with result code
				// 11.
				AccionEnvAuto("BORRADO");
				setResult(11);
				finish();
			}				
		} else {
			AvisoVOLVER("", "El fichero no puede ser borrado","","");
		}
	}
	
	private void BorraFichPDF() {
		String FILE_DIR=getExternalFilesDir(null) + "/MiBaseDeDatos/";
    	File fBuscado=new File(FILE_DIR);
 		File[] files=fBuscado.listFiles();
 		// listFiles returns null when the folder does not exist.
 		if (files == null) {
 			return;
 		}
        int iBuscado;
        for ( iBuscado=0; iBuscado<files.length;iBuscado++) {
            String cA=files[iBuscado].getAbsolutePath();
            // The match is case-sensitive and needs no dot, so any name ending in "pdf" is
            // removed.
            if (cA.endsWith("pdf")) {
                File fileDelete=new File(cA);
                fileDelete.delete();
            }
        }
	}

	private void COPIAEnviadoI() {
		try {	
			File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias")	;	
			if (!dir.exists()) {
	    		dir.mkdirs();        			   			   
			}				
			COPIAEnviadoII(dir);	
		} catch (Exception e) {
			AvisoVOLVER("","ERROR: No puedo crear Copia.","","");
		}
	}

	public void COPIAEnviadoII(File dir) throws IOException {
		int iNum=0;
		String cLastFile="";
		List<String> listFile = Arrays.asList(dir.list());			
		Collections.sort(listFile, Collections.reverseOrder());
		for  (String s : listFile) {
		   cLastFile=s;
		   iNum++;
		}
		// Copies are kept at no more than ten: the reverse sort leaves the alphabetically lowest
		// name last, which is the oldest while the empresa and delegacion prefix stays the same.
		// One is deleted only when exactly ten exist, before the new copy is written.
		if (iNum==10) {
			File fDelete= new File(dir,cLastFile);
			fDelete.delete();
		}
		
		//	COPIAR ENVIADO
		SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMddHHmm", new Locale("es_ES"));
		Date fechaA=new Date();
		// The timestamp has minute resolution, so two copies made in the same minute share a name
		// and the later one overwrites the earlier.
		String cNomFich = pcShEmpresa +  pcShDelegacion  + formateador.format(fechaA) + ".TXT";
		
		File fCopia= new File(dir,cNomFich);		

		// Copiado...
		Copy(fEnvio,fCopia);
	}
	
    public void Copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
	
	private boolean AbrirBD() {
		try {		
			// Opens the database only once and returns true as well when it is already open.
			if (myBDAdapter==null) {	
				myBDAdapter = new GestorBD(this);			
				db = myBDAdapter.getWritableDatabase();			
			}
			return true;
		} catch (Exception er) {
			Toast.makeText(this, er.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private void Salida() {
		// The adapter is closed only when a database was opened through AbrirBD.
		if (db!=null) {
		   db.close();		
		   myBDAdapter.close();
		}
		setResult(RESULT_OK);
		finish();
	}

	public void leeParametros() {	
		prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		
		pcShLicencia = prefe.getString("licencia", "");
		pcShEmisor = prefe.getString("emisor", "");
		pcShEmpresa = prefe.getString("empresa", "");
		pcShDelegacion = prefe.getString("delegacion", "");		
        piUltimaCopia=prefe.getInt("copiaSrv", 0);
        // Values of 10 or more wrap back to 0, keeping the index within 0 to 9.
        if (piUltimaCopia>=10) {
        	piUltimaCopia=0;
        }
        // chkIP must already be bound before this runs. plExterna is only ever set here, never
        // cleared.
        if (prefe.getBoolean("ipEXTER",false)) {
        	chkIP.setChecked(true);
        	plExterna=true;
        }		
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "")  + prefe.getString("nombreWS", "/wsa/wsa1");
	    pcShURLMDI = "http://203.0.113.10:8081" + prefe.getString("nombreWS", "/wsa/wsa1");

	}
	
	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
		gestorPENCOB = new GestorPenCobro(db);
		gestorORDRUTAS = new GestorOrdRutas(db);
		gestorNuevoCli = new GestorNuevoCli(db,this);
	}
	
	private boolean CargaGenerales() {
		try {
			oGeneral=gestorGEN.leeGeneral();
			return true;
		} catch (Exception er) {
			// On failure oGeneral keeps its previous value, which may be null.
			return false;			
		}
	}

	/**
	 * The first pass turns characters with codes 165 or 209 into N. The second maps accented
	 * vowels, ç and ñ to plain letters. For the apostrophe the later check wins, so "Peña's"
	 * becomes "PeNa.s".
	 */
	private String Filtro(String cDato) {		
		String cRes="";
		for (int i = 0; i < cDato.length(); i++) {
			int c = (int) cDato.charAt(i);			
			if (c==165 || c==209) {	// Ñ
				cRes=cRes + "N";			
			} else {
				cRes = cRes + cDato.substring(i, i+1);			
			}
		}

		cDato=cRes;
		cRes="";		
		for (int i = 0; i < cDato.length(); i++) {
			String cNuevaLetra="";
			String cLetra=cDato.substring(i,i+1);
			if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")) {
				cNuevaLetra="c";
			}
			if (cLetra.trim().equals("'") || cLetra.trim().equals("´") ) {
				cNuevaLetra="-";
			}			
			if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ")) {
				cNuevaLetra="N";
			}
			if (cLetra.trim().equals("á") || cLetra.trim().equals("à")) {
				cNuevaLetra="a";
			}			
			if (cLetra.trim().equals("é") || cLetra.trim().equals("è")) {
				cNuevaLetra="e";
			}
			if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")) {
				cNuevaLetra="i";
			}
			if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")) {
				cNuevaLetra="o";
			}			
			if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")) {
				cNuevaLetra="u";
			}			

			if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")) {
				cNuevaLetra="A";
			}
			if (cLetra.trim().equals("É") || cLetra.trim().equals("È")) {
				cNuevaLetra="E";
			}
			if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")) {
				cNuevaLetra="I";
			}			
			if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")) {
				cNuevaLetra="O";
			}
			if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")) {
				cNuevaLetra="U";
			}
			
			if (cLetra.trim().equals("¦")) {
				cNuevaLetra="a";
			}			
			if (cLetra.trim().equals("'")) {
				cNuevaLetra=".";
			}
		
			// Spaces trim to empty and so are never matched; they pass through unchanged.
			if (!cNuevaLetra.trim().equals("")) {
				cRes=cRes + cNuevaLetra;
			} else {
				cRes=cRes + cDato.substring(i, i+1);
			}
		}		
		
		return(cRes);
		
	}
	
	private boolean DatosEnviar(int iTabla) {
		boolean lRes=false;
		String cQuery,cQuery0;
		int iNum;
		switch (iTabla) {				
			case 1:
				// Pedidos
				cQuery="SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;			
			case 2:
				// Cobros
				cQuery="SELECT fiCob_Ind FROM Cobros";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;			
			// The three excluded audit codes alone do not count as data to send.
			case 3:
				// Auditoria
				cQuery="SELECT * FROM Auditoria WHERE Auditoria.fiAudCodigo <> 993 AND Auditoria.fiAudCodigo <> 994 AND Auditoria.fiAudCodigo <> 992";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;			
			// In SOLORECA mode this check also fills iOKRecargas as a side effect.
			case 4:
				if (plSOLORECA) {
					lRes=RecargasPreparadas();
				} else {
					// Recargas de Vendedores y Ayudantes
					cQuery="SELECT * FROM TrasCab";
					iNum=ExecuteScalar(cQuery);
					if (iNum>0) {
						lRes=true;
					}
				}
			break;			
			
			case 6:
				// Inventarios
				cQuery0="SELECT * FROM Inventa";
				iNum=ExecuteScalar(cQuery0);
				if (iNum>0) {
					lRes=true;
					// Sets plHayInventario only when rows exist and never clears it.
					plHayInventario=true;
				}						
			break;			
			case 7:
				// Regularizacion
				cQuery0="SELECT * FROM ReguLin";
				iNum=ExecuteScalar(cQuery0);
				if (iNum>0) {
					lRes=true;
				}						
			break;
			case 8:
				// Notas
				cQuery="SELECT * FROM WebNotas";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}
			break;

			case 9:
				// Clientes modificados
				cQuery="SELECT * FROM CliMODF";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}
			break;

			case 10:
				// Depositos de clientes
				cQuery="SELECT * FROM DepoCli WHERE fiDepRegularizado = 1 AND (fiDepEnviado <> 1 OR fiDepEnviado IS NULL)";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;

			case 11:
				// Ordenes del dia, fcOrdDiaModificado = '1'
				cQuery = "SELECT * FROM OrdenDia WHERE fcOrdDiaModificado = '1'";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;

			case 12:
				// Encuestas
				cQuery=" SELECT fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, fcEncRPreg1Resp1, fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5  FROM EncuestasResp ";
				cQuery=cQuery + "\tWHERE fiEncRActualizada = 1 ";									
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;

			case 13:
				// Nuevos Clientes
				cQuery=" SELECT *  FROM NUEVOCLI ";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;

			case 14:
				// OBJETIVOS P/S
				cQuery = "SELECT * FROM OBJEPS WHERE fcObjPSOk = '1'";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;
			
			case 15:
				// PEDIDOS IMPORTADOS
				cQuery = "SELECT * FROM PEDIMPCAB";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;
			
			case 16:
				// ALBARANES CIRCUIT
				cQuery = "SELECT * FROM AlbCirCab";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;
			case 17:
				// Oportunidades
				cQuery="SELECT * FROM EEOportunidades WHERE fcEEOpMatado = '1' ";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;
		}
		return (lRes);		
	}
	
	/**
	 * Counts the rows returned rather than reading a value. It returns -1 if iteration fails,
	 * which callers testing for > 0 treat as nothing to send.
	 */
	public int ExecuteScalar(String cQuery) {		
		int iNum=0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try {
		    if (cursor.moveToFirst()) {
		      do {
		        iNum++;		        	
		      } while (cursor.moveToNext());
		    }
		    cursor.close();
		    return iNum;
		} catch(Exception e) {
			cursor.close();
			return -1 ;
		}
			
	}
 
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Acme-" + pcShLicencia + ")");
		builder.setMessage(cMensaje);
		// The dialog cannot be dismissed with Back, only with its single button.
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});						
		AlertDialog alert = builder.create();
		alert.show();
	}

}
