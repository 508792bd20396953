/*
 * Drives the survey's two map screens end to end on Robolectric. Shared helpers reach the
 * supermarket's location question, feed GPS fixes, open the map screen the survey asked for, and
 * tap the map view. They then hand the map screen's result back to the survey screen, after which
 * the test reads the stored answer. A third test loads a ticket attachment with the gateway host
 * moved away from SERVER and waits for the error toast. SERVER is a class rule, so all tests share
 * one server, and each step whose effects are posted to the main looper is followed by idling it.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.tickets.RemoteTicketAttachment;
import de.dalvorio.mQuestSurvey.sync.StandInServer;
import de.dalvorio.mQuestSurvey.ui.DownloadedSurveyTest;
import de.dalvorio.mQuestSurvey.ui.SurveyFlowTest;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import standin.maps.StandInMapView;
import standin.maps.StandInMarker;

/**
 * The map screens of the two location questions of the downloaded survey, opened from their questions on the
 * stand-in map (stubs/maps), and the ticket attachment download when the server cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAndTicketScreensTest {

	/**
	 * Started once for the class; supermarketLocation points the app's properties at it before the
	 * survey is synced.
	 */
	@ClassRule
	public static final StandInServer SERVER = new StandInServer("syncserver");

	/** The survey screen after choosing a supermarket, at its location question, with location granted and on. */
	private static QuestionTypeActivity supermarketLocation() throws Exception {
		SurveyFlowTest.launch();
		SERVER.pointAppHere(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
		// Permission and an enabled GPS provider are set before the survey is synced and started,
		// so the location question meets a device where location is granted and on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		QuestionTypeActivity survey = DownloadedSurveyTest.syncAndStartSurvey();
		// Picking the supermarket row and pressing the right navigation button reaches the first
		// location question; storeTappedOnTheMapIsTheAnswer presses it once more for the second.
		DownloadedSurveyTest.row(survey, "Supermarkt").performClick();
		return SurveyFlowTest.click(survey, R.id.questioning_navigation_bar_right_button);
	}

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The GPS reports where the device is. */
	private static void fix(double latitude, double longitude) {
		// The fix is given an accuracy of 5; idling the main looper after simulateLocation
		// delivers the update to listeners on that looper before the test goes on.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5f);
		shadowOf(locations()).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	private static void click(QuestionTypeActivity survey, int id) {
		// The id is looked up among the survey's rows, so it must belong to the current question's
		// content.
		DownloadedSurveyTest.rows(survey).findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The map screen the survey screen asked for. */
	private static <T extends Activity> T mapScreen(QuestionTypeActivity survey, Class<T> cls) {
		// Peeks rather than takes the started request, so done can still take that same request
		// later to route the result back.
		return Robolectric.buildActivity(cls, shadowOf(survey).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Taps the map view at the point. */
	private static void tap(View map, PointF at) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart and with no move between them, make one
		// tap.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Done on the map screen: its result goes back to the survey screen. */
	private static void done(Activity screen, QuestionTypeActivity survey) {
		// The floating button finishes the map screen with its result;
		// getNextStartedActivityForResult then takes the survey's request so receiveResult
		// delivers the result against it.
		screen.findViewById(R.id.mq_root_fab).performClick();
		shadowOf(survey).receiveResult(shadowOf(survey).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void positionMovedOnTheMapIsTheAnswer() throws Exception {
		QuestionTypeActivity survey = supermarketLocation();
		fix(52.52, 13.405);
		click(survey, R.id.gps_capture_location_button);
		click(survey, R.id.gps_edit_location_button);
		GoogleMapsFullScreenActivity screen = mapScreen(survey, GoogleMapsFullScreenActivity.class);
		StandInMapView view = screen.findViewById(R.id.mq_google_maps_view);
		// The captured fix is the first marker, at exactly the fixed coordinates.
		List<StandInMarker> markers = view.getMap().getMarkers();
		assertEquals("Erfasste Position", markers.get(0).getTitle());
		assertEquals(new LatLng(52.52, 13.405), markers.get(0).getPosition());

		// Two taps, at a quarter and at three quarters of the view: the test expects two markers
		// afterwards, the captured one plus one for the taps, so the second tap moves the tapped
		// marker instead of adding a third.
		tap(view, new PointF(view.getWidth() / 4f, view.getHeight() / 4f));
		PointF second = new PointF(view.getWidth() * 3 / 4f, view.getHeight() * 3 / 4f);
		tap(view, second);
		// positionAt turns the second tap's pixel point back into coordinates, which is the answer
		// the test expects.
		LatLng tapped = view.positionAt(second.x, second.y);
		assertEquals(2, markers.size());
		assertEquals(tapped, markers.get(1).getPosition());
		// The captured marker is faded to half alpha once a new position is tapped, and the
		// satellite toggle switches the map to hybrid.
		assertEquals(0.5f, markers.get(0).getAlpha(), 0f);
		shadowOf(screen).clickMenuItem(GoogleMapsFullScreenActivity.MENU_TOGGLE_SATELLITE);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, view.getMap().getMapType());

		done(screen, survey);
		// prepareResponse writes the edited position into the element; the answer is an NMEA GGA
		// sentence whose decoded coordinates must match the tapped point to 1e-9 degrees.
		survey.prepareResponse();
		String answer = survey.getController().getCurrentSurveyElement().getResponse().getResponseText();
		assertTrue(answer, answer.startsWith("$GPGGA,"));
		assertEquals(tapped.latitude, GeoLocation.fromNMEA(answer).getLatitude(), 1e-9);
		assertEquals(tapped.longitude, GeoLocation.fromNMEA(answer).getLongitude(), 1e-9);
	}

	@Test
	public void storeTappedOnTheMapIsTheAnswer() throws Exception {
		QuestionTypeActivity survey = SurveyFlowTest.click(supermarketLocation(), R.id.questioning_navigation_bar_right_button);
		click(survey, R.id.map_select_open_map_button);
		// With no fix yet, opening the map shows only this toast.
		assertEquals("Ihr Standort konnte nicht ermittelt werden.", ShadowToast.getTextOfLatestToast());

		fix(52.5201, 13.4052);
		click(survey, R.id.map_select_open_map_button);
		GoogleMapsLocationSelectActivity screen = mapScreen(survey, GoogleMapsLocationSelectActivity.class);
		StandInMapView view = screen.findViewById(R.id.mq_google_maps_view);
		// Titles are sorted so the check does not depend on marker order; the own position is
		// listed with stores S1, S2 and S4, and there is no S3.
		List<String> titles = new ArrayList<>();
		view.getMap().getMarkers().forEach(marker -> titles.add(marker.getTitle()));
		titles.sort(null);
		assertEquals(Arrays.asList("Ihr Standort", "S1", "S2", "S4"), titles);
		// S4 has coordinates and no colour: the default hue
		assertEquals(BitmapDescriptorFactory.HUE_GREEN, view.getMap().getMarkers().stream()
				.filter(marker -> "S4".equals(marker.getTitle())).findFirst().get().getHue(), 0f);
		View fab = screen.findViewById(R.id.mq_root_fab);
		// A tap near the corner selects nothing and keeps the done button hidden; a tap at a
		// store's position, turned into pixels by pointOf, selects it and shows the button.
		tap(view, new PointF(10, 10));
		assertNotEquals(View.VISIBLE, fab.getVisibility());
		tap(view, view.pointOf(new LatLng(52.5203, 13.4055)));
		assertEquals(View.VISIBLE, fab.getVisibility());

		done(screen, survey);
		// The chosen store is answered with its text, and S2 is the ACL key.
		ISurveyElement store = survey.getController().getCurrentSurveyElement();
		assertEquals("Station", store.getResponse().getResponseText());
		assertEquals("S2", ((IResponse) store.getResponse()).getResponseAclKey());
	}

	private static <T extends Activity> T start(Class<T> cls, Intent extras) {
		// Starts the screen directly with the given extras, not through the survey.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void unreachableTicketServerEndsInAnErrorToast() throws Exception {
		// The attachment folder is installed under the app's files directory before any screen or
		// load uses it.
		SurveyHelperScreensTest.installAttachmentFolder(RuntimeEnvironment.getApplication().getFilesDir().getPath());
		Activity activity = start(HelpAndHintActivity.class, new Intent().putExtra("text", ""));
		CountDownLatch ready = new CountDownLatch(1);
		BackendThread.setTodo(ready::countDown);
		ready.await(30, TimeUnit.SECONDS);
		IMQuestPropertiesDAO properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		// The gateway host is moved away from SERVER and host mapping is turned off, and the test
		// expects the load to fail.
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1:1", true);
		properties.setBoolean(MQuestConfigurationKeys.HOST_MAPPING, false, true);

		String file = RuntimeEnvironment.getApplication().getCacheDir() + "/ticket.png";
		RemoteTicketAttachment.Companion.getInstance().load("mta://tickets/7/receipt.png", file, activity);
		// Polls up to 200 rounds of 25 ms, about 5 seconds, idling the main looper each round so a
		// toast posted from another thread can appear; it stops at the first toast.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Error saving attachment (0)", ShadowToast.getTextOfLatestToast());
	}
}
