/*
 * Builds the start screen as a plain list and opens whatever the user taps. It shows one row per
 * screen title, then a last row for the store link. SCREENS and SCREEN_TITLES are parallel arrays,
 * so row i opens SCREENS[i]. Any row at or past SCREENS.length instead calls runIntent on a new
 * Googleplay_1584301942_0bbb8ee4df.
 */
package com.ixlerel.dev5820.app630003;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: lists the audio-player screens by title, then the store link, and opens the chosen one.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The order must match SCREEN_TITLES entry by entry, because onItemClick maps a row position
     * straight to an index here.
     */
    static final Class<?>[] SCREENS = {
            Audioplayer_1584290280_d2ddf59c88.class,
            Audioplayer_1584290842_39a9ef1128.class,
            Audioplayer_1584291072_4710f7f75c.class,
            Audioplayer_1584292597_8323e1c03d.class,
            Audioplayer_1584292918_74eefeb977.class,
            Audioplayer_1584293053_ed815a9cd8.class,
            Audioplayer_1584293543_72eeb77d95.class,
            Audioplayer_1584295182_7f804e37c6.class,
            Audioplayer_1584295853_97a78f0965.class,
            Audioplayer_1584296352_b7673b1360.class,
            Audioplayer_1584296547_3454aca83e.class,
            Audioplayer_1584296693_841caf6074.class,
            Audioplayer_1584296855_d345c8d8b0.class,
            Audioplayer_1584297049_0a8d849d63.class,
            Audioplayer_1584300379_307808f960.class,
    };
    /**
     * These are the row labels, in the same order as SCREENS. If this array were longer than
     * SCREENS, its extra rows would fall into the store branch of onItemClick.
     */
    static final int[] SCREEN_TITLES = {
            R.string.Audioplayer_1584290280_d2ddf59c88_activity_title,
            R.string.Audioplayer_1584290842_39a9ef1128_activity_title,
            R.string.Audioplayer_1584291072_4710f7f75c_activity_title,
            R.string.Audioplayer_1584292597_8323e1c03d_activity_title,
            R.string.Audioplayer_1584292918_74eefeb977_activity_title,
            R.string.Audioplayer_1584293053_ed815a9cd8_activity_title,
            R.string.Audioplayer_1584293543_72eeb77d95_activity_title,
            R.string.Audioplayer_1584295182_7f804e37c6_activity_title,
            R.string.Audioplayer_1584295853_97a78f0965_activity_title,
            R.string.Audioplayer_1584296352_b7673b1360_activity_title,
            R.string.Audioplayer_1584296547_3454aca83e_activity_title,
            R.string.Audioplayer_1584296693_841caf6074_activity_title,
            R.string.Audioplayer_1584296855_d345c8d8b0_activity_title,
            R.string.Audioplayer_1584297049_0a8d849d63_activity_title,
            R.string.Audioplayer_1584300379_307808f960_activity_title,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> entries = new ArrayList<>();
        for (int title : SCREEN_TITLES) {
            entries.add(getString(title));
        }
        // This row is added after the loop, so its position equals SCREEN_TITLES.length (15 here).
        // That is the first position onItemClick sends to the store.
        entries.add(getString(R.string.Googleplay_1584301942_0bbb8ee4df_title));
        // The list view is the whole content; no layout resource is inflated.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, tapping row 0 opens the first screen, while tapping row 15, the last, skips
        // SCREENS and opens the store link.
        if (position < SCREENS.length) {
            startActivity(new Intent(this, SCREENS[position]));
        } else {
            new Googleplay_1584301942_0bbb8ee4df().runIntent(this);
        }
    }
}
