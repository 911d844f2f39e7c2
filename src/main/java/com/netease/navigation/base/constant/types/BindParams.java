/*
 * Plain data holder with public fields and no methods; the fields stay zero or null until a caller
 * sets them.
 */
package com.netease.navigation.base.constant.types;

/**
 * One share account's bind state and what a bind request sends: the account type, its token,
 * the login cookie, and the name/logo selection.
 */
public class BindParams {
	public int type;
	public int weiboType;
	public String token;
	public String cookie;
	public String logo;
	public String name;
	public int force;
	public int bindStatus;
	public int logoType;
	public int nameType;
	public int logoSelectStatus;
	public int nameSelectStatus;
}
