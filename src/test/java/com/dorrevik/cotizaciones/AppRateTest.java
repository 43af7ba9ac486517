/*
 * Robolectric tests of the rating prompt, which treat each creation of the selector_divisa screen
 * as one app launch. abrir opens the screen anew and returns the dialog it left showing.
 * usadoHaceDias spends the launches that must not prompt and then backdates the stored
 * first-launch date, so the next opening meets both thresholds.
 */
package com.dorrevik.cotizaciones;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {

    /** Runs the last choice made, opens the selector screen, and returns the rating dialog if it shows. */
    AlertDialog abrir() {
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that getLatestAlertDialog cannot return a dialog from an earlier opening.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(selector_divisa.class).setup();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was dismissed counts as no dialog.
        return dialogo != null && dialogo.isShowing() ? dialogo : null;
    }

    void usadoHaceDias() {
        // Seven openings that all fall within the same day, so each must leave no dialog.
        for (int i = 0; i < appRate.LANZAMIENTOS_HASTA_PEDIR; i++)
            assertNull(abrir());
        // Four days back, one past the three-day threshold.
        long antes = System.currentTimeMillis() - (appRate.DIAS_HASTA_PEDIR + 1) * 24L * 60 * 60 * 1000;
        RuntimeEnvironment.getApplication().getSharedPreferences("apprate", 0).edit()
                .putLong("primer_lanzamiento", antes).commit();
    }

    @Test
    public void masTardeYNunca() {
        usadoHaceDias();
        // "Más tarde" stores nothing, so the next opening prompts again; "Nunca" then stops the
        // prompts for good.
        abrir().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        abrir().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(abrir());
    }

    @Test
    public void calificarAbreLaTienda() {
        usadoHaceDias();
        abrir().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(abrir());
        Intent tienda = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store link carries the app's package name.
        assertEquals("market://details?id=com.dorrevik.cotizaciones", tienda.getDataString());
    }
}
