/*
 * Lets the user build a list of merchandise-discount lines for an existing order and then writes
 * them into that order. Articles are picked by typing a code, by autocomplete, from the search
 * screen or by scanning a barcode. Each pick is checked against the client's negotiation table and
 * then edited in ArtiDialogFragment. Each submitted line is kept as a type-17 row in TMPNEWART,
 * and the list and running total are redrawn from those rows and compared with the target amount.
 * On Cancel, TestFinal either writes every type-17 row as a PedidosLin line (updating stock) and
 * finishes the activity, or first asks for confirmation through FrmMensaje. newInstance must fill
 * the static order key before onCreateView runs, and all managers and dialogs share the one
 * database handle opened there.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.AutoCompletaAdapter;
import jalvolix.adapters.LinPedListAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.bbdd.GestorPedENV;
import jalvolix.bbdd.GestorPedIVA;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.Residuos;
import jalvolix.beans.TmpONE;
import jalvolix.uti.ArtiDialogFragment;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoEAN;

/**
 * Acts as the submit listener for three dialogs: ArtiDialogFragment returns an edited line,
 * DialogoEAN returns the result of a long scanned code, and DialogoBarras returns the article
 * chosen among several barcode matches.
 */
public class FrmDtoMercancia extends Fragment implements ArtiDialogFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener {

    /**
     * Database helper and writable handle opened by AbrirBD; every Gestor* below and the dialogs
     * built here receive this same db, and Final or onDestroyView closes both.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedIVA gestorPEDIVA;
    private GestorPedENV gestorPEDENV;
    private GestorArt gestorART;
    private GestorCliente gestorCLI;
    private GestorAuditoria gestorAUDI;
    private GestorTmpONE gestorONE;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorTmpNew gestorTmpNewArt;
    private GestorResiduos gestorTR;
    private General oGeneral;
    private PedidosLin oPedidosLin;
    private PedidosCab oPedidosCab;
    private Cliente oCliente;
    private Agente oAgente;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Residuos oResiduos;
    private TmpONE oTmpONE;
    /**
     * Order key and client, stored in static fields by newInstance, so they are shared by every
     * instance of the class and must be set before onCreateView reads them through CargaAgente.
     */
    private static String pcShPedido;
    private static String pcShSerie;
    private static int piShEjer;
    private static int piShCentro;
    private static int piShEmisor;
    private static float pdShNumero;
    private static String pcCliente;
    private static int piDE;
    /**
     * Target discount amount: shown in etAplicar and used as the reference in Acumula
     * (difference), CalculoRegalo (colour) and TestFinal (accept or ask).
     */
    private static float pdBaseDTOMER;
    private String pcCodArt;
    private String pcPrese;
    private String pcDocDoc;
    private String pcGenFun;
    private String pcTipoDocu;
    private String pcUsuVAR;
    /**
     * Barcode grouping found by LeeBarras or returned by the EAN dialog; it is passed on to
     * ArtiDialogFragment with the next line.
     */
    private String pcAgruBarras;
    /**
     * Previous values of the line being edited; DialogoLin resets all of them to zero or empty
     * before each new line, because every line opened from this screen is new.
     */
    String pcRecuAntes;
    private static String pcshEmpresa;
    private static String pcshDelegacion;
    private static String pcShLicencia;
    /**
     * Base amount shown read-only in etBase; no calculation here uses it.
     */
    private static float pdXXBase;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;
    private int piAgAlm;
    private int piAgBas;
    private int piAgLog;
    private int piAgCom;
    private int piAgCsm;
    private int piTabNego;
    /**
     * Which input last received focus: 1 for the article field and 2 for the presentation field,
     * set in the focus handlers.
     */
    private int piFoco;
    int piUndAntes;
    float pdCanAntes;
    float pdPreAntes;
    float pdDtoAntes;
    /**
     * Size values computed by fxTamC and then read directly by the INSERT in LineaPREX, so fxTamC
     * must run just before that statement is built.
     */
    private float pdTamU;
    private float pdTamC;
    private String pcTipoTRZ;
    private boolean plshServicioGPS;
    /**
     * Answer from AvisoYN; callers read it right after AvisoYN returns, because that call blocks
     * until a button is pressed.
     */
    private boolean plResul = false;
    /**
     * True when the article was accepted through PulsaOK (OK button or autocomplete pick) and
     * false when it was accepted through Enter or focus loss; DialogoLin passes it as
     * plValidadoBoton.
     */
    private boolean plPulsaOK = false;
    /**
     * True while a DialogoEAN or DialogoBarras is open; the article focus-loss handler then holds
     * back its "Articulo inexistente" notice, and each dialog callback clears it again.
     */
    private boolean plTesteandoEAN;
    /**
     * Set to true by the barcode paths (LocalizadoArt and the EAN callback) and passed to the
     * dialog as plBarras.
     */
    private boolean plBarras = false;
    /**
     * Read by both focus handlers: while it is true, losing focus does not trigger an article
     * lookup.
     */
    private boolean plYaArti;
    private boolean plSimple;
    /**
     * Source list for the autocomplete adapter, filled once by autocomplet with every article and
     * presentation.
     */
    private final ArrayList<Articulo> lista_art = new ArrayList<>();
    /**
     * Lines shown in lvLineas; CargarLineasPed clears and rebuilds it from the type-17 temporary
     * rows each time it runs.
     */
    private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<>();
    private Dialog customDialog = null;
    AutoCompleteTextView etArticulo;
    EditText etCalculado;
    TextView etBase;
    EditText etAplicar;
    EditText etDife;
    Button btnLotProm;
    Button btnFicha;
    Button btnEstado;
    EditText etPrese;
    Button btnOK;
    Button btnCancelar;
    Button btnAgruprom;
    ImageButton ImgBlupa;
    ListView lvLineas;
    LinearLayout lyimportes;
    LinearLayout linearLayout2;
    LinearLayout lytitulo;
    TextView tvBase;
    /**
     * Grouping names indexed by grouping code, filled by CargaAgrupaciones and read by NombreAgru.
     */
    private String[] pcNomAgru;

    /**
     * The open dialogs are kept in these fields so their callbacks can dismiss them.
     */
    ArtiDialogFragment ArtiDialogo;
    DialogoEAN EANDialogo;
    DialogoBarras BarrDialogo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_lineas, container, false);
        // Asks for the soft keyboard to be visible as soon as the screen shows, since input starts
        // in the article field.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        btnLotProm = view.findViewById(R.id.btnLotProm);
        btnFicha = view.findViewById(R.id.btnFicha);
        btnEstado = view.findViewById(R.id.btnEstad);
        btnAgruprom = view.findViewById(R.id.btnAgruprom);
        btnAgruprom.setVisibility(View.GONE);
        btnLotProm.setVisibility(View.GONE);
        btnFicha.setVisibility(View.GONE);
        btnEstado.setVisibility(View.GONE);
        btnOK = view.findViewById(R.id.btnOK);
        btnCancelar = view.findViewById(R.id.btnCancelar);
        lyimportes = view.findViewById(R.id.lyimportes);
        lyimportes.setVisibility(View.VISIBLE);
        linearLayout2 = view.findViewById(R.id.linearLayout2);
        linearLayout2.setVisibility(View.GONE);
        lytitulo = view.findViewById(R.id.lytitulo);
        lytitulo.setVisibility(View.VISIBLE);
        tvBase = view.findViewById(R.id.tvBase);
        etAplicar = view.findViewById(R.id.etAplicar);
        etBase = view.findViewById(R.id.etBase);
        etDife = view.findViewById(R.id.etDife);
        etCalculado = view.findViewById(R.id.etCalculado);
        etArticulo = view.findViewById(R.id.autocomplete_region);
        etPrese = view.findViewById(R.id.etPrese);
        ImgBlupa = view.findViewById(R.id.btnbuscar);
        lvLineas = view.findViewById(R.id.lvlineas);

        tvBase.setVisibility(View.VISIBLE);
        etBase.setVisibility(View.VISIBLE);
        // The formatted amounts have any comma replaced by a point, so the fields hold a point as
        // decimal separator.
        etBase.setText(MdShared.fFormataVer(pdXXBase,2).replace(",","."));
        etBase.setEnabled(false);
        etAplicar.setText(MdShared.fFormataVer(pdBaseDTOMER,2).replace(",","."));
        etAplicar.setEnabled(false);
        // The calculated and difference fields are display-only; Acumula writes them whenever the
        // line list changes.
        etCalculado.setEnabled(false);
        etDife.setEnabled(false);
        // Starts from "0.0" so that CalculoRegalo and TestFinal can parse the field with
        // Float.parseFloat even before any line exists.
        etCalculado.setText("0.0");
        etDife.setText("0.0");
        // Cancel does not simply discard: TestFinal compares the calculated total with the target
        // and may save the lines and close the screen.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestFinal();
            }
        });

        ImgBlupa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consultaArticulos();
            }
        });

        // Setup continues only if the database opened; otherwise the handlers below and
        // CargarLineasPed run without managers.
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
            // Both loads must succeed; otherwise the cached settings such as decimals, tariff
            // table and function strings keep their Java defaults (0 or null).
            if (CargaGenerales() && CargaAgente()) {
                piTabNego = oCliente.getTabNego();
                piDeciCan = oGeneral.getDeciCan();
                pcDocDoc = oPedidosCab.getDocDoc();
                pcGenFun = oGeneral.getFun();
                // Takes the single character at index 12 of the general function string as the
                // traceability type; a shorter string throws here.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                pcTipoDocu = oPedidosCab.getTipoDoc();
                pcUsuVAR = oAgente.getVAR();
                piAgAlm = oGeneral.getAgAlm();
                piAgBas = oGeneral.getAgBas();
                piAgLog = oGeneral.getAgLog();
                piAgCom = oGeneral.getAgCom();
                piAgCsm = oGeneral.getAgCsm();
                piDeciPre = oGeneral.getDeciPre();
                piDeciDto = oGeneral.getDeciDto();
            }
            // The listeners are wired only after the managers and oGeneral exist, because the
            // focus handler reads oGeneral.getPlus() and gestorONE.
            eventosEDIT();
            autocomplet();
            etArticulo.requestFocus();
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before PulsaOK starts a lookup, and is then handed to
                // MdShared.DormirBoton.
                btnOK.setEnabled(false);
                PulsaOK();
                MdShared.DormirBoton(btnOK);
            }
        });
        // Redraws the list and totals from temporary rows left in TMPNEWART, so a reopened screen
        // shows earlier lines.
        CargarLineasPed();
        return view;
    }

    /**
     * Closes the database, returns RESULT_OK to the host activity and finishes it; callers run
     * GrabaLinDtoMer first, because writing the lines needs db open.
     */
    private void Final() {
        if (db != null) db.close();
        myBDAdapter.close();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        // Guarded because Final may already have closed the database before the view is destroyed.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroyView();
    }

    /**
     * Copies the order key, client, target amount and base from the bundle into the static fields
     * and keeps the bundle as arguments. "Terminal" arrives as text and is parsed, so a missing or
     * non-numeric value throws NumberFormatException.
     */
    public static Fragment newInstance(Bundle parameters, int i) {
        FrmDtoMercancia myFragment = new FrmDtoMercancia();
        if (parameters != null) {
            myFragment.setArguments(parameters);
            pcShPedido = parameters.getString("Pedido");
            pcShSerie = parameters.getString("Serie");
            piShEjer = parameters.getInt("Ejercicio");
            piShCentro = parameters.getInt("Centro");
            piShEmisor = Integer.parseInt(parameters.getString("Terminal"));
            pdShNumero = parameters.getFloat("Numero");
            pcCliente = parameters.getString("Cliente");
            piDE = parameters.getInt("DE");
            pdBaseDTOMER = parameters.getFloat("BaseDTOMER");
            pdXXBase = parameters.getFloat("XXBase");

        }
        return myFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            pcCodArt = intent.getExtras().get("codigo").toString();
            pcPrese = intent.getExtras().get("prese").toString();
            // Found articles go through the negotiation check before the line dialog opens; an
            // unknown code shows a notice and resets the pending code and presentation.
            if ((oArticulo = gestorART.leeArt(pcCodArt, pcPrese, true)) != null) {
                if (TestArticulo()) {
                    DialogoLin("", "0", 0, 0);
                }
            } else {
                Intent i = new Intent(getActivity(), FrmMensaje.class);
                i.putExtra("titulo", "AVISO");
                i.putExtra("tv1", "Articulo inexistente");
                // The presentation is shown zero-padded to three digits; StringToInteger yields 0
                // for text it cannot parse, so "abc" is shown as 000.
                i.putExtra("tv2", pcCodArt + "/" + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));
                i.putExtra("tv3", "");
                i.putExtra("Ventana", "FrmDtoMercancia");
                startActivity(i);
                pcCodArt = "";
                pcPrese = "0";
            }
        }

        if (requestCode==3 && resultCode==Activity.RESULT_OK ){
            GrabaLinDtoMer();
            Final();
        }

    }

    /**
     * Opens the article search, passing the agent variables, document type, quantity decimals and
     * negotiation table; the pick returns through onActivityResult with request code 1.
     */
    public void consultaArticulos() {
        try {
            Intent i = new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor", "");
            i.putExtra("agevar", oAgente.getVAR());
            i.putExtra("tipo", oPedidosCab.getDocDoc());
            i.putExtra("decican", oGeneral.getDeciCan());
            i.putExtra("presentaciones", "");
            i.putExtra("Tabnego", piTabNego);
            startActivityForResult(i, 1);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ConsultaArticulos() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the pending code and presentation into the fields, then rejects the article only when
     * the client has a negotiation table (piTabNego not 0) and SiNegociado returns false. A
     * rejection shows "Articulo no gestionable" with the description and clears the code. Any
     * exception also yields false, so the caller clears the entry.
     */
    public boolean TestArticulo() {
        try {
            etArticulo.setText(pcCodArt);
            etPrese.setText(pcPrese);
            String cMensa = "";
            if (piTabNego != 0)
                if (!SiNegociado(pcCodArt, pcPrese)) {
                    cMensa = "(No Negociado)";
                }
            if (!cMensa.trim().equals("")) {
                Intent i = new Intent(getActivity(), FrmMensaje.class);
                i.putExtra("titulo", "AVISO");
                i.putExtra("tv1", "Articulo no gestionable");
                i.putExtra("tv2", pcCodArt + "/" + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));
                i.putExtra("tv3", gestorART.leeDescripcion(pcCodArt, Integer.parseInt(pcPrese)));
                i.putExtra("Ventana", "FrmDtoMercancia");
                startActivity(i);
                etArticulo.setText("");
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "TestArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Decides whether an article belongs to negotiation table piTabNego. It first reads the
     * article's division, family, subfamily, group, manufacturer, brand and section. NegoLin is
     * then probed from level 1 to level 8, stopping at the first hit, which builds an 80-character
     * exception key. Finally, a matching NegoExc row turns the answer back to false. Returns false
     * when the article is not found or any query fails.
     */
    private boolean SiNegociado(String cArticulo, String cPress) {
        int iPress = 0;
        int iDivi = 0, iFam = 0, iSubf = 0, iGru = 0, iMarca = 0, iFab = 0, iSecc = 0;
        boolean lArtNego = false;
        boolean lExiste = false;
        try {
            iPress = Integer.parseInt(cPress);
            // The article code goes through MdShared.LPAD with width 15, as in the NegoLin and
            // NegoExc queries below, so the three lookups compare the same code form.
            String cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(cArticulo, 15) + "' AND Articulos.fiArtPrese = " + cPress;
            Cursor rdr = db.rawQuery(cQuery, null);
            // If several rows match, the loop keeps the last row's classification values; lExiste
            // records that at least one row was read.
            if (rdr.moveToFirst()) {
                do {
                    lExiste = true;
                    iDivi = rdr.getInt(2);
                    iFam = rdr.getInt(0);
                    iSubf = rdr.getInt(1);
                    iGru = rdr.getInt(3);
                    iMarca = rdr.getInt(5);
                    iFab = rdr.getInt(4);
                    iSecc = rdr.getInt(6);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "SiNegociados() " + e.getMessage(), Toast.LENGTH_LONG).show();
            lExiste = false;
        }

        if (lExiste) {
            try {
                String cQuery2, cClaExc = MdShared.Repite(" ", 80);
                int iNum;
                // Negotiation levels are checked from the most specific (article) to the most generic (brand)
                cQuery2 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = " + cPress;
                // ExecuteScalar returns the number of matching rows, or -1 if reading the cursor
                // fails; the > 0 test treats -1 as no match.
                iNum = ExecuteScalar(cQuery2);
                if (iNum > 0) {
                    // Level-1 key: the 15-wide code, the presentation as four digits and 61
                    // spaces, 80 characters in all; presentation 5 gives code + "0005" + spaces.
                    cClaExc = MdShared.LPAD(cArticulo, 15) + String.format(Locale.getDefault(), "%04d", iPress) + MdShared.Repite(" ", 61);
                    lArtNego = true;
                }

                if (!lArtNego) {
                    // A second level-1 probe uses the fixed presentation 1000 instead of the
                    // article's own, and a hit puts "1000" in the key's presentation slot.
                    cQuery2 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = 1000";
                    iNum = ExecuteScalar(cQuery2);
                    if (iNum > 0) {
                        cClaExc = MdShared.LPAD(cArticulo, 15) + "1000" + MdShared.Repite(" ", 61);
                        lArtNego = true;
                    }
                }

                if (!lArtNego) {
                    cQuery2 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(), "%d", iDivi);
                    iNum = ExecuteScalar(cQuery2);
                    if (iNum > 0) {
                        // From here on, each level writes its code at a fixed column of the
                        // 80-character key: division at column 19 (19 + 3 + 58 = 80), family at
                        // 22, group at 29, section at 32, manufacturer at 35 and brand at 38.
                        cClaExc = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(), "%03d", iDivi) + MdShared.Repite(" ", 58);
                        lArtNego = true;
                    }
                }

                if (!lArtNego) {
                    cQuery2 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", iFam) + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", iSubf);
                    iNum = ExecuteScalar(cQuery2);
                    if (iNum > 0) {
                        // Levels 3 and 4 share the family slot at column 22 (four digits). Level 3
                        // also needs the subfamily, placed at column 26 (22 + 4 + 3 + 51 = 80).
                        // Level 4 matches on family alone.
                        cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", iFam) + String.format(Locale.getDefault(), "%03d", iSubf) + MdShared.Repite(" ", 51);
                        lArtNego = true;
                    }
                }

                if (!lArtNego) {
                    cQuery2 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", iFam);
                    iNum = ExecuteScalar(cQuery2);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", iFam) + MdShared.Repite(" ", 54);
                        lArtNego = true;
                    }
                }

                if (!lArtNego) {
                    cQuery2 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", iGru);
                    iNum = ExecuteScalar(cQuery2);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(), "%03d", iGru) + MdShared.Repite(" ", 48);
                        lArtNego = true;
                    }
                }

                if (!lArtNego) {
                    cQuery2 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", iSecc);
                    iNum = ExecuteScalar(cQuery2);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(), "%03d", iSecc) + MdShared.Repite(" ", 45);
                        lArtNego = true;
                    }
                }

                if (!lArtNego) {
                    cQuery2 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", iFab);
                    iNum = ExecuteScalar(cQuery2);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(), "%03d", iFab) + MdShared.Repite(" ", 42);
                        lArtNego = true;
                    }
                }

                if (!lArtNego) {
                    cQuery2 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", iMarca);
                    iNum = ExecuteScalar(cQuery2);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(), "%03d", iMarca) + MdShared.Repite(" ", 39);
                        lArtNego = true;
                    }
                }

                // A matching exception cancels the negotiation
                if (lArtNego) {
                    // The exception key is "A" followed by the first 79 characters of cClaExc,
                    // giving 80 characters again. It must also match the padded article code and
                    // the presentation written as four digits, for example 5 as 0005.
                    cQuery2 = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = " + "'" + "A" + cClaExc.substring(0, 79) + "'" + " " + "AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(cArticulo, 15) + "'" + " " + "AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(), "%04d", iPress);
                    iNum = ExecuteScalar(cQuery2);
                    if (iNum > 0) lArtNego = false;
                }
                return lArtNego;

            } catch (Exception e) {
                Toast.makeText(getActivity(), "SiNegociado() " + e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return false;

    }

    /**
     * Wires the four input handlers that turn typed or scanned text into an article and open the
     * line dialog. The article field reacts to focus loss and Enter, and the presentation field
     * does the same once the article is known to have presentations.
     */
    public void eventosEDIT() {
        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    // Looks up the article only on focus loss, with text present and no lookup
                    // already flagged by plYaArti; every other case falls to the else branch,
                    // including focus loss on an empty field.
                    if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            // Articles with presentations move focus to etPrese so the user can
                            // choose one; without presentations, "000" is forced and the line
                            // dialog opens directly.
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                pcPrese = etPrese.getText().toString();
                                plPulsaOK = false;
                                if (TestArticulo()) {
                                    DialogoLin("", "", 0, 0);
                                } else {
                                    Limpia();
                                }
                            }
                        } else {
                            // An unknown code with presentation "000" may still be valid with
                            // another presentation, so focus is sent to etPrese without a notice
                            // when the article has presentations.
                            if (etPrese.getText().toString().equals("000")) {
                                if (TienePrese(etArticulo.getText().toString())) {
                                    etArticulo.setNextFocusDownId(R.id.etPrese);
                                    return;
                                }
                            }
                            // While a barcode or EAN dialog is open, the failed lookup is expected
                            // and no notice or clearing happens.
                            if (!plTesteandoEAN) {
                                AVISOMENSAJE("Articulo inexistente", "", "");
                                Limpia();
                            }
                        }
                    } else {
                        // On gaining focus, or when the field is empty, the state is reset, and
                        // the keyboard type is chosen from FrmStart.lshEan and the character at
                        // index 6 of oGeneral.getPlus(). A "0" there selects a number or phone
                        // keypad; anything else keeps text input.
                        piFoco = 1;
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals(""))
                        {
                            gestorONE.Acerado();
                            if (!FrmStart.lshEan)
                            {
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            }
                            else
                            {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                try {
                    // Handles only the Enter key-down with text present and returns true to
                    // consume it; every other key returns false and reaches the field normally.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (arg1) {
                            case KeyEvent.KEYCODE_ENTER:
                                if (!etArticulo.getText().toString().trim().equals("")) {
                                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                                        if (TienePrese(etArticulo.getText().toString())) {
                                            etPrese.setFocusableInTouchMode(true);
                                            etPrese.setFocusable(true);
                                            etPrese.requestFocus();
                                        } else {
                                            etPrese.setFocusable(false);
                                            etPrese.setText("000");
                                            pcCodArt = etArticulo.getText().toString();
                                            pcPrese = etPrese.getText().toString();
                                            plPulsaOK = false;
                                            if (TestArticulo()) {
                                                DialogoLin("", "", 0, 0);
                                            } else {
                                                Limpia();
                                            }
                                        }
                                    } else {
                                        // When the code is not found, there are three outcomes. An
                                        // article with presentations asks for the presentation.
                                        // Text longer than 7 characters is treated as a scan
                                        // (LeidoScan). Anything else is reported as unknown.
                                        if (TienePrese(etArticulo.getText().toString())) {
                                            etArticulo.setNextFocusDownId(R.id.etPrese);
                                            etPrese.setFocusableInTouchMode(true);
                                            etPrese.setFocusable(true);
                                            etPrese.requestFocus();
                                        } else if (etArticulo.getText().toString().trim().length() > 7) {
                                            LeidoScan(etArticulo.getText().toString().trim());
                                        } else {
                                            AVISOMENSAJE("Articulo inexistente", "", "");
                                            Limpia();
                                        }
                                    }
                                    return true;
                                }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(arg0.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted so the keyboard request runs after the focus change has been processed,
                // which makes the keyboard show for etPrese.
                etPrese.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                // Same lookup as for the article field, but using the presentation just typed; a
                // failed lookup shows the notice screen with empty texts.
                if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();
                        if (TestArticulo()) {
                            DialogoLin("", "", 0, 0);
                        } else {
                            Limpia();
                        }
                    } else {
                        AVISOMENSAJE("", "", "");
                        Limpia();
                    }
                } else {
                    // Gaining focus marks the presentation field as active and clears plYaArti.
                    piFoco = 2;
                    plYaArti = false;
                }
            }
        });

        etPrese.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (arg1) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (!etArticulo.getText().toString().trim().equals("")) {
                                if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                                    pcCodArt = etArticulo.getText().toString();
                                    pcPrese = etPrese.getText().toString();
                                    // The accepted presentation is redisplayed as three digits, so
                                    // "5" becomes "005".
                                    etPrese.setText(String.format(Locale.getDefault(), "%03d", Integer.parseInt(pcPrese)));
                                    if (TestArticulo()) {
                                        DialogoLin("", "", 0, 0);
                                    } else {
                                        Limpia();
                                    }
                                } else {
                                    AVISOMENSAJE("Articulo inexistente", "", "");
                                    Limpia();
                                }
                                return true;
                            }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Stores the result in oArticulo and returns true when an article was found; if gestorART
     * throws, it returns false and leaves oArticulo as it was.
     */
    private boolean leeArt(String cCodigo, String cDE) {
        try {
            oArticulo = gestorART.leeArt(cCodigo, cDE, true);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "leeArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oArticulo != null;
    }

    /**
     * Runs after every finished, rejected or cancelled entry. It resets the temporary record
     * through gestorONE.Acerado, empties the code and sets the presentation to "000", the value
     * the focus handler checks, before refocusing the article field.
     */
    public void Limpia() {
        try {
            gestorONE.Acerado();
            etArticulo.setText("");
            etPrese.setText("000");
            etArticulo.requestFocus();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "limpia()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes a scanned string by length. Longer than 15 goes to DialogoEAN. Exactly 8, 12, 13 or
     * 14 is looked up in the barcode table. Any other length is silently cleared. For example, 13
     * characters go to LeeBarras, 20 go to the EAN dialog and 10 are discarded. Callers only get
     * here with more than 7 characters.
     */
    private void LeidoScan(String cLeido) {
        try {
            int iLargo = cLeido.length();
            if (iLargo > 15) {
                DialogoEAN(cLeido);
            } else {
                if (iLargo == 13 || iLargo == 8 || iLargo== 14 || iLargo==12) {
                    LeeBarras(cLeido);
                } else {
                    etArticulo.setText("");
                    etArticulo.requestFocus();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LeidoScan()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void LeeBarras(String cCodigo) {
        String cArt = "";
        int iPress = 0, iNum = 0;
        try {
            pcAgruBarras = "";
            // The barcode is passed through MdShared.LPAD with width 15 and bound as a query
            // parameter; columns 2, 3 and 4 of CODBARR are read as article, presentation and
            // grouping.
            String s = MdShared.LPAD(cCodigo, 15), cQuery;
            cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            Cursor rdr = db.rawQuery(cQuery, new String[]{s});
            if (rdr.moveToFirst()) {
                do {
                    cArt = rdr.getString(2);
                    iPress = rdr.getInt(3);
                    pcAgruBarras = rdr.getString(4);
                    iNum = iNum + 1;
                } while (rdr.moveToNext());
            }
            rdr.close();
            // One match opens the article directly with the presentation as three digits. Several
            // matches open DialogoBarras to choose, and meanwhile pcAgruBarras holds the last
            // row's grouping. No match shows a notice.
            if (iNum != 0) {
                if (iNum > 1) {
                    EligeDialogoBarras(s);
                } else {
                    LocalizadoArt(cArt, String.format(Locale.getDefault(), "%03d", iPress));
                }
            } else {
                AVISOMENSAJE("Articulo inexistente", "", "");
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LeeBarras() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Final step of every barcode path: it records the article, flags plBarras, then runs the same
     * lookup, negotiation check and line dialog as manual entry.
     */
    private void LocalizadoArt(String cArt, String cPress) {
        try {
            pcCodArt = cArt;
            pcPrese = cPress;
            plBarras = true;
            if (leeArt(cArt, cPress)) {
                if (TestArticulo()) {
                    DialogoLin("", "", 0, 0);
                } else {
                    Limpia();
                }
            } else {
                AVISOMENSAJE("Articulo inexistente", "", "");
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LocalizadoArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the helper and opens a writable handle; returns false on any error, which makes
     * onCreateView skip all further setup.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Reads the "parametros" preferences; missing keys become empty strings or false. The company,
     * branch, licence, GPS and simple-list flags read here are later passed to the line dialog and
     * the list adapter.
     */
    public void leeParametros() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcshEmpresa = prefe.getString("empresa", "");
        pcshDelegacion = prefe.getString("delegacion", "");
        pcShLicencia = prefe.getString("licencia", "");
        plshServicioGPS = prefe.getBoolean("sdGPS", false);
        plSimple = prefe.getBoolean("simple", false);
    }

    /**
     * Builds every manager over the single db handle, so it must run after AbrirBD; any failure
     * only shows a toast and leaves the remaining managers null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorPEDIVA = new GestorPedIVA(db);
            gestorPEDENV = new GestorPedENV(db);
            gestorART = new GestorArt(db);
            gestorCLI = new GestorCliente(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorONE = new GestorTmpONE(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db);
            gestorALMAWW = new GestorAlmaWW(db);
            gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
            gestorTmpNewArt = new GestorTmpNew(db);
            gestorTR = new GestorResiduos(db);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaGestores()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false only when leeGeneral throws; a null result is still reported as success.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Loads the agent by the general agent code, the order header by the static order key, and the
     * client by code and DE as a decimal string. Only the agent is checked for null in the result.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            oPedidosCab = gestorPEDCAB.leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, piShEmisor, pdShNumero);
            oCliente = gestorCLI.leeCliente(pcCliente, String.format(Locale.getDefault(), "%d", piDE));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oAgente != null;
    }

    /**
     * Counts rows by walking the whole cursor rather than reading a COUNT, returning -1 if the
     * walk throws. rawQuery sits outside the try, so SQL errors reach the caller's catch.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
        return iNum;
    }

    /**
     * Shows a yes/no dialog and blocks the calling code on the UI thread until it is answered, by
     * running a nested message loop. SI sets plResul true, while NO and back-cancel set it false,
     * and the value is returned. Only NumberFormatException is caught, and that path returns true.
     */
    public boolean AvisoYN(String title, String message, Context context) {
        try {
            // The handler breaks the nested Looper.loop() below once the user answers
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.show();
            try {
                // Runs until the handler throws on the posted message; the RuntimeException is
                // caught here, which is how control comes back to the caller.
                Looper.loop();
            } catch (RuntimeException ex) {
            }
            return plResul;
        } catch (NumberFormatException err) {
            Toast.makeText(getActivity(), "AvisoYN()  " + err.getMessage(), Toast.LENGTH_LONG).show();
            return true;
        }
    }

    /**
     * Shows a non-cancelable message with a single ACEPTAR button, using a fixed default title
     * when cTitu is blank.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplo Soft)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Formats with grouping and exactly iDeci decimals for 0 to 10, with any other iDeci treated
     * as 0. DecimalFormat uses the default locale's symbols and half-even rounding, so 1234.5f
     * with 2 gives "1,234.50" under an English locale and "1.234,50" under a Spanish one.
     */
    public static String fFormataVer(float dNume, int iDeci) {
        DecimalFormat formatter;
        String cResul;
        switch (iDeci) {
            case 0:
                formatter = new DecimalFormat("###,##0");
                cResul = formatter.format(dNume);
                break;
            case 1:
                formatter = new DecimalFormat("###,##0.0");
                cResul = formatter.format(dNume);
                break;
            case 2:
                formatter = new DecimalFormat("###,##0.00");
                cResul = formatter.format(dNume);
                break;
            case 3:
                formatter = new DecimalFormat("###,##0.000");
                cResul = formatter.format(dNume);
                break;
            case 4:
                formatter = new DecimalFormat("###,##0.0000");
                cResul = formatter.format(dNume);
                break;
            case 5:
                formatter = new DecimalFormat("###,##0.00000");
                cResul = formatter.format(dNume);
                break;
            case 6:
                formatter = new DecimalFormat("###,##0.000000");
                cResul = formatter.format(dNume);
                break;
            case 7:
                formatter = new DecimalFormat("###,##0.0000000");
                cResul = formatter.format(dNume);
                break;
            case 8:
                formatter = new DecimalFormat("###,##0.00000000");
                cResul = formatter.format(dNume);
                break;
            case 9:
                formatter = new DecimalFormat("###,##0.000000000");
                cResul = formatter.format(dNume);
                break;
            case 10:
                formatter = new DecimalFormat("###,##0.0000000000");
                cResul = formatter.format(dNume);
                break;
            default:
                formatter = new DecimalFormat("###,##0");
                cResul = formatter.format(dNume);
                break;
        }
        return cResul;
    }

    /**
     * Unlike the other article lookups, this one pads the code with width 10 before asking
     * gestorART; any error yields false, as if the article had no presentations.
     */
    private boolean TienePrese(String cCodigo) {
        String cArtCod;
        boolean lRes = false;
        try {
            cArtCod = MdShared.LPAD(cCodigo, 10);
            lRes = gestorART.TienePrese(cArtCod);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PintaArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lRes;
    }

    /**
     * Opens the shared notice screen with "FrmDtoMercancia" as the calling window; nothing waits
     * for its result.
     */
    private void AVISOMENSAJE(String cMensaje, String cMensaje2, String cMensaje3) {
        Intent i = new Intent(getActivity(), FrmMensaje.class);
        i.putExtra("titulo", "AVISO");
        i.putExtra("tv1", cMensaje);
        i.putExtra("tv2", cMensaje2);
        i.putExtra("tv3", "");
        i.putExtra("Ventana", "FrmDtoMercancia");
        startActivity(i);
    }

    /**
     * Resolves a grouping name in order: the line's own grouping, then the general one, then the
     * default. An empty entry, a null entry or an index outside the 10-slot array also falls back
     * to cNomDef through the catch. For example, iAgru 0 with iAgruGen 3 gives pcNomAgru[3] when
     * it is set.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
        String cRes = "";
        if (iAgru == 0) iAgru = iAgruGen;
        if (iAgru == 0) cRes = cNomDef;
        else {
            try {
                if (pcNomAgru[iAgru].trim().equals("")) cRes = cNomDef;
                else {
                    cRes = pcNomAgru[iAgru];
                }
            } catch (Exception e) {
                cRes = cNomDef;
            }
        }
        return cRes;
    }

    /**
     * Fills a 10-slot array by grouping code. Any exception, including a code from 10 to 99 that
     * does not fit, ends the load quietly and keeps the names read so far.
     */
    private void CargaAgrupaciones() {
        try {
            pcNomAgru = new String[10];
            String cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor rdr1 = db.rawQuery(cQ, null);
            if (rdr1.moveToFirst()) {
                do {
                    int iCod = rdr1.getInt(0);
                    if (iCod < 100) pcNomAgru[iCod] = rdr1.getString(1);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

        } catch (Exception e) {

        }

    }

    /**
     * Trims and parses the text, returning 0 when it is not an integer, so " 012" gives 12 and ""
     * gives 0.
     */
    private int StringToInteger(String cValor) {
        int iRes = 0;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {

        }
        return iRes;
    }

    /**
     * Shared by the OK button and the autocomplete pick. It flags plPulsaOK and follows the same
     * path as Enter. An unknown code longer than 7 characters is handled as a scan, and a shorter
     * one is reported as unknown.
     */
    public void PulsaOK() {
        try {
            if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                pcCodArt = etArticulo.getText().toString();
                pcPrese = etPrese.getText().toString();
                plPulsaOK = true;
                if (TestArticulo()) {
                    DialogoLin("", "", 0, 0);
                } else {
                    Limpia();
                }
            } else {
                if (etArticulo.getText().toString().trim().length() > 7) {
                    LeidoScan(etArticulo.getText().toString().trim());
                } else {
                    AVISOMENSAJE("Articulo inexistente", "", "");
                    Limpia();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PulsaOK()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens ArtiDialogFragment for one new line of the current article. An inactive article
     * (situation 0) first asks for confirmation. Unprepared reloads stop the dialog after showing
     * an empty yes/no box. Everything the dialog needs is passed through its fields; offer,
     * external promotion and rental managers are null, and plDtoMercancia is true. The result
     * arrives in setOnSubmitListener(String, PedidosLin, ...).
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl) {
        String cPromInt = "", cTienePrese = "0", cNoVendido = "0";
        try {
            boolean lContinua = true;
            if (oArticulo.getSituacion() == 0) {
                // AvisoYN blocks until answered, so plResul already holds the choice on the next
                // line.
                AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
                if (!plResul) lContinua = false;
            }
            // Any reload line whose lot quantities do not add up blocks the dialog whatever the
            // answer to the box shown here.
            if (RecargasNOPreparadas()){
                AvisoYN(oArticulo.getDes(), "", getActivity());
                lContinua = false;
            }
            if (lContinua == true) {
                ArtiDialogo = new ArtiDialogFragment();
                ArtiDialogo.mListener = this;
                ArtiDialogo.setCancelable(false);
                ArtiDialogo.plshServicioGPS = plshServicioGPS;
                ArtiDialogo.plDtoMercancia= true;
                if (TienePrese(oArticulo.getCodigo()))  cTienePrese = "1";
                ArtiDialogo.db = db;
                ArtiDialogo.gestorOFERTA = null;
                ArtiDialogo.gestorPROMEXT = null;
                ArtiDialogo.gestorAUDI = gestorAUDI;
                ArtiDialogo.gestorALMA = gestorALMA;
                ArtiDialogo.gestorALMAWW = gestorALMAWW;
                ArtiDialogo.gestorONE = gestorONE;
                ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
                ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
                ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
                ArtiDialogo.gestorRENTA = null;
                ArtiDialogo.oCliente = oCliente;
                cPromInt = oCliente.getPromInt();
                ArtiDialogo.oArticulo = oArticulo;
                ArtiDialogo.oReserva= null;
                ArtiDialogo.oGeneral = oGeneral;
                ArtiDialogo.oAgente = oAgente;
                ArtiDialogo.oPedidosCab = oPedidosCab;
                ArtiDialogo.oTabRenta = null;
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
                ArtiDialogo.pcClasesCLI = "";
                // The dialog receives the temporary record read with index 1, the same table that
                // Limpia resets through gestorONE.
                oTmpONE= gestorONE.leeInd(1);
                ArtiDialogo.oTmpONE = oTmpONE;
                ArtiDialogo.pcShPedido = pcShPedido;
                ArtiDialogo.piShEjercicio = piShEjer;
                ArtiDialogo.pcShSerie = pcShSerie;
                ArtiDialogo.piShCentro = piShCentro;
                ArtiDialogo.pcShEmisor = String.valueOf(piShEmisor);
                ArtiDialogo.pdShNumero = pdShNumero;
                ArtiDialogo.pcShTipoDoc = pcTipoDocu;
                ArtiDialogo.pcShSRCD = "";
                ArtiDialogo.pcShURL = "";
                ArtiDialogo.pcShLicencia = pcShLicencia;
                ArtiDialogo.pcCodArt = oArticulo.getCodigo();
                ArtiDialogo.piPress = oArticulo.getPrese();
                ArtiDialogo.pcDes = oArticulo.getDes();
                ArtiDialogo.pcResum = oArticulo.getRes();
                ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
                ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
                ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
                ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
                ArtiDialogo.pcCliPromInt = cPromInt;
                ArtiDialogo.pcPromExt = oGeneral.getPrEx();
                ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
                ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
                ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
                ArtiDialogo.plBarras = plBarras;
                ArtiDialogo.pcAgruBarras = pcAgruBarras;
                ArtiDialogo.plValidadoBoton = plPulsaOK;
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
                ArtiDialogo.plHayImg = false;
                ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
                ArtiDialogo.pcPV = oPedidosCab.getPV();
                ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
                ArtiDialogo.pcTR = oPedidosCab.getTR();
                ArtiDialogo.pcTienePrese = cTienePrese;
                ArtiDialogo.pcGesCAM = oAgente.getCAM();
                ArtiDialogo.pcProvNota = "";
                ArtiDialogo.plSWFR = false;
                ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
                ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
                ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
                ArtiDialogo.pcNoVendido = cNoVendido;
                // Takes the character at index 30 of the agent's VAR string; a shorter string
                // throws, which the catch below reports as a toast.
                ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30,31);
                ArtiDialogo.pcShEmpresa= pcshEmpresa;
                ArtiDialogo.pcshDelegacion= pcshDelegacion;
                ArtiDialogo.plPedImp = false;
                ArtiDialogo.pcModi = "0";
                piUndAntes = 0;
                pdCanAntes = 0;
                pdPreAntes = 0;
                pdDtoAntes = 0;
                pcRecuAntes = "";
                ArtiDialogo.piLinea= 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcProvision = "";
                ArtiDialogo.pcRecuAntes = "";
                ArtiDialogo.show(getFragmentManager(), "");

            } else {
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "DialogoLin()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Receives the edited line from ArtiDialogFragment. A line with an article is stored as a
     * temporary type-17 row, and one with a null article is dropped. The dialog is dismissed and
     * the inputs are cleared on both the success and the error path.
     */
    @Override
    public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {
        try {
            if (oPedidosLin.getArticulo() != null) {
                GrabarLinTmp(oPedidosLin);
            }
            ArtiDialogo.dismiss();
            Limpia();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "setOnSubmitListener()  " + e.getMessage(), Toast.LENGTH_LONG).show();
            ArtiDialogo.dismiss();
            Limpia();
        }
    }

    /**
     * Lets the user choose among several articles sharing one barcode; plTesteandoEAN keeps the
     * article focus handler quiet until setDevolver runs.
     */
    private void EligeDialogoBarras(String cBarras){
        try{
            plTesteandoEAN = true;
            BarrDialogo= new DialogoBarras();
            BarrDialogo.mListener = this;
            BarrDialogo.setCancelable(false);
            BarrDialogo.db = db;
            BarrDialogo.pcBarras = cBarras;
            BarrDialogo.pcUsuVARSW= oAgente.getcVarWS();
            BarrDialogo.show(getFragmentManager(), "");
        }
        catch(Exception e){
            Toast.makeText(getActivity(), "EligeDialogoBarras() "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by DialogoBarras: "Y" with a non-empty article continues as a found barcode article,
     * and any other answer just clears the inputs.
     */
    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {
        try{
            plTesteandoEAN = false;
            if (cResp.trim().equals("Y") && !cArt.trim().equals("")){
                LocalizadoArt(cArt,cPress);
            }
            else Limpia();
            BarrDialogo.dismiss();
        }
        catch(Exception e){
            Toast.makeText(getActivity(), "setDevolver() "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands a scanned string longer than 15 characters to DialogoEAN, with an empty article,
     * presentation 0, the quantity decimals, the mandatory-traceability setting and the character
     * at index 30 of the agent's VAR string.
     */
    private void DialogoEAN(String cLeido){
        try{
            plTesteandoEAN = true;
            EANDialogo= new DialogoEAN();
            EANDialogo.mListener = this;
            EANDialogo.setCancelable(false);
            EANDialogo.pcLeido = cLeido;
            EANDialogo.pcYaArticulo = "";
            EANDialogo.piYaPress = 0;
            EANDialogo.db = db;
            EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
            EANDialogo.piDeciCan = oGeneral.getDeciCan();
            EANDialogo.gestorONE = gestorONE;
            EANDialogo.oGeneral = oGeneral;
            EANDialogo.pcLoteAnt= oAgente.getVAR().substring(30,31);
            EANDialogo.show(getFragmentManager(), "");
        }
        catch (Exception e){
            Toast.makeText(getActivity(), "DialogoEAN()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by DialogoEAN. "LeeBarras" carries the article, presentation and grouping in the
     * TmpONE record and continues as a barcode hit. "Maximo" and "Cancelar" clear the inputs, and
     * any other value only closes the dialog.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUtimoID){
        plTesteandoEAN = false;
        try {
            if (arg.trim().equals("LeeBarras")) {
                pcCodArt = oTmpONE.getCodArt();
                // The presentation from the record is rewritten as three digits, the form used for
                // every other lookup on this screen.
                pcPrese = String.format(Locale.getDefault(), "%03d", oTmpONE.getPress());
                pcAgruBarras = oTmpONE.getAgru();
                plBarras = true;
                if (leeArt(pcCodArt, pcPrese)) {
                    if (TestArticulo()) {
                        DialogoLin("", "", 0, 0);
                    } else {
                        Limpia();
                    }
                } else {
                    AVISOMENSAJE("Articulo inexistente", "", "");
                    Limpia();
                }
            } else {
                if (arg.trim().equals("Maximo")) {
                    Limpia();
                } else {
                    if (arg.trim().equals("Cancelar")) {
                        Limpia();
                    }
                }
            }
            EANDialogo.dismiss();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "setOnSubmitListener()  " + e.getMessage(), Toast.LENGTH_LONG).show();
            EANDialogo.dismiss();

        }
    }

    /**
     * Loads every article and presentation, sorted by code then presentation, into the
     * autocomplete list, with suggestions starting from the first character typed. The loop leaves
     * oArticulo set to the last row; every later lookup reassigns it before use.
     */
    private void autocomplet() {
        String cQuery = "SELECT ARTICULOS.fcArtCodigo , ARTICULOS.fiArtPrese , ARTICULOS.fcArtDes FROM ARTICULOS order by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese";
        Cursor c = db.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do {
                oArticulo = new Articulo(c.getString(0), c.getInt(1), c.getString(2), "", "");
                lista_art.add(oArticulo);
            } while (c.moveToNext());
        }
        c.close();
        AutoCompletaAdapter Adapter = new AutoCompletaAdapter(getActivity(), lista_art);
        etArticulo.setThreshold(1);
        etArticulo.setAdapter(Adapter);
        etArticulo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion runs the same validation as the OK button.
                PulsaOK();
            }
        });
    }

    /**
     * Stores the edited line as a type-17 row with description, article, presentation, quantity
     * and price. CargarLineasPed and Acumula later read quantity from column 9 and price from
     * column 10 of these rows. The list is reloaded at once so totals follow.
     */
    private void GrabarLinTmp(PedidosLin oPedidosLin) {
        int iInd = gestorTmpNewArt.siguienteID();
        gestorTmpNewArt.GrabaTmpDtoMer(iInd,17, "17" , oPedidosLin.getDesc() , "DtoMer", oPedidosLin.getArticulo(), oPedidosLin.getPress(), 0, 0, oPedidosLin.getCan() , oPedidosLin.getPrecio());
        CargarLineasPed();
    }

    public void CargarLineasPed() {
        try {
            // Takes every row of type 17 in the table, without filtering by order, and shows them
            // as lines of the current order.
            String cQuery = "Select * FROM TMPNEWART where fiTmpTip = 17";
            Cursor cr = db.rawQuery(cQuery,null);
            Lista_pedlin.clear();
            if (cr.moveToFirst()){
                do {
                    String cImagen ="";
                    cImagen= gestorART.LeeIMGPredeterminada(cr.getString(5),String.valueOf(cr.getInt(6)));
                    // Only the columns kept in the temporary row are real here: article (5),
                    // presentation (6), description (3), quantity (9) and price (10), plus the
                    // default image; every other argument is a blank or zero placeholder for
                    // display.
                    oPedidosLin = new PedidosLin(pcShPedido, piShEjer, pcShSerie, piShCentro, piShEmisor, pdShNumero, 0,  0,
                            cr.getString(5) ,cr.getInt(6) , cr.getString(3) , "", "R", 0, cr.getFloat(9),0,cr.getFloat(10),
                            0, "", cImagen, piDeciCan, piDeciPre, 0, 0, "", "", 0,0,0,0,"","",0,0,0,0,0,"","","","","",false,"","","","","",0,"",0,"","",0);
                    Lista_pedlin.add(oPedidosLin);
                } while (cr.moveToNext());
            }
            cr.close();
            LinPedListAdapter adapter = new LinPedListAdapter(getActivity(), Lista_pedlin, plSimple, "1");
            lvLineas.setAdapter(adapter);
            // A long press offers to delete every temporary row of that article and presentation
            // through DialogAnu.
            lvLineas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
                    LinPedListAdapter LinPed = (LinPedListAdapter) parent.getAdapter();
                    String cArticulo = LinPed.getArticulo(position);
                    int iPress = LinPed.getPress(position);
                    DialogAnu(17, cArticulo, iPress);
                    return true;
                }
            });
            // Totals are recomputed after every reload, so adding or deleting a line always
            // updates the calculated and difference fields.
            Acumula();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns every type-17 temporary row into an order line. The character at index 6 of getcVar2
     * decides the form: "1" writes it as an offer, and anything else as an external promotion. The
     * quantity of the row becomes the discount value in either case.
     */
    private void GrabaLinDtoMer() {
        int iNum17 = gestorTmpNewArt.lee17(17);
        if (iNum17 != 0){
            String cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 17 ";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    int liLin = gestorPEDLIN.LineaLAST(pcShPedido , piShEjer, pcShSerie , piShCentro , piShEmisor, pdShNumero);
                    int liSul = gestorPEDLIN.NumSubLineas(liLin, pcShPedido, piShEjer, pcShSerie, piShCentro, piShEmisor,pdShNumero)+1 ;
                    String lcObsArt = rdr1.getString(5);
                    int liObsPrs = rdr1.getInt(6);
                    float ldCalCanPrE = rdr1.getFloat(9);
                   if (oGeneral.getcVar2().substring(6,7).trim().equals("1")) LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE, false );
                   else LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE,true);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }

    }

    /**
     * Writes one PedidosLin row for a discounted article. It reads the article, derives the
     * description, consumption split and packaging data, then updates stock. If no line exists yet
     * at liLin/liSul, it builds the INSERT from four concatenated value fragments. An article that
     * cannot be read writes nothing, and any exception is shown as a toast and that row is
     * skipped.
     */
    private void LineaPREX(int liLin, int liSul, String lcObsArt, int liObsPrs, float ldCalCanPrE, boolean lPromExt) {
        String lczzArt, lczzDes, lczzTip, lczzTiV, lczzTrz, lcArtVta;
        String lczzEnvAlmCod, lczzEnvAlmTav = "0";
        String lczzEnvBasCod, lczzEnvBasTav = "0";
        String lczzEnvLogCod, lczzEnvLogTav = "0";
        String lczzEnvComCod, lczzEnvComTav = "0";
        String lczzEnvCsmCod, lczzEnvCsmTav = "0";
        String lczzEnvPesCod, lczzEnvPesTav = "";
        String lcOfeCod, lcOfeCla, lcPrECod, lcPrECla;
        float ldzzEnvAlmCan, ldzzEnvBasCan, ldzzEnvLogCan, ldzzEnvComCan, ldzzEnvCsmCan, ldzzEnvPesCan,ldzzEnvPesTar= 0;
        float ldzzEnvAlmTar = 0, ldzzEnvBasTar = 0, ldzzEnvLogTar = 0, ldzzEnvComTar = 0, ldzzEnvCsmTar = 0;
        int lizzTiV, lizzSec, lizzDiv, lizzFam, lizzSuf, lizzGru, lizzFab, lizzMar, lizzPrs;
        float ldzzMul, ldzzSumTam, ldzzUndCsm;
        float ldVtaCsm, ldVtaCan, ldVtaPre, ldOfeVal, ldPrEVal, ldOfeAdi, ldPrEAdi;
        int lizzEnvAlmPrs, lizzEnvBasPrs, lizzEnvLogPrs, lizzEnvComPrs, lizzEnvCsmPrs, lizzEnvPesPrs, liPrETip, liOfeTip;
        float ldzzUCom=0, ldzzULog=0, dUCom=0, dULog=0, dCom=0, dLog=0, dPreEPorc=0;
        String cClaVta, cClaveAG="", cPreERefe="";

        try {

            oArticulo = gestorART.leeArt(lcObsArt,String.format(Locale.getDefault(), "%03d", liObsPrs), true);
            if (oArticulo == null) return;
            lczzArt = lcObsArt;
            lizzPrs = liObsPrs;
            lczzDes = oArticulo.getDes();
            lczzTip = oArticulo.getTipArt();
            lizzTiV = oArticulo.getTiva();
            lczzTiV = oArticulo.getcTipoIva();
            // A blank VAT type string is built from the article's VAT code as two digits followed
            // by "100000", then padded to 40; for example VAT 2 gives "02100000" plus spaces.
            if (lczzTiV.trim().equals("")) {
                lczzTiV = String.format(Locale.getDefault(), "%02d", lizzTiV) + "100000";
                lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);
            }
            lizzSec = oArticulo.getSecc();
            lizzDiv = oArticulo.getDiv();
            lizzFam = oArticulo.getfam();
            lizzSuf = oArticulo.getSubf();
            lizzGru = oArticulo.getGru();
            lizzFab = oArticulo.getFab();
            lizzMar = oArticulo.getMar();
            ldzzMul = oArticulo.getMult();
            ldzzSumTam = oArticulo.getSumTam();
            ldzzUndCsm = oArticulo.getUndCsm();
            ldzzUCom = oArticulo.getUndCom();
            ldzzULog = oArticulo.getUndLog();
            lczzTrz = oArticulo.getTrz();

            lczzEnvAlmCod = oArticulo.getEAlm();
            lizzEnvAlmPrs = oArticulo.getPreEAlm();
            ldzzEnvAlmCan = oArticulo.getCanEAlm();

            lczzEnvBasCod = oArticulo.getEBas();
            lizzEnvBasPrs = oArticulo.getPreEBas();
            ldzzEnvBasCan = oArticulo.getCanEBas();


            lczzEnvLogCod = oArticulo.getELog();
            lizzEnvLogPrs = oArticulo.getPreELog();
            ldzzEnvLogCan = oArticulo.getCanELog();


            lczzEnvComCod = oArticulo.getECom();
            lizzEnvComPrs = oArticulo.getPreECom();
            ldzzEnvComCan = oArticulo.getCanECom();

            lczzEnvCsmCod = oArticulo.getECsm();
            lizzEnvCsmPrs = oArticulo.getPreECsm();
            ldzzEnvCsmCan = oArticulo.getCanECSm();

            lczzEnvPesCod = oArticulo.getEPes();
            lizzEnvPesPrs = oArticulo.getPreEPes();
            ldzzEnvPesCan = oArticulo.getCanEPes();

            // The description gets "(A-DTOM)" or "(P-DTOM)" according to the same flag that chose
            // the offer or promotion form, and is then fitted to exactly 50 characters.
            // "(A-DTOM)AGUA" (12 characters) is padded, and a longer result is cut at 50.
            if (oGeneral.getcVar2().substring(6,7).trim().equals("1"))  lcArtVta = "(A-DTOM)" + lczzDes.trim();
            else lcArtVta = "(P-DTOM)" + lczzDes.trim();
            if (lcArtVta.length() <= 50) lcArtVta =  MdShared.RPAD(lcArtVta.trim(), 50);

            lcArtVta = lcArtVta.substring(0,50);
            // The quantity equals the discount quantity and the price stays 0. For article type
            // "2" or multiplier 1, consumption equals quantity; otherwise it is quantity divided
            // by the multiplier, rounded to the quantity decimals. For example, 12 with multiplier
            // 6 gives 2.
            ldVtaCsm = ldCalCanPrE;
            ldVtaCan = ldCalCanPrE;
            ldVtaPre= 0;
            if (lczzTip.trim().equals("2")) ldVtaCsm = ldCalCanPrE;
            else{
                if (ldzzMul != 1) ldVtaCsm = MdShared.Redondea(ldVtaCan / ldzzMul, oGeneral.getDeciCan());
            }
            // Split into commercial and logistic units only when the numbers divide exactly.
            // Consumption 24 with commercial unit 12 gives dCom 2, and logistic unit 3 then gives
            // dLog 12 / 3 = 4. If the commercial unit is 1 or less, consumption 20 with logistic
            // unit 5 gives dCom 20 and dLog 4. Otherwise everything stays 0.
            if (ldzzUCom > 1) {
                if ((ldVtaCsm / ldzzUCom) == MdShared.Redondea(ldVtaCsm / ldzzUCom, 0)){
                    dUCom = ldzzUCom;
                    dCom = ldVtaCsm / ldzzUCom;
                    if (ldzzULog > 1){
                        if ((dUCom/ldzzULog) == MdShared.Redondea(dUCom/ldzzULog, 0)) {
                            dULog = ldzzULog;
                            dLog = dUCom / ldzzULog;
                        }
                    }
                }
            }
            else{
                if (ldzzULog > 1){
                    if ((ldVtaCsm/ldzzULog) == MdShared.Redondea(ldVtaCsm/ldzzULog, 0)){
                        dUCom = ldzzUCom;
                        dULog = ldzzULog;
                        dCom = ldVtaCsm;
                        dLog = ldVtaCsm / ldzzULog;
                    }
                }
            }
            // Stock is updated with the line quantity before the existence check and the INSERT
            // below.
            ActuExistencias(lczzArt, lizzPrs, ldVtaCan, 0, "R", 0, 0, "R");
            // Packaging tares are read only when the envases setting is not "0". Each of the six
            // packaging slots is skipped when its code is blank or "-1", and otherwise takes tare
            // and tare variant from leeArtEnv's oArtEnv.
            if (!(oGeneral.getEnvases()).trim().equals("0")){
                if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")){
                    if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))){
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav= oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")){
                    if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))){
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav= oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")){
                    if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))){
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))){
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))){
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))){
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav=oArtEnv.getVArTara();
                    }
                }
            }
            // A zero or negative packaging quantity is written as 1, so every packaging slot
            // carries at least one unit.
            if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan= 1;
            if (ldzzEnvBasCan <=0) ldzzEnvBasCan =1;
            if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
            if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
            if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
            if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

            // The merchandise discount goes either as external promotion or as offer
            if (lPromExt){
                lcPrECod = "1";
                liPrETip = 3;
                ldPrEVal = ldCalCanPrE;
                ldPrEAdi = 0;
                lcOfeCod = "";
                liOfeTip = 0;
                ldOfeVal = 0;
                lcPrECla = "DtoMer";
                ldOfeAdi = 0;
                lcOfeCla = "";
            }
            else{
                lcOfeCod = "1";
                liOfeTip = 3;
                ldOfeVal = ldCalCanPrE;
                ldOfeAdi = 0;
                lcPrECod = "";
                liPrETip = 0;
                ldPrEVal = 0;
                ldPrEAdi = 0;
                lcPrECla = "";
                lcOfeCla = "DtoMer";
            }

            // The INSERT runs only when the order has no line at this line and sub-line.
            if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer,pcShSerie, piShCentro, piShEmisor, pdShNumero,liLin, liSul)){
                String cTienePress = "0";
                if (MdShared.isNumerico(oArticulo.getMed(),0)) StringToInteger(oArticulo.getMed());

                if (TienePrese(lczzArt)) cTienePress="1";
                float fdITRes2;
                int iGrupoTR, liTipoTR;
                // Residue fields are zeroed when the agent's CAM has something other than "0" at
                // index 8 and the header's residue type or code is "0". Otherwise they come from
                // the article's residue group, or stay zero when that group has no record.
                if (!(oAgente.getCAM()).substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))){
                    iGrupoTR = 0;
                    liTipoTR = 0;
                    fdITRes2 = 0;
                } else {
                    iGrupoTR = oArticulo.getTR();
                    oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                    if (oResiduos != null) {
                        liTipoTR = StringToInteger(oResiduos.getTipo());
                        fdITRes2 = oResiduos.getImporte();
                    } else {
                        liTipoTR = 0;
                        fdITRes2 = 0;
                    }
                }

                int iMedi;
                // A non-numeric measure code falls back to 6.
                if (MdShared.isNumerico(oArticulo.getMed().trim(),0)) iMedi = Integer.parseInt(oArticulo.getMed().trim());
                else iMedi = 6;
                // Reset before fxTamC so a failed calculation leaves zeros rather than the
                // previous article's sizes.
                pdTamC = 0;
                pdTamU = 0;
                fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm );
                cClaVta = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));

                int iNum = gestorPEDLIN.siguienteID();

                // Column list for the INSERT; the values appended from cComm1 to cComm4 must
                // follow exactly this order, so a new column needs its value inserted at the same
                // position.
                String  cCommand =  "INSERT INTO PedidosLin(fiPedLin_Ind, "
                        + "fcPed , "
                        + "fiEje , "
                        + "fcSer , "
                        + "fiCen , "
                        + "fiTer , "
                        + "fdNum , "
                        + "fiLinea , "
                        + "fiSubLinea , "
                        + "fcArticulo , "
                        + "fiPress , "
                        + "fcSiPress , "
                        + "fcSiDOS , "
                        + "fcDesc , "
                        + "fiTIVA , "
                        + "fcTipArt , "
                        + "fiSecc , "
                        + "fiDiv , "
                        + "fiFam , "
                        + "fiSf , "
                        + "fiGru , "
                        + "fiFab ,"
                        + "fiMar , "
                        + "fcSiUnd , "
                        + "fiMedi , "
                        + "fdMulti , "
                        + "fdUCom , "
                        + "fdULog , "
                        + "fdULoB , "
                        + "fdCalB ,"
                        + "fdUAlm , "
                        + "fiUnd , "
                        + "fdCANAlm , "
                        + "fdCANBas , "
                        + "fdCANLog , "
                        + " fdCANCom , "
                        + "fdCANCsm , "
                        + "fdCan ,"
                        + "fcEnvAlmCod , "
                        + "fiEnvAlmPrs , "
                        + "fdEnvAlmTar , "
                        + "fcEnvAlmTaV , "
                        + "fdEnvAlmCan ,"
                        + "fcEnvBasCod , "
                        + "fiEnvBasPrs , "
                        + "fdEnvBasTar , "
                        + "fcEnvBasTaV , "
                        + "fdEnvBasCan ,"
                        + "fcEnvLogCod , "
                        + "fiEnvLogPrs , "
                        + "fdEnvLogTar , "
                        + "fcEnvLogTaV , "
                        + "fdEnvLogCan ,"
                        + "fcEnvComCod , "
                        + "fiEnvComPrs , "
                        + "fdEnvComTar , "
                        + "fcEnvComTaV , "
                        + "fdEnvComCan ,"
                        + "fcEnvCsmCod , "
                        + "fiEnvCsmPrs , "
                        + "fdEnvCsmTar , "
                        + "fcEnvCsmTaV , "
                        + "fdEnvCsmCan ,"
                        + "fcEnvPesCod , "
                        + "fiEnvPesPrs , "
                        + "fdEnvPesTar , "
                        + "fcEnvPesTaV , "
                        + "fdEnvPesCan ,"
                        + "fdTara , "
                        + "fdPrecio , "
                        + "fcTDto , "
                        + "fdDto , "
                        + "fcDtoPP , "
                        + "fdIPV , "
                        + "fiGTR ,"
                        + "fiTR , "
                        + "fdITR , "
                        + "fcEsEnv , "
                        + "fcDep , "
                        + "fcFia , "
                        + "fdFia , "
                        + "fdPesAlm ,"
                        + "fdPesLog , "
                        + "fdPesCom , "
                        + "fdPesCsm , "
                        + "fdVolAlm , "
                        + "fdVolLog , "
                        + "fdVolCom , "
                        + "fdVolCsm ,"
                        + "fiProm , "
                        + "fcRet , "
                        + "fcCoE , "
                        + "fcCoECla , "
                        + "fiCoETip , "
                        + "fdCoEVal , "
                        + "fiCoEApli ,"
                        + "fdCoEPreRES , "
                        + "fcCoETipRES , "
                        + "fdCoEDtoRES , "
                        + "fdCoEPreAJU , "
                        + "fcCoELab , "
                        + "fcOfe ,"
                        + "fcOfeCla , "
                        + "fiOfeTip , "
                        + "fdOfeValor , "
                        + "fdOfeAdi , "
                        + "fiOfeApli , "
                        + "fdOfePreRES ,"
                        + "fcOfeTipRES , "
                        + "fdOfeDtoRES , "
                        + "fcOfeLabel , "
                        + "fcPrE , "
                        + "fcPrECla , "
                        + "fiPrETipo , "
                        + "fdPrEVal , "
                        + "fdPrEAdi , "
                        + "fcTrz , "
                        + "fcRecu , "
                        + "fcForNum , "
                        + "fdPrTarifa , "
                        + "fcInci , "
                        + "fcUltVta , "
                        + "fdUndCan , "
                        + "fdUndTol , "
                        + "fdTamU , "
                        + "fdTamC ,"
                        + "fdPrAju , "
                        + "fcTeleventa , "
                        + "fcClaveLP , "
                        + "fcQuinL, "
                        + "fcHRL, "
                        + "fcSubv , "
                        + "fcGesAC , "
                        + "fdImpu1 , "
                        + "fdImpu2 , "
                        + "fdImpu3 , "
                        + "fdImpu4 , "
                        + "fdImpu5 ,"
                        + "fdImpu6, "
                        +  "fcDesc1, " +
                        "fcPrEApliFra, " +
                        "fcPelTipoIva," +
                        "fcClasesART," +
                        "fcClaveAP," +
                        "fdPrEExterna,fcPrERefeEsta," +
                        "fiReserva" +
                        ")" +

                        " VALUES (";

                // Numbers are formatted with the default locale. The order number uses "%f" and
                // has any comma replaced by a point, because a comma decimal separator would split
                // the SQL value: 12.0 becomes "12,000000" and then "12.000000". Apostrophes in the
                // description are doubled for the SQL literal.
                String cComm1 = String.format(Locale.getDefault(), "%d", iNum) + "," + "'" + pcShPedido + "',"
                        + String.format(Locale.getDefault(), "%04d", piShEjer) + "," + "'" + pcShSerie + "'," + String.format(Locale.getDefault(), "%d", piShCentro)
                        + "," + piShEmisor + "," + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".") + ","
                        + String.format(Locale.getDefault(), "%03d", liLin) + "," + String.format(Locale.getDefault(), "%d", liSul) + "," + "'" + lczzArt + "',"
                        + String.format(Locale.getDefault(), "%03d", lizzPrs) + "," + "'" + cTienePress + "'," + "'" + oArticulo.getDOS()  + "',"  + "'"
                        + lcArtVta.replace("'", "''") + "'," + String.format(Locale.getDefault(), "%d", lizzTiV) + "," + "'" + lczzTip + "'," + String.format(Locale.getDefault(), "%d", lizzSec) + ","
                        + String.format(Locale.getDefault(), "%d", lizzDiv) + ","  + String.format(Locale.getDefault(), "%d", lizzFam) + ","
                        + String.format(Locale.getDefault(), "%d", lizzSuf) + "," + String.format(Locale.getDefault(), "%d", lizzGru)
                        + "," + String.format(Locale.getDefault(), "%d", lizzFab)  + "," +  String.format(Locale.getDefault(), "%d", lizzMar) + "," + "'"
                        + oArticulo.getGEsUnd() + "'," + String.format(Locale.getDefault(), "%d", iMedi) + "," + MdShared.FloatToString(ldzzMul, 2)
                        + "," + MdShared.FloatToString(dUCom,0) + "," + MdShared.FloatToString(dULog,0) + "," + MdShared.FloatToString(oArticulo.getLogBase(),0) + ","
                        + MdShared.FloatToString(oArticulo.getAlmBase(),0 ) + "," + MdShared.FloatToString(oArticulo.getUndAlm(),2) + ","
                        + String.format(Locale.getDefault(), "%d", 0)  + ",";

                // The storage and base quantities go in as 0. The logistic, commercial and
                // consumption quantities come from the split above, and the line quantity uses the
                // configured decimals. The storage and base packaging groups follow.
                String cComm2 = MdShared.FloatToString( 0, 2) + "," + MdShared.FloatToString(0, 2) + ","
                + MdShared.FloatToString(dLog, 2) + "," + MdShared.FloatToString(dCom, 2) + "," + MdShared.FloatToString(ldVtaCsm, 2)
                + "," + MdShared.FloatToString(ldVtaCan, piDeciCan) + "," + "'" + lczzEnvAlmCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + "," + MdShared.FloatToString(ldzzEnvAlmTar,2 )
                +  "," + "'" + lczzEnvAlmTav + "'," + MdShared.FloatToString(ldzzEnvAlmCan , piDeciCan )
                + "," + "'" + lczzEnvBasCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + "," + MdShared.FloatToString(ldzzEnvBasTar,2 )
                +  "," + "'" + lczzEnvBasTav + "'," + MdShared.FloatToString(ldzzEnvBasCan , piDeciCan )
                + ",";

                String cComm3 = "'" + lczzEnvLogCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + "," + MdShared.FloatToString(ldzzEnvLogTar,2 )
                        +  "," + "'" + lczzEnvLogTav + "'," + MdShared.FloatToString(ldzzEnvLogCan , piDeciCan )
                        + "," + "'" + lczzEnvComCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + "," + MdShared.FloatToString(ldzzEnvComTar,2 )
                        +  "," + "'" + lczzEnvComTav + "'," + MdShared.FloatToString(ldzzEnvComCan , piDeciCan )
                        + "," + "'" + lczzEnvCsmCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + "," + MdShared.FloatToString(ldzzEnvCsmTar,2 )
                        +  "," + "'" + lczzEnvCsmTav + "'," + MdShared.FloatToString(ldzzEnvCsmCan , piDeciCan )
                        + ",";

                // After the last packaging group come tare 0, price 0, discount type '%' with
                // discount 0, the residue values and the article's weights and volumes. Then the
                // offer or promotion fields, with the discount quantity in one of them, and
                // recovery "R". Both tariff price columns come from BuscaTarifa, and the sizes
                // from fxTamC. dPreEPorc is concatenated with Java's own float text, so 0 is
                // written as 0.0 whatever the locale.
                String cComm4 = "'" + lczzEnvPesCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + "," + MdShared.FloatToString(ldzzEnvPesTar,2 )
                        +  "," + "'" + lczzEnvPesTav + "'," + MdShared.FloatToString(ldzzEnvPesCan , piDeciCan )
                        + "," + MdShared.FloatToString( 0, piDeciCan ) + "," + MdShared.FloatToString(ldVtaPre, piDeciPre) + "," + "'%'," + MdShared.FloatToString(0, piDeciDto)
                        + "," + "'" + oArticulo.getDtopp() + "'," + MdShared.FloatToString( oArticulo.getPV(), 6 ) + ","
                        + String.format(Locale.getDefault(), "%d", iGrupoTR) + "," + String.format(Locale.getDefault(), "%d", liTipoTR) + "," + MdShared.FloatToString(fdITRes2,6)
                        + "," + "'0','0','0'," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(oArticulo.getAlmPes() ,3 )   + ","
                        + MdShared.FloatToString( oArticulo.getLogPes(), 3) + "," + MdShared.FloatToString(oArticulo.getComPes(), 3) + "," + MdShared.FloatToString( oArticulo.getSumPes(), 3)
                        + "," + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," + MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," + MdShared.FloatToString( oArticulo.getComVol(), 3)
                        + "," + MdShared.FloatToString(oArticulo.getSumVol(), 3) + ","
                        + String.format(Locale.getDefault(), "%d", 0)
                        + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','" + lcOfeCod + "','" + lcOfeCla + "', "
                        + String.format(Locale.getDefault(), "%d", liOfeTip) + ", " + MdShared.FloatToString(ldOfeVal, piDeciPre) + ", " + MdShared.FloatToString(ldOfeAdi, piDeciPre)
                        + ", 0, 0, '', 0, '','" + lcPrECod + "','" + lcPrECla + "',"
                        + String.format(Locale.getDefault(), "%d", liPrETip) + "," + MdShared.FloatToString(ldPrEVal, piDeciPre) + "," + MdShared.FloatToString(ldPrEAdi, piDeciPre)
                        + ",'" + lczzTrz + "'," + "'" + "R" + "'," + "''," + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," + "''"
                        + "," + "''," + MdShared.FloatToString( oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString( oArticulo.getTol(),
                        4) + "," + MdShared.FloatToString( pdTamU, 6) + "," + MdShared.FloatToString( pdTamC, 6) + "," + MdShared.FloatToString( BuscaTarifa(), piDeciPre)
                        + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1','" + lczzTiV + "','" + cClaVta + "','" + cClaveAG + "', " + dPreEPorc + ", '" + cPreERefe + "',0)";

                cCommand = cCommand + cComm1 + cComm2 + cComm3 + cComm4;

                db.execSQL(cCommand);
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Articles coded "***" never touch stock. An order with an empty code updates the AlmaWW
     * store, and any other order updates the main store, always with the header's document type.
     */
    private void ActuExistencias(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes) {
        if (!cArti.trim().equals("***")) {
            if (pcShPedido.trim().equals(""))
                gestorALMAWW.ActuAlmaWW(cArti, iPres, "0", dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan());
            else
                gestorALMA.ActuAlmacen(cArti, iPres, "0", dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan());
        }
    }

    /**
     * Returns the article price for the header's tariff 1 to 6; any other tariff number gives 0.
     */
    private float BuscaTarifa() {
        float dRes = 0;
        try {
            switch (oPedidosCab.getTari()) {
                case 1:
                    dRes = oArticulo.getTar1();
                    break;
                case 2:
                    dRes = oArticulo.getTar2();
                    break;
                case 3:
                    dRes = oArticulo.getTar3();
                    break;
                case 4:
                    dRes = oArticulo.getTar4();
                    break;
                case 5:
                    dRes = oArticulo.getTar5();
                    break;
                case 6:
                    dRes = oArticulo.getTar6();
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PintaArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
            dRes = 0;
        }
        return dRes;
    }

    /**
     * Reads a packaging article into oArtEnv; false when it is missing or the read throws.
     */
    private boolean leeArtEnv(String cCodigo, String cDE) {
        try {
            oArtEnv = gestorART.leeArtEnva(cCodigo,cDE);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oArtEnv != null;

    }

    /**
     * Sets pdTamU to the summed size, or 1 when it is not positive, and pdTamC to pdTamU divided
     * by the multiplier. The divisor is 1 when the multiplier is 0 or the type is "2", and a
     * non-positive pdTamC becomes 1. Type "2" forces both to 1. For example, size 12 with
     * multiplier 6 gives 12 and 2, and size 0 with multiplier 4 gives 1 and 0.25.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        float dMulT, dCmoC;
        try {
            pdTamU = dSumTam;
            if (dSumTam <= 0) pdTamU = 1;
            if (dMulti == 0 || cTipoArt.trim().equals("2")) dMulT = 1;
            else dMulT = dMulti;
            dCmoC =dCsm / dMulT;
            pdTamC = pdTamU / dMulT;
            if (pdTamC <= 0) pdTamC = 1;
            if (cTipoArt.trim().equals("2")){
                pdTamU = 1;
                pdTamC = 1;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "fxTamC()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sums quantity times price over all type-17 rows and shows the result with two decimals,
     * together with the target minus that total. With a target of 100 and rows of 10 × 3.5 and 20
     * × 2, the total is 75.00 and the difference 25.00. CalculoRegalo then colours the total.
     */
    private void Acumula() {
        float dPrecio, dCantidad, dTotal = 0;
        String cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 17 ";
        Cursor c1 = db.rawQuery(cQuery,null);
        if (c1.moveToFirst()) {
            do {
                dPrecio = c1.getFloat(10);
                dCantidad = c1.getFloat(9);
                dTotal = dTotal + (dPrecio * dCantidad);
            } while (c1.moveToNext());
        }
        c1.close();
        etCalculado.setText(MdShared.fFormataVer(MdShared.Redondea(dTotal,2),2).replace(",","."));
        etDife.setText(MdShared.fFormataVer(MdShared.Redondea(pdBaseDTOMER - dTotal,2),2).replace(",","."));
        CalculoRegalo();
    }

    // Red when the calculated discount is more than 3% above or 15% below the one to apply
    private void CalculoRegalo(){
        // For a target of 100 the blue window is 85 to 103, so 75 or 104 shows red and 90 shows
        // blue. The field is parsed back from text, which relies on Acumula having written it with
        // a point.
        double dEncima = (pdBaseDTOMER * 0.03)+pdBaseDTOMER;
        double dDebajo = pdBaseDTOMER-(pdBaseDTOMER * 0.15);
        float dRegalo = Float.parseFloat(etCalculado.getText().toString());
        if (dRegalo > dEncima || dRegalo < dDebajo) etCalculado.setTextColor(getResources().getColor(R.color.rojo));
        else etCalculado.setTextColor(getResources().getColor(R.color.azul));
    }

    /**
     * Decides how Cancel ends, checking the cases in this order. Above the upper limit, a notice
     * opens with request 2 and nothing is saved. A total of exactly 0, or one below the lower
     * limit, asks for confirmation with request 3. Anything else saves and closes at once. With
     * target 100: 104 gives the notice, 0 and 80 ask, and 95 saves. With target 0, both limits are
     * 0, so a zero total asks.
     */
    private void TestFinal(){
        double dEncima = (pdBaseDTOMER * 0.03)+pdBaseDTOMER;
        double dDebajo = pdBaseDTOMER-(pdBaseDTOMER * 0.15);
        float dRegalo = Float.parseFloat(etCalculado.getText().toString());
        if (dRegalo > dEncima){
            Intent i = new Intent(getActivity(), FrmMensaje.class);
            i.putExtra("titulo", "AVISO");
            i.putExtra("tv1", "Descuento calculado mayor que descuento a aplicar");
            i.putExtra("tv2", "");
            i.putExtra("tv3", "");
            i.putExtra("Ventana", "FrmDtoMercancia");
            startActivityForResult(i, 2);
        }
        else if ( dRegalo == 0) {
            Intent i = new Intent(getActivity(), FrmMensaje.class);
            i.putExtra("titulo", "AVISO");
            i.putExtra("tv1", "Descuento calculado es CERO");
            i.putExtra("tv2", "Aun así: ¿Desea CONTINUAR?");
            i.putExtra("tv3", "");
            i.putExtra("Ventana", "FrmDtoMercancia2");
            startActivityForResult(i, 3);
        }
        else if (dRegalo < dDebajo ){
            Intent i = new Intent(getActivity(), FrmMensaje.class);
            i.putExtra("titulo", "AVISO");
            i.putExtra("tv1", "Descuento calculado sensiblemente menor que descuento a aplicar");
            i.putExtra("tv2", "Aun así: ¿Desea CONTINUAR?");
            i.putExtra("tv3", "");
            i.putExtra("Ventana", "FrmDtoMercancia2");
            startActivityForResult(i, 3);
        }
        else{
            GrabaLinDtoMer();
            Final();
        }
    }

    /**
     * Confirms deletion of a listed line. Yes removes every temporary row of type inum with this
     * article and presentation, then reloads the list and totals. No only closes the dialog and
     * clears the inputs.
     */
    public void DialogAnu(int inum, String cArt,int iPres) {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView btnContinuar=(TextView) customDialog.findViewById(R.id.textView6);
        btnContinuar.setText("¿Anulamos linea?");
        Button btncontinuar=(Button) customDialog.findViewById(R.id.btNo);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Limpia();
            }
        });
        Button btnsalir=(Button) customDialog.findViewById(R.id.btSi);
        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestorTmpNewArt.BorrarART(inum, cArt, iPres);
                CargarLineasPed();
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    // True when a traceable reload line has lot quantities that do not add up to the line quantity
    private boolean RecargasNOPreparadas() {
        // Checks every reload line in TrasLin, not only those of the current article, and one
        // mismatch is enough to return true. Any exception also returns true after showing the
        // error in a yes/no box.
        boolean lRes = false ;
        try {
            String cObliTRZ, cQuery1, cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
                do {
                    int iRecarga = rdr2.getInt(6);
                    String cRecuTR = rdr2.getString(7);

                    // Only lines whose article traceability flag is "1" are checked; the
                    // mandatory-traceability value read next falls back to the general setting
                    // when ArtiTRZ has none.
                    if (cRecuTR.trim().equals("1")) {
                        cObliTRZ = "";
                        // The presentation is written as three digits into a numeric comparison,
                        // so 5 appears as 005 and SQLite still compares it as 5.
                        cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = '" + rdr2.getString(0) + "'AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                        Cursor rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) do cObliTRZ = rdr.getString(0); while (rdr.moveToNext());
                        rdr.close();
                        if (cObliTRZ.trim().equals("")) cObliTRZ = oGeneral.getTrzObli();
                        float dCantidad = rdr2.getFloat(2);
                        int iLin = rdr2.getInt(4);

                        // Adds only lot rows with a non-blank lot code and compares the sum with
                        // the line quantity exactly. Quantity 10 with lots 4 and 6 passes. Lots 4
                        // and 6 where the 6 has no lot code gives 4, which fails.
                        float dCantiSuma = 0;
                        cQuery1 = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d",iRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d",iLin);
                        Cursor rdr1 = db.rawQuery(cQuery1, null);
                        if (rdr1.moveToFirst()) {
                            do {
                                String cLoteLeido = rdr1.getString(5);
                                if (!cLoteLeido.trim().equals("")) {
                                    dCantiSuma = dCantiSuma + rdr1.getFloat(4);
                                }

                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                        if (dCantiSuma != dCantidad) lRes = true;
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {
            lRes = true;
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());
        }
        return lRes;

    }

}
