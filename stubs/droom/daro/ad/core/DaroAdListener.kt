// Stand-in for the ad SDK's listener, and its fetch rule.
package droom.daro.ad.core

import droom.daro.ad.core.model.DaroAdError

interface DaroAdListener {
    fun onAdFetchSucceeded() {}
    fun onAdFetchFailed(code: DaroAdError) {}
    fun onAdClick() {}
    fun onAdClosed() {}
    fun onAdImpression() {}
    fun onUserEarnedReward() {}
}

/** Reported during loadAd: a blank ad unit id fails, one without inventory has no fill. */
internal fun DaroAdListener?.reportFetch(adUnitId: String, hasInventory: Boolean = true): Boolean {
    val error = if (adUnitId.isBlank()) DaroAdError(1, "Ad unit id is blank")
    else if (!hasInventory) DaroAdError(3, "No fill for this ad unit") else null
    if (error == null) this?.onAdFetchSucceeded() else this?.onAdFetchFailed(error)
    return error == null
}
