/*
 * Feeds a list view with one row per article from the list it is given. getView inflates a full or
 * compact layout based on the row's simple flag. It fills in the description or summary, the code,
 * the presentation, the price for the client's tariff, the stock text, the background and the
 * image, and wires buttons that open the gallery, info and kit screens with the article's code and
 * presentation. On the first bind, and again whenever the database is closed, it opens the
 * database and loads the general data before the agent, because the agent lookup uses the agent
 * code from the general data. Rows whose stock field reads PEPSICO take a separate branch with
 * their own colouring, family headers and a price that depends on the agent.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmInfoArt;
import jalvolix.app.FrmKittDes;
import jalvolix.app.FrmStart;
import jalvolix.app.R;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class ArtListAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList <Articulo> articulo;
	
	String pcResp;
	/**
	 * When true, the non-PEPSICO branch shows "(NO)" or "(OK)" in place of the raw stock text.
	 */
	boolean plAvisoExi;
	/**
	 * When non-null, its tariff picks which of the six price columns is shown; when null, tariff 1
	 * is used.
	 */
	private Cliente oCliente;
	/**
	 * Null until the first getView call opens it through AbrirBD.
	 */
	private SQLiteDatabase db;
	private GestorAgente gestorAGE;
	private Agente oAgente;
	private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
	private General oGeneral;
	/**
	 * Overwritten for every row just before the price switch reads it, so no value carries over
	 * between rows.
	 */
	int piTarifa;
   
	/**
	 * No client and raw stock text: prices use tariff 1.
	 */
	public ArtListAdapter(Activity activity, ArrayList<Articulo> articulo) {
		this.activity = activity;
		this.articulo = articulo;
		this.plAvisoExi = false;
		this.oCliente=null;
	}
	
	/**
	 * Prices use the given client's tariff.
	 */
	public ArtListAdapter(Activity activity, ArrayList<Articulo> articulo, Cliente oCliente) {
		this.activity = activity;
		this.articulo = articulo;		
		this.plAvisoExi=false;
		this.oCliente=oCliente;
	}
	
	/**
	 * No client; the flag switches the stock display to the OK/NO form.
	 */
	public ArtListAdapter(Activity activity, ArrayList <Articulo> articulo, boolean plAvisoExi) {
		this.activity = activity;
		this.articulo = articulo;
		this.plAvisoExi= plAvisoExi;
		this.oCliente=null;
	}

	@Override
	public int getCount() {
		return articulo.size();
	}

	@Override
	public Object getItem(int position) {
		return articulo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the article's own _id rather than the list position.
		return articulo.get(position).get_id();
	}
	
	/**
	 * Like the accessors below, it reads straight from the list, so a position outside the list
	 * throws ArrayList's IndexOutOfBoundsException.
	 */
	public String getCodigo(int position){
		return articulo.get(position).getCodigo();
	}
	
	public int getPress(int position){
		return articulo.get(position).getPrese();
	}
	
	public String getDescripcion(int position){
		return articulo.get(position).getDes();
	}
	
	public String getRes(int position){
		return articulo.get(position).getRes();
	}
	
	public String getTipArt(int position){
		return articulo.get(position).getTipArt();
	}
	
    public String getExiAlm(int position){
		return articulo.get(position).getExiAlm();
	}

	public boolean islSimple(int position){
		return articulo.get(position).islSimple();
	}

	
	/**
	 * Builds the helper on the application context and opens a writable database. On any exception
	 * it shows the message in a toast and returns false, leaving db as it was.
	 */
	public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(activity.getApplicationContext());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
	
	 /**
	  * Reads the agent whose code comes from oGeneral, so CargaGenerales must run first. If
	  * oGeneral is null, the resulting exception is caught, reported in a toast, and the method
	  * returns false. It returns true only when an agent record is found.
	  */
	 private boolean CargaAgente(){       
	    	try {				 
	 	        gestorAGE = new GestorAgente(db);
	 	        oAgente = gestorAGE.leeAgente(oGeneral.getAge());
	 
	 	       if (oAgente !=null){
	 	    	   return true;
	 	       }
	 	       else{
	 		      return false;
	 	       }
	    	} catch (Exception e) {
	    	      Toast.makeText(activity, "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
	    		  return false;
	    	}
	      }
	    
	    /**
	     * Loads the single general-data record through GestorGeneral on the current db. Any
	     * exception is shown in a toast and the method returns false.
	     */
	    private boolean CargaGenerales(){       
	    	try {				 
	    		gestorGEN = new GestorGeneral(db);
	    		oGeneral = gestorGEN.leeGeneral();
	    		return true;
	    	} catch (Exception e) {
	    	      Toast.makeText(activity, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
	    		  return false;
	    	}
	      }

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
        // A recycled view is reused as it is. A new one is inflated only when none is supplied,
        // and the layout is chosen by the current row's simple flag.
        View vi = contentView;
       try {
		final Articulo art = articulo.get(position);
        if (contentView == null) {
    	    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	   if (!art.islSimple())
              vi = inflater.inflate(R.layout.item_articulo, parent,false);
    	    else
    	    	vi = inflater.inflate(R.layout.item_articulomin, parent,false);	
    	    		
       }

		String cBusqueda=null;
		// FrmStart.lshResumida is a static switch shared by the whole app: when set, rows show the
		// short summary text instead of the full description.
		if (FrmStart.lshResumida) {
			cBusqueda = art.getRes();
		} else {
			cBusqueda = art.getDes();			
		}
        boolean lPepsico=false;
        // The stock field is trimmed before the comparison, so padded values such as " PEPSICO "
        // also send the row to the PEPSICO branch further down.
        if (art.getExiAlm().trim().equals("PEPSICO")) lPepsico=true;

        // Reopen the database and reload general data and agent when needed
        if (this.db==null || !this.db.isOpen()) {
		     // The return values are ignored. If opening fails, db stays null and the next getView
		     // tries again; once open, later rows skip the reload.
		     AbrirBD();     	
		     CargaGenerales();
		     CargaAgente();
           }

    	TextView textView1 = (TextView) vi.findViewById(R.id.textView1);
		
    	TextView texto = (TextView) vi.findViewById(R.id.texto);
    	texto.setText(cBusqueda);
		if (! lPepsico)	
		{
		   // A code of "GRUPO :" marks a group header row. Its image and separator are hidden
		   // here, and its price, info button and kit button are blanked or hidden below.
		   if (art.getCodigo().trim().equals("GRUPO :"))
		   {
			   ImageButton b1 = (ImageButton) vi.findViewById(R.id.imagen);
			   b1.setVisibility(View.GONE);
			   textView1.setVisibility(View.GONE);
		   }
		   else if (!art.islSimple())
		   {
			   vi.findViewById(R.id.imagen).setVisibility(View.VISIBLE);
		   }

		   TextView prese = (TextView) vi.findViewById(R.id.tvprese);
		   // Pads the presentation to three digits, so 7 becomes "007".
		   prese.setText(String.format(Locale.getDefault(), "%03d", art.getPrese()));
		   TextView codigo = (TextView) vi.findViewById(R.id.tvCodigo);
		   codigo.setText(art.getCodigo().trim());
		
		   TextView tvTar1 = (TextView) vi.findViewById(R.id.tvTarifaArt);

	         if (oCliente!=null) {
	        	this.piTarifa=oCliente.getTarifa();
	          }
	         else {
	        	 this.piTarifa=1;  
	         }
	         if (art.getCodigo().trim().equals("GRUPO :"))
			   {
					tvTar1.setText("");	
			   }
			   else
			   {
				   // Tariffs 1 to 6 pick getTar1 to getTar6, and any other value falls back to
				   // getTar1. The number gets two decimals in the default locale, so tariff 3 with
				   // 12.5 shows "12,50€" under a Spanish locale.
				   switch (this.piTarifa) {
					    case 1:  tvTar1.setText(String.format("%.2f", art.getTar1())+"\u20ac"); break;
					     case 2:  tvTar1.setText(String.format("%.2f", art.getTar2())+"\u20ac"); break;
					     case 3:  tvTar1.setText(String.format("%.2f", art.getTar3())+"\u20ac"); break;
					    case 4:  tvTar1.setText(String.format("%.2f", art.getTar4())+"\u20ac"); break;
					    case 5:  tvTar1.setText(String.format("%.2f", art.getTar5())+"\u20ac"); break;
					    case 6: tvTar1.setText(String.format("%.2f", art.getTar6())+"\u20ac");
		                break;
		
	                default:
	                	tvTar1.setText(String.format("%.2f", art.getTar1())+"\u20ac");
	                	break;    
	    }
			   }
		
		   TextView tvExi=(TextView) vi.findViewById(R.id.tvExi);
		   TextView tvP1 = (TextView) vi.findViewById(R.id.tvP1);
		   TextView tvP2 = (TextView) vi.findViewById(R.id.tvP2);
		
		   // Empty stock text clears the stock field and both parentheses.
		   if (art.getExiAlm().trim().equals("")){
					    tvExi.setText("");
						tvP1.setText("");
						tvP2.setText("");
						
				}else{
						tvP1.setText(" (");
						tvP2.setText(")");
						
						   // The earlier check guarantees at least one character after trimming,
						   // so substring(0, 1) cannot fail. A leading "-" means negative stock.
						   if(plAvisoExi == true){
					
						     //si el primer caracter "-"
						    if(art.getExiAlm().trim().substring(0, 1).equals("-") ){
						    	tvExi.setText("(NO)");
						    	
						    }else{
						    	tvExi.setText("(OK)");
						    	
						    		}
						    
						  }else{
								 tvExi.setText(art.getExiAlm().trim());
							}
						
						
						    // Colouring is applied in both display modes: red for negative stock,
						    // near-black otherwise.
						    if(art.getExiAlm().trim().substring(0, 1).equals("-") ){
						    	tvP1.setTextColor(Color.parseColor("#FE0303"));
								tvExi.setTextColor(Color.parseColor("#FE0303"));
								tvP2.setTextColor(Color.parseColor("#FE0303"));
								
						    }else{
						    	tvP1.setTextColor(Color.parseColor("#030000"));
								tvExi.setTextColor(Color.parseColor("#030000"));
								tvP2.setTextColor(Color.parseColor("#030000"));
						    }   
						}
					
		   // Situation 0 gets the yellow gradient; every other value gets a white background.
		   if (art.getSituacion() == 0) {
				vi.setBackgroundResource(R.drawable.degradado_amarillo_inac);
			}
			else {
				vi.setBackgroundResource(R.color.white);
			}
			
			/*
			 * Imagenes
			 */

		   if (!art.islSimple())
		   {

			ImageButton tvImagen = (ImageButton) vi.findViewById(R.id.imagen);
			// The image file name is appended to the app image folder. A null or blank name falls
			// back to "no.jpg".
			String cPath=MdShared.FormaPathIMG(vi.getContext());
			String ruta_imagen=null;
		    String nom = art.getImagen();
		   if(nom!=null)
		       if	(!nom.trim().equals("")) {
		    		   ruta_imagen=art.getImagen().trim();
		       }else {
		    	        ruta_imagen="no.jpg";
		       }
		   else
	    	        ruta_imagen="no.jpg";

			   File imagenArchivo = new File(cPath  + ruta_imagen);
		        
			    if (imagenArchivo.exists()) {
		
			        // Converts bytes to megabytes. Files over 0.9 MB, about 943,718 bytes, get the
			        // placeholder instead of being decoded.
			        float fileSizeInMB = ((float) imagenArchivo.length()) / 1024f / 1024f;
			
			        if(fileSizeInMB>.9){
			        	tvImagen.setImageResource(R.drawable.no);
			        	
			        }else{
			        
			        BitmapFactory.Options options = new BitmapFactory.Options();
			        // A sample size of 2 decodes at half the width and height, which is a quarter
			        // of the pixels, to keep row bitmaps small.
			        options.inSampleSize = 2;
			        Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
			        tvImagen.setImageBitmap(myBitmap);}
			    }else{
			    	tvImagen.setImageResource(R.drawable.no);
			    }
		
			// The listener is replaced on every bind, so a click always uses the article last
			// bound to this view.
			tvImagen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {		
					String Articulo=art.getCodigo();
					Integer iPress=art.getPrese();

					Intent intent = new Intent(v.getContext(), FrmGaleria.class);
					Bundle extras = new Bundle();

					// The gallery receives the article code under "ARTICULOS" and the presentation
					// under "Presentacion".
					extras.putString("ARTICULOS", Articulo);
					extras.putInt("Presentacion", iPress);
					intent.putExtras(extras);

					activity.startActivity(intent);
					
				}
			});
		   }
		
		
		/*
		 * Información
		 */
		
		Button btInfo = (Button) vi.findViewById(R.id.btninfo);
		
	    if (! art.getCodigo().trim().equals("GRUPO :"))
	    {	

	    	// A code of "NOINFO" hides the info button, code, presentation, separator and price.
	    	// Any other code makes them visible again, which resets a recycled view that had them
	    	// hidden.
	    	if (art.getCodigo().trim().equals("NOINFO")) {
	   		 btInfo.setVisibility(View.GONE);
	   		 codigo.setVisibility(View.GONE);
	   		 prese.setVisibility(View.GONE);
	   		 textView1.setVisibility(View.GONE);
	   		 tvTar1.setVisibility(View.GONE);
	   	    	
	   	     }
	   	     else{
	   		     btInfo.setVisibility(View.VISIBLE);
	   		     codigo.setVisibility(View.VISIBLE);
	   		     tvTar1.setVisibility(View.VISIBLE);
	   		     prese.setVisibility(View.VISIBLE);
	   		     textView1.setVisibility(View.VISIBLE);
	   	
	   	   }
	    	
	    }
	    else
		{
   		 btInfo.setVisibility(View.GONE);
	    }
		// The listener is attached even when the button is hidden, so it takes effect only for
		// rows where the button is visible.
		btInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), FrmInfoArt.class);
				Bundle extras = new Bundle();
				String Articulo=art.getCodigo();
				Integer iPress=art.getPrese();
				
				extras.putString("ARTICULOS", Articulo);
   		        extras.putInt("Presentacion", iPress);
 		        intent.putExtras(extras);
				 activity.startActivity(intent);
			}
		});
		
		
		/*
		 * Kits
		 */
		
	    Button btKits = (Button) vi.findViewById(R.id.btnKitt);
	    if (! art.getCodigo().trim().equals("GRUPO :"))
	    {	

	    // Only articles of type "6" show the kit button.
	    if (art.getTipArt().trim().equals("6")) {
   		 btKits.setVisibility(View.VISIBLE);
   	    	
   	     }
   	     else{
   		     btKits.setVisibility(View.GONE);
	    }
	    }
	    else
		{
   		 btKits.setVisibility(View.GONE);
	    }
		//Pulsamos sobre kits
		btKits.setOnClickListener(new View.OnClickListener() {
			// The kit screen uses its own keys, "Articulo", "Press" and "Des", and also receives
			// the full description.
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), FrmKittDes.class);
 		        Bundle extras = new Bundle();
			    String Articulo=art.getCodigo();
				Integer iPress=art.getPrese();
				String cDes=art.getDes();
				extras.putString("Articulo", Articulo);
				extras.putInt("Press", iPress);
				extras.putString("Des", cDes);
				
 		        i.putExtras(extras);
				activity.startActivity(i);

			}
		});
	    }
		else
		{
		// In the PEPSICO branch, views are looked up by id again. The stock field and parentheses
		// are always cleared below.
		TextView tvprese = (TextView) vi.findViewById(R.id.tvprese);
		TextView tvCodigo = (TextView) vi.findViewById(R.id.tvCodigo);
		TextView sepa = (TextView) vi.findViewById(R.id.textView1);
	    TextView tvExi=(TextView) vi.findViewById(R.id.tvExi);
		TextView tvP1 = (TextView) vi.findViewById(R.id.tvP1);
		TextView tvP2 = (TextView) vi.findViewById(R.id.tvP2);
		
		TextView tvTarifaArt = (TextView) vi.findViewById(R.id.tvTarifaArt);
		   

        if (oCliente!=null) {
       	this.piTarifa=oCliente.getTarifa();
         }
        else {
       	 this.piTarifa=1;  
        }
        if (art.getCodigo().trim().equals("GRUPO :"))
		   {
				tvTarifaArt.setText("");	
		   }
		   else
		   {
			   // Uses the same tariff selection and formatting as the other branch: tariffs 1 to
			   // 6, with any other value falling back to getTar1.
			   switch (this.piTarifa) {
				    case 1:  tvTarifaArt.setText(String.format("%.2f", art.getTar1())+"\u20ac"); break;
				     case 2:  tvTarifaArt.setText(String.format("%.2f", art.getTar2())+"\u20ac"); break;
				     case 3:  tvTarifaArt.setText(String.format("%.2f", art.getTar3())+"\u20ac"); break;
				    case 4:  tvTarifaArt.setText(String.format("%.2f", art.getTar4())+"\u20ac"); break;
				    case 5:  tvTarifaArt.setText(String.format("%.2f", art.getTar5())+"\u20ac"); break;
				    case 6: tvTarifaArt.setText(String.format("%.2f", art.getTar6())+"\u20ac");
	                break;
	
                default:
                	tvTarifaArt.setText(String.format("%.2f", art.getTar1())+"\u20ac");
                	break;    
    }
		   }


		
		   tvExi.setText("");
	       tvP1.setText("");
	       tvP2.setText("");
	            // A "FAMILIA :" header gets the yellow gradient and a four-digit presentation, so
	            // 12 becomes "0012". Its image, info, separator and kit controls are hidden, and
	            // it returns early, skipping the price, image and button steps below.
	            if (art.getCodigo().trim().equals("FAMILIA :"))
				 {	
            	vi.setBackgroundResource(R.drawable.degradado_amarillo_inac);
				tvprese.setText(String.format(Locale.getDefault(), "%04d", art.getPrese()));
				tvCodigo.setText(art.getCodigo().trim());
				ImageButton tvImagen = (ImageButton) vi.findViewById(R.id.imagen);
				tvImagen.setVisibility(View.GONE);
				Button btInfo = (Button) vi.findViewById(R.id.btninfo);
				btInfo.setVisibility(View.GONE);
				textView1.setVisibility(View.GONE);
				Button btKits = (Button) vi.findViewById(R.id.btnKitt);
	            btKits.setVisibility(View.GONE);
	            return vi;		   	
				 }else {   
					 // The situation colours differ from the other branch. Situation 0 is white
					 // with black text, 2 is a red gradient with white text, and any other value
					 // is light blue with black text.
					 if (art.getSituacion() == 0) {
							vi.setBackgroundResource(R.color.white);
							texto.setTextColor(Color.BLACK);                       	
							tvCodigo.setTextColor(Color.BLACK);
							tvprese.setTextColor(Color.BLACK);
							sepa.setTextColor(Color.BLACK);    
						}
					 else if (art.getSituacion() == 2){
							vi.setBackgroundResource(R.drawable.degradado_rojo);
							texto.setTextColor(Color.WHITE);
							tvCodigo.setTextColor(Color.WHITE);
							tvprese.setTextColor(Color.WHITE);
							sepa.setTextColor(Color.WHITE);
					    }
					 else  {
						vi.setBackgroundResource(R.drawable.degradado_azulclaro);
						texto.setTextColor(Color.BLACK);                       	
						tvCodigo.setTextColor(Color.BLACK);
						tvprese.setTextColor(Color.BLACK);
						sepa.setTextColor(Color.BLACK);
					   }
			    tvprese.setText(String.format(Locale.getDefault(), "%03d", art.getPrese()));
			    tvCodigo.setText(art.getCodigo().trim());
			 }

   	         if (oCliente!=null) {
   	        	this.piTarifa=oCliente.getTarifa();
   	         }
   	         else {
   	        	 this.piTarifa=1;  
   	         }
   	         if (art.getCodigo().trim().equals("GRUPO :"))
			   {
					tvTarifaArt.setText("");	
			   }
			   else
			   {
				   switch (this.piTarifa) {
					    case 1:  tvTarifaArt.setText(String.format("%.2f", art.getTar1())+"\u20ac"); break;
					     case 2:  tvTarifaArt.setText(String.format("%.2f", art.getTar2())+"\u20ac"); break;
					     case 3:  tvTarifaArt.setText(String.format("%.2f", art.getTar3())+"\u20ac"); break;
					    case 4:  tvTarifaArt.setText(String.format("%.2f", art.getTar4())+"\u20ac"); break;
					    case 5:  tvTarifaArt.setText(String.format("%.2f", art.getTar5())+"\u20ac"); break;
					    case 6: tvTarifaArt.setText(String.format("%.2f", art.getTar6())+"\u20ac");
		                break;
		
	                default:
	                	tvTarifaArt.setText(String.format("%.2f", art.getTar1())+"\u20ac");
	                	break;    
	    }
        			   }
	  
	   
	    if (!art.islSimple())
	    {	   			/*
		 * Imagenes
		 */
			ImageButton tvImagen = (ImageButton) vi.findViewById(R.id.imagen);
	
			String cPath=MdShared.FormaPathIMG(vi.getContext());
			// The image is made visible explicitly because a recycled view may have had it hidden
			// by a family header row.
			tvImagen.setVisibility(View.VISIBLE);
		    String ruta_imagen=null;
		    String nom = art.getImagen();
		   if(nom!=null)
		      if	(!nom.trim().equals("")) {
		    		    ruta_imagen=art.getImagen().trim();
		      }else {
		    	        ruta_imagen="no.jpg";
		      }
		    else	    	
			        ruta_imagen="no.jpg";
			
		
			   File imagenArchivo = new File(cPath  + ruta_imagen);
		        
			    if (imagenArchivo.exists()) {
		
			        float fileSizeInMB = ((float) imagenArchivo.length()) / 1024f / 1024f;
			
			        if(fileSizeInMB>.9){
			        	tvImagen.setImageResource(R.drawable.no);
			        	
			        }else{
			        
			        BitmapFactory.Options options = new BitmapFactory.Options();
			        options.inSampleSize = 2;
			        Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
			        tvImagen.setImageBitmap(myBitmap);}
			    }else{
			    	tvImagen.setImageResource(R.drawable.no);
			    }
		
			// Opens the gallery with the same extras as the non-PEPSICO branch.
			tvImagen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							
					String Articulo=art.getCodigo();
					Integer iPress=art.getPrese();
					
					Intent intent = new Intent(v.getContext(), FrmGaleria.class);
					Bundle extras = new Bundle();
					
					
					extras.putString("ARTICULOS", Articulo);
					extras.putInt("Presentacion", iPress);	
					intent.putExtras(extras);

					activity.startActivity(intent);
				}
			});	   
	    }

		/*
		 * Información
		 */
		
		Button btInfo = (Button) vi.findViewById(R.id.btninfo);
		
	   
	    // "NOINFO" hides the same set of fields as in the other branch. Any other code shows them,
	    // and the price's visibility is decided separately by the agent setting.
	    if (art.getCodigo().trim().equals("NOINFO")) {
		 btInfo.setVisibility(View.GONE);
		 tvCodigo.setVisibility(View.GONE);
		 tvprese.setVisibility(View.GONE);
		 textView1.setVisibility(View.GONE);
		 tvTarifaArt.setVisibility(View.GONE);	
		}else{
		     btInfo.setVisibility(View.VISIBLE);
		     tvCodigo.setVisibility(View.VISIBLE);
		     tvprese.setVisibility(View.VISIBLE);
		     textView1.setVisibility(View.VISIBLE);
		   
		    // Position 31 of the agent's cVarWS enables showing the price
		    if (oAgente != null && oAgente.getcVarWS().trim().length() > 30 && oAgente.getcVarWS().trim().substring(30, 31).equals("1")){
				tvTarifaArt.setVisibility(View.VISIBLE);
		    }
		    else{
		    	// The price is hidden when no agent was loaded, when the trimmed cVarWS has 30
		    	// characters or fewer, or when the flag character is anything other than "1".
		    	tvTarifaArt.setVisibility(View.GONE);	
		    }  
		}
	   
		btInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), FrmInfoArt.class);
				Bundle extras = new Bundle();
				String Articulo=art.getCodigo();
				Integer iPress=art.getPrese();
				
				extras.putString("ARTICULOS", Articulo);
   		        extras.putInt("Presentacion", iPress);
 		        intent.putExtras(extras);
				 activity.startActivity(intent);
			}
		});

		/*
		 * Kits
		 */
		
	    Button btKits = (Button) vi.findViewById(R.id.btnKitt);
	    btKits.setVisibility(View.GONE);

	    // Unlike the other branch, there is no "GRUPO :" check here: any type "6" article shows
	    // the kit button.
	    if (art.getTipArt().trim().equals("6")) {
	 		 btKits.setVisibility(View.VISIBLE);
	 	    	
	 	     }
	 	     else{
	 		     btKits.setVisibility(View.GONE);
	    }
		//Pulsamos sobre kits
		btKits.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), FrmKittDes.class);
 		        Bundle extras = new Bundle();
			    String Articulo=art.getCodigo();
				Integer iPress=art.getPrese();
				String cDes=art.getDes();
				extras.putString("Articulo", Articulo);
				extras.putInt("Press", iPress);
				extras.putString("Des", cDes);
				
 		        i.putExtras(extras);
				activity.startActivity(i);

			}
		});
		}
    	
		// Returns the filled row. On the normal path, both branches reach this point except family
		// headers, which return earlier.
		return vi;
       }catch(Exception e) {
			// Any exception while binding is printed to standard error with its stack trace. The
			// view is then returned as it stands: partly filled, or null if the failure came
			// before a view was inflated and none was supplied.
			System.err.println("Error occured: " + e.getMessage());  
			e.printStackTrace();				}     
		return vi;
      }

	public void llama() {
	}
}
