// Stand-in for Firebase Remote Config, a small working replacement. The published values are the
// keys of a JSON object in the file that the system property "xasdk.remoteconfig" names.
// fetchAndActivate reads that file on a worker thread and activates its values (as text); it fails
// when the property is unset or the file can't be read as a JSON object. Active values answer over
// the defaults; getLong/getBoolean give 0/false for a key missing from both or text not of the type.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "xasdk.remoteconfig";

    private static FirebaseRemoteConfig instance = null;

    private volatile Map<String, String> defaults = new HashMap<>();
    private volatile Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    private FirebaseRemoteConfig() {
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Every fetch reads the local file; no fetch interval applies.
    }

    public void setDefaultsAsync(Map<String, Object> values) {
        Map<String, String> text = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) text.put(e.getKey(), String.valueOf(e.getValue()));
        defaults = text;
    }

    /**
     * Completes with true when the activated values differ from the ones active before.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            source.setException(new IllegalStateException("no published config: system property " + FILE_PROPERTY + " is not set"));
            return source.getTask();
        }
        Thread fetch = new Thread(() -> {
            Map<String, String> fetched = new HashMap<>();
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, json.getString(key));
                }
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            boolean changed = !fetched.equals(active);
            active = fetched;
            source.setResult(changed);
        }, "remote-config-fetch");
        fetch.setDaemon(true);
        fetch.start();
        return source.getTask();
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> e : values().entrySet()) all.put(e.getKey(), new Value(e.getValue()));
        return all;
    }

    public String getString(String key) {
        String value = values().get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return new Value(getString(key)).asLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        try {
            return new Value(getString(key)).asBoolean();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private Map<String, String> values() {
        Map<String, String> merged = new HashMap<>(defaults);
        merged.putAll(active);
        return merged;
    }

    private static class Value implements FirebaseRemoteConfigValue {
        private final String text;

        Value(String text) {
            this.text = text;
        }

        @Override
        public String asString() {
            return text;
        }

        @Override
        public boolean asBoolean() {
            String t = text.trim();
            if (t.equalsIgnoreCase("true") || t.equals("1")) return true;
            if (t.equalsIgnoreCase("false") || t.equals("0")) return false;
            throw new IllegalArgumentException("not a boolean: " + text);
        }

        @Override
        public long asLong() {
            return Long.parseLong(text.trim());
        }

        @Override
        public double asDouble() {
            return Double.parseDouble(text.trim());
        }
    }
}
