package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RingtoneData {
    public static List<RingtoneItem> ringtones = new ArrayList<>();
    /** The fileName of the item that the shared player plays, or null. */
    public static String playingFileName;

    static {
        for (int i = 1; i <= 40; i++) {
            ringtones.add(new RingtoneItem("Ringtone " + i, "bestsoundringtone_" + i + ".mp3"));
        }
    }
}
