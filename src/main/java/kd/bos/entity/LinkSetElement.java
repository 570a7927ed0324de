/*
 * Holds link-set configuration: tracker and snapshot table names plus lists of items, plug-ins and
 * conversion-rule plug-ins, exposed as annotated collection properties. Each list is created once
 * and never replaced. Setters clear it and copy the given elements in, and getters return the same
 * list object.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class LinkSetElement {
    private String trackerTable = null;
    private String wbSnapTable = null;
    private List<LinkSetItemElement> items = new ArrayList();
    private List<CRPlugin> plugIns = new ArrayList();
    private List<CRPlugin> convRulePlugIns = new ArrayList();

    @SimplePropertyAttribute
    public String getTrackerTable() {
        return trackerTable;
    }

    public void setTrackerTable(String trackerTable) {
        this.trackerTable = trackerTable;
    }

    @SimplePropertyAttribute
    public String getWbSnapTable() {
        return wbSnapTable;
    }

    public void setWbSnapTable(String wbSnapTable) {
        this.wbSnapTable = wbSnapTable;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = LinkSetItemElement.class)
    public List<LinkSetItemElement> getItems() {
        return this.items;
    }

    /**
     * Copies the elements instead of keeping the caller's list, and null just empties it. Passing
     * the list that getItems returned clears it before the copy, so it ends up empty.
     */
    public void setItems(List<LinkSetItemElement> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = CRPlugin.class)
    public List<CRPlugin> getPlugIns() {
        return plugIns;
    }

    /**
     * Follows the same clear-and-copy rule as setItems.
     */
    public void setPlugIns(List<CRPlugin> plugIns) {
        this.plugIns.clear();
        if (plugIns != null) {
            this.plugIns.addAll(plugIns);
        }
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = CRPlugin.class)
    public List<CRPlugin> getConvRulePlugIns() {
        return convRulePlugIns;
    }

    /**
     * Follows the same clear-and-copy rule as setItems.
     */
    public void setConvRulePlugIns(List<CRPlugin> convRulePlugIns) {
        this.convRulePlugIns.clear();
        if (convRulePlugIns != null) {
            this.convRulePlugIns.addAll(convRulePlugIns);
        }
    }

}
