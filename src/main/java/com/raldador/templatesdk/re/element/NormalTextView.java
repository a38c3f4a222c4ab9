/*
 * A plain AppCompatTextView that implements TextContent by showing the string given to update() as
 * its text.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import com.raldador.templatesdk.ad.api.content.TextContent;

public class NormalTextView extends AppCompatTextView implements TextContent {
    public NormalTextView(Context context) {
        super(context);
    }

    @Override
    public void update(String text) {
        this.setText(text);
    }
}
