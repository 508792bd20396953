/*
 * Backs a survey question whose answer is a set of grid photos taken by an external camera module.
 * The answer is a DNGridPhotosSession, kept as JSON in the element's response text.
 * initResponseSectionModel restores or creates the session and gives it an id. A click or
 * autostart leads through the permission check to startModule, which launches the module with a
 * config bundle. When the module returns, onActivityResult scans the media directory for files
 * with this question's prefix, rebuilds the photo list from their names and refreshes the info
 * row. The button label and photo count come from the directory listing, while the preview comes
 * from the stored session.
 */
package de.dalvorio.mQuestSurvey._mq.custom.dn_cam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.MediaFileNameResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.custom.DNGridPhotosSession;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.BrandingColor;
import de.dalvorio.mQuestSurvey.context.AppID;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ImageViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleButtonViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;
import de.welrorel.storeviewx.StoreViewXLegacyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class DNGridPhotoContentProvider extends AbstractSurveyElementContentProvider<DNGridPhotosSession> {
	
	final private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("DNGridPhotoContentProvider");
	

	public DNGridPhotoContentProvider(ISurveyElement surveyElement) {  super(surveyElement); }
	
	
	// initialize the response section
	// as a new data item of type DNGridPhotosSession
	@Override protected void initResponseSectionModel() {
		// TextUtils.isEmpty is true for null as well as "", so an answer never saved starts a
		// fresh session; otherwise the stored JSON is parsed back.
		String json = data.getSurveyElement().getResponse().getResponseText();
		DNGridPhotosSession dnGridPhotosSession;
		if (TextUtils.isEmpty(json)) {
			dnGridPhotosSession = new DNGridPhotosSession();
		} else {
			dnGridPhotosSession = DNGridPhotosSession.JsonMapper.fromJson(json);
		}
		
		// The model must be set before the id check, because prepareSurveyElementResponse
		// serialises data.getResponse().
		data.setResponse(dnGridPhotosSession);
		
		
		
		// Only a session without an id gets one. It is written to the response JSON and stored at
		// once, so reopening the question parses the same id back. That id goes to the camera
		// module as cm_cfg_key__session_id.
		if (TextUtils.isEmpty(dnGridPhotosSession.getSessionId())) {
			
			dnGridPhotosSession.setSessionId(UUID.randomUUID().toString());
			this.prepareSurveyElementResponse();
			QuestioningController.getInstance().storeMediaResponse((IBResponse)data.getSurveyElement().getResponse());
		}
	}
	
	
	@Override public void didInitializeContentProvider() {
		super.didInitializeContentProvider();
		// start camera-module automatically if configured
		autoStartCamera();
	}
	
	
	// positions of the views in the response section
	final private int VIEW_INDEX_CAPTURE_BUTTON   = 0;
	final private int VIEW_INDEX_RESPONSE_INFO    = 1;
	final private int VIEW_INDEX_RESPONSE_PREVIEW = 2;
	
	
	/**
	 * Runs only when the property is set (default false), the response section is enabled and no
	 * file with the photo prefix exists yet, so returning to an answered question does not reopen
	 * the camera. startModule is reached only through permissionsChecked, so the module opens only
	 * after the permissions are granted.
	 */
	private void autoStartCamera() {
		boolean autostart = super.getElementProperty(MQuestPropertyKeys.CLIENT_QUESTION_AUTO_OPEN_GRID_CAMERA, false);
		if (!autostart) { return; }
		if (disableResponseSection()) { return; }
		if (getPhotoFilePaths().length > 0) { return; }
		super.checkPermission();
	}
	
	
	
	// binds the views of the response section
	@Override protected void bindViewInResponseSectionAt(int pos, AbstractViewHolder aViewHolder) {
		switch (pos) {
			case VIEW_INDEX_CAPTURE_BUTTON: {
				SingleButtonViewHolder buttonHolder = (SingleButtonViewHolder) aViewHolder;
				// The label switches from start to edit as soon as any file with the photo prefix
				// exists in the media directory.
				String txt = getPhotoFilePaths().length > 0 ? i18n("MEDIA_GRID_CAM_EDIT") : i18n("MEDIA_GRID_CAM_START");
				buttonHolder.setButtonText(" " + txt);
				buttonHolder.setIcon(R.drawable.outline_photo_camera_32);
				buttonHolder.setEnabled(!super.disableResponseSection());
				break;
			}
				
			case VIEW_INDEX_RESPONSE_INFO: {
				SingleTextViewHolder infoHolder = (SingleTextViewHolder) aViewHolder;
				// 8 dp converted to pixels for the current screen density, truncated to int.
				int defPadding = (int)Screen.dpToPixel(8, getContext());
				infoHolder.setPadding(defPadding, 0, defPadding, defPadding);
				infoHolder.setGravity(Gravity.CENTER);
				int numPhotos = getPhotoFilePaths().length;
				infoHolder.setText(i18n("MEDIA_GRID_CAM_INFO") + ": " + numPhotos);
				break;
			}
				
			case VIEW_INDEX_RESPONSE_PREVIEW: {
				ImageViewHolder imageHolder = (ImageViewHolder) aViewHolder;
				File img = getFirstImage();
				// Without a stored first photo whose file exists, the image view is left as it
				// was.
				if (img==null) { return; }
				Bitmap bmp = BitmapUtils.loadFromFile(img.getAbsolutePath(), 320, -1, true);
				imageHolder.getImageView().setImageBitmap(bmp);
				int defPadding = (int)Screen.dpToPixel(8, getContext());
				imageHolder.setPadding(defPadding, 0, defPadding, defPadding);
				break;
			}
		}
	}
	
	
	

	/**
	 * Empty body, so the base behaviour does not run and the photo session is kept.
	 */
	@Override protected void resetChoiceForCoding(boolean addIndex) {
		// do not reset in this case
	}
	
	
	/**
	 * Writes the in-memory session back as JSON into the response text; initResponseSectionModel
	 * calls it after assigning a new session id.
	 */
	@Override protected void prepareSurveyElementResponse() {
		String json = DNGridPhotosSession.JsonMapper.toJson(data.getResponse());
		data.getSurveyElement().getResponse().setResponseText(json);
	}

	
	@Override protected int getResponseSectionViewCount() {
		return 2;
	}
	
	
	/**
	 * Each known position maps to its own view-type id; any other position gets 99.
	 */
	@Override protected int getResponseViewType(int pos) {
		switch (pos) {
			case VIEW_INDEX_CAPTURE_BUTTON:   return 9004;
			case VIEW_INDEX_RESPONSE_INFO:    return 9003;
			case VIEW_INDEX_RESPONSE_PREVIEW: return 9002;
		}
		return 99;
	}
	
	
	/**
	 * Any click in the response section starts the same permission check that autoStartCamera
	 * uses.
	 */
	@Override protected void onResponseItemClicked(int pos, View view) {
		super.checkPermission();
	}

	
	/**
	 * Builds the prefix shared by this question's photo files: the media prefix from questionnaire
	 * name, current media variable name and record result id, followed by "+". Returns null if
	 * that lookup throws; getPhotoFilePaths and onActivityResult check for null.
	 */
	private String getPhotoFileNamePrefix() {
		try {
			IQuestionTypeController qc  = super.getQuestionTypeController();
			String varName   = QuestioningController.getInstance().getMediaVarname();
			String fnPrefix = MediaControl.getMediaResponseFilenamePrefix(qc.getQnnaireName(), varName, qc.getRecordResultID(), false);
			return fnPrefix + "+";
		
		}catch (MQuestBusinessException ex) {
			log.error("Error getting photo-file-name prefix", ex);
			return null;
		} 
	}
	
	
	/**
	 * Config for the camera module: session id, plus the same media directory and file prefix that
	 * onActivityResult and getPhotoFilePaths later scan. It also passes the current language, the
	 * element header as the title and the primary brand colour as hex.
	 */
	private HashMap<String, String> camConfig() {
		HashMap<String, String> map = new HashMap<>();
		map.put("cm_cfg_key__session_id", data.getResponse().getSessionId());
		map.put("cm_cfg_key__photo_dir_path", FilePersistence.getMediaDirectory(this.getContext()));
		map.put("cm_cfg_key__photo_filename_prefix", getPhotoFileNamePrefix());
		map.put("cm_cfg_key__module_language", QuestioningController.getInstance().getCurrentLanguage());
		map.put("cm_cfg_key__session_title", data.getSurveyElement().getHeader());
		map.put("cm_cfg_key__seed_color", BrandingColor.Companion.getPrimaryHex());
		return map;
	}
	
	/**
	 * Every string entry is copied, then three switches are added. Image QA is on only when
	 * AppID.isDichterApp() is true and its property allows it (default true). Zoom and distance
	 * selection follow their own properties, also default true.
	 */
	private Bundle camConfigBundle() {
		Bundle b = new Bundle();
		HashMap<String, String> map = camConfig();
		for (String key : map.keySet()) {
			b.putString(key, map.get(key));
		}
		b.putBoolean("cm_cfg_key__enable_image_qa", AppID.isDichterApp() && super.getElementProperty(MQuestPropertyKeys.CLIENT_QUESTION_GRID_CAM_ENABLE_IMAGE_QA, true));
		b.putBoolean("cm_cfg_key__enable_zoom_selection", super.getElementProperty(MQuestPropertyKeys.CLIENT_QUESTION_GRID_CAM_ENABLE_ZOOM_SELECT, true));
		b.putBoolean("cm_cfg_key__enable_distance_selection", super.getElementProperty(MQuestPropertyKeys.CLIENT_QUESTION_GRID_CAM_ENABLE_DISTANCE_SELECT, true));
		return b;
	}
	
	
	private static final byte REQUEST_CODE_CAMERA_MODULE = (byte)0xDF;  // -33
	private void startModule() {
		// launched with the unsigned value (223), delivered back as the byte -33
		StoreViewXLegacyAdapter.Companion.launch(this.getContext(), REQUEST_CODE_CAMERA_MODULE & 0xFF, camConfigBundle());
	}
	
	
	/**
	 * resultCode is not checked, so the photo list is rebuilt from disk after every return with
	 * this request code.
	 */
	@Override public void onActivityResult(byte requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_CODE_CAMERA_MODULE) {
		
			final String fnPrefix = getPhotoFileNamePrefix();
			// With no prefix no file can be matched, so the user gets a toast and the stored
			// photos are not touched.
			if (fnPrefix == null) { super.toast("Error processing photos"); return; }
			
			String folderPath = FilePersistence.getMediaDirectory(this.getContext());
			File folder = new File(folderPath);
			// A missing media directory also leaves the session unchanged.
			if (!folder.exists() || !folder.isDirectory()) { return; }
			
			String[] files = folder.list((dir, name) -> name.startsWith(fnPrefix));
			List<DNGridPhotosSession.DNGridPhoto> photos = new ArrayList<>();
			
			for (String f : files) {
				// Names the resolver cannot parse are skipped. For the rest only row-and-column
				// and extension are kept, and getFirstImage joins them back. For example, "B3" and
				// "jpg" give prefix + "B3.jpg".
				MediaFileNameResolver resolver = MediaFileNameResolver.resolve(f);
				if (resolver == null) { continue; }
				DNGridPhotosSession.DNGridPhoto p = new DNGridPhotosSession.DNGridPhoto();
				p.setRowAndColumn(resolver.getRowAndColumn());
				p.setFileType(resolver.getExtension());
				photos.add(p);
				// The file length is narrowed to int only for this log line.
				log.info(String.format("Did capture photo with custom-camera to file [%s] with size: %s", f, Long.valueOf(new File(folder, f).length()).intValue()));
			}
			
			// The whole photo array is replaced, so files gone from disk drop out of the session;
			// no matches give an empty array.
			data.getResponse().setPhotos(photos.toArray(new DNGridPhotosSession.DNGridPhoto[0]));
			// Only the info row with the photo count is refreshed here.
			super.notifyResponseItemChanged(VIEW_INDEX_RESPONSE_INFO);
		}
	}
	
	
	/**
	 * Returns bare file names in the media directory that start with the photo prefix. A null
	 * prefix, or File.list returning null for a missing or unreadable folder, yields an empty
	 * array, so callers can always read .length.
	 */
	private String[] getPhotoFilePaths() {
		String folderPath = FilePersistence.getMediaDirectory(this.getContext());
		File folder = new File(folderPath);
		String fnPrefix = getPhotoFileNamePrefix();
		String[] files = (fnPrefix == null) ?
	           null :
	           folder.list((dir, name) -> name.startsWith(fnPrefix));
		return (files == null) ? new String[0] : files;
	}
	
	
	/**
	 * Reads the first photo from the session, not the directory, and rebuilds its name from
	 * prefix, row-and-column and extension. Returns null when there is no session, no photo, or
	 * the file does not exist.
	 */
	private File getFirstImage() {
		DNGridPhotosSession session = data.getResponse();
		if (session == null) { return null; }
		DNGridPhotosSession.DNGridPhoto[] photos = session.getPhotos();
		if (photos == null || photos.length == 0) { return null; }
		DNGridPhotosSession.DNGridPhoto photo = photos[0];
		String folderPath = FilePersistence.getMediaDirectory(this.getContext());
		String filename = getPhotoFileNamePrefix() + photo.getRowAndColumn() + "." + photo.getFileType();
		File imgFile = new File(folderPath, filename);
		return imgFile.exists() ? imgFile : null;
	}
	
	
	
	/**
	 * CAMERA is the only permission requested before the module can start.
	 */
	@Override public List<String> requiredPermissions() {
		return new ArrayList<String>() {{ add(android.Manifest.permission.CAMERA); }};
	}

	/**
	 * requestCode and grantedPermissions are not used; if any permission is refused, nothing
	 * happens.
	 */
	@Override public void permissionsChecked(byte requestCode, String[] grantedPermissions, boolean allGranted) {
		if (allGranted) { startModule(); }
	}

	/**
	 * This code tags the permission request and is separate from REQUEST_CODE_CAMERA_MODULE, which
	 * tags the module's result.
	 */
	@Override public byte permissionRequestCode() {
		return 2;
	}
	
	
}
