/*
 * Lets the user split the quantity of one promotion line, either a sale ("V") or a gift, among the
 * articles that qualify for it, and saves the split. onCreate opens the database (AbrirBD), loads
 * the general settings and the agent (CargaGenerales), and then builds the candidate list
 * (ConsultaArticulosVENTA). That list is built from AGPROMOSLINS rows, expanded through ARTICULOS
 * or VINCLASES, and filtered by negotiation (SiNegociado), exclusions (Excluido) and duplicates.
 * Quantities already saved in TmpAP are preloaded, and edits arrive through DialogoCan or the
 * ModificaLinea callbacks, which recompute the remainder. Accepting with a zero remainder rewrites
 * this line's TmpAP rows (ActualizaDatos) and closes the screen.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jalvolix.adapters.AdaptadorAgruProm;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpAP;
import jalvolix.beans.Agente;
import jalvolix.beans.AgruPromLin;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Implements AdaptadorAgruProm.ModificaLinea so that the list adapter can report quantity changes
 * by row index through sumarLinea and restarLinea.
 */
public class FrmAgruPromModfLin  extends Activity  implements AdaptadorAgruProm.ModificaLinea
{
	private Button btnSalir, btnAceptar, btnInfo;
	private TextView tvTitulo, tvCantTot ;
	private EditText etResto;
	
	private ListView lvLinAG;
	/**
	 * Shared candidate list: ConsultaArticulosVENTA fills and sorts it, the adapter displays it,
	 * and CalculoResto and the callbacks read and write quantities in it by position.
	 */
	private	 ArrayList<AgruPromLin> Lista_AgPromLin = new ArrayList<AgruPromLin>();
	private	 AgruPromLin oAgruPLin, oAgruPLinSelec;
	
	private 	AdaptadorAgruProm adapAgProm, adapAgPromSelec;
	
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private General oGeneral;
	private GestorTmpAP gestotTmpAP;
	
	private Agente		 oAgente;
	private GestorArt gestorArt;
	private GestorAgente gestorAGE;
	
	/**
	 * pcAgCod is the promotion grouping code and pcTipoLinea the line type ("V" or other); both
	 * come from the launching Intent and filter every promotion query.
	 */
	private String 	pcAgCod, pcTipoLinea;
	private Articulo oArt;
	
	/**
	 * piTabNego is the negotiation table number, where 0 turns off the SiNegociado filter; piLin
	 * is the promotion line being edited; piVeces multiplies the required total.
	 */
	private int piTabNego, piLin, piVeces=1;
	private Dialog customDialog = null;
	private EditText etCan;
	
	float pdCantSelec=(float) 0.0, pdCantTOtal=(float) 0.0;
	/**
	 * Scratch result written by fxTamC and read back by NombreAgru right after the call.
	 */
	private float		pdTamC;
	
	
	@Override   
	protected void onCreate( Bundle savedInstanceState) 
	{
	     super.onCreate(savedInstanceState);
	 
	     setContentView(R.layout.pantalla_apmodflin);
	     
	     btnSalir = (Button)findViewById(R.id.btnSalir);	
	     btnAceptar = (Button)findViewById(R.id.btnAceptar);	
	     tvTitulo=(TextView)findViewById(R.id.tvTitulo);
	     etResto=(EditText)findViewById(R.id.etResto);
	     lvLinAG=(ListView) findViewById(R.id.listView1);	
	   
	     tvCantTot=(TextView)findViewById(R.id.tvCantTot);	     
	     btnInfo=(Button)findViewById(R.id.btnInfo);
	    
	     // All five extras are read without null checks, so a missing "AgCod" or "tipo" string
	     // throws here.
	     Bundle bundle = this.getIntent().getExtras();
	     pcAgCod=bundle.getString("AgCod").trim();
	     piTabNego=bundle.getInt("tabnego");
	     piLin=bundle.getInt("lin");
	     pcTipoLinea=bundle.getString("tipo");
	     // Bundle.getInt returns 0 for a missing key, so an absent "veces" extra replaces the
	     // initial 1 and makes the required total 0.
	     piVeces=bundle.getInt("veces");
	     
	     // Any type other than "V" after trimming is shown as gifts, with the red background
	     // chosen below instead of the green one.
	     if (pcTipoLinea.trim().equals("V"))
		    tvTitulo.setText("Posibles VENTAS (linea "+piLin+")");
	     else
	    	tvTitulo.setText("Posibles REGALOS (linea "+piLin+")"); 
	     
	     if (pcTipoLinea.trim().equals("V"))
	    	 lvLinAG.setBackgroundResource(R.drawable.degradado_verdeclaro);
	     else
	    	 lvLinAG.setBackgroundResource(R.drawable.degradado_rojoclaro);
	     
	     	     
	     // The order matters: AbrirBD creates db, gestorGEN and gestorAGE; CargaGenerales needs
	     // them and creates gestorArt; the list query needs oGeneral and gestorArt. A failure only
	     // shows a toast and leaves the list empty.
	     if (AbrirBD())
        {
         	   if (CargaGenerales() )
         	   {
          		 ConsultaArticulosVENTA();
         	   }
         	   else
        		   Toast.makeText(FrmAgruPromModfLin.this, "FrmAgruPromModfLin - Error Cargando generales", Toast.LENGTH_SHORT).show();
         	   
        }
        else
       	 Toast.makeText(FrmAgruPromModfLin.this, "FrmAgruPromModfLin - Error Abrir BD", Toast.LENGTH_SHORT).show();
    
	    
	     Eventos();
	}
	
	/**
	 * Wires the screen buttons and the list; it runs after the list is built, whatever the result
	 * of loading.
	 */
	private void Eventos()
	{
		btnSalir.setOnClickListener(new View.OnClickListener() 
	    {
		     public void onClick(View v) 
		     {
		       Salida();
		     }
	    });
		
		  //EVENTO CLICK ITEM LISTA
		  lvLinAG.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	      	   // Tapping a row does nothing here; quantity edits come through the adapter
	      	   // callbacks and DialogoCan instead.
	      	   public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) 
         	{
		
         	}
     
	    });
		  
		  btnAceptar.setOnClickListener(new View.OnClickListener() 
	   {
		     public void onClick(View v) 
		     {
		    	 // Commas are turned into dots before parsing the displayed remainder. Only an
		    	 // exact 0 lets the save run; for example, a remainder of 3 shows the warning and
		    	 // keeps the screen open.
		    	 float dResto=MdShared.StringToFloat(etResto.getText().toString().replace(",", "."));
		    	 if (dResto==0)
		    		ActualizaDatos();
		    	 else
		    		 Aviso("Aviso", "Las cantidades de los artículos en esta línea no son correctas");
		    	
		     }
	   });
		  
		  btnInfo.setOnClickListener(new View.OnClickListener() 
		  {
		     public void onClick(View v) 
		     {
		    	// Opens FrmAgruProm in information mode for the same grouping and line type,
		    	// without closing this screen.
		    	Intent intent = new Intent(v.getContext(),FrmAgruProm.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("btninfo", true);
				bundle.putString("Agru", pcAgCod);
				bundle.putString("tipo", pcTipoLinea);
				intent.putExtras(bundle);
				startActivity(intent);	
		 
		     }
	      });
		 
		  
	}
	
	/**
	 * Closes the database and the helper, then finishes; onDestroy runs afterwards, and its null
	 * and isOpen checks cover the second close.
	 */
	private void Salida()
	{
		if (db !=null)
			db.close();
		myBDAdapter.close();
		finish();
	}
	
	/**
	 * Releases the database if the screen is destroyed without going through Salida, for example
	 * by the system back action.
	 */
	@Override
	protected void onDestroy()
	{
		if (db !=null && db.isOpen())
			db.close();
		if (myBDAdapter != null)
			myBDAdapter.close();
		super.onDestroy();
	}
	
	/**
	 * Reads the general record and the agent it names, then builds the article and TmpAP managers
	 * on the same db. Any exception is reported and turned into false, so onCreate skips loading
	 * the list.
	 */
	private boolean CargaGenerales()
	{
	   try
	   {
	   		oGeneral=gestorGEN.leeGeneral();
        	oAgente=gestorAGE.leeAgente(oGeneral.getAge());
        	gestorArt= new GestorArt(db);
        	gestotTmpAP= new GestorTmpAP(db, this);
        	return true;
	   }
	   catch (Exception e)
	   {
		   Toast.makeText(FrmAgruPromModfLin.this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
		   return false;
	   }
	}
	
	/**
	 * Opens a writable database through GestorBD and creates the general and agent managers on it;
	 * it returns false with a toast if opening throws.
	 */
	public boolean AbrirBD()
    {
    	try
    	{
    		 myBDAdapter =new GestorBD(FrmAgruPromModfLin.this);
             db=myBDAdapter.getWritableDatabase();
             gestorGEN = new GestorGeneral(db);
             gestorAGE = new GestorAgente(db);
                  
             return true;
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(FrmAgruPromModfLin.this, e.getMessage(), Toast.LENGTH_LONG).show();
        	return false;
    	}
    }
	
	/**
	 * Returns the number of rows the query yields, by stepping through the cursor, and not the
	 * value of a single column. It returns 0 for no rows and -1 if stepping throws.
	 */
	public int ExecuteScalar(String cQuery)
    {
    	int iNum=0;
	  	
    	Cursor cur = db.rawQuery(cQuery,null);
        try
        {
        	if (cur.moveToFirst())
  			{
        		do
      			{
        			iNum=iNum + 1;   
      			}while (cur.moveToNext());
  			}
        	cur.close();
        	return iNum;
        }
        catch (Exception e)
        {
        	cur.close();
            return -1;
        }   
    }
	
	/**
	 * Shows a modal alert with one "ACEPTAR" button; a blank title is replaced by a fixed default
	 * title, and setCancelable(false) means only the button closes it.
	 */
	public void Aviso(String cTitu, String cMensaje)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( FrmAgruPromModfLin.this );
		if (cTitu.trim().equals(""))
			  builder.setTitle("Teradroid (Northwind)");
		else
		  builder.setTitle(cTitu);
		  builder.setMessage(cMensaje);
		  builder.setCancelable( false );

		  builder.setNeutralButton( "ACEPTAR", new DialogInterface.OnClickListener() {
			            public void onClick( DialogInterface dialog, int id ) {
			            	dialog.cancel();
			            	dialog.dismiss();
			            }
			        } );
			  AlertDialog alert = builder.create();
			  alert.show(); 
	}
	
	/**
	 * Builds the list from the tmpART rows of this line and type instead of the promotion tables,
	 * numbering rows from 1, and attaches a new adapter. Rows are added to whatever the list
	 * already holds.
	 */
	private void ArticulosLINEA()
	{
		try
		{
		   int iInd=0;
		   // The type is passed as a bound argument, while the line number is concatenated into
		   // the SQL as an int.
		   String cQuery = "SELECT * FROM tmpART as B WHERE TRIM(fcTmpATip) = ? AND fiTmpALin = " + piLin;
		   Cursor cur = db.rawQuery(cQuery,new String[] { pcTipoLinea });
		   if (cur.moveToFirst())
		   {
			   do
			   {
				  String cTipoLin=cur.getString(1);
				  int iLinea=cur.getInt(2);
		          String cCodArt=cur.getString(3).trim();
		          int iPrese=cur.getInt(4);
		          int iSubLinea=cur.getInt(5);
		          String cDescrip=gestorArt.leeDescripcion(cCodArt, iPrese);
		          String cImg=gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));
		          
		          iInd++;
		          oAgruPLin= new AgruPromLin(iInd, cTipoLin,iLinea,iSubLinea, cCodArt,iPrese,cDescrip,cImg);
		          Lista_AgPromLin.add(oAgruPLin);
			   }
			   while(cur.moveToNext());
		   }
		
		   cur.close(); 
		   adapAgProm = new AdaptadorAgruProm(this, Lista_AgPromLin, false);
		   lvLinAG.setAdapter(adapAgProm); 	   
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Error cargando lineas de venta "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the candidate list for this grouping, type and line. Each AGPROMOSLINS row names
	 * either one article (ART) or a set of articles by FAM, GRU, SEC, FAB, MAR or CLA. Each
	 * article found is kept only if it passes negotiation, is not already listed and is not
	 * excluded. The list is then sorted, bound to the adapter, and the remainder is shown.
	 */
	private void ConsultaArticulosVENTA() 
	{
		 try
		 {
			 boolean lValido=true;
			 // Ordering by fdAgPLsCantidad fixes which row adds an article first, and therefore
			 // which row's data is kept when the duplicate check later skips the same article.
			 String cQuery = "SELECT * FROM AGPROMOSLINS as B WHERE TRIM(B.FCAGPLSAGRUPACION) = ?  AND TRIM(B.FCAGPLSTIPOLINEA) = ? AND B.FIAGPLSLINEA = " + piLin + " ORDER BY fdAgPLsCantidad";
			 Cursor cur = db.rawQuery(cQuery,new String[] { pcAgCod, pcTipoLinea.trim() });
			 int iInd=0;
			 String cTipocanTot="";
			 
			 if (cur.moveToFirst())
			 {
				 do
				 {
					 String cAgrupacion=cur.getString(1);
					 String cTipoLin=cur.getString(2);
					 int iLinea=cur.getInt(3);
					 int iSubLinea=cur.getInt(4);
					 String cTipoCodigo=cur.getString(5).trim();
					 String cCodArt=cur.getString(6).trim();
					 int iPrese=cur.getInt(7);
					 String cTipCan=cur.getString(8).trim();
					 float dCantApli=cur.getFloat(9);
					 // The quantity read from column 9 is replaced by the one saved in TmpAP for
					 // this article, or 0 if none is saved, so the screen reopens with the last
					 // saved split.
					 dCantApli=BuscarEnTmpAP(cCodArt, iPrese, iLinea,iSubLinea, pcTipoLinea.trim());
					 float dCanObli = cur.getFloat(10);
					 float dCanMax = cur.getFloat(11);
					 String cTdt = cur.getString(12).trim();
					 float dDto =cur.getFloat(13);
					 
					 if (iSubLinea==1)
				     {
				    	 if (cTipCan.trim().equals("C"))
				    		 cTipocanTot="Unidades Comerciales";
				    	 
				    	 if (cTipCan.trim().equals("U"))
				    		 cTipocanTot="Unidades Consumo";
				    	 
				    	 if (cTipCan.trim().equals("L"))
				    		 cTipocanTot="Unidades Logisticas";
				    	 
				    	 if (cTipCan.trim().equals("A"))
				    		 cTipocanTot="Unidades Amacenaje";
				    	 
				    	 if (cTipCan.trim().equals("B"))
				    		 cTipocanTot="Bases";
				    	 
				    	 // Uses the raw column 9 value and not the TmpAP one. For example, a line
				    	 // quantity of 6 with veces 2 gives a total of 12.
				    	 pdCantTOtal=cur.getFloat(9)*piVeces;
				    	 tvCantTot.setText(MdShared.fFormataVer(pdCantTOtal, oGeneral.getDeciCan()) + " " + cTipocanTot);
				     }
					 
					 // A direct article row: its description and default image come from the
					 // article tables, and oArt is loaded first because NombreAgru reads it.
					 if (cTipoCodigo.equals("ART"))
					 {
						   oArt = gestorArt.leeArt(cCodArt, String.valueOf(iPrese), true);
					       String cDescrip=oArt.getDes();
					       String cImg=gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));
					       
					       //cada articulo se valida por separado
					       lValido=true;
					       // The presentation is passed zero-padded to three digits; for example,
					       // 5 becomes "005".
					       if (piTabNego!=0)
					     	  lValido=SiNegociado(cCodArt, String.format(Locale.getDefault(), "%03d", iPrese));
					       
					       // Replaces the one-letter quantity type with the unit name: C uses
					       // field 6, U field 7, L field 5, A field 3 and B field 4. Each check is
					       // against the value just replaced, so a resulting name equal to a later
					       // code letter would be replaced again.
					       if (cTipCan.trim().equals("C"))
				    		 cTipCan=NombreAgru(6);
				    	 
				    	 if (cTipCan.trim().equals("U"))
				    		 cTipCan=NombreAgru(7);
				    	 
				    	 if (cTipCan.trim().equals("L"))
				    		cTipCan=NombreAgru(5);
				    	 
				    	 if (cTipCan.trim().equals("A"))
				    		cTipCan=NombreAgru(3);
				    	 
				    	 if (cTipCan.trim().equals("B"))
				    		cTipCan=NombreAgru(4);
				    	 
				    	 
				    	   //pede ser mas de 1 en negocicado...
				    	 for (int x=0; x<Lista_AgPromLin.size(); x++)
				    	 {
			        	   	AgruPromLin p = Lista_AgPromLin.get(x);
			        	   	String cCodARTI = p.getcCodigo();
			        	   	int iPresen =p.getiMas();
			        	 	if (cCodArt.trim().equals(cCodARTI.trim()))
			        	 	{
			        	 	   if (iPrese==iPresen) lValido=false;
			        	 	}
			        	   	
				    	}
				    	 
				    	 // The loop above clears lValido when the same code and presentation is
				    	 // already in the list, so each article appears once. iInd numbers only
				    	 // the rows that are kept, starting at 1.
				    	 if (lValido && !Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt, iPrese))
				    	 {
				    		iInd=iInd+1; 
					        oAgruPLin= new AgruPromLin(iInd,cAgrupacion,cTipoLin,iLinea,iSubLinea, cTipoCodigo,cCodArt,iPrese,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip,cImg);
					        Lista_AgPromLin.add(oAgruPLin);
				    	 }
					   
					
					 }
					 
					 // Expands a family row into every ARTICULOS entry whose fiArtFam equals the
					 // row code read as an integer. Each article carries the row's sub-line,
					 // limits and discount but its own saved quantity.
					 if (cTipoCodigo.equals("FAM"))
					 {
						 String cDescrip="", cImg="";
						 lValido=true;
						 
						 // The code is converted with StringToInteger before it is concatenated
						 // into the SQL.
						 String cQfam="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS  WHERE fiArtFam = " + MdShared.StringToInteger(cCodArt);
	                     Cursor curFam = db.rawQuery(cQfam,null);
	                     
	                     if (curFam.moveToFirst()) 
			             {
	                    	 do
	                    	 {
	                    		 // Validity is reset for each article, so one article that is not
	                    		 // negotiated or is a duplicate does not hide the ones after it.
	                    		 lValido=true;
	                    		 if (piTabNego!=0)
	                    			 lValido=SiNegociado(curFam.getString(0), String.format(Locale.getDefault(), "%03d", curFam.getInt(1)));
	                    		 
	                    		String cCodArt2=curFam.getString(0);
	                    		int iPrese2=curFam.getInt(1);
	                    		// Reloaded from the outer cursor on each pass because the mapping
	                    		// below overwrote cTipCan with a unit name for the previous
	                    		// article.
	                    		cTipCan=cur.getString(8).trim();
	                    		// The article must be loaded before the unit mapping, because
	                    		// NombreAgru takes its codes from oArt.
	                    		oArt = gestorArt.leeArt(cCodArt2, String.valueOf(iPrese2), true);
	       		                cDescrip=oArt.getDes();
	       		                dCantApli=BuscarEnTmpAP(cCodArt2, iPrese2, iLinea, iSubLinea, pcTipoLinea.trim());
	       		                cImg=gestorArt.LeeIMGPredeterminada(cCodArt2, String.valueOf(iPrese2));
			    	 				
	       		                if (cTipCan.trim().equals("C"))
			    		 			cTipCan=NombreAgru(6);
			    	 
			    	 				if (cTipCan.trim().equals("U"))
			    	 					cTipCan=NombreAgru(7);
			    	 
			    	 				if (cTipCan.trim().equals("L"))
			    	 					cTipCan=NombreAgru(5);
			    	 
			    	 				if (cTipCan.trim().equals("A"))
			    	 					cTipCan=NombreAgru(3);
			    	 
			    	 				if (cTipCan.trim().equals("B"))
			    	 					cTipCan=NombreAgru(4);
			    	 				
		    	 					//pede ser mas de 1 en negocicado...
			    	 				for (int x=0; x<Lista_AgPromLin.size(); x++)
			    	 				{
		        	 		        	AgruPromLin p = Lista_AgPromLin.get(x);
		        	  	               	String cCodARTI = p.getcCodigo();
		        	                    int iPresen =p.getiMas();
		        	   	               
		        	                    if (cCodArt2.trim().equals(cCodARTI.trim()))
		        	   	              	{
		        	   		              if (iPrese2==iPresen) lValido=false;
		        	   	              	}
			    	 				}
			    	 				
			    	 				// The exclusion is checked against the expanded article code
			    	 				// and presentation, not the family code of the promotion row.
			    	 				if (lValido && !Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt2, iPrese2) )
			    	 				{
			    	 					iInd=iInd+1;
			    	 					oAgruPLin= new AgruPromLin(iInd,cAgrupacion,cTipoLin,iLinea,iSubLinea, cTipoCodigo,cCodArt2,iPrese2,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip,cImg);
			    	 			        Lista_AgPromLin.add(oAgruPLin);
			    	 				}
	                    		 
	                    	 }
	                    	 while(curFam.moveToNext());
			             }
	                     curFam.close();
			    	 
					 }
					 
					 // Same expansion as the family case, but it matches ARTICULOS.fiArtGru; here
					 // the image is read after the unit mapping, which does not change the result.
					 if (cTipoCodigo.equals("GRU"))
					 {
						 lValido=true;
						 String cDescrip="", cImg="";
						 
						 String cQGru="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS  WHERE fiArtGru = " + MdShared.StringToInteger(cCodArt);
						 Cursor curGru = db.rawQuery(cQGru,null);
						 
						 if (curGru.moveToFirst()) 
		                 {
							 do
							 {
								 lValido=true;
								 if (piTabNego!=0)
									 lValido=SiNegociado(curGru.getString(0), String.format(Locale.getDefault(), "%03d", curGru.getInt(1)));
								 
								 String cCodArt2=curGru.getString(0);
	                		     int iPrese2=curGru.getInt(1);
	                		     cTipCan=cur.getString(8).trim();
	                		     oArt = gestorArt.leeArt(cCodArt2, String.valueOf(iPrese2), true);
	   		                     cDescrip=oArt.getDes();
	   		                     dCantApli=BuscarEnTmpAP(cCodArt2, iPrese2, iLinea, iSubLinea, pcTipoLinea.trim());
	   		                     
	   		                     if (cTipCan.trim().equals("C"))
			    		 			cTipCan=NombreAgru(6);
			    	 
								 if (cTipCan.trim().equals("U"))
			    	 					cTipCan=NombreAgru(7);
			    	 
								 if (cTipCan.trim().equals("L"))
			    	 					cTipCan=NombreAgru(5);
			    	 
								 if (cTipCan.trim().equals("A"))
			    	 					cTipCan=NombreAgru(3);
			    	 
								 if (cTipCan.trim().equals("B"))
			    	 					cTipCan=NombreAgru(4);
	   		                     
	   		                    cImg=gestorArt.LeeIMGPredeterminada(cCodArt2, String.valueOf(iPrese2));
	   		                    //pede ser mas de 1 en negocicado...
			    	 			
	   		                    for (int x=0; x<Lista_AgPromLin.size(); x++)
			    	 			{
		        	 		      	AgruPromLin p = Lista_AgPromLin.get(x);
		        	 		      	String cCodARTI = p.getcCodigo();
		        	 		      	int iPresen =p.getiMas();
		        	 		                   
		        	 		      	if (cCodArt2.trim().equals(cCodARTI.trim()))
		        	 		      	{
		        	 			    	if (iPrese2==iPresen) lValido=false;
		        	 		      	}
			    	 			}
		        	 		  if (lValido && !Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt2, iPrese2))
			    	 		  {
			    	 			iInd=iInd+1;
			    	 		    oAgruPLin= new AgruPromLin(iInd,cAgrupacion,cTipoLin,iLinea,iSubLinea, cTipoCodigo,cCodArt2,iPrese2,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip,cImg);
			    	 		    Lista_AgPromLin.add(oAgruPLin);
			    	 		  }
	                    		 
							 }
							 while(curGru.moveToNext());
		                 }
						 
						 curGru.close();
					 }
					 
					 // Same expansion, matching ARTICULOS.fiArtSecc.
					 if (cTipoCodigo.equals("SEC"))
					 {
						 lValido=true;
						 String cDescrip="", cImg="";
						 
						 String cQSec="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS   WHERE fiArtSecc = " + MdShared.StringToInteger(cCodArt);
						 Cursor curSec = db.rawQuery(cQSec,null);
						 
						 if (curSec.moveToFirst()) 
						 {
							 do
							 {
								 lValido=true;
								 if (piTabNego!=0)
									 lValido=SiNegociado(curSec.getString(0), String.format(Locale.getDefault(), "%03d", curSec.getInt(1)));
								 
								 String cCodArt2=curSec.getString(0);
	                		     int iPrese2=curSec.getInt(1);
	                		     cTipCan=cur.getString(8).trim();
	                		     oArt = gestorArt.leeArt(cCodArt2, String.valueOf(iPrese2), true);
	   		                     cDescrip=oArt.getDes();
	   		                     dCantApli=BuscarEnTmpAP(cCodArt2, iPrese2, iLinea, iSubLinea,  pcTipoLinea.trim());
	   		                     
	   		                     if (cTipCan.trim().equals("C"))
			    		 			cTipCan=NombreAgru(6);
			    	 
								 if (cTipCan.trim().equals("U"))
			    	 					cTipCan=NombreAgru(7);
			    	 
								 if (cTipCan.trim().equals("L"))
			    	 					cTipCan=NombreAgru(5);
			    	 
								 if (cTipCan.trim().equals("A"))
			    	 					cTipCan=NombreAgru(3);
			    	 
								 if (cTipCan.trim().equals("B"))
			    	 					cTipCan=NombreAgru(4);
	   		                     
	   		                    cImg=gestorArt.LeeIMGPredeterminada(cCodArt2, String.valueOf(iPrese2));
		    	 			
	   		                 for (int x=0; x<Lista_AgPromLin.size(); x++)
	    	 				 {
        	 		        	AgruPromLin p = Lista_AgPromLin.get(x);
        	 		        	String cCodARTI = p.getcCodigo();
        	               		int iPresen =p.getiMas();
        	               		                   
        	               		if (cCodArt2.trim().equals(cCodARTI.trim()))
        	               		{
        	               			if (iPrese2==iPresen) lValido=false;
        	               		}
	    	 				 }
	   		                 if (lValido && !Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt2, iPrese2))
	    	 		         {
	    	 			        iInd=iInd+1;
	    	 		            oAgruPLin= new AgruPromLin(iInd,cAgrupacion,cTipoLin,iLinea,iSubLinea, cTipoCodigo,cCodArt2,iPrese2,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip,cImg);
	    	 		            Lista_AgPromLin.add(oAgruPLin);
	    	 		          }
	   		              } while(curSec.moveToNext());
						 }
						 
						 curSec.close();
					 }
					 
					 // Same expansion, matching ARTICULOS.fiArtFab.
					 if (cTipoCodigo.equals("FAB"))
					 {
						 lValido=true;
						 String cDescrip="", cImg="";
						 
						 String cQFab="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS  WHERE fiArtFab = " + MdShared.StringToInteger(cCodArt);
						 Cursor curFab = db.rawQuery(cQFab,null);
						 
						 if (curFab.moveToFirst()) 
						 {
							 do
							 {
								 lValido=true;
								 if (piTabNego!=0)
									 lValido=SiNegociado(curFab.getString(0), String.format(Locale.getDefault(), "%03d", curFab.getInt(1)));
								 
								 String cCodArt2=curFab.getString(0);
	                		     int iPrese2=curFab.getInt(1);
	                		     cTipCan=cur.getString(8).trim();
	                		     oArt = gestorArt.leeArt(cCodArt2, String.valueOf(iPrese2), true);
	   		                     cDescrip=oArt.getDes();
	   		                     dCantApli=BuscarEnTmpAP(cCodArt2, iPrese2, iLinea, iSubLinea, pcTipoLinea.trim());
	   		                     
	   		                     if (cTipCan.trim().equals("C"))
			    		 			cTipCan=NombreAgru(6);
			    	 
								 if (cTipCan.trim().equals("U"))
			    	 					cTipCan=NombreAgru(7);
			    	 
								 if (cTipCan.trim().equals("L"))
			    	 					cTipCan=NombreAgru(5);
			    	 
								 if (cTipCan.trim().equals("A"))
			    	 					cTipCan=NombreAgru(3);
			    	 
								 if (cTipCan.trim().equals("B"))
			    	 					cTipCan=NombreAgru(4);
	   		                     
	   		                    cImg=gestorArt.LeeIMGPredeterminada(cCodArt2, String.valueOf(iPrese2));
		    	 			
	   		                    for (int x=0; x<Lista_AgPromLin.size(); x++)
	    	 				    {
        	 		       	       AgruPromLin p = Lista_AgPromLin.get(x);
        	 		           	   String cCodARTI = p.getcCodigo();
        	               		   int iPresen =p.getiMas();
        	               		                   
        	               		   if (cCodArt2.trim().equals(cCodARTI.trim()))
        	               		   {
        	               			  if (iPrese2==iPresen)  lValido=false;
        	               		   }
	    	 				    }
	   		                 if (lValido && !Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt2, iPrese2))
	    	 		         {
	    	 			       iInd=iInd+1;
	    	 		           oAgruPLin= new AgruPromLin(iInd,cAgrupacion,cTipoLin,iLinea,iSubLinea, cTipoCodigo,cCodArt2,iPrese2,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip,cImg);
	    	 		           Lista_AgPromLin.add(oAgruPLin);
	    	 		         }
	   		               } while(curFab.moveToNext());
						 }
						 
						 curFab.close();
					 }
					 
					 // Same expansion, matching ARTICULOS.fiArtMar; here the quantity type is
					 // reloaded before the negotiation check rather than after it.
					 if (cTipoCodigo.equals("MAR"))
					 {
						 lValido=true;
						 String cDescrip="", cImg="";
						 
						 String cQMar="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS   WHERE fiArtMar = " + MdShared.StringToInteger(cCodArt);
						 Cursor curMar = db.rawQuery(cQMar,null);
						 
						 if (curMar.moveToFirst()) 
						 {
							 do
							 {
								 lValido=true;
								 // The reload is still needed each time, because the unit mapping
								 // later in the pass overwrites cTipCan.
								 cTipCan=cur.getString(8).trim();
								 if (piTabNego!=0)
									 lValido=SiNegociado(curMar.getString(0), String.format(Locale.getDefault(), "%03d", curMar.getInt(1)));
								 
								 String cCodArt2=curMar.getString(0);
	                		     int iPrese2=curMar.getInt(1);
	                		     oArt = gestorArt.leeArt(cCodArt2, String.valueOf(iPrese2), true);
	   		                     cDescrip=oArt.getDes();
	   		                     dCantApli=BuscarEnTmpAP(cCodArt2, iPrese2, iLinea, iSubLinea, pcTipoLinea.trim());
	   		                     
	   		                     if (cTipCan.trim().equals("C"))
			    		 			cTipCan=NombreAgru(6);
			    	 
								 if (cTipCan.trim().equals("U"))
			    	 					cTipCan=NombreAgru(7);
			    	 
								 if (cTipCan.trim().equals("L"))
			    	 					cTipCan=NombreAgru(5);
			    	 
								 if (cTipCan.trim().equals("A"))
			    	 					cTipCan=NombreAgru(3);
			    	 
								 if (cTipCan.trim().equals("B"))
			    	 					cTipCan=NombreAgru(4);
	   		                     
	   		                    cImg=gestorArt.LeeIMGPredeterminada(cCodArt2, String.valueOf(iPrese2));
		    	 			
	   		                   for (int x=0; x<Lista_AgPromLin.size(); x++)
	    	 				   {
        	 		        	AgruPromLin p = Lista_AgPromLin.get(x);
        	                	String cCodARTI = p.getcCodigo();
        	               	    int iPresen =p.getiMas();
        	               		                   
        	                	if (cCodArt2.trim().equals(cCodARTI.trim()))
        	               		{
        	               			if (iPrese2==iPresen) lValido=false;
        	               		}
	    	 				   }
	   		              if (lValido && !Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt2, iPrese2))
	    	 		       {
	    	 			     iInd=iInd+1;
	    	 		         oAgruPLin= new AgruPromLin(iInd,cAgrupacion,cTipoLin,iLinea,iSubLinea, cTipoCodigo,cCodArt2,iPrese2,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip,cImg);
	    	 		         Lista_AgPromLin.add(oAgruPLin);
	    	 		       }
	   		              } while(curMar.moveToNext());
						 }
						 
						 curMar.close();
					 }
					 
					 // Class rows are expanded through VINCLASES instead of ARTICULOS, taking the
					 // article code from fcVClaCodigo and the presentation from fiVClaMas.
					 if (cTipoCodigo.equals("CLA"))
					 {
						 lValido=true;
						 String cDescrip="", cImg="";
						 
						 // The class code is right-padded to 8 characters to match the stored
						 // fcVClaClase, and only links of type 'ART' are read.
						 String cQMar="SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES    WHERE fcVClaTipo = 'ART'  AND fcVClaClase = '" + MdShared.RPAD(cCodArt, 8) + "' ";
						 Cursor curMar = db.rawQuery(cQMar,null);
						 
						 if (curMar.moveToFirst()) 
						 {
							 do
							 {
								 lValido=true;
								 cTipCan=cur.getString(8).trim();
								 if (piTabNego!=0)
									 lValido=SiNegociado(curMar.getString(0), String.format(Locale.getDefault(), "%03d", curMar.getInt(1)));
								 
								 String cCodArt2=curMar.getString(0);
	                		     int iPrese2=curMar.getInt(1);
	                		     oArt = gestorArt.leeArt(cCodArt2, String.valueOf(iPrese2), true);
	   		                     cDescrip=oArt.getDes();
	   		                     dCantApli=BuscarEnTmpAP(cCodArt2, iPrese2, iLinea, iSubLinea, pcTipoLinea.trim());
	   		                     
	   		                     if (cTipCan.trim().equals("C"))
			    		 			cTipCan=NombreAgru(6);
			    	 
								 if (cTipCan.trim().equals("U"))
			    	 					cTipCan=NombreAgru(7);
			    	 
								 if (cTipCan.trim().equals("L"))
			    	 					cTipCan=NombreAgru(5);
			    	 
								 if (cTipCan.trim().equals("A"))
			    	 					cTipCan=NombreAgru(3);
			    	 
								 if (cTipCan.trim().equals("B"))
			    	 					cTipCan=NombreAgru(4);
	   		                     
	   		                    cImg=gestorArt.LeeIMGPredeterminada(cCodArt2, String.valueOf(iPrese2));
		    	 			
	   		                 for (int x=0; x<Lista_AgPromLin.size(); x++)
	    	 				  {
        	 		            AgruPromLin p = Lista_AgPromLin.get(x);
        	 		          	String cCodARTI = p.getcCodigo();
        	                	int iPresen =p.getiMas();
        	               		                   
        	                	if (cCodArt2.trim().equals(cCodARTI.trim()))
        	               		{
        	               			if (iPrese2==iPresen) lValido=false;
        	               		}
	    	 				  }
	   		                if (lValido && !Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt2, iPrese2))
	    	 		        {
	    	 			        iInd=iInd+1;
	    	 		            oAgruPLin= new AgruPromLin(iInd,cAgrupacion,cTipoLin,iLinea,iSubLinea, cTipoCodigo,cCodArt2,iPrese2,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip,cImg);
	    	 		            Lista_AgPromLin.add(oAgruPLin);
	    	 		        }
	
	   		               } while(curMar.moveToNext());
						 }
						 
						 curMar.close();
					 }
				 
				 }
			 
				 while(cur.moveToNext());
			 } 
			 
			  // The outer cursor is closed only on the normal path; an exception anywhere in the
			  // loop jumps to the toast below.
			  cur.close();
			  
			  //ordenar array
			  OrdenarLista();
			  
			
			  // The adapter is created after sorting, so adapter positions equal list indexes;
			  // sumarLinea, restarLinea and ActualizaDatos depend on this.
			  adapAgProm = new AdaptadorAgruProm(this, Lista_AgPromLin, false);
			  lvLinAG.setAdapter(adapAgProm); 	
			  
			  // Shows the starting remainder from the total and the preloaded TmpAP quantities.
			  CalculoResto();
		 }	  
		
		 catch (Exception e)
		 {
			Toast.makeText(this, "Error cargando lineas de venta "+e.getMessage(), Toast.LENGTH_SHORT).show();
		 }
	}
	
	/**
	 * Sorts the list in place in the natural order that AgruPromLin defines, by copying it to an
	 * array, sorting that, and refilling the same list object.
	 */
	private void OrdenarLista()
	{
		AgruPromLin[]  arAgruPromLin;
	    arAgruPromLin = new AgruPromLin[Lista_AgPromLin.size()];
	    arAgruPromLin = Lista_AgPromLin.toArray(arAgruPromLin);
	    Arrays.sort(arAgruPromLin);
	    Lista_AgPromLin.clear();
	    for (int i=0; i< arAgruPromLin.length ; i++)
        {
          Lista_AgPromLin.add(arAgruPromLin[i]);
        }
	 
	}
	
	/**
	 * Reports whether AGPROMOSEXC holds a row for this grouping, line type, line, article code and
	 * presentation.
	 */
	private boolean Excluido(String cAgru, String cTipo, int iLinea, String cCodigo, int iMas)
	{
		boolean lExclu=false;
		
		// The numbers are formatted with "%3d", so 5 becomes "  5"; SQL reads this as the number 5
		// because it is not quoted.
		String cQ = "SELECT * FROM AGPROMOSEXC WHERE TRIM(fcAgExcAgrupacion) ='" + cAgru.trim() + "'  AND TRIM(fcAgExcTipoLinea) = '" +cTipo.trim() + "'" + 
		            " AND  fiAgExcLinea = " + String.format(Locale.getDefault(), "%3d", iLinea) + " AND TRIM(fcAgExcCodigo) = '" + cCodigo.trim() + "'" + " AND fiAgExcMas = "  + String.format(Locale.getDefault(), "%3d", iMas);
		// Any nonzero count means excluded, including the -1 that ExecuteScalar returns when
		// reading the rows fails.
		if (ExecuteScalar(cQ)!=0) lExclu=true;
		
		return lExclu;
	}
	
	/**
	 * Returns the fdTmpAPCan saved in TmpAP for this line, article, presentation and line type, or
	 * 0 when no row matches.
	 */
	private float BuscarEnTmpAP(String cCodigo, int iPrese, int iLinea, int iSubLinea, String cTipoLin)
	{
		String cQuery = "SELECT * FROM TmpAP  WHERE fiTmpAPLin = " + iLinea + 
				" AND  TRIM(fcTmpAPCod) = ? AND fiTmpAPPress = " + iPrese + 
				" AND  TRIM(fcTmpAPTiL) = ?" ;
		float dCant=0;
		Cursor c1 = db.rawQuery(cQuery,new String[] { cCodigo.trim(), cTipoLin.trim() });
		if (c1.moveToFirst())
		{
			// When more than one row matches, only the first row's quantity is used.
			dCant=c1.getFloat(c1.getColumnIndex("fdTmpAPCan"));
		}
		c1.close();
		
		return dCant;
	}
	
	/**
	 * Decides whether an article and presentation fall under negotiation table piTabNego. It reads
	 * the article's classification columns, then tries NegoLin levels 1 to 8 in order and stops at
	 * the first match. Even then, a NegoExc entry for the matched key cancels the result. A
	 * missing article or any exception gives false.
	 */
	private boolean SiNegociado(String cArticulo, String cPress)
    {
        String cQuery, cClaExc;
        int  iNum, iPress = 0, iDivi = 0, iFam = 0, iSubf = 0, iGru = 0, iSecc = 0, iMarca = 0, iFab = 0;
        boolean lArtNego = false, lExiste = false;

        try
        {
        	iPress = MdShared.StringToInteger(cPress);
            // The code is left-padded to 15 characters and the presentation string is used as is,
            // for example "005".
            cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(cArticulo, 15) + "' AND Articulos.fiArtPrese = " + cPress;
            Cursor rdr = db.rawQuery(cQuery, null);
            // If several rows match, the last one's classification values are kept.
            if (rdr.moveToFirst())
            {
            	do
          	  	{
            		
                lExiste = true;

                iDivi = rdr.getInt(2);
                iFam = rdr.getInt(0);
                iSubf = rdr.getInt(1);
                iGru = rdr.getInt(3);
                iMarca = rdr.getInt(5);
                iFab = rdr.getInt(4);
                iSecc = rdr.getInt(6);
                
               }while (rdr.moveToNext());
           
              }  
            rdr.close(); 
        }
        catch (Exception e)
        {
        	Toast.makeText(this, "SiNegociados() " + e.getMessage(), Toast.LENGTH_LONG).show();
        	lExiste = false;
        }

        // An article not found in Articulos is never treated as negotiated.
        if (lExiste == true)
        {
            try
            {
                // An 80-space key that each matching level below replaces with its own layout.
                cClaExc = MdShared.Repite(" ", 80);

                // Level 1 matches the exact article and presentation; the key holds the padded
                // code followed by the presentation as four digits.
                cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = " + cPress;
                iNum = ExecuteScalar(cQuery);

                if (iNum > 0)
                {
                    cClaExc = MdShared.LPAD(cArticulo, 15) + String.format(Locale.getDefault(), "%04d", iPress) + MdShared.Repite(" ", 61);
                    lArtNego = true;
                }

                //si no hay negociacion para la presentacion, se busca la presentacion 1000
                if (lArtNego == false)
                {
                    // Level 1 is tried a second time with presentation 1000, and that presentation
                    // is written into the key.
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = 1000";
                    iNum = ExecuteScalar(cQuery);


                    if (iNum > 0)
                    {
                        cClaExc = MdShared.LPAD(cArticulo, 15) + "1000" + MdShared.Repite(" ", 61);
                        lArtNego = true;
                    }
                }

                if (lArtNego == false)
                {
                    // Level 2 matches the article's fiArtDiv value; in the key, 19 spaces come
                    // before its three digits, then 58 spaces, for 80 in all.
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(), "%d", iDivi);
                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0)
                    {
                        cClaExc = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(), "%03d", iDivi) + MdShared.Repite(" ", 58);
                        lArtNego = true;
                    }
                }

                if (lArtNego == false)
                {
                    // Level 3 needs both the family and the sub-family to match, and it is checked
                    // before level 4, which matches the family alone.
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d",iFam) + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d",iSubf);
                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0)
                    {
                        cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d",iFam) + String.format(Locale.getDefault(), "%03d", iSubf) + MdShared.Repite(" ", 51);
                        lArtNego = true;
                    }
                }

                if (lArtNego == false)
                {
                    // Level 4 matches the family alone. Levels 5 to 8 follow the same pattern for
                    // fiArtGru, fiArtSecc, fiArtFab and fiArtMar, each placing three digits at a
                    // later offset: 29, 32, 35 and 38 spaces.
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d",piTabNego) + " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d",iFam);
                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0)
                    {
                        cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d",iFam) + MdShared.Repite(" ", 54);
                        lArtNego = true;
                    }
                }


                if (lArtNego == false)
                {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d",piTabNego) + " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d",iGru);
                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0)
                    {
                        cClaExc = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(), "%03d",iGru) + MdShared.Repite(" ", 48);
                        lArtNego = true;
                    }
                }

                if (lArtNego == false)
                {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d",piTabNego) + " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d",iSecc);
                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0)
                    {
                        cClaExc = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(), "%03d",iSecc) + MdShared.Repite(" ", 45);
                        lArtNego = true;
                    }
                }

                if (lArtNego == false)
                {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d",piTabNego) + " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d",iFab);
                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0)
                    {
                        cClaExc = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(), "%03d",iFab) + MdShared.Repite(" ", 42);
                        lArtNego = true;
                    }
                }

                if (lArtNego == false)
                {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d",piTabNego) + " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d",iMarca);
                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0)
                    {
                        cClaExc = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(), "%03d",iMarca) + MdShared.Repite(" ", 39);
                        lArtNego = true;
                    }
                }

                // The exclusion check runs only after some level matched, so it can turn true into
                // false but never the other way.
                if (lArtNego == true)
                {
                    // The stored key is "A" followed by the first 79 characters of the
                    // 80-character key, together with the padded article code and the presentation
                    // as four digits.
                    cQuery = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" + cClaExc.substring(0, 79) + "' AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(), "%04d",iPress);

                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0)
                    lArtNego = false;

                }
               
                return lArtNego;
            }
            catch (Exception e)
            {
            	 Toast.makeText(this, "SiNegociado() " + e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        else
            return false;
         
    }
	
	
	/**
	 * Opens a modal quantity dialog for the given list position, prefilled with dCan. Only the
	 * confirm path changes the quantity, refreshes the list and recomputes the remainder.
	 */
	public void DialogoCan(float dCan, final int position)
	{
	   // The adapter is kept in its own field so the dialog's listeners can reach it after this
	   // method returns.
	   adapAgPromSelec = adapAgProm;
	   customDialog = new Dialog(FrmAgruPromModfLin.this,R.style.Theme_Dialog_Translucent);
       customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
       customDialog.setCancelable(false);
       customDialog.setContentView(R.layout.dialogo_cantidad);
       
	   
	   TextView tvTitu= (TextView) customDialog.findViewById(R.id.tvTitu);
	   TextView tvTitu2= (TextView) customDialog.findViewById(R.id.tvTitu2);
	   
	  
	   	   
	   etCan= (EditText) customDialog.findViewById(R.id.editText1);
	   
	   tvTitu.setText("");
	   tvTitu2.setText("Cantidad");
	   // The prefill is formatted with no decimals, so a quantity of 2.5 is shown rounded or cut
	   // to a whole number as fFormataVer does.
	   etCan.setText(MdShared.fFormataVer(dCan, 0));
	   
	   //buttons
	   Button btNo = (Button) customDialog.findViewById(R.id.btNo);
	   btNo.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Cancelling only resets pdCantSelec and closes the dialog; the row quantity is
		    	// left unchanged.
		    	pdCantSelec=0;
		    	customDialog.dismiss();
		    }
	   });
	   
	   
	   Button btSi = (Button) customDialog.findViewById(R.id.btSi);
	   btSi.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) 
		    {
		    	 
		    	 
		    	 // The text is parsed with Float.parseFloat, which needs a dot as decimal
		    	 // separator; empty or other text is refused with a notice. A value below
		    	 // getCanObli for that position shows a warning and keeps the dialog open.
		    	 float dCanNueva;
		    	 try {
		    		 dCanNueva = Float.parseFloat(etCan.getText().toString());
		    	 } catch (NumberFormatException e) {
		    		 Toast.makeText(FrmAgruPromModfLin.this, "Cantidad no valida", Toast.LENGTH_LONG).show();
		    		 return;
		    	 }
		    	 if (  dCanNueva <
		    			 adapAgPromSelec.getCanObli(position))
		    	 {
		    		 Aviso("CANTIDAD OBLIGATORIA", "LA CANTIDAD OBLIGATORIA DE ESTA REFERENCIA ES: "
		    	 				+ adapAgPromSelec.getCanObli(position));
		    		 
		    	 }
		    	 else
		    	 {
			    	
			    	// The adapter is updated and redrawn before CalculoResto runs, so the new
			    	// remainder reflects this edit.
			    	adapAgPromSelec.setCan(position, dCanNueva);
			    	adapAgProm.notifyDataSetChanged();
			    	customDialog.dismiss();
			    	CalculoResto();
		    	 }
		    }
	   });
	   	     
	   customDialog.show();

	 }
	
	/**
	 * Returns a unit label for field codes 3 to 8 using the current oArt; any other code returns
	 * an empty string. For codes 3 to 7 it starts from a short default name and, when the article
	 * or the general record has a grouping code, looks that code up in Agrupaciones.
	 */
	private String NombreAgru(int iCampo)
	{
		String cNom="";
		int iCodAgru;
		
	    if (iCampo==3)
		{
			cNom="Und.Alm";
			// The article's code wins over the general one. For example, an article code of 0 with
			// a general code of 4 looks up grouping 4; if no row exists, the default name stays.
			if (oArt.getAgAlm()!=0 || oGeneral.getAgAlm()!=0)
			{
				iCodAgru=oArt.getAgAlm(); //Uund alm.
				if (iCodAgru==0) 
					iCodAgru=oGeneral.getAgAlm();
				
				String cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
			    Cursor rdr = db.rawQuery(cQuery, null);
		        // If several rows share the code, the name from the last one is kept.
		        if (rdr.moveToFirst())
		        {
		        	do
		        	{
		        	   cNom = rdr.getString(0);	
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}
		
		if (iCampo==4)
		{
			cNom="Und.Bas";
			if (oArt.getAgBas()!=0 || oGeneral.getAgBas()!=0)
			{
				iCodAgru=oArt.getAgBas();
				if (iCodAgru==0) 
					iCodAgru=oGeneral.getAgBas();
				
				String cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
			    Cursor rdr = db.rawQuery(cQuery, null);
		        if (rdr.moveToFirst())
		        {
		        	do
		        	{
		        	   cNom = rdr.getString(0);	
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}
		
		if (iCampo==5)
		{
			cNom="Und.Log";
			if (oArt.getAgLog()!=0 || oGeneral.getAgLog()!=0)
			{
				iCodAgru=oArt.getAgLog();
				if (iCodAgru==0) 
					iCodAgru=oGeneral.getAgLog();
				
				String cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
			    Cursor rdr = db.rawQuery(cQuery, null);
		        if (rdr.moveToFirst())
		        {
		        	do
		        	{
		        	   cNom = rdr.getString(0);	
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}
		
		if (iCampo==6)
		{
			cNom="Und.Com";
			if (oArt.getAgCom()!=0 || oGeneral.getAgCom()!=0)
			{
				iCodAgru=oArt.getAgCom();
				if (iCodAgru==0) 
					iCodAgru=oGeneral.getAgCom();
				
				String cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
			    Cursor rdr = db.rawQuery(cQuery, null);
		        if (rdr.moveToFirst())
		        {
		        	do
		        	{
		        	   cNom = rdr.getString(0);	
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}
		
		if (iCampo==7)
		{
			cNom="Und.Csm";
			if (oArt.getAgCsm()!=0 || oGeneral.getAgCsm()!=0)
			{
				iCodAgru=oArt.getAgCsm();
				if (iCodAgru==0) 
					iCodAgru=oGeneral.getAgCsm();
				
				String cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
			    Cursor rdr = db.rawQuery(cQuery, null);
		        if (rdr.moveToFirst())
		        {
		        	do
		        	{
		        	   cNom = rdr.getString(0);	
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}
		
		// Code 8 returns "Cantidad" unless the article type is "2" or its computed size factor is
		// exactly 1; in those cases the measure label is used.
		if (iCampo==8)
		{
			cNom="Cantidad";
			
			//CALCULT TAMC
			pdTamC=0;
			fxTamC(oArt.getTipArt() ,oArt.getSumTam(),oArt.getMult(),oArt.getUndCsm());
			
			if (oArt.getTipArt().trim().equals("2")  || pdTamC==1)        
				cNom=fxLabCan(oArt.getMed(),false);    
		}
		
		return cNom;
	}
	/**
	 * Sets pdTamC to the size sum divided by the multiplier, and never leaves it at 0 or below. A
	 * size of 0 or less counts as 1, and a multiplier of 0 or an article type of "2" counts as 1.
	 */
	private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm)
	 {
		float dTamU,  dMulT, dCmoC;
		
		dTamU = dSumTam;
		if ( dTamU <= 0) 
		    dTamU = 1;
		
		// Example: a size of 6 and a multiplier of 2 give 3; a size of 0 with a multiplier of 2
		// gives 0.5; an article of type "2" always ends at 1.
		if (dMulti == 0 || cTipoArt.trim().equals("2")) 
		    dMulT = 1;
		else 
			dMulT = dMulti;
		
		dCmoC = dCsm / dMulT;
		pdTamC = dTamU / dMulT;
		if (pdTamC <= 0) 
		    pdTamC = 1;
		
		if (cTipoArt.trim().equals("2")) 
			pdTamC = 1;
	 }
	
	/**
	 * Turns a numeric measure code from 1 to 11 into a unit name, short when lResum is true and
	 * long otherwise; NombreAgru asks for the long form.
	 */
	private  String fxLabCan(String cMedida, boolean lResum)
	{
		String lcLab;
		int	iUniMed=0;
		
		// Text that is not numeric leaves the code at 0, which falls to the default "Unds" or
		// "Unidades", as any code outside 1 to 11 does.
		if (MdShared.isNumerico(cMedida, 0))
	       iUniMed=Integer.parseInt(cMedida.trim());
		
		if (lResum)
		{
		    	switch (iUniMed)
		    	{
		    		case 1:
		    			lcLab="Kgms";
		    		break;
		    		
		    		case 2:
		    			lcLab="Ltrs";
		    		break;

		    		case 3:
		    			lcLab="Mtrs";
		    		break;
		
		    		case 4:
		    			lcLab="Mtrs2";
		    		break;
		
		    		case 5:
		    			lcLab="Mtrs3";
		    		break;
		    		
		    		case 6:
		    			lcLab="Unds";
		    		break;
		
		    		case 7:
		    			lcLab="Docs";
		    		break;
		
		    		case 8:
		    			lcLab="U100g";
		    		break;
		
		    		case 9:
		    			lcLab="U100ml";
		    		break;
		    		
		    		case 10:
		    			lcLab="Lvds";
		    		break;
		    			
		    		case 11:
		    			lcLab="Tnms";
		    		break;
		    		
		    		
		    		default:
		    			lcLab="Unds";
		    		
		    	}
		}
		else
		{
				switch (iUniMed)
			    {
		    		case 1:
		    			lcLab="Kgms";
		    		break;
		    		
		    		case 2:
		    			lcLab="Litrs";
		    		break;

		    		case 3:
		    			lcLab="Metrs";
		    		break;
		
		    		case 4:
		    			lcLab="Metrs2";
		    		break;
		
		    		case 5:
		    			lcLab="Metrs3";
		    		break;
		    		
		    		case 6:
		    			lcLab="Unidades";
		    		break;
		
		    		case 7:
		    			lcLab="Docenas";
		    		break;
		
		    		case 8:
		    			lcLab="Und.100g";
		    		break;
		
		    		case 9:
		    			lcLab="Und.100ml";
		    		break;
		    		
		    		case 10:
		    			lcLab="Lavados";
		    		break;
		    			
		    		case 11:
		    			lcLab="Toneladas";
		    		break;
		    		
		    		default:
		    			lcLab="Unidades";
			    }
		}
			
		return  lcLab;
	}

	/**
	 * The remainder is the required total minus the sum of all quantities. Example: total 12 with
	 * quantities 5, 4 and 0 leaves 3. With an empty list the remainder is the whole required
	 * total.
	 */
	private void CalculoResto()
	{
		float dSum=0, dRest=0, dCant;
		   
		for (int i=0;i<Lista_AgPromLin.size();i++)
	    {
		   dCant=Lista_AgPromLin.get(i).getdCantidad();
		   dSum=dSum + dCant ;
		   dRest=pdCantTOtal-dSum;   	   
	    }
		
	    dRest=pdCantTOtal-dSum;
	    // The remainder is shown with the configured number of quantity decimals, and the accept
	    // button parses this same text back.
	    etResto.setText(MdShared.fFormataVer(dRest, oGeneral.getDeciCan()));
	}
	
	/**
	 * Saves the split: it deletes this line's TmpAP rows of the current type, then inserts one row
	 * for each list entry with a positive quantity, and closes the screen. On an exception it only
	 * shows a toast and stays open.
	 */
	private void ActualizaDatos()
	{
		 try
		 {
			 String cTIpC="";
			 float 	dCant, dDto;
			 
			 int iLinea, iSubLin;
			 String cCodigo; 
			 String cTdt;
			 
			 int		iPres;
			 
			 // The delete runs first so that entries set to 0 leave no stale row, and saving twice
			 // does not duplicate rows.
			 String cQ = "DELETE FROM TmpAP WHERE fiTmpAPLin = " +  piLin +  " AND fcTmpAPTiL = ?";
			 db.execSQL(cQ, new Object[] { pcTipoLinea });
			 
			 
			 
			 for (int i=0;i<Lista_AgPromLin.size();i++)
			 {
				 dCant=adapAgProm.getCan(i);
				 cCodigo=MdShared.LPAD(adapAgProm.getCodigo(i), 15); 
				 iPres=adapAgProm.getPres(i);
				 iLinea=adapAgProm.getLinea(i);
				 iSubLin=adapAgProm.getSubLinea(i);
				 cTdt=adapAgProm.getTdt(i);
				 dDto=adapAgProm.getDto(i);
				 
				//tIPO DE CANTIDAD
				 
				 cQ = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ?  AND TRIM(FCAGPLSTIPOLINEA) = ?" + 
				            " AND fiAgPLsLinea = " + iLinea  + " AND fiAgPLsSublinea = " + iSubLin ;
				 // Finds the quantity type for the entry's line and sub-line; with several
				 // matching rows the first one is used, and with none the type is stored as an
				 // empty string.
				 Cursor c1 = db.rawQuery(cQ,new String[] { pcAgCod.trim(), pcTipoLinea.trim() });
				 if (c1.moveToFirst())
				 {
					cTIpC=c1.getString(8).trim();
				 } 
  	             else
  	             {
  		            cTIpC="";
  	             }
				 
				 c1.close();
												
				 
				 // Entries with a quantity of 0 or less are not written, so only the articles
				 // actually chosen remain in TmpAP.
				 if (dCant>0)
				 {
					 // A new ID is requested for each insert, and the entry's required quantity is
					 // stored with it.
					 int ind=gestotTmpAP.siguienteID();
					 gestotTmpAP.ActualizaTmpAP(ind,pcTipoLinea,iLinea,iSubLin,cCodigo,iPres, cTIpC,dCant,cTdt,dDto,adapAgProm.getCanObli(i));
				 }
				 
			 }
		   
			 // Closing happens only after every insert succeeds, because an exception skips this
			 // call.
			 Salida();
		 }
		 catch (Exception e)
		 {
			 Toast.makeText(FrmAgruPromModfLin.this,"ActualizaDatos - " + e.getMessage(), Toast.LENGTH_SHORT).show();
		 }
	}

	/**
	 * The adapter passes the new absolute quantity, not an amount to add, and the list index; the
	 * index matches because the adapter was built on the sorted list.
	 */
	@Override
	public void sumarLinea(float fCant, int iAgruLin) {
		    Lista_AgPromLin.get(iAgruLin).setdCantidad(fCant);
		    CalculoResto();
	}

	/**
	 * Does the same as sumarLinea: it stores the absolute quantity at that index and recomputes
	 * the remainder.
	 */
	@Override
	public void restarLinea(float fCant, int iAgruLin) {
		Lista_AgPromLin.get(iAgruLin).setdCantidad(fCant);
		CalculoResto();
	}
}
