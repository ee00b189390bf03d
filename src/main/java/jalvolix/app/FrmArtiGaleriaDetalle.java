/*
 * Shows one article image full screen in a zoomable TouchImageView under the title passed in, and
 * offers an Info button that opens FrmInfoArtCatalogo. The "title" and "fichero" extras come from
 * FrmArtiGaleria; an empty or missing file shows the "no" drawable instead.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import jalvolix.zoom.TouchImageView;

public class FrmArtiGaleriaDetalle extends Activity {

	private String title = "";
	private String fichero = "";
	private Button btInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_artgaldet);

		// Obtenemos los parametros de la actividad anterior
		Bundle bundle = this.getIntent().getExtras();
		title = bundle.getString("title");
		fichero = bundle.getString("fichero");

		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(title);

		TouchImageView imageView = (TouchImageView) findViewById(R.id.image);
		Bitmap imagen;

		// An empty path is what FrmArtiGaleria sends for placeholder grid items.
		if (fichero.trim().equals("")) {
			imagen = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.no);

		} else {
			File file = new File("", fichero);

			if (file.exists()) {
				float fileSizeInMB = file.length() / 1024f / 1024f;
				BitmapFactory.Options options = new BitmapFactory.Options();

				// Files over 0.6 MB are decoded at half size; the value 0 is treated by
				// BitmapFactory as 1, that is full resolution.
				if (fileSizeInMB > 0.6) {
					options.inSampleSize = 2;
				} else {
					options.inSampleSize = 0;
				}

				imagen = BitmapFactory.decodeFile(file.getAbsolutePath(),
						options);
			} else {
				imagen = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.no);
			}
		}
		imageView.setImageBitmap(imagen);

		btInfo = (Button) findViewById(R.id.btInfo);
		btInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The title has the form "codigo/presentacion - name"; exactly three characters
				// after the slash are read, so "A12/003 - Silla" gives code "A12" and presentation
				// 3, which needs a three-digit presentation.
				String cLeeArt = title.trim();
				int j = cLeeArt.indexOf("/");
				String cCodigo = cLeeArt.substring(0, j);
				String cPress = cLeeArt.substring(j + 1, j + 4);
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

	}

}
