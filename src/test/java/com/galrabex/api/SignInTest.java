/*
 * Checks the service's campus lookup and validation calls, each made through await on the service
 * of ServiceTestBase. The private locate helper sends a coordinate and device id to fetchCampus,
 * asserts a successful reply with a delta of at least 16 characters, and returns the first campus
 * record. The tests cover signing in at a campus, a device keeping its user id, choosing between
 * two campuses in reach, the list offered when no campus is at the point, no result far away, and
 * a campus picked from the list that stays unvalidated until the user's position is inside it.
 */
package com.galrabex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galrabex.api.dto.AllCampusResponse;
import com.galrabex.api.dto.CampusResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.bean.Campus;
import com.galrabex.bean.CampusSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServiceTestBase {

    private Campus locate(String device, double lat, double lng) {
        // The lambda passes await's listener to fetchCampus, so the reply given to that listener
        // is what comes back. The platform is "android" and the fourth argument is empty.
        CampusResponse reply = ServiceTestBase.<CampusResponse>await(l -> service.fetchCampus(at(lat, lng), device, "android", "", l));
        assertEquals(Status.success, reply.getStatus());
        // Only the delta's length is checked, not its content.
        assertTrue(reply.getDelta().length() >= 16);
        // Only the first campus in info is used, and an empty info list throws here.
        return reply.getInfo().get(0);
    }

    @Test
    public void signsInOnTheCampusAtTheLocation() {
        // The same device string is reused below, so the second lookup counts as the same device.
        String device = unique("imei");
        Campus campus = locate(device, 12.9720, 77.5950);
        assertEquals(Status.success, campus.getStatus());
        assertEquals("Northfield University", campus.getName());
        // Signing in at the campus gives a getIsPValidated of 1. A campus chosen from the list
        // starts at 0, as the picking test shows.
        assertEquals(1, campus.getIsPValidated());
        assertTrue(campus.isValid());
        // The same device signs in again as the same user.
        assertEquals(campus.getUser_id(), locate(device, 12.9716, 77.5946).getUser_id());
        // A fresh device id at the same point must get a different user id, so the user follows
        // the device and not the location.
        assertNotEquals(campus.getUser_id(), locate(unique("imei"), 12.9716, 77.5946).getUser_id());
    }

    /**
     * The expected id "3" must be the nearer campus in the comment below, even though the farther
     * one is also in reach.
     */
    @Test
    public void takesTheNearestOfTwoCampusesInReach() {
        // Riverside is 0.62 km away, Lakeview 0.31 km.
        assertEquals("3", locate(unique("imei"), 13.0540, 77.6240).getCampus_id());
    }

    @Test
    public void offersTheCampusesAroundWhenNoneIsAtTheLocation() {
        // No campus is at this point, but some are near enough to be offered.
        Campus campus = locate(unique("imei"), 13.0300, 77.6150);
        assertEquals(Status.fail, campus.getStatus());
        assertEquals(null, campus.getMessage());
        assertEquals(3, campus.getCampus_select().size());
        // The order of campus_select counts, because the named campus must come first.
        assertEquals("Riverside Institute of Technology", campus.getCampus_select().get(0).getCSName());
        assertTrue(!campus.isValid());
    }

    @Test
    public void findsNoCampusFarAway() {
        // The point is far from every campus, so the reply carries a message and not a list.
        Campus campus = locate(unique("imei"), 40.0, -3.0);
        assertEquals(Status.fail, campus.getStatus());
        assertEquals("No campus found near you", campus.getMessage());
    }

    @Test
    public void campusPickedFromTheListIsNotValidatedUntilTheUserIsThere() {
        AllCampusResponse all = ServiceTestBase.<AllCampusResponse>await(service::getAllCampuses);
        CampusSelect hillcrest = null;
        // The loop keeps the last name with the prefix. If there is none, hillcrest stays null and
        // the next line throws.
        for (CampusSelect each : all.getInfo()) if (each.getCSName().startsWith("Hillcrest")) hillcrest = each;
        Campus campus = newUser(hillcrest.getCSCampus_id());
        assertEquals(0, campus.getIsPValidated());

        // These are the coordinates of the first test's campus, away from the picked one, so
        // validation fails.
        CampusResponse away = ServiceTestBase.<CampusResponse>await(l -> service.updateValidation(campus.getUser_id(), at(12.9716, 77.5946), l));
        assertEquals(Status.fail, away.getInfo().get(0).getStatus());
        // A point inside the picked campus succeeds and moves getIsPValidated from 0 to 1.
        CampusResponse there = ServiceTestBase.<CampusResponse>await(l -> service.updateValidation(campus.getUser_id(), at(12.2960, 76.6390), l));
        assertEquals(Status.success, there.getInfo().get(0).getStatus());
        assertEquals(1, there.getInfo().get(0).getIsPValidated());
    }

    @Test
    public void noCampusChoiceGivesCampusZero() {
        // The id "0" stands for no choice and comes back unchanged.
        Campus campus = newUser("0");
        assertEquals("0", campus.getCampus_id());
    }
}
