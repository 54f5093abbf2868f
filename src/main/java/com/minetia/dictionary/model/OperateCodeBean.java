/*
 * Groups one named operation with a priority string and a list of KeyValueBean maps. TableCodeBean
 * keeps a list of these under each table name.
 */
package com.minetia.dictionary.model;

import java.util.List;

/**
 * 数据库表名对应的多个操作的集合
 * 
 * 
 */

public class OperateCodeBean {

	private String operateName;

	private String priority;

	private List<KeyValueBean> codeList;

	

	public OperateCodeBean() {
	}

	/**
	 * Stores the given list reference as is, so later changes to the caller's list show through
	 * getCodeList.
	 */
	public OperateCodeBean(String operateName, String priority, List<KeyValueBean> codeList) {
		super();
		this.operateName = operateName;
		this.priority = priority;
		this.codeList = codeList;
	}

	public String getOperateName() {
		return operateName;
	}

	public void setOperateName(String operateName) {
		this.operateName = operateName;
	}

	public List<KeyValueBean> getCodeList() {
		return codeList;
	}

	public void setCodeList(List<KeyValueBean> codeList) {
		this.codeList = codeList;
	}

	/**
	 * @return the priority
	 */
	public String getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(String priority) {
		this.priority = priority;
	}


}
