/*
 * Turns a raw response string into a ServerDataPackageBean and answers the StringResponseBean
 * success and error queries from it. setResponseData or setServerDataPackageBean must run first.
 * isSuccess, getErrorCode and getErrorMessage all dereference the parsed bean and throw
 * NullPointerException while it is still null.
 */
package com.minetia.dictionary.model;

import android.util.Log;

import com.minetia.core.http.StringResponseBean;
import com.minetia.dictionary.util.JackSonJson2;

public class ServerDataPackageBeanRoot extends StringResponseBean {

	private static final String RESULT_SUCCESS = "success";
	private String ServerDataPackageBean;
	private com.minetia.dictionary.model.ServerDataPackageBean serverDataPackageBean_;

	@Override
	public void setResponseData(String responseData) {
		Log.i("***", responseData);
		super.setResponseData(responseData);
		serverDataPackageBean_ = JackSonJson2.fromJson(responseData, ServerDataPackageBean.class);
	}

	@Override
	public boolean isSuccess() {
		boolean isSuccess =false;
		// A reply with both result and errorCode null counts as success. Otherwise result must
		// equal "success" in any letter case, so "SUCCESS" passes, while a reply with an errorCode
		// and a null result fails.
		if(serverDataPackageBean_.getResult() == null && serverDataPackageBean_.getErrorCode() == null){
			isSuccess = true;
		}else{
			if(serverDataPackageBean_.getResult()!=null && serverDataPackageBean_.getResult().equalsIgnoreCase(RESULT_SUCCESS)){
				isSuccess = true;
			}else{
				isSuccess = false;
			}
		}
		Log.i("is success result:", String.valueOf(isSuccess));
		return isSuccess;
	}

	@Override
	public String getErrorCode() {
		return serverDataPackageBean_.getErrorCode();
	}

	@Override
	public String getErrorMessage() {
		// Returns the error code as the message too, since the parsed package has no separate
		// message field.
		return serverDataPackageBean_.getErrorCode();
	}

	@Override
	public void setErrorCode(String errorCode) {
		// the error code is taken from the parsed data package
	}

	public String getServerDataPackageBean() {
		return ServerDataPackageBean;
	}

	public void setServerDataPackageBean(String serverDataPackageBean) {
		ServerDataPackageBean = serverDataPackageBean;
		this.serverDataPackageBean_ = JackSonJson2.fromJson(ServerDataPackageBean, ServerDataPackageBean.class);
	}

	/**
	 * @return the serverDataPackageBean
	 */
	public com.minetia.dictionary.model.ServerDataPackageBean getServerDataPackageBean_() {
		return serverDataPackageBean_;
	}

	/**
	 * @param serverDataPackageBean_
	 *            the serverDataPackageBean to set
	 */
	public void setServerDataPackageBean_(com.minetia.dictionary.model.ServerDataPackageBean serverDataPackageBean_) {
		this.serverDataPackageBean_ = serverDataPackageBean_;
	}

}
