/*
 * Wraps Collections.sort, a stable sort, so items the comparator calls equal keep their order.
 */
package com.raldador.templatesdk.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stable sort used below API 24, where List.sort is missing.
 */
public final class ListSorter {
    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        // Sorts in place; the list must support set.
        Collections.sort(list, comparator);
    }
}
