package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Stand-in for ksoap2's SoapObject: a named element with properties in order. Properties are
 * values (text, numbers, booleans) or nested SoapObjects; an empty element of an answer is a
 * SoapObject named "anyType". toString() gives name{p=v; ...}.
 */
public class SoapObject {

    protected String namespace;
    protected String name;
    private final ArrayList<String> nombres = new ArrayList<String>();
    private final ArrayList<Object> valores = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    public int getPropertyCount() {
        return valores.size();
    }

    public String getPropertyName(int index) {
        return nombres.get(index);
    }

    public Object getProperty(int index) {
        return valores.get(index);
    }

    public Object getProperty(String name) {
        int i = nombres.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return valores.get(i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < valores.size(); i++) {
            sb.append(nombres.get(i)).append('=').append(valores.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
