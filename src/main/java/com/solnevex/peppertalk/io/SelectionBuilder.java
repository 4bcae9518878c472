package com.solnevex.peppertalk.io;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the table, the WHERE clause with its arguments, and the column mapping of one query,
 * update or delete.
 */
class SelectionBuilder {
    private String mTable;
    private final Map<String, String> mProjectionMap = new HashMap<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Adds a clause joined to the earlier ones with AND. An empty selection adds nothing.
     */
    SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * Reads the column from the given table in a join. The first mapping of a column wins.
     */
    SelectionBuilder mapToTable(String column, String table) {
        if (!mProjectionMap.containsKey(column)) {
            mProjectionMap.put(column, table + "." + column + " AS " + column);
        }
        return this;
    }

    private String[] mapColumns(String[] columns) {
        if (columns == null) {
            return null;
        }
        String[] mapped = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String target = mProjectionMap.get(columns[i]);
            mapped[i] = target != null ? target : columns[i];
        }
        return mapped;
    }

    private String getSelection() {
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        return db.query(distinct, mTable, mapColumns(columns), getSelection(), getSelectionArgs(),
                null, null, orderBy, limit);
    }

    int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
}
