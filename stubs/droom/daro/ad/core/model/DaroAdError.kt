// Stand-in for the ad SDK's load error; code and message only.
package droom.daro.ad.core.model

data class DaroAdError(val code: Int, val message: String)
