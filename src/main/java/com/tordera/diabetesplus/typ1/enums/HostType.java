/*
 * Three host kinds as plain enum constants: DEV, PROD and LOCALHOST.
 */
package com.tordera.diabetesplus.typ1.enums;

public enum HostType {

    DEV,
    PROD,
    LOCALHOST
}
