/*
 * Fills an Android options menu from a survey element's command table. When a question controller
 * is present, it also adds companion, master, traffic-count and cancel entries. prepareMenu drives
 * everything: it reads the title text colour once from SurveyBarColors and passes it through
 * tintIcon to each item that carries an icon. It adds one item per supported command key, using
 * the key as the item id so that a selected item maps back to its command. The extra entries
 * depend on the controller's questionnaire, a properties DAO taken from the MQuest instance, and
 * the configuration flag for cancelling.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.annotation.Nullable;

public class SurveyActionBar {

  /**
   * Loads the drawable for the resource id through the UI singleton. Callers pass the resolved
   * title text colour, which is null when none is configured or it fails to parse.
   */
  private static Drawable tintIcon(int id, @Nullable Integer color, Context context) {

    // the color is not applied yet, the icon is loaded unchanged in both cases
    if (color == null) {
      return UI.Companion.getIt().loadDrawable(context, id);
    }
    else {
      return UI.Companion.getIt().loadDrawable(context, id);
    }
  }

  /**
   * Returns at once for a null element. Each command becomes a MenuItem whose id is the command
   * key and whose order value fixes its position, so key 15 (order 1) sorts before key 13 (order
   * 2). Keys without a case in the switch produce no item.
   */
  public static void prepareMenu(Menu menu, ISurveyElement surveyElement, IQuestionTypeController cont, Context context) {
    if (surveyElement == null) {
      return;
    }

    // The controller may be null, in which case the colour is looked up with a null questionnaire.
    Integer color = SurveyBarColors.getTitleTextColorInt(surveyElement, cont != null ? cont.getQuestionnaire() : null);

    // ask the model, which commands are available
    Hashtable commands = surveyElement.getCommands();
    if (commands != null) {

      // create MenuItems from commands
      for (Enumeration<Integer> e = commands.keys(); e.hasMoreElements();) {
        Integer key = e.nextElement();
        String titleText = (String) commands.get(key);

        // Commands whose title is empty produce no item.
        if (titleText.equals("")) {
          continue;
        }

        switch (key) {
        case 3: {
          menu.add(0, key, 3, titleText).setIcon(R.drawable.ic_menu_restart);
          break;
        }
        case 4: {
          menu.add(0, key, 8, titleText).setIcon(R.drawable.pause_interview);
          break;
        }
        case 13: {
          menu.add(0, key, 2, titleText).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
          break;
        }
        case 15: {
          menu.add(0, key, 1, titleText).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
          break;
        }
        case 18: {
          menu.add(0, key, 6, titleText).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
          break;
        }
        case 28: {
          // Key 28 is the only command placed in group 5 rather than group 0.
          menu.add(5, key, 1, titleText).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
          break;
        }
        case 30: {
          menu.add(0, key, 7, titleText).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
          break;
        }
        case 36: {
          menu.add(0, key, 7, titleText).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
          break;
        }
        case 37: {
          menu.add(0, key, 7, titleText).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
          break;
        }

        case 101: {
          menu.add(0, key, 7, titleText);
          break;

        }
        // Key 32 is the only command item forced into the action bar, and it gets an icon with the
        // resolved title colour.
        case 32: {
          MenuItem item = menu.add(0, key, 8, titleText);
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(tintIcon(R.drawable.ic_round_segment_36, color, context));
          break;
        }
        }
      }

      // only, if we have survey!
      if (cont != null) {

        // menus to the companion surveys
        IBQuestionnaire questionnaire = (IBQuestionnaire) cont.getQuestionnaire();
        // The DAO is fetched once and shared by the master-survey check and the traffic-focus
        // item.
        IMQuestPropertiesDAO mQuestPropertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();

        prepareGoToCompanionMenuItem(menu, questionnaire, context, color);
        prepareGoToMasterMenuItem(menu, cont, context, mQuestPropertiesDAO, color);

        // handle counting option
        if (SurveyModel.canCount(questionnaire)) {
          // The traffic focus option needs both a questionnaire that can count and an available
          // selection count category.
          if (CountConfig.Category.Selection.available(context)) {
            prepareTrafficFocusShiftOptionMenuItem(menu, mQuestPropertiesDAO);
          }
        }

        // cancel is added separately from the command loop, with a questionnaire specific title
        Integer cancelReasonID = new Integer(14);
        // Key 14 has no case in the switch above, so this is the only place it becomes an item,
        // and only when cancelling is not disabled in the configuration. Its title is rewritten
        // for the questionnaire, and order 9, higher than any other item's, places it last.
        if (commands.containsKey(cancelReasonID) && !MQuestConfiguration.cancelDisabled) {
          String cancelReasonTitleOriginal = (String) commands.get(cancelReasonID);
          String cancelTitle = SurveyModel.getCancelSurveyText(cancelReasonTitleOriginal, questionnaire);
          menu.add(0, cancelReasonID, 9, cancelTitle).setIcon(R.drawable.cancel_interview);
        }
      }

    }
  }

  /**
   * Adds item id 26 at order 0 only when the questionnaire names a companion and the questionnaire
   * DAO confirms it exists. The null check keeps the DAO from being queried without a name.
   */
  private static void prepareGoToCompanionMenuItem(Menu menu, IBQuestionnaire currQnn, Context context, @Nullable Integer rgb) {

    // Should not offer the companion, if it doesn't exist
    String companionName = SurveyModel.getCompanionSurveyQuestionnaireName(currQnn);
    boolean hasCompanion = companionName != null && MQuest.getInstance(context).getBaseFactory().getQnnaireDAO().existsQuestionnaire(companionName);
    if (hasCompanion) {
      MenuItem item = menu.add(0, 26, 0, I18NTexts.getI18NText("COMPANION_SURVEY_GOTO_COMPANION"));
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      item.setIcon(tintIcon(R.drawable.baseline_assignment_black_36, rgb, context));
    }
  }

  /**
   * Adds item id 27 at order 0 when the lookup finds a master survey for the controller's record
   * result id and questioning id.
   */
  private static void prepareGoToMasterMenuItem(Menu menu, IQuestionTypeController cont, Context context, IMQuestPropertiesDAO mQuestPropertiesDAO, @Nullable Integer rgb) {

    if (cont == null) {
      return;
    }

    try {
      if (SurveyModel.hasMasterSurvey(mQuestPropertiesDAO, cont.getRecordResultID(), cont.getQningId())) {
        MenuItem item = menu.add(0, 27, 0, I18NTexts.getI18NText("COMPANION_SURVEY_GOTO_MASTER"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(tintIcon(R.drawable.outline_assignment_return_black_36, rgb, context));
      }
    } catch (MQuestBusinessException e) {
      // ignored, no menu item is added
    }
  }

  /**
   * Adds checkable item id 25 at order 4, ticked according to the stored automatic-focus property
   * read from the DAO.
   */
  private static void prepareTrafficFocusShiftOptionMenuItem(Menu menu, IMQuestPropertiesDAO mQuestPropertiesDAO) {
    String menuItemTitle = I18NTexts.getI18NText("CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR_MENU_TITLE");
    Boolean shiftFocusOnNew = mQuestPropertiesDAO.getBoolean(MQuestConfigurationKeys.TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT, true, true);
    MenuItem item = menu.add(0, 25, 4, menuItemTitle);
    item.setCheckable(true);
    item.setChecked(shiftFocusOnNew);
  }

}
