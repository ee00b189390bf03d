package com.sewoo.port.android;

import android.bluetooth.BluetoothDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Sewoo SDK's Bluetooth port (a device SDK no registry serves). connect() opens
 * the file <java.io.tmpdir>/impresora/<address>.prn for appending; the Sewoo printers write their
 * ESC/POS and CPCL bytes there until disconnect().
 */
public class BluetoothPort {

    private static final BluetoothPort instancia = new BluetoothPort();

    private OutputStream salida;

    private BluetoothPort() {
    }

    public static BluetoothPort getInstance() {
        return instancia;
    }

    public synchronized void connect(BluetoothDevice device) throws IOException {
        disconnect();
        File carpeta = new File(System.getProperty("java.io.tmpdir"), "impresora");
        carpeta.mkdirs();
        salida = new FileOutputStream(new File(carpeta, device.getAddress().replace(':', '_') + ".prn"), true);
    }

    public synchronized void disconnect() throws IOException {
        if (salida != null) {
            salida.close();
            salida = null;
        }
    }

    public synchronized void escribir(byte[] datos) throws IOException {
        if (salida == null) {
            throw new IOException("Bluetooth port not connected");
        }
        salida.write(datos);
        salida.flush();
    }
}
