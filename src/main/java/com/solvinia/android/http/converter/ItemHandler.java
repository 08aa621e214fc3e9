package com.solvinia.android.http.converter;

import java.util.List;

/**
 * Handles items of type {@code E}, adding what it produces to a result list.
 * 
 * @param <E>
 */
public abstract class ItemHandler<E> {
	
	/**
	 * Whether this handler accepts the given item; false by default.
	 */
	public boolean accepts(final E event) {
		// Rejects every item unless a subclass overrides this.
		return false;
	}
	
	/**
	 * Adds whatever it produces for the item to the given result list.
	 */
	public abstract int process(E event, List<Object> result) throws Exception;
	
	/**
	 * The type this handler is registered for.
	 */
	public abstract Class<? extends Object> getType();
}
