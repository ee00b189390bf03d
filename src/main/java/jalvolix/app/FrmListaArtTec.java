/*
 * Shows, in a list, the technical-sheet rows for one article filtered by the division, family and
 * subfamily passed in the launching intent's extras. onCreate reads those extras and wires the
 * exit button. AbrirBD then opens the database through GestorBD, and only if that succeeds does
 * CargaDatos run one joined query, build an ArtTec per row and hand the list to an ArtTecAdapter.
 * Read errors appear in a modal dialog from Aviso, and the exit button closes the database and
 * helper before finishing.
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
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.ArtTecAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.ArtTec;

public class FrmListaArtTec extends Activity {
	
	private Button btnSalir;
	private Button btnAceptar;
	/**
	 * Rows are only ever appended here, one ArtTec per query row; nothing in this class clears the
	 * list.
	 */
	private ArrayList<ArtTec> Lista_arttec = new ArrayList<ArtTec>();
	private ListView lvArtTec;
	
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    
    /**
     * Filter keys filled from the extras in onCreate and used by CargaDatos. The article code is
     * bound as a query parameter, while the three ints are written into the SQL text.
     */
    private String pcArt = ""; 
    private int piDiv = 0; 
    private int piFam = 0; 
    private int piSubf = 0;
    
    private ArtTec oArtTec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_fichatecnica);
        lvArtTec = (ListView)findViewById(R.id.lvArtTec);
        // Reads the keys "Art", "Div", "Fam" and "Subf"; a missing int key yields 0 from
        // Bundle.getInt.
        Bundle bundle = this.getIntent().getExtras();
        pcArt=bundle.getString("Art");
        piDiv=bundle.getInt("Div"); 
        piFam=bundle.getInt("Fam");
        piSubf=bundle.getInt("Subf");

        btnSalir = (Button)findViewById(R.id.btnSalir);
        btnAceptar = (Button)findViewById(R.id.btnAceptar);
        // The accept button is hidden, leaving exit as the only action on this screen.
        btnAceptar.setVisibility(View.GONE);
        
        
        btnSalir.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Salida();
            }
        });
        
        // CargaDatos runs only with an open database; on failure AbrirBD has already shown a toast
        // and the list stays empty.
        if (AbrirBD()) {
        	CargaDatos();
        }
    }
    
    public void CargaDatos() {
    	// The inner join on code plus presentation drops sheets whose article is missing from
    	// ARTICULOS. The left joins keep rows without a division, family or subfamily match, and
    	// those name columns then come back null. The select order fixes the indexes 0 to 11 read
    	// below.
    	String cQuery = "SELECT ARTTEC.fiArtImt_Ind, " +
        		"ARTTEC.fcArtImtCod, " +
    			"ARTTEC.fiArtImtPrese, " +
        		"ARTICULOS.fcArtDes, " +
    			"ARTTEC.fiArtImtFam, " +
        		"FAMILIAS.fcFamNom, " +
    			"ARTTEC.fiArtImtSubf, " +
        		"SUBFAMILIAS.fcSFNom, " +
    			"ARTTEC.fiArtImtDiv, " +
        		"DIVISIONES.fcInlNom, " +
    			"ARTTEC.fcArtImtPredet, " +
        		"ARTTEC.fcArtImtFich " +
	    		"FROM ARTTEC INNER JOIN ARTICULOS ON " +
	    		"(ARTTEC.fcArtImtCod = ARTICULOS.fcArtCodigo AND ARTTEC.fiArtImtPrese = ARTICULOS.fiArtPrese) " + 
	    		"LEFT OUTER JOIN DIVISIONES ON (ARTTEC.fiArtImtDiv = DIVISIONES.fiDivCod) " +   
	    		"LEFT OUTER JOIN FAMILIAS ON (ARTTEC.fiArtImtFam = FAMILIAS.fiFamCod) " +
	    		"LEFT OUTER JOIN SUBFAMILIAS ON (ARTTEC.fiArtImtFam = SUBFAMILIAS.fiSFamCod AND ARTTEC.fiArtImtSubf= SUBFAMILIAS.fiSSubfCod) " +
	    		"where ARTTEC.fcArtImtCod= ? and " +
	    		"ARTTEC.fiArtImtDiv=" + piDiv + " and " +
	    		"ARTTEC.fiArtImtFam=" + piFam + " and " +
	    		"ARTTEC.fiArtImtSubf= " + piSubf;     		
    	
        
    	try {
    		Cursor crART = db.rawQuery(cQuery, new String[] { String.valueOf(pcArt) });
    		
    		// With no rows, no adapter is set, so the list shows nothing and no message appears.
    		if (crART.moveToFirst()) {
    			do {

    				int piArImt_Ind = crART.getInt(0);
    				String pcArtImtCod = crART.getString(1);
    				int piArtImtPrese = crART.getInt(2);
    				String pcArtDes = crART.getString(3);
    				int piArtImtFam = crART.getInt(4);
    				String pcFamNom = crART.getString(5);
    				int piArtImtSubf = crART.getInt(6);
    				String pcSubFamNom = crART.getString(7);
    				int piArtImtDiv = crART.getInt(8);
    				String pcDivNom = crART.getString(9);
    				String pcArtImtPredet = crART.getString(10);
    				String pcArtImtFich = crART.getString(11);
    				oArtTec = new ArtTec(piArImt_Ind, pcArtImtCod, piArtImtPrese,
    						pcArtDes, piArtImtFam, pcFamNom, piArtImtSubf,
    						pcSubFamNom, piArtImtDiv, pcDivNom, pcArtImtPredet,
    						pcArtImtFich);
    				Lista_arttec.add(oArtTec);

    			} while (crART.moveToNext());

    			crART.close();

    			ArtTecAdapter adap = new ArtTecAdapter(this, Lista_arttec);
    			lvArtTec.setAdapter(adap);

    		} 
        } 
    	catch (Exception e) {
    		// Any failure while querying or building rows is reported in a dialog with the
    		// exception message.
    		Aviso("Leyendo fichas técnicas",  e.getMessage());
        }	    
    }
    
/**
 * A blank title is replaced by a fixed default. The dialog cannot be cancelled by back or outside
 * touch, so only its single button closes it.
 */
public void Aviso(String cTitu, String cMensaje) {
	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	if (cTitu.trim().equals("")) {
    		builder.setTitle("Teradroid (Empresa Ejemplo)");
    	} else {
    		builder.setTitle(cTitu);
    	}
    	
    	builder.setMessage(cMensaje);
    	builder.setCancelable(false);
       	builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
          	 dialog.cancel();
          	 dialog.dismiss();
           }
       	});	
    	
       	AlertDialog alert = builder.create();
    	alert.show();		
    }
    
    
    
    /**
     * On success, stores the helper and a writable database and returns true. On failure, it shows
     * the exception message as a toast and returns false, leaving db null.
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
    
    /**
     * Closes the database if it was opened, then the helper, and finally ends the activity.
     */
    private void Salida() {
        
		if(db != null) {
			db.close();
		}
		myBDAdapter.close();
		finish();
    }
    
    
       
}
