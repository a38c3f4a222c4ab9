/*
 * Takes the ad registered under the uuid extra from AdRegistry; with none it closes at once.
 * Showing waits until the container has a size, because createView needs its width and height in
 * dp. A null viewHolder afterwards is a render failure, reported to lifecycleListener with code
 * 8194, and closes the page.
 */
package com.seldenix.ssp.ad.core.impl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.utils.ListenerRegistry;
import com.raldador.templatesdk.re.layout.DpUtils;

/**
 * 全屏广告页：按 uuid 找到广告，在全屏容器中渲染并展示。返回键交给广告处理，广告发出 "ActivityDes" 时关闭。
 */
public class AdActivity extends Activity {
    private BaseAdImpl ad;
    // ListenerRegistry holds listeners weakly, so the activity keeps its own reference.
    private final ListenerRegistry.EventListener finishListener = this::finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        ad = AdRegistry.getInstance().take(getIntent().getStringExtra("uuid"));
        if (ad == null) {
            finish();
            return;
        }
        ListenerRegistry.getInstance().addListener("ActivityDes", finishListener);
        Runnable show = () -> {
            // Container sizes are in pixels and are converted to dp before createView.
            ad.createView(this, DpUtils.pxToDp(this, container.getWidth()), DpUtils.pxToDp(this, container.getHeight()));
            if (ad.viewHolder == null) {
                if (ad.baseAd.lifecycleListener != null) {
                    ad.baseAd.lifecycleListener.onShowError(8194, "渲染失败。");
                }
                finish();
                return;
            }
            ad.waitForMaterialThenShow(container, this);
        };
        // 容器尚未完成布局时等布局后再创建视图
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            show.run();
        } else {
            // post queues the show until after the pending layout pass, when the container's size
            // is known.
            container.post(show);
        }
    }

    @Override
    public void onBackPressed() {
        // 返回键交给广告处理
        if (ad != null && ad.baseAd.adEventListener != null) {
            // When the back press is forwarded, the default back handling is skipped, so the page
            // stays open unless the ad closes it.
            ad.baseAd.adEventListener.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removed here to match the add in onCreate; it also runs when onCreate returned early
        // without adding it.
        ListenerRegistry.getInstance().removeListener("ActivityDes", finishListener);
        super.onDestroy();
    }
}
