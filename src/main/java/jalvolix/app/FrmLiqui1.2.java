package jalvolix.app;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Settlement options screen. The user picks screen, printer or on-line output, and the fragment
 * either opens the matching activity or builds the print lines in the temporary print table.
 */
public class FrmLiqui1 extends Fragment {

    private LinearLayout lyTipo, lyInforme, lyTipoArt, lyFecha,lyAgru,lyTipDoc;
    private CheckBox chkNombre, chkDesgloDoc, chkDesgloCob, chkDesgloGas, chkDesgloBas,chkNE;
    private CheckBox chkF, chkA, chkP, chkN,chknovista,chkResumen,chkListExis;
    /**
     * Print height sent to FrmImpriLiquida. It grows by 300 on every print while this fragment
     * lives, so the first print sends 300 and the second 600.
     */
    private int piZplAlt = 0;
    private boolean plCliNoVisActivos = false,plchkDesgloBas;
    private RadioButton rbDesglo, rbResum,rbArtVen,rbArtCad;
    private RadioButton rbUCsm, rbUCom, rbULog, rbUAlm, rbTodos, rbActivos,rbPantalla,rbImpresora;
    private TextView lblPI;
    public GestorAuditoria gestorAUDI;
    private General oGeneral;
    private int piInd;
    private CheckBox chkDesgloRela;
    private GestorTmpImp gestorIMP;
    private Agente oAgente;
    //Datos de configuracion
    private String pcUsu;
    private String pcConsumo, pcShEmisor,pcShLicencia;
    private boolean plResul,plSoloLee,plYaCargaDoc;
    private String pcTipoArt;

    private boolean plchkN,plchkP,plchkA,plchkF, plchkNombre, plchkDesgloDoc, plchkDesgloCob, plchkDesgloGas, plchkNE,
                    plchknovista,plchkResumen,plchkDesgloRela;
    private EditText etFecha;
    private boolean plListadoExi;

    /**
     * Resets the option controls for the chosen output. Screen and on-line modes clear and lock
     * every option. Printer mode restores the saved choices and locks them, or enables everything
     * with defaults when nothing was read.
     */
    private void Pantalla(boolean lPantalla,boolean lOnLine) {
        if (lPantalla||lOnLine) {
            lblPI.setText("(Pantalla)");
            rbResum.setChecked(true);
            chkNE.setChecked(false);
            chkDesgloDoc.setChecked(false);
            chkDesgloCob.setChecked(false);
            chkDesgloGas.setChecked(false);
            chkDesgloRela.setChecked(false);
            chkResumen.setChecked(false);
            chkListExis.setChecked(false);
            chknovista.setChecked(false);
            rbArtVen.setChecked(true);
            chkResumen.setVisibility(View.GONE);
            chkF.setChecked(false);
            chkA.setChecked(false);
            chkP.setChecked(false);
            chkN.setChecked(false);
            chkNombre.setChecked(false);
            chkDesgloBas.setChecked(false);

            rbDesglo.setEnabled(false);
            chkNE.setEnabled(false);
            chknovista.setEnabled(false);
            chkDesgloDoc.setEnabled(false);
            chkDesgloCob.setEnabled(false);
            chkDesgloGas.setEnabled(false);

            chkDesgloRela.setEnabled(false);

            chkF.setEnabled(false);
            chkA.setEnabled(false);
            chkP.setEnabled(false);
            chkN.setEnabled(false);
            chkNombre.setEnabled(false);
            chkDesgloBas.setEnabled(false);

            rbUCsm.setEnabled(false);
            rbUCom.setEnabled(false);
            rbULog.setEnabled(false);
            rbUAlm.setEnabled(false);
            rbArtCad.setEnabled(false);
            rbArtVen.setEnabled(false);
            rbTodos.setEnabled(false);
            rbActivos.setEnabled(false);

            lyTipo.setVisibility(View.GONE);
            lyInforme.setVisibility(View.GONE);
            lyFecha.setVisibility(View.GONE);
            // On-line mode shows the date field and fills it with today's date as dd/MM/yyyy.
            // LiquiOnLine sends this text as cFechaLiq.
            if(lOnLine) {
                lblPI.setText("(On-Line)");
                lyFecha.setVisibility(View.VISIBLE);
                final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                try {
                    etFecha.setText(sdf.format(new Date()));
                    if (etFecha.getVisibility()==View.VISIBLE) {etFecha.setText(sdf.format(new Date())); }
                }catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            lyTipo.setVisibility(View.GONE);
            lyInforme.setVisibility(View.VISIBLE);
            lblPI.setText("(Impresora)");
            rbDesglo.setEnabled(true);
            rbDesglo.setChecked(true);
            lyFecha.setVisibility(View.GONE);
            // When the saved parameters are read, every control takes its stored value and is then
            // disabled, so the printout repeats the last confirmed setup.
            if (LeeParamShared()) {
                // chkNE and chkN only get their stored values when chkNE is visible. Otherwise
                // they keep whatever state they already had.
                if (chkNE.getVisibility()== View.VISIBLE) {
                    chkNE.setChecked(plchkNE);}
                chkDesgloDoc.setChecked(plchkDesgloDoc);
                chkDesgloCob.setChecked(plchkDesgloCob);
                chkDesgloGas.setChecked(plchkDesgloGas);
                chknovista.setChecked(plchknovista);
                chkDesgloRela.setChecked(plchkDesgloRela);
                rbActivos.setChecked(plCliNoVisActivos);
                if (plchkDesgloRela) {
                    lyTipoArt.setVisibility(View.VISIBLE);
                    lyAgru.setVisibility(View.VISIBLE);
                    lyTipDoc.setVisibility(View.VISIBLE);
                    // A stored type "1" selects sold articles; any other value selects expired
                    // ones.
                    if (pcTipoArt.trim().equals("1")) {rbArtVen.setChecked(true);} else { rbArtCad.setChecked(true); }
                    // Consumption unit codes 1 to 4 map to rbUCsm, rbUCom, rbULog and rbUAlm. Any
                    // other code leaves all four as they were.
                    if (pcConsumo.trim().equals("1")) {rbUCsm.setChecked(true);} else if (pcConsumo.trim().equals("2")) {rbUCom.setChecked(true);
                    } else if (pcConsumo.trim().equals("3")) {rbULog.setChecked(true);
                        } else if (pcConsumo.trim().equals("4")) {rbUAlm.setChecked(true);}
                } else {
                    lyTipoArt.setVisibility(View.GONE);
                    lyAgru.setVisibility(View.GONE);
                    lyTipDoc.setVisibility(View.GONE);
                }

                // Only one of the two customer filters ends up checked, following
                // plCliNoVisActivos.
                if(plCliNoVisActivos) {rbActivos.setChecked(true); }else {rbTodos.setChecked(true); }
                chkF.setChecked(plchkF);
                chkA.setChecked(plchkA);
                chkP.setChecked(plchkP);
                if (chkNE.getVisibility()== View.VISIBLE) {
                    chkN.setChecked(plchkN); }
                chkNombre.setChecked(plchkNombre);
                chkDesgloBas.setChecked(plchkDesgloBas);
                chkResumen.setVisibility(View.VISIBLE);
                chkResumen.setChecked(plchkResumen);
                chkListExis.setChecked(plListadoExi);
            if (chkNE.getVisibility()== View.VISIBLE) {
                chkNE.setEnabled(false); }
                chkDesgloDoc.setEnabled(false);
                chkDesgloCob.setEnabled(false);
                chkDesgloGas.setEnabled(false);
                chknovista.setEnabled(false);
                rbArtCad.setEnabled(false);
                rbArtVen.setEnabled(false);
                chkDesgloRela.setEnabled(false);
                rbUCsm.setEnabled(false);
                rbUCom.setEnabled(false);
                rbULog.setEnabled(false);
                rbUAlm.setEnabled(false);
                chkF.setEnabled(false);
                chkA.setEnabled(false);
                chkP.setEnabled(false);
                chkN.setEnabled(false);
                chkNombre.setEnabled(false);
                chkDesgloBas.setEnabled(false);
                chkResumen.setEnabled(false);
                chkListExis.setEnabled(false);
                rbTodos.setEnabled(false);
                rbActivos.setEnabled(false);
           } else {
                chkNE.setEnabled(true);
                chkDesgloDoc.setEnabled(true);
                chkDesgloDoc.setChecked(true);
                chkDesgloCob.setEnabled(true);
                chkDesgloCob.setChecked(true);
                chkDesgloGas.setEnabled(true);
                chknovista.setEnabled(true);
                chkDesgloGas.setChecked(true);
                chknovista.setChecked(true);

                chkDesgloRela.setEnabled(true);
                chkResumen.setChecked(false);
                chkListExis.setEnabled(true);
                chkResumen.setVisibility(View.VISIBLE);

                lyTipoArt.setVisibility(View.GONE);
                lyAgru.setVisibility(View.GONE);

                chkF.setEnabled(true);
                chkA.setEnabled(true);
                chkP.setEnabled(true);
                chkN.setEnabled(true);
                chkF.setChecked(true);
                chkA.setChecked(true);
                chkP.setChecked(true);
                chkN.setChecked(true);
                chkNombre.setEnabled(true);
                chkDesgloBas.setEnabled(true);

                lyTipDoc.setVisibility(View.GONE);
                rbUCsm.setEnabled(true);
                rbUCom.setEnabled(true);
                rbULog.setEnabled(true);
                rbUAlm.setEnabled(true);
                rbArtVen.setEnabled(true);
                rbArtCad.setEnabled(true);
                rbTodos.setEnabled(true);
                rbActivos.setEnabled(true);
            }
        }
    }

    //Menu dentro del fragment
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The added item's id 1 is the value onOptionsItemSelected matches to open daily expenses.
        getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
        MenuItem item30 = menu.add(0, 1, 0, "Gastos diarios");
        item30.getIntent();
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                LanzarGastos();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void LanzarGastos() {
        final Intent i = new Intent(getActivity(), FrmVPGastos.class );
        startActivityForResult(i, 100);
    }
    /**
     * Runs the settlement for the selected output. Screen and printer both write audit code 992
     * with the agent code, but printer does so only if the print lines were generated.
     */
    private void Liquida() {
        boolean lHay=false;
        String cQuery;
        if (rbPantalla.isChecked()) {
            gestorAUDI.Graba(992,"", 0, 0, 0, "", "", 0, 0, 0.0f, oAgente.getCodigo(), 0.0f, "");
            final Intent in = new Intent(getActivity(), FrmLiquiTotales.class);
            startActivity(in);
        } else if (rbImpresora.isChecked()) {
            DialogoAviso("Impresi\u00f3n liquidaci\u00f3n","","\u00bfConfirma IMPRESION?",true);
            // Printing continues only when plResul is true once DialogoAviso has returned.
            if (plResul) {
                // The options are stored before the lines are generated, so they are kept even if
                // generation fails.
                GrabaParamShared();
                if (GeneraTMP()) {
                    gestorAUDI.Graba(992, "", 0, 0, 0, "", "", 0, 0, 0.0f, oAgente.getCodigo(), 0.0f, "");
                }
                // The print activity opens whether or not GeneraTMP succeeded. Only the audit
                // record depends on its result.
                final Intent i = new Intent(getActivity(), FrmImpriLiquida.class);
                i.putExtra("altura", piZplAlt = piZplAlt + 300);
                startActivityForResult(i, 100);
            }
        } else {
            //Compruebo q no haya ningun envio pendiente ANTES de hacer la liquidacion
            cQuery = "SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''";
            // Pending orders or collections only raise a warning. The on-line settlement is still
            // launched.
            if (ExecuteScalar(cQuery) > 0) {lHay=true; }
            cQuery = "SELECT fiCob_Ind FROM Cobros";
            if (ExecuteScalar(cQuery) > 0) {lHay=true; }
            if (lHay) {Aviso("Datos todavia sin enviar");}
            LiquiOnLine();
        }
    }
    private void LiquiOnLine() {
        try{
            pcUsu = "ADM";
            if (pcUsu.trim().equals("")) { Toast.makeText(getActivity(), "Agente sin usuario vinculado", Toast.LENGTH_LONG).show();
            } else {
                // The result is discarded, but a Varios value shorter than 40 characters throws
                // here. The catch then shows a toast and no web view opens.
                oGeneral.getVarios().substring(35, 40).trim();

                final String url = "http://"+FrmStart.cshExterna.trim()+"/teraweb/ConsulCliAndroid.aspx?" +
                        "Usu= "+pcUsu+"&"+
                        "Emp="+FrmStart.cshEmpresa+"&"+
                        "del="+FrmStart.cshDelegacion+"&"+
                        "usu="+pcUsu+"&"+
                        "Ejer="+oGeneral.getEje  ()+"&"+
                        "Emisor="+pcShEmisor+"&" +
                        "Agente="+oGeneral.getAge()+"&"+
                        "cFechaLiq="+etFecha.getText().toString()+"&" +
                        "cConsul=liqui";

                // The settlement is shown by FrmWebView loading this URL, passed under the
                // "Direccion" key.
                final Intent i = new Intent(getActivity(), FrmWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString("Direccion",url);
                i.putExtras(bundle);
                startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    private boolean isOnline() {
        try{

            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Sin permiso para consultar la red se da por conectado
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                return Boolean.TRUE;
            }
            final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return  (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "isOnline() "+e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Clears the temporary print table and fills header, body and footer for the agent's printer
     * type. Type 1 uses the 60-column layout, or the Epson layout when the licence is HIE. Types 2
     * and 3 use 48 columns, and type 4 uses Epson. Any other type writes nothing, yet the method
     * still returns true.
     */
    private boolean GeneraTMP() {
        boolean lRes;
        try {
            lRes = true;
            // piInd restarts at zero for each print run, before the table is cleared and refilled.
            piInd = 0;
            gestorIMP.Acera();
            if (oAgente.getImpresora() == 1) {
                 if (pcShLicencia.trim().equals("HIE")) { //impresion Epson
                    if (CargaCABEEpson()) {
                        if (CargaCUERPOEpson()) {
                            // TestOcupa runs only after all three sections have loaded. A failure
                            // in one section skips the later ones and returns false.
                            if (CargaPIE1()) { TestOcupa(); } else {Aviso("Error cargando Pie");lRes=false; }
                        } else {Aviso("Error cargando Cuerpo");lRes=false; }
                    } else {Aviso("Error cargando Cabecera");lRes=false; }
                 } else {
                    if (CargaCABE1()) {
                        if (CargaCUERPO1()) {
                            if (CargaPIE1()) { TestOcupa(); } else {Aviso("Error cargando Pie");lRes=false; }
                        } else {Aviso("Error cargando Cuerpo");lRes=false; }
                    } else {Aviso("Error cargando Cabecera");lRes=false; }
                 }
            } else {
                if (oAgente.getImpresora() == 2||oAgente.getImpresora() == 3) {
                    if (CargaCABE2()) {
                        if (CargaCUERPO2()) {
                            if (CargaPIE1()) {TestOcupa(); } else {Aviso("Error cargando Pie");lRes=false; }
                        } else {Aviso("Error cargando Cuerpo");lRes=false; }
                    } else {Aviso("Error cargando Cabecera");lRes=false; }
                } else {
                    if (oAgente.getImpresora() == 4) {
                        if (CargaCABEEpson()) { //impresion Epson
                            if (CargaCUERPOEpson()) {
                                if (CargaPIE1()) { TestOcupa(); } else { Aviso("Error cargando Pie");lRes=false; }
                            } else { Aviso("Error cargando Cuerpo");lRes=false; }
                        } else { Aviso("Error cargando Cabecera");lRes=false; }
                    }
                }
            }
        }catch (Exception e) {Aviso("Error cargando Datos");lRes=false;  }
        return lRes;
    }
    /**
     * Header for the 60-column layout. Records 1 and 2 are blank lines, added only for the listed
     * licences. Record 3 is the title line, and record 4 is the agent line.
     */
    private boolean CargaCABE1() {
        boolean lRes;
        String cDato,cDato1,cDato2;
        try{
            lRes=true;
            if (pcShLicencia.trim().equals("CML")){
                gestorIMP.GrabaTmp("C",1,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.0f);
                gestorIMP.GrabaTmp("C",2,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.0f);
            }
            if (pcShLicencia.trim().equals("CDM")||
                    pcShLicencia.trim().equals("ETT")||
                    pcShLicencia.trim().equals("CGM")||
                    pcShLicencia.trim().equals("BRR")){
                gestorIMP.GrabaTmp("C",1,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.0f);
                gestorIMP.GrabaTmp("C",2,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.0f);
            }
            // The emitter is shown with two digits, so "7" becomes "07".
            cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                    MdShared.Repite(" ", 13)
                    +"Fecha :" +getFechaActual();
            // The 23rd character of the agent's LIN decides whether the time follows the date. A
            // LIN shorter than 23 characters throws, and the header load fails.
            if (oAgente.getLIN().substring(22,23).equals("1")) {
                cDato=cDato+" "+getHoraActual();}
            cDato1 = MdShared.LPAD(cDato, 60);
            gestorIMP.GrabaTmp("C",3,"",cDato1,"","","","","","","","","",0.0f);
            // The agent code is shown with three digits, so 5 becomes "005". The whole line is cut
            // or right-padded to exactly 60 characters.
            cDato2= "Agente "+ String.format(Locale.getDefault(), "%03d", oAgente.getCodigo())+" "+
                    ISOESP(oAgente.getNom().trim());
            if (cDato2.length()>60) { cDato2=cDato2.substring(0,60); } else { cDato2 =MdShared.RPAD(cDato2, 60); }
            gestorIMP.GrabaTmp("D",4,"s",cDato2,"","","","","","","","","",0.0f);

        }catch (Exception e) {lRes=false; }
        return lRes;
    }
    private boolean CargaCABE2() {
        boolean lRes;
        String cDato,cDato1,cDato2;
        try{
            lRes=true;
            if (oAgente.getLIN().substring(22,23).equals("1")) {
                cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                        " Fecha:" +getFechaActual()+" "+getHoraActual();}else {
                cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                        " Fecha:" +getFechaActual(); }
            // Same header as CargaCABE1 but fitted to 48 columns, without the leading blank
            // records.
            cDato1 = MdShared.LPAD(cDato, 48);
            gestorIMP.GrabaTmp("C",3,"",cDato1,"","","","","","","","","",0.0f);
            cDato2= "Agente "+ String.format(Locale.getDefault(), "%03d", oAgente.getCodigo())+" "+
                    ISOESP(oAgente.getNom().trim());
            if (cDato2.length()>48) { cDato2=cDato2.substring(0,48); } else { cDato2 =MdShared.RPAD(cDato2, 48); }
            gestorIMP.GrabaTmp("D",4,"s",cDato2,"","","","","","","","","",0.0f);

        }catch (Exception e) {lRes=false; }
        return lRes;
    }
    private boolean CargaCABEEpson() {
        boolean lRes;
        String cDato,cDato1,cDato2;
        try{
            lRes=true;
            if (oAgente.getLIN().substring(22,23).equals("1")) {
                cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                        " Fecha:" +getFechaActual()+" "+getHoraActual()+" ";}else{
                cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                        " Fecha:" +getFechaActual()+" ";}

            // Epson header fitted to 40 columns.
            cDato1 = MdShared.LPAD(cDato, 40);
            gestorIMP.GrabaTmp("C",3,"",cDato1,"","","","","","","","","",0.0f);
            cDato2= "Agente "+ String.format(Locale.getDefault(), "%03d", oAgente.getCodigo())+" "+
                    ISOESP(oAgente.getNom().trim());
            if (cDato2.length()>40) { cDato2=cDato2.substring(0,40); } else { cDato2 =MdShared.RPAD(cDato2, 40); }
            gestorIMP.GrabaTmp("D",4,"s",cDato2,"","","","","","","","","",0.0f);
        }catch (Exception e) {lRes=false; }
        return lRes;
    }

    /**
     * Body for layouts 1 and Epson. Only the detailed report loads any body lines. Sections load
     * in a fixed order, with the summary last.
     */
    private boolean CargaCUERPO1() {
        boolean lRes=true;
        try{
            if(rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {CargaDOC();plYaCargaDoc=true;}
                if (chkDesgloCob.isChecked()) {CargaCOB(); }
                if (chkDesgloGas.isChecked()) {CargaGAS(); }
                if (chkDesgloRela.isChecked()) { if (rbArtVen.isChecked()) {CargaART(); } else {Caducado();}}
                if(chkListExis.isChecked()) {ListadoExistencias();}
                if(chknovista.isChecked())  {NoVisitados();}
               // Agent incidents are enabled by the character at index 35 of VAR. The 48-column
               // body reads index 36 instead.
               if (oAgente.getVAR().substring(35,36).trim().equals("1")){
                    IncidenciasAgente();
                }
                if (chkResumen.isChecked()) {
                    // The summary needs the document data. If the document breakdown was not
                    // loaded, documents are loaded once with plSoloLee set, and plYaCargaDoc
                    // prevents a second load.
                    if (!plYaCargaDoc){
                        plSoloLee=true;
                        CargaDOC();
                        plYaCargaDoc=true;
                    }
                    CargaRESUMEN();
                }
            }
        }catch (Exception e) { lRes=false; }
        return lRes;
    }
    /**
     * Body for the 48-column layout. It mirrors CargaCUERPO1 but has no stock listing.
     */
    private boolean CargaCUERPO2() {
        boolean lRes=true;
        try{
            if(rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {CargaDOC2();plYaCargaDoc=true;}
                if (chkDesgloCob.isChecked()) {CargaCOB2(); }
                if (chkDesgloGas.isChecked()) {CargaGAS2(); }
                if (chkDesgloRela.isChecked()) { if (rbArtVen.isChecked()) {CargaART2(); } else {Caducado2();}}
                if(chknovista.isChecked())  {NoVisitados2();}
                if (oAgente.getVAR().substring(36,37).trim().equals("1")){
                    IncidenciasAgente2();
                }
                if (chkResumen.isChecked()) {
                    if (!plYaCargaDoc){
                        plSoloLee=true;
                        CargaDOC2();
                        plYaCargaDoc=true;
                    }
                    CargaRESUMEN2();
                }
            }
        }catch (Exception e) { lRes=false; }
        return lRes;
    }
}
