/*
 * Loads an interstitial or rewarded ad for the mediation host and relays the ad's events to it.
 * loadAd builds the ad through the given factory, registers the listener, then loads with the unit
 * id from the server parameters. A successful fetch hands this loader itself to onSuccess as the
 * host's ad object and keeps the callback that onSuccess returns. Later events reach the host only
 * through that kept callback, so events before a successful fetch, or after a failed one, go
 * nowhere. showAd does nothing until loadAd has created the ad.
 */
package droom.daro.ad.adapter

import android.content.Context
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import droom.daro.ad.core.DaroAdListener
import droom.daro.ad.core.model.DaroAdError
import droom.daro.ad.fullscreen.DaroFullscreenAd
import droom.daro.ad.fullscreen.DaroInterstitialAd
import droom.daro.ad.fullscreen.DaroRewardedAd

/** Each loader is the ad handed to onSuccess; events before the fetch succeeds are dropped. */
abstract class DaroFullscreenCustomEventLoader<AdT, CallbackT : MediationAdCallback>(
    private val adConfiguration: MediationAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<AdT, CallbackT>,
    private val format: String,
    private val createAd: (Context) -> DaroFullscreenAd
) : DaroCustomEventLoadTask {
    private val tag = javaClass.simpleName
    private var fullscreenAd: DaroFullscreenAd? = null
    /**
     * Set only in onAdFetchSucceeded, so it stays null until then; that is why every event method
     * calls through ?.
     */
    private var adCallback: CallbackT? = null

    private val adListener = object : DaroAdListener {
        override fun onAdFetchSucceeded() {
            DaroRtbAdapterLog.debug("$tag: $format ad fetch succeeded")
            // The cast is unchecked. It holds because each subclass below implements the interface
            // that it passes as AdT.
            @Suppress("UNCHECKED_CAST")
            adCallback = adLoadCallback.onSuccess(this@DaroFullscreenCustomEventLoader as AdT)
        }

        override fun onAdFetchFailed(code: DaroAdError) {
            DaroRtbAdapterLog.error("$tag: $format ad fetch failed. code=$code")
            adLoadCallback.onFailure(code.toAdError())
        }

        override fun onAdClick() { adCallback?.reportAdClicked() }

        override fun onAdClosed() { adCallback?.onAdClosed() }

        // One impression is reported to the host as opened and then impression. The interstitial
        // test expects this order right after onSuccess.
        override fun onAdImpression() {
            adCallback?.onAdOpened()
            adCallback?.reportAdImpression()
        }

        // Only a rewarded callback receives this. For an interstitial the as? cast yields null and
        // the event is dropped.
        override fun onUserEarnedReward() { (adCallback as? MediationRewardedAdCallback)?.onUserEarnedReward() }
    }

    override fun loadAd() {
        // A missing "parameter" becomes an empty id. The failure test expects a blank id to come
        // back through onFailure with code 1.
        val adUnitId = adConfiguration.serverParameters.getString("parameter") ?: ""
        DaroRtbAdapterLog.debug("$tag: loading $format ad. adUnitId=${DaroRtbAdapterLog.mask(adUnitId)}")

        // The listener is set before loadAd because the fetch result can arrive during loadAd
        // itself, as it does in the stub ad.
        fullscreenAd = createAd(adConfiguration.context).apply {
            setAdListener(adListener)
            loadAd(adUnitId)
        }
    }

    /**
     * Does nothing if loadAd was never called, since fullscreenAd is still null then.
     */
    fun showAd(context: Context) {
        fullscreenAd?.show(context)
    }
}

/**
 * Implements MediationInterstitialAd through the inherited showAd, which keeps the cast in
 * onAdFetchSucceeded valid.
 */
class DaroInterstitialCustomEventLoader(
    mediationInterstitialAdConfiguration: MediationInterstitialAdConfiguration,
    mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : DaroFullscreenCustomEventLoader<MediationInterstitialAd, MediationInterstitialAdCallback>(
    mediationInterstitialAdConfiguration, mediationAdLoadCallback, "interstitial", ::DaroInterstitialAd
), MediationInterstitialAd

/**
 * Implements MediationRewardedAd through the inherited showAd. Its callback type is the one that
 * onUserEarnedReward is forwarded to.
 */
class DaroRewardedCustomEventLoader(
    mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
    mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : DaroFullscreenCustomEventLoader<MediationRewardedAd, MediationRewardedAdCallback>(
    mediationRewardedAdConfiguration, mediationAdLoadCallback, "rewarded", ::DaroRewardedAd
), MediationRewardedAd
