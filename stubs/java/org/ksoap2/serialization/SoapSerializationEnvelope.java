package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope. Writes the request SoapObject in its namespace,
 * its properties as child elements (unqualified, or in the request's namespace when dotNet),
 * typed with xsi:type while adornments are on; a null property is written xsi:nil. Reads the
 * answer's first Body element into a SoapObject: an element with child elements becomes a
 * SoapObject, one with text becomes the text (as String, whitespace kept), an empty or nil one a
 * SoapObject "anyType" that prints "anyType{}".
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        SoapObject so = (SoapObject) bodyOut;
        xw.startTag(so.getNamespace(), so.getName());
        escribirPropiedades(xw, so);
        xw.endTag(so.getNamespace(), so.getName());
    }

    private void escribirPropiedades(XmlSerializer xw, SoapObject so) throws IOException {
        String ns = dotNet ? so.getNamespace() : "";
        for (int i = 0; i < so.getPropertyCount(); i++) {
            String nombre = so.getPropertyName(i);
            Object valor = so.getProperty(i);
            if (valor instanceof SoapObject) {
                SoapObject hijo = (SoapObject) valor;
                String prefijo = addAdornments ? xw.getPrefix(hijo.getNamespace(), true) : null;
                xw.startTag(ns, nombre);
                if (prefijo != null) xw.attribute(XSI, "type", prefijo + ":" + hijo.getName());
                escribirPropiedades(xw, hijo);
                xw.endTag(ns, nombre);
            } else {
                xw.startTag(ns, nombre);
                if (valor == null) {
                    xw.attribute(XSI, "nil", "true");
                } else {
                    if (addAdornments) xw.attribute(XSI, "type", tipoXsd(valor));
                    xw.text(valor.toString());
                }
                xw.endTag(ns, nombre);
            }
        }
    }

    private static String tipoXsd(Object valor) {
        if (valor instanceof Integer) return "d:int";
        if (valor instanceof Long) return "d:long";
        if (valor instanceof Boolean) return "d:boolean";
        if (valor instanceof Float) return "d:float";
        if (valor instanceof Double) return "d:double";
        return "d:string";
    }

    @Override
    protected void parseBody(XmlPullParser xp) throws IOException, XmlPullParserException {
        SoapObject so = new SoapObject(xp.getNamespace(), xp.getName());
        while (xp.next() != XmlPullParser.END_TAG) {
            if (xp.getEventType() == XmlPullParser.START_TAG) so.addProperty(xp.getName(), leerValor(xp));
        }
        bodyIn = so;
    }

    /** Reads the element whose start tag the parser stands on, up to its end tag. */
    private Object leerValor(XmlPullParser xp) throws IOException, XmlPullParserException {
        String ns = xp.getNamespace();
        String nombre = xp.getName();
        boolean nil = "true".equals(xp.getAttributeValue(XSI, "nil"));
        StringBuilder texto = new StringBuilder();
        SoapObject obj = null;
        int ev;
        while ((ev = xp.next()) != XmlPullParser.END_TAG) {
            if (ev == XmlPullParser.START_TAG) {
                if (obj == null) obj = new SoapObject(ns, nombre);
                obj.addProperty(xp.getName(), leerValor(xp));
            } else if (ev == XmlPullParser.TEXT) {
                texto.append(xp.getText());
            }
        }
        if (obj != null) return obj;
        if (!nil && texto.length() > 0) return texto.toString();
        return new SoapObject(ns, "anyType");
    }
}
