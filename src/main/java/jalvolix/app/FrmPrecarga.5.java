package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorPrecarga;
import jalvolix.beans.Articulo;
import jalvolix.beans.Precarga;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {

    private EditText etArticulo, etPrese;
    private boolean plCerrado = false;
    private Dialog customDialog = null;
    private RadioGroup rdgGrupo1;
    private RadioButton rb1, rb2, rb3;
    private RadioButton rbp1, rbp2, rbp3, rbp4, rbp5, rbp6, rbp7;
    private boolean plPatron;
    private LinearLayout lyPatron;
    private int piFoco, piMax;
    private String pcRege, pcRegeDia, pcCodArt, pcPrese;
    private float pdTamC, pdTamU;
    private Precarga oPre;
    private Articulo oArticulo, oArtEnv;
    private Button btnOKPantalla, btnOkDialogo;
    private boolean plCalMaxUV;
    private boolean plResul;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorArt gestorART;
    private GestorPrecarga gestorPRE;


    //***** Aviso
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // An empty or blank title falls back to the fixed application title. A null title throws
        // NullPointerException from trim.
        if (cTitu.trim().equals(""))
            builder.setTitle("Teradroid (Norvexa)");
        else
            builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // After the user accepts, focus goes back to the field chosen by piFoco.
                PonerFoco();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    } //***** Aviso

    //***** AvisoYN
    public boolean AvisoYN(String title, String message, Context context) {
        // make a handler that throws a runtime exception when a message is received
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        // plResul is set before the message is sent, so the value returned below is the answer of
        // the button pressed.
        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();

        try {
            // Runs a nested message loop that keeps the dialog responsive while this method
            // blocks. It only ends when the handler above throws, and that exception is swallowed
            // on purpose.
            Looper.loop();
        }
        catch(RuntimeException e2) {}
        return(plResul);
    }  //***** AvisoYN

    //***** CerrarActivity
    private void CerrarActivity(String cMensa) {
        Aviso("", cMensa);
        getActivity().finish();
    }//*****CerrarActivity

    //***** PonerFoco
    private void PonerFoco() {
        // piFoco 2 selects the presentation field. 1 and any other value select the article field.
        switch (piFoco) {
            case 1:
                etArticulo.requestFocus();
                break;
            case 2:
                etPrese.requestFocus();
                break;
            default:
                etArticulo.requestFocus();
                break;
        }
    }//***** PonerFoco

    //***** AbrirBD
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    } // fin AbrirBD


    //***** ArrasTrado
    public void ArrasTrado(boolean lOk) {
        plCerrado = lOk;
    } //***** ArrasTrado


    //***** OcultaTeclado
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        // With no focused view, only the soft input mode is changed.
        if(cur_focus!=null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    } // fin OcultaTeclado



    //***** StringToInteger
    private int StringToInteger(String cValor) {
        int iRes = 0;
        try {
            // The comma is turned into a dot before parsing as an int. So "3,5" becomes "3.5",
            // which fails and yields 0, and "12" yields 12. A null argument throws
            // NullPointerException from trim, which is not caught here.
            String cRes = cValor.trim().replace(",", ".");
            iRes = Integer.parseInt(cRes);
            return iRes;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    } //***** StringToInteger

    //***** FloatToString
    private String FloatToString(float dValor, int iDeci) {
        // %f always gives six decimals, and the comma is replaced because a decimal-comma locale
        // would break the SQL literal. Example: 3.5 in a Spanish locale gives "3,500000" and then
        // "3.500000".
        return String.format(Locale.getDefault(),"%f", dValor).replace(",", ".");
    }//***** FloatToString

    //[Genericas]
    //***** Modifica
    public void Modifica(String cArt, int iPress) {
        try {
            oPre = gestorPRE.leeLin(cArt, iPress);
            if (oPre != null) {
                // Presentation codes are passed as three-digit text, so 5 becomes "005".
                oArticulo = gestorART.leeArt(oPre.getcArti(),   String.format(Locale.getDefault(),"%03d", oPre.getiPress()), plCalMaxUV);
                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(),"%03d", oArticulo.getPrese());
                    // Every failure path shows a warning and then calls Cancelar. An exception
                    // only shows the warning.
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("0", "1", 0);
                    }
                    else {
                        Aviso("Modificación de linea", "Test Artículo erróneo");
                        Cancelar();
                    }
                }
                else {
                    Aviso("Modificación de linea", "Objeto Artículo erróneo");
                    Cancelar();
                }
            }
            else {
                Aviso("Modificación de linea", "Objeto Linea erróneo");
                Cancelar();
            }

        } catch (Exception EX) {
            Aviso("Error", EX.getMessage());
        }
    }//***** Modifica

    //***** FinDOCU
    private void FinDOCU() {
        DialogoAviso("Abandona precarga", "", "¿Confirma finalizar precarga?", true);
        // Salida runs only when plResul is true once DialogoAviso returns.
        if (plResul)
            Salida();
    } //***** FinDOCU


    //***** Salida
    private void Salida() {
        // The database is closed before its helper, and the activity is finished last.
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        getActivity().finish();
    } //***** Salida

    @Override
    public void setOnFINSubmitListener(boolean lOkey) {
    }


    //***** DialogAnu
    public void DialogAnu() {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.textView6);
        tvTitulo.setText("¿Anulamos Precarga?");
        Button BtnNo = (Button) customDialog.findViewById(R.id.btNo);
        BtnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {customDialog.dismiss();}
        });
        Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
        btnSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BorraPrecarga();
                customDialog.dismiss();
                DialogoAviso("", "Precarga anulada", "", false);
            }
        });
        customDialog.show();
    }  //***** DialogAnu


    //***** BorraPrecarga
    private void  BorraPrecarga() {
        try {
            // This removes every row of Precarga. Errors are only shown as a toast, and the caller
            // sees no failure.
            String cComm1 = "DELETE FROM Precarga";
            db.execSQL(cComm1);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        };
    } //***** BorraPrecarga


    //***** GenerarPreca
    private void  GenerarPreca() {
        pcRege = "";
        pcRegeDia = "";
        OcultaTeclado();
        // Both branches open a new dialog, and any earlier reference is dropped first.
        if (customDialog == null)
            DialogoGenera("Generar PRECARGA", "");
        else {
            customDialog = null;
            DialogoGenera("Generar PRECARGA", "");
        }
    } //***** GenerarPreca


    //***** DialogoGenera
    public void DialogoGenera(String cTitu, String cMensaje) {
        int iNum;
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_patron);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        rdgGrupo1 = (RadioGroup) customDialog.findViewById(R.id.radioGroup1);
        rdgGrupo1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                if (id == R.id.rb1)
                    lyPatron.setVisibility(View.GONE);
                else if (id == R.id.rb2)
                    lyPatron.setVisibility(View.GONE);
                else if (id == R.id.rb3)
                    lyPatron.setVisibility(View.VISIBLE);
            }
        });
        // This must stay before the setChecked calls below. Those calls fire the listener
        // registered above, and it reads lyPatron.
        lyPatron = (LinearLayout) customDialog.findViewById(R.id.lyPatron);
        lyPatron.setVisibility(View.GONE);
        rb1 = (RadioButton) customDialog.findViewById(R.id.rb1);
        rb2 = (RadioButton) customDialog.findViewById(R.id.rb2);
        rb3 = (RadioButton) customDialog.findViewById(R.id.rb3);
        rbp1 = (RadioButton) customDialog.findViewById(R.id.rbp1);
        rbp2 = (RadioButton) customDialog.findViewById(R.id.rbp2);
        rbp3 = (RadioButton) customDialog.findViewById(R.id.rbp3);
        rbp4 = (RadioButton) customDialog.findViewById(R.id.rbp4);
        rbp5 = (RadioButton) customDialog.findViewById(R.id.rbp5);
        rbp6 = (RadioButton) customDialog.findViewById(R.id.rbp6);
        rbp7 = (RadioButton) customDialog.findViewById(R.id.rbp7);
        rb1.setChecked(true);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rbp1.setChecked(false);
        rbp2.setChecked(false);
        rbp3.setChecked(false);
        rbp4.setChecked(false);
        rbp5.setChecked(false);
        rbp6.setChecked(false);
        rbp7.setChecked(false);
        plPatron = false;
        String cComm1 = "SELECT * FROM PatronTer";
        iNum = ExecuteScalar(cComm1);
        if (iNum > 0)
            plPatron = true;
        else {
            plPatron = false;
            // When PatronTer gives no rows, the pattern option cannot be chosen, so pcRege never
            // becomes "3".
            rb3.setEnabled(false);
            rb3.setTextColor(  getResources().getColor(R.color.gray));
        }
        btnOkDialogo = (Button) customDialog.findViewById(R.id.btnGenera);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pcRege = "";
                pcRegeDia = "";
                if (rb1.isChecked())
                    pcRege = "1";
                if (rb2.isChecked())
                    pcRege = "2";
                if (rb3.isChecked())
                    pcRege = "3";
                // The day pattern is read only when the pattern option is selected and patterns
                // exist. Otherwise pcRegeDia stays "".
                if ((plPatron) & pcRege.trim().equals("3")) {
                    if (rbp1.isChecked())
                        pcRegeDia = "1";
                    if (rbp2.isChecked())
                        pcRegeDia = "2";
                    if (rbp3.isChecked())
                        pcRegeDia = "3";
                    if (rbp4.isChecked())
                        pcRegeDia = "4";
                    if (rbp5.isChecked())
                        pcRegeDia = "5";
                    if (rbp6.isChecked())
                        pcRegeDia = "6";
                    if (rbp7.isChecked())
                        pcRegeDia = "7";
                }
                // The dialog is dismissed and the reference cleared before the chosen generation
                // task starts.
                customDialog.dismiss();
                customDialog = null;
                if (rb1.isChecked())
                    new PrssAutoCero().execute();
                else if (rb2.isChecked())
                    new PrssAutoVentas().execute ();
                else if (rb3.isChecked())
                    new PrssAutoPatron().execute ();
            }
        });
        Button btnCancelar = (Button) customDialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pcRege = "";
                pcRegeDia = "";
                customDialog.dismiss();
                customDialog = null;
            }
        });
        btnOKPantalla = (Button) customDialog.findViewById(R.id.btnaceptar);
        btnOKPantalla.setVisibility(View.GONE);
        customDialog.show();
    }  ///***** DialogoGenera


    // [Pre Proceso Tecla Aceptar]
    //***** fxTamC
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        float    dCmoC;
        float    dMulT    ;
        pdTamU = dSumTam;
        if (pdTamU <= 0)
            pdTamU = 1;
        // A multiplier of 0, or article type "2", counts as 1, so the division below never divides
        // by zero.
        if ((dMulti == 0) | (cTipoArt.trim().equals("2")))
            dMulT = 1;
        else
            dMulT = dMulti;
        dCmoC = dCsm / dMulT;
        // Example: dSumTam 12 and dMulti 6 give pdTamU 12 and pdTamC 2. dSumTam 0 gives pdTamU 1,
        // and then pdTamC is 1 / 6, which is still above 0.
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0)
            pdTamC = 1;
        // Type "2" articles always end with both sizes set to 1, whatever the inputs.
        if (cTipoArt.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }//***** fxTamC


    //***** leeArtEnv
    private boolean leeArtEnv(String cCodigo, String cDE) {
        try {
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oArtEnv != null;
    } //***** leeArtEnv


    //***** NumeroLinPat
    private void NumeroLinPat() {
        int iPatron ;
        piMax = 0;
        // An empty or non-numeric pcRegeDia gives pattern number 0.
        iPatron = StringToInteger (pcRegeDia);
        Cursor rdr2;
        String cQuery = "SELECT fdPattCan FROM PatronTer WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(),"%d", iPatron) +  " AND PatronTer.fcPattArt = '999999999999999'";
        rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            piMax ++;}
        while (rdr2.moveToNext());
        rdr2.close();
    } //***** NumeroLinPat


    //***** GenerarActu
    private void  GenerarActu() {
        // With the "DRT" licence, the update dialog opens only when PreEnviada returns true.
        // Otherwise only a warning is shown.
        if  (FrmStart.cshLicencia.equals("DRT")) {
            if (gestorPRE.PreEnviada()) {
                OcultaTeclado();
                if (customDialog == null)
                    DialogoActu("Actualiza PRECARGA", "");
                else {
                    customDialog = null;
                    DialogoActu("Actualiza PRECARGA", "");
                }
            }
            else
                DialogoAviso("Precarga pendiente", "", "Existe precaga pendiente de enviar", false);
        }
        else {
            OcultaTeclado();
            if (customDialog == null)
                DialogoActu("Actualiza PRECARGA", "");
            else {
                customDialog = null;
                DialogoActu("Actualiza PRECARGA", "");
            }
        }
    } //***** GenerarActu


    //***** NumeroLin
    private void  NumeroLin() {
        Cursor rdr1;
        Cursor rdr2;
        String cPedido, cSer,   cQuery;
        int iEje;
        int iCen, iTer;
        float     dNum;
        // piMax is reset first, so it ends up holding the total number of matching lines across
        // all counted headers.
        piMax = 0;
        // The padded literal must match the stored value exactly, trailing spaces included. Only
        // headers that are not cancelled are counted.
        cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";
        rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            do  {
                cPedido = rdr2.getString(0);
                iEje = rdr2.getInt(1);
                cSer = rdr2.getString(2);
                iCen= rdr2.getInt(3);
                iTer= rdr2.getInt(4);
                dNum = rdr2.getFloat(5);
                // The join with Articulos on code and presentation means only lines whose article
                // exists are counted. The key numbers are formatted into the text, while order and
                // series go in as bound parameters.
                cQuery = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fiUnd, PedidosLin.fdCANAlm, PedidosLin.fdCANBas, PedidosLin.fdCANLog, PedidosLin.fdCANCom, PedidosLin.fdCANCsm, PedidosLin.fdCan, PedidosLin.fcRecu, Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog , Articulos.fdArtCanECom , Articulos.fdArtCanECsm , Articulos.fdArtCanEPes FROM PedidosLin, Articulos WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", iEje)  + " AND PedidosLin.fcSer = ?  AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%03d", iCen)  +  " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", iTer)    +  " AND PedidosLin.fdNum = " + FloatToString(dNum, 0)   +  " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo AND PedidosLin.fiPress = Articulos.fiArtPrese" ;
                rdr1 = db.rawQuery(cQuery, new String[]{cPedido, cSer});
                if (rdr1.moveToFirst()) {
                    do     {
                        piMax = piMax + 1;
                    }
                    while (rdr1.moveToNext());
                }
                rdr1.close();
            }    while (rdr2.moveToNext());
        }
        rdr2.close();
    }  //***** NumeroLin


    public float Trunca( int numeroDecimales,   float numero) {
        int iDec = numeroDecimales ;
        float dRes;
        int iPor = 1;
        int entero;
        if ( iDec == 0)
            dRes = (int) numero;
        else{
            for(int i=0; i< iDec; i++)
                iPor*=10;
            // This truncates toward zero instead of rounding. Example: 3.14159 with 2 decimals
            // gives 314 and then 3.14. -2.567 with 1 decimal gives -25 and then -2.5. A product
            // beyond the int range is clamped to Integer.MAX_VALUE or MIN_VALUE.
            entero = (int)(numero* iPor);

            dRes  =  (float) entero / (float) iPor;
        }

        return dRes;
    }


} //****FIN FrmPrecarga
