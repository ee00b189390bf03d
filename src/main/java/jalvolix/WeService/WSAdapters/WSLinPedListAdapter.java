/*
 * Renders WSLineaVta order lines into rows of item_lineaspedido. For each line it chooses between
 * a compact promotional-lot header and a full detail row. getView reads each line's keys,
 * promotion codes and unit factors, derives what to show, and rewrites the texts, colours and
 * visibilities it depends on, so a recycled row does not carry stale state. When the unit factors
 * are non-zero, the quantity is split into whole logistic groups and a remainder. An info line
 * gathers promotion, offer and special-condition labels. leeParametros separately loads connection
 * settings from SharedPreferences into the pcSh fields.
 */
package jalvolix.WeService.WSAdapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.WeService.WSBeans.WSLineaVta;
import jalvolix.app.R;

public class WSLinPedListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<WSLineaVta> tmpLinVta;
    private ProgressDialog progress;
    /**
     * pcShURL, pcShEmpresa and pcShDelegacion hold the service URL, company and branch that
     * leeParametros reads from the "parametros" preferences.
     */
    private String pcShURL, pcShEmpresa, pcShDelegacion, lcArt;
    private int piSel;


    /**
     * Stores the caller's list reference; rows are read from it on every getCount and getView
     * call.
     */
    public WSLinPedListAdapter(ArrayList<WSLineaVta> prmLinVta, Activity prmActivity) {
        tmpLinVta = prmLinVta;
        activity = prmActivity;

    }

    @Override
    public int getCount() {
        return tmpLinVta.size();
    }

    @Override
    public Object getItem(int position) {
        return tmpLinVta.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        boolean lNeg;
        float dCan, dAgru, dResto, dDivi;
        String cClaveLP="", cClaveAP="", cNumLote = "";
        int icSS;

        try {
            if (contentView == null) {
                LayoutInflater vi1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi1.inflate(R.layout.item_lineaspedido, null);
            }

        // Find controls
            LinearLayout linFondo = (LinearLayout) vi.findViewById(R.id.fondo);
            WSLineaVta linVta = tmpLinVta.get(position);
            TextView tvDes = (TextView) vi.findViewById(R.id.tvDescripcion);
            TextView tvcantidad = (TextView) vi.findViewById(R.id.tvCantidad);
            TextView tvprecio = (TextView) vi.findViewById(R.id.tvPrecio);
            TextView lblcantidad = (TextView) vi.findViewById(R.id.textView1);
            TextView tvinf = (TextView) vi.findViewById(R.id.tvInf);
            TextView lbLog = (TextView) vi.findViewById(R.id.lblLog);
            TextView tvLog = (TextView) vi.findViewById(R.id.tvLog);
            TextView lbRes = (TextView) vi.findViewById(R.id.lblRes);
            TextView tvRes = (TextView) vi.findViewById(R.id.tvRes);
            TextView tvlin = (TextView) vi.findViewById(R.id.tvLin);
            TextView tvDto = (TextView) vi.findViewById(R.id.tvDto);
            TextView tvcodigo = (TextView) vi.findViewById(R.id.tvCodigo);
            TextView tvprese = (TextView) vi.findViewById(R.id.tvpres);
            // Textos de la leyenda
            TextView lbCod = (TextView) vi.findViewById(R.id.textView3);
            TextView lbPres = (TextView) vi.findViewById(R.id.textView4);
            TextView lbCan = (TextView) vi.findViewById(R.id.textView1);
            TextView lbPre = (TextView) vi.findViewById(R.id.textView2);
            TextView lbDto = (TextView) vi.findViewById(R.id.textView5);
            TextView tvRecu = (TextView) vi.findViewById(R.id.tvRecu);

            Button btnKit = (Button) vi.findViewById(R.id.btnKitt);
            Button btnInfo = (Button) vi.findViewById(R.id.btnInfo);
            Button btnTrz = (Button) vi.findViewById(R.id.btnTrz);

            // The three buttons are hidden on every bind, and nothing below shows them again, so
            // they stay hidden for all rows.
            btnKit.setVisibility(View.GONE);
            btnInfo.setVisibility(View.GONE);
            btnTrz.setVisibility(View.GONE);

            // Variables
            String cMensa = "";
            String cInci = "";
            int iLinea, iSubLinea, iPrETip, iOfeTip, iCoeTip, iProm;
            float dPrEVal;

            iLinea = linVta.getPiLin();
            iSubLinea = linVta.getPiSubL();
            iProm = linVta.getPiProm();
            iOfeTip = linVta.getPiOfeTip();
            iCoeTip = linVta.getPiCoeTip();
            iPrETip = linVta.getPiPrETip();
            dPrEVal = linVta.getPdPrEVal();
            cClaveLP = linVta.getPcClaveLP();
            // Throughout this method, a key that is blank or "anyType{}" after trimming counts as
            // absent; only a present lot key yields a lot number.
            if (cClaveLP.trim().equals("") || cClaveLP.trim().equals("anyType{}")) {
            } else {
                // Takes the six characters at indexes 2 to 7 of the lot key; a key shorter than
                // eight characters throws, the catch below absorbs it, and the row is returned
                // partly filled.
                cNumLote = cClaveLP.substring(2, 8);    /* Numero de Lote de la clave */
            }

            cClaveAP = linVta.getPcClaveAP();
            // Turning null into an empty string lets the later trim calls on this key run without
            // throwing.
            if (cClaveAP == null) {
                cClaveAP = "";
            }
            if (cClaveAP.trim().equals("") || cClaveAP.trim().equals("anyType{}")) {
            } else {
                icSS = cClaveAP.indexOf("\t");
                if (icSS >= 0) {
                    cClaveAP.substring(0, icSS);
                }
            }
            // The line number is padded to three digits, so 5 shows as " 005 ".
            tvlin.setText(" " + String.format(Locale.getDefault(),"%03d",iLinea) + " ");
            tvlin.setTextColor(Color.parseColor("#C1098A"));
            if (cClaveAP.trim().equals("") || cClaveAP.trim().equals("anyType{}")) {
                tvDes.setText(linVta.getPcDes());
            } else {
                tvDes.setText(linVta.getPcDes());
            }
            String cTipoArt = linVta.getPcTip();

            if (linVta.getPcArt().trim().equals("***") && !cClaveLP.trim().equals("") && !cClaveLP.trim().equals("anyType{}") && iSubLinea == 0) {
                lbCod.setVisibility(View.GONE);
                lbPres.setVisibility(View.GONE);
                lbCan.setVisibility(View.GONE);
                lbPre.setVisibility(View.GONE);
                lbDto.setVisibility(View.GONE);
                lbLog.setVisibility(View.GONE);
                tvDes.setTextColor(Color.parseColor("#50C0D9"));
                tvcodigo.setText("(Lote Promocional " + cNumLote + ")");
                tvprese.setText("");
                tvcantidad.setText("");
                tvprecio.setText("");
                tvDto.setText("");
                tvinf.setText("");
                tvLog.setText("");
                lbRes.setVisibility(View.GONE);
                tvRes.setVisibility(View.GONE);
                tvRecu.setText("");
                linFondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
                return vi;
            }
            // The lot-header branch hides these legends, so a recycled row must show them again
            // before a normal line is drawn.
            lbCod.setVisibility(View.VISIBLE);
            lbPres.setVisibility(View.VISIBLE);
            lbCan.setVisibility(View.VISIBLE);
            lbPre.setVisibility(View.VISIBLE);
            lbDto.setVisibility(View.VISIBLE);
            tvDes.setTextColor(Color.parseColor("#000000"));
            tvRecu.setText("");

            // A null, blank or "anyType{}" recovery code leaves the tag cleared, as set just
            // above.
            if (linVta.getPcRecu() == null || linVta.getPcRecu().trim().equals("") || linVta.getPcRecu().trim().equals("anyType{}")) {
            } else {
                // For "R", "(REC)" is shown only when the quantity is negative; otherwise the tag
                // stays empty.
                if (linVta.getPcRecu().trim().equals("R")) {
                    if (linVta.getPcRecu().trim().equals("FD") || linVta.getPdCan() < 0) {
                        tvRecu.setText("(REC)");
                        tvRecu.setTextColor(Color.parseColor("#0904B2"));
                    }
                }
                // "C", "D" and "O" each get their own tag in the same colour; any other code
                // leaves the tag cleared.
                if (linVta.getPcRecu().trim().equals("C")) {
                    tvRecu.setText("(CAD)");
                    tvRecu.setTextColor(Color.parseColor("#8A0829"));
                }
                if (linVta.getPcRecu().trim().equals("D")) {
                    tvRecu.setText("(DET)");
                    tvRecu.setTextColor(Color.parseColor("#8A0829"));
                }
                if (linVta.getPcRecu().trim().equals("O")) {
                    tvRecu.setText("(OTR)");
                    tvRecu.setTextColor(Color.parseColor("#8A0829"));
                }
            }

            tvcodigo.setText(linVta.getPcArt().trim());
            tvprese.setText(String.format(Locale.getDefault(),"%d", linVta.getPiPrs()));
            tvcantidad.setText(String.valueOf(linVta.getPdCan()));
            tvprecio.setText(String.valueOf(linVta.getPdPre()));
            lbPre.setText("Precio:");
            lbPre.setTextColor(Color.parseColor("#000000"));
            // A provision value other than blank, "anyType{}" or "0" replaces the price with a red
            // "(Provision)" legend. Otherwise, a deposit flag of "1" shows "(Exclusivo)".
            // Provision takes precedence when both apply.
            if (linVta.getPcProvision() != null && !linVta.getPcProvision().trim().equals("") && !linVta.getPcProvision().trim().equals("anyType{}") && !linVta.getPcProvision().trim().equals("0")) {
                lbPre.setText("(Provision)");
                lbPre.setTextColor(Color.parseColor("#FD042E"));
                tvprecio.setText("");
            } else if (linVta.getPcDepoExc() != null && linVta.getPcDepoExc().trim().equals("1")) {
                lbPre.setText("(Exclusivo)");
                lbPre.setTextColor(Color.parseColor("#FD042E"));
                tvprecio.setText("");
            }


            dCan = linVta.getPdCan();
            dAgru = 0;
            dResto = 0;
            lNeg = false;
            dDivi = 0;
            // The divisor is the product of the three unit factors and is computed only when ULog
            // and UCom are both non-zero; a zero MulT still leaves it at 0, which skips the split.
            if (linVta.getPdULog() == 0 || linVta.getPdUCom() == 0) {
            } else {
                dDivi = linVta.getPdMulT() * linVta.getPdUCom() * linVta.getPdULog();
            }
            if (dDivi == 0) {
            } else {
                // The split is done on the absolute quantity and the signs are restored
                // afterwards, so both parts carry the quantity's sign: -25 with a divisor of 12
                // gives 2 and 1, then -2 and -1.
                if (dCan < 0) {
                    lNeg = true;
                    dCan = 0 - dCan;
                }
                // The int cast truncates the quotient, and % on floats gives the leftover: 25 / 12
                // gives 2 groups and 25 % 12 gives 1.
                dAgru = (int) (dCan / dDivi);
                dResto = dCan % dDivi;
                if (lNeg) {
                    dCan = 0 - dCan;
                    dAgru = 0 - dAgru;
                    dResto = 0 - dResto;
                }
            }
            // For article type "2" with a non-zero unit count, the unit count replaces the
            // logistic split, padded to three digits, and the remainder fields are hidden.
            if (linVta.getPiUni() != 0 && cTipoArt.trim().equals("2")) {
                lbLog.setText("Unid: ");
                lbLog.setVisibility(View.VISIBLE);
                tvLog.setVisibility(View.VISIBLE);
                tvLog.setText(String.format(Locale.getDefault(),"%03d",linVta.getPiUni()));
                lbRes.setVisibility(View.GONE);
                tvRes.setVisibility(View.GONE);
            } else {
                lbLog.setText("U.Log:");
                // With no whole group, the group and remainder fields are all hidden even when a
                // remainder exists; the remainder appears only alongside at least one group.
                if (dAgru == 0) {
                    lbLog.setVisibility(View.GONE);
                    tvLog.setVisibility(View.GONE);
                    lbRes.setVisibility(View.GONE);
                    tvRes.setVisibility(View.GONE);
                } else {
                    lbRes.setVisibility(View.GONE);
                    tvRes.setVisibility(View.GONE);
                    lbLog.setVisibility(View.VISIBLE);
                    tvLog.setVisibility(View.VISIBLE);
                    // "%.0f" prints the float without decimals, so 2.0 shows as "2".
                    String cLog = String.format(Locale.getDefault(),"%.0f", dAgru);
                    tvLog.setText(cLog);
                    if (dResto != 0) {
                        lbRes.setVisibility(View.VISIBLE);
                        tvRes.setVisibility(View.VISIBLE);
                        tvRes.setText(String.format(Locale.getDefault(),"%.0f", dResto));
                    }
                }
            }
            lbLog.setTextColor(Color.parseColor("#000000"));
            tvLog.setTextColor(Color.parseColor("#000000"));
            lbRes.setTextColor(Color.parseColor("#000000"));
            tvRes.setTextColor(Color.parseColor("#000000"));
            lblcantidad.setTextColor(Color.parseColor("#000000"));
            tvcantidad.setTextColor(Color.parseColor("#000000"));


            // A zero discount hides the field. Otherwise the value gets " (I)" when the discount
            // type is "I" and " (%)" for any other type, so 5.0 becomes "5.0 (%)".
            if (linVta.getPdDto()==0) {
                lbDto.setVisibility(View.GONE);
                tvDto.setVisibility(View.GONE);
            } else {
                lbDto.setVisibility(View.VISIBLE);
                tvDto.setVisibility(View.VISIBLE);
                String cDto = String.valueOf(linVta.getPdDto());
                if(linVta.getPcTipDto().trim().equals("I")){
                    cDto=cDto + " (I)";
                }else{
                    cDto=cDto + " (%)";
                }
                tvDto.setText(cDto);
            }
            // Manual-promotion labels apply only when both keys are exactly blank after trimming,
            // and codes outside 1 to 4 add nothing. Otherwise a grouping key outranks a lot key in
            // choosing the label.
            if (cClaveLP.trim().equals("") && cClaveAP.trim().equals("")) {
                if (iProm == 1) {
                    cMensa = cMensa + "Prom.Int(Manual)";
                } else if (iProm == 2) {
                    cMensa = cMensa + "Prom.Ext(Manual)";
                } else if (iProm == 3) {
                    cMensa = cMensa + "Prom.Ext(Imp)(Manual))";
                } else if (iProm == 4) {
                    cMensa = cMensa + "Prom.Ext(%)(Manual)";
                }
            } else {
                if (cClaveAP.trim().equals("") || cClaveAP.trim().equals("anyType{}")){
                    if (cClaveLP.trim().equals("") || cClaveLP.trim().equals("anyType{}")){
                    }else{
                        cMensa = cMensa + "(Lote promocional)";
                    }
                } else {
                    cMensa = cMensa + "(Agrupacion promocional)";
                }
            }

            // The background is set on every bind: the light-green gradient by default, and the
            // light-blue one for external promotion type 12.
            linFondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
            if (iPrETip == 12) {
                linFondo.setBackgroundResource(R.drawable.degradado_azulclaro);
            }
            if (iPrETip != 0) {
                // External promotion type 4 shows its percentage value, and any other non-zero
                // type shows a generic label. Labels are appended in order, so one line can carry
                // several of them.
                if (iPrETip == 4) {
                    cMensa = cMensa + "(Prom.Ext Dto %  " + String.valueOf(dPrEVal) + " )";
                } else {
                    cMensa = cMensa + "(Promocion Externa)";
                }
            }
            if (iOfeTip != 0) {
                cMensa = cMensa + "(ATIPICO)";
            }
            if (iCoeTip != 0) {
                cMensa = cMensa + "(Condicion especial)";
            }
            // With no labels, the info line is cleared and its colour reset.
            if (cMensa.trim().equals("")) {
                if (cInci.trim().equals("") || cInci.trim().equals("anyType{}")) {
                    tvinf.setTextColor(Color.parseColor("#000000"));
                    tvinf.setText("");
                } else {
                    tvinf.setTextColor(Color.parseColor("#C1098A"));
                    tvinf.setText(cInci);
                }
            } else {
                // The message colour separates lines without promotion keys (both blank, or both
                // "anyType{}") from lines tied to a lot or a grouping.
                if ((cClaveLP.trim().equals("") && cClaveAP.trim().equals("")) || (cClaveLP.trim().equals("anyType{}") && cClaveAP.trim().equals("anyType{}"))) {
                    tvinf.setTextColor(Color.parseColor("#43E11F"));
                } else {
                    tvinf.setTextColor(Color.parseColor("#50C0D9"));
                }
                tvinf.setText(cMensa);
            }
        } catch (Exception e) {
        System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;
    }

    private void leeParametros() {
        SharedPreferences prefe;

        try {
            prefe = activity.getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShURL = "http://" + prefe.getString("urlExterna", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
            pcShEmpresa = prefe.getString("empresa", "");
            pcShDelegacion = prefe.getString("delegacion", "");
        } catch (Exception e) {
            Toast.makeText(activity, "leeParametros() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



}
