/*
 * Supplies Combo entries to a list or spinner, each row holding the code and name in the
 * spcombo_list_item layout. The code view is narrowed to 1 pixel and the name's left margin is
 * zeroed, so in practice only the name is seen. All row ids are 0, and getCodigo and getNombre
 * give callers the fields at a chosen position.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.Combo;

public class RutasAdapter extends BaseAdapter {
	private ArrayList<Combo> lista_combo = new ArrayList<Combo>();
	private Activity activity;
	/**
	 * Set to the entry bound by the latest getView call and reused for each row.
	 */
	private Combo oCombo;

	public RutasAdapter(Activity activity, ArrayList<Combo> lista_combo) {
		this.activity = activity;
		this.lista_combo = lista_combo;
	}

	public int getCount() {
		return lista_combo.size();
	}

	public Object getItem(int insPosition) {
		return lista_combo.get(insPosition);
	}

	public String getCodigo(int insPosition) {
		return lista_combo.get(insPosition).getCod();
	}
	public String getNombre(int insPosition) {
		return lista_combo.get(insPosition).getNom();
	}


	public long getItemId(int position) {
		return 0;
	}

	public View getView(int insPosition, View contentView, ViewGroup parent) {
		View vi = contentView;
		
		 try{
			if (contentView == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.spcombo_list_item, null);
			}
			oCombo = lista_combo.get(insPosition);

			TextView Codigo = (TextView) vi.findViewById(R.id.txtsp1);
			TextView Nombre = (TextView) vi.findViewById(R.id.txtsp2);
			
			Codigo.setText(oCombo.getCod());
			Nombre.setText(oCombo.getNom());
			
			ViewGroup.LayoutParams params=Codigo.getLayoutParams();

			if (params!=null){
				// A 1-pixel width keeps the code view in the layout while hiding its text.
				params.width = 1;
			}
			
			// The cast needs the name view's parent to supply margin-capable params. Otherwise the
			// ClassCastException is caught below and shown as a toast.
			ViewGroup.MarginLayoutParams margins=(ViewGroup.MarginLayoutParams)Nombre.getLayoutParams();
			margins.leftMargin=0;
			Nombre.setLayoutParams(margins);

		} catch (Exception ex) {
			// Shows the exception's string form to the user and still returns the row.
			Toast.makeText(activity, ""+ex, Toast.LENGTH_SHORT).show();
		}
		return vi;
	}
	
	

}
