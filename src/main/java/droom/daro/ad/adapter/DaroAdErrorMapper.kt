/*
 * Turns a DaroAdError into an AdError with the same code and message, with this library's package
 * name as the domain.
 */
package droom.daro.ad.adapter

import com.google.android.gms.ads.AdError
import droom.daro.ad.core.model.DaroAdError

fun DaroAdError.toAdError(): AdError = AdError(code, message, BuildConfig.LIBRARY_PACKAGE_NAME)
