package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LinPedListAdapter;
import jalvolix.bbdd.GestorRenta;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

public class FrmRenta extends Activity{
	
    private SQLiteDatabase db;
    
 	private ListView lvLinPed;
 	private Button btDocActu;
 	private String pcShPedido,pcShSerie,pcShEmisor,pcTipoTRZ,pcShTipoDoc,pcShLicencia;
 	private int piShCentro,piDeciPre,piDeciDto,piDeciPV,piDeciCan,piShEjer,piAgAlm,piAgBas,piAgLog,piAgCom,piAgCsm;
 	private int piCalculoRenta, piOffset,piPosition,piPrecioRenta;
 	private float pdShNumero,pdDtoPie;
 	private TextView tvTituPie;
 	private ArrayList<PedidosLin> Lista_pedlin=new ArrayList<PedidosLin>();    
 	private PedidosLin oPedidosLin;
 	private float pdImpVen,pdImpCos;
 	private General oGeneral;
 	private Agente oAgente;
 	private GestorRenta gestorRENTA;
 	private LinearLayout lyBarra;
 	private LinearLayout lyIni;
 	private PedidosCab oPedidosCab;
 	
    private void CalculaRenta(){
        Cursor cr;
        float dPorRen = 0f;
        boolean lVer;
        boolean lEntra;
        String cTrz;
        int iNumLotes;
        String cLote;        
        boolean lRojo;
        String cDesInc = "";
        String cSql;

    	try {
    		// Code below reads the cursor by column position in this select list, e.g. 8 is
    		// fcArticulo, 19 fcTeleventa, 36 fcArtTrz. Inserting or moving a column shifts every
    		// index after it.
    		cSql ="SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,";
    		cSql = cSql + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcPrE, B.fcCoE, B.fcOfe, B.fcCoECla, B.fcClaveAP, A.fcArtVarios, B.fcProvision, A.fiArtFab ";
    		cSql = cSql + " FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
    		// Pedido and serie are bound as parameters. The year is padded to four digits. The
    		// number uses a dot as decimal separator even where the default locale writes a comma,
    		// so 12.5 becomes "12.500000" and not "12,500000".
    		cSql = cSql + "WHERE B.fcPed = ? AND B.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjer)+"  AND B.fcSer = ? AND B.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro) + "  AND B.fiTer = " + StringToInteger(pcShEmisor) + "  AND B.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".") + " ORDER BY B.fiLinea ";
    	    
    	    cr = db.rawQuery(cSql, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
    	    // The list is rebuilt from scratch on every call.
    	    Lista_pedlin.clear();
    	    if (cr.moveToFirst()) {
    	    	do {
	    	    	lVer = true;
	    	    	if (lVer) {
    	    	    	String cTipAAlm = NombreAgru(cr.getInt(31), piAgAlm, "Und.Alm");
    	    	    	String cTipABas = NombreAgru(cr.getInt(32), piAgBas, "Und.Bas");
    	    	    	String cTipALog = NombreAgru(cr.getInt(33), piAgLog, "Und.Log");
    	    	    	String cTipACom = NombreAgru(cr.getInt(34), piAgCom, "Und.Com");
    	    	    	String cTipACsm = NombreAgru(cr.getInt(35), piAgCsm, "Und.Csm");
	    	    			
	    	    	    String cArt      = cr.getString(8);
	    	    	    int    iPre      = cr.getInt(9);
	    	    	    String cDes      = cr.getString(10);
	    	    	    float  dPreVen   = cr.getFloat(16);
	    	    	    float  dPreCos   = 0;
	    	    	    float  dCan      = cr.getFloat(14);
	    	    	    float  dDtoLin   = cr.getFloat(17);
	    	    	    String cPrE      = cr.getString(41);
	    	    	    int    iProm     = cr.getInt(21);
	    	    	    String cOfe      = cr.getString(43);
	    	    	    String cCoE      = cr.getString(42);
	    	    	    int    iSubLinea = cr.getInt(7);
	    	    	    String cCoECla   = cr.getString(44);
	    	    	    String cOfeCla   = cr.getString(39);
	    	    	    int    iOfeTipo  = cr.getInt(22);
	    	    	    String cPrECla   = cr.getString(40);    	    	    	    
	    	    	    String cClaveLP	 = cr.getString(20);
	    	    	    String cClaveAP	 = cr.getString(45);
	    	    	    String cclaArtVar = cr.getString(46);
	    	    	    String cclaProvision = cr.getString(47);
	    	    	    int iArtFab = cr.getInt(48);
	    	    	    lEntra = true;
	    	    	    
	    	    	    // The CHC licence has its own exclusion rules. Every other licence skips
	    	    	    // any line flagged as special.
	    	    	    if (pcShLicencia.trim().equals("CHC")) {
	    	    	    	// no se calcula rentabilidad si el signo de la cantidad no corresponde al tipo de documento
	    	    	    	if ((oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0) || (oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0)) {
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    	// Header lines of promotion types above 1 are excluded.
	    	    	    	if (iSubLinea == 0 && iProm > 1) {
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    	if (iSubLinea == 0 && cCoE.trim().equals("1") && !cCoECla.trim().equals("")) {
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    	if (iSubLinea == 0 && cOfe.trim().equals("1") && !cOfeCla.trim().equals("")) { 
	    	    	    		// solo entran las ofertas de tipo 3 y 7
	    	    	            if (iOfeTipo!=3 && iOfeTipo!=7)
	    	    	                lEntra = false;
	    	    	    	}
	    	    	    	// Sub-lines of an offer or PrE group, and any line with a LP key, are
	    	    	    	// excluded.
	    	    	    	if ((iSubLinea > 0 && (!cOfeCla.trim().equals("") || !cPrECla.trim().equals(""))) || !cClaveLP.trim().equals("")) {
	    	    	    		lEntra = false;
		    	    	    }
	    	    	    	if (!cClaveAP.trim().equals("")){
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    	// Lines whose fiArtFab is 999 are excluded.
	    	    	    	if (iArtFab == 999) {
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    } else {
	    	    	    	// no calculamos rentabilidad si la linea esta marcada como especial
	                        if (cCoE.trim().equals("1") || cOfe.trim().equals("1") || cPrE.trim().equals("1") || iProm==2 || iProm==3 || iProm==4) {
	    	    	    		lEntra = false;
	                        }
	    	    	    }

	    	    	    // Lines with fcTeleventa "1" are excluded for every licence.
	    	    	    if (cr.getString(19).trim().equals("1")) {
	    	    	    	lEntra = false;
	    	    	    }
	    	    	    
	    	    	    // The tenth character of the article's fcArtVarios flags set to "N"
	    	    	    // excludes the line. A value shorter than ten characters throws, and the
	    	    	    // catch below ends the whole calculation.
	    	    	    if (cclaArtVar.substring(9,10).trim().equals("N")) {
	    	    	    	lEntra = false;
	    	    	    }
	    	    	    
	    	    	    // Any line with a provision value is excluded.
	    	    	    if (!(cclaProvision.trim().equals(""))) {
	    	    	    	lEntra = false;
	    	    	    }
	    	    	    
	                    // bucle que recoge el precio de coste del articulo
	    	    	    if (lEntra) {
	    	    	    	String sql = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = "+String.format(Locale.getDefault(),"%03d",iPre);
	                        Cursor rdr = db.rawQuery(sql, new String[]{String.valueOf(cArt)});
	                        if (rdr.moveToFirst()) {
	                            do {
	                            	// With several ARTIDAT rows, the last one wins. piPrecioRenta
	                            	// 1 takes fdDATPreP, 2 takes fdDATPreU, and any other value
	                            	// takes fdDATPreC. With no row, the cost stays 0 and the
	                            	// zero-cost branch below applies.
	                            	dPreCos = rdr.getFloat(1);
	                            	if (piPrecioRenta == 1){
	                            		dPreCos = rdr.getFloat(2);
	                            	}
	                            	if (piPrecioRenta == 2){
	                            		dPreCos = rdr.getFloat(0);
	                            	}
	                            } while(rdr.moveToNext());
	                        }
	                        rdr.close();
	                        float dVa = dCan * dPreVen;
	                        
	                        // Amounts are rounded to the number of decimals given by the 31st
	                        // character of the general settings, so that character must be a
	                        // digit.
	                        float dImpVen = MdShared.Redondea(dVa,StringToInteger(oGeneral.getVarios().substring(30,31)));
	                        if (dDtoLin!=0) {
	                            // The line discount is taken from the already rounded amount, e.g.
	                            // 100 with 10 % gives 100 - 10 = 90.
	                            dImpVen = dImpVen - MdShared.Redondea((dImpVen * dDtoLin / 100),StringToInteger(oGeneral.getVarios().substring(30,31)));
	                        }
	    	    	        if (oGeneral.getDtoMenVta().trim().equals("1")){
	    	    	            // The footer discount is added, so its sign decides the effect,
	    	    	            // e.g. 90 with pdDtoPie -5 gives 90 - 4.5 = 85.5.
	    	    	            dImpVen = dImpVen + MdShared.Redondea((dImpVen * pdDtoPie / 100), StringToInteger(oGeneral.getVarios().substring(30,31)));
	                        }   
	                        float dImpCos = dCan * dPreCos;                        
	                        pdImpVen = pdImpVen + dImpVen;
	                        pdImpCos = pdImpCos + dImpCos;
	                            
	                        // El porcentaje de rentabilidad de referencia
	                        float dMaxRenta = oGeneral.getRenta();
	            	    	// The table percentage depends on the line amount, so it replaces the
	            	    	// general one per line.
	            	    	if (gestorRENTA.HayTabla()) {
	            	    		dMaxRenta = CalMaxRenta(dImpVen); // se sustituye la Renta general por el de la tabla 
	            	    	}                        
	                            	                    
	                        // Si no hay coste no lo calculo
	                        if (dImpCos  == 0) {
	                            if (dPreVen==0) {
	                            	// articulo de precio cero: se toma la renta de referencia
	                                dPorRen = dMaxRenta;
	                            }else{
		                            // un articulo de coste cero, y precio distinto de cero, atacamos la renta a 100
		                            dPorRen = 100;
	                            }
	                        }else if (piCalculoRenta==0){ // El calculo tanto por ciento sobre el coste
	                            if (dImpCos!=0) {
	                                dPorRen = MdShared.Redondea(((dImpVen - dImpCos) * 100 / dImpCos),2);
	                            }
	                        } else if (dImpVen!=0){ // El cálculo tanto por ciento sobre el precio de venta
	                            dPorRen = MdShared.Redondea(((dImpVen - dImpCos) * 100 / dImpVen),2);
	                        }
	                        
	                        String cImagen = "";
	                        // determinamos el color segun el renta obtenida
	                        if (dPorRen>dMaxRenta) {
	                               cImagen = "Verde";
	                        }
	                        if (dPorRen==dMaxRenta) {
	                               cImagen = "Amarillo";
	                        }
	                        // A line below the reference is only red when RentaUnoUno confirms it
	                        // unit by unit. Otherwise it shows green.
	                        if (dPorRen<dMaxRenta) {
	                        	// se comprueba la rentabilidad unidad a unidad
	            	    		if (RentaUnoUno(cArt, iPre, dMaxRenta, dImpVen, dImpCos)) {
	            	    			cImagen = "Rojo";
	            	    		} else {
	            	    			cImagen = "Verde";
	            	    		}
	                            
	                        }
	                        
	                        cTrz = "0";
	                        if (!pcTipoTRZ.trim().equals("0")) {
	                            if (cr.getString(36).trim().equals("1")) {
	                               cTrz = "1";
	                              // Si hay trazabilidad comprobamos el numero de lotes 
	                               cLote = "";
	                               iNumLotes = 0;
	                               
	                               // Keys come from the current line. The terminal is padded to
	                               // two digits and the number uses a dot separator, as in the
	                               // main query.
	                               String sqlTRZ ="SELECT fcTRZLote   FROM PedLinTRZ   WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",cr.getInt(1))+
                                               "  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",cr.getInt(3))+
                                               "  AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",cr.getInt(4))+"  AND PedLinTRZ.fdTRZNumero = "+
                                               String.format(Locale.getDefault(),"%f",cr.getFloat(5)).replace(",", ".")+"  AND PedLinTRZ.fiTRZLin  = "+String.format(Locale.getDefault(),"%d",cr.getInt(6))+
                                               "  AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%d",cr.getInt(7));
                                               
                                               Cursor  rdrTrz = db.rawQuery(sqlTRZ, new String[]{String.valueOf(cr.getString(0)), String.valueOf(cr.getString(2))});
                                               if (rdrTrz.moveToFirst()) {
                                                   do {
                                                      cLote     = rdrTrz.getString(0);
                                                      iNumLotes = iNumLotes + 1;
                                                   } while(rdrTrz.moveToNext());
                                               }
                                               rdrTrz.close();
                                               // No lot leaves "1", one lot shows its code as
                                               // LOTE(code), and several show MAS.
                                               if (iNumLotes==1) {
                                                  cTrz = "LOTE(" + cLote.trim() + ")";
                                               }else if (iNumLotes!=0) {
                                                  cTrz = "MAS";
                                               }
                            }
	                        }	    	    	       
	                        
	                            lRojo = false;
	                            // Flags a quantity whose sign does not match the document type:
	                            // positive on D, negative on V.
	                            if (pcShTipoDoc.trim().equals("D") && cr.getFloat(14)>0) {
	                                lRojo = true;
	                            }else if (pcShTipoDoc.trim().equals("V") && cr.getFloat(14)<0) {
	                                lRojo = true;
	                            }
	                            
	                            // The cost is only passed to the list when the 14th character of
	                            // the agent's VAR is "1", otherwise -1. This runs after the
	                            // totals, so they still use the real cost.
	                            if (!oAgente.getVAR().substring(13,14).trim().equals("1")) {
	                                dPreCos = -1;
	                            }
	                            
	                        oPedidosLin = new PedidosLin(cr.getString(0),cr.getInt(1),cr.getString(2),cr.getInt(3),cr.getInt(4),cr.getFloat(5),
	                        		cr.getInt(6),cr.getInt(7),cArt,iPre,cDes,cr.getString(11),cr.getString(12),dPorRen,dCan,
	                        		cr.getInt(15), cr.getFloat(16),cr.getFloat(17),cr.getString(18),cImagen,piDeciCan,piDeciPre, piDeciDto,piDeciPV,
	                        		cr.getString(19),cr.getString(20),cr.getInt(21),cr.getInt(22),cr.getInt(24),cr.getInt(23), cDesInc,cTrz,cr.getFloat(26),
	                        		cr.getFloat(27),cr.getFloat(28),cr.getFloat(29),cr.getFloat(30),cTipAAlm,cTipABas,cTipALog,cTipACom,cTipACsm, lRojo,cr.getString(38),
	                        		cr.getString(39), cr.getString(40), dPreCos);
	                       // lo incluyo en el array Lista_pedlin
	                        Lista_pedlin.add(oPedidosLin);   
	    	    	    }
	    	    	}
    	    	} while(cr.moveToNext());
    	    	cr.close();
    	    }
    	    	
                float dPorRen1 = 0f;
                // The totals hold only included lines. Zero sales with zero cost gives 0, and
                // sales with no cost gives 100, which avoids dividing by zero.
                if (pdImpCos  == 0 && pdImpVen == 0) { // si no hay coste ni venta no tengo renta
                	dPorRen1 = 0;
                } else if (pdImpCos  == 0 && pdImpVen != 0) { // no hay coste, pero hay precio de venta, renta = 100
                	dPorRen1 = 100;
                } else if (piCalculoRenta==0) { // Tanto por ciento sobre el coste
                	dPorRen1 = MdShared.Redondea(((pdImpVen - pdImpCos) * 100 / pdImpCos),2);
                } else { // Tanto por ciento sobre el importe de venta
                	dPorRen1 = MdShared.Redondea(((pdImpVen - pdImpCos) * 100 / pdImpVen),2);
                }	    	    	
	    	    	
	            // El porcentaje de rentabilidad de referencia
	            float dMaxRentaTot = oGeneral.getRenta();
	    	    // The reference for the whole document comes from the table by total sales, not by
	    	    // any single line.
	    	    if (gestorRENTA.HayTabla()) {
	    	    	dMaxRentaTot = CalMaxRenta(pdImpVen); // se sustituye la Renta general por el de la tabla 
	    	    } 
	    	    
	            // pintamos el panel de un color o de otro segun el total de la rentabilidad
	    	    if (dPorRen1>dMaxRentaTot) {
	                btDocActu.setBackgroundResource(R.drawable.degradado_verde);
	                lyIni.setBackgroundResource(R.drawable.degradado_verde);
	                lyBarra.setBackgroundResource(R.drawable.degradado_verde);
	            }
	    	    if (dPorRen1<dMaxRentaTot) {
	    	    	  btDocActu.setBackgroundResource(R.drawable.degradado_rojo);
	    	    	  lyIni.setBackgroundResource(R.drawable.degradado_rojo);
    	    	      lyBarra.setBackgroundResource(R.drawable.degradado_rojo);
	    	    }
	    	    if (dPorRen1==dMaxRentaTot) {
	                btDocActu.setBackgroundResource(R.drawable.degradado_amarillo);
	                lyIni.setBackgroundResource(R.drawable.degradado_amarillo);
	                lyBarra.setBackgroundResource(R.drawable.degradado_amarillo);
	            }	    	    
	    	    
                tvTituPie.setText("Rentabilidad : " + MdShared.fFormataVer(dPorRen1, 2));

                LinPedListAdapter adapter = new LinPedListAdapter(this,Lista_pedlin, dPorRen1,true);
                lvLinPed.setAdapter(adapter);
                // Restores the scroll position kept before the reload.
                lvLinPed.setSelectionFromTop(piPosition,piOffset);
    	    	OcultaTeclado();
    	} catch (Exception e) {
    		Toast.makeText(this, "(CalculaRentaPed()) " +e.getMessage(), Toast.LENGTH_LONG).show();  
        } 
    }
}
