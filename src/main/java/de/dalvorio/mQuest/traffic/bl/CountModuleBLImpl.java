package de.dalvorio.mQuest.traffic.bl;

import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.traffic.model.IAclRideObject;
import de.dalvorio.mQuest.traffic.model.IAclRouteObject;
import de.dalvorio.mQuest.traffic.model.IAclStopObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.model.RideListEntry;
import de.dalvorio.mQuest.traffic.model.RouteListEntry;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Business Logic implementation for traffic count module.
 * 
 *
 */
public class CountModuleBLImpl {
	
	private ICountDataDAO countDataDAO;
	
	private IMQuestPropertiesDAO propertiesDAO;
	
	private Vector cachedCounts;
	
	private IRide currentRide;
	
	/**
	 * -1 until initEndStopIndex finds the stop list of the current ride's route; a failed lookup
	 * keeps the previous value.
	 */
	private int endStopIndex=-1;
	
	private static CountModuleBLImpl instance = null;
	
	private CountModuleBLImpl(){
		countDataDAO = AbstractQuestioningBaseFactory.getInstance().getCountDataDAO();
		propertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
	}
	
	/**
	 * Created lazily on first call; after cleanUp the next call builds a new instance and fetches
	 * the DAOs from the factory again.
	 */
	public static CountModuleBLImpl getInstance(){
		if(instance==null){
			instance = new CountModuleBLImpl();			
		}
		return instance;
	}

	public static void cleanUp(){
		instance = null;
	}
	/**
	 * Searches all possible counts for the given task from the ACL, using the
	 * given filter, and stores one count per stop of the route.
	 * 
	 * @param task The active task
	 * @param aclFilter The ACL filter; the ACL is only queried if it is not empty
	 * @param currentRide The ride for which counts will be created
	 * @param appAutoCompletionDAO The DAO used to query the ACL
	 */
	public void initAndLoadCountsFromIACL(IBTask task, String aclFilter,IRide currentRide, IAutoCompletionDAO appAutoCompletionDAO) {
		IAclBaseObject[] counts = null;
		// the ACL must not be queried without a filter
		this.currentRide = currentRide;
		this.cachedCounts = new Vector();
		// Without a filter no counts are created and cachedCounts stays empty, but
		// postRideInitialization still runs.
		if ( (aclFilter != null) && !aclFilter.equals("")) {

		    counts = appAutoCompletionDAO.getAutoCompletionListEntries(task
					.getId(), task.getQuestionnaire(), "RouteIdStopIdxStopId",
					true, aclFilter, 500, null, null, false,
					true, false, false, null, null);
		}
		if (counts != null && counts.length > 0) {
			// create count entries
			for (int j = 0; j < counts.length; j++) {
				// Every entry is cast to IAclRouteObject; any other entry type throws
				// ClassCastException.
				IAclRouteObject routeEntry = (IAclRouteObject) counts[j];
				RouteListEntry values = routeEntry.getRoute();
				// create count
				ICount newCount = countDataDAO.createCount(currentRide, values.getStopIndex());
				newCount.setStopID(values.getStopId());
				// fill stop name 
				IAclBaseObject[] stopsFromACL = appAutoCompletionDAO.getAccurateACLEntry(task
						.getId(), task.getQuestionnaire(), "StopIdStopName",
						values.getStopId(), true, null, null, null, false,-1);
				// The stop name is filled only when exactly one stop entry matches; otherwise it
				// stays unset.
				if (stopsFromACL != null && stopsFromACL.length == 1) {
					IAclStopObject stopObject = (IAclStopObject)stopsFromACL[0];
    				newCount.setStopName(stopObject.getStop().getStopName());
				}				
				// fill result Vector
				if (this.cachedCounts.size() < newCount.getStopIdx())
					this.cachedCounts.setSize(newCount.getStopIdx());
				// Position i holds stop index i+1, and the vector grows to the highest index, e.g.
				// stops 1, 2 and 5 give size 5. A stop index below 1 throws.
				this.cachedCounts.setElementAt(newCount, newCount.getStopIdx()-1);
			}			
			// store counts
			for (int j = 0; j < this.cachedCounts.size(); j++) {
				// Each gap is stored as a new empty count with stop index j+1, e.g. position 2
				// becomes stop 3.
				if (this.cachedCounts.elementAt(j) != null)
					this.countDataDAO.storeCount((ICount)this.cachedCounts.elementAt(j));
				else {
					ICount gapCount = this.countDataDAO.createCount(currentRide,j+1);
					this.cachedCounts.setElementAt(gapCount, j);
					this.countDataDAO.storeCount(gapCount);
				}
			}
		}
		postRideInitialization(task);		
	}

	/**
	 * Searches all existing counts for a given traffic ride.
	 * @param task
	 * @param currentRide
	 */
	public void initAndLoadCountsFromActiveRide(IBTask task, IRide currentRide) {
		this.currentRide = currentRide;
		this.cachedCounts = new Vector();
		// getCount and storeCount treat position i as stop i+1, so this list must be in stop order
		// starting at 1.
		this.cachedCounts = this.countDataDAO.getCounts(currentRide.getUniqueRideID()); 
		postRideInitialization(task);
	}


	/**
	 * This method loads counts for a ride and copies all data into the counts of
	 * a second ride.
	 * 
	 * @param task
	 * @param destinationRide
	 * @param ridesWhereCountsWillBeTaken
	 */
	public void initAndLoadCountsCopy(IBTask task, IRide destinationRide,
			IRide ridesWhereCountsWillBeTaken) {
		// Set first so that counts created or looked up afterwards belong to the destination ride.
		currentRide = destinationRide;
		// load counts from source ride
		Vector tmpcounts = countDataDAO.getCounts(ridesWhereCountsWillBeTaken.getUniqueRideID());
		cachedCounts = new Vector();
		for (int j = 0; j < tmpcounts.size(); j++) {
			ICount orgCount = (ICount) tmpcounts.elementAt(j);
			
			// Each copy keeps the source stop index, but is created for the destination ride.
			ICount newCount = countDataDAO.createCount(destinationRide, orgCount.getStopIdx());
			newCount.setStopID(orgCount.getStopID());
			newCount.setStopName(orgCount.getStopName());
			
			newCount.setBegin(orgCount.getBegin());
			newCount.setEnd(orgCount.getEnd());	
			
			newCount.setCat1In(orgCount.getCat1In());
			newCount.setCat1Out(orgCount.getCat1Out());
			newCount.setCat1Manning(orgCount.getCat1Manning());
			
			newCount.setCat2In(orgCount.getCat2In());
			newCount.setCat2Out(orgCount.getCat2Out());
			newCount.setCat2Manning(orgCount.getCat2Manning());
			
			newCount.setCat3In(orgCount.getCat3In());
			newCount.setCat3Out(orgCount.getCat3Out());
			newCount.setCat3Manning(orgCount.getCat3Manning());
			
			newCount.setCat4In(orgCount.getCat4In());
			newCount.setCat4Out(orgCount.getCat4Out());
			newCount.setCat4Manning(orgCount.getCat4Manning());
			
			newCount.setCat5In(orgCount.getCat5In());
			newCount.setCat5Out(orgCount.getCat5Out());
			newCount.setCat5Manning(orgCount.getCat5Manning());
			
			newCount.setComment(orgCount.getComment());
			
			// storeCount appends when the index is past the end, so the source counts must arrive
			// in stop order.
			this.storeCount(newCount);
		}
		postRideInitialization(task);
	}

	
	
	/**
	 * Calls methods which has to initialize after all count data has been loaded.
	 * This method has to be called after each count has been written to the DAO
	 * or read from the DAO.
	 * 
	 * @param task
	 */
	private void postRideInitialization(IBTask task) {
		// Runs after the counts are cached, because the next-stop variable reads a count's stop
		// name. initEndStopIndex also needs currentRide to be set.
		int currentStop = getCurrentStop();
		updateNextStopGVar(currentStop);
		setRideGlobalVar();
		initEndStopIndex(task);
	}

	/**
	 * Returns the specific count for a stop. If the stop index is higher than the
	 * number of cached counts, a new count for the given stop will be returned.
	 * Throws an exception if the stop index is below 1.
	 * 
	 * @param stopIdx
	 * @return
	 */
	public ICount getCount(int stopIdx) {
		// Index 0 or below ends up at elementAt(-1) and throws. An index past the end returns a
		// new count that is neither cached nor stored.
		if (stopIdx <= this.cachedCounts.size())
			return (ICount)this.cachedCounts.elementAt(stopIdx-1);
		else
			return this.countDataDAO.createCount(this.currentRide, stopIdx);
	}


	/**
	 * Stores the given count.
	 * 
	 * @param count
	 */
	public void storeCount(ICount count) {
		int idx = count.getStopIdx();
		// An existing slot is replaced; otherwise the count is appended at position size. The
		// appended count only lines up with its index when idx is size+1.
		if (idx-1 < this.cachedCounts.size())
			this.cachedCounts.setElementAt(count, idx-1);
		else
			this.cachedCounts.addElement(count);
		this.countDataDAO.storeCount(count);
	}

	/**
	 * Returns the number of cached counts.
	 * 
	 * @return
	 */
	public int getNumberOfCounts() {
		return (this.cachedCounts != null) ? this.cachedCounts.size() : 0;
	}

	/**
	 * Return the current stop index of the active ride. If
	 * no current ride has been set, the current stop is
	 * set to 0.
	 * 
	 * @return The index of the current stop, 0 if no active ride for 
	 * 		   counts initialized.
	 */
	public int getCurrentStop() {
		if (currentRide != null) {
			return currentRide.getCurrentStopIdx();
		}
		return 0;
	}

	/**
	 * Sets the given stop index as current stop index
	 * and updates the global var "nextStop".
	 * 
	 * @param stopIndex
	 */
	public void setCurrentStop(int stopIndex) {
		this.currentRide.setCurrentStopIdx(stopIndex);
		this.countDataDAO.storeRide(this.currentRide);
		// The current stop is also kept in a property whose key is unique per questionnaire.
		this.propertiesDAO.setInt(MQuestConfigurationKeys.TRAFFIC_CURRENT_STOP_INDEX_PEFIX +
				TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForQnnaire(currentRide.getQuestionnaireName()), 
				stopIndex, true);
		updateNextStopGVar(stopIndex);
	}
	
	/**
	 * Sets the category selection of the current ride and stores the ride.
	 * 
	 * @param categories
	 */
	public void setCategorySelection(boolean[] categories){
		this.currentRide.setCountCategorySelection(categories);		
		this.countDataDAO.storeRide(this.currentRide);		
	}

	/**
	 * Sets the global variable "nextStop" to the index and the name of the given stop.
	 * 
	 * @param currentStop the index of the stop displayed as current stop in the App (not neccesary the index of the is stop from the selected ride!!)
	 */
	public void updateNextStopGVar(int currentStop) {
		// 0 or a negative value falls back to stop 1, so "nextStop" never names index 0.
		if (currentStop <= 0)
			// fall back 
			currentStop = 1;
		ICount nextCount = this.getCount(currentStop);
		StringBuffer sb = new StringBuffer();
		sb.append(currentStop);
		sb.append(" - ");
		if (nextCount.getStopName() != null)
			sb.append(nextCount.getStopName());
		// E.g. "3 - Central Station", or "3 - " when the stop has no name.
		this.propertiesDAO.setGlobalVarValue("nextStop", sb.toString());
	}

	/**
	 * Sets timestamp as the end of this stop.
	 * 
	 * @param stopIdx
	 */
	public void setEndTimestamp(int stopIdx) {
		// Milliseconds since the epoch.
		long currentTimestamp = System.currentTimeMillis();
		ICount count = this.getCount(stopIdx);

		count.setEnd(currentTimestamp);
		this.storeCount(count);
	}

	/**
	 * Sets the global variable "Ridenumber" and "UniqueRideId".
	 */
	public void setRideGlobalVar() {
		// Requires a current ride. A null ride name is published as an empty string.
		String rideName = this.currentRide.getRideName();
		if (rideName == null)
			rideName = "";
		this.propertiesDAO.setGlobalVarValue("Ridenumber", rideName);
		this.propertiesDAO.setGlobalVarValue("UniqueRideId", this.currentRide
				.getUniqueRideID());
	}

	/**
	 * Sets active status of current ride to false.
	 *
	 */
	public void finishRide() {
		if (currentRide != null) {
			currentRide.setActive(false);
			countDataDAO.storeRide(currentRide);
		}
	}

	public Hashtable getStopNames() {
		Hashtable result = new Hashtable();
		if (cachedCounts != null) {
			for (int i = 0; i < cachedCounts.size(); i++) {
				ICount count = (ICount) cachedCounts.elementAt(i);
				String stopName = (count.getStopName() != null) ? count.getStopName() : "";
				// Keys are stop indices; a missing stop name maps to "".
				result.put(new Integer(count.getStopIdx()), stopName);				
			}
		}
		return result;
	}
	
	/**
	 * Returns the count sums per category of the current ride for the given stop index
	 * as calculated by the DAO. Returns {0, 0, 0} if no current ride is set.
	 * 
	 * @param stopidx the stop index passed to the DAO
	 * @return the array containing the sums for the different categories
	 */
	public int[] getCountCategorySums(int stopidx){
		if(this.currentRide== null){
			return new int[] {0,0,0};
		}
		String rideID = this.currentRide.getUniqueRideID();
		return countDataDAO.getCountCategorySums(rideID, stopidx);
	}
		
	private void initEndStopIndex(IBTask task){
		if(task==null){
			return;
		}
		
		IAutoCompletionDAO autoCompletionDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
		if(autoCompletionDAO==null){
			return;
		}
		
		//search acl search for current ride
		IAclBaseObject[] result = autoCompletionDAO
				.getAccurateACLEntry(
						task.getId(),
						currentRide.getQuestionnaireName(), 
						"RideIdRideNameRouteId",
						String.valueOf(currentRide.getRideID()),
						true, null, null, null, false, -1);
		if(result==null || result.length==0){
			return;
		}
		
		// If several rides match, the first entry is used.
		RideListEntry currentRideData = ((IAclRideObject)result[0]).getRide();
		if(currentRideData==null){
			return;
		}
		
		//search acl for current route
		IAclBaseObject[] stopResult = autoCompletionDAO.getAutoCompletionListEntries(task
				.getId(), task.getQuestionnaire(), "RouteIdStopIdxStopId",
				true, currentRideData.getRouteId(), 500, null, null, false,
				true, false, false, null, null);
		
		if(stopResult==null){
			return;
		}
		
		// The end stop index is the number of stop entries found for the ride's route.
		endStopIndex = stopResult.length;
	}
	
	public int getEndStopIndex(){
		return endStopIndex;
	}
	
	/**
	 * Fill all categories with true if current ride is not set. Otherwise copy all
	 * boolean values from corresponding int value of current ride.
	 * 
	 * @return returns boolean array with one flag per count category
	 */
	public boolean[] getCategorySelection() {
		// All categories count as selected without a ride. With a ride, a category counts as
		// selected only when its value is exactly 1.
		boolean[] allCategories = { true, true, true, true, true };

		if (this.currentRide == null)
			return allCategories;
		allCategories[0] = (this.currentRide.getCat1()==1);
		allCategories[1] = (this.currentRide.getCat2()==1);
		allCategories[2] = (this.currentRide.getCat3()==1);
		allCategories[3] = (this.currentRide.getCat4()==1);
		allCategories[4] = (this.currentRide.getCat5()==1);
		
		return allCategories;
	}



	}
