/*
 * Extends the default base factory and replaces its properties DAO and its environment adaptor
 * with java.lang.reflect.Proxy objects whose handlers dispatch on the method name. Settings live
 * in the public properties map and global variables in the globals table, and both proxies and the
 * tests read and change the same collections directly. install must run before a test touches the
 * factory: it resets the static factory, registers a fresh instance, and loads the configuration
 * through the proxy DAO so that its values land in properties.
 */
package de.dalvorio.mQuest;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.core.MQuestElementProperties;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;
import de.dalvorio.mQuestSurvey.modules.functions.PlatformFunctionsProvider;
import de.dalvorio.mQuestSurvey.modules.functions.QepEngine;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Test helper: the app's default base factory, with the settings kept in a map instead of the
 * SQLite database, and an environment adaptor that answers with null, false or 0 except for the
 * few calls the core hands on to it (QEP engine, JEP platform functions, element properties,
 * language tags, numbers), which it
 * answers as the Android adaptor does.
 */
public class TestBaseFactory extends QuestioningBaseDefaultFactory {

	/**
	 * Backs every DAO property read and write. A key a test puts or removes is seen by the DAO at
	 * once.
	 */
	public final Map<String, String> properties = new HashMap<>();

	/**
	 * getGlobalVarValueConfig returns this table itself, so callers read and change the same
	 * instance.
	 */
	public final Hashtable<String, String> globals = new Hashtable<>();

	private final IMQuestPropertiesDAO dao = (IMQuestPropertiesDAO) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IMQuestPropertiesDAO.class }, (proxy, m, a) -> {
				String name = m.getName();
				// The global-variable calls are matched first by exact name, so setGlobalVarValue
				// never reaches the generic set branch below.
				switch (name) {
				case "getGlobalVarValueConfig": return globals;
				case "getGlobalVarValue": return globals.get(a[0]);
				case "setGlobalVarValue": globals.put((String) a[0], (String) a[1]); return null;
				case "removeGlobalVar": globals.remove(a[0]); return null;
				default: break;
				}
				// Any other set call with a string key stores the text form of its second
				// argument, such as "true" or "4". The typed getters below parse that text back.
				if (name.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof String) {
					properties.put((String) a[0], String.valueOf(a[1]));
					return null;
				}
				// v is the stored value for a string first argument, and null when there is none.
				// Every lookup case below reads it.
				String v = a != null && a.length > 0 && a[0] instanceof String ? properties.get(a[0]) : null;
				switch (name) {
				case "getUTF": return v;
				// A missing key yields null. A present value is parsed from its stored text with
				// valueOf.
				case "getBoolean": return v == null ? null : Boolean.valueOf(v);
				case "getInt": return v == null ? null : Integer.valueOf(v);
				case "getLong": return v == null ? null : Long.valueOf(v);
				case "hasProperty": return v != null;
				case "removeProperty": properties.remove(a[0]); return null;
				case "getI18NText": return I18NTexts.getI18NText((String) a[0]);
				// Falls back to en when no application language is stored, while the questionnaire
				// language has no fallback.
				case "getApplicationLanguage": return properties.getOrDefault(MQuestConfigurationKeys.APPLICATION_LANGUAGE, "en");
				case "getQnnaireLanguage": return properties.get(MQuestConfigurationKeys.QUESTIONING_LANGUAGE);
				// Uses English digits, no grouping and at most a[2] fraction digits: 1234.5678
				// with 2 gives 1234.57.
				case "formatNumber":
					NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
					nf.setMaximumFractionDigits((Integer) a[2]);
					nf.setGroupingUsed(false);
					return nf.format(a[0]);
				// Every other DAO method returns defaultOf its return type.
				default: return defaultOf(m.getReturnType());
				}
			});

	private final IQuestioningEnvAdaptor env = (IQuestioningEnvAdaptor) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IQuestioningEnvAdaptor.class }, (proxy, m, a) -> {
				switch (m.getName()) {
				// Builds a new engine on each call, on the DependencyInjection passed as the first
				// argument.
				case "qepEngine": return new QepEngine((DependencyInjection) a[0]);
				case "platformFunctions": return PlatformFunctionsProvider.Companion.getProvider().getFunctions().get();
				// Properties.load reads one key=value pair per line of the element text and treats
				// backslashes as escapes. A null text gives an empty set.
				case "getProperties":
					Properties p = new Properties();
					if (a[0] != null) p.load(new StringReader((String) a[0]));
					return new MQuestElementProperties(p);
				case "parseLanguage":
					SurveyLanguage.Locale l = new SurveyLanguage.Locale();
					// Only the language subtag of the language tag is kept: de-AT gives de.
					l.language = Locale.forLanguageTag((String) a[0]).getLanguage();
					return l;
				case "formatNumber":
					NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
					nf.setMaximumFractionDigits((Integer) a[2]);
					nf.setGroupingUsed(false);
					return nf.format(a[0]);
				default: return defaultOf(m.getReturnType());
				}
			});

	/**
	 * A proxy handler must not return null for a primitive return type, so boolean, int, long,
	 * double and float get their zero. Object types get null.
	 */
	private static Object defaultOf(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == double.class) return 0d;
		if (type == float.class) return 0f;
		return null;
	}

	/** Installs a new instance as the app's base factory and loads the app configuration. */
	public static TestBaseFactory install() {
		// Resetting first stops a factory left from an earlier test class from staying in place.
		AbstractQuestioningBaseFactory.reset();
		TestBaseFactory factory = new TestBaseFactory();
		AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(factory);
		MQuestConfiguration.initializeConfig(factory.dao);
		return factory;
	}

	/** A survey of the questionnaire whose state holds the result, as the engine sees it. */
	public static Survey survey(IBQuestionnaire questionnaire, IBResult result) {
		// The state is fixed: the given result, a new empty path cache on each call, no current
		// element and sub-context -1.
		return new Survey(1, null, questionnaire, new Survey.State() {
			@Override public IBResult result() { return result; }
			@Override public Hashtable pathCache() { return new Hashtable(); }
			@Override public ISurveyElement currentSurveyElement() { return null; }
			@Override public long subContextId() { return -1; }
		});
	}

	/**
	 * Returning the proxy here makes every core lookup of the DAO go through the map-backed
	 * handler.
	 */
	@Override
	public IMQuestPropertiesDAO getMQuestPropertiesDAO() {
		return dao;
	}

	@Override
	public IQuestioningEnvAdaptor getQuestioningEnvAdaptor() {
		return env;
	}
}
