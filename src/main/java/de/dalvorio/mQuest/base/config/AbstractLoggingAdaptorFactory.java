package de.dalvorio.mQuest.base.config;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static access to the loggers of the platform. The loggers handed out may be made before the base
 * factory is set (static initializers): each one asks the base factory for the platform logger at
 * its first use after the factory is set, and writes to <code>java.util.logging</code> until then
 * or when the factory gives none.
 */
public abstract class AbstractLoggingAdaptorFactory {

	/** Name of the logger that writes the survey event log. */
	public static final String SURVEY_EVENT_LOGGER = "mQuestSurveyEventLog";

	public static IMQuestLoggingAdaptor getLoggingAdaptor(String name) {
		return new LazyLoggingAdaptor(name);
	}

	public static IMQuestLoggingAdaptor get(Class<?> clazz) {
		return getLoggingAdaptor(clazz.getName());
	}

	public static IMQuestLoggingAdaptor getSurveyEventLoggingAdapter() {
		return getLoggingAdaptor(SURVEY_EVENT_LOGGER);
	}

	/**
	 * Hands each call on to the platform logger once the base factory can make one.
	 */
	private static final class LazyLoggingAdaptor implements IMQuestLoggingAdaptor {

		private String name;
		private IMQuestLoggingAdaptor delegate;
		private AbstractQuestioningBaseFactory delegateFactory;

		LazyLoggingAdaptor(String name) {
			this.name = name;
		}

		private synchronized IMQuestLoggingAdaptor delegate() {
			AbstractQuestioningBaseFactory factory;
			try {
				factory = AbstractQuestioningBaseFactory.getInstance();
			} catch (IllegalStateException notYetSet) {
				return null;
			}
			if (factory != delegateFactory) {
				delegateFactory = factory;
				delegate = factory.getLoggingAdaptor(name);
			}
			return delegate;
		}

		private Logger fallback() {
			return Logger.getLogger(name);
		}

		@Override
		public void initialize(String name) {
			synchronized (this) {
				this.name = name;
				this.delegateFactory = null;
				this.delegate = null;
			}
		}

		@Override
		public void debug(String message) {
			IMQuestLoggingAdaptor d = delegate();
			if (d != null)
				d.debug(message);
			else
				fallback().fine(message);
		}

		@Override
		public void info(String message) {
			IMQuestLoggingAdaptor d = delegate();
			if (d != null)
				d.info(message);
			else
				fallback().info(message);
		}

		@Override
		public void error(String message) {
			IMQuestLoggingAdaptor d = delegate();
			if (d != null)
				d.error(message);
			else
				fallback().severe(message);
		}

		@Override
		public void error(String message, Throwable t) {
			IMQuestLoggingAdaptor d = delegate();
			if (d != null)
				d.error(message, t);
			else
				fallback().log(Level.SEVERE, message, t);
		}

		@Override
		public void error(Throwable t) {
			IMQuestLoggingAdaptor d = delegate();
			if (d != null)
				d.error(t);
			else
				fallback().log(Level.SEVERE, String.valueOf(t), t);
		}

		@Override
		public boolean isDebugEnabled() {
			IMQuestLoggingAdaptor d = delegate();
			return d != null ? d.isDebugEnabled() : fallback().isLoggable(Level.FINE);
		}
	}
}
