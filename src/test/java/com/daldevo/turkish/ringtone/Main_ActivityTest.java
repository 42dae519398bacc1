/*
 * Robolectric tests for Main_Activity. The activity is started through the manifest's launcher
 * intent and checked to list all 40 titles in order. Tapping a row must start the details activity
 * with that row's position. The launch and tap helpers are public static so that the details tests
 * can open their screen the same way.
 */
package com.daldevo.turkish.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RingtoneData;

@RunWith(RobolectricTestRunner.class)
public class Main_ActivityTest {
    /** Starts the manifest's launcher activity as Android does. */
    public static Main_Activity launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launcher from the manifest makes the cast fail if some other activity is
        // declared as the launcher.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        return (Main_Activity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
    }

    /** Taps row of a started Main_Activity and returns the intent that it starts. */
    public static Intent launchAndTapRow(int row) throws Exception {
        Main_Activity main = launch();
        // The view argument is null, and both position and id are the row index, so row 7 fires
        // onItemClick with position 7.
        main.listView.performItemClick(null, row, row);
        // Returns the intent without running its activity. Each call removes one intent from the
        // shadow's queue.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listsTheFortyTitlesAndOpensTheTappedRow() throws Exception {
        ListView list = launch().listView;
        assertEquals(40, list.getAdapter().getCount());
        for (int i = 0; i < 40; i++) {
            assertEquals(RingtoneData.ringtones.get(i).title, list.getAdapter().getItem(i));
        }
        Intent details = launchAndTapRow(7);
        assertEquals(PopularRingtone_DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(7, details.getIntExtra("position", -1));
    }
}
