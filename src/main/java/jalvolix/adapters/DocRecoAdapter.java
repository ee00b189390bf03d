/*
 * Adapts document rows for a list in one of two modes fixed at construction: order headers
 * (PedidosCab) or delivery notes (AlbCirCab), chosen by plAlbaranes. getCount, getItem and
 * getItemId read whichever list the mode selects, and getView inflates and fills a different
 * layout for each mode. In order mode each row shows status, document type and customer data, is
 * coloured by its flags, and wires an info button that opens FrmTotales for that order. The getAbc
 * accessors let callers read delivery-note fields by position.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

import jalvolix.app.FrmTotales;
import jalvolix.app.R;
import jalvolix.beans.AlbCirCab;
import jalvolix.beans.PedidosCab;

public class DocRecoAdapter extends BaseAdapter
{
    protected Activity activity;
    protected ArrayList<PedidosCab> items;
    protected ArrayList<AlbCirCab> arrAlb;
    /**
     * When true, every list method reads arrAlb; when false, items. Each constructor sets only the
     * list for its own mode.
     */
    protected boolean plAlbaranes;
    
    public DocRecoAdapter(Activity activity, ArrayList<PedidosCab> items)
    {
        this.activity = activity;
        this.items = items;
        plAlbaranes=false;
    }
    
    public DocRecoAdapter(Activity activity, ArrayList<AlbCirCab> items, boolean lAlbaranes)
    {
        this.activity = activity;
        this.arrAlb = items;
        this.plAlbaranes=lAlbaranes;        
    }
    
    public int getCount()
    {
        if (plAlbaranes==false)
          return items.size();
        else
          return arrAlb.size();  
    }
    
    public Object getItem(int position)
    {
        if (plAlbaranes==false)
          return items.get(position);
        else
          return arrAlb.get(position);  
    }
    
    public long getItemId(int position)
    {
        if (plAlbaranes==false)
          return items.get(position).get_id();
        else
          return arrAlb.get(position).get_id();
    }
    
    /**
     * These getAbc accessors read arrAlb directly, so they serve the delivery-note mode, where the
     * three-argument constructor has set that list.
     */
    public String getAbcCodigo(int position)
    {
      return arrAlb.get(position).getcCodigo();      
    }
    
    public int getAbcEje(int position)
    {
      return arrAlb.get(position).getiEje();      
    }
    
    public int getAbcTermi(int position)
    {
      return arrAlb.get(position).getiTer();      
    }
    
    public float getAbcNumero(int position)
    {
      return arrAlb.get(position).getdNum();      
    }
    
    public String getAbcAbierta(int position)
    {
      return arrAlb.get(position).getcSWOpen();      
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
 
        // A recycled row is reused as it is; only a new row is inflated, with the layout that
        // matches the mode.
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (plAlbaranes==false)
              vi = inflater.inflate(R.layout.item_dorecogido, null);
            else 
              vi = inflater.inflate(R.layout.item_encuesta, null);
        }
 
        if (plAlbaranes==false)
        {
          TextView tvNom = (TextView) vi.findViewById(R.id.tvpedido);
          TextView tvTip = (TextView) vi.findViewById(R.id.tvdocdoc);
          TextView tvVD = (TextView) vi.findViewById(R.id.tvtipo);
          TextView tvNomFis = (TextView) vi.findViewById(R.id.tvfiscal);
          TextView tvNomCom = (TextView) vi.findViewById(R.id.tvcomercial);
          TextView tvCod = (TextView) vi.findViewById(R.id.tvcodigo);
          TextView tvDE = (TextView) vi.findViewById(R.id.tvde);
          TextView tvDEnt = (TextView) vi.findViewById(R.id.tvDEnt);
          
          Button btInfo = (Button) vi.findViewById(R.id.btninfo);
          TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);
          LinearLayout lycolor = (LinearLayout) vi.findViewById(R.id.lycolor);
          
          // The quantity field of the order layout is hidden for every row.
          tvCan.setVisibility(View.GONE);
          
          final PedidosCab item = items.get(position);
          
          // An iEnviado of 1 marks the order as sent and appends a label to its number.
          if (item.getiEnviado()==1)
            tvNom.setText(item.getPedido()+"     (ENVIADO)");
          else  
            tvNom.setText(item.getPedido());
            
            String cDoc=item.getDocDoc();
            // The type label is built in steps: "V" gives Venta and anything else Devolución; a
            // non-blank Proveedor on a "Pedido" document adds the "(NE)" prefix, and TipoCli 9
            // appends " Detall". Example: V, supplier set, Pedido and TipoCli 9 give "(NE)Venta
            // Detall".
            String cTipo="Venta";
            if (item.getTipoDoc().equals("V")==false)
              cTipo="Devolución";
            
            if (item.getProveedor()!=null && item.getProveedor().trim().equals("")==false && cDoc.trim().equals("Pedido"))
              cTipo="(NE)"+cTipo;
          
            // A cancelled document shows only "(ANULADO)" in blue and blanks the type label.
            if (cDoc.trim().equals("Anulado"))
            {
              tvTip.setText("(ANULADO)");
              tvTip.setTextColor(Color.BLUE);
              tvVD.setText("");                            
            }            
            else
            {
              tvTip.setTextColor(Color.parseColor("#368200"));
              tvTip.setText("("+item.getDocDoc()+")");    
              if (item.getTipoCli()==9)
                cTipo=cTipo+" Detall";
              tvVD.setText(cTipo);            
              // The first time a row view is filled, its default text colours are stored in the
              // tag; later binds restore them, so a recycled row that was turned red by a Dos flag
              // does not stay red for the next item.
              if (tvVD.getTag()==null)
                tvVD.setTag(tvVD.getTextColors());
              tvVD.setTextColor((ColorStateList) tvVD.getTag());
              // A Dos value of "1" paints both labels red, overriding the green and default
              // colours set just before.
              if (item.getDos().trim().equals("1"))
              {
                tvTip.setTextColor(Color.RED);
                tvVD.setTextColor(Color.RED);
              }
            }
              
            // Background priority: a PenTRZ of "1" gives yellow even for a sent order; otherwise
            // sent orders are light blue and the rest light green.
            if (item.getPenTRZ().equals("1"))
              lycolor.setBackgroundResource(R.drawable.degradado_amarillo);
            else 
            {
              if (item.getiEnviado()==1)  
                lycolor.setBackgroundResource(R.drawable.degradado_azulclaro);
              else
                lycolor.setBackgroundResource(R.drawable.degradado_verdeclaro);
              
            }
              
          
          tvCod.setText(item.getCliente().trim());
          // DE is zero-padded to three digits, e.g. 7 shows as "007".
          tvDE.setText(String.format(Locale.getDefault(),"%03d",item.getDE()));
          
          String cNomF=(item.getNomFis()==null ? "" : item.getNomFis().trim());
          String cNomC=(item.getNomCom()==null ? "" : item.getNomCom().trim());
          
          tvNomFis.setText(cNomF);
          // The commercial name appears in parentheses only when it is not blank.
          if (cNomC.trim().equals(""))
            tvNomCom.setText("");
          else  
            tvNomCom.setText("("+cNomC+")");
          tvDEnt.setText(item.getcDirEnt());
          
          // The listener captures this position's item, so each button opens the totals of the
          // order bound at that moment, even after the row is recycled and rebound.
          btInfo.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View view) 
            {
              Intent tot = new Intent(view.getContext(), FrmTotales.class);
              Bundle bundleT = new Bundle();
              bundleT.putString("pedido", item.getPedido());
              bundleT.putInt("ejercicio", item.getEje());
              bundleT.putString("serie", item.getSerie());
              bundleT.putInt("centro", item.getCentro());
              // The terminal number is passed as a two-digit string, e.g. 5 becomes "05".
              bundleT.putString("emisor",String.format(Locale.getDefault(),"%02d", item.getTermi()));
              bundleT.putFloat("numero", item.getNumero());
              bundleT.putString("tipo", item.getDocDoc());
              bundleT.putString("SWDocReco", "1"); //el pedido se consulta por la opcion de menu Doc Recogidos
              tot.putExtras(bundleT);
      
              activity.startActivity(tot);      
            }
          });
        }
        else
        {
          // Delivery-note rows use the text views of item_encuesta: the code goes in large 30sp
          // text and the date follows five leading spaces.
          AlbCirCab item = arrAlb.get(position);
          TextView tvDoc=(TextView) vi.findViewById(R.id.tvArticulo);
          TextView tvFecha=(TextView) vi.findViewById(R.id.tvDescripcionArt);
          
          tvDoc.setText(item.getcCodigo());
          tvDoc.setTextSize(30);
          tvFecha.setText("     "+item.getcFec());
        }  
        return vi;
    }
    
    
}
