/*
 * Base list adapter that applies a configured font size to a row. Subclasses build the row and
 * then call super.getView, which reads FONT_SIZE from the MQuest properties store and sets it on
 * every TextView in the row's view tree. A missing or non-positive value leaves the text sizes
 * unchanged.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.context.MQuest;

public abstract class FontSizeAwareAdapter extends BaseAdapter {

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // No view is created here: a null convertView is returned as null, and applyFontSize skips it.
    applyFontSize(convertView);
    return convertView;
  }

  public void applyFontSize(View view) {
    if (view != null) {
      Integer fontSize = MQuest.getInstance(view.getContext()).getBaseFactory().getMQuestPropertiesDAO()
          .getInt(MQuestConfigurationKeys.FONT_SIZE, false, false);
      if ((fontSize != null) && fontSize > 0) {
        setFontSize(view, fontSize.floatValue());
      }
    }
  }

  /**
   * Recurses through ViewGroups to reach leaf TextViews; setTextSize(float) takes scaled pixels.
   * Any exception is logged, so a failing row is still returned and shown.
   */
  private static void setFontSize(View v, float f) {
    try {
      if (v instanceof ViewGroup) {
        int iChildCount = ((ViewGroup) v).getChildCount();
        for (int i = 0; i < iChildCount; i++) {
          setFontSize(((ViewGroup) v).getChildAt(i), f);
        }
      } else {
        if (v instanceof TextView) {
          ((TextView) v).setTextSize(f);
        }
      }
    } catch (Exception e) {
      Log.e("AbstractQuestionTypeActivity", String.format("Error occured when trying to set font size with custom value", v));
    }
  }
}
