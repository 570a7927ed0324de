/*
 * Checks how PermissionFilterUtil builds QFilters for a bill's main org and for data permission.
 * Three orgs are seeded once for the class and registered under one org function. Each test gets a
 * fresh request context and a bill type whose main org uses that function. The permission
 * service's view binding and rules are reset after every test. The org test compares filter text
 * while it toggles the view binding, the grants, the current org and the user, and the other test
 * checks the approved, used and list filters.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.org.api.IOrgService;
import kd.bos.org.service.OrgServiceImpl;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.service.PermissionServiceImpl;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: org filters (all / permitted / default org, org ids) and the approved, used and list data-permission filters. */
class PermissionFilterUtilTest {

    /**
     * BILL is both the entity type and the permission target; FUNC is the org function the seeded
     * orgs belong to.
     */
    private static final String BILL = "t7pf_bill", FUNC = "t7pf";
    /**
     * The cast exposes the setters of the permission service implementation, and tearDown undoes
     * what the tests set on it.
     */
    private final PermissionServiceImpl perm = (PermissionServiceImpl) ServiceFactory.getService(ICorePermissionService.class);
    private BillEntityType bill;
    private MainOrgProp org;

    @BeforeAll
    static void orgs() {
        // Runs once for the class: ids 7101 to 7103 become enabled orgs and the whole org set of
        // FUNC, which is the list the unbound filter returns.
        for (long id = 7101; id <= 7103; id++) {
            DB.execute(DBRoute.basedata, "INSERT INTO bos_org (id, number, name, enable) VALUES (?, ?, ?, '1')",
                    new Object[]{id, "T7O" + id, "Org" + id});
        }
        ((OrgServiceImpl) ServiceFactory.getService(IOrgService.class)).setFunctionOrgs(FUNC, Set.of(7101L, 7102L, 7103L));
    }

    @AfterAll
    static void dropOrgs() {
        DB.execute(DBRoute.basedata, "DELETE FROM bos_org WHERE id BETWEEN ? AND ?", new Object[]{7101L, 7103L});
    }

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t7acct");
        rc.setUserId("7061");
        rc.setOrgId(7103L);
        RequestContext.set(rc);
        // A new bill type is built for each test, and setting the org function on its main org
        // links getMainOrgFilter to the orgs seeded above.
        bill = EntityTypeBuilder.builder(BILL, BillEntityType.class).addPKProp("id").addMainOrg("org").build();
        org = (MainOrgProp) bill.findProperty("org");
        org.setOrgFunc(FUNC);
    }

    @AfterEach
    void tearDown() {
        // Clears the view binding and both rules, so each test starts from the unbound state that
        // the first assertion and the list test expect.
        perm.setViewPermBound(BILL, false);
        perm.setDataRule(BILL, null);
        perm.setOperationRule(BILL, "view", null);
        RequestContext.set(null);
    }

    @Test
    void orgFiltersFollowTheViewPermission() {
        // not bound to the view permission: every org of the function
        assertEquals("id IN (7101,7102,7103)", PermissionFilterUtil.getMainOrgFilter(org, BILL).toString());
        // Once the view permission is bound, only the orgs granted to the current user 7061
        // remain, so 7103 drops out of the filter and out of getMainOrgIds.
        perm.setViewPermBound(BILL, true);
        perm.grantOrgs(7061L, BILL, Set.of(7101L, 7102L));
        assertEquals("id IN (7101,7102)", PermissionFilterUtil.getMainOrgFilter(org, BILL).toString());
        assertEquals(List.of(7101L, 7102L), PermissionFilterUtil.getMainOrgIds(org, BILL));
        // the current org 7103 is not permitted: the smallest permitted one is the default
        assertEquals("org = 7101", PermissionFilterUtil.getPermOrgFilter(org, BILL).toString());
        // 7102 is permitted, so the current org itself becomes the default.
        RequestContext.get().setOrgId(7102L);
        assertEquals("org = 7102", PermissionFilterUtil.getPermOrgFilter(org, BILL).toString());
        // a user without any permitted org gets no org
        RequestContext.get().setUserId("7062");
        // User 7062 has no grant, and the expected filter is id = -1 rather than an empty IN list.
        assertEquals("id = -1", PermissionFilterUtil.getMainOrgFilter(org, BILL).toString());
    }

    @Test
    void approvedUsedAndListFilters() {
        BasedataEntityType bd = EntityTypeBuilder.builder("t7pf_bd", BasedataEntityType.class).addPKProp("id")
                .addBillStatusProp("status").addBillStatusProp("enable").build();
        bd.setBillStatus("status");
        assertEquals("status = 'C'", PermissionFilterUtil.getApprovedFilter(bd).toString());
        assertEquals("enable = '1'", PermissionFilterUtil.getUsedFilter(bd).toString());
        // The bill type has no bill-status properties, so both filters are null for it.
        assertNull(PermissionFilterUtil.getApprovedFilter(bill));
        assertNull(PermissionFilterUtil.getUsedFilter(bill));

        // Registers a data rule and a view operation rule for BILL; both are expected in the list
        // filters.
        perm.setDataRule(BILL, new QFilter("billno", "like", "T7%"));
        perm.setOperationRule(BILL, "view", new QFilter("creator", "=", 7061L));
        List<String> list = new ArrayList<>();
        PermissionFilterUtil.getListPermissionFilters(bill, true, "", null, IUserService.getDefInstance())
                .forEach(q -> list.add(String.valueOf(q)));
        // The view binding is off here, so the org filter spans all three function orgs, followed
        // by the data rule and then the operation rule, in that order.
        assertEquals(List.of("org IN (7101,7102,7103)", "billno LIKE 'T7%'", "creator = 7061"), list);
    }
}
