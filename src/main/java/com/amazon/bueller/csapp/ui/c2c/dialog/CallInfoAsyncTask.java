/*
 * A REST task whose background result is returned typed as CallInfo, optionally reporting to a
 * completion listener. Construction goes only through the static factories.
 */
package com.amazon.bueller.csapp.ui.c2c.dialog;

import android.net.Uri;

import com.amazon.bueller.csapp.model.CallInfo;
import com.amazon.bueller.csapp.rest.RestAsyncTask;

public class CallInfoAsyncTask extends RestAsyncTask {
    OnAsyncTaskCompleted listener;
    private CallInfoAsyncTask(Uri uri, OnAsyncTaskCompleted listener) {
        super(uri, listener);
        this.listener = listener;
    }

    public static CallInfoAsyncTask newInstance(Uri uri) {
        // This variant passes a null listener.
        return new CallInfoAsyncTask(uri, null);
    }

    public static CallInfoAsyncTask newInstance(Uri uri, OnAsyncTaskCompleted listener) {
        return new CallInfoAsyncTask(uri, listener);
    }

    @Override
    protected CallInfo doInBackground(String... args) {
        // The parent's result is cast, so a non-null result of another type would throw
        // ClassCastException.
        return (CallInfo) super.doInBackground(args);
    }
}
