/*
 * Overlays a two-frame keyboard tutorial. Each time the view's size changes, it paints a dimmed
 * background with a transparent cut-out of keyHeight by keyTop at the top-left corner. It then
 * rebuilds both frames, each holding a text, images and a button, with only the first frame
 * visible at the start. The first frame's button fades to the second frame. The second frame's
 * button fades the whole view out and saves that the tutorial is done, which shouldShow then
 * reports from a process-wide cache.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorialView extends FrameLayout {

    /**
     * A cached preference shared by every instance. It is valid only once loaded is true, which
     * shouldShow or disableTutorial sets.
     */
    private static boolean enabled;
    private static boolean loaded;

    /**
     * Both key sizes are set in onSizeChanged and stay 0 until then; drawing and frame layout read
     * them.
     */
    private int keyHeight;
    private int keyTop;
    private int animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    /**
     * May stay null; FadeOutListener checks before notifying.
     */
    TutorialListener listener;

    /**
     * Adds the frame to this view and returns it. Frame IDs are 1000 plus index and button IDs are
     * 1100 plus index, which is the offset NextClickListener subtracts to find the frame.
     */
    private RelativeLayout createFrame(int index, int stringId, boolean isLast) {
        int textColor = getResources().getColor(R.color.tutor_text);
        int textSecondColor = getResources().getColor(R.color.tutor_text_second);

        RelativeLayout frame = new RelativeLayout(getContext());
        frame .setId(1000 + index);
        frame .setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //Used for button creation
        ContextThemeWrapper dialogContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Dialog);

        TextView textView = new TextView(getContext());
        textView.setText(stringId);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tutor_font_height));

        int margin = getResources().getDimensionPixelSize(R.dimen.tutor_text_margin);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin keeps the text to the right of the cut-out: with keyHeight 100 and
        // margin 8, the text starts at 116.
        params.setMargins(keyHeight + margin * 2, margin, margin, margin);
        textView.setLayoutParams(params);
        frame .addView(textView);

        Button button = new Button(dialogContext);
        button.setId(1100 + index);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        button.setLayoutParams(params);
        //Transparent button background
        button.getBackground().setAlpha(0);
        // Only the last frame closes the tutorial; every other frame's button advances.
        if (isLast) {
            button.setOnClickListener(new CloseClickListener (this));
            button.setText(R.string.tutor_close);

        } else {
            button.setOnClickListener(new NextClickListener (this));
            button.setText(R.string.tutor_next);
        }

        frame .addView(button);

        // Only the first frame starts visible; showFrame reveals the next one.
        if (index > 0)
            frame.setVisibility(GONE);
        addView (frame);
        return frame;
    }

    private void buildFrames() {
        // Clears the frames from an earlier size change so that rebuilding does not stack
        // duplicates.
        removeAllViews();

        int icScale = getResources().getDimensionPixelSize(R.dimen.tutor_img_scale);

        //FRAME 1
        RelativeLayout frame1 = createFrame(0, R.string.tutor_frame1, false);

        RelativeLayout.LayoutParams stParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView stImg = new ImageView(getContext());
        stImg.setImageResource(R.drawable.tutor_stroke);
        stImg .setLayoutParams(stParams);
        stImg .setTranslationX(keyHeight / 20);
        stImg .setTranslationY(keyTop / 10);
        // Guards the division. The stroke scales horizontally from its left edge by keyHeight /
        // keyTop.
        if (keyTop > 0) {
            stImg.setPivotX(0);
            stImg.setScaleX((float) keyHeight / (float) keyTop);
        }
        frame1 .addView(stImg);

        RelativeLayout.LayoutParams fpParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView fpImg = new ImageView(getContext());
        fpImg.setImageResource(R.drawable.tutor_finger);
        fpImg .setLayoutParams(fpParams);
        // Places the finger image relative to the key corner: with keyHeight and keyTop at 100 and
        // icScale at 50, it sits at 70, 88.
        fpImg .setTranslationX(keyHeight - icScale * 0.6f);
        fpImg .setTranslationY(keyTop - icScale * 0.24f);
        frame1 .addView(fpImg);

        //FRAME 2
        RelativeLayout frame2 = createFrame(1, R.string.tutor_frame2, true);

        RelativeLayout.LayoutParams tapParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView tapView = new ImageView(getContext());
        tapView.setImageResource(R.drawable.tutor_tap);
        tapView .setLayoutParams(tapParams);
        // Centres the tap image on the middle of the key area: with both key sizes at 100 and
        // icScale at 50, it sits at 25, 25.
        tapView .setTranslationX(keyHeight/2 - icScale * 0.5f);
        tapView .setTranslationY(keyTop/2 - icScale * 0.5f);
        frame2 .addView(tapView);

        RelativeLayout.LayoutParams fp2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView fp2View = new ImageView(getContext());
        fp2View.setImageResource(R.drawable.tutor_finger);
        fp2View .setLayoutParams(fp2Params);
        fp2View .setTranslationX(keyHeight/2 - icScale * 0.7f);
        fp2View .setTranslationY(keyTop/2  - icScale * 0.2f);
        frame2 .addView(fp2View);
    }

    public TutorialView(Context context) {
        super(context);
    }

    /**
     * oldId is a frame ID and the next frame is oldId + 1, so a click on button 1100 fades frame
     * 1000 out and frame 1001 in. Nothing happens unless both frames exist.
     */
    void showFrame (int oldId) {
        final RelativeLayout oldFrame = (RelativeLayout) findViewById(oldId);
        final RelativeLayout frame = (RelativeLayout) findViewById(oldId + 1);

        if (oldFrame != null && frame != null) {
            //Ensure the new frame is visible during animation
            frame.setVisibility(VISIBLE);

            AlphaAnimation showAnim = new AlphaAnimation(0f, 1f);
            showAnim.setInterpolator(new DecelerateInterpolator());
            showAnim.setDuration(animDuration);
            showAnim.setAnimationListener(null);
            frame.startAnimation(showAnim);

            AlphaAnimation hideAnim = new AlphaAnimation(1f, 0f);
            hideAnim.setInterpolator(new AccelerateInterpolator());
            hideAnim.setDuration(animDuration);
            hideAnim.setAnimationListener(new HideViewListener(this, oldFrame));
            oldFrame.startAnimation(hideAnim);
        }
    }

    /**
     * Reads the preference, which defaults to true, only on the first call in the process. Later
     * calls return the cached value, which disableTutorial can change.
     */
    public static boolean shouldShow(Context context) {
        if (!loaded) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            enabled = sharedPref.getBoolean ("show_tutorial", true);
            loaded = true;
        }
        return enabled;
    }
    
    /**
     * Paints the measured area with the tutorial background, except a rectangle keyHeight wide and
     * keyTop tall at the top-left. The path leaves that rectangle out, so it stays transparent.
     * createBitmap needs a measured width and height above 0.
     */
    private void drawCutout () {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight ();

        Bitmap backImg = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888);
        backImg.eraseColor(Color.TRANSPARENT);
        Canvas backCanvas = new Canvas (backImg);

        final Path path = new Path();
        path .moveTo(0, keyTop);
        path .lineTo(keyHeight, keyTop);
        path .lineTo(keyHeight, 0);
        path .lineTo(width, 0);
        path .lineTo(width, height);
        path .lineTo(0, height);
        path .close();

        Paint paint = new Paint();
        paint .setStyle(Paint.Style.FILL);
        paint .setColor(getResources().getColor(R.color.tutor_background));
        backCanvas .drawPath(path, paint);

        final BitmapDrawable background = new BitmapDrawable(getResources(), backImg);
        background.setAntiAlias (true);
        background .setBounds(0, 0, width, height);
        setBackgroundDrawable(background);
    }

    /**
     * FadeOutListener hides the view and notifies the listener when this animation ends.
     */
    final void fadeOut () {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(animDuration);
        fadeOut.setAnimationListener(new FadeOutListener(this));
        startAnimation(fadeOut);
    }

    /**
     * Updates the cache before saving, so shouldShow returns false at once without waiting on the
     * asynchronous apply.
     */
    final void disableTutorial() {
        enabled = false;
        loaded = true;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences (getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("show_tutorial", enabled);
        editor.apply();
    }

    @Override
    protected void onSizeChanged (int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged (width, height, oldWidth, oldHeight);

        // Both fields are read from key_height, so keyTop equals keyHeight and the stroke's scale
        // in buildFrames is 1.
        keyHeight = getResources().getDimensionPixelSize(R.dimen.key_height);
        keyTop = getResources().getDimensionPixelSize(R.dimen.key_height);

        // The background is drawn first, then the frames are rebuilt with the new key sizes and
        // measured, since this runs in the layout pass, after the measure pass.
        drawCutout ();
        buildFrames();
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setListener(TutorialListener listener) {
        this.listener = listener;
    }
}
