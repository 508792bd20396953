/*
 * Resolves colour settings for the survey title bar, its text and the navigation bar, and applies
 * them to an Activity's views. Each value is looked up first as a property of the current survey
 * element and then of the questionnaire, then parsed with Color.parseColor. A missing or malformed
 * value is skipped, leaving the current look unchanged. The title background falls back to the
 * navigation bar colour, and getTitleTextColorInt exposes the parsed text colour for menu icons.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;

public class SurveyBarColors {

  // Title bar Colors
  private static final String SURVEY_TITLE_BAR_TEXT_COLOR = "title_font_color";
  private static final String SURVEY_TITLE_BAR_BACKGROUND_COLOR = "title_background_color";
  private static final String SURVEY_NAVIGATION_BAR_BACKGROUND_COLOR = "bar_background_color";

  /**
   * Element properties take precedence over questionnaire properties; null means neither defines
   * the name.
   */
  private static String getColorConfig(String name, ISurveyElement element, IQuestionnaire qnn) {
    String propValue = ElementPropertiesReader.getStringValue(element, name, null);
    if (propValue == null) {
      propValue = SurveyModel.getQuestionnaireElementProperty(qnn, name, null);
    }
    return propValue;
  }

  /**
   * Returns null for null, empty or unparsable strings, logging only the unparsable case.
   * parseColor accepts forms such as "#RRGGBB", so "#FF0000" yields 0xFFFF0000 with full alpha.
   */
  private static Integer getColor(String colorString) {
    if (StringUtil.isNullOrEmptyString(colorString)) {
      return null;
    }
    try {
      return Color.parseColor(colorString);
    } catch (IllegalArgumentException iae) {
      AbstractLoggingAdaptorFactory.getLoggingAdaptor(SurveyBarColors.class.getName()).error("Error on parsing color [" + colorString + "]!");
      // Ignore the config, if it is wrong.
      return null;
    }
  }

  public static void applyTitleTextColor(ISurveyElement element, IQuestionnaire qnn, Activity activity) {
    // Read from Element, if in.
    String textColorString = getColorConfig(SURVEY_TITLE_BAR_TEXT_COLOR, element, qnn);
    setTitlebarTextColor(textColorString, activity);
  }

  public static Integer getTitleTextColorInt(ISurveyElement element, IQuestionnaire qnn) {
    return getColor(getColorConfig(SURVEY_TITLE_BAR_TEXT_COLOR, element, qnn));
  }

  public static void applyTitleBackgroundColor(ISurveyElement element, IQuestionnaire qnn, Activity activity) {
    // Read from Element, if in.
    String backgroudColorString = getColorConfig(SURVEY_TITLE_BAR_BACKGROUND_COLOR, element, qnn);
    // Read from Navigation, as fall back
    if (backgroudColorString == null) {
      // Example: an element with only bar_background_color set gets that colour on both the title
      // bar and the navigation bar.
      backgroudColorString = getColorConfig(SURVEY_NAVIGATION_BAR_BACKGROUND_COLOR, element, qnn);
    }
    setTitlebarBackgroundColor(backgroudColorString, activity);
  }

  private static void setTitlebarTextColor(String colorString, Activity activity) {
    Integer titleFontColor = getColor(colorString);
    if (titleFontColor == null) {
      return;
    }

    // The title TextView is the platform action bar's own view, found by resource name. If that
    // name or view is missing, the colour is not applied.
    int titleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");
    TextView abTitle = (TextView) activity.findViewById(titleId);
    if (abTitle == null) {
      return;
    }
    abTitle.setTextColor(titleFontColor);
  }

  private static void setTitlebarBackgroundColor(String colorString, Activity activity) {
    Integer titleBackgroundColor = getColor(colorString);
    if (titleBackgroundColor == null) {
      return;
    }

    // Activities without a framework action bar are left untouched.
    ActionBar actionBar = activity.getActionBar();
    if (actionBar == null) {
      return;
    }

    actionBar.setBackgroundDrawable(new ColorDrawable(titleBackgroundColor));
  }

  public static void applyNavigationBackgroundColor(ISurveyElement element, IQuestionnaire qnn, Activity activity) {
    String navigationBackgroudColor = getColorConfig(SURVEY_NAVIGATION_BAR_BACKGROUND_COLOR, element, qnn);
    setNavigationBackgroundColor(navigationBackgroudColor, activity);
  }

  private static void setNavigationBackgroundColor(String colorString, Activity activity) {
    Integer navigationBackgroundColor = getColor(colorString);
    if (navigationBackgroundColor == null) {
      return;
    }
    // Alpha 128 makes the bar roughly half transparent, so 0xFF336699 becomes 0x80336699.
    Integer navigationBackgroundColorAlpha = ColorUtils.setAlphaComponent(navigationBackgroundColor, 128);

    activity.findViewById(R.id.mquest_questioning_navigation_bar_container).setBackgroundColor(navigationBackgroundColorAlpha);
  }

}
