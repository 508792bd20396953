package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.ICalendarAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

import java.util.Calendar;
import java.util.Date;

/**
 * Resolver telling whether the current interview is the first one of the day.
 * <p/>
 * param of this resolver is the hour at which the day starts
 * <p/>
 * returns 1 if the given hour has been reached and no other result of today was started at or
 * after that hour; returns 0 otherwise (also if the given hour has not been reached yet)
 */
public class FirstInterviewOfDayResolver implements IVariableResolver {

	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(FirstInterviewOfDayResolver.class.getName());

	private int afterDayHour;

	private String taskId;

	private String qnnaireId;

	private IResultsDAO resultsDAO;

	/**
	 * afterDayHour is compared with HOUR_OF_DAY, so it uses the 0-23 scale. A value of 0 is always
	 * reached.
	 */
	public FirstInterviewOfDayResolver(int afterDayHour, String taskId, String qnnaireId, IResultsDAO resultsDAO) {
		this.afterDayHour = afterDayHour;
		this.taskId = taskId;
		this.qnnaireId = qnnaireId;
		this.resultsDAO = resultsDAO;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.IVariableResolver#solveVar(java.lang.String)
	 */
	public Object solveVar(String varname) {

		IQuestioningEnvAdaptor questEnv = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
		ICalendarAdaptor now = questEnv.getCalendarInstance();
		int hourNow = now.get(Calendar.HOUR_OF_DAY);
		
		// only handle the logic if the start hour of the day has been reached
		if (this.afterDayHour <= hourNow) {
			ResultsInformationBL resultsInformationBL = new ResultsInformationBL(this.taskId, this.qnnaireId);
			int[] resultsList = null;
			// Task results take precedence. If both ids are null, resultsList stays null and the
			// answer is 1 once the hour is reached.
			if(this.taskId != null) {
				resultsList = resultsInformationBL.getNotPausedResultIdListOfTask();
			}
			else if(this.qnnaireId != null) {
				resultsList = resultsInformationBL.getNotPausedResultIdList();
			}
			if (resultsList != null && resultsList != null && resultsList.length > 0) {
				// -1 marks that no result was started today.
				long maxResultTime = -1L;
				for (int i = 0; i < resultsList.length; i++) {
					try {
						// get them
						IBResult result = this.resultsDAO.getResult(this.qnnaireId, resultsList[i]);

						ICalendarAdaptor resultsCal = questEnv.getCalendarInstance();
						resultsCal.setTime(new Date(result.getStarttime()));
						// keep the latest start time of the results started today
						if (resultsCal.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
								&& resultsCal.get(Calendar.MONTH) == now.get(Calendar.MONTH)
								&& resultsCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
							if (result.getStarttime() > maxResultTime) {
								maxResultTime = result.getStarttime();
							}
						}
					} catch (Exception e) {
						logger.error(e);
						// A failed lookup aborts instead of treating the result as absent.
						throw new IllegalStateException(); // abort interview
					}
				}
				if(maxResultTime > -1) {
					// This repeats the day filter from the loop. maxResultTime only comes from
					// results started today.
					ICalendarAdaptor bisyResultDay = questEnv.getCalendarInstance();
					bisyResultDay.setTime(new Date(maxResultTime));
					if (bisyResultDay.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
						&& bisyResultDay.get(Calendar.MONTH) == now.get(Calendar.MONTH) && bisyResultDay.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
						// the latest result of today only counts if it was started at or after the given hour
						if(this.afterDayHour > bisyResultDay.get(Calendar.HOUR_OF_DAY)) {
							return new Double(1);
						}
						else {
							// this is not counted as first interview of day
							return new Double(0);
						}
					}
				}
			}
			
			// no interview started today after the given hour
			return new Double(1);
		} else {
			// the start hour of the day has not been reached yet
			return new Double(0);
		}
	}

}
