/*
 * Shows the traceability lines recorded for one order line of an article. onCreate reads the order
 * keys, line numbers, article, presentation and quantity decimals from the launching Intent
 * extras, titles the screen with the description and opens the database through GestorBD. Listado
 * then reads the article's packing factors, loads the matching PedLinTRZ rows, splits each
 * quantity into whole groups plus a remainder, and hands the TrasLinTRZ beans to
 * LinTrzTrasAdapter. The db handle is shared by Listado, Aviso and onDestroy, which closes it.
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
import java.util.Locale;

import jalvolix.adapters.LinTrzTrasAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.TrasLinTRZ;

public class FrmListaPedTRZ extends Activity {

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	private Button btnSalir; 
	private TextView tvTitu;
	private ListView lv;
	
	/**
	 * Reused list backing the adapter; Listado clears it before each fill so rows never pile up.
	 */
	private ArrayList<TrasLinTRZ> Lista_trz = new ArrayList<TrasLinTRZ>();
	private TrasLinTRZ oLinTRZ;

	private String pcNomAgru;

	// Variables recibidas
	private String pcPedido;
	private int piLinea;
	private int piSubLinea;
	private String pcArticulo;
	private int piPress;
	private String pcDes;
	private int piEje;
	private String pcSer;
	private int piCen;
	private int piTer;
	/**
	 * Part of the order key; Listado writes it into the SQL with a dot as decimal separator.
	 */
	private float pdNum;
	private int piDeciCan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_listatratrz);
		
		// The launching Intent must carry extras; without them oBun is null and the reads below
		// throw.
		Bundle oBun = getIntent().getExtras();
		pcPedido = oBun.getString("pedido");
		piLinea = oBun.getInt("linea");
		piSubLinea = oBun.getInt("sublinea");
		pcArticulo = oBun.getString("codigo");
		piPress = oBun.getInt("presentacion");
		pcDes = oBun.getString("descripcion");		
		piEje = oBun.getInt("ejercicio");
		pcSer = oBun.getString("serie");
		piCen = oBun.getInt("centro");
		piTer = oBun.getInt("terminal");
		pdNum = oBun.getFloat("numero");
		piDeciCan = oBun.getInt("decican");
		
		// Establecemos el nombre de agrupación.
		pcNomAgru = "Logistica";
		
		tvTitu = (TextView) this.findViewById(R.id.tvTitulo);
		tvTitu.setText(pcDes);
		lv = (ListView) this.findViewById(R.id.listView1);

		btnSalir = (Button) this.findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// On failure db stays null, so pressing the Aviso button also finishes the activity.
		if (AbrirBD()) {
			Listado();
		} else {
			// No existe base de datos
			Aviso("No existe Base de Datos", "");
		}
	}

	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen()) db.close();
		super.onDestroy();
	}

	// Listado de las líneas de trazabilidad del pedido
	private void Listado() {
		boolean lNeg = false;
		float dUndCom = 0, dUndLog = 0, dUndAlm = 0, dMulti = 0;
		String cQuery, cTipoArt = "";

		// Valores de la cabecera de este artículo
		cQuery = "SELECT "  +
				"Articulos.fcArtCodigo, " + 
				"Articulos.fiArtPrese, " + 
				"Articulos.fcArtDes, " + 
				"Articulos.fcArtRes, " + 
				"Articulos.fdArtMult, " + 
				"Articulos.fdArtUndCsm, " + 
				"Articulos.fdArtUndCom, " + 
				"Articulos.fdArtUndLog, " + 
				"Articulos.fdArtUndAlm, " + 
				"Articulos.fcArtTipArt, " + 
				"Articulos.fdArtTar1, " + 
				"Articulos.fdArtTar2, " + 
				"Articulos.fdArtTar3, " + 
				"Articulos.fdArtTar4, " + 
				"Articulos.fdArtTar5, " + 
				"Articulos.fdArtTar6 " +
			"FROM " + 
				"Articulos " +
			"WHERE " + 
				"Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + piPress;
		
		Cursor rdr1 = null;
		try {
			// When several rows match, the loop keeps the last one's values; with none, the
			// factors stay 0 and the type stays "", so no grouping is computed.
			rdr1 = db.rawQuery(cQuery, new String[] { String.valueOf(pcArticulo) });
			Lista_trz.clear();
			if (rdr1.moveToFirst())
			{
				do {
					dMulti = rdr1.getFloat(4);
					dUndCom = rdr1.getFloat(6);
					dUndLog = rdr1.getFloat(7);
					dUndAlm = rdr1.getFloat(8);
					cTipoArt = rdr1.getString(9);
				} while (rdr1.moveToNext());
			}
			rdr1.close();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
			if (rdr1 != null && !rdr1.isClosed()) rdr1.close();
		}

		// Entonces continuamos con las líneas.
		if (piLinea != 0 ) {
				cQuery = 
						"SELECT "  +
						"* " +
						"  FROM PedLinTRZ " +
						"  WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + 
								String.format(Locale.getDefault(),"%04d",piEje) +
								"  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + 
								String.format(Locale.getDefault(),"%d",piCen) +
								"  AND PedLinTRZ.fiTRZTermi = " + 
								String.format(Locale.getDefault(),"%02d",piTer) +
								"  AND PedLinTRZ.fdTRZNumero = " + 
								String.format(Locale.getDefault(),"%f",pdNum).replace(",", ".") +
						"  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",piLinea) +
								"  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",piSubLinea);					
			Cursor rdr = null;
			try {
				rdr = db.rawQuery(cQuery, new String[] { String.valueOf(pcPedido), String.valueOf(pcSer) });
				Lista_trz.clear();
				if (rdr.moveToFirst())
				{
					do {
						lNeg = false;
						// Column 11 is the row's quantity, the same value passed fifth to
						// TrasLinTRZ.
						float dCan = rdr.getFloat(11);
						float dAgru = 0;
						float dResto = 0;						
						
						// Articles of type "2" skip grouping and keep 0 groups and 0 remainder.
						if (!cTipoArt.trim().equals("2")) {
							// Calculamos el agrupado.
							
							float dDivi = 0;
							if (pcNomAgru.trim().equals("Consumo")) {
								dDivi = dMulti;
							}
							if (pcNomAgru.trim().equals("Comercial")) {
								dDivi = dMulti * dUndCom;  
							}
							if (pcNomAgru.trim().equals("Logistica")) {
								dDivi = dMulti * dUndCom * dUndLog;  
							}
							if (pcNomAgru.trim().equals("Almacenaje")) {
								dDivi = dMulti * dUndCom * dUndLog * dUndAlm;  
							}
							
							// The split works on the absolute quantity and then restores the sign:
							// -25 with divisor 12 gives 2 groups and remainder 1, so -2 and -1.
							if (dDivi != 0) {
								if (dCan < 0 ) {
									lNeg = true;
									dCan = 0 - dCan;
								}
								
								dAgru = Trunca(0,dCan / dDivi);
								dResto = dCan % dDivi;

								if (lNeg) {
									dCan = 0 - dCan;								
									dAgru = 0 - dAgru;
									dResto = 0 - dResto;
								}
							}
						}
						
						// Values are taken by column position from SELECT *, so this depends on
						// the PedLinTRZ column order.
						oLinTRZ = new TrasLinTRZ(
								0,
								rdr.getInt(7),
								rdr.getInt(9),
								rdr.getFloat(10), 
								rdr.getFloat(11), 
								rdr.getFloat(12), 
								rdr.getString(13), 
								rdr.getString(14), 
								rdr.getString(15), 
								rdr.getString(16), 
								rdr.getString(17),
								piDeciCan, 
								pcNomAgru,
								// Datos para el item
								dAgru, 
								dResto
							);					
						Lista_trz.add(oLinTRZ);
			        } while (rdr.moveToNext());
				}
				rdr.close();
				lv.setTextFilterEnabled(true);
				// Llamamos a nuestro Adaptador pasandole Lista_trz
				LinTrzTrasAdapter adapter = new LinTrzTrasAdapter(this, Lista_trz); 
				lv.setAdapter(adapter);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			} finally {
				if (rdr != null && !rdr.isClosed()) rdr.close();
			}
		}
	}

	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Truncates toward zero to the given decimals by scaling by 10^n and casting to int, e.g.
	 * Trunca(2, 3.149f) gives 314 and then 3.14; scaled values beyond the int range are clamped by
	 * the cast.
	 */
	public float Trunca(int numeroDecimales, float numero)
	{
		float dRes = 0;

		if (numeroDecimales==0)
		{
			dRes=(int)numero;
		}
		else
		{
			int multiplicador=1;
			for (int i =0;i<numeroDecimales;i++)
			{
				multiplicador *= 10;
			}
			int parteEntera = (int)(numero*multiplicador);
			float parteDecimal = (float)parteEntera/multiplicador;
			dRes = parteDecimal; 
		}
		// Devolvemos el dato
		return dRes;
	}

	/**
	 * An empty title falls back to the default name; the dialog can only be closed with its
	 * button, which also finishes the activity when the database never opened.
	 */
	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (cTitu.trim().equals(""))
			builder.setTitle("Teradroid (Empresa Ejemplo)");
		else
			builder.setTitle(cTitu);
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
						if (db == null) finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
