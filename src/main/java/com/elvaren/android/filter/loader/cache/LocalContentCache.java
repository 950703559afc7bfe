/*
 * Keeps two string-keyed maps, content items and files in a private directory, and stores both as
 * JSON strings in the "local_content" shared preferences under keys built from the manager's key
 * prefix. The constructor creates the directory if needed and calls restore(), which rebuilds
 * items through the manager's createItem() and keeps only files that exist and are non-empty.
 * persist() writes both maps back, and the same preferences also hold plain strings through
 * getPreference and putPreference.
 */
package com.elvaren.android.filter.loader.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.elvaren.android.filter.model.BaseVo;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalContentCache {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Insertion order is kept, so entries are saved in the order they were restored.
     */
    private LinkedHashMap<String, BaseVo> entries;
    private HashMap<String, File> files;
    private File directory;
    private BaseFilterManager loader;

    public LocalContentCache(BaseFilterManager manager) {
        final Context context = manager.getContext();
        loader = manager;
        entries = new LinkedHashMap<>();
        files = new HashMap<>();
        prefs = context.getSharedPreferences("local_content", Context.MODE_PRIVATE);
        editor = prefs.edit();
        directory = new File(context.getFilesDir(), "local_data/");
        if (directory != null && !directory.exists()) {
            // mkdir creates only this last directory level; on failure directory becomes null,
            // getFile then returns null, and no files are restored.
            if (!directory.mkdir()) {
                directory = null;
            }
        }
        restore();
    }

    private void restore() {
        loadEntries();
        loadFiles();
    }

    public void persist() {
        saveEntries();
        saveFiles();
    }

    private void loadFiles() {
        try {
            // Stored form is an array of one-key objects mapping a key to a bare file name, e.g.
            // [{"k1":"a.png"}]; the name is resolved against directory, and missing or empty files
            // are dropped. A JSONException ends the loop, keeping what was read before it.
            final JSONArray array = new JSONArray(prefs.getString(fileKey(), "[]"));
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    // Each object is read through its first key only.
                    final String key = String.valueOf(object.keys().next());
                    File file = getFile(object.getString(key));
                    if (isValidFile(file)) {
                        files.put(key, file);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    private void loadEntries() {
        try {
            final JSONArray array = new JSONArray(prefs.getString(contentKey(), "[]"));
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    final String key = String.valueOf(object.keys().next());
                    String value = object.getString(key);
                    // The stored value is itself a JSON object with "type" and "data" fields;
                    // objects lacking either are skipped, and the manager turns the pair into a
                    // BaseVo.
                    final JSONObject valueObject = new JSONObject(value);
                    if (valueObject.has("type") && valueObject.has("data")) {
                        BaseVo item = loader.createItem(valueObject.getString("type"), valueObject.getString("data"));
                        entries.put(key, item);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    private void saveFiles() {
        // An empty map writes nothing, so the string stored earlier stays in place.
        if (files != null && files.size() > 0) {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, File> v : files.entrySet()) {
                JSONObject object = new JSONObject();
                try {
                    // Only the file name is saved; loadFiles rebuilds the full path from
                    // directory.
                    object.put(v.getKey(), v.getValue().getName());
                    array.put(object);
                } catch (JSONException e) {
                }
            }
            editor.putString(fileKey(), array.toString());
            editor.apply();
        }
    }

    private void saveEntries() {
        if (entries != null && entries.size() > 0) {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, BaseVo> v : entries.entrySet()) {
                if (v != null && v.getValue() != null) {
                    JSONObject object = new JSONObject();
                    try {
                        JSONObject value = new JSONObject();
                        value.put("type", v.getValue().getType());
                        value.put("data", v.getValue().toJson());
                        object.put(v.getKey(), value);
                        array.put(object);
                    } catch (JSONException e) {
                    }
                }
            }
            editor.putString(contentKey(), array.toString());
            editor.apply();
        }
    }

    public BaseVo getEntry(String guid) {
        return entries != null ? entries.get(guid) : null;
    }

    public String getPreference(String key) {
        return prefs != null ? prefs.getString(key, null) : null;
    }

    public void putPreference(String key, String value) {
        if (key != null && !key.isEmpty()) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    private String contentKey() {
        // For a prefix "demo" this gives "demo_content"; with no manager the key is null.
        return loader != null ? loader.getKeyPrefix() + "_content" : null;
    }

    private String fileKey() {
        return loader != null ? loader.getKeyPrefix() + "_file" : null;
    }

    public boolean isValidFile(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    @Nullable
    public File getFile(String key) {
        // The key is a file name relative to directory; a null directory or a null or empty key
        // gives null.
        return directory != null && key != null && !key.isEmpty() ? new File(directory, key) : null;
    }
}
