/*
 * Runs one REST method on an AsyncTask background thread and hands the parsed BaseModel back on
 * the main thread. The URI selects the RestMethod through RestMethodFactory. The optional listener
 * receives both the URI and the result, so one listener can tell concurrent requests apart.
 */
package com.amazon.bueller.csapp.rest;

import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.bueller.csapp.model.BaseModel;

public class RestAsyncTask extends AsyncTask<String, Void, BaseModel> {
    private final Uri uri;
    private final OnAsyncTaskCompleted listener;

    protected RestAsyncTask(Uri uri, OnAsyncTaskCompleted listener) {
        this.uri = uri;
        this.listener = listener;
    }

    public static RestAsyncTask newInstance(Uri uri) {
        return new RestAsyncTask(uri, null);
    }

    public static RestAsyncTask newInstance(Uri uri, OnAsyncTaskCompleted listener) {
        return new RestAsyncTask(uri, listener);
    }

    @Override
    protected BaseModel doInBackground(String... params) {
        // The task's string arguments are passed to the factory as params. Click-to-call URIs need
        // two of them, and the verb is always GET here.
        return RestMethodFactory.getInstance().getRestMethod(uri, RestMethodFactory.Method.GET,
                null, null, params).execute();
    }

    @Override
    protected void onPostExecute(BaseModel baseModel) {
        // Runs on the main thread. result may be null, and no callback is made when the task was
        // built without a listener.
        if (listener != null) {
            listener.onAsyncTaskCompleted(uri, baseModel);
        }
    }

    public interface OnAsyncTaskCompleted {
        public void onAsyncTaskCompleted(Uri requestUri, BaseModel result);
    }
}
