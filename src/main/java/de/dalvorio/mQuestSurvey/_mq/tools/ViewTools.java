package de.dalvorio.mQuestSurvey._mq.tools;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helpers for views and for HTML shown in web views.
 */
public class ViewTools {

	/**
	 * Long clicks on the view do nothing (no text selection in web views).
	 */
	public static void muteLongClick(View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		view.setLongClickable(false);
		view.setHapticFeedbackEnabled(false);
	}

	/**
	 * @return the text with each line break as an HTML line break
	 */
	public static String replaceNewLines(String text) {
		return text == null ? null : text.replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/**
	 * @return the HTML without script elements and script event attributes
	 */
	public static String replaceCriticalHTMLParts(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("(?is)<script.*?>.*?</script>", "")
				.replaceAll("(?is)<script.*?>", "")
				.replaceAll("(?i)\\son[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
	}

	/**
	 * A vertical list with dividers.
	 */
	public static void setupDefaultRecyclerView(RecyclerView recyclerView, Context context) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));
	}

	public static void moveCursorToEnd(EditText editText) {
		if (editText.getText() != null) {
			editText.setSelection(editText.getText().length());
		}
	}
}
