/*
 * Turns a raw text resource into a one-table SQLite file. createDataBase parses the resource only
 * when the database file is missing. It then opens a writable database, which makes
 * SQLiteOpenHelper call onCreate. onCreate creates a TEXT column per name and inserts the parsed
 * rows. openDataBase must run after that and before getData, which returns every row with all
 * columns. Subclasses supply their own file name, resource, table and columns.
 */
package com.galrabex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galrabex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundled list of restricted words (column "data"), a SQLite database made on first use from
 * the raw data file, one row a line.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private final Context context;
    private final int dataFile;
    private final String table;
    private final String[] columns;
    /**
     * Parsed lines are held between createDataBase and the onCreate it triggers. When the file
     * already existed, this stays null, and an onCreate reached some other way makes an empty
     * table.
     */
    private List<String[]> rows;
    private SQLiteDatabase dataBase;

    public DataBaseHelper(Context context) {
        this(context, "restricted_words.db", R.raw.restricted_words, "restricted_words", "data");
    }

    /** Columns are read from each line of the data file, separated by '|'. */
    protected DataBaseHelper(Context context, String name, int dataFile, String table, String... columns) {
        // The version is fixed at 1, and onUpgrade is empty, so an existing file keeps whatever it
        // holds.
        super(context, name, null, 1);
        this.context = context;
        this.dataFile = dataFile;
        this.table = table;
        this.columns = columns;
    }

    /** Makes the database from the data file unless it is already there. */
    public void createDataBase() throws IOException {
        if (context.getDatabasePath(getDatabaseName()).exists()) {
            return;
        }
        rows = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(dataFile), "UTF-8"));
        try {
            // Blank or whitespace-only lines are skipped. Kept lines are trimmed before splitting.
            for (String line; (line = reader.readLine()) != null; ) {
                if (!TextUtils.isEmpty(line.trim())) {
                    // The split limit keeps any further '|' inside the last column. With two
                    // columns, the line "7|A|B" gives ["7", "A|B"]. A line with fewer separators
                    // gives a shorter row.
                    rows.add(line.trim().split("\\|", columns.length));
                }
            }
        } finally {
            reader.close();
        }
        // Opening a writable database on a missing file runs onCreate with the rows just read.
        // Closing it at once leaves the finished file for openDataBase.
        getWritableDatabase().close();
    }

    public void openDataBase() throws SQLException {
        // getData relies on this field, so this call has to come first.
        dataBase = getReadableDatabase();
    }

    public Cursor getData() {
        return dataBase.query(table, columns, null, null, null, null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Names are concatenated into the SQL. For example, columns campus_id and campus_name give
        // "CREATE TABLE campuses (campus_id TEXT, campus_name TEXT)".
        db.execSQL("CREATE TABLE " + table + " (" + TextUtils.join(" TEXT, ", columns) + " TEXT)");
        if (rows == null) {
            return;
        }
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            // Only as many columns as the row has are set. A shorter row leaves the later columns
            // null.
            for (int i = 0; i < row.length; i++) {
                values.put(columns[i], row[i].trim());
            }
            db.insert(table, null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
