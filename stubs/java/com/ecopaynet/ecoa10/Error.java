package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: an error the terminal reports. */
public class Error {

    private final int code;
    private final String message;

    Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
