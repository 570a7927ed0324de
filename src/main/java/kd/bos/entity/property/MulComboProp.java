/*
 * Implements a multi-select combo property whose value is a single comma-delimited string of item
 * values. Writes from the model and the web API are normalized by fixValue before ComboProp stores
 * them. Name lookups split the string on commas and resolve each item through the inherited
 * single-item lookup. The class also sets compare-type defaults, the list column type, the client
 * control type and an emptiness check that matches the normalized empty form.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ComboPropShowStyle;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

import org.apache.logging.log4j.util.Strings;

@KSObject
@SdkPublic
public class MulComboProp extends ComboProp {

	private static final long serialVersionUID = -7314462680658131362L;

	@Override
	public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
		super.setFieldValueForWebApi(model, dataEntity, fixValue(value), checkImportable);
	}

	/**
	 * 去掉空项，并在首尾补上逗号
	 */
	private Object fixValue(Object value) {

		// A null value passes through unchanged.
		Object newValue = value;

		if (value != null) {

			// Blank segments are dropped and the result is wrapped in commas. Example: "a,,b"
			// becomes ",a,b,", and a blank or empty string becomes ",,".
			List<String> splitValues = Arrays.asList(value.toString().split("\\,")).stream().filter(t -> !StringUtils.isBlank(t))
					.collect(Collectors.toList());

			newValue = "," + Strings.join(splitValues, ',') + ",";
		}
		return newValue;
	}

	@Override
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		super.setFieldValue(model, dataEntity, fixValue(value));
	}

	public MulComboProp() {
		compareGroupID = "12,2";
		defaultCompareTypeId = "1201";
		defaultMultiCompareTypeId = "1201";
	}

	@Override
	public String getItemByName(String name) {

		// The empty segments produced by the leading and trailing commas are skipped. Names that
		// resolve to nothing are dropped, and the rest are joined with spaces.
		String[] items = name.split(",");

		List<String> itemNameList = new ArrayList<String>();

		for (int i = 0; i < items.length; i++) {
			if (StringUtils.isEmpty(items[i])) {
				continue;
			}
			String itemName = super.getItemByName(items[i]);
			if (StringUtils.isNotEmpty(itemName)) {
				itemNameList.add(itemName);
			}
		}
		return StringUtils.join(itemNameList.toArray(), " ");
	}

	@KSMethod
	@Override
	public Object getItemByNameAndShowStyle(String name, int showStyleId) {
		// Unlike getItemByName, the array keeps one slot for each split segment. A slot stays null
		// when no item matches, including the empty segments around the commas.
		String[] items = name.split(",");
		String[] itemName = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			ValueMapItem valueMapItem = getValueMapItemByName(items[i]);
			if (valueMapItem != null) {
				// The Img show style returns each item's image key; any other style returns its
				// name.
				if (showStyleId == ComboPropShowStyle.Img.getValue()) {
					itemName[i] = valueMapItem.getImageKey();
				} else {
					itemName[i] = valueMapItem.getName().toString();
				}
			}
		}

		return itemName;
	}

	@Override
	public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
		Map<String, Object> col = super.createEntityTreeNode(parentEntityTreeNode);
		col.put("Type", "MulComboListColumnAp");
		return col;
	}

	@Override
	public String getClientType() {
		String clientType = "mulcombo";
		// The "flat" option display mode renders as a checkbox group instead of the combo control.
		if (StringUtils.equals("flat", this.getOptionDisplayMode())) {
			clientType = "checkboxgroup";
		}
		return clientType;
	}

	@Override
	public IValueComparator getValueComparator() {
		return o -> {
			// A blank value or ",," counts as empty; ",," is what fixValue produces when nothing
			// is selected.
			if (StringUtils.isBlank(o)) {
				return true;
			}
			return ",,".equals(o.toString());
		};
	}
}
