package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.General;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener  {

    private Handler handler = null;
    private Dialog ReservasDialgo = null;

    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private boolean plTieneWS=false;
    private String pcWSAgente;
   
    public boolean AvisoYN(String title,String message, Context c) {
        try {
            // Local handler: breaks the modal Looper.loop() below once a button is pressed
            Handler handler = new Handler(new Handler.Callback() {

                public boolean handleMessage(Message msg) {

                    throw new RuntimeException();
                }

            });
            AlertDialog.Builder alert_ok_cancel = new AlertDialog.Builder(c);
            alert_ok_cancel.setTitle(title);
            alert_ok_cancel.setMessage(message);
            alert_ok_cancel.setPositiveButton("SI",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert_ok_cancel.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert_ok_cancel.show();
            try {
                // Blocks here, still on the UI thread, until a button's message reaches the
                // handler above and its exception unwinds the loop. Only then is plResul set and
                // returned.
                Looper.loop();
            } catch (RuntimeException e2) {
            }
            return (plResul);
        } catch (NumberFormatException e1) {
            return (true);
        }

    }
    /**
     * Shared by AvisoYN and DialogoReservas. It holds the answer of whichever dialog was answered
     * last.
     */
    boolean plResul=false;



    private void GrabaOrdenImp(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cArticulo, int iPress) {
        String cQuery, cCommand1, cCommand2, cCommand;
        int id, iOrden;
        boolean lYa;

        iOrden = 0;
        id = 0;
        lYa = false;

        try {

            // %f follows the default locale. A comma-decimal locale turns 12.5 into "12,500000",
            // so the comma becomes a dot for SQL. Eje is zero-padded, e.g. 5 gives 0005.
            cQuery = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz WHERE TmpImTrz.fcImTPedido = ? AND TmpImTrz.fiImTEje = " + String.format(Locale.getDefault(), "%04d", iEje) + " AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = " + String.format(Locale.getDefault(), "%d", iCen) + " AND TmpImTrz.fiImTTermi = " + String.format(Locale.getDefault(), "%02d", iTer) + " AND TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".");
            Cursor c = db.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});
            if (c.moveToFirst()) {
                do {
                    // Once a row matches article and presentation, lYa stays true and nothing is
                    // inserted. The row is never duplicated.
                    if (c.getString(1).trim().equals(cArticulo.trim()) && (c.getInt(2) == iPress)) {
                        lYa = true;
                    }

                    if (lYa == false) {
                        if (c.getInt(0) > iOrden) {
                            iOrden = c.getInt(0);
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();

            // Rows already exist for this document but not for this article and presentation. The
            // new row gets an order one above the highest seen: orders 1 and 3 give 4, and no rows
            // give 1.
            if (lYa == false) {
                iOrden = iOrden + 1;
                cQuery = "SELECT MAX(fiImT_Ind) FROM TmpImTrz";
                c = db.rawQuery(cQuery, null);

                if (c.moveToFirst()) {
                    // MAX over an empty table is NULL, read as 0, so the first id is 1.
                    id = c.getInt(0);
                }
                id = id + 1;
                c.close();

                cCommand1 = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES (";
                cCommand2 = String.format(Locale.getDefault(), "%d", id) + ",?," + String.format(Locale.getDefault(), "%04d", iEje) + ",?," + String.format(Locale.getDefault(), "%d", iCen) + "," + String.format(Locale.getDefault(), "%d", iTer) + "," + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + ",?," + String.format(Locale.getDefault(), "%03d", iPress) + "," + String.format(Locale.getDefault(), "%d", iOrden) + ")";
                cCommand = cCommand1 + cCommand2;
                db.execSQL(cCommand, new Object[]{String.valueOf(cPedido), String.valueOf(cSer), String.valueOf(cArticulo)});

            }

        } catch (Exception e) {
            // On any failure nothing is inserted, and only a short toast reports it.
            Toast.makeText(getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true if any traceable line (fcArtTrz "1") has lot quantities that don't add up to
     * its line quantity. Only TRZ rows with a non-blank lot count. A line of 10 with lots of 4 and
     * 5 gives true.
     */
    private boolean RecargasNOPreparadas() {
        boolean lRes = false;
        String cQuery, cLoteLeido, cObliTRZ = "";
        int iRecarga, iLin;
        float dCantiSuma, dCantiTot;
        try {
            cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
                do {
                    iRecarga = rdr2.getInt(6);

                    if (rdr2.getString(7).trim().equals("1")) {
                        cObliTRZ = "";
                        cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                        Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(rdr2.getString(0))});
                        if (rdr.moveToFirst()) {
                            do {
                                cObliTRZ = rdr.getString(0);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                        if (cObliTRZ.trim().equals("")) {
                            cObliTRZ = oGeneral.getTrzObli();
                        }

                        dCantiTot = rdr2.getFloat(2);
                        iLin = rdr2.getInt(4);
                        dCantiSuma = 0;

                        cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", iLin);
                        Cursor rdr1 = db.rawQuery(cQuery, null);
                        if (rdr1.moveToFirst()) {
                            do {
                                cLoteLeido = rdr1.getString(5);

                                // Rows with a blank lot are not counted as prepared.
                                if (!cLoteLeido.trim().equals("")) {
                                    dCantiSuma = dCantiSuma + rdr1.getFloat(4);
                                }
                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();

                        if (dCantiSuma != dCantiTot) {
                            lRes = true;
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();

        } catch (Exception e) {
            // An error counts as "not prepared", so callers don't go ahead on a failed check. The
            // warning shown blocks until answered.
            lRes = true;
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());
        }
        return (lRes);
    }

    /**
     * Hands the given intent back to the caller as RESULT_OK and closes the host activity.
     */
    private void Finaliza(Intent intent) {
        Intent returnIntent;
        returnIntent = intent;
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }
    /**
     * True only with web service enabled and a GRE distributor, and if any of the 2nd to 4th
     * characters of the agent string is "1". "01000X" gives true; a null or short string gives
     * false.
     */
    private boolean TieneNotifica() {
        boolean lRes=false;
        if (!plTieneWS || !gestorGEN.DistribuidorGRE())
            return(lRes);

        if (pcWSAgente==null) pcWSAgente="";
        // More than 5 characters keeps the substrings up to index 4 in range.
        if (pcWSAgente.trim().length()>5) {
            if (pcWSAgente.trim().substring(1, 2).equals("1"))
                lRes = true;
            if (pcWSAgente.trim().substring(2, 3).equals("1"))
                lRes = true;
            if (pcWSAgente.trim().substring(3, 4).equals("1"))
                lRes = true;
        }
        return(lRes);
    }

    public void DialogoReservas(String cTitu,String cMensaje, String cMensaje2,boolean lYesNo) {
        // Only one reservations dialog is shown at a time; an earlier one is closed first.
        if (ReservasDialgo != null) {
            ReservasDialgo.dismiss();
        }
        try    {
            if(lYesNo==true){
                handler = new Handler(new Handler.Callback() {

                    public boolean handleMessage(Message msg) {

                        throw new RuntimeException();
                    }

                });
            }

            ReservasDialgo= new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so a Yes/No dialog can only be closed by Si or No. Nothing else ends
            // the loop.
            ReservasDialgo.setCancelable(false);
            ReservasDialgo.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) ReservasDialgo.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) ReservasDialgo.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN	=(LinearLayout) ReservasDialgo.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep	=(LinearLayout) ReservasDialgo.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            if (lYesNo==false)	{
                //Sale Aceptar
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            }else{
                //Salen Si y No
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            ((Button) ReservasDialgo.findViewById(R.id.btNo)).setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                    return true;
                }
            });
            ((Button) ReservasDialgo.findViewById(R.id.btSi)).setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                    return true;
                }
            });

            ((Button) ReservasDialgo.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try    {
                        plResul=false;
                        handler.sendMessage(handler.obtainMessage());
                        ReservasDialgo.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(view.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            ((Button) ReservasDialgo.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try    {
                        plResul=true;
                        handler.sendMessage(handler.obtainMessage());
                        ReservasDialgo.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(view.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            ((Button) ReservasDialgo.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ReservasDialgo.dismiss();
                }
            });
            ReservasDialgo.show();
            if(lYesNo){
                try {
                    // Blocks like AvisoYN until Si or No posts to the handler, whose exception
                    // ends the loop. Only Yes/No dialogs wait; an Aceptar dialog returns at once.
                    Looper.loop();
                } catch(RuntimeException e2)
                {
                    // Dismissing here closes the dialog even if a button didn't.
                    ReservasDialgo.dismiss();
                }
            }
        } catch (Exception e) {
            ReservasDialgo.dismiss();
        }

    }

}
