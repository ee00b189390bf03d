package jalvolix.uti;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import jalvolix.beans.Articulo;
import jalvolix.beans.PedidosLin;

/**
 * Dialog for entering an article line's quantity, broken down into its grouping units. It also
 * receives results from the lot, text, EAN and preview dialogs it opens.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {
    private Button btnResPes, btnTRZ;
    private EditText etAlm, etBas, etCan, etCanTot, etCom, etLog, etLote, etNeto, etTara, etUnd;
    private TextView lblAlm, lblBas, lblCan, lblCanTot, lblCom, lblLog, lblNeto;
    private TextView lblNomAlm, lblNomBas, lblNomCan, lblNomCom, lblNomLog, lblNomLote, lblNomUnd;
    private TextView lblTara, lblUnd;
    private LinearLayout lyBorde, lyBorde1, lyPeso;
    public String pcGenFun, pcDocDoc, pcShLicencia, pcTipoTRZ, pcModi;
    public int piDeciCan;
    public Articulo oArticulo;
    private boolean plUComFija, plPeso;
    private float pdTamC, pdTamU;
    //Interface listener
    public interface onSubmitListener {
        /**
         * Callback that hands the edited line back. plLoop and plCancel tell the caller whether to
         * keep entering lines or to drop this one.
         */
        void setOnSubmitListener(String arg, PedidosLin reg, boolean plLoop, boolean plCancel);
    }
        /**
         * Lays out the fields for the current oArticulo. oArticulo, pcGenFun, pcDocDoc, pcTipoTRZ,
         * pcModi and pcShLicencia must be set before this runs. A null or a string that is too
         * short throws, the toast shows the message, and the layout stays half applied.
         */
        private void fxAgru(){
            pdTamU=0;
            pdTamC=0;
            plPeso=false;
            try{
                // Article type "2" marks a weighed article. From here on, plPeso decides which
                // panels are shown.
                if(oArticulo.getTipArt().trim().equals("2")){
                    plPeso=true;
                }
                etCan.setText(fFormataVer(0,piDeciCan));
                etUnd.setText(fFormataVer(0,piDeciCan));
                etAlm.setText(fFormataVer(0,0));
                etBas.setText(fFormataVer(0,0));
                etLog.setText(fFormataVer(0,0));
                etCom.setText(fFormataVer(0,0));
                if(oArticulo.getUndComF().trim().equals("1")){
                    plUComFija=true;
                }else{
                    plUComFija=false;
                }
                if(plPeso==true){
                    // Units of a weighed article are whole counts, so the field gets zero decimals
                    // and integer-only input.
                    etUnd.setText(fFormataVer(0,0));
                    etUnd.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                etCanTot.setText(fFormataVer(0,piDeciCan));
                etTara.setText(fFormataVer(0,piDeciCan));
                etNeto.setText(fFormataVer(0,piDeciCan));
                //Ahora por defecto
                    etCan.setVisibility(View.VISIBLE);
                    etUnd.setVisibility(View.VISIBLE);
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                //Si tiene TRAZABILIDAD y no es un Pedido se muestra el LOTE
                if(pcTipoTRZ.trim().equals("1") && oArticulo.getTrz().trim().equals("1") && !pcDocDoc.trim().equals("Pedido")){
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                    // The lot button stays only with pcModi "1" or licence CHM or DIA. Otherwise
                    // it is disabled and hidden while the lot field stays visible.
                    if(!(pcModi.trim().equals("1") || pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA"))){
                        btnTRZ.setEnabled(false);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
                if(plPeso==true) {
                    lyPeso.setVisibility(View.VISIBLE);
                    lyBorde.setVisibility(View.VISIBLE);
                    lyBorde1.setVisibility(View.VISIBLE);
                    lblCanTot.setVisibility(View.VISIBLE);
                    btnResPes.setVisibility(View.VISIBLE);
                    etCanTot.setVisibility(View.VISIBLE);
                    // For weighed articles the gross total and the quantity are read-only here.
                    etCanTot.setFocusable(false);
                    etCanTot.setEnabled(false);
                    etCan.setFocusable(false);
                    etCan.setEnabled(false);
                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                        etUnd.setVisibility(View.VISIBLE);
                        etUnd.setEnabled(true);
                        etUnd.setFocusableInTouchMode(true);
                        etUnd.setFocusable(true);
                    }else{
                        etUnd.setVisibility(View.GONE);
                    }
                    // An order shows no weighing panel and no tare or net, only the read-only
                    // total.
                    if(pcDocDoc.trim().equals("Pedido")){
                        lyPeso.setVisibility(View.GONE);
                        lyBorde.setVisibility(View.VISIBLE);
                        lyBorde1.setVisibility(View.VISIBLE);
                        lblCanTot.setVisibility(View.VISIBLE);
                        btnResPes.setVisibility(View.VISIBLE);
                        etCanTot.setVisibility(View.VISIBLE);
                        etTara.setVisibility(View.GONE);
                        lblTara.setVisibility(View.GONE);
                        etNeto.setVisibility(View.GONE);
                        lblNeto.setVisibility(View.GONE);
                        etCanTot.setEnabled(false);
                    }else {
                        // Tare and net are hidden when the article has no container codes at all,
                        // or when any code is "-1". Otherwise the total is relabelled as gross.
                        if ((oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") &&
                                oArticulo.getELog().trim().equals("") && oArticulo.getECom().trim().equals("") &&
                                oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals("")) ||

                                (oArticulo.getEAlm().trim().equals("-1") || oArticulo.getEBas().trim().equals("-1") ||
                                        oArticulo.getELog().trim().equals("-1") || oArticulo.getECom().trim().equals("-1") ||
                                        oArticulo.getECsm().trim().equals("-1") || oArticulo.getEPes().trim().equals("-1"))) {
                            lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));
                            etTara.setVisibility(View.GONE);
                            lblTara.setVisibility(View.GONE);
                            etNeto.setVisibility(View.GONE);
                            lblNeto.setVisibility(View.GONE);
                            etTara.setFocusableInTouchMode(false);
                            etTara.setFocusable(false);
                            etTara.setEnabled(false);
                        } else {
                            lblCanTot.setText("BRUTO");
                            etTara.setVisibility(View.VISIBLE);
                            lblTara.setVisibility(View.VISIBLE);
                            etNeto.setVisibility(View.VISIBLE);
                            lblNeto.setVisibility(View.VISIBLE);
                            // Tare can be typed only if at least one container flags a variable
                            // tare with "1".
                            if (oArticulo.getEnvAlmTav().trim().equals("1") || oArticulo.getEnvBasTav().trim().equals("1") ||
                                    oArticulo.getEnvLogTav().trim().equals("1") || oArticulo.getEnvComTav().trim().equals("1") ||
                                    oArticulo.getEnvCsmTav().trim().equals("1") || oArticulo.getEnvPesTav().trim().equals("1")) {
                                etTara.setFocusableInTouchMode(true);
                                etTara.setFocusable(true);
                                etTara.setEnabled(true);
                            } else {
                                etTara.setFocusableInTouchMode(false);
                                etTara.setFocusable(false);
                                etTara.setEnabled(false);
                            }
                        }
                    }
                }
                // Reads the fourth character of pcGenFun. A shorter string throws and skips the
                // rest of the layout. Quantity is editable only with that flag and a multiplier
                // other than 1.
                if(oArticulo.getMult() != 1.0F && pcGenFun.substring(3,4).equals("1")){
                    etCan.setFocusableInTouchMode(true);
                    etCan.setFocusable(true);
                    etCan.setEnabled(true);
                }else{
                    etCan.setFocusable(false);
                    etCan.setEnabled(false);
                }
                if(oArticulo.getMult() != 1.0F){
                    lblUnd.setText("x "+fFormataVer(oArticulo.getMult(),piDeciCan));
                }else{
                    lblUnd.setText("");
                }
                // A non-weighed article always gets an editable units field.
                if(!plPeso) {
                    etUnd.setVisibility(View.VISIBLE);
                    etUnd.setEnabled(true);
                    etUnd.setFocusableInTouchMode(true);
                    etUnd.setFocusable(true);
                    lblUnd.setVisibility(View.VISIBLE);
                    lblNomUnd.setVisibility(View.VISIBLE);
                    lblNomUnd.setText(NombreAgru(7));
                }
                // The unit levels nest, each one shown only when the level before it is non-zero:
                // commercial, then logistic, then storage, then base.
                if(oArticulo.getUndCom() != 0.0F){
                    etCom.setVisibility(View.VISIBLE);
                    etCom.setText("0");
                    lblNomCom.setVisibility(View.VISIBLE);
                    lblNomCom.setText(NombreAgru(6));
                    // GEsUnd is compared here without trim, unlike the check above.
                    if(plPeso && oArticulo.getGEsUnd().equals("0")){
                        lblCom.setVisibility(View.GONE);
                    }else{
                        lblCom.setVisibility(View.VISIBLE);
                    lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim());
                }
                    if(oArticulo.getUndLog() != 0.0F){
                        etLog.setVisibility(View.VISIBLE);
                        etLog.setText("0");
                        lblLog.setVisibility(View.VISIBLE);
                        lblLog.setText("x "+fFormataVer(oArticulo.getUndLog(),0).trim());
                        lblNomLog.setVisibility(View.VISIBLE);
                        lblNomLog.setText(NombreAgru(5));
                        if(oArticulo.getUndAlm() != 0.0F){
                            etAlm.setVisibility(View.VISIBLE);
                            etAlm.setText("0");
                            lblAlm.setVisibility(View.VISIBLE);
                            lblAlm.setText("x "+fFormataVer(oArticulo.getUndAlm(),0).trim());
                            lblNomAlm.setVisibility(View.VISIBLE);
                            lblNomAlm.setText(NombreAgru(3));
                            if(oArticulo.getLogBase() != 0.0F){
                                etBas.setVisibility(View.VISIBLE);
                                etBas.setText("0");
                                // When a base factor exists, the storage label is rewritten with
                                // AlmBase instead of UndAlm.
                                lblAlm.setVisibility(View.VISIBLE);
                                lblAlm.setText("x "+fFormataVer(oArticulo.getAlmBase(),0).trim());
                                lblBas.setVisibility(View.VISIBLE);
                                lblBas.setText("x "+fFormataVer(oArticulo.getLogBase(), 0).trim());
                                lblNomBas.setVisibility(View.VISIBLE);
                                lblNomBas.setText(NombreAgru(4));
                            }
                        }
                    }
                }
                // pdTamC was reset to 0 at the start, so the measure label appears only if it
                // equals 1 after this call.
                fxTamC(oArticulo.getTipArt(),oArticulo.getSumTam(),oArticulo.getMult(),oArticulo.getUndCsm());
                if(pdTamC==1) {
                    lblCan.setVisibility(View.VISIBLE);
                    lblCan.setText(fxLabCan(oArticulo.getMed(),true));
                }else{
                    lblCan.setText("");
                }
                lblNomCan.setVisibility(View.VISIBLE);
                lblNomCan.setText(NombreAgru(8));
                // Visible labels get their grouping name, and hidden ones get a fixed fallback
                // text.
                if(lblNomAlm.getVisibility()==View.VISIBLE) {
                    lblNomAlm.setText(NombreAgru(3));
                }else{
                    lblNomAlm.setText("Und.Alm");
                }
                if(lblNomBas.getVisibility()==View.VISIBLE) {
                    lblNomBas.setText(NombreAgru(4));
                }else{
                    lblNomBas.setText("Und.Bas");
                }
                if(lblNomLog.getVisibility()==View.VISIBLE) {
                    lblNomLog.setText(NombreAgru(5));
                }else{
                    lblNomLog.setText("Und.Log");
                }
                if(lblNomCom.getVisibility()==View.VISIBLE) {
                    lblNomCom.setText(NombreAgru(6));
                }else{
                    lblNomCom.setText("Und.Com");
                }
                // The units label is only ever made visible here, never hidden.
                if(etUnd.getVisibility()==View.VISIBLE) {
                    lblNomUnd.setVisibility(View.VISIBLE);
                }
                if(lblNomUnd.getVisibility()==View.VISIBLE) {
                    lblNomUnd.setText(NombreAgru(7));
                }else{
                    lblNomUnd.setText("Und.Csm");
                }
                // For weighed articles the units fallback reads "Unidades" rather than "Und.Csm".
                if(plPeso==true){
                    if(lblNomUnd.getVisibility()==View.VISIBLE) {
                        lblNomUnd.setText(NombreAgru(7));
                    }else{
                        lblNomUnd.setText("Unidades");
                    }
                }
                // This stops two labels from both reading "Unidades".
                if(lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")){
                    lblNomUnd.setText("Cantidad");
                }
            }catch(Exception ae){
                Toast.makeText(getActivity(),"fxAgru() "+ae.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
}
