/*
 * Shows the real-name authentication process screen. It inflates its layout, then sets the shared
 * title bar's heading and lets a tap on it close this activity.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;
import android.view.View;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 实名认证流程
 *
 */
public class RealNameAuthenticationProcess extends BaseActivity implements View.OnClickListener {
	private CommonTitleBar title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name_authentication_process);
		
		// The lookup must follow setContentView, because findViewById only finds views in the
		// inflated layout.
		title = (CommonTitleBar) findViewById(R.id.titlebar_trade_record);
		title.setOnClickListener(this);
		title.setActName("认证流程")
		.setCanClickDestory(this, true);
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
}
