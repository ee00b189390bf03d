package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: the commerce's currency. */
public class Currency {

    private final String alpha;

    Currency(String alpha) {
        this.alpha = alpha;
    }

    public String getAlpha() {
        return alpha;
    }
}
