/*
 * Adapts a loaded BaseAd into a splash ad. It registers itself as the ad's lifecycle listener, so
 * click, show, progress, skip and material-error events arrive in the callbacks here and are
 * passed on to one InteractionListener. Showing first checks the container, the material flag and
 * the render status. It builds the view at the container's converted size when the ad is not yet
 * WILL_SHOW, then hands off to waitForMaterialThenShow. The click, hide and resume callbacks share
 * clickTime, showTime and deepLinkPending to decide whether a click-through ends the splash.
 * Timeouts, close requests and the resume rule end the splash through closeSplash, while a skip
 * reports and destroys on its own and notifies onAdSkip instead of onAdTimeOver.
 */
package com.seldenix.ssp.ad.core.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.api.n.SASplashAd;
import com.seldenix.ssp.ad.core.base.AdActionListener;
import com.seldenix.ssp.ad.core.base.AdViewBinder;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.AdLdpType;
import com.seldenix.ssp.ad.core.base.type.AdStatus;
import com.seldenix.ssp.ad.core.base.type.AdType;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.monitor.AdMonitorEnum;
import com.seldenix.ssp.ad.core.monitor.MonitorReporter;
import com.seldenix.ssp.ad.core.monitor.MonitorUrlTask;
import com.seldenix.ssp.ad.utils.Logger;
import com.raldador.templatesdk.re.layout.DpUtils;

/**
 * 开屏广告实现类，负责开屏广告的展示、点击跟随、跳过与关闭处理
 *
 * @see BaseAdImpl
 */
public final class SplashAdImpl extends BaseAdImpl implements SASplashAd, AdActionListener {
  /** 日志标签 */
  private String tag = "SplashAd";
  /** 点击或隐藏时间戳 */
  private long clickTime = 0;
  /** 已展示时长(毫秒) */
  private long showTime = 0;
  /** 超时时间(毫秒) */
  private final long TIMEOUT_MS = 5 * 1000;
  /** 素材加载失败标志 */
  private boolean materialFailed = false;
  /** 是否已点击跳转 */
  private boolean deepLinkPending = false;
  /** 广告交互回调监听器 */
  private SASplashAd.InteractionListener interactionListener;

  /**
   * 构造函数
   *
   * @param baseAd  基础广告对象
   * @param scene   广告场景
   */
  public SplashAdImpl(BaseAd baseAd, SAScene scene) {
    super(baseAd, scene);

    // Assigning here routes the ad's lifecycle events to this object, and any later assignment on
    // the same BaseAd takes them over.
    baseAd.lifecycleListener = this;
  }

  /**
   * 设置广告交互回调监听器
   *
   * @param interactionListener 交互回调监听器
   */
  @Override
  public final void setSplashAdInteractionListener(SASplashAd.InteractionListener interactionListener) {
    this.interactionListener = interactionListener;
  }

  /**
   * 在指定容器中展示开屏广告
   *
   * @param container 广告展示容器
   */
  @Override
  public final void showSplashAdInContainer(ViewGroup container) {
    waitForMaterialThenShow(container, null);
  }

  /**
   * 在指定容器中展示开屏广告
   *
   * <p>广告视图尚未创建时，按容器尺寸创建视图后再展示。</p>
   *
   * @param container 广告展示容器
   * @param context 展示所在的 Activity
   */
  @Override
  public final void showSplashAdInContainer(ViewGroup container, Activity context) {
    // The show is reported before any check, so a call that then fails produces a show report
    // followed by a show-failure report.
    baseAd.reportShow();
    if (container == null) {
      this.onShowError(0, "container is null!");
      return;
    }
    if (materialFailed) {
      this.onShowError(SDKConstants.ERROR_LOAD_MATERIAL, "素材加载失败");
      return;
    }

    // RENDER_FAIL is rejected here; WILL_SHOW is treated as an already built view and shown
    // directly, and every other status builds the view first.
    if (baseAd.status == AdStatus.RENDER_FAIL) {
      this.onShowError(8198, "渲染失败，请检查网络状态。");
      return;
    }
    if (baseAd.status != AdStatus.WILL_SHOW) {
      Runnable showInContainer = () -> {
        // The container's pixel width and height go through DpUtils.pxToDp, so createView receives
        // the measured container size in converted units rather than raw pixels.
        createView(container.getContext(), DpUtils.pxToDp(container.getContext(), container.getWidth()), DpUtils.pxToDp(container.getContext(), container.getHeight()));
        // A null viewHolder after createView means the view could not be built, so showing stops
        // with error 8194.
        if (viewHolder == null) {
          this.onShowError(8194, "渲染失败。");
          return;
        }
        waitForMaterialThenShow(container, context);
      };
      // 容器尚未完成布局时等布局后再创建视图
      if (container.getWidth() > 0 && container.getHeight() > 0) {
        showInContainer.run();
      } else {
        // post runs the Runnable later on the container's UI thread queue, after pending layout,
        // where the width and height are read again.
        container.post(showInContainer);
      }
    } else {
      waitForMaterialThenShow(container, context);
    }
  }

  /**
   * 处理广告展示过程中的错误回调
   *
   * @param errorCode 错误码，用于标识具体的错误类型
   * @param errorMessage 错误信息描述，提供详细的错误说明
   */
  @Override
  public final void onShowError(int errorCode, String errorMessage) {
    // The failure is always reported to the ad, even when no listener is set or the code is 8201.
    baseAd.reportShowFailure(errorCode, errorMessage);
    if (interactionListener != null) {
      // 曝光后素材加载失败，不回调给监听器
      if (errorCode == 8201) {
        Logger.logDebug(tag, "曝光后素材加载失败: " + errorCode);
        return;
      }
      interactionListener.onShowFailure(errorCode, errorMessage);
    }
  }

  /**
   * 销毁广告资源
   * <p>清理广告视图和关联数据</p>
   *
   * @see AdViewBinder#destroyHolder
   * @see BaseAd#destroy()
   */
  @Override
  public final void destroy() {
    AdViewBinder.destroyHolder(viewHolder);
    baseAd.destroy();
  }

  /**
   * 处理广告点击，通知监听器并记录点击时间
   */
  @Override
  public final void onAdClicked() {
    if (interactionListener != null) {
      interactionListener.onAdClick();
    }
    // A nonzero clickTime is what makes the next onAdResume apply the click-follow rule.
    clickTime = System.currentTimeMillis();
  }

  /**
   * 记录点击时间
   */
  @Override
  public final void onAdLeave() {
    clickTime = System.currentTimeMillis();
  }

  /**
   * 关闭开屏广告
   */
  @Override
  public final void onCloseRequested() {
    closeSplash();
  }

  /**
   * 处理广告曝光
   *
   * <p>当广告状态为等待显示时，将其转换为显示状态并通知监听器</p>
   */
  @Override
  public final void onAdShown() {
    // Only the WILL_SHOW to SHOWING transition notifies, so repeated exposure events after that
    // are ignored.
    if (baseAd.status == AdStatus.WILL_SHOW) {
      baseAd.status = AdStatus.SHOWING;
      if (interactionListener != null) {
        interactionListener.onAdShow();
      }
    }
  }

  /**
   * 点击或隐藏后广告重新显示时的处理
   *
   * <p>根据 splashClickFollow 判断是否关闭开屏：</p>
   * <ul>
   *     <li>0：剩余展示时长已过时关闭</li>
   *     <li>2：直接关闭</li>
   * </ul>
   */
  @Override
  public final void onAdResume() {
    Logger.logInfo("SplashAd", "onAdShow: " + baseAd.adData.getSplashClickFollow());
    // 点击或隐藏过
    if (clickTime > 0) {
      Logger.logInfo("SplashAd", "onAdClick follow clickOrHideTime:" + clickTime + " showTime:" + showTime + " splashClickFollow:" + baseAd.adData.getSplashClickFollow());
      if (baseAd.adData.getSplashClickFollow() == 0) {
        // 0 - 剩余展示时长已过则关闭开屏
        if (System.currentTimeMillis() - clickTime >= TIMEOUT_MS - showTime) {
          closeSplash();
        }
      } else if (baseAd.adData.getSplashClickFollow() == 2) {
        // 2 - 直接关闭开屏
        closeSplash();
      }

      // Resetting both means a later resume without a new click or hide does nothing, and
      // hideViewAfterJump stops hiding.
      deepLinkPending = false;
      clickTime = 0;
    }
  }

  /**
   * 广告被隐藏时记录时间，并按需隐藏广告视图
   */
  @Override
  public final void onAdHide() {
    clickTime = System.currentTimeMillis();
    // The view is hidden only when follow is 2 and a deep link was opened; otherwise only the
    // timestamp is recorded.
    hideViewAfterJump();
  }

  /**
   * 处理广告跳过
   *
   * <p>开屏广告上报跳过事件，随后关闭广告并通知监听器</p>
   */
  @Override
  public final void onAdSkip() {
    // Non-splash ad types skip the skip log and monitor report, but they are still closed,
    // destroyed and reported to the listener.
    if (baseAd.adType != AdType.SPLASH) {
      Logger.logInfo("BaseAd", "reportAdSkip: adType is not SPLASH");
    } else {
      SDKLogRecord record = new SDKLogRecord(SDKLogStage.YTAdAdSkipAdStage, baseAd.adRequestId, baseAd.buildAdParams(), baseAd.buildExtraParams(), null);
      SDKLogReporter.getInstance().push(record);
      MonitorReporter.getInstance().report(AdMonitorEnum.LE_VIDEO_SKIP, baseAd.monitorUrls, null,
          new MonitorUrlTask.TrackInfo(baseAd.adRequestId, baseAd.buildAdParams(), baseAd.buildExtraParams()));
    }
    // This path has no DESTROYED check, unlike closeSplash.
    this.baseAd.reportClosed();
    destroy();

    if (this.interactionListener != null) {
      interactionListener.onAdSkip();
    }
  }

  /**
   * 更新已展示时长，达到超时时间则关闭开屏
   *
   * @param showTime 已展示时长(毫秒)
   */
  @Override
  public final void onPlayProgress(long showTime) {
    // The stored value feeds onAdResume's remaining-time check, and reaching 5000 ms closes the
    // splash.
    this.showTime = showTime;
    if (showTime >= TIMEOUT_MS) {
      closeSplash();
    }
  }

  /**
   * 标记素材加载失败
   */
  @Override
  public final void onMaterialError(int errorCode, String errorDescribe) {
    // The error code and description are dropped, and the listener is not told. The next
    // showSplashAdInContainer call then fails with ERROR_LOAD_MATERIAL.
    materialFailed = true;
  }

  /**
   * 标记已点击跳转，深度链接时隐藏广告视图
   */
  @Override
  public final void onDeepLinkOpened() {
    deepLinkPending = true;
    // For other landing types the flag is set but the view stays visible until onAdHide runs with
    // follow 2.
    if (baseAd.ldpType == AdLdpType.DEEP_LINK) {
      hideViewAfterJump();
    }
  }

  /**
   * 恢复设置
   */
  @Override
  public final void onPlayEnd() {
    resumeSetup();
  }

  /**
   * 关闭开屏广告并通知监听器展示结束
   */
  private void closeSplash() {
    // Once the status is DESTROYED, further triggers such as later progress ticks past 5000 ms do
    // nothing here.
    if (baseAd.status == AdStatus.DESTROYED) return;
    baseAd.reportClosed();
    destroy();

    if (interactionListener != null) {
      interactionListener.onAdTimeOver();
    }
  }

  /**
   * Sets the root view to GONE only when follow is 2, a deep link was opened and a view exists;
   * any exception from the view access is printed and swallowed.
   */
  private void hideViewAfterJump() {
    try {
      // splashClickFollow 为 2 且已点击跳转时隐藏广告视图
      if (baseAd.adData.getSplashClickFollow() == 2 && deepLinkPending && viewHolder != null && viewHolder.getRootView() != null) {
        if (viewHolder.getRootView().getVisibility() != View.GONE) {
          viewHolder.getRootView().setVisibility(View.GONE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
