/*
 * Builds a swipe-up prompt: a strip pinned to the bottom holds a translucent panel with an arched
 * top, four stacked up-arrows and a hand image, and two caption lines sit above the bottom edge.
 * The constructor lays every piece out, with the arrows and the hand fully transparent. start()
 * runs three endlessly repeating ValueAnimators that bob the panel, cycle the arrow alphas and
 * slide the hand upward. It keeps them in a shared list that end() stops and empties. The panel's
 * margins are offset by fluctuationRange at construction, so the bobbing animation has room to
 * lift it by that amount and drop it back.
 */
package com.raldador.templatesdk.re.element;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.renderer.Component;
import com.raldador.templatesdk.re.renderer.InteractionRenderer;

import java.util.ArrayList;
import java.util.List;

public class InteractionSwipeView extends InteractionView {

    private final DrawerView drawerView;

    /**
     * Index 0 is the topmost arrow and index 3 the lowest; the arrow animation addresses them by
     * these positions.
     */
    private final List<ImageView> arrows = new ArrayList<>();
    private ImageView handImageView;

    /**
     * Filled by start() and emptied by end(), so end() only stops animators started since the last
     * end().
     */
    private final List<Animator> animators = new ArrayList<>();

    /**
     * Used directly as pixel margins and as the end value of two animators, with no dp conversion.
     */
    private int fluctuationRange = 30;// 波动距离
    private int fluctuationDuration = 800;// 波动时长

    private int arrowsDuration = 1000;

    private int handDuration = 1500;

    private Component.Swipe swipe;

    /**
     * Fraction of the image height given to the bottom strip.
     */
    private float heightRatio = 0.9f;// 高度占图

    private RelativeLayout ctaLayout;

    public InteractionSwipeView(Context context, InteractionRenderer.InteractionConfig conf) {
        super(context, conf);

        // Values from the swipe config replace the field defaults only when a swipe config is
        // present.
        this.swipe = conf.getSwipe();
        if (this.swipe != null) {
            this.fluctuationRange = swipe.fluctuationRange;
            this.fluctuationDuration = swipe.fluctuationDuration;
            this.arrowsDuration = swipe.arrowDuration;
            this.handDuration = swipe.handDuration;
            this.heightRatio = swipe.getHeightRatio();
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Without a configured height, the screen width stands in for the image height and the
        // ratio is forced back to 0.9. For example, a 1080 px wide screen gives a 972 px strip.
        int imgHeight = metrics.widthPixels;
        if (conf.rect.size().height > 0) {
            imgHeight = DpUtils.dpToPx(context, (conf.rect.size().height));
        }else {
            heightRatio = 0.9f;
        }

        // The cast truncates. A configured height converted to 900 px with ratio 0.55 gives 495.
        int height = (int) (imgHeight * heightRatio);

        ctaLayout = new RelativeLayout(context);
        LayoutParams ctaLayoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        // Bottom gravity keeps the strip at the bottom of this FrameLayout whatever the view's
        // total height.
        ctaLayoutParams.gravity = Gravity.BOTTOM;
        ctaLayout.setLayoutParams(ctaLayoutParams);
        this.addView(ctaLayout);


        drawerView = new DrawerView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 初始位置是向下偏移了fluctuationRange，为了在动画时可以向上晃动（上下合起来是两个FluctuationRange的波峰）
        params.bottomMargin = -fluctuationRange;
        params.topMargin = fluctuationRange;// 向下后的值
        ctaLayout.addView(drawerView, params);


        FrameLayout gestureLayout = new FrameLayout(context);
        gestureLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams gestureParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These 160 are raw pixels, not converted through DpUtils.
        gestureParams.setMargins(0, 160, 0, 0);
        gestureParams.addRule(RelativeLayout.ALIGN_TOP, drawerView.getId());
        ctaLayout.addView(gestureLayout, gestureParams);

        // Four arrows spaced 20 dp apart, each 28 by 20 dp. They start at alpha 0 and stay hidden
        // until the arrow animator runs.
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setAlpha(0.0f);
            imageView.setImageResource(context.getResources().getIdentifier("nmadssp_up_arrow", "drawable", context.getPackageName()));
            LayoutParams arrowsLP = new LayoutParams(DpUtils.dpToPx(getContext(), 28), DpUtils.dpToPx(getContext(), 20));
            arrowsLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            arrowsLP.topMargin = DpUtils.dpToPx(getContext(), i *20);
            imageView.setLayoutParams(arrowsLP);
            gestureLayout.addView(imageView);
            arrows.add(imageView);
        }

        handImageView = new ImageView(context);
        handImageView.setAlpha(0.0f);
        // The drawable is found by name at runtime in the host app's package, not through a
        // compile-time R reference.
        handImageView.setImageResource(context.getResources().getIdentifier("nmadssp_hands_swipe", "drawable", context.getPackageName()));
        LayoutParams handLP = new LayoutParams(DpUtils.dpToPx(getContext(), 40), DpUtils.dpToPx(getContext(), 32));
        handLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The hand starts 75 dp down and 20 dp right of centre. The hand animator moves this top
        // margin from 75 dp toward 0.
        handLP.topMargin = DpUtils.dpToPx(getContext(), 75);
        handLP.leftMargin = DpUtils.dpToPx(getContext(), 20);
        handImageView.setLayoutParams(handLP);
        gestureLayout.addView(handImageView);


        // Both captions hang from the bottom of the whole view, the first 107 dp and the second 87
        // dp up, so the first sits 20 dp above the second.
        TextView contentView = new TextView(context);
        contentView.setText(conf.getContent());
        ThemeColor textColor = conf.getTextColor();
        if (textColor != null) {
            contentView.setTextColor(textColor.resolveColor());
        }
        contentView.setTextSize(conf.getTextSize());
        contentView.setGravity(Gravity.CENTER);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        contentParams.bottomMargin = DpUtils.dpToPx(getContext(), 107);
        contentView.setLayoutParams(contentParams);
        this.addView(contentView);

        TextView content2View = new TextView(context);
        content2View.setText(conf.getContent2());
        ThemeColor textColor2 = conf.getTextColor2();
        if (textColor2 != null) {
            content2View.setTextColor(textColor2.resolveColor());
        }
        content2View.setTextSize(conf.getTextSize2());
        content2View.setGravity(Gravity.CENTER);
        LayoutParams content2Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        content2Params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        content2Params.bottomMargin = DpUtils.dpToPx(getContext(), 87);
        content2View.setLayoutParams(content2Params);
        this.addView(content2View);
    }

    /**
     * Returns the bottom strip only, not the captions or the whole view.
     */
    public View getCtaView() {
        return ctaLayout;
    }

    @Override
    public void start() {
        // The value runs 0 to range and back. topMargin = range - v and bottomMargin = v - range,
        // so at v = 0 the panel sits range px low, and at v = range both margins are 0. With range
        // 30 and v = 10 the margins are 20 and -20. setLayoutParams on each frame forces the
        // relayout.
        ValueAnimator fluctuationAnim = ValueAnimator.ofInt(0, fluctuationRange);
        fluctuationAnim.setDuration(fluctuationDuration);
        fluctuationAnim.setRepeatMode(ValueAnimator.REVERSE);
        fluctuationAnim.setRepeatCount(ValueAnimator.INFINITE);
        fluctuationAnim.addUpdateListener(animation -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawerView.getLayoutParams();
            params.topMargin = fluctuationRange - (int) animation.getAnimatedValue();
            params.bottomMargin = -fluctuationRange + (int) animation.getAnimatedValue();
            drawerView.setLayoutParams(params);
        });
        fluctuationAnim.start();

        // The arrow phase reuses fluctuationRange as its value span, and the step logic below
        // works in blocks of 15. With the default 30, one cycle covers one even and one odd block.
        // Like the hand, it waits one arrowsDuration before starting.
        ValueAnimator arrowsAnim = ValueAnimator.ofInt(0, fluctuationRange);
        arrowsAnim.setDuration(arrowsDuration);
        arrowsAnim.setRepeatMode(ValueAnimator.RESTART);
        arrowsAnim.setRepeatCount(ValueAnimator.INFINITE);
        arrowsAnim.setStartDelay(arrowsDuration);
        arrowsAnim.addUpdateListener(animation -> {

            int value = (int) animation.getAnimatedValue();

            // An even block (values 0 to 14) selects arrows 1 to 3 and blanks arrow 0. An odd
            // block (15 to 29) selects arrows 0 to 2 and blanks arrow 3. index + 2 is therefore at
            // most 3.
            int index = (value / 15) % 2 == 0 ? 1 : 0;

            // Splits each 15-value block into three 5-value steps, 0, 1 and 2. For example, value
            // 22 is in odd block 1 with n = 7 / 5 = 1, so arrow 2 gets 0.3, arrow 1 gets 0.6,
            // arrow 0 gets 1 and arrow 3 gets 0.
            int n = (value % 15) / 5;

            if ((value / 15) % 2 == 0) {
                arrows.get(0).setAlpha(0f);
            }else {
                arrows.get(3).setAlpha(0f);
            }

           if (n == 0) {
               arrows.get(index + 2).setAlpha(0.3f);
               arrows.get(index + 1).setAlpha(0.6f);
               arrows.get(index).setAlpha(0f);
            }else if (n == 1) {
               arrows.get(index + 2).setAlpha(0.3f);
               arrows.get(index + 1).setAlpha(0.6f);
               arrows.get(index).setAlpha(1f);
           }else {
               arrows.get(index + 2).setAlpha(0f);
               arrows.get(index + 1).setAlpha(0.6f);
               arrows.get(index).setAlpha(1f);
           }

        });
        arrowsAnim.start();

        // The hand's alpha is forced to 1 on every frame because it starts at 0. It therefore only
        // appears once the start delay has passed.
        ValueAnimator handAnim = ValueAnimator.ofInt(0, 75);
        handAnim.setDuration(this.handDuration);
        handAnim.setRepeatMode(ValueAnimator.RESTART);
        handAnim.setRepeatCount(ValueAnimator.INFINITE);
        handAnim.setStartDelay(arrowsDuration);
        handAnim.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            handImageView.setAlpha(1f);
            LayoutParams handParams = (LayoutParams) handImageView.getLayoutParams();
            handParams.topMargin = DpUtils.dpToPx(getContext(), 75 - value);
            handImageView.setLayoutParams(handParams);

        });
        handAnim.start();

        // Recorded so end() can stop all three.
        animators.add(fluctuationAnim);
        animators.add(arrowsAnim);
        animators.add(handAnim);
    }

    @Override
    public void end() {
        for (Animator anim : animators) {
            anim.end();
        }
        // Clearing lets a later start() record a fresh set.
        animators.clear();
    }

    /**
     * Paints the strip's panel: a translucent dark fill outlined by a 2 dp white stroke. The
     * constructor calls init() so the paints exist before the first draw.
     */
    class DrawerView extends View {
        Paint paintFill;
        Paint paintStroke;

        public DrawerView(Context context) {
            super(context);
            init();
        }

        public DrawerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public DrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintFill.setColor(Color.parseColor("#53000000"));
            paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintStroke.setColor(Color.WHITE);
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setStrokeWidth(DpUtils.dpToPx(getContext(), 2));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // 绘制顶部为弧线的区域

            int width = getWidth();
            int height = getHeight();

            // The arch's ends sit at 10% of the width. With width 1000 they are at y = 100. The
            // control point at -y puts the curve's midpoint at 0.25·y + 0.5·(-y) + 0.25·y = 0, so
            // the apex touches the top edge.
            float y = (float) (width * 0.1);

            Path path = new Path();
            // The sides start 2 px outside the view, so their stroke is clipped and the white
            // outline shows along the arch.
            path.moveTo(-2, height);
            path.lineTo(-2, y);
            path.quadTo(width / 2, -y, width + 2, y);
            path.lineTo(width + 2, height);
            path.close();

            // The fill goes first so the stroke is drawn over its edge.
            canvas.drawPath(path, paintFill);

            canvas.drawPath(path, paintStroke);

        }
    }

    /**
     * This is null when the config had no swipe settings.
     */
    public Component.Swipe getSwipe() {
        return this.swipe;
    }
}
