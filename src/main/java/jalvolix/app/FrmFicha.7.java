package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.Residuos;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

/**
 * Order-line form fragment. It listens for view clicks, scroll changes and ArtiDialogFragment
 * submissions.
 */
public class FrmFicha  extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    //////////////////////////// Variables Globales //////////////////////////////////////////////
    private static String pcShPedido;
    private String pcTipoTRZ;
    /**
     * Recu, units and quantity the line had before the edit. RegrabaLinea passes them to
     * ActuExistencias as the previous values for lines that are not televenta.
     */
    String pcRecuAntes;
    int piUndAntes;
    float pdCanAntes;
    private int piDeciCan;
    private int piDeciDto;
    private int piDeciPre;

    ///////////////////////////// Clases //////////////////////////////////////////////////////////
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorResiduos gestorTR;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private PedidosCab oPedidosCab;
    private Agente oAgente;
    private General oGeneral;
    private Residuos oResiduos;
    private SQLiteDatabase db;

    /**
     * Rewrites an order line that already exists and then brings traceability and stock in line
     * with it. It returns false after showing a message if anything throws. It returns true
     * otherwise, even when no row matched the key and nothing was updated.
     */
    private boolean RegrabaLinea(PedidosLin oPedidosLin){
        Cursor rdr=null;
        String cComm1="",cComm2="",cComm3="",cComm4="",cComm5="",cCommand="";
        int iNum,iTipoTR=0,iGrupoTR=0;
        int id=0;
        int iLineaLibreTRZ;
        float dImpTR=0;
        String cDtoLin;

        float ldzzEnvAlmTar=0,ldzzEnvBasTar=0,ldzzEnvLogTar=0,ldzzEnvComTar=0,ldzzEnvCsmTar=0,ldzzEnvPesTar=0;
        String lczzEnvAlmTav="0",lczzEnvBasTav="0",lczzEnvLogTav="0",lczzEnvComTav="0",lczzEnvCsmTav="0",lczzEnvPesTav="0";
        boolean lOK=true;
        try {
            //  ****************** Monitorizacion Envases ****************************
            if (oAgente.getCAM().substring(8, 9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                iGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                // If the group is not found, fiTR and fdITR are written as 0.
                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR = oResiduos.getImporte();
                }
            }
            // Container taras are filled only for documents other than "Pedido" with Envases not
            // "0". Otherwise every tara below stays 0 / "0".
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                // "" and "-1" both mean no container. The presentation is zero-padded to 3 digits,
                // e.g. 7 becomes "007".
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEAlm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEBas(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getELog(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECom(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECsm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEPes(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }
            // These setters always run, so when containers are off or not found, earlier tara
            // values on the line are overwritten with 0 / "0".
            oPedidosLin.setEnvAlmTar(ldzzEnvAlmTar);
            oPedidosLin.setEnvBasTar(ldzzEnvBasTar);
            oPedidosLin.setEnvLogTar(ldzzEnvLogTar);
            oPedidosLin.setEnvComTar(ldzzEnvComTar);
            oPedidosLin.setEnvCsmTar(ldzzEnvCsmTar);
            oPedidosLin.setEnvPesTar(ldzzEnvPesTar);
            oPedidosLin.setEnvAlmTaV(lczzEnvAlmTav);
            oPedidosLin.setEnvBasTaV(lczzEnvBasTav);
            oPedidosLin.setEnvLogTaV(lczzEnvLogTav);
            oPedidosLin.setEnvComTaV(lczzEnvComTav);
            oPedidosLin.setEnvCsmTaV(lczzEnvCsmTav);
            oPedidosLin.setEnvPesTaV(lczzEnvPesTav);
            //  ****************** Monitorizacion Envases ****************************

            boolean lDtoPedido = (oGeneral.getcVar2().substring(6, 7).trim().equals("0"));
            //  ****************** Descuento Pedido ****************************
            //  Si no tiene dto en linea, el cliente no tiene promocion y el descuento
            //  por pedido en el PedidoCab es <> 0, le pongo el descuento de pedido
            if (!lDtoPedido && oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")) {
                // Each of offer, special price and CoE must be absent: its class is empty or its
                // flag is "0".
                if ((oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) && (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) && (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0"))) {
                    // Sign rule: for TipoDoc "V" only negative quantities qualify, for any other
                    // type only positive ones.
                    if ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0)) {
                        // The header discount is copied as a percentage only onto lines with no
                        // discount of their own, no promotion and no proveedor on the header. Prom
                        // becomes 4 when cVar2 character 7 is "2", otherwise 0.
                        if (oPedidosLin.getDto() == 0 && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
                            oPedidosLin.setTDto("%");
                            oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                            oPedidosLin.setProm(0);
                            if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                                oPedidosLin.setProm(4);
                            }
                        }
                    }
                }
            }
            //  ****************** Descuento FIN   Pedido ****************************


            cComm1 = "SELECT fcArticulo FROM PedidosLin WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = '" + oPedidosLin.getSer() + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + (String.format(Locale.getDefault(), "%f", oPedidosLin.getNum())).replace(",", ".") + " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
            iNum = ExecuteScalar(cComm1);
            // Only an existing row is updated. This method never inserts the line itself.
            if (iNum > 0) {
                cComm1 = "UPDATE PedidosLin SET fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) + ", fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) + ", fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) + ", fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) + ", fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) + ", fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) + ", fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);
                // An "I" discount is an amount and takes the price decimals. Any other type takes
                // the discount decimals.
                if (oPedidosLin.getTDto().trim().equals("I")) {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                } else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }
                // Every "?" in cComm2 to cComm5 is bound by position from the array passed to
                // execSQL. fcTeleventa is always set back to '0' on a rewrite.
                cComm2 = ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) + ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) + ", fcTDto = ?, fdDto = " + cDtoLin + ", fcDtoPP = ?, fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6) + ", fiGTR = " + String.format(Locale.getDefault(), "%d", iGrupoTR) + ", fiTR = " + String.format(Locale.getDefault(), "%d", iTipoTR) + ", fdITR = " + FloatToString(dImpTR, 6) + ", fcEsEnv = ?, fcDep = ?, fcFia = ?, fdFia = " + FloatToString(oPedidosLin.getFianza(), 2);
                cComm3 = ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) + ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) + ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) + ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) + ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) + ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) + ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) + ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) + ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) + ", fcRet = ?, fcCoE = ?, fcCoECla = ?, fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip());
                cComm4 = ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) + ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) + ", fcCoETipRES = ?, fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) + ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) + ", fcCoELab = ? , fcOfe = ?, fcOfeCla = ?, fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) + ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) + ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) + ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) + ", fcOfeTipRES = ?, fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) + ", fcOfeLabel = ?, fcPrE = ?, fcPrECla = ?, fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) + ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) + ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) + ", fcTrz = ?, fcRecu = ?, fcForNum = ?, fcInci = ?, fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) + ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) + ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) + ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) +
                        ",fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) +
                        ", fcTeleventa = '" + "0" + "' " +
                        ", fcPrEApliFra = ?, fcDesc1 = ?, fcClasesART = ?,  fcClaveAP = ? " +
                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) + ", fcPrERefeEsta = ? " +
                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) + ", fcPrERefeEsta = ? " +
                        ", fiReserva = " + oPedidosLin.getiReserva() +
                        ", fcProvision = ? " +
                        ", fcDepoExc = ? "
                ;

                // Same key as the existence check, with Ped and Ser bound as parameters.
                cComm5 = " WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + (String.format(Locale.getDefault(), "%f", oPedidosLin.getNum())).replace(",", ".") + " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
                cCommand = cComm1 + cComm2 + cComm3 + cComm4 + cComm5;

                // Thirty values in the exact order of the "?" marks, ending with Ped and Ser for
                // the WHERE clause. A new "?" column needs its value inserted at the same
                // position.
                db.execSQL(cCommand, new Object[]{
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(), oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(), oPedidosLin.getOfe(), oPedidosLin.getOfeCla(), oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(), oPedidosLin.getPrECla(), oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(), oPedidosLin.getFcClasesART(), oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getcProvision(), oPedidosLin.getcExclusivo(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()});
                lOK = true;
            }
            // ****************** TRAZABILIDAD *******************
            if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0") && oPedidosLin.getTrz().trim().equals("1")) {
                // Existing lot stock is reversed only for documents other than "Pedido" and for
                // article codes other than "***". Which manager does it depends on whether
                // pcShPedido is empty.
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oArticulo.getCodigo().trim().equals("***")) {
                    if (pcShPedido.trim().equals("")) {
                        gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), (float) oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                    } else {
                        gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), (float) oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                    }
                }
                try {
                    // The line's trace rows are removed first. Then one row is inserted for each
                    // TmpONE row, in fiONE_ind order.
                    gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), (float) oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr = db.rawQuery(cComm1, null);
                    if (rdr.moveToFirst()){
                        do {
                            // A new id and free trace line number are requested for every inserted
                            // row.
                            id = gestorPEDLINTRZ.siguienteID();
                            iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), (float) oPedidosLin.getNum());
                            cComm1 = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";
                            // TmpONE is read by column position: 12 gives units (0 decimals), 11
                            // gives quantity (piDeciCan decimals), 4 gives the lot, and 5 to 8
                            // give the four dates. fdTRZSin is always 0. The line is zero-padded
                            // to 3 digits, e.g. 5 becomes 005.
                            cComm2 = String.format(Locale.getDefault(), "%d", id) + ",?," +
                                    String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," +
                                    String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + "," +
                                    String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," +
                                    (String.format(Locale.getDefault(), "%f", oPedidosLin.getNum())).replace(",", ".") + "," +
                                    String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea()) + "," +
                                    String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()) + "," +
                                    String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," +
                                    FloatToString(rdr.getInt(12), 0) + "," +
                                    FloatToString(0, 4) + "," +
                                    FloatToString(rdr.getFloat(11), piDeciCan) + ",?,?,?,?,?)";
                            cCommand = cComm1 + cComm2;
                            // The lot is trimmed and then passed through LPAD to width 20 before
                            // binding.
                            db.execSQL(cCommand, new Object[]{
                                    oPedidosLin.getPed(),
                                    oPedidosLin.getSer(),
                                    MdShared.LPAD(rdr.getString(4).trim(), 20),
                                    rdr.getString(5),
                                    rdr.getString(6),
                                    rdr.getString(7),
                                    rdr.getString(8)});
                            // Per-lot stock is moved only for documents other than "Pedido", with
                            // zero previous quantity and units and "R".
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), (float) oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                ActuExiUnLoteTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdr.getFloat(11),rdr.getInt(12),oPedidosLin.getRecu(),0,0,"R",rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8));
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // TmpONE is emptied after its rows are copied, so the next rewrite starts from
                    // an empty table.
                    db.delete("TmpONE",null,null);
                } catch (Exception ex) {
                    AvisoChulo("ERROR (RegrabaLinea)", ex.getMessage(), "");
                    return false;
                }
            }
            // ****************** TRAZABILIDAD FIN *******************
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                // Televenta lines are treated as having no previous quantity. Other lines pass the
                // values held before the edit.
                if (oPedidosLin.getTeleventa().trim().equals("1")) {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
                } else {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
                }
            }
            return lOK;
        }catch (Exception ex) {
            AvisoChulo("ERROR (RegrabaLinea)", ex.getMessage(), "");
            return false;
        }
    }
}
