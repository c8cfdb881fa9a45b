/*
 * Base for the callback holders: it stores one arbitrary object, which stays null until setValue
 * is called.
 */
package com.pritevik.navi.keyguard.update;

public abstract class TaggedHolder {
	private Object value = null;

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
