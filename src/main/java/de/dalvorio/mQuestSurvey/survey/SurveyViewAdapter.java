/*
 * Flattens an ordered list of content providers into one RecyclerView row sequence, where provider
 * i occupies the rows after the item counts of providers 0 to i-1. Adapter calls (row count, view
 * type, bind) and view holder events go through locate, which turns a list row into a provider
 * index and a position inside that provider. Notify calls from a provider go the other way:
 * startOf(providerIndex) is added to the provider's own position. Lifecycle, permission, result
 * and configuration callbacks go to every provider in list order, or to one provider chosen by
 * index. Row starts are summed again on each call, so the providers' item counts must be current
 * whenever positions are mapped.
 */
package de.dalvorio.mQuestSurvey.survey;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ViewHolderEventListener;
import de.dalvorio.mQuestSurvey.survey.viewholder.ViewHolderFactory;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;

/**
 * The list of a survey screen: the rows of all content providers one after the other. Events of
 * the rows go to the provider that owns the row, with the position inside that provider.
 */
public class SurveyViewAdapter extends RecyclerView.Adapter<AbstractViewHolder> implements ViewHolderEventListener {

	/** A provider and the rows it occupies in the list. */
	public static class ContentProviderRange {
		public final AbstractSurveyElementContentProvider contentProvider;
		public final Range range;

		/**
		 * Location is the list row of the provider's first row and length is its item count at the
		 * time of the call, so a range no longer matches once that count changes.
		 */
		ContentProviderRange(AbstractSurveyElementContentProvider contentProvider, int location, int length) {
			this.contentProvider = contentProvider;
			this.range = new Range(location, length);
		}
	}

	/** First row and number of rows. */
	public static class Range {
		public final int location;
		public final int length;

		Range(int location, int length) {
			this.location = location;
			this.length = length;
		}
	}

	/**
	 * Not final because updateContentProviders swaps in a new copy; the order of this list decides
	 * the order of the rows.
	 */
	private List<AbstractSurveyElementContentProvider> contentProviders;
	private final AbstractQuestionTypeActivity activity;

	public SurveyViewAdapter(List<AbstractSurveyElementContentProvider> contentProviders, AbstractQuestionTypeActivity activity) {
		// Copied so that later changes to the caller's list cannot shift rows without a notify.
		this.contentProviders = new ArrayList<>(contentProviders);
		this.activity = activity;
	}

	// region providers

	public void didInitializeContentProviders() {
		// Also run by updateContentProviders after the providers are replaced.
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.didInitializeContentProvider();
		}
	}

	public int getContentProviderCount() {
		return contentProviders.size();
	}

	/**
	 * @return the provider at the index, or null outside the list
	 */
	public AbstractSurveyElementContentProvider getContentProvider(int index) {
		return index >= 0 && index < contentProviders.size() ? contentProviders.get(index) : null;
	}

	/**
	 * @return the provider at the index with its rows, or null outside the list
	 */
	public ContentProviderRange getContentProviderAtIndex(int index) {
		AbstractSurveyElementContentProvider provider = getContentProvider(index);
		if (provider == null) {
			return null;
		}
		// The start row is the sum of the item counts before the provider; e.g. counts 3, 2, 4
		// give index 2 the location 5 and the length 4.
		return new ContentProviderRange(provider, startOf(index), provider.getItemCount());
	}

	public AbstractSurveyElementContentProvider getContentProviderWithPendingReactiveTrigger() {
		// Returns the first provider in list order that has a pending composite reaction trigger,
		// or null when none has one.
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			if (provider.hasPendingCompositeReactionTrigger()) {
				return provider;
			}
		}
		return null;
	}

	public int getIndexOfProviderWithFocus() {
		// If several providers are marked as focused, the lowest index wins; -1 means none is.
		for (int i = 0; i < contentProviders.size(); i++) {
			if (contentProviders.get(i).getData().isFocused()) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasProviderWithFocus() {
		return getIndexOfProviderWithFocus() > -1;
	}

	public List<String> getRequiredStartPermissions() {
		List<String> permissions = new ArrayList<>();
		// Merges the start permissions of all providers in list order, keeping the first
		// occurrence of each and dropping later duplicates by equals.
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			List<String> required = provider.requiredPermissionsAtStart();
			for (String permission : required) {
				if (!permissions.contains(permission)) {
					permissions.add(permission);
				}
			}
		}
		return permissions;
	}

	public boolean isNavigable() {
		// True only when every provider is navigable; an empty list gives true.
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			if (!provider.isNavigable()) {
				return false;
			}
		}
		return true;
	}

	public void updateContentProviders(List<AbstractSurveyElementContentProvider> providers) {
		// Replaces all providers, runs their initialization hook, then redraws every row, since
		// any row may have moved.
		this.contentProviders = new ArrayList<>(providers);
		didInitializeContentProviders();
		notifyDataSetChanged();
	}

	private int startOf(int providerIndex) {
		// A providerIndex equal to the list size gives the total row count, which getItemCount
		// relies on.
		int start = 0;
		for (int i = 0; i < providerIndex; i++) {
			start += contentProviders.get(i).getItemCount();
		}
		return start;
	}

	/**
	 * @return the index of the provider owning the row and the position inside it, or null
	 */
	private int[] locate(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION (-1), belong to no provider.
		if (position < 0) {
			return null;
		}
		int start = 0;
		for (int i = 0; i < contentProviders.size(); i++) {
			int count = contentProviders.get(i).getItemCount();
			// Adds the counts until the position falls inside a provider; e.g. counts 3, 0, 4 and
			// position 5: provider 0 covers rows 0-2, provider 1 covers none and is passed over
			// because 5 < 3 + 0 fails, provider 2 covers rows 3-6, so the result is {2, 2}.
			if (position < start + count) {
				return new int[]{i, position - start};
			}
			start += count;
		}
		// The position is at or past the total row count.
		return null;
	}

	// endregion

	// region RecyclerView.Adapter

	@Override
	public int getItemCount() {
		return startOf(contentProviders.size());
	}

	@Override
	public int getItemViewType(int position) {
		int[] location = locate(position);
		// The owning provider picks the view type of its own row; holders are created and reused
		// by that type alone, so different kinds of row need different type numbers.
		return contentProviders.get(location[0]).getItemViewType(location[1]);
	}

	@NonNull
	@Override
	public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Each holder gets this adapter as its event listener, so its events return through the
		// listener methods below with list positions.
		return ViewHolderFactory.createViewHolder(parent, viewType, this, activity);
	}

	@Override
	public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position) {
		// The bind without payloads goes through the payload variant with an empty list, so
		// providers have one bind path.
		onBindViewHolder(holder, position, Collections.emptyList());
	}

	@Override
	public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position, @NonNull List<Object> payloads) {
		int[] location = locate(position);
		contentProviders.get(location[0]).bindViewHolder(holder, location[1], payloads);
	}

	// endregion

	// region notifications (positions inside the provider)

	public void notifyAboutFocusChange(int providerIndex, boolean focused) {
		AbstractSurveyElementContentProvider provider = getContentProvider(providerIndex);
		if (provider == null) {
			return;
		}
		// The flag is stored in the provider data first, so rows that are bound later can read it
		// even when none of the provider's holders is on screen now.
		provider.getData().setFocused(focused);
		// If the list view cannot be found, the loop below does not run and only the stored flag
		// changes.
		RecyclerView recyclerView = activity.findViewById(de.dalvorio.mQuestSurvey.R.id.survey_recycler_view);
		int start = startOf(providerIndex);
		// Checks only this provider's rows; rows that are not laid out give no holder and are
		// passed over.
		for (int i = start; recyclerView != null && i < start + provider.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
			if (holder instanceof AbstractViewHolder) {
				View focusable = ((AbstractViewHolder) holder).getFocusableView();
				if (focusable != null) {
					if (focused) {
						focusable.requestFocus();
					} else {
						focusable.clearFocus();
					}
					// Stops at the first holder in the provider's range that has a focusable view,
					// so at most one view gains or loses focus.
					return;
				}
			}
		}
	}

	public void notifyConfigurationChanged(Configuration configuration) {
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.onConfigurationChanged(configuration);
		}
	}

	public void notifyContentProviderResponseSectionChanged(int providerIndex) {
		AbstractSurveyElementContentProvider provider = getContentProvider(providerIndex);
		if (provider != null) {
			// The response section runs from its own start up to the start of the coded answer
			// section; e.g. a response start of 1 and a coded start of 4 refresh the provider's
			// rows 1 to 3.
			notifyRangeChanged(providerIndex, provider.getResponseSectionStartPosition(),
					provider.getCodedAnswerSectionStartPosition() - provider.getResponseSectionStartPosition());
		}
	}

	public void notifyContentProviderCodedAnswersSectionChanged(int providerIndex) {
		AbstractSurveyElementContentProvider provider = getContentProvider(providerIndex);
		if (provider != null) {
			notifyRangeChanged(providerIndex, provider.getCodedAnswerSectionStartPosition(), provider.getCodedAnswerSectionCount());
		}
	}

	public void notifyContentProviderAdditionalUserInputSectionChanged(int providerIndex) {
		AbstractSurveyElementContentProvider provider = getContentProvider(providerIndex);
		// A negative position means the provider has no additional text row, so nothing is
		// refreshed.
		if (provider != null && provider.getAdditionalTextPosition() >= 0) {
			notifyRangeChanged(providerIndex, provider.getAdditionalTextPosition(), 1);
		}
	}

	private void notifyRangeChanged(int providerIndex, int start, int count) {
		// A zero or negative count sends no notification.
		if (count > 0) {
			notifyItemRangeChanged(startOf(providerIndex) + start, count);
		}
	}

	public void notifyContentProviderDataSetChanged() {
		notifyDataSetChanged();
	}

	public void notifyContentProviderItemChanged(int providerIndex, int position) {
		// The provider's position plus its start row; e.g. local row 2 of provider 1, after a
		// provider with 3 rows, becomes list row 5.
		notifyItemChanged(startOf(providerIndex) + position);
	}

	public void notifyContentProviderItemInserted(int providerIndex, int position) {
		// startOf reads the counts live, so the provider's item count must already include the new
		// row when this is called; the same holds for the range and removal calls below.
		notifyItemInserted(startOf(providerIndex) + position);
	}

	public void notifyContentProviderItemRemoved(int providerIndex, int position) {
		notifyItemRemoved(startOf(providerIndex) + position);
	}

	public void notifyContentProviderItemRangeChanged(int providerIndex, int positionStart, int itemCount) {
		notifyItemRangeChanged(startOf(providerIndex) + positionStart, itemCount);
	}

	public void notifyContentProviderItemRangeInserted(int providerIndex, int positionStart, int itemCount) {
		notifyItemRangeInserted(startOf(providerIndex) + positionStart, itemCount);
	}

	public void notifyContentProviderItemRangeRemoved(int providerIndex, int positionStart, int itemCount) {
		notifyItemRangeRemoved(startOf(providerIndex) + positionStart, itemCount);
	}

	public void notifyContentProviderStartPermissionsChecked(int requestCode, String[] permissions, boolean granted) {
		// Each provider receives the result, not only the one that asked for the permissions.
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.contentProviderStartPermissionsChecked(requestCode, permissions, granted);
		}
	}

	public void notifyOnContentProviderResult(int providerIndex, byte requestCode, int resultCode, Intent data) {
		// Goes to one provider by index; an index outside the list drops the result.
		AbstractSurveyElementContentProvider provider = getContentProvider(providerIndex);
		if (provider != null) {
			provider.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void notifyPermissionsChecked(byte requestCode, int providerIndex, String[] permissions, boolean granted) {
		AbstractSurveyElementContentProvider provider = getContentProvider(providerIndex);
		if (provider != null) {
			provider.permissionsChecked(requestCode, permissions, granted);
		}
	}

	public void notifyOnStart() {
		// Lifecycle calls from the activity reach the providers in list order; resume, pause,
		// stop, destroy and new intents below follow the same pattern.
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.onStart();
		}
	}

	public void notifyOnResume() {
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.onResume();
		}
	}

	public void notifyOnPause() {
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.onPause();
		}
	}

	public void notifyOnStop() {
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.onStop();
		}
	}

	public void notifyOnDestroy() {
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.onDestroy();
		}
	}

	public void notifyOnNewIntent(Intent intent) {
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.onNewIntent(intent);
		}
	}

	public void notifyPrepareResponse() {
		// Asks each provider in list order to prepare its response.
		for (AbstractSurveyElementContentProvider provider : contentProviders) {
			provider.prepareResponse();
		}
	}

	// endregion

	// region ViewHolderEventListener

	@Override
	public void onItemClicked(int position, View view) {
		// Each listener method maps the holder's list position to a provider and a position inside
		// it; a position outside the rows, such as -1 from a holder that has been removed, drops
		// the event.
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onItemClicked(l[1], view);
		}
	}

	@Override
	public boolean onItemLongClicked(int position, View view) {
		int[] l = locate(position);
		// Reports the event as not handled (false) when no provider owns the row; onEditorAction
		// behaves the same way.
		return l != null && contentProviders.get(l[0]).onItemLongClicked(l[1], view);
	}

	@Override
	public void onTextChanged(int position, TextView view, CharSequence text, int start, int before, int count) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onTextChanged(l[1], view, text, start, before, count);
		}
	}

	@Override
	public void onFocusChanged(int position, View view, boolean hasFocus) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onFocusChanged(l[1], view, hasFocus);
		}
	}

	@Override
	public boolean onEditorAction(int position, TextView view, int actionId, KeyEvent event) {
		int[] l = locate(position);
		return l != null && contentProviders.get(l[0]).onEditorAction(l[1], view, actionId, event);
	}

	@Override
	public void onProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onProgressChanged(l[1], seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStopTrackingTouch(int position, SeekBar seekBar) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onStopTrackingTouch(l[1], seekBar);
		}
	}

	@Override
	public void onPolygonAdded(int position, HeatMapView view, HeatMapView.NormalizedPolygon polygon) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onPolygonAdded(l[1], view, polygon);
		}
	}

	@Override
	public void onDateChanged(int position, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onDateChanged(l[1], view, year, monthOfYear, dayOfMonth);
		}
	}

	@Override
	public void onTimeChanged(int position, TimePicker view, int hourOfDay, int minute) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onTimeChanged(l[1], view, hourOfDay, minute);
		}
	}

	@Override
	public void onNoteBitmapAdded(int position, NoteView view, Bitmap bitmap) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onNoteBitmapAdded(l[1], view, bitmap);
		}
	}

	@Override
	public void onNoteBitmapChanged(int position, NoteView view) {
		int[] l = locate(position);
		if (l != null) {
			// The bitmap change reaches the provider as onNoteChanged.
			contentProviders.get(l[0]).onNoteChanged(l[1], view);
		}
	}

	@Override
	public void onImapAreaClicked(int position, ImapView view, Integer id, ImapView.Area area) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onImapAreaClicked(l[1], view, id, area);
		}
	}

	@Override
	public void onDropInGrid(int position, DragDropView view, String hostId, Point coordinates) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onDropInGrid(l[1], view, hostId, coordinates);
		}
	}

	@Override
	public void onDropInDock(int position, DragDropView view, String hostId) {
		int[] l = locate(position);
		if (l != null) {
			contentProviders.get(l[0]).onDropInDock(l[1], view, hostId);
		}
	}

	// endregion
}
