package com.renralia.securedata.enterprise.internal.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Resolves an enum constant from a value derived from it, such as its string form.
 * The lookup map is built once from every constant of the enum.
 */
public class ReverseEnumResolver<E extends Enum<E>, V> {

	private final Map<V, E> map = new HashMap<>();

	public ReverseEnumResolver(Class<E> enumClass, Function<E, V> toValue) {
		for (E constant : enumClass.getEnumConstants()) {
			map.put(toValue.apply(constant), constant);
		}
	}

	/**
	 * Returns the constant for the value.
	 *
	 * @throws IllegalArgumentException if no constant has this value (null included)
	 */
	public E get(V value) {
		E constant = map.get(value);
		if (constant == null) {
			throw new IllegalArgumentException("No enum constant for value: " + value);
		}
		return constant;
	}
}
