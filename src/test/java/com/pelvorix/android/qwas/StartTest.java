/*
 * Smallest end-to-end check: a tap at the first cube's centre, with no movement, types that cube's
 * face 0 character into the field.
 */
package com.pelvorix.android.qwas;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void tapOnCubeTypesItsCenterLetter() {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.tap(host.cube(0));
        assertEquals(String.valueOf(host.cube(0).getKey(0).character), host.text());
    }
}
