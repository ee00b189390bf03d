/*
 * Shows a swipeable gallery of images read from the local SQLite database, choosing the table from
 * the intent extras. obtenerImagenes, run from onCreate, adds one ArtImg per row to Lista_art and
 * hands the list to an ArtImgAdapter on the ExtendedViewPager. A non-empty ARTICULOS code selects
 * ARTIMG rows for that article and Presentacion. Otherwise a non-zero CodigoLote selects LPIMG
 * rows, and zero selects AGIMG rows by CodigoAgru.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import jalvolix.adapters.ArtImgAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.ArtImg;
import jalvolix.zoom.ExtendedViewPager;

public class FrmGaleria extends Activity {
	//▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀ ZONA DECLARACIONES ▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀▄▀
	private Cursor cursor;
	private ArtImg oArtImg;
	private ArrayList<ArtImg>Lista_art = new ArrayList<ArtImg>();
	
	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
		// La orientacion de pantalla ya ha cambiado
		super.onConfigurationChanged(newConfig);
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_galeriart);
        obtenerImagenes();
    }
    public void obtenerImagenes()
    {
    	// createDataBase errors are only printed; the database is opened below either way.
    	GestorBD my = new GestorBD(this);   
		try {
			my.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SQLiteDatabase db = my.getWritableDatabase();
		Bundle bundle = getIntent().getExtras();
		// getString returns null and getInt returns 0 for missing keys, so an intent with neither
		// ARTICULOS nor CodigoLote ends up in the AGIMG query.
		String cCodArt = bundle.getString("ARTICULOS");
		Integer iPress = bundle.getInt("Presentacion");
		if (cCodArt == null || cCodArt.equals(""))
		 {
			int iLote=bundle.getInt("CodigoLote");
			if(iLote==0) {
				String cAgru = bundle.getString("CodigoAgru");
				
				String Query = "SELECT * FROM AGIMG where fcAgImgCod = ?";
				cursor = db.rawQuery(Query, new String[]{String.valueOf(cAgru)});
				if (cursor.moveToFirst()) {
					do {
						
						// AGIMG and LPIMG rows supply four columns, so the ArtImg fields that
						// ARTIMG fills from columns 2 to 5 receive fixed numbers here.
						oArtImg = new ArtImg(cursor.getInt(0),
								cursor.getString(1), 0, 20000,
								0, 0, cursor.getString(2),
								cursor.getString(3));
						
						Lista_art.add(oArtImg);
					} while (cursor.moveToNext());
				}
				
			}
			else {
				String Query = "SELECT * FROM LPIMG where fiLotImgNum = " + iLote;
				cursor = db.rawQuery(Query, null);
				if (cursor.moveToFirst()) {
					do {
						
						oArtImg = new ArtImg(cursor.getInt(0),
								cursor.getString(1), 0, 10000,
								0, 0, cursor.getString(2),
								cursor.getString(3));
						
						Lista_art.add(oArtImg);
					} while (cursor.moveToNext());
				}
			}		
		}
		else {
			String Query = "Select * from ARTIMG WHERE fcArtImgCod=?"
					+ " and fiArtImgPrese = " + iPress.toString();
			cursor = db.rawQuery(Query, new String[]{cCodArt});
		
			if (cursor.moveToFirst()) {
				do {
						oArtImg = new ArtImg(cursor.getInt(0),
								cursor.getString(1), cursor.getInt(2),
								cursor.getInt(3), cursor.getInt(4),
								cursor.getInt(5), cursor.getString(6),
								cursor.getString(7));
						Lista_art.add(oArtImg);
				} while (cursor.moveToNext());
			}
		}
		// Every branch assigns cursor, so it is closed once here after its rows have been copied.
		cursor.close();
		try {
			ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);			
	
			ArtImgAdapter im=new ArtImgAdapter(this,Lista_art);
			mViewPager.setAdapter(im);
			
	
		} catch (Exception e) {
			// A failure while setting up the pager or adapter shows the exception message as a
			// toast instead of ending the activity.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		
		}
    }
}
