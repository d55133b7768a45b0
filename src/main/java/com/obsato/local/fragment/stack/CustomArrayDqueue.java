/*
 * Gives ArrayDeque a fixed serialVersionUID so the stack's deques can be saved.
 */
package com.obsato.local.fragment.stack;

import java.io.Serializable;
import java.util.ArrayDeque;

public class CustomArrayDqueue<T> extends ArrayDeque<T> implements Serializable {
	private static final long serialVersionUID = 6716421955243586840L;
}
