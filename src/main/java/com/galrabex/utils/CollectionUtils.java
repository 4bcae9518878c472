/*
 * Treats a null collection and one with no elements alike, reporting both as empty.
 */
package com.galrabex.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection collection) {
        if(collection == null || collection.size() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
