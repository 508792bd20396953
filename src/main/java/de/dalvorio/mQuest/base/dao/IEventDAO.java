package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.events.ResultEvent;

/**
 * Receives the events of results (started, finished, ...).
 */
public interface IEventDAO {

	void fireEvent(ResultEvent event);

	/**
	 * Used when no event DAO is configured: drops every event.
	 */
	class NoopEventDAO implements IEventDAO {

		@Override
		public void fireEvent(ResultEvent event) {
			// nothing to do
		}
	}
}
