/*
 * Checks under Robolectric that the app resources load, with app_name reading Bakar, and that
 * DateUtils.getTimeElapse reports 90 minutes as 1h, dropping the leftover half hour.
 */
package com.galrabex;

import static org.junit.Assert.assertEquals;

import com.galrabex.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void runsWithTheResourcesThatAaptMade() {
        assertEquals("Bakar", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals("1h", DateUtils.getTimeElapse(new Date(0), new Date(90 * 60 * 1000)));
    }
}
