/*
 * Runs a two-level launcher carousel: a list of rows where choosing a row fades the other visible
 * rows, slides and fades the carousel, then hands control to that row's one-dimensional child
 * fragment. The transition is two delayed runnables on the carousel's handler: the first fires
 * once the 100 ms fade ends, and the second fires after the 250 ms slide and calls load1DCarousel.
 * m1dTransitionActive and each runnable's posted flag are the shared state. cancel1dTransition
 * clears them and restores the carousel's position, alpha and enabled state; it runs on show, on
 * left or back during a transition, and before every child load.
 */
package com.amazon.bueller.launcher.ui.carousel.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.bueller.launcher.R;
import com.amazon.bueller.launcher.ui.carousel.CarouselView;
import com.amazon.bueller.launcher.ui.carousel.adapter.CarouselAdapter1D;
import com.amazon.bueller.launcher.ui.carousel.adapter.CarouselAdapter2D;
import com.amazon.bueller.launcher.ui.carousel.view.CarouselRow2D;
import com.amazon.bueller.launcher.ui.list.RegionOfInterest;
import com.amazon.bueller.launcher.util.DefaultInterpolator;
import com.amazon.device.launcher.MenuState;

public abstract class CarouselFragment2D extends CarouselFragment {
    /**
     * Set by the first start1dTransition and cleared only by cancel1dTransition, so a second start
     * is ignored and left or back cancel the transition instead of reaching the base class.
     */
    private boolean m1dTransitionActive;
    private static final int ONE_D_TRANSITION_INITIAL_FADE_OUT_DURATION = 100;
    /**
     * Added to the carousel's current X translation, so the slide is relative to wherever the
     * carousel already sits.
     */
    private static final int ONE_D_TRANSITION_SELECTED_ROW_X_TRANS = -49;
    private static final int ONE_D_TRANSITION_SELECTED_ROW_ANIM_DURATION = 250;
    protected CarouselAdapter2D mCarouselAdapter = new CarouselAdapter2D();

    private StartSelectedRow1dTransition mStartSelectedRow1dTransition = new StartSelectedRow1dTransition();
    private FinishSelectedRow1dTransition mFinishSelectedRow1dTransition = new FinishSelectedRow1dTransition();

    public CarouselFragment2D() {
        super(R.layout.carousel_2d_list, R.id.carousel_2d_id, R.dimen.carousel_list_x_pos);
    }

    /**
     * Runnable that tracks whether it is queued on the carousel's handler, so post ignores a
     * repeat while pending and cancel removes only a queued instance; subclasses call super.run()
     * first to clear the flag so they can be posted again.
     */
    private class TrackedRunnable implements Runnable {
        private boolean mIsPosted;

        public void run() {
            mIsPosted = false;
        }

        public void post(int delay) {
            if (!mIsPosted) {
                getCarousel().getHandler().postDelayed(this, delay);
                mIsPosted = true;
            }
        }

        public void cancel() {
            if (mIsPosted) {
                getCarousel().getHandler().removeCallbacks(this);
                mIsPosted = false;
            }
        }
    }

    /**
     * Slides the carousel towards the selected row while fading it out, then schedules the finish step
     */
    private class StartSelectedRow1dTransition extends TrackedRunnable {
        public void run() {
            super.run();
            CarouselView<?> carousel = getCarousel();

            // Move carousel so it remains visually stable
            float xPosCurrent = carousel.getTranslationX();
            // The target Y centers the selected item: half the carousel height, minus half the
            // item size, minus the item's own Y offset; for example height 720, item 200 and
            // offset 100 give 360 - 100 - 100 = 160.
            float ySize = carousel.getItemSize(carousel.getSelectedItemPosition());
            float yPosCurrent = carousel.getChildView(carousel.getSelectedItemPosition()).getTranslationY();
            float yPos = carousel.getHeight() / 2.0f - ySize / 2.0f - yPosCurrent;
            // Posting the finish step with the same 250 ms delay as this animation makes it fire
            // once the slide and fade are done.
            carousel.animate().translationX(xPosCurrent + ONE_D_TRANSITION_SELECTED_ROW_X_TRANS).translationY(yPos)
                    .alpha(0.0f).setDuration(ONE_D_TRANSITION_SELECTED_ROW_ANIM_DURATION)
                            .setInterpolator(DefaultInterpolator.getInstance());

            // Kick off finalization
            mFinishSelectedRow1dTransition.post(ONE_D_TRANSITION_SELECTED_ROW_ANIM_DURATION);
        }
    }

    /**
     * Cancels the carousel 2D transition and loads the 1D fragment of the selected row
     */
    private class FinishSelectedRow1dTransition extends TrackedRunnable {
        public void run() {
            super.run();
            CarouselView<?> carousel = getCarousel();
            // The row is read from the selection at fire time; true makes load1DCarousel switch
            // the visible fragment.
            CarouselRow2D row = ((CarouselAdapter2D) carousel.getAdapter()).getItem(carousel.getSelectedItemPosition());
            load1DCarousel(row, true);
        }
    }

    @Override
    protected void onSavedInstanceState(Bundle outState) {
        super.onSavedInstanceState(outState);
        CarouselAdapter2D adapter = (CarouselAdapter2D) getCarousel().getAdapter();
        CarouselRow2D row = adapter.getItem(getCarousel().getSelectedItemPosition());
        // The tombstone data is cast to String; on restore it is compared with the row found at
        // the saved index.
        outState.putString(SAVE_SELECTION_ITEM_ID, (String) row.getTombstoneData());
    }

    @Override
    protected void onRestoredInstanceState(Bundle savedInstanceState) {
        super.onRestoredInstanceState(savedInstanceState);
        CarouselAdapter2D adapter = (CarouselAdapter2D) getCarousel().getAdapter();
        int numRows = adapter.getCount();

        // Falls back to INVALID_POSITION when no index was saved.
        int selectedIndex = savedInstanceState.getInt(SAVE_SELECTION_ITEM_INDEX, AdapterView.INVALID_POSITION);

        // Sanity check
        if (selectedIndex > numRows - 1) {
            Log.w(TAG, "onRestoredInstanceState: unexpected index: " + selectedIndex);
        }
        else {
            CarouselRow2D row = adapter.getItem(selectedIndex);
            if (row == null || row.getTombstoneData() == null) {
                Log.w(TAG, "onRestoredInstanceState: null carousel row");
            }
            else {
                // Sanity check
                String rowTitle = savedInstanceState.getString(SAVE_SELECTION_ITEM_ID);
                // The child is reopened only when the saved title equals the tombstone data of the
                // row now at that index, so a reordered list does not open the wrong row.
                if (rowTitle == null || !rowTitle.equals(row.getTombstoneData())) {
                    Log.i(TAG, "restoreUiState: row selection name mismatch");
                }
                else {
                    getCarousel().setSelection(selectedIndex);
                    // false attaches the nested data to the child without changing the menu state
                    // or the visible fragment.
                    load1DCarousel(row, false);
                }
            }
        }
    }

    public void setListSelection(int position) {
        getCarousel().setSelection(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getCarousel().setAdapter(mCarouselAdapter);
    }

    @Override
    public void onFragmentShow() {
        // Cancelling first returns the carousel to its resting position and full alpha even if a
        // transition was left half done.
        cancel1dTransition();
        mCarouselAdapter.showAllRows();
        super.onFragmentShow();
    }

    @Override
    public void onFragmentEntered() {
        super.onFragmentEntered();
        // Revert the child fragment associated with the current row back to position 0 to avoid returning to an
        // older selection.
        if ((getLauncherMenuActivity() != null) && (getCarousel() != null) && (getCarousel().getAdapter() != null)) {
            CarouselRow2D row = ((CarouselAdapter2D) getCarousel().getAdapter()).getItem(getCarousel()
                    .getSelectedItemPosition());

            if (row != null) {
                String fragment1DId = row.getFragment1DId();
                CarouselFragment carouselFragment = (CarouselFragment) getLauncherMenuActivity().findFragment(
                        fragment1DId);
                if (carouselFragment != null && carouselFragment.getCarousel() != null) {
                    // Resetting the child's selection to 0 makes the next entry into that row
                    // start at its first item.
                    carouselFragment.getCarousel().setSelection(0);
                }
            }
        }
    }

    @Override
    public void onFragmentHide() {
        mCarouselAdapter.hideAllRows();
        super.onFragmentHide();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        // The default case sits between left/back and enter, so left or back reach the base class
        // only when no transition is active, while enter and center keep their own break.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                start1dTransition();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_BACK:
                if (m1dTransitionActive) {
                    cancel1dTransition();
                    break;
                }
                // Fall-through

            default:
                consumed = super.handleKeyDown(keyCode, event);
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // A held enter or center key does not retrigger the transition; right has no
                // repeat check but is blocked by the active flag.
                if (event.getRepeatCount() == 0) {
                    start1dTransition();
                }
                break;
        }

        return consumed;
    }

    private void start1dTransition() {
        if (!m1dTransitionActive) {
            m1dTransitionActive = true;
            CarouselView<?> carousel = getCarousel();
            // The carousel is disabled during the transition so its selection stays on the row
            // being opened.
            carousel.setExternalAnimation(true);
            getView().playSoundEffect(SoundEffectConstants.CLICK);
            carousel.setEnabled(false);
            RegionOfInterest roi = carousel.getRegionOfInterest();
            // The region runs from first inclusive to second exclusive; every child in it except
            // the selected one fades out.
            for (int i = roi.first; i < roi.second; i++) {
                View child = carousel.getChildView(i);
                if (i != carousel.getSelectedItemPosition()) {
                    child.animate().alpha(0.0f).setDuration(ONE_D_TRANSITION_INITIAL_FADE_OUT_DURATION)
                            .setInterpolator(DefaultInterpolator.getInstance());
                }
            }
            // The slide step is scheduled for when the 100 ms fade of the other rows ends.
            mStartSelectedRow1dTransition.post(ONE_D_TRANSITION_INITIAL_FADE_OUT_DURATION);
        }
    }

    private void cancel1dTransition() {
        CarouselView<?> carousel = getCarousel();
        m1dTransitionActive = false;
        // The reset covers every child in the region of interest, null-checking each, since a
        // transition may have faded any of them.
        carousel.setExternalAnimation(false);
        RegionOfInterest roi = carousel.getRegionOfInterest();
        for (int i = roi.first; i < roi.second; i++) {
            View child = carousel.getChildView(i);
            if (child != null) {
                child.animate().cancel();
                child.setTranslationX(0.0f);
                child.setAlpha(1.0f);
            }
        }

        // Reset the carousel
        carousel.animate().cancel();
        // Resting X is the same carousel_list_x_pos dimension the constructor passes to the base
        // class, so a cancel returns to the layout position.
        carousel.setTranslationX(getResources().getDimension(R.dimen.carousel_list_x_pos));
        carousel.setTranslationY(0.0f);
        carousel.setAlpha(1.0f);
        carousel.resetScroll();
        // Removing both queued steps keeps a pending one from restarting the animation or loading
        // a child after the reset.
        mStartSelectedRow1dTransition.cancel();
        mFinishSelectedRow1dTransition.cancel();
        carousel.setEnabled(true);
    }

    private void load1DCarousel(CarouselRow2D row, boolean switchFrag) {
        // Go back to the previous state
        cancel1dTransition();

        if (row == null) {
            Log.e(TAG, "load1DCarousel: null row");
        }
        else {
            final String title = (String) row.getTombstoneData();
            CarouselAdapter1D adapter = row.getAdapter();
            adapter.setEnableDimming(true);
            final String fragment1DId = row.getFragment1DId();
            CarouselFragment1D childCarousel = (CarouselFragment1D) getLauncherMenuActivity()
                    .findFragment(fragment1DId);

            // If there is no carousel associated with this row, the last visible position will be the end of the list.
            int lastVisiblePos = Integer.MAX_VALUE;
            if (row.getCarousel() != null) {
                lastVisiblePos = row.getCarousel().getLastVisiblePosition();
            }
            CarouselFragment1D.NestedData nestedData = new CarouselFragment1D.NestedData(getFragmentId(), adapter,
                    title, lastVisiblePos);
            // The child receives this fragment and the selected row index along with the row's
            // adapter, title and last visible position.
            childCarousel.attachNestedData(nestedData, this, getCarousel().getSelectedItemPosition());

            if (switchFrag) {
                // The menu state changes before the switch, and the new fragment is then told it
                // is in the foreground.
                getLauncherMenuActivity().changeMenuState(MenuState.HIDDEN_WAS_MINIMIZED);
                getLauncherMenuActivity().switchFragment(fragment1DId);
                // Notify the newly visible fragment that it is now in the foreground
                getLauncherMenuActivity().findFragment(fragment1DId).onFragmentEntered();
            }
        }
    }

    @Override
    public void requestFocus() {
        super.requestFocus();
        // Re-enable the carousel in case it was disabled during a transition
        if (getCarousel() != null) {
            // Re-enabled here because start1dTransition disables the carousel and only
            // cancel1dTransition turns it back on.
            getCarousel().setEnabled(true);
        }
    }
}
