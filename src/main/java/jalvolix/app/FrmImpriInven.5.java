package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.Almacen;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Activity that builds the inventory listing as rows in the temporary print table through
 * gestorIMP. Article lines are type "L" and the footer is type "T". It implements the Epson ePOS2
 * ReceiveListener.
 */
public class FrmImpriInven extends Activity implements
        ReceiveListener {

    // Variables que corresponden a la pantalla ****************
    private String pcAgru, pcOrd, pcVal, pcExi, pcCampos, pcVerTRZ;
    private String pcTipoTRZ;
    private String pcTXTCAB1;
    private String pcTXTCAB2;
    private String pcTXTCAB3;
    private String pcTXTCAB4;
    private String pcTXTCAB5;
    private String pcTXTPIE1;
    private String pcIImp; // Indica si se imprime el total de la valoración
    // Variables de impresión
    private float pdTOTAL, pdTOTLI;
    private int piDeciCan, piDeciPre, piUSUAgru;
    // Parametros de usuario -----------------------------------------
    private boolean plUSUDto, plUSUSepCod, plUSUSepTip, plUSUSepCan, plUSUSepPre, plUSUSepDes, plUSUSepDto, plUSUSepLog, plUSUImpPress;
    private int piUSUCod, piUSUDes, piUSUCan, piUSUTip, piUSUPre, piUSUDto, piUSUImp, piUSULot;
    private int piUSUTipAgru;
    //*****************************************************************
    // Objetos
    private SQLiteDatabase db;
    private GestorTmpImpInv gestorIMP;
    private General oGeneral;
    private Agente oAgente;
    private GestorAlmacenTRZ gestorALMTRZ;
    private Almacen oAlmacen;

    /**
     * Writes one "L" line per article that passes the stock filter, followed by its lot lines when
     * requested. It accumulates pdTOTAL and pdTOTLI for the footer, so it must run before any
     * CargaPIE method. It returns false only when an exception is caught.
     */
    private boolean CargaCUERPOEpson() {
        boolean lRes = true;
        float dCan;
        float dUnd;
        float dUndCom, dUndLog, dUndAlm;
        float dDivi;
        float dTari, dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        float dAgru;
        float dResto;
        float dImp;
        //***********************************
        float dMulti;
        String cTipoArt;
        String cNeg;
        String cCod;
        String cDes;
        String cRes;
        String cTar;
        String cCan;
        int iPress;
        String cHayTRZ;
        String cUnd;
        String cImp;
        String cAgru;
        String cResto;
        String cOrden;
        String cQuery;
        boolean plOk;
        boolean plNeg;
        int iNum = 0;
    /*
    Ordena Por:
    1-Codigo, 2-Descripcion, 3-Familia
    Agrupa Por:
    Consumo-Comercial-Logistica-Almacenaje
    Existencias:
    Positivas-Negativas-No a cero-Sin existencias
    Valores
    String as tarifas "Tarifa-1","Tarifa-2","Tarifa-3","Tarifa-4","Tarifa-5","Tarifa-6"
     */
        //Ordena
        cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        // Code and presentation always end the ordering, so equal descriptions or families have a
        // stable order.
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            } else {
                cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }
        try {
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, " +
                    "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm," +
                    " Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4," +
                    " Articulos.fdArtTar5, Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, Articulos" +
                    " WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo" +
                    " AND Almacen.fiAlmPres = Articulos.fiArtPrese" +
                    " AND Almacen.fcAlmDOS = '0'" +
                    " ORDER BY " + cOrden;
            Cursor rdr = this.db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    dResto = 0;
                    dAgru = 0;
                    plNeg = false;
                    plOk = true;
                    cCod = rdr.getString(0);
                    iPress = rdr.getInt(1);
                    cDes = rdr.getString(2);
                    cRes = rdr.getString(3);
                    dMulti = rdr.getFloat(4);
                    dUndCom = rdr.getFloat(6);
                    dUndLog = rdr.getFloat(7);
                    dUndAlm = rdr.getFloat(8);
                    cTipoArt = rdr.getString(9);
                    dTar1 = rdr.getFloat(10);
                    dTar2 = rdr.getFloat(11);
                    dTar3 = rdr.getFloat(12);
                    dTar4 = rdr.getFloat(13);
                    dTar5 = rdr.getFloat(14);
                    dTar6 = rdr.getFloat(15);
                    dCan = rdr.getFloat(16);
                    dUnd = rdr.getFloat(17);
                    dTari = 0;
                    cNeg = "0";
                    // A multiplier of 0 would make every divisor 0, so it is forced to 1. Type "2"
                    // articles also get 1, although they are never grouped.
                    if (dMulti == 0 || cTipoArt.trim().equals("2")) {
                        dMulti = 1;
                    }
                    //******************************************************

                    if (leeAlmacen(cCod, iPress, "1")) {
                        dCan += oAlmacen.getdCan();
                        dUnd += oAlmacen.getdUnd();
                    }

                    // Comprobar existencias
                    if (pcExi.trim().equals("Positivas") && dCan <= 0) {
                        plOk = false;
                    }
                    if (pcExi.trim().equals("Negativas") && dCan >= 0) {
                        plOk = false;
                    }
                    if (pcExi.trim().equals("No a cero") && dCan == 0) {
                        plOk = false;
                    }
                    if (pcExi.trim().equals("Sin existencias") && dCan != 0) {
                        plOk = false;
                    }
                    if (plOk) {
                        dAgru = 0;
                        dResto = 0;
                        dDivi = 0;
                        cHayTRZ = "0";
                        if (!cTipoArt.trim().equals("2")) {
                            if (pcAgru.trim().equals("Consumo")) {
                                dDivi = (dMulti);
                            }
                            if (pcAgru.trim().equals("Comercial")) {
                                dDivi = (dMulti * dUndCom);
                            }
                            if (pcAgru.trim().equals("Logistica")) {
                                dDivi = (dMulti * dUndCom * dUndLog);
                            }
                            if (pcAgru.trim().equals("Almacenaje")) {
                                dDivi = (dMulti * dUndCom * dUndLog * dUndAlm);
                            }
                            // If pcAgru matches none of the four names, or a unit factor is 0,
                            // dDivi stays 0. The article is then not grouped and dAgru and dResto
                            // stay 0.
                            if (dDivi != 0) {
                                // The sign is removed before dividing and put back afterwards, so
                                // the group count and the remainder both carry the sign of the
                                // stock. For example, -30 gives a remainder of -6.
                                if (dCan < 0) {
                                    plNeg = true;
                                    dCan = 0 - dCan;
                                }
                                // dResto takes the sign-free stock modulo the divisor. For
                                // example, Comercial with dMulti 1 and dUndCom 12 turns 30 units
                                // into a remainder of 6.
                                dAgru = Trunca(0,(dCan / dDivi));
                                dResto = (dCan % dDivi);
                                if (plNeg) {
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto = 0 - dResto;
                                }
                            }
                        }
                        // Valoración
                        if (pcVal.trim().equals("Tarifa-1")) {
                            dTari = dTar1;
                        }
                        if (pcVal.trim().equals("Tarifa-2")) {
                            dTari = dTar2;
                        }
                        if (pcVal.trim().equals("Tarifa-3")) {
                            dTari = dTar3;
                        }
                        if (pcVal.trim().equals("Tarifa-4")) {
                            dTari = dTar4;
                        }
                        if (pcVal.trim().equals("Tarifa-5")) {
                            dTari = dTar5;
                        }
                        if (pcVal.trim().equals("Tarifa-6")) {
                            dTari = dTar6;
                        }
                        // The amount is rounded to 2 decimals before it is added, so pdTOTAL
                        // matches the sum of the printed line amounts. An unknown pcVal leaves
                        // dTari at 0, and the amount is then 0.
                        dImp = MdShared.Redondea(dCan * dTari, 2);
                        pdTOTAL += dImp;
                        // Counts article lines only; lot lines are not counted.
                        pdTOTLI = pdTOTLI + 1;
                        // The lot flag is only looked up when a traceability type is set;
                        // otherwise it stays "0".
                        if (!pcTipoTRZ.trim().equals("0")) {
                            if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                                cHayTRZ = "1";
                            }
                        }
                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                        cUnd = MdShared.fFormataVer(dUnd, 0);
                        cAgru = MdShared.fFormataVer(dAgru, 0);
                        // A remainder is only printed when there is at least one whole group.
                        // Otherwise it is shown as 0 even when stock exists.
                        if (dAgru == 0) {
                            dResto = 0;
                        }
                        cResto = MdShared.fFormataVer(dResto, piDeciCan);
                        cTar = MdShared.fFormataVer(dTari, piDeciPre);
                        cImp = MdShared.fFormataVer(dImp, 2);
                        //******************************************************
                        // Grabar Línea de art
                        if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals("")) {
                            cDes = cRes;
                        }
                        if (plNeg) {
                            cNeg = "1";
                        }
                        // Article lines and lot lines share the iNum sequence, so each article's
                        // lots follow it directly in line order.
                        iNum = iNum + 1;
                        gestorIMP.GrabaTmp("L", iNum, "", "",
                                cCod + "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes,
                                cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                        //******************************************************
                        // Grabar Si hay lotes para cada articulo
                        if (pcVerTRZ.trim().equals("1")) {
                            if (!pcTipoTRZ.trim().equals("0")) {
                                //Grabar los lotes
                                cQuery = "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd" +
                                        " FROM AlmacenTRZ" +
                                        " WHERE AlmacenTRZ.fcTrzCodigo = ?" +
                                        " AND AlmacenTRZ.fiTrzPres = " + iPress;
                                Cursor rdr2 = this.db.rawQuery(cQuery, new String[]{cCod});
                                if (rdr2.moveToFirst()) {
                                    do {
                                        // Lot lines reuse the article's multiplier and unit
                                        // factors to split their own quantity. They pass the
                                        // article's cNeg and an amount of 0, so they add nothing
                                        // to pdTOTAL.
                                        iNum = iNum + 1;
                                        dAgru = 0;
                                        dResto = 0;
                                        dDivi = 0;
                                        plNeg = false;
                                        // dCan is overwritten only after the article line has been
                                        // written, so that line keeps the article's stock.
                                        dCan = rdr2.getFloat(5);
                                        dUnd = rdr2.getFloat(6);
                                        if (!cTipoArt.trim().equals("2")) {
                                            if (pcAgru.trim().equals("Consumo")) {
                                                dDivi = (dMulti);
                                            }
                                            if (pcAgru.trim().equals("Comercial")) {
                                                dDivi = (dMulti * dUndCom);
                                            }
                                            if (pcAgru.trim().equals("Logistica")) {
                                                dDivi = (dMulti * dUndCom * dUndLog);
                                            }
                                            if (pcAgru.trim().equals("Almacenaje")) {
                                                dDivi = (dMulti * dUndCom * dUndLog * dUndAlm);
                                            }
                                            if (dDivi != 0) {
                                                if (dCan < 0) {
                                                    plNeg = true;
                                                    dCan = 0 - dCan;
                                                }
                                                dAgru = Trunca(0,(dCan / dDivi));
                                                dResto = (dCan % dDivi);
                                                if (plNeg) {
                                                    dCan = 0 - dCan;
                                                    dAgru = 0 - dAgru;
                                                    dResto = 0 - dResto;
                                                }
                                            }
                                        }
                                        cCan = MdShared.fFormataVer(dCan,piDeciCan);
                                        cUnd = MdShared.fFormataVer(dUnd, 0);
                                        cAgru = MdShared.fFormataVer(dAgru, 0);
                                        if (dAgru == 0) {
                                            dResto = 0;
                                        }
                                        cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                        String cLote = rdr2.getString(0);
                                        String cFecCad = rdr2.getString(1);
                                        String cFecCon = rdr2.getString(2);
                                        String cFecEnv = rdr2.getString(3);
                                        String cFecFab = rdr2.getString(4);
                                        gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "",
                                                cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos, cTipoArt,
                                                cNeg, 0, (int) dAgru, piDeciCan, pcAgru);
                                    } while (rdr2.moveToNext());
                                }
                                rdr2.close();
                            }
                        }
                        //******************************************************
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
            // iNum stays 0 when no article passed the filter. The user is warned, but the method
            // still returns true.
            if(iNum == 0)
            {
                AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");
            }
        } catch (Exception e) {
            // On any failure the message is shown and false is returned. Lines already written to
            // the temporary table are left there.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    private boolean CargaPIE1() {
        String cDato;
        boolean lRes;
        try {
            lRes = true;
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            }
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    private boolean CargaPIE2() {
        String cDato;
        boolean lRes;
        try {
            lRes = true;
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            }
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    private boolean CargaPIEEpson() {
        String cDato;
        boolean lRes;
        try {
            lRes = true;
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            }
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    private void CargaParamCAB() {
        String cQuery;
        Cursor rdr;
        try {
            // The agent number is padded to three digits. If several rows match, the last one read
            // is the one kept.
            cQuery = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(),"%03d", oGeneral.getAge()) +
                    " AND TextosImp.fcTxtDos = '0'";
            rdr = this.db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    // Columns are taken by position from SELECT *, so they depend on the column
                    // order of TextosImp.
                    pcTXTCAB1 = rdr.getString(2);
                    pcTXTCAB2 = rdr.getString(3);
                    pcTXTCAB3 = rdr.getString(4);
                    pcTXTCAB4 = rdr.getString(5);
                    pcTXTCAB5 = rdr.getString(6);
                    pcTXTPIE1 = rdr.getString(7);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads fixed character positions of oAgente.getLIN(), so the string needs at least 24
     * characters. A shorter one throws inside the try: fields read before that position keep their
     * new values and later ones keep their old ones. The boolean flags are only ever set to true
     * here, so calling this again never clears them.
     */
    private void CargaParamUSU() {
        //Recogemos las variables opciones del usuario
        try {
            piUSUCod = (StringToInteger(oAgente.getLIN().substring(0, 2)));
            if ((oAgente.getLIN().substring(2, 3)).equals("1")) {
                plUSUSepCod = true;
            }
            piUSUDes = (StringToInteger(oAgente.getLIN().substring(3, 5)));
            if ((oAgente.getLIN().substring(5, 6)).equals("1")) {
            }
            piUSUCan = (StringToInteger(oAgente.getLIN().substring(6, 7)));
            piUSUTip = (StringToInteger(oAgente.getLIN().substring(7, 8)));
            if ((oAgente.getLIN().substring(8, 9)).equals("1")) {
                plUSUSepTip = true;
            }
            piUSUPre = (StringToInteger(oAgente.getLIN().substring(9, 10)));
            piUSUDto = (StringToInteger(oAgente.getLIN().substring(10, 11)));
            if ((oAgente.getLIN().substring(11, 12)).equals("0")) {
                plUSUDto = true;
            }
            piUSUImp = (StringToInteger(oAgente.getLIN().substring(12, 13)));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
            StringToInteger(oAgente.getLIN().substring(17, 19));
            if ((oAgente.getLIN().substring(15, 16)).equals("1")) {
                plUSUSepDes = true;
            }
            if ((oAgente.getLIN().substring(16, 17)).equals("1")) {
                plUSUSepLog = true;
            }
            if ((oAgente.getLIN().substring(17, 18)).equals("1")) {
                plUSUSepCan = true;
            }
            if ((oAgente.getLIN().substring(18, 19)).equals("1")) {
                plUSUSepPre = true;
            }
            if ((oAgente.getLIN().substring(19, 20)).equals("1")) {
                plUSUSepDto = true;
            }
            if ((oAgente.getLIN().substring(20, 21)).equals("1")) {
                plUSUImpPress = true;
            }
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            if ((oAgente.getLIN().substring(23, 24)).equals("1")) {
            }
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
