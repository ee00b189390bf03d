/*
 * Binds batch-detail statistic rows (Est2Det) to the item_est2detalle layout: lot, document date,
 * expiry date and a quantity. Each bind clears the four fields and then fills them from the item,
 * rewriting dates as day/month/year and formatting the quantity with the number of decimals held
 * in the item's Texto.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.Est2Det;
import jalvolix.beans.MdShared;

public class Estadis2DetAdapter extends BaseAdapter
{ 
    protected Activity activity;
    protected ArrayList<Est2Det> items;
    
    public Estadis2DetAdapter(Activity activity, ArrayList<Est2Det> items)
    {
        this.activity = activity;
        this.items = items;
    }
    
    /**
     * These two constructors store only the list; activity stays unset, and getView uses activity
     * to inflate a row whenever no convertView is supplied.
     */
    public Estadis2DetAdapter(View.OnTouchListener swipeDetector, ArrayList<Est2Det> items)
    {
        this.items = items;
    }
    
    public Estadis2DetAdapter(AdapterView.OnItemClickListener lvList, ArrayList<Est2Det> items)
    {
        this.items = items;
    }

    public int getCount()
    {
        return items.size();
    }
    
    /**
     * Empties the backing list itself, which is the same list object the constructor received.
     */
    public void clear()
    {
      items.clear();
    }
 
    public Object getItem(int position)
    {
        return items.get(position);
    }
 
    public long getItemId(int position)
    {
        return items.get(position).getInd();
    }
 
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
  
        // Any error is logged, and the row is returned with its fields blank.
        try
        {
          if(convertView == null)
          {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_est2detalle, null);
          }
 
          TextView tvLote = (TextView) vi.findViewById(R.id.tvLote);
          TextView tvFechaDoc = (TextView) vi.findViewById(R.id.tvFechaDoc);
          TextView tvFechaCad = (TextView) vi.findViewById(R.id.tvFechaCad);
          TextView tvCantidad = (TextView) vi.findViewById(R.id.tvCantidad);
          // Fields are blanked first so that a recycled row shows nothing from its previous item
          // if a later step throws.
          tvLote.setText("");
          tvFechaDoc.setText("");
          tvFechaCad.setText("");
          tvCantidad.setText("");
          
          final Est2Det obj = items.get(position);
          String fcChazLote = obj.getLote();
          String fcChazFechaDoc=obj.getFechaDoc().trim();
          // FechaDoc is read as yyyyMMdd: "20240315" becomes "15/03/2024".
          fcChazFechaDoc= fcChazFechaDoc.substring(6,8)+"/" + 
                          fcChazFechaDoc.substring(4,6)+"/" + 
                          fcChazFechaDoc.substring(0,4);
        
          String fcChazFechaCad = obj.getFechaCad().trim();
          // A 10-character expiry date is kept as it is; any other length is read as yyMMdd, e.g.
          // "240315" becomes "15/03/2024", and a value shorter than six characters throws into the
          // catch below.
          if (fcChazFechaCad.length()!=10) 
            fcChazFechaCad=fcChazFechaCad.substring(4,6)+"/"+ fcChazFechaCad.substring(2,4)+"/20" + fcChazFechaCad.substring(0,2);  
          
          String fcChazTexto = obj.getTexto().trim();
          // Texto holds the decimal count for the quantity; a non-numeric value gives 0 decimals.
          int iDeciCan = StringToInteger(fcChazTexto);
        
          float fdChazACSumaACD = obj.getACSumaACD();

          tvLote.setText(fcChazLote.trim());
          tvFechaDoc.setText(fcChazFechaDoc.trim());
          tvFechaCad.setText(fcChazFechaCad.trim());
          tvCantidad.setText(MdShared.fFormataVer(fdChazACSumaACD, iDeciCan));
        }
        catch (Exception exc)
        {
          System.err.println("Ha ocurrido el error: "+exc.getMessage());
          exc.printStackTrace();
        }

        return vi;
    }
    
    /**
     * Parses a whole number after trimming; commas become dots first, so "2,5" turns into "2.5",
     * fails to parse and yields 0, as does any other non-integer text.
     */
    private int StringToInteger(String cValor){
      try 
      {
        int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        return iRes;
      } catch(NumberFormatException e) {
          return 0;
      }
    }

}
