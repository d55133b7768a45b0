/*
 * Keeps one LocalFragmentStack per activity across recreation by saving it in the state bundle
 * under LOCAL_STACK_OBJECT and reading it back in onCreate. A restored stack is reattached to the
 * new instance, and fragments reach it through getLocalStack.
 */
package com.obsato.local.fragment.stack;

import android.app.Activity;
import android.os.Bundle;

public class BaseLocalStackActivity extends Activity {
	public final static String LOCAL_STACK_OBJECT = "LocalStackObject";
	protected LocalFragmentStack mLocalStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			mLocalStack = new LocalFragmentStack(this);
		} else {
			if (savedInstanceState.getSerializable(LOCAL_STACK_OBJECT) != null) {
				mLocalStack = (LocalFragmentStack) savedInstanceState.getSerializable(LOCAL_STACK_OBJECT);
				// The stack's context field is transient, so it must point at this instance before
				// any navigation call casts it to Activity.
				mLocalStack.updateContext(this);
			} else {
				mLocalStack = new LocalFragmentStack(this);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			outState.putSerializable(LOCAL_STACK_OBJECT, mLocalStack);
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LocalFragmentStack getLocalStack() {
		return mLocalStack;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("BaseLocalStackActivity.onDestroy()");
	}
}
