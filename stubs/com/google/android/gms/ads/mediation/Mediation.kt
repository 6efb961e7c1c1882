// Host stand-in (Google Mobile Ads SDK): only the members that are called.
package com.google.android.gms.ads.mediation

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.formats.NativeAd

/**
 * Every member is abstract here. In the SDK the load methods have default bodies that fail the
 * load, so an adapter need not override them.
 */
abstract class Adapter {
    abstract fun getVersionInfo(): VersionInfo
    abstract fun getSDKVersionInfo(): VersionInfo
    abstract fun initialize(
        context: Context,
        callback: InitializationCompleteCallback,
        configurations: List<MediationConfiguration>
    )
    abstract fun loadBannerAd(
        adConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    )
    abstract fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    )
    abstract fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    )
    abstract fun loadNativeAd(
        adConfiguration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    )
}

/**
 * Empty here. The SDK's class carries the ad format and the server parameters of each configured
 * ad unit.
 */
class MediationConfiguration

/**
 * Holds only the context and server parameters. The SDK's class also carries further request data,
 * such as the bid response and mediation extras.
 */
open class MediationAdConfiguration(val context: Context, val serverParameters: Bundle)

class MediationBannerAdConfiguration(context: Context, serverParameters: Bundle, val adSize: AdSize) :
    MediationAdConfiguration(context, serverParameters)

class MediationInterstitialAdConfiguration(context: Context, serverParameters: Bundle) :
    MediationAdConfiguration(context, serverParameters)

class MediationRewardedAdConfiguration(context: Context, serverParameters: Bundle) :
    MediationAdConfiguration(context, serverParameters)

class MediationNativeAdConfiguration(context: Context, serverParameters: Bundle) :
    MediationAdConfiguration(context, serverParameters)

/**
 * Only the success call exists here. The SDK's interface also declares onInitializationFailed,
 * which takes a message.
 */
interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
}

interface MediationAdLoadCallback<AdT, CallbackT> {
    fun onSuccess(ad: AdT): CallbackT
    fun onFailure(error: AdError)
}

interface MediationAdCallback {
    fun onAdOpened()
    fun onAdClosed()
    fun reportAdClicked()
    fun reportAdImpression()
}

interface MediationBannerAdCallback : MediationAdCallback {
    fun onAdLeftApplication()
}

interface MediationInterstitialAdCallback : MediationAdCallback

interface MediationRewardedAdCallback : MediationAdCallback {
    fun onUserEarnedReward()
}

interface MediationNativeAdCallback : MediationAdCallback

interface MediationBannerAd {
    fun getView(): View
}

interface MediationInterstitialAd {
    fun showAd(context: Context)
}

interface MediationRewardedAd {
    fun showAd(context: Context)
}

open class UnifiedNativeAdMapper {
    var headline: String? = null
    var body: String? = null
    var callToAction: String? = null
    var advertiser: String? = null
    var starRating: Double? = null
    var price: String? = null
    var store: String? = null
    var icon: NativeAd.Image? = null
    var images: List<NativeAd.Image>? = null
    var overrideClickHandling = false
    var overrideImpressionRecording = false
    private var mediaView: View? = null

    fun getMediaView() = mediaView

    fun setMediaView(view: View) {
        mediaView = view
    }

    open fun trackViews(
        containerView: View,
        clickableAssetViews: MutableMap<String, View>,
        nonClickableAssetViews: MutableMap<String, View>
    ) {}

    open fun untrackView(view: View) {}

    open fun recordImpression() {}

    open fun handleClick(view: View) {}

    open fun destroy() {}
}
