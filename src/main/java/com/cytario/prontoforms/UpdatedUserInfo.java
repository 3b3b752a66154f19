/*
 * Holds a string key paired with an untyped value, both set and read through plain accessors with
 * no checks.
 */
package com.cytario.prontoforms;

public class UpdatedUserInfo {

	private String key;

	private Object updatedInfo;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getUpdatedInfo() {
		return updatedInfo;
	}

	public void setUpdatedInfo(Object updatedInfo) {
		this.updatedInfo = updatedInfo;
	}
}
