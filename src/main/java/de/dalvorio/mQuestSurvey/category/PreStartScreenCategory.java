package de.dalvorio.mQuestSurvey.category;

import android.graphics.Bitmap;

import de.dalvorio.mQuest.category.IPreStartScreenCategory;

/**
 * A category of the pre start screen: its id, a questionnaire of the category (whose texts and
 * attachments give the title and icon), and the title and icon once loaded.
 */
public class PreStartScreenCategory implements IPreStartScreenCategory {

	private final String categoryId;
	private final String qnnaireName;
	private String categoryTitle;
	private Bitmap categoryIconBitmap;

	public PreStartScreenCategory(String categoryId, String qnnaireName) {
		this.categoryId = categoryId;
		this.qnnaireName = qnnaireName;
	}

	@Override
	public String getCategoryId() {
		return categoryId;
	}

	public String getQnnaireName() {
		return qnnaireName;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}

	public Bitmap getCategoryIconBitmap() {
		return categoryIconBitmap;
	}

	public void setCategoryIconBitmap(Bitmap categoryIconBitmap) {
		this.categoryIconBitmap = categoryIconBitmap;
	}
}
