/*
 * Lists every row of the PEDIMPCAB table and lets the user pick one to hand back to the screen
 * that started this one. onCreate opens the database, builds the entrega, cliente and general
 * managers over it, wires the exit button, reads the decimal settings and the GPS preference, and
 * then fills the list. Each row gets a display address taken from its entrega record, or from its
 * cliente when there is none. Tapping a row returns its key fields as RESULT_OK extras and
 * finishes. The options menu opens the sold or returned article screens with the PedImp flag, and
 * a failed start shows a notice that closes the screen once accepted.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.DocPedImpAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;
import jalvolix.beans.General;
import jalvolix.beans.PedImpCAB;
import jalvolix.beans.PedidosCab;

public class FrmDocPedImpor extends Activity {
	
	private General oGeneral;
	private PedImpCAB oPedIm;
	private PedidosCab oPedCab;
	private Entrega   oEntrega;
	private Cliente   oCliente;
	
	private GestorBD myBDAdapter;
	private GestorEntrega gestorENT;
	private GestorCliente gestorCLI;
	private GestorGeneral gestorGEN;
	SharedPreferences prefe;
	
	private ListView lvDoc;
	private Button btnSalir;
	private TextView tvTitulo;
	
	private int piDeciCan;
	private int piDeciDto;
	private int piDeciPV;
	private int piDeciPre;
	
	private SQLiteDatabase db;
	private boolean plshServicioGPS = false;
	/**
	 * When true, pressing Aceptar on the Aviso dialog also finishes the activity; onCreate sets it
	 * only just before showing a failure notice.
	 */
	private boolean pbSalirAlAceptar = false;
	
	/**
	 * Rebuilt from scratch by CargaDocumentro and handed to the adapter, so a clicked list
	 * position is also the index of that row here.
	 */
	private ArrayList<PedImpCAB> Lista_PedImp = new ArrayList<PedImpCAB>();
	private ArrayList<PedidosCab> Lista_pedcab = new ArrayList<PedidosCab>();
	
	/**
	 * Menu item ids, used both when adding the items and when matching the selection in
	 * onOptionsItemSelected.
	 */
	private static final int Ventas   		= 0;
	private static final int Devolucion     = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_docrecogidos);
		
		tvTitulo = (TextView) findViewById(R.id.textView26);
		tvTitulo.setText("Pedidos Televenta");
		lvDoc    = (ListView) findViewById(R.id.listView1);
		btnSalir = (Button)   findViewById(R.id.btnSalir);

		// Order matters: the managers need the open db, and CargaGenerales uses gestorGEN. On
		// either failure the notice is shown and the screen finishes once it is accepted.
		if (AbrirBD()){
			CargaGestores();
			Eventos();
			if (CargaGenerales()){
				CargaShared();
				CargaDocumentro();
			} else {
				pbSalirAlAceptar = true;
				Aviso("Error cargando general", "");}
		} else {
			pbSalirAlAceptar = true;
			Aviso("No existe Base de Datos", "");}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, Ventas    , 0, "Articulos a Vender" ).setEnabled(true);
    menu.add(0, Devolucion, 0, "Articulos a Devolver" ).setEnabled(true);
    return super.onCreateOptionsMenu(menu);
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
        case Ventas:
        	LanzarArticulos();
            return true;
        case Devolucion:
            LanzarArtDevueltos();
            return true;
      }
      return super.onOptionsItemSelected(item);
    }	
	
	private void LanzarArticulos(){
		Intent i = new Intent(this, FrmArtVendidos.class);
		i.putExtra("PedImp", true);
		// Both article screens are started with the same request code 1.
		startActivityForResult(i, 1);		
	}
	
	private void LanzarArtDevueltos(){
		Intent i = new Intent(this, FrmArtDevueltos.class);
		i.putExtra("PedImp", true);
		startActivityForResult(i, 1);		
	}	

	/**
	 * Builds one PedImpCAB per table row, in cursor order, then binds the list and its click
	 * handler. Column 9 as text and column 10 read as an int and turned into text form the key for
	 * both the entrega and the cliente lookup.
	 */
	private void CargaDocumentro(){
		String cQ, cSigla,cDomicilio,cNumero,cPobla,cDir;
		Cursor c;
		DocPedImpAdapter adapter;
		
		Lista_PedImp.clear();
		cQ = "SELECT * FROM PEDIMPCAB";
		c = db.rawQuery(cQ,null);
		try {
	    if (c.moveToFirst()) {
	    	do {
	    		// These are reset for every row. A row with neither an entrega nor a cliente
	    		// gets empty parts with cPobla " ".
	    		cSigla = ""; cDomicilio = ""; cNumero = ""; cPobla = " ";
	    		// La dirección se toma de la entrega y, si no existe, del cliente
	    		oEntrega = gestorENT.lee(c.getString(9),String.valueOf(c.getInt(10)));
	    		if (oEntrega != null){
	    			cSigla     = oEntrega.getSigla();
	    			cDomicilio = oEntrega.getDomicilio();
	    			cNumero    = oEntrega.getNumero();
	    			cPobla	   = oEntrega.getPobla();
	    		} else {
	    			oCliente = gestorCLI.leeCliente(c.getString(9),String.valueOf(c.getInt(10)));
	    			if (oCliente != null){
	    				cSigla     = oCliente.getSigla();
	    				cDomicilio = oCliente.getDomicilio();
		    			cNumero    = oCliente.getNumero();
		    			cPobla	   = oCliente.getPoblacion();
	    			}
	    		}
	    		// With sigla "C", domicilio "Mayor", numero "5" and pobla "Soria" this gives
	    		// "C/Mayor,5 ,Soria"; a row with no match at all gives "/, , ".
	    		cDir = cSigla + "/" + cDomicilio + "," + cNumero + " ," + cPobla;
	    		
				// Arguments are read by column position, so the constructor order must follow the
				// PEDIMPCAB column order, and adding or moving a column shifts every index after
				// it.
				oPedIm = new PedImpCAB(c.getInt(0),
						c.getString(1),c.getInt(2),c.getString(3),c.getInt(4),
						c.getInt(5),c.getFloat(6),c.getString(7),
						c.getString(8),c.getString(9),c.getInt(10),
						c.getString(11),c.getString(12),c.getString(13),
						c.getString(14),c.getString(15),c.getString(16),
						c.getInt(17),c.getFloat(18),
						c.getInt(19),c.getInt(20),c.getInt(21),
						c.getInt(22),c.getInt(23),c.getString(24),
						c.getInt(25),c.getInt(26),c.getString(27),
						c.getFloat(28),
						c.getInt(29),c.getInt(30),c.getFloat(31),
						c.getString(32),c.getString(33),
						c.getInt(34),c.getString(35),c.getString(36),
						c.getString(37),c.getString(38),c.getString(39),
						c.getString(40),c.getString(41),c.getInt(42),
						c.getInt(43),c.getString(44),c.getString(45),
						c.getString(46),c.getInt(47),cDir,c.getFloat(48));	
				Lista_PedImp.add(oPedIm);
	    	} while(c.moveToNext());
	    }
		} finally {
			// Closing in finally releases the cursor even when reading a row or a lookup throws.
			c.close();
		}
	    adapter = new DocPedImpAdapter(this, Lista_PedImp   );
        lvDoc.setAdapter(adapter);
        lvDoc.setOnItemClickListener(
        		new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The adapter was built on this same list, so position selects the tapped
						// row directly.
						PedImpCAB oPedSel = Lista_PedImp.get(position);
						
						Intent i=new Intent();
						i.putExtra("TVPedido",oPedSel.getcPedido());
						i.putExtra("TVEjer",oPedSel.getiEje());
						i.putExtra("TVSerie",oPedSel.getcSerie());
						i.putExtra("TVCentro",oPedSel.getiCentro());
						i.putExtra("TVTerminal",oPedSel.getiTermi());
						i.putExtra("TVNumero",oPedSel.getdNumero());
						i.putExtra("TVCli",oPedSel.getcCliente());
						i.putExtra("TVCliDE",oPedSel.getiDE());
						
						// The caller must read the same TV* keys; the activity finishes right
						// after, so only one row can be returned.
						setResult(RESULT_OK, i);
						finish();
					}
        		});        
    }
	
	private void Eventos(){
		btnSalir.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View arg0) {
						finish();}
				});
	}
	
	@Override
	protected void onDestroy() {
		// myBDAdapter stays null when GestorBD could not be built, hence the check.
		if (myBDAdapter != null) myBDAdapter.close();
		super.onDestroy();
	}
	
	/**
	 * Creates the helper and opens a writable database. On any exception it toasts the message and
	 * returns false, and onCreate then skips every other loading step.
	 */
	public boolean AbrirBD(){		
		try{
			myBDAdapter = new GestorBD(this);
	        db = myBDAdapter.getWritableDatabase();
			return true;
		}catch (Exception e){
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;}
	}
	
	/**
	 * If a constructor throws, that manager and the ones after it stay null; only a toast is
	 * shown. A null gestorGEN then makes CargaGenerales fail inside its own catch.
	 */
	private void CargaGestores(){
		try{
			gestorENT = new GestorEntrega(db);
			gestorGEN = new GestorGeneral(db);
			gestorCLI = new GestorCliente(db);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(),""+e,Toast.LENGTH_SHORT).show();}
	}
	
	/**
	 * Returns false when there is no general record or the read throws; on success it stores the
	 * four decimal counts from it.
	 */
	private boolean CargaGenerales(){
		try{
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral != null){
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				piDeciDto = oGeneral.getDeciDto();
				piDeciPV  = oGeneral.getDeciPV();
				return true;
			} else {return false;}
			
		}catch(Exception e){
			Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
			return false;}
	}

	public void CargaShared(){
		prefe   = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		// The GPS flag defaults to false when the preference was never written.
		plshServicioGPS = prefe.getBoolean("sdGPS", false);
	}
	
    public void Aviso(String cTitu, String cMensaje){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// A blank or whitespace-only title is replaced by the fixed default title.
    	if (cTitu.trim().equals("")){
    		builder.setTitle("Teradroid (Acmesoft)");
    	} else {
    		builder.setTitle(cTitu);}
		builder.setMessage(cMensaje);						    		
    	// Not cancelable, so only Aceptar closes the dialog and decides whether the screen
    	// finishes.
    	builder.setCancelable(false);
    	builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int id){
    			dialog.cancel();
    			dialog.dismiss();
    			if (pbSalirAlAceptar) finish();
    		}

    	});
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }
}
