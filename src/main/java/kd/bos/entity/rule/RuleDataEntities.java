/*
 * Pairs one rule with the rows it should run on and merges further rows into that set by position.
 * addAll keys the rows it holds by parent row index and then row index. An incoming row at a new
 * position is appended, while one at an occupied position only replaces the data entity of the row
 * already held.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.RowDataEntity;

public class RuleDataEntities
{
    //region Properties
    public AbstractRule Rule;
    /**
     * Null until rows are first merged; addAll then copies the incoming list rather than sharing
     * it.
     */
    public List<RowDataEntity> DataEntities;
    //endregion
    
    public void addAll(RuleDataEntities newDataEntities) {
        // Null input, or input with no rows, leaves this object unchanged.
        if (newDataEntities == null
                || newDataEntities.DataEntities == null
                || newDataEntities.DataEntities.size() == 0) {
            return;
        }

        if (DataEntities == null) {
            DataEntities = new ArrayList<RowDataEntity>(newDataEntities.DataEntities);
            return;
        }

        Map<Integer, Map<Integer, RowDataEntity>> map = new HashMap<Integer, Map<Integer, RowDataEntity>>(1);
        for (RowDataEntity rowDataEntity : DataEntities) {
            Map<Integer, RowDataEntity> parentRows = map.get(rowDataEntity.getParentRowIndex());
            if (parentRows == null) {
                parentRows = new HashMap<>(4);
                map.put(rowDataEntity.getParentRowIndex(), parentRows);
            }
            parentRows.put(rowDataEntity.getRowIndex(), rowDataEntity);
        }

        for (RowDataEntity rowDataEntity : newDataEntities.DataEntities) {
            Map<Integer, RowDataEntity> parentRows = map.get(rowDataEntity.getParentRowIndex());
            if (parentRows == null) {
                parentRows = new HashMap<>(4);
                map.put(rowDataEntity.getParentRowIndex(), parentRows);
            }

            // For example, holding (parent 0, row 1) and merging (0, 1) and (0, 2) updates the
            // first row's entity in place and appends the second; two incoming rows at the same
            // position also collapse, and the later one's entity wins.
            RowDataEntity existRowDataEntity = parentRows.get(rowDataEntity.getRowIndex());
            if (existRowDataEntity == null) {
                parentRows.put(rowDataEntity.getRowIndex(), rowDataEntity);
                DataEntities.add(rowDataEntity);
            }
            else {
                existRowDataEntity.setDataEntity(rowDataEntity.getDataEntity());
            }
        }
        
    }
}
