/*
 * Declares the client's server-facing sync calls. Setup comes through initSync, which takes the
 * properties DAO, a server URL and, in one overload, a timeout. Calls cover questionnaire lists
 * and heads, task lists and task metadata, and uploads of results, logs, media, rides and
 * attachment changes. They also cover task status reports, push registration, server-generated
 * result ids and two task extensions. Apart from getServerMessage and getServerSyncApi, every call
 * declares MQuestServiceException as its way of reporting failure.
 */
package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets.TaskChapterPresetEntryResponse;
import de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets.TaskChapterPresetsExtensionConfig;
import de.dalvorio.mQuest.services.sync.to.extensions.task_parameter.TaskParameterExtensionConfig;
import de.dalvorio.mQuest.services.sync.to.extensions.task_parameter.TaskParameterExtensionResponse;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public interface IMQuestClientSyncProxy {

	public void initSync(IMQuestPropertiesDAO propertyDAO, String serverURL) throws MQuestServiceException;
	  
	  /**
	   * Same as the two-argument form but with an explicit timeout. Its unit is not fixed by this
	   * declaration.
	   */
	  public void initSync(IMQuestPropertiesDAO propertyDAO, String serverURL, int timeOut) throws MQuestServiceException;
	  
	  public QuestionnaireTransferObject[] getQuestionnaireList() throws MQuestServiceException;
	  
	  public QuestionnaireTransferObject getQuestionnaireHeadTO(String uid) throws MQuestServiceException;
	  
	  public void loadQuestionnaireHead(String qnnaireHeadId,  IProgressCallbackClient callback) throws MQuestServiceException;
	  
	  public TaskTransferObject[] syncTasks() throws MQuestServiceException;
	  
	  /**
	   * Sends one result of the questionnaire together with a flag for whether it is finished. The
	   * answer is a boxed Long, so callers must not unbox it without checking.
	   */
	  public Long syncResult(IBResults qnnaire,IBResult bResult,boolean finished) throws MQuestServiceException;
	  
	  public void syncLog(String logType, String subject, String message, String logLevel, Hashtable params) throws MQuestServiceException;	    
	      
	  /**
	   * files is a raw Vector, so its element type is not checked by the compiler. binaryMode
	   * selects between two transfer forms that the implementation defines.
	   */
	  public void syncMedia(String taskId, MediaData[]mediaData, Vector files, boolean binaryMode, IProgressCallbackClient callback) throws MQuestServiceException;
	  
	  public void syncTrafficRideData(String rideId,IRide ride, ICount[] counts)  throws MQuestServiceException;
	  
	  public void syncDone() throws MQuestServiceException;
	  
	  public void syncTest() throws MQuestServiceException;
	  
	    public String getServerMessage();
		/**
		 * Task metadata comes in one list. syncTask then fetches a single task by id and passes
		 * along a configuration hash.
		 */
		public TaskMetaTO[] syncTasksMeta() throws  MQuestServiceException;
		public TaskTransferObject syncTask(String taskId, final String configHash) throws MQuestServiceException;
		/**
		 * Paged by offset and pageSize. The companion getServerSideGeneratedResultIdOffset takes
		 * the same three arguments but returns a single long.
		 */
		public long[] getServerSideGeneratedResultIdList(String parentUid, int offset,
				int pageSize) throws MQuestServiceException;
		
		public long getServerSideGeneratedResultIdOffset(String parentUid, int offset,int pageSize) throws MQuestServiceException;
		
		/**
		 * Returns an int from loading the attachments described by the containers for one task and
		 * node, and reports progress through the callback.
		 */
		public int loadTaskAttachments(List<AttachmentInfoContainer> containers, String taskUid, String nodeUid, IProgressCallbackClient callback)throws MQuestServiceException;

		public void syncAttachmentUpdates(String taskId, List<AttachmentInfoContainer> containers) throws MQuestServiceException;

		/**
		 * The four status calls share one shape: each sends an array of task uids for one status,
		 * finished, expired, canceled or rejected.
		 */
		public void syncFinishedTasks(String[] tasksUIds) throws MQuestServiceException;

		public void syncExpiredTasks(String[] tasksUIds) throws MQuestServiceException;

		public void syncCanceledTasks(String[] tasksUIds) throws MQuestServiceException;

		public void syncRejectedTasks(String[] tasksUIds) throws MQuestServiceException;
	
		public String getServerSyncApi();

		public void registerPush(PushRegistration registration) throws MQuestServiceException;

		public boolean isSyncAllMandatorQnnairesEnabled() throws MQuestServiceException;

		public TaskParameterExtensionResponse[] syncTaskParameterExtension(TaskParameterExtensionConfig taskParameterExtensionConfig) throws MQuestServiceException;

		/**
		 * The only member declared without the public modifier; interface members are public
		 * anyway.
		 */
		TaskChapterPresetEntryResponse[] syncTaskChapterPresetsExtension(TaskChapterPresetsExtensionConfig taskChapterPresetsExtensionConfig) throws MQuestServiceException;


	
}
