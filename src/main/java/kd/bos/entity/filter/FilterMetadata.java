package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 比较方式元数据：按比较方式组提供比较方式（目录见 CompareTypeEnum）。
 */
@SdkPublic
public class FilterMetadata {

    /**
     * A single shared instance, built once when the class loads.
     */
    private static final FilterMetadata INSTANCE = new FilterMetadata();
    /** Group id -> compare types of the group, in catalogue order. */
    private final Map<String, List<CompareType>> groups = new LinkedHashMap<>();
    /** The quote put around text values of an IN list. */
    private String marks = "'";

    public static FilterMetadata get() {
        return INSTANCE;
    }

    private FilterMetadata() {
        for (CompareTypeEnum e : CompareTypeEnum.values()) {
            // Group ids are keyed as strings so that they match the split text in getCompareTypes.
            // Within a group, types keep the enum's declaration order.
            groups.computeIfAbsent(String.valueOf(e.getGroupId()), k -> new ArrayList<>()).add(create(e));
        }
    }

    private static CompareType create(CompareTypeEnum e) {
        CompareType ct = new CompareType();
        ct.setId(e.getId());
        ct.setName(new LocaleString(e.getName()));
        ct.setOperate(e.getOperate());
        ct.setValue(e.getValue());
        ct.setGroupId(e.getGroupId());
        ct.setInputCtlType(e.getInputCtlType());
        ct.setNeedInput(e.isNeedInput());
        ct.setClassName(e.getClassName());
        ct.setMulti(e.isMulti());
        ct.setBetween(e.isBetween());
        ct.setFieldCompare(e.isFieldCompare());
        return ct;
    }

    /**
     * The compare types of the groups "g1,g2,...", in the order the groups are given. The list and its entries are
     * new on every call, so callers may change them.
     */
    public List<CompareType> getCompareTypes(String groupIds) {
        List<CompareType> list = new ArrayList<>();
        // Null or blank input gives an empty new list.
        if (StringUtils.isBlank(groupIds)) {
            return list;
        }
        for (String groupId : groupIds.split(",")) {
            // Each id is trimmed, so "1, 2" looks up "1" and "2". Unknown ids add nothing, and an
            // id listed twice adds its types twice.
            for (CompareType ct : groups.getOrDefault(groupId.trim(), new ArrayList<>())) {
                CompareType copy = new CompareType(ct);
                // These three are set from the source explicitly, so the copy carries them
                // whatever the copy constructor takes over.
                copy.setMulti(ct.isMulti());
                copy.setBetween(ct.isBetween());
                copy.setNumber(ct.isNumber());
                list.add(copy);
            }
        }
        return list;
    }

    public String getMarks() {
        // The value starts as a single quote, and nothing in this class changes it.
        return marks;
    }
}
