/*
 * Dialog that shows a tip text inside the base dialog's content frame. The public tip field is
 * read only in onCreate, so it must be set before the dialog is first created. An empty or null
 * tip leaves the layout's own text in place.
 */
package com.seldenix.ssp.ad.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.raldador.templatesdk.re.layout.DpUtils;

/**
 * 激励视频验证对话框
 *
 */
public final class RewardVideoVerifyDialog extends BaseDialog
{
    private TextView tipView           = null;

    public String    tip               = null;

    public RewardVideoVerifyDialog(Context context)
    {
        super(context);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_nmssp_reward_video_verify_dialog,
                null, false);
        tipView = view.findViewById(R.id.tv_nm_reward_video_tip);

        if (tipView != null && !TextUtils.isEmpty(tip))
        {
            tipView.setText(tip);
        }

        if (contentFrame != null)
        {
            // The layout params are cast to LinearLayout.LayoutParams, so this code relies on
            // contentFrame being a child of a LinearLayout. The height is fixed at 137 dp.
            ViewGroup.LayoutParams params = contentFrame.getLayoutParams();
            ((LinearLayout.LayoutParams) params).height = DpUtils.dpToPx(getContext(), 137);
            contentFrame.setLayoutParams(params);

            // Existing children are removed first, so the inflated view becomes the frame's only
            // content.
            contentFrame.removeAllViews();
            contentFrame.addView(view);
        }
    }

}
