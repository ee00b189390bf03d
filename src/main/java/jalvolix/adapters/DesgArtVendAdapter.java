/*
 * Shows a list of PedidosLin items, one row each, by inflating item_dorecogido and filling in the
 * code, names, delivery address and a quantity text. For each row, getView converts the quantity
 * into a breakdown of logistic, commercial and consumption units through AgruExi, which uses the
 * conversion factors fixed in the constructor. AgruExi asks NombreAgru for each unit's label, and
 * NombreAgru reads those labels from the Agrupaciones table. That read uses the database that the
 * constructor opens through AbrirBD, so the database is open before any row is drawn. The factors
 * and grouping codes are shared by every row.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

public class DesgArtVendAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<PedidosLin> items;
	protected boolean plDesglose=false;
	private GestorBD	myBDAdapter;
	private SQLiteDatabase db;

	/**
	 * piDeciCan is the number of decimals the quantity is rounded to. The piAg* codes are general
	 * grouping codes for each unit level, and NombreAgru uses one only when the matching
	 * article-level code in piArtAg* is 0.
	 */
	int piDeciCan=0,piAgAlm=0,piAgBas=0,	piAgLog=0,piAgCom=0,piAgCsm=0;
	private String	pcTipArt,pcMed;
	private int	piArtAgAlm,piArtAgBas,	piArtagLog,piArtAgCom,piArtAgCsm;
	/**
	 * AgruExi divides by pdMult for a consumption unit, by pdMult*pdUndCom for a commercial unit
	 * and by pdMult*pdUndCom*pdUndLog for a logistic unit. pdSumTam, pdMult and pdUndCsm also feed
	 * fxTamC.
	 */
	private float	pdSumTam,pdMult,	pdUndCsm,	pdUndAlm,	pdUndCom,	pdUndLog;
	/**
	 * Written by fxTamC and read right afterwards by NombreAgru(8), so it only holds the result of
	 * the latest call.
	 */
	private float	pdTamC;
	
	  public DesgArtVendAdapter(Activity activity, ArrayList<PedidosLin> items,int piDeciCan,int piAgAlm,int piAgBas,int piAgLog,
			  int piAgCom,int piAgCsm,
			  String pcTipArt,String pcMed,int piArtAgAlm,int piArtAgBas,
			  int piArtagLog,int piArtAgCom,int piArtAgCsm,float pdSumTam,float pdMult,float pdUndCsm,float pdUndAlm,float pdUndCom,float pdUndLog) {
	        this.activity = activity;
	        this.items = items;
	        
	        this.piDeciCan=piDeciCan;this.piAgAlm=piAgAlm;this.piAgBas=piAgBas;this.piAgLog=piAgLog;this.piAgCom=piAgCom;
	        this.piAgCsm=piAgCsm;this.pcTipArt=pcTipArt;this.pcMed=pcMed;
	        this.piArtAgAlm=piArtAgAlm;this.piArtAgBas=piArtAgBas;
	        this.piArtagLog=piArtagLog;this.piArtAgCom=piArtAgCom;this.piArtAgCsm=piArtAgCsm;this.pdSumTam=pdSumTam;this.pdMult=pdMult;
	        this.pdUndCsm=pdUndCsm;	this.pdUndAlm=pdUndAlm;this.pdUndCom=pdUndCom;	this.pdUndLog=pdUndLog;

	        // The database must be open here because NombreAgru queries db while rows are being
	        // drawn.
	        this.AbrirBD();
	  }

	    @Override
	    public int getCount() 
	    {
	        return items.size();
	    }

	    @Override
	    public Object getItem(int position) 
	    {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int position) 
	    {
	        // The row id comes from the item's line index rather than its position, so it stays
	        // the same when the list is reordered.
	        return items.get(position).getPedLin_Ind();
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View vi = convertView;
	        // A recycled row keeps the state of the item it showed before, which is why the code
	        // below sets the visibility and text of every view on each call.
	        if (convertView == null) vi = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_dorecogido, null);
	
	        PedidosLin item = items.get(position);
        
        LinearLayout lyColor = (LinearLayout) vi.findViewById(R.id.lycolor);

        TextView tvNom = (TextView) vi.findViewById(R.id.tvpedido);
        TextView tvDocDoc = (TextView) vi.findViewById(R.id.tvdocdoc);
        TextView tvTipo = (TextView) vi.findViewById(R.id.tvtipo);
        TextView tvNomFis = (TextView) vi.findViewById(R.id.tvfiscal);
        TextView tvNomCom = (TextView) vi.findViewById(R.id.tvcomercial);
        TextView tvCod = (TextView) vi.findViewById(R.id.tvcodigo);
        TextView tvDE = (TextView) vi.findViewById(R.id.tvde);
        TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);
        TextView tvTexo = (TextView) vi.findViewById(R.id.tvtexto);
		LinearLayout lyDoc = (LinearLayout) vi.findViewById(R.id.lydocdoc);
		LinearLayout lybtInfo = (LinearLayout) vi.findViewById(R.id.lybtninfo);
		Button btInfo = (Button) vi.findViewById(R.id.btninfo);	
		TextView tvDEnt = (TextView) vi.findViewById(R.id.tvDEnt);	

        Button btnProm = (Button) vi.findViewById(R.id.btnProm);

	        tvCan.setVisibility(View.GONE);
	        // A promotion value of 3 gives the red background and any other value gives the blue
	        // one. A value of 1 separately shows the promotion button.
	        if (item.getiTieneProm()==3 )
	        	lyColor.setBackgroundResource(R.drawable.degradado_rojoclaro);
	        else
	        	lyColor.setBackgroundResource(R.drawable.degradado_azulclaro);


	        btInfo.setVisibility(View.GONE);
			lyDoc.setVisibility(View.GONE);
			lybtInfo.setVisibility(View.GONE);
		tvCan.setVisibility(View.VISIBLE);
					
			tvNom.setText(item.getPed());
			if (item.getiTieneProm() == 1)
				btnProm.setVisibility(View.VISIBLE);
			else
				btnProm.setVisibility(View.GONE);

			tvCod.setText(item.getcCod().trim());
			
				
		    tvDE.setText(String.format(Locale.getDefault(),"%03d",item.getiDe()));
		
		    String cNomF=item.getcNomFis().trim();
		    String cNomC=item.getcNomCom().trim();
		    tvNomFis.setText(cNomF);
		    if (cNomC.trim().equals(""))
		     tvNomCom.setText("");
		    else
		    	tvNomCom.setText("(" + cNomC + ")");

		    // Each later check overwrites the earlier message, so when several flags are set only
		    // one message is shown: special condition wins over ATIPICO, which wins over external
		    // promotion.
		    String cMensa="";
			if (item.getPrETipo()!=0)
				cMensa="  (Promoci\u00f3n Externa)";

			if (item.getOfeTip()!=0)
				cMensa="  (ATIPICO)";

			if (item.getCoETip()!=0)
				cMensa="  (Condicion especial)";
	        	
	        // For example, a quantity of 135 with pdMult 1, pdUndCom 6 and pdUndLog 10 shows
	        // "Cant.: 135.0 Log(2)Com(2)Csm(3)".
	        tvCan.setText("Cant.: " + item.getCan() + " " + AgruExi(item.getCan()));
	        tvDEnt.setText(item.getcDirEnt());

	        
	        if (!cMensa.trim().equals(""))
	        {
	        	tvTexo.setVisibility(View.VISIBLE);
	        	tvTexo.setText(cMensa);
	        }
	        else
	        {
	        	tvTexo.setVisibility(View.GONE);
	        }
		   
		return vi;
	}
    
	    /**
	     * Splits a quantity into whole logistic units, then whole commercial units from the
	     * remainder, then consumption units. Each non-zero part is appended as Name(value), so a
	     * quantity of 0 gives an empty string.
	     */
	    private String AgruExi(float dCan)
	    {
	    	float dAgru=0,dCan1,dDivi,dCom=0,dResto,dCsm=0,dLog=0;
	    	boolean lNeg=false;

			String cRes="";
			// Rounding first keeps float noise out of the divisions and remainders below.
			dCan1=MdShared.Redondea(dCan, piDeciCan);
			
			// Articles of type "2" skip the breakdown and show only the rounded quantity.
			if (pcTipArt.trim().equals("2"))		// Formatos
			{
				cRes=cRes + "Can(" + MdShared.fFormataVer(dCan1,piDeciCan) + ")";
			}
			else
			{

				// The logistic step needs both factors. With 135, pdMult 1, pdUndCom 6 and
				// pdUndLog 10, the divisor is 60, which gives 2 logistic units and a remainder of
				// 15.
				if (pdUndLog != 0 && pdUndCom !=0)
				{
					dDivi = pdMult*pdUndCom*pdUndLog;
					if (dDivi != 0)
					{
						// The cast to int truncates toward zero and % keeps the dividend's sign,
						// so the work is done on the magnitude and the sign is restored
						// afterwards. For example, -135 gives Log(-2) with a remainder of -15.
						if (dCan1 < 0) 							// Si el saldo es negativo
						{
							lNeg = true; 
							dCan1 = 0-dCan1;
						}
						dAgru = (int) (dCan1/dDivi);
						dResto  = dCan1 % dDivi;
				   	
						if (lNeg)
						{
							dCan1 = 0-dCan1;
							dAgru = 0-dAgru; 
							dResto=0-dResto;
						}
			
						if (dAgru != 0) dLog = dAgru;		// Logisticas
						
						// A commercial factor of 0 or 1 adds no level of its own, so the remainder
						// passes straight to the consumption step.
						if (! (pdUndCom == 0 || pdUndCom ==1))
						{
							dDivi = pdMult*pdUndCom;
							dCan1= dResto;
							if (dDivi != 0)
							{
								if (dCan1 < 0) 							// Si el saldo es negativo
								{
									lNeg = true; 
									dCan1 = 0-dCan1;
								}
								dAgru = (int) (dCan1/dDivi);
								dResto  = dCan1 % dDivi;
					
								if (lNeg)
								{
									dCan1 = 0-dCan1;
									dAgru = 0-dAgru; 
									dResto=0-dResto;
								}
								
								if (dAgru != 0) dCom = dAgru;		// Comerciales 
							}
							
						}															// de unidades comerciales a 0 o a 1
						else
							dCan1 = dResto;
						
					}
					else
						dResto = dCan1;
				}
				else
				{
					// Without both logistic factors, the commercial and consumption steps start
					// from the full rounded quantity.
					dResto = dCan1;
					if (! (pdUndCom == 0 || pdUndCom ==1))
					{
						dDivi = pdMult*pdUndCom;
						if (dDivi != 0)
						{
							if (dCan1 < 0) 							// Si el saldo es negativo
							{
								lNeg = true; 
								dCan1 = 0-dCan1;
							}
							dAgru = (int) (dCan1/dDivi);
							dResto  = dCan1 % dDivi;
				
							if (lNeg)
							{
								dCan1 = 0-dCan1;
								dAgru = 0-dAgru; 
								dResto=0-dResto;
							}
							if (dAgru != 0) dCom = dAgru;		// Comerciales 
						}
						
					}															// de unidades comerciales a 0 o a 1
				}

				// Counts whole blocks of pdMult. For example, a remainder of 7 with pdMult 2 gives
				// Csm(3), and the leftover 1 is not shown. With pdMult 0, dCsm stays 0.
				if (pdMult != 1)
				{
					dDivi = pdMult;
					dCan1 = dResto;
					if (dDivi != 0)
					{
						if (dCan1 < 0) 							// Si el saldo es negativo
						{
							lNeg = true; 
							dCan1 = 0-dCan1;
						}
						dAgru = (int) (dCan1/dDivi);
						dResto  = dCan1 % dDivi;
			   	
						if (lNeg)
						{
							dCan1 = 0-dCan1;
							dAgru = 0-dAgru; 
							dResto=0-dResto;
							}
						if (dAgru != 0)  dCsm = dAgru;		// Consumos
					}
				}
				else
				{
					// With pdMult 1, each remaining unit is one consumption unit, so the remainder
					// is shown as it is.
					dCsm = dResto;
				}

				// Rellena el resultado
				if (dLog != 0)
				{
					// An empty name uses the fixed prefix. Otherwise the first three characters
					// are used, and the default "Und.Log" becomes "Log". A name shorter than three
					// characters makes substring throw, and the catch falls back to the fixed
					// prefix.
					if (NombreAgru(5).trim().equals(""))
					{
						cRes=cRes + "Log(" + MdShared.fFormataVer(dLog,0).trim() + ")";
					}
					else
					{
						try{
							String cNom=NombreAgru(5);
							if (cNom.trim().equals("Und.Log")) cNom = "Log";
							cRes=cRes + cNom.substring(0,3) + "(" + MdShared.fFormataVer(dLog,0).trim() + ")";
						}
						catch (Exception ex)
						{
							cRes=cRes + "Log(" + MdShared.fFormataVer(dLog,0).trim() + ")";
						}
						
					}
				}
				if (dCom != 0)
				{
					if (NombreAgru(6).trim().equals(""))
					{
						cRes=cRes + "Com(" + MdShared.fFormataVer(dCom,0).trim() + ")";
					}
					else
					{
						try{
							String cNom=NombreAgru(6);
							if (cNom.trim().equals("Und.Com")) cNom = "Com";
							cRes=cRes + cNom.substring(0,3) + "(" + MdShared.fFormataVer(dCom,0).trim() + ")";
						}
						catch (Exception ex)
						{
							cRes=cRes + "Com(" + MdShared.fFormataVer(dCom,0).trim() + ")";
						}
					}
					
				}
				if (dCsm != 0)
				{
					if (NombreAgru(7).trim().equals(""))
					{
						cRes=cRes + "Csm(" + MdShared.fFormataVer(dCsm,0).trim() + ")";
					}
					else
					{
						try{
							String cNom=NombreAgru(7);
							if (cNom.trim().equals("Und.Csm")) cNom = "Csm";
							cRes=cRes + cNom.substring(0,3) + "(" + MdShared.fFormataVer(dCsm,0).trim() + ")";
						}
						catch (Exception ex)
						{
							cRes=cRes + "Csm(" + MdShared.fFormataVer(dCsm,0).trim() + ")";
						}
					}
					
				}
			}

			return cRes;
	    }

	    /**
	     * Returns a display label for unit level iCampo. Levels 3–7 start from a default "Und.*"
	     * label and, when a grouping code is set, replace it with the name stored in Agrupaciones.
	     * Level 8 returns a unit-of-measure label instead.
	     */
	    private String NombreAgru(int iCampo)
	    {
	    	String cQuery="",cNom="";
	    	int		iCodAgru;

	    	if (iCampo==3)
	    	{
				cNom="Und.Alm";
					if (!(piArtAgAlm==0 && piAgAlm==0))
					{
						// The article-level code takes precedence, and the general code is used
						// only when the article code is 0.
						iCodAgru=(piArtAgAlm==0)?piAgAlm:piArtAgAlm;
						cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
						
						// Lectura de Nombres de las unidades para mostrar en la cantidad
				        Cursor rdr = db.rawQuery(cQuery, null);
				        // If several rows match, the last one read wins. If none match, the
				        // default label set above is kept.
				        if (rdr.moveToFirst()) 
				        {
				          do
				          {
				               cNom=rdr.getString(0);

				          }
				          while (rdr.moveToNext());
				        }
				        rdr.close();
		            }
	    	}
			if (iCampo==4)
				{
					cNom="Und.Bas";
					if (!(piArtAgBas==0 && piAgBas==0))
					{
						iCodAgru=(piArtAgBas==0)?piAgBas:piArtAgBas;
						cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;

						// Lectura de Nombres de las unidades para mostrar en la cantidad
				        Cursor rdr = db.rawQuery(cQuery, null);
				        if (rdr.moveToFirst()) 
				        {
				          do
				          {
				               cNom=rdr.getString(0);

				          }
				          while (rdr.moveToNext());
				        }
				        rdr.close();
		            }
				}

			if (iCampo==5)
			{
				cNom="Und.Log";
					if (!(piArtagLog==0 && piAgLog==0))
					{
						iCodAgru=(piArtagLog==0)?piAgLog:piArtagLog;
						cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;

						// Lectura de Nombres de las unidades para mostrar en la cantidad
				        Cursor rdr = db.rawQuery(cQuery, null);
				        if (rdr.moveToFirst()) 
				        {
				          do
				          {
				               cNom=rdr.getString(0);

				          }
				          while (rdr.moveToNext());
				        }
				        rdr.close();
		            }
				}

			if (iCampo==6)
			{
				cNom="Und.Com";
					if (!(piArtAgCom==0 && piAgCom==0))
					{
						iCodAgru=(piArtAgCom==0)?piAgCom:piArtAgCom;
						cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;

						// Lectura de Nombres de las unidades para mostrar en la cantidad
				        Cursor rdr = db.rawQuery(cQuery, null);
				        if (rdr.moveToFirst()) 
				        {
				          do
				          {
				               cNom=rdr.getString(0);

				          }
				          while (rdr.moveToNext());
				        }
				        rdr.close();
		            }
				}

			if (iCampo==7)
			{
				cNom="Und.Csm";
					if (!(piArtAgCsm==0 && piAgCsm==0))
					{
						iCodAgru=(piArtAgCsm==0)?piAgCsm:piArtAgCsm;
						cQuery="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;

						// Lectura de Nombres de las unidades para mostrar en la cantidad
				        Cursor rdr = db.rawQuery(cQuery, null);
				        if (rdr.moveToFirst()) 
				        {
				          do
				          {
				               cNom=rdr.getString(0);

				          }
				          while (rdr.moveToNext());
				        }
				        rdr.close();
		            }
				}
			
			// Level 8 returns "Cantidad" unless the article is of type "2" or fxTamC leaves pdTamC
			// at exactly 1. In those cases it returns the long label for pcMed.
			if (iCampo==8)
			{
        		cNom="Cantidad";
        		pdTamC=0;
        		fxTamC(pcTipArt,pdSumTam,pdMult,pdUndCsm);
    			if (pcTipArt.trim().equals("2") || pdTamC==1) 
    			{	
    				cNom=fxLabCan(pcMed,false);
    			}
			}

			// An iCampo outside 3–8 matches no branch and returns an empty string.
			return cNom;
			
	    }

	/**
	 * Returns false if GestorBD or getWritableDatabase throws, in which case db is not assigned.
	 * The constructor does not look at the result.
	 */
	public boolean AbrirBD()
	{
		  try
		  {
			myBDAdapter = new GestorBD(activity);	
			db=myBDAdapter.getWritableDatabase();		// Abrir en modo escritura (se puede leer)
			return true;
		  }
		  catch (Exception ex)
		  {
				return false;
		  }
	} // ********************************** fin de AbrirBd *********************************************

	/**
	 * Stores dSumTam/dMulti in pdTamC, using 1 for a non-positive size and for a multiplier of 0,
	 * and forcing 1 for type "2". For example, a size of 12 with a multiplier of 4 gives 3.
	 */
	private void fxTamC(String cTipoArt, float  dSumTam,float  dMulti,float  dCsm){
		float dTamU,dUniAcumu,dMulT;
				
		dTamU = dSumTam;
		if (dTamU<=0) 
			dTamU=1;
		
		if (dMulti==0|| cTipoArt.trim().equals("2"))
			dMulT=1;
		else
			dMulT=dMulti;
		 
		dUniAcumu =dCsm/dMulT ;
		
			
		pdTamC=dTamU/dMulT;
			
		if (pdTamC<=0) pdTamC=1;
		
		if (cTipoArt.trim().equals("2"))
			pdTamC=1;

	}
	
	/**
	 * Maps the numeric unit-of-measure code 1–11 to a short label (lResum) or a long label. Any
	 * other code gives the units label.
	 */
	private String fxLabCan(String cMedida,boolean lResum){
		int iUniMed=0;
		String lcLab="";
		
        // A non-numeric code leaves iUniMed at 0, which falls through to the default label.
        if (MdShared.isNumerico(cMedida,0))
        	iUniMed = Integer.parseInt(cMedida.trim());

		if (lResum)
		{
	        switch (iUniMed){
			    case 1:
			    	lcLab = "Kgms";
		     	break;
		    	case 2:
		    		lcLab = "Ltrs";
		     	break;
		    	case 3:
		    		lcLab = "Mtrs";
		     	break;
		    	case 4:
		    		lcLab = "Mtrs2";
		     	break;
		    	case 5:
		    		lcLab = "Mtrs3";
		     	break;
		    	case 6:
		    		lcLab = "Unds"; 
		     	break;
		    	case 7:
		    		lcLab = "Docs";
		     	break;
		    	case 8:
		    		lcLab = "U100g";
		     	break;
		    	case 9:
		    		lcLab = "U100ml";
		     	break;
		    	case 10:
		    		lcLab = "Lvds";
		     	break;
		    	case 11:
		    		lcLab = "Tnms";
		     	break;
		    		default:
		    		lcLab = "Unds";
		    }

		}
		else

		{			
        switch (iUniMed){
		    case 1:
		    	lcLab = "Kgms";
	     	break;
	    	case 2:
	    		lcLab = "Litrs";
	     	break;
	    	case 3:
	    		lcLab = "Metrs";
	     	break;
	    	case 4:
	    		lcLab = "Metrs2";
	     	break;
	    	case 5:
	    		lcLab = "Metrs3";
	     	break;
	    	case 6:
	    		lcLab = "Unidades"; 
	     	break;
	    	case 7:
	    		lcLab = "Docenas";
	     	break;
	    	case 8:
	    		lcLab = "Und.100g";
	     	break;
	    	case 9:
	    		lcLab = "Und.100ml";
	     	break;
	    	case 10:
	    		lcLab = "Lavados";
	     	break;
	    	case 11:
	    		lcLab = "Toneladas";
	     	break;
	    		default:
	    		lcLab = "Unidades";
	    }
		}
	        
	      return lcLab; 
	}

}
