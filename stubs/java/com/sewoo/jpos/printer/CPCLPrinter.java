package com.sewoo.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.sewoo.port.android.BluetoothPort;

import java.io.IOException;
import java.nio.charset.Charset;

/** Stand-in for the Sewoo SDK's CPCL printer: writes CPCL commands to the connected BluetoothPort. */
public class CPCLPrinter {

    private static final String[] MEDIOS = {"JOURNAL", "GAP-SENSE", "BAR-SENSE"};
    private static final Charset TEXTO = Charset.forName("ISO-8859-1");

    private void escribir(String comando) throws IOException {
        BluetoothPort.getInstance().escribir((comando + "\r\n").getBytes(TEXTO));
    }

    public void setForm(int offset, int resolutionX, int resolutionY, int height, int quantity) throws IOException {
        escribir("! " + offset + " " + resolutionX + " " + resolutionY + " " + height + " " + quantity);
    }

    public void setMedia(int mediaType) throws IOException {
        escribir(mediaType >= 0 && mediaType < MEDIOS.length ? MEDIOS[mediaType] : MEDIOS[0]);
    }

    /** The image file as a CPCL EG graphic in hex at x, y; dark pixels print. */
    public void printBitmap(String path, int x, int y) throws IOException {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) {
            throw new IOException("No image " + path);
        }
        int bytesFila = (bmp.getWidth() + 7) / 8;
        StringBuilder sb = new StringBuilder("EG " + bytesFila + " " + bmp.getHeight() + " " + x + " " + y + " ");
        for (int fila = 0; fila < bmp.getHeight(); fila++) {
            for (int b = 0; b < bytesFila; b++) {
                int valor = 0;
                for (int bit = 0; bit < 8 && b * 8 + bit < bmp.getWidth(); bit++) {
                    int p = bmp.getPixel(b * 8 + bit, fila);
                    if ((Color.red(p) + Color.green(p) + Color.blue(p)) / 3 < 128) valor |= 0x80 >> bit;
                }
                sb.append(String.format("%02X", valor));
            }
        }
        escribir(sb.toString());
    }

    public void printForm() throws IOException {
        escribir("PRINT");
    }
}
