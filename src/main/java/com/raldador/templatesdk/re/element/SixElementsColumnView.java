/*
 * Shows app details as a vertical stack of six RowViews in this order: name, author, version,
 * permission, privacy and foundation. The constructor builds and styles the rows from the config:
 * row height from "rowHeight", otherwise 60 dp, plus text sizes, text and highlight colours, and
 * the divider colour from "lineColor". configContent fills titles from config prefixes and
 * subtitles from SixElements. It also makes the last three rows clickable, passing a key string to
 * the callback stored by setAction.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.widget.FrameLayout;

import com.raldador.templatesdk.ad.api.content.SixElements;
import com.raldador.templatesdk.util.Callback;
import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.renderer.SixElementsRenderer;

import java.util.ArrayList;
import java.util.List;

public class SixElementsColumnView extends FrameLayout implements SixElementsView {

    private final SixElementsRenderer.SixElementsConfig conf;
    /**
     * This is read when a click happens, so setAction may come before or after configContent.
     * While it is null, clicks do nothing.
     */
    private Callback<String> action;

    /**
     * Holds all six rows only so the styling loop can treat them alike.
     */
    private final List<RowView> rows = new ArrayList<>();

    private final RowView authorRow, nameRow, privacyRow, permissionRow, versionRow, foundationRow;

    private final YTNELinearLayout linearLayout;

    public SixElementsColumnView(Context context, SixElementsRenderer.SixElementsConfig conf) {
        super(context);

        this.conf = conf;

        linearLayout = new YTNELinearLayout(context, YTNELinearLayout.Orientation.Vertical,
                YTNELinearLayout.Distribution.Fill, YTNELinearLayout.Alignment.Fill, 0);

        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(linearLayout);

        // 名称
        nameRow = new RowView(context, conf.getWidthPx(context));
        // The name, author and version rows hide the arrow and never get click listeners. The last
        // three rows keep the arrow.
        nameRow.getAccessoryView().setVisibility(GONE);
        rows.add(nameRow);
        linearLayout.addSubview(nameRow);

        // 作者
        authorRow = new RowView(context, conf.getWidthPx(context));
        authorRow.getAccessoryView().setVisibility(GONE);
        rows.add(authorRow);
        linearLayout.addSubview(authorRow);

        // 版本
        versionRow = new RowView(context, conf.getWidthPx(context));
        versionRow.getAccessoryView().setVisibility(GONE);
        rows.add(versionRow);
        linearLayout.addSubview(versionRow);

        // 权限
        permissionRow = new RowView(context, conf.getWidthPx(context));
        rows.add(permissionRow);
        linearLayout.addSubview(permissionRow);
        // 隐私
        privacyRow = new RowView(context, conf.getWidthPx(context));
        rows.add(privacyRow);
        linearLayout.addSubview(privacyRow);
        // 基础
        foundationRow = new RowView(context, conf.getWidthPx(context));
        rows.add(foundationRow);
        linearLayout.addSubview(foundationRow);

        // Any exception while reading rowHeight, such as a missing or non-numeric value, leaves
        // the 60 dp default.
        int rowHeight = 60;
        try {
            rowHeight = this.conf.json.getInt("rowHeight");
        }catch (Exception e) {}
        int height = DpUtils.dpToPx(context, rowHeight);
        for (RowView row : rows) {
            // Every row gets the same height and the same text size for title and subtitle.
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
            row.getTitleView().setTextSize(conf.getTextSize());
            ThemeColor textColor = conf.getTextColor();
            if (textColor != null) {
                row.getTitleView().setTextColor(textColor.resolveColor());
            }
            row.getSubtitleView().setTextSize(conf.getTextSize());
            ThemeColor highlightColor = conf.getHighlightColor();
            if (highlightColor != null) {
                // Subtitles use the highlight colour, not the title colour.
                row.getSubtitleView().setTextColor(highlightColor.resolveColor());
            }

            // This parses the same lineColor for every row. When parsing gives null, the dividers
            // keep no background.
            ThemeColor lineColor = ThemeColor.parse(this.conf.json.opt("lineColor"));
            if (lineColor != null) {
                row.getLineView().setBackgroundColor(lineColor.resolveColor());
            }

        }


    }

    @Override
    public void setAction(Callback<String> action) {
        this.action = action;
    }

    @Override
    public void configContent(SixElements elements) {
        nameRow.getTitleView().setText(conf.getNamePrefix());
        nameRow.getSubtitleView().setText(elements.getAppName());

        authorRow.getTitleView().setText(conf.getAuthorPrefix());
        authorRow.getSubtitleView().setText(elements.getAuthorName());

        versionRow.getTitleView().setText(conf.getVersionPrefix());
        versionRow.getSubtitleView().setText(elements.getAppVersionName());

        privacyRow.getTitleView().setText(conf.getPrivacyPrefix());
        // The clickable rows show only a title and their arrow. Their subtitles are emptied.
        privacyRow.getSubtitleView().setText("");

        permissionRow.getTitleView().setText(conf.getPermissionPrefix());
        permissionRow.getSubtitleView().setText("");

        foundationRow.getTitleView().setText(conf.getFunctionPrefix());
        foundationRow.getSubtitleView().setText("");


        // Calling configContent again replaces these listeners rather than adding more.
        privacyRow.setClickable(true);
        privacyRow.setOnClickListener(v -> {
            // The key strings "privacy", "permission" and "foundation" are what the callback
            // receives to tell the rows apart.
            if (action != null) action.accept("privacy");
        });

        permissionRow.setClickable(true);
        permissionRow.setOnClickListener(v -> {
            if (action != null) action.accept("permission");
        });

        foundationRow.setClickable(true);
        foundationRow.setOnClickListener(v -> {
            if (action != null) action.accept("foundation");
        });
    }
}
