package com.drabedex.module.common.http;

/***
 * StringCallback: the raw answer of an HttpRequest, on the main thread
 ***/
public abstract class StringCallback<T> {
    /**
     * The body of a 2xx answer.
     */
    public abstract void onSuccess(String result);

    /**
     * Any other HTTP status.
     */
    public abstract void onFailure(int errorNo, String strMsg);

    /**
     * No answer: the connection failed.
     */
    public abstract void onError(String errorMsg);
}
