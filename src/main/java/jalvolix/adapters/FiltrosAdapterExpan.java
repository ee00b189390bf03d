/*
 * Backs an expandable list with two parallel arrays: titulos gives the groups and contenidos[g]
 * gives the children of group g, each shown as String.valueOf. Group rows use item_familia and
 * child rows item_subfamilia, each inflated only when no recycled view is passed.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import jalvolix.app.R;

/**
 * Expandable list of catalogue filters: each title is a group and the entries of the matching
 * contents row are its children, shown by their names (toString).
 */
public class FiltrosAdapterExpan extends BaseExpandableListAdapter {
    private final Activity activity;
    private final String[] titulos;
    /**
     * Needs at least as many rows as titulos has entries, since each group indexes its own row; a
     * null row fails in getChildrenCount.
     */
    private final Object[][] contenidos;

    public FiltrosAdapterExpan(Activity activity, String[] titulos, Object[][] contenidos) {
        this.activity = activity;
        this.titulos = titulos;
        this.contenidos = contenidos;
    }

    @Override
    public int getGroupCount() {
        return titulos.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return contenidos[groupPosition].length;
    }

    @Override
    public String getGroup(int groupPosition) {
        return titulos[groupPosition];
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // String.valueOf turns a null child into the text "null" instead of throwing.
        return String.valueOf(contenidos[groupPosition][childPosition]);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group: every group's first child has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_familia, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvfam)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_subfamilia, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvsubfamilia)).setText(getChild(groupPosition, childPosition).trim());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child clicks reach the list's listener.
        return true;
    }
}
