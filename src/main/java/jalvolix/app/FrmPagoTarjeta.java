/*
 * Runs one card sale on the EcoA10 terminal and reports it to the caller. onCreate shows the
 * amount and starts the sale, and the terminal answers through the Events.Transaction callbacks,
 * which are moved to the UI thread. A completed sale returns the card, authorisation and operation
 * numbers, while an error stays on screen with its code. Leaving by button, back key or success
 * goes through Salida, which terminates the terminal first.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ecopaynet.ecoa10.EcoA10;
import com.ecopaynet.ecoa10.Events;
import com.ecopaynet.ecoa10.TransactionResult;

import jalvolix.beans.MdShared;

/**
 * Cobro con tarjeta en el terminal EcoA10 ya inicializado por FrmDesglosePago. Extras:
 * TRANSACTION_TYPE ("SALE") y AMOUNT (centimos). Aceptado devuelve RESULT_OK con los datos de la
 * tarjeta en "datostarje"; el terminal se libera al acabar.
 */
public class FrmPagoTarjeta extends Activity implements Events.Transaction {

    private TextView tvImporte, tvEstado;
    private Button btnSalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_pagotarjeta);
        setTitle("Pago con tarjeta");
        tvImporte = (TextView) findViewById(R.id.tvImporte);
        tvEstado = (TextView) findViewById(R.id.tvEstado);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida(RESULT_CANCELED, null);
            }
        });

        Bundle bundle = getIntent().getExtras();
        String cTipo = bundle.getString("TRANSACTION_TYPE");
        String cImporte = bundle.getString("AMOUNT");
        // AMOUNT is in cents, so 1250 is shown as 12.5 formatted to two decimals; the string
        // itself goes to the terminal unchanged.
        tvImporte.setText(MdShared.fFormataVer(MdShared.StringToFloat(cImporte) / 100f, 2) + " EUR");
        // Set before the sale starts, so any finish without a later result reports cancellation.
        setResult(RESULT_CANCELED);
        if ("SALE".equals(cTipo)) {
            EcoA10.sale(cImporte, this);
        } else {
            tvEstado.setText("Operacion no admitida: " + cTipo);
            EcoA10.terminate();
        }
    }

    @Override
    public void onTransactionComplete(final TransactionResult result) {
        // The callback body touches views and finishes the activity, so runOnUiThread runs it on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("datostarje", "TARJ " + result.cardNumber + " AUT " + result.authorizationCode
                        + " OP " + result.operationNumber);
                Salida(RESULT_OK, data);
            }
        });
    }

    @Override
    public void onTransactionError(final com.ecopaynet.ecoa10.Error error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvEstado.setText("Cobro no realizado: " + error.getCode() + " - " + error.getMessage());
                // The screen stays open showing the error; the user leaves with Salir, which
                // returns RESULT_CANCELED.
                EcoA10.terminate();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Salida(RESULT_CANCELED, null);
    }

    private void Salida(int iResul, Intent data) {
        EcoA10.terminate();
        setResult(iResul, data);
        finish();
    }
}
