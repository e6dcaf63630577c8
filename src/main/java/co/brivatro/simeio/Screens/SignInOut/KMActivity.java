/*
 * Shows the signed-in card holder's name, company, id and photo, labels the screen as sign-in or
 * sign-out from the launching intent, and lists the current location's zones as expandable groups
 * whose children are their WBS entries. onCreate fills the header, then prepareListData must build
 * groups and groupChildren before the adapter is created from them. The expand listener and
 * expandedGroup together keep at most one group open. Next submits through SubmitAction only when
 * the session counts at least one selected WBS, while Cancel and Back both return to the
 * sign-in/sign-out screen.
 */
package co.brivatro.simeio.Screens.SignInOut;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lib.common.base.tools.helpers.AppUtils;

import lib.app.core.BaseActivity;
import lib.app.core.state.model.AppState;
import app.base.core.state.session.CardSession;
import app.lib.core.database.DatabaseHelper;
import app.base.core.model.Wbs;
import app.common.core.locations.ZoneItem;
import app.base.core.action.SubmitAction;
import app.base.core.adapter.ZoneWbsAdapter;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.SigninSignoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KMActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Position of the last expanded group, or -1 before any group has been expanded; collapsing a
	 * group does not reset it.
	 */
	public int expandedGroup = -1;
	public Button nextButton;
	public Button cancelButton;

	public ExpandableListAdapter adapter;
	public ExpandableListView expandableListView;

	public List<ZoneItem> groups;
	public ArrayList<ZoneItem> zones;
	public HashMap<ZoneItem, List<Wbs>> groupChildren;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			onBackPressed();
			break;

		case R.id.btnNext:
			// Next stays disabled until enableNextButton is called, and even then a selectedCount
			// of 0 shows a toast instead of submitting.
			if (CardSession.current.selectedCount > 0) {
				new SubmitAction().submit();
			} else {
				Toast.makeText(this, "Please select at least one WBS ",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_km);

		expandableListView = findViewById(R.id.lvExp);

		cancelButton = findViewById(R.id.btnCancel);
		nextButton = findViewById(R.id.btnNext);

		cancelButton.setOnClickListener(KMActivity.this);
		nextButton.setOnClickListener(KMActivity.this);

		nextButton.setEnabled(false);

		TextView tvInOut = findViewById(R.id.tvSignInOut);

		TextView tvName = findViewById(R.id.textView_welcome_User_Name);
		TextView tvCompany = findViewById(R.id.tvCompany);
		TextView tvId = findViewById(R.id.tvId);
		ImageView photoView = findViewById(R.id.imageView_user_image);

		tvName.setText(CardSession.current.name);
		AppUtils.setCompanyTitle(this, tvCompany);

		tvId.setText("User id: " + CardSession.current.userId);

		byte[] photo = CardSession.current.photo;
		if (photo != null && photo.length > 0) {
			Bitmap bm = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			// A photo is scaled only when both sides exceed 250, and then always to exactly
			// 250x250 without keeping its aspect ratio: a 500x400 photo becomes 250x250, while a
			// 300x200 one is shown as decoded.
			if (bm.getWidth() > 250 && bm.getHeight() > 250) {
				bm = Bitmap.createScaledBitmap(bm, 250, 250, false);
			}
			photoView.setImageBitmap(bm);
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A key extra containing signin labels the screen SIGN IN and any other value SIGN OUT;
		// without the extra the label keeps its layout text.
		if (intent.hasExtra("key")) {
			String data = extras.getString("key");
			if (data.contains("signin"))
				tvInOut.setText("SIGN IN");

			else
				tvInOut.setText("SIGN OUT");

		}

		// preparing list data
		prepareListData();

		// The adapter is built from the lists prepareListData just filled, so creating it before
		// that call would hand it null groups and children.
		adapter = new ZoneWbsAdapter(this, groups, groupChildren);

		// setting list adapter
		expandableListView.setAdapter(adapter);

		// listening to single list item on click
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets the list handle the click itself, so tapping a group still
				// expands or collapses it.
				return false;
			}
		});

		// Listview Group Expand Listener: keep only one group expanded
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Example: with group 2 open, expanding group 5 collapses 2 and records 5;
						// re-expanding the recorded group collapses nothing.
						if (expandedGroup != -1 && groupPosition != expandedGroup) {
							expandableListView.collapseGroup(expandedGroup);
						}
						expandedGroup = groupPosition;
					}
				});

		expandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
					}
				});

	}

	/**
	 * Runs one zone query for the current location, then one WBS query per zone, so n zones cost
	 * n+1 queries. Groups keep the zone-name order of the first query, and a zone with no WBS rows
	 * is left out of both groups and groupChildren: zones A, B and C where only B has WBS rows
	 * yield the single group B.
	 */
	private void prepareListData() {
		groups = new ArrayList<ZoneItem>();
		groupChildren = new HashMap<ZoneItem, List<Wbs>>();

		DatabaseHelper dbHelper = new DatabaseHelper(KMActivity.this);

		int locationId = AppState.instance.location.id;

		ArrayList<ZoneItem> items = new ArrayList<ZoneItem>();
		Cursor cur = dbHelper
				.query("SELECT zone_id, zone_name FROM tblLocationZones WHERE location_id = ? order by  zone_name ",
						new String[] { String.valueOf(locationId) }, false);

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					ZoneItem zone = new ZoneItem();
					zone.id = Integer.parseInt(AppUtils.getNullableString(cur, 0));
					zone.name = AppUtils.getString(cur, 1);
					items.add(zone);
				} while (cur.moveToNext());
			}
			// An empty result still reaches close, because a failed moveToFirst only skips the
			// loop.
			cur.close();
		}

		zones = items;

		// only zones that have WBS entries become groups
		for (int i = 0; i < zones.size(); i++) {

			DatabaseHelper db = new DatabaseHelper(KMActivity.this);

			int locId = AppState.instance.location.id;
			int zoneId = zones.get(i).id;

			ArrayList<Wbs> itemsList = new ArrayList<Wbs>();
			Cursor cursor = db.query(
					"SELECT wbs.wbs_id, wt.[wbs_name] from [tblLocationWBS] wbs inner join [tblWBSTypes] wt on wt.wbs_type_id = wbs.wbs_type_id  where wbs.location_id = ? and wbs.zone_id = ? order by  wt.[wbs_name] ",
					new String[] { String.valueOf(locId), String.valueOf(zoneId) },
					false);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Wbs wbsItem = new Wbs();
						wbsItem.id = Integer.parseInt(AppUtils.getNullableString(cursor, 0));
						wbsItem.name = AppUtils.getString(cursor, 1);
						itemsList.add(wbsItem);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			if (itemsList.size() > 0) {
				groupChildren.put(zones.get(i), itemsList);
				groups.add(zones.get(i));

			}

		}

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(KMActivity.this,
				SigninSignoutActivity.class);
		// CLEAR_TOP brings an existing SigninSignoutActivity forward by removing the activities
		// above it, and finish ends this screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Within this class, this is the only code that enables Next after onCreate disables it.
	 */
	public void enableNextButton() {
		nextButton.setEnabled(true);
	}

}
