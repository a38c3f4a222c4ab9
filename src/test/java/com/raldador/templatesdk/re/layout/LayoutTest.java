/*
 * Checks the static Layout arithmetic against fixed numbers, Layout.validate on layouts with parts
 * left null, AnchorParser on numeric and non-numeric input, and DpUtils rounding at hdpi density.
 * The first test also pins the Robolectric SDK, so a changed runtime shows up as a failure.
 */
package com.raldador.templatesdk.re.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The layout arithmetic that places every template component.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    @Test
    public void sizesAndOffsetsFollowTheParent() {
        System.out.println("Robolectric runs on SDK " + Build.VERSION.SDK_INT);
        // Fails on any SDK other than 35; the printed line shows which SDK actually ran.
        assertEquals(35, Build.VERSION.SDK_INT);
        // insets that leave nothing collapse to the "unset" size
        assertEquals(300, Layout.remainingSize(360, 20, 40));
        assertEquals(-3, Layout.remainingSize(100, 60, 40));
        assertEquals(-1, Layout.remainingSizeClamped(100, 60, 50));
        // dynamic insets are fractions of the parent
        assertEquals(270, Layout.resolveDimension(0.25f, true, 1080));
        assertEquals(12, Layout.resolveDimension(12.9f, false, 1080));
        assertEquals(900, Layout.sizeFromRatio(1000, 20, 30, 0.5f));
        assertEquals(-3, Layout.sizeFromInverseRatio(1000, 20, 30, 1f));
        // the anchor decides on which side the offset counts
        assertEquals(210, Layout.offsetByAnchor(10, 0.25f, 200, 1000));
        assertEquals(590, Layout.offsetByAnchor(10, 0.75f, 200, 1000));
        // With the same size 200 and parent 1000, an offset of 900 at anchor 1 gives -1.
        assertEquals(-1, Layout.offsetByAnchor(900, 1f, 200, 1000));
    }

    @Test
    public void validationChecksOnlyThePartsPresent() throws Exception {
        // Null parts are skipped. A point of -1 and a size of -2 by -3 pass, while a point of -2,
        // an anchor of 1.5 or a size of 0 fails.
        assertTrue(new Layout(Point.of(-1, 0), Anchor.CENTER, Size.of(-2, -3), null).validate());
        assertFalse(new Layout(Point.of(-2, 0), null, null, null).validate());
        assertFalse(new Layout(null, Anchor.of(1.5f, 0f), null, null).validate());
        assertFalse(new Layout(null, null, Size.of(0, 10), null).validate());
        Anchor parsed = AnchorParser.parse(new JSONObject("{\"anchor\":{\"x\":0.5,\"y\":1}}"));
        assertEquals(0.5f, parsed.x, 0f);
        assertEquals(1f, parsed.y, 0f);
        // A non-numeric x makes the whole anchor parse to null rather than to an anchor with only
        // y.
        assertNull(AnchorParser.parse(new JSONObject("{\"anchor\":{\"x\":\"left\"}}")));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpRoundsToTheNearestPixel() {
        Context context = RuntimeEnvironment.getApplication();
        // hdpi is density 1.5, so 3 dp is 4.5 px, rounded up to 5, and 3 px is 2 dp.
        assertEquals(5, DpUtils.dpToPx(context, 3));
        assertEquals(2, DpUtils.pxToDp(context, 3));
    }
}
