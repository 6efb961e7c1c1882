/*
 * Connects Daro ad loading to Google Mobile Ads mediation. It reports fixed SDK and adapter
 * versions, reports initialization success at once, and turns each load request into a Daro
 * loader. Banner and native requests build a loader directly and start it. Interstitial and
 * rewarded requests go through companion factories that can be reassigned, and the started loader
 * is kept in an instance field. Version strings go through parseVersion, which turns three- or
 * four-part dotted strings into VersionInfo and gives 0.0.0 for anything else.
 */
package droom.daro.a.bid

import android.content.Context
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import droom.daro.ad.adapter.DaroBannerCustomEventLoader
import droom.daro.ad.adapter.DaroCustomEventLoadTask
import droom.daro.ad.adapter.DaroInterstitialCustomEventLoader
import droom.daro.ad.adapter.DaroNativeCustomEventLoader
import droom.daro.ad.adapter.DaroRewardedCustomEventLoader
import droom.daro.ad.adapter.DaroRtbAdapterLog

/**
 * AdMob mediation adapter that creates Daro ad loaders for each requested ad format.
 */
class DaroCustomEvent : Adapter() {
    companion object {
        /**
         * Replaceable factories that create the interstitial and rewarded loaders.
         */
        internal var interstitialLoaderFactory: (
            MediationInterstitialAdConfiguration,
            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
        ) -> DaroCustomEventLoadTask = { adConfiguration, callback ->
            DaroInterstitialCustomEventLoader(adConfiguration, callback)
        }

        /**
         * The default builds a DaroRewardedCustomEventLoader from the request's configuration and
         * callback, in the same way as the interstitial factory.
         */
        internal var rewardedLoaderFactory: (
            MediationRewardedAdConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
        ) -> DaroCustomEventLoadTask = { adConfiguration, callback ->
            DaroRewardedCustomEventLoader(adConfiguration, callback)
        }

        internal fun parseVersion(versionString: String): VersionInfo {
            val split = versionString.split(".")
            // Only three or four dot-separated pieces are accepted, so indexes 0 to 2 always exist
            // below.
            if (split.size < 3 || split.size >= 5) {
                return VersionInfo(0, 0, 0)
            }
            val major = split.getOrNull(0)?.toIntOrNull()
            val minor = split.getOrNull(1)?.toIntOrNull()
            val micro = split.getOrNull(2)?.toIntOrNull()
            return if (major == null || minor == null || micro == null) {
                // Return 0.0.0 versionCode if any of the three pieces is null or fails string to int conversion.
                VersionInfo(0, 0, 0)
            } else if (split.size == 3) {
                VersionInfo(major, minor, micro)
            } else {
                // A fourth piece that is not an integer makes the whole result 0.0.0 rather than
                // dropping just that piece.
                val patch = split[3].toIntOrNull() ?: return VersionInfo(0, 0, 0)
                // The fourth piece is folded into the third: micro * 100 + patch
                VersionInfo(major, minor, patch + 100 * micro)
            }
        }
    }

    /**
     * Each field holds the most recent loader of its format. It is null until the first load of
     * that format, and each later load replaces it.
     */
    private var interstitialLoader: DaroCustomEventLoadTask? = null
    private var rewardedLoader: DaroCustomEventLoadTask? = null

    /**
     * The fixed string parses as three pieces, giving VersionInfo(26, 9, 900).
     */
    override fun getSDKVersionInfo(): VersionInfo {
        return parseVersion("26.9.900")
    }

    override fun getVersionInfo(): VersionInfo {
        return parseVersion("2.0.0")
    }

    /**
     * No SDK setup happens here. The context is not read, and the configurations are only counted
     * for the log.
     */
    override fun initialize(
        context: Context,
        callback: InitializationCompleteCallback,
        configurations: List<MediationConfiguration>
    ) {
        DaroRtbAdapterLog.debug("initialize succeeded. configurationCount=${configurations.size}")

        // Success is reported synchronously, before initialize returns.
        callback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        adConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        DaroRtbAdapterLog.debug("loadBannerAd invoked. adSize=${adConfiguration.adSize}")

        // A new loader is built for each request and started at once. It reports the outcome
        // itself through the callback it was given.
        DaroBannerCustomEventLoader(adConfiguration, callback).loadAd()
    }

    override fun loadNativeAd(
        adConfiguration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        DaroRtbAdapterLog.debug("loadNativeAd invoked.")

        DaroNativeCustomEventLoader(adConfiguration, callback).loadAd()
    }

    override fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        DaroRtbAdapterLog.debug("loadInterstitialAd invoked.")

        // Going through the factory lets a replacement factory provide the loader. loadAd is
        // called before the field is assigned, so the field holds the loader only after loadAd
        // returns.
        interstitialLoaderFactory(adConfiguration, callback).also {
            it.loadAd()
            interstitialLoader = it
        }
    }

    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        DaroRtbAdapterLog.debug("loadRewardedAd invoked.")

        rewardedLoaderFactory(adConfiguration, callback).also {
            it.loadAd()
            rewardedLoader = it
        }
    }
}
