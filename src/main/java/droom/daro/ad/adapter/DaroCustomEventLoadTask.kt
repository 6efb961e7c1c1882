/*
 * The single entry point that the full-screen loaders implement to start their fetch.
 */
package droom.daro.ad.adapter

interface DaroCustomEventLoadTask {
    fun loadAd()
}
