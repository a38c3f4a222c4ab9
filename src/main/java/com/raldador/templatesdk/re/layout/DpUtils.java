/*
 * Converts between dp and pixels using the display density, and maps a point between two views'
 * coordinate spaces through their screen positions.
 */
package com.raldador.templatesdk.re.layout;

import android.content.Context;
import android.view.View;

import com.raldador.templatesdk.re.compat.REKeep;

@REKeep
public class DpUtils {
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds positive input to the nearest pixel: at density
        // 2.75, 10 dp gives 27.5 + 0.5, so 28 px.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(((float) px) / context.getResources().getDisplayMetrics().density);
    }

    public static int[] convertPointToView(View fromView, int[] point, View toView) {
        if (fromView == null) return point;
        int[] location = new int[2];
        fromView.getLocationOnScreen(location);
        if(toView == null) {
            return new int[] {location[0] + point[0], location[1] + point[1]};
        }

        int[] toLocation = new int[2];
        toView.getLocationOnScreen(toLocation);

        // Example: fromView at screen (100, 200), point (10, 20) and toView at (50, 50) yield (60,
        // 170).
        int toX = location[0] + point[0] - toLocation[0];
        int toY = location[1] + point[1] - toLocation[1];
        return new int[] {toX, toY};
    }
}
