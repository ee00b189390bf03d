/*
 * Supplies rows for a list or spinner of ComboArt entries, each row showing the code, the Press
 * value and the name in spcomboart_list_item. The code column is narrowed to one pixel and the
 * name's left margin is set to zero. getCodigo and the other getters still return each field by
 * position.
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
import jalvolix.beans.ComboArt;

public class ArtComboAdapter extends BaseAdapter {
	private Activity activity;
    private ArrayList<ComboArt> lista_combo=new ArrayList<ComboArt>();
	private ComboArt oCombo;

    public ArtComboAdapter(Activity activity,ArrayList<ComboArt> lista_combo) {
        this.activity = activity;
        this.lista_combo=lista_combo;

    }
	@Override
	public int getCount() {
		return lista_combo.size();
	}

	@Override
	public Object getItem(int position) {
		return lista_combo.get(position);
	}
	/**
	 * Position-based getters let the caller read the chosen entry's fields, including getNomRes,
	 * which the row never displays.
	 */
	public String getCodigo(int position) {
		return lista_combo.get(position).getCod();
	}
	public String getPress(int position) {
		return lista_combo.get(position).getPress();
	}
    public String getNombre(int position) {
        return lista_combo.get(position).getNom();
    }
	public String getNomRes(int position) {
		return lista_combo.get(position).getNomRes();
	}


	@Override
	public long getItemId(int position) {

		// Every entry reports id 0, whatever its position.
		return 0;
	}
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		View vi = contentView;
		 try{
		      if (contentView == null){
		       LayoutInflater inflater = (LayoutInflater) activity
		     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		       vi = inflater.inflate(R.layout.spcomboart_list_item, null);
		   }
		     // oCombo ends up holding whichever entry was bound last.
		     oCombo = lista_combo.get(position);

		      TextView Codigo = (TextView) vi.findViewById(R.id.txtsp1);
		      TextView Press = (TextView) vi.findViewById(R.id.txtsp2);
		      TextView Nombre = (TextView) vi.findViewById(R.id.txtsp3);

		      Codigo.setText(oCombo.getCod());
		      Press.setText(oCombo.getPress());
		      Nombre.setText(oCombo.getNom());

		      ViewGroup.LayoutParams params = Codigo.getLayoutParams();

		      // The width is in pixels; the null check skips views that have no layout params yet.
		      if(params != null)
		    	  params.width = 1;

		      // The cast assumes the parent supplies margin params. Any exception here or above is
		      // shown as a Toast with the exception text, and vi is returned as far as it was
		      // bound.
		      ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) Nombre.getLayoutParams();
		      margins.leftMargin = 0;
		      Nombre.setLayoutParams(margins);
		     } catch (Exception ex){
		      Toast.makeText(activity, ""+ex,Toast.LENGTH_SHORT).show();
		     }
		  return vi;

	}

}
