package jalvolix.uti;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import jalvolix.adapters.IncilinAdapter;
import jalvolix.app.FrmStart;
import jalvolix.app.R;
import jalvolix.bbdd.GestorAlbCirLin;
import jalvolix.beans.ArtiDat;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PlantillaProm;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener{

    public Articulo oArticulo;
    public ArtiDat oArtiDat;
    public PedidosCab oPedidosCab;

    public int piPress;

    public General oGeneral;
    public boolean plHayImg;
    public boolean plYaGrabada;

    public String pcDocDoc;

    public boolean plSRCDLin;
    /**
     * These labels must match exactly the strings passed to removeElement in CargaSpMotivo.
     */
    private String MotivoGEVE[] = {"Recuperable", "Caducado"};
    private String Motivo[] = {"Seleccionar", "Recuperable", "Caducado", "Deteriorado", "Otros Motivos"};
    private ArrayList<String> Arrmotivo = new ArrayList<>();
    private ArrayAdapter<String> MotivoAdapter;
    public GestorAlbCirLin gestorALBCIRLIN;
    public String pcGesCAM;
    public String pcUsuExiControl;
    public Cliente oCliente;
    private TextView lblExi;
    public String pcProvNota;


    public String pcGenFun;
    public String pcGenEnvases;

    private TextView lblDes, lblRes;
    private ArrayList<PlantillaProm> lineasPlantProm;
    public String pcF10PromExt;
    public String pcF10PromInt;
    private boolean lCate = false;
    private boolean plPepsico = false;

    private Combo oCombo;
    private IncilinAdapter adapInc;
    private ArrayList<Combo> arrInci = new ArrayList<>();

    Spinner spInci, spmotivo;

    private String pcCECla = "";
    private String pcCoeTipRES = "";
    private String pcOfCla = "";
    private String pcOfTipRES = "";

    private String pcPreCla = "";

    private float pdCoeDesRES;
    private float pdCoePreRES;
    private float pdOfDesRES;
    private float pdOfPreRES;

    private CheckBox chkOfe;
    private Button btnOfe;
    private CheckBox chkCoe;
    private Button btnCoe;
    public String pcShPedido;
    public String pcHoja;
    public String pcShLicencia;
    private boolean plAgeExi;
    public String pcUsuVAR;
    public String pcShEmpresa;
    private boolean plResul;
    private boolean plEnvase;
    private boolean plDeposito;
    private float pdFianza;
    public boolean plSWFR;

    private EditText etPrec, etDto;
    private TextView tvTipoDto;
    private Button btnDto;
    private Button btnPrecio;
    private Button btnProm;
    private Button btnImg;
    private LinearLayout lyIni, lyPrecio;
    private Button btnPrE;
    private Dialog dialogoPlantilla;
    private CheckBox chkPre;

    public int piDeciDto;
    public int piDeciPre;

    public String pcUsuVARSW;

    public int piTarifa;

    public SQLiteDatabase db;
    public String pcDos;

    public String pcCodArt;

    public boolean plYabtnTrz = false;

    public String pcDes = "";
    public String pcResum = "";


    /*Listener*/
    public interface onSubmitListener {
        /**
         * Implemented by the host to receive the edited PedidosLin together with cAcd and the two
         * flags.
         */
        void setOnSubmitListener(String cAcd, PedidosLin oPedidosLin, boolean plPor, boolean plEAN);
    }

    /*Auxiliar que oculta y desmarca todos los chk y botones de promociones*/

    private void AceraPorProvision() {
        chkPre.setChecked(false);
        chkPre.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);

        chkOfe.setChecked(false);
        chkOfe.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);

        chkCoe.setChecked(false);
        chkCoe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);

        AceraCE();
        AceraOfertas();
        AceraPrE();

    }
    /*Mirar si el cliente tiene un estado comercial*/
    /*Parametros: cCli , codigo cliente
     *           iDE, departamento de estado comercial */
    private boolean TieneEstad(String cCli, int iDE) {
        boolean lRes = false;
        if (db== null || !db.isOpen())
            AbrirBD();
        // Single quotes in the client code are doubled so it stays inside the SQL literal. A count
        // above zero means the client has that commercial state.
        String cQuery = "SELECT fcEstDocum FROM EstCli WHERE EstCli.fcEstCli = '" + String.valueOf(cCli).replace("'", "''") + "' AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", iDE);
        int iCont = ExecuteScalar(cQuery);
        if (iCont > 0) lRes = true;
        return lRes;
    }

    /*Auxiliar que quita la primera aparicion de un elemento del arraylist*/
    public static ArrayList<String> removeElement(ArrayList<String> arr, String item) {
        // The size is read once. This only works because the loop stops as soon as it removes an
        // element.
        int iCont = arr.size();
        for (int i = 0; i < iCont; i++) {
            if (arr.get(i).equals(item)) {
                arr.remove(i);
                // Setting i to iCont ends the loop right after the first removal. The loop bound
                // was taken before the list shrank, so carrying on would read past the end. Only
                // the first match is ever removed.
                i = iCont;
            }
        }
        return arr;
    }

    /*Rellena el spinner de motivos segun la licencia y el varios del articulo*/
    private void CargaSpMotivo() {
        // GEV with company 001 gets the short list without "Seleccionar".
        if (pcShLicencia.trim().equals("GEV") && pcShEmpresa.trim().equals("001")) {
            // addAll appends to the field list rather than replacing it, so a second call would
            // show every reason twice.
            this.Arrmotivo.addAll(Arrays.asList(this.MotivoGEVE));
        } else {
            this.Arrmotivo.addAll(Arrays.asList(this.Motivo));
        }
        // Characters 5 to 8 of the trimmed cVarios each control one reason; a "0" removes it. The
        // trimmed value must be at least 9 characters or substring throws. Removing a reason that
        // is not in the list, such as "Deteriorado" under GEV, changes nothing.
        if (oArticulo.getcVarios().trim().substring( 5, 6).equals("0")) Arrmotivo = removeElement(Arrmotivo, "Recuperable");
        if (oArticulo.getcVarios().trim().substring( 6, 7).equals("0")) Arrmotivo = removeElement(Arrmotivo, "Caducado");
        if (oArticulo.getcVarios().trim().substring( 7, 8).equals("0")) Arrmotivo = removeElement(Arrmotivo, "Deteriorado");
        if (oArticulo.getcVarios().trim().substring( 8, 9).equals("0")) Arrmotivo = removeElement(Arrmotivo, "Otros Motivos");

        MotivoAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, this.Arrmotivo);
        MotivoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmotivo.setAdapter(MotivoAdapter);
        // The reasons spinner is filled but starts hidden.
        spmotivo.setVisibility(View.GONE);
    }

    /*Rellena spinner con las incidencias de linea*/
    private void CargaSpInci() {
        int iPos = 0;
        int iPosSpinner = 0;
        String cQuery;
        try {
            cQuery = "SELECT INCILIN.fiInlCod, INCILIN.fcInlNom FROM INCILIN ORDER BY INCILIN.fiInlCod";
            // The "000" entry comes first and is the one selected by iPosSpinner. Codes are padded
            // to three digits (7 gives "007") to match it.
            oCombo = new Combo("000", "Sin incidencia");
            arrInci.add(oCombo);
            iPos++;


            // db is used without reopening, so it must already be open.
            Cursor rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst()) {
                do {
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    String cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    arrInci.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            adapInc = new IncilinAdapter(getActivity(), arrInci);
            spInci.setAdapter(adapInc);
            spInci.setSelection(iPosSpinner);
        } catch (Exception e) {
            // A load failure also resets plYabtnTrz.
            plYabtnTrz = false;
            Aviso("Error cargando incidencias");
        }
    }
    /*Oculta los teclados activos*/

    public void OcultaTeclado() {
        // ALWAYS_HIDDEN keeps the keyboard from reopening. Hiding needs a window token, so it only
        // happens when some view has focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

    /*Auxiliar que reabre la bd si no esta abierta*/

    private void Reabre() {
        if (db == null || !db.isOpen()) AbrirBD();
    }
    /*Pinta el color del panel de linea*/

    private void PintaDOS() {
        // Only "1" changes the background; any other value leaves it as it is.
        if (pcDos.trim().equals("1"))
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
    }
    /*Auxiliar que Busca la tarifa para pintarlo en etPrec*/
    private float BuscaTarifa() {
        float dRes = 0;
        // Only tariffs 1 to 6 are known; any other piTarifa leaves the price at 0.
        switch (piTarifa) {
            case 1:
                dRes = oArticulo.getTar1();
                break;
            case 2:
                dRes = oArticulo.getTar2();
                break;
            case 3:
                dRes = oArticulo.getTar3();
                break;
            case 4:
                dRes = oArticulo.getTar4();
                break;
            case 5:
                dRes = oArticulo.getTar5();
                break;
            case 6:
                dRes = oArticulo.getTar6();
                break;
        }
        /*Si se pide utlimo precio */
        if (pcUsuVARSW.substring(24, 25).trim().equals("1")) {
            float dPreUltimo = MdShared.Redondea(PreUltimo(), piDeciPre);
            if (dPreUltimo != 0) dRes = dPreUltimo;

        }

        return dRes;
    }

    /*Mira las opciones COE, ofertas y promociones externas*/

    private void TestAtipicos() {
        String cQuery, cNEPromExt = "";
        Cursor rdr;

        // When plSWFR is set, no COE, offer or external promotion is checked.
        if (!plSWFR) {
            // Fun character 7 enables COE and character 6 enables offers. Both require no provider
            // note and the client flag at character 17 or 16.
            if (oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("") && (oCliente.getCliSW().substring(17, 18).equals("1"))) {
                fxCOE(true);
            }


            if (oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("") && (oCliente.getCliSW().substring(16, 17).equals("1"))) {
                fxOfe(true, false);
            }

            if (oGeneral.getPlus().substring(7, 8).trim().equals("1") && (oArticulo.getcVarios().trim().substring(1, 2).equals("1"))) {
                if (pcProvNota.trim().equals("")) {
                    fxPrE(true);
                } else {
                    // With a provider note, the external promotion opens only if the provider's
                    // flag is "1". With several rows the last one wins; with no rows the value
                    // stays "" and nothing opens.
                    cQuery = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
                    Reabre();
                    rdr = db.rawQuery(cQuery, new String[]{pcProvNota});
                    if (rdr.moveToFirst()) {
                        do {
                            cNEPromExt = rdr.getString(0);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // Si tiene el PE abierto si no no.
                    if (cNEPromExt.trim().equals("1")) {
                        fxPrE(true);
                    }
                }
            }

        }
    }
    /*Pintar el panel articulo*/

    private void PantaArticulo() {
        float dPrecio;
        float dPreUltimo;
        try {
            String cCodigo = "(" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ") ";
            lblDes.setText(pcDes);
            lblRes.setText(cCodigo + pcResum);
            etDto.setText(fFormataVer(0, piDeciDto));
            dPrecio = MdShared.Redondea(BuscaTarifa(), piDeciPre);
            dPreUltimo = MdShared.Redondea(PreUltimo(), piDeciPre);
            // The field shows the tariff formatted to piDeciPre, while the comparison below uses
            // values already rounded to piDeciPre.
            etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
            lyPrecio.setVisibility(View.GONE);
            // The panel appears only when a last price exists and differs from the rounded tariff.
            // It is red when the tariff is higher (tariff 3.00, last 2.80) and green when lower.
            if (dPreUltimo != 0 && dPreUltimo != dPrecio) {
                lyPrecio.setVisibility(View.VISIBLE);
                if (dPrecio > dPreUltimo) {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnrojo);
                } else {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnverde);
                }
            }
            /* Desmarcamos todos los checkbox y cambiamos el color del boton*/
            chkOfe.setChecked(false);
            chkCoe.setChecked(false);
            chkOfe.setVisibility(View.GONE);
            chkCoe.setVisibility(View.GONE);
            btnOfe.setVisibility(View.GONE);
            btnCoe.setVisibility(View.GONE);
            btnDto.setText("Dto(%)");
            tvTipoDto.setText("Descuento en porcentaje");
            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
            etDto.setBackgroundColor(getResources().getColor(R.color.white));
            btnDto.setBackgroundResource(R.drawable.efecto_boton);
            /*Quitamos el deposito.*/
            plEnvase = false;
            plDeposito = false;
            pdFianza = 0;

            // A "0" at character 1 of pcGesCAM locks the price; a "0" at character 2 locks the
            // discount.
            if (pcGesCAM.substring(1, 2).trim().equals("0")) {
                etPrec.setFocusable(false);
                etPrec.setEnabled(false);
            }
            if (pcGesCAM.substring(2, 3).trim().equals("0")) {
                etDto.setFocusable(false);
                etDto.setEnabled(false);
            }

            if (plHayImg) {
                btnImg.setVisibility(View.VISIBLE);
            } else {
                btnImg.setVisibility(View.GONE);
            }
            // Documents other than orders show stock from the route sheet (Fun character 17) or
            // from the article (pcUsuExiControl character 1). Orders show agent stock and the
            // incident spinner.
            if (!pcDocDoc.trim().equals("Pedido")) {
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                    float dCanExi = gestorALBCIRLIN.ExiHojaRuta(plYaGrabada, oPedidosCab.getDocDoc(), oPedidosCab.getTipoDoc(), pcShPedido, pcHoja, oArticulo.getCodigo(), oArticulo.getPrese());
                    lblExi.setVisibility(View.VISIBLE);
                    lblExi.setText(AgruExi(dCanExi));
                } else if (pcUsuExiControl.substring(1, 2).trim().equals("1")) {
                    lblExi.setVisibility(View.VISIBLE);
                    lblExi.setText(AgruExi(ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese())));

                } else {
                    lblExi.setVisibility(View.GONE);
                }
                spInci.setVisibility(View.GONE);
            } else {
                if (plAgeExi && oArtiDat != null) {
                    lblExi.setVisibility(View.VISIBLE);
                    // Character 31 of pcUsuVAR shows only (OK) or (NO) instead of the quantity.
                    if (pcUsuVAR.substring(31, 32).trim().equals("1")) {
                        if (oArtiDat.getdCan() > 0)
                            lblExi.setText("(OK)");
                        else lblExi.setText("(NO)");

                    } else {
                        lblExi.setText(AgruExi(oArtiDat.getdCan()));
                    }
                } else {
                    lblExi.setText("");
                    lblExi.setVisibility(View.GONE);
                }

                spInci.setVisibility(View.VISIBLE);
            }
            // Deposit, promotion and COE handling apply only to lines not yet saved, or when
            // plSRCDLin is set.
            if (!plYaGrabada || plSRCDLin) {

                /*Comprobamos si es un envase*/
                if (oArticulo.getTipArt().trim().equals("4") && !pcGenEnvases.trim().equals("0")) {
                    plEnvase = true;
                    if (oArticulo.getSwD().trim().equals("1")) {
                        plDeposito = true;
                        pdFianza = oArticulo.getFi();
                    }
                }
                /*Si es envase y deposito mostramos el dialog*/
                if (plEnvase && plDeposito) {
                    /*Dependiendo de si tiene marcado se pregunta o no*/
                    if (!oGeneral.getVarios().substring(3,4).trim().equals("1")) {
                        // plResul is read as soon as AvisoYN returns, so the answer must already
                        // be stored in it by then.
                        AvisoYN("Articulo envase", "\u00ef\u00bf\u00bdDeposito?", getActivity());
                        if (plResul) {
                            etPrec.setText(fFormataVer(pdFianza, piDeciPre));
                            btnPrecio.setText("Fianza");
                        }
                    } else {

                        plResul=false;
                        // The assignment inside the condition both stores and tests the DialogDepo
                        // answer.
                        if (plResul=DialogDepo(getActivity())) {
                            etPrec.setText(fFormataVer(pdFianza, piDeciPre));
                            btnPrecio.setText("Fianza");
                        }
                    }
                }
                // The promotion button is only offered while the button still says "Precio" or
                // "Precio *", so it stays hidden once the price has switched to "Fianza".
                String cWF = btnPrecio.getText().toString();
                if (((cWF.trim().equals("Precio")) || (cWF.trim().equals("Precio *"))) && (pcF10PromInt.trim().equals("1") || pcF10PromExt.trim().equals("1"))) {
                    btnProm.setVisibility(View.VISIBLE);
                }

                // When characters 1 and 2 of cVarios are both "0", this hides the promotion button
                // even if the previous check showed it.
                if (oArticulo.getcVarios().trim().substring(1, 2).equals("0") && oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {
                    btnProm.setVisibility(View.GONE);
                }
                if (!plSWFR) {
                    /*Miramos si tiene COE*/
                    if (pcGenFun.substring(7, 8).trim().equals("1") && pcProvNota.trim().equals("")  && oCliente.getCliSW().substring(17, 18).equals("1") && !this.pcCECla.trim().equals("")) {
                        chkCoe.setVisibility(View.VISIBLE);
                        btnCoe.setVisibility(View.VISIBLE);
                        /* Si hay categoria esta condicino no es buena*/
                        if (lCate && FrmStart.cshLicencia.equals("DIA")) {
                            chkCoe.setChecked(false);
                        } else {
                            chkCoe.setChecked(true);
                            etDto.setText(MdShared.fFormataVer(0.00f, piDeciDto));

                            // "%" means a percentage discount shown with piDeciDto; any other type
                            // is treated as an amount.
                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));
                            } else {
                                tvTipoDto.setText("Descuento en importe");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                btnDto.setText("Dto(I)");
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));

                            }
                            etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));
                        }

                    }
                    /*Si tiene oferta*/
                    if (pcGenFun.substring(6, 7).trim().equals("1") && pcProvNota.trim().equals("")  && oCliente.getCliSW().substring(16, 17).equals("1") && !this.pcOfCla.trim().equals("")) {
                        chkOfe.setVisibility(View.VISIBLE);
                        chkOfe.setChecked(true);
                        btnOfe.setVisibility(View.VISIBLE);

                        etDto.setText(MdShared.fFormataVer(0.00f, piDeciDto));

                        if (pcOfTipRES.trim().equals("%")) {

                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                        } else {
                            btnDto.setText("Dto(I)");
                            tvTipoDto.setText("Descuento en importe");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                            etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                        }

                        etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));


                        // The offer box stays changeable only when character 3 of pcGesCAM is "1".
                        // Character 4 does the same for the external promotion.
                        if (!pcGesCAM.substring(3, 4).trim().equals("1")) {
                            chkOfe.setEnabled(false);
                        }
                        // Under GEV an offer and a COE cannot both stay checked, so the offer
                        // wins.
                        if (pcShLicencia.trim().equals("GEV") && !this.pcCECla.trim().equals("")) {
                            if (chkCoe.isChecked())
                                chkCoe.setChecked(false);
                        }
                    }

                    /*Si tiene promocion externa*/
                    if (!this.pcPreCla.trim().equals("")) {
                        chkPre.setVisibility(View.VISIBLE);
                        chkPre.setChecked(true);
                        btnPrE.setVisibility(View.VISIBLE);

                        if (!pcGesCAM.substring(4, 5).trim().equals("1")) {
                            chkPre.setEnabled(false);
                        }

                        // Under MOR the external promotion controls are hidden but stay checked.
                        if (pcShLicencia.trim().equals("MOR")) {
                            chkPre.setVisibility(View.GONE);
                            btnPrE.setVisibility(View.GONE);
                        }

                    }

                    // With plPepsico and a provider note, the checked promotions and the discount
                    // cannot be changed.
                    if (plPepsico && !pcProvNota.trim().equals("")) {
                        if (chkPre.isChecked()) chkPre.setEnabled(false);
                        if (chkOfe.isChecked()) chkOfe.setEnabled(false);
                        if (chkCoe.isChecked()) chkCoe.setEnabled(false);
                        etDto.setEnabled(false);
                    }
                }

                /*Mirar si hay que ejecutar la promocion*/
                if ((pcOfCla == null || pcOfCla.equals("")) && chkOfe.getVisibility() == View.GONE) {
                    if ((pcPreCla == null || pcPreCla.equals("")) && chkPre.getVisibility() == View.GONE) {
                        if ((pcCECla == null || pcCECla.equals("")) && chkCoe.getVisibility() == View.GONE) {
                            LanzaPlantillaProm();
                        }
                    }

                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PantaArticulo()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /*Mirar la plantilla promocional*/

    private void LanzaPlantillaProm() {
        PlantillaProm ptrLin;
        /*Hay que mirar si esta abierta la bbdd*/
        if (!db.isOpen()) AbrirBD();
        lineasPlantProm = new ArrayList<>();
        // The article code is bound as a parameter and piPress is inserted as an integer.
        String cQuery = "SELECT * FROM PlantillaProm where fcPtrArticulo = ?  AND fiPtrPrese =  " + String.valueOf(piPress) + "  ORDER BY fiPtrOrden";
        Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodArt)});
        int iOrd, iPrs, iDiv, iFam, iSubF, iGru, iSec, iFab, iMar, iTip;
        float dValDto, dCan1, dCan2;
        String cArt, cDes, cClaArt, cPE;
        if (rdr.moveToFirst()) {
            do {
                // Columns are read by position from 1 to 17, skipping column 0, so this depends on
                // the column order of PlantillaProm.
                iOrd = rdr.getInt(1);
                cArt = rdr.getString(2);
                iPrs = rdr.getInt(3);
                cDes = rdr.getString(4);
                iDiv = rdr.getInt(5);
                iFam = rdr.getInt(6);
                iSubF = rdr.getInt(7);
                iGru = rdr.getInt(8);
                iSec = rdr.getInt(9);
                iFab = rdr.getInt(10);
                iMar = rdr.getInt(11);
                cClaArt = rdr.getString(12);
                iTip = rdr.getInt(13);
                dValDto = rdr.getFloat(14);
                dCan1 = rdr.getFloat(15);
                dCan2 = rdr.getFloat(16);
                cPE = rdr.getString(17);
                ptrLin = new PlantillaProm(iOrd, iPrs, iDiv, iFam, iSubF, iGru, iSec, iFab, iMar, iTip, cArt, cDes, cClaArt, dValDto, dCan1, dCan2, cPE);
                lineasPlantProm.add(ptrLin);
            } while (rdr.moveToNext());
        }
        rdr.close();
        /*Si no ha habido resultados no se muestra el DialogPlantilla*/
        if (lineasPlantProm.size() != 0) {
            dialogoPlantilla();
        }
    }


}
