/*
 * Quantity column that refines decimal precision and zero display. Precision starts at the
 * property scale. For QtyProp fields it then takes the related unit's "precision" and, when
 * material precision is enabled in the format params, the "ps" entry from FmtInfoUtils.getUnitFmt.
 * Related unit and material objects are found by getRelatedData. That method walks up the entity
 * type tree to build a path into the row.
 */
package kd.bos.entity.list.column;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.property.BaseUnitqtyProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表数量列，支持设置按显示格式取数，可用于界面绑定、集成、开放服务、打印等
 *
 */
@SdkPublic
public class QtyColumnDesc extends DecimalColumnDesc {

	private static final Log log = LogFactory.getLog(QtyColumnDesc.class);

	public QtyColumnDesc(String key, DecimalProp srcFieldProp, IDataEntityProperty fieldProp) {
		super(key, srcFieldProp, fieldProp);
	}

	@Override
	protected int getFieldPrecision(DynamicObject dr) {
		DecimalProp prop = (DecimalProp) getSrcFieldProp();
		int minimumFractionDigits = prop.getScale();

		if (prop instanceof QtyProp) {
			DynamicObject unit = getRelatedUnitData((QtyProp)prop, dr);
			if (unit != null) {
				try {
					// If reading the unit's precision throws KDException, the failure is logged
					// and the scale is kept.
					minimumFractionDigits = unit.getInt("precision");
				} catch (KDException e) {
					log.warn("get list qtyfield precision error : " + e.getMessage());
				}
			}

			// 物料精度优先，获取相关物料
			if (applyMaterialPrecision()) {
				DynamicObject materiel = getRelatedMaterielData((QtyProp)prop, dr);
				Map fmtInfo = FmtInfoUtils.getUnitFmt(unit, materiel);
				if (fmtInfo != null) {
					Object precision = fmtInfo.get("ps");
					minimumFractionDigits = Integer.parseInt(precision != null ? precision.toString()
							: String.valueOf(prop.getScale()));
				}
			}
		} else {
			// Properties other than QtyProp use DecimalColumnDesc's precision.
			minimumFractionDigits = super.getFieldPrecision(dr);
		}

		return minimumFractionDigits;
	}

	/**
	 * 获取相关单位数据,用于标准精度获取
	 * @param prop
	 * @param dr
	 * @return
	 */
	private DynamicObject getRelatedUnitData(QtyProp prop, DynamicObject dr) {
		String unitKey = prop.getRelatedUnit();
		return getRelatedData(prop, unitKey, dr);
	}

	/**
	 * 获取相关物料数据
	 * @param prop
	 * @param dr
	 * @return
	 */
	private DynamicObject getRelatedMaterielData(QtyProp prop, DynamicObject dr) {
		String materiel = prop.getRelatedMaterielKey();
		IDataEntityType dt = prop.getParent();
		// Climbs at most 10 parent levels to reach the main entity. The material key is then
		// resolved starting from the unit field's entity, and an unknown unit field yields null.
		int maxCycle = 10, i = 0;
		while(dt != null && !(dt instanceof MainEntityType) && i < maxCycle) {
			dt = dt.getParent();
			i++;
		}
		if (dt != null && dt instanceof MainEntityType) {
			MainEntityType mainDt = (MainEntityType)dt;
			IDataEntityProperty unitProp = mainDt.getAllFields().get(prop.getRelatedUnit());
			return getRelatedData(unitProp, materiel, dr);
		}
		return null;
	}

	private boolean applyMaterialPrecision() {
		if (getFormatParams() == null || getFormatParams().size() == 0) {
			return false;
		} else {
			// A missing flag becomes "null" and parses as false, so only "true" in any case
			// enables this.
			return Boolean.parseBoolean(String.valueOf(getFormatParams().get("ismaterialprecisionenable")));
		}
	}

	/**
	 * 根据取数路径获取目标数据，仅处理metada，数据实体和field
	 * @param prop
	 * @param relatedKey
	 * @param dr
	 * @return
	 */
	private DynamicObject getRelatedData(IDataEntityProperty prop, String relatedKey, DynamicObject dr) {
		// Starting at the property's parent, searches up to 10 levels for a type containing
		// relatedKey. A sub-entry match gives "entry.subentry.key", an entry match gives
		// "entry.key" and otherwise the key alone is used. For example, "unit" on entry
		// "billentry" becomes "billentry.unit". Each continue after a match ends the loop because
		// found is true.
		DynamicObject controlObj = null;
		if (prop == null) {
			return null;
		}

		IDataEntityType dt = prop.getParent();
		if (StringUtils.isBlank(relatedKey)) { // 理论上不该走到这个分支
			return null;
		}
		String objectKey = relatedKey;
		// 确定更精确的数据实体位置
		boolean found = false;
		int cycle = 1;
		while (dt != null && !found && cycle <= 10) {
			found = dt.getProperties().containsKey(relatedKey);
			if (!found) {
				dt = dt.getParent();
				cycle++;
				continue;
			}

			// 锁定位置，尝试获取对象
			if (dt instanceof SubEntryType) {
				objectKey = dt.getParent().getName() + "." + dt.getName() + "." + relatedKey;
				continue;
			}

			if (dt instanceof EntryType) {
				objectKey = dt.getName() + "." + relatedKey;
				continue;
			}

			objectKey = relatedKey;
		}
		if (found) {
			controlObj = (DynamicObject)dr.get(objectKey);
		}
		return controlObj;
	}

	/**
	 * 是否显示零标识
	 */
	@Override
	protected boolean isShowZeroBySystemParam() {
		if (getListShowZeroConfig() != null) {
			// Class equality is exact, so subclasses of QtyProp fall through to the default.
			if (QtyProp.class == getSrcFieldProp().getClass()) {
				//数量列
				return getListShowZeroConfig().isQtyFieldIsShowZero();
			} else if (BaseUnitqtyProp.class == getSrcFieldProp().getClass()) {
				//主库存基本数量列
				return getListShowZeroConfig().isBaseUnitQtyFieldIsShowZero();
			} else {
				//其他数量类型
				return super.isShowZeroBySystemParam();
			}
		} else {
			// Without a config, the default result true is used.
			return super.isShowZeroBySystemParam();
		}

	}
}
