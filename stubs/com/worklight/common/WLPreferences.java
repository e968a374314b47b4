// Stand-in for IBM Worklight's settings activity: lists the Worklight client settings (assets/wlclient.properties).
package com.worklight.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeSet;

public class WLPreferences extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Worklight settings");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        Properties settings = new Properties();
        try {
            InputStream in = getAssets().open("wlclient.properties");
            settings.load(in);
            in.close();
        } catch (IOException e) {
            addLine(list, "No assets/wlclient.properties");
        }
        for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
            addLine(list, key + " = " + settings.getProperty(key));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void addLine(LinearLayout list, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        line.setTextSize(16);
        list.addView(line);
    }
}
