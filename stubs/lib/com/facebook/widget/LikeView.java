/*
 * A plain stand-in for the Facebook SDK's LikeView, not the real library:
 * an empty view, so layouts that place it inflate.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LikeView extends View {

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
