/*
 * Holds one tone's shown title and its file name.
 */
package unnamed;

public class RingtoneItem {
    public String title;
    public String fileName;

    public RingtoneItem(String title, String fileName) {
        this.title = title;
        this.fileName = fileName;
    }
}
