/*
 * Reads config.properties from the classpath once, when the class is first used, and looks entries
 * up by an integer turned into its decimal string, so entry 11 reads the property named "11".
 */
package config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigUtils {
    public static final int UPDATE_URL = 11;
    /**
     * Public and not final, so the whole table can be swapped at runtime, as the tests do.
     */
    public static Properties config = load();

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream input = ConfigUtils.class.getResourceAsStream("/config.properties")) {
            properties.load(new InputStreamReader(input, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("config.properties can't be read", e);
        }
        return properties;
    }

    public static String getString(int entry) {
        return config.getProperty(String.valueOf(entry));
    }

    public static boolean getBoolean(int entry) {
        // A missing entry gives null, which parseBoolean reads as false, as it does any text other
        // than "true" in any case.
        return Boolean.parseBoolean(getString(entry));
    }
}
