/*
 * Back and close key hooks; the stack delegates back presses to handleBackKey.
 */
package com.obsato.local.fragment.stack;

public interface FragmentNavigationHandler {
	void handleBackKey();

	void handleCloseKey();
}
