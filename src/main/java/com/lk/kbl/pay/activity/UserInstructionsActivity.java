/*
 * Shows a static user-notice page titled "用户须知", and finishes when a view with the btn_back id is
 * clicked.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;
import android.view.View;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.wedget.CommonTitleBar;

public class UserInstructionsActivity extends BaseActivity implements View.OnClickListener {
	private CommonTitleBar title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_instructions);
		title = (CommonTitleBar) findViewById(R.id.titlebar_revisepwd);
		title.setCanClickDestory(this, true);
		title.setActName("用户须知");
	}
	
	@Override
	public void onClick(View v) {
		// Only btn_back is handled; clicks from any other id do nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
