package jalvolix.uti;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.Combo;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PlantillaProm;

/**
 * Dialog for entering or editing one order line. It also receives results from the TRZ, text, EAN
 * and Previ dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    /**
     * cCampo names the action; this fragment sends "Grabar" or "ReGrabar".
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String cCampo, PedidosLin oPLin, boolean plExceDto, boolean plExcePre);
    }


    private CheckBox chkCoe, chkOfe;
    private CheckBox chkPre;

    private EditText etUnd;
    private EditText etAlm;
    private EditText etBas;
    private EditText etLog;
    private EditText etCom;
    private EditText etCanTot;
    private EditText etCan;
    private EditText etTara;
    private EditText etNeto;

    Spinner spInci;
    public int piLinea;

    private Button btnDto;
    private Button btnPrecio;
    private EditText etPrec;
    private EditText etDto;
    public onSubmitListener mListener;

    public GestorAuditoria gestorAUDI;
    public GestorAuditoriaGPS gestorAUDIGPS;
    public ServicioGPS ServGPS;

    public Articulo oArticulo;
    public Cliente oCliente;
    public PedidosCab oPedidosCab;
    public PedidosLin oPedidosLin;
    private Combo oCombo;
    private float pdPreEPorc = 0;
    private String pcPreERefe = "";
    private boolean plExcePre = false;
    private boolean plExceDto = false;
    public String pcUsuNomArt;
    public String pcShEmisor;
    public String pcShSerie;
    public String pcShLicencia;
    public String pcShPedido;

    public String pcTR;
    public String pcPV;
    public String pcTipoPV;
    public String pcTipoTR;

    public String pcTipoTRZ;
    public String pcDocDoc;
    public String pcTipoDocu;
    public String pcTienePrese;
    public String pcExclusivo;
    public String pcProvision;

    public int piShCentro;
    public float pdShNumero;
    public int piShEjercicio;
    public int piDeciCan;
    public int piDeciPre;
    public int piDeciDto;

    public boolean plSRCDLin;
    public boolean plSWFR;
    private String pcCECla = "";
    private float pdCEVal;
    private int piCEApl;
    private int piCETip;
    private float pdCoePreRES;
    private String pcCoeTipRES = "";
    private float pdCoeDesRES;
    private float pdCoePreAJU;
    private String pcCoeMensa = "";
    private String pcOfCla = "";
    private int piOfTip;
    private float pdOfVal;
    private int piOfApl;
    private float pdOfPreRES;
    private String pcOfTipRES = "";
    private float pdOfDesRES;
    private float pdOfPor;
    private String pcOfeMensa = "";
    private String pcPreCla = "";
    private int piPreTip;
    private String pcPreMensa = "";
    private String pcPreApliFra = "";
    private float pdPreVal;
    private float pdPrePor;
    private String pcPreKey= "";
    private int piPreKTip;
    private boolean plModDes;
    private boolean plPeso;
    public boolean plFicha;
    private float pdTamU;
    private float pdTamC;

    public String pcGenEnvases;


    public float pdCanAntes;
    public float pdDtoAntes;

    public float pdPreAntes;
    public boolean plYaGrabada;
    Spinner spmotivo;
    public String pcYaDesc1;


    public boolean plYabtnTrz = false;
    public int piProm = 0;

    public boolean plshServicioGPS = false;
    public boolean plSiReserva = false;
    public boolean plSiProvision = false;


    PlantillaProm ptrSel = null;
    boolean plPlantillaFin;
    private float pdAutoProm;
    private int piAutoProm;


    /**
     * Reads the dialog fields into oPedidosLin and hands it to mListener as "Grabar" (new line) or
     * "ReGrabar" (saved line). Fields that are hidden or fail isNumerico stay 0.
     */
    private void ValidalineaI() {

        String cSiEnvase = "0";
        String cCoe;
        String cCoeLabel = "";
        String cPrE;
        String cOfe;
        String cOfeLabel = "";
        int iUnd = 0;
        float dAlm = 0;
        float dBas = 0;
        float dLog = 0;
        float dCom = 0;
        float dCsm = 0;
        float dTara = 0;
        String cTipoDto;
        float dPre = 0;
        float dDto = 0;
        String cEsFianza;
        String cInci;
        String cDes = "";
        String cRecu = "R";
        float dImpPV;
        int iGrupoTR;
        float envAlmCan;
        float envBasCan;
        float envLogCan;
        float envComCan;
        float envCsmCan;
        float envPesCan;
        float dCan = 0;

        try {


            // For weighed items etUnd holds whole units (0 decimals, parsed as int). Otherwise it
            // holds the consumption quantity with piDeciCan decimals.
            if (plPeso) {
                // Tratar peso y unidades
                if (etUnd.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                }
            } else {
                if (etUnd.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
                        dCsm = StringTofloat(etUnd.getText().toString().trim());
                }
            }

            if (oArticulo.getTipArt().trim().equals("4")) {
                cSiEnvase = "1";
            }

            if (etAlm.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0))
                    dAlm = StringTofloat(etAlm.getText().toString().trim());
            }

            if (etBas.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0))
                    dBas = StringTofloat(etBas.getText().toString().trim());
            }

            if (etLog.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0))
                    dLog = StringTofloat(etLog.getText().toString().trim());
            }

            if (etCom.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))
                    dCom = StringTofloat(etCom.getText().toString().trim());
            }

            // For weighed items outside "Pedido", etCanTot (no tare shown) or etNeto (tare shown)
            // replaces etCan. If that field is not numeric, dCan keeps the etCan value.
            if (plPeso) {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                }
                if (!pcDocDoc.trim().equals("Pedido")) {
                    if (etTara.getVisibility() == View.GONE) {
                        if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
                            dCan = StringTofloat(etCanTot.getText().toString().trim());
                    } else {
                        if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan))
                            dCan = StringTofloat(etNeto.getText().toString().trim());
                        if (MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan))
                            dTara = StringTofloat(etTara.getText().toString().trim());


                    }
                }
            } else {
                // A non-numeric quantity is forced to 0 here, whereas the weight branch keeps its
                // earlier value.
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                } else dCan = 0;
            }


            if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre))
                dPre = StringTofloat(etPrec.getText().toString().trim());

            // The button label selects the discount type. "Dto(%)" and "Prom.%" give a percentage
            // checked with piDeciDto; any other label gives an amount ("I") checked with price
            // decimals.
            if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))
                    dDto = StringTofloat(etDto.getText().toString().trim());
                cTipoDto = "%";
            } else {
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciPre))
                    dDto = StringTofloat(etDto.getText().toString().trim());
                cTipoDto = "I";
            }

            // PV and TR are only applied when both their type and value settings differ from "0"
            // and the line is not a provisión; otherwise they are stored as 0.
            if (!pcTipoPV.trim().equals("0") && !pcPV.trim().equals("0") && !plSiProvision) {
                dImpPV = oArticulo.getPV();
            } else dImpPV = 0;
            if (!pcTipoTR.trim().equals("0") && !pcTR.trim().equals("0") && !plSiProvision) {
                iGrupoTR = oArticulo.getTR();
            } else iGrupoTR = 0;

            if (pcDocDoc.trim().equals("Pedido")) {

            } else {
                if (!pcGenEnvases.trim().equals("0")) {
                    if (!oArticulo.getEAlm().trim().equals("")) {
                        if (oArticulo.getEAlm().trim().equals("-1")) {
                        } else {

                        }
                    }
                }

            }

            envAlmCan = oArticulo.getCanEAlm();
            envBasCan = oArticulo.getCanEBas();
            envLogCan = oArticulo.getCanELog();
            envComCan = oArticulo.getCanECom();
            envCsmCan = oArticulo.getCanECSm();
            envPesCan = oArticulo.getCanEPes();

            // Zero or negative pack quantities become 1, so the stored per-pack counts are always
            // at least 1.
            if (envAlmCan <= 0) envAlmCan = 1;
            if (envBasCan <= 0) envBasCan = 1;
            if (envLogCan <= 0) envLogCan = 1;
            if (envComCan <= 0) envComCan = 1;
            if (envCsmCan <= 0) envCsmCan = 1;
            if (envPesCan <= 0) envPesCan = 1;

            if (btnPrecio.getText().equals("Fianza")) {
                cEsFianza = "1";
            } else {
                cEsFianza = "0";
            }

            // The checkbox counts only when it is not GONE; a checked but INVISIBLE box still sets
            // the flag.
            if (chkCoe.isChecked() && chkCoe.getVisibility() != View.GONE) {
                cCoe = "1";
                // Padding first guarantees at least 35 characters, so substring(0, 35) cannot
                // fail. Longer messages are cut to exactly 35.
                if (pcCoeMensa.length() < 35) pcCoeMensa = MdShared.RPAD(pcCoeMensa.trim(), 35);

                cCoeLabel = pcCoeMensa.substring(0, 35);

            } else {
                cCoe = "0";
                // Runs before the CoE fields are copied into the line below, so whatever it leaves
                // in them is what gets stored.
                AceraCE();
            }

            if (chkOfe.isChecked() && chkOfe.getVisibility() != View.GONE) {
                cOfe = "1";
                if (pcOfeMensa.length() < 35) pcOfeMensa = MdShared.RPAD(pcOfeMensa.trim(), 35);
                cOfeLabel = pcOfeMensa.substring(0, 35);
            } else {
                cOfe = "0";
                // Runs before the offer fields are copied below; their values after this call are
                // what the line keeps.
                AceraOfertas();
            }


            if (chkPre.isChecked()) {
                cPrE = "1";
                // Only the message is padded here; no 35-character label is taken for this flag.
                if (pcPreMensa.length() < 35) pcPreMensa = MdShared.RPAD(pcPreMensa.trim(), 35);

            } else {
                if (pcShLicencia.trim().equals("MOR")) {
                    cPrE = "0";
                    AceraPrE();
                } else {
                    cPrE = "0";
                    AceraPrE();
                }
            }


            // The reason is only read for returns: "D" with quantity zero or more, or "V" with a
            // negative quantity. Any other case keeps the default "R".
            if (spmotivo.getVisibility() == View.VISIBLE) {
                if ((pcTipoDocu.trim().equals("D") && dCan >= 0) || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                    String cMenRecu = spmotivo.getSelectedItem().toString();
                    if (cMenRecu.trim().equals("Recuperable")) {
                        cRecu = "R";
                    }
                    if (cMenRecu.trim().equals("Caducado")) {
                        cRecu = "C";
                    }
                    if (cMenRecu.trim().equals("Deteriorado")) {
                        cRecu = "D";
                    }
                    if (cMenRecu.trim().equals("Otros Motivos")) {
                        cRecu = "O";
                    }
                    if (cMenRecu.trim().equals("Seleccionar")) {
                        cRecu = "S";
                    }
                }
            }


            // Aborts before any oPedidosLin setter runs, so the line object is left untouched when
            // no reason was chosen.
            if (cRecu.trim().equals("S")) {
                AvisoChulo("Aviso", "Debe Seleccionar un motivo", "");
                return;
            }


            // The selected incident item must be a Combo. Any failure here is caught below and
            // shown as a Toast.
            oCombo = (Combo) spInci.getSelectedItem();
            cInci = oCombo.getCod();

            // A new line fills every field of oPedidosLin; an already saved line only updates the
            // subset in the else branch.
            if (plYaGrabada == false) {
                // Canbiar texto descripcion segun Parametro

                if (plModDes == false) {
                    // When plModDes is true, cDes stays empty and that empty text is stored as the
                    // description. A blank short name falls back to getDes().
                    if (pcUsuNomArt.trim().equals("1")) {
                        cDes = oArticulo.getRes();
                    } else {
                        cDes = oArticulo.getDes();
                    }

                    if (cDes.trim().equals("")) {
                        cDes = oArticulo.getDes();
                    }
                }


                int iMedida;
                // A non-numeric measure code defaults to 6.
                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                } else {
                    iMedida = 6;
                }

                // Runs before pdTamU and pdTamC are written to the line.
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());


                // Traceability is marked only for articles with Trz "1" when pcTipoTRZ is not "0".
                // Outside "Pedido" that is always the case. In "Pedido" it applies only to
                // returns, and there "D" needs a strictly positive quantity, unlike the reason
                // check above, which accepts zero.
                String cLinTrz = "0";
                if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0") ) {
                    if (!pcDocDoc.trim().equals("Pedido")) {
                        cLinTrz = "1";
                    } else {
                        if ((pcTipoDocu.trim().equals("D") && dCan > 0) || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                            cLinTrz = "1";
                        }
                    }
                }


                if (plPlantillaFin) {

                    // Template type 2 only applies when the quantity covers at least one block of
                    // getdCan1(). Example: dCan=7, dCan1=3, dCan2=1 gives dCanProm=floor(7/3)*1=2,
                    // dCanTotProm=3*(2/1)=6, dCanFin=6-2=4, so dCan becomes 3. dCsm drops by
                    // getMult()*4, and 4 is handed to GrabaPlus through pdAutoProm.
                    if (ptrSel.getiTip() == 2 && dCan / ptrSel.getdCan1() >= 1) {
                        // Alm/Bas/Log/Com are zeroed so that once part of the quantity is split
                        // off, the line only carries dCan and dCsm.
                        dAlm = 0;
                        dBas = 0;
                        dLog = 0;
                        dCom = 0;
                        // floor keeps only whole blocks of getdCan1(). The String round trip
                        // returns the same float, so only the floor changes the value.
                        float dCanProm = (float) Math.floor(Float.parseFloat(String.valueOf(dCan / ptrSel.getdCan1())));
                        dCanProm = dCanProm * ptrSel.getdCan2();
                        float dCanTotProm = (ptrSel.getdCan1() * (dCanProm / ptrSel.getdCan2()));
                        float dCanFin = dCanTotProm - dCanProm;
                        dCan = dCan - dCanFin;
                        dCsm = dCsm - (oArticulo.getMult() * dCanFin);
                        pdAutoProm = dCanFin;
                        // getcPE() "1" gives piAutoProm 2, anything else gives 1. piAutoProm is
                        // put back to 0 right after GrabaPlus.
                        if (ptrSel.getcPE().equals("1")) {
                            piAutoProm = 2;
                        } else {
                            piAutoProm = 1;
                        }
                        GrabaPlus();
                        piAutoProm = 0;
                    } else {
                        // Type 7 leaves dCan and dCsm unchanged and only computes the extra
                        // amount. Example: dCan=7, dCan1=3, dCan2=1 gives
                        // pdAutoProm=floor(7/3)*1=2.
                        if (ptrSel.getiTip() == 7 && dCan / ptrSel.getdCan1() >= 1) {
                            float dCanProm = (float) Math.floor(Float.parseFloat(String.valueOf(dCan / ptrSel.getdCan1())));
                            dCanProm = dCanProm * ptrSel.getdCan2();
                            pdAutoProm = dCanProm;
                            if (ptrSel.getcPE().equals("1")) {
                                piAutoProm = 2;
                            } else {
                                piAutoProm = 1;
                            }
                            GrabaPlus();
                            piAutoProm = 0;

                        }
                    }
                }


                this.oPedidosLin.setPed(this.pcShPedido);
                this.oPedidosLin.setEje(piShEjercicio);
                this.oPedidosLin.setSer(this.pcShSerie);
                this.oPedidosLin.setCen(this.piShCentro);

                // parseInt throws on a non-numeric emisor. The catch then shows the message and
                // the line is never passed to the listener.
                this.oPedidosLin.setTer(Integer.parseInt(this.pcShEmisor));
                this.oPedidosLin.setNum(this.pdShNumero);
                this.oPedidosLin.setArticulo(oArticulo.getCodigo());
                this.oPedidosLin.setPress(oArticulo.getPrese());
                this.oPedidosLin.setSiPress(this.pcTienePrese);
                this.oPedidosLin.setSiDOS(oArticulo.getDOS());
                this.oPedidosLin.setDesc(cDes);
                this.oPedidosLin.setTipArt(oArticulo.getTipArt());
                this.oPedidosLin.setSecc(oArticulo.getSecc());
                this.oPedidosLin.setDiv(oArticulo.getDiv());
                this.oPedidosLin.setFam(oArticulo.getfam());
                this.oPedidosLin.setSf(oArticulo.getSubf());
                this.oPedidosLin.setGru(oArticulo.getGru());
                this.oPedidosLin.setFab(oArticulo.getFab());
                this.oPedidosLin.setMar(oArticulo.getMar());
                this.oPedidosLin.setSiUnd(oArticulo.getGEsUnd());
                this.oPedidosLin.setMedi(iMedida);
                this.oPedidosLin.setMulti(oArticulo.getMult());
                this.oPedidosLin.setUCom(oArticulo.getUndCom());
                this.oPedidosLin.setULog(oArticulo.getUndLog());
                this.oPedidosLin.setULoB(oArticulo.getLogBase());
                this.oPedidosLin.setCalB(oArticulo.getAlmBase());
                this.oPedidosLin.setUAlm(oArticulo.getUndAlm());
                this.oPedidosLin.setUnd(iUnd);

                this.oPedidosLin.setCANAlm(dAlm);
                this.oPedidosLin.setCANBas(dBas);
                this.oPedidosLin.setCANLog(dLog);
                this.oPedidosLin.setCANCom(dCom);
                this.oPedidosLin.setCANCsm(dCsm);

                this.oPedidosLin.setCan(dCan);

                this.oPedidosLin.setEnvAlmCod(oArticulo.getEAlm());
                this.oPedidosLin.setEnvAlmPrs(oArticulo.getPreEAlm());
                this.oPedidosLin.setEnvAlmCan(envAlmCan);

                this.oPedidosLin.setEnvBasCod(oArticulo.getEBas());
                this.oPedidosLin.setEnvBasPrs(oArticulo.getPreEBas());
                this.oPedidosLin.setEnvBasCan(envBasCan);

                this.oPedidosLin.setEnvLogCod(oArticulo.getELog());
                this.oPedidosLin.setEnvLogPrs(oArticulo.getPreELog());
                this.oPedidosLin.setEnvLogCan(envLogCan);

                this.oPedidosLin.setEnvComCod(oArticulo.getECom());
                this.oPedidosLin.setEnvComPrs(oArticulo.getPreECom());
                this.oPedidosLin.setEnvComCan(envComCan);

                this.oPedidosLin.setEnvCsmCod(oArticulo.getECsm());
                this.oPedidosLin.setEnvCsmPrs(oArticulo.getPreECsm());
                this.oPedidosLin.setEnvCsmCan(envCsmCan);

                this.oPedidosLin.setEnvPesCod(oArticulo.getEPes());
                this.oPedidosLin.setEnvPesPrs(oArticulo.getPreEPes());
                this.oPedidosLin.setEnvPesCan(envPesCan);
                this.oPedidosLin.setTara(dTara);

                this.oPedidosLin.setPrecio(dPre);
                this.oPedidosLin.setTDto(cTipoDto);
                this.oPedidosLin.setDto(dDto);
                this.oPedidosLin.setDtoPP(oArticulo.getDtopp());

                this.oPedidosLin.setIPV(dImpPV);
                this.oPedidosLin.setGTR(iGrupoTR);
                this.oPedidosLin.setEsEnv(cSiEnvase);
                this.oPedidosLin.setDep(oArticulo.getSwD());

                this.oPedidosLin.setFia(cEsFianza);
                this.oPedidosLin.setFia(oArticulo.getFi());

                this.oPedidosLin.setPesAlm(oArticulo.getAlmPes());
                this.oPedidosLin.setPesLog(oArticulo.getLogPes());
                this.oPedidosLin.setPesCom(oArticulo.getComPes());
                this.oPedidosLin.setPesCsm(oArticulo.getSumPes());

                this.oPedidosLin.setVolAlm(oArticulo.getAlmVol());
                this.oPedidosLin.setVolLog(oArticulo.getLogVol());
                this.oPedidosLin.setVolCom(oArticulo.getComVol());
                this.oPedidosLin.setVolCsm(oArticulo.getSumVol());

                this.oPedidosLin.setProm(piProm);

                this.oPedidosLin.setRet("0");
                this.oPedidosLin.setCoE(cCoe);
                this.oPedidosLin.setCoECla(pcCECla);
                this.oPedidosLin.setCoETip(piCETip);
                this.oPedidosLin.setCoEVal(pdCEVal);
                this.oPedidosLin.setCoEApli(piCEApl);
                this.oPedidosLin.setCoEPreRES(pdCoePreRES);
                this.oPedidosLin.setCoETipRES(pcCoeTipRES);
                this.oPedidosLin.setCoEDtoRES(pdCoeDesRES);
                this.oPedidosLin.setCoEPreAJU(pdCoePreAJU);
                this.oPedidosLin.setCoELab(cCoeLabel);
                this.oPedidosLin.setOfe(cOfe);
                this.oPedidosLin.setOfeCla(pcOfCla);
                this.oPedidosLin.setOfeTip(piOfTip);
                this.oPedidosLin.setOfeValor(pdOfVal);
                this.oPedidosLin.setOfeAdi(pdOfPor);
                this.oPedidosLin.setOfeApli(piOfApl);
                this.oPedidosLin.setOfePreRES(pdOfPreRES);
                this.oPedidosLin.setOfeTipRES(pcOfTipRES);
                this.oPedidosLin.setOfeDtoRES(pdOfDesRES);
                this.oPedidosLin.setOfeLabel(cOfeLabel);
                this.oPedidosLin.setPrE(cPrE);
                // With a promotion active, the key and type come from pcPreKey/piPreKTip instead
                // of pcPreCla/piPreTip.
                if (piProm != 0) {
                    this.oPedidosLin.setPrECla(pcPreKey);
                    this.oPedidosLin.setPrETipo(piPreKTip);
                } else {
                    this.oPedidosLin.setPrECla(pcPreCla);
                    this.oPedidosLin.setPrETipo(piPreTip);
                }

                this.oPedidosLin.setcPrEApliFra(pcPreApliFra);
                this.oPedidosLin.setPrEVal(pdPreVal);
                this.oPedidosLin.setPrEAdi(pdPrePor);
                this.oPedidosLin.setTrz(cLinTrz);
                this.oPedidosLin.setRecu(cRecu);
                this.oPedidosLin.setForNum("");
                // BuscaTarifa is called twice; both PrTarifa and PrAju receive its result.
                this.oPedidosLin.setPrTarifa(BuscaTarifa());
                this.oPedidosLin.setInci(cInci);
                this.oPedidosLin.setUltVta("");
                this.oPedidosLin.setUndCan(oArticulo.getPesAprox());
                this.oPedidosLin.setUndTol(oArticulo.getTol());
                this.oPedidosLin.setTamU(pdTamU);
                this.oPedidosLin.setTamC(pdTamC);
                this.oPedidosLin.setPrAju(BuscaTarifa());
                this.oPedidosLin.setTeleventa("0");
                this.oPedidosLin.setClaveLP("");
                this.oPedidosLin.setQuinL("");
                this.oPedidosLin.setHRL("");
                this.oPedidosLin.setFcClaveAP("");
                this.oPedidosLin.setdPrEExterna(pdPreEPorc);
                this.oPedidosLin.setcPrERefeEsta(pcPreERefe);

                int iReserva = 0;
                if (plSiReserva) {
                    iReserva = 1;
                }

                this.oPedidosLin.setiReserva(iReserva);
                this.oPedidosLin.setcExclusivo(this.pcExclusivo);
                if (plSiProvision && !pcProvision.trim().equals("")) {
                    // pcProvision is tab-separated. Field 0 is dropped and fields 1 to 5 are
                    // joined again, so "A\tB\tC\tD\tE\tF" becomes "B\tC\tD\tE\tF". Fewer than six
                    // fields throws an index exception, which the outer catch turns into a Toast.
                    // split also discards trailing empty fields, which lowers the count.
                    String cProv[] = pcProvision.split("\t");
                    this.oPedidosLin.setcProvision(cProv[1] + "\t" + cProv[2] + "\t" + cProv[3] + "\t" + cProv[4] + "\t" + cProv[5]);
                } else {
                    this.oPedidosLin.setcProvision("");
                }

                // A null extra description is stored as an empty string.
                if (pcYaDesc1 == null) pcYaDesc1 = "";
                this.oPedidosLin.setDesc1(pcYaDesc1);

                // pdAutoProm and piAutoProm are fields, so a value stored earlier can reach here.
                // The template step above always puts piAutoProm back to 0 after its own GrabaPlus
                // call.
                if (pdAutoProm != 0) {
                    if (piAutoProm == 1 || piAutoProm == 2) {
                        GrabaPlus();
                    }
                }

                // "Grabar" marks a new line; the exception flags are passed through unchanged.
                mListener.setOnSubmitListener("Grabar", this.oPedidosLin, plExceDto, plExcePre);
            } else {

                // Si ha cambiado la cantidad de una linea ya grabada crear un registro de auditoria
                if (pdCanAntes != 0) {
                    if (!plSRCDLin) {
                        if (!plFicha) {
                            // Audit records are only written for lines with a previous quantity,
                            // outside plSRCDLin and plFicha mode, and with a non-blank pedido.
                            if (!this.pcShPedido.trim().equals("")) {

                                int iRuta = oPedidosCab.getRutRepa();
                                String cMen1;
                                int iMen1;

                                // For a new client there is no client code yet, so a fixed text
                                // and 0 are logged.
                                if (plSWFR) {
                                    cMen1 = "NUEVO CLIE";
                                    iMen1 = 0;
                                } else {
                                    cMen1 = oCliente.getCodigo();
                                    iMen1 = oCliente.getDE();
                                }

                                // The route comes from getRutRepa(), falling back to getRutMov()
                                // when that is 0.
                                if (iRuta == 0) iRuta = oPedidosCab.getRutMov();

                                // The GPS service is created only when plshServicioGPS is set. It
                                // is stopped once all three audit checks are done.
                                if (ServGPS == null && plshServicioGPS) {
                                    ServGPS = new ServicioGPS(getActivity());
                                }

                                // The quantity change is logged as event 988. The text is padded
                                // and cut to exactly 40 characters; with piLinea 5 it starts
                                // "Lin:005".
                                if (pdCanAntes != dCan) {
                                    String cComAudi = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " Can:" + MdShared.fFormataVer(pdCanAntes, piDeciCan).trim() + "/" + MdShared.fFormataVer(dCan, piDeciCan).trim(), 40);
                                    if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0, 40);

                                    // The GPS variant is used only when a service exists and can
                                    // give a location; otherwise the plain audit is written.
                                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                                        gestorAUDI.Graba(988, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                                    } else {
                                        gestorAUDIGPS.Graba(988, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                                    }
                                }


                                // Buscar si ha cambiado algun precio y crear un registro de auditoria
                                float fPreAnt = MdShared.Redondea(pdPreAntes, piDeciPre);
                                // Both prices are rounded to piDeciPre before comparing, so
                                // differences below that precision create no 989 record. Quantity
                                // and discount are compared unrounded.
                                float fPreNue = MdShared.Redondea(dPre, piDeciPre);

                                if (fPreAnt != fPreNue) {
                                    String cComAudi = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " Pre:" + MdShared.fFormataVer(pdPreAntes, piDeciPre).trim() + "/" + MdShared.fFormataVer(dPre, piDeciPre).trim(), 40);
                                    if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0, 40);

                                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                                        gestorAUDI.Graba(989, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                                    } else {
                                        gestorAUDIGPS.Graba(989, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                                    }
                                }


                                // Buscar si ha cambiado algun descuento y crear un registro de auditoria
                                if (pdDtoAntes != dDto) {

                                    // A discount change is logged as event 986, with values
                                    // formatted using piDeciDto.
                                    String cComAudi = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " Pre:" + MdShared.fFormataVer(pdDtoAntes, piDeciDto).trim() + "/" + MdShared.fFormataVer(dDto, piDeciDto).trim(), 40);
                                    if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0, 40);

                                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                                        gestorAUDI.Graba(986, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                                    } else {
                                        gestorAUDIGPS.Graba(986, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                                    }
                                }


                                if (ServGPS != null) {
                                    ServGPS.stopUsingGPS();
                                }
                            }
                        }
                    }
                }


                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());


                String cLinTrz = "0";
                if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                    if (!pcDocDoc.trim().equals("Pedido")) {
                        cLinTrz = "1";
                    } else {
                        if ((pcTipoDocu.trim().equals("D") && dCan > 0) || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                            cLinTrz = "1";
                        }
                    }
                }


                if (plPlantillaFin) {

                    // On an already saved line, type 2 subtracts dCanProm directly, without the
                    // dCan2 step used for new lines. Example: dCan=7, dCan1=3 gives dCanProm=2 and
                    // dCan=5. piAutoProm is always 2 here, whatever getcPE() holds.
                    if (ptrSel.getiTip() == 2 && dCan / ptrSel.getdCan1() >= 1) {
                        dAlm = 0;
                        dBas = 0;
                        dLog = 0;
                        dCom = 0;
                        float dCanProm = (float) Math.floor(Float.parseFloat(String.valueOf(dCan / ptrSel.getdCan1())));
                        dCan = dCan - dCanProm;
                        dCsm = dCsm - (oArticulo.getMult() * dCanProm);
                        pdAutoProm = dCanProm;
                        piAutoProm = 2;
                        GrabaPlus();
                        piAutoProm = 0;
                    } else {
                        // Type 7 on a saved line: with dCan=7 and dCan1=3, pdAutoProm=2 and dCan
                        // is unchanged. piAutoProm is always 2.
                        if (ptrSel.getiTip() == 7 && dCan / ptrSel.getdCan1() >= 1) {
                            float dCanProm = (float) Math.floor(Float.parseFloat(String.valueOf(dCan / ptrSel.getdCan1())));
                            pdAutoProm = dCanProm;
                            piAutoProm = 2;
                            GrabaPlus();
                            piAutoProm = 0;

                        }
                    }
                }


                // Solo se pueden modificar los siguientes campos

                this.oPedidosLin.setUnd(iUnd);

                this.oPedidosLin.setCANAlm(dAlm);
                this.oPedidosLin.setCANBas(dBas);
                this.oPedidosLin.setCANLog(dLog);
                this.oPedidosLin.setCANCom(dCom);
                this.oPedidosLin.setCANCsm(dCsm);

                this.oPedidosLin.setCan(dCan);

                this.oPedidosLin.setEnvAlmCan(envAlmCan);
                this.oPedidosLin.setEnvBasCan(envBasCan);
                this.oPedidosLin.setEnvLogCan(envLogCan);
                this.oPedidosLin.setEnvComCan(envComCan);
                this.oPedidosLin.setEnvCsmCan(envCsmCan);
                this.oPedidosLin.setEnvPesCan(envPesCan);

                this.oPedidosLin.setTara(dTara);

                this.oPedidosLin.setPrecio(dPre);
                this.oPedidosLin.setTDto(cTipoDto);
                this.oPedidosLin.setDto(dDto);

                this.oPedidosLin.setIPV(dImpPV);
                this.oPedidosLin.setGTR(iGrupoTR);
                this.oPedidosLin.setEsEnv(cSiEnvase);

                this.oPedidosLin.setFia(cEsFianza);

                this.oPedidosLin.setProm(piProm);

                this.oPedidosLin.setRet("0");
                this.oPedidosLin.setCoE(cCoe);
                this.oPedidosLin.setCoECla(pcCECla);
                this.oPedidosLin.setCoETip(piCETip);
                this.oPedidosLin.setCoEVal(pdCEVal);
                this.oPedidosLin.setCoEApli(piCEApl);
                this.oPedidosLin.setCoEPreRES(pdCoePreRES);
                this.oPedidosLin.setCoETipRES(pcCoeTipRES);
                this.oPedidosLin.setCoEDtoRES(pdCoeDesRES);
                this.oPedidosLin.setCoEPreAJU(pdCoePreAJU);
                this.oPedidosLin.setCoELab(cCoeLabel);
                this.oPedidosLin.setOfe(cOfe);
                this.oPedidosLin.setOfeCla(pcOfCla);
                this.oPedidosLin.setOfeTip(piOfTip);
                this.oPedidosLin.setOfeValor(pdOfVal);
                this.oPedidosLin.setOfeAdi(pdOfPor);
                this.oPedidosLin.setOfeApli(piOfApl);
                this.oPedidosLin.setOfePreRES(pdOfPreRES);
                this.oPedidosLin.setOfeTipRES(pcOfTipRES);
                this.oPedidosLin.setOfeDtoRES(pdOfDesRES);
                this.oPedidosLin.setOfeLabel(cOfeLabel);
                this.oPedidosLin.setPrE(cPrE);
                if (piProm != 0) {
                    this.oPedidosLin.setPrECla(pcPreKey);
                    this.oPedidosLin.setPrETipo(piPreKTip);
                } else {
                    this.oPedidosLin.setPrECla(pcPreCla);
                    this.oPedidosLin.setPrETipo(piPreTip);
                }
                this.oPedidosLin.setcPrEApliFra(pcPreApliFra);
                this.oPedidosLin.setPrEVal(pdPreVal);
                this.oPedidosLin.setPrEAdi(pdPrePor);
                this.oPedidosLin.setTrz(cLinTrz);
                this.oPedidosLin.setRecu(cRecu);
                this.oPedidosLin.setForNum("");
                this.oPedidosLin.setPrTarifa(BuscaTarifa());
                this.oPedidosLin.setInci(cInci);
                this.oPedidosLin.setUltVta("");
                this.oPedidosLin.setTamU(pdTamU);
                this.oPedidosLin.setTamC(pdTamC);
                this.oPedidosLin.setPrAju(BuscaTarifa());
                // On the edit path, Televenta keeps "1" only outside "Pedido" documents and only
                // when it was already "1"; otherwise it is set to "0".
                if (pcDocDoc.trim().equals("Pedido") || !this.oPedidosLin.getTeleventa().trim().equals("1")) {
                    this.oPedidosLin.setTeleventa("0");
                }

                this.oPedidosLin.setClaveLP("");
                this.oPedidosLin.setQuinL("");
                this.oPedidosLin.setHRL("");
                this.oPedidosLin.setFcClaveAP("");
                this.oPedidosLin.setdPrEExterna(pdPreEPorc);
                this.oPedidosLin.setcPrERefeEsta(pcPreERefe);
                int iReserva = 0;
                if (plSiReserva) {
                    iReserva = 1;
                }
                this.oPedidosLin.setiReserva(iReserva);
                this.oPedidosLin.setcExclusivo(this.pcExclusivo);
                if (plSiProvision && !pcProvision.trim().equals("")) {
                    String cProv[] = pcProvision.split("\t");
                    this.oPedidosLin.setcProvision(cProv[1] + "\t" + cProv[2] + "\t" + cProv[3] + "\t" + cProv[4] + "\t" + cProv[5]);
                } else {
                    this.oPedidosLin.setcProvision("");
                }

                if (pcYaDesc1 == null) pcYaDesc1 = "";
                this.oPedidosLin.setDesc1(pcYaDesc1);

                // The extra GrabaPlus and the true discount flag only happen for plFicha. The
                // early return keeps the listener from being called a second time below.
                if (pdAutoProm != 0) {
                    if (piAutoProm == 1 || piAutoProm == 2) {
                        if (plFicha) {
                            GrabaPlus();
                            mListener.setOnSubmitListener("ReGrabar", this.oPedidosLin, true, false);
                            return;
                        }
                    }
                }


                // On the edit path the listener always receives false for both flags; the
                // plExceDto and plExcePre fields are not passed.
                mListener.setOnSubmitListener("ReGrabar", this.oPedidosLin, false, false);
            }

        } catch (Exception throwable) {
            // Any exception ends the method: plYabtnTrz is cleared, the message is shown, and the
            // listener is not called.
            plYabtnTrz = false;
            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
