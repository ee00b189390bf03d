package com.sewoo.jpos.printer;

import com.sewoo.port.android.BluetoothPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/** Stand-in for the Sewoo SDK's ESC/POS printer: writes ESC/POS bytes to the connected BluetoothPort. */
public class ESCPOSPrinter {

    private static final Charset TEXTO = Charset.forName("ISO-8859-1");

    public void printNormal(String data) throws IOException {
        BluetoothPort.getInstance().escribir(data.getBytes(TEXTO));
    }

    /** Alignment as ESC a, attribute as the print mode ESC !, size as GS !; reset after the text. */
    public void printText(String data, int alignment, int attribute, int textSize) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] {0x1B, 'a', (byte) alignment, 0x1B, '!', (byte) attribute, 0x1D, '!', (byte) textSize});
        b.write(data.getBytes(TEXTO));
        b.write(new byte[] {0x1B, 'a', 0, 0x1B, '!', 0, 0x1D, '!', 0});
        BluetoothPort.getInstance().escribir(b.toByteArray());
    }

    public void lineFeed(int lines) throws IOException {
        BluetoothPort.getInstance().escribir(new byte[] {0x1B, 'd', (byte) lines});
    }

    public void cutPaper() throws IOException {
        BluetoothPort.getInstance().escribir(new byte[] {0x1D, 'V', 66, 0});
    }
}
