/*
 * Shared fixture for the keyboard tests. The constructor clears static state, builds an activity
 * holding one EditText, creates the QWAS service, connects it to that field's input connection,
 * and places its input view in the same layout. It then drains the main looper. Tests reach the
 * keys through cube and cubes, which walk the keyboard's view tree, and send gestures with drag or
 * tap, which drain the looper again before any assertion. Tests that depend on the trial age call
 * installedDaysAgo before constructing a host.
 */
package com.pelvorix.android.qwas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Starts QWAS in Robolectric as the system would: a service bound to a text field of an Activity, with its input view shown. */
public class ImeHost {
    public final Activity activity;
    public final EditText field;
    public final QWAS ime;
    public final KeyboardView keyboardView;

    public ImeHost(int inputType) {
        // Runs first so that static state left by an earlier test in the same sandbox does not
        // reach the service created below.
        resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        activity.setContentView(root);
        // The field has focus in a focused window, so key events that the service sends reach it.
        field.requestFocus();
        ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
        // The service is created but never bound through the system: startInput on its InputMethod
        // interface passes it the field's InputConnection directly, and onCreateInputConnection
        // fills info from the field.
        ime = Robolectric.buildService(QWAS.class).create().get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        // The input view is added to the activity's own layout, so it is measured and laid out
        // with it, and sizes and window positions read by tests are real.
        keyboardView = (KeyboardView) ime.onCreateInputView();
        root.addView(keyboardView);
        ime.onStartInputView(info, false);
        // Runs work posted during startup, such as layout passes, before the constructor returns.
        idle();
    }

    /** The app keeps its state in static fields, which outlive a test in Robolectric's sandbox. */
    public static void resetStatics() {
        // Each call names a private static field; a renamed or removed one throws, and the catch
        // turns that into an AssertionError so the test fails at once.
        try {
            set(PremiumManager.class, "premiumState", 0);
            set(PremiumManager.class, "lastCheckTime", 0L);
            set(PremiumManager.class, "helper", null);
            set(PremiumManager.class, "setupDone", false);
            set(PremiumManager.class, "listeners", new ArrayList<>());
            set(TutorialView.class, "loaded", false);
            // Looked up by class name and invoked with a null receiver, so clearPurchases must
            // stay static; setAccessible lets it be non-public.
            java.lang.reflect.Method clear = Class.forName("com.pelvorix.android.qwas.billing.BillingHelper").getDeclaredMethod("clearPurchases");
            clear.setAccessible(true);
            clear.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Static fields only, because the receiver is null; Field.set unboxes a wrapper value for a
     * primitive field.
     */
    static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stores the install date that the trial counts from, as the first start would. */
    public static void installedDaysAgo(int days) {
        // The multiplication is done in long, so large day counts cannot overflow: 11 days is
        // 950,400,000 ms back. The date is formatted in the default time zone.
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
        // commit writes synchronously, so the date is stored before a service built afterwards
        // starts; mode 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.pelvorix.android.qwas.hidden", 0).edit().putString("install_date", date).commit();
    }

    public static void idle() {
        // Runs every task already due on the main looper without advancing the fake clock; delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String text() {
        return field.getText().toString();
    }

    /** The cube at index (0 to 11) in view order: left half's top and bottom rows, then the right half's. */
    public CubeView cube(int index) {
        return cubes().get(index);
    }

    /**
     * Builds a new list on each call, so it follows whatever layout getKeyboard returns at that
     * moment, which changes when modes switch.
     */
    public List<CubeView> cubes() {
        List<CubeView> cubes = new ArrayList<>();
        collect(keyboardView.getKeyboard(), cubes);
        return cubes;
    }

    /**
     * Depth-first in child-index order, which gives the order described on cube; the children of a
     * CubeView that is itself a ViewGroup are searched too.
     */
    private static void collect(View view, List<CubeView> cubes) {
        if (view instanceof CubeView) cubes.add((CubeView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cubes);
        }
    }

    /** Touches a cube: down at its center, then moves by (dx, dy) in steps, then up. */
    public void drag(CubeView cube, float dx, float dy) {
        // Coordinates are in the cube's own frame, because the events go straight to the cube
        // rather than through its parents.
        float x = cube.getWidth() / 2f, y = cube.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        cube.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 10 ms apart, each a further quarter of the offset: dx 40 gives x+10, x+20,
        // x+30, x+40. The up event at t+50 lands on the final point.
        for (int i = 1; i <= 4; i++) {
            cube.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        cube.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    public void tap(CubeView cube) {
        // With no offset, every event stays at the centre, and the fake clock does not advance, so
        // the long-press timeout is never reached.
        drag(cube, 0, 0);
    }
}
