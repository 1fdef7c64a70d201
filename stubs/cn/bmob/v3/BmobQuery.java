/*
 * Stand-in for the Bmob SDK's BmobQuery, which no registry here serves: it queries the in-memory
 * tables of BmobObject, with only the conditions this project uses.
 */
package cn.bmob.v3;

import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
    private final String table;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private Integer limit;
    private String order;

    public BmobQuery() {
        this(null);
    }

    public BmobQuery(String table) {
        this.table = table;
    }

    /** Every condition must match; a null value matches a row without that column. */
    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** "-column": highest first, rows with equal values latest written first; "column": lowest first. */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(FindListener<T> listener) {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        List<JsonObject> rows = new ArrayList<>(BmobObject.rows(table != null ? table : BmobObject.tableOf(type)).values());
        rows.removeIf(row -> equalTo.entrySet().stream().anyMatch(condition -> !matches(row.get(condition.getKey()), condition.getValue())));
        if (order != null) {
            String column = order.replaceFirst("^-", "");
            Comparator<JsonObject> byColumn = (a, b) -> compare(a.get(column), b.get(column));
            if (order.startsWith("-")) {
                Collections.reverse(rows);
                rows.sort(byColumn.reversed());
            } else {
                rows.sort(byColumn);
            }
        }
        List<T> found = new ArrayList<>();
        for (JsonObject row : rows.subList(0, limit == null ? rows.size() : Math.min(limit, rows.size()))) {
            found.add(BmobObject.GSON.fromJson(row, type));
        }
        listener.done(found, null);
    }

    private static boolean matches(JsonElement column, Object value) {
        if (value == null) {
            return column == null || column.isJsonNull();
        }
        return BmobObject.GSON.toJsonTree(value).equals(column);
    }

    /** Rows without the column come lowest; numbers compare as numbers, other values as text. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean hasA = a != null && !a.isJsonNull();
        boolean hasB = b != null && !b.isJsonNull();
        if (!hasA || !hasB) {
            return Boolean.compare(hasA, hasB);
        }
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
