/*
 * Feeds an ExpandableListView with routes as groups and their ordered client stops as children.
 * Each group row shows the route name with its stop count. Each child row shows the client's
 * names, code, three-digit DE, address, frequency tag and an optional incident name, plus buttons
 * whose visibility comes from a per-stop flag string. Two of the buttons open FrmPendCobro with
 * the stop's client data, and one of them expects a result back. The position-based getters let
 * the hosting screen read a tapped stop's fields without casting getChild, and under the "DSM"
 * licence each child bind also reads fcCliTplg from CLIENTES through the supplied database.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmPendCobro;
import jalvolix.app.R;
import jalvolix.beans.OrdRutas;
import jalvolix.beans.Rutas;

public class AdaptadorRuta extends BaseExpandableListAdapter{
    public Activity activity;
    public LayoutInflater inflater;

    /**
     * Route groups, each owning its list of OrdRutas children; the list is kept by reference, so
     * every count and position lookup reads the caller's current list.
     */
    private final ArrayList<Rutas> grupos;

    SharedPreferences prefe;

    /**
     * Licence string re-read from the "parametros" preferences on every child bind; it is empty
     * when the key is unset.
     */
    private String pshLicencia;
    /**
     * When true the frequency code is shown raw in parentheses; when false, single-digit codes are
     * mapped to short tags.
     */
    private boolean plVisDiaria=false;

    /**
     * Scratch fields reused by each bind on the licence path; cTipolog is reset to empty before
     * every query.
     */
    private String cQuery;

    private String cTipolog;

    private SQLiteDatabase db;

    /**
     * Only this constructor stores the Activity and the database. The Activity is used to inflate
     * rows, read preferences and start FrmPendCobro, and db is read only on the "DSM" licence path
     * of getChildView.
     */
    public AdaptadorRuta(Activity activity, ArrayList<Rutas> grupos,boolean plVisDiaria,SQLiteDatabase mdb) {
        this.activity = activity;
        this.grupos = grupos;
        this.plVisDiaria=plVisDiaria;
        db=mdb;
    }

    /**
     * Keeps just the route list and the daily-visit flag; the listener argument is not stored.
     */
    public AdaptadorRuta(ExpandableListView.OnGroupExpandListener onGroupExpandListener, ArrayList<Rutas> lista_Rutas, boolean plVis) {
        grupos = lista_Rutas;
        plVisDiaria = plVis;
    }

    public AdaptadorRuta(ExpandableListView.OnChildClickListener onChildClickListener, ArrayList<Rutas> lista_rutas, boolean plVis) {
        grupos = lista_rutas;
        plVisDiaria = plVis;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
        // Child ids come from getiInd widened to long, and because hasStableIds returns true the
        // list view treats this value as the stop's identity.
        return productList.get(childPosition).getiInd();
    }

    public String getCodCli(int groupPosition, int childPosition) {
        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getcCli();
    }

    public int getDE(int groupPosition, int childPosition) {

        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiDE();

    }

    /**
     * Returns the same getiInd value as getChildId and getiIND, but as an int.
     */
    public int getOrdenCod(int groupPosition, int childPosition) {

        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiInd();

    }

    /**
     * Visit order position, which is separate from the getiInd index used as the id.
     */
    public int getOrdenVis(int groupPosition, int childPosition) {

        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiOrd();

    }

    public String getiDiaSem(int groupPosition, int childPosition){

        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getcDiaSem();

    }

    public int getiRuta(int groupPosition, int childPosition){
        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiCodRuta();

    }

    public int getiIND(int groupPosition, int childPosition){
        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiInd();

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Listeners are replaced on every bind and capture this final reference, so a recycled
        // view always acts on the stop it currently shows.
        final OrdRutas oOrd=(OrdRutas) getChild(groupPosition, childPosition);
        // Inflates only when there is no recycled view; with a null parent, the root layout params
        // in the XML are ignored.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_rutaorden, null);
        }

        final TextView tvFreq=(TextView) convertView.findViewById(R.id.tvFreq);
        final TextView tvTipolog=(TextView) convertView.findViewById(R.id.tvTipolog);
        final TextView tvNomF = (TextView) convertView.findViewById(R.id.textView1);
        TextView tvNomC = (TextView) convertView.findViewById(R.id.textView2);
        TextView tvCod=(TextView) convertView.findViewById(R.id.textView3);
        TextView tvDE=(TextView) convertView.findViewById(R.id.textView5);
        TextView tvDir=(TextView) convertView.findViewById(R.id.tvDir);
        TextView tvinf=(TextView) convertView.findViewById(R.id.tvInf);
        TextView tvPedImp=(TextView) convertView.findViewById(R.id.tvPedImp);

        Button btDoc=(Button) convertView.findViewById(R.id.button1);
        Button btCob=(Button) convertView.findViewById(R.id.button2);
        Button btInc=(Button) convertView.findViewById(R.id.button3);
        Button btPC=(Button) convertView.findViewById(R.id.button4);

        prefe = activity.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pshLicencia= prefe.getString("licencia", "");


        btDoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });

        btCob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts FrmPendCobro as a plain activity; the extras under Cliente, DE, NomF,
                // NomC and Ruta carry the stop's client identity and route code.
                Intent i = new Intent(v.getContext(), FrmPendCobro.class);
                Bundle b = new Bundle();
                b.putString("Cliente",oOrd.getcCli() );
                b.putInt("DE", oOrd.getiDE());
                b.putString("NomF", oOrd.getcNomF());
                b.putString("NomC", oOrd.getcNomC());
                b.putInt("Ruta", oOrd.getiCodRuta());

                i.putExtras(b);
                activity.startActivity(i);

            }
        });

        btPC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Carries the same extras as the btCob button, but starts for a result with
                // request code 9, so the outcome returns to the activity's onActivityResult.
                Intent i = new Intent(v.getContext(), FrmPendCobro.class);
                Bundle b = new Bundle();
                b.putString("Cliente",oOrd.getcCli() );
                b.putInt("DE", oOrd.getiDE());
                b.putString("NomF", oOrd.getcNomF());
                b.putString("NomC", oOrd.getcNomC());
                b.putInt("Ruta", oOrd.getiCodRuta());

                i.putExtras(b);
                activity.startActivityForResult(i,9);

            }
        });

        // cSWVis is a positional flag string and must hold at least five characters, or substring
        // throws. Positions 0 to 4 control btDoc, btCob, btInc, btPC and tvPedImp, and each is
        // shown only when its character is "1"; for "10010", only btDoc and btPC are visible.
        // Every branch sets either VISIBLE or GONE, so recycled rows never keep an earlier stop's
        // state.
        String cSWVis=oOrd.getcSWVis();
        if(cSWVis.substring(0, 1).trim().equals("1"))
            btDoc.setVisibility(View.VISIBLE);
        else
            btDoc.setVisibility(View.GONE);

        if(cSWVis.substring(1, 2).trim().equals("1"))
            btCob.setVisibility(View.VISIBLE);
        else
            btCob.setVisibility(View.GONE);

        if(cSWVis.substring(2, 3).trim().equals("1"))
            btInc.setVisibility(View.VISIBLE);
        else
            btInc.setVisibility(View.GONE);

        if(cSWVis.substring(3, 4).trim().equals("1"))
            btPC.setVisibility(View.VISIBLE);
        else
            btPC.setVisibility(View.GONE);

        if(cSWVis.substring(4, 5).trim().equals("1"))
            tvPedImp.setVisibility(View.VISIBLE);
        else
            tvPedImp.setVisibility(View.GONE);


        // In the daily view the trimmed code is shown as it is; for example, " 3 " becomes "(3)".
        if(plVisDiaria)
            tvFreq.setText("("+oOrd.getcFreq().trim()+")");
         else {

                  // Maps the codes "1" to "9" and "0" to tags; for example, "4" gives "(M1)" and
                  // "0" gives "(T3)". Any other value sets no text, so the view keeps whatever it
                  // showed before.
                  if (oOrd.getcFreq().trim().equals("1"))
                       tvFreq.setText("(S)");

                  if (oOrd.getcFreq().trim().equals("2"))
                        tvFreq.setText("(QI)");

                   if (oOrd.getcFreq().trim().equals("3"))
                        tvFreq.setText("(QP)");

                    if (oOrd.getcFreq().trim().equals("4"))
                        tvFreq.setText("(M1)");

                    if (oOrd.getcFreq().trim().equals("5"))
                        tvFreq.setText("(M2)");

                    if (oOrd.getcFreq().trim().equals("6"))
                        tvFreq.setText("(M3)");

                    if (oOrd.getcFreq().trim().equals("7"))
                        tvFreq.setText("(M4)");

                    if (oOrd.getcFreq().trim().equals("8"))
                        tvFreq.setText("(T1)");

                    if (oOrd.getcFreq().trim().equals("9"))
                        tvFreq.setText("(T2)");

                    if (oOrd.getcFreq().trim().equals("0"))
                        tvFreq.setText("(T3)");
           }




        // The client code is bound as a query argument, while DE is written into the SQL as three
        // digits; for example, 7 becomes "007".
        if(pshLicencia.equals("DSM")){
                   this.cTipolog = "";
                   this.cQuery = "SELECT fcCliTplg FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = "+String.format(Locale.getDefault(),"%03d",oOrd.getiDE());
                   Cursor crTmp = db.rawQuery(this.cQuery, new String[]{oOrd.getcCli()});
                   // If several rows match, the loop leaves cTipolog holding the last one; with no
                   // rows it stays empty.
                   if (crTmp.moveToFirst()) {
                       do {
                           this.cTipolog = crTmp.getString(0);
                       } while (crTmp.moveToNext());
                   }

                   crTmp.close();


                   // A null column value and an empty string both clear the label.
                   if(cTipolog != null && !cTipolog.equals("")){
                       tvTipolog.setText("("+cTipolog+")");

                   } else
                       tvTipolog.setText("");

        }



        tvNomF.setText(oOrd.getcNomF().trim());
        tvNomC.setText(oOrd.getcNomC().trim());
        tvCod.setText(oOrd.getcCli().trim());
        // The town is appended in parentheses only when non-blank; for example, address "X" with
        // town "Y" shows "X(Y)", and with a blank town it shows just "X".
        String cDir=oOrd.getcDir().trim();
        if (!oOrd.getcPob().trim().equals(""))
            cDir=cDir+"("+oOrd.getcPob().trim()+")";
        tvDir.setText(cDir);
        // Zero-padded to three digits, so 45 shows as "045".
        tvDE.setText(String.format(Locale.getDefault(),"%03d",oOrd.getiDE()));
        // Cleared first so a recycled row does not keep another stop's incident; the text and
        // colour are set only when an incident name exists.
        tvinf.setText("");
        if(!oOrd.getcNomInc().trim().equals("")){
            tvinf.setTextColor(Color.parseColor("#C1098A"));
            tvinf.setText(oOrd.getcNomInc().trim());
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<OrdRutas> productList = grupos.get(groupPosition).getArrOrdRuta();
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
        // Group ids are route codes from getCod, and getRutaCod returns the same value as an int.
        return grupos.get(groupPosition).getCod();
    }

    public int getRutaCod(int groupPosition) {

        return grupos.get(groupPosition).getCod();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        Rutas headerInfo = (Rutas) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_ruta, null);
        }

        // The count is taken from the group's own child list, so a route with 12 stops shows its
        // trimmed name followed by "(12)".
        int iNum=headerInfo.getArrOrdRuta().size();
        TextView tvNN = (TextView) convertView.findViewById(R.id.textView1);



        tvNN.setText(headerInfo.getNom().trim()+" ("+String.format(Locale.getDefault(),"%d",iNum)+")");



        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Declared stable because the ids come from route codes and stop indexes rather than list
        // positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
