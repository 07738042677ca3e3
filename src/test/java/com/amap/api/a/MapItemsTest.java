package com.amap.api.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The map's drawn item layers: equal layers (the same name) are one entry of a hash set. */
public class MapItemsTest {

    @Test
    public void layersWithTheSameNameAreOneEntryOfAHashSet() {
        ItemLayer first = new ItemLayer(), second = new ItemLayer();
        first.name = second.name = "markers";
        second.k = 7;
        Set<ItemLayer> layers = new HashSet<>();
        layers.add(first);
        layers.add(second);
        assertEquals(1, layers.size());
    }
}
