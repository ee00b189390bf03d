/*
 * Shows the objectives in the OBJETIVOS table for one kind, chosen by the "objetivo" extra (1 to
 * 7, the FCOBJTIP value each query filters on). onCreate binds views, wires the buttons, opens the
 * database through LoadFrm and runs one loader. That loader fills either the kind 1 summary and
 * pie chart, or lista_objetivos and a new adapter. Bar chart builders append to yBARENTRY and
 * xBarEntryLabels, call grafico2 to replace set1, then call a Mostrar method that fills the detail
 * panel for one list position. The flags piSiVentas and piSiBarArt track which chart is open, and
 * with "aviso" at 1, llenalist lists only the client's unmet kind 3 objectives.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import jalvolix.adapters.ObjetivosAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Objetivos;
import jalvolix.uti.PendCobroDialog;

/**
 * Keeps one writable database handle in db from LoadFrm until Salida or onDestroy closes it, and
 * every query method reads through that field; the list, the adapter and the bar chart lists are
 * also shared fields that the loaders and chart builders replace or refill in turn.
 */
public class FrmObjetivos extends Activity {


    /**
     * Summary panel that only ObjetivosVentas makes visible; opening a bar chart from btGrafico
     * hides it again.
     */
    private LinearLayout lyVentas;
    /**
     * Bar chart for kinds 2 to 7 whose x values are list positions 0, 1, 2 and so on, so the x of
     * a tapped bar is used directly as an adapter row index.
     */
    private BarChart chart;
    private Button btventas , btarticulos , btGrafico , btnCancelar;
    private LinearLayout lyArticulos;
    private LinearLayout lyCliente;
    /**
     * Summary texts and the two labels inside the summary progress bar, all written only by
     * ObjetivosVentas.
     */
    private TextView tvObjetivo, tvConseguido, tvPorcentaje, barraOK , barraRES;
    /**
     * Two sibling layouts whose weights split the summary bar into achieved and remaining parts
     * out of a total of 100.
     */
    private LinearLayout lyBarraCon , lyBarraRes;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * Cursor shared by the loaders; each method that assigns it closes it before returning
     * normally, so rows from one method never carry into another.
     */
    private Cursor crTmp;
    /**
     * pcShLicencia is the licence read from preferences and shown in every Aviso title; pcMensaERR
     * carries the error text from LoadFrm into the dialog that onCreate shows.
     */
    private String  pcShLicencia ,pcMensaERR;
    /**
     * General settings from CargaGenerales; its getFecWork value is the working date that
     * FechaWork and llenalist convert, and it stays null if loading failed.
     */
    private General oGeneral;
    /**
     * Answer from the last DialogoAviso, true when Si was pressed; onCreate reads it right after
     * the dialog returns.
     */
    private boolean plResul;
    /**
     * Built over db in CargaGestores, so it needs AbrirBD to have succeeded and must exist before
     * CargaGenerales runs.
     */
    private GestorGeneral gestorGEN;
    PieDataSet dataSet;
    ArrayList<String> xVals;
    /**
     * Bar values and labels shared by all chart builders; builders only append, and the lists are
     * emptied when a chart is closed, so building twice without closing would add a second copy of
     * every bar.
     */
    ArrayList<BarEntry> yBARENTRY;
    ArrayList<String> xBarEntryLabels;
    private PieChart pieChart;
    ArrayList<PieEntry> yVals;
    /**
     * List of objective rows; each loader gives it a fresh adapter.
     */
    private ListView lvLineas;
    /**
     * Replaced by every list loader; all Mostrar methods read the selected row from this adapter
     * by position, so they describe whichever list was loaded last.
     */
    private ObjetivosAdapter adapter;
    /**
     * The single backing list; every list loader clears it first and hands it to a new adapter,
     * and OABarCharLlenalist reads it directly.
     */
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private Objetivos oObjetivos;
    /**
     * piObjetivo is the kind from the "objetivo" extra and piObjDN comes from the "aviso" extra,
     * where 1 selects the llenalist path; piSiBarArt and piSiVentas are 1 while the bar chart or
     * the pie chart is open; piSize numbers the rows as a loader adds them.
     */
    private int piObjetivo = 0 , piSize, piAviso = 0 , piObjDN = 0, piSiBarArt=0, piSiVentas=0;
    /**
     * Client code from the "codigo" extra, bound as a parameter in the llenalist, kit and barcode
     * lookups.
     */
    private String pcCodCli;
    /**
     * Number from the "de" extra, concatenated into the fiDE, fiEstDE, fiLPPDE and fiAgAPDE
     * filters so that only records with that value count.
     */
    private int piDE;
    /**
     * Scroll container shown by every bar chart builder and hidden when the pie chart opens.
     */
    private ScrollView SvChar;
    /**
     * Detail panel texts for the selected bar, plus tvdiasresto and tvobjdiario, which only
     * ObjetivosVentas fills.
     */
    TextView descripcion2 , tvCod2 ,objetivo2, barraOK2, barraRES2, conseguido2 , tvFinalizado2,tvdiasresto ,tvobjdiario;
    private LinearLayout lyCliente2 , lycolor , lyBarraBack2;
    LinearLayout lyBarraCon2 , lyBarraRes2;
    /**
     * Taken in onCreate from lyBarraCon and lyBarraRes; each Mostrar method changes their weights
     * and assigns them to lyBarraCon2 and lyBarraRes2.
     */
    LinearLayout.LayoutParams  paramsBarraCon2 , paramsBarraRes2;
    /**
     * Shown when the selected objective is at 100 percent or more, except in MostrarC, which hides
     * it in both cases.
     */
    RatingBar ratingBar12;
    /**
     * Replaced on each grafico2 call; every Mostrar method reads its bar color from here, so
     * grafico2 has to run before the first Mostrar call or the color lookup fails inside that
     * method's catch.
     */
    BarDataSet set1;                                    // barreprecentation del char

    /**
     * Seventeen bar colors set in onCreate; the bar data set uses them in order and repeats them,
     * so bar index 17 is blue again, and setData6 gives the two pie slices the first two colors,
     * blue and red.
     */
    private int[] colors;

    private final RectF onValueSelectedRectF = new RectF();

    /**
     * Dialog built by DialogoAviso; its buttons dismiss it.
     */
    private Dialog customDialog=null;
    public PendCobroDialog.myOnClickListener myListener;
    /**
     * Created by DialogoAviso in yes/no mode; its callback throws to end the nested message loop
     * that DialogoAviso runs while it waits for an answer.
     */
    private Handler handler=null;
    boolean  plPteCobro = false , plAvisosWeb = false, plCaducados = false , plObjetivos = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the extras, binds every view before LayoutGone touches them, wires the buttons and the
     * chart listener, and only then loads data, since every loader queries db, which LoadFrm
     * opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_objetivos);
        setTitle("Objetivos");


        // Bundle.getInt returns 0 for a missing key, so a missing "aviso" selects the per-kind
        // path and a missing "objetivo" matches no loader, which leaves every panel hidden.
        Bundle data = getIntent().getExtras();

        this.piObjetivo = data.getInt("objetivo");
        this.piObjDN = data.getInt("aviso");
        this.pcCodCli  = data.getString("codigo");
        this.piDE  = data.getInt("de");
        colors = new int[] {Color.BLUE, Color.RED, Color.CYAN, Color.parseColor("#F7B61E"),
                        Color.GREEN, Color.GRAY , Color.parseColor("#D9ACF7"),Color.parseColor("#1E9DF7"),
                        Color.parseColor("#FF66FF"), Color.parseColor("#33FF99"),Color.YELLOW,Color.parseColor("#99FFFF"),
                        Color.parseColor("#FF9900"), Color.parseColor("#990066"), Color.MAGENTA,Color.parseColor("#9999CC"),Color.parseColor("#00CC99")};

        btventas = (Button) findViewById(R.id.btventas);
        btarticulos = (Button) findViewById(R.id.btart);
        btGrafico = ( Button) findViewById(R.id.btGrafico);
        chart = (BarChart) findViewById(R.id.chart1);
        pieChart = (PieChart) findViewById(R.id.pieChart);
        tvConseguido = (TextView) findViewById(R.id.tvObjConseguido);
        tvObjetivo = (TextView) findViewById(R.id.tvObjObjetivo);
        tvPorcentaje = (TextView) findViewById(R.id.tvPorcentaje);
        barraOK = (TextView) findViewById(R.id.textView31);
        barraRES = (TextView) findViewById(R.id.textView41);
        lyBarraCon =  (LinearLayout) findViewById(R.id.lyBarraCon);
        lyBarraRes =  (LinearLayout) findViewById(R.id.lyBarraRes);
        lvLineas = (ListView) findViewById(R.id.lvlineas);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        lyVentas = (LinearLayout) findViewById(R.id.lyventas);
        lyArticulos = (LinearLayout) findViewById(R.id.lyArticulos);
        lyCliente = (LinearLayout) findViewById(R.id.lyCliente);
        SvChar = (ScrollView) findViewById(R.id.scrollView1);
        lycolor = (LinearLayout) findViewById(R.id.lycolo);
        lyCliente2 = (LinearLayout) findViewById(R.id.lyCliente2);
        descripcion2 = (TextView) findViewById(R.id.tvDescripcion2);

        objetivo2 = (TextView) findViewById(R.id.tvObjetivo2);
        conseguido2 = (TextView) findViewById(R.id.tvConseguido2);
        barraOK2 = (TextView) findViewById(R.id.textView312);
        barraRES2 = (TextView) findViewById(R.id.textView412);
        ratingBar12 = ( RatingBar) findViewById(R.id.ratingBar12);
        lyBarraCon2 =  (LinearLayout)  findViewById(R.id.lyBarraCon2);
        lyBarraRes2 =  (LinearLayout)  findViewById(R.id.lyBarraRes2);
        lyBarraBack2 =  (LinearLayout)  findViewById(R.id.lyBarraBack2);
        paramsBarraCon2 = (LinearLayout.LayoutParams) lyBarraCon.getLayoutParams();
        paramsBarraRes2 = (LinearLayout.LayoutParams) lyBarraRes.getLayoutParams();
        tvdiasresto = (TextView) findViewById(R.id.tvdiasrestantes);
        tvobjdiario = ( TextView) findViewById(R.id.tvobjdiario);
        tvCod2 = (TextView) findViewById(R.id.tvcod2);
        tvFinalizado2 = (TextView) findViewById(R.id.tvfinalizado2);


        // Hides all panels first so that only the ones the chosen loader reveals are visible, and
        // keeps the soft keyboard from opening on this screen.
        LayoutGone();
        OcultaTeclado();
        // Created once here; the chart builders append to them and closing the chart clears them.
        yBARENTRY = new ArrayList<>();
        xBarEntryLabels = new ArrayList<String >();

        // Toggles a chart: the pie chart in kind 1, otherwise the bar chart, choosing the bar
        // builder the same way onCreate chose the loader.
        btGrafico.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){


                        if ( piObjetivo == 1) {                            // si estamos en el resumen final


                                if ( piSiVentas == 0) {
                                        pieChart.setVisibility(View.VISIBLE);
                                        lyArticulos.setVisibility(View.GONE);
                                        SvChar.setVisibility(View.GONE);
                                        piSiVentas = 1;

                                        OVChart();
                                } else {
                                        pieChart.setVisibility(View.GONE);
                                        lyCliente.setVisibility(View.VISIBLE);
                                        piSiVentas = 0;
                                }
                        } else {                                            // si estamos en lineas de objetivos

                                // Opening the bar chart hides the list and both summary panels so
                                // the chart takes their place.
                                if (piSiBarArt == 0)  {
                                        lvLineas.setVisibility(View.GONE);
                                        lyVentas.setVisibility(View.GONE);
                                        lyCliente.setVisibility(View.GONE);
                                        chart.setVisibility(View.VISIBLE);

                                        // On the llenalist path the bars come from the filtered
                                        // lista_objetivos rather than from a new query, so bar
                                        // positions match the filtered rows that the adapter
                                        // shows.
                                        if (piObjDN == 1) {                 // viene del llenalist y no del rapido
                                                OABarCharLlenalist();
                                        } else {

                                                // Only one of these matches, since piObjetivo holds
                                                // one value; each builder uses the same filter and
                                                // ordering as the loader that filled the list, and
                                                // the position-based detail lookup depends on that.
                                                if (piObjetivo == 2)  {           // ventas articulos
                                                        OVABarChar();
                                                }

                                                if (piObjetivo == 3)  {          // objetivos articulos
                                                        OABarChar();
                                                }

                                                if (piObjetivo == 4)  {         // manuales
                                                        OMBarChar();
                                                }

                                                if (piObjetivo == 5)  {         // caducados
                                                        CBarChar();
                                                }
                                                if (piObjetivo == 6)  {        // personalizados
                                                        OPersoBarChar();
                                                }

                                                if (piObjetivo == 7)  {        // Altas
                                                        OAltasBarChar();
                                                }

                                        }


                                        // Set after the build whichever kind matched, so the next
                                        // press always takes the closing branch.
                                        piSiBarArt = 1;
                                } else {
                                        // Closing clears the chart and both entry lists so the
                                        // next build starts again at x 0; without the clear, the
                                        // next build would add a second set of entries at the same
                                        // x positions.
                                        lvLineas.setVisibility(View.VISIBLE);
                                        chart.setVisibility(View.GONE);
                                        lyCliente2.setVisibility(View.GONE);
                                        chart.clear();
                                        xBarEntryLabels.clear();
                                        yBARENTRY.clear();
                                        piSiBarArt = 0;
                                }
                        }
                        
                }
        });


        // Backs out one level: with no chart open it leaves the screen, otherwise it closes the
        // open chart and restores the view underneath.
        btnCancelar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                        // The exit test runs before either flag is reset below, so one press
                        // either closes charts or exits, never both.
                        if ( piSiVentas == 0) {
                                if ( piSiBarArt == 0) {

                                        Salida();
                                }
                        }


                        // Restores only the client summary panel, as the second press of btventas
                        // does.
                        if ( piSiVentas == 1) {
                                pieChart.setVisibility(View.GONE);
                                lyCliente.setVisibility(View.VISIBLE);
                                piSiVentas = 0;
                        }
                        // Same closing steps as the second branch of btGrafico, including the
                        // clears that make x positions start from 0 on the next build.
                        if ( piSiBarArt == 1) {
                                lvLineas.setVisibility(View.VISIBLE);
                                chart.setVisibility(View.GONE);
                                lyCliente2.setVisibility(View.GONE);
                                chart.clear();
                                xBarEntryLabels.clear();
                                yBARENTRY.clear();
                                piSiBarArt = 0;
                        }
            }

        });

        // The first press opens the pie chart over everything else; the second press hides it and
        // shows only the client summary panel again.
        btventas.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){

                        if ( piSiVentas == 0) {
                                pieChart.setVisibility(View.VISIBLE);
                                lyCliente.setVisibility(View.GONE);
                                lyArticulos.setVisibility(View.GONE);
                                lvLineas.setVisibility(View.GONE);
                                SvChar.setVisibility(View.GONE);
                                piSiVentas = 1;
                                // OVChart reads the kind 1 row again on each call, so the pie
                                // reflects the current table contents.
                                OVChart();
                        } else {
                                pieChart.setVisibility(View.GONE);
                                lyCliente.setVisibility(View.VISIBLE);
                                piSiVentas = 0;
                        }
                }
        });

        // Same bar toggle as btGrafico, but it does not check piObjDN, so it always builds from
        // the kind's OBJETIVOS query and never from the filtered list that llenalist builds.
        btarticulos.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){

                        if (piSiBarArt == 0)  {
                                lvLineas.setVisibility(View.GONE);
                                lyVentas.setVisibility(View.GONE);
                                lyCliente.setVisibility(View.GONE);
                                chart.setVisibility(View.VISIBLE);

                                if (piObjetivo == 2)  {           // ventas articulos
                                        OVABarChar();
                                }

                                if (piObjetivo == 3)  {          // objetivos articulos
                                        OABarChar();
                                }

                                if (piObjetivo == 4)  {         // manuales
                                        OMBarChar();
                                }

                                if (piObjetivo == 5)  {         // caducados
                                        CBarChar();
                                }

                                if (piObjetivo == 6)  {
                                        OPersoBarChar();
                                }

                                if (piObjetivo == 7)  {
                                        OAltasBarChar();
                                }


                                piSiBarArt = 1;

                        } else {
                                lvLineas.setVisibility(View.VISIBLE);
                                chart.setVisibility(View.GONE);
                                lyCliente2.setVisibility(View.GONE);
                                chart.clear();
                                xBarEntryLabels.clear();
                                yBARENTRY.clear();
                                piSiBarArt = 0;
                        }

                }
        });





        // Maps a tapped bar to its list row: bar x values are 0-based positions, so tapping the
        // third bar gives x 2.0, which is cast to 2 and shows adapter row 2.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {


                        int iPosi = (int) e.getX();

                        // Same dispatch as the builders, so the detail method reads the adapter
                        // the bars were built from.
                        if (piObjDN == 1) {
                                MostrarArtList( iPosi);
                        } else {
                                if (piObjetivo == 2)  {           // ventas articulos
                                        MostrarArtVA( iPosi );
                                }

                                if (piObjetivo == 3)  {          // objetivos articulos
                                        MostrarArt( iPosi );
                                }

                                if (piObjetivo == 4)  {         // manuales
                                        MostrarM( iPosi );
                                }

                                if (piObjetivo == 5)  {         // caducados
                                        MostrarC( iPosi );
                                }

                                if (piObjetivo == 6)  {
                                        MostrarPerso(iPosi);
                                }

                                if (piObjetivo == 7)  {
                                        MostrarAltas(iPosi);
                                }
                        }
                }

                @Override
                public void onNothingSelected() {
                }
        });

        // LoadFrm fails only when the database cannot be opened; the yes/no dialog then blocks
        // until it is answered, and only Si closes the activity, while No leaves the screen open
        // with every panel hidden.
        if ( LoadFrm() == false)  {
                DialogoAviso(pcMensaERR, "", "Abandonamos ventana de avisos", true);
                if (plResul) {
                        Salida();
                }
        } else {
                // Each loader catches its own errors; this catch covers anything thrown outside
                // them.
                try{
                        if (piObjDN == 1) {
                                llenalist();
                        } else {

                                // Kind 1 shows the summary with the pie already open but leaves
                                // piSiVentas at 0, so the first cancel press exits instead of
                                // closing the pie; btGrafico is hidden in this mode.
                                if (piObjetivo == 1) {   // ventas totales
                                        ObjetivosVentas();
                                        pieChart.setVisibility(View.VISIBLE);
                                        lyArticulos.setVisibility(View.GONE);
                                        SvChar.setVisibility(View.GONE);
                                        btGrafico.setVisibility(View.GONE);
                                        OVChart();
                                }

                                if (piObjetivo == 2) {   // ventas y articulos
                                        ObjetivosVenArt();
                                }

                                if (piObjetivo == 3) {   // objetivos articulos
                                        ObjetivosArticulos();
                                }

                                if (piObjetivo == 4) {   // cumplimiento manual
                                        ObjetivosManuales();
                                }

                                if (piObjetivo == 5) {   // caducados
                                        Caducados();
                                }

                                if (piObjetivo == 6) {   // personalizados
                                        ObjetivosPersonalizados();
                                }

                                if (piObjetivo == 7) {   // Altas
                                        ObjetivosAltas();
                                }

                        }
                } catch ( Exception ex) {
                        Aviso("Error cargando objetivos");
                }
        }

    }


    /**
     * Returns false only when AbrirBD fails; a failure in CargaGenerales only shows a message and
     * still returns true, leaving oGeneral null, so FechaWork then yields an empty date and
     * llenalist ends in its own error toast.
     */
    private boolean LoadFrm(){

        boolean lRes = true;

        pcMensaERR="";

        // Preferences are read before any Aviso can appear, since the Aviso title includes the
        // licence, and CargaGestores needs db open before CargaGenerales uses the manager.
        if (AbrirBD())  {
                leeParametros();
                CargaGestores();

                if ( CargaGenerales() == false)   {
                        Aviso("Error cargando generales");
                }

        } else {
                pcMensaERR="No existe BD";
                lRes = false;
        }
        return lRes;
    }


    /**
     * Hides the summary, client, pie, articles, list, scroll and detail panels; the bar chart is
     * not among them.
     */
    private void  LayoutGone() {

        lyVentas.setVisibility(View.GONE);
        lyCliente.setVisibility(View.GONE);
        pieChart.setVisibility(View.GONE);
        lyArticulos.setVisibility(View.GONE);
        lvLineas.setVisibility(View.GONE);
        SvChar.setVisibility(View.GONE);
        lyCliente2.setVisibility(View.GONE);


   }


    /**
     * Fills the kind 1 summary: target, achieved and percentage texts, the daily target with the
     * remaining days, and the weighted progress bar.
     */
    protected void ObjetivosVentas() {

        String cQuery;
        float fdObjDN = 0, fdConsegDN=0,fdPorDN=0;
        int iDiasLab = 0, iDiasJob = 0, iDiasAge=0;


        try {

                lyVentas.setVisibility(View.VISIBLE);
                lyCliente.setVisibility(View.VISIBLE);

                // These params are changed in place below and assigned back so the layout measures
                // them again.
                LinearLayout.LayoutParams paramsBarraCon = (LinearLayout.LayoutParams) lyBarraCon.getLayoutParams();
                LinearLayout.LayoutParams paramsBarraRes = (LinearLayout.LayoutParams) lyBarraRes.getLayoutParams();

                // If several kind 1 rows exist, the loop keeps the values of the last one; with no
                // rows every value stays 0, which shows zeros and a bar that is all remainder.
                cQuery = "SELECT DISTINCT O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.FIOBJDIASLAB, O.FIOBJDIASJOB, O.FIOBJDIASAGE FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '1' ORDER BY O.FCOBJTIP ASC";

                crTmp = db.rawQuery(cQuery, null);

                if (crTmp.moveToFirst()) {
                        do       {

                                fdObjDN = crTmp.getFloat(0);
                                fdConsegDN = crTmp.getFloat(1);
                                fdPorDN = crTmp.getFloat(2);
                                iDiasLab = crTmp.getInt(3);
                                iDiasJob = crTmp.getInt(4);
                                iDiasAge = crTmp.getInt(5);

                        } while (crTmp.moveToNext());
                }
                crTmp.close();

                // Remaining working days, never below 1 so the division below is never by zero;
                // for example, target 10000, achieved 4000, 22 working days and 10 worked give 12
                // days and a daily target of (10000 - 4000) / 12 = 500.
                int iDiasDivi = iDiasLab - iDiasJob ;
                if ( iDiasDivi < 1) {
                        iDiasDivi = 1;
                }
                float dObjDiario = (fdObjDN - fdConsegDN ) / iDiasDivi;
                tvdiasresto.setText("Dias Restantes: " + String.valueOf(iDiasDivi));


                // When FIOBJDIASAGE is set, the shown days become iDiasAge minus iDiasJob, but the
                // divisor stays iDiasLab minus iDiasJob. The factor iDiasLab / iDiasAge is float
                // division, so 22 over 20 gives 1.1. With iDiasLab 0 the whole remainder is the
                // daily target.
                if ( iDiasAge!=0 ){

                        if ( iDiasLab == 0)    {
                                dObjDiario = fdObjDN - fdConsegDN;
                        } else {
                                dObjDiario = (fdObjDN - fdConsegDN ) / iDiasDivi;
                                dObjDiario = dObjDiario * ((float) iDiasLab / iDiasAge);
                        }

                        tvdiasresto.setText("Dias Restantes: " + String.valueOf (iDiasAge - iDiasJob) );
                }


                tvobjdiario.setText("Obj.Diario: " +  MdShared.fFormataVer(dObjDiario, 2));



                tvObjetivo.setText( "Objetivo: " + MdShared.fFormataVer(fdObjDN , 2));
                tvConseguido.setText( "Conseguido: " + MdShared.fFormataVer( fdConsegDN, 2));
                tvPorcentaje.setText( "Porcentaje: " + MdShared.fFormataVer(fdPorDN , 2) + "%");



                barraOK.setText( MdShared.fFormataVer(fdConsegDN,2) );

                // The remainder label shows only while the target is not exceeded; past it, the
                // label is blanked instead of showing a negative amount.
                if ( (fdObjDN - fdConsegDN)  >= 0 ){
                        barraRES.setText( MdShared.fFormataVer( fdObjDN - fdConsegDN,2)  );
                } else {
                        barraRES.setText( "");
                }



                // Below 100 the weights are the percentage and its complement, so 35 gives 35 and
                // 65 out of 100; at 100 or more the split is fixed at 80 and 20, and the remaining
                // part takes the blue background.
                if (fdPorDN >= 100f) {      // si lo cumple pongo un tamaño fijo
                        paramsBarraCon.weight =80f;
                        paramsBarraRes.weight = 20f;
                        lyBarraRes.setBackgroundResource(R.drawable.degradado_azul);
                } else {
                        paramsBarraCon.weight =fdPorDN;
                        paramsBarraRes.weight = 100f - fdPorDN;
                }

                // Assigning the params back requests a new layout; changing the weight field alone
                // would not resize the bars.
                lyBarraCon.setLayoutParams(paramsBarraCon);
                lyBarraRes.setLayoutParams(paramsBarraRes);

        } catch(Exception  ex) {
                Aviso("Error Cargando Objetivos Ventas");
        }
    }

    /**
     * Draws the kind 1 pie with two slices: the achieved percentage and what remains up to 100.
     */
    private void OVChart()    {

        String cQuery;
        float fdPorDN=0 , dResto;

        try {

                cQuery = "SELECT DISTINCT O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '1' ORDER BY O.FCOBJTIP ASC";

                crTmp = db.rawQuery(cQuery, null);

                if (crTmp.moveToFirst()) {
                        do       {

                                // Only the percentage column is used; with several rows the last
                                // one wins, and with none the value stays 0, giving a 0 slice and
                                // a 100 slice.
                                fdPorDN = crTmp.getFloat(2);      // con decimales

                        } while (crTmp.moveToNext());
                }
                crTmp.close();

                // The rest slice never goes negative: 75 gives slices of 75 and 25, while 120
                // gives 120 and 0, which the percent display shows as 100 percent.
                if ( fdPorDN > 100) {
                        dResto = 0;
                } else {
                        dResto = 100f - fdPorDN;
                }


                ArrayList<Float> arrventas = new ArrayList<Float>();

                arrventas.add(fdPorDN);
                arrventas.add(dResto);

                pieChart.setRotationEnabled(true);
                pieChart.animateXY(1000, 1000);
                pieChart.setHoleRadius(36f);



                yVals = new ArrayList<>();
                xVals = new ArrayList<>();


                ArrayList<Integer> colors = new ArrayList<>();
                colors.add(Color.parseColor("#1E9DF7"));
                colors.add(Color.RED);


                // One PieEntry per value, with its index attached as the entry's data; slice order
                // follows the list, achieved first.
                for ( int index = 0; index < arrventas.size(); index++) {

                        float dPorcen = arrventas.get(index);

                        yVals.add(new PieEntry(dPorcen, index));
                }

                // Styling is applied before setData6 attaches the data and redraws.
                GraficosPIE();

                setData6(yVals);



        }catch(Exception  ex) {
                Aviso("Error cargando grafico");
        }


    }


    /**
     * Fills the list with kind 3 objectives, one row per OBJETIVOS row, each carrying its start
     * and end dates and the working date so that the detail panel can mark finished ones.
     */
    private void ObjetivosArticulos() {


        String cQuery , cArt ,cFechaWork;
        int iPress;


        // Computed before the try; FechaWork catches its own errors and returns an empty string,
        // which turns off the finished check in MostrarArt.
        cFechaWork = FechaWork();

        try {

                lyArticulos.setVisibility(View.VISIBLE);
                lvLineas.setVisibility(View.VISIBLE);
                lista_objetivos.clear();

                // Column 9, fiObjNivel, decides the code label below; columns 7 and 8 are the
                // start and end dates.
                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES " +
                        ",O.FDOBJOBJETIVO,  O.FDOBJACTUAL, O.FDOBJPOR, O.FCOBJFEINI, O.FCOBJFEFIN , O.fiObjNivel " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '3' " +
                        " ORDER BY O.FCOBJTIP DESC";




                crTmp = db.rawQuery(cQuery, null);

                // Restarted at 0 so rows are numbered from 1 in query order.
                piSize = 0;

                if (crTmp.moveToFirst()) {
                        do       {
                                piSize++;

                                cArt = crTmp.getString(1);
                                iPress = crTmp.getInt(2);

                                // Brand rows (level 3) and family rows (level 2) show a fixed word
                                // instead of an article code, and presentation -1 tells the detail
                                // panel to leave out the "/nnn" suffix.
                                if ( crTmp.getInt(9) == 3 )  {
                                        cArt = "Marca";
                                        iPress = -1;
                                }

                                if ( crTmp.getInt(9) == 2 )  {
                                        cArt = "Familia";
                                        iPress = -1;
                                }

                                // This form also passes the working date, which MostrarArt reads
                                // back through getcFeWork.
                                oObjetivos = new Objetivos(piSize, crTmp.getString(0), cArt, iPress , crTmp.getString(3),
                                                crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), crTmp.getString(7) , crTmp.getString(8), cFechaWork
                                );

                                lista_objetivos.add(oObjetivos);

                        } while (crTmp.moveToNext());
                }
                crTmp.close();

                // A new adapter on every load; the Mostrar methods read rows from whichever
                // adapter is current.
                adapter = new ObjetivosAdapter(this, lista_objetivos);

                //setting adapter to listview
                lvLineas.setAdapter(adapter);



        }catch(Exception  ex) {
                Aviso("Error al mostrar Objetivos Articulos");
        }

    }


    /**
     * Builds one bar per kind 3 objective, with its achieved percentage as the height, then shows
     * the detail for the first bar.
     */
    public  void OABarChar(){

        String cQuery , cObjArt;
        float dPorDN;
        int Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);

        try {

                chart.animateY(1000);

                // Same filter and ordering as ObjetivosArticulos, which the position-based detail
                // lookup relies on.
                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR " +
                         "FROM OBJETIVOS O " +
                         " WHERE TRIM(O.FCOBJTIP) = '3' " +
                         " ORDER BY O.FCOBJTIP DESC";




                Cursor rdr1 = db.rawQuery(cQuery, null);


                if (rdr1.moveToFirst()) {
                        do              // proceso de carga de datos en el char
                        {

                                cObjArt = rdr1.getString(1);

                                dPorDN = rdr1.getFloat(6);

                                // Starts at -1 so the first bar sits at x 0, matching list
                                // position 0.
                                Colum = Colum + 1;


                                yBARENTRY.add( new BarEntry(Colum, dPorDN)) ;


                                // The label at index i is shown under bar i through
                                // IndexAxisValueFormatter; a null code throws here and the catch
                                // shows an error.
                                xBarEntryLabels.add(cObjArt.trim());

                        } while (rdr1.moveToNext());
                }

                rdr1.close();


                // grafico2 must run first because it replaces set1, which MostrarArt reads for the
                // color box.
                grafico2(yBARENTRY, xBarEntryLabels);

                // Shows the detail for bar 0 straight away, so the panel is never empty after the
                // chart opens.
                MostrarArt(0);

                lyCliente2.setVisibility(View.VISIBLE);

        }catch(Exception  ex) {
                System.out.println(ex);
                Aviso("Error cargando grafico");
        }

    }

    /**
     * Fills the detail panel for a list position: the objective's code, description, target,
     * achieved amount, percentage, finished flag and weighted bar, plus the bar's color.
     */
    private void MostrarArt (int position)     {

        float fdPorDN, fdObjDN, fdConsegDN;
        String cAux , cFeFin, cFechaWork;
        int iListPosi=position;


        try {


                cAux = adapter.getcTipo(iListPosi);

                fdObjDN = adapter.getdObjetivo(iListPosi);
                fdConsegDN = adapter.getdConseguido(iListPosi);
                fdPorDN = adapter.getdPorcentaje(iListPosi);
                adapter.getcFeIni(iListPosi);
                cFeFin = adapter.getcFeFin(iListPosi);
                cFechaWork =  adapter.getcFeWork(iListPosi);

                // Only kind 3 rows set the texts; for any other kind the texts keep their previous
                // values, while the bar and the color below still update.
                if (  cAux.trim().equals("3")) {


                        // An empty code hides the code line altogether.
                        if ( adapter.getcCodigo(iListPosi).trim().equals("")  ) {
                                tvCod2.setVisibility(View.GONE);
                        } else {

                                tvCod2.setVisibility(View.VISIBLE);
                                String cPres="", cCod = adapter.getcCodigo(iListPosi).trim(); ;

                                // Presentation is zero-padded to three digits, so 5 gives "/005";
                                // brand and family rows carry -1 and show the code alone.
                                if ( adapter.getiPre(iListPosi) != -1)   {
                                        cPres  = "/" + String.format(Locale.getDefault(),"%03d", adapter.getiPre(iListPosi));
                                }

                                tvCod2.setText( cCod + cPres ) ;
                        }

                        lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                        descripcion2.setText(adapter.getcDesArt(iListPosi).trim()  );
                        objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                        conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer( fdPorDN, 2) + "%");

                        barraOK2.setText( MdShared.fFormataVer(fdConsegDN,0) );
                        // This remainder can be negative once the target is passed; when the
                        // percentage is 100 or more, the branch below blanks it.
                        barraRES2.setText( MdShared.fFormataVer(fdObjDN - fdConsegDN,0) );

                        // Dates are compared as strings, so an end date before the working date
                        // shows the finished label; if either date is empty, the label keeps the
                        // visibility left by the previous selection.
                        if ( cFeFin != null ) {
                                if ( !cFeFin.trim().equals("") && cFechaWork != null &&  !cFechaWork.trim().equals("")) {       // objetivo con fecha de fin anterior a la de trabajo
                                        if ( cFeFin.compareTo(cFechaWork) < 0 ) {
                                                tvFinalizado2.setVisibility(View.VISIBLE);
                                        } else {
                                                tvFinalizado2.setVisibility(View.GONE);
                                        }
                                }
                        }


                }


                // At 100 percent or more the split is fixed at 80 to 20 with a blue remainder and
                // the rating shown; below that, 62.5 gives weights of 62.5 and 37.5 with a red
                // remainder.
                if (fdPorDN >= 100f) {
                        paramsBarraCon2.weight =80f;
                        paramsBarraRes2.weight = 20f;
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                        barraRES2.setText("");
                        ratingBar12.setVisibility(View.VISIBLE);
                } else {
                        paramsBarraCon2.weight = fdPorDN;
                        paramsBarraRes2.weight = 100f - fdPorDN;
                        ratingBar12.setVisibility(View.GONE);
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
                }


                lyBarraCon2.setLayoutParams(paramsBarraCon2);
                lyBarraRes2.setLayoutParams(paramsBarraRes2);
                // The bar's color from set1, which repeats the 17-color array; masking with
                // 0xFFFFFF drops the alpha, so Color.RED, 0xFFFF0000, becomes "#FF0000" and is
                // parsed back as opaque red.
                int iColor =  set1.getColor(position);
                String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
                lycolor.setBackgroundColor(Color.parseColor(hexColor));
                lycolor.setVisibility(View.VISIBLE);


        } catch (Exception e) {

            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();

        }

    }

    /**
     * Lists the kind 3 objectives whose end date has not passed and that the client has not met
     * yet. Each objective expands to the articles its level covers, and each article is tested
     * against the client's statistics in the objective's date range, then sales orders, then kits,
     * then articles sharing a barcode; the objective is added only when none of these shows a
     * purchase.
     */
    private void llenalist() {
        try {
                lyArticulos
                                .setVisibility(View.VISIBLE);
                btarticulos.setText("Ventas/Articulo");
                lvLineas.setVisibility(View.VISIBLE);
                lista_objetivos.clear();

                String cArt = "", cArtText = "";
                int iPres = 0, iPresText = 0;
                boolean plCumplido;


                // The working date is expected as a two-digit day, a two-digit month and a
                // four-digit year at positions 0, 3 and 6; it is rearranged as year, month, day to
                // match the stored dates.
                String cFechaWork = oGeneral.getFecWork();
                String cAno, cMes, cDia;                    // transformo la fecha en formato compatible con el grabado en la bd



                // An empty date stays empty; any non-empty string shorter than 10 characters
                // throws here and ends in the catch toast before any adapter is set.
                if (cFechaWork.equals("") && cFechaWork !=null )    {
                        cDia = "";
                        cMes = "";
                        cAno = "";
                        cFechaWork ="";
                } else {
                        cDia = cFechaWork.substring(0, 2);
                        cMes = cFechaWork.substring(3, 5);
                        cAno = cFechaWork.substring(6, 10);


                        cFechaWork = cAno + cMes + cDia;
                }


                // Rows with fcObjAviso '0' are excluded, a null fcObjAviso does not exclude a row,
                // and only objectives whose end date is not before the working date are kept.
                String cQuery = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES " +
                        ", FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR" +
                        ", fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fiObjLP, fcObjAgr, fcObjClaA " +
                        " FROM OBJETIVOS " +
                        " WHERE  fcObjTip = '3'" +
                        " AND (fcObjAviso <> '0' or fcObjAviso is null) " +
                        " AND fcObjFeFin >= ?";
                // aArgs is reused below for each lookup query, and levels that build a query
                // without placeholders set it to null.
                String[] aArgs = new String[] {cFechaWork};      // parametros de la ultima consulta montada en cQuery


                crTmp = db.rawQuery(cQuery, aArgs);

                if (crTmp.moveToFirst()) {
                        do {// PROCESAMOS LOS OBJETIVOS QUE NO ESTAN FINALIZADOS

                                // Reset once per objective, not per article: as soon as one
                                // article of a family, brand or class is found, the objective
                                // stays met for its remaining articles and is never added.
                                plCumplido = false;               // inicicializo el proceso

                                // Levels 2, 3 and 6 each fetch the articles to test, levels 4 and
                                // 5 fetch one lookup row for the lot or grouping, and level 1
                                // needs no lookup.
                                int iNivel = crTmp.getInt(9);      // el nivel del objetioivo
                                int iLoteProm = 0;
                                String cClaA, cAGProm = "";

                                // The brand number is concatenated into the SQL; the fixed label
                                // and presentation -1 are what the list shows for the whole group.
                                if ( iNivel == 3 )  {   // si el objetivo es por marca
                                        cArtText = "Marcas";
                                        iPresText = -1;
                                        cQuery = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + crTmp.getInt(10);
                                        aArgs = null;
                                }

                                if ( iNivel == 2 )  {     // si el objetivo es por familia
                                        cArtText = "Familia";
                                        iPresText = -1 ;
                                        cQuery = " Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = " + crTmp.getInt(11);        // montamos query para buscar a familia
                                        aArgs = null;
                                }


                                // Only the row count of this lookup matters; each row repeats the
                                // same lot check below.
                                if ( iNivel == 4 )  {     // lote de promociones
                                        iLoteProm = crTmp.getInt(12);
                                        cQuery = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + iLoteProm;        // montamos query para buscar al grupo de promos
                                        aArgs = null;
                                }


                                if ( iNivel == 5 )  {     // agrupacion de promociones
                                        cAGProm = crTmp.getString(13);
                                        cQuery = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";        // montamos query para buscar al grupo de promos
                                        aArgs = new String[] {cAGProm.trim()};
                                }


                                // The class code goes through MdShared.RPAD with width 8 before
                                // binding, and is compared against fcVClaClase as it is stored.
                                if ( iNivel == 6 )  {  // si el objetivo es por clases de aticulos

                                        cClaA = crTmp.getString(14);
                                        cArtText = "Clases";
                                        iPresText =  -1;

                                        cQuery = " SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = ?";        // montamos query para buscar a la clase de artriculos  ART+codigo de clase
                                        aArgs = new String[] {String.valueOf(MdShared.RPAD(cClaA,8))};

                                }



                                // At level 1 no lookup query is assigned in this pass, so c runs
                                // the query and arguments left from before; level 1 reads none of
                                // its columns.
                                Cursor c = db.rawQuery(cQuery, aArgs);

                                int iTotal, iLin=0;
                                int iFin;
                                String strMain;
                                String cNumAP;


                                // On a fresh cursor, moveToNext lands on the first row; level 1
                                // enters even when that cursor is empty, while any other level
                                // with no lookup rows is skipped and never listed.
                                if (c.moveToNext() || iNivel ==1) {

                                        // Row count of the lookup, compared with iLin so that the
                                        // objective is added at most once, after its last row.
                                        iTotal = c.getCount();

                                        do {

                                                iLin++;
                                                iFin = 0;

                                                // Level 1 takes the article from the objective row
                                                // and sets iFin to 1 so the loop makes exactly one
                                                // pass.
                                                if ( iNivel == 1 )  {            // si el objetivo es por articulos
                                                        cArt   = crTmp.getString(1);
                                                        iPres  = crTmp.getInt(2);
                                                        iTotal = 1;
                                                        cArtText = cArt;
                                                        iPresText = iPres;
                                                        iFin = 1;
                                                } else {
                                                        // Levels 2, 3 and 6 test the article on the current
                                                        // lookup row; levels 4 and 5 test no article.
                                                        if ( iNivel !=4 && iNivel !=5) {
                                                                if ( iNivel !=4 ) {
                                                                        cArt = c.getString(0);
                                                                        iPres    = c.getInt(1);
                                                                }
                                                        }
                                                }


                                                String cQuery2 = "";
                                                String[] aArgs2;

                                                // Level 4 is met when the client has an applied
                                                // amount above zero for this lot under the current
                                                // piDE.
                                                if ( iNivel ==4) {        // consulta si se ha cumplido el lote de promociones
                                                        cQuery2 = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + iLoteProm + " AND fcLPPCli = ? AND fiLPPDE = " + piDE +  " AND fdLPPAplicado > 0 ";
                                                        aArgs2 = new String[] {String.valueOf(pcCodCli)};
                                                } else {
                                                        // Level 5 is met the same way for the grouping, with
                                                        // both sides of the match trimmed.
                                                        if ( iNivel ==5) {        // consulta si se ha cumplido la agrupacion de promociones
                                                                cQuery2 = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = ?" +
                                                                            " AND fcAgAPCli = ? AND fiAgAPDE = " + piDE +  " AND fdAgAPAplicado > 0 ";
                                                                aArgs2 = new String[] {cAGProm.trim(), String.valueOf(pcCodCli)};
                                                        }else {
                                                                // Article levels are met by any statistics row for
                                                                // this article and presentation between the
                                                                // objective's start and end dates, both inclusive,
                                                                // with a quantity above zero.
                                                                cQuery2 = "SELECT * FROM ESTCLI " +                  // si el articulo tiene numero, despues buscamos en acumulador
                                                                        "WHERE fcEstArt = ? " +
                                                                        "AND  fiEstPre = " + iPres + " " +
                                                                        "AND fcEstFecha BETWEEN ? AND ? " +
                                                                        "AND fcEstCli = ? " +
                                                                        "AND fiEstDE = " + piDE + " " +
                                                                        "And fdEstCan > 0 ";
                                                                aArgs2 = new String[] {String.valueOf(cArt), String.valueOf(crTmp.getString(7)),
                                                                        String.valueOf(crTmp.getString(8)), String.valueOf(pcCodCli)};
                                                        }
                                                }


                                                // Opened for every lookup row, even after the
                                                // objective is met, and closed at the end of the
                                                // pass.
                                                Cursor cEstCli = db.rawQuery(cQuery2, aArgs2);

                                                // Any matching row means the client already bought
                                                // or applied it.
                                                if (cEstCli.moveToFirst()) {        // si ya esta en la tabla de estadisticas ya esta pillado
                                                        plCumplido = true;
                                                }


                                                if (! plCumplido) {
                                                        // Orders are checked only when nothing was found and
                                                        // the objective's percentage is under 100; at 100 or
                                                        // more this whole block is skipped, so such an
                                                        // objective is never listed.
                                                        if (! cEstCli.moveToFirst() && crTmp.getFloat(6) < 100 ) {

                                                                String cQuery9;
                                                                String[] aArgs9;

                                                                if ( iNivel == 4 )  {

                                                                        // Lot 42 is formatted as "000042" and must equal
                                                                        // characters 3 to 8 of the line's lot key, with
                                                                        // characters 12 to 14 above "000"; only lines with
                                                                        // fcTeleventa '0' and article '***' on sales
                                                                        // documents for this client and piDE count.
                                                                        cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                                            " WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(),"%06d", iLoteProm)  + "'" +
                                                                            " AND L.fcPed = C.fcPedido " +
                                                                            " AND C.fcCliente = ? " +
                                                                            " AND C.fiDE = " + piDE + " " +
                                                                            " AND TRIM(L.fcTeleventa) = '0' " +
                                                                            " AND fcArticulo = '***' " +
                                                                            " AND  substr(L.fcClaveLP,12,3) >'000' " +
                                                                            " AND C.fcTipoDoc = 'V' " ;
                                                                        aArgs9 = new String[] {String.valueOf(pcCodCli)};
                                                                } else {
                                                                        if ( iNivel == 5 )  {

                                                                                // Every sales line of the client with a non-empty
                                                                                // grouping key is fetched; the match against this
                                                                                // grouping happens in Java below.
                                                                                cQuery9 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                                                        " WHERE  L.fcPed = C.fcPedido " +
                                                                                        " AND C.fcCliente = ? " +
                                                                                        " AND C.fiDE = " + piDE + " " +
                                                                                        " AND TRIM(L.fcTeleventa) = '0' " +
                                                                                        " AND  L.fcClaveAP <> '' " +
                                                                                        " AND C.fcTipoDoc = 'V' ";
                                                                                aArgs9 = new String[] {String.valueOf(pcCodCli)};

                                                                        } else {
                                                                                // Any sales-order line for this article and
                                                                                // presentation with a quantity above zero counts as
                                                                                // met, with no date limit.
                                                                                cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +      // si no esta en estadisticas miramos si esta en los pedidos de venta
                                                                                        "WHERE L.fcArticulo = ? " +
                                                                                        "AND L.fiPress = " + iPres + " " +
                                                                                        "AND L.fcPed = C.fcPedido " +
                                                                                        "AND C.fcCliente = ? " +
                                                                                        "AND C.fiDE = " + piDE + " " +
                                                                                        "AND L.fdCan > 0 " +
                                                                                        "AND C.fcTipoDoc = 'V' ";
                                                                                aArgs9 = new String[] {String.valueOf(cArt), String.valueOf(pcCodCli)};
                                                                        }
                                                                }

                                                                Cursor cPedLin = db.rawQuery(cQuery9, aArgs9);

                                                                if (cPedLin.moveToFirst()) {


                                                                        // For level 5, only a key whose text before the
                                                                        // first tab equals the trimmed grouping counts;
                                                                        // other grouping lines leave plCumplido false.
                                                                        if ( iNivel == 5 )  {

                                                                                do       {

                                                                                        strMain = cPedLin.getString(0);
                                                                                        String[] split = strMain.split("\\\t");
                                                                                        cNumAP = split[0];

                                                                                        if (cNumAP.trim().equals(cAGProm.trim())) {   //        si ya ha sido aplicado pues ponemos plcumplido = true
                                                                                                plCumplido = true;
                                                                                        }

                                                                                } while (cPedLin.moveToNext());

                                                                        } else {
                                                                                // For the other levels, any order line found means
                                                                                // the objective is met.
                                                                                plCumplido = true;
                                                                        }

                                                                }




                                                                // Article levels that are still unmet try the kits
                                                                // that contain the article.
                                                                if (!plCumplido) {                          // miramos si no cumple lo miramos en un kit.
                                                                        if (iNivel != 4 && iNivel!=5 ) {

                                                                                plCumplido = EstaEnUnKit(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                                                        }
                                                                }


                                                                // Column 12 holds the lot number at level 4; at
                                                                // article levels a value of "1" turns on the
                                                                // shared-barcode check, which runs only if kits
                                                                // found nothing.
                                                                if ( crTmp.getString(12) != null ) {
                                                                        if (iNivel != 4 && iNivel != 5) {
                                                                                if (crTmp.getString(12).trim().equals("1")) {
                                                                                        if ( ! plCumplido ) {
                                                                                                plCumplido = MismoEAN(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                                                                        }
                                                                                }
                                                                        }
                                                                }


                                                                if (!plCumplido) {
                                                                        // An objective is added only after its last lookup
                                                                        // row (iLin equals iTotal) with nothing found, so a
                                                                        // group objective appears once, not once per
                                                                        // article. For level 5 only a line of its own
                                                                        // grouping counts, through plCumplido.
                                                                        if (iTotal == iLin) {
                                                                                if ( iNivel == 5 || ! cPedLin.moveToFirst()) {

                                                                                        // piSize is not reset in this method, so numbering
                                                                                        // continues from its current value, which is 0 on
                                                                                        // the first load.
                                                                                        piSize++;

                                                                                        oObjetivos = new Objetivos(piSize, crTmp.getString(0), cArtText, iPresText, crTmp.getString(3),
                                                                                                crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), crTmp.getString(7), crTmp.getString(8)
                                                                                        );

                                                                                        lista_objetivos.add(oObjetivos);

                                                                                }
                                                                        }
                                                                }

                                                                // Closed on each pass, since a new orders cursor is
                                                                // opened for every lookup row that reaches here.
                                                                cPedLin.close();

                                                        }
                                                }


                                                cEstCli.close();

                                        } while (c.moveToNext() && iFin ==0 );
                                }

                                // Closed once per objective, after all its lookup rows.
                                c.close();

                        } while( crTmp.moveToNext());
                }
                crTmp.close();

                // Built only after every objective is processed, so an exception midway leaves the
                // list without this adapter.
                adapter = new ObjetivosAdapter(this, lista_objetivos);

                // setting adapter to listview
                lvLineas.setAdapter(adapter);

        } catch (Exception ex) {
                // Any failure, including a malformed working date, ends here with the exception
                // message.
                Toast.makeText(this, "LLenalist() " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Builds the bars from lista_objetivos as llenalist left it, so bar positions are exactly the
     * rows of the filtered list, without a second query.
     */
    public  void OABarCharLlenalist(){

        String  cObjArt;
        float dPorDN;
        int Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);

        try {

                chart.animateY(1000);


                Iterator<Objetivos> ObjIterator = lista_objetivos.iterator();
                while (ObjIterator.hasNext()) {
                        Objetivos obj = ObjIterator.next();
                        cObjArt = obj.getcObjArt();
                        // Percentage and label come from the list entries in list order, so bar i
                        // describes entry i.
                        dPorDN = obj.getdObjPor();

                        Colum = Colum + 1;

                        yBARENTRY.add( new BarEntry(Colum, dPorDN)) ;


                        xBarEntryLabels.add(cObjArt.trim());
                }



                grafico2(yBARENTRY, xBarEntryLabels);

                // Shows the detail for bar 0 from the filtered adapter.
                MostrarArtList(0);

                lyCliente2.setVisibility(View.VISIBLE);

        }catch(Exception  ex) {
                System.out.println(ex);
                Aviso("Error cargando grafico");
        }

    }

    /**
     * Same panel logic as MostrarArt, applied to the adapter built by llenalist, whose positions
     * match the bars from OABarCharLlenalist.
     */
    private void MostrarArtList (int position)     {

        float fdPorDN, fdObjDN, fdConsegDN;
        String cAux , cFeFin, cFechaWork;
        int iListPosi = position;


        try {





                cAux = adapter.getcTipo(iListPosi);

                fdObjDN = adapter.getdObjetivo(iListPosi);
                fdConsegDN = adapter.getdConseguido(iListPosi);
                fdPorDN = adapter.getdPorcentaje(iListPosi);
                adapter.getcFeIni(iListPosi);
                cFeFin = adapter.getcFeFin(iListPosi);
                cFechaWork =  adapter.getcFeWork(iListPosi);

                if (  cAux.trim().equals("3")) {


                        if ( adapter.getcCodigo(iListPosi).trim().equals("")  ) {
                                tvCod2.setVisibility(View.GONE);
                        } else {

                                tvCod2.setVisibility(View.VISIBLE);
                                String cPres="", cCod = adapter.getcCodigo(iListPosi).trim(); ;

                                // Presentation -1, used by the family, brand and class labels,
                                // shows the code alone; otherwise the presentation is zero-padded,
                                // so 12 gives "/012".
                                if ( adapter.getiPre(iListPosi) != -1)   {
                                        cPres  = "/" + String.format(Locale.getDefault(),"%03d", adapter.getiPre(iListPosi));
                                }

                                tvCod2.setText( cCod + cPres ) ;
                        }

                        lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                        descripcion2.setText(adapter.getcDesArt(iListPosi).trim()  );
                        objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                        conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer( fdPorDN, 2) + "%");

                        barraOK2.setText( MdShared.fFormataVer(fdConsegDN,0) );
                        barraRES2.setText( MdShared.fFormataVer(fdObjDN - fdConsegDN,0) );

                        // Same string comparison as MostrarArt; an empty date on either side
                        // leaves the label as it was.
                        if ( cFeFin != null ) {
                                if ( !cFeFin.trim().equals("") && cFechaWork != null &&  !cFechaWork.trim().equals("")) {       // objetivo con fecha de fin anterior a la de trabajo
                                        if ( cFeFin.compareTo(cFechaWork) < 0 ) {
                                                tvFinalizado2.setVisibility(View.VISIBLE);
                                        } else {
                                                tvFinalizado2.setVisibility(View.GONE);
                                        }
                                }
                        }


                }


                if (fdPorDN >= 100f) {
                        paramsBarraCon2.weight =80f;
                        paramsBarraRes2.weight = 20f;
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                        barraRES2.setText("");
                        ratingBar12.setVisibility(View.VISIBLE);
                } else {
                        paramsBarraCon2.weight = fdPorDN;
                        paramsBarraRes2.weight = 100f - fdPorDN;
                        ratingBar12.setVisibility(View.GONE);
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
                }


                lyBarraCon2.setLayoutParams(paramsBarraCon2);
                lyBarraRes2.setLayoutParams(paramsBarraRes2);
                // Color of the same position from set1, with the alpha removed before parsing, as
                // in MostrarArt.
                int iColor =  set1.getColor(position);
                String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
                lycolor.setBackgroundColor(Color.parseColor(hexColor));
                lycolor.setVisibility(View.VISIBLE);

        } catch (Exception e) {

                System.err.println("Error occured: " + e.getMessage());
                e.printStackTrace();

        }

    }



    /**
     * Fills the list with kind 2 objectives and relabels the articles button; no dates are passed,
     * and MostrarArtVA shows no finished flag for these rows.
     */
    private void ObjetivosVenArt() {


        String cQuery;


        try {

                lyArticulos.setVisibility(View.VISIBLE);
                btarticulos.setText("Ventas/Articulo");
                lvLineas.setVisibility(View.VISIBLE);
                lista_objetivos.clear();


                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES " +
                        ",O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.fiObjNivel " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '2' " +
                        " ORDER BY O.FCOBJTIP DESC";




                crTmp = db.rawQuery(cQuery, null);

                piSize = 0;

                if (crTmp.moveToFirst()) {
                        do       {
                                piSize++;
                                String  cArt = crTmp.getString(1);
                                int iPress = crTmp.getInt(2);

                                // Column 7 here is fiObjNivel; levels 3 and 2 become brand and
                                // family rows with presentation -1.
                                if ( crTmp.getInt(7) == 3 )  {

                                        cArt = "Marca";
                                        iPress = -1;
                                }

                                if ( crTmp.getInt(7) == 2 )  {

                                        cArt = "Familia";
                                        iPress = -1;
                                }



                                oObjetivos = new Objetivos(piSize, crTmp.getString(0), cArt, iPress , crTmp.getString(3),
                                                        crTmp.getFloat(4),  crTmp.getFloat(5), crTmp.getFloat(6), "" , ""
                                                        );

                                lista_objetivos.add(oObjetivos);

                        } while (crTmp.moveToNext());
                }
                crTmp.close();

                adapter = new ObjetivosAdapter(this, lista_objetivos);

                //setting adapter to listview
                lvLineas.setAdapter(adapter);



    }catch(Exception  ex) {
                Aviso("Error cargando Objetivos VA");
        }

    }


    /**
     * Builds the kind 2 bars in the same order as ObjetivosVenArt; errors here are only printed,
     * with no message to the user.
     */
    public  void OVABarChar(){

        String cQuery , cObjArt;
        float dPorDN;
        int Colum = -1;
        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);

        try {

                chart.animateY(1000);

                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '2' " +
                        " ORDER BY O.FCOBJTIP DESC";




                Cursor rdr1 = db.rawQuery(cQuery, null);


                if (rdr1.moveToFirst()) {
                        do              // proceso de carga de datos en el char
                        {

                                // The label is taken from column 2 of this query, FIOBJPRE.
                                cObjArt = rdr1.getString(2);

                                dPorDN = rdr1.getFloat(6);

                                Colum = Colum + 1;


                                yBARENTRY.add( new BarEntry(Colum, dPorDN)) ;


                                xBarEntryLabels.add(cObjArt.trim());

                        } while (rdr1.moveToNext());
                }

                rdr1.close();


                grafico2(yBARENTRY, xBarEntryLabels);

                MostrarArtVA(0);

                lyCliente2.setVisibility(View.VISIBLE);

        }catch(Exception  ex) {
                System.out.println(ex);
        }

    }

    /**
     * Detail panel for a kind 2 row: code, description, amounts and the weighted bar, without the
     * finished check that kind 3 has.
     */
    private void MostrarArtVA (int position)     {

        float fdPorDN, fdObjDN, fdConsegDN;
        String cAux;
        int iListPosi=position;


        try {


                cAux = adapter.getcTipo(iListPosi);
                fdObjDN = adapter.getdObjetivo(iListPosi);
                fdConsegDN =adapter.getdConseguido(iListPosi);
                fdPorDN = adapter.getdPorcentaje(iListPosi);

                // Texts are set only for kind 2 rows; for others, only the bar and the color
                // update.
                if (  cAux.trim().equals("2")) {



                        if ( adapter.getcCodigo(iListPosi).trim().equals("")  ) {
                                tvCod2.setVisibility(View.GONE);
                        } else {

                                tvCod2.setVisibility(View.VISIBLE);
                                String cPres="", cCod = adapter.getcCodigo(iListPosi).trim(); ;

                                // Presentation -1 from brand or family rows suppresses the suffix;
                                // 7 would show as "/007".
                                if ( adapter.getiPre(iListPosi) != -1)   {
                                        cPres  = "/" + String.format(Locale.getDefault(),"%03d", adapter.getiPre(iListPosi));
                                }

                                tvCod2.setText( cCod + cPres ) ;
                        }


                        lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                        descripcion2.setText(adapter.getcDesArt(iListPosi).trim()  );
                        objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                        conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer( fdPorDN, 2) + "%");

                        barraOK2.setText( MdShared.fFormataVer(fdConsegDN,0) );
                        barraRES2.setText( MdShared.fFormataVer(fdObjDN - fdConsegDN,0) );

                }


                // Same split as the other detail methods: 80 to 20 with the rating at 100 percent
                // or more, otherwise weights equal to the percentage and its complement.
                if (fdPorDN >= 100f) {
                        paramsBarraCon2.weight =80f;
                        paramsBarraRes2.weight = 20f;
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                        barraRES2.setText("");
                        ratingBar12.setVisibility(View.VISIBLE);
                } else {
                        paramsBarraCon2.weight = fdPorDN;
                        paramsBarraRes2.weight = 100f - fdPorDN;
                        ratingBar12.setVisibility(View.GONE);
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
                }


                lyBarraCon2.setLayoutParams(paramsBarraCon2);
                lyBarraRes2.setLayoutParams(paramsBarraRes2);
                int iColor =  set1.getColor(position);
                String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
                lycolor.setBackgroundColor(Color.parseColor(hexColor));
                lycolor.setVisibility(View.VISIBLE);


        } catch (Exception e) {

                System.err.println("Error occured: " + e.getMessage());
                e.printStackTrace();

        }

    }



    /**
     * Fills the list with kind 4 objectives exactly as stored, with no level relabelling and empty
     * dates.
     */
    private void ObjetivosManuales() {


        String cQuery;


        try {

                lyArticulos.setVisibility(View.VISIBLE);
                btarticulos.setText("Manuales");
                lvLineas.setVisibility(View.VISIBLE);
                lista_objetivos.clear();


                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES " +
                        ",O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '4' " +
                        " ORDER BY O.FCOBJTIP DESC";




                crTmp = db.rawQuery(cQuery, null);

                piSize = 0;

                if (crTmp.moveToFirst()) {
                        do       {
                                piSize++;

                                oObjetivos = new Objetivos(piSize, crTmp.getString(0), crTmp.getString(1), crTmp.getInt(2) , crTmp.getString(3),
                                                                crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "" , ""
                                                                );

                                lista_objetivos.add(oObjetivos);

                        } while (crTmp.moveToNext());
                }
                crTmp.close();



                adapter = new ObjetivosAdapter(this, lista_objetivos);

                //setting adapter to listview
                lvLineas.setAdapter(adapter);



        }catch(Exception  ex) {
                Aviso("Error cargando objetivos manuales");
        }

    }



    /**
     * Builds the kind 4 bars in the loader's order, labelled from column 2, FIOBJPRE.
     */
    public  void  OMBarChar(){

        String cQuery , cObjArt;
        float dPorDN;
        int Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);

        try {

                chart.animateY(1000);

                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '4' " +
                        " ORDER BY O.FCOBJTIP DESC";




                Cursor rdr1 = db.rawQuery(cQuery, null);


                if (rdr1.moveToFirst()) {
                        do              // proceso de carga de datos en el char
                        {

                                cObjArt = rdr1.getString(2);

                                dPorDN = rdr1.getFloat(6);

                                Colum = Colum + 1;


                                yBARENTRY.add( new BarEntry(Colum, dPorDN)) ;


                                xBarEntryLabels.add(cObjArt.trim());

                        } while (rdr1.moveToNext());
                }

                rdr1.close();


                grafico2(yBARENTRY, xBarEntryLabels);

                MostrarM ( 0);

                lyCliente2.setVisibility(View.VISIBLE);

        }catch(Exception  ex) {
                System.out.println(ex);
        }

    }

    /**
     * Detail for a kind 4 row; the code line is not touched here, so it keeps whatever the
     * previous selection left.
     */
    private void MostrarM (int position)     {

        float fdPorDN, fdObjDN, fdConsegDN;
        String cAux;
        int iListPosi=position;


        try {

                // The background is set first, so it applies even when the row is not kind 4 and
                // the texts are skipped.
                lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                cAux = adapter.getcTipo(iListPosi);
                fdObjDN = adapter.getdObjetivo(iListPosi);
                fdConsegDN =adapter.getdConseguido(iListPosi);
                fdPorDN = adapter.getdPorcentaje(iListPosi);



                if (  cAux.trim().equals("4")) {

                        descripcion2.setText(adapter.getcDesArt(iListPosi).trim()  );
                        objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                        conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer( fdPorDN, 2) + "%");

                        barraOK2.setText( MdShared.fFormataVer(fdConsegDN,0) );
                        barraRES2.setText( MdShared.fFormataVer(fdObjDN - fdConsegDN,0) );


                }


                if (fdPorDN >= 100f) {
                        paramsBarraCon2.weight =80f;
                        paramsBarraRes2.weight = 20f;
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                        barraRES2.setText("");
                        ratingBar12.setVisibility(View.VISIBLE);
                } else {
                        paramsBarraCon2.weight = fdPorDN;
                        paramsBarraRes2.weight = 100f - fdPorDN;
                        ratingBar12.setVisibility(View.GONE);
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
                }

                lyBarraCon2.setLayoutParams(paramsBarraCon2);
                lyBarraRes2.setLayoutParams(paramsBarraRes2);
                int iColor =  set1.getColor(position);
                String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
                lycolor.setBackgroundColor(Color.parseColor(hexColor));
                lycolor.setVisibility(View.VISIBLE);


        } catch (Exception e) {
                System.err.println("Error occured: " + e.getMessage());
                e.printStackTrace();

        }

    }




    /**
     * Fills the list with kind 5 rows and passes FDOBJNETO as the extra argument, which MostrarC
     * shows as the net amount when a row has no code.
     */
    private void Caducados() {


        String cQuery;


        try {


                lyArticulos.setVisibility(View.VISIBLE);
                btarticulos.setText("Caducados");
                lvLineas.setVisibility(View.VISIBLE);
                lista_objetivos.clear();


                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES "
                        + ",O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.FDOBJNETO " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '5' " +
                        " ORDER BY O.FCOBJTIP DESC";




                crTmp = db.rawQuery(cQuery, null);

                piSize = 0;

                if (crTmp.moveToFirst()) {
                        do       {
                                piSize++;

                                oObjetivos = new Objetivos(piSize, crTmp.getString(0), crTmp.getString(1), crTmp.getInt(2) , crTmp.getString(3),
                                                                crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "" , "" ,
                                                                crTmp.getFloat(7));

                                lista_objetivos.add(oObjetivos);

                        } while (crTmp.moveToNext());
                }
                crTmp.close();



                adapter = new ObjetivosAdapter(this, lista_objetivos);

                //setting adapter to listview
                lvLineas.setAdapter(adapter);



        }catch(Exception  ex) {
                Aviso("Error cargando Caducado");
        }

    }



    /**
     * Builds the kind 5 bars in the loader's order; a failure shows a message as well as printing
     * it.
     */
    public  void CBarChar(){

        String cQuery , cObjArt;
        float dPorDN;
        int Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);

        try {

                chart.animateY(1000);

                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.FDOBJNETO " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '5' " +
                        " ORDER BY O.FCOBJTIP DESC";


                Cursor rdr1 = db.rawQuery(cQuery, null);


                if (rdr1.moveToFirst()) {
                        do              // proceso de carga de datos en el char
                        {

                                cObjArt = rdr1.getString(2);

                                dPorDN = rdr1.getFloat(6);

                                Colum = Colum + 1;


                                yBARENTRY.add( new BarEntry(Colum, dPorDN)) ;


                                xBarEntryLabels.add(cObjArt.trim());

                        } while (rdr1.moveToNext());
                }

                rdr1.close();


                grafico2(yBARENTRY, xBarEntryLabels);

                MostrarC( 0);

                lyCliente2.setVisibility(View.VISIBLE);

        }catch(Exception  ex) {
                Aviso("Error al cargar grafico");
                System.out.println(ex);
        }

    }

    /**
     * Detail for a kind 5 row, with colors that are the reverse of the other detail methods: red
     * background, red remainder at 100 percent or more and blue below, and the rating never
     * appears.
     */
    private void MostrarC (int position)     {

        float fdPorDN, fdObjDN, fdConsegDN;
        String cAux ;
        int iListPosi=position;


        try {


                cAux = adapter.getcTipo(iListPosi);


                fdObjDN = adapter.getdObjetivo(iListPosi);
                fdConsegDN = adapter.getdConseguido(iListPosi);
                fdPorDN = adapter.getdPorcentaje(iListPosi);



                if (  cAux.trim().equals("5")) {

                        // Rows without a code show the net amount in euros instead; rows with a
                        // code show code and presentation without zero padding, so presentation 5
                        // gives "/5".
                        if ( adapter.getcCodigo(iListPosi).trim().equals("")  ) {
                                tvCod2.setVisibility(View.VISIBLE);
                                tvCod2.setText("Neto: " + MdShared.fFormataVer(adapter.getdNeto(iListPosi), 2) + "\u20AC");
                        } else {

                                tvCod2.setVisibility(View.VISIBLE);
                                tvCod2.setText( adapter.getcCodigo(iListPosi).trim() + "/" + adapter.getiPre(iListPosi)) ;
                        }

                        lyBarraBack2.setBackgroundResource(R.drawable.degradado_rojo);
                        descripcion2.setText(adapter.getcDesArt(iListPosi).trim()  );
                        // Amounts here are shown with two decimals and a euro sign, labelled as
                        // allowed and reviewed.
                        objetivo2.setText("Permitido:" + MdShared.fFormataVer(fdObjDN, 2) + "\u20AC");
                        conseguido2.setText("Revisado:" + MdShared.fFormataVer(fdConsegDN, 2) + "\u20AC  Porc: " + MdShared.fFormataVer( fdPorDN, 2) + "%");

                        barraOK2.setText( MdShared.fFormataVer(fdConsegDN,0) );
                        barraRES2.setText( MdShared.fFormataVer(fdObjDN - fdConsegDN,2) + "\u20AC" );

                }


                if (fdPorDN >= 100f) {
                        paramsBarraCon2.weight =80f;
                        paramsBarraRes2.weight = 20f;
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
                        barraRES2.setText("");
                        ratingBar12.setVisibility(View.GONE);
                } else {
                        paramsBarraCon2.weight = fdPorDN;
                        paramsBarraRes2.weight = 100f - fdPorDN;
                        ratingBar12.setVisibility(View.GONE);
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                }


                lyBarraCon2.setLayoutParams(paramsBarraCon2);
                lyBarraRes2.setLayoutParams(paramsBarraRes2);
                int iColor =  set1.getColor(position);
                String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
                lycolor.setBackgroundColor(Color.parseColor(hexColor));
                lycolor.setVisibility(View.VISIBLE);


        } catch (Exception e) {
                System.err.println("Error occured: " + e.getMessage());
                e.printStackTrace();

        }

    }




    /**
     * Fills the list with kind 6 objectives exactly as stored.
     */
    private void ObjetivosPersonalizados() {


        String cQuery;


        try {


                lyArticulos.setVisibility(View.VISIBLE);
                btarticulos.setText("Personalizados");
                lvLineas.setVisibility(View.VISIBLE);
                lista_objetivos.clear();


                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES "
                        + ",O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '6' " +
                        " ORDER BY O.FCOBJTIP DESC";




                crTmp = db.rawQuery(cQuery, null);

                piSize = 0;

                if (crTmp.moveToFirst()) {
                        do       {
                                piSize++;

                                oObjetivos = new Objetivos(piSize, crTmp.getString(0), crTmp.getString(1), crTmp.getInt(2) , crTmp.getString(3),
                                                                crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "" , ""
                                                            );

                                lista_objetivos.add(oObjetivos);

                        } while (crTmp.moveToNext());
                }
                crTmp.close();



                adapter = new ObjetivosAdapter(this, lista_objetivos);

                //setting adapter to listview
                lvLineas.setAdapter(adapter);



        }catch(Exception  ex) {
                Aviso("Error cargando objetivos manuales");
        }

    }

    /**
     * Builds the kind 6 bars in the loader's order, labelled from column 2.
     */
    public  void OPersoBarChar(){

        String cQuery , cObjArt;
        float dPorDN;
        int Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);

        try {

                chart.animateY(1000);

                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '6' " +
                        " ORDER BY O.FCOBJTIP DESC";




                Cursor rdr1 = db.rawQuery(cQuery, null);


                if (rdr1.moveToFirst()) {
                        do              // proceso de carga de datos en el char
                        {

                                cObjArt = rdr1.getString(2);

                                dPorDN = rdr1.getFloat(6);

                                Colum = Colum + 1;


                                yBARENTRY.add( new BarEntry(Colum, dPorDN)) ;


                                xBarEntryLabels.add(cObjArt.trim());

                        } while (rdr1.moveToNext());
                }

                rdr1.close();


                grafico2(yBARENTRY, xBarEntryLabels);

                MostrarPerso( 0);

                lyCliente2.setVisibility(View.VISIBLE);

        }catch(Exception  ex) {
                System.out.println(ex);
        }

    }

    /**
     * Detail for a kind 6 row, with the same layout as MostrarM; the code line is left untouched.
     */
    private void MostrarPerso (int position)     {

        float fdPorDN, fdObjDN, fdConsegDN;
        String cAux ;
        int iListPosi=position;


        try {

                lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                cAux = adapter.getcTipo(iListPosi);


                fdObjDN = adapter.getdObjetivo(iListPosi);
                fdConsegDN = adapter.getdConseguido(iListPosi);
                fdPorDN = adapter.getdPorcentaje(iListPosi);



                if (  cAux.trim().equals("6")) {


                        descripcion2.setText(adapter.getcDesArt(iListPosi).trim()  );
                        objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                        conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer( fdPorDN, 2) + "%");

                        barraOK2.setText( MdShared.fFormataVer(fdConsegDN,0) );
                        barraRES2.setText( MdShared.fFormataVer(fdObjDN - fdConsegDN,0) );

                }


                if (fdPorDN >= 100f) {
                        paramsBarraCon2.weight =80f;
                        paramsBarraRes2.weight = 20f;
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                        barraRES2.setText("");
                        ratingBar12.setVisibility(View.VISIBLE);
                } else {
                        paramsBarraCon2.weight = fdPorDN;
                        paramsBarraRes2.weight = 100f - fdPorDN;
                        ratingBar12.setVisibility(View.GONE);
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
                }


                lyBarraCon2.setLayoutParams(paramsBarraCon2);
                lyBarraRes2.setLayoutParams(paramsBarraRes2);
                int iColor =  set1.getColor(position);
                String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
                lycolor.setBackgroundColor(Color.parseColor(hexColor));
                lycolor.setVisibility(View.VISIBLE);


        } catch (Exception e) {
                System.err.println("Error occured: " + e.getMessage());
                e.printStackTrace();

        }

    }




    /**
     * Fills the list with kind 7 objectives exactly as stored.
     */
    private void ObjetivosAltas() {


        String cQuery;


        try {


                lyArticulos.setVisibility(View.VISIBLE);
                btarticulos.setText("Altas");
                lvLineas.setVisibility(View.VISIBLE);
                lista_objetivos.clear();


                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES "
                        + ",O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '7' " +
                        " ORDER BY O.FCOBJTIP DESC";




                crTmp = db.rawQuery(cQuery, null);

                piSize = 0;

                if (crTmp.moveToFirst()) {
                        do       {
                                piSize++;

                                oObjetivos = new Objetivos(piSize, crTmp.getString(0), crTmp.getString(1), crTmp.getInt(2) , crTmp.getString(3),
                                                                crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "" , ""
                                                        );

                                lista_objetivos.add(oObjetivos);

                        } while (crTmp.moveToNext());
                }
                crTmp.close();



                adapter = new ObjetivosAdapter(this, lista_objetivos);

                //setting adapter to listview
                lvLineas.setAdapter(adapter);



        }catch(Exception  ex) {
                Aviso("Error cargando objetivos manuales");
        }

    }



    /**
     * Builds the kind 7 bars in the loader's order, labelled from column 2.
     */
    public  void OAltasBarChar(){

        String cQuery , cObjArt;
        float dPorDN;
        int Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);

        try {

                chart.animateY(1000);

                cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR " +
                        "FROM OBJETIVOS O " +
                        " WHERE TRIM(O.FCOBJTIP) = '7' " +
                        " ORDER BY O.FCOBJTIP DESC";




                Cursor rdr1 = db.rawQuery(cQuery, null);


                if (rdr1.moveToFirst()) {
                        do              // proceso de carga de datos en el char
                        {

                                cObjArt = rdr1.getString(2);

                                dPorDN = rdr1.getFloat(6);

                                Colum = Colum + 1;


                                yBARENTRY.add( new BarEntry(Colum, dPorDN)) ;


                                xBarEntryLabels.add(cObjArt.trim());

                        } while (rdr1.moveToNext());
                }

                rdr1.close();


                grafico2(yBARENTRY, xBarEntryLabels);

                MostrarAltas( 0);

                lyCliente2.setVisibility(View.VISIBLE);

        }catch(Exception  ex) {
                System.out.println(ex);
        }

    }

    /**
     * Detail for a kind 7 row, with the same layout as MostrarM and MostrarPerso.
     */
    private void MostrarAltas (int position)     {

        float fdPorDN, fdObjDN, fdConsegDN;
        String cAux ;
        int iListPosi=position;


        try {

                lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                cAux = adapter.getcTipo(iListPosi);


                fdObjDN = adapter.getdObjetivo(iListPosi);
                fdConsegDN = adapter.getdConseguido(iListPosi);
                fdPorDN = adapter.getdPorcentaje(iListPosi);



                if (  cAux.trim().equals("7")) {


                        descripcion2.setText(adapter.getcDesArt(iListPosi).trim()  );
                        objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                        conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer( fdPorDN, 2) + "%");

                        barraOK2.setText( MdShared.fFormataVer(fdConsegDN,0) );
                        barraRES2.setText( MdShared.fFormataVer(fdObjDN - fdConsegDN,0) );

                }


                if (fdPorDN >= 100f) {
                        paramsBarraCon2.weight =80f;
                        paramsBarraRes2.weight = 20f;
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                        barraRES2.setText("");
                        ratingBar12.setVisibility(View.VISIBLE);
                } else {
                        paramsBarraCon2.weight = fdPorDN;
                        paramsBarraRes2.weight = 100f - fdPorDN;
                        ratingBar12.setVisibility(View.GONE);
                        lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
                }


                lyBarraCon2.setLayoutParams(paramsBarraCon2);
                lyBarraRes2.setLayoutParams(paramsBarraRes2);
                int iColor =  set1.getColor(position);
                String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
                lycolor.setBackgroundColor(Color.parseColor(hexColor));
                lycolor.setVisibility(View.VISIBLE);


        } catch (Exception e) {
                System.err.println("Error occured: " + e.getMessage());
                e.printStackTrace();

        }

    }



    /**
     * Opens the database through GestorBD and stores the handle in db; on any exception it shows
     * the message and returns false, which LoadFrm passes on.
     */
    public boolean AbrirBD() {
    /* Abre la bd del terminal*/
        boolean lExiste;

        try {
                myBDAdapter = new GestorBD(this);
                db = myBDAdapter.getWritableDatabase();
                lExiste = true;
        } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                lExiste = false;
        }
        return lExiste;

    }

    /**
     * Reads only the licence from the "parametros" preferences, with an empty string as the
     * default.
     */
    public void leeParametros() {
    /* Lee parametros generales para el programa */

        SharedPreferences settings = getSharedPreferences("parametros", MODE_PRIVATE);
        pcShLicencia =settings.getString("licencia", "");
    }

    /**
     * Closes the database before finishing; onDestroy then skips the close because it checks
     * isOpen.
     */
    private void Salida()    {                                              // salimos del programa

        if( db != null )     {
                db.close();
        }

        this.finish();
    }

    /**
     * The window flag keeps the keyboard hidden when the screen gains focus, and the explicit hide
     * covers a keyboard already open for a focused view.
     */
    private void OcultaTeclado()    {  //Ocultamos teclado al cargar Activity

    /* ocultar teclado */
        {
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View cur_focus = this.getCurrentFocus();

        if (cur_focus != null) {
                inputManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }


    /**
     * Shows a non-cancelable yes/no dialog. With lYesNo true it blocks: it runs a nested
     * Looper.loop on this thread, each button stores the answer in plResul and posts a message,
     * and the handler's callback throws a RuntimeException that unwinds the nested loop into the
     * empty catch, so the method returns only after a button press.
     */
    public void DialogoAviso(String  cTitu, String cMensaje, String cMensaje2, boolean lYesNo)  {


        Button btNo, btSi;
        LinearLayout lybtYN, lybtAcep;

        if ( lYesNo)   {
                // A Handler built this way uses the calling thread's looper, the same one the
                // nested loop below runs.
                handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                                throw new RuntimeException();
                        }
                });

        }

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);


        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);


        tvMensa.setText(cMensaje);


        // Both modes show the yes/no row; the accept row stays hidden.
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);


        btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        plResul = false;
                        // The message is handled only after this click returns, so dismiss runs
                        // before the nested loop is unwound.
                        handler.sendMessage(handler.obtainMessage());
                        customDialog.dismiss();
                }
        });


        btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        plResul = true;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog.dismiss();
                }
        });


        customDialog.show();

        if (lYesNo) {
                try {
                        Looper.loop();  //Bucle hasta que haya una respuesta
                } catch (RuntimeException e2) {
                }
        }

    }


    /**
     * Shows a non-cancelable message with a single accept button; it does not wait, so callers
     * carry on at once.
     */
    public void Aviso(String cMensaje) {
    /* Muestra un mensaje al usuario */

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The title includes the licence from leeParametros, which is empty if the preferences
        // hold none.
        builder.setTitle("Teradroid (Acmesoft-" + pcShLicencia + ")");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        dialog.dismiss();

                }
        });

        AlertDialog dialog = builder.create();

        dialog.show();

    }


    /**
     * Returns true only when the general manager returns a non-null record; any exception also
     * gives false.
     */
    private boolean CargaGenerales() {

        try {
                oGeneral = gestorGEN.leeGeneral();

                if ( oGeneral == null) {
                        return false;
                } else {
                        return true;
                }
        } catch (Exception ex) {
                return false;

        }
    }

    private void CargaGestores() {

        gestorGEN = new GestorGeneral(db);

    }

    /**
     * Returns the working date as year, month and day, so DD/MM/YYYY becomes YYYYMMDD; an empty
     * date stays empty, and any failure, such as a null oGeneral or a short string, returns an
     * empty string.
     */
    private String FechaWork() {

        String cFechaWork="";

        String  cAno, cMes, cDia;
        try {


                cFechaWork = oGeneral.getFecWork();

                if (cFechaWork.equals("") && cFechaWork != null) {
                /* No entramos */
                } else {
                        cDia = cFechaWork.substring(0, 2);
                        cMes = cFechaWork.substring(3, 5);
                        cAno = cFechaWork.substring(6, 10);

                        cFechaWork = cAno + cMes + cDia;
                }

                return cFechaWork;

        } catch (Exception e) {
                return "";
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Closes the database only if it is still open, so an earlier Salida does not cause a second
     * close.
     */
    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {
                db.close();
        }
        super.onDestroy();
    }




    /**
     * Reports whether the client bought any kit that contains the article and presentation: for
     * each kit it checks statistics in the date range, then, if the objective is under 100
     * percent, sales-order lines with no date limit.
     */
    private boolean EstaEnUnKit(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {

        String cQ;
        Cursor ckit;
        String  cArt2;
        Cursor cPedLin;
        int iPres2;
        boolean lCumplido = false;

        cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = ? AND fiKtsComPresentacion =" + iPres;

        ckit = db.rawQuery(cQ, new String[] {String.valueOf(cArt)});

        // Once a kit matches, lCumplido stays true: later kits skip the order check, and a
        // statistics match can only set it to true again.
        if (ckit.moveToFirst()) {
                do {
                        cArt2 = ckit.getString(0);          // el articulo del kit
                        iPres2 = ckit.getInt(1);            // presentacion del kit

                        String cQuery2 =                    // si el articulo tiene numero, despues buscamos en acumulador
                                "SELECT * FROM ESTCLI " +
                                        "WHERE fcEstArt = ? " +
                                        "AND  fiEstPre = " + iPres2 + " " +
                                        "AND fcEstFecha BETWEEN ? AND ? " +
                                        "AND fcEstCli = ? " +
                                        "AND fiEstDE = " + piDE + " " +
                                        "And fdEstCan > 0 ";

                        Cursor cEstCli2 = db.rawQuery(cQuery2, new String[] {String.valueOf(cArt2), String.valueOf(cFecha1),
                                        String.valueOf(cFecha2), String.valueOf(pcCodCli)});

                        if (cEstCli2.moveToFirst()) {
                                lCumplido = true;
                        }

                        if (!lCumplido) {
                                // dObjCon is the objective's percentage; at 100 or more, only
                                // statistics can mark a kit as bought.
                                if (!cEstCli2.moveToFirst() && dObjCon < 100) {


                                        String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                "WHERE L.fcArticulo = ? " +
                                                "AND L.fiPress = " + iPres2 + " " +
                                                "AND L.fcPed = C.fcPedido " +
                                                "AND C.fcCliente = ? " +
                                                "AND C.fiDE = " + piDE + " " +
                                                "AND L.fdCan > 0 " +
                                                "AND C.fcTipoDoc = 'V' ";


                                        cPedLin = db.rawQuery(cQuery9, new String[] {String.valueOf(cArt2), String.valueOf(pcCodCli)});

                                        if (cPedLin.moveToFirst()) {
                                                lCumplido = true;
                                        } else {
                                                lCumplido = false;
                                        }
                                        cPedLin.close();
                                }
                        }

                        cEstCli2.close();


                } while (ckit.moveToNext());
        }
        ckit.close();


        return lCumplido;

    }


    /**
     * Reports whether the client bought any article that shares a barcode with this one, the
     * article itself included: for each barcode, every article carrying it is tried through
     * statistics, then kits, then sales orders, stopping at the first match.
     */
    private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {

        String cQ1, cQ2;
        Cursor c1, c2;
        String cQuery9, cArt1;
        Cursor cPedLin;
        int iPres1;
        boolean lCumplido = false;
        String   cQuery8;
        Cursor cEstCli2;

        cQ1 = "SELECT fcBarrCod FROM CODBARR\tWHERE fcBarrArt = ? AND fiBarrPrese = " + iPres;


        c1 = db.rawQuery(cQ1, new String[] {String.valueOf(cArt)});

        if (c1.moveToFirst()) {
                do {
                        // Barcodes are trimmed on both sides, so padding in fcBarrCod does not
                        // keep articles with the same code apart.
                        cQ2 = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = ?";

                        c2 = db.rawQuery(cQ2, new String[] {c1.getString(0).trim()});


                        if (c2.moveToFirst()) {
                                do {
                                        cArt1 = c2.getString(0);          // articulo con el mismo codigo de barras
                                        iPres1 = c2.getInt(1);            // presentacion de ese articulo

                                        cQuery8 =                    // si el articulo tiene numero, despues buscamos en acumulador
                                                "SELECT * FROM ESTCLI " +
                                                        "WHERE fcEstArt = ? " +
                                                        "AND  fiEstPre = " + iPres1 + " " +
                                                        "AND fcEstFecha BETWEEN ? AND ? " +
                                                        "AND fcEstCli = ? " +
                                                        "AND fiEstDE = " + piDE + " " +
                                                        "And fdEstCan > 0 ";

                                        cEstCli2 = db.rawQuery(cQuery8, new String[] {String.valueOf(cArt1), String.valueOf(cFecha1),
                                                        String.valueOf(cFecha2), String.valueOf(pcCodCli)});


                                        if (cEstCli2.moveToFirst()) {
                                                lCumplido = true;
                                        }

                                        if (!lCumplido) {
                                                // Kits are tried for each barcode article, and
                                                // EstaEnUnKit applies the same 100 percent rule to
                                                // its own order check.
                                                lCumplido = EstaEnUnKit(cArt1, iPres1, cFecha1, cFecha2, dObjCon);
                                        }

                                        if (!lCumplido) {
                                                // Here too, orders are checked only below 100
                                                // percent.
                                                if (!cEstCli2.moveToFirst() && dObjCon < 100) {

                                                        cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                                "WHERE L.fcArticulo = ? " +
                                                                "AND L.fiPress = " + iPres1 + " " +
                                                                "AND L.fcPed = C.fcPedido " +
                                                                "AND C.fcCliente = ? " +
                                                                "AND C.fiDE = " + piDE + " " +
                                                                "AND L.fdCan > 0 " +
                                                                "AND C.fcTipoDoc = 'V' ";


                                                        cPedLin = db.rawQuery(cQuery9, new String[] {String.valueOf(cArt1), String.valueOf(pcCodCli)});

                                                        if (cPedLin.moveToFirst()) {
                                                                lCumplido = true;
                                                        } else {
                                                                lCumplido = false;
                                                        }
                                                        cPedLin.close();
                                                }


                                        }
                                        cEstCli2.close();

                                } while (c2.moveToNext() && lCumplido == false);
                        }

                        c2.close();

                } while (c1.moveToNext() && lCumplido == false);
        }

        c1.close();


        return lCumplido;

    }

    /**
     * Builds the data set, sets up the axes with the labels, then attaches the data; set1 is
     * replaced in the first step, so callers must reach grafico2 before any Mostrar method.
     */
    private void grafico2(ArrayList<BarEntry> values1, ArrayList<String> xBarEntryLabels) {


        BarData data = createChartData2(values1, xBarEntryLabels);
        configureChartAppearance2(xBarEntryLabels);
        prepareChartData2(data);

    }

    /**
     * invalidate forces a redraw with the new data.
     */
    private void prepareChartData2(BarData data) {
        data.setValueTextSize(12f);
        chart.setData(data);
        chart.invalidate();
    }

    private static final int GROUPS = 1;
    private static final int MAX_X_VALUE = 7; // max x Eje
    private static final int MAX_Y_VALUE = 50;
    private static final int MIN_Y_VALUE = 5;
    private static final float BAR_SPACE = 0.02f; // separación entre cada barra
    private static final float BAR_WIDTH = 2f;

    /**
     * Returns a float in [min, max), since nextFloat is in [0, 1); min 5 and max 50 with 0.5 give
     * 27.5.
     */
    public float randomFloatBetween(float min, float max) {

        Random r = new Random();
        float random = min + (r.nextFloat() * (max - min));

        return random;
    }


    private BarData createChartData2(ArrayList<BarEntry> values1, ArrayList<String> xBarEntryLabels) {
        final ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = 0; i < MAX_X_VALUE; i++) {
                float x = i;
                float y = randomFloatBetween( MIN_Y_VALUE,MAX_Y_VALUE);

                values.add(new BarEntry(x, y));
        }


        // The bar data set is built from the caller's entries and takes the 17 colors in order,
        // repeating after the last one.
        set1 = new BarDataSet(values1, "");
        set1.setColors(colors);


        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        return data;
    }

    /**
     * Labels are mapped by index, so bar x 0 shows xBarEntryLabels[0]; both y axes start at 0 with
     * steps of 10, matching the percentage heights.
     */
    private void configureChartAppearance2(ArrayList<String> xBarEntryLabels) {
        chart.getDescription().setEnabled(false);
        chart.setDrawValueAboveBar(false);
        chart.getLegend().setEnabled(false);
        final XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xBarEntryLabels));
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setGranularity(10f);
        axisLeft.setAxisMinimum(0f);
        YAxis axisRight = chart.getAxisRight();
        axisRight.setGranularity(10f);
        axisRight.setAxisMinimum(0f);
    }


    /**
     * Styles the pie: values as percentages of the total, a white hole with a translucent ring,
     * touch rotation and tap highlighting, a 1.4-second animation and a vertical legend at the top
     * right.
     */
    private void GraficosPIE(){

        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.animateY(1400, Easing.EaseInOutQuad);

        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);

    }



    /**
     * Attaches the pie entries with the colors from the field array, so the achieved slice is blue
     * and the rest red, and formats the values with a percent sign.
     */
    private void setData6(ArrayList<PieEntry> entries) {

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors3 = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors3.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
                colors3.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
                colors3.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
                colors3.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
                colors3.add(c);

        colors3.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);

        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);
        // Redraws after clearing any highlight, so a previous tap is not carried over to the new
        // data.
        pieChart.invalidate();
    }



}
