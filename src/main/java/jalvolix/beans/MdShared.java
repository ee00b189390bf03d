package jalvolix.beans;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Funciones comunes: relleno de texto, formato y redondeo de numeros, aritmetica decimal, nombres
 * de los ficheros de intercambio y de las carpetas de la base de datos, y ayudas de botones.
 */
public final class MdShared {

    // Espacio de nombres y accion SOAP del servicio de la oficina (el servicio local usa los mismos).
    public static final String NAMESPACE = "urn:jalvolix";
    public static final String SOAP_ACTION = "urn:jalvolix/";
    // Version de la base de datos: FrmStart la compara con GENERAL.fcVersion y la usa en ComprobarVersion.
    public static final String cshVersion = "5.0";
    // Se anade a la URL de geocodificacion; no lleva una clave real.
    public static final String API_GEOLOCALIZA = "&key=SIN_CLAVE";

    private static final String cConAcento = "\u00d1\u00f1\u00e7\u00c7\u00b4'\u00e1\u00e0\u00e9\u00e8\u00ed\u00ec\u00f3\u00f2\u00fa\u00f9\u00c1\u00c0\u00c9\u00c8\u00cd\u00cc\u00d3\u00d2\u00da\u00d9\u00a6";
    private static final String cSinAcento = "NNcc-.aaeeiioouuAAEEIIOOUUa";

    private MdShared() {
    }

    /**
     * Hands a call made off the UI thread to that thread: true when it was handed on, and the
     * caller then returns; on the UI thread it is false and the caller goes on.
     */
    public static boolean PasaAlHiloUI(Activity oActividad, Runnable oLlamada) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        oActividad.runOnUiThread(oLlamada);
        return true;
    }

    // [Texto]

    public static String Repite(String cTexto, int iVeces) {
        StringBuilder cRes = new StringBuilder();
        for (int i = 0; i < iVeces; i++) {
            cRes.append(cTexto);
        }
        return cRes.toString();
    }

    /** Alinea a la izquierda en iLong posiciones: rellena con blancos por la derecha; no corta. */
    public static String RPAD(String cTexto, int iLong) {
        if (cTexto == null) cTexto = "";
        if (cTexto.length() >= iLong) return cTexto;
        return cTexto + Repite(" ", iLong - cTexto.length());
    }

    /** Alinea a la derecha en iLong posiciones: rellena con blancos por la izquierda o corta. */
    public static String LPAD(String cTexto, int iLong) {
        if (cTexto == null) cTexto = "";
        if (cTexto.length() >= iLong) return cTexto.substring(0, Math.max(iLong, 0));
        return Repite(" ", iLong - cTexto.length()) + cTexto;
    }

    /** Lote tal como se guarda en la base de datos: sin blancos y alineado a la derecha. */
    public static String LoteBD(String cLote, int iLong) {
        return LPAD(cLote.trim(), iLong);
    }

    /** Quita acentos, enes y cedillas del texto que se envia a la oficina. */
    public static String Filtro(String cDato) {
        StringBuilder cRes = new StringBuilder();
        for (int i = 0; i < cDato.length(); i++) {
            char cLetra = cDato.charAt(i);
            int iPos = cConAcento.indexOf(cLetra);
            cRes.append(iPos >= 0 ? cSinAcento.charAt(iPos) : cLetra);
        }
        return cRes.toString();
    }

    /** Logico del servicio web ("true"/"false") como "1"/"0". */
    public static String fxLOGSTR2(String cValor) {
        String cDato = cValor.trim();
        return (cDato.equalsIgnoreCase("true") || cDato.equals("1")) ? "1" : "0";
    }

    public static String getFechaActual() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    }

    // [Numeros]

    /** Texto con iDeci decimales (0 a 6; otro valor, sin decimales), sin separador de miles. */
    public static String fFormataVer(float dNume, int iDeci) {
        String cFormato = "#####0";
        if (iDeci > 0 && iDeci <= 6) cFormato = cFormato + "." + Repite("0", iDeci);
        return new DecimalFormat(cFormato).format(dNume);
    }

    /** Numero para una sentencia SQL: seis decimales y punto decimal (iDeci no se usa). */
    public static String FloatToString(float dValor, int iDeci) {
        return String.format(Locale.ROOT, "%f", dValor);
    }

    /** Numero para una sentencia SQL con iDeci decimales y punto decimal. */
    public static String floatToString(float dValor, int iDeci) {
        return String.format(Locale.ROOT, "%." + iDeci + "f", dValor);
    }

    /** Numero del fichero de envio: 14 posiciones, alineado a la derecha, coma decimal. */
    public static String DASENV(float dValor, int iDeci) {
        return String.format(Locale.ROOT, "%14." + iDeci + "f", dValor).replace('.', ',');
    }

    public static int StringToInteger(String cValor) {
        try {
            return Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float StringToFloat(String cValor) {
        try {
            return Float.parseFloat(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Entero o decimal con coma o punto y como mucho iDeci decimales. */
    public static boolean isNumerico(String cValor, int iDeci) {
        String cPatron = iDeci > 0 ? "-?\\d+([.,]\\d{1," + iDeci + "})?" : "-?\\d+";
        return cValor.trim().matches(cPatron);
    }

    private static BigDecimal Decimal(float dValor) {
        return new BigDecimal(Float.toString(dValor));
    }

    /** Redondeo a iDeci decimales, la mitad hacia arriba, sobre el valor decimal escrito. */
    public static float Redondea(float dValor, int iDeci) {
        return Decimal(dValor).setScale(iDeci, RoundingMode.HALF_UP).floatValue();
    }

    /** Corta (hacia el cero) a iDeci decimales. */
    public static float Trunca(int iDeci, float dValor) {
        return Decimal(dValor).setScale(iDeci, RoundingMode.DOWN).floatValue();
    }

    public static float bSuma(float d1, float d2) {
        return Decimal(d1).add(Decimal(d2)).floatValue();
    }

    public static float bResta(float d1, float d2) {
        return Decimal(d1).subtract(Decimal(d2)).floatValue();
    }

    public static float bMultiplica(float d1, float d2) {
        return Decimal(d1).multiply(Decimal(d2)).floatValue();
    }

    /** dPorcen por ciento de dValor. */
    public static float bPorcen(float dValor, float dPorcen) {
        return Decimal(dValor).multiply(Decimal(dPorcen)).movePointLeft(2).floatValue();
    }

    public static float bDivision(float dValor, int iDivisor) {
        return Decimal(dValor).divide(BigDecimal.valueOf(iDivisor), MathContext.DECIMAL64).floatValue();
    }

    /** Cociente redondeado a iDeci decimales. */
    public static float bDivisionD(float dValor, float dDivisor, int iDeci) {
        return Decimal(dValor).divide(Decimal(dDivisor), iDeci, RoundingMode.HALF_UP).floatValue();
    }

    // [Ficheros]

    private static String Terminal(String cLicencia, String cEmisor, String cEmpresa, String cDelegacion) {
        return cLicencia.trim() + cEmisor.trim() + cEmpresa.trim() + cDelegacion.trim();
    }

    /** Fichero de la base de datos que la oficina envia por FTP. */
    public static String FormaNombreBD(String cLicencia, String cEmisor, String cEmpresa, String cDelegacion) {
        return Terminal(cLicencia, cEmisor, cEmpresa, cDelegacion) + ".db";
    }

    /** Nombre de la base de datos mientras la oficina la esta generando. */
    public static String FormaNombreBDXX(String cLicencia, String cEmisor, String cEmpresa, String cDelegacion) {
        return "XX" + FormaNombreBD(cLicencia, cEmisor, cEmpresa, cDelegacion);
    }

    /** Final del nombre de los ficheros de intercambio (TLXREC, ACXREC, ERROR, TLXENV). */
    public static String FormaNomFICH(String cLicencia, String cEmisor, String cEmpresa, String cDelegacion) {
        return Terminal(cLicencia, cEmisor, cEmpresa, cDelegacion) + ".txt";
    }

    public static String FormaNomFICHmayu(String cLicencia, String cEmisor, String cEmpresa, String cDelegacion) {
        return FormaNomFICH(cLicencia, cEmisor, cEmpresa, cDelegacion).toUpperCase(Locale.ROOT);
    }

    /** Carpeta de la base de datos, con la barra final. */
    public static String RutaBD(Context context) {
        return context.getExternalFilesDir(null) + "/MiBaseDeDatos/";
    }

    public static String NombreBDTotal(String cLicencia, String cEmisor, String cEmpresa, String cDelegacion, Context context) {
        return RutaBD(context) + FormaNombreBD(cLicencia, cEmisor, cEmpresa, cDelegacion);
    }

    /** Carpeta de las copias de parametros: la de la base de datos, o la interna con lExterna false. */
    public static String RutaCopiaPatametros(boolean lExterna, Context context) {
        if (lExterna) return RutaBD(context);
        return context.getFilesDir().getParentFile().getPath() + "/databases/";
    }

    public static String FormaPathIMG(Context context) {
        return RutaBD(context) + "Pictures/";
    }

    public static String FormaPathIMGLOT(Context context) {
        return RutaBD(context) + "LOT/";
    }

    public static String FormaPathIMGAGR(Context context) {
        return RutaBD(context) + "AGR/";
    }

    /** El logo (logo.jpg) y la carpeta QR/ estan en la carpeta de la base de datos. */
    public static String FormaPathLOGO(Context context) {
        return RutaBD(context);
    }

    /** Carpeta de las firmas pendientes de enviar; se crea si no existe. */
    public static String RutaFirmas(Context context) {
        String cRuta = RutaBD(context) + "Firmas/";
        new File(cRuta).mkdirs();
        return cRuta;
    }

    /** Fichero de auditoria de las llamadas al servicio web. */
    public static File ExisteFicheroPDA(Activity activity) {
        File dir = new File(RutaBD(activity));
        dir.mkdirs();
        return new File(dir, "AuditoriaWS.txt");
    }

    public static void BorrarFicheroSemaforoVentas(String cLicencia, String cEmisor, String cEmpresa, String cDelegacion, Context context) {
        new File(RutaBD(context), "VENTAS" + FormaNomFICH(cLicencia, cEmisor, cEmpresa, cDelegacion)).delete();
    }

    // [Varios]

    /** Hay red si alguna interfaz distinta de la local esta activa y tiene direccion. */
    public static boolean isOnlineNet() {
        try {
            for (NetworkInterface red : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (red.isUp() && !red.isLoopback() && red.getInetAddresses().hasMoreElements()) return true;
            }
        } catch (Exception e) {
            Log.e("MdShared", "isOnlineNet", e);
        }
        return false;
    }

    /** Guarda el codigo QR de cTexto como QR/<cNombre>.png en la carpeta del logo. */
    public static void QRCodeButton(String cTexto, String cNombre, Activity activity) {
        try {
            BitMatrix matriz = new QRCodeWriter().encode(cTexto, BarcodeFormat.QR_CODE, 300, 300);
            int iAncho = matriz.getWidth();
            int iAlto = matriz.getHeight();
            int[] aPixeles = new int[iAncho * iAlto];
            for (int y = 0; y < iAlto; y++) {
                for (int x = 0; x < iAncho; x++) {
                    aPixeles[y * iAncho + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(aPixeles, iAncho, iAlto, Bitmap.Config.ARGB_8888);
            File dir = new File(FormaPathLOGO(activity) + "QR/");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, cNombre.trim() + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.e("MdShared", "QRCodeButton", e);
        }
    }

    /** Vuelve a activar el boton un segundo despues (el llamador lo desactiva al pulsar). */
    public static void DormirBoton(Button boton) {
        Despierta(boton);
    }

    public static void DormirLinearLayout(LinearLayout layout) {
        Despierta(layout);
    }

    private static void Despierta(final View vista) {
        vista.postDelayed(new Runnable() {
            @Override
            public void run() {
                vista.setEnabled(true);
            }
        }, 1000);
    }
}
