/*
 * Contract for a component renderer: it names the type key it handles and turns a config, sized
 * against its parent, into a view holder.
 */
package com.raldador.templatesdk.re.core;

import android.content.Context;

import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.layout.Size;

@REKeep
public interface ComponentRenderer {
    String interested();
    ComponentViewHolder render(Context context, Size parentSize, ComponentConfig config);
}
