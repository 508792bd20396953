/*
 * Provides static helpers that build the paths of app-internal media folders and check the
 * external storage state, plus instance methods that list a directory and classify each entry by
 * its directory flag and its filename extension. Further static helpers copy a file through the
 * ContentResolver and read JSON text as UTF-8 from a file, an asset or a stream. The JSON readers
 * log failures under the tag "CX" and rethrow them as IllegalStateException, so callers get an
 * unchecked exception instead of IOException.
 */
package de.dalvorio.mQuestSurvey.utils.fileexplorer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import de.dalvorio.mQuest.core.mese.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilePersistence {
	
	//=========================================================================
	// Constants: 
	//=========================================================================
	public static final String EXTERNAL_STORAGE_DOCUMENTS = "Documents";
	
	public static final String FILE_URI_PREFIX = "file://";
	
	/**
	 * Codes returned by getFileType and stored in each FileListEntry; 100 marks a null or vanished
	 * file, and 199 is the fallback for an existing file with no known extension.
	 */
	public static final short FILE_TYPE_UNKNOWN		= 100;
	public static final short FILE_TYPE_DIRECTORY	= 101;
	public static final short FILE_TYPE_PICTURE		= 102;
	public static final short FILE_TYPE_AUDIO		= 103;
	public static final short FILE_TYPE_PDF			= 104;
	public static final short FILE_TYPE_VIDEO		= 105;
	public static final short FILE_TYPE_OTHER		= 199;
	

	//=========================================================================
	// Statics: 
	//=========================================================================
	
	public static String getMediaDirectory(Context ctx) {
		// Resolves to <filesDir>/media; only the path is built, and the directory is not created
		// here.
		File dir = new File(ctx.getFilesDir(), "media");
		return dir.getAbsolutePath();
	}
	
	public static String getMediaHistoryDirectory(Context ctx){
		File dir = new File(ctx.getFilesDir(), "media" + File.separator + "history");
		return dir.getAbsolutePath();
	}
	
	public static boolean isExternalStorageAvailable(){
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED returns true; read-only, shared, removed and every other state,
		// including an unlisted one, fall through to false.
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {			
			return true;
		} else if ( Environment.MEDIA_BAD_REMOVAL.equals(state) ) {
			return false;
		} else if ( Environment.MEDIA_CHECKING.equals(state) ) {
			return false;
		} else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
			return false;
		} else if ( Environment.MEDIA_NOFS.equals(state) ) {
			return false;
		} else if ( Environment.MEDIA_REMOVED.equals(state) ) {
			return false;
		} else if ( Environment.MEDIA_SHARED.equals(state) ) {
			return false;
		} else if ( Environment.MEDIA_UNMOUNTABLE.equals(state) ) {
			return false;
		} else if ( Environment.MEDIA_UNMOUNTED.equals(state) ) {
			return false;
		}		
		return false;
	}
	
	public static File getExternalStorageRoot(){
		return Environment.getExternalStorageDirectory();
	}
	
	public boolean isExternalStorageDirectoryRoot(File directory){
		File root = Environment.getExternalStorageDirectory();		
		// A null, missing or non-directory argument returns false before any comparison with the
		// root.
		if ( directory == null || !directory.isDirectory() ) {
			return false;
		}
		// File.equals compares abstract path names, not canonical paths, so a different spelling
		// of the root path does not match.
		if ( directory.equals(root) ) {			
			return true;
		} else {
			return false;
		}
	}

	//=========================================================================
	// Constructor: 
	//=========================================================================
	public FilePersistence() {
	}

	//=========================================================================
	// Methods: 
	//=========================================================================
		
	public List<FileListEntry> getFileListModel(File directory){
		List<FileListEntry> fileList = new ArrayList<>();

		// The filter drops names that start with a dot; list returns null when the argument is not
		// a readable directory, which leaves the result empty, while a null directory throws.
		String [] filenames = directory.list(getEverythingButSystemFilesFileFilter());
		if( filenames != null ){
			for(String filename: filenames){			
				File file = new File(directory, filename);
				// An entry can disappear between listing and this check, or be a dangling link;
				// such entries are kept but marked FILE_TYPE_UNKNOWN.
				short fileType = file.exists() ? getFileType(file) : FILE_TYPE_UNKNOWN;				
				FileListEntry entry = new FileListEntry(file, fileType);
				fileList.add(entry);
			}
		}		
		// Relies on FileListEntry being Comparable; the resulting order is whatever its compareTo
		// defines.
		Collections.sort(fileList);
		return fileList;
	}
	

	public short getFileType(File file){
		if ( file == null ) {
			return FILE_TYPE_UNKNOWN;
		}
		// Check order matters: a folder named "a.pdf" is a directory, and the extension tests only
		// run after that; for example, "Scan.PDF" becomes "scan.pdf" and returns FILE_TYPE_PDF.
		if ( file.isDirectory() ) {
			return FILE_TYPE_DIRECTORY;
		}
		if ( isPictureFile(file.getName()) ) {
			return FILE_TYPE_PICTURE;
		}
		if ( isAudioFile(file.getName()) ) {
			return FILE_TYPE_AUDIO;
		}
		if ( isPdfFile(file.getName()) ) {
			return FILE_TYPE_PDF;
		}
		if ( isVideoFile(file.getName()) ) {
			return FILE_TYPE_VIDEO;
		}
		return FILE_TYPE_OTHER;
	}
	
	
	private boolean isPdfFile(String filename){
		String normalizedFilename = filename.toLowerCase();
		if ( normalizedFilename.endsWith(".pdf") ) {
			return true;
		}
		return false;
	}
	
	private boolean isPictureFile(String filename){
	    String normalizedFilename = filename.toLowerCase();
		if ( normalizedFilename.endsWith(".png") ){
			return true;
		} 
		if ( normalizedFilename.endsWith(".jpg") ) {
			return true;
		}
		if ( normalizedFilename.endsWith(".jpeg") ) {
			return true;
		}
		return false;
	}
	
	private boolean isAudioFile(String filename){
		String normalizedFilename = filename.toLowerCase();
		if ( normalizedFilename.endsWith(".mp3") ){
			return true;
		} 
		if ( normalizedFilename.endsWith(".wav") ) {
			return true;
		}
		if ( normalizedFilename.endsWith(".m4a") ) {
			return true;
		}
		return false;
	}
	
	private boolean isVideoFile(String filename){
		String normalizedFilename = filename.toLowerCase();
		if ( normalizedFilename.endsWith(".avi") ){
			return true;
		} 
		if ( normalizedFilename.endsWith(".mpg") ) {
			return true;
		}
		if ( normalizedFilename.endsWith(".3gp") ) {
			return true;
		}
		if ( normalizedFilename.endsWith(".mp4") ) {
			return true;
		}
		return false;
	}
	
	private FilenameFilter getEverythingButSystemFilesFileFilter(){
		FilenameFilter filter = new FilenameFilter() {			
			@Override
			public boolean accept(File dir, String filename) {
				// Hides dot-prefixed names such as ".nomedia" from the listing.
				if ( filename.startsWith(".") ) {
					return false;
				} else {
					return true;
				}				
			}
		};
		return filter;
	}
	

	//=========================================================================
	// Statics: 
	//=========================================================================
	/**
	 * Copies a file into another file.
	 * 
	 * @param ctx The application context
	 * @param source The file containing the content
	 * @param target The target file where the content will be copied over
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void copyFile(Context ctx, File source, File target)  throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			final ContentResolver contentResolver = ctx.getContentResolver();
			final AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(Uri.fromFile(source), "r");
			final FileInputStream fileInputStream = assetFileDescriptor.createInputStream();
			inputStream = fileInputStream;
			outputStream = new FileOutputStream(target);
			IOUtils.copy(fileInputStream, outputStream);
		} finally {
			// Both streams are closed quietly, so close errors are swallowed while an exception
			// from opening or copying still propagates.
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
		}		
	}

	public static String jsonStringFromFile(Context ctx, File inputFile){
		FileInputStream inputStream = null;
		try {			
			try {
				inputStream = new FileInputStream(inputFile);				
				return jsonStringFrom(inputStream);
			} catch (FileNotFoundException e) {
				String msg = "Error while reading json file: " + inputFile.getAbsolutePath() + " - " + e.getMessage();
				Log.e("CX", msg);
				// Only the open can throw FileNotFoundException here; read errors inside
				// jsonStringFrom are already converted to IllegalStateException.
				throw new IllegalStateException(msg);
			}			
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}
	
	/**
	 * Reads a json input file from the given assets with filename.
	 * 
	 * @param ctx The application context
	 * @param filename The asset filename to be read (without path information)
	 */
	public static String jsonStringFromFile(Context ctx, String filename){
		InputStream inputStream = null;
		try {
			AssetManager assetManager = ctx.getAssets();
			// The filename is resolved relative to the assets root.
			inputStream = assetManager.open(filename);
			return jsonStringFrom(inputStream);
		} catch (IOException e) {
			String msg = "Error while reading json file: " + filename + " - " + e.getMessage();
			Log.e("CX", msg);
			throw new IllegalStateException(msg);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}
	
	/**
	 * Reads the whole stream into memory and decodes it as UTF-8; it does not close the stream, so
	 * the caller keeps ownership and both callers close it in finally.
	 */
	public static String jsonStringFrom(InputStream inputStream){
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			IOUtils.copy(inputStream, buffer);
			// Naming the charset can throw UnsupportedEncodingException, which is an IOException
			// and is therefore handled below.
			return new String(buffer.toByteArray(), "UTF-8");
		} catch (IOException e) {
			String msg = "Error while reading json from stream: " + e.getMessage();
			Log.e("CX", msg);
			throw new IllegalStateException(msg);
		}
	}
	
}
