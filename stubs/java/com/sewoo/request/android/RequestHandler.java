package com.sewoo.request.android;

/**
 * Stand-in for the Sewoo SDK's request thread. The stand-in printers write straight to the
 * BluetoothPort, so there is no queue to serve and run() returns at once.
 */
public class RequestHandler implements Runnable {

    @Override
    public void run() {
    }
}
