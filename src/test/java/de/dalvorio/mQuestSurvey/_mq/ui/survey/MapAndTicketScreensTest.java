package de.dalvorio.mQuestSurvey._mq.ui.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.tickets.RemoteTicketAttachment;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;

/**
 * The map screens of the location questions, started with the extras of GPSInputContentProvider and
 * AclLocationSelectContentProvider (Play services cannot draw a map here: the map they are handed answers
 * through a recording delegate), and the ticket attachment download when the server cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAndTicketScreensTest {

	/**
	 * A Play services delegate of the given type: markers keep the title of their options as id and their
	 * last position, everything else answers with an empty value or another such delegate.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T delegate(Class<T> type, String id, LatLng[] position) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, a) -> {
			Class<?> r = m.getReturnType();
			if (m.getName().equals("addMarker")) {
				MarkerOptions options = (MarkerOptions) a[0];
				return delegate(r, options.getTitle(), new LatLng[] { options.getPosition() });
			}
			if (a != null && a.length == 1 && a[0] instanceof LatLng) {
				position[0] = (LatLng) a[0];
				return null;
			}
			switch (m.getName()) {
			case "hashCode": return id.hashCode();
			case "equals": return proxy == a[0];
			default: break;
			}
			if (r == String.class) return id;
			if (r == LatLng.class) return position[0];
			if (r == boolean.class) return false;
			if (r == int.class) return 0;
			if (r == float.class) return 0f;
			if (r.isInterface()) return delegate(r, id, position);
			return null;
		});
	}

	private static GoogleMap map() {
		BitmapDescriptorFactory.zza(delegate(zzi.class, "", new LatLng[1]));
		CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, "", new LatLng[1]));
		return new GoogleMap(delegate(IGoogleMapDelegate.class, "map", new LatLng[1]));
	}

	private static <T extends Activity> T start(Class<T> cls, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void fullScreenMapReturnsThePlacedMarkersPosition() {
		GoogleMapsFullScreenActivity activity = start(GoogleMapsFullScreenActivity.class, new Intent()
				.putExtra("TITLE", "Where?").putExtra("LATITUDE", 52.5).putExtra("LONGITUDE", 13.4)
				.putExtra("ZOOM_LEVEL", 20f));
		activity.onMapReady(map());
		activity.onMapClick(new LatLng(52.51, 13.41));
		activity.onMapLongClick(new LatLng(52.52, 13.42));
		activity.findViewById(R.id.mq_root_fab).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(52.52, shadow.getResultIntent().getDoubleExtra("LATITUDE", 0), 1e-9);
		assertEquals(13.42, shadow.getResultIntent().getDoubleExtra("LONGITUDE", 0), 1e-9);
	}

	@Test
	public void locationSelectReturnsTheTappedChoice() {
		Bundle choices = new Bundle();
		choices.putInt("count", 3);
		choices.putParcelable("location-0", new LocationChoice("S1", "Store 1", "52.5,13.4", "red"));
		choices.putParcelable("location-1", new LocationChoice("S2", "Store 2", "52.6,13.5", "blue"));
		choices.putParcelable("location-2", new LocationChoice("S3", "Store 3", "no place", "blue"));
		GoogleMapsLocationSelectActivity activity = start(GoogleMapsLocationSelectActivity.class, new Intent()
				.putExtra("TITLE", "Store").putExtra("LATITUDE", 52.5).putExtra("LONGITUDE", 13.4)
				.putExtra("ZOOM_LEVEL", 18f).putExtra("location-choices", choices));
		GoogleMap map = map();
		activity.onMapReady(map);
		View fab = activity.findViewById(R.id.mq_root_fab);

		activity.onMarkerClick(map.addMarker(new MarkerOptions().title("Store 3").position(new LatLng(0, 0))));
		assertFalse(fab.getVisibility() == View.VISIBLE);
		activity.onMarkerClick(map.addMarker(new MarkerOptions().title("Store 2").position(new LatLng(0, 0))));
		assertTrue(fab.getVisibility() == View.VISIBLE);
		fab.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("S2", shadowOf(activity).getResultIntent().getStringExtra("SELECTED_LOCATION_ID"));
	}

	@Test
	public void unreachableTicketServerEndsInAnErrorToast() throws Exception {
		SurveyHelperScreensTest.installAttachmentFolder(RuntimeEnvironment.getApplication().getFilesDir().getPath());
		Activity activity = start(HelpAndHintActivity.class, new Intent().putExtra("text", ""));
		CountDownLatch ready = new CountDownLatch(1);
		BackendThread.setTodo(ready::countDown);
		ready.await(30, TimeUnit.SECONDS);
		IMQuestPropertiesDAO properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1:1", true);
		properties.setBoolean(MQuestConfigurationKeys.HOST_MAPPING, false, true);

		String file = RuntimeEnvironment.getApplication().getCacheDir() + "/ticket.png";
		RemoteTicketAttachment.Companion.getInstance().load("mta://tickets/7/receipt.png", file, activity);
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Error saving attachment (0)", ShadowToast.getTextOfLatestToast());
	}
}
