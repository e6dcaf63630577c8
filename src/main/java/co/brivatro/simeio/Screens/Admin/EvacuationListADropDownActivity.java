/*
 * Lists the active evacuation types from the database and lets the admin pick one before moving on
 * to the evacuation list. onCreate runs the query on the UI thread and fills an
 * EvacuationTypeAdapter with the rows. A tap stores the chosen type's ID and name in
 * UserFingerprintState.current for the screens that follow. Next stays disabled until a type has
 * been tapped, and then opens EvacuationListAActivity.
 */
package co.brivatro.simeio.Screens.Admin;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import lib.app.core.BaseActivity;
import app.lib.core.state.session.UserFingerprintState;
import app.main.core.adapters.EvacuationTypeAdapter;
import app.lib.core.database.DatabaseHelper;
import app.main.core.model.EvacuationType;

import co.brivatro.pelnoto.R;

import java.util.ArrayList;

import lib.common.base.tools.helpers.AppUtils;

public class EvacuationListADropDownActivity extends BaseActivity {
	
	// FIELDS
	public Button nextButton;

	/**
	 * Item click positions index into this list, which is the same list the adapter shows.
	 */
	public ArrayList<EvacuationType> evacuationTypeList = new ArrayList<EvacuationType>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_evacuation_list_a_type);

		// Get the active evacuation list types from the database
		DatabaseHelper database = new DatabaseHelper(this);
		EvacuationType evacuationType;
		// Only types flagged active are offered; an empty result leaves the list blank, so Next is
		// never enabled.
		String sql = "SELECT evac_type_id, evac_type_name FROM tblEvacuationTypes WHERE is_active = 1";
		ArrayList<EvacuationType> evacuationTypeArraylist = new ArrayList<EvacuationType>();
		Cursor evacuationCursor = database.rawQuery(sql, null, false);
		if (evacuationCursor != null) {
			if (evacuationCursor.moveToFirst()) {
				do {
					evacuationType = new EvacuationType();

					evacuationType.evacuationId = AppUtils.getInteger(evacuationCursor, 0);
					evacuationType.evacuationType = AppUtils.getString(evacuationCursor, 1);
					evacuationTypeArraylist.add(evacuationType);

				} while (evacuationCursor.moveToNext());
			}
			evacuationCursor.close();
		}

		evacuationTypeList = evacuationTypeArraylist;

		ListView listView = findViewById(R.id.listView);

		EvacuationTypeAdapter adapter = new EvacuationTypeAdapter(
				this, evacuationTypeList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Keep the chosen type for the screens that follow, then update next button
				UserFingerprintState.current.evacuationTypeId = String.valueOf(evacuationTypeList.get(position).evacuationId);
				UserFingerprintState.current.evacuationTypeName = evacuationTypeList.get(position).evacuationType;
				nextButton.setEnabled(true);
			}
		});

		// Set up UI buttons
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Assigned after the item click listener that uses it is attached; that works because
		// clicks only arrive after onCreate has returned.
		nextButton = findViewById(R.id.btn_next);

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Start the next class
				Intent intent = new Intent(
						EvacuationListADropDownActivity.this,
						EvacuationListAActivity.class);
				startActivity(intent);
			} // end onClick()
		});

		nextButton.setEnabled(false);

	} // end onCreate()
	
	@Override
	public void onBackPressed()
	{
		// Back only closes this screen, returning to whichever screen started it.
		finish();
	}
	
}
