package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's result listener, not the real library.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
