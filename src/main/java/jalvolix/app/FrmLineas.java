/*
 * Drives the line-entry page of a sales document. An article is typed, scanned or returned by
 * another screen, checked against the client's negotiation table, and handed to
 * ArtiDialogFragment. Its answer is inserted into or updated in PedidosLin, together with the lots
 * left in TmpONE, the stock movements and the audit records. The host activity, through
 * PintarListener, redraws page 1 and supplies the list shown here, and it calls Modifica and Anula
 * for lines picked there. onCreateView must open the database and load generals, agent, header and
 * client first, because nearly every other method reads those fields. Lots and groupings chosen on
 * the client's sheet are opened once in onViewCreated and written when they return.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.WeService.WSComprobarExiPed;
import jalvolix.adapters.LinPedListAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlbCirLin;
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
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorRenta;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorTmpIvas;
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
import jalvolix.uti.ServicioGPS;

/**
 * Page 0 of FrmVPArtVenta: the article of each line is typed, scanned or picked (FrmConArtVenta,
 * catalogue, suggested and PEP articles) and entered through ArtiDialogFragment; the line is
 * written to PedidosLin and page 1 redraws it. The menu opens the document's screens, and leaving
 * with the article field empty finishes the document (suggested articles, signature).
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    // Argumentos fragment
    private static String pcShPedido;
    /**
     * Like pcShPedido these are static: newInstance sets them on the class, so every instance of
     * this page reads the key of the latest newInstance call.
     */
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    /**
     * The terminal arrives as text; every query and insert turns it into fiTer through
     * StringToInteger, so text that is not a number becomes terminal 0.
     */
    private static String pcShEmisor;
    /**
     * The document number is a float; queries pass it formatted with zero decimals through
     * MdShared.FloatToString so it compares as text with fdNum.
     */
    private static float pdShNumero;
    private static String pcShSRCD;
    /**
     * Negotiation table number. With 0, TestArticulo skips the negotiation check; otherwise it is
     * also sent to the search, catalogue, PEP, suggested and grouping screens.
     */
    private static int piTabNego;
    private static String pcCliente;
    /**
     * The client's DE travels with pcCliente wherever the client is looked up or sent to another
     * screen.
     */
    private static int piDE;
    private static String pcNomFis;

    // Menu
    private static final int Totales = 1;
    /**
     * These are menu item ids, not request codes: onOptionsItemSelected starts each screen with
     * its own code (Totales 3, PEP 4, Catalogo 2), and onActivityResult dispatches on those codes.
     */
    private static final int Catalogo = 2;
    private static final int DtoMercancia = 3;
    private static final int Sugeridos = 4;
    private static final int PEP = 5;
    private static final int Cesta = 6;
    private static final int Escalados = 7;
    private static final int CompletaProm = 8;
    private static final int Firma = 9;
    private static final int Envases = 10;
    private static final int Imprimir = 11;
    /**
     * Enabled in onCreateOptionsMenu only when the "tieneWS" setting is on.
     */
    private static final int Existencias = 12;
    // Request codes of the promotional lot and grouping sold from the client's sheet.
    private static final int piLOTE = 13, piAGRU = 14;

    /**
     * Opened in AbrirBD and shared by reference with every manager and dialog. Salida closes it,
     * and onActivityResult reopens it when a result arrives with it closed.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * Each manager is built on db in CargaGestores; when onActivityResult reopens the database
     * they are rebuilt on the new handle.
     */
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorArt gestorART;
    private GestorCliente gestorCLI;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorTmpONE gestorONE;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorRenta gestorRENTA;
    private GestorResiduos gestorTR;
    private GestorTmpIvas gestorTMPIVAS;
    /**
     * Loaded once in onCreateView; the decimals, the functions string, the packaging setting and
     * the warehouse are read from it.
     */
    private General oGeneral;
    private Agente oAgente;
    /**
     * The document header for the static key; when it cannot be read the activity is finished, and
     * the menu and AbrePromocion check it for null.
     */
    private PedidosCab oPedidosCab;
    /**
     * The line being modified or cancelled, set by Modifica and Anula; DialogoLin copies its
     * previous values when cModi is "1".
     */
    private PedidosLin oPedidosLin;
    /**
     * Stays null for a client with no CLIENTES row, so FinDOCU, AbrePromocion and DialogoLin test
     * it before use.
     */
    private Cliente oCliente;
    /**
     * The current article. Each successful leeArt replaces it, and LineaPromo, AbreLinea,
     * DialogoLin, NuevaLinea, GrabaLotes and Anula read it, so each of them must follow the leeArt
     * of the right article.
     */
    private Articulo oArticulo;
    /**
     * The packaging article TarasYResiduos reads its tare from; overwritten by each leeArtEnv.
     */
    private Articulo oArtEnv;
    private Residuos oResiduos;
    /**
     * Row 1 of TmpONE, read when the line dialog opens; Limpia sets it back to null.
     */
    private TmpONE oTmpONE;

    private String pcCodArt;
    /**
     * Presentation as three-digit text, e.g. "007", as ArticuloElegido and Modifica format it.
     */
    private String pcPrese;
    /**
     * Character 12 of the generals' functions string. GrabaLotes writes no lots when it is "0",
     * and it is also passed to the line dialog and FrmEscalados.
     */
    private String pcTipoTRZ;
    /**
     * Grouping of the last barcode read, passed to the line dialog. It is cleared by Limpia and at
     * the start of each CODBARR lookup.
     */
    private String pcAgruBarras = "";
    private String pcShLicencia;
    private String pcShEmpresa;
    private String pcshDelegacion;
    private String pcShURL;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;
    /**
     * -1 means the article's own tax type applies. Any other value, set from gestorTMPIVAS in
     * onCreateView, replaces it on every new line.
     */
    private int piTivCli = -1;
    /**
     * The residue group, type and amount are written by TarasYResiduos and read by the insert or
     * update that follows it, so TarasYResiduos must run first.
     */
    private int piGrupoTR;
    private int piTipoTR;
    private float pdImpTR;
    /**
     * The units, quantity and recu of a line before it is modified, saved by DialogoLin.
     * RegrabaLinea gives them to the stock managers so the old movement is replaced.
     */
    private int piUndAntes;
    private float pdCanAntes;
    private String pcRecuAntes = "";
    private boolean plshServicioGPS;
    private boolean plSimple;
    private boolean plFirma;
    private boolean plTieneWS;
    /**
     * True when the line was opened with the OK button and false when it was opened from the
     * article field. It is sent to the line dialog as plValidadoBoton.
     */
    private boolean plPulsaOK = false;
    /**
     * True when the article came from a barcode or the EAN dialog; Limpia clears it.
     */
    private boolean plBarras = false;
    /**
     * Set by Enter and by Limpia so that the next focus change of the article field does not read
     * the code a second time.
     */
    private boolean plYaArti = false;
    /**
     * Set by the host through ArrasTrado; while true, focus changes of the article field are
     * ignored.
     */
    private boolean plCerrado = false;
    /**
     * True while the barcode or EAN dialog is open; LeidoArticulo then shows no "inexistente"
     * warning for an unknown code.
     */
    private boolean plTesteandoEAN = false;
    /**
     * Created on the first audit when the GPS setting is on.
     */
    private ServicioGPS ServGPS;

    AutoCompleteTextView etArticulo;
    EditText etPrese;
    ImageButton ImgBlupa;
    Button btnOK;
    Button btnCancelar;
    ListView lvLineas;

    ArtiDialogFragment ArtiDialogo;
    DialogoEAN EANDialogo;
    DialogoBarras BarrDialogo;
    PintarListener mCallback;

    /**
     * The host draws the document's lines on page 1 and hands them back to this page.
     */
    public interface PintarListener {
        /**
         * Redraws line iLin on page 1, reading it through this page's database handle.
         */
        void PintamosLinea(int iLin, SQLiteDatabase db);
        /**
         * Called after a rewritten line and after FrmCompletaProm returns 60.
         */
        void MoveraSRCD();
        /**
         * Returns the host's list of lines; CargarLineas copies it because the host refills it.
         */
        ArrayList<PedidosLin> ObtenerLineas();
    }

    /**
     * Keeps the host as mCallback. A host that does not implement PintarListener stops the attach
     * with a RuntimeException, because the lines list depends on it.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if (!(activity instanceof PintarListener)) {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Copies the document key into the static fields, as the other pages of the pager do.
     * "Terminal" travels as text holding an integer.
     */
    public static FrmLineas newInstance(Bundle arguments, int index) {
        FrmLineas fragment = new FrmLineas();
        // With null arguments the static key keeps whatever an earlier call left, and the fragment
        // gets no arguments.
        if (arguments != null) {
            fragment.setArguments(arguments);
            pcShPedido = arguments.getString("Pedido");
            piShEjer = arguments.getInt("Ejercicio");
            pcShSerie = arguments.getString("Serie");
            piShCentro = arguments.getInt("Centro");
            pcShEmisor = arguments.getString("Terminal");
            pdShNumero = arguments.getFloat("Numero");
            pcShSRCD = arguments.getString("SRCD");
            piTabNego = arguments.getInt("Tabnego");
            pcCliente = arguments.getString("CodCli");
            piDE = arguments.getInt("DE");
            pcNomFis = arguments.getString("NomFis");
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_lineas, container, false);
        setHasOptionsMenu(true);
        // Asks for the soft keyboard to be visible, because the page opens on the article field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The shared layout's discount totals and promotion buttons are not used on this page.
        ((LinearLayout) view.findViewById(R.id.lyimportes)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.linearLayout2)).setVisibility(View.GONE);
        etArticulo = view.findViewById(R.id.autocomplete_region);
        etPrese = view.findViewById(R.id.etPrese);
        ImgBlupa = view.findViewById(R.id.btnbuscar);
        btnOK = view.findViewById(R.id.btnOK);
        btnCancelar = view.findViewById(R.id.btnCancelar);
        lvLineas = view.findViewById(R.id.lvlineas);

        // OK, Cancel and the magnifier run the same paths as Enter, Back and the search menu:
        // PulsaOK, Cancelar and consultaArticulos.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaOK();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancelar();
            }
        });
        ImgBlupa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultaArticulos();
            }
        });

        // The loads are chained: the agent code comes from generals, and the header needs the key.
        // Any failure shows a toast and finishes the activity, and eventosEDIT is hooked up only
        // when all of them succeed.
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
            if (CargaGenerales()) {
                if (CargaAgente()) {
                    if (CargaCAB()) {
                        CargaCliente();
                        piDeciCan = oGeneral.getDeciCan();
                        piDeciPre = oGeneral.getDeciPre();
                        piDeciDto = oGeneral.getDeciDto();
                        // The traceability type is the single character at index 12 of the
                        // functions string; GrabaLotes reads it.
                        pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                        // From here on, every new line and lot line takes this tax type instead of
                        // the article's, unless the value is -1.
                        piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
                        // The title shows the header's document type text, which elsewhere is
                        // compared with "Pedido" to decide whether stock moves.
                        getActivity().setTitle(oPedidosCab.getDocDoc());
                        eventosEDIT();
                    } else {
                        CerrarActivity("Documento no encontrado.");
                    }
                } else {
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            } else {
                CerrarActivity("ERROR en tabla GENERALES");
            }
        } else {
            CerrarActivity("No existe BD");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs even when onCreateView has finished the activity; CargarLineas catches its own
        // errors.
        CargarLineas();
        // Only on first creation, so a lot or grouping from the sheet is not reopened after a
        // recreation. The header must also have loaded.
        if (savedInstanceState == null && oPedidosCab != null && getArguments() != null) {
            AbrePromocion(getArguments());
        }
    }

    /**
     * A lot or grouping chosen on the client's sheet (iLoteProm, cAgruProm, which FrmVentas
     * forwards) opens in its screen's selling mode with the document's key; FrmLotProm sells from
     * TMPLOTPROM, here the lot chosen.
     */
    private void AbrePromocion(Bundle b) {
        Intent i;
        // A lot takes precedence: the grouping is opened only when "iLoteProm" is 0 or absent.
        if (b.getInt("iLoteProm") != 0) {
            // TMPLOTPROM is emptied and refilled with only this lot's LOTESPROM rows before
            // FrmLotProm opens.
            db.execSQL("DELETE FROM TMPLOTPROM");
            db.execSQL("INSERT INTO TMPLOTPROM SELECT * FROM LOTESPROM WHERE fiLPNum = ?", new Object[]{b.getInt("iLoteProm")});
            i = new Intent(getActivity(), FrmLotProm.class);
            i.putExtra("TipoDoc", oPedidosCab.getTipoDoc());
            i.putExtra("Cliente", pcCliente);
            i.putExtra("DE", piDE);
            i.putExtra("Docdoc", oPedidosCab.getDocDoc());
            i.putExtra("iLotProm", b.getInt("iLoteProm"));
            startActivityForResult(i, piLOTE);
        } else if (!b.getString("cAgruProm", "").trim().equals("")) {
            i = new Intent(getActivity(), FrmAgruProm.class);
            i.putExtra("TipoDoc", oPedidosCab.getTipoDoc());
            i.putExtra("Docdoc", oPedidosCab.getDocDoc());
            i.putExtra("Cliente", pcCliente);
            i.putExtra("DE", piDE);
            i.putExtra("tabnego", piTabNego);
            i.putExtra("Zona", oCliente == null ? 0 : oCliente.getZona());
            i.putExtra("Canal", oPedidosCab.getCanal());
            i.putExtra("Estab", oPedidosCab.getEstab());
            i.putExtra("RutaRep", oPedidosCab.getRutRepa());
            i.putExtra("RutaMov", oPedidosCab.getRutMov());
            i.putExtra("Agencia", oPedidosCab.getAgencia());
            i.putExtra("Vendedor", oPedidosCab.getVen());
            i.putExtra("Tipologia", oPedidosCab.getFacTipologia());
            i.putExtra("Fide", oPedidosCab.getFide());
            // The client's classes, in the search-string form gestorCLI builds, for the grouping's
            // conditions.
            i.putExtra("ClasesCli", gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCliente, piDE)));
            i.putExtra("Fecha", oPedidosCab.getFecha());
            i.putExtra("cAgprom", b.getString("cAgruProm"));
            i.putExtra("pcPedido", pcShPedido);
            i.putExtra("pcSerie", pcShSerie);
            i.putExtra("pcEmisor", pcShEmisor);
            i.putExtra("piEjer", piShEjer);
            i.putExtra("piCentro", piShCentro);
            i.putExtra("pdNumero", pdShNumero);
            // The answer returns to onActivityResult under piAGRU and is written by GrabaAgru.
            startActivityForResult(i, piAGRU);
        }
    }

    /**
     * The lot FrmLotProm sold, iVeces times: a "***" line with its name, then its LOTESPROMA
     * articles as sublines, priced as LotPromAdapter values the lot ("P" own price, "R" free, "D"
     * % and "I" an amount a unit off the tariff). fcClaveLP holds the lot at 2-8 and the times at
     * 11-14, where FrmLotProm counts them.
     */
    private int GrabaLote(int iLote, String cDes, int iVeces) {
        // The lot header takes the next free line number; its articles become sublines 1, 2 and so
        // on of that same line.
        int iLin = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
        String cClave = String.format(Locale.ROOT, "LP%06d%03d%03d", iLote, iLin, iVeces);
        // The header row holds only the key, line, subline 0, code "***", description, the count
        // as quantity, fcTeleventa '0' and the key string; its other columns keep the table
        // defaults.
        db.execSQL("INSERT INTO PedidosLin (fiPedLin_Ind, fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea, fcArticulo, fcDesc,"
                + " fdCan, fcTeleventa, fcClaveLP) VALUES (?,?,?,?,?,?,?,?,0,'***',?,?,'0',?)", new Object[]{gestorPEDLIN.siguienteID(),
                pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLin, cDes, iVeces, cClave});
        int iSub = 0;
        // LOTESPROMA columns used by index: 1 article, 2 presentation, 6 quantity per lot, 7 price
        // type, 8 value.
        Cursor c = db.rawQuery("SELECT * FROM LOTESPROMA WHERE fiLPANum = ?", new String[]{String.valueOf(iLote)});
        while (c.moveToNext()) {
            // Example with a quantity of 6 per lot sold twice, giving 12: "P" 3.5 is priced 3.5;
            // "R" is priced 0; "D" 10 is at tariff less 10%; "I" 0.5 is at tariff less 0.5 a unit.
            String cTipo = c.getString(7).trim();
            // Articles that cannot be read are skipped, and iSub is incremented only for written
            // rows, so the sublines stay consecutive.
            if (leeArt(c.getString(1), String.format(Locale.getDefault(), "%03d", c.getInt(2)))) {
                LineaPromo(iLin, ++iSub, c.getFloat(6) * iVeces, cTipo.equals("P") ? c.getFloat(8) : cTipo.equals("R") ? 0 : -1,
                        cTipo.equals("I") ? "I" : "%", cTipo.equals("D") || cTipo.equals("I") ? c.getFloat(8) : 0, cClave, "");
            }
        }
        c.close();
        // The header's line is returned so PintamosLinea redraws the lot.
        return iLin;
    }

    /**
     * The grouping FrmAgruProm sold: each article given a quantity in TmpAP is a line, sold ("V")
     * at the tariff less the grouping's discount or given ("O") free. fcClaveAP holds its code
     * before a tab, where the lines list and the sheets read it.
     */
    private int GrabaAgru(String cAgCod, int iVeces) {
        // Returns 0 when no article could be written; otherwise it returns the last line written.
        int iLin = 0;
        // Only rows with a quantity, in insertion order. Columns used: 1 V/O, 4 article, 5
        // presentation, 7 quantity, 10 discount type, 11 discount.
        Cursor c = db.rawQuery("SELECT * FROM TmpAP WHERE fdTmpAPCan <> 0 ORDER BY fiTmpAP_ind", null);
        while (c.moveToNext()) {
            boolean lVenta = c.getString(1).trim().equals("V");
            if (leeArt(c.getString(4), String.format(Locale.getDefault(), "%03d", c.getInt(5)))) {
                // Each grouping article is its own line with subline 0, unlike a lot's sublines.
                iLin = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                // Example: code "AG1" sold twice gives fcClaveAP "AG1", a tab, then "002". A given
                // "O" row is priced 0 with no discount.
                LineaPromo(iLin, 0, c.getFloat(7), lVenta ? -1 : 0, "I".equals(c.getString(10)) ? "I" : "%", lVenta ? c.getFloat(11) : 0,
                        "", cAgCod.trim() + "\t" + String.format(Locale.ROOT, "%03d", iVeces));
            }
        }
        c.close();
        return iLin;
    }

    /**
     * A line of a lot or grouping for oArticulo: dCan at dPre (-1 the document's tariff) less dDto
     * (cTDto "%" or "I" a unit), with the article's data and tax as NuevaLinea takes them; its
     * other columns keep their defaults. Outside orders the goods leave the stock.
     */
    private void LineaPromo(int iLin, int iSub, float dCan, float dPre, String cTDto, float dDto, String cClaveLP, String cClaveAP) {
        // The tariff price for the article, presentation and header tariff fills fdPrTarifa and
        // fdPrAju, and becomes the price when dPre is -1.
        float dTarifa = gestorART.leeTarifa(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosCab.getTari());
        int iTipoIva = piTivCli != -1 ? piTivCli : oArticulo.getTiva();
        // Example: with piTivCli 3 the tax string is "03100000" padded to 40, the same form
        // NuevaLinea builds.
        String cTipoIva = piTivCli != -1 ? MdShared.RPAD(String.format(Locale.getDefault(), "%02d", piTivCli) + "100000", 40) : oArticulo.getcTipoIva();
        // After the 36 bound values the literals set fcFia, fcEsEnv, fcRet and fcTrz to '0',
        // fcRecu to 'R' and fcTeleventa to '0'. These lines therefore carry no lots, and they use
        // the same "R" passed to ActuExistencias.
        db.execSQL("INSERT INTO PedidosLin (fiPedLin_Ind, fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea, fcArticulo, fiPress,"
                + " fcSiDOS, fcDesc, fiTIVA, fcTipArt, fiSecc, fiDiv, fiFam, fiSf, fiGru, fiFab, fiMar, fcSiUnd, fdMulti, fdUCom, fdULog, fdUAlm,"
                + " fdCan, fdPrecio, fdPrTarifa, fdPrAju, fcTDto, fdDto, fcDtoPP, fcDep, fdFia, fcFia, fcEsEnv, fcRet, fcTrz, fcRecu, fcTeleventa,"
                + " fcClaveLP, fcClaveAP, fcPelTipoIva) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                + "'0','0','0','0','R','0',?,?,?)",
                new Object[]{gestorPEDLIN.siguienteID(), pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
                        iLin, iSub, oArticulo.getCodigo(), oArticulo.getPrese(), oArticulo.getDOS(), oArticulo.getDes(), iTipoIva,
                        oArticulo.getTipArt(), oArticulo.getSecc(), oArticulo.getDiv(), oArticulo.getfam(), oArticulo.getSubf(), oArticulo.getGru(),
                        oArticulo.getFab(), oArticulo.getMar(), oArticulo.getGEsUnd(), MdShared.FloatToString(oArticulo.getMult(), 2),
                        MdShared.FloatToString(oArticulo.getUndCom(), 0), MdShared.FloatToString(oArticulo.getUndLog(), 0),
                        MdShared.FloatToString(oArticulo.getUndAlm(), 2), MdShared.FloatToString(dCan, piDeciCan),
                        MdShared.FloatToString(dPre == -1 ? dTarifa : dPre, piDeciPre), MdShared.FloatToString(dTarifa, piDeciPre),
                        MdShared.FloatToString(dTarifa, piDeciPre), cTDto, MdShared.FloatToString(dDto, piDeciDto), oArticulo.getDtopp(),
                        oArticulo.getSwD(), MdShared.FloatToString(oArticulo.getFi(), 2), cClaveLP, cClaveAP, cTipoIva});
        // The stock moves by the line's quantity with 0 units, as a new movement with nothing
        // before it.
        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), dCan, 0, "R", 0, 0, "R");
        }
    }

    // Esto es por el BackButton
    public void backButtonWasPressed() {
        // The host forwards Back here, so Back clears a typed code or finishes the document, as
        // Cancel does.
        Cancelar();
    }

    /**
     * The host tells whether its lines page is showing; the article field then ignores focus.
     */
    public void ArrasTrado(boolean lOk) {
        plCerrado = lOk;
    }

    public void VerTeclado() {
        // Focus is set first, because SHOW_IMPLICIT asks for the keyboard on a view that should
        // already have focus.
        etArticulo.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etArticulo, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows on this page the lines drawn on page 1. The host's list is refilled on every load, so
     * a copy is given to this list's adapter.
     */
    private void CargarLineas() {
        try {
            // If the host's call fails, the toast shows and the list keeps its previous adapter.
            ArrayList<PedidosLin> Lista_pedlin = new ArrayList<>(mCallback.ObtenerLineas());
            lvLineas.setAdapter(new LinPedListAdapter(getActivity(), Lista_pedlin, plSimple));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargarLineas() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void PintamosLinea(int iLin) {
        // The host redraws first with this handle; only then is its list re-read, so swapping the
        // two calls would show stale lines.
        mCallback.PintamosLinea(iLin, db);
        CargarLineas();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Enabled states are computed from the fields as they are when the menu is built; a header
        // that failed to load disables the discount item.
        menu.add(0, Totales, 0, "Totales");
        // Visibility follows the static FrmStart.lshCatalogo.
        menu.add(0, Catalogo, 0, "Catálogo").setVisible(FrmStart.lshCatalogo);
        menu.add(0, DtoMercancia, 0, "Descuento en mercancía").setEnabled(oPedidosCab != null && oPedidosCab.getdDtoMer() != 0);
        menu.add(0, Sugeridos, 0, "Artículos sugeridos");
        menu.add(0, PEP, 0, "Objetivos pendientes");
        menu.add(0, Cesta, 0, "Cesta");
        menu.add(0, Escalados, 0, "Escalados");
        menu.add(0, CompletaProm, 0, "Estado promociones");
        menu.add(0, Firma, 0, "Firma");
        // Packaging is disabled when the generals' packaging setting is "0".
        menu.add(0, Envases, 0, "Envases").setEnabled(oGeneral != null && !oGeneral.getEnvases().trim().equals("0"));
        menu.add(0, Imprimir, 0, "Imprimir");
        menu.add(0, Existencias, 0, "Comprobar existencias").setEnabled(plTieneWS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Request codes: 1 search, 2 catalogue, 3 totals, 4 PEP, 5 suggested, 6 basket, 7
        // escalados, 9 completa prom, 11 packaging and 12 merchandise discount. onActivityResult
        // handles 1, 2, 4, 5 and 9 specially and only redraws for the rest.
        switch (item.getItemId()) {
            case Totales:
                i = new Intent(getActivity(), FrmTotales.class);
                i.putExtra("pedido", pcShPedido);
                i.putExtra("ejercicio", piShEjer);
                i.putExtra("serie", pcShSerie);
                i.putExtra("centro", piShCentro);
                i.putExtra("emisor", pcShEmisor);
                i.putExtra("numero", pdShNumero);
                i.putExtra("tipo", oPedidosCab.getDocDoc());
                i.putExtra("SWDocReco", "0");
                startActivityForResult(i, 3);
                return true;
            case Catalogo:
                consultaCatalogo();
                return true;
            case DtoMercancia:
                // The base is the lines' amount; the discount to give is the header's percentage
                // of it.
                float dBase = BaseDocumento();
                i = new Intent(getActivity(), FrmVPDtoMercan.class);
                i.putExtras(ClaveDocumento());
                i.putExtra("Cliente", pcCliente);
                i.putExtra("DE", piDE);
                i.putExtra("XXBase", dBase);
                // XXBase carries the unrounded base and BaseDTOMER its rounded two-decimal share.
                i.putExtra("BaseDTOMER", MdShared.Redondea(MdShared.bPorcen(dBase, oPedidosCab.getdDtoMer()), 2));
                startActivityForResult(i, 12);
                return true;
            case Sugeridos:
                Sugeridos(false);
                return true;
            case PEP:
                i = new Intent(getActivity(), FrmPEP.class);
                i.putExtra("Cliente", pcCliente);
                i.putExtra("DE", piDE);
                i.putExtra("NomF", pcNomFis);
                i.putExtra("NomC", oPedidosCab.getNomCom());
                // An empty "Obj" is passed, and DOS is true only when the header's Dos is "1".
                i.putExtra("Obj", "");
                i.putExtra("DOS", oPedidosCab.getDos().trim().equals("1"));
                i.putExtra("Prov", oPedidosCab.getProveedor());
                i.putExtra("Nego", piTabNego);
                startActivityForResult(i, 4);
                return true;
            case Cesta:
                // FrmCesta gets no document key.
                startActivityForResult(new Intent(getActivity(), FrmCesta.class), 6);
                return true;
            case Escalados:
                i = new Intent(getActivity(), FrmEscalados.class);
                i.putExtras(ClaveDocumento());
                i.putExtra("DocDoc", oPedidosCab.getDocDoc());
                i.putExtra("TipoDocu", oPedidosCab.getTipoDoc());
                i.putExtra("TipoTRZ", pcTipoTRZ);
                // Characters 9 and 8 of the agent's CAM string; character 8 is also the one
                // TarasYResiduos tests for residues.
                i.putExtra("AgePV", oAgente.getCAM().substring(9, 10));
                i.putExtra("AgeTR", oAgente.getCAM().substring(8, 9));
                i.putExtra("TipoTR", oPedidosCab.getTipoTR());
                i.putExtra("TR", oPedidosCab.getTR());
                i.putExtra("Tarifa", oPedidosCab.getTari());
                startActivityForResult(i, 7);
                return true;
            case CompletaProm:
                i = new Intent(getActivity(), FrmCompletaProm.class);
                i.putExtras(ClaveDocumento());
                startActivityForResult(i, 9);
                return true;
            case Firma:
                Firmar();
                return true;
            case Envases:
                i = new Intent(getActivity(), FrmEnvases.class);
                i.putExtras(ClaveDocumento());
                i.putExtra("Tarifa", oPedidosCab.getTari());
                i.putExtra("Accion", "Venta");
                i.putExtra("Recarga", 0);
                i.putExtra("ParCliEnvases", 0);
                startActivityForResult(i, 11);
                return true;
            case Imprimir:
                // Printing starts without a request code, so nothing is redrawn when it closes.
                i = new Intent(getActivity(), FrmBluetooth.class);
                i.putExtras(ClaveDocumento());
                startActivity(i);
                return true;
            case Existencias:
                ComprobarExistencias();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The six keys the document screens read: Pedido, Ejercicio, Serie, Centro, Terminal (text)
     * and Numero.
     */
    private Bundle ClaveDocumento() {
        // Terminal stays text here, as the receiving screens read it.
        Bundle b = new Bundle();
        b.putString("Pedido", pcShPedido);
        b.putInt("Ejercicio", piShEjer);
        b.putString("Serie", pcShSerie);
        b.putInt("Centro", piShCentro);
        b.putString("Terminal", pcShEmisor);
        b.putFloat("Numero", pdShNumero);
        return b;
    }

    /**
     * lFinalizando true is used when the document is being finished; the answer then arrives with
     * result code 8 and a "codigo" of "FIN" or something else.
     */
    private void Sugeridos(boolean lFinalizando) {
        Intent i = new Intent(getActivity(), FrmSugeridos.class);
        i.putExtras(ClaveDocumento());
        i.putExtra("Cliente", pcCliente);
        i.putExtra("DE", piDE);
        i.putExtra("NomF", pcNomFis);
        i.putExtra("Nego", piTabNego);
        i.putExtra("Finalizando", lFinalizando);
        startActivityForResult(i, 5);
    }

    /**
     * The document is finished and FrmVentas has it signed once numbered, so that the signature's
     * file bears its number.
     */
    private void Firmar() {
        // Salida closes the database and finishes the activity with RESULT_OK and the "Firma"
        // extra.
        Salida(Activity.RESULT_OK, new Intent().putExtra("Firma", true));
    }

    /**
     * Asks the office for the stock of the document's lines; the answer comes to FinalCorrecto or
     * FinalError.
     */
    private void ComprobarExistencias() {
        // The host's list, not a query, decides whether the document has lines.
        if (mCallback.ObtenerLineas().isEmpty()) {
            Aviso("", "Documento sin lineas");
            return;
        }
        // Company and delegation are converted with StringToInteger, so settings that are not
        // numbers are sent as 0. The warehouse comes from the generals.
        WSComprobarExiPed ws = new WSComprobarExiPed(pcShURL, getActivity(), oAgente.getcVarWS(),
                StringToInteger(pcShEmpresa), StringToInteger(pcshDelegacion), piShEjer, oGeneral.getAlm(),
                pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
        // The listener is set before execute so the answer reaches FinalCorrecto or FinalError.
        ws.resExisPed = this;
        ws.execute();
    }

    @Override
    public void FinalCorrecto(String resCorrecto) {
        // A blank answer means that every line has enough stock; any other text is shown as the
        // office sent it, trimmed.
        if (resCorrecto.trim().equals("")) {
            Aviso("Comprobar existencias", "Existencias suficientes");
        } else {
            Aviso("Comprobar existencias", resCorrecto.trim());
        }
    }

    @Override
    public void FinalError(String error) {
        Aviso("Comprobar existencias", error);
    }

    /**
     * Sum of the lines' amounts: quantity by price less the line discount, a percentage ("%") or
     * an amount per unit ("I").
     */
    private float BaseDocumento() {
        float dBase = 0;
        // All the document's rows are summed, sublines included, with the same six-part key used
        // everywhere.
        String cQuery = "SELECT fdCan, fdPrecio, fdDto, fcTDto FROM PedidosLin WHERE fcPed = ? AND fiEje = ? AND fcSer = ?"
                + " AND fiCen = ? AND fiTer = ? AND fdNum = ?";
        Cursor c = db.rawQuery(cQuery, new String[]{pcShPedido, String.valueOf(piShEjer), pcShSerie,
                String.valueOf(piShCentro), String.valueOf(StringToInteger(pcShEmisor)), MdShared.FloatToString(pdShNumero, 0)});
        if (c.moveToFirst()) {
            do {
                float dLin;
                // Example for "I": 10 units at 2.50 less 0.30 a unit gives 10 × 2.20 = 22.00.
                if (c.getString(3).trim().equals("I")) {
                    dLin = c.getFloat(0) * (c.getFloat(1) - c.getFloat(2));
                } else {
                    // Example for any other type, taken as a percentage: 10 × 2.50 × (100 − 8) /
                    // 100 = 23.00.
                    dLin = c.getFloat(0) * c.getFloat(1) * (100 - c.getFloat(2)) / 100;
                }
                // Each line is rounded to two decimals before it is added, so the base is a sum of
                // rounded amounts.
                dBase = MdShared.bSuma(dBase, MdShared.Redondea(dLin, 2));
            } while (c.moveToNext());
        }
        c.close();
        return dBase;
    }

    public void consultaArticulos() {
        try {
            // Request 1. The search returns the article in the intent, or leaves a catalogue pick
            // in the settings.
            Intent i = new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor", oPedidosCab.getProveedor());
            i.putExtra("agevar", oAgente.getVAR());
            i.putExtra("tipo", oPedidosCab.getDocDoc());
            i.putExtra("decican", oGeneral.getDeciCan());
            i.putExtra("presentaciones", "");
            i.putExtra("Tabnego", piTabNego);
            // Handled in onActivityResult under code 1, with RESULT_OK or without it.
            startActivityForResult(i, 1);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ConsultaArticulos() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The catalogue hands its choice back through the "parametros" preferences.
     */
    public void consultaCatalogo() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // The flags are reset before the catalogue opens; commit writes synchronously, so the
        // catalogue reads the new values.
        prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();
        Intent in = new Intent(getActivity(), FrmGridViewCata.class);
        in.putExtra("CODIGO", 1);
        in.putExtra("Cliente", pcCliente);
        in.putExtra("DE", piDE);
        in.putExtra("cpedido", pcShPedido);
        in.putExtra("cprove", oPedidosCab.getProveedor());
        in.putExtra("piTabNego", piTabNego);
        // The answer is read from "codigoArt" and "presentacion" under code 2, whatever the result
        // code.
        startActivityForResult(in, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result can arrive after db was closed. It is reopened and the managers rebuilt on the
        // new handle before any line is written.
        if (db == null || !db.isOpen()) {
            AbrirBD();
            CargaGestores();
        }
        if ((requestCode == 1 || requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK) {
            // Article search, PEP and suggested articles return the article in the intent.
            ArticuloElegido(intent.getExtras().get("codigo").toString(), intent.getExtras().get("prese").toString());
        } else if (requestCode == 5 && resultCode == 8) {
            // While finishing, "FIN" ends the document and "CONTINUA" goes on taking lines.
            if (intent.getExtras().get("codigo").toString().trim().equals("FIN")) {
                FinDOCU2();
            } else {
                Limpia();
            }
        } else if (requestCode == 1 || requestCode == 2) {
            // The catalogue, opened here or from the article search, leaves its pick in the settings.
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            String cArt = prefe.getString("codigoArt", "");
            String cPress = prefe.getString("presentacion", "");
            // Both keys are removed at once so that a later return does not reuse the same pick.
            prefe.edit().remove("codigoArt").remove("presentacion").commit();
            if (!cArt.trim().equals("")) {
                ArticuloElegido(cArt, cPress);
            }
        } else if (requestCode == piLOTE && resultCode == Activity.RESULT_OK) {
            // FrmLotProm sends the lot as an int and the count as text; a count that is not a
            // number becomes 0.
            PintamosLinea(GrabaLote(intent.getIntExtra("codigo", 0), intent.getStringExtra("descripcion"), StringToInteger(intent.getStringExtra("cantidad"))));
        } else if (requestCode == piAGRU && resultCode == Activity.RESULT_OK) {
            // The count defaults to 1 when "Veces" is missing.
            PintamosLinea(GrabaAgru(intent.getStringExtra("AgCod"), intent.getIntExtra("Veces", 1)));
        } else if (requestCode == 9 && resultCode == 60) {
            // FrmCompletaProm's 60 redraws and then calls MoveraSRCD, as a rewritten line does.
            PintamosLinea(111);
            mCallback.MoveraSRCD();
        } else {
            // Totals, basket, scaled offers, packaging and merchandise discount may have changed
            // lines.
            PintamosLinea(111);
        }
    }

    private void ArticuloElegido(String cArt, String cPress) {
        // The code is kept as received; only the presentation is normalised.
        pcCodArt = cArt;
        // Example: "7" becomes "007", and text that is not a number becomes "000".
        pcPrese = String.format(Locale.getDefault(), "%03d", StringToInteger(cPress));
        // A known article still has to pass the negotiation check; any failure clears the entry.
        if (leeArt(pcCodArt, pcPrese)) {
            if (TestArticulo()) {
                AbreLinea();
            } else {
                Limpia();
            }
        } else {
            AVISOMENSAJE("Articulo inexistente", pcCodArt + "/" + pcPrese, "");
            Limpia();
        }
    }

    public void eventosEDIT() {
        // Leaving the article field reads the typed code, so a scan followed by a focus move opens
        // the line without Enter.
        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Ignored while the host shows page 1.
                if (plCerrado) return;
                try {
                    // The code is read only when the field loses focus with text and Enter has not
                    // already read it.
                    if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                        LeidoArticulo();
                    } else {
                        // Any other focus change clears plYaArti, so the skip applies to one focus
                        // event only.
                        plYaArti = false;
                    }
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Enter sets plYaArti before reading, so the focus loss caused when LeidoArticulo moves to
        // the presentation field does not read the code again.
        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER
                        && !etArticulo.getText().toString().trim().equals("")) {
                    plYaArti = true;
                    LeidoArticulo();
                    // Enter is consumed, so the field gets no new line.
                    return true;
                }
                return false;
            }
        });
        // Enter on the presentation field works like OK.
        etPrese.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    PulsaOK();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A code with presentations waits for the presentation; one without gets "000" and opens the
     * line. A code that is no article is taken as a scan when it is longer than 7.
     */
    private void LeidoArticulo() {
        // The order of tests decides the path: an article with presentations first, then the code
        // as a plain article, then a scan, then a warning.
        String cCodigo = etArticulo.getText().toString().trim();
        // Focus moves to the presentation field and nothing opens until OK or Enter there.
        if (TienePrese(cCodigo)) {
            etPrese.setFocusableInTouchMode(true);
            etPrese.setFocusable(true);
            etPrese.requestFocus();
        } else if (leeArt(cCodigo, "000")) {
            etPrese.setText("000");
            pcCodArt = cCodigo;
            pcPrese = "000";
            // Opened from the field, not from OK, so the dialog gets plValidadoBoton false.
            plPulsaOK = false;
            if (TestArticulo()) {
                AbreLinea();
            } else {
                Limpia();
            }
        } else if (cCodigo.length() > 7) {
            LeidoScan(cCodigo);
        } else if (!plTesteandoEAN) {
            AVISOMENSAJE("Articulo inexistente", "", "");
            Limpia();
        }
    }

    public void PulsaOK() {
        try {
            String cCodigo = etArticulo.getText().toString().trim();
            // An empty field does nothing, not even a clear.
            if (cCodigo.equals("")) return;
            // The presentation field's text is used as it stands, without the three-digit padding
            // ArticuloElegido applies.
            if (leeArt(cCodigo, etPrese.getText().toString())) {
                pcCodArt = cCodigo;
                pcPrese = etPrese.getText().toString();
                plPulsaOK = true;
                if (TestArticulo()) {
                    AbreLinea();
                } else {
                    Limpia();
                }
            } else if (cCodigo.length() > 7) {
                LeidoScan(cCodigo);
            } else {
                AVISOMENSAJE("Articulo inexistente", "", "");
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PulsaOK()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With a code typed the entry is cleared; with the field empty the document is finished.
     */
    private void Cancelar() {
        // The test trims the text, so a field of spaces counts as empty and finishes the document.
        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        } else {
            Limpia();
        }
    }

    public void Limpia() {
        // Resets TmpONE through gestorONE, so no lots from the last scan reach the next line.
        gestorONE.Acerado();
        oTmpONE = null;
        plBarras = false;
        pcAgruBarras = "";
        // Set so the next focus change of the field reads nothing.
        plYaArti = true;
        etArticulo.setText("");
        // The presentation field goes back to "000", the value used for articles without
        // presentations.
        etPrese.setText("000");
        etArticulo.requestFocus();
    }

    /**
     * A document without lines is left at once. A client with a table of suggested articles sees
     * the ones not taken before the document is finished.
     */
    private void FinDOCU() {
        // With no lines the activity ends with RESULT_CANCELED.
        if (!gestorPEDLIN.HayLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero)) {
            Salida(Activity.RESULT_CANCELED);
        } else if (oCliente != null && oCliente.getTabSuge() != 0) {
            // The answer arrives under code 5 with result 8: "FIN" goes on to FinDOCU2, and
            // anything else clears the entry so more lines can be taken.
            Sugeridos(true);
        } else {
            FinDOCU2();
        }
    }

    /**
     * With the "Firma" setting the document is signed as it is finished.
     */
    private void FinDOCU2() {
        // The "Firma" setting is read once in leeParametros.
        if (plFirma) {
            Firmar();
        } else {
            Salida(Activity.RESULT_OK);
        }
    }

    private void Salida(int iResul) {
        Salida(iResul, null);
    }

    private void Salida(int iResul, Intent data) {
        // The database is closed before finishing, so any later use needs AbrirBD again, as
        // onActivityResult does.
        if (db != null) db.close();
        myBDAdapter.close();
        // The result is set before finish so the host activity's caller receives it.
        getActivity().setResult(iResul, data);
        getActivity().finish();
    }

    private boolean leeArt(String cCodigo, String cDE) {
        try {
            // An exception shows a toast and counts as not found, leaving oArticulo as it was.
            oArticulo = gestorART.leeArt(cCodigo, cDE, true);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "leeArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oArticulo != null;
    }

    private boolean leeArtEnv(String cCodigo, String cDE) {
        try {
            // Failures are silent here; TarasYResiduos then leaves that packaging's tare at 0.
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
        } catch (Exception e) {
            return false;
        }
        return oArtEnv != null;
    }

    private boolean TienePrese(String cCodigo) {
        try {
            // The code is padded to 10 by MdShared.LPAD before the lookup; errors count as having
            // no presentations.
            return gestorART.TienePrese(MdShared.LPAD(cCodigo, 10));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * With a negotiation table only negotiated articles are sold.
     */
    public boolean TestArticulo() {
        // The chosen code and presentation are written into the fields so they show what was read,
        // including scans and picks from other screens.
        etArticulo.setText(pcCodArt);
        etPrese.setText(pcPrese);
        // Example: with table 12 and an article not negotiated, a warning is shown and false
        // returned, and the caller clears the entry.
        if (piTabNego != 0 && !SiNegociado(pcCodArt, pcPrese)) {
            AVISOMENSAJE("Articulo no gestionable", pcCodArt + "/" + pcPrese + " (No Negociado)", "");
            return false;
        }
        return true;
    }

    /**
     * Negotiation levels are checked from the most specific (article) to the most generic (brand);
     * a matching exception cancels the negotiation. The exception key places each level at the
     * same offsets as FrmDtoMercancia.SiNegociado.
     */
    private boolean SiNegociado(String cArticulo, String cPress) {
        // The presentation is parsed from text, so "007" becomes 7.
        int iPress = StringToInteger(cPress);
        int[] aNivel = new int[8];
        boolean lExiste = false;
        // The code is padded to 15 characters for the Articulos, NegoLin and NegoExc lookups.
        String cArt = MdShared.LPAD(cArticulo, 15);
        // The seven level columns fill aNivel[0..6] in this order: division, family, subfamily,
        // group, section, maker and brand.
        Cursor rdr = db.rawQuery("SELECT fiArtDiv, fiArtFam, fiArtSubf, fiArtGru, fiArtSecc, fiArtFab, fiArtMar FROM Articulos"
                + " WHERE fcArtCodigo = ? AND fiArtPrese = ?", new String[]{cArt, String.valueOf(iPress)});
        if (rdr.moveToFirst()) {
            lExiste = true;
            for (int i = 0; i < 7; i++) aNivel[i] = rdr.getInt(i);
        }
        rdr.close();
        // An article missing from Articulos is never negotiated.
        if (!lExiste) return false;
        // Each check appends its level number and conditions to this prefix.
        String cNego = "SELECT * FROM NegoLin WHERE fiNegNum = ? AND fiNegNiv = ";
        String cNum = String.valueOf(piTabNego);
        String cClaExc = null;
        // The first level that matches decides the key, and the later levels are not tested.
        if (ExecuteScalar(cNego + "1 AND fcNegArt = ? AND fiNegPres = ?", cNum, cArt, String.valueOf(iPress)) > 0) {
            cClaExc = cArt + String.format(Locale.getDefault(), "%04d", iPress) + MdShared.Repite(" ", 61);
        } else if (ExecuteScalar(cNego + "1 AND fcNegArt = ? AND fiNegPres = 1000", cNum, cArt) > 0) {
            cClaExc = cArt + "1000" + MdShared.Repite(" ", 61);
        } else if (ExecuteScalar(cNego + "2 AND fiNegDiv = ?", cNum, String.valueOf(aNivel[0])) > 0) {
            // Every key is 80 characters. Example: division 5 gives 19 spaces, "005" and 58
            // spaces.
            cClaExc = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(), "%03d", aNivel[0]) + MdShared.Repite(" ", 58);
        } else if (ExecuteScalar(cNego + "3 AND fiNegFam = ? AND fiNegSub = ?", cNum, String.valueOf(aNivel[1]), String.valueOf(aNivel[2])) > 0) {
            // Level 3 needs both family and subfamily: the family takes 4 digits at 22–25 and the
            // subfamily 3 at 26–28.
            cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d%03d", aNivel[1], aNivel[2]) + MdShared.Repite(" ", 51);
        } else if (ExecuteScalar(cNego + "4 AND fiNegFam = ?", cNum, String.valueOf(aNivel[1])) > 0) {
            cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", aNivel[1]) + MdShared.Repite(" ", 54);
        } else if (ExecuteScalar(cNego + "5 AND fiNegGru = ?", cNum, String.valueOf(aNivel[3])) > 0) {
            cClaExc = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(), "%03d", aNivel[3]) + MdShared.Repite(" ", 48);
        } else if (ExecuteScalar(cNego + "6 AND fiNegSecc = ?", cNum, String.valueOf(aNivel[4])) > 0) {
            cClaExc = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(), "%03d", aNivel[4]) + MdShared.Repite(" ", 45);
        } else if (ExecuteScalar(cNego + "7 AND fiNegFab = ?", cNum, String.valueOf(aNivel[5])) > 0) {
            cClaExc = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(), "%03d", aNivel[5]) + MdShared.Repite(" ", 42);
        } else if (ExecuteScalar(cNego + "8 AND fiNegMar = ?", cNum, String.valueOf(aNivel[6])) > 0) {
            cClaExc = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(), "%03d", aNivel[6]) + MdShared.Repite(" ", 39);
        }
        // No matching level means the article is not negotiated.
        if (cClaExc == null) return false;
        // Negotiated only when there is no NegoExc row for "A" plus the key's first 79 characters,
        // together with this article and presentation.
        return ExecuteScalar("SELECT * FROM NegoExc WHERE fcNegExcClave = ? AND fcNegExcCodigo = ? AND fiNegExcDE = ?",
                "A" + cClaExc.substring(0, 79), cArt, String.valueOf(iPress)) == 0;
    }

    /**
     * Number of rows the query gives.
     */
    public int ExecuteScalar(String cQuery, String... aArgs) {
        // Rows are counted by walking the cursor, so any query works, whatever its columns; an
        // empty result gives 0.
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, aArgs);
        if (cursor.moveToFirst()) {
            do {
                iNum = iNum + 1;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return iNum;
    }

    /**
     * Longer than 15 characters goes to the EAN dialog; lengths 8, 12, 13 and 14 are looked up in
     * CODBARR. Other lengths just clear the field.
     */
    private void LeidoScan(String cLeido) {
        // LeidoScan is reached only with more than 7 characters.
        int iLargo = cLeido.length();
        // Example: a 20-character code, such as a GS1 string with lots, goes to the EAN dialog.
        if (iLargo > 15) {
            DialogoEAN(cLeido);
        } else if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12) {
            LeeBarras(cLeido);
        } else {
            // Lengths 9, 10, 11 and 15 end here and only clear the entry.
            Limpia();
        }
    }

    private void LeeBarras(String cCodigo) {
        String cArt = "";
        int iPress = 0, iNum = 0;
        // Cleared first, so a code with no match leaves no grouping from an earlier scan.
        pcAgruBarras = "";
        // The barcode is padded to 15 characters, the form both the query and the choice dialog
        // use.
        String s = MdShared.LPAD(cCodigo, 15);
        Cursor rdr = db.rawQuery("SELECT * FROM CODBARR WHERE fcBarrCod  = ?", new String[]{s});
        if (rdr.moveToFirst()) {
            do {
                // Columns 2, 3 and 4 are article, presentation and grouping; with several rows the
                // last one is kept, but the dialog decides.
                cArt = rdr.getString(2);
                iPress = rdr.getInt(3);
                pcAgruBarras = rdr.getString(4);
                iNum = iNum + 1;
            } while (rdr.moveToNext());
        }
        rdr.close();
        // Example: one code shared by two presentations asks which one to sell.
        if (iNum > 1) {
            EligeDialogoBarras(s);
        } else if (iNum == 1) {
            // With a single match, the grouping read from that row stays in pcAgruBarras for the
            // line dialog.
            plBarras = true;
            ArticuloElegido(cArt, String.valueOf(iPress));
        } else {
            AVISOMENSAJE("Articulo inexistente", "", "");
            Limpia();
        }
    }

    private void EligeDialogoBarras(String cBarras) {
        // Set before the dialog opens, so the focus loss it causes raises no "inexistente"
        // warning.
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false);
        // The dialog reads CODBARR through this page's handle.
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = cBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {
        // The flag is cleared and the dialog closed before the answer is used.
        plTesteandoEAN = false;
        BarrDialogo.dismiss();
        // Only "Y" with a non-blank article opens the line; anything else clears the entry.
        if (cResp.trim().equals("Y") && !cArt.trim().equals("")) {
            plBarras = true;
            ArticuloElegido(cArt, cPress);
        } else {
            Limpia();
        }
    }

    private void DialogoEAN(String cLeido) {
        // Set before the dialog shows, as in EligeDialogoBarras.
        plTesteandoEAN = true;
        EANDialogo = new DialogoEAN();
        EANDialogo.mListener = this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = cLeido;
        // No article is fixed beforehand, so the dialog finds it from the code read.
        EANDialogo.pcYaArticulo = "";
        EANDialogo.piYaPress = 0;
        EANDialogo.db = db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        EANDialogo.piDeciCan = oGeneral.getDeciCan();
        // The dialog shares gestorONE, so the lots it reads land in TmpONE, where DialogoLin and
        // GrabaLotes pick them up.
        EANDialogo.gestorONE = gestorONE;
        EANDialogo.oGeneral = oGeneral;
        // Character 30 of the agent's VAR string, also passed to the line dialog.
        EANDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
        EANDialogo.show(getFragmentManager(), "");
    }

    /**
     * "LeeBarras" brings the article read from the EAN, with its lots kept in TmpONE.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmp, int iUltimoID) {
        // The flag is cleared and the dialog closed before the answer is used.
        plTesteandoEAN = false;
        EANDialogo.dismiss();
        if (arg.trim().equals("LeeBarras")) {
            // The grouping and the article come from the TmpONE row the dialog returned.
            pcAgruBarras = oTmp.getAgru();
            plBarras = true;
            ArticuloElegido(oTmp.getCodArt(), String.valueOf(oTmp.getPress()));
        } else {
            Limpia();
        }
    }

    /**
     * An inactive article (situation 0) asks before its new line is opened.
     */
    private void AbreLinea() {
        // Any non-zero situation opens the line dialog at once.
        if (oArticulo.getSituacion() != 0) {
            DialogoLin("", "0", 0, 0);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(oArticulo.getDes());
        builder.setMessage("Articulo INACTIVO ¿Desea continuar?");
        builder.setCancelable(false);
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // "SI" opens the same new-line dialog.
                DialogoLin("", "0", 0, 0);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // "NO" clears the entry without opening anything.
                Limpia();
            }
        });
        builder.show();
    }

    /**
     * Opens the line dialog for oArticulo: a new line, or with cModi "1" line iLin/iSubl read in
     * oPedidosLin.
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl) {
        try {
            // Sent to the dialog as text: "1" when the article has presentations, "0" otherwise.
            String cTienePrese = "0";
            if (TienePrese(oArticulo.getCodigo())) cTienePrese = "1";
            ArtiDialogo = new ArtiDialogFragment();
            // The dialog answers through setOnSubmitListener(String, PedidosLin, boolean,
            // boolean).
            ArtiDialogo.mListener = this;
            // Not cancelable, so it closes only through its own answer, which dismisses it.
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;
            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.oCliente = oCliente;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oArticulo = oArticulo;
            // The client's reservation and provision for this article and presentation are looked
            // up each time the dialog opens.
            ArtiDialogo.oReserva = gestorART.DatosReserva(pcCliente, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.pcProvision = gestorART.Provision(pcCliente, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = null;
            ArtiDialogo.oArtiDat = null;
            ArtiDialogo.pcClasesART = "";
            ArtiDialogo.pcClasesCLI = "";
            // Row 1 of TmpONE holds the first lot a scan left; it is null when there is none.
            oTmpONE = gestorONE.leeInd(1);
            ArtiDialogo.oTmpONE = oTmpONE;
            // A document serving a tele-sales order (its header's key from FrmDocPedImpor) sells no
            // more of an article than the order holds, less what its other lines of it hold.
            Cursor cPI = db.rawQuery("SELECT IFNULL(C.fcPINumero, ''), TOTAL(L.fdPilCan) FROM PedidosCab C LEFT JOIN PEDIMPLIN L"
                    + " ON L.fcPilPed = C.fcPINumero AND L.fiPilEje = C.fiPIEje AND L.fcPilSer = C.fcPISerie AND L.fiPilCen = C.fiPICentro"
                    + " AND L.fiPilTer = C.fiPITermi AND L.fdPilNum = C.fdPINumero AND L.fcPilArticulo = ? AND L.fiPilPress = ?"
                    + " WHERE C.fiPedCab_Ind = ?", new String[]{oArticulo.getCodigo(), String.valueOf(oArticulo.getPrese()), String.valueOf(oPedidosCab.get_id())});
            // True only when the header carries a non-blank tele-sales order number.
            ArtiDialogo.plPedImp = cPI.moveToFirst() && !cPI.getString(0).trim().equals("");
            // Example: the order holds 20 and the document's lines of the article already sum 12.
            // A new line may sell 8; when modifying a line of 5 it is added back, giving 20 − 12 +
            // 5 = 13.
            ArtiDialogo.pdCanMAX = ArtiDialogo.plPedImp ? cPI.getFloat(1) - gestorPEDLIN.SumCan(pcShPedido, piShEjer, pcShSerie, piShCentro,
                    StringToInteger(pcShEmisor), pdShNumero, oArticulo.getCodigo(), String.valueOf(oArticulo.getPrese()))
                    + (cModi.trim().equals("1") ? oPedidosLin.getCan() : 0) : 0;
            cPI.close();
            ArtiDialogo.pcShPedido = pcShPedido;
            ArtiDialogo.piShEjercicio = piShEjer;
            ArtiDialogo.pcShSerie = pcShSerie;
            ArtiDialogo.piShCentro = piShCentro;
            ArtiDialogo.pcShEmisor = pcShEmisor;
            ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShSRCD = pcShSRCD;
            ArtiDialogo.pcShURL = pcShURL;
            ArtiDialogo.pcShLicencia = pcShLicencia;
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress = oArticulo.getPrese();
            ArtiDialogo.pcDes = oArticulo.getDes();
            ArtiDialogo.pcResum = oArticulo.getRes();
            ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt = oCliente == null ? "" : oCliente.getPromInt();
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.plFicha = false;
            ArtiDialogo.plBarras = plBarras;
            ArtiDialogo.pcAgruBarras = pcAgruBarras;
            ArtiDialogo.plValidadoBoton = plPulsaOK;
            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            // The "Hoja" argument, empty when absent, is also written into each new line by
            // NuevaLinea.
            ArtiDialogo.pcHoja = getArguments().getString("Hoja", "");
            ArtiDialogo.gestorALBCIRLIN = new GestorAlbCirLin(db);
            ArtiDialogo.pcGenFun = oGeneral.getFun();
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = gestorART.TieneIMG(oArticulo.getCodigo(), String.valueOf(oArticulo.getPrese()));
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = cTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();
            ArtiDialogo.pcProvNota = oPedidosCab.getProveedor();
            // A header client of "NUEVO CLIE" marks a new client.
            ArtiDialogo.plSWFR = oPedidosCab.getCliente().trim().equals("NUEVO CLIE");
            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = "0";
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            ArtiDialogo.pcExclusivo = "0";
            if (cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = iLin;
                ArtiDialogo.piSubLinea = iSubl;
                ArtiDialogo.plYaGrabada = true;
                // The line's fcTeleventa, passed in by Modifica, sets plSRCDLin when it is "1".
                ArtiDialogo.plSRCDLin = cSRCD.trim().equals("1");
                ArtiDialogo.oPedidosLin = oPedidosLin;
                // Kept in this page as well, because RegrabaLinea needs them after the dialog
                // closes.
                piUndAntes = oPedidosLin.getUnd();
                pdCanAntes = oPedidosLin.getCan();
                pcRecuAntes = oPedidosLin.getRecu();
                ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
                ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
                ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
                ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
                ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
                ArtiDialogo.pcExclusivo = oPedidosLin.getcExclusivo();
            } else {
                // For a new line the previous values are zero, so stock moves by the full
                // quantity.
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
        } catch (Exception e) {
            Toast.makeText(getActivity(), "DialogoLin()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setOnSubmitListener(String arg, PedidosLin oLinea, boolean lExceDto, boolean lExcePre) {
        try {
            // "Grabar" inserts; the page is redrawn only when a line number came back.
            if (arg.trim().equals("Grabar")) {
                int iLin = NuevaLinea(oLinea, lExceDto, lExcePre);
                if (iLin != 0) PintamosLinea(iLin);
            } else if (arg.trim().equals("ReGrabar")) {
                // "ReGrabar" updates the line and, on success, redraws it and calls MoveraSRCD.
                // Any other answer only closes the dialog.
                if (RegrabaLinea(oLinea)) {
                    PintamosLinea(oLinea.getLinea());
                    mCallback.MoveraSRCD();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "setOnSubmitListener()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The dialog is dismissed and the entry cleared whatever happened, even after an
        // exception.
        ArtiDialogo.dismiss();
        Limpia();
    }

    /**
     * Called by the host to modify a line of page 1.
     */
    public void Modifica(int iLin, int iSub) {
        // The line is read fresh from the table, so the dialog shows what is stored.
        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLin, iSub);
        if (oPedidosLin == null) {
            Aviso("Modificación de linea", "Objeto Linea erróneo");
            return;
        }
        pcCodArt = oPedidosLin.getArticulo();
        pcPrese = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());
        if (leeArt(pcCodArt, pcPrese)) {
            etArticulo.setText(pcCodArt);
            etPrese.setText(pcPrese);
            // fcTeleventa is passed as cSRCD; "1" marks the line as coming from tele-sales.
            DialogoLin(oPedidosLin.getTeleventa(), "1", iLin, iSub);
        } else {
            Aviso("Modificación de linea", "Objeto Artículo erróneo");
        }
    }

    /**
     * Called by the host once the user confirmed on page 1. The line and its sublines leave the
     * document, and the stock and lots they moved are given back.
     */
    public void Anula(int iLin, int iSub) {
        try {
            oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLin, iSub);
            // A line that no longer exists leaves silently.
            if (oPedidosLin == null) return;
            // Outside orders the stock is reversed by passing zero as the new quantity and the
            // line's quantity, units and recu as the previous ones.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()))) {
                ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), 0, 0, oPedidosLin.getRecu(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu());
                // Lot stock is reversed in AlmaWW TRZ while the document is not numbered, and in
                // Almacen TRZ otherwise.
                if (oPedidosLin.getTrz().trim().equals("1")) {
                    if (pcShPedido.trim().equals("")) {
                        gestorALMAWWTRZ.AnulaLineaLotes(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getTipoDoc(), iLin, iSub, piDeciCan);
                    } else {
                        gestorALMATRZ.AnulaLineaLotes(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getTipoDoc(), iLin, iSub, piDeciCan);
                    }
                }
            }
            // The line's PedLinTRZ rows go whatever the document type.
            gestorPEDLINTRZ.AnulaLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLin, iSub);
            gestorPEDLIN.QuitaLin(pcShPedido, iLin, iSub, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            // Cancelling a main line walks its sublines from the last down; those with a lot key
            // are cancelled one by one so their stock comes back.
            if (iSub == 0) {
                for (int s = gestorPEDLIN.NumSubLineas(iLin, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero); s > 0; s--) {
                    PedidosLin oSub = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLin, s);
                    if (oSub != null && !oSub.getClaveLP().trim().equals("")) Anula(iLin, s); // the lot's sublines took stock; offer sublines did not
                }
                // The remaining sublines, such as offer sublines, are deleted without any stock
                // movement.
                gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLin);
            }
            // Every call redraws, including the nested ones for sublines.
            PintamosLinea(iLin);
        } catch (Exception e) {
            // Errors are shown in a dialog; changes made before the error stay written.
            Aviso("ERROR (Anula)", e.getMessage());
        }
    }

    /**
     * Writes the packaging tares on the line and leaves its residue group, type and amount in
     * piGrupoTR, piTipoTR and pdImpTR.
     */
    private void TarasYResiduos(PedidosLin oLinea) {
        // Tares default to 0 and their values to "0", so orders and a packaging setting of "0"
        // write zeros.
        float[] aTar = new float[6];
        String[] aTaV = {"0", "0", "0", "0", "0", "0"};
        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
            // The six packaging levels, warehouse, basic, logistic, commercial, consumer and
            // weight, are in the same order as the setters below.
            String[] aEnv = {oArticulo.getEAlm(), oArticulo.getEBas(), oArticulo.getELog(), oArticulo.getECom(), oArticulo.getECsm(), oArticulo.getEPes()};
            int[] aPrs = {oArticulo.getPreEAlm(), oArticulo.getPreEBas(), oArticulo.getPreELog(), oArticulo.getPreECom(), oArticulo.getPreECsm(), oArticulo.getPreEPes()};
            for (int i = 0; i < 6; i++) {
                // A blank or "-1" code means no packaging at that level; a packaging article that
                // cannot be read also leaves 0.
                if (!aEnv[i].trim().equals("") && !aEnv[i].trim().equals("-1")
                        && leeArtEnv(aEnv[i], String.format(Locale.getDefault(), "%03d", aPrs[i]))) {
                    aTar[i] = oArtEnv.getTara();
                    aTaV[i] = oArtEnv.getVArTara();
                }
            }
        }
        oLinea.setEnvAlmTar(aTar[0]);
        oLinea.setEnvBasTar(aTar[1]);
        oLinea.setEnvLogTar(aTar[2]);
        oLinea.setEnvComTar(aTar[3]);
        oLinea.setEnvCsmTar(aTar[4]);
        oLinea.setEnvPesTar(aTar[5]);
        oLinea.setEnvAlmTaV(aTaV[0]);
        oLinea.setEnvBasTaV(aTaV[1]);
        oLinea.setEnvLogTaV(aTaV[2]);
        oLinea.setEnvComTaV(aTaV[3]);
        oLinea.setEnvCsmTaV(aTaV[4]);
        oLinea.setEnvPesTaV(aTaV[5]);
        // Agent CAM character 8 other than "0" with the header's TipoTR or TR "0" carries no
        // residue.
        piGrupoTR = 0;
        piTipoTR = 0;
        pdImpTR = 0;
        // Trace: with CAM character 8 "0" the residue is always read; otherwise it is read only
        // when neither TipoTR nor TR is "0".
        if (oAgente.getCAM().substring(8, 9).trim().equals("0") || !(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
            piGrupoTR = oLinea.getGTR();
            oResiduos = gestorTR.leeGrupoTR(piGrupoTR);
            // An unknown group keeps the group number but leaves type and amount at 0.
            if (oResiduos != null) {
                piTipoTR = StringToInteger(oResiduos.getTipo());
                pdImpTR = oResiduos.getImporte();
            }
        }
    }

    /**
     * The header's merchandise discount goes onto a line with no discount, offer, special price
     * or promotion of its own, when cVar2 character 6 is not "0".
     */
    private void DtoPedido(PedidosLin oLinea) {
        // Every condition must hold: the setting is on, the header has a discount, Dos is "0", and
        // the line has no offer, special price or CoE of its own. The quantity must be negative on
        // "V" documents and positive on others, and there must be no discount, no promotion and no
        // supplier.
        if (!oGeneral.getcVar2().substring(6, 7).trim().equals("0") && oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")
                && (oLinea.getOfeCla().trim().equals("") || oLinea.getOfe().trim().equals("0"))
                && (oLinea.getPrECla().trim().equals("") || oLinea.getPrE().trim().equals("0"))
                && (oLinea.getCoECla().trim().equals("") || oLinea.getCoE().trim().equals("0"))
                && ((oPedidosCab.getTipoDoc().trim().equals("V") && oLinea.getCan() < 0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oLinea.getCan() > 0))
                && oLinea.getDto() == 0 && oLinea.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
            // Example: a header discount of 5 on a line of 3 units with no discount gives "%" 5.
            oLinea.setTDto("%");
            oLinea.setDto(oPedidosCab.getdDtoMer());
            oLinea.setProm(0);
            // With the setting "2" the line is marked as promotion 4; with any other value the
            // promotion stays 0.
            if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) oLinea.setProm(4);
        }
    }

    /**
     * Inserts the line as the next one of the document with its lots, moves the stock and audits
     * the discount and price exceptions. Returns the line number, 0 when nothing was written.
     */
    private int NuevaLinea(PedidosLin oLinea, boolean lExceDto, boolean lExcePre) {
        try {
            // Runs first because it sets the tares on oLinea and the residue fields the insert
            // reads.
            TarasYResiduos(oLinea);
            int iLineaLibre = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            // The next free number must be at most 999; above that nothing is written and 0 is
            // returned.
            if (iLineaLibre > 999) {
                Aviso("", "Máximo numero de lineas ya grabadas");
                return 0;
            }
            int iTipoIva = oArticulo.getTiva();
            String cTipoIva = oArticulo.getcTipoIva();
            if (piTivCli != -1) {
                iTipoIva = piTivCli;
                cTipoIva = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", piTivCli) + "100000", 40);
            }
            // Applied before cDtoLin so the discount it may add is the one formatted.
            DtoPedido(oLinea);
            String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(oLinea.getArticulo(), oLinea.getPress()));
            // An "I" discount is an amount, so it takes the price decimals; a percentage takes the
            // discount decimals.
            String cDtoLin = MdShared.FloatToString(oLinea.getDto(), oLinea.getTDto().trim().equals("I") ? piDeciPre : piDeciDto);
            // The subline is fixed at 0, and empty strings and zeros fill the columns this page
            // does not set.
            String cCommand = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,"
                    + "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,"
                    + "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,"
                    + "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,"
                    + "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,"
                    + "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,"
                    + "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,"
                    + "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,"
                    + "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,"
                    + "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,"
                    + "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,"
                    + "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,"
                    + "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,"
                    + "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva,  fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc ) VALUES ("
                    + "?,?,?,?,?,?,?,?,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                    + "'', ?, '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(cCommand, new Object[]{
                    gestorPEDLIN.siguienteID(), oLinea.getPed(), oLinea.getEje(), oLinea.getSer(), oLinea.getCen(), oLinea.getTer(),
                    MdShared.FloatToString(oLinea.getNum(), 0), iLineaLibre, oLinea.getArticulo(), oLinea.getPress(), oLinea.getSiPress(),
                    oLinea.getSiDOS(), oLinea.getDesc(), iTipoIva, oLinea.getTipArt(), oLinea.getSecc(), oLinea.getDiv(), oLinea.getFam(),
                    oLinea.getSf(), oLinea.getGru(), oLinea.getFab(), oLinea.getMar(), oLinea.getSiUnd(), oLinea.getMedi(),
                    MdShared.FloatToString(oLinea.getMulti(), 2), MdShared.FloatToString(oLinea.getUCom(), 0),
                    MdShared.FloatToString(oLinea.getULog(), 0), MdShared.FloatToString(oLinea.getULoB(), 0),
                    MdShared.FloatToString(oLinea.getCalB(), 0), MdShared.FloatToString(oLinea.getUAlm(), 2), oLinea.getUnd(),
                    MdShared.FloatToString(oLinea.getCANAlm(), 2), MdShared.FloatToString(oLinea.getCANBas(), 2),
                    MdShared.FloatToString(oLinea.getCANLog(), 2), MdShared.FloatToString(oLinea.getCANCom(), 2),
                    MdShared.FloatToString(oLinea.getCANCsm(), 2), MdShared.FloatToString(oLinea.getCan(), piDeciCan), oLinea.getEnvAlmCod(),
                    oLinea.getEnvAlmPrs(), MdShared.FloatToString(oLinea.getEnvAlmTar(), 2), oLinea.getEnvAlmTaV(),
                    MdShared.FloatToString(oLinea.getEnvAlmCan(), piDeciCan), oLinea.getEnvBasCod(), oLinea.getEnvBasPrs(),
                    MdShared.FloatToString(oLinea.getEnvBasTar(), 2), oLinea.getEnvBasTaV(),
                    MdShared.FloatToString(oLinea.getEnvBasCan(), piDeciCan), oLinea.getEnvLogCod(), oLinea.getEnvLogPrs(),
                    MdShared.FloatToString(oLinea.getEnvLogTar(), 2), oLinea.getEnvLogTaV(),
                    MdShared.FloatToString(oLinea.getEnvLogCan(), piDeciCan), oLinea.getEnvComCod(), oLinea.getEnvComPrs(),
                    MdShared.FloatToString(oLinea.getEnvComTar(), 2), oLinea.getEnvComTaV(),
                    MdShared.FloatToString(oLinea.getEnvComCan(), piDeciCan), oLinea.getEnvCsmCod(), oLinea.getEnvCsmPrs(),
                    MdShared.FloatToString(oLinea.getEnvCsmTar(), 2), oLinea.getEnvCsmTaV(),
                    MdShared.FloatToString(oLinea.getEnvCsmCan(), piDeciCan), oLinea.getEnvPesCod(), oLinea.getEnvPesPrs(),
                    MdShared.FloatToString(oLinea.getEnvPesTar(), 2), oLinea.getEnvPesTaV(),
                    MdShared.FloatToString(oLinea.getEnvPesCan(), piDeciCan), MdShared.FloatToString(oLinea.getTara(), piDeciCan),
                    MdShared.FloatToString(oLinea.getPrecio(), piDeciPre), oLinea.getTDto(), cDtoLin, oLinea.getDtoPP(),
                    MdShared.FloatToString(oLinea.getIPV(), 6), piGrupoTR, piTipoTR, MdShared.FloatToString(pdImpTR, 6), oLinea.getEsEnv(),
                    oLinea.getDep(), oLinea.getFia(), MdShared.FloatToString(oLinea.getFianza(), 2), MdShared.FloatToString(oLinea.getPesAlm(), 3),
                    MdShared.FloatToString(oLinea.getPesLog(), 3), MdShared.FloatToString(oLinea.getPesCom(), 3),
                    MdShared.FloatToString(oLinea.getPesCsm(), 3), MdShared.FloatToString(oLinea.getVolAlm(), 3),
                    MdShared.FloatToString(oLinea.getVolLog(), 3), MdShared.FloatToString(oLinea.getVolCom(), 3),
                    MdShared.FloatToString(oLinea.getVolCsm(), 3), oLinea.getProm(), oLinea.getRet(), oLinea.getCoE(), oLinea.getCoECla(),
                    oLinea.getCoETip(), MdShared.FloatToString(oLinea.getCoEVal(), 3), oLinea.getCoEApli(),
                    MdShared.FloatToString(oLinea.getCoEPreRES(), 3), oLinea.getCoETipRES(), MdShared.FloatToString(oLinea.getCoEDtoRES(), 3),
                    MdShared.FloatToString(oLinea.getCoEPreAJU(), 3), oLinea.getCoELab(), oLinea.getOfe(), oLinea.getOfeCla(), oLinea.getOfeTip(),
                    MdShared.FloatToString(oLinea.getOfeValor(), 3), MdShared.FloatToString(oLinea.getOfeAdi(), 3), oLinea.getOfeApli(),
                    MdShared.FloatToString(oLinea.getOfePreRES(), 3), oLinea.getOfeTipRES(), MdShared.FloatToString(oLinea.getOfeDtoRES(), 3),
                    oLinea.getOfeLabel(), oLinea.getPrE(), oLinea.getPrECla(), oLinea.getPrETipo(), MdShared.FloatToString(oLinea.getPrEVal(), 3),
                    MdShared.FloatToString(oLinea.getPrEAdi(), 3), oLinea.getTrz(), oLinea.getRecu(), oLinea.getForNum(),
                    MdShared.FloatToString(oLinea.getPrTarifa(), piDeciPre), oLinea.getInci(), oLinea.getUltVta(),
                    MdShared.FloatToString(oLinea.getUndCan(), 4), MdShared.FloatToString(oLinea.getUndTol(), 4),
                    MdShared.FloatToString(oLinea.getTamU(), 6), MdShared.FloatToString(oLinea.getTamC(), 6),
                    MdShared.FloatToString(oLinea.getPrAju(), piDeciPre), oLinea.getTeleventa(), oLinea.getClaveLP(), getArguments().getString("Hoja", ""), oLinea.getDesc1(),
                    oLinea.getcPrEApliFra(), cTipoIva, cClaseART, oLinea.getFcClaveAP(), MdShared.floatToString(oLinea.getdPrEExterna(), 5),
                    oLinea.getcPrERefeEsta(), oLinea.getiReserva(), oLinea.getcProvision(), oLinea.getcExclusivo()});
            // Lots are written after the row, under the line number just taken.
            GrabaLotes(oLinea, iLineaLibre, 0);
            // Orders move no stock; other documents move the full quantity, with nothing before
            // it.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oLinea.getCan(), oLinea.getUnd(), oLinea.getRecu(), 0, 0, "R");
            }
            // Audits run after the insert so they can cite the line number.
            if (lExceDto) Audita(979, oLinea, iLineaLibre);
            if (lExcePre) Audita(978, oLinea, iLineaLibre);
            return iLineaLibre;
        } catch (Exception e) {
            // Any error shows a dialog and returns 0, so no redraw follows.
            Aviso("ERROR (NuevaLinea)", e.getMessage());
            return 0;
        }
    }

    /**
     * Rewrites a line already in the document, its lots and the stock it moved.
     */
    private boolean RegrabaLinea(PedidosLin oLinea) {
        try {
            // Same order as NuevaLinea: tares and residues, then the header discount, then
            // formatting.
            TarasYResiduos(oLinea);
            DtoPedido(oLinea);
            String cDtoLin = MdShared.FloatToString(oLinea.getDto(), oLinea.getTDto().trim().equals("I") ? piDeciPre : piDeciDto);
            // Only quantities, prices, discounts, offers and lot flags are rewritten; the article,
            // its description and classification stay as inserted, and fcTeleventa is set to '0'.
            String cCommand = "UPDATE PedidosLin SET fiUnd = ?, fdCANAlm = ?"
                    + ", fdCANBas = ?, fdCANLog = ?"
                    + ", fdCANCom = ?, fdCANCsm = ?"
                    + ", fdCan = ?"
                    + ", fdEnvAlmTar = ?, fdEnvBasTar = ?"
                    + ", fdEnvLogTar = ?, fdEnvComTar = ?"
                    + ", fdEnvCsmTar = ?, fdEnvPesTar = ?"
                    + ", fdTara = ?, fdPrecio = ?"
                    + ", fcTDto = ?, fdDto = ?, fcDtoPP = ?, fdIPV = ?"
                    + ", fiGTR = ?, fiTR = ?, fdITR = ?"
                    + ", fcEsEnv = ?, fcDep = ?, fcFia = ?, fdFia = ?"
                    + ", fiProm = ?, fcRet = ?, fcCoE = ?, fcCoECla = ?, fiCoETip = ?"
                    + ", fdCoEVal = ?, fiCoEApli = ?"
                    + ", fdCoEPreRES = ?, fcCoETipRES = ?, fdCoEDtoRES = ?"
                    + ", fdCoEPreAJU = ?, fcCoELab = ?, fcOfe = ?, fcOfeCla = ?, fiOfeTip = ?"
                    + ", fdOfeValor = ?, fdOfeAdi = ?"
                    + ", fiOfeApli = ?, fdOfePreRES = ?"
                    + ", fcOfeTipRES = ?, fdOfeDtoRES = ?, fcOfeLabel = ?, fcPrE = ?, fcPrECla = ?, fiPrETipo = ?"
                    + ", fdPrEVal = ?, fdPrEAdi = ?"
                    + ", fcTrz = ?, fcRecu = ?, fcForNum = ?, fcInci = ?, fdUndCan = ?, fdUndTol = ?"
                    + ", fdTamU = ?, fdTamC = ?"
                    + ", fdPrAju = ?, fcTeleventa = '0', fcPrEApliFra = ?, fcDesc1 = ?, fcClaveAP = ?"
                    + ", fdPrEExterna = ?, fcPrERefeEsta = ?, fiReserva = ?"
                    + ", fcProvision = ?, fcDepoExc = ?"
                    + " WHERE fcPed = ? AND fiEje = ? AND fcSer = ? AND fiCen = ? AND fiTer = ?"
                    + " AND fdNum = ? AND fiLinea = ? AND fiSubLinea = ?";
            db.execSQL(cCommand, new Object[]{
                    oLinea.getUnd(), MdShared.FloatToString(oLinea.getCANAlm(), 2), MdShared.FloatToString(oLinea.getCANBas(), 2),
                    MdShared.FloatToString(oLinea.getCANLog(), 2), MdShared.FloatToString(oLinea.getCANCom(), 2),
                    MdShared.FloatToString(oLinea.getCANCsm(), 2), MdShared.FloatToString(oLinea.getCan(), piDeciCan),
                    MdShared.FloatToString(oLinea.getEnvAlmTar(), 2), MdShared.FloatToString(oLinea.getEnvBasTar(), 2),
                    MdShared.FloatToString(oLinea.getEnvLogTar(), 2), MdShared.FloatToString(oLinea.getEnvComTar(), 2),
                    MdShared.FloatToString(oLinea.getEnvCsmTar(), 2), MdShared.FloatToString(oLinea.getEnvPesTar(), 2),
                    MdShared.FloatToString(oLinea.getTara(), piDeciCan), MdShared.FloatToString(oLinea.getPrecio(), piDeciPre), oLinea.getTDto(),
                    cDtoLin, oLinea.getDtoPP(), MdShared.FloatToString(oLinea.getIPV(), 6), piGrupoTR, piTipoTR, MdShared.FloatToString(pdImpTR, 6),
                    oLinea.getEsEnv(), oLinea.getDep(), oLinea.getFia(), MdShared.FloatToString(oLinea.getFianza(), 2), oLinea.getProm(),
                    oLinea.getRet(), oLinea.getCoE(), oLinea.getCoECla(), oLinea.getCoETip(), MdShared.FloatToString(oLinea.getCoEVal(), 3),
                    oLinea.getCoEApli(), MdShared.FloatToString(oLinea.getCoEPreRES(), 3), oLinea.getCoETipRES(),
                    MdShared.FloatToString(oLinea.getCoEDtoRES(), 3), MdShared.FloatToString(oLinea.getCoEPreAJU(), piDeciPre), oLinea.getCoELab(),
                    oLinea.getOfe(), oLinea.getOfeCla(), oLinea.getOfeTip(), MdShared.FloatToString(oLinea.getOfeValor(), 3),
                    MdShared.FloatToString(oLinea.getOfeAdi(), 3), oLinea.getOfeApli(), MdShared.FloatToString(oLinea.getOfePreRES(), 3),
                    oLinea.getOfeTipRES(), MdShared.FloatToString(oLinea.getOfeDtoRES(), 3), oLinea.getOfeLabel(), oLinea.getPrE(),
                    oLinea.getPrECla(), oLinea.getPrETipo(), MdShared.FloatToString(oLinea.getPrEVal(), 3),
                    MdShared.FloatToString(oLinea.getPrEAdi(), 3), oLinea.getTrz(), oLinea.getRecu(), oLinea.getForNum(), oLinea.getInci(),
                    MdShared.FloatToString(oLinea.getUndCan(), 4), MdShared.FloatToString(oLinea.getUndTol(), 4),
                    MdShared.FloatToString(oLinea.getTamU(), 6), MdShared.FloatToString(oLinea.getTamC(), 6),
                    MdShared.FloatToString(oLinea.getPrAju(), piDeciPre), oLinea.getcPrEApliFra(), oLinea.getDesc1(), oLinea.getFcClaveAP(),
                    MdShared.floatToString(oLinea.getdPrEExterna(), 5), oLinea.getcPrERefeEsta(), oLinea.getiReserva(), oLinea.getcProvision(),
                    oLinea.getcExclusivo(), oLinea.getPed(), oLinea.getEje(), oLinea.getSer(), oLinea.getCen(), oLinea.getTer(),
                    MdShared.FloatToString(oLinea.getNum(), 0), oLinea.getLinea(), oLinea.getSubLinea()});
            // The old lot stock is reversed first, and only outside orders.
            if (oLinea.getTrz().trim().equals("1") && !oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (pcShPedido.trim().equals("")) {
                    gestorALMAWWTRZ.AnulaLineaLotes(oLinea.getPed(), oLinea.getEje(), oLinea.getSer(), oLinea.getCen(), oLinea.getTer(), oLinea.getNum(), oPedidosCab.getTipoDoc(), oLinea.getLinea(), oLinea.getSubLinea(), piDeciCan);
                } else {
                    gestorALMATRZ.AnulaLineaLotes(oLinea.getPed(), oLinea.getEje(), oLinea.getSer(), oLinea.getCen(), oLinea.getTer(), oLinea.getNum(), oPedidosCab.getTipoDoc(), oLinea.getLinea(), oLinea.getSubLinea(), piDeciCan);
                }
            }
            // The old PedLinTRZ rows are removed before GrabaLotes writes those now in TmpONE.
            if (oLinea.getTrz().trim().equals("1")) {
                gestorPEDLINTRZ.AnulaLinea(oLinea.getPed(), oLinea.getEje(), oLinea.getSer(), oLinea.getCen(), oLinea.getTer(), oLinea.getNum(), oLinea.getLinea(), oLinea.getSubLinea());
            }
            GrabaLotes(oLinea, oLinea.getLinea(), oLinea.getSubLinea());
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                // Televenta lines had moved no stock yet.
                if (oLinea.getTeleventa().trim().equals("1")) {
                    // oLinea still carries the fcTeleventa value from before the update, not the
                    // '0' just written.
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oLinea.getCan(), oLinea.getUnd(), oLinea.getRecu(), 0, 0, "R");
                } else {
                    // The previous values saved by DialogoLin let the manager replace the old
                    // movement, so DialogoLin must have opened this same line.
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oLinea.getCan(), oLinea.getUnd(), oLinea.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
                }
            }
            return true;
        } catch (Exception e) {
            Aviso("ERROR (RegrabaLinea)", e.getMessage());
            return false;
        }
    }

    /**
     * The lots the line dialog left in TmpONE become the line's PedLinTRZ rows; outside orders
     * they also move the lot stock. TmpONE is emptied afterwards.
     */
    private void GrabaLotes(PedidosLin oLinea, int iLin, int iSub) {
        // Nothing is written unless the article and the line both have lots and the traceability
        // type is not "0"; on this return TmpONE is left as it is.
        if (!oArticulo.getTrz().trim().equals("1") || pcTipoTRZ.trim().equals("0") || !oLinea.getTrz().trim().equals("1")) return;
        // TmpONE columns used: 4 lot, 5–8 the four dates, 11 quantity and 12 units.
        Cursor rdr = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
        if (rdr.moveToFirst()) {
            do {
                // Each lot row takes the document's next TRZ number.
                int iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oLinea.getPed(), oLinea.getEje(), oLinea.getSer(), oLinea.getCen(), oLinea.getTer(), oLinea.getNum());
                // fdTRZSin is written as 0, and the lot is stored padded to 20 by MdShared.LoteBD.
                db.execSQL("INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum,"
                                + " fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES ("
                                + "?,?,?,?,?,?,?,?,?,?,?,0,?,?,?,?,?,?)",
                        new Object[]{gestorPEDLINTRZ.siguienteID(), oLinea.getPed(), oLinea.getEje(), oLinea.getSer(), oLinea.getCen(), oLinea.getTer(),
                                MdShared.FloatToString(oLinea.getNum(), 0), iLin, iSub, iLineaLibreTRZ, rdr.getInt(12),
                                MdShared.FloatToString(rdr.getFloat(11), piDeciCan), MdShared.LoteBD(rdr.getString(4).trim(), 20), rdr.getString(5),
                                rdr.getString(6), rdr.getString(7), rdr.getString(8)});
                // Outside orders each lot also moves its own lot stock.
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), rdr.getFloat(11), rdr.getInt(12), oLinea.getRecu(),
                            rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8));
                }
            } while (rdr.moveToNext());
        }
        rdr.close();
        // All TmpONE rows are deleted, so the next line starts with no lots.
        db.delete("TmpONE", null, null);
    }

    /**
     * A discount exception is audited as 979 and a price exception as 978, with the position when
     * GPS is on.
     */
    private void Audita(int iCodigo, PedidosLin oLinea, int iLin) {
        // The text joins line, article and presentation, quantity, price and discount, each
        // formatted with the document's decimals.
        String cComAudi = "Lin:" + String.format(Locale.getDefault(), "%03d", iLin) + " Art:" + oLinea.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oLinea.getPress())
                + " Can:" + MdShared.fFormataVer(oLinea.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(oLinea.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oLinea.getDto(), piDeciDto).trim();
        // Cut or padded to exactly 40 characters, so a long text loses its end, the discount
        // first.
        cComAudi = MdShared.RPAD(cComAudi, 40).substring(0, 40);
        // The GPS service is created on the first audit, and only when the GPS setting is on.
        if (plshServicioGPS && ServGPS == null) ServGPS = new ServicioGPS(getActivity());
        // The position is recorded only when it can be obtained; otherwise the audit is written
        // without it.
        if (ServGPS != null && ServGPS.canGetLocation()) {
            gestorAUDIGPS.Graba(iCodigo, oPedidosCab.getCliente(), oPedidosCab.getDE(), 0, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
        } else {
            gestorAUDI.Graba(iCodigo, oPedidosCab.getCliente(), oPedidosCab.getDE(), 0, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
        }
    }

    /**
     * The code "***" never moves stock. A document not yet numbered moves AlmaWW, anything else
     * Almacen.
     */
    private void ActuExistencias(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes) {
        // The new quantity, units and recu come first, then the previous ones; a new line passes
        // zeros and "R" as its previous values.
        if (!cArti.trim().equals("***")) {
            if (pcShPedido.trim().equals("")) {
                gestorALMAWW.ActuAlmaWW(cArti, iPres, oPedidosCab.getDos(), dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, piDeciCan);
            } else {
                gestorALMA.ActuAlmacen(cArti, iPres, oPedidosCab.getDos(), dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, piDeciCan);
            }
        }
    }

    private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan, int iUnd, String cRecu, String cLote, String cFcad, String cFCon, String cFEnv, String cFab) {
        // The same store choice as ActuExistencias: AlmaWW TRZ while pcShPedido is blank, Almacen
        // TRZ otherwise.
        if (!cArti.trim().equals("***")) {
            if (pcShPedido.trim().equals("")) {
                gestorALMAWWTRZ.ActuAlmaTRZ(cArti, iPres, cLote, cFcad, cFCon, cFEnv, cFab, dCan, iUnd, 0f, cRecu, 0, 0, 0f, oPedidosCab.getTipoDoc(), "R", piDeciCan, "0");
            } else {
                gestorALMATRZ.ActuAlmaTRZ(cArti, iPres, cLote, cFcad, cFCon, cFEnv, cFab, dCan, iUnd, 0f, cRecu, 0, 0, 0f, oPedidosCab.getTipoDoc(), "R", piDeciCan, "0");
            }
        }
    }

    public boolean AbrirBD() {
        // A new helper is created on each call, as onActivityResult needs after Salida.
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            // On failure a toast shows and onCreateView finishes the activity.
            return false;
        }
        return true;
    }

    public void leeParametros() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShEmpresa = prefe.getString("empresa", "");
        pcshDelegacion = prefe.getString("delegacion", "");
        pcShLicencia = prefe.getString("licencia", "");
        plshServicioGPS = prefe.getBoolean("sdGPS", false);
        plSimple = prefe.getBoolean("simple", false);
        plFirma = prefe.getBoolean("Firma", false);
        plTieneWS = prefe.getBoolean("tieneWS", false);
        // Built from the "externa" host, the "puertoWS" port and the "nombreWS" path, which has
        // its own default; an empty host still yields a URL.
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
    }

    private void CargaGestores() {
        // Every manager takes the current db, so this must follow AbrirBD.
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorPEDCAB = new GestorPedCAB(db);
        gestorPEDLIN = new GestorPedLIN(db);
        gestorPEDLINTRZ = new GestorPedLinTRZ(db);
        gestorART = new GestorArt(db);
        gestorCLI = new GestorCliente(db);
        gestorAUDI = new GestorAuditoria(db);
        gestorAUDIGPS = new GestorAuditoriaGPS(db);
        gestorONE = new GestorTmpONE(db);
        gestorALMA = new GestorAlmacen(db);
        gestorALMATRZ = new GestorAlmacenTRZ(db);
        gestorALMAWW = new GestorAlmaWW(db);
        gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
        gestorOFERTA = new GestorOfertas(db);
        gestorPROMEXT = new GestorPromExt(db);
        gestorRENTA = new GestorRenta(db);
        gestorTR = new GestorResiduos(db);
        gestorTMPIVAS = new GestorTmpIvas(db);
    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception e) {
            return false;
        }
        return oGeneral != null;
    }

    private boolean CargaAgente() {
        try {
            // The agent code comes from the generals, so CargaGenerales must run first.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            return false;
        }
        return oAgente != null;
    }

    private boolean CargaCAB() {
        try {
            // The header is read with the static key, and a missing row makes onCreateView close
            // the activity.
            oPedidosCab = gestorPEDCAB.leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
        } catch (Exception e) {
            return false;
        }
        return oPedidosCab != null;
    }

    /**
     * A new client ("NUEVO CLIE") has no CLIENTES row; oCliente then stays null.
     */
    private void CargaCliente() {
        try {
            // DE is passed as plain integer text, e.g. "2".
            oCliente = gestorCLI.leeCliente(pcCliente, String.format(Locale.getDefault(), "%d", piDE));
        } catch (Exception e) {
            oCliente = null;
        }
    }

    private void CerrarActivity(String cMensa) {
        // Finishes without setting a result.
        Toast.makeText(getActivity(), cMensa, Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    private void AVISOMENSAJE(String cMensaje, String cMensaje2, String cMensaje3) {
        // A separate activity that is not waited for, so the caller goes on, for example with
        // Limpia, at once.
        Intent i = new Intent(getActivity(), FrmMensaje.class);
        i.putExtra("titulo", "AVISO");
        i.putExtra("tv1", cMensaje);
        i.putExtra("tv2", cMensaje2);
        i.putExtra("tv3", cMensaje3);
        i.putExtra("Ventana", "FrmLineas");
        startActivity(i);
    }

    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A blank title shows the app name, and the dialog can only be closed with ACEPTAR.
        builder.setTitle(cTitu.trim().equals("") ? getString(R.string.app_name) : cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private int StringToInteger(String cValor) {
        try {
            // Commas become dots before parsing, so any decimal text fails: "12" gives 12, "1,5"
            // gives 0, and null gives 0.
            return Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (Exception e) {
            return 0;
        }
    }
}
