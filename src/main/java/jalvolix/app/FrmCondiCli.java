/*
 * Android screen that gathers the special conditions, offers and promotions that apply to one
 * client, delivery address and article classification, and lets the user pick one of them.
 * onCreate calls ObtenerArticulos, which reads the intent extras, builds the list of allowed
 * types, opens the database and loads the general, agent and client records. It then starts the
 * Hilo task, which empties TmpFichArti and runs LeeCondiciones, then LeeCondicionesOFE, then
 * LeeCondicionesPRE when two flag characters are "1". These write rows tagged "T", "A" and "P",
 * which are read back into Lista_articulo and shown in the list. The readers share fields such as
 * pcArt, pcPress, pcDescripcion and piTamanio as per-row scratch state, so they must run one after
 * another. Tapping a row returns its article code and presentation with result code 102.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jalvolix.adapters.ArtCondiAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.beans.Agente;
import jalvolix.beans.ArtiCondi;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Ofertas;
import jalvolix.beans.PromExt;

public class FrmCondiCli extends Activity{
 
    /**
     * List of condition rows. It is assigned in ObtenerArticulos, which must run before onCreate
     * attaches the click listener to it, and it gets an adapter only in refreshArticleList.
     */
    private ListView li;
 
    private Button btCancelar;
    private TextView tvCod;
    Spinner spOrdena;
    /**
     * Filled on the worker thread by Hilo.doInBackground from the TmpFichArti rows, then wrapped
     * in an adapter on the UI thread. It is only appended to, never cleared here.
     */
    private final ArrayList<ArtiCondi> Lista_articulo = new ArrayList<>();	
  
	/**
	 * Message dialog built again on each AvisoChulo call. Its only button finishes the activity.
	 */
	private Dialog customDialog = null;
		  	  		
  	/**
  	 * Database helper created in AbrirBD. Salida closes it together with db.
  	 */
  	private GestorBD myBDAdapter;
	/**
	 * Single database handle shared by every reader and every Gestor object. Reabre reopens it if
	 * it is null or has been closed.
	 */
	private SQLiteDatabase db;
    /**
     * Shown by Hilo.onPreExecute and dismissed in onPostExecute, so it covers the whole background
     * load.
     */
    private ProgressDialog progress;

	
	// Parametros de Llamada

		private String pcCli;
		/**
		 * Delivery address number of the client. The SQL filters also accept stored rows whose
		 * address field is 1000, besides this value.
		 */
		private int piDE;
		/**
		 * Classification of the article line being priced. In LeeCondicionesOFE and
		 * LeeCondicionesPRE a zero value adds no filter for that field, so offers of any value
		 * pass.
		 */
		private int piDivi;
		private int piFam;
		private int piSubf;
		private int piGru;
		private int piSecc;
		private int piFab;
		private int piMarca;
		/**
		 * Route codes that every reader compares against the tables' route columns.
		 */
		private int piRutaRep;
		private int piRutaMov;
		
		/**
		 * One flag per condition type taken from the intent. ObtenerArticulos turns these flags
		 * into listaTiposPermitidos, which gates every insert in the readers.
		 */
		private boolean plCondi1;
		private boolean plCondi2;
		private boolean plCondi3;
		private boolean plCondi4;
		private boolean plCondi5;
		private boolean plCondi6;
		private boolean plCondi7;
		private boolean plCondi8;
		private boolean plCondi9;
		private boolean plCondi11;

	//  Tipos de datos	
		
		private int piOfTip;
		/**
		 * Offer key: the 91-character lcCla followed by 15 characters, either the article code or
		 * spaces. Emptying it marks the offer as discarded.
		 */
		private String pcOfCla = "";
		private float pdOfVal;
		private String pcOfDes = "";
		private float pdOfPor;
		private int piOfApl;
		/**
		 * Condition type taken from the CondiLin period that LeeCondiciones chooses. It selects
		 * the description written for "T" rows.
		 */
		private int piCETip;
		
		/**
		 * Price-promotion state for LeeCondicionesPRE. AceraPrE clears it before each promotion
		 * row.
		 */
		private int piPreTip;
		private String pcPreCla = "";
		private float pdPreVal;
		private float pdPrePor;
		/**
		 * Assigned only when a CondiSLin row is read, so it keeps whatever value it had from
		 * earlier conditions until the next read.
		 */
		private float pdCEVal;
		
		private String pcCoeDes = "";
		private String pcCoeDesFecha = "";
		private String pcPreDesFecha = "";
		private String pcOfDesFecha = "";
		/**
		 * Digit width of the code shown for a row. Family labels use 4, everything else uses 3. It
		 * is stored in fiTmpATamanio for the offer and promotion rows.
		 */
		private int piTamanio = 3;
		private String pcPreDes = "";
		
	// Otra var. Pro.
	
		private final int piFactura = 1;
		/**
		 * 1 when the list has at least one row. doInBackground and refreshArticleList set it, and
		 * onPostExecute reads it to choose between the list and a message.
		 */
		private int iHayCondi;
		/**
		 * Label, code and text of the row about to be inserted. Each reader overwrites them for
		 * every table row it handles.
		 */
		private String pcArt;
		private String pcPress;
		private String pcDescripcion;
		
		/**
		 * Class codes, each followed by ";", so a contains(code + ";") test checks membership.
		 * pcClasesCLI is set once in CargaClasesCLI; pcClasesART is rebuilt for each promotion
		 * article.
		 */
		private String pcClasesART;
		private String pcClasesCLI;

		/**
		 * Allowed condition types as decimal strings. checkTipoPermitido matches them by exact
		 * string equality, so the text must match exactly.
		 */
		List<String> listaTiposPermitidos = new ArrayList<>();	
	
// Objetos e Instancias
			
      	private Agente oAgente;
 		/**
 		 * The readers dereference oCliente, oAgente and oGeneral outside their own try blocks. A
 		 * failed load therefore ends in the catch of Hilo.doInBackground.
 		 */
 		private Cliente oCliente;
 		private ArtiCondi oArtiCondi;
 		private General oGeneral;
 		private Ofertas oOferta;
 		private PromExt oPromExt;
 		private Articulo oArticulo;
 		
		/**
		 * All created in CargaGestores over the same db handle. They stay null if that method
		 * fails.
		 */
		private GestorArt gestorART;
		private GestorGeneral gestorGEN;
		private GestorAgente gestorAGE;
		private GestorCliente gestorCLI;
		private GestorOfertas gestorOFERTA;
		public GestorPromExt gestorPROMEXT;
 	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	   // Only delegates to the superclass. No view or list state is rebuilt here.
    	   super.onConfigurationChanged(newConfig);

    }
	
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The layout must be inflated before ObtenerArticulos looks up the list, title and
	        // button views.
	        setContentView(R.layout.pantalla_condicli);
	        // Created here so Hilo.onPreExecute can configure and show it.
	        progress = new ProgressDialog(this);


	        OcultaTeclado(); 
	        
	        // Synchronous setup. When it returns, db, the gestores and the loaded records are in
	        // place or have failed with a message shown.
	        ObtenerArticulos();

	        // Needs li, which ObtenerArticulos assigned on the line before.
	        li.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	            @Override  
	            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {  
	                // The adapter is the ArtCondiAdapter set by refreshArticleList, so the cast
	                // holds whenever rows are shown.
	                ArtCondiAdapter adapter = (ArtCondiAdapter) parent.getAdapter();
	                
	                String cArt = adapter.getCodigo( position );
	                int    iPrese = adapter.getPress( position );
	                            
	                Intent data=new Intent();
	                data.putExtra("art",cArt);
	                data.putExtra("prese",iPrese);
	                // The caller reads the "art" and "prese" extras under result code 102. Closing
	                // with back or the cancel button sets no result.
	                setResult(102, data);
	                
	                finish();
	            }  
	        });

			// Starts the background load. If a record failed to load, the readers throw inside
			// doInBackground, iHayCondi stays 0, and the user sees the no-conditions message.
			new Hilo().execute();
	             
	    }
	    
		/**
		 * Runs on the UI thread from onPostExecute. It wraps the list that doInBackground has
		 * filled.
		 */
		public void refreshArticleList() {
			
			ArtCondiAdapter adapter = new ArtCondiAdapter( FrmCondiCli.this, Lista_articulo );
			// With an empty list it only clears the flag and leaves the ListView without an
			// adapter.
			if (adapter.getCount() == 0)
			{
				iHayCondi=0;
			}
			else 
			{
				iHayCondi=1;
				li.setAdapter(adapter);
				// Scrolls to the first row after the adapter is attached.
				li.setSelection(0);
			}
	    
	    }
 
	    /**
	     * Reads the launch parameters and wires the title and cancel button. It then opens the
	     * database and loads, in order, the general, agent and client records and the client
	     * classes, with each step running only if the one before it succeeded.
	     */
	    public void ObtenerArticulos() {
	    	li      = (ListView) findViewById(R.id.lista_articulos);
	    	
	    	// The launching intent must carry these extras. A missing int or boolean key reads as
	    	// 0 or false, but "Cliente" must be present because it is trimmed for the title.
	    	Bundle bundle = this.getIntent().getExtras();
	    	
			pcCli   =       bundle.getString("Cliente");
			piDE    = 		bundle.getInt("DE");
			piDivi = 		bundle.getInt("iDivision");
			piFam = 		bundle.getInt("iFamilia");
			piSubf = 		bundle.getInt("iSubfamilia");
			piGru = 		bundle.getInt("iGrupo");
			piSecc = 		bundle.getInt("iSeccion");
			piFab = 		bundle.getInt("iFabricante");
			piMarca = 		bundle.getInt("iMarca");
			plCondi1 = 		bundle.getBoolean("lCondi1");
			plCondi2 = 		bundle.getBoolean("lCondi2");
			plCondi3 = 		bundle.getBoolean("lCondi3");
			plCondi4 = 		bundle.getBoolean("lCondi4");
			plCondi5 = 		bundle.getBoolean("lCondi5");
			plCondi6 = 		bundle.getBoolean("lCondi6");
			plCondi7 = 		bundle.getBoolean("lCondi7");
			plCondi8 = 		bundle.getBoolean("lCondi8");
			plCondi9 = 		bundle.getBoolean("lCondi9");
			plCondi11 = 	bundle.getBoolean("lCondi11");
			piRutaRep = 	bundle.getInt("RutaRep");
			piRutaMov = 	bundle.getInt("RutaMov");
			
			//
			// Variables con los tipos de condiciones permitidos para la linea ..
			//
			
			listaTiposPermitidos.clear();

			if (plCondi1) listaTiposPermitidos.add ("1");
			if (plCondi2) listaTiposPermitidos.add ("2");
			if (plCondi3) listaTiposPermitidos.add ("3");
			if (plCondi4) listaTiposPermitidos.add ("4");
			if (plCondi5) listaTiposPermitidos.add ("5");
			if (plCondi6) listaTiposPermitidos.add ("6");
			if (plCondi7) listaTiposPermitidos.add ("7");
			if (plCondi8) listaTiposPermitidos.add ("8");
			// Type 9 also allows 10 and 12, because LeeCondicionesOFE can turn a type 9 offer into
			// 10 or 12, and LeeCondicionesPRE can turn one into 10. Without these entries those
			// converted rows would be filtered out.
			if (plCondi9)  {
				listaTiposPermitidos.add ("9");
				listaTiposPermitidos.add ("10");
				listaTiposPermitidos.add ("12");
			}
			if (plCondi11) listaTiposPermitidos.add ("11");

			tvCod = (TextView) findViewById(R.id.tvTitulo);
			// For client "C1 " and address 5 the title ends in "C1/005".
			tvCod.setText("Condiciones del Cliente "+pcCli.trim() + "/"+String.format(Locale.getDefault(),"%03d",piDE));
			
			// Boton cancelar
			
			btCancelar = (Button) findViewById(R.id.btnSalir);
			// Salida closes the database and finishes without setting a result.
			btCancelar.setOnClickListener(new Button.OnClickListener() 
			{
        			
					public void onClick(View v) 
					{
						Salida();
					}
			} );	
			
			try {

					// Each load runs only after the one before it succeeds. CargaGestores needs
					// db, CargaAgente needs oGeneral, and CargaClasesCLI needs gestorCLI. Every
					// failure branch shows an AvisoChulo dialog whose button closes the screen.
					if (AbrirBD()) 
					{
						CargaGestores();
						if (CargaGenerales()) 
						{
							if (CargaAgente()) 
							{
								if (CargaCliente()) 
								{
									// Only reached when the client loaded. Otherwise pcClasesCLI
									// stays null.
									CargaClasesCLI();
								} 
								else 
								{
									AvisoChulo("Condiciones cliente","Error Carga cliente","");
								}
							} 
							else 
							{
								AvisoChulo("Condiciones cliente","Error Carga agente","");
							}
						} 
						else 
						{
							AvisoChulo("Condiciones cliente","Error cargando generales","");
						}

					} 
					else 
					{
						AvisoChulo("Condiciones cliente","Imposible abrir BD","");
					}
			
			} catch (Exception c) {
				
				// Any unexpected exception in the chain is shown as a toast.
				Toast.makeText(FrmCondiCli.this, c.getMessage() , Toast.LENGTH_LONG).show();
			}
		
	    }
	    
		/**
		 * Creates the helper and a writable handle. It returns false and shows a toast if opening
		 * throws. Reabre also calls it to recover a closed handle.
		 */
		public boolean AbrirBD() 
		{	// Apertura BD

			try {
				myBDAdapter = new GestorBD(FrmCondiCli.this);
				db = myBDAdapter.getWritableDatabase();
				return true;
				
			} catch (Exception e) {
				Toast.makeText(FrmCondiCli.this, e.getMessage() , Toast.LENGTH_LONG).show();
				return false;
			}
		
		}	
		
    @Override
    public void onBackPressed() {
        // Removes six keys from the "parametros" preferences and finishes without setting a
        // result. Unlike Salida, it does not close the database.
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefe.edit();

        ed.remove("division");
        ed.remove("familiaArt");
        ed.remove("subfamiliaArt");
        ed.remove("Filtro");
        ed.remove("SubFiltro");
        ed.remove("posiArt");
    	// commit writes synchronously, so the keys are gone before finish runs.
    	ed.commit();
    	
		finish();    
	}

	//
	// Procedimiento para reabrir la BD si es necesario
	//
	
    private void Reabre() {
    	
		// Reopens only when the handle is missing or closed, for example after Salida. The return
		// value of AbrirBD is ignored.
		if (db==null || !db.isOpen()) AbrirBD();
		
	}
	
    //
    // Controla tipo de condicion
    //    
    
    public static boolean checkTipoPermitido(List<String> lista, String elemento) {
        // Linear search with equals. An empty list returns false, so with no type flags set
        // nothing passes the type checks.
        for (String item : lista) {
            if (item.equals(elemento)) {
                return true;
            }
        }
        return false;
    }


    //
    // Lee las condiciones VIEJAS asignadas a ese cliente
    //
    
	private void LeeCondiciones() {
    	
		// Variables para leer las condiciones

		int iNivel;
		// Level numbers read from the tables. A stored 0 is turned into 99 so that level
		// comparisons treat it as less specific than any real level.
		int iNivelLee;
		int iNivelLin;
		int liNumCon;
		int liTip = 0;
		String lcClave;
		String lcxTig;
		String lcxCli;
		String cQuery;

		// Local id counter for the "T" rows, giving 1, 2, 3 and so on. The later readers continue
		// from MAX(fiTmpA_Ind)+1, so their ids follow these.
		int iUltimoID =0;
  		int liFecha;
  		String lcFecha;
  		String cFecha;

		// Copies the parameters and client attributes used by the assignment query into locals.
		// The method reads the CondiAsig assignments that match this client at any level, drops
		// the excluded ones, labels each by its level, then handles every CondiLin line for the
		// article classification. For each line it picks the period valid today, checks the line
		// again, reads its value from CondiSLin and inserts a "T" row.
		String cCli =   	pcCli;
   		int iDE =   		piDE;
   		int iSecc =     	piSecc;
   		int iDivi =     	piDivi;
   		int iFam =      	piFam;
   		int iSubf =     	piSubf;
   		int iGru =     		piGru;
   		int iMarca =    	piMarca;
   		int iFab =      	piFab;
   		int iZon =      	oCliente.getZona();
   		int iCan =      	oCliente.getCanal();
   		int iAge =      	oAgente.getCodigo();
   		int iAgencia =   	oCliente.getAgencia();
   		int iVend =         oGeneral.getVen();
   		// The tipologia is left-padded to 3 characters to match the stored fcCondiTipologia text.
   		String cTipologia = MdShared.LPAD(oCliente.getTipologia(),3);
   	    int iFide = 		oCliente.getFideliza();
   		int iEstab =    	oCliente.getEstab();

   		// Opens the handle again in case it was closed before the background task ran.
   		Reabre();

		// Set once for the whole loop, not once per row.
		iNivel = 999;

    	cFecha = Today();
 		// Rearranges dd/MM/yyyy from Today into yyyyMMdd. The integer then grows with the calendar
 		// and compares correctly against the stored period bounds.
 		lcFecha = ( cFecha.substring(6,10) + cFecha.substring(3,5) + cFecha.substring(0,2) );
 		liFecha = StringToInteger(lcFecha);
 		
    		try {
	    			
		        	// Each level has its own key column: 1 is the client plus this address or
		        	// 1000, and 2 to 11 are zone, channel, establishment, routes, agent, agency,
		        	// tipologia, loyalty and seller. Level 0 rows match every client.
		        	cQuery =  "SELECT * FROM CondiAsig WHERE (";

		        	cQuery += "(CondiAsig.fiCondiNiv = 1 AND CondiAsig.fcCondiCli = \'"+ cCli +"\' AND (CondiAsig.fiCondiDE = 1000 OR CondiAsig.fiCondiDE = "+ iDE +") ) OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 2 AND CondiAsig.fiCondiZon = "+ iZon +") OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 3 AND CondiAsig.fiCondiCan = "+ iCan +") OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 4 AND CondiAsig.fiCondiEstab = "+ iEstab +") OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 5 AND CondiAsig.fiCondiRutRep = "+ piRutaRep +") OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 6 AND CondiAsig.fiCondiRutMov = "+ piRutaMov +") OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 7 AND CondiAsig.fiCondiAge = "+ iAge +") OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 8 AND CondiAsig.fiCondiAgencia = "+ iAgencia +") OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 9 AND CondiAsig.fcCondiTipologia = '"+ cTipologia +"') OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 10 AND CondiAsig.fiCondiFide = "+ iFide +") OR ";
			        cQuery += "(CondiAsig.fiCondiNiv = 11 AND CondiAsig.fiCondiVendedor = "+ iVend +") OR ";
			        cQuery += "CondiAsig.fiCondiNiv = 0 )";	        		

			        Cursor rdr=db.rawQuery(cQuery,null);
			        	if (rdr.moveToFirst()) {
			        	
			        do {

			        		// Clave de la asignacion para comprobar exclusiones
			            	lcxCli = MdShared.LPAD(rdr.getString(3),10);
			            	lcxTig = MdShared.LPAD(rdr.getString(12),3);
			            	
					        // Builds an 85-character key. It has 15 blanks and 26 zero digits in
					        // the article part (0-41), the client (41-51), columns 4-11 (51-76),
					        // the tipologia (76-79) and columns 13-14 (79-85). The "C" exclusion
					        // rows are stored with this key.
					        lcClave = "               ";
   
					        lcClave += String.format(Locale.getDefault(),"%04d",0); 
					        lcClave += String.format(Locale.getDefault(),"%03d",0); 
					        lcClave += String.format(Locale.getDefault(),"%04d",0); 
					        lcClave += String.format(Locale.getDefault(),"%03d",0); 
					        lcClave += String.format(Locale.getDefault(),"%03d",0); 
					        lcClave += String.format(Locale.getDefault(),"%03d",0);
					        lcClave += String.format(Locale.getDefault(),"%03d",0);
					        lcClave += String.format(Locale.getDefault(),"%03d",0); 
					        		        
					        lcClave = lcClave + lcxCli;
			            	lcClave += String.format(Locale.getDefault(),"%04d",rdr.getInt(4)); 
			            	lcClave += String.format(Locale.getDefault(),"%03d",rdr.getInt(5)); 
			            	lcClave += String.format(Locale.getDefault(),"%03d",rdr.getInt(6)); 
			            	lcClave += String.format(Locale.getDefault(),"%03d",rdr.getInt(7)); 
			            	lcClave += String.format(Locale.getDefault(),"%03d",rdr.getInt(8)); 
			            	lcClave += String.format(Locale.getDefault(),"%03d",rdr.getInt(9)); 
			            	lcClave += String.format(Locale.getDefault(),"%03d",rdr.getInt(10)); 
			            	lcClave += String.format(Locale.getDefault(),"%03d",rdr.getInt(11)); 
			            	lcClave += lcxTig; 
			            	lcClave += String.format(Locale.getDefault(),"%03d",rdr.getInt(13)); 
			            	lcClave += String.format(Locale.getDefault(),"%03d",rdr.getInt(14)); 
			            	
				        	// Comprobamos exclusiones
				        	
			            	int iCondiNum = rdr.getInt(0);
					    	
	    			     	cQuery = "SELECT fcCondiExcClave FROM CondiExc WHERE ";
				        	cQuery += "CondiExc.fiCondiExcNum = "+String.format(Locale.getDefault(),"%04d",rdr.getInt(0))+ " AND ";
			                cQuery += "CondiExc.fcCondiExcClave = 'C"+ lcClave +"' AND ";
			                cQuery += "CondiExc.fcCondiExcCodigo = '"+ MdShared.LPAD(cCli,15) +"' AND ";
			                cQuery += "CondiExc.fiCondiExcDE = "+ String.format(Locale.getDefault(),"%d",iDE); 
				        		
				        	// ExecuteScalar counts rows, or returns -1 when reading fails.
				        	// Anything other than 0, including -1, goes to the excluded branch.
				        	int iExc = ExecuteScalar(cQuery);
				        		
				        	if (iExc == 0) {
			                
			                	//Comprobamos el nivel de la tabla
			                		
					        	iNivelLee = rdr.getInt(2);
					        	if (iNivelLee == 0 ) iNivelLee = 99;
					        		
					        	// iNivel only records the lowest level seen so far. iCondiNum
					        	// already holds this row's number either way.
					        	if (iNivelLee < iNivel) {

					        		iNivel = iNivelLee;
					        		iCondiNum = rdr.getInt(0);
					        	}
				        	} else {
				        		// Zero marks the assignment as excluded. The label is still built
				        		// below, but the continue check then skips the row.
				        		iCondiNum = 0;
				        	}

					        // The assignment level is stored in the shared offer-type field and
					        // used only to choose the label below. LeeCondicionesOFE resets that
					        // field before it starts.
					        piOfTip = rdr.getInt(2); 
					        		
					        pcArt	=	"";
					        pcPress	=	"";
					        pcDescripcion = "";
					        		
					        if (piOfTip == 0){
					        	// TODOS
					            pcArt	=	"Todos";
					            pcPress	=	String.format(Locale.getDefault(),"%03d",0);
					            piTamanio = 3;
					            pcDescripcion = "Todos ";	
					        }
					        		
					        if (piOfTip == 2) {
				        		// POR ZONAS
						        pcArt	=	"Zona";
						        pcPress	=	String.format(Locale.getDefault(),"%03d",0);
						        piTamanio = 3;
					        	// The zone number is read from column 5, for example "Zona 7".
					        	pcDescripcion = "Zona "+rdr.getInt(5);
					        }
					        		
					        if (piOfTip == 3) {
					        	// POR CANALES
							    pcArt = "Canal";
							    pcPress = String.format(Locale.getDefault(),"%03d",0);
							    piTamanio = 3;
							    // The channel name comes from CANAL for the code in column 6. If
							    // no name is found the description stays empty.
							    cQuery = "SELECT fcCanDenominacion FROM CANAL where fiCanCanal = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(6));

					            Cursor crD=db.rawQuery(cQuery,null);				        	
					            if (crD.moveToFirst()) {		        						
				            		pcDescripcion = crD.getString(0);
					            }
				            		
					            crD.close();

					        }
					        		
							if (piOfTip == 4) {
					        	// POR Establecimientos
							    pcArt = "Establecimiento";
							    // Unlike the other levels, the presentation field carries the
							    // establishment code.
							    pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(7));
							    piTamanio = 3;
					            		
							    cQuery = "SELECT fcEstNombre FROM ESTAB where fiEstCod = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(7));

					            Cursor crD=db.rawQuery(cQuery,null);				        	
					            if (crD.moveToFirst()) {		        						
				            		pcDescripcion = crD.getString(0);
					            }
				            		
					            crD.close();

					        }
					        		
					        if (piOfTip == 7) {
								// POR Agentes
								pcArt = "Agente";
								pcPress = String.format(Locale.getDefault(),"%03d",0);
								piTamanio = 3;
					            		
								// The agent name comes from AGENTES for the code in column 10.
								cQuery = "SELECT fcAgeNom FROM AGENTES where fiAgeCod = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(10));

					            Cursor crD=db.rawQuery(cQuery,null);				        	
					            if (crD.moveToFirst()) {		        						
				            		pcDescripcion = crD.getString(0);
					            }
				            		
					            crD.close();

					        }
					        		
					        if (piOfTip == 8){
					        	// POR AGENCIA
							    pcArt = "Agencia";
					        	pcPress = String.format(Locale.getDefault(),"%03d",0);
							    piTamanio = 3;

								// The agency name comes from AGENCIAS for the code in column 11.
								cQuery = "SELECT fcAgTDenominacion FROM AGENCIAS where fiAgTAgencia = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(11));

					            Cursor crD=db.rawQuery(cQuery,null);				        	
					            if (crD.moveToFirst()) {		        						
				            		pcDescripcion = crD.getString(0);
					            }
				            		
					            crD.close();

					        }

					        if (piOfTip == 9) {
					            // POR TIPOLOGIA
								pcArt = "Tipologia";
								pcPress = String.format(Locale.getDefault(),"%03d",0);
								piTamanio = 3;
					            		
								// The tipologia in column 12 is read as an integer and written
								// back as 3 digits for the lookup.
								cQuery = "SELECT fcTipDenominacion FROM TIPOLOGIA where fcTipTipologia = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(12));

					            Cursor crD=db.rawQuery(cQuery,null);				        	
					            if (crD.moveToFirst()) {		        						
				            		pcDescripcion = crD.getString(0);
					            }
				            		
					            crD.close();

					        }
					        		
							if (piOfTip == 10){
						        // POR FIDELIZACION
						        pcArt = "Fidelizacion";
						        pcPress = String.format(Locale.getDefault(),"%03d",0);
						        piTamanio = 3;
						        pcDescripcion = "Fidelizacion "+rdr.getInt(13);
					        }

					        if (piOfTip == 11){		        			
						        // POR VENDEDOR
						        pcArt = "Vendedor";
						        pcPress = String.format(Locale.getDefault(),"%03d",0);
						        piTamanio = 3;
						        pcDescripcion = "Vendedor "+rdr.getInt(14);
					        }

					        // Article-level assignments start with an empty code. It is filled
					        // from the line key when the line level is 1.
					        if (piOfTip == 1){		        			
							    // POR ARTICULO
							    pcArt = "";
							    pcPress = String.format(Locale.getDefault(),"%03d",0);			           
							    piTamanio = 3;
							    pcDescripcion = "Articulo ";
							}

							// Excluded assignments stop here, before any line is read. Levels 5
							// and 6 have no label branch above, so their rows keep empty texts.
							if (iCondiNum == 0) continue;

							// VER Lineas que afecta a esta condicion

					        cQuery = "SELECT * FROM CondiLin WHERE (";
						    cQuery += "CondiLin.fiCondiLNum = "+String.format(Locale.getDefault(), "%5d",iCondiNum);
						    cQuery += " OR (CondiLin.fiCondiLNiv = 2 AND CondiLin.fiCondiLDiv = "+String.format(Locale.getDefault(),"%03d",iDivi)+") ";
						    cQuery += " OR (CondiLin.fiCondiLNiv = 3 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",iFam)+" AND CondiLin.fiCondiLSub = "+String.format(Locale.getDefault(),"%03d",iSubf)+") ";
						    cQuery += " OR (CondiLin.fiCondiLNiv = 4 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",iFam)+") ";
						    cQuery += " OR (CondiLin.fiCondiLNiv = 5 AND CondiLin.fiCondiLGru = "+String.format(Locale.getDefault(),"%03d",iGru)+") ";
						    cQuery += " OR (CondiLin.fiCondiLNiv = 6 AND CondiLin.fiCondiLSecc = "+String.format(Locale.getDefault(),"%03d",iSecc)+") ";
						    cQuery += " OR (CondiLin.fiCondiLNiv = 7 AND CondiLin.fiCondiLFab = "+String.format(Locale.getDefault(),"%03d",iFab)+") ";
						    cQuery += " OR (CondiLin.fiCondiLNiv = 8 AND CondiLin.fiCondiLMar = "+String.format(Locale.getDefault(),"%03d",iMarca)+") OR ";
						    cQuery += "CondiLin.fiCondiLNiv = 0 )";

						    Cursor rdr1=db.rawQuery(cQuery,null);
						    if (rdr1.moveToFirst()) {

						    	// Cleared once per condition, not per line. A line with no period
						    	// valid today leaves the previous line's key in place for the
						    	// checks that follow.
						    	lcClave = "";

						    	do {

						    		// Periodo vigente de la linea: el ultimo que cumple la fecha
						    		iNivelLin = 999;
						    		liNumCon = 0;

						    		// Each line has 12 periods: start dates in columns 12-23, end
						    		// dates in 24-35 and types in 36-47. When several periods
						    		// cover today the last one wins; if periods 2 and 5 both
						    		// match, liNumCon ends at 5 and the type comes from column 40.
						    		for (int k = 0; k < 12; k++) {
						    			if (StringToInteger(rdr1.getString(12 + k)) <= liFecha && StringToInteger(rdr1.getString(24 + k)) >= liFecha) {
						    				liTip = StringToInteger(rdr1.getString(36 + k));
						    				liNumCon = k + 1;
						    			}
						    		}

						    		if (liNumCon != 0) {
						    			iNivelLee = rdr1.getInt(1);
						    			if (iNivelLee == 0) iNivelLee = 99;

						    			// iNivelLin was reset to 999 for this line, so any level
						    			// below 999 is taken.
						    			if (iNivelLee < iNivelLin) {
						    				iNivelLin = iNivelLee;
						    				piCETip = liTip;
						    				// The 43-character line key: article code (0-15,
						    				// column 2 must be 15 characters), presentation
						    				// (15-19), division (19-22), family (22-26), subfamily
						    				// (26-29), group (29-32), section (32-35),
						    				// manufacturer (35-38), brand (38-41) and the 2-digit
						    				// period number (41-43).
						    				lcClave = rdr1.getString(2) + String.format(Locale.getDefault(),"%04d",rdr1.getInt(3)) + String.format(Locale.getDefault(),"%03d",rdr1.getInt(7)) +
						    						String.format(Locale.getDefault(),"%04d",rdr1.getInt(5)) + String.format(Locale.getDefault(),"%03d",rdr1.getInt(6)) + String.format(Locale.getDefault(),"%03d",rdr1.getInt(4)) +
						    						String.format(Locale.getDefault(),"%03d",rdr1.getInt(8)) + String.format(Locale.getDefault(),"%03d",rdr1.getInt(9)) + String.format(Locale.getDefault(),"%03d",rdr1.getInt(10)) +
						    						String.format(Locale.getDefault(),"%02d",liNumCon);
						    			}
						    		}

						    		if (!lcClave.trim().equals("")) {

						    			if (iNivelLin == 99) iNivelLin = 0;

						    			// Counts the CondiLin rows for exactly this condition,
						    			// level and key fields. The SQL compares numbers, so the
						    			// zero padding does not matter.
						    			cQuery = "SELECT * FROM Condilin WHERE CondiLin.fiCondiLNum = "+String.format(Locale.getDefault(),"%6d",iCondiNum);
						    			cQuery += " AND CondiLin.fiCondiLNiv = "+String.format(Locale.getDefault(),"%01d",iNivelLin);
						    			cQuery += " AND CondiLin.fcCondiLArt = '"+lcClave.substring(0, 15)+"'";
						    			cQuery += " AND CondiLin.fiCondiLPrese = "+String.format(Locale.getDefault(),"%03d",StringToInteger(lcClave.substring(15, 19)));
						    			cQuery += " AND CondiLin.fiCondiLDiv = "+String.format(Locale.getDefault(),"%03d",StringToInteger(lcClave.substring(19, 22)));
						    			cQuery += " AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",StringToInteger(lcClave.substring(22, 26)));
						    			cQuery += " AND CondiLin.fiCondiLSub = "+String.format(Locale.getDefault(),"%03d",StringToInteger(lcClave.substring(26, 29)));
						    			cQuery += " AND CondiLin.fiCondiLGru = "+String.format(Locale.getDefault(),"%03d",StringToInteger(lcClave.substring(29, 32)));
						    			cQuery += " AND CondiLin.fiCondiLSecc = "+String.format(Locale.getDefault(),"%03d",StringToInteger(lcClave.substring(32, 35)));
						    			cQuery += " AND CondiLin.fiCondiLFab = "+String.format(Locale.getDefault(),"%03d",StringToInteger(lcClave.substring(35, 38)));
						    			cQuery += " AND CondiLin.fiCondiLMar = "+String.format(Locale.getDefault(),"%03d",StringToInteger(lcClave.substring(38, 41)));

						    			int iNr = ExecuteScalar(cQuery);

						    			if (iNr > 0) {

						    				// Si hay asignadas lineas a esta condicion

						        			cQuery = "SELECT fcCondiExcClave FROM CondiExc WHERE ";
						        			// Article exclusions use "A" plus the key without its
						        			// 2-digit period.
						        			cQuery += "CondiExc.fcCondiExcClave = 'A"+lcClave.substring(0, lcClave.length() - 2)+"' AND ";
						        			cQuery += "CondiExc.fiCondiExcNum = "+String.format(Locale.getDefault(),"%05d",iCondiNum);
							        		
						        			// Comprobamos exclusiones
						               
						        			iNr = ExecuteScalar(cQuery);
						               
						        			// The CondiSLin lookup runs only when the line exists
						        			// and is not excluded. If several rows match, the last
						        			// one read wins.
						        			if (iNr == 0) {
							        		
						        				// No hay exclusiones en ese articulo: buscamos en la tabla de genericos
						        					
						        				String cCondi = "SELECT fdCondiSVal, fiCondiSTip FROM CondiSLin WHERE ";
						        				cCondi += "CondiSLin.fiCondiSNum = " + String.format(Locale.getDefault(),"%05d",iCondiNum) + " AND ";
									            cCondi += "CondiSLin.fiCondiSNiv = " + String.format(Locale.getDefault(),"%01d",iNivelLin) + " AND ";
									            cCondi += "CondiSLin.fcCondiSArt = '"+lcClave.substring(0, 15)+"' AND ";
									            cCondi += "CondiSLin.fiCondiSPrese = "+lcClave.substring(15, 19)+" AND ";
									            cCondi += "CondiSLin.fiCondiSGru = "+lcClave.substring(29, 32)+" AND ";
									            cCondi += "CondiSLin.fiCondiSFam = "+lcClave.substring(22, 26)+" AND ";
									            cCondi += "CondiSLin.fiCondiSSub = "+lcClave.substring(26, 29)+" AND ";
									            cCondi += "CondiSLin.fiCondiSDiv = "+lcClave.substring(19, 22)+" AND ";
									            cCondi += "CondiSLin.fiCondiSSecc = "+lcClave.substring(32, 35)+" AND ";
									            cCondi += "CondiSLin.fiCondiSFab = "+lcClave.substring(35, 38)+" AND ";
									            cCondi += "CondiSLin.fiCondiSMar = "+lcClave.substring(38, 41)+" AND ";
									            cCondi += "CondiSLin.fiCondiSPer = "+lcClave.substring(41, 43);

									            Cursor rdr11=db.rawQuery(cCondi,null);
										 		if (rdr11.moveToFirst()) {

										 			do { 
            				
										 				// Lee de tabla CondiSLin			  					
		        					
									 					this.pdCEVal    = rdr11.getFloat(0);
              												
										 			} while (rdr11.moveToNext());			  			
												}
												rdr11.close();
						        			}
						    			}
							        		
				            		
										// Calculamos la descripcion de la condicion especial

										pcCoeDesFecha =      MdShared.RPAD("TABLA("+String.format(Locale.getDefault(),"%06d",iCondiNum)+")",30);
										pcCoeDes = "";

										// The description and the insert both happen only for
										// permitted types. A permitted type outside 1 to 4 is
										// inserted with an empty text.
										if (checkTipoPermitido(listaTiposPermitidos,String.valueOf(piCETip))) {
											switch (piCETip) {
												case 1:
													// A negative value is shown as "Quebranto" with the
													// sign flipped, so -5 and 5 both print the magnitude
													// 5 and differ only in the label.
													if (this.pdCEVal >= 0) {
														pcCoeDes += MdShared.RPAD("Descuento en PVP", 40);
														pcCoeDes += MdShared.RPAD(MdShared.fFormataVer(this.pdCEVal, 2).trim() + "%", 40);
														pcCoeDes += MdShared.RPAD("", 40);
													} else {
														pcCoeDes += MdShared.RPAD("Quebranto en PVP", 40);
														pcCoeDes += MdShared.RPAD(MdShared.fFormataVer(0.0f - this.pdCEVal, 2).trim() + "%", 40);
														pcCoeDes += MdShared.RPAD("", 40);
													}
													break;

												case 2:

													if (this.pdCEVal >= 0) {
														pcCoeDes += MdShared.RPAD("Importe Descuento", 40);
														// Amounts use the price decimals from the general
														// record, while percentages use 2.
														pcCoeDes += MdShared.RPAD(MdShared.fFormataVer(this.pdCEVal, oGeneral.getDeciPre()).trim(), 40);
														pcCoeDes += MdShared.RPAD("", 40);
													} else {
														pcCoeDes += MdShared.RPAD("Importe Quebranto", 40);
														pcCoeDes += MdShared.RPAD(MdShared.fFormataVer(0.0f - this.pdCEVal, oGeneral.getDeciPre()).trim(), 40);
														pcCoeDes += MdShared.RPAD("", 40);
													}

													break;

												case 3:
													pcCoeDes += MdShared.RPAD("PVP", 40);
													pcCoeDes += MdShared.RPAD(MdShared.fFormataVer(this.pdCEVal, oGeneral.getDeciPre()).trim(), 40);
													pcCoeDes += MdShared.RPAD("", 40);
													break;
												case 4:
													pcCoeDes += MdShared.RPAD("Tarifa", 40);
													pcCoeDes += MdShared.RPAD(MdShared.fFormataVer(this.pdCEVal, 2).trim(), 40);
													pcCoeDes += MdShared.RPAD("", 40);
													break;
											}

								        	iUltimoID++;
  
								        	// For article-level lines the row shows the key's
								        	// article and presentation; a presentation of "0012"
								        	// becomes "012".
								        	if (iNivelLin == 1) {
  					
							        			pcArt	=	lcClave.substring(0, 15);
										        pcPress	=	String.format(Locale.getDefault(),"%03d",StringToInteger(lcClave.substring(15, 19)));

							        		}
							        			
    					   					// Integer.parseInt below needs a numeric string, so an
    					   					// empty presentation becomes "0".
    					   					if (pcPress == null) pcPress = "";
    					   					if (pcPress.trim().equals("")) pcPress = "0";

										    cQuery = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes, fcTmpATxt, fcTmpATxt2, fiTmpATamanio, fcTmpATipo) " +
													 "VALUES (?,?,?,?,?,?,?,?)";
  
										    // Bound parameters, with a fixed width of 3 and type
										    // "T" for every row this method writes.
										    db.execSQL(cQuery, new Object[] {iUltimoID, String.valueOf(pcArt), Integer.parseInt(pcPress),
										    		String.valueOf(pcDescripcion), pcCoeDesFecha, pcCoeDes, 3, "T"});
										}
						    		}

						    	} while (rdr1.moveToNext());
						    }
						    // Closed for each assignment. The outer cursor is closed after the
						    // loop.
						    rdr1.close();
			            	
			            } while(rdr.moveToNext());
			        }
			        rdr.close();
			        

    		} catch (Exception e) {
				
   			   	 	// Any failure ends the whole method. AvisoChulo shows the message, and its
   			   	 	// button closes the screen.
   			   	 	String cAux = e.getMessage();

				   	AvisoChulo("ERROR (LeeCondiones)",cAux,"");
            }

		}
	
	//
    // Lee las ofertas asignadas a ese cliente
    //
    
	private void LeeCondicionesOFE() {
    	
		// Variables para leer las condiciones

		int iNivel;
		// Set to 0 once for the whole method and only ever incremented in the type 7 branch, so
		// its count builds up across offers.
		int liNumTab = 0;
		// Keeps its value between rows. It is updated only when a row passes the level check.
		int iOfeTipo = 0;
			
		String lcClave;
		String lcCla = "";
		
		String lcxTig;
		String lcxCli;
		
		String lcxArt;
		String lcFecha;
		String cFecha;
		
		int iPress;

		String cQuery;
		Cursor rdr1;
		
		String cQuerySec;
		String cQueryFam;
		String cQuerySubf;
		String cQueryGru;
		String cQueryFab;
		String cQueryMar;
		String cQueryEx;
		String cQueryTab;
		String cQueryDiv;
	
		boolean lContinua;

		// Copies the parameters and client attributes into locals. The method selects the offers
		// valid today for this client and article classification, ordered so that stable rows come
		// first. For each offer it builds an 85-character key, checks the client and article
		// exclusions, loads the full offer through LeeOferta, works out its values and text and
		// inserts an "A" row.
		String cCli =   			pcCli;
   		int iDE =   				piDE;
   		int iSecc =     			piSecc;
   		int iDivi =     			piDivi;
   		int iFamilia =      		piFam;
   		int iSubfa =     			piSubf;
   		int iGru =     				piGru;
   		int iMarca =    			piMarca;
   		int iFab =      			piFab;
   		int iZon =      			oCliente.getZona();
   		int iCan =      			oCliente.getCanal();
   		int iEstab =    			oCliente.getEstab();
   		int iAgencia =   			oCliente.getAgencia();
        String cTipologia =         MdShared.LPAD(oCliente.getTipologia(),3);
   	    int iFide = 				oCliente.getFideliza();

    	cFecha = Today();
 		// Kept as a yyyyMMdd string. Fixed-width digits compare correctly as text against
 		// fOfeDeFec and fOfeHaFec.
 		lcFecha = ( cFecha.substring(6,10) + cFecha.substring(3,5) + cFecha.substring(0,2) );
 		
    		try {

               		Reabre();
               		
               		// Emptied once here. The type 4 branch may empty it again or add rows to it.
               		db.execSQL("DELETE FROM TmpDto");
               		
	        		// Clears the offer fields, including piOfTip, which LeeCondiciones used for
	        		// the assignment level.
	        		AceraOfertas();
	    			
		        	cQuery =  "SELECT * FROM Ofertas ";

		        	// fcOfeFecha '0' means the offer has no dates. '1' means today must fall
		        	// between the two stored bounds, inclusive.
		        	cQuery += " WHERE (Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= '"+ lcFecha +"' AND Ofertas.fOfeHaFec >= '"+ lcFecha +"')) ";
		        	cQuery += " AND ";        		
		           	cQuery += "(";

		           	// A client of ten spaces matches everyone. Otherwise the client must match,
		           	// with this address or 1000.
		           	cQuery +=  " Ofertas.fcOfeCli = '          ' ";
		           	cQuery +=  " 	OR ";
		           	cQuery +=  " ( Ofertas.fcOfeCli = '" + cCli + "' ";
		           	cQuery +=  "  		AND ";
		           	cQuery +=  "  ( Ofertas.fiOfeDE = "+String.format(Locale.getDefault(), "%04d",iDE)+" OR Ofertas.fiOfeDE = 1000 )";
		           	cQuery +=  "  )";
		           	cQuery += ") ";

		           	cQuery += " AND ";
		           	cQuery += " ( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = "+String.format(Locale.getDefault(), "%3d",oGeneral.getAge())+")";
		           	cQuery += " ";
		           	
		           	// Filters by division only when the line has one. The same applies below to
		           	// family, group, brand, section and manufacturer.
		           	if (iDivi != 0){
		           		
		           		cQuery += " AND ";
		           		cQuery += "( Ofertas.fiOfeDiv = 0 OR Ofertas.fiOfeDiv = "+String.format(Locale.getDefault(), "%3d",iDivi)+")";
		           		cQuery += " ";
		           		
		           	}
		           	
		           	if (iFamilia != 0) {
		           		
		           		cQuery += " AND ";

		           		// Accepts offers with no family, offers for this family with no subfamily,
		           		// and offers for this exact family and subfamily.
		           		cQuery += "( Ofertas.fiOfeFam = 0 OR ";
		           		cQuery += "( Ofertas.fiOfeFam = "+String.format(Locale.getDefault(), "%4d",iFamilia)+" AND Ofertas.fiOfeSub = 0 ) OR ";
		           		cQuery += "( Ofertas.fiOfeFam = "+String.format(Locale.getDefault(), "%4d",iFamilia)+" AND Ofertas.fiOfeSub = "+String.format(Locale.getDefault(), "%3d",iSubfa)+")";
		           		cQuery += ")";
		           		cQuery += " ";
		           		
		           	}

		           	
		           	if (iGru != 0){
		           		
		           		cQuery += "AND ";
		           		cQuery += "( Ofertas.fiOfeGru = 0 OR Ofertas.fiOfeGru = "+String.format(Locale.getDefault(), "%3d",iGru)+")";
		           		
		           	}

		           	if (iMarca != 0){
		           		
		           		cQuery += " AND ";
		           		cQuery += "( Ofertas.fiOfeMar = 0 OR Ofertas.fiOfeMar = "+String.format(Locale.getDefault(), "%3d",iMarca)+")";
		           		cQuery += " ";

		           	}

		           	cQuery += " AND ";
		           	// Zone, channel, establishment, routes, agent, agency, tipologia and loyalty
		           	// are always filtered. A zero, or a blank tipologia, in the offer means "any".
		           	cQuery += "( Ofertas.fiOfeZon = 0 OR Ofertas.fiOfeZon = "+String.format(Locale.getDefault(), "%3d",iZon)+")  ";
		           	cQuery += " ";
		           	cQuery += " AND ";
		           	cQuery += "( Ofertas.fiOfeCanal = 0 OR Ofertas.fiOfeCanal = "+String.format(Locale.getDefault(), "%3d",iCan)+") ";
		           	cQuery += " ";
		           	cQuery += " AND ";
		           	cQuery += "( Ofertas.fiOfeEstab = 0 OR Ofertas.fiOfeEstab = "+String.format(Locale.getDefault(), "%3d",iEstab)+") ";
		           	cQuery += " ";
		           	cQuery += " AND ";
		           	cQuery += "( Ofertas.fiOfeRutRep = 0 OR Ofertas.fiOfeRutRep = "+String.format(Locale.getDefault(), "%3d",piRutaRep)+") ";
		           	cQuery += " ";
		           	cQuery += " AND ";
		           	cQuery += "( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = "+String.format(Locale.getDefault(), "%3d",oGeneral.getAge())+") ";
		           	cQuery += " ";
		           	cQuery += " AND ";
		           	cQuery += "( Ofertas.fiOfeRutMov = 0 OR Ofertas.fiOfeRutMov = "+String.format(Locale.getDefault(), "%3d",piRutaMov)+") ";
		           	cQuery += " ";
		           	cQuery += " AND ";
		           	cQuery += "( Ofertas.fiOfeAgencia = 0 OR Ofertas.fiOfeAgencia = "+String.format(Locale.getDefault(), "%3d",iAgencia)+") ";
		           	cQuery += " ";
		           	cQuery += " AND ";	        		        		
		           	cQuery += "( trim(Ofertas.fcOfeTipolo) = '' OR trim(Ofertas.fcOfeTipolo) = '"+cTipologia.trim()+"') ";
		           	cQuery += " ";
		           	cQuery += " AND ";
		           	cQuery += "( Ofertas.fiOfeFide = 0 OR Ofertas.fiOfeFide = "+String.format(Locale.getDefault(), "%3d",iFide)+") ";
		           	cQuery += " ";

		           	if (iSecc != 0) {
		           		cQuery += " AND ";
		           		cQuery += "( Ofertas.fiOfeSecc = 0 OR Ofertas.fiOfeSecc = "+String.format(Locale.getDefault(), "%3d",iSecc)+") ";
		       			cQuery += " ";
		           	}
		           	
		           	if (iFab != 0) {
		           		cQuery += " AND ";
		           		cQuery += "( Ofertas.fiOfeFab = 0 OR Ofertas.fiOfeFab = "+String.format(Locale.getDefault(), "%3d",iFab)+")";		           		
		           	}

		           	// Offers without dates come first, then by start date and the client
		           	// attributes. This order sets the row order within each reader.
		           	cQuery += " order by Ofertas.fcOfeFecha, Ofertas.fOfeDeFec, Ofertas.fcOfeCli, Ofertas.fiOfeDE, Ofertas.fiOfeAge, Ofertas.fiOfeZon, Ofertas.fiOfeCanal, Ofertas.fiOfeEstab, Ofertas.fcOfeTipolo";		        	 

			        Cursor rdr=db.rawQuery(cQuery,null);
			        	if (rdr.moveToFirst()) {
			        	
			        do {

			            	// Column 2 is the presentation. A non-numeric value makes parseInt
			            	// throw, which ends the whole method through its catch.
			            	lcxArt = MdShared.LPAD(rdr.getString(2),3);
			            	
			            	iPress = Integer.parseInt(lcxArt.trim());
			            	
			            	lcxArt = MdShared.LPAD(rdr.getString(1),15);
			            	lcxCli = MdShared.LPAD(rdr.getString(10),10);
			            	lcxTig = MdShared.LPAD(rdr.getString(47),3);
			            		
			            	// Lectura del art, si lo hay

			            	if (iPress > 999){
			            		iPress = 0;
			            	}			            	
			            	
			            	lContinua = true;
			            	// Cleared for every row, so a row that is excluded or not selected
			            	// does not take the previous row's offer key.
			            	lcCla = "";
			            	
			            	// A null result means no such article, and the row is then labelled by
			            	// the first non-zero classification column.
			            	oArticulo = gestorART.leeArt(lcxArt,String.format(Locale.getDefault(), "%03d",iPress),true);
			            	
			            	if (oArticulo != null){
			            		
			            		pcArt = oArticulo.getCodigo();
			            		pcPress = String.format(Locale.getDefault(), "%03d",oArticulo.getPrese());
			            		pcDescripcion = oArticulo.getDes();
			            		piTamanio = 3;
			            		
			            		// An article-level offer is dropped when the article does not
			            		// belong to each non-zero part of the line's classification.
			            		if (iDivi !=0){
			            			
			            			if (oArticulo.getDiv() != iDivi) lContinua = false;
			            			
			            		}

			            		if (iFamilia !=0){			            			

			            			if (oArticulo.getfam() != iFamilia) lContinua = false;
			            			
			            		}

			            		if (iGru != 0){

			            			if (oArticulo.getGru() != iGru) lContinua = false;
			            			
			            		}

			            		if (iMarca !=0){
			            			
			            			if (oArticulo.getMar() != iMarca) lContinua = false;
			            			
			            		}

			            		if (iSecc !=0){
			            			
			            			if (oArticulo.getSecc() != iSecc) lContinua = false;
			            			
			            		}

			            		if (iFab !=0){
			            			
			            			if (oArticulo.getFab() != iFab) lContinua = false;
			            			
			            		}		            		
			            		
			            	}else{

			            		lContinua = false;
			            		
				        		pcArt	=	"";
				        		pcPress	=	"";
				        		pcDescripcion = "";
				        		
			            		// The classifications are checked in order: division, family,
			            		// group, section, manufacturer, brand. Only the first non-zero one
			            		// labels the row.
			            		if (rdr.getInt(3) != 0){
			            			
			            			lContinua = true;			            			
				        			pcArt = "Divisi\u00f3n";
				        			pcPress = String.format(Locale.getDefault(), "%03d",rdr.getInt(3));
				        			piTamanio = 3;
				        			
				        			cQueryDiv = "SELECT fcInlNom FROM DIVISIONES where fiDivCod = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(3));

				            		Cursor crD=db.rawQuery(cQueryDiv,null);
				            			if (crD.moveToFirst()) {
			            				pcDescripcion = crD.getString(0);			            						
				            			}
				            		
				            		crD.close();
			            			
			            		}else
			            			
			            			if (rdr.getInt(4) != 0){
			            				
			            				// POR FAMILIA
			            				
			            				lContinua = true;
			            			
			    	        			pcArt = "Familia";
			    	        			pcPress = String.format(Locale.getDefault(),"%04d",rdr.getInt(4));
			    	        			// Family codes are 4 digits wide, so the width becomes 4.
			    	        			piTamanio = 4;
			    	        			
					            		cQueryFam = "SELECT fcFamNom FROM FAMILIAS where fiFamCod = "+String.format(Locale.getDefault(), "%04d",rdr.getInt(4));

					            		Cursor crD=db.rawQuery(cQueryFam,null);				        	
					            			if (crD.moveToFirst()) {		        						
		                				pcDescripcion = crD.getString(0);
					            			}
				                		
					            		crD.close();
					            		
					            		if (rdr.getInt(5) != 0){
						        			
					            			lContinua = true;
						        			// The label then carries both parts. Family 12 with
						        			// subfamily 3 shows "Familia/0012  SubFamilia" with
						        			// presentation "003" and width 3.
						        			pcArt = pcArt + "/"+pcPress+"  SubFamilia";
						        			pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(5));
						        			piTamanio = 3;
						        			
						            		cQuerySubf = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(5))+ " AND fiSFamCod="+rdr.getInt(4);

						            		Cursor crD2=db.rawQuery(cQuerySubf,null);				        	
				            					if (crD2.moveToFirst()) {		        						
				        						pcDescripcion = pcDescripcion + " / "+ crD2.getString(0);
				        						
				            					}
						        			
						            		crD2.close();
						            		
					            		}
					            		
			            			} else {
			            					            				
			            				if (rdr.getInt(6) != 0){
			            				
						            		// POR GRUPOS
			            					
			            					lContinua = true;
	    	    		            			
	    	    		            		pcArt = "Grupo";
	    	    		            		pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(6));
	    	    		            		piTamanio = 3;
						            		
						            		cQueryGru = "SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(6));

						            		Cursor crD=db.rawQuery(cQueryGru,null);				        	
						            			if (crD.moveToFirst()) {		        						
					            				pcDescripcion = crD.getString(0);
						            			}
					                		
						            		crD.close();

						            	}else{
						            	
						            		if (rdr.getInt(7) != 0){
						            			// POR SECCIONES
						            			
						            			lContinua = true;
	    	    		            			
						           				pcArt = "Secci\u00f3n";
						           				pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(7));
						           				piTamanio = 3;
 	
						            			cQuerySec = "SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(7));

						            		Cursor crD=db.rawQuery(cQuerySec,null);				        	
						            			if (crD.moveToFirst()) {		        						
			            					 		pcDescripcion = crD.getString(0);
						            			}
			                		
						            		crD.close();
						            		
						            		}else{
						            			
						            			if (rdr.getInt(8) != 0){
						            				
						            				// POR FABRICANTE
	    	    		            		
						            				lContinua = true;
	    	    		            			
						           					pcArt = "Fabricante";
						           					pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(8));
						           					piTamanio = 3;

						            				cQueryFab = "SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(8));        		
		                		
						            				Cursor crD=db.rawQuery(cQueryFab,null);		        	
					                				if (crD.moveToFirst()) {		        						
	                								pcDescripcion = crD.getString(0);
					                				}
		                		
					            					crD.close();

					            				}else{
				                		
					            					if (rdr.getInt(9) != 0){
					            						// POR MARCAS
	    	    		            		
					            						lContinua = true;
	    	    		            			
					           							pcArt = "Marca";
					           							pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(9));
					           							piTamanio = 3;
					            						cQueryMar = "SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(9));         		
		                		
					            						Cursor crD=db.rawQuery(cQueryMar,null);	        	
					                					if (crD.moveToFirst()) {		        						
	                    									pcDescripcion = crD.getString(0);
					                					}
		                		
					            						crD.close();

					            					}else{

					            						if (lcxArt.trim().equals("")){
					            							// TODOS
					            							lContinua = true;
					            							
					            							pcArt = "Todos";
					            							// Every classification column is zero on this
					            							// branch, so the presentation is always "000".
					            							pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(9));
					            							piTamanio = 3;
					            							pcDescripcion = "";
					            							
					            						}			                		
					            					}
					            				}
			            					}
						            	}
			            			}			            				
		            			}
		            		
			            	if (lContinua){
				            	// The 85-character offer key: article (0-15), presentation
				            	// (15-19), division (19-22), family (22-26), subfamily (26-29),
				            	// columns 6-9 (29-41), client (41-51), columns 11-18 (51-76),
				            	// tipologia (76-79) and columns 48-49 (79-85).
				            	lcClave = lcxArt + String.format(Locale.getDefault(),"%04d",rdr.getInt(2)) 
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(3)) 
				            					 + String.format(Locale.getDefault(),"%04d",rdr.getInt(4))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(5))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(6))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(7))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(8))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(9))
				            					 + lcxCli
				            					 + String.format(Locale.getDefault(),"%04d",rdr.getInt(11))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(12))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(13))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(14))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(15))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(16))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(17))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(18))
				            					 + lcxTig
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(48))
				            					 + String.format(Locale.getDefault(),"%03d",rdr.getInt(49));
					        	
				            	// Comprobamos exclusiones
				        	
		    			     	cQueryEx = "SELECT fcOfeExcClave FROM OfertasExc WHERE ";
				                // "C" exclusions are stored per client code, padded to 15, and per
				                // address.
				                cQueryEx += "OfertasExc.fcOfeExcClave = 'C"+ lcClave +"' AND ";
				                cQueryEx += "OfertasExc.fcOfeExcCodigo = '"+ MdShared.LPAD(cCli,15) +"' AND ";
				                cQueryEx += "OfertasExc.fiOfeExcDE = "+ String.format(Locale.getDefault(),"%3d",iDE); 
					        		
					        	int iExc = ExecuteScalar(cQueryEx);

					        	if (iExc == 0){

						        	// Comprobamos si hay excepciones por articulo
					        	
					        		cQueryEx = "SELECT fcOfeExcClave FROM OfertasExc WHERE ";
						        	// "A" exclusions use the row's label or article code, with the
						        	// presentation in the address field.
						        	cQueryEx += "OfertasExc.fcOfeExcClave = 'A"+ lcClave +"' AND ";
						        	cQueryEx += "OfertasExc.fcOfeExcCodigo = '"+ MdShared.LPAD(pcArt,15) +"' AND ";
						        	cQueryEx += "OfertasExc.fiOfeExcDE = "+String.format(Locale.getDefault(),"%3d",iPress);
						        	iExc = ExecuteScalar(cQueryEx);

						        	// Reset for each row, so the check that follows accepts any
						        	// level below 999.
						        	iNivel = 999;
						        	 
						        	if (iExc == 0) {
							        	//Comprobamos el nivel de la tabla
				                		
					        			if (rdr.getInt(20) < iNivel){
					        			
					        				iNivel = rdr.getInt(20);

								        	// Adds the 6-digit offer number from column 0, giving
								        	// a 91-character key. LeeOferta reads that number back
								        	// from positions 85 to 91.
								        	lcCla = lcClave
				            					 + String.format(Locale.getDefault(),"%06d",rdr.getInt(0)); 

				        					iOfeTipo = rdr.getInt(19);

						        			// When character 4 of the general plus string is "1",
						        			// TmpDto is emptied first, so it holds only the latest
						        			// type 4 offer's discount.
						        			if (iOfeTipo == 4 && oGeneral.getPlus().substring(4, 5).equals("1")){
						        			
												db.execSQL("DELETE FROM TmpDto");
												float dDto = 0;

												// Discount for the client's tariff: tariffs 1 to 6
												// map to columns 29 to 34, and any other tariff
												// leaves 0.
												if (oCliente.getTarifa() == 1) dDto = rdr.getFloat(29);
												if (oCliente.getTarifa() == 2) dDto = rdr.getFloat(30);
												if (oCliente.getTarifa() == 3) dDto = rdr.getFloat(31);
												if (oCliente.getTarifa() == 4) dDto = rdr.getFloat(32);
												if (oCliente.getTarifa() == 5) dDto = rdr.getFloat(33);
												if (oCliente.getTarifa() == 6) dDto = rdr.getFloat(34);

								        	    String cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) " +
										                     "VALUES (";				          
								        	        cComm += String.format(Locale.getDefault(),"%06d",rdr.getInt(0));
								        	        cComm += ","+String.valueOf(dDto);
								        	        cComm += ","+String.format(Locale.getDefault(),"%01d",rdr.getInt(46));
								        	        cComm += ","+String.format(Locale.getDefault(),"%01d",rdr.getInt(35));
								        	        cComm += ","+String.format(Locale.getDefault(),"%01d",rdr.getInt(45));
								        	    cComm += ")";
						
							        			db.execSQL(cComm);

						        			}
								        	
					        			}

					        			// Without that flag the discount rows build up. This test
					        			// uses iOfeTipo as last set, which may come from an
					        			// earlier row.
					        			if (iOfeTipo == 4 && !oGeneral.getPlus().substring(4, 5).equals("1")){
				
										float dDto = 0;

										if (oCliente.getTarifa() == 1) dDto = rdr.getFloat(29);
										if (oCliente.getTarifa() == 2) dDto = rdr.getFloat(30);
										if (oCliente.getTarifa() == 3) dDto = rdr.getFloat(31);
										if (oCliente.getTarifa() == 4) dDto = rdr.getFloat(32);
										if (oCliente.getTarifa() == 5) dDto = rdr.getFloat(33);
										if (oCliente.getTarifa() == 6) dDto = rdr.getFloat(34);

						        	    	String cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) " +
								                     "VALUES (";				          
						        	        	cComm += String.format(Locale.getDefault(),"%06d",rdr.getInt(0));
						        	        	cComm += ","+String.valueOf(dDto);
						        	        	cComm += ","+String.format(Locale.getDefault(),"%01d",rdr.getInt(46));
						        	        	cComm += ","+String.format(Locale.getDefault(),"%01d",rdr.getInt(35));
						        	        	cComm += ","+String.format(Locale.getDefault(),"%01d",rdr.getInt(45));
						        	        cComm += ")";
				
					        			db.execSQL(cComm);

					        			}
						        	}
					        	}
		            
			      		if (!lcCla.trim().equals("")){  
			      			
								lcxArt = lcCla.substring(0, 15);
				      			
								// Reads the article again with presentation "000" to refresh the
								// label when the key names an article.
								oArticulo = gestorART.leeArt(lcxArt,"000",true);
				            	
				            	if (oArticulo != null){
				            		
				            		pcArt = oArticulo.getCodigo();
				            		pcPress = String.format(Locale.getDefault(), "%03d",oArticulo.getPrese());
				            		pcDescripcion = oArticulo.getDes();
				            		piTamanio = 3;
				           		
				            	}			            
			            
				      			// A blank code becomes 15 spaces. A code whose first character is
				      			// not a space is trimmed, while a code that starts with a space
				      			// keeps its padding, so it matches the stored form.
				      			if (lcxArt.trim().equals("")){
				      				lcxArt = "               ";
				      			}else{
				      				if (!lcxArt.substring(0,1).trim().equals(""))
				      					lcxArt = lcxArt.trim();
				      			}			      			
			      						      			
				      			// The client is at positions 41 to 51 and the tipologia at 76 to
				      			// 79 of the key. Both are normalised the same way as the article.
				      			lcxCli = lcCla.substring(41,51);
				      			
				      			if (lcxCli.trim().equals("")) {
				      				lcxCli = "          ";
				      			}else {
				      				if (!lcxCli.substring(0,1).trim().equals(""))
				      					lcxCli = lcxCli.trim();		
				      			}
				      			
				      			lcxTig = lcCla.substring(76,79);
				      			
				      			if (lcxTig.trim().equals("")) {
				      				lcxTig = "   ";
				      			}else {
				      				if (!lcxTig.substring(0,1).trim().equals(""))
				      					lcxTig = lcxTig.trim();		
				      			}
				      			
			    				// Buscamos la oferta ...
				      			oOferta = gestorOFERTA.LeeOferta( (StringToInteger(lcCla.substring(85,91))), lcxArt, 
										((StringToInteger(lcCla.substring(15,19)))),
										((StringToInteger(lcCla.substring(19,22)))),
										((StringToInteger(lcCla.substring(22,26)))),
										((StringToInteger(lcCla.substring(26,29)))),
										((StringToInteger(lcCla.substring(29,32)))),
										((StringToInteger(lcCla.substring(32,35)))),
										((StringToInteger(lcCla.substring(35,38)))),
										((StringToInteger(lcCla.substring(38,41)))), 
										lcxCli,
										((StringToInteger(lcCla.substring(51,55)))),
										((StringToInteger(lcCla.substring(55,58)))),
										((StringToInteger(lcCla.substring(58,61)))),
										((StringToInteger(lcCla.substring(61,64)))),
										((StringToInteger(lcCla.substring(64,67)))),
										((StringToInteger(lcCla.substring(67,70)))),
										((StringToInteger(lcCla.substring(70,73)))),
										((StringToInteger(lcCla.substring(73,76)))),
										lcxTig,
										((StringToInteger(lcCla.substring(79,82)))),
										((StringToInteger(lcCla.substring(82,85)))));
							
				      			if ((oOferta != null)) {
			               
				      				// Cleared for each offer, so types that set only one of the
				      				// two values show 0 for the other.
				      				this.pdOfVal = 0;
				      				this.pdOfPor = 0;

				      				this.piOfTip	= 	oOferta.getTipo();
				      				this.piOfApl 	= 	oOferta.getApli(); 
				      				this.pcOfCla	= 	lcCla;

				      				// A unique offer appends the article code, so each article
				      				// gets its own key. Otherwise 15 spaces keep the key at 106
				      				// characters.
				      				if (oOferta.getUnico().trim().equals("1")) {
				      					this.pcOfCla = this.pcOfCla + MdShared.LPAD(pcArt,15);
				      				}else{
				      					this.pcOfCla = this.pcOfCla + "               ";
				      				}

				      				// Only permitted types get values. The same type test is
				      				// repeated before the insert, because type 9 may become 10 or
				      				// 12 in between.
				      				if (checkTipoPermitido(listaTiposPermitidos,String.valueOf(piOfTip))) {
										switch (piOfTip) {
											case 1:
												// The client's tariff, from 1 to 6, picks the fixed
												// price. Any other tariff leaves 0.
												if (oCliente.getTarifa() == 1) this.pdOfVal = oOferta.getPre1();
												if (oCliente.getTarifa() == 2) this.pdOfVal = oOferta.getPre2();
												if (oCliente.getTarifa() == 3) this.pdOfVal = oOferta.getPre3();
												if (oCliente.getTarifa() == 4) this.pdOfVal = oOferta.getPre4();
												if (oCliente.getTarifa() == 5) this.pdOfVal = oOferta.getPre5();
												if (oCliente.getTarifa() == 6) this.pdOfVal = oOferta.getPre6();
												break;
											case 2:
												this.pdOfVal = oOferta.getCan();
												this.pdOfPor = oOferta.getAdi();
												break;
											case 3:
												this.pdOfVal = oOferta.getCan();
												this.pdOfPor = oOferta.getAdi();
												break;
											case 4:
												if (oCliente.getTarifa() == 1) this.pdOfPor = oOferta.getDto1();
												if (oCliente.getTarifa() == 2) this.pdOfPor = oOferta.getDto2();
												if (oCliente.getTarifa() == 3) this.pdOfPor = oOferta.getDto3();
												if (oCliente.getTarifa() == 4) this.pdOfPor = oOferta.getDto4();
												if (oCliente.getTarifa() == 5) this.pdOfPor = oOferta.getDto5();
												if (oCliente.getTarifa() == 6) this.pdOfPor = oOferta.getDto6();
												break;
											case 5:
												this.pdOfVal = oOferta.getCan();
												this.pdOfPor = oOferta.getAdi();
												break;
											case 6:
												// Type 6 changes the tariff. The value is the
												// article's price in the offer's tariff, and pdOfPor
												// keeps the tariff number itself for the
												// description.
												if (oArticulo != null) {
													if (oOferta.getTari() == 1) this.pdOfVal = oArticulo.getTar1();
													if (oOferta.getTari() == 2) this.pdOfVal = oArticulo.getTar2();
													if (oOferta.getTari() == 3) this.pdOfVal = oArticulo.getTar3();
													if (oOferta.getTari() == 4) this.pdOfVal = oArticulo.getTar4();
													if (oOferta.getTari() == 5) this.pdOfVal = oArticulo.getTar5();
													if (oOferta.getTari() == 6) this.pdOfVal = oArticulo.getTar6();
												}
												this.pdOfPor = (float) oOferta.getTari();
												break;
											case 7:
												// When character 6 of the plus string is "1", the
												// article part of the key is right-padded to 15
												// characters before the table lookup.
												if (oGeneral.getPlus().substring(6, 7).equals("1")) {
													String lcArtAlf = lcCla.substring(0, 15);
													lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
													lcCla = lcArtAlf + lcCla.substring(15, lcCla.length());
												}

												// Table rows are keyed by the first 85 characters
												// plus 35 spaces, 120 characters in all.
												cQueryTab = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = '" + lcCla.substring(0, 85) + MdShared.Repite(" ", 35) + "'";
												rdr1 = db.rawQuery(cQueryTab, null);

												if (rdr1.moveToFirst()) {
													do {
														if (rdr1.getString(22).trim().equals("1")) {
															lcCla = lcCla.substring(0, 91) + MdShared.LPAD(pcArt, 15);
														}

														// Each of the ten column pairs, 2 to 11 with 12 to
														// 21, counts when both values are non-zero. Exactly
														// one filled pair supplies the value and the amount.
														if ((rdr1.getFloat(2) != 0) && (rdr1.getFloat(12) != 0)) {
															liNumTab++;
														}

														if ((rdr1.getFloat(3) != 0) && (rdr1.getFloat(13) != 0)) {
															liNumTab++;
														}

														if ((rdr1.getFloat(4) != 0) && (rdr1.getFloat(14) != 0)) {
															liNumTab++;
														}

														if ((rdr1.getFloat(5) != 0) && (rdr1.getFloat(15) != 0)) {
															liNumTab++;
														}

														if ((rdr1.getFloat(6) != 0) && (rdr1.getFloat(16) != 0)) {
															liNumTab++;
														}

														if ((rdr1.getFloat(7) != 0) && (rdr1.getFloat(17) != 0)) {
															liNumTab++;
														}

														if ((rdr1.getFloat(8) != 0) && (rdr1.getFloat(18) != 0)) {
															liNumTab++;
														}

														if ((rdr1.getFloat(9) != 0) && (rdr1.getFloat(19) != 0)) {
															liNumTab++;
														}

														if ((rdr1.getFloat(10) != 0) && (rdr1.getFloat(20) != 0)) {
															liNumTab++;
														}

														if ((rdr1.getFloat(11) != 0) && (rdr1.getFloat(21) != 0)) {
															liNumTab++;
														}

														if (liNumTab == 1) {
															this.pdOfVal = rdr1.getFloat(2);
															this.pdOfPor = rdr1.getFloat(12);
														}

														// With no filled pair the key is cleared. pcOfCla
														// keeps its value.
														if (liNumTab == 0) {
															lcCla = "";
														}
													} while (rdr1.moveToNext());
												}
												rdr1.close();
												break;
											case 8:
												if (oCliente.getTarifa() == 1) this.pdOfVal = oOferta.getPre1();
												if (oCliente.getTarifa() == 2) this.pdOfVal = oOferta.getPre2();
												if (oCliente.getTarifa() == 3) this.pdOfVal = oOferta.getPre3();
												if (oCliente.getTarifa() == 4) this.pdOfVal = oOferta.getPre4();
												if (oCliente.getTarifa() == 5) this.pdOfVal = oOferta.getPre5();
												if (oCliente.getTarifa() == 6) this.pdOfVal = oOferta.getPre6();
												break;
											case 9:
												this.pdOfPor = (float) oOferta.getTari();

												// Type 9 keeps the table number in pdOfPor. A table
												// number of 0 discards the offer.
												if (this.pdOfPor == 0) {
													this.pcOfCla = "";
												}
												break;
											case 11:
												this.pdOfVal = oOferta.getDto1();
												break;
										}

										// Buscamos a ver si hay ofertas que requieran cantidades

							      		if (!this.pcOfCla.trim().equals("") && this.piOfTip == 9){
							      			
							      			// A table row whose column 22 is "1" turns the offer
							      			// into type 10, or into type 12 when that row's
							      			// application, column 1, is 3. Later rows overwrite
							      			// earlier ones.
							      			cQueryTab = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(), "%03d",oOferta.getTari());
							      			Cursor rdr3=db.rawQuery(cQueryTab,null);
							      			
						      				if (rdr3.moveToFirst()){
						      					
						      					do{
						      						
						      						if ((rdr3.getString(22).trim().equals("1"))) {
						      							
						      							this.piOfTip = 10;
						      							this.piOfApl = rdr3.getInt(1);
						      							
						      							if (this.piOfApl == 3) this.piOfTip = 12;
						      							
						      						}
					      					
						      					}while (rdr3.moveToNext());
						      					
						      				}
						      				rdr3.close();

							      		}

							      		// Descripcion y fechas de la oferta

							      		pcOfDesFecha = MdShared.RPAD(oOferta.getDesc(),20);

							      		if (oOferta.getSiFec().trim().equals("1")){

							      			String lcFec = oOferta.getDeFec();
							      			String lcFec1 = lcFec.substring(6,8)+"/"+lcFec.substring(4,6)+"/"+lcFec.substring(0,4);
							      			lcFec = oOferta.getHaFec();
							      			String lcFec2 = lcFec.substring(6,8)+"/"+lcFec.substring(4,6)+"/"+lcFec.substring(0,4);

							      			pcOfDesFecha = pcOfDesFecha + MdShared.RPAD(lcFec1+"-"+lcFec2,20);
							      		}else{
							      			pcOfDesFecha = pcOfDesFecha + MdShared.RPAD("",20);
							      		}

							      		pcOfDes = "";

							      		if (lcxArt.trim().equals("317")) pcOfDes = "";

							      		// Builds three 40-character text blocks per type. Type 2's
							      		// first block is 25 characters, and types without a case
							      		// get blank blocks.
							      		switch (piOfTip){
							      			case 1:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Precio fijo ",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(),40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 2:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Promoci\u00f3n A x B ",25);
							      				pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(),40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 3:
							      				String lcDesArt = "";
							      				pcOfDes = pcOfDes + MdShared.RPAD("Obsequio de art\u00edculo (" + oOferta.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres()) + ")",40);

							      				// Gift article description. If several rows match,
							      				// the last one read wins.
							      				cQuery = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '" + oOferta.getObs() + "' AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres());
							      				Cursor rdr4=db.rawQuery(cQuery, null);
							      				if (rdr4.moveToFirst()) {
							      					do{
							      						lcDesArt = rdr4.getString(0);
							      					}while (rdr4.moveToNext());
							      				}
							      				rdr4.close();

							      				pcOfDes = pcOfDes + MdShared.RPAD(lcDesArt,40);
							      				pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()),40);
							      				break;
							      			case 4:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Descuento en %",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(),40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 5:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Cantidad x Importe",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(),40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 6:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Cambio de Tarifa",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("Tarifa (" + MdShared.fFormataVer(pdOfPor, 0).trim() + ")  " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(),40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 7:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Promoci\u00f3n en cantidad segun Tabla",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 8:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Descuento en Importe",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(),40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 9:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(),40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 10:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(),40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 11:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Descuento en 2\u00aa Unidad",40);
							      				// The application code picks the wording: 1 for
							      				// percent, 2 for a fixed price, 3 for a discount
							      				// amount.
							      				if (piOfApl == 1) pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " % Dto.",40);
							      				if (piOfApl == 2) pcOfDes = pcOfDes + "2a.Und. a" + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(),40);
							      				if (piOfApl == 3) pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " Imp.Dto.",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			case 12:
							      				pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(),40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      			default:
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				pcOfDes = pcOfDes + MdShared.RPAD("",40);
							      				break;
							      		}

							      		// The next id is MAX+1 over the rows already written. On
							      		// an empty table MAX is null, getInt reads 0, and the id
							      		// becomes 1.
							      		Cursor d = db.rawQuery("SELECT MAX(fiTmpA_Ind) FROM TmpFichArti", null);
							      		int iUltimoID = 0;

							      		if (d.moveToFirst()) {
							      			iUltimoID = d.getInt(0);
							      			d.close();
							      		}

							      		if(iUltimoID == 0){
							      			iUltimoID = 1;
							      		}else{
							      			iUltimoID += 1;
							      		}

							      		if (pcPress.trim().equals("")) pcPress = "0";

							      		if (checkTipoPermitido(listaTiposPermitidos,String.valueOf(piOfTip))) {

							      			cQuery = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes, fcTmpATxt, fcTmpATxt2, fiTmpATamanio, fcTmpATipo) " +
							      					"VALUES (?,?,?,?,?,?,?,?)";

							      			// Texts are trimmed before the insert. The width comes
							      			// from the label branch and the type is "A".
							      			db.execSQL(cQuery, new Object[] {iUltimoID, String.valueOf(pcArt), Integer.parseInt(pcPress),
							      					String.valueOf(pcDescripcion), pcOfDesFecha.trim(), pcOfDes.trim(), piTamanio, "A"});
							      		}
									}
				      			}

				      			// Sin ofertas en el articulo: se limpia la oferta

				      			if (oArticulo != null && !oArticulo.getSiOfe().trim().equals("1")) {
				      				this.pcOfCla = "";
				      			}

				      			if (this.pcOfCla.trim().equals("")) {
				      				this.piOfTip = 0;
				      				this.pdOfVal = 0;
				      				this.piOfApl = 0;
				      			}
		        			}
			        	}
					} while (rdr.moveToNext());

				}
			    rdr.close();

    		} catch (Exception e) {
				
   			   	 	// Any failure, for example a non-numeric presentation or a short key, stops
   			   	 	// the remaining offers.
   			   	 	String cAux = e.getMessage();

				   	AvisoChulo("ERROR (LeeCondionesOFE)",cAux,"");
            }

		}

	
	//
    // Lee las promociones asignadas a ese cliente
    //
    
	private void LeeCondicionesPRE() {
    	
		// Variables para leer las condiciones

		int iNivel;
		String lcClave;
		String lcCla;
		int liNumTab;
        String lcCodArt = "";
		int iPresentacion;
		
		String lcFecha;
		String cFecha;
		String lcxCli;
		String lcxTig;
		// Keep their values between rows, because they are set only when a promotion row is
		// chosen.
		String cApliFra="";
		int iApliFra = 0;
		String cClaA, cClaC;
	
		String cQuery;
		String cQuerySec;
		String cQueryFam;
		String cQuerySubf;
		String cQueryGru;
		String cQueryFab;
		String cQueryMar;
		String cQueryEx;
		String cQueryDiv;
		String cQueryTab;
		String lcxArt;
		
		boolean lOK,lContinua;

		// Copies the parameters into locals. The method selects the extended promotions valid
		// today that match the classification and client attributes, and filters them by client
		// class and article class. For article-less rows it labels the row by the first non-zero
		// classification, builds a 95-character key, checks exclusions and loads the promotion
		// through LeePromExt. It then inserts a "P" row with its value and text.
		String cCli =   		pcCli;
   		int iDE =   			piDE;
   		int iSecc =     		piSecc;
   		int iDivi =     		piDivi;
   		int iFamilia =      	piFam;
   		int iSubfa =     		piSubf;
   		int iGru =     			piGru;
   		int iMarca =    		piMarca;
   		int iFab =      		piFab;
   		int iZon =      		oCliente.getZona();
   		int iCan =      		oCliente.getCanal();
   		int iEstab =    		oCliente.getEstab();
   		int iAgencia =   		oCliente.getAgencia();
   		String cTipologia = 	MdShared.LPAD(oCliente.getTipologia(),3);
   	    int iFide = 			oCliente.getFideliza();

    	cFecha = Today();
 		lcFecha = ( cFecha.substring(6,10) + cFecha.substring(3,5) + cFecha.substring(0,2) );
 		
    		try {
	        		
		        	cQuery =  "SELECT * FROM PromExt WHERE ";

		        	cQuery += "(PromExt.fcPromFecha = '0'  OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '"+ lcFecha +"' AND PromExt.ffPromFechaFin >= '"+ lcFecha +"')) ";

		        	if (iDivi != 0){
		           		
		           		cQuery += " AND ";
		           		cQuery += "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = "+String.format(Locale.getDefault(), "%3d",iDivi)+") ";
		           		cQuery += " ";
		           		
		           	}
		           	
		           	// Unlike the offer query, a subfamily alone also adds the family filter.
		           	if ((iFamilia != 0) || (iSubfa != 0)) {
		           		
		           		cQuery += " AND";

		           		cQuery += "( PromExt.fiPromFam = 0 ";
		           		cQuery += "OR ( PromExt.fiPromFam = "+String.format(Locale.getDefault(), "%4d",iFamilia)+ " AND PromExt.fiPromSubfa = 0 ) ";
		           		cQuery += "OR ( PromExt.fiPromFam = "+String.format(Locale.getDefault(), "%4d",iFamilia)+ " ";
		           		cQuery += "		AND PromExt.fiPromSubfa = "+String.format(Locale.getDefault(), "%3d",iSubfa)+")";
		           		cQuery += ") ";
		           		
		           	}

		           	if (iGru != 0){
		           		
		           		cQuery += " AND ";
		           		cQuery += "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = "+String.format(Locale.getDefault(), "%3d",iGru)+") ";
		           		
		           	}

		           	if (iMarca != 0){
		           		
		           		cQuery += " AND ";
		           		cQuery += "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = "+String.format(Locale.getDefault(), "%3d",iMarca)+") ";
		           		
		           	}		           	

		           	// A blank client matches everyone. Otherwise the client must match, with
		           	// address 1000 or this address, written as 4 digits.
		           	cQuery += " AND( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '" + cCli + "' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '" + cCli + "' AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " ) ) ";
		           	cQuery += " AND ( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = "+String.format(Locale.getDefault(), "%3d",iZon)+")";
		           	cQuery += " AND ( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = "+String.format(Locale.getDefault(), "%3d",iCan)+")";
		           	cQuery += " AND ( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = "+String.format(Locale.getDefault(), "%3d",iEstab)+")";
		           	cQuery += " AND ( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = "+String.format(Locale.getDefault(), "%3d",piRutaRep)+")";
		           	cQuery += " AND ( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = "+String.format(Locale.getDefault(), "%3d",oGeneral.getAge())+")";
		           	cQuery += " AND ( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = "+String.format(Locale.getDefault(), "%3d",piRutaMov)+")";
		           	cQuery += " AND ( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = "+String.format(Locale.getDefault(), "%3d",iAgencia)+")";
		           	// Three spaces in the stored tipologia mean "any", and an exact match is
		           	// required otherwise.
		           	cQuery += " AND ( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '"+cTipologia+"')";
		           	cQuery += " AND ( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = "+String.format(Locale.getDefault(), "%3d",iFide)+")";

		           	if (iSecc != 0) {
		           		cQuery += " AND ( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = "+String.format(Locale.getDefault(), "%03d",iSecc)+")";
		           	}
		           	
		           	if (iFab != 0) {
		           		cQuery += " AND ( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = "+String.format(Locale.getDefault(), "%03d",iFab)+")";		           		
		           	}
		           	
		           	cQuery += " order by fcPromFecha, ffPromFechaIni, ffPromFechaFin, fcPromCliente, fiPromDirEnvio, fiPromDiv, fiPromFam, fiPromSubfa"; 
		           	Cursor rdr=db.rawQuery(cQuery,null);
			        	if (rdr.moveToFirst()) {
			        	
			        do {

			            	// Column 35 holds the article class and column 36 the client class. A
			            	// blank class places no restriction.
			            	cClaA = rdr.getString(35);
		            		cClaC = rdr.getString(36);

		            		lOK = true;

			            	if (lOK)
			                	if ((!cClaC.trim().equals(""))){

		                			// A client class passes only when it appears in pcClasesCLI
		                			// followed by ";", for example "AB" inside "XY;AB;".
		                			// pcClasesCLI must have been loaded.
		                			if (pcClasesCLI.contains(cClaC.trim()+";") == false){
		                				lOK = false;
		                			}

				            	}

					    	if (lOK){				    		

				            	int iOrden = rdr.getInt(35);
				            	lcxArt = MdShared.LPAD(rdr.getString(1),15);
				            	lcxCli = MdShared.LPAD(rdr.getString(10),10);
				            	lcxTig = MdShared.LPAD(rdr.getString(32),3);
				            	
				            	// Both classes are padded to 5 characters so the key keeps fixed
				            	// positions 85-90 and 90-95.
				            	cClaA = MdShared.RPAD(cClaA.trim(),5);
				            	cClaC = MdShared.RPAD(cClaC.trim(),5);
				            	
				            	iPresentacion = rdr.getInt(2);
				            	
				            	if (iPresentacion > 999) iPresentacion = 0;
				            	
				            	// Clears the promotion fields for each row, so nothing carries
				            	// over from the previous promotion.
				            	AceraPrE();
				            		
				        		pcArt		=	"";
				        		pcPress		=	"";			           
				        		pcDescripcion =	"";
				        		lcCla 		= 	"";
				        		// Reset for each row, so the level check that follows accepts any
				        		// level below 999999.
				        		iNivel = 999999;
				        		
				        		oArticulo = gestorART.leeArt(lcxArt,String.format(Locale.getDefault(),"%03d",iPresentacion),true);
				            	
				            	if (oArticulo != null){
				            		
				            		pcArt = oArticulo.getCodigo();
				            		pcPress = String.format(Locale.getDefault(), "%03d",oArticulo.getPrese());
				            		pcDescripcion = oArticulo.getDes();
				            		piTamanio = 3;
				            		
				            		lContinua = true;
				            		
						        	// The article must belong to each non-zero part of the line's
						        	// classification, the same rule as for offers.
						        	if (iDivi != 0){
		
			            				if (oArticulo.getDiv() != iDivi) lContinua = false;
				           		
							 		}

				            		if (iFamilia !=0){			            			

				            			if (oArticulo.getfam() != iFamilia) lContinua = false;
				            			
				            		}

				            		if (iGru != 0){

				            			if (oArticulo.getGru() != iGru) lContinua = false;
				            			
				            		}

				            		if (iMarca !=0){
				            			
				            			if (oArticulo.getMar() != iMarca) lContinua = false;
				            			
				            		}

				            		if (iSecc !=0){
				            			
				            			if (oArticulo.getSecc() != iSecc) lContinua = false;
				            			
				            		}

				            		if (iFab !=0){
				            			
				            			if (oArticulo.getFab() != iFab) lContinua = false;
				            			
				            		}
								
			            			// A non-blank article class must appear in the article's own
			            			// class list, which is rebuilt for this article and
			            			// presentation.
			            			if (!cClaA.trim().equals("")){
			            				
			            				pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(pcArt,iPresentacion));
			            				
			            				if (!pcClasesART.contains(cClaA.trim()+";")) lContinua = false;
			            				           
			            			}

				            	}else{

					        		pcArt	=	"";
					        		pcPress	=	"";
					        		pcDescripcion = "";

				            		if (rdr.getInt(3) != 0){

				            			lContinua = true;
					        			pcArt = "Divisi\u00f3n";
					        			pcPress = String.format(Locale.getDefault(), "%03d",rdr.getInt(3));
					        			piTamanio = 3;

					        			cQueryDiv = "SELECT fcInlNom FROM DIVISIONES where fiDivCod = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(3));

					            		Cursor crD=db.rawQuery(cQueryDiv,null);
					            		if (crD.moveToFirst()) {
				            				pcDescripcion = crD.getString(0);
					            		}
					            		crD.close();

				            		}else if (rdr.getInt(4) != 0){

				            			// POR FAMILIA

				            			lContinua = true;
				            			pcArt = "Familia";
				            			pcPress = String.format(Locale.getDefault(),"%04d",rdr.getInt(4));
				            			piTamanio = 4;

				            			cQueryFam = "SELECT fcFamNom FROM FAMILIAS where fiFamCod = "+String.format(Locale.getDefault(), "%04d",rdr.getInt(4));

				            			Cursor crD=db.rawQuery(cQueryFam,null);
				            			if (crD.moveToFirst()) {
				            				pcDescripcion = crD.getString(0);
				            			}
				            			crD.close();

				            			if (rdr.getInt(5) != 0){

				            				lContinua = true;
				            				pcArt = pcArt + "/"+pcPress+"  SubFamilia";
				            				pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(5));
				            				piTamanio = 3;

				            				cQuerySubf = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(5))+ " AND fiSFamCod="+rdr.getInt(4);

				            				Cursor crD2=db.rawQuery(cQuerySubf,null);
				            				if (crD2.moveToFirst()) {
				            					pcDescripcion = pcDescripcion + " / "+ crD2.getString(0);
				            				}
				            				crD2.close();
				            			}

				            		}else if (rdr.getInt(6) != 0){

				            			// POR GRUPOS

				            			lContinua = true;
				            			pcArt = "Grupo";
				            			pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(6));
				            			piTamanio = 3;

				            			cQueryGru = "SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(6));

				            			Cursor crD=db.rawQuery(cQueryGru,null);
				            			if (crD.moveToFirst()) {
				            				pcDescripcion = crD.getString(0);
				            			}
				            			crD.close();

				            		}else if (rdr.getInt(7) != 0){

				            			// POR SECCIONES

				            			lContinua = true;
				            			pcArt = "Secci\u00f3n";
				            			pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(7));
				            			piTamanio = 3;

				            			cQuerySec = "SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(7));

				            			Cursor crD=db.rawQuery(cQuerySec,null);
				            			if (crD.moveToFirst()) {
				            				pcDescripcion = crD.getString(0);
				            			}
				            			crD.close();

				            		}else if (rdr.getInt(8) != 0){

				            			// POR FABRICANTE

				            			lContinua = true;
				            			pcArt = "Fabricante";
				            			pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(8));
				            			piTamanio = 3;

				            			cQueryFab = "SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(8));

				            			Cursor crD=db.rawQuery(cQueryFab,null);
				            			if (crD.moveToFirst()) {
				            				pcDescripcion = crD.getString(0);
				            			}
				            			crD.close();

				            		}else if (rdr.getInt(9) != 0){

				            			// POR MARCAS

				            			lContinua = true;
				            			pcArt = "Marca";
				            			pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(9));
				            			piTamanio = 3;

				            			cQueryMar = "SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = "+String.format(Locale.getDefault(), "%03d",rdr.getInt(9));

				            			Cursor crD=db.rawQuery(cQueryMar,null);
				            			if (crD.moveToFirst()) {
				            				pcDescripcion = crD.getString(0);
				            			}
				            			crD.close();

				            		}else{

				            			// TODOS

				            			lContinua = true;
				            			pcArt = "Todos";
				            			pcPress = String.format(Locale.getDefault(),"%03d",rdr.getInt(9));
				            			piTamanio = 3;
				            			pcDescripcion = "";
				            		}

				            		if (lContinua){

				            			// The 95-character key: article (0-15), presentation
				            			// (15-19), classification (19-41), client (41-51), columns
				            			// 11, 12, 14, 13, 30, 31, 27 and 28 (51-76), tipologia
				            			// (76-79), columns 33-34 (79-85), article class (85-90)
				            			// and client class (90-95).
				            			lcClave = lcxArt+String.format(Locale.getDefault(),"%04d",rdr.getInt(2))+String.format(Locale.getDefault(),"%03d",rdr.getInt(3))+ String.format(Locale.getDefault(),"%04d",rdr.getInt(4)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(5))+ String.format(Locale.getDefault(),"%03d",rdr.getInt(6))+ String.format(Locale.getDefault(),"%03d",rdr.getInt(7))+ String.format(Locale.getDefault(),"%03d",rdr.getInt(8)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(9)) + lcxCli + String.format(Locale.getDefault(),"%04d",rdr.getInt(11))+ String.format(Locale.getDefault(),"%03d",rdr.getInt(12)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(14))+ String.format(Locale.getDefault(),"%03d",rdr.getInt(13))+ String.format(Locale.getDefault(),"%03d",rdr.getInt(30))+ String.format(Locale.getDefault(),"%03d",rdr.getInt(31))+ String.format(Locale.getDefault(),"%03d",rdr.getInt(27))+ String.format(Locale.getDefault(),"%03d",rdr.getInt(28))+ lcxTig+String.format(Locale.getDefault(),"%03d",rdr.getInt(33)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(34))+cClaA+cClaC;

		        		            	// Comprobamos si tiene exclusion
				        	
		    			     			cQueryEx = "SELECT * FROM PromocionesExc WHERE ";
				                		cQueryEx += "PromocionesExc.fcPromExcClave = 'C"+ lcClave +"' AND ";
				                		cQueryEx += "PromocionesExc.fcPromExcCodigo = '"+ MdShared.LPAD(cCli,15) +"' AND ";
				                		cQueryEx += "PromocionesExc.fiPromExcDirEnvio = "+ String.format(Locale.getDefault(),"%3d",iDE); 
					        		
					        			int iExc = ExecuteScalar(cQueryEx);
				        					
		    			                // Column 1 and column 2, the promotion's own article and
		    			                // presentation, feed the article exclusion and the unique
		    			                // key.
		    			                lcCodArt = rdr.getString(1);
		    				        			
		    			                iPresentacion = rdr.getInt(2);	               	
					        			
		    			                if (iExc == 0) {
		    			                		
					        				cQueryEx = "SELECT fcPromExcClave FROM PromocionesExc WHERE ";
						        			cQueryEx += "PromocionesExc.fcPromExcClave = 'A"+ lcClave +"' AND ";
						        			cQueryEx += "PromocionesExc.fcPromExcCodigo = '"+ MdShared.LPAD(lcCodArt,15) +"' AND ";
		    			                	cQueryEx += "PromocionesExc.fiPromExcDirEnvio = "+ String.format(Locale.getDefault(),"%03d",iPresentacion);
					        				
					        				iExc = ExecuteScalar(cQueryEx);
		    			                		
		    			                	// A row is chosen only when it has no article
		    			                	// exclusion and its level, column 23, is below iNivel.
		    			                	if (iExc == 0 && rdr.getInt(23) < iNivel){
					        			
					        					iNivel = rdr.getInt(23);
				        				
							        	    	// Six zeros are added so the key has the same suffix
							        	    	// length as an offer key, 101 characters.
							        	    	lcCla = lcClave+String.format(Locale.getDefault(),"%06d",0); 
							        	    	
							        	    	cApliFra = rdr.getString(24);
							        	    	iApliFra = rdr.getInt(18);

					        				}
		    			                }
					
		    							// A chosen promotion is dropped when its column 24 is "0"
		    							// and its column 18 is not 7. A column 18 of 7 keeps it
		    							// whatever column 24 holds.
		    							if (!lcCla.trim().equals("") && iApliFra != 7 && cApliFra.trim().equals("0")){
		    								lcCla = "";
		    							}
		    							
		    							if (!lcCla.trim().equals("")){
	    							
		    								lcxArt = lcCla.substring(0, 15);
						      			
		    								if (lcxArt.trim().equals("")){
		    									lcxArt = "               ";
		    								}else{
		    									if (!lcxArt.substring(0,1).trim().equals(""))
		    										lcxArt = lcxArt.trim();
		    								}			      			
			      			
		    								lcxCli = lcCla.substring(41,51);
		    		      			
		    								if (lcxCli.trim().equals("")) {
		    									lcxCli = "          ";
		    								}else {
		    									if (!lcxCli.substring(0,1).trim().equals(""))
		    										lcxCli = lcxCli.trim();		
		    								}
			      			
		    								lcxTig = MdShared.LPAD(lcCla.substring(76,79),3);
			      			
		    								if (lcxTig.trim().equals("")) {
		    									lcxTig = "   ";
		    								}else {
		    									if (!lcxTig.substring(0,1).trim().equals(""))
		    										lcxTig = lcxTig.trim();		
		    								}
			      			
		    								pdPreVal = 0;
		    								pdPrePor = 0;
		    								pcPreDesFecha = "";
		    								pcPreDes = "";
		    								
		    								// The classes are read back from the key for
		    								// LeePromExt, together with the order value from
		    								// column 35.
		    								cClaA = lcCla.substring(85,90);
		    								cClaC = lcCla.substring(90,95);
			    				
		    								oPromExt = gestorPROMEXT.LeePromExt(lcxArt, (StringToInteger(lcCla.substring(15,19)))
			    												,((StringToInteger(lcCla.substring(19,22))))
			    												,((StringToInteger(lcCla.substring(22,26))))
			    												,((StringToInteger(lcCla.substring(26,29))))
			    												,((StringToInteger(lcCla.substring(29,32))))
			    												,((StringToInteger(lcCla.substring(32,35))))
			    												,((StringToInteger(lcCla.substring(35,38))))
			    												,((StringToInteger(lcCla.substring(38,41)))) 
			    												,lcxCli
			    												,((StringToInteger(lcCla.substring(51,55))))
			    												,((StringToInteger(lcCla.substring(55,58))))
			    												,((StringToInteger(lcCla.substring(58,61))))
			    												,((StringToInteger(lcCla.substring(61,64))))
			    												,((StringToInteger(lcCla.substring(64,67))))
			    												,((StringToInteger(lcCla.substring(67,70))))
			    												,((StringToInteger(lcCla.substring(70,73))))
			    												,((StringToInteger(lcCla.substring(73,76)))) 
			    												,lcxTig
			    												,((StringToInteger(lcCla.substring(79,82))))
			    												,((StringToInteger(lcCla.substring(82,85))))
			    												,cClaA
			    												,cClaC
			    												,iOrden);

		    								if ((oPromExt != null)) {
		    									this.piPreTip		= 	oPromExt.getTipo();
		    									this.pcPreCla		= 	lcCla;				      				

		    									// A unique promotion appends the promotion's article
		    									// code. Otherwise 15 spaces are appended.
		    									if (oPromExt.getUnico().trim().equals("1")) {
		    										this.pcPreCla = this.pcPreCla + MdShared.LPAD(lcCodArt,15);
		    									}else{
		    										this.pcPreCla = pcPreCla + "               ";
		    									}

		    									if (checkTipoPermitido(listaTiposPermitidos,String.valueOf(piPreTip))) {
		    										switch (piPreTip){
		    											case 2:
		    												this.pdPreVal = oPromExt.getCan1();
		    												this.pdPrePor = oPromExt.getCan2();
		    												break;
		    											case 3:
		    												this.pdPreVal = oPromExt.getCan1();
		    												this.pdPrePor = oPromExt.getCan2();
		    												break;
		    											case 4:
		    												this.pdPreVal = oPromExt.getVal();
		    												break;
		    											case 7:
		    												liNumTab = 0;

		    												// The key without its 6-digit suffix, 95 characters,
		    												// padded with 25 spaces to 120 to match fcPrxTClave.
		    												String cClaTabla = lcCla.substring(0, (lcCla.length() - 6));
		    												cClaTabla += MdShared.Repite(" ",120 - cClaTabla.length());

		    												// Articulo alfanumerico
										            		if (oGeneral.getPlus().substring(6, 7).equals("1")) {
										            			String lcArtAlf = cClaTabla.substring(0, 15);
															    lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
										            			cClaTabla = lcArtAlf + "" + cClaTabla.substring(15,cClaTabla.length());
										            		}

		    												cQueryTab = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = '" + cClaTabla + "' order by fcPrxTClave ";
		    												Cursor rdr1 = db.rawQuery(cQueryTab, null);
		    												if (rdr1.moveToFirst()) {

		    													do {
		    														if (rdr1.getString(22).trim().equals("1")) {
		    															lcCla = lcCla.substring(0, 84) + MdShared.LPAD(lcCodArt, 15);
		    														}

		    														// Counts the filled pairs the same way as offer
		    														// tables. Exactly one pair supplies the quantity and
		    														// the bonus.
		    														if ((rdr1.getFloat(2) != 0) && (rdr1.getFloat(12) != 0)) liNumTab++;
		    														if ((rdr1.getFloat(3) != 0) && (rdr1.getFloat(13) != 0)) liNumTab++;
		    														if ((rdr1.getFloat(4) != 0) && (rdr1.getFloat(14) != 0)) liNumTab++;
		    														if ((rdr1.getFloat(5) != 0) && (rdr1.getFloat(15) != 0)) liNumTab++;
		    														if ((rdr1.getFloat(6) != 0) && (rdr1.getFloat(16) != 0)) liNumTab++;
		    														if ((rdr1.getFloat(7) != 0) && (rdr1.getFloat(17) != 0)) liNumTab++;
		    														if ((rdr1.getFloat(8) != 0) && (rdr1.getFloat(18) != 0)) liNumTab++;
		    														if ((rdr1.getFloat(9) != 0) && (rdr1.getFloat(19) != 0)) liNumTab++;
		    														if ((rdr1.getFloat(10) != 0) && (rdr1.getFloat(20) != 0)) liNumTab++;
		    														if ((rdr1.getFloat(11) != 0) && (rdr1.getFloat(21) != 0)) liNumTab++;

		    														if (liNumTab == 1) {
		    															this.pdPreVal = rdr1.getFloat(2);
		    															this.pdPrePor = rdr1.getFloat(12);
		    														}

		    														if (liNumTab == 0) lcCla = "";
		    														// A table row with column 23 "0" empties the
		    														// promotion key.
		    														if (rdr1.getString(23).trim().equals("0")) {
		    															this.pcPreCla = "";
		    														}

		    													} while (rdr1.moveToNext());
		    												}
		    												rdr1.close();
		    												break;
		    											
		    											case 8:
		    												this.pdPreVal = oPromExt.getVal();
		    												break;
		    											case 9:
		    												this.pdPreVal = oPromExt.getVal();
		    												break;
		    												
		    										}

		    										// Buscamos a ver si hay ofertas que requieran cantidades

		    							      		if ((this.piPreTip == 9)){
		    							      			
		    							      			// The promotion value is the table number. A table
		    							      			// row with column 22 "1" turns type 9 into type 10.
		    							      			cQueryTab = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(), "%03d",(int)oPromExt.getVal());
		    							      			Cursor rdr3=db.rawQuery(cQueryTab,null);
		    							      			
		    						      				if (rdr3.moveToFirst()){
		    						      					
		    						      					do{
		    						      						
		    						      						if ((rdr3.getString(22).trim().equals("1"))) {
		    						      							
		    						      							this.piPreTip = 10;
		    						      							
		    						      						}
		    					      					
		    						      					}while (rdr3.moveToNext());
		    						      					
		    						      				}
		    						      				rdr3.close();

		    							      		}

		    							      		// With dates, pcPreDes holds the description and the
		    							      		// date range, and pcPreDesFecha stays empty from the
		    							      		// reset. Without dates, the switch writes the type
		    							      		// label into pcPreDesFecha.
		    							      		pcPreDes = MdShared.RPAD(oPromExt.getDesc(),30);
		    							      		
		    							        	if (oPromExt.getSiFec().trim().equals("1")){

		    							        		String lcFec = oPromExt.getDeFec();
		    							        		String lcFec1 = lcFec.substring(6,8)+"/"+lcFec.substring(4,6)+"/"+lcFec.substring(0,4);
		    							        		lcFec = oPromExt.getHaFec();
		    							        		String lcFec2 = lcFec.substring(6,8)+"/"+lcFec.substring(4,6)+"/"+lcFec.substring(0,4);

		    							        		pcPreDes = pcPreDes + MdShared.RPAD(lcFec1+"-"+lcFec2,30);

		    							        	}else{

		    							        		switch (piPreTip){
		    							        		case 2:		// A X B
		    							        			pcPreDesFecha = pcPreDesFecha + MdShared.RPAD("Promocion A x B ",40);
		    							        			pcPreDesFecha = pcPreDesFecha + MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim()+ " x " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim(),40);
		    							        			pcPreDesFecha = pcPreDesFecha + MdShared.RPAD("",40);
		    							        			break;

		    							        		case 3:		// Obsequio

		    							        			String lcDesArt = "";
		    							        			pcPreDesFecha = "Obsequio de art\u00edculo (" + oPromExt.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPromExt.getPres()) + ")" ;

		    							        			cQuery = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '" + oPromExt.getObs() + "' AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", oPromExt.getObsPres());
		    							        			Cursor rdr4=db.rawQuery(cQuery, null);				        	
		    							        			if (rdr4.moveToFirst()) {
		    							        				do{
		    							        					lcDesArt = rdr4.getString(0);
		    							        				}while (rdr4.moveToNext());
		    							        			}
		    							        			rdr4.close();

		    							        			pcPreDesFecha = pcPreDesFecha + lcDesArt;
		    							        			// Type 3 replaces the description with "quantity x
		    							        			// bonus", using the quantity decimals.
		    							        			pcPreDes =  MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan())+" x "+ MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan());

		    							        			break;

		    							        		case 4:		// %
		    							        			pcPreDesFecha = MdShared.RPAD("Descuento en %",40);
		    							        			pcPreDes = MdShared.fFormataVer(pdPreVal,2).trim();				                
		    							        			break;

		    							        		case 7:	// Tabla

		    							        			pcPreDesFecha = "Promoci\u00f3n en cantidad segun Tabla";

		    							        			if ((pdPreVal != 0) && (pdPrePor != 0)){
		    							        				pcPreDes = MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim() + "+" + MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim(); 
		    							        			}else{
		    							        				pcPreDes = "PROM. A + B";
		    							        			}
		    							        			break;

		    							        		case 8:	// DTO Importe

		    							        			pcPreDesFecha = MdShared.RPAD("Descuento en Importe",40);
		    							        			// The amount is shown with its sign flipped.
		    							        			pcPreDes = MdShared.fFormataVer(-pdPreVal,oGeneral.getDeciPre()).trim();
		    							        			break;

		    							        		case 9:	// Condicion X cantidad

		    							        			pcPreDesFecha = "Condicion x Cantidad";
		    							        			pcPreDes = "Tabla a aplicar ("+MdShared.fFormataVer(pdPreVal,2).trim()+")" ;
		    							        			break;

		    							        		case 10:	// Condicion X cantidad

		    							        			pcPreDesFecha = "Condicion x Cantidad";
		    							        			pcPreDes = "Tabla a aplicar ("+MdShared.fFormataVer(pdPreVal,2).trim()+")" ;
		    							        			break;

		    							        		}
		    							        	}
 
		    										Cursor d = db.rawQuery("SELECT MAX(fiTmpA_Ind) FROM TmpFichArti", null);
		    										int iUltimoID = 0;
		    			        					        
		    										if (d.moveToFirst()) {
		    												
		    												iUltimoID = d.getInt(0);
		    												d.close();
		    										}					
		    			            
		    										if(iUltimoID == 0){
		    			            	
		    			            					iUltimoID = 1;
		    			            
		    										}else{
		    				    	
		    											iUltimoID += 1;
		    			            
		    										}

		    				    					if (pcPress.trim().equals("")) pcPress = "0";
		    				    		
		    										// Labels shorter than 30 characters after trimming
		    										// absorb the value text. "Descuento en %" with "5"
		    										// becomes one text, and the second text becomes
		    										// empty.
		    										if ((pcPreDesFecha.trim().length() < 30)){
		    				                		
		    											pcPreDesFecha = pcPreDesFecha.trim()+" "+pcPreDes.trim();
		    											pcPreDes = "";
		    				                		
		    										}

		    				    					cQuery = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes, fcTmpATxt, fcTmpATxt2, fiTmpATamanio, fcTmpATipo) " +
		    											                 "VALUES (?,?,?,?,?,?,?,?)";
		    				                    	
		    				    					// Type "P" rows sort after the "A" rows in the final
		    				    					// list.
		    				    					db.execSQL(cQuery, new Object[] {iUltimoID, String.valueOf(pcArt), Integer.parseInt(pcPress),
		    				    							String.valueOf(pcDescripcion), pcPreDesFecha.trim(), pcPreDes.trim(), piTamanio, "P"});
		    									}
		    								}

		    							}
				            		}
				        		}
			        		}
					} while (rdr.moveToNext());

			        rdr.close();
			        	}

    		} catch (Exception e) {
				
   			   		String cAux = e.getMessage();

   			   	// Any failure stops the remaining promotions.
   			   	AvisoChulo("ERROR (LeeCondionesPRE)",cAux,"");

   			 }

		}
	
	/**
	 * Called before each promotion row so that values and texts never carry over.
	 */
	private void AceraPrE(){
		
 		// Acera Condiciones de Precio especial
		
 		piPreTip = 0;
 		pcPreCla = "";
		pdPrePor = 0;
 		pdPreVal = 0;
 		pcPreDes = "";

	}
	
	/**
	 * Called once at the start of LeeCondicionesOFE.
	 */
	private void AceraOfertas(){
		
 		// Acera Ofertas
		
 		piOfTip = 0;
		piOfApl = 0;
 		pcOfCla = "";
 		pdOfPor = 0;
 		pdOfVal = 0;
 		pcOfDes = "";

	}
  	
  	/**
  	 * The readers slice this text at fixed positions (0-2, 3-5, 6-10), so the pattern has to stay
  	 * dd/MM/yyyy.
  	 */
  	private String Today() {
  	    SimpleDateFormat sdf;
  	    String pattern = "dd/MM/yyyy";
  	    sdf = new SimpleDateFormat(pattern, Locale.getDefault());
  	    String cFecha = sdf.format(new Date());
  	    return cFecha;
  	}
  	
  	/**
  	 * Needs db from AbrirBD. If a constructor throws, a toast is shown and the remaining gestores
  	 * stay null.
  	 */
  	private void CargaGestores() {
  		try {
  			
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorCLI = new GestorCliente(db);
			gestorART = new GestorArt(db);
			gestorOFERTA = new GestorOfertas(db);
			gestorPROMEXT = new GestorPromExt(db);
		}
		
		catch(Exception a) 
		{
			Toast.makeText(FrmCondiCli.this, "" + a , Toast.LENGTH_SHORT).show();
		}
		
  	}
  	
  	/**
  	 * Returns false only when leeGeneral throws. A null result still returns true.
  	 */
  	private boolean CargaGenerales() 
	{
  		
		// Cargamos Objeto oGeneral
		
		try {
			
			oGeneral = gestorGEN.leeGeneral();
			
		} catch (Exception e) {
			Toast.makeText(FrmCondiCli.this, e.getMessage() , Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
		
	}

  	private boolean CargaAgente() 
	{
  		
		// Cargamos Objeto oAgente
		
		try {
			
			// The agent code comes from the general record, so CargaGenerales must have run first.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			
		} catch (Exception e) {
			Toast.makeText(FrmCondiCli.this, e.getMessage() , Toast.LENGTH_LONG).show();
			return false;
		}
		
		if (oAgente == null) 
		{
			// No hay valores iniciales
			return false;
		}
		else 
		{
			return true;
		}
		
	}

 	private boolean CargaCliente() 		
 	{
	
		// Cargamos Objeto cliente
	
		try 	{
		
				// The address is passed as its plain decimal text, with no padding.
				oCliente = gestorCLI.leeCliente(pcCli,String.format(Locale.getDefault(), "%d",piDE));
	
		} 	catch (Exception e) 	{
			
				Toast.makeText(FrmCondiCli.this, e.getMessage() , Toast.LENGTH_LONG).show();
				return false;
		
		}
	
			if (oCliente == null) 			{
			
				// No hay valores iniciales
				return false;

			} 	else 
			
			{
				
				return true;
			
			}
  	
 	}
 	
 	private void CargaClasesCLI(){
 		
 		// Builds the ";"-terminated class string tested in LeeCondicionesPRE.
 		pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli,piDE));
 		
 	}

 	
 	/**
 	 * Returns the number of rows the query yields, not a column value: 0 when there are none, or
 	 * -1 when reading the cursor throws. An error inside rawQuery itself is outside the try and
 	 * reaches the caller.
 	 */
 	public int ExecuteScalar(String cQuery)
	{
	    	int iNum = 0;
	 
	    	Cursor cursor = db.rawQuery(cQuery, null);
	    	
	    	try
	    	{
	 
	    		if (cursor.moveToFirst()) 
	    		{
	    			do 
	    			{
	    				iNum += 1;
	    			} while(cursor.moveToNext());
	    			
	    		}
	        cursor.close();
	 
	        return iNum;
	 
	    	}catch (Exception e)
	    	{
	    		cursor.close();
	 
	    		return -1;
	 
	    	}
	 
    }
 	
 	 //Salida del programa
    
 	 private void Salida() {

     		// Closes the handle and its helper, then finishes without setting a result. Reabre can
     		// reopen the handle if a reader still needs it.
     		if (db != null) {
     
         		db.close();
         		
     		}
     		
     		myBDAdapter.close();

     		finish();	
  	 }
    	
 	 private int StringToInteger(String cValor){
    		
    		int iRes;
    			
    			try {
    				
    				// Trims the text and swaps commas for dots before parsing. " 0012" gives 12,
    				// while "", "12,5" and "12.5" all give 0. Only NumberFormatException is
    				// caught.
    				iRes = Integer.parseInt(cValor.trim().replace(",", "."));
    				
    			}catch(NumberFormatException e){
    				
    				return 0;
    				
    			}

    			return iRes;

    	}	 

 	public void OcultaTeclado(){	
	    	// Keeps the soft keyboard hidden for this window, and hides it now if a view already
	    	// has focus.
	    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    	InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	        View cur_focus = getCurrentFocus();
	        if (cur_focus != null) {
	            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
	        }
	    	
	    }
	    
 	public void AvisoChulo(String cTitu,String cMensaje,String cMensaje2) {
 	      	
 	    	// When MdShared.PasaAlHiloUI returns true, it has received a lambda that repeats this
 	    	// call, and this invocation stops. The readers call this method from the worker
 	    	// thread.
 	    	if (MdShared.PasaAlHiloUI(this, () -> AvisoChulo(cTitu, cMensaje, cMensaje2))) {
 	    		return;
 	    	}

 	    	customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
 	        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 	        // The dialog cannot be dismissed with back. Its only button dismisses it and finishes
 	        // the screen, so each message ends the activity.
 	        customDialog.setCancelable(false);
 	        customDialog.setContentView(R.layout.dialogo_comun);

 	        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
 	        tvTitu.setText(cTitu);
 	        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
 	        tvMensa.setText(cMensaje);
 	        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
 	        tvMensa2.setText(cMensaje2);
 	        
 	        LinearLayout lybtYN   = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
 	        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
 	        
 	        tvMensa.setText(cMensaje);
 	       
 	        // Hides the yes/no buttons and shows only the accept button.
 	        lybtYN.setVisibility(View.GONE);
 	        lybtAcep.setVisibility(View.VISIBLE);

 	        Button bAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
 	        
 	        bAceptar.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
			
					customDialog.dismiss();
					finish();
		        }
			} );	
 	         
 	        customDialog.show();
 	     
 	}

	/**
	 * Runs the readers off the UI thread and hands the result to the list. The progress dialog
	 * stays up in between.
	 */
	private class Hilo extends AsyncTask<String, Integer, Integer>
	{
			
		protected void onPreExecute()
		{
			
			progress.setTitle("Cargando condiciones....");
	        progress.setMessage("Por favor espere.......");
	        progress.setCancelable(false);
	        progress.setIndeterminate(true);
        
			progress.show();

	    }
		
		/**
		 * Runs on the worker thread. The return value is not used, and onPostExecute reads
		 * iHayCondi instead.
		 */
		protected Integer doInBackground(String... params)
		{
			
			int iNum = 0;

			iHayCondi = 0;

			try {
			
				// Empties the scratch table so ids start again and old rows do not show.
				db.execSQL("DELETE FROM TmpFichArti");		
				
				LeeCondiciones();
				
				LeeCondicionesOFE();
				
				// Promotions are read only when character 7 of the general plus string and
				// character 21 of the client switch string are both "1".
				if (oGeneral.getPlus().substring(7,8).trim().equals("1")){
					
					if (oCliente.getCliSW().substring(21,22).trim().equals("1")){
						
						LeeCondicionesPRE();
						
					}

				}
	
				// Buscamos si hay ya condiciones
				String lcQuery = "SELECT distinct tmpFichArti.fcTmpAArt, tmpFichArti.fiTmpAPress, tmpFichArti.fcTmpADes, tmpFichArti.fcTmpATxt,  tmpFichArti.fcTmpATxt2, Artimg.fcArtImgFich, tmpFichArti.fiTmpATamanio, tmpFichArti.fcTmpATipo " +
						 		 " FROM TmpFichArti LEFT OUTER JOIN ARTIMG on (tmpFichArti.fcTmpAArt = Artimg.fcArtImgCod "+
						 		 " AND tmpFichArti.fiTmpAPress = Artimg.fiArtImgPrese " +
						 		 " AND ARTIMG.fcArtImgPredet=1 ) " +
						 		 " ORDER BY tmpFichArti.fcTmpATipo, tmpFichArti.fcTmpAArt, tmpFichArti.fiTmpAPress";


  				Cursor rdr=db.rawQuery(lcQuery,null);
			        
	   			if (rdr.moveToFirst()) {

		   			 do {
		   			
		   			 	String cArt = rdr.getString(0); 
		   			   	int iPress = rdr.getInt(1); 
		               	String cDes = rdr.getString(2);
		               	String cTxt = rdr.getString(3);
		               	String cTxt2 = rdr.getString(4);
		               	String cImagen = rdr.getString(5);
		               	int iTama = rdr.getInt(6);
		               	String cTipo = rdr.getString(7);
                           
		               	oArtiCondi = new ArtiCondi(cArt, iPress, cDes, cTxt, cTxt2, cImagen, iTama, cTipo);			   						        			
		        	
		               	Lista_articulo.add(oArtiCondi);	
		   			
		               	// The flag is set by the first row. Rows added before a failure stay in
		               	// the list even though the catch resets the flag.
		               	iHayCondi = 1;
		   			
		               	iNum += 1;
	   			   	
		            } while (rdr.moveToNext());
	               
	            }
	   			
	   			rdr.close();
	   			
    		}catch (Exception e) {
    			// No se genera ningun articulo segun las marcas			   		
    			iHayCondi = 0;

    		}
			
			return null;
			
		}
		
		protected void onPostExecute(Integer bytes)
		{

	        // Runs on the UI thread. A zero flag shows a message whose button closes the screen;
	        // otherwise the list is bound.
	        progress.dismiss();
	        
	        if (iHayCondi == 0){
	        	
	        	AvisoChulo("Sin condiciones especiales","Cliente no afectado por condiciones especiales","");
	        	
	        }else{
	        
			 	refreshArticleList();
			
	        }
		}
		
	}

}
