package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.Residuos;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;
import jalvolix.uti.ServicioGPS;

/**
 * Order-line screen for one order. It writes new lines into PedidosLin, records their lots in
 * PedLinTRZ, updates stock and writes price and discount audits, with or without a GPS position.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

	private int piDeciCan;
	private int piDeciPre;
	private int piDeciDto;
	
	/**
	 * These fields hold the key of the order being edited. They are static, so every instance of
	 * this fragment shares them. NuevaLinea takes the next line number from this key but inserts
	 * the row with the key in oPedidosLin, so both must name the same order.
	 */
	private static String pcShPedido;
	private static int piShEjer;
	private static String pcShSerie;
	private static float pdShNumero;
	private static int piShCentro;
	private static String pcShEmisor;
	
	private int piXXOrden;
	private int piXXRuta;

	private boolean plshServicioGPS;
	
	public ServicioGPS ServGPS;
	
	private Articulo oArticulo;
	private General oGeneral;
	private Agente oAgente;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private Articulo oArtEnv;
	private int piTivCli;
	private Residuos oResiduos;
	
	private SQLiteDatabase db;
	private GestorArt gestorART;
	private GestorPedLIN gestorPEDLIN;
	private GestorAuditoria gestorAUDI;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private GestorResiduos gestorTR;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	
	private String pcTipoTRZ;
	
	/**
	 * Adds up fdCan over every stored line of the order given by the key in oPedidosLin. It
	 * returns 0 when there are no lines, and also after showing the error dialog when the query
	 * fails.
	 */
	private float SumaYaCan () {
		
		float ldRes = 0;
		
		try {
			
			//Consulta SQL (Tabla PedidosLin)
	        String cQuery = "SELECT fdCan FROM PedidosLin "
		   			+ "WHERE PedidosLin.fcPed = '" + sqlTexto(oPedidosLin.getPed()) + 
		   			"' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje())  + 
		   			" AND PedidosLin.fcSer = '" + sqlTexto(oPedidosLin.getSer()) +  
		   			"' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + 
		   			" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d",oPedidosLin.getTer()) + 
		   			" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", (float) oPedidosLin.getNum()).replace(",", ".");
		   				
	        Cursor rdr2 = db.rawQuery(cQuery,null);
	                            
	        if (rdr2.moveToFirst()) {
	        	do {
	        		ldRes += rdr2.getFloat(0);
	        	} while (rdr2.moveToNext());
	
	        }
	        
	        rdr2.close();
		
		} catch (Exception e) {
			AvisoYN("ERROR (Ficha SUMAYACAN)", e.getMessage(), getActivity());
			ldRes = 0;
		}
		
		return ldRes;
		
	}
	
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil. String.valueOf turns a null value into the text "null", which is then stored as is.
	 */
	private static String sqlTexto(Object valor) {
		return String.valueOf(valor).replace("'", "''");
	}
	
	/**
	 * Inserts one new line for the current order and returns true on success. It returns false
	 * when the order already has more than 999 lines or when any step throws. The error dialog is
	 * shown before false is returned.
	 */
	private boolean NuevaLinea (PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {
		
		boolean lOK = true;
		float ldzzEnvAlmTar = 0;
		float ldzzEnvBasTar = 0;
		float ldzzEnvLogTar = 0;
		float ldzzEnvComTar = 0;
		float ldzzEnvCsmTar = 0;
		float ldzzEnvPesTar = 0;
		String lczzEnvAlmTav = "0";
		String lczzEnvBasTav = "0";
		String lczzEnvLogTav = "0";
		String lczzEnvComTav = "0";
		String lczzEnvCsmTav = "0";
		String lczzEnvPesTav = "0";
		
		try {
			
			int iTipoTR = 0;
			int iGrupoTR = 0;
			float dImpTR = 0;
			String cTipoIva;
			int iTipoIva;
		   	
			// obtiene Tipo Residuo de la Linea del pedido:
			if (oAgente.getCAM().substring(8,9).trim().equals("0") || 
					(!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {

				iGrupoTR = oPedidosLin.getGTR();
				oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
				if (oResiduos != null) {
					iTipoTR = StringToInteger(oResiduos.getTipo());
					dImpTR = oResiduos.getImporte();
				}
		        
			}

			// Packaging tare is read only for documents other than "Pedido" and only when the
			// general packaging flag is not "0". In every other case all six tares stay 0 and "0".
			if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
				
				// lee envases
				if (!oGeneral.getEnvases().trim().equals("0")) {
					
					// A blank code or "-1" means the article has no package at this level. oArtEnv
					// is read only after leeArtEnv returns true. The presentation is sent with
					// three digits, e.g. 5 becomes "005".
					if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getEAlm(),
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
					
							ldzzEnvAlmTar = oArtEnv.getTara();
							lczzEnvAlmTav = oArtEnv.getVArTara();
						
						}
					
					}
					
					if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getEBas(),
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
						
							ldzzEnvBasTar = oArtEnv.getTara();
							lczzEnvBasTav = oArtEnv.getVArTara();
					
						}

					}
					
					if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getELog(), 
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
						
							ldzzEnvLogTar = oArtEnv.getTara();
							lczzEnvLogTav = oArtEnv.getVArTara();
					
						}

					}
					
					if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getECom(), 
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
						
							ldzzEnvComTar = oArtEnv.getTara();
							lczzEnvComTav = oArtEnv.getVArTara();
					
						}

					}
					
					if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getECsm(), 
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
						
							ldzzEnvCsmTar = oArtEnv.getTara();
							lczzEnvCsmTav = oArtEnv.getVArTara();
					
						}

					}
					
					if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getEPes(), 
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
						
							ldzzEnvPesTar = oArtEnv.getTara();
							lczzEnvPesTav = oArtEnv.getVArTara();
					
						}

					}

				}

			}
							
			// asigna a linea tara y envases
			oPedidosLin.setEnvAlmTar(ldzzEnvAlmTar);
			oPedidosLin.setEnvBasTar(ldzzEnvBasTar);
			oPedidosLin.setEnvLogTar(ldzzEnvLogTar);
			oPedidosLin.setEnvComTar(ldzzEnvComTar);
			oPedidosLin.setEnvCsmTar(ldzzEnvCsmTar);
			oPedidosLin.setEnvPesTar(ldzzEnvPesTar);
			
			oPedidosLin.setEnvAlmTaV(lczzEnvAlmTav);
			oPedidosLin.setEnvBasTaV(lczzEnvBasTav);
			oPedidosLin.setEnvLogTaV(lczzEnvLogTav);
			oPedidosLin.setEnvComTaV(lczzEnvComTav);
			oPedidosLin.setEnvCsmTaV(lczzEnvCsmTav);
			oPedidosLin.setEnvPesTaV(lczzEnvPesTav);

			// Busca primera linea libre
			int iLineaLibre = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, 
					StringToInteger(pcShEmisor), pdShNumero);
			
			// The line number is written with three digits (%03d) in the row and in the audit
			// text, so 999 is the highest accepted.
			if (iLineaLibre > 999) {
				
				AvisoChulo("", "M\u00e1ximo numero de lineas ya grabadas", "");
				lOK = false;
				
			}
			
			if (lOK) {

				// obtiene tipo de IVA:
				cTipoIva = oArticulo.getcTipoIva();
				iTipoIva = oArticulo.getTiva();
				// -1 means the customer has no tax type of its own and the article's type is kept.
				// Otherwise the customer type wins, e.g. 3 gives "03100000", which MdShared.RPAD
				// brings to 40 characters.
				if (piTivCli != -1) {

					iTipoIva = piTivCli;
					cTipoIva = String.format(Locale.getDefault(), "%02d", piTivCli) + "100000";
					cTipoIva = MdShared.RPAD(cTipoIva, 40);

				}

				// Si Aplicamos DescuentoMercancia:
				if (oGeneral.getcVar2().substring(6,7).trim().equals("0") ||
					oPedidosCab.getdDtoMer() == 0 || !oPedidosCab.getDos().trim().equals("0") ||
					(!oPedidosLin.getOfeCla().trim().equals("") && !oPedidosLin.getOfe().trim().equals("0")) ||
					(!oPedidosLin.getPrECla().trim().equals("") && !oPedidosLin.getPrE().trim().equals("0")) ||
					(!oPedidosLin.getCoECla().trim().equals("") && !oPedidosLin.getCoE().trim().equals("0")) ||
					!((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0) ||
					(!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0)) || 
					oPedidosLin.getDto() != 0 || 
					oPedidosLin.getProm() != 0 ||
					!oPedidosCab.getProveedor().trim().equals(""))
					
				{
				
				} else {  // Si Aplicamos DescuentoMercancia:
					
					// The header's merchandise discount replaces the line discount as a
					// percentage. The promotion is 0, or 4 when the seventh character of cVar2 is
					// "2".
					oPedidosLin.setTDto("%");
					oPedidosLin.setDto(oPedidosCab.getdDtoMer());
					oPedidosLin.setProm(0);
				
					if (oGeneral.getcVar2().substring(6,7).trim().equals("2")) {
						
						oPedidosLin.setProm(4);
						
					}
					
				}
				
				// Siguiente ID de lineas
				int id = gestorPEDLIN.siguienteID();
				
				//Obtener ClaseART
				String cClasesART = gestorART.ClasesArtString(gestorART
						.ClasesART(oPedidosLin.getArticulo(),
								oPedidosLin.getPress()));
				String cClaveAG = oPedidosLin.getFcClaveAP();
				
				//Insercion SQL
				String cInsert = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,"
						+ "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,"
						+ "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,"
						+ "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,"
						+ "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,"
						+ "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,"
						+ "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,"
						+ "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,"
						+ "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,"
						+ "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,"
						+ "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,"
						+ "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,"
						+ "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,"
						+ "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,"
						+ "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,"
						+ "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva  , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) VALUES ("
						+ String.format(Locale.getDefault(), "%d", id) + ",'"
						+ sqlTexto(oPedidosLin.getPed()) + "',"
						+ String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",'"
						+ sqlTexto(oPedidosLin.getSer()) + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + ","
						+ String.format(Locale.getDefault(), "%f", (float) oPedidosLin.getNum()).replace(",", ".") + ","
						+ String.format(Locale.getDefault(), "%03d", iLineaLibre) + "," + String.format(Locale.getDefault(), "%d", 0) + ",'"
						+ sqlTexto(oPedidosLin.getArticulo()) + "',"
						+ oPedidosLin.getPress() + ",'"
						+ sqlTexto(oPedidosLin.getSiPress()) + "','"
						+ sqlTexto(oPedidosLin.getSiDOS()) + "','"
						+ sqlTexto(oPedidosLin.getDesc()) + "',"
						+ String.format(Locale.getDefault(), "%d", iTipoIva) + ",'"
						+ sqlTexto(oPedidosLin.getTipArt()) + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getSecc()) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getDiv()) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getFam()) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getSf()) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getGru()) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getFab()) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getMar()) + ",'"
						+ sqlTexto(oPedidosLin.getSiUnd()) + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getMedi()) + ","
						+ FloatToString(oPedidosLin.getMulti(), 2) + "," 
						+ FloatToString(oPedidosLin.getUCom(), 0) + ","
						+ FloatToString(oPedidosLin.getULog(), 0) + "," 
						+ FloatToString(oPedidosLin.getULoB(), 0) + ","
						+ FloatToString(oPedidosLin.getCalB(), 0) + ","
						+ FloatToString(oPedidosLin.getUAlm(), 2) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) + ","
						+ FloatToString(oPedidosLin.getCANAlm(), 2) + "," 
						+ FloatToString(oPedidosLin.getCANBas(), 2) + "," 
						+ FloatToString(oPedidosLin.getCANLog(), 2) + ","
						+ FloatToString(oPedidosLin.getCANCom(), 2) + "," 
						+ FloatToString(oPedidosLin.getCANCsm(), 2) + "," + FloatToString(oPedidosLin.getCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvAlmCod()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvAlmPrs()) + "," + FloatToString(oPedidosLin.getEnvAlmTar(), 2) + ",'" 
						+ sqlTexto(oPedidosLin.getEnvAlmTaV()) + "'," + FloatToString(oPedidosLin.getEnvAlmCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvBasCod()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvBasPrs()) + "," + FloatToString(oPedidosLin.getEnvBasTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvBasTaV()) + "'," + FloatToString(oPedidosLin.getEnvBasCan(), piDeciCan) + ",'";

				String talla = "";
				talla = sqlTexto(oPedidosLin.getEnvLogCod());
				
				String cInsert2 = talla + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvLogPrs()) + "," 
						+ FloatToString(oPedidosLin.getEnvLogTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvLogTaV()) + "',"
						+ FloatToString(oPedidosLin.getEnvLogCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvComCod()) + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvComPrs()) + "," 
						+ FloatToString(oPedidosLin.getEnvComTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvComTaV()) + "',"
						+ FloatToString(oPedidosLin.getEnvComCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvCsmCod()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvCsmPrs()) + "," 
						+ FloatToString(oPedidosLin.getEnvCsmTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvCsmTaV()) + "',"
						+ FloatToString(oPedidosLin.getEnvCsmCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvPesCod()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvPesPrs()) + "," 
						+ FloatToString(oPedidosLin.getEnvPesTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvPesTaV()) + "',"
						+ FloatToString(oPedidosLin.getEnvPesCan(), piDeciCan) + ","
						+ FloatToString(oPedidosLin.getTara(), piDeciCan) + "," 
						+ FloatToString(oPedidosLin.getPrecio(), piDeciPre) + ",'"
						+ sqlTexto(oPedidosLin.getTDto()) + "'," 
						+ (oPedidosLin.getTDto().trim().equals("I") ? FloatToString(oPedidosLin.getDto(), piDeciPre) : FloatToString(oPedidosLin.getDto(), piDeciDto)) + ",'"
						+ sqlTexto(oPedidosLin.getDtoPP()) + "'," 
						+ FloatToString(oPedidosLin.getIPV(), 6) + ","
						+ String.format(Locale.getDefault(), "%d", iGrupoTR) + "," 
						+ String.format(Locale.getDefault(), "%d", iTipoTR) + "," + FloatToString(dImpTR, 6) + ",'"
						+ sqlTexto(oPedidosLin.getEsEnv()) + "','" 
						+ sqlTexto(oPedidosLin.getDep()) + "','"
						+ sqlTexto(oPedidosLin.getFia()) + "'," 
						+ FloatToString(oPedidosLin.getFianza(), 2) + ","
						+ FloatToString(oPedidosLin.getPesAlm(), 3) + "," 
						+ FloatToString(oPedidosLin.getPesLog(), 3) + "," 
						+ FloatToString(oPedidosLin.getPesCom(), 3) + "," 
						+ FloatToString(oPedidosLin.getPesCsm(), 3) + "," 
						+ FloatToString(oPedidosLin.getVolAlm(), 3) + "," 
						+ FloatToString(oPedidosLin.getVolLog(), 3) + ","
						+ FloatToString(oPedidosLin.getVolCom(), 3) + "," 
						+ FloatToString(oPedidosLin.getVolCsm(), 3) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) + ",'" 
						+ sqlTexto(oPedidosLin.getRet()) + "','"
						+ sqlTexto(oPedidosLin.getCoE()) + "','" 
						+ sqlTexto(oPedidosLin.getCoECla()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip()) + "," 
						+ FloatToString(oPedidosLin.getCoEVal(), 3) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + "," 
						+ FloatToString(oPedidosLin.getCoEPreRES(), 3) + ",'"
						+ sqlTexto(oPedidosLin.getCoETipRES()) + "'," 
						+ FloatToString(oPedidosLin.getCoEDtoRES(), 3) + ","
						+ FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) + ",'" 
						+ sqlTexto(oPedidosLin.getCoELab()) + "','"
						+ sqlTexto(oPedidosLin.getOfe()) + "','"
						+ sqlTexto(oPedidosLin.getOfeCla()) + "'," + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) + "," 
						+ FloatToString(oPedidosLin.getOfeValor(), 3) + ","
						+ FloatToString(oPedidosLin.getOfeAdi(), 3) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + "," 
						+ FloatToString(oPedidosLin.getOfePreRES(), 3) + ",'"
						+ sqlTexto(oPedidosLin.getOfeTipRES()) + "'," 
						+ FloatToString(oPedidosLin.getOfeDtoRES(), 3) + ",'"
						+ sqlTexto(oPedidosLin.getOfeLabel()) + "','" 
						+ sqlTexto(oPedidosLin.getPrE()) + "','" 
						+ sqlTexto(oPedidosLin.getPrECla()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) + "," 
						+ FloatToString(oPedidosLin.getPrEVal(), 3) + "," 
						+ FloatToString(oPedidosLin.getPrEAdi(), 3) + "," 
						+ "'" + sqlTexto(oPedidosLin.getTrz()) + "'," 
						+ "'" + sqlTexto(oPedidosLin.getRecu()) + "','" 
						+ sqlTexto(oPedidosLin.getForNum()) + "'," 
						+ FloatToString(oPedidosLin.getPrTarifa(), piDeciPre) + ","
						+ "'" + sqlTexto(oPedidosLin.getInci()) + "'," 
						+ "'" + sqlTexto(oPedidosLin.getUltVta()) + "',"
						+ FloatToString(oPedidosLin.getUndCan(), 4) + "," 
						+ FloatToString(oPedidosLin.getUndTol(), 4) + "," 
						+ FloatToString(oPedidosLin.getTamU(), 6) + "," 
						+ FloatToString(oPedidosLin.getTamC(), 6) + ","
						+ FloatToString(oPedidosLin.getPrAju(), piDeciPre) + "," 
						+ "'" + sqlTexto(oPedidosLin.getTeleventa()) + "'," 
						+ "'" + sqlTexto(oPedidosLin.getClaveLP()) + "',"
						+ "'','','','',0.0,0.0,0.0,0.0,0.0,0.0,''";

				String cInsertTail;

				// Fills fcPrEApliFra through fcDepoExc. The value for fcDepoExc comes from
				// getcExclusivo.
				cInsertTail = ",'" + sqlTexto(oPedidosLin.getcPrEApliFra())+ "','" + sqlTexto(cTipoIva) + "','" +sqlTexto(cClasesART)+"',"+ "'" + sqlTexto(cClaveAG)+"', " +oPedidosLin.getdPrEExterna()+", '"+sqlTexto(oPedidosLin.getcPrERefeEsta())+"'," + oPedidosLin.getiReserva()+",'"
						+sqlTexto(oPedidosLin.getcProvision())+ "','"
						+ sqlTexto(oPedidosLin.getcExclusivo())+ "'"+")";

				// The three pieces must be joined in this order to close every quote and the
				// parenthesis.
				cInsert = cInsert + cInsert2 + cInsertTail;

				db.execSQL(cInsert);
				
				// Gestion de Trazabilidad
	        	if (oArticulo.getTrz().trim().equals("1")) {

					try {
						
						// Tipo de trazabilidad 0: no se graban lotes aqui
						if (pcTipoTRZ.trim().equals("0")) {
							
						} else {
							
							if (oPedidosLin.getTrz().trim().equals("1")) {
								
								// TmpONE is read by column position: 4 lot, 5 to 8 dates, 11
								// quantity, 12 units. Its column order must stay as it is.
								String cGetTrz = 
										"SELECT * FROM TmpONE ORDER BY fiONE_ind";
								
								Cursor rdr = db.rawQuery(cGetTrz, null);
								
								if (rdr.moveToFirst()) {
									
									do {
																				
										// Siguiente ID de lineas
										int idTrz = gestorPEDLINTRZ.siguienteID();
										
										// Busca Linea de esta TRZ
										int iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), 
												oPedidosLin.getEje(), oPedidosLin.getSer(), 
												oPedidosLin.getCen(), oPedidosLin.getTer(), 
												oPedidosLin.getNum());
										
										// grabar Lote Trz
										String cInsertTRZ = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (" 
												+ String.format(Locale.getDefault(), "%d", idTrz) + ",'"  
												+ sqlTexto(oPedidosLin.getPed()) + "'," 
												+ String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",'"
												+ sqlTexto(oPedidosLin.getSer()) + "'," 
												+ String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + "," 
												+ String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," 
												+ String.format(Locale.getDefault(), "%f", (float) oPedidosLin.getNum()).replace(",", ".") + "," 
												+ String.format(Locale.getDefault(), "%03d", iLineaLibre) + "," + String.format(Locale.getDefault(), "%d", 0) + "," 
												+ String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," 
												+ FloatToString(rdr.getInt(12), 0) + "," + FloatToString(0, 4) + "," 
												+ FloatToString(rdr.getFloat(11), piDeciCan) + ",'" 
												+ sqlTexto(MdShared.LoteBD(rdr.getString(4).trim(), 20))  + "','" 
	            								+ sqlTexto(rdr.getString(5)) + "','" 
	            								+ sqlTexto(rdr.getString(6)) + "','" 
	            								+ sqlTexto(rdr.getString(7)) + "','" 
	            								+ sqlTexto(rdr.getString(8)) + "')";
										
										db.execSQL(cInsertTRZ);
	
										// Actualiza Existencias por lotes
										if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
										
											// This runs once for every lot row of TmpONE, and the
											// stock update for that lot follows it.
											GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
											
											ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), 
													rdr.getFloat(11), rdr.getInt(12), oPedidosLin.getRecu(), 
													0, 0, "R", rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8));
										
										}
										
									} while (rdr.moveToNext());
									
								}
								
								// cierra cursor lotes
								rdr.close();
								
								// Borra datos en tabla temporal de lotes
								db.delete("TmpONE", null, null);
								
							}
	
						}
						
					} catch (Exception e2) {
						
						AvisoChulo("ERROR (NuevaLinea)", e2.getMessage(), "");
						return false;
						
					}
					// Fin de Gestion de Trazabilidad
				}
	        	
		        // Actualiza Existencias
	        	if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {

					// General stock is updated once per line with the full quantity, and this
					// happens after the lot-level updates.
					ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), 
							oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
	        	
	        	}
				
				// Auditar Excepciones de Descuentos
				if (lExceDto) {
					
					// Audit code 979 is used for discount exceptions and 978 for price exceptions.
					// Both use the same comment text.
					String cComAudi = "Lin:" + 
							String.format(Locale.getDefault(), "%03d", iLineaLibre) + 
							" Art:" + oPedidosLin.getArticulo().trim() + 
							"/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + 
							" Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + 
							" Pre:" + MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + 
							" Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim();
					// RPAD fills the text up to 40 characters and the cut trims longer text, so
					// the comment is always exactly 40 characters, e.g. a long article code loses
					// the tail of the " Dto:" part.
					cComAudi = MdShared.RPAD(cComAudi, 40);
					if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0,40);
        			
				//Instanciamos el servicio GPS
	            	ServGPS = null;
	            	// A position is stored only when the GPS setting is on and a location can be
	            	// read. Otherwise the audit is written without coordinates.
	            	if (plshServicioGPS) ServGPS = new ServicioGPS(getActivity());

					if ((ServGPS != null) && ServGPS.canGetLocation()) {

    					gestorAUDIGPS.Graba(979, 
	        					oPedidosCab.getCliente(), oPedidosCab.getDE(), 
	        					piXXRuta, piXXOrden,
	        					pcShPedido, pcShSerie, 
	        					piShCentro, StringToInteger(pcShEmisor), 
	        					pdShNumero, oPedidosCab.getAge(), 
	        					0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
				
						Toast.makeText(getActivity(), "Lat: "
								+ String.valueOf(ServGPS.getLatitude()).toString() + ", Long: "
								+ String.valueOf(ServGPS.getLongitude()).toString(),
								Toast.LENGTH_LONG).show();

					} else {
					
    					gestorAUDI.Graba(979, 
	        					oPedidosCab.getCliente(), oPedidosCab.getDE(), 
	        					piXXRuta, piXXOrden,
	        					pcShPedido, pcShSerie, 
	        					piShCentro, StringToInteger(pcShEmisor), 
	        					pdShNumero, oPedidosCab.getAge(), 
	        					0, cComAudi);
					}
					
					// Detener la busqueda de ubicacion de GPS
					if (ServGPS != null) {
				        
						// Location updates are stopped after each audit.
						ServGPS.stopUsingGPS();
		            	
					}     
        			
				}
				
				// Auditar Excepciones de Precios
				if (lExcePre) {
					
					String cComAudi = "Lin:" + 
							String.format(Locale.getDefault(), "%03d", iLineaLibre) + 
							" Art:" + oPedidosLin.getArticulo().trim() + 
							"/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + 
							" Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + 
							" Pre:" + MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + 
							" Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim();
					cComAudi = MdShared.RPAD(cComAudi, 40);
					if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0,40);
					
					if (ServGPS == null && plshServicioGPS) ServGPS = new ServicioGPS(getActivity());
					
					if ((ServGPS != null) && ServGPS.canGetLocation()) {
						
						gestorAUDIGPS.Graba(978, 
								oPedidosCab.getCliente(), oPedidosCab.getDE(),
								piXXRuta, piXXOrden,
								pcShPedido, pcShSerie, 
								piShCentro, StringToInteger(pcShEmisor), 
								pdShNumero, oPedidosCab.getAge(), 
								0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
						
						Toast.makeText(getActivity(), "Lat: "
								+ String.valueOf(ServGPS.getLatitude()).toString() + ", Long: "
								+ String.valueOf(ServGPS.getLongitude()).toString(),
								Toast.LENGTH_LONG).show();
						
					} else {
						
						gestorAUDI.Graba(978, 
								oPedidosCab.getCliente(), oPedidosCab.getDE(), 
								piXXRuta, piXXOrden,
								pcShPedido, pcShSerie, 
								piShCentro, StringToInteger(pcShEmisor), 
								pdShNumero, oPedidosCab.getAge(), 
								0, cComAudi);
						
					}
					
					// Detener la busqueda de ubicacion de GPS
					if (ServGPS != null) {
						
						ServGPS.stopUsingGPS();
						
					}   
					
				}

			} // Si se puede grabar otra linea

		} catch (Exception e) {
			AvisoChulo("ERROR (NuevaLinea)", e.getMessage(), "");
			lOK = false;
		}
		
		return lOK;
		
	}
	
}
