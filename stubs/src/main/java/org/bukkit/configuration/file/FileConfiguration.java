// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read and written with SnakeYAML; paths are dotted ("lobby.x"). */
public class FileConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public static FileConfiguration load(File file) {
		FileConfiguration config = new FileConfiguration();
		if (file.exists()) {
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				config.flatten("", new Yaml().load(in));
			} catch (IOException e) {
				// A read error is thrown here, while Bukkit's loader logs it and returns an empty
				// configuration.
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	private void flatten(String path, Object node) {
		if (node instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
				flatten(path.isEmpty() ? e.getKey().toString() : path + "." + e.getKey(), e.getValue());
			}
		} else if (!path.isEmpty()) {
			values.put(path, node);
		}
	}

	@SuppressWarnings("unchecked")
	public void save(File file) {
		Map<String, Object> all = new LinkedHashMap<>();
		if (options.copyDefaults) {
			all.putAll(defaults);
		}
		all.putAll(values);
		Map<String, Object> root = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : all.entrySet()) {
			String[] keys = e.getKey().split("\\.");
			Map<String, Object> node = root;
			for (int i = 0; i < keys.length - 1; i++) {
				node = (Map<String, Object>) node.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
			}
			node.put(keys[keys.length - 1], e.getValue());
		}
		file.getParentFile().mkdirs();
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(dump).dump(root, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileConfigurationOptions options() {
		return options;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public void set(String path, Object value) {
		// A null value is stored rather than removing the path as Bukkit does, so it hides any
		// default.
		values.put(path, value);
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public double getDouble(String path) {
		Object value = get(path);
		// Bukkit also parses a numeric string, but here anything but a Number gives 0, as in
		// getInt.
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
