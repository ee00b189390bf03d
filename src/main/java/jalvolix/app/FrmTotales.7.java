package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.bbdd.GestorTmpSel;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.TmpSelAs;

/**
 * Activity that works out order totals and applies the type-12 promotion, writing PREX lines for
 * the articles of the reached tier.
 */
public class FrmTotales extends Activity {
		
	// DEFINICION DE VARIABLES////////////////////////////////////////////////////////////////////////////
	// SISTEMA
	private SQLiteDatabase db;	
	
	//GESTORES...........................
	private GestorTmpNew gestorTmpNew;	
	private GestorTmpSel gestorTmpSel;
	private GestorPedLIN gestorPEDLIN;
		
	// OBJETOS BEAN.......................
	private TmpSelAs oTmpSelAs;
	private Cliente oCliente;
	private General oGeneral;
	
	// VARIABLES (p-GENERALES)......................................................
	private String pcProvNota;
	private String pcShSerie;
	private String pcShPedido;
	private String pcShEmisor;
	private float pdShNumero;
	private int piShEjer;
	private int piShCentro;
	private String pcClaTramo;
	private int piPolTip;
	private String pcPolCla;
	private float pdTOTALREGA = 0;
	private int piSigTramo = 0;
	private int piOkTramo = 0;
	private int piNumArtOkTramo = 0;
	private float pdTOTALBases;
	private float pdPieLogi;
	private int piPieLogTiva;
	private float pdPieGesFac;
	private int piPieGesTiva;
	// ............................................................................

	// FUNCION TRUNCAR ENTERO
	public float TruncaENT(float decimal) {
		float dRes;
		int x;
		// The int cast drops the fraction toward zero, so 2.7 gives 2.0 and -2.7 gives -2.0.
		// Values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
		x = (int) decimal;
		dRes=(float)x;
		return dRes;
	}
	
	// PROMOCIONALES TIPO 12 ..............................................................................................................

	/**
	 * Busca el mayor tramo de la promocion tipo 12 que alcanza el total del pedido,
	 * graba en {@code GestorTmpSel} los articulos de ese tramo y crea sus lineas PREX.
	 */
	private void fxPxE() {
		// Comprobar gestiones promocionales.............................................	
		int iTramo = 0;
		int iNumArtObs = 0;
		// RECALCULO PARCIAL DE BASES
		BaseTOTAL();
		BaseTOTALT();
		//..................................................................................
		//Limpiar variables
		this.pdPieLogi = 0;
	    this.piPieLogTiva = 0;
	    this.pdPieGesFac  = 0;
	    this.piPieGesTiva = 0;
		pdTOTALBases = 0;
		float dTOTAL = pdTOTALREGA;
		//..................................................................................
		// Condiciones para aplicar la promocion tipo 12
		if (oGeneral.getPlus().substring(7,8).trim().equals("1") && this.pcProvNota.trim().equals("") && dTOTAL>0 && oCliente.getCliSW().substring(21,22).trim().equals("1"))	
		{
			this.piPolTip = 0;
			this.pcPolCla = "";
			int liO = 0;
			gestorTmpSel.Acerado();
			//Datos del tramo
			LeeCondicionesPREX();
			if (!pcPolCla.trim().equals("") && this.piPolTip==12) 
			{		
				// Scanear condiciones de VENTA
				try {
				
				// substring(0,85) throws when pcPolCla is shorter than 85 characters. The empty
				// catch then ends the promotion with nothing applied. Doubling quotes keeps the
				// key a valid SQL literal.
				String cQuery = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '"+pcPolCla.substring(0,85).replace("'", "''")+"'";
				Cursor rdr2 = db.rawQuery(cQuery,null);
				
				if (rdr2.moveToFirst()) 
				{ 
					
					// Every matching row is scanned. A later row whose tier-1 threshold is reached
					// overwrites iTramo and iNumArtObs, and its articles are added after the
					// earlier ones.
					do {
						// Buscamos mayor tramo
						if (rdr2.getFloat(2)!=0 && dTOTAL>=rdr2.getFloat(2))
						{
							if (rdr2.getFloat(3)!=0 && dTOTAL>=rdr2.getFloat(3))
							{
								if (rdr2.getFloat(4)!=0 && dTOTAL>=rdr2.getFloat(4))
								{
									if (rdr2.getFloat(5)!=0 && dTOTAL>=rdr2.getFloat(5))
									{
										if (rdr2.getFloat(6)!=0 && dTOTAL>=rdr2.getFloat(6))
										{
											// TRAMO 5
											iTramo = 5;
											// Tier n reads article codes from columns 7+4(n-1) to
											// 10+4(n-1), presentations 20 columns further and
											// quantities 40 further, with its article count in
											// column 66+n. For tier 5 that is codes 23-26,
											// presentations 43-46, quantities 63-66 and count 71.
											iNumArtObs = rdr2.getInt(71);
											if (!rdr2.getString(23).trim().equals("") && rdr2.getFloat(63)!=0) 
											{
											   // An article with an empty code or zero quantity is
											   // skipped. liO numbers only the written ones, from 1
											   // up across all rows, and NuevaPrEX reads them by
											   // that number.
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(23),rdr2.getInt(43),rdr2.getFloat(63));
											}
											if (!rdr2.getString(24).trim().equals("") && rdr2.getFloat(64)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(24),rdr2.getInt(44),rdr2.getFloat(64));
											}
											if (!rdr2.getString(25).trim().equals("") && rdr2.getFloat(65)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(25),rdr2.getInt(45),rdr2.getFloat(65));
											}
											if (!rdr2.getString(26).trim().equals("") && rdr2.getFloat(66)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(26),rdr2.getInt(46),rdr2.getFloat(66));
											}
										}
										else
										{
											// TRAMO 4
											iTramo = 4;
											iNumArtObs = rdr2.getInt(70);
											if (!rdr2.getString(19).trim().equals("") && rdr2.getFloat(59)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(19),rdr2.getInt(39),rdr2.getFloat(59));
											}
											if (!rdr2.getString(20).trim().equals("") && rdr2.getFloat(60)!=0)
											{
											   liO = liO + 1;
				                               gestorTmpSel.Graba(liO,rdr2.getString(20),rdr2.getInt(40),rdr2.getFloat(60));
											}
											if (!rdr2.getString(21).trim().equals("") && rdr2.getFloat(61)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(21),rdr2.getInt(41),rdr2.getFloat(61));
											}
											if (!rdr2.getString(22).trim().equals("") && rdr2.getFloat(62)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(22),rdr2.getInt(42),rdr2.getFloat(62));
											}
										}
									}
									else
									{
										// TRAMO 3
										iTramo = 3;
										iNumArtObs = rdr2.getInt(69);
										if (!rdr2.getString(15).trim().equals("") && rdr2.getFloat(55)!=0)
										{
										   liO = liO + 1;
									       gestorTmpSel.Graba(liO,rdr2.getString(15),rdr2.getInt(35),rdr2.getFloat(55));
										}
										if (!rdr2.getString(16).trim().equals("") && rdr2.getFloat(56)!=0)
										{
										   liO = liO + 1;
									       gestorTmpSel.Graba(liO,rdr2.getString(16),rdr2.getInt(36),rdr2.getFloat(56));
										}
										if (!rdr2.getString(17).trim().equals("") && rdr2.getFloat(57)!=0)
										{
										   liO = liO + 1;
									       gestorTmpSel.Graba(liO,rdr2.getString(17),rdr2.getInt(37),rdr2.getFloat(57));
										}
										if (!rdr2.getString(18).trim().equals("") && rdr2.getFloat(58)!=0)
										{
										   liO = liO + 1;
									       gestorTmpSel.Graba(liO,rdr2.getString(18),rdr2.getInt(38),rdr2.getFloat(58));
										}
									}
								}
								else
								{
									// TRAMO 2
									iTramo = 2;
									iNumArtObs = rdr2.getInt(68);
									if (!rdr2.getString(11).trim().equals("") && rdr2.getFloat(51)!=0)
									{
									   liO = liO + 1;
								       gestorTmpSel.Graba(liO,rdr2.getString(11),rdr2.getInt(31),rdr2.getFloat(51));
									}
									if (!rdr2.getString(12).trim().equals("") && rdr2.getFloat(52)!=0)
									{
									   liO = liO + 1;
								       gestorTmpSel.Graba(liO,rdr2.getString(12),rdr2.getInt(32),rdr2.getFloat(52));
									}
									if (!rdr2.getString(13).trim().equals("") && rdr2.getFloat(53)!=0)
								    {
									   liO = liO + 1;
								       gestorTmpSel.Graba(liO,rdr2.getString(13),rdr2.getInt(33),rdr2.getFloat(53));
									}
									if (!rdr2.getString(14).trim().equals("") && rdr2.getFloat(54)!=0)
									{
									   liO = liO + 1;
								       gestorTmpSel.Graba(liO,rdr2.getString(14),rdr2.getInt(34),rdr2.getFloat(54));
									}
								}
							}
							else
							{
								// TRAMO 1
								iTramo = 1;
								iNumArtObs = rdr2.getInt(67);
								if (!rdr2.getString(7).trim().equals("") && rdr2.getFloat(47)!=0)
								{
								   liO = liO + 1;
							       gestorTmpSel.Graba(liO,rdr2.getString(7),rdr2.getInt(27),rdr2.getFloat(47));
								}
								if (!rdr2.getString(8).trim().equals("") && rdr2.getFloat(48)!=0)
								{
								   liO = liO + 1;
							       gestorTmpSel.Graba(liO,rdr2.getString(8),rdr2.getInt(28),rdr2.getFloat(48));
								}
								if (!rdr2.getString(9).trim().equals("") && rdr2.getFloat(49)!=0)
								{
								   liO = liO + 1;
							       gestorTmpSel.Graba(liO,rdr2.getString(9),rdr2.getInt(29),rdr2.getFloat(49));
								}
								if (!rdr2.getString(10).trim().equals("") && rdr2.getFloat(50)!=0)
								{
								   liO = liO + 1;
								   gestorTmpSel.Graba(liO,rdr2.getString(10),rdr2.getInt(30),rdr2.getFloat(50));
								}
							}
						}
					} while (rdr2.moveToNext());
				}
				rdr2.close();
				
				// GRABA CONCLUSION
				this.pcClaTramo= cQuery;
				// EXISTE SELECCION.................................
				if (liO!=0)
				{
					// Que tramo aplica.............................
					this.piOkTramo      = iTramo;
					this.piNumArtOkTramo= iNumArtObs;
					//..............................................
					int iSigTramo = this.NexTramo(cQuery,dTOTAL,iTramo);
					this.piSigTramo = iSigTramo;
					this.NuevaPrEX();
				}
				else
				{
					// When no article was selected, tier 1 becomes the next tier to reach.
					this.piSigTramo     = 1;
					this.piNumArtOkTramo= 0;
					this.piOkTramo      = 0;
				}
				}
				catch (Exception eError) { }
			}
		}
	}
		
	/**
	 * Returns the tier after iTramo if the first row has a nonzero threshold for it. Otherwise it
	 * returns 0, which also covers tier 5, tier 0 and any error.
	 */
	private int NexTramo(String cQuery, float dTOTAL, int iTramo)
	{
		// Funcion que devuelve el siguiente tramo
		int iRes = 0;
		try {
			Cursor rdr2 = db.rawQuery(cQuery,null);
			if (rdr2.moveToFirst()) 
			{ 
				// TRAMO 1
				if (iTramo== 1 && rdr2.getFloat(3)!=0)
				{ 
					iRes = 2;
				}
				// TRAMO 2
				if (iTramo== 2 && rdr2.getFloat(4)!=0)
				{ 
					iRes = 3;
				}
				// TRAMO 3
				if (iTramo== 3 && rdr2.getFloat(5)!=0)
				{ 
					iRes = 4;
				}
				// TRAMO 4
				if (iTramo== 4 && rdr2.getFloat(6)!=0)
				{ 
					iRes = 5;
				}
			}
		}
		catch (Exception eError) {
			iRes = 0;
		}
		return iRes;
	}

	private void NuevaPrEX()
	{
		// Crea las lineas PREX de los articulos del tramo
		boolean lOK = true;
		int liObsPrs = 0;
		int liLin = 0;
		int liSul = 0;
		int iNumArt = 0;
		String lcObsArt = "";
		float ldCalCanPrE = 0;
		// RECORRER EL SELECT.........................................
		if (gestorTmpNew.lee12(12)==0) 
		{
			// The do-while runs at least once, even when piNumArtOkTramo is 0. A record that is
			// missing or fails to read is skipped, but iNumArt still advances.
			do {
				lOK = true;
				// Last line and next subline number are read again on every pass rather than once
				// before the loop.
				liLin = this.gestorPEDLIN.LineaLAST(this.pcShPedido,this.piShEjer,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero);
                liSul = gestorPEDLIN.NumSubLineas(liLin,this.pcShPedido,this.piShEjer,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero) + 1;
				iNumArt = iNumArt + 1;
				// LEE REGISTRO...............................................
				try {
					oTmpSelAs = gestorTmpSel.lee(iNumArt);
					if (oTmpSelAs!=null)
					{
						lcObsArt  = oTmpSelAs.getCod();
						liObsPrs  = oTmpSelAs.getPres();
						ldCalCanPrE = oTmpSelAs.getCan();
					}
					else
					{
						lOK = false; 
					}
				}
				catch (Exception eError) { lOK = false; }
				//...........................................................
				if (lOK)
				{
					// Crear linea PREX
					LineaPREX(liLin,liSul,lcObsArt,liObsPrs,ldCalCanPrE);
				}				
			} while (iNumArt < piNumArtOkTramo);
		}
		else
		{
			// Columns 5, 6 and 9 of TmpNewArt supply code, presentation and quantity.
			String cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12 "+
							" AND TmpNewArt.fcTmpTip = 'P'";								
			Cursor rdr1 = db.rawQuery(cQuery,null);			
			if (rdr1.moveToFirst()) 
			{	                
				do {
					liLin = this.gestorPEDLIN.LineaLAST(this.pcShPedido,this.piShEjer,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero);
	                liSul = this.gestorPEDLIN.NumSubLineas(liLin,this.pcShPedido,this.piShEjer,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero) + 1;
					// LEE REGISTRO...............................................
	                lcObsArt    = rdr1.getString(5);										
					liObsPrs    = rdr1.getInt(6);										
					ldCalCanPrE = rdr1.getFloat(9);										
					// Crear linea PREX
					LineaPREX(liLin,liSul,lcObsArt,liObsPrs,ldCalCanPrE);
				} while(rdr1.moveToNext());
			}
			rdr1.close();
		}
	}
		
}
