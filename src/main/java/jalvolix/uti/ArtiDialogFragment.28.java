package jalvolix.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment
        implements  DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener
{
    public  Cliente oCliente;
    public SQLiteDatabase db;
    public General oGeneral;

    /**
     * Clears all offer fields, so the next offer calculation starts from zeros and empty texts.
     */
    private void AceraOfertas()
    {
        piOfTip=0;
        piOfApl=0;
        pcOfCla="";
        pdOfPor=0;
        pdOfVal=0;
        pdOfDesRES=0;
        pdOfPreRES=0;
        pcOfTipRES="";
        pcOfeMensa="";
        pcOfDes="";
    }

    private int       piOfTip,piOfApl;
    private String    pcOfCla="";
    private float     pdOfPor,pdOfVal;
    private float     pdOfDesRES,pdOfPreRES;
    private String    pcOfTipRES="";
    private String    pcOfeMensa="";
    private String    pcOfDes="";

    private int piApl10=0;
    private String pcPreCla="";
    private int piPreTip;
    private float pdPrePor, pdPreVal;
    private String pcPreMensa="";
    private float pdPre10=0;


    // Busca en la tabla de ofertas el precio del tramo que corresponde a la cantidad
    private void pLeeCanPreOfe10(float ldAdi, float ldCan){
        int liApl10=0;
        float ldPre10=0;
        // A negative quantity picks its tier by absolute value.
        if(ldCan<0){
            ldCan=0-ldCan;
        }
        // A zero quantity skips the lookup and leaves piApl10 and pdPre10 as they were.
        if(ldCan!=0){
            String cQuery = "";
            cQuery += "SELECT * FROM OfertasTab ";
            // The number is truncated to int and zero-padded to three digits, so 7.9 becomes
            // "007".
            cQuery += "WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(), "%03d", (int)ldAdi);
            Cursor rdr3 = db.rawQuery(cQuery, null);
            if(rdr3.moveToFirst()){
                // Every matching row is read, so the last row decides both the price and liApl10.
                do{
                    liApl10 = rdr3.getInt(1);
                    // Columns 2 to 11 hold the tier upper bounds and columns 12 to 21 the matching
                    // prices. A bound of 0 means the tier has no upper limit. With bounds 10, 50,
                    // 0, a quantity of 30 takes column 13 and a quantity of 80 takes column 14. If
                    // the quantity exceeds every bound and none is 0, this row gives a price of 0.
                    if(ldCan<=rdr3.getFloat(2) || rdr3.getFloat(2)==0){
                        ldPre10 = rdr3.getFloat(12);
                    }else if(ldCan<=rdr3.getFloat(3) || rdr3.getFloat(3)==0){
                        ldPre10 = rdr3.getFloat(13);
                    }else if(ldCan<=rdr3.getFloat(4) || rdr3.getFloat(4)==0){
                        ldPre10 = rdr3.getFloat(14);
                    }else if(ldCan<=rdr3.getFloat(5) || rdr3.getFloat(5)==0){
                        ldPre10 = rdr3.getFloat(15);
                    }else if(ldCan<=rdr3.getFloat(6) || rdr3.getFloat(6)==0){
                        ldPre10 = rdr3.getFloat(16);
                    }else if(ldCan<=rdr3.getFloat(7) || rdr3.getFloat(7)==0){
                        ldPre10 = rdr3.getFloat(17);
                    }else if(ldCan<=rdr3.getFloat(8) || rdr3.getFloat(8)==0){
                        ldPre10 = rdr3.getFloat(18);
                    }else if(ldCan<=rdr3.getFloat(9) || rdr3.getFloat(9)==0){
                        ldPre10 = rdr3.getFloat(19);
                    }else if(ldCan<=rdr3.getFloat(10) || rdr3.getFloat(10)==0){
                        ldPre10 = rdr3.getFloat(20);
                    }else if(ldCan<=rdr3.getFloat(11) || rdr3.getFloat(11)==0){
                        ldPre10 = rdr3.getFloat(21);
                    }
                }while(rdr3.moveToNext());
            }
            rdr3.close();
            piApl10=liApl10;
            pdPre10=ldPre10;
        }
    }

    private void fxPrE(boolean llNew)
    {
        // Position 21 of the client switch string enables these conditions. The string must be at
        // least 22 characters long, or substring throws.
        if (oCliente.getCliSW().substring(21,22).trim().equals("1")) {
            if(llNew){
                AceraPrE();
                LeeCondicionesPRE();
            }
            // With no condition key, pcPreMensa is left unchanged.
            if(!pcPreCla.trim().equals("")){
                // Types not listed here also leave pcPreMensa unchanged.
                switch (piPreTip){
                    case 2:
                        pcPreMensa="AxB  "+MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+" + "+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim();//PROMO A+B
                        break;
                    case 3:
                        pcPreMensa="OBSQ."+MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+" + "+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim();//PROMO OBSEQUIOS
                        break;
                    case 4:
                        // The discount percentage always shows two decimals, whatever the quantity
                        // decimals are.
                        pcPreMensa="DTO. "+MdShared.fFormataVer(pdPreVal,2).trim()+"%";//DESCUENTO
                        break;
                    case 7:
                        if(pdPreVal!=0 && pdPrePor!=0){
                            pcPreMensa="PROM. "+MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+" + "+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan());//PROMO VALORES
                        }else{
                            pcPreMensa="PROM. A + B";//PROMO VALORES
                        }
                        break;
                    case 8:
                        pcPreMensa="IMP.DTO. "+MdShared.fFormataVer(pdPreVal,oGeneral.getDeciPre()).trim();//IMPORTE DTO.
                        break;
                    case 9:
                        pcPreMensa="DTO.TABLA "+MdShared.fFormataVer(pdPreVal,0);//DTO. TABLA
                        break;
                    case 10:
                        pcPreMensa="DTO.TABLA "+MdShared.fFormataVer(pdPreVal,0);//DTO. TABLA
                        break;
                }
            }
        }else{
            AceraPrE();
        }
    }


    public interface onSubmitListener {
        void setOnSubmitListener(String cCodigo, PedidosLin oLinea, boolean llCodigoArr, boolean withBultos);
    }

}
