/*
 * Compound title bar built from common_title_layout. The XML titleContent attribute sets the
 * initial title. Fluent setters change the title, wire the back button to finish an activity, and
 * reveal the right-hand text. Each setter returns this so calls can be chained.
 */
package com.lk.kbl.pay.wedget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lk.kbl.pay.R;

/**
 * 通用标题栏: 返回, 标题, 右侧按钮
 */
public class CommonTitleBar extends LinearLayout {
    private TextView btnBack, tvName, tvMore;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot set to true makes the layout's views children of this bar, which is why
        // findViewById works on the next lines.
        LayoutInflater.from(context).inflate(R.layout.common_title_layout, this, true);
        btnBack = (TextView) findViewById(R.id.btn_back);
        tvName = (TextView) findViewById(R.id.common_title_name);
        tvMore = (TextView) findViewById(R.id.common_title_more);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        tvName.setText(a.getString(R.styleable.TitleBar_titleContent));
        // A TypedArray must be recycled after reading. A missing titleContent reads as null.
        a.recycle();
    }

    public CommonTitleBar setActName(String name) {
        tvName.setText(name);
        return this;
    }

    /**
     * 点击返回时结束activity
     */
    public CommonTitleBar setCanClickDestory(final Activity activity, boolean canDestory) {
        // With false, no listener is set, so any earlier listener stays in place.
        if (canDestory) {
            btnBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        return this;
    }

    public TextView getBtn_back() {
        return btnBack;
    }

    /**
     * Returns the view so the caller can set its text and click handler.
     */
    public TextView showTvMore() {
        tvMore.setVisibility(View.VISIBLE);
        return tvMore;
    }
}
