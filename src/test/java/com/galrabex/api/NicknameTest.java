/*
 * Checks nickname claims through postNickname, reading only the server's message. A nickname is
 * unique within a campus regardless of case, its owner may set it again, and a user on another
 * campus may take it. unique keeps the name apart from those left by other tests on the shared
 * server.
 */
package com.galrabex.api;

import static org.junit.Assert.assertEquals;

import com.galrabex.api.dto.NicknameResponse;
import com.galrabex.bean.Campus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NicknameTest extends ServiceTestBase {

    private String take(Campus campus, String nickname) {
        return ServiceTestBase.<NicknameResponse>await(l -> service.postNickname(campus, nickname, "", l)).getMessage();
    }

    @Test
    public void nicknameTakenTwiceAnswersExists() {
        String nickname = unique("Owl");
        Campus first = newUser("1");
        assertEquals("updated", take(first, nickname));
        // The upper-cased name, claimed by a second user on campus 1, still collides with the
        // first user's claim.
        assertEquals("exists", take(newUser("1"), nickname.toUpperCase()));
        // Its owner may set it again, and another campus has its own names.
        assertEquals("updated", take(first, nickname));
        assertEquals("updated", take(newUser("2"), nickname));
    }
}
