package com.epson.epos2.printer;

/** Stand-in for the Epson ePOS2 SDK's printer status, handed to ReceiveListener.onPtrReceive. */
public class PrinterStatusInfo {
}
