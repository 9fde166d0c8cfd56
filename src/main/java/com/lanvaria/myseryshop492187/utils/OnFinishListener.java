package com.lanvaria.myseryshop492187.utils;

/**
 * Callback that receives a result object when an operation finishes.
 */
public abstract class OnFinishListener {

	/**
	 * The result is untyped, so each receiver must know the type its caller passes.
	 */
	public abstract void onFinish(Object result);
}
