/*
 * Checks how ModelEventProxy hands model events to its listeners. A listener that supports batch
 * changes gets one propertyChanged call per batch; one that does not gets one call per change. An
 * instance registered twice runs once. After a plugin manager is added, the proxy asks it per
 * listener class and event method, so an event can be switched off for one class, or only under a
 * condition such as the entry name. Every listener appends to the shared CALLS list, so each
 * expected list also fixes the order of calls.
 */
package kd.bos.entity.datamodel.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

class ModelEventProxyTest {

    /**
     * Shared by all Recorder instances. Each entry is the simple class name, the event and one
     * detail of its args. The test clears it before each step it checks.
     */
    static final List<String> CALLS = new ArrayList<>();

    static class Recorder implements IDataModelChangeListener, IDataModelListener {
        @Override
        public boolean isSupportBatchPropChanged() {
            // With batch support, one call carries the whole change set, and only its first new
            // value is recorded.
            return true;
        }

        @Override
        public void propertyChanged(PropertyChangedArgs e) {
            CALLS.add(name() + ".propertyChanged:" + e.getChangeSet()[0].getNewValue());
        }

        @Override
        public void initPropertyChanged(PropertyChangedArgs e) {
            // Records the size of the change set, so a batch of two shows as :2.
            CALLS.add(name() + ".initPropertyChanged:" + e.getChangeSet().length);
        }

        @Override
        public void afterAddRow(AfterAddRowEventArgs e) {
            CALLS.add(name() + ".afterAddRow:" + e.getEntryProp().getName());
        }

        @Override
        public void totalEntriesByCondition(TotalEntriesEventArgs e) {
            CALLS.add(name() + ".totalEntriesByCondition");
        }

        @Override
        public void afterCreateNewData(EventObject e) {
            CALLS.add(name() + ".afterCreateNewData");
        }

        String name() {
            return getClass().getSimpleName();
        }
    }

    /** Handles each change of a batch on its own. */
    static class Muted extends Recorder {
        @Override
        public boolean isSupportBatchPropChanged() {
            return false;
        }
    }

    private static EntryProp entry(String name) {
        EntryProp p = new EntryProp();
        p.setName(name);
        return p;
    }

    @Test
    void listenersGetEventsUnlessThePluginManagerDisablesThem() {
        CALLS.clear();
        ModelEventProxy proxy = new ModelEventProxy();
        Recorder recorder = new Recorder();
        proxy.addDataModelChangeListener(recorder);
        proxy.addDataModelChangeListener(new Muted());
        proxy.addDataModelChangeListener(recorder);
        proxy.addDataModelListener(new Muted());
        TextProp name = new TextProp();
        name.setName("name");
        // Two changes of the same property, on rows 0 and 1, with new values a and b.
        ChangeData[] changes = {new ChangeData(0, (DynamicObject) null, null, "a"), new ChangeData(1, (DynamicObject) null, null, "b")};

        // Without a plugin manager everything runs; a listener added twice runs once.
        proxy.firePopertyChanged(new PropertyChangedArgs(name, changes));
        // Recorder gets the batch once and records a. The Muted change listener gets a and b
        // separately. The Muted model listener records nothing for this event.
        assertEquals(List.of("Recorder.propertyChanged:a", "Muted.propertyChanged:a", "Muted.propertyChanged:b"), CALLS);

        // The manager disables Muted's initPropertyChanged, totalEntriesByCondition and afterAddRow of entry e1.
        proxy.addPluginManager((method, cls) -> cls != Muted.class
                || !(method.getMethodName().equals("initPropertyChanged") || method.getMethodName().equals("totalEntriesByCondition")
                        || method.getMethodName().equals("afterAddRow")
                                && "e1".equals(method.getConditionEvent().getVarMap().get("entryProp.name"))));
        // The manager lambda returns true, meaning enabled, except for Muted with
        // initPropertyChanged, totalEntriesByCondition, or afterAddRow whose condition variable
        // entryProp.name is e1. Because && binds tighter than ||, the e1 condition limits
        // afterAddRow only.
        CALLS.clear();
        // Init changes reach only Recorder, as one batch of two, because Muted's
        // initPropertyChanged is switched off.
        proxy.fireInitPopertyChanged(new PropertyChangedArgs(name, changes));
        proxy.firePopertyChanged(new PropertyChangedArgs(name, new ChangeData[] {changes[1]}));
        // e1 is the name the manager's condition checks; the same event for e2 still reaches
        // Muted.
        proxy.fireAfterAddRow(new AfterAddRowEventArgs(entry("e1"), new RowDataEntity[0]));
        proxy.fireAfterAddRow(new AfterAddRowEventArgs(entry("e2"), new RowDataEntity[0]));
        proxy.fireTotalEntries(new TotalEntriesEventArgs("qty", new ArrayList<>()));
        // Only the Muted added through addDataModelListener records this event; the two change
        // listeners do not appear for it.
        proxy.fireAfterCreateNewData(new EventObject(this));
        assertEquals(List.of("Recorder.initPropertyChanged:2", "Recorder.propertyChanged:b", "Muted.propertyChanged:b",
                "Recorder.afterAddRow:e1", "Recorder.afterAddRow:e2", "Muted.afterAddRow:e2",
                "Recorder.totalEntriesByCondition", "Muted.afterCreateNewData"), CALLS);
    }
}
