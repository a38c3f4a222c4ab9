/*
 * A view holder that forwards pause, resume and time updates to its view whenever that view
 * implements TimeAction; for any other view these calls do nothing.
 */
package com.raldador.templatesdk.re.core;

import android.view.View;

import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.layout.Rect;

@REKeep
public class ComponentTimeActionViewHolder<V extends View> extends ComponentViewHolder implements TimeAction<Integer> {
	
	private V view;
	
	public ComponentTimeActionViewHolder(V view, String type, String id, int contentType, Rect rect) {
		super(view, type, id, contentType, rect);
		this.view = view;
	}

	@Override
	public void pause() {
		if (view instanceof TimeAction<?>) {
			((TimeAction<?>) view).pause();
		}
	}

	@Override
	public void resume() {
		if (view instanceof TimeAction<?>) {
			((TimeAction<?>) view).resume();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void update(Integer time) {
		if (view instanceof TimeAction<?>) {
			((TimeAction<Integer>) view).update(time);
		}
	}
}
