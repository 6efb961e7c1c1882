// Host stand-in (Google Mobile Ads SDK): only the members that are called.
package com.google.android.gms.ads

data class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int) {
    override fun toString() = "$majorVersion.$minorVersion.$microVersion"
}

data class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

data class AdError(val code: Int, val message: String, val domain: String)
