package kd.bos.entity.property.org;

/**
 * The org view scheme an org field is limited to (e.g. the orgs of one org function); its number
 * selects the view in the org service.
 */
public class OrgViewSchemeProp extends OrgRef {
}
