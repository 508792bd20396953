package de.welrorel.storeviewx.util.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * Reads the accelerometer and reports how the device is held: the rotation about the screen normal
 * in whole degrees (0 = upright portrait, 90 / 270 = landscape) and the tilt, the gravity component
 * along the screen normal in m/s² (0 = screen upright).
 */
class SensorHelper(context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

    private val _currentOrientationValue = MutableLiveData<Int>()
    val currentOrientationValue: LiveData<Int> get() = _currentOrientationValue

    private val _currentTiltValue = MutableLiveData<Float>()
    val currentTiltValue: LiveData<Float> get() = _currentTiltValue

    fun registerListeners() {
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    fun unregisterListeners() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val degrees = Math.toDegrees(atan2(x.toDouble(), y.toDouble())).roundToInt()
        _currentOrientationValue.value = (degrees + 360) % 360
        _currentTiltValue.value = z
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
