/*
 * Pairs a table name with its list of OperateCodeBean operations, each of which holds its own
 * KeyValueBean maps. This nests a table, then its operations, then key and value pairs.
 */
package com.minetia.dictionary.model;

import java.util.List;

/**
 * 数据库表名操作的集合
 * 
 * 
 */
public class TableCodeBean {
	private String tableName;

	private List<OperateCodeBean> operate;

	public TableCodeBean() {
	}

	public TableCodeBean(String tableName, List<OperateCodeBean> operate) {
		super();
		this.tableName = tableName;
		this.operate = operate;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<OperateCodeBean> getOperate() {
		return operate;
	}

	public void setOperate(List<OperateCodeBean> operate) {
		this.operate = operate;
	}
}
