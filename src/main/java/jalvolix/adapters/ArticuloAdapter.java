/*
 * Builds one pager page per Articulo, showing its description, its code and its presentation
 * padded to three digits. The previous and next arrows are hidden on the first and last pages.
 * When the "siCata" preference in "parametros" is false, a page's OK button selects that article.
 * It sets an OK result, stores the code, presentation and page position in the same preferences,
 * then finishes the hosting activity plus either the catalogue and query screens or the sub-family
 * and grid screens, chosen by the "filtros" preference. destroyItem and isViewFromObject treat
 * each page's view as its own key.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmCatalogo;
import jalvolix.app.FrmConArtVenta;
import jalvolix.app.FrmGridViewCata;
import jalvolix.app.FrmLineas;
import jalvolix.app.FrmSubFyArt;
import jalvolix.app.R;
import jalvolix.beans.Articulo;

public class ArticuloAdapter extends PagerAdapter {
	protected Activity activity;
	protected ArrayList<Articulo> articulo;
	/**
	 * Overwritten by each instantiateItem, so it only refers to the most recently built page.
	 */
	ViewHolder holder = null;
	boolean siCatalogo;
	boolean siFiltros;
	String pcResp;

	public ArticuloAdapter(Activity activity, ArrayList<Articulo> articulo) {
		this.activity = activity;
		this.articulo = articulo;
	}

	/**
	 * Stores only the list; activity is taken from the pager's context when a page is built.
	 */
	public ArticuloAdapter(ViewPager.OnPageChangeListener onPageChangeListener, ArrayList<Articulo> lista_articulo) {
		this.articulo = lista_articulo;
	}

	@Override
	public int getCount() {
		return articulo.size();
	}
	
	public String getCodigo(int position){
		return articulo.get(position).getCodigo();
	}
	
	public int getPrese(int position){
		return articulo.get(position).getPrese();
	}
	
	@Override
	public View instantiateItem(ViewGroup content, final int position) {
		View vi;

		LayoutInflater inflater = (LayoutInflater) content.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi = inflater.inflate(R.layout.pantalla_galeria, null);

		holder = new ViewHolder();

		holder.ant = (ImageView) vi.findViewById(R.id.anterior);
		holder.sig = (ImageView) vi.findViewById(R.id.siguiente);
		final Articulo oArt = articulo.get(position);

		// With a single article, both arrows are hidden.
		int iUltimo = articulo.size();

		if (position == 0){
			holder.ant.setVisibility(View.GONE);
		}else{
			holder.ant.setVisibility(View.VISIBLE);
		}

		if (position == iUltimo-1){
			holder.sig.setVisibility(View.GONE);
		}else{
			holder.sig.setVisibility(View.VISIBLE);
		}

		holder.Descripcion = (TextView) vi.findViewById(R.id.textView1);
		holder.Descripcion.setText(oArt.getDes().trim());

		holder.Codigo = (TextView) vi.findViewById(R.id.textView2);
		holder.Codigo.setText(oArt.getCodigo().trim());
		
		holder.press = (TextView) vi.findViewById(R.id.textView4);
		holder.press.setText(String.format(Locale.getDefault(),"%03d",oArt.getPrese()));

		// Filled on the first page built; with the list-only constructor, OK clicks need the
		// pager's context to be an Activity.
		if (activity == null && content.getContext() instanceof Activity) {
			activity = (Activity) content.getContext();
		}
		// Read again for every page, so a change to "siCata" shows on pages built afterwards.
		siCatalogo = content.getContext().getSharedPreferences("parametros",
				Context.MODE_PRIVATE).getBoolean("siCata", false);
		Button btOk = (Button) vi.findViewById(R.id.btok);

		if (siCatalogo) {
			btOk.setVisibility(View.GONE);
		} else {
			btOk.setVisibility(View.VISIBLE);
		}
		
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				final String cCodigo = oArt.getCodigo();
				final String iPrese = String.valueOf(oArt.getPrese());

				Intent inten = new Intent(activity, FrmLineas.class);
				
				activity.setResult(Activity.RESULT_OK, inten);
				
				SharedPreferences prefe=activity.getSharedPreferences("parametros",
					Context.MODE_PRIVATE);
				
				// commit writes synchronously, so the selection is stored before finish runs and
				// the caller can read it back.
				prefe.edit().putString("codigoArt", cCodigo).putString("presentacion", iPrese)
				.commit();
				
    			siFiltros=prefe.getBoolean("filtros", false);
    			
    			guardarposiCata(position);

    			activity.finish();
    			
	    			// These static activity references are finished directly, so the screens on
	    			// the chosen path must exist when OK is pressed.
	    			if(siFiltros){

	    				FrmCatalogo.Catalogo.finish();
	        			FrmConArtVenta.Consulta.finish();
	    			}else {
	    				FrmSubFyArt.Articulo.finish();
	        			FrmGridViewCata.Catalogo.finish();
	    			}

			}
		});
		
		try {
			// The two -1 values are MATCH_PARENT for width and height. A failing add is shown as a
			// toast, and the view is still returned as the page key.
			content.addView(vi, -1, -1);
		} catch (Exception e) {
			Toast.makeText(content.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return vi;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	class ViewHolder {
		TextView Descripcion;
		TextView Codigo;
		TextView press;
		ViewPager mViewPager;
		ImageView ant;
		ImageView sig;
	}

	/**
	 * Saves the page index under "posiCata"; needs activity, which is set by the first constructor
	 * or by instantiateItem.
	 */
	public void guardarposiCata(int iPosiArtCata){
		SharedPreferences prefe=activity.getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		prefe.edit().putInt("posiCata", iPosiArtCata).commit();
	}
}
