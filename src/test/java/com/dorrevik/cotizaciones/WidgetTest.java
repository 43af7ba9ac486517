package com.dorrevik.cotizaciones;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetSinParAbreElSelector() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(main.class, R.layout.configure);
        host.getViewFor(id).findViewById(R.id.configure_layout).performClick();
        Intent abierto = shadowOf(app).getNextStartedActivity();
        assertEquals(selector_divisa.class.getName(), abierto.getComponent().getClassName());
        assertEquals(id, abierto.getIntExtra("widgetid", -1));
    }
}
