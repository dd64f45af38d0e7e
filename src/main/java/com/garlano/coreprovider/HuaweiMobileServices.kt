package com.garlano.coreprovider

import android.content.Context
import com.huawei.hms.api.HuaweiApiAvailability

object HuaweiMobileServices {
    // Availability result codes for which HMS is treated as present
    @JvmStatic
    fun exists(context: Context) =
        HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context).let {
            // Any other result code, including every failure code, makes this return false.
            it == 0
                    || it == 2
                    || it == 21
        }
}
