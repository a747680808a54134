/*
 * Dialog-styled activity that shows a title and message taken from its intent extras. It can only
 * be left through its confirm button, which starts the login screen in a fresh task.
 */
package com.lk.kbl.pay.wedget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.LoginActivity;

/**
 * 会话失效提示, 确定后回到登录
 */
public class MyDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog_layout);
        // With outside touches ignored and back disabled below, the confirm button is the only way
        // out.
        setFinishOnTouchOutside(false);
        ((TextView) findViewById(R.id.dialog_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.dialog_msg)).setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so login
                // ends up alone.
                startActivity(new Intent(MyDialogActivity.this, LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 必须确定后重新登录
    }
}
