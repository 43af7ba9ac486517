/*
 * Reply envelope that Gson fills: a success flag, a message and the payload text.
 */
package com.dorrevik.cotizaciones.server;

public class response {
    public String Message= "",Response="";
    public Boolean isSuccess = false;
}
