/*
 * Hands out one lazily created DataManagebyDB, shared through a static field, as the IDataManage
 * for callers.
 */
package com.minetia.dictionary.db;

/**
 * <p>Title: DataManageFactory</p>
 * <p>Description: 获取不同管理器的工厂</p>
 */
public class DataManageFactory {
	static IDataManage dataManagerDB;
	static IDataManage dataManagerMemory;

	/**
	 * <p>Title: getDataManageInstance</p>
	 * <p>Description:通过dataLocation获取管理类</p>
	 */
	public static IDataManage getDataManageInstance(int dataLocation) {
		// Both branches create and return the same DataManagebyDB instance, so every dataLocation
		// value yields one object.
		if (dataLocation != 0) {
			if (dataManagerDB == null) {
				dataManagerDB = new DataManagebyDB();
			}
			return dataManagerDB;
		} else {
			if (dataManagerDB == null) {
				dataManagerDB = new DataManagebyDB();
			}
			return dataManagerDB;
		}
	}

	/**
	 * <p>Title: getDataManageInstance</p>
	 * <p>Description:默认获取数据库管理器</p>
	 */
	public static IDataManage getDataManageInstance() {
		if (dataManagerDB == null) {
			dataManagerDB = new DataManagebyDB();
		}
		return dataManagerDB;
	}
}
