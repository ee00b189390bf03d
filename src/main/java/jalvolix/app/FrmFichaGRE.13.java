package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.TmpONE;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

	// Instancia de clases
	private SQLiteDatabase db;
	
	private GestorArt gestorART;
	private GestorAlmacen gestorALMA;
	private GestorAlmaWW gestorALMAWW;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorAlmaWWTRZ gestorALMAWWTRZ;
	private GestorPedLIN gestorPEDLIN;
	private GestorTmpONE gestorONE;
	private General oGeneral;
	private PedidosCab oPedidosCab;
	private Articulo oArticulo;
	private Articulo oArtEnv;
	private TmpONE oTmpONE;
	
	private static String pcShPedido;
	private static int piShEjer;
	private static String pcShSerie;
	private static int piShCentro;
	private static String pcShEmisor;
	private static float pdShNumero;

	private static String pcFichaCriterio;
	private String pcDos;
	private static float pdTamC, pdTamU;

	private int piDeciCan, piTabNego;

	private boolean SiNegociado(String cArticulo, String cPress) {
		int iPress=0, iDivi=0, iFam=0,  iSubf=0, iGru=0, iMarca=0, iFab=0, iSecc=0 ; 
		boolean lArtNego=false, lExiste=false ; 
		try {
			iPress = StringToInteger(cPress);
			
			// Lee datos familia para buscar el articulo en articulos
			String cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + cPress;
			Cursor rdr = db.rawQuery(cQuery,new String[]{MdShared.LPAD(cArticulo,15)});
			if (rdr.moveToFirst()) {
				do {
					lExiste = true;
					iDivi = rdr.getInt(2);
					iFam = rdr.getInt(0);
					iSubf = rdr.getInt(1);
					iGru = rdr.getInt(3);
					iMarca = rdr.getInt(5);
					iFab = rdr.getInt(4);
					iSecc= rdr.getInt(6);
				} while (rdr.moveToNext());
			}
			rdr.close();
			
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
			lExiste=false;
		}
		if (lExiste==true) {
			try {
				String cClaExc = MdShared.Repite(" ",80);
				int iNum=0 ;
				// Negociado x articulo presentacion
				String cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo,15) + "' AND NegoLin.fiNegPres = " + cPress ;
				iNum = ExecuteScalar(cQuery) ;
				if (iNum>0) {
					cClaExc = MdShared.LPAD(cArticulo,15) + String.format(Locale.getDefault(),"%04d",iPress) + MdShared.Repite(" ",61) ;
					lArtNego=true;
				}
				// Negociado x articulo 1000
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo,15) + "' AND NegoLin.fiNegPres = 1000" ;
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.LPAD(cArticulo,15)+ "1000" + MdShared.Repite(" ",61);
						lArtNego=true;
					}
				}
				// Negociado x división
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " +  String.format(Locale.getDefault(),"%d",iDivi);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",19) + String.format(Locale.getDefault(),"%03d",iDivi) + MdShared.Repite(" ",58);
						lArtNego=true;
					}
				}
				// Negociado x subfamilia
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam) + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(),"%d",iSubf);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) + String.format(Locale.getDefault(),"%03d",iSubf) + MdShared.Repite(" ",51);
						lArtNego=true;
					}
				}
				// Negociado x familia
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) + MdShared.Repite(" ",54);
						lArtNego=true;
					}
				}
				// Negociado x grupo
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(),"%d",iGru);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",29) + String.format(Locale.getDefault(),"%03d",iGru) + MdShared.Repite(" ",48);
						lArtNego=true;
					}
				}
				// Negociado x sección
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(),"%d",iSecc);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",32) + String.format(Locale.getDefault(),"%03d",iSecc) + MdShared.Repite(" ",45);
						lArtNego=true;
					}
				}
				// Negociado x fabricante
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(),"%d",iFab);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",35) + String.format(Locale.getDefault(),"%04d",iFab) + MdShared.Repite(" ",42);
						lArtNego=true;
					}
				}
				// Negociado x marca
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(),"%d",iMarca);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",38) + String.format(Locale.getDefault(),"%03d",iMarca) + MdShared.Repite(" ",39);
						lArtNego=true;
					}
				}
				
				if (lArtNego) {
					// Comprueba si hay excepcion para estos datos
					cQuery = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" + cClaExc.substring(0, 79) + "' AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(cArticulo,15) + "' AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(),"%04d",iPress);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						lArtNego = false ;
					}
				}
				return lArtNego ;
				
			} catch (Exception e) {
				Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show() ;
				return false ;
			}
		} else {
			return false ;
		}
	} 
	
	private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
		float dMulT, dCmoC;
		pdTamU = dSumTam;
		if (pdTamU <= 0) {
			pdTamU = 1;	
		}
		if (dMulti == 0  ||  cTipoArt.trim().equals("2")) {
			dMulT = 1;
		} else {
			dMulT = dMulti;	
		}
		dCmoC = dCsm/dMulT;
		pdTamC = pdTamU/dMulT;
		if (pdTamC <= 0) {
			pdTamC = 1;	
		}
		if (cTipoArt.trim().equals("2")) { 
			pdTamU = 1;
			pdTamC = 1;	
		}
	}

	private boolean leeArtEnv(String cCodigo, String cDE) {
		try {
			oArtEnv = gestorART.leeArtEnva(cCodigo,cDE);
			return oArtEnv != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show() ;
            return false;
		}
	} 
	
	private void Cancelar() {
		gestorONE.Acerado() ;
		oTmpONE = null;
	}

	private float CantidadYA(String cFam, String cArt, int iPress) {
		float dYaCan, dYaCanAnt = 0 ;
		boolean lExiste=false ;
		int iUltimoID=0 ;
		String cQ, cComm1, cQuery;
		String cPress = String.format(Locale.getDefault(),"%03d",iPress);
		if (cArt.trim().equals("")) {
			dYaCan = gestorPEDLIN.SumCanCriterio(pcFichaCriterio.trim(), pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cFam);
			cQuery = "SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = " + cFam ;
			Cursor c = db.rawQuery(cQuery,null);
			if (c.moveToFirst()) {
				lExiste=true;
				dYaCanAnt = c.getFloat(0);
			}
			c.close(); 
			if (lExiste) {
				// Actualiza
				if (dYaCanAnt != dYaCan) {
					cQ = "UPDATE TmpFicha SET fdTmpFCan = "+ this.FloatToString(dYaCan,piDeciCan) + " WHERE fiTmpFFam = " + cFam + " and fcTmpFArt = '' ";
					db.execSQL(cQ);
				}
			} else {
				// Inserta
				cQuery = "SELECT MAX(fiTmpF_Ind) FROM TmpFicha";
				Cursor d = db.rawQuery(cQuery,null);
				if (d.moveToFirst()) {
					iUltimoID = d.getInt(0);
				}
				d.close(); 
				cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES ("
						+ String.format(Locale.getDefault(),"%d",iUltimoID) + ",'" + cArt + "',"
						+ String.format(Locale.getDefault(),"%03d",StringToInteger(cPress)) + ","
						+ FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + ","
						+ FloatToString(0,2) + "," + FloatToString(dYaCan,piDeciCan) + "," + StringToInteger(cFam) + ")";
				db.execSQL(cComm1);
			}

		} else {
			dYaCan = gestorPEDLIN.SumCan(pcShPedido,piShEjer,pcShSerie,piShCentro, StringToInteger(pcShEmisor),pdShNumero,cArt,cPress);
			cQuery = "SELECT fdTmpFCan FROM TmpFicha  WHERE  fcTmpFArt = ? AND fiTmpFPress = "	+ cPress;
			Cursor c = db.rawQuery(cQuery,new String[]{cArt});	
			if (c.moveToFirst()) {
				lExiste=true;
				dYaCanAnt = c.getFloat(0);
			}
			c.close(); 
			if (lExiste) {
				// Actualiza
				if (dYaCanAnt != dYaCan) {
					cQ = "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(dYaCan,piDeciCan)
							+ " WHERE  fcTmpFArt = ?"
							+ " AND fiTmpFPress = " + cPress; 
					db.execSQL(cQ, new Object[]{cArt});
				}
			} else {
				// Inserta
				cQuery = "SELECT MAX(fiTmpF_Ind) FROM TmpFicha";
				Cursor d = db.rawQuery(cQuery,null);
				if (d.moveToFirst()) {
					iUltimoID = d.getInt(0);
				}
				d.close();
				cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES ("
						+ String.format(Locale.getDefault(),"%d",iUltimoID) + ","
						+ "?,"
						+ String.format(Locale.getDefault(),"%03d",StringToInteger(cPress)) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(dYaCan,piDeciCan) + ","
						+ StringToInteger(cFam) + ")";
				db.execSQL(cComm1, new Object[]{cArt});
			}
		}
		return dYaCan;
	}
	
	private void ActuExistencias(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes) {
		if (!cArti.trim().equals("***")) {
			if (pcShPedido.trim().equals("")) {
				gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(),oArticulo.getPrese(),pcDos,dCan,iUnd,cRecu,dCanAntes,dUndAntes,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan());
			} else {
				gestorALMA.ActuAlmacen(oArticulo.getCodigo(),oArticulo.getPrese(),pcDos,dCan,iUnd,cRecu,dCanAntes,dUndAntes,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan());
			}
		}
	}


	private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes, String cLote, String cFcad, String cFCon, String cFEnv, String cFab) {
		if (!cArti.trim().equals("***")) {
			if (pcShPedido.trim().equals("")) {
				gestorALMAWWTRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,dCan,iUnd,0,cRecu,dCanAntes,dUndAntes,0,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan(),"0") ;
			} else {
				gestorALMATRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,dCan,iUnd,0,cRecu,dCanAntes,dUndAntes,0,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan(),"0") ;
			}
			
		}
	}
}
