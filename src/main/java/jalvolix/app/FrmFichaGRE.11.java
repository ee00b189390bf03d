package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorArtiDat;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNECli;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorRenta;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.ArtiDat;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.TabRenta;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

/**
 * Order form fragment. Its dialogs read and write the "parametros" preferences and the order
 * tables through the gestores.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorCliente gestorCLI;
    private GestorNECli gestorNECli;
    private GestorArt gestorART;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorResiduos gestorTR;
    private GestorTmpONE gestorONE;
    private GestorArtiDat gestorARTDAT;
    private GestorRenta gestorRENTA;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorOrdRutas gestorORDRUT;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private General oGeneral;
    private Agente oAgente;
    private TabRenta oTabRenta;
    private Cliente oCliente;
    private String pcClasesCLI;
    private Articulo oArticulo;
    private ArtiDat oArtiDat;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Dialog customDialog = null;
    private Dialog customDialog3 = null;
    /**
     * These values are static, so they are shared by every instance of this fragment.
     */
    private static String pcShEmpresa, pcShPedido, pcshDelegacion, pcShLicencia, pcShURL;
    private String pcCli;
    private int piDE;
    private boolean plshServicioGPS = false, plTieneWS, plDesFicha;
    private int piDeciCan, piDeciDto, piDeciPre;
    int piSize = 0;
    boolean plYapulsado = false, plYaAviso = false, plArtRepe = false;
    boolean plFichaModifica;

    public void OcultaTeclado() {
        // The input mode keeps the keyboard hidden even when nothing has focus. The explicit hide
        // runs only for a focused view.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null)
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    }
    public boolean AbrirBD(){
        try{
            myBDAdapter = new GestorBD(getActivity());
            // On failure db stays unset and false is returned. CargaGestores needs a successful
            // open, because every gestor is built on db.
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    private void CargaGestores(){
        try{
            gestorGEN= new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCLI = new GestorCliente(db);
            gestorNECli = new GestorNECli(db);
            gestorART = new GestorArt(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorPEDLINTRZ= new GestorPedLinTRZ(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTR = new GestorResiduos(db);
            gestorAUDI= new GestorAuditoria(db);
            gestorAUDIGPS = new  GestorAuditoriaGPS(db);
            gestorORDRUT= new GestorOrdRutas(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMATRZ= new GestorAlmacenTRZ(db);
            gestorALMAWW = new GestorAlmaWW(db);
            gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
            gestorONE= new GestorTmpONE(db);
            gestorARTDAT = new GestorArtiDat(db);
            gestorRENTA = new GestorRenta(db);
        }catch (Exception er){
            Toast.makeText(getActivity(), ""+ er, Toast.LENGTH_SHORT).show();
        }
    }
    public void leeParametros(){
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros",
                Context.MODE_PRIVATE);
        pcShEmpresa=prefe.getString("empresa", "");
        pcshDelegacion = prefe.getString("delegacion","");
        plshServicioGPS=prefe.getBoolean("sdGPS", false);
        pcShLicencia = prefe.getString("licencia", "");
        plYaAviso = prefe.getBoolean("avisoficha", false);
        plFichaModifica=prefe.getBoolean("ModFicha",false);
        // The nombreWS default applies only when the key is absent. The host and port come
        // straight from the stored text.
        pcShURL = "http://" + prefe.getString("externa","") +":"
                + prefe.getString("puertoWS","") +  prefe.getString("nombreWS", "/wsa/wsa1");
        plTieneWS = prefe.getBoolean("tieneWS", false);
        plDesFicha= prefe.getBoolean("fichaDes", false);
    }
    private boolean CargaGenerales() {
        try{
            oGeneral = gestorGEN.leeGeneral();
            piDeciCan = oGeneral.getDeciCan();
            piDeciDto = oGeneral.getDeciDto();
            piDeciPre = oGeneral.getDeciPre();
            return true;
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
    }
    private boolean CargaAgente() {
        try {
            // Reads the agent code from oGeneral, so CargaGenerales must have succeeded first. A
            // missing agent returns false, the same as an error.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
        return oAgente != null;
    }
    private void CargaTabRenta(){
        try{
            // When the rent table does not exist, oTabRenta keeps its previous value, null if it
            // was never loaded.
            if (gestorRENTA.HayTabla())
                oTabRenta = gestorRENTA.leeTabRenta();
        }
        catch (Exception e){ Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();}
    }
    private boolean CargaCliente() {
        try {
            // The client key is looked up with piDE turned into its decimal text.
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
        } catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
        return oCliente != null;
    }
    private void CargaClasesCLI(){
       pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli,piDE));
    }
    private boolean leePedido(String cpedido, int iejer, String cserie, int icentro, int iemisor, float dnumero) {
        try {
            oPedidosCab = gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oPedidosCab != null;
    }
    private boolean leeArt(String cCodigo, String cDE) {
        try {
            oArticulo = gestorART.leeArt(cCodigo, cDE,true);
        } catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
        return oArticulo != null;
    }
    /**
     * Counts the rows the query returns; it does not read a column value. An empty result gives 0
     * and a failure while iterating gives -1. An exception from rawQuery itself is not caught.
     */
    public int ExecuteScalar(String cQuery){
        int iNum=0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            cursor.close();
            iNum=-1;
        }
        return iNum;
    }
    private void Salida() {
        // The database is closed before its helper. The activity then finishes with RESULT_OK
        // whatever happened before.
        if (db != null)
            db.close();
        myBDAdapter.close();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
    private boolean TienePrese(String cCodigo) {
        // Codes are left-padded to 10 characters before the lookup.
        String s = MdShared.LPAD(cCodigo, 10);
        return gestorART.TienePrese(s);
    }
    /**
     * dVal1 is boxed and is unboxed in the arithmetic, so a null throws NullPointerException.
     */
    private String fFormataCanArt(Float dVal1, float dVal2, int iDigEntero, int iDigDecimal) {
        boolean lNeg = false, lMarca=false;
        // A trailing "*" marks that both quantities were nonzero. The sum is still what gets
        // formatted: 3 and 2 give "5" plus the mark.
        if (dVal1!=0f & dVal2!=0) {
            lMarca=true;
        }
        Float dVal11=dVal1+dVal2;
        if (dVal11 < 0) {
            lNeg = true;
            dVal11 = 0 - dVal11;
        }
        int iEntero = dVal11.intValue();
        // iDigEntero must be 7 or less, or substring throws. The integer part is right-aligned to
        // 7 columns and the first iDigEntero columns are kept, then trimmed and left-padded back
        // to iDigEntero.
        String cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero),7).substring(0, iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = dVal11 - dEntero;
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
        // The fraction is printed with 5 decimals and substring(2) drops the leading "0," or "0.",
        // so iDigDecimal must be 5 or less. Example: 0.25 gives "0,25000", then "25000", and with
        // 2 digits "25".
        String cDecimal1 = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);
        String cResul;
        if (iDigDecimal == 0)
            cResul = cEntero;
        else
            cResul = cEntero + "," + cDecimal1;
            // This check sits outside the else and runs in both branches: the padding is trimmed
            // and a minus sign is put in front.
            if (lNeg) {
                cResul = "-" + cResul.trim();
            }
        if (lMarca) {
            cResul = cResul.trim()+"*";
        }
        return cResul;
    }
    private String fFormataCan(Float dValor, int iDigEntero, int iDigDecimal) {
        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        int iEntero = dValor.intValue();
        String cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero),7).substring(0, iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
        // Same digit limits as fFormataCanArt: at most 5 decimals and at most 7 integer columns.
        String cDecimal1 = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);
        String cResul;
        if (iDigDecimal == 0)
            cResul = cEntero;
        else
            cResul = cEntero + "," + cDecimal1;
        if (lNeg){
            cResul = "-"+cResul.trim();
        }
        return cResul;
    }
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            // The comma becomes a dot, so "1,5" turns into "1.5" and fails parseInt, giving 0. Any
            // non-numeric text also gives 0, so 0 cannot tell bad input from a real zero. A null
            // argument throws.
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }
    private float StringToFloat(String cValor) {
        float iRes;
        try {
            // Accepts either decimal separator: "1,5" and "1.5" both give 1.5f. Unparseable text
            // gives 0.
            iRes = Float.parseFloat(cValor.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }
    private String FloatToString(float dValor, int iDeci) {
        // "%f" always prints six decimals, and the comma is swapped for a dot so the text uses a
        // dot in any locale. Example: 2.5f gives "2.500000".
        String cValor = String.format(Locale.getDefault(), "%f", dValor);
        return cValor.replace(",", ".");
    }
    public void AvisoChulo(String cTitu,String cMensaje,String cMensaje2 )
    {
        // Cannot be cancelled: only Aceptar closes it, and the yes/no buttons are hidden.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        //Quitamos el titulo por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Le pasamos el Layout
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu=(TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa=(TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2=(TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);
        Button btAcep =(Button) customDialog.findViewById(R.id.btAceptar);
        btAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    public void  dialogoAviso(String cTitu,String cMensaje,String cMensaje2, ArtListAdapter adap)
    {
        customDialog3=null;
        customDialog3 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        //Quitamos el titulo por defecto
        customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Le pasamos el Layout
        customDialog3.setCancelable(false);
        customDialog3.setContentView(R.layout.dialgo_avisofi);

        TextView tvTitu=(TextView)customDialog3.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa=(TextView)customDialog3.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2=(TextView)customDialog3.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        ListView lvobje=(ListView)customDialog3.findViewById(R.id.listView1);
        lvobje.setAdapter(adap);

        TextView tvSize=(TextView)customDialog3.findViewById(R.id.textView2);
        // piSize must be set before this call. It is shown as the count, and 0 hides the reference
        // list.
        tvSize.setText("("+piSize+")");

        LinearLayout lyreferencias=(LinearLayout)customDialog3.findViewById(R.id.lyreferencias);
        if (piSize==0){
            lyreferencias.setVisibility(View.GONE);
        }

        LinearLayout lybtAcep=(LinearLayout)customDialog3.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        lvobje.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

                ArtListAdapter artlis=(ArtListAdapter) parent.getAdapter();
                String cArt = artlis.getCodigo(position);
                String cPress = String.valueOf(artlis.getPress(position));

                // Blank codes, blank presentations, the "NOINFO" placeholder and forms opened with
                // ModFicha set are ignored, so those taps do nothing.
                if(!cArt.trim().equals("") && !cPress.trim().equals("") && !cArt.trim().equals("NOINFO") && !plFichaModifica){

                    if (gestorART.Existe(cArt, cPress)) {
                        ComprobarArt(pcShPedido);

                        // plArtRepe is checked right after ComprobarArt runs. A repeated article
                        // gets the NoRepeArt notice and clears plYapulsado instead of opening the
                        // line dialog.
                        if (!plArtRepe){
                            DialogoLin2("", "", 0, 0, cArt, Integer.parseInt(cPress));
                        }
                        else{
                            NoRepeArt();
                            plYapulsado =false;
                        }
                    } else {
                        AvisoChulo("","Articulo no existe","");
                    }
                }
            }
        });
        Button btAcep =(Button) customDialog3.findViewById(R.id.btAceptar);
        btAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores avisoficha, so the next leeParametros loads plYaAviso as true. The field
                // is also set for the current form.
                siAvisoShared(true);
                plYaAviso=true;
                customDialog3.dismiss();
            }
        });
        customDialog3.show();
    }
    private void siAvisoShared(boolean lSiAviso){

        SharedPreferences prefe= getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is saved before the dialog closes.
        prefe.edit().putBoolean("avisoficha", lSiAviso).commit();
    }
    private boolean leeArtDat(String cCodigo, String cDE) {
        try {
            oArtiDat = gestorARTDAT.leer(cCodigo, cDE);
        } catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
        return oArtiDat != null;
    }
    private void AnulaLineaTeleventa(int iLin, int iSub){
        try{
            // Only lines marked "1" as televenta are removed. Renumera runs after QuitaLin so the
            // remaining lines are numbered again. oPedidosLin must already be loaded.
            if (oPedidosLin.getTeleventa().trim().equals("1")){
                gestorPEDLIN.QuitaLin(pcShPedido, iLin, iSub,oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
                gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
