package de.dalvorio.mQuestMobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import standin.camera.StandInCamera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The start command of the README (not a test of the suite; run with <code>-Dtest=AppStart</code>): starts the
 * survey server stand-in (<code>stubs/server</code>) on a free port, launches the manifest's launcher activity with
 * the real Application under Robolectric, follows each screen the app starts, saves a screenshot of each under
 * <code>target/screens/</code> and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Caps how many activities are followed, so an app that keeps starting new screens still ends
	 * the run.
	 */
	private static final int MAX_SCREENS = 8;

	@Test
	public void start() throws Exception {
		Process server = startServer();
		StandInCamera.INSTANCE.install();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			File screens = new File("target/screens");
			screens.mkdirs();
			// The loop ends when the app started no further activity (intent is null), when the
			// cap is reached, or when the named class cannot be loaded.
			for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
				String name = intent.getComponent().getClassName();
				Class<? extends Activity> cls;
				try {
					cls = Class.forName(name).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					System.out.println("screen " + n + ": " + name + " is not in the build yet");
					break;
				}
				// setup() drives the activity through create, start and resume before it is
				// settled and captured.
				Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
				settle();
				// Runs after settle, because pointAtServer quietly does nothing while the factory
				// or its properties are not yet available.
				pointAtServer();
				show(n, activity, screens);
				// Returns the next intent the app started and removes it from Robolectric's
				// record, or null if there is none.
				intent = shadowOf(app).getNextStartedActivity();
			}
		} finally {
			if (server != null) {
				server.destroy();
			}
		}
	}

	/** Lets the backend thread and the main looper run until both are idle. */
	private static void settle() throws InterruptedException {
		// Runs three rounds because each side can queue more work for the other. In each round a
		// countDown is handed to the backend thread, the loop waits up to 30 seconds for it, and
		// then it drains the main looper. If the wait times out, the round continues anyway.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			done.await(30, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void show(int n, Activity activity, File screens) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A showing dialog is captured in place of the activity's own window.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			root = dialog.getWindow().getDecorView();
		}
		// The file name is the screen number padded to two digits plus the activity's simple name,
		// for example "03-MainActivity.png" for the third screen.
		File png = new File(screens, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
		// A view that has not been laid out has zero size and cannot back a bitmap, so no file is
		// written. The texts and the path are still printed.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// The ARGB bitmap starts transparent, so it is filled with white to give the saved
			// screenshot an opaque background.
			bitmap.eraseColor(Color.WHITE);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		System.out.println("screen " + n + ": " + activity.getClass().getName() + " -> " + png.getPath());
		for (String text : texts) {
			System.out.println("    " + text);
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are dropped and the rest are trimmed. They are collected depth-first in
			// child order.
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Sets the app's server settings to the stand-in once the app's properties are in place. */
	private static void pointAtServer() {
		String port = System.getProperty("mquest.server.port");
		IMQuestPropertiesDAO properties;
		try {
			properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		} catch (RuntimeException e) {
			return;
		}
		// Without a port (no server started) or a properties DAO, the app's settings are left as
		// they are.
		if (port == null || properties == null) {
			return;
		}
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, "http", true);
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1", true);
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, port, true);
		properties.setBoolean(MQuestConfigurationKeys.HOST_MAPPING, false, true);
	}

	/** Starts stubs/server on a free port with a copy of its example data; null if it does not come up. */
	private static Process startServer() throws Exception {
		// The server works on a copy under target. The copy is made only when it does not exist
		// yet, so changes from earlier runs are kept.
		Path data = Path.of("target/start-server-data");
		Path source = Path.of("stubs/server/data");
		if (!Files.isDirectory(source)) {
			return null;
		}
		if (!Files.exists(data)) {
			try (Stream<Path> files = Files.walk(source)) {
				for (Path from : (Iterable<Path>) files::iterator) {
					// Each source path is mapped to the same relative place under data.
					// Directories are created before their files because walk visits a directory
					// before its contents.
					Path to = data.resolve(source.relativize(from).toString());
					if (Files.isDirectory(from)) {
						Files.createDirectories(to);
					} else {
						Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		// Port argument "0" leaves the choice of a free port to the server. Its stderr goes
		// straight to this console, and its stdout is read below.
		Process server = new ProcessBuilder("bash", "stubs/server/run.sh", "0", data.toString())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line = out.readLine();
		// The first line of output must contain the local URL. Otherwise the process is stopped
		// and the run goes on without a server, since no port property is set.
		if (line == null || !line.contains("http://127.0.0.1:")) {
			server.destroy();
			System.out.println("survey server stand-in did not start");
			return null;
		}
		System.out.println(line);
		String port = line.replaceAll(".*http://127\\.0\\.0\\.1:(\\d+).*", "$1");
		System.setProperty("mquest.server.port", port);
		// Keeps reading the server's stdout so the child process is not stalled once the pipe
		// buffer fills. As a daemon thread, it does not keep the JVM alive.
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
					// the server's request log is not printed
				}
			} catch (Exception ignored) {
				// server stopped
			}
		});
		drain.setDaemon(true);
		drain.start();
		return server;
	}
}
