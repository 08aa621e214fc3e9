package com.solvinia.android.websocket.packet;

/**
 * 容器
 *
 */
public interface Container<T> {
	/**
	 * 判断容器是否为空
	 * @return empty true empty
	 */
	public abstract boolean isEmpty();
	
	public abstract boolean push(T t);
	
	public abstract void clear();
	
	public abstract int size();
	
	public abstract T pop();
}
