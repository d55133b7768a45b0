/*
 * Runs ExampleActivity under Robolectric and idles the main looper after each action, so queued
 * fragment transactions finish before anything is asserted. Helpers start the activity, click the
 * top page's Next button, push a CountingFragment that keeps the back key, and check the stack
 * top-first against the fragment manager's back stack. The tests cover pushing, the back key,
 * navigateBack, navigateToFragment, and a stack restored after save and destroy.
 */
package com.obsato.local.fragment.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentStackTest {

	/** A page pushed with handleBackKey false, which counts the back keys handed to it. */
	public static class CountingFragment extends BaseLocalStackFragment {
		/**
		 * Counts handleBackKey calls; it stays 0 when navigateBack pops the page without asking
		 * it.
		 */
		int mBackKeys;

		@Override
		public void handleBackKey() {
			mBackKeys++;
		}
	}

	private static void idle() {
		// Fragment transactions run later on the main looper, so without this the asserts would
		// see the old state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ExampleActivity start() {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		idle();
		return activity;
	}

	private static Fragment find(ExampleActivity activity, String tagName) {
		return activity.getFragmentManager().findFragmentByTag(tagName);
	}

	private static void clickNext(ExampleActivity activity, String topTagName) {
		((ViewGroup) find(activity, topTagName).getView()).getChildAt(1).performClick();
		idle();
	}

	private static CountingFragment pushCounting(ExampleActivity activity) {
		CountingFragment fragment = new CountingFragment();
		fragment.setContainerViewId(ExampleActivity.CONTAINER_ID);
		// False means the back key goes to handleBackKey instead of popping this page.
		activity.getLocalStack().addFragmentToStack("Counting", fragment, false);
		idle();
		return fragment;
	}

	/** Checks the tags, top first, the fragment manager's back stack, and that the top is shown. */
	private static void assertStack(ExampleActivity activity, String... tagNames) {
		// The stack is copied into an ArrayList so it compares equal to a List whatever its own
		// type; tags are listed top first.
		assertEquals(Arrays.asList(tagNames), new ArrayList<>(activity.getLocalStack().getStack()));
		// Each push adds one back stack entry, so the entry count must equal the number of tags.
		assertEquals(tagNames.length, activity.getFragmentManager().getBackStackEntryCount());
		Fragment top = find(activity, tagNames[0]);
		assertTrue(top.isAdded());
		assertFalse(top.isHidden());
	}

	@Test
	public void pushShowsOnlyTheTopAndHidesTheOneBelow() {
		ExampleActivity activity = start();
		clickNext(activity, "Page1");
		clickNext(activity, "Page2");

		assertStack(activity, "Page3", "Page2", "Page1");
		for (String below : List.of("Page2", "Page1")) {
			// Pages below the top are both hidden and no longer added.
			assertFalse(find(activity, below).isAdded());
			assertTrue(find(activity, below).isHidden());
		}
		assertSame(activity, ((BaseLocalStackFragment) find(activity, "Page3")).getStackActivity());

		// No container id, so the transaction throws and the tag must not stay pushed.
		activity.getLocalStack().addFragmentToStack("NoContainer", new CountingFragment(), false);
		idle();
		assertStack(activity, "Page3", "Page2", "Page1");
	}

	@Test
	public void backKeyPopsOrHandsTheKeyToTheTopFragment() {
		ExampleActivity activity = start();
		clickNext(activity, "Page1");
		activity.onBackPressed();
		idle();
		assertStack(activity, "Page1");

		CountingFragment counting = pushCounting(activity);
		activity.onBackPressed();
		idle();
		// The key reached the counting page exactly once, and it stays on top.
		assertEquals(1, counting.mBackKeys);
		assertStack(activity, "Counting", "Page1");
	}

	@Test
	public void backKeyOnTheLastFragmentFinishes() {
		ExampleActivity activity = start();
		activity.onBackPressed();
		idle();
		assertTrue(activity.isFinishing());
		// Popping the last page finishes the activity and leaves getStack returning null.
		assertNull(activity.getLocalStack().getStack());
	}

	@Test
	public void navigateBackPopsWhateverTheFlagAndFinishesOnTheLast() {
		ExampleActivity activity = start();
		CountingFragment counting = pushCounting(activity);
		activity.getLocalStack().navigateBack();
		idle();
		// navigateBack pops whatever the flag, so handleBackKey is never called.
		assertEquals(0, counting.mBackKeys);
		assertStack(activity, "Page1");

		activity.getLocalStack().navigateBack();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void navigateToFragmentPopsAboveTheTagInAnyCase() {
		ExampleActivity activity = start();
		clickNext(activity, "Page1");
		clickNext(activity, "Page2");

		// An unknown tag leaves the whole stack unchanged.
		activity.getLocalStack().navigateToFragment("Unknown");
		idle();
		assertStack(activity, "Page3", "Page2", "Page1");

		// The lowercase "page1" still matches "Page1", and every page above it is popped.
		activity.getLocalStack().navigateToFragment("page1");
		idle();
		assertStack(activity, "Page1");
	}

	@Test
	public void restoredStackKeepsItsTagsAndWorksOnTheNewActivity() {
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		idle();
		clickNext(controller.get(), "Page1");
		Bundle saved = new Bundle();
		// State is saved before the activity is torn down, so the new one must rebuild from the
		// Bundle alone.
		controller.saveInstanceState(saved).pause().stop().destroy();

		Parcel parcel = Parcel.obtain();
		// A round trip through a Parcel forces real marshalling instead of reusing the same
		// objects; the test's class loader lets the saved classes be found.
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(getClass().getClassLoader());
		parcel.recycle();

		// A non-null Bundle makes ExampleActivity skip pushing Page1, so both pages must come back
		// from saved state.
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup(restored).get();
		idle();
		assertStack(activity, "Page2", "Page1");
		activity.onBackPressed();
		idle();
		assertStack(activity, "Page1");
	}
}
