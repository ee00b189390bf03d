/*
 * Shows one client's record from the local SQLite database, picked by the CODIGO and DE extras,
 * and offers buttons to view the client's classes or open web orders. onCreate binds the views and
 * buttons, opens the database, builds the gestores on that handle, and reads preferences, the
 * general record and then the agent, which decide which buttons are visible. rellenarTV then loads
 * the client, turns stored codes into names through lookup queries on the shared db, and fills the
 * message and delivery-address sections. CargaAgente depends on oGeneral from CargaGenerales, and
 * every query depends on AbrirBD having set db. onDestroy closes db and myBDAdapter.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;
import jalvolix.beans.General;

public class FrmInfoCli extends Activity{
	
	/**
	 * Set by leeCliente and null until then or when no client is found; both button handlers read
	 * it at click time.
	 */
	private Cliente           oCli;
	/**
	 * Set in rellenarTV, null when the client has no delivery row; the web orders button passes it
	 * as it stands.
	 */
	private Entrega           oEntrega;
	private Agente            oAgente;
	private General			  oGeneral;
	private GestorCliente     gesCli;
	private GestorEntrega     gestorENT;
	private GestorAgente      gestorAGE;
	private GestorGeneral     gestorGEN;
	/**
	 * Helper and open handle shared by the gestores and by every lookup query in this class.
	 */
	private GestorBD          myBDAdapter;
	private SQLiteDatabase    db; 
	/**
	 * Licence string from the "parametros" preferences, "" when unset.
	 */
	private String            pcShLicencia;
	private Button            btnVerClases;
	private Button			  btWebPedidos;
	private Button			  btSalir;
	private LinearLayout	  lyMensa1;
	private LinearLayout      lyMensa2;
	
	private TextView          tvCod, tvDE, tvNomFis, tvNomCom, tvPers, tvCif, tvNum, tvDom, tvCodPos, tvPob, tvProv, tvTlf1, tvTlf2; 
	private TextView          tvdireccion, tvnumero,tvpoblacion,tvcodpos, tvprovincia, tvNomEnt,  tvCanal, tvEstab, tvAgencia, tvDescuento;
	private TextView          tvFide, tvTipolo, tvTipo, tvSituacion, tvRegimen, tvTarifa, tvFormaP, tvHorario;
	private TextView		  tvDescuentoMerc, tvFinanciacion;
	String                    pcResp;
	private TextView		  tvMensa;
	/**
	 * From the "tieneWS" preference; while false, both optional buttons stay hidden.
	 */
	private boolean           plWebService = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.pantalla_infocli);
	    
	    tvCod      = (TextView)findViewById(R.id.textView2); 
	    tvDE       = (TextView)findViewById(R.id.textView4);
	    tvNomFis   = (TextView)findViewById(R.id.textView6);
	    tvNomCom   = (TextView)findViewById(R.id.textView8);
	    tvPers     = (TextView)findViewById(R.id.textView10);
	    tvCif      = (TextView)findViewById(R.id.textView12);
	    tvNum      = (TextView)findViewById(R.id.textView14);
	    tvDom      = (TextView)findViewById(R.id.textView15);
	    tvCodPos   = (TextView)findViewById(R.id.textView17);
	    tvPob      = (TextView)findViewById(R.id.textView19);
	    tvProv     = (TextView)findViewById(R.id.textView21);
	    tvTlf1     = (TextView)findViewById(R.id.textView23);
	    tvTlf2     = (TextView)findViewById(R.id.textView25);
	    tvHorario  = (TextView)findViewById(R.id.tvHora);
	    
	   	tvdireccion  = (TextView)findViewById(R.id.actvRuta); 
	    tvnumero     = (TextView)findViewById(R.id.tvnumero); 
	    tvpoblacion  = (TextView)findViewById(R.id.tvpoblacion); 
	    tvcodpos     = (TextView)findViewById(R.id.tvcodpos); 
	    tvprovincia	 = (TextView)findViewById(R.id.tvprovincia); 
	    tvNomEnt	 = (TextView)findViewById(R.id.tvNombreEnt);
	    tvCanal      = (TextView)findViewById(R.id.tvCanal);
	    tvEstab      = (TextView)findViewById(R.id.tvEstab);
	    tvFide       = (TextView)findViewById(R.id.tvFidelizacion);
	    tvTipolo     = (TextView)findViewById(R.id.tvTipologia);
	    tvAgencia    = (TextView)findViewById(R.id.tvAgencia);
	    tvTipo       = (TextView)findViewById(R.id.tvTipo);
	    tvSituacion  = (TextView)findViewById(R.id.tvSitu);
	    tvRegimen    = (TextView)findViewById(R.id.tvRegi);
	    tvTarifa     = (TextView)findViewById(R.id.tvTarifa);
	    tvFormaP     = (TextView)findViewById(R.id.tvFP);
	    tvDescuento    = (TextView)findViewById(R.id.tvdescuento);
	    tvDescuentoMerc= (TextView)findViewById(R.id.tvdescuentomerc);
	    tvFinanciacion = (TextView)findViewById(R.id.tvFinanciacion);
	    lyMensa1     = (LinearLayout)findViewById(R.id.lyMensa1);
	    lyMensa2     = (LinearLayout)findViewById(R.id.lyMensa2);
	    tvMensa      = (TextView)findViewById(R.id.tvMensa);
	    
	    
	    //Boton Lanza Web Pedidos
	  	btWebPedidos = (Button)findViewById(R.id.btnWebPedidos);
	  	// The licence, client and delivery objects are read when the button is clicked, so they
	  	// carry what rellenarTV loaded.
	  	btWebPedidos.setOnClickListener(new View.OnClickListener(){
	  		public void onClick(View v) {
	  			Intent intent= new Intent( getApplicationContext(), FrmWebPedidos.class);
	  			Bundle bundle = new Bundle();
	  			bundle.putString("licencia", pcShLicencia);
	  			bundle.putSerializable("cliente", oCli);
	  			bundle.putSerializable("dirEntrega", oEntrega);
	  			intent.putExtras(bundle);
	  			startActivity(intent);
	  		}
	  	});
	  	btnVerClases = (Button)findViewById(R.id.btnVerClases);
	  	btnVerClases.setOnClickListener(new View.OnClickListener(){
	  		public void onClick(View v) {
	  			// No client was loaded, so there is nothing to open classes for.
	  			if (oCli == null) return;
	  			Intent intent= new Intent( getApplicationContext(),  FrmClasesCli.class);
	  			Bundle bundle = new Bundle();
	  			// FrmClasesCli receives the client code and delegation number.
	  			bundle.putString("codigo", oCli.getCodigo());
	  			bundle.putInt("delegacion", oCli.getDE());
	  			intent.putExtras(bundle);
	  			startActivity(intent);
	  		}
	  	});
	  	
	  	btSalir = (Button)findViewById(R.id.btnSalir);
	  	btSalir.setOnClickListener(new View.OnClickListener(){
	  		public void onClick(View v) {
	  			finish();
	  		}
	  	});
		
	  	// Si la BD existe
	  	if (AbrirBD()){
	  		// The order matters: the gestores need db from AbrirBD, leeParametros sets the flags
	  		// tested just below, and CargaAgente uses the agent code from oGeneral.
	  		CargaGestores();
	  		leeParametros();
	  		CargaGenerales();
	  		CargaAgente();
	  		//lanzar Web Pedidos solo para algunas licencias
	        if  (plWebService){
	        	// The character at index 21 of the agent's cVarWS string turns the classes button
	        	// on; a missing agent hides it. substring throws if cVarWS is shorter than 22
	        	// characters.
	        	if (oAgente != null && oAgente.getcVarWS().substring(21,22).trim().equals("1")){
	        		btnVerClases.setVisibility(View.VISIBLE);
	        	}else{
	        		btnVerClases.setVisibility(View.GONE);
	        	}
	            // Never null here, because leeParametros defaults the licence to "".
	            if (pcShLicencia.equals("CML")){
	            	btWebPedidos.setVisibility(View.VISIBLE);
	            }else{
	              btWebPedidos.setVisibility(View.GONE);
	            }
	        }else{
	        	//Licencia no habilitada Web Servicios
	        	btnVerClases.setVisibility(View.GONE);
		    	btWebPedidos.setVisibility(View.GONE);
	        }
	  	}else{
	  		Aviso("No existe BD");
	  	}
	  	
	  	// Runs whether or not the database opened; if it did not, the client read fails and
	  	// rellenarTV shows its own notice.
	  	rellenarTV();
	}
	
	
	@Override
	protected void onDestroy() {
		// AbrirBD assigns the helper before asking for the database, so the helper can exist while
		// db is null; both are checked separately.
		if (db != null && db.isOpen()){
			db.close();
		}
		if (myBDAdapter != null){
			myBDAdapter.close();
		}
		super.onDestroy();
	}
	
	private void rellenarTV(){
		String cMensa;
		try{
			//Leemos del Bundle los parametros enviados
			Bundle bundle  = this.getIntent().getExtras();
			String cCodigo = bundle.getString("CODIGO");
			// getInt gives 0 when "DE" is missing; the value goes to the gestor as text.
			Integer   iDE  = bundle.getInt("DE");
			 
			// The boolean result is not checked: when no client is found, oCli is null and the
			// next line throws into the catch below.
			leeCliente(cCodigo,String.valueOf(iDE));
			 
			tvCod.setText(oCli.getCodigo().trim());
			// Delegation is zero-padded to three digits, so 7 shows as "007".
			tvDE.setText(String.format(Locale.getDefault(), "%03d", oCli.getDE()));
			tvNomFis.setText(oCli.getNomFis());
			tvNomCom.setText(oCli.getNomCom());
			tvPers.setText(oCli.getPersona());
			tvCif.setText(oCli.getCif());
			tvNum.setText(oCli.getNumero());
			tvDom.setText(oCli.getDomicilio());
			tvCodPos.setText(oCli.getCodPos());
			tvPob.setText(oCli.getPoblacion());
			tvProv.setText(oCli.getProvincia());
			tvTlf1.setText(oCli.getTelefono1());
			tvTlf2.setText(oCli.getTelefono2());
			// Each code is resolved by a lookup method that returns "" when no row matches or the
			// query fails.
			tvCanal.setText(Canal(oCli.getCanal()));
			tvEstab.setText(Establecimiento(oCli.getEstab()));
			tvFide.setText(Fidelizacion(oCli.getFideliza()));
			tvTipolo.setText(Tipologia(oCli.getTipologia()));
			tvAgencia.setText(Agencia(oCli.getAgencia()));
			tvTipo.setText(TipoCli(oCli.getTipoCli()));
			tvSituacion.setText(Situacion(oCli.getSiTu()));
			tvRegimen.setText(Regimen(oCli.getRegimen()));
			tvTarifa.setText(Integer.toString(oCli.getTarifa()));
			tvFormaP.setText(FormaP(oCli.getForPag()));
			tvDescuento.setText(Float.toString(oCli.getDto()));
			tvDescuentoMerc.setText(Float.toString(oCli.getdCliDtoMer()));
			tvHorario.setText(Horario(oCli.getcMAper(),oCli.getcMCier(),oCli.getcTAper(),oCli.getcTCier()));
			
			//Mensaje por cliente
			cMensa =  TieneMensa(oCli.getCodigo(),oCli.getDE());
			// An empty message hides both message layouts; otherwise the text fills tvMensa.
			if (!cMensa.trim().equals("")){
			  tvMensa.setText(cMensa);
			}else{
			  lyMensa1.setVisibility(View.GONE);;
			  lyMensa2.setVisibility(View.GONE);;	
			}
			
			// Leemos de la BD los datos de entrega del cliente segun su codigo y delegacion(DE)
			if ((oEntrega=gestorENT.lee(oCli.getCodigo(),String.valueOf(oCli.getDE()))) != null){
				// Shown as sigla and domicilio joined by "/".
				tvdireccion.setText(oEntrega.getSigla()+"/"+oEntrega.getDomicilio());
				tvnumero.setText(oEntrega.getNumero());
				tvpoblacion.setText(oEntrega.getPobla());
				tvcodpos.setText(oEntrega.getCodPos());
				tvprovincia.setText(oEntrega.getProvincia());
				tvNomEnt.setText(oEntrega.getNombre());
			}else{
				tvdireccion.setText("");
				tvnumero.setText("");
				tvpoblacion.setText("");
				tvcodpos.setText("");
				tvprovincia.setText("");
				tvNomEnt.setText("");
			}
			
		}catch (Exception e){
			// Any failure in this method, such as missing extras or a missing client, shows this
			// notice; labels filled before the failure keep their text.
			Aviso("No existe Base de Datos");
	  	}
	}
	
	//Comprobar si tiene mensaje
	private String TieneMensa(String cCli, int iDE){
		String cRes = "";
		
		// Reopening builds a new helper and handle, but the gestores created earlier keep the old
		// db.
		if (db == null || !db.isOpen()){
			AbrirBD();
		}
		// The client code is bound as a parameter, while the delegation is written into the SQL as
		// a decimal integer.
		String cQuery = "SELECT fcMensaje FROM Mensajes WHERE Mensajes.fcMenCodigo = ? AND Mensajes.fiMenDirecc = "+ String.format(Locale.getDefault(), "%d", iDE);
		Cursor cursor = this.db.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
		try{
		   // When several rows match, the loop keeps the last row's message.
		   if (cursor.moveToFirst()){
			  do{
				 cRes = cursor.getString(0);
			  }while(cursor.moveToNext());
		   }
		   cursor.close();
		}catch (Exception e){
		   cursor.close();
		}
		return cRes;
	}
	
	//Recoge los datos obtenidos de la BD = Codigo de cliente y Delegacion
	private boolean leeCliente(String cCodigo, String cDE){
		try {
			// Returns false both when the gestor throws and when it finds no client.
			oCli = gesCli.leeCliente(cCodigo,cDE);
		}catch(Exception e){
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return (oCli != null);
	}
	
	//Abrir la Base de datos
	public boolean AbrirBD()
	{
		try  {
			// Each call creates a new helper and replaces db; the result is true only when a
			// writable database is obtained.
			myBDAdapter = new GestorBD(this);
			db=myBDAdapter.getWritableDatabase();
		}catch (Exception e) { 
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show(); 	    	
			return false;
		} 
		return true;  
	}
	
	//Cargamos los Gestores necesarios
	private void CargaGestores(){
		// All four gestores share one db handle, so this must follow a successful AbrirBD.
		gesCli       = new GestorCliente(db);
		gestorENT    = new GestorEntrega(db);
		gestorAGE    = new GestorAgente(db);
		gestorGEN    = new GestorGeneral(db);
	}
	
	//Mensaje  sin respuesta
	public void Aviso(String cMensaje){
		pcResp = ""; 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Norvalia)");
		builder.setMessage(cMensaje);
		// Not cancellable, so the user must press the button to close it.
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener(){
                   public void onClick(DialogInterface dialog, int id) {
                      pcResp = "";
                      dialog.cancel();
                      dialog.dismiss(); 
                   }
		});
		AlertDialog dialog = builder.create();
		dialog.show();
    }
	
	//Obtener Nombre del canal (denominacion)
	private String Canal(int iCanal){
		String cQuery;
		String cRes = "";
		Cursor c;
		
		try{
		  // The code is concatenated into the SQL; the first matching row's name is returned, or
		  // "" when there is none.
		  cQuery = "SELECT fcCanDenominacion FROM CANAL WHERE fiCanCanal = "+iCanal;
		  c = db.rawQuery(cQuery, null);
		  if (c.moveToFirst()){
			cRes = c.getString(0);
		  }	
		  c.close();
		}catch(Exception e){
		   Toast.makeText(this, "Canal() "+e.getMessage(), Toast.LENGTH_LONG).show();
		} 
		
		return cRes;
	}
	
	//Obtener Nombre del Establecimiento (denominacion)
	private String Establecimiento(int iEstab){
		String cQuery;
		String cRes = "";
		Cursor c;
		
		try{
		  // Same pattern as Canal: the first row's name, or "" when no row matches or the query
		  // fails.
		  cQuery = "SELECT fcEstNombre FROM ESTAB WHERE fiEstCod = "+iEstab;
		  c = db.rawQuery(cQuery, null);
		  if (c.moveToFirst()){
			cRes = c.getString(0);
		  }	
		  c.close();
		}catch(Exception e){
		   Toast.makeText(this, "Establecimiento() "+e.getMessage(), Toast.LENGTH_LONG).show();
		} 
		
		return cRes;
	}
	
	//Obtener Nombre de la agencia (denominacion)
	private String Agencia(int iAgencia){
		String cQuery;
		String cRes="";
		Cursor c;
		
		try{
			// The catch also resets the result to "", so a failure never returns partial text.
			cQuery = "SELECT fcAgTDenominacion FROM AGENCIAS WHERE fiAgTAgencia = "+iAgencia;
			c = db.rawQuery(cQuery, null);
			if (c.moveToFirst()){
				cRes = c.getString(0);
		    }
			c.close();
		}catch(Exception e){
		   Toast.makeText(this, "Agencia() "+e.getMessage(), Toast.LENGTH_LONG).show();
		   cRes = "";
		} 
		
		return cRes;
	}
	
	//Obtener nombre de Fidelizacion (denominacion)
	private String Fidelizacion(int iFide){
		String cQuery;
		String cRes="";
		Cursor c;
		
		try{
		  // The first matching row's name is returned; a query error toasts and gives "".
		  cQuery = "SELECT fcFidDenominacion FROM FIDE WHERE fiFidFidelizacion = "+iFide;
          c = db.rawQuery(cQuery, null);
          if (c.moveToFirst()){
        	cRes = c.getString(0);
          }
          c.close();
		}catch(Exception e){
		   Toast.makeText(this, "Fidelizacion() "+e.getMessage(), Toast.LENGTH_LONG).show();
		   cRes = "";
		} 
		return cRes;
	}
	
	//Obtener nombre de Tipologia (denominacion)
	private String Tipologia(String cTipolo){
		String cQuery;
		String cRes = "";
		Cursor c;
		
		try{
		  // The stored code is trimmed in SQL, but the argument is not; String.valueOf turns a
		  // null code into the text "null".
		  cQuery = "SELECT fcTipDenominacion FROM TIPOLOGIA WHERE trim(fcTipTipologia) = ?";
		  c = db.rawQuery(cQuery, new String[]{String.valueOf(cTipolo)});
		  if (c.moveToFirst()){
			 cRes = c.getString(0);
		  }
		  c.close();
		}catch(Exception e){
		   Toast.makeText(this, "Tipologia() "+e.getMessage(), Toast.LENGTH_LONG).show();
	    } 
		return cRes;
	}
	
	//Obtener tipo Cliente
	private String TipoCli(int iTipo){
		String cRes = "";
		
		// Codes 1 to 9 map to fixed labels, for example 4 gives "Comodin"; any other value returns
		// "".
		if (iTipo == 1){
			cRes = "Persona fisica";
		}else	if (iTipo == 2){
			cRes = "Sociedad";
		}else if (iTipo == 3){
			cRes = "Entidad publica";
		}else if (iTipo == 4){
			cRes = "Comodin";
		}else if (iTipo == 5){
			cRes = "Potencia";
		}else if (iTipo == 6){
			cRes = "Extranjero";
		}else if (iTipo == 7){
			cRes = "Intracomunitario";
		}else if (iTipo == 8){
			cRes = "Empresa de leasing";
		}else if (iTipo == 9){
			cRes = "Detall"; 
		}
		return cRes;
	}
	
	// Obtener Situacion cliente   0.Inactivo  1.Activo  2.Baja
	private String Situacion(String cSitu){
		String cRes = "";
		try{
			// Values are trimmed, so " 1" gives "Activo"; an unknown code gives "", and a null
			// code throws into the catch, which toasts and returns "".
			if (cSitu.trim().equals("1")){
				cRes = "Activo";
			}else if (cSitu.trim().equals("2")){
				cRes = "Baja";
			}else if (cSitu.trim().equals("0")){
				cRes = "Inactivo";
			}
		}catch(Exception e){
		   Toast.makeText(this, "Situacion() "+e.getMessage(), Toast.LENGTH_LONG).show();
		} 
		return cRes;
	}
	
	//Obtener nombre del regimen (texto)
	private String Regimen(int iRegimen){
		String cQuery;
		String cRes = "";
		Cursor c;
		
		try{
		  // The first matching row's text is returned, or "" when none matches.
		  cQuery = "SELECT fcRegTex FROM REGIMEN WHERE fiRegCod = "+iRegimen;
		  c = db.rawQuery(cQuery, null);
		  if (c.moveToFirst()){
			cRes = c.getString(0);
		  }	
		  c.close();
		}catch(Exception e){
		   Toast.makeText(this, "Regimen() "+e.getMessage(), Toast.LENGTH_LONG).show();
		} 
		
		return cRes;
	}
	
	// Obtiene Forma de Pago (nombre)
	private String FormaP(int iFormap){
		String cQuery;
		String cRes = "";
		Cursor c;
		
		try{
		  // The payment method name comes from the first matching row, or "" when none matches.
		  cQuery = "SELECT fcFopNombre FROM FORPAGO WHERE fiFopCodigo = "+iFormap;
		  c = db.rawQuery(cQuery, null);
		  if (c.moveToFirst()){
			cRes = c.getString(0);
		  }	
		  c.close();
		}catch(Exception e){
		   Toast.makeText(this, "FormaP() "+e.getMessage(), Toast.LENGTH_LONG).show();
		} 
		
		return cRes;
	}
	//Obtiene los horarios (apertura y cierre)
	private String Horario(String cMAper, String cMCier, String cTAper, String cTCier){
		String cRes="";
		String  cManana="";
	    String  cTarde="";
		try{
			// Nothing is shown when all four times are "00" or all four are blank.
			if ((cMAper.trim().equals("00")&& cMCier.trim().equals("00")&& cTAper.trim().equals("00")&& cTCier.trim().equals("00"))||(cMAper.trim().equals("")&& cMCier.trim().equals("")&& cTAper.trim().equals("")&& cTCier.trim().equals(""))){
				cManana = "";
				cTarde  = "";	
		    }else{
			   // The morning part is skipped only when both times are "00"; any other value goes
			   // to substring, which needs at least four characters.
			   if (cMAper.trim().equals("00") && cMCier.trim().equals("00")){
			     cManana = "";
			   }else{
			     // Times are HHMM text: "0900" and "1330" give "(09:00 - 13:30) / ", and with
			     // "1600" and "2000" the full result is "(09:00 - 13:30) / (16:00 - 20:00)".
			     cManana = "("+cMAper.substring(0,2)+":"+cMAper.substring(2,4)+" - "+cMCier.substring(0,2)+":"+cMCier.substring(2,4)+") / ";
			   }
			   if (cTAper.trim().equals("00") && cTCier.trim().equals("00")){
				   cTarde = "";
			   }else{
				   cTarde = "("+cTAper.substring(0,2)+":"+cTAper.substring(2,4)+" - "+cTCier.substring(0,2)+":"+cTCier.substring(2,4)+")";
			   }
			   cRes = cManana + cTarde;
		    }
		}catch (Exception e){
		}
		// Any exception above, such as a null or short time, leaves the result "", even when one
		// half was valid.
		return cRes;
	}
	
	// Recuperamos los valores de PREFERENCE para ver si tiene la opcion de Ver Clases y realizar Pedidos web
	public void leeParametros(){
		// Reads the private "parametros" preferences; defaults are "" for the licence and false
		// for web services.
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE); 
		
		pcShLicencia = prefe.getString("licencia", "");
		
		plWebService = prefe.getBoolean("tieneWS", false);
		
	}
	
	//Obtiene la informacion general
	private boolean CargaGenerales(){
		try {
			// Returns false only when reading throws; a null result still returns true, and
			// CargaAgente then fails on oGeneral.getAge().
			oGeneral = gestorGEN.leeGeneral();
		}catch(Exception e){
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	//Obtiene la informacion del agente
	private boolean CargaAgente(){
		try {
			// The agent is looked up by the agent code from the general record; true only when an
			// agent is found.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		}catch(Exception e){
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return (oAgente != null);
	}
}
