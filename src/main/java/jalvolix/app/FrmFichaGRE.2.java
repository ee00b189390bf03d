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
 * Fragment that shows the ficha as two tables, a fixed column beside a part that scrolls, with
 * sort, filter, statistics and unconsumed-article actions. It loads the order, agent, client and
 * ficha data in a fixed order when its view is created.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener,
        ScrollViewListener,ArtiDialogFragment.onSubmitListener  {

    private static String pcFichaCriterio;
    private static String pcModi;
    private static String pcShEmisor;
    private static String pcShEmpresa;
    private static String pcShPedido;
    private static String pcShSerie;
    private static String pcShURL;
    private static String pcshDelegacion;
    private static float pdShNumero;
    private static int piShCentro;
    private static int piShEjer;
    /**
     * Positions in this array are the indexes the sort spinner's listener switches on: 0 sorts by
     * code and 1 by description.
     */
    private final String[] Orden = new String[] {"Codigo","Descripcion"};
    private float pfPantaDensity;
    private String pcDos,pcTipoTRZ;
    private General oGeneral;
    private String pcCliEnvio;
    private int piXXRuta;
    private int piXXOrden;
    int piSSpOrden;
    Spinner spOrdena;
    public TextView tvOrdena;
    public DialogoAcotaFicha.Acotaciones myListener;
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorNECli gestorNECli;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorOrdRutas gestorORDRUT;
    private PedidosCab oPedidosCab;
    private String pcCli,pcProvNota,pcWSAgente;
    private Agente oAgente;
    private Cliente oCliente;
    private int piTabNego;
    private int piTivCli;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private int piPantawidth, piPantaheight;
    /**
     * These sizes are the defaults for larger screens. onCreateView replaces them when either side
     * of the display is under 1000 pixels.
     */
    private int[] tabLinFijaWidths={30,7};
    private int[] scrollableColumnWidths={30,7};
    private int fixedHeaderHeight =80;
    private int fixedRowHeight = 80;
    private String pcOrden="";
    private String pcFiltro="";
    private final ArrayList<String> ArrOrden = new ArrayList<>();
    private int piDE;
    private ArrayAdapter<String> OrdenAdapter;
    boolean plYaAviso=false;
    private boolean plNotaE=false;
    private Button btCancelar,btnEstad,btnSinConsum;
    private LinearLayout lyPie;
    private ObservableScrollView sc1 = null, sc2 = null;
    TableLayout tabCabFija, tabCabScroll,tabLinFija,tabLinScroll;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pantalla_ficha, container, false);

        lyPie=(LinearLayout) view.findViewById(R.id.lyPie);
        tvOrdena=(TextView) view.findViewById(R.id.tvOrdena);
        spOrdena=(Spinner)view.findViewById(R.id.spOrdena);

        try {
            ArrOrden.addAll(Arrays.asList(Orden));
            OrdenAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spficha, ArrOrden);
            OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spOrdena.setAdapter(OrdenAdapter);
        } catch (Exception e) {
            AvisoChulo("Gestión de ficha","Error cargando spinnerOrd","");
        }

        //Ordena OnOpen / Onclose()
        new OnOpenListenerSpin(spOrdena) {
            @Override
            public void onOpen() {
                pintacolorTV(true);
            }

            @Override
            public void onClose() {
                pintacolorTV(false);
            }
        };

        spOrdena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                String cOrden="";

                // plNotaE picks the FichaGreN columns instead of the FichaGre ones in every
                // branch, so it must already be set when a selection arrives.
                switch (index) {
                    case 0:
                        if (plNotaE) {
                            cOrden=" ORDER BY FichaGREN.fiChagNFam, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            cOrden=" ORDER BY FichaGRE.fiChagFam, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 1:
                        if (plNotaE) {
                            cOrden=" ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            cOrden=" ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        // For the description sort, pcFichaCriterio "0" to "5" chooses the
                        // grouping table that leads the sort. Any other value keeps the Familias
                        // order set just above.
                        if (pcFichaCriterio.trim().equals("0")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Divisiones.fcInlNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Divisiones.fcInlNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("1")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("2")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Grupos.fcGruNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Grupos.fcGruNombre, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("3")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Secciones.fcSecDescripcion, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Secciones.fcSecDescripcion, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("4")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Fabricantes.fcFabNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Fabricantes.fcFabNombre, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("5")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Marcas.fcMarDescripcion, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Marcas.fcMarDescripcion, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        break;
                    default:
                        if (plNotaE) {
                            cOrden=" ORDER BY FichaGREN.fiChagNFam, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            cOrden=" ORDER BY FichaGRE.fiChagFam, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                }

                // Si el orden cambia se recarga la ficha

                if (! pcOrden.trim().equals(cOrden.trim())) {
                    pcOrden = cOrden;
                    LimpiarFicha();
                    CargaFicha();
                    GrabaParamShared();
                }
                // The label colour is reset after every selection, because onClose alone does not
                // cover a selection made without opening the list.
                pintacolorTV(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                pintacolorTV(false);
            }
        });


        // Necesario para el fin de los dialogos de acotación y orden
        myListener = new DialogoAcotaFicha.Acotaciones() {
            @Override
            public void finDialogoCC(String Filtro, boolean lValido) {
                try {
                    // The ficha is reloaded only for a valid filter that differs from the current
                    // one after trimming. Unlike a sort change, a new filter is not saved with
                    // GrabaParamShared, and any exception during the reload is ignored.
                    if (lValido && !pcFiltro.trim().equals(Filtro.trim())) {
                            pcFiltro= Filtro;
                            LimpiarFicha();
                            CargaFicha();
                    }
                } catch (Exception e) {
                }
            }
        };


        // Botón Salir
        btCancelar = (Button) view.findViewById(R.id.btnSalir);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });

        // Botón Estadísticas
        btnEstad=(Button) view.findViewById(R.id.btnEstad);
        btnEstad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consultaEstadisticas();
            }
        });

        wrapWrapTableRowParams = new TableRow.LayoutParams
                (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        // Obtener el conjunto de datos de display
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Densidad de Píxeles
        pfPantaDensity = metrics.density;

        // Pantallas pequeñas (ancho y alto en pixeles)
        piPantawidth=(int)(metrics.widthPixels);
        piPantaheight=(int)(metrics.heightPixels);
        // A display counts as small when either side is under 1000 pixels. For example, 720x1280
        // at density 2.0 gives rows and headers of 60 and column widths of 35 and 11, and at
        // density 1.5 the rows become 40.
        if (piPantawidth<1000 || piPantaheight < 1000) {
            if (pfPantaDensity>=2.0) {
                fixedRowHeight = 60;
                fixedHeaderHeight=60;
            } else {
                fixedRowHeight = 40;
                fixedHeaderHeight=40;
            }
            tabLinFijaWidths= new int[]{35, 11};
            scrollableColumnWidths=new int[]{35, 11};
        }

        // Configurar el Objeto Scrollable
        sc1 = (ObservableScrollView) view.findViewById(R.id.sc1);
        // Both scroll views report to this fragment, so one listener sees the movement of either
        // side of the table.
        sc1.setScrollViewListener(this);
        sc2 = (ObservableScrollView) view.findViewById(R.id.sc2);
        sc2.setScrollViewListener(this);

        tabCabFija = (TableLayout)view.findViewById(R.id.table_headerf);
        tabCabScroll = (TableLayout)view.findViewById(R.id.table_headers);
        tabLinFija = (TableLayout)view.findViewById(R.id.fixed_column);
        tabLinScroll = (TableLayout)view.findViewById(R.id.scrollable_part);

        // Each loading stage below runs only if the one before it succeeded, and a failure shows
        // its own message. The keyboard hiding and llenalist at the end still run whatever happens
        // here.
        if (AbrirBD()) {

            // Leer parametros BD
            leeParametros();

            btnSinConsum = (Button) view.findViewById(R.id.btnSinConsumirFicha);

            btnSinConsum.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    consultaSinConsumir();
                }
            });

            // Carga de los gestores generales (art,numserie,...)
            CargaGestores();

            // Llenado de la tabla generales
            if(CargaGenerales()) {

                pcCliEnvio=oGeneral.getSelCli();
                // Reads the single character at index 12, so getFun() must hold at least 13
                // characters or substring throws.
                pcTipoTRZ=oGeneral.getFun().substring(12, 13); // Tipo Trazabilidad?
                // Llenado de la tabla Agentes
                if (CargaAgente()) {

                    CargaTabRenta();

                    pcWSAgente=oAgente.getcVarWS();

                    // pcShEmisor must be numeric text, because Integer.parseInt throws
                    // NumberFormatException otherwise.
                    if (leePedido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero)) {

                        AjustarCeldas();

                        pcCli=oPedidosCab.getCliente();
                        piDE=oPedidosCab.getDE();
                        pcProvNota=oPedidosCab.getProveedor();
                        // A provider on the order header marks it as an NE note. This flag then
                        // selects the FichaGreN column set in every sort.
                        if (! pcProvNota.trim().equals("")) {
                            plNotaE=true;
                        }

                        piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());

                        pcDos=oPedidosCab.getDos();
                        piXXRuta=0;
                        piXXOrden=0;
                        // When pcCliEnvio is "2", the route and visit order come from getRutRepa,
                        // and when it is "3" they come from getRutMov. For any other value both
                        // stay 0.
                        if (pcCliEnvio.trim().equals("2")) {
                            piXXRuta=oPedidosCab.getRutRepa();
                            piXXOrden=gestorORDRUT.OrdenVisita(oPedidosCab.getRutRepa(),oPedidosCab.getCliente(),oPedidosCab.getDE());
                        }
                        if (pcCliEnvio.trim().equals("3")) {
                            piXXRuta=oPedidosCab.getRutMov();
                            piXXOrden=gestorORDRUT.OrdenVisita(oPedidosCab.getRutMov(),oPedidosCab.getCliente(),oPedidosCab.getDE());
                        }

                        // Llenado de la tabla tbCliente
                        if (CargaCliente()) {
                            CargaClasesCLI();

                            if (pcProvNota.equals("")) {
                                piTabNego=oCliente.getTabNego();
                            } else {
                                // Tabla de negociado que viene de un codigo de cliente nuestro
                                if (gestorNECli.VinculadoCli(oCliente.getCodigo(),String.format(Locale.getDefault(),"%03d",oCliente.getDE()))!=0) {
                                    piTabNego=gestorNECli.TabNego(pcProvNota,oCliente.getCodigo(),String.format(Locale.getDefault(),"%03d",oCliente.getDE()));
                                }
                            }

                            // Aceralos valores siguientes a la descripcion de las familias
                            AceraFamilias();

                            // When saved parameters exist, setting the spinner selection triggers
                            // the listener, which loads the ficha because pcOrden is still empty.
                            // CargaFicha is called directly only when nothing was saved.
                            if(LeeParamShared()) {
                                spOrdena.setSelection(piSSpOrden);
                            } else {
                                if (!CargaFicha()) {
                                    AvisoChulo("Gestión de ficha","Error Cargando datos ficha","");
                                }
                            }

                        }  else {
                            AvisoChulo("Gestión de ficha","Error Carga cliente","");
                        }

                        // SI existen avisos debo mostrarlos y consultar al usuario
                        if (TieneNotifica()) {
                            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
                            iNoti.putExtra("pcShURL", pcShURL);
                            iNoti.putExtra("pcPantalla", "FrmFichaGRE");
                            iNoti.putExtra("pcCliente", pcCli);
                            // The empresa and delegación are sent as integers, so their values
                            // must be numeric text.
                            iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                            iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                            iNoti.putExtra("piEjercicio", piShEjer);
                            iNoti.putExtra("piDE", piDE);
                            iNoti.putExtra("piAge", oAgente.getCodigo());
                            iNoti.putExtra("plAutomati", true);
                            ReturnNoti.launch(iNoti);
                        }

                        // ** Muestra botón de (X días sin consumo)
                        int liDias=0;
                        // Characters 26 to 28 of cVarWS hold the number of days, so "030" gives
                        // 30, and character 25 must be "1" for the check to apply. cVarWS
                        // therefore needs at least 29 characters.
                        if (MdShared.isNumerico(oAgente.getcVarWS().substring(26, 29),0)) {
                            liDias = StringToInteger(oAgente.getcVarWS().substring(26, 29));
                        }
                        if (liDias!=0 && oAgente.getcVarWS().substring(25, 26).trim().equals("1")) {
                            // The button stays visible only when either EstCli or NEstCli reports
                            // articles not consumed within liDias days. Otherwise it is hidden.
                            if (EstCli.artSinConsum(db,getActivity(),pcCli,piDE,liDias) ||
                                    NEstCli.artSinConsum(db,getActivity(),pcCli,piDE,liDias) ) {

                            } else {
                                btnSinConsum.setVisibility(View.GONE);
                            }
                        } else {
                            btnSinConsum.setVisibility(View.GONE);
                        }

                        // ** Muestra Reservas si tuviera
                        String cMensReser=gestorART.TieneReservas(pcCli,piDE);
                        // The reservations dialog appears only when TieneReservas returns a
                        // message that is not blank.
                        if (! cMensReser.trim().equals("")) {
                            DialogoReservas("RESERVAS", cMensReser, "", false);
                        }

                    } else {
                        AvisoChulo("Gestión de ficha","Error leyendo pedido","");
                    }
                } else {
                    AvisoChulo("Gestión de ficha","Error Carga agente","");
                }
            } else {
                AvisoChulo("Gestión de ficha","Error cargando generales","");
            }
        } else {
            AvisoChulo("Gestión de ficha","Imposible abrir BD","");
        }

        // Quitar el teclado
        OcultaTeclado();

        // llenalist runs only while plYaAviso is false and pcModi is not "1".
        if (!plYaAviso) {
            if (! pcModi.equals("1")) {
                llenalist();
            }
        }


        return view;
    }

}
