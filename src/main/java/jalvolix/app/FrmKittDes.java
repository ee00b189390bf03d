/*
 * Lists the components of a kit article. onCreate reads the article code, presentation number and
 * description from the intent extras, then opens the database, loads the decimal settings and runs
 * the kit query, in that order because both reads need db and Listado passes the decimals to every
 * KittArt. Each component row is joined to its article and default image and shown through
 * KittDesAdapter. The exit button and onDestroy both close the database and its helper.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.res.Configuration;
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

import jalvolix.adapters.KittDesAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.KittArt;

public class FrmKittDes extends Activity {

    private ListView lv;

    /**
     * Cleared at the start of each Listado so rows are not added twice.
     */
    private ArrayList<KittArt> Lista_kit = new ArrayList<>();

    private KittArt oKittArt;
    private TextView tvNom;

    private Cursor cr;

    private String pcArticulo;
    private int piPress;
    private String pcDes;

    /**
     * Decimal counts read from GENERAL row 1; they stay 0 if that row is missing.
     */
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    private Button btnSalir;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the object with the plain constructor; nothing else is set on it.
     */
    public static FrmKittDes newInstance() {

        FrmKittDes fragment = new FrmKittDes();
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_kittdes);

        Bundle bundle = this.getIntent().getExtras();


        setTitle("Desglose Kits");

        // The article code is later bound as a query parameter, while the presentation number is
        // formatted into the SQL text.
        pcArticulo = bundle.getString("Articulo");
        piPress = bundle.getInt("Press");
        pcDes = bundle.getString("Des");

        tvNom = (TextView) findViewById(R.id.tvNom);
        tvNom.setText(pcDes);

        lv = (ListView) findViewById(R.id.listView1);

        btnSalir = (Button) findViewById(R.id.btnSalir);


        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Salida();
            }
        });


        AbrirBD();
        CargaGeneral();
        Listado();

    }

    private void Listado() {
        try {

            // Left joins keep each kit line even without a matching article or image, and the
            // image join only takes rows flagged fcArtImgPredet=1. The presentation is zero-padded
            // to three digits, e.g. 7 becomes "007".
            String cQuery =
                    "SELECT A.fcKtsComArticulo, A.fiKtsComPresentacion, A.fdKtsCanLogisticas, A.fdKtsCanComerciales, A.fdKtsCanConsumo, A.fdKtsCantidad, B.fcArtDes, B.fcArtRes, C.fcArtImgFich"
                            + " FROM Kits A LEFT OUTER JOIN Articulos B ON ((A.fcKtsComArticulo = B.fcArtCodigo)"
                            + " AND (A.fiKtsComPresentacion = B.fiArtPrese))"
                            + " LEFT OUTER JOIN ARTIMG C ON ((A.fcKtsComArticulo = C.fcArtImgCod)"
                            + " AND (A.fiKtsComPresentacion = C.fiArtImgPrese) AND C.fcArtImgPredet=1)"
                            + " WHERE A.fcKtsArticulo = ?"
                            + " AND  A.fiKtsPresentacion = " + String.format(Locale.getDefault(), "%03d", piPress);

            cr = db.rawQuery(cQuery, new String[]{String.valueOf(pcArticulo)});
            Lista_kit.clear();
            if (cr.moveToFirst()) {
                do {
                    // Lines whose article description is null are skipped, including those with no
                    // matching Articulos row.
                    if (cr.getString(6) != null) {
                        // Column order: 0 component code, 1 presentation, 6 description, 7 short
                        // name, 2 to 5 logistic, commercial, consumption and plain quantities,
                        // then the decimals and 8 the image file.
                        oKittArt = new KittArt(cr.getString(0),
                                cr.getInt(1),
                                cr.getString(6),
                                cr.getString(7),
                                cr.getFloat(2),
                                cr.getFloat(3),
                                cr.getFloat(4),
                                cr.getFloat(5),
                                piDeciCan,
                                piDeciPre,
                                piDeciDto,
                                cr.getString(8));

                        Lista_kit.add(oKittArt);
                    }
                } while (cr.moveToNext());
            }
            cr.close();
            lv.setTextFilterEnabled(true);

            KittDesAdapter adapter = new KittDesAdapter(this, Lista_kit);
            lv.setAdapter(adapter);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes db and helper before finishing; onDestroy checks isOpen, so it does not close db a
     * second time.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();

        finish();
    }

    public void CargaGeneral() {
        // Only decimals for quantity, price and discount are kept from the selected row.
        Cursor cursorGEN = db.rawQuery("Select fiGenDeciCan, fiGenDeciPre, fiGenDeciDto,fiGenDeciPV From GENERAL where fiGenCod = 1", null);
        if (cursorGEN.moveToFirst()) {
            piDeciCan = cursorGEN.getInt(0);
            piDeciPre = cursorGEN.getInt(1);
            piDeciDto = cursorGEN.getInt(2);
        }
        cursorGEN.close();
    }

    /**
     * Returns false and shows the error when the database cannot be opened.
     */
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
        // Guards cover both a database already closed by Salida and one never opened.
        if (db != null && db.isOpen()) {
            db.close();
        }
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
        super.onDestroy();
    }
}
