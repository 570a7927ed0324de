// Stand-in for the platform's data-entity layer: paging information of an entry (rows loaded page by page);
// the module only names it as a return type.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class EntryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
