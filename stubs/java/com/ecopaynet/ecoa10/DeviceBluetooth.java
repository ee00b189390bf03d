package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: a terminal paired over Bluetooth. */
public class DeviceBluetooth extends Device {

    private final String address;

    public DeviceBluetooth(String name, String address) {
        super(Type.BLUETOOTH, name);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
