/*
 * Shows one bundled tone from RingtoneData.ringtones, picked by the "position" intent extra, and
 * lets the user preview it or install it as alarm, notification, phone ringtone or contact
 * ringtone. Preview goes through a static MediaPlayer that the play/pause listener replaces on
 * each start and that the back, resume and destroy callbacks stop. On Android 10 and later the
 * alarm, notification and call handlers insert a new MediaStore audio row, copy the raw resource
 * into it and make that row the system default. On older versions they pass the tone to
 * setAsRingtone, which first requires the write-settings grant and then hands off to
 * RingtoneSetTask. The contact flow keeps the tone in the static SelectedRingtone fields so it
 * survives the permission round trip, and onActivityResult writes a custom ringtone onto the
 * picked contact.
 */
package com.daldevo.turkish.ringtone;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.RingtoneData;
import unnamed.RingtoneItem;
import unnamed.RingtoneSetTask;
import unnamed.SelectedRingtone;

/**
 * Each handler reads position and currentItem, which onCreate sets before any listener can fire.
 */
public class PopularRingtone_DetailsActivity extends AppCompatActivity {
    public AudioManager audioManager;
    /**
     * Static, so it outlives this activity instance; onCreate gives it a fresh idle player so the
     * lifecycle callbacks that call stop() never see null before the first preview.
     */
    public static MediaPlayer player;
    /**
     * Row index into both RingtoneData.ringtones and toneResIds; it is 0 when the intent carries
     * no "position" extra.
     */
    public int position;
    public List<RingtoneItem> items = new ArrayList<>();
    public TextView titleView;
    public RingtoneItem currentItem;
    public View.OnClickListener playClickListener = new PlayPauseClickListener();
    public ImageView notificationIcon;
    public ImageView alarmIcon;
    public ImageView callIcon;
    public ImageView contactIcon;
    public ImageView playingStatusIcon;
    public ImageButton backButton;
    public ProgressBar progressBar;
    public int callClicks = 0;
    /**
     * Counts alarm taps modulo 3: it goes 1, 2, then on the third tap reaches 3 and is reset to 0.
     */
    public int alarmClicks = 0;
    /**
     * Same cycle as alarmClicks, driven by the notification handler.
     */
    public int notificationClicks = 0;


    /**
     * Holds 40 raw resource ids, in order. The setter handlers index it with position, the row of
     * RingtoneData.ringtones that the screen shows, so entry k - 1 holds bestsoundringtone_k.
     */
    public int[] toneResIds = {R.raw.bestsoundringtone_1, R.raw.bestsoundringtone_2, R.raw.bestsoundringtone_3, R.raw.bestsoundringtone_4, R.raw.bestsoundringtone_5,
            R.raw.bestsoundringtone_6, R.raw.bestsoundringtone_7, R.raw.bestsoundringtone_8, R.raw.bestsoundringtone_9, R.raw.bestsoundringtone_10,
            R.raw.bestsoundringtone_11, R.raw.bestsoundringtone_12, R.raw.bestsoundringtone_13, R.raw.bestsoundringtone_14, R.raw.bestsoundringtone_15,
            R.raw.bestsoundringtone_16, R.raw.bestsoundringtone_17, R.raw.bestsoundringtone_18, R.raw.bestsoundringtone_19, R.raw.bestsoundringtone_20,
            R.raw.bestsoundringtone_21, R.raw.bestsoundringtone_22, R.raw.bestsoundringtone_23, R.raw.bestsoundringtone_24, R.raw.bestsoundringtone_25,
            R.raw.bestsoundringtone_26, R.raw.bestsoundringtone_27, R.raw.bestsoundringtone_28, R.raw.bestsoundringtone_29, R.raw.bestsoundringtone_30,R.raw.bestsoundringtone_31,
            R.raw.bestsoundringtone_32, R.raw.bestsoundringtone_33, R.raw.bestsoundringtone_34, R.raw.bestsoundringtone_35, R.raw.bestsoundringtone_36,R.raw.bestsoundringtone_37,
            R.raw.bestsoundringtone_38, R.raw.bestsoundringtone_39, R.raw.bestsoundringtone_40};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.populartone_activity_detail);
        // Created here rather than lazily because onResume, which runs right after onCreate, calls
        // stop() on it.
        player = new MediaPlayer();
        titleView = ((TextView) findViewById(R.id.text_name));
        position = this.getIntent().getIntExtra("position", 0);
        // A position outside the list throws IndexOutOfBoundsException here, before any view is
        // wired.
        currentItem = RingtoneData.ringtones.get(position);
        notificationIcon = ((ImageView) findViewById(R.id.icon_set_notification));
        alarmIcon = ((ImageView) findViewById(R.id.icon_set_alarm));
        callIcon = ((ImageView) findViewById(R.id.icon_set_call));
        contactIcon = ((ImageView) findViewById(R.id.icon_set_contact));
        playingStatusIcon = ((ImageView) findViewById(R.id.icon_playing_status));
        // Only this icon starts or stops the preview; all state changes go through
        // PlayPauseClickListener.
        playingStatusIcon.setOnClickListener(playClickListener);
        backButton = ((ImageButton) findViewById(R.id.back_detail));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_waiting);
        AdView adView = (AdView) findViewById(R.id.adView);
        // Load the banner ad
        adView.loadAd(new AdRequest.Builder().build());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView.setText(this.currentItem.title);
        // Alarm handler: the Android 10+ branch writes through MediaStore with a relative_path, a
        // column that exists only from that version on, while older versions go through
        // setAsRingtone.
        alarmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    StringBuilder nameBuilder = new StringBuilder();
                    String displayName = currentItem.title;
                    nameBuilder.append(displayName);
                    nameBuilder.append("_");
                    // The millisecond suffix gives each tap a distinct display name, so title
                    // "Bell" at time 1234 becomes "Bell_1234.mp3" and a second tap adds a new row
                    // beside it.
                    nameBuilder.append(System.currentTimeMillis());
                    displayName = nameBuilder.toString();
                    ContentValues values = new ContentValues();
                    values.put("_display_name", displayName + ".mp3");
                    values.put("mime_type", "audio/mp3");
                    // is_alarm marks the row so the system alarm picker lists it; relative_path
                    // files it in a subfolder of the shared Alarms directory.
                    values.put("is_alarm", true);
                    values.put("relative_path", Environment.DIRECTORY_ALARMS + "/Shiv_Ringtone");
                    // The resource URI is built from toneResIds at the same position, so the
                    // copied audio matches the title shown on screen.
                    Uri toneUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + toneResIds[position]);
                    AssetFileDescriptor toneDescriptor = null;
                    new File(toneUri.getPath());
                    // Inserts an empty audio row and returns its content URI; the bytes are copied
                    // into it below, and the same URI becomes the new default.
                    Uri ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    ContentResolver resolver = getContentResolver();
                    try {
                        // A missing resource is swallowed here, leaving toneDescriptor null for
                        // the copy step.
                        toneDescriptor = resolver.openAssetFileDescriptor(toneUri, "r");
                    } catch (FileNotFoundException notFound) {
                    }
                    // Copy the bundled tone into the new media store entry
                    try {
                        OutputStream out = getContentResolver().openOutputStream(ringtoneUri);
                        try {
                            FileInputStream in = toneDescriptor.createInputStream();
                            // Copies in 1024-byte chunks until read returns -1; a 2500-byte tone
                            // takes reads of 1024, 1024 and 452.
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                            out.flush();
                        } catch (IOException ioException) {
                        } catch (Throwable throwable) {
                            // Rethrowing makes the finally block close the output; the settings
                            // calls inside the nested catch run only when that close itself
                            // throws.
                            try {
                                throw throwable;
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (Throwable closeError) {
                                        closeError.addSuppressed(closeError);
                                        RingtoneManager.setActualDefaultRingtoneUri(PopularRingtone_DetailsActivity.this, RingtoneManager.TYPE_ALARM, ringtoneUri);
                                        Settings.System.putString(resolver, "alarm_alert", ringtoneUri.toString());
                                        Toast.makeText(PopularRingtone_DetailsActivity.this, "Alarm Tone Set Successfully.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Throwable throwable) {
                    }
                    // Code to set an alarm
                    try {
                        // This runs whether or not the copy above succeeded, because every copy
                        // error is caught.
                        // "alarm_alert" is the system setting that holds the alarm sound.
                        RingtoneManager.setActualDefaultRingtoneUri(PopularRingtone_DetailsActivity.this, RingtoneManager.TYPE_ALARM, ringtoneUri);
                        Settings.System.putString(resolver, "alarm_alert", ringtoneUri.toString());
                        Toast.makeText(PopularRingtone_DetailsActivity.this, "Alarm Tone Set Successfully.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(PopularRingtone_DetailsActivity.this, "Feature is not working on your phone plz allow !!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Before Android 10 no MediaStore copy is made here; setAsRingtone receives
                    // the item's file name and title with TYPE_ALARM.
                    setAsRingtone(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_ALARM, PopularRingtone_DetailsActivity.this, position - 1);
                }
                alarmClicks++;
                if (alarmClicks == 3) {
                    alarmClicks = 0;
                }
            }
        });
        // Notification handler: same steps as the alarm handler, but the row is flagged
        // is_notification, filed under the Ringtones directory, and only the RingtoneManager
        // default is written, with no extra settings key.
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    StringBuilder nameBuilder = new StringBuilder();
                    String displayName = currentItem.title;
                    nameBuilder.append(displayName);
                    nameBuilder.append("_");
                    nameBuilder.append(System.currentTimeMillis());
                    displayName = nameBuilder.toString();
                    ContentValues values = new ContentValues();
                    values.put("_display_name", displayName + ".mp3");
                    values.put("mime_type", "audio/mp3");
                    // is_notification makes the row appear in the system notification sound list.
                    values.put("is_notification", true);
                    values.put("relative_path", Environment.DIRECTORY_RINGTONES + "/Shiv_Ringtone");
                    Uri toneUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + toneResIds[position]);
                    AssetFileDescriptor toneDescriptor = null;
                    new File(toneUri.getPath());
                    Uri ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    try {
                        // Opens the bundled tone read-only; on FileNotFoundException
                        // toneDescriptor stays null.
                        toneDescriptor = getContentResolver().openAssetFileDescriptor(toneUri, "r");
                    } catch (FileNotFoundException notFound) {
                    }
                    // Copy the bundled tone into the new media store entry
                    try {
                        OutputStream out = PopularRingtone_DetailsActivity.this.getContentResolver().openOutputStream(ringtoneUri);
                        try {
                            FileInputStream in = toneDescriptor.createInputStream();
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                            // Closing and then flushing happens inside the try, so anything thrown
                            // here is absorbed by the catches below.
                            out.flush();
                        } catch (IOException ioException) {
                        } catch (Throwable throwable) {
                            try {
                                // As in the alarm handler, the settings call in the nested catch
                                // runs only if closing the stream throws.
                                throw throwable;
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (Throwable closeError) {
                                        closeError.addSuppressed(closeError);
                                        RingtoneManager.setActualDefaultRingtoneUri(PopularRingtone_DetailsActivity.this, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
                                        Toast.makeText(PopularRingtone_DetailsActivity.this, "Notification Set Successfully.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Throwable throwable) {
                    }
                    // Failures of the default-sound write, such as a refused settings change, are
                    // reported through the second toast.
                    try {
                        // Like the alarm
                        // handler, this is reached even when the copy failed.
                        RingtoneManager.setActualDefaultRingtoneUri(PopularRingtone_DetailsActivity.this, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
                        Toast.makeText(PopularRingtone_DetailsActivity.this, "Notification Set Successfully.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(PopularRingtone_DetailsActivity.this, "Feature is not working on your phone so plz allow!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Pre-Android 10 path for notifications, passing TYPE_NOTIFICATION to
                    // setAsRingtone.
                    setAsRingtone(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_NOTIFICATION, PopularRingtone_DetailsActivity.this, position - 1);
                }
                // Tap counter with the same wrap at 3 as alarmClicks.
                notificationClicks++;
                if (notificationClicks == 3) {
                    notificationClicks = 0;
                }
            }
        });
        // Call handler: flags the row is_ringtone and sets TYPE_RINGTONE; unlike the other two it
        // keeps no tap counter.
        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code to set ringtone
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    StringBuilder nameBuilder = new StringBuilder();
                    String displayName = currentItem.title;
                    nameBuilder.append(displayName);
                    nameBuilder.append("_");
                    nameBuilder.append(System.currentTimeMillis());
                    displayName = nameBuilder.toString();
                    ContentValues values = new ContentValues();
                    values.put("_display_name", displayName + ".mp3");
                    values.put("mime_type", "audio/mp3");
                    values.put("is_ringtone", true);
                    values.put("relative_path", Environment.DIRECTORY_RINGTONES + "/Shiv_Ringtone");
                    Uri toneUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + toneResIds[position]);
                    new File(toneUri.getPath());
                    Uri ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    AssetFileDescriptor toneDescriptor = null;
                    try {
                        toneDescriptor = getContentResolver().openAssetFileDescriptor(toneUri, "r");
                    } catch (Exception openError) {
                    }
                    // Copy the bundled tone into the new media store entry
                    try {
                        OutputStream out = getContentResolver().openOutputStream(ringtoneUri);
                        try {
                            FileInputStream in = toneDescriptor.createInputStream();
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                            out.flush();
                        } catch (IOException ioException) {
                        } catch (Throwable throwable) {
                            try {
                                throw throwable;
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (Throwable closeError) {
                                        closeError.addSuppressed(closeError);
                                        RingtoneManager.setActualDefaultRingtoneUri(PopularRingtone_DetailsActivity.this, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                                        Toast.makeText(PopularRingtone_DetailsActivity.this, "Ringtone Tone Set Successfully ", Toast.LENGTH_LONG).show();
                                        // This early return skips the second
                                        // setActualDefaultRingtoneUri call below, so the toast is
                                        // not shown twice on this path.
                                        return;
                                    }
                                }
                            }
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception copyError) {
                    } catch (Throwable throwable) {
                    }
                    try {
                        // Makes the inserted row the phone's default ringtone; a thrown exception
                        // shows the failure toast instead.
                        RingtoneManager.setActualDefaultRingtoneUri(PopularRingtone_DetailsActivity.this, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                        Toast.makeText(PopularRingtone_DetailsActivity.this, "Ringtone Tone Set Successfully ", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(PopularRingtone_DetailsActivity.this, "Feature is not working on your phone so plz allow!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Pre-Android 10 path for the call ringtone, passing TYPE_RINGTONE to
                    // setAsRingtone.
                    setAsRingtone(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_RINGTONE, PopularRingtone_DetailsActivity.this, position - 1);
                }
            }
        });
        contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the permission check because, when permission is missing,
                // onRequestPermissionsResult later reads the tone from these static fields rather
                // than from currentItem.
                SelectedRingtone.fileName = currentItem.fileName;
                SelectedRingtone.title = currentItem.title;
                if (hasContactsPermission()) {
                    // With both contact permissions already granted the task starts at once, with
                    // type code 100, the same value used after a granted request; execute gets a
                    // single empty string argument.
                    new RingtoneSetTask(currentItem.fileName, currentItem.title, null, 100, PopularRingtone_DetailsActivity.this).execute(new String[]{""});
                    return;
                }
                // Without permission the flow pauses here and resumes in
                // onRequestPermissionsResult.
                requestContactsPermission();
            }
        });
    }

    /**
     * ContextCompat answers GRANTED for permissions held from install on versions before runtime
     * permissions, so this is true there without a prompt.
     */
    public boolean hasContactsPermission() {
        // A grant for only
        // one of the two permissions counts as no permission.
        return (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * A new AudioFocusListener is passed on each call; its empty callback means focus loss does
     * not pause or stop the preview.
     */
    public final boolean requestAudioFocus() {
        // audioManager is null until the
        // play handler assigns it, so call this only after that assignment.
        return audioManager.requestAudioFocus(new AudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void requestContactsPermission() {
        // The request code 1 used here is the same value that onActivityResult tests for. The answer
        // comes to onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The super call lets the base activity forward results for its own fragments before this
        // code acts.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once both are granted, the contact flow goes on with the tone kept in SelectedRingtone.
        if ((requestCode == 1) && (hasContactsPermission())) {
            // Uses SelectedRingtone instead of currentItem, matching what the contact icon stored
            // before asking.
            new RingtoneSetTask(SelectedRingtone.fileName, SelectedRingtone.title, null, 100, this).execute(new String[]{""});
        }
    }



    /**
     * Proceeds to RingtoneSetTask only when the app may write system settings; otherwise it shows
     * a dialog and returns, so the user must tap the icon again after granting. On versions before
     * M the canWrite call is never reached because the version test short-circuits.
     */
    public void setAsRingtone(String fileName, String title, int type, Context context, int index) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.System.canWrite(context))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.sys_permission));
            builder.setMessage(context.getString(R.string.permission_msg));
            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                @SuppressLint({"WrongConstant"})
                public void onClick(DialogInterface dialog, int which) {
                    // This action string is the one behind Settings.ACTION_MANAGE_WRITE_SETTINGS;
                    // the package URI below opens the page for this app alone.
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // FLAG_ACTIVITY_NEW_TASK is needed because the caller
                    // may pass a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            // The cancel listener has an empty body; the dialog dismisses itself on the button
            // press.
            builder.setNegativeButton(context.getResources().getString(R.string.cancel), new CancelClickListener());
            builder.create().show();
            return;
        }
        // Runs the shared task with the caller's type code and a single empty string argument.
        new RingtoneSetTask(fileName, title, null, type, context).execute(new String[]{""});
    }


    /**
     * Acts on a result with request code 1 and RESULT_OK, where the returned data URI points to a
     * contact row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any failure, such as null data or an empty
        // cursor, ends in the catch block and is shown as a toast with the exception message.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            try {
                // Reads only the contact id and display name; the id selects the row to update
                // below.
                Cursor cursor = getContentResolver().query(data.getData(), new String[]{"_id", "display_name"}, null, null, null);
                // The return value is not checked, so an empty cursor makes the next getString
                // throw into the catch block.
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String contactName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                cursor.close();
                ContentValues values = new ContentValues();
                // The column is the contacts custom ringtone; its value is whatever
                // SelectedRingtone.customRingtone holds now, and nothing in this class assigns it.
                values.put("custom_ringtone", SelectedRingtone.customRingtone);
                // The "_id = ?" selection with the single id argument limits the update to the one
                // picked contact.
                getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_id = ?", new String[]{contactId});
                // The message joins tone title, success text and contact name, for example "Bell
                // <success text> <contact name>".
                Toast.makeText(this, SelectedRingtone.title + " " + getString(R.string.success_contact_ring) + " " + contactName, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then the preview stops and the main screen is started as a
        // new activity.
        super.onBackPressed();
        player.stop();
        Intent intent = new Intent(this, Main_Activity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because player is static, this stops whichever preview was created last, even if another
        // screen started it.
        player.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stopping on every resume means a preview never continues after the screen returns to the
        // foreground.
        player.stop();
    }

    /**
     * Passed to requestAudioFocus; its empty callback ignores every focus change.
     */
    public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Runs when a preview plays to its end and puts the screen back in its idle look.
     */
    public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            progressBar.setVisibility(View.GONE);
            // icon_pause_big is the drawable this screen shows while nothing plays;
            // icon_playing_big is shown during playback.
            playingStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_big));
        }
    }

    /**
     * Toggles the preview: a second tap on the tone that is playing stops it, while any other
     * state starts this screen's tone on a new player.
     */
    public class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Both tests are needed: the player may be busy with a tone started from another
            // screen, which should be replaced, not stopped.
            if ((player.isPlaying()) && (RingtoneData.playingFileName.equals(currentItem.fileName))) {
                // Clearing the shared name marks that nothing from this list is playing.
                RingtoneData.playingFileName = null;
                player.stop();
                playingStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_big));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Recorded before the player is created so other code reading
            // RingtoneData.playingFileName sees this tone as current.
            RingtoneData.playingFileName = currentItem.fileName;
            // "audio" is the Context.AUDIO_SERVICE name; audioManager must be set here because
            // requestAudioFocus dereferences it.
            audioManager = ((AudioManager) getSystemService("audio"));
            if (player != null) {
                player.stop();
                progressBar.setVisibility(View.GONE);
                playingStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_big));
                // reset and release free the old player's native resources; it cannot be used
                // afterwards, which is why a new one is assigned next.
                player.reset();
                player.release();
            }
            // Resolve the raw resource from the file name without its extension
            player = MediaPlayer.create(PopularRingtone_DetailsActivity.this, getResources().getIdentifier(RingtoneData.playingFileName.substring(0, RingtoneData.playingFileName.lastIndexOf('.')), "raw", getPackageName()));
            requestAudioFocus();
            // No prepare call is needed because create has already prepared the player.
            player.start();
            progressBar.setVisibility(View.VISIBLE);
            playingStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_playing_big));
            // Added after start; it resets the progress bar and icon when the tone ends on its
            // own.
            player.setOnCompletionListener(new PlaybackCompletionListener());
        }
    }
}
