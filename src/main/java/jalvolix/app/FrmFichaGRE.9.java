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
 * Fragment that handles clicks, scroll callbacks and ArtiDialogFragment submissions. The shown
 * code rewrites an existing PedidosLin row together with its lot rows and stock.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    /**
     * Earlier units, quantity and Recu of the line. RegrabaLinea passes them to ActuExistencias as
     * the prior values whenever the line's Televenta is not "1".
     */
    int piUndAntes;
    String pcRecuAntes;
    float pdCanAntes;
    private SQLiteDatabase db;

    /**
     * Static, so one value is shared by every instance. When it is empty, lot cancellation goes
     * through gestorALMAWWTRZ; otherwise through gestorALMATRZ.
     */
    private static String pcShPedido;
    private General oGeneral;
    private Agente oAgente;
    private PedidosCab oPedidosCab;

    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Residuos oResiduos;


    /**
     * Decimal counts given to FloatToString for quantities, prices and percentage discounts in the
     * SQL below.
     */
    private int piDeciCan;
    private int piDeciPre;

    private int piDeciDto;

    private String pcTipoTRZ;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorResiduos gestorTR;

    //************************************************  R E G R A B A    L Í N E A  ************************************************
    private boolean RegrabaLinea(PedidosLin oPedidosLin) {
        // Only the no-match case leaves this true without an update. Every failure path returns
        // false directly.
        boolean lOK = true;

        float ldzzEnvAlmTar = 0;
        float ldzzEnvBasTar = 0;
        float ldzzEnvLogTar = 0;
        float ldzzEnvComTar = 0;
        float ldzzEnvCsmTar = 0;
        float ldzzEnvPesTar = 0;

        String lczzEnvAlmTav = "0";
        String lczzEnvBasTav = "0";
        String lczzEnvLogTav = "0";
        String lczzEnvComTav = "0";
        String lczzEnvCsmTav = "0";
        String lczzEnvPesTav = "0";

        // These stay 0 unless a residue group is read. They are then written to fiGTR, fiTR and
        // fdITR, so a line that skips the lookup gets zeros stored.
        int liGTR = 0;
        int liTRZ = 0;
        float ldITR = 0;

        try {
            String lcaMiniMenu = oAgente.getCAM();
            // Parsed as "CAM[8] is 0" OR ("TipoTR is not 0" AND "TR is not 0"). A CAM shorter than
            // 9 characters throws, and the outer catch then returns false.
            if (lcaMiniMenu.substring(8, 8 + 1).trim().equals("0") || !oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0")) {
                liGTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(liGTR);
                if (oResiduos != null) {
                    liTRZ = StringToInteger(oResiduos.getTipo());
                    ldITR = oResiduos.getImporte();
                }
            }

            // Outside this branch all six tares stay 0 and "0". They are still written to the line
            // below, which clears any earlier tare values.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                // An empty code or "-1" means this container level is not set. The presentation is
                // zero-padded to three digits, so 5 becomes "005". The tare is copied from oArtEnv
                // only when leeArtEnv returns true.
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }
                }

                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }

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

            // Aplicar el descuento de la cabecera a la línea.
            boolean lSolDtoManual = oGeneral.getcVar2().substring(6, 6 + 1).trim().equals("0");

            // The header discount is copied only onto a line with no offer, PrE or CoE, no
            // discount or promotion of its own, and no header supplier.
            if (!lSolDtoManual && oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")) {
                // The quantity sign must match the document: negative for TipoDoc "V", positive
                // for any other type. A zero quantity never takes the header discount.
                if ((oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) &&
                        (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) &&
                        (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0")) &&
                        (oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0 || !oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0) &&
                        oPedidosLin.getDto() == 0 && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
                    oPedidosLin.setTDto("%");
                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                    oPedidosLin.setProm(0);

                    if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                        oPedidosLin.setProm(4);
                    }
                }
            }

            // The key matches the WHERE of the UPDATE below. fdNum is printed with the default
            // locale and its comma is then replaced by a dot, so "12,000000" becomes "12.000000"
            // and stays a valid SQL number.
            String cComm1 = "SELECT fcArticulo FROM PedidosLin " +
                    "WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "' " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " " +
                    "AND PedidosLin.fcSer = '" + oPedidosLin.getSer() + "' " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " " +
                    "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " " +
                    "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " " +
                    "AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " " +
                    "AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());

            int liNum = ExecuteScalar(cComm1);
            // When this is not above 0, no row is updated. The lot and stock steps still run, and
            // the method returns true.
            if (liNum > 0) {
                String cComm11 = "UPDATE PedidosLin SET fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) +
                        ", fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) +
                        ", fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) +
                        ", fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) +
                        ", fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) +
                        ", fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) +
                        ", fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);

                String cDtoLin;
                // An "I" discount is written with price decimals. Every other type uses discount
                // decimals.
                if (oPedidosLin.getTDto().trim().equals("I"))
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }
                String cComm2 = ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) +
                        ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) +
                        ", fcTDto = ?" +
                        ", fdDto = " + cDtoLin +
                        ", fcDtoPP = ?" +
                        ", fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6) +
                        ", fiGTR = " + String.format(Locale.getDefault(), "%d", liGTR) +
                        ", fiTR = " + String.format(Locale.getDefault(), "%d", liTRZ) +
                        ", fdITR = " + FloatToString(ldITR, 6) +
                        ", fcEsEnv = ?" +
                        ", fcDep = ?" +
                        ", fcFia = ?" +
                        ", fdFia = " + FloatToString(oPedidosLin.getFianza(), 2);

                String cComm3 = ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) +
                        ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) +
                        ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) +
                        ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) +
                        ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) +
                        ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) +
                        ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) +
                        ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) +
                        ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) +
                        ", fcRet = ?" +
                        ", fcCoE = ?" +
                        ", fcCoECla = ?" +
                        ", fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip());

                String cComm4 = ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) +
                        ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) +
                        ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) +
                        ", fcCoETipRES = ?" +
                        ", fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) +
                        ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) +
                        ", fcCoELab = ? " +
                        ", fcOfe = ?" +
                        ", fcOfeCla = ?" +
                        ", fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) +
                        ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) +
                        ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) +
                        ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) +
                        ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) +
                        ", fcOfeTipRES = ?" +
                        ", fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) +
                        ", fcOfeLabel = ?" +
                        ", fcPrE = ?" +
                        ", fcPrECla = ?" +
                        ", fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) +
                        ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) +
                        ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) +
                        ", fcTrz = ?" +
                        ", fcRecu = ?" +
                        ", fcForNum = ?" +
                        ", fcInci = ?" +
                        ", fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) +
                        ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) +
                        ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) +
                        ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) +
                        "," + "fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) +
                        ", fcTeleventa = '" + "0" + "' " +
                        ", fcPrEApliFra = ?" +
                        ", fcDesc1 = ? " +
                        ", fcClasesART = ?" +
                        ", fcClaveAP = ?" +
                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) +
                        ", fcPrERefeEsta = ?" +
                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) +
                        ", fcPrERefeEsta = ?" +
                        ", fiReserva = " + oPedidosLin.getiReserva() +
                        ", fcProvision = ?" +
                        " , fcDepoExc = ? ";

                // The last two placeholders take fcPed and fcSer, so getPed and getSer close
                // aArgs.
                String cComm5 = " WHERE PedidosLin.fcPed = ?" +
                        " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                        " AND PedidosLin.fcSer = ?" +
                        " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") +
                        " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) +
                        " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());

                String cCommand = cComm11 + cComm2 + cComm3 + cComm4 + cComm5;

                // 30 values, one per "?" in cComm2 to cComm5 read left to right. Adding or moving
                // a "?" column means changing this list at the same position.
                Object[] aArgs = new Object[]{
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(), oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(), oPedidosLin.getOfe(), oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(), oPedidosLin.getPrECla(),
                        oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(), oPedidosLin.getFcClasesART(), oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcProvision(), oPedidosLin.getcExclusivo(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()};

                db.execSQL(cCommand, aArgs);
                lOK = true;
            }

            // Lot rows are rebuilt only when article, configuration (pcTipoTRZ) and line all have
            // traceability on.
            if (oArticulo.getTrz().trim().equals("1")) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    if (oPedidosLin.getTrz().trim().equals("1")) {
                        // Lot stock is released only for a non-"Pedido" document and a real
                        // article, not the "***" code.
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oArticulo.getCodigo().trim().equals("***")) {
                            if (pcShPedido.trim().equals("")) {
                                gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                            } else {
                                gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                            }
                        }
                        try {
                            // The line's PedLinTRZ rows are cancelled first, then re-created from
                            // TmpONE in fiONE_ind order.
                            gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
                            String cComm11 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                            Cursor rdr = db.rawQuery(cComm11, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    // Both the index and the lot line number are requested for
                                    // each row, after the previous row's insert has run.
                                    int id = gestorPEDLINTRZ.siguienteID();
                                    int iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());

                                    cComm11 = "INSERT INTO PedLinTRZ" + "(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro" + ", fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum" + ", fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad" + ", fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";

                                    // TmpONE is read by column position: 4 is the lot, 5 to 8 the
                                    // dates, 11 the quantity and 12 the units. Reordering TmpONE's
                                    // columns changes what gets stored. Units go in with 0
                                    // decimals and fdTRZSin is always 0.
                                    String cComm2 = String.format(Locale.getDefault(), "%d", id) + ",?," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + "," + String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()) + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + FloatToString(rdr.getInt(12), 0) + "," + FloatToString(0, 4) + "," + FloatToString(rdr.getFloat(11), piDeciCan) + ",?,?,?,?,?)";

                                    String cCommand = cComm11 + cComm2;
                                    // The trimmed lot is stored padded to 20 through
                                    // MdShared.LPAD. ActuExiUnLoteTRZ below gets the raw column
                                    // value.
                                    db.execSQL(cCommand, new Object[]{oPedidosLin.getPed(), oPedidosLin.getSer(), MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());

                                        // Actualizar las existencias del lote
                                        ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), rdr.getFloat(11), rdr.getInt(12), oPedidosLin.getRecu(), 0, 0, "R", rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8));
                                    }
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            // TmpONE is emptied only after every row is inserted. An exception
                            // leaves its rows in place and returns false before the stock step.
                            db.delete("TmpONE", null, null);
                        } catch (Exception ex) {
                            AvisoChulo("ERROR (RegrabaLinea)", ex.getMessage(), "");
                            return false;
                        }
                    }
                }
            }

            // ****************************************************** GRABAR STOCK ******************************************************************
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                // This reads the in-memory Televenta. The UPDATE above has already stored "0" in
                // fcTeleventa, but that does not change this check.
                if (oPedidosLin.getTeleventa().trim().equals("1")) {
                    // A televenta line is adjusted with prior values 0, 0 and "R", not the saved
                    // earlier quantities.
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
                } else {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
                }
            }
        } catch (Exception e) {
            // Statements already executed are not undone here, since this method opens no
            // transaction.
            AvisoChulo("ERROR (RegrabaLinea)", e.getMessage(), "");
            return false;
        }

        return lOK;
    }
    //************************************************  R E G R A B A    L Í N E A  ************************************************

}
