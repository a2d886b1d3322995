package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host platform's metadata cache: reads metadata/&lt;number&gt;.json from the
 * classpath. An entity with no file is untyped.
 */
public final class EntityMetadataCache {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static DynamicObjectType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, key -> new DynamicObjectType(read(key)));
    }

    private static JSONObject read(String number) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".json")) {
            // A number with no metadata file gives an empty, untyped entity type in this stub,
            // while the host platform raises an error for an entity number it does not know.
            return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
