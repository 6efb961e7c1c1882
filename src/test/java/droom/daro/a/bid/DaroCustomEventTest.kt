/*
 * Robolectric tests of the adapter, reached by reflection and driven through the example's Host
 * and request helpers with the stub SDK behind it. Each test requests an ad, sometimes shows,
 * clicks and dismisses it, and then compares the Host's recorded callback names, the mapped errors
 * or the adapter's log lines with what that format must produce. Native tests first register
 * inventory for their unit id, because a unit without inventory gets no fill. The activity and
 * adapter are instance fields, so JUnit gives every test fresh ones.
 */
package droom.daro.a.bid

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.*
import droom.daro.ad.adapter.DaroRtbAdapterLog
import droom.daro.ad.nativead.DaroNativeAdInventory
import droom.daro.ad.nativead.DaroNativeImage
import droom.daro.example.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DaroCustomEventTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = createAdapter()

    /**
     * Always uses "unit-0001", which the log check expects to see masked as *****0001.
     */
    private fun banner(size: AdSize) = adapter.request(activity, "banner", "unit-0001", size)

    /**
     * With destroyFirst, destroy runs twice before tracking, so the second destroy, trackViews and
     * the click all happen on a destroyed ad.
     */
    private fun trackAndClickNative(adUnitId: String, destroyFirst: Boolean) = adapter.request(activity, "native", adUnitId).also {
        val mapper = it.ad as UnifiedNativeAdMapper
        if (destroyFirst) repeat(2) { mapper.destroy() }
        val container = FrameLayout(activity)
        mapper.trackViews(container, mutableMapOf(), mutableMapOf())
        container.performClick()
    }

    @Test
    fun initializeSucceeds() {
        val host = Host("initialize")
        // An empty configuration list still has to end in exactly one success call.
        adapter.initialize(activity, host.callbacks() as InitializationCompleteCallback, emptyList())
        assertEquals(listOf("onInitializationSucceeded"), host.events)
    }

    @Test
    fun versions() {
        assertEquals("2.0.0 26.9.900", "${adapter.getVersionInfo()} ${adapter.getSDKVersionInfo()}")
    }

    @Test
    fun parseVersionFoldsAFourthPiece() {
        val cases = "1.2.3.4=1.2.304 1.2=0.0.0 1.2.3.4.5=0.0.0 1.x.3=0.0.0 1.2.3.x=0.0.0"
        for ((version, parsed) in cases.split(" ").map { it.split("=") }) {
            // The input version is the assertion message, so a failing case names itself.
            assertEquals(version, parsed, DaroCustomEvent.parseVersion(version).toString())
        }
    }

    @Test
    fun bannerForwardsEachEvent() {
        val host = banner(AdSize.BANNER)
        showClickAndDismiss(activity, (host.ad as MediationBannerAd).getView())
        val click = "onAdOpened, onAdLeftApplication, reportAdClicked"
        // The expected order is onSuccess, then the impression once the view is attached as
        // content, then the three calls from the click, then onAdClosed when the landing dialog is
        // dismissed.
        assertEquals("[onSuccess, reportAdImpression, $click, onAdClosed]", "${host.events}")
        val log = ShadowLog.getLogsForTag("DaroRtbAdapter")
        // Exactly one debug line must end with the masked id: "unit-0001" keeps its last four
        // characters behind five stars.
        assertEquals(1, log.count { it.type == Log.DEBUG && it.msg.endsWith("server adUnitId=*****0001") })
    }

    @Test
    fun bannerSizeMapsToMrecOrBanner() {
        val sizes = listOf(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER, AdSize(728, 90))
        // 300x250 must give the 250-high view, while 320x50 and 728x90 both give the 50-high one,
        // so any size shown here other than the medium rectangle falls back to the banner height.
        assertEquals(listOf(250, 50, 50), sizes.map { (banner(it).ad as MediationBannerAd).getView().layoutParams.height })
    }

    @Test
    fun failedFetchReachesOnFailureWithTheMappedError() {
        // Both "" and " " count as blank ids; a native unit with no registered inventory fails
        // with a different code.
        val hosts = listOf(
            adapter.request(activity, "banner", ""), adapter.request(activity, "interstitial", " "),
            adapter.request(activity, "rewarded", ""), adapter.request(activity, "native", "unit-without-assets")
        )
        val blank = AdError(1, "Ad unit id is blank", "droom.daro.ad.adapter")
        // Code 1 for the blank ids, code 3 for the no-fill native unit, all with the library
        // package as the domain.
        assertEquals(listOf(blank, blank, blank, AdError(3, "No fill for this ad unit", blank.domain)), hosts.map { it.error })
        assertEquals(List(4) { listOf("onFailure") }, hosts.map { it.events })
        // One error log line per failed request, each containing "fetch failed".
        assertEquals(4, ShadowLog.getLogsForTag("DaroRtbAdapter").count { it.type == Log.ERROR && "fetch failed" in it.msg })
    }

    @Test
    fun interstitialForwardsShowClickAndClose() {
        val host = adapter.request(activity, "interstitial", "unit-0003")
        showClickAndDismiss(activity, host.ad)
        // Opened and impression come from the dialog being shown, the click from its content view,
        // and closed from the dismissal.
        assertEquals("[onSuccess, onAdOpened, reportAdImpression, reportAdClicked, onAdClosed]", "${host.events}")
    }

    @Test
    fun rewardedForwardsTheRewardBeforeClose() {
        val host = adapter.request(activity, "rewarded", "unit-0004")
        showClickAndDismiss(activity, host.ad)
        val shown = "onAdOpened, reportAdImpression, reportAdClicked"
        // The reward must come before onAdClosed, because the stub ad reports it first on
        // dismissal.
        assertEquals("[onSuccess, $shown, onUserEarnedReward, onAdClosed]", "${host.events}")
    }

    @Test
    fun nativeAdMapsAssetsAndTracksTheContainer() {
        // Only a headline and a main image are set; every other asset stays null.
        DaroNativeAdInventory.assets["unit-0005"] = {
            headLine = "Fresh coffee"
            mainImage = DaroNativeImage("example/image.png")
        }
        val host = trackAndClickNative("unit-0005", destroyFirst = false)
        val mapper = host.ad as UnifiedNativeAdMapper
        assertEquals("Fresh coffee 120", "${mapper.headline} ${mapper.images!![0].getDrawable().intrinsicWidth}")
        val media = mapper.getMediaView() as FrameLayout
        // The media view's first child must be an ImageView and its second must not be.
        assertEquals(listOf(true, false), (0..1).map { media.getChildAt(it) is ImageView })
        // Tracking reports the impression and the container click reports a click.
        assertEquals(listOf("onSuccess", "reportAdImpression", "reportAdClicked"), host.events)
    }

    @Test
    fun destroyedNativeAdIgnoresLaterCalls() {
        DaroNativeAdInventory.assets["unit-0006"] = { headLine = "Plain ad" }
        // After the double destroy, neither tracking nor the click may reach the host, so only
        // onSuccess remains.
        assertEquals(listOf("onSuccess"), trackAndClickNative("unit-0006", destroyFirst = true).events)
    }

    @Test
    fun maskHidesAShortIdWhole() {
        // A four-character id is hidden entirely, and an empty id stays empty.
        assertEquals(listOf("****", ""), listOf("abcd", "").map(DaroRtbAdapterLog::mask))
    }
}
