/*
 * Adapts a DaroNativeAd to the Google Mobile Ads UnifiedNativeAdMapper. The constructor copies the
 * text assets, wraps the icon and main image as NativeAd.Image objects that fetch drawables
 * through Glide, and builds a media container. That container stacks the main image under the
 * bridge-created media view, and a fallback controller is told whether the media loaded or failed.
 * trackViews binds the ad to the views it is given; untrackView unbinds it and clears the media;
 * destroy clears the media and releases the ad only once, after which trackViews and
 * ensureMediaView do nothing.
 */
package droom.daro.ad.adapter.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import droom.daro.ad.adapter.DaroRtbAdapterLog
import droom.daro.ad.nativead.DaroNativeAd
import droom.daro.ad.nativead.internal.DaroNativeAdAdapterBridge
import droom.daro.ad.nativead.internal.DaroNativeMediaFallbackController
import java.util.concurrent.FutureTask

class DaroNativeAdMapper(
    private val context: Context,
    private val daroNativeAd: DaroNativeAd
) : UnifiedNativeAdMapper() {
    /**
     * Caches the built container: while it is non-null, ensureMediaView returns it, so the
     * container is built at most once between calls to clearMedia.
     */
    private var mediaView: FrameLayout? = null
    /**
     * Kept so that clearMedia can pass this exact view back to destroyMediaView.
     */
    private var renderedMediaView: View? = null
    private var mediaFallbackController: DaroNativeMediaFallbackController? = null
    /**
     * Set only by destroy, so a second destroy call is ignored and later trackViews or
     * ensureMediaView calls stop early.
     */
    private var destroyed = false

    init {
        // Only the headline is set unconditionally; each optional asset is assigned only when it
        // is non-null, so missing ones keep the mapper's defaults.
        headline = daroNativeAd.headLine
        daroNativeAd.body?.let { body = it }
        daroNativeAd.ctaText?.let { callToAction = it }
        daroNativeAd.advertiser?.let { advertiser = it }
        daroNativeAd.rating?.let { starRating = it }
        daroNativeAd.price?.let { price = it }
        daroNativeAd.store?.let { store = it }
        daroNativeAd.icon?.let { icon ->
            this.icon = object : NativeAd.Image() {
                // submit().get() blocks until the image is loaded; Glide rejects this call on the
                // main thread, so it runs on a thread of its own.
                override fun getDrawable(): Drawable {
                    // A failure inside the Glide load surfaces from the outer get as an
                    // ExecutionException rather than as a null drawable.
                    return FutureTask {
                        Glide.with(context)
                            .load(icon.imageUri)
                            .submit()
                            .get()
                    }.also { Thread(it).start() }.get()
                }

                // Parses the same string that the drawable load uses and does no network work.
                override fun getUri(): Uri = Uri.parse(icon.imageUri)

                override fun getScale(): Double = 1.0
            }
        }

        // The main image is exposed as a one-element images list, and ensureMediaView also draws
        // it as the layer behind the media view.
        daroNativeAd.mainImage?.let { mainImage ->
            images = listOf(object : NativeAd.Image() {
                override fun getDrawable(): Drawable {
                    return FutureTask {
                        Glide.with(context)
                            .load(mainImage.imageUri)
                            .submit()
                            .get()
                    }.also { Thread(it).start() }.get()
                }

                override fun getUri(): Uri = Uri.parse(mainImage.imageUri)

                override fun getScale(): Double = 1.0
            })
        }

        // Built during construction so that setMediaView has run before the SDK renders; if the
        // bridge returns no view, no media view is set.
        ensureMediaView()

        // With both overrides set, the SDK leaves click and impression tracking to this mapper,
        // whose handleClick and recordImpression do nothing.
        overrideClickHandling = true
        overrideImpressionRecording = true
    }

    override fun trackViews(
        containerView: View,
        clickableAssetViews: MutableMap<String, View>,
        nonClickableAssetViews: MutableMap<String, View>
    ) {
        if (destroyed) return
        super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews)
        DaroRtbAdapterLog.debug(
            "DaroNativeAdMapper: trackViews clickable=${clickableAssetViews.size} nonClickable=${nonClickableAssetViews.size}"
        )

        val clickViews = clickableAssetViews.values.toMutableList()

        // Rebuilds the media view if an earlier untrackView cleared it.
        ensureMediaView()

        // If no clickable assets were registered, the whole container becomes the click target;
        // for example, an empty map gives listOf(containerView).
        daroNativeAd.bindView(containerView, if (clickViews.isEmpty()) listOf(containerView) else clickViews)
    }

    override fun recordImpression() {
        // Intentionally empty; impression recording is overridden.
    }

    override fun handleClick(view: View) {
        // Intentionally empty; click handling is overridden.
    }

    override fun untrackView(view: View) {
        super.untrackView(view)
        DaroRtbAdapterLog.debug("DaroNativeAdMapper: untrackView")
        // The destroyed flag is not set here, so a later trackViews can rebind the ad and build a
        // fresh media view.
        DaroNativeAdAdapterBridge.unbindView(daroNativeAd)
        clearMedia()
    }

    override fun destroy() {
        if (destroyed) return
        destroyed = true
        DaroRtbAdapterLog.debug("DaroNativeAdMapper: destroy")
        clearMedia()
        DaroNativeAdAdapterBridge.destroy(daroNativeAd)
        super.destroy()
    }

    private fun clearMedia() {
        // Stops the controller before the bridge view is destroyed; nulling all three fields lets
        // ensureMediaView build new ones.
        mediaFallbackController?.destroy(playScrub = false)
        mediaFallbackController = null
        renderedMediaView?.let { DaroNativeAdAdapterBridge.destroyMediaView(daroNativeAd, it) }
        renderedMediaView = null
        mediaView = null
    }

    private fun ensureMediaView(): View? {
        if (destroyed) return null
        mediaView?.let { return it }
        // The callbacks may fire before the controller exists, so these flags record the outcome
        // for it to be replayed at the end of the build.
        var fallbackController: DaroNativeMediaFallbackController? = null
        var loaded = false
        var failed = false
        val adView = DaroNativeAdAdapterBridge.createMediaView(
            nativeAd = daroNativeAd,
            context = context,
            onLoaded = {
                loaded = true
                fallbackController?.loaded()
            },
            onFailed = {
                failed = true
                fallbackController?.failed()
            },
            onClicked = {
                DaroNativeAdAdapterBridge.recordClick(daroNativeAd, context)
            }
        ) ?: return null

        return try {
            val container = FrameLayout(context)
            // Added before adView so it sits underneath it; when there is no main image, the
            // controller gets an empty fallback list.
            val imageView = daroNativeAd.mainImage?.let { image ->
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    Glide.with(context)
                        .load(image.imageUri)
                        .into(this)
                    container.addView(this)
                }
            }
            adView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            container.addView(adView)
            fallbackController = DaroNativeMediaFallbackController(
                containerView = container,
                fallbackViews = listOfNotNull(imageView),
                mediaView = adView
            )
            // Failure is checked first, so if both callbacks have fired, the controller is told
            // only that the media failed.
            if (failed) {
                fallbackController.failed()
            } else if (loaded) {
                fallbackController.loaded()
            }
            renderedMediaView = adView
            mediaFallbackController = fallbackController
            mediaView = container
            setMediaView(container)
            container
        } catch (error: RuntimeException) {
            fallbackController?.destroy(playScrub = false)
            DaroNativeAdAdapterBridge.destroyMediaView(daroNativeAd, adView)
            throw error
        }
    }

}
