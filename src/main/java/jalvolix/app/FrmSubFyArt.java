/*
 * Shows either a grid of subfamilies or a grid of catalogue articles, built from the filters in
 * the extras. onCreate reads the filters, opens the database and picks ObtenerSubfamilias or
 * ObtenerArticulos. Choosing a subfamily stores it in preferences and loads its articles; choosing
 * an article calls AbrirCarrusel. ObtenerArticulos builds the SQL and its argument list together,
 * fills the article list and a parallel list of names, and sets plSoloFamilias, which decides the
 * carousel AbrirCarrusel opens. onBackPressed returns from articles to subfamilies or finishes.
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
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.Art3Adapter;
import jalvolix.adapters.SubfamiliaAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.Articulo;
import jalvolix.beans.Subfamilia;

/**
 * Second level of the catalogue, opened by FrmGridViewCata. A family tile (Subfamilia 0) first
 * shows that family's subfamilies; every other entry, and a chosen subfamily, shows the catalogue
 * articles that pass the extras' filters. An article opens the carousel: FrmCataArti when only
 * division, family and subfamily filter, FrmArtiGaleria with this list otherwise.
 */
public class FrmSubFyArt extends Activity {
	/**
	 * The open instance. The carousel screens finish it, with FrmGridViewCata.Catalogo, once an
	 * article is chosen.
	 */
	public static Activity Articulo;

	/**
	 * Code for all. A family or grouping of -2 adds no filter; the extra subfamily tile and the
	 * carousel flags use the same value.
	 */
	private final int VerTodo = -2;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GridView gvSubfamilias, gvArticulos;
	/**
	 * Grouping codes: 0 normally means no filter, unless FiltrandoPor names that grouping (see
	 * Filtro).
	 */
	private int piDivision, piFamilia, piSubfamilia, piGrupo, piSeccion, piFabricante, piMarca;
	/**
	 * pcArtiBusca defaults to %, which searches no text. pcFiltrandoPor names the grouping being
	 * filtered and, when set, drops the family filter.
	 */
	private String pcArtiBusca, pcClase, pcFiltrandoPor;
	/**
	 * True once the subfamily grid exists, which lets onBackPressed return to it.
	 */
	private boolean plSubfamilias = false;
	private final ArrayList<Subfamilia> lista_subfamilias = new ArrayList<Subfamilia>();
	private final ArrayList<Articulo> lista_articulos = new ArrayList<Articulo>();
	/**
	 * Division, family and subfamily names of each article, for FrmArtiGaleria's header.
	 */
	private final ArrayList<String[]> lista_nombres = new ArrayList<String[]>();
	/**
	 * True when only division, family and subfamily filter the articles, the query FrmCataArti
	 * builds itself from them.
	 */
	private boolean plSoloFamilias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_subfyart);
		Articulo = this;

		Bundle bundle = getIntent().getExtras();
		piDivision = bundle.getInt("Division", 0);
		// A missing Familia means all families, so only a family code above 0 can open the
		// subfamily grid.
		piFamilia = bundle.getInt("Familia", VerTodo);
		piSubfamilia = bundle.getInt("Subfamilia", 0);
		piGrupo = bundle.getInt("Grupo", 0);
		piSeccion = bundle.getInt("Seccion", 0);
		piFabricante = bundle.getInt("Fabricante", 0);
		piMarca = bundle.getInt("Marca", 0);
		pcArtiBusca = bundle.getString("ArtiBusca", "%");
		pcClase = bundle.getString("Clase", "");
		pcFiltrandoPor = bundle.getString("FiltrandoPor", "");

		gvSubfamilias = (GridView) findViewById(R.id.gvSubfamilias);
		gvArticulos = (GridView) findViewById(R.id.gvArticulos);
		Button btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		gvSubfamilias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item id is taken as the subfamily code; ObtenerArticulos filters
				// by it only when it is above 0.
				piSubfamilia = (int) id;
				// FrmGridViewCata reopens this subfamily from subfCata when it jumps back here.
				getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putInt("subfCata", piSubfamilia).commit();
				ObtenerArticulos();
			}
		});
		gvArticulos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbrirCarrusel(position);
			}
		});

		// If the database cannot be opened, both grids stay empty and the activity remains open
		// after showing the error.
		if (AbrirBD()) {
			// Subfamilies are listed only for a single family with no subfamily chosen and no
			// grouping filter; every other case lists articles directly.
			if (piFamilia > 0 && piSubfamilia == 0 && pcFiltrandoPor.equals("")) {
				ObtenerSubfamilias();
			} else {
				ObtenerArticulos();
			}
		}
	}

	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Closing the helper closes the database it opened in AbrirBD.
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * The family's subfamilies that hold catalogue articles, and a last "VerTodo" tile for the whole
	 * family. A family without subfamilies goes straight to its articles.
	 */
	private void ObtenerSubfamilias() {
		lista_subfamilias.clear();
		// Lists each subfamily of the family that has at least one catalogue article, once, in
		// code order.
		Cursor c = db.rawQuery("SELECT DISTINCT SUBFAMILIAS.fiSSubfCod, SUBFAMILIAS.fcSFNom FROM SUBFAMILIAS"
				+ " INNER JOIN ARTICULOS ON ARTICULOS.fiArtFam = SUBFAMILIAS.fiSFamCod AND ARTICULOS.fiArtSubf = SUBFAMILIAS.fiSSubfCod"
				+ " AND ARTICULOS.fcArtSiCata=1 WHERE SUBFAMILIAS.fiSFamCod = ? ORDER BY SUBFAMILIAS.fiSSubfCod",
				new String[]{String.valueOf(piFamilia)});
		while (c.moveToNext()) {
			lista_subfamilias.add(new Subfamilia(piFamilia, c.getInt(0), c.getString(1).trim()));
		}
		c.close();
		if (lista_subfamilias.isEmpty()) {
			// Marking the subfamily as all limits ObtenerArticulos to the family alone.
			// plSubfamilias stays false, so back finishes.
			piSubfamilia = VerTodo;
			ObtenerArticulos();
			return;
		}
		lista_subfamilias.add(new Subfamilia(piFamilia, VerTodo, "VerTodo"));
		plSubfamilias = true;
		gvSubfamilias.setAdapter(new SubfamiliaAdapter(this, lista_subfamilias));
		gvSubfamilias.setVisibility(View.VISIBLE);
		gvArticulos.setVisibility(View.GONE);
	}

	/**
	 * Catalogue articles by code. Family -2 and subfamily -2 or 0 mean all; a grouping code filters
	 * when it is not 0, or when FiltrandoPor names it (its "Sin ..." tile sends 0), and never at
	 * -2. "@@@" and "%" search no text.
	 */
	private void ObtenerArticulos() {
		// Arguments are appended in the same order as their placeholders are added to cQuery:
		// division, family, subfamily, the four groupings, class, then search text.
		ArrayList<String> aArgs = new ArrayList<String>();
		String cQuery = "SELECT ARTICULOS.fiArt_Ind, ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese, ARTICULOS.fcArtDes,"
				+ " ARTICULOS.fcArtRes, ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf,"
				+ " IFNULL((SELECT fcInlNom FROM DIVISIONES WHERE fiDivCod = ARTICULOS.fiArtDiv LIMIT 1), ''),"
				+ " IFNULL((SELECT fcFamNom FROM FAMILIAS WHERE fiFamCod = ARTICULOS.fiArtFam LIMIT 1), ''),"
				+ " IFNULL((SELECT fcSFNom FROM SUBFAMILIAS WHERE fiSFamCod = ARTICULOS.fiArtFam AND fiSSubfCod = ARTICULOS.fiArtSubf LIMIT 1), '')"
				+ " FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod"
				+ " AND ARTICULOS.fiArtPrese = ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1"
				+ " WHERE ARTICULOS.fcArtSiCata=1";
		// Division 0 means any division.
		if (piDivision != 0) {
			cQuery = cQuery + " AND ARTICULOS.fiArtDiv = ?";
			aArgs.add(String.valueOf(piDivision));
		}
		// With FiltrandoPor set, the family is not filtered at all, whatever its value.
		if (pcFiltrandoPor.equals("") && piFamilia != VerTodo) {
			cQuery = cQuery + " AND ARTICULOS.fiArtFam = ?";
			aArgs.add(String.valueOf(piFamilia));
		}
		// Subfamily 0 and -2 both list the whole family.
		if (piSubfamilia > 0) {
			cQuery = cQuery + " AND ARTICULOS.fiArtSubf = ?";
			aArgs.add(String.valueOf(piSubfamilia));
		}
		String cAgrupa = Filtro("Grupo", piGrupo, "fiArtGru", aArgs) + Filtro("Seccion", piSeccion, "fiArtSecc", aArgs)
				+ Filtro("Fabricante", piFabricante, "fiArtFab", aArgs) + Filtro("Marca", piMarca, "fiArtMar", aArgs);
		cQuery = cQuery + cAgrupa;
		// Worked out from the grouping clauses and the extras, before the class and search clauses
		// are added. Any of these filters makes the carousel receive the explicit list instead.
		plSoloFamilias = cAgrupa.equals("") && pcFiltrandoPor.equals("") && pcClase.trim().equals("") && !HayBusqueda();
		if (!pcClase.trim().equals("")) {
			// Class links are matched on trimmed codes and on the presentation, so an article
			// passes when a VINCLASES row of type ART links it to the class.
			cQuery = cQuery + " AND EXISTS (SELECT 1 FROM VINCLASES WHERE fcVClaTipo = 'ART' AND TRIM(fcVClaClase) = ?"
					+ " AND TRIM(fcVClaCodigo) = TRIM(ARTICULOS.fcArtCodigo) AND fiVClaMas = ARTICULOS.fiArtPrese)";
			aArgs.add(pcClase.trim());
		}
		if (HayBusqueda()) {
			cQuery = cQuery + " AND ARTICULOS.fcArtDes LIKE ?";
			// The text is wrapped for a contains search: tor becomes %tor% and matches any
			// description with tor in it.
			aArgs.add("%" + pcArtiBusca.trim() + "%");
		}
		cQuery = cQuery + " ORDER BY ARTICULOS.fcArtCodigo";

		lista_articulos.clear();
		lista_nombres.clear();
		try {
			// On a query error the message is shown, the lists keep the rows read so far, and the
			// grid is still shown.
			Cursor c = db.rawQuery(cQuery, aArgs.toArray(new String[0]));
			while (c.moveToNext()) {
				lista_articulos.add(new Articulo(c.getString(1), c.getInt(2), c.getString(3), c.getString(4),
						c.getString(5), c.getInt(6), c.getInt(7), c.getInt(8)));
				// Names are kept at the same index as their article, which AbrirCarrusel relies
				// on.
				lista_nombres.add(new String[]{c.getString(9).trim(), c.getString(10).trim(), c.getString(11).trim()});
			}
			c.close();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		if (lista_articulos.isEmpty()) {
			Toast.makeText(this, "No hay Articulos", Toast.LENGTH_SHORT).show();
		}

		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		gvArticulos.setNumColumns(prefe.getInt("NumColumnsCata", 3));
		gvArticulos.setAdapter(new Art3Adapter(this, lista_articulos));
		// posiCata restores the scroll position only when it still lies inside this list.
		int iPosi = prefe.getInt("posiCata", -1);
		if (iPosi >= 0 && iPosi < lista_articulos.size()) {
			gvArticulos.setSelection(iPosi);
		}
		gvSubfamilias.setVisibility(View.GONE);
		gvArticulos.setVisibility(View.VISIBLE);
	}

	private String Filtro(String cNombre, int iValor, String cColumna, ArrayList<String> aArgs) {
		// For example, FiltrandoPor Marca with piMarca 0 adds fiArtMar = ? with 0, the articles
		// without a brand. Grupo 0 with the same FiltrandoPor adds nothing, and -2 never filters.
		if (iValor == VerTodo || (iValor == 0 && !cNombre.equals(pcFiltrandoPor))) {
			return "";
		}
		aArgs.add(String.valueOf(iValor));
		return " AND ARTICULOS." + cColumna + " = ?";
	}

	private boolean HayBusqueda() {
		String cTxt = pcArtiBusca.trim();
		// Empty, %, and @@@ after trimming all mean no search.
		return !(cTxt.equals("") || cTxt.equals("%") || cTxt.equals("@@@"));
	}

	private void AbrirCarrusel(int iPosicion) {
		Intent intent;
		Bundle bundle = new Bundle();
		if (plSoloFamilias) {
			intent = new Intent(this, FrmCataArti.class);
			bundle.putInt("CODIGO", 1);
			bundle.putInt("divisiones", piDivision);
			bundle.putInt("FAMILIA", piFamilia);
			bundle.putInt("Subfamilia", piSubfamilia);
			// These flags tell FrmCataArti which levels to ignore: division 0 sends -2 for all
			// divisions, and subfamily 0 or -2 sends -2 for all subfamilies.
			bundle.putInt("siVerTodo", piDivision == 0 ? VerTodo : 0);
			bundle.putInt("FamVerTodo", piFamilia == VerTodo ? VerTodo : 0);
			bundle.putInt("SubfVerTodo", piSubfamilia > 0 ? 0 : VerTodo);
			bundle.putInt("posicion", iPosicion);
		} else {
			ArrayList<String> aDes = new ArrayList<String>(), aImg = new ArrayList<String>(), aCod = new ArrayList<String>();
			ArrayList<String> aDiv = new ArrayList<String>(), aFam = new ArrayList<String>(), aSubf = new ArrayList<String>();
			for (int i = 0; i < lista_articulos.size(); i++) {
				Articulo oArt = lista_articulos.get(i);
				String[] aNom = lista_nombres.get(i);
				aDes.add(oArt.getDes().trim());
				// Articles without a default image get no.jpg.
				aImg.add(oArt.getImagen() == null || oArt.getImagen().trim().equals("") ? "no.jpg" : oArt.getImagen().trim());
				// Code and presentation are joined, with the presentation zero-padded: code A12
				// with presentation 7 becomes A12/007.
				aCod.add(oArt.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArt.getPrese()));
				aDiv.add(aNom[0]);
				aFam.add(aNom[1]);
				aSubf.add(aNom[2]);
			}
			intent = new Intent(this, FrmArtiGaleria.class);
			// The gallery receives the whole list plus the tapped position, so it can page through
			// every article shown here.
			bundle.putInt("iPosicion", iPosicion);
			bundle.putString("cNomDivision", aDiv.get(iPosicion));
			bundle.putString("cNomFamilia", aFam.get(iPosicion));
			bundle.putString("cNomSubFamilia", aSubf.get(iPosicion));
			bundle.putStringArrayList("ListaArticulos", aDes);
			bundle.putStringArrayList("ListaImgArticulos", aImg);
			bundle.putStringArrayList("ListaCodArticulos", aCod);
			bundle.putStringArrayList("ListaDivisiones", aDiv);
			bundle.putStringArrayList("ListaFamilias", aFam);
			bundle.putStringArrayList("ListaSubFamilias", aSubf);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * From the articles of a chosen subfamily back to the subfamilies; otherwise out, dropping the
	 * saved position so that FrmGridViewCata does not jump back here.
	 */
	@Override
	public void onBackPressed() {
		// Back from articles returns to the subfamily grid already built, without querying again,
		// and clears the chosen subfamily.
		if (plSubfamilias && gvArticulos.getVisibility() == View.VISIBLE) {
			piSubfamilia = 0;
			gvArticulos.setVisibility(View.GONE);
			gvSubfamilias.setVisibility(View.VISIBLE);
		} else {
			getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().remove("posiCata").commit();
			finish();
		}
	}
}
