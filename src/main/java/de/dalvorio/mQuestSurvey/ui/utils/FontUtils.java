package de.dalvorio.mQuestSurvey.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

/**
 * Applies the font size of the settings (in sp) to views and dialogs.
 */
public class FontUtils {

	/**
	 * @return the configured font size, 0 if none is set
	 */
	public static int getFontSize(Context context) {
		AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
		if (factory == null || factory.getMQuestPropertiesDAO() == null) {
			return 0;
		}
		Integer fontSize = factory.getMQuestPropertiesDAO().getInt(MQuestConfigurationKeys.FONT_SIZE, false, false);
		return fontSize != null && fontSize > 0 ? fontSize : 0;
	}

	/**
	 * Sets the configured font size on every text view of the view tree.
	 */
	public static void applyFontSize(View view) {
		if (view == null) {
			return;
		}
		int fontSize = getFontSize(view.getContext());
		if (fontSize > 0) {
			setFontSize(view, fontSize);
		}
	}

	/**
	 * Like {@link #applyFontSize(View)}; used for the rows of the survey list.
	 */
	public static void applyFontCustomization(View view) {
		applyFontSize(view);
	}

	public static void applyFontSizeToDialog(AlertDialog dialog) {
		if (dialog != null && dialog.getWindow() != null) {
			applyFontSize(dialog.getWindow().getDecorView());
		}
	}

	private static void setFontSize(View view, float size) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFontSize(group.getChildAt(i), size);
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTextSize(size);
		}
	}
}
