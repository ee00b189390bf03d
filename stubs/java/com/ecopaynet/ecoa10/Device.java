package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 card-terminal SDK (a device SDK no registry serves): a terminal to connect to. */
public abstract class Device {

    public enum Type { BLUETOOTH, SERIAL, TCPIP }

    private final Type type;
    private final String name;

    protected Device(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
