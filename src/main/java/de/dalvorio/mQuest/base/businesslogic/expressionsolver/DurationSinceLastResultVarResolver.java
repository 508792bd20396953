/*
 * Resolves the variables DSLR, DSLRM and DSLRH to the time since the latest start time among the
 * results listed by ResultsInformationBL, in whole seconds, minutes or hours. The constructor
 * stores the questionnaire, the current result and the results DAO. solveVar picks the id list by
 * whether the current result belongs to a task, loads each listed result through the DAO and keeps
 * the greatest start time, then scales now minus that time. It returns -1 when nothing usable is
 * found and throws IllegalStateException for any other name, a null current result or a failing
 * lookup.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

public class DurationSinceLastResultVarResolver implements IVariableResolver {
	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DurationSinceLastResultVarResolver.class.getName());

	private IBQuestionnaire qnnaire;
	private IBResult result;
	private IResultsDAO resultsDao;

	public DurationSinceLastResultVarResolver(IBQuestionnaire qnnaire, IBResult result, IResultsDAO resultsDao) {
		this.qnnaire = qnnaire;
		this.result = result;
		this.resultsDao = resultsDao;
	}

	public Object solveVar(String varname) {
		int resultStartTimes[] = null;
		Double duration = null;
		// Only these three names are handled; any other name, including null, falls through to the
		// error at the end.
		if ((varname != null) && ((varname.equals("DSLR")) || (varname.equals("DSLRM")) || (varname.equals("DSLRH")))) {
			if (this.result != null) {
				String taskId = result.getCorrespondingTaskId();
				ResultsInformationBL resultsInfoBl = new ResultsInformationBL(taskId, qnnaire.getQuestionnaireId());
				// A result without a task is compared only with results outside any task, and a
				// task result only with that task's results.
				if (taskId == null) {
					resultStartTimes = resultsInfoBl.getNotPausedResultIdList(); // only outside results;
				} else {
					resultStartTimes = resultsInfoBl.getNotPausedResultIdListOfTask(); // only task results;
				}
				if ((resultStartTimes != null) && (resultStartTimes.length > 0)) {
					// Starting at 0 means results whose start times are all 0 end up in the -1
					// return below.
					long lastStart = 0;
					for (int i = 0; i < resultStartTimes.length; i++) {
						try {
							IBResult localResult = resultsDao.getResult(qnnaire.getQuestionnaireId(), resultStartTimes[i]);
							if (localResult.getStarttime() > lastStart) {
								lastStart = localResult.getStarttime();
							}
						} catch (Exception e) {
							cat.error(e);
							// One failing lookup aborts the whole resolution instead of skipping
							// that entry.
							throw new IllegalStateException();
						}
					}
					if (lastStart == 0) {
						return new Double(-1D);
					}
					if (varname.equals("DSLR")) {
						// The long division truncates before the Double is built: 125,000 ms gives
						// 125 for DSLR, 2 for DSLRM and 0 for DSLRH.
						duration = new Double((System.currentTimeMillis() - lastStart) / 1000);
					} else if (varname.equals("DSLRM")) {
						duration = new Double((System.currentTimeMillis() - lastStart) / 1000 / 60);
					} else if (varname.equals("DSLRH")) {
						duration = new Double((System.currentTimeMillis() - lastStart) / 1000 / 60 / 60);
					}
					// The value goes through the environment's number formatter with zero decimals
					// before it is wrapped as a Double.
					return new Double(AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().formatNumber(duration, true, 0));
				}
				// A null or empty id list also yields -1 rather than an error.
				return new Double(-1D);
			}
		}
		cat.error("couldn't resolve duration since last result");
		throw new IllegalStateException();
	}

}
