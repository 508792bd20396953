/*
 * Helpers for the location-select screen: parsing "lat,lng" text into a LatLng, turning a colour
 * name into a marker hue, and reading a LocationChoice from a Bundle on any API level.
 */
@file:JvmName("GoogleMapsLocationSelectActivityKt")

package de.dalvorio.mQuestSurvey._mq.ui.survey

import android.os.Build
import android.os.Bundle

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng

/**
 * Parses "lat,lng", for example "52.5,13.4" gives LatLng(52.5, 13.4). An empty string or anything
 * other than exactly two parts, or a non-numeric part, gives null.
 */
fun String.toLatLng() : LatLng? {
        if (isEmpty()) {
            return null
        }
        // Splits on every comma, so "1,2,3" gives three parts and returns null.
        val coordinates = this.split(",")
        if (coordinates.size != 2) {
            return null
        }
        val latitude = coordinates[0].toDoubleOrNull() ?: return null
        val longitude = coordinates[1].toDoubleOrNull() ?: return null

        return LatLng(latitude, longitude)
    }

/**
 * The match is exact and case-sensitive, so "Green", an empty string or any unknown name falls
 * back to green, the same as "green".
 */
fun String.toHue() : Float =
        when (this) {
            "green" -> BitmapDescriptorFactory.HUE_GREEN
            "red" -> BitmapDescriptorFactory.HUE_RED
        "orange" -> BitmapDescriptorFactory.HUE_ORANGE
        "yellow" -> BitmapDescriptorFactory.HUE_YELLOW
        "rose" -> BitmapDescriptorFactory.HUE_ROSE
        "violet" -> BitmapDescriptorFactory.HUE_VIOLET
        "blue" -> BitmapDescriptorFactory.HUE_BLUE
        "azure" -> BitmapDescriptorFactory.HUE_AZURE
        "cyan" -> BitmapDescriptorFactory.HUE_CYAN
            "magenta" -> BitmapDescriptorFactory.HUE_MAGENTA
            else -> BitmapDescriptorFactory.HUE_GREEN
        }

fun Bundle.getParcelableLocation(key: String): LocationChoice? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable(key, LocationChoice::class.java)
        }  else {
            getParcelable(key)
        }
