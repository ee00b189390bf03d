package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.Almacen;
import jalvolix.beans.MdShared;

/**
 * Builds the inventory listing as rows of a temporary print table through gestorIMP.GrabaTmp; the
 * Epson ReceiveListener is what lets it hand that table to an Epson printer.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {

    private SQLiteDatabase db;

    private boolean plUSUImpPress;
    private int piUSUCod;
    private int piDeciPre;
    private int piDeciCan;
    /**
     * Column layout for the title line: even slots hold a column width and odd slots hold 1 when a
     * separating space follows it. 0 is the code, 2 the description, 4 the quantity, 6 the
     * grouping, 8 the rest, 10 the tariff, 12 the amount and 14 the units.
     */
    private final int[] piWLIN;
    private float pdTOTAL;
    private float pdTOTLI;

    private String pcICod;
    private String pcIDes;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcVal;
    private String pcAgru;
    private String pcWTITU;
    private String pcTipoTRZ;
    private String pcVerTRZ;
    private String pcOrd;
    private String pcExi;
    private String pcCampos;

    private Agente oAgente;
    private Almacen oAlmacen;
    private GestorArt gestorArt;
    private GestorTmpImpInv  gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;

    // Monto la linea de titulos de columnas (ancho 40)
    // __________________________________
    private void CargaCABEBTEpson() {
        pcWTITU ="";
        piWLIN[0] =0;
        piWLIN[1] =0;
        // The code column appears only if it is enabled here and character 12 of the agent's IMP
        // string is "1". substring(11,12) throws if that string has fewer than 12 characters.
        if (pcICod.trim().equals("1")) {
            if ( oAgente.getIMP().substring(11,12).trim().equals("1") ) {
                piWLIN[0] = piUSUCod;
                // The extra 4 makes room for the "/" and the three-digit presentation that the
                // body appends to the code, e.g. "ABC/007".
                if (plUSUImpPress) {
                    if (piUSUCod != 0)
                        piWLIN[0] += 4;
                }
            }
        }
        // CODIGO
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            // Widths of 6 or less cut the title instead of padding it: a width of 4 prints "CODI".
            if (piWLIN[0] > 6)
                pcWTITU = MdShared.RPAD(pcWTITU,piWLIN[0]);
            else
                pcWTITU = pcWTITU.substring(0,piWLIN[0]);
            piWLIN[1] = 1;
            pcWTITU += " ";
        }
        // DESCRIPCION
        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 20;
            pcWTITU += MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU += " ";
        }

        // CANTIDAD
        if (pcIExi.trim().equals("1")) {
            piWLIN[4]= 7;
            pcWTITU += MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5]= 1;
            pcWTITU += " ";
        }
        // AGRUPACION
        if (pcIAgr.trim().equals("1")) {
            piWLIN[6]= 4;
            pcWTITU += MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7]= 1;
            pcWTITU += " ";
        }
        // RESTO
        if (pcIRes.trim().equals("1")) {
            piWLIN[8]= 6;
            pcWTITU += MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9]= 1;
            pcWTITU += " ";
        }
        // TARIFA
        if (pcITar.trim().equals("1")) {
            piWLIN[10]= 6;
            pcWTITU += MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11]= 1;
            pcWTITU += " ";
        }
        // IMPORTE
        if (pcIImp.trim().equals("1")) {
            piWLIN[12]= 7;
            pcWTITU += MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13]= 1;
            pcWTITU += " ";
        }
        // UNIDADES
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14]= 3;
            pcWTITU += MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15]= 1;
            pcWTITU += " ";
        }
        // The title line is forced to exactly 40 characters, whichever columns are switched on.
        if (pcWTITU.length() > 40)
            pcWTITU = pcWTITU.substring(0, 40 );
        else
            pcWTITU = MdShared.RPAD(pcWTITU, (40 ) );
    }

    private boolean CargaCABEEpson() {
        // Header for a 40-column Epson printout. The header and body methods return false after
        // showing the exception text, so callers can stop the listing.
        boolean lRes= true;
        // cuidado, tipos de letras grandes cabe menos
        try {
            // CABECERA1
            // _________
            gestorIMP.GrabaTmp("C", 1,   "","Listado Inventario","","","","","","","","","","","","","",0.0F,0,0,"");
            // CABECERA2 (fecha y hora)
            // ___________
            String cDato= "Fecha :" + getFechaActual() + " " + getHoraActual();
            // 39 padded characters plus a trailing space make the date line exactly 40 wide.
            cDato= MdShared.LPAD(cDato,39) + " ";
            gestorIMP.GrabaTmp("C", 6,   "s",cDato,"","","","","","","","","","","","","",0.0F,0,0,"");
            // Trimmed again so the row holds exactly 40 characters even if pcWTITU was changed
            // after CargaCABEBTEpson.
            if (pcWTITU.length() > 40)
                pcWTITU = pcWTITU.substring(0, 40 );
            else
                pcWTITU = MdShared.RPAD(pcWTITU, (40 ) );
            // Row types: "C" rows 1 and 6 are header text and "F" row 8 is the column titles.
            gestorIMP.GrabaTmp("F", 8,   "s",pcWTITU,"","","","","","","","","","","","","",0.0F,0,0,"");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes= false;
        }
        return lRes;
    }

    private boolean CargaCABE1() {
        boolean lRes= true;
        // cuidado, tipos de letras grandes cabe menos
        try {
            // CABECERA1
            // _________
            gestorIMP.GrabaTmp("C", 1,   "","Listado Inventario","","","","","","","","","","","","","",0.0F,0,0,"");
            // CABECERA2 (fecha y hora)
            // ___________
            String cDato= "Fecha :" + getFechaActual() + " " + getHoraActual();
            // Same header for a 60-column page, so both the date line and the titles are 60 wide.
            cDato= MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C", 6,   "s",cDato,"","","","","","","","","","","","","",0.0F,0,0,"");
            if (pcWTITU.length() > 60)
                pcWTITU = pcWTITU.substring(0, 60 );
            else
                pcWTITU = MdShared.RPAD(pcWTITU, (60 ) );
            gestorIMP.GrabaTmp("F", 8,   "s",pcWTITU,"","","","","","","","","","","","","",0.0F,0,0,"");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes= false;
        }
        return lRes;
    }

    private boolean CargaCABE2() {
        boolean lRes= true;
        // cuidado, tipos de letras grandes cabe menos
        try {
            // CABECERA1
            // _________
            gestorIMP.GrabaTmp("C", 1,   "","Listado Inventario","","","","","","","","","","","","","",0.0F,0,0,"");
            // CABECERA2 (fecha y hora)
            // ___________
            String cDato= "Fecha :" + getFechaActual() + " " + getHoraActual();
            // 48-column layout: 47 padded characters plus a space match the 48-wide title line.
            cDato= MdShared.LPAD(cDato,47) + " ";
            gestorIMP.GrabaTmp("C", 6,   "s",cDato,"","","","","","","","","","","","","",0.0F,0,0,"");
            if (pcWTITU.length() > 48)
                pcWTITU = pcWTITU.substring(0, 48 );
            else
                pcWTITU = MdShared.RPAD(pcWTITU, (48 ) );
            // cabecera rellena hasta anchura impresion
            gestorIMP.GrabaTmp("F", 8,   "s",pcWTITU,"","","","","","","","","","","","","",0.0F,0,0,"");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes= false;
        }
        return lRes;
    }

    private boolean CargaCUERPO1() {
        int iNum= 0;
        boolean lRes= true;
        // Code and presentation always end the sort, so articles that tie on name or family keep a
        // stable order.
        String cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        if (pcOrd.trim().equals("2"))
             {
                // Order "2" sorts by the short name when the agent prints short names, so the
                // listing is ordered by the text that is actually shown.
                if (oAgente.getNomArt().trim().equals("1"))
                    cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
                else
                    cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
                 }
        else
            if (pcOrd.trim().equals("3"))
                cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";

        try {
            String cQuery = "";
            String cCod;
            String cDes;
            String cRes;
            String cTipoArt;
            String cTar;
            String cUnd;
            String cAgru;
            String cResto;
            String cImp;
            String cCan;
            String cHayTRZ;
            String cNeg;

            float dMulti;
            float dUndCom;
            float dUndLog;
            float dUndAlm;
            float dTar1;
            float dTar2;
            float dTar3;
            float dTar4;
            float dTar5;
            float dTar6;
            float dCan;
            float dUnd;
            boolean lNeg;
            float dDivi;
            float dAgru;
            float dResto;
            int iPress;
            float dTari;
            float dImp;

            // articulos con existencias en el almacen ______________________
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
                    + "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, "
                    + "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, "
                    + "Articulos WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND Almacen.fcAlmDOS = '0' ORDER BY " + cOrden ;
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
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
                    dTar6= rdr.getFloat(15);
                    dCan = rdr.getFloat(16);
                    dUnd = rdr.getFloat(17);
                    lNeg= false;
                    dTari= 0;
                    cNeg= "0";
                    // A multiplier of 1 keeps the grouping divisor from being 0 by way of the
                    // multiplier. Type "2" articles also get 1, and they skip grouping anyway.
                    if (dMulti == 0 || (cTipoArt.trim().equals("2")))
                        dMulti = 1;

                    // Stock from the entry leeAlmacen reads with "1" is added before filtering, so
                    // the filter and the printed figures use the combined quantity.
                    if (leeAlmacen(cCod, iPress, "1"))
                    {
                        // sumo existencias de stock
                        dCan+= oAlmacen.getdCan();
                        dUnd+= oAlmacen.getdUnd();
                    }

                    boolean lOk= true;
                    // Any pcExi value other than the four named ones lets every article through.
                    if (pcExi.trim().equals("Positivas")) {
                        if (dCan <= 0) lOk= false;
                         }
                    if (pcExi.trim().equals("Negativas")) {
                        if (dCan >= 0) lOk= false;
                    }
                    if (pcExi.trim().equals("No a cero")) {
                        if (dCan == 0) lOk= false;
                    }
                    if (pcExi.trim().equals("Sin existencias")) {
                        if (dCan != 0) lOk= false;
                    }

                    if (lOk) {

                        // Calculo las agrupaciones
                        dAgru= 0;
                        dResto= 0;
                        dDivi= 0;
                        cHayTRZ= "0";
                        if (!(cTipoArt.trim().equals("2"))) {
                            // No es baja
                            if (pcAgru.trim().equals("Consumo")) dDivi = dMulti;
                            if (pcAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                            if (pcAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                            if (pcAgru.trim().equals("Almacenaje"))
                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            if (dDivi != 0) {
                                // The split is done on the absolute value and the sign is put back
                                // on all three figures, so -30 prints as -2 groups with a rest of
                                // -6.
                                if (dCan < 0) {
                                    lNeg = true;
                                    dCan = 0 - dCan;
                                }
                                dAgru = Trunca(0, (dCan / dDivi));
                                dResto = (dCan % dDivi);
                                if (lNeg) {
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto = 0 - dResto;
                                }
                            }
                        }

                        // If pcVal names no tariff, the price stays 0 and so does the amount.
                        if (pcVal.trim().equals("Tarifa-1"))  dTari= dTar1;
                        if (pcVal.trim().equals("Tarifa-2"))  dTari= dTar2;
                        if (pcVal.trim().equals("Tarifa-3"))  dTari= dTar3;
                        if (pcVal.trim().equals("Tarifa-4"))  dTari= dTar4;
                        if (pcVal.trim().equals("Tarifa-5"))  dTari= dTar5;
                        if (pcVal.trim().equals("Tarifa-6"))  dTari= dTar6;

                        // calculo el importe (redondeado a 2 decimales)
                        dImp= MdShared.Redondea((dCan * dTari),2) ;

                        // Only article lines count toward these totals; lot lines below add to
                        // neither.
                        pdTOTAL+= dImp;
                        pdTOTLI+= 1;

                        // si es un articulo perecedero, hay que buscar sus datos correspondientes en AlmacenTRZ
                        // =====================================================================================
                        if (!(pcTipoTRZ.trim().equals("0"))) {
                            // puedo tener TRZ en el listado
                            if ( (gestorArt.HayArtTRZ (cCod, iPress)) &&
                                    (gestorALMTRZ.HayTRZ(cCod, iPress))
                                    ) {
                                // el articulo tiene perecederos
                                cHayTRZ= "1";
                            }
                        }

                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                        cUnd = MdShared.fFormataVer(dUnd, 0);
                        cAgru= MdShared.fFormataVer(dAgru, 0);
                        // With no whole group the rest would just repeat the quantity, so it
                        // prints 0. Example: 5 with a divisor of 12 prints 0 groups and a rest of
                        // 0.
                        if (dAgru == 0) dResto= 0;
                        cResto = MdShared.fFormataVer(dResto, piDeciCan);

                        cTar = MdShared.fFormataVer(dTari, piDeciPre);
                        cImp = MdShared.fFormataVer(dImp, 2);

                        if (oAgente.getNomArt().trim().equals("1")) {
                            // The short name replaces the description only when it is not blank.
                            if (!cRes.trim().equals("")) cDes = cRes;
                        }

                        if (lNeg) cNeg= "1";
                        // Article lines and their lot lines share this counter, so each article's
                        // lots follow it directly in the table.
                        iNum++;

                        // Meto ACOTACIONES
                        gestorIMP.GrabaTmp("L", iNum, "",
                                "",
                                cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress),
                                cDes,
                                cRes,
                                cCan,
                                cUnd,
                                cAgru,
                                cResto,
                                cTar,
                                cImp,
                                cHayTRZ, pcCampos, cTipoArt, cNeg,dImp, (int) dAgru,
                                piDeciCan,pcAgru);

                        // Lot lines are written only when lot display and the trace type are both
                        // enabled.
                        if (pcVerTRZ.trim().equals("1")) {
                            if (!(pcTipoTRZ.trim().equals("0"))) {
                                // ver perecederos
                                cQuery = "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ WHERE " +
                                        "AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " + iPress;
                                Cursor rdrT;
                                try {
                                    rdrT = db.rawQuery(cQuery, new String[] { cCod });
                                } catch (Exception e) {
                                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    // Returns from the whole body at once; rows already written to
                                    // the temporary table stay there.
                                    return false;
                                }
                                if (rdrT.moveToFirst()) {
                                    do {
                                        iNum++;
                                        dAgru= 0;
                                        dResto= 0;
                                        dDivi= 0;
                                        // Each lot is grouped with the same divisor as its
                                        // article, using the lot's own quantity.
                                        dCan = rdrT.getFloat(5);
                                        dUnd = rdrT.getFloat(6);
                                        lNeg= false;
                                        if (!(cTipoArt.trim().equals("2"))) {
                                            // No es baja
                                            if (pcAgru.trim().equals("Consumo")) dDivi = dMulti;
                                            if (pcAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                                            if (pcAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                                            if (pcAgru.trim().equals("Almacenaje"))
                                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                            if (dDivi != 0) {
                                                if (dCan < 0) {
                                                    lNeg = true;
                                                    dCan = 0 - dCan;
                                                }
                                                dAgru = Trunca(0, (dCan / dDivi));
                                                dResto = (dCan % dDivi);
                                                if (lNeg) {
                                                    dCan = 0 - dCan;
                                                    dAgru = 0 - dAgru;
                                                    dResto = 0 - dResto;
                                                }
                                            }
                                        }
                                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                        cUnd = MdShared.fFormataVer(dUnd, 0);
                                        cAgru= MdShared.fFormataVer(dAgru, 0);
                                        if (dAgru == 0) dResto= 0;
                                        cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                        // Meto ACOTACIONES DE LOS TRZ
                                        gestorIMP.GrabaTmp("L", iNum, "TZ",
                                                rdrT.getString(0),
                                                rdrT.getString(1),
                                                rdrT.getString(2),
                                                "",
                                                cCan,
                                                cUnd,
                                                cAgru,
                                                cResto,
                                                rdrT.getString(3),
                                                rdrT.getString(4),
                                                "", pcCampos, cTipoArt, cNeg,0.0F,
                                                (int) dAgru, piDeciCan,pcAgru);
                                    }
                                    while (rdrT.moveToNext());
                                }
                                rdrT.close();
                            }
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
            // An empty result shows the notice but still returns true.
            if (iNum == 0)  {
                AvisoSale("Listado inventario", "No existen datos en las acotaciones","");
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

}
