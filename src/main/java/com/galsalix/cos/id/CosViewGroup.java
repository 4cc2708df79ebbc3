/*
 * A ViewGroup whose onLayout is empty, so it never positions or sizes its children itself.
 */
package com.galsalix.cos.id;

import android.content.Context;
import android.view.ViewGroup;

public class CosViewGroup extends ViewGroup {

	public CosViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
