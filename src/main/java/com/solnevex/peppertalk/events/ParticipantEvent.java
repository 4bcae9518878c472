/*
 * Holds three event types about a participant lookup. Found and its subclass Updated carry a
 * Participant object, while NotFound carries only a reference uuid.
 */
package com.solnevex.peppertalk.events;

import com.solnevex.peppertalk.Participant;

public class ParticipantEvent {

    public static class Found {
        Participant participant;

        public Found(Participant participant) {
            this.participant = participant;
        }

        public Participant getParticipant() {
            return participant;
        }
    }

    /**
     * Because it extends Found, an Updated passes any instanceof Found check and inherits
     * getParticipant, so code that handles Found also handles it unless it tests Updated first.
     */
    public static class Updated extends Found {
        public Updated(Participant participant) {
            super(participant);
        }
    }

    /**
     * Carries no participant; the ref uuid names the info request it answers.
     */
    public static class NotFound {
        String refUuid;

        public NotFound(String refUuid) {
            this.refUuid = refUuid;
        }

        public String getRefUuid() {
            return refUuid;
        }
    }
}
