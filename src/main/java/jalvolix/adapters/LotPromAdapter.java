/*
 * Lists promotion lots, one row per lot, showing its zero-padded number, description, optional
 * validity dates, an image and a total value computed from the database. The constructor opens a
 * writable database through GestorBD and builds a GestorLotProm on it. getView uses that helper
 * for the lot's image name and ValoraLoteProm for the value, so each bind runs queries. Tapping
 * the image opens FrmGaleria with the lot number, and the info button opens FrmLotPromDes with the
 * number as text and the description.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmLotPromDes;
import jalvolix.app.R;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorLotProm;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpLotProm;

public class LotPromAdapter extends BaseAdapter{
  
    protected Activity activity;
    protected ArrayList<TmpLotProm> tmplotprom;
    private GestorBD myBDAdapter; 
    private GestorLotProm gestorLOTPROM;
    /**
     * Set by AbrirBD and read by both the image lookup and the valuation; it stays unset if
     * opening fails.
     */
    private SQLiteDatabase db;

    public LotPromAdapter(Activity activity, ArrayList<TmpLotProm> items) {
        this.activity = activity;
        this.tmplotprom = items;
        
 	    // The database is opened before the helper is created because GestorLotProm receives this
 	    // handle.
 	    AbrirBD();
 	    gestorLOTPROM = new GestorLotProm(db);
    }
    @Override
    public int getCount() {
        return tmplotprom.size();
    }

    @Override
    public Object getItem(int position) {
        return tmplotprom.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; getNumero gives the lot number for a position.
        return 0;
    }
    
    public int getNumero(int position){
        return tmplotprom.get(position).getiNum();
    }
    public String getDes(int position){
        return tmplotprom.get(position).getcDes();
    }
    public String getExt(int position){
        return tmplotprom.get(position).getcExt();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_lotprom, null);
        }

        TmpLotProm item = tmplotprom.get(position);
        TextView tvNum;
        TextView tvDes;              
        TextView tvCom;
        TextView tvVal;
        tvNum = (TextView) vi.findViewById(R.id.tvnum);
        tvDes = (TextView) vi.findViewById(R.id.tvdes);
        tvCom = (TextView) vi.findViewById(R.id.tvcom);
        tvVal = (TextView) vi.findViewById(R.id.tvLPVal);
        final Button btInfo = (Button) vi.findViewById(R.id.btninfo);
        
        ImageButton iv1= (ImageButton) vi.findViewById(R.id.imagen);
       	 // The lot number is padded to six digits, so lot 42 shows as " Numero (000042)".
       	 tvNum.setText(" Numero ("+ String.format(Locale.getDefault(),"%06d", item.getiNum()) + ")");  
    	 tvDes.setText(item.getcDes());
  	  String cPath, ruta_imagen;
	  cPath=MdShared.FormaPathIMGLOT(vi.getContext());
	  // A null or blank image name falls back to "no.jpg" in the lot image folder. A missing file,
	  // or one above 0.9 MB, shows the placeholder drawable instead.
	  String nom=gestorLOTPROM.ImagenLote(item.getiNum());
	  if (nom==null || nom.trim().equals("")){
		  ruta_imagen="no.jpg";
	  }else{
		  ruta_imagen=gestorLOTPROM.ImagenLote(item.getiNum()).trim();
	  }
	  File imagenArchivo = new File(cPath+ ruta_imagen);
	  if(imagenArchivo.exists()){
		  float fileSizeInMB = imagenArchivo.length() / 1024f / 1024f;
		  if (fileSizeInMB>0.9){
			  iv1.setImageResource(R.drawable.no); 
		  } else{
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  // Halving width and height cuts the decoded bitmap to a quarter of the pixels.
			  options.inSampleSize = 2; // 1/2
			  Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
			  iv1.setImageBitmap(myBitmap);
		  }
	  }else{
		  iv1.setImageResource(R.drawable.no); 
	  }
        
    	 // Listeners are replaced on each bind, so a recycled row always acts on the lot it now
    	 // shows.
    	 iv1.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				ImageButton iv = (ImageButton) v;
 				Intent intent = new Intent(v.getContext(), FrmGaleria.class);
 				Bundle bundle = new Bundle();
 				bundle.putInt("CodigoLote", item.getiNum());
 				intent.putExtras(bundle);
 	            activity.startActivity(intent);
 			}
      	});
    	 
    	 // Dates are shown only when the flag is "1". Each stored value needs at least eight
    	 // characters laid out as year (0-3), month (4-5) and day (6-7), which are reordered to
    	 // day/month/year.
    	 if (item.getcSiFec().trim().equals("1")){
    	  String cDefe= item.getcIniFec();
    	  cDefe=cDefe.substring(6,8) + "/" + cDefe.substring(4, 6)+ "/" + cDefe.substring(0,4);
    	  String cHafe= item.getcFinFec();
    	  cHafe=cHafe.substring(6,8) + "/" + cHafe.substring(4, 6)+ "/" + cHafe.substring(0,4);
    	  String cFechas = "Desde fecha (" + cDefe + ")   Hasta fecha (" + cHafe + ")"; 
    	  tvCom.setText(cFechas);
    	 } else {
    	  tvCom.setText("");
    	 }
         float val = ValoraLoteProm(item.getiNum());
    	 // The value is printed with two decimals in the default locale, followed by the euro
    	 // sign.
    	 tvVal.setText(String.format("%.2f", val) + "\u20ac");
         
		btInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), FrmLotPromDes.class);
				Bundle b = new Bundle();
				String cVal = String.format(Locale.getDefault(),"%d", item.getiNum());
				b.putString("Lote", cVal);
				String cNom = item.getcDes();
				b.putString("Nombre", cNom);
				i.putExtras(b);
				activity.startActivity(i);
			}
		});
        
        return vi;

    }

    /**
     * Returns true once a writable database is obtained. On any failure it shows the exception
     * message in a long toast and returns false, leaving db unset.
     */
    public boolean AbrirBD()
    {  
 	   try { 
 		myBDAdapter = new GestorBD(activity);   
 	    db = myBDAdapter.getWritableDatabase();
 	 	return true;
     }
     catch(Exception e) {
    		 Toast.makeText(activity, e.getMessage(),
    		 Toast.LENGTH_LONG).show(); 
    		 return false;
     }
    }
    
    public float ValoraLoteProm(int piLoteProm) {
    	
    	float dDto = 0;
    	float dPre = 0;
    	float dImp = 0; 
    	String lcArt = "";
    	String lcTip = ""; 
    	String lcDto= "%";
    	int liPre = 0;
    	int liCan = 0;    	   
    	float dRes=0;
    	DecimalFormat formato = new DecimalFormat("0.00");
    	
    	// The lot number is an int and is concatenated into the query; the article code below goes
    	// through a bound argument.
    	String cQuery = "SELECT * FROM LOTESPROMA WHERE fiLPANum = " + piLoteProm;
    	Cursor cur = db.rawQuery(cQuery,null);
    	if (cur.moveToFirst()){do{
					lcArt = cur.getString(1);	
					lcTip = cur.getString(7);	
					liPre = cur.getInt(2);
					// Reset for each line so an amount-type line does not turn later percentage
					// lines into amount discounts.
					lcDto = "%";
	
					String cQuery2 = "SELECT fdArtTar1 FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + liPre;
					Cursor cur2 = db.rawQuery(cQuery2,new String[] { String.valueOf(lcArt) });
					// If the article and presentation have no price row, the line adds nothing to
					// the total.
					if (cur2.moveToFirst()){do{
						dPre = cur2.getFloat(0);
						// The discount is reset for each price row so a previous line's value
						// never carries over.
						dDto = 0;
						// The switch compares the type exactly as stored, without trimming.
						switch(lcTip){
						  case "D":
							  dDto = cur.getFloat(8);
							  break;
						  case "I":
							  lcDto = "I";
							  dDto = cur.getFloat(8);
							  break;
						  case "P":
							  dPre = cur.getFloat(8);
							  break;
						  case "R":
							  dPre = 0;
							  break;
						  default:
							  break;
						}
					    liCan = cur.getInt(6);
					    // Quantity is read as an integer before multiplying by the price.
					    dImp = liCan * dPre;
					    
					    if (dDto != 0){
					    	if (lcDto.equals("I")) {
					    	  dImp = dImp - (liCan * dDto);
					    	} else {
					    	  dImp = dImp - (dImp * dDto / 100);
					    	}
					    }
					    dRes = dRes +dImp;
					}while(cur2.moveToNext());
    	    	}
    	    // Each price cursor is closed before moving to the next lot line, so only one is open
    	    // at a time.
    	    cur2.close();
    	}while(cur.moveToNext());
    	}
    	cur.close();
    	
 	    return dRes;
    }    
    
}
