/*
 * Shows a list of image URLs full screen in a ViewPager, one image per page, with a label giving
 * the position. start turns whatever list it gets into strings and passes them with the start
 * index in the intent; onCreate reads them back, keeps the index within the list and opens on that
 * page. The pager's adapter creates a plain ImageView per page and loads the URL into it.
 */
package com.quaranix.valvivel.common.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows images one per page, starting at the given one; a swipe goes to the next. Each image is a
 * URL, absolute or relative to the server (ImageUtils.loadImage resolves it).
 */
public class XImageViewerActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_INDEX = "index";

    private List<String> images;
    private TextView indexView;

    /**
     * Each element is turned into text with String.valueOf, so a null element becomes the text
     * "null".
     */
    public static void start(Context context, List images, int index) {
        ArrayList<String> urls = new ArrayList<>();
        for (Object image : images) {
            urls.add(String.valueOf(image));
        }
        // The list goes as a string array extra, which is why the elements are converted above.
        Intent intent = new Intent(context, XImageViewerActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, urls);
        intent.putExtra(EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        // A missing extra gives an empty viewer instead of a null list.
        if (images == null) {
            images = new ArrayList<>();
        }
        // An index outside the list starts at the nearest end.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), images.size() - 1));

        // For example, index 5 with 3 images gives min(5, 2) = 2 and -1 gives 0; an empty list
        // gives min(x, -1) = -1, raised to 0.
        indexView = findViewById(R.id.tv_index);
        ViewPager pager = findViewById(R.id.vp_images);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Jumps without animation, and the label is then set directly, because the pager is
        // already on page 0 when that is the start and may not report it as selected.
        pager.setCurrentItem(index, false);
        showIndex(index);
    }

    private void showIndex(int position) {
        // With no images there is no position to show, so the label is emptied.
        if (images.isEmpty()) {
            indexView.setText(null);
        } else {
            // Positions are shown counting from 1, so page 0 of 3 is shown with 1 and 3.
            indexView.setText(getString(R.string.image_viewer_index, position + 1, images.size()));
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The page's key object is the ImageView itself, which is why isViewFromObject compares by
         * identity and destroyItem removes that same view.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageUtils.loadImage(imageView, images.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
