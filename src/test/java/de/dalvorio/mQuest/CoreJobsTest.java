/*
 * Runs core configuration, text, error, location, JSON and time jobs under Robolectric against the
 * app's base factory, which TestBaseFactory.install puts in place once before the first test. All
 * tests share that factory and its in-memory properties map, so a setting changed by one test
 * stays visible to the others. appLanguagesAndSwitch therefore removes its flag and restores the
 * system language in a finally block.
 */
package de.dalvorio.mQuest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IEventDAO;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.core.businesslogic.exception.MQuestServiceExceptionHandler;
import de.dalvorio.mQuest.core.mese.security.CxStringEncoder;
import de.dalvorio.mquest.mobilecorenative.TimeUtils;
import de.dalvorio.mquest.mobilecorenative.jsonpatch.JsonPatchUtils;

/**
 * The jobs of the survey core, each through the app's own classes, on the configuration bundles
 * the app ships.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

	/**
	 * Set once in the static setUp and read by every test.
	 */
	private static TestBaseFactory factory;

	/**
	 * Runs once for the class, before any test method.
	 */
	@BeforeClass
	public static void setUp() {
		factory = TestBaseFactory.install();
	}

	@Test
	public void serviceLocatorBuildsFromBaseConfig() {
		// getInstance returns the factory that install registered. Lookups that TestBaseFactory
		// does not override come from the default factory, so these checks see its choice of
		// encoder, event DAO and resource bundle.
		AbstractQuestioningBaseFactory f = AbstractQuestioningBaseFactory.getInstance();
		assertTrue(f.getCxStringEncoder() instanceof CxStringEncoder);
		assertTrue(f.getEventDAO() instanceof de.dalvorio.mQuestSurvey.dao.EventSQLiteDaoImpl);
		IMQuestResourceBundle bundle = f.getMQuestResourceBundle("Client_i18n_intern", "en");
		bundle.load();
		assertEquals("OK", bundle.getString("OK_COMMAND_LABEL"));
		assertTrue(f.getMQuestTaskBL() != null);
	}

	@Test
	public void configurationLoadsAndTypedSettingsReadAndWrite() {
		// Holds the space-separated language list once install has loaded the configuration
		// through the proxy DAO.
		assertEquals("en de es fr", MQuestConfiguration.appLanguages);
		assertEquals("de", factory.properties.get(MQuestConfigurationKeys.QUESTIONING_LANGUAGE));
		// Any DAO set call with a string key lands in factory.properties as text. The typed get
		// parses "true" back, and a missing key returns the supplied default.
		AppConfig.set("show_history", "true", factory.getMQuestPropertiesDAO());
		assertTrue(AppConfig.get("show_history", false, factory.getMQuestPropertiesDAO()));
		assertEquals("x", AppConfig.get("missing_key", "x", factory.getMQuestPropertiesDAO()));
		// Parses one entry per line. The line with an empty key is dropped, so only a=1 remains
		// and the size is 1.
		Map<String, String> parsed = AppConfig.parse("a=1\n=x");
		assertEquals("1", parsed.get("a"));
		assertEquals(1, parsed.size());
	}

	@Test
	public void storedPasswordIsEncodedAndDecoded() throws Exception {
		// Reads the password as the shipped configuration keeps it. It differs from the plain text
		// and decodes back to it, and an empty input stays empty when encoded.
		String stored = factory.properties.get(MQuestConfigurationKeys.GATEWAY_PASSWORD);
		assertNotEquals("demo", stored);
		assertEquals("demo", new CxStringEncoder().decrypt(stored));
		assertEquals("", new CxStringEncoder().encrypt(""));
	}

	@Test
	public void textKeyTranslatedWithFallback() {
		assertEquals("Ja", I18NTexts.getI18NText("YES_COMMAND_LABEL", "de"));
		assertEquals("Yes", I18NTexts.getI18NText("YES_COMMAND_LABEL", "en"));
		// A language the app does not offer falls back to English.
		assertEquals("Yes", I18NTexts.getI18NText("YES_COMMAND_LABEL", "xx"));
		// An empty key and an unknown key both give an empty string, not the key itself or null.
		assertEquals("", I18NTexts.getI18NText("", "de"));
		assertEquals("", I18NTexts.getI18NText("NO_SUCH_TEXT_KEY", "de"));
	}

	@Test
	public void appLanguagesAndSwitch() {
		// The array keeps the order of the configured list, "en de es fr".
		assertArrayEquals(new String[] { "en", "de", "es", "fr" },
				SurveyLanguage.getAvailableAppLanguages(factory.getMQuestPropertiesDAO()));
		// The system language is global state. It is saved here and put back in finally, so later
		// tests see the language they started with.
		String before = I18NTexts.getSystemLanguage();
		try {
			factory.properties.put(MQuestConfigurationKeys.ADAPT_APP_LANG_TO_QNING_LANG, "true");
			// de_AT is reduced to its language de. That becomes the stored application language
			// and the language used by getI18NText without a language argument, as the next two
			// checks show.
			SurveyLanguage.adaptAppLanguage(factory.getMQuestPropertiesDAO(), "de_AT");
			assertEquals("de", factory.properties.get(MQuestConfigurationKeys.APPLICATION_LANGUAGE));
			assertEquals("Ja", I18NTexts.getI18NText("YES_COMMAND_LABEL"));
			// pl is not among en, de, es and fr, so the system language falls back to en.
			SurveyLanguage.adaptAppLanguage(factory.getMQuestPropertiesDAO(), "pl");
			assertEquals("en", I18NTexts.getSystemLanguage());
		} finally {
			factory.properties.remove(MQuestConfigurationKeys.ADAPT_APP_LANG_TO_QNING_LANG);
			I18NTexts.setSystemLanguage(before);
		}
	}

	@Test
	public void elementPropertiesRead() {
		// Three key=value lines: qep_enabled=true turns useQep on, maxCount parses to the int 4,
		// and the map holds three entries.
		String props = "qep_enabled=true\nmaxCount=4\nlabel=Hello";
		assertTrue(ElementPropertiesReader.useQep(props));
		assertEquals(4, ElementPropertiesReader.getIntValue(props, "maxCount", 0));
		assertEquals("Hello", ElementPropertiesReader.getStringValue(props, "label", null));
		assertFalse(ElementPropertiesReader.getBoolValue(props, "absent", false));
		assertEquals(3, ElementPropertiesReader.getPropertiesMap(props).size());
	}

	@Test
	public void eventLogWritten() {
		// The check scans the messages recorded by Robolectric's ShadowLog. Finding the task id in
		// any of them shows that the event went to the Android log.
		EventLog.logTaskEvent("T-17", EventLog.EVENT_NEW_TASK);
		assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("T-17")));
	}

	@Test
	public void serverErrorCodesBecomeUserMessages() {
		// With 9004, the server code 2018 maps to a fixed user message and is kept as the error
		// code. An unmapped code such as 2099 gets a message ending in the code in brackets.
		MQuestServiceException unknownUser = MQuestServiceExceptionHandler.handleCxNetException(9004, 2018, "qn", 1, false);
		assertEquals("The user is not known on the server.", unknownUser.getMessage());
		assertEquals(2018, unknownUser.getErrorCode());
		// With 9003, the second number shows up as an HTTP status at the end of the message, under
		// the title Connection error.
		MQuestServiceException broken = MQuestServiceExceptionHandler.handleCxNetException(9003, 502, "qn", 1, false);
		assertEquals("Connection error", broken.getTitle());
		assertTrue(broken.getMessage().endsWith("HTTP 502"));
		MQuestServiceException other = MQuestServiceExceptionHandler.handleCxNetException(9004, 2099, "qn", 1, false);
		assertTrue(other.getMessage().endsWith(" [2099]"));
		assertFalse(other.isStopMultipleServiceCall());
	}

	@Test
	public void gpsPositionToNmeaAndBack() {
		// The sentence writes each coordinate as its value times 100 with a hemisphere letter:
		// 52.5 becomes 5250.0,N, and -13.25 becomes 1325.0,W, the minus sign turning into W. The
		// remaining values follow as 1, 7 and 4.5, then the altitude 34.0 with unit M. fromNMEA
		// reverses this to within 1e-9.
		GeoLocation location = new GeoLocation(52.5, -13.25, 34.0, "120000", 1, 7, 4.5);
		String nmea = location.toNMEA();
		assertTrue(nmea, nmea.startsWith("$GPGGA,120000,5250.0,N,1325.0,W,1,7,4.5,34.0,M"));
		GeoLocation back = GeoLocation.fromNMEA(nmea);
		assertEquals(52.5, back.getLatitude(), 1e-9);
		assertEquals(-13.25, back.getLongitude(), 1e-9);
		// An RMC sentence with only two fields gives null rather than an exception.
		assertEquals(null, GeoLocation.fromNMEA("$GPRMC,1,2"));
	}

	@Test
	public void jsonDiffAsPatch() {
		// The result is a JSON Patch list: a replace for the changed value of a, an add for the
		// new key c, and no operation at all for the unchanged array b.
		String patch = new JsonPatchUtils().diffAsString("{\"a\":1,\"b\":[1]}", "{\"a\":2,\"b\":[1],\"c\":\"x\"}");
		assertTrue(patch, patch.contains("{\"op\":\"replace\",\"path\":\"/a\",\"value\":2}"));
		assertTrue(patch, patch.contains("{\"op\":\"add\",\"path\":\"/c\",\"value\":\"x\"}"));
		assertFalse(patch, patch.contains("/b"));
	}

	@Test
	public void timestampKeepsWallClockInOtherZone() {
		// Timestamp 0 keeps its wall-clock time but is read as Berlin time, which is UTC+1 at that
		// instant. The same clock reading in Berlin is one hour earlier as an instant: -3,600,000
		// ms.
		assertEquals(-3600000L, new TimeUtils().convertTimestampBetweenTimezones(0L, "UTC", "Europe/Berlin"));
	}
}
