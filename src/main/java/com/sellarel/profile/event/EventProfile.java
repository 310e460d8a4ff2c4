/*
 * Serializable holder for a questionnaire request and its result. The constructor fixes the access
 * token, the type can be changed later, and the public list stays null until questions are
 * assigned to it.
 */
package com.sellarel.profile.event;

import com.sellarel.profile.base.Profile;

import java.io.Serializable;
import java.util.List;

/**
 * 一份问卷：谁的（accessToken）、哪一种（type，如"_manage"），取到后的题目在list中，随EventBus发出。
 */
public class EventProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accessToken;
	private String type;
	public List<Profile> list;

	public EventProfile(String accessToken, String type) {
		this.accessToken = accessToken;
		this.type = type;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
