package com.selnolix.qiniu.bean;

/**
 * 性别: the values of UserInfo.getGender().
 */
public class Gender {

	public static final int MALE = 1;
}
