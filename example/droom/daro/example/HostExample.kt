// The start: plays the host under Robolectric on the -D properties' input (see the README).
package droom.daro.example

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.mediation.*
import droom.daro.ad.nativead.DaroNativeAdInventory
import droom.daro.ad.nativead.DaroNativeImage
import java.lang.reflect.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.*

/** Prints and keeps each host callback that the adapter makes. */
class Host(private val label: String) : InvocationHandler {
    // Method names in call order. The load proxy and the callback proxy it returns share this
    // handler, so both feed one list.
    val events = mutableListOf<String>()
    // The argument of the last onSuccess, which is the ad the adapter handed over; it stays null
    // when the load failed.
    var ad: Any? = null
    // The AdError from the last onFailure; it stays null after a success.
    var error: AdError? = null

    // Every proxied call lands here. onSuccess must return the ad callback, so it gets a new proxy
    // backed by this same handler. Every other method returns null, which fits their Unit returns.
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        events += method.name
        println("$label: ${method.name} ${args?.toList() ?: ""}")
        if (method.name == "onFailure") error = args!![0] as AdError
        if (method.name != "onSuccess") return null
        ad = args!![0]
        return callbacks()
    }

    // A proxy of MediationAdLoadCallback only. The cast to the caller's type arguments is
    // unchecked, and since generics are erased, one proxy serves every format.
    @Suppress("UNCHECKED_CAST")
    fun <AdT, CallbackT> load() = proxy(MediationAdLoadCallback::class.java) as MediationAdLoadCallback<AdT, CallbackT>

    // One proxy implementing all five callback interfaces, so it passes as whichever callback type
    // the caller expects, including the InitializationCompleteCallback in run.
    fun callbacks() = proxy(
        InitializationCompleteCallback::class.java, MediationBannerAdCallback::class.java,
        MediationInterstitialAdCallback::class.java, MediationRewardedAdCallback::class.java,
        MediationNativeAdCallback::class.java
    )

    private fun proxy(vararg types: Class<*>) = Proxy.newProxyInstance(javaClass.classLoader, types, this)
}

/**
 * Loaded by class name, so the type is known here only as Adapter. The class needs a no-argument
 * constructor that this caller can access.
 */
fun createAdapter() = Class.forName("droom.daro.a.bid.DaroCustomEvent").getDeclaredConstructor().newInstance() as Adapter

/** Requests a banner, interstitial, rewarded or native ad. */
fun Adapter.request(activity: Activity, format: String, adUnitId: String, size: AdSize = AdSize.BANNER) =
    Host("$format '$adUnitId'").also {
        // The unit id goes under the key "parameter", which is the key the loaders read from
        // serverParameters.
        val parameters = Bundle().apply { putString("parameter", adUnitId) }
        // Any format other than the three named ones falls through to a native load. ad and error
        // are read right after this returns, so they hold values only if the adapter reports the
        // fetch before returning.
        when (format) {
            "banner" -> loadBannerAd(MediationBannerAdConfiguration(activity, parameters, size), it.load())
            "interstitial" -> loadInterstitialAd(MediationInterstitialAdConfiguration(activity, parameters), it.load())
            "rewarded" -> loadRewardedAd(MediationRewardedAdConfiguration(activity, parameters), it.load())
            else -> loadNativeAd(MediationNativeAdConfiguration(activity, parameters), it.load())
        }
    }

/** Shows a banner view or a full-screen ad, clicks it and dismisses what it shows. */
fun showClickAndDismiss(activity: Activity, ad: Any?) {
    // A failed load leaves ad null, so there is nothing to show.
    ad ?: return
    // A banner view becomes the activity's content so that it is attached to a window.
    if (ad is View) activity.setContentView(ad)
    (ad as? MediationInterstitialAd)?.showAd(activity)
    (ad as? MediationRewardedAd)?.showAd(activity)
    // A Dialog delivers its show and dismiss listeners as main-looper messages. The looper is
    // idled after showing and again after dismissing so those listeners run.
    ShadowLooper.idleMainLooper()
    (ad as? View ?: ShadowDialog.getLatestDialog()?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0))?.performClick()
    // Dismisses the latest dialog, which is the banner's landing dialog or the full-screen ad.
    ShadowDialog.getLatestDialog()?.dismiss()
    ShadowLooper.idleMainLooper()
}

@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * An unset property still gives one empty entry, since "".split gives [""]. That entry is
     * requested as a blank unit id.
     */
    private fun input(name: String) = System.getProperty(name, "").split(",")

    // Read on the main thread, as a publisher's rendering code does.
    private fun describe(image: NativeAd.Image) = image.getDrawable().run { "${image.getUri()} ${intrinsicWidth}x$intrinsicHeight" }

    @Test
    fun run() {
        // Sends android.util.Log output, including the adapter's debug lines, to standard output.
        ShadowLog.stream = System.out
        // setup() drives the activity through its lifecycle, so it can host content views and
        // dialogs.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = createAdapter()
        val init = Host("initialize").callbacks() as InitializationCompleteCallback
        adapter.initialize(activity, init, listOf(MediationConfiguration()))
        println("versions: adapter ${adapter.getVersionInfo()}, SDK ${adapter.getSDKVersionInfo()}")

        // Units and sizes are paired by position, and zip stops at the shorter list. For example,
        // units "a,b" with sizes "320x50" request only a.
        for ((unit, size) in input("banner.units").zip(input("banner.sizes"))) {
            // For example, "300x250" gives width 300 and height 250.
            val (width, height) = size.split("x").map(String::toInt)
            val view = (adapter.request(activity, "banner", unit, AdSize(width, height)).ad as? MediationBannerAd)?.getView() ?: continue
            println("banner '$unit': view ${view.layoutParams.width}x${view.layoutParams.height}")
            showClickAndDismiss(activity, view)
        }
        for (format in listOf("interstitial", "rewarded")) {
            // Each unit is requested and then shown, clicked and dismissed. A failed request
            // reaches showClickAndDismiss with a null ad and is skipped there.
            input("$format.units").forEach { showClickAndDismiss(activity, adapter.request(activity, format, it).ad) }
        }

        for (unit in input("native.units")) {
            // Splits the native.<unit> property on "|", turns empty pieces into null, and appends
            // nine nulls so asset[0] to asset[8] always exist. For example, "Hi||Go" gives
            // headline Hi, no body and call to action Go.
            val asset = System.getProperty("native.$unit", "").split("|").map { it.ifEmpty { null } } + List(9) { null }
            // Inventory is registered only when a headline is given. Its block runs when the ad
            // loads, and without inventory the load reports no fill.
            if (asset[0] != null) DaroNativeAdInventory.assets[unit] = {
                headLine = asset[0]
                body = asset[1]
                ctaText = asset[2]
                advertiser = asset[3]
                rating = asset[4]?.toDouble()
                price = asset[5]
                store = asset[6]
                icon = asset[7]?.let(::DaroNativeImage)
                mainImage = asset[8]?.let(::DaroNativeImage)
            }
            // Skipped when the fetch failed, since ad is then null.
            val mapper = adapter.request(activity, "native", unit).ad as? UnifiedNativeAdMapper ?: continue
            with(mapper) {
                println("native '$unit': $headline / $body / $callToAction / $advertiser / $starRating / $price / $store")
                println("native '$unit': icon ${icon?.let(::describe)}, images ${images?.map(::describe)}")
            }
            val media = mapper.getMediaView() as ViewGroup
            // The media view's children in order; the last one is clicked below.
            val layers = (0 until media.childCount).map { media.getChildAt(it) }
            println("native '$unit': media layers (main image first) visible ${layers.map { it.visibility == View.VISIBLE }}")
            val container = FrameLayout(activity)
            // Exercises tracking in the order a host would: bind the container, click it and the
            // last media layer, then untrack and destroy.
            mapper.trackViews(container, mutableMapOf(), mutableMapOf())
            container.performClick()
            layers.last().performClick()
            mapper.untrackView(container)
            mapper.destroy()
        }
    }
}
