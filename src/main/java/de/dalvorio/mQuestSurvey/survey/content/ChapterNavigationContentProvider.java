/*
 * Binds chapter rows of a navigation list, adding a status icon and title colours taken from each
 * chapter choice's element properties, and turns a row click into a navigation command. The icon
 * is a custom image file chosen by chapter type and loaded through BitmapCache, with the inherited
 * resource icon as fallback when no file is configured or found. Colours are parsed and handed on
 * as decimal strings, or null to keep the default. A click stores the row position as the response
 * before issuing command 24 for dynamic iteration types and 19 for all others.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.IChapterChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChapterNavigationViewHolder;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.io.File;

public class ChapterNavigationContentProvider extends AbstractChapterNavigationContentProvider {

	public ChapterNavigationContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void bindChoiceAnswerAtPosition(int atPosition, AbstractViewHolder holder) {
		// The base binding runs first so the icon and colours set below override what it sets.
		super.bindChoiceAnswerAtPosition(atPosition, holder);
		ChapterNavigationViewHolder chapterHolder = (ChapterNavigationViewHolder) holder;

		BChapterChoice chapterChoice = (BChapterChoice) choiceAnswers.get(atPosition);
		// status icon (default or chapter type specifics)
		int chapterChoiceType = chapterChoice.getChapterChoiceType();
		ElementPropertiesReader pElemProps = new ElementPropertiesReader(chapterChoice.getElementProperties());
		
		// Types 3, 4 and 5 to 7 map to the open, complete and incomplete icon properties; any
		// other type yields null and falls back to getChapterStatusIconRes.
		Bitmap customStatusIcon = getCustomChapterStatusIconBitmap(chapterChoiceType, pElemProps);
		if(customStatusIcon != null) {
			chapterHolder.setCustomStatusIcon(customStatusIcon);
		} else {
			chapterHolder.setStatusIcon(getChapterStatusIconRes(chapterChoiceType));
		}
		
		// title background color / text color
		chapterHolder.setItemBackgroundColor(getColorFromProperties("title_background_color", pElemProps));
		chapterHolder.setTextColor(getColorFromProperties("title_font_color", pElemProps));
	}
	
	@Override
	protected void onResponseItemClicked(int position, View v) {
		// The response is set before processCommand so the command reads the clicked position.
		data.setResponse(position);
		IChapterChoice chapterChoice = (IChapterChoice) choiceAnswers.get(position);
		int chapterChoiceType = chapterChoice.getChapterChoiceType();
		if(isDynamicIterationChoiceType(chapterChoiceType)) {
			processCommand(24);
		} else {
			processCommand(19);
		}
	}

	private Bitmap getCustomChapterStatusIconBitmap(int chapterChoiceType, ElementPropertiesReader pElemProps) {
		Bitmap chapterStatusIconBitmap = null;
		switch (chapterChoiceType) {
		case 3:
			chapterStatusIconBitmap = getIconBitmap("questioning_chapter_open_icon", pElemProps);
			break;
		case 4:
			chapterStatusIconBitmap = getIconBitmap("questioning_chapter_complete_icon", pElemProps);
			break;
		case 5:
		case 6:
		case 7:
			chapterStatusIconBitmap = getIconBitmap("questioning_chapter_incomplete_icon", pElemProps);
			break;
		}
		return chapterStatusIconBitmap;
	}

	private String getColorFromProperties(String propertyName, ElementPropertiesReader pElemProps) {

		String hexValue = null;
		String colorValue = pElemProps.getElementProperty(propertyName, null);
		if(!StringUtil.isNullOrEmptyString(colorValue)) {
			try {
				int colorInt = Color.parseColor(colorValue);
				// The parsed ARGB int is stored as a decimal string, e.g. "#FF0000" becomes
				// "-65536"; empty or unparseable values leave null.
				hexValue = "" + colorInt;
			} catch(IllegalArgumentException e) {
				// Ignore wrong color -> resulting in null (use default color)
			}
		}
		return hexValue;
	}

	private Bitmap getIconBitmap(String elemProperty, ElementPropertiesReader pElemProps) {
		String fileName = pElemProps.getElementProperty(elemProperty, null);
		if (fileName == null) {
			return null;
		}
		File targetFile = MediaAttachmentController.getAttachmentFile(fileName, getQuestionTypeController().getTaskId(), getQuestionTypeController().getQnnaireName());
		// A configured but missing file also returns null, so the resource icon is used.
		if (!targetFile.exists()) {
			return null;
		}
		// The cache is keyed by the property's file name alone; a hit skips decoding the file.
		Bitmap bitmap = BitmapCache.getInstance().getBitmap(fileName);
		if(bitmap == null) {
			// Compute correct bitmap dimensions (expected to be quadratic)
			int width = (int) Screen.dpToPixel(100, getContext());
			int height = (int) Screen.dpToPixel(100, getContext());
			bitmap = BitmapUtils.loadFromFile(targetFile.getAbsolutePath(), width, height);
			// The freshly decoded bitmap is cached so later binds of the same file reuse it.
			BitmapCache.getInstance().addBitmap(fileName, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void resetChoiceForCoding(boolean calculateCodes) {}

	@Override
	protected int getResponseViewType(int atPosition) {
		return 105;
	}
}
