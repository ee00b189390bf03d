/*
 * Shows a six-entry configuration menu and opens the matching screen for whichever entry is
 * tapped. On creation and after each sub-screen returns, TESTOpciones reads the saved "parametros"
 * preferences and checks whether the database file exists, producing one 1/0 flag per entry. Those
 * flags go to menuconfigAdapter together with the text and both image sets. Every sub-screen is
 * started for a result with REQUEST_CODE. onActivityResult either closes this menu, passing a
 * result code back, or rebuilds the list so the flags reflect what the sub-screen changed.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;

import jalvolix.adapters.menuconfigAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmMenuConfig extends Activity {

	 ListView list;
	 
	 /**
	  * The arrays opcion, des1, des2, imageIdA and imageIdD are parallel, so index i of each
	  * describes the same entry, and the flags from TESTOpciones follow the same order; reordering
	  * one array means reordering all of them.
	  */
	 String[] opcion = {
			 "Identificación",
             "Borrado",
			 "Parámetros",
             "Agente",
             "Utilitarios",
	    	 "Empresa"
	    };
	 String[] des1 = {
			 "Obligatorio por primera vez",
			 "Borrar base de datos / identificación",
			 "Gestión y consulta de parámetros",
			 "Cambio Agente,Vendedor y Centro",
			 "Copia de seguridad, regenera acumulados,",			 
	    	 "Gestión Multiempresa"
	    };
	 String[] des2 = {
			 " ",
			 " ",
			 " ",
			 " ",
			 "estado conexiones, etc",			 
	    	 " "
	    };
	 
	 /**
	  * imageIdA and imageIdD give the two images for each entry, and the adapter receives both
	  * sets.
	  */
	 Integer[] imageIdA = {
			 R.drawable.identificacion,
	    	 R.drawable.borrado,
	    	 R.drawable.parametros,
	    	 R.drawable.agente,
	    	 R.drawable.utilitarios,
	    	 R.drawable.invenalmacentral
		};	
	 Integer[] imageIdD = {
			 R.drawable.identificacion_inac,
	    	 R.drawable.borrado_inac,
	    	 R.drawable.parametros_inac,
	    	 R.drawable.agente_inac,
	    	 R.drawable.utilitarios_inac,	    	 
	    	 R.drawable.invenalmacentralinac
	    	};	
  	
    private String pcshLicencia;
    private String pcshEmisor;
    private String pcshEmpresa;
    private String pcshDelegacion;
    private boolean plIdentifica;
    private boolean plshSdBD;

    //BD
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;  
  	
    Button btCancelar;
    public static final int REQUEST_CODE = 100;

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_menuconfig);

        btCancelar = (Button)findViewById(R.id.btnSalir);
        
		//Procesa botón retornar
        btCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Result code 1 is also the code this screen returns after the identification
				// flow.
				setResult(1);
				finish();		
			}
		});

		list = (ListView) findViewById(R.id.listView1);
		Integer[] activados = TESTOpciones();
		menuconfigAdapter adapter = CargaAdapter(activados);
        list.setAdapter(adapter);
 
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The tapped label is compared as text rather than by position, so a branch stays
            	// tied to its label even if opcion is reordered.
            	String cPulsa = opcion[position];
            	
            	if (cPulsa.trim().equals("Identificación"))
            		{
            			lanzarIdentifica();
            			// Once identification has been opened, the next return to this screen
            			// closes it with result 1 instead of redrawing the menu.
            			plIdentifica = true; //  Gestión carga por primera vez
            		}
            	
            	if (cPulsa.trim().equals("Borrado"))		
            		lanzarBorrado();
            
            	if (cPulsa.trim().equals("Parámetros"))		
            		lanzarParametros();
            
            	if (cPulsa.trim().equals("Agente"))		
            		lanzarAgente();
            	
            	if (cPulsa.trim().equals("Utilitarios"))		
            		lanzarUtilitarios();
            
            	if (cPulsa.trim().equals("Empresa"))		
            		lanzarEmpresa();
            }
        });
    }
    private menuconfigAdapter CargaAdapter(Integer[] activados) {
    	//  Carga adaptador pasando tb. los datos para mostrarlos o no en función de los parametros
    	return new menuconfigAdapter(this, opcion, des1, des2, imageIdA, imageIdD, activados);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A sub-screen returning 25 makes this screen pass 25 on to its own caller and close. The
        // requestCode is not checked, because every launch uses REQUEST_CODE.
        if (resultCode==25)
    	{
    		setResult(25);
    		finish();		
    	}

        if (plIdentifica){
			  setResult(1);
    		  finish();		
        }
        else        {
        	// Vuelve a mostrar menú de configuración
			Integer[] activados = TESTOpciones();
			menuconfigAdapter adapter = CargaAdapter(activados);
	        list.setAdapter(adapter);		

        }
        
	}

	private void lanzarBorrado() {
		Intent i = new Intent(FrmMenuConfig.this, FrmInicializa.class );  	// Borrado
		startActivityForResult(i, REQUEST_CODE);        
	}

	private void lanzarIdentifica() {
		Intent i = new Intent(FrmMenuConfig.this, FrmVPConfigurar.class );  	// Identificación
		startActivityForResult(i, REQUEST_CODE);      
	}

	private void lanzarParametros() {
		Intent i = new Intent(FrmMenuConfig.this, FrmVPParam.class );  	// Parametros
		startActivityForResult(i, REQUEST_CODE);      
	}

	private void lanzarAgente() {
		try {
		Intent i = new Intent(FrmMenuConfig.this, FrmAgentes.class );  	// Agentes
		startActivityForResult(i, REQUEST_CODE);      
		}
		catch (Exception e)
		{

		}
	}

	protected void lanzarUtilitarios() {
		Intent i = new Intent(FrmMenuConfig.this, FrmUtilitarios.class );  	// Utilitarios
		startActivityForResult(i, REQUEST_CODE);      
	}

	protected void lanzarEmpresa() {	
		Intent i = new Intent(FrmMenuConfig.this, FrmEmpresa.class );  	// Empresas
		startActivityForResult(i, REQUEST_CODE);      
	}

	

	 /**
	  * Missing preference keys come back as empty strings or false, and TESTOpciones treats an
	  * empty emisor as "no company configured".
	  */
	 public void leeParametros(){
		
    	 SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
    	
    	 pcshLicencia=prefe.getString("licencia", "");
         pcshEmisor=prefe.getString("emisor","");
         pcshEmpresa=prefe.getString("empresa", "");
         pcshDelegacion=prefe.getString("delegacion", "");
         plshSdBD=prefe.getBoolean("sdBD", false);
         
     }

	
	/**
	 * Needs leeParametros to have run first, because the file name is built from the four
	 * preference fields. The file is looked for in the MiBaseDeDatos folder under the app's
	 * external files directory.
	 */
	private boolean ExisteBD() {
		boolean lExiste = false;
		//  Obtiene el nombre fisico de la BD
	     final String DB_NAME=MdShared.FormaNombreBD(pcshLicencia,pcshEmisor,pcshEmpresa,pcshDelegacion);
	     File dir = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");	    
	     File file = new File(dir, DB_NAME);
	     if (file.exists())
	    	lExiste=true;
	     
		return lExiste;
	}

public Integer[] TESTOpciones(){
	
	Integer[] activados = new Integer[6];
	Integer uno = 1;
	Integer cero = 0;
	activados[0]=uno;
	activados[1]=uno;
	activados[2]=uno;
	activados[3]=uno;
	activados[4]=uno;
	activados[5]=uno;

	boolean lHayEmpresa=true;
	boolean lHayBD=true;
	
	// Refreshes the preference fields that both the emisor test and ExisteBD rely on.
	leeParametros();
	
	if (pcshEmisor.trim().equals(""))
	{
		lHayEmpresa=false;
		lHayBD=false;
	}
	else
	{
		if (!ExisteBD())
		{
			lHayBD=false;
		}
	}
	


	// Three cases are possible. With no emisor the flags are {1,0,0,0,0,0}, so only Identificación
	// is on. With an emisor but no database file they are {1,1,0,0,0,0}. With both they are
	// {0,1,1,1,1,x}, where x comes from HayEmpresas.
	if (!lHayEmpresa)
	{
		activados[0]=uno;
		activados[1]=cero;
		activados[2]=cero;
		activados[3]=cero;
		activados[4]=cero;
		activados[5]=cero;
	}	
	else
	{
		
		if (!lHayBD)
		{
			activados[0]=uno;
			activados[1]=uno;
			activados[2]=cero;
			activados[3]=cero;
			activados[4]=cero;
			activados[5]=cero;
		}
		else
		{
			activados[0]=cero;
			activados[1]=uno;
			activados[2]=uno;
			activados[3]=uno;
			activados[4]=uno;
			activados[5]=HayEmpresas();
		}
	}

	return activados;
}
/**
 * Counts the rows of the Empresas table and returns 1 only when there are two or more. For
 * example, one row gives 0 and three rows give 1. A missing file, a failed open or a query
 * exception all give 0.
 */
private int HayEmpresas() {
int  iNum=0;
String cQuery;
int  iRes=0;
	if (ExisteBD())
	{
		if (AbrirBD())
		{
			try
			{
				
				cQuery ="SELECT fiEmpEmpresa FROM Empresas ORDER BY Empresas.fiEmpEmpresa";
								
				Cursor rdr1=db.rawQuery(cQuery,null);
				if (rdr1.moveToFirst())
				{
					 do 
					  { 
						iNum=iNum+1;
					  } 
					  while (rdr1.moveToNext()); 
				}
				rdr1.close();
			}
			catch (Exception e)
			{
				return 0;
			}
		}
		if (iNum>1)
		{
			iRes=1;
		}
	}
	
	return iRes;
}

 /**
  * Closes any GestorBD left from an earlier call before creating a new one, and stores the
  * database in db for HayEmpresas to query. Any exception while opening makes it return false.
  */
 public boolean AbrirBD(){	
	 try
	 {
	 //  Abre la BD, si no existe la crea.
		if (myBDAdapter != null)
			myBDAdapter.close();
		myBDAdapter = new GestorBD(this);
		db = myBDAdapter.getWritableDatabase(); 
	 	return true;
	 }
	 catch (Exception e)
	 {
		 return false;
	 }	
	}	

 
}
