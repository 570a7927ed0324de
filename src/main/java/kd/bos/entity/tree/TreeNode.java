/*
 * Models one node of a display tree, with methods to build, search and prune it. Nodes link down
 * through the children list and up only through the parentid string. addChild leaves parentid
 * alone while Parse sets it, and getChildPath and getChildPathNodes follow parentid only. A null
 * children list marks a leaf. An empty list, made by the isParent constructors, marks a node whose
 * children the text search's loader may still fetch. Searches run depth-first in pre-order, and
 * the list searches append to a list the caller supplies.
 */
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TreeNode implements Serializable {
	
	private static final long serialVersionUID = 2022046694691331240L;

	/**
	 * 树是否是叶子节点
	 */
	private boolean isLeaf_i;
	/**
	 * isDisabled
	 */
	private boolean disabled;
	/**
	 * 树节点图标
	 */
	private String icon;
	/**
	 * 图标地址
	 */
	private String img;

	/**
	 * 是否需要显示 checkbox
	 */
	private boolean checkable;

	public boolean isLeaf() {
		return isLeaf_i;
	}

	public void setLeaf(boolean isLeaf) {
		this.isLeaf_i = isLeaf;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImg() {
		return this.img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	private List<Map<String, String>> labelPara = new ArrayList<>();

	public List<Map<String, String>> getLabelPara() {
		return labelPara;
	}

	/**
	 * Appends rather than replaces: each label's returnPara() map is added after the entries
	 * already present, so calling this twice keeps both sets.
	 */
	public void setLabelPara(List<TreeNodeLabel> labelPara) {
		for (TreeNodeLabel treeNodeLabel : labelPara) {
			this.labelPara.add(treeNodeLabel.returnPara());
		}
	}

	public TreeNode() {
	}

	public TreeNode(String parentId, String id, String text) {
		this(parentId, id, text, null);
	}

	public TreeNode(String parentId, String id, String text, Object data) {
		this(parentId, id, text, false, data);
	}

	public TreeNode(String parentId, String id, String text, boolean isParent) {
		this(parentId, id, text, isParent, null);
	}

	/**
	 * Blank ids and text are skipped, which leaves empty-string ids and the resource default text.
	 * isParent true creates an empty children list, which getTreeNodeListByText treats as not yet
	 * loaded.
	 */
	public TreeNode(String parentId, String id, String text, boolean isParent, Object data) {
		this();

		if (StringUtils.isNotBlank(parentId)) {
			this.setParentid(parentId);
		}
		if (StringUtils.isNotBlank(id)) {
			this.setId(id);
		}
		if (StringUtils.isNotBlank(text)) {
			this.setText(text);
		}
		if (isParent) {
			if (this.children == null) {
				children = new ArrayList<TreeNode>();
			}
		}
		if (data != null) {
			this.data = data;
		}
	}

	private String id = "";
	private String text = ResManager.loadKDString("未命名", "TreeNode_0", "bos-entity-metadata");
	private String longText = null;
	private String parentid = "";
	@SdkInternal
	protected List<TreeNode> children;
	private Object data;
	private boolean isExpend_i;
	private boolean isOpened;
	private String type;

	@KSMethod
	public final String getId() {
		return id;
	}

	@KSMethod
	public final void setId(String value) {
		id = value;
	}

	@KSMethod
	public final String getText() {
		return text;
	}

	@KSMethod
	public final void setText(String value) {
		text = value;
	}

	@KSMethod
	public final String getLongText() {
		// Returns text until setLongText stores a non-null value.
		if (this.longText == null) {
			return this.getText();
		}
		return this.longText;
	}

	@KSMethod
	public final void setLongText(String value) {
		this.longText = value;
	}

	@KSMethod
	public final String getParentid() {
		return parentid;
	}

	@KSMethod
	public final void setParentid(String value) {
		parentid = value;
	}

	@KSMethod
	public List<TreeNode> getChildren() {
		return children;
	}

	@KSMethod
	public void setChildren(List<TreeNode> childList) {
		children = childList;
	}

	@KSMethod
	public Object getData() {
		return data;
	}

	@KSMethod
	public void setData(Object data) {
		this.data = data;
	}

	@KSMethod
	public String getType() {
		return type;
	}

	@KSMethod
	public void setType(String type) {
		this.type = type;
	}

	@KSMethod
	public boolean isExpend() {
		return isExpend_i;
	}

	@KSMethod
	public void setExpend(boolean isExpend) {
		this.isExpend_i = isExpend;
	}

	@KSMethod
	public boolean getIsOpened() {
		return isOpened;
	}

	@KSMethod
	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	private String color;

	/**
	 * 背景颜色
	 *
	 * @return
	 */
	@KSMethod
	public String getColor() {
		return this.color;
	}

	@KSMethod
	public void setColor(String color) {
		this.color = color;
	}

	private String longNumber; // 树节点的全路径编码，用.分隔

	/**
	 * 树节点的全路径编码
	 *
	 * @return
	 */
	@KSMethod
	public String getLongNumber() {
		return longNumber;
	}

	@KSMethod
	public void setLongNumber(String longNumber) {
		this.longNumber = longNumber;
	}

	public static final String LNUMBERDLM = ".";

	private int labelShowType;

	/**
	 * label的显示颜色 0:label你好的显示颜色为灰色,hover的时候 很浅的橘色；所有label copyable都必须是true,点击
	 * 就复制。完全从属于该节点 1:所有label显示统一的颜色。例如深天蓝色。从属于相应的label节点。
	 * 
	 * @return
	 */
	@KSMethod
	public int getLabelShowType() {
		return labelShowType;
	}

	@KSMethod
	public void setLabelShowType(int labelShowType) {
		this.labelShowType = labelShowType;
	}

	private SuffixIconProps suffixIconProps;

	/**
	 * 设置图标后面的后缀样式
	 * @return
	 */
	@KSMethod
	public SuffixIconProps getSuffixIconProps() {
		return this.suffixIconProps;
	}

	@KSMethod
	public void setSuffixIconProps(SuffixIconProps suffixIconProps) {
		this.suffixIconProps = suffixIconProps;
	}

	/**
	 * Starts as an empty map with initial capacity 8, and the setter replaces the reference.
	 */
	private Map<String, Object> childrenAttr = new HashMap<>(8);

	/**
	 * 子节点的样式
	 * @return
	 */
	@KSMethod
	public Map<String, Object> getChildrenAttr() {
		return this.childrenAttr;
	}
	@KSMethod
	public void setChildrenAttr(Map<String, Object> childrenAttr) {
		this.childrenAttr = childrenAttr;
	}

	/**
	 * 增加下级节点
	 *
	 * @param node
	 *            下级节点
	 * @return 返回本身
	 */
	@KSMethod
	public TreeNode addChild(TreeNode node) {
		if (this.getChildren() == null) {
			this.setChildren(new ArrayList<TreeNode>());
		}

		if (node != null) {
			this.getChildren().add(node);
		}
		return this;
	}

	@KSMethod
	public TreeNode addChild(int i, TreeNode node) {
		if (this.children == null) {
			this.setChildren(new ArrayList<TreeNode>());
		}
		if (node != null) {
			if (i < this.children.size()) {
				this.children.add(i, node);
			} else {
				this.children.add(node);
			}
		}
		return this;
	}

	/**
	 * 增加下级节点列表
	 *
	 * @param nodes
	 *            下级节点列表
	 * @return 返回本身
	 */
	@KSMethod
	public TreeNode addChildren(List<TreeNode> nodes) {
		if (this.getChildren() == null) {
			this.setChildren(new ArrayList<>());
		}

		if (nodes != null) {
			this.getChildren().addAll(nodes);
		}
		return this;
	}

	/**
	 * 根据ID查找 树节点
	 *
	 * @param id
	 *            树节点路径
	 * @return
	 */
	@KSMethod
	public TreeNode getTreeNode(String id) {
		return getTreeNode(id, 100);
	}

	/**
	 * 根据ID查找 树节点
	 *
	 * @param id
	 *            树节点路径
	 * @param maxLevel
	 *            查找级次
	 * @return
	 */
	@KSMethod
	public TreeNode getTreeNode(String id, int maxLevel) {
		// The id comparison ignores case, and this node is checked before its children, so the
		// first pre-order match wins. maxLevel 0 checks only this node.
		if (StringUtils.equalsIgnoreCase(this.getId(), id)) {
			return this;
		} else if (maxLevel > 0 && this.getChildren() != null) {
			for (TreeNode node : this.getChildren()) {
				TreeNode child = node.getTreeNode(id, maxLevel - 1);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * 根据ID查找 树节点所有包含id 的子节点
	 *
	 * @param id 查找时候的id
	 * @return
	 */
	@KSMethod
	public List<TreeNode> getTreeNodeListById(List<TreeNode> treeNodes, String id, int maxLevel) {
		// A case-sensitive substring match: id "01" collects nodes with ids "0101" and "2011".
		// Matches are appended in pre-order to the given list, which is also returned, so it must
		// be non-null and mutable.
		if (this.getId() != null && this.getId().contains(id)) {
			treeNodes.add(this);
		}
		if (maxLevel > 0 && this.getChildren() != null) {
			for (TreeNode node : this.getChildren()) {
				node.getTreeNodeListById(treeNodes, id, maxLevel - 1);
			}
		}
		return treeNodes;
	}

	/**
	 * 根据Text查找 树节点
	 *
	 * @param text     树节点路径
	 * @param maxLevel 查找级次
	 * @return
	 */
	@KSMethod
	public TreeNode getTreeNodeByText(String text, int maxLevel) {
		// Returns the first node in pre-order whose text contains the given substring, with
		// maxLevel limiting depth as in getTreeNode.
		if (this.getText() != null && this.getText().contains(text)) {
			return this;
		} else if (maxLevel > 0 && this.getChildren() != null) {
			for (TreeNode node : this.getChildren()) {
				TreeNode child = node.getTreeNodeByText(text, maxLevel - 1);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * 根据Text查找 树节点所有包含text 的子节点
	 *
	 * @param text 查找时候的text
	 * @return 节点列表
	 */
	@KSMethod
	public List<TreeNode> getTreeNodeListByText(List<TreeNode> treeNodes, String text, int maxLevel) {
		return getTreeNodeListByText(treeNodes, text, null, maxLevel);
	}

	/**
	 * 根据Text查找 树节点所有包含text 的子节点
	 *
	 * @param text           查找时候的text
	 * @param childrenLoader 用于子节点不存在时拉取子节点,用于按需加载的数据加载
	 * @return 节点列表
	 */
	@KSMethod
	public List<TreeNode> getTreeNodeListByText(List<TreeNode> treeNodes, String text, Consumer<TreeNode> childrenLoader, int maxLevel) {
		if (this.getText() != null && this.getText().contains(text)) {
			treeNodes.add(this);
		}
		if (maxLevel > 0 && this.getChildren() != null) {
			// The loader runs only for a node whose children list exists but is still empty, and
			// only within maxLevel; leaves with a null list never trigger it. The children are
			// read again afterwards, so the loader may fill the list in place or replace it
			// through setChildren.
			if (this.getChildren().isEmpty() && childrenLoader != null) {
				childrenLoader.accept(this);
			}
			for (TreeNode node : this.getChildren()) {
				node.getTreeNodeListByText(treeNodes, text, childrenLoader, maxLevel - 1);
			}
		}
		return treeNodes;
	}

	/**
	 * 根据ID查找 树节点所在的层次
	 * 
	 * @param id
	 *            树节点路径
	 * @param startLevel
	 *            默认开始计数的层次
	 * @return 节点所在层次
	 */
	@KSMethod
	public int getNodeLevel(String id, int startLevel) {
		// There is no depth limit here. Each level down adds one to startLevel, so a grandchild
		// found with startLevel 0 yields 2, and -1 means no node matched.
		if (StringUtils.equalsIgnoreCase(this.getId(), id)) {
			return startLevel;
		} else {
			if (this.getChildren() != null) {
				for (TreeNode node : this.getChildren()) {
					int currLevel = node.getNodeLevel(id, startLevel + 1);
					if (currLevel != -1) {
						return currLevel;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * 获取树节点的全路径
	 * 
	 * @param id
	 *            节点ID
	 * @return
	 */
	@KSMethod
	public List<String> getChildPath(String id) {
		Map<String, TreeNode> map = new HashMap<>();
		// Indexes nodes up to 100 levels down by exact, case-sensitive id. A later node with a
		// duplicate id overwrites the earlier entry.
		iterate(100, n -> map.put(n.id, n));
		List<String> path = new ArrayList<>();
		// Climbs through parentid and prepends each id: a root r, a child a with parentid r and a
		// grandchild b with parentid a give [r, a, b] for b. An id missing from the map yields an
		// empty list, and the contains check ends the loop on a cycle.
		while (map.containsKey(id) && !path.contains(id)) {
			path.add(0, id);
			id = map.get(id).parentid;
		}
		return path;
	}

	/**
	 * 获取树节点的全路径
	 *
	 * @param id
	 *            节点ID
	 * @return
	 */
	@KSMethod
	public List<TreeNode> getChildPathNodes(String id) {
		Map<String, TreeNode> map = new HashMap<>();
		iterate(100, n -> map.put(n.id, n));
		List<TreeNode> path = new ArrayList<>();
		// Does the same walk as getChildPath but collects nodes. TreeNode does not override
		// equals, so contains compares identity and still stops the loop on a cycle.
		while (map.containsKey(id) && !path.contains(map.get(id))) {
			path.add(0, map.get(id));
			id = map.get(id).parentid;
		}
		return path;
	}

	/**
	 * 遍历所有树节点进行处理
	 * 
	 * @param maxLevel 遍历的最大层次
	 * @param callback 进行处理的回调函数
	 */
	public void iterate(int maxLevel, Consumer<TreeNode> callback) {
		// The callback sees this node before any child. maxLevel counts levels below this node, so
		// 1 visits this node and its direct children.
		callback.accept(this);
		if (maxLevel > 0 && this.getChildren() != null) {
			for (TreeNode node : this.getChildren()) {
				node.iterate(maxLevel - 1, callback);
			}
		}
	}

	/**
	 * 删除树节点
	 *
	 * @param id
	 *            树节点路径
	 * @return
	 */
	@KSMethod
	public TreeNode deleteChildNode(String id) {
		if (this.getChildren() != null) {
			for (TreeNode node : this.getChildren()) {
				// Only the first pre-order match is removed, and the method returns at once, so
				// the for-each loop never continues over the changed list. The result is the
				// parent that lost the child, or null; this node itself is never removed.
				if (node.getId().equalsIgnoreCase(id)) {
					this.getChildren().remove(node);
					return this;
				} else {
					TreeNode rt = node.deleteChildNode(id);
					if (rt != null) {
						return rt;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 简单的树结构分析生成
	 *
	 * @param rootParentId 根节点的parentId
	 * @param map          节点map
	 * @param idKey 		id名字
	 * @param textKey 		text名字
	 * @param itemsKey 		子节点名字
	 * @return TreeNode
	 */
	@KSMethod
	public static TreeNode Parse(String rootParentId, Map<String, Object> map, String idKey, String textKey, String itemsKey) {
		// Builds the tree recursively from nested maps, and the whole map becomes the node's data.
		// Any non-null items value makes the node a parent with an empty list, but only a List is
		// walked, and each child gets this node's id as parentid. Example: {id "1", name "A",
		// items [{id "2", name "B"}]} with keys id, name and items gives node 1 holding node 2,
		// whose parentid is 1 and whose children stay null. The id and text values must be Strings
		// or the cast throws.
		Object items = map.get(itemsKey);
		TreeNode root = new TreeNode(rootParentId, (String) map.get(idKey), (String) map.get(textKey), items != null, map);
		if (items instanceof List) {
			List<Map<String, Object>> children = (List) items;
			for (Map<String, Object> item : children) {
				TreeNode node = Parse(root.getId(), item, idKey, textKey, itemsKey);
				root.addChild(node);
			}
		}
		return root;
	}

	@Override
	public String toString() {
		return String.format("%s, %s", id, text);
	}

}
