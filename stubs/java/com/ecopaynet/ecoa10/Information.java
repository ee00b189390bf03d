package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: what an initialised terminal tells about its commerce. */
public class Information {

    public Environment environment;
    public String commerceName;
    public String commerceAddress;
    public String commerceNumber;
    public Currency commerceCurrency;
}
