/*
 * Presents product families as expandable groups with their subfamilies as children, and each row
 * shows only the trimmed name in an item_familia or item_subfamilia layout. Group ids are family
 * codes and child ids are subfamily codes. getFamiliaCod and getSubfamiliaCod return those same
 * codes as int, so a click handler can read them by position. Rows are inflated through the
 * parent's context rather than the stored Activity.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.Familias;
import jalvolix.beans.Subfamilia;

public class AdaptarorExpandible extends BaseExpandableListAdapter{
    int iFamilia=0;
    int iSubFamilia=0;
    public Activity activity;
    public LayoutInflater inflater;

    boolean piPrimeraSub=false, pshCatalogo=false;




    /**
     * Backing list kept by reference; every count and lookup reads it directly, so an out-of-range
     * position throws IndexOutOfBoundsException from the ArrayList.
     */
    private final ArrayList<Familias> grupos;
    public AdaptarorExpandible(Activity activity, ArrayList<Familias> grupos) {
        this.activity = activity;
        this.grupos = grupos;
    }

    /**
     * Keeps only the family list; the listener argument is not stored.
     */
    public AdaptarorExpandible(ExpandableListView.OnGroupExpandListener onGroupExpandListener, ArrayList<Familias> lista_familias) {
        grupos = lista_familias;
    }



    @Override
    public Object getChild(int groupPosition, int childPosition) {

        ArrayList<Subfamilia> productList = grupos.get(groupPosition).getSubf();
        return productList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        ArrayList<Subfamilia> productList = grupos.get(groupPosition).getSubf();
        // The subfamily code is widened to long, and because hasStableIds returns true the list
        // view treats it as the child's identity.
        return productList.get(childPosition).getFiSSubfCod();

    }

    public int getSubfamiliaCod(int groupPosition, int childPosition) {

        ArrayList<Subfamilia> productList = grupos.get(groupPosition).getSubf();
        return productList.get(childPosition).getFiSSubfCod();

    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final Subfamilia detailInfo = (Subfamilia) getChild(groupPosition, childPosition);
        // Reuses convertView when given; otherwise it inflates through the parent's context, so
        // this path does not depend on the activity field.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_subfamilia, null);
        }


        TextView sequence = (TextView) convertView.findViewById(R.id.tvsubfamilia);


        // Shows only the trimmed subfamily name; no other field of the child is displayed.
        sequence.setText(detailInfo.getFcSFNom().trim());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Subfamilia> productList = grupos.get(groupPosition).getSubf();
        return productList.size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return grupos.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return grupos.size();
    }

    //call when the group is collapsed
    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }



    //call when the group is expanded
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The family code, widened to long, serves as the group id; getFamiliaCod returns the same
        // value as an int.
        return grupos.get(groupPosition).getFiFamCod();
    }

    public int getFamiliaCod(int groupPosition) {


        return grupos.get(groupPosition).getFiFamCod();
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        Familias headerInfo = (Familias) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_familia, null);
        }

        TextView heading = (TextView) convertView.findViewById(R.id.tvfam);
        // The group row shows only the trimmed family name; isExpanded does not change the row.
        heading.setText(headerInfo.getFcFamNom().trim());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
