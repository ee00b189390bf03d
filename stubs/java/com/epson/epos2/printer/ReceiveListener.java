package com.epson.epos2.printer;

/** Stand-in for the Epson ePOS2 SDK's listener: called once a job has been sent (code 0 = success). */
public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
