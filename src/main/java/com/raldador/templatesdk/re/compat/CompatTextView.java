/*
 * Abstract text view base built on AppCompatTextView; each of its three constructors hands its
 * arguments straight to the matching superclass constructor and adds no state or behaviour.
 */
package com.raldador.templatesdk.re.compat;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public abstract class CompatTextView extends AppCompatTextView {

    public CompatTextView(Context context) {
        super(context);
    }

    public CompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The third argument reaches AppCompatTextView unchanged as its default style attribute.
     */
    public CompatTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }
}
