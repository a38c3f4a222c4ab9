/*
 * Shows a non-cancelable confirm-style dialog with OK, cancel and close controls around an empty
 * content frame. Callers set button labels and listeners through the two setters. onCreate reads
 * the stored labels once, while the click handlers read the listener fields at click time.
 */
package com.seldenix.ssp.ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;

public class BaseDialog extends Dialog {

    /**
     * Protected so subclasses can place their own views in the frame once onCreate has run; it is
     * null before that.
     */
    protected FrameLayout contentFrame = null;
    protected TextView cancelButton = null;
    protected TextView okButton = null;
    protected ImageView closeButton = null;
    private String okText = null;
    private String cancelText = null;
    private View.OnClickListener okListener = null;
    private View.OnClickListener cancelListener = null;

    public BaseDialog(Context context) {
        super(context, R.style.nm_alliance_base_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nmssp_base_dialog);

        contentFrame = findViewById(R.id.fl_dialog_content);
        cancelButton = findViewById(R.id.tv_dialog_cancel);
        closeButton = findViewById(R.id.iv_dialog_close);

        // The close icon is looked up by name in the host application's package through the SDK's
        // application object, not the dialog context; getIdentifier returns 0 when no drawable has
        // that name.
        closeButton.setImageResource(SDKApplicationUtils.getInstance().getApplication().getApplicationContext().getResources().getIdentifier("nmadssp_close", "drawable",SDKApplicationUtils.getInstance().getApplication().getPackageName()));
        okButton = findViewById(R.id.tv_dialog_ok);

        // Back presses and outside touches do not close the dialog, so only the three buttons
        // dismiss it.
        this.setCancelable(false);
        // Labels are applied only here, so setOkButton and setCancelButton must run before the
        // dialog is first shown. Later calls still change the listener but not the visible text.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The caller's listener runs before dismiss, so it still sees the dialog on screen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    /**
     * Resolves the string resource at once, so a bad resource id fails in this call rather than
     * when the dialog is shown.
     */
    public final void setOkButton(int text, View.OnClickListener listener) {
        okText = getContext().getString(text);
        okListener = listener;
    }

    public final void setCancelButton(int text, View.OnClickListener listener) {
        cancelText = getContext().getString(text);
        cancelListener = listener;
    }
}
