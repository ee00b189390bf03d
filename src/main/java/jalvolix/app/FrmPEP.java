/*
 * Shows a picker list of the articles in the PEPFICHA table, grouped under family header rows, and
 * returns the tapped article to the caller through setResult. onCreate reads the caller's extras,
 * opens the database, loads the general settings and then builds the list with CargaFicha. Each
 * article row is first filtered by the supplier and negotiation lookups in lValido and, in
 * objective mode, by Objetivo. YaVendido and Objetivo then mark it as sold or as a pending
 * objective. The plus button switches objective mode on and off and rebuilds the list.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmPEP extends Activity {

	private Button btCancelar , btPlus;
	private ListView lv1;
	private ArtListAdapter adapter;

	/**
	 * Backing list for the adapter; CargaFicha clears and refills it on every load, mixing header
	 * rows with article rows.
	 */
	private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
	private Spinner spOrden;  
	private TextView tvNom;  
  	private LinearLayout lyCab;

	private SQLiteDatabase db;
	private GestorBD myBDAdapter;

    private GestorGeneral gestorGEN;
    private General oGeneral;
    private Articulo oArticulo;

    /**
     * pcObjetivo holds "S" when only pending objectives are listed and "N" otherwise.
     */
    private String pcArt , pcDes , pcPEPArt , pcNomF  , pcDeciCan , pcDeciPre , pcObjetivo = "N" , pcCodCli , pcProvNota;
    private int piPress, piDE , piOrden , piTabNego;
    private boolean plCreando = true , plPegar = false  , plDos;
    
    /**
     * Four ordering labels, in the same order as the 0 to 3 values that CargaParametros2 assigns
     * to piOrden.
     */
    private final String[] pcOrden = {"Codigo", "Descripcion", "Familia/Subfamilia", "Ultima compra" };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pantalla_estadisticas);

        setTitle("Ficha PEPSICO");
        
        lyCab = (LinearLayout) findViewById(R.id.lyCabecera);
    
        spOrden = (Spinner)findViewById(R.id.spinner1);
        tvNom = (TextView)findViewById(R.id.textView26);
        btCancelar = (Button) findViewById(R.id.btnSalir);
        btPlus = (Button) findViewById(R.id.btnPlus);
        lv1 = (ListView) findViewById(R.id.listView1);

        // Each setup step depends on the one before it: without an open database no managers are
        // built, and without the general settings no listeners are attached and no list is loaded.
        Bundle bundle = getIntent().getExtras();
        pcCodCli = bundle.getString("Cliente");
    	piDE = bundle.getInt("DE");
    	pcNomF = bundle.getString("NomF");
    	pcPEPArt = bundle.getString("NomC");
        pcObjetivo = bundle.getString("Obj");
        tvNom.setText(pcNomF);
        plDos = bundle.getBoolean("DOS");
        pcProvNota = bundle.getString("Prov");
        piTabNego = bundle.getInt("Nego");
		// Picking stays enabled for the whole life of the screen, so a tap on an article always
		// closes it.
		plPegar = true;

        spOrden.setVisibility(View.GONE);  
        lyCab.setVisibility(View.GONE);

        if (AbrirBD()) {

        	CargaGestores();

        	CargaParametros2();

			if (CargaGenerales()) {

				pcDeciCan = String.format(Locale.getDefault() , "%01d", oGeneral.getDeciCan());
				pcDeciPre = String.format(Locale.getDefault() , "%01d", oGeneral.getDeciPre());

				// An empty objective flag from the caller is treated as "N", which turns the
				// objective filter off.
				if ( pcObjetivo.trim().equals("") ) { pcObjetivo = "N"; } 

				eventos();

				CargaFicha();

				lv1.requestFocus();
	        	
			}

        }

    }

    public void eventos() {

    	btPlus.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View arg0) {
    			Plus();
    		}
    	});	

    	btCancelar.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View arg0) {
    			Salida();
    		}
    	});	
 
    	lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (plPegar) {
					ArtListAdapter adap = (ArtListAdapter)parent.getAdapter();
					pcArt = adap.getCodigo(position);
					piPress = adap.getPress(position);
					pcDes = adap.getDescripcion(position);
					// Header rows are built with the code "FAMILIA : ", which trims to "FAMILIA
					// :", so tapping a header does nothing.
					if (!pcArt.trim().equals("FAMILIA :")) {
						Intent data = new Intent();
						data.putExtra("codigo", pcArt);
						data.putExtra("prese", piPress);
						// The "descripcion" extra carries the tapped list position as decimal
						// text, for example position 7 is sent as "7", not the article
						// description.
						data.putExtra("descripcion", String.format(Locale.getDefault(), "%d", position));
						data.putExtra("objetivo", pcObjetivo);
						setResult(RESULT_OK, data);
						finish();
                    } 
				}
			}

		});

    }

    private void Plus() {

    	// Any value other than "N" switches back to "N", so the flag only ever moves between "S"
    	// and "N" here.
    	if (pcObjetivo.trim().equals("N")) {
    		pcObjetivo = "S";
    		btPlus.setBackground(getResources().getDrawable(R.drawable.menos));
    	} else {
    		pcObjetivo = "N";
    		btPlus.setBackground(getResources().getDrawable(R.drawable.mas));
    	}

    	CargaFicha();

    	lv1.requestFocus();
    	
    }	
  	
	public void CargaFicha() {
		
      int iYaFam = 0 , iFam , iSitu , iPress , iNum , iObje;
      String cArti , cNomArt , cNomRes , cImagen , cTipoArt , cNomFam;
      boolean lOK , lAltaFamilia = false;

      try {
        // Column indexes read below follow this select list: 0 to 3 come from ARTICULOS, 4 to 8
        // from PEPFICHA and 9 is the default image, which is null when the article has none.
        String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, A.fiArtSituacion, B.fcPepArt, B.fiPepPrs, B.fiPepOrden, B.fiPepFam, B.fcPepNom, C.fcArtImgFich as Img " +
            "FROM (ARTICULOS as A INNER JOIN PEPFICHA as B On A.fcArtCodigo = B.fcPepArt AND A.fiArtPrese = B.fiPepPrs) LEFT OUTER JOIN ARTIMG AS C ON B.fcPepArt = C.fcArtImgCod AND B.fiPepPrs = C.fiArtImgPrese AND C.fcArtImgPredet=1  ORDER BY B.fiPepOrden , B.fiPepFam , B.fcPepArt , B.fiPepPrs";

        Lista_articulo.clear();

        Cursor c = db.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
           do {

              cArti = c.getString(4);
              iPress = c.getInt(5);
              cNomArt = c.getString(0);
              cNomRes = c.getString(1);
              cNomFam = c.getString(8);
              iFam = c.getInt(7);
              cImagen = c.getString(9);
              cTipoArt = c.getString(2);
              iSitu = c.getInt(3);

              lOK = true;

              // Rows come sorted by order and then family, so a family change marks a header as
              // pending and the family name is kept only on that family's first row. A pending
              // header stays pending across filtered-out rows until a row of that family passes.
              if (iFam==iYaFam) { cNomFam=""; } else {iYaFam=iFam ; lAltaFamilia=true; }

              // The supplier check runs only when a supplier was passed in; an empty supplier lets
              // every row through this filter.
              if (!pcProvNota.trim().equals("")) {
            	  lOK = lValido( cArti , iPress);
              }
        	
			if (pcObjetivo.trim().equals("S")) {
				iNum = Objetivo( cArti , iPress) ;
				if (iNum==0) { lOK=false; }
			}

			if (lOK) {

			  if (lAltaFamilia) {
				  lAltaFamilia = false;
				  // The header name is read again from column 8 because cNomFam may already be
				  // blank when the row that passed is not the family's first row.
				  oArticulo = new Articulo( "FAMILIA : ",  iFam, c.getString(8), c.getString(8), "", "", "PEPSICO", false, "" , 0);					
                  Lista_articulo.add(oArticulo);
			  }
              
              // The situation read from the query is replaced: 0 means not sold, 1 means sold and
              // 2 means there is a pending objective, which takes priority over sold.
              iSitu=YaVendido( cArti , iPress) ;
              
              iObje = Objetivo( cArti , iPress) ;
              if ( iObje != 0 ) { iSitu=2; }
              
			  oArticulo = new Articulo( cArti, iPress, cNomArt, cNomRes, cImagen , cTipoArt , "PEPSICO", false , cNomFam, iSitu );
			  Lista_articulo.add(oArticulo);
            			  
			}

           } while (c.moveToNext());
        }

        c.close();

        adapter = new ArtListAdapter(FrmPEP.this, Lista_articulo, false);
      		
        lv1.setAdapter(adapter);

        // The caller's "NomC" extra is a list position to scroll to; text that is not a whole
        // number scrolls to position 0.
        if (! pcPEPArt.trim().equals("")) {
        	lv1.setSelection( StringToInteger(pcPEPArt));
        }

      } catch (Exception e) {
         // Any failure while loading shows a dialog with the exception message, and the list keeps
         // whatever the adapter last held.
         Aviso("Leyendo ficha PEPSICO", e.getMessage());
      }
                 
   }

   /**
    * Returns 1 if the client already has statistics for this article and presentation, or else an
    * order line for it under the same DE; returns 0 otherwise. The order tables store the code
    * left-padded to 15 and are queried with DE and presentation formatted to three digits, for
    * example 5 becomes "005".
    */
   private int YaVendido(String lcArt, int iPress) {
	   int iRes = 0;
	   
	   String cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli "
		 + "WHERE EstCli.fcEstCli = ? AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d",piDE) + " AND EstCli.fcEstArt = ?"
		 + " AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d",iPress);

       Cursor rdr4 = db.rawQuery(cQuery, new String[] { pcCodCli, lcArt });
       rdr4.moveToFirst();
       iRes = rdr4.getInt(0);
       rdr4.close();

       if (iRes==0) {
           cQuery = "SELECT COUNT (fiPedLin_Ind)  FROM PEDIDOSCAB ,PEDIDOSLIN WHERE PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed  AND  PEDIDOSLIN.fcArticulo = ?"
                   + " AND PEDIDOSLIN.fiPress =" + String.format(Locale.getDefault(), "%03d", iPress ) + " AND PedidosCab.fcCliente = ?  AND PEDIDOSCAB.fiDE =" + String.format(Locale.getDefault(), "%03d", piDE ) ;

           Cursor rdr1 = db.rawQuery(cQuery, new String[] { MdShared.LPAD (lcArt,15), pcCodCli });
           rdr1.moveToFirst();
           iRes = rdr1.getInt(0);
           rdr1.close();
       }

       if (iRes==0) { iRes=0; } else { iRes=1; }
	   
	   return iRes;
	   
   }

   /**
    * Returns 2 when a PEPOBJ objective exists for this client, DE and article and no order line
    * for it exists yet. Once the article has been ordered the objective counts as met and 0 is
    * returned.
    */
   private int Objetivo(String lcArt, int iPress) {
	   int iRes = 0;
	   
	   String cQuery = "SELECT COUNT (fiPepObj_Ind) FROM PEPOBJ "
		 + "WHERE PEPOBJ.fcPepObjCli = ? AND PEPOBJ.fiPepObjDE = " + String.format(Locale.getDefault(), "%d",piDE) + " AND PEPOBJ.fcPepObjArt = ?"
		 + " AND PEPOBJ.fiPepObjPrs = " + String.format(Locale.getDefault(), "%d",iPress);

       Cursor rdr4 = db.rawQuery(cQuery, new String[] { pcCodCli, lcArt });
       rdr4.moveToFirst();
       iRes = rdr4.getInt(0);
       rdr4.close();

       if (iRes!=0) {
           cQuery = "SELECT COUNT (fiPedLin_Ind)  FROM PEDIDOSCAB ,PEDIDOSLIN WHERE PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed  AND  PEDIDOSLIN.fcArticulo = ?"
                   + " AND PEDIDOSLIN.fiPress =" + String.format(Locale.getDefault(), "%03d", iPress ) + " AND PedidosCab.fcCliente = ?  AND PEDIDOSCAB.fiDE =" + String.format(Locale.getDefault(), "%03d", piDE ) ;

           Cursor rdr1 = db.rawQuery(cQuery, new String[] { MdShared.LPAD (lcArt,15), pcCodCli });
           rdr1.moveToFirst();
           int iFac = rdr1.getInt(0);
           rdr1.close();
          
           if (iFac!=0) { iRes=0; }
       }

       if (iRes==0) { iRes=0; } else { iRes=2; }
	   
	   return iRes;

   }

   /**
    * An article is valid only if the note's supplier carries it in NEARTICULOS and, when a
    * negotiation number is set, it also appears in level 1 of that negotiation. A negotiation
    * number of 0 skips the second check.
    */
   private boolean lValido(String lcArt, int iPress) {

	   boolean  lRes = true;
	   int iNum;
	   String cQuery;
	   
       cQuery = "SELECT fiNEArt_Ind  FROM NEARTICULOS WHERE NEARTICULOS.fcNEArtProv = ?"
    		 + " AND NEARTICULOS.fcNEArtCod = ? AND NEARTICULOS.fiNEArtPres =" + String.format(Locale.getDefault(), "%03d", iPress );

	   iNum = ExecuteScalar( cQuery, new String[] { pcProvNota, MdShared.LPAD (lcArt,15) });
       // ExecuteScalar returns -1 on a query error, which is not 0, so an error does not reject
       // the article.
       if (iNum == 0) { lRes = false; }

       if (lRes && piTabNego!=0) {

          cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d" , piTabNego) 
        		 + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = ?"
        		 + " AND NegoLin.fiNegPres = " + String.format(Locale.getDefault(), "%03d" , iPress);

    	  if ( ExecuteScalar( cQuery, new String[] { MdShared.LPAD (lcArt,15) }) == 0 ) { lRes=false; } 
       
       }
       
	   
	   return lRes;
	   
   }
     
   public int ExecuteScalar(String cQuery) {
	   return ExecuteScalar(cQuery, null);
   }

   /**
    * Counts the rows the query returns rather than reading a single value; a query with no rows
    * gives 0.
    */
   private int ExecuteScalar(String cQuery, String[] aArgs) {
	   int iNum=0;
	   Cursor c = db.rawQuery(cQuery,aArgs); 
	   try {
		   if (c.moveToFirst()) {
	    	   do { iNum++; } while(c.moveToNext());
		   } 
		   c.close(); 
		   return iNum; 
	   } catch(Exception e){ 
		   c.close(); 
		   return -1; 
	   }
   }

   public boolean AbrirBD() {

	      try {
	  		     // On failure a toast shows the error and false is returned, which makes onCreate
	  		     // skip all further setup.
	  		     myBDAdapter = new GestorBD(this);
	   		     db = myBDAdapter.getWritableDatabase();
	   		     return true;
	   }catch(Exception e)
	      {
	    	  	 Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	    	  	 return false;
	      }     
	   
	}

	private void CargaGestores() {
	
		try {

		     // If this fails gestorGEN stays null, and CargaGenerales then fails inside its own
		     // try block and returns false.
		     gestorGEN = new GestorGeneral(db);
	   		
		}
	    catch ( Exception e )
		{
			Toast.makeText(getApplicationContext(), "" +e , Toast.LENGTH_SHORT ).show();
		}
		
	}

	private boolean CargaGenerales() {
		try 
	    {
			oGeneral = gestorGEN.leeGeneral();
			// A missing general record counts as a failure in the same way as an exception does.
			return oGeneral != null;	 
	    }
		catch (Exception e) 
	    {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		    return false;
	    }
	}	

	private void Salida() {

		// The exit button closes the database before finishing.
		if (db!=null) db.close();
		myBDAdapter.close();

		finish();

	}	

	@Override
	protected void onDestroy() {
		// Checking isOpen avoids closing the database a second time after Salida has already
		// closed it.
		if (db!=null && db.isOpen()) db.close();
		if (myBDAdapter!=null) myBDAdapter.close();
		super.onDestroy();
	}

	public void CargaParametros2() {

		SharedPreferences prefe = getSharedPreferences( "parametros" , Context.MODE_PRIVATE);

		piOrden = 0;

		// Later flags override earlier ones, so with both "desest" and "ultest" set the result is
		// 3.
		if (prefe.getBoolean("codest",false)) piOrden =0;
		if (prefe.getBoolean("desest",false)) piOrden =1;
		if (prefe.getBoolean("famest",false)) piOrden =2;
		if (prefe.getBoolean("ultest",false)) piOrden =3;

	}
	
	public void Aviso(String cTitu , String cMensaje ) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// An empty or blank title falls back to a fixed application title.
		if (cTitu.trim().equals("")) { builder.setTitle("Teradroid (Acme Soft)"); } else { builder.setTitle(cTitu); }  

		builder.setMessage(cMensaje);
		// The dialog cannot be dismissed with the back button, so the user has to press Aceptar.
		builder.setCancelable(false);

		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                dialog.dismiss();
		           }
		    });
		
		AlertDialog dialog = builder.create();  
		dialog.show(); 

	}

	private int StringToInteger(String cValor) {
		try {
			// Commas are turned into dots before parsing, so "3,0" becomes "3.0", which parseInt
			// rejects, and the method returns 0.
			int iRes = Integer.parseInt(cValor.trim().replace(",","."));
			return iRes;
		} catch (NumberFormatException e) {
		    return 0;
		}
	}

}
