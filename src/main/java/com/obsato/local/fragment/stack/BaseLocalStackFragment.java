/*
 * Base for fragments held by a LocalFragmentStack. It carries the container view id that the
 * stack's replace transaction uses, and a reference to the host activity, which is taken once that
 * activity is created. Both key handlers do nothing unless a subclass overrides them.
 */
package com.obsato.local.fragment.stack;

import android.app.Fragment;
import android.os.Bundle;

public class BaseLocalStackFragment extends Fragment implements FragmentNavigationHandler {
	private BaseLocalStackActivity mStackActivity;
	private int viewContainerId;

	public BaseLocalStackActivity getStackActivity() {
		return mStackActivity;
	}

	public void setStackActivity(BaseLocalStackActivity mStackActivity) {
		this.mStackActivity = mStackActivity;
	}

	public int getContainerViewId() {
		return viewContainerId;
	}

	public void setContainerViewId(int viewId) {
		this.viewContainerId = viewId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// A host that is not a BaseLocalStackActivity throws ClassCastException here, which
			// leaves the reference null.
			mStackActivity = (BaseLocalStackActivity) getActivity();
		} catch (Exception e) {
			e.printStackTrace();
			mStackActivity = null;
		}
	}

	@Override
	public void handleCloseKey() {
	}

	@Override
	public void handleBackKey() {
	}
}
