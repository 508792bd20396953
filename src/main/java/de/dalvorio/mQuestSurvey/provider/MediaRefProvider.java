/*
 * Serves stored media and attachment files as read-only file descriptors addressed by content
 * URIs. onCreate registers the URI patterns. openFile matches a URI, parses its path segments into
 * a MediaDescriptor, and resolves that to a File in the media directory, the media history
 * directory, or an attachment location from MediaAttachmentController. Failures are logged and
 * give null. getType maps the URI's trailing extension to a MIME type, and queries and writes
 * throw.
 */
package de.dalvorio.mQuestSurvey.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Content provider for managing (media) File objects.
 * 
 */
public class MediaRefProvider extends ContentProvider {

    public static final String AUTHORITY = "de.dalvorio.mQuest.audit.mediarefprovider";

    /**
     * Match codes form a namespace separate from the segment-index constants, even where the
     * values coincide.
     */
    private static final int MEDIA_CONTENT_ID = 0;

    /**
     * Indices into getPathSegments for media and history URIs, where segment 0 is the prefix. For
     * media/q/12/v/3/4/99 they give questionnaire q, resultId 12, varname v, choiceType 3 and
     * fileId 4.
     */
    private static final int IMG_REF_URL_QUESTIONNAIRE_NAME_INDEX = 1;

    private static final int IMG_REF_URL_RESULT_ID_INDEX = 2;

    private static final int IMG_REF_URL_QUESTION_VARNAME_INDEX = 3;

    private static final int IMG_REF_URL_CHOICE_TYPE_INDEX = 4;

    private static final int IMG_REF_URL_FILE_ID_INDEX = 5;

    private static final int IMG_REF_URL_PATH_SEGMENTS = 7;

    private static final int ATTACHMENT_CONTENT_ID = 1;

    private static final int MQ_ATTACHMENT_CONTENT_ID = 2;

    /**
     * Indices for the five-segment mq-attachment pattern: task id at 2, questionnaire at 3, file
     * name at 4.
     */
    private static final int MQ_ATTACHMENT_REF_URL_QNNAIRE_NAME = 3;

    private static final int MQ_ATTACHMENT_REF_URL_FILE_NAME = 4;

    private static final int MQ_ATTACHMENT_REF_URL_TASK_ID =2;

    private static final int SYNCED_MEDIA_RESPONSE_CONTENT_ID = 3;

    /**
     * Built in onCreate, which runs before openFile is called, so it is set when URIs are matched.
     */
    private UriMatcher matcher;

    @Override
    public boolean onCreate() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // In these patterns * matches one segment of any text and # one segment of digits only. A
        // non-numeric id therefore leaves the URI unmatched, and openFile returns null.
        matcher.addURI(AUTHORITY, "media/*/#/*/#/#/#", MEDIA_CONTENT_ID);
        matcher.addURI(AUTHORITY, "history/*/#/*/#/#/#", SYNCED_MEDIA_RESPONSE_CONTENT_ID);
        // Attachment URIs carry only a questionnaire and a file name, so their descriptor gets an
        // empty task id.
        matcher.addURI(AUTHORITY, "attachment/*/*", ATTACHMENT_CONTENT_ID);
        matcher.addURI(AUTHORITY, "mq-attachment/*/*/*/*", MQ_ATTACHMENT_CONTENT_ID);
        return true;
    }

    /**
     * Returns the file for a given file reference. <br>
     * Supported uri-paths:<br>
     * - media/{questionnaireName}/{resultId}/{questionVarName}/{choiceType}/{choiceIndex}/{entityId}<br>
     * - attachment/{questionnaireName}/{fileName}<br>
     * - mq-attachment/{taskId}/{questionnaireName}/{fileName}
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Every branch opens the file read-only, whatever mode is requested. Unmatched URIs and
        // unresolvable files give null instead of an exception.
        ParcelFileDescriptor parcelFileDescriptor;

        switch (matcher.match(uri)) {
        case MEDIA_CONTENT_ID:
            MediaDescriptor mc = getMediaContainerFromFileUrl(uri.getPathSegments());
            parcelFileDescriptor = getMediaParcelFileDesc(mc);
            break;

        case ATTACHMENT_CONTENT_ID:
            MediaDescriptor ac = getMediaContainer(uri.getPathSegments());
            parcelFileDescriptor = getAttachmentParcelFileDesc(ac);
            break;

        case MQ_ATTACHMENT_CONTENT_ID:
            MediaDescriptor mq_ac = getTaskAttachmentContainer(uri.getPathSegments());
            parcelFileDescriptor = getAttachmentParcelFileDesc(mq_ac);
            break;

        // History URIs reuse the media layout. They name the file with the synced-response scheme
        // and look it up in the media history directory.
        case SYNCED_MEDIA_RESPONSE_CONTENT_ID:
            MediaDescriptor mc2 = getSynchronizedResponseMediaContainer(uri.getPathSegments());
            String dir = FilePersistence.getMediaHistoryDirectory(getContext());
            parcelFileDescriptor = getParcelFileInDirectory(dir, mc2.fileName);
            break;

        default:
            Log.e("MediaRefProvider", "unknown uri: " + uri);
            parcelFileDescriptor = null;
        }

        return parcelFileDescriptor;
    }

    private ParcelFileDescriptor getMediaParcelFileDesc(MediaDescriptor mc) {
        String dir = FilePersistence.getMediaDirectory(getContext());
        return getParcelFileInDirectory(dir, mc.fileName);
    }

    private ParcelFileDescriptor getAttachmentParcelFileDesc(MediaDescriptor mc) {
        // All three parts go to MediaAttachmentController to build the location, so each must be a
        // single path component. A name such as a/b or .. is rejected before any file is built.
        if (!isSingleName(mc.fileName) || !isSingleName(mc.taskId) || !isSingleName(mc.qnnaire)) {
            Log.e("MediaRefProvider", "invalid attachment reference: " + mc.fileName);
            return null;
        }
        File file = MediaAttachmentController.getAttachmentFile(mc.fileName, mc.taskId, mc.qnnaire);
        return getParcelFile(file);
    }

    private ParcelFileDescriptor getParcelFileInDirectory(String dir, String fileName) {
        File file = new File(dir, fileName);
        try {
            // Canonical paths resolve .. and symbolic links, so the prefix test sees the real
            // location. With dir /d/media and name ../x the file becomes /d/x, which fails the
            // test.
            String basePath = new File(dir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The added separator also rejects the directory itself and siblings that share the
            // prefix, such as /d/media2/x.
            if (!filePath.startsWith(basePath + File.separator)) {
                Log.e("MediaRefProvider", "file outside of directory: " + file);
                return null;
            }
        } catch (IOException e) {
            Log.e("MediaRefProvider", "file not resolvable: " + file);
            return null;
        }
        return getParcelFile(file);
    }

    /**
     * getName keeps only the part after the last separator, so a/b yields b and fails the
     * comparison. . and .. are tested separately because getName returns them unchanged.
     */
    private static boolean isSingleName(String name) {
        return name != null && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    private ParcelFileDescriptor getParcelFile(File file) {
        ParcelFileDescriptor fd;
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            Log.e("MediaRefProvider", "file not found: " + file);
            fd = null;
        }
        return fd;
    }

    /**
     * For attachment/q/report.pdf the segments are attachment, q and report.pdf, which give
     * questionnaire q and file name report.pdf.
     */
    private MediaDescriptor getMediaContainer(List<String> path) {
        if (path != null && path.size() >= 3)
            return new MediaDescriptor(path.get(1), path.get(2));

        return null;
    }

    private static MediaDescriptor getTaskAttachmentContainer(List<String> path) {
        if (path != null && path.size() >= 3) {
            String taskId = path.get(MQ_ATTACHMENT_REF_URL_TASK_ID);
            String qnnaireName = path.get(MQ_ATTACHMENT_REF_URL_QNNAIRE_NAME);
            String fileName = path.get(MQ_ATTACHMENT_REF_URL_FILE_NAME);
            return new MediaDescriptor(taskId, qnnaireName, fileName);
        }

        return null;
    }
    
    /**
     * Parses the numeric segments and asks MediaControl for the stored file name, passing 0 as its
     * fifth argument. A list of fewer than seven segments, or a number out of range for its type,
     * gives null.
     */
    private static MediaDescriptor getMediaContainerFromFileUrl(List<String> path) {

        if (path != null && path.size() >= IMG_REF_URL_PATH_SEGMENTS) {

            String questionnaireName = path.get(IMG_REF_URL_QUESTIONNAIRE_NAME_INDEX);

            int resultId;
            int choiceType;
            long fileId;
            try {
                resultId = Integer.parseInt(path.get(IMG_REF_URL_RESULT_ID_INDEX));
                choiceType = Integer.parseInt(path.get(IMG_REF_URL_CHOICE_TYPE_INDEX));
                fileId = Long.parseLong(path.get(IMG_REF_URL_FILE_ID_INDEX));
            } catch (NumberFormatException e) {
                return null;
            }

            String questionVarName = path.get(IMG_REF_URL_QUESTION_VARNAME_INDEX);

            String photoFileName = MediaControl.getMediaResponseFilename(questionnaireName, questionVarName,
                    resultId, choiceType, 0, fileId);

            return new MediaDescriptor(questionnaireName, photoFileName);
        }

        return null;
    }

    /**
     * Parses like the media case but without a segment-count check, so it relies on the seven
     * segments that the history pattern guarantees.
     */
    private static MediaDescriptor getSynchronizedResponseMediaContainer(List<String> path) {

        String questionnaireName = path.get(IMG_REF_URL_QUESTIONNAIRE_NAME_INDEX);

        int resultId;
        int choiceType;
        long fileId;
        try {
            resultId = Integer.parseInt(path.get(IMG_REF_URL_RESULT_ID_INDEX));
            choiceType = Integer.parseInt(path.get(IMG_REF_URL_CHOICE_TYPE_INDEX));
            fileId = Long.parseLong(path.get(IMG_REF_URL_FILE_ID_INDEX));
        } catch (NumberFormatException e) {
            return null;
        }

        String questionVarName = path.get(IMG_REF_URL_QUESTION_VARNAME_INDEX);

        String photoFileName = MediaControl.getSyncedMediaResponseFilename(questionnaireName, questionVarName,
                resultId, choiceType, 0, fileId);

        return new MediaDescriptor(questionnaireName, photoFileName);
    }
    
    /**
     * Returns the file for a given file reference. Convenience for consumers of this provider.
     */
    public static String getMediaResponseFileFromUri(Context c, Uri uri) {
        // Joins the media directory and the parsed file name into a path. The file is not opened.
        MediaDescriptor mc = getMediaContainerFromFileUrl(uri.getPathSegments());
        return FilePersistence.getMediaDirectory(c) + File.separator + mc.fileName;
    }

    public static String getAttachmentFileFromUri(String uri) {
        // Parses the string as a URI and reads the task id, questionnaire and file name from the
        // mq-attachment segment positions.
        MediaDescriptor container = getTaskAttachmentContainer(Uri.parse(uri).getPathSegments());
        return MediaAttachmentController.getAttachmentFile(container.fileName, container.taskId, container.qnnaire).getAbsolutePath();
    }

    /**
     * Carries parsed parts from the parsing helpers to the file resolvers. The two-argument
     * constructor sets taskId to an empty string.
     */
    private static class MediaDescriptor {
        String qnnaire;

        String fileName;

        String taskId;

        private MediaDescriptor(String qnaire, String fileName) {
            this("", qnaire, fileName);
        }

        private MediaDescriptor(String taskId, String qnaire, String fileName) {
            this.taskId = taskId;
            this.qnnaire = qnaire;
            this.fileName = fileName;
        }
    }

    /**
     * Files are offered only through openFile. Queries and the write operations below all throw.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    /**
     * Takes the text after the last dot anywhere in the URI string as the extension, so
     * .../attachment/q/report.pdf gives pdf, which maps to application/pdf. The authority contains
     * dots, so URIs for this provider pass the check.
     */
    @Override
    public String getType(Uri uri) {
        String string = uri.toString();

        if (!string.contains(".")) {
            throw new UnsupportedOperationException("Not supported by this provider");
        }

        string = string.substring(string.lastIndexOf(".") + 1);

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(string);

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }
}
