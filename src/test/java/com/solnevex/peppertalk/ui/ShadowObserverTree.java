/*
 * Shadows ContentResolver so that, after Robolectric's usual notification, a change is also
 * dispatched to every other observer registered on a deeper path of the same authority. A weak map
 * from each observer to its URI is kept for that lookup.
 */
package com.solnevex.peppertalk.ui;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Robolectric host part: a change of a content URI also reaches the observers of the URIs under it,
 * as Android's ContentService does (Robolectric only tells the URI itself and its ancestors).
 */
@Implements(ContentResolver.class)
public class ShadowObserverTree extends ShadowContentResolver {
    /**
     * Weak keys let observers that are no longer referenced drop out; the synchronized wrapper
     * lets registration and notification run on different threads.
     */
    private static final Map<ContentObserver, Uri> observed = Collections.synchronizedMap(new WeakHashMap<>());

    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        super.registerContentObserver(uri, notifyForDescendants, observer);
        observed.put(observer, uri);
    }

    @Implementation
    @Override
    protected void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        observed.remove(observer);
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        Map<ContentObserver, Uri> copy;
        synchronized (observed) {
            // Iterating a copy taken under the lock lets dispatchChange handlers register or
            // unregister observers without touching the map being iterated.
            copy = new WeakHashMap<>(observed);
        }
        for (Map.Entry<ContentObserver, Uri> entry : copy.entrySet()) {
            Uri under = entry.getValue();
            if (entry.getKey() != observer && String.valueOf(under.getAuthority()).equals(uri.getAuthority())
                    && String.valueOf(under.getPath()).startsWith(uri.getPath() + "/")) {
                entry.getKey().dispatchChange(false, uri);
            }
        }
    }

    @Resetter
    public static void reset() {
        // Cleared along with Robolectric's own state, so one test's observers never hear the next
        // test's changes.
        observed.clear();
        ShadowContentResolver.reset();
    }
}
