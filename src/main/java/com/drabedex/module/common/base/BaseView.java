package com.drabedex.module.common.base;

/***
 * BaseView: what every presenter may tell its screen
 ***/
public interface BaseView {
    void showLoading();

    void hideLoading();

    void showContent();

    void showNoNetwork();

    /**
     * A failure reply, "code:message" where the server gave one.
     */
    void showError(String message);
}
