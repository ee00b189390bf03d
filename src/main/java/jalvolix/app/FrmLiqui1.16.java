package jalvolix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpW;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.uti.DatePickerFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class FrmLiqui1 extends Fragment {
    private CheckBox chkNE,chkDesgloDoc,chkDesgloCob,chkResumen,chkDesgloGas,chknovista,chkDesgloRela;
    private RadioButton rbUCsm,rbUCom,rbULog,rbUAlm,rbArtVen,rbArtCad,rbActivos;
    private CheckBox chkF,chkA,chkP,chkN,chkNombre,chkDesgloBas,chkListExis;
    private boolean plchkNE,plchkDesgloDoc,plchkDesgloCob,plchkResumen,plchkDesgloGas;
    private boolean plchknovista,plchkDesgloRela;
    private String pcConsumo,pcTipoArt;
    private boolean plchkF,plchkA,plchkP,plchkN,plchkNombre,plchkDesgloBas,plResul,plListadoExi;

    private int piDeciCan;
    private GestorArt gestorART;
    private float pdTOTCargas,pdTOTVentas,pdTOTStock,pdTOTImporte;
    private int piTOTArt,piInd;
    private GestorTmpW gestorTMPW;
    private GestorTmpImp gestorIMP;
    private SQLiteDatabase db;
    private Dialog customDialog = null;
    private Handler handler = null;
    private General oGeneral;
    private boolean plCliNoVisActivos=false;      //Clientes no visitados

    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo)
    {
        // create handler which will receive the user input
        if (lYesNo) {
            // This handler exists only to break out of the nested loop below. The exception it
            // throws is the exit signal, not an error.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        Button dialogBoton = (Button) customDialog.findViewById(R.id.btNo);
        //declaramos el evento onClick de los botones
        dialogBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul=false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });
        dialogBoton = (Button) customDialog.findViewById(R.id.btSi);
        //declaramos el evento onClick de los botones
        dialogBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul=true;
                // plResul must be set before the message is sent, because the caller reads it as
                // soon as the loop ends.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        //mostramos el diálogo
        customDialog.show();

        if (lYesNo) {
            // loop till a runtime exception is triggered.
            try {
                // Runs a nested message loop on the calling thread so this method does not return
                // until a button is pressed. The button sends a message, handleMessage throws, and
                // the catch here ends the loop so the caller can read plResul.
                Looper.loop();
            }catch(RuntimeException e2){}
        }

    }
    /**
     * Obtiene la hora actual
     */
    public static String getHoraActual()
    {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone.
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return(formateador.format(ahora));
    }
    /**
     * Obtiene la fecha actual
     */
    public static String getFechaActual()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());

        return cFecha;
    }
    private int StringToInteger(String cValor)
    {
        try {
            // Commas are turned into dots, but parseInt accepts neither, so "3,5" still fails and
            // returns 0, as does an empty string. A null argument throws from trim() and is not
            // caught.
            int iRes=Integer.parseInt(cValor.trim().replace(",", "."));

            return iRes;
        } catch (NumberFormatException nfe) {
           return 0;
        }
    }
    private String Filtro(String cDato)
    {
        String cRes = "";
        for (int i = 0; i < cDato.length(); i++)
        {
            // The first pass replaces every char with code 165 by "N" before the accent table is
            // applied.
            if (cDato.charAt(i) == (char)165 )
                cRes = cRes + "N";
            else
                cRes = cRes + cDato.substring(i,i+1);
        }
        String cSinN = cRes;
        cRes = "";
        for(int i=0; i<cSinN.length(); i++)
        {
            String cNuevaLetra = "";
            String cLetra = cSinN.substring(i,i+1);
            if ( cLetra.trim().equals("\u00e7") || cLetra.trim().equals("\u00c7") )
                cNuevaLetra = "c";
            if ( cLetra.trim().equals("'") || cLetra.trim().equals("\u00b4") )
                cNuevaLetra = "-";
            if ( cLetra.trim().equals("\u00d1") || cLetra.trim().equals("\u00f1") )
                cNuevaLetra = "N";
            if ( cLetra.trim().equals("\u00e1") || cLetra.trim().equals("\u00e0") )
                cNuevaLetra = "a";
            if ( cLetra.trim().equals("\u00e9") || cLetra.trim().equals("\u00e8") )
                cNuevaLetra = "e";
            if ( cLetra.trim().equals("\u00ed") || cLetra.trim().equals("\u00ec") )
                cNuevaLetra = "i";
            if ( cLetra.trim().equals("\u00f3") || cLetra.trim().equals("\u00f2") )
                cNuevaLetra = "o";
            if ( cLetra.trim().equals("\u00fa") || cLetra.trim().equals("\u00f9") )
                cNuevaLetra = "u";
            if ( cLetra.trim().equals("\u00f1") )
                cNuevaLetra = "n";
            if ( cLetra.trim().equals("\u00c1") || cLetra.trim().equals("\u00c0") )
                cNuevaLetra = "A";
            if ( cLetra.trim().equals("\u00c9") || cLetra.trim().equals("\u00c8") )
                cNuevaLetra = "E";
            if ( cLetra.trim().equals("\u00cd") || cLetra.trim().equals("\u00cc") )
                cNuevaLetra = "I";
            if ( cLetra.trim().equals("\u00d3") || cLetra.trim().equals("\u00d2") )
                cNuevaLetra = "O";
            if ( cLetra.trim().equals("\u00da") || cLetra.trim().equals("\u00d9") )
                cNuevaLetra = "U";
            if ( cLetra.trim().equals("\u00d1")  )
                cNuevaLetra = "N";
            // Checks later in this chain overwrite earlier ones, so an apostrophe ends up as "."
            // and not "-", and a lowercase ñ as "n" and not "N". For example, "Peña's" becomes
            // "Pena.s".
            if ( cLetra.trim().equals("'")  )
                cNuevaLetra = ".";

            // A character that matches no rule is copied unchanged. A whitespace character trims
            // to "", never matches, and is kept as is.
            if (!cNuevaLetra.trim().equals("")) {
                cRes = cRes + cNuevaLetra;
            }else {
                cRes = cRes + cSinN.substring(i,i+1);
            }
        }
        return cRes;
    }
    private int DiaSemana() throws ParseException
    {
        String pattern = "dd/MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String dateInString = oGeneral.getFecWork();
        try {
            Date date = formatter.parse(dateInString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int numeroDia=cal.get(Calendar.DAY_OF_WEEK);

            return numeroDia;

        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        // Fallback after a caught error. The value equals Calendar.MONDAY, on the
        // Calendar.DAY_OF_WEEK scale where 1 is Sunday and 7 is Saturday.
        return 2;
    }
    /**
     * Returns the number of rows the query yields, not a column value, or -1 if reading the cursor
     * fails. An error inside rawQuery itself is thrown to the caller.
     */
    private int ExecuteScalar(String cQuery)
    {
        int iNum = 0;

        Cursor cursor = db.rawQuery(cQuery, null);
        try {

            if (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while(cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }
    private boolean LeeParamShared(){
        try {
            SharedPreferences prefe=getActivity().getSharedPreferences("liquida", Context.MODE_PRIVATE);
            plchkNE = prefe.getBoolean("chkNE", false);
            plchkDesgloDoc = prefe.getBoolean("chkDesgloDoc", false);
            plchkDesgloCob = prefe.getBoolean("chkDesgloCob", false);
            plchkDesgloGas= prefe.getBoolean("chkDesgloGas", false);
            plchkDesgloRela= prefe.getBoolean("chkDesgloRela", false);
            plchknovista= prefe.getBoolean("chknovista", false);
            // The radio button's state is stored under the key "rbActivos". Keys here must match
            // those written in GrabaParamShared.
            plCliNoVisActivos= prefe.getBoolean("rbActivos", false);
            pcConsumo=prefe.getString("Consumo", "1");
            pcTipoArt=prefe.getString("TipoArt", "1");
            plchkF= prefe.getBoolean("chkF", false);
            plchkA= prefe.getBoolean("chkA", false);
            plchkP= prefe.getBoolean("chkP", false);
            plchkN= prefe.getBoolean("chkN", false);
            plchkNombre= prefe.getBoolean("chkNombre", false);
            plchkDesgloBas= prefe.getBoolean("chkDesgloBas", false);
            plchkResumen = prefe.getBoolean("chkResumen", false);
            plListadoExi = prefe.getBoolean("chklistExi", false);
            // True when at least one report option is enabled. Also false if reading the
            // preferences throws.
            return(plchkNE||plchkDesgloDoc||plchkDesgloCob||plchkDesgloGas||plchknovista
                    ||plchkDesgloRela||plchkF||plchkA||plchkP||plchkN||plchkNombre||plchkDesgloBas||
                    (plchkResumen||plListadoExi));
        } catch (Exception ex) {
            return false;
        }
    }
    private void GrabaParamShared() {
        try {
            // If no consumption radio is checked, "3" is saved. If several are checked, the last
            // test that passes wins.
            String cConsumo = "3";
            if (rbUCsm.isChecked()) cConsumo="1";
            if (rbUCom.isChecked()) cConsumo="2";
            if (rbULog.isChecked()) cConsumo="3";
            if (rbUAlm.isChecked()) cConsumo="4";

            String cTipoArt = "1";
            if (rbArtVen.isChecked()) cTipoArt="1";
            if (rbArtCad.isChecked()) cTipoArt="2";

            SharedPreferences prefe = getActivity().getSharedPreferences("liquida", Context.MODE_PRIVATE);
            // commit() writes synchronously, so LeeParamShared sees these values at once. Any
            // exception skips the whole save without notice.
            prefe.edit()
                    .putBoolean("chkNE", chkNE.isChecked())
                    .putBoolean("chkDesgloDoc", chkDesgloDoc.isChecked())
                    .putBoolean("chkDesgloCob", chkDesgloCob.isChecked())
                    .putBoolean("chkDesgloGas", chkDesgloGas.isChecked())
                    .putBoolean("chknovista", chknovista.isChecked())
                    .putBoolean("chkDesgloRela", chkDesgloRela.isChecked())
                    .putString("Consumo", cConsumo)
                    .putString("TipoArt", cTipoArt)
                    .putBoolean("chkF", chkF.isChecked())
                    .putBoolean("chkA", chkA.isChecked())
                    .putBoolean("chkP", chkP.isChecked())
                    .putBoolean("chkN", chkN.isChecked())
                    .putBoolean("chkNombre", chkNombre.isChecked())
                    .putBoolean("chkDesgloBas", chkDesgloBas.isChecked())
                    .putBoolean("chkResumen", chkResumen.isChecked())
                    .putBoolean("rbActivos", rbActivos.isChecked())
                    .putBoolean("chklistExi", chkListExis.isChecked())
                    .commit();
        }catch (Exception ex){
        }
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based: January is 0.
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }
    private void stringArrayExample() {
        String[] stringArray = new String[]{"a", "b", "c"};
        System.out.println("stringArray output");

        for (int i=0; i<stringArray.length; i++) {
            System.out.println(stringArray[i]);
        }
    }
    /***
     * Rellena valores del listado a imprimir de articulos con sus existencias
     */
    private void ListadoExistencias(){
        int id;
        int iUnd;
        boolean lprimero=true;
        float dImporte;
        try {
            // Totals are reset on every call, so the report never adds to a previous run.
            pdTOTCargas=0;
            pdTOTVentas=0;
            pdTOTStock=0;
            pdTOTImporte=0;
            piTOTArt=0;

            // Called before the header cursor is opened, so it runs before any ActuW call.
            gestorTMPW.Acerado();
            String cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc" +
                                " FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    boolean lOk = true;
                    iUnd = 0;
                    String cDocDoc = rdr1.getString(7);
                    String cTipoDocu = rdr1.getString(8);
                    // Only these four document types can be excluded by their checkboxes. Any
                    // other fcDocDoc value is always processed.
                    if (cDocDoc.trim().equals("Pedido") && !chkP.isChecked())
                        lOk = false;
                    if (cDocDoc.trim().equals("Factura") && !chkF.isChecked())
                        lOk = false;
                    if (cDocDoc.trim().equals("Albaran") && !chkA.isChecked())
                        lOk = false;
                    if (cDocDoc.trim().equals("Nota Entrega") && !chkNE.isChecked())
                        lOk = false;

                    if (lOk) {
                        cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt," +
                                " fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin " +
                                "WHERE PedidosLin.fcPed = '" + rdr1.getString(0) + "' AND PedidosLin.fiEje = " +
                                String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) + " AND PedidosLin.fcSer = '" + rdr1.getString(2) +
                                "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) + " AND PedidosLin.fiTer = " +
                                String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) + " AND PedidosLin.fdNum = " +
                                String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +" ORDER BY fiLinea, fiSubLinea ";
                        Cursor rdr2 = db.rawQuery(cQuery, null);
                        try {
                            if (rdr2.moveToFirst()) {
                                do {
                                    boolean lContinua = true;
                                    // Sub-lines (fiSubLinea != 0) of lines where either type
                                    // column is 2 are skipped. Lines with the article code "***"
                                    // are skipped below.
                                    if ((rdr2.getInt(14) == 2 || rdr2.getInt(15) == 2) && rdr2.getInt(16) != 0)
                                        lContinua = false;

                                    if (lContinua && !rdr2.getString(0).trim().equals("***")) {
                                        float dCanV=0,dCanD=0;
                                        // For type "V" documents, a positive quantity counts as
                                        // sold. A zero or negative quantity counts only when
                                        // fcRecu is "R".
                                        if (cTipoDocu.trim().equals("V")) {
                                            if (rdr2.getFloat(2) > 0) {
                                                dCanV = rdr2.getFloat(2);
                                                iUnd = rdr2.getInt(3);
                                            } else {
                                                if (rdr2.getString(4).trim().equals("R")) {
                                                    dCanV = rdr2.getFloat(2);
                                                    iUnd = rdr2.getInt(3);
                                                }
                                            }
                                        } else {
                                            // For any other type, only "R" lines count. They are
                                            // recorded as dCanD with the units negated.
                                            if (rdr2.getString(4).trim().equals("R")) {
                                                dCanD = rdr2.getFloat(2);
                                                iUnd =  0 - rdr2.getInt(3);
                                            }
                                        }

                                        // Lines that set neither quantity still reach ActuW, with
                                        // dCanV and dCanD both 0.
                                        id = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(id, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5),
                                                dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                                iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));

                                    }
                                } while (rdr2.moveToNext());
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), "ss", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        rdr2.close();
                    }
                    // Equivalent to a do/while on moveToNext. It stops after the last header row.
                    if (!rdr1.moveToNext()) break;

                } while (true);
            }
            rdr1.close();
            //----------------------------------------------------
            //Solo lista los que tengan movimiento
            //-----------------------------------------------------
            String cQuery2 = "Select fcArtCodigo,fiArtPrese FROM ARTICULOS Order by fcArtCodigo";
            Cursor cArt = db.rawQuery(cQuery2, null);
            if (cArt.moveToFirst())
            {
                do {
                    String cCodArt = cArt.getString(0);
                    int iPress = cArt.getInt(1);
                    String cDescripcion = gestorART.leeDescripcion(cCodArt, iPress);
                    // Quantities are rounded to piDeciCan decimals before they are tested or added
                    // up.
                    float dCarga = MdShared.Redondea(buscarCargado(cCodArt, iPress), piDeciCan);
                    float dVenta = MdShared.Redondea(buscarVenta(cCodArt, iPress), piDeciCan);
                    float dStock = MdShared.Redondea(stockActual(cCodArt, iPress), piDeciCan);
                    // Only articles with some stock, load or sale are listed.
                    if ( (dStock !=0) || (dCarga != 0) || (dVenta != 0) ) {
                        // Value is the price from tariff 1 multiplied by the stock, rounded to 2
                        // decimals. Totals are rounded to 2 decimals after each addition.
                        dImporte = MdShared.Redondea(gestorART.leeTarifa(cCodArt, iPress, 1) * dStock, 2);
                        pdTOTCargas = MdShared.Redondea(pdTOTCargas + dCarga, 2);
                        pdTOTVentas = MdShared.Redondea(pdTOTVentas + dVenta, 2);
                        pdTOTStock = MdShared.Redondea(pdTOTStock + dStock, 2);
                        pdTOTImporte = MdShared.Redondea(pdTOTImporte + dImporte, 2);
                        piTOTArt++;
                        rellenaDatos(  cCodArt,iPress,cDescripcion, dCarga,dVenta,dStock,dImporte,lprimero);
                        // lprimero is true only for the first article written to the listing.
                        lprimero = false;
                    }
                    if (!cArt.moveToNext())
                        break;
                } while (true);
            }
            cArt.close();

            //-----------------------------------------------
            //Sumatorio
            //-----------------------------------------------
            piInd++;
            gestorIMP.GrabaTmp("N",  piInd, "", "", "", "", "", "", "", "","", "", "", 0.0F);
            String cTotales = "Articulos " + piTOTArt + " TOTALES: " + pdTOTCargas + " " + pdTOTVentas + " " + pdTOTStock + " " + pdTOTImporte;
            // Caps the combined totals line at 60 characters. The separate columns in the next row
            // are not cut.
            if(cTotales.length()>60){
                cTotales=cTotales.substring(0,60);
            }

            piInd++;
            gestorIMP.GrabaTmp("N",  piInd, "", cTotales, "Articulos " + piTOTArt + " TOTALES: ", String.valueOf(pdTOTCargas),
                    String.valueOf(pdTOTVentas), String.valueOf(pdTOTStock),
                    String.valueOf(pdTOTImporte), "", "", "", "",0.0F);
        }catch (Exception ex){
            Toast.makeText(getActivity(),"ss",Toast.LENGTH_SHORT).show();
        }

    }

}
