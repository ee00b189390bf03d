package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import java.util.ArrayList;
import jalvolix.beans.Articulo;

public class FrmConArtVenta extends Activity {

    // Control de estados
    private boolean plNegociados = false; // Controla si estamos en modo negociados
    private boolean plPrimera	 = true;
    // Tarifas
    private int piTabDesta;		 // Numero de la tarifa de DESTALIN
    private int piTabDestaNeg;   // Si vale 1 tambien se recorren las lineas de DESTALIN
    /**
     * The value piTabNego selects which NEGOLIN rows are read and is repeated inside every join.
     */
    private int piTabNego;		 // Identificador de la tarifa de articulos negociados
    // Otros
    private int piFabricante;
    private String cQuery;
    /**
     * Passed unchanged to every search together with the text typed in etbusqueda.
     */
    private String cbusqueda;
    // Bases de datos
    private SQLiteDatabase db;   // Donde se encuentra la base de datos
    // Lista de articulos
    private ArrayList<Articulo> Lista_articulo = new ArrayList<>();
    // Componentes de la pantalla
    private EditText etbusqueda;
    
    /*
	 *  Metodo Articulos Negociados
	 *
	 * @see consultaPContiene
	 * @see consultaPEmpieza
	 * @param lExi
	 * @param lContiene
	 * @param lComienza
	 */
    private void Negociados(boolean lExi,boolean lContiene,boolean lcomienza) {
        
        String cTabNeg;
	    int    iNivel,iNivelAnt;
	    int iDivision;
	    int iFamilia;
	    int iSubfamilia;
	    int iGrupo;
	    int iSeccion;
	    int iMarca;
	    int iFabricante;
	    int iPress;
	    String cExc;
	    String cqueryArticulos = "";
	    boolean lOk;
	    boolean lPrimera;
	    
	    // The list is emptied before any query runs, so every call starts with no articles.
	    Lista_articulo.clear();
        // Rutina para buscar los articulos negociados ***************************************************************************************
		try {
			// lOk starts true so the first row runs a search even when it is level 1. If the
			// cursor is empty, no search runs and cTabNeg stays "".
			iNivel = 0;
			iNivelAnt = 0;
			lOk = true;
			cTabNeg = "";
			plPrimera=true;
			lPrimera = true;
			// fiNegNum is fixed by the WHERE, so rows arrive in ascending fiNegNiv. Level 1 rows
			// come first, then the grouped levels 2 to 8.
			cqueryArticulos = "Select * from NEGOliN where fiNegNum = " + String.valueOf(piTabNego) + " " + 
							  "Order by fiNegNum ,fiNegNiv";
			// Leer tarifa
			Cursor cr = db.rawQuery(cqueryArticulos, null);
			// Comprobar que haya algo en la busqueda
			if (cr.moveToFirst()) {
				// Ciclo While
				do{
	                // Comprobar la primera vuelta
	                if (lPrimera) {
	                    plPrimera = true;
	                }
	                // Columns are read by position from "Select *", so these indexes depend on the
	                // NEGOLIN column order. Reordering the table shifts every field read here.
	                iNivel 		= cr.getInt(1);
	                iDivision 	= cr.getInt(7);
	                iFamilia	= cr.getInt(5);
	                iSubfamilia = cr.getInt(6);
	                iGrupo 		= cr.getInt(4);
	                iSeccion 	= cr.getInt(8);
	                iMarca 		= cr.getInt(10);
	                iFabricante	= cr.getInt(9);
	                iPress		= cr.getInt(3);
	                // The doubled quote escapes the exception key so it can sit inside the quoted
	                // SQL literal built below. A null in column 11 throws here, and the catch then
	                // shows the warning and finishes the activity.
	                cExc		= cr.getString(11).replace("'", "''");
	                // Only the first row of a run of level 1 rows builds the join, because
	                // iNivelAnt is then 1 for the rest of the run. Example: levels 1 (press 1000),
	                // 1 (press 5), 2 give a join on article code alone, since the second row is
	                // skipped.
	                if (iNivel == 1 && iNivelAnt!=1) {
	            		// Any presentation other than 1000 also matches fiArtPrese against
	            		// fiNegPres. The value 1000 leaves presentation out of the join.
	            		if (iPress!=1000) {
	            			cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt AND ARTICULOS.fiArtPrese=NEGOLIN.fiNegPres AND NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + ")) "; 
	            		}
	            		if (iPress==1000) {
	            			cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt and NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + ")) ";
	            		}
	                }
	                // Level 2 groups by division, 3 by family and subfamily, 4 by family, 5 by
	                // group, 6 by section, 7 by manufacturer and 8 by brand. Each level joins on
	                // that field and pins the NEGOLIN value to the one read from this row.
	                if (iNivel == 2)  {
	                  	lOk = true;
	                  	plNegociados=true;
	                  	// Busqueda sin excepciones
	                  	if (cExc.equals("0")) 	{
	                  		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegDiv = " + String.valueOf(iDivision)+ "))";
	                  	}
	                  	// Busqueda con excepciones
	                 	if (!cExc.equals("0")) {
	                   		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegDiv = " + String.valueOf(iDivision)+ "))";
	                   		cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo  and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                 	}
	                }
	                if (iNivel == 3) {
	                  	lOk = true;
	                  	plNegociados=true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                  		// Level 3 must match both family and subfamily. Level 4 matches family
	                  		// alone, so it covers every subfamily of that family.
	                  		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFam = " + String.valueOf(iFamilia) + " and NEGOLIN.fiNegSub = " + String.valueOf(iSubfamilia) + " )) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFam = " + String.valueOf(iFamilia) + " and NEGOLIN.fiNegSub = " + String.valueOf(iSubfamilia) + " )) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and  NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 4) {
	                  	lOk = true;
	                  	plNegociados=true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFam = " + String.valueOf(iFamilia) + ")) ";
	                  	}
	                  	// COn excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFam = " + String.valueOf(iFamilia) + ")) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 5) {
	                  	lOk = true;
	                  	plNegociados=true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegGru = " + String.valueOf(iGrupo) + " )) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegGru = " + String.valueOf(iGrupo) + " )) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and  NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 6) {
	                  	lOk=true;
	                  	plNegociados=true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegSecc = " + String.valueOf(iSeccion) + " )) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegSecc = " + String.valueOf(iSeccion) + " )) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo  and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 7) {
	                  	lOk = true;
	                  	plNegociados = true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFab = " + String.valueOf(iFabricante) + " )) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFab = " + String.valueOf(iFabricante) + " )) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo  and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 8) {
	                  	lOk = true;
	                  	plNegociados = true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegMar = " + String.valueOf(iMarca) + ")) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegMar = " + String.valueOf(iMarca) + ")) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo  and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                // One search runs per qualifying row, each with the join built for that row.
	                // Example: NEGOLIN levels 1, 2 and 4 give three searches: one on article code,
	                // one on division, one on family.
	                if (lOk) {
	                  	// Busqueda de una palabra en el texto
	                  	if (lContiene) {
	                    		// Código
	                    		if (lExi) {
	                    			consultaPContiene(etbusqueda.getText().toString(),cbusqueda, cTabNeg);
	                    		}
	                    		else {
	                      		// ¿Filtro por fabricante?
	                      		if (piFabricante==-1) {
	                        			// Sin fabricante
	                        			consultaContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
	                        		}
	                      		else 	{
	                        			// Con fabricante
	                        			consultaContieneFab(etbusqueda.getText().toString(),cbusqueda, "");
	                        		}
	                    		}
	                  	}
	                  	// Busqueda de comienzo en el texto
	                 	else if (lcomienza) {
	                   		// Both branches make the same call, so lExi does not change a
	                   		// starts-with search.
	                   		if (lExi) {
	                    			consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda, cTabNeg);
	                 		}
	                   		else {
	                    			consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda, cTabNeg);
	                   		}
	                 	}
	                 	// Resetting lOk means later level 1 rows only rebuild cTabNeg and run no
	                 	// search. Only levels 2 to 8 set lOk back to true.
	                 	lOk=false;
	                }
	                iNivelAnt = iNivel;
				} while (cr.moveToNext());
	        	
			}
			// Mirar descuentos
			if (piTabDestaNeg==1) {
				cqueryArticulos = "Select * from DESTALIN where fiDestNum = " + String.valueOf(piTabDesta) + " " + 
								  "Order by fiDestNum ,fiDestNiv";
				// Leer tarifa
				cr = db.rawQuery(cqueryArticulos, null);
				// Comprobar que haya algo en la busqueda
				if (cr.moveToFirst()) {
					// Ciclo While
					do{
		                // Comprobar la primera vuelta
		                if (lPrimera) {
		                    plPrimera = true;
		                }
		                // iNivelAnt and cTabNeg are not reset before this loop, so they still hold
		                // the values left by the last NEGOLIN row. If that row was level 1, a
		                // leading DESTALIN level 1 row does not rebuild the join.
		                iNivel 	 	= cr.getInt(1);
		                iDivision 	= cr.getInt(7);
		                iFamilia	= cr.getInt(5);
		                iSubfamilia = cr.getInt(6);
		                iGrupo 		= cr.getInt(4);
		                iSeccion 	= cr.getInt(8);
		                iMarca  	= cr.getInt(10);
		                iFabricante	= cr.getInt(9);
		                iPress		= cr.getInt(3);
		                // Same escaping as in the NEGOLIN loop. A null exception key here also
		                // ends in the catch.
		                cExc		= cr.getString(11).replace("'", "''");
		                if (iNivel == 1 && iNivelAnt!=1) {
		            		// Same presentation rule as NEGOLIN: 1000 joins on article code alone.
		            		if (iPress!=1000) {
		            			cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fcArtCodigo=DESTALIN.fcDestArt AND ARTICULOS.fiArtPrese=DESTALIN.fiDestPres AND DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + ")) "; 
		            		}
		            		if (iPress==1000) {
		            			cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fcArtCodigo=DESTALIN.fcDestArt and DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + ")) ";
		            		}
		                }
		                if (iNivel == 2)  {
		                  	lOk = true;
		                  	plNegociados=true;
		                  	// Busqueda sin excepciones
		                  	if (cExc.equals("0")) 	{
		                  		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtDiv=DESTALIN.fiDestDiv AND  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestDiv = " + String.valueOf(iDivision)+ "))";
		                  	}
		                  	// Busqueda con excepciones
		                 		if (!cExc.equals("0")) 	{
		                   			cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtDiv=DESTALIN.fiDestDiv AND  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestDiv = " + String.valueOf(iDivision)+ "))";
		                   			cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo  and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                 		}
		                 	}
		                if (iNivel == 3) {
		                  	lOk = true;
		                  	plNegociados=true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                  		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam AND ARTICULOS.fiArtSubf=DESTALIN.fiDestSub and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFam = " + String.valueOf(iFamilia) + " and DESTALIN.fiDestSub = " + String.valueOf(iSubfamilia) + " )) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam AND ARTICULOS.fiArtSubf=DESTALIN.fiDestSub and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFam = " + String.valueOf(iFamilia) + " and DESTALIN.fiDestSub = " + String.valueOf(iSubfamilia) + " )) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo and  DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 4) {
		                  	lOk = true;
		                  	plNegociados=true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFam = " + String.valueOf(iFamilia) + ")) ";
		                  	}
		                  	// COn excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFam = " + String.valueOf(iFamilia) + ")) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 5) {
		                  	lOk = true;
		                  	plNegociados=true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtGru=DESTALIN.fiDestGru and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestGru = " + String.valueOf(iGrupo) + " )) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtGru=DESTALIN.fiDestGru and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestGru = " + String.valueOf(iGrupo) + " )) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo and  DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 6) {
		                  	lOk=true;
		                  	plNegociados=true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtSecc=DESTALIN.fiDestSecc and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestSecc = " + String.valueOf(iSeccion) + " )) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtSecc=DESTALIN.fiDestSecc and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestSecc = " + String.valueOf(iSeccion) + " )) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo  and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 7) {
		                  	lOk = true;
		                  	plNegociados = true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFab=DESTALIN.fiDestFab and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFab = " + String.valueOf(iFabricante) + " )) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFab=DESTALIN.fiDestFab and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFab = " + String.valueOf(iFabricante) + " )) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo  and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 8) {
		                  	lOk = true;
		                  	plNegociados = true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtMar=DESTALIN.fiDestMar and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestMar = " + String.valueOf(iMarca) + ")) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtMar=DESTALIN.fiDestMar and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestMar = " + String.valueOf(iMarca) + ")) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo  and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                // Each qualifying DESTALIN row runs its own search, following the same
		                // precedence of lContiene over lcomienza.
		                if (lOk) {
		                  	// Busqueda de una palabra en el texto
		                  	if (lContiene) {
		                      		// Código
		                    		if (lExi) {
		                      			consultaPContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
		                    		}
		                    		else {
		                      		// ¿Filtro por fabricante?
		                      		if (piFabricante==-1) {
		                        			// Sin fabricante
		                        			consultaContiene(etbusqueda.getText().toString(),cbusqueda, cTabNeg);
		                        		}
		                      		else {
		                        			// Con fabricante
		                        			consultaContieneFab(etbusqueda.getText().toString(),cbusqueda, ""); 
		                        		}
		                    			}
		                    	}
		                  	// Busqueda de comienzo en el texto
		                 	else if (lcomienza) {
		                   		if (lExi) 	{
		                      		consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
		                    		}
		                   		else 	{
		                      		consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
		                    		}
		                   		}
		                  	lOk=false;
		                	}
		                iNivelAnt = iNivel;
					} while (cr.moveToNext());
				}
			}
			// plNegociados is true only while the loops run searches for levels 2 to 8. It is
			// cleared once both tariffs have been processed.
			plNegociados = false;
			cr.close();
		} catch (Exception e) {
			// Any failure while reading the tariffs shows this warning and closes the screen with
			// finish().
			Aviso("Error al cargar articulos negociados");
			finish();
		}
    }
}
