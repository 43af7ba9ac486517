/*
 * Sends rate requests to the server over HTTP POST. send starts a new thread for each call; that
 * thread posts the from and to form fields through enviarPost, decodes the body as a response
 * envelope into the callback's server field and then runs the callback. An empty body becomes an
 * unsuccessful reply with a connection-error message, and a body that Gson cannot decode becomes
 * one with a data-error message. Create and toString build a page-and-data pair and serialize it
 * as JSON.
 */
package com.dorrevik.cotizaciones.server;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class send {

	/**
	 * Default endpoint; the system property "cotizaciones.servidor" takes precedence when
	 * enviarPost builds the request.
	 */
	private static String server = "http://api-host.example/app/api/getdivisa";
	public Pages Page;
	public Object[] Data;
	
	public static enum Pages {
		/**
		 * Its numeric code, 6, is what toString writes under "Page".
		 */
		getdivisa(6);

		private int type;
		Pages (int t) { 
			this.type = t; 
		}
		public int getNumericType() { return type; }
	}
	/**
	 * Shared Gson that reads dates in the pattern shown; responseCallback.getArrayList also uses
	 * it.
	 */
	public static Gson gs = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

	public static send Create(Pages page, Object[] data)
	{
		send item = new send();
		item.Page=page;
		item.Data = data;
		return item;
	}
	public static void send(final responseCallback fn, final Pages page, final Object[] datos)
	{
        Thread nt = new Thread() {
            @Override
            public void run() {
                try {
                    String res = enviarPost(page, datos);
                    // enviarPost returns an empty string for every failure, whether a non-200
                    // status, an I/O error or an unreadable body.
                    if ("".equals(res))
                    {
                        fn.server = new response();
                        fn.server.isSuccess = false;
                        fn.server.Message = "Error de conexión";
                    }
                    else
					{
						try {
							fn.server = gs.fromJson(res, response.class);
						} catch (Exception ex) {
                            fn.server = new response();
                            fn.server.isSuccess = false;
                            fn.server.Message = "Error de datos desde el servidor.";
							ex.printStackTrace();
						}
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
				// The callback always runs, on success or failure, and it runs on this background
				// thread rather than on the main thread.
				fn.run();
            }
        };
        nt.start();
	}
	private static String enviarPost(Pages page, Object[] datos)
	{
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost;

		String text = "";
		httpPost = new HttpPost(System.getProperty("cotizaciones.servidor", server));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// datos needs at least two non-null elements; a missing or null one throws, and the catch
		// in send handles it before the callback runs.
		params.add(new BasicNameValuePair("from", datos[0].toString()));
		params.add(new BasicNameValuePair("to", datos[1].toString()));
		// Sends the device's Android release as a custom header with each request.
		httpPost.addHeader("g_android", Build.VERSION.RELEASE);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse response = httpClient.execute(httpPost, localContext);
			// Only a 200 reply's body is returned; for any other status the status line and body
			// are logged and text stays empty.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				try {
					text = EntityUtils.toString(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {               // si al conectarnos con el server se devuelve un error
				Log.e("ERROR DE CONEXION", response.getStatusLine().toString());           // creamos el log para luego mostrarlo
				Log.e("ERROR DE CONEXION", EntityUtils.toString(response.getEntity())); // creamos el log para luego mostrarlo
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A new client is created for every request, and shutting down its connection manager here
		// releases its connections.
		httpClient.getConnectionManager().shutdown();
		return text;
	}
	
	@Override
	public String toString()
	{
		JSONObject jObject = new JSONObject();
		try {
			// Produces JSON along the lines of {"Page":6,"Data":["USD","EUR"]}, and a
			// JSONException on either put is printed while the rest of the object is still built.
			jObject.put("Page", this.Page.getNumericType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jObject.put("Data",new JSONArray(Arrays.asList(this.Data)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}
}
