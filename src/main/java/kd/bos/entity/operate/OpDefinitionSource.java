/*
 * Names where an operation definition was loaded from.
 */
package kd.bos.entity.operate;

public enum OpDefinitionSource {
	/**
	 * 操作定义来自XML
	 */
	XML,
	/**
	 * 操作定义来自数据库
	 */
	DB,
	DM_EXT
}
