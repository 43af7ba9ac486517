package com.dorrevik.cotizaciones.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base for code that runs after a server call: send stores the decoded reply in server and then
 * calls run on its worker thread. Subclasses check hasError and read the payload with get or
 * getArrayList.
 */
public abstract class responseCallback implements Runnable {
    public response server;
    String minDate = new Date(0).toString();

    public responseCallback() {
        // The default envelope has isSuccess false, so hasError reports an error until send
        // replaces it.
        this.server = new response();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> classOfT)
    {
        T res = null;
        try {
            Gson gs = new Gson();
            // Any parse failure is swallowed and null is returned, so callers must check for null.
            res = gs.fromJson(server.Response, classOfT);
        } catch (Exception ex) {
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getArrayList(Class<T> typeOfT)
    {
        JSONArray jso = null;
        ArrayList<T> resultado = new ArrayList<T>();
        try {
            // A payload that is not a JSON array gives an empty list; elements that fail to read
            // are skipped, and the rest are parsed with the shared Gson from send.
            jso = new JSONArray(server.Response);
        } catch (JSONException e) {
            e.printStackTrace();
            return resultado;
        }
        String jsStr;
        for(int i = 0; i < jso.length();i++)
            try {
                jsStr = jso.getString(i);
                resultado.add( send.gs.fromJson(jsStr, typeOfT));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return resultado;
    }

    public boolean hasError()
    {
        return !server.isSuccess;
    }
}
