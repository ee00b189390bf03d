/*
 * Shows the promotional groupings that a client may use on an order and opens the lines screen for
 * the one the user picks. In info mode it instead lists the lines of one grouping. onCreate reads
 * the extras, opens one shared database connection, loads the general and agent records, then runs
 * one of three loaders to fill the same ListView. A grouping is listed only if it is in its date
 * range, one of its 'C' condition lines matches the client, and no exception row vetoes the
 * client. A tap checks usage limits, and under the "DIA" licence also checks the existing order
 * lines, before starting FrmAgruPromLin; that screen's result is passed back to this screen's
 * caller and this screen then finishes.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.AdaptadorAgruProm;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorFamilia;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.AgruPromLin;
import jalvolix.beans.AgruPromocional;
import jalvolix.beans.Familias;
import jalvolix.beans.General;
import jalvolix.beans.VinClases;

public class FrmAgruProm extends Activity {
	
	/**
	 * One list shared by every mode; the adapter chosen in onCreate decides whether it shows
	 * groupings or grouping lines.
	 */
	private ListView lvAgruProm;
	/**
	 * Filled only by the two grouping loaders, in the same order as the adapter positions that
	 * piPosiSelec refers to.
	 */
	private ArrayList<AgruPromocional> Lista_AgProm = new ArrayList<>();
	private ArrayList<AgruPromLin> Lista_AgPromL = new ArrayList<>();
	private AdaptadorAgruProm adapAgProm;
	private AdaptadorAgruProm adapAgPromLin;
	private Button btnCancelar;
	private TextView tvTitulo;


	/**
	 * plInfo selects info mode, which reads only Agru and tipo. plAviso selects the warning-flag
	 * loader, and in that mode taps do nothing.
	 */
	private boolean plInfo, plAviso;
	private String pcTipoDoc, pcDocdoc, pcCli, pcTipolog, pcClasCli;
	/**
	 * pcAgProm holds the grouping code to preselect; the loaders compare each accepted grouping
	 * against it.
	 */
	private String pcTipo, pcAgru,pcAgProm, pcPedido, pcSerie, pcEmisor, pcFecha;
	private int piDE, piTabNego, piZona, piCanal, piEstab, piFide;
	private	int piRutRep, piRutMov, piAgencia, piVend, piProceso, piVeces;
	private int piEjer, piCentro;
	private float pdNumero;
	
	// Generales
	private General oGeneral;		
	private Agente oAgente;
	private ArrayList<VinClases> arrVC;
	
	private AgruPromocional oAgPromo;
	private AgruPromLin oAgPromoLin;
	private String pcPedir;
	/**
	 * Request code sent with startActivityForResult and matched again in onActivityResult.
	 */
	private final int piResulAgLin = 1;

	//parte para poder lanzar por defecto la linea
	private int piPosiSelec = -1;
	//base de datos:
	private GestorBD myBDAdapter;
	/**
	 * A single writable connection used by every gestor object and by the raw queries below.
	 */
	private SQLiteDatabase db;
	private GestorCliente gestorCLI;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorArt gestorArt;
	private GestorFamilia gestorFam;


	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.pantalla_agruprom);
	   
	    lvAgruProm = (ListView) findViewById (R.id.listView1);
	    btnCancelar = (Button) findViewById(R.id.btnSalir);
	    tvTitulo = (TextView) findViewById(R.id.textView26);
        
        // The launching intent must carry extras, because every field below is read from them.
        Bundle b = getIntent().getExtras();
        plInfo = b.getBoolean("btninfo");
        
        // In order mode the client, route, channel and order keys are read; the loaders' filters
        // and calculaRestriccion use them. In info mode only the grouping code and line type are
        // read.
        if (!plInfo) {
        	plAviso = b.getBoolean("plAviso");
        	pcTipoDoc = b.getString("TipoDoc");
        	pcDocdoc = b.getString("Docdoc");
        	pcCli = b.getString("Cliente");
        	piDE = b.getInt("DE");
        	piTabNego = b.getInt("tabnego");
        	piZona = b.getInt("Zona");
        	piCanal = b.getInt("Canal");
        	piEstab = b.getInt("Estab");
        	piRutRep = b.getInt("RutaRep");
        	piRutMov = b.getInt("RutaMov");
        	piAgencia = b.getInt("Agencia");
        	piVend = b.getInt("Vendedor");
        	pcTipolog = b.getString("Tipologia");
        	piFide = b.getInt("Fide");
        	pcClasCli = b.getString("ClasesCli");
        	pcFecha = b.getString("Fecha");
			piProceso = b.getInt("iProceso");
        	pcAgProm = b.getString("cAgprom");
			pcPedido = b.getString("pcPedido");
			pcSerie = b.getString("pcSerie");
			pcEmisor = b.getString("pcEmisor");
			piEjer = b.getInt("piEjer");
			piCentro = b.getInt("piCentro");
			pdNumero = b.getFloat("pdNumero");


        }else{        	
        	pcAgru = b.getString("Agru");
        	pcTipo = b.getString("tipo");
        }

		// Steps run in this order because CargaGenerales and the loaders need db and the gestor
		// objects. If either step fails, a toast is shown and the list stays empty, but the
		// listeners below are still wired.
		if (AbrirBD()) {
			if (CargaGenerales()) {
			    if (!plInfo) { 
				    if (!plAviso) {
				        CargarAgPromos();
				    }else {
				    	CargarAgPromosAviso();
				    }
			    }else {
			        CargarAgPromos2(pcAgru,pcTipo);
			        // Only the types V and O change the title; any other type keeps the layout's
			        // text.
			        if (pcTipo.trim().equals("V")) {tvTitulo.setText("Agrupacion Promocional VENTAS");}
			        if (pcTipo.trim().equals("O")) {tvTitulo.setText("Agrupacion Promocional REGALOS");}
			    }
			}else {
				Toast.makeText(this, "Error Cargando Generales (FrmAgruProm)", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this, "Error Abrir BD (FrmAgruProm)", Toast.LENGTH_SHORT).show();
		}
	    
		// Listeners are attached before the automatic click so that performItemClick finds a
		// listener.
		Eventos();

		//parte para poder lanzar por defecto la linea
		if (piPosiSelec > -1) {
			// Builds a throwaway row view from the adapter and fires the item listener as if the
			// user had tapped. A preselected grouping therefore goes through the same restriction
			// and limit checks and opens its lines screen directly.
			lvAgruProm.performItemClick(lvAgruProm.getAdapter().getView(piPosiSelec, null, null), piPosiSelec, lvAgruProm.getAdapter().getItemId(piPosiSelec));
		}
	
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the lines screen ends this screen as well, OK or not, so the caller gets
		// the outcome directly.
		if (requestCode == piResulAgLin) {
		    // The lines screen's data is returned with iProceso and iVeces = 1 added.
		    if (resultCode == RESULT_OK) {
		        // iVeces is always 1 here, and iProceso echoes the value this screen received.
		        piVeces = 1;
		        data.putExtra("iProceso", piProceso);
		        data.putExtra("iVeces", piVeces);
		        setResult(RESULT_OK, data);
		    }else {
		        setResult(RESULT_CANCELED); 
		    }
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The isOpen check is there because Salida may already have closed the connection before
		// the activity is destroyed.
		if (this.db != null && db.isOpen()) {db.close();}
		if (myBDAdapter != null) {myBDAdapter.close();}
		super.onDestroy();
	}

	private void Eventos() {
		btnCancelar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Salida();
				}
			});

		lvAgruProm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// The adapter is taken from the AdapterView, so the same code works with whichever
				// adapter onCreate installed.
				AdaptadorAgruProm adapAG = (AdaptadorAgruProm) a.getAdapter();
				if (!plAviso) {
					boolean lEntra = true;
					// The order-line restriction applies only under the "DIA" licence. It passes
					// false, so the fcCoECla column of the order lines is checked.
					if(FrmStart.cshLicencia.equals("DIA")) {
						lEntra = calculaRestriccion(false,adapAG.getAgrupacion(position));
					}
					if (lEntra) {
						EnlaceLineas(adapAG.getAgrupacion(position),adapAG.getNombre(position));
					}else {
						Aviso("AVISO","No pueden aplicarse agrupaciones promocionales." +
								"\nNo debe aplicar tablas de condiciones en las lineas ya grabadas ");
					}
				}
			}
		});
		
	}

	/**
	 * Scans every AGPROMOS row, keeps those that pass the date, client-condition and exception
	 * checks, and binds them to the list. It also records the position of the grouping named by
	 * pcAgProm.
	 */
	private void CargarAgPromos() {
	   try {
	       int iPosi = -1;
	       String cQuery = "SELECT * FROM AGPROMOS";
	       Cursor cur = db.rawQuery(cQuery, null);
	       if (cur.moveToFirst()) {
	           do {
	               boolean lOK = true; 
	               //Valida si Todos los clientes pueden y Fechas Validez
	               String cFecha = pcFecha.substring(6, 10) + 
	                   pcFecha.substring(3, 5) + 
	                   pcFecha.substring(0, 2);
	                   // Column 3 equal to "1" marks a date-limited grouping. Both bounds are
	                   // inclusive, so a date equal to either bound passes. Other groupings skip
	                   // the date test.
	                   if (cur.getString(3).trim().equals("1")) {
	                	   lOK = false;
	                       String cDeFec = cur.getString(4);
	                       String cHaFec = cur.getString(5);
	                       if ((cFecha.compareTo(cDeFec) > 0 || cFecha.compareTo(cDeFec) == 0) &&
	                           (cFecha.compareTo(cHaFec) < 0 || cFecha.compareTo(cHaFec) == 0)) {
	                           lOK = true; 
	                       }
	                   }
	                   // The client test starts false, so a grouping with no 'C' lines is never
	                   // listed.
	                   if (lOK) {
	                       //Valida Excepciones Cliente SI se trata y existe
	                       lOK = false; 
	                       String cQ = "SELECT * FROM AGPROMOSLINS " + 
	                           "WHERE TRIM(FCAGPLSAGRUPACION) = ?" + 
	                           "  AND TRIM(FCAGPLSTIPOLINEA) = 'C' ";
	                       Cursor c1 = db.rawQuery(cQ, new String[] {cur.getString(1).trim()});
	                       if (c1.moveToFirst()) {
	                           do {
	                               // Column 5 holds the kind of condition and column 6 its code.
	                               // Each line can only set lOK to true, so a single matching line
	                               // is enough.
	                               switch(c1.getString(5).trim()) {
	                               case "TOD": lOK = true; break;
	                               case "CLI": 
	                                   if (c1.getString(6).trim().equals(pcCli.trim()) &&
	                                       c1.getInt(7) == piDE) {
	                                       lOK = true;}break;
				                       case "CLA": 
				                    	   // For a CLA line, the client's classes are read and the
				                    	   // line matches if its code equals any one of them.
				                    	   arrVC = gestorCLI.ClasesCliente(pcCli,piDE);				                    	   
				                           for (VinClases oVC: arrVC) {			                        	
				                               if (c1.getString(6).trim().equals(oVC.getcVClaClase().trim()))
				                            	   {lOK = true;}			                           
				                           }
				                           break;
				                       case "CAN": 
				                           // Numeric codes go through StringToInteger, so a
				                           // non-numeric code becomes 0. For example, code "ABC"
				                           // matches a client whose channel is 0.
				                           if (piCanal == StringToInteger(c1.getString(6).trim())) {lOK = true;}break;
				                       case "EST": 
				                           if (piEstab == StringToInteger(c1.getString(6).trim())) {lOK = true;}break;
				                       case "FID": 
				                           if (piFide == StringToInteger(c1.getString(6).trim())) {lOK = true;}break;
				                       case "TIG": 
				                           if (StringToInteger(pcTipolog) == StringToInteger(c1.getString(6).trim())) {
				                               lOK = true;
				                           };break;
				                       case "MOV": 
				                           // MOV and REP differ only in the route they use, the
				                           // movement route or the delivery route. The client must
				                           // have an ORDRUT row for that route and DE.
				                           // ExecuteScalar returns -1 on an error, and that value
				                           // also counts as a match here.
				                           cQ = "SELECT ORDRUT.fiOrdRuta FROM ORDRUT " + 
                           	                   "WHERE ORDRUT.fiOrdRuta = " + piRutMov + 
                           	                   " AND ORDRUT.fcOrdCli = ?" +
                           	                   " AND ORDRUT.fiOrdDE = " + piDE;
				                           int iExc = ExecuteScalar(cQ, String.valueOf(pcCli));
				                           if (iExc != 0) {lOK = true;} break;
				                       case "REP": 
				                           cQ = "SELECT ORDRUT.fiOrdRuta FROM ORDRUT " + 
                           	                   "WHERE ORDRUT.fiOrdRuta = " + piRutRep + 
                           	                   " AND ORDRUT.fcOrdCli = ?" +
                           	                   " AND ORDRUT.fiOrdDE = " + piDE;
				                           int iExc2 = ExecuteScalar(cQ, String.valueOf(pcCli));
				                           if (iExc2 != 0) {lOK = true;} break;
	                               }
				                     
	                               //Valida excepciones de Agrupacion
	                               if (lOK) {
	                                   cQ = "SELECT * FROM AGPROMOSEXC " +
	                                       "WHERE TRIM(fcAgExcAgrupacion) = ?" + 
	                                       "  AND TRIM(fcAgExcTipoLinea) = 'C' " +
	                                       "AND  fiAgExcLinea = " + String.format(java.util.Locale.getDefault(),"%3d",c1.getInt(3)) +
	                                       " AND TRIM(fcAgExcCodigo) = ?" +
	                                       " AND fiAgExcMas = " + String.format(java.util.Locale.getDefault(),"%3d",piDE);
	                                   int iExc = ExecuteScalar(cQ, cur.getString(1).trim(), pcCli.trim());
	                                   if (iExc != 0) {
	                                       lOK = false;
	                                   }
	                               }
	                           } while (c1.moveToNext());
	                       }
	                       c1.close();
                   	   } 
	                   
                       // iPosi counts only the accepted rows, so it equals the row's adapter
                       // position. If several accepted rows match pcAgProm, the last one wins.
                       if (lOK) {
                           iPosi++;
                           if (cur.getString(1).trim().equals(pcAgProm.trim())) {
                               piPosiSelec = iPosi;
                           }
                           oAgPromo = new AgruPromocional(cur.getInt(0), 
                               cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4),
                               cur.getString(5), cur.getFloat(6), cur.getFloat(7), 
                               cur.getFloat(8));
	                       Lista_AgProm.add(oAgPromo);
	                   }
	               
	               }while(cur.moveToNext());
	           }
	           
	       cur.close();
	       // The adapter is bound only after the loop completes; an exception part-way leaves the
	       // list without an adapter.
	       adapAgProm = new AdaptadorAgruProm(this,Lista_AgProm);
	       lvAgruProm.setAdapter(adapAgProm);
	    }catch (Exception e) {
	       Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Works like CargarAgPromos, but reads only rows with fcAgPAviso = '1', and compares pcFecha
	 * exactly as received against the stored bounds, without rearranging it.
	 */
	private void CargarAgPromosAviso() {
        try {
            int iPosi = -1;
            String cQuery = "SELECT * FROM AGPROMOS WHERE fcAgPAviso = '1'";
            Cursor cur = db.rawQuery(cQuery, null);
            if (cur.moveToFirst()) {
                do {
                    boolean lOK = true; 
                    String cFecha = pcFecha; 
                    if (cur.getString(3).trim().equals("1")) {
                        lOK = false; 
                        String cDeFec = cur.getString(4);
                        String cHaFec = cur.getString(5);
                        if ((cFecha.compareTo(cDeFec) > 0 || cFecha.compareTo(cDeFec) == 0) &&
                            (cFecha.compareTo(cHaFec) < 0 ||cFecha.compareTo(cHaFec) == 0)) {
                            lOK = true; 
                        }
                    }
                    if (lOK) {
                        //Valida Excepciones Cliente SI se trata y existe
                        lOK = false; 
                        String cQ = "SELECT * FROM AGPROMOSLINS " + 
                            "WHERE TRIM(FCAGPLSAGRUPACION) = ?" + 
                            "  AND TRIM(FCAGPLSTIPOLINEA) = 'C' ";
                        Cursor c1 = db.rawQuery(cQ, new String[] {cur.getString(1).trim()});
                        if (c1.moveToFirst()) {
                            do {
                            	// Same condition kinds and matching rules as in CargarAgPromos;
                            	// any single matching line accepts the client.
                            	switch(c1.getString(5).trim()) {
                            	case "TOD": lOK = true; break;
                            	case "CLI": 
                            		if (c1.getString(6).trim().equals(pcCli.trim()) && c1.getInt(7) == piDE) {
                            			lOK = true; }break;
				                    case "CLA": 
				                    	arrVC = gestorCLI.ClasesCliente(pcCli,piDE);
				                    	for (VinClases oVC: arrVC) {			                        	
				                    		if (c1.getString(6).trim().equals(oVC.getcVClaClase().trim())) {lOK = true;}			                           
				                    	}
				                    	break;
                            	case "CAN": 
                            		if (piCanal == StringToInteger(c1.getString(6).trim())) {lOK = true;}break;
                            	case "EST": 
                            		if (piEstab == StringToInteger(c1.getString(6).trim())) {lOK = true;}break;
                            	case "FID": 
                            		if (piFide == StringToInteger(c1.getString(6).trim())) {lOK = true;}break;
                            	case "TIG": 
				                       if (StringToInteger(pcTipolog) == StringToInteger(c1.getString(6).trim())) {lOK = true;};break;
				                case "MOV": 
				                	// Separate variable names are used here, but the route queries
				                	// are the same as in CargarAgPromos.
				                	String cQ1 = "SELECT ORDRUT.fiOrdRuta FROM ORDRUT " + 
                           	                 "WHERE ORDRUT.fiOrdRuta = " + piRutMov + 
                           	                 " AND ORDRUT.fcOrdCli = ?" +
                           	                 " AND ORDRUT.fiOrdDE = " + piDE;
				                    int iExc = ExecuteScalar(cQ1, String.valueOf(pcCli));
				                    if (iExc != 0) {lOK = true;} break;
				                case "REP": 
				                	String cQr = "SELECT ORDRUT.fiOrdRuta FROM ORDRUT " + 
                           	                 "WHERE ORDRUT.fiOrdRuta = " + piRutRep + 
                           	                 " AND ORDRUT.fcOrdCli = ?" +
                           	                 " AND ORDRUT.fiOrdDE = " + piDE;
				                    int iExc2 = ExecuteScalar(cQr, String.valueOf(pcCli));
				                    if (iExc2 != 0) {lOK = true;} break;
                        }
                        //Valida excepciones de Agrupacion
                        if (lOK) {
                            String cQ2 = "SELECT * FROM AGPROMOSEXC " +
                                "WHERE TRIM(fcAgExcAgrupacion) = ?" + 
                                "  AND TRIM(fcAgExcTipoLinea) = 'C' " +
                                "AND  fiAgExcLinea = " + 
                                String.format(java.util.Locale.getDefault(),"%3d",c1.getInt(3)) +
                                " AND TRIM(fcAgExcCodigo) = ?" +
                                " AND fiAgExcMas = " + String.format(java.util.Locale.getDefault(),"%3d",piDE);
                            int iExc = ExecuteScalar(cQ2, cur.getString(1).trim(), pcCli.trim());
                            if (iExc != 0) {lOK = false;}
                        }
                            } while (c1.moveToNext());
                        }
                        c1.close();
                    }
                    // Position counting and preselection work as in CargarAgPromos.
                    if (lOK) {
                        iPosi++;
                        if (cur.getString(1).trim().equals(pcAgProm.trim())) {piPosiSelec = iPosi; }                   
                        oAgPromo = new AgruPromocional(cur.getInt(0), 
                            cur.getString(1),cur.getString(2), 
                            cur.getString(3), cur.getString(4),
                            cur.getString(5), cur.getFloat(6), 
                            cur.getFloat(7), cur.getFloat(8));
                        Lista_AgProm.add(oAgPromo);
                    }   
                }while(cur.moveToNext());
            }
            cur.close();
            adapAgProm = new AdaptadorAgruProm(this,Lista_AgProm);
            lvAgruProm.setAdapter(adapAgProm);
        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Checks the grouping's per-client and total usage limits against AGPROMOSAPLI. If both leave
	 * room, it opens FrmAgruPromLin for a result; otherwise it shows the reason.
	 */
	private void EnlaceLineas(String cAgCod, String cAgNom) {
		boolean lOK = true; 
		float dMaxCLI = 0;
		float dMaxTOT = 0;
		float dYaCli = 0;
		float dYaTOT = 0;
		Integer iNumERR = 0;
		String cQuery = "";
	   try {
		   	// Defaults to "0" when the grouping row is missing or its column is null; it is passed
		   	// on as the Pedir extra.
		   	pcPedir = "0";
		   cQuery = "SELECT fdAgPCantidadCli, fdAgPCantidadMax, fcAgPPedirCan "+
					"FROM AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ? ";
		   Cursor cur = db.rawQuery(cQuery, new String[] {cAgCod.trim()});
		   if (cur.moveToFirst()) {
			   dMaxCLI = cur.getFloat(0);
			   dMaxTOT = cur.getFloat(1);
			   pcPedir = cur.getString(2);
			   if (pcPedir == null) {pcPedir = "0";}
		   }
		   cur.close();
		   //SI ambos son cero continuamos sin tratarnos nada.
		   if (dMaxCLI != 0 || dMaxTOT != 0) {
			   cQuery = "SELECT * FROM AGPROMOSAPLI WHERE TRIM(fcAgApAgrupacion) = ?";
			   cur = db.rawQuery(cQuery, new String[] {cAgCod.trim()});
			   if (cur.moveToFirst()) {
				   do {
					   // dYaCli is overwritten by each row for this client and DE, so the last
					   // such row counts. dYaTOT adds column 4 over every row of the grouping.
					   if (cur.getString(2).trim().equals(pcCli.trim()) && cur.getInt(3) == piDE) {
						   dYaCli = cur.getFloat(4);
					   }
						   dYaTOT = dYaTOT + cur.getFloat(4);
					   }while(cur.moveToNext());
				   }
				   cur.close();				   
				   // One more use must fit within the limit. For example, with dMaxCLI 3 and
				   // dYaCli 2 the test is 3 > 3, which is false, so the use is allowed; with
				   // dYaCli 3 the test is 4 > 3, so it is refused with code 1.
				   if (dMaxCLI != 0 && dYaCli + 1 > dMaxCLI) {
					   lOK = false;
					   iNumERR = 1;
				   }
		   }
		   //Miramos si estamos en máximo dentro de aplicadas.
		   if (lOK) {
			    // The total limit is checked only if the client limit passed. When both limits are
			    // zero, dYaTOT stays 0 and this test is skipped.
			    if (dMaxTOT != 0) {
				 	if (dYaTOT + 1 > dMaxTOT) {
				   		lOK = false;
				   		iNumERR = 2;
				   	}
			    }
		   }
		   if (!lOK) {
			   // Code 2 means the grouping's total is used up; code 1 means this client's share is
			   // used up.
			   if (iNumERR == 2) {
				   Aviso("","Agrupación promocional agotada");
			   }else {
				   Aviso("","Exceso promociones cliente");
			   }
		   }else {
	      		// The lines screen gets the grouping, the tariff and document data, and whether
	      		// the grouping may be asked for more than once.
	      		Intent i = new Intent(this, FrmAgruPromLin.class);
	      		i.putExtra("AgCod", cAgCod);
	      		i.putExtra("AgNom", cAgNom);
			   	i.putExtra("tabnego", piTabNego);
			   	i.putExtra("TipoDoc", pcTipoDoc);
			   	i.putExtra("Docdoc", pcDocdoc);
				i.putExtra("Pedir", pcPedir); //Vemos si se puede meter mas de una vez la agrupacion
		   		startActivityForResult(i, piResulAgLin);
		   }
	   }catch (Exception ex) {
		   Toast tos = Toast.makeText(this, "EnlaceLineas() " + ex.getMessage(), Toast.LENGTH_LONG);
		   tos.show();
	   }
	}
	
	/**
	 * Closes the connection and the helper before finishing; onDestroy then finds the database
	 * already closed.
	 */
	private void Salida() {
		if (this.db != null) {db.close();}
		myBDAdapter.close();
		finish();
	}
	
	/**
	 * Reads the general record first, because it supplies the agent code used for the agent
	 * lookup. Any failure returns false, and onCreate then loads no list.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return true;
		}catch (Exception ex) {
			Toast.makeText(this, "CargaGenerales() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Every gestor object is built on the same db instance, so they all share this connection.
	 */
	public boolean AbrirBD() {
	    try {
	        this.myBDAdapter = new GestorBD(this);
			this.db = myBDAdapter.getWritableDatabase();
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorCLI = new GestorCliente(db);
			gestorArt = new GestorArt(db);
			gestorFam = new GestorFamilia(db);
	        return true; 
	    }catch (Exception E) {
	        Toast.makeText(this, E.getMessage(), Toast.LENGTH_LONG).show();
	        return false;
	    }
	}
	
	/**
	 * Returns 0 for any text that is not an integer. For example " 7 " gives 7, while "1,5"
	 * becomes "1.5", fails to parse, and gives 0; "" also gives 0.
	 */
	private int StringToInteger(String cValor) {
	    int iRes=0;
	    try {
	        iRes = Integer.parseInt(cValor.trim().replace(",","."));
	    }
	    catch (NumberFormatException e)
	    {
	        iRes=0;
	    }
	    return iRes;
	}
	
	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// cTitu must not be null, because it is trimmed. A blank title gets the fixed default
		// title.
		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Ejemplo)");
		}else{
			builder.setTitle(cTitu);
		}

		builder.setMessage(cMensaje);
		// The dialog is not cancellable, so only the ACEPTAR button closes it.
		builder.setCancelable(false);
		
		builder.setNeutralButton("ACEPTAR",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

	 	AlertDialog dialog = builder.create();
		dialog.show();
	}

	
	
	/**
	 * Info mode: lists every AGPROMOSLINS row of grouping cAgru with line type cTipo, turning each
	 * kind code into a label and a looked-up description.
	 */
	private void CargarAgPromos2(String cAgru, String cTipo) {
	    String cTipoCod = "";
	    try {
	        String cQ = "SELECT * FROM AGPROMOSLINS " + 
	            "WHERE TRIM(FCAGPLSAGRUPACION) = ?" + 
	            "  AND TRIM(FCAGPLSTIPOLINEA) = ? ";
	        Cursor c1 = db.rawQuery(cQ, new String[] {cAgru.trim(), cTipo.trim()});
	        if (c1.moveToFirst()) {
	            do {
	            	// Reset for each row, so any kind not listed below gets an empty label.
	            	cTipoCod = "";
	            	String cDescripcion = Descripcion(c1.getString(5).trim(),
	            			c1.getString(6),c1.getInt(7));
	            	
	                if (c1.getString(5).trim().equals("ART")) {cTipoCod = "ARTICULO";}
	                if (c1.getString(5).trim().equals("CLA")) {cTipoCod = "CLASE";}
	                if (c1.getString(5).trim().equals("FAM")) {cTipoCod = "FAMILIA";}
	                if (c1.getString(5).trim().equals("GRU")) {cTipoCod = "GRUPO";}
	                if (c1.getString(5).trim().equals("SEC")) {cTipoCod = "SECCION";}
	                if (c1.getString(5).trim().equals("FAB")) {cTipoCod = "FABRICANTE";}
	                if (c1.getString(5).trim().equals("MAR")) {cTipoCod = "MARCA";}
	                // MOV is labelled RUTA, but Descripcion has no MOV branch, so the description
	                // of such a line is empty.
	                if (c1.getString(5).trim().equals("MOV")) {cTipoCod = "RUTA";}
	                //Tipo (Articulo,Familia,..) y Codigo y  recuperar descripcion
					oAgPromoLin = new AgruPromLin(c1.getInt(0),c1.getString(1),c1.getString(2),
							c1.getInt(3),c1.getInt(4),cTipoCod,c1.getString(6),c1.getInt(7),
							c1.getString(8),c1.getFloat(9),c1.getFloat(10),c1.getFloat(11),
							c1.getString(12),c1.getFloat(13),cDescripcion,"");
	                
	                
	                Lista_AgPromL.add(oAgPromoLin);
	            }while(c1.moveToNext());
	        }
	            
	        c1.close();
	        // Uses the adapter's overload for lines, not the one used for grouping lists.
	        adapAgPromLin = new AdaptadorAgruProm(this,Lista_AgPromL,true,"","");
	        lvAgruProm.setAdapter(adapAgPromLin);
	    }catch (Exception e) {
	        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	    }
	}
	
	
	/**
	 * Returns the number of rows the query yields, not a column value: three rows give 3 and no
	 * rows give 0. An exception while moving through the rows gives -1. An exception thrown by
	 * rawQuery itself reaches the caller's catch.
	 */
	private int ExecuteScalar(String cQuery, String... aArgs) {
	    int iNum = 0;
	    Cursor cursor = db.rawQuery(cQuery, aArgs);
	    try {
	        if (cursor.moveToFirst()) {
	            do{
	                iNum = iNum + 1;
	            }while(cursor.moveToNext());
	        }
	        cursor.close();
	        return iNum;
	    }catch (Exception ex) {
	        cursor.close();
	        return -1;
	    }    
	}
	
	/**
	 * Picks the description by kind: articles through gestorArt, classes use their own code,
	 * families through gestorFam, and groups, sections, makers and brands take column 1 of their
	 * table. Any other kind returns "".
	 */
	private String Descripcion(String ctipo,String cCodigo, int iPre){
		String cDesc = "";
		String cQg = "";
		Familias oFam;
		if (ctipo.trim().equals("ART")) {
			cDesc = gestorArt.leeDescripcion(cCodigo,iPre);
		}
		if (ctipo.trim().equals("CLA")) {cDesc = cCodigo.trim();}
		if (ctipo.trim().equals("FAM")) {
			// Codes for FAM, GRU, SEC, FAB and MAR are parsed as integers. A non-numeric code
			// throws, which ends CargarAgPromos2 in its catch before an adapter is bound.
			oFam = gestorFam.leeFam1(Integer.parseInt(cCodigo.trim()));
			cDesc = oFam.getFcFamNom();
		}
		if (ctipo.trim().equals("GRU")) {
            // Only the first matching row is used; if there is no row, the description stays "".
            cQg = "SELECT * FROM GRUPOS WHERE fiGruCodigo = " + Integer.parseInt(cCodigo.trim());
            Cursor CurG = db.rawQuery(cQg, null);
            if (CurG.moveToFirst()) {
                cDesc = CurG.getString(1);               
            }
            CurG.close();
		}
		if (ctipo.trim().equals("SEC")) {
            cQg = "SELECT * FROM SECCIONES WHERE fiSecCodigo = " + Integer.parseInt(cCodigo.trim());
            Cursor CurG = db.rawQuery(cQg, null);
            if (CurG.moveToFirst()) {
                cDesc = CurG.getString(1);               
            }
            CurG.close();
		}
		if (ctipo.trim().equals("FAB")) {
            cQg = "SELECT * FROM FABRICANTES WHERE fiFabCodigo = " + Integer.parseInt(cCodigo.trim());
            Cursor CurG = db.rawQuery(cQg, null);
            if (CurG.moveToFirst()) {
                cDesc = CurG.getString(1);               
            }
            CurG.close();
		}
		if (ctipo.trim().equals("MAR")) {
            cQg = "SELECT * FROM MARCAS WHERE fiMarCodigo = " + Integer.parseInt(cCodigo.trim());
            Cursor CurG = db.rawQuery(cQg, null);
            if (CurG.moveToFirst()) {
                cDesc = CurG.getString(1);               
            }
            CurG.close();
		}
		return cDesc;
	}

	//Miramos si tiene agrupaciones con tabla cantidad.
	private boolean calculaRestriccion(boolean lFin, String cAgr) {
		// Starts true and only turns false, so the grouping is refused as soon as one order line
		// has a value in the chosen column.
		boolean lVal = true;
		String cCla = "";
		String cQuery;
		String cTip;
		// lFin picks the column to inspect: fcClaveAP when true, fcCoECla when false.
		if (lFin) {cTip = "fcClaveAP";}else {cTip = "fcCoECla";}

		try {
			cQuery = "SELECT fcAgPRefeEsta FROM AgPromos WHERE TRIM(fcAgPAgrupacion) = ?" ;
			Cursor rdr2 = db.rawQuery(cQuery, new String[] {cAgr.trim()});
			if (rdr2.moveToFirst()) {
				do {
					// Rows whose reference is FIEST skip the order-line check and cannot make the
					// result false.
					if (!rdr2.getString(0).equalsIgnoreCase("FIEST")) { //no puede condiconar por estadistica
						// The numbers are formatted to match how the keys are written in the
						// query. For example, year 7 becomes "0007", emisor "3" becomes "03", and
						// number 125 becomes "125.000000", with any decimal comma replaced by a
						// dot. A non-numeric pcEmisor throws here.
						cQuery = "SELECT " + cTip +
								" FROM PedidosLin" +
								" WHERE PedidosLin.fcPed = ?" +
								" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d",piEjer) +
								" AND PedidosLin.fcSer = ?" +
								" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d",piCentro) +
								" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d",Integer.parseInt(pcEmisor)) +
								" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f",pdNumero).replace(",", ".") +
								" AND PedidosLin.fcTeleventa = '0'" + // solo los que no sean ventas de televenta
								" ORDER BY fiLinea, fiSublinea ";
						Cursor rdr = db.rawQuery(cQuery, new String[] {String.valueOf(pcPedido), String.valueOf(pcSerie)});

						//Comprobar las condiciones comerciales (tablas de cantidades)
						if (rdr.moveToFirst()) {
							do {
								cCla = rdr.getString(0);
								// Any non-empty value makes the result false. A null value throws
								// and is handled by the catch below.
								if (!cCla.equals("")) {
									//condición comercial por cantidad, no se puede
									lVal= false;
								}
							} while (rdr.moveToNext());
						}
						rdr.close();
					}
				}while (rdr2.moveToNext()) ;
			}
			rdr2.close();
		}catch (Exception ex) {
			// The error is shown in a dialog and lVal is returned as it stands, so a failure
			// before any line was checked returns true and the tap goes on.
			Aviso("ERROR (BaseDTOMER)", ex.getMessage());
		}		
		return lVal;
	}

}
