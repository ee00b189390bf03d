package jalvolix.uti;
import androidx.fragment.app.DialogFragment;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements
    DialogoTRZ.onSubmitListener,DialogoTexto.onSubmitListener,
    DialogoEAN.onSubmitListener,DialogoPrevi.onSubmitListener
{
    public interface onSubmitListener {
        void setOnSubmitListener(String tpIn,PedidosLin rPedi,boolean llCanc,boolean llOk);
    }

    public General oGeneral;
    public PedidosCab oPedidosCab;
    public Articulo oArticulo;
    public int piDeciPre;

    private int piCETip;
    private int piCEApl;
    private float pdCEVal;
    private String pcCECla="";

    private float pdCoePreRES;
    private float pdCoePreAJU;
    private float pdCoeDesRES;
    private String pcCoeTipRES="";
    private String pcCoeMensa="";

    /**
     * Works out the price and discount a condition gives the article: pdCoePreRES, pdCoeDesRES,
     * the net pdCoePreAJU and the text pcCoeMensa.
     */
    private void fxCOE(boolean llnew) {
        // precio de partida segun la tarifa del pedido
        float ldPrePar=0;
        // Only tariffs 1 to 6 are mapped; any other leaves the starting price at 0.
        switch (oPedidosCab.getTari()) {
            case 1: ldPrePar = oArticulo.getTar1(); break;
            case 2: ldPrePar = oArticulo.getTar2(); break;
            case 3: ldPrePar = oArticulo.getTar3(); break;
            case 4: ldPrePar = oArticulo.getTar4(); break;
            case 5: ldPrePar = oArticulo.getTar5(); break;
            case 6: ldPrePar = oArticulo.getTar6(); break;
        }

        // With llnew false, the condition fields already loaded are reused.
        if (llnew) {
            //Volver a Poner CE e Info CE
            AceraCE();
            LeeCondiciones();
        }

        // With an empty key, every result field keeps its value from the previous call.
        if (pcCECla.trim().equals("") == false) {
            // A type outside 1 to 4 also keeps the previous results, yet they are still adjusted
            // and prefixed below.
            switch (piCETip) {
                case 1: //Descuento sobre Precio
                    //Texto
                    if (pdCEVal >= 0) { pcCoeMensa="DTO.PVP -"+MdShared.fFormataVer(pdCEVal,2).trim()+"%"; }
                    else              { pcCoeMensa="QTO.PVP -"+MdShared.fFormataVer(0.0f-pdCEVal,2).trim()+"%"; }
                    //Precio de Salida
                    if (piCEApl==1) {
                        // Mode 1 folds the discount into the price, so 10.00 at 5 gives 9.50.
                        // Otherwise the price stays and the discount is carried apart.
                        pdCoeDesRES=0; pcCoeTipRES="%";
                        pdCoePreRES=MdShared.Redondea(ldPrePar - pdCEVal * ldPrePar / 100,oGeneral.getDeciPre());
                    }
                    else {
                        pdCoeDesRES=pdCEVal; pcCoeTipRES="%";
                        pdCoePreRES=MdShared.Redondea(ldPrePar,piDeciPre);
                    }
                    break;
                case 2: //Importe Descuento sobre Precio
                    //Texto
                    if (pdCEVal >= 0) { pcCoeMensa="IMP.DTO -"+MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim()+"%"; }
                    else              { pcCoeMensa="IMP.QTO -"+MdShared.fFormataVer(0.0f-pdCEVal,oGeneral.getDeciPre()).trim()+"%"; }
                    //Precio de Salida
                    if (piCEApl==1) {
                        pdCoeDesRES=0; pcCoeTipRES="%";
                        pdCoePreRES=MdShared.Redondea(ldPrePar - pdCEVal,oGeneral.getDeciPre());
                    }
                    else {
                        pdCoeDesRES=pdCEVal; pcCoeTipRES="I";
                        pdCoePreRES=MdShared.Redondea(ldPrePar,piDeciPre);
                    }
                    break;
                case 3: //PVP
                    //Texto
                    pcCoeMensa="PVP "+MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim();
                    //Precio de Salida
                    pdCoeDesRES=0; pcCoeTipRES="%";
                    pdCoePreRES=MdShared.Redondea(pdCEVal,piDeciPre);
                    break;
                case 4: //Tarifa
                    //Texto
                    pcCoeMensa="TARIFA "+MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim();
                    //Precio de Salida
                    if (pdCEVal==1) { pdCoePreRES=oArticulo.getTar1(); }
                    if (pdCEVal==2) { pdCoePreRES=oArticulo.getTar2(); }
                    if (pdCEVal==3) { pdCoePreRES=oArticulo.getTar3(); }
                    if (pdCEVal==4) { pdCoePreRES=oArticulo.getTar4(); }
                    if (pdCEVal==5) { pdCoePreRES=oArticulo.getTar5(); }
                    if (pdCEVal==6) { pdCoePreRES=oArticulo.getTar6(); }
                    pdCoeDesRES=0; pcCoeTipRES="%";
                    break;
            }

            pdCoePreAJU=pdCoePreRES;
            // A zero price is left as it is. "%" subtracts a percentage and "I" an amount, so
            // 10.00 with 5 gives 9.50 or 5.00.
            if (pdCoePreAJU!=0) {
                if (pcCoeTipRES.trim().equals("%")) {
                    pdCoePreAJU=MdShared.Redondea(pdCoePreRES - pdCoeDesRES * pdCoePreRES / 100,oGeneral.getDeciPre());
                }
                else {
                    pdCoePreAJU=MdShared.Redondea(pdCoePreRES - pdCoeDesRES,oGeneral.getDeciPre());
                }
            }
            // pcCECla must hold at least 50 characters, or substring throws; its positions 45 to
            // 49 prefix the message.
            pcCoeMensa=pcCECla.substring(45,50)+" "+pcCoeMensa;
        }

    }

}
