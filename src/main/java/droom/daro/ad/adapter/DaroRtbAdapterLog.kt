/*
 * Writes the adapter's debug and error lines under one Android log tag and masks ad unit ids for
 * them; for example, unit-0001 is logged as *****0001.
 */
package droom.daro.ad.adapter

import android.util.Log

object DaroRtbAdapterLog {
    private const val TAG = "DaroRtbAdapter"

    fun debug(message: String) { Log.d(TAG, message) }

    fun error(message: String) { Log.e(TAG, message) }

    // Keeps the last four characters; an id of four or fewer is hidden whole.
    fun mask(adUnitId: String): String =
        if (adUnitId.length <= 4) "*".repeat(adUnitId.length) else adUnitId.takeLast(4).padStart(adUnitId.length, '*')
}
