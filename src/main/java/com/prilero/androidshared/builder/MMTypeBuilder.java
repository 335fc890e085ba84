package com.prilero.androidshared.builder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for Gson: new MMTypeBuilder&lt;X&gt;(){}.getType() gives X.
 */
public abstract class MMTypeBuilder<T> {

	public Type getType() {
		return ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
	}
}
