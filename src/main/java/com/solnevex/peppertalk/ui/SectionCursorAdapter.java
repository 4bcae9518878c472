package com.solnevex.peppertalk.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Puts one header before each run of equal section values in the cursor, so adapter and cursor
 * positions differ by the number of headers so far.
 */
abstract class SectionCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Returned for header positions; callers must check isSection before reading the cursor.
     */
    private static final int NO_CURSOR_POSITION = -99;
    Cursor mCursor;
    Context mContext;
    /**
     * The real numerical position in the recyclerview depends on the cursor but also the number of
     * section headers present in the cursor up to that point.
     */
    private SortedMap<Integer, String> mSections = new TreeMap<Integer, String>();
    private int mCursorSectionIndex;

    public SectionCursorAdapter(Context context, Cursor cursor, int cursorSectionIndex) {
        mCursor = cursor;
        mContext = context;
        mCursorSectionIndex = cursorSectionIndex;
        buildSections();
    }

    /**
     * A null cursor is ignored, and the previous cursor and sections stay in place.
     */
    protected void swapCursor(Cursor cursor) {
        if (cursor != null) {
            mCursor = cursor;
            buildSections();
        }
    }

    /**
     * Creates mSections from a cursor.
     */
    private void buildSections() {
        if (hasOpenCursor()) {

            // Rewinds so the scan starts at the first row; afterwards the cursor sits past the
            // last row, so readers must move it before use.
            mCursor.moveToPosition(-1);
            mSections = buildSections(mCursor);
            if (mSections == null) {
                mSections = new TreeMap<Integer, String>();
            }
        }
    }

    /**
     * Rows must be grouped by section value; a value seen earlier gets no new header. Example:
     * values A,A,B,B,B,C give headers at 0, 3 (2+1) and 7 (5+2), nine items in all.
     */
    private SortedMap<Integer, String> buildSections(Cursor c) {
        TreeMap<Integer, String> sections = new TreeMap<>();
        int cursorPosition = 0;
        while (c.moveToNext()) {
            String date = getSectionFromCursor(c);
            // Add if date is not found.
            if (!sections.containsValue(date)) {
                // Position of section in adapter is sum of the cursorPosition and number of sections.
                sections.put(cursorPosition + sections.size(), date);
            }
            cursorPosition++;
        }
        return sections;
    }

    private String getSectionFromCursor(Cursor c) {
        return c.getString(mCursorSectionIndex);
    }

    public boolean isSection(int position) {
        return mSections.containsKey(position);
    }

    /**
     * Returns a cursor position given an adapter position.
     * This should generally be used in onBindViewHolder to get the appropriate element from the cursor given a position in this adapter.
     */
    public int getCursorPositionWithoutSections(int position) {
        //The normal case is we don't have any sections.
        if (mSections.size() == 0) {
            return position;
        }

        // The simple case is that the request was for a section position.
        if (isSection(position)) {
            return NO_CURSOR_POSITION; // This is an invalid position to supply.
        }

        // This is a cursor position in the adapter. First we determine if this is before or after the first section.
        int sectionIndex = getIndexWithinSections(position);

        if (isListPositionBeforeFirstSection(position, sectionIndex)) {
            return position;
        }
        // Subtract the preceding sections, including the one this position belongs to.
        return position - (sectionIndex + 1);
    }


    /**
     * The real numerical position in the recyclerview depends on the cursor but also the number of
     * section headers present in the cursor up to that point. Returns the number of sections before
     * the provided list view position.
     */
    private int getIndexWithinSections(int listPosition) {
        // Example with headers 0, 3 and 7: position 8 passes three keys and gives 2; position 3 is
        // a header and gives 1.
        int numPrecedingSections = 0;
        boolean isSection = false;
        for (Integer sectionPosition : mSections.keySet()) {
            if (listPosition > sectionPosition) {
                numPrecedingSections += 1;
            } else if (listPosition == sectionPosition) {
                isSection = true;
                break;
            } else {
                break;
            }
        }
        // If the position isn't a section, the section it belongs to is not counted.
        if (!isSection) {
            numPrecedingSections = Math.max(numPrecedingSections - 1, 0);
        }
        return numPrecedingSections;
    }

    public int getCursorPositionInAdapter(int position) {
        if (mSections.size() == 0) // If number of sections == 0, no transformation needed, just return listViewPosition
        {
            return position;
        }
        // For other cases, each section at or before the row moves it down by one: with sections
        // 0, 3 and 7, cursor positions 0 and 2 become 1 and 4.
        int adapterPosition = position;
        for (Integer sectionPosition : mSections.keySet()) {
            if (sectionPosition <= adapterPosition) {
                adapterPosition++;
            }
        }
        return adapterPosition;
    }

    private boolean isListPositionBeforeFirstSection(int listPosition, int sectionIndex) {
        boolean sectionManagerExistsSections = mSections != null && mSections.size() > 0;
        return sectionIndex == 0 && sectionManagerExistsSections && listPosition < mSections.firstKey();
    }

    protected boolean hasOpenCursor() {
        return mCursor != null && !mCursor.isClosed();
    }

    @Override
    public int getItemCount() {
        if (mCursor == null) {
            return 0;
        }
        // Rows plus one header per distinct section value.
        return mCursor.getCount() + mSections.size();
    }

    protected int getSectionsSize() {
        return mSections.size();
    }

    /**
     * Null for positions that are not headers.
     */
    protected String getSectionAtPosition(int position) {
        return mSections.get(position);
    }

}
