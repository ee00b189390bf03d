package jalvolix.app;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorNECli;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.EstCli;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.NEstCli;
import jalvolix.beans.PedidosCab;
import jalvolix.ficha.ObservableScrollView;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;
import jalvolix.uti.DialogoAcotaFicha;

/**
 * This is the client ficha screen. Fixed and scrollable tables share their scrolling through
 * ScrollViewListener, and rows are ordered by the spinner and narrowed by the filter dialog.
 */
public class FrmFicha extends Fragment
        implements View.OnClickListener,ScrollViewListener, ArtiDialogFragment.onSubmitListener{
    private TableRow.LayoutParams wrapWrapTableRowParams;

    Spinner spOrdena;
    public TextView tvOrdena;
    TableLayout tabCabFija;
    TableLayout tabCabScroll;
    TableLayout tabLinFija;
    TableLayout tabLinScroll;
    private LinearLayout lyPie;
    private int piPantawidth, piPantaheight;
    private float pfPantaDensity;
    /**
     * These are the large-screen defaults, overridden in onCreateView for small screens.
     */
    private int[] tabLinFijaWidths = {30, 7};
    private int[] scrollableColumnWidths = {30, 7};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;

    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private SQLiteDatabase db;
    private Button btCancelar, btnEstad, btnSinConsum;
    int piSSpOrden;
    private ArrayAdapter<String> OrdenAdapter;
    /**
     * Each entry's index is the position handled by the switch in onItemSelected. Reordering or
     * inserting entries here needs the same change there.
     */
    private final String[]		Orden={"Codigo","Descripcion","Division","Familia/SubFamilia","Grupo","Seccion","Fabricante","Marca"};
    private String pcOrden = "";
    private String pcFiltro = "";
    private String pcCli, pcWSAgente;
    private int piDE;
    private GestorArt gestorART;
    private GestorNECli gestorNECli;
    private GestorTmpIvas gestorTMPIVAS;
    private Cliente oCliente;
    private General oGeneral;
    private int piTabNego;
    private int piTivCli;
    /**
     * Being static, these values are shared by every instance of this fragment.
     */
    private static int piShEjer,piShCentro;
    private String pcDos;
    private static String pcShSerie,pcShPedido,pcShEmisor,pcModi,pcShURL, pcShEmpresa, pcshDelegacion;
    private static float pdShNumero;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private String pcProvNota,pcTipoTRZ, pcCliEnvio;
    private boolean plNotaE = false;
    private int piXXRuta,piXXOrden;
    private final ArrayList<String> ArrOrden=new ArrayList<>();
    private boolean plYaAviso = false;
    private GestorOrdRutas gestorORDRUT;
    public DialogoAcotaFicha.Acotaciones myListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.pantalla_ficha,container,false);
        lyPie= view.findViewById(R.id.lyPie);
        tvOrdena = view.findViewById(R.id.tvOrdena);
        spOrdena=view.findViewById(R.id.spOrdena);
        try{
            ArrOrden.addAll(Arrays.asList(Orden));

            OrdenAdapter=new ArrayAdapter<>(getActivity(),R.layout.item_spficha,ArrOrden);
            OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spOrdena.setAdapter(OrdenAdapter);
        }catch (Exception e){
            AvisoChulo("Gestión de ficha","Error cargando spinnerOrd","");
        }
        new OnOpenListener(spOrdena) {

            @Override
            public void onOpen() { pintacolorTV(true); }

            @Override
            public void onClose() { pintacolorTV(false);}
        };
        spOrdena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String cOrden="";
                switch(position){
                    //Codigo
                    case 0:
                        // plNotaE picks the FichaGreN columns over FichaGre. It must be set (see
                        // the provider check below) before the first selection fires, or the wrong
                        // table is used for ordering.
                        if(plNotaE){
                            cOrden="ORDER BY FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    //Descripcion
                    case 1:
                        cOrden="ORDER BY Articulos.fcArtDes";
                        break;
                    //Division
                    case 2:
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtDiv, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtDiv, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 3:
                        //Familia SubFamilia
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 4:
                        //Grupo
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtGru, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtGru, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 5:
                        //Seccion
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtSecc, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtSecc, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 6:
                        //Fabricante
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtFab, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtFab, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 7:
                        //Marca
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtMar, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtMar, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    // This matches case 0, so an unexpected position falls back to ordering by
                    // code.
                    default:
                        if(plNotaE){
                            cOrden="ORDER BY FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;

                }
                // Reloading happens only when the ORDER BY text changes, so a repeated selection
                // of the same entry does no work. Since pcOrden starts empty, the first selection
                // always loads the ficha and saves the choice.
                if(!pcOrden.trim().equals(cOrden.trim())){
                    pcOrden=cOrden;
                    LimpiarFicha();
                    CargaFicha();
                    GrabaParamShared();
                }
                // The highlight is cleared after every selection, whether or not the order
                // changed.
                pintacolorTV(false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                pintacolorTV(false);

            }
        });

        myListener = new DialogoAcotaFicha.Acotaciones() {
            @Override
            public void finDialogoCC(String cFiltro, boolean lValido) {
                try{
                    // Only a confirmed dialog with a filter that differs after trimming reloads
                    // the ficha. Any exception during the reload is swallowed.
                    if(lValido && !pcFiltro.trim().equals(cFiltro.trim())){
                        pcFiltro=cFiltro;
                        LimpiarFicha();
                        CargaFicha();
                    }
                } catch (Exception ignored) {
                }
            }
        };

        btCancelar=view.findViewById(R.id.btnSalir);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Salida();
            }
        });
        btnEstad=view.findViewById(R.id.btnEstad);
        btnEstad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                consultaEstadisticas();
            }
        });
        wrapWrapTableRowParams=new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // get screen dimensions
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These hold raw pixels from DisplayMetrics, not dp.
        float dpHeight = displayMetrics.heightPixels;
        float dpWidth = displayMetrics.widthPixels;
        pfPantaDensity=displayMetrics.density;

        piPantawidth = (int) dpWidth;
        piPantaheight = (int) dpHeight;
        // A screen under 1000 px in either dimension counts as small. It gets 60 px rows at
        // density 2.0 or above and 40 px rows below that, plus wider 35/11 column weights.
        if(piPantawidth< 1000 || piPantaheight< 1000){
            if(pfPantaDensity>=2.0){
                fixedRowHeight = 60;
                fixedHeaderHeight =60;
            }else {
                fixedRowHeight = 40;
                fixedHeaderHeight =40;
            }
            tabLinFijaWidths = new int[]{35, 11};
            scrollableColumnWidths = new int[] { 35,11 };
        }
        sc1=view.findViewById(R.id.sc1);
        sc1.setScrollViewListener(this);
        sc2=view.findViewById(R.id.sc2);
        sc2.setScrollViewListener(this);
        tabCabFija = view.findViewById(R.id.table_headerf);
        tabCabScroll = view.findViewById(R.id.table_headers);
        tabLinFija = view.findViewById(R.id.fixed_column);
        tabLinScroll = view.findViewById(R.id.scrollable_part);
        // Each step needs the previous one. The first failure shows its own warning and skips the
        // rest.
        if(AbrirBD()){
            leeParametros();
            CargaGestores();

            if(CargaGenerales()){
                pcCliEnvio=oGeneral.getSelCli();
                // This takes the single character at index 12 and throws if getFun() is shorter
                // than 13 characters.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                if (CargaAgente()) {
                    /* oAgente cargado */
                    CargaTabRenta();

                    pcWSAgente=oAgente.getcVarWS();
                    // pcShEmisor must hold an integer text, or parseInt throws before the order is
                    // read.
                    if(leePedido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero)){
                        AjustarCeldas();
                        pcCli=oPedidosCab.getCliente();
                        piDE=oPedidosCab.getDE();
                        pcProvNota=oPedidosCab.getProveedor();
                        // A non-blank provider marks the order as a nota, which switches every
                        // ordering to the FichaGreN columns.
                        if(!pcProvNota.trim().equals("")){
                            plNotaE=true;
                        }
                        // The VAT type is set up from the order's date and fiscal regime.
                        piTivCli=gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
                        pcDos=oPedidosCab.getDos();
                        piXXRuta=0;
                        piXXOrden=0;
                        // With "2" the delivery route is used and with "3" the movement route. Any
                        // other value leaves both route and visit order at 0.
                        if(pcCliEnvio.trim().equals("2")){
                            piXXRuta=oPedidosCab.getRutRepa();
                            piXXOrden=gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
                        }
                        if(pcCliEnvio.trim().equals("3")){
                            piXXRuta=oPedidosCab.getRutMov();
                            piXXOrden=gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
                        }
                        if(CargaCliente()){
                            /*Cliente cargado*/
                            CargaClasesCLI();
                            // Without a provider the client's own table is used. With one, a table
                            // is only taken when the client is linked; otherwise piTabNego keeps
                            // its current value.
                            if (pcProvNota.equals("")) {
                                piTabNego=oCliente.getTabNego();
                            } else {
                                // DE is zero-padded to three digits, e.g. 5 becomes "005".
                                int iesVinc=gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
                                if(iesVinc!=0){
                                    piTabNego= gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
                                }
                            }


                            // With saved parameters the ficha is not loaded here. setSelection
                            // leads to onItemSelected, and that loads it because pcOrden is still
                            // empty and differs from any order.
                            if(LeeParamShared()){
                                spOrdena.setSelection(piSSpOrden);
                            } else {
                                if(!CargaFicha()){
                                    AvisoChulo("Gestión de ficha","Error Cargando datos ficha","");
                                }
                            }
                        }else{
                            AvisoChulo("Gestión de ficha","Error Carga cliente","");
                        }
                        if(TieneNotifica()) {
                            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
                            iNoti.putExtra("pcShURL", pcShURL);
                            iNoti.putExtra("pcPantalla", "FrmFicha");
                            iNoti.putExtra("pcCliente", pcCli);
                            iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                            iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                            iNoti.putExtra("piEjercicio", piShEjer);
                            iNoti.putExtra("piDE", piDE);
                            iNoti.putExtra("piAge",oAgente.getCodigo());
                            iNoti.putExtra("plAutomati",true);
                            ReturnNoti.launch(iNoti);
                        }
                        // A non-blank message means the client has reservations, and it is shown
                        // in a dialog.
                        String cMensReser= gestorART.TieneReservas(pcCli,piDE);
                        if(!cMensReser.trim().equals("")){
                            DialogoReservas("RESERVAS",cMensReser,"",false);
                        }

                    }else{
                        AvisoChulo("Gestión de ficha","Error leyendo pedido","");
                    }
                }else{
                    AvisoChulo("Gestión de ficha","Error Carga agente","");
                }
            }else{
                    AvisoChulo("Gestión de ficha","Error cargando generales","");
            }
        }else{
            AvisoChulo("Gestión de ficha","Imposible abrir BD","");
        }
        OcultaTeclado();
        // llenalist runs only when no warning has been shown and pcModi is not "1".
        if(!plYaAviso && !pcModi.equals("1")){
            llenalist();
        }
        btnSinConsum=view.findViewById(R.id.btnSinConsumirFicha);
        btnSinConsum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                consultaSinConsumir();
            }
        });
        int liDias=0;

        // The three characters at indexes 26 to 28 are used as a day count only when numeric.
        // Otherwise liDias stays 0 and the button is hidden.
        if(MdShared.isNumerico(oAgente.getcVarWS().substring(26, 29),0)){
            liDias =StringToInteger(oAgente.getcVarWS().substring(26, 29));
        }
        // The button is hidden when neither statistics source has unconsumed articles
        if(liDias!=0 && oAgente.getcVarWS().substring(25, 26).trim().equals("1")) {
            if(!EstCli.artSinConsum(db, getActivity(), pcCli, piDE, liDias)
                    && !NEstCli.artSinConsum(db, getActivity(), pcCli, piDE, liDias)){
                btnSinConsum.setVisibility(View.GONE);
            }
        } else{
            btnSinConsum.setVisibility(View.GONE);
        }

        return view;
    }



}
