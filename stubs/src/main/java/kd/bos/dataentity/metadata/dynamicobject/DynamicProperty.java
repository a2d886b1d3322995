package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * Stand-in for the host platform: a property of an entity, with its display name.
 */
public class DynamicProperty {

    private final ILocaleString displayName;

    public DynamicProperty(ILocaleString displayName) {
        this.displayName = displayName;
    }

    public ILocaleString getDisplayName() {
        return displayName;
    }
}
