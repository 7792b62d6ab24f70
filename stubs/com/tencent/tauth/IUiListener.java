/*
 * Stand-in for the QQ open SDK's listener type (the SDK is not served by any registry): the answer
 * of a QQ sign-in or share request.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
