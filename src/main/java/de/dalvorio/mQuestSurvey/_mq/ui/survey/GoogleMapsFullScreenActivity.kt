/*
 * Shows a full-screen Google map where the user picks a position, and returns that position to the
 * caller as latitude and longitude extras. onCreate inflates the map layout into the root stub and
 * requests the map. onMapReady then applies the saved map type, registers the click, long-click
 * and drag listeners, and, if the intent carries coordinates, places a preset marker and zooms to
 * it. Taps create or move a single draggable marker, and the done button writes that marker's
 * position into the result. The satellite menu item switches between normal and hybrid and saves
 * the choice under a preference key shared with the location-select screen.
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

class GoogleMapsFullScreenActivity :
    AbstractAppCompatActivity(),
    OnMapReadyCallback,
    GoogleMap.OnMapClickListener,
    GoogleMap.OnMapLongClickListener,
    GoogleMap.OnMarkerDragListener {

    /**
     * Null until onMapReady runs. Every later use goes through a safe call, so menu actions taken
     * before the map loads do nothing.
     */
    private var googleMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null

    /**
     * Marker for the position passed in through the intent. It is not draggable, and it is dimmed
     * to half opacity once the user places a marker.
     */
    private var presetMarker: Marker? = null
    /**
     * The user's marker, created by the first tap. The done button returns its position, and while
     * it is null the result carries no coordinates.
     */
    private var mutableMarker: Marker? = null

    companion object {
        const val LATITUDE = "LATITUDE"
        const val LONGITUDE = "LONGITUDE"
        const val TITLE = "TITLE"
        const val ZOOM_LEVEL = "ZOOM_LEVEL"
        /**
         * Used when the intent has no ZOOM_LEVEL extra, giving a close view of the preset
         * position.
         */
        const val DEFAULT_ZOOM_LEVEL = 20.0f

        const val MENU_TOGGLE_SATELLITE = Menu.FIRST + 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        getCustomTitle()?.let {
            title = it
        }

        initFab()

        // The map fragment lives in this layout, so the layout must be inflated before the
        // fragment lookup below.
        findViewById<ViewStub>(R.id.mq_root_stub).apply {
            layoutResource = R.layout.mq_googlemaps_fullscreen
            inflate()
        }

        // getMapAsync calls onMapReady later, so the map cannot be used until then.
        mapFragment = supportFragmentManager.findFragmentById(R.id.mq_google_maps_view) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    override fun getFabDrawableId(): Int = R.drawable.baseline_done_white_24

    private fun getPresetLocation() : LatLng? {
        // Double.MIN_VALUE marks a coordinate that was not passed in
        val latitude = intent.getDoubleExtra(LATITUDE, Double.MIN_VALUE)
        val longitude = intent.getDoubleExtra(LONGITUDE, Double.MIN_VALUE)

        // Both coordinates must be present. For example, a latitude of 52.5 with no longitude
        // extra gives null, and no preset marker is drawn.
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
        // Finishes with RESULT_OK even when no marker was placed; in that case the caller gets an
        // Intent without LATITUDE and LONGITUDE extras.
        fab.setOnClickListener {
            val result = Intent()
            mutableMarker?.let {
                it.position?.let { position ->
                    result.putExtra(LATITUDE, position.latitude)
                    result.putExtra(LONGITUDE, position.longitude)
                }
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
                // The map type is toggled first and then saved, so the stored value is the new
                // type.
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
        // Restores the type last chosen from the menu, or normal if none was saved.
        this.googleMap?.mapType = getMapType()
        this.googleMap?.setOnMapClickListener(this)
        this.googleMap?.setOnMapLongClickListener(this)
        this.googleMap?.setOnMarkerDragListener(this)

        // Without a preset, the camera stays at the map's starting view and only a toast appears;
        // the user can still tap to place a marker.
        getPresetLocation()?.let {
            val zoomLevel = getZoomLevelConfig()
            presetMarker = map.addMarker(MarkerOptions().position(it).title(i18n("LOCATION_CAPTURE_MAP_CAPTURED_POSITION")))
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(it, zoomLevel))
        } ?: toast("No location preset found!")
    }

    /**
     * A long press is handled exactly like a tap.
     */
    override fun onMapLongClick(longClickPosition: LatLng) {
        onMapClick(longClickPosition)
    }

    override fun onMapClick(clickPosition: LatLng) {
        googleMap?.let {
            // The first tap creates the draggable marker, dims the preset marker and shows the
            // done button. Later taps only move the existing marker.
            if (mutableMarker == null) {
                mutableMarker = it.addMarker(MarkerOptions().draggable(true).position(clickPosition).title(i18n("LOCATION_CAPTURE_MAP_NEW_POSITION")))
                presetMarker?.let {
                    it.alpha = 0.5f
                }
                setFabVisibilty(true)
            } else {
                mutableMarker?.position = clickPosition
            }
        }
    }

    override fun onMarkerDrag(marker: Marker) {
        // Keeps the camera on the marker while it is dragged. The done button reads the final
        // position from the marker itself, so drag end needs no handling.
        googleMap?.animateCamera(CameraUpdateFactory.newLatLng(marker.position))
    }

    override fun onMarkerDragEnd(marker: Marker) {
        // nop
    }

    override fun onMarkerDragStart(marker: Marker) {
        // nop
    }

    private fun getMapType() : Int {
        return MQuestPreferences().getPreferenceValue(this, "mQuestLocationCaptureMapType", GoogleMap.MAP_TYPE_NORMAL)
    }

    private fun toggleMapType() {
        googleMap?.let {
            // Only normal switches to hybrid. Any other type, such as hybrid or satellite, goes
            // back to normal.
            it.mapType = when(it.mapType) {
                GoogleMap.MAP_TYPE_NORMAL -> GoogleMap.MAP_TYPE_HYBRID
                else -> GoogleMap.MAP_TYPE_NORMAL
            }
        }
    }

    private fun cacheMapType() {
        // Saved under the same key that getMapType reads, so the choice carries over to the next
        // time either map screen opens.
        googleMap?.mapType?.let {
            MQuestPreferences().setPreferenceValue(this, "mQuestLocationCaptureMapType", it)
        }
    }
}
