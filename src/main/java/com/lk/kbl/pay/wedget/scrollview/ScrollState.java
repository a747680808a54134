/*
 * Direction values for a scroll: stopped, moving up or moving down.
 */
package com.lk.kbl.pay.wedget.scrollview;

public enum ScrollState {
    STOP,
    UP,
    DOWN
}
