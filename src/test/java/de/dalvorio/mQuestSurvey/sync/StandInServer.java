package de.dalvorio.mQuestSurvey.sync;

import org.junit.rules.ExternalResource;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.mese.security.CxStringEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Starts the survey server stand-in (stubs/server/run.sh) on a free port with a fresh copy of a
 * data folder of the test resources, and stops it after the test.
 */
public class StandInServer extends ExternalResource {

	private static final Pattern START_LINE = Pattern.compile("listening on (http://127\\.0\\.0\\.1:(\\d+))");

	private final String resourceFolder;
	private Process process;
	private Path data;
	private String url;
	private int port;

	/**
	 * @param resourceFolder folder of src/test/resources copied as the server's data folder
	 */
	public StandInServer(String resourceFolder) {
		this.resourceFolder = resourceFolder;
	}

	@Override
	protected void before() throws IOException, URISyntaxException {
		Path source = Paths.get(getClass().getClassLoader().getResource(resourceFolder).toURI());
		data = Files.createTempDirectory("stand-in-server");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = data.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
		process = new ProcessBuilder("bash", new File("stubs/server/run.sh").getAbsolutePath(), "0", data.toString())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null) {
			Matcher m = START_LINE.matcher(line);
			if (m.find()) {
				url = m.group(1);
				port = Integer.parseInt(m.group(2));
				break;
			}
		}
		if (url == null) {
			process.destroy();
			throw new IOException("survey server stand-in did not start");
		}
		Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
		drain.setDaemon(true);
		drain.start();
	}

	@Override
	protected void after() {
		process.destroy();
	}

	/** http://127.0.0.1:port */
	public String url() {
		return url;
	}

	public int port() {
		return port;
	}

	/** Points the app's server settings at this server, signed in as anna of mandator acme. */
	public void pointAppHere(IMQuestPropertiesDAO properties) {
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, "http", true);
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1", true);
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, String.valueOf(port), true);
		properties.setBoolean(MQuestConfigurationKeys.HOST_MAPPING, false, true);
		properties.setUTF(MQuestConfigurationKeys.MANDATOR_ID, "acme", true);
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "anna", true);
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, new CxStringEncoder().encrypt("secret"), true);
	}

	/** The server's data folder: what the test put there and what the app uploaded. */
	public Path data() {
		return data;
	}
}
