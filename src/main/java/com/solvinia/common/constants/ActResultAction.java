package com.solvinia.common.constants;

/**
 * What the caller should do with the list after a child screen returns; passed as the "action"
 * extra of the result Intent.
 */
public enum ActResultAction {
	refresh, remove, show_draft_and_refresh, show_myapply_and_refresh
}
