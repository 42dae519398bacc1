package unnamed;

/** The item chosen for a contact's ringtone, kept across the permission request and the contact picker. */
public class SelectedRingtone {
    public static String fileName;
    public static String title;
    /** The Uri string of the media store entry that holds the chosen tone. */
    public static String customRingtone;
}
