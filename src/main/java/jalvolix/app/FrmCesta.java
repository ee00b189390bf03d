package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.ArtVendidosAdapter;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;

/**
 * Lists the articles held in TmpINV, with a search box that filters by code or description.
 */
public class FrmCesta extends Activity{
	
	private ArtVendidosAdapter adapArtVend;
	private ArrayList<Articulo> Lista_Art = new ArrayList<Articulo>();
	
	private ListView listArt; 
	private Button btnSalir;

	// Datos de pantalla inicial
	private String pcShEmisor;
	private String pcShDelegacion;
	private String pcShLicencia;
	private String pcShEmpresa;

	private TextView tvTitulo;
	private SearchView mSearchView;
	
	private Articulo oArticulo;

	SharedPreferences prefe;
	
	// Base de datos
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN; private General oGeneral;
	private GestorArt gestorArt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_docrecogidos);

		listArt = (ListView) findViewById(R.id.listView1);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		tvTitulo = (TextView) findViewById(R.id.textView26);

		tvTitulo.setText("ARTICULOS");
		
		if (AbrirBD()){

			leeParametros();
			if (CargaGestores()){
				LlenaListView();						
				Eventos();
			}else{
				Aviso("Error cargando gestores");
			}
		}else{
			Aviso("No existe BD");
		}
		
	}
	
	private void Eventos(){
		
		// VOLVER
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        
		        // PREPARAMOS EL VALOR USANDO setResult() Y FINALIZAMOS
		        setResult(1);
		        finish();
			}
		});
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) searchItem.getActionView();
		
		mSearchView.setQueryHint("Buscar\u2026");
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				try{
					if (query.trim().equals("")){
						LlenaListView();
					}else{
						LlenaListViewBusqueda(query);
					}
				
				}catch(Exception e){
					// Any load error shows an empty dialog. Its Aceptar button closes the screen.
					Aviso("");
				}
				return false;
			}
			
			// The list is rebuilt on every keystroke as well as on submit, and a blank query shows
			// everything. Returning false leaves the default SearchView handling in place.
			public boolean onQueryTextChange(String newText) {
				
				try{
					
					if (newText.trim().equals("")){
						LlenaListView();
					}else{
						LlenaListViewBusqueda(newText);
					}
					
				}catch(Exception e){
					Aviso("");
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
	
	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}
	
	private void LlenaListView(){
		Lista_Art.clear();
		
		String cQuery="";
		
		cQuery = 	"SELECT INVArt, INVPress, INVCan FROM TmpINV";
		
		Cursor c = db.rawQuery(cQuery,null);
		
		if (c.moveToFirst()) {
			do {
				
				String cCod = c.getString(0);
				String cPress = c.getString(1).trim();
				// INVPress must hold an integer. Only the search listeners catch a parse failure.
				String cDes = gestorArt.leeDescripcion(cCod,Integer.parseInt(cPress));
				// A comma decimal is accepted, so "1,5" becomes 1.5.
				float dCan = StringTofloat(c.getString(2));
				
				oArticulo = gestorArt.leeArticulos(cCod, cPress, cDes, dCan);
				
				Lista_Art.add(oArticulo);
				
			} while(c.moveToNext());
		}
		
		c.close();
		
		adapArtVend = new ArtVendidosAdapter(FrmCesta.this, Lista_Art);
		
		listArt.setAdapter(adapArtVend);

		listArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
	}
	
	private void LlenaListViewBusqueda(String cBus){
		Lista_Art.clear();
		
		// The inner join drops TmpINV rows without a matching article and presentation. The image
		// comes only from the row flagged as default, and the column is null when there is none.
		String	cQuery = "SELECT TmpINV.INVArt, TmpINV.INVPress, TmpINV.INVCan, ARTICULOS.fcArtDes, C.fcArtImgFich FROM (ARTICULOS INNER JOIN TmpINV On ARTICULOS.fcArtCodigo = TmpINV.INVArt AND ARTICULOS.fiArtPrese = TmpINV.INVPress) LEFT OUTER JOIN ARTIMG AS C ON TmpINV.INVArt = C.fcArtImgCod AND TmpINV.INVPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
							 "WHERE ((LOWER(TmpINV.INVArt) like ?) "+
							 "or (UPPER(TmpINV.INVArt) like ?) "+
							 "or(LOWER(ARTICULOS.fcArtDes) like ?) or (UPPER(ARTICULOS.fcArtDes) like ?)) ";

		// Each term is wrapped for a substring match; for example, "ab" becomes "%ab%".
		Cursor c = db.rawQuery(cQuery, new String[] {
				"%" + cBus.toLowerCase() + "%",
				"%" + cBus.toUpperCase() + "%",
				"%" + cBus.toLowerCase() + "%",
				"%" + cBus.toUpperCase() + "%" });

		if (c.moveToFirst()) {
			
			do {
				
				String cImg = c.getString(4);
				String cDes = c.getString(3);
				String cCod = c.getString(0);
				String cPress = c.getString(1).trim();
				float dCan = StringTofloat(c.getString(2));
				
				oArticulo = gestorArt.leeArticulos(cCod, cPress, cDes, dCan);
				
				Lista_Art.add(oArticulo);
				
			} while(c.moveToNext());
		}
		
		c.close();
		
		adapArtVend = new ArtVendidosAdapter(FrmCesta.this, Lista_Art);
		
		listArt.setAdapter(adapArtVend);
		
		listArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
	}
	
	public boolean AbrirBD() {

		try {

			myBDAdapter = new GestorBD(this);

			db = myBDAdapter.getWritableDatabase();

			return true;

		} catch (Exception e) {
			Toast.makeText(this, "AbrirBD: " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private boolean CargaGestores(){
			
		try{
			
			gestorGEN = new GestorGeneral(db);
			
			gestorArt = new GestorArt(db);
			
			return true;
			
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * cValor must not be null. Text that is not a number yields 0.
	 */
	private float StringTofloat(String cValor) {

		float dRes = 0;

		try {
			dRes = Float.parseFloat(cValor.trim().replace(",", "."));
			return dRes;
		}
		catch (NumberFormatException e){
				return dRes;
		}
	}
	
	/**
	 * Aceptar closes the screen as well as the dialog.
	 */
	public void Aviso(String cMensaje) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Distribuciones Ejemplo)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);

		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
						finish();
						throw new RuntimeException();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
		try {
			// Runs a nested message loop, so Aviso does not return normally while the dialog is
			// up. The RuntimeException that ends the loop is ignored.
			Looper.loop();
		} catch (RuntimeException e1) {}

	}
	
	/**
	 * Any key that is missing from "parametros" reads as an empty string.
	 */
	public void leeParametros() {
			prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

			pcShLicencia = prefe.getString("licencia", "");
			pcShEmisor = prefe.getString("emisor", "");
			pcShEmpresa = prefe.getString("empresa", "");
			pcShDelegacion = prefe.getString("delegacion", "");

	}
	
}
