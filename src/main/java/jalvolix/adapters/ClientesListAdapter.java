/*
 * Lists Cliente rows from item_cliente with both names, a built address, the trimmed code,
 * zero-padded DE and an info button that opens FrmInfoCli with CODIGO and DE. getFilter hands out
 * one ListFilter, whose first run copies the current items as the full set; every later run
 * searches that copy and publishResults swaps items to the matches. piOpcion picks which field is
 * matched and plComienza picks prefix or substring matching, both fixed at construction.
 */
package jalvolix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jalvolix.app.FrmInfoCli;
import jalvolix.app.R;
import jalvolix.beans.Cliente;

/**
 * ArrayAdapter of Cliente with its own filter. getCount, getItem and getView read the items field,
 * not the list held by ArrayAdapter, so the filter's swap of items is what changes the visible rows.
 */
@SuppressWarnings({"ALL", "deprecation"})
public class ClientesListAdapter extends ArrayAdapter<Cliente> {
    // Selects the field to match: 1 fiscal name, 2 trade name, 3 code, 4 domicilio; any other
    // value matches nothing for a non-empty search.
    protected int piOpcion;
    // True means the field must start with the search text; false means it only has to contain it.
    protected boolean plComienza;
    // Null until the first filter run, then a copy of items at that moment; changes to the
    // original list after that are not seen by the filter.
    private List<Cliente> dataListAllItems;
    protected Activity activity;
    protected ArrayList<Cliente> items;
    private ListFilter listFilter=new ListFilter();

    // This constructor leaves piOpcion at 0 and plComienza false, so a non-empty search yields no
    // rows.
    @SuppressWarnings("unused")
    public ClientesListAdapter(Activity activity, ArrayList<Cliente> items) {
        super (activity, android.R.layout.simple_list_item_1, items);

        this.activity = activity;
        this.items = items;
    }

    public ClientesListAdapter(Activity activity, ArrayList<Cliente> items, boolean lComienza, int iOpcion) {
        super (activity, android.R.layout.simple_list_item_1, items);

        this.activity = activity;
        this.items = items;
        piOpcion=iOpcion;
        plComienza=lComienza;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Cliente getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the client's _id, not its position.
        return items.get(position).get_id();
    }

    @SuppressWarnings("unused")
    public String getCodigo(int position) {
        return items.get(position).getCodigo();
    }

    @SuppressWarnings("unused")
    public int getDE(int position) {
        return items.get(position).getDE();
    }

    @SuppressWarnings("unused")
    public String getNombreFis(int position) {
        return items.get(position).getNomFis();
    }

    @SuppressWarnings("unused")
    public String getNombreCom(int position) {
        return items.get(position).getNomCom();
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_cliente, null);
        }
        final Cliente item = items.get(position);

        TextView nombre = vi.findViewById(R.id.tvnombre);
        nombre.setText(item.getNomFis());

        TextView nomres = vi.findViewById(R.id.tvres);
        nomres.setText(item.getNomCom());

        TextView Cif = vi.findViewById(R.id.tvcif);
        // The address goes into the tvcif view only when Domicilio is not blank, else it is
        // cleared. Its form is Sigla + "/" + Domicilio + " ," + Numero, skipping blank parts. E.g.
        // "C", "Mayor", "5" gives "C/Mayor ,5".
        if (!item.getDomicilio().trim().equals("")){
            String cDir;
            cDir=item.getSigla();
            if (!cDir.trim().equals("")){
                cDir=cDir+"/";
            }
            cDir=cDir+item.getDomicilio();
            if (!item.getNumero().trim().equals("")){
                cDir=cDir+ " ," + item.getNumero();
            }
            Cif.setText(cDir);
        } else {
            Cif.setText("");
        }

        TextView codigo = vi.findViewById(R.id.tvcod);
        codigo.setText(item.getCodigo().trim());

        TextView de = vi.findViewById(R.id.tvde);
        // Pads DE to three digits, e.g. 5 becomes "005".
        de.setText(String.format(Locale.getDefault(), "%03d", item.getDE()));

        Button btInfo = vi.findViewById(R.id.btninfo);
        // Replaced on each bind so a recycled row opens the client it currently shows.
        btInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(view.getContext(), FrmInfoCli.class);
                Bundle bundle = new Bundle();
                String Codigo = item.getCodigo();
                Integer iPress = item.getDE();

                // The receiving activity gets the untrimmed code and DE as an int.
                bundle.putString("CODIGO", Codigo);
                bundle.putInt("DE", iPress);
                intent.putExtras(bundle);

                activity.startActivity(intent);
            }
        });
        return vi;
    }

    @Override
    @NonNull
    public Filter getFilter(){
        return listFilter;
    }

    public class ListFilter extends android.widget.Filter
    {
        /**
         * Held while the full copy is made and while it is handed back for an empty search.
         */
        private Object lock=new Object(); //Lock when multi-Thread read data

        @Override
        public CharSequence convertResultToString(Object resultValue)
        {
            // A chosen result is turned into text as the client's code, not a name.
            Cliente customer=(Cliente)resultValue;
            return customer.getCodigo();
        }

        @Override
        @NonNull
        protected FilterResults performFiltering(CharSequence prefix)
        {
            FilterResults results=new FilterResults();

            //If the first used to filter data list copy
            if(dataListAllItems==null)
            {
                synchronized(lock)
                {
                    dataListAllItems=new ArrayList<>(items); //Save source data list
                }
            }

            // A null or empty search restores the full copy.
            if(prefix==null || prefix.length()==0)
            {
                synchronized (lock)
                {
                    results.values=dataListAllItems;
                    results.count=dataListAllItems.size();
                }
            }
            else
            {
                // Both sides are lowercased, so matching ignores case: with option 1 and "ma",
                // "MARTIN" matches by prefix, while "ALMA" only matches when plComienza is false.
                String searchStrLowerCase=prefix.toString().toLowerCase();

                List<Cliente> matchValues=new ArrayList<Cliente>();

                // Always scans the full copy, so a new search is not limited to the previous one's
                // results.
                for(Cliente dataItem : dataListAllItems)
                {
                    // Only one piOpcion branch can match, so each client is added at most once.
                    if (plComienza){
                        if(piOpcion==1){
                            if(dataItem.getNomFis().toLowerCase().startsWith(searchStrLowerCase))
                                matchValues.add(dataItem);
                        }
                        if(piOpcion==2){
                            if(dataItem.getNomCom().toLowerCase().startsWith(searchStrLowerCase))
                                matchValues.add(dataItem);
                        }
                        if(piOpcion==3){
                            if(dataItem.getCodigo().toLowerCase().startsWith(searchStrLowerCase))
                                matchValues.add(dataItem);
                        }
                        if(piOpcion==4){
                            if(dataItem.getDomicilio().toLowerCase().startsWith(searchStrLowerCase))
                                matchValues.add(dataItem);
                        }
                    }else{
                        if(piOpcion==1){
                            if(dataItem.getNomFis().toLowerCase().contains(searchStrLowerCase))
                                matchValues.add(dataItem);
                        }
                        if(piOpcion==2){
                            if(dataItem.getNomCom().toLowerCase().contains(searchStrLowerCase))
                                matchValues.add(dataItem);
                        }
                        if(piOpcion==3){
                            if(dataItem.getCodigo().toLowerCase().contains(searchStrLowerCase))
                                matchValues.add(dataItem);
                        }
                        if(piOpcion==4){
                            if(dataItem.getDomicilio().toLowerCase().contains(searchStrLowerCase))
                                matchValues.add(dataItem);
                        }
                    }
                }

                results.values=matchValues;
                results.count=matchValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Both value lists built in performFiltering are ArrayList instances, so this cast
            // holds.
            if(results.values!=null) {
                items = (ArrayList<Cliente>) results.values;
            }else{
                items = null;
            }
            // A non-empty result refreshes the rows; zero matches invalidates the list.
            if(results.count>0) {
                notifyDataSetChanged();
            }
            else {
                notifyDataSetInvalidated();
            }
        }
    }
}
