// Stand-in for the ad SDK's native media: it loads when the ad has a main image, else fails.
package droom.daro.ad.nativead.internal

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import droom.daro.ad.nativead.DaroNativeAd

object DaroNativeAdAdapterBridge {
    fun createMediaView(
        nativeAd: DaroNativeAd,
        context: Context,
        onLoaded: () -> Unit,
        onFailed: () -> Unit,
        onClicked: () -> Unit
    ): View? {
        if (nativeAd.destroyed) return null
        if (nativeAd.mainImage != null) onLoaded() else onFailed()
        return View(context).apply {
            setBackgroundColor(Color.rgb(63, 81, 181))
            setOnClickListener { onClicked() }
        }
    }

    fun recordClick(nativeAd: DaroNativeAd, context: Context) {
        nativeAd.listener?.onAdClick()
    }

    fun unbindView(nativeAd: DaroNativeAd) {
        nativeAd.boundViews.forEach { it.setOnClickListener(null) }
        nativeAd.boundViews = emptyList()
    }

    fun destroy(nativeAd: DaroNativeAd) {
        unbindView(nativeAd)
        nativeAd.destroyed = true
    }

    fun destroyMediaView(nativeAd: DaroNativeAd, mediaView: View) {
        (mediaView.parent as? ViewGroup)?.removeView(mediaView)
    }
}

/** Has no scrub animation to play. */
class DaroNativeMediaFallbackController(
    private val containerView: ViewGroup,
    private val fallbackViews: List<View>,
    private val mediaView: View
) {
    fun loaded() = show(media = true)

    fun failed() = show(media = false)

    fun destroy(playScrub: Boolean) = containerView.removeAllViews()

    private fun show(media: Boolean) {
        mediaView.visibility = if (media) View.VISIBLE else View.GONE
        fallbackViews.forEach { it.visibility = if (media) View.GONE else View.VISIBLE }
    }
}
