/*
 * Shows one customer's month-by-month sales and promotion figures, this year against last year, as
 * a list with an optional chart. The figures come from a web service. onCreate reads the customer
 * from the intent extras, builds the service URL from shared preferences and starts
 * WSVentasRegalos with this activity as its listener. FinalCorrectoVR then passes the sales and
 * promotion rows to FormarLista, which fills list_Completa with one total row plus twelve month
 * rows, and list_RegDes with per-promotion month rows under header rows. The list has two modes,
 * kept in plVentas: the summary over list_Completa, and a per-month promotion breakdown that
 * DesgloseRegal builds when a summary row is tapped. Tapping the sales or promotion panel toggles
 * a combined chart that Grafico draws from list_Completa.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jalvolix.WeService.WSVentasRegalos;
import jalvolix.adapters.LinGastosAdapter;
import jalvolix.beans.InfoCli;

import static jalvolix.beans.MdShared.Redondea;

/**
 * Implements WSVentasRegalos.AsyncResponseVR so the service task can report back through
 * FinalCorrectoVR or FinalErrorVR. Each of those dismisses the progress dialog that llamada shows.
 */
public class FrmInfoVenCli extends Activity implements WSVentasRegalos.AsyncResponseVR {

    private final  int     count = 12;

    private TextView      tvTitulo;
    private ListView      lvInfo;
    private Button        btnSalir;
    private TextView      tvVentas,tvVenPorce;
    private TextView      tvVenAnte,tvPrAnte,tvVenActu,tvPrActu;
    private EditText      etPromAA,etVenAA;
    
    private LinearLayout pantalla;
    private LinearLayout lyTit;
    private LinearLayout lyTitan;
    private LinearLayout lyVentas;
    private LinearLayout lyPromo;
    private LinearLayout lyGrafico;
    private LinearLayout lyTotales;

    /**
     * Not final. generateLineData and generateBarData overwrite both labels with "Promos" or
     * "Ventas" plus a year before creating each data set, so these initial values only last until
     * the first chart is built. Being static, the changed text is shared by every instance of this
     * activity.
     */
    private static String GROUP_1_LABEL = "Año ";
    private static String GROUP_2_LABEL = "Año";

    private static final String GROUP_3_LABEL = "Group 3";
    private static final int GROUPS = 2;
    private static final float BAR_WIDTH = 0.4f;
    private static final float BAR_SPACE = 0.02f;
    
    private static final int    MAX_X_VALUE = 13;
    private static final int    MIN_Y_VALUE = -10;
    private static final int    MAX_Y_VALUE = 100;


    private CombinedChart chart;

    /**
     * Customer code, the number passed as "de", and the customer name, all from the intent extras.
     * The code and number go to the web service; the code and name form the title.
     */
    private String pcCliente,pcNombreCli;
    /**
     * piMes is the current month as 1..12. piYear is the current calendar year, used for the
     * column headers and the chart legends.
     */
    private int    piCliDE,piMes,piYear;
    /**
     * Calendar captured in onCreate; FormarLista reads the month from it again, so both reads give
     * the same month.
     */
    private Calendar poFecha;
    /**
     * Created once in onCreate, configured and shown by llamada, dismissed by whichever service
     * callback runs.
     */
    private ProgressDialog progress;

    /**
     * Rows delivered by the service. From each list_Ventas row FormarLista reads twelve
     * current-year and twelve previous-year monthly sales plus a separate current-month figure.
     * Promotion figures come from list_Regalos.
     */
    private ArrayList<InfoCli> list_Ventas = new ArrayList<InfoCli>();
    private ArrayList<InfoCli> list_Regalos = new ArrayList<InfoCli>();
    /**
     * Summary rows. Index 0 is the TOT row with id 13, and indexes 1..12 are ENE..DIC with ids
     * 1..12. The chart builders start at index 1 to skip the total.
     */
    private ArrayList<InfoCli> list_Completa = new ArrayList<InfoCli>();
    /**
     * Promotion detail in service order. Each run of rows with the same key gets an id-0 header
     * carrying the name and "MES", followed by one row per month (ids 1..12) where either year's
     * value is nonzero.
     */
    private ArrayList<InfoCli> list_RegDes = new ArrayList<InfoCli>();
    /**
     * Rows of the breakdown currently on screen; each DesgloseRegal call rebuilds this list and
     * hands it to the adapter.
     */
    private ArrayList<InfoCli> list_Claves = new ArrayList<InfoCli>();

    /**
     * Scratch holders reused for each InfoCli being created; only the most recent instance stays
     * referenced here.
     */
    private InfoCli            oInfoCli,oInfoCliReg;

    SharedPreferences prefe;
    /**
     * Connection settings read by leeParametros. empresa and delegacion are later parsed as
     * integers when the request is built.
     */
    private String    pcShLicencia,pcShEmpresa,pcShDelegacion,pcShURL;
    
    /**
     * true while the list shows the summary, false while it shows one month's promotion breakdown.
     * The exit button and row taps branch on it.
     */
    private boolean  plVentas = true;
    /**
     * Which chart is on screen. At most one is true, because each panel handler clears the other
     * flag before setting its own.
     */
    private boolean  plGraficoVEN = false, plGraficoREG = false;

    /**
     * Only one notice dialog exists at a time: DialogoAviso dismisses the previous one before
     * replacing it.
     */
    private Dialog dialogAviso = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the pantalla_docrecogidos layout and shows its two title bars. The totals panel
        // is made visible later by FormarLista.
        setContentView(R.layout.pantalla_docrecogidos);

        tvTitulo = (TextView)findViewById(R.id.textView26);
        lvInfo = (ListView)findViewById(R.id.listView1);
        btnSalir  = (Button)findViewById(R.id.btnSalir);
        lyTit  = (LinearLayout)findViewById(R.id.lyTit);
        lyTit.setVisibility(View.VISIBLE);
        lyTitan  = (LinearLayout)findViewById(R.id.lyTitan);
        lyTitan.setVisibility(View.VISIBLE);
        tvVenAnte = (TextView)findViewById(R.id.tvVen20);
        tvPrAnte = (TextView)findViewById(R.id.tvPr20);
        tvVenActu = (TextView)findViewById(R.id.tvVen21);
        tvPrActu = (TextView)findViewById(R.id.tvPr21);
        tvVentas = (TextView)findViewById(R.id.tvVentas);
        tvVenPorce = (TextView)findViewById(R.id.tvVenPorce);
        lyVentas   = (LinearLayout)findViewById(R.id.lyVentas);
        lyPromo  = (LinearLayout)findViewById(R.id.lyPromo);
        lyGrafico  = (LinearLayout)findViewById(R.id.lychart1);
        lyTotales  = (LinearLayout)findViewById(R.id.lyTotales);
        etPromAA  = (EditText)findViewById(R.id.etPromAA);
        etVenAA  = (EditText)findViewById(R.id.etVenAA);
        chart  = (CombinedChart)findViewById(R.id.chart1);
        // The chart area stays hidden until the sales or promotion panel is tapped.
        lyGrafico.setVisibility(View.GONE);
        
        Bundle bundle = this.getIntent().getExtras();

        // The extras "cliente", "de" and "nombre" identify the customer; without a bundle the
        // fields stay null.
        if (bundle != null) {
            pcCliente = bundle.getString("cliente");
            piCliDE   = bundle.getInt("de");
            pcNombreCli  = bundle.getString("nombre");
        }

        // Both strings must be present, since trim() is called on each of them.
        tvTitulo.setText(pcCliente.trim()+"  "+pcNombreCli.trim());


        progress = new ProgressDialog(this);
        poFecha = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives 1..12 to match the month cases in
        // FormarLista. In March, 2 becomes 3.
        piMes = poFecha.get(Calendar.MONTH);
        piMes = piMes + 1;

        // Listeners come first, then settings, because llamada needs pcShURL and the other values
        // that leeParametros reads.
        EventosBotones();
        leeParametros();
        llamada();
        // Creamos una instancia del calendario
        piYear = Calendar.getInstance().get(Calendar.YEAR);
        // piYear is set after llamada has started the request. Besides these headers, only the
        // chart builders read it, and they run on later taps.
        tvVenAnte.setText(String.valueOf(piYear - 1));
        tvVenActu.setText(String.valueOf(piYear));
        tvPrAnte.setText(String.valueOf(piYear - 1));
        tvPrActu.setText(String.valueOf(piYear));
    }

    /**
     * Wires four listeners. Their behaviour depends on plVentas or on the two chart flags, not on
     * any state of their own.
     */
    private void EventosBotones() {

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // In breakdown mode the button returns to the summary instead of closing the
                // screen.
                if (!plVentas) {
                    VentRegalos();
                } else {
                    finish();
                }
            }
        });

        lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {

                // getID(position) supplies the id that DesgloseRegal matches against the ids of
                // list_RegDes rows: 1..12 for month rows, 0 for headers.
                LinGastosAdapter  Lin = (LinGastosAdapter) parent.getAdapter();

                // A tap in the summary drills into that month; any tap in the breakdown goes back
                // to the summary.
                if (plVentas) {
                    DesgloseRegal(Lin.getID(position));
                } else {
                    VentRegalos();
                } 
            }
        });

        lyVentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Toggle. The first tap draws the sales chart (sales bars plus promotion lines)
                // and shows it, and a second tap hides it. Clearing plGraficoREG makes a later
                // promotion tap redraw instead of hide.
                if (!plGraficoVEN) {
                    plGraficoREG = false;
                    plGraficoVEN = true;
                    Grafico(true);
                    lyGrafico.setVisibility(View.VISIBLE);
                } else {
                    lyGrafico.setVisibility(View.GONE);
                    plGraficoVEN = false;
                }
            }
        });
        lyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same toggle for the promotion-only bar chart. If the sales chart is showing,
                // this replaces it, because plGraficoREG was false.
                if (!plGraficoREG) {
                    plGraficoVEN = false;
                    plGraficoREG = true;
                    Grafico(false);
                    lyGrafico.setVisibility(View.VISIBLE);
                } else {
                    lyGrafico.setVisibility(View.GONE);
                    plGraficoREG = false;
                }
            }
        });
    }

    /**
     * Reads connection settings from the private "parametros" preferences. Missing keys become
     * empty strings, and a missing nombreWS falls back to "/wsa/wsa1".
     */
    public void leeParametros(){
        prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        pcShEmpresa = prefe.getString("empresa", "");
        pcShDelegacion = prefe.getString("delegacion", "");
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
    }

    private void llamada(){

        // Dismisses a dialog that is already up so it can be reconfigured and shown a single time.
        if (progress.isShowing()) {
            progress.dismiss();
        }
        progress.setTitle("Cargando Información....");
        progress.setMessage("Por favor espere.......");
        // Not cancelable: the user waits until one of the callbacks dismisses it.
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        //Llamada preparada para devolver las ventas del cliente
        WSVentasRegalos wsRD=new WSVentasRegalos(this,pcShURL,Integer.parseInt(pcShEmpresa),Integer.parseInt(pcShDelegacion),pcShLicencia,pcCliente,piCliDE);
        // Setting respuestaWS to this activity before execute() is what routes the result to
        // FinalCorrectoVR or FinalErrorVR. The constructor call above parses empresa and
        // delegacion with Integer.parseInt, so empty or non-numeric preferences throw
        // NumberFormatException before any request starts.
        wsRD.respuestaWS=this;
        //Ejecutamos la clase
        wsRD.execute();
    }

    /**
     * Turns the service rows into list_Completa and list_RegDes. For each sales row it takes the
     * monthly figures, then walks every promotion row. A row with a blank key is the totals row
     * and produces the TOT row plus twelve month rows; any other row adds breakdown rows for its
     * key. Both lists are appended to and never cleared here, so each call adds to what earlier
     * calls left.
     */
    private void FormarLista() {
        String cNombre, cKey, cKey2 = "";
        float dAntVEnero, dAntVFebrero, dAntVMarzo, dAntVAbril, dAntVMayo, dAntVJunio;
        float dAntVJulio, dAntVAgosto, dAntVSeptiembre, dAntVOctubre, dAntVNoviembre, dAntVDiciembre, dAntVMM;
        float dVEnero, dVFebrero, dVMarzo, dVAbril, dVMayo, dVJunio;
        float dVJulio, dVAgosto, dVSeptiembre, dVOctubre, dVNoviembre, dVDiciembre;
        float dPIEnero, dPIFebrero, dPIMarzo, dPIAbril, dPIMayo, dPIJunio;
        float dPIJulio, dPIAgosto, dPISeptiembre, dPIOctubre, dPINoviembre, dPIDiciembre;
        float dAntPIEnero, dAntPIFebrero, dAntPIMarzo, dAntPIAbril, dAntPIMayo, dAntPIJunio;
        float dAntPIJulio, dAntPIAgosto, dAntPISeptiembre, dAntPIOctubre, dAntPINoviembre, dAntPIDiciembre, dAntPIMM;
        float dPEEnero, dPEFebrero, dPEMarzo, dPEAbril, dPEMayo, dPEJunio;
        float dPEJulio, dPEAgosto, dPESeptiembre, dPEOctubre, dPENoviembre, dPEDiciembre;
        float dAntPEEnero, dAntPEFebrero, dAntPEMarzo, dAntPEAbril, dAntPEMayo, dAntPEJunio;
        float dAntPEJulio, dAntPEAgosto, dAntPESeptiembre, dAntPEOctubre, dAntPENoviembre, dAntPEDiciembre, dAntPEMM;
        // iMes is 0 at the start of a new promotion key, so the next detail row writes a header
        // first. cKey2 holds the key of the previous detail row.
        int iMes=0;
        int iNumReg=0;

        // Every sales row is paired with every promotion row. With one sales row and one blank-key
        // promotion row, list_Completa gets exactly 13 entries.
        for (int i = 0; i < list_Ventas.size(); i++) {
            list_Ventas.get(i).getiID();
            dAntVEnero = list_Ventas.get(i).getdAntVEnero();
            dAntVFebrero = list_Ventas.get(i).getdAntVFebrero();
            dAntVMarzo = list_Ventas.get(i).getdAntVMarzo();
            dAntVAbril = list_Ventas.get(i).getdAntVAbril();
            dAntVMayo = list_Ventas.get(i).getdAntVMayo();
            dAntVJunio = list_Ventas.get(i).getdAntVJunio();
            dAntVJulio = list_Ventas.get(i).getdAntVJulio();
            dAntVAgosto = list_Ventas.get(i).getdAntVAgosto();
            dAntVSeptiembre = list_Ventas.get(i).getdAntVSeptiembre();
            dAntVOctubre = list_Ventas.get(i).getdAntVOctubre();
            dAntVNoviembre = list_Ventas.get(i).getdAntVNoviembre();
            dAntVDiciembre = list_Ventas.get(i).getdAntVDiciembre();
            dAntVMM = list_Ventas.get(i).getdAntVMM();
            // Every monthly figure goes through Redondea with 0 before it is summed or stored.
            dAntVEnero     = Redondea(dAntVEnero, 0);
            dAntVFebrero   = Redondea(dAntVFebrero, 0);
            dAntVMarzo     = Redondea(dAntVMarzo, 0);
            dAntVAbril     = Redondea(dAntVAbril, 0);
            dAntVMayo      = Redondea(dAntVMayo, 0);
            dAntVJunio     = Redondea(dAntVJunio, 0);
            dAntVJulio     = Redondea(dAntVJulio, 0);
            dAntVAgosto    = Redondea(dAntVAgosto, 0);
            dAntVSeptiembre= Redondea(dAntVSeptiembre, 0);
            dAntVOctubre   = Redondea(dAntVOctubre, 0);
            dAntVNoviembre = Redondea(dAntVNoviembre, 0);
            dAntVDiciembre = Redondea(dAntVDiciembre, 0);
            dAntVMM        = Redondea(dAntVMM, 0);
            // For the current month, the previous-year value is replaced by dAntVMM, a separate
            // per-row figure. In May, piMes is 5 and dAntVMayo takes the rounded dAntVMM.
            switch (piMes) {
                case 1:  dAntVEnero = dAntVMM;
                    break;
                case 2:  dAntVFebrero = dAntVMM;
                    break;
                case 3:  dAntVMarzo = dAntVMM;
                    break;
                case 4:  dAntVAbril = dAntVMM;
                    break;
                case 5:  dAntVMayo = dAntVMM;
                    break;
                case 6:  dAntVJunio = dAntVMM;
                    break;
                case 7:  dAntVJulio = dAntVMM;
                    break;
                case 8:  dAntVAgosto = dAntVMM;
                    break;
                case 9:  dAntVSeptiembre = dAntVMM;
                    break;
                case 10: dAntVOctubre = dAntVMM;
                    break;
                case 11: dAntVNoviembre = dAntVMM;
                    break;
                case 12: dAntVDiciembre = dAntVMM;
                    break;
                default: break;
            }
            // Current-year sales are only rounded; no month is substituted.
            dVEnero        = list_Ventas.get(i).getdVEnero();
            dVFebrero      = list_Ventas.get(i).getdVFebrero();
            dVMarzo        = list_Ventas.get(i).getdVMarzo();
            dVAbril        = list_Ventas.get(i).getdVAbril();
            dVMayo         = list_Ventas.get(i).getdVMayo();
            dVJunio        = list_Ventas.get(i).getdVJunio();
            dVJulio        = list_Ventas.get(i).getdVJulio();
            dVAgosto       = list_Ventas.get(i).getdVAgosto();
            dVSeptiembre   = list_Ventas.get(i).getdVSeptiembre();
            dVOctubre      = list_Ventas.get(i).getdVOctubre();
            dVNoviembre    = list_Ventas.get(i).getdVNoviembre();
            dVDiciembre    = list_Ventas.get(i).getdVDiciembre();
            dVEnero        = Redondea(dVEnero, 0);
            dVFebrero      = Redondea(dVFebrero, 0);
            dVMarzo        = Redondea(dVMarzo, 0);
            dVAbril        = Redondea(dVAbril, 0);
            dVMayo         = Redondea(dVMayo, 0);
            dVJunio        = Redondea(dVJunio, 0);
            dVJulio        = Redondea(dVJulio, 0);
            dVAgosto       = Redondea(dVAgosto, 0);
            dVSeptiembre   = Redondea(dVSeptiembre, 0);
            dVOctubre      = Redondea(dVOctubre, 0);
            dVNoviembre    = Redondea(dVNoviembre, 0);
            dVDiciembre    = Redondea(dVDiciembre, 0);
            for (int x = 0; x < list_Regalos.size(); x++) {
                cKey = "";
                cKey = list_Regalos.get(x).getcKEy();
                // A key that is blank after trim marks the totals row. getcKEy must not return
                // null, because trim() is called on it.
                if (cKey.trim().equals("")) {
                    cKey = list_Regalos.get(x).getcKEy();
                    cNombre = list_Regalos.get(x).getcNom();
                    dPIEnero = list_Regalos.get(x).getdPIEnero();
                    dPIFebrero = list_Regalos.get(x).getdPIFebrero();
                    dPIMarzo = list_Regalos.get(x).getdPIMarzo();
                    dPIAbril = list_Regalos.get(x).getdPIAbril();
                    dPIMayo = list_Regalos.get(x).getdPIMayo();
                    dPIJunio = list_Regalos.get(x).getdPIJunio();
                    dPIJulio = list_Regalos.get(x).getdPIJulio();
                    dPIAgosto = list_Regalos.get(x).getdPIAgosto();
                    dPISeptiembre = list_Regalos.get(x).getdPISeptiembre();
                    dPIOctubre = list_Regalos.get(x).getdPIOctubre();
                    dPINoviembre = list_Regalos.get(x).getdPINoviembre();
                    dPIDiciembre = list_Regalos.get(x).getdPIDiciembre();
                    dPIEnero = Redondea(dPIEnero, 0);
                    dPIFebrero = Redondea(dPIFebrero, 0);
                    dPIMarzo = Redondea(dPIMarzo, 0);
                    dPIAbril = Redondea(dPIAbril, 0);
                    dPIMayo = Redondea(dPIMayo, 0);
                    dPIJunio = Redondea(dPIJunio, 0);
                    dPIJulio = Redondea(dPIJulio, 0);
                    dPIAgosto = Redondea(dPIAgosto, 0);
                    dPISeptiembre = Redondea(dPISeptiembre, 0);
                    dPIOctubre = Redondea(dPIOctubre, 0);
                    dPINoviembre = Redondea(dPINoviembre, 0);
                    dPIDiciembre = Redondea(dPIDiciembre, 0);
                    dAntPIEnero = list_Regalos.get(x).getdAntPIEnero();
                    dAntPIFebrero = list_Regalos.get(x).getdAntPIFebrero();
                    dAntPIMarzo = list_Regalos.get(x).getdAntPIMarzo();
                    dAntPIAbril = list_Regalos.get(x).getdAntPIAbril();
                    dAntPIMayo = list_Regalos.get(x).getdAntPIMayo();
                    dAntPIJunio = list_Regalos.get(x).getdAntPIJunio();
                    dAntPIJulio = list_Regalos.get(x).getdAntPIJulio();
                    dAntPIAgosto = list_Regalos.get(x).getdAntPIAgosto();
                    dAntPISeptiembre = list_Regalos.get(x).getdAntPISeptiembre();
                    dAntPIOctubre = list_Regalos.get(x).getdAntPIOctubre();
                    dAntPINoviembre = list_Regalos.get(x).getdAntPINoviembre();
                    dAntPIDiciembre = list_Regalos.get(x).getdAntPIDiciembre();
                    dAntPIMM = list_Regalos.get(x).getdAntPIMM();
                    dAntPIEnero = Redondea(dAntPIEnero, 0);
                    dAntPIFebrero = Redondea(dAntPIFebrero, 0);
                    dAntPIMarzo = Redondea(dAntPIMarzo, 0);
                    dAntPIAbril = Redondea(dAntPIAbril, 0);
                    dAntPIMayo = Redondea(dAntPIMayo, 0);
                    dAntPIJunio = Redondea(dAntPIJunio, 0);
                    dAntPIJulio = Redondea(dAntPIJulio, 0);
                    dAntPIAgosto = Redondea(dAntPIAgosto, 0);
                    dAntPISeptiembre = Redondea(dAntPISeptiembre, 0);
                    dAntPIOctubre = Redondea(dAntPIOctubre, 0);
                    dAntPINoviembre = Redondea(dAntPINoviembre, 0);
                    dAntPIDiciembre = Redondea(dAntPIDiciembre, 0);
                    dAntPIMM = Redondea(dAntPIMM, 0);
                    dPEEnero = list_Regalos.get(x).getdPEEnero();
                    dPEFebrero = list_Regalos.get(x).getdPEFebrero();
                    dPEMarzo = list_Regalos.get(x).getdPEMarzo();
                    dPEAbril = list_Regalos.get(x).getdPEAbril();
                    dPEMayo = list_Regalos.get(x).getdPEMayo();
                    dPEJunio = list_Regalos.get(x).getdPEJunio();
                    dPEJulio = list_Regalos.get(x).getdPEJulio();
                    dPEAgosto = list_Regalos.get(x).getdPEAgosto();
                    dPESeptiembre = list_Regalos.get(x).getdPESeptiembre();
                    dPEOctubre = list_Regalos.get(x).getdPEOctubre();
                    dPENoviembre = list_Regalos.get(x).getdPENoviembre();
                    dPEDiciembre = list_Regalos.get(x).getdPEDiciembre();
                    dPEEnero = Redondea(dPEEnero, 0);
                    dPEFebrero = Redondea(dPEFebrero, 0);
                    dPEMarzo = Redondea(dPEMarzo, 0);
                    dPEAbril = Redondea(dPEAbril, 0);
                    dPEMayo = Redondea(dPEMayo, 0);
                    dPEJunio = Redondea(dPEJunio, 0);
                    dPEJulio = Redondea(dPEJulio, 0);
                    dPEAgosto = Redondea(dPEAgosto, 0);
                    dPESeptiembre = Redondea(dPESeptiembre, 0);
                    dPEOctubre = Redondea(dPEOctubre, 0);
                    dPENoviembre = Redondea(dPENoviembre, 0);
                    dPEDiciembre = Redondea(dPEDiciembre, 0);
                    dAntPEEnero = list_Regalos.get(x).getdAntPEEnero();
                    dAntPEFebrero = list_Regalos.get(x).getdAntPEFebrero();
                    dAntPEMarzo = list_Regalos.get(x).getdAntPEMarzo();
                    dAntPEAbril = list_Regalos.get(x).getdAntPEAbril();
                    dAntPEMayo = list_Regalos.get(x).getdAntPEMayo();
                    dAntPEJunio = list_Regalos.get(x).getdAntPEJunio();
                    dAntPEJulio = list_Regalos.get(x).getdAntPEJulio();
                    dAntPEAgosto = list_Regalos.get(x).getdAntPEAgosto();
                    dAntPESeptiembre = list_Regalos.get(x).getdAntPESeptiembre();
                    dAntPEOctubre = list_Regalos.get(x).getdAntPEOctubre();
                    dAntPENoviembre = list_Regalos.get(x).getdAntPENoviembre();
                    dAntPEDiciembre = list_Regalos.get(x).getdAntPEDiciembre();
                    dAntPEMM = list_Regalos.get(x).getdAntPEMM();
                    dAntPEEnero = Redondea(dAntPEEnero, 0);
                    dAntPEFebrero = Redondea(dAntPEFebrero, 0);
                    dAntPEMarzo = Redondea(dAntPEMarzo, 0);
                    dAntPEAbril = Redondea(dAntPEAbril, 0);
                    dAntPEMayo = Redondea(dAntPEMayo, 0);
                    dAntPEJunio = Redondea(dAntPEJunio, 0);
                    dAntPEJulio = Redondea(dAntPEJulio, 0);
                    dAntPEAgosto = Redondea(dAntPEAgosto, 0);
                    dAntPESeptiembre = Redondea(dAntPESeptiembre, 0);
                    dAntPEOctubre = Redondea(dAntPEOctubre, 0);
                    dAntPENoviembre = Redondea(dAntPENoviembre, 0);
                    dAntPEDiciembre = Redondea(dAntPEDiciembre, 0);
                    // Same current-month substitution as for sales, applied to both previous-year
                    // promotion kinds, PI and PE.
                    switch (piMes) {
                        case 1:
                            dAntPIEnero = dAntPIMM;
                            dAntPEEnero = dAntPEMM;
                            break;
                        case 2:
                            dAntPIFebrero = dAntPIMM;
                            dAntPEFebrero = dAntPEMM;
                            break;
                        case 3:
                            dAntPIMarzo = dAntPIMM;
                            dAntPEMarzo = dAntPEMM;
                            break;
                        case 4:
                            dAntPIAbril = dAntPIMM;
                            dAntPEAbril = dAntPEMM;
                            break;
                        case 5:
                            dAntPIMayo = dAntPIMM;
                            dAntPEMayo = dAntPEMM;
                            break;
                        case 6:
                            dAntPIJunio = dAntPIMM;
                            dAntPEJunio = dAntPEMM;
                            break;
                        case 7:
                            dAntPIJulio = dAntPIMM;
                            dAntPEJulio = dAntPEMM;
                            break;
                        case 8:
                            dAntPIAgosto = dAntPIMM;
                            dAntPEAgosto = dAntPEMM;
                            break;
                        case 9:
                            dAntPISeptiembre = dAntPIMM;
                            dAntPESeptiembre = dAntPEMM;
                            break;
                        case 10:
                            dAntPIOctubre = dAntPIMM;
                            dAntPEOctubre = dAntPEMM;
                            break;
                        case 11:
                            dAntPINoviembre = dAntPIMM;
                            dAntPENoviembre = dAntPEMM;
                            break;
                        case 12:
                            dAntPIDiciembre = dAntPIMM;
                            dAntPEDiciembre = dAntPEMM;
                            break;
                        default:
                            break;
                    }

                    // Full-year sums. dVenAct, dPIAct and dPEActu keep all twelve months of the
                    // current year; the three previous-year sums are cut back further down.
                    float dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril + dAntVMayo + dAntVJunio + dAntVJulio + dAntVAgosto + dAntVSeptiembre + dAntVOctubre + dAntVNoviembre + dAntVDiciembre;
                    float dVenAct = dVEnero + dVFebrero + dVMarzo + dVAbril + dVMayo + dVJunio + dVJulio + dVAgosto + dVSeptiembre + dVOctubre + dVNoviembre + dVDiciembre;
                    float dPIAct = dPIEnero + dPIFebrero + dPIMarzo + dPIAbril + dPIMayo + dPIJunio + dPIJulio + dPIAgosto + dPISeptiembre + dPIOctubre + dPINoviembre + dPIDiciembre;
                    float dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril + dAntPIMayo + dAntPIJunio + dAntPIJulio + dAntPIAgosto + dAntPISeptiembre + dAntPIOctubre + dAntPINoviembre + dAntPIDiciembre;
                    float dPEActu = dPEEnero + dPEFebrero + dPEMarzo + dPEAbril + dPEMayo + dPEJunio + dPEJulio + dPEAgosto + dPESeptiembre + dPEOctubre + dPENoviembre + dPEDiciembre;
                    float dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril + dAntPEMayo + dAntPEJunio + dAntPEJulio + dAntPEAgosto + dAntPESeptiembre + dAntPEOctubre + dAntPENoviembre + dAntPEDiciembre;
                    // piMes is read again from poFecha and gives the same value that was set in
                    // onCreate.
                    piMes = poFecha.get(Calendar.MONTH);
                    piMes = piMes + 1;
                    // The totals panel only becomes visible once a totals row is found.
                    lyTotales.setVisibility(View.VISIBLE);
                    NumberFormat nf = new DecimalFormat("##.###");
                    // etVenAA and etPromAA show the previous year's full-year sales and its
                    // combined promotions (PI plus PE), taken before the year-to-date cut below.
                    // With the pattern "##.###", 1234.5 shows as "1234.5" and 12.3456 as "12.346".
                    etVenAA.setText(String.valueOf(nf.format(dVant)));
                    etPromAA.setText(String.valueOf(nf.format(dPIAnt + dPEAnt)));
                    // Cuts the previous-year sums back to January through the current month, so
                    // the TOT row carries previous-year year-to-date figures. In March (piMes 3),
                    // dVant becomes dAntVEnero + dAntVFebrero + dAntVMarzo, and March already
                    // holds the substituted value.
                    switch (piMes) {
                        case 1:
                            dVant = dAntVEnero;
                            dPIAnt = dAntPIEnero;
                            dPEAnt = dAntPEEnero;
                            break;
                        case 2:
                            dVant = dAntVEnero + dAntVFebrero;
                            dPIAnt = dAntPIEnero + dAntPIFebrero;
                            dPEAnt = dAntPEEnero + dAntPEFebrero;
                            break;
                        case 3:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo;
                            break;
                        case 4:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril;
                            break;
                        case 5:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril + dAntVMayo;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril + dAntPIMayo;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril + dAntPEMayo;
                            break;
                        case 6:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril + dAntVMayo + dAntVJunio;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril + dAntPIMayo + dAntPIJunio;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril + dAntPEMayo + dAntPEJunio;
                            break;
                        case 7:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril + dAntVMayo + dAntVJunio + dAntVJulio;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril + dAntPIMayo + dAntPIJunio + dAntPIJulio;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril + dAntPEMayo + dAntPEJunio + dAntPEJulio;
                            break;
                        case 8:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril + dAntVMayo + dAntVJunio + dAntVJulio + dAntVAgosto;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril + dAntPIMayo + dAntPIJunio + dAntPIJulio + dAntPIAgosto;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril + dAntPEMayo + dAntPEJunio + dAntPEJulio + dAntPEAgosto;
                            break;
                        case 9:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril + dAntVMayo + dAntVJunio + dAntVJulio + dAntVAgosto + dAntVSeptiembre;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril + dAntPIMayo + dAntPIJunio + dAntPIJulio + dAntPIAgosto + dAntPISeptiembre;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril + dAntPEMayo + dAntPEJunio + dAntPEJulio + dAntPEAgosto + dAntPESeptiembre;
                            break;
                        case 10:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril + dAntVMayo + dAntVJunio + dAntVJulio + dAntVAgosto + dAntVSeptiembre + dAntVOctubre;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril + dAntPIMayo + dAntPIJunio + dAntPIJulio + dAntPIAgosto + dAntPISeptiembre + dAntPIOctubre;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril + dAntPEMayo + dAntPEJunio + dAntPEJulio + dAntPEAgosto + dAntPESeptiembre + dAntPEOctubre;
                            break;
                        case 11:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril + dAntVMayo + dAntVJunio + dAntVJulio + dAntVAgosto + dAntVSeptiembre + dAntVOctubre + dAntVNoviembre;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril + dAntPIMayo + dAntPIJunio + dAntPIJulio + dAntPIAgosto + dAntPISeptiembre + dAntPIOctubre + dAntPINoviembre;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril + dAntPEMayo + dAntPEJunio + dAntPEJulio + dAntPEAgosto + dAntPESeptiembre + dAntPEOctubre + dAntPENoviembre;
                            break;
                        case 12:
                            dVant = dAntVEnero + dAntVFebrero + dAntVMarzo + dAntVAbril + dAntVMayo + dAntVJunio + dAntVJulio + dAntVAgosto + dAntVSeptiembre + dAntVOctubre + dAntVNoviembre + dAntVDiciembre;
                            dPIAnt = dAntPIEnero + dAntPIFebrero + dAntPIMarzo + dAntPIAbril + dAntPIMayo + dAntPIJunio + dAntPIJulio + dAntPIAgosto + dAntPISeptiembre + dAntPIOctubre + dAntPINoviembre + dAntPIDiciembre;
                            dPEAnt = dAntPEEnero + dAntPEFebrero + dAntPEMarzo + dAntPEAbril + dAntPEMayo + dAntPEJunio + dAntPEJulio + dAntPEAgosto + dAntPESeptiembre + dAntPEOctubre + dAntPENoviembre + dAntPEDiciembre;
                            break;
                        default:
                            break;
                    }
                    // TOT row with id 13. Its arguments follow the order of the month rows:
                    // previous sales, current sales, then each promotion kind with current before
                    // previous, each rounded by Redondea with 2. It goes first in list_Completa,
                    // which is why the chart loops start at index 1.
                    oInfoCli = new InfoCli(13, "TOT", Redondea(dVant, 2), Redondea(dVenAct, 2), Redondea(dPIAct, 2), Redondea(dPIAnt, 2), Redondea(dPEActu, 2), Redondea(dPEAnt, 2));
                    list_Completa.add(oInfoCli);
                    // desde aqui se forman los meses
                    oInfoCli = new InfoCli(1, "ENE", dAntVEnero, dVEnero, dPIEnero, dAntPIEnero, dPEEnero, dAntPEEnero);
                    // Month rows get ids 1..12 and sit at indexes 1..12 behind the TOT row. They
                    // carry the rounded, substituted monthly values without the year-to-date cut.
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(2, "FEB", dAntVFebrero, dVFebrero, dPIFebrero, dAntPIFebrero, dPEFebrero, dAntPEFebrero);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(3, "MAR", dAntVMarzo, dVMarzo, dPIMarzo, dAntPIMarzo, dPEMarzo, dAntPEMarzo);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(4, "ABR", dAntVAbril, dVAbril, dPIAbril, dAntPIAbril, dPEAbril, dAntPEAbril);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(5, "MAY", dAntVMayo, dVMayo, dPIMayo, dAntPIMayo, dPEMayo, dAntPEMayo);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(6, "JUN", dAntVJunio, dVJunio, dPIJunio, dAntPIJunio, dPEJunio, dAntPEJunio);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(7, "JUL", dAntVJulio, dVJulio, dPIJulio, dAntPIJulio, dPEJulio, dAntPEJulio);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(8, "AGO", dAntVAgosto, dVAgosto, dPIAgosto, dAntPIAgosto, dPEAgosto, dAntPEAgosto);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(9, "SEP", dAntVSeptiembre, dVSeptiembre, dPISeptiembre, dAntPISeptiembre, dPESeptiembre, dAntPESeptiembre);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(10, "OCT", dAntVOctubre, dVOctubre, dPIOctubre, dAntPIOctubre, dPEOctubre, dAntPEOctubre);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(11, "NOV", dAntVNoviembre, dVNoviembre, dPINoviembre, dAntPINoviembre, dPENoviembre, dAntPENoviembre);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(12, "DIC", dAntVDiciembre, dVDiciembre, dPIDiciembre, dAntPIDiciembre, dPEDiciembre, dAntPEDiciembre);
                    list_Completa.add(oInfoCli);
                } else {
                    // A keyed row describes one promotion. Only its PE figures for the current and
                    // previous year are read, and no current-month substitution is applied to
                    // them.
                    iNumReg = iNumReg+1;
                    cKey  = list_Regalos.get(x).getcKEy();
                    cNombre = list_Regalos.get(x).getcNom();
                    dPEEnero = list_Regalos.get(x).getdPEEnero();
                    dPEFebrero = list_Regalos.get(x).getdPEFebrero();
                    dPEMarzo = list_Regalos.get(x).getdPEMarzo();
                    dPEAbril = list_Regalos.get(x).getdPEAbril();
                    dPEMayo = list_Regalos.get(x).getdPEMayo();
                    dPEJunio = list_Regalos.get(x).getdPEJunio();
                    dPEJulio = list_Regalos.get(x).getdPEJulio();
                    dPEAgosto = list_Regalos.get(x).getdPEAgosto();
                    dPESeptiembre = list_Regalos.get(x).getdPESeptiembre();
                    dPEOctubre = list_Regalos.get(x).getdPEOctubre();
                    dPENoviembre = list_Regalos.get(x).getdPENoviembre();
                    dPEDiciembre = list_Regalos.get(x).getdPEDiciembre();
                    dPEEnero = Redondea(dPEEnero,0);
                    dPEFebrero = Redondea(dPEFebrero,0);
                    dPEMarzo = Redondea(dPEMarzo,0);
                    dPEAbril = Redondea(dPEAbril,0);
                    dPEMayo = Redondea(dPEMayo,0);
                    dPEJunio = Redondea(dPEJunio,0);
                    dPEJulio = Redondea(dPEJulio,0);
                    dPEAgosto = Redondea(dPEAgosto,0);
                    dPESeptiembre = Redondea(dPESeptiembre,0);
                    dPEOctubre = Redondea(dPEOctubre,0);
                    dPENoviembre = Redondea(dPENoviembre,0);
                    dPEDiciembre = Redondea(dPEDiciembre,0);
                    dAntPEEnero = list_Regalos.get(x).getdAntPEEnero();
                    dAntPEFebrero = list_Regalos.get(x).getdAntPEFebrero();
                    dAntPEMarzo = list_Regalos.get(x).getdAntPEMarzo();
                    dAntPEAbril = list_Regalos.get(x).getdAntPEAbril();
                    dAntPEMayo = list_Regalos.get(x).getdAntPEMayo();
                    dAntPEJunio = list_Regalos.get(x).getdAntPEJunio();
                    dAntPEJulio = list_Regalos.get(x).getdAntPEJulio();
                    dAntPEAgosto = list_Regalos.get(x).getdAntPEAgosto();
                    dAntPESeptiembre = list_Regalos.get(x).getdAntPESeptiembre();
                    dAntPEOctubre = list_Regalos.get(x).getdAntPEOctubre();
                    dAntPENoviembre = list_Regalos.get(x).getdAntPENoviembre();
                    dAntPEDiciembre = list_Regalos.get(x).getdAntPEDiciembre();
                    dAntPEEnero     = Redondea(dAntPEEnero,0);
                    dAntPEFebrero   = Redondea(dAntPEFebrero,0);
                    dAntPEMarzo     = Redondea(dAntPEMarzo,0);
                    dAntPEAbril     = Redondea(dAntPEAbril,0);
                    dAntPEMayo      = Redondea(dAntPEMayo,0);
                    dAntPEJunio     = Redondea(dAntPEJunio,0);
                    dAntPEJulio     = Redondea(dAntPEJulio,0);
                    dAntPEAgosto    = Redondea(dAntPEAgosto,0);
                    dAntPESeptiembre= Redondea(dAntPESeptiembre,0);
                    dAntPEOctubre   = Redondea(dAntPEOctubre,0);
                    dAntPENoviembre = Redondea(dAntPENoviembre,0);
                    dAntPEDiciembre = Redondea(dAntPEDiciembre,0);
                    // A change of key, compared after trim, resets iMes, so the first row of each
                    // run of equal keys writes a header. A key that reappears after a different
                    // key gets a second header.
                    if (!cKey2.trim().equals(cKey.trim())){
                        iMes = 0;
                    }
                    cKey2 = cKey;
                    if (iMes == 0){
                        // Header row: id 0, the key and name, "MES" as its month label and zero
                        // amounts.
                        oInfoCliReg = new InfoCli(0,cKey,cNombre,"MES",0,0);
                        list_RegDes.add(oInfoCliReg);
                    }
                    // A month row is written only when either year is nonzero. With 0 this January
                    // and 4 the previous January, an ENE row is still added.
                    if (dPEEnero != 0 || dAntPEEnero != 0){
                        oInfoCliReg = new InfoCli(1,cKey,"","ENE",dPEEnero,dAntPEEnero);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPEFebrero != 0 || dAntPEFebrero != 0){
                        oInfoCliReg = new InfoCli(2,cKey,"","FEB",dPEFebrero,dAntPEFebrero);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPEMarzo != 0 || dAntPEMarzo != 0){
                        oInfoCliReg = new InfoCli(3,cKey,"","MAR",dPEMarzo,dAntPEMarzo);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPEAbril != 0 || dAntPEAbril != 0){
                        oInfoCliReg = new InfoCli(4,cKey,"","ABR",dPEAbril,dAntPEAbril);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPEMayo != 0 || dAntPEMayo != 0){
                        oInfoCliReg = new InfoCli(5,cKey,"","MAY",dPEMayo,dAntPEMayo);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPEJunio != 0 || dAntPEJunio != 0){
                        oInfoCliReg = new InfoCli(6,cKey,"","JUN",dPEJunio,dAntPEJunio);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPEJulio != 0 || dAntPEJulio != 0){
                        oInfoCliReg = new InfoCli(7,cKey,"","JUL",dPEJulio,dAntPEJulio);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPEAgosto != 0 || dAntPEAgosto != 0){
                        oInfoCliReg = new InfoCli(8,cKey,"","AGO",dPEAgosto,dAntPEAgosto);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPESeptiembre != 0 || dAntPESeptiembre != 0){
                        oInfoCliReg = new InfoCli(9,cKey,"","SEP",dPESeptiembre,dAntPESeptiembre);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPEOctubre != 0 || dAntPEOctubre != 0){
                        oInfoCliReg = new InfoCli(10,cKey,"","OCT",dPEOctubre,dAntPEOctubre);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPENoviembre != 0 || dAntPENoviembre != 0){
                        oInfoCliReg = new InfoCli(11,cKey,"","NOV",dPENoviembre,dAntPENoviembre);
                        list_RegDes.add(oInfoCliReg);
                    }
                    if (dPEDiciembre != 0 || dAntPEDiciembre != 0){
                        oInfoCliReg = new InfoCli(12,cKey,"","DIC",dPEDiciembre,dAntPEDiciembre);
                        list_RegDes.add(oInfoCliReg);
                    }
                    // Marks the header for this key as written, so following rows with the same
                    // key add only month rows.
                    iMes=1;
                }
            }

        }
    }

    /**
     * Switches to summary mode: shows the sales headers and gives a new LinGastosAdapter the whole
     * list_Completa. It runs after loading, from the exit button in breakdown mode, and on any row
     * tap in breakdown mode.
     */
    private void VentRegalos() {
        plVentas = true;
        tvVenAnte.setVisibility(View.VISIBLE);
        tvVenActu.setVisibility(View.VISIBLE);
        tvVentas.setVisibility(View.VISIBLE);
        tvVenPorce.setVisibility(View.VISIBLE);
        LinGastosAdapter adapter = new LinGastosAdapter(this, list_Completa,true);
        lvInfo.setAdapter(adapter);
    }
    /**
     * Builds the promotion breakdown for one month id into list_Claves and shows it. If that month
     * has no detail rows, it falls back to the summary with a notice instead. Detail rows only
     * carry ids 1..12, so a tap on the TOT row (id 13) always ends in the notice.
     */
    private void DesgloseRegal(int iMES) {
        boolean lhay=false;
        plVentas = false;
        String cClave,cNom,cClave2="";
        ArrayList<InfoCli> list_MesReg = new ArrayList<InfoCli>();
        // The sales headers are hidden up front; the code below restores them when nothing is
        // found.
        tvVenAnte.setVisibility(View.GONE);
        tvVenActu.setVisibility(View.GONE);
        tvVentas.setVisibility(View.GONE);
        tvVenPorce.setVisibility(View.GONE);
        int iId;

        ArrayList<InfoCli> list_RegDesWork = new ArrayList<InfoCli>();
        ArrayList<InfoCli> list_RegDesFin = new ArrayList<InfoCli>();

        // Works on a copy, so list_RegDes keeps every row for later taps.
        list_RegDesWork.addAll(list_RegDes);
        // Walks backwards so remove(i) never shifts an index still to be visited. Only rows whose
        // id equals iMES remain, so the id-0 headers are dropped here.
        for (int i=list_RegDesWork.size()-1; i >= 0; i--){
            iId = list_RegDesWork.get(i).getiID();
            if (iId != iMES){
                list_RegDesWork.remove(i);
            }
        }

        // For each month row whose key differs from the last key that got a header, the header
        // rows for that key are fetched back from the full list_RegDes and placed before it. For
        // iMES 3, rows (A,MAR) and (B,MAR) become header A, (A,MAR), header B, (B,MAR).
        for (int i=0; i <= list_RegDesWork.size()-1; i++){
            iId = list_RegDesWork.get(i).getiID();
            if (iId != 0){
                cClave    = list_RegDesWork.get(i).getcKEy();
                if (!cClave.trim().equals(cClave2)){
                    for (int x=0; x < list_RegDes.size(); x++){
                        // Every header with a matching key is copied, so a key that got two
                        // headers in FormarLista appears with both.
                        if (list_RegDes.get(x).getiID() == 0 && list_RegDes.get(x).getcKEy().trim().equals(cClave.trim())){
                            list_RegDesFin.add(list_RegDes.get(x));
                            // cClave2 only changes when a header is found.
                            cClave2 = cClave;
                        }
                    }
                }
                list_RegDesFin.add(list_RegDesWork.get(i));
            }
        }

        // Cleared on each call so the breakdown shows only the chosen month.
        list_Claves.clear();
        for (int i=0; i <= list_RegDesFin.size()-1;i++) {
            iId       = list_RegDesFin.get(i).getiID();
            cClave    = list_RegDesFin.get(i).getcKEy();
            cNom      = list_RegDesFin.get(i).getcNom();
            // Takes only headers and rows of this month, copying each into a new InfoCli. lhay
            // records whether at least one month row made it through.
            if (iId == 0 || iId == iMES) {
                oInfoCliReg = new InfoCli(iId, cClave, cNom, list_RegDesFin.get(i).getcMES(), list_RegDesFin.get(i).getPromEx(), list_RegDesFin.get(i).getPromExtAnt());
                list_Claves.add(oInfoCliReg);
                if (iId != 0) {
                    lhay = true;
                }
            }
        }
        // No month rows: undoes the mode switch and the hidden headers, and the summary adapter
        // stays in place. The notice is shown with plCierra false, so accepting it keeps the
        // screen open.
        if (!lhay) {
            plVentas = true;
            tvVenAnte.setVisibility(View.VISIBLE);
            tvVenActu.setVisibility(View.VISIBLE);
            tvVentas.setVisibility(View.VISIBLE);
            tvVenPorce.setVisibility(View.VISIBLE);
            DialogoAviso("AVISO", "No existe desglose de promociones", "", false);
        }else{
            // Four-argument form of the adapter, used only for list_Claves; VentRegalos uses the
            // three-argument form.
            LinGastosAdapter adapter = new LinGastosAdapter(this, list_Claves,true,true);
            lvInfo.setAdapter(adapter);
        }
    }
    /**
     * Success callback. It keeps the service's lists by reference, builds the summary and
     * breakdown lists, shows the summary, then dismisses the progress dialog. FormarLista must run
     * before VentRegalos, because the adapter is given list_Completa as it stands at that moment.
     */
    @Override
    public void FinalCorrectoVR(ArrayList<InfoCli> listVentas, ArrayList<InfoCli> listRegalos){

        list_Ventas   = listVentas;
        list_Regalos  = listRegalos;

        FormarLista();
        VentRegalos();
        progress.dismiss();

    }
    /**
     * Error callback: dismisses the progress dialog and shows the message with plCierra true, so
     * accepting it ends the activity with RESULT_CANCELED.
     */
    @Override
    public void FinalErrorVR(String cMensaje){
        progress.dismiss();
        DialogoAviso("ERROR", cMensaje, "", true);
    }

    /**
     * Shows a notice with a title, two message lines and only the accept button; the yes/no row is
     * hidden. Accepting closes the dialog, and with plCierra true it also finishes the activity
     * with RESULT_CANCELED.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean plCierra) {

        if (dialogAviso!=null)
            dialogAviso.dismiss();
        try {
            dialogAviso = new Dialog(this, R.style.Theme_Dialog_Translucent);
            dialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside touches don't close it; only btAceptar does.
            dialogAviso.setCancelable(false);
            dialogAviso.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) dialogAviso.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);

            TextView tvMensa = (TextView) dialogAviso.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            TextView tvMensa2 = (TextView) dialogAviso.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = (LinearLayout) dialogAviso.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) dialogAviso.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);

            Button btnAcep = (Button) dialogAviso.findViewById(R.id.btAceptar);
            btnAcep.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogAviso.dismiss();
                    // plCierra is read when the button is pressed. As a parameter that is never
                    // reassigned, it can be captured by the anonymous listener.
                    if (plCierra){
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });
            dialogAviso.show();
        } catch (Exception e) {
            // Any failure while building the dialog dismisses it instead of showing it.
            dialogAviso.dismiss();
        }
    }
    /**
     * Configures the combined chart and fills it. With lVen true it shows the promotion lines plus
     * grouped sales bars; with lVen false, only grouped promotion bars. The panel handlers call it
     * each time a chart is shown, so the data is rebuilt from list_Completa every time.
     */
    private void Grafico(boolean lVen) {
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);

        // Twelve labels for the twelve groups; IndexAxisValueFormatter turns an axis value into
        // the label at that index.
        String[] labels = { "ENERO", "FEBREO", "MARZO", "ABRIL", "MAYO", "JUNIO", "JULIO", "AGOSTO", "SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE" };

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        // Both Y axes start at 0, and every data set is bound to the left axis.
        rightAxis.setAxisMinimum(0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        // groupBars places the bars from x = 0, one unit per month, so granularity 1 and centered
        // labels put one month name under each group.
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        CombinedData data = new CombinedData();
        // CombinedData holds one LineData and one BarData. The sales chart sets both; the
        // promotion chart sets only the bars.
        if (!lVen) {
            data.setData(generateBarData(lVen));
        } else {
            data.setData(generateLineData());
            data.setData(generateBarData(lVen));
        }
        // Adds 0.25 of room past the rightmost entry. The data must be set first, because getXMax
        // reads it.
        xAxis.setAxisMaximum(data.getXMax() + 0.25f);
        // Animates the Y values over 1000 ms when the new data is drawn.
        chart.animateY(1000);
        chart.setData(data);
        chart.invalidate();
    }
    /**
     * Builds two line sets from list_Completa rows 1..12, each the sum of both promotion kinds:
     * one for the current year, one for the previous year. Each point sits at x - 0.5, so 0.5 for
     * ENE up to 11.5 for DIC. That is the middle of the unit slot groupBars gives each month, so
     * the dots fall over their month's bar pair.
     */
    private LineData generateLineData() {

        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<Entry> entries2 = new ArrayList<Entry>();
        for (int x=1;x < list_Completa.size();x++) {
            float dVen = list_Completa.get(x).getPromInt()+list_Completa.get(x).getPromEx();
            float dVen1 = list_Completa.get(x).getPromIntAnt()+list_Completa.get(x).getPromExtAnt();
            entries.add(new BarEntry(x - 0.5f, dVen ));
            entries2.add(new BarEntry(x - 0.5f, dVen1));
        }
        // Sets the shared static labels before the sets are created; the bar builder overwrites
        // them again afterwards.
        GROUP_1_LABEL = "Promos "+String.valueOf(piYear);
        GROUP_2_LABEL = "Promos "+String.valueOf(piYear-1);
        LineDataSet set = new LineDataSet(entries, GROUP_1_LABEL);
        set.setLineWidth(2.5f);
        set.setCircleColor(Color.parseColor("#0E0A0A"));
        set.setCircleRadius(5f);
        set.setFillColor(Color.parseColor("#0E0A0A"));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.parseColor("#0E0A0A"));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineDataSet set2 = new LineDataSet(entries2, GROUP_2_LABEL);
        set2.setLineWidth(2.5f);
        set2.setCircleColor(Color.parseColor("#1221A3"));
        set2.setCircleRadius(5f);
        set2.setFillColor(Color.rgb(240, 238, 70));
        set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set2.setDrawValues(true);
        set2.setValueTextSize(10f);
        set2.setValueTextColor(Color.parseColor("#1221A3"));
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);

        // Colors come from ColorTemplate.MATERIAL_COLORS indexes 2 and 3, the same pair the
        // promotion bars use.
        set.setColor(ColorTemplate.MATERIAL_COLORS[2]);
        set2.setColor(ColorTemplate.MATERIAL_COLORS[3]);

        // The returned LineData holds both the current-year and the previous-year set.
        LineData d2 = new LineData(set, set2);
        d.addDataSet(set);
        return d2;
    }
    /**
     * Builds two bar sets from list_Completa rows 1..12, with the current year in set1 and the
     * previous year in set2. They hold sales when lVent is true, and both promotion kinds summed
     * otherwise. Entries get x = 1..12, but groupBars then moves them into unit-wide groups
     * starting at 0, one group per month.
     */
    private BarData generateBarData(boolean lVent) {

        ArrayList<BarEntry> entries1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> entries2 = new ArrayList<BarEntry>();

        float dVen,dVen1;
        try {
            if (lVent) {
                for (int x = 1; x < list_Completa.size(); x++) {
                    dVen = list_Completa.get(x).getVentas();
                    dVen1 = list_Completa.get(x).getVentasAnt();
                    entries1.add(new BarEntry(x, dVen));
                    entries2.add(new BarEntry(x, dVen1));
                }
            } else {
                for (int x = 1; x < list_Completa.size(); x++) {
                    dVen = list_Completa.get(x).getPromInt() + list_Completa.get(x).getPromEx();
                    dVen1 = list_Completa.get(x).getPromIntAnt() + list_Completa.get(x).getPromExtAnt();
                    entries1.add(new BarEntry(x, dVen));
                    entries2.add(new BarEntry(x, dVen1));
                }
            }
        } catch ( Exception e){
            // If a row can't be read, a toast shows the exception message and the chart is built
            // from the entries gathered so far.
            Toast.makeText(this,"ff"+ e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        // Legends carry the year: set1 gets piYear and set2 piYear - 1, after "Ventas " or "Promos
        // ".
        if (lVent){
            GROUP_1_LABEL = "Ventas "+String.valueOf(piYear);
            GROUP_2_LABEL = "Ventas "+String.valueOf(piYear-1);
        }else{
            GROUP_1_LABEL = "Promos "+String.valueOf(piYear);
            GROUP_2_LABEL = "Promos "+String.valueOf(piYear-1);
        }
        BarDataSet set1 = new BarDataSet(entries1, GROUP_1_LABEL);
        set1.setValueTextColor(Color.rgb(60, 220, 78));
        set1.setValueTextSize(10f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarDataSet set2 = new BarDataSet(entries2, GROUP_2_LABEL);
        set2.setStackLabels(new String[]{"Stack 1", "Stack 2"});
        set2.setValueTextColor(Color.rgb(61, 165, 255));
        set2.setValueTextSize(10f);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);

        // Sales use MATERIAL_COLORS 0 and 1; promotions use 2 and 3.
        if (lVent){
            set1.setColor(ColorTemplate.MATERIAL_COLORS[0]);
            set2.setColor(ColorTemplate.MATERIAL_COLORS[1]);
        }else{
            set1.setColor(ColorTemplate.MATERIAL_COLORS[2]);
            set2.setColor(ColorTemplate.MATERIAL_COLORS[3]);
        }

        float groupSpace = 0.06f;
        float barSpace = 0.02f; // x2 dataset
        float barWidth = 0.45f; // x2 dataset
        // (0.45 + 0.02) * 2 + 0.06 = 1.00 -> interval per "group"

        BarData d = new BarData(set1, set2);
        // The bar width must be set before groupBars, which spaces the groups using it together
        // with groupSpace and barSpace.
        d.setBarWidth(barWidth);

        // make this BarData object grouped
        d.groupBars(0, groupSpace, barSpace); // start at x = 0

        return d;
    }
}
