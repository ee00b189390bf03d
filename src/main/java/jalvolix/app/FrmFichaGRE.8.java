package jalvolix.app;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorRenta;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.ArtiDat;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.EEOportunidades;
import jalvolix.beans.General;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.TabRenta;
import jalvolix.beans.TmpONE;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener
{
	ArrayList<EEOportunidades> Lista_DN;
	ArrayList<EEOportunidades> Lista_NT;
	ArrayList<EEOportunidades> Lista_OP;
	private static float pdShNumero;
	private static int piShCentro;
	private static int piShEjer;
	TableLayout tabLinFija;
	private String pcArt;
	private String pcCli;
	private String pcClasesCLI;
	private String pcFam;
	private String pcFilaPulsada;
	private String pcPress;
	private String pcProvNota;
	String pcRecuAntes;
	private String pcTipoTRZ;
	private static String pcShSerie;
	private static String pcShEmpresa;
	private static String pcshDelegacion;
	private static String pcShEmisor;
	private static String pcShPedido;
	private static String pcModi;
	private static String pcShLicencia;
	private static String pcShURL;
	private static String pcFichaCriterio;
	float pdCanAntes;
	float pdDtoAntes;
	float pdPreAntes;
	private boolean plAltaLinea;
	private boolean plHayImg;
	private int piDE;
	private int piDeciCan;
	int piUndAntes;
	private  Dialog customDialog3 = null;
	private boolean plshServicioGPS = false;
	private boolean plSumaAuto = false;
	boolean plYapulsado = false;
	boolean plYaAviso = false;
	boolean plResul = false;
	boolean plArtRepe = false;
	private boolean plNotaE = false;
	private boolean plContinuaWS = false;

	ArtiDialogFragment ArtiDialogo;
	private SQLiteDatabase db;
	private GestorAlmaWW gestorALMAWW;
	private GestorAlmacen gestorALMA;
	private GestorAuditoria gestorAUDI;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private GestorOfertas gestorOFERTA;
	private GestorPromExt gestorPROMEXT;
	private GestorArt gestorART;
	private GestorRenta gestorRENTA;
	private GestorTmpONE gestorONE;
	private Agente oAgente;
	private ArtiDat oArtiDat;
	private Articulo oArticulo;
	private Articulo oReserva;
	private Cliente oCliente;
	private General oGeneral;
	private PedidosCab oPedidosCab;
	private TmpONE oTmpONE;
	private TabRenta oTabRenta;
	private PedidosLin oPedidosLin;

	@Override
	public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre)
	{
		plYapulsado = false;
		String cFam2 = "";
		plSumaAuto = false;
		// Hands screen orientation back to the activity underneath once the article dialog has
		// returned.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();
		if (arg.trim().equals("Grabar"))
		{
			NuevaLinea(oPedidosLin, lExceDto, lExcePre);
			LimpiarFicha();
			CargaFicha();
			GrabaParamShared();
		} else if (arg.trim().equals("ReGrabar"))
		{
			// The row quantity and the view are refreshed only when the rewrite succeeded.
			if (RegrabaLinea(oPedidosLin))
			{
				pcArt = oPedidosLin.getArticulo();
				// Presentation is padded to three digits, so 7 becomes "007".
				pcPress = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());
				pcFam = String.valueOf(oPedidosLin.getFam());
				plSumaAuto = lExceDto;
				// pcFichaCriterio ("0" to "5") picks which code of the line keys the sheet rows.
				// Any other value keeps the getFam value from the line above. pcFichaCriterio must
				// not be null.
				if (pcFichaCriterio.trim().equals("0")){pcFam = String.valueOf(oPedidosLin.getDiv());}
				if (pcFichaCriterio.trim().equals("1")) {pcFam = String.valueOf(oPedidosLin.getFam());}
				if (pcFichaCriterio.trim().equals("2")) {pcFam = String.valueOf(oPedidosLin.getGru());}
				if (pcFichaCriterio.trim().equals("3")) {pcFam = String.valueOf(oPedidosLin.getSecc());}
				if (pcFichaCriterio.trim().equals("4")) {pcFam = String.valueOf(oPedidosLin.getFab());}
				if (pcFichaCriterio.trim().equals("5")) {pcFam = String.valueOf(oPedidosLin.getMar());}
				
				GrabaCantidad(oPedidosLin.getCan());
				
		        String cFilaPulsada;
				// Every row needs a non-null tag and only TextView cells. Column 0 holds the row
				// key and column 3 the quantity shown.
				for (int i = 0; i < tabLinFija.getChildCount(); i++)
				{
					View row = tabLinFija.getChildAt(i);
					cFilaPulsada = row.getTag().toString();

					for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) 
					{
						TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
						// Column 0 is read before column 3 of the same row, so cFam2 already holds
						// this row's key when the quantity cell is reached.
						if (ic == 0){cFam2 = txtCell.getText().toString();}
						if (ic == 3) 
						{
							if (pcFam.equals(cFam2))
							{
								String cCantidad;
								cCantidad = fFormataCan(CantidadYA(cFam2, "", 0), 4, piDeciCan);
								txtCell.setText(cCantidad);
								pcFilaPulsada = cFilaPulsada;
								// This break leaves only the cell loop, so later rows are still
								// scanned. If several rows share the key, the last one ends up in
								// pcFilaPulsada.
								break;
							}
							
						}

					}

				}
				
				//Pintar vista
				PintarVista(pcFam, 2, 1);
			}

		} else if (arg.trim().equals("Cancelar"))
		{
			// Only a line added during this dialog session is annulled. An existing line that was
			// being modified is left as it was.
			if (plAltaLinea)
			{
				AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea()); //Anula Linea
			}
			
			String cFilaPulsada;
			pcFam = String.valueOf(oPedidosLin.getFam());
			if (pcFichaCriterio.trim().equals("0")){pcFam = String.valueOf(oPedidosLin.getDiv());}
			if (pcFichaCriterio.trim().equals("1")) {pcFam = String.valueOf(oPedidosLin.getFam());}
			if (pcFichaCriterio.trim().equals("2")) {pcFam = String.valueOf(oPedidosLin.getGru());}
			if (pcFichaCriterio.trim().equals("3")) {pcFam = String.valueOf(oPedidosLin.getSecc());}
			if (pcFichaCriterio.trim().equals("4")) {pcFam = String.valueOf(oPedidosLin.getFab());}
			if (pcFichaCriterio.trim().equals("5")) {pcFam = String.valueOf(oPedidosLin.getMar());}
			
			for (int i = 0; i < tabLinFija.getChildCount(); i++)
			{
				View row = tabLinFija.getChildAt(i);
				cFilaPulsada = row.getTag().toString();
				
				for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) 
				{
					TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
					if (ic == 0) 
					{
						cFam2 = txtCell.getText().toString();
						break;
					}
				}
				
				// On cancel the matching row is only located, and its quantity cell is not
				// rewritten.
				if (pcFam.equals(cFam2))
				{
					pcFilaPulsada = cFilaPulsada;
					break;
				}
			}
			
			//Pintar vista
			PintarVista(pcFam, 2, 1);
		}

		// Runs for every result, including an unrecognised arg.
		Cancelar();
		if (customDialog3 != null){
			customDialog3.dismiss();
			
			// The list is refilled only if the third dialog was open, no notice was already given
			// and the dialog was not in modification mode.
			if (!plYaAviso && !pcModi.equals("1"))
			{
				llenalist();
			}
			
			
		}
		ArtiDialogo.dismiss();
		
		//Si continua a WS lanza FrmNotificaciones
		if (plContinuaWS)
		{
            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
        	iNoti.putExtra("pcShURL", pcShURL);
        	iNoti.putExtra("pcPantalla", "FrmFichaGRE2");
        	iNoti.putExtra("pcCliente", pcCli);
        	// pcShEmpresa and pcshDelegacion must hold plain integers, or parseInt throws
        	// NumberFormatException.
        	iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
        	iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
        	iNoti.putExtra("piEjercicio", piShEjer);
        	iNoti.putExtra("piDE", piDE);
        	iNoti.putExtra("piAge", oAgente.getCodigo());
        	iNoti.putExtra("Lista_noti", Lista_OP);
        	iNoti.putExtra("Lista_NT", Lista_NT);
        	iNoti.putExtra("Lista_DN", Lista_DN);
        	iNoti.putExtra("plAutomati", true);
        	ReturnNoti.launch(iNoti);
		}
	}
	//Fin Interfaz
	
	private void AceraFamilias()
	{
		String cComm1;
		Object[] aArgs;
		// Resets the type column to 0 for every sheet row of this client and piDE. With plNotaE
		// the FichaGREN table is used and the rows are also filtered by pcProvNota.
		if (plNotaE){
			cComm1 = "UPDATE FichaGREN SET fcChagNTip = 0 "
					+ " WHERE fcChagNCli = ? "
					+ " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) 
					+ " AND fcChagNProv  = ?";
			aArgs = new Object[]{pcCli, pcProvNota};
		}else{
			cComm1 = "UPDATE FichaGRE SET fcChagTip = 0"
					+ " WHERE fcChagCli = ?"
					+ " AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
			aArgs = new Object[]{pcCli};
		}
		try
		{
			db.execSQL(cComm1, aArgs);
		}
		catch (Exception er)
		{
			// Errors are only shown as a toast, and the caller carries on.
			Toast.makeText(getActivity(), er.getMessage(),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs all three checks without stopping early, so one tap may show several notices. Any
	 * failed check stops the dialog from opening.
	 */
	private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl)
	{
		boolean lContinua = true;
		//Si es inactivo pregunta continuar
		if (oArticulo.getSituacion() == 0)
		{
			AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
			// Continuing depends on the value plResul holds when AvisoYN returns.
			if (!plResul){lContinua = false;}
		}
		//Cliente sin cif (salvo tipo 9) no continua
		if (oCliente.getCif().equals(""))
		{
			if (oCliente.getTipoCli() != 9)
			{
				AvisoChulo("", "Cliente sin cif", "");
				lContinua = false;
			}
		}
		//si tiene recargas sin finalizar no continua
		if (RecargasNOPreparadas())
		{
			AvisoChulo("", "Recarga sin finalizar", "");
			lContinua = false;
		}
		//Datos de reserva del articulo
		oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
		if (lContinua)
		{
			String cTienePrese = "0";
			ArtiDialogo = new ArtiDialogFragment();
			ArtiDialogo.mListener = this;
			ArtiDialogo.plshServicioGPS = plshServicioGPS;
			ArtiDialogo.setCancelable(false);
			ArtiDialogo.plDtoMercancia = false;
			
			if (TienePrese(oArticulo.getCodigo())){cTienePrese = "1";}
			// The presentation is passed as a three-digit string, as in the rest of the sheet.
			if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())))
			{
				ArtiDialogo.oArtiDat = oArtiDat;
				ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
			}else{
				ArtiDialogo.oArtiDat = null;
				ArtiDialogo.pcClasesART = "";
			}
			ArtiDialogo.pcClasesCLI = pcClasesCLI;
	    	ArtiDialogo.db = db;
	    	ArtiDialogo.gestorOFERTA = gestorOFERTA;
	    	ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
	    	ArtiDialogo.gestorAUDI = gestorAUDI;
	    	ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
	    	ArtiDialogo.gestorALMA = gestorALMA;
	    	ArtiDialogo.gestorALMAWW = gestorALMAWW;
	    	ArtiDialogo.gestorONE = gestorONE;
	    	ArtiDialogo.gestorRENTA = gestorRENTA;
			ArtiDialogo.oCliente = oCliente;
			ArtiDialogo.oArticulo = oArticulo;
			ArtiDialogo.oAgente = oAgente;
			ArtiDialogo.oReserva = oReserva;
    		ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
			ArtiDialogo.oGeneral = oGeneral;
			ArtiDialogo.oPedidosCab = oPedidosCab;
			ArtiDialogo.oTabRenta  = oTabRenta;
			ArtiDialogo.plPedImp = false;
			// Every opening starts with no TmpONE record.
			oTmpONE = null;
			ArtiDialogo.oTmpONE = oTmpONE;
			ArtiDialogo.pcShPedido = pcShPedido;
			ArtiDialogo.piShEjercicio = piShEjer;
			ArtiDialogo.pcShSerie = pcShSerie;
			ArtiDialogo.piShCentro = piShCentro;
			ArtiDialogo.pcShEmisor = pcShEmisor;
			ArtiDialogo.pdShNumero = pdShNumero;
			ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
			ArtiDialogo.pcShLicencia = pcShLicencia;
			ArtiDialogo.pcShURL = pcShURL;
			ArtiDialogo.pcCodArt = oArticulo.getCodigo();
			ArtiDialogo.piPress = oArticulo.getPrese();
			ArtiDialogo.pcDes = oArticulo.getDes();
			ArtiDialogo.pcResum = oArticulo.getRes();
			ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
			ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
			ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
			ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
			ArtiDialogo.pcCliPromInt = oCliente.getPromInt();
			ArtiDialogo.pcPromExt = oGeneral.getPrEx();
			ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
			ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
			ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
			ArtiDialogo.plFicha = true;
			ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
			ArtiDialogo.pcGenFun = oGeneral.getFun();
			ArtiDialogo.pcUsuFUN = oAgente.getFUN();
			ArtiDialogo.pcUsuVAR = oAgente.getVAR();
			ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
			ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
			ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
			ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
			ArtiDialogo.piTarifa = oPedidosCab.getTari();
			ArtiDialogo.pcDos = oPedidosCab.getDos();
			ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
			ArtiDialogo.plHayImg = plHayImg;
			ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
			ArtiDialogo.pcPV = oPedidosCab.getPV();
			ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
			ArtiDialogo.pcTR = oPedidosCab.getTR();
			ArtiDialogo.pcTienePrese = cTienePrese;
			ArtiDialogo.pcGesCAM = oAgente.getCAM();
			ArtiDialogo.pcProvNota = pcProvNota;
			ArtiDialogo.plSWFR = false;	
			ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
			ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
			ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
			ArtiDialogo.pcNoVendido = "0";
			// Takes the single character at index 30. The agent VAR string must be at least 31
			// characters long, or substring throws.
			ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30,31);
			ArtiDialogo.pcShEmpresa = pcShEmpresa;
			ArtiDialogo.pcshDelegacion	= pcshDelegacion;
			ArtiDialogo.pcAgeVar = oAgente.getVAR();
			ArtiDialogo.pcExclusivo = "0";

			// Modification mode copies the stored line's values into the "Antes" fields, both here
			// and in the dialog. If oPedidosLin is null those fields keep their previous values.
			if (cModi.trim().equals("1"))
			{
				ArtiDialogo.pcModi = "1";
				ArtiDialogo.piLinea = iLin;
				ArtiDialogo.piSubLinea = iSubl;
				ArtiDialogo.plYaGrabada = true;
				// Only "1" marks the line as SRCD. Any other value clears it.
				if (cSRCD.trim().equals("1")){ArtiDialogo.plSRCDLin = true;}else{ArtiDialogo.plSRCDLin = false;}
				if (oPedidosLin != null)
				{
					ArtiDialogo.oPedidosLin = oPedidosLin;
					piUndAntes = oPedidosLin.getUnd();
					pdCanAntes = oPedidosLin.getCan();
					pdPreAntes = oPedidosLin.getPrecio();
					pdDtoAntes = oPedidosLin.getDto();
					pcRecuAntes = oPedidosLin.getRecu();

					ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
					ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
					ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
					ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
					ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
					ArtiDialogo.pcExclusivo = oPedidosLin.getcExclusivo();

				}
			}else{
				// A new line starts with line and subline 0 and zeroed "Antes" values.
				ArtiDialogo.pcModi = "0";
				ArtiDialogo.piLinea = 0;
				ArtiDialogo.piSubLinea = 0;
				ArtiDialogo.plYaGrabada = false;
				ArtiDialogo.plSRCDLin = false;
				ArtiDialogo.piUndAntes = 0;
				ArtiDialogo.pdCanAntes = 0;
				ArtiDialogo.pdPreAntes = 0;
				ArtiDialogo.pdDtoAntes = 0;
				ArtiDialogo.pcRecuAntes = "";
			}
			ArtiDialogo.show(getFragmentManager(),"");
		}else{
			// A refused line releases plYapulsado and sets plArtRepe.
			NoRepeArt();
			plYapulsado = false;
			plArtRepe = true;
		}
	}

}
