/*
 * Plain JUnit checks of the app's request and response helpers. send.Create builds the JSON body
 * for a page and its data. A responseCallback reads the server's Response text as a Float or as a
 * list of divisas. No network is used.
 */
package com.dorrevik.cotizaciones.server;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

public class ServerTest {

    responseCallback respuesta(String texto) {
        responseCallback callback = new responseCallback() {
            @Override
            public void run() {
            }
        };
        // The response text is placed straight on the callback's server object, as if it had been
        // received.
        callback.server.Response = texto;
        return callback;
    }

    @Test
    public void pedidoEnJson() {
        // The page is written as the number 6 under "Page", and the arguments as the "Data" array.
        assertEquals("{\"Page\":6,\"Data\":[\"USD\",\"EUR\"]}",
                send.Create(send.Pages.getdivisa, new Object[]{"USD", "EUR"}).toString());
    }

    @Test
    public void leeLaRespuesta() {
        responseCallback callback = respuesta("0.92");
        // A response counts as an error until isSuccess is set.
        assertTrue(callback.hasError());
        callback.server.isSuccess = true;
        assertFalse(callback.hasError());
        assertEquals(Float.valueOf(0.92f), callback.get(Float.class));
        // Text that is not a number gives null, with no exception.
        assertNull(respuesta("sin tasa").get(Float.class));

        ArrayList<divisas> lista = respuesta("[{\"from\":\"USD\",\"to\":\"EUR\",\"rate\":0.92}]")
                .getArrayList(divisas.class);
        assertEquals(1, lista.size());
        assertEquals("EUR", lista.get(0).to);
        assertEquals(Double.valueOf(0.92), lista.get(0).rate);
        // Empty text yields an empty list, not null.
        assertTrue(respuesta("").getArrayList(divisas.class).isEmpty());
    }
}
