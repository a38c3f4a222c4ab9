/*
 * Abstract image view base built on AppCompatImageView; each of its three constructors hands its
 * arguments straight to the matching superclass constructor and adds no state or behaviour of its
 * own.
 */
package com.raldador.templatesdk.re.compat;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public abstract class CompatImageView extends AppCompatImageView {

    public CompatImageView(Context context) {
        super(context);
    }

    public CompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The third argument reaches AppCompatImageView unchanged as its default style attribute.
     */
    public CompatImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }
}
