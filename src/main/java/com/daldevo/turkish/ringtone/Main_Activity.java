/*
 * Shows every title in RingtoneData.ringtones as a one-line row of a full-screen list. Tapping a
 * row starts PopularRingtone_DetailsActivity and passes the row index under the "position" extra.
 */
package com.daldevo.turkish.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.RingtoneData;
import unnamed.RingtoneItem;

public class Main_Activity extends AppCompatActivity {
    /**
     * Public so that Main_ActivityTest can count the rows and tap one directly.
     */
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles are added in list order, so a row's index is also the index of its item in
        // RingtoneData.ringtones.
        List<String> titles = new ArrayList<>();
        for (RingtoneItem item : RingtoneData.ringtones) {
            titles.add(item.title);
        }
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Main_Activity.this, PopularRingtone_DetailsActivity.class);
                // The adapter position is zero-based. Row 7 carries 7 and shows "Ringtone 8".
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
