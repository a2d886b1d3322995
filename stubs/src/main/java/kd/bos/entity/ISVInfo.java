package kd.bos.entity;

/**
 * Stand-in for the host platform: the developer (ISV) that the running code belongs to.
 */
public class ISVInfo {

    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
