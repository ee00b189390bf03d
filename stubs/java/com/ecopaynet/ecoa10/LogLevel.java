package com.ecopaynet.ecoa10;

/** Stand-in for the EcoA10 SDK: the level of a logged message. */
public enum LogLevel { INFO, ERROR }
