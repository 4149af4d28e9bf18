/*
 * Runs a request and routes its ArticleResult to a success or failure callback. doInBackground
 * only delegates to the subclass's onSendRequest. onPostExecute then checks isHasReturnValidCode
 * to choose onRequestForSuc or onRequestForFail.
 */
package com.brimemex.pockethelper.article;

import com.androidplus.os.PriorityAsyncTask;
import com.brimemex.pockethelper.article.net.ArticleResult;

public abstract class ArticleAsyncTask<T> extends PriorityAsyncTask<Void, Void, ArticleResult<T>> {


    @Override
    protected ArticleResult<T> doInBackground(Void... params) {
        return onSendRequest();
    }

    /**
     * Must return a non-null result, because onPostExecute calls isHasReturnValidCode on it
     * without a null check.
     */
    protected abstract ArticleResult<T> onSendRequest();

    @Override
    protected void onPreExecute(Void... values) {
        super.onPreExecute(values);

    }

    @Override
    protected void onPostExecute(ArticleResult<T> result) {
        super.onPostExecute(result);
        // Exactly one callback runs per task, based only on the validity flag reported by the
        // result.
        if (result.isHasReturnValidCode()) {
            onRequestForSuc(result);
        } else {
            onRequestForFail(result);
        }

    }

    public abstract void onRequestForSuc(ArticleResult<T> result);

    protected abstract void onRequestForFail(ArticleResult<T> result);
}
