/*
 * Shows a carousel of articles that the previous screen passes in as parallel string lists. Above
 * it sits a header of division, family and subfamily names, and below it a grid of the selected
 * article's images read from the ARTIMG table. Selecting a carousel item refreshes the header, the
 * code/presentation label, the arrows and the grid. Clicking an item or a grid image opens
 * FrmArtiGaleriaDetalle. The "codigo/presentacion" text in tvSubCab is the shared state that the
 * Info and OK buttons parse, and OK stores the choice in the "parametros" preferences.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jalvolix.adapters.ArtImgGaleriaAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.ImageItemCarousel;
import jalvolix.beans.MdShared;
import jalvolix.carousel.AppUtils;
import jalvolix.carousel.CarouselDataItem;
import jalvolix.carousel.CarouselView;
import jalvolix.carousel.CarouselViewAdapter;
import jalvolix.carousel.Singleton;

public class FrmArtiGaleria extends Activity implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener {
	Singleton m_Inst = Singleton.getInstance();
	/**
	 * Set in onCreate when the carousel is built; the selection and click handlers fetch carousel
	 * items from it by index.
	 */
	CarouselViewAdapter m_carouselAdapter = null;
	private SQLiteDatabase db;
	private Cursor cursor;
	private GridView gridView1;
	private ArrayList<String> ListaArticulos;
	private ArrayList<String> ListaImgArticulos;
	private ArrayList<String> ListaCodArticulos;
	private ArrayList<String> ListaDivisiones;
	private ArrayList<String> ListaFamilias;
	private ArrayList<String> ListaSubFamilias;
	private ImageView anterior;
	private ImageView siguiente;
	public TextView tvCab;
	public TextView tvDiv;
	public TextView tvFam;
	public TextView tvSubfam;
	public TextView tvSubCab;
	/**
	 * Image directory from MdShared.FormaPathIMG; image file names from ARTIMG and from the
	 * carousel items are resolved against it.
	 */
	private String cPath = "";
	private String cNomDivision = "";
	private String cNomFamilia = "";
	private String cNomSubFamilia = "";
	/**
	 * Index of the article the carousel opens on, as received from the caller.
	 */
	private int iPosicion = 0;
	boolean siCatalogo;
	boolean siFiltros;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_carousel);

		// Obtenemos los parametros de la actividad anterior
		Bundle bundle = this.getIntent().getExtras();
		iPosicion = bundle.getInt("iPosicion");
		cNomDivision = bundle.getString("cNomDivision");
		cNomFamilia = bundle.getString("cNomFamilia");
		cNomSubFamilia = bundle.getString("cNomSubFamilia");
		ListaArticulos = bundle.getStringArrayList("ListaArticulos");
		ListaImgArticulos = bundle.getStringArrayList("ListaImgArticulos");
		ListaCodArticulos = bundle.getStringArrayList("ListaCodArticulos");
		
		ListaDivisiones = bundle.getStringArrayList("ListaDivisiones");
		ListaFamilias = bundle.getStringArrayList("ListaFamilias");
		ListaSubFamilias = bundle.getStringArrayList("ListaSubFamilias");
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		cPath = MdShared.FormaPathIMG(getApplicationContext());

		Singleton.getInstance().InitGUIFrame(this);
		RelativeLayout panel = (RelativeLayout) findViewById(R.id.panel);
		ArrayList<CarouselDataItem> Docus = new ArrayList<CarouselDataItem>();

		// The six lists are parallel: entry i of each describes the same article, so every list
		// needs at least as many entries as ListaArticulos.
		int NumElem = ListaArticulos.size();
		CarouselDataItem docu;

		for (int i = 0; i < NumElem; i++) {

			String cImagen = ListaImgArticulos.get(i);
			String cNombre = ListaArticulos.get(i);
			String cCodigo = ListaCodArticulos.get(i);
			String cNomDiv = ListaDivisiones.get(i);
			String cNomFam = ListaFamilias.get(i);
			String cNomSubFam = ListaSubFamilias.get(i);
			
			// The image path goes first; onItemClick reads it back through getImgPath to build the
			// detail file path.
			docu = new CarouselDataItem(cImagen, 0L, cNombre,cCodigo,cNomDiv,cNomFam,cNomSubFam);
			Docus.add(docu);
		}

		tvDiv = (TextView) findViewById(R.id.tvDiv);
		tvFam = (TextView) findViewById(R.id.tvFam);
		tvSubfam = (TextView) findViewById(R.id.tvSubfam);		
		// Runs before any carousel item is selected, so the header first shows the names the
		// caller passed in.
		testCabecera();		
		
		tvCab = (TextView) findViewById(R.id.tvCab);
		tvSubCab = (TextView) findViewById(R.id.tvSubCab);

		gridView1 = (GridView) findViewById(R.id.gridView1);
		anterior = (ImageView) findViewById(R.id.anterior);
		siguiente = (ImageView) findViewById(R.id.siguiente);
		
		CarouselView galeria = new CarouselView(this);
		galeria.setAdapter(m_carouselAdapter = new CarouselViewAdapter(this, Docus,
				m_Inst.Scale(400), m_Inst.Scale(300)));
		// Negative spacing makes neighbouring carousel items overlap by 150 scaled units.
		galeria.setSpacing(-1 * m_Inst.Scale(150));
		galeria.setAnimationDuration(1000);

		galeria.setOnItemSelectedListener(this);
		galeria.setOnItemClickListener(this);
		AppUtils.AddView(panel, galeria, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				new int[][] { { RelativeLayout.CENTER_IN_PARENT } }, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		// Rueda o galeria situada en la posicion seleccionada
		galeria.setSelection(iPosicion, false);
		
		// Recuperamos si viene desde catalogo o desde pantalla de reserva de lineas 
	    SharedPreferences prefereParam1=getSharedPreferences("parametros", Context.MODE_PRIVATE);
	    // Defaults to false when the key is absent, which leaves the OK button visible.
	    siCatalogo=prefereParam1.getBoolean("siCata", false);
		
		Button btOk = (Button) findViewById(R.id.btok);
		Button btInfo = (Button) findViewById(R.id.btInfo);
		btInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// tvSubCab holds "codigo/presentacion" as set in onItemSelected; for example
				// "A12/3" gives code "A12" and presentation 3.
				String cLeeArt = tvSubCab.getText().toString().trim();
				int j = cLeeArt.indexOf("/");
				String cCodigo = cLeeArt.substring(0, j);
				String cPress = cLeeArt.substring(j + 1, cLeeArt.length());
				String iPrese = String.valueOf(cPress);
				Intent inten = new Intent(getApplicationContext(),
						FrmInfoArtCatalogo.class);
				Bundle bundle = new Bundle();
				bundle.putString("ARTICULOS", cCodigo);				
				bundle.putInt("Presentacion", Integer.parseInt(iPrese));
				inten.putExtras(bundle);
				startActivity(inten);
			}
		});

		// When opened from the catalogue the screen only browses, so OK is hidden; otherwise OK
		// returns the chosen article.
		if (siCatalogo) {
			btOk.setVisibility(View.GONE);
		} else {
			btOk.setVisibility(View.VISIBLE);
		}

		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			String cLeeArt = tvSubCab.getText().toString().trim();
				int j = cLeeArt.indexOf("/");
				String cCodigo = cLeeArt.substring(0, j);
				String cPress = cLeeArt.substring(j + 1, cLeeArt.length());
				String iPrese = String.valueOf(cPress);

				Intent inten = new Intent(getApplicationContext(),
						FrmLineas.class);
				// The result Intent carries no extras; the chosen article travels through the
				// preferences written below.
				setResult(RESULT_OK, inten);

				SharedPreferences prefe = getSharedPreferences("parametros",
						Context.MODE_PRIVATE);
				prefe.edit().putString("codigoArt", cCodigo).commit();
				prefe.edit().putString("presentacion", iPrese).commit();

				// Recuperamos variable de control para saber desde donde se
				// accede al catalogo
				siFiltros = prefe.getBoolean("filtros", false);

				finish();
				
				// Cerramos catalogos anteriores
				if(siFiltros) {
					FrmCatalogo.Catalogo.finish();
					FrmConArtVenta.Consulta.finish();
				}else {
					FrmSubFyArt.Articulo.finish();
					FrmGridViewCata.Catalogo.finish();
				}
			}
		});

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Get the Item from ListView
				ImageItemCarousel item = (ImageItemCarousel) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(),
						FrmArtiGaleriaDetalle.class);
				Bundle bundle = new Bundle();
				String cTitul = item.getTitle();
				String cFich = item.getFichero();
				bundle.putString("title", cTitul);
				bundle.putString("fichero", cFich);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	
	/**
	 * Fills the three header views and moves names up when division is blank; for example division
	 * "", family "Sillas", subfamily "Oficina" shows "Sillas" then "Oficina" and hides the third
	 * view.
	 */
	private void testCabecera() {
		tvDiv.setText(cNomDivision);
		tvFam.setText(cNomFamilia);
		tvSubfam.setText(cNomSubFamilia);

		if (cNomDivision.trim().equals("")) {
			if (cNomFamilia.trim().equals("")) {
				tvDiv.setText(cNomSubFamilia);
				tvFam.setVisibility(View.GONE);
				tvSubfam.setVisibility(View.GONE);
			} else {
				tvDiv.setText(cNomFamilia);
				if (cNomSubFamilia.trim().equals("")) {
					tvFam.setVisibility(View.GONE);
				} else {
					tvFam.setText(cNomSubFamilia);
				}
				tvSubfam.setVisibility(View.GONE);
			}
		}

		// Any view left with empty text is hidden so no blank header line remains.
		if (tvDiv.getText().equals("")) {
			tvDiv.setVisibility(View.GONE);
		}
		if (tvFam.getText().equals("")) {
			tvFam.setVisibility(View.GONE);
		}
		if (tvSubfam.getText().equals("")) {
			tvSubfam.setVisibility(View.GONE);
		}

	}

	/**
	 * Keeps the header, the code/presentation label, the image grid and the arrows in step with
	 * the centred carousel item.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long position) {
		// The fourth argument, the row id, is used as the adapter index.
		CarouselDataItem docu = m_carouselAdapter
				.getItem((int) position);
		if (docu != null) {
			tvCab.setText(docu.getDocText().trim());
			tvSubCab.setText(docu.getDocCodyPres().trim());
			cNomDivision = docu.getNomDivision().trim();
			cNomFamilia = docu.getNomFamilia().trim();
			cNomSubFamilia = docu.getNomSubFamilia().trim();
			testCabecera();
			ArtImgGaleriaAdapter gridAdapter = new ArtImgGaleriaAdapter(this,
					R.layout.item_galeria_carousel,
					obtenerImagenes(docu.getDocCodyPres().trim(),
							docu.getDocText().trim()));
			gridView1.setAdapter(gridAdapter);

			// Fijamos flechas
			int iUltimo = ListaArticulos.size();
			if (position == 0) {
				anterior.setVisibility(View.GONE);
			} else {
				anterior.setVisibility(View.VISIBLE);
			}
			if (position == (iUltimo - 1)) {
				siguiente.setVisibility(View.GONE);
			} else {
				siguiente.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Loads the images of the article "codigo/presentacion" from ARTIMG;
	 * a placeholder image is used when none is found.
	 */
	public ArrayList<ImageItemCarousel> obtenerImagenes(String co, String nom) {

		ArrayList<ImageItemCarousel> imageItems = new ArrayList<ImageItemCarousel>();
		GestorBD my = new GestorBD(this);

		try {
			// A failure here is only printed; the query below still runs.
			my.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// co is split at its first slash into the article code and the presentation number.
		int j = co.indexOf("/");
		String cCod = co.substring(0, j);
		String cPress = co.substring(j + 1, co.length());

		db = my.getWritableDatabase();
		// The code is bound as a parameter and compared against the trimmed column; the
		// presentation is parsed to int and joined into the SQL text.
		cursor = db.rawQuery("Select * from ARTIMG WHERE TRIM(fcArtImgCod)=?"
				+ " and fiArtImgPrese = " + Integer.parseInt(cPress),
				new String[] { cCod });

		if (cursor.moveToFirst()) {
			do {
				String ruta_imagen = "";
				// Column index 7 of the row is taken as the image file name; a null or blank value
				// becomes the name "no".
				String imagen = cursor.getString(7);
				if (imagen == null) {
					ruta_imagen = "no";
				} else if (imagen.trim().equals("")) {
					ruta_imagen = "no";
				} else {
					ruta_imagen = imagen.toString().trim();
				}

				File file = new File(cPath, ruta_imagen);

				// Rows whose file is not found still add an item, using the "no" drawable and an
				// empty path.
				if (file.exists()) {
					float fileSizeInMB = file.length() / 1024f / 1024f;

					BitmapFactory.Options options = new BitmapFactory.Options();

					// Larger files are decoded at a quarter of the width and height, others at
					// half; a 1.5 MB file gets inSampleSize 4, a 0.5 MB file gets 2.
					if (fileSizeInMB > 0.9) {
						options.inSampleSize = 4;
					} else {
						options.inSampleSize = 2;
					}
					Bitmap bitmap = BitmapFactory.decodeFile(
							file.getAbsolutePath(), options);
					imageItems.add(new ImageItemCarousel(bitmap, co + " - "
							+ nom, cPath + ruta_imagen));
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(
							this.getResources(), R.drawable.no);
					imageItems.add(new ImageItemCarousel(bitmap, co + " - "
							+ nom, ""));
				}
			} while (cursor.moveToNext());
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.no);
			imageItems.add(new ImageItemCarousel(bitmap, co + " - " + nom, ""));
		}

		// The cursor and database are reopened on every selection, so both are closed before
		// returning.
		cursor.close();
		db.close();
		return imageItems;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opens the detail screen for the clicked carousel item with the title
		// "codigo/presentacion - name" and the article's image path under cPath.
		CarouselDataItem docu = m_carouselAdapter
				.getItem((int) arg3);
		if (docu != null) {
			Intent intent = new Intent(getApplicationContext(),
					FrmArtiGaleriaDetalle.class);
			Bundle bundle = new Bundle();
			String cTitul = docu.getDocCodyPres().trim() + " - "
					+ docu.getDocText().trim();
			String cFich = cPath + docu.getImgPath().trim();
			bundle.putString("title", cTitul);
			bundle.putString("fichero", cFich);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

}
