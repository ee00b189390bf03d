package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: a terminal reached over TCP/IP. */
public class DeviceTcpip extends Device {

    private final String ipAddress;
    private final int port;

    public DeviceTcpip(String name, String ipAddress, int port) {
        super(Type.TCPIP, name);
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }
}
