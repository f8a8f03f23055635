// Stand-in for Realm (io.realm.Realm): one store of model objects, shared by every instance, kept in memory and saved
// on each commit to one file under the app's files folder. The file is a header line and then JSON: class name -> rows,
// each row field name -> value; a model in a list is written as its row number in its class's table.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all model rows in static tables that every instance shares, so each Realm from
 * getDefaultInstance sees the same objects. sync reloads those tables from the file whenever its
 * modified-time and length stamp differs from the last read or write. Each commit serialises every
 * table into a temporary file and then moves it over the store. Bumping version on each change
 * makes RealmResults evaluate their query again.
 */
public class Realm {
    private static final String HEADER = "mytravelnote store 1\n";
    private static final Gson GSON = new Gson();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private static File file;
    /** lastModified and length of the file when it was last read or written; null: not read yet. */
    private static String stamp;
    static int version;
    static boolean inTransaction;

    /** Points the store at <files folder>/default.realm; the next getDefaultInstance reads that file. */
    public static synchronized void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm");
        stamp = null;
    }

    /** Reads the file again when it changed since the store last read or wrote it (a restore copied a file over it). */
    public static synchronized Realm getDefaultInstance() {
        if (file == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        sync();
        return new Realm();
    }

    /** The store is saved on each commit, so there is nothing to release. */
    public void close() {
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        // Unlike Realm, which throws when a write transaction is already open, a second call here
        // only reloads the file if it changed and carries on.
        sync();
        inTransaction = true;
    }

    public void commitTransaction() {
        synchronized (Realm.class) {
            // Unlike Realm, which throws when no write transaction is open, this stub never checks
            // inTransaction and saves the whole store anyway.
            try {
                File tmp = new File(file.getPath() + ".tmp");
                write(tmp);
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException("Can't save " + file, e);
            }
            stamp = stampOf(file);
            inTransaction = false;
            version++;
        }
    }

    public <E> E createObject(Class<E> clazz) {
        // Unlike Realm, which throws outside a write transaction, this stub adds the row whether
        // or not a transaction is open.
        E row = newRow(clazz);
        synchronized (Realm.class) {
            tables.computeIfAbsent(clazz, k -> new ArrayList<>()).add(row);
            version++;
        }
        return row;
    }

    /** Every model with a primary key keeps it in its field "id", which has no setter. */
    public <E> E createObject(Class<E> clazz, Object primaryKey) {
        // Unlike Realm, which throws RealmPrimaryKeyConstraintException for a key already in use,
        // this stub has no duplicate check, so a repeated key gives two rows with the same id.
        E row = createObject(clazz);
        try {
            field(clazz, "id").set(row, primaryKey);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    public void writeCopyTo(File destination) throws IOException {
        synchronized (Realm.class) {
            sync();
            write(destination);
        }
    }

    public String getPath() {
        return file.getPath();
    }

    static synchronized List<Object> table(Class<?> clazz) {
        return tables.getOrDefault(clazz, new ArrayList<>());
    }

    static synchronized void remove(RealmObject row) {
        table(row.getClass()).removeIf(r -> r == row);
        row.deleted = true;
        version++;
    }

    /** The stored fields of a model: its own and its superclasses', without static, transient or other types. */
    static synchronized List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, k -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> c = k; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Class<?> t = f.getType();
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic()
                            && (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == String.class
                            || t == Date.class || t == byte[].class || RealmList.class.isAssignableFrom(t)
                            || RealmObject.class.isAssignableFrom(t))) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name '" + name + "' in " + clazz.getSimpleName());
    }

    static Object value(Object row, String name) {
        try {
            return field(row.getClass(), name).get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newRow(Class<E> clazz) {
        try {
            E row = clazz.getDeclaredConstructor().newInstance();
            for (Field f : fields(clazz)) {
                if (RealmList.class.isAssignableFrom(f.getType())) {
                    f.set(row, new RealmList<>());
                }
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String stampOf(File f) {
        return f.lastModified() + ":" + f.length();
    }

    private static synchronized void sync() {
        if (stamp != null && stamp.equals(stampOf(file))) {
            return;
        }
        Map<Class<?>, List<Object>> read = new HashMap<>();
        if (file.exists()) {
            try {
                read = read(file);
            } catch (Exception e) {
                throw new IllegalStateException("Can't read " + file, e);
            }
        }
        tables.clear();
        tables.putAll(read);
        stamp = stampOf(file);
        version++;
    }

    private static void write(File to) throws IOException {
        JsonObject root = new JsonObject();
        try {
            for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
                JsonArray rows = new JsonArray();
                for (Object row : table.getValue()) {
                    JsonObject json = new JsonObject();
                    for (Field f : fields(table.getKey())) {
                        json.add(f.getName(), toJson(f.get(row)));
                    }
                    rows.add(json);
                }
                root.add(table.getKey().getName(), rows);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        try (Writer out = Files.newBufferedWriter(to.toPath(), StandardCharsets.UTF_8)) {
            out.write(HEADER);
            GSON.toJson(root, out);
        }
    }

    private static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof RealmList) {
            JsonArray array = new JsonArray();
            for (Object element : (RealmList<?>) value) {
                array.add(toJson(element));
            }
            return array;
        }
        if (value instanceof RealmObject) {
            return new JsonPrimitive(tables.get(value.getClass()).indexOf(value));
        }
        if (value instanceof Date) {
            return new JsonPrimitive(((Date) value).getTime());
        }
        return GSON.toJsonTree(value);
    }

    /** Reads the whole file into new tables; a file without the header is refused before anything is read. */
    private static Map<Class<?>, List<Object>> read(File from) throws Exception {
        String text = new String(Files.readAllBytes(from.toPath()), StandardCharsets.UTF_8);
        if (!text.startsWith(HEADER)) {
            throw new IOException("Not a store file: " + from);
        }
        JsonObject root = JsonParser.parseString(text.substring(HEADER.length())).getAsJsonObject();
        Map<Class<?>, List<Object>> read = new HashMap<>();
        for (String name : root.keySet()) {
            Class<?> clazz = Class.forName(name);
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < root.getAsJsonArray(name).size(); i++) {
                rows.add(newRow(clazz));
            }
            read.put(clazz, rows);
        }
        for (Map.Entry<Class<?>, List<Object>> table : read.entrySet()) {
            JsonArray rows = root.getAsJsonArray(table.getKey().getName());
            for (int i = 0; i < rows.size(); i++) {
                JsonObject json = rows.get(i).getAsJsonObject();
                for (Field f : fields(table.getKey())) {
                    if (json.has(f.getName())) {
                        f.set(table.getValue().get(i), fromJson(json.get(f.getName()), f.getGenericType(), read));
                    }
                }
            }
        }
        return read;
    }

    private static Object fromJson(JsonElement json, Type type, Map<Class<?>, List<Object>> read) {
        if (json.isJsonNull()) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            RealmList<Object> list = new RealmList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(fromJson(element, elementType, read));
            }
            return list;
        }
        if (type instanceof Class && RealmObject.class.isAssignableFrom((Class<?>) type)) {
            return read.get(type).get(json.getAsInt());
        }
        if (type == Date.class) {
            return new Date(json.getAsLong());
        }
        return GSON.fromJson(json, type);
    }
}
