/*
 * Lets the user pick the two currencies for one widget, whose id arrives in the "widgetid" extra.
 * The currency names from resources lose their accents, are sorted and are offered in two
 * autocomplete fields. Picking an entry keeps its full text in sel_from or sel_to and shows it in
 * a label. A pair that is already saved is preselected by matching prefixes. Saving from the menu
 * stores the first three characters of each choice, starts an online refresh of the widget through
 * main.actualizaronline and closes the screen. A banner ad and an interstitial ad are also loaded,
 * and the interstitial is shown as soon as it has loaded.
 */
package com.dorrevik.cotizaciones;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Comparator;

public class selector_divisa extends ActionBarActivity {

    private AutoCompleteTextView atxtfrom, atxtto;
    private TextView txtfrom, txtto;
    /**
     * Stays -1 when the intent has no "widgetid" extra; the preferences file then becomes
     * "widget-1".
     */
    private Integer id = -1;
    private String sel_from = "", sel_to = "";
    /**
     * One adapter serves both autocomplete fields, so both fields offer the same sorted list.
     */
    ArrayAdapter<CharSequence> adapter ;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_divisa);
        id = getIntent().getIntExtra("widgetid", -1);
        String [] monedas = getResources().getStringArray(R.array.monedas_array);
        for (int i = 0; i <monedas.length; i++)
            monedas[i]=monedas[i].replace("á","a").replace("é","e").replace("í","i").replace("ó","o").replace("ú","u");
        adapter =  new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, monedas);
        // String.compareTo orders by character code, so names that start with a capital letter
        // sort before lowercase ones.
        adapter.sort(new Comparator<CharSequence>() {
            @Override
            public int compare(CharSequence o1, CharSequence o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        adapter.notifyDataSetChanged();

        txtfrom = (TextView)findViewById(R.id.txt_from);
        atxtfrom = (AutoCompleteTextView)findViewById(R.id.atxt_from);
        txtto = (TextView)findViewById(R.id.txt_to);
        atxtto = (AutoCompleteTextView)findViewById(R.id.atxt_to);
        atxtfrom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                sel_from = adapter.getItem(position).toString();
                txtfrom.setText(sel_from);
                // Clears the typed text so that the label, not the field, shows the current
                // choice.
                atxtfrom.setText("");
            }
        });
        atxtto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                sel_to = adapter.getItem(position).toString();
                txtto.setText(sel_to);
                atxtto.setText("");
            }
        });

        atxtfrom.setAdapter(adapter);
        atxtto.setAdapter(adapter);

        // Saved values are three-character codes, so each is matched against the start of the
        // sorted entries, and the first entry in sorted order that begins with the code wins; for
        // example a saved "USD" selects the first entry beginning with "USD".
        SharedPreferences settings = getBaseContext().getSharedPreferences("widget"+id, 0);
        if(settings.contains("from") && settings.contains("to"))
        {
            boolean fromfound = false, tofound = false;
            String from = settings.getString("from",""), to = settings.getString("to","");
            for(int i = 0; i < adapter.getCount(); i++)
            {
                if (!fromfound && adapter.getItem(i).toString().startsWith(from))
                {
                    sel_from = adapter.getItem(i).toString();
                    txtfrom.setText(sel_from);
                    fromfound = true;
                }
                if (!tofound && adapter.getItem(i).toString().startsWith(to))
                {
                    sel_to = adapter.getItem(i).toString();
                    txtto.setText(sel_to);
                    tofound = true;
                }
                // Stops scanning once both codes have been matched.
                if (fromfound && tofound)
                    break;
            }
        }

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The interstitial has no other trigger, so it appears as soon as its load completes while
        // this screen is open.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
        appRate.app_launched(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean tocado = false;
        switch (item.getItemId())
        {
            case R.id.mnu_guardar:
                // Saving needs both selections; without them nothing is stored and the method
                // returns false.
                if (sel_from != "" && sel_to != "")
                {
                    SharedPreferences settings = getBaseContext().getSharedPreferences("widget"+id, 0);
                    // Stores only the first three characters of each choice, the code that the
                    // prefix match above and the server request use, so every entry must be at
                    // least three characters long.
                    settings.edit()
                        .putString("from",sel_from.substring(0,3))
                        .putString("to",sel_to.substring(0,3)).commit();
                    // Starts the refresh before finish so the widget redraws with the new pair
                    // without waiting for its next update.
                    main.actualizaronline(getBaseContext(), id);
                    finish();
                    tocado = true;
                }
                break;
            default:
                tocado = super.onOptionsItemSelected(item);
                break;
        }
        // True only when the save ran or the base class handled the item.
        return tocado;
    }
}
