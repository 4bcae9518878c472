package com.galrabex.core.view.recyclerviewbubble;

/**
 * Supplies the label shown in the scroll bubble for an item position.
 */
public interface BubbleTextGetter {
    /**
     * This method's implementation should return the string to be displayed in bubble for the item view at the
     * given position
     */
    String getTextToShowInBubble(int pos);
}
