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
import jalvolix.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {
    private Agente oAgente;
    private Almacen oAlmacen;
    private SQLiteDatabase db;
    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;
    
    private float pdTOTAL;
    private float pdTOTLI;
    private String pcOrd;
    private String pcAgru;
    private String pcExi;
    private String pcVal;
    private String pcCampos;
    private String pcVerTRZ;
    private String pcTipoTRZ;
    private int piDeciPre;
    private int piDeciCan;
    
    /**
     * Fills the temporary print table with one "L" line per stock row whose fcAlmDOS is '0' and
     * that passes the existence filter. When pcVerTRZ and pcTipoTRZ allow it, "TZ" lines with the
     * lot details follow each article line. Returns false only when an exception is caught.
     */
    private boolean CargaCUERPO2(){
        String cQuery;
        String cOrden;
        Cursor rdr;
        boolean lOK;
        boolean lNeg;
        boolean lRes = true;
        String cCod, cDes, cRes;
        int iPres;
        String cHayTRZ;
        float dCan=0, dUnd=0, dUndCom, dUndLog, dUndAlm, dMulti, dDivi, dTari, dImp;
        float dTar1, dTar2, dTar3, dTar4, dTar5, dTar6, dAgru, dResto;
        String cCan, cUnd, cAgru, cResto, cTar, cImp;
        String cTipoArt;
        String cNeg;
        Cursor rdrTRZ;
        String cLote, cFecCad, cFecCon, cFecEnv, cFecFab;
        int iNum=0;

        // Code and presentation always come last in the sort, so articles with equal description
        // or family still print in a fixed order.
        cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        if (pcOrd.trim().equals("2")){
            if (oAgente.getNomArt().trim().equals("1")){
                cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
            else {
                cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        }
        if (pcOrd.trim().equals("3")){
            cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }

        try {
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, " +
                    "Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM " +
                    "Almacen, Articulos WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo " +
                    "AND Almacen.fiAlmPres = Articulos.fiArtPrese " +
                    "AND Almacen.fcAlmDOS = '0' " +
                    "ORDER BY " + cOrden;
            rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()){
                do{
                    cCod = rdr.getString(0);
                    iPres = rdr.getInt(1);
                    cDes = rdr.getString(2);
                    cRes = rdr.getString(3);
                    // Datos del articulo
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
                    // Datos del almacen
                    dCan = rdr.getFloat(16);
                    dUnd = rdr.getFloat(17);
                    lNeg = false;
                    dTari = 0;
                    cNeg = "0";

                    // Validaciones iniciales
                    if (dMulti==0 || cTipoArt.trim().equals("2")) dMulti = 1;
                    // Quantities from the "1" stock row are added before filtering, so the
                    // filters, the amount and the split all see the combined stock.
                    if (leeAlmacen(cCod, iPres, "1")){
                        dCan = dCan + oAlmacen.getdCan();
                        dUnd = dUnd + oAlmacen.getdUnd();
                    }

                    // Realizar filtros de cuelga
                    lOK = true;
                    // A pcExi value that matches none of these texts keeps every row.
                    if (pcExi.trim().equals("Positivas") && dCan<=0) lOK = false;
                    if (pcExi.trim().equals("Negativas") && dCan>=0) lOK = false;
                    if (pcExi.trim().equals("No a cero") && dCan==0) lOK = false;
                    if (pcExi.trim().equals("Sin existencias") && dCan!=0) lOK = false;
                    // SI PASA FILTRO...
                    if (lOK){
                        dAgru = 0;
                        dResto = 0;
                        dDivi = 0;
                        cHayTRZ = "0";
                        // Tratamiento de la cantidad
                        if (!cTipoArt.trim().equals("2")) {
                            // The divisor is the product of the unit factors up to the chosen
                            // level. An unknown pcAgru leaves it at 0, so no group split is made.
                            if (pcAgru.trim().equals("Consumo"))     dDivi = dMulti;
                            if (pcAgru.trim().equals("Comercial"))   dDivi = dMulti * dUndCom;
                            if (pcAgru.trim().equals("Logistica"))   dDivi = dMulti * dUndCom * dUndLog;
                            if (pcAgru.trim().equals("Almacenaje"))  dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            if (dDivi!=0){
                                // The sign is removed before dividing and put back afterwards, so
                                // whole groups and remainder both carry the sign of the quantity.
                                // For example, -25 with a divisor of 12 gives -1 left over, and -2
                                // groups if Trunca drops the fraction.
                                if (dCan<0){
                                    lNeg = true;
                                    dCan = 0 - dCan;
                                }
                                dAgru = Trunca(0, dCan /dDivi);
                                dResto = dCan % dDivi;
                                if (lNeg){
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto = 0 - dResto;
                                }
                            }
                        }

                        // Tratamiento del valor
                        if (pcVal.trim().equals("Tarifa-1")) dTari = dTar1;
                        if (pcVal.trim().equals("Tarifa-2")) dTari = dTar2;
                        if (pcVal.trim().equals("Tarifa-3")) dTari = dTar3;
                        if (pcVal.trim().equals("Tarifa-4")) dTari = dTar4;
                        if (pcVal.trim().equals("Tarifa-5")) dTari = dTar5;
                        if (pcVal.trim().equals("Tarifa-6")) dTari = dTar6;

                        // An unknown pcVal leaves the tariff at 0, so the line amount is 0.
                        // pdTOTAL and pdTOTLI are not reset here, so they keep adding from their
                        // previous values.
                        dImp = MdShared.Redondea(dCan * dTari, 2);
                        pdTOTAL = pdTOTAL + dImp;
                        pdTOTLI = pdTOTLI + 1;

                        // Si tiene que validar trazabilidad y SI tiene trazabilidad
                        if (!pcTipoTRZ.trim().equals("0") &&
                            gestorALMTRZ.HayTRZ(cCod, iPres)) cHayTRZ = "1";

                        // Formatear valores
                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                        cUnd = MdShared.fFormataVer(dUnd, 0);
                        cAgru = MdShared.fFormataVer(dAgru, 0);
                        // With no full group, the remainder is printed as 0.
                        if (dAgru==0) dResto = 0;
                        cResto =  MdShared.fFormataVer(dResto, piDeciCan);
                        cTar = MdShared.fFormataVer(dTari, piDeciPre);
                        cImp = MdShared.fFormataVer(dImp, 2);
                        // The short description replaces the long one only when the agent uses
                        // short names and the short text is not blank.
                        if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals("")) cDes = cRes;
                        if (lNeg) cNeg = "1";
                        // iNum numbers article lines and lot lines in one sequence. If it is still
                        // 0 at the end, no row passed the filters.
                        iNum++;

                        // The key is the code plus the presentation padded to three digits, so
                        // presentation 5 becomes "/005".
                        gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(), "%03d", iPres),
                                cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ,  pcCampos, cTipoArt, cNeg,
                                dImp, (int)dAgru, piDeciCan, pcAgru);

                        // empezar a tratar las lineas de trazabilidad
                        if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")){
                            // The code is bound as a parameter. The presentation is an int and is
                            // concatenated into the query.
                            cQuery = "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd " +
                            "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " +
                                iPres;
                            rdrTRZ = db.rawQuery(cQuery, new String[]{cCod});
                            if (rdrTRZ.moveToFirst()){
                                do{
                                    iNum++;
                                    // Lot lines reuse the article's unit factors and the article's
                                    // cNeg. Only the quantity split is worked out again for each
                                    // lot.
                                    dCan = rdrTRZ.getFloat(5);
                                    dUnd = rdrTRZ.getFloat(6);
                                    lNeg = false;
                                    dAgru = 0;
                                    dResto = 0;
                                    dDivi = 0;
                                    if (!cTipoArt.trim().equals("2")) {
                                        if (pcAgru.trim().equals("Consumo"))     dDivi = dMulti;
                                        if (pcAgru.trim().equals("Comercial"))   dDivi = dMulti * dUndCom;
                                        if (pcAgru.trim().equals("Logistica"))   dDivi = dMulti * dUndCom * dUndLog;
                                        if (pcAgru.trim().equals("Almacenaje"))  dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                        if (dDivi!=0){
                                            if (dCan<0){
                                                lNeg = true;
                                                dCan = 0 - dCan;
                                            }
                                            dAgru = Trunca(0, dCan /dDivi);
                                            dResto = dCan % dDivi;
                                            if (lNeg){
                                                dCan = 0 - dCan;
                                                dAgru = 0 - dAgru;
                                                dResto = 0 - dResto;
                                            }
                                        }
                                    }
                                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                    cUnd = MdShared.fFormataVer(dUnd, 0);
                                    cAgru = MdShared.fFormataVer(dAgru, 0);
                                    if (dAgru==0) dResto = 0;
                                    cResto =  MdShared.fFormataVer(dResto, piDeciCan);
                                    cLote = rdrTRZ.getString(0);
                                    cFecCad = rdrTRZ.getString(1);
                                    cFecCon = rdrTRZ.getString(2);
                                    cFecEnv = rdrTRZ.getString(3);
                                    cFecFab = rdrTRZ.getString(4);

                                    // Lot lines pass 0 as the amount and do not touch pdTOTAL or
                                    // pdTOTLI. The text fields are reused to carry the lot and its
                                    // dates.
                                    gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "",
                                            cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos, cTipoArt, cNeg,
                                            0, (int)dAgru, piDeciCan, pcAgru);
                                }while(rdrTRZ.moveToNext());
                            }
                            rdrTRZ.close();
                        }
                    }
                }while(rdr.moveToNext());
            }
            rdr.close();
            // Si no hay ningún dato en la acotación.
            if (iNum == 0) AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");
            return lRes;
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

}
