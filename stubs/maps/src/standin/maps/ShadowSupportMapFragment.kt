/*
 * Stand-in for the map of Google Play services in the map fragment (test-only, see StandInMap): a Robolectric shadow
 * of SupportMapFragment whose view is a StandInMapView instead of Play services' "won't run without Google Play
 * services" text, and whose getMapAsync hands the caller that view's GoogleMap once the view exists. The fragment's
 * other lifecycle calls run unchanged. Applied to the tests and the start command through shadows= in
 * src/test/resources/robolectric.properties; not part of the app.
 */
package standin.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SupportMapFragment::class)
class ShadowSupportMapFragment {

    private var view: StandInMapView? = null
    private val waiting = mutableListOf<OnMapReadyCallback>()

    @Implementation
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        StandInMap.initializeFactories()
        val created = StandInMapView(inflater.context)
        view = created
        waiting.forEach { it.onMapReady(created.map.googleMap) }
        waiting.clear()
        return created
    }

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        view?.let { callback.onMapReady(it.map.googleMap) } ?: waiting.add(callback)
    }
}
