/*
 * Renders the lines of one promotion lot, one row per LotesPromA bean. Each row shows the
 * description, trimmed code, presentation number, formatted quantity, a label for the line's type
 * and value, and a product image read from the shared image folder. getNumero, getDes and getRes
 * expose bean fields by position. Each row's info button opens FrmInfoArt with the line's article
 * code and presentation.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmInfoArt;
import jalvolix.app.R;
import jalvolix.beans.LotesPromA;
import jalvolix.beans.MdShared;

public class LotPromAAdapter extends BaseAdapter{
  
    protected Activity activity;
    /**
     * Held by reference, so the list view shows whatever this list contains when it next asks for
     * rows.
     */
    protected ArrayList<LotesPromA> LotesPromA;

    public LotPromAAdapter(Activity activity, ArrayList<LotesPromA> items) {
        this.activity = activity;
        this.LotesPromA = items;
    }
    @Override
    public int getCount() {
        return LotesPromA.size();
    }

    @Override
    public Object getItem(int position) {
        return LotesPromA.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; getNumero gives the line number for a position.
        return 0;
    }
    
    public int getNumero(int position){
        return LotesPromA.get(position).getiNum();
    }
    public String getDes(int position){
        return LotesPromA.get(position).getcDes();
    }
    public String getRes(int position){
        return LotesPromA.get(position).getcRes();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_lineaslotprom, null);
        }

        LotesPromA items = LotesPromA.get(position);
        TextView tvDes;              
        TextView tvCod;
        TextView tvPress;
        TextView tvCan;
        TextView tvInf;
        tvDes = (TextView) vi.findViewById(R.id.tvDescripcion);
        tvCod = (TextView) vi.findViewById(R.id.tvCodigo);
        tvPress = (TextView) vi.findViewById(R.id.tvpres);
        tvCan = (TextView) vi.findViewById(R.id.tvCantidad);
        tvInf = (TextView) vi.findViewById(R.id.tvInf);
   
        ImageButton iv1= (ImageButton) vi.findViewById(R.id.imagen);
        final Button btInfo = (Button) vi.findViewById(R.id.btninfo);
        
    	  LotesPromA lotLin= LotesPromA.get(position);  
    	  tvDes.setText(lotLin.getcDes());	  
    	  tvCod.setText(lotLin.getcCod().trim());  
    	  // Presentation is zero-padded to three digits, so 7 shows as "007".
    	  tvPress.setText(String.format(Locale.getDefault(),"%03d" ,lotLin.getiPress()));
    	  // Quantity is formatted with the line's own quantity decimals through
    	  // MdShared.fFormataVer.
    	  tvCan.setText(MdShared.fFormataVer(lotLin.getdCan(),lotLin.getiDeciCan()));
    	  // The label is cleared first because a recycled row may still show the previous line's
    	  // text. A type other than D, I, P or R leaves it empty.
    	  tvInf.setText("");
    	  if (lotLin.getcTip().trim().equals("D")){
    		  // The percentage case formats with the quantity decimals, while the amount and price
    		  // cases below use the price decimals.
    		  tvInf.setText("(% Dto) " + MdShared.fFormataVer(lotLin.getdVal(), lotLin.getiDeciCan()));
    	  }
    	  if (lotLin.getcTip().trim().equals("I")){
    		  tvInf.setText("(Importe Dto.) " + MdShared.fFormataVer(lotLin.getdVal(), lotLin.getiDeciPre()));
    	  }
    	  if (lotLin.getcTip().trim().equals("P")){
    		  tvInf.setText("(Precio) " + MdShared.fFormataVer(lotLin.getdVal(), lotLin.getiDeciPre()));
    	  }
    	  if (lotLin.getcTip().trim().equals("R")){
    		  tvInf.setText("(Regalo) ");
    	  }
    	  String cPath, cRutaImagen;
    	  cPath=MdShared.FormaPathIMG(vi.getContext());
    	  // A null image name falls back to "no.jpg" in the same folder. If that file is absent
    	  // too, the placeholder drawable is used.
    	  String nom=lotLin.getcImagen();
    	  if (nom==null){
    		  cRutaImagen="no.jpg";
    	  }else{
    		  cRutaImagen=lotLin.getcImagen().trim();
    	  }
    	  File imagenArchivo = new File(cPath+ cRutaImagen);
    	  if(imagenArchivo.exists()){
    		  float fileSizeInMB = imagenArchivo.length() / 1024f / 1024f;
    		  // Files above 0.9 MB are not decoded and show the placeholder. For example, a 600 KB
    		  // file is 600·1024/1024/1024 ≈ 0.59 MB, so it is decoded.
    		  if (fileSizeInMB>0.9){
    			  iv1.setImageResource(R.drawable.no); 
    		  } else{
    			  BitmapFactory.Options options = new BitmapFactory.Options();
    			  // A sample size of 2 halves both width and height, so the decoded bitmap holds a
    			  // quarter of the pixels.
    			  options.inSampleSize = 2; // 1/2
    			  Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
    			  iv1.setImageBitmap(myBitmap);
    		  }
    	  }else{
    		  iv1.setImageResource(R.drawable.no); 
    	  }
    	  // A new listener is set on every bind and replaces the one from the row's previous use,
    	  // so a recycled button always opens the line currently shown.
    	  btInfo.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				Intent intent = new Intent(v.getContext(), FrmInfoArt.class);
  				Bundle bundle = new Bundle();
  				String Codigo=lotLin.getcCod();
  				Integer iPress=lotLin.getiPress();
  				bundle.putString("ARTICULOS", Codigo);
  				bundle.putInt("Presentacion", iPress);
				intent.putExtras(bundle);
  	            activity.startActivity(intent);
  			}
    	});
        return vi;
    }
   
}
