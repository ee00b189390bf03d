package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's HttpTransportSE: call() serialises the envelope (UTF-8, after the XML
 * version tag), POSTs it to the URL with the SOAPAction header over HttpURLConnection, and
 * parses the answer (a 500 carries a Fault) back into the envelope.
 */
public class HttpTransportSE {

    private static final int TIMEOUT = 20000;

    /**
     * The debug flag is never read in this stub, unlike ksoap2, which keeps the request and answer
     * text in requestDump and responseDump when it is set.
     */
    public boolean debug;
    private final String url;
    private String xmlVersionTag = "";
    private HttpURLConnection conexion;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void reset() {
        if (conexion != null) {
            conexion.disconnect();
            conexion = null;
        }
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(xmlVersionTag.getBytes("UTF-8"));
        XmlSerializer xw = Xml.newSerializer();
        xw.setOutput(bos, "UTF-8");
        envelope.write(xw);
        xw.flush();
        byte[] peticion = bos.toByteArray();

        conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setConnectTimeout(TIMEOUT);
        conexion.setReadTimeout(TIMEOUT);
        conexion.setRequestMethod("POST");
        conexion.setDoOutput(true);
        // A null soapAction goes to setRequestProperty unchanged in this stub, unlike ksoap2,
        // which sends an empty quoted action in its place.
        conexion.setRequestProperty("SOAPAction", soapAction);
        conexion.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        conexion.setFixedLengthStreamingMode(peticion.length);
        OutputStream os = conexion.getOutputStream();
        os.write(peticion);
        os.close();

        int estado = conexion.getResponseCode();
        InputStream is = estado >= 400 ? conexion.getErrorStream() : conexion.getInputStream();
        if (is == null) {
            throw new IOException("HTTP request failed, HTTP status: " + estado);
        }
        try {
            XmlPullParser xp = Xml.newPullParser();
            xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xp.setInput(is, null);
            envelope.parse(xp);
        } catch (XmlPullParserException e) {
            if (estado >= 400) {
                throw new IOException("HTTP request failed, HTTP status: " + estado, e);
            }
            throw e;
        } finally {
            is.close();
        }
    }
}
