/*
 * Shared constant; implementers such as MessageSender inherit LIMIT.
 */
package com.solvinia.android.db;

public interface Commands {

	int LIMIT = 15;
}
