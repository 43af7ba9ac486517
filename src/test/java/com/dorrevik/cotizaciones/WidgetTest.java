/*
 * Robolectric tests of the "main" widget, its currency selector and the converter, run against a
 * ServidorDivisas on a local port. Before each test the "cotizaciones.servidor" property is
 * pointed at that server. colocar creates a widget with stored preferences and then updates it.
 * esperar polls until the widget's fetch has ended. tocar and elegir imitate a tap and a typed
 * search. Arranque shares these static helpers to drive the same flow by hand.
 */
package com.dorrevik.cotizaciones;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import servidor.ServidorDivisas;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Initialized once per class load; port 0 lets the system choose a free port, which is read
     * back from the bound address.
     */
    static final int PUERTO = iniciarServidor();
    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    static int iniciarServidor() {
        try {
            return ServidorDivisas.iniciar(0).getAddress().getPort();
        } catch (java.io.IOException e) {
            // Wrapped because a static field initializer cannot throw a checked exception.
            throw new RuntimeException(e);
        }
    }

    static void apuntar(int puerto) {
        // The URL that these tests expect the widget's fetch to post to.
        System.setProperty("cotizaciones.servidor", "http://127.0.0.1:" + puerto + "/app/api/getdivisa");
    }

    @Before
    public void servidor() {
        // Reset before every test because siFallaRedibujaLoGuardado points the property at another
        // port.
        apuntar(PUERTO);
    }

    /** Places a widget, saves a pair (and a rate, unless 0) for it, then the system updates it. */
    int colocar(String from, String to, float valor) {
        int id = host.createWidget(main.class, R.layout.configure);
        SharedPreferences.Editor prefs = app.getSharedPreferences("widget" + id, 0).edit()
                .putString("from", from).putString("to", to);
        // A rate of 0 means no saved rate, so the widget has only its pair. "fecha" is given only
        // alongside a saved rate.
        if (valor > 0)
            prefs.putFloat("valor", valor).putString("fecha", "antes");
        prefs.commit();
        // Calls onUpdate directly, as the system would after placement.
        new main().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        return id;
    }

    /** Waits for the online fetch to end: the progress bar hidden, or the configure layout. */
    static void esperar(ShadowAppWidgetManager host, int id) throws InterruptedException {
        // Gives up after 200 × 50 ms, about ten seconds.
        for (int i = 0; i < 200; i++) {
            View barra = host.getViewFor(id).findViewById(R.id.pbUpdate);
            // A missing bar means the widget shows the configure layout, which also ends the wait.
            if (barra == null || barra.getVisibility() != View.VISIBLE)
                return;
            Thread.sleep(50);
        }
        fail("el widget sigue esperando");
    }

    static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** Types into a search field and picks the first suggestion, as a person would. */
    static void elegir(Activity pantalla, int campo, String buscado) throws InterruptedException {
        AutoCompleteTextView atxt = (AutoCompleteTextView) pantalla.findViewById(campo);
        atxt.setText(buscado);
        ListAdapter sugerencias = atxt.getAdapter();
        // Filtering runs asynchronously, so this waits up to 100 × 20 ms and idles the main looper
        // until the list is non-empty and every suggestion contains the text, ignoring case.
        for (int i = 0; i < 100 && !todasCon(sugerencias, buscado.toLowerCase()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Picks position 0 through the listener with null views, which works only while the
        // listener ignores those arguments.
        atxt.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    static boolean todasCon(ListAdapter sugerencias, String buscado) {
        for (int i = 0; i < sugerencias.getCount(); i++)
            if (!sugerencias.getItem(i).toString().toLowerCase().contains(buscado))
                return false;
        // An empty list returns false, so elegir keeps waiting instead of picking from nothing.
        return sugerencias.getCount() > 0;
    }

    /** Taps a view of the widget; returns the activity that the tap starts. */
    static Intent tocar(ShadowAppWidgetManager host, int id, int boton) {
        host.getViewFor(id).findViewById(boton).performClick();
        // The tap fires the widget's pending intent; the shadow application records the activity
        // it starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void widgetSinParAbreElSelector() {
        int id = host.createWidget(main.class, R.layout.configure);
        Intent abierto = tocar(host, id, R.id.configure_layout);
        assertEquals(selector_divisa.class.getName(), abierto.getComponent().getClassName());
        // The selector must know which widget's preferences to write.
        assertEquals(id, abierto.getIntExtra("widgetid", -1));
    }

    @Test
    public void elegirYGuardarElPar() throws Exception {
        int id = host.createWidget(main.class, R.layout.configure);
        Intent intent = new Intent(app, selector_divisa.class).putExtra("widgetid", id);
        selector_divisa selector = Robolectric.buildActivity(selector_divisa.class, intent).setup().get();
        ListAdapter monedas = ((AutoCompleteTextView) selector.findViewById(R.id.atxt_from)).getAdapter();
        for (int i = 1; i < monedas.getCount(); i++) {
            // Strictly ascending order, which also rules out duplicates, and no accented vowels in
            // any entry.
            assertTrue(monedas.getItem(i - 1).toString().compareTo(monedas.getItem(i).toString()) < 0);
            assertFalse(monedas.getItem(i).toString().matches(".*[áéíóú].*"));
        }
        elegir(selector, R.id.atxt_from, "peso");
        assertEquals("ARS Peso argentino", texto(selector.getWindow().getDecorView(), R.id.txt_from));
        // Picking moves the choice to the label and empties the search field.
        assertEquals("", texto(selector.getWindow().getDecorView(), R.id.atxt_from));
        shadowOf(selector).clickMenuItem(R.id.mnu_guardar);
        // With only one currency chosen, saving leaves the selector open.
        assertFalse(selector.isFinishing());

        elegir(selector, R.id.atxt_to, "eur");
        shadowOf(selector).clickMenuItem(R.id.mnu_guardar);
        assertTrue(selector.isFinishing());
        SharedPreferences prefs = app.getSharedPreferences("widget" + id, 0);
        assertEquals("ARS", prefs.getString("from", ""));
        assertEquals("EUR", prefs.getString("to", ""));
        // Lets the fetch finish before the same intent reopens the selector.
        esperar(host, id);

        View reabierto = Robolectric.buildActivity(selector_divisa.class, intent).setup().get()
                .getWindow().getDecorView();
        // The reopened selector shows the saved pair again.
        assertEquals("ARS Peso argentino", texto(reabierto, R.id.txt_from));
        assertEquals("EUR Euro", texto(reabierto, R.id.txt_to));
    }

    @Test
    public void muestraLaTasaYSuInversa() throws Exception {
        int id = colocar("USD", "EUR", 0);
        esperar(host, id);
        View widget = host.getViewFor(id);
        assertEquals("USD:", texto(widget, R.id.linea1moneda1));
        // The server answers the units of "to" per "from"; line two shows the inverse, 1 / 0.92 ≈
        // 1.087, to three decimals.
        assertEquals("0.920", texto(widget, R.id.linea1valor));
        assertEquals("EUR:", texto(widget, R.id.linea2moneda1));
        assertEquals("1.087", texto(widget, R.id.linea2valor));
        // Time of the update in the form dd/MM HH:mm followed by "hs.".
        assertTrue(texto(widget, R.id.actualizado).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d hs\\."));
    }

    @Test
    public void siFallaRedibujaLoGuardado() throws Exception {
        // A local socket that accepts a connection and closes it without answering, so the fetch
        // fails.
        ServerSocket mudo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        apuntar(mudo.getLocalPort());
        int id = colocar("USD", "EUR", 5f);
        // The system's update draws the saved rate at once, under the progress bar.
        assertEquals("5.000", texto(host.getViewFor(id), R.id.linea1valor));
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.pbUpdate).getVisibility());
        mudo.accept().close();
        mudo.close();
        esperar(host, id);
        // After the failure the saved rate is redrawn: its inverse is 1 / 5 = 0.200, and the
        // refresh area stays visible for a retry.
        assertEquals("0.200", texto(host.getViewFor(id), R.id.linea2valor));
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.layoutUpdate).getVisibility());

        apuntar(PUERTO);
        // The server rejects "XXX" as unknown, so the saved rate of 5 is kept.
        int rechazado = colocar("USD", "XXX", 5f);
        esperar(host, rechazado);
        assertEquals("5.000", texto(host.getViewFor(rechazado), R.id.linea1valor));
        int sinTasa = colocar("USD", "XXX", 0);
        esperar(host, sinTasa);
        // With no saved rate and a rejected fetch, the widget falls back to the configure layout.
        assertNotNull(host.getViewFor(sinTasa).findViewById(R.id.configure_layout));
    }

    @Test
    public void tocarElWidgetLoActualiza() throws Exception {
        int id = colocar("USD", "EUR", 0);
        esperar(host, id);
        // The pair is changed behind the widget; the tap must re-read the preferences and fetch
        // USD to ARS.
        app.getSharedPreferences("widget" + id, 0).edit().putString("to", "ARS").commit();
        host.getViewFor(id).findViewById(R.id.layoutUpdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        esperar(host, id);
        assertEquals("ARS:", texto(host.getViewFor(id), R.id.linea2moneda1));
        assertEquals("1000.000", texto(host.getViewFor(id), R.id.linea1valor));
    }

    @Test
    public void botonConfigAbreElSelector() throws Exception {
        int id = colocar("USD", "EUR", 0);
        esperar(host, id);
        Intent abierto = tocar(host, id, R.id.btnConfig);
        assertEquals(selector_divisa.class.getName(), abierto.getComponent().getClassName());
        assertEquals(id, abierto.getIntExtra("widgetid", -1));
    }

    @Test
    public void botonCalcConvierteUnMonto() throws Exception {
        int id = colocar("USD", "EUR", 0);
        esperar(host, id);
        conversor pantalla = Robolectric.buildActivity(conversor.class, tocar(host, id, R.id.btnCalc)).setup().get();
        TextView monto = (TextView) pantalla.findViewById(R.id.edt_monto);
        monto.setText("10");
        // 10 × 0.92 = 9.2 and 10 / 0.92 = 10.87, each printed with three decimals.
        assertEquals("10 USD = 9.200 EUR", texto(pantalla.getWindow().getDecorView(), R.id.txt_from));
        assertEquals("10 EUR = 10.870 USD", texto(pantalla.getWindow().getDecorView(), R.id.txt_to));
        // Empty text is not a number, so both lines are cleared.
        monto.setText("");
        assertEquals("", texto(pantalla.getWindow().getDecorView(), R.id.txt_from));
    }
}
