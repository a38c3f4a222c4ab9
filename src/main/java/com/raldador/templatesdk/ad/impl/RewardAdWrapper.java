/*
 * Shows a NativeAdTemplate as a rewarded ad inside RewardActivity. showRewardAd keeps the activity
 * and listener, hands this wrapper over through the static RewardActivity.adWrapper field, and
 * starts the activity. showAd installs a render listener and renders the template into the given
 * container at its size in dp. On render success it sets the images of the logo, mute and close
 * elements from drawables looked up by name. The reward length is fixed at 15000 of show time:
 * each tick up to it reports the time left, and reaching it exactly verifies the reward. A Mute
 * interaction flips the shared soundEnabled flag and swaps the mute icon to match.
 */
package com.raldador.templatesdk.ad.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldador.templatesdk.ad.api.RewardAd;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.StateButton;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.layout.Size;

public class RewardAdWrapper implements RewardAd {

    /**
     * Set by showRewardAd; showAd and its callbacks use their own activity parameter.
     */
    public Activity  activity;

    private RewardAdInteractionListener interactionListener;

    /**
     * Static, so every RewardAdWrapper shares this value and it carries over to later ads in the
     * same process.
     */
    public static int soundEnabled  = 0;        //声音是否打开的标志位    0: 不生效， 1：生效

    public final NativeAdTemplate delegate;

    public RewardAdWrapper(NativeAdTemplate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void showRewardAd(Activity activity, RewardAdInteractionListener listener) {
        this.activity = activity;
        this.interactionListener = listener;
        // Static handoff to RewardActivity, which is started next; a later showRewardAd replaces
        // the stored wrapper.
        RewardActivity.adWrapper = this;
        activity.startActivity(new Intent(activity, RewardActivity.class));

    }



    @Override
    public void showAd(ViewGroup container, Activity activity) {

        TemplateLog.info("showAd");

        // The callbacks call interactionListener with no null check, so showRewardAd has to run
        // before showAd.
        delegate.setRenderListener(new NativeAdTemplate.RenderListener() {

                                       @Override
                                       public void onRenderFailure(int code, String message) {
                                           interactionListener.onRenderFailure(code, message);
                                       }

                                       @Override
                                       public void onRenderSuccess() {
                                           interactionListener.onRenderSuccess();

                                            TemplateLog.debug("onRenderSuccess");
                                           ImageView adContainer = getElement("adContainer", ImageView.class);
                                           TemplateLog.debug("container: " + adContainer);


                                           //设置LOGO
                                           ImageView logoView = getElement("logo", ImageView.class);
                                           TemplateLog.debug("logo: " + logoView);
                                           if (logoView != null){
                                               try {
                                                   // The drawable is looked up by name in the host
                                                   // app's package at run time, so the app has to ship
                                                   // a drawable with that name. Any exception is
                                                   // logged, and the view then keeps its current image.
                                                   logoView.setImageResource(activity.getApplication().getApplicationContext().getResources().
                                                           getIdentifier("nmadssp_logo_ad", "drawable", activity.getPackageName()));

                                               } catch (Exception e) {
                                                   TemplateLog.error("logo set image error: " + e);
                                               }
                                           }

                                           //设置声音按钮
                                           StateButton muteButton = getElement("mute", StateButton.class);
                                           TemplateLog.debug("mute is null? = " + (muteButton == null));
                                           if (muteButton != null){
                                               try {
                                                   // The icon is chosen from the current flag, so the
                                                   // button matches soundEnabled when the ad appears.
                                                   if(soundEnabled == 1) {
                                                       muteButton.setImageResource(activity.getApplication().getApplicationContext().getResources().
                                                               getIdentifier("icon_shengyin", "drawable", activity.getPackageName()));
                                                   } else {
                                                       muteButton.setImageResource(activity.getApplication().getApplicationContext().getResources().
                                                               getIdentifier("icon_jingyin", "drawable", activity.getPackageName()));
                                                   }

                                               } catch (Exception e) {
                                                   TemplateLog.error("logo set image error: " + e);
                                               }
                                           }

                                           //关闭按钮
                                           ImageView closeView = getElement("close", ImageView.class);
                                           TemplateLog.debug("close is null? = " + (closeView == null));
                                           if (closeView != null){
                                               try {
                                                   closeView.setImageResource(activity.getApplication().getApplicationContext().getResources().
                                                           getIdentifier("nmadssp_close", "drawable", activity.getPackageName()));

                                               } catch (Exception e) {
                                                   TemplateLog.error("close set image error: " + e);
                                               }
                                           }

                                       }

                                       @Override
                                       public void onShowing() {
                                           interactionListener.onAdDidShow();
                                       }

                                       @Override
                                       public void onExposed() {
                                           interactionListener.onAdDidExposure();
                                       }

                                       @Override
                                       public void onClose() {
                                           interactionListener.onAdClosed();
                                           activity.finish();
                                       }

                                       @Override
                                       public void onClick() {
                                           interactionListener.onAdClicked();
                                       }

                                       @Override
                                       public void onInteraction(AdUserInteraction type) {

                                           switch (type) {

                                               // Unlike onClose, a Close interaction only reports
                                               // the close and does not finish the activity.
                                               case Close:
                                                   interactionListener.onAdClosed();
                                                   break;

                                           case Mute:
                                               StateButton muteButton = getElement("mute", StateButton.class);
                                               TemplateLog.debug("mute is null? = " + (muteButton == null));
                                               if (muteButton != null){
                                                   try {
                                                       // Toggle: 1 becomes 0 and any other value becomes 1,
                                                       // and the icon set for the new value matches the one
                                                       // the render-success code picks. If the mute element
                                                       // is missing, the flag stays unchanged.
                                                       if(soundEnabled == 1) {
                                                           muteButton.setImageResource(activity.getApplicationContext().getResources().
                                                                   getIdentifier("icon_jingyin", "drawable", activity.getPackageName()));
                                                           soundEnabled = 0;
                                                       } else {
                                                           muteButton.setImageResource(activity.getApplicationContext().getResources().
                                                                   getIdentifier("icon_shengyin", "drawable", activity.getPackageName()));
                                                           soundEnabled = 1;
                                                       }

                                                   } catch (Exception e) {
                                                       TemplateLog.error("logo set image error: " + e);
                                                   }
                                               }

                                               // The Mute case has no break and falls through to
                                               // here, which only leaves the switch.
                                               default:
                                           break;
                                       }

                                       }

                                       @Override
                                       public void onShowTimeChanged(int showTime) {

                                           // Example: showTime 12000 reports 3000 left, and
                                           // showTime 15000 reports 0 and verifies the reward.
                                           // Ticks past 15000 report nothing, so the reward fires
                                           // only if a tick lands on exactly 15000.
                                           if (showTime <= 15000) {
                                               interactionListener.onAdLifetimeChange(15000 - showTime);

                                               if (showTime == 15000) {
                                                   interactionListener.onAdRewardVerify();
                                                   // Lets the template run whatever it has bound to the
                                                   // "rewardVerify" trigger.
                                                   delegate.getRenderResult().dispatchTrigger("rewardVerify");
                                               }
                                           }
                                       }
                                   }

        );


        // The template gets the container's pixel width and height converted to dp; before layout
        // both are 0.
        delegate.render(container, Size.of(DpUtils.pxToDp(container.getContext(), container.getWidth()),
                DpUtils.pxToDp(container.getContext(), container.getHeight())
        ), activity, true);


    }

    @Override
    public <T extends View> T getElement(String name, Class<T> viewType) {
        return delegate.getElement(name, viewType);
    }

    @Override
    public void replaceElementToContainer(String elementName) {
        delegate.replaceElementToContainer(elementName);
    }
}
