package jalvolix.uti;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import jalvolix.app.R;
import jalvolix.beans.ArtiDat;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

/**
 * Line price dialogs for an article. One converts between the price without VAT and the price with
 * VAT. The other picks the price from the article's tariffs or from the last sale.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    /**
     * Decimals used to format prices.
     */
    public int piDeciPre;
    /**
     * Decimals used to format quantities.
     */
    public int piDeciCan;
    public String pcShLicencia;
    public String pcGesCAM;
    public String pcUsuVAR;
    public String pcAgeVar;
    public SQLiteDatabase db;

    public PedidosCab oPedidosCab;
    public ArtiDat oArtiDat;
    public Articulo oArticulo;
    public General oGeneral;

    private EditText etPrec;

    private boolean plTumbado;
    private boolean plDispoGrande;

    private EditText etWWPrecio, etWWII;


    private boolean plYaPrecio = false;
    private boolean plSwPri;
    private String pcOpci;
    private float pdCanUlt;
    private String pcFecUlt;
    //PARA PRECIO II--------------------------------
    private RadioGroup rdgGrupo;
    private LinearLayout lyCoste;
    private TextView lblPre1, lblPre2;
    private RadioButton rb1, rb2, rb3, rb4, rb5, rb6, rb7, rb8, rb9, rb10;
    private Button btnOkDialogo;
    private Dialog customDialog = null;

    private boolean plAgePreU;
    private boolean plAgePreC;
    private boolean plAgeTar1;
    private boolean plAgeTar2;
    private boolean plAgeTar3;
    private boolean plAgeTar4;
    private boolean plAgeTar5;
    private boolean plAgeTar6;

    //interfaz del escuchador de este dialogo
    public interface onSubmitListener {
        void setOnSubmitListener(String cCodigo, PedidosLin oLin, boolean bNuevo, boolean bPrecios);
    }

    //Dialogo para calcular el precio sin IVA a partir del precio con IVA y al reves
    public void DialogoII() {
        // instancio el Dialog con el estilo
        customDialog = new Dialog(this.getActivity(), R.style.Theme_Dialog_Translucent);
        // desactivo el ttulo por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // no permite cancelar el Dialog con la tecla BACK o tocando fuera
        customDialog.setCancelable(false);
        // Indico el layout a mostrar para el dialog
        customDialog.setContentView(R.layout.dialogo_cantidad);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitu);
        TextView tvTitu2 = customDialog.findViewById(R.id.tvTitu2);
        LinearLayout lyCan1 = customDialog.findViewById(R.id.lyCan1);
        LinearLayout lyCan2 = customDialog.findViewById(R.id.lyCan2);
        LinearLayout lyPrecio = customDialog.findViewById(R.id.lyPrecioII);

        lyCan1.setVisibility(View.GONE);
        lyCan2.setVisibility(View.GONE);
        lyPrecio.setVisibility(View.VISIBLE);
        etWWPrecio = customDialog.findViewById(R.id.editPrecio);
        etWWII = customDialog.findViewById(R.id.editPrecioII);

        tvTitu.setText("Calculo de precios I.I");
        tvTitu2.setText("Cantidad");

        etWWPrecio.setText(fFormataVer(0, piDeciPre));
        etWWII.setText(fFormataVer(0, piDeciPre));

        //PRECIO FOCUS/KEYPRESS
        etWWPrecio.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                //teclado
                if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return false; //continue the key event
                }
                if (i != KeyEvent.KEYCODE_ENTER || etWWPrecio.getText().toString().trim().equals("")) {
                    return false;
                }
                //PRECIO
                etWWII.setText(fFormataVer(CalculaPreGas(etWWPrecio.getText().toString(), ""), piDeciPre));
                return true;
            }
        });
        etWWPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // On a small device in landscape, input type 0 keeps the soft keyboard from
                    // opening. Otherwise the phone keypad is requested.
                    if (!plDispoGrande && plTumbado) {
                        etWWPrecio.setInputType(0);
                    } else {
                        etWWPrecio.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    plSwPri = true;
                }
            }
        });
        etWWPrecio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable altertaxt) {
                String mm;
                //CUANDO PULSE #
                if (etWWPrecio.getText().toString().trim().length() > 0) {
                    // The phone-style keypad is used for input, so '#' is turned into the decimal
                    // point. The setText below fires this watcher again, but the last character is
                    // then '.', so it does not loop.
                    if ((etWWPrecio.getText().toString().charAt(altertaxt.length() - 1)) == '#') {
                        mm = altertaxt.toString().substring(0, altertaxt.length() - 1) + ".";
                        etWWPrecio.setText(mm);
                        etWWPrecio.setSelection(etWWPrecio.length());
                    }
                }
            }
        });
        //PRECIO CON IVA FOCUS/KEYPRESS
        etWWII.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                //teclado
                if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return false; //continue the key event
                }
                if (i != KeyEvent.KEYCODE_ENTER || etWWII.getText().toString().trim().equals("")) {
                    return false;
                }
                //PRECIO
                etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString()), piDeciPre));
                return true;
            }
        });
        etWWII.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (!plDispoGrande && plTumbado) {
                        etWWII.setInputType(0);
                    } else {
                        etWWII.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    plSwPri = true;
                }
            }
        });
        etWWII.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable altertaxt) {
                String mm;
                //CUANDO PULSE #
                if (etWWII.getText().toString().trim().length() > 0) {
                    if ((etWWII.getText().toString().charAt(altertaxt.length() - 1)) == '#') {
                        mm = altertaxt.toString().substring(0, altertaxt.length() - 1) + ".";
                        etWWII.setText(mm);
                        etWWII.setSelection(etWWII.length());
                    }
                }
            }
        });

        Button btnCancelar = customDialog.findViewById(R.id.btNo);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // plYaPrecio is reset to false on every path that closes a dialog.
                plYaPrecio = false;
                customDialog.dismiss();
            }
        });

        Button btnSi = customDialog.findViewById(R.id.btSi);
        btnSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the net field is zero but the gross field holds a non-zero number, the net
                // price is derived first. This way, typing only the gross price still sets the
                // line price. A non-zero net value is kept as typed.
                if (MdShared.isNumerico(etWWPrecio.getText().toString().trim(), oGeneral.getDeciPre())) {
                    if (StringTofloat(etWWPrecio.getText().toString().trim()) == 0) {
                        if (MdShared.isNumerico(etWWII.getText().toString().trim(), oGeneral.getDeciPre())) {
                            if (StringTofloat(etWWII.getText().toString().trim()) != 0) {
                                etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString()), piDeciPre));
                            }
                        }
                    }
                }
                plYaPrecio = false;
                ValidaPreII();
                customDialog.dismiss();
            }
        });

        etWWII.requestFocus();
        customDialog.show();
    }

    /**
     * Copies the net price into etPrec. A blank, non-numeric or zero value leaves etPrec as it
     * was.
     */
    private void ValidaPreII() {
        String cPim = etWWPrecio.getText().toString().trim();
        if (!cPim.trim().equals("")) {
            if (MdShared.isNumerico(cPim.trim(), oGeneral.getDeciPre())) {
                float dValor = StringTofloat(cPim);
                if (dValor == 0)
                    return;
                etPrec.setText(fFormataVer(dValor, piDeciPre));
            }
        }
    }

    //PRECIO FINAL CON IVA ENTRADA (PVP-PUBLICO)
    public float CalculaPreGas(String cPim, String cPiv) {
        float dRes = 0;
        float dIva = 0;
        float dValor;
        try {
            // The loop keeps overwriting dIva, so the rate used is the one from the last row the
            // cursor returns. If the query fails, the rate stays 0 and both directions return the
            // typed price unchanged.
            String cQuery = "SELECT * FROM Ivas WHERE fiIvaCod = " + oArticulo.getTiva() + " ORDER BY Ivas.fcIvaFec DESC";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    dIva = rdr.getFloat(1);
                } while (rdr.moveToNext());
            }
            rdr.close();

        } catch (Exception e) {
            dIva = 0;
        }
        try {
            // cPim takes precedence. cPiv is read only when cPim is blank. A blank, non-numeric or
            // zero input returns 0.
            if (!cPim.trim().equals("")) {
                if (MdShared.isNumerico(cPim.trim(), oGeneral.getDeciPre())) {
                    dValor = StringTofloat(cPim);
                    if (dValor == 0)
                        dRes = 0;
                    else {
                        // Net to gross: the tax part is rounded before it is added. For example,
                        // with a rate of 21 and 2 decimals, 10.00 * 21 / 100 = 2.10, giving 12.10.
                        dRes = MdShared.bMultiplica(dValor, dIva);
                        dRes = MdShared.bDivisionD(dRes, (float) 100, piDeciPre);
                        dRes = dValor + MdShared.Redondea(dRes, piDeciPre);
                    }
                }
            } else {
                if (cPiv.trim().equals(""))
                    dRes = 0;
                else {
                    if (MdShared.isNumerico(cPiv.trim(), oGeneral.getDeciPre())) {
                        dValor = StringTofloat(cPiv);
                        if (dValor == 0)
                            dRes = 0;
                        else {
                            // Gross to net: the divisor is rounded to 2 decimals whatever
                            // piDeciPre is. For example, with a rate of 21, 12.10 / 1.21 = 10.00,
                            // the tax part is 12.10 - 10.00 = 2.10, and the result is 12.10 - 2.10
                            // = 10.00.
                            dRes = MdShared.bDivisionD((float) dIva + 100, (float) 100, 2);
                            dRes = MdShared.bDivisionD((float) dValor, dRes, oGeneral.getDeciPre());
                            dRes = dValor - MdShared.Redondea(dRes, oGeneral.getDeciPre());
                            dValor = MdShared.Redondea(dValor - dRes, oGeneral.getDeciPre());
                            dRes = dValor;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return dRes;
    }

    private float IvaArti(int iTipoIva) {
        float dIva = 0;

        return dIva;
    }

    /**
     * Any dialog still held in customDialog is dismissed first, so only one of these dialogs is on
     * screen at a time.
     */
    public void DialogoPrecios(String cTitu, String cMensaje) {
        if (customDialog != null) {
            customDialog.dismiss();
        }
        customDialog = new Dialog(this.getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_precios);
        LinearLayout lyUlt = customDialog.findViewById(R.id.lyult);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        rdgGrupo = customDialog.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int chkId) {
            }
        });
        lyCoste = customDialog.findViewById(R.id.lyCoste);
        lyCoste.setVisibility(View.GONE);
        rb1 = (RadioButton) customDialog.findViewById(R.id.rb1);
        rb2 = (RadioButton) customDialog.findViewById(R.id.rb2);
        rb3 = (RadioButton) customDialog.findViewById(R.id.rb3);
        rb4 = (RadioButton) customDialog.findViewById(R.id.rb4);
        rb5 = (RadioButton) customDialog.findViewById(R.id.rb5);
        rb6 = (RadioButton) customDialog.findViewById(R.id.rb6);
        rb7 = (RadioButton) customDialog.findViewById(R.id.rb7);
        rb8 = (RadioButton) customDialog.findViewById(R.id.rb8);
        rb9 = (RadioButton) customDialog.findViewById(R.id.rb9);
        rb10 = (RadioButton) customDialog.findViewById(R.id.rb10);
        lblPre1 = (TextView) customDialog.findViewById(R.id.tvUltFec);
        lblPre2 = (TextView) customDialog.findViewById(R.id.tvUltCant);
        rb1.setText("(Tarifa-1)   " + fFormataVer(oArticulo.getTar1(), piDeciPre));
        rb2.setText("(Tarifa-2)   " + fFormataVer(oArticulo.getTar2(), piDeciPre));
        rb3.setText("(Tarifa-3)   " + fFormataVer(oArticulo.getTar3(), piDeciPre));
        rb4.setText("(Tarifa-4)   " + fFormataVer(oArticulo.getTar4(), piDeciPre));
        rb5.setText("(Tarifa-5)   " + fFormataVer(oArticulo.getTar5(), piDeciPre));
        rb6.setText("(Tarifa-6)   " + fFormataVer(oArticulo.getTar6(), piDeciPre));
        rb7.setText("(Ultima Venta) " + fFormataVer(PreUltimo(), piDeciPre));
        if (pcFecUlt != null) {
            lyUlt.setVisibility(View.VISIBLE);
            // pcFecUlt must have at least 8 characters in YYYYMMDD order. It is shown as
            // DD/MM/YYYY.
            lblPre1.setText(pcFecUlt.substring(6, 8) + "/" + pcFecUlt.substring(4, 6) + "/" + pcFecUlt.substring(0, 4));
            lblPre2.setText("Cantidad " + fFormataVer(pdCanUlt, piDeciCan));
        } else {
            lyUlt.setVisibility(View.GONE);
        }
        // The last-purchase and cost prices are shown disabled, so they can be read but not
        // chosen.
        if (plAgePreU && oArtiDat != null) {
            rb8.setText("(Ultima Compra) " + fFormataVer(oArtiDat.getdPreU(), piDeciPre));
            rb8.setEnabled(false);
        } else {
            rb8.setVisibility(View.GONE);
        }
        // The cost option is also hidden when the licence is "CHC".
        if (plAgePreC && oArtiDat != null && !pcShLicencia.trim().equals("CHC")) {
            rb9.setText("(Coste) " + fFormataVer(oArtiDat.getdPreC(), piDeciPre));
            rb9.setEnabled(false);
        } else {
            rb9.setVisibility(View.GONE);
        }
        // pcAgeVar must have at least 43 characters, or substring throws.
        if (pcAgeVar.substring(42, 42 + 1).equals("1") && oArtiDat != null) {
            rb10.setVisibility(View.VISIBLE);
            rb10.setText("(Proveedor) " + fFormataVer(oArtiDat.getdPreP(), piDeciPre));
        } else {
            rb10.setVisibility(View.GONE);
        }
        //PROCESO PARA MOSTRAR OPCIONES DE TARIFAS
        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
        rb5.setChecked(false);
        rb6.setChecked(false);
        rb7.setChecked(false);
        rb8.setChecked(false);
        rb9.setChecked(false);
        rb10.setChecked(false);
        //PRESELECICONAR
        if (oPedidosCab.getTari() == 1)
            rb1.setChecked(true);
        if (oPedidosCab.getTari() == 2)
            rb2.setChecked(true);
        if (oPedidosCab.getTari() == 3)
            rb3.setChecked(true);
        if (oPedidosCab.getTari() == 4)
            rb4.setChecked(true);
        if (oPedidosCab.getTari() == 5)
            rb5.setChecked(true);
        if (oPedidosCab.getTari() == 6)
            rb6.setChecked(true);
        //PROCESO PARA SABER QUE TARIFAS SE PUEDEN UTILIZAR
        //ESTA A 0 SI NO LA TIENE EL ARTICULO
        if (oArticulo.getTar1() == 0)
            rb1.setEnabled(false);
        if (oArticulo.getTar2() == 0)
            rb2.setEnabled(false);
        if (oArticulo.getTar3() == 0)
            rb3.setEnabled(false);
        if (oArticulo.getTar4() == 0)
            rb4.setEnabled(false);
        if (oArticulo.getTar5() == 0)
            rb5.setEnabled(false);
        if (oArticulo.getTar6() == 0)
            rb6.setEnabled(false);
        if (PreUltimo() == 0)
            rb7.setEnabled(false);
        //QUITAR SI PARAMETROS NO AUTORIZA USAR CUALQUIER TARIFA
        if (!plAgeTar1)
            rb1.setVisibility(View.GONE);
        if (!plAgeTar2)
            rb2.setVisibility(View.GONE);
        if (!plAgeTar3)
            rb3.setVisibility(View.GONE);
        if (!plAgeTar4)
            rb4.setVisibility(View.GONE);
        if (!plAgeTar5)
            rb5.setVisibility(View.GONE);
        if (!plAgeTar6)
            rb6.setVisibility(View.GONE);

        btnOkDialogo = customDialog.findViewById(R.id.btnaceptar);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
//PROCESO PARA SABER QUE TARIFA DESE TIENE EN CUENTA 
                plYaPrecio = false;
                // Only options 1 to 7 set pcOpci. With none of them checked, pcOpci keeps its
                // previous value.
                if (rb1.isChecked())
                    pcOpci = "1";
                if (rb2.isChecked())
                    pcOpci = "2";
                if (rb3.isChecked())
                    pcOpci = "3";
                if (rb4.isChecked())
                    pcOpci = "4";
                if (rb5.isChecked())
                    pcOpci = "5";
                if (rb6.isChecked())
                    pcOpci = "6";
                if (rb7.isChecked())
                    pcOpci = "7";
                customDialog.dismiss();
                // customDialog is cleared before PreciosII, so a later DialogoPrecios does not
                // dismiss this dialog again.
                customDialog = null;
                PreciosII();
            }
        });
        // When the price field is locked, the dialog is read-only: nothing can be picked, and the
        // OK button is hidden.
        if (!etPrec.isEnabled()) {
            rb1.setEnabled(false);
            rb2.setEnabled(false);
            rb3.setEnabled(false);
            rb4.setEnabled(false);
            rb5.setEnabled(false);
            rb6.setEnabled(false);
            rb7.setEnabled(false);
            rb8.setEnabled(false);
            rb9.setEnabled(false);
            rb10.setEnabled(false);
            btnOkDialogo.setVisibility(View.GONE);
        }

        Button btncli = customDialog.findViewById(R.id.btncancelar);
        btncli.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "0" makes PreciosII leave the price as it is.
                pcOpci = "0";
                customDialog.dismiss();
                customDialog = null;
                PreciosII();
                plYaPrecio = false;
            }
        });
        Button btnCos = customDialog.findViewById(R.id.btncoste);
        btnCos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog = null;
                plYaPrecio = false;
            }
        });
        customDialog.show();
    }

    private void PreciosII() {
        try {
            float dPre = 0;
            //PROCESO PARA SELECCIONAR PRECIO EN FUNCION DE LA TARIFA SELECCIONADA
            if (!pcGesCAM.substring(1, 1 + 1).trim().equals("0") || pcUsuVAR.substring(32, 32 + 1).trim().equals("1")) {
                if (pcOpci.trim().equals("1"))
                    dPre = oArticulo.getTar1();
                else if (pcOpci.trim().equals("2"))
                    dPre = oArticulo.getTar2();
                else if (pcOpci.trim().equals("3"))
                    dPre = oArticulo.getTar3();
                else if (pcOpci.trim().equals("4"))
                    dPre = oArticulo.getTar4();
                else if (pcOpci.trim().equals("5"))
                    dPre = oArticulo.getTar5();
                else if (pcOpci.trim().equals("6"))
                    dPre = oArticulo.getTar6();
                else if (pcOpci.trim().equals("7"))
                    dPre = PreUltimo();
                // Any value other than "0" writes a price and runs ValidaLinea. A value outside
                // "1" to "7" writes 0.
                if (!pcOpci.trim().equals("0")) {
                    etPrec.setText(fFormataVer(dPre, piDeciPre));
                    ValidaLinea();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PreciosII() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
