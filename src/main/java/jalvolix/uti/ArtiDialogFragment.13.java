package jalvolix.uti;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.beans.Ofertas;
import jalvolix.beans.PedidosLin;

/**
 * A dialog fragment that also acts as the submit listener for the TRZ, text, EAN and preview child
 * dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements
                                            DialogoTRZ.onSubmitListener,
                                            DialogoTexto.onSubmitListener,
                                            DialogoEAN.onSubmitListener,
                                            DialogoPrevi.onSubmitListener {

    /**
     * Must be open before AvisoCondicion runs. It is read for every table branch.
     */
    public SQLiteDatabase db;
    private Dialog customDialog = null;
    private Ofertas oOferta;
    /**
     * piOfTip selects the ATIPICO branch (7, 10 or 12). piPreTip selects the PROMOCION branch (7).
     */
    private int piOfTip, piPreTip;
    Button btAceptar;
    // Datos recepcion
    private String pcKeyOTab = "";
    /**
     * Key for PrxTabProCan in the PROMOCION type 7 branch.
     */
    private String pcKeyTab = "";
    /**
     * piDeciCan sets the decimals for quantities and for the dSuma step. piDeciPre sets the
     * decimals for prices.
     */
    public int piDeciCan, piDeciPre;
    private Button btnCoe, btnOfe, btnPrE;


    // Interface opclick de los dialogos q imrpimen hacia el hosta
    public interface onSubmitListener {
        /**
         * The host receives the id, the order line and the two flags when a child dialog submits.
         */
        void setOnSubmitListener(String cId, PedidosLin oDetP, boolean lqstock, boolean lcrear);
    }

    /**
     * Shows a non-cancellable detail dialog. For "(PROMOCION)" with piPreTip 7, or "(ATIPICO)"
     * with piOfTip 7, it lists quantity pairs from a table. For "(ATIPICO)" with piOfTip 10 or 12,
     * it lists price tiers. Otherwise it shows cMensaje split over five lines. db must be open
     * before this is called.
     */
    public void AvisoCondicion(String cTitu,String cMensaje) {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the Accept button is the only way out. That
        // guarantees the three buttons are re-enabled and focus is restored.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_explica);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        LinearLayout ly1 = customDialog.findViewById(R.id.Ly1);
        LinearLayout ly2 = customDialog.findViewById(R.id.Ly2);
        LinearLayout ly3 = customDialog.findViewById(R.id.Ly3);
        LinearLayout ly4 = customDialog.findViewById(R.id.Ly4);
        LinearLayout ly5 = customDialog.findViewById(R.id.Ly5);
        LinearLayout ly6 = customDialog.findViewById(R.id.Ly6);
        LinearLayout ly7 = customDialog.findViewById(R.id.Ly7);
        LinearLayout ly8 = customDialog.findViewById(R.id.Ly8);
        LinearLayout ly9 = customDialog.findViewById(R.id.Ly9);
        LinearLayout ly10 = customDialog.findViewById(R.id.Ly10);
        LinearLayout ly11 = customDialog.findViewById(R.id.Ly11);
        LinearLayout ly12 = customDialog.findViewById(R.id.Ly12);

        TextView tvMensa1 = customDialog.findViewById(R.id.tvMsj1);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        TextView tvMensa3 = customDialog.findViewById(R.id.tvMsj3);
        TextView tvMensa4 = customDialog.findViewById(R.id.tvMsj4);
        TextView tvMensa5 = customDialog.findViewById(R.id.tvMsj5);
        TextView tvMensa6 = customDialog.findViewById(R.id.tvMsj6);
        TextView tvMensa7 = customDialog.findViewById(R.id.tvMsj7);
        TextView tvMensa8 = customDialog.findViewById(R.id.tvMsj8);
        TextView tvMensa9 = customDialog.findViewById(R.id.tvMsj9);
        TextView tvMensa10 = customDialog.findViewById(R.id.tvMsj10);
        TextView tvMensa11 = customDialog.findViewById(R.id.tvMsj11);
        String cMensaje1 = MdShared.RPAD(cMensaje, 180);

        ly1.setVisibility(View.VISIBLE);
        tvMensa1.setText(cMensaje1.substring(0, 30).trim());
        boolean lVisto = false;

        // The titles are compared after trim, so surrounding spaces still match. The parentheses
        // are part of the literal.
        if (cTitu.trim().equals("(PROMOCION)") && piPreTip == 7) {
            String cQuery = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            // pcKeyTab is passed as a bound argument, so the key is never spliced into the SQL
            // text.
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{pcKeyTab});
            if (rdr2.moveToFirst()) {
                do {

                    // Columns 2..11 are sale quantities and columns 12..21 are the paired
                    // promotion quantities. A line shows only when both values of a pair are
                    // non-zero. Both values are formatted with piDeciCan. If several rows match,
                    // the last row with a non-zero pair decides each line's text.
                    if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                        ly2.setVisibility(View.VISIBLE);
                        // Layouts 2..11 start hidden in dialogo_explica only if the layout makes
                        // them so. This code only ever turns them visible.
                        tvMensa2.setText("Vta." + fFormataVer(rdr2.getFloat(2), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(12), piDeciCan));
                    }
                    if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                        ly3.setVisibility(View.VISIBLE);
                        tvMensa3.setText("Vta." + fFormataVer(rdr2.getFloat(3), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(13), piDeciCan));
                    }
                    if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                        ly4.setVisibility(View.VISIBLE);
                        tvMensa4.setText("Vta." + fFormataVer(rdr2.getFloat(4), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(14), piDeciCan));
                    }
                    if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                        ly5.setVisibility(View.VISIBLE);
                        tvMensa5.setText("Vta." + fFormataVer(rdr2.getFloat(5), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(15), piDeciCan));
                    }
                    if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                        ly6.setVisibility(View.VISIBLE);
                        tvMensa6.setText("Vta." + fFormataVer(rdr2.getFloat(6), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(16), piDeciCan));
                    }
                    if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                        ly7.setVisibility(View.VISIBLE);
                        tvMensa7.setText("Vta." + fFormataVer(rdr2.getFloat(7), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(17), piDeciCan));
                    }
                    if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                        ly8.setVisibility(View.VISIBLE);
                        tvMensa8.setText("Vta." + fFormataVer(rdr2.getFloat(8), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(18), piDeciCan));
                    }
                    if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                        ly9.setVisibility(View.VISIBLE);
                        tvMensa9.setText("Vta." + fFormataVer(rdr2.getFloat(9), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(19), piDeciCan));
                    }
                    if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                        ly10.setVisibility(View.VISIBLE);
                        tvMensa10.setText("Vta." + fFormataVer(rdr2.getFloat(10), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(20), piDeciCan));
                    }
                    if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                        ly11.setVisibility(View.VISIBLE);
                        tvMensa11.setText("Vta." + fFormataVer(rdr2.getFloat(11), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(21), piDeciCan));
                    }

                } while (rdr2.moveToNext());
            }
            // The cursor is closed even when it returned no rows. lVisto is set regardless of the
            // row count, so the plain-text fallback is skipped.
            rdr2.close();
            lVisto = true;
        }
        // This is a plain if, not else-if, after the PROMOCION block. The title can match only one
        // of the two literals, so at most one table branch runs. The following else-if belongs to
        // this ATIPICO check, so for a type 7 offer the tariff branch is skipped.
        if (cTitu.trim().equals("(ATIPICO)") && piOfTip == 7) {
            String cQuery = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
            // Same column pairing as the promotion table, but keyed by pcKeyOTab.
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{pcKeyOTab});
            if (rdr2.moveToFirst()) {
                do {

                    if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                        ly2.setVisibility(View.VISIBLE);
                        tvMensa2.setText("Vta." + fFormataVer(rdr2.getFloat(2), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(12), piDeciCan));
                    }
                    if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                        ly3.setVisibility(View.VISIBLE);
                        tvMensa3.setText("Vta." + fFormataVer(rdr2.getFloat(3), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(13), piDeciCan));
                    }
                    if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                        ly4.setVisibility(View.VISIBLE);
                        tvMensa4.setText("Vta." + fFormataVer(rdr2.getFloat(4), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(14), piDeciCan));
                    }
                    if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                        ly5.setVisibility(View.VISIBLE);
                        tvMensa5.setText("Vta." + fFormataVer(rdr2.getFloat(5), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(15), piDeciCan));
                    }
                    if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                        ly6.setVisibility(View.VISIBLE);
                        tvMensa6.setText("Vta." + fFormataVer(rdr2.getFloat(6), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(16), piDeciCan));
                    }
                    if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                        ly7.setVisibility(View.VISIBLE);
                        tvMensa7.setText("Vta." + fFormataVer(rdr2.getFloat(7), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(17), piDeciCan));
                    }
                    if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                        ly8.setVisibility(View.VISIBLE);
                        tvMensa8.setText("Vta." + fFormataVer(rdr2.getFloat(8), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(18), piDeciCan));
                    }
                    if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                        ly9.setVisibility(View.VISIBLE);
                        tvMensa9.setText("Vta." + fFormataVer(rdr2.getFloat(9), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(19), piDeciCan));
                    }
                    if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                        ly10.setVisibility(View.VISIBLE);
                        tvMensa10.setText("Vta." + fFormataVer(rdr2.getFloat(10), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(20), piDeciCan));
                    }
                    if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                        ly11.setVisibility(View.VISIBLE);
                        tvMensa11.setText("Vta." + fFormataVer(rdr2.getFloat(11), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(21), piDeciCan));
                    }

                } while (rdr2.moveToNext());
            }
            rdr2.close();
            lVisto = true;

        } else if (cTitu.trim().equals("(ATIPICO)") && ( piOfTip == 12 || piOfTip == 10)
        ) {
            // The tariff number is zero-padded to three digits, for example 5 becomes "005". It is
            // concatenated unquoted, so SQLite reads it as the number 5. oOferta must be set
            // before this branch runs.
            String cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " +
                            String.format(Locale.getDefault(),
                            "%03d",
                            oOferta.getTari());
            Cursor rdr3 = db.rawQuery(cQuery, null);
            if (rdr3.moveToFirst()) {
                do {

                    // Only rows whose column 22, trimmed, equals "1" produce tier lines. Every
                    // matching row writes to the same text views, so a later row overwrites an
                    // earlier one.
                    if (rdr3.getString(22).trim().equals("1")) {
                        if (rdr3.getInt(1) == 2) {
                        }
                        if (rdr3.getInt(1) == 1) {
                        }
                        // Tier layout of an OfertasTab row: columns 2..11 hold the upper limits
                        // ("Hasta") and columns 12..21 hold the matching prices. Tier n shows only
                        // if its price is non-zero, and it ends in "final" when the next tier's
                        // price is zero.
                        if (rdr3.getFloat(12) != 0) {
                            ly2.setVisibility(View.VISIBLE);
                            // The first tier always starts at 1, and its upper limit comes from
                            // column 2.
                            String cVer = "Desde  1 "+"Hasta";
                            if (rdr3.getFloat(13) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(2), piDeciCan);
                            }
                            // Tier prices use piDeciPre while limits use piDeciCan, so quantity
                            // and price precision are set independently.
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(12), piDeciPre) + ")";
                            tvMensa2.setText(cVer);
                        }
                        if (rdr3.getFloat(13) != 0) {
                            ly3.setVisibility(View.VISIBLE);
                            // dSuma is one unit of the last quantity decimal, so a tier starts
                            // just past the previous limit. For example, with piDeciCan 2 and a
                            // previous limit of 10, it shows "Desde10.01"; with piDeciCan 0 it
                            // shows "Desde11". Values outside 0..5 leave dSuma at 0, so the start
                            // repeats the previous limit.
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(2) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(14) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(3), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(13), piDeciPre) + ")";
                            tvMensa3.setText(cVer);
                        }
                        if (rdr3.getFloat(14) != 0) {
                            ly4.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(3) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(15) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(4), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(14), piDeciPre) + ")";
                            tvMensa4.setText(cVer);
                        }
                        if (rdr3.getFloat(15) != 0) {
                            ly5.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(4) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(16) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(5), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(15), piDeciPre) + ")";
                            tvMensa5.setText(cVer);
                        }
                        if (rdr3.getFloat(16) != 0) {
                            ly6.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(5) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(17) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(6), piDeciCan);
                            }
                            cVer =  cVer +  " " +  fFormataVer(rdr3.getFloat(16), piDeciPre) ;
                            tvMensa6.setText(cVer);
                        }
                        if (rdr3.getFloat(17) != 0) {
                            ly7.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(6) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(18) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(7), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(17), piDeciPre) + ")";
                            tvMensa7.setText(cVer);
                        }
                        if (rdr3.getFloat(18) != 0) {
                            ly8.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(7) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(19) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(8), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(18), piDeciPre) + ")";
                            tvMensa8.setText(cVer);
                        }
                        if (rdr3.getFloat(19) != 0) {
                            ly9.setVisibility(View.VISIBLE);
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(8) + 1, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(20) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(9), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(19), piDeciPre) + ")";
                            tvMensa9.setText(cVer);
                        }
                        if (rdr3.getFloat(20) != 0) {
                            ly10.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(9) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(21) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(10), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(20), piDeciPre) + ")";
                            tvMensa10.setText(cVer);
                        }
                        if (rdr3.getFloat(21) != 0) {
                            ly11.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(10) + dSuma, piDeciCan) + " Hasta";
                            // Tier 11 has no price column after it (column 22 is the row flag), so
                            // it always ends in "final".
                            cVer =  cVer + " final";
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(21), piDeciPre) + ")";
                            tvMensa11.setText(cVer);
                        }
                    }

                } while (rdr3.moveToNext());
            }

            rdr3.close();
            lVisto = true;
        }
        // This fallback runs only when none of the table branches ran. A matching branch whose
        // query returns no rows still sets lVisto, and then only the first 30 characters of the
        // message are visible.
        if (!lVisto) {
            ly2.setVisibility(View.VISIBLE);
            ly3.setVisibility(View.VISIBLE);
            ly4.setVisibility(View.VISIBLE);
            ly5.setVisibility(View.VISIBLE);

            tvMensa2.setText(cMensaje1.substring(30, 60).trim());
            tvMensa3.setText(cMensaje1.substring(60, 100).trim());
            tvMensa4.setText(cMensaje1.substring(100, 140).trim());
            tvMensa5.setText(cMensaje1.substring(140, 180).trim());
            tvMensa6.setText("");
            tvMensa7.setText("");
            tvMensa8.setText("");
            tvMensa9.setText("");
            tvMensa10.setText("");
            tvMensa11.setText("");
        }

        LinearLayout lyBot =customDialog.findViewById(R.id.lyBtAcep);
        lyBot.setVisibility(View.VISIBLE);
        // This local variable shadows the field btAceptar, so the field stays untouched by this
        // method.
        Button btAceptar =customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                        // btnCoe, btnOfe and btnPrE must already be assigned before Accept is
                        // pressed, or this handler throws.
                        btnCoe.setEnabled(true);
                        btnOfe.setEnabled(true);
                        btnPrE.setEnabled(true);
                        // PonerFoco runs after dismiss, once the dialog no longer holds the
                        // window.
                        customDialog.dismiss();
                        PonerFoco();

            }
        });
        // show runs last, after every line and the button listener are set up, so the dialog never
        // appears half filled.
        customDialog.show();
    }

}
