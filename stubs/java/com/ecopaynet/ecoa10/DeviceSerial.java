package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: a terminal on the serial port. */
public class DeviceSerial extends Device {

    public DeviceSerial() {
        super(Type.SERIAL, "Serial");
    }
}
