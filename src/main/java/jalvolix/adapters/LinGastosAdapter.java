/*
 * Feeds an Android list from one of two lists, chosen once by the constructor flag plInfoCli.
 * IncDay records are shown as a description and two amounts in item_lineasgastos. InfoCli records
 * are shown either as a comparison of current and previous sales and promotion figures, or, when
 * cMES is "MES", as a key and name line. getCount, getItem, getItemId, getItemViewType and getView
 * all branch on that flag, so the flag must match the list given to the constructor. The
 * per-position getters let callers holding the adapter read IncDay fields or the InfoCli ID.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.IncDay;
import jalvolix.beans.InfoCli;
import jalvolix.beans.MdShared;

public class LinGastosAdapter extends BaseAdapter {


    /**
     * Used only to reach the layout inflater service when a row view has to be created.
     */
    protected Activity activity;
    /**
     * Filled only by the first constructor and left null by the other two, so every IncDay getter
     * below needs an adapter built with that constructor.
     */
    protected ArrayList<IncDay> IncDay;
    /**
     * False selects IncDay and true selects lista_infoCli. It is set only in constructors and is
     * read on every count, item, id and view call.
     */
    private boolean plInfoCli=false;
    protected ArrayList<InfoCli> lista_infoCli;
    /**
     * When true, the sales layout hides current sales, previous sales and the sales percentage,
     * while the promotion columns stay visible.
     */
    private boolean plClave=false;


    public LinGastosAdapter(Activity activity, ArrayList<IncDay> IncDay) {
        this.activity = activity;
        this.IncDay = IncDay;
    }


    /**
     * The caller must pass true for lInfoCli, since this constructor sets only lista_infoCli and
     * every method reads the list the flag selects.
     */
    public LinGastosAdapter(Activity activity, ArrayList<InfoCli> lista_infoCli, boolean lInfoCli) {
        this.activity = activity;
        plInfoCli=lInfoCli;
        this.lista_infoCli = lista_infoCli;
    }

    public LinGastosAdapter(Activity activity, ArrayList<InfoCli> lista_infoCli, boolean lInfoCli, boolean lClave) {
        this.activity = activity;
        plInfoCli=lInfoCli;
        this.lista_infoCli = lista_infoCli;
        plClave=lClave;
    }




    public int getCount() {
        if(!plInfoCli){
            return IncDay.size();
        }else{
            return lista_infoCli.size();
        }
    }

    public Object getItem(int position) {
        if(!plInfoCli){
            return IncDay.get(position);
        }else{
            return lista_infoCli.get(position);
        }
    }

    /**
     * Row IDs come from the record itself: the order number for IncDay rows and the ID for InfoCli
     * rows, so they are only as distinct as those fields.
     */
    public long getItemId(int position) {
        if(!plInfoCli){
            return IncDay.get(position).getiOrd();
        }else{
            return lista_infoCli.get(position).getiID();
        }

    }


    /**
     * These accessors read IncDay directly without checking plInfoCli.
     */
    public int getOrden(int position){
        return IncDay.get(position).getiOrd();
    }

    public int getInci(int position){
        return IncDay.get(position).getiInci();
    }

    public String getDesc(int position){
        return IncDay.get(position).getcDes();
    }

    public String getSigno(int position){return IncDay.get(position).getcSigno();}

    public float getPagado(int position){return IncDay.get(position).getdPagado();}

    public float getEfec(int position){
        return IncDay.get(position).getdEfec();
    }

    public String getFecha(int position){
        return IncDay.get(position).getcFecha();
    }

    public String getHora(int position){
        return IncDay.get(position).getcHora();
    }

    public int getAge(int position){
        return IncDay.get(position).getiAge();
    }


    /**
     * Reads lista_infoCli, so it is only usable when the adapter was built with an InfoCli list.
     */
    public int getID(int position){
        return lista_infoCli.get(position).getiID();
    }


    @Override
    public int getViewTypeCount() {
        // Type 1 is for InfoCli rows whose trimmed cMES is "MES", and type 0 is for every other
        // row. The list therefore keeps separate recycling pools for the two layouts. cMES is
        // trimmed without a null check, so each InfoCli row needs one.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (plInfoCli && lista_infoCli.get(position).getcMES().trim().equals("MES")) ? 1 : 0;
    }

    /**
     * Binds the row at position, inflating a new view only when none is recycled. Any exception
     * while binding is printed to standard error, and the view is still returned as far as it was
     * filled.
     */
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if(!plInfoCli){

            try {
                IncDay incDay = IncDay.get(position);
                // Inflate the layout resource file
                if (contentView == null) {
                    LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    vi = inflater.inflate(R.layout.item_lineasgastos, null);
                }
                LinearLayout layout = (LinearLayout)vi.findViewById(R.id.fondo);
                TextView tvDes = (TextView)vi.findViewById(R.id.tvDes);
                TextView tvImp = (TextView)vi.findViewById(R.id.tvImp);
                TextView tvEfec= (TextView)vi.findViewById(R.id.tvEfec);

                tvDes.setText(incDay.getcDes());
                // Sign "2" shows both amounts negated and in red; for example, pagado 10.5 is
                // passed to MdShared.fFormataVer as -10.5, with 2 as the second argument. Any
                // other sign uses black, which also resets a recycled red row.
                if(incDay.getcSigno().trim().equals("2")){
                    tvImp.setTextColor(Color.parseColor("#F50D0D"));
                    tvEfec.setTextColor(Color.parseColor("#F50D0D"));
                    tvImp.setText(MdShared.fFormataVer(0 - incDay.getdPagado(),2));
                    tvEfec.setText(MdShared.fFormataVer(0 - incDay.getdEfec(),2));
                }else{
                    tvImp.setTextColor(Color.parseColor("#000000"));
                    tvEfec.setTextColor(Color.parseColor("#000000"));

                    tvImp.setText(MdShared.fFormataVer(incDay.getdPagado(),2));
                    tvEfec.setText(MdShared.fFormataVer(incDay.getdEfec(),2));
                }

            }catch(Exception e){
                System.err.println("Error occured: " + e.getMessage());
                e.printStackTrace();
            }

        }else{


            try {
                final InfoCli oinfCli = lista_infoCli.get(position);
                // Inflate the layout resource file
                if (contentView == null) {
                    LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The layout is picked only when a new view is inflated, and a recycled view
                    // always comes from the same view type: "MES" rows use the survey layout and
                    // all other rows use the sales layout.
                    if(oinfCli.getcMES().trim().equals("MES")){
                        vi = inflater.inflate(R.layout.item_encuesta, null);
                    }else{
                        vi = inflater.inflate(R.layout.item_infovencli, null);
                    }
                }
                if(!oinfCli.getcMES().trim().equals("MES")){
                    TextView tvMes = (TextView)vi.findViewById(R.id.tvMes);
                    TextView tvVenAct = (TextView)vi.findViewById(R.id.tvVenAct);
                    TextView tvVenAnt = (TextView)vi.findViewById(R.id.tvVenAnt);
                    TextView tvPrAct = (TextView)vi.findViewById(R.id.tvPrAct);
                    TextView tvPrAnt = (TextView)vi.findViewById(R.id.tvPrAnt);
                    TextView tvPrPorc = (TextView)vi.findViewById(R.id.tvPrPorc);
                    TextView tvVenPorc = (TextView)vi.findViewById(R.id.tvVenPorc);
                    LinearLayout lyColorVentas= (LinearLayout)vi.findViewById(R.id.lycolorventas);
                    LinearLayout lyColorPromo= (LinearLayout)vi.findViewById(R.id.lycolorpromo);

                    // Both branches set visibility because a recycled view may still carry the
                    // other state from an earlier bind.
                    if(plClave){
                        tvVenAct.setVisibility(View.GONE);
                        tvVenAnt.setVisibility(View.GONE);
                        tvVenPorc.setVisibility(View.GONE);
                    }else{
                        tvVenAct.setVisibility(View.VISIBLE);
                        tvVenAnt.setVisibility(View.VISIBLE);
                        tvVenPorc.setVisibility(View.VISIBLE);
                    }

                    // DecimalFormat with this pattern prints at most three decimals and no
                    // grouping: 1234.5678 becomes 1234.568, and 25.0 becomes 25.
                    NumberFormat nf = new DecimalFormat("##.###");
                    tvMes.setText(oinfCli.getcMES());
                    tvVenAct.setText(String.valueOf(nf.format(oinfCli.getVentas())));
                    tvVenAnt.setText(String.valueOf(nf.format(oinfCli.getVentasAnt())));

                    // Each promotion figure is the sum of the two promotion fields, for the
                    // current and the previous period respectively.
                    tvPrAct.setText(String.valueOf(nf.format(oinfCli.getPromInt()+oinfCli.getPromEx())));
                    tvPrAnt.setText(String.valueOf(nf.format(oinfCli.getPromIntAnt() + oinfCli.getPromExtAnt())));
                    // "TOT" rows get the bordecliente background on both colour layouts. Other
                    // rows get bordeladoright for sales and bordeverde for promotions.
                    if(oinfCli.getcMES().trim().equals("TOT")){
                        lyColorVentas.setBackgroundResource(R.drawable.bordecliente);
                        lyColorPromo.setBackgroundResource(R.drawable.bordecliente);
                    }else{
                        lyColorVentas.setBackgroundResource(R.drawable.bordeladoright);
                        lyColorPromo.setBackgroundResource(R.drawable.bordeverde);
                    }

                    // Growth over the previous period. Zero current sales give -100, and zero
                    // previous sales with non-zero current sales give 100. Otherwise the value is
                    // current/previous*100-100, so 150 against 120 gives 125-100 = 25. Every case
                    // except -100 is then passed to MdShared.Redondea with 2.
                    float  porcentajeV=0;
                    if(oinfCli.getVentas()==0){
                        porcentajeV = -100;
                    }else {
                        if (oinfCli.getVentasAnt() == 0) {
                            porcentajeV = 100;
                        } else {
                            porcentajeV = ((oinfCli.getVentas()/oinfCli.getVentasAnt())*100);
                            porcentajeV = porcentajeV - 100;
                        }
                        porcentajeV = MdShared.Redondea(porcentajeV, 2);
                    }
                    // Only strictly positive growth is green; zero and negative values are red.
                    if(porcentajeV > 0){
                        tvVenPorc.setTextColor(Color.parseColor("#4EE621"));
                    }else{
                        tvVenPorc.setTextColor(Color.parseColor("#F32D20"));
                    }

                    // xPor[1] is the text after the point in the float's string form. When it is
                    // "0" the value is whole and the formatter drops the fraction, so 25.0 shows
                    // as "25 %" while 12.5 shows as "12.5 %".
                    String xPor[]=String.valueOf(porcentajeV).split("\\.");
                    if(String.valueOf(xPor[1]).equals("0")){
                        tvVenPorc.setText(nf.format(porcentajeV)+" %");
                    }else{
                        tvVenPorc.setText(porcentajeV+" %");
                    }
                    // Same rule as sales growth, applied to the summed promotion figures: current
                    // 30+10 against previous 20+0 gives 200-100 = 100.
                    float  porcentajeR=0;
                    if(oinfCli.getPromInt()+oinfCli.getPromEx()==0){
                        porcentajeR = -100;
                    }else {
                        if (oinfCli.getPromIntAnt()+oinfCli.getPromExtAnt() == 0) {
                            porcentajeR = 100;
                        } else {
                            porcentajeR = ((oinfCli.getPromInt()+oinfCli.getPromEx())/(oinfCli.getPromIntAnt()+oinfCli.getPromExtAnt())*100);
                            porcentajeR = porcentajeR - 100;
                        }
                        porcentajeR = MdShared.Redondea(porcentajeR, 2);
                    }
                    if(porcentajeR > 0){
                        tvPrPorc.setTextColor(Color.parseColor("#4EE621"));
                    }else{
                        tvPrPorc.setTextColor(Color.parseColor("#F32D20"));
                    }
                    xPor=String.valueOf(porcentajeR).split("\\.");
                    if(String.valueOf(xPor[1]).equals("0")){
                        tvPrPorc.setText(nf.format(porcentajeR)+" %");
                    }else{
                        tvPrPorc.setText(porcentajeR+" %");
                    }
                }else{
                    // For "MES" rows, tvArticulo is cleared and tvDescripcionArt shows the key in
                    // parentheses, two spaces, then the name.
                    TextView tv1 = (TextView)vi.findViewById(R.id.tvArticulo);
                    TextView tvClave = (TextView)vi.findViewById(R.id.tvDescripcionArt);
                    tv1.setText("");
                    tvClave.setText("(" + oinfCli.getcKEy() + ")  " + oinfCli.getcNom());
                }
            } catch (Exception e) {
                System.err.println("Error occured: " + e.getMessage());
                e.printStackTrace();
            }

        }
        return vi;
    }



}
