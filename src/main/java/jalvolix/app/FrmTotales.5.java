package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmTotales extends Activity
{
    private General oGeneral;
    private SQLiteDatabase db;

    private int piApl10   =0;
    private float pdCan07 =0;
    private float pdAdi07 =0;
    private float pdPre10 =0;


    // Lee descuentos por cantidad de ofertas por numero
    private void pLeeCanPreOfe10(float ldAdi, float ldCan)
    {
        float ldPre10=0;
        int   liApl10=0;
        String cQuery;
        Cursor rdr3;

        // A negative quantity is used as its absolute value. A zero quantity skips the lookup
        // entirely, so piApl10 and pdPre10 keep whatever they held before.
        if (ldCan < 0) { ldCan = 0 - ldCan; }
        if (ldCan != 0) {

            // The offer number is truncated to int and zero-padded to three digits, so 7.9 becomes
            // "007".
            cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " +String.format(Locale.getDefault(),"%03d",(int)ldAdi);
            rdr3= db.rawQuery(cQuery, null);
            if ( rdr3.moveToFirst() ) {
                do{
                    // Every row overwrites both values, so the last row read decides the result.
                    // Thresholds are columns 2 to 11 and prices are columns 12 to 21. A zero
                    // threshold ends the list. If the quantity reaches every threshold, ldPre10
                    // keeps the previous row's price, or 0.
                    liApl10=rdr3.getInt(1);
                    // Precio del primer tramo cuya cantidad minima no se alcanza
                    if (ldCan < rdr3.getFloat(2) || rdr3.getFloat(2)==0) { ldPre10 = rdr3.getFloat(12); }
                    else if (ldCan < rdr3.getFloat(3) || rdr3.getFloat(3)==0) { ldPre10 = rdr3.getFloat(13); }
                    else if (ldCan < rdr3.getFloat(4) || rdr3.getFloat(4)==0) { ldPre10 = rdr3.getFloat(14); }
                    else if (ldCan < rdr3.getFloat(5) || rdr3.getFloat(5)==0) { ldPre10 = rdr3.getFloat(15); }
                    else if (ldCan < rdr3.getFloat(6) || rdr3.getFloat(6)==0) { ldPre10 = rdr3.getFloat(16); }
                    else if (ldCan < rdr3.getFloat(7) || rdr3.getFloat(7)==0) { ldPre10 = rdr3.getFloat(17); }
                    else if (ldCan < rdr3.getFloat(8) || rdr3.getFloat(8)==0) { ldPre10 = rdr3.getFloat(18); }
                    else if (ldCan < rdr3.getFloat(9) || rdr3.getFloat(9)==0) { ldPre10 = rdr3.getFloat(19); }
                    else if (ldCan < rdr3.getFloat(10) || rdr3.getFloat(10)==0) { ldPre10 = rdr3.getFloat(20); }
                    else if (ldCan < rdr3.getFloat(11) || rdr3.getFloat(11)==0) { ldPre10 = rdr3.getFloat(21); }
                } while(rdr3.moveToNext());
            }
            rdr3.close();
            piApl10=liApl10;
            pdPre10 = ldPre10;
        }
    }

    // Lee descuenos por cantidad de ofertas por productos
    private void pLeeCanProOfe07(String cTipo,String lcCla, float ldCan)
    {
        float ldCan07=0;
        float ldAdi07=0;
        String cQuery;
        Cursor rdr2, rdr3;

        if (ldCan < 0) { ldCan = 0 - ldCan; }

        // Oferta por productos con cantidades
        if (cTipo.trim().equals("O") && ldCan != 0) {
            String lcArtAlf;
            // This reads the seventh character of getPlus(), so that string needs at least 7
            // characters. When it is "1", the first 15 characters of the key go through RPAD to 15
            // and are rejoined with the rest.
            if(oGeneral.getPlus().substring(6,7).equals("1")) {
                lcArtAlf=lcCla.substring(0,15);
                lcArtAlf=MdShared.RPAD(lcArtAlf, 15);
                lcCla = lcArtAlf + lcCla.substring(15, lcCla.length());
            }

            cQuery = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
            // The key is the first 85 characters plus 35 spaces, 120 in all, so lcCla must hold at
            // least 85 characters.
            rdr2= db.rawQuery(cQuery, new String[] { lcCla.substring(0,85) + MdShared.Repite(" ",35) });
            if ( rdr2.moveToFirst() ) {
                do{
                    // Each tier is tried only when the tier before it matched. A tier with a zero
                    // quantity or a zero value stops the climb. For example, thresholds 10, 20 and
                    // 50 with ldCan 25 give ldCan07 20 and the value from column 13. A later row
                    // replaces the result only if its first tier matches.
                    if (ldCan >= rdr2.getFloat(2)  && rdr2.getFloat(2) !=0 && rdr2.getFloat(12)!=0) { ldCan07=rdr2.getFloat(2);  ldAdi07=rdr2.getFloat(12);
                        if (ldCan >= rdr2.getFloat(3) && rdr2.getFloat(3) !=0 && rdr2.getFloat(13)!=0) { ldCan07=rdr2.getFloat(3);  ldAdi07=rdr2.getFloat(13);
                            if (ldCan >= rdr2.getFloat(4) && rdr2.getFloat(4) !=0 && rdr2.getFloat(14)!=0) { ldCan07=rdr2.getFloat(4);  ldAdi07=rdr2.getFloat(14);
                                if (ldCan >= rdr2.getFloat(5) && rdr2.getFloat(5) !=0 && rdr2.getFloat(15)!=0) { ldCan07=rdr2.getFloat(5);  ldAdi07=rdr2.getFloat(15);
                                    if (ldCan >= rdr2.getFloat(6) && rdr2.getFloat(6) !=0 && rdr2.getFloat(16)!=0) { ldCan07=rdr2.getFloat(6);  ldAdi07=rdr2.getFloat(16);
                                        if (ldCan >= rdr2.getFloat(7) && rdr2.getFloat(7) !=0 && rdr2.getFloat(17)!=0) { ldCan07=rdr2.getFloat(7);  ldAdi07=rdr2.getFloat(17);
                                            if (ldCan >= rdr2.getFloat(8) && rdr2.getFloat(8) !=0 && rdr2.getFloat(18)!=0) { ldCan07=rdr2.getFloat(8);  ldAdi07=rdr2.getFloat(18);
                                                if (ldCan >= rdr2.getFloat(9) && rdr2.getFloat(9) !=0 && rdr2.getFloat(19)!=0) { ldCan07=rdr2.getFloat(9);  ldAdi07=rdr2.getFloat(19);
                                                    if (ldCan >= rdr2.getFloat(10) && rdr2.getFloat(10) !=0 && rdr2.getFloat(20)!=0) { ldCan07=rdr2.getFloat(10); ldAdi07=rdr2.getFloat(20);
                                                        if (ldCan >= rdr2.getFloat(11) && rdr2.getFloat(11) !=0 && rdr2.getFloat(21)!=0) { ldCan07=rdr2.getFloat(11); ldAdi07=rdr2.getFloat(21); }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while(rdr2.moveToNext());
            }
            rdr2.close();
        }
        // Precios por productos con cantidades
        if (cTipo.trim().equals("P") && ldCan != 0) {

            // This keeps 95 characters and pads with 25 spaces to 120. A lcCla shorter than 95
            // characters throws here.
            lcCla = lcCla.substring(0, 95) ;
            lcCla=lcCla+ MdShared.Repite(" ",120-lcCla.length());

            String lcArtAlf;
            if(oGeneral.getPlus().substring(6,7).equals("1")) {
                lcArtAlf=lcCla.substring(0,15);
                lcArtAlf=MdShared.RPAD(lcArtAlf, 15);
                lcCla = lcArtAlf + lcCla.substring(15, lcCla.length());

            }

            cQuery = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            rdr3= db.rawQuery(cQuery, new String[] { lcCla });

            if ( rdr3.moveToFirst() ) {
                do{
                    if (ldCan >= rdr3.getFloat(2) && rdr3.getFloat(2) !=0 && rdr3.getFloat(12)!=0) { ldCan07=rdr3.getFloat(2);  ldAdi07=rdr3.getFloat(12);
                        if (ldCan >= rdr3.getFloat(3) && rdr3.getFloat(3) !=0 && rdr3.getFloat(13)!=0) { ldCan07=rdr3.getFloat(3);  ldAdi07=rdr3.getFloat(13);
                            if (ldCan >= rdr3.getFloat(4) && rdr3.getFloat(4) !=0 && rdr3.getFloat(14)!=0) { ldCan07=rdr3.getFloat(4);  ldAdi07=rdr3.getFloat(14);
                                if (ldCan >= rdr3.getFloat(5) && rdr3.getFloat(5) !=0 && rdr3.getFloat(15)!=0) { ldCan07=rdr3.getFloat(5);  ldAdi07=rdr3.getFloat(15);
                                    if (ldCan >= rdr3.getFloat(6) && rdr3.getFloat(6) !=0 && rdr3.getFloat(16)!=0) { ldCan07=rdr3.getFloat(6);  ldAdi07=rdr3.getFloat(16);
                                        if (ldCan >= rdr3.getFloat(7) && rdr3.getFloat(7) !=0 && rdr3.getFloat(17)!=0) { ldCan07=rdr3.getFloat(7);  ldAdi07=rdr3.getFloat(17);
                                            if (ldCan >= rdr3.getFloat(8) && rdr3.getFloat(8) !=0 && rdr3.getFloat(18)!=0) { ldCan07=rdr3.getFloat(8);  ldAdi07=rdr3.getFloat(18);
                                                if (ldCan >= rdr3.getFloat(9) && rdr3.getFloat(9) !=0 && rdr3.getFloat(19)!=0) { ldCan07=rdr3.getFloat(9);  ldAdi07=rdr3.getFloat(19);
                                                    if (ldCan >= rdr3.getFloat(10) && rdr3.getFloat(10) !=0 && rdr3.getFloat(20)!=0) { ldCan07=rdr3.getFloat(10); ldAdi07=rdr3.getFloat(20);
                                                        if (ldCan >= rdr3.getFloat(11)&& rdr3.getFloat(11) !=0 && rdr3.getFloat(21)!=0) { ldCan07=rdr3.getFloat(11); ldAdi07=rdr3.getFloat(21); }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while(rdr3.moveToNext());
            }
            rdr3.close();
        }
        // Both fields are always written here. No match, a zero quantity, or a cTipo other than
        // "O" or "P" leaves them at 0, unlike pLeeCanPreOfe10.
        pdCan07 =ldCan07;
        pdAdi07 =ldAdi07;
    }

}
