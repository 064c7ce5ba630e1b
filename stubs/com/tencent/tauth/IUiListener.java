// Stand-in for the QQ SDK (not served): the answer of a QQ share or login.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
