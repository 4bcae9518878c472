/*
 * Item animator for chat lists that keeps the default add, move and remove animations but always
 * reports change animations as unsupported.
 */
package com.solnevex.peppertalk.ui.views;

import android.support.v7.widget.DefaultItemAnimator;

public class ChatRecycleItemAnimator extends DefaultItemAnimator {

    @Override
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
            super.setSupportsChangeAnimations(supportsChangeAnimations);
    }

    @Override
    public boolean getSupportsChangeAnimations() {
        return false;
    }
}
