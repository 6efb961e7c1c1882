/*
 * Loads a native ad for the mediation host. loadAd reads the unit id from the server parameters,
 * creates the ad with a listener and starts the fetch. On success the ad is wrapped in a
 * DaroNativeAdMapper and handed to onSuccess, and the returned callback is kept. Clicks and
 * impressions are forwarded to that callback, and dropped before it exists. A failed fetch goes to
 * onFailure with the mapped error.
 */
package droom.daro.ad.adapter

import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import droom.daro.ad.adapter.nativead.DaroNativeAdMapper
import droom.daro.ad.core.DaroAdListener
import droom.daro.ad.core.model.DaroAdError
import droom.daro.ad.nativead.DaroNativeAd

class DaroNativeCustomEventLoader(
    val mediationNativeAdConfiguration: MediationNativeAdConfiguration,
    val mediationAdLoadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
) {
    companion object {
        private const val TAG = "DaroNativeCustomEventLoader"
    }

    /**
     * Null until onAdFetchSucceeded stores what onSuccess returned.
     */
    private var nativeAdCallback: MediationNativeAdCallback? = null

    fun loadAd() {
        val adUnitId = mediationNativeAdConfiguration.serverParameters.getString("parameter") ?: ""
        DaroRtbAdapterLog.debug("$TAG: loading native ad. adUnitId=${DaroRtbAdapterLog.mask(adUnitId)}")

        val context = mediationNativeAdConfiguration.context
        val nativeAd = DaroNativeAd(context)
        // Registered before nativeAd.loadAd, since the fetch result can be reported during that
        // call.
        nativeAd.setAdListener(object : DaroAdListener {
            override fun onAdFetchSucceeded() {
                DaroRtbAdapterLog.debug("$TAG: native ad fetch succeeded")
                nativeAdCallback = mediationAdLoadCallback.onSuccess(DaroNativeAdMapper(context, nativeAd))
            }

            override fun onAdFetchFailed(code: DaroAdError) {
                DaroRtbAdapterLog.error("$TAG: native ad fetch failed. code=$code")
                mediationAdLoadCallback.onFailure(code.toAdError())
            }

            override fun onAdClick() { nativeAdCallback?.reportAdClicked() }

            // Only clicks and impressions are forwarded; no other listener event is overridden
            // here.
            override fun onAdImpression() { nativeAdCallback?.reportAdImpression() }
        })
        nativeAd.loadAd(adUnitId)
    }
}
