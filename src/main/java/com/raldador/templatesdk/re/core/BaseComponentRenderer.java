package com.raldador.templatesdk.re.core;

import android.content.Context;

import com.raldador.templatesdk.re.layout.Size;

/**
 * Base component renderer that converts the generic config before rendering.
 */
public abstract class BaseComponentRenderer<T extends ComponentConfig> implements ComponentRenderer {

    private final String interestedKey;

    public BaseComponentRenderer(String interestedKey) {
        this.interestedKey = interestedKey;
    }

	@Override
	public String interested() {
		return interestedKey;
	}

	/**
	 * Converts the generic config into T against parentSize before delegating, so
	 * subclasses never receive the raw config.
	 */
	@Override
	public ComponentViewHolder render(Context context, Size parentSize, ComponentConfig config) {
		T typedConfig = transformConfig(config, parentSize);
		return doRender(context, typedConfig);
	}

	protected abstract T transformConfig(ComponentConfig config, Size parentSize);
	
    protected abstract ComponentViewHolder doRender(Context context, T c);
}
