package jalvolix.uti;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.adapters.CustomSeekBar;
import jalvolix.adapters.ListViewPromAdapter;
import jalvolix.app.R;
import jalvolix.beans.Articulo;
import jalvolix.beans.Combo;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PromoDirRefes;

/**
 * Dialog fragment for an article line; it also receives results from the TRZ, text, EAN and Previ
 * dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    private EditText etAlm, etBas, etLog, etCom, etUnd, etCan, etPrec, etDifeDto, etDto, etImporte, etLote;
    private Button btnMenos, btnDto, btnPrE, btnProm, btnOfe, btnCoe, btnEstad, btnTexto, btnTRZ;
    Button btAceptar;
    private CheckBox chkCoe, chkOfe, chkPre;
    Spinner spmotivo, spReferen, spInci;
    private TextView lblExi;
    ComboAdapter adap;
    ListViewPromAdapter adapterprom;
    private ListView lvPromociones;
    private PromoDirRefes oPromRefe;
    private Combo oComboRefe;
    private ScrollView svPromo;
    private LinearLayout lyTRZ, lyRenta;
    private CustomSeekBar seekbar;
    public SQLiteDatabase db;
    public Articulo oArticulo;
    public int piDeciPre, piDeciCan, piTarifa, piShEjercicio, piShCentro;
    public boolean  plFicha, plYaGrabada;
    public String pcShPedido, pcShEmisor, pcShSerie;
    public float pdShNumero;
    private Dialog customDialog = null;
    private String pcCECla = "", pcOfCla = "",pcPreCla = "";
    public float pdDifeDTOM = 0;
    public int piProm = 0;
    private boolean plModCan, plForzarTarifa;
    /**
     * "0" matches no tariff column, so below-box quantities fall back to BuscaTarifa.
     */
    private String pcTarSegunCaja = "0";

    public interface onSubmitListener {
        void setOnSubmitListener(String cAccion, PedidosLin oLinea, boolean lGrabar, boolean lCerrar);
    }

    /**
     * Every optional control starts hidden, so only those later made visible take part in checks
     * that test visibility.
     */
    private void OcultaCampos() {  // Ocultamos los campos opcionales
        lyTRZ.setVisibility(View.GONE);
        lyRenta.setVisibility(View.GONE);
        lblExi.setVisibility(View.GONE);
        etDto.setVisibility(View.GONE);
        etLote.setVisibility(View.GONE);
        btnDto.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);
        btnProm.setVisibility(View.GONE);
        btnMenos.setVisibility(View.GONE);
        btnEstad.setVisibility(View.GONE);
        btnTexto.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);
        chkCoe.setVisibility(View.GONE);
        chkOfe.setVisibility(View.GONE);
        chkPre.setVisibility(View.GONE);
        seekbar.setVisibility(View.GONE);
        spInci.setVisibility(View.GONE);
        spmotivo.setVisibility(View.GONE);
    }

    /**
     * Importe is units times price, and the difference is pdDifeDTOM minus importe. For example, 3
     * units at 2.50 give 7.50, and with pdDifeDTOM at 10 the difference is 2.50. On failure only
     * the importe is reset to 0; the difference keeps its previous text.
     */
    private void CalcImporte() {
        try {
            float dImporte = 0;
            dImporte = MdShared.bMultiplica(StringTofloat(etUnd.getText().toString()),StringTofloat(etPrec.getText().toString()));
            etImporte.setText(fFormataVer(dImporte,2));

            float dDife = 0;
            dDife = MdShared.bResta(pdDifeDTOM, dImporte);
            etDifeDto.setText(fFormataVer(dDife,2));
        } catch (Exception e) {
            etImporte.setText(fFormataVer(0,2));
            Toast.makeText(getActivity(),"CalcImporte)" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Price is only recalculated when nothing has fixed it already. A saved line keeps its price
     * unless the quantity was modified, unless plFicha is set. A visible, checked special-price,
     * offer or promotion-price box whose key is not blank also keeps the price, and so does any
     * nonzero piProm.
     */
    private void CalcTarifa() {
        float dCan = 0, dCaja = 0,dNuevoPrec = 0;
        boolean lOk = true;

        if (plFicha) {lOk = true;} else {
            if(plYaGrabada) {
                if(plModCan) {
                    lOk = true;
                }else{
                    lOk = false;
                }
            }
        }

        if (pcCECla.trim().equals("")) {
        } else {
            if (chkCoe.isChecked() && chkCoe.getVisibility() == View.VISIBLE) {
                lOk = false;
            }
        }
        if (pcOfCla.trim().equals("")) {
        } else {
            if (chkOfe.isChecked() && chkOfe.getVisibility() == View.VISIBLE) {
                lOk = false;
            }
        }
        if (pcPreCla.trim().equals("")) {
        } else {
            if (chkPre.isChecked() && chkPre.getVisibility() == View.VISIBLE) {
                lOk = false;
            }
        }
        if (piProm != 0) {
            lOk = false;
        }


        if (lOk) {
            int piTarifaV = piTarifa;

            // The quantity is read in sale units: it is divided by the multiplier when that is
            // neither 0 nor 1, and made positive. For example, -10 with multiplier 2 gives 5. A
            // non-numeric entry leaves it at 0.
            if(MdShared.isNumerico(etCan.getText().toString().trim(),(piDeciCan))) {
                dCan = StringTofloat(etCan.getText().toString().trim());
                if (oArticulo.getMult() != 0 && oArticulo.getMult() != 1) {
                    dCan = dCan / oArticulo.getMult();
                }
                dCan = Math.abs(dCan);
            }
            dCaja = oArticulo.getUndLog();

            // Below a full logistic box (more than one unit), the tariff column named by
            // pcTarSegunCaja is used. For example, 5 against a box of 12 takes that column. A
            // value outside 1 to 6, or a zero price in that column, falls back to BuscaTarifa.
            if (dCaja > 1 && dCan < dCaja) {
                // Tarifa segun caja logistica
                switch (StringToInteger(pcTarSegunCaja)) {
                    case 1: {
                        dNuevoPrec = oArticulo.getTar1();
                        break;
                    }
                    case 2: {
                        dNuevoPrec = oArticulo.getTar2();
                        break;
                    }
                    case 3: {
                        dNuevoPrec = oArticulo.getTar3();
                        break;
                    }
                    case 4: {
                        dNuevoPrec = oArticulo.getTar4();
                        break;
                    }
                    case 5: {
                        dNuevoPrec = oArticulo.getTar5();
                        break;
                    }
                    case 6: {
                        dNuevoPrec = oArticulo.getTar6();
                        break;
                    }
                }
                if (dNuevoPrec == 0)
                    dNuevoPrec = BuscaTarifa();
                etPrec.setText(fFormataVer(dNuevoPrec, piDeciPre));
            } else {
                dNuevoPrec = BuscaTarifa();
                etPrec.setText(fFormataVer(dNuevoPrec, piDeciPre));
            }
        }
    }

    /**
     * The catalogue quantity goes into the first field that is both visible and enabled, tried in
     * the order Alm, Bas, Log, Com, Und, Can. If none qualifies, nothing is written.
     */
    private void cantidadCATA(int iCanCata){
        if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled()) {
            etAlm.setText(String.valueOf(iCanCata));
        }else{
            if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled()) {
                etBas.setText(String.valueOf(iCanCata));
            }else{
                if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled()) {
                    etLog.setText(String.valueOf(iCanCata));
                }else{
                    if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled()) {
                        etCom.setText(String.valueOf(iCanCata));
                    }else{
                        if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled()) {
                            etUnd.setText(String.valueOf(iCanCata));
                        }else{
                            if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled()) {
                                etCan.setText(String.valueOf(iCanCata));
                            }
                        }
                    }
                }
            }
        }
    }

    private void MENSAJEART(String cArt,int iPres){
        Cursor cMensajes;
        String cQ;
        String cMensaje = "";
        try {
            // Only the first matching row is used; column 3 holds the text. A blank text shows no
            // dialog, and errors are ignored without notice.
            cQ = "SELECT * FROM MENSAJESA WHERE TRIM(fcMenACodigo) = ? AND fiMenAPre = " + iPres;
            cMensajes = db.rawQuery(cQ, new String[]{cArt.trim()});
            if (cMensajes.moveToFirst()) {
                cMensaje = cMensajes.getString(3);
            }
            cMensajes.close();
            if(!cMensaje.trim().equals("")){
                ArtMensaje("MENSAJE",cMensaje);
            }
        } catch (Exception e){
        }
    }

    public void ArtMensaje(String cTitu, String cMensaje) {
        // The field is overwritten on each call, so it always points at the latest message dialog.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        //deshabilitamos el titulo por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_aviso);
        ((TextView) customDialog.findViewById(R.id.tvMsj1)).setText(cMensaje);
        LinearLayout lybtAcep = ((LinearLayout) customDialog.findViewById(R.id.lyBtAcep));
        lybtAcep.setVisibility(View.VISIBLE);
        ((Button) customDialog.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    private void cargaSpRefe(Spinner sprefe){
        Cursor rdr1;
        String cCod, cQuery, cNom;
        ArrayList<Combo> arrPos = new ArrayList<>();
        boolean lContinua;
        int iPos = 0;
        int iPosSpinner = 0;
        try {
            if (oArticulo.getcGrefu().equals("1")) {
                cQuery = "Select * From promodirrefes ";
                rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    // The spinner is shown when the table has any rows, even if the date check
                    // then drops all of them.
                    spReferen.setVisibility(View.VISIBLE);
                    do {
                        lContinua = Comprobarfecha(rdr1.getString(4), rdr1.getString(5));
                        if (lContinua) {
                            // Codes are zero-padded to three digits, so 7 becomes "007".
                            cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                            cNom = rdr1.getString(1) + " " + rdr1.getString(2);
                            oComboRefe = new Combo(cCod, cNom);
                            arrPos.add(oComboRefe);
                            iPos++;
                        }
                    } while (rdr1.moveToNext());
                } else {
                    spReferen.setVisibility(View.GONE);
                }
                rdr1.close();
                adap = new ComboAdapter(getActivity(), arrPos);
                sprefe.setAdapter(adap);
                // iPosSpinner stays 0, so the first in-date reference is selected.
                sprefe.setSelection(iPosSpinner);
            } else {
                spReferen.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when at least one reference is inside its date range. It returns false
     * when the article's cGrefu is not "1" or on error.
     */
    private boolean cargaLvRefe(ListView lvpromo) {
        Cursor rdr1;
        String cCod, cQuery, cNom;
        ArrayList<Combo> arrPos = new ArrayList<>();
        boolean lContinua, pVarios = false;
        int iPos = 0;
        try {
            if (oArticulo.getcGrefu().equals("1")) {
                cQuery = "Select * From promodirrefes ";
                rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    svPromo.setVisibility(View.VISIBLE);
                    lvPromociones.setVisibility(View.VISIBLE);
                    do {
                        lContinua = Comprobarfecha(rdr1.getString(4), rdr1.getString(5));
                        if (lContinua) {
                            cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                            cNom = rdr1.getString(1) + " " + rdr1.getString(2);
                            oComboRefe = new Combo(cCod, cNom);
                            arrPos.add(oComboRefe);
                            iPos++;
                        }
                    } while (rdr1.moveToNext());
                } else {
                    svPromo.setVisibility(View.GONE);
                    lvPromociones.setVisibility(View.GONE);
                }
                rdr1.close();
                adapterprom = new ListViewPromAdapter(getActivity(), arrPos);
                lvpromo.setAdapter(adapterprom);
            } else {
                svPromo.setVisibility(View.GONE);
                lvPromociones.setVisibility(View.GONE);
            }
            if (arrPos.size()==0) {
                pVarios = false;
            }else{
                pVarios = true;
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pVarios;
    }

    /**
     * Returns null for an id of 0 or less, or on error. When no row matches, it returns whatever
     * oPromRefe already held from an earlier lookup.
     */
    private PromoDirRefes ObtenerRefe(int id) {
        String cQ;
        Cursor c;
        if (id > 0) {
            try {
                cQ = "Select * From PROMODIRREFES WHERE fiPDRf_Ind = " + id;
                c = db.rawQuery(cQ, null);
                if (c.moveToFirst()) {
                    oPromRefe = new PromoDirRefes(c.getInt(0), c.getString(1),c.getString(2),c.getFloat(3), c.getString(4), c.getString(5));
                }
                c.close();
                return oPromRefe;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Both dates are yyyyMMdd and the range is inclusive at each end. Today is formatted and
     * re-parsed so its time of day is dropped before comparing. An unparseable date gives false.
     */
    private boolean Comprobarfecha ( String cFechaD,  String cFechaH){
        String FechaHoy;
        Date fechaDate1, fechaDateDesde, fechaDateHasta;
        boolean lActualizar= false;
        SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
        Date dateHOy = new Date();
        try {
            FechaHoy = formateador.format(dateHOy);
            fechaDate1 = formateador.parse(FechaHoy);
            fechaDateDesde = formateador.parse(cFechaD);
            fechaDateHasta = formateador.parse(cFechaH);

            if (fechaDate1.after(fechaDateDesde) && fechaDate1.before(fechaDateHasta)) {
                lActualizar = true;
            } else {
                if (fechaDate1.equals(fechaDateDesde) || fechaDate1.equals(fechaDateHasta)) {
                    lActualizar = true;
                }
            }
            return lActualizar;
        } catch (Exception e) {
            return lActualizar;
        }
    }

    public void leeParametros() {
        // When the key is missing, forced tariff defaults to off.
        SharedPreferences prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plForzarTarifa = prefs.getBoolean("tarifaDEV", false);
    }

    private boolean compruebaExclusion() {
        String cQuery, cCla;
        String[] acVals;
        Cursor rdr2;
        Cursor rdr3;
        boolean lVal = false;
        try {
            // The numbers are formatted to match how they are stored. The year is padded to 4
            // digits and the emitter to 2; a non-numeric emitter throws and is reported through
            // AvisoYN. %f follows the default locale, so a comma separator is swapped for a dot:
            // 125 becomes "125,000000" and then "125.000000".
            cQuery = "SELECT fcClaveAP FROM PedidosLin  " +
                    "WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjercicio) + " " +
                    "AND PedidosLin.fcSer = ? " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " " +
                    "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) + " " +
                    "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + " " +
                    "AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";
            rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (rdr2.moveToFirst()) {
                do {
                    cCla = rdr2.getString(0);
                    if (!cCla.equals("")) {  // Leo todas las claves de los articulos para saber si alguna tenia una agrupacion de promo que no es FIEST
                        // The stored key holds tab-separated fields; only the first, the grouping,
                        // is looked up.
                        acVals = cCla.split("\t");
                        cCla = acVals[0];
                        cQuery = "SELECT fcAgPRefeEsta FROM AgPromos WHERE TRIM(fcAgPAgrupacion) = ?";
                        rdr3 = db.rawQuery(cQuery, new String[]{cCla.trim()});
                        if (rdr3.moveToFirst()) {
                            do {
                                cCla = rdr3.getString(0);
                                // Becomes true as soon as any grouping of any non-televenta line
                                // is not FIEST, and then stays true. It returns false when no
                                // grouping matches or on error.
                                if (!lVal) {   //Entonces comprobamos que no sea del tipo fcAgPRefeEsta = FIEST, que si no cuenta.
                                    if (!cCla.equalsIgnoreCase("FIEST")) {//Agrupacion promocional FIEST
                                        lVal = true;
                                    }
                                }
                            } while (rdr3.moveToNext());
                        }
                        rdr3.close();
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {
            AvisoYN("ERROR (BaseDTOMER)", e.getMessage(), getActivity());
        }
        return lVal;
    }
}
