/*
 * Binds client statistic rows (EstCli) in two forms. A row whose Descripcion is a five-character
 * string starting "XYZ" is a movement row, shown with item_estadis2 (document, date, price,
 * quantity); any other row is an article row shown with item_estadis, which adds description,
 * short name, code and presentation. In both forms the two digits after the marker, in Descripcion
 * or in a Comodin starting "XXX", set the decimals for quantity and price, which
 * MdShared.fFormataVer applies. The getX(position) accessors let callers read row fields without
 * casting getItem.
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
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.beans.EstCli;
import jalvolix.beans.MdShared;

public class EstadisAdapter extends BaseAdapter 
{
    /**
     * Holds the row bound by the latest getView call; it is overwritten on every bind.
     */
    private EstCli oEstCli;
    /**
     * This initial empty list is replaced by the constructor's argument.
     */
    private ArrayList<EstCli> lista_estcli = new ArrayList<EstCli>();
    private Activity activity;
 
    public EstadisAdapter(Activity activity, ArrayList<EstCli> lista_estcli){
        this.activity = activity;
        this.lista_estcli = lista_estcli;
    }
 
    @Override
    public int getCount() {
        return lista_estcli.size();
    }
 
    @Override
    public Object getItem(int position) {
        return lista_estcli.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return lista_estcli.get(position).getCli_Ind();
    }
 
    public String getCli(int position) {
        return lista_estcli.get(position).getCli();  
    }
    
    public int getDE(int position) {
        return lista_estcli.get(position).getDE();  
    }
    
    public String getArt(int position) {
        return lista_estcli.get(position).getArt();  
    }
     
    public int getPress(int position) {
        return lista_estcli.get(position).getPre();  
    }

    public String getDescripcion(int position) {
        return lista_estcli.get(position).getDescripcion();  
    }

    public String getResum(int position) {
        return lista_estcli.get(position).getResumida();  
    }
    public String getFecha(int position) {
        return lista_estcli.get(position).getFecha();  
    }
    
    public String getDocum(int position) {
        return lista_estcli.get(position).getDocum();  
    }
    
    public float getCan(int position) {
        return lista_estcli.get(position).getCan();  
    }
    
    public float getPrec(int position) {
        return lista_estcli.get(position).getPrec();  
    }
    
    public String getTipDto(int position) {
        return lista_estcli.get(position).getTipDto();  
    }
    
    public float getDto(int position) {
        return lista_estcli.get(position).getDto();  
    }
    
    /**
     * Reads the item's Log value, the figure that getView shows in tvLog.
     */
    public float getCanLog(int position) {
        return lista_estcli.get(position).getLog();  
    }
 
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
       
        // Any exception while binding, including index errors from the substring calls on short
        // Descripcion, Comodin or Fecha values, is shown as a toast, and the row is returned as
        // far as it was filled.
        try
        {
          oEstCli = lista_estcli.get(position);
          boolean lMov=false;
          // Zero decimals is the default when no marker is found.
          int iDeciCan=0;
          int iDeciPre=0;
          String cSw;
          // The layout is chosen only when a new row is inflated; the marker test here is the same
          // one repeated below for binding.
          if(vi == null)
          {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cSw=oEstCli.getDescripcion().trim();
            // Example: Descripcion "XYZ23" has length 5 and prefix "XYZ", so the quantity gets 2
            // decimals, the price 3, and the movement layout is used.
            if (cSw.length()==5)
            {
              if (cSw.substring(0,3).trim().equals("XYZ")==true)
              {
                iDeciCan = StringToInteger(cSw.substring(3,4));
                iDeciPre = StringToInteger(cSw.substring(4,5));
                lMov=true;
              }
            }

            if (lMov)           
              vi = inflater.inflate(R.layout.item_estadis2, null);
            else
            {
              cSw=oEstCli.getComodin().trim();
              // For article rows Comodin needs at least three characters, and five when it starts
              // with "XXX"; e.g. "XXX24" gives 2 decimals for quantity and 4 for price.
              if (cSw.substring(0,3).trim().equals("XXX")==true)
              {
                iDeciCan = StringToInteger(cSw.substring(3,4));
                iDeciPre = StringToInteger(cSw.substring(4,5));
              }
            
              vi = inflater.inflate(R.layout.item_estadis, null);
            }  
          }

          // The marker is tested again on every bind, because a recycled row skips the block above
          // and lMov would otherwise stay false.
          cSw=oEstCli.getDescripcion().trim();
          if (cSw.length()==5)
          {
            if (cSw.substring(0,3).trim().equals("XYZ")==true)
            {
              iDeciCan = StringToInteger(cSw.substring(3,4));
              iDeciPre = StringToInteger(cSw.substring(4,5));
              lMov=true;
            }
          }
          
          if (lMov)             
          {
            TextView tvDoc = (TextView)vi.findViewById(R.id.tvDoc);
            TextView tvFec=(TextView)vi.findViewById(R.id.tvFecha);
            TextView tvPrecio= (TextView)vi.findViewById(R.id.tvPrecio);
            TextView tvCan = (TextView)vi.findViewById(R.id.tvCantidad);
            TextView lblLog = (TextView)vi.findViewById(R.id.lblLog);
            TextView tvLog = (TextView) vi.findViewById(R.id.tvLog); 
            TextView lblDto = (TextView)vi.findViewById(R.id.lblDto);
            TextView tvDto = (TextView) vi.findViewById(R.id.tvDto); 
            
            // A Log of exactly zero hides both its label and its value; otherwise it shows with no
            // decimals, e.g. 12.6 appears as "13".
            if (oEstCli.getLog()==0f)
            {
              lblLog.setVisibility(View.GONE);
              tvLog.setVisibility(View.GONE);
            }
            else
            {  
              lblLog.setVisibility(View.VISIBLE);
              tvLog.setVisibility(View.VISIBLE);
              tvLog.setText(String.format(Locale.getDefault(),"%.0f",oEstCli.getLog()));
            }
            
            tvDoc.setText(oEstCli.getDocum()); 
            
            String cFecha=oEstCli.getFecha();
            // Fecha is read as yyyyMMdd: "20240315" becomes "15/03/2024".
            String cFecha1=cFecha.substring(6,8)+"/" + cFecha.substring(4,6)+"/" + cFecha.substring(0,4);
            tvFec.setText(cFecha1);
            tvPrecio.setText(MdShared.fFormataVer(oEstCli.getPrec(), iDeciPre));
            tvCan.setText(MdShared.fFormataVer(oEstCli.getCan(), iDeciCan));    
            // A zero discount hides the discount pair. A "%" type shows the rate after "(%)" with
            // 2 decimals; any other type shows an amount after "(I)" with the price decimals.
            if (oEstCli.getDto()==0f)
            {
              lblDto.setVisibility(View.GONE);
              tvDto.setVisibility(View.GONE);
            }
            else
            {  
              lblDto.setVisibility(View.VISIBLE);
              tvDto.setVisibility(View.VISIBLE);
              if (oEstCli.getTipDto().trim().equals("%") )
                tvDto.setText("(%)" + MdShared.fFormataVer(oEstCli.getDto(), 2));  
              else
                tvDto.setText("(I)" + MdShared.fFormataVer(oEstCli.getDto(), iDeciPre));
            }  
          }
          else
          {  
            // Article rows take their decimals from Comodin alone, read again for the same reason
            // as the Descripcion test above.
            String cSw1=oEstCli.getComodin().trim();
            if (cSw1.substring(0,3).trim().equals("XXX")==true)
            {
              iDeciCan = StringToInteger(cSw1.substring(3,4));
              iDeciPre = StringToInteger(cSw1.substring(4,5));
            }
            TextView tvDes = (TextView) vi.findViewById(R.id.tvdes);
            TextView tvRes = (TextView) vi.findViewById(R.id.tvres);
            TextView tvCod = (TextView) vi.findViewById(R.id.tvcodigo);
            TextView tvPre = (TextView) vi.findViewById(R.id.tvprese);
            TextView tvFec=(TextView)vi.findViewById(R.id.tvFecha);
            TextView tvPrecio= (TextView)vi.findViewById(R.id.tvPrecio);
            TextView tvCan = (TextView)vi.findViewById(R.id.tvCantidad);
            TextView lblLog = (TextView)vi.findViewById(R.id.lblLog);
            TextView tvLog = (TextView) vi.findViewById(R.id.tvLog); 
            TextView lblDto = (TextView)vi.findViewById(R.id.lblDto);
            TextView tvDto = (TextView) vi.findViewById(R.id.tvDto); 
            
            if (oEstCli.getLog()==0f)
            {
              lblLog.setVisibility(View.GONE);
              tvLog.setVisibility(View.GONE);
            }
            else
            {  
              lblLog.setVisibility(View.VISIBLE);
              tvLog.setVisibility(View.VISIBLE);
              tvLog.setText(String.format(Locale.getDefault(),"%.0f",oEstCli.getLog()));
            }
            
            tvDes.setText(oEstCli.getDescripcion());  
            tvRes.setText(oEstCli.getResumida()); 
            tvCod.setText(oEstCli.getArt().trim());
            // The presentation is zero-padded to three digits, e.g. 4 shows as "004".
            tvPre.setText(String.format(Locale.getDefault(),"%03d",oEstCli.getPre()));
            String cFecha=oEstCli.getFecha();
            String cFecha1=cFecha.substring(6,8)+"/" + cFecha.substring(4,6)+"/" + cFecha.substring(0,4);
            tvFec.setText(cFecha1);
            tvPrecio.setText(MdShared.fFormataVer(oEstCli.getPrec(), iDeciPre));
            tvCan.setText(MdShared.fFormataVer(oEstCli.getCan(), iDeciCan));  
            if (oEstCli.getDto()==0f)
            {
              lblDto.setVisibility(View.GONE);
              tvDto.setVisibility(View.GONE);
            }
            else
            {  
              lblDto.setVisibility(View.VISIBLE);
              tvDto.setVisibility(View.VISIBLE); 
              if (oEstCli.getTipDto().trim().equals("%") )
                tvDto.setText("(%)" + MdShared.fFormataVer(oEstCli.getDto(), 2));  
              else
                tvDto.setText("(I)" + MdShared.fFormataVer(oEstCli.getDto(), iDeciPre));
            }  
          }  
        }
          catch (Exception ex)
          {
            Toast.makeText(activity, ""+ex, Toast.LENGTH_SHORT).show();  
          }
        
        return vi;
    }
   
    /**
     * Parses the one-character digit string; commas are replaced by dots first, so any non-integer
     * text, e.g. "a" or "2,5", yields 0 decimals.
     */
    private int StringToInteger(String cValor){
      try 
      {
        int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        return iRes;
      } catch(NumberFormatException e) 
      {
          return 0;
      }
    }

}
