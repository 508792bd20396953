/*
 * Lets the user pick one predefined location from a map for a question, keeping the chosen ACL key
 * and the latest user fix in an AclLocationSelectResponse. Once fine-location permission is
 * granted, the permission callbacks register a GNSS status callback and location updates. Each fix
 * is stored in the model and refreshes the single response view, whose label reports permission,
 * provider state or fix accuracy. Opening the map needs an enabled provider and a fix, and sends
 * the user coordinates, zoom and coordinate-bearing ACL entries to the map activity.
 * onActivityResult looks up the returned id among the ACL values and writes key and text into the
 * survey element response.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.impl.AclEntry;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.GoogleMapsLocationSelectActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.LocationChoice;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.OpenMapViewHolder;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.utils.LocationUtils;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ACL_LOCATION_SELECT shows a question which requires the user to select a
 * location via map (GPS needed).
 */
public class AclLocationSelectContentProvider extends
		AbstractSurveyElementContentProvider<AclLocationSelectContentProvider.AclLocationSelectResponse>
		implements LocationListener {

	/**
	 * Request code for the map activity; onActivityResult handles only results that carry this
	 * code.
	 */
	private static final byte REQ_SHOW_MAPS = 9;
	private static final int OPEN_MAP_BUTTON_INDEX = 0;
	/**
	 * Written only by the GNSS callback below. While it is true, isProviderEnabled skips the
	 * LocationUtils check.
	 */
	private boolean isLocationProviderEnabled;

	/**
	 * Only onStarted and onStopped change state, by toggling isLocationProviderEnabled. The other
	 * overrides just delegate to super.
	 */
	private final GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
		@Override
		public void onStarted() {
			super.onStarted();
			AclLocationSelectContentProvider.this.isLocationProviderEnabled = true;
		}

		@Override
		public void onStopped() {
			super.onStopped();
			AclLocationSelectContentProvider.this.isLocationProviderEnabled = false;
		}

		@Override
		public void onFirstFix(int ttffMillis) {
			super.onFirstFix(ttffMillis);
		}

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			super.onSatelliteStatusChanged(status);
		}
	};

	/**
	 * Used only by statusLabelText to round accuracy to at most one fraction digit. For example,
	 * 12.34 becomes "12.3" in an English locale or "12,3" in a German one.
	 */
	private final NumberFormat numberFormat;

	/**
	 * Holds the key of the selected ACL location and the last known user
	 * location.
	 */
	public class AclLocationSelectResponse {
		private String selectedLocation;
		private Location userLocation;
	}

	public AclLocationSelectContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
		String appLang = MQuest.getInstance(getContext()).getBaseFactory()
				.getMQuestPropertiesDAO().getApplicationLanguage();
		// Set number formatter to round location accuracy.
		numberFormat = NumberFormat.getInstance(new Locale(appLang));
		this.numberFormat.setMaximumFractionDigits(1);
	}

	@Override
	protected void initResponseSectionModel() {
		// A fresh model is set on every init, so selectedLocation stays null unless the stored
		// response text matches an ACL value.
		data.setResponse(new AclLocationSelectResponse());
		ISurveyElement se = data.getSurveyElement();
		String responseText = se.getResponse().getResponseText();
		if (!TextUtils.isEmpty(responseText)) {
			// loadAclEntries keys entries by value, so the stored response text is matched against
			// values while the model keeps the entry's key.
			IAclEntry entry = this.loadAclEntries(se).get(responseText);
			if (entry != null) {
				String acl= entry.getKey();
				((AclLocationSelectContentProvider.AclLocationSelectResponse) data.getResponse()).selectedLocation = acl;
			}
		}
		((AclLocationSelectContentProvider.AclLocationSelectResponse) data
				.getResponse()).userLocation = null;
	}

	/**
	 * Clears both ACL key and text, so a later initResponseSectionModel finds no text and restores
	 * no selection.
	 */
	private void resetSurveyElementResponse() {
		ISurveyElement se = this.data.getSurveyElement();
		((IResponse) se.getResponse()).setResponseAclKey("");
		se.getResponse().setResponseText("");
	}

	@Override
	protected void onResponseItemClicked(int position, View v) {
		if (v.getId() == R.id.map_select_open_map_button) {
			// Both conditions are needed, because the map is centred on userLocation. Without a
			// fix the user only gets a toast.
			if (isProviderEnabled()
					&& ((AclLocationSelectContentProvider.AclLocationSelectResponse) data
							.getResponse()).userLocation != null) {
				openGoogleMapsScreen();
			} else {
				toast(i18n("LOCATION_SELECT_USER_NOT_LOCATED"));
			}
		} else if (v.getId() == R.id.map_select_reset_selection) {
			((AclLocationSelectContentProvider.AclLocationSelectResponse) data
					.getResponse()).selectedLocation = null;
			this.resetSurveyElementResponse();
			// Index 0, count 1 covers the single response view, so the label and selection are
			// rebound.
			notifyResponseItemRangeChanged(0, 1);
		} else {
			super.onResponseItemClicked(position, v);
		}
	}

	@Override
	protected void bindViewInResponseSectionAt(int index,
			AbstractViewHolder holder) {
		// Only index 0 is bound, matching getResponseSectionViewCount, which returns 1.
		if (index == OPEN_MAP_BUTTON_INDEX) {
			OpenMapViewHolder mapSelectHolder = (OpenMapViewHolder) holder;
			mapSelectHolder.setEnabled(!super.disableResponseSection());
			mapSelectHolder.setStatusLabel(statusLabelText());
			mapSelectHolder
					.setSelection(((AclLocationSelectContentProvider.AclLocationSelectResponse) this.data
							.getResponse()).selectedLocation);
		}
	}

	/**
	 * Checks run in order: permission, provider, fix, then accuracy. For example, with permission,
	 * a provider on and accuracy 4.56 the label is the located text, " - ", the accuracy text,
	 * "4.6" and " m".
	 */
	private String statusLabelText() {
		if (!permissionsAvailable()) {
			return I18NTexts.getI18NText("GPS_PERMISSION_DENIED_TEXT");
		} else if (!isProviderEnabled()) {
			return I18NTexts.getI18NText("GPS_FAILED");
		}
		if (((AclLocationSelectContentProvider.AclLocationSelectResponse) this.data
				.getResponse()).userLocation == null) {
			return I18NTexts.getI18NText("GPS_WAITING_FOR_SIGNAL");
		}
		final String accuracy_s = numberFormat
				.format(((AclLocationSelectContentProvider.AclLocationSelectResponse) this.data
						.getResponse()).userLocation.getAccuracy());
		return I18NTexts.getI18NText("LOCATION_SELECT_USER_LOCATED") + " - "
				+ I18NTexts.getI18NText("GPS_ACCURACY") + accuracy_s + " m";
	}

	@Override
	public void onStart() {
		// Location updates start only from the permission callbacks below, and only once every
		// permission is granted.
		this.checkPermission();
	}

	@Override
	public List<String> requiredPermissionsAtStart() {
		return new ArrayList<String>() {
			{
				add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
		};
	}

	@Override
	public List<String> requiredPermissions() {
		// The same single fine-location permission serves both at start and later.
		return this.requiredPermissionsAtStart();
	}

	@Override
	public void permissionsChecked(byte requestCode, String[] accessedPermissions,
			boolean allPermissionsAccessed) {
		// Accepts this provider's own code 4 and also code 2. The view is refreshed even when
		// permission is denied, so the denied text appears.
		if (requestCode == permissionRequestCode()
				|| requestCode == 2) {
			if (allPermissionsAccessed) {
				this.initializeLocationManager();
			}
			this.notifyResponseItemRangeChanged(0, 1);
		}
	}

	@Override
	public void contentProviderStartPermissionsChecked(int requestCode,
			String[] accessedPermissions, boolean allPermissionsAccessed) {
		// Only code 2 is handled here. A grant starts updates, and any result refreshes the status
		// label.
		if (requestCode == 2) {
			if (allPermissionsAccessed) {
				this.initializeLocationManager();
			}
			this.notifyResponseItemRangeChanged(0, 1);
		}
	}

	// Free resources when screen is closed
	@Override
	public void onStop() {
		LocationManager locationManager = (LocationManager) this.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		// Undoes both registrations made in initializeLocationManager, so no callbacks reach this
		// provider after the screen stops.
		locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
		locationManager.removeUpdates(this);
	}

	/**
	 * Registers the GNSS status callback and requests location updates from
	 * the enabled providers.
	 */
	private void initializeLocationManager() {
		// Without the permission nothing is registered, and the label keeps showing the denied or
		// waiting text.
		if (ActivityCompat.checkSelfPermission(this.getContext(),
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager locationManager = (LocationManager) this.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.registerGnssStatusCallback(gnssStatusCallback);
		// Each enabled provider is requested with a minimum time of 0 and distance of 0. GPS and
		// network then feed the same listener, and every fix reaches onLocationChanged.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0L, 0.0f, this);
		}
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
		}
	}

	/**
	 * Checks if gps or wifi location providers are available on this device.
	 * 
	 * @return true if provider is available
	 */
	private boolean isProviderEnabled() {
		if (isLocationProviderEnabled) {
			return true;
		}
		// When the GNSS callback has not reported a start, the LocationUtils result decides.
		return LocationUtils.providerAvailable(getContext());
	}

	private boolean permissionsAvailable() {
		// An empty array is passed so toArray allocates a String[] of the right size.
		String[] init = new String[0];
		String[] perms = requiredPermissionsAtStart().toArray(init);
		return PermissionsHandler.hasAllPermissions(this.activity, perms);
	}

	/**
	 * Each fix replaces the previous one with no accuracy comparison, so a coarse network fix can
	 * overwrite a GPS fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
		((AclLocationSelectContentProvider.AclLocationSelectResponse) this.data
				.getResponse()).userLocation = location;
		this.notifyResponseItemRangeChanged(0, 1);
	}

	private void openGoogleMapsScreen() {
		Location location = ((AclLocationSelectContentProvider.AclLocationSelectResponse) this.data
				.getResponse()).userLocation;
		// Repeats the click-time check, because userLocation can be cleared again by
		// initResponseSectionModel.
		if (location == null) {
			toast("User location not available!");
			return;
		}
		Intent i = new Intent(this.activity,
				GoogleMapsLocationSelectActivity.class);
		i.putExtra("TITLE", data.getSurveyElement().getHeader());
		i.putExtra("LATITUDE", location.getLatitude());
		i.putExtra("LONGITUDE", location.getLongitude());
		// The zoom defaults to 18 unless the element property sets another value.
		i.putExtra("ZOOM_LEVEL", this.getInitialMapZoom());
		i.putExtra("location-choices", locationChoices());
		super.startActivityForResult(i, REQ_SHOW_MAPS);
	}

	private float getInitialMapZoom() {
		return ElementPropertiesReader.getFloatValue(data.getSurveyElement(),
				"questioning_question_location_map_zoom", 18.0f);
	}

	@Override
	public void onActivityResult(byte requestCode, int resultCode, Intent data) {
		// Inside this method, data is the result Intent, and this.data is the provider's model.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_SHOW_MAPS) {
			if (resultCode == Activity.RESULT_OK) {
				String selected_aclID = data
						.getStringExtra("SELECTED_LOCATION_ID");
				// The -1 toast covers a missing id extra. The -2 toast below covers an id not
				// found among the ACL values.
				if (selected_aclID == null) {
					super.toast("Invalid selection (Code -1)");
					return;
				}
				ISurveyElement se = this.data.getSurveyElement();
				// The returned id is looked up as an ACL value, since loadAclEntries keys its map
				// by value.
				IAclEntry entry = this.loadAclEntries(se).get(selected_aclID);
				if (entry == null) {
					super.toast("Invalid selection (Code: -2)");
					return;
				}
				String acl = entry.getKey();
				((AclLocationSelectContentProvider.AclLocationSelectResponse) this.data
						.getResponse()).selectedLocation = acl;
				((IResponse) se.getResponse()).setResponseAclKey(acl);
				se.getResponse().setResponseText(entry.getValue());
				// Reactions run only after the model key and the element's key and text are all
				// updated.
				this.triggerReaction();
			}
		}
	}

	@Override
	protected int getResponseSectionViewCount() {
		return 1;
	}

	@Override
	protected int getResponseViewType(int index) {
		switch (index) {
		case OPEN_MAP_BUTTON_INDEX:
			// Type 204 is the open-map view. The 99 branch is unreachable with a section count of
			// 1.
			return 204;
		default:
			return 99;
		}
	}

	@Override
	protected void prepareSurveyElementResponse() {
	}

	@Override
	protected void resetChoiceForCoding(boolean reset) {
	}

	@Override
	public byte permissionRequestCode() {
		return 4;
	}

	/**
	 * Returns the maximal count of locations to be shown.
	 * 
	 * @return maxChoice of the question, or 100 if it is not positive
	 */
	private int getLocationChoiceLimit() {
		// A maxchoice of 0 or less falls back to 100, while for example 5 stays 5.
		int maxChoice = ((IQuestion) this.data.getSurveyElement())
				.getMaxchoice();
		final int DEFAULT_MAX_LOC_COUNT = 100;
		return maxChoice <= 0 ? DEFAULT_MAX_LOC_COUNT : maxChoice;
	}

	/**
	 * Loads the ACL entries of the given element, mapped by their value.
	 */
	private Map<String, AclEntry> loadAclEntries(ISurveyElement surveyElement) {
		// Entries that share a value overwrite each other, and the last one returned wins.
		Map<String /* aclValue */, AclEntry> aclLocations = new HashMap<String, AclEntry>();
		IQuestionTypeController questionTypeController = getQuestionTypeController();
		try {
			// An empty filter string fetches entries up to the choice limit.
			String selectStr = "";
			IAclEntry[] aclEntries = questionTypeController.getACLList(surveyElement)
					.getItems(selectStr, getLocationChoiceLimit());
			if (aclEntries == null) {
				// A null result or a MQuestBusinessException both yield an empty or partial map,
				// so callers see no selection rather than an error.
				return aclLocations;
			}
			for (IAclEntry entry : aclEntries) {
				aclLocations.put(entry.getValue(), (AclEntry) entry);
			}
		} catch (MQuestBusinessException e) {
			super.toast("Something went wrong!");
		}
		return aclLocations;
	}

	private Bundle locationChoices() {
		ISurveyElement se = this.data.getSurveyElement();
		Map<String /* aclValue */, AclEntry> aclEntries = this
				.loadAclEntries(se);
		Bundle choices = new Bundle();
		// count is the size of all loaded entries, including those later skipped for lacking
		// coordinates. The location-N keys are numbered consecutively over the kept entries only.
		choices.putInt("count", aclEntries.size());
		// Column properties are 1-based, and the default -1 becomes index -2, which falls back.
		// For example, colCoordinate 3 reads colArr[2].
		int colCoordinate = ElementPropertiesReader.getIntValue(se,
				MQuestPropertyKeys.CLIENT_QUESTION_ACL_LOCATION_COL_COORDINATES,
				-1);
		int colColor = ElementPropertiesReader.getIntValue(se,
				MQuestPropertyKeys.CLIENT_QUESTION_ACL_LOCATION_COL_COLOR, -1);
		int idx = 0;
		for (AclEntry aclEntry : aclEntries.values()) {
			String acl = aclEntry.getValue();
			String aclKey = aclEntry.getKey();
			String[] colArr = aclEntry.getColumns();
			String coords = aclColumnValue(colArr, colCoordinate - 1, null);
			if (coords == null) {
				/* skip entries without coordinates */
				continue;
			}
			String color = aclColumnValue(colArr, colColor - 1,
					"green");
			LocationChoice choice = new LocationChoice(acl, aclKey, coords,
					color);
			// Indices follow HashMap iteration order, not the ACL list order.
			choices.putParcelable("location-" + idx, choice);
			++idx;
		}
		return choices;
	}

	private String aclColumnValue(String[] colArr, int index, String dft) {
		// Any index outside the array, or an empty field of a short row, yields dft. colArr itself must be non-null.
		if (index < 0 || index >= colArr.length || colArr[index] == null) {
			return dft;
		}
		return colArr[index];
	}
}
