package de.dalvorio.mQuestSurvey.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.dalvorio.mQuest.services.sync.to.QuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuestSurvey.sync.to.MQuestClientResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuestionnaireContainerResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuestionnaireInfoListResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuestionnaireInfoResponse;
import de.dalvorio.mQuestSurvey.sync.to.ResultIdResponse;
import de.dalvorio.mQuestSurvey.sync.to.ServerMetaDataTO;

import org.junit.ClassRule;
import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The answers of the survey server (stand-in started by the test) read into the client's response
 * classes, as the sync proxy reads them: envelope, content and the questionnaire model.
 */
public class SyncServerAnswersTest {

	@ClassRule
	public static final StandInServer SERVER = new StandInServer("syncserver");

	private static final OkHttpClient CLIENT = new OkHttpClient();

	private static <T> T get(String endpoint, String password, Class<T> type) throws IOException {
		// Unknown properties are ignored, so fields that the server sends but the response classes
		// lack do not fail the read.
		ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		SimpleModule module = new SimpleModule();
		// MQuestDeserializerProvider maps abstract model types to concrete classes; this is why
		// the container's questionnaire comes back as a BQuestionnaireWrapper.
		module.setAbstractTypes(new MQuestDeserializerProvider());
		mapper.registerModule(module);
		// Every endpoint sits under /ServiceGateway/SyncService/ with the realm as a query
		// parameter, and basic auth sends a user name that joins user and realm with @.
		Request request = new Request.Builder().url(SERVER.url() + "/ServiceGateway/SyncService/" + endpoint + "?realm=acme")
				.header("Authorization", Credentials.basic("anna@acme", password, StandardCharsets.UTF_8)).build();
		try (Response response = CLIENT.newCall(request).execute()) {
			// The body is read whatever the HTTP status is, so a refusal is parsed into
			// MQuestClientResponse like any other answer.
			return mapper.readValue(response.body().byteStream(), type);
		}
	}

	@Test
	public void serverMetadataGivesTheApiLevel() throws IOException {
		ServerMetaDataTO meta = get("getServerMetadata", "secret", ServerMetaDataTO.class);
		assertEquals(1001, meta.getCode());
		assertEquals("v2520", meta.getContent().get("currentApiLevel"));
		assertEquals("Test server", meta.getContent().get("serverMessage"));
	}

	@Test
	public void questionnaireListNamesEachQuestionnaireWithItsVersion() throws IOException {
		QuestionnaireInfoListResponse list = get("v900/questionnaireInfos/", "secret", QuestionnaireInfoListResponse.class);
		assertEquals(1, list.getContent().size());
		assertEquals("shop-check", list.getContent().get(0).getName());
		assertEquals(3, list.getContent().get(0).getVersion());
		QuestionnaireInfoResponse head = get("v1010/questionnaireInfo/shop-check", "secret", QuestionnaireInfoResponse.class);
		// The head of a single questionnaire carries the attachment metadata, two entries for
		// shop-check.
		assertEquals(2, head.getContent().getAttachmentMetaData().size());
	}

	@Test
	public void questionnaireComesWithChaptersAclsAndAttachments() throws IOException {
		QuestionnaireContainer container = get("v1010/questionnaire/shop-check", "secret", QuestionnaireContainerResponse.class).getContent();
		assertTrue(container.getQuestionnaire() instanceof BQuestionnaireWrapper);
		assertEquals("category_id=shops", container.getQuestionnaire().getElementproperties());
		assertEquals("Entrance", ((BQuestionnaireWrapper) container.getQuestionnaire()).getChapterEntities().get(1).getName());
		assertEquals("stores.macl", container.getAcls().get(0).getAclName());
		assertEquals(2, container.getAttachments().size());
	}

	@Test
	public void resultIdsCountUp() throws IOException {
		// Two calls in a row must give consecutive ids, whatever earlier tests left the counter
		// at.
		long first = get("v900/resultId", "secret", ResultIdResponse.class).getContent();
		assertEquals(first + 1, (long) get("v900/resultId", "secret", ResultIdResponse.class).getContent());
	}

	@Test
	public void wrongPasswordIsRefusedWithItsCode() throws IOException {
		MQuestClientResponse refused = get("v900/questionnaireInfos/", "wrong", MQuestClientResponse.class);
		// A wrong password is answered with an envelope whose code and details are read, not with
		// an exception from get.
		assertEquals(2083, refused.getCode());
		assertEquals("Wrong user name or password", refused.getDetails());
	}
}
