/*
 * Checks the DAOs the base factory hands out against a freshly migrated SQLite database: each test
 * stores data through one DAO and reads it back, and most then delete it and check it is gone.
 * setUp resets the factory and runs migration before every test, turning a migration error into an
 * AssertionError so the test fails at once. storeDemoQuestionnaire serializes a small
 * questionnaire container and stores the bytes, for the questionnaire and paused-state tests.
 */
package de.dalvorio.mQuestSurvey.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListStringRSObj;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuest.tasks.PresetEntryTransferObject;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;
import de.dalvorio.mQuestSurvey.category.PreStartScreenCategory;
import de.dalvorio.mQuestSurvey.dao.migration.IMQuestMigrationListener;
import de.dalvorio.mQuestSurvey.dao.migration.MQuestMigrationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The DAOs as the base factory builds them from MQuestBaseConfig, on a migrated database.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDaoTest {

	private AbstractQuestioningBaseFactory factory;

	@Before
	public void setUp() {
		// reset comes first so getInstance builds a new factory from the default config; the test
		// keeps that factory in a field.
		AbstractQuestioningBaseFactory.reset();
		AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(new QuestioningBaseDefaultFactory());
		factory = AbstractQuestioningBaseFactory.getInstance();
		// Migration runs on the Robolectric application before every test, so each test finds its
		// tables in place.
		new MQuestMigrationManager(RuntimeEnvironment.getApplication(), new IMQuestMigrationListener() {
			@Override
			public void onMigrationFinished(Context context) {
			}

			@Override
			public void onMigrationError(String errorMessage, Context context) {
				throw new AssertionError(errorMessage);
			}
		}).migrate();
	}

	@SuppressWarnings("unchecked")
	private IQuestionnaireDAO storeDemoQuestionnaire() throws Exception {
		// One question with id 1 and varname age, and one chapter 100 named Intro, are enough for
		// the loading asserts.
		BQuestionnaireWrapper questionnaire = new BQuestionnaireWrapper();
		questionnaire.setQuestionnaireId("demo");
		questionnaire.setVersion(3);
		BQuestion question = new BQuestion();
		question.setQuestionId(1);
		question.setVarname("age");
		questionnaire.getQuestions().put(Integer.valueOf(1), question);
		Chapter chapter = new Chapter();
		chapter.setChapterId(100);
		chapter.setName("Intro");
		questionnaire.setChapterEntities(Collections.singletonList(chapter));
		QuestionnaireContainer container = new QuestionnaireContainer();
		container.setQuestionnaire(questionnaire);
		// The questionnaire goes through MQuestObjectSerializer into bytes, and storeQuestionnaire
		// reads it back from a stream, filed under category cat1.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));

		IQuestionnaireDAO dao = factory.getQnnaireDAO();
		dao.storeQuestionnaire("demo", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "cat1");
		// Chapters are stored by a separate call; dao.getChapter and the loaded questionnaire's
		// getChapter both read them back.
		dao.storeChapterOfQuestionnaire("demo", questionnaire.getChapterEntities());
		return dao;
	}

	@Test
	public void questionnaireIsStoredListedLoadedAndDeleted() throws Exception {
		IQuestionnaireDAO dao = storeDemoQuestionnaire();

		assertArrayEquals(new String[] { "demo" }, dao.getQuestionnaireList());
		IBQuestionnaire loaded = dao.getQuestionnaire("demo", "de");
		// Loading takes a language, and the loaded questionnaire reports de as its current
		// language.
		assertEquals("de", ((BQuestionnaire) loaded).getCurrentLanguage());
		assertEquals(3, loaded.getVersion());
		assertEquals("age", dao.getQuestion(1, loaded).getVarname());
		assertEquals("Intro", loaded.getChapter(100).getName());
		assertEquals("Intro", dao.getChapter("demo", 100, "de").getName());
		// Stored questionnaires also show up as categories, here a PreStartScreenCategory naming
		// demo.
		assertEquals("demo", ((PreStartScreenCategory) dao.getAllCategories()[0]).getQnnaireName());

		dao.deleteQuestionnaire("demo");
		assertEquals(0, dao.getQuestionnaireList().length);
		assertNull(dao.getQuestionnaire("demo", "de"));
	}

	@Test
	public void resultWithResponsesIsStoredReloadedAndDeleted() {
		IResultsDAO dao = factory.getResultsDAO();
		IBResult result = dao.createResult("demo");
		// The response is created for the result's persist id and then stored with the result and
		// the questionnaire name.
		IBResponse response = dao.createResponseInstance(result.getPersistId());
		response.setQuestionId(5);
		response.setResponseText("42");
		dao.storeResponse(result, response, "demo");
		// The status is set after the response is stored and saved through storeResult; 4 is what
		// the status filter below matches.
		result.setStatus(4);
		dao.storeResult(result, "demo");

		assertEquals(4, dao.getResult("demo", result.getPersistId()).getStatus());
		assertEquals("42", dao.getResponse("demo", result.getPersistId(), -1, 5).getResponseText());
		// Filtering result ids by status {4} returns the one result, while {1} returns an empty
		// array.
		assertArrayEquals(new int[] { result.getPersistId() }, dao.getResultIdsOfQuestionnaire("demo", new int[] { 4 }));
		assertEquals(0, dao.getResultIdsOfQuestionnaire("demo", new int[] { 1 }).length);

		dao.deleteResult("demo", result.getPersistId(), false);
		// After the delete, the result and its response both read as null.
		assertNull(dao.getResult(result.getPersistId()));
		assertNull(dao.getResponse("demo", result.getPersistId(), -1, 5));
	}

	@Test
	public void pausedSurveyStateIsRestored() throws Exception {
		IBQuestionnaire questionnaire = storeDemoQuestionnaire().getQuestionnaire("demo", "en");
		IBResult result = factory.getResultsDAO().createResult("demo");
		// The state is created under key 42, which is how getQningState finds it again later.
		IQuestioningState state = factory.getQuestioningStateDAO().createNewQningState(42L, "demo");
		state.setBQuestionnaire(questionnaire);
		state.setBResult(result);
		state.setLanguage("en");
		state.setTaskId("t1");
		state.setStatus(IQuestioningState.PAUSED_QNING);
		// Question 1 of the loaded questionnaire becomes the current element; after the restart it
		// must come back with element id 1.
		state.setCurrentSurveyElement(factory.getQnnaireDAO().getQuestion(1, questionnaire));
		factory.getQuestioningStateDAO().storeQningState(state);

		// the app starts again: a new factory with new DAOs
		AbstractQuestioningBaseFactory.reset();
		AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(new QuestioningBaseDefaultFactory());
		// Reading through the new factory's DAO means the state comes from the database, not from
		// objects the old DAOs held.
		IQuestioningState restored = AbstractQuestioningBaseFactory.getInstance().getQuestioningStateDAO().getQningState(42L);

		assertEquals(IQuestioningState.PAUSED_QNING, restored.getStatus());
		assertEquals("t1", restored.getTaskId());
		// Result and questionnaire come back as objects that match the originals by persist id and
		// questionnaire id.
		assertEquals(result.getPersistId(), restored.getBResult().getPersistId());
		assertEquals(1, restored.getCurrentSurveyElement().getSurveyElementId());
		assertEquals("demo", restored.getBQuestionnaire().getQuestionnaireId());
	}

	@Test
	public void taskWithParametersPresetsMediaAndAttachments() {
		TaskTransferObject task = new TaskTransferObject();
		task.setId("t1");
		task.setName("Visit");
		task.setQuestionnaireName("demo");
		task.setTaskType(100);
		// The transfer objects take Hashtables: parameters by name, short descriptions and preset
		// labels by language.
		task.setParameter(new Hashtable<String, String>(Collections.singletonMap("shop", "S1")));
		task.setShortDescription(new Hashtable<String, String>(Collections.singletonMap("en", "Short")));
		PresetEntryTransferObject preset = new PresetEntryTransferObject();
		preset.setIndex(2);
		preset.setLabels(new Hashtable<String, String>(Collections.singletonMap("en", "Shelf")));
		preset.setParameters(new Hashtable<String, String>());
		Map<String, List<PresetEntryTransferObject>> presets = new HashMap<String, List<PresetEntryTransferObject>>();
		presets.put("shelves", Arrays.asList(preset));
		task.setChapterPresets(presets);

		ITaskDAO dao = factory.getTaskDAO();
		dao.storeOrUpdateTask(task);
		// upsertTaskParameter adds aisle next to the shop parameter stored with the task.
		dao.upsertTaskParameter("t1", "aisle", "7");
		dao.storeMediaTaskMapping("photo_1.jpg", "t1");
		dao.storeTaskAttachmentMetaData("t1", "plan.pdf", "taskAttachment", 99L);

		IBTask loaded = dao.getTaskById("t1", "en");
		// getTaskById with en picks the en short description and the en preset label.
		assertEquals("Short", loaded.getShortDescription());
		assertEquals("S1", loaded.getTaskParameter().get("shop"));
		assertEquals("7", loaded.getTaskParameter().get("aisle"));
		assertEquals("Shelf", loaded.getChapterPresets().get("shelves").get(0).getLabel());
		assertArrayEquals(new String[] { "demo" }, dao.loadQuestionnaireNameList(102));
		assertEquals("t1", dao.loadTaskIdForMediaFile("photo_1.jpg"));
		// The media file mapped to t1 counts as not synced until its status is updated.
		assertEquals(1, dao.numberOfNotSyncedMediaResponses("t1"));
		// The update names the file without its .jpg extension, yet it matches photo_1.jpg and the
		// count drops to 0.
		dao.updateMediaResponseStatus("photo_1", 204);
		assertEquals(0, dao.numberOfNotSyncedMediaResponses("t1"));
		// Attachment metadata is keyed by file name and keeps the hash and type.
		assertEquals(99L, dao.getTaskAttachmentsMetaDataForTask("t1").get("plan.pdf").getHash());
		assertEquals("taskAttachment", dao.getTaskAttachmentsMetaDataForTask("t1").get("plan.pdf").getType());
	}

	@Test
	public void countersPerTaskAndNamespace() {
		ICounterDAO dao = factory.getCounterDAO();
		dao.save(new Counter("t1", "ns", "visits", 1));
		// A second save with the same task, namespace and name replaces the value: 2 is read back,
		// and the namespace holds one counter.
		dao.save(new Counter("t1", "ns", "visits", 2));
		// A null namespace is its own key, so this counter keeps 5 beside the ns one.
		dao.save(new Counter("t1", null, "visits", 5));
		dao.save(new Counter("t2", "ns", "visits", 9));

		assertEquals(2.0, dao.findByTaskIdNamespaceAndName("t1", "ns", "visits").getValue(), 0);
		assertEquals(1, dao.findByTaskIdAndNamespace("t1", "ns").length);
		assertEquals(5.0, dao.findByTaskIdNamespaceAndName("t1", null, "visits").getValue(), 0);

		// deleteByTaskId removes only t1's counters; t2's stays at 9.
		dao.deleteByTaskId("t1");
		assertNull(dao.findByTaskIdNamespaceAndName("t1", "ns", "visits"));
		assertEquals(9.0, dao.findByTaskIdNamespaceAndName("t2", "ns", "visits").getValue(), 0);
	}

	@Test
	public void aclIsStoredAndSearchedWithFiltersAndSubstitutions() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// All three entries are externalized into one stream, which storeAutoCompletionList reads
		// back.
		for (String[] entry : new String[][] { { "Straße 1", "A" }, { "Strasse 2", "B" }, { "Markt", "C" } }) {
			StrListStringRSObj obj = new StrListStringRSObj();
			obj.setKey(entry[0]);
			obj.setString(entry[1]);
			obj.externalize(out);
		}
		// The same rule list goes to storing and to every search.
		List<SubstitutionRule> rules = Collections.singletonList(new SubstitutionRule("ß", "ss"));
		IAutoCompletionDAO dao = factory.getAutoCompeletionDAO();
		dao.storeAutoCompletionList(null, "demo", "streets.acl", new ByteArrayInputStream(bytes.toByteArray()), rules);

		IAclBaseObject[] prefix = dao.getAutoCompletionListEntries(null, "demo", "streets.acl", false, "stras", 10, null,
				null, false, true, false, false, rules, null);
		// Prefix stras matches Straße 1 through the ß to ss rule and Strasse 2 directly, but not
		// Markt: 2 entries.
		assertEquals(2, prefix.length);
		// The only flag changed from the prefix call switches to a contains search, so ark finds
		// Markt.
		IAclBaseObject[] contains = dao.getAutoCompletionListEntries(null, "demo", "streets.acl", false, "ark", 10, null,
				null, false, true, true, false, rules, null);
		assertEquals("Markt", contains[0].getKey());
		de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter filter = new de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter();
		// The filter is SQL on the ACL table's columns; each entry's string sits in value_0, so
		// value_0='B' with an empty search term leaves only Strasse 2.
		filter.setAclSqlFilterDef("value_0='B'");
		IAclBaseObject[] filtered = dao.getAutoCompletionListEntries(null, "demo", "streets.acl", false, "", 10, null,
				filter, false, true, false, false, rules, null);
		assertEquals("Strasse 2", filtered[0].getKey());
		assertEquals(1, filtered.length);

		// After deleteAcl a search returns an empty array, not null.
		dao.deleteAcl("demo", "streets.acl");
		assertEquals(0, dao.getAutoCompletionListEntries(null, "demo", "streets.acl", false, "", 10, null, null, false,
				true, false, false, rules, null).length);
	}

	@Test
	public void transactionWithoutSuccessIsRolledBack() {
		IMQuestTransactionManager tx = factory.getMQuestTransactionManager();
		// The first transaction ends without setTransactionSuccessful, so counter a is rolled
		// back; the second is marked successful, and b stays.
		tx.startTansaction();
		factory.getCounterDAO().save(new Counter("t1", "ns", "a", 1));
		tx.endTransaction();
		tx.startTansaction();
		factory.getCounterDAO().save(new Counter("t1", "ns", "b", 1));
		tx.setTransactionSuccessful();
		tx.endTransaction();

		assertNull(factory.getCounterDAO().findByTaskIdNamespaceAndName("t1", "ns", "a"));
		assertEquals(1.0, factory.getCounterDAO().findByTaskIdNamespaceAndName("t1", "ns", "b").getValue(), 0);
	}

	@Test
	public void trafficRideAndCountsAreStoredAndSummed() {
		ICountDataDAO dao = factory.getCountDataDAO();
		IRide ride = dao.createRide("traffic", 1, 77L, "Line 7", "dev", new boolean[] { true, false });
		ride.setActive(true);
		dao.storeRide(ride);
		for (int stop = 1; stop <= 2; stop++) {
			// Two stops, each with 3 in and the stop number out: the ins add up to 3 + 3 = 6, the
			// outs to 1 + 2 = 3.
			ICount count = dao.createCount(ride, stop);
			count.setCat1In(3);
			count.setCat1Out(stop);
			dao.storeCount(count);
		}

		IRide active = (IRide) dao.getActiveRides().get(0);
		assertEquals(ride.getUniqueRideID(), active.getUniqueRideID());
		assertEquals(1, active.getCat1());
		assertEquals(2, dao.getCounts(ride.getUniqueRideID()).size());
		// The sums array holds those two totals, 3 and 6, with 0 in the third place.
		assertArrayEquals(new int[] { 3, 6, 0 }, dao.getCountCategorySums(ride.getUniqueRideID(), 0));

		// deleteRide removes the only ride, so none remain for traffic.
		dao.deleteRide(ride.getUniqueRideID());
		assertEquals(0, dao.getAllRides("traffic").size());
	}
}
