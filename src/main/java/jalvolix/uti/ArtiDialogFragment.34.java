package jalvolix.uti;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import jalvolix.app.R;
import jalvolix.beans.PedidosLin;

/**
 * Dialog for editing an article line; it also receives the results of the TRZ, text, EAN and
 * preview dialogs it implements listeners for.
 */
public class ArtiDialogFragment extends DialogFragment implements
        DialogoTRZ.onSubmitListener,  DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener,DialogoPrevi.onSubmitListener {

    /**
     * chkCoe applies the condition table, chkOfe applies the offer, and chkPre only triggers
     * fxMiraCOP.
     */
    private CheckBox chkCoe,chkOfe, chkPre;
    private EditText etDto, etPrec;

    /**
     * Decimal places passed to fFormataVer when writing discount and price values into the fields.
     */
    public int piDeciDto;
    public int piDeciPre;

    private TextView tvTipoDto;
    private Button btnDto;


    private boolean lCate = false;
    private boolean plCargandoModi;
    private boolean plModDto, plModPre;

    /**
     * Price and discount from the condition table. pcCoeTipRES "%" means a percentage discount;
     * any other value means a discount amount.
     */
    private float pdCoeDesRES, pdCoePreRES;
    private String pcCoeTipRES = "";
    /**
     * An empty or blank pcCECla means there is no condition table to apply.
     */
    private String pcCECla = "";

    /**
     * "0" takes the price from BuscaTarifa. Any other value leaves the price to CalcTarifa.
     */
    private String pcTarSegunCaja="0";

    /**
     * Price and discount from the offer. pcOfTipRES follows the same "%" rule as pcCoeTipRES.
     */
    private float pdOfDesRES, pdOfPreRES;

    private String pcOfTipRES = "";
    /**
     * An empty or blank pcOfCla means there is no offer to apply.
     */
    private String pcOfCla = "";



    public interface onSubmitListener {
        void setOnSubmitListener(String cCodigo, PedidosLin DatosLin, boolean lNuevo, boolean lTalla);
    }

    // *****************************************
    // listeners
    // *****************************************
    class myCheckBoxChnageClicker implements CheckBox.OnCheckedChangeListener {
        /**
         * One listener serves all three checkboxes, told apart by identity, so one call runs at
         * most one branch.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Set while fields are being filled, so checkbox changes made in code there do not
            // recalculate price or discount.
            if (plCargandoModi)
                return;

            if (buttonView == chkCoe) {
                // Once the price has been changed by hand, toggling conditions no longer
                // overwrites it.
                if (plModPre)
                    return;

                // Category clients may not use the condition table. The tick is undone and a
                // warning is shown.
                if (!lCate) {
                    if (!pcOfCla.trim().equals(""))
                        fxOfe(false, true);

                    // An active, ticked offer takes priority: its price and discount are shown
                    // whatever chkCoe's state is.
                    if(!pcOfCla.trim().equals("") && chkOfe.isChecked()) {
                        if (chkOfe.isChecked()) {
                            etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                            etDto.setText(fFormataVer(0, piDeciDto));
                            if (pcOfTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            } else {
                                btnDto.setText("Dto(I)");
                                tvTipoDto.setText("Descuento en importe");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                            }
                            etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
                        } else {
                            if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                                etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                                etDto.setText(fFormataVer(0, piDeciDto));

                                if (pcCoeTipRES.trim().equals("%")) {
                                    btnDto.setText("Dto(%)");
                                    tvTipoDto.setText("Descuento en porcentaje");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                } else {
                                    btnDto.setText("Dto(I)");
                                    tvTipoDto.setText("Descuento en importe");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                }
                                etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                            } else {
                                // The tariff fallback always resets the discount type to
                                // percentage and the discount to zero.
                                if(!pcTarSegunCaja.equals("0")){
                                    CalcTarifa();
                                }else{
                                    etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                                }

                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                etDto.setText(fFormataVer(0, piDeciDto));
                            }
                        }
                        fxMiraCOP();
                    } else {


                        // With no active offer, ticking chkCoe shows the condition price and
                        // discount. Unticking falls back to the tariff.
                        if (isChecked) {
                            etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                            if(!etDto.isEnabled())
                                etDto.setText(fFormataVer(0, piDeciDto));

                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            } else {
                                btnDto.setText("Dto(I)");
                                tvTipoDto.setText("Descuento en importe");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                            }
                            etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                        } else {

                            if(!pcTarSegunCaja.equals("0")){
                                CalcTarifa();
                            }else{
                                etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                            }

                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }
                        fxMiraCOP();
                    }
                } else {
                    // This setChecked call runs this listener again with isChecked false.
                    chkCoe.setChecked(false);
                    Aviso("No se puede aplicar tabla de condiciones a un cliente de categoria.");
                }
            }
            // Unlike chkCoe, the offer is not blocked for category clients.
            if (buttonView == chkOfe) {
                // Once the price has been changed by hand, toggling the offer no longer overwrites
                // it.
                if (plModPre)
                    return;

                if (isChecked) {
                    etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                    etDto.setText(fFormataVer(0, piDeciDto));
                    if (pcOfTipRES.trim().equals("%")) {
                        btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                    } else {
                        btnDto.setText("Dto(I)");
                        tvTipoDto.setText("Descuento en importe");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                    }
                    etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
                } else {

                    // When the offer is unticked, fall back to the condition table if it exists
                    // and is ticked, otherwise to the tariff.
                    if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                        etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                        etDto.setText(fFormataVer(0, piDeciDto));
                        if (pcCoeTipRES.trim().equals("%")) {
                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        } else {
                            btnDto.setText("Dto(I)");
                            tvTipoDto.setText("Descuento en importe");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        }
                        etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));

                    } else {
                        if(!pcTarSegunCaja.equals("0")){
                            CalcTarifa();
                        }else{
                            etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                        }

                        btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        // Zero the discount only when the field is disabled or has not been
                        // changed by hand, so a discount the user typed survives.
                        if(!etDto.isEnabled()){
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }else if(!plModDto){
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }
                    }
                }
                // Runs after every chkOfe change, including the fallbacks above.
                fxMiraCOP();
            }
            if (buttonView == chkPre) {
                // chkPre changes write no price or discount fields here; they only rerun
                // fxMiraCOP.
                fxMiraCOP();
            }

        }
    }
}
