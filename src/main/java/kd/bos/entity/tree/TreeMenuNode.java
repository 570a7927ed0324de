/*
 * Represents one node of a menu tree, with methods to build and search it. Nodes link down through
 * the children list and up only through the parentid string. addChild and addChildren leave
 * parentid untouched, so callers must keep it matching the nesting for getChildPath to work.
 * Searches run depth-first in pre-order and stop at the first match. iterate, which getChildPath
 * uses to index nodes, hands each visited node to a callback.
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
import kd.sdk.annotation.SdkPublic;

/**
 * 树状菜单数据节点
 */
@KSObject
@SdkPublic
public class TreeMenuNode implements Serializable {

	private static final long serialVersionUID = 2256027234003976633L;

	public TreeMenuNode() {
	}

	public TreeMenuNode(String parentId, String id, String text) {
		this(parentId, id, text, null, null);
	}

	/**
	 * Blank arguments are skipped, so the ids stay empty strings, text keeps its resource default
	 * and the icon URLs stay null.
	 */
	public TreeMenuNode(String parentId, String id, String text, String iconUrl, String activedIconUrl) {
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
		if (StringUtils.isNotBlank(iconUrl)) {
			this.iconUrl = iconUrl;
		}
		if (StringUtils.isNotBlank(activedIconUrl)) {
			this.activedIconUrl = activedIconUrl;
		}
	}

	private String id = "";
	private String text = ResManager.loadKDString("未命名", "TreeMenuNode_0", "bos-entity-metadata");
	private String parentid = "";
	protected List<TreeMenuNode> children;
	private String    iconUrl;           //		节点图标
	private String    activedIconUrl;    //		节点激活时的图标
	private String menuType;          //1 功能菜单 0 无功能菜单
	private String grayValid;         // 置灰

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
	public final String getParentid() {
		return parentid;
	}

	@KSMethod
	public final void setParentid(String value) {
		parentid = value;
	}

	@KSMethod
	public List<TreeMenuNode> getChildren() {
		return children;
	}

	@KSMethod
	public void setChildren(List<TreeMenuNode> childList) {
		children = childList;
	}

	@KSMethod
	public String getIconUrl() {
		return iconUrl;
	}

	@KSMethod
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@KSMethod
	public String getActivedIconUrl() {
		return activedIconUrl;
	}

	@KSMethod
	public void setActivedIconUrl(String activedIconUrl) {
		this.activedIconUrl = activedIconUrl;
	}

	@KSMethod
	public String getMenuType() {
		return menuType;
	}

	@KSMethod
	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	@KSMethod
	public String getGrayValid() {
		return grayValid;
	}

	@KSMethod
	public void setGrayValid(String grayValid) {
		this.grayValid = grayValid;
	}

	/**
	 * 增加下级节点
	 *
	 * @param node
	 *            下级节点
	 * @return 返回本身
	 */
	@KSMethod
	public TreeMenuNode addChild(TreeMenuNode node) {
		if (this.getChildren() == null) {
			this.setChildren(new ArrayList<TreeMenuNode>());
		}

		if (node != null) {
			this.getChildren().add(node);
		}
		return this;
	}

	@KSMethod
	public TreeMenuNode addChild(int i, TreeMenuNode node) {
		if(this.children==null){
			this.setChildren(new ArrayList<TreeMenuNode>());
		}
		if(node!=null){
			if(i<this.children.size()){
				this.children.add(i,node);
			}
			else{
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
	public TreeMenuNode addChildren(List<TreeMenuNode> nodes) {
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
	 * @param maxLevel
	 *            查找级次
	 * @return
	 */
	@KSMethod
	public TreeMenuNode getTreeNode(String id, int maxLevel) {
		// The match ignores case and is checked on this node before its children. maxLevel 0
		// checks only this node, and maxLevel 1 also checks its direct children.
		if (this.getId().equalsIgnoreCase(id)) {
			return this;
		} else if (maxLevel > 0 && this.getChildren() != null) {
			for (TreeMenuNode node : this.getChildren()) {
				TreeMenuNode child = node.getTreeNode(id, maxLevel - 1);
				if (child!=null) {
					return child;
				}
			}
		}
		return null;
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
		// found with startLevel 0 returns 2, and -1 means no node matched.
		if (this.getId().equalsIgnoreCase(id)) {
			return startLevel;
		} else {
			if (this.getChildren() != null) {
				for (TreeMenuNode node : this.getChildren()) {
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
		Map<String, TreeMenuNode> map = new HashMap<>();
		// Indexes nodes up to 10 levels down by exact, case-sensitive id. A later node with a
		// duplicate id replaces the earlier entry.
		iterate(10, n -> map.put(n.id, n));
		List<String> path = new ArrayList<>();
		// Climbs through parentid and puts each id at the front: a root r, a child a with parentid
		// r and a grandchild b with parentid a give [r, a, b] for b. The loop ends at a parentid
		// that no indexed node carries, and the contains check ends it on a cycle.
		while (map.containsKey(id) && !path.contains(id)) {
			path.add(0, id);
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
	public void iterate(int maxLevel, Consumer<TreeMenuNode> callback) {
		callback.accept(this);
		if (maxLevel > 0 && this.getChildren() != null) {
			for (TreeMenuNode node : this.getChildren()) {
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
	public TreeMenuNode deleteChildNode(String id) {
		if (this.getChildren() != null) {
			for (TreeMenuNode node : this.getChildren()) {
				// Only the first pre-order match is removed, and the method returns at once, so
				// the for-each loop never continues over the changed list. The result is the
				// parent that lost the child, or null if nothing matched; this node itself is
				// never removed.
				if (node.getId().equalsIgnoreCase(id)) {
					this.getChildren().remove(node);
					return this;
				} else {
					TreeMenuNode rt = node.deleteChildNode(id);
					if (rt!=null) {
						return rt;
					}
				}
			}
		}
		return null;
	}
}
