/*
 * Shows a Google map of location choices passed in by the caller, and returns the ID of the choice
 * the user taps. onCreate inflates the map layout, hides the done button and requests the map.
 * onMapReady reads the choices from the "location-choices" bundle, adds one marker per choice and
 * records which marker belongs to which choice; then, if the intent carries coordinates, it marks
 * that position and zooms to it. Tapping a choice marker selects it and shows the done button,
 * while tapping the map elsewhere clears the selection. The map-type toggle and its stored
 * preference work as on the full-screen capture screen.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewStub

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences

class GoogleMapsLocationSelectActivity :
    AbstractAppCompatActivity(),
    OnMapReadyCallback,
    GoogleMap.OnMapClickListener,
    GoogleMap.OnMarkerClickListener {

    /**
     * Set in onMapReady; all later uses go through safe calls.
     */
    private var googleMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null

    /**
     * The current choice. The done button is visible only while this is non-null.
     */
    private var selectedLocation: LocationChoice? = null

    companion object {
        const val LATITUDE = "LATITUDE"
        const val LONGITUDE = "LONGITUDE"
        const val TITLE = "TITLE"
        const val ZOOM_LEVEL = "ZOOM_LEVEL"
        /**
         * Used when no ZOOM_LEVEL extra is given. It is wider than the 20 used by the capture
         * screen.
         */
        const val DEFAULT_ZOOM_LEVEL = 10.0f

        /**
         * Result extra that holds the chosen LocationChoice's choiceId.
         */
        const val SELECTED_LOCATION_ID = "SELECTED_LOCATION_ID"

        const val MENU_TOGGLE_SATELLITE = Menu.FIRST + 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        getCustomTitle()?.let {
            title = it
        }

        initFab()

        findViewById<ViewStub>(R.id.mq_root_stub).apply {
            layoutResource = R.layout.mq_googlemaps_fullscreen
            inflate()
        }

        // Stays hidden until a choice marker is tapped.
        setFabVisibilty(false)

        mapFragment = supportFragmentManager.findFragmentById(R.id.mq_google_maps_view) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    override fun getFabDrawableId(): Int = R.drawable.baseline_done_white_24

    private fun getPresetLocation() : LatLng? {
        // Double.MIN_VALUE marks a coordinate that was not passed in
        val latitude = intent.getDoubleExtra(LATITUDE, Double.MIN_VALUE)
        val longitude = intent.getDoubleExtra(LONGITUDE, Double.MIN_VALUE)

        // Same rule as the capture screen: both extras must be present, or no preset marker is
        // drawn.
        return when {
            ((latitude == Double.MIN_VALUE) || (longitude == Double.MIN_VALUE)) -> null
            else -> LatLng(latitude, longitude)
        }
    }

    private fun getZoomLevelConfig() : Float {
        return intent.getFloatExtra(ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL)
    }

    private fun getCustomTitle() : String? {
        return intent.getStringExtra(TITLE)
    }

    private fun initFab() {
        fab.setOnClickListener {
            val result = Intent()

            // The button is visible only while a choice is selected, so the result normally
            // carries the ID. Without a selection it still finishes with RESULT_OK and no extra.
            selectedLocation?.let {
                result.putExtra(SELECTED_LOCATION_ID, it.choiceId)
            }

            this.setResult(RESULT_OK, result)
            this.finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancel()
    }

    /**
     * Both Back and the up arrow end here, with RESULT_CANCELED and no data.
     */
    private fun cancel() {
        this.setResult(RESULT_CANCELED)
        this.finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val toggleSatellite = menu?.add(Menu.NONE, MENU_TOGGLE_SATELLITE, Menu.NONE, i18n("LOCATION_CAPTURE_MAP_SATELLITE_VIEW"))
        toggleSatellite?.isCheckable = true
        toggleSatellite?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(MENU_TOGGLE_SATELLITE)?.let {
            // Before the map is ready the type falls back to 0, which is not hybrid, so the item
            // shows unchecked.
            it.isChecked = ((googleMap?.mapType ?: 0) == GoogleMap.MAP_TYPE_HYBRID)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_TOGGLE_SATELLITE -> {
                toggleMapType()
                cacheMapType()
            }
            android.R.id.home -> {
                cancel()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onMapReady(map: GoogleMap) {
        this.googleMap = map
        googleMap?.uiSettings?.isMapToolbarEnabled = false
        this.googleMap?.mapType = getMapType()
        this.googleMap?.setOnMapClickListener(this)
        this.googleMap?.setOnMarkerClickListener(this)

        val locationChoices = mutableMapOf<String, LocationChoice>()
        // The bundle is expected to hold "count" and entries "location-0" up to
        // "location-(count-1)". A missing bundle gives a count of 0 and no markers.
        val locationChoicesBundle = intent.getBundleExtra("location-choices")

        for (i in 0 until (locationChoicesBundle?.getInt("count") ?: 0)) {
            // An entry is skipped, with no marker, if it is missing, yields no marker options, or
            // fails to add. For example, with count 3 and no "location-1", only entries 0 and 2
            // get markers.
            locationChoicesBundle?.let { bundle ->
                bundle.getParcelableLocation("location-$i")?.let { choice ->
                    choice.toMarker()?.let { markerOptions ->
                        map.addMarker(markerOptions)?.let { marker ->
                            locationChoices[marker.id] = choice
                        }
                    }
                }
            }
        }

        // Assigned only after all markers are added. Until then the map is empty, and marker taps
        // select nothing.
        this.locationChoices = locationChoices

        getPresetLocation()?.let {
            val zoomLevel = getZoomLevelConfig()
            // This preset marker has no entry in locationChoices, so tapping it clears the
            // selection and hides the button.
            map.addMarker(MarkerOptions().position(it).title(i18n("LOCATION_SELECT_YOUR_LOCATION")))
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(it, zoomLevel))
        } ?: toast("No location preset found!")
    }

    private var locationChoices: Map<String, LocationChoice> = mapOf()

    /**
     * Returning false keeps the map's default marker behaviour: it centres on the marker and shows
     * its info window.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        selectedLocation = locationChoices[marker.id]
        setFabVisibilty(selectedLocation != null)

        return false
    }

    override fun onMapClick(position: LatLng) {
        // A tap on the map that hits no marker clears the selection.
        setFabVisibilty(false)
        selectedLocation = null
    }

    private fun getMapType() : Int {
        return MQuestPreferences().getPreferenceValue(this, "mQuestLocationCaptureMapType", GoogleMap.MAP_TYPE_NORMAL)
    }

    private fun toggleMapType() {
        // Only normal switches to hybrid. Any other type goes back to normal.
        googleMap?.let {
            it.mapType = when(it.mapType) {
                GoogleMap.MAP_TYPE_NORMAL -> GoogleMap.MAP_TYPE_HYBRID
                else -> GoogleMap.MAP_TYPE_NORMAL
            }
        }
    }

    private fun cacheMapType() {
        googleMap?.mapType?.let {
            // Same key as the capture screen, so both screens share the last chosen map type.
            MQuestPreferences().setPreferenceValue(this, "mQuestLocationCaptureMapType", it)
        }
    }
}
