package de.dalvorio.mQuestSurvey._mq.ui.base.dialog;

/**
 * An entry of Dialogs.simpleListDialog: the label shown and the id handed to the selection
 * callback.
 */
public class DialogListItem {

	public String label;

	public int itemId;
}
