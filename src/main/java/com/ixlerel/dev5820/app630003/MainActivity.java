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
    static final Class<?>[] SCREENS = {
            Audioplayer_1584290280_d2ddf59c88.class,
    };
    static final int[] SCREEN_TITLES = {
            R.string.Audioplayer_1584290280_d2ddf59c88_activity_title,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> entries = new ArrayList<>();
        for (int title : SCREEN_TITLES) {
            entries.add(getString(title));
        }
        entries.add(getString(R.string.Googleplay_1584301942_0bbb8ee4df_title));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < SCREENS.length) {
            startActivity(new Intent(this, SCREENS[position]));
        } else {
            new Googleplay_1584301942_0bbb8ee4df().runIntent(this);
        }
    }
}
