package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;

public class FrmTotales extends Activity {

	    private SQLiteDatabase db;


	   private String pcDocuCAB="";

	   private GestorTmpImp gestorIMP;
	   private String pcFValorada="1";

	   private float pdTOTAL;
	   private String pcShLicencia;

	   private PedidosCab oPedidosCab;
	   private General oGeneral;

	   private String pcDos;
	   
	   
	   private int piXXCab,piXXLin,piXXPie,piXXCorte,piXXLibre,piXXPapel;


	   private Agente oAgente;

	   private String pcTXTPIE1="";

	   private final String[] pcWL = new String[50];
	   private final int[] piLinporPag = new int[50];
	   private int piHuecoP = 0;
	   private int piHuecoG = 0;

	   /**
	    * Writes the footer lines to the temporary print table, keyed by type code and line number.
	    * Returns false if any step throws.
	    */
	   private boolean CargaPIE1() {


		    boolean RESU=true;
		    Cursor rdr1;
		    String lcQuery;
		    String lcWL0="";
		    String lcWL1="";
		    String lcWL2="";
		    String lcWL5="";
		    String lcWL6="="; 
		    String lcWL7="";
		    String lcWL8="";
		    
		    String lcDato="";
		    int liLinea=0;
		    int liNumBases=0;
		    
			int iiTipIVA=0;
			boolean llExto=false;
			float  ldIVSubEX=0.00f;
			float  ldIVDtoEX=0.00f;
			float  ldIVBasEX=0.00f;
			boolean llFinIva=false;
			boolean llFinYaImp=false;
			String lcTextoForpa="";
			
		try{
		   //***Documento no valorado: datos de entrada y conformidades
			if (pcFValorada.trim().equals("0")) {
		    	lcTextoForpa="";
		  	    if (!oPedidosCab.getProveedor().trim().equals("")) {
		   			if (!oPedidosCab.getAlbaranNE().trim().equals("")) {
		   				lcTextoForpa="Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim()+MdShared.Repite(" ",15-oPedidosCab.getAlbaranNE().trim().length());
		  			}
		   			if (!oPedidosCab.getPedidoNE().trim().equals("")) {
		       			lcTextoForpa=lcTextoForpa+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim() +MdShared.Repite(" ",15-oPedidosCab.getPedidoNE().trim().length());
		        	}
		   		}
		  	    
		   	    if (lcTextoForpa.length()>60) {
		   	    	lcTextoForpa=lcTextoForpa.substring(0, 60);
		   	    } else {
		   	    	lcTextoForpa=MdShared.RPAD(lcTextoForpa, 60);
		   	    }
		   	    
		   	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,"s",lcTextoForpa,"","","","","","","","","",0.0f);
		   	    
		   	    lcDato=MdShared.Repite(" ",9)+"Conforme Cliente"+MdShared.Repite(" ",9)+"Conforme Vendedor"+MdShared.Repite(" ",9);
		   	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,"s",lcDato,"","","","","","","","","",0.0f);
	  
		   	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,""," ","","","","","","","","","",0.0f);
		   	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,""," ","","","","","","","","","",0.0f);
		  	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,""," ","","","","","","","","","",0.0f);
		 	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,""," ","","","","","","","","","",0.0f);
		   	   
			} else {
			
			
				//***Pie 2 Personalizado***
					String lcPinta="";
			  	// getIMP() needs at least 11 characters. Otherwise substring throws and CargaPIE1
			  	// returns false. Positions 8, 9 and 10 switch the Fin., Log. and Gest. amounts.
			  	if (oAgente.getIMP().substring(8,11).trim().equals("000")) {
			  	} else {     
			  	  if (oAgente.getIMP().substring(8,9).trim().equals("1")) {
			  		  if (oPedidosCab.getdFinImp()!=0.00f) {
			  			  lcPinta=lcPinta+"("+String.format(Locale.getDefault(),"%.2f",oPedidosCab.getdFinImp())+" Fin.)";
			  		  }  
			  	  }
			  	  if (oAgente.getIMP().substring(9,10).trim().equals("1")) {
			  		  if (oPedidosCab.getLogImporte()!=0.00f) {
			  			  lcPinta=lcPinta+"("+String.format(Locale.getDefault(),"%.2f",oPedidosCab.getLogImporte())+" Log.)"; 
			  		  }
			  	  }
			  	  if (oAgente.getIMP().substring(10,11).trim().equals("1")) {
			  		  if (oPedidosCab.getGesFacImp()!=0.00f) {
			  			  lcPinta=lcPinta+"("+String.format(Locale.getDefault(),"%.2f",oPedidosCab.getGesFacImp())+" Gest.)"; 
			  		  }	
			  	  }
			  	}
		    
		    //***Fin Importes de Fianza, Logísticos, Gestión de Facturación.
		    
		    //*** Fianza en el pie personalizado ***
		


		    if (oPedidosCab.getFianza()!=0.00f) {
		    	lcPinta=lcPinta+"("+String.format(Locale.getDefault(),"%.2f",oPedidosCab.getFianza())+" Fza.)";
		    }  
		    
		    
			
			// Text of 60 characters or fewer is padded to 60. Longer text is cut by the substring
			// that always follows.
			if (lcPinta.trim().length()<=60) {
				lcPinta=lcPinta.trim()+MdShared.Repite(" ",60-lcPinta.trim().length());
			}
			
				lcPinta=lcPinta.substring(0,60);
		    //Grabo el pie
	  	    liLinea++;
		    // pcDos "1" is the second copy. Bases and observations are written only when pcDos is
		    // "0".
		    if (!pcDos.trim().equals("0")) {
			    gestorIMP.GrabaTmp("N",liLinea,"",lcPinta,"","","","","","","","","",0.0f);
		    } else {	
			    gestorIMP.GrabaTmp("N",liLinea,"s",lcPinta,"","","","","","","","","",0.0f);
		    }
	  	    //*** Fin Pie 2 Personalizado ***


	  	    //Para 2copia - no incluyo bases ni observaciones.
			if (pcDos.trim().equals("0")) {	
				
				
				 //**Marca facturas con Final de Importe y %IVA de Fin**
				 
				 if ((oPedidosCab.getdFinImp()!=0.00f) && (oPedidosCab.getFinIVA()!=0)) {
					 llFinIva=true;
				 }  else {
					 llFinIva=false;
				 }

			  	 
			  	 lcDato=" Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ";
	  			 liLinea++;
	  			 gestorIMP.GrabaTmp("P",liLinea,"s",lcDato,"","","","","","","","","",0.0f);
	  			 //***Cargo las bases del Iva
	  			 lcQuery="SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, "+
	                 "fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR, "+
	                 "fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC "+ 
	  			     " FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? "+
	 	    	 	 " AND PedidosIVA.fiIvEje = "+String.format(Locale.getDefault(), "%04d",oPedidosCab.getEje())+
	                 " AND PedidosIVA.fcIvSer = ? "+
	 	             " AND PedidosIVA.fiIvCen = "+String.format(Locale.getDefault(), "%d",oPedidosCab.getCentro())+
	 	             " AND PedidosIVA.fiIvTer = "+String.format(Locale.getDefault(), "%02d",oPedidosCab.getTermi())+
	 	             " AND PedidosIVA.fdIvNum = "+String.format(Locale.getDefault(), "%f",oPedidosCab.getNumero()).replace(",", ".")+
	 	             " AND ( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0) "+ 
	 	             " ORDER BY PedidosIVA.fiIvTip";

	  			
	  			
	             // Only pedido and serie are bound. Eje, centro, termi and numero are formatted
	             // into the text with fixed widths.
	             rdr1 = db.rawQuery(lcQuery, new String[] {String.valueOf(oPedidosCab.getPedido()), String.valueOf(oPedidosCab.getSerie())});
	 
	             if (rdr1.moveToFirst()) {
	            	 float ldFinBas;
	            	 float ldFinCiva;
	            	 float ldFinCreq;
	            	 do {
	   				  pcWL[0]="";	     
					  // ORDER BY fiIvTip puts the exempt type 0 first. llExto is therefore already
					  // set when the taxable rows are counted below.
					  iiTipIVA=rdr1.getInt(6);
					  //Si el tipo es 0 => Exento de Iva
					  if (iiTipIVA==0) {
						  llExto=true;
						  ldIVSubEX=rdr1.getFloat(9);    //Subtotal
					      ldIVDtoEX=rdr1.getFloat(11);   //Importe dto.
						  ldIVBasEX=rdr1.getFloat(12);   //Bases
					  } else {	  
						//***Marca el Importe de Final de Bases y Cuota de Facturas***
						//***A una factura pongo el IVA de Fin
		  			    ldFinBas=0.00f;
		  			    ldFinCiva=0.00f;
		  			    ldFinCreq=0.00f;
		  			    // The Fin amounts are added to the base whose type equals FinIVA.
		  			    // llFinYaImp then stops the separate R line from being written below.
		  			    if ((iiTipIVA==oPedidosCab.getFinIVA()) && llFinIva) {
		  			    	ldFinBas=oPedidosCab.getdFinImp();
		  			    	ldFinCiva=oPedidosCab.getFinCiva();
		  			    	ldFinCreq=oPedidosCab.getFinCreq();
		  			    	llFinYaImp=true;
		  			  
		  			    }  

			  		    lcWL1=fFormataImp(rdr1.getFloat(9), 6, 2);    //Subtotal
			  		    lcWL2=fFormataImp(rdr1.getFloat(11), 4, oGeneral.getDeciDto());   //Importe dto.
		  		        lcWL5=fFormataImp(rdr1.getFloat(12)+ldFinBas, 5, 2);   //Bases
			  		  
		  		        //% IVA
			  		    lcWL6=fFormataAImp(rdr1.getFloat(7),2,2);
			  		  // Imp. IVA
			  		     lcWL7=fFormataImp(rdr1.getFloat(15)+ldFinCiva, 5, 2);
			  		  	 //Si hay % REQ
			  		  	 if (rdr1.getFloat(18)==0.00f) {
			  		  		lcWL8=MdShared.Repite(" ", 5);
			  		  		lcWL0=MdShared.Repite(" ", 8);
			  		  	 } else {
			  		  		lcWL8=fFormataAImp(rdr1.getFloat(8),2,2);
			  		  		lcWL0=fFormataImp(rdr1.getFloat(18)+ldFinCreq, 5, 2);
			  		  	 }	  
			  		  
			  		     pcWL[0]=lcWL1+" "+lcWL2+" "+lcWL5+" "+lcWL6+" "+lcWL7+" "+lcWL8+" "+lcWL0;
			  		  	 if (pcWL[0].length()>60) {
			  		   	    pcWL[0]=pcWL[0].substring(0, 60);
			  		     }  

						  // Only taxable rows are counted. Up to 4 base lines are written, or 3
						  // when there is an exempt line, which leaves room for the S line.
						  liNumBases++;
						  if (!llExto) {
							  if (liNumBases<5){    	
								  
				    			  gestorIMP.GrabaTmp("Q",liNumBases,"",pcWL[0],lcWL1,lcWL2,lcWL5,lcWL6,lcWL7,lcWL8,lcWL0,"","",0.0f);
							  }						  	
						  } else {
							  if (liNumBases<4) {
				    			  gestorIMP.GrabaTmp("Q",liNumBases,"",pcWL[0],lcWL1,lcWL2,lcWL5,lcWL6,lcWL7,lcWL8,lcWL0,"","",0.0f);
							  }	  
						  }  
					  }
					  
				   	} while (rdr1.moveToNext());
	             }	  
	             rdr1.close();
	  			
	  			 //Marca el Importe de Final de Bases y Cuota de Facturas si no ha salido en ninguna base
	  			 if (llFinIva && !llFinYaImp) {
	  				 lcWL1=MdShared.Repite(" ", 9);
	  				 lcWL2=MdShared.Repite(" ", 8);
	  				 lcWL5=fFormataImp(oPedidosCab.getdFinImp(), 5, 2);   //Bases
	  				 lcWL6=fFormataAImp(oPedidosCab.getFinPorIva(),2,2);   //% IVA
	  				 lcWL7=fFormataImp(oPedidosCab.getFinCiva(), 5, 2);   //Imp. IVA
	  				 if (oPedidosCab.getFinCreq()!=0.00f) {
	  					 lcWL8=fFormataAImp(oPedidosCab.getFinPorReq(),2,2);   //% REQ
	  					 lcWL0=fFormataImp(oPedidosCab.getFinCreq(), 5, 2);   //Imp. REQ
	  				 } else {
	  					 lcWL8=MdShared.Repite(" ", 5);
	  					 lcWL0=MdShared.Repite(" ", 8);
	  				 }
	  				 pcWL[0]=lcWL1+" "+lcWL2+" "+lcWL5+" "+lcWL6+" "+lcWL7+" "+lcWL8+" "+lcWL0;
	  				 if (pcWL[0].length()>60) {
	  					 pcWL[0]=pcWL[0].substring(0, 60);
	  				 }
	  				 liNumBases++;
	  				 if (!llExto) {
	  					 if (liNumBases<5) {
	  						 gestorIMP.GrabaTmp("R",liNumBases,"",pcWL[0],"","","","","","","","","",0.0f);
	  					 }
	  				 } else {
	  					 if (liNumBases<4) {
	  						 gestorIMP.GrabaTmp("R",liNumBases,"",pcWL[0],"","","","","","","","","",0.0f);
	  					 }
	  				 }
	  			 }
		  			
		  			if (llExto) {  //Linea de exentos
		  				lcWL1=fFormataImp(ldIVSubEX, 6, 2);    //Subtotal
		  				lcDato= fFormataImp(ldIVDtoEX, 4, oGeneral.getDeciDto());   //Importe dto.
				   	    
		  				lcWL5=fFormataImp(ldIVBasEX, 5, 2);   //Bases
				   	    lcWL6="  Exto.";
				   	    
		  				pcWL[0]=lcWL1+" "+lcDato+" "+lcWL5+lcWL6;
		  		 
		  				gestorIMP.GrabaTmp("S",0,"",pcWL[0],"","","","","","","","","",0.0f);
		  			}  
				
					
	  	    // fin para 2 copia
					
			}
			
			// For a Pedido the paid column is 11 blanks. Any other document shows getPagado
			// rounded to 2 decimals in width 7.
			if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {	
				lcDato="TOTAL "+pcDocuCAB+"   ";
				lcWL5=MdShared.Repite(" ", 11);
			} else {
				if (pcDos.trim().equals("1")) {
					lcDato="TOTAL           ENTREGADO";
				} else {	
					if ((oPedidosCab.getTipoDoc().trim().equals("D")) && (pcShLicencia.trim().equals("SDM"))) {
						lcDato="   TOTAL DEVOL.      ENTREGADO";
					} else {	
						lcDato="   TOTAL          PAGADO";
					}
				}
				lcWL5=fFormataImp(MdShared.Redondea(oPedidosCab.getPagado(),2),7,2);
			}	

			//Los totales se escriben en las lineas 0 y 1; en segunda copia antes va una linea en blanco
			 liLinea=0;
			 if (pcDos.trim().equals("1")) {
			    gestorIMP.GrabaTmp("T",liLinea,"",MdShared.Repite(" ",60),"","","","","","","","","",0.0f);
			 }  
			//Para el total
			
			  gestorIMP.GrabaTmp("T",liLinea,"d",lcDato,"","","","","","","","","",0.0f);
			  lcDato=" "+fFormataImp(pdTOTAL,7,2)+MdShared.Repite(" ", 5)+lcWL5+MdShared.Repite(" ", 4);
		  	  // The total line is limited to 30 characters.
		  	  if (lcDato.length()>30) {
		  		lcDato=lcDato.substring(0, 30);
		 	  }
		  	  
			  liLinea++;
			  gestorIMP.GrabaTmp("T",liLinea,"d",lcDato,fFormataImp(pdTOTAL,7,2),lcWL5,"","","","","","","",0.0f);
			
			 //Para 2copia - tampoco incluyo conformidades
			if (!pcDos.trim().equals("1")) {	
				lcDato=MdShared.Repite(" ",9)+"Conforme Cliente"+MdShared.Repite(" ",9)+"Conforme Vendedor"+MdShared.Repite(" ",9);
				gestorIMP.GrabaTmp("U",0,"s",lcDato,"","","","","","","","","",0.0f);
			}
			
			//Dos lineas vacias
			lcDato=MdShared.Repite(" ", 60);
			gestorIMP.GrabaTmp("V",0,"",lcDato,"","","","","","","","","",0.0f);
			lcDato=MdShared.Repite(" ", 60);
			gestorIMP.GrabaTmp("V",0,"",lcDato,"","","","","","","","","",0.0f);

			//Datos de entrada o forma de pago
			lcTextoForpa="";
			if (!oPedidosCab.getProveedor().trim().equals("")) {
	   			if (!oPedidosCab.getAlbaranNE().trim().equals("")) {
	   				lcTextoForpa="Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim()+MdShared.Repite(" ",15-oPedidosCab.getAlbaranNE().trim().length());
	  			}
	   			if (!oPedidosCab.getPedidoNE().trim().equals("")) {
	   				lcTextoForpa=lcTextoForpa+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim() +MdShared.Repite(" ",15-oPedidosCab.getPedidoNE().trim().length());
	        	}
		   	} else {
				if (oPedidosCab.getDocDoc().trim().equals("Factura")) {	
					 //Si es una segunda copia
					 if (pcDos.trim().equals("1")) {	
						 lcTextoForpa="";
					 } else {
						 lcQuery="SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = "+String.format(Locale.getDefault(), "%d",oPedidosCab.getForPago());
						 rdr1=db.rawQuery(lcQuery,null);
						 // If several rows match, the last name read is kept.
						 if(rdr1.moveToFirst()) 
						     do   { 
						    	 lcTextoForpa=rdr1.getString(0);
						     } while (rdr1.moveToNext()); 
						 rdr1.close();
					}
	   		   }		
		    }		
			// The payment or entry text is always written as exactly 60 characters.
			if (lcTextoForpa.length()>60) {
				lcTextoForpa=lcTextoForpa.substring(0, 60);
			} else {
				lcTextoForpa=MdShared.RPAD(lcTextoForpa, 60);
			}
			 gestorIMP.GrabaTmp("X",0,"",lcTextoForpa,"","","","","","","","","",0.0f);
		
			//Y si hay algún texto para su impresión
			if (!pcTXTPIE1.trim().equals("")) { 
			 gestorIMP.GrabaTmp("X",0,"",pcTXTPIE1,"","","","","","","","","",0.0f);
			}
			
			}
			
		} catch (Exception e) {
			RESU=false;
			return RESU;
		}

	    return RESU;     

	}
	   
	   
	   /**
	    * Counts the header, detail and footer lines in TmpImp and fills piLinporPag with the
	    * detail lines that fit on each page.
	    */
	   private void TestOcupa() {

		   String lcQuery="";
		   Cursor rdr1;
		   String lcTip="";
		   int ill=0,x;
		   int ilPaginas=0;  
		   
		   try {
				
				//Contamos las lineas de Cabecera 
				lcQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
				rdr1=db.rawQuery(lcQuery,null);
				if(rdr1.moveToFirst()) 
				    do 
				    {
				        lcTip=rdr1.getString(0);
				        if (lcTip.trim().equals("C") || lcTip.trim().equals("D") || lcTip.trim().equals("F")) {
				        	// The counters are not reset here, so they add to the values the
				        	// fields already hold.
				        	piXXCab=piXXCab+1;
				        }	
				        //Contamos las lineas de Detalle
				       	if (lcTip.trim().equals("L") || lcTip.trim().equals("M"))	{
				       		piXXLin=piXXLin+1;
				       	}	
				        //Contamos las lineas de Pie
				        if (lcTip.trim().equals("N") || lcTip.trim().equals("P") || lcTip.trim().equals("Q") || 
				        	lcTip.trim().equals("R") || lcTip.trim().equals("S") || lcTip.trim().equals("T") || 
				        	lcTip.trim().equals("U") || lcTip.trim().equals("V") || lcTip.trim().equals("X")) {
				        	piXXPie=piXXPie+1;
				       }	
				      
				    } while (rdr1.moveToNext()); 
				rdr1.close();
				
				//Lineas de corte de papel
				piXXCorte=6;
				//Hay que tener en cuenta la linea libre de la cabecera
				if (pcFValorada.trim().equals("0")) {
					piXXLibre=0;
				} else {
					piXXLibre=1;
				}
				
				//PRIMERO SE OBTIENE LAS LINEAS LIBRES DE LA PAGINA C+P<PAPEL=>LinLibre+piLin
				piHuecoP=piXXPapel-piXXCab-piXXPie-piXXCorte;
				// The test is strict, so detail that exactly fills HuecoP is sent to the
				// multi-page branch.
				if	((piXXPapel-piXXCab-piXXPie-piXXCorte)>piXXLin+piXXLibre) {  
					piLinporPag[0]=piXXLin+piXXLibre;						
				} else {  
						//SEGUNDO CASO LAS LINEAS LIBRES NO SON SUFICIENTES
						//DETERMINO SI PUEDO HACER N ITERACIONES D PAGINAS COMPLETAS PARA EL DETALLE Y P
						piHuecoG=piXXPapel-piXXCab-piXXCorte-3; 
						ilPaginas=(piXXLin+piXXLibre)/piHuecoG; 
						// The second page is used only when detail fills less than one full page,
						// exactly one, or one plus a line. Example: paper 60, header 10, footer
						// 15, cut 6 gives HuecoP 29 and HuecoG 41; 41 detail lines give 29 then
						// 12.
						if (ilPaginas<1 || (piXXLin+piXXLibre)==piHuecoG || (piXXLin+piXXLibre)==piHuecoG+1) {    
							piLinporPag[0]=piHuecoP;
							//Calculo el resto y busco una pagina que me pueda meter el resto
							piLinporPag[1]=(piXXLin+piXXLibre)-piHuecoP; //Resto total;
				 		} else {
							// Full pages of HuecoG lines come first. The remainder goes on the
							// last page if it fits beside the footer, otherwise it is split.
							// Example: 101 lines with HuecoG 41 and HuecoP 29 give 41, 41, 19.
							// Indexes must stay under the 50 slots of piLinporPag.
							for (x=0; x < ilPaginas; x++) { 	 
								piLinporPag[x]=piHuecoG;
								ill=ill+1;		
							}   
							//Calculo el resto y busco una pagina que me pueda meter el resto
							int iiRestoTot=(piXXLin+piXXLibre)%piHuecoG;		 
							if (iiRestoTot>piHuecoP) {
								piLinporPag[ill]=piHuecoP;
								piLinporPag[ill+1]=iiRestoTot-piHuecoP;
							} else {
								piLinporPag[ill]=iiRestoTot;				
							}  
				  			
						}
				}

		   } catch (Exception e) {

		   }

		
		   
	   }

	
}
