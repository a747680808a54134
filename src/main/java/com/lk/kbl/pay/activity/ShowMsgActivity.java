/*
 * Shows a message passed in the launching intent and closes on the confirm button, the back
 * button, or any key press. The intent action picks the extra behaviour: the card-query action
 * relabels the back button and picks the image by the "cose" flag. "ACTION2" with RSPCOD "000000"
 * at once opens AccountWithdrawActivity, with action "快速提现", on top of this screen.
 */
package com.lk.kbl.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.kbl.pay.R;

/**
 * 提示信息界面
 */
public class ShowMsgActivity extends BaseActivity {

	private TextView tvMsg, backBtn;
	private String action;
	private boolean cose = false;
	private String msg;
	private String RSPCOD;
	private String code;
	private ImageView ivCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_msg);
		action = this.getIntent().getAction();
		System.out.println("--------------------->>>" + action);
		backBtn = ((TextView) findViewById(R.id.btn_back));
		// Defaults to false when the extra is absent, so card-query screens show the fail image
		// unless the sender sets it.
		cose = this.getIntent().getBooleanExtra("cose", false);
		System.out.println("--------------------->>>" + cose);
		msg = this.getIntent().getStringExtra("msg");
		System.out.println("--------------------->>>" + msg);
		RSPCOD = this.getIntent().getStringExtra("RSPCOD");
		System.out.println("--------------------->>>" + RSPCOD);
		code = this.getIntent().getStringExtra("code");
		ivCode = (ImageView) findViewById(R.id.iv_show_msg_code);
		if (action.equals("ACTION_CARD_QUERY")) {
			backBtn.setText("银行卡查询");
			if (cose) {
				ivCode.setImageResource(R.drawable.iv_balance);
			} else {
				ivCode.setImageResource(R.drawable.iv_fail);
			}
		}
		tvMsg = ((TextView) findViewById(R.id.tv_show_msg_info));
		tvMsg.setText(msg);
		findViewById(R.id.btn_show_msg_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The constant-first equals lets a missing RSPCOD extra just skip the launch; this screen
		// stays underneath the started one.
		if (action.equals("ACTION2") && "000000".equals(RSPCOD)) {
			startActivity(new Intent(this, AccountWithdrawActivity.class).setAction("快速提现"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, finishes the screen before default handling runs.
		finish();
		return super.onKeyDown(keyCode, event);
	}
}
