/*
 * Subclasses the Material floating action button without adding behaviour; the three constructors
 * pass straight to the superclass, so the view can be created in code or inflated from layout XML
 * with attributes and a default style.
 */
package de.dalvorio.mQuestSurvey._mq.ui.generic;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The floating action button of the activity frame (mq_root_layout).
 */
public class MQuestFloatingActionButton extends FloatingActionButton {

	public MQuestFloatingActionButton(Context context) {
		super(context);
	}

	public MQuestFloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MQuestFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
