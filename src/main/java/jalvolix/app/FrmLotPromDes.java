/*
 * Shows the article lines of one promotion lot. onCreate turns the "Lote" extra into a number,
 * opens the database, reads the decimal settings from GENERAL, and then queries LotesPromA joined
 * to the article and its default image. Each row goes, with the decimal counts, into a LotesPromA
 * object for LotPromAAdapter. These methods share one database handle, which the exit button or
 * onDestroy closes.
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

import jalvolix.adapters.LotPromAAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.LotesPromA;

/**
 * Pantalla-Lotes-Promocion-Det
 */
public class FrmLotPromDes extends Activity {

	private GestorBD		myBDAdapter;
	private SQLiteDatabase db;

	private Cursor 			cr;
	private LotesPromA		oLotesPromA;
	private String          cQuery;

	private ArrayList<LotesPromA> Lista_lot = new ArrayList<LotesPromA>();
	private TextView tvNom;
    private Button			btnSalir;
    private ListView 		lv;

    private String			pcNomLote;
    
	private int				piDeciPre;
	private int				piDeciCan;
	private int				piDeciDto;

	private int    piNumLote;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Constructs an instance directly; onCreate does not run for it, so no extras, views or
     * database are set on it.
     */
    public static FrmLotPromDes newInstance() {
        FrmLotPromDes fragment = new FrmLotPromDes();
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_lotpromdes);

        Bundle bundle  = getIntent().getExtras();
        String cLote;
        cLote   		= bundle.getString("Lote");
        piNumLote 			= StringToInteger(cLote);
        pcNomLote			= bundle.getString("Nombre");
        
        tvNom				= (TextView)	findViewById(R.id.tvNom);
        tvNom.setText(pcNomLote);
        
       	lv=(ListView)findViewById(R.id.listView1);
       	
       	btnSalir	= (Button)		findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Salida();				
			}		
			});

        // Listado needs db from AbrirBD and the decimal counts from CargaGeneral, so these calls
        // must stay in this order.
        AbrirBD();
        CargaGeneral();
        Listado();
    }

    public void Listado (){

        try {
        	// The left outer joins keep lot lines whose article or default image is missing; those
        	// columns then read as null.
        	cQuery = "SELECT A.fiLPANum, A.fcLPACodigo, A.fiLPAPres, A.fdLPACanLog, A.fdLPACanCom, A.fdLPACanCsm, A.fdLPACan, A.fcLPATipo, A.fdLPAValor, B.fcArtDes, B.fcArtRes, C.fcArtImgFich FROM LotesPromA A " + 
       	    		" LEFT OUTER JOIN Articulos B ON ((A.fcLPACodigo = B.fcArtCodigo) AND (A.fiLPAPres = B.fiArtPrese))" +
       	    		"LEFT OUTER JOIN ARTIMG C ON ((A.fcLPACodigo = C.fcArtImgCod) AND (A.fiLPAPres = C.fiArtImgPrese) AND C.fcArtImgPredet=1) WHERE A.fiLPANum = "+ String.format(Locale.getDefault(),"%d", piNumLote);

        	cr = db.rawQuery(cQuery, null);
        	Lista_lot.clear();
            if (cr.moveToFirst()) {
               do {
            	      // Columns 9 and 10, the article description and short name, are passed
            	      // before the quantities in columns 3 to 6.
            	      oLotesPromA = new LotesPromA(cr.getInt(0), cr.getString(1), cr.getInt(2), cr.getString(9), cr.getString(10), cr.getFloat(3), cr.getFloat(4),cr.getFloat(5), cr.getFloat(6), cr.getString(7), cr.getFloat(8), piDeciCan, piDeciPre, piDeciDto, cr.getString(11));
                      Lista_lot.add(oLotesPromA);
               } while (cr.moveToNext());
            } 
            
            cr.close();
            lv.setTextFilterEnabled(true);
            LotPromAAdapter objAdapter = new LotPromAAdapter(this, Lista_lot);
            lv.setAdapter(objAdapter);
          
        } catch(Exception e) {
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }  
    }
    
    /**
     * Libera recursos de la base de datos y cierra el activity actual.
     */
    private void Salida()
    {
     // Closes the database and helper before finish; onDestroy then finds db closed through its
     // isOpen check.
     if (db != null) { db.close(); }
        myBDAdapter.close();
        finish();
            
    }
    
    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) { db.close(); }
        if (myBDAdapter != null) { myBDAdapter.close(); }
        super.onDestroy();
    }

    public void CargaGeneral(){

        Cursor cursorGEN;
 
        // Only the GENERAL row with code 1 is read; if it is missing, the three decimal counts
        // stay 0.
        cursorGEN = db.rawQuery("Select fiGenDeciCan, fiGenDeciPre, fiGenDeciDto,fiGenDeciPV From GENERAL where fiGenCod = 1", null);
        if (cursorGEN.moveToFirst()) {
        	piDeciCan = cursorGEN.getInt(0);
        	piDeciPre = cursorGEN.getInt(1);
        	piDeciDto = cursorGEN.getInt(2);
        } 
        cursorGEN.close();
            
    }
    
    public boolean AbrirBD(){

        boolean	lOK = true;
       
        try{
            myBDAdapter = new GestorBD(this);
            db  		= myBDAdapter.getWritableDatabase();    
        }
        catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lOK	= false;
        }
    return lOK;
    }
    
    /**
     * Commas become dots before parsing, so "12" gives 12. "12,5" becomes "12.5", which fails as
     * an integer and gives 0, as does any other non-integer text.
     */
    private int StringToInteger(String cValor){
        int iRes;
        try {
              iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
              iRes = 0;
         }
         return iRes;
    }
}
