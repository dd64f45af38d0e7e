package com.garlano.coreprovider.ads.networks.amazon

import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SlotGroup

enum class AmazonAdFormat(val width: Int, val height: Int) {
    BANNER(320, 50),
    MREC_BANNER(300, 250);

    companion object {
        fun createSlotGroup(slotId: String, name: String, format: AmazonAdFormat): SlotGroup =
            SlotGroup(name).apply { addSlot(DTBAdSize(format.width, format.height, slotId)) }
    }
}
