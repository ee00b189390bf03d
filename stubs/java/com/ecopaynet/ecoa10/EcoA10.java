package com.ecopaynet.ecoa10;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EcoA10 card-terminal SDK (a device no registry serves). initialize() answers
 * on another thread through the callbacks: a log line, then onInitializationComplete, or
 * onInitializationError when there is no device. The terminal's Information names a test
 * commerce in euros. sale() accepts a positive amount on an initialised terminal, with the next
 * operation number.
 */
public final class EcoA10 {

    private static Environment entorno = Environment.TEST;
    private static Information informacion;
    private static int operaciones;

    private EcoA10() {
    }

    public static void setEnvironment(Environment environment) {
        entorno = environment;
    }

    public static void initialize(final Device device, final Events.Initialization events, final Events.Log log) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (device == null) {
                    log.onNewMessageLogged(LogLevel.ERROR, "No device");
                    events.onInitializationError(new Error(1, "No device"));
                    return;
                }
                // No terminal is contacted: any non-null device counts as connected, and the
                // commerce details below are fixed, not read from a device.
                log.onNewMessageLogged(LogLevel.INFO, "Connected to " + device.getType() + " " + device.getName());
                Information info = new Information();
                info.environment = entorno;
                info.commerceName = "TEST COMMERCE";
                info.commerceAddress = "";
                info.commerceNumber = "0";
                info.commerceCurrency = new Currency("EUR");
                informacion = info;
                events.onInitializationComplete();
            }
        }).start();
    }

    /** A sale of amount (hundredths, as text); answers on another thread through events. */
    public static void sale(final String amount, final Events.Transaction events) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (informacion == null) {
                    events.onTransactionError(new Error(2, "Not initialized"));
                    return;
                }
                long importe;
                try {
                    importe = Long.parseLong(amount);
                } catch (NumberFormatException e) {
                    importe = 0;
                }
                if (importe <= 0) {
                    events.onTransactionError(new Error(3, "Invalid amount"));
                    return;
                }
                // No card is read: each positive amount is approved with a fixed masked card
                // number and the operation number, padded to six digits, as authorization code
                // (000007 for the seventh sale).
                TransactionResult result = new TransactionResult();
                synchronized (EcoA10.class) {
                    result.operationNumber = ++operaciones;
                }
                result.amount = String.valueOf(importe);
                result.cardNumber = "************0000";
                result.authorizationCode = String.format("%06d", result.operationNumber);
                events.onTransactionComplete(result);
            }
        }).start();
    }

    public static Information getInformation() {
        return informacion;
    }

    public static void terminate() {
        informacion = null;
    }

    public static List<Device> getBluetoothPairedDevices() {
        List<Device> lista = new ArrayList<Device>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                lista.add(new DeviceBluetooth(d.getName(), d.getAddress()));
            }
        }
        return lista;
    }
}
