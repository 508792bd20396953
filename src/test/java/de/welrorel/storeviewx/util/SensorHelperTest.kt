/*
 * Feeds SensorHelper made-up accelerometer readings under Robolectric, checks the orientation and
 * tilt it publishes, then checks that unregistering detaches it. The accelerometer is added to the
 * shadow sensor manager before the helper is built and registered, and events are sent only after
 * registration, so that they reach it.
 */
package de.welrorel.storeviewx.util

import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import de.welrorel.storeviewx.util.sensors.SensorHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder

/**
 * The position guide's input: orientation and tilt from the accelerometer.
 */
@RunWith(RobolectricTestRunner::class)
class SensorHelperTest {

    @Test
    fun orientationAndTiltFollowGravity() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val sensorManager = context.getSystemService(SensorManager::class.java)
        val accelerometer = shadowOf(sensorManager).apply { addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)) }
            .let { sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) }
        val helper = SensorHelper(context)
        helper.registerListeners()
        val send = { x: Float, y: Float, z: Float ->
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, z)).build()
            )
        }
        // Gravity along +y is expected to give orientation 0; the tilt is expected to equal the z
        // reading sent, 0.5.
        send(0f, 9.81f, 0.5f)
        assertEquals(0, helper.currentOrientationValue.value)
        assertEquals(0.5f, helper.currentTiltValue.value)
        send(9.81f, 0f, 0f)
        assertEquals(90, helper.currentOrientationValue.value)
        // Gravity along -x is expected to read 270, not -90.
        send(-9.81f, 0f, 0f)
        assertEquals(270, helper.currentOrientationValue.value)
        helper.unregisterListeners()
        // hasListener is given the helper itself, so this passes only if SensorHelper registers
        // itself as the listener.
        assertEquals(false, shadowOf(sensorManager).hasListener(helper))
    }
}
