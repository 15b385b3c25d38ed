/*
 * Untouchable popup that previews the pressed face. setup stores the anchor view and the cube
 * size, isEnabled checks that the anchor is attached and sized, and show fills either the text or
 * the image view, then opens or moves the popup so that it sits directly above the anchor at the
 * cube's x. dismiss hides it until the next show.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup over the keyboard that shows the face being pressed, above the pressed cube.
 */
public class KeyPreview {
    private final PopupWindow popup;
    private final TextView textView;
    private final ImageView imageView;
    private View parent;
    private int width;
    private int height;

    public KeyPreview(Context context) {
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(context.getResources().getColor(R.color.cube_background));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.cube_center));
        // The size is given in pixels because getDimension already returns pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.cube_font_height_center));
        content.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        content.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        popup = new PopupWindow(content);
        // Not touchable, so touches go to the keys under it; with clipping off the popup may be
        // placed partly outside the screen.
        popup.setTouchable(false);
        popup.setClippingEnabled(false);
    }

    // The preview goes one cube above the top of the keys, whatever their row count.
    public void setup(View parent, int cubeWidth, int cubeHeight, int rowCount) {
        this.parent = parent;
        setPosition(cubeWidth, cubeHeight);
    }

    // The size of one cube, as the layout reports it.
    public void setPosition(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Only a preview attached to a shown keyboard can pop up.
    public boolean isEnabled() {
        return parent != null && parent.getWindowToken() != null && width > 0 && height > 0;
    }

    public void show(KeyInfo key) {
        // A non-zero character wins over text; only when both are absent is the icon shown, and
        // the unused view is hidden so the two never overlap.
        if (key.character != '\0' || key.text != null) {
            textView.setText(key.character != '\0' ? String.valueOf(key.character) : key.text);
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(key.iconId);
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // Example: an anchor top at window y 800 and a cube height of 120 put the preview's top at
        // 680.
        int y = location[1] - height;
        // A popup already showing is moved and resized in place instead of being reopened.
        if (popup.isShowing()) {
            popup.update(key.x, y, width, height);
        } else {
            popup.setWidth(width);
            popup.setHeight(height);
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, key.x, y);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }
}
