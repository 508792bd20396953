/*
 * Stand-in for the map that Google Play services draws (its map delegate, which this host has not: Robolectric has no
 * Play services). It answers the delegate interfaces behind GoogleMap, Marker, UiSettings, CameraUpdateFactory and
 * BitmapDescriptorFactory with the members the map screens call, keeping the map's state: its type, UI settings and
 * listeners, its markers and its camera. StandInMapView draws it; ShadowSupportMapFragment hands it out. Test-only,
 * applied to the tests and the start command through shadows= in src/test/resources/robolectric.properties; not part
 * of the app.
 */
package standin.maps

import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zzah
import com.google.android.gms.internal.maps.zzi
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.internal.zzan
import com.google.android.gms.maps.internal.zzar
import com.google.android.gms.maps.internal.zzav
import com.google.android.gms.maps.internal.zzax
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.reflect.Proxy

/** One map: what its screen set on it, and the GoogleMap the screen is handed. */
class StandInMap(private val changed: () -> Unit) {

    var mapType = GoogleMap.MAP_TYPE_NORMAL
        private set
    /** The UI settings by name (MapToolbarEnabled, ...); one that was never set is on. */
    val uiSettings = mutableMapOf<String, Boolean>()
    val markers = mutableListOf<StandInMarker>()
    var target = LatLng(0.0, 0.0)
        private set
    var zoom = 2f
        private set

    // the listeners as GoogleMap wraps them (Play services' binder interfaces)
    var mapClick: zzan? = null
        private set
    var mapLongClick: zzar? = null
        private set
    var markerClick: zzav? = null
        private set
    var markerDrag: zzax? = null
        private set

    private val uiSettingsDelegate = delegate<IUiSettingsDelegate> { name, args ->
        when {
            name.startsWith("set") -> { uiSettings[name.removePrefix("set")] = args[0] as Boolean }
            name.startsWith("is") -> uiSettings[name.removePrefix("is")] ?: true
            else -> unsupported(name)
        }
    }

    val googleMap = GoogleMap(delegate<IGoogleMapDelegate> { name, args ->
        when (name) {
            "getMapType" -> mapType
            "setMapType" -> { mapType = args[0] as Int }
            "getUiSettings" -> uiSettingsDelegate
            "setOnMapClickListener" -> { mapClick = args[0] as zzan? }
            "setOnMapLongClickListener" -> { mapLongClick = args[0] as zzar? }
            "setOnMarkerClickListener" -> { markerClick = args[0] as zzav? }
            "setOnMarkerDragListener" -> { markerDrag = args[0] as zzax? }
            "addMarker" -> StandInMarker("m${markers.size}", args[0] as MarkerOptions, changed).also { markers += it }.delegate
            "animateCamera", "moveCamera" -> ObjectWrapper.unwrap<CameraMove>(args[0] as IObjectWrapper).let {
                target = it.target
                zoom = it.zoom ?: zoom
            }
            else -> unsupported(name)
        }.also { changed() }
    })

    /** A camera update: a new target, and a new zoom if given. */
    private class CameraMove(val target: LatLng, val zoom: Float?)

    companion object {
        /** Makes CameraUpdateFactory and BitmapDescriptorFactory usable, as MapsInitializer does on a device. */
        fun initializeFactories() {
            CameraUpdateFactory.zza(delegate<ICameraUpdateFactoryDelegate> { name, args ->
                when (name) {
                    "newLatLng" -> ObjectWrapper.wrap(CameraMove(args[0] as LatLng, null))
                    "newLatLngZoom" -> ObjectWrapper.wrap(CameraMove(args[0] as LatLng, args[1] as Float))
                    else -> unsupported(name)
                }
            })
            // a marker icon is its hue
            BitmapDescriptorFactory.zza(delegate<zzi> { name, args ->
                when (name) {
                    "zzd" -> ObjectWrapper.wrap(BitmapDescriptorFactory.HUE_RED) // defaultMarker()
                    "zze" -> ObjectWrapper.wrap(args[0] as Float) // defaultMarker(hue)
                    else -> unsupported(name)
                }
            })
        }
    }
}

/** A marker with the options it was added with; its position and alpha change as the screen sets them. */
class StandInMarker(val id: String, options: MarkerOptions, private val changed: () -> Unit) {
    var position: LatLng = options.position
        private set
    val title: String? = options.title
    val draggable = options.isDraggable
    var alpha = options.alpha
        private set
    val hue: Float = options.icon?.let { ObjectWrapper.unwrap<Float>(it.zza()) } ?: BitmapDescriptorFactory.HUE_RED

    /** What Marker calls, by Play services' names for its members. */
    val delegate = delegate<zzah> { name, args ->
        when (name) {
            "zzk" -> id // getId()
            "zzj" -> position // getPosition()
            "zzw" -> { position = args[0] as LatLng } // setPosition(LatLng)
            "zzp" -> { alpha = args[0] as Float } // setAlpha(float)
            else -> unsupported(name)
        }.also { changed() }
    }
}

/** An implementation of a Play services interface whose members [answer] gives by name. */
private inline fun <reified T> delegate(crossinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args[0]
            "hashCode" -> System.identityHashCode(proxy)
            "toString" -> "stand-in " + T::class.java.simpleName
            else -> answer(method.name, args ?: arrayOf())
        }
    } as T

private fun unsupported(name: String): Nothing = throw UnsupportedOperationException("$name is not in the map stand-in")
