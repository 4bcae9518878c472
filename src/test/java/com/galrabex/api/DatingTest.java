/*
 * Checks the dating calls of BakarService against the campus server: fresh users on campus 6 get
 * dating profiles, which are then rated, matched, unmatched and rate-limited through the same
 * calls the app makes. The server lives for the whole JVM, so profiles left by other tests also
 * sit on campus 6. For that reason, the helpers look cards up by user id instead of relying on
 * their position or count.
 */
package com.galrabex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galrabex.api.dto.DatingMatchResponse;
import com.galrabex.api.dto.DatingProfilesResponse;
import com.galrabex.api.dto.DatingUserProfileResponse;
import com.galrabex.api.dto.MatchActionResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.dto.UnMatchResponse;
import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingProfiles;
import com.galrabex.bean.DatingUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatingTest extends ServiceTestBase {

    /**
     * Creates a new campus-6 user and gives it a dating profile that seeks the opposite gender. A
     * male profile gets the name Sam, a picture URL and "1"; a female profile gets empty strings
     * and "0". The reply must be a success, and its first info entry is returned.
     */
    private DatingUserProfile profile(String gender) {
        Campus campus = newUser("6");
        boolean male = gender.equals("male");
        DatingUserProfileResponse reply = ServiceTestBase.<DatingUserProfileResponse>await(l -> service.postDatingProfile(campus.getUser_id(), unique("fb"),
                male ? "Sam" : "", gender, "21", male ? "http://127.0.0.1/dp.jpg" : "", male ? "1" : "0", "1", male ? "female" : "male", "hello", "", l));
        assertEquals(Status.success, reply.getStatus());
        return reply.getInfo().get(0);
    }

    private DatingProfilesResponse potential(DatingUserProfile me) {
        return ServiceTestBase.<DatingProfilesResponse>await(l -> service.getPotentialMatches(me, "", l));
    }

    private static DatingProfiles find(DatingProfilesResponse reply, DatingUserProfile wanted) {
        // Linear search by user id; it returns null both when the reply has no info list and when
        // the wanted user is absent, which lets tests assert that a card was withheld.
        if (reply.getInfo() != null) for (DatingProfiles each : reply.getInfo()) if (each.getUser_id().equals(wanted.getUser_id())) return each;
        return null;
    }

    private void rate(DatingUserProfile me, DatingUserProfile other, int stars) {
        // The reply is ignored; tests judge a rating only by its effect on later card and match
        // lists.
        ServiceTestBase.<MatchActionResponse>await(l -> service.postMatchAction(me.getUser_id(), other.getUser_id(), String.valueOf(stars), "", l));
    }

    @Test
    public void datingProfileIsKeptAndFound() {
        DatingUserProfile mine = profile("male");
        // The profile keeps the campus it was created on, and "0" for ever_matched, since it has
        // had no match yet.
        assertEquals("6", mine.getCampus_id());
        assertEquals("0", mine.getEver_matched());
        DatingUserProfileResponse found = ServiceTestBase.<DatingUserProfileResponse>await(l -> service.getDatingProfile(mine.getUser_id(), "", l));
        assertEquals("found", found.getMessage());
        assertEquals("hello", found.getInfo().get(0).getDescription());
        Campus stranger = newUser("6");
        // A user who never posted a dating profile gets some message other than found.
        assertNotEquals("found", ServiceTestBase.<DatingUserProfileResponse>await(l -> service.getDatingProfile(stranger.getUser_id(), "", l)).getMessage());
    }

    @Test
    public void likesBothWaysMakeAMatch() {
        DatingUserProfile him = profile("male"), her = profile("female");
        DatingProfiles card = find(potential(him), her);
        // Before any rating, her card shows match_action "0"; distance is "0" because newUser
        // places everyone at latitude 0, longitude 0, and dp is empty because female profiles are
        // posted without a picture.
        assertEquals("0", card.getMatch_action());
        assertEquals("0", card.getDistance());
        assertEquals("Westwood Arts College", card.getCollege());
        assertEquals("", card.getDp());
        rate(him, her, 5);

        // Once he has rated her 5, his card as she sees it shows match_action "1" and carries his
        // picture URL.
        card = find(potential(her), him);
        assertEquals("1", card.getMatch_action());
        assertEquals("http://127.0.0.1/dp.jpg", card.getDp());
        // Her 4 answering his 5 is enough for a match, whereas the 3 in the next test is not.
        rate(her, him, 4);

        // With a null second argument, getMatches returns the current matches under add.
        DatingMatchResponse matches = ServiceTestBase.<DatingMatchResponse>await(l -> service.getMatches(him.getUser_id(), null, "", l));
        assertEquals(her.getUser_id(), matches.getAdd().get(0).getUser_id());
        assertEquals(Status.success, ServiceTestBase.<DatingProfilesResponse>await(l -> service.getMatchInfo(her.getUser_id(), him, "", l)).getStatus());

        ServiceTestBase.<UnMatchResponse>await(l -> service.postUnMatch(him.getUser_id(), her.getUser_id(), "", l));
        // After he unmatches, her getMatches call, given his id, lists him under delete and adds
        // nobody.
        matches = ServiceTestBase.<DatingMatchResponse>await(l -> service.getMatches(her.getUser_id(), him.getUser_id(), "", l));
        assertEquals(him.getUser_id(), matches.getDelete().get(0).getUser_id());
        assertTrue(matches.getAdd().isEmpty());
    }

    @Test
    public void aLowRatingIsNoMatchAndRatedCardsDoNotComeBack() {
        DatingUserProfile him = profile("male"), her = profile("female"), rival = profile("male");
        rate(him, her, 5);
        rate(her, him, 3);
        // Ratings of 5 and 3 give no match, and the card he already rated is not offered to him
        // again.
        assertTrue(ServiceTestBase.<DatingMatchResponse>await(l -> service.getMatches(him.getUser_id(), null, "", l)).getAdd().isEmpty());
        assertEquals(null, find(potential(him), her));
        // Men who look for women are not shown to other men.
        assertEquals(null, find(potential(rival), him));
    }

    @Test
    public void ratingsPerDayAreLimitedUntilAShare() {
        DatingUserProfile him = profile("male");
        // Campus 6 now holds at least 11 women besides any left by other tests, and he rates every
        // card on his first page with 2.
        for (int i = 0; i < 11; i++) profile("female");
        for (DatingProfiles card : potential(him).getInfo()) {
            ServiceTestBase.<MatchActionResponse>await(l -> service.postMatchAction(him.getUser_id(), card.getUser_id(), "2", "", l));
        }
        // The next request is refused with status fail and message "24", and has_shared "no" shows
        // he has not shared yet.
        DatingProfilesResponse out = potential(him);
        assertEquals(Status.fail, out.getStatus());
        assertEquals("24", out.getMessage());
        assertEquals("no", out.getHas_shared());

        // The share variant of the same request succeeds and reports has_shared "yes".
        DatingProfilesResponse shared = ServiceTestBase.<DatingProfilesResponse>await(l -> service.getPotentialMatchesFbShare(him, "", l));
        assertEquals(Status.success, shared.getStatus());
        assertEquals("yes", shared.getHas_shared());
    }
}
