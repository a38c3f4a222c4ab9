/*
 * Replaces the WebView's JavaScript confirm() with a native AlertDialog shown on the hosting
 * activity, with black text on a white background. Every path settles the page's JsResult exactly
 * once. It confirms on the positive button and cancels on the negative button. It also cancels
 * when the dialog cannot be built or when no live activity exists.
 */
package com.seldenix.ssp.ad.core.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class ConfirmChromeClient extends WebChromeClient {

    /**
     * Held weakly so that a WebView outliving its activity does not keep that activity in memory;
     * get() returns null once it has been collected.
     */
    private final WeakReference<Activity> activityRef;

    public ConfirmChromeClient(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        final Activity activity = activityRef.get();
        // A finishing activity cannot host a new dialog window, so it is handled the same way as a
        // missing one.
        if (activity != null && !activity.isFinishing()) {
            // Dialogs must be built and shown on the main thread, whichever thread delivered the
            // confirm callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Made non-cancelable so back presses and outside taps cannot dismiss the
                        // dialog without settling the JsResult through one of the two buttons.
                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton("确定", (dialog, which) -> result.confirm())
                                .setNegativeButton("取消", (dialog, which) -> result.cancel());

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // getButton only returns the buttons once the dialog has been shown, which
                        // is why all styling comes after show().
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                        positiveButton.setTextColor(Color.parseColor("#000000"));
                        negativeButton.setTextColor(Color.parseColor("#000000"));

                        Drawable drawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
                        dialog.getWindow().setBackgroundDrawable(drawable);
                        TextView messageView = dialog.findViewById(android.R.id.message);
                        if(messageView != null)
                            messageView.setTextColor(Color.parseColor("#000000"));

                        // The title view has no public id constant, so it is looked up by name in
                        // the android package; an id of 0 or an absent view leaves it unstyled.
                        TextView alertTitle = dialog.findViewById(view.getContext().getResources()
                                .getIdentifier("alertTitle", "id", "android"));
                        if(alertTitle != null)
                            alertTitle.setTextColor(Color.parseColor("#000000"));

                    } catch (Exception ignored) {
                        // Without a dialog the page's script would wait forever.
                        result.cancel();
                    }
                }
            });
        } else {
            //Activity不可用时直接取消
            result.cancel();
        }
        // Returning true tells the WebView that this client handles the confirm itself, so the
        // script waits for the JsResult settled above.
        return true;
    }
}
