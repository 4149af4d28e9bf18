package com.androidplus.os;

import android.os.AsyncTask;

/**
 * Stand-in for com.androidplus.os.PriorityAsyncTask (no priority). onPreExecute(Params...) runs on
 * the calling thread inside execute, doInBackground on AsyncTask's pool, onPostExecute on the main
 * thread.
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final PriorityAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute(params);
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... v) {
                return PriorityAsyncTask.this.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Result result) {
                PriorityAsyncTask.this.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    protected void onPreExecute() {
    }

    protected void onPreExecute(Params... params) {
        onPreExecute();
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }
}
