package it.renratix.lastmessage.model;

import android.content.Intent;

/**
 * Outcome of a Gmail send. The no-argument constructor leaves both the code and extraIntent null.
 * extraIntent travels alongside the code for callers to act on.
 */
public class GMailSendResult {
	private ResultCodeEnum resultCode;
	private Intent extraIntent;
	
	public enum ResultCodeEnum{
		OK,
		USER_RECOVERABLE_AUTH_IO,
		GENERIC_ERROR
	};
	
	public GMailSendResult(){}
	
	public GMailSendResult(ResultCodeEnum resultCode,Intent extraIntent){
		this.resultCode=resultCode;
		this.extraIntent=extraIntent;
	}
	/**
	 * @return the resultCode
	 */
	public ResultCodeEnum getResultCode() {
		return resultCode;
	}
	/**
	 * @param resultCode the resultCode to set
	 */
	public void setResultCode(ResultCodeEnum resultCode) {
		this.resultCode = resultCode;
	}
	/**
	 * @return the extraIntent
	 */
	public Intent getExtraIntent() {
		return extraIntent;
	}
	/**
	 * @param extraIntent the extraIntent to set
	 */
	public void setExtraIntent(Intent extraIntent) {
		this.extraIntent = extraIntent;
	}
	
	
}
