/*
 * Carries a partial update for one tree node. Every field has an object type, and a null field
 * means that property is left unchanged. The constructors store only non-blank strings and
 * non-null values, so blank ids and text stay null rather than taking the empty-string and
 * resource defaults TreeNode uses. Label parameters can be replaced as a whole through
 * setLabelPara or extended through addLabelPara.
 */
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 用于树变量更新， 属性为null , 则不更新。
 * 用于只更新部分数据
 */
@KSObject
@SdkPublic
public class TreeNodePartialVariables implements Serializable {
	private static final long serialVersionUID = -4880696216662447685L;

	private String id;
	private String text;
	private String parentid;
	private Boolean isOpened;
	private List<Map<String, String>> labelPara;
	/**
	 * 树节点图标
	 */
	private String icon;
	private Boolean disabled;

	@KSMethod
	public final String getId() {
		return id;
	}

	@KSMethod
	public final void setId(String value) {
		id = value;
	}

	/**
	 * May return null, which means the disabled state is not part of the update.
	 */
	public Boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Map<String, String>> getLabelPara() {
		return labelPara;
	}

	public void setLabelPara(List<Map<String, String>> labelPara) {
		this.labelPara = labelPara;
	}

	/**
	 * Creates the list on first use and appends each label's returnPara() map, keeping any entries
	 * already present, unlike setLabelPara.
	 */
	public void addLabelPara(List<TreeNodeLabel> labelPara) {
		if (this.labelPara == null) {
			this.labelPara = new ArrayList<>(10);
		}
		for (TreeNodeLabel treeNodeLabel : labelPara) {
			this.labelPara.add(treeNodeLabel.returnPara());
		}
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
	public Boolean getIsOpened(){
		return this.isOpened;
	}

	@KSMethod
	public void setIsOpened(Boolean isOpened){
		this.isOpened = isOpened;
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

	public TreeNodePartialVariables() {
	}

	public TreeNodePartialVariables(String id, String text) {
		// Leaves parentid and every optional field null.
		this(null, id, text);
	}

	public TreeNodePartialVariables(String parentId, String id, String text) {
		this(parentId, id, text, null, null, null, null);
	}

	/**
	 * A blank parentId, id or text leaves that field null. Every other argument is stored only
	 * when it is non-null, so passing null keeps that property out of the update.
	 */
	public TreeNodePartialVariables(String parentId, String id, String text, Boolean disabled, Boolean isOpened, String icon, List<Map<String, String>> labelPara) {
		if (StringUtils.isNotBlank(parentId)) {
			this.setParentid(parentId);
		}
		if (StringUtils.isNotBlank(id)) {
			this.setId(id);
		}
		if (StringUtils.isNotBlank(text)) {
			this.setText(text);
		}
		if (disabled != null) {
			this.setDisabled(disabled);
		}
		if (isOpened != null) {
			this.setIsOpened(isOpened);
		}
		if (icon != null) {
			this.setIcon(icon);
		}
		if (labelPara != null) {
			this.setLabelPara(labelPara);
		}
	}

	@Override
	public String toString() {
		return String.format("%s, %s", id, text);
	}
}
