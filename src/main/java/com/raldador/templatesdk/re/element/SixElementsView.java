/*
 * Contract for views that show SixElements content and report link taps as string keys.
 */
package com.raldador.templatesdk.re.element;

import com.raldador.templatesdk.ad.api.content.SixElements;
import com.raldador.templatesdk.util.Callback;

public interface SixElementsView {
    void setAction(Callback<String> action);
    void configContent(SixElements elements);
}
