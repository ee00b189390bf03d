/*
 * Reads and writes client records in a SQLite connection supplied at construction, and derives
 * credit-risk, calendar and promotion facts from the CLIENTES table and related tables. Every
 * method runs its own query through rawQuery on that shared connection and walks the resulting
 * cursor, so calls need no particular order. Exact-match lookups first pass the client code
 * through MdShared.LPAD with width 10, while other lookups trim both the column and the argument.
 * The risk checks join order headers with their tax lines, and pending collection items with their
 * collected amounts. New clients get their index from the current maximum plus one before the
 * insert.
 */
package jalvolix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jalvolix.beans.Cliente;
import jalvolix.beans.MdShared;
import jalvolix.beans.VinClases;

public class GestorCliente {

    /**
     * The one connection every method queries; it is never opened or closed here, so it must stay
     * open for as long as this object is used.
     */
    private SQLiteDatabase bd;
    
    public GestorCliente( SQLiteDatabase bd ) {
        this.bd = bd;
    }

    /**
     * Returns the first CLIENTES row for the code and address number, mapping columns 0 to 69 by
     * position into Cliente, or null when no row matches. Because SELECT * is read by index, the
     * constructor arguments depend on the table's column order; adding or reordering a column
     * shifts every later value.
     */
    public Cliente leeCliente(String cCodigo, String cDE){
        Cliente cliente;
        // The padded value is compared with fcCliCod as stored, unlike the methods that apply TRIM
        // to the column.
        cCodigo=MdShared.LPAD(cCodigo, 10);
        // cDE is concatenated into the SQL rather than bound, so any value MdShared.isNumerico
        // rejects is replaced with 000 first.
        if(!MdShared.isNumerico(cDE,0)) cDE="000";
        String cQuery = "Select * From CLIENTES where fcCliCod = ? and fiCliDE = "+cDE;
        Cursor crCLI = bd.rawQuery(cQuery, new String[]{cCodigo});
        if (crCLI.moveToFirst()) {
        	cliente = new Cliente
        			(crCLI.getInt(0), 	    crCLI.getString(1),   crCLI.getInt(2), 	    crCLI.getString(3),
        			 crCLI.getString(4),    crCLI.getString(5),   crCLI.getString(6),	crCLI.getString(7), 
        			 crCLI.getString(8), 	crCLI.getString(9),   crCLI.getString(10),  crCLI.getString(11), 
        			 crCLI.getString(12),	crCLI.getString(13),  crCLI.getInt(14),   	crCLI.getInt(15), 
        			 crCLI.getInt(16), 		crCLI.getInt(17),     crCLI.getInt(18), 	crCLI.getString(19),
        			 crCLI.getInt(20), 		crCLI.getInt(21),     crCLI.getFloat(22),   crCLI.getFloat(23), 
        			 crCLI.getString(24),	crCLI.getString(25),  crCLI.getInt(26),  	crCLI.getInt(27), 
        			 crCLI.getInt(28), 		crCLI.getInt(29),     crCLI.getString(30),	crCLI.getFloat(31), 
        			 crCLI.getFloat(32),	crCLI.getInt(33),     crCLI.getInt(34), 	crCLI.getInt(35), 
        			 crCLI.getString(36),	crCLI.getFloat(37), crCLI.getFloat(38),	crCLI.getInt(39),
        			 
        			 crCLI.getInt(40),	crCLI.getInt(41),   crCLI.getFloat(42),	crCLI.getInt(43),
        			 crCLI.getString(44),   crCLI.getString(45),	crCLI.getString(46), 	crCLI.getString(47),
        			 crCLI.getInt(48),crCLI.getString(49),crCLI.getFloat(50),crCLI.getFloat(51),
        			 crCLI.getFloat(52), 	crCLI.getFloat(53),   crCLI.getFloat(54),   crCLI.getFloat(55),
        			 crCLI.getFloat(56),   crCLI.getFloat(57),   crCLI.getFloat(58),   crCLI.getFloat(59),
        			 crCLI.getFloat(60),   crCLI.getFloat(61),   crCLI.getFloat(62),   crCLI.getFloat(63),
        			 crCLI.getString(64),crCLI.getString(65),crCLI.getString(66),crCLI.getString(67),
        			 crCLI.getFloat(68),crCLI.getString(69));
        	crCLI.close(); 
        	return cliente;
          } else {crCLI.close(); return null;}	
    }
    
    /**
     * Returns fcDiasCie for the client and address. It falls back to "0000000" when no row exists,
     * the value is null or blank, or the query throws. If several rows match, the loop keeps the
     * last one.
     */
    public String DiasCierre(String cCodigo, int iDE){
       String cRes="";
       Cursor crDE; 
       // TRIM on the column plus trim() on the argument makes the match ignore padding on either
       // side.
       final String cQuery = "SELECT fcDiasCie FROM CLIENTES WHERE TRIM(fcCliCod) = ? AND fiCliDE = "+iDE;
       
       try {
		crDE = bd.rawQuery(cQuery, new String[]{cCodigo.trim()});
        while (crDE.moveToNext()) {
        		cRes=crDE.getString(0);
        		// A null column maps to the default here; a blank string is caught after the loop.
        		if(cRes==null) cRes = "0000000";
        }
        crDE.close();
       } catch (Exception e) {
        System.err.println("Error occured: " + e.getMessage());
        e.printStackTrace();
       }
       // One check covers three cases: no rows, a blank stored value, and the error path.
       if(cRes.trim().equals("")) cRes="0000000";
	   return cRes;
    }
    
    /**
     * Same flow as DiasCierre, but it reads fcDiasRep and its default is "1111111".
     */
    public String DiasReparto(String cCodigo, int iDE){
        Cursor crDE; 
        String cRes = "";
        final String cQuery = "SELECT fcDiasRep FROM CLIENTES WHERE TRIM(fcCliCod) = ? AND fiCliDE = "+iDE;
        
        try {
 		crDE = bd.rawQuery(cQuery, new String[]{cCodigo.trim()});
         while (crDE.moveToNext()) {
         		cRes=crDE.getString(0);
         		if(cRes==null) cRes = "1111111";
         }
         crDE.close();
        } catch (Exception e) {
         System.err.println("Error occured: " + e.getMessage());
         e.printStackTrace();
        }
        if(cRes.trim().equals("")) cRes="1111111";
 	   return cRes;
     }

    
    /**
     * Returns an exclusion key for the client's loyalty level, or "" when none applies. It reads
     * fiCliFide, then looks for a date-valid PromExt row with fiPromOrden 12 for that level or for
     * level 0. If one exists, it builds the key and returns it only when PromocionesExc has no
     * matching row for this client and address. cFecha must be laid out as dd/MM/yyyy; shorter
     * text makes substring throw StringIndexOutOfBoundsException.
     */
    public String Fidelizacion(String cCodigo, int iDE, String cFecha){
        	int iFide = 0; int iNum=0;
        	
        	String cClave = ""; String cCodigo1 = cCodigo;
        	
        	cCodigo1 = MdShared.LPAD(cCodigo1, 10); String cAno = cFecha.trim().substring(6, 10);   String cFechaTrim = cFecha.trim();
        	// Reorders the date to year-month-day so it compares as text with the stored range:
        	// "DD/MM/YYYY" becomes "YYYYMMDD".
        	final Integer iCero = 0; String cDia     = cFechaTrim.substring(0, 2); String cMes = cFecha.trim().substring(3, 5); String cFecha1 = cAno + cMes + cDia;
    		cCodigo1 = MdShared.LPAD(cCodigo1, 10);
        	
        	String cQuery = "Select fiCliFide From CLIENTES where fcCliCod = ? and fiCliDE = " + iDE;
    		Cursor crDE = bd.rawQuery(cQuery, new String[]{cCodigo1});
            // With no row iFide stays 0, so the promotion lookup is skipped and "" is returned.
            if (crDE.moveToFirst()) {
            	iFide = crDE.getInt(0);
            }
            crDE.close(); 

    		if( iFide != 0 ){
    			// Rows with fcPromFecha '0' match on any date; rows with '1' match only when
    			// cFecha1 falls between ffPromFechaIni and ffPromFechaFin, inclusive.
    			String cQ = "SELECT fcPromArticulo FROM PromExt WHERE (PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= ?    AND PromExt.ffPromFechaFin >= ?)) AND ";
    			// %3d pads the level with spaces, for example 5 becomes "  5"; SQLite ignores the
    			// spaces and compares the number.
    			cQ = cQ + "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = "+String.format(Locale.getDefault(),"%3d",iFide)+") AND ";
                cQ = cQ + "(PromExt.fiPromOrden = "+12+")";
    			
                Cursor cr1 = bd.rawQuery(cQ, new String[]{cFecha1, cFecha1});
                // Only whether such a promotion exists matters; fcPromArticulo itself is never
                // read.
                if ( cr1.moveToFirst() ) {
   
                	// Exclusion key built from zeroed fields plus the client's loyalty level
                	String lcClaEx = MdShared.LPAD("",15) + 
                			         String.format(Locale.getDefault(),"%04d", iCero ) +
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%04d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         MdShared.LPAD("",10) + 
                			         String.format(Locale.getDefault(),"%04d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero ) + "   " + 
                			         String.format(Locale.getDefault(),"%03d", iFide ) + 
                			         String.format(Locale.getDefault(),"%03d", iCero );
                	
                	// The stored key carries a leading 'C' that the returned key lacks. The client
                	// code is padded again to width 15 for fcPromExcCodigo.
                	String cQuery1 = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'C"+ lcClaEx+"' AND PromocionesExc.fcPromExcCodigo = ? AND PromocionesExc.fiPromExcDirEnvio = "+iDE;
                	Cursor cursor = bd.rawQuery(cQuery1, new String[]{MdShared.LPAD(cCodigo1,15)});
                	if (cursor.moveToFirst()){
                		// Counts the exclusion rows; any count above zero means the client is
                		// excluded and cClave stays "".
                		do { iNum=iNum+1; } while(cursor.moveToNext());
                	}
                	cursor.close();
                	
                	if ( iNum==0 ) cClave = lcClaEx;
                }
                cr1.close();
    		}
    		return cClave;  
     }

    /**
     * Returns true when at least one Vinclases row of type 'CLI' links the trimmed code, fiVClaMas
     * equal to iPres, and the trimmed class. A null cClase is sent as the text "null" by
     * String.valueOf.
     */
    public boolean TieneClase(String cCod, int iPres, String cClase){
    	boolean lEntra = false;
    	String cQuery ="Select * from Vinclases  where fcVClaTipo = 'CLI'  and TRIM(fcVClaCodigo) = ? and fiVClaMas = "+iPres+" and trim(fcVClaClase) = ?";
    	Cursor cur    = bd.rawQuery(cQuery, new String[]{cCod.trim(), String.valueOf(cClase)});
    	if (cur.moveToFirst()){lEntra=true;}
    	cur.close(); 
    	return lEntra;
    }
    
    
    /**
     * Same pattern as leeCliente, but it reads ORDENBAJA matched on fcBajCliente and fiBajDE. Only
     * columns 0 to 7 go into the short Cliente constructor; later columns are ignored.
     */
    public Cliente leeClienteBaja(String cCodigo, String cDE){
        Cliente cliente;
        cCodigo=MdShared.LPAD(cCodigo, 10);
        if(!MdShared.isNumerico(cDE,0)) cDE="000";
        String cQuery = "Select * From ORDENBAJA where fcBajCliente = ? and fiBajDE = "+cDE;
        Cursor crCLI = bd.rawQuery(cQuery, new String[]{cCodigo});
        if (crCLI.moveToFirst()) {
        	cliente = new Cliente
        			(crCLI.getInt(0), 	    crCLI.getString(1),   crCLI.getInt(2), 	    crCLI.getString(3),
        			 crCLI.getString(4),    crCLI.getString(5),   crCLI.getString(6),	crCLI.getString(7));
        	crCLI.close(); 
        	return cliente;
          } else {crCLI.close(); return null;}	
    }
    
    /**
     * Returns true as soon as any CLIENTES row for the padded code has a nonzero fiCliDE. A client
     * with only address 0, or with no rows, gives false.
     */
    public boolean TieneDE(String cCodigo){
        	boolean lRes = false;
        	String cQuery = "Select fiCliDE From CLIENTES where fcCliCod = ?";
        	Cursor crDE = bd.rawQuery(cQuery, new String[]{MdShared.LPAD(cCodigo, 10)});
            while (crDE.moveToNext()) {
            	 if ( crDE.getInt(0)!=0 ){
            		 lRes = true;
            	     break;
            	 }
            }
            crDE.close(); 
            return lRes;
    }
    
    /**
     * Counts the client's sale documents ('V') for this address and cDos that are not fully paid.
     * Documents marked 'Anulado   ' or 'Nota Entrega' are skipped. Each document's total is the
     * sum of its PedidosIVA base, VAT and surcharge lines plus the header's fdFinImp and
     * fdFinCiva. An Albaran counts only when cRieAlbDoc is "1", a Pedido only when cRiePedDoc is
     * "1", and any other type always counts.
     */
    public int DocHechosPend(String cCliente , int iDE, String cPedActual, String cDos, 
    		             String cRieAlbDoc, String cRiePedDoc){

    	int iDocPend=0;
    	String cQuery; 
    	String[] cArgs;
    	
    	// With a blank cPedActual, only rows with an empty fcPedido are excluded. Otherwise rows
    	// whose fcPedido equals cPedActual are left out, and empty ones are kept.
    	boolean lPedVacio = cPedActual.trim().equals("");
    	int iCol =0;
    	if ( lPedVacio ) {
    	   // The text comparisons are exact, including the trailing spaces in 'Anulado   '.
    	   cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc, fdPagado, fdFinImp, fdFinCiva "+
   			        "FROM PedidosCab "+
   			        "WHERE PedidosCab.fcDocDoc <> 'Anulado   ' AND PedidosCab.fcDocDoc <> 'Nota Entrega' AND PedidosCab.fcPedido <> '' AND PedidosCab.fcCliente = ? "+
   			        "AND PedidosCab.fiDE = "+String.format(Locale.getDefault(),"%d",iDE)+" AND PedidosCab.fcDos = ?";
    	   cArgs = new String[]{String.valueOf(cCliente), String.valueOf(cDos)};
    	} else {
    	   cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc, fdPagado, fdFinImp, fdFinCiva "+
	   		        "FROM PedidosCab "+
	   		        "WHERE PedidosCab.fcDocDoc <> 'Anulado   ' AND PedidosCab.fcDocDoc <> 'Nota Entrega' "+
					"AND PedidosCab.fcPedido <> ? AND  PedidosCab.fcCliente = ? "+
					"AND PedidosCab.fiDE = "+String.format(Locale.getDefault(),"%d",iDE)+" AND PedidosCab.fcDos = ?";
    	   cArgs = new String[]{cPedActual, String.valueOf(cCliente), String.valueOf(cDos)};
    	}
		Cursor crDE = bd.rawQuery(cQuery, cArgs);
		while (crDE.moveToNext()){
			
			// Indexes follow the SELECT list: 7 is fcDocDoc, 8 fcTipoDoc, 9 fdPagado, 10 fdFinImp
			// and 11 fdFinCiva.
			String cDocDoc = crDE.getString(7); String cTipoDoc = crDE.getString(8);
			
			float dTotal=0;
			String cPedido = crDE.getString(iCol);
			// The header key parts are inlined in their formats: for example year 2024 gives
			// "2024", terminal 3 gives "03", and number 125 gives "125.000000" through %f. The
			// replace turns a locale decimal comma into a point so SQLite reads a number.
			cQuery = "SELECT fdIvBas, fdIvCiva, fdIvCreq "+
				     "FROM PedidosIVA "+
					 "WHERE PedidosIVA.fcIvPed = ? AND "+
				     "PedidosIVA.fiIvEje = "  +String.format(Locale.getDefault(), "%04d", crDE.getInt(1))+" AND "+
					 "PedidosIVA.fcIvSer = ? AND "+
					 "PedidosIVA.fiIvCen = "  +String.format(Locale.getDefault(), "%d", crDE.getInt(3))+" AND "+
					 "PedidosIVA.fiIvTer = "  +String.format(Locale.getDefault(), "%02d", crDE.getInt(4))+" AND "+
					 "PedidosIVA.fdIvNum = "  +String.format(Locale.getDefault(), "%f", crDE.getFloat(5)).replace(",",".");
			Cursor crIV = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(crDE.getString(2))});
			while (crIV.moveToNext())
				dTotal = dTotal+crIV.getFloat(0)+crIV.getFloat(1)+crIV.getFloat(2);
			crIV.close();
			
			// Tax-line total plus the header's two extra amounts, compared with the amount paid
			// below.
			float dTotal1= dTotal+crDE.getFloat(10)+crDE.getFloat(11); 
			float dPagado=crDE.getFloat(9);  
			
			// Compares whole cents to absorb float noise. A total of 100.004 and a payment of
			// 100.0 both round to 10000, so the document counts as paid. Documents with a zero
			// total never count.
			if ( cTipoDoc.trim().equals("V") && dTotal1!=0 && Math.round(dTotal1*100) != Math.round(dPagado*100) ) {
				 
			   if      ( cDocDoc.trim().equals("Albaran") && cRieAlbDoc.trim().equals("1") ) iDocPend++;
			   else if ( cDocDoc.trim().equals("Pedido") && cRiePedDoc.trim().equals("1") )  iDocPend++;
			   else if ( !cDocDoc.trim().equals("Albaran") && !cDocDoc.trim().equals("Pedido") ) iDocPend++;
			   
			}
			
	       iCol =0;
		}
		crDE.close(); 
		return iDocPend;
    }
    
    
    
    /**
     * Sums fdCobCobrado over every Cobros row whose code equals cCod exactly, with no padding or
     * trimming. Gives 0 when there are none.
     */
    public float RiesCobrado(String cCod){
    	float dRes = 0;
    	String cQuery = "SELECT fdCobCobrado FROM Cobros WHERE fcCobCod = ?";
    	    Cursor crIV = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
			while (crIV.moveToNext()) {
				dRes = dRes + crIV.getFloat(0);
			}
			crIV.close();
			return dRes;
    }
    
 
    /**
     * Whole days from fecha1 to fecha2, measured in local time. Each instant is shifted by the
     * default zone's offset at that instant. Across a spring-forward night, two local midnights
     * are 23 hours apart; the offsets differ by one hour and restore 24, giving 1 instead of 0.
     * convert truncates, so partial days drop and an earlier fecha2 gives a negative count.
     */
    public static int numeroDiasEntreDosFechas( Date fecha1, Date fecha2 ) {
	    final long startTime = fecha1.getTime() + TimeZone.getDefault().getOffset(fecha1.getTime());
	    final long endTime   = fecha2.getTime() + TimeZone.getDefault().getOffset(fecha2.getTime());
	    long diffTime = endTime - startTime;
	    return (int)TimeUnit.DAYS.convert( diffTime, TimeUnit.MILLISECONDS );
	}
    
    /**
     * Returns true when any pending collection item for the client still has money owed and a due
     * date more than iMaxDias days before cFecha. An iMaxDias of 0 or less turns the check off. A
     * row that throws is skipped after a Toast on acc, so an error needs a thread with a Looper,
     * such as the main thread.
     */
    public boolean RiesDias(String cCod, String cFecha, int iMaxDias, Activity acc){
    	boolean lExceDias=false;
    	
    	float dHAB=0; 
    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    	String cQuery = "SELECT Pcob.fcPcoFeV, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum,"+
		                " Pcob.fiPcoVto, Pcob.fcPcoDocum, Pcob.fdPcoDeb, Pcob.fdPcoHab   FROM Pcob  WHERE fcPcoCod = ?";
		

			Cursor crIV = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
			while (crIV.moveToNext()){
				
				// fcPcoFeV is cut as year 0-4, month 4-6 and day 6-8 below. Null or blank dates
				// skip the row entirely.
				String cChafe = crIV.getString(0); 
				if ( cChafe != null && !cChafe.trim().equals("") ){
				 try {		

				   float dDEB = crIV.getFloat(8);   
				   dHAB = crIV.getFloat(9);

				   // Selects the collections of this exact item by year, series, centre, terminal,
				   // number, due number and document, using the same inline formats as
				   // DocHechosPend.
				   final String cQuery2 = "SELECT * FROM Cobros WHERE fcCobCod = ? AND fiCobEje = "+String.format(Locale.getDefault(), "%04d", crIV.getInt(1))+" AND fcCobSer = ? AND "+
   				                       "fiCobCen = "+String.format(Locale.getDefault(), "%d", crIV.getInt(3))+" AND fiCobTer = "+String.format(Locale.getDefault(), "%02d", crIV.getInt(4))+" AND "+
			                            "fdCobNum = "+String.format(Locale.getDefault(), "%f", crIV.getFloat(5)).replace(",",".")+" AND fiCobVto = "+String.format(Locale.getDefault(), "%02d", crIV.getInt(6))+" AND "+
   				                       "fcCobDocum = ?";
		        	float dCob=0; float dEfe=0;
		        	
		        	final Cursor rdr2 = bd.rawQuery( cQuery2, new String[]{String.valueOf(cCod), String.valueOf(crIV.getString(2)), String.valueOf(crIV.getString(7))} );
			    
		        	     if(rdr2.moveToFirst()) {
			            	for(; !rdr2.isAfterLast(); rdr2.moveToNext()) {
					            // Column 12 of Cobros is read by position, so a change in that
					            // table's column order changes this sum.
					            dCob = dCob + rdr2.getFloat(12); 
					            dEfe = dEfe + rdr2.getFloat(13);			
					        }
			            }
			            rdr2.close();
			            // dPen comes from two MdShared.bResta steps: first on the debit and
			            // credit, then on that result and the collected total. Only a positive
			            // result is treated as still owed.
			            float dPen = MdShared.bResta(dDEB, dHAB);
			            dPen = MdShared.bResta(dPen, dCob);
			             
			            if( dPen!=0 && dPen>0 ){
			            	// Rebuilds "YYYYMMDD" as "DD/MM/YYYY" so the same sdf pattern parses
			            	// both dates.
			            	cChafe = cChafe.substring(6,8) + "/" + cChafe.substring(4,6) + "/" + cChafe.substring(0,4); 
			            	int iDias = numeroDiasEntreDosFechas(sdf.parse(cChafe), sdf.parse(cFecha)); 
			                // With iMaxDias 30, a gap of 45 days sets the flag, and exactly 30
			                // does not. Once set, the flag stays true while the loop finishes the
			                // remaining rows.
			                if ( iMaxDias < iDias && iMaxDias>0 ) lExceDias=true;	
		                }	 
		                		     
				   } catch (Exception e) {
			                                   Toast.makeText(acc, e.getMessage(), Toast.LENGTH_LONG).show();
		           }
				}				 	
			} 
			crIV.close();
			return lExceDias;
    }
    
            
    /**
     * Matches on code alone, whatever the address, and maps only columns 0 to 63 into the
     * 64-argument constructor. Which row comes first when a client has several addresses is not
     * fixed by the query.
     */
    public Cliente BuscarCliente(String cCodigo){
           Cliente cliente;
           cCodigo = MdShared.LPAD(cCodigo, 10);
           String cQuery = "Select * From CLIENTES where fcCliCod = ?";
           Cursor crCLI = bd.rawQuery(cQuery, new String[]{cCodigo});
           if (crCLI.moveToFirst()) {
        	cliente = new Cliente
        			(crCLI.getInt(0), 	    crCLI.getString(1),   crCLI.getInt(2), 	    crCLI.getString(3),
        			 crCLI.getString(4),    crCLI.getString(5),   crCLI.getString(6),	crCLI.getString(7), 
        			 crCLI.getString(8), 	crCLI.getString(9),   crCLI.getString(10),  crCLI.getString(11), 
        			 crCLI.getString(12),	crCLI.getString(13),  crCLI.getInt(14),   	crCLI.getInt(15), 
        			 crCLI.getInt(16), 		crCLI.getInt(17),     crCLI.getInt(18), 	crCLI.getString(19),
        			 crCLI.getInt(20), 		crCLI.getInt(21),     crCLI.getFloat(22),   crCLI.getFloat(23), 
        			 crCLI.getString(24),	crCLI.getString(25),  crCLI.getInt(26),  	crCLI.getInt(27), 
        			 crCLI.getInt(28), 		crCLI.getInt(29),     crCLI.getString(30),	crCLI.getFloat(31), 
        			 crCLI.getFloat(32),	crCLI.getInt(33),     crCLI.getInt(34), 	crCLI.getInt(35), 
        			 crCLI.getString(36),	crCLI.getFloat(37), crCLI.getFloat(38),	crCLI.getInt(39),
        			 
        			 crCLI.getInt(40),	crCLI.getInt(41),   crCLI.getFloat(42),	crCLI.getInt(43),
        			 crCLI.getString(44),   crCLI.getString(45),	crCLI.getString(46), 	crCLI.getString(47),
        			 crCLI.getInt(48),crCLI.getString(49),crCLI.getFloat(50),crCLI.getFloat(51),
        			 crCLI.getFloat(52), 	crCLI.getFloat(53),   crCLI.getFloat(54),   crCLI.getFloat(55),
        			 crCLI.getFloat(56),   crCLI.getFloat(57),   crCLI.getFloat(58),   crCLI.getFloat(59),
        			 crCLI.getFloat(60),   crCLI.getFloat(61),   crCLI.getFloat(62),   crCLI.getFloat(63));
        	
        	crCLI.close(); 
        	return cliente;
          } else {crCLI.close(); return null;}	
    }
   
    /**
     * Loads only code, address and the two names through the short constructor. The status is set
     * separately because that constructor does not take it.
     */
    public Cliente BuscarNombre(String cCodigo){
        Cliente cliente;
        cCodigo = MdShared.LPAD(cCodigo, 10);
        String cQuery = "Select fcCliCod,fiCliDE,fcCliNomFis ,fcCliNomCom, fcCliSitu  From CLIENTES where fcCliCod = ?";
        Cursor crCLI = bd.rawQuery(cQuery, new String[]{cCodigo});
        if (crCLI.moveToFirst()) {
     	   cliente = new Cliente(crCLI.getString(0),   crCLI.getInt(1), 	crCLI.getString(2), crCLI.getString(3));
     	   cliente.setSiTu(crCLI.getString(4));
     	   crCLI.close(); 
     	   return cliente;
       } else {crCLI.close();return null;}	
    }
    
    /**
     * fdCliDtoMer for the trimmed code and address, or 0 when no row matches.
     */
    public float DtoMercancia(String cCliente, int iDe){
    	float dRes = 0;
    	String cQuery ="SELECT fdCliDtoMer FROM CLIENTES WHERE TRIM(fcCliCod) = ? AND fiCliDE = "+iDe;
    	final Cursor c= bd.rawQuery(cQuery, new String[]{cCliente.trim()});
        if (c.moveToFirst()) dRes = c.getFloat(0);
        c.close();
        return dRes;
       
    }
    

    
    
	/**
	 * Maps every 'CLI' class row for the trimmed code and fiVClaMas equal to iPres from its first
	 * five columns. Returns an empty list when none match.
	 */
	public ArrayList<VinClases> ClasesCliente(String cCod, int iPres) {
		ArrayList<VinClases> arrVC = new ArrayList<>();
        String cQuery ="Select * from Vinclases  where fcVClaTipo = 'CLI'  and TRIM(fcVClaCodigo) = ? and fiVClaMas = "+iPres;
		Cursor cur    = bd.rawQuery(cQuery, new String[]{cCod.trim()});
		if (cur.moveToFirst()){
			 
			do { VinClases oVC = new VinClases(
					                cur.getInt(0),  
					                cur.getString(1), 
					                cur.getString(2),
					                cur.getString(3), 
					                cur.getInt(4)  );

					  arrVC.add(oVC);
			} while (cur.moveToNext());  
		} 
		cur.close();
		return arrVC;
	}


	/**
	 * Joins trimmed class names with tabs: "A " and "B" give "A\tB", and an empty list gives "".
	 * The blank check means a leading blank class is replaced by the next one: " " then "B" give
	 * "B".
	 */
	public String ClasesCliString(ArrayList<VinClases> arrVC) {
		String cClases ="";
		for (VinClases oVC : arrVC) {
			if (cClases.trim().equals("")) cClases = oVC.getcVClaClase().trim();
			else                           cClases = cClases+"\t"+oVC.getcVClaClase().trim();
		}
		return cClases;
	}


	/**
	 * Appends a semicolon after every trimmed class, the last one included: "A" and "B" give
	 * "A;B;".
	 */
	public String ClasesCliStringBuscar(ArrayList<VinClases> arrVC) {
		String cClases ="";
		for (VinClases oVC : arrVC) {
			cClases = cClases+oVC.getcVClaClase().trim()+";";
		}
		return cClases;
	}
	
      /**
       * Returns one more than the largest fiCli_Ind. On an empty table MAX yields one NULL row,
       * which Android's cursor reads as 0 through getInt, so the first index is 1.
       */
      public int siguienteID() throws SQLException {
    	 
          int ultimoCli = 0;
          Cursor c = bd.rawQuery("SELECT MAX(fiCli_Ind) FROM CLIENTES", null);
          if (c.moveToFirst()) {
        	  ultimoCli = c.getInt(0);
          	  c.close(); 
          }
          return ultimoCli + 1;
      }


      /**
       * Inserts one CLIENTES row, using the fiCli_Ind from siguienteID. Insert failures are
       * printed and swallowed, so the caller gets no signal. Numbers are concatenated through
       * Java's toString, which always uses a point, for example 1.5f becomes "1.5". Values such as
       * 1.0E-5 come out in exponent form, which SQLite also accepts.
       */
      public void CrearCliente(  String fcCliCod ,  int fiCliDE ,   String fcCliNomFis ,  String fcCliNomCom ,    
    		                     String fcCliPers ,    String fcCliCif ,     String fcCliSig ,   
    		                     String fcCliNum ,   String fcCliDom ,     String fcCliCodPos ,   String fcCliPob ,        
        		                 String fcCliProv ,  String fcCliPed ,      int fiCliTar ,       int fiCliZon ,     
        		                 int fiCliEstab ,       int fiCliCan ,      int fiCliFide ,      String fcCliTplg ,     
        		                 int fiCliTipo ,         int fiCliFPag ,      float fdCliDto ,      float fdCliDtoDOS ,     
        		                 String fcCliTf1 ,   String fcCliTlf2 ,     int fiCliTipFac ,     int fiCliDPag1 ,     int fiCliDPag2 ,    
        		                 int fiCliDPag3 ,        String fcCliVarSW ,    float fdCliFin ,      float fdCliFinDOS ,     
        		                 int fiCliRegimen ,      int fiCliTabNego ,    int fiCliAgencia ,     String fcCliRieCero ,     
        		                 float fdCliRiesgo ,     float fdCliRiesAcum ,   int fiCliMaxDias ,       int fiCliMaxDoc ,         
        		                 int fiCliMaxDocDOS ,    float fdCliMaxImp ,      int fiRieDocAcum ,      String fcRieAutCla ,     
        		                 String fcRieDeFec ,    String fcRieHaFec ,      String fcCliSitu ,         int fiCliTabSuge ,     
        		                 String fcCliPromInt ,   float fdRieSal ,         float fdRieAlb ,         float fdRieRec ,         
        		                 float fdRiePed ,        float fdRieD ,           float fdRieDAlb ,         float fdRieDPed ,         
        		                 float fdRiePCD ,        float fdGPSLatFis ,         float fdGPSLonFis ,      float fdGPSLatPos ,     
        		                 float fdGPSLonPos ,     float fdGPSLatEnt ,      float fdGPSLonEnt ,      String fcCliMAper ,     
        		                 String fcCliMCier ,     String fcCliTAper ,      String fcCliTCier ,         float fdCliDtoMer)   {
 
    	  
          final int fiCli_Ind = siguienteID();
          
          // Text values go as bound parameters, numbers inline
          final String cQuery = "INSERT INTO CLIENTES(fiCli_Ind , fcCliCod , fiCliDE , fcCliNomFis , fcCliNomCom , fcCliPers , fcCliCif , fcCliSig , "   +
        		                "fcCliNum , fcCliDom , fcCliCodPos , fcCliPob , fcCliProv , fcCliPed ,  fiCliTar , fiCliZon , fiCliEstab , fiCliCan , "   +
        		                "fiCliFide , fcCliTplg , fiCliTipo , fiCliFPag , fdCliDto , fdCliDtoDOS ,  fcCliTf1 , fcCliTlf2 , fiCliTipFac , fiCliDPag1 , " +
        		                "fiCliDPag2 , fiCliDPag3 ,  fcCliVarSW , fdCliFin ,  fdCliFinDOS , fiCliRegimen , fiCliTabNego , fiCliAgencia , fcCliRieCero , " +
        		                "fdCliRiesgo , fdCliRiesAcum , fiCliMaxDias ,  fiCliMaxDoc , fiCliMaxDocDOS , fdCliMaxImp , fiRieDocAcum , fcRieAutCla , " +
        		                "fcRieDeFec , fcRieHaFec ,  fcCliSitu , fiCliTabSuge , fcCliPromInt , fdRieSal , fdRieAlb , fdRieRec , fdRiePed , fdRieD ,  " +
        		                "fdRieDAlb , fdRieDPed , fdRiePCD , fdGPSLatFis , fdGPSLonFis , fdGPSLatPos , fdGPSLonPos , fdGPSLatEnt , fdGPSLonEnt , " +	
        		                "fcCliMAper , fcCliMCier , fcCliTAper , fcCliTCier , fdCliDtoMer )"                                                         +
        		                "VALUES ("+
        		                   fiCli_Ind           +","+
        		                  "?,"+
        		                   fiCliDE             +" ,"+
        		                  "?,"+
        		                  "?,"+
        		                  "? ,"+
        		                  "?,"+
        		                  "? ,"+
        		                  "?,"+
        		                  "?,"+
        		                  "?,"+
        		                  "?,"+
        		                  "?,"+
        		                  "?,"+
        		                   fiCliTar            +" ,"+
        		                   fiCliZon            +" ,"+
        		                   fiCliEstab          +","+
        		                   fiCliCan            +" , "+
        		                   fiCliFide           +" ,"+
        		                  "?, "+
        		                   fiCliTipo           +","+
        		                   fiCliFPag           +","+
        		                   fdCliDto            +","+
        		                   fdCliDtoDOS         +","+
		                          "?,"+
		                          "?,"+        		                  
		                           fiCliTipFac         +","+
		                           fiCliDPag1          +","+
		                           fiCliDPag2          +","+        	                  
		                           fiCliDPag3          +","+
        		                  "?,"+        		                  
        		                   fdCliFin            +","+
        		                   fdCliFinDOS         +","+        		                  
        		                   fiCliRegimen        +","+
        		                   fiCliTabNego        +","+        		                  
        		                   fiCliAgencia        +","+
        		                  "?,"+        		                  
        		                   fdCliRiesgo         +","+
        		                   fdCliRiesAcum       +","+        		                  
        		                   fiCliMaxDias        +","+
        		                   fiCliMaxDoc         +","+        		                  
        		                   fiCliMaxDocDOS      +","+
        		                   fdCliMaxImp         +","+        		                  
        		                   fiRieDocAcum        +","+
        		                  "?,"+        		               
        		                  "?,"+        		                  
        		                  "?,"+
        		                  "?,"+fiCliTabSuge    +","+
        		                  "?,"+        		                  
        		                   fdRieSal             +","+
        		                   fdRieAlb             +","+        		                  
        		                   fdRieRec             +","+
        		                   fdRiePed             +","+        		                  
        		                   fdRieD               +","+
        		                   fdRieDAlb            +","+        		                  
        		                   fdRieDPed            +","+
        		                   fdRiePCD             +","+        		                  
        		                   fdGPSLatFis          +","+
        		                   fdGPSLonFis          +","+        		                  
        		                   fdGPSLatPos          +","+
        		                   fdGPSLonPos          +","+        		                  
        		                   fdGPSLatEnt          +","+
        		                   fdGPSLonEnt          +","+        		                  
        		                  "?,"+
        		                  "?,"+        		                  
        		                  "?,"+
        		                  "?,"+        		                  
        		                   fdCliDtoMer          +")";
          
          // The 26 text values must follow the ? placeholders left to right; adding a text column
          // means changing both the SQL and this array in step.
          final Object[] oArgs = new Object[]{
        		                   fcCliCod, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum, fcCliDom,
        		                   fcCliCodPos, fcCliPob, fcCliProv, fcCliPed, fcCliTplg, fcCliTf1, fcCliTlf2, fcCliVarSW,
        		                   fcCliRieCero, fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu, fcCliPromInt,
        		                   fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier};
      
          try {
        	  bd.execSQL(cQuery, oArgs);
          } catch(Exception e) {
        	  System.err.println("Error occured: " + e.getMessage());
              e.printStackTrace();
          }
       
      }
 
}
