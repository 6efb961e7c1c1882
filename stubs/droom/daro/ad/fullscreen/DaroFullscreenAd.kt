// Stand-in for the ad SDK's full-screen ads: a solid full-screen Dialog.
package droom.daro.ad.fullscreen

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import droom.daro.ad.core.DaroAdListener
import droom.daro.ad.core.reportFetch

open class DaroFullscreenAd(context: Context, private val rewarded: Boolean = false) {
    private var listener: DaroAdListener? = null
    private var loaded = false

    fun setAdListener(listener: DaroAdListener) {
        this.listener = listener
    }

    fun loadAd(adUnitId: String) {
        loaded = listener.reportFetch(adUnitId)
    }

    fun show(context: Context) {
        if (!loaded) return
        loaded = false
        Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(View(context).apply {
                setBackgroundColor(Color.rgb(0, 121, 107))
                setOnClickListener { listener?.onAdClick() }
            })
            setOnShowListener { listener?.onAdImpression() }
            setOnDismissListener {
                if (rewarded) listener?.onUserEarnedReward()
                listener?.onAdClosed()
            }
            show()
        }
    }
}

class DaroInterstitialAd(context: Context) : DaroFullscreenAd(context)

class DaroRewardedAd(context: Context) : DaroFullscreenAd(context, rewarded = true)
