/*
 * Helpers that throw a plain Exception. A null or empty message always produces an exception with
 * a built-in message instead.
 */
package com.bralalor.diag.exception;

public class ExcpUtils {
	/**
	 * 验证@param1是否为真并且@param2有无值抛自定义异常，若@param2为空串或null则抛内置的异常
	 */
	public static void throwExpIfFalse(boolean bi, String msg) throws Exception{

		// Examples: (false, "x") throws "x"; (true, "x") returns normally; (true, null) still
		// throws, because the message check comes first.
		if (hasLength(msg) && !bi) {
			throw new Exception(msg);
		} else if(!hasLength(msg)){
			throw new Exception(String.format("调用throwExpIfFalse方法的msg不能为空:%s", msg));
		}
	}

	/**
	 * @param msg 异常信息，若为null或空串则抛内置异常
	 */
	public static void throwExp(String msg) throws Exception{

		// Whatever the input, this method never returns normally.
		if (hasLength(msg)) {
			throw new Exception(msg);
		} else {
			throw new Exception(String.format("方法%s的参数不能为空:%s", ExcpUtils.class.getSimpleName() +Thread.currentThread().getStackTrace()[1].getMethodName(), msg));
		}
	}



	private static boolean hasLength(CharSequence str) {
		return (str != null && str.length() > 0);
	}


}
