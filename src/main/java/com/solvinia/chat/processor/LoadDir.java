package com.solvinia.chat.processor;

/**
 * Direction of a paged load.
 */
public enum LoadDir {
	LOAD_NONE,// 初始化
	LOAD_PRE,// 加载上一页
	LOAD_FUTURE,// 加载下一页
}
