/*
 * Holds an error code and its message, set once in the constructor and read through the getters.
 */
package com.pelsalor.livetv.util;

/**
 * 接口错误代码与错误信息
 */
public class ErrorInfo {
	private int code;
	private String message;

	public ErrorInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
