package com.telrazo.bookshelf.view_valvivel.live.faker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.feijinetwork.xiaoshuo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The hearts of the live room: each heart starts at the bottom middle and floats up to the top,
 * drifting sideways and fading out, then is removed.
 */
public class HeartLayout extends FrameLayout {

    private static final long FLOAT_DURATION_MS = 2500;

    private final List<Integer> drawables = new ArrayList<>();
    private final Random random = new Random();
    private long animationDelay;
    private int maxHeartNum;
    private int itemWidth = 80;
    private int itemHeight = 80;

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the app's heart pictures.
     */
    public void setDefaultDrawableList() {
        drawables.clear();
        drawables.add(R.drawable.ic_live_heart_1);
        drawables.add(R.drawable.ic_live_heart_2);
        drawables.add(R.drawable.ic_live_heart_3);
    }

    /**
     * Time between the hearts of one startAnimation call.
     */
    public void setAnimationDelay(long delayMs) {
        animationDelay = delayMs;
    }

    /**
     * Most hearts on screen at once; 0 or less means no limit.
     */
    public void setMaxHeartNum(int maxHeartNum) {
        this.maxHeartNum = maxHeartNum;
    }

    /**
     * Size of a heart in px.
     */
    public void setItemViewWH(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    /**
     * Lets count hearts float up through an area of width x height px.
     */
    public void startAnimation(int width, int height, int count) {
        if (drawables.isEmpty()) {
            setDefaultDrawableList();
        }
        for (int i = 0; i < count; i++) {
            if (maxHeartNum > 0 && getChildCount() >= maxHeartNum) {
                return;
            }
            ImageView heart = new ImageView(getContext());
            heart.setImageResource(drawables.get(random.nextInt(drawables.size())));
            LayoutParams params = new LayoutParams(itemWidth, itemHeight);
            heart.setX((width - itemWidth) / 2f);
            heart.setY(Math.max(0, height - itemHeight));
            addView(heart, params);
            float drift = (random.nextFloat() - 0.5f) * width / 2f;
            heart.animate()
                    .setStartDelay(animationDelay * i)
                    .setDuration(FLOAT_DURATION_MS)
                    .translationYBy(-Math.max(0, height - itemHeight))
                    .translationXBy(drift)
                    .alpha(0f)
                    .withEndAction(() -> removeView(heart))
                    .start();
        }
    }
}
