/*
 * Lists, for one customer, the articles whose latest entry in Estcli (or in NEstCli when the
 * "Prov" extra is not blank) falls on or before a cutoff date, and that have neither a later entry
 * nor any line in PedidosCab/PedidosLin for that customer. The cutoff is today minus a day count
 * read from characters 26 to 28 of the agent's cVarWS string. onCreate opens the database, loads
 * the helpers, the stored sort order, the spinner and the general record, and then runs the first
 * query. The spinner, the plus button and the search view each rerun one of four query methods;
 * each one refills the shared lista_estcli and sets a new EstadisAdapter. Tapping a row opens
 * FrmEstadisticas2. A long tap when pasting is enabled, or a RESULT_OK coming back from that
 * screen, opens a confirm dialog that returns the article as this activity's result.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.EstadisAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.EstCli;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmArtSinConsumir extends Activity {
	/**
	 * Opened in AbrirBD and used by every query and by both helper classes; Salida and onDestroy
	 * close it.
	 */
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private ArrayAdapter<String> OrdenAdapter;
	/**
	 * pcDeciCan and pcDeciPre hold the general record's decimal counts as digit strings, and only
	 * feed the cComodin value passed to each EstCli.
	 */
	private String pcDeciCan;
	private String pcDeciPre;
	/**
	 * pcArt, pcDes and piPress hold the article awaiting confirmation in DialogPegar; a long click
	 * or onActivityResult sets them before the dialog opens.
	 */
	private String pcArt;
	private String pcDes;
	private LinearLayout lyCab;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private General oGeneral;
	private Agente oAgente;
	private Dialog customDialog = null;
	private TextView tvNom;
	private Spinner spOrden;
	private SearchView mSearchView;
	private Button btCancelar;
	private Button btPlus;
	private ListView lv1;
	/**
	 * piDE and pcCodCli come from the "DE" and "Cliente" extras and narrow every query to that
	 * customer and number.
	 */
	private int piDE;
	private String pcCodCli;
	private String pcNomF;
	private EstCli oEstCli;
    /**
     * A blank value selects the Estcli queries (Consulta, ConsultaBusqueda); any other value
     * selects the NEstCli queries (ConsultaNE, ConsultaNEBusqueda).
     */
    private String pcProvNota;
	private boolean plDos;
	/**
	 * Chooses the fcEstDOS/fcNEstDOS filter. "0" keeps only '0' rows, both outside and in the
	 * later-entry subquery. "1" keeps '1' rows outside but checks later '0' rows in the subquery.
	 * Any other value (Plus sets "2") adds no filter at all.
	 */
	private String pcVerDos="0";
	/**
	 * True until the first CargaSpinner call, so ArrOrden receives the four labels only once.
	 */
	private boolean plCreando=true;
	/**
	 * Set from the "Pegar" extra; only when it is true does a long click on a row offer to paste
	 * that article.
	 */
	private boolean plPegar=false;
    /**
     * Cutoff date as a yyyyMMdd string, built in onCreate and concatenated unquoted into every
     * query's date comparisons.
     */
    private String cAnterior;
	private int piDias=0;
	/**
	 * Index into pcOrden. CargaParametros2 sets it before the spinner is built, and each query
	 * then reads it back from the spinner's current selection.
	 */
	private int piOrden;

	private int piPress;
	/**
	 * Shared by all four query methods; each clears it, fills it from its cursor and hands it to a
	 * new EstadisAdapter.
	 */
	private final ArrayList<EstCli> lista_estcli = new ArrayList<>();
	/**
	 * The positions matter: 0 to 3 map to the ORDER BY choices in the query methods and to the
	 * preference flags in CargaParametros2.
	 */
	private final String[] pcOrden={"Codigo","Descripcion","Familia/Subfamilia", "Ultima compra"};
	private final ArrayList<String> ArrOrden = new ArrayList<>();
	/**
	 * Last non-blank search text. It is stored only by the search view listeners, and the
	 * unfiltered queries never read it.
	 */
	private String pcTxtBuscar="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_estadisticas);
		
		pcTxtBuscar="";

		lyCab=(LinearLayout) findViewById(R.id.lyCabecera);
		spOrden=(Spinner)findViewById(R.id.spinner1);
		tvNom=(TextView)findViewById(R.id.textView26);
		btCancelar=(Button)findViewById(R.id.btnSalir);
		btPlus=(Button)findViewById(R.id.btnPlus);
		lv1=(ListView)findViewById(R.id.listView1);
		
        // The bundle is expected to carry Cliente, DE, NomF, DOS, Prov and Pegar; "Pegar" is
        // trimmed and only "1" turns pasting on.
        Bundle bundle= this.getIntent().getExtras();	
        this.pcCodCli = bundle.getString("Cliente"); 
        this.piDE = bundle.getInt("DE"); 
        this.pcNomF = bundle.getString("NomF");  
        tvNom.setText(this.pcNomF);
        this.plDos = bundle.getBoolean("DOS");
        this.pcProvNota=bundle.getString("Prov");
		if (bundle.getString("Pegar").trim().equals("1")) this.plPegar=true;
		// In DOS mode pcVerDos starts at "1" and the plus button is shown. Otherwise pcVerDos
		// stays "0" and the button is hidden, so the "2" state can be reached only in DOS mode.
		if (plDos) {
			this.pcVerDos="1";
			btPlus.setVisibility(View.VISIBLE);
		} else btPlus.setVisibility(View.GONE);
		PintaDOS(plDos);

		// The order matters. The helpers need db from AbrirBD, and CargaSpinner selects the
		// piOrden that CargaParametros2 just read. CargaAgente calls oGeneral.getAge(), so it must
		// run after CargaGenerales succeeds. If the database fails to open, nothing is loaded and
		// the list stays empty.
		if (this.AbrirBD()) {
			this.CargaGestores();
	    	this.CargaParametros2();	
	    	CargaSpinner();
	    	if (this.CargaGenerales()) {
				// "%01d" only sets a minimum width of one, so a value of 2 becomes "2" and 12
				// stays "12".
				pcDeciCan=String.format(Locale.getDefault(), "%01d", oGeneral.getDeciCan());
				pcDeciPre=String.format(Locale.getDefault(), "%01d", oGeneral.getDeciPre());
		    	eventos();
				CargaAgente();

				piDias = 0;
				// Expects cVarWS to have at least 29 characters. The three characters at indexes
				// 26 to 28, for example "030", become 30 days. With no agent, or when the numeric
				// check fails, piDias stays 0 and the cutoff is today.
				if (oAgente != null && MdShared.isNumerico(oAgente.getcVarWS().substring(26,29) , 0)) piDias = this.StringToInteger(oAgente.getcVarWS().substring(26,29));
				setTitle("SIN CONSUMO EN " + Integer.toString(piDias) + " DÍAS");
				// Subtracts piDias from the current date: with piDias 30 the cutoff is the date 30
				// days back, formatted as yyyyMMdd.
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, piDias * (-1));
				Date fAnterior = calendar.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				cAnterior=sdf.format(fAnterior);

		    	if (pcProvNota.trim().equals("")) this.Consulta(pcCodCli,piDE); else this.ConsultaNE(pcCodCli,piDE);
		    	lv1.requestFocus();
	    	} 
		}
	}

	/**
	 * Reads the agent whose key is stored in the general record. It returns false on an exception
	 * or a null result; onCreate ignores that result and checks oAgente for null itself.
	 */
	private boolean CargaAgente()
	{
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		}catch(Exception e)	{
			return false;
		}
		return oAgente==null?false:true;
	}

	/**
	 * Inflates the menu and wires its search view so that each keystroke and each submit reruns
	 * the current query mode, filtered or not.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
 
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);
 
		// Recuperamos el objeto searchView
		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) searchItem.getActionView();
		
		// Cambiamos el hint del texto de búsqueda
		mSearchView.setQueryHint("Buscar"+((char)133));
 
		// Evento al escribir sobre el texto de busqueda
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	
	
			// Blank text falls back to the unfiltered query for the current table, and other text
			// runs the matching search variant. Returning false leaves the search view's default
			// handling in place.
			@Override
			public boolean onQueryTextChange(String newText) {
				// Llama al metodo que pinta la lista con el newText
				try {
				if (newText.trim().equals("")){
					if (pcProvNota.trim().equals("")) Consulta(pcCodCli,piDE);
					else ConsultaNE(pcCodCli,piDE);
				}
				else{   
					pcTxtBuscar=newText;
					if (pcProvNota.trim().equals("")) ConsultaBusqueda(pcCodCli,piDE,pcTxtBuscar);
					else ConsultaNEBusqueda(pcCodCli,piDE,pcTxtBuscar);
				}   
    		
				}catch (Exception e) {
					Aviso("",e.getMessage());
				}
        	   	
				return false;
			}
 
			// Same branching as onQueryTextChange. Submitting the same text again simply reruns
			// the identical query.
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Se llama al pulsar Intro
				try {
				if (query.trim().equals("")){
					if (pcProvNota.trim().equals("")) Consulta(pcCodCli,piDE);
					else ConsultaNE(pcCodCli,piDE);
				}
				else{   
					pcTxtBuscar=query;
					if (pcProvNota.trim().equals("")) ConsultaBusqueda(pcCodCli,piDE,pcTxtBuscar);
					else ConsultaNEBusqueda(pcCodCli,piDE,pcTxtBuscar);
				}   
				} catch(Exception e) {
					Aviso("",e.getMessage());
				}
				return false;
				}
			});
              
		return true;
		}

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {

		 return super.onOptionsItemSelected(item);
     }
     
     
    /**
     * Registers the listeners for the spinner, the two buttons and the list; onCreate calls it
     * once, after the general record has loaded.
     */
    public void eventos() { 
    	   // A new sort choice always reruns the unfiltered query, so a search text that is in
    	   // effect no longer filters the list until the search view fires again.
    	   spOrden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		   @Override
    		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    	        	if (pcProvNota.trim().equals("")) Consulta(pcCodCli,piDE);
    	        	else ConsultaNE(pcCodCli,piDE);
    			   lv1.requestFocus();
    		    }
    		    @Override
    		    public void onNothingSelected(AdapterView<?> parentView) {
    		    }
    		});
    	   
           btCancelar.setOnClickListener(new View.OnClickListener() {
        	   @Override
        	   public void onClick (View v){
        		   Salida();
        	   }
           });
           
           btPlus.setOnClickListener(new View.OnClickListener() {
        	   @Override
        	   public void onClick(View v){
        		   Plus();
        	   }
           });
           
           // Passes the tapped row and the current screen state to FrmEstadisticas2. Request code
           // 4 is the one onActivityResult checks before it offers to paste.
           lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	   @Override
        	   public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		   EstadisAdapter adap=(EstadisAdapter)parent.getAdapter();
        		   String cCli=adap.getCli(position);
        		   int iDE=adap.getDE(position);
        		   String cArti=adap.getArt(position);
        		   int iPress=adap.getPress(position);
        		   String cDes=adap.getDescripcion(position);
        		   String cRes=adap.getResum(position);
        		   Intent i=new Intent(view.getContext(),FrmEstadisticas2.class);
        		   i.putExtra("Cliente",cCli);
        		   i.putExtra("DE",iDE);
        		   i.putExtra("NomF", pcNomF);
        		   i.putExtra("Articulo",cArti);
        		   i.putExtra("Press",iPress);
        		   i.putExtra("Descripcion",cDes);
        		   i.putExtra("Resumida",cRes);
        		   i.putExtra("DOS",plDos);
        		   i.putExtra("VerDOS",pcVerDos);
        		   i.putExtra("Pegar",plPegar);
        		   i.putExtra("Prov",pcProvNota);
        		   startActivityForResult(i, 4);
        	   }
           });
           
           // Always returns true so that a long press never also fires the normal click. When
           // pasting is disabled, the long press is consumed and nothing else happens.
           lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	   @Override
        	   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        		   if (plPegar!=true) return true;
        		   EstadisAdapter adap=(EstadisAdapter)parent.getAdapter();
        		   pcArt=adap.getArt(position);
        		   piPress=adap.getPress(position);
        		   pcDes=adap.getDescripcion(position);
        		   DialogPegar();
        		   return true;
        		   }
           });
    	   
       }

	/**
	 * Expects the extras "codigo", "prese" and "descripcion". "prese" is turned to text and
	 * parsed, so a non-integer value yields 0. Any other request code or result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		// Vuelta de FrmEstadisticas2 con un artículo elegido
		if(requestCode==4 && resultCode == Activity.RESULT_OK)
		{
			pcArt=data.getExtras().get("codigo").toString();
			piPress=StringToInteger(data.getExtras().get("prese").toString());
    		pcDes=data.getExtras().get("descripcion").toString();
    		DialogPegar();
		}
	}

	/**
	 * Switches pcVerDos between "1" (DOS '1' rows, with the plus icon) and "2" (no DOS filter,
	 * with the minus icon). It then reruns the unfiltered query, so any search text stops
	 * filtering.
	 */
	private void Plus(){
		if (pcVerDos.trim().equals("1")){
			pcVerDos="2";
    		btPlus.setBackground(getResources().getDrawable(R.drawable.menos));
		}
		else{
			pcVerDos="1";
    		btPlus.setBackground(getResources().getDrawable(R.drawable.mas));
		}
		   if (pcProvNota.trim().equals("")) Consulta(pcCodCli,piDE);
		   else ConsultaNE(pcCodCli,piDE);
		   lv1.requestFocus();
	}
	
    /**
     * The header background is chosen by DOS mode. A failure loading the drawable only shows a
     * toast.
     */
    void PintaDOS(boolean lDos){
    	try{
			if (lDos){
				lyCab.setBackground(getResources().getDrawable(R.drawable.degradado));
			}
			else{
				lyCab.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
			}
		}
    	catch(Exception e){
    		Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Builds and runs the unfiltered Estcli query and then rebinds the list. An article qualifies
     * when its entries are dated on or before the cutoff, no entry for the same article and
     * presentation is dated after it, and no order line for this customer matches the article and
     * presentation, at any date.
     */
    public void Consulta(String cCodigoCli, int iDeCli){
        String cQueryCom;
        String cQueryLin;
        String cQueryDOS="";
        String cQueryDOS2="";
        // With pcVerDos "2" neither branch matches, so both DOS filters stay empty.
        if (pcVerDos.trim().equals("0")){
        	cQueryDOS=" AND e1.fcEstDOS = '0'";
        	cQueryDOS2=" AND e2.fcEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")){
        	cQueryDOS=" AND e1.fcEstDOS = '1'";
        	cQueryDOS2=" AND e2.fcEstDOS = '0'";
        }
        piOrden = spOrden.getSelectedItemPosition();
        String cOrden=" ORDER BY e1.fcEstArt, e1.fiEstPre ";
        if (piOrden==1) cOrden=" ORDER BY a1.fcArtDes";
        if (piOrden==2) cOrden=" ORDER BY a1.fiArtFam, a1.fiArtSubf";
        if (piOrden==3) cOrden=" ORDER BY e1.fcEstFecha DESC, e1.fcEstArt, e1.fiEstPre";
        // Correlated subquery: a match, meaning a later entry for the same article and
        // presentation, removes the outer row through NOT EXISTS.
        cQueryCom="SELECT * FROM Estcli e2 WHERE e2.fcEstCli="+ DatabaseUtils.sqlEscapeString(cCodigoCli)+
				" AND e2.fiEstDE="+ iDeCli + cQueryDOS2 +
				" AND e2.fcEstArt = e1.fcEstArt" +
				" AND e2.fiEstPre = e1.fiEstPre" +
				" AND e2.fcEstFecha > " + cAnterior;
        
        // A matching order line removes the article whatever its date, so an article already
        // ordered for this customer is never listed.
        cQueryLin="SELECT * FROM PedidosCab, PedidosLin WHERE PedidosCab.fdNumero = PedidosLin.fdNum "+
		" AND PedidosCab.fcCliente ="+DatabaseUtils.sqlEscapeString(cCodigoCli)+
		" AND PedidosCab.fiDE="+ iDeCli +
		" AND PedidosLin.fcArticulo = e1.fcEstArt"+
		" AND PedidosLin.fiPress = e1.fiEstPre" ;
        
        // Grouping is by article code only, so rows for different presentations of one article
        // fold into one. With a single MAX aggregate, SQLite takes the other plain columns from
        // the row that holds the latest date. Column 29 is that MAX; columns 24, 27 and 28 are
        // selected but never read.
        String cQuery="SELECT e1.fiEstCli_Ind," +
        		" e1.fcEstCli, " +
        		" e1.fiEstDE, "+
        		" e1.fcEstFecha," +
        		" e1.fiEstFam," +
        		" e1.fiEstSubf," +
        		" e1.fcEstArt, " +
        		" e1.fiEstPre," +                
        		" e1.fcEstDocum," +
        		" e1.fiEstLin," +
        		" e1.fiEstSubl," +
        		" e1.fdEstCan,"+
        		" e1.fdEstPrec," +
        		" e1.fcEstTipDto," +
        		" e1.fdEstDto," +
        		" e1.fiEstUni,"+
        		" e1.fdEstAlm," +
        		" e1.fdEstBas," +
        		" e1.fdEstLog," +
        		" e1.fdEstCom," +
        		" e1.fdEstCsm," +
        		" e1.fcEstCom," +
        		" e1.fdEstNeto," +
        		" e1.fiEstAge," +
        		" e1.fcEstDOS," +
        		" a1.fcArtDes," +
        		" a1.fcArtRes," +
        		" a1.fiArtFam," +
        		" a1.fiArtSubf," +
        		" MAX(e1.fcEstFecha)"+
        		" FROM Estcli e1," +
        		" ARTICULOS a1 WHERE e1.fcEstCli="+ DatabaseUtils.sqlEscapeString(cCodigoCli)+
				" AND e1.fiEstDE="+ iDeCli + cQueryDOS +
				" AND e1.fcEstArt = a1.fcArtCodigo" +
				" AND e1.fiEstPre = a1.fiArtPrese"+
				" AND e1.fcEstFecha <= " + cAnterior +
				" AND NOT EXISTS ( " + cQueryCom + " )"+
				" AND NOT EXISTS ( " + cQueryLin + " )"+				
				" group by e1.fcEstArt "
				+cOrden;
        try {
        	lista_estcli.clear();
                
            Cursor c;     
            
            c = db.rawQuery(cQuery,null);
            
            // Example: with 2 quantity decimals and 3 price decimals, every EstCli in this pass
            // receives "XXX23".
            String cComodin="XXX"+pcDeciCan+pcDeciPre;

            // An empty result still reaches the adapter line, so the list is reset to empty rather
            // than kept.
            if(c.moveToFirst()) {
            	do {
            		String cFecha="";
            		String cDocum="";
            		float dCan=0;
            		float dPrec=0;
            		String cTipDto="";
            		float dDto=0;
            		// Leo Fecha
            		cFecha=c.getString(29);
            		// Leo Documento
            		cDocum=c.getString(8);
            		// Leo Cantidad
            		dCan=c.getFloat(11);
            		// Leo Precio
            		dPrec=c.getFloat(12);
            		// Leo Tiptdto
            		cTipDto=c.getString(13);
            		// Leo Decto
            		dDto=c.getFloat(14);

                    // Positions follow the SELECT list exactly. Adding or reordering a selected
                    // column shifts every index here and in the other three query methods.
                    oEstCli = new EstCli(c.getInt(0), c.getString(1), c.getInt(2), cFecha, c.getInt(4), c.getInt(5), c.getString(6),c.getInt(7),cDocum,c.getInt(9),c.getInt(10),dCan,dPrec,cTipDto,dDto,c.getInt(15),c.getFloat(16),c.getFloat(17),c.getFloat(18),c.getFloat(19),c.getFloat(20),c.getString(21),c.getFloat(22),c.getInt(23),c.getString(25),c.getString(26),cComodin);
                    lista_estcli.add(oEstCli);
            	} while(c.moveToNext());
        	}
            c.close();

            EstadisAdapter adap = new EstadisAdapter(this,lista_estcli);
			lv1.setAdapter(adap);            
         } catch (Exception e){
        	 this.Aviso("Leyendo art sin consumir",e.getMessage());
        }        
    }
    
    /**
     * Same query as Consulta with an extra condition: the description or the article code must
     * contain cBusq.
     */
    public void ConsultaBusqueda(String cCodigoCli, int iDeCli, String cBusq){
    	String cQueryDOS="";
    	String cQueryDOS2="";
    	String cQueryCom;
    	String cQueryLin;        
    	if (pcVerDos.trim().equals("0")){
        	cQueryDOS=" AND e1.fcEstDOS = '0'";
        	cQueryDOS2=" AND e2.fcEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")){
        	cQueryDOS=" AND e1.fcEstDOS = '1'";
        	cQueryDOS2=" AND e2.fcEstDOS = '0'";
        }
        piOrden = spOrden.getSelectedItemPosition();
        
        String cOrden=" ORDER BY e1.fcEstArt, e1.fiEstPre ";
        if (piOrden==1) cOrden=" ORDER BY a1.fcArtDes";
        if (piOrden==2) cOrden=" ORDER BY a1.fiArtFam, a1.fiArtSubf";
        if (piOrden==3) cOrden=" ORDER BY e1.fcEstFecha DESC, e1.fcEstArt, e1.fiEstPre";
        // Same later-entry and order-line exclusions as Consulta. Only the outer query is narrowed
        // by the search text.
        cQueryCom="SELECT * FROM Estcli e2 WHERE e2.fcEstCli="+ DatabaseUtils.sqlEscapeString(cCodigoCli)+
				" AND e2.fiEstDE="+ iDeCli + cQueryDOS2 +
				" AND e2.fcEstArt = e1.fcEstArt" +
				" AND e2.fiEstPre = e1.fiEstPre" +
				" AND e2.fcEstFecha > " + cAnterior;

        cQueryLin="SELECT * FROM PedidosCab, PedidosLin WHERE PedidosCab.fdNumero = PedidosLin.fdNum "+
		" AND PedidosCab.fcCliente ="+DatabaseUtils.sqlEscapeString(cCodigoCli)+
		" AND PedidosCab.fiDE="+ iDeCli +
		" AND PedidosLin.fcArticulo = e1.fcEstArt"+
		" AND PedidosLin.fiPress = e1.fiEstPre" ;
        
        // Each search pattern wraps the text in % on both sides and escapes it as a literal; the
        // lower and upper variants are ORed. For example, "ab" matches a description "XABY"
        // through the UPPER branch.
        String cQuery="SELECT e1.fiEstCli_Ind," +
        		" e1.fcEstCli," +
        		" e1.fiEstDE," +
        		" e1.fcEstFecha,"+
        		" e1.fiEstFam,"+
        		" e1.fiEstSubf,"+
        		" e1.fcEstArt," +
        		" e1.fiEstPre,"+
        		" e1.fcEstDocum," +
        		" e1.fiEstLin," +
        		" e1.fiEstSubl," +
        		" e1.fdEstCan,"+
        		" e1.fdEstPrec," +
        		" e1.fcEstTipDto," +
        		" e1.fdEstDto," +
        		" e1.fiEstUni,"+
        		" e1.fdEstAlm," +
        		" e1.fdEstBas," +
        		" e1.fdEstLog,"+
        		" e1.fdEstCom,"+
        		" e1.fdEstCsm,"+
        		" e1.fcEstCom,"+
        		" e1.fdEstNeto,"+
        		" e1.fiEstAge,"+
        		" e1.fcEstDOS,"+
        		" a1.fcArtDes,"+
        		" a1.fcArtRes,"+
        		" a1.fiArtFam,"+
        		" a1.fiArtSubf,"+
        		" MAX(e1.fcEstFecha)"+
        		" FROM Estcli e1," +
        		" ARTICULOS a1 WHERE e1.fcEstCli="+ DatabaseUtils.sqlEscapeString(cCodigoCli) +
        		" AND e1.fiEstDE="+ iDeCli + cQueryDOS +
        		" AND e1.fcEstArt = a1.fcArtCodigo" +
        		" AND e1.fiEstPre = a1.fiArtPrese"+
        		" AND ((LOWER(a1.fcArtDes) like "+DatabaseUtils.sqlEscapeString("%"+cBusq.toLowerCase()+"%")+")"+
        		" or (UPPER(a1.fcArtDes) like "+DatabaseUtils.sqlEscapeString("%"+cBusq.toUpperCase()+"%")+")"+
        		" or (LOWER(a1.fcArtCodigo) like "+DatabaseUtils.sqlEscapeString("%"+cBusq.toLowerCase()+"%")+")"+
        		" or (UPPER(a1.fcArtCodigo) like "+DatabaseUtils.sqlEscapeString("%"+cBusq.toUpperCase()+"%")+"))"+
    			" AND e1.fcEstFecha <= " + cAnterior +
    			" AND NOT EXISTS ( " + cQueryCom + " )"+
				" AND NOT EXISTS ( " + cQueryLin + " )"+				
				" group by e1.fcEstArt "
				+cOrden;
        // Row mapping and list rebinding are the same as in Consulta.
        try {
        	lista_estcli.clear();
             
            Cursor c;
            
            c = db.rawQuery(cQuery,null);

            String cComodin="XXX"+pcDeciCan+pcDeciPre;
            
            if(c.moveToFirst()) {
            	do {
            		String cFecha="";
            		String cDocum="";
            		float dCan=0;
            		float dPrec=0;
            		String cTipDto="";
            		float dDto=0;
            		// Leo Fecha
            		cFecha=c.getString(29);
            		// Leo Documento
            		cDocum=c.getString(8);
            		// Leo Cantidad
            		dCan=c.getFloat(11);
            		// Leo Precio
            		dPrec=c.getFloat(12);
            		// Leo Tiptdto
            		cTipDto=c.getString(13);
            		// Leo Decto
            		dDto=c.getFloat(14);
                    oEstCli = new EstCli(c.getInt(0), c.getString(1), c.getInt(2), cFecha, c.getInt(4), c.getInt(5), c.getString(6),c.getInt(7),cDocum,c.getInt(9),c.getInt(10),dCan,dPrec,cTipDto,dDto,c.getInt(15),c.getFloat(16),c.getFloat(17),c.getFloat(18),c.getFloat(19),c.getFloat(20),c.getString(21),c.getFloat(22),c.getInt(23),c.getString(25),c.getString(26),cComodin);
                    lista_estcli.add(oEstCli);
            	} while(c.moveToNext());
        	}
            c.close();

            EstadisAdapter adap = new EstadisAdapter(this,lista_estcli);
			lv1.setAdapter(adap);            
         } catch (Exception e){
        	 this.Aviso("Leyendo estaditicas",e.getMessage());
        }        
    }
    
    /**
     * Same logic as Consulta, run against NEstCli with its fcNEst/fiNEst/fdNEst columns; onCreate,
     * the search view, the spinner and Plus choose it when pcProvNota is not blank.
     */
    public void ConsultaNE(String cCodigoCli, int iDeCli){
        String cQueryCom;
        String cQueryLin;
        String cQueryDOS="";
        String cQueryDOS2="";
        if (pcVerDos.trim().equals("0")){
        	cQueryDOS=" AND n1.fcNEstDOS = '0'";
        	cQueryDOS2=" AND n2.fcNEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")){
        	cQueryDOS=" AND n1.fcNEstDOS = '1'";
        	cQueryDOS2=" AND n2.fcNEstDOS = '0'";
        }
        piOrden = spOrden.getSelectedItemPosition();
        String cOrden=" ORDER BY n1.fcNEstArt, n1.fiNEstPre ";
        if (piOrden==1) cOrden=" ORDER BY a1.fcArtDes";
        if (piOrden==2) cOrden=" ORDER BY a1.fiArtFam, a1.fiArtSubf";
        if (piOrden==3) cOrden=" ORDER BY n1.fcNEstFecha DESC, n1.fcNEstArt, n1.fiNEstPre";
        cQueryCom="SELECT * FROM NEstCli n2 WHERE n2.fcNEstCli="+ DatabaseUtils.sqlEscapeString(cCodigoCli)+
				" AND n2.fiNEstDE="+ iDeCli + cQueryDOS2 +
				" AND n2.fcNEstArt = n1.fcNEstArt" +
				" AND n2.fiNEstPre = n1.fiNEstPre"+ 
				" AND n2.fcNEstFecha > " + cAnterior;
        cQueryLin="SELECT * FROM PedidosCab, PedidosLin WHERE PedidosCab.fdNumero = PedidosLin.fdNum "+
		" AND PedidosCab.fcCliente ="+DatabaseUtils.sqlEscapeString(cCodigoCli)+
		" AND PedidosCab.fiDE="+ iDeCli +
		" AND PedidosLin.fcArticulo = n1.fcNEstArt"+
		" AND PedidosLin.fiPress = n1.fiNEstPre" ;
        // The selected columns keep the same order as in Consulta, so the cursor indexes used
        // below still apply; column 29 is MAX(n1.fcNEstFecha).
        String cQuery="SELECT n1.fiNEstCli_Ind," +
        		" n1.fcNEstCli, " +
        		" n1.fiNEstDE, "+
        		" n1.fcNEstFecha," +
        		" n1.fiNEstFam," +
        		" n1.fiNEstSubf," +
        		" n1.fcNEstArt, " +
        		" n1.fiNEstPre," +                
        		" n1.fcNEstDocum," +
        		" n1.fiNEstLin," +
        		" n1.fiNEstSubl," +
        		" n1.fdNEstCan,"+
        		" n1.fdNEstPrec," +
        		" n1.fcNEstTipDto," +
        		" n1.fdNEstDto," +
        		" n1.fiNEstUni,"+
        		" n1.fdNEstAlm," +
        		" n1.fdNEstBas," +
        		" n1.fdNEstLog," +
        		" n1.fdNEstCom," +
        		" n1.fdNEstCsm," +
        		" n1.fcNEstCom," +
        		" n1.fdNEstNeto," +
        		" n1.fiNEstAge," +
        		" n1.fcNEstDOS," +
        		" a1.fcArtDes," +
        		" a1.fcArtRes," +
        		" a1.fiArtFam," +
        		" a1.fiArtSubf," +
        		" MAX(n1.fcNEstFecha)"+
        		" FROM NEstCli n1," +
        		" ARTICULOS a1 WHERE n1.fcNEstCli="+ DatabaseUtils.sqlEscapeString(cCodigoCli)+
				" AND n1.fiNEstDE="+ iDeCli + cQueryDOS +
				" AND n1.fcNEstArt = a1.fcArtCodigo" +
				" AND n1.fiNEstPre = a1.fiArtPrese"+
				" AND n1.fcNEstFecha <= " + cAnterior +
				" AND NOT EXISTS ( " + cQueryCom + " )"+
				" AND NOT EXISTS ( " + cQueryLin + " )"+				
				" group by n1.fcNEstArt "
				+cOrden;
        // Row mapping and list rebinding are the same as in Consulta.
        try {
        	lista_estcli.clear();
            
            Cursor c;     
            
            c = db.rawQuery(cQuery,null);
            
            String cComodin="XXX"+pcDeciCan+pcDeciPre;
            
            if(c.moveToFirst()) {
            	do {
            		String cFecha="";
            		String cDocum="";
            		float dCan=0;
            		float dPrec=0;
            		String cTipDto="";
            		float dDto=0;

            		// Leo Fecha
            		cFecha=c.getString(29);

            		// Leo Documento
            		cDocum=c.getString(8);
            		// Leo Cantidad
            		dCan=c.getFloat(11);
            		// Leo Precio
            		dPrec=c.getFloat(12);
            		// Leo Tiptdto
            		cTipDto=c.getString(13);
            		// Leo Decto
            		dDto=c.getFloat(14);
                    oEstCli = new EstCli(c.getInt(0), c.getString(1), c.getInt(2), cFecha, c.getInt(4), c.getInt(5), c.getString(6),c.getInt(7),cDocum,c.getInt(9),c.getInt(10),dCan,dPrec,cTipDto,dDto,c.getInt(15),c.getFloat(16),c.getFloat(17),c.getFloat(18),c.getFloat(19),c.getFloat(20),c.getString(21),c.getFloat(22),c.getInt(23),c.getString(25),c.getString(26),cComodin);
                    lista_estcli.add(oEstCli);
            	} while(c.moveToNext());
        	}
            c.close();

            EstadisAdapter adap = new EstadisAdapter(this,lista_estcli);
			lv1.setAdapter(adap);            
         } catch (Exception e){
        	 this.Aviso("Leyendo estaditicas",e.getMessage());
        }        
    }
    
    /**
     * NEstCli counterpart of ConsultaBusqueda: the same exclusions and sort choices, plus the
     * contains-text filter on description or code.
     */
    public void ConsultaNEBusqueda(String cCodigoCli, int iDeCli, String cBusq){
    	String cQueryDOS="";
    	String cQueryDOS2="";
    	String cQueryCom;
    	String cQueryLin;        
    	if (pcVerDos.trim().equals("0")){
        	cQueryDOS=" AND n1.fcNEstDOS = '0'";
        	cQueryDOS2=" AND n2.fcNEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")){
        	cQueryDOS=" AND n1.fcNEstDOS = '1'";
        	cQueryDOS2=" AND n2.fcNEstDOS = '0'";
        }
        piOrden = spOrden.getSelectedItemPosition();
        
        String cOrden=" ORDER BY n1.fcNEstArt, n1.fiNEstPre ";
        if (piOrden==1) cOrden=" ORDER BY a1.fcArtDes";
        if (piOrden==2) cOrden=" ORDER BY a1.fiArtFam, a1.fiArtSubf";
        if (piOrden==3) cOrden=" ORDER BY n1.fcNEstFecha DESC, n1.fcNEstArt, n1.fiNEstPre";
        cQueryCom="SELECT * FROM NEstCli n2 WHERE n2.fcNEstCli="+ DatabaseUtils.sqlEscapeString(cCodigoCli)+
				" AND n2.fiNEstDE="+ iDeCli + cQueryDOS2+
				" AND n2.fcNEstArt = n1.fcNEstArt" +
				" AND n2.fiNEstPre = n1.fiNEstPre"+
				" AND n2.fcNEstFecha > " + cAnterior;
        
        cQueryLin="SELECT * FROM PedidosCab, PedidosLin WHERE PedidosCab.fdNumero = PedidosLin.fdNum "+
		" AND PedidosCab.fcCliente ="+DatabaseUtils.sqlEscapeString(cCodigoCli)+
		" AND PedidosCab.fiDE="+ iDeCli +
		" AND PedidosLin.fcArticulo = n1.fcNEstArt"+
		" AND PedidosLin.fiPress = n1.fiNEstPre" ;
        
        // Same column order as the other three queries, with the four LIKE conditions added before
        // the date test.
        String cQuery="SELECT n1.fiNEstCli_Ind," +
        		" n1.fcNEstCli, " +
        		" n1.fiNEstDE, "+
        		" n1.fcNEstFecha," +
        		" n1.fiNEstFam," +
        		" n1.fiNEstSubf," +
        		" n1.fcNEstArt, " +
        		" n1.fiNEstPre," +                
        		" n1.fcNEstDocum," +
        		" n1.fiNEstLin," +
        		" n1.fiNEstSubl," +
        		" n1.fdNEstCan,"+
        		" n1.fdNEstPrec," +
        		" n1.fcNEstTipDto," +
        		" n1.fdNEstDto," +
        		" n1.fiNEstUni,"+
        		" n1.fdNEstAlm," +
        		" n1.fdNEstBas," +
        		" n1.fdNEstLog," +
        		" n1.fdNEstCom," +
        		" n1.fdNEstCsm," +
        		" n1.fcNEstCom," +
        		" n1.fdNEstNeto," +
        		" n1.fiNEstAge," +
        		" n1.fcNEstDOS,"+
        		" a1.fcArtDes," +
        		" a1.fcArtRes," +
        		" a1.fiArtFam," +
        		" a1.fiArtSubf," +
        		" MAX(n1.fcNEstFecha)" +
        		" FROM NEstCli n1," +
        		" ARTICULOS a1 WHERE n1.fcNEstCli='"+ cCodigoCli+"'"+
				" AND n1.fiNEstDE="+ iDeCli + cQueryDOS +
				" AND n1.fcNEstArt = a1.fcArtCodigo" +
				" AND n1.fiNEstPre = a1.fiArtPrese"+
				" AND ((LOWER(a1.fcArtDes) like "+DatabaseUtils.sqlEscapeString("%"+cBusq.toLowerCase()+"%")+")"+
				" or (UPPER(a1.fcArtDes) like "+DatabaseUtils.sqlEscapeString("%"+cBusq.toUpperCase()+"%")+")"+
				" or (LOWER(a1.fcArtCodigo) like "+DatabaseUtils.sqlEscapeString("%"+cBusq.toLowerCase()+"%")+")"+
				" or (UPPER(a1.fcArtCodigo) like "+DatabaseUtils.sqlEscapeString("%"+cBusq.toUpperCase()+"%")+"))"+
				" AND n1.fcNEstFecha <= " + cAnterior +
				" AND NOT EXISTS ( " + cQueryCom + " )"+
				" AND NOT EXISTS ( " + cQueryLin + " )"+				
				" group by n1.fcNEstArt "
				+cOrden;
        // Row mapping and list rebinding are the same as in Consulta.
        try {
        	lista_estcli.clear();
             
            Cursor c;
            
            c = db.rawQuery(cQuery,null);
           
            String cComodin="XXX"+pcDeciCan+pcDeciPre;

            if(c.moveToFirst()) {
            	do {
            		String cFecha="";
            		String cDocum="";
            		float dCan=0;
            		float dPrec=0;
            		String cTipDto="";
            		float dDto=0;
            		// Leo Fecha
            		cFecha=c.getString(29);
            		// Leo Documento
            		cDocum=c.getString(8);
            		// Leo Cantidad
            		dCan=c.getFloat(11);
            		// Leo Precio
            		dPrec=c.getFloat(12);
            		// Leo Tiptdto
            		cTipDto=c.getString(13);
            		// Leo Decto
            		dDto=c.getFloat(14);
                    oEstCli = new EstCli(c.getInt(0), c.getString(1), c.getInt(2), cFecha, c.getInt(4), c.getInt(5), c.getString(6),c.getInt(7),cDocum,c.getInt(9),c.getInt(10),dCan,dPrec,cTipDto,dDto,c.getInt(15),c.getFloat(16),c.getFloat(17),c.getFloat(18),c.getFloat(19),c.getFloat(20),c.getString(21),c.getFloat(22),c.getInt(23),c.getString(25),c.getString(26),cComodin);
                    lista_estcli.add(oEstCli);
            	} while(c.moveToNext());
        	}
            c.close();

            EstadisAdapter adap = new EstadisAdapter(this,lista_estcli);
			lv1.setAdapter(adap);            
         } catch (Exception e){
        	 this.Aviso("Leyendo estaditicas",e.getMessage());
        }        
    }
    
    /**
     * Confirmation dialog for the article in pcArt/piPress/pcDes. It cannot be cancelled, so only
     * its two buttons close it. "No" just dismisses it. "Sí" returns codigo, prese (as an int) and
     * descripcion with RESULT_OK and finishes this activity.
     */
    public void DialogPegar(){
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_anularlin);
	
		TextView tvMensa=(TextView) customDialog.findViewById(R.id.textView6);
		TextView tvTitu=(TextView) customDialog.findViewById(R.id.tv1);
		tvTitu.setText(pcDes);
		tvMensa.setText("¿Incorporamos a documento?");
		Button dialogBE = (Button) customDialog.findViewById(R.id.btNo);
		dialogBE.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        customDialog.dismiss();
		    }
		});
		dialogBE = (Button) customDialog.findViewById(R.id.btSi);
		dialogBE.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	Intent data = new Intent();
				data.putExtra("codigo",pcArt);
				data.putExtra("prese",piPress);
	    		data.putExtra("descripcion",pcDes);
				// The result must be set before finish() so the calling activity receives it; the
				// dismiss after finish still runs within the same click.
				setResult(Activity.RESULT_OK, data);
				finish();
		        customDialog.dismiss();
		    }
		});
		
		customDialog.show();
    }

    
    /**
     * Returns false when the helper or getWritableDatabase throws; onCreate then skips all further
     * loading.
     */
    public boolean AbrirBD(){
    	boolean lResul=true;
		// Apertura de la base de datos
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
			lResul = false;
		}
		return lResul;
    }
    
    /**
     * Both helpers wrap the db just opened. A failure here leaves them null and only shows a
     * toast.
     */
    private void CargaGestores(){
    	try {
    		gestorGEN= new GestorGeneral(db);
    		gestorAGE= new GestorAgente(db);
    	} catch (Exception e) {
			Toast.makeText(getApplicationContext(),""+ e, Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * On an exception oGeneral stays unset and false is returned, so onCreate skips the decimals,
     * the listeners, the agent and the first query.
     */
    private boolean CargaGenerales()
    {
    	try {
    		oGeneral = gestorGEN.leeGeneral();
    	} catch (Exception e) {
			Toast.makeText(this, e.getMessage(),
					Toast.LENGTH_LONG).show();
			return false;
		}
    	return true;
    }
	
 
 /**
  * Closes the database and the helper before finishing. onDestroy checks isOpen, so it does not
  * close db again.
  */
 private void Salida(){
	 if (db != null) db.close();
	 myBDAdapter.close();
	 finish();
 } 

 /**
  * Covers exits other than the exit button, such as the confirm dialog's finish or the back key.
  */
 @Override
 protected void onDestroy() {
	 if (db != null && db.isOpen()) db.close();
	 if (myBDAdapter != null) myBDAdapter.close();
	 super.onDestroy();
 }
 
 /**
  * Later flags win: with both "desest" and "ultest" set, piOrden ends at 3 (Ultima compra). With
  * none set it stays 0 (Codigo).
  */
 public void CargaParametros2(){
	 SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
	 piOrden=0;
	 if (prefe.getBoolean("codest", false)) piOrden = 0;
	 if (prefe.getBoolean("desest", false)) piOrden = 1;
	 if (prefe.getBoolean("famest", false)) piOrden = 2;
	 if (prefe.getBoolean("ultest", false)) piOrden = 3;
 }
 
 
 /**
  * On the first call it fills ArrOrden from pcOrden and builds the adapter. On later calls it only
  * reattaches the existing adapter. Both paths restore piOrden as the selection.
  */
 private void CargaSpinner()
 {
 	try {
		if(plCreando) {
			ArrOrden.addAll(Arrays.asList(pcOrden));
			OrdenAdapter = new ArrayAdapter<>(this, R.layout.item_spventa, ArrOrden);
			OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spOrden.setAdapter(OrdenAdapter);
			spOrden.setSelection(piOrden);
		}
		else {
			spOrden.setAdapter(OrdenAdapter);
			spOrden.setSelection(piOrden);
		}
	} catch (Exception e) {
		this.Aviso("ERROR Cargando Spinner", e.getMessage());
	}
 	plCreando=false;
 }
 
 /**
  * Modal, non-cancelable message box; a blank title is replaced by a fixed default title.
  */
 public void Aviso(String cTitu,String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		if (cTitu.trim().equals("")) builder.setTitle("Teradroid (Ejemplo)");
		else builder.setTitle(cTitu);
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		dialog.dismiss();
		}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
 
 /**
  * Trims the text and turns commas into dots, then parses it as an integer. "030" gives 30, while
  * "1,5" becomes "1.5" and, like any non-integer text, gives 0.
  */
 private int StringToInteger(String cValor)
	{
		try {
			return Integer.parseInt(cValor.trim().replace(",","."));  
		} catch (NumberFormatException e) {
			return 0;
		}  
	}
}
