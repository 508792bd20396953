/*
 * Manages traffic-count rides. It finds the active ride for a questionnaire, checks and deletes
 * stored rides, and starts or restarts a ride. Rides are read and written through the count-data
 * DAO. Route and name come from autocompletion entries, questionnaire chains and versions from the
 * questionnaire DAO, and the interviewer and current stop index from the properties DAO. Starting
 * a ride stores it, writes the stop index property for the questionnaire, then hands the ride to
 * the count module, which is either countBL or the shared CountModuleBLImpl instance.
 */
package de.dalvorio.mQuest.traffic.bl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.traffic.model.IAclRideObject;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.model.RideListEntry;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

import java.util.Vector;

public class RideBL {
    private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(RideBL.class.getName());
    private static RideBL instance = null;

    /**
     * When set, this is used for loading counts instead of CountModuleBLImpl.getInstance().
     * Nothing in this class assigns it.
     */
    protected CountModuleBLImpl countBL = null;
    
    private ICountDataDAO countDataDAO;
	
    private IAutoCompletionDAO autoCompeletionDAO;
	
    private IQuestionnaireDAO qnnaireDAO;
	
    private IMQuestPropertiesDAO propertyDAO;
	
    public RideBL(ICountDataDAO countDAO, 
				  IAutoCompletionDAO autoCompeletionDAO, 
				  IQuestionnaireDAO qnnaireDAO, 
				  IMQuestPropertiesDAO propertyDAO) {
		
        this.countDataDAO = countDAO;
        this.autoCompeletionDAO = autoCompeletionDAO;
        this.qnnaireDAO = qnnaireDAO;
        this.propertyDAO = propertyDAO;
    }
	
    /**
     * Takes all four DAOs from the questioning base factory. Only getInstance calls this
     * constructor.
     */
    private RideBL(){
        this(AbstractQuestioningBaseFactory.getInstance().getCountDataDAO(), AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO(), 
             AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO(), AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }
	
    public static RideBL getInstance() {
        if(instance == null) {
            instance = new RideBL();
        }
		
        return instance;
    }
	
    /**
     * Returns the first active ride, in DAO order, whose questionnaire is activeQnnaire or leads
     * to it through the next-questionnaire chain. Returns null when no ride does.
     */
    public IRide getActiveRide(String activeQnnaire){
        Vector activeRides = countDataDAO.getActiveRides();
        for(int i=0; i<activeRides.size(); i++){
            IRide ride = (IRide)activeRides.elementAt(i);
            if(isInQnnaireChain(ride.getQuestionnaireName(), activeQnnaire)){
                return ride;
            }
        }
		
        return null;
    }
	
    /**
     * Walks the chain by reading each questionnaire's questioning_next_qnnaire element property.
     * Example: ride questionnaire A whose next is B, B whose next is C, active C: A and B do not
     * match, C does, so the result is true. An empty next name or a questionnaire the DAO cannot
     * find ends the walk with false.
     */
    private boolean isInQnnaireChain(String qnnaireName, String activeQnnaire){
        while(!StringUtil.isNullOrEmptyString(qnnaireName)){
            if(qnnaireName.equals(activeQnnaire)){
                return true;
            }
            IBQuestionnaire q = qnnaireDAO.getQuestionnaire(qnnaireName, "");
            qnnaireDAO.cleanUp();
            if(q==null){
                break;
            }
            qnnaireName = new ElementPropertiesReader(q.getElementproperties()).getElementProperty(
                "questioning_next_qnnaire", "");
        }
		
        return false;
    }
	
    /**
     * True when at least one stored ride has this questionnaire and ride ID, whatever its status.
     */
    public boolean isRideIDAlreadyUsed(String qnnaireName, long rideID){
        Vector rides = countDataDAO.getRides(qnnaireName, rideID);
        if(rides.size()>0){
            return true;
        }
        return false;
    }
	
    /**
     * Sets the status of the open ride (status 0 or 4) with this ID and then starts its successor.
     * Other rides with the same ID keep a restart count in the digits after the first.
     * iStartStatus becomes 2 once such a ride exists, then one more than the highest count found.
     * Example: action 1 with earlier statuses 3 and 22 gives 2, then 3, so the new status is 13.
     * With no earlier rides the status is just 1.
     */
    public void updateRideStatusAndStart(int action, IBTask task, long newRideID, boolean justIncomplete, boolean[] disturbances){
        String qnnaire = task.getQuestionnaire();
        Vector rides = countDataDAO.getRides(qnnaire, newRideID);
        IRide newRide = null;
        int iStartStatus = 0;
        for(int i=0; i<rides.size(); i++){
            IRide ride = (IRide)rides.elementAt(i);
            if(ride.getStatus()==0 || ride.getStatus()==4){
                // A second open ride with the same ID stops the update with a runtime exception
                // rather than picking one.
                if(newRide!=null){
                    //Normally there is only one active ride with rideID:
                    throw new MQuestRuntimeException("Inconsistent ride database: multiple rides with same ID and status 0");
                }
                else{
                    newRide = ride;
                }
            }
            else{
                if(iStartStatus==0){
                    iStartStatus = 2;
                }
                // digits after the first one count the previous restarts
                String aborts = String.valueOf(ride.getStatus());
                if(aborts.length()>1){
                    int nb = Integer.parseInt(aborts.substring(1));
                    if(iStartStatus <= nb){
                        iStartStatus = nb+1;
                    }
                }
            }
        }
		
        // With justIncomplete, the old ride and the ride created below both get status 4 instead
        // of an action-based status.
        if(justIncomplete){
            newRide.setStatus(4);
        }
        else{
            newRide.setStatus(Integer.parseInt(action+""+(iStartStatus > 0 ? (iStartStatus+"") : "")));
        }
        countDataDAO.storeRide(newRide);
        String iName = propertyDAO.getInterviewer();
		
        // Action 1 continues the ride. A new ride with the same questionnaire, version, ID, name
        // and device starts at the old ride's current stop, and its counts are copied from the old
        // ride. Any other action starts afresh at stop 1 through startRide.
        if(action == 1){
            IRide usedRideForCounting = countDataDAO.createRide(newRide.getQuestionnaireName(), newRide.getQuestionnaireVersion(), newRide.getRideID(), newRide.getRideName(), newRide.getDeviceID(), disturbances);
            usedRideForCounting.setCurrentStopIdx(newRide.getCurrentStopIdx());
            usedRideForCounting.setActive(true);
            usedRideForCounting.setInterviewer(iName);
            if(justIncomplete){
                usedRideForCounting.setStatus(4);
            }
            countDataDAO.storeRide(usedRideForCounting);
            
            propertyDAO.setInt(MQuestConfigurationKeys.TRAFFIC_CURRENT_STOP_INDEX_PEFIX+TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForQnnaire(qnnaire), newRide.getCurrentStopIdx(), true);
            
            if(countBL!=null){
                countBL.initAndLoadCountsCopy(task, usedRideForCounting, newRide);
            }
            else{
                CountModuleBLImpl.getInstance().initAndLoadCountsCopy(task, usedRideForCounting, newRide);
            }
        }
        else{
            startRide(task, newRideID, justIncomplete, disturbances);
        }
    }

    /**
     * Creates a new active ride at stop 1. Route and name come from the autocompletion entry for
     * this ride ID only when exactly one entry matches; otherwise the route is empty and the name
     * is null. Exceptions are logged and not rethrown, and the autocompletion DAO is cleaned up in
     * every case.
     */
    public void startRide(IBTask task, long rideID, boolean justIncomplete, boolean[] disturbances) {
        String qnnaire = task.getQuestionnaire();
        String iName = propertyDAO.getInterviewer();
		
        IAclBaseObject[] acls;
        int qVersion;
        String routeID;
        String rideName;
		
        try{
            String taskID = task.getId();
            acls = autoCompeletionDAO.getAccurateACLEntry(taskID, qnnaire, "RideIdRideNameRouteId", String.valueOf(rideID), true, null, null, null, false, -1);
            if(acls!=null && acls.length==1){
                RideListEntry rle = ((IAclRideObject)acls[0]).getRide();
                routeID = rle.getRouteId();
                rideName = rle.getRideName();
                // An entry without a name falls back to the ride ID as text, so 4711 becomes
                // "4711".
                if(rideName==null){
                    rideName = String.valueOf(rideID);
                }
            }
            else{
                routeID = "";
                rideName = null;
            }
            
            IBQuestionnaire q = qnnaireDAO.getQuestionnaire(qnnaire, "");
            qnnaireDAO.cleanUp();
            qVersion = q.getVersion();
            
            IRide ride = countDataDAO.createRide(qnnaire, qVersion, rideID, rideName, AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId(), disturbances);
            ride.setActive(true);
            ride.setCurrentStopIdx(1);
            ride.setInterviewer(iName);
            if(justIncomplete){
                ride.setStatus(4);
            }
            
            countDataDAO.storeRide(ride);
            propertyDAO.setInt(MQuestConfigurationKeys.TRAFFIC_CURRENT_STOP_INDEX_PEFIX+TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForQnnaire(qnnaire), 1, true);
    
            if(countBL!=null){
                // Stops and counts are loaded for the route found above, which may be the empty
                // string.
                countBL.initAndLoadCountsFromIACL(task, routeID, ride, autoCompeletionDAO);
            }
            else{
                CountModuleBLImpl.getInstance().initAndLoadCountsFromIACL(task, routeID, ride, autoCompeletionDAO);
            }
            
        }
        catch(Exception e){
            log.error("Error during initialization of ride stops acls",e);
        }
        finally{
            autoCompeletionDAO.cleanUp();
        }
    }
	
    /**
     * Deletes every ride stored for the questionnaire, whatever its status.
     */
    public void deleteAllRides(String qnnaire, int type){
        Vector rides = countDataDAO.getAllRides(qnnaire);
        for(int i=0; i<rides.size(); i++){
            IRide ride = (IRide)rides.elementAt(i);
            countDataDAO.deleteRide(ride.getUniqueRideID());
        }
    }
	
    /**
     * Deletes only rides whose status equals type exactly. With type 1, a ride with status 12
     * stays.
     */
    public void deleteAllRidesByQuestionnaireAndStatusType(String qnnaire, int type) {
        Vector rides = countDataDAO.getAllRides(qnnaire);
        for(int i=0; i<rides.size(); i++){
            IRide ride = (IRide)rides.elementAt(i);
            if(ride.getStatus()==type){
                countDataDAO.deleteRide(ride.getUniqueRideID());
            }
        }
    }
	
    /**
     * Checks the autocompletion list, not the stored rides. The result is true when at least one
     * entry matches the ride ID.
     */
    public boolean rideExists(String taskID, String qnnaire, long rideID) {
        IAclBaseObject[] entries = autoCompeletionDAO.getAccurateACLEntry(taskID, qnnaire, "RideIdRideNameRouteId", String.valueOf(rideID), true, null, null, null, false, -1);
        autoCompeletionDAO.cleanUp();
		
        if(entries!=null && entries.length>0){
            return true;
        }
		
        return false;
    }
    
    /**
     * Returns the matching autocompletion entries as they are, which may be null or empty. The DAO
     * is cleaned up before returning.
     */
    public IAclBaseObject[] getRideByName(String taskID, String qnnaire, String rideName) {
        IAclBaseObject[] entries = autoCompeletionDAO.getAccurateACLEntry(taskID, qnnaire, "RideIdRideNameRouteId", rideName, true, null, null, null, false, 0);
        autoCompeletionDAO.cleanUp();
		
        return entries;
    }
	
    /**
     * Drops the shared instance, so the next getInstance call builds a new one from the factory.
     */
    public static void cleanRideBL(){
        instance = null;
    }
}
