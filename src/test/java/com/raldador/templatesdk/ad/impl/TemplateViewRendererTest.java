/*
 * Renders one JSON template through RenderSDK's view renderer at 320 by 480 dp on an xhdpi screen,
 * where one dp is two pixels, and checks the resulting views, sizes, click reports, time actions
 * and cleanup. setUp serves element files the way the SDK does, so the tag component pulls in
 * template_tag.json with its __TAG__ macro filled from the render call. renderOnScreen puts the
 * root in the activity before attaching the action listener, and show time starts when the window
 * gains focus. The last tests cover the HTML renderer and a render that fails on an unknown
 * component type.
 */
package com.raldador.templatesdk.ad.impl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldador.templatesdk.ad.api.BaseActionInterface;
import com.raldador.templatesdk.ad.api.BaseAdViewHolder;
import com.raldador.templatesdk.ad.api.RenderException;
import com.raldador.templatesdk.ad.api.RenderSDK;
import com.raldador.templatesdk.re.core.AppContextHolder;
import com.raldador.templatesdk.re.core.RenderFailedException;
import com.raldador.templatesdk.re.core.RenderRequest;
import com.raldador.templatesdk.re.core.RenderType;
import com.raldador.templatesdk.re.element.AdLogoView;
import com.raldador.templatesdk.re.element.InteractionShakeView;
import com.raldador.templatesdk.re.element.NormalCallToActionButton;
import com.raldador.templatesdk.re.element.SixElementsTextView;
import com.raldador.templatesdk.re.element.VideoView;
import com.raldador.templatesdk.re.element.YTNELinearLayout;
import com.seldenix.ssp.ad.webview.HtmlComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TemplateViewRendererTest {
    /**
     * Uses every component kind once. The info container holds the title and the tag element, and
     * the time action hides close after 1000 ms of show time.
     */
    static final String TEMPLATE = """
            {"version": "1.1.0",
             "template": {"id": "root", "type": "adContainer", "align": {"left": 0, "right": 0, "top": 0, "bottom": 0}, "background": "#FFFFFF",
              "components": [
               {"id": "mainImage", "type": "mainImage", "point": {"x": 0, "y": 0}, "size": {"width": 320, "height": 180},
                "localImageName": "default_app_icon", "scaleType": "aspectFill"},
               {"id": "video", "type": "video", "point": {"x": 0, "y": 0}, "size": {"width": 320, "height": 180},
                "content": "/sdcard/ad.mp4", "interactionSet": {"soundControl": true, "progress": true, "timeText": true}},
               {"id": "info", "type": "linearContainer", "orientation": "vertical", "point": {"x": 12, "y": 190},
                "size": {"width": 296, "height": 48}, "components": [
                 {"id": "title", "type": "title", "size": {"width": 296, "height": 24}, "content": "Summer sale", "textSize": 16},
                 {"id": "tag", "element": "tag"}]},
               {"id": "cta", "type": "cta", "style": "splash_0", "clickable": 1, "point": {"x": 12, "y": 250},
                "size": {"width": 296, "height": 40}, "content": "Open", "background": "#255AE1", "textColor": "#FFFFFF"},
               {"id": "close", "type": "close", "style": "close_icon", "clickable": 1, "align": {"top": 8, "right": 8},
                "size": {"width": 24, "height": 24}},
               {"id": "six", "type": "sixElements", "point": {"x": 12, "y": 300}, "size": {"width": 296, "height": 20},
                "textSize": 10, "content": {"name": "Demo", "author": "Dev", "version": "1.0"}},
               {"id": "shake", "type": "interaction", "style": "style0", "point": {"x": 110, "y": 330},
                "size": {"width": 100, "height": 100}, "content": "Shake", "shake": {"shakeDegrees": 20}},
               {"id": "adLogo", "element": "ad_logo", "align": {"left": 8, "bottom": 8}}]},
             "timeActions": [{"type": "visibility", "target": "close", "beginTime": 1000, "value": 0}]}
            """;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        RenderSDK.setSdk(app);
        RenderSDK.setShowTimeUpdateTimeInterval(100);
        // the way the SDK's TemplateManager serves element files: by name, with the render's macros filled in
        RenderSDK.setTemplateFileSource((name, macros) -> name.equals("template_tag.json")
                ? "{\"template\": {\"type\": \"desc\", \"size\": {\"width\": 296, \"height\": 20}, \"content\": \"__TAG__\"}}"
                        .replace("__TAG__", macros.get("__TAG__"))
                : null);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private BaseAdViewHolder render(String template) throws RenderException {
        // The 320 and 480 are dp, so at xhdpi the root is 640 px wide.
        return RenderSDK.getViewRenderer().render(template, activity, 320, 480,
                Collections.singletonMap("__TAG__", "Free shipping"));
    }

    /** Renders TEMPLATE as the screen's content, with this action listener, as the SDK shows an ad. */
    private BaseAdViewHolder renderOnScreen(BaseActionInterface listener) throws RenderException {
        BaseAdViewHolder holder = render(TEMPLATE);
        activity.setContentView(holder.getRootView());
        holder.setActionListener(true, activity, listener);
        return holder;
    }

    @Test
    public void rendersEveryComponentAtItsDpSize() throws Exception {
        BaseAdViewHolder holder = render(TEMPLATE);
        ViewGroup root = (ViewGroup) holder.getRootView();
        assertEquals(640, root.getLayoutParams().width);

        // aspectFill maps to CENTER_CROP, and the local image supplies a drawable as soon as the
        // render returns.
        assertEquals(ImageView.ScaleType.CENTER_CROP, holder.getMainImageView().getScaleType());
        assertNotNull(holder.getMainImageView().getDrawable());
        assertTrue(holder.getVideoView() instanceof VideoView);
        assertNotNull(holder.getVideoView().getVideoController());
        assertTrue(holder.getViewById("info") instanceof YTNELinearLayout);
        assertEquals("Summer sale", holder.getTitleTextView().getText().toString());
        // 24 dp doubled; the 40 dp button below likewise gives 80.
        assertEquals(48, holder.getTitleTextView().getLayoutParams().height);
        assertEquals("Free shipping", holder.getDescTextView().getText().toString());
        assertTrue(holder.getCallToActionView() instanceof NormalCallToActionButton);
        assertEquals(80, holder.getCallToActionView().getLayoutParams().height);
        ViewGroup.MarginLayoutParams close = (ViewGroup.MarginLayoutParams) holder.getCloseView().getLayoutParams();
        // Right alignment becomes a left margin: 640 minus the 48 px button minus the 16 px right
        // margin is 576. The 8 dp top margin is 16 px.
        assertEquals(576, close.leftMargin);
        assertEquals(16, close.topMargin);
        assertTrue(holder.getSixElementView() instanceof SixElementsTextView);
        String six = ((TextView) holder.getSixElementView()).getText().toString();
        assertTrue(six.contains("Demo"));
        // without prefixes of its own, the privacy link (before the permission link) reads 隐私协议
        assertTrue(six, six.indexOf("隐私协议") >= 0 && six.indexOf("隐私协议") < six.indexOf("权限列表"));
        assertTrue(holder.getInteractionView() instanceof InteractionShakeView);

        AdLogoView logo = holder.getAdLogo();
        assertEquals("广告", logo.getAdTagTextView().getText().toString());
        assertSame(logo, logo.getAdTagTextView().getParent());
        // The root is 480 dp, or 960 px, tall. A top margin of 912 leaves the 16 px bottom margin
        // and 32 px for the logo itself.
        assertEquals(912, ((ViewGroup.MarginLayoutParams) logo.getLayoutParams()).topMargin);
    }

    @Test
    public void reportsClicksAndRunsTimeActionsWhileShown() throws Exception {
        List<String> events = new ArrayList<>();
        // Each action arrives as type, target and a touchType extra joined with colons; lifecycle
        // events carry no touchType, hence the trailing colon.
        BaseAdViewHolder holder = renderOnScreen((type, target, extras) ->
                events.add(type + ":" + target + ":" + extras.getString("touchType", "")));
        controller.windowFocusChanged(true);

        View cta = holder.getCallToActionView();
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 px inside the button make one tap, reported as a touch_click on cta.
        cta.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cta.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(events.toString(), events.contains("click:cta:touch_click"));

        View closeView = holder.getCloseView();
        assertEquals(View.VISIBLE, closeView.getVisibility());
        // Steps 100 ms of fake looper time with 20 ms real sleeps until close hides, which the
        // time action does at 1000 ms of show time; 5 s is the real-time limit.
        long deadline = System.currentTimeMillis() + 5000;
        while (closeView.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.INVISIBLE, closeView.getVisibility());
        assertTrue(events.toString(), events.contains("lifecycle:showTimeDidChange:"));
        assertTrue(events.toString(), events.contains("lifecycle:showStatusDidChange:"));
    }

    @Test
    public void aTapAwayFromTheScreenCornerClicksTheTappedComponent() throws Exception {
        BaseAdViewHolder holder = renderOnScreen((type, target, extras) -> { });
        shadowOf(getMainLooper()).idle();
        View cta = holder.getCallToActionView();
        List<View> clicked = new ArrayList<>();
        // Replacing the click listener lets the test count the clicks directly.
        cta.setOnClickListener(clicked::add);

        int[] at = new int[2];
        cta.getLocationOnScreen(at);
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // The tap goes through the whole window at the button's screen position plus 10 px, and
        // must reach the button exactly once.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        assertEquals(Collections.singletonList(cta), clicked);
    }

    @Test
    public void destroyingAShownRenderEndsItsShowTimerThread() throws Exception {
        BaseAdViewHolder holder = renderOnScreen((type, target, extras) -> { });
        // Threads that exist before focus are excluded, so those that appear after focus are taken
        // to be the show timer's. Destroy must end each of them within 3 s.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        controller.windowFocusChanged(true);
        List<Thread> started = new ArrayList<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        assertFalse(started.isEmpty());

        holder.destroy();
        for (Thread thread : started) {
            thread.join(3000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    @Test
    public void htmlRendersThroughItsRenderTypeOnlyWithAContext() {
        RenderRequest request = new RenderRequest();
        request.template = "<html><body>ad</body></html>";
        // With no context in the holder, the HTML renderer throws. With a weak reference to the
        // activity, it renders and returns null.
        assertThrows(RenderFailedException.class, () -> RenderType.HTML.factory.getRenderer(new AppContextHolder()).render(request));
        AppContextHolder contextHolder = new AppContextHolder();
        contextHolder.context = new WeakReference<>(activity);
        assertNull(RenderType.HTML.factory.getRenderer(contextHolder).render(request));
    }

    @Test
    public void htmlMarkupWithHashAndPercentReachesTheWebViewAsIs() {
        String markup = "<html><body style=\"color:#FF0000\"><a href=\"#top\">100% off</a></body></html>";
        HtmlComponent component = new HtmlComponent(new AppContextHolder());
        WebView webView = (WebView) component.createContainer(activity);
        component.renderTemplate(activity, webView, markup, new RenderRequest());
        // Markup containing # and % must reach loadDataWithBaseURL unchanged and as text/html,
        // since loadData would need those characters percent-encoded.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertNotNull("markup loaded as a URL", loaded);
        assertEquals(markup, loaded.data);
        assertEquals("text/html", loaded.mimeType);
    }

    @Test
    public void anUnknownComponentTypeFailsTheRender() {
        // Swapping sixElements for an unknown type must fail the whole render with code 1,
        // wrapping a RenderFailedException.
        String template = TEMPLATE.replace("\"type\": \"sixElements\"", "\"type\": \"carousel\"");
        try {
            render(template);
            fail();
        } catch (RenderException e) {
            assertEquals(1, e.code);
            assertTrue(e.getCause() instanceof RenderFailedException);
        }
    }
}
