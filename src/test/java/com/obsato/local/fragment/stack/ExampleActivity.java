/*
 * Builds one FrameLayout with id 1 as the container for every page, pushes "Page1" only on a fresh
 * start, and routes the back key to the local stack. Each page shows its own tag and a Next button
 * that pushes another page, tagged from the current stack size, into that same container.
 */
package com.obsato.local.fragment.stack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The example app: one container, a first page pushed on a fresh start, and the back key
 * handed to the stack.
 */
public class ExampleActivity extends BaseLocalStackActivity {
	/**
	 * The id set on the container view and on every pushed fragment, so the two must match for a
	 * page to be placed.
	 */
	public final static int CONTAINER_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		setContentView(container);

		// On a restart the fragment manager and the restored stack bring the pages back.
		if (savedInstanceState == null) {
			pushPage(this, "Page1");
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Any exception is printed, not rethrown, so a failed pop leaves the activity running.
			getLocalStack().removeFragmentFromStack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The container id is set before pushing; the true flag lets the back key pop this page
	 * instead of handing the key to it.
	 */
	static void pushPage(BaseLocalStackActivity activity, String tagName) {
		ExampleFragment fragment = new ExampleFragment();
		fragment.setContainerViewId(CONTAINER_ID);
		activity.getLocalStack().addFragmentToStack(tagName, fragment, true);
	}

	public static class ExampleFragment extends BaseLocalStackFragment {
		public ExampleFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(getActivity());
			title.setText(getTag());
			layout.addView(title);
			Button next = new Button(getActivity());
			next.setText("Next");
			// The size is read at click time: with Page1 and Page2 on the stack, size 2 gives
			// "Page3".
			next.setOnClickListener(v -> pushPage(getStackActivity(),
					"Page" + (getStackActivity().getLocalStack().getStack().size() + 1)));
			layout.addView(next);
			return layout;
		}
	}
}
