package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Stand-in for ksoap2's SoapFault: the SOAP 1.1 Fault of an answer, with its faultstring. */
public class SoapFault extends IOException {

    public String faultstring;

    @Override
    public String getMessage() {
        return faultstring;
    }

    /** Reads a Fault element, the parser standing on its start tag. */
    static SoapFault leer(XmlPullParser xp) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        while (xp.nextTag() == XmlPullParser.START_TAG) {
            if (xp.getName().equals("faultstring")) fault.faultstring = xp.nextText();
            else SoapEnvelope.saltar(xp);
        }
        return fault;
    }
}
