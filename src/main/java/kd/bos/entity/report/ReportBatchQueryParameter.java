/*
 * Carries the page id, control id and batch index that identify which batch of which report
 * control to fetch.
 */
package kd.bos.entity.report;

import java.io.Serializable;

public class ReportBatchQueryParameter implements Serializable{
	private static final long serialVersionUID = 6855699924259777955L;
	
	private String pageId;
	private String ctrlId;
	private int batchIndex;
	/**
	 * The batch index follows the same zero-based numbering as the current batch index in the
	 * batch query info.
	 */
	public ReportBatchQueryParameter(String pageId, String ctrlId, int batchIndex) {
		super();
		this.pageId = pageId;
		this.ctrlId = ctrlId;
		this.batchIndex = batchIndex;
	}
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	public String getCtrlId() {
		return ctrlId;
	}
	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}
	public int getBatchIndex() {
		return batchIndex;
	}
	public void setBatchIndex(int batchIndex) {
		this.batchIndex = batchIndex;
	}
	
}
