/*
 * Converts an address string into the first match from the platform geocoder, returning null when
 * there is none. Before Android 13 it uses the blocking call. From Android 13 on it waits on a
 * latch for the listener callback. Either way the caller gets one synchronous result and its
 * thread blocks until then.
 */
package com.privozo.open.utils

import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.os.Build
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Finds the coordinates of an address with the device's geocoder.
 */
class CoordinateMaster(private val application: Application) {

    /**
     * The first match for the address, or null when the geocoder finds none or does not answer.
     */
    fun getCoordinates(address: String): Address? {
        val geocoder = Geocoder(application)
        // Below API 33 getFromLocationName blocks and returns a list; an IOException, such as an
        // unavailable service, becomes null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return try {
                @Suppress("DEPRECATION")
                geocoder.getFromLocationName(address, 1)?.firstOrNull()
            } catch (e: IOException) {
                null
            }
        }
        var found: Address? = null
        // The latch lets this method wait for the listener; onGeocode and onError both release it.
        val answered = CountDownLatch(1)
        geocoder.getFromLocationName(address, 1, object : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: MutableList<Address>) {
                found = addresses.firstOrNull()
                answered.countDown()
            }

            override fun onError(errorMessage: String?) {
                answered.countDown()
            }
        })
        // After 5 seconds without an answer the wait ends and found is still null, so a timeout
        // reads as no match.
        answered.await(ANSWER_WAIT_SECONDS, TimeUnit.SECONDS)
        return found
    }

    private companion object {
        const val ANSWER_WAIT_SECONDS = 5L
    }
}
