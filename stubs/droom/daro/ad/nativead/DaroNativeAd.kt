// Stand-in for the ad SDK's native ad: fills from DaroNativeAdInventory.
package droom.daro.ad.nativead

import android.content.Context
import android.view.View
import droom.daro.ad.core.DaroAdListener
import droom.daro.ad.core.reportFetch

class DaroNativeImage(val imageUri: String)

/** The assets that each ad unit fills with, registered by the example or a test. */
object DaroNativeAdInventory {
    val assets = mutableMapOf<String, DaroNativeAd.() -> Unit>()
}

class DaroNativeAd(context: Context) {
    var headLine: String? = null
    var body: String? = null
    var ctaText: String? = null
    var advertiser: String? = null
    var rating: Double? = null
    var price: String? = null
    var store: String? = null
    var icon: DaroNativeImage? = null
    var mainImage: DaroNativeImage? = null
    internal var listener: DaroAdListener? = null
    internal var boundViews = emptyList<View>()
    internal var destroyed = false

    fun setAdListener(listener: DaroAdListener) {
        this.listener = listener
    }

    fun loadAd(adUnitId: String) {
        val fill = DaroNativeAdInventory.assets[adUnitId]
        fill?.invoke(this)
        listener.reportFetch(adUnitId, fill != null)
    }

    fun bindView(containerView: View, clickViews: List<View>) {
        boundViews = clickViews
        clickViews.forEach { it.setOnClickListener { listener?.onAdClick() } }
        listener?.onAdImpression()
    }
}
