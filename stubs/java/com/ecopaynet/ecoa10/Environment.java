package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: the payment environment. */
public enum Environment { TEST }
