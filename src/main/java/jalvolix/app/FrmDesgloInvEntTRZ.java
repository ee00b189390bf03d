/*
 * Lists the inventory traceability records (InvTRZ) of one article and presentation given in the
 * intent extras. Listado first reads the article's multiplier, unit factors and type, then reads
 * each InvTRZ row, numbering the rows from 1. For a chosen grouping, and only when enabled, it
 * splits each row's quantity into whole units and a remainder. Each row becomes an InventaTRZ
 * shown through LinTrzInvEntAdapter. If the database cannot be opened, an alert is shown that
 * closes the screen.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.LinTrzInvEntAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.InventaTRZ;

public class FrmDesgloInvEntTRZ extends Activity {
	
	private ListView lv;	
	private InventaTRZ oLinTRZ;
	private ArrayList<InventaTRZ> Lista_trz = new ArrayList<InventaTRZ>();
	
	// Bases de datos 
	private SQLiteDatabase db;   
	private GestorBD myBDAdapter;
	
	// Parametros recibidos
	private String pcArti,pcDes, pcNomAgru, pcCampos;
	private int piPress,piDeciCan;
	
	private Button btnSalir;	
	private TextView tvTitu;
	/**
	 * Set when opening the database fails, so acknowledging the alert closes the activity.
	 */
	private boolean lSalir = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_listatratrz);
		
		// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		// Recoge parametros 
		// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	    Bundle bundle = this.getIntent().getExtras();		    
	    pcArti=bundle.getString("Articulo"); 
	    piPress=bundle.getInt("Pres");
	    piDeciCan=bundle.getInt("Decican"); 
	    pcDes=bundle.getString("Descripcion");
	    pcNomAgru=bundle.getString("NomAgru");	    
	    pcCampos = bundle.getString("Campos");

		tvTitu = (TextView) findViewById(R.id.tvTitulo); 
		tvTitu.setText(pcDes); 
		lv	= (ListView) findViewById(R.id.listView1);
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		
		if (AbrirBD()) {
			Listado();
		}else {
			lSalir = true;
			Aviso("No existe Base de Datos", "");
		}
	}

	@Override
	protected void onDestroy() {
		if (myBDAdapter != null) myBDAdapter.close();
		super.onDestroy();
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Listado con los registros de trazabilidad del articulo
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private void Listado() {
		int iNum = 0; 
		boolean lNeg = false;
		float dCan = 0;
		String cQuery,cTipoArt="";
		Cursor rdr1= null;
		Cursor rdr = null;
	    float dMulti=0,dPor=0,dResto=0,dDivi=0,dUndCom=0,dUndLog=0,dUndAlm=0;
		
	    // The article code is bound as a parameter and piPress is concatenated as an integer.
	    cQuery= " SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, "  
			    +" Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, "
			    +" Articulos.fdArtUndAlm, Articulos.fcArtTipArt, "  
			    +" Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6 "  
			    +" FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+piPress; 

		try {
			rdr1 = db.rawQuery(cQuery, new String[] { String.valueOf(pcArti) }); 
			Lista_trz.clear();
			
			// If several rows match, the values of the last one are kept. With no match the
			// factors stay 0 and the type stays empty, so no divisor is ever set.
			if (rdr1.moveToFirst()) {
				do {
					dMulti = rdr1.getFloat(4);
					dUndCom = rdr1.getFloat(6);
					dUndLog = rdr1.getFloat(7);
					dUndAlm = rdr1.getFloat(8);
					cTipoArt = rdr1.getString(9);
				} while (rdr1.moveToNext());
			} 
			rdr1.close(); 
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		cQuery = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = "+ piPress;
		try {
			rdr = db.rawQuery(cQuery, new String[] { String.valueOf(pcArti) });
			Lista_trz.clear();
			if (rdr.moveToFirst()) {
				do {
					iNum = iNum + 1;
					// Column 11 is read as the quantity to split; the same column is also passed
					// to InventaTRZ as text.
					dCan = rdr.getFloat(11); //Cantidad
					dResto = 0;
					dPor = 0;
					dDivi = 0;
					lNeg=false;
			
					// The split is skipped for type "2" articles and whenever pcCampos has no "1"
					// at index 3, leaving dPor and dResto at 0.
					if (!cTipoArt.trim().equals("2")) {
						if (pcCampos.substring(3,4).trim().equals("1") ) {
							
							// The divisor is built up cumulatively: with dMulti 1, dUndCom 6 and
							// dUndLog 10, Comercial gives 6 and Logistica gives 60. A grouping
							// name not listed here leaves it at 0, which skips the split.
							if ( pcNomAgru.trim().equals("Consumo")) dDivi=dMulti;
							if ( pcNomAgru.trim().equals("Comercial")) dDivi=dMulti*dUndCom;
							if ( pcNomAgru.trim().equals("Logistica")) dDivi=dMulti*dUndCom*dUndLog;
							if ( pcNomAgru.trim().equals("Almacenaje")) dDivi=dMulti*dUndCom*dUndLog*dUndAlm;
							
							if (dDivi!=0) {
								// The sign is removed before the division and restored on both
								// results, so -14 with divisor 6 gives dPor -2 and dResto -2.
								if (dCan<0) {
									lNeg=true;
									dCan=0-dCan;
								}
								dPor=Trunca(0,dCan/dDivi);
								dResto=dCan % dDivi;
								if (lNeg) {
									dPor=0-dPor;
									dResto=0-dResto;
								}
							}	
						}
					}
					
					oLinTRZ = new InventaTRZ(pcArti, piPress, iNum, rdr.getFloat(4), rdr.getFloat(5), rdr.getFloat(6),
							rdr.getString(7),rdr.getString(8), rdr.getString(9), rdr.getString(10), rdr.getString(11), 
							piDeciCan,pcNomAgru, dPor,dResto);

					Lista_trz.add(oLinTRZ);
				} while (rdr.moveToNext());
			}
			rdr.close();
			lv.setTextFilterEnabled(true);
			LinTrzInvEntAdapter adapter = new LinTrzInvEntAdapter(this, Lista_trz);
			lv.setAdapter(adapter);
		} catch (Exception ex) {
			// Closes the cursor if the failure left it open, then reports the error as a toast.
			if (rdr != null && !rdr.isClosed()) rdr.close();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Truncamiento
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public float Trunca(int numeroDecimales, float numero) {
		// With zero decimals the int cast truncates toward zero, so 2.33 gives 2 and -2.7 gives
		// -2. Otherwise the value is scaled by 10^n, cast and scaled back: Trunca(2, 3.456f)
		// becomes (int)345.6 = 345, which gives 3.45.
		int iPor=1;
		float dRes=0;

		if(numeroDecimales==0)
			dRes = (int)numero;
		else {
			for(int i=0; i<numeroDecimales; i++)
				iPor = iPor * 10;
			dRes = (int)(numero*iPor);
			dRes = dRes / iPor;
		}
		return dRes;
	}
			
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Abrir base de datos
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}
	
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Mensajes de aviso
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public void Aviso(String cTitu, String cMensaje) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// An empty or blank title falls back to a fixed default title.
		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Ejemplo)");
		} else {
			builder.setTitle(cTitu);
		}
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				if (lSalir) FrmDesgloInvEntTRZ.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
