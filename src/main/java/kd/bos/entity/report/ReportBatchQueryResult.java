/*
 * Carries a cache id together with a root count, and both are read-only after construction.
 */
package kd.bos.entity.report;

import java.io.Serializable;

public class ReportBatchQueryResult implements Serializable {
	private static final long serialVersionUID = -1756347109039070036L;
	/**
	 * 缓存id
	 */
	private String cacheId;
	/**
	 * 根数
	 */
	private int rootCounts;


	/**
	 * Leaves the cache id null and the root count 0. The one-argument constructor also leaves the
	 * root count at 0.
	 */
	public ReportBatchQueryResult() {
	}
	public ReportBatchQueryResult(String cacheId) {
		this.cacheId = cacheId;
	}
	public ReportBatchQueryResult(String cacheId, int rootCounts) {
		this.cacheId = cacheId;
		this.rootCounts = rootCounts;
	}
	/**
	 * 缓存id
	 * @return
	 */
	public String getCacheId() {
		return cacheId;
	}

	/**
	 * 根数
	 * @return
	 */
	public int getRootCounts() {
		return rootCounts;
	}
}
