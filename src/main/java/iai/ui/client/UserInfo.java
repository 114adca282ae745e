/*
 * A plain holder for a user's id, name, source language and target language, each set one field at
 * a time; of the four, only the id can be read back.
 */
package iai.ui.client;

/**
 * Describes the user of a translation session.
 */
public class UserInfo {

	private int userId;
	private String userName;
	private String sourceLang;
	private String targetLang;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSourceLang(String sourceLang) {
		this.sourceLang = sourceLang;
	}

	public void setTargetLang(String targetLang) {
		this.targetLang = targetLang;
	}

}
