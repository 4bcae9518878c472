package com.solnevex.peppertalk.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations applied in one batch, and the callbacks run once the batch is applied.
 */
class ContentOperationsBatchWithCallbacks {
    private final ArrayList<ContentProviderOperation> mBatch = new ArrayList<>();
    private final List<Runnable> mCallbacks = new ArrayList<>();

    ArrayList<ContentProviderOperation> getBatch() {
        return mBatch;
    }

    Iterable<Runnable> getCallbacks() {
        return mCallbacks;
    }

    void addCallback(Runnable callback) {
        mCallbacks.add(callback);
    }
}
