/*
 * Lets an admin pick a project, and optionally a zone inside it, from a list fetched from the
 * server, then submits the change and starts device sync. onCreate wires the buttons, the search
 * box and the expandable list, then loadLocations sends a request whose outcome comes back through
 * onResult or onFailure. The list listeners and the search box keep the adapter's expandedGroup
 * and selectedZone in step with the activity's selectedProject and selectedZone, and those drive
 * the finish button. Finish compares the pick with the project and zone read from AppState when
 * the activity was built, and either warns or asks for confirmation. A Yes sends the update, whose
 * success arrives in onResult as a non-list result and starts the sync service.
 */
package co.brivatro.simeio.Screens.Admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import lib.app.core.BaseActivity;
import lib.app.core.state.model.AppState;
import main.app.core.network.api.AuthCallback;
import app.common.core.api.requests.LocationErrorListener;
import app.common.core.api.requests.LocationFetcher;
import app.common.core.api.requests.LocationRequest;
import app.common.core.api.requests.ProjectUpdater;
import app.common.core.api.requests.ResponseListener;
import app.common.core.locations.ProjectGroup;
import app.common.core.locations.ZoneItem;
import app.common.core.screens.holders.ScreenHolder;
import app.base.core.util.ApiConfig;
import app.common.core.adapters.ProjectAdapter;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.draretra.sync.SimeioDraretraSyncService;

import java.util.ArrayList;

import org.json.JSONObject;

public class SetProjectActivity extends BaseActivity implements View.OnClickListener,AuthCallback {

    /**
     * Disabled in onCreate and enabled only while the list has an expanded project group.
     */
    public Button finishButton;
    public ProgressDialog progressDialog;

    public ExpandableListView locationList;
    public ProjectAdapter adapter;
    public ProjectGroup selectedProject;
    public ZoneItem selectedZone;

    /**
     * These finals are read once, when the activity is constructed, so they hold the project and
     * zone in force when the screen opened and do not follow later changes to AppState.
     */
    public final AppState appState = AppState.instance;
    public final int projectId = appState.projectInfo.id;
    public final String projectName = appState.projectInfo.name;
    public final int currentZoneId = appState.projectInfo.zoneId;

    public String logTag = SetProjectActivity.class.getSimpleName();
    /**
     * Position of the group last expanded through onGroupExpand; -1 until a group has been
     * expanded.
     */
    public int expandedGroup = -1;

    /**
     * Serves both requests made with this activity as callback: an ArrayList result is taken as
     * the project list from loadLocations, and any other result as the reply to the project
     * update. When success is false the only effect is hiding the progress dialog.
     */
    @Override
    public void onResult(boolean success, Object result) {
        progressDialog.hide();

        if (success) {
            // loading project complete
            if (result instanceof ArrayList) {

                final ArrayList projects = (ArrayList) result;
                // An empty list shows an alert whose OK closes the screen, since there is nothing
                // to choose from.
                if (projects!=null&&projects.size()>0) {
                    // The current project id is handed to the adapter along with the fetched
                    // groups.
                    adapter = new ProjectAdapter(this, projects, projectId);
                    locationList.setAdapter(adapter);
                    adapter.notifyDataSetChanged(); // force list to update
                } else showAlertDialog("Alert", "No project found", true).show();
            } else {
                // update complete
                if(!isFinishing()) {
                    progressDialog.setMessage("Device Sync started...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
                // Recorded in a shared static field before the service is started.
                MyApplication.currentActivity = SetProjectActivity.this;
                startService(new Intent(this, SimeioDraretraSyncService.class));

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setProject_finish:
                // Same project as now: with no zone picked, or with the zone already in use,
                // nothing would change, so only an alert is shown and the method returns; a
                // different zone goes on to confirmation.
                if (this.projectId == this.selectedProject.id) {
                    if (this.selectedZone == null) {
                        showAlertDialog("Alert", "You have already selected '" + selectedProject.name + "'.", false).show();
                        return;
                    } else if (this.currentZoneId == this.selectedZone.getId()) {
                        showAlertDialog("Alert", "You have already selected '" + selectedProject.name + "'" + " with zone '" + this.selectedZone.name + "'.", false).show();
                        return;
                    }
                    showConfirmDialog("Alert", "Do you want to change project to '" + selectedProject.name + "' with zone '" + this.selectedZone.name + "' ?");
                } else {
                    // Different project: the prompt names the zone only if one is picked.
                    if(this.selectedZone == null) {
                        showConfirmDialog("Alert", "Do you want to change project to '" + selectedProject.name + "'?");
                        return;
                    }
                    showConfirmDialog("Alert", "Do you want to change project to '" + selectedProject.name + "' with zone '" + this.selectedZone.name + "' ?");
                }
                return;
            case R.id.btn_SetProject_back:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_project);

        // Created before loadLocations, which shows it at once with the loading message.
        progressDialog = new ProgressDialog(this);

        Button backButton = findViewById(R.id.btn_SetProject_back);
        backButton.setOnClickListener(this);

        this.finishButton = findViewById(R.id.btn_setProject_finish);
        this.finishButton.setOnClickListener(this);
        this.finishButton.setEnabled(false);

        ((TextView) findViewById(R.id.textView_curr_project_name)).setText(projectName);
        // Stores a ScreenHolder for this activity in a static field of the sign-in screen.
        SigninSignoutActivity.screenHolder = new ScreenHolder(this);

        // Search and list listeners are attached before loading starts, so they are in place when
        // onResult sets the adapter; search checks for a null adapter until then.
        setupSearch();
        setupLocationList();
        loadLocations();
    }

    /**
     * Builds a JSON body holding the device's unique id and is_encrypted set to true, posts it to
     * the locations endpoint under ApiConfig.baseUrl, and queues the request on the application's
     * request queue. Response and error listeners both go through the fetcher, so results reach
     * onResult and failures reach onFailure.
     */
    public void loadLocations() {
        // isFinishing keeps the dialog from being shown on an activity that is closing.
        if(!isFinishing()) {
            progressDialog.setMessage("Loading Locations....");
            progressDialog.show();
        }
        // The activity is both the context and the callback, so results arrive in onResult and
        // failures in onFailure.
        LocationFetcher fetcher = new LocationFetcher(this, this);

        try {
            JSONObject requestBodyObj  = new JSONObject();
            requestBodyObj.put("device_unique_id",fetcher.deviceUniqueId);
            requestBodyObj.put("is_encrypted",true);

            String url = ApiConfig.baseUrl + "/api/getLocationsByUniqueId_V2";
            LocationRequest request = new LocationRequest(fetcher,1,url,
                    requestBodyObj,
                    new ResponseListener(fetcher),
                    new LocationErrorListener(fetcher));

            MyApplication.getInstance().addToRequestQueue(request);

        } catch (Exception e) {
            String errorMessage = e.getMessage();
            fetcher.callback.onFailure(errorMessage);
        }
    }

    /**
     * The three listeners share one rule: at most one group is expanded and at most one zone is
     * selected, tracked by the adapter's expandedGroup and selectedZone flags and mirrored into
     * this activity's fields.
     */
    public void setupLocationList() {

        this.locationList = findViewById(R.id.location_list);
        locationList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

                final ProjectAdapter adapter = SetProjectActivity.this.adapter;
                final ProjectGroup clickedGroup = adapter.groups.get(groupPosition);
                final ProjectGroup currentlyExpandedGroup = adapter.expandedGroup;

                // Clicking the group that is already tracked toggles it; collapsing it also clears
                // any selected zone, so no zone stays picked under a closed group.
                if (clickedGroup == currentlyExpandedGroup) {

                    // toggle expand/collapse
                    if (clickedGroup.expanded) {
                        clickedGroup.expanded = false;
                        adapter.expandedGroup = null;
                        if (adapter.selectedZone != null) {
                            adapter.selectedZone.selected = false;
                        }
                        adapter.selectedZone = null;
                    } else {
                        clickedGroup.expanded = true;
                        adapter.expandedGroup = clickedGroup;
                    }
                } else {
                    // unselect old group
                    if(currentlyExpandedGroup!=null) {
                        currentlyExpandedGroup.expanded = false;
                    }
                    // set new group as selected & expanded
                    clickedGroup.expanded = true;

                    // remove any selected zone
                    ZoneItem zone = adapter.selectedZone;
                    if(zone != null) {
                        zone.selected = false;
                        adapter.selectedZone = null;
                    }

                    adapter.expandedGroup = clickedGroup;
                }
                SetProjectActivity.this.adapter.notifyDataSetChanged(); // update list UI
                // The activity's selection is copied from the adapter after every group click; for
                // example, collapsing the open group leaves expandedGroup null, so selectedProject
                // becomes null and Finish is disabled.
                SetProjectActivity.this.selectedProject = SetProjectActivity.this.adapter.expandedGroup;
                SetProjectActivity.this.selectedZone = SetProjectActivity.this.adapter.selectedZone;
                if(SetProjectActivity.this.selectedProject != null) {
                    SetProjectActivity.this.finishButton.setEnabled(true);
                } else {
                    SetProjectActivity.this.finishButton.setEnabled(false);
                }
                // Returning false lets the list run its own expand or collapse, which then
                // triggers onGroupExpand.
                return false; // true = do not expand/collapse groups
            }
        });

        // if a group has a zone listed under it then allow the zone sub-item to be clicked
        locationList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                final ProjectAdapter adapter = SetProjectActivity.this.adapter;
                final ProjectGroup currentlyExpandedGroup = adapter.expandedGroup;
                if(currentlyExpandedGroup != null) {
                    // unselect the previously expanded group
                    currentlyExpandedGroup.expanded = false;
                }
                final ProjectGroup clickedGroup = adapter.groups.get(groupPosition);

                // as a child zone has been clicked its group is also set to expanded
                clickedGroup.expanded = true;
                adapter.expandedGroup = clickedGroup;
                ZoneItem clickedZoneItem = adapter.groups.get(groupPosition).zones.get(childPosition);
                ZoneItem selectedZone = adapter.selectedZone;

                // Clicking the selected zone again toggles it; when it was checked it is
                // unselected and the local is set to null, so adapter.selectedZone becomes null.
                if (clickedZoneItem == selectedZone) {
                    // toggle select/unselected
                    if (clickedZoneItem.isChecked()) {
                        clickedZoneItem.selected = false;
                        clickedZoneItem = null;
                    } else {
                        clickedZoneItem.selected = true;
                    }

                } else {
                    // unselect old zone if required
                    if(selectedZone != null) {
                        selectedZone.selected = false;
                    }
                    clickedZoneItem.selected = true;
                }
                adapter.selectedZone = clickedZoneItem;

                SetProjectActivity.this.adapter.notifyDataSetChanged(); // update list UI
                // Only the zone is copied back here; selectedProject keeps the value set by the
                // last group click.
                SetProjectActivity.this.selectedZone = SetProjectActivity.this.adapter.selectedZone;
                return false;
            }
        });

        // keep only one group expanded at a time
        locationList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously expanded position before recording the new one, so at
                // most one group is open at a time.
                if(groupPosition != SetProjectActivity.this.expandedGroup){ SetProjectActivity.this.locationList.collapseGroup(SetProjectActivity.this.expandedGroup);
                    SetProjectActivity.this.expandedGroup = groupPosition;
                }
            }
        });
    }

    public void setupSearch() {
        // setup the search button
        final SearchView searchView = findViewById(R.id.search_project);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false on submit keeps the default handling; filtering happens as the
                // text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Nothing is filtered until the adapter exists and holds at least one group.
                if (adapter == null) {
                    return false;
                }
                if (locationList == null) {
                    return false;
                }
                if (adapter.allGroups.size() < 1) {
                    return false;
                }
                // Any typing clears the whole selection in both the adapter and the activity and
                // disables Finish, so a choice hidden by the filter cannot still be submitted.
                ProjectAdapter adapter = SetProjectActivity.this.adapter;
                ZoneItem selectedZone = adapter.selectedZone;
                if(selectedZone != null) {
                    selectedZone.selected = false;
                }
                ProjectGroup selectedGroup = adapter.expandedGroup;
                if(selectedGroup != null) {
                    selectedGroup.expanded = false;
                }
                adapter.selectedZone = null;
                adapter.expandedGroup = null;

                SetProjectActivity.this.locationList.collapseGroup(SetProjectActivity.this.expandedGroup);

                SetProjectActivity.this.selectedProject = null;
                SetProjectActivity.this.selectedZone = null;
                SetProjectActivity.this.finishButton.setEnabled(false);

                // The filter runs last, after every selection flag has been cleared.
                SetProjectActivity.this.adapter.filter(s);
                return false;
            }
        });
    }

    /**
     * Returns the dialog without showing it, so callers must call show(). It is stored in
     * alertDialog so dismissAlert can dismiss it. With finishActivity true, OK also closes the screen.
     */
    public final Dialog showAlertDialog(String title, String message, final boolean finishActivity) {
        // Built on a Holo light dialog theme through ContextThemeWrapper.
        AlertDialog alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SetProjectActivity.this.dismissAlert();
                if(finishActivity) { SetProjectActivity.this.finish();}
            }
        });

        this.alertDialog = alertDialog;
        return alertDialog;
    }

    /**
     * Unlike showAlertDialog, this shows the dialog itself. Yes sends the update for the selected
     * project, with zone id -1 when no zone is picked; for example, project 12 with no zone sends
     * update(12, -1). The reply comes back to onResult as a non-list result, which starts the
     * sync.
     */
    public final void showConfirmDialog(String title,String message) {

        AlertDialog alertbox = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).create();
        alertbox.setTitle(title);
        alertbox.setMessage(message);
        alertbox.setButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                SetProjectActivity.this.dismissAlert();

                boolean shouldUpdateProjectAndZone = SetProjectActivity.this.selectedZone != null;
                // With no project selected, Yes only closes the dialog.
                if (SetProjectActivity.this.selectedProject != null) {
                    if(!isFinishing()) {
                        progressDialog.setMessage("Updating Location....");
                        progressDialog.show();
                    }
                    // The activity is both context and callback, as in loadLocations.
                    ProjectUpdater projectUpdater = new ProjectUpdater(SetProjectActivity.this,SetProjectActivity.this);
                    int projectId = SetProjectActivity.this.selectedProject.id;
                    int zoneId = shouldUpdateProjectAndZone ? SetProjectActivity.this.selectedZone.getId() : -1;
                    projectUpdater.update(projectId, zoneId);
                }
            }
        });
        alertbox.setButton2("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                SetProjectActivity.this.dismissAlert();
            }
        });
        this.alertDialog = alertbox;
        alertbox.show();
    }

    /**
     * Dismisses the progress dialog, where onResult only hides it, then shows an alert whose OK
     * finishes the activity; this covers both a failed load and a failed update.
     */
    @Override
    public void onFailure(String errorMessage) {
        progressDialog.dismiss();
        String title = "Alert";
        showAlertDialog(title,errorMessage,true).show();
    }
}
