/*
 * Holds one selectable map location as id, label, coordinate text and color, passes it between
 * Android components as a Parcelable, and turns it into a Google Maps marker.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions

data class LocationChoice(val choiceId: String, val label: String, val latlng: String, val color: String) : Parcelable {
    /**
     * Reads the four strings in writeToParcel's order; a null falls back to "-1" for the id, empty
     * text for label and coordinates, and "green" for the color.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "-1",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "green")

    /**
     * Yields null when latlng.toLatLng() does, so callers must skip that choice instead of adding
     * a marker.
     */
    fun toMarker(): MarkerOptions? {
        return latlng.toLatLng()?.let { location ->
            MarkerOptions().title(label).position(location).icon(BitmapDescriptorFactory.defaultMarker(color.toHue()))
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(choiceId)
        parcel.writeString(label)
        parcel.writeString(latlng)
        parcel.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocationChoice> {
        override fun createFromParcel(parcel: Parcel): LocationChoice {
            return LocationChoice(parcel)
        }

        override fun newArray(size: Int): Array<LocationChoice?> {
            return arrayOfNulls(size)
        }
    }
}
