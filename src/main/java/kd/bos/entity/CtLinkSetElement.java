/*
 * Holds a change-tracking setup: tracker and snapshot table names, the list of tracked entity
 * items, and two plugin lists. Each list object is created once, and its setter clears it and
 * copies the new elements in.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.script.annotations.KSObject;

@KSObject
public class CtLinkSetElement {
    private String ctTrackerTable;
    private String ctWbSnapTable;
    /**
     * Setters never replace these list objects, so a list returned by a getter stays live and
     * shows later setter calls.
     */
    private List<CtLinkSetItemElement> items = new ArrayList<CtLinkSetItemElement>();
    private List<CRPlugin> ctPlugIns = new ArrayList<CRPlugin>();
    private List<CRPlugin> ctConvRulePlugIns = new ArrayList<CRPlugin>();

    @SimplePropertyAttribute
    public String getCtTrackerTable() {
        return ctTrackerTable;
    }

    public void setCtTrackerTable(String ctTrackerTable) {
        this.ctTrackerTable = ctTrackerTable;
    }

    @SimplePropertyAttribute
    public String getCtWbSnapTable() {
        return ctWbSnapTable;
    }

    public void setCtWbSnapTable(String ctWbSnapTable) {
        this.ctWbSnapTable = ctWbSnapTable;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = CtLinkSetItemElement.class)
    public List<CtLinkSetItemElement> getItems() {
        return items;
    }

    /**
     * Null leaves the list empty; passing the list that getItems returned clears it first, so it
     * ends up empty.
     */
    public void setItems(List<CtLinkSetItemElement> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = CRPlugin.class)
    public List<CRPlugin> getPlugIns() {
        return this.ctPlugIns;
    }

    /**
     * Same clear-and-copy rule as setItems.
     */
    public void setPlugIns(List<CRPlugin> plugIns) {
        this.ctPlugIns.clear();
        if (plugIns != null) {
            this.ctPlugIns.addAll(plugIns);
        }
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = CRPlugin.class)
    public List<CRPlugin> getConvRulePlugIns() {
        return this.ctConvRulePlugIns;
    }

    /**
     * Same clear-and-copy rule as setItems.
     */
    public void setConvRulePlugIns(List<CRPlugin> convRulePlugIns) {
        this.ctConvRulePlugIns.clear();
        if (convRulePlugIns != null) {
            this.ctConvRulePlugIns.addAll(convRulePlugIns);
        }
    }
}
