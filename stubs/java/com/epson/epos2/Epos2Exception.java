package com.epson.epos2;

/** Stand-in for the Epson ePOS2 SDK's exception (the SDK is a device library no registry serves). */
public class Epos2Exception extends Exception {

    public static final int ERR_PROCESSING = 6;

    private final int status;

    public Epos2Exception(int status) {
        super("Epos2 error " + status);
        this.status = status;
    }

    public int getErrorStatus() {
        return status;
    }
}
