package com.drabedex.module.common.base;

/***
 * RequestCallback: the answer to one server request, on the main thread
 ***/
public abstract class RequestCallback<T> {
    public void onStart() {
    }

    public abstract void onSuccess(T t);

    /**
     * A failure: "code:message" when the server answered one, else the reason.
     */
    public void onError(String message) {
    }

    public void onComplete() {
    }

    public void onNoNetwork() {
    }
}
