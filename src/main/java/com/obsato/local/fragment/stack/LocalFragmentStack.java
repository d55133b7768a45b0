/*
 * Mirrors the activity's FragmentManager back stack with two parallel deques, one of fragment tags
 * and one of back-key flags, which are always pushed and popped together. Each push commits a
 * replace transaction that is added to the back stack, and popping the local deques is paired with
 * popping that back stack. Every method that touches fragments needs a live Activity context, so a
 * restored stack needs updateContext first. An empty stack on a back or navigation request clears
 * itself and finishes the activity.
 */
package com.obsato.local.fragment.stack;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import java.io.Serializable;
import java.util.Iterator;

public class LocalFragmentStack implements Serializable {

	private static final long serialVersionUID = 3116751338332849414L;
	/**
	 * The top of this deque is the visible fragment's tag; its entries line up one to one with
	 * mHandleBackKey.
	 */
	private CustomArrayDqueue<String> mStack = null;
	private CustomArrayDqueue<Boolean> mHandleBackKey = null;
	/**
	 * This field is not serialized, so it is null after a restore until updateContext sets it
	 * again.
	 */
	private transient Context mContext;

	public LocalFragmentStack(Context context) {
		mStack = new CustomArrayDqueue<String>();
		mHandleBackKey = new CustomArrayDqueue<Boolean>();
		mContext = context;
	}

	public void updateContext(Context context) {
		mContext = context;
	}

	public void addFragmentToStack(String tagName, BaseLocalStackFragment fragment, boolean handleBackKey) {
		String prevTagName = null;
		// The tag that was on top before this push names the fragment to hide; on an empty stack
		// it stays null.
		if (mStack.size() > 0) {
			prevTagName = mStack.peek();
		}
		mHandleBackKey.push(handleBackKey);
		mStack.push(tagName);
		commitFragmentTransaction(fragment, tagName, prevTagName);
	}

	/***
	 * Method is used to destroy stack
	 */
	private void destroyFragmentStack() {
		destroyStack();
		((Activity) mContext).getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		((Activity) mContext).finish();
	}

	public void navigateToFragment(String tagName) {
		// An empty stack finishes the activity, while a single entry has nothing below it to
		// navigate to.
		if (mStack.size() == 0) {
			destroyFragmentStack();
			return;
		} else if (mStack.size() == 1) {
			return;
		}

		// Example: after pushing A, B and C, navigating to B gives popIndex 2. The local pop
		// removes C, and back-stack entry 2, which added C, is popped inclusively, so the
		// transaction that added B stays.
		int popIndex = getPopIndex(tagName);
		if (popIndex == -1)
			return;
		popLocalStack(tagName);
		popFragmentManagerStack(popIndex);
	}

	private void popFragmentManagerStack(int popIndex) {
		FragmentManager manager = ((Activity) mContext).getFragmentManager();
		try {
			if (manager.getBackStackEntryCount() > 0) {
				manager.popBackStack(manager.getBackStackEntryAt(popIndex).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void popLocalStack(String tagName) {
		int size = mStack.size();
		// The loop is bounded by the starting size, so it stops after at most that many pops; tags
		// are matched ignoring case, as in getPopIndex.
		for (int i = 0; i < size; i++) {
			try {
				String topTagName = mStack.peek();
				if (tagName.equalsIgnoreCase(topTagName)) {
					return;
				} else {
					mStack.pop();
					mHandleBackKey.pop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * Returns the 1-based position of the tag counted from the bottom of the
	 * stack, or -1 if it is not found.
	 */
	private int getPopIndex(String name) {
		int i = 0;
		int popIndex = -1;
		// Walks upward from the oldest push, so when a tag occurs more than once the lowest
		// position wins.
		Iterator<String> descItr = mStack.descendingIterator();
		while (descItr.hasNext()) {
			String tempName = descItr.next();
			i++;
			if (tempName.equalsIgnoreCase(name)) {
				popIndex = i;
				break;
			}
		}
		return popIndex;
	}

	private BaseLocalStackFragment getExistingFragment(String name) {
		FragmentManager manager = ((Activity) mContext).getFragmentManager();
		return (BaseLocalStackFragment) manager.findFragmentByTag(name);
	}

	/***
	 * Method is used to pop fragment from stack
	 */
	private void popFragment() {
		((Activity) mContext).getFragmentManager().popBackStack();
		mStack.pop();
		mHandleBackKey.pop();
	}

	/***
	 * This Method is used to remove fragment from local stack
	 */
	public void removeFragmentFromStack() throws Exception {
		if (mStack.size() == 0) {
			destroyFragmentStack();
			return;
		}

		if (mStack.size() == 1) {
			// A true flag lets the stack handle the key itself; false hands it to the top
			// fragment's handleBackKey and leaves the stack unchanged.
			boolean handleBackKey = mHandleBackKey.peek();
			String tagName = mStack.peek();
			if (handleBackKey) {
				destroyFragmentStack();
			} else {
				delegateBackKeyEvent(tagName);
			}
		} else {
			boolean handleBackKey = mHandleBackKey.peek();
			String tagName = mStack.peek();
			if (handleBackKey) {
				popFragment();
				tagName = mStack.peek();
				showFragment(tagName);
			} else {
				delegateBackKeyEvent(tagName);
			}
		}
	}

	private void delegateBackKeyEvent(String tagName) {
		BaseLocalStackFragment fragment = (BaseLocalStackFragment) ((Activity) mContext).getFragmentManager().findFragmentByTag(tagName);
		fragment.handleBackKey();
	}

	public void navigateBack() {
		try {
			// Unlike removeFragmentFromStack, this ignores the back-key flags, and one remaining
			// entry finishes the activity.
			if (mStack.size() == 0 || mStack.size() == 1) {
				destroyFragmentStack();
				return;
			} else {
				popFragment();
				showFragment(mStack.peek());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showFragment(String name) {
		try {
			BaseLocalStackFragment fragment = getExistingFragment(name);
			FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
			ft.show(fragment);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void commitFragmentTransaction(BaseLocalStackFragment baseFragment, String tagName, String prevTagName) {
		try {
			if (baseFragment != null) {
				FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				// addToBackStack makes this transaction one entry that popFragment or
				// popFragmentManagerStack can undo.
				ft.replace(baseFragment.getContainerViewId(), baseFragment, tagName);
				ft.addToBackStack(null);
				BaseLocalStackFragment stackFragment = getExistingFragment(prevTagName);
				if (prevTagName != null && stackFragment != null) {
					ft.hide(stackFragment);
				}
				ft.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was committed, so the tag and flag pushed for this fragment come off again.
			mStack.pop();
			mHandleBackKey.pop();
		}

	}

	public CustomArrayDqueue<String> getStack() {
		return mStack;
	}

	/***
	 * Method is used to destroy stacks.
	 */
	public void destroyStack() {
		if (mStack != null) {
			mStack.clear();
		}
		mStack = null;

		if (mHandleBackKey != null) {
			mHandleBackKey.clear();
		}
		mHandleBackKey = null;
	}
}
