package de.dalvorio.mQuestSurvey.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FileListEntry;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.util.List;

/**
 * File explorer of a file input question. It lists the folders and files of a directory on the
 * external storage (folders first, hidden files left out), opens a folder on a tap and hands a
 * tapped file to its listener. It starts in the documents folder, or in the storage root when
 * there is none, and goes up no further than the storage root.
 */
public class FileChooserDialog {

	/**
	 * Receives the file the user picked.
	 */
	public interface OnFileSelectedListener {
		void onFileSelected(File selectedFile);
	}

	private final Activity activity;

	private final OnFileSelectedListener listener;

	private final FilePersistence filePersistence = new FilePersistence();

	/**
	 * the directory shown last; the dialog opens there again
	 */
	private File currentDirectory;

	private FileChooserDialog(Activity activity, OnFileSelectedListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Creates the dialog; it is shown by {@link #show()}.
	 */
	public static FileChooserDialog create(Activity activity, OnFileSelectedListener listener) {
		return new FileChooserDialog(activity, listener);
	}

	/**
	 * Shows the last directory, or the start directory. Without mounted external storage only a
	 * message is shown.
	 */
	public void show() {
		if (!FilePersistence.isExternalStorageAvailable()) {
			Toast.makeText(activity,
					I18NTexts.getI18NText("FILE_EXPLORER_FILE_SYSTEM_NOT_ACCESSIBLE_MESSAGE"),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (currentDirectory == null || !currentDirectory.isDirectory()) {
			File root = FilePersistence.getExternalStorageRoot();
			File documents = new File(root, FilePersistence.EXTERNAL_STORAGE_DOCUMENTS);
			currentDirectory = documents.isDirectory() ? documents : root;
		}
		showDirectory(currentDirectory);
	}

	private void showDirectory(final File directory) {
		currentDirectory = directory;
		final List<FileListEntry> entries = filePersistence.getFileListModel(directory);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(directory.getPath());
		if (entries.isEmpty()) {
			builder.setMessage(I18NTexts.getI18NText("FILE_EXPLORER_NO_FILE_IN_DIRECTORY_LABEL"));
		} else {
			String[] names = new String[entries.size()];
			for (int i = 0; i < names.length; i++) {
				File file = entries.get(i).getFile();
				names[i] = file.isDirectory() ? file.getName() + File.separator : file.getName();
			}
			builder.setItems(names, (dialog, which) -> open(entries.get(which).getFile()));
		}

		final File parent = directory.getParentFile();
		if (parent != null && !filePersistence.isExternalStorageDirectoryRoot(directory)) {
			builder.setNeutralButton(I18NTexts.getI18NText("FILE_EXPLORER_ACTION_UP"),
					(dialog, which) -> showDirectory(parent));
		}
		builder.setNegativeButton(I18NTexts.getI18NText("FILE_EXPLORER_ACTION_CANCEL"), null);

		FontUtils.applyFontSizeToDialog(builder.show());
	}

	private void open(File file) {
		if (file.isDirectory()) {
			showDirectory(file);
		} else {
			listener.onFileSelected(file);
		}
	}
}
