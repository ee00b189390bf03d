package jalvolix.app;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPedLIN;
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
import jalvolix.beans.TmpONE;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private GestorPedLIN gestorPEDLIN;
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorTmpONE gestorONE;
    private GestorRenta gestorRENTA;

    private Agente oAgente;
    private ArtiDat oArtiDat;
    private Articulo oArticulo;
    private Cliente oCliente;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Articulo oReserva;
    private TmpONE oTmpONE;

    private boolean plAltaLinea, plHayImg, plFichaModifica;
    private String pcClasesCLI, pcCli;
    float pdPreAntes, pdDtoAntes, pdCanAntes;
    int piUndAntes;
    private String pcTipoTRZ;
    String pcRecuAntes;
    private String pcArt, pcPress;
    private String pcProvNota;
    private int piDE;
    private int piTabNego;
    private boolean plSumaAuto = false, plYaAviso = false, plResul = false, plArtRepe = false;

    ArtiDialogFragment ArtiDialogo;

    ArrayList<EEOportunidades> Lista_OP;
    ArrayList<EEOportunidades> Lista_DN;
    ArrayList<EEOportunidades> Lista_NT;

    private static String pcModi;
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;

    private static String pcShURL;
    private static String pcShLicencia;
    private static String pcShEmpresa;
    private static String pcshDelegacion;
    private boolean plNoNego = false;
    private boolean plContinuaWS = false;

    private Dialog customDialog3 = null;
    private boolean plshServicioGPS = false;

    // Busca la linea del articulo en el pedido; si no existe, la carga desde televenta
    private void CargaDatosArticulo(String cArti, String cPress) {

        int iLinea = 0;
        if (!plFichaModifica) {
            try {
                iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    // Marks the line as new, so a later "Cancelar" in setOnSubmitListener removes
                    // it with AnulaLineaTeleventa.
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    // The lookup is repeated after CargaTeleventa. If it still returns 0, no line
                    // is shown and plAltaLinea stays true.
                    iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0)
                        LineaArticulo(iLinea);
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
            }
        } else {
            try {
                // In modify mode the line is searched with QueLineaModi. Otherwise the flow
                // matches the branch above.
                iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        LineaArticulo(iLinea);
                    }
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
            }
        }

    }

    private void LineaArticulo(int iLinea) {
        boolean lValido = true;

        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, 0);
        if (oPedidosLin != null) {
            // The presentation is passed as a zero-padded three-digit string, e.g. 5 becomes
            // "005".
            oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
            if (oArticulo != null) {
                pcArt = oArticulo.getCodigo();
                pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                if (gestorART.TieneIMG(pcArt, pcPress)) {
                    plHayImg = true;
                }
                // The negotiated-article check runs only when piTabNego is not 0. Otherwise every
                // article counts as valid.
                if (piTabNego != 0) {
                    lValido = SiNegociado(pcArt, pcPress);
                }
                if (lValido) {
                    // The ComprobarArt check is skipped in modify mode. plArtRepe is then used
                    // with whatever value it already holds.
                    if (!plFichaModifica) {
                        ComprobarArt(oPedidosLin.getPed());
                    }
                    if (!plArtRepe) {
                        // Existing lines always open in modify mode ("1") with subline 0.
                        DialogoLin(oPedidosLin.getTeleventa(), "1", iLinea, 0);
                    } else {
                        NoRepeArt();
                    }
                } else {
                    AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
                    plNoNego = true;
                }
            } else {
                AvisoChulo("Leyendo articulo pedido", "Objeto Art\u00edculo err\u00f3neo", "");
            }
        } else {
            AvisoChulo("Leyendo linea pedido", "Objeto Linea err\u00f3neo", "");
        }
    }

    @Override
    public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {

        // Cleared on every submit. Only "ReGrabar" sets it again, from lExceDto.
        plSumaAuto = false;
        // Lets the screen orientation follow the activity beneath this one again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();
        // The action is compared after trimming. Any other value skips all three branches but
        // still runs the common steps below.
        if (arg.trim().equals("Grabar")) {
            // The card is cleared and reloaded only after the new line is saved, then the shared
            // parameters are stored.
            NuevaLinea(oPedidosLin, lExceDto, lExcePre);
            LimpiarFicha();
            CargaFicha();
            GrabaParamShared();
        } else {
            if (arg.trim().equals("ReGrabar")) {
                // Article, presentation and quantity are updated only when the rewrite succeeds.
                if (RegrabaLinea(oPedidosLin)) {
                    pcArt = oPedidosLin.getArticulo();
                    pcPress = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());
                    plSumaAuto = lExceDto;
                    GrabaCantidad(oPedidosLin.getCan());
                    PintarVista();
                }
            } else {
                if (arg.trim().equals("Cancelar")) {
                    // Only a line created for this dialog is removed. An existing line is left as
                    // it was.
                    if (plAltaLinea) {
                        AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
                    }
                    PintarVista();
                }
            }

        }

        // Runs for every action, including unknown ones.
        Cancelar();

        if (customDialog3 != null) {
            customDialog3.dismiss();
            // The list is refilled only when no notice has been shown yet and the fragment is not
            // in modify mode ("1").
            if (!plYaAviso && !pcModi.equals("1")) {
                llenalist();
            }
        }

        ArtiDialogo.dismiss();

        if (plContinuaWS) {
            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
            iNoti.putExtra("pcShURL", pcShURL);
            iNoti.putExtra("pcPantalla", "FrmFicha2");
            iNoti.putExtra("pcCliente", pcCli);
            // pcShEmpresa and pcshDelegacion must hold integers, or parseInt throws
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

    private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl) {
        boolean lContinua = true;
        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO \u00bfDesea continuar?", getActivity());
            // plResul is read right after AvisoYN. Continuing with an inactive article (situacion
            // 0) depends on it being true.
            if (!plResul) {
                lContinua = false;
            }
        }
        // An empty CIF blocks the line unless the client type is 9.
        if (oCliente.getCif().equals("") && (oCliente.getTipoCli() != 9)) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

        // The reservation is read even when a check above has already stopped the dialog.
        oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

        if (lContinua) {
            //--------------------------------------------------------------------
            String cTienePrese = "0";
            ArtiDialogo = new ArtiDialogFragment();
            // Results come back to this fragment through setOnSubmitListener.
            ArtiDialogo.mListener = this;
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            // The dialog cannot be dismissed by back or outside touch. It closes only through
            // setOnSubmitListener, which calls dismiss on it.
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plDtoMercancia = false;
            if (TienePrese(oArticulo.getCodigo())) {
                cTienePrese = "1";
            }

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
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;

            ArtiDialogo.oPedidosCab = oPedidosCab;

            ArtiDialogo.plPedImp = false;
            // Without ArtiDat the dialog gets a null ArtiDat and an empty class string.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }

            ArtiDialogo.pcClasesCLI = pcClasesCLI;
            // The temporary line object is cleared before each dialog, so no TmpONE data from a
            // previous article is passed on.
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
            // Takes the 31st character of the agent's VAR string, so VAR must be at least 31
            // characters long or substring throws StringIndexOutOfBoundsException.
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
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
            ArtiDialogo.pcAgeVar = oAgente.getVAR();

            ArtiDialogo.pcExclusivo = "0";

            // Modify mode: the stored line and subline are reused, and SRCD is marked only when
            // the televenta flag is exactly "1" after trimming.
            if (cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = iLin;
                ArtiDialogo.piSubLinea = iSubl;
                ArtiDialogo.plYaGrabada = true;
                if (cSRCD.trim().equals("1")) {
                    ArtiDialogo.plSRCDLin = true;
                } else {
                    ArtiDialogo.plSRCDLin = false;
                }

                if (oPedidosLin != null) {
                    ArtiDialogo.oPedidosLin = oPedidosLin;

                    // The values before editing are kept both here and in the dialog, so later
                    // handling can compare them with what the user enters.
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
            } else {
                // New line: line, subline and all "before" values are zero or empty.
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
            ArtiDialogo.show(getFragmentManager(), "");
        } else {
            NoRepeArt();
            // plArtRepe stays true after this, so LineaArticulo then calls NoRepeArt instead of
            // opening the line dialog.
            plArtRepe = true;
        }
    }
}
