package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: the callbacks through which the terminal answers. */
public final class Events {

    private Events() {
    }

    public interface Initialization {
        void onInitializationComplete();

        void onInitializationError(Error error);
    }

    public interface Transaction {
        void onTransactionComplete(TransactionResult result);

        void onTransactionError(Error error);
    }

    public interface Log {
        void onNewMessageLogged(LogLevel logLevel, String message);
    }
}
