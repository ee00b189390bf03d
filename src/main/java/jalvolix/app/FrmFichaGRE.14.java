package jalvolix.app;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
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
import jalvolix.beans.General;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.TmpONE;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener,
        ArtiDialogFragment.onSubmitListener {

    int piSSpOrden;
    Spinner spOrdena;
    TableLayout tabLinFija;
    ArtiDialogFragment ArtiDialogo;
    private Articulo oArticulo;
    private Articulo oReserva;
    private static String pcFichaCriterio;
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorRenta gestorRENTA;
    private GestorTmpONE gestorONE;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;

    private String pcFam;
    private String pcFilaPulsada;
    private boolean plOrdenArtiDes;
    private boolean plOrdenArtiCod;
    private boolean plOrdenArtiFam;
    boolean plAmarillo;
    private boolean plHayImg;
    private int piDE;
    private static float pdShNumero;
    private PedidosLin oPedidosLin;
    boolean plYapulsado=false;
    private Cliente oCliente;
    private TmpONE oTmpONE;
    private General oGeneral;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private ArtiDat oArtiDat;
    private String pcCli;
    boolean plResul=false;
    boolean plArtRepe=false;
    boolean plYaAvisoArt=false;
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static String pcShLicencia;
    private static String pcShURL;
    private static String pcshDelegacion;
    private static String pcShEmpresa;
    private String pcTipoTRZ;
    private String pcProvNota;
    float pdPreAntes;
    float pdDtoAntes;
    float pdCanAntes;
    int piUndAntes;
    String pcRecuAntes;
    private String pcClasesCLI;
    private Handler handler = null;
    private Dialog customDialog2 = null;
    private boolean plAltaLinea;
    private boolean plshServicioGPS = false;

    //----------------------------------------
    // Lee los Parametros guardados en el Shared
    //----------------------------------------
    private boolean LeeParamShared() {
        try {
            SharedPreferences prefeInd;
            prefeInd = getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
            piSSpOrden = prefeInd.getInt("spOrden", 0);
            // Only positions 0 and 1 of the sort spinner are accepted; any other stored value
            // falls back to 0.
            if (piSSpOrden>1) piSSpOrden=0;

            boolean lRes = true;

            //Lee parametros de Configuracion
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            plOrdenArtiDes = prefe.getBoolean("desFich", false);
            plOrdenArtiCod = prefe.getBoolean("codFich", true);
            plOrdenArtiFam = prefe.getBoolean("famFich", false);
            plAmarillo = prefe.getBoolean("fichaColor", true);
            // At least one sort flag must be on, so code order is forced when all three are false.
            if (!plOrdenArtiDes && !plOrdenArtiCod && !plOrdenArtiFam) {
                plOrdenArtiCod = true;
            }
            return lRes;
        } catch (Exception e) {
            // Any failure reading preferences is reported as false. On success the result is
            // always true.
            return false;
        }
    }

    //----------------------------------------
    // Guarda los Parametros en el Shared
    //----------------------------------------
    private void GrabaParamShared() {
        try {
            SharedPreferences prefeInd;
            prefeInd = getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
            // commit() writes synchronously. Errors are ignored, so a failed save just keeps the
            // previous order.
            prefeInd.edit().putInt("spOrden",spOrdena.getSelectedItemPosition())
                    .commit();
        } catch (Exception e) {
        }
    }


    private void ComprobarArt(String cPedidos) {
        Cursor c;
        String cQuery;
        String[] args;

        if (!cPedidos.equals("")) {
            // The presentation is an int from the article and goes straight into the SQL. Only
            // televenta = '0' lines count as already in the document.
            cQuery = "SELECT  fcPed, fcArticulo, fiPress " +
                    "FROM PEDIDOSLIN " +
                    "WHERE fcPed = ? " +
                    "AND fcArticulo = ? " +
                    "AND fiPress = " + oArticulo.getPrese() + " " +
                    "AND fcTeleventa = '0'";
            args = new String[]{cPedidos, oArticulo.getCodigo()};
        } else {
            // With no order number, the query matches lines whose fcPed is the empty string rather
            // than ignoring the column.
            cQuery = "SELECT  fcPed, fcArticulo, fiPress " +
                    "FROM PEDIDOSLIN " +
                    "WHERE fcPed = '' " +
                    "AND fcArticulo = ? " +
                    "AND fiPress = " + oArticulo.getPrese() + " " +
                    "AND fcTeleventa = '0'";
            args = new String[]{oArticulo.getCodigo()};
        }

        c = db.rawQuery(cQuery, args);

        if (c.moveToFirst()) {
            // plYaAvisoArt is set before the dialog opens so the Yes button closes it on the first
            // tap.
            plArtRepe = true;
            plYaAvisoArt = true;
            // With licence "CHC" and a provider note, the user only gets a notice and no choice,
            // so plArtRepe stays true.
            if (pcShLicencia.trim().equals("CHC") && !pcProvNota.trim().equals("")) {
                AvisoChulo("", "Articulo ya en documento", "");
                plArtRepe = true;
            } else {
                DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?", true);
            }
        } else {
            plArtRepe = false;
        }
    }

    public void DialogoAvisoArt(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        try {
            // Only one notice dialog exists at a time, so a previous one is closed before it is
            // replaced.
            if (customDialog2 != null) customDialog2.dismiss();

            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);

            //titulo
            TextView tvTitu = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            //mensaje
            TextView tvMensa = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            //mensaje
            TextView tvMensa2 = (TextView) customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);


            LinearLayout lybtYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button btNo = (Button) customDialog2.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing No leaves the article flagged as repeated, so the caller treats it
                    // as not to be added.
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();

                }
            });

            Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap after the flag has been cleared only re-arms it. ComprobarArt
                    // sets the flag before opening the dialog, so a Yes there closes on the first
                    // tap and marks the article as not repeated.
                    if (plYaAvisoArt) { //Solo cierra si el aviso sigue activo
                        plYaAvisoArt = false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    } else {
                        plYaAvisoArt = true;
                    }
                }
            });



            Button btAcep = (Button) customDialog2.findViewById(R.id.btAceptar);
            btAcep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });



            customDialog2.show();
            if (lYesNo) {
                try {
                    // The nested message loop keeps this call from returning while the Yes/No
                    // dialog is open. The only exit handled here is a RuntimeException, after
                    // which the dialog is dismissed. The Accept-only variant returns straight
                    // after show().
                    Looper.loop();
                } catch (java.lang.RuntimeException ex) {
                    customDialog2.dismiss();
                }
            }
        } catch (Exception ex) {
            customDialog2.dismiss();
        }
    }


    public void NoRepeArt() {
        plYapulsado = false; //Reseteo

        String pcFam2 = "";
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();

        // Only a line that was being added is cancelled here. An existing line being edited is
        // left in the order.
        if (plAltaLinea) {
            AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
        }
        pcFam = String.valueOf(oPedidosLin.getFam());

        // The criterio picks which grouping of the line selects the family row: "0" getDiv, "1"
        // getFam, "2" getGru, "3" getSecc, "4" getFab, "5" getMar. Any other value keeps getFam.
        if (pcFichaCriterio.trim().equals("0")) {pcFam = String.valueOf(oPedidosLin.getDiv());}
        if (pcFichaCriterio.trim().equals("1")) {pcFam = String.valueOf(oPedidosLin.getFam());}
        if (pcFichaCriterio.trim().equals("2")) {pcFam = String.valueOf(oPedidosLin.getGru());}
        if (pcFichaCriterio.trim().equals("3")) {pcFam = String.valueOf(oPedidosLin.getSecc());}
        if (pcFichaCriterio.trim().equals("4")) {pcFam = String.valueOf(oPedidosLin.getFab());}
        if (pcFichaCriterio.trim().equals("5")) {pcFam = String.valueOf(oPedidosLin.getMar());}



        // Each row needs a non-null tag and a TextView first cell. Only cell 0 is compared with
        // pcFam. If no row matches, pcFilaPulsada keeps its previous value.
        for (int i = 0; i < tabLinFija.getChildCount(); i++) {
            View row = tabLinFija.getChildAt(i);
            String lcFilaPulsada = row.getTag().toString();
			ViewGroup vg3 = (ViewGroup) row;
            //Ahora buscar la familia de la linea
            for (int ic = 0; ic < vg3.getChildCount(); ic++) {
                TextView txtCell = (TextView) vg3.getChildAt(ic);
                if (ic == 0) {
                    pcFam2 = txtCell.getText().toString();
                    break;
                }
            }
            if (pcFam.equals(pcFam2)) {
                pcFilaPulsada = lcFilaPulsada;
                break;
            }
        }

        // The view is repainted for the line's family before the edit state is cleared by
        // Cancelar.
        PintarVista(pcFam, 2, 1);
        Cancelar();
    }


    private void DialogoLin2(String cSRCD, String cModi, int iLin, int iSubl, String cCod, int iPress){
        //cModi =0 si es una linea nueva, 1=Si vengo a modificar una existente

        String cTienePrese="0";
        String cNoVendido="0";
        String cQuery;
        int iNumCount;
        boolean lContinua=true;
        Cursor rdr4;



        oArticulo = gestorART.leeArt(cCod, String.valueOf(iPress), true);

        // These checks run one after another without stopping, so several notices can appear. Any
        // of them failing stops the article dialog and calls Cancelar instead.
        if (oArticulo.getSituacion()==0){
            AvisoYN(oArticulo.getDes(),"Articulo INACTIVO ¿Desea continuar?", getActivity());
            // AvisoYN leaves the user's answer in plResul; a No on an inactive article stops the
            // entry.
            if (!plResul){ lContinua=false;}
        }

        // A client with an empty CIF or TipoCli 9 cannot take lines.
        if (oCliente.getCif().equals("") || oCliente.getTipoCli()==9  ){
            AvisoChulo("","Cliente sin cif","");
            lContinua=false;
        }

        // No se continua si hay una recarga sin finalizar
        // ------------------------------------------------------------
        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

        if (lContinua) {
            //Comprobar si el articulo es no vendido
            if (oAgente.getVAR().substring(0, 1).trim().equals("1")) {
                if (pcProvNota.trim().equals("")) {
                    cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli" +
                            " WHERE EstCli.fcEstCli = ? " +
                            "AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE()) + " " +
                            "AND EstCli.fcEstArt = ? " +
                            "AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());

                    rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) {
                        cNoVendido = "1";
                    }
                } else {
                    // Con nota de proveedor se consulta NESTCLI
                    // ------------------------------------------------------------
                    cQuery = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI" +
                            " WHERE NESTCLI.fcNEstCli = ? " +
                            "AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE()) + " " +
                            "AND NESTCLI.fcNEstArt = ? " +
                            "AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) {
                        cNoVendido = "1";
                    }
                }
            }

            String cPromInt;

            oReserva = gestorART.DatosReserva(pcCli,piDE,oArticulo.getCodigo(),oArticulo.getPrese());//Reserva del articulo


            // Any earlier article dialog is closed first, so only one is ever shown from this
            // fragment.
            if (ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo=null;
            }
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia=false;

            if (TienePrese(oArticulo.getCodigo())) {
                cTienePrese = "1";
            }

            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;


            ArtiDialogo.oCliente = oCliente;
            cPromInt = oCliente.getPromInt();

            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva; //Reserva del articulo
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese()); //Provision del articulo

            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.plPedImp=false;

            // The presentation is zero-padded to three digits for this lookup, e.g. 5 becomes
            // "005". Without ArtiDat the dialog gets null and an empty class string.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }

            ArtiDialogo.pcClasesCLI = pcClasesCLI;

            //Leemos la tabla TMPONE --> Registro 1
            oTmpONE = gestorONE.leeInd(1);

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


            ArtiDialogo.piDeciCan=oGeneral.getDeciCan(); //Decimales de la cantidad
            ArtiDialogo.piDeciDto=oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre=oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV=oGeneral.getDeciPV();

            ArtiDialogo.pcCliPromInt = cPromInt;
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun(); //Funcionalidad de la licencia
            ArtiDialogo.pcUsuFUN = oAgente.getFUN(); //Funcionalidad del Usuario
            ArtiDialogo.pcUsuVAR = oAgente.getVAR(); //Variables del Usuario
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS(); //Variables web service agente
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt =  (oAgente.getNomArt());
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari(); //Tarifa del pedido
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases(); //	Envases
            ArtiDialogo.plHayImg = plHayImg; // Icono imagenes en articulo
            ArtiDialogo.pcTipoPV =   oPedidosCab.getTipoPV(); //Tipo PV del pedido
            ArtiDialogo.pcPV =   oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR =   oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR =   oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = cTienePrese;
            ArtiDialogo.pcGesCAM =   oAgente.getCAM();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;
            ArtiDialogo.pcTarifaMin =  oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto =  oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido =  cNoVendido;
            ArtiDialogo.plFicha=true;
            ArtiDialogo.pcShEmpresa =  pcShEmpresa;
            ArtiDialogo.pcshDelegacion =  pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            ArtiDialogo.pcExclusivo =  "0";


            // Anything other than "1" is treated as a new line, so the previous values and line
            // numbers are reset to zero. On a modification they are not set here.
            if (!cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "0";
                piUndAntes=0;
                pdCanAntes=0;
                pdPreAntes=0;
                pdDtoAntes=0;
                pcRecuAntes="";

                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes=0;
                ArtiDialogo.pdCanAntes=0;
                ArtiDialogo.pdPreAntes=0;
                ArtiDialogo.pdDtoAntes=0;
                ArtiDialogo.pcRecuAntes="";

            }

            // The dialog cannot be cancelled and reports back through mListener, which is this
            // fragment.
            ArtiDialogo.show(getFragmentManager(), "");
        }else {
            Cancelar();
        }
    }

}
