package kd.bos.entity.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IQuery {
	/**
	 * 返回每个提前取的分页个数.
	 * 
	 * @return 个数
	 */
	public static int getPreGetPageCount() {
		// Read from the system property on every call, default 10. A non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(System.getProperty("bos.billlist.pregetpagecount", "10"));
	}

	/**
	 * 获取列表定义的实体
	 * 
	 * @return 列表定义的实体（可多个）
	 */
	List<IDataEntityType> getDataEntityTypes();

	/**
	 * 设置列表定义的实体
	 * 
	 * @param dataEntityTypes
	 */
	void setDataEntityTypes(List<IDataEntityType> dataEntityTypes);

	/**
	 * @return 查询结果
	 */
	QueryResult getQueryResult();

	/**
	 * 查询数据
	 * @param qb
	 */
	DynamicObjectCollection getData(QueryBuilder qb);

	/**
	 * 根据过滤条件获取分组树节点(用于懒加载) Get the Tree Nodes according to filter(Lazy Loading)
	 * @param groupProp GroupProp对象属性
	 * @param qfilters  过滤条件（用于点击高级按钮，列表表头过滤）
	 * @param fieldId   filter的字段ID
	 * @param fieldValue   filter的字段ID值
	 * @return TreeNodes
	 */
	List<TreeNode> getGroupNodes(GroupProp groupProp, List<QFilter> qfilters, String fieldId, Object fieldValue,
			String treeNodeId, Map<String, Object> orgAssist);

	/**
	 * 获取分组的子节点(用于懒加载) Get the childs of Tree Nodes (Lazy Loading)
	 * 
	 * @param groupProp GroupProp对象属性
	 * @param id        Node的细分条件
	 * @return childs of Tree Nodes
	 */
	List<String> getChildsId(GroupProp groupProp, String id);
}
