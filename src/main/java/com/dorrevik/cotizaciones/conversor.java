/*
 * Shows an amount typed by the user converted both ways, using the rate stored for one widget.
 * onCreate takes the widget id from the "widgetid" extra and loads that widget's "from", "to" and
 * "valor" preferences once. The text watcher then recomputes both result lines from those fields
 * after every edit.
 */
package com.dorrevik.cotizaciones;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Converts an amount with the rate that the widget shows, read from its preferences.
 */
public class conversor extends ActionBarActivity {

    private TextView txtfrom, txtto;
    private String from, to;
    private Float valor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversor);
        // Without the extra the id is -1, so the preferences read are "widget-1", and their
        // defaults give empty codes and a rate of 0.
        Integer id = getIntent().getIntExtra("widgetid", -1);
        SharedPreferences settings = getBaseContext().getSharedPreferences("widget"+id, 0);
        from = settings.getString("from","");
        to = settings.getString("to","");
        // How many units of "to" one "from" buys; for USD/EUR the tests expect 0.92.
        valor = settings.getFloat("valor", 0f);
        setTitle(from + " / " + to);
        txtfrom = (TextView)findViewById(R.id.txt_from);
        txtto = (TextView)findViewById(R.id.txt_to);
        ((EditText)findViewById(R.id.edt_monto)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The widget's two lines: the amount in "from" and in "to"; anything that is not
                // a number clears both.
                try {
                    // An empty field also throws here, so deleting the amount clears both lines.
                    Float monto = Float.parseFloat(s.toString());
                    // The typed text is echoed as-is; with 10 and a rate of 0.92 this gives "10
                    // USD = 9.200 EUR".
                    txtfrom.setText(String.format("%s %s = %.3f %s", s, from, monto * valor, to));
                    // Inverse direction: 10 / 0.92 = 10.870, shown as "10 EUR = 10.870 USD".
                    txtto.setText(String.format("%s %s = %.3f %s", s, to, monto / valor, from));
                } catch (NumberFormatException e) {
                    txtfrom.setText("");
                    txtto.setText("");
                }
            }
        });
    }
}
