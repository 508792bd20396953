package de.dalvorio.mQuestSurvey._mq.tools;

import android.graphics.drawable.Drawable;

/**
 * Texts and drawables for list adapters, resolved by their host.
 */
public interface Resources {

    String i18n(String key);

    Drawable drawable(int drawableResId);

}
