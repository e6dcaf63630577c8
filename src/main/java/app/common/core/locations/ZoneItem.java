/*
 * Holds one zone's id and name, and whether it is chosen, reported by isChecked.
 */
package app.common.core.locations;

/**
 * A zone of a site.
 */
public class ZoneItem {
    public int id;
    public String name;
    public boolean selected;

    public int getId() {
        return id;
    }

    public boolean isChecked() {
        return selected;
    }
}
