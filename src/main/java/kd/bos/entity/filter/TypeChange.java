/*
 * Converts between strings and primitive or SQL date values through the boxed wrapper types. It
 * also normalises primary key values so they match the key property's type. When the key property
 * is a LongProp, keys are parsed into Long values; otherwise they pass through unchanged. The
 * numeric and date parse methods throw on malformed text, as the underlying valueOf calls do.
 */
package kd.bos.entity.filter;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.LongProp;

public class TypeChange
{
	private TypeChange() {
	}

	public static int stringToInt(String intstr)
	{
		Integer integer = Integer.valueOf(intstr);

		return integer.intValue();
	}

	public static String intToString(int value)
	{
		Integer integer = Integer.valueOf(value);

		return integer.toString();
	}

	public static long stringToLong(String longstr)
	{
		Long longee = Long.valueOf(longstr);

		return longee.longValue();
	}

	public static String longToString(long value)
	{
		Long longee = Long.valueOf(value);

		return longee.toString();
	}

	public static float stringToFloat(String floatstr)
	{
		Float floatee = Float.valueOf(floatstr);

		return floatee.floatValue();
	}

	public static String floatToString(float value)
	{
		Float floatee = Float.valueOf(value);

		return floatee.toString();
	}

	/**
	 * Never throws: only "true" in any letter case yields true, and anything else, including null,
	 * yields false.
	 */
	public static boolean stringToBoolean(String booleanstr)
	{
		Boolean booleanee = Boolean.valueOf(booleanstr);

		return booleanee.booleanValue();
	}

	public static String booleanToString(boolean value)
	{
		Boolean booleanee = Boolean.valueOf(value);

		return booleanee.toString();
	}

	/**
	 * Expects the JDBC escape form yyyy-[m]m-[d]d; any other text throws IllegalArgumentException.
	 */
	public static Date stringToDate(String dateStr)
	{
		Date datee = Date.valueOf(dateStr);

		return datee;
	}

	public static String dateToString(Date datee)
	{
		return datee.toString();
	}

	/**
	 * Builds a new list and leaves pkList unchanged. For LongProp keys, blank entries are dropped
	 * and the rest are parsed, e.g. ["12", " ", "7"] gives [12L, 7L]. Non-numeric text throws
	 * NumberFormatException.
	 */
	public static List<Object> getRealPkList(DynamicObjectType baseDataEntityType, List<Object> pkList)
	{
		List<Object> rpkList = new ArrayList<>();
		if ((baseDataEntityType.getPrimaryKey() instanceof LongProp))
		{
			for (Object object : pkList)
			{
				if (StringUtils.isNotBlank(object))
					rpkList.add(Long.valueOf(Long.parseLong(object.toString())));

			}

		}
		else
		{
			rpkList.addAll(pkList);
		}

		return rpkList;
	}

	/**
	 * Unlike the list form, this does no blank check, so pk must hold digits when the key is a
	 * LongProp.
	 */
	public static Object getRealPk(DynamicObjectType baseDataEntityType, Object pk)
	{
		if ((baseDataEntityType.getPrimaryKey() instanceof LongProp))
		{
			return Long.valueOf(Long.parseLong(pk.toString()));
		}

		return pk;
	}

	/**
	 * Same conversion as the type-based overload, but it takes the key property directly instead
	 * of reading it from an entity type.
	 */
	public static List<Object> getRealPkList(IDataEntityProperty dataEntityProperty, List<Object> pkList)
	{
		List<Object> rpkList = new ArrayList<>();
		if ((dataEntityProperty instanceof LongProp))
		{
			for (Object object : pkList)
			{
				if (StringUtils.isNotBlank(object))
					rpkList.add(Long.valueOf(Long.parseLong(object.toString())));

			}

		}
		else
		{
			rpkList.addAll(pkList);
		}

		return rpkList;
	}
}
