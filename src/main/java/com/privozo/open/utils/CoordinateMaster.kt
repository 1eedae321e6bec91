package com.privozo.open.utils

import android.app.Application
import android.location.Address
import android.location.Geocoder
import java.io.IOException

/**
 * Finds the coordinates of an address with the device's geocoder.
 */
class CoordinateMaster(private val application: Application) {

    /**
     * The first match for the address, or null when the geocoder finds none or is not reachable.
     */
    fun getCoordinates(address: String): Address? =
        try {
            Geocoder(application).getFromLocationName(address, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        }
}
