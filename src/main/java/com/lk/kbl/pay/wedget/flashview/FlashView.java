/*
 * Carousel that stacks one full-size ImageView per URI and shows one at a time. With two or more
 * pages it advances every 3000 ms on the main thread, using a 500 ms slide, fade or zoom.
 * setImageUris rebuilds the pages and restarts the timer. The turn runnable and showPage share
 * current and pages, and onDetachedFromWindow stops the timer. A click reports the page's index to
 * the listener.
 */
package com.lk.kbl.pay.wedget.flashview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.wedget.flashview.listener.FlashViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播: 每页一张图片, 定时翻页, 点击回调FlashViewListener
 */
public class FlashView extends FrameLayout {
    // 翻页效果: 0平移 1淡入淡出 2缩放
    public static final int EFFECT_SLIDE = 0, EFFECT_FADE = 1, EFFECT_ZOOM = 2;
    private static final long PERIOD = 3000;

    /**
     * Pages are kept in URI order, and index i is also the position passed to the listener.
     */
    private final List<ImageView> pages = new ArrayList<ImageView>();
    /**
     * Bound to the main looper, so turn runs on the UI thread where views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;
    private int effect;
    private FlashViewListener listener;

    /**
     * Reposts itself after each turn, so a single post keeps the loop running until
     * removeCallbacks. The modulo wraps the last page back to 0: with 3 pages, page 2 goes to 0.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            showPage((current + 1) % pages.size());
            handler.postDelayed(this, PERIOD);
        }
    };

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlashView);
        // An unset effect attribute falls back to slide.
        effect = a.getInt(R.styleable.FlashView_effect, EFFECT_SLIDE);
        a.recycle();
    }

    public void setImageUris(List<String> uris) {
        // Stops the old loop before clearing the pages, so a pending turn cannot index into the
        // changed list.
        handler.removeCallbacks(turn);
        removeAllViews();
        pages.clear();
        current = 0;
        for (int i = 0; i < uris.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only page 0 starts visible, matching current = 0.
            page.setVisibility(i == 0 ? VISIBLE : INVISIBLE);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });
            ImageLoaderTools.getInstance(getContext()).displayImage(uris.get(i), page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
        }
        // A single page, or none, never schedules a turn.
        if (pages.size() > 1) {
            handler.postDelayed(turn, PERIOD);
        }
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setOnPageClickListener(FlashViewListener listener) {
        this.listener = listener;
    }

    public int getCurrentPage() {
        return current;
    }

    private void showPage(int next) {
        ImageView out = pages.get(current);
        ImageView in = pages.get(next);
        out.startAnimation(animation(false));
        out.setVisibility(INVISIBLE);
        in.setVisibility(VISIBLE);
        in.startAnimation(animation(true));
        // Updated last because out was looked up from the old value.
        current = next;
    }

    private Animation animation(boolean in) {
        Animation a;
        switch (effect) {
            case EFFECT_FADE:
                a = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                break;
            case EFFECT_ZOOM:
                // Zoom scales between half and full size about the view's center, at 0.5 of its
                // own width and height.
                a = in ? new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                        : new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            default:
                // Slide brings the new page in from one parent width to the right and moves the
                // old one a width to the left, so pages travel right to left.
                a = in ? new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, 0, 0, 0, 0)
                        : new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f, 0, 0, 0, 0);
                break;
        }
        a.setDuration(500);
        return a;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting turn so the handler no longer holds it for a detached view.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
