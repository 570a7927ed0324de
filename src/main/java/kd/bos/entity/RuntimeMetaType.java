/*
 * Lists the kinds of runtime metadata, each with a numeric code stored as a short, and maps a code
 * back to its constant. Codes are not contiguous: 12, 19, 28, 29, 36 and 38 to 49 have no
 * constant.
 */
package kd.bos.entity;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;

public enum RuntimeMetaType {


    Form(1), Rule(2), Config(3), Control(4), Client(5),
    FormPluginScript(6), DecimalFields(7), List(8),
    MobList(9), Version(10), Entity(11),
    Operate(13), @Deprecated Features(14),
    BaseDataFieldFilter(15),
    NetCtrlOperate(16),
    LinkSet(17),
    Operations(18),
    BusinessControl(21),
    BillParameter(20),
    TableDefine(22),
    App(23), PermissionControlType(24),
    PermissionItems(25), BilltypeCtlInfo(26),AppMenu(27),
    DateTimeFields(30),
    EncryptedField(31),PrincipalRelation(32),
    BizAppNumber(33),
    lockFields(34),
    NOCODE(35),
    TabLayout(37), CtLinkSet(50), DynPlugin(51);

    private short nCode;

    RuntimeMetaType(int _nCode)
    {
        // Narrowing to short is lossless, since every declared code is at most 51.
        nCode = (short)_nCode;
    }

    public short getValue()
    {
        return nCode;
    }

    /**
     * Linear scan over all constants. An unlisted code, such as 12, throws a KDException with a
     * localized message instead of returning null.
     */
    public static RuntimeMetaType valueOf(short value)
    {
        for (RuntimeMetaType item : RuntimeMetaType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }

        throw new KDException(String.format(ResManager.loadKDString("无法把数值%d转换为RuntimeMetaType枚举类型","RuntimeMetaType_0","bos-entity-metadata"), value));
    }
    /**
     * Casts to short before lookup, so an out-of-range int wraps. For example, 65537 becomes 1 and
     * returns Form.
     */
    public static RuntimeMetaType valueOf(int value)
    {
    	return valueOf((short) value);
    }
}
