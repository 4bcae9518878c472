package com.solnevex.peppertalk.io.model;

import com.solnevex.peppertalk.Group;

/**
 * A group as the local store and the group requests handle it.
 */
public class TalkGroup extends Group {
}
