package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.TabRenta;

public class FrmRenta extends Activity {

	private String pcProvNota = null;
	
	private float  pdShNumero = 0;
	private String pcShPedido = null;
	private String pcShSerie = null;
	private int    piShEjer = 0;
	private int    piShCentro = 0;
	private String pcShEmisor = null;
	private String pcShLicencia =null;
	private String pcDocReco = null;

	private PedidosCab		oPedidosCab;

	private TabRenta oTabRenta;
	
	//// variables internas
	private boolean plSWFR = false;
	
	private General oGeneral;
	private GestorArt gestorART;
	
	private Button btnSalir;
	
	private SQLiteDatabase db; 
	
	private boolean RentaUnoUno(String pcArt, int piPresen, float pdRentaMax, float pdBruto, float pdCostes) {
		float ldPorRen;
		float ldArtRenta;
		boolean fxRentaUnoUno = false;
		
		ldPorRen = 0;
		ldArtRenta = gestorART.ArtRentabilidad(pcArt, piPresen);
		// An article without its own target falls back to the table maximum; if both are 0 the
		// line never counts as low.
		if( ldArtRenta == 0 ) {
			ldArtRenta = pdRentaMax;
		}			
		if( ldArtRenta != 0) {
			if( pdCostes == 0 && pdBruto == 0) {
				ldPorRen = 0;
			} else if (pdCostes == 0) {
				ldPorRen = 100;
			} else {
				// Position 29 of getcVar2() set to "0" measures margin on cost, anything else on
				// gross. Example: gross 120, cost 100 gives 20 on cost and 16.67 on gross.
				if( oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {
					if( pdCostes != 0 ) {
						ldPorRen = MdShared.Redondea( ( (pdBruto - pdCostes) * 100 ) / pdCostes, 2);
					}
				} else {
					if( pdBruto != 0 ) {
						ldPorRen = MdShared.Redondea( ( (pdBruto - pdCostes) * 100 ) / pdBruto, 2);
					}
				}
			}

			// Negative margins are clamped to 0, so any positive target flags them.
			if( ldPorRen<0 ) {
				ldPorRen = 0; 
			}
			if( ldPorRen < ldArtRenta ) {
				fxRentaUnoUno = true;
			}
		}		
		return fxRentaUnoUno;
	}
	
	private float CalMaxRenta( float pdBruto) {

		float fxCalMaxRenta = 0;
		boolean  llNeg = false;
		

		
		// Negative gross is banded by its absolute value and the band value is negated at the end.
		if( pdBruto < 0 ) {
			llNeg = true;
			pdBruto = 0 - pdBruto;
		}

				
		// Bands are checked in order; a limit of 0 ends the table and its value applies to any
		// larger gross. Example: Hasta1=100, Valor1=5, Hasta2=0, Valor2=8 gives 8 for a gross of
		// 150 and -5 for -50.
		if( pdBruto <= oTabRenta.getdHasta1() || oTabRenta.getdHasta1() == 0 ) {
			fxCalMaxRenta = oTabRenta.getdValor1();
		} else {
			if( pdBruto <= oTabRenta.getdHasta2() || oTabRenta.getdHasta2()==0 ) {
				fxCalMaxRenta = oTabRenta.getdValor2();
			} else {
				if(  pdBruto <= oTabRenta.getdHasta3() || oTabRenta.getdHasta3() == 0 ) {
					fxCalMaxRenta = oTabRenta.getdValor3();
				} else {
					if( pdBruto <= oTabRenta.getdHasta4() || oTabRenta.getdHasta4() == 0) {
						fxCalMaxRenta = oTabRenta.getdValor4();
					} else {
						if( pdBruto <= oTabRenta.getdHasta5() || oTabRenta.getdHasta5() ==0 ) {
							fxCalMaxRenta = oTabRenta.getdValor5();
						} else {
							if( pdBruto <= oTabRenta.getdHasta6() || oTabRenta.getdHasta6() == 0 ) {
								fxCalMaxRenta = oTabRenta.getdValor6();
							} else {
								if( pdBruto <= oTabRenta.getdHasta7() || oTabRenta.getdHasta7() == 0) {
									fxCalMaxRenta = oTabRenta.getdValor7();
								} else {
									if( pdBruto <= oTabRenta.getdHasta8() || oTabRenta.getdHasta8() == 0 ) {
										fxCalMaxRenta = oTabRenta.getdValor8();
									} else {
										if( pdBruto <= oTabRenta.getdHasta9() || oTabRenta.getdHasta9() == 0 ) {
											fxCalMaxRenta = oTabRenta.getdValor9();
										} else {											
											// A gross above all ten non-zero limits leaves the
											// result at 0.
											if( pdBruto <= oTabRenta.getdHasta10() || oTabRenta.getdHasta10() == 0 ) {
												fxCalMaxRenta = oTabRenta.getdValor10();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}	
		if( llNeg ) {
			fxCalMaxRenta = 0 - fxCalMaxRenta;
		}
		return fxCalMaxRenta;
	}

	private void Eventos() {

		btnSalir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});		
	}	
		

	private void CalcularPie() {
		// Nothing here runs for a document whose pcDocReco is "1".
		if( pcDocReco.trim().equals("1") == false) {
			if( oGeneral.getFun().substring(6, 7).equals("1") ) {
				if( pcProvNota.trim().equals("")==true && plSWFR==false) {
					fxCOfe();
				}
			}
			
			if( oGeneral.getPlus().substring(7, 8).trim().equals("1")  && plSWFR==false) { 
				fxCPrE();
				fxPxE();
			}
			
			fxOrdena();
			fxOrdenaT();
		}
	}	
	
	/**
	 * Returns 0 when no eligible line falls below its target margin or when anything throws (a
	 * flag string too short for its substring, for example); otherwise 1 or 2 from position 33 of
	 * getVarios().
	 */
	private int RentaPlus(float numrentamax) {
		String cCons="";
		String cClaAP="";
		String cUno="";
		boolean llEntra = false;
		boolean RentaUnoUno = false;
		int iRdo , iNumOK=0,	iPresen = 0,SubLin;
	    String cCodArt="";
	    String cClaveLP = "";
	    String Claveap = ""; 
	    String ArtVar ="";
	    float Bruto = 0,Costes=0,PreVen = 0,Can=0,DtoLi=0;
	    String PrE="",CoECla="",CoE="",OfeCla="",Ofe="",PrECla = "";
	    float precost =0;
	    int OfeTip=0,Prome = 0;
	    String cProvision = "";
	    int iArtFab = 0;
		try {
			cClaAP="2";
			cUno="1";
			iNumOK=0;
			RentaUnoUno=false;
			
			
		    cCons= "SELECT B.fcArticulo, B.fiPress, B.fdPrecio, B.fdCan,B.fdDto, B.fcPrE, B.fiProm, B.fcCoE,B.fcOfe, B.fiSubLinea, B.fcCoECla, B.fcOfeCla,B.fiOfeTip, B.fcPrECla, B.fcClaveLP, B.fcClaveAP,A.fcArtVarios, B.fcProvision, A.fiArtFab";
		    cCons=cCons+" FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)";
		    // fdNum is formatted with %f in the default locale, so a comma decimal separator is
		    // turned into a dot before it goes into the SQL text.
		    cCons=cCons+" WHERE B.fcPed = '"+pcShPedido+"' AND B.fiEje = " +String.format(Locale.getDefault(), "%04d", piShEjer)+ "  AND B.fcSer = '"+pcShSerie+"' AND B.fiCen = "+String.format(Locale.getDefault(), "%d", piShCentro)+ "  AND B.fiTer = "+this.StringToInteger(pcShEmisor)+ "  AND B.fdNum = "+String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +" ORDER BY B.fiLinea ";
		    Cursor rstLin = this.db.rawQuery(cCons,null);
			if (rstLin.moveToFirst()) {
				do {
					cCodArt = rstLin.getString(0);
					iPresen = rstLin.getInt(1);
					PreVen = rstLin.getFloat(2);
					precost = 0;
					Can = rstLin.getFloat(3);
					DtoLi = rstLin.getFloat(4);
					PrE = rstLin.getString(5);
					Prome = (int) rstLin.getInt(6);
					CoE = rstLin.getString(7);
					Ofe = rstLin.getString(8);
					SubLin =  rstLin.getInt(9);
					CoECla = rstLin.getString(10);
					OfeCla = rstLin.getString(11);
					OfeTip = (int) rstLin.getInt(12);
					PrECla = rstLin.getString(13);
					cClaveLP = rstLin.getString(14);
					Claveap = rstLin.getString(15);
					ArtVar = rstLin.getString(16);
					cProvision = rstLin.getString(17);
					iArtFab = rstLin.getInt(18);
					
					llEntra=true;
					if (pcShLicencia.trim().equals("CHC") ) {
						if ((oPedidosCab.getTipoDoc().trim().equals("D") && Can>0) || (oPedidosCab.getTipoDoc().trim().equals("V") && Can<0)) llEntra = false;                         
						if (SubLin==0 && Prome>1) llEntra = false;                         
						if (SubLin==0 && CoE.trim().equals(cUno) && !CoECla.trim().equals("")) llEntra = false;                         
						if (SubLin==0 && Ofe.trim().equals(cUno) && !OfeCla.trim().equals("") && OfeTip!= 3 && OfeTip!= 7) llEntra=false;                         
						if ( SubLin>0 && ( !OfeCla.trim().equals("") || !PrECla.trim().equals("") ) || !cClaveLP.trim().equals("") )  llEntra = false;                 
						if (!Claveap.trim().equals("")) llEntra = false;                         
						if ( iArtFab==999) llEntra = false;                         
					} else {
						llEntra=false;
						if ( (!CoE.trim().equals(cUno) && !Ofe.trim().equals(cUno) ) && (!PrE.trim().equals(cUno) && Prome!=2 && Prome!=3 && Prome!=4 ) ) {
							llEntra=true;
						}
					}
					
					// These two checks apply under either licence branch; getArtVarios must be at
					// least 10 characters long.
					if( ArtVar.substring(9, 10).trim().equals("N") ) llEntra=false;                         
					if( cProvision.trim().equals("")) llEntra=false;                         
												
					
					if( llEntra ) {
						iNumOK=iNumOK+1;
						cCons= "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = '" +cCodArt+ "' AND ARTIDAT.fiDATPres = " +String.format(Locale.getDefault(), "%03d", iPresen);
					    Cursor fil = this.db.rawQuery(cCons,null);
					    if (fil.moveToFirst()) {
					    	do {
					    		// Position 32 of getVarios() picks the cost column: "1" uses the
					    		// third, "2" the first, otherwise the second. If several rows
					    		// match, the last one wins.
					    		precost = fil.getFloat(1);
					    		if (oGeneral.getVarios().substring(32, 33).trim().equals(cUno)) {
					    			precost = fil.getFloat(2);
					    		}
					    		if (oGeneral.getVarios().substring(32, 33).trim().equals(cClaAP)){
					    			precost = fil.getFloat(0);
					    		}
					    	} while (fil.moveToNext());
					    }
					    fil.close();
					    
					    // Rounding uses the decimals from position 30 of getVarios(). Example: 3 ×
					    // 10 with a 10% discount gives 30 - 3 = 27.
					    Bruto = MdShared.Redondea(Can*PreVen, this.StringToInteger(oGeneral.getVarios().substring(30, 31)));
					    if (DtoLi!=0) Bruto= Bruto - MdShared.Redondea((Bruto*DtoLi)/100, this.StringToInteger(oGeneral.getVarios().substring(30, 31)));

					    if (oGeneral.getDtoMenVta().trim().equals("1")) {
					    	Bruto = Bruto + MdShared.Redondea(( Bruto * oPedidosCab.getDtoQto()) / 100 , this.StringToInteger(oGeneral.getVarios().substring(30, 31)));
					    }
					    
					    // Cost is not rounded, unlike the gross.
					    Costes = Can*precost;
					    // The flag latches: after the first low-margin line, later eligible lines
					    // are still counted in iNumOK but no longer evaluated.
					    if (RentaUnoUno==false)  RentaUnoUno = RentaUnoUno(cCodArt,iPresen,numrentamax,Bruto,Costes);
					} 
				} while (rstLin.moveToNext());
			}
			rstLin.close();
							
							
			if( RentaUnoUno) {
				iRdo = 0;
				if( oGeneral.getVarios().substring(33, 34).trim().equals(cUno)) iRdo=1;
				if( oGeneral.getVarios().substring(33, 34).trim().equals(cClaAP)) iRdo=2;
			} else {								
				iRdo=0;
			}
			
		} catch (Exception e) {
			iRdo=0;
		}
		return iRdo;
	}

}
