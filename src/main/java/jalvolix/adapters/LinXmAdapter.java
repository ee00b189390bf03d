/*
 * Binds TmpXma line records into item_lineasxm rows and offers per-position accessors, plus
 * setCan, over the same shared list. Each getView fills index, description, code, presentation and
 * quantity, derives logistic groups and a remainder from the quantity, picks a background from
 * piColor and getSinTRZ, and shows a kit button by article type. Unless plSimple is set, it also
 * loads a downscaled image that opens FrmGaleria; the kit button opens FrmKittDes. Handlers are
 * attached on every bind, so recycled rows act on their current record.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmKittDes;
import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpXma;

public class LinXmAdapter extends BaseAdapter {
	protected Activity activity;
	/**
	 * When true, rows skip the image: the button is hidden, and no file is read and no click
	 * handler attached.
	 */
	protected boolean plSimple=false;
	protected int piColor=0;  // 0=Verde 1=Azul
	protected ArrayList<TmpXma> arrTmpXma;
	   
	/**
	 * Leaves piColor at 0, so rows get the piColor 0 backgrounds.
	 */
	public LinXmAdapter(Activity activity, ArrayList<TmpXma> TmpXma, boolean plSimple) {
	    this.activity = activity;
	    this.arrTmpXma = TmpXma;
	    this.plSimple=plSimple;	    	    
	}
	
	public LinXmAdapter(Activity activity, ArrayList<TmpXma> TmpXma, boolean plSimple,int iColor) {
	    this.activity = activity;
	    this.arrTmpXma = TmpXma;
	    this.plSimple=plSimple;
	    this.piColor=iColor;
	}
	
	public int getCount() {
	    return arrTmpXma.size();
	}

	public Object getItem(int position) {
	    return arrTmpXma.get(position);
	}

	public long getItemId(int position) {
	    return arrTmpXma.get(position).getInd();
	}
	
	/**
	 * These accessors read straight from the shared list; an out-of-range position throws from
	 * ArrayList.get.
	 */
	public String getArticulo(int position){
	    return arrTmpXma.get(position).getArti();
	}
	public int getPress(int position){
	    return arrTmpXma.get(position).getPress();
	}
	public String getDesc(int position){
	    return arrTmpXma.get(position).getDes();
	}	
	public String getRes(int position){
	    return arrTmpXma.get(position).getRes();
	}
	public String getTipoArt(int position){
	    return arrTmpXma.get(position).getTipoArt();
	}
	
	public float getCan(int position){
	    return arrTmpXma.get(position).getCan();
	}
	public float getUnd(int position){
	    return arrTmpXma.get(position).getUnd();
	}
	public int getDeciCan(int position){
	    return arrTmpXma.get(position).getDeciCan();
	}
	
	public String getImagen(int position) {
	    return arrTmpXma.get(position).getImg();
	}
	
	public int getSinTRZ(int position) {
	    return arrTmpXma.get(position).getSinTRZ();
	}
	
	public int getNumLin(int position){
	    return arrTmpXma.get(position).getNumLin();
	}

	/**
	 * Changes the list element itself, so the new quantity shows the next time getView binds that
	 * position.
	 */
	public void setCan(int position,float dCan){
		arrTmpXma.get(position).setCan(dCan);
	}
	
	public View getView(int position, View contentView, ViewGroup parent) {	    	
	    View vi = contentView;	    	    
	    
	    // All binding runs inside one try, so a failure at any step still returns the view as far
	    // as it was filled.
	    try {
		    // 1.- Cargamos la vista
		    if (contentView == null) {
		        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        vi = inflater.inflate(R.layout.item_lineasxm, null);        
		    }
		    
		    // 2.- Obtengo las cajas de texto	    
		    LinearLayout linFondo = (LinearLayout) vi.findViewById(R.id.fondo);
		    final TmpXma oTmpXma=arrTmpXma.get(position);
		    TextView tvDes = (TextView) vi.findViewById(R.id.tvDescripcion); 
		    TextView tvcantidad = (TextView) vi.findViewById(R.id.tvCantidad); 
		    TextView tvlote = (TextView) vi.findViewById(R.id.tvInf);
		    
		    TextView lbLog = (TextView) vi.findViewById(R.id.lblLog);
			TextView tvLog = (TextView) vi.findViewById(R.id.tvLog);
			
			TextView lbRes = (TextView) vi.findViewById(R.id.lblRes);
			TextView tvRes = (TextView) vi.findViewById(R.id.tvRes);
			
			TextView tvlin = (TextView) vi.findViewById(R.id.tvLin);			
			TextView tvcodigo = (TextView) vi.findViewById(R.id.tvCodigo);
			TextView tvprese = (TextView) vi.findViewById(R.id.tvpres);
			
			final ImageButton iv1 = (ImageButton) vi.findViewById(R.id.imagen);
			Button btInfo		= (Button) vi.findViewById(R.id.btninfo);
			Button btKits 		= (Button) vi.findViewById(R.id.btnKitt);

			TextView lbCod = (TextView) vi.findViewById(R.id.textView3);
			TextView lbPres = (TextView) vi.findViewById(R.id.textView4);
			TextView lbCan = (TextView) vi.findViewById(R.id.textView1);
			
			// Rellenamos datos
			int iLinea=oTmpXma.getInd();
			
			// The index is zero-padded to three digits and wrapped in spaces, so 5 becomes " 005
			// ".
			tvlin.setText(" " + String.format(Locale.getDefault(),"%03d",iLinea)+ " ");
			tvlin.setTextColor(Color.parseColor("#C1098A"));
			
		    tvDes.setText(oTmpXma.getDes());
		    
		    // Tipo de artículo (6 = kit)
			String cTipoArt = oTmpXma.getTipoArt();
			
			btInfo.setVisibility(View.GONE);
			lbCod.setVisibility(View.VISIBLE);
		    lbPres.setVisibility(View.VISIBLE);
		    lbCan.setVisibility(View.VISIBLE);
			btInfo.setVisibility(View.VISIBLE);
			// Image visibility follows plSimple on every bind, so a recycled row matches the
			// current mode.
			if (plSimple) {
				iv1.setVisibility(View.GONE);
			} else {
				iv1.setVisibility(View.VISIBLE);
			}
			
			tvDes.setTextColor(Color.parseColor("#000000"));
			
			// Código + presentación
		    tvcodigo.setText(oTmpXma.getArti().trim());
		    tvprese.setText(String.format(Locale.getDefault(),"%d",oTmpXma.getPress()));
		    
		    // Cantidad
		    tvcantidad.setText(MdShared.fFormataVer(oTmpXma.getCan(),oTmpXma.getDeciCan()));
		    
		    // Agrupación logística
		    float dAgru=0,dResto=0,dDivi=0;
		    boolean lNeg=false;		    
		    float dCan = oTmpXma.getCan();
		    // Solo se agrupa cuando hay unidades logísticas y de compra
		    if (oTmpXma.getUndLog()!=0 && oTmpXma.getUndCom()!=0) dDivi=oTmpXma.getMult()*oTmpXma.getUndCom()*oTmpXma.getUndLog();
		    if (dDivi!=0) {
		      // Negative quantities are split on their absolute value and the sign is put back on
		      // both parts: divisor 24 and quantity -50 give group -2 and remainder -2.
		      if(dCan<0){
		        lNeg=true; 
		        dCan = 0 - dCan; 
		      }
		      // Truncating to int keeps whole groups only: 50 over 24 gives 2 groups and remainder
		      // 2, while 10 gives 0 groups, which hides both pairs below.
		      dAgru = (int)(dCan / dDivi);
		      dResto = (dCan % dDivi);
		      if(lNeg){
		        dCan = 0-dCan;
		        dAgru = 0-dAgru;
		        dResto = 0-dResto; 
		      }
		    }
		    
			// The remainder shows only alongside a nonzero group count; getAgLog supplies the
			// group label.
			if (dAgru!=0) {
				lbRes.setVisibility(View.GONE);
				tvRes.setVisibility(View.GONE);

				lbLog.setVisibility(View.VISIBLE);
				tvLog.setVisibility(View.VISIBLE);

				lbLog.setText(oTmpXma.getAgLog());
				tvLog.setText(String.format(Locale.getDefault(),"%.0f", dAgru));
				if (dResto!=0) {
					lbRes.setVisibility(View.VISIBLE);
					tvRes.setVisibility(View.VISIBLE);
					tvRes.setText(String.format(Locale.getDefault(),"%.0f", dResto));
				}
			} else {
				lbLog.setVisibility(View.GONE);
				tvLog.setVisibility(View.GONE);
				
				lbRes.setVisibility(View.GONE);
				tvRes.setVisibility(View.GONE);
			} 
			
			// Fondo según color y trazabilidad
		    if(piColor==0) {
		    	linFondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
		    	if(oTmpXma.getSinTRZ()==0) {
		    		linFondo.setBackgroundResource(R.drawable.degradado_grisfin);
		    	}  
		    } else {
		    	if(piColor==1) {
			    	linFondo.setBackgroundResource(R.drawable.degradado_azulclaro);
			    }	
		    	
		    }
		    // Only a trimmed type of exactly "6" shows the button; a null type throws and ends in
		    // the catch below.
		    if (cTipoArt.trim().equals("6")) {
		    	btKits.setVisibility(View.VISIBLE);	
		    }else {
		    	btKits.setVisibility(View.GONE);	
		    }

		    btInfo.setVisibility(View.GONE);
		    tvlote.setText("");
		    
		    // En modo simple no se carga la imagen
		    if(!plSimple) {
				// Imagen
			    String cPath= MdShared.FormaPathIMG(vi.getContext());
			    String cIMG="";
				cIMG=oTmpXma.getImg();
				// A null image name falls back to no.jpg; otherwise the trimmed name is appended
				// straight to the folder path from MdShared.FormaPathIMG.
				if (cIMG==null){
					cIMG="no.jpg";
				}else{
					cIMG= oTmpXma.getImg().trim();
				}
				File imagenArchivo = new File(cPath+cIMG);
				if (imagenArchivo.exists() ) {
					// Las imágenes de más de 0,9 MB no se cargan para ahorrar memoria
		   			float fileSizeInKB = (float) imagenArchivo.length() / 1024f;
		   			float fileSizeInMB = fileSizeInKB / 1024f;
		   			// A 1,000,000-byte file is about 0.95 MB and gets the placeholder drawable;
		   			// 900,000 bytes is about 0.86 MB and is decoded.
		   			if(fileSizeInMB>0.9) {
		   				iv1.setImageResource(R.drawable.no);
		   			}else {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 2 decodes at half width and half height, a quarter of
						// the pixels.
						options.inSampleSize = 2;
						Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
						iv1.setImageBitmap(myBitmap);
		   			}
				} else {			
				   iv1.setImageResource(R.drawable.no);		   
				}	   
		
				// 3.- Conectamos los eventos de las imagenes 
				iv1.setOnClickListener(new View.OnClickListener(){
					
			        // The listener captures the final oTmpXma, so a click opens the gallery for
			        // the record bound in this call; the receiver reads the extras under ARTICULOS
			        // and Presentacion.
			        public void onClick(View v) {

			        	// Obtener el componente con el cual queremos ejecutar el evento click
		        		ImageButton img = (ImageButton)v;  
			
			        	// Realizamos un llamado a la actividad
			            Intent intent = new Intent(v.getContext(), FrmGaleria.class);
			            Bundle bundle = new Bundle();
			            String Codigo = oTmpXma.getArti();
			            Integer iPress = oTmpXma.getPress();
			                								
			            //pasamos variables
			            bundle.putString("ARTICULOS", Codigo);
			            bundle.putInt("Presentacion", iPress);
			            intent.putExtras(bundle);			
			            
			            //Iniciamos la actividad
			    		activity.startActivity(intent);
			        }
				});
		    }
			
			// 4.- Conectamos los eventos de botones, info, ficha, etc.	
			btKits.setOnClickListener(new View.OnClickListener(){
				// Reattached on each bind, so the kit button passes the current article,
				// presentation and description under Articulo, Press and Des.
				public void onClick(View v) {
					// Realizamos un llamado a la actividad
		            Intent i = new Intent(v.getContext(), FrmKittDes.class);		            
		            Bundle bParametros = new Bundle();      							
					// Rellenamos los parametros					
					bParametros.putString("Articulo", oTmpXma.getArti());
					bParametros.putInt("Press", oTmpXma.getPress());
					bParametros.putString("Des",oTmpXma.getDes());		
					
					i.putExtras(bParametros);
		            
					//Iniciamos la actividad
		    		activity.startActivity(i);
				}				   
			 });	 
			
			return vi;
			
	    } catch (Exception e){
	    	// The error goes only to standard error; vi is returned anyway, and it is null if
	    	// inflating a new view failed.
	    	System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
	    	return vi;
	    }
	}
}
