package jalvolix.uti;
import android.widget.CheckBox;
import androidx.fragment.app.DialogFragment;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements
        DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener
 {

    private CheckBox chkCoe;

    // Interfaz de callback
    public interface onSubmitListener {
        void setOnSubmitListener(String pcCodArtiDialog,
                                 PedidosLin oPedidosLin,
                                 boolean lbMas,
                                 boolean lbEAN);
    }


    public General oGeneral;
    public PedidosCab oPedidosCab;
    public Articulo oArticulo = null;
    public int piDeciPre;
    private String pcCECla = "";
    private int piCETip = 0;
    private int piCEApl = 0;
    private float pdCEVal = 0;
    private float pdCoePreAJU = 0;
    private float pdCoeDesRES = 0;
    private float pdCoePreRES = 0;
    private String pcCoeTipRES = "";
    private String pcCoeMensa = "";
    private String pcCoeDes = "";
    private String pcOfCla = "";
    private int piOfTip = 0;
    private int piOfApl = 0;
    private float pdOfVal = 0;
    private float pdOfPor = 0;
    private float pdOfPreRES = 0;
    private float pdOfDesRES = 0;
    private String pcOfTipRES = "";
    private String pcOfeMensa = "";

    /**
     * Clears every coe field; a blank pcCECla is what makes fxOfe skip the coe branches.
     */
    private void AceraCE() {
        piCETip = 0;
        piCEApl = 0;
        pcCECla = "";
        pdCEVal = 0;
        pdCoeDesRES = 0;
        pdCoePreRES = 0;
        pcCoeTipRES = "";
        pdCoePreAJU = 0;
        pcCoeMensa = "";
        pcCoeDes = "";
    }

    private void fxOfe(boolean llNew, boolean llMas) {

        float dPrecioBase=0;

        // A tariff outside 1 to 6 leaves the base price at 0, so the default offer price is 0.
        switch (oPedidosCab.getTari()) {
            case 1: {
                dPrecioBase=oArticulo.getTar1();
                break;
            }
            case 2: {
                dPrecioBase=oArticulo.getTar2();
                break;
            }
            case 3: {
                dPrecioBase=oArticulo.getTar3();
                break;
            }
            case 4: {
                dPrecioBase=oArticulo.getTar4();
                break;
            }
            case 5: {
                dPrecioBase=oArticulo.getTar5();
                break;
            }
            case 6: {
                dPrecioBase=oArticulo.getTar6();
                break;
            }
        }

        // Offer data is reloaded only for a new line or with llMas; otherwise the offer fields
        // left by the previous call are reused as they stand.
        if (llNew || llMas) {
            AceraOfertas();
            LeeCondicionesOFE();
        }

        if (!pcOfCla.trim().equals("")) {
            pdOfDesRES = 0;
            pdOfPreRES = MdShared.Redondea(dPrecioBase,piDeciPre);
            pcOfTipRES = "%";

            // With a coe class and the box checked, the coe price, discount and type replace the
            // plain tariff defaults.
            if (!pcCECla.trim().equals("") && chkCoe.isChecked() &&  (!pcOfCla.trim().equals(""))) {
                pdOfDesRES = pdCoeDesRES;
                pdOfPreRES = MdShared.Redondea(pdCoePreRES,piDeciPre);
                pcOfTipRES = pcCoeTipRES;
            }
            // From here dPrecioBase is the offer's starting price, which cases 8, 10 and 12 read
            // instead of the raw tariff price.
            dPrecioBase=pdOfPreRES;
            // Character 9 of the Fun string (index 8) set to "0" switches the base to the adjusted
            // coe price whenever a coe class exists, even with chkCoe unchecked; a Fun string
            // shorter than 9 characters throws here.
            if (!pcCECla.trim().equals("") && oGeneral.getFun().substring(8, 9).equals("0")) {
                dPrecioBase = pdCoePreAJU;
            }
            // Types 2, 3, 5, 7, 9 and 11 only set the message and keep the result values set
            // above; a type outside 1 to 12 leaves pcOfeMensa as it was.
            switch (piOfTip) {
                case 1:
                    // pFijo
                    pcOfeMensa = "PVP " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim();
                    pdOfDesRES = 0;
                    pdOfPreRES = MdShared.Redondea(pdOfVal, piDeciPre);
                    pcOfTipRES = "%";
                    break;

                case 2:
                    // BPromo
                    pcOfeMensa = MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim();
                    break;

                case 3:
                    // GxP.Obsq.
                    pcOfeMensa = "OBSQ." + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim();
                    break;

                case 4:
                    // %Dto.
                    pdOfVal = MdShared.Redondea(pdOfVal, oGeneral.getDeciPre());
                    pdOfPor = MdShared.Redondea(pdOfPor, 2);
                    pcOfeMensa = "% DTO.";
                    pdOfDesRES = pdOfPor;
                    pdOfPreRES = pdOfVal;
                    pcOfTipRES = "%";
                    break;

                case 5:
                    // MMPP
                    pcOfeMensa = MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim();
                    break;

                case 6:
                    // Des.Tar.
                    pcOfeMensa = "TARIFA " + MdShared.fFormataVer(pdOfPor, 0);
                    pdOfDesRES = 0;
                    pdOfPreRES = MdShared.Redondea(pdOfVal, piDeciPre);
                    pcOfTipRES = "%";
                    break;

                case 7:
                    if (pdOfVal == 0 || pdOfPor == 0) {
                        pcOfeMensa = "PROM. A + B";
                    } else {
                        pcOfeMensa = "PROM. " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan());
                    }
                    break;

                case 8:
                    // IPVP
                    pcOfeMensa = "IMP.DTO. " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim();
                    if (piOfApl == 1) {
                        pdOfDesRES = pdOfVal;
                        pdOfPreRES = MdShared.Redondea(dPrecioBase,piDeciPre);
                        pcOfTipRES = "I";
                    } else {
                        pdOfDesRES = 0;
                        // The amount is taken off the unit price, e.g. base 10.00 minus 1.50 gives
                        // 8.50, while apl 1 keeps the price and passes the amount as an "I" type
                        // discount.
                        pdOfPreRES = MdShared.Redondea(dPrecioBase - pdOfVal,piDeciPre);
                        pcOfTipRES = "%";
                    }
                    break;

                case 9:
                    // DesFam
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);
                    break;

                case 10:
                    // DesArt
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);
                    pdOfDesRES = 0;
                    pdOfPreRES = MdShared.Redondea(dPrecioBase, piDeciPre);
                    pcOfTipRES = "%";
                    break;

                case 11:
                    // SegUnd
                    if (piOfApl == 1) {
                        pcOfeMensa = "2a.Und." + MdShared.fFormataVer(pdOfVal, 2) + " % Dto.";
                    }
                    if (piOfApl == 2) {
                        pcOfeMensa = "2a.Und. a " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre());
                    }
                    if (piOfApl == 3) {
                        pcOfeMensa = "2a.Und." + MdShared.fFormataVer(pdOfVal, 2) + " Imp.Dto.";
                    }
                    break;

                case 12:
                    // DesSub
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);
                    pdOfDesRES = 0;
                    pdOfPreRES = MdShared.Redondea(dPrecioBase, piDeciPre);
                    pcOfTipRES = "%";
                    break;

            }
        }

    }
}
