/*
 * Loads one of three histories for a client and delegation from a SOAP web service: consumptions,
 * invoices, or the lines of one invoice, as chosen by the "iLis" extra. onCreate reads the extras
 * and builds the service URL from the "parametros" preferences. llamada then shows a blocking
 * progress dialog and starts one asynchronous call, with this activity registered to receive its
 * result. Each success callback rebuilds its own list from the SOAP rows, sets an adapter and
 * calls FinLista. Each error callback goes to AvisoError. Both paths close the dialog.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jalvolix.WeService.WSAdapters.WSConsumosAdapter;
import jalvolix.WeService.WSAdapters.WSHisFacAdapter;
import jalvolix.WeService.WSAdapters.WSLinPedListAdapter;
import jalvolix.WeService.WSBeans.WSEstCli;
import jalvolix.WeService.WSBeans.WSHisFac;
import jalvolix.WeService.WSBeans.WSLineaVta;
import jalvolix.WeService.WSHistConsumos;
import jalvolix.WeService.WSHistFacturas;
import jalvolix.WeService.WSLeeDoc;

/**
 * A client's history read online from the office: iLis 1 the consumptions, iLis 2 the invoices
 * (each with a button that reopens this screen with iLis 3), iLis 3 the lines of the invoice
 * passed as "factura". The history runs from 1 January of last year to today.
 */
public class FrmListaConsuCli extends Activity implements WSHistConsumos.AsyncResponse,
        WSHistFacturas.AsyncResponse, WSLeeDoc.AsyncResponse {

    private TextView tvTitulo;
    private ListView lvLista;
    private Button btnSalir;
    private ProgressDialog progress;

    /**
     * Client code, delegation number and list kind come from the intent extras; URL, company and
     * delegation come from shared preferences.
     */
    private String pcCli, pcShURL, pcShEmpresa, pcShDelegacion;
    private int piDE, piLis;
    /**
     * Read only in the invoice-lines case, so it must be present whenever iLis is neither 1 nor 2,
     * or llamada throws on the null.
     */
    private WSHisFac oFactura;

    /**
     * Each list is final and is cleared at the start of its callback, so a repeated result
     * replaces the rows instead of appending duplicates.
     */
    private final ArrayList<WSEstCli> lista_consumos = new ArrayList<WSEstCli>();
    private final ArrayList<WSHisFac> lista_facturas = new ArrayList<WSHisFac>();
    private final ArrayList<WSLineaVta> lista_lineas = new ArrayList<WSLineaVta>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listaconsucli);

        tvTitulo = (TextView) findViewById(R.id.tvTitulo);
        lvLista = (ListView) findViewById(R.id.listView1);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The screen must be started with extras, because getExtras returns null otherwise and the
        // next line would throw.
        Bundle bundle = getIntent().getExtras();
        pcCli = bundle.getString("cCli", "");
        piDE = bundle.getInt("iDE", 0);
        // A missing "iLis" defaults to 1, the consumption list.
        piLis = bundle.getInt("iLis", 1);
        oFactura = bundle.getParcelable("factura");

        // Created before llamada because llamada shows it and every callback path dismisses it.
        progress = new ProgressDialog(this);
        leeParametros();
        llamada();
    }

    public void leeParametros() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShEmpresa = prefe.getString("empresa", "");
        pcShDelegacion = prefe.getString("delegacion", "");
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
    }

    private void llamada() {
        Calendar oHoy = Calendar.getInstance();
        SimpleDateFormat oFormato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cHaFea = oFormato.format(oHoy.getTime());
        // If today falls in year Y, the range runs from "01/01/(Y-1)" to today, both in
        // dd/MM/yyyy.
        String cDeFea = "01/01/" + (oHoy.get(Calendar.YEAR) - 1);
        // The company and delegation preferences must hold integers; an empty or non-numeric value
        // throws NumberFormatException before the dialog appears.
        int iEmp = Integer.parseInt(pcShEmpresa);
        int iDel = Integer.parseInt(pcShDelegacion);

        progress.setTitle("Cargando Información....");
        progress.setMessage("Por favor espere.......");
        // Not cancelable, so the screen stays blocked until a success or error callback dismisses
        // it.
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        if (piLis == 1) {
            // %03d pads the delegation, so client "C1 " with delegation 7 shows "Histórico de
            // consumos C1/007".
            tvTitulo.setText("Histórico de consumos " + pcCli.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE));
            // Besides the date range, the consumption call also receives the current year.
            WSHistConsumos ws = new WSHistConsumos(pcShURL, this, iEmp, iDel, oHoy.get(Calendar.YEAR), piDE, pcCli, cDeFea, cHaFea);
            // The callback target is assigned before execute, so it is already set when the task
            // reports back.
            ws.respuestaWS = this;
            ws.execute();
        } else if (piLis == 2) {
            tvTitulo.setText("Histórico de facturas " + pcCli.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE));
            WSHistFacturas ws = new WSHistFacturas(pcShURL, this, iEmp, iDel, piDE, pcCli, cDeFea, cHaFea);
            ws.respuestaWS = this;
            ws.execute();
        } else {
            // Any iLis other than 1 or 2 lands here and reads the document keys from the invoice
            // passed in.
            tvTitulo.setText("Factura " + oFactura.getPcNum().trim() + "  " + oFactura.getPcFea().trim());
            WSLeeDoc ws = new WSLeeDoc(pcShURL, this, iEmp, iDel, oFactura.getPiEje(), oFactura.getPcSer(),
                    oFactura.getPiCen(), oFactura.getPiTer(), oFactura.getPdNum(), "F");
            ws.respuestaWS = this;
            ws.execute();
        }
    }

    /**
     * Row columns in the order of WSEstCli's fields: article, presentation, name, two more names,
     * units, quantity, amount.
     */
    @Override
    public void FinalCorrectoConsumos(SoapObject tmpEstCli) {
        lista_consumos.clear();
        // A null result skips the loop, leaving an empty list that FinLista reports as "No hay
        // datos"; each row needs at least 8 properties, or getProperty fails.
        for (int i = 0; tmpEstCli != null && i < tmpEstCli.getPropertyCount(); i++) {
            SoapObject fila = (SoapObject) tmpEstCli.getProperty(i);
            WSEstCli oEst = new WSEstCli();
            oEst.setcArt(fila.getProperty(0).toString());
            oEst.setcPrs(fila.getProperty(1).toString());
            oEst.setcNom(fila.getProperty(2).toString());
            oEst.setcNom1(fila.getProperty(3).toString());
            oEst.setcNom2(fila.getProperty(4).toString());
            oEst.setcUnd(fila.getProperty(5).toString());
            oEst.setcCanti(fila.getProperty(6).toString());
            oEst.setcImpor(fila.getProperty(7).toString());
            lista_consumos.add(oEst);
        }
        lvLista.setAdapter(new WSConsumosAdapter(this, lista_consumos));
        FinLista(lista_consumos.size());
    }

    /**
     * Row columns in the order of WSHisFac's constructor.
     */
    @Override
    public void FinalCorrectoFacturas(SoapObject tmpFac) {
        lista_facturas.clear();
        for (int i = 0; tmpFac != null && i < tmpFac.getPropertyCount(); i++) {
            SoapObject fila = (SoapObject) tmpFac.getProperty(i);
            // Columns 3 and 4 must parse as floats and columns 5 to 7 as integers, or
            // NumberFormatException escapes the callback.
            lista_facturas.add(new WSHisFac(fila.getProperty(0).toString(), fila.getProperty(1).toString(),
                    fila.getProperty(2).toString(), Float.parseFloat(fila.getProperty(3).toString()),
                    Float.parseFloat(fila.getProperty(4).toString()), Integer.parseInt(fila.getProperty(5).toString()),
                    Integer.parseInt(fila.getProperty(6).toString()), Integer.parseInt(fila.getProperty(7).toString())));
        }
        lvLista.setAdapter(new WSHisFacAdapter(this, lista_facturas));
        FinLista(lista_facturas.size());
    }

    /**
     * Rows of tmpLinVta, 36 columns in the order of WSLineaVta's constructor: 8 integers, 14
     * texts, 12 decimals and 2 logicals.
     */
    @Override
    public void FinalCorrectoLeeDoc(SoapObject pLinVta, SoapObject pLVTRZ, SoapObject pLinEnv) {
        lista_lineas.clear();
        for (int i = 0; pLinVta != null && i < pLinVta.getPropertyCount(); i++) {
            SoapObject f = (SoapObject) pLinVta.getProperty(i);
            // Copies the 36 columns first: indexes 0 to 7 are parsed as integers, 8 to 21 are kept
            // as text, 22 to 33 are parsed as floats and 34 to 35 as booleans.
            String[] c = new String[36];
            for (int j = 0; j < 36; j++) {
                c[j] = f.getProperty(j).toString();
            }
            // The two logicals are trimmed because Boolean.parseBoolean gives true only for "true"
            // in any case, so a padded " true" would read as false.
            lista_lineas.add(new WSLineaVta(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]),
                    Integer.parseInt(c[3]), Integer.parseInt(c[4]), Integer.parseInt(c[5]), Integer.parseInt(c[6]),
                    Integer.parseInt(c[7]), c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17], c[18],
                    c[19], c[20], c[21], Float.parseFloat(c[22]), Float.parseFloat(c[23]), Float.parseFloat(c[24]),
                    Float.parseFloat(c[25]), Float.parseFloat(c[26]), Float.parseFloat(c[27]), Float.parseFloat(c[28]),
                    Float.parseFloat(c[29]), Float.parseFloat(c[30]), Float.parseFloat(c[31]), Float.parseFloat(c[32]),
                    Float.parseFloat(c[33]), Boolean.parseBoolean(c[34].trim()), Boolean.parseBoolean(c[35].trim())));
        }
        // Unlike the other two adapters, this one takes the list before the context.
        lvLista.setAdapter(new WSLinPedListAdapter(lista_lineas, this));
        FinLista(lista_lineas.size());
    }

    /**
     * Shared end of every successful load: it closes the dialog and, when there are no rows, shows
     * a message while the empty adapter remains set.
     */
    private void FinLista(int iFilas) {
        progress.dismiss();
        if (iFilas == 0) {
            Toast.makeText(this, "No hay datos", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void FinalErrorConsumos(String cError) {
        AvisoError(cError);
    }

    @Override
    public void FinalErrorFacturas(String cError) {
        AvisoError(cError);
    }

    @Override
    public void FinalErrorLeeDoc(String cError) {
        AvisoError(cError);
    }

    /**
     * Closes the dialog and shows the service's error text; the list keeps whatever adapter it
     * had, which is none on the first load, because only the success callbacks change it.
     */
    private void AvisoError(String cError) {
        progress.dismiss();
        Toast.makeText(this, cError, Toast.LENGTH_LONG).show();
    }
}
