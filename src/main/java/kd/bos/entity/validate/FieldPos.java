/*
 * Describes where a validation hint points on a form: a header or entry field, the entry and
 * sub-entry keys and row numbers, and the hint's type, text and group. The constructors fill the
 * header, entry or sub-entry variant, and buildActionData turns the position into a map of short
 * keys.
 */
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

public class FieldPos implements Serializable {

	private String ek; // 分录EntityKey
	private String sek; // 子分录EntityKey
	private int r; // 分录行号
	private int sr; // 子分录行号
	private String f; // 提示字段key
	private boolean h;// 是否是表头
	private String tip;// 提示信息
	private String t; // 提示类型
	private String group; // 分组
	private String fullMsg;// 提示完整信息

	/**
	 * Hashes only the prompt field key f; any two objects that are equal under equals share f, and
	 * so share a hash.
	 */
	@Override
	public int hashCode() {
		StringBuilder sb = new StringBuilder();
		sb.append(f).append(t).append(tip);
		return f.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(FieldPos.class.isAssignableFrom(obj.getClass()))) {
			return false;
		}
		FieldPos fPos = (FieldPos) obj;
		if (StringUtils.equals(f, fPos.f) && StringUtils.equals(t, fPos.t) && StringUtils.equals(tip, fPos.tip)
				&& StringUtils.equals(sek, fPos.sek) && r == fPos.r && sr == fPos.sr && StringUtils.equals(ek, fPos.ek)
				&& h == fPos.h && StringUtils.equals(group, fPos.group) && StringUtils.equals(fullMsg, fPos.fullMsg)) {
			return true;
		}
		return false;
	}

	public FieldPos() {

	}

	/**
	 * The header variants set h to true and leave the entry keys null and the rows at 0.
	 */
	public FieldPos(String promptFieldKey, String tip, String type) { // 表头
		this.f = promptFieldKey;
		this.tip = tip;
		this.h = true;
		this.t = type;

	}

	public FieldPos(String promptFieldKey, String tip, String type, String group) { // 表头
		this.f = promptFieldKey;
		this.tip = tip;
		this.h = true;
		this.t = type;
		this.group = group;
	}

	/**
	 * The entry variants set h to false; sek stays null and sr stays 0.
	 */
	public FieldPos(String parentEntryKey, int parentEntryRow, String promptFieldKey, String tip, String type) {// 分录有效

		this.ek = parentEntryKey;
		this.r = parentEntryRow;
		this.f = promptFieldKey;
		this.tip = tip;
		this.h = false;
		this.t = type;

	}

	public FieldPos(String parentEntryKey, int parentEntryRow, String promptFieldKey, String tip, String type,
			String group) {// 分录有效

		this.ek = parentEntryKey;
		this.r = parentEntryRow;
		this.f = promptFieldKey;
		this.tip = tip;
		this.h = false;
		this.t = type;
		this.group = group;

	}

	/**
	 * In the sub-entry variant, both keys and both rows are set and h is false.
	 */
	public FieldPos(String parentEntryKey, String subEntryKey, int parentEntryRow, int subEntryRow,
			String promptFieldKey, String tip, String type) {// 子分录有效
		this.ek = parentEntryKey;
		this.sek = subEntryKey;
		this.r = parentEntryRow;
		this.sr = subEntryRow;
		this.f = promptFieldKey;
		this.tip = tip;
		this.h = false;
		this.t = type;

	}

	public FieldPos(String parentEntryKey, String subEntryKey, int parentEntryRow, int subEntryRow,
			String promptFieldKey, String tip, String type, String group) {// 子分录有效
		this.ek = parentEntryKey;
		this.sek = subEntryKey;
		this.r = parentEntryRow;
		this.sr = subEntryRow;
		this.f = promptFieldKey;
		this.tip = tip;
		this.h = false;
		this.t = type;
		this.group = group;
	}

	public String getEk() {
		return ek;
	}

	public void setEk(String ek) {
		this.ek = ek;
	}

	public String getSek() {
		return sek;
	}

	public void setSek(String sek) {
		this.sek = sek;
	}

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	public int getSr() {
		return sr;
	}

	public void setSr(int sr) {
		this.sr = sr;
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public boolean isH() {
		return h;
	}

	public void setH(boolean h) {
		this.h = h;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	/**
	 * Falls back to tip when fullMsg is blank, so callers get the hint text whenever tip is set.
	 */
	public String getFullMsg() {
		if (StringUtils.isBlank(fullMsg)) {
			return tip;
		}
		return fullMsg;
	}

	public void setFullMsg(String fullMsg) {
		this.fullMsg = fullMsg;
	}

	/**
	 * Copies field by field; every field is a string, an int or a boolean, so the copy shares
	 * nothing mutable with src.
	 */
	public static FieldPos copy(FieldPos src) {
		FieldPos newPos = new FieldPos();
		newPos.ek = src.ek;
		newPos.sek = src.sek;
		newPos.r = src.r;
		newPos.sr = src.sr;
		newPos.f = src.f;
		newPos.h = src.h;
		newPos.tip = src.tip;
		newPos.t = src.t;
		newPos.group = src.group;
		newPos.fullMsg = src.fullMsg;
		return newPos;
	}

	public void setGroup(String grp) {
		this.group = grp;
	}

	public String getGroup() {
		return this.group;
	}

	/**
	 * Omits null strings but always writes r, sr and h, so a header position still carries r 0 and
	 * sr 0. group goes under the key grp, and fullMsg is never included.
	 */
	public Map<String, Object> buildActionData() {
		Map<String, Object> map = new HashMap<>(10);
		if (ek != null) {
			map.put("ek", ek);
		}
		if (sek != null) {
			map.put("sek", sek);
		}
		map.put("r", r);
		map.put("sr", sr);
		if (f != null) {
			map.put("f", f);
		}
		map.put("h", h);

		if (tip != null) {
			map.put("tip", tip);
		}

		if (t != null) {
			map.put("t", t);
		}

		if (group != null) {
			map.put("grp", group);
		}

		return map;
	}

}
