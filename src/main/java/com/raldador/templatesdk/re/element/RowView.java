/*
 * One detail row: a fixed-width YTNELinearLayout holds a title, an end-aligned subtitle and a 16
 * dp arrow icon, and a 1 px FrameLayout pinned to the bottom serves as a divider. The getters
 * expose each part so the owner can set text, colours, visibility and the divider colour after
 * construction.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldador.templatesdk.re.layout.DpUtils;

/**
 * 六要素行视图，一个简单的水平线性布局
 */
public class RowView extends FrameLayout {
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView accessoryView;
    private final FrameLayout lineView;
    private final YTNELinearLayout linearLayout;

    /**
     * w is the pixel width of the inner layout, and its height matches the row.
     */
    public RowView(Context context, int w) {
        super(context);
        linearLayout = new YTNELinearLayout(context, YTNELinearLayout.Orientation.Horizontal,
                YTNELinearLayout.Distribution.EqualSpacing, YTNELinearLayout.Alignment.Center, 20);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        subtitleView.setGravity(Gravity.END);
        accessoryView = new ImageView(context);
        accessoryView.setLayoutParams(new ViewGroup.LayoutParams(DpUtils.dpToPx(context, 16), DpUtils.dpToPx(context, 16)));
        // The arrow drawable is resolved by name from the host app's package at runtime.
        accessoryView.setImageResource(context.getResources().getIdentifier("nmadssp_arrow_right", "drawable", context.getPackageName()));

        linearLayout.addSubview(titleView, 0);
        linearLayout.addSubview(subtitleView, 2);
        linearLayout.addSubview(accessoryView, 0);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(linearLayout);

        lineView = new FrameLayout(context);
        // The divider is 1 raw pixel high and has no colour here. It stays invisible until the
        // owner gives it a background.
        LayoutParams lineParam = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParam.gravity = Gravity.BOTTOM;
        lineView.setLayoutParams(lineParam);
        addView(lineView);

    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public ImageView getAccessoryView() {
        return accessoryView;
    }

    public FrameLayout getLineView() {
        return lineView;
    }

    public YTNELinearLayout getLinearLayout() {
        return linearLayout;
    }
}
