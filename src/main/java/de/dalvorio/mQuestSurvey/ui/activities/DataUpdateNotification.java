/*
 * Carries a notification action as a broadcast limited to the app's own package, with three int
 * extras: the content provider index, a start position and an item count. Senders call send, or
 * notifyApplyScrollIndicator for the scroll indicator. A receiver registers with INTENT_FILTER,
 * which matches every action constant of the class, and reads the values back with fromIntent. The
 * extra keys are private, so send and fromIntent are the only writer and reader of these extras.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcast from a content provider to its survey screen: a change of its rows (positions inside
 * the provider), of its focus or navigability, or a composite reaction to run.
 */
public class DataUpdateNotification {

	public static final String ACTION_NOTIFY_ITEM_RESIGN_FOCUS = "ACTION_NOTIFY_ITEM_RESIGN_FOCUS";
	public static final String ACTION_NOTIFY_APPLY_SCROLL_INDICATOR = "ACTION_NOTIFY_APPLY_SCROLL_INDICATOR";
	public static final String ACTION_NOTIFY_ITEM_INSERTED = "ACTION_NOTIFY_ITEM_INSERTED";
	public static final String ACTION_NOTIFY_TRIGGER_COMPOSITE_REACTION = "ACTION_NOTIFY_TRIGGER_COMPOSITE_REACTION";
	public static final String ACTION_NOTIFY_CANCEL_PENDING_COMPOSITE_REACTION_TRIGGER = "ACTION_NOTIFY_CANCEL_PENDING_COMPOSITE_REACTION_TRIGGER";
	public static final String ACTION_NOTIFY_TRIGGER_PENDING_COMPOSITE_REACTION_TRIGGER = "ACTION_NOTIFY_TRIGGER_PENDING_COMPOSITE_REACTION_TRIGGER";
	public static final String ACTION_NOTIFY_ITEM_RANGE_CHANGED = "ACTION_NOTIFY_ITEM_RANGE_CHANGED";
	public static final String ACTION_NOTIFY_ITEM_RANGE_REMOVED = "ACTION_NOTIFY_ITEM_RANGE_REMOVED";
	public static final String ACTION_NOTIFY_ITEM_RANGE_INSERTED = "ACTION_NOTIFY_ITEM_RANGE_INSERTED";
	public static final String ACTION_NOTIFY_ON_START_EDITING_USER_INPUT = "ACTION_NOTIFY_ON_START_EDITING_USER_INPUT";
	public static final String ACTION_NOTIFY_TRIGGER_COMPOSITE_QUICKCLICK = "ACTION_NOTIFY_TRIGGER_COMPOSITE_QUICKCLICK";
	public static final String ACTION_NOTIFY_ITEM_CHANGED = "ACTION_NOTIFY_ITEM_CHANGED";
	public static final String ACTION_NOTIFY_ITEM_GAIN_FOCUS = "ACTION_NOTIFY_ITEM_GAIN_FOCUS";
	public static final String ACTION_NOTIFY_ITEM_REMOVED = "ACTION_NOTIFY_ITEM_REMOVED";
	public static final String ACTION_NOTIFY_NAVIGABLE_STATE_CHANGED = "ACTION_NOTIFY_NAVIGABLE_STATE_CHANGED";
	public static final String ACTION_NOTIFY_DATA_SET_CHANGED = "ACTION_NOTIFY_DATA_SET_CHANGED";

	/**
	 * Lists all sixteen action constants once. The static block below builds the filter from this
	 * array, so an action added above but left out here would never reach a receiver using
	 * INTENT_FILTER.
	 */
	private static final String[] ACTIONS = {ACTION_NOTIFY_ITEM_RESIGN_FOCUS, ACTION_NOTIFY_APPLY_SCROLL_INDICATOR,
			ACTION_NOTIFY_ITEM_INSERTED, ACTION_NOTIFY_TRIGGER_COMPOSITE_REACTION,
			ACTION_NOTIFY_CANCEL_PENDING_COMPOSITE_REACTION_TRIGGER, ACTION_NOTIFY_TRIGGER_PENDING_COMPOSITE_REACTION_TRIGGER,
			ACTION_NOTIFY_ITEM_RANGE_CHANGED, ACTION_NOTIFY_ITEM_RANGE_REMOVED, ACTION_NOTIFY_ITEM_RANGE_INSERTED,
			ACTION_NOTIFY_ON_START_EDITING_USER_INPUT, ACTION_NOTIFY_TRIGGER_COMPOSITE_QUICKCLICK,
			ACTION_NOTIFY_ITEM_CHANGED, ACTION_NOTIFY_ITEM_GAIN_FOCUS, ACTION_NOTIFY_ITEM_REMOVED,
			ACTION_NOTIFY_NAVIGABLE_STATE_CHANGED, ACTION_NOTIFY_DATA_SET_CHANGED};

	public static final IntentFilter INTENT_FILTER = new IntentFilter();

	static {
		// Static initialisers run in textual order, so ACTIONS and INTENT_FILTER are both set when
		// this loop runs.
		for (String action : ACTIONS) {
			INTENT_FILTER.addAction(action);
		}
	}

	private static final String EXTRA_INDEX = "contentProviderIndex";
	private static final String EXTRA_START = "positionStart";
	private static final String EXTRA_COUNT = "itemCount";

	private final int contentProviderIndex;
	private final int positionStart;
	private final int itemCount;

	private DataUpdateNotification(int contentProviderIndex, int positionStart, int itemCount) {
		this.contentProviderIndex = contentProviderIndex;
		this.positionStart = positionStart;
		this.itemCount = itemCount;
	}

	public static DataUpdateNotification fromIntent(Intent intent) {
		// A missing extra reads as 0, so an intent from another sender looks like provider 0 with
		// an empty range at position 0.
		return new DataUpdateNotification(intent.getIntExtra(EXTRA_INDEX, 0),
				intent.getIntExtra(EXTRA_START, 0), intent.getIntExtra(EXTRA_COUNT, 0));
	}

	/**
	 * Sends an action of this class to the survey screen of the app.
	 */
	public static void send(Context context, String action, int contentProviderIndex, int positionStart, int itemCount) {
		Intent intent = new Intent(action);
		// Setting the package limits delivery to receivers in this app. This is an ordinary
		// context broadcast, not a local one, so receivers must be registered on a context.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_INDEX, contentProviderIndex);
		intent.putExtra(EXTRA_START, positionStart);
		intent.putExtra(EXTRA_COUNT, itemCount);
		context.sendBroadcast(intent);
	}

	public static void notifyApplyScrollIndicator(Context context, int contentProviderIndex) {
		// Start and count are sent as 0 because this action needs only the provider index.
		send(context, ACTION_NOTIFY_APPLY_SCROLL_INDICATOR, contentProviderIndex, 0, 0);
	}

	public int getContentProviderIndex() {
		return contentProviderIndex;
	}

	public int getPositionStart() {
		return positionStart;
	}

	public int getItemCount() {
		return itemCount;
	}
}
