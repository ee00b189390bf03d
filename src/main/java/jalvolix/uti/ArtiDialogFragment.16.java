package jalvolix.uti;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.app.FrmStart;
import jalvolix.bbdd.GestorAlbCirLin;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.ArtiDat;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

/**
 * Dialog for one document line. It also acts as the submit listener for DialogoTRZ, DialogoTexto,
 * DialogoEAN and DialogoPrevi.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
                                                                 DialogoTexto.onSubmitListener,
                                                                 DialogoEAN.onSubmitListener,
                                                                 DialogoPrevi.onSubmitListener {

    private Button btnPrecio, btnDto, btnProm;
    private EditText etLote, etUnd, etCan, etPrec, etDto, etAlm, etBas, etLog, etCom;
    private CheckBox chkCoe, chkOfe, chkPre;
    public boolean plYaGrabada;
    private float pdCoePreRES;
    private float pdCEVal;
    public int piPress;
    private int piCEApl, piCETip, piOfApl, piOfTip;
    private String pcCECla = "", pcOfCla = "";
    public ArtiDat oArtiDat;
    public PedidosLin oPedidosLin;
    public PedidosCab oPedidosCab;
    public General oGeneral;
    public Articulo oArticulo;
    public String pcModi, pcUsuFUN, pcLoteAnt, pcDocDoc,
                  pcTipoDocu, pcUsuExiControl, pcUsuVAR;
    public boolean plYabtnTrz = false;
    public int piProm = 0;
    public float pdCanAntes;
    public boolean plSiReserva = false;
    public boolean plPedImp = false;
    public float pdCanMAX;
    public boolean plSiProvision = false;
    public String pcProvision, pcShPedido, pcHoja;
    private boolean plEnvase;
    private boolean plDeposito;
    public String pcShEmisor;
    public float pdShNumero;
    public String pcShSerie;
    public int piShCentro;
    public int piShEjercicio;
    public String pcShLicencia;
    public SQLiteDatabase db;
    public String pcTipoTRZ;
    public String pcNoVendido;
    public GestorTmpONE gestorONE;
    private boolean plPeso;
    public String pcGesCAM;
    public GestorAlbCirLin gestorALBCIRLIN;
    public Agente oAgente;
    private boolean plResul;
    public int piDeciPre, piDeciDto, piDeciCan;
    private String pcTarSegunCaja = "0";

    /**
     * Callback that receives the result code, the line, whether it was saved and whether the
     * dialog should close.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String cResultado, PedidosLin oLinea, boolean lGrabada, boolean lCerrar);
    }

    // Valida los campos de la linea; devuelve "0" si todo es correcto o el codigo del error encontrado
    private String CampoMal() {
        boolean lNegativa;
        String str, ret;

        lNegativa = false;
        ret = "0";
        int iUnd = 0;
        float ldCan = 0;
        float ldPrec = 0;
        float ldDto = 0;
        try {
            // Almacen
            if (!MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                ret = "4";
            }
            // BASE
            if (!MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                ret = "5";
            }
            // LOGICO
            if (!MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                ret = "6";
            }
            // COMPLEMENTO
            if (!MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                ret = "7";
            }
            // UNIDADES
            if (this.plPeso) {
                if (!MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                    ret = "3";
                }
            } else {
                if (!MdShared.isNumerico(etUnd.getText().toString().trim(),
                                         this.piDeciCan)) {
                    ret = "3";
                }
            }
            // CANTIDAD
            if (!MdShared.isNumerico(etCan.getText().toString().trim(),
                                     this.piDeciCan)) {
                ret = "9";
            }
            // PRECIO
            if (!MdShared.isNumerico(etPrec.getText().toString().trim(),
                                     this.piDeciPre)) {
                ret = "10";
            }
            // DTO
            if (!MdShared.isNumerico(etDto.getText().toString().trim(),
                                     this.piDeciDto)) {
                ret = "11";
            }
            // ---Tolerancia peso
            if (ret.equals("0")) {
                if (this.plPeso) {
                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                        if (MdShared.isNumerico(etUnd.getText().toString()
                                                         .trim(),
                                                this.piDeciCan)) {
                            iUnd = this.StringToInteger(etUnd.getText()
                                                             .toString()
                                                             .trim());
                        }
                        // A unit-counted weight article whose units are zero or not numeric gives
                        // "13U" when position 41 of cVar2 is "1". In an order this always applies;
                        // in other documents only if the article has an approximate weight.
                        if (iUnd == 0) {
                            if (oGeneral.getcVar2().substring(41, 42).equals("1")) {
                                if (this.pcDocDoc.trim().equals("Pedido")) {
                                    ret = "13U";
                                } else {
                                    if (oArticulo.getPesAprox() != 0) {
                                        ret = "13U";
                                    }
                                }
                            }
                        }
                    }
                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                        if (oArticulo.getTol() != 0) {
                            float ldPeso = fxDiCan();
                            if (oArticulo.getPesAprox() != 0) {
                                // Example: 3 units with approximate weight 2.5 and tolerance 10
                                // give 7.5 nominal and 0.75 margin, so weights from 6.75 to 8.25
                                // are accepted. Zero units, zero weight, zero approximate weight
                                // or zero tolerance skip the check.
                                if (iUnd != 0) {
                                    if (ldPeso != 0) {
                                        float ldPesoPrin =
                                            iUnd * oArticulo.getPesAprox();
                                        float ldPesoTotMax =
                                            ldPesoPrin + MdShared.Redondea((oArticulo.getTol() * ldPesoPrin) / 100,
                                                                           2);
                                        float ldPesoTotMin =
                                            ldPesoPrin - MdShared.Redondea((oArticulo.getTol() * ldPesoPrin) / 100,
                                                                           2);
                                        if (ldPeso > ldPesoTotMax ||
                                            ldPeso < ldPesoTotMin) {
                                            AvisoYN("Cantidad fuera de tolerancia" + ".Max." + fFormataVer(ldPesoTotMax,
                                                                                                           2),
                                                    "(Min." + fFormataVer(ldPesoTotMin,
                                                                          2) + ")         \u00ef\u00bf\u00bdDesea continuar?",
                                                    getActivity());
                                            // The answer is read from plResul right after AvisoYN
                                            // returns. Yes keeps "0", no gives "13".
                                            if (this.plResul) {
                                                ret = "0";
                                            } else {
                                                ret = "13";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (ret.equals("0")) {
                if (this.plPeso) {
                    ldCan = fxDiCan();
                    if (ldCan < -999999.99 || ldCan > 999999.99) {
                        ret = "9";
                    }
                    // Weight articles take the quantity from fxDiCan rather than the field, and
                    // zero is allowed only in orders. Other articles never accept zero.
                    if (ldCan == 0 && !pcDocDoc.trim().equals("Pedido")) {
                        ret = "9A";
                    }
                } else {
                    if (MdShared.isNumerico(etCan.getText().toString().trim(),
                                            this.piDeciCan)) {
                        ldCan = StringTofloat(etCan.getText()
                                                   .toString()
                                                   .trim());
                        if (ldCan < -999999.99 || ldCan > 999999.99) {
                            ret = "9";
                        }
                        if (ldCan == 0) {
                            ret = "9A";
                        }
                        // With plPedImp the quantity may not exceed pdCanMAX. Exceeding it gives
                        // "9C" if the line had no earlier quantity and "9B" otherwise.
                        if (this.plPedImp) {
                            if (ldCan > this.pdCanMAX) {
                                if (this.pdCanAntes == 0) {
                                    ret = "9C";
                                } else {
                                    ret = "9B";
                                }
                            }
                        }
                    } else {
                        ret = "9";
                    }
                }
            }
            // This is not gated on ret, so an invalid or negative price replaces any earlier
            // quantity error with "10".
            if (MdShared.isNumerico(etPrec.getText().toString().trim(),
                                    this.piDeciPre)) {
                ldPrec = StringTofloat(etPrec.getText().toString());
                if (ldPrec < 0 || ldPrec > 999999.99) {
                    ret = "10";
                }
            } else {
                ret = "10";
            }
            // Precio cero no permitido si hay tarifa y no se aplica coeficiente, oferta, precio, promocion ni provision
            if (ret.equals("0")) {
                // A zero price is refused only when every exemption is absent. That means boxes
                // unchecked or hidden, no provision, no promotion, a non-zero tariff and a price
                // button not showing "Fianza".
                if ((!this.chkCoe.isChecked() || this.chkCoe.getVisibility() == View.GONE) &&
                    (!this.chkOfe.isChecked() || this.chkOfe.getVisibility() == View.GONE) &&
                    (!this.chkPre.isChecked() || this.chkPre.getVisibility() == View.GONE) &&
                    !this.plSiProvision && this.piProm == 0 && ldPrec == 0 &&
                    BuscaTarifa() != 0 && !this.btnPrecio.getText().equals("Fianza")) {
                    ret = "10A";
                }
            }
            // Precio superior a tarifa en devoluciones
            if (ret.equals("0")) {
                // Return lines (D with quantity zero or more, V with a negative quantity) may not
                // exceed the tariff rounded to piDeciPre decimals when pcUsuVAR position 32 is
                // "1". The check is skipped when the tariff is per box or the licence is CO5.
                if ((this.pcTipoDocu.trim().equals("D") && ldCan >= 0) ||
                    (this.pcTipoDocu.trim().equals("V") && ldCan < 0)) {
                    if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                        if (this.pcTarSegunCaja.equals("0")) {
                            if (ldPrec > MdShared.Redondea(BuscaTarifa(),
                                                           this.piDeciPre) &&
                                !FrmStart.cshLicencia.equals("CO5")) {
                                ret = "10B";
                            }
                        }
                    }
                }
            }
            // Descuento
            if (ret.equals("0")) {
                if (MdShared.isNumerico(etDto.getText()
                                             .toString()
                                             .trim(),
                                        this.piDeciDto)) {
                    ldDto = StringTofloat(etDto.getText().toString());
                    // Percentage labels limit the discount to -100..100; any other label allows
                    // -9999.99..9999.99.
                    if (this.btnDto.getText().equals("Dto(%)") ||
                        this.btnDto.getText().equals("Prom.%")) {
                        if (ldDto < -100 || ldDto > 100) {
                            ret = "11";
                        }
                    } else {
                        if (ldDto < -9999.99 || ldDto > 9999.99) {
                            ret = "11";
                        }
                    }
                }
            }
            // Comprobamos dto descuento sobre precio
            if (ret.equals("0")) {
                if (this.btnDto.getText().equals("Dto(I)")) {
                    if (ldDto > ldPrec) {
                        this.Aviso("Descuento mayor que precio");
                        ret = "11";
                    }
                }
            }

            if (ret.equals("0")) {
                if (this.oArtiDat != null) {
                    if (this.oArtiDat.getdPreC() != 0) {
                        float ldPreCalculado = ldPrec;
                        if (this.btnDto.getText().equals("Dto(%)") ||
                            this.btnDto.getText().equals("Prom.%")) {
                            // Net price after the line discount. A percentage of 15 on 10.00 gives
                            // 10.00 - 1.50 = 8.50, and an amount of 1.50 under Dto(I) also gives
                            // 8.50. Any other label leaves the typed price.
                            ldPreCalculado =
                                    MdShared.bResta(ldPrec, MdShared.bMultiplica(ldPrec,
                                                                                 MdShared.bDivision(ldDto,
                                                                                                    100)));
                        } else {
                            if (this.btnDto.getText().equals("Dto(I)")) {
                                ldPreCalculado =
                                        MdShared.bResta(ldPrec, ldDto);
                            }
                        }
                        // When DtoMenVta is "1" and the header has a discount, the net price is
                        // raised by that percentage before the comparison. For example, 8.50 with
                        // 5 gives 8.925, which rounds to 8.93 with two price decimals.
                        if (oGeneral.getDtoMenVta().trim().equals("1") &&
                            oPedidosCab.getDtoQto() != 0) {
                            ldPreCalculado =
                                    MdShared.bSuma(ldPreCalculado, MdShared.bMultiplica(ldPreCalculado,
                                                                                        MdShared.bDivision(oPedidosCab.getDtoQto(),
                                                                                                           100)));
                        }
                        ldPreCalculado =
                                MdShared.Redondea(ldPreCalculado, this.piDeciPre);
                        // Below the minimum price, position 28 of cVar2 decides: "3" gives "10C",
                        // "2" gives "10D", and any other value passes. Checked and visible
                        // coefficient, offer or price boxes exempt the line, as do promotions,
                        // provisions and reservations. A hidden box counts as unchecked.
                        if (ldPreCalculado < this.oArtiDat.getdPreC()) {
                            if (!this.chkCoe.isChecked() ||
                                this.chkCoe.getVisibility() == View.GONE) {
                                if (!this.chkOfe.isChecked() ||
                                    this.chkOfe.getVisibility() ==
                                    View.GONE) {
                                    if (!this.chkPre.isChecked() ||
                                        this.chkPre.getVisibility() ==
                                        View.GONE) {
                                        if (this.piProm == 0 &&
                                            !this.plSiProvision &&
                                            !this.plSiReserva) {
                                            // Comprobamos si el precio final
                                            // sera mayor, menor o libre
                                            if (oGeneral.getcVar2()
                                                        .substring(28,
                                                                   29)
                                                        .equals("3")) {
                                                ret = "10C";
                                            }
                                            if (oGeneral.getcVar2()
                                                        .substring(28,
                                                                   29)
                                                        .equals("2")) {
                                                ret = "10D";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Only reached when the article has a minimum price. The comparisons below
                        // are textual: the price field must read exactly as fFormataVer writes the
                        // reference value with piDeciPre decimals, so an equal price typed with
                        // other decimals still gives "10C". The block is skipped for return lines
                        // when pcUsuVAR position 32 is "1", while the promotions button reads "(X)
                        // Promociones", or when pcGesCAM position 1 is "1".
                        if (!(((StringTofloat(this.etCan.getText()
                                                       .toString()) < 0 &&
                                this.pcTipoDocu.trim().equals("V")) ||
                               (StringTofloat(this.etCan.getText()
                                                      .toString()) > 0 &&
                                this.pcTipoDocu.trim().equals("D"))) &&
                              pcUsuVAR.substring(32, 33).trim().equals("1")) &&
                            !this.btnProm.getText()
                                    .toString()
                                    .equalsIgnoreCase("(X) Promociones") &&
                            !pcGesCAM.substring(1, 2).trim().equals("1")) {
                            // Comprobamos si el precio final
                            // sera mayor, menor o libre
                            if (!this.pcOfCla.equalsIgnoreCase("")) {
                                // Offer types 1 and 6 never force the price. Any other type with
                                // application 1 requires the tariff price.
                                if (this.piOfTip != 1 && this.piOfTip != 6) {
                                    if (this.piOfApl == 1) {
                                        if (!this.etPrec.getText()
                                                        .toString()
                                                        .equalsIgnoreCase(fFormataVer(this.BuscaTarifa(),
                                                                                      this.piDeciPre))) {
                                            ret = "10C";
                                        }
                                    }
                                }
                            }
                            if (!this.pcCECla.equalsIgnoreCase("")) {
                                // Coefficient types 3 and 4 force the price only with application
                                // 1: type 3 against pdCEVal, type 4 against pdCoePreRES. Any other
                                // type always requires pdCoePreRES, whatever the application.
                                if (this.piCETip == 3 ||
                                    this.piCETip == 4) {
                                    if (this.piCEApl == 1) {
                                        if (this.piCETip == 3) {
                                            if (!this.etPrec.getText()
                                                            .toString()
                                                            .equalsIgnoreCase(fFormataVer(pdCEVal,
                                                                                          this.piDeciPre))) {
                                                ret = "10C";
                                            }
                                        } else {
                                            if (!this.etPrec.getText()
                                                            .toString()
                                                            .equalsIgnoreCase(fFormataVer(pdCoePreRES,
                                                                                          this.piDeciPre))) {
                                                ret = "10C";
                                            }
                                        }
                                    }
                                } else {
                                    if (!this.etPrec.getText()
                                                    .toString()
                                                    .equalsIgnoreCase(fFormataVer(this.pdCoePreRES,
                                                                                  this.piDeciPre))) {
                                        ret = "10C";
                                    }
                                }
                            }
                            // With neither a coefficient nor an offer, a line without a provision
                            // must show the tariff price. This does not apply when the tariff is
                            // taken per box, that is when pcTarSegunCaja is not "0".
                            if (this.pcCECla.equalsIgnoreCase("") &&
                                this.pcOfCla.equalsIgnoreCase("")) {
                                if (!this.plSiProvision) {
                                    if (!this.etPrec.getText()
                                                    .toString()
                                                    .equalsIgnoreCase(fFormataVer(BuscaTarifa(),
                                                                                  this.piDeciPre)) &&
                                        this.pcTarSegunCaja.equals("0")) {
                                        ret = "10C";
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Comprobamos si ademas hay que meter promocion en el campo o
            // si uno de los campos no esta relleno
            if (ret.trim().equals("0")) {
                // Promotion 2 needs a quantity, and promotions 3 and 4 need a discount.
                if (this.piProm != 0) {
                    // habia promocion, ahora no hay cantidad.
                    if (piProm == 2 && ldCan == 0) {
                        ret = "30";
                    }
                    if (piProm == 3 && ldDto == 0) {
                        ret = "31";
                    }
                    // habia promocion, ahora no hay dto
                    if (piProm == 4 && ldDto == 0) {
                        ret = "32";
                    }
                }
            }
            String cVarios = oArticulo.getcVarios();
            // A blank cVarios becomes a string whose first flag is "1". Stock and lot checks
            // therefore stay on, and the substring(0, 1) calls below have a character to read.
            if (cVarios.trim().equals("")) {
                cVarios = "10000000000000000000";
            }
            // Control de existencias
            if ((ret.equals("0") ||
                 this.pcUsuExiControl.substring(0, 1).trim().equals("3")) &&
                cVarios.substring(0, 1).trim().equals("1") &&
                (!this.pcDocDoc.trim().equals("Pedido") &&
                 oPedidosCab.getTipoDoc().trim().equals("V")) &&
                ldCan > 0) {
                // This block also runs with an earlier error when the first character of
                // pcUsuExiControl is "3", so "12" can replace that error. It applies only to sales
                // documents that are not orders, positive quantities and articles whose cVarios
                // starts with "1".
                float ldExi;
                // When position 17 of the Fun flags is "1", stock comes from the route sheet;
                // otherwise it comes from the article's own stock.
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                    ldExi =
                            gestorALBCIRLIN.ExiHojaRuta(this.plYaGrabada,
                                                        oPedidosCab.getDocDoc(),
                                                        oPedidosCab.getTipoDoc(),
                                                        this.pcShPedido,
                                                        this.pcHoja,
                                                        oArticulo.getCodigo(),
                                                        oArticulo.getPrese());
                } else {
                    ldExi =
                            this.ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese());
                }
                float ldExiTotal = ldExi;
                // A saved line's earlier quantity was already taken from stock, so it is added
                // back. Stock 2, earlier 5 and new 6 give 7 - 6 = 1, which passes.
                if (this.plYaGrabada) {
                    ldExiTotal += this.pdCanAntes;
                }
                if (ldExiTotal - ldCan < 0) {
                    // The shortage is exempt only when the line is a container, a deposit and the
                    // licence is HIE, all at once.
                    if (!this.plEnvase || !this.plDeposito ||
                        !this.pcShLicencia.trim().equals("HIE")) {
                        // Mode "3" blocks with "12". Mode "2" asks and blocks only if the user
                        // declines. Any other mode lets the shortage through.
                        if (this.pcUsuExiControl.substring(0, 1)
                                                .trim()
                                                .equals("3")) {
                            ret = "12";
                        } else if (this.pcUsuExiControl.substring(0, 1)
                                                       .trim()
                                                       .equals("2")) {
                            this.DialogoAviso("Control Existencias",
                                              "Existencias insuficientes",
                                              "\u00ef\u00bf\u00bdDesea continuar?", true);
                            if (!this.plResul) {
                                ret = "12";
                            }
                        }
                    }
                }
            }
            // Si el documento es no facturables y la cantidad es
            // negativa(E)
            if (ret.equals("0") &&
                (this.pcTipoDocu.trim().equals("D") && ldCan < 0)) {
                // D documents never accept a negative quantity.
                ret = "14";
            }
            // Si el tipo de registro es distinto de factura,
            // cantidad
            // negativa no es posible
            if (ret.equals("0") && (ldCan < 0 &&
                                    (!this.pcTipoDocu.trim().equals("D") &&
                                     !this.pcUsuFUN.substring(1,
                                                              2).equals("1")))) {
                // Outside D, a negative quantity needs pcUsuFUN position 1 to be "1"; otherwise it
                // gives "15".
                ret = "15";
            }
            // A return line is a negative quantity outside D or a positive quantity in D.
            // lNegativa also stops the automatic lot step further on. When pcUsuVAR position 0 and
            // pcNoVendido are both "1", such lines give "16".
            if (ret.equals("0")) {
                if ((ldCan < 0 && !this.pcTipoDocu.trim().equals("D")) ||
                    (ldCan > 0 && this.pcTipoDocu.trim().equals("D"))) {
                    lNegativa = true;
                    if (pcUsuVAR.substring(0, 1).trim().equals("1")) {
                        if (pcNoVendido.trim().equals("1")) {
                            ret = "16";
                        }
                    }
                }
            }
            // Comprobamos si la cantidad que hemos introducido es
            // menor de la cantidad min de venta
            if (ret.equals("0")) {
                // Positive sale quantities below the article minimum give "17". This is waived
                // when the agent's PriDoc is "0", PED and FAC both start with "1" and the document
                // is not an order.
                if (oArticulo.getMinVta() != 0) {
                    if (this.pcTipoDocu.trim().equals("V") && ldCan > 0) {
                        if (ldCan < oArticulo.getMinVta()) {
                            if (!(oAgente.getPriDoc().equals("0") &&
                                  oAgente.getPED()
                                              .substring(0, 1)
                                              .equals("1") &&
                                  oAgente.getFAC()
                                              .substring(0, 1)
                                              .equals("1") &&
                                  !this.pcDocDoc.trim()
                                                 .equals("Pedido"))) {
                                ret = "17";
                            }
                        }
                    }
                }
            }
            float dCanProvision;
            // This runs whatever ret holds, so "17P" can replace an earlier error. Field 7 of the
            // tab-separated provision string is the quantity available. Fewer fields throw, and
            // the catch then ends validation. When modifying, the stored line quantity is added
            // back and also replaces ldCan for every later check.
            if (this.plSiProvision && !this.pcProvision.trim().equals("")) {
                // Comprobamos cantidad de linea
                dCanProvision =
                        this.StringTofloat(this.pcProvision.split("\t")[6].trim());
                if (this.pcModi.trim().equals("1")) {
                    ldCan = oPedidosLin.getCan();
                    dCanProvision += ldCan; // sumo la que habia antes
                    // en linea
                }
                float dCanP = this.fxDiCan();
                if (dCanP > dCanProvision) {
                    ret = "17P";
                }
            }
            // En un pedido no pueden mezclarse lineas con provision y lineas sin provision
            Integer iExcN, iExcP;
            if (ret.trim().equals("0")) {
                if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    // The year is padded to four digits. The number uses %f with any comma turned
                    // into a dot, so the SQL literal parses under locales with decimal commas.
                    iExcN = ExecuteScalar("SELECT fcProvision FROM PedidosLin WHERE PedidosLin.fcPed = '" +
                                          this.pcShPedido +
                                          "' AND PedidosLin.fiEje = " +
                                          String.format(Locale.getDefault(),
                                                        "%04d",
                                                        this.piShEjercicio) +
                                          "  AND PedidosLin.fcSer = '" +
                                          this.pcShSerie +
                                          "' AND PedidosLin.fiCen = " +
                                          String.format(Locale.getDefault(),
                                                        "%d",
                                                        this.piShCentro) +
                                          "  AND PedidosLin.fiTer = " +
                                          this.StringToInteger(this.pcShEmisor) +
                                          "  AND PedidosLin.fdNum = " +
                                          String.format(Locale.getDefault(),
                                                        "%f",
                                                        this.pdShNumero).replace(",",
                                                                                 ".") +
                                          "  AND PedidosLin.fcProvision = ''" +
                                          " ORDER BY PedidosLin.fiLinea ");
                    iExcP = ExecuteScalar("SELECT fcProvision FROM PedidosLin WHERE PedidosLin.fcPed = '" +
                                          this.pcShPedido +
                                          "' AND PedidosLin.fiEje = " +
                                          String.format(Locale.getDefault(),
                                                        "%04d",
                                                        this.piShEjercicio) +
                                          "  AND PedidosLin.fcSer = '" +
                                          this.pcShSerie +
                                          "' AND PedidosLin.fiCen = " +
                                          String.format(Locale.getDefault(),
                                                        "%d",
                                                        this.piShCentro) +
                                          "  AND PedidosLin.fiTer = " +
                                          this.StringToInteger(this.pcShEmisor) +
                                          "  AND PedidosLin.fdNum = " +
                                          String.format(Locale.getDefault(),
                                                        "%f",
                                                        this.pdShNumero).replace(",",
                                                                                 ".") +
                                          "  AND PedidosLin.fcProvision != ''" +
                                          " ORDER BY PedidosLin.fiLinea ");
                    // The two results are treated as counts. A new line is counted on its own
                    // side, so adding a provision line to an order with only plain lines, or the
                    // reverse, gives "17PQ".
                    if (this.pcModi.trim().equals("0")) {
                        if (this.pcProvision.trim().equals("")) {
                            iExcN++;
                        } else {
                            iExcP++;
                        }
                    }
                    if (iExcN != 0 && iExcP != 0) {
                        ret = "17PQ";
                    }
                }
            }
            // Trazabilidad
            if (ret.equals("0")) {
                // When pcTipoTRZ is "0", lot handling is off; otherwise only articles with Trz "1"
                // are checked.
                if (!this.pcTipoTRZ.trim().equals("0")) {
                    if (oArticulo.getTrz().trim().equals("1")) {
                        // With pcUsuVAR position 1 set to "1", TRZ type "1" and a line that is not
                        // a return, gestorONE.Acerado() is called and no lot is validated.
                        if (pcUsuVAR.substring(1, 2)
                                        .trim()
                                        .equals("1") &&
                            this.pcTipoTRZ.trim().equals("1") && !lNegativa) {
                            gestorONE.Acerado();
                        } else {
                            // An empty lot on a new line calls gestorONE.Acerado(), except under
                            // licences CHM and DIA. When modifying, ret is left as it is.
                            if (etLote.getText().toString().trim().equals("")) {
                                // No se ha podido leer el lote
                                if (!this.pcModi.trim().equals("1")) {
                                    if (!pcShLicencia.trim().equals("CHM") &&
                                        !pcShLicencia.trim().equals("DIA")) {
                                        gestorONE.Acerado();
                                    }
                                } else {
                                    oPedidosLin.getCan();
                                }
                            } else {
                                // Ya se ha introducido un lote y se
                                // ha leido o lo habiamos traido
                                String cObliTRZ = oGeneral.getTrzObli();
                                Reabre();
                                // The mandatory-lot setting starts from General. If ArtiTRZ has
                                // rows for this code and presentation, column 3 of the last row
                                // replaces it.
                                String cQuery =
                                    "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ?" +
                                    " AND fiArtTRZPres = " +
                                    oArticulo.getPrese();
                                Cursor rdr = db.rawQuery(cQuery,
                                                         new String[] {String.valueOf(oArticulo.getCodigo())});
                                if (rdr.moveToFirst()) {
                                    do {
                                        cObliTRZ = rdr.getString(3);
                                    } while (rdr.moveToNext());
                                }
                                rdr.close();
                                // TesteaTRZ's result replaces ret outright. Only a "0" from it
                                // lets the earlier-lot and lot-stock checks run.
                                ret = this.TesteaTRZ(ldCan, iUnd,
                                                     cObliTRZ);
                                if (ret.equals("0") &&
                                    this.pcLoteAnt.trim().equals("1")) {
                                    if (cVarios.substring(0,
                                                          1).trim().equals("1")) {
                                        if (cVarios.substring(0,
                                                              1).trim().equals("1")) {
                                            String cLoteAnt =
                                                ComprobarLoteAnterior(oArticulo.getCodigo(),
                                                                      this.piPress,
                                                                      etLote.getText()
                                                                            .toString(),
                                                                      ldCan);
                                            // A non-empty message about an earlier lot asks the
                                            // user. Declining calls gestorONE.Acerado() and gives
                                            // "24".
                                            if (!cLoteAnt.trim().equals("")) {
                                                this.DialogoAviso("Control Existencias",
                                                                  cLoteAnt, "\u00ef\u00bf\u00bdDesea continuar?",
                                                                  true);
                                                if (!this.plResul) {
                                                    gestorONE.Acerado();
                                                    ret = "24";
                                                } else {
                                                    ret = "0";
                                                }
                                            }
                                        }
                                    }
                                }
                                // Control de existencias del lote
                                if (ret.equals("0") &&
                                    !this.pcUsuVAR.substring(27,
                                                             28).trim().equals("1")) {
                                    // Lot stock is checked only on sales when position 27 of
                                    // pcUsuVAR is neither "1" nor "0". ExistenciasTRZ's answer
                                    // becomes the result.
                                    if (!pcUsuVAR.substring(27, 28).trim().equals("0") &&
                                        oPedidosCab.getTipoDoc().trim().equals("V")) {
                                        if (cVarios.substring(0,
                                                              1).trim().equals("1")) {
                                            str =
                                                    this.ExistenciasTRZ(ret,
                                                                        oArticulo.getCodigo(),
                                                                        oArticulo.getPrese(),
                                                                        etLote.getText()
                                                                              .toString(),
                                                                        ldCan);
                                            ret = str;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception resets plYabtnTrz and shows its message. That includes a substring on
            // a flag string too short for its position. ret is then returned as it stood when the
            // exception was thrown.
            this.plYabtnTrz = false;
            Toast.makeText(getActivity(), ex.getMessage(),
                           Toast.LENGTH_LONG).show();
            return ret;
        }
        return ret;
    }

}
