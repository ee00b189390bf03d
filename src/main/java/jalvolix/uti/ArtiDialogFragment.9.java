package jalvolix.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import jalvolix.app.R;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

//fragment donde se realizaran las lineas de un articulo o recibira lineas previamente (ideales para modificar)
public class ArtiDialogFragment extends DialogFragment implements DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener, DialogoTRZ.onSubmitListener {

    public General oGeneral;                                    //general empresa
    public SQLiteDatabase db;                                   //bbdd directa en vez de via funciones
    public Articulo oArticulo;                                  //articulo en current
    public String pcDocDoc;                                     //es Pedidos o Albaranes o Devoluciones
    public String pcGenFun;                                     //General.FunPau (obtiene el panel seleccionado)
    public String pcUsuFUN;                                     //Usuarios.Fun
    public String pcShLicencia;                                 //para variabilidad
    public int piDeciCan;                                       //decimales cantidad
    public int piDeciPre;                                       //decimales precio
    public int piDeciDto;                                       //decimales descuento
    public String pcGesCAM;                                     //Pedidos.GesCAM
    public String pcTipoTRZ;                                    //COMP.NL; si es 1, pedir trazabilidad.
    private String pcCECla = "";                                //CondEsp.CEClavP
    private String pcCoeTipRES = "";                            //CondEsp.CETipo resultante
    private String pcOfCla = "";                                //Ofertas.OfClave (si hay codigo oferta o grupo oferta aqui se pone)
    private String pcOfTipRES = "";                             //CondEsp.OfTipo resultante
    private int    piApl10 = 0;                                 //fxImpLin()  Ofertas.OfAl101(0-Ninguna; 1-2x1; 2-3x2)
    private float  pdPre10 = 0;                                 //prec o dto del 2x1/3x2
    public boolean plYabtnTrz = false;                          //si ya se pidió o no (que no repita si cancela una vez)
    private String pcPreCla = "";                               //CondEsp.CEClavP
    private boolean plPeso;                                     //medida peso kgs (1 o 2)
    public boolean plDtoMercancia = false;                         //si es verdadero, el campo DTO le cambio nombre por Piezas*100
    private boolean plModPre = false;                           //si es verdadero, es que se ha cambiado el precio
    private boolean plModDto = false;                           //si es verdadero, es que se ha cambiado el dto
    public int piProm = 0;                                      //si va desde promociones, que no tenga precio por motivos de promocion ni oferta

    private float pdCoePreRES = 0;                              //CondEsp.CEPrOfe (preS resultante)
    private float pdCoePreAJU = 0;                              //CondEsp.CEPrProM (precio ajustado tras calcular la OFERTA del otro campo)
    private float pdCoeDesRES = 0;                              //CondEsp.CEDtoOfe (dtoS resultante)
    private float pdOfPreRES = 0;                               //Ofertas.OfPrecio(precio resultante)
    private float pdOfPor = 0;                                  //Ofertas.OfPor (porc. para la oferta tipo 10 mirar en ofertas)
    private float pdOfDesRES = 0;                               //Ofertas.OfDto (dto resultante)

    private EditText etBas, etUnd, etCan, etLog;
    private EditText etCom, etPrec, etDto, etNeto;
    private Button btnOfe, btnCoe, btnPrE, btnDto;
    private TextView tvTipoDto;
    private int piOfTip;                                        //tipo de oferta
    private CheckBox chkCoe, chkOfe, chkPre;
    /**
     * fxTamC sets both sizes and keeps them above zero.
     */
    private float pdTamU, pdTamC;
    private EditText etCanTot, etLote, etTara;

    public interface onSubmitListener {
        public void setOnSubmitListener(String lcCampo, PedidosLin oPedidosLin, boolean plRecalculado, boolean lEntrarAhora);
    }

    private void fxCanA(String cCelda) {
        try {
            if (cCelda.trim().equals("Bas")) { etBas.setFocusableInTouchMode(true); etBas.setFocusable(true); etBas.setEnabled(true);  }
            if (cCelda.trim().equals("Log")) { etLog.setEnabled(true); etLog.setFocusableInTouchMode(true); etLog.setFocusable(true);  }
            if (cCelda.trim().equals("Com")) { etCom.setFocusableInTouchMode(true); etCom.setFocusable(true); etCom.setEnabled(true);  }
            if (cCelda.trim().equals("Und")) { etUnd.setFocusableInTouchMode(true); etUnd.setFocusable(true); etUnd.setEnabled(true);  }
            if (cCelda.trim().equals("Can")) { etCan.setFocusableInTouchMode(true); etCan.setFocusable(true); etCan.setEnabled(true);  }
        } catch(Exception ex) { Toast.makeText(getActivity(), "fxCanA() " + ex.getMessage(), Toast.LENGTH_LONG).show(); plYabtnTrz = false; }
    }

    private void fxCanI(String cCelda) {
        try {
            // Only an enabled field is disabled. Unknown names do nothing in both this method and
            // fxCanA.
            if (cCelda.trim().equals("Bas") && etBas.isEnabled()) { etBas.setEnabled(false); etBas.setFocusableInTouchMode(false); etBas.setFocusable(false);  }
            if (cCelda.trim().equals("Log") && etLog.isEnabled()) { etLog.setEnabled(false); etLog.setFocusableInTouchMode(false); etLog.setFocusable(false);  }
            if (cCelda.trim().equals("Com") && etCom.isEnabled()) { etCom.setEnabled(false); etCom.setFocusableInTouchMode(false); etCom.setFocusable(false);  }
            if (cCelda.trim().equals("Und") && etUnd.isEnabled()) { etUnd.setEnabled(false); etUnd.setFocusableInTouchMode(false); etUnd.setFocusable(false);  }
            if (cCelda.trim().equals("Can") && etCan.isEnabled()) { etCan.setEnabled(false); etCan.setFocusableInTouchMode(false); etCan.setFocusable(false);  }
        } catch(Exception ex) { Toast.makeText(getActivity(), "fxCanI() " + ex.getMessage(), Toast.LENGTH_LONG).show(); plYabtnTrz = false; }
    }

    private String NombreAgru(int iCampo) {
        String cQuery = "", cNom = "";
        Cursor rdr;
        int iCodAgru;
        try {
            cNom = "";
            Reabre();
            // The article grouping code takes precedence and the General one is the fallback when
            // the article has 0. With both 0 the default label is kept.
            if (iCampo == 3) { cNom = "Und.Alm"; if (oArticulo.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
                iCodAgru = oArticulo.getAgAlm(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgAlm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                // If several rows match, the last name read wins. With no rows the default label
                // stays.
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close();  }  }
            if (iCampo == 4) { cNom = "Und.Bas"; if (oArticulo.getAgBas() != 0 || oGeneral.getAgBas() != 0) {
                iCodAgru = oArticulo.getAgBas(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgBas();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close(); }  }
            if (iCampo == 5) { cNom = "Und.Log"; if (oArticulo.getAgLog() != 0 || oGeneral.getAgLog() != 0) {
                iCodAgru = oArticulo.getAgLog(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgLog();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close(); }  }
            if (iCampo == 6) { cNom = "Und.Com"; if (oArticulo.getAgCom() != 0 || oGeneral.getAgCom() != 0) {
                iCodAgru = oArticulo.getAgCom(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgCom();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close();  }  }
            if (iCampo == 7) { cNom = "Und.Csm"; if (oArticulo.getAgCsm() != 0 || oGeneral.getAgCsm() != 0) {
                iCodAgru = oArticulo.getAgCsm(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgCsm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close();  }  }
            // For the quantity label, type "2" articles or a box size of 1 show the measure name
            // instead. Field numbers other than 3 to 8 return an empty string.
            if (iCampo == 8) { cNom = "Cantidad";
                if (oArticulo.getTipArt().trim().equals("2") || pdTamC == 1) cNom = fxLabCan(oArticulo.getMed(), false);
            }
            return cNom;
        } catch (Exception ex) { Toast.makeText(getActivity(), "NombreAgru() " + ex.getMessage(), Toast.LENGTH_LONG).show(); cNom = ""; return cNom; }
    }

    private float fxDiCan() {
        float ldCC = 0;
        try {
            // Weighed articles outside orders take the quantity from the net field while the tare
            // is shown, or from the total field otherwise; everything else reads etCan. A
            // non-numeric value counts as 0.
            if (plPeso == true && !pcDocDoc.trim().equals("Pedido")) {
                if (etTara.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan))
                        ldCC = StringTofloat(etNeto.getText().toString().trim());
                    else ldCC = 0;
                } else {
                    if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
                        ldCC = StringTofloat(etCanTot.getText().toString().trim());
                    else ldCC = 0;
                }
            }
            else { if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) ldCC = StringTofloat(etCan.getText().toString().trim());
                else ldCC = 0; }
        } catch (Exception ex) { Toast.makeText(getActivity(), "fxDiCan() " + ex.getMessage(), Toast.LENGTH_LONG).show(); ldCC = 0; }
        return ldCC;
    }

    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        try {
            float dMulT, dCmoC;
            // Both sizes stay positive: a zero or negative size becomes 1. Example: dSumTam 12 and
            // dMulti 4 give pdTamU 12 and pdTamC 3.
            pdTamU = dSumTam; if (dSumTam <= 0) pdTamU = 1;
            // A zero multiple or an article of type "2" divides by 1 so the division never hits
            // zero.
            if (dMulti == 0 || cTipoArt.trim().equals("2")) dMulT = 1; else dMulT = dMulti;
            dCmoC = dCsm / dMulT;
            pdTamC = pdTamU / dMulT; if (pdTamC <= 0) pdTamC = 1;
            // Articles of type "2" always use size 1 for both units.
            if (cTipoArt.trim().equals("2")) { pdTamU = 1; pdTamC = 1; }
        } catch (Exception ex) { Toast.makeText(getActivity(), "fxTamC() " + ex.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    private String fxLabCan(String cMedida, boolean lResum) {
        String lcLab = "";
        int iUniMed = 0;
        try {
            // A non-numeric measure is treated as 0 and falls to the default units label. lResum
            // picks the short form.
            if (MdShared.isNumerico(cMedida, 0)) iUniMed = Integer.parseInt(cMedida.trim());
            if (lResum) {
                switch (iUniMed) {
                    case 1: lcLab = "Kgms"; break; case 2: lcLab = "Ltrs"; break; case 3: lcLab = "Mtrs"; break;
                    case 4: lcLab = "Mtrs2"; break; case 5: lcLab = "Mtrs3"; break; case 6: lcLab = "Unds"; break;
                    case 7: lcLab = "Docs"; break; case 8: lcLab = "U100g"; break; case 9: lcLab = "U100ml"; break;
                    case 10: lcLab = "Lvds"; break; case 11: lcLab = "Tnms"; break;
                    default: lcLab = "Unds"; break; }
            }
            else {
                switch (iUniMed) {
                    case 1: lcLab = "Kgms"; break; case 2: lcLab = "Litrs"; break; case 3: lcLab = "Metrs"; break;
                    case 4: lcLab = "Metrs2"; break; case 5: lcLab = "Metrs3"; break; case 6: lcLab = "Unidades"; break;
                    case 7: lcLab = "Docenas"; break; case 8: lcLab = "Und.100g"; break; case 9: lcLab = "Und.100ml"; break;
                    case 10: lcLab = "Lavados"; break; case 11: lcLab = "Toneladas"; break;
                    default: lcLab = "Unidades"; break; }
            }
            return lcLab;
        } catch (Exception ex) { Toast.makeText(getActivity(), "fxLabCan() " + ex.getMessage(), Toast.LENGTH_LONG).show(); lcLab = ""; return lcLab;}
    }

    private boolean SiFinLinea() {
        boolean lFinLinea = true;
        try {
            // Position 8 of pcUsuFUN set to "1" always blocks the automatic end of line. Strings
            // shorter than 9 characters throw and also give false.
            if (pcUsuFUN.substring(8,9).trim().equals("1")) { lFinLinea = false; }
            else {
                // The line may only finish on its own when traceability is requested (pcTipoTRZ
                // "1") and the article either has no traceability or already has a lot entered.
                if (pcTipoTRZ.trim().equals("1")) {
                    if (oArticulo.getTrz().trim().equals("1") && etLote.getText().toString().trim().equals("")) lFinLinea = false;
                } else lFinLinea = false;
            }
        } catch (Exception ex) { Toast.makeText(getActivity(), "SiFinLinea() " + ex.getMessage(), Toast.LENGTH_LONG).show(); lFinLinea = false; }
        return lFinLinea;
    }

    private void TestPrecio() {
        try {
            float dPrec = 0;
            if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) {
                // A price outside 0 to 999999.99 or non-numeric is reported and replaced by the
                // tariff price.
                dPrec = StringTofloat(etPrec.getText().toString()); if (dPrec < 0 || dPrec > 999999.99) { Aviso("Precio erroneo");
                    etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre)); }
                else etPrec.setText(fFormataVer(dPrec, piDeciPre));
            } else { Aviso("Precio erroneo"); etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre)); }
            // The line is recalculated only once per manual price change; the flag is cleared
            // after it so a later check does not recalculate again.
            if (plModPre == true) { fxImpLin(); fxMiraCOP(); plModPre = false; }
        }catch (Exception ex) { Toast.makeText(getActivity(), "TestPrecio() " + ex.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    private void TestDto() {
        float dDto = 0;
        try {
            if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
                dDto = StringTofloat(etDto.getText().toString());
                // In percentage mode only values above 100 are reset to 0; negatives pass. In
                // amount mode the range is -9999.99 to 9999.99.
                if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
                    if (dDto > 100) dDto = 0; }
                else { if (dDto < -9999.99 || dDto > 9999.99) dDto = 0; }
            }
            // A non-numeric discount ends as 0, always rewritten with piDeciDto decimals.
            etDto.setText(fFormataVer(dDto, piDeciDto));
            // As with the price, the recalculation runs once per manual discount change.
            if (plModDto == true) { fxImpLin(); fxMiraCOP(); plModDto = false; }
        } catch (Exception ex) { Toast.makeText(getActivity(), "TestDto() " + ex.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    private void fxImpLin() {
        try {
            float ldPrecioBase;
            float ldcc = fxDiCan();
            // The offer is recalculated only for offer types 10 and 12 with a non-zero percentage;
            // for any other offer the price and discount fields are left as they are.
            if (piOfTip == 10 || piOfTip == 12) {
                if (pdOfPor != 0) {
                    // fxMiraCOP runs first so the checkboxes reflect the current fields, and
                    // piApl10 and pdPre10 are cleared so only what pLeeCanPreOfe10 sets for this
                    // quantity is used.
                    fxMiraCOP(); piApl10 = 0; pdPre10 = 0;
                    pLeeCanPreOfe10(pdOfPor, ldcc);
                    // pdPre10 still 0 means no offer result for this quantity: the tariff price
                    // with a 0% discount, unless a special condition exists and is checked.
                    if (pdPre10 == 0) { pdOfPreRES = BuscaTarifa(); pdOfDesRES = 0; pcOfTipRES = "%";
                        if (pcCECla.trim().equals("") == false && chkCoe.isChecked() == true) { ldPrecioBase = pdOfPreRES;
                            // The adjusted condition price replaces the base only when piApl10 is
                            // not 3 and position 8 of pcGenFun is "0".
                            if (piApl10 != 3 && pcGenFun.substring(8, 9).equals("0")) ldPrecioBase = pdCoePreAJU;
                            pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre); pcOfTipRES = pcCoeTipRES; pdOfDesRES = pdCoeDesRES;  }  }
                    else {
                        ldPrecioBase = BuscaTarifa();
                        if (pcCECla.trim().equals("") == false && chkCoe.isChecked() == true) {
                            ldPrecioBase = pdCoePreRES;
                            if (piApl10 != 3 && pcGenFun.substring(8, 9).equals("0")) ldPrecioBase = pdCoePreAJU;  }
                        // piApl10 picks how pdPre10 is read: 1 means a percentage discount, 2 an
                        // amount discount, and 3 the price itself with no discount.
                        if (piApl10 == 1) { pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre); pcOfTipRES = "%"; pdOfDesRES = pdPre10;  }
                        if (piApl10 == 2) { pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre); pcOfTipRES = "I"; pdOfDesRES = pdPre10;  }
                        if (piApl10 == 3) { pdOfPreRES = MdShared.Redondea(pdPre10, piDeciPre); pcOfTipRES = "%"; pdOfDesRES = 0;  }  }
                    // Results are written to the fields only while the offer checkbox is ticked;
                    // otherwise the values typed by the user stay.
                    if (chkOfe.isChecked() == true) {
                        etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                        // The discount button text is what TestDto and fxMiraCOP read to tell a
                        // percentage from an amount, so it must be set together with the discount
                        // value.
                        if (pcOfTipRES.trim().equals("%")) { btnDto.setText("Dto(%)"); tvTipoDto.setText("Descuento en porcentaje"); tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white)); btnDto.setBackgroundResource(R.drawable.efecto_boton);  }
                        else { btnDto.setText("Dto(I)"); tvTipoDto.setText("Descuento en importe"); tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro)); btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);  }
                        etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));  } } }
            // With merchandise discount the amount is recalculated even when no offer was applied.
            if (plDtoMercancia == true) CalcImporte();
        } catch(Exception ex) { Toast.makeText(getActivity(), "fxImpLin() " + ex.getMessage(), Toast.LENGTH_LONG).show(); plYabtnTrz = false; }
    }

    private void fxMiraCOP () { try {
        // From promotions (piProm not 0), price, offer and condition controls are all hidden and
        // unchecked.
        if (piProm == 0) {
            if (pcPreCla.trim().equals("") == false) { chkPre.setVisibility(View.VISIBLE); btnPrE.setVisibility(View.VISIBLE);
                // The special price stays visible but cannot be ticked unless position 4 of
                // pcGesCAM is "1".
                if (pcGesCAM.substring(4, 5).trim().equals("1") == false) chkPre.setEnabled(false);
                if (pcShLicencia.trim().equals("MOR")){ chkPre.setVisibility(View.GONE); btnPrE.setVisibility(View.GONE); }
            } else { chkPre.setChecked(false); chkPre.setVisibility(View.GONE); btnPrE.setVisibility(View.GONE); }
            if (pcOfCla.trim().equals("") == false) {
                // An offer stays ticked only while the displayed price and discount equal its
                // rounded results; editing either by hand unticks it.
                if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) { pdOfPreRES = MdShared.Redondea(pdOfPreRES, piDeciPre);
                    if (StringTofloat(etPrec.getText().toString()) != pdOfPreRES) chkOfe.setChecked(false); }
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) { pdOfDesRES = MdShared.Redondea(pdOfDesRES, piDeciPre);
                    if (StringTofloat(etDto.getText().toString()) != pdOfDesRES) chkOfe.setChecked(false); }
                // A percentage label shown while the offer result is an amount also unticks the
                // offer.
                if (btnDto.getText().equals("Dto(%)") && pcOfTipRES.trim().equals("%") == false) chkOfe.setChecked(false);  }
            else { chkOfe.setChecked(false); chkOfe.setVisibility(View.GONE); btnOfe.setVisibility(View.GONE); }
            if (pcCECla.trim().equals("") == false) {
                if (pcOfCla.trim().equals("") == false && chkOfe.isChecked() == true) {
                    // With the offer in force and of type 1, 6 or 12, or of type 4, 8 or 10 when
                    // position 8 of pcGenFun is "1", the special condition is hidden and unchecked
                    // and the method returns, because the two cannot both apply.
                    if (piOfTip == 1 || piOfTip == 6 || piOfTip == 12 || ((piOfTip == 4 || piOfTip == 8 || piOfTip == 10) && pcGenFun.substring(8,9).trim().equals("1"))) {
                        chkCoe.setChecked(false); chkCoe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE); return;  }  }
                chkCoe.setVisibility(View.VISIBLE); btnCoe.setVisibility(View.VISIBLE);
                // A price or discount that differs from the condition result unticks the condition
                // only when no offer is in force.
                if (pcOfCla.trim().equals("") == true || chkOfe.isChecked() == false || chkOfe.getVisibility() == View.GONE) {
                    if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre) && StringTofloat(etPrec.getText().toString()) != pdCoePreRES) chkCoe.setChecked(false);
                    if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto) && StringTofloat(etDto.getText().toString()) != pdCoeDesRES) chkCoe.setChecked(false);  } }
            else { chkCoe.setChecked(false); chkCoe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE); }   }
        else {
            chkPre.setChecked(false); chkPre.setVisibility(View.GONE); btnPrE.setVisibility(View.GONE);
            chkOfe.setChecked(false); chkOfe.setVisibility(View.GONE); btnOfe.setVisibility(View.GONE);
            chkCoe.setChecked(false); chkCoe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE); }
    } catch (Exception ex) { Toast.makeText(getActivity(), "fxMiraCOP() " + ex.getMessage(), Toast.LENGTH_LONG).show(); } }

}
