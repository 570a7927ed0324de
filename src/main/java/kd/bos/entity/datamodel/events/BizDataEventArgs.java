package kd.bos.entity.datamodel.events;

/**
 * Sent while a new data object is created: a listener may supply the data entity itself.
 */
public class BizDataEventArgs {

    private Object dataEntity;

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }
}
