/*
 * Supplies pre-start-screen categories to an Android grid as item views, each showing a title and
 * an icon. The constructor does all lookups once: it reads the application language and font size
 * from the properties DAO, resolves each category's title and icon bitmap, stores both on the
 * category object, then sorts the list with CategoryComparator. getView reuses recycled item views
 * through a ViewHolder and only rebinds text and image. getItem, getItemId and getView all index
 * the same sorted list.
 */
package de.dalvorio.mQuestSurvey.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.category.CategoryComparator;
import de.dalvorio.mQuestSurvey.category.PreStartScreenCategory;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class PreStartScreenGridAdapter extends BaseAdapter {

	/**
	 * Filled only in the constructor, so the count and the meaning of each position stay fixed for
	 * the adapter's lifetime.
	 */
	private final ArrayList<PreStartScreenCategory> categories;
	private Context context;
	/**
	 * Text size applied to each newly inflated item; taken from FONT_SIZE, or from
	 * DEFAULT_FONT_SIZE when FONT_SIZE is unset.
	 */
	private Integer fontSizeInt;

	public PreStartScreenGridAdapter(Context context,ArrayList<IPreStartScreenCategory> categoryData) {
		this.context = context;
		this.categories = new ArrayList<PreStartScreenCategory>();
		Context appContext = context.getApplicationContext();
		MQuest mqContext = MQuest.getInstance(appContext);
		IMQuestPropertiesDAO propsDAO = mqContext.getBaseFactory().getMQuestPropertiesDAO();
		String lang = propsDAO.getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE,false,false);
		this.fontSizeInt = propsDAO.getInt(MQuestConfigurationKeys.FONT_SIZE,false,false);
		if (fontSizeInt ==null) {
			this.fontSizeInt = propsDAO.getInt(MQuestConfigurationKeys.DEFAULT_FONT_SIZE,false,false);
		}
		for (IPreStartScreenCategory categoryI : categoryData) {
			// Every element must be a PreStartScreenCategory, since titles and bitmaps are stored
			// through its setters; any other implementation throws ClassCastException here.
			PreStartScreenCategory category = (PreStartScreenCategory)categoryI;
			String qnnaireName = category.getQnnaireName();
			String catTitle = getCategoryTitle(context,lang,qnnaireName,category.getCategoryId());
			category.setCategoryTitle(catTitle);
			Bitmap iconBitmap = getIconBitmap(qnnaireName,category.getCategoryId());
			category.setCategoryIconBitmap(iconBitmap);
			this.categories.add(category);
		}
		// Sorting runs after the loop, so positions refer to the sorted order and not to the order
		// of categoryData.
		Collections.sort(this.categories,new CategoryComparator());
	}

	public int getCount() {
		return categories.size();
	}

	public Object getItem(int position) {
		return this.categories.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;

		// Holder lookup and text size happen only when a view is inflated; recycled views already
		// carry both through their tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.prestartscreen_grid_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) v.findViewById(R.id.pss_grid_text);
			holder.text.setTextSize(this.fontSizeInt);
			holder.image = (ImageView) v.findViewById(R.id.pss_grid_image);
			v.setTag(holder);
			// Set only on inflation, so a recycled view keeps the category id of the position it
			// was first created for.
			String catId = categories.get(position).getCategoryId();
			v.setContentDescription(catId);
		} else
			holder = (ViewHolder) v.getTag();

		bindView(position, holder);

		return v;
	}

	/**
	 * Runs for new and recycled views alike, so it must set every per-position field; dropping the
	 * else branch would leave a recycled view showing another category's icon.
	 */
	private void bindView(int position, ViewHolder holder) {
		
		PreStartScreenCategory data = categories.get(position);

		holder.text.setText(data.getCategoryTitle());
		
		if (data.getCategoryIconBitmap()!=null) {
			holder.image.setImageBitmap(data.getCategoryIconBitmap());
		} else {
			holder.image.setImageResource(R.drawable.category_others);
		}
	
	}
	
	private static class ViewHolder {
		public TextView text;
		public ImageView image;
	}

	/**
	 * A categoryId of "none", in any case, maps to the localized others label. Otherwise the
	 * questionnaire is loaded in the application language and its "category_title" text property
	 * is returned. An empty string comes back when the questionnaire, its properties or that key
	 * is absent.
	 */
	private String getCategoryTitle(Context context, String applicationLang, String qnnaireName, String categoryId) {
		String catTitle = "";
		if ("none".equalsIgnoreCase(categoryId)) {
			catTitle = I18NTexts.getI18NText("PRE_START_SCREEN_OTHERS_CATEGORY_LABEL");
		} else {
			MQuest mqContext = MQuest.getInstance(context);
			IBQuestionnaire quest =  mqContext.getBaseFactory().getQnnaireDAO().getQuestionnaire(qnnaireName,applicationLang);
			if (quest==null)
				return "";
			Hashtable questText = quest.getTextproperties();
			if (questText==null)
				return "";
			if (!questText.containsKey("category_title"))
				return "";
			catTitle = (String)questText.get("category_title");
		}
		return catTitle;

	}

	/**
	 * Returns null for "none" or when the file is absent, which makes bindView show the fallback
	 * drawable. The file name is appended directly to the attachment base path, so that path has
	 * to end with a separator.
	 */
	private Bitmap getIconBitmap(String qnnaireName, String categoryId) {
		if (!"none".equalsIgnoreCase(categoryId)) {
			String iconPath = MediaAttachmentController.getQuestionnaireAttachmentBasePath(qnnaireName);
			iconPath += "category_icon.png";
			File iconFile = new File(iconPath);
			if (iconFile.exists())
				return BitmapFactory.decodeFile(iconFile.getAbsolutePath());
		}
		return null;
	}

}
