/*
 * Shows a fixed list of language codes in a RecyclerView and tracks which code the user has
 * picked. Each row shows the language's own-language summary as its main label and a check icon on
 * the picked row. A second label holds the app-language summary, plus markers for the default
 * language and the language the adapter was created with. Clicking a row stores its code, rebinds
 * all rows so the check moves, and then calls the ItemSelectListener. The host reads the final
 * choice through getSelectedLanguageCode.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.language;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.LanguageDisplay;
import de.dalvorio.mQuestSurvey._mq.tools.LanguageTools;
import de.dalvorio.mQuestSurvey._mq.tools.Resources;

import java.util.Arrays;
import java.util.List;

public class LanguageSelectListAdapter extends RecyclerView.Adapter<LanguageSelectListAdapter.ViewHolder> {
  private final EnvAdapterInterface envAdapter;
  private final String defaultLanguage;
  /**
   * Fixed at construction and used only for the "selected" marker in the second label, while
   * selectedLanguageCode changes on every click; both start with the same value.
   */
  private final String currentLanguageCode;
  private String selectedLanguageCode;

  private final List<String> availableLanguageCodes;
  private final LayoutInflater inflater;
  private final ItemSelectListener itemSelect;

  private final Resources res;

  public LanguageSelectListAdapter(Context context,
                                   ItemSelectListener itemSelect,
                                   Resources res,
                                   String[] availableLanguageCodesArray,
                                   String currentLanguageCode,
                                   String defaultLanguage) {

    // Stable ids are the row positions (see getItemId), which holds because the list of codes
    // never changes after construction.
    setHasStableIds(true);
    this.res = res;
    this.itemSelect = itemSelect;
    this.inflater = LayoutInflater.from(context);
    this.envAdapter = AbstractEnvAdaptorFactory.getInstance();

    this.currentLanguageCode = currentLanguageCode;
    this.selectedLanguageCode = currentLanguageCode;

    // Arrays.asList gives a fixed-size list backed by the array, so getItemCount stays constant; a
    // null array makes this call throw.
    this.availableLanguageCodes = Arrays.asList(availableLanguageCodesArray);

    this.defaultLanguage = defaultLanguage;
  }

  public String getSelectedLanguageCode() {
    return this.selectedLanguageCode;
  }

  @Override
  public int getItemCount() {
    return availableLanguageCodes.size();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.mq_survey_language_select_list_item, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int itemIndex) {
    String itemsLanguageCode = availableLanguageCodes.get(itemIndex);
    // The language is resolved against the device's system language, and the primary label takes
    // the summaryInLanguage text of the result.
    LanguageDisplay languageDisplay = LanguageTools.Companion.getIt().displayLanguage(itemsLanguageCode, I18NTexts.getSystemLanguage());
    holder.primaryLabel.setText(languageDisplay.summaryInLanguage());

    boolean isSelectedItem = itemsLanguageCode.equals(selectedLanguageCode);
    // INVISIBLE rather than GONE keeps the icon's space on unselected rows, so labels stay aligned
    // across rows.
    holder.checkIconView.setVisibility(isSelectedItem ? View.VISIBLE : View.INVISIBLE);

    boolean isLatestUserLanguage = itemsLanguageCode.equals(currentLanguageCode);
    boolean isDefaultLanguage = itemsLanguageCode.equals(defaultLanguage);
    String secondaryLabel = getSecondaryLabelText(languageDisplay, isLatestUserLanguage, isDefaultLanguage);
    holder.secondaryLabel.setText(secondaryLabel);
    // getSecondaryLabelText always appends the app-language summary, so GONE applies only when
    // that summary itself is empty.
    holder.secondaryLabel.setVisibility(TextUtils.isEmpty(secondaryLabel) ? View.GONE : View.VISIBLE);

    // A fresh listener is bound on every bind so that it captures the index of the row this holder
    // now shows.
    holder.container.setOnClickListener(getItemClickListener(itemIndex));
  }

  /**
   * For a code that is both default and current, the result is summaryInAppLanguage, a newline,
   * then "(" + DEFAULT_LANGUAGE text + ", " + GENERIC_SELECTED text + ")". Default only gives "("
   * + DEFAULT_LANGUAGE text + ")", and neither gives the bare summary.
   */
  private String getSecondaryLabelText(LanguageDisplay languageDisplay,
                                       boolean isLatestUserLanguage,
                                       boolean isDefaultLanguage) {
    if (isLatestUserLanguage || isDefaultLanguage) {
      StringBuffer labelSuffix = new StringBuffer("(");
      if (isDefaultLanguage) {
        labelSuffix.append(res.i18n("DEFAULT_LANGUAGE"));
      }

      if (isLatestUserLanguage && isDefaultLanguage) {
        labelSuffix.append(", ");
      }
      if (isLatestUserLanguage) {
        labelSuffix.append(res.i18n("GENERIC_SELECTED"));
      }
      labelSuffix.append(")");
      String result = languageDisplay.summaryInAppLanguage() + "\n" + labelSuffix.toString();
      return result;
    }
    return languageDisplay.summaryInAppLanguage();
  }

  private View.OnClickListener getItemClickListener(final int itemIndex) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedLanguageCode = availableLanguageCodes.get(itemIndex);
        // Rebinding every row is needed because the previously checked row must lose its icon, and
        // only this row's index is known here.
        LanguageSelectListAdapter.this.notifyDataSetChanged();
        // The listener is called after the selection is stored, so getSelectedLanguageCode already
        // returns the new code inside the callback.
        itemSelect.didSelectLanguage(itemIndex, selectedLanguageCode);
      }
    };
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    View container;
    TextView primaryLabel;
    TextView secondaryLabel;
    View separator;

    ImageView checkIconView;

    private ViewHolder(View itemView) {
      super(itemView);
      this.container = itemView.findViewById(R.id.mq_survey_language_select_item_container);
      this.primaryLabel = itemView.findViewById(R.id.mq_survey_language_select_item_primary_label);
      this.secondaryLabel = itemView.findViewById(R.id.mq_survey_language_select_item_secondary_label);
      this.checkIconView = itemView.findViewById(R.id.mq_survey_language_select_item_check);
      this.separator = itemView.findViewById(R.id.mq_survey_language_select_item_separator);
    }
  }

  public interface ItemSelectListener {
    void didSelectLanguage(int itemIndex, String languageCode);
  }
}
