/*
 * A LinearLayout subclass that stacks child views along one axis, spaces them by a gap, and places
 * them across the other axis by an alignment-derived gravity. Children are added through
 * addSubview, which keeps them in insertion order and in a copy sorted by ascending shrink. On
 * each measure pass, the chosen Distribution rewrites the children's layout params: Fill cuts
 * sizes, FillEqually gives equal sizes, and EqualSpacing recomputes the gap. The children are then
 * measured in shrink order against the room still left. onLayout ignores LinearLayout's own
 * placement and walks the children in insertion order, moving a container rect forward by each
 * measured size plus the gap.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldador.templatesdk.util.ListSorter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class YTNELinearLayout extends LinearLayout {
    private static final String TAG = "LinearLayout";

    public YTNELinearLayout(Context context, Orientation orientation, Distribution distribution, Alignment alignment, int space) {
        super(context);
        this.orientation = orientation;
        this.distribution = distribution;
        this.alignment = alignment;
        this.space = space;

        // Alignment only sets gravity on the cross axis. Fill sets none there because
        // updateSubview gives Fill children MATCH_PARENT instead. For example, Vertical with
        // Trailing gives END, and TOP is added below.
        int mGravity = 0;
        switch (orientation) {
            case Horizontal:
                setOrientation(HORIZONTAL);
                switch (alignment) {
                    case Center:
                        mGravity = Gravity.CENTER_VERTICAL;
                        break;
                    case Leading:
                        mGravity = Gravity.TOP;
                        break;
                    case Trailing:
                        mGravity = Gravity.BOTTOM;
                        break;
                }
                break;
            case Vertical:
                setOrientation(VERTICAL);
                switch (alignment) {
                    case Center:
                        mGravity = Gravity.CENTER_HORIZONTAL;
                        break;
                    case Leading:
                        mGravity = Gravity.START;
                        break;
                    case Trailing:
                        mGravity = Gravity.END;
                        break;
                }
                break;
        }

        // LinearLayout.setGravity fills in START and TOP where an axis has none; the copy kept for
        // older versions gets the same, so children stack from the start of the main axis.
        if ((mGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) mGravity |= Gravity.START;
        if ((mGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) mGravity |= Gravity.TOP;
        // Kept for onLayout, which reads it when LinearLayout.getGravity, added in API 24, is not
        // available.
        this.mGravity = mGravity;
        setGravity(mGravity);
    }


    public enum Orientation {
        Horizontal,
        Vertical
    }

    public enum Distribution {
        Fill,
        FillEqually,
        EqualSpacing
    }

    public enum Alignment {
        Fill,
        Leading,
        Center,
        Trailing
    }

    /**
     * Each Item instance is shared by subviews and shrinkSortSubviews, so an uncut value recorded
     * through one list is seen through the other.
     */
    static final class Item {
        final View view;
        final int shrink;
        // The main-axis size the view's params had before calculateFill cut them; null while uncut.
        Integer uncut;

        public Item(View view, int shrink) {
            this.view = view;
            this.shrink = shrink;
        }
    }


    public static final class Padding {
        final int top;
        final int left;
        final int bottom;
        final int right;

        public Padding(int top, int left, int bottom, int right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }

        /**
         * Default for every layout. Its fields are final, so the shared instance never changes.
         */
        public final static Padding zero = new Padding(0, 0, 0, 0);


        @Override
        public final String toString() {
            return "Padding{" + "top=" + top + ", left=" + left + ", bottom=" + bottom + ", right=" + right + '}';
        }
    }

    /**
     * 子视图四周的内边距，在测量和布局时使用
     */
    public void setPadding(Padding padding) {
        // Does not request a layout, so the new padding takes effect on the next measure and
        // layout pass.
        this.padding = padding;
    }

    public void addSubview(View view) {
        addSubview(view, 0);
    }

    /**
     * 添加一个子视图，shrink表示压缩优先级，shrink越大越容易被压缩。
     */
    public void addSubview(View view, int shrink) {
        // The index is the count before adding, so only the first item gets no leading gap. The
        // add order also matches the child order that onLayout reads through getChildAt.
        Item item = new Item(view, shrink);
        updateSubview(item, subviews.size());
        subviews.add(item);
        addView(view);

        // The sort is redone so the next measure pass sees the new item in the shrink order.
        sortItemsWithShrink();
    }

    /**
     * 限制测量时主轴方向的最大长度
     */
    public void setMaxLength(int maxLength) {
        // Only a value above 0 limits the size, so 0 means no limit.
        this.maxLength = maxLength;
    }

    private final List<Item> subviews = new ArrayList<Item>();
    /**
     * Rebuilt on every add and remove, and null until the first of these.
     */
    private List<Item> shrinkSortSubviews;

    private final Orientation orientation;
    private final Alignment alignment;

    private void updateSubview(Item item, int index) {
        View view = item.view;
        ViewGroup.MarginLayoutParams params = getMarginLayoutParamsFromView(view);
        // The leading margin carries the gap, so the first view sits flush with the container
        // start.
        int actualSpace = (index == 0) ? 0 : space;

        switch (orientation) {
            case Horizontal:
                params.setMarginStart(actualSpace);
                // Center leaves the cross-axis margins as they were, and Leading or Trailing clear
                // only the margin on their own side.
                switch (alignment) {
                    case Leading:
                        params.topMargin = 0;
                        break;
                    case Trailing:
                        params.bottomMargin = 0;
                        break;
                    case Fill:
                        params.topMargin = 0;
                        params.bottomMargin = 0;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        break;
                }
                break;
            case Vertical:
                params.topMargin = actualSpace;
                switch (alignment) {
                    case Leading:
                        params.setMarginStart(0);
                        break;
                    case Trailing:
                        params.setMarginEnd(0);
                        break;
                    case Fill:
                        params.setMarginStart(0);
                        params.setMarginEnd(0);
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        break;
                }
                break;
        }

        // Writing the params back also attaches params that getMarginLayoutParamsFromView created
        // fresh.
        view.setLayoutParams(params);
    }

    public void removeSubview(View view) {
        Item item = null;
        // Matches by identity. For a view that was never added nothing is removed, but the sorted
        // copy is still rebuilt.
        for (Item it : subviews) {
            if (it.view == view) {
                item = it;
                break;
            }
        }
        if (item != null) {
            subviews.remove(item);
            removeView(view);
        }

        sortItemsWithShrink();

    }


    /**
     * 按压缩优先级从小到大对子视图排序，计算宽高时先满足shrink小的视图，
     * shrink大的视图只能分到剩余空间，更容易被挤压
     */

    private void sortItemsWithShrink() {
        // Sorting a copy keeps subviews in insertion order for onLayout and for the margin
        // updates.
        shrinkSortSubviews = new ArrayList<>(subviews);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // List.sort is stable, so views with equal shrink keep their insertion order here.
            // Below N the same ascending comparison is passed to ListSorter.sort.
            shrinkSortSubviews.sort(Comparator.comparingInt(i -> i.shrink));
        } else {
            ListSorter.sort(shrinkSortSubviews, (i1, i2) -> Integer.compare(i1.shrink, i2.shrink));
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        List<Item> shrinkSortedSubviews = shrinkSortSubviews;

        // 已占用的宽高，从内边距开始，沿主轴随子视图测量累加
        int pW = padding.left + padding.right;
        int pH = padding.top + padding.bottom;

        int availableExtent = 0;
        // Positive only when this layout's own main-axis param is a fixed pixel size, because
        // MATCH_PARENT and WRAP_CONTENT are negative constants.
        int keyDimension = 0;

        int parentLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentLayoutHeight = MeasureSpec.getSize(heightMeasureSpec);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        switch (orientation) {
            case Horizontal:
                // For example, a spec size of 400 with a left and right padding of 10 each gives
                // 380.
                availableExtent = parentLayoutWidth - pW;
                keyDimension = layoutParams.width;

                break;
            case Vertical:
                availableExtent = parentLayoutHeight - pH;
                keyDimension = layoutParams.height;

                break;
        }


        // These calls change the children's layout params before the loop below measures the
        // children with them.
        if (distribution == Distribution.FillEqually) {
            calculateFillEqual(availableExtent);
        } else if (distribution == Distribution.EqualSpacing) {
            calculateEqualSpacing();
        } else if (distribution == Distribution.Fill) {
            calculateFill(availableExtent);
        }


        int layoutWidth = 0;
        int layoutHeight = 0;
        int visibleCount = 0;

        int contentExtent = 0;

        int childState = 0;
        // Children are measured in shrink order, and pW or pH already includes the siblings
        // measured before. With a width of 300 and a first child 200 wide, the next child can use
        // only 100, so views with a higher shrink get squeezed.
        for (int i = 0; i < shrinkSortedSubviews.size(); i++) {
            final View child = shrinkSortedSubviews.get(i).view;
            // A GONE child adds neither size nor gap, and does not count as a visible child for
            // the gap rule.
            if (child.getVisibility() == GONE) continue;

            visibleCount++;

            measureChildWithMargins(child, widthMeasureSpec, pW, heightMeasureSpec, pH);

            switch (orientation) {
                case Horizontal:
                    // The gap is added only from the second visible child on. layoutWidth follows
                    // pW, so it includes padding.
                    pW += child.getMeasuredWidth() + (visibleCount == 1 ? 0 : space);
                    contentExtent = contentExtent + child.getMeasuredWidth();

                    // The cross-axis size is the largest child plus padding on that axis.
                    layoutHeight = Math.max(layoutHeight, child.getMeasuredHeight() + padding.top + padding.bottom);
                    layoutWidth = pW;
                    break;

                case Vertical:
                    pH += child.getMeasuredHeight() + (visibleCount == 1 ? 0 : space);
                    contentExtent = contentExtent + child.getMeasuredHeight();
                    layoutWidth = Math.max(layoutWidth, child.getMeasuredWidth() + padding.left + padding.right);
                    layoutHeight = pH;

                    break;
            }

            // Combines measured states so a too-small flag from any child reaches this layout's
            // measured state.
            childState = combineMeasuredStates(childState, child.getMeasuredState());

        }


        if (keyDimension > 0 && availableExtent > contentExtent) {
            if (visibleCount > 1) {
                if (distribution == Distribution.EqualSpacing) {
                    // Changes the gap used by onLayout and by later passes. For example, an extent
                    // of 300, content of 200 and three visible children give (100 / 2) + 1 = 51.
                    space = (int) ((float) (availableExtent - contentExtent) / (visibleCount - 1)) + 1;
                }
            }
        }

        // 限制主轴方向的最大长度
        if (maxLength > 0 && orientation == Orientation.Horizontal) {
            layoutWidth = Math.min(layoutWidth, maxLength);
        }

        if (maxLength > 0 && orientation == Orientation.Vertical) {
            layoutHeight = Math.min(layoutHeight, maxLength);
        }

        // The height state bits are shifted into the height's place, as resolveSizeAndState
        // expects.
        setMeasuredDimension(resolveSizeAndState(layoutWidth, widthMeasureSpec, childState),
                resolveSizeAndState(layoutHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));


    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The container starts as the padded inner area of this view, in local coordinates.
        mContainerRect.left = padding.left;
        mContainerRect.top = padding.top;
        mContainerRect.right = r - l - padding.right;
        mContainerRect.bottom = b - t - padding.bottom;
        // getChildAt(i) is matched to subviews by index, which holds only while views are added
        // through addSubview.
        for (int i = 0; i < subviews.size(); i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) continue;
            int widthMea = child.getMeasuredWidth();
            int heightMea = child.getMeasuredHeight();

            int mGravity = Build.VERSION.SDK_INT >= 24 ? getGravity() : this.mGravity;
            // Places a child of its measured size inside the remaining container. The main-axis
            // gravity is always start or top, so each child takes the container's current leading
            // edge.
            Gravity.apply(mGravity, widthMea, heightMea, mContainerRect, mChildRect);
            child.layout(mChildRect.left, mChildRect.top, mChildRect.right, mChildRect.bottom);

            switch (orientation) {
                case Horizontal:
                    // The container's leading edge moves forward by this child plus the gap. The
                    // child's leading margin is not used here.
                    mContainerRect.left = mContainerRect.left + widthMea + space;
                    break;
                case Vertical:
                    mContainerRect.top = mContainerRect.top + heightMea + space;
                    break;
            }
        }
    }


    private String measureSpecString(int measureSpec) {
        // The argument must be a bare mode such as MeasureSpec.getMode returns. A full spec that
        // carries a size falls through to unknown.
        switch (measureSpec) {
            case MeasureSpec.EXACTLY:
                return "EXACTLY " + "必须符合指定的大小";
            case MeasureSpec.AT_MOST:
                return "AT_MOST " + "小于等于指定的大小";
            case MeasureSpec.UNSPECIFIED:
                return "UNSPECIFIED " + "可以任意大小";
        }
        return "unknown(" + measureSpec + ")";
    }

    /**
     * Both rects are reused on every onLayout call and hold nothing between calls.
     */
    private final Rect mContainerRect = new Rect();
    private final Rect mChildRect = new Rect();
    private Padding padding = Padding.zero;
    /**
     * Set in the constructor, then rewritten by calculateEqualSpacing and by onMeasure under
     * EqualSpacing.
     */
    private int space;

    private Distribution distribution;
    private int mGravity = 0;
    private int maxLength = 0;

    private void calculateFill(int max) {

        int totalSpace = (subviews.size() - 1) * space;
        // The room left after every gap. For example, max 200 with three views and a space of 10
        // gives 200 - 20 = 180. If the gaps alone overflow, no params change.
        int count = (int) (max - totalSpace);

        if (count < 0) {
            return;
        }

        // Views are handled in ascending shrink order. A view wider than what remains is cut to
        // the remainder, and the remainder is clamped at 0. With the 180 above and widths 100,
        // 100, 50, the views become 100, 80 and 0. A cut view gets its own size back once the
        // remainder is larger than the cut.
        for (int i = 0; i < shrinkSortSubviews.size(); i++) {
            Item item = shrinkSortSubviews.get(i);
            View view = item.view;
            ViewGroup.MarginLayoutParams p = getMarginLayoutParamsFromView(view);

            switch (orientation) {
                case Horizontal:
                    // getWidth is the size from the last layout, not the measured size. Before the
                    // first layout it is 0, so nothing is cut on that pass.
                    if (view.getWidth() > count) {
                        if (item.uncut == null) item.uncut = p.width;
                        p.width = count;
                    } else if (item.uncut != null && view.getWidth() < count) {
                        p.width = item.uncut;
                        item.uncut = null;
                    }
                    count -= view.getWidth();
                    if (count < 0) {
                        count = 0;
                    }
                    break;
                case Vertical:
                    if (view.getHeight() > count) {
                        if (item.uncut == null) item.uncut = p.height;
                        p.height = count;
                    } else if (item.uncut != null && view.getHeight() < count) {
                        p.height = item.uncut;
                        item.uncut = null;
                    }
                    count -= view.getHeight();
                    if (count < 0) {
                        count = 0;
                    }
                    break;
            }
            view.setLayoutParams(p);
        }
        // Margins are reapplied in insertion order so the gap and the zero margin of the first
        // view stay correct.
        for (int i = 0; i < subviews.size(); i++) {
            Item item = subviews.get(i);
            updateSubview(item, i);
        }
    }

    private void calculateFillEqual(int max) {
        int totalSpace = (subviews.size() - 1) * space;
        // Truncated. For example, max 310 with three views and a space of 5 gives (310 - 10) / 3 =
        // 100 for each view. With no views the loops below do not run.
        int count = (int) ((max - totalSpace) / (float) subviews.size());
        for (int i = 0; i < subviews.size(); i++) {
            View view = subviews.get(i).view;
            ViewGroup.MarginLayoutParams p = getMarginLayoutParamsFromView(view);
            switch (orientation) {
                case Horizontal:
                    p.width = count;
                    break;
                case Vertical:
                    p.height = count;
                    break;
            }
            view.setLayoutParams(p);
        }
        for (int i = 0; i < subviews.size(); i++) {
            Item item = subviews.get(i);
            updateSubview(item, i);
        }

    }

    private void calculateEqualSpacing() {
        int count = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Checks height for both orientations. With no params or a wrapped height, only the
        // margins are reapplied with the current gap.
        if ((layoutParams == null || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            for (int i = 0; i < subviews.size(); i++) {
                Item item = subviews.get(i);
                updateSubview(item, i);
            }
            return;
        }

        for (int i = 0; i < subviews.size(); i++) {
            View view = subviews.get(i).view;
            switch (orientation) {
                case Horizontal:
                    // Adds the last laid-out sizes of every view, including GONE ones.
                    count += view.getWidth();
                    break;
                case Vertical:
                    count += view.getHeight();
                    break;
            }
        }
        switch (orientation) {
            case Horizontal:
                if (getWidth() > count) {
                    if (subviews.size() > 1) {
                        // Truncated. For example, a width of 300 and children of 60, 60 and 60
                        // give (300 - 180) / 2 = 60.
                        count = (int) ((getWidth() - count) / (float) (subviews.size() - 1));
                    } else {
                        count = 0;
                    }
                } else {
                    count = 0;
                }
                break;
            case Vertical:
                if (getHeight() > count) {
                    if (subviews.size() > 1) {

                        count = (int) ((getHeight() - count) / (float) (subviews.size() - 1));
                    } else {
                        count = 0;
                    }
                } else {
                    count = 0;
                }
                break;
        }
        // A single view or content that fills the layout makes the gap 0.
        space = count;
        for (int i = 0; i < subviews.size(); i++) {
            Item item = subviews.get(i);
            updateSubview(item, i);
        }
    }

    private ViewGroup.MarginLayoutParams getMarginLayoutParamsFromView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no params gets wrap-content margin params. Those are attached only when the
        // caller sets them on the view.
        if (params == null) {
            // 如果视图没有布局参数，则创建一个默认的MarginLayoutParams
            params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        ViewGroup.MarginLayoutParams p;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            // 如果布局参数已是MarginLayoutParams，则直接使用
            p = (ViewGroup.MarginLayoutParams) params;
        } else {
            // 否则基于原布局参数创建新的MarginLayoutParams
            p = new ViewGroup.MarginLayoutParams(params);
        }
        return p;
    }
}
