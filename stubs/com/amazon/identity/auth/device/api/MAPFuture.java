package com.amazon.identity.auth.device.api;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the sign-in service: the result of an account request, computed when asked for.
 */
public class MAPFuture<T> extends FutureTask<T> {

    MAPFuture(Callable<T> request) {
        super(request);
        run();
    }
}
