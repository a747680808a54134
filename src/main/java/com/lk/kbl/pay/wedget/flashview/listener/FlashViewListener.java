/*
 * Callback that receives the position of a clicked item.
 */
package com.lk.kbl.pay.wedget.flashview.listener;

public interface FlashViewListener {
    void onClick(int position);
}
