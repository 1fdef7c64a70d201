/*
 * Stand-in for the Bmob SDK's BmobObject and its cloud, which no registry here serves. The tables
 * live in memory for the life of the process: each row a JsonObject, mapped to and from the beans
 * with Gson. A table is named by setTableName, else by the bean's simple name; BmobUser and its
 * subclasses share one users table. Each listener is called before the call that was handed it returns.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BmobObject {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** Each table's rows by objectId, the row written last at the end. */
    private static final Map<String, LinkedHashMap<String, JsonObject>> TABLES = new HashMap<>();

    private String objectId;
    private String createdAt;
    private String updatedAt;
    private transient String tableName;
    private transient Map<String, Object> values = new LinkedHashMap<>();

    static LinkedHashMap<String, JsonObject> rows(String table) {
        return TABLES.computeIfAbsent(table, name -> new LinkedHashMap<>());
    }

    static String tableOf(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
    }

    private String table() {
        return tableName != null ? tableName : tableOf(getClass());
    }

    /** This object's non-null fields and set values, as a row's columns. */
    private JsonObject columns() {
        JsonObject columns = GSON.toJsonTree(this).getAsJsonObject();
        values.forEach((key, value) -> columns.add(key, GSON.toJsonTree(value)));
        return columns;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public void save(SaveListener<String> listener) {
        JsonObject row = columns();
        objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        updatedAt = now();
        if (!row.has("createdAt")) {
            row.addProperty("createdAt", updatedAt);
        }
        createdAt = row.get("createdAt").getAsString();
        row.addProperty("objectId", objectId);
        row.addProperty("updatedAt", updatedAt);
        rows(table()).put(objectId, row);
        listener.done(objectId, null);
    }

    public void update(UpdateListener listener) {
        update(objectId, listener);
    }

    public void update(String objectId, UpdateListener listener) {
        JsonObject row = objectId == null ? null : rows(table()).remove(objectId);
        if (row == null) {
            listener.done(new BmobException("No object " + objectId + " in " + table()));
            return;
        }
        JsonObject changes = columns();
        changes.remove("objectId");
        changes.remove("createdAt");
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            row.add(change.getKey(), change.getValue());
        }
        updatedAt = now();
        row.addProperty("updatedAt", updatedAt);
        rows(table()).put(objectId, row);
        listener.done(null);
    }

    public void delete(String objectId, UpdateListener listener) {
        boolean deleted = objectId != null && rows(table()).remove(objectId) != null;
        listener.done(deleted ? null : new BmobException("No object " + objectId + " in " + table()));
    }
}
