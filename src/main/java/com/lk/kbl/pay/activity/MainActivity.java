/*
 * Hosts MainFragment in frame_content and gives it the first chance at each key press. Only keys
 * it does not consume (it returns false) reach the default Activity handling.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.fragment.MainFragment;

/**
 * 主界面, 承载首页MainFragment
 */
public class MainActivity extends BaseActivity {
    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainFragment = new MainFragment();
        getFragmentManager().beginTransaction().replace(R.id.frame_content, mainFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mainFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
