package com.solnevex.peppertalk;

/**
 * Error handed to callbacks and listeners; it wraps the cause that made a request fail.
 */
public class PepperTalkError extends Exception {

    public PepperTalkError(Throwable throwable) {
        super(throwable == null ? null : throwable.getMessage(), throwable);
    }
}
