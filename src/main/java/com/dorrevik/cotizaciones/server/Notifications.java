/*
 * Lists icon kinds for messages, each tied to a fixed numeric code that getNumericType returns.
 */
package com.dorrevik.cotizaciones.server;

public class Notifications {
    public static enum Icons {
        None (0x000000),
        Error (0x000010),			// Stop
        Exclamation (0x000030),		// !
        Information (0x000040),		// i
        Question (0x000020);		// ?

        private int type;
        Icons (int t) { this.type = t; }
        public int getNumericType() { return type; }
    }
}
