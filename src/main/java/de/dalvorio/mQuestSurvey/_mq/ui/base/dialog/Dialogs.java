/*
 * Builds and shows AndroidX AlertDialogs in one fixed layout: a title, a message, an optional
 * icon, and then either a single neutral button, a yes/no pair or a list of labels. The short info
 * overload fills in defaults and calls the full one, which calls buildSimpleInfoDialog and shows
 * the builder it returns. List dialogs report a tap through ListItemSelection with the item's
 * itemId rather than its position.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class Dialogs {
	
	/**
	 * Sentinel meaning "no icon". Any other value reaches setIcon and is taken as a drawable
	 * resource id.
	 */
	public static int NO_ICON = -1;
	
	/*
	 * Basic dialogs in always the same style
	 */
	
	public static void simpleInfoDialog(Context ctx, String header, String message, String neutralButtonTitle) {
		// The default listener only cancels the dialog, so the neutral button just closes it.
		simpleInfoDialog(ctx, header, message, NO_ICON, neutralButtonTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}

	public static void	simpleInfoDialog(Context ctx, String header, String message, int icon, String neutralButtonTitle, DialogInterface.OnClickListener okClicked) {
		buildSimpleInfoDialog(ctx, header, message, icon, neutralButtonTitle, okClicked).show();
	}
	
	/**
	 * Returns the builder unshown, so a caller can add more settings before calling show or create
	 * itself.
	 */
	public static AlertDialog.Builder	buildSimpleInfoDialog(Context ctx, String header, String message, int icon, String neutralButtonTitle, DialogInterface.OnClickListener okClicked) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setTitle(header);
		builder.setMessage(message);
		
		
		if (icon != NO_ICON) {
			builder.setIcon(icon);
		}
		
		builder.setNeutralButton(neutralButtonTitle, okClicked);
		
		return builder;
	}
	
	public static void simpleConfirmationDialog(Context ctx, String header, String message,  String yesTitle, String noTitle, DialogInterface.OnClickListener yesClickListener) {
		// Passes no icon and a null "no" listener. A null listener still lets the negative button
		// dismiss the dialog.
		simpleConfirmationDialog(ctx, header, message, NO_ICON, yesTitle, noTitle, yesClickListener, null);
	}
	
	public static void simpleConfirmationDialog(Context ctx, String header, String message, int icon, String yesTitle, String noTitle, DialogInterface.OnClickListener yesClickListener, DialogInterface.OnClickListener noClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setTitle(header);
		builder.setMessage(message);
		
		
		if (icon != NO_ICON) {
			builder.setIcon(icon);
		}
		
		builder.setPositiveButton(yesTitle, yesClickListener);
		builder.setNegativeButton(noTitle, noClickListener);
		// Back press and taps outside do not dismiss the dialog, so it closes only through one of
		// the two buttons.
		builder.setCancelable(false);
		
		builder.show();
	}
	
	public static void	simpleTextInputDialog(Activity act, String header, String message, String yesTitle, String okTitle, String noTitle, DialogInterface.OnClickListener yesClickListener) {
		// currently a no-op
	}	
	
	
	public static void	simpleListDialog(Context ctx, List<DialogListItem> listItems, final ListItemSelection itemSelectCallback) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		// Labels are copied in list order, so the tapped position indexes listItems directly:
		// tapping the third row reports listItems.get(2).itemId.
		List<String> displayList = new ArrayList<>();
		for (DialogListItem item : listItems) {
			displayList.add(item.label);
		}
		
		builder.setItems(displayList.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				itemSelectCallback.didSelectListItem(listItems.get(which).itemId);
			}
		});
		
		builder.show();
	}
		
	/*
	 * listener interface
	 */
	
	public interface ListItemSelection {
		void	didSelectListItem(int itemId);
	}
	
}
