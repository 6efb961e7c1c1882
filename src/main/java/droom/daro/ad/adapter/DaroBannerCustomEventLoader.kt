/*
 * Wraps a Daro banner view as an AdMob mediation banner. loadAd reads the ad unit id from the
 * server parameters, builds a DaroBannerAdView, attaches the listener and picks a banner type from
 * the requested size. The listener turns Daro events into mediation callbacks. A successful fetch
 * hands this object to onSuccess and stores the returned callback, which later click, close and
 * impression events use. A failed fetch converts its error with toAdError.
 */
package droom.daro.ad.adapter

import android.view.View
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import droom.daro.ad.banner.DaroBannerAdView
import droom.daro.ad.banner.DaroBannerType
import droom.daro.ad.core.DaroAdListener
import droom.daro.ad.core.model.DaroAdError

class DaroBannerCustomEventLoader(
    val mediationBannerAdConfiguration: MediationBannerAdConfiguration,
    val mediationAdLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : MediationBannerAd {
    companion object {
        private const val TAG = "DaroBannerCustomEventLoader"
    }

    private var adView: DaroBannerAdView? = null
    /**
     * This stays null until a fetch succeeds, so click, close or impression events before then are
     * dropped by the safe calls.
     */
    private var bannerAdCallback: MediationBannerAdCallback? = null

    private val adListener = object : DaroAdListener {
        override fun onAdFetchSucceeded() {
            DaroRtbAdapterLog.debug("$TAG: banner ad fetch succeeded")
            // This object itself is passed as the MediationBannerAd, so AdMob later takes the
            // banner from getView.
            bannerAdCallback = mediationAdLoadCallback.onSuccess(this@DaroBannerCustomEventLoader)
        }

        override fun onAdFetchFailed(code: DaroAdError) {
            DaroRtbAdapterLog.error("$TAG: banner ad fetch failed. code=$code")
            mediationAdLoadCallback.onFailure(code.toAdError())
        }

        // One click is reported as three callbacks in order: opened, left application, then
        // clicked.
        override fun onAdClick() {
            DaroRtbAdapterLog.debug("$TAG: banner ad clicked")
            bannerAdCallback?.onAdOpened()

            bannerAdCallback?.onAdLeftApplication()

            bannerAdCallback?.reportAdClicked()
        }

        override fun onAdClosed() {
            DaroRtbAdapterLog.debug("$TAG: banner ad closed")
            bannerAdCallback?.onAdClosed()
        }

        override fun onAdImpression() {
            DaroRtbAdapterLog.debug("$TAG: banner ad impression recorded")
            bannerAdCallback?.reportAdImpression()
        }
    }

    fun loadAd() {
        DaroRtbAdapterLog.debug("$TAG: begin loading banner ad")

        // A missing "parameter" key falls back to an empty string instead of stopping the load.
        val adUnitId = mediationBannerAdConfiguration.serverParameters.getString("parameter") ?: ""
        DaroRtbAdapterLog.debug("$TAG: server adUnitId=${DaroRtbAdapterLog.mask(adUnitId)}")

        adView = DaroBannerAdView(mediationBannerAdConfiguration.context)

        // The listener is attached before loadAd, so fetch results cannot arrive before it is set.
        adView!!.setAdListener(adListener)

        // Medium rectangle maps to MREC; every other size falls back to BANNER
        val adType = when (mediationBannerAdConfiguration.adSize) {
            AdSize.MEDIUM_RECTANGLE -> DaroBannerType.MREC
            AdSize.BANNER -> DaroBannerType.BANNER
            else -> DaroBannerType.BANNER
        }

        adView!!.loadAd(adUnitId, adType)
    }

    override fun getView(): View {
        // onSuccess is reached only after loadAd has set adView. Calling this before loadAd throws
        // a NullPointerException.
        return adView!!
    }
}
