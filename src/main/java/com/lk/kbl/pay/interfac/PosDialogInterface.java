/*
 * Listener type whose onClick receives taps on the popup icons in POSDialogUtil.
 */
package com.lk.kbl.pay.interfac;

import android.view.View;

public interface PosDialogInterface extends View.OnClickListener {
	 void onClick(View v);
}
