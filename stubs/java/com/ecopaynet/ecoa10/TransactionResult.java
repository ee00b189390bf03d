package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: what the terminal answers for an accepted sale. */
public class TransactionResult {

    public String amount;
    public String cardNumber;
    public String authorizationCode;
    public int operationNumber;
}
