package com.ur.lang.persist;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stand-in for the host program: a module's settings file in the settings folder, which the
 * system property ur.settings.dir names (the working folder by default). The file is read each
 * time properties() is called; a missing file or key gives the default.
 */
public class WriteableModuleSettings {

    public static final String SETTINGS_DIR_PROPERTY = "ur.settings.dir";

    private final String fileName;

    public WriteableModuleSettings(String fileName) {
        this.fileName = fileName;
    }

    public ModuleProperties properties() {
        Properties properties = new Properties();
        Path file = Paths.get(System.getProperty(SETTINGS_DIR_PROPERTY, "."), fileName);
        if (Files.isReadable(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new RuntimeException("Could not read " + file, e);
            }
        }
        return new ModuleProperties(properties);
    }

    public static class ModuleProperties {

        private final Properties properties;

        ModuleProperties(Properties properties) {
            this.properties = properties;
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            String value = properties.getProperty(key);
            return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
        }
    }
}
