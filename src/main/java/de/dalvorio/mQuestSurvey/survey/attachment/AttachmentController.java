/*
 * Opens attachment files for the user. Each present method first checks that the file exists; if
 * it does not, it shows a short toast with the file name followed by a localized not-available
 * text and stops. Pictures open in an in-app image activity. PDFs and videos go to whatever
 * external app handles ACTION_VIEW for their MIME type, through a FileProvider content URI. Audio
 * plays through the shared audio controller while a cancelable wait dialog is shown. Ticket
 * attachments are forwarded to the remote loader only for two file types.
 */
package de.dalvorio.mQuestSurvey.survey.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.tickets.RemoteTicketAttachment;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOEventListener;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;

/**
 * New media attachment handling stuff here.
 */
public class AttachmentController {

    /**
     * The authority string for the file provider is [packageName].fileprovider
     */
    public static final String FILE_PROVIDER_NAME = "fileprovider";



    /**
     * Created on the first call to getInstance and reused afterwards; the controller keeps no
     * other state.
     */
    private static AttachmentController instance;



    /**
     * Private, so the only way to obtain an instance is getInstance.
     */
    private AttachmentController() {
        super();
    }


    public static AttachmentController getInstance() {
        if (instance == null) {
            instance = new AttachmentController();
        }

        return instance;
    }



    public Uri uriForFile(Context context, File file) {
        // The authority is the package name plus ".fileprovider", for example "a.b" gives
        // "a.b.fileprovider". FileProvider.getUriForFile throws IllegalArgumentException when the
        // file lies outside the paths configured for that provider.
        String authority = context.getPackageName() + "." + FILE_PROVIDER_NAME;
        return FileProvider.getUriForFile(context, authority, file);
    }




    /**
     * Presents given file as a picture in a fullscreen activity.
     *
     * @param pictureFile the file with the image
     * @param activity the activity to present in
     */
    public void presentPicture(File pictureFile, Activity activity) {

        // A missing file ends the call after the toast, so no viewer is ever started for it.
        if (!pictureFile.exists()) {
            String notavailableMsgTemplate = I18NTexts.getI18NText("GENERIC_NOT_AVAILABLE");
            Toast.makeText(activity, pictureFile.getName() + " " + notavailableMsgTemplate, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(activity, ImageWebviewActivity.class);
        intent.putExtra("screen-title", "");
        // The image is passed as a content URI built from the file, not as a raw path.
        intent.putExtra("image-uri", uriForFile(activity, pictureFile));
        intent.putExtra("optimal-zoom", true);
        activity.startActivity(intent);
    }




    /**
     * Presents given PDF file in the external reader app, if any
     *
     * @param pdfFile the file with the pdf
     * @param context the context to present in
     */
    public void presentPdf(File pdfFile, final Activity context) {

        if (!pdfFile.exists()) {
            String notavailableMsgTemplate = I18NTexts.getI18NText("GENERIC_NOT_AVAILABLE");
            Toast.makeText(context, pdfFile.getName() + " " + notavailableMsgTemplate, Toast.LENGTH_SHORT).show();
            return;
        }

        Activity activity = context;
        Uri pdfUri = AttachmentController.getInstance().uriForFile(activity, pdfFile);

        Intent viewpdfIntent = new Intent(Intent.ACTION_VIEW);
        viewpdfIntent.setDataAndType(pdfUri, "application/pdf");
        // setFlags replaces all flags, so it must come before addFlags; reversing the order would
        // drop the read grant.
        viewpdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the external viewer read the content URI, which it could not open without this
        // grant.
        viewpdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // Throws ActivityNotFoundException when no installed app handles "application/pdf",
            // which leads to the catch branch below.
            activity.startActivityForResult(viewpdfIntent, 210);

        } catch(ActivityNotFoundException noViewerEx) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog is not cancelable, so it closes only through its single button, and that
            // button also opens the store page.
            builder.setMessage(I18NTexts.getI18NText("PDF_READER_NEEDED_MESSAGE"))
                    .setTitle(I18NTexts.getI18NText("PDF_READER_NEEDED_TITLE"))
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_outline_info_24)
                    .setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String marketUrl = "market://details?id=com.adobe.reader";
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                            context.startActivity(myIntent);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    public void presentVideo(File videoFile, Activity activity) {

        if (!videoFile.exists()) {
            String notavailableMsgTemplate = I18NTexts.getI18NText("GENERIC_NOT_AVAILABLE");
            Toast.makeText(activity, videoFile.getName() + " " + notavailableMsgTemplate, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewIntent.setDataAndType(AttachmentController.getInstance().uriForFile(activity, videoFile), "video/*");
            activity.startActivityForResult(viewIntent, 2);
        } catch(ActivityNotFoundException noviewer) {
            // When no player is found, a dialog with only an OK button is shown and nothing else
            // happens.
            DialogFactory.showConfirm(activity,
                    I18NTexts.getI18NText("CONDTION_VALIDATION_TITLE"),
                    I18NTexts.getI18NText("MEDIA_QUESTION_VIDEO_NO_VIDEO_PLAYER_MESSAGE"),
                    I18NTexts.getI18NText("OK_COMMAND_LABEL"), null, false);
        }
    }


    public void presentAudio(File audioFile, Activity activity) {

        if (!audioFile.exists()) {
            String notavailableMsgTemplate = I18NTexts.getI18NText("GENERIC_NOT_AVAILABLE");
            Toast.makeText(activity, audioFile.getName() + " " + notavailableMsgTemplate, Toast.LENGTH_SHORT).show();
            return;
        }

        // Playback starts from the file path; the listener only reacts to completion and ignores
        // progress updates.
        AudioIOController.getInstance().play(audioFile.getPath(), new AudioIOEventListener() {
            @Override
            public void onUpdate(long current, long duration) {
                // nothing to do here
            }

            @Override
            public void onCompletion() {
                // On completion, whichever dialog DialogFactory currently tracks is dismissed,
                // which is normally the wait dialog opened just after playback starts.
                if (DialogFactory.getCurrentActiveDialog() != null) {
                    DialogFactory.getCurrentActiveDialog().dismiss();
                }
            }
        });

        // present "please wait" dialog while playing audio
        DialogFactory.displayCancelDialog(activity,
                I18NTexts.getI18NText("GENERIC_INFORMATION"),
                I18NTexts.getI18NText("MEDIA_ATTACHMENT_AUDIO_MESSAGE"),
                4,

                new AbstractMQuestCommand(activity) {
                    @Override
                    public void runCmd() {
                        // Cancelling the wait dialog stops playback. Playback that ends on its own
                        // closes the dialog through onCompletion instead.
                        AudioIOController.getInstance().stopPlayback();
                    }
                }
        );
    }





    public void presentTicketAttachment(String ticketid, File file, Activity activity) {

        FilePersistence fp = new FilePersistence();
        // The type is derived from the file by FilePersistence; any value other than the two
        // accepted below only produces a toast, and nothing is loaded.
        short fileType = fp.getFileType(file);

        // 102: image, 104: PDF
        if (fileType == 102 || fileType == 104)
            RemoteTicketAttachment.Companion.getInstance().load(ticketid, file.getAbsolutePath(), activity);
        else
            Toast.makeText(activity, "File type not supported: " + file.getName(), Toast.LENGTH_SHORT).show();
    }

}
