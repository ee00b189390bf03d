package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is served by no registry here). A SOAP 1.1 envelope:
 * write() puts bodyOut inside Envelope/Body; parse() reads the answer's Body into bodyIn, or a
 * SoapFault when the Body holds a Fault.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;
    // The code also names VER110; it is the same SOAP 1.1.
    public static final int VER110 = VER11;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }

    public void write(XmlSerializer xw) throws IOException {
        xw.setPrefix("i", XSI);
        xw.setPrefix("d", XSD);
        xw.setPrefix("v", ENV);
        xw.startTag(ENV, "Envelope");
        xw.startTag(ENV, "Header");
        xw.endTag(ENV, "Header");
        xw.startTag(ENV, "Body");
        writeBody(xw);
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
    }

    protected void writeBody(XmlSerializer xw) throws IOException {
    }

    public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
        xp.nextTag();
        xp.require(XmlPullParser.START_TAG, null, "Envelope");
        xp.nextTag();
        if ("Header".equals(xp.getName())) {
            saltar(xp);
            xp.nextTag();
        }
        xp.require(XmlPullParser.START_TAG, null, "Body");
        bodyIn = null;
        if (xp.nextTag() == XmlPullParser.START_TAG) {
            if ("Fault".equals(xp.getName())) {
                bodyIn = SoapFault.leer(xp);
            } else {
                parseBody(xp);
            }
        }
    }

    /** Reads the Body's first element, the parser standing on its start tag. */
    protected void parseBody(XmlPullParser xp) throws IOException, XmlPullParserException {
        saltar(xp);
    }

    /** Skips the element whose start tag the parser stands on. */
    static void saltar(XmlPullParser xp) throws IOException, XmlPullParserException {
        int nivel = 1;
        while (nivel > 0) {
            int ev = xp.next();
            if (ev == XmlPullParser.START_TAG) nivel++;
            else if (ev == XmlPullParser.END_TAG) nivel--;
        }
    }
}
