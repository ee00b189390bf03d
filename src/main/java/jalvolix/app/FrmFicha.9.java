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

public class FrmFicha extends Fragment implements View.OnClickListener,ScrollViewListener,ArtiDialogFragment.onSubmitListener{
	private String pcCli, pcClasesCLI;
	private boolean plFichaModifica, plTieneWS ;	//TERMINAL DESBLOQUEADO PARA MODIFICAR FICHA
	private int piDE;
	private static String pcShURL, pcShPedido, pcShLicencia,pcShEmpresa, pcshDelegacion;
	private static int piSize=0;
	private int piDeciPre, piDeciDto, piDeciCan ;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;
	private GestorArt gestorART;
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorTmpIvas gestorTMPIVAS;
	private GestorOfertas gestorOFERTA;
	private GestorPromExt gestorPROMEXT;
	private GestorAuditoria gestorAUDI;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private GestorResiduos gestorTR;
	private GestorOrdRutas gestorORDRUT;
	private GestorNECli gestorNECli;
	private GestorAlmacen gestorALMA;
	private GestorRenta gestorRENTA;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorAlmaWW gestorALMAWW;
	private GestorAlmaWWTRZ gestorALMAWWTRZ;
	private GestorTmpONE gestorONE;
	private GestorArtiDat gestorARTDAT;
	private General oGeneral;
	private Agente oAgente;
	private Cliente oCliente;
	private Articulo oArticulo;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private ArtiDat oArtiDat;
	private TabRenta oTabRenta;
	private boolean plshServicioGPS, plYaAviso, plArtRepe;
	private Dialog customDialog3=null, customDialog=null ;
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	
	/**
	 * Keeps the keyboard hidden for the window and also closes it for the focused view. With no
	 * focused view only the window mode changes.
	 */
	public void OcultaTeclado(){
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);        
		InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		View cur_focus = getActivity().getCurrentFocus(); 
		if(cur_focus!=null){
			inputManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0); 
		}	   	
	}
	
	public boolean AbrirBD(){ // false mal, true bien
		try{
			myBDAdapter = new GestorBD(getActivity());
			db= myBDAdapter.getWritableDatabase() ;
			return true;
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Must run after AbrirBD, since every gestor is built on db. If one constructor fails, the
	 * later ones stay null.
	 */
	private void CargaGestores(){
		try{
			gestorGEN= new GestorGeneral(db) ;
			gestorAGE= new GestorAgente(db) ;
			gestorCLI = new GestorCliente(db) ;
			gestorNECli = new GestorNECli(db) ;
			gestorART = new GestorArt(db) ;
			gestorPEDCAB=new GestorPedCAB(db ) ;
			gestorPEDLIN=new GestorPedLIN(db) ;
			gestorPEDLINTRZ=new GestorPedLinTRZ(db) ;
			gestorTMPIVAS=new GestorTmpIvas(db) ;
			gestorOFERTA= new GestorOfertas(db) ;
			gestorPROMEXT=new GestorPromExt(db) ;
			gestorTR= new GestorResiduos(db) ;
			gestorAUDI= new GestorAuditoria(db) ;
			gestorAUDIGPS= new GestorAuditoriaGPS(db) ;
			gestorORDRUT=new GestorOrdRutas(db);
			gestorALMA=new GestorAlmacen(db);
			gestorALMATRZ=new GestorAlmacenTRZ(db);
			gestorALMAWW=new GestorAlmaWW(db);
			gestorALMAWWTRZ=new GestorAlmaWWTRZ(db);
			gestorONE=new GestorTmpONE(db) ;
			gestorARTDAT=new GestorArtiDat(db);
			gestorRENTA=new GestorRenta(db);
		}
		catch(Exception e){
			Toast.makeText(getActivity(), ""+e, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void leeParametros(){
		SharedPreferences prefe =  getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcShEmpresa=prefe.getString("empresa", "");
		pcshDelegacion=prefe.getString("delegacion", "0");
		plshServicioGPS=prefe.getBoolean("sdGPS", false);
		pcShLicencia=prefe.getString("licencia", "");
		plYaAviso=prefe.getBoolean("avisoficha", false);
		plFichaModifica=prefe.getBoolean("ModFicha", false);
		pcShURL ="http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
		plTieneWS=prefe.getBoolean("tieneWS", false);
	}

	private boolean CargaGenerales(){
		try{
			oGeneral = gestorGEN.leeGeneral() ;
			piDeciCan = oGeneral.getDeciCan() ;
			piDeciDto = oGeneral.getDeciDto() ;
			piDeciPre = oGeneral.getDeciPre() ;
			return true;
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Needs CargaGenerales first, because the agent code comes from oGeneral.
	 */
	private boolean CargaAgente(){
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());

		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oAgente!=null)
		{
			return true;
		}
		else
			return false;
	}
	
	private void CargaTabRenta(){
		try{
			if (gestorRENTA.HayTabla()){
				oTabRenta = gestorRENTA.leeTabRenta();
			}

		}
		catch(Exception e){
			Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}	
	
	private boolean CargaCliente(){
		try{
			// codigo de cliente
			oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));

		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oCliente!=null)
		{      
			return true;
		}
		else
			return  false;
	}

	private void CargaClasesCLI(){
		pcClasesCLI=gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
	}
	
	private boolean leePedido(String cpedido,int iejer,String cserie,int icentro,int itermi,float dnume){
		try{ 
			oPedidosCab=gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, itermi, dnume);	
		}
		catch(Exception e){
			Toast.makeText(getActivity(), ""+e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oPedidosCab!=null)
			return true;
		else
			return false;
	}
	
	private boolean leeArt(String cCodigo,String cDE){
		try{ 
			oArticulo=gestorART.leeArt(cCodigo,cDE,true) ;	
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oArticulo!=null)
			return true;
		else
			return false;
	}
	
	/**
	 * Counts the rows the query returns rather than reading a value; -1 means an error while
	 * stepping the cursor. An exception from rawQuery itself is not caught here.
	 */
	public int ExecuteScalar(String cQuery){
		Cursor c = db.rawQuery(cQuery, null);
		int iNumero;
		try {
			iNumero = 0;
			if (c.moveToFirst()) {
				do {
					iNumero = iNumero + 1;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			c.close();
			iNumero = -1;
		}
		return iNumero;
	}
	
	/**
	 * The database is closed before its helper. The activity then returns RESULT_OK and finishes.
	 */
	private void Salida() {
    	if(db!=null){
    		db.close();
    	}
    	myBDAdapter.close();
    	getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
	        
    }

	/**
	 * Article codes are passed to TienePrese padded to width 10 by LPAD.
	 */
	private boolean TienePrese(String cCodigo){
		String scodigo=MdShared.LPAD(cCodigo, 10);
		
		return gestorART.TienePrese(scodigo);
	}

	/**
	 * Worked example with iDigDecimal 2: 12.5 gives fraction 0.5, "%.5f" gives "0,50000" or
	 * "0.50000" by locale, and substring(2) drops the "0" and the separator, whichever it is,
	 * leaving "50". iDigEntero above 7 or iDigDecimal above 5 makes substring throw.
	 */
	private String fFormataCan(Float dValor, int iDigEntero, int iDigDecimal) {
		boolean lNeg = false;
		int iEntero;
		float dEntero;
		float dDecimal;
		String cEntero;
		String cDecimal1;
		String cResul;
		String cDecimal;
		
		// The sign is dropped here and put back at the end as "-" before the trimmed text, so the
		// digit logic only sees non-negative values.
		if (dValor<0){
			lNeg = true;
			dValor = 0-dValor;
		}

		iEntero = dValor.intValue();
		cEntero = String.format(Locale.getDefault(), "%7d", iEntero);
		cEntero = MdShared.RPAD(cEntero, 7);
		cEntero = cEntero.substring(0, iDigEntero);
		cEntero = cEntero.trim();
		cEntero = MdShared.LPAD(cEntero, iDigEntero);
		dEntero = iEntero;
		dDecimal = dValor - dEntero;
		cDecimal = String.format(Locale.getDefault(), "%.5f",dDecimal);
		cDecimal = cDecimal.substring(2, cDecimal.length());
		cDecimal = MdShared.RPAD(cDecimal, 5);
		cDecimal1 = cDecimal.substring(0, iDigDecimal);

		// The output separator is always ",", whatever the locale.
		if (iDigDecimal==0) {
			cResul = cEntero;
		}  else {
			cResul = cEntero + "," + cDecimal1;
		}

		if (lNeg){
			cResul = "-" + cResul.trim();
		}
		return cResul;
	}
	
	/**
	 * Commas become dots first, so "1,5" turns into "1.5", which parseInt rejects, giving 0. Any
	 * unparseable text also gives 0; a null cValor throws.
	 */
	private int StringToInteger(String cValor){
		int iRes;
		try
		{
			iRes = Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Accepts either "1,5" or "1.5" as 1.5; unparseable text gives 0.
	 */
	private float StringToFloat(String cValor){
		float iRes;
		try
		{
			iRes = Float.parseFloat(cValor.trim().replace(",", "."));
			return iRes;
		}
		catch(NumberFormatException e)
		{
			return (float) 0.00;
		}
	}
			
			
	/**
	 * "%f" always writes six decimals, e.g. 1.5 gives "1.500000", and a locale comma is turned
	 * into a dot.
	 */
	private String FloatToString(float dValor, int iDeci){
		return String.format(Locale.getDefault(), "%f", dValor).replace(",", ".");		
	}

	/**
	 * Not cancellable, so the only way out is the Aceptar button. The Yes/No row is hidden.
	 */
	public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2){
		customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		LinearLayout lybtYN = (LinearLayout) customDialog
				.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog
				.findViewById(R.id.lyBtAcep);  
		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar); 
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
			}
		});
		
		customDialog.show();
	}
	
public void dialogoAviso(String cTitu, String cMensaje, String cMensaje2, ArtListAdapter adap){
		
		customDialog3 = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog3.setCancelable(false);
		customDialog3.setContentView(R.layout.dialgo_avisofi);
		TextView tvTitu = (TextView) customDialog3.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog3.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog3.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		
		final ListView lvobje = (ListView) customDialog3
				.findViewById(R.id.listView1);
		
		 lvobje.setAdapter(adap);
		 
		 TextView tvSize = (TextView) customDialog3
					.findViewById(R.id.textView2);
		 tvSize.setText("("+piSize+")");
		 
		 LinearLayout lyreferencias = (LinearLayout) customDialog3
					.findViewById(R.id.lyreferencias);
		 
		 // With no entries the references block is hidden, though the count "(0)" is still set.
		 if(piSize==0){
			 lyreferencias.setVisibility(View.GONE);
		 }
		 
		LinearLayout lybtAcep = (LinearLayout) customDialog3
				.findViewById(R.id.lyBtAcep);
		 
		tvMensa.setText(cMensaje);

		lybtAcep.setVisibility(View.VISIBLE);    
		
		lvobje.setOnItemClickListener(new AdapterView.OnItemClickListener( )
        {
			public void onItemClick (AdapterView<?> parent, View arg1, int position ,long id ) 
			{
				ArtListAdapter artlis=(ArtListAdapter) parent.getAdapter();
				
				String cArt= artlis.getCodigo(position);
				String cPress=String.valueOf(artlis.getPress(position));
				
				// Taps only act when both the code and the presentation are non-empty and the
				// terminal is not unlocked to modify the ficha.
				if(!cArt.trim().equals("") &&!cPress.trim().equals("") ){
					if (!plFichaModifica){
						if (gestorART.Existe(cArt,cPress)){   
							
								// plArtRepe is read right after this call, so ComprobarArt must
								// set it before the choice below.
								ComprobarArt(pcShPedido);
								
								if(!plArtRepe){
									// cPress must hold an integer text, or parseInt throws here.
									DialogoLin2("", "",  0, 0,cArt,Integer.parseInt(cPress));
								}else{
									NoRepeArt();
								}
								
					    }
					    else{
					    	AvisoChulo("", "Articulo no existe", "");
				    	}
					}
				}
            }
        });
		
		Button btAceptar = (Button) customDialog3
				.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Storing true means leeParametros loads plYaAviso as true next time. The field is
				// set too, so this session also sees it.
				siAvisoShared(true);
				plYaAviso=true;
				customDialog3.dismiss();
			}
		});
		
		customDialog3.show();
	}
	
	private void siAvisoShared(boolean lSiAviso){
		SharedPreferences prefe =  getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the dialog closes.
		prefe.edit().putBoolean("avisoficha", lSiAviso).commit();
	}
	
	private boolean leeArtDat(String cCodigo,String cDE){
		try{ 
			oArtiDat=gestorARTDAT.leer(cCodigo,cDE) ;	
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oArtiDat!=null)
			return true;
		else
			return false;
	}

	/**
	 * Acts only on lines whose televenta flag is "1". After the line is removed, the remaining
	 * lines of the same order are renumbered. oPedidosLin must already be loaded; failures are
	 * only shown as a toast.
	 */
	private void AnulaLineaTeleventa(int iLin, int iSub){
		try{
			if(oPedidosLin.getTeleventa().trim().equals("1")){
				gestorPEDLIN.QuitaLin(pcShPedido, iLin, iSub, oPedidosLin.getEje(), oPedidosLin.getSer(), 
						oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
				gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(), oPedidosLin.getSer(), 
						oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
				
			}
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
