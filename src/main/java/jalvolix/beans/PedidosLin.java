/*
 * Holds one document line in a mutable object that different callers build in different shapes.
 * Each constructor fills only the fields its caller needs, and every other field keeps its Java
 * default: 0, 0.0f, null or false. Many fields have a getter and a setter, so a line can be built
 * empty and filled, or built partly and completed. Which constructor built an instance decides
 * which getters return real data; for example, getcCod returns null unless the 21-argument
 * constructor ran.
 */
package jalvolix.beans;

/**
 * Linea de un documento (PedidosLin). El constructor de 148 argumentos es la fila que lee GestorPedLIN
 * con Select * (sin las columnas 140 y 141) y sus parametros llevan el nombre de la columna; los demas
 * constructores son las lineas de las listas: FrmListadoSimple, FrmLineasPedido y afines (54), FrmRenta
 * (47, con la rentabilidad en CANLog y el coste), FrmDesgArtVend (21, con el cliente) y FrmCompletaProm
 * (descripcion, cantidad vendida y cantidad que falta en UndCan).
 */
public class PedidosLin {

    /**
     * Declared long but filled from an int, and only by the 148-argument constructor. It has no
     * setter, so every other shape reads 0 from getPedLin_Ind.
     */
    private long lPedLin_Ind;
    /**
     * cPed through dNum are filled by every constructor except the empty and three-argument ones.
     * All six have setters, so they can be changed after the line is built.
     */
    private String cPed;
    private int iEje;
    private String cSer;
    private int iCen;
    private int iTer;
    /**
     * A float: past 16777216 not every whole number fits, so 33554433 is stored as 33554432.
     */
    private float dNum;
    /**
     * iLinea and iSubLinea come only from the 47-, 54- and 148-argument constructors and have no
     * setters. A line built empty or from the 21-argument constructor keeps 0 in both.
     */
    private int iLinea;
    private int iSubLinea;
    /**
     * cArticulo, iPress, cDesc and cTipArt are filled by the 47-, 54- and 148-argument
     * constructors; cDesc is also the first argument of the three-argument one.
     */
    private String cArticulo;
    private int iPress;
    /**
     * cSiPress, cSiDOS and cSiUnd are stored only by the 148-argument constructor or their
     * setters.
     */
    private String cSiPress;
    private String cSiDOS;
    private String cDesc;
    /**
     * Only the 148-argument constructor sets it and there is no setter, so getTIVA returns 0 for
     * every other shape.
     */
    private int iTIVA;
    private String cTipArt;
    /**
     * iSecc to iMar come only from the full row or their setters; the list constructors leave them
     * at 0.
     */
    private int iSecc;
    private int iDiv;
    private int iFam;
    private int iSf;
    private int iGru;
    private int iFab;
    private int iMar;
    private String cSiUnd;
    private int iMedi;
    /**
     * dMulti, dUCom, dULog and dUAlm are filled by the full row. The 47- and 54-argument
     * constructors also fill them, from dArtMult, dArtUndCom, dArtUndLog and dArtUndAlm. dULoB and
     * dCalB are filled only by the full row.
     */
    private float dMulti;
    private float dUCom;
    private float dULog;
    private float dULoB;
    private float dCalB;
    private float dUAlm;
    private int iUnd;
    /**
     * Of the five CAN quantities, only dCANLog is set by the 47- and 54-argument constructors.
     * dCANAlm, dCANBas, dCANCom and dCANCsm come only from the full row or setters.
     */
    private float dCANAlm;
    private float dCANBas;
    private float dCANLog;
    private float dCANCom;
    private float dCANCsm;
    /**
     * The one quantity every constructor but the empty one fills. It comes from fdCan in the 21-,
     * 47-, 54- and 148-argument shapes and from dCanVend in the three-argument one.
     */
    private float dCan;
    /**
     * The Env fields form six groups, Alm, Bas, Log, Com, Csm and Pes, each with Cod, Prs, Tar,
     * TaV and Can. All 30 are set only by the full-row constructor or their own setters.
     */
    private String cEnvAlmCod;
    private int iEnvAlmPrs;
    private float dEnvAlmTar;
    private String cEnvAlmTaV;
    private float dEnvAlmCan;
    private String cEnvBasCod;
    private int iEnvBasPrs;
    private float dEnvBasTar;
    private String cEnvBasTaV;
    private float dEnvBasCan;
    private String cEnvLogCod;
    private int iEnvLogPrs;
    private float dEnvLogTar;
    private String cEnvLogTaV;
    private float dEnvLogCan;
    private String cEnvComCod;
    private int iEnvComPrs;
    private float dEnvComTar;
    private String cEnvComTaV;
    private float dEnvComCan;
    private String cEnvCsmCod;
    private int iEnvCsmPrs;
    private float dEnvCsmTar;
    private String cEnvCsmTaV;
    private float dEnvCsmCan;
    private String cEnvPesCod;
    private int iEnvPesPrs;
    private float dEnvPesTar;
    private String cEnvPesTaV;
    private float dEnvPesCan;
    private float dTara;
    /**
     * dPrecio, cTDto and dDto are filled by the 47-, 54- and 148-argument constructors. The full
     * row takes the String before the float (fcTDto, fdDto), while the list constructors take
     * fdDto then fcTDto. Each order type-checks only as written, so mixing them fails to compile.
     */
    private float dPrecio;
    private String cTDto;
    private float dDto;
    /**
     * Apart from what setFia writes, cDtoPP through dVolCsm come only from the full row or their
     * setters.
     */
    private String cDtoPP;
    private float dIPV;
    private int iGTR;
    private String cEsEnv;
    private String cDep;
    /**
     * cFia and dFianza share the setter name setFia and are told apart only by the argument type;
     * the full row fills them from fcFia and fdFia.
     */
    private String cFia;
    private float dFianza;
    private float dPesAlm;
    private float dPesLog;
    private float dPesCom;
    private float dPesCsm;
    private float dVolAlm;
    private float dVolLog;
    private float dVolCom;
    private float dVolCsm;
    /**
     * Filled from fiProm by the 47-, 54- and 148-argument constructors. The 21-argument one fills
     * iTieneProm instead, which is a separate field.
     */
    private int iProm;
    private String cRet;
    /**
     * In each of the CoE, Ofe and PrE groups, the type int (iCoETip, iOfeTip, iPrETipo) is filled
     * by the 21-, 47-, 54- and 148-argument constructors. The other fields of each group come only
     * from the full row or setters, except cOfeCla, cPrECla and dPrEVal.
     */
    private String cCoE;
    private String cCoECla;
    private int iCoETip;
    private float dCoEVal;
    private int iCoEApli;
    private float dCoEPreRES;
    private String cCoETipRES;
    private float dCoEDtoRES;
    private float dCoEPreAJU;
    private String cCoELab;
    private String cOfe;
    /**
     * Also filled by the 47- and 54-argument constructors, from fcOfeCla.
     */
    private String cOfeCla;
    private int iOfeTip;
    private float dOfeValor;
    private float dOfeAdi;
    private int iOfeApli;
    private float dOfePreRES;
    private String cOfeTipRES;
    private float dOfeDtoRES;
    private String cOfeLabel;
    private String cPrE;
    /**
     * Also filled by the 47- and 54-argument constructors, from fcPrECla.
     */
    private String cPrECla;
    private int iPrETipo;
    /**
     * Filled by the full row and by the 54-argument constructor's last argument; the 47-argument
     * one leaves it at 0.0f.
     */
    private float dPrEVal;
    private float dPrEAdi;
    /**
     * cTrz and cRecu are filled by the 47-, 54- and 148-argument constructors.
     */
    private String cTrz;
    private String cRecu;
    private String cForNum;
    private float dPrTarifa;
    /**
     * Filled from cDesInc in the 47- and 54-argument constructors and from fcInci in the full row.
     */
    private String cInci;
    private String cUltVta;
    /**
     * Filled only by the full row and the three-argument constructor; the 21-, 47- and 54-argument
     * shapes leave 0.0f.
     */
    private float dUndCan;
    private float dUndTol;
    private float dTamU;
    private float dTamC;
    private float dPrAju;
    /**
     * cTeleventa and cClaveLP are filled by the 47-, 54- and 148-argument constructors.
     */
    private String cTeleventa;
    private String cClaveLP;
    /**
     * cQuinL and cHRL are set only by the full row or their setters.
     */
    private String cQuinL;
    private String cHRL;
    /**
     * Filled from fcDesc1 by the 47-, 54- and 148-argument constructors, separately from cDesc.
     */
    private String cDesc1;
    /**
     * Filled only by the full row, from fcPelTipoIva, and has no setter.
     */
    private String cTipoIVa;
    /**
     * cFcClasesART through iReserva are filled by the 21-, 54- and 148-argument constructors but
     * not the 47-argument one. All of them except cFcClasesART also have setters.
     */
    private String cFcClasesART;
    private String cFcClaveAP;
    private float dPrEExterna;
    private String cPrERefeEsta;
    private int iReserva;
    /**
     * cProvision and cExclusivo are filled by the 54- and 148-argument constructors; cExclusivo
     * comes from the parameter fcDepoExc.
     */
    private String cProvision;
    private String cExclusivo;
    /**
     * Set only by the 47- and 54-argument constructors, and it has no setter.
     */
    private String cImagen;
    /**
     * No constructor sets it, so it stays null until setcPrEApliFra runs.
     */
    private String cPrEApliFra;
    /**
     * iDeciPre, iDeciCan and iDeciDto come only from the 47- and 54-argument constructors and have
     * no setters; every other shape reads 0.
     */
    private int iDeciPre;
    private int iDeciCan;
    private int iDeciDto;
    /**
     * Set only by the 47-argument constructor's last argument. The 54-argument one starts with the
     * same 46 parameters but leaves this at 0.0f.
     */
    private float dPreCoste;
    /**
     * Set only by the 21-argument constructor and kept apart from iProm.
     */
    private int iTieneProm;
    /**
     * Set only by the 47- and 54-argument constructors, from their cArtAgLog argument.
     */
    private String cArtAgLog;
    /**
     * cCod, cDirEnt, cNomCom, cNomFis and iDe are set only by the 21-argument constructor and have
     * no setters. cCod holds its fcCliente argument and iDe holds its fiDE.
     */
    private String cCod;
    private String cDirEnt;
    private String cNomCom;
    private String cNomFis;
    private int iDe;
    /**
     * Set only by the 47- and 54-argument constructors; false otherwise.
     */
    private boolean lRojo;

    /**
     * Leaves every field at 0, 0.0f, null or false. Fields without a setter, such as iLinea,
     * iSubLinea, iTIVA and lPedLin_Ind, cannot be filled afterwards.
     */
    public PedidosLin() {
    }

    /**
     * Fills only three fields, so a line built here reads null from getArticulo and 0.0f from
     * getPrecio.
     */
    public PedidosLin(String cDesc, float dCanVend, float dCanFalt) {
        this.cDesc = cDesc;
        this.dCan = dCanVend;
        this.dUndCan = dCanFalt;
    }

    /**
     * Unlike the other list constructors it carries the client fields, cCod from fcCliente and iDe
     * from fiDE. It takes no line number, article or price, so getLinea, getArticulo and getPrecio
     * read 0, null and 0.0f.
     */
    public PedidosLin(String fcPed, float fdCan, String fcNomFis, String fcNomCom, String fcCliente,
            int fiDE, String cDirEnt, int fiEje, String fcSer, int fiCen, int fiTer, float fdNum,
            int iTieneProm, int fiCoETip, int fiOfeTip, int fiPrETipo, String fcClasesART, String fcClaveAP,
            float fdPrEExterna, String fcPrERefeEsta, int fiReserva) {
        this.cPed = fcPed;
        this.dCan = fdCan;
        this.cNomFis = fcNomFis;
        this.cNomCom = fcNomCom;
        this.cCod = fcCliente;
        this.iDe = fiDE;
        this.cDirEnt = cDirEnt;
        this.iEje = fiEje;
        this.cSer = fcSer;
        this.iCen = fiCen;
        this.iTer = fiTer;
        this.dNum = fdNum;
        this.iTieneProm = iTieneProm;
        this.iCoETip = fiCoETip;
        this.iOfeTip = fiOfeTip;
        this.iPrETipo = fiPrETipo;
        this.cFcClasesART = fcClasesART;
        this.cFcClaveAP = fcClaveAP;
        this.dPrEExterna = fdPrEExterna;
        this.cPrERefeEsta = fcPrERefeEsta;
        this.iReserva = fiReserva;
    }

    /**
     * Parameter names differ from field names in several places: cDesInc goes to cInci, and
     * dArtMult, dArtUndCom, dArtUndLog and dArtUndAlm go to dMulti, dUCom, dULog and dUAlm.
     */
    public PedidosLin(String fcPed, int fiEje, String fcSer, int fiCen, int fiTer, float fdNum, int fiLinea,
            int fiSubLinea, String fcArticulo, int fiPress, String fcDesc, String fcTipArt, String fcRecu,
            float fdCANLog, float fdCan, int fiUnd, float fdPrecio, float fdDto, String fcTDto,
            String cImagen, int iDeciCan, int iDeciPre, int iDeciDto, int iDeciPV, String fcTeleventa,
            String fcClaveLP, int fiProm, int fiOfeTip, int fiCoETip, int fiPrETipo, String cDesInc,
            String cTrz, float dArtMult, float dArtUndCsm, float dArtUndCom, float dArtUndLog,
            float dArtUndAlm, String cArtAgAlm, String cArtAgBas, String cArtAgLog, String cArtAgCom,
            String cArtAgCsm, boolean lRojo, String fcDesc1, String fcOfeCla, String fcPrECla, float dPreCoste) {
        this.cPed = fcPed;
        this.iEje = fiEje;
        this.cSer = fcSer;
        this.iCen = fiCen;
        this.iTer = fiTer;
        this.dNum = fdNum;
        this.iLinea = fiLinea;
        this.iSubLinea = fiSubLinea;
        this.cArticulo = fcArticulo;
        this.iPress = fiPress;
        this.cDesc = fcDesc;
        this.cTipArt = fcTipArt;
        this.cRecu = fcRecu;
        this.dCANLog = fdCANLog;
        this.dCan = fdCan;
        this.iUnd = fiUnd;
        this.dPrecio = fdPrecio;
        this.dDto = fdDto;
        this.cTDto = fcTDto;
        this.cImagen = cImagen;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.iDeciDto = iDeciDto;
        this.cTeleventa = fcTeleventa;
        this.cClaveLP = fcClaveLP;
        this.iProm = fiProm;
        this.iOfeTip = fiOfeTip;
        this.iCoETip = fiCoETip;
        this.iPrETipo = fiPrETipo;
        this.cInci = cDesInc;
        this.cTrz = cTrz;
        this.dMulti = dArtMult;
        this.dUCom = dArtUndCom;
        this.dULog = dArtUndLog;
        this.dUAlm = dArtUndAlm;
        this.cArtAgLog = cArtAgLog;
        this.lRojo = lRojo;
        this.cDesc1 = fcDesc1;
        this.cOfeCla = fcOfeCla;
        this.cPrECla = fcPrECla;
        this.dPreCoste = dPreCoste;
    }

    /**
     * Its first 46 parameters match the 47-argument constructor's, then it takes eight more in
     * place of dPreCoste. The overload is chosen by argument count, so a 47-argument call always
     * reaches the other constructor.
     */
    public PedidosLin(String fcPed, int fiEje, String fcSer, int fiCen, int fiTer, float fdNum, int fiLinea,
            int fiSubLinea, String fcArticulo, int fiPress, String fcDesc, String fcTipArt, String fcRecu,
            float fdCANLog, float fdCan, int fiUnd, float fdPrecio, float fdDto, String fcTDto,
            String cImagen, int iDeciCan, int iDeciPre, int iDeciDto, int iDeciPV, String fcTeleventa,
            String fcClaveLP, int fiProm, int fiOfeTip, int fiCoETip, int fiPrETipo, String cDesInc,
            String cTrz, float dArtMult, float dArtUndCsm, float dArtUndCom, float dArtUndLog,
            float dArtUndAlm, String cArtAgAlm, String cArtAgBas, String cArtAgLog, String cArtAgCom,
            String cArtAgCsm, boolean lRojo, String fcDesc1, String fcOfeCla, String fcPrECla,
            String fcClasesART, String fcClaveAP, float fdPrEExterna, String fcPrERefeEsta, int fiReserva,
            String fcProvision, String fcDepoExc, float fdPrEVal) {
        this.cPed = fcPed;
        this.iEje = fiEje;
        this.cSer = fcSer;
        this.iCen = fiCen;
        this.iTer = fiTer;
        this.dNum = fdNum;
        this.iLinea = fiLinea;
        this.iSubLinea = fiSubLinea;
        this.cArticulo = fcArticulo;
        this.iPress = fiPress;
        this.cDesc = fcDesc;
        this.cTipArt = fcTipArt;
        this.cRecu = fcRecu;
        this.dCANLog = fdCANLog;
        this.dCan = fdCan;
        this.iUnd = fiUnd;
        this.dPrecio = fdPrecio;
        this.dDto = fdDto;
        this.cTDto = fcTDto;
        this.cImagen = cImagen;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.iDeciDto = iDeciDto;
        this.cTeleventa = fcTeleventa;
        this.cClaveLP = fcClaveLP;
        this.iProm = fiProm;
        this.iOfeTip = fiOfeTip;
        this.iCoETip = fiCoETip;
        this.iPrETipo = fiPrETipo;
        this.cInci = cDesInc;
        this.cTrz = cTrz;
        this.dMulti = dArtMult;
        this.dUCom = dArtUndCom;
        this.dULog = dArtUndLog;
        this.dUAlm = dArtUndAlm;
        this.cArtAgLog = cArtAgLog;
        this.lRojo = lRojo;
        this.cDesc1 = fcDesc1;
        this.cOfeCla = fcOfeCla;
        this.cPrECla = fcPrECla;
        this.cFcClasesART = fcClasesART;
        this.cFcClaveAP = fcClaveAP;
        this.dPrEExterna = fdPrEExterna;
        this.cPrERefeEsta = fcPrERefeEsta;
        this.iReserva = fiReserva;
        this.cProvision = fcProvision;
        this.cExclusivo = fcDepoExc;
        this.dPrEVal = fdPrEVal;
    }

    /**
     * The full row. It is the only constructor that fills lPedLin_Ind, iTIVA, cTipoIVa (from
     * fcPelTipoIva) and the Env, Pes and Vol fields. It is also the only one that stores fdFia
     * into dFianza.
     */
    public PedidosLin(int fiPedLin_Ind, String fcPed, int fiEje, String fcSer, int fiCen, int fiTer,
            float fdNum, int fiLinea, int fiSubLinea, String fcArticulo, int fiPress, String fcSiPress,
            String fcSiDOS, String fcDesc, int fiTIVA, String fcTipArt, int fiSecc, int fiDiv, int fiFam,
            int fiSf, int fiGru, int fiFab, int fiMar, String fcSiUnd, int fiMedi, float fdMulti,
            float fdUCom, float fdULog, float fdULoB, float fdCalB, float fdUAlm, int fiUnd, float fdCANAlm,
            float fdCANBas, float fdCANLog, float fdCANCom, float fdCANCsm, float fdCan, String fcEnvAlmCod,
            int fiEnvAlmPrs, float fdEnvAlmTar, String fcEnvAlmTaV, float fdEnvAlmCan, String fcEnvBasCod,
            int fiEnvBasPrs, float fdEnvBasTar, String fcEnvBasTaV, float fdEnvBasCan, String fcEnvLogCod,
            int fiEnvLogPrs, float fdEnvLogTar, String fcEnvLogTaV, float fdEnvLogCan, String fcEnvComCod,
            int fiEnvComPrs, float fdEnvComTar, String fcEnvComTaV, float fdEnvComCan, String fcEnvCsmCod,
            int fiEnvCsmPrs, float fdEnvCsmTar, String fcEnvCsmTaV, float fdEnvCsmCan, String fcEnvPesCod,
            int fiEnvPesPrs, float fdEnvPesTar, String fcEnvPesTaV, float fdEnvPesCan, float fdTara,
            float fdPrecio, String fcTDto, float fdDto, String fcDtoPP, float fdIPV, int fiGTR, int fiTR,
            float fdITR, String fcEsEnv, String fcDep, String fcFia, float fdFia, float fdPesAlm,
            float fdPesLog, float fdPesCom, float fdPesCsm, float fdVolAlm, float fdVolLog, float fdVolCom,
            float fdVolCsm, int fiProm, String fcRet, String fcCoE, String fcCoECla, int fiCoETip,
            float fdCoEVal, int fiCoEApli, float fdCoEPreRES, String fcCoETipRES, float fdCoEDtoRES,
            float fdCoEPreAJU, String fcCoELab, String fcOfe, String fcOfeCla, int fiOfeTip,
            float fdOfeValor, float fdOfeAdi, int fiOfeApli, float fdOfePreRES, String fcOfeTipRES,
            float fdOfeDtoRES, String fcOfeLabel, String fcPrE, String fcPrECla, int fiPrETipo,
            float fdPrEVal, float fdPrEAdi, String fcTrz, String fcRecu, String fcForNum, float fdPrTarifa,
            String fcInci, String fcUltVta, float fdUndCan, float fdUndTol, float fdTamU, float fdTamC,
            float fdPrAju, String fcTeleventa, String fcClaveLP, String fcQuinL, String fcHRL, String fcSubv,
            String fcGesAC, float fdImpu1, float fdImpu2, float fdImpu3, float fdImpu4, float fdImpu5,
            float fdImpu6, String fcDesc1, String fcPelTipoIva, String fcClasesART, String fcClaveAP,
            float fdPrEExterna, String fcPrERefeEsta, int fiReserva, String fcProvision, String fcDepoExc) {
        this.lPedLin_Ind = fiPedLin_Ind;
        this.cPed = fcPed;
        this.iEje = fiEje;
        this.cSer = fcSer;
        this.iCen = fiCen;
        this.iTer = fiTer;
        this.dNum = fdNum;
        this.iLinea = fiLinea;
        this.iSubLinea = fiSubLinea;
        this.cArticulo = fcArticulo;
        this.iPress = fiPress;
        this.cSiPress = fcSiPress;
        this.cSiDOS = fcSiDOS;
        this.cDesc = fcDesc;
        this.iTIVA = fiTIVA;
        this.cTipArt = fcTipArt;
        this.iSecc = fiSecc;
        this.iDiv = fiDiv;
        this.iFam = fiFam;
        this.iSf = fiSf;
        this.iGru = fiGru;
        this.iFab = fiFab;
        this.iMar = fiMar;
        this.cSiUnd = fcSiUnd;
        this.iMedi = fiMedi;
        this.dMulti = fdMulti;
        this.dUCom = fdUCom;
        this.dULog = fdULog;
        this.dULoB = fdULoB;
        this.dCalB = fdCalB;
        this.dUAlm = fdUAlm;
        this.iUnd = fiUnd;
        this.dCANAlm = fdCANAlm;
        this.dCANBas = fdCANBas;
        this.dCANLog = fdCANLog;
        this.dCANCom = fdCANCom;
        this.dCANCsm = fdCANCsm;
        this.dCan = fdCan;
        this.cEnvAlmCod = fcEnvAlmCod;
        this.iEnvAlmPrs = fiEnvAlmPrs;
        this.dEnvAlmTar = fdEnvAlmTar;
        this.cEnvAlmTaV = fcEnvAlmTaV;
        this.dEnvAlmCan = fdEnvAlmCan;
        this.cEnvBasCod = fcEnvBasCod;
        this.iEnvBasPrs = fiEnvBasPrs;
        this.dEnvBasTar = fdEnvBasTar;
        this.cEnvBasTaV = fcEnvBasTaV;
        this.dEnvBasCan = fdEnvBasCan;
        this.cEnvLogCod = fcEnvLogCod;
        this.iEnvLogPrs = fiEnvLogPrs;
        this.dEnvLogTar = fdEnvLogTar;
        this.cEnvLogTaV = fcEnvLogTaV;
        this.dEnvLogCan = fdEnvLogCan;
        this.cEnvComCod = fcEnvComCod;
        this.iEnvComPrs = fiEnvComPrs;
        this.dEnvComTar = fdEnvComTar;
        this.cEnvComTaV = fcEnvComTaV;
        this.dEnvComCan = fdEnvComCan;
        this.cEnvCsmCod = fcEnvCsmCod;
        this.iEnvCsmPrs = fiEnvCsmPrs;
        this.dEnvCsmTar = fdEnvCsmTar;
        this.cEnvCsmTaV = fcEnvCsmTaV;
        this.dEnvCsmCan = fdEnvCsmCan;
        this.cEnvPesCod = fcEnvPesCod;
        this.iEnvPesPrs = fiEnvPesPrs;
        this.dEnvPesTar = fdEnvPesTar;
        this.cEnvPesTaV = fcEnvPesTaV;
        this.dEnvPesCan = fdEnvPesCan;
        this.dTara = fdTara;
        this.dPrecio = fdPrecio;
        this.cTDto = fcTDto;
        this.dDto = fdDto;
        this.cDtoPP = fcDtoPP;
        this.dIPV = fdIPV;
        this.iGTR = fiGTR;
        this.cEsEnv = fcEsEnv;
        this.cDep = fcDep;
        this.cFia = fcFia;
        this.dFianza = fdFia;
        this.dPesAlm = fdPesAlm;
        this.dPesLog = fdPesLog;
        this.dPesCom = fdPesCom;
        this.dPesCsm = fdPesCsm;
        this.dVolAlm = fdVolAlm;
        this.dVolLog = fdVolLog;
        this.dVolCom = fdVolCom;
        this.dVolCsm = fdVolCsm;
        this.iProm = fiProm;
        this.cRet = fcRet;
        this.cCoE = fcCoE;
        this.cCoECla = fcCoECla;
        this.iCoETip = fiCoETip;
        this.dCoEVal = fdCoEVal;
        this.iCoEApli = fiCoEApli;
        this.dCoEPreRES = fdCoEPreRES;
        this.cCoETipRES = fcCoETipRES;
        this.dCoEDtoRES = fdCoEDtoRES;
        this.dCoEPreAJU = fdCoEPreAJU;
        this.cCoELab = fcCoELab;
        this.cOfe = fcOfe;
        this.cOfeCla = fcOfeCla;
        this.iOfeTip = fiOfeTip;
        this.dOfeValor = fdOfeValor;
        this.dOfeAdi = fdOfeAdi;
        this.iOfeApli = fiOfeApli;
        this.dOfePreRES = fdOfePreRES;
        this.cOfeTipRES = fcOfeTipRES;
        this.dOfeDtoRES = fdOfeDtoRES;
        this.cOfeLabel = fcOfeLabel;
        this.cPrE = fcPrE;
        this.cPrECla = fcPrECla;
        this.iPrETipo = fiPrETipo;
        this.dPrEVal = fdPrEVal;
        this.dPrEAdi = fdPrEAdi;
        this.cTrz = fcTrz;
        this.cRecu = fcRecu;
        this.cForNum = fcForNum;
        this.dPrTarifa = fdPrTarifa;
        this.cInci = fcInci;
        this.cUltVta = fcUltVta;
        this.dUndCan = fdUndCan;
        this.dUndTol = fdUndTol;
        this.dTamU = fdTamU;
        this.dTamC = fdTamC;
        this.dPrAju = fdPrAju;
        this.cTeleventa = fcTeleventa;
        this.cClaveLP = fcClaveLP;
        this.cQuinL = fcQuinL;
        this.cHRL = fcHRL;
        this.cDesc1 = fcDesc1;
        this.cTipoIVa = fcPelTipoIva;
        this.cFcClasesART = fcClasesART;
        this.cFcClaveAP = fcClaveAP;
        this.dPrEExterna = fdPrEExterna;
        this.cPrERefeEsta = fcPrERefeEsta;
        this.iReserva = fiReserva;
        this.cProvision = fcProvision;
        this.cExclusivo = fcDepoExc;
    }

    public long getPedLin_Ind() {
        return lPedLin_Ind;
    }

    public String getPed() {
        return cPed;
    }

    /**
     * Setters overwrite in place with no checks. Since callers hold the object by reference, the
     * change is visible through every other reference to the same line.
     */
    public void setPed(String cPed) {
        this.cPed = cPed;
    }

    public int getEje() {
        return iEje;
    }

    public void setEje(int iEje) {
        this.iEje = iEje;
    }

    public String getSer() {
        return cSer;
    }

    public void setSer(String cSer) {
        this.cSer = cSer;
    }

    public int getCen() {
        return iCen;
    }

    public void setCen(int iCen) {
        this.iCen = iCen;
    }

    public int getTer() {
        return iTer;
    }

    public void setTer(int iTer) {
        this.iTer = iTer;
    }

    public float getNum() {
        return dNum;
    }

    public void setNum(float dNum) {
        this.dNum = dNum;
    }

    public int getLinea() {
        return iLinea;
    }

    public int getSubLinea() {
        return iSubLinea;
    }

    public String getArticulo() {
        return cArticulo;
    }

    public void setArticulo(String cArticulo) {
        this.cArticulo = cArticulo;
    }

    public int getPress() {
        return iPress;
    }

    public void setPress(int iPress) {
        this.iPress = iPress;
    }

    public String getSiPress() {
        return cSiPress;
    }

    public void setSiPress(String cSiPress) {
        this.cSiPress = cSiPress;
    }

    public String getSiDOS() {
        return cSiDOS;
    }

    public void setSiDOS(String cSiDOS) {
        this.cSiDOS = cSiDOS;
    }

    /**
     * Filled by every constructor except the empty and 21-argument ones.
     */
    public String getDesc() {
        return cDesc;
    }

    public void setDesc(String cDesc) {
        this.cDesc = cDesc;
    }

    public int getTIVA() {
        return iTIVA;
    }

    public String getTipArt() {
        return cTipArt;
    }

    public void setTipArt(String cTipArt) {
        this.cTipArt = cTipArt;
    }

    public int getSecc() {
        return iSecc;
    }

    public void setSecc(int iSecc) {
        this.iSecc = iSecc;
    }

    public int getDiv() {
        return iDiv;
    }

    public void setDiv(int iDiv) {
        this.iDiv = iDiv;
    }

    public int getFam() {
        return iFam;
    }

    public void setFam(int iFam) {
        this.iFam = iFam;
    }

    public int getSf() {
        return iSf;
    }

    public void setSf(int iSf) {
        this.iSf = iSf;
    }

    public int getGru() {
        return iGru;
    }

    public void setGru(int iGru) {
        this.iGru = iGru;
    }

    public int getFab() {
        return iFab;
    }

    public void setFab(int iFab) {
        this.iFab = iFab;
    }

    public int getMar() {
        return iMar;
    }

    public void setMar(int iMar) {
        this.iMar = iMar;
    }

    public String getSiUnd() {
        return cSiUnd;
    }

    public void setSiUnd(String cSiUnd) {
        this.cSiUnd = cSiUnd;
    }

    public int getMedi() {
        return iMedi;
    }

    public void setMedi(int iMedi) {
        this.iMedi = iMedi;
    }

    public float getMulti() {
        return dMulti;
    }

    public void setMulti(float dMulti) {
        this.dMulti = dMulti;
    }

    public float getUCom() {
        return dUCom;
    }

    public void setUCom(float dUCom) {
        this.dUCom = dUCom;
    }

    public float getULog() {
        return dULog;
    }

    public void setULog(float dULog) {
        this.dULog = dULog;
    }

    public float getULoB() {
        return dULoB;
    }

    public void setULoB(float dULoB) {
        this.dULoB = dULoB;
    }

    public float getCalB() {
        return dCalB;
    }

    public void setCalB(float dCalB) {
        this.dCalB = dCalB;
    }

    public float getUAlm() {
        return dUAlm;
    }

    public void setUAlm(float dUAlm) {
        this.dUAlm = dUAlm;
    }

    public int getUnd() {
        return iUnd;
    }

    public void setUnd(int iUnd) {
        this.iUnd = iUnd;
    }

    public float getCANAlm() {
        return dCANAlm;
    }

    public void setCANAlm(float dCANAlm) {
        this.dCANAlm = dCANAlm;
    }

    public float getCANBas() {
        return dCANBas;
    }

    public void setCANBas(float dCANBas) {
        this.dCANBas = dCANBas;
    }

    public float getCANLog() {
        return dCANLog;
    }

    public void setCANLog(float dCANLog) {
        this.dCANLog = dCANLog;
    }

    public float getCANCom() {
        return dCANCom;
    }

    public void setCANCom(float dCANCom) {
        this.dCANCom = dCANCom;
    }

    public float getCANCsm() {
        return dCANCsm;
    }

    public void setCANCsm(float dCANCsm) {
        this.dCANCsm = dCANCsm;
    }

    /**
     * Returns fdCan from the wide constructors or dCanVend from the three-argument one, so its
     * content depends on how the line was built.
     */
    public float getCan() {
        return dCan;
    }

    public void setCan(float dCan) {
        this.dCan = dCan;
    }

    public String getEnvAlmCod() {
        return cEnvAlmCod;
    }

    public void setEnvAlmCod(String cEnvAlmCod) {
        this.cEnvAlmCod = cEnvAlmCod;
    }

    public int getEnvAlmPrs() {
        return iEnvAlmPrs;
    }

    public void setEnvAlmPrs(int iEnvAlmPrs) {
        this.iEnvAlmPrs = iEnvAlmPrs;
    }

    public float getEnvAlmTar() {
        return dEnvAlmTar;
    }

    public void setEnvAlmTar(float dEnvAlmTar) {
        this.dEnvAlmTar = dEnvAlmTar;
    }

    public String getEnvAlmTaV() {
        return cEnvAlmTaV;
    }

    public void setEnvAlmTaV(String cEnvAlmTaV) {
        this.cEnvAlmTaV = cEnvAlmTaV;
    }

    public float getEnvAlmCan() {
        return dEnvAlmCan;
    }

    public void setEnvAlmCan(float dEnvAlmCan) {
        this.dEnvAlmCan = dEnvAlmCan;
    }

    public String getEnvBasCod() {
        return cEnvBasCod;
    }

    public void setEnvBasCod(String cEnvBasCod) {
        this.cEnvBasCod = cEnvBasCod;
    }

    public int getEnvBasPrs() {
        return iEnvBasPrs;
    }

    public void setEnvBasPrs(int iEnvBasPrs) {
        this.iEnvBasPrs = iEnvBasPrs;
    }

    public float getEnvBasTar() {
        return dEnvBasTar;
    }

    public void setEnvBasTar(float dEnvBasTar) {
        this.dEnvBasTar = dEnvBasTar;
    }

    public String getEnvBasTaV() {
        return cEnvBasTaV;
    }

    public void setEnvBasTaV(String cEnvBasTaV) {
        this.cEnvBasTaV = cEnvBasTaV;
    }

    public float getEnvBasCan() {
        return dEnvBasCan;
    }

    public void setEnvBasCan(float dEnvBasCan) {
        this.dEnvBasCan = dEnvBasCan;
    }

    public String getEnvLogCod() {
        return cEnvLogCod;
    }

    public void setEnvLogCod(String cEnvLogCod) {
        this.cEnvLogCod = cEnvLogCod;
    }

    public int getEnvLogPrs() {
        return iEnvLogPrs;
    }

    public void setEnvLogPrs(int iEnvLogPrs) {
        this.iEnvLogPrs = iEnvLogPrs;
    }

    public float getEnvLogTar() {
        return dEnvLogTar;
    }

    public void setEnvLogTar(float dEnvLogTar) {
        this.dEnvLogTar = dEnvLogTar;
    }

    public String getEnvLogTaV() {
        return cEnvLogTaV;
    }

    public void setEnvLogTaV(String cEnvLogTaV) {
        this.cEnvLogTaV = cEnvLogTaV;
    }

    public float getEnvLogCan() {
        return dEnvLogCan;
    }

    public void setEnvLogCan(float dEnvLogCan) {
        this.dEnvLogCan = dEnvLogCan;
    }

    public String getEnvComCod() {
        return cEnvComCod;
    }

    public void setEnvComCod(String cEnvComCod) {
        this.cEnvComCod = cEnvComCod;
    }

    public int getEnvComPrs() {
        return iEnvComPrs;
    }

    public void setEnvComPrs(int iEnvComPrs) {
        this.iEnvComPrs = iEnvComPrs;
    }

    public float getEnvComTar() {
        return dEnvComTar;
    }

    public void setEnvComTar(float dEnvComTar) {
        this.dEnvComTar = dEnvComTar;
    }

    public String getEnvComTaV() {
        return cEnvComTaV;
    }

    public void setEnvComTaV(String cEnvComTaV) {
        this.cEnvComTaV = cEnvComTaV;
    }

    public float getEnvComCan() {
        return dEnvComCan;
    }

    public void setEnvComCan(float dEnvComCan) {
        this.dEnvComCan = dEnvComCan;
    }

    public String getEnvCsmCod() {
        return cEnvCsmCod;
    }

    public void setEnvCsmCod(String cEnvCsmCod) {
        this.cEnvCsmCod = cEnvCsmCod;
    }

    public int getEnvCsmPrs() {
        return iEnvCsmPrs;
    }

    public void setEnvCsmPrs(int iEnvCsmPrs) {
        this.iEnvCsmPrs = iEnvCsmPrs;
    }

    public float getEnvCsmTar() {
        return dEnvCsmTar;
    }

    public void setEnvCsmTar(float dEnvCsmTar) {
        this.dEnvCsmTar = dEnvCsmTar;
    }

    public String getEnvCsmTaV() {
        return cEnvCsmTaV;
    }

    public void setEnvCsmTaV(String cEnvCsmTaV) {
        this.cEnvCsmTaV = cEnvCsmTaV;
    }

    public float getEnvCsmCan() {
        return dEnvCsmCan;
    }

    public void setEnvCsmCan(float dEnvCsmCan) {
        this.dEnvCsmCan = dEnvCsmCan;
    }

    public String getEnvPesCod() {
        return cEnvPesCod;
    }

    public void setEnvPesCod(String cEnvPesCod) {
        this.cEnvPesCod = cEnvPesCod;
    }

    public int getEnvPesPrs() {
        return iEnvPesPrs;
    }

    public void setEnvPesPrs(int iEnvPesPrs) {
        this.iEnvPesPrs = iEnvPesPrs;
    }

    public float getEnvPesTar() {
        return dEnvPesTar;
    }

    public void setEnvPesTar(float dEnvPesTar) {
        this.dEnvPesTar = dEnvPesTar;
    }

    public String getEnvPesTaV() {
        return cEnvPesTaV;
    }

    public void setEnvPesTaV(String cEnvPesTaV) {
        this.cEnvPesTaV = cEnvPesTaV;
    }

    public float getEnvPesCan() {
        return dEnvPesCan;
    }

    public void setEnvPesCan(float dEnvPesCan) {
        this.dEnvPesCan = dEnvPesCan;
    }

    public float getTara() {
        return dTara;
    }

    public void setTara(float dTara) {
        this.dTara = dTara;
    }

    public float getPrecio() {
        return dPrecio;
    }

    public void setPrecio(float dPrecio) {
        this.dPrecio = dPrecio;
    }

    public String getTDto() {
        return cTDto;
    }

    public void setTDto(String cTDto) {
        this.cTDto = cTDto;
    }

    public float getDto() {
        return dDto;
    }

    public void setDto(float dDto) {
        this.dDto = dDto;
    }

    public String getDtoPP() {
        return cDtoPP;
    }

    public void setDtoPP(String cDtoPP) {
        this.cDtoPP = cDtoPP;
    }

    public float getIPV() {
        return dIPV;
    }

    public void setIPV(float dIPV) {
        this.dIPV = dIPV;
    }

    public int getGTR() {
        return iGTR;
    }

    public void setGTR(int iGTR) {
        this.iGTR = iGTR;
    }

    public String getEsEnv() {
        return cEsEnv;
    }

    public void setEsEnv(String cEsEnv) {
        this.cEsEnv = cEsEnv;
    }

    public String getDep() {
        return cDep;
    }

    public void setDep(String cDep) {
        this.cDep = cDep;
    }

    public String getFia() {
        return cFia;
    }

    /**
     * Overloaded with setFia(float): a null argument picks this String version, while an int such
     * as 3 widens to 3.0f and picks the float one.
     */
    public void setFia(String cFia) {
        this.cFia = cFia;
    }

    /**
     * Reads only the float set by the full row or setFia(float); setFia(String) leaves it
     * unchanged.
     */
    public float getFianza() {
        return dFianza;
    }

    public float getPesAlm() {
        return dPesAlm;
    }

    public void setPesAlm(float dPesAlm) {
        this.dPesAlm = dPesAlm;
    }

    public float getPesLog() {
        return dPesLog;
    }

    public void setPesLog(float dPesLog) {
        this.dPesLog = dPesLog;
    }

    public float getPesCom() {
        return dPesCom;
    }

    public void setPesCom(float dPesCom) {
        this.dPesCom = dPesCom;
    }

    public float getPesCsm() {
        return dPesCsm;
    }

    public void setPesCsm(float dPesCsm) {
        this.dPesCsm = dPesCsm;
    }

    public float getVolAlm() {
        return dVolAlm;
    }

    public void setVolAlm(float dVolAlm) {
        this.dVolAlm = dVolAlm;
    }

    public float getVolLog() {
        return dVolLog;
    }

    public void setVolLog(float dVolLog) {
        this.dVolLog = dVolLog;
    }

    public float getVolCom() {
        return dVolCom;
    }

    public void setVolCom(float dVolCom) {
        this.dVolCom = dVolCom;
    }

    public float getVolCsm() {
        return dVolCsm;
    }

    public void setVolCsm(float dVolCsm) {
        this.dVolCsm = dVolCsm;
    }

    public int getProm() {
        return iProm;
    }

    public void setProm(int iProm) {
        this.iProm = iProm;
    }

    public String getRet() {
        return cRet;
    }

    public void setRet(String cRet) {
        this.cRet = cRet;
    }

    public String getCoE() {
        return cCoE;
    }

    public void setCoE(String cCoE) {
        this.cCoE = cCoE;
    }

    public String getCoECla() {
        return cCoECla;
    }

    public void setCoECla(String cCoECla) {
        this.cCoECla = cCoECla;
    }

    public int getCoETip() {
        return iCoETip;
    }

    public void setCoETip(int iCoETip) {
        this.iCoETip = iCoETip;
    }

    public float getCoEVal() {
        return dCoEVal;
    }

    public void setCoEVal(float dCoEVal) {
        this.dCoEVal = dCoEVal;
    }

    public int getCoEApli() {
        return iCoEApli;
    }

    public void setCoEApli(int iCoEApli) {
        this.iCoEApli = iCoEApli;
    }

    public float getCoEPreRES() {
        return dCoEPreRES;
    }

    public void setCoEPreRES(float dCoEPreRES) {
        this.dCoEPreRES = dCoEPreRES;
    }

    public String getCoETipRES() {
        return cCoETipRES;
    }

    public void setCoETipRES(String cCoETipRES) {
        this.cCoETipRES = cCoETipRES;
    }

    public float getCoEDtoRES() {
        return dCoEDtoRES;
    }

    public void setCoEDtoRES(float dCoEDtoRES) {
        this.dCoEDtoRES = dCoEDtoRES;
    }

    public float getCoEPreAJU() {
        return dCoEPreAJU;
    }

    public void setCoEPreAJU(float dCoEPreAJU) {
        this.dCoEPreAJU = dCoEPreAJU;
    }

    public String getCoELab() {
        return cCoELab;
    }

    public void setCoELab(String cCoELab) {
        this.cCoELab = cCoELab;
    }

    public String getOfe() {
        return cOfe;
    }

    public void setOfe(String cOfe) {
        this.cOfe = cOfe;
    }

    public String getOfeCla() {
        return cOfeCla;
    }

    public void setOfeCla(String cOfeCla) {
        this.cOfeCla = cOfeCla;
    }

    public int getOfeTip() {
        return iOfeTip;
    }

    public void setOfeTip(int iOfeTip) {
        this.iOfeTip = iOfeTip;
    }

    public float getOfeValor() {
        return dOfeValor;
    }

    public void setOfeValor(float dOfeValor) {
        this.dOfeValor = dOfeValor;
    }

    public float getOfeAdi() {
        return dOfeAdi;
    }

    public void setOfeAdi(float dOfeAdi) {
        this.dOfeAdi = dOfeAdi;
    }

    public int getOfeApli() {
        return iOfeApli;
    }

    public void setOfeApli(int iOfeApli) {
        this.iOfeApli = iOfeApli;
    }

    public float getOfePreRES() {
        return dOfePreRES;
    }

    public void setOfePreRES(float dOfePreRES) {
        this.dOfePreRES = dOfePreRES;
    }

    public String getOfeTipRES() {
        return cOfeTipRES;
    }

    public void setOfeTipRES(String cOfeTipRES) {
        this.cOfeTipRES = cOfeTipRES;
    }

    public float getOfeDtoRES() {
        return dOfeDtoRES;
    }

    public void setOfeDtoRES(float dOfeDtoRES) {
        this.dOfeDtoRES = dOfeDtoRES;
    }

    public String getOfeLabel() {
        return cOfeLabel;
    }

    public void setOfeLabel(String cOfeLabel) {
        this.cOfeLabel = cOfeLabel;
    }

    public String getPrE() {
        return cPrE;
    }

    public void setPrE(String cPrE) {
        this.cPrE = cPrE;
    }

    public String getPrECla() {
        return cPrECla;
    }

    public void setPrECla(String cPrECla) {
        this.cPrECla = cPrECla;
    }

    public int getPrETipo() {
        return iPrETipo;
    }

    public void setPrETipo(int iPrETipo) {
        this.iPrETipo = iPrETipo;
    }

    public float getPrEVal() {
        return dPrEVal;
    }

    public void setPrEVal(float dPrEVal) {
        this.dPrEVal = dPrEVal;
    }

    public float getPrEAdi() {
        return dPrEAdi;
    }

    public void setPrEAdi(float dPrEAdi) {
        this.dPrEAdi = dPrEAdi;
    }

    public String getTrz() {
        return cTrz;
    }

    public void setTrz(String cTrz) {
        this.cTrz = cTrz;
    }

    public String getRecu() {
        return cRecu;
    }

    public void setRecu(String cRecu) {
        this.cRecu = cRecu;
    }

    public String getForNum() {
        return cForNum;
    }

    public void setForNum(String cForNum) {
        this.cForNum = cForNum;
    }

    public float getPrTarifa() {
        return dPrTarifa;
    }

    public void setPrTarifa(float dPrTarifa) {
        this.dPrTarifa = dPrTarifa;
    }

    public String getInci() {
        return cInci;
    }

    public void setInci(String cInci) {
        this.cInci = cInci;
    }

    public String getUltVta() {
        return cUltVta;
    }

    public void setUltVta(String cUltVta) {
        this.cUltVta = cUltVta;
    }

    public float getUndCan() {
        return dUndCan;
    }

    public void setUndCan(float dUndCan) {
        this.dUndCan = dUndCan;
    }

    public float getUndTol() {
        return dUndTol;
    }

    public void setUndTol(float dUndTol) {
        this.dUndTol = dUndTol;
    }

    public float getTamU() {
        return dTamU;
    }

    public void setTamU(float dTamU) {
        this.dTamU = dTamU;
    }

    public float getTamC() {
        return dTamC;
    }

    public void setTamC(float dTamC) {
        this.dTamC = dTamC;
    }

    public float getPrAju() {
        return dPrAju;
    }

    public void setPrAju(float dPrAju) {
        this.dPrAju = dPrAju;
    }

    public String getTeleventa() {
        return cTeleventa;
    }

    public void setTeleventa(String cTeleventa) {
        this.cTeleventa = cTeleventa;
    }

    public String getClaveLP() {
        return cClaveLP;
    }

    public void setClaveLP(String cClaveLP) {
        this.cClaveLP = cClaveLP;
    }

    public void setQuinL(String cQuinL) {
        this.cQuinL = cQuinL;
    }

    public void setHRL(String cHRL) {
        this.cHRL = cHRL;
    }

    public String getDesc1() {
        return cDesc1;
    }

    public void setDesc1(String cDesc1) {
        this.cDesc1 = cDesc1;
    }

    public String getcTipoIVa() {
        return cTipoIVa;
    }

    /**
     * No setter exists, so lines from the 47-argument constructor or the empty one always return
     * null here.
     */
    public String getFcClasesART() {
        return cFcClasesART;
    }

    public String getFcClaveAP() {
        return cFcClaveAP;
    }

    public void setFcClaveAP(String cFcClaveAP) {
        this.cFcClaveAP = cFcClaveAP;
    }

    public float getdPrEExterna() {
        return dPrEExterna;
    }

    public void setdPrEExterna(float dPrEExterna) {
        this.dPrEExterna = dPrEExterna;
    }

    public String getcPrERefeEsta() {
        return cPrERefeEsta;
    }

    public void setcPrERefeEsta(String cPrERefeEsta) {
        this.cPrERefeEsta = cPrERefeEsta;
    }

    /**
     * Reads 0 on lines from the 47-argument constructor, which does not take fiReserva, unless
     * setiReserva is called.
     */
    public int getiReserva() {
        return iReserva;
    }

    public void setiReserva(int iReserva) {
        this.iReserva = iReserva;
    }

    public String getcProvision() {
        return cProvision;
    }

    public void setcProvision(String cProvision) {
        this.cProvision = cProvision;
    }

    /**
     * Returns the value passed as fcDepoExc, or whatever setcExclusivo last stored.
     */
    public String getcExclusivo() {
        return cExclusivo;
    }

    public void setcExclusivo(String cExclusivo) {
        this.cExclusivo = cExclusivo;
    }

    public String getImagen() {
        return cImagen;
    }

    public String getcPrEApliFra() {
        return cPrEApliFra;
    }

    public void setcPrEApliFra(String cPrEApliFra) {
        this.cPrEApliFra = cPrEApliFra;
    }

    public int getDeciPre() {
        return iDeciPre;
    }

    public int getDeciCan() {
        return iDeciCan;
    }

    public int getDeciDto() {
        return iDeciDto;
    }

    public float getdPreCoste() {
        return dPreCoste;
    }

    public int getiTieneProm() {
        return iTieneProm;
    }

    public String getcArtAgLog() {
        return cArtAgLog;
    }

    public String getcCod() {
        return cCod;
    }

    public String getcDirEnt() {
        return cDirEnt;
    }

    public String getcNomCom() {
        return cNomCom;
    }

    public String getcNomFis() {
        return cNomFis;
    }

    public int getiDe() {
        return iDe;
    }

    public boolean isRojo() {
        return lRojo;
    }

    /** Con un importe, setFia guarda la fianza de la linea (fdFia); con texto, la marca fcFia. */
    public void setFia(float dFianza) {
        this.dFianza = dFianza;
    }
}
