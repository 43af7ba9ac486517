/*
 * Runs a home-screen widget that shows the exchange rate between two currencies, keeping each
 * widget's pair, last rate and timestamp in its own SharedPreferences file named "widget" plus the
 * widget id. onUpdate first redraws from the stored values and then, once a pair has been chosen,
 * fetches a fresh rate. onReceive handles taps on the refresh area, which arrive as broadcasts
 * whose action carries the widget id. actualizar draws either the rate layout or a configure
 * layout from the stored values. actualizaronline shows a progress bar, asks the server for the
 * rate on a background thread, stores the result and then calls actualizar again to redraw.
 */
package com.dorrevik.cotizaciones;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.dorrevik.cotizaciones.server.responseCallback;
import com.dorrevik.cotizaciones.server.send;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class main extends AppWidgetProvider {

    /**
     * Prefix of the refresh broadcast action; the widget id is appended to it, so widget 7 uses
     * "UPDATE7" and each widget's action stays distinct.
     */
    public final static String ACTION_UPDATE = "UPDATE";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int id : appWidgetIds)
        {
            SharedPreferences settings = context.getSharedPreferences("widget"+id, 0);
            // With no "from" saved no pair has been chosen, so only a local redraw is done;
            // otherwise the cached value is drawn at once before the online fetch replaces it.
            if (!settings.contains("from"))
                actualizar(context, id);
            else {
                actualizar(context, id);
                actualizaronline(context, id);
            }
        }
    }

    public void onReceive(Context context, Intent intent)
    {
        String accion = intent.getAction();
        if (accion.startsWith(ACTION_UPDATE))
        {
            // The text after the prefix is parsed as the widget id, for example "UPDATE7" gives 7;
            // a suffix that is not a number throws NumberFormatException here.
            Integer widgetId = Integer.valueOf(accion.substring(ACTION_UPDATE.length()));
            actualizaronline(context, widgetId);
        }
        // The base class dispatches the standard widget broadcasts, such as the periodic update,
        // to onUpdate.
        super.onReceive(context, intent);
    }

    private static void actualizar(Context context, int widgetid)
    {
        SharedPreferences settings = context.getSharedPreferences("widget"+widgetid, 0);
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        // "valor" is written only after a successful fetch, so its presence decides between the
        // rate layout and the configure layout.
        if (settings.contains("valor")) {
            String from = settings.getString("from",""), to = settings.getString("to","");
            Float valor = settings.getFloat("valor", 0f);
            String fecha = settings.getString("fecha","");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.main);
            Intent active = new Intent(context, main.class);
            active.setAction(ACTION_UPDATE + String.valueOf(widgetid));
            // Request code 0 is shared by all widgets, but the per-widget action makes each
            // Intent, and so each PendingIntent, distinct.
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
            remoteViews.setOnClickPendingIntent(R.id.layoutUpdate,actionPendingIntent);
            Intent active2 = new Intent(context, selector_divisa.class);
            active2.putExtra("widgetid", widgetid);
            // Using the widget id as the request code together with FLAG_UPDATE_CURRENT keeps one
            // PendingIntent per widget and per target activity, with its extras replaced on every
            // redraw.
            PendingIntent p2= PendingIntent.getActivity(context,widgetid, active2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btnConfig, p2);
            Intent active3 = new Intent(context, conversor.class);
            active3.putExtra("widgetid", widgetid);
            PendingIntent p3= PendingIntent.getActivity(context,widgetid, active3, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btnCalc, p3);
            remoteViews.setTextViewText(R.id.linea1moneda1, from+":");
            remoteViews.setTextViewText(R.id.linea1valor, String.format("%.3f", valor));
            remoteViews.setTextViewText(R.id.linea2moneda1, to+":");
            // The second line shows the inverse rate, so a stored valor of 4.0 shows as 4.000 and
            // 0.250.
            remoteViews.setTextViewText(R.id.linea2valor, String.format("%.3f", (1/valor)));
            remoteViews.setTextViewText(R.id.actualizado, fecha);
            // Hides the progress bar that actualizaronline shows while a request is running.
            remoteViews.setViewVisibility(R.id.pbUpdate, View.GONE);
            remoteViews.setViewVisibility(R.id.layoutUpdate, View.VISIBLE);
            am.updateAppWidget(widgetid, remoteViews);
        }
        else {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.configure);

            Intent active = new Intent(context, selector_divisa.class);
            active.putExtra("widgetid", widgetid);
            PendingIntent actionPendingIntent = PendingIntent.getActivity(context, widgetid, active, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.configure_layout, actionPendingIntent);

            // invoke the widget manager to update this widget.
            am.updateAppWidget(widgetid, remoteViews);
        }
    }

    /**
     * Public so the currency selector can start a refresh right after saving a new pair.
     */
    public static void actualizaronline(Context context, int widgetid)
    {
        // Final copies let the anonymous callback, which runs later on another thread, reach the
        // context and the id.
        final Context context_f = context;
        final int widgetid_f = widgetid;
        final SharedPreferences settings = context.getSharedPreferences("widget"+widgetid, 0);
        String from = settings.getString("from",""), to = settings.getString("to","");
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.main);
        remoteViews.setViewVisibility(R.id.pbUpdate, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.layoutUpdate, View.INVISIBLE);
        // Shows the progress state before the request starts, so the user sees the refresh while
        // the server call is running.
        am.updateAppWidget(widgetid, remoteViews);
        // The callback runs on the worker thread that send starts, not on the main thread.
        send.send(new responseCallback() {
            @Override
            public void run() {
                // On a server error or a reply that does not parse as a float, the preferences
                // stay as they were, but actualizar still runs to hide the progress bar and show
                // the last cached value.
                if (!hasError()) {
                    Float valor = get(Float.class);
                    if (valor != null) {
                        // The timestamp is day/month hour:minute followed by " hs."; commit writes
                        // it synchronously, so the actualizar call below reads the new value.
                        settings.edit().putString("fecha", new SimpleDateFormat("dd/MM HH:mm").format(new Date()) + " hs.")
                                .putFloat("valor", valor).commit();
                    }
                }
                actualizar(context_f, widgetid_f);
            }
        }, send.Pages.getdivisa, new Object[]{from, to});
    }

}
