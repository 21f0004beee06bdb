/*
 * Holds the version record that UpdateVersionDao.findMaxUpdateVersion fills from the JSON keys id,
 * versionName, updateText and url.
 */
package com.fenrotro.bean;

/**
 * UpdateVersion<br>
 * 版本（实体 Bean）
 */
public class UpdateVersion {
	/**
	 * A primitive int, so an instance that was never filled reports 0.
	 */
	private int id;//	版本号
	private String versionName;//	版本名称
	/**
	 * When filled by UpdateVersionDao, this text is stored already decoded by JsonRNT.rntDecode.
	 */
	private String updateText;//	更新内容
	private String url;//	下载地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateText() {
		return updateText;
	}

	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
