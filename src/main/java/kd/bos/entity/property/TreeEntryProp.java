/*
 * Gives static helpers for an entry collection that holds a tree as a flat list of rows in display
 * order. Each row's "pid" holds the primary key of its parent row, and null, "" or "0" mark a root
 * row. The helpers find where a new row goes after a row's subtree, list or count a row's later
 * siblings, check that a deletion or drag keeps the parent links consistent, and collect selected
 * rows together with all their descendants. All of them read only "pid" and the primary key, and
 * most assume children follow their parent in the list.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TreeEntryProp extends EntryProp implements ITreeEntryProp {
	
    private static final long serialVersionUID = -6203696348595789107L;

    /**
     * Default construction function
     */
    public TreeEntryProp() {
		super();		
	}
	
	public TreeEntryProp(String propertyName, DynamicObjectType dynamicItemPropertyType) {
		super(propertyName, dynamicItemPropertyType);		
	}
	
	public static int getTreeEntryInsertPosition(DynamicObject[] entryRows, int row) {
		Set<Object> pidSet = new HashSet<>();
		// Walks upward from the row above, collecting parent ids until a root row is reached.
		// These ids mark the levels of ancestors whose later siblings end the subtree.
		for (int i = row - 1; i >= 0; i--) {
			Object pid = entryRows[i].get("pid");
			if (pid == null || "".equals(String.valueOf(pid))
					|| "0".equals(String.valueOf(pid))) {
				break;
			}
			pidSet.add(pid);
		}
		int pos = -1;
		Object entryPId = entryRows[row].get("pid");
		// Scans forward for the first row that is a root, a sibling of the row, or a sibling of an
		// ancestor; that index is the end of the row's subtree. For rows A, B(pid A), C(pid B),
		// D(pid B), E(pid A) and row 2 (C), the set is {A}, and D at index 3 matches C's pid, so 3
		// is returned.
		for (int i = row + 1; i < entryRows.length; i++) {
			Object pid = entryRows[i].get("pid");
			if (pid == null 
					|| "".equals(String.valueOf(pid))
					|| "0".equals(String.valueOf(pid))
					|| pid.equals(entryPId)) {
				pos = i;
				break;
			} else if (pidSet.contains(pid)) {
				pos = i;
				break;
			}
		}
		// If no later row ends the subtree, the insert goes at the end of the list.
		return pos != -1 ? pos : entryRows.length;
	}
	
	public static int getTreeEntryInsertPosition(DynamicObjectCollection entryRows, int row) {
		return getTreeEntryInsertPosition(entryRows
				.toArray(new DynamicObject[0]), row);
	}
	
	/**
	 * @param entryRows
	 * @param row
	 * @return the count of the next sibling rows of the row
	 */
	public static int getEntryNextRowCount(DynamicObjectCollection entryRows, int row) {
		int count = 0;
		// The row's pid must not be null. Every later row with an equal pid is counted, whether or
		// not it is contiguous.
		Object pid = entryRows.get(row).get("pid");
		for (int i = row + 1; i < entryRows.size(); i++) {
			if (!pid.equals(entryRows.get(i).get("pid"))) {
				continue;
			}
			++count;
		}
		return count;
	}
	
	/**
	 * @param entryRows
	 * @param row
	 * @param includeSelf
	 * @return the next sibling rows of the row
	 */
	public static int[] getEntryNextRows(DynamicObjectCollection entryRows, int row, boolean includeSelf) {
		List<Integer> nextRows = new ArrayList<>();
		if (includeSelf) {
			nextRows.add(row);
		}
		// With includeSelf set, the row's own index comes first, followed in order by each later
		// row with the same pid.
		Object pid = entryRows.get(row).get("pid");
		for (int i = row + 1; i < entryRows.size(); i++) {
			if (!pid.equals(entryRows.get(i).get("pid"))) {
				continue;
			}
			nextRows.add(i);
		}
		int[] retRows = new int[nextRows.size()];
		for (int i = 0; i < retRows.length; i++) {
			retRows[i] = nextRows.get(i);
		}
		return retRows;
	}
	
	/**
	 * @param entryRows
	 * @param rows
	 * @return whether it can be deleted
	 */
	public static boolean canDeleteTreeEntryRows(DynamicObjectCollection entryRows, int[] rows) {
		// Deletion is allowed only if every child of each selected row is also selected. Because
		// each selected child is checked in turn, this extends to the whole subtree. For example,
		// deleting B with its child C unselected returns false.
		Map<Object, List<Object>> childEntryIds = new HashMap<>();
		HashSet<Object> delEntryIds = new HashSet<>();
		// 循环1，获取待删除的id
		for (int i : rows) {
			Object entryId = entryRows.get(i).getPkValue();
			delEntryIds.add(entryId);
		}
		// 循环2，以pid为key，id为value的形式，将所有子节点放入map
		for (DynamicObject entryRow : entryRows) {
			Object pid = entryRow.get("pid");
			if (!childEntryIds.containsKey(pid)) {
				childEntryIds.put(pid, new ArrayList<>());
			}
			childEntryIds.get(pid).add(entryRow.getPkValue());
		}
		for (Object entryId : delEntryIds) {
			if (!childEntryIds.containsKey(entryId)) {
				continue;
			}
			for (Object childEntryId : childEntryIds.get(entryId)) {
				if (!delEntryIds.contains(childEntryId)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * @param entryRows
	 * @param formIndexs
	 * @param toIndex
	 * @return whether it has same parent node
	 */
	public static boolean isHasSameParentNode(DynamicObjectCollection entryRows, int[] formIndexs, int toIndex) {
		// formIndexs must not be empty and the first dragged row's pid must not be null. Rows with
		// different parents fail at once.
		Object firstPid = entryRows.get(formIndexs[0]).get("pid");
		for (int i = 0; i < formIndexs.length; i++) {
			//如果有不同父节点的情况，则无法拖拽
			if(!firstPid.equals(entryRows.get(formIndexs[i]).get("pid"))){
				return false;
			}
		}
		// 放在第一位后面
		if (toIndex == -1) {
			toIndex = 0;
		}
		Object toPid = entryRows.get(toIndex).get("pid");
		Object toId = entryRows.get(toIndex).getPkValue();
		//如果父节点与后面的列id(目标拖拽位置列的父id或目标拖拽列id)相同
		if(firstPid.equals(toPid) || firstPid.equals(toId)){
			return true;
		}
		return false;
	}
	
	/**
	 * @param entryRows
	 * @param indexs
	 * @return the all sub rows with the indexs
	 */
	public static int[] getTreeEntrySubRowsByIndexs(DynamicObjectCollection entryRows, int[] indexs) {
		//父集合。
		List<Object> pidList = new ArrayList<>(indexs.length);
		// Starts from the primary keys of the selected rows; the keys of descendants are appended
		// as they are found.
		for (int i = 0; i < indexs.length; i++) {
			pidList.add(entryRows.get(indexs[i]).getPkValue());
		}
		//子集合
		List<Integer> retRowList = new ArrayList<>(10);
		// The scan starts at indexs[0] and relies on children following their parents. Rows before
		// that index are never examined, so indexs[0] should be the smallest selected index.
		for (int i = indexs[0]; i < entryRows.size(); i++) {
			//如果父id集合中存在当前行的id，即为选中行，添加到返回集合中
			if (pidList.contains(entryRows.get(i).getPkValue())) {
				retRowList.add(i);
			}
			//如果父id集合中存在当前行的pid，即为子行，但是需要判断是否已添加
			if (pidList.contains(entryRows.get(i).get("pid"))
					&& !retRowList.contains(i)) {
				// Adding the child's key lets its own children, which appear later, match in turn.
				// For example, A selected with B(pid A) and C(pid B) yields A, B and C in one
				// pass.
				retRowList.add(i);
				//父id集合中必须添加子id，为后续递归做准备。
				pidList.add(entryRows.get(i).getPkValue());
			}
		}
		int[] rows = new int[retRowList.size()];
		for (int i = 0; i < retRowList.size(); i++) {
			rows[i] = retRowList.get(i);
		}
		return rows;
	}
}
