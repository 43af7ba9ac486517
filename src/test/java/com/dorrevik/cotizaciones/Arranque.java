/*
 * Walks the whole widget flow and prints what a user would see, reusing WidgetTest's helpers. It
 * places a widget and taps its unconfigured layout to open the selector, then picks and saves a
 * pair and waits for the fetch. Next it taps the refresh area and waits again. Last, it opens the
 * converter from the widget. The currencies and the amount come from the system properties "from",
 * "to" and "monto", which default to USD, EUR and 100.
 */
package com.dorrevik.cotizaciones;

import static com.dorrevik.cotizaciones.WidgetTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: hosts one widget of main in Robolectric and follows its taps as a launcher would.
 * Run as the README says, with the rates server from stubs/ running.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void iniciar() throws Exception {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // A new widget starts on the configure layout, whose tap leads to the selector.
        int id = host.createWidget(main.class, R.layout.configure);
        selector_divisa selector = Robolectric.buildActivity(selector_divisa.class,
                tocar(host, id, R.id.configure_layout)).setup().get();
        elegir(selector, R.id.atxt_from, System.getProperty("from", "USD"));
        elegir(selector, R.id.atxt_to, System.getProperty("to", "EUR"));
        // With both currencies chosen, saving stores the pair, closes the selector and starts the
        // widget's fetch.
        shadowOf(selector).clickMenuItem(R.id.mnu_guardar);
        esperar(host, id);
        imprimir(host.getViewFor(id));

        host.getViewFor(id).findViewById(R.id.layoutUpdate).performClick();
        // Runs the work that the click posted to the main thread before polling.
        shadowOf(Looper.getMainLooper()).idle();
        esperar(host, id);
        imprimir(host.getViewFor(id));

        conversor calc = Robolectric.buildActivity(conversor.class,
                tocar(host, id, R.id.btnCalc)).setup().get();
        ((TextView) calc.findViewById(R.id.edt_monto)).setText(System.getProperty("monto", "100"));
        View pantalla = calc.getWindow().getDecorView();
        System.out.println("Conversor " + calc.getTitle() + "\n" + texto(pantalla, R.id.txt_from)
                + "\n" + texto(pantalla, R.id.txt_to));
    }

    static void imprimir(View widget) {
        // When linea1valor is missing, the widget is still on the configure layout, which happens
        // when no rate was obtained or saved.
        if (widget.findViewById(R.id.linea1valor) == null)
            System.out.println("Widget sin cotización: toque para elegir las monedas");
        else
            System.out.println("Widget\n" + texto(widget, R.id.linea1moneda1) + " " + texto(widget, R.id.linea1valor)
                    + "\n" + texto(widget, R.id.linea2moneda1) + " " + texto(widget, R.id.linea2valor)
                    + "\n" + texto(widget, R.id.actualizado));
    }
}
