package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host platform: a data entity, property values of its type. The id is property
 * "id". Whole numbers are kept as Long, a map as a multilingual text, a list as entry rows; a
 * reference is kept as the referenced id.
 */
public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType dynamicObjectType;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType dynamicObjectType) {
        this.dynamicObjectType = dynamicObjectType;
    }

    /** A data entity of the given type holding the given values, as read from JSON. */
    public DynamicObject(DynamicObjectType dynamicObjectType, Map<String, ?> values) {
        this(dynamicObjectType);
        values.forEach(this::set);
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte || value instanceof BigInteger) {
            value = ((Number) value).longValue();
        } else if (value instanceof Map && !(value instanceof ILocaleString)) {
            LocaleString text = new LocaleString();
            ((Map<?, ?>) value).forEach((language, localeText) -> text.put(String.valueOf(language), (String) localeText));
            value = text;
        } else if (value instanceof List && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object row : (List<?>) value) {
                rows.add(row instanceof DynamicObject ? (DynamicObject) row
                        : new DynamicObject(new DynamicObjectType(new JSONObject()), (Map<String, ?>) row));
            }
            value = rows;
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    /** A reference: a stored id gives an object with that id. */
    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject reference = new DynamicObject(new DynamicObjectType(new JSONObject()));
        reference.set("id", value);
        return reference;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    /** The values as JSON: a reference as its id, entry rows as an array. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject(new LinkedHashMap<>());
        values.forEach((name, value) -> {
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.toJson()));
                value = rows;
            } else if (value instanceof ILocaleString) {
                value = new JSONObject(new LinkedHashMap<>((ILocaleString) value));
            }
            json.put(name, value);
        });
        return json;
    }
}
