/*
 * Exercises template element views under Robolectric, each built on one set-up Activity. A
 * disabled StateButton must ignore taps, and YTNELinearLayout must add its padding to a
 * wrap-content height and let a cut child get its width back on a wider pass. A second
 * VideoInteractionView ending card must drop the first card's parts, and Component.Shape must
 * return corner radii in drawable order. Layout passes are driven by hand through pass, which
 * measures and lays out a view at a chosen width.
 */
package com.raldador.templatesdk.re.element;

import static android.os.Looper.getMainLooper;
import static com.seldenix.ssp.ad.StandIn.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.raldador.templatesdk.re.renderer.Component;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The template elements' own views: buttons, the stack layout, the video ending card and shape
 * corners.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementsTest {
    /**
     * JUnit makes a new ElementsTest for every test, so each test gets its own activity; setup()
     * takes it through create, start and resume so views can be attached and tapped.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aDisabledStateButtonTakesNoTaps() {
        StateButton button = new StateButton(activity);
        List<View> clicks = new ArrayList<>();
        button.setOnClickListener(clicks::add);
        activity.setContentView(button);
        // Disabled only after the listener is set and the view attached, so the empty list can
        // only be due to setEnabled(false).
        button.setEnabled(false);
        tap(button);
        // Runs any work posted to the main looper, so a click delivered later would already be in
        // clicks before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void theStackCountsPaddingAndGivesBackACutSize() {
        // a padded wrap-content row is as high as its child and the padding
        YTNELinearLayout row = new YTNELinearLayout(activity, YTNELinearLayout.Orientation.Horizontal,
                YTNELinearLayout.Distribution.Fill, YTNELinearLayout.Alignment.Center, 0);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(new YTNELinearLayout.Padding(10, 0, 6, 0));
        View child = new View(activity);
        child.setLayoutParams(new ViewGroup.MarginLayoutParams(80, 20));
        row.addSubview(child);
        pass(row, 100);
        // The expected 36 is the child's 20 plus 10 and 6, so the first and third Padding values
        // are the vertical ones; the other two are 0 and take no width.
        assertEquals(36, row.getMeasuredHeight());

        // a child cut to a narrow row gets its 80 back once the row is wide again
        pass(row, 50);
        // At an exact width of 50, the 80-wide child is cut to the full 50, since the row has no
        // horizontal padding.
        assertEquals(50, child.getWidth());
        pass(row, 100);
        // The pass at 100 must size the child from its own 80 layout param again rather than keep
        // the cut 50.
        assertEquals(80, child.getWidth());
    }

    /**
     * Measures at an exact width and an unbounded height, then lays out at that width and the
     * measured height, as a parent would.
     */
    private static void pass(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    @Test
    public void aSecondEndingCardDropsTheFirstCardsParts() throws Exception {
        VideoInteractionView view = new VideoInteractionView(activity);
        String card = "{\"endingCardOptions\": \"icon,title\","
                + " \"iconSet\": {\"size\": {\"width\": %d, \"height\": 40}},"
                + " \"titleSet\": {\"size\": {\"width\": %d, \"height\": 20}, \"content\": \"Demo\"}}";
        // Both parts have fixed widths here, so the title is built with its content.
        view.configPlayFinishView(new JSONObject(String.format(card, 40, 120)));
        assertEquals("Demo", view.getAppTitleTextView().getText().toString());
        // a width that fills the parent cannot be built inside the card, so both parts are left out
        view.configPlayFinishView(new JSONObject(String.format(card, -1, -1)));
        // The test expects both getters to return null, so nothing from the first card is kept
        // once the second is configured.
        assertNull(view.getAppIconImageView());
        assertNull(view.getAppTitleTextView());
    }

    @Test
    public void shapeCornersFollowTheDrawablesOrder() throws Exception {
        // Only the two bottom corners are set, so the other corners are expected as 0; each corner
        // takes two equal floats.
        float[] radii = new Component.Shape(new JSONObject("{\"radiusBottomLeft\": 2, \"radiusBottomRight\": 6}"))
                .toCornerRadii(activity);
        // top-left, top-right, bottom-right, bottom-left
        assertArrayEquals(new float[]{0, 0, 0, 0, 6, 6, 2, 2}, radii, 0f);
    }
}
