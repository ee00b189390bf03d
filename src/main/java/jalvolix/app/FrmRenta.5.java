package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * The p-prefixed fields hold the results of the last lookup. db and oGeneral must be ready before
 * either method runs.
 */
public class FrmRenta extends Activity  {
    private int piApl10=0;
    private float pdAdi07=0;
    private float pdCan07=0;
    private float pdPre10=0;

    private SQLiteDatabase db;

    private General oGeneral;


    /**
     * Returns early on zero quantity, so piApl10 and pdPre10 keep their earlier values;
     * pLeeCanProOfe07 instead resets its fields to 0.
     */
    private void pLeeCanPreOfe10(float ldAdi , float ldCan) {

        int liApl10=0;
        float ldPre10=0;
        // A negative quantity, as on a return line, is priced by its absolute value.
        if(ldCan<0){
            ldCan=0-ldCan;
        }
        if(ldCan==0){
            return ;
        }

        String  cQuery = "SELECT * FROM OfertasTab"+
                " WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(),"%03d", (int)ldAdi);
        Cursor rdr3 = db.rawQuery(cQuery, null);
        // Every row is scanned and the last one wins. A row whose limits are all below the
        // quantity leaves the price from an earlier row, or 0.
        if (rdr3.moveToFirst()) {
            do {
                liApl10=rdr3.getInt(1);

                // el primer tramo cuyo limite supera la cantidad (o no tiene limite) fija el precio
                if(ldCan<rdr3.getFloat(2) || rdr3.getFloat(2)==0 ){
                    ldPre10=rdr3.getFloat(12);
                } else if(ldCan<rdr3.getFloat(3) || rdr3.getFloat(3)==0 ){
                    ldPre10=rdr3.getFloat(13);
                } else if(ldCan<rdr3.getFloat(4) || rdr3.getFloat(4)==0 ){
                    ldPre10=rdr3.getFloat(14);
                } else if(ldCan<rdr3.getFloat(5) || rdr3.getFloat(5)==0 ){
                    ldPre10=rdr3.getFloat(15);
                } else if(ldCan<rdr3.getFloat(6) || rdr3.getFloat(6)==0 ){
                    ldPre10=rdr3.getFloat(16);
                } else if(ldCan<rdr3.getFloat(7) || rdr3.getFloat(7)==0 ){
                    ldPre10=rdr3.getFloat(17);
                } else if(ldCan<rdr3.getFloat(8) || rdr3.getFloat(8)==0 ){
                    ldPre10=rdr3.getFloat(18);
                } else if(ldCan<rdr3.getFloat(9) || rdr3.getFloat(9)==0 ){
                    ldPre10=rdr3.getFloat(19);
                } else if(ldCan<rdr3.getFloat(10) || rdr3.getFloat(10)==0 ){
                    ldPre10=rdr3.getFloat(20);
                } else if(ldCan<rdr3.getFloat(11) || rdr3.getFloat(11)==0 ){
                    ldPre10=rdr3.getFloat(21);
                }

            } while (rdr3.moveToNext());
        }
        rdr3.close();

        // With no matching rows both results become 0.
        piApl10=liApl10 ;
        pdPre10=ldPre10 ;
    }

    private void pLeeCanProOfe07(String cTipo,String lcCla , float ldCan) {

        float ldCan07=0;
        float ldAdi07=0;
        // A negative quantity is treated by its absolute value.
        if(ldCan<0){
            ldCan=0-ldCan;
        }
        // Only types O and P are looked up. Any other type, or a zero quantity, stores 0 in both
        // pdCan07 and pdAdi07.
        if(cTipo.trim().equals("O") && ldCan!=0) { // oferta por lineas cantidades
            // getPlus() must be at least 7 characters long, and lcCla at least 15, or substring
            // throws.
            if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                String lcArtAlf = lcCla.substring(0, 15);
                lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
                lcCla = lcArtAlf + lcCla.substring(15, lcCla.length());
            }
            // lcCla must be at least 85 characters long here. Only that prefix takes part in the
            // key.
            lcCla = lcCla.substring(0, 85);

            String  cQuery = "SELECT * FROM OfeTabProCan"+
                    " WHERE OfeTabProCan.fcOfeTClave = ?";

            Cursor rdr2 = db.rawQuery(cQuery, new String[]{lcCla+MdShared.Repite(" ",35)});
            if (rdr2.moveToFirst()) {
                do {
                    // Tiers are climbed while the quantity reaches the limit and both limit and
                    // value are non-zero, stopping at the first miss. With limits 10, 20, 30 and
                    // quantity 25, ldCan07 ends at 20 with the value from column 13.
                    if(ldCan>=rdr2.getFloat(2) && rdr2.getFloat(2)!=0 && rdr2.getFloat(12)!=0 ){
                        ldCan07=rdr2.getFloat(2) ;
                        ldAdi07 =rdr2.getFloat(12);
                        if(ldCan>=rdr2.getFloat( 3)  && rdr2.getFloat(3)!=0 && rdr2.getFloat(13) !=0 ){
                            ldCan07=rdr2.getFloat( 3) ;
                            ldAdi07 =rdr2.getFloat(13);
                            if(ldCan>=rdr2.getFloat(4) && rdr2.getFloat(4)!=0 && rdr2.getFloat(14)!=0  ){
                                ldCan07=rdr2.getFloat( 4);
                                ldAdi07 =rdr2.getFloat(14);
                                if(ldCan>=rdr2.getFloat(5) && rdr2.getFloat(5)!=0  && rdr2.getFloat(15)!=0 ){
                                    ldCan07=rdr2.getFloat(5);
                                    ldAdi07 =rdr2.getFloat(15);
                                    if(ldCan>=rdr2.getFloat(6) && rdr2.getFloat(6)!=0   && rdr2.getFloat(16)!=0){
                                        ldCan07=rdr2.getFloat(6) ;
                                        ldAdi07 =rdr2.getFloat(16);
                                        if(ldCan>=rdr2.getFloat( 7) && rdr2.getFloat(7)!=0 && rdr2.getFloat(17)!=0 ){
                                            ldCan07=rdr2.getFloat( 7) ;
                                            ldAdi07 =rdr2.getFloat(17);
                                            if(ldCan>=rdr2.getFloat( 8)  && rdr2.getFloat(8)!=0 && rdr2.getFloat(18)!=0){
                                                ldCan07=rdr2.getFloat( 8) ;
                                                ldAdi07 =rdr2.getFloat(18);
                                                if(ldCan>=rdr2.getFloat( 9) && rdr2.getFloat(9)!=0   && rdr2.getFloat(19)!=0 ){
                                                    ldCan07=rdr2.getFloat( 9) ;
                                                    ldAdi07 =rdr2.getFloat(19);
                                                    if(ldCan>=rdr2.getFloat(10) && rdr2.getFloat(10)!=0  && rdr2.getFloat(20)!=0){
                                                        ldCan07=rdr2.getFloat(10) ;
                                                        ldAdi07 =rdr2.getFloat(20);
                                                        if(ldCan>=rdr2.getFloat(11) && rdr2.getFloat(11)!=0  && rdr2.getFloat(21)!=0 ){
                                                            ldCan07=rdr2.getFloat(11) ;
                                                            ldAdi07 =rdr2.getFloat(21);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        }
        if(cTipo.trim().equals("P") && ldCan!=0){ //promocion por productos lineas
            // For type P the key must be at least 95 characters long. It is cut to 95, then
            // space-filled so 120 - length is never negative.
            lcCla = lcCla.substring(0, 95);

            lcCla = lcCla+MdShared.Repite(" ",120-lcCla.length())    ;

            // Unlike type O, the first 15 characters are adjusted after the key has been cut and
            // padded.
            if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                String lcArtAlf = lcCla.substring(0, 15);
                lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
                lcCla = lcArtAlf + lcCla.substring(15, lcCla.length());
            }

            String  cQuery = "SELECT * FROM PrxTabProCan"+
                    " WHERE PrxTabProCan.fcPrxTClave = ?";

            Cursor rdr3 = db.rawQuery(cQuery, new String[]{lcCla});
            if (rdr3.moveToFirst()) {
                do {
                    // Same climb as type O. A later row overrides an earlier one only if it
                    // reaches its first tier.
                    if(ldCan>=rdr3.getFloat(2) && rdr3.getFloat(2)!=0 && rdr3.getFloat(12)!=0 ){
                        ldCan07=rdr3.getFloat(2);
                        ldAdi07 =rdr3.getFloat(12);
                        if( ldCan>=rdr3.getFloat(3)  && rdr3.getFloat(3)!=0 && rdr3.getFloat(13)!=0  ){
                            ldCan07=rdr3.getFloat(3) ;
                            ldAdi07 =rdr3.getFloat(13);
                            if(ldCan>=rdr3.getFloat(4) && rdr3.getFloat(4)!=0 && rdr3.getFloat(14)!=0  ){
                                ldCan07=rdr3.getFloat(4);
                                ldAdi07 =rdr3.getFloat( 14);
                                if(ldCan>=rdr3.getFloat(5) && rdr3.getFloat(5)!=0 && rdr3.getFloat(15)!=0  ){
                                    ldCan07=rdr3.getFloat( 5);
                                    ldAdi07 =rdr3.getFloat(15);
                                    if(ldCan>=rdr3.getFloat(6) && rdr3.getFloat(6)!=0 && rdr3.getFloat(16)!=0 ){
                                        ldCan07=rdr3.getFloat(6);
                                        ldAdi07 =rdr3.getFloat( 16);
                                        if( ldCan>=rdr3.getFloat( 7) && rdr3.getFloat(7)!=0 && rdr3.getFloat(17)!=0 ){
                                            ldCan07=rdr3.getFloat(7);
                                            ldAdi07 =rdr3.getFloat( 17);
                                            if(ldCan>=rdr3.getFloat( 8) && rdr3.getFloat(8)!=0 && rdr3.getFloat(18)!=0 ){
                                                ldCan07=rdr3.getFloat( 8);
                                                ldAdi07 =rdr3.getFloat(18);
                                                if(ldCan>=rdr3.getFloat( 9) && rdr3.getFloat(9)!=0 && rdr3.getFloat(19)!=0  ){
                                                    ldCan07=rdr3.getFloat(9);
                                                    ldAdi07 =rdr3.getFloat(19);
                                                    if(ldCan>=rdr3.getFloat(10) && rdr3.getFloat(10)!=0  && rdr3.getFloat(20)!=0){
                                                        ldCan07=rdr3.getFloat(10);
                                                        ldAdi07 =rdr3.getFloat(20);
                                                        if(ldCan>=rdr3.getFloat( 11) && rdr3.getFloat(11)!=0 && rdr3.getFloat(21)!=0 ){
                                                            ldCan07=rdr3.getFloat( 11);
                                                            ldAdi07 =rdr3.getFloat(21);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while (rdr3.moveToNext());
            }
            rdr3.close();
        }

        pdCan07 = ldCan07;
        pdAdi07 = ldAdi07;
    }
}
