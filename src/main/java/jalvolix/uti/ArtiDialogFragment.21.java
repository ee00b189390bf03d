package jalvolix.uti;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

/**
 * Dialogo para la captura de datos del artículo
 */

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener,DialogoPrevi.onSubmitListener {

    /**
     * Flag string read by position: index 8 controls the TR and index 9 whether the PV price is
     * stored, so it needs at least 10 characters.
     */
    public String       pcGesCAM;
    /**
     * Bound as text into fcSiPress.
     */
    public String       pcTienePrese;

    /**
     * Written to fdPrEExterna. pcPreERefe is bound to fcPrERefeEsta.
     */
    private float pdPreEPorc=0;
    private String pcPreERefe="";

    public SQLiteDatabase db;
    private GestorPedLIN gestorPEDLIN;
    private GestorArt gestorArt;

    // Para el cálculo del ID de la siguiente línea
    public String   pcShPedido;
    /**
     * The same key values locate the next line through LineaNEXT and are written into the new row.
     */
    public int      piShEjercicio;
    public String   pcShSerie;
    public int      piShCentro;
    public String   pcShEmisor;
    public float    pdShNumero;

    // Datos del artículo
    public Articulo oArticulo;

    // Datos del pedido
    public PedidosCab oPedidosCab;

    // Datos generales
    public General oGeneral;

    /**
     * Written as fdCANCsm and fdCan, while piAutoProm goes to fiProm.
     */
    private float   pdAutoProm;
    /**
     * Written to fdTamU and fdTamC with 6 decimals.
     */
    private float           pdTamU;
    private float           pdTamC;
    // Decimales a mostrar
    public int             piDeciCan;
    public int             piDeciPre;
    public int             piDeciDto;
    private int             piAutoProm;

    /**
     * Scratch results shared by leeTR and leeArtEnv. Each call resets them, so they must be read
     * right after the call that filled them.
     */
    private int             piRes;
    private float           pdRes;
    private String          pcRes;

    public interface onSubmitListener {

        public void setOnSubmitListener (
                String    pcEmisor,
                PedidosLin rCampos,
                boolean   pbReIndividual,
                boolean   pbAconsejado);

    }

    /**
     * Writes a new PedidosLin row for oArticulo in the order given by the pcSh and piSh fields. It
     * fills in the quantity from pdAutoProm, the envase taras, the TR and the tax type, while
     * discounts, offers and the other price fields start at zero or blank.
     */
    private void GrabaPlus(){
        float   ldzzEnvAlmTar=0;
        float   ldzzEnvBasTar=0;
        float   ldzzEnvLogTar=0;
        float   ldzzEnvComTar=0;
        float   ldzzEnvCsmTar=0;
        float   ldzzEnvPesTar=0;

        String lczzEnvAlmTav="0";
        String lczzEnvBasTav="0";
        String lczzEnvLogTav="0";
        String lczzEnvComTav="0";
        String lczzEnvCsmTav="0";
        String lczzEnvPesTav="0";
        String lczzTiV="";

        // Any exception up to and including the insert is caught below. The user sees it through
        // AvisoYN, the line is not written, and the caller gets no signal. The line number and the
        // ID are both fetched before the insert runs.
        try {
            // The emisor goes to LineaNEXT as an integer, while the row stores pcShEmisor as bound
            // text in fiTer.
            int liLinea = gestorPEDLIN.LineaNEXT(
                    pcShPedido,
                    piShEjercicio,
                    pcShSerie,
                    piShCentro,
                    StringToInteger(pcShEmisor),
                    pdShNumero);

            // Códigos TR y grupo
            int ziTR = 0;
            int ziGroTR = 0;
            float zdITR = 0;
            float zdPrecio = 0;

            // Sin importe PV si la posición 10 de pcGesCAM es '0'
            zdPrecio = oArticulo.getPV();
            // pcGesCAM needs at least 10 characters. A shorter value throws here, the catch below
            // shows the error, and no line is written.
            if (pcGesCAM.substring(9, 10).equals("0")) zdPrecio = 0;

            // No exigir TR si falta el tipo de TR o el TR
            if ((!(pcGesCAM.substring(8, 9).equals("0"))) && ((oPedidosCab.getTipoTR().trim().equals("0")) || (oPedidosCab.getTR().trim().equals("0")))) {
                // Reached when position 9 of pcGesCAM is not '0' and the header has TR type or TR
                // '0'. ziGroTR also stays 0 here, so fiGTR is written as 0.
                ziTR = 0;
                zdITR = 0;
            } else {
                // Buscar el TR del artículo
                ziGroTR = oArticulo.getTR();
                // If the group is not found in GruposTR, fiTR and fdITR stay 0 but fiGTR still
                // gets the article's group.
                if (leeTR(ziGroTR) == true) {
                    ziTR = piRes;
                    zdITR = pdRes;
                }
            }

            // Unidad de medida
            int ziMedi=6; // Medida por defecto
                // A non-numeric measure code keeps 6 instead of failing the parse.
                if (MdShared.isNumerico(oArticulo.getMed(), 0) == true) ziMedi = StringToInteger(oArticulo.getMed());

            // Envases
            if (!(oGeneral.getEnvases().trim().equals("0"))) {
                // Tara de cada envase informado (ni en blanco ni -1)
                if (!(oArticulo.getEAlm().trim().equals("")) && !(oArticulo.getEAlm().trim().equals("-1")) && (leeArtEnv(oArticulo.getEAlm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm())) == true)) {
                    // pdRes and pcRes are copied at once because the next leeArtEnv call clears
                    // them. An envase that is blank, -1 or not found keeps tara 0 and text "0".
                    // The presentation is formatted with "%03d", so 5 becomes "005", which
                    // leeArtEnv puts unquoted into its query.
                    ldzzEnvAlmTar = pdRes;
                    lczzEnvAlmTav = pcRes;
                }
                if (!(oArticulo.getEBas().trim().equals("")) && !(oArticulo.getEBas().trim().equals("-1")) && (leeArtEnv(oArticulo.getEBas(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas())) == true)) {
                    ldzzEnvBasTar = pdRes;
                    lczzEnvBasTav = pcRes;
                }
                if (!(oArticulo.getELog().trim().equals("")) && !(oArticulo.getELog().trim().equals("-1")) && (leeArtEnv(oArticulo.getELog(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog())) == true)) {
                    ldzzEnvLogTar = pdRes;
                    lczzEnvLogTav = pcRes;
                }
                if (!(oArticulo.getECom().trim().equals("")) && !(oArticulo.getECom().trim().equals("-1")) && (leeArtEnv(oArticulo.getECom(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom())) == true)) {
                    ldzzEnvComTar = pdRes;
                    lczzEnvComTav = pcRes;
                }
                if (!(oArticulo.getECsm().trim().equals("")) && !(oArticulo.getECsm().trim().equals("-1")) && (leeArtEnv(oArticulo.getECsm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm())) == true)) {
                    ldzzEnvCsmTar = pdRes;
                    lczzEnvCsmTav = pcRes;
                }
                if (!(oArticulo.getEPes().trim().equals("")) && !(oArticulo.getEPes().trim().equals("-1")) && (leeArtEnv(oArticulo.getEPes(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes())) == true)) {
                    ldzzEnvPesTar = pdRes;
                    lczzEnvPesTav = pcRes;
                }
            }

            // Tipo a aplicar
            lczzTiV = oArticulo.getcTipoIva(); // Puede haber un tipo en blanco
            if (lczzTiV.trim().equals("")) {
                // For a blank tax type the value is built from the two-digit Tiva plus "100000",
                // so Tiva 3 gives "03100000", which is then padded to 40 characters.
                lczzTiV=String.format(Locale.getDefault(), "%02d", oArticulo.getTiva())+"100000";
                lczzTiV=MdShared.RPAD(lczzTiV.trim(),40);
            }

            // Classes for the article code and presentation, stored as text in fcClasesART.
            String lczzClasesArt=gestorArt.ClasesArtString(gestorArt.ClasesART(oArticulo.getCodigo(),oArticulo.getPrese()));

            // GRABA REGISTRO
            int zidReserva = gestorPEDLIN.siguienteID();
            // Comandos para grabar
            String zcCommSQL1 = "INSERT INTO PedidosLin(" +
                    "fiPedLin_Ind, " +
                    "fcPed , " +
                    "fiEje , " +
                    "fcSer , " +
                    "fiCen , " +
                    "fiTer , " +
                    "fdNum , " +
                    "fiLinea , " +
                    "fiSubLinea , " +
                    "fcArticulo , " +
                    "fiPress , " +
                    "fcSiPress , " +
                    "fcSiDOS , " +
                    "fcDesc , " +
                    "fiTIVA , " +
                    "fcTipArt , " +
                    "fiSecc , " +
                    "fiDiv , " +
                    "fiFam , " +
                    "fiSf , " +
                    "fiGru , " +
                    "fiFab ," +
                    "fiMar , " +
                    "fcSiUnd , " +
                    "fiMedi , " +
                    "fdMulti , " +
                    "fdUCom , " +
                    "fdULog , " +
                    "fdULoB , " +
                    "fdCalB ," +
                    "fdUAlm , " +
                    "fiUnd , " +
                    "fdCANAlm , " +
                    "fdCANBas , " +
                    "fdCANLog ,  " +
                    "fdCANCom , " +
                    "fdCANCsm , " +
                    "fdCan ," +
                    "fcEnvAlmCod , " +
                    "fiEnvAlmPrs , " +
                    "fdEnvAlmTar , " +
                    "fcEnvAlmTaV , " +
                    "fdEnvAlmCan ," +
                    "fcEnvBasCod , " +
                    "fiEnvBasPrs , " +
                    "fdEnvBasTar , " +
                    "fcEnvBasTaV , " +
                    "fdEnvBasCan ," +
                    "fcEnvLogCod , " +
                    "fiEnvLogPrs , " +
                    "fdEnvLogTar , " +
                    "fcEnvLogTaV , " +
                    "fdEnvLogCan ," +
                    "fcEnvComCod , " +
                    "fiEnvComPrs , " +
                    "fdEnvComTar , " +
                    "fcEnvComTaV , " +
                    "fdEnvComCan ," +
                    "fcEnvCsmCod , " +
                    "fiEnvCsmPrs , " +
                    "fdEnvCsmTar , " +
                    "fcEnvCsmTaV , " +
                    "fdEnvCsmCan ," +
                    "fcEnvPesCod , " +
                    "fiEnvPesPrs , " +
                    "fdEnvPesTar , " +
                    "fcEnvPesTaV , " +
                    "fdEnvPesCan ," +
                    "fdTara , " +
                    "fdPrecio , " +
                    "fcTDto , " +
                    "fdDto , " +
                    "fcDtoPP , " +
                    "fdIPV , " +
                    "fiGTR ," +
                    "fiTR , " +
                    "fdITR , " +
                    "fcEsEnv , " +
                    "fcDep , " +
                    "fcFia ," +
                    " fdFia , " +
                    "fdPesAlm ," +
                    "fdPesLog ," +
                    " fdPesCom ," +
                    " fdPesCsm ," +
                    " fdVolAlm ," +
                    " fdVolLog ," +
                    " fdVolCom ," +
                    " fdVolCsm ," +
                    " fiProm , " +
                    "fcRet , " +
                    "fcCoE , " +
                    "fcCoECla , " +
                    "fiCoETip , " +
                    "fdCoEVal , " +
                    "fiCoEApli , " +
                    "fdCoEPreRES , " +
                    "fcCoETipRES , " +
                    "fdCoEDtoRES , " +
                    "fdCoEPreAJU , " +
                    "fcCoELab , " +
                    "fcOfe , " +
                    "fcOfeCla , " +
                    "fiOfeTip , " +
                    "fdOfeValor , " +
                    "fdOfeAdi , " +
                    "fiOfeApli , " +
                    "fdOfePreRES , " +
                    "fcOfeTipRES , " +
                    "fdOfeDtoRES , " +
                    "fcOfeLabel , " +
                    "fcPrE , " +
                    "fcPrECla , " +
                    "fiPrETipo , " +
                    "fdPrEVal , " +
                    "fdPrEAdi , " +
                    "fcTrz , " +
                    "fcRecu , " +
                    "fcForNum , " +
                    "fdPrTarifa , " +
                    "fcInci , " +
                    "fcUltVta , " +
                    "fdUndCan , " +
                    "fdUndTol , " +
                    "fdTamU , " +
                    "fdTamC ," +
                    "fdPrAju , " +
                    "fcTeleventa , " +
                    "fcClaveLP , " +
                    "fcQuinL," +
                    " fcHRL," +
                    " fcSubv , " +
                    "fcGesAC , " +
                    "fdImpu1 , " +
                    "fdImpu2 , " +
                    "fdImpu3 , " +
                    "fdImpu4 , " +
                    "fdImpu5 ," +
                    "fdImpu6, " +
                    "fcDesc1, " +
                    "fcPrEApliFra, " +
                    "fcPelTipoIva, " +
                    "fcClasesART, " +
                    "fcClaveAP, " +
                    "fdPrEExterna," +
                    "fcPrERefeEsta, " +
                    "fiReserva, " +
                    "fcProvision, " +
                    "fcDepoExc " +
                        ") VALUES (";
            // Numbers go into the SQL text with the default locale. Only pdShNumero has its
            // decimal comma turned into a point, so 125.5 formatted as "125,500000" becomes
            // 125.500000. Zero-padded integers such as liLinea 7 as "007" are still read by SQLite
            // as the number 7.
            String zcCommSQL2 =
                    String.format(Locale.getDefault(), "%d", zidReserva) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%04d", piShEjercicio) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                            String.format(Locale.getDefault(), "%03d", liLinea) + "," +
                            String.format(Locale.getDefault(), "%d", 0) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + "," +
                            "?," +
                            "?," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getTiva()) + "," + //fiTipoIVA
                            "?," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getSecc()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getDiv()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getfam()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getSubf()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getGru()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getFab()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getMar()) + "," +
                            "?," + //fcSiUnd
                            String.format(Locale.getDefault(), "%d", ziMedi) + "," +
                            MdShared.FloatToString(oArticulo.getMult(), 2) + "," +
                            MdShared.FloatToString(oArticulo.getUndCom(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getUndLog(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                            String.format(Locale.getDefault(), "%d", 0) + "," + // fiUnd
                            "";

            // Only fdCANCsm and fdCan start with pdAutoProm, and the other unit quantities start
            // at 0. fdCan uses piDeciCan decimals, while fdCANCsm always uses 2.
            String zcCommSQL3=MdShared.FloatToString(0, 2) + "," + // fdCANAlm
                    MdShared.FloatToString(0, 2) + "," + // fdCANBas
                    MdShared.FloatToString(0, 2) + "," + // fdCANLog
                    MdShared.FloatToString(0, 2) + "," + // fdCANCom
                    MdShared.FloatToString(pdAutoProm, 2) + "," +// fdCANCsm
                    MdShared.FloatToString(pdAutoProm, piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreEAlm()) + "," +
                    MdShared.FloatToString(ldzzEnvAlmTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanEAlm(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreEBas()) + "," +
                    MdShared.FloatToString(ldzzEnvBasTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanEBas(), piDeciCan) + "," +
                    "?,";

            // fdPrTarifa and fdPrAju each come from a separate BuscaTarifa call. pdPreEPorc is
            // appended with Java's float-to-string, which always uses a point, as in 0.0.
            String zcCommSQL4 = String.format(Locale.getDefault(), "%d", oArticulo.getPreELog()) + "," +
                    MdShared.FloatToString(ldzzEnvLogTar, 2) + "," +  //ldzzEnvLogTar
                    "?," +  //ldzzEnvLogTav
                    MdShared.FloatToString(oArticulo.getCanELog(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreECom()) + "," +
                    MdShared.FloatToString(ldzzEnvComTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanECom(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreECsm()) + "," +
                    MdShared.FloatToString(ldzzEnvCsmTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanECSm(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreEPes()) + "," +
                    MdShared.FloatToString(ldzzEnvPesTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanEPes(), piDeciCan) + "," +
                    MdShared.FloatToString(0, piDeciCan) + "," + // fdTara
                    MdShared.FloatToString(0, piDeciPre) + "," +
                    "'%'," +
                    MdShared.FloatToString(0, piDeciDto) + "," +
                    "?," +
                    MdShared.FloatToString(zdPrecio, 6) + "," +
                    String.format(Locale.getDefault(), "%d", ziGroTR) + "," +
                    String.format(Locale.getDefault(), "%d", ziTR) + "," +
                    MdShared.FloatToString(zdITR, 6) + "," +
                    "'0'," +  // fcEsEnv
                    "'0'," + //fcDep
                    "'0'," + //fcFia
                    MdShared.FloatToString(0, 2) + "," + //fdFia
                    MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," + //fdPesAlm
                    MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," + //fdPesLog
                    MdShared.FloatToString(oArticulo.getComPes(),3) + "," + //fdPesCom
                    MdShared.FloatToString(oArticulo.getSumPes(),3) + "," + //fdPesCsm
                    MdShared.FloatToString(oArticulo.getAlmVol(),3) + "," + //fdVolAlm
                    MdShared.FloatToString(oArticulo.getLogVol(),3) + "," + //fdVolLog
                    MdShared.FloatToString(oArticulo.getComVol(),3) + "," + //fdVolCom
                    MdShared.FloatToString(oArticulo.getSumVol(),3) + "," + //fdVolCsm
                    String.format(Locale.getDefault(), "%d", piAutoProm) + "," + //fiProm
                    "'0'," + //fcRet
                    "'0'," + //fcCoE
                    "''," + //fcCoECla
                    "0," + //fiCoETip
                    "0," + //fdCoeVal
                    "0," + //fiCoeApli
                    "0," + //fdCoePres
                    "''," + //fcCoeTipRES
                    "0," + //fdCoeDtoRES
                    "0," + //fdCoePreADJ
                    "'',"+ //fcCoeLAB
                    "'0'," + //fcOfe
                    "''," + //fcOFeClas
                    "0," + //fiOFeTip
                    "0," + //fdOFeValor
                    "0," + //fdOFeAdi
                    "0," + //fiOFeApli
                    "0," + //fdOFePres
                    "''," + //fcOFeTipRES
                    "0," + //fdOFeDtoRES
                    "''," + //fcOfeLABEL
                    "'',"+ // fcPrE
                    "'',"+ // fcPrECla
                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiPrETipo
                    MdShared.FloatToString(0, piDeciPre) + "," + // fdPrEVal
                    MdShared.FloatToString(0, piDeciPre) + "," + // fdPrEAdi
                    "?," +  // fcTrz
                    "'R'," + // Inicialmente se graban como recuperadas
                    "'',"+   // fcForNum
                    MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","+
                    "'',"+ // fcInci
                    "'',"+ // fcUltVta
                    MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
                    MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
                    MdShared.FloatToString(pdTamU, 6) + "," +
                    MdShared.FloatToString(pdTamC, 6) + "," +
                    MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","+ // fdPrAju
                    "'0',"+ // fcTeleventa
                    "'','', ''," + // fcClaveLP, fcQuinL, fcHRL
                    "'',"+ // fcSubv
                    " '',"+ // fcGesAc
                    "0.0,"+ // Impu 1
                    "0.0,"+ // Impu 2
                    "0.0,"+ // Impu 3
                    "0.0,"+ // Impu 4
                    "0.0,"+ // Impu 5
                    "0.0,"+ // Impu 6
                    "'',"+ // Desc 1
                    "'1',"+ // PrEApliFra
                    "?,"+ // Impuestos aplicables
                    "?,"+  // fcClasesART
                    "'',"+  // fcClaveAp
                    pdPreEPorc + ", ?," + // fdPrEExterna, fcPrERefeEsta
                    "0," + // fiReserva
                    "''," + // fcProvision
                    "'0'"+   // fcDepoExc

                    ")";

            // The 26 "?" placeholders across the four parts bind by position to this array: order
            // key, article fields, then code and tara text for each envase, DtoPP, Trz, tax type,
            // classes and PrE reference. Adding or moving a column means changing the column list,
            // the value list and this array together, or values land in the wrong column.
            String SQLCommand = zcCommSQL1 + zcCommSQL2 + zcCommSQL3 + zcCommSQL4;
            // Grabar línea
            db.execSQL(SQLCommand, new Object[]{
                    pcShPedido,
                    pcShSerie,
                    pcShEmisor,
                    oArticulo.getCodigo(),
                    pcTienePrese,
                    oArticulo.getDOS(),
                    oArticulo.getDes(),
                    oArticulo.getTipArt(),
                    oArticulo.getGEsUnd(),
                    oArticulo.getEAlm(),
                    lczzEnvAlmTav,
                    oArticulo.getEBas(),
                    lczzEnvBasTav,
                    oArticulo.getELog(),
                    lczzEnvLogTav,
                    oArticulo.getECom(),
                    lczzEnvComTav,
                    oArticulo.getECsm(),
                    lczzEnvCsmTav,
                    oArticulo.getEPes(),
                    lczzEnvPesTav,
                    oArticulo.getDtopp(),
                    oArticulo.getTrz(),
                    lczzTiV,
                    lczzClasesArt,
                    pcPreERefe});

        } catch (Exception e) {
            // Error al grabar la línea
            AvisoYN("ERROR (GrabaPlus)",e.getMessage(), getActivity());
        }

    }

    /**
     * Lee la tara de un envase
     *
     * @return True si lo encuentra, false si no
     */
    private boolean leeArtEnv(String lcArtEnv, String lcPrsEnv) {

        // Defaults are reset first, so a miss leaves pdRes at 0 and pcRes as "".
        boolean res = false;
        pdRes = 0;
        pcRes = "";
        // lcPrsEnv goes into the SQL text unquoted, so it must be a numeric literal such as "005".
        // The article code is bound. Only the first row is read.
        String cQuery = "SELECT fdArtTara, fcArtVarTara FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese = " + lcPrsEnv + " order by fcArtCodigo, fiArtPrese";
        Cursor crART = db.rawQuery(cQuery, new String[]{lcArtEnv});
        if (crART.moveToFirst()) {
            pdRes=crART.getFloat(0);
            pcRes = crART.getString(1);
            res = true;
        }

        crART.close();
        return res;
    }

    /**
     * Lee la tabla de TR
     *
     * @return True si lo encuentra, false si no
     */

    private boolean leeTR(int iCodigo) {

        // piRes and pdRes are reset to 0 first, and only the first matching group is used.
        boolean res = false;
        piRes = 0;
        pdRes = 0;

        // The group code is written into the query as a quoted text literal.
        String cQuery = "SELECT fcGTRTipo, fdGTRImporte FROM GruposTR WHERE GruposTR.fiGTRGrupo = '" +
                iCodigo + "'";
        Cursor crART = db.rawQuery(cQuery, null);

        if (crART.moveToFirst()){
            // fcGTRTipo is read as text and turned into the TR code with StringToInteger.
            piRes=StringToInteger(crART.getString(0));
            pdRes = crART.getFloat(1);
            res = true;
        }
        crART.close();
        return res;
    }

}
