/*
 * A DialogFragment that shows ChoiceItem labels from its arguments bundle and reports the chosen
 * item's id to the hosting Context, together with a caller-supplied context id. onAttach binds the
 * host as the ChoiceItemsDialogSelectListener. onCreateDialog then reads "title", "context" and
 * "items" from the arguments and builds an AlertDialog list whose click handler uses that
 * listener. ChoiceItem is Parcelable so the items can travel in the arguments bundle and be
 * rebuilt with the fragment.
 */
package de.dalvorio.mQuestSurvey._mq.ui.generic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenericChoiceItemsDialog extends DialogFragment {

	/*
	 * Supposed to be implemented from the callee (e.g. Activity)
	 */
	
	public interface ChoiceItemsDialogSelectListener {
		
		/**
		 * contextId is handed back unchanged from the "context" argument, so one host can tell
		 * apart several dialogs it opened.
		 */
		void	didSelectDialogChoiceItem(long choiceItemId, long contextId); // associated context (closure) a choice has been attached to
	}
	
	private ChoiceItemsDialogSelectListener mListener;
	
	/*
	 * Implementation
	 */
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Fails at attach time if the host lacks the interface, so no click can later reach a
			// missing listener. The ClassCastException is rethrown as an IllegalArgumentException.
			mListener = (ChoiceItemsDialogSelectListener) context;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(context.toString() + " must implement ChoiceItemsDialogSelectListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final FragmentActivity	activity	= getActivity();
		// Arguments must be set before the dialog is created, because args is dereferenced below
		// without a null check.
		final Bundle		args		= getArguments();
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		String title = args.getString("title");
		if (title != null) {
			builder.setTitle(title);
		}
		
		// getLong yields 0 when "context" is absent.
		final long contextId = args.getLong("context");
		
		final Parcelable[] parcelables = args.getParcelableArray("items");
		// getParcelableArray returns a Parcelable[] that cannot be cast to ChoiceItem[]. copyOf
		// builds a typed array instead and throws ArrayStoreException on any other element type. A
		// missing array stays null, and collectLabels turns that into an empty list.
		final ChoiceItem[] choiceItems = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, ChoiceItem[].class);
		
		builder.setItems(ChoiceItem.collectLabels(choiceItems), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position, and the labels were collected in choiceItems
				// order, so it indexes the same item.
				mListener.didSelectDialogChoiceItem(choiceItems[which].choiceId, contextId);
			}
		});
		
		return builder.create();
	}
	
	/*
	 * Input item
	 */
	
	public static class ChoiceItem implements Parcelable {
		
		long 	choiceId;
		String	label;
		
		/**
		 * Travels through the parcel; no code in this class reads it.
		 */
		boolean	selected;
		
		public ChoiceItem() {
		}
		
		public ChoiceItem(long choiceId, String label) {
			
			this.choiceId	= choiceId;
			this.label		= label;
		}
		
		/**
		 * Reads the fields in the exact order writeToParcel writes them: long, string, then
		 * selected as a byte.
		 */
		protected ChoiceItem(Parcel in) {
			choiceId	= in.readLong();
			label		= in.readString();
			selected	= in.readByte() != 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(choiceId);
			dest.writeString(label);
			dest.writeByte((byte) (selected ? 1 : 0));
		}

		@Override
		public int	describeContents() {
			return 0;
		}

		public static final Creator<ChoiceItem> CREATOR = new Creator<ChoiceItem>() {
			@Override
			public ChoiceItem createFromParcel(Parcel in) {
				return new ChoiceItem(in);
			}

			@Override
			public ChoiceItem[] newArray(int size) {
				return new ChoiceItem[size];
			}
		};
		
		/**
		 * A null array gives an empty label array rather than null, so setItems always receives an
		 * array.
		 */
		public static String[] collectLabels(ChoiceItem[] items) {
			List<String> labels = new ArrayList<>();
			if (items != null) {
				for (ChoiceItem item : items) {
					labels.add(item.label);
				}
			}
			return labels.toArray(new String[0]);
		}
	}
}
