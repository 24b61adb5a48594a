// A small working replacement for Realm Java (io.realm), written from this app's calls: it keeps the
// objects in memory and writes them as Gson JSON to one file in the app's files dir on every commit.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One store per process, shared by every instance and thread. Realm.init reads it back from the
 * file, so objects written before an app restart are there again after it.
 */
public class Realm {

    private static final Gson GSON = new Gson();
    private static File file;
    /**
     * Class name, then primary key, then the stored (managed) object.
     */
    private static Map<String, Map<Object, RealmObject>> store = new LinkedHashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm.json");
        store = new LinkedHashMap<>();
        if (!file.exists()) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                Class<?> type = Class.forName(entry.getKey());
                Map<Object, RealmObject> objects = new LinkedHashMap<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    RealmObject object = (RealmObject) GSON.fromJson(element, type);
                    objects.put(primaryKey(object), object);
                }
                store.put(entry.getKey(), objects);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public static Realm getDefaultInstance() {
        if (file == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return new Realm();
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            transaction.execute(this);
            save();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        synchronized (Realm.class) {
            Map<Object, RealmObject> stored = store.get(clazz.getName());
            if (stored != null) {
                for (RealmObject object : stored.values()) {
                    objects.add(clazz.cast(object));
                }
            }
        }
        return new RealmQuery<>(objects);
    }

    /**
     * Stores a copy of the object under its primary key, replacing any object with the same key,
     * and returns the stored copy.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E stored = copy(object);
        synchronized (Realm.class) {
            Map<Object, RealmObject> objects = store.get(object.getClass().getName());
            if (objects == null) {
                objects = new LinkedHashMap<>();
                store.put(object.getClass().getName(), objects);
            }
            objects.put(primaryKey(stored), stored);
        }
        return stored;
    }

    /**
     * Returns a detached copy: changing it does not change the stored object.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    public void close() {
    }

    static synchronized void remove(RealmObject object) {
        Map<Object, RealmObject> objects = store.get(object.getClass().getName());
        if (objects != null) {
            objects.values().remove(object);
        }
    }

    static Object fieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName(), e);
        }
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return fieldValue(object, field.getName());
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey field");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    private static void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, Map<Object, RealmObject>> entry : store.entrySet()) {
            JsonArray objects = new JsonArray();
            for (RealmObject object : entry.getValue().values()) {
                objects.add(GSON.toJsonTree(object));
            }
            root.add(entry.getKey(), objects);
        }
        try {
            Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
