// Stand-in for the ad SDK's banner view: a solid view of the type's size.
package droom.daro.ad.banner

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import droom.daro.ad.core.DaroAdListener
import droom.daro.ad.core.reportFetch

enum class DaroBannerType(val width: Int, val height: Int) {
    BANNER(320, 50),
    MREC(300, 250)
}

/** A click opens a landing Dialog; its dismissal reports closed. */
class DaroBannerAdView(context: Context) : FrameLayout(context) {
    private var listener: DaroAdListener? = null
    private var loaded = false

    init {
        setBackgroundColor(Color.rgb(255, 193, 7))
        setOnClickListener {
            listener?.onAdClick()
            Dialog(context).apply {
                setOnDismissListener { listener?.onAdClosed() }
                show()
            }
        }
    }

    fun setAdListener(listener: DaroAdListener) {
        this.listener = listener
    }

    fun loadAd(adUnitId: String, type: DaroBannerType) {
        layoutParams = ViewGroup.LayoutParams(type.width, type.height)
        loaded = listener.reportFetch(adUnitId)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) listener?.onAdImpression()
    }
}
