package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Locale;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorGesFac;
import jalvolix.bbdd.GestorLogi;
import jalvolix.bbdd.GestorNECli;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorRenta;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorTmpCalOfe;
import jalvolix.bbdd.GestorTmpCalProm;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.bbdd.GestorTmpSel;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.NEClientes;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.TabGesFac;
import jalvolix.beans.TabLogi;
import jalvolix.beans.TabRenta;

public class FrmRenta extends Activity {

    private General oGeneral;
    private Articulo oArticulo, oArtEnv;

    private PedidosCab oPedidosCab;

    private Cliente oCliente;
    private NEClientes oNECli;

    private TabLogi oTabLogi;
    private Agente oAgente;
    private TabGesFac oTabGesFac;

    private TabRenta oTabRenta;

    // DB Adapter. Conexion
    private SQLiteDatabase db = null;
    private GestorBD myBDAdapter;

    // Gestores de la BD
    private GestorGeneral gestorGEN;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorArt gestorART;
    private GestorOfertas gestorOFERTA;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorResiduos gestorTR;
    private GestorTmpCalProm gestorTMPROM;
    private GestorLogi gestorTABLOGI;
    private GestorPromExt gestorPROMEXT;

    private GestorGesFac gestorGESFAC;

    private GestorCliente gestorCLI;
    private GestorNECli gestorNECLI;
    private GestorEntrega gestorENT;
    private GestorTmpNew gestorTmpNew;
    private GestorTmpSel gestorTmpSel;
    private GestorPedLinTRZ gestorPEDLINTRZ;

    private GestorAgente gestorAGE;

    private GestorRenta gestorRENTA;

    private String pcProvNota;
    private String pcClasesCLI;
    private String pcCli;
    private String pcDocReco;
    private String pcDos;
    private String[] pcNomAgru;
    private String pcShEmisor;
    private String pcShLicencia;
    private String pcShPedido;
    private String pcShSerie;
    private String pcTipoTRZ;

    private float pdRenta;
    private float pdShNumero;
    private float pdTamC;
    private float pdTamU;

    private int piAgAlm, piAgBas, piAgCom, piAgCsm, piAgLog;
    private int piCalculoRenta;
    private int piDE;
    private int piDeciCan, piDeciDto, piDeciLin, piDeciPV, piDeciPre;
    private int piPrecioRenta;
    private int piShCentro;
    private int piShEjer;

    private boolean plSD;
    private boolean plSWFR;

    private float pdPieLogPes = 0, pdPieLogVol = 0, pdPieLogImp = 0;


    /**
     * Picks a fee from the ten-tier table by the absolute gross amount, then gives it the sign of
     * the input, so a negative gross gets the same fee negated. A tier with Hasta 0 has no upper
     * limit and catches everything that reaches it. If all ten limits are set and all are
     * exceeded, the fee is 0. Example: Hasta1 100, Valor1 2, Hasta2 0, Valor2 5; a gross of -150
     * gives -5.
     */
    private float CalGes(float dBruto) {
        float dImpG;
        float dTramo;
        boolean lSW;
        lSW = false;

        dImpG = 0;
        if (dBruto < 0) {
            lSW = true;
            dBruto = 0 - dBruto;
        }

        dTramo = dBruto;

        if (dTramo <= oTabGesFac.getHasta1() || oTabGesFac.getHasta1() == 0)
        dImpG = oTabGesFac.getValor1();
        else
        if (dTramo <= oTabGesFac.getHasta2() || oTabGesFac.getHasta2() == 0)
        dImpG = oTabGesFac.getValor2();
        else
        if (dTramo <= oTabGesFac.getHasta3() || oTabGesFac.getHasta3() == 0)
        dImpG = oTabGesFac.getValor3();
        else
        if (dTramo <= oTabGesFac.getHasta4() || oTabGesFac.getHasta4() == 0)
        dImpG = oTabGesFac.getValor4();
        else
        if (dTramo <= oTabGesFac.getHasta5() || oTabGesFac.getHasta5() == 0)
        dImpG = oTabGesFac.getValor5();
        else
        if (dTramo <= oTabGesFac.getHasta6() || oTabGesFac.getHasta6() == 0)
        dImpG = oTabGesFac.getValor6();
        else
        if (dTramo <= oTabGesFac.getHasta7() || oTabGesFac.getHasta7() == 0)
        dImpG = oTabGesFac.getValor7();
        else
        if (dTramo <= oTabGesFac.getHasta8() || oTabGesFac.getHasta8() == 0)
        dImpG = oTabGesFac.getValor8();
        else
        if (dTramo <= oTabGesFac.getHasta9() || oTabGesFac.getHasta9() == 0)
        dImpG = oTabGesFac.getValor9();
        else
        if (dTramo <= oTabGesFac.getHasta10() || oTabGesFac.getHasta10() == 0)
        dImpG = oTabGesFac.getValor10();

        if (lSW == true) {
            dImpG = 0 - dImpG;
        }
        return dImpG;
    }


    /**
     * Logistics amount for the order footer. Acum chooses the measure: "1" weight, "2" volume, "3"
     * amount; any other value measures 0. Tiers work as in CalGes: Hasta 0 is open-ended. Only a
     * negative weight is made positive and stored back in pdPieLogPes. The result then takes the
     * negative sign.
     */
    private float CalcuLogi() {
        boolean lSW, lOK;
        String cTip;
        float dCalculo, dVal, dImporte;
        dImporte = 0;
        dVal = 0;
        lSW = false;
        cTip = "";
        dCalculo = 0;
        if (pdPieLogPes < 0) {
            lSW = true;
            pdPieLogPes = 0 - pdPieLogPes;
        }
        if (oTabLogi.getAcum().trim().equals("1"))
            dCalculo = pdPieLogPes;
        if (oTabLogi.getAcum().trim().equals("2"))
            dCalculo = pdPieLogVol;
        if (oTabLogi.getAcum().trim().equals("3"))
            dCalculo = pdPieLogImp;
        lOK = true;
        // A document of type "D" gets no logistics amount unless the table's Devol flag is other
        // than "0".
        if (oPedidosCab.getTipoDoc().trim().equals("D") && oTabLogi.getDevol().trim().equals("0")) lOK = false;

        if (lOK) {
            dVal = 0;
            if (dCalculo <= oTabLogi.getHasta1() || oTabLogi.getHasta1() == 0) {
                cTip = oTabLogi.getTipo1();
                dVal = oTabLogi.getValor1();
            } else if (dCalculo <= oTabLogi.getHasta2() || oTabLogi.getHasta2() == 0) {
                cTip = oTabLogi.getTipo2();
                dVal = oTabLogi.getValor2();
            } else if (dCalculo <= oTabLogi.getHasta3() || oTabLogi.getHasta3() == 0) {
                cTip = oTabLogi.getTipo3();
                dVal = oTabLogi.getValor3();
            } else if (dCalculo <= oTabLogi.getHasta4() || oTabLogi.getHasta4() == 0) {
                cTip = oTabLogi.getTipo4();
                dVal = oTabLogi.getValor4();
            } else if (dCalculo <= oTabLogi.getHasta5() || oTabLogi.getHasta5() == 0) {
                cTip = oTabLogi.getTipo5();
                dVal = oTabLogi.getValor5();
            } else if (dCalculo <= oTabLogi.getHasta6() || oTabLogi.getHasta6() == 0) {
                cTip = oTabLogi.getTipo6();
                dVal = oTabLogi.getValor6();
            } else if (dCalculo <= oTabLogi.getHasta7() || oTabLogi.getHasta7() == 0) {
                cTip = oTabLogi.getTipo7();
                dVal = oTabLogi.getValor7();
            } else if (dCalculo <= oTabLogi.getHasta8() || oTabLogi.getHasta8() == 0) {
                cTip = oTabLogi.getTipo8();
                dVal = oTabLogi.getValor8();
            } else if (dCalculo <= oTabLogi.getHasta9() || oTabLogi.getHasta9() == 0) {
                cTip = oTabLogi.getTipo9();
                dVal = oTabLogi.getValor9();
            } else if (dCalculo <= oTabLogi.getHasta10() || oTabLogi.getHasta10() == 0) {
                cTip = oTabLogi.getTipo10();
                dVal = oTabLogi.getValor10();
            }
        }

        dImporte = 0;
        if (!cTip.trim().equals("")) {
            // Tier type "P" charges per unit of the measure; any other non-blank type is a fixed
            // amount. Example: measure 12.5, type P, value 0.40 gives 5.00. A blank type gives 0.
            if (cTip.trim().equals("P")) {
                dImporte = dCalculo * dVal;
            } else {
                dImporte = dVal;
            }
        }
        // Rounded to line decimals before the sign is restored, so positive and negative cases
        // round the same way.
        dImporte = MdShared.Redondea(dImporte, piDeciLin);

        if (lSW) {
            dImporte = 0 - dImporte;
        }
        return dImporte;
    }

    /**
     * On failure, the message is shown and false returned; db stays null.
     */
    public boolean AbrirBD() {
        boolean liHayBD = true;
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();  //Para escritura en BD
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liHayBD = false;
        }
        return liHayBD;
    }

    /*
      -------------------------------------------------------------------
      Lee parametros de usuario
      -------------------------------------------------------------------
    */
    public void leeParametros() {
        // Missing preferences default to an empty licence and the sdBD flag off.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD", false);
    }

    /**
     * Carga las clases de los demas gestores
     **/
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorART = new GestorArt(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorTMPOF = new GestorTmpCalOfe(db);
            gestorTMPROM = new GestorTmpCalProm(db);
            gestorTR = new GestorResiduos(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorCLI = new GestorCliente(db);
            gestorNECLI = new GestorNECli(db);
            gestorENT = new GestorEntrega(db);
            gestorTmpNew = new GestorTmpNew(db);
            gestorTmpSel = new GestorTmpSel(db);
            gestorPEDLINTRZ = new GestorPedLinTRZ(db);

            gestorRENTA = new GestorRenta(db);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    private void CargaTabRenta() {
        try {
            // oTabRenta is left unchanged when the table does not exist, so callers must allow for
            // null.
            if (gestorRENTA.HayTabla()){
                oTabRenta = gestorRENTA.leeTabRenta();
            }

        } catch (Exception e) {
            Toast.makeText(this, "CargaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Cargar generales y guardar en la clase oGeneral.
     * Devuelve el resultado. true si la carga fue OK. Si no false
     **/
    private boolean CargaGenerales() {
        boolean liEstado = true;
        try {
            oGeneral = gestorGEN.leeGeneral();
            // Takes the 13th character of Fun (index 12). A shorter value throws, which is caught
            // and makes the load return false.
            pcTipoTRZ = oGeneral.getFun().substring(12, 13);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    /**
     * Carga el agente de los datos generales
     **/
    private boolean CargaAgente() {
        boolean liEstado = true;
        try {
            // Fails when the agent named in the general data has no record, not only when an
            // exception occurs.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    private boolean leePedido(String cPedido, int iEjer, String cSerie, int iCentro, int iEmisor, float dNumero) {
        boolean liEstado = true;
        try {
            oPedidosCab = gestorPEDCAB.leePedido(cPedido, iEjer, cSerie, iCentro, iEmisor, dNumero);
            if (oPedidosCab == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    private boolean CargaCliente() {
        boolean liEstado = true;
        // A new client (plSWFR) has no stored record, so the lookup is skipped and counted as
        // success.
        if (plSWFR)
            return true;
        try {
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));

            if (oCliente == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    private void CargaClasesCLI() {
        pcClasesCLI = gestorCLI.ClasesCliStringBuscar(
                gestorCLI.ClasesCliente(pcCli, piDE));
    }

    private boolean CargaCliNE() {
        boolean liEstado = true;
        // Without a provider on the header there is no provider-client record to read; this
        // returns true and oNECli is not set.
        if (oPedidosCab.getProveedor().trim().equals("")) return true;
        try {
            oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli, String.format(Locale.getDefault(), "%d", piDE));
            if (oNECli == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    private Dialog customDialog = null;

    //---------
    //dMensaje
    //---------
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Gestion)");
        builder.setMessage(cMensaje);
        // The message can be closed only with the button, not with the back key or by touching
        // outside.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
        //si ya hay un dialogo lo cierro.
        if (customDialog != null) {
            customDialog.dismiss();
        }
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAcpetar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAcpetar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        // Bloquea hasta que el dialogo termine el bucle
        try {
            // Runs a nested message loop so this call does not return while the dialog is shown.
            // The loop ends only when a RuntimeException escapes it, and the empty catch absorbs
            // that exception.
            Looper.loop();
        } catch (RuntimeException e2) {
        }

    }

    private void Salida() {
        {
            // Sub-lines are deleted unless pcDocReco is "1". The traceability copies are deleted
            // only when pcTipoTRZ is not "0". Both deletions must run before the database is
            // closed below.
            if (!pcDocReco.trim().equals("1")) {
                gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie,
                        piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);

                // Trazabilidad
                if (!pcTipoTRZ.trim().equals("0")) {
                    gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie,
                            piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);

                }
            }

        }
        if (db != null) db.close();
        finish();
    }


    /**
     * Convierte el string a entero.
     * Devuelve 0 si no es un numero valido
     **/
    private int StringToInteger(String cEntero) {
        int iRes;

        iRes = 0;

        try {
            // Commas become dots, so "3,5" turns into "3.5", which parseInt rejects; the method
            // then returns 0. Only NumberFormatException is caught, so a null argument throws.
            iRes = Integer.parseInt(cEntero.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            return 0;
        }

        return iRes;
    }

    /**
     * Convierte el string a float.
     * Devuelve 0 si no es un numero valido
     **/
    private float StringTofloat(String cReal) {
        float dRes;

        dRes = 0;

        try {
            // Accepts both decimal separators: "1,25" and "1.25" both give 1.25f. Unparseable text
            // gives 0. A null argument throws.
            dRes = Float.parseFloat(cReal.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            return 0;
        }

        return dRes;
    }


    /**
     * Carga los datos que voy a utilizar
     **/
    private void CargaDatos() {

        piDeciCan = oGeneral.getDeciCan();
        piDeciDto = oGeneral.getDeciDto();
        piDeciPre = oGeneral.getDeciPre();
        piDeciPV = oGeneral.getDeciPV();
        pdRenta = oGeneral.getRenta();
        // Fixed single-character positions in Varios and cVar2. Strings shorter than these
        // positions make substring throw, and CargaDatos has no catch.
        piPrecioRenta = StringToInteger(oGeneral.getVarios().substring(32, 33));
        piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));


        piCalculoRenta = StringToInteger(oGeneral.getcVar2().substring(29,30));

        // Line amounts are never rounded to fewer than 2 decimals.
        if (piDeciLin < 2) piDeciLin = 2;


        // Reset on every load, so only a header whose client is "NUEVO CLIE" sets it; CargaCliente
        // then skips the client lookup.
        plSWFR = false;
        if (oPedidosCab.getFacLog().trim().equals("1"))
        {
            gestorTABLOGI = new GestorLogi(db);
            oTabLogi = gestorTABLOGI.leelogi();
        }

        // The invoicing-fee table is read only for documents other than "Pedido", and only when
        // GesFac is "1". Otherwise oTabGesFac stays as it was, and CalGes needs it loaded.
        if (!(oPedidosCab.getDocDoc().trim().equals("Pedido")))
        {
            if (oPedidosCab.getGesFac().trim().equals("1"))
            {
                gestorGESFAC = new GestorGesFac(db);
                oTabGesFac = gestorGESFAC.leeGesFac();
            }
        }

        if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE"))
            plSWFR = true;

        pcProvNota = oPedidosCab.getProveedor();
        pcDos = oPedidosCab.getDos();
    }

    private float BuscaTarifa() {
        //Precio del articulo segun la tarifa del pedido.
        float dRes;

        dRes = 0;

        // Only tariffs 1 to 6 are mapped; any other tariff number gives price 0.
        switch (oPedidosCab.getTari()) {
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
        return dRes;
    }

    private boolean TienePrese(String cCodigo) {
        boolean lRes;
        // Codes are left-padded to 10 characters before the lookup, the width the article query is
        // given here.
        cCodigo = MdShared.LPAD(cCodigo, 10);
        lRes = gestorART.TienePrese(cCodigo);
        return lRes;
    }

    private boolean leeArtEnv(String cCodigo, String cDesEnv) {
        boolean liEstado = true;
        try {
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDesEnv);
            if (oArtEnv == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }


    /**
     * Sets pdTamU and pdTamC. pdTamU is dMult, or 1 when dMult is not positive. pdTamC is pdTamU
     * divided by dMultip when dMultip is non-zero, and at least 1 when the result is not positive.
     * Type "2" forces both to 1. Example: dMult 12, dMultip 4 gives pdTamU 12, pdTamC 3. The
     * change to dCMoCaja stays local to this method.
     */
    private void fxTamC(String cTipo, float dMult, float dMultip, float dCMoCaja) {
        float dMulT;
        dMulT = 1;
        pdTamU = dMult;
        if (dMult <= 0) pdTamU = 1;
        if (!(dMultip == 0) && !cTipo.trim().equals("2")) {
            dMulT = dMultip;
        }

        dCMoCaja = dCMoCaja / dMulT;
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0) pdTamC = 1;

        if (cTipo.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    /**
     * Returns the number of rows the query yields, not a column value. It returns -1 if iterating
     * fails. An exception from rawQuery itself is outside the try and reaches the caller.
     */
    public int ExecuteScalar(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        int results = 0;

        try {

            // cuenta las filas devueltas
            if (cursor.moveToFirst()) {
                do {
                    results++;
                } while (cursor.moveToNext());
            }
            // close cursor and return results
            cursor.close();
            return results;

        } catch (Exception ex) {
            cursor.close();
            return -1;
        }
    }

    private void CargarNombreAgru() {
        piAgAlm = oGeneral.getAgAlm();
        piAgBas = oGeneral.getAgBas();
        piAgLog = oGeneral.getAgLog();
        piAgCom = oGeneral.getAgCom();
        piAgCsm = oGeneral.getAgCsm();
    }

    /**
     * A zero grouping falls back to the general one. If both are zero, or the name is missing,
     * blank, or the index is outside pcNomAgru, the default name is returned.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
        String cRes;

        if (iAgru == 0)
            iAgru = iAgruGen;

        cRes = cNomDef;
        if (iAgru == 0)
            cRes = cNomDef;
        else {
            try {
                if (pcNomAgru[iAgru].trim().equals(""))
                    cRes = cNomDef;
                else
                    cRes = pcNomAgru[iAgru];
            } catch (Exception e) {
                cRes = cNomDef;
            }
        }
        return cRes;
    }

    private void CargaAgrupaciones() {
        try {
            // Codes 100 and above are ignored. A negative code throws at that row, which ends the
            // load; names stored before it are kept and all other entries stay null.
            pcNomAgru = new String[100];
            int iCod;
            String cQ;

            cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor rdr1 = db.rawQuery(cQ, null);

            if (rdr1.moveToFirst()) {
                do {
                    iCod = rdr1.getInt(0);
                    if (iCod < 100) {
                        pcNomAgru[iCod] = rdr1.getString(1);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {
        }
    }


    /**
     * Oculta el teclado
     **/
    public void OcultaTeclado() {
        // Keeps the keyboard hidden for the window and also closes it if a view already has focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = this.getCurrentFocus();
        if (cur_focus != null) {
            inputManager.hideSoftInputFromWindow(cur_focus.getWindowToken(),
                    0);
        }
    }

}
