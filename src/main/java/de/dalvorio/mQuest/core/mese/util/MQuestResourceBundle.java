package de.dalvorio.mQuest.core.mese.util;

import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A properties bundle: the class path resource <code>&lt;name&gt;.properties</code> (UTF-8). A
 * configuration bundle may also be named by the path of a properties file. The bundle is read at
 * {@link #load()} or at the first lookup; a key it does not hold gives null.
 */
public class MQuestResourceBundle implements IMQuestResourceBundle {

	private final String name;
	private final boolean configuration;
	private Properties properties;

	/**
	 * @param name the bundle name (without ".properties")
	 * @param configuration true for a configuration bundle, which may also be a file path
	 */
	public MQuestResourceBundle(String name, boolean configuration) {
		this.name = name;
		this.configuration = configuration;
	}

	@Override
	public synchronized void load() {
		Properties props = new Properties();
		try (InputStream in = open()) {
			if (in != null)
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Could not read bundle " + name, e);
		}
		properties = props;
	}

	private InputStream open() throws IOException {
		if (name == null)
			return null;
		if (configuration) {
			File file = new File(name);
			if (!file.isFile())
				file = new File(name + ".properties");
			if (file.isFile())
				return new FileInputStream(file);
		}
		ClassLoader loader = MQuestResourceBundle.class.getClassLoader();
		InputStream in = loader.getResourceAsStream(name + ".properties");
		return in != null ? in : ClassLoader.getSystemResourceAsStream(name + ".properties");
	}

	@Override
	public synchronized void clear() {
		properties = null;
	}

	@Override
	public synchronized String getString(String key) {
		if (properties == null)
			load();
		return properties.getProperty(key);
	}

	@Override
	public boolean getBoolean(String key) {
		return "true".equalsIgnoreCase(getString(key));
	}

	@Override
	public int getInteger(String key) {
		return Integer.parseInt(getString(key).trim());
	}
}
