/*
 * Stand-in for the map view that Google Play services draws (test-only, see StandInMap): a plain view of one
 * StandInMap, without tiles or network. It draws the map's markers as dots in their icon's hue, each with its title,
 * at a Web Mercator projection of the camera's zoom centred on the camera's target, and turns taps into map
 * positions: a tap on a marker's dot goes to the map's marker click listener, a tap elsewhere to its map click
 * listener, a long press to its long click listener.
 */
package standin.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

class StandInMapView(context: Context) : View(context) {

    val map = StandInMap { invalidate() }

    private val density = resources.displayMetrics.density
    private val dotRadius = 8 * density
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG)
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * density }
    private var touched = PointF()

    init {
        setOnClickListener { tap(touched) }
        setOnLongClickListener {
            map.mapLongClick?.zzb(positionAt(touched.x, touched.y))
            true
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touched = PointF(event.x, event.y)
        }
        return super.onTouchEvent(event)
    }

    private fun tap(at: PointF) {
        val marker = map.markers.lastOrNull { pointOf(it.position).let { p -> hypot(p.x - at.x, p.y - at.y) } <= 2 * dotRadius }
        if (marker != null) {
            map.markerClick?.zzb(marker.delegate)
        } else {
            map.mapClick?.zzb(positionAt(at.x, at.y))
        }
    }

    override fun onDraw(canvas: Canvas) {
        val satellite = map.mapType == GoogleMap.MAP_TYPE_SATELLITE || map.mapType == GoogleMap.MAP_TYPE_HYBRID
        canvas.drawColor(if (satellite) Color.rgb(46, 74, 46) else Color.rgb(242, 239, 233))
        label.color = if (satellite) Color.WHITE else Color.DKGRAY
        for (marker in map.markers) {
            val p = pointOf(marker.position)
            dot.color = Color.HSVToColor((marker.alpha * 255).toInt(), floatArrayOf(marker.hue, 1f, 1f))
            canvas.drawCircle(p.x, p.y, dotRadius, dot)
            canvas.drawText(marker.title ?: "", p.x + 1.5f * dotRadius, p.y + dotRadius / 2, label)
        }
    }

    /** The width and height of the whole world in pixels at the camera's zoom (256 dp at zoom 0). */
    private fun worldSize() = 256.0 * density * 2.0.pow(map.zoom.toDouble())

    /** Web Mercator: the position's point on the world, from its top left corner. */
    private fun world(position: LatLng): Pair<Double, Double> {
        val sinLatitude = sin(Math.toRadians(position.latitude))
        return Pair((position.longitude + 180) / 360 * worldSize(),
            (0.5 - ln((1 + sinLatitude) / (1 - sinLatitude)) / (4 * PI)) * worldSize())
    }

    /** Where the position is on this view. */
    fun pointOf(position: LatLng): PointF {
        val (x, y) = world(position)
        val (centreX, centreY) = world(map.target)
        return PointF((width / 2.0 + x - centreX).toFloat(), (height / 2.0 + y - centreY).toFloat())
    }

    /** The map position under a point of this view. */
    fun positionAt(x: Float, y: Float): LatLng {
        val (centreX, centreY) = world(map.target)
        val worldX = centreX + x - width / 2.0
        val worldY = centreY + y - height / 2.0
        return LatLng(Math.toDegrees(atan(sinh(PI * (1 - 2 * worldY / worldSize())))), worldX / worldSize() * 360 - 180)
    }
}
