package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Locale;
import jalvolix.bbdd.GestorInventaTRZ;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpImp;

public class FrmImpriEntInv extends Activity {
    
	private Agente oAgente;
	private GestorTmpImpInv gestorIMP;
	TmpImp          oTmpImp;

	private SQLiteDatabase db;
	
	private static String pcIImp,pcICod,pcIDes,pcIExi,pcIAgr,pcIRes,pcITar,pcIUnd;

    private int piDeciPre;
	private int piDeciCan;
	private int piUSUCod;
	private boolean plUSUImpPress;
	
	private float pdTOTAL,pdTOTLI;
	
	private GestorInventaTRZ gestorINVENTATRZ;
	
	private String pcVerTRZ;
	
	private String pcTipoTRZ;

	private String pcOrd;
	private String pcVal;
	private String pcAgru;
	private String pcCampos;

	private boolean plExcell = false;
	
	private String pcWTITU = "";
	/**
	 * Even slots hold a column width and odd slots hold the 1-character separator that follows it.
	 */
	private int[] piWLIN = new int[50];

	ArrayList<TmpImp> arrTmp = new ArrayList<>();
	
	private void CargaCABEBT2() {

		pcWTITU = "";
		piWLIN[0] = 0;
		piWLIN[1] = 0;
		
		// getIMP() must be at least 12 characters long, or substring(11,12) throws. The code
		// column is shown only when both flags are "1".
		if (  (this.pcICod.trim().equals("1")) &&  (this.oAgente.getIMP().substring(11,12).trim().equals("1")) ) {
			piWLIN[0] = piUSUCod;
			// The extra 4 columns fit the "/" plus the three-digit presentation appended to the
			// code in the detail lines, e.g. "A1/007".
			if  (plUSUImpPress==true) piWLIN[0] = piWLIN[0] + 4;
		}
		
		if (piWLIN[0] !=0) {
	      pcWTITU = "CODIGO";
	      // Widths above 6 pad "CODIGO", and smaller ones cut it; for example, a width of 4 gives
	      // "CODI".
	      if (piWLIN[0] > 6 ) {
	    	  pcWTITU = MdShared.RPAD(pcWTITU,piWLIN[0]);
	      } 
	      else {
	    	  pcWTITU = pcWTITU.substring(0,piWLIN[0]);
	      }
	      piWLIN[1] = 1;
	      pcWTITU = pcWTITU + " ";
		}
		
	    if (pcIDes.trim().equals("1") ) {
	      piWLIN[2] = 20;
	      pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION",piWLIN[2]);
	      piWLIN[3] = 1;
	      pcWTITU = pcWTITU + " ";
	    }

	     
	    if (pcIExi.trim().equals("1") ) {
	      piWLIN[4] = 7;
	      pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
	      piWLIN[5] = 1;
	      pcWTITU = pcWTITU + " ";
	    }
	      
	   	    
	    if (pcIAgr.trim().equals("1") ) {
	        piWLIN[6] = 4;
	        pcWTITU = pcWTITU + MdShared.RPAD("AGRU",piWLIN[6]);
	        piWLIN[7] = 1;
	        pcWTITU = pcWTITU + " ";
	     }

	     
	    if (pcIRes.trim().equals("1")) {
	        piWLIN[8] = 6;
	        pcWTITU = pcWTITU + MdShared.RPAD("RESTO ",piWLIN[8]);
	        piWLIN[9] = 1;
	        pcWTITU = pcWTITU + " ";
	     }
	      

	    if (pcITar.trim().equals("1")) {
	        piWLIN[10] = 6;
	        pcWTITU = pcWTITU + MdShared.RPAD("TARIFA",piWLIN[10]);
	        piWLIN[11] = 1;
	        pcWTITU = pcWTITU + " ";
	     }
	  
	     
	    
	    if (pcIImp.trim().equals("1")) {
	        piWLIN[12] = 7;
	        pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ",piWLIN[12]);
	        piWLIN[13] = 1;
	        pcWTITU = pcWTITU + " ";
	     }
	  
	     
	    if (pcIUnd.trim().equals("1")) {
	      piWLIN[14] = 3;
	      pcWTITU = pcWTITU + MdShared.RPAD("UND",piWLIN[14]);
	      piWLIN[15] = 1;
	      pcWTITU = pcWTITU + " ";
	    }
	      
	  
	     
	    // The detail header is always exactly 48 characters wide.
	    if (pcWTITU.length() > 48) {
	      pcWTITU = pcWTITU.substring(0,48);
	    } else {
	      pcWTITU = MdShared.RPAD(pcWTITU, 48 );
	    }

	    return;

	  }
	
	  /**
	   * This builds the 60-column header: the title, the date right-aligned to 60, and the column
	   * header cut or padded to 60. It returns false after showing the error.
	   */
	  private boolean CargaCABE1()
	  {
		  
	    boolean lRes = true;
	    

	    try {
	    	
	      gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	
	      
	      String cDato = "Fecha :" + FrmImpriEntInv.getFechaActual() + " " + FrmImpriEntInv.getHoraActual();
	      cDato = MdShared.LPAD(cDato, 60);
	       
	      gestorIMP.GrabaTmp("C", 6, "s", cDato, "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	

	      if (pcWTITU.length() > 60) {
	        pcWTITU = pcWTITU.substring(0,60);
	      } else {
	        pcWTITU = MdShared.RPAD(pcWTITU, 60);
	      }
	      
	      gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	

	    } catch (Exception e) {
	      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	      lRes = false;
	    }

	    return lRes;
	    
	  }
	  
	  
	  
	  private boolean CargaCABE2() {



	    boolean lRes = true;
	    
	    try {
	     
	      gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	

	      String cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
	      // Left-padding to 47 plus one space keeps the date line at 48 characters, the width of
	      // the header.
	      cDato = MdShared.LPAD(cDato, 47) + " ";
	      
	      gestorIMP.GrabaTmp("C", 6, "s", cDato, "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	
	      
	      if (pcWTITU.length() > 48) {
	        pcWTITU = pcWTITU.substring(0,48);
	      } else {
	        pcWTITU = MdShared.RPAD(pcWTITU, 48);
	      }
	      
	      gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	
	      

	    } catch (Exception e) {
	      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	      lRes = false;
	    }

	    return lRes;
	  }
	  
	  
	  private boolean CargaCUERPO1()
	  {
		  boolean lRes = true;
	    
	    String cQuery;
	    String cOrden = "ORDER BY A.fcArtCodigo, A.fiArtPrese";
	    int iPress;
	 	
	    // "2" sorts by name, "3" by family and subfamily, and "4" by fiInv_Ind; any other value
	    // keeps code order.
	    if (pcOrd.trim().equals("2")) {
	      
	      if ( oAgente.getNomArt().trim().equals("1") ) {
	        cOrden = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
	      } else {
	        cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
	      }
	      
	     } else if (pcOrd.trim().equals("3") ) {
	      cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
	     }  else if (pcOrd.trim().equals("4") ) {
	    	 cOrden ="ORDER BY fiInv_Ind";
		 }
	    

	    int iNum = 0;
	    String cCod = "";
	    String cDes = "";
	    String cRes = "";
	    float dUnd = 0;
	    float dCan = 0 ;
	    float dUndAlm =0;
	    String cTipoArt = "";
	    float dUndCom = 0;
	    float dUndLog = 0;
	    float dMulti = 0;
	  	    
	    float dTari = 0;

	    float dDivi = 0;
	    float dAgru = 0;
    	float dResto = 0;
	    String cCan = "";
	    String cUnd = "";
	    String cAgru = "";
	    String cResto = "";
	    String cTar = "";
	    String cImp = "";
	    String cHayTRZ = "";
	    
	    
	    
	    try {
	    
	    cQuery = "SELECT A.fcArtDes, A.fcArtRes," + 
				" A.fcArtTrz, A.fcArtTipArt," + 
				" B.fcInvArti,  B.fiInvPress," + 
				" B.fdInvUnd,   B.fdInvCan," + 
				" A.fdArtMult,  A.fdArtUndCsm," +  
				" A.fdArtUndCom, A.fdArtUndLog," + 
				" A.fdArtUndAlm," + 
				" A.fiArtAgAlm, A.fiArtAgBas," +
				" A.fiArtAgLog, A.fiArtAgCom," +
	    		" A.fiArtAgCsM,"+ 
	    		" A.fdArtTar1, A.fdArtTar2," + 
				" A.fdArtTar3, A.fdArtTar4," + 
				" A.fdArtTar5, A.fdArtTar6,"+
				" C.fcArtImgFich as Img" +
	    		" FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti" + 
				" AND A.fiArtPrese = B.fiInvPress)" + 
				" LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese" + 
				" AND C.fcArtImgPredet=1" +
				" " + cOrden;
	    
	    
	     
	     // Reads go by position in the SELECT list (0 description, 1 short name, 3 article type, 4
	     // code, 5 presentation, 6 units, 7 quantity, 8 multiplier, 10-12 unit factors, 18-23 the
	     // six rates), so any change to the column list must renumber these reads.
	     Cursor rdr = db.rawQuery(cQuery, null);
         if  (rdr.moveToFirst()) {
      	        
               
	      		while (true) {
	      			
	      		  cCod =         rdr.getString(4);   
	              iPress =       rdr.getInt(5);        
	              cDes =         rdr.getString(0);   
	              cRes =         rdr.getString(1);   
	              
	              
	              dMulti =         rdr.getFloat(8);  
	              dUndCom =        rdr.getFloat(10);
	              dUndLog =        rdr.getFloat(11);
	              dUndAlm =        rdr.getFloat(12);
	              cTipoArt =       rdr.getString(3);
	              
	              dTari = 0;
	              
	              float dTar1 =       rdr.getFloat(18);
	              float dTar2 =       rdr.getFloat(19);
	              float dTar3 =       rdr.getFloat(20);
	              float dTar4 =       rdr.getFloat(21);
	              float dTar5 =       rdr.getFloat(22);
	              float dTar6 =       rdr.getFloat(23);
	              
	              
	              dCan =       rdr.getFloat(7);
	              dUnd =       rdr.getFloat(6);
	              
	              boolean lNeg = false;
	              
	              String cNeg = "0";
	              
	              // A zero multiplier, or article type "2", is forced to 1. Type "2" also skips
	              // grouping entirely, so its group count and remainder stay 0.
	              if ((dMulti == 0) || (cTipoArt.trim().equals("2")) ) dMulti = 1;
	              
	              dAgru = 0;
	              dResto = 0;
	              dDivi = 0;
	              
	              cHayTRZ = "0"; 
	              
	              
	              // Split the quantity into whole groups of the chosen unit and a remainder
	              if (!cTipoArt.trim().equals("2")) {           
	              
	              // The divisor is a chained product of unit factors. For example, multiplier 1
	              // with a commercial factor of 12 gives 12 for "Comercial". If pcAgru matches
	              // none of the four names, the divisor stays 0 and no grouping is done.
	              if (pcAgru.trim().equals("Consumo"))    dDivi = dMulti;
		          if (pcAgru.trim().equals("Comercial"))  dDivi = dMulti * dUndCom;
		          if (pcAgru.trim().equals("Logistica"))  dDivi = dMulti * dUndCom * dUndLog;
		          if (pcAgru.trim().equals("Almacenaje")) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
	             
	              // Grouping works on the absolute quantity and restores the sign afterwards. For
	              // example, with a divisor of 12, 30 gives 2 groups and 6 left over, and -30
	              // gives -2 groups and -6 left over.
	              if (dDivi !=0) {
		        	 if (dCan < 0 ) {
		        		 lNeg = true;
		        		 dCan = 0- dCan;
		        	 }
		        	 dAgru = Trunca(0, dCan / dDivi);
		        	 dResto = dCan % dDivi;
		        	 if (lNeg) {
		        	   dCan= 0-dCan;
		        	   dAgru = 0- dAgru;
		        	   dResto = 0- dResto;
		        	 }
	              }
	              }
	 	          
	 	         if (pcVal.trim().equals("Tarifa-1"))     dTari = dTar1;
	 	         if (pcVal.trim().equals("Tarifa-2"))     dTari = dTar2;
	 	         if (pcVal.trim().equals("Tarifa-3"))     dTari = dTar3;
	 	         if (pcVal.trim().equals("Tarifa-4"))     dTari = dTar4;
	 	         if (pcVal.trim().equals("Tarifa-5"))     dTari = dTar5;
	 	         if (pcVal.trim().equals("Tarifa-6"))     dTari = dTar6;
	 	         
	 	         
	 	         // The amount is rounded to 2 decimals before it is added, so the total matches
	 	         // the sum of the printed amounts. An unmatched pcVal leaves the rate and the
	 	         // amount at 0.
	 	         float dImp = MdShared.Redondea(dCan * dTari, 2);
	 	         
	 	         // These totals are never reset in this method and keep accumulating across calls.
	 	         this.pdTOTAL += dImp;
	 	         this.pdTOTLI += 1;
	 	        	 	         
                 // Lot lookup runs only when pcVerTRZ is "1" and pcTipoTRZ is not "0", the same
                 // condition that guards the lot detail below.
                 if ( (this.pcVerTRZ.trim().equals("1")) && (!this.pcTipoTRZ.trim().equals("0")) ) {
				  	    if (gestorINVENTATRZ.HayTRZ(cCod, iPress) ) cHayTRZ = "1";
				 }
             	                  
	 	         cCan = MdShared.fFormataVer(dCan,this.piDeciCan);
	 	         cUnd = MdShared.fFormataVer(dUnd,0);
	 	         cAgru = MdShared.fFormataVer(dAgru,0);
				 // The remainder is printed only when there is at least one whole group. For
				 // example, 6 units with a divisor of 12 print 0 groups and 0 left over.
				 if (dAgru==0) dResto = 0;
				 cResto = MdShared.fFormataVer(dResto,this.piDeciCan);
				 cTar = MdShared.fFormataVer(dTari,this.piDeciPre);
				 cImp = MdShared.fFormataVer(dImp,2);
				 
				 // When short names are enabled and one is present, it replaces the description,
				 // matching the sort by short name chosen above.
				 if ( ( oAgente.getNomArt().trim().equals("1")) && (! cRes.trim().equals("")) ) cDes = cRes;             
                 
				 if (lNeg) cNeg = "1";
				 
				 // Lot rows share this counter, so they are numbered straight after their article
				 // line.
				 iNum = iNum +1;
                 
				 gestorIMP.GrabaTmp("L", iNum, "",  "", cCod + "/" + String.format(Locale.getDefault(),"%03d",iPress), cDes, cRes, 
								  cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp,(int) dAgru,piDeciCan,pcAgru );

				 // The copy for the Excel export is kept in arrTmp only when plExcell is set.
				 if (plExcell) { // Excel
                     oTmpImp = new TmpImp(0, "L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(),"%03d",iPress), cDes, cRes, 
							 cCan, cUnd, cAgru, cResto, cTar, cImp, dImp, BuscarEAN(cCod, iPress));
                     arrTmp.add(oTmpImp);
                 } // Excel
                 
                 if ( (pcVerTRZ.trim().equals("1")) && (! pcTipoTRZ.trim().equals("0") ) ) {
                	        
                	        // The code is bound as a parameter; the presentation is an int and is
                	        // concatenated directly.
                	        cQuery = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + Integer.toString(iPress);
                	         
                	        Cursor rdr2 = db.rawQuery(cQuery, new String[]{cCod});
                            if  (rdr2.moveToFirst()) {
                            	while (true) {
                            		
                            		iNum = iNum + 1;
               	  	              
                         	          dAgru = 0;
                         	          dResto = 0;
                         	          dDivi = 0;
           
	               	                  // InvTRZ is read with SELECT *, so these positions (4 units,
	               	                  // 6 quantity, 7-11 lot and dates) follow that table's column
	               	                  // order.
	               	                  dCan =       rdr2.getFloat(6);
	              	                  dUnd =       rdr2.getFloat(4);
	              	                  
	              	                  lNeg = false;
	              	                  
	              	                  // Lot rows reuse the article's multiplier and unit factors,
	              	                  // so they are grouped the same way.
	              	                  if ( ! cTipoArt.trim().equals("2")) {
	              	                  if (pcAgru.trim().equals("Consumo"))    dDivi = dMulti;
	          		                  if (pcAgru.trim().equals("Comercial"))  dDivi = dMulti * dUndCom;
	          		                  if (pcAgru.trim().equals("Logistica"))  dDivi = dMulti * dUndCom * dUndLog;
	          		                  if (pcAgru.trim().equals("Almacenaje")) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
	             
	              	                  if (dDivi !=0) {
	          		                 if (dCan < 0 ) {
	          		        		    lNeg = true;
	          		        		    dCan = 0- dCan;
	          		                 }
	          		                 dAgru = Trunca(0, dCan / dDivi);
	          		                 dResto = dCan % dDivi;
	          		                 if (lNeg) {
	          		        	       dCan= 0-dCan;
	          		        		   dAgru = 0- dAgru;
	          		        		   dResto = 0- dResto;
	          		        		 }
	              	                  }
	              	                  }
	 	            
	              	                 cCan = MdShared.fFormataVer(dCan,this.piDeciCan);
	                 	             cUnd = MdShared.fFormataVer(dUnd,0);
	                 	             cAgru = MdShared.fFormataVer(dAgru,0);
	                 				 if (dAgru==0) dResto = 0;
	                 				 cResto = MdShared.fFormataVer(dResto,this.piDeciCan);

	                 				 
	                 				 String cLote = rdr2.getString(7);
	                 	    		 String cFecCad = rdr2.getString(8);
	                 	    		 String cFecCon = rdr2.getString(9);
	                 	    		 String cFecEnv = rdr2.getString(10);
	                 	    		 String cFecFab = rdr2.getString(11);
	              
	                 	    		 // Lot rows carry the remainder in the numeric amount slot and
	                 	    		 // the dates in the rate and amount columns. cNeg here is
	                 	    		 // still the article line's value.
	                 	    		 gestorIMP.GrabaTmp("L", iNum, "TZ",  cLote, cFecCad, cFecCon, "", cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab,"", pcCampos, cTipoArt,cNeg, dResto,(int) dAgru,piDeciCan,pcAgru );
                 	    		 
  								if (plExcell) { // Excel
                                    oTmpImp = new TmpImp(0, "L", iNum,"TZ", cLote, cFecCad, cFecCon, "", 
                 			                    cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, 0.0f,"");
                 			                    arrTmp.add(oTmpImp);
                                } // Excel
                                
                                if (! rdr2.moveToNext()) break;
                 	    		 
                            	}
                            } // MoveToFirst
           
                            rdr2.close();
                 }
              
	 	          
	              if (!rdr.moveToNext()) break;  
	      		
	          } // Del While
           	  
           	  
	          } // MoveToFirst
         
           rdr.close();

    	   // A count of 0 means the query returned no inventory lines.
    	   if (iNum == 0) {
    	      AvisoSale("Listado entrada inventario","No existen datos en las acotaciones","");
    	   }
	    	    
	    } catch (Exception e) {
	        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	        lRes = false;
	    }

	    return lRes;
	  }
	  
	  
}
