/*
 * Binds a list of Articulo beans to rows that show code/presentation, description and sold
 * quantity, in one of two modes fixed by the constructor used. The two-argument constructor turns
 * on basket mode: the quantity sits in a disabled field, and add, remove and delete buttons change
 * the bean, the list and the TmpINV table together. The longer constructor gives a read-only mode.
 * There the quantity text is broken down by AgruExi into logistic, commercial and consumption
 * groupings, named through NombreAgru from the Agrupaciones table. Both constructors open the
 * database through AbrirBD, and getView stores the row's bean in oArt before anything that reads
 * it.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.Articulo;
import jalvolix.beans.MdShared;

public class ArtVendidosAdapter extends BaseAdapter {
	protected Activity activity;
    protected ArrayList<Articulo> items;
    /**
     * Bean of the row most recently bound by getView. AgruExi and NombreAgru read article fields
     * from here rather than taking a parameter, so they describe whichever row was last bound.
     */
    Articulo oArt;
    private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	/**
	 * Written by fxTamC as the size-to-multiple ratio and read right after by NombreAgru(8).
	 */
	private float pdTamC;
	/**
	 * Passed to MdShared.fFormataVer for the quantity of type "2" articles in AgruExi; stays 0
	 * with the basket constructor.
	 */
	int piDeciCan=0;
	/**
	 * True only with the two-argument constructor; selects which of the two row layouts getView
	 * shows.
	 */
	private boolean plCesta=false;
	/**
	 * Fallback Agrupaciones codes used by NombreAgru when the article's own code for that grouping
	 * is 0. All are 0 with the basket constructor, so only the article's codes apply then.
	 */
	int piAgAlm,piAgBas,piAgLog,piAgCom,piAgCsm;
    
    public ArtVendidosAdapter(Activity activity, ArrayList<Articulo> items) {
        this.activity = activity;
        this.items = items;
        this.plCesta=true;
		AbrirBD();
    }
    public ArtVendidosAdapter(Activity activity, ArrayList<Articulo> items, int piDeciCan, int piAgAlm,int piAgBas,int piAgLog,int piAgCom,int piAgCsm) {
        this.activity = activity;
        this.items = items;
        this.piDeciCan = piDeciCan;
        this.piAgAlm=piAgAlm; this.piAgBas=piAgBas; this.piAgLog=piAgLog; this.piAgCom=piAgCom; this.piAgCsm=piAgCsm;
        AbrirBD();
    }


    
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids come from the bean's _id, not from the list position.
		return items.get(position).get_id();
	}
	
	/**
	 * This and the accessors below read straight from the bean at position, so a position outside
	 * the list throws as the list's get does.
	 */
	public String getcCodigo(int position){
		return items.get(position).getCodigo();
	}
	
	public int getiPrese(int position){
		return items.get(position).getPrese();
	}
	
	public int getiAgAlm(int position) {
		return items.get(position).getAgAlm();
	}
	
	public int getiAgBas(int position) {
		return items.get(position).getAgBas();
	}
	
	public int getiAgLog(int position) {
		return items.get(position).getAgLog();
	}
	
	public int getiAgCom(int position) {
		return items.get(position).getAgCom();
	}
	
	public int getiAgCsm(int position) {
		return items.get(position).getAgCsm();
	}
	public String getcTipArt(int position){
		return items.get(position).getTipArt();
	}
	public float getdSumTam(int position){
		return items.get(position).getSumTam();
	}
	public float getdMult(int position){
		return items.get(position).getMult();
	}
	public float getdUndCsm(int position){
		return items.get(position).getUndCsm();
	}
	public float getdUndAlm(int position){
		return items.get(position).getUndAlm();
	}
	
	public float getdUndCom(int position){
		return items.get(position).getUndCom();
	}
	public float getdUndLog(int position){
		return items.get(position).getUndLog();
	}
	public String getcMed(int position){
		return items.get(position).getMed();
	}
	public String getcDescripcin(int position){
		return items.get(position).getDes();
	}
	
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	    	View vi = convertView;
	        if (convertView == null){
	            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Only a new row is inflated; a recycled row reuses convertView and has all its
	            // fields and listeners set again below.
	            vi = inflater.inflate(R.layout.item_artvendidos, null);  
	        }
	        final Articulo item = items.get(position);
	        // Must be set before AgruExi is called below, since AgruExi reads oArt.
	        oArt=item;
	        LinearLayout lyColor = (LinearLayout) vi.findViewById(R.id.lyColor); //para poner color con fondo de gradiente
	        LinearLayout lyCesta = (LinearLayout) vi.findViewById(R.id.lycesta);
	        LinearLayout lyCantidad = (LinearLayout) vi.findViewById(R.id.lycantidad);
	        TextView tvcodigo = (TextView) vi.findViewById(R.id.tvcodigo);
		    TextView tvdescripcion = (TextView) vi.findViewById(R.id.tvdescripcion);
		    TextView tvcantidad = (TextView) vi.findViewById(R.id.tvcantidad);

		    lyColor.setBackgroundResource(R.drawable.degradado_azulclaro); //para poner color con fondo de gradiente

		    final EditText etCanti = (EditText) vi.findViewById(R.id.etcant);
		    Button btanadir = (Button) vi.findViewById(R.id.btnmas);
		    Button btquitar = (Button) vi.findViewById(R.id.btnmenos);
		    Button btborrar = (Button) vi.findViewById(R.id.btnBorrar);

		    // Basket mode puts the quantity in a disabled field, so it changes only through the
		    // buttons. Read-only mode puts the quantity and its grouping breakdown in a text view.
		    // Both pad the presentation to three digits, e.g. 7 shows as "007".
		    if (plCesta) {
		    	lyCesta.setVisibility(View.VISIBLE);
		    	lyCantidad.setVisibility(View.GONE);
		        tvcodigo.setText(item.getCodigo()+"/"+String.format(Locale.getDefault(),"%03d", item.getPrese()));
		        tvdescripcion.setText(item.getDes());
		        etCanti.setText(String.valueOf(item.getdCantVend()));
		        etCanti.setEnabled(false);
		    } else {
		    	lyCesta.setVisibility(View.GONE);
		    	lyCantidad.setVisibility(View.VISIBLE);
		        tvcodigo.setText(item.getCodigo()+"/"+String.format(Locale.getDefault(),"%03d", item.getPrese()));
		        tvdescripcion.setText(item.getDes());
		        tvcantidad.setText(String.valueOf(item.getdCantVend())+ " " + AgruExi(item.getdCantVend()));
		    }

		    // Each click adds one, then updates the field, the bean and the TmpINV row in that
		    // order, so display, list and table agree.
		    btanadir.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {

		        	float iNewcant = item.getdCantVend() + 1;
		        	etCanti.setText(String.valueOf(iNewcant));
		        	item.setdCantVend(iNewcant);
		        	Actualiza(item.getCodigo(), item.getPrese(), iNewcant);

		        }
		    });

		    btquitar.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// The quantity never goes below 0. Reaching 0, e.g. pressing from 1, deletes
		        	// the TmpINV row and drops the item from the list before the rest of the
		        	// handler runs.
		        	float iNewcant=item.getdCantVend()-1;
		        	if (iNewcant<0) {
		        		iNewcant=0;
					}
					if (iNewcant==0) {
						// Al llegar a cero se borra la línea y se quita de la lista
						Borrar(item.getCodigo(), item.getPrese());
						// position is the one captured when this row was bound;
						// notifyDataSetChanged rebinds the rows, so later clicks use current
						// positions.
						items.remove(position);
						notifyDataSetChanged();
					}
		        	etCanti.setText(String.valueOf(iNewcant));
			    	item.setdCantVend(iNewcant);
		        	Actualiza(item.getCodigo(), item.getPrese(), iNewcant);

		        }

		    });

		    // Removes the line whatever its quantity; Borrar matches on the trimmed code and the
		    // presentation.
		    btborrar.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	Borrar(item.getCodigo(), item.getPrese());
					items.remove(position);
					notifyDataSetChanged();
		        }
		    });

	        return vi;
		
	  }
	/**
	 * Splits dCan into whole logistic units (Mult*UndCom*UndLog each), then commercial units
	 * (Mult*UndCom each), then consumption units (Mult each), each step passing its remainder to
	 * the next. Parts that come out 0 are omitted, and the rest are concatenated without a
	 * separator. Example: 250 with Mult 1, UndCom 12 and UndLog 10 gives Log 250/120=2 rest 10,
	 * then Com 10/12=0, and with Mult 1 the rest 10 becomes Csm, so "Log(2)Csm(10)".
	 */
	private String AgruExi(float dCan){
		  boolean lNeg=false;
		  float dCsm=0,dCom=0,dLog=0,dResto=0,dDivi=0,dAgru=0;
		  String cRes="";

		  // Type "2" articles are not split: the raw quantity is shown as "Can(...)", formatted
		  // with piDeciCan.
		  if(oArt.getTipArt().trim().equals("2")) {
			  cRes = cRes + "Can(" + MdShared.fFormataVer(dCan, piDeciCan) + ")";
		  }else {
			  // Logistic units are used only when both UndLog and UndCom are non-zero; otherwise
			  // the split starts at commercial units.
			  if (oArt.getUndLog() != 0 && oArt.getUndCom() != 0) {
				  dDivi = oArt.getMult() * oArt.getUndCom() * oArt.getUndLog();
				  if (dDivi != 0) {
					  dResto = dCan;
					  // A negative quantity is split as a positive value, and the sign is then
					  // restored on both quotient and remainder, e.g. -250 gives Log -2 and rest
					  // -10. The int cast truncates toward zero.
					  if (dResto < 0) {
						  lNeg = true;
						  dResto = 0 - dResto;
					  }
					  dAgru = (int) (dResto / dDivi);
					  dResto = dResto % dDivi;
					  if (lNeg) {
						  dResto = 0 - dResto;
						  dAgru = 0 - dAgru;
					  }
					  if (dAgru != 0) {
						  dLog = dAgru;
					  }

					  // With UndCom 1 this divisor would equal the consumption step's, so the step
					  // is skipped and the remainder passes straight on.
					  if (oArt.getUndCom() != 0 && oArt.getUndCom() != 1) {
						  dDivi = oArt.getMult() * oArt.getUndCom();
						  if (dDivi != 0) {
							  if (dResto < 0) {
								  lNeg = true;
								  dResto = 0 - dResto;
							  }
							  dAgru = (int) (dResto / dDivi);
							  dResto = dResto % dDivi;
							  if (lNeg) {
								  dResto = 0 - dResto;
								  dAgru = 0 - dAgru;
							  }
							  if (dAgru != 0) {
								  dCom = dAgru;
							  }
						  }
					  }

				  } else {
					  dResto = dCan;
				  }
			  } else {
				  dResto = dCan;
				  if (oArt.getUndCom() != 0 && oArt.getUndCom() != 1) {
					  dDivi = oArt.getMult() * oArt.getUndCom();
					  if (dDivi != 0) {
						  if (dResto < 0) {
							  lNeg = true;
							  dResto = 0 - dResto;
						  }
						  dAgru = (int) (dResto / dDivi);
						  dResto = dResto % dDivi;
						  if (lNeg) {
							  dResto = 0 - dResto;
							  dAgru = 0 - dAgru;
						  }
						  if (dAgru != 0) {
							  dCom = dAgru;
						  }
					  }
				  }
			  }

			  // With Mult 1 the remainder itself is the consumption count, fractions included.
			  // With Mult 0 no division happens and Csm stays 0.
			  if (oArt.getMult() != 1) {
				  dDivi = oArt.getMult();
				  if (dDivi != 0) {
					  if (dResto < 0) {
						  lNeg = true;
						  dResto = 0 - dResto;
					  }
					  dAgru = (int) (dResto / dDivi);
					  dResto = dResto % dDivi;
					  if (lNeg) {
						  dResto = 0 - dResto;
						  dAgru = 0 - dAgru;
					  }
					  if (dAgru != 0) {
						  dCsm = dAgru;
					  }
				  }
			  } else {
				  dCsm = dResto;
			  }

			  // The empty check catches a blank name read from Agrupaciones. Any other name is cut
			  // to its first three characters, with the default "Und.Log" mapped to "Log". A name
			  // shorter than three characters makes substring throw and falls back to "Log"; the
			  // two blocks below follow the same rule.
			  if (dLog != 0) {
				  if (NombreAgru(5).trim().equals("")) {
					  cRes = cRes + "Log(" + MdShared.fFormataVer(dLog, 0).trim() + ")";
				  } else {
					  try {
						  String cNom = NombreAgru(5);
						  if (cNom.trim().equals("Und.Log")) {
							  cNom = "Log";
						  }
						  cRes = cRes + cNom.substring(0, 3) + "(" + MdShared.fFormataVer(dLog, 0).trim() + ")";
					  } catch (Exception e) {
						  cRes = cRes + "Log(" + MdShared.fFormataVer(dLog, 0).trim() + ")";
					  }

				  }
			  }
			  if (dCom != 0) {
				  if (NombreAgru(6).trim().equals("")) {
					  cRes = cRes + "Com(" + MdShared.fFormataVer(dCom, 0).trim() + ")";
				  } else {
					  try {
						  String cNom = NombreAgru(6);
						  if (cNom.trim().equals("Und.Com")) {
							  cNom = "Com";
						  }
						  cRes = cRes + cNom.substring(0, 3) + "(" + MdShared.fFormataVer(dCom, 0).trim() + ")";
					  } catch (Exception e) {
						  cRes = cRes + "Com(" + MdShared.fFormataVer(dCom, 0).trim() + ")";
					  }
				  }
			  }
			  if (dCsm != 0) {
				  if (NombreAgru(7).trim().equals("")) {
					  cRes = cRes + "Csm(" + MdShared.fFormataVer(dCsm, 0).trim() + ")";
				  } else {
					  try {
						  String cNom = NombreAgru(7);
						  if (cNom.trim().equals("Und.Csm")) {
							  cNom = "Csm";
						  }
						  cRes = cRes + cNom.substring(0, 3) + "(" + MdShared.fFormataVer(dCsm, 0).trim() + ")";
					  } catch (Exception e) {
						  cRes = cRes + "Csm(" + MdShared.fFormataVer(dCsm, 0).trim() + ")";
					  }
				  }
			  }
		  }
		  return cRes;
	  }
	  /**
	   * Returns a display name for grouping field iCampo of oArt (3 Alm, 4 Bas, 5 Log, 6 Com, 7
	   * Csm, 8 Cantidad); any other value gives an empty string.
	   */
	  private String NombreAgru(int iCampo){
		  String cNom="",cQuery;
		  int iCodAgru;
		  // The article's own grouping code wins, and the adapter's fallback is used only when it
		  // is 0. With both 0 the default label is kept and no query runs. If several rows match,
		  // the last one read wins; if none match, the default stays. The Bas, Log, Com and Csm
		  // blocks below follow the same rule.
		  if (iCampo==3) { //Alm
			  cNom="Und.Alm";
			  if (oArt.getAgAlm()!=0 || piAgAlm!=0) {
				  iCodAgru = oArt.getAgAlm();
				  if (iCodAgru == 0) {
					  iCodAgru = piAgAlm;
				  }
				  cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru ;
				  Cursor  rdr = db.rawQuery(cQuery, null);

				  if (rdr.moveToFirst()) {
					  do {
						  cNom = rdr.getString(0);
					  } while (rdr.moveToNext());
				  }
				  rdr.close();
			  }
		  }
		  if (iCampo==4) { //Bas
			  cNom="Und.Bas";
			  if (oArt.getAgBas()!=0 || piAgBas!=0) {
				  iCodAgru = oArt.getAgBas();
				  if (iCodAgru == 0) {
					  iCodAgru = piAgBas;
				  }
				  cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru ;
				  Cursor  rdr = db.rawQuery(cQuery, null);

				  if (rdr.moveToFirst()) {
					  do {
						  cNom = rdr.getString(0);
					  } while (rdr.moveToNext());
				  }
				  rdr.close();
			  }
		  }
		  if (iCampo==5) { //Log
			  cNom="Und.Log";
			  if (oArt.getAgLog()!=0 || piAgLog!=0) {
				  iCodAgru = oArt.getAgLog();
				  if (iCodAgru == 0) {
					  iCodAgru = piAgLog;
				  }
				  cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru ;
				  Cursor  rdr = db.rawQuery(cQuery, null);
				  if (rdr.moveToFirst()) {
					  do {
						  cNom = rdr.getString(0);
					  } while (rdr.moveToNext());
				  }
				  rdr.close();
			  }
		  }
		  if (iCampo==6) { //Com
			  cNom="Und.Com";
			  if (oArt.getAgCom()!=0 || piAgCom!=0) {
				  iCodAgru = oArt.getAgCom();
				  if (iCodAgru == 0) {
					  iCodAgru = piAgCom;
				  }
				  cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru ;
				  Cursor  rdr = db.rawQuery(cQuery, null);
				  if (rdr.moveToFirst()) {
					  do {
						  cNom = rdr.getString(0);
					  } while (rdr.moveToNext());
				  }
				  rdr.close();

			  }
		  }
		  if (iCampo==7) { //Csm
			  cNom="Und.Csm";
			  if (oArt.getAgCsm()!=0 || piAgCsm!=0) {
				  iCodAgru = oArt.getAgCsm();
				  if (iCodAgru == 0) {
					  iCodAgru = piAgCsm;
				  }
				  cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru ;
				  Cursor  rdr = db.rawQuery(cQuery, null);
				  if (rdr.moveToFirst()) {
					  do {
						  cNom = rdr.getString(0);
					  } while (rdr.moveToNext());
				  }
				  rdr.close();
			  }
		  }
		  // The label switches to the measure name from fxLabCan for type "2" articles, or when
		  // fxTamC gives a ratio of exactly 1. For example, SumTam 6 with Mult 6 gives 1, while
		  // SumTam 12 with Mult 6 gives 2 and keeps "Cantidad".
		  if (iCampo==8) { //Cantidad
			  cNom="Cantidad";
			  pdTamC=0;
			  fxTamC(oArt.getTipArt(), oArt.getSumTam(), oArt.getMult(), oArt.getUndCsm());
			  if (oArt.getTipArt().trim().equals("2")){
				  cNom=fxLabCan(oArt.getMed(),false)  ;
			  }else {
				  if (pdTamC == 1) {
					  cNom = fxLabCan(oArt.getMed(), false);
				  }
			  }
		  }

		  return cNom;
	  }

	/**
	 * Opens the writable database held in db for all later queries; returns false, leaving db
	 * unset, if GestorBD throws.
	 */
	public boolean AbrirBD() {
		boolean lRes=true;
		try {
			myBDAdapter = new GestorBD(this.activity);
			db = myBDAdapter.getWritableDatabase();
		 }catch(Exception e) {
			lRes=false;
		}
		return lRes;
	}

	/**
	 * Sets pdTamC to dSumTam/dMulti. A non-positive size counts as 1, and a zero multiple or a
	 * type "2" article counts as multiple 1. A non-positive result or a type "2" article forces
	 * the ratio to 1.
	 */
	private void fxTamC(String cTipoArt,float dSumTam,float dMulti,float dCsm)
	{
		float dtamU = dSumTam, dMulT;
		if (dtamU<=0) {
			dtamU=1;
		}
		if (dMulti==0 || cTipoArt.trim().equals("2")) {
			dMulT=1;
		}else{
			dMulT=dMulti;
		}
		float dCmoC = dCsm / dMulT;
		pdTamC = dtamU / dMulT;
		if (pdTamC<=0) {
			pdTamC=1;
		}
		if(cTipoArt.trim().equals("2")) {
			pdTamC = 1;
		}
	}
	
	/**
	 * Maps a measure code 1–11 to a label, in short form when lResum is true. A code that
	 * MdShared.isNumerico rejects, or one not listed, gives the units label.
	 */
	private String fxLabCan(String cMedida, boolean lResum){
		String lcLab="";
		int iUniMed=0;
		if (MdShared.isNumerico(cMedida,0)) {
			iUniMed=Integer.parseInt(cMedida.trim());
		}
      if (lResum){
    	  switch (iUniMed){
  		case 1:lcLab="Kgms";break;
  		case 2:lcLab="Ltrs";break;
  		case 3:lcLab="Mtrs";break;
  		case 4:lcLab="Mtrs2";break;
  		case 5: lcLab="Mtrs3";break;
  		case 6:lcLab="Unds";break;
  		case 7:lcLab="Docs";break;
  		case 8:lcLab="U100g";break;
  		case 9: lcLab="U100ml";break;
  		case 10: lcLab="Lvds";break;
  		case 11: lcLab="Tnms";break;
  		default: lcLab="Unds";break;
  	}
       }else{
         switch (iUniMed){
		case 1:lcLab="Kgms";break;
		case 2:lcLab="Litrs";break;
		case 3:lcLab="Metrs";break;
		case 4:lcLab="Metrs2";break;
		case 5: lcLab="Metrs3";break;
		case 6:lcLab="Unidades";break;
		case 7:lcLab="Docenas";break;
		case 8:lcLab="Und.100g";break;
		case 9: lcLab="Und.100ml";break;
		case 10: lcLab="Lavados";break;
		case 11: lcLab="Toneladas";break;
		default: lcLab="Unidades";break;
	}
       }
      return lcLab;
	}
	
	/**
	 * Writes the new quantity for the article and presentation; the quantity is bound as text, and
	 * unlike Borrar the code is matched untrimmed. Errors are shown as a short toast instead of
	 * being thrown.
	 */
	private  void Actualiza(String cArti, int iPres, float iCant){
	  	String cQ;
		try {
			cQ = "UPDATE TmpINV SET INVCan = ? WHERE INVArt = ? AND INVPress = " + iPres;
			db.execSQL(cQ, new Object[]{String.valueOf(iCant), cArti});
		}catch(Exception e) {
			Toast.makeText(activity, "Error actualizando " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletes the TmpINV row for the trimmed article code and presentation. A failure is shown as
	 * a toast, and the calling handler still removes the item from the list.
	 */
	private  void Borrar(String cArti,int iPres) {
    	try {
			String cComm1 = "DELETE FROM TmpINV WHERE TRIM(INVArt) = ? AND INVPress = "+iPres;
			db.execSQL(cComm1, new Object[]{cArti.trim()});
		 }catch(Exception e) {
		  Toast.makeText(activity, "Error Borrando " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
