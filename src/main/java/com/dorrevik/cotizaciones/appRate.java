/*
 * Counts app launches in the "apprate" preferences and decides when to ask for a store rating.
 * Once at least seven launches have been counted and three days have passed since the first
 * recorded launch, each launch shows the dialog. app_launched updates the count and the date
 * before it decides. mostrar wires the buttons so that rating or refusing sets "no_preguntar",
 * which makes every later call return at once.
 */
package com.dorrevik.cotizaciones;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app in the store once it has been launched often enough, over
 * enough days. Launches and the first launch's date are kept in the "apprate" preferences.
 */
public class appRate {

    /**
     * Days measured from the first recorded launch, not from install.
     */
    final static int DIAS_HASTA_PEDIR = 3;
    final static int LANZAMIENTOS_HASTA_PEDIR = 7;

    public static void app_launched(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("apprate", 0);
        // Set by the Calificar and Nunca buttons; once true, launches are no longer counted.
        if (prefs.getBoolean("no_preguntar", false))
            return;
        long lanzamientos = prefs.getLong("lanzamientos", 0) + 1;
        // Defaults to now only while nothing is stored, so the first call fixes the date and later
        // calls keep it.
        long primero = prefs.getLong("primer_lanzamiento", System.currentTimeMillis());
        // Both values are written on every call, which makes the first launch's date persist
        // before any dialog can appear.
        prefs.edit().putLong("lanzamientos", lanzamientos).putLong("primer_lanzamiento", primero).commit();
        // Example: on the seventh launch, the prompt shows only if 3 × 86,400,000 = 259,200,000 ms
        // have passed since the first launch. "Más tarde" stores nothing, so the prompt returns on
        // the next launch.
        if (lanzamientos >= LANZAMIENTOS_HASTA_PEDIR
                && System.currentTimeMillis() >= primero + DIAS_HASTA_PEDIR * 24L * 60 * 60 * 1000)
            mostrar(context, prefs);
    }

    private static void mostrar(final Context context, final SharedPreferences prefs)
    {
        new AlertDialog.Builder(context)
                .setTitle("Calificar la aplicación")
                .setMessage("Si le resulta útil, ¿nos califica en la tienda? Solo lleva un momento.")
                .setPositiveButton("Calificar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this app's own package name.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        prefs.edit().putBoolean("no_preguntar", true).commit();
                    }
                })
                .setNeutralButton("Más tarde", null)
                .setNegativeButton("Nunca", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("no_preguntar", true).commit();
                    }
                })
                .show();
    }
}
