/*
 * Builds a priced inventory-entry listing. onCreate reads ordering, tariff, grouping, lot-display
 * and field-flag options from the intent extras and opens the database. It then creates the
 * GestorGeneral, GestorAgente and GestorInventaTRZ managers over that database and loads the
 * general settings; Listado runs only when those settings name a non-zero agent whose record
 * loads. Listado queries Articulos joined with Inventa and splits each quantity into whole groups
 * plus a remainder. It prices each line with the chosen tariff, formats the values into TmpINV
 * rows for LinEntInvAdapter and optionally shows the summed amount. The database is closed in
 * onDestroy.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.LinEntInvAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorInventaTRZ;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpINV;

public class FrmListaEntInv extends Activity {
	private Button btnSalir;
	
	/**
	 * Cleared at the start of Listado, so the list holds only the rows of the latest query.
	 */
	private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();
	private ListView lv;
	
	private TextView tvTitu;
	private TextView tvTotal;
	/**
	 * Running sum of the rounded line amounts; pdTOTLI counts the lines. Both start at zero and
	 * only Listado adds to them.
	 */
	private float pdTOTAL;
	private float pdTOTLI;
    private TmpINV oTmpINV;
    private General oGeneral;
    private Agente oAgente;
    
    private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorInventaTRZ gestorINVENTATRZ;
    private GestorBD myBDAdapter;
    private String pcOrd;
    private String pcVal;
    private String pcAgru;
    private String pcVerTRZ;
    private String pcTipoTRZ;
    private int piDeciCan;
    private int piDeciPre;
    private int piAge;
    
    private String  pcCampos;
    private String  pcIAgr; 
    private String  pcIImp; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listaentinv);

    	Bundle bundle = this.getIntent().getExtras();

		pcOrd=bundle.getString("Ord");
		pcVal=bundle.getString("Val");
	 	pcAgru=bundle.getString("Agru");
	 	pcVerTRZ=bundle.getString("TRZ");
	 	
	 	// Positional flag string. Taking characters 3 and 6 requires at least seven characters,
	 	// and a missing "Camp" key gives null from getString.
	 	pcCampos = bundle.getString("Camp");
        
	 	// Indicadores por posición: 3 = agrupación, 6 = importe total
        pcIAgr = pcCampos.substring(3,4); 
        pcIImp = pcCampos.substring(6,7);

	 	
	 	
	 	tvTitu = (TextView) findViewById(R.id.tvTitulo);
	 	if (pcVerTRZ.trim().equals("1")) {
	 		tvTitu.setText("Listado Entrada de inventario (Desglose lotes)");
	 	} else {
	 		tvTitu.setText("Listado Entrada de inventario");
	 	}

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        // Stays hidden unless Listado finds the total flag set.
        tvTotal.setVisibility(View.GONE);
        lv = (ListView)findViewById(R.id.listView1);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        
        
        btnSalir.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	finish();
            }
        });
        
        
		if (AbrirBD()) {
			CargaGestores();
			if (CargaGenerales()) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// The lot-tracking type is the single character at index 12 of the general
				// function string; "0" disables the per-line lot check.
				pcTipoTRZ = oGeneral.getFun().substring(12,13);
				piAge = oGeneral.getAge();
				
				
				// With agent 0, or when the agent record cannot be read, no listing is built and
				// no message is shown.
				if (piAge != 0) {
					if (CargaAgente()) {
						Listado();
					}
				}
			} else {
				Aviso("Inicio listado entrada inventario", "Error generales");
			}					
		} else {
			Toast.makeText(this, "No existe Base de Datos", Toast.LENGTH_LONG).show();
			finish();
		}
		 
    }
	
	private void Listado() {
		// The default orders by code and presentation. "2" orders by short or long description
		// depending on the agent's NomArt, "3" by family and subfamily, and "4" by inventory
		// index; any other value keeps the default. Strings without a leading space still work
		// because the query adds one before cOrden.
		String cOrden="ORDER BY A.fcArtCodigo, A.fiArtPrese";
		if (pcOrd.trim().equals("2")) {
			if (oAgente.getNomArt().trim().equals("1")) {
				cOrden=" ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
			} else {
				cOrden=" ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
			}
		} else {
			if (pcOrd.trim().equals("3")) {
				cOrden=" ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
			} else {
				if (pcOrd.trim().equals("4")) {
					cOrden="ORDER BY fiInv_Ind";
				}
			}
		}
				
		Cursor rdr = null;
		try {
	        // The inner join keeps inventory lines whose article exists. The left join to ARTIMG
	        // takes only the image marked as default. Column positions in this select are the
	        // indexes read from the cursor below.
	        String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, B.fcInvArti," +
	        		" B.fiInvPress, " +
	        		"B.fdInvUnd, " +
	        		"B.fdInvCan, " +
	        		"A.fdArtMult, " +
	        		"A.fdArtUndCsm, " +
	        		"A.fdArtUndCom, " +
	        		"A.fdArtUndLog," +
	        		" A.fdArtUndAlm," +
	        		"A.fiArtAgAlm," +
	        		" A.fiArtAgBas," +
	        		" A.fiArtAgLog," +
	        		" A.fiArtAgCom," +
	        		" A.fiArtAgCsM," +
	        		" A.fdArtTar1," +
	        		" A.fdArtTar2," +
	        		" A.fdArtTar3," +
	        		" A.fdArtTar4," +
	        		" A.fdArtTar5," +
	        		" A.fdArtTar6," +
	        		" C.fcArtImgFich as Img" +
	        		" FROM (Articulos as A" +
	        		" INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti" +
	        		" AND A.fiArtPrese = B.fiInvPress)" +
	        		" LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +

	        		" "+cOrden+"";
				
	        rdr = db.rawQuery(cQuery, null);
		
			Lista_inv.clear();
			if (rdr.moveToFirst()) {
	
				do {
				
					String cCod=rdr.getString(4);
					int iPress=rdr.getInt(5);
					String cDes=rdr.getString(0);
					String cRes=rdr.getString(1);
					float dMulti=rdr.getFloat(8);
					float dUndCom=rdr.getFloat(10);
					float dUndLog=rdr.getFloat(11);
					float dUndAlm=rdr.getFloat(12);
					String cTipoArt=rdr.getString(3);
	
					float dTar1=rdr.getFloat(18);
					float dTar2=rdr.getFloat(19);
					float dTar3=rdr.getFloat(20);
					float dTar4=rdr.getFloat(21);
					float dTar5=rdr.getFloat(22);
					float dTar6=rdr.getFloat(23);
	
					float dCan=rdr.getFloat(7);
					float dUnd=rdr.getFloat(6);
					float dTari=0;
					
					String cNeg="0";
					boolean lNeg = false;
					
					// The multiplier becomes 1 when it is zero or the article type is "2". For
					// example, a type "2" article with multiplier 6 is treated as 1.
					if (!(dMulti != 0 && !cTipoArt.trim().equals("2"))) {
						dMulti=1;
					}

					float dAgru=0;
					float dResto=0;
					float dDivi=0;
					String cHayTRZ="0";
					// Grouping applies only to types other than "2" and only when the grouping
					// flag is "1". The divisor compounds the unit factors up to the chosen level;
					// an unrecognised level leaves it 0, so no grouping is done.
					if (!cTipoArt.trim().equals("2")) {
						if (pcIAgr.trim().equals("1")) {
							if (pcAgru.trim().equals("Consumo")) {
								dDivi=dMulti;   
							}
							if (pcAgru.trim().equals("Comercial")) {
								dDivi=dMulti * dUndCom;
							}
							if (pcAgru.trim().equals("Logistica")) {
								dDivi=dMulti * dUndCom * dUndLog;
							}
							if (pcAgru.trim().equals("Almacenaje")) {
								dDivi=dMulti * dUndCom * dUndLog * dUndAlm;
							}
							
							// The sign is removed so that truncation and the remainder work on a
							// positive value, then restored. For example, quantity -25 with
							// divisor 12 gives 25/12 = 2.08, truncated to 2, with remainder 1; the
							// results become -2 and -1 and the quantity returns to -25.
							if(dDivi!=0){
								if(dCan<0){
									lNeg=true;
									dCan=0-dCan;
								}
								
								dAgru = Trunca(0, dCan / dDivi);
								dResto = (dCan % dDivi);
								
								if(lNeg){
									dCan=0-dCan;
									dAgru=0-dAgru;
									dResto=0-dResto;
								}
							}
						}
					} 
	
					// An unmatched tariff name leaves the price at 0, so the line amount and its
					// share of the total are 0.
					if (pcVal.trim().equals("Tarifa-1")) {
						dTari = dTar1;
					}
					if (pcVal.trim().equals("Tarifa-2")) {
						dTari = dTar2;
					}
					if (pcVal.trim().equals("Tarifa-3")) {
						dTari = dTar3;
					}
					if (pcVal.trim().equals("Tarifa-4")) {
						dTari = dTar4;
					}
					if (pcVal.trim().equals("Tarifa-5")) {
						dTari = dTar5;
					}
					if (pcVal.trim().equals("Tarifa-6")) {
						dTari = dTar6;
					}
	
					// The quantity times the price is rounded to two decimals before being summed.
					// For example, 3 × 1.255 gives 3.765, which is rounded to two decimals before
					// it is added.
					float dImp=MdShared.Redondea((dCan * dTari),2);
					pdTOTAL+=dImp;
					pdTOTLI+=1;
	 
					// Lots are flagged only when the lot view was requested, the general type is
					// not "0", and HayTRZ finds entries for this code and presentation.
					if (pcVerTRZ.trim().equals("1")) {
						if (!pcTipoTRZ.trim().equals("0")) {
							if(gestorINVENTATRZ.HayTRZ(cCod,iPress)) {
								cHayTRZ = "1";
							}
						}
					} 
					
					String cCan=MdShared.fFormataVer(dCan, piDeciCan);
					String cUnd= MdShared.fFormataVer(dUnd, 0);
					String cAgru= MdShared.fFormataVer(dAgru, 0);
					// With no whole group the remainder is cleared. For example, 5 units with
					// divisor 12 give 0 groups and remainder 5, and both are shown as 0. This also
					// applies when no grouping was computed.
					if(dAgru==0){
						dResto = 0;
					}
					
					String cResto= MdShared.fFormataVer(dResto, piDeciCan);
					
					String cTar=MdShared.fFormataVer(dTari, piDeciPre);
					String cImp=MdShared.fFormataVer(dImp, 2);
		
					// When the agent's NomArt is "1", a non-blank short description replaces the
					// long one for display.
					if (oAgente.getNomArt().trim().equals("1")) {
						if (!cRes.trim().equals("")) {
							cDes = cRes;
						}
					}
					
					// The negative mark is set only when grouping ran, since lNeg changes only
					// inside the divisor branch.
					if(lNeg){
						cNeg="1";
					}
					
					// Besides the formatted strings, the row keeps the raw remainder and the group
					// count truncated to int.
					oTmpINV = new TmpINV(cCod,iPress,cDes,cRes,cCan,cUnd,cAgru,cResto,cTar,cImp,cHayTRZ, pcCampos, cTipoArt, cNeg, dResto, 
							(int) dAgru, piDeciCan, pcAgru, 0, 0);		
					Lista_inv.add(oTmpINV);
				} while (rdr.moveToNext()); 
			}
			rdr.close();
	        
	        lv.setTextFilterEnabled(true);
	        LinEntInvAdapter adapter = new LinEntInvAdapter(this, Lista_inv);
	        lv.setAdapter(adapter);
	        // An empty result still installs the empty adapter and then tells the user no data
	        // matched.
	        if (Lista_inv.size()==0) {
	        	Aviso("Listado entrada enventario", "No existen datos en las acotaciones");
			}
	        
	        // The total appears only when flag position 6 is "1", formatted with two decimals.
	        if (pcIImp.trim().equals("1")) {
	        	tvTotal.setVisibility(View.VISIBLE);
	    		tvTotal.setText("Total inventario " + MdShared.fFormataVer(pdTOTAL, 2));
	        }
	        
	        
	        
		} catch (Exception e) {
			// Closes the cursor if the query had opened it, then shows the exception message as a
			// toast.
			if (rdr != null) rdr.close();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}  
	}

	@Override
	protected void onDestroy() {
		if (db != null) db.close();
		super.onDestroy();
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
    
    /**
     * All three managers share the same open database. The method returns false if any constructor
     * throws.
     */
    private boolean CargaGestores() {
    	try {
    		gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorINVENTATRZ = new GestorInventaTRZ(db);
    	} catch (Exception e) {
    		return false;	
    	}
    	return true;
    }
    
    /**
     * Returns true only when a non-null settings object was read; an exception also yields false.
     */
    private boolean CargaGenerales() {
    	try {
    		oGeneral = gestorGEN.leeGeneral();
    	} catch (Exception e) {
    		return false;
    	}
		if (oGeneral != null) {
			return true;
		} else {
			return false;
		}
    }
    
    
    /**
     * Looks up the agent by the code in the general settings; a null result or an exception yields
     * false.
     */
    private boolean CargaAgente() {
    	try {
    		oAgente = gestorAGE.leeAgente(oGeneral.getAge());
    	} catch (Exception e) {
    		return false;
    	}
		if (oAgente != null) {
			return true;
		} else {
			return false;
		}
    }
    
/**
 * A blank title is replaced by a fixed default, and the dialog can be closed only through its
 * button.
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
     * Drops digits beyond the requested decimals, toward zero, through an int cast. For example,
     * Trunca(2, 3.14159) gives 314 / 100 = 3.14, and Trunca(0, -2.7) gives -2. The int cast
     * saturates for values beyond int range.
     */
    public float Trunca(int numeroDecimales, float numero) {
    	float resultado;
    	int entero;
    	int iDec=numeroDecimales;
    	
    	if (iDec==0) {
    		resultado = (int) numero;
    	} else {
    		int multiplicador = 1;
    		for (int ii = 0; ii < iDec ; ii++) {
    			multiplicador = multiplicador * 10;
    		}
    		entero = (int) (multiplicador * (numero));
    		resultado = ((float) entero) / multiplicador;
    	}
    	return resultado;
    }

}
