/*
 * Collects what a Qing data provider describes: field columns, entry entities, parent-child
 * dimensions and a suggested default schema id. The adders skip null, and the getters return
 * read-only views, so callers change the lists only through the add methods.
 */
package kd.bos.entity.qing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class QingMeta implements Serializable {
    private List<Field> columns = new ArrayList<>();
    private List<EntryEntity> entryEntities = new ArrayList<>();
    private String suggestedDefaultSchemaId;
    private List<ParentChildDimension> parentChildDimensions = new ArrayList<>();

    public void addColumn(Field column) {
        if (column != null) {
            this.columns.add(column);
        }
    }

    public void addEntryEntity(EntryEntity entryentity) {
        if (entryentity != null) {
            this.entryEntities.add(entryentity);
        }
    }

    /**
     * The view is live: columns added later appear in a list obtained earlier, while add or remove
     * on the view throws UnsupportedOperationException.
     */
    public List<Field> getColumns() {
        return Collections.unmodifiableList(this.columns);
    }

    public List<EntryEntity> getEntryEntities() {
        return Collections.unmodifiableList(this.entryEntities);
    }

    public String getSuggestedDefaultSchemaId() {
        return suggestedDefaultSchemaId;
    }

    public void setSuggestedDefaultSchemaId(String suggestedDefaultSchemaId) {
        this.suggestedDefaultSchemaId = suggestedDefaultSchemaId;
    }

    /**
     * 添加父子维度
     *
     * @param parentChildDimension 父子维度
     */
    public void addParentChildDimension(ParentChildDimension parentChildDimension) {
        // Null dimensions are dropped; duplicates are kept, since no check is made.
        if (parentChildDimension != null) {
            this.parentChildDimensions.add(parentChildDimension);
        }
    }

    /**
     * 获取父子维度
     * @return List<ParentChildDimension>
     */
    public List<ParentChildDimension> getParentChildDimensions() {
        return Collections.unmodifiableList(this.parentChildDimensions);
    }
}
