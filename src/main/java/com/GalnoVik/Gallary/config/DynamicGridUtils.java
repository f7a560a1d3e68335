package com.GalnoVik.Gallary.config;

import java.util.List;

public class DynamicGridUtils {

    /**
     * Moves the item at indexFrom to indexTo; the items between shift by one.
     */
    @SuppressWarnings("unchecked")
    public static void reorder(List list, int indexFrom, int indexTo) {
        Object item = list.remove(indexFrom);
        list.add(indexTo, item);
    }
}
