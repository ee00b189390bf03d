package com.ecopaynet.ecoa10;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EcoA10 card-terminal SDK (a device no registry serves). initialize() answers
 * on another thread through the callbacks: a log line, then onInitializationComplete, or
 * onInitializationError when there is no device. The terminal's Information names a test
 * commerce in euros.
 */
public final class EcoA10 {

    private static Environment entorno = Environment.TEST;
    private static Information informacion;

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
