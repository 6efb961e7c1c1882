// Stand-in for the R class that an app's build generates for Glide; Glide reads this one id.
package com.bumptech.glide

class R {
    object id {
        /**
         * The id is a fixed constant here, whereas an app's build assigns this resource id when it
         * compiles resources.
         */
        const val glide_custom_view_target_tag = 0x7f0a0001
    }
}
