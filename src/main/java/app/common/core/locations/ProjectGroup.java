package app.common.core.locations;

import java.util.ArrayList;
import java.util.List;

/**
 * A project (location) the device can be set to, with its zones.
 */
public class ProjectGroup {
    public int id;
    public String name;
    public boolean expanded;
    public List<ZoneItem> zones = new ArrayList<>();
}
