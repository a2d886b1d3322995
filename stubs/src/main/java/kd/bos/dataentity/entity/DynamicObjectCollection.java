package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the rows of an entry, or a list of data entities.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
