/*
 * Builds its view in code: a black FrameLayout holding a fit-center ImageView and a centered
 * spinner that is hidden when the load completes or fails. The url comes from the arguments set by
 * newInstance. A touch listener on the root feeds every event to both a scale detector and a
 * gesture detector, and both change one shared scale through zoom. While the image is zoomed or
 * several fingers are down, the parent is told not to intercept, so a pager does not turn the page
 * mid-gesture.
 */
package com.daldavan.shenzhenheadline.utils.widget.picutils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of the picture preview: the image at its url, fitted to the screen, with a spinner while
 * it loads. Pinch or double tap zooms (up to 4x), a drag moves the zoomed image.
 */
public class ImageDetailFragment extends Fragment {
    /**
     * Current zoom, which zoom keeps between 1 and 4. At 1 the image is unzoomed and panning is
     * off.
     */
    private float scale = 1;

    /**
     * The url is kept in the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static ImageDetailFragment newInstance(String url) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        final ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final ProgressBar progress = new ProgressBar(inflater.getContext());
        root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        PekingImageLoader.displayImage(getArguments().getString("url"), image, R.mipmap.ic_place_h_s, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress.setVisibility(View.GONE);
            }
        });

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(inflater.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Each step multiplies in its own factor, and zoom clamps the product: 3.5
                        // times 1.5 becomes 4.
                        zoom(image, scale * detector.getScaleFactor());
                        return true;
                    }
                });
        final GestureDetector gestureDetector = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between fit (1) and 2x. From any zoom above 1 it returns to 1.
                zoom(image, scale > 1 ? 1 : 2);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1) return false;
                // The pan limit keeps the edges of the scaled image at or beyond the view's edges:
                // a 1000 px wide image at scale 2 may move 500 px either way. distanceX is the
                // previous position minus the current one, hence the subtraction.
                float maxX = image.getWidth() * (scale - 1) / 2, maxY = image.getHeight() * (scale - 1) / 2;
                image.setTranslationX(Math.max(-maxX, Math.min(maxX, image.getTranslationX() - distanceX)));
                image.setTranslationY(Math.max(-maxY, Math.min(maxY, image.getTranslationY() - distanceY)));
                return true;
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // Recomputed on every event, so once only one finger remains at scale 1, swipes go
                // back to the pager.
                v.getParent().requestDisallowInterceptTouchEvent(scale > 1 || event.getPointerCount() > 1);
                return true;
            }
        });
        return root;
    }

    private void zoom(ImageView image, float value) {
        scale = Math.max(1, Math.min(4, value));
        image.setScaleX(scale);
        image.setScaleY(scale);
        // At scale 1 the pan limit is zero, so any leftover translation is cleared.
        if (scale == 1) {
            image.setTranslationX(0);
            image.setTranslationY(0);
        }
    }
}
