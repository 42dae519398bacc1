/*
 * Robolectric tests for PopularRingtone_DetailsActivity. Each test reaches the screen through a
 * tapped row of Main_Activity, so the activity gets a real "position" extra. Writes to ENTRY go
 * into an in-memory buffer and AsyncTask work runs inline, which lets a copied tone be compared
 * byte for byte with its raw resource. The tests cover playback with its icon and spinner,
 * stopping on pause/resume and back, and setting the ringtone, notification and alarm defaults.
 * They also cover the contacts permission and picker flow and the write-settings dialog. open must
 * run before any helper that reads activity or written.
 */
package com.daldevo.turkish.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import unnamed.RingtoneData;

@RunWith(RobolectricTestRunner.class)
public class PopularRingtone_DetailsActivityTest {
    /**
     * The tests expect the first insert under the external audio Uri to return this entry, and the
     * next one to end in /2.
     */
    static final Uri ENTRY = Uri.parse("content://media/external/audio/media/1");
    ActivityController<PopularRingtone_DetailsActivity> controller;
    PopularRingtone_DetailsActivity activity;
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty buffer.
     */
    ByteArrayOutputStream written = new ByteArrayOutputStream();

    void open(int row) throws Exception {
        controller = Robolectric.buildActivity(PopularRingtone_DetailsActivity.class, Main_ActivityTest.launchAndTapRow(row)).setup();
        activity = controller.get();
        // Registered after setup, so the buffer only receives bytes the tone copy writes to ENTRY.
        shadowOf(activity.getContentResolver()).registerOutputStream(ENTRY, written);
        // AsyncTask background work then runs directly on the calling thread instead of a pool.
        // Posted results still wait for the main looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens row with its tone, rawId, known to the host's media player, lasting millis. */
    void openWithTone(int row, int rawId, int millis) throws Exception {
        // Lets the shadow media player load the tone's android.resource Uri. MediaInfo gives a
        // duration of millis and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.daldevo.turkish.ringtone/" + rawId),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        open(row);
    }

    void assertPlaying(boolean playing) {
        // Player state, spinner and icon must agree. Playing means the spinner is visible and
        // icon_playing_big is shown; stopped means the spinner is hidden and icon_pause_big is
        // shown.
        assertEquals(playing, PopularRingtone_DetailsActivity.player.isPlaying());
        assertEquals(playing, waiting());
        assertEquals(playing ? R.drawable.icon_playing_big : R.drawable.icon_pause_big, icon());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the click's posted work, such as AsyncTask results and
        // dialog callbacks, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int icon() {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(R.id.icon_playing_status)).getDrawable()).getCreatedFromResId();
    }

    boolean waiting() {
        return activity.findViewById(R.id.progress_bar_waiting).getVisibility() == View.VISIBLE;
    }

    /** Checks that the one new entry holds the tone of row with flag set, and returns its values. */
    ContentValues assertEntryHoldsTone(int row, String flag) throws Exception {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Exactly one insert is allowed, so the tone must not be stored twice.
        assertEquals(1, resolver.getInsertStatements().size());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(true, values.getAsBoolean(flag));
        try (InputStream tone = activity.getResources().openRawResource(
                activity.getResources().getIdentifier("bestsoundringtone_" + (row + 1), "raw", activity.getPackageName()))) {
            assertArrayEquals(tone.readAllBytes(), written.toByteArray());
        }
        return values;
    }

    void assertSetTone(int row, int iconId, String flag, String path, int type, String toast) throws Exception {
        open(row);
        click(iconId);
        ContentValues values = assertEntryHoldsTone(row, flag);
        // Each title is "Ringtone N", which has no regex metacharacters, so it matches literally;
        // row 0 must look like "Ringtone 1_123.mp3".
        assertTrue(values.getAsString("_display_name").matches(RingtoneData.ringtones.get(row).title + "_\\d+\\.mp3"));
        assertEquals(path, values.getAsString("relative_path"));
        assertEquals(ENTRY, RingtoneManager.getActualDefaultRingtoneUri(activity, type));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensWithTheTitleAndTappableIcons() throws Exception {
        open(4);
        // Row 4 is the fifth item, "Ringtone 5".
        assertEquals("Ringtone 5", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
        assertFalse(waiting());
        for (int id : new int[]{R.id.icon_playing_status, R.id.icon_set_call, R.id.icon_set_notification,
                R.id.icon_set_alarm, R.id.icon_set_contact, R.id.back_detail}) {
            // Six views, each of which must have a click listener.
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void playTapsPlayAndStopTheToneWhichAlsoEndsByItself() throws Exception {
        // Row 2 plays bestsoundringtone_3, which lasts 1000 ms.
        openWithTone(2, R.raw.bestsoundringtone_3, 1000);
        click(R.id.icon_playing_status);
        assertPlaying(true);
        // The first tap must have requested full audio focus through the activity's audioManager
        // field.
        assertEquals(android.media.AudioManager.AUDIOFOCUS_GAIN,
                shadowOf(activity.audioManager).getLastAudioFocusRequest().durationHint);
        click(R.id.icon_playing_status);
        assertPlaying(false);
        click(R.id.icon_playing_status);
        // The third tap starts the tone again. Running the clock 1100 ms, past its 1000 ms length,
        // lets the player complete by itself, so the state must return to stopped with no tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertPlaying(false);
    }

    @Test
    public void resumeAndBackStopPlaybackAndBackOpensTheList() throws Exception {
        openWithTone(0, R.raw.bestsoundringtone_1, 5000);
        click(R.id.icon_playing_status);
        // A pause followed by a resume must leave the static, shared player stopped.
        controller.pause().resume();
        assertFalse(PopularRingtone_DetailsActivity.player.isPlaying());
        click(R.id.icon_playing_status);
        assertPlaying(true);
        click(R.id.back_detail);
        assertFalse(PopularRingtone_DetailsActivity.player.isPlaying());
        // Back must stop playback and start Main_Activity. Main_Activity's own started intent was
        // already taken by launchAndTapRow, so this reads the details activity's queue.
        assertEquals(Main_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setsThePhoneRingtone() throws Exception {
        // Rows 0, 21 and 39 cover the first, a middle and the last of the 40 items.
        assertSetTone(0, R.id.icon_set_call, "is_ringtone", "Ringtones/Shiv_Ringtone", RingtoneManager.TYPE_RINGTONE, "Ringtone Tone Set Successfully ");
    }

    @Test
    public void setsTheNotificationSound() throws Exception {
        assertSetTone(21, R.id.icon_set_notification, "is_notification", "Ringtones/Shiv_Ringtone", RingtoneManager.TYPE_NOTIFICATION, "Notification Set Successfully.");
    }

    @Test
    public void setsTheAlarmSound() throws Exception {
        assertSetTone(39, R.id.icon_set_alarm, "is_alarm", "Alarms/Shiv_Ringtone", RingtoneManager.TYPE_ALARM, "Alarm Tone Set Successfully.");
        // The alarm default must also show up as the "alarm_alert" system setting.
        assertEquals(ENTRY.toString(), Settings.System.getString(activity.getContentResolver(), "alarm_alert"));
    }

    @Test
    public void setsOneContactsRingtoneAfterAskingForContactsPermissions() throws Exception {
        open(5);
        click(R.id.icon_set_contact);
        // The first tap, made without permissions, must ask for both contacts permissions under
        // request code 1 and insert nothing.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        // Discards any intent the first tap started, so the picker is the only intent read later.
        shadowOf(activity).getNextStartedActivity();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        click(R.id.icon_set_contact);
        // After the grant, a second tap must copy row 5's tone into ENTRY and open the contacts
        // picker for a result.
        assertEntryHoldsTone(5, "is_ringtone");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        Uri contact = Uri.parse("content://com.android.contacts/contacts/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_id", "display_name"));
        cursor.setResults(new Object[][]{{"7", "Ada"}});
        // The cursor serves contact 7 with display name "Ada" for whatever the activity queries at
        // that Uri.
        shadowOf(activity.getContentResolver()).setCursor(contact, cursor);
        // -1 is RESULT_OK; the result data points at contact 7.
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(contact));
        ContentValues update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0).getContentValues();
        // The contact's custom_ringtone must be set to the stored entry's Uri string.
        assertEquals(ENTRY.toString(), update.getAsString("custom_ringtone"));
        // The expected toast is title, string resource and contact name, for example "Ringtone 6 …
        // Ada".
        String success = "Ringtone 6 " + activity.getString(R.string.success_contact_ring) + " Ada";
        assertEquals(success, ShadowToast.getTextOfLatestToast());

        // A result with no contact Uri must neither repeat the success toast nor add a second
        // update.
        shadowOf(activity).receiveResult(pick, -1, new Intent());
        assertNotEquals(success, ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity.getContentResolver()).getUpdateStatements().size());
    }

    @Test
    public void setAsRingtoneAsksForTheSettingsGrantThenSetsTheSound() throws Exception {
        open(9);
        String pkg = activity.getPackageName();
        // With the write-settings app op denied, setAsRingtone must show a dialog. Its positive
        // button must open the system's write-settings screen for this package, and nothing may be
        // inserted.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ERRORED);
        // The arguments are file name, title, sound type, context and the zero-based row 9.
        activity.setAsRingtone("bestsoundringtone_10.mp3", "Ringtone 10", RingtoneManager.TYPE_NOTIFICATION, activity, 9);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        assertEquals("package:" + pkg, settings.getDataString());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        // Once the op is allowed, the same call must insert, copy, set the notification default
        // and toast success.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ALLOWED);
        activity.setAsRingtone("bestsoundringtone_10.mp3", "Ringtone 10", RingtoneManager.TYPE_NOTIFICATION, activity, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEntryHoldsTone(9, "is_notification");
        assertEquals(ENTRY, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals("Notification Set Successfully.", ShadowToast.getTextOfLatestToast());

        // The copy into the next entry fails: the default sound stays.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/audio/media/2"), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left");
            }
        });
        activity.setAsRingtone("bestsoundringtone_10.mp3", "Ringtone 10", RingtoneManager.TYPE_NOTIFICATION, activity, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ENTRY, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertNotEquals("Notification Set Successfully.", ShadowToast.getTextOfLatestToast());
    }
}
