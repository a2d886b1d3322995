package kd.bos.dataentity.metadata.dynamicobject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform: an entity's metadata as read from metadata/&lt;number&gt;.json:
 * "name" (its display name), "properties" (property to display name) and "operations" (operation
 * key to "name", "plugins" and "validators"). Empty metadata is an untyped entity.
 */
public class DynamicObjectType {

    private final JSONObject metadata;

    public DynamicObjectType(JSONObject metadata) {
        this.metadata = metadata;
    }

    public ILocaleString getDisplayName() {
        return new LocaleString(metadata.getString("name"));
    }

    /** The property, or null where the metadata does not list it. */
    public DynamicProperty getProperty(String name) {
        JSONObject properties = metadata.getJSONObject("properties");
        String displayName = properties == null ? null : properties.getString(name);
        return displayName == null ? null : new DynamicProperty(new LocaleString(displayName));
    }

    /** The operation's binding: its name, op plug-in classes and validator classes. */
    public JSONObject getOperation(String operateKey) {
        JSONObject operations = metadata.getJSONObject("operations");
        JSONObject operation = operations == null ? null : operations.getJSONObject(operateKey);
        return operation == null ? new JSONObject() : operation;
    }
}
