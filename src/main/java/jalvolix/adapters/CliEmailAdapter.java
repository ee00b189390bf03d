/*
 * Backs a list of ClienteEmail rows, filling each row from item_clienteemail with the fiscal and
 * trade names, tax id, trimmed code, zero-padded DE and email. Each row's info button opens
 * FrmInfoCli for that client, passing its code and DE as extras. The position getters read the
 * same list that getView binds, so an index given by the list view maps straight to one record.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmInfoCli;
import jalvolix.app.R;
import jalvolix.beans.ClienteEmail;

public class CliEmailAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<ClienteEmail> items;
    private LinearLayout lyDatos;

    public CliEmailAdapter(Activity activity, ArrayList<ClienteEmail> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id handed to list callbacks is the record's _id, not its position.
        return items.get(position).get_id();
    }

    public String getCodigo(int position) {
        return items.get(position).getCodigo();
    }

    public int getDE(int position) {
        return items.get(position).getDE();
    }

    public String getNombreFis(int position) {
        return items.get(position).getNomFis();
    }

    public String getNombreCom(int position) {
        return items.get(position).getNomCom();
    }

    public String getEmailCli(int position) {
        return items.get(position).getEmail();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        // A recycled row is reused as is and only inflated when none is offered; every field below
        // is rewritten on each call, so a reused row never shows the previous record's data.
        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_clienteemail, null);
        }
        final ClienteEmail item = items.get(position);
        // The field is overwritten on every bind, so it only ever refers to the layout of the last
        // row bound.
        lyDatos = vi.findViewById(R.id.lyDatos);
        if (position == -1) {
            TextView nombre = vi.findViewById(R.id.tvnombre);
            nombre.setText(item.getNomFis());
            TextView nomres = vi.findViewById(R.id.tvres);
            nomres.setText(item.getNomCom());
            lyDatos.setVisibility(View.GONE);
        } else {
            TextView nombre = vi.findViewById(R.id.tvnombre);
            nombre.setText(item.getNomFis());
            TextView nomres = vi.findViewById(R.id.tvres);
            nomres.setText(item.getNomCom());
            TextView Cif = vi.findViewById(R.id.tvcif);
            Cif.setText(item.getCif());
            TextView codigo = vi.findViewById(R.id.tvcod);
            codigo.setText(item.getCodigo().trim());
            TextView de = vi.findViewById(R.id.tvde);
            // Pads DE to at least three digits, e.g. 7 becomes "007"; longer values are not cut,
            // so 1234 stays "1234".
            de.setText(String.format(Locale.getDefault(), "%03d", item.getDE()));
            TextView Email = vi.findViewById(R.id.tvemail);
            Email.setText(item.getEmail());
            Button btInfo = vi.findViewById(R.id.btninfo);
            // A new listener replaces the old one on every bind, and it captures the final item,
            // so a recycled row opens the client it currently shows.
            btInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), FrmInfoCli.class);
                    Bundle bundle = new Bundle();
                    String Codigo = item.getCodigo();
                    Integer iPress = item.getDE();

                    // The extras carry the untrimmed code, while the row displays the trimmed one.
                    bundle.putString("CODIGO", Codigo);
                    bundle.putInt("DE", iPress);
                    intent.putExtras(bundle);

                    activity.startActivity(intent);
                }
            });
        }
        return vi;
    }
}
