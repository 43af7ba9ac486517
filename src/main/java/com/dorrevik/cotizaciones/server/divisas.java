/*
 * Holds a currency pair with its rate and a value, plus a two-member enum of currency kinds with
 * numeric codes.
 */
package com.dorrevik.cotizaciones.server;

public class divisas {
    public static enum tipos {
        pesos (0),
        dolares (1);

        private int type;
        tipos (int t) { this.type = t; }
        public int getNumericType() { return type; }
    }
    public String from, to = "";
    public Double rate, v;
}
