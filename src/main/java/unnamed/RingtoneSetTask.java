/*
 * Runs in two steps. In the background it inserts an audio entry into the media store, flags it by
 * type and copies the matching raw resource into it. On the main thread it then makes that entry
 * the default sound for type, or for type 100 stores its Uri and opens the contact picker. An
 * IOException during the copy yields null, and onPostExecute then only shows a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the raw tone that fileName names into a new media store entry, then makes it the default
 * sound of type (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM), or, for
 * 100 (a contact's ringtone), keeps its Uri in SelectedRingtone.customRingtone and opens the contact picker.
 */
public class RingtoneSetTask extends AsyncTask<String, Void, Uri> {
    public String fileName;
    public String title;
    public int type;
    public Context context;

    /**
     * The third argument is ignored. When type is 100, context must be an Activity because
     * onPostExecute casts it.
     */
    public RingtoneSetTask(String fileName, String title, String unused, int type, Context context) {
        this.fileName = fileName;
        this.title = title;
        this.type = type;
        this.context = context;
    }

    @Override
    protected Uri doInBackground(String... params) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_display_name", title + ".mp3");
        values.put("mime_type", "audio/mp3");
        // Any type other than notification or alarm, 100 included, flags the entry as a ringtone.
        values.put(type == RingtoneManager.TYPE_NOTIFICATION ? "is_notification"
                : type == RingtoneManager.TYPE_ALARM ? "is_alarm" : "is_ringtone", true);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The extension is cut off to get the raw resource name: "bestsoundringtone_3.mp3" becomes
        // "bestsoundringtone_3". A name with no '.' makes lastIndexOf return -1, and substring
        // then throws.
        int resId = context.getResources().getIdentifier(fileName.substring(0, fileName.lastIndexOf('.')), "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(resId);
             OutputStream out = resolver.openOutputStream(uri)) {
            // Copies in 1024-byte chunks until read returns -1. Try-with-resources closes both
            // streams even on failure.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return uri;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            Toast.makeText(context, "Feature is not working on your phone plz allow !!", Toast.LENGTH_LONG).show();
            return;
        }
        if (type == 100) {
            // The Uri is stored in the static field before the picker opens, so it is still there
            // when the picked contact comes back under request code 1.
            SelectedRingtone.customRingtone = uri.toString();
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        String message = type == RingtoneManager.TYPE_NOTIFICATION ? "Notification Set Successfully."
                : type == RingtoneManager.TYPE_ALARM ? "Alarm Tone Set Successfully." : "Ringtone Tone Set Successfully ";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
