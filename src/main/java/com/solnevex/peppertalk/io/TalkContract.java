package com.solnevex.peppertalk.io;

/**
 * The content contract of the local store; everything is in AbstractTalkContract.
 */
public class TalkContract extends AbstractTalkContract {
}
