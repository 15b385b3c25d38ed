/*
 * Draws a keyboard key as a small cube with a center face and up to four corner faces, and turns
 * touches on it into face events. The add methods fill faces in order, storing code, char and icon
 * in arrays indexed by face. They place views in an off-screen RelativeLayout, which onSizeChanged
 * measures and lays out by hand and onDraw paints under a camera tilt plus a face highlight.
 * Touches pass first through onTouchEvent, which drives the long-press timer and the reset
 * animation, then to CubeGestureListener; selections and releases go to the CubeListener.
 * loadResources must run before any instance is built, because the constructor, the padding and
 * onMeasure read the static values it sets.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CubeView extends View {

    /**
     * Never attached to a parent: layoutRoot sizes it and onDraw draws it, which is why onLayout
     * is empty.
     */
    private RelativeLayout rootLayout;
    int width;
    int height;
    /**
     * -1 means no face. 0 is the center, and 1 to 4 follow the order top left, top right, bottom
     * left, bottom right. onDraw and notifyRelease skip -1.
     */
    int activeFace = -1;
    /**
     * Each array has five slots indexed by face and is created on first write, so any of them may
     * still be null. getKey and refreshCenter treat a null array as an empty char or no icon.
     */
    private char[] faceChars;
    private int[] keyCodes;
    private int[] iconIds;

    private static float centerFontHeight;
    private static float sideFontHeight;

    /**
     * Set by the long-press timer and by scrolling. Only then does ACTION_UP report a release;
     * plain taps release through onSingleTapUp instead.
     */
    boolean longPressed;
    /**
     * Tilt angles in degrees handed to the Camera. CubeGestureListener writes them and
     * ResetAnimation eases them back to 0.
     */
    float rotationX;
    float rotationY;
    /**
     * Upper bound for each tilt, computed in onSizeChanged.
     */
    float maxRotation;

    /**
     * Drag thresholds in pixels, static and shared by every CubeView. CubeGestureListener compares
     * its drag totals against them.
     */
    static int shortDriftLimit;
    private static int swingLimit;
    static int longDriftLimit;
    static int scrollLimit;

    private static int paddingH;
    private static int paddingV;
    private static int edgeCorrectTop;
    private static int edgeCorrectBottom;
    private static int defaultSize;
    private static int textPaddingH;
    private static int keyHeight;
    private static int cornerRadius;
    private static float rectInset;
    private static int defaultBackgroundColor;

    /**
     * layoutRoot rebuilds these paints for this view's size.
     */
    private Paint topRightPaint;
    private Paint bottomRightPaint;
    private Paint topLeftPaint;
    private Paint bottomLeftPaint;
    private Paint centerPaint;
    private RectF highlightRect;

    private String firstText;

    private View bottomRightView;
    private View topRightView;
    private View topLeftView;
    private View bottomLeftView;
    private FrameLayout centerContainer;

    private CubeListener cubeListener;

    private Drawable backgroundDrawable;

    /**
     * Index that the next added face gets; the first add builds the center. The arrays have five
     * slots, so a sixth add throws ArrayIndexOutOfBoundsException.
     */
    private int faceCount;

    /**
     * Used only as a visibility threshold in drawHighlight, not as a paint alpha. It is set to 255
     * on touch down and then faded by ResetAnimation.
     */
    int highlightAlpha;
    /**
     * Message 1 is posted on touch down and removed on finger up or when a scroll picks a corner.
     * If it fires, the center face is long-pressed.
     */
    Handler longPressHandler = new LongPressHandler(this);
    private boolean active = true;
    private Camera camera = new Camera();
    private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new CubeGestureListener(this));
    private ResetAnimation resetAnimation = new ResetAnimation(this);
    private int backgroundColor;
    private int sideColor;
    private int centerColor;

    public CubeView(Context context) {
        this(context, null);
    }

    public CubeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CubeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Half a second with a strong ease-out, for the highlight fade and the return to rest.
        resetAnimation.setDuration(500L);
        resetAnimation.setInterpolator(new DecelerateInterpolator(2.0F));
        // Reads the static set by loadResources; it is 0 if that has not run.
        backgroundColor = defaultBackgroundColor;
        sideColor = getResources().getColor(R.color.cube_side);
        centerColor = getResources().getColor(R.color.cube_center);
        createRootLayout();
    }

    /**
     * The view must already be measured, as createSideTextView does, because the bitmap takes its
     * measured size.
     */
    private Bitmap toBitmap(TextView view) {
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // The first face added becomes the center, the following ones the corners.
    private void addFace(char c, int iconId, String text) {
        if (faceCount == 0) {
            createCenterView(c, iconId, text);
        } else {
            addSideView(faceCount, c, iconId);
        }
    }

    /**
     * Only the shown text changes. faceChars keeps the char as it was added, so getKey keeps
     * reporting that char. Callers pass only faces with a non-empty char, and those were built as
     * TextViews.
     */
    private void setFaceChar(int face, char c) {
        if (useBitmaps()) {
            TextView view = createSideTextView(String.valueOf(c));
            ((ImageView) getFaceView(face)).setImageBitmap(toBitmap(view));
        } else {
            ((TextView) getFaceView(face)).setText(String.valueOf(c));
        }
    }

    private void addSideView(int face, char c, int iconId) {
        View view;
        RelativeLayout.LayoutParams params;
        ImageView imageView;
        // A char wins over an icon. With neither, no view is made, and getFaceView later returns
        // null for this face.
        if (c != '\0') {
            String text = String.valueOf(c);
            // \u03c0 and \u00df keep their case
            TextView textView = createSideTextView(!"\u03c0\u00df".contains(text) ? text.toUpperCase() : text);
            if (useBitmaps()) {
                imageView = new ImageView(getContext());
                view = imageView;
                imageView.setImageBitmap(toBitmap(textView));
            } else {
                view = textView;
            }
            // Top faces move up by edgeCorrectTop and bottom faces down by edgeCorrectBottom,
            // nudging each glyph toward its edge.
            view.setTranslationY(face != 1 && face != 2 ? edgeCorrectBottom : -edgeCorrectTop);
            // The width is fixed to the measured text width, so the alignment rules pin the
            // glyph's box to its corner.
            params = new RelativeLayout.LayoutParams(textView.getMeasuredWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            if (iconId == 0) {
                return;
            }
            imageView = new ImageView(getContext());
            view = imageView;
            imageView.setImageResource(iconId);
            // Icons take sideColor as it is now; a later setColorName does not recolor views
            // already built.
            imageView.setColorFilter(sideColor, PorterDuff.Mode.MULTIPLY);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        switch (face) {
            case 1:
                topLeftView = view;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2:
                topRightView = view;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 3:
                bottomLeftView = view;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 4:
                bottomRightView = view;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        view.setLayoutParams(params);
        rootLayout.addView(view);
    }

    /**
     * Fills the static sizes and colors that every CubeView reads. It must be called before the
     * first view is created or measured.
     */
    public static void loadResources(Context context) {
        defaultSize = context.getResources().getDimensionPixelSize(R.dimen.cube_default_size);
        scrollLimit = context.getResources().getDimensionPixelSize(R.dimen.cube_scroll_limit);
        swingLimit = context.getResources().getDimensionPixelSize(R.dimen.cube_swing_limit);
        longDriftLimit = context.getResources().getDimensionPixelSize(R.dimen.cube_long_drift_limit);
        shortDriftLimit = context.getResources().getDimensionPixelSize(R.dimen.cube_short_drift_limit);
        rectInset = 3.0F;
        keyHeight = context.getResources().getDimensionPixelSize(R.dimen.key_height);
        paddingH = context.getResources().getDimensionPixelSize(R.dimen.cube_padding_h);
        textPaddingH = context.getResources().getDimensionPixelSize(R.dimen.cube_text_padding_h);
        paddingV = context.getResources().getDimensionPixelSize(R.dimen.cube_padding_v);
        edgeCorrectTop = context.getResources().getDimensionPixelSize(R.dimen.cube_edge_correct_top);
        edgeCorrectBottom = context.getResources().getDimensionPixelSize(R.dimen.cube_edge_correct_bottom);
        defaultBackgroundColor = context.getResources().getColor(R.color.cube_background);
        sideFontHeight = context.getResources().getDimension(R.dimen.cube_font_height_side);
        centerFontHeight = context.getResources().getDimension(R.dimen.cube_font_height_center);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.cube_round_corner);
    }

    private void drawHighlight(Canvas canvas) {
        // Corners need an alpha of at least 127 and the center at least 10. As ResetAnimation
        // fades alpha as 255 × (1 − t), a corner highlight vanishes once t passes about 0.5, while
        // the center one lasts until t passes about 0.96.
        if (highlightAlpha >= (activeFace == 0 ? 10 : 127)) {
            Paint paint = centerPaint;
            switch (activeFace) {
                case 0:
                    paint = centerPaint;
                    break;
                case 1:
                    paint = topLeftPaint;
                    break;
                case 2:
                    paint = topRightPaint;
                    break;
                case 3:
                    paint = bottomLeftPaint;
                    break;
                case 4:
                    paint = bottomRightPaint;
                    break;
                default:
                    break;
            }
            // Drawn over the faces with a MULTIPLY paint, so the gradient darkens the key away
            // from the active face.
            canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * A char takes precedence over text, and text over an icon; if all three are empty, the
     * current visibility is left as it was. keyCodes must exist, and every add method creates it
     * before calling addFace.
     */
    private void updateCenter(ResizingTextView textView, ImageView imageView, char c, int iconId, String text) {
        if (c != '\0') {
            textView.setText(String.valueOf(c), keyCodes[0] == 10 ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL);
            // Labels of one character are lifted by the correction from getTextVerticalCorrection.
            textView.setTranslationY(-getTextVerticalCorrection(1));
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        } else if (text != null) {
            textView.setText(text, keyCodes[0] == 10 ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL);
            textView.setTranslationY(-getTextVerticalCorrection(text.length()));
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        } else if (iconId != 0) {
            imageView.setImageResource(iconId);
            textView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private Drawable createBackground(int color) {
        // mutate() gives this drawable its own state, so setting its colors does not change other
        // drawables loaded from the same resource.
        LayerDrawable drawable = (LayerDrawable) getResources().getDrawable(R.drawable.cube_bg);
        drawable.mutate();
        drawable.setBounds(0, 0, width, height);
        ((GradientDrawable) drawable.getDrawable(0)).setColor(color);
        ((GradientDrawable) drawable.getDrawable(3))
                .setStroke(getResources().getDimensionPixelSize(R.dimen.cube_bevel_width), color);
        return drawable;
    }

    private TextView createSideTextView(String text) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideFontHeight);
        view.setTypeface(Typeface.create("Roboto", Typeface.BOLD));
        view.setText(text);
        view.setTextColor(sideColor);
        view.setPadding(textPaddingH, 0, textPaddingH, 0);
        view.setGravity(Gravity.CENTER);
        // measure(0, 0) passes an UNSPECIFIED spec and yields the text's natural size, which
        // addSideView and toBitmap read.
        view.measure(0, 0);
        return view;
    }

    private void createCenterView(char c, int iconId, String text) {
        FrameLayout layout = new FrameLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(params);
        layout.setClipToPadding(false);
        // Child order matters: refreshCenter and setCenterColorName fetch the text view at index 0
        // and the image view at index 1.
        ResizingTextView textView = new ResizingTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerFontHeight);
        textView.setMinTextSize(16.0F);
        textView.setTypeface(Typeface.create("Roboto", Typeface.BOLD));
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        textParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textParams);
        textView.setMaxLines(1);
        textView.setTextColor(centerColor);
        layout.addView(textView);
        ImageView imageView = new ImageView(getContext());
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageParams);
        imageView.setVisibility(View.INVISIBLE);
        // This icon stays hidden until updateCenter shows an image.
        imageView.setImageResource(R.drawable.sym_keyboard_search);
        imageView.setColorFilter(centerColor, PorterDuff.Mode.MULTIPLY);
        layout.addView(imageView);
        updateCenter(textView, imageView, c, iconId, text);
        rootLayout.addView(layout);
        centerContainer = layout;
    }

    // Tilts the canvas around the view's center by the current rotation.
    private void applyRotation(Canvas canvas) {
        Matrix matrix = canvas.getMatrix();
        camera.save();
        camera.rotateX(rotationX);
        camera.rotateY(rotationY);
        camera.rotateZ(0.0F);
        camera.getMatrix(matrix);
        int centerX = width / 2;
        int centerY = height / 2;
        // Moves the center to the origin before the camera rotation and back after it, so a 100×80
        // view tilts about (50, 40) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        canvas.concat(matrix);
        camera.restore();
    }

    private void setKeyCode(int code) {
        if (keyCodes == null) {
            keyCodes = new int[5];
        }
        // Writes at faceCount, so callers must call it before they increment the count.
        keyCodes[faceCount] = code;
    }

    final void selectFace(int face) {
        activeFace = face;
        cubeListener.onFaceSelected(this, getKey(face));
        // The whole view is invalidated so that the highlight for the new face is redrawn.
        invalidate(0, 0, width, height);
    }

    final void longPressFace(int face) {
        activeFace = face;
        cubeListener.onLongPress(this, getKey(face));
        invalidate(0, 0, width, height);
    }

    private View getFaceView(int face) {
        View view;
        switch (face) {
            case 0:
                view = centerContainer;
                break;
            case 1:
                view = topLeftView;
                break;
            case 2:
                view = topRightView;
                break;
            case 3:
                view = bottomLeftView;
                break;
            case 4:
                view = bottomRightView;
                break;
            default:
                // Also null for a corner that got neither a char nor an icon.
                view = null;
                break;
        }
        return view;
    }

    /**
     * The gradient runs from white to 0xFFAAAAAA. Under MULTIPLY, white leaves the content
     * unchanged and gray darkens it. The inner 30% of the radius stays white. The center face uses
     * a radius of 0.6 * width. For a 100x80 view, face 2 is centered at (80, 20), which is 20% of
     * the longer side in from its corner, with radius 100.
     */
    private Paint createHighlightPaint(int face) {
        float centerY = 0.0F;
        int max = Math.max(width, height);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        int[] colors = {Color.WHITE, -5592406};
        float[] positions = {0.3F, 1.0F};
        if (face == 0) {
            paint.setShader(new RadialGradient(width / 2, height / 2, 0.6F * width, colors, positions, Shader.TileMode.CLAMP));
        } else {
            float offset = max * 0.2F;
            float centerX;
            switch (face) {
                case 1:
                    centerY = offset;
                    centerX = offset;
                    break;
                case 2:
                    centerX = width - offset;
                    centerY = offset;
                    break;
                case 3:
                    centerY = height - offset;
                    centerX = offset;
                    break;
                case 4:
                    centerX = width - offset;
                    centerY = height - offset;
                    break;
                default:
                    centerX = 0.0F;
                    break;
            }
            paint.setShader(new RadialGradient(centerX, centerY, 1.0F * width, colors, positions, Shader.TileMode.CLAMP));
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        return paint;
    }

    private void createRootLayout() {
        rootLayout = new RelativeLayout(getContext());
        // The padding comes from statics, so loadResources must have run; layoutRoot applies it
        // again.
        rootLayout.setPadding(paddingH, paddingV, paddingH, paddingV);
        rootLayout.setClipToPadding(false);
    }

    private int getTextVerticalCorrection(int length) {
        // Labels of one or two characters are lifted by the correction and longer ones are not:
        // "A" or "OK" move up, "Tab" stays.
        return length > 2 ? 0
                : getResources().getDimensionPixelSize(R.dimen.cube_text_vertical_correction);
    }

    private void layoutRoot() {
        // rootLayout has no parent, so it is measured to exactly this view's size and laid out
        // here. Background bounds, highlight paints and the highlight rectangle all depend on
        // width and height and are rebuilt on each size change.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        rootLayout.setLayoutParams(params);
        rootLayout.setPadding(paddingH, paddingV, paddingH, paddingV);
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rootLayout.layout(0, 0, width, height);
        backgroundDrawable = createBackground(backgroundColor);
        rootLayout.setBackgroundDrawable(backgroundDrawable);
        centerPaint = createHighlightPaint(0);
        topRightPaint = createHighlightPaint(2);
        bottomRightPaint = createHighlightPaint(4);
        topLeftPaint = createHighlightPaint(1);
        bottomLeftPaint = createHighlightPaint(3);
        // Inset by rectInset, 3 pixels on each side: a 100×80 view gets the rectangle from (3, 3)
        // to (97, 77).
        highlightRect = new RectF(rectInset, rectInset, width - rectInset, height - rectInset);
    }

    private boolean useBitmaps() {
        return false;
    }

    /**
     * The center face must already exist; centerContainer is null until the first add.
     */
    private void refreshCenter() {
        updateCenter((ResizingTextView) centerContainer.getChildAt(0), (ImageView) centerContainer.getChildAt(1),
                faceChars == null ? '\0' : faceChars[0], iconIds == null ? 0 : iconIds[0], firstText);
    }

    final void notifyRelease() {
        // Does nothing after reset or before any touch, while activeFace is -1.
        if (activeFace != -1) {
            cubeListener.onRelease(this, getKey(activeFace));
        }
    }

    public KeyInfo getKey(int face) {
        // The last KeyInfo value is the left edge of this view's global visible rectangle. Text is
        // reported only for the center face, and keyCodes must exist.
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return new KeyInfo(keyCodes[face], faceChars == null ? '\0' : faceChars[face], face == 0 ? firstText : null,
                iconIds != null ? iconIds[face] : 0, rect.left);
    }

    public void setUpperCase() {
        if (faceChars != null) {
            // Starts at 1, so the center label is never recased.
            for (int face = 1; face < faceChars.length; face++) {
                if (faceChars[face] != '\0' && faceChars[face] != '\u00df') {
                    setFaceChar(face, Character.toUpperCase(faceChars[face]));
                }
            }
            invalidate();
        }
    }

    public void addKey(char c) {
        // The char doubles as its key code, so 'a' sends 97.
        addKey(c, c);
    }

    public void addKey(char c, int code) {
        if (faceChars == null) {
            faceChars = new char[5];
        }
        // Stores the char and code, builds the view, then advances faceCount; each step writes the
        // slot of the face being added.
        faceChars[faceCount] = c;
        setKeyCode(code);
        addFace(c, 0, null);
        faceCount++;
    }

    public void setIcon(int face, String name) {
        if (iconIds == null) {
            iconIds = new int[5];
        }
        // getIdentifier returns 0 for an unknown name. For the center, updateCenter then keeps
        // showing what it showed before.
        iconIds[face] = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (faceChars != null) {
            faceChars[face] = '\0';
        }
        // Only the center is redrawn; for a corner only the stored icon and char change, and its
        // view stays as built.
        if (face == 0) {
            firstText = null;
            refreshCenter();
        }
    }

    public void setCenterText(String text) {
        firstText = text;
        // Clearing the icon and char lets the text win in updateCenter, which otherwise prefers
        // them.
        if (iconIds != null) {
            iconIds[0] = 0;
        }
        if (faceChars != null) {
            faceChars[0] = '\0';
        }
        refreshCenter();
    }

    public void addIcon(String name, int code) {
        if (iconIds == null) {
            iconIds = new int[5];
        }
        // The char slot stays empty, so addFace takes the icon path; an unknown name gives 0 and,
        // for a corner, no view.
        iconIds[faceCount] = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        setKeyCode(code);
        addFace('\0', iconIds[faceCount], null);
        faceCount++;
    }

    public void setLowerCase() {
        if (faceChars != null) {
            for (int face = 1; face < faceChars.length; face++) {
                if (faceChars[face] != '\0' && faceChars[face] != '\u00df') {
                    setFaceChar(face, Character.toLowerCase(faceChars[face]));
                }
            }
            invalidate();
        }
    }

    public void addText(String text, int code) {
        // Only the first face becomes a text center. For a later face, addSideView gets neither a
        // char nor an icon and builds nothing, though firstText still changes.
        firstText = text;
        setKeyCode(code);
        addFace('\0', 0, text);
        faceCount++;
    }

    public void reset() {
        // Clears state without invalidating or stopping an animation; notifyRelease does nothing
        // until a new face is chosen.
        rotationX = 0.0F;
        rotationY = 0.0F;
        highlightAlpha = 0;
        activeFace = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the tilt from affecting anything drawn after this view.
        canvas.save();
        // The rotation is not applied on API 17 and 18.
        if (Build.VERSION.SDK_INT != 17 && Build.VERSION.SDK_INT != 18) {
            applyRotation(canvas);
        }
        super.onDraw(canvas);
        // The root layout draws the background and faces first, so the MULTIPLY highlight shades
        // them.
        rootLayout.draw(canvas);
        if (activeFace != -1) {
            drawHighlight(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // With an exact height, both spec sizes are used as given. Otherwise the height is
        // defaultSize, capped under AT_MOST, and the width is defaultSize capped under AT_MOST or
        // used outright. For example, defaultSize 120 with an EXACTLY 300 width and an UNSPECIFIED
        // height measures 120×120.
        if (heightMode != View.MeasureSpec.EXACTLY) {
            int measuredHeight = Math.max(defaultSize, getSuggestedMinimumHeight());
            if (heightMode == View.MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
            int measuredWidth = Math.max(defaultSize, getSuggestedMinimumWidth());
            if (widthMode == View.MeasureSpec.AT_MOST) {
                widthSize = Math.min(measuredWidth, widthSize);
                heightSize = measuredHeight;
            } else {
                heightSize = measuredHeight;
                widthSize = measuredWidth;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        this.width = newWidth;
        this.height = newHeight;
        // Smaller views tilt further, with a floor of 10 degrees. Integer math: swingLimit 40,
        // keyHeight 60 and a longest side of 120 give 40 × 60 / 120 = 20.
        maxRotation = Math.max(10, swingLimit * keyHeight / Math.max(this.width, this.height));
        layoutRoot();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                {
                    // A touch starts on the center at full highlight, and clearAnimation stops a
                    // running reset so that it no longer changes alpha and rotation.
                    activeFace = 0;
                    longPressed = false;
                    clearAnimation();
                    highlightAlpha = 255;
                    // Uses the system long-press timeout; when it expires, LongPressHandler
                    // long-presses face 0.
                    longPressHandler.sendEmptyMessageDelayed(1, ViewConfiguration.getLongPressTimeout());
                    invalidate(0, 0, width, height);
                    break;
                }
            case MotionEvent.ACTION_UP:
                longPressHandler.removeMessages(1);
                // Only scrolled or long-pressed gestures release here. Taps release through
                // onSingleTapUp, so a tap is not reported twice.
                if (longPressed) {
                    notifyRelease();
                }
                // The animation starts from the current tilt and eases it back to zero.
                resetAnimation.startRotationX = rotationX;
                resetAnimation.startRotationY = rotationY;
                startAnimation(resetAnimation);
                break;
            default:
                break;
        }
        // The detector runs after this handling. Its onDown returns true, so the rest of the
        // gesture keeps arriving here.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only rootLayout's background changes. Before the first size change the drawable has zero
        // bounds, but layoutRoot rebuilds it with this color.
        if (color != backgroundColor) {
            backgroundColor = color;
            backgroundDrawable = createBackground(backgroundColor);
            rootLayout.setBackgroundDrawable(backgroundDrawable);
        }
    }

    public void setBackgroundColorName(String name) {
        int identifier = getResources().getIdentifier(name, "color", getContext().getPackageName());
        // Unknown names resolve to 0 and are ignored.
        if (identifier != 0) {
            setBackgroundColor(getResources().getColor(identifier));
        }
    }

    /**
     * Also recolours a center face already built, as the clipboard key's state does.
     */
    public void setCenterColorName(String name) {
        int identifier = getResources().getIdentifier(name, "color", getContext().getPackageName());
        if (identifier != 0) {
            centerColor = getResources().getColor(identifier);
        }
        if (centerContainer != null) {
            ((TextView) centerContainer.getChildAt(0)).setTextColor(centerColor);
            ((ImageView) centerContainer.getChildAt(1)).setColorFilter(centerColor, PorterDuff.Mode.MULTIPLY);
            invalidate();
        }
    }

    public void setColorName(String name) {
        int identifier = getResources().getIdentifier(name, "color", getContext().getPackageName());
        // Affects only faces added afterwards, because side views already built keep their color.
        if (identifier != 0) {
            sideColor = getResources().getColor(identifier);
        }
    }

    public void setCubeListener(CubeListener listener) {
        this.cubeListener = listener;
    }

}
