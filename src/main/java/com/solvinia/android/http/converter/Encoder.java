package com.solvinia.android.http.converter;

/**
 * Encodes items of type {@code E}.
 * 
 * @param <E>
 */
public abstract class Encoder<E> {
	
	/**
	 * Returns the encoded form of one item.
	 */
	public abstract Object encode(E event) throws Exception;
	
	/**
	 * The type this encoder is registered for.
	 */
	public abstract Class<? extends Object> getType();
}
