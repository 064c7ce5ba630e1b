// Stand-in for the vivo push SDK's result listener.
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
