// Stand-in for the Amazon Publisher Services SDK (not served): a named group of ad sizes.
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.List;

public class SlotGroup {
    private final String name;
    private final List<DTBAdSize> sizes = new ArrayList<>();
    public SlotGroup(String name) { this.name = name; }
    public void addSlot(DTBAdSize size) { sizes.add(size); }
    public String getName() { return name; }
    public List<DTBAdSize> getSizes() { return sizes; }
}
