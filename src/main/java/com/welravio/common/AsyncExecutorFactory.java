/*
 * Selector for AsyncExecutor whose fallback is DirectAsyncExecutor, with no other implementation
 * added.
 */
package com.welravio.common;

public final class AsyncExecutorFactory  extends ImplementationSelector<AsyncExecutor>{

	public AsyncExecutorFactory() {
	    super(AsyncExecutor.class, new DirectAsyncExecutor());
	}
}
