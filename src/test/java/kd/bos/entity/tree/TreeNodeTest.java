/*
 * Builds trees from nested maps or by adding children, then searches them by id and text, computes
 * paths and levels, and deletes nodes. Each test makes its own root, so no test depends on
 * another. Searches that take a depth are checked both within and beyond that depth.
 */
package kd.bos.entity.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TreeNodeTest {

    /**
     * Reduces nodes to their ids in order, so assertions compare plain strings.
     */
    private static List<String> ids(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void parseBuildsTreeThatCanBeSearchedAndPruned() {
        Map<String, Object> map = Map.of("id", "org", "text", "Group", "items", List.of(
                Map.of("id", "org.sales", "text", "Sales", "items", List.of(Map.of("id", "org.sales.east", "text", "Sales East"))),
                Map.of("id", "org.hr", "text", "HR")));
        // "0" becomes the root's parent id. The three keys say where each level keeps its id, text
        // and child list, so this map gives a three-level tree.
        TreeNode root = TreeNode.Parse("0", map, "id", "text", "items");

        // The upper-cased id still finds the node, so lookup ignores case. The parent id comes
        // from the enclosing map entry.
        TreeNode east = root.getTreeNode("ORG.SALES.EAST");
        assertEquals("org.sales", east.getParentid());
        // Depth 1 stops the search above the third level, so the grandchild is not found.
        assertNull(root.getTreeNode("org.sales.east", 1));
        // The path runs from the root down to the target and includes both ends.
        assertEquals(Arrays.asList("org", "org.sales", "org.sales.east"), root.getChildPath("org.sales.east"));
        // Id search matches by substring: "sales" finds the sales node and its child in tree
        // order, but not "org" or "org.hr".
        assertEquals(Arrays.asList("org.sales", "org.sales.east"), ids(root.getTreeNodeListById(new ArrayList<>(), "sales", 5)));
        assertEquals(Arrays.asList("org.sales", "org.sales.east"), ids(root.getTreeNodeListByText(new ArrayList<>(), "Sales", 5)));
        // Text search returns the node whose text contains "East".
        assertSame(east, root.getTreeNodeByText("East", 5));
        // Levels count from the given base. With base 1 the root is 1 and the grandchild is 3. An
        // unknown id gives -1.
        assertEquals(3, root.getNodeLevel("org.sales.east", 1));
        assertEquals(-1, root.getNodeLevel("nowhere", 1));

        // Deleting returns the removed node's parent. A second delete of the same id finds nothing
        // and returns null.
        assertEquals("org.sales", root.deleteChildNode("org.sales.east").getId());
        assertNull(root.getTreeNode("org.sales.east"));
        assertNull(root.deleteChildNode("org.sales.east"));
    }

    @Test
    void childrenAreAddedInOrderAndLoadedOnDemand() {
        TreeNode root = new TreeNode("", "r", "root", true);
        // addChild returns the node it was called on, so calls chain. The index form puts alpha
        // before beta, and addChildren appends gamma, giving a, b, c.
        root.addChild(new TreeNode("r", "b", "beta")).addChild(0, new TreeNode("r", "a", "alpha"))
                .addChildren(List.of(new TreeNode("r", "c", "gamma", true)));
        assertEquals(Arrays.asList("a", "b", "c"), ids(root.getChildren()));

        // The callback gives a node a child whose text starts with "lazy". Only c.x comes back,
        // under the one child created with the trailing true.
        List<TreeNode> found = root.getTreeNodeListByText(new ArrayList<>(), "lazy",
                n -> n.addChild(new TreeNode(n.getId(), n.getId() + ".x", "lazy " + n.getText())), 3);
        assertEquals(Arrays.asList("c.x"), ids(found));

        // a root left with the blank id and parent id ends the walk up
        TreeNode blank = new TreeNode();
        blank.addChild(new TreeNode("", "a", "alpha"));
        TreeMenuNode blankMenu = new TreeMenuNode();
        blankMenu.addChild(new TreeMenuNode("", "m", "menu"));
        // The preemptive five-second limit turns an upward walk that never ends into a test
        // failure rather than a hung run.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            // The blank root shows up as an empty string at the head of the path.
            assertEquals(Arrays.asList("", "a"), blank.getChildPath("a"));
            assertEquals(Arrays.asList("", "a"), ids(blank.getChildPathNodes("a")));
            assertEquals(Arrays.asList("", "m"), blankMenu.getChildPath("m"));
        });
    }

    @Test
    void menuNodesBuildAndSearchTheSameWay() {
        TreeMenuNode root = new TreeMenuNode("", "m", "menu");
        TreeMenuNode child = new TreeMenuNode("m", "m1", "first");
        root.addChild(child).addChild(0, new TreeMenuNode("m", "m0", "zero"));
        child.addChildren(List.of(new TreeMenuNode("m1", "m11", "leaf")));

        // Menu lookup also ignores case and honours depth: M1 is found at depth 1 but its child
        // m11 is not.
        assertSame(child, root.getTreeNode("M1", 1));
        assertNull(root.getTreeNode("m11", 1));
        // With base 0 the root is level 0, so m11, two levels down, is 2.
        assertEquals(2, root.getNodeLevel("m11", 0));
        assertEquals(Arrays.asList("m", "m1", "m11"), root.getChildPath("m11"));
        // Deleting the leaf returns its parent, and m0, inserted at index 0, is still first.
        assertSame(child, root.deleteChildNode("m11"));
        assertEquals("m0", root.getChildren().get(0).getId());
    }
}
