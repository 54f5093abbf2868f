package com.minetia.dictionary.db;

/**
 * <p>Description:从内存中获取数据</p>
 */
public abstract class DataManagebyMemory implements IDataManage {
}
