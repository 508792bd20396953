package de.dalvorio.mQuest.core.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copying and deleting of files and folders.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Copies a file, replacing the target and creating its folder.
	 *
	 * @param preserveFileDate true to give the copy the modification time of the source
	 */
	public static void copyFile(File source, File target, boolean preserveFileDate) throws IOException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			throw new IOException("Could not create folder " + parent);
		if (preserveFileDate)
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		else
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies a folder with its content into the target folder, which is created if missing.
	 *
	 * @param filter the files and folders to copy, null for all
	 */
	public static void copyDirectory(File source, File target, FileFilter filter, boolean preserveFileDate) throws IOException {
		if (!source.isDirectory())
			throw new IOException("Not a folder: " + source);
		if (!target.isDirectory() && !target.mkdirs())
			throw new IOException("Could not create folder " + target);
		File[] files = filter == null ? source.listFiles() : source.listFiles(filter);
		if (files == null)
			throw new IOException("Could not list " + source);
		for (File file : files) {
			File copy = new File(target, file.getName());
			if (file.isDirectory())
				copyDirectory(file, copy, filter, preserveFileDate);
			else
				copyFile(file, copy, preserveFileDate);
		}
	}

	/**
	 * Deletes a folder with its content; a missing folder is no error.
	 */
	public static void deleteDirectory(File directory) throws IOException {
		if (!directory.exists())
			return;
		cleanDirectory(directory);
		if (!directory.delete())
			throw new IOException("Could not delete " + directory);
	}

	/**
	 * Deletes the content of a folder and keeps the folder.
	 */
	public static void cleanDirectory(File directory) throws IOException {
		File[] files = directory.listFiles();
		if (files == null)
			throw new IOException("Could not list " + directory);
		for (File file : files) {
			if (file.isDirectory())
				deleteDirectory(file);
			else if (!file.delete())
				throw new IOException("Could not delete " + file);
		}
	}
}
