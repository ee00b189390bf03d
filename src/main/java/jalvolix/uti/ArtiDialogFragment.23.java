package jalvolix.uti;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import jalvolix.app.R;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

/**
 * Dialog for one article line of a document. It also receives results from the traceability, text,
 * EAN and preview dialogs it opens.
 */
public class ArtiDialogFragment extends DialogFragment
        implements DialogoTRZ.onSubmitListener,
                   DialogoTexto.onSubmitListener,
                   DialogoEAN.onSubmitListener,
                   DialogoPrevi.onSubmitListener {

    /**
     * Callback to the host with the article code, the resulting line and two flags.
     */
    public interface onSubmitListener {
        public void setOnSubmitListener(String pcCodigo, PedidosLin oPedido,
                                        boolean plNuevo, boolean plMas);
    }

    public Articulo oArticulo;
    public boolean plSRCDLin, plSWFR;
    public String pcUsuVAR, pcShLicencia, pcTipoDocu, pcDocDoc, pcGesCAM, pcProvNota, pcGenFun;
    public PedidosLin oPedidosLin;
    public General oGeneral;
    public Cliente oCliente;
    public int piDeciDto, piDeciPre, piDeciCan;
    public float pdDtoAntes, pdPreAntes;

    private TextView tvTipoDto, lblNomLote;
    private EditText etCanTot, etAlm, etBas, etLog, etCom, etUnd, etCan,
            etNeto, etPrec, etDto, etLote;
    private CheckBox chkCoe, chkOfe, chkPre;
    private Button btnPrecio, btnCoe, btnPrE, btnDto, btnOfe, btnProm, btnTRZ;
    private float pdCoePreAJU, pdCoeDesRES, pdCoePreRES, pdCEVal, pdFianza;
    private float pdPrePor, pdPreVal, pdOfPreRES, pdOfDesRES, pdOfPor, pdOfVal;
    private int piCETip, piCEApl, piPreTip, piOfTip, piOfApl;
    private String pcCECla = "", pcCoeTipRES = "", pcCoeMensa = "", pcPreCla = "", pcOfTipRES = "";
    private String pcOfeMensa = "", pcOfCla = "";

    Spinner spmotivo, spInci;
    private ArrayAdapter<String> MotivoAdapter;
    private boolean plCargandoModi;
    private ArrayList<Combo> arrInci = new ArrayList<Combo>();

    private boolean plPepsico = false;
    private float pdPreEPorc = 0;
    private String pcPreERefe = "";
    public boolean plSiProvision = false;

    // Fills the dialog fields from the order line being edited
    private void PintaModi() {

        // Stays true for the whole fill and is reset only at the end of this method.
        plCargandoModi = true;
        // These run before any line value is written, so everything set below overrides what they
        // put in the fields.
        fxAgru();
        PantaArticulo();
        fxCan(false);
        // Two fill paths depending on plSRCDLin. The other path, further down, always shows the
        // line price and does not recompute coefficients or offers.
        if ( ! plSRCDLin) {
            // With zero quantity the price field keeps whatever earlier code put there.
            if (oPedidosLin.getCan() != 0) {
                etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));
            }
            // For article type "2", anything other than a "Pedido" shows the total in etCanTot and
            // resets etCan to 0. With quantity 12 and 2 decimals, that gives etCanTot "12.00" and
            // etCan "0.00".
            if (oArticulo.getTipArt().trim().equals("2")) {
                // Only visible fields are filled, so hidden packaging levels keep their current
                // text.
                if (etLog.getVisibility() == View.VISIBLE)
                    etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                if (etCom.getVisibility() == View.VISIBLE)
                    etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                if (oPedidosLin.getSiUnd().trim().equals("1"))
                    etUnd.setText(fFormataVer(oPedidosLin.getUnd(), 0));
                etNeto.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                if (pcDocDoc.trim().equals("Pedido")) {
                    etCan.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                } else {
                    etCanTot.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan).trim());
                    etCan.setText(fFormataVer(0, piDeciCan));
                }
            } else {
                etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(), 0));
                etBas.setText(fFormataVer(oPedidosLin.getCANBas(), 0));
                etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(), piDeciCan));
                etCan.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
            }

            // Percentage discounts use the discount decimals; amount discounts use the price
            // decimals.
            if (oPedidosLin.getTDto().trim().equals("%")) {
                btnDto.setText("Dto(%)");
                tvTipoDto.setText("Descuento en porcentaje");
                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
            } else {
                btnDto.setText("Dto(I)");
                tvTipoDto.setText("Descuento en importe");
                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
            }

            if (oPedidosLin.getFia().trim().equals("1"))
                btnPrecio.setText("Fianza");

            // A line saved with a coefficient gets its stored coefficient values back instead of a
            // fresh calculation, so editing keeps what was saved.
            if (oPedidosLin.getCoE().trim().equals("1")) {
                chkCoe.setVisibility(View.VISIBLE);
                chkCoe.setChecked(true);
                btnCoe.setVisibility(View.VISIBLE);
                piCETip = oPedidosLin.getCoETip();
                piCEApl = oPedidosLin.getCoEApli();
                pcCECla = oPedidosLin.getCoECla();
                pdCEVal = oPedidosLin.getCoEVal();
                pdCoeDesRES = oPedidosLin.getCoEDtoRES();
                pdCoePreRES = oPedidosLin.getCoEPreRES();
                pcCoeTipRES = oPedidosLin.getCoETipRES();
                pdCoePreAJU = oPedidosLin.getCoEPreAJU();
                pcCoeMensa = oPedidosLin.getCoELab();
            } else {
                if ( ! plSRCDLin) {
                    chkCoe.setVisibility(View.GONE);
                    chkCoe.setChecked(false);
                    btnCoe.setVisibility(View.GONE);

                    // The coefficient state is reset and then recomputed by fxCOE. The checkbox
                    // reappears, unchecked, only if that leaves a non-empty pcCECla.
                    AceraCE();
                    // Requires getFun() to be at least 8 characters and getCliSW() at least 18, or
                    // substring throws. The coefficient is looked for only when there is no
                    // provision note.
                    if ( ! plSWFR && oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17, 18).equals("1")) {
                        fxCOE(true);
                        if ( ! pcCECla.trim().equals("")) {
                            chkCoe.setVisibility(View.VISIBLE);
                            chkCoe.setChecked(false);
                        }
                    }
                }
            }

            if (oPedidosLin.getOfe().trim().equals("1")) {
                chkOfe.setVisibility(View.VISIBLE);
                chkOfe.setChecked(true);
                if (!pcGesCAM.substring(3, 4).trim().equals("1"))
                    chkOfe.setEnabled(false);
                btnOfe.setVisibility(View.VISIBLE);
                piOfTip = oPedidosLin.getOfeTip();
                piOfApl = oPedidosLin.getOfeApli();
                pcOfCla = oPedidosLin.getOfeCla();
                pdOfPor = oPedidosLin.getOfeAdi();
                pdOfVal = oPedidosLin.getOfeValor();
                pdOfDesRES = oPedidosLin.getOfeDtoRES();
                pdOfPreRES = oPedidosLin.getOfePreRES();
                pcOfTipRES = oPedidosLin.getOfeTipRES();
                pcOfeMensa = oPedidosLin.getOfeLabel();
                // The stored offer discount overrides the line discount only when it is non-zero.
                if (pdOfDesRES != 0)
                    etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
            } else {
                if ( ! plSRCDLin) {
                    chkOfe.setVisibility(View.GONE);
                    chkOfe.setChecked(false);
                    btnOfe.setVisibility(View.GONE);

                    AceraOfertas();
                    if (!plSWFR && oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1")) {
                        fxOfe(false, true);
                        if (!pcOfCla.trim().equals("")) {
                            chkOfe.setVisibility(View.VISIBLE);
                            chkOfe.setChecked(false);
                        }
                    }
                }
            }

            if (oPedidosLin.getPrE().trim().equals("1")) {
                chkPre.setVisibility(View.VISIBLE);
                chkPre.setChecked(true);
                if (!pcGesCAM.substring(4, 5).trim().equals("1"))
                    chkPre.setEnabled(false);
                btnPrE.setVisibility(View.VISIBLE);
                // Under licence "MOR" the special-price controls stay hidden even though the line
                // keeps its special-price values.
                if (pcShLicencia.trim().equals("MOR")) {
                    chkPre.setVisibility(View.GONE);
                    btnPrE.setVisibility(View.GONE);
                }
                piPreTip = oPedidosLin.getPrETipo();
                pcPreCla = oPedidosLin.getPrECla();
                pdPrePor = oPedidosLin.getPrEAdi();
                pdPreVal = oPedidosLin.getPrEVal();
            } else {
                if ( ! plSRCDLin) {
                    chkPre.setVisibility(View.GONE);
                    chkPre.setChecked(false);
                    btnPrE.setVisibility(View.GONE);

                    AceraPrE();
                }
            }

            // creditos y devoluciones
            if ((pcTipoDocu.trim().equals("D") && oPedidosLin.getCan() > 0) || (pcTipoDocu.trim().equals("V") && oPedidosLin.getCan() < 0)) {
                // The motive spinner appears for returns ("D") with positive quantity or sales
                // ("V") with negative quantity. In other words, whenever the sign runs against the
                // document type.
                spmotivo.setVisibility(View.VISIBLE);
                // pcUsuVAR must hold at least 33 characters; position 32 set to "1" reopens the
                // price field on these lines.
                if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                    etPrec.setFocusableInTouchMode(true);
                    etPrec.setFocusable(true);
                    etPrec.setEnabled(true);
                }
                // Recu codes map to adapter labels that must match exactly. Only "R" shows the lot
                // fields, and only on a "Pedido".
                if (oPedidosLin.getRecu().trim().equals("R")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                    if (pcDocDoc.trim().equals("Pedido")) {
                        lblNomLote.setVisibility(View.VISIBLE);
                        etLote.setVisibility(View.VISIBLE);
                        btnTRZ.setVisibility(View.VISIBLE);
                    }
                }
                if (oPedidosLin.getRecu().trim().equals("C")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                    if (pcDocDoc.trim().equals("Pedido")) {
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
                if (oPedidosLin.getRecu().trim().equals("D")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                    if (pcDocDoc.trim().equals("Pedido")) {
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
                if (oPedidosLin.getRecu().trim().equals("O")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                    if (pcDocDoc.trim().equals("Pedido")) {
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
            } else {
                spmotivo.setVisibility(View.GONE);
                if (pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            // Falls back to the first entry when no incidence code matches. Only the list code is
            // trimmed before comparing.
            spInci.setSelection(0);
            for (int i = 0; i < arrInci.size(); i++) {
                if (arrInci.get(i).getCod().trim().equals(oPedidosLin.getInci())) {
                    spInci.setSelection(i);
                    break;
                }
            }

            btnProm.setVisibility(View.VISIBLE);
            // cVarios, once trimmed, needs at least 3 characters. The button hides only when
            // positions 1 and 2 are both "0".
            if (oArticulo.getcVarios().trim().substring(1, 2).equals("0") && oArticulo.getcVarios().trim().substring(2, 3).equals("0"))
                btnProm.setVisibility(View.GONE);
            // A line carrying a promotion locks price and discount. Type 3 shows the pre-promotion
            // value as an amount discount, while any other type restores the earlier price and a
            // percentage discount.
            if (oPedidosLin.getProm() != 0) {
                etPrec.setEnabled(false);
                etDto.setEnabled(false);

                if (oPedidosLin.getProm() == 3) {
                    btnDto.setText("Prom(I)");
                    tvTipoDto.setText("Descuento en importe");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                    etDto.setText(fFormataVer(pdDtoAntes, piDeciPre));
                } else {
                    etPrec.setText(fFormataVer(pdPreAntes, piDeciPre));
                    btnDto.setText("Dto(%)");
                    tvTipoDto.setText("Descuento en porcentaje");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                    etDto.setText(fFormataVer(pdDtoAntes, piDeciDto));
                }
                btnProm.setText("(X) Promociones");
            } else
                btnProm.setText("Promociones");
        } else {
            etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));
            if (oArticulo.getTipArt().trim().equals("4")) {
                // This tests the button caption as earlier code left it. The caption taken from
                // the line's own Fia flag is set only further down.
                if (btnPrecio.getText().equals("Fianza"))
                    etPrec.setText(fFormataVer(pdFianza, piDeciPre));
            }
            if (oArticulo.getTipArt().trim().equals("2")) {
                if (etLog.getVisibility() == View.VISIBLE)
                    etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                if (etCom.getVisibility() == View.VISIBLE)
                    etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                if (oPedidosLin.getSiUnd().trim().equals("1"))
                    etUnd.setText(fFormataVer(oPedidosLin.getUnd(), 0));
                etNeto.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                // On this path type "2" always puts the total in etCanTot, whatever the document
                // type.
                etCanTot.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan).trim());
                etCan.setText(fFormataVer(0, piDeciCan));
            } else {
                etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(), 0));
                etBas.setText(fFormataVer(oPedidosLin.getCANBas(), 0));
                etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(), piDeciCan));
                etCan.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                // When the quantity field is locked, the article has multiple 1, and there is no
                // consumption quantity, the unit field mirrors the total instead.
                if (! etCan.isEnabled()) {
                    if (oArticulo.getMult() == 1 && oPedidosLin.getCANCsm() == 0) {
                        etUnd.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                    }
                }
            }

            if (oPedidosLin.getTDto().trim().equals("%")) {
                btnDto.setText("Dto(%)");
                tvTipoDto.setText("Descuento en porcentaje");
                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
            } else {
                btnDto.setText("Dto(I)");
                tvTipoDto.setText("Descuento en importe");
                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
            }

            if (oPedidosLin.getFia().trim().equals("1"))
                btnPrecio.setText("Fianza");


            // Considerar Coeficientes
            if (pcGenFun.substring(7, 8).trim().equals("1") && pcProvNota.trim().equals("")  && oCliente.getCliSW().substring(17, 18).equals("1") && ! pcCECla.trim().equals("")) {
                // A checked coefficient replaces both the discount and the price just loaded from
                // the line. Its result type decides whether the discount is shown as a percentage
                // or an amount.
                if (chkCoe.isChecked()) {
                    if (pcCoeTipRES.trim().equals("%")) {
                        // Valor del coeficiente escalonado en el descuento
                        btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));
                    } else {
                        btnDto.setText("Dto(I)");
                        tvTipoDto.setText("Descuento en importe");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
                    }
                    etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));
                }
            }

            // This block runs after the coefficient block and writes the same fields, so when both
            // coefficient and offer are checked, the offer's discount and price are what stay on
            // screen.
            if (pcGenFun.substring(6, 7).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1") && ! pcOfCla.trim().equals("")) {
                if (chkOfe.isChecked()) {
                    if (pcOfTipRES.trim().equals("%")) {
                        btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                    } else {
                        btnDto.setText("Dto(I)");
                        tvTipoDto.setText("Descuento en importe");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                    }
                    etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));
                }
            }
        }

        if ( ! (oPedidosLin == null)) {
            pcPreERefe = oPedidosLin.getcPrERefeEsta();
            pdPreEPorc = oPedidosLin.getdPrEExterna();
        }
        // A provision line always ends with price 0, deposit 0, and price, discount and promotions
        // locked. getcProvision() must not return null.
        if ( ! oPedidosLin.getcProvision().trim().equals("")) {
            etPrec.setText(fFormataVer(0, piDeciPre));
            etPrec.setEnabled(false);
            btnPrecio.setText("(Provision)");
            etDto.setEnabled(false);
            btnDto.setEnabled(false);
            btnProm.setEnabled(false);
            plSiProvision = true;
            pdFianza = 0;
        }
        // With a provision note, the promotion checkboxes that are ticked are frozen so they
        // cannot be removed, while unticked ones stay editable. The discount is locked either way.
        if (plPepsico) {
            if ( ! pcProvNota.trim().equals("")) {
                if (chkPre.isChecked()) {
                    chkPre.setEnabled(false);
                }
                if (chkOfe.isChecked()) {
                    chkOfe.setEnabled(false);
                }
                if (chkCoe.isChecked()) {
                    chkCoe.setEnabled(false);
                }
                etDto.setEnabled(false);
            }
        }
        plCargandoModi = false;
    }
}
