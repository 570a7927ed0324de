/*
 * Queues rule tasks, merges a new task into a pending one with an equal rule, and hands tasks out
 * one at a time in comparator order. addAll appends or merges, and refuses to run once the list
 * passes _maxTaskCount. dequeue moves the smallest pending rule to _head, nulls that slot and
 * advances _head, so slots before _head are spent. Raise event sources are kept in a separate list
 * beside the queue.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.SubSystemType;
import kd.bos.dataentity.utils.ObjectUtils;

public class TaskCollection {

	private long _maxTaskCount = 1000;
	private List<RuleDataEntities> _tasks;
	private List<RaiseEventSource> _raiseEventSources = new ArrayList<RaiseEventSource>();
	private int _head;
	private IRuleCompariseon _sortComparison;

	public TaskCollection(IRuleCompariseon sortComparison) {
		this._sortComparison = sortComparison;
	}

	public void clear() {
		if (_raiseEventSources != null) {
			_raiseEventSources.clear();
		}
		if (_tasks != null)
			_tasks.clear();
		_head = 0;
		// Dropping the comparator means later dequeues return tasks in list order.
		_sortComparison = null;
	}

	public void addRaiseEventSource(RaiseEventSource eventSource) {
		_raiseEventSources.add(eventSource);
	}

	public List<RaiseEventSource> getRaiseEventSources() {
		return _raiseEventSources;
	}

	public void addAll(List<RuleDataEntities> newTasks) {
		if (newTasks == null)
			return;
		// The limit is checked against the whole list, spent slots included, before anything is
		// added. With the default of 1000, the first call after the list holds 1001 entries
		// throws, and the message names at most five of the new tasks.
		if (_tasks != null && _tasks.size() > _maxTaskCount) {
			StringBuilder sb = new StringBuilder();
			String errMessage = ResManager.loadKDString("警告：实体服务规则的定义可能导致了死循环，请检查数据是否计算正确！",
				"TaskCollection_0", SubSystemType.BOS);
			sb.append(errMessage);
			sb.append(ResManager.loadKDString("可疑实体服务规则：", "TaskCollection_1", SubSystemType.BOS));
			int seq = 1;
			for (RuleDataEntities task : newTasks) {
				if (seq > 5)
					break;
				sb.append(seq).append(". ").append(task.Rule.toString());
				seq++;
			}
			throw new RuntimeException(sb.toString());
		}

		RefObject<RuleDataEntities> item = new RefObject<RuleDataEntities>(null);
		for (RuleDataEntities task : newTasks) {
			// Only pending tasks from _head onward are searched. A match whose row list differs
			// absorbs the new task through addAll; either way the new task itself is not queued.
			if (tryGetTask(task.Rule, item)) {
				if (!ObjectUtils.nullSafeEquals(task.DataEntities, item.argvalue.DataEntities))
					item.argvalue.addAll(task);
			} else {
				if (_tasks == null)
					_tasks = new ArrayList<RuleDataEntities>(4);
				_tasks.add(task);
			}
		}
	}

	private boolean tryGetTask(AbstractRule rule, RefObject<RuleDataEntities> item) {
		if (_tasks != null) {
			for (int i = this._head; i < _tasks.size(); i++) {
				item.argvalue = _tasks.get(i);
				if (item.argvalue.Rule.equals(rule)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean dequeue(RefObject<RuleDataEntities> result) {
		if (_tasks != null && _head < _tasks.size()) {
			moveMinRuleToHead();
			result.argvalue = this._tasks.get(_head);
			_tasks.set(_head, null);
			_head++;
			return true;
		}
		return false;
	}

	/**
	 * One pass swaps any smaller rule into _head, which leaves the minimum there without sorting
	 * the rest.
	 */
	private void moveMinRuleToHead() {
		if (_sortComparison != null) {
			RuleDataEntities first = _tasks.get(_head);
			RuleDataEntities second;
			for (int i = _head + 1; i < _tasks.size(); i++) {
				second = _tasks.get(i);
				if (_sortComparison.compare(first.Rule, second.Rule) > 0) {
					_tasks.set(_head, second);
					_tasks.set(i, first);
					first = _tasks.get(_head);
				}
			}
		}
	}

	public int size() {
		if (_tasks != null) {
			return Math.max(0, this._tasks.size() - _head);
		} else {
			return 0;
		}
	}

	public long get_maxTaskCount() {
		return _maxTaskCount;
	}

	public void set_maxTaskCount(long _maxTaskCount) {
		this._maxTaskCount = _maxTaskCount;
	}

}
