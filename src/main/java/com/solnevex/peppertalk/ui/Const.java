/*
 * Four int constants, 100 to 103, named ALL, FILTER_PARTICIPANT, FILTER_TOPIC and
 * FILTER_PARTICIPANT_TOPIC.
 */
package com.solnevex.peppertalk.ui;

public class Const {
    public static final int ALL = 100;
    public static final int FILTER_PARTICIPANT = 101;
    public static final int FILTER_TOPIC = 102;
    public static final int FILTER_PARTICIPANT_TOPIC = 103;
}
