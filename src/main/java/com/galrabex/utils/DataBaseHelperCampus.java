package com.galrabex.utils;

import android.content.Context;

import com.galrabex.R;

/**
 * The bundled list of all campuses (columns "campus_id" and "campus_name"), made on first use
 * from the raw data file, "id|name" a line.
 */
public class DataBaseHelperCampus extends DataBaseHelper {

    public DataBaseHelperCampus(Context context) {
        super(context, "campuses.db", R.raw.campuses, "campuses", "campus_id", "campus_name");
    }
}
