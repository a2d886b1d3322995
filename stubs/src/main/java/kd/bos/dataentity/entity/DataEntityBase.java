package kd.bos.dataentity.entity;

/**
 * Stand-in for the host platform: the base of a data entity, with its primary key and its state.
 */
public abstract class DataEntityBase {

    private final DataEntityState dataEntityState = new DataEntityState();

    public abstract Object getPkValue();

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }
}
