/*
 * Unlike the ePOS2 SDK, nothing here reaches a printer: the constructor ignores series, language
 * and context, and the connect and sendData timeouts are ignored.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Stand-in for the Epson ePOS2 SDK's Printer (a device SDK no registry serves). The add* calls
 * build ESC/POS bytes in a command buffer; sendData appends them to the file
 * <java.io.tmpdir>/impresora/<address>.prn of the printer given to connect ("BT:<mac>"), then
 * calls the ReceiveListener on another thread with code 0 (success).
 */
public class Printer {

    public static final int PARAM_DEFAULT = -2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;

    private static final int CODE_SUCCESS = 0;
    private static final int ERR_ILLEGAL = 5;
    private static final Charset TEXTO = Charset.forName("ISO-8859-1");

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ReceiveListener listener;
    private File destino;
    private int trabajos;

    public Printer(int series, int lang, Context context) {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        int dosPuntos = target == null ? -1 : target.indexOf(':');
        if (dosPuntos < 0 || dosPuntos == target.length() - 1) {
            throw new Epos2Exception(ERR_ILLEGAL);
        }
        File carpeta = new File(System.getProperty("java.io.tmpdir"), "impresora");
        carpeta.mkdirs();
        // Any text before the first colon is taken as the type, where the SDK connects by type;
        // "BT:00:11:22:33:44:55" gives the file 00_11_22_33_44_55.prn.
        destino = new File(carpeta, target.substring(dosPuntos + 1).replace(':', '_') + ".prn");
    }

    public void disconnect() throws Epos2Exception {
        destino = null;
    }

    public void clearCommandBuffer() {
        buffer.reset();
    }

    public void addTextAlign(int align) {
        buffer.write(new byte[] {0x1B, 'a', (byte) align}, 0, 3);
    }

    public void addTextFont(int font) {
        buffer.write(new byte[] {0x1B, 'M', (byte) font}, 0, 3);
    }

    public void addText(String data) {
        byte[] b = data.getBytes(TEXTO);
        buffer.write(b, 0, b.length);
    }

    public void addFeedLine(int line) {
        buffer.write(new byte[] {0x1B, 'd', (byte) line}, 0, 3);
    }

    public void addCut(int type) {
        buffer.write(new byte[] {0x1D, 'V', (byte) (type == 1 ? 66 : 65), 0}, 0, 4);
    }

    /** The area x, y, width, height of the bitmap as a 1-bit raster (GS v 0); dark pixels print. */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                         int halftone, double brightness, int compress) {
        // Unlike the SDK, color, mode, halftone, brightness and compress are ignored: a pixel
        // prints only when its alpha exceeds 127 and its mean of red, green and blue is below 128.
        int bytesFila = (width + 7) / 8;
        buffer.write(new byte[] {0x1D, 'v', '0', 0, (byte) bytesFila, (byte) (bytesFila >> 8),
                (byte) height, (byte) (height >> 8)}, 0, 8);
        for (int fila = 0; fila < height; fila++) {
            for (int b = 0; b < bytesFila; b++) {
                int valor = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int col = b * 8 + bit;
                    if (col < width) {
                        int p = data.getPixel(x + col, y + fila);
                        int luz = (Color.red(p) + Color.green(p) + Color.blue(p)) / 3;
                        if (Color.alpha(p) > 127 && luz < 128) valor |= 0x80 >> bit;
                    }
                }
                buffer.write(valor);
            }
        }
    }

    public void sendData(int timeout) throws Epos2Exception {
        if (destino == null) {
            throw new Epos2Exception(ERR_ILLEGAL);
        }
        try {
            FileOutputStream fos = new FileOutputStream(destino, true);
            buffer.writeTo(fos);
            fos.close();
        } catch (IOException e) {
            throw new Epos2Exception(ERR_ILLEGAL);
        }
        final String trabajo = String.valueOf(++trabajos);
        final ReceiveListener l = listener;
        if (l != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    l.onPtrReceive(Printer.this, CODE_SUCCESS, new PrinterStatusInfo(), trabajo);
                }
            }).start();
        }
    }
}
