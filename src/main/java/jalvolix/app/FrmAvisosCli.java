/*
 * Builds the per-customer notices screen: onCreate reads the customer code, delivery point, names,
 * route and date from the launching intent, opens the local SQLite database, and loads the
 * company, agent and customer records. It then fills a ListView with one summary row for each
 * notice category that has something to show. Each category is counted by its own query section in
 * Llenalist, and tapping a row opens the matching screen with the customer data in a Bundle. When
 * the agent's COB flags allow collections, CargaPen first rebuilds the TmpCob temporary table from
 * Pcob and Cobros, so the collections row counts that result. The list is rebuilt in
 * onActivityResult, and the database is closed in Salida or onDestroy.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.AvisosListaAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpCob;
import jalvolix.beans.Agente;
import jalvolix.beans.AvisosLista;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpCob;
import jalvolix.beans.VinClases;
import jalvolix.uti.PendCobroDialog;

//--------------------------------------------------------------------------------------------------
// FrmAvisosCli - Avisos de un cliente.
//--------------------------------------------------------------------------------------------------
public class FrmAvisosCli extends Activity {
    //Atributos de la clase FrmAvisosCli.
    private Activity Actividad;

    /**
     * Manager over the customer tables; used to read the customer in CargaCliente and to fetch the
     * customer's classes when a promotional grouping line of type CLA is checked.
     */
    private GestorCliente gestorCLI;
    /**
     * Manager over the TmpCob temporary table; CargaPen empties it, looks documents up in it and
     * writes pending documents into it.
     */
    private GestorTmpCob gestorTMPCOB;

    /**
     * Company record read by CargaGenerales; it supplies the current agent number and the working
     * date used by the objectives section of Llenalist.
     */
    private General oGeneral;
    private GestorGeneral gestorGEN;

    /**
     * Agent record; its COB string is read as one-character flags by position (0 gates collection
     * loading, 1 says whether the collection delegation may change, 3 limits Pcob to this agent),
     * and VAR position 6 decides whether type 'A' documents are left out.
     */
    private Agente oAgente;
    private GestorAgente gestorAGE;
    /**
     * Last TmpCob row looked up in CargaPen; null means the document is not yet in the temporary
     * table and must be written.
     */
    private TmpCob oTmpCob;

    /**
     * Scratch holder for the row being appended to lista_avisos in each section of Llenalist.
     */
    private AvisosLista oAvisos;
    /**
     * Classes of the customer, fetched again for every promotional grouping line of type CLA.
     */
    private ArrayList<VinClases> arrVC;

    //Layout
    private LinearLayout lyCliente;

    //TextView
    private TextView txtCod;
    private TextView txtDE;
    private TextView txtNomF;
    private TextView txtNomC;

    //Botones
    private Button btnCancelar;

    //BBDD
    private GestorBD myBDAdapter;
    /**
     * Database handle shared by every query in this screen; the managers built in CargaGestores
     * receive this same handle, so AbrirBD has to succeed before CargaGestores runs.
     */
    private SQLiteDatabase db;

    //Lista
    private final ArrayList<AvisosLista> lista_avisos = new ArrayList<>();

    /**
     * Adapter rebuilt on every Llenalist call over lista_avisos, then attached to lvLineas.
     */
    private AvisosListaAdapter adapter;
    private ListView lvLineas;

    /**
     * Dialog and handler used by DialogoAviso; the handler exists only to break out of the nested
     * message loop started there.
     */
    private Dialog customDialog = null;
    private Handler handler = null;

    public PendCobroDialog.myOnClickListener myListener;

    /**
     * Text of the last error; LoadFrm fills it and onCreate shows it as the dialog title when
     * loading fails.
     */
    private String pcMensaERR;
    private String pcCodCli;
    private String pcNomF;
    private String pcNomC;
    /**
     * Customer loaded by CargaCliente; it stays null when the customer is not found, which the
     * click handler checks before opening the promotion screens.
     */
    private Cliente oCliente;

    /**
     * License string from the preferences file, shown in the title of every Aviso dialog.
     */
    private String pcShLicencia;
    /**
     * Row counter reused by every section of Llenalist: each section resets it, counts, and
     * decides on its own list row before the next section overwrites it.
     */
    private int piSize;
    /**
     * Row count from the exclusion lookup of a promotional grouping line; any non-zero value
     * excludes the customer.
     */
    private int iExc;

    /**
     * Delivery point number of the customer, passed in the intent under DE; most customer queries
     * filter on it together with pcCodCli.
     */
    private int piDE;
    private int piXXRuta;
    /**
     * Date from the intent, compared as text with fcAviFecha to select the general notices and
     * forwarded to FrmAvisosWeb.
     */
    private String pcFecha;
    /**
     * Cursor reused by the Llenalist sections; each section closes it before the next query
     * reassigns it.
     */
    private Cursor crTmp;
    /**
     * Set from TienePCOB during LoadFrm when the customer has rows in Pcob.
     */
    boolean plPteCobro = false;
    boolean plAvisosWeb = false;
    boolean plCaducados = false;
    boolean plObjetivos = false;
    /**
     * Working flag of the promotional grouping check in Llenalist; kept as a field and reset to
     * true for each grouping row.
     */
    private boolean lOK = true;
    /**
     * Answer from the DialogoAviso buttons: true for yes, false for no; onCreate reads it after
     * the blocking dialog returns.
     */
    private boolean plResul;

    //Tb para agrupaciones promocionales
    private LocalDateTime hoy = LocalDateTime.now();
    /**
     * Today as yyyymmdd; it stays empty until at least one flagged grouping row has been examined,
     * and it is also sent as Fecha when FrmAgruProm is opened.
     */
    private String cFecha = "";
    /**
     * Start and end of the grouping's mandatory date window, read from columns 4 and 5 of
     * AGPROMOS.
     */
    private String cDeFec = "";
    private String cHaFec = "";
    /**
     * Text of the last grouping-line or exclusion query, kept in a field and overwritten per use.
     */
    private String cQ = "";

    //-------------------------------------------------------------------------
    // onCreate - Instrucciones cuando se accede a la pantalla.
    //-------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); }

    /**
     * Reads the intent extras, binds the views, wires the cancel button and then loads data; the
     * order matters because LoadFrm needs pcCodCli and piDE from the extras and writes into the
     * bound TextViews, and Llenalist needs the database opened by LoadFrm.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_avisoscli);

        // Missing int keys come back as 0 and missing string keys as null, so a launcher that
        // omits Ruta or DE silently gets delivery point or route 0.
        Bundle bundle = getIntent().getExtras();

        //Cliente en uso.
        pcCodCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomF");
        pcNomC = bundle.getString("NomC");
        piXXRuta = bundle.getInt("Ruta");
        pcFecha = bundle.getString("fecha");

        //Activity.
        Actividad = this;

        //Layout
        lyCliente = (LinearLayout) findViewById(R.id.lyCliente);
        lvLineas = (ListView) findViewById(R.id.lvlineas);

        //TextView.
        txtCod = (TextView) findViewById(R.id.textView1);
        txtDE = (TextView) findViewById(R.id.textView4);
        txtNomF = (TextView) findViewById(R.id.textView5);
        txtNomC = (TextView) findViewById(R.id.textView6);

        //Botones.
        btnCancelar = (Button) findViewById(R.id.btnCancelar);

        // Keeps the soft keyboard hidden on entry so it does not cover the list.
        OcultaTeclado();

        //Eventos click.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida();
            }
        });

        // When LoadFrm fails the error text becomes the dialog title; with lYesNo true
        // DialogoAviso blocks in a nested loop until a button is pressed, so plResul is already
        // set when the next line reads it. Yes closes the screen; no leaves it open with an empty
        // list.
        if (!LoadFrm()) {
            DialogoAviso(this.pcMensaERR,"","Abandonamos ventana de avisos",true);
            if (plResul) { Salida(); }
        } else {
            try {
                // The TmpCob table is rebuilt only when position 0 of the agent's COB flags is
                // '1'; otherwise it keeps whatever rows it already had, and the collections row of
                // the list counts those rows.
                if ( this.oAgente.getCOB().substring(0,1).equals("1") ) { CargaPen(); }
                Llenalist();
            } catch (Exception e){
                // Any exception thrown while rebuilding TmpCob or filling the list ends here and
                // only a message dialog is shown; the screen stays open.
                pcMensaERR = "Error al cargar vista de avisos";
                Aviso(pcMensaERR);
            }
        }
    }
    //-------------------------------------------------------------------------
    // LoadFrm - Establecemos los componentes.
    //-------------------------------------------------------------------------
    private boolean LoadFrm() {
        // Returns false with pcMensaERR set when the database, the company record or the agent
        // cannot be loaded. A missing customer is not a failure: it only hides the customer header
        // and skips the pending-collection test.
        boolean lRes = true;

        pcMensaERR = "";

        // leeParametros and CargaGestores run only after the database is open, because each
        // manager is built on db.
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();

            if (!CargaGenerales()) {
                pcMensaERR = "ERROR en tabla GENERALES";
                lRes = false;
            } else {
                //Cargamos el Agente.
                if (!CargaAgente()) {
                    // The agent number comes from the company record, e.g. agent 12 gives the
                    // message for agent 12 not found.
                    pcMensaERR = "Agente " + this.oGeneral.getAge() + " no encontrado.";
                    lRes = false;
                } else {
                    //Cargamos cliente.
                    if (!CargaCliente()) {
                        this.lyCliente.setVisibility(View.GONE);
                    } else{
                        try {
                            this.txtCod.setText(pcCodCli.trim());
                            // The delivery point is shown padded to three digits, e.g. 7 is shown
                            // as 007.
                            this.txtDE.setText(String.format(Locale.getDefault(),"%03d",piDE));
                            this.txtNomF.setText(this.pcNomF);
                            this.txtNomC.setText(this.pcNomC);
                            // Runs after the header is filled, so a failure in the Pcob lookup is
                            // reported as a customer loading error and makes LoadFrm return false.
                            TestAvisos(this.pcCodCli,this.piDE);
                        } catch (Exception e){
                            pcMensaERR = "Error al cargar el cliente";
                            lRes = false;
                        }
                    }
                }
            }
        } else {
            pcMensaERR = "No existe BD";
            lRes = false;
        }

        return lRes;
    }
    //-------------------------------------------------------------------------
    // TestAvisos
    //-------------------------------------------------------------------------
    private void TestAvisos(String cCli, int iDE) {
        // Stores in plPteCobro whether the customer has pending documents in Pcob.
        this.plPteCobro = TienePCOB(cCli,iDE);
    }
    //-------------------------------------------------------------------------
    // TienePCob - Existe el cliente en la tabla PCOB.
    //-------------------------------------------------------------------------
    private boolean TienePCOB(String cCli,int iDE) {
        //Lógico para retornar.
        boolean lRes = false;

        //Query a lanzar.
        String cQuery;

        int iNum;

        //Comprobamos si hay una conexión válida a la base de datos.
        if ( this.db == null || !this.db.isOpen() ) { AbrirBD(); }

        //Comprobación de si se permite el cobro o no.
        if ( this.oAgente.getCOB().substring(0,1).equals("1") ) {
            //Pcob por la delegación elegida.
            if ( this.oAgente.getCOB().substring(3,4).equals("1") ) {
                // Counts the customer's Pcob rows for the current agent only when position 3 of
                // COB is '1', e.g. agent 12 becomes fiPcoAge = 12. The customer code is bound as a
                // parameter and the agent number is concatenated.
                cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(),"%d",this.oGeneral.getAge());
                iNum = ExecuteScalar(cQuery, new String[] { cCli });
            } else {
                // Without the agent flag every Pcob row of the customer is counted, whatever agent
                // it belongs to.
                cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ?";

                iNum = ExecuteScalar(cQuery, new String[] { cCli });
            }

            //Si se encuentran datos en pendientes -> true.
            if ( iNum > 0  ) { lRes = true; }
        }

        // True only when collections are enabled at COB position 0 and at least one row exists;
        // ExecuteScalar's -1 on a cursor error also yields false.
        return lRes;
    }
    //-------------------------------------------------------------------------
    // CargaPen - Cargamos vector e iniciamos carga pantalla
    //-------------------------------------------------------------------------
    private void CargaPen() {
        //Consulta para extraer los datos.
        String cQuery;

        // dCob and dEfe are set back to zero for each Pcob document, while the payment breakdown
        // fields further down are only overwritten when a Cobros row is read.
        float dCob = 0, dEfe = 0;

        String cPagare = "", cVtoPag = "", cAdemas = "";

        float dImpPag = 0;

        int iCobApunte = 0;

        float dAppsMovil = 0;
        float dTarjeta = 0;
        float dTalon = 0;  // Tiene Cheques
        float dPagare = 0;
        float dTransferencia = 0;
        float dPicos = 0;
        float dOtros = 0;
        int iMultiple = 0;
        String cPagareNUM = "";
        String cPagareVto = "";

        //Indica si se ha de revisar o cobrar en otra delegación.
        boolean plAgeModiCob = true;

        //Indicamos si la delegación del usuario puede cambiar la delegación
        //de cobro. Esto nos indicará si hemos de comprobar o no.
        String cModifica = this.oAgente.getCOB().substring(1, 2);
        // Becomes '1' for a document when the agent may not change the collection delegation and
        // the document already has at least one Cobros row; it is stored with the TmpCob row.
        String cSiModifica ="0";

        // Position 1 of COB equal to '0' means the agent cannot modify the collection delegation.
        if ( cModifica.equals("0") ) { plAgeModiCob = false; }

        // The temporary table is emptied first so each run rebuilds it for this customer alone;
        // the per-document lookup below then only guards against writing the same document key
        // twice in this run.
        try {
            //Borramos el contenido de la tabla temporal de cobros.
            this.gestorTMPCOB.Acerado();

            //Fecha muy amplia que abarque todos los casos de pendientes.
            String cHasta = "22001231";

            // With VAR position 6 equal to '0', documents of type 'A' are left out of both query
            // variants through the cAdemas suffix.
            if ( this.oAgente.getVAR().substring(6,7).trim().equals("0") ) { cAdemas = " AND Pcob.fcPcoTip <> 'A' "; }

            // Position 3 of COB limits the pending documents to the current agent. The due-date
            // cut-off lies far in the future so every due date qualifies, and rows come back
            // ordered by due date.
            if ( this.oAgente.getCOB().substring(3, 4).trim().equals("1") ) {
                cQuery = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer" +
                        ", Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb" +
                        ", Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip" +
                        ", pCob.fiPcoNumDevo FROM Pcob" +
                        " WHERE Pcob.fcPcoFeV <= '" + cHasta + "' AND " +
                        "Pcob.fcPcoCod = ? AND " +
                        "Pcob.fiPcoAge = " + String.format(Locale.getDefault(),"%d", this.oGeneral.getAge()) + cAdemas +
                        " ORDER BY fcPcoFeV";
            } else {
                cQuery = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer" +
                        ", Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb" +
                        ", Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip" +
                        ", pCob.fiPcoNumDevo FROM Pcob" +
                        " WHERE Pcob.fcPcoFeV <= '" + cHasta + "' AND " +
                        "Pcob.fcPcoCod = ? " + cAdemas +
                        " ORDER BY fcPcoFeV";
            }

            // Only the customer code is bound; the date, agent and type filter are already part of
            // the text.
            Cursor rdr1 = this.db.rawQuery(cQuery, new String[] { this.pcCodCli });

            if ( rdr1.moveToFirst() ) {
                do {
                    //Almacenamos valores.
                    float dDEB = rdr1.getFloat(10);
                    float dHAB = rdr1.getFloat(11);
                    String cDoc = rdr1.getString(6);
                    int iVto = rdr1.getInt(9);
                    int iDevo = rdr1.getInt(17);

                    //Inicializamos las variables que se rellenan desde la consulta.
                    dCob = 0;
                    dEfe = 0;
                    cPagare = "";
                    cVtoPag = "";
                    dImpPag = 0;
                    cSiModifica = "0";

                    //Completamos el cálculo del pendiente con los cobros.
                    String cQuery1 = "SELECT * FROM Cobros "
                            + "WHERE fcCobCod = '" + rdr1.getString(0)
                            + "' AND fiCobEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1))
                            + " AND fcCobSer = '" + rdr1.getString(2)
                            + "' AND fiCobCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3))
                            + " AND fiCobTer = " + String.format(Locale.getDefault(), "%02d", rdr1.getInt(4))
                            + " AND fdCobNum = " + String.format(Locale.getDefault(),"%f",(rdr1.getFloat(5))).replace(",",".")
                            + " AND fiCobVto = " + String.format(Locale.getDefault(),"%02d",rdr1.getInt(9))
                            + " AND fcCobDocum = '" + rdr1.getString(6)
                            + "' AND fiCobNumDevo = " + String.format(Locale.getDefault(),"%d",iDevo);

                    // Finds the collections already recorded for this exact document key. The
                    // exercise is padded to four digits, terminal and due number to two, and the
                    // document number is written with %f with any comma turned into a point, e.g.
                    // 1234 under a comma locale becomes 1234,000000 and then 1234.000000.
                    Cursor rdr2 = this.db.rawQuery(cQuery1, null);

                    if ( rdr2.moveToFirst() ) {
                        do {
                            //Indicamos un 1 en el caso de que el agente no pueda modificar la delegación de cobro.
                            if (!plAgeModiCob) { cSiModifica = "1"; }
                            // Amounts in columns 12 and 13 are summed over all collection rows of
                            // the document; the note, cheque and payment breakdown columns keep
                            // the values of the last row read.
                            dCob = dCob + rdr2.getFloat(12);
                            dEfe = dEfe + rdr2.getFloat(13);
                            cPagare = rdr2.getString(17);
                            cVtoPag = rdr2.getString(18);
                            dImpPag = rdr2.getFloat(19);

                            iCobApunte = rdr2.getInt(22);
                            dAppsMovil = rdr2.getFloat(23);
                            dTarjeta = rdr2.getFloat(24);
                            dTalon = rdr2.getFloat(25);  // Tiene Cheques
                            dPagare = rdr2.getFloat(26);
                            dTransferencia = rdr2.getFloat(27);
                            dPicos = rdr2.getFloat(28);
                            dOtros = rdr2.getFloat(29);

                            cPagareNUM = rdr2.getString(30);
                            cPagareVto = rdr2.getString(31);
                            iMultiple = rdr2.getInt(32);
                        } while ( rdr2.moveToNext() );
                    }

                    //Cerramos el cursor de cobros.
                    rdr2.close();

                    //Rellenamos en la tabla temporal, en el caso que no exista algún dato del
                    //insertado.
                    float dPen = dDEB - dHAB - dCob;

                    //Comprobamos que no exista el documento en la tabla temporal.
                    oTmpCob = this.gestorTMPCOB.lee(cDoc, rdr1.getInt(1), rdr1.getString(2)
                            , rdr1.getInt(3), rdr1.getInt(4), rdr1.getFloat(5), iVto, iDevo);

                    //Si no existe, lo añadimos.
                    if ( oTmpCob == null ) {
                        //Almacenamos fecha.
                        String cFecVto = rdr1.getString(12);

                        //Guardamos el registro.
                        int iNum = this.gestorTMPCOB.siguienteID();

                        // Pending is debit minus credit minus collected, e.g. debit 100, credit 20
                        // and collections of 30 give 50. The row takes the next free ID from the
                        // manager and is written only when the document key was not found in
                        // TmpCob.
                        this.gestorTMPCOB.GrabaTmp(iNum, rdr1.getString(6), rdr1.getInt(1)
                                , rdr1.getString(2), rdr1.getInt(3), rdr1.getInt(4)
                                , rdr1.getFloat(5), rdr1.getInt(9), dPen, dCob
                                , dEfe, rdr1.getString(15)
                                , rdr1.getString(13), cFecVto, rdr1.getFloat(10)
                                , cPagare, cVtoPag, dImpPag, rdr1.getString(16)
                                , iDevo, iCobApunte, cSiModifica
                                , dAppsMovil, dTarjeta, dTalon, dPagare, dTransferencia, dPicos, dOtros
                                , cPagareNUM, cPagareVto, iMultiple);
                    }
                } while ( rdr1.moveToNext() );
            }

            rdr1.close();
        } catch (Exception e){
            // A failure shows the exception message; rows already written to TmpCob before it stay
            // in the table and are counted by Llenalist.
            Aviso("ERROR (CargaPen)" + e.getMessage());
        }
    }
    //-------------------------------------------------------------------------
    // onActivityResult - Lanzado al cerrarse una ventana. Forzamos que se
    // vuelva a generar la lista.
    //-------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //Ejecutamos el método para llenar la lista.
        Llenalist();
    }
    //-------------------------------------------------------------------------
    // LLenalist - Carga lineas en la listview del layout.
    //-------------------------------------------------------------------------
    private void Llenalist(){
        //Iniciliazamos el contador de mensajes de la pantalla principal.
        int iContador = 0;
        // Numbers the rows in the order they are added, so a row's number depends on how many
        // earlier categories had something; the type value passed beside it is what the click
        // handler switches on.
        int iTipo;

        //Limpiamos el array.
        this.lista_avisos.clear();

        //-------------------------------------------------------------------------------------
        // Mensajes para la vista de mensajes globales.
        //-------------------------------------------------------------------------------------
        String cQuery = "SELECT * FROM AVISOS WHERE TRIM(FCAVICLI) = '' AND fcAviFecha = ?";

        // General notices are rows with an empty customer code whose date equals the date passed
        // in; the section counts them by walking the cursor.
        this.crTmp = this.db.rawQuery(cQuery, new String[] { this.pcFecha });
        this.piSize = 0;

        if ( this.crTmp.moveToFirst() ) {
            do {
                this.piSize++;
            } while ( crTmp.moveToNext() );
        }

        crTmp.close();

        if ( this.piSize > 0 ) {
            iContador++;
            // Type 1 opens the day's general notices.
            this.oAvisos = new AvisosLista(iContador, 1, "Gestionar avisos (" + String.valueOf(this.piSize) + ") ");
            this.lista_avisos.add(this.oAvisos);
        }

        //-------------------------------------------------------------------------------------
        // Mensajes para la recogida de cobros.
        //-------------------------------------------------------------------------------------
        cQuery = "SELECT * FROM TmpCob";

        // Counts every TmpCob row, whether or not CargaPen ran during this visit to the screen.
        this.crTmp = this.db.rawQuery(cQuery, null);
        this.piSize = 0;

        if ( this.crTmp.moveToFirst() ) {
            do {
                this.piSize++;
            } while ( crTmp.moveToNext() );
        }

        crTmp.close();

        //Añadimos al vector de avisos.
        if ( this.piSize > 0 ) {
            iContador++;
            // Type 2 opens the pending collections screen.
            this.oAvisos = new AvisosLista(iContador, 2, "Gestionar recogida de cobros de (" + String.valueOf(this.piSize) + ") documentos ");
            this.lista_avisos.add(this.oAvisos);
        }

        //-------------------------------------------------------------------------------------
        // Caducidades de los productos seleccionados.
        //-------------------------------------------------------------------------------------
        cQuery = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes" +
                ", FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE " +
                "FROM FichaGRE FG, Articulos  Art " +
                " WHERE FG.fcChagCli = ? AND FG.fiChagDE = " +
                String.format(Locale.getDefault(),"%d",piDE) + " AND TRIM(FG.fcChagArt) <> '' " +
                " AND FG.fcChagArt = Art.fcArtCodigo AND FG.fiChagPress = Art.fiArtPrese " +
                "ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";

        // cCodArtAnterior holds the article of the current group, iPasada the row index within it
        // and iPrimero whether the group is still uncounted.
        String cCodArt;
        String cCodArtAnterior = "";
        int iPasada = 0;
        int iPrimero = 0;

        this.piSize = 0;
        // The customer is bound and the delivery point concatenated; rows come ordered by article,
        // then presentation, then day descending.
        this.crTmp = this.db.rawQuery(cQuery, new String[] { this.pcCodCli });

        //Mostramos en la lista las referencias a revisar en mensaje avisos.
        if ( this.crTmp.moveToFirst() ) {
            do {
                cCodArt = this.crTmp.getString(0);

                // A new article code starts a group; the comparison uses trimmed codes only, so
                // all presentations of one article form a single group.
                if ( !cCodArtAnterior.trim().equals(cCodArt.trim()) ) {
                    cCodArtAnterior = cCodArt;
                    iPasada = 0;
                    iPrimero = 1;
                }

                iPasada++;

                // An article counts once, and only if one of its first two rows has expiry type
                // '1'; e.g. rows typed 0,1,1 count on the second row, while rows typed 0,0,1 never
                // count because the third row has iPasada 3.
                if ( this.crTmp.getString(7).trim().equals("1") && iPasada < 3 && iPrimero == 1 ) {
                    iPrimero = 0;
                    this.piSize++;
                }
            } while ( crTmp.moveToNext() );
        }

        crTmp.close();

        //Si hay referencias a supervisar, añadimos el aviso de caducidades.
        if ( this.piSize > 0 ) {
            iContador++;
            // Type 3 opens the expiry screen.
            this.oAvisos = new AvisosLista(iContador, 3, "Supervisar caducidad de productos en (" + String.valueOf(this.piSize) + ") referencias");
            this.lista_avisos.add(this.oAvisos);
        }

        //-------------------------------------------------------------------------------------
        // Objetivos de productos.
        //-------------------------------------------------------------------------------------
        cQuery = "SELECT * FROM OBJETIVOS";

        // Counts all OBJETIVOS rows with no filter; type 4 opens objective selection.
        this.crTmp = this.db.rawQuery(cQuery, null);
        this.piSize = 0;

        if ( this.crTmp.moveToFirst() ) {
            do {
                this.piSize++;
            } while ( crTmp.moveToNext() );
        }

        crTmp.close();

        //Si hay objetivos, añadimos el aviso de objetivos.
        if ( this.piSize > 0 ) {
            iContador++;
            this.oAvisos = new AvisosLista(iContador, 4, "Supervisar objetivos de productos en (" + String.valueOf(this.piSize) + ") referencias");
            this.lista_avisos.add(this.oAvisos);
        }

        //-------------------------------------------------------------------------------------
        // Notas del cliente.
        //-------------------------------------------------------------------------------------
        cQuery = "SELECT * FROM AVISOS WHERE FCAVICLI = ? ";

        // Customer notes are AVISOS rows carrying this customer's code; type 5 opens them.
        this.crTmp = this.db.rawQuery(cQuery, new String[] { this.pcCodCli });
        this.piSize = 0;

        if ( this.crTmp.moveToFirst() ) {
            do {
                this.piSize++;
            } while ( crTmp.moveToNext() );
        }

        crTmp.close();

        if ( this.piSize > 0 ) {
            iContador++;
            this.oAvisos = new AvisosLista(iContador, 5, "Gestionar notas (" + String.valueOf(this.piSize) + ") ");
            this.lista_avisos.add(this.oAvisos);
        }

        //-------------------------------------------------------------------------------------
        // Objetivos HF
        //-------------------------------------------------------------------------------------
        String cFechaWork = this.oGeneral.getFecWork();

        // The working date is read by position as day at 0-1, month at 3-4 and year at 6-9, then
        // reordered to yyyymmdd so it compares as text with fcObjFeFin.
        String cDia = cFechaWork.substring(0, 2);
        String cMes = cFechaWork.substring(3, 5);
        String cAno = cFechaWork.substring(6, 10);

        cFechaWork = cAno + cMes + cDia;

        String cFecIni, cFecFin, cArt = "";
        int iPres = 0, iNivel;
        float fObjCon;
        int iTotal;
        int iFin;
        this.piSize = 0;

        // Objectives of type '3' whose notice flag is not '0' or is null and that end on or after
        // the working date; column 9 gives the level that decides how references are listed.
        cQuery = "SELECT " +
                "FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES " +
                ", FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin " +
                ", fiObjNivel, fiObjMar, fiObjFam " +
                ", fiObjLP, fcObjAgr, fcObjClaA " +
                " FROM OBJETIVOS " +
                " WHERE " +
                " fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null) " +
                " AND fcObjFeFin >= '" + cFechaWork + "'";

        String cEstado = "";
        int iLoteProm = 0;
        String cAGProm = "";
        boolean lCumple;
        Cursor  cursor, cEstado2;
        String cQuery25;
        String cQueryEst;
        Cursor  c;

        crTmp = this.db.rawQuery(cQuery, null);

        if (crTmp.moveToFirst()) {
            do {
                iLoteProm = 0;
                lCumple = false;
                iNivel = crTmp.getInt(9);

                // Level 3 lists the articles of the brand in column 10, level 2 those of the
                // family in column 11, level 4 the lote named in column 12, level 5 the grouping
                // named in column 13 and level 6 the articles of the class in column 14 padded to
                // eight characters. Level 1 assigns no query, so cQuery keeps its previous text.
                if (iNivel == 3) {
                    cQuery =" Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = "  + crTmp.getInt(10);
                }

                if (iNivel == 2) {
                    cQuery =" Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = "  + crTmp.getInt(11);
                }

                if (iNivel == 4) {
                    iLoteProm = crTmp.getInt(12);
                    cQuery =" Select  fcLPNom  From LOTESPROM WHERE fiLPNum = "  + iLoteProm;
                }

                if (iNivel == 5) {
                    cAGProm = crTmp.getString(13);
                    cQuery =" Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = '"  + cAGProm.trim() + "'";
                }

                if (iNivel == 6) {
                    String cClaA = crTmp.getString(14);
                    cQuery =" SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = '"  + MdShared.RPAD(cClaA,8) + "'";
                }

                cursor = this.db.rawQuery(cQuery,null);

                int iLin = 0;

                // The inner loop runs when the reference query returned rows, or always for level
                // 1; iTotal is the number of references of the objective and is set to 1 for level
                // 1.
                if (cursor.moveToNext() || iNivel ==1) {
                    iTotal = cursor.getCount();

                    do {
                        iLin++;
                        iFin = 0;

                        // Level 1 uses the article of the objective row itself and sets iFin so
                        // the loop stops after one pass; levels 4 and 5 leave cArt and iPres as
                        // they were because their query returns names, not articles.
                        if (iNivel == 1) {
                            cArt = crTmp.getString(1);
                            iPres = crTmp.getInt(2);
                            iFin = 1;
                            iTotal = 1;
                        } else {
                            if (iNivel != 4 && iNivel != 5) {
                                cArt = cursor.getString(0);
                                iPres = cursor.getInt(1);
                            }
                        }

                        //Comprobamos el estado de la referencia en cliente.
                        //Si el objetivo esta conseguido no lo mostramos.
                        if (iNivel == 4) {
                            // Level 4 is met when the lote was applied to this customer and
                            // delivery point, level 5 when the grouping was; the other levels are
                            // met when ESTCLI shows a positive quantity of the article and
                            // presentation between the objective's start and end dates in columns
                            // 7 and 8.
                            cQueryEst = "SELECT * FROM  LOTESCLIAP " +
                                    " WHERE fiLPPNum = " + iLoteProm +
                                    " AND fcLPPCli = ?" +
                                    " AND fiLPPDE = " + this.piDE +
                                    " AND fdLPPAplicado > 0 ";
                        } else if (iNivel == 5) {
                            cQueryEst = "SELECT * FROM  AGPROMOSAPLI " +
                                    " WHERE TRIM(fcAgApAgrupacion) = '" + cAGProm.trim() + "'" +
                                    " AND fcAgAPCli = ?" +
                                    " AND fiAgAPDE = " + this.piDE +
                                    " AND fdAgAPAplicado > 0 ";
                        } else {
                            cQueryEst = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt +
                                    "' AND  fiEstPre = " + iPres +
                                    " AND fcEstFecha BETWEEN '" + crTmp.getString(7) + "' AND '" + crTmp.getString(8) + "'" +
                                    " AND fcEstCli = ?" +
                                    " AND fiEstDE = " + this.piDE +
                                    " And fdEstCan > 0 ";
                        }
                        cEstado2 = this.db.rawQuery(cQueryEst, new String[] { this.pcCodCli });

                        if (cEstado2.moveToFirst())  {
                            lCumple = true;
                        }

                        //Si el estado del producto, lote ó agrupación es 0 comprobamos documentos próximos que contengan.
                        if (!lCumple) {
                            // Column 6 is the achieved percentage; a reference is only checked
                            // further, and an objective only counted, while it is below 100.
                            fObjCon = crTmp.getFloat(6);

                            if (cEstado2.moveToFirst()) {
                                //Ya vendido en el periodo.
                            } else {
                                if (fObjCon < 100)  {
                                    //Lote promocional
                                    if (iNivel == 4) {
                                        // Level 4 looks for a sales-type order line with the
                                        // placeholder article '***' whose lote key holds the lote
                                        // number at characters 3 to 8, e.g. 42 as 000042, and
                                        // whose characters 12 to 14 are greater than '000' as
                                        // text.
                                        cQuery25 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                 " WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", iLoteProm) +
                                                    "' AND L.fcPed = C.fcPedido " +
                                                    " AND C.fcCliente = ?" +
                                                    " AND C.fiDE = " + this.piDE +
                                                    " AND TRIM(L.fcTeleventa) = '0' " +
                                                    " AND fcArticulo = '***'" +
                                                    " AND  substr(L.fcClaveLP,12,3) >'000' " +
                                                    " AND C.fcTipoDoc = 'V' ";

                                    } else if (iNivel == 5) {
                                        // Level 5 fetches every sales-type order line of the
                                        // customer carrying a grouping key; matching it to this
                                        // grouping happens below.
                                        cQuery25 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE  L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = ?" +
                                                " AND C.fiDE = " + this.piDE +
                                                " AND TRIM(L.fcTeleventa) = '0' " +
                                                " AND  L.fcClaveAP <> ''" +
                                                " AND C.fcTipoDoc = 'V' ";

                                    } else {
                                        // Other levels look for a sales-type order line of this
                                        // customer and delivery point with this article,
                                        // presentation and a positive quantity.
                                        cQuery25 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                 " WHERE L.fcArticulo = '" + cArt + "' AND L.fiPress = " + iPres +
                                                 " AND L.fcPed = C.fcPedido " +
                                                 " AND C.fcCliente = ?" +
                                                 " AND C.fiDE = " + this.piDE +
                                                 " AND L.fdCan > 0 " +
                                                 " AND C.fcTipoDoc = 'V' ";
                                    }

                                    c = this.db.rawQuery(cQuery25, new String[] { this.pcCodCli });

                                    if (c.moveToFirst()) {
                                        if (iNivel == 5) {
                                            do {
                                                // The grouping key is split on tab characters (the
                                                // pattern is an escaped tab) and only its first
                                                // field is compared with the objective's grouping.
                                                String [] partes =  c.getString(0).split("\\\t");
                                                String cNumAP  = partes[0];
                                                if ( cNumAP.trim().equals(cAGProm.trim()) ) {
                                                    lCumple = true;
                                                }
                                            } while ( c.moveToNext());
                                        } else {
                                            lCumple = true;
                                        }
                                    }

                                    //Si no lo tenemos pedido todavía
                                    if (!lCumple) {
                                        // For article levels, a reference still not met is checked
                                        // through the kits that contain it and, when column 12 of
                                        // the objective is '1', through articles that share a
                                        // barcode with it.
                                        if (iNivel != 4 && iNivel != 5) {
                                            //Dentro de algún kit?
                                            cFecIni = crTmp.getString(7);
                                            cFecFin = crTmp.getString(8);
                                            fObjCon = crTmp.getFloat(6);
                                            lCumple = EstaEnUnKit(cArt, iPres, cFecIni, cFecFin, fObjCon);

                                            //Revisamos con mismo EAN
                                            if (crTmp.getString(12) != null && iNivel != 4 && iNivel != 5) {
                                                if (crTmp.getString(12).trim().equals("1") && !lCumple) {
                                                    lCumple = MismoEAN(cArt, iPres, cFecIni, cFecFin, fObjCon);
                                                }
                                            }
                                        }
                                    }

                                    //iTotal es el número de referencias del objetivo, iLin la referencia en curso
                                    if (!lCumple && iTotal == iLin) {
                                        // lCumple is reset per objective, not per reference, so
                                        // once any reference is met the later ones are skipped and
                                        // the objective is not counted; it adds one only when
                                        // nothing was met by its last reference. E.g. a family of
                                        // three articles, none sold or ordered, 40 percent
                                        // achieved, counts once at iLin 3.
                                        this.piSize++;
                                    }

                                    c.close();

                                }
                            }
                        }

                        cEstado2.close();

                    } while (cursor.moveToNext() && iFin == 0);

                }

                cursor.close();

            } while (crTmp.moveToNext());

        }

        crTmp.close();

        //Menú avisos art objetivos
        if (this.piSize > 0) {
            iContador++;
            iTipo = 6;
            // Type 6 opens the objectives screen in notice mode.
            this.oAvisos = new AvisosLista(iContador, iTipo,  "Revisar referencia objetivo DN (" + String.valueOf(this.piSize) + ") ");
            this.lista_avisos.add(this.oAvisos);
        }

        //-------------------------------------------------------------------------------------
        // Agrupaciones promocionales
        //-------------------------------------------------------------------------------------
        cQuery = "SELECT * FROM AGPROMOS WHERE fcAgPAviso = '1'";
        // This first pass only counts the flagged groupings and the count is reset right after;
        // the second pass decides which of them apply to this customer.
        this.crTmp = this.db.rawQuery(cQuery, null);
        this.piSize = 0;

        if (this.crTmp.moveToFirst()) {
            do {
                this.piSize++;
            } while (crTmp.moveToNext());
        }

        crTmp.close();

        //Agrupaciones vigentes y aplicables al cliente
        cQuery = "SELECT * FROM AGPROMOS WHERE fcAgPAviso = '1'";
        this.crTmp = this.db.rawQuery(cQuery, null);
        this.piSize = 0;

        if (this.crTmp.moveToFirst()) {
            do {
                this.lOK = true;

                // Built from the date captured when the activity was created, each part
                // zero-padded so the eight-digit text compares correctly with the window columns.
                this.cFecha = String.format("%04d", this.hoy.getYear()) + String.format("%02d", this.hoy.getMonthValue()) + String.format("%02d", this.hoy.getDayOfMonth());

                //Marcada fecha de obligatoriedad
                if (this.crTmp.getString(3).trim().equals("1")) {
                    // Column 3 set to '1' requires today to fall within columns 4 and 5 inclusive,
                    // compared as yyyymmdd text; outside the window the grouping is skipped.
                    this.lOK = false;
                    this.cDeFec = this.crTmp.getString(4);
                    this.cHaFec = this.crTmp.getString(5);

                    if ((this.cFecha.compareTo(this.cDeFec) > 0 || this.cFecha.compareTo(this.cDeFec) == 0) && (this.cFecha.compareTo(this.cHaFec) < 0 || this.cFecha.compareTo(this.cHaFec) == 0)) {
                        //Está en el intervalo de fechas
                        this.lOK = true;
                    }
                }

                if (lOK) {
                    this.lOK = false;
                    // Only lines of type 'C' of the grouping decide whether it applies; lOK starts
                    // false and any line whose condition matches sets it true.
                    this.cQ = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) ='" + this.crTmp.getString(1).trim() + "'  AND TRIM(FCAGPLSTIPOLINEA) = 'C' ";
                    c = this.db.rawQuery(this.cQ, null);

                    if (c.moveToFirst()) {
                        do {
                            cEstado = c.getString(5).trim();

                            // TOD applies to everyone; CLI needs the same customer code and
                            // delivery point; CLA any of the customer's classes; CAN, EST and FID
                            // compare the channel, establishment and loyalty numbers; TIG compares
                            // the typology as integers. An unknown code leaves lOK unchanged.
                            switch (cEstado) {
                                case "TOD":
                                    lOK = true;
                                    break;
                                case "CLI":
                                    if (c.getString(6).trim().equals(this.pcCodCli.trim()) && c.getInt(7) == piDE) {
                                        this.lOK = true;
                                    }
                                    break;
                                case "CLA":
                                    this.arrVC = this.gestorCLI.ClasesCliente(this.pcCodCli, piDE);

                                    for (VinClases oVC : this.arrVC) {
                                        if (c.getString(6).trim().equals(oVC.getcVClaClase().trim())) {
                                            this.lOK = true;
                                        }
                                    }
                                    break;
                                case "CAN":
                                    if (this.oCliente.getCanal() == MdShared.StringToInteger(c.getString(6).trim())) {
                                        this.lOK = true;
                                    }
                                    break;
                                case "EST":
                                    if (this.oCliente.getEstab() == MdShared.StringToInteger(c.getString(6).trim())) {
                                        this.lOK = true;
                                    }
                                    break;
                                case "FID":
                                    if (this.oCliente.getFideliza() == MdShared.StringToInteger(c.getString(6).trim())) {
                                        this.lOK = true;
                                    }
                                    break;
                                case "TIG":
                                    if (MdShared.StringToInteger(this.oCliente.getTipologia()) == MdShared.StringToInteger(c.getString(6).trim())) {
                                        this.lOK = true;
                                    }
                                    break;
                            }

                            //Nos aseguramos tb de que no haya excluido mediante la linea o no
                            if (this.lOK) {
                                // lOK is not reset per line, so after a match every later line
                                // also runs this lookup; an exclusion row for the customer and
                                // delivery point on that line number turns it off until another
                                // line matches. Numbers are written with %3d, e.g. 5 as two spaces
                                // then 5, and ExecuteScalar's -1 also excludes.
                                this.cQ = "SELECT * FROM AGPROMOSEXC WHERE TRIM(fcAgExcAgrupacion) ='" + this.crTmp.getString(1).trim() + "'  AND TRIM(fcAgExcTipoLinea) = 'C' AND  fiAgExcLinea = " + String.format(Locale.getDefault(),"%3d",  c.getInt(3)) + " AND TRIM(fcAgExcCodigo) = ? AND fiAgExcMas = " + String.format(Locale.getDefault(),"%3d",piDE);
                                this.iExc  = ExecuteScalar(this.cQ, new String[] { this.pcCodCli.trim() });
                                if (this.iExc != 0) {
                                    this.lOK = false;
                                }
                            }
                        } while (c.moveToNext());
                    }

                    c.close();

                    // Each grouping counts at most once; the row text does not show the count.
                    if (lOK) {
                        this.piSize++;
                    }
                }
            } while (crTmp.moveToNext());
        }

        crTmp.close();

        if (this.piSize > 0) {
            iContador++;
            this.oAvisos = new AvisosLista(iContador, 7, "Agrupaciones promocionales recomendadas");
            this.lista_avisos.add(this.oAvisos);
        }

        //-------------------------------------------------------------------------------------
        // Lotes promocionales
        //-------------------------------------------------------------------------------------
        cQuery = "SELECT * FROM LOTESPROM WHERE fcLPAviso = '1' ";
        // Flagged lotes are counted with no customer check; type 8 opens them.
        this.crTmp = this.db.rawQuery(cQuery, null);
        this.piSize = 0;

        if (this.crTmp.moveToFirst()) {
            do {
                this.piSize++;
            } while (crTmp.moveToNext());
        }

        crTmp.close();

        if (this.piSize > 0) {
            iContador++;
            this.oAvisos = new AvisosLista(iContador, 8, "Lotes promocionales recomendados");
            this.lista_avisos.add(this.oAvisos);
        }

        //-------------------------------------------------------------------------------------
        // Mostramos todos los mensajes que tiene el usuario y lo enviamos al onClickListener.
        //-------------------------------------------------------------------------------------
        this.adapter = new AvisosListaAdapter(this, this.lista_avisos);

        //Enlazamos los datos con la vista.
        this.lvLineas.setAdapter(this.adapter);

        //Click en el elemento seleccionado.
        lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Dispatches on the row type, not on the position, so the screen opened does not
            // depend on which categories were shown.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Seleccionamos el elemento.
                AvisosLista elemento = (AvisosLista) parent.getItemAtPosition(position);

                //Obtenemos el tipo de línea.
                int iTipo = elemento.getTipo();

                //Bundler a utilizar.
                Bundle bundle = new Bundle();

                //Evaluamos el tipo para ejecutar el código adecuado.
                switch(iTipo) {
                    //***************************************************
                    //***                                             ***
                    //*** Abrimos directamente el objeto de la lista ***
                    //***                                             ***
                    //***************************************************
                    case 1: //Abrimos FrmAvisosWeb (avisos generales del día).
                        // Type 1 opens the web notices screen for the day's general notices, with
                        // Avisos true plus the date; it is started for a result so returning
                        // rebuilds the list through onActivityResult.
                        Intent intent = new Intent(Actividad, FrmAvisosWeb.class);

                        bundle.putString("Cliente", pcCodCli);
                        bundle.putInt("DE", piDE);
                        bundle.putString("NomF", pcNomF);
                        bundle.putString("NomC", pcNomC);
                        bundle.putBoolean("Avisos", true);
                        bundle.putString("fecha", pcFecha);

                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                        break;
                    case 2: //Acceder a la pantalla de cobros.
                        // Type 2 opens pending collections with a plain start, so the list is not
                        // rebuilt when that screen returns.
                        Intent intent2 = new Intent(Actividad, FrmPendCobro.class);

                        bundle.putString("Cliente", pcCodCli);
                        bundle.putInt("DE", piDE);
                        bundle.putString("NomF", pcNomF);
                        bundle.putString("NomC", pcNomC);
                        bundle.putInt("Ruta", piXXRuta);

                        intent2.putExtras(bundle);
                        startActivity(intent2);
                        break;
                    case 3: //Acceder a la pantalla de avisos caducidades.
                        Intent intent3 = new Intent(Actividad, FrmAvisosCaducados.class);

                        bundle.putString("Cliente", pcCodCli);
                        bundle.putInt("DE", piDE);
                        bundle.putString("NomF", pcNomF);
                        bundle.putString("NomC", pcNomC);

                        intent3.putExtras(bundle);
                        startActivity(intent3);
                        break;
                    case 4: //Acceder a la pantalla de eleccion de objetivos.
                        // Type 4 passes no customer data at all.
                        Intent intenta = new Intent(Actividad, FrmEligeObjetivos.class);

                        startActivity(intenta);
                        break;
                    case 5: //Abrimos FrmAvisosWeb (notas del cliente).
                        // Type 5 reuses FrmAvisosWeb with Avisos false and no date, for the
                        // customer's own notes.
                        Intent intentb = new Intent(Actividad, FrmAvisosWeb.class);

                        bundle.putString("Cliente", pcCodCli);
                        bundle.putInt("DE", piDE);
                        bundle.putString("NomF", pcNomF);
                        bundle.putString("NomC", pcNomC);
                        bundle.putBoolean("Avisos", false);

                        intentb.putExtras(bundle);
                        startActivityForResult(intentb, 1);
                        break;
                    case 6: //Objetivos HF
                        Intent intenxt6 = new Intent(Actividad, FrmObjetivos.class);

                        // This screen expects lowercase keys aviso, codigo and de instead of the
                        // keys used by the other screens.
                        bundle.putInt("aviso", 1);
                        bundle.putString("codigo", pcCodCli);
                        bundle.putInt("de", piDE);

                        intenxt6.putExtras(bundle);
                        startActivity(intenxt6);
                        break;
                    case 7: //Agrupaciones promocionales
                        // Types 7 and 8 take every value from oCliente, which is null when the
                        // customer was not found, so they stop with a message instead.
                        if (oCliente == null) { Aviso("Cliente no encontrado"); break; }
                        Intent intent12 = new Intent(Actividad, FrmAgruProm.class);

                        bundle.putBoolean("btninfo", false);
                        bundle.putBoolean("plAviso", true);
                        bundle.putString("TipoDoc", "");
                        bundle.putString("Cliente", oCliente.getCodigo());
                        bundle.putInt("DE", oCliente.getDE());
                        bundle.putString("Docdoc", "");
                        bundle.putInt("tabnego", oCliente.getTabNego());
                        bundle.putInt("Zona", oCliente.getZona());
                        bundle.putInt("Canal", oCliente.getCanal());
                        bundle.putInt("Estab", oCliente.getEstab());
                        bundle.putInt("RutaRep", 0);
                        bundle.putInt("RutaMov", 0);
                        bundle.putInt("Agencia", oCliente.getAgencia());
                        bundle.putString("Vendedor", "");
                        bundle.putString("Tipologia", oCliente.getTipologia());
                        bundle.putInt("Fide", oCliente.getFideliza());
                        bundle.putString("ClasesCli", "");
                        // cFecha is the yyyymmdd text from the grouping section, or empty when no
                        // flagged grouping was examined.
                        bundle.putString("Fecha", cFecha);
                        bundle.putString("cAgprom","");
                        bundle.putInt("iProceso",0);

                        intent12.putExtras(bundle);
                        startActivity(intent12);
                        break;
                    case 8: //Lotes promocionales
                        if (oCliente == null) { Aviso("Cliente no encontrado"); break; }
                        Intent intent13 = new Intent(Actividad, FrmLotProm.class);

                        bundle.putString("TipoDoc", "");
                        bundle.putBoolean("aviso", true);
                        bundle.putString("Cliente", oCliente.getCodigo());
                        bundle.putInt("DE", oCliente.getDE());
                        bundle.putString("Docdoc", "");
                        bundle.putInt("iLotProm", 0);
                        bundle.putInt("iProceso", 2);

                        intent13.putExtras(bundle);
                        startActivity(intent13);
                        break;
                    default:
                        // Any other type only shows a message.
                        Aviso("Pendiente de implementar");
                        break;
                }
            }
        });
    }
    //-------------------------------------------------------------------------
    // CargaGestores - Carga todos los gestores necesarios en la pantalla.
    //-------------------------------------------------------------------------
    private void CargaGestores() {
        // All four managers share db, so AbrirBD must have succeeded before this runs.
        this.gestorGEN = new GestorGeneral(db);
        this.gestorAGE = new GestorAgente(db);
        this.gestorTMPCOB = new GestorTmpCob(db);
        this.gestorCLI = new GestorCliente(db);
    }
    //-------------------------------------------------------------------------
    // CargarGenerales - Carga de los datos de la empresa.
    //-------------------------------------------------------------------------
    private boolean CargaGenerales() {
        try {
            // A null record or an exception both count as failure, which makes LoadFrm report the
            // company table error.
            this.oGeneral = this.gestorGEN.leeGeneral();
            if ( this.oGeneral == null ) { return false; }
        } catch (Exception e){
            return false;
        }

        return true;
    }
    //-------------------------------------------------------------------------
    // CargaCliente - Cargamos el cliente para poder gestionarlo.
    //-------------------------------------------------------------------------
    private boolean CargaCliente() {
        //Intentamos leer al cliente.
        try {
            // The delivery point is passed as unpadded text, e.g. 7 becomes "7"; an exception is
            // shown as a toast and treated like a customer not found.
            this.oCliente = this.gestorCLI.leeCliente(this.pcCodCli, String.format(Locale.getDefault(),"%d",piDE));

            if ( this.oCliente == null ) { return false; }
        } catch (Exception e){
            Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
    //-------------------------------------------------------------------------
    // CargaAgente - Cargamos agente en uso, para comprobar si tiene autorización
    // o no para cliente y tipo de movimiento.
    //-------------------------------------------------------------------------
    private boolean CargaAgente() {
        try {
            // The agent number comes from the company record, so CargaGenerales must run first.
            this.oAgente = this.gestorAGE.leeAgente(this.oGeneral.getAge());
            if ( this.oAgente == null ) { return false; }
        } catch (Exception e){
            return false;
        }

        return true;
    }
    //-------------------------------------------------------------------------
    // AbrirBD - Instrucciones para abrir la base de datos.
    //-------------------------------------------------------------------------
    public boolean AbrirBD() {
        try {
            // Each call builds a new GestorBD and replaces db; any failure shows a toast and
            // returns false.
            myBDAdapter = new GestorBD(this);
            this.db = myBDAdapter.getWritableDatabase();
        } catch (Exception e){
            Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
    //-------------------------------------------------------------------------
    // leeParametros - Extraemos el contenido requerido del XML.
    //-------------------------------------------------------------------------
    public void leeParametros() {
        //Extraemos el fichero de propiedades.
        SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        //Extraemos los datos.
        this.pcShLicencia = prefs.getString("licencia","");
    }
    //-------------------------------------------------------------------------
    // Salida
    //-------------------------------------------------------------------------
    private void Salida() {
        // Closes the database before finishing; onDestroy checks isOpen so the second close is
        // skipped.
        if ( this.db != null ) { this.db.close(); }

        //Nos salimos
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the database when the activity is destroyed without passing through Salida.
        if ( this.db != null && this.db.isOpen() ) { this.db.close(); }
        super.onDestroy();
    }
    //-------------------------------------------------------------------------
    // OcultaTeclado.
    //-------------------------------------------------------------------------
    private void OcultaTeclado() {
        // The window flag keeps the keyboard hidden on entry, and hideSoftInputFromWindow closes
        // it when a view already has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getCurrentFocus();
        if ( cur_focus != null ) {
            imm.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }
    //-------------------------------------------------------------------------
    // DialogoAviso - Generamos un cuadro de dialogo para indicar al usuario el
    // error que se ha producido.
    //-------------------------------------------------------------------------
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        // With lYesNo the method blocks: a handler whose callback throws is created, the dialog is
        // shown, and Looper.loop runs a nested message loop on the main thread. A button press
        // posts a message, the callback throws, the exception leaves Looper.loop and is caught,
        // and the method returns with plResul set.
        if ( lYesNo ) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        // Not cancellable, so only the yes and no buttons close it.
        customDialog = new Dialog(FrmAvisosCli.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        // The yes/no button row is always shown and the single accept row hidden, whatever lYesNo
        // is.
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        Button btnNo = (Button) customDialog.findViewById(R.id.btNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the answer before posting the message, so the caller unblocked by that
                // message already sees it.
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        Button btnSi = (Button) customDialog.findViewById(R.id.btSi);

        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        customDialog.show();

        if ( lYesNo ) {
            // The swallowed exception is the one thrown by the handler callback, which ends the
            // nested loop.
            try{ Looper.loop(); } catch(RuntimeException e){}
        }
    }
    //-------------------------------------------------------------------------
    // Aviso - Método para mostrar un cuadro de dialogo con un mensaje para el
    // usuario.
    //-------------------------------------------------------------------------
    public void Aviso(String cMensaje) {
        // Non-blocking alert titled with the license from preferences; the method returns as soon
        // as the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Empresa-" + this.pcShLicencia + ")");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    //-------------------------------------------------------------------
    // ExecuteScalar - Funcionalidad de ExecuteScalar de c# importada en
    // java.
    //-------------------------------------------------------------------
    public int ExecuteScalar(String cQuery) {
        // Overload for queries with no bound arguments.
        return ExecuteScalar(cQuery, null);
    }
    /**
     * Returns how many rows the query yields, not a column value, e.g. three matching rows give 3.
     * An exception while walking the cursor returns -1, while one thrown by rawQuery itself
     * reaches the caller.
     */
    private int ExecuteScalar(String cQuery, String[] aArgs) {
        //Iniciamos valor a retornar.
        int iNum = 0;

        Cursor cursor = this.db.rawQuery(cQuery, aArgs);
        try {
            if ( cursor.moveToFirst() ) { do { iNum++; } while (cursor.moveToNext()); }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
            return -1;
        }

        return iNum;
    }
    //-------------------------------------------------------------------------
    // onSaveInstanceState
    //-------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    //-------------------------------------------------------------------------
    // onRestoreInstanceState
    //-------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Checks whether a reference counts as met through a kit: for each kit that has it as a
     * component, the kit article is looked up in ESTCLI sales between the two dates and, when the
     * achieved percentage is below 100, in sales-type order lines. Once true, the result stays
     * true for the remaining kits.
     */
    private boolean EstaEnUnKit(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        //Esta el art en algun kit? Para cada kit mirar si primero se ha servido y luego se ha vendido infra
        boolean lCumplido = false;

        String cQ = "SELECT " +
                " fcKtsArticulo , fiKtsPresentacion " +
                " FROM KITS WHERE fcKtsComArticulo = '" + cArt + "' AND fiKtsComPresentacion =" + iPres;

        // Lists the kit articles and presentations that contain the given article and presentation
        // as a component.
        Cursor ckit = this.db.rawQuery(cQ, null);

        if (ckit.moveToFirst()) {
            do {
                String cArtKit = ckit.getString(0);
                int iPresKit = ckit.getInt(1);

                String cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArtKit + "' AND  fiEstPre = " + iPresKit + " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "' AND fcEstCli = ? AND fiEstDE = " + this.piDE + " And fdEstCan > 0 ";
                Cursor cEstCli2 = this.db.rawQuery(cQuery8, new String[] { this.pcCodCli });

                if (cEstCli2.moveToFirst()) {
                    lCumplido = true;
                }

                if (!lCumplido) {
                    if (cEstCli2.moveToFirst()) {
                        //
                    } else {
                        // Orders are only consulted below 100 percent achieved, mirroring the
                        // check in Llenalist.
                        if (dObjCon < 100) {
                            String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = '" + cArtKit + "' AND L.fiPress = " + iPresKit + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + this.piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                            Cursor cPedLin = this.db.rawQuery(cQuery9, new String[] { this.pcCodCli });

                            if (cPedLin.moveToFirst()) {
                                //Ok
                                lCumplido = true;
                            } else {
                                lCumplido = false;
                            }

                            cPedLin.close();
                        }
                    }
                }

                cEstCli2.close();

            } while (ckit.moveToNext());
        }

        ckit.close();

        return lCumplido;
    }
    /**
     * Looks for the objective through articles sharing a barcode with the reference: for each
     * barcode, every article carrying it, the reference included, is checked in ESTCLI, then
     * through EstaEnUnKit, then in order lines when below 100 percent. Both loops stop as soon as
     * a match is found.
     */
    private  boolean MismoEAN (String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        boolean lCumplido = false;

        // The tab inside the query text only separates SQL tokens.
        String cQ1 = "SELECT fcBarrCod FROM CODBARR\t" +
                "WHERE fcBarrArt = '" + cArt + "'" +
                "AND fiBarrPrese = " + iPres;

        Cursor c1 = this.db.rawQuery(cQ1, null);

        if (c1.moveToFirst()) {
            do {
                String cQ2 = "SELECT " +
                        "fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = '" + c1.getString(0).trim() + "'";
                // Lists every article and presentation whose trimmed barcode equals this one.
                Cursor c2 = this.db.rawQuery(cQ2, null);

                if (c2.moveToFirst()) {
                    do {
                        String cArt1 = c2.getString(0);
                        int iPres1 = c2.getInt(1);

                        String cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt1 + "' AND  fiEstPre = " + iPres1 + " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "' AND fcEstCli = ? AND fiEstDE = " + this.piDE + " And fdEstCan > 0 ";
                        Cursor cEstCli2 = this.db.rawQuery(cQuery8, new String[] { this.pcCodCli });

                        if (cEstCli2.moveToFirst()) {
                            lCumplido = true;
                        }

                        if (!lCumplido) {
                            // The shared-barcode article is also tried through the kits that
                            // contain it.
                            lCumplido = EstaEnUnKit(cArt1, iPres1, cFecha1, cFecha2, dObjCon);
                        }

                        if (!lCumplido) {
                            if (cEstCli2.moveToFirst()) {
                                //Ok
                            } else {
                                if (dObjCon < 100) {
                                    String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = '" + cArt1+ "' AND L.fiPress = " + iPres1 + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + this.piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                    Cursor cPedLin = this.db.rawQuery(cQuery9, new String[] { this.pcCodCli });

                                    if (cPedLin.moveToFirst()) {
                                        //Ok
                                        lCumplido = true;
                                    } else {
                                        lCumplido = false;
                                    }

                                    cPedLin.close();
                                }
                            }
                        }

                        cEstCli2.close();

                    } while (c2.moveToNext() && !lCumplido);

                }

                c2.close();

            } while (c1.moveToNext() && !lCumplido);
        }

        c1.close();

        return lCumplido;
    }
    //-------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
