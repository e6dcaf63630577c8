/*
 * Builds the project list from a locations response. Each entry of the Locations array becomes a
 * ProjectGroup, and each entry of that entry's Zones array becomes one of the group's ZoneItems.
 * The finished list goes to the fetcher's callback as a success, in the order the server sent it.
 */
package app.common.core.api.requests;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.common.core.locations.ProjectGroup;
import app.common.core.locations.ZoneItem;

/**
 * Turns the server's Locations into project groups with their zones.
 */
public class ResponseListener implements Response.Listener<JSONObject> {
    private final LocationFetcher fetcher;

    public ResponseListener(LocationFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onResponse(JSONObject response) {
        ArrayList<ProjectGroup> groups = new ArrayList<>();
        JSONArray locations = response.optJSONArray("Locations");
        // A missing or empty Locations array still ends in a success call, with an empty list.
        for (int i = 0; locations != null && i < locations.length(); i++) {
            JSONObject location = locations.optJSONObject(i);
            ProjectGroup group = new ProjectGroup();
            // optInt and optString give 0 and an empty string for an absent key instead of
            // throwing, so a partial entry still makes a group.
            group.id = location.optInt("LocationId");
            group.name = location.optString("LocationName");
            JSONArray zones = location.optJSONArray("Zones");
            // A location without Zones keeps the group's empty zone list.
            for (int j = 0; zones != null && j < zones.length(); j++) {
                ZoneItem zone = new ZoneItem();
                zone.id = zones.optJSONObject(j).optInt("ZoneId");
                zone.name = zones.optJSONObject(j).optString("ZoneName");
                group.zones.add(zone);
            }
            groups.add(group);
        }
        fetcher.callback.onResult(true, groups);
    }
}
