package kd.bos.orm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's ORM and database: the rows of each entity number, kept in
 * memory as JSON.
 */
public final class ORM {

    private static final Map<String, List<JSONObject>> TABLES = new TreeMap<>();

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityNumber) {
        return ID.genLongIds(1)[0];
    }

    public static Map<String, List<JSONObject>> tables() {
        return TABLES;
    }

    public static List<JSONObject> table(String entityNumber) {
        return TABLES.computeIfAbsent(entityNumber, key -> new ArrayList<>());
    }

    /** The stored row of this id, or null. */
    public static JSONObject find(String entityNumber, Object id) {
        return id == null ? null : table(entityNumber).stream().filter(row -> QFilter.same(row.get("id"), id)).findFirst().orElse(null);
    }

    /** Replaces every row with those of the store: entity number to an array of rows. */
    public static void load(JSONObject store) {
        TABLES.clear();
        store.forEach((entityNumber, rows) -> table(entityNumber).addAll(((JSONArray) rows).toJavaList(JSONObject.class)));
    }
}
