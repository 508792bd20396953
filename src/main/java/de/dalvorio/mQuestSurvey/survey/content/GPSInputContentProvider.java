/*
 * Shows a location question. Fixes arrive from the GPS and network providers through the location
 * listener, and the provider keeps only the most accurate fix seen so far. That fix becomes the
 * captured answer when the user presses capture, or on its own when auto-capture is on. The answer
 * is saved as NMEA text and read back the same way. Location updates start only after the
 * permission callbacks report the fine-location permission as granted, and onStop unregisters
 * them. A full-screen map activity lets the user move the captured point, and its result updates
 * the latitude and longitude in place.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.GoogleMapsFullScreenActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.GPSInputViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.utils.LocationUtils;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GPSInputContentProvider extends AbstractSurveyElementContentProvider<GPSInputContentProvider.LocationResponse>
        implements GpsStatus.Listener, LocationListener {

    /**
     * Set and cleared by the GNSS callback (and the legacy status listener); when true,
     * isProviderEnabled skips the fallback check in LocationUtils.
     */
    private boolean isGPSProviderEnabled;
    private static final byte REQ_SHOW_MAPS = 8;

    private static final int VIEW_COUNT = 3;
    private static final int GPS_QUALITY_LABEL_INDEX = 0;
    private static final int GPS_STATUS_LABEL_INDEX = 1;
    private static final int GPS_INPUT_BUTTON_INDEX = 2;

    /**
     * Formats the accuracy label in the application language with at most one fraction digit, e.g.
     * an accuracy of 4.56 m prints as "4.6", or "4,6" in a German locale.
     */
    private final NumberFormat numberFormat;

    public GPSInputContentProvider(ISurveyElement element) {
        super(element);

        this.isGPSProviderEnabled =  false;

        String locale = MQuest.getInstance(getContext())
                .getBaseFactory()
                .getMQuestPropertiesDAO()
                .getApplicationLanguage();

        this.numberFormat = NumberFormat.getInstance(new Locale(locale));

        this.numberFormat.setMaximumFractionDigits(1);
    }

    @Override
    protected void initResponseSectionModel() {
        // A fresh LocationResponse is created each time, so the current provider fix is always
        // empty after init; only the captured location is restored from the stored text.
        this.data.setResponse(new LocationResponse());

        String previousResponse = this.data.getSurveyElementResponseText();

        // A null result means nothing has been captured yet, which hasCapturedLocation, the button
        // texts and the edit button all depend on.
        this.data.getResponse().capturedLocation = GeoLocation.fromNMEA(previousResponse);
    }

    private boolean hasCapturedLocation() {
        return this.data.getResponse().capturedLocation != null;
    }

    /**
     * The four flags below are element properties and all default to false when a property is
     * missing.
     */
    private boolean canEditLocation() {
        return SurveyModel.getBoolProperty(
                this.data.getSurveyElement(),
                "questioning_question_location_edit_enabled",
                false);
    }

    private boolean canInstantEdit() {
        return SurveyModel.getBoolProperty(
                this.data.getSurveyElement(),
                "questioning_question_location_instant_edit",
                false);
    }

    /**
     * Read by onLocationChanged to decide whether the first usable fix is captured without a
     * button press.
     */
    private boolean canAutoCapture() {
        return SurveyModel.getBoolProperty(
                this.data.getSurveyElement(),
                "questioning_question_location_auto_capture",
                false);
    }

    /**
     * When true, no rows are shown, but location updates and auto-capture still run, because they
     * do not depend on bound views.
     */
    private boolean canHideUserInterface() {
        return SurveyModel.getBoolProperty(
                this.data.getSurveyElement(),
                "questioning_question_location_hide_user_interface",
                false);
    }

    @Override
    public void onStart() {
        // Location updates are not started here; they start in the permission callbacks once the
        // permission is granted.
        checkPermission();
    }

    private void initializeLocationManager()  {
        
        // Guards against being called without the fine-location permission, so
        // requestLocationUpdates is never reached unpermitted.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager locationManager = (LocationManager)this.getContext()
                .getSystemService(Context.LOCATION_SERVICE);

        // The callback sets isGPSProviderEnabled when the GNSS engine starts or stops.
        locationManager.registerGnssStatusCallback(this.gnssStatusCallback);

        // Both providers use minimum time and distance 0, so every fix is delivered to
        // onLocationChanged, which keeps whichever is more accurate regardless of source.
        if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
        {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0,
                    0,
                    this);
        }

        if( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER ) )
        {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0,
                    this);
        }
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
        return requiredPermissionsAtStart();
    }

    @Override
    public void onStop() {
        LocationManager locationManager = (LocationManager)this.getContext()
                .getSystemService(Context.LOCATION_SERVICE);

        // Ends both registrations made in initializeLocationManager so no further fixes reach this
        // instance after it stops.
        locationManager.unregisterGnssStatusCallback(this.gnssStatusCallback);
        locationManager.removeUpdates(this);
    }

    @Override
    protected int getResponseSectionViewCount() {

        if (canHideUserInterface())
        {
            return 0;
        }

        return VIEW_COUNT;
    }

    @Override
    protected void bindViewInResponseSectionAt(int position, AbstractViewHolder holder) {

        // Positions 0 and 1 are text labels bound through SingleTextViewHolder; position 2 is the
        // button row bound through GPSInputViewHolder.
        switch (position) {

            case GPSInputContentProvider.GPS_QUALITY_LABEL_INDEX:
                bindGPSQualityLabel((SingleTextViewHolder)holder);
                break;

            case GPSInputContentProvider.GPS_STATUS_LABEL_INDEX:
                bindStatusLabel((SingleTextViewHolder)holder);
                break;

            case GPSInputContentProvider.GPS_INPUT_BUTTON_INDEX:
                bindButtons((GPSInputViewHolder)holder);
                break;
        }
    }

    private void bindGPSQualityLabel(SingleTextViewHolder holder) {
        String texts = "";

        // first check, if required permission exists
        String[] permissions = requiredPermissionsAtStart().toArray(new String[0]);

        // Checks permission first, because without it no provider fix can arrive and the label
        // would otherwise wait for a signal forever.
        if (PermissionsHandler.hasAllPermissions(this.activity, permissions)) {

            if (!this.isProviderEnabled()) {
                // no location provider available
                texts = I18NTexts.getI18NText("GPS_FAILED");

            } else if (this.data.getResponse().currentProviderLocation == null) {
                // provider available, but no location update received yet
                texts =
                        I18NTexts.getI18NText("GPS_QUALITY_LABEL") +
                                I18NTexts.getI18NText("GPS_WAITING_FOR_SIGNAL");

            } else {
                // provider available and current location known
                String accuracyText = this.numberFormat
                        .format(this.data.getResponse().currentProviderLocation.getAccuracy());

                // Shows the radius of the best fix so far, e.g. an accuracy of 12.25 shows the
                // accuracy text followed by "12.2 m" or "12.3 m", depending on the format's
                // rounding.
                texts = I18NTexts.getI18NText("GPS_ACCURACY") + accuracyText + " m";
            }

        } else {
            texts = I18NTexts.getI18NText("GPS_PERMISSION_DENIED_TEXT");
        }

        holder.setText(texts);
    }

    private void bindStatusLabel(SingleTextViewHolder holder) {

        // The status label shows the saved text only after a capture; otherwise it shows an empty
        // string.
        if (this.hasCapturedLocation()) {
            holder.setText(I18NTexts.getI18NText("GPS_SAVED"));
        } else {
            holder.setText("");
        }
    }

    private void bindButtons(GPSInputViewHolder holder) {

        boolean hasCapturedLocation = this.hasCapturedLocation();

        if (hasCapturedLocation) {
            holder.captureButton.setText(i18n("GPS_SAVE_POSITION_AGAIN_BUTTON_TEXT"));

        } else {
            holder.captureButton.setText(i18n("GPS_SAVE_POSITION_BUTTON_TEXT"));
        }

        bindEditButton(holder, hasCapturedLocation);

        // Taken together, the capture button is enabled only when a provider is available, a
        // current fix is known and the response section is not disabled; the edit button
        // visibility is set separately above.
        if (!this.isProviderEnabled()) {
            // no location provider available
            holder.setEnabled(false);

        } else if (this.data.getResponse().currentProviderLocation == null) {
            // enable button only if a current location exists
            holder.setEnabled(false);

        } else if (hasCapturedLocation == true) {
            if (super.disableResponseSection()) {
                holder.setEnabled(false);

            } else {
                holder.setEnabled(true);
            }

        } else {
            holder.setEnabled(!super.disableResponseSection());
        }
    }

    /**
     * The edit button shows only when editing is allowed by the element property and a location
     * has already been captured, since the map screen needs a point to start from.
     */
    private void bindEditButton(GPSInputViewHolder holder, boolean hasCaptured) {

        // #1: EDIT button
        if (!this.canEditLocation()) {
            // never show
            holder.editButton.setVisibility(View.GONE);

        } else {
            // show only if a location has been captured

            if (hasCaptured) {
                holder.editButton.setText(i18n("GPS_EDIT_POSITION"));
                holder.editButton.setVisibility(View.VISIBLE);

            } else {
                holder.editButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void prepareSurveyElementResponse() {

        // An empty string is stored when nothing is captured, so that fromNMEA on the next init
        // yields no captured location.
        String responseValue = "";

        GeoLocation loc = this.data.getResponse().capturedLocation;

        if (loc != null) {
            // we have some coordinates
            responseValue = loc.toNMEA();
        }

        this.data.getSurveyElement().getResponse().setResponseText(responseValue);
    }

    private boolean isProviderEnabled() {
        // The GNSS callback flag takes priority; otherwise availability is decided by
        // LocationUtils.providerAvailable.
        if (this.isGPSProviderEnabled) {
            return true;
        } else {
            return LocationUtils.providerAvailable(this.getContext());
        }
    }

    @Override
    protected void onResponseItemClicked(int position, View v) {

        // The edit button opens the map on the captured point. The capture button re-binds all
        // three rows when no provider is available. Otherwise it captures the best fix, which is
        // non-null there because bindButtons enables the button only after a fix arrives.
        if (v.getId() == R.id.gps_edit_location_button) {
            // CLICK ON EDIT BUTTON

            openGoogleMapsScreen(this.data.getResponse().capturedLocation);
        }

        else if (v.getId() == R.id.gps_capture_location_button) {
            // CLICK ON CAPTURE BUTTON

            if( !isProviderEnabled() )
            {
                // no location provider available -> re-bind views
                notifyResponseItemRangeChanged( 0, VIEW_COUNT);
            }
            else
            {
                // take the most accurate known location as captured location
                capture(this.data.getResponse().currentProviderLocation);
            }
        }
    }

    private void capture(Location location) {

        // Requires a non-null location, and its provider name is compared against the GPS provider
        // to set the source value passed below.
        boolean isGpsSource = location.getProvider().equals(LocationManager.GPS_PROVIDER);

        int numberOfSatellites = 0;

        // The satellite count is read only when the fix carries a "satellites" extra; otherwise it
        // is 0.
        if (location.getExtras() != null
                && location.getExtras().containsKey("satellites")) {

            numberOfSatellites = location.getExtras().getInt("satellites");
        }

        // The fix time is formatted as UTC hours, minutes and seconds, e.g. a fix at 14:05:09 UTC
        // gives "140509".
        DateFormat utcDateFormat = new SimpleDateFormat("HHmmss", Locale.ENGLISH);
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = utcDateFormat.format(new Date(location.getTime()));

        // Altitude is passed as 0.0. The fifth argument is 1 for a GPS-provider fix and 0 for any
        // other provider.
        this.data.getResponse().capturedLocation = new GeoLocation(
                location.getLatitude(),
                location.getLongitude(),
                0.0,
                utcTime,
                isGpsSource ? 1 : 0,
                numberOfSatellites,
                location.getAccuracy());

        // With instant edit, the map opens at once and the reaction is triggered later by
        // onActivityResult; otherwise the rows are re-bound and the reaction is triggered now.
        if (this.canInstantEdit()) {
            openGoogleMapsScreen(this.data.getResponse().capturedLocation);

        } else {
            notifyResponseItemRangeChanged(0, VIEW_COUNT);
            triggerReaction();
        }
    }

    /**
     * Tracks whether the GPS engine has been started or stopped.
     */
    @Override
    public void onGpsStatusChanged(int event) {

        // Mirrors the GNSS callback below for the legacy status interface.
        if (event == GpsStatus.GPS_EVENT_STARTED) {
            this.isGPSProviderEnabled = true;

        } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
            this.isGPSProviderEnabled = false;
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Only keep the most accurate position. Do not give up an accurate position for less accurate ones
        if (this.data.getResponse().currentProviderLocation == null
                ||  newLocation.getAccuracy() < this.data.getResponse().currentProviderLocation.getAccuracy()) {
            // Lower accuracy values are better: with a stored 12.0 m fix, a new 8.5 m fix replaces
            // it, but a 15.0 m fix is ignored.
            this.data.getResponse().currentProviderLocation = newLocation;

            // Enable "Capture location" button, if this exists
            notifyResponseItemRangeChanged( 0, VIEW_COUNT);
        }

        // Check if we have already a capturedLocation; only if not, and if automatic capturing is enabled,
        // we use this location as our captured location.
        if (this.data.getResponse().currentProviderLocation != null
                && this.data.getResponse().capturedLocation == null
                && this.canAutoCapture()) {

            // Runs at most once automatically, because capture sets capturedLocation and the
            // condition then fails for later fixes; a manual recapture is still possible.
            capture( this.data.getResponse().currentProviderLocation);
        }

    }

    /**
     * Not used in our case
     */
    @Override
    public void onStatusChanged( String provider, int status, Bundle extras ) {
        // not used
    }

    @Override
    public void onProviderEnabled( String provider ) {
        // not used
    }

    @Override
    public void onProviderDisabled( String provider ) {
        // not used
    }

    /**
     * Only the start and stop events matter here; onFirstFix and onSatelliteStatusChanged just
     * call the base class.
     */
    private final GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {

        @Override
        public void onStarted() {
            super.onStarted();
            isGPSProviderEnabled = true;
        }

        @Override
        public void onStopped() {
            super.onStopped();
            isGPSProviderEnabled = false;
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

    @Override
    public byte permissionRequestCode() { return 4; }

    @Override
    public void contentProviderStartPermissionsChecked(
            int requestCode,
            String[] deniedPermissions,
            boolean allPermissionsAreGranted) {
        // Both permission callbacks start location updates only on a full grant, and they always
        // re-bind the rows so the quality label can show the denied text.
        if (requestCode == 2) {
            if (allPermissionsAreGranted) {
                initializeLocationManager();
            }

            this.notifyResponseItemRangeChanged(0, VIEW_COUNT);
        }
    }

    @Override
    public void permissionsChecked(
            byte requestCode,
            String[] deniedPermissions,
            boolean allPermissionsAreGranted) {
        // Accepts this provider's own request code as well as 2.
        if (requestCode == this.permissionRequestCode() || requestCode == 2) {
            if (allPermissionsAreGranted) {
                initializeLocationManager();
            }
            this.notifyResponseItemRangeChanged(0, VIEW_COUNT);
        }
    }

    @Override
    protected int getResponseViewType(int position) {

        // Both label positions share one view type because both use SingleTextViewHolder; any
        // other position falls back to 99.
        switch (position) {

            case GPSInputContentProvider.GPS_QUALITY_LABEL_INDEX:
                return 9003;

            case GPSInputContentProvider.GPS_STATUS_LABEL_INDEX:
                return 9003;

            case GPSInputContentProvider.GPS_INPUT_BUTTON_INDEX:
                return 710;
        }

        return 99;
    }

    @Override
    protected void resetChoiceForCoding(boolean resetForCoding) {
        // nothing to reset
    }

    private void openGoogleMapsScreen(GeoLocation location) {

        // Guards the map screen, which needs a starting point; onActivityResult relies on this and
        // updates capturedLocation without a null check.
        if (location == null) {
            toast("Location not available!");
            return;
        }

        Intent intent = new Intent(this.activity, GoogleMapsFullScreenActivity.class);

        intent.putExtra("TITLE",
                this.data.getSurveyElement().getHeader());

        intent.putExtra("LATITUDE", location.getLatitude());
        intent.putExtra("LONGITUDE", location.getLongitude());
        intent.putExtra("ZOOM_LEVEL", getInitialMapZoom());

        // The result comes back to onActivityResult under REQ_SHOW_MAPS.
        super.startActivityForResult(intent, REQ_SHOW_MAPS);
    }

    private float getInitialMapZoom()
    {
        // The map starts at zoom 20 when the element does not set this property.
        return ElementPropertiesReader.getFloatValue(
                this.data.getSurveyElement(),
                "questioning_question_location_map_zoom",
                20f);
    }

    /**
     * This is called if google maps is closed (see startActivityForResult). As a result, google maps has written
     * the new location back.
     */
    @Override
    public void onActivityResult(byte requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Ignores cancelled results and results of other requests, which leaves the captured
        // location unchanged.
        if (requestCode == REQ_SHOW_MAPS && resultCode == Activity.RESULT_OK) {

            // Double.MIN_VALUE (the smallest positive double) is the default for a missing extra,
            // so either coordinate missing leads to the invalid-coordinates toast.
            double latitude = data.getDoubleExtra("LATITUDE", Double.MIN_VALUE);
            double longitude = data.getDoubleExtra("LONGITUDE", Double.MIN_VALUE);

            if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {

                // Only latitude and longitude change; the time, source, satellite count and
                // accuracy from the capture are kept.
                this.data.getResponse().capturedLocation.setLatitude(latitude);
                this.data.getResponse().capturedLocation.setLongitude(longitude);

                toast(i18n("GPS_POSITION_UPDATED"));
                this.triggerReaction();

            } else {
                toast("Invalid coordinates");
            }
        }
    }

    /**
     * save relevant response attributes as POJO
     */
    public class LocationResponse {
        /**
         * The outer class reads and writes these private fields directly, which Java allows for an
         * inner class.
         */
        private Location currentProviderLocation; // most accurate known location
        private GeoLocation capturedLocation; // location captured from the known location
    }
}
