package com.amazon.bueller.launcher.ui.carousel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.bueller.LauncherLibrarySettings;
import com.amazon.bueller.launcher.ui.carousel.adapter.CarouselAdapter;
import com.amazon.bueller.launcher.ui.list.CoverItemProvider;
import com.amazon.bueller.launcher.ui.list.OnCategoryChangeListener;
import com.amazon.bueller.launcher.ui.list.PagingView;
import com.amazon.bueller.launcher.ui.list.RegionOfInterest;
import com.amazon.bueller.launcher.ui.list.RegionOfInterestListener;
import com.amazon.bueller.launcher.util.ObjectCallback;
import com.amazon.bueller.sics.ImageManager;
import com.amazon.bueller.sics.SICSCachingPolicy;

/**
 * A more advanced Carousel which supports categories
 */
public class PagingCarouselView extends ImageCarouselView implements PagingView, RegionOfInterestListener, CoverLoadPolicy {

    private static final int LEFT_TO_RIGHT_LOAD_DELAY_MS = 100;
    private static final int POP_IN_DELAY_MS = 500;

    private enum PopIn {
        NONE,
        HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT,
        IMMEDIATE,
    }

    private SICSCachingPolicy mSics;

    private int mBufferImages = -1;

    private boolean mEnableSics = true;

    protected OnCategoryChangeListener mCategoryChangeListener = null;

    private boolean mAllImagesLoaded = false;

    private final Handler mHandler = new Handler();

    /**
     * Should the view show a loading tile for a cover whose image isn't loaded yet?
     */
    private boolean mShowLoadingTiles = LauncherLibrarySettings.getInstance().getShowLoadingTiles();

    /**
     * Should the view load covers from left to right?
     */
    private boolean mLoadLeftToRight = LauncherLibrarySettings.getInstance().getLoadLeftToRight();

    private final SpillRunnable mSpillRunnable = new SpillRunnable();
    private final WaitForPopInRunnable mWaitForPopInRunnable = new WaitForPopInRunnable();

    /**
     * Highest adapter index whose image may be shown when loading left to right
     */
    private int mLeftToRightLoadIndex = 0;

    /**
     * How covers are revealed after the load index has been reset.
     */
    private PopIn mPopIn = PopIn.NONE;

    /**
     * Number of consecutive loaded covers, counted from the start of the region of interest,
     * after which the covers pop in
     */
    private int mMinimumConsecutiveImages = Integer.MAX_VALUE;

    public PagingCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        addRegionOfInterestListener(this);
    }

    public PagingCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Enable or disable SICS
     */
    public void setSicsEnabled(boolean enable) {
        mEnableSics = enable;
        if (mSics != null) {
            if (enable) {
                mSics.enable();
            }
            else {
                mSics.disable();
            }
        }
    }

    /**
     * Once the RegionOfInterest changes the load index is moved up
     * to at least the first item of the region
     */
    @Override
    public void onRegionOfInterestChanged(int first, int last) {
        increaseLeftToRightLoadIndex(first);
    }

    private void invalidateAll() {
        final RegionOfInterest regionOfInterest = getRegionOfInterest();
        invalidateChildrenInRange(regionOfInterest.first, regionOfInterest.second);
    }

    private void invalidateChildrenInRange(int first, int last) {
        invalidate();
        final RegionOfInterest regionOfInterest = getRegionOfInterest();
        first = Math.max(regionOfInterest.first, first);
        last = Math.min(regionOfInterest.second, last);
        for (int i = first; i < last; ++i) {
            final View childView = getChildView(i);
            if (childView != null) {
                childView.invalidate();
            }
        }
    }

    /**
     * Edit whether or not loading tiles are shown for covers without a loaded image.
     */
    public void setShowLoadingTiles(boolean value) {
        mShowLoadingTiles = value;
        invalidateAll();
    }

    /**
     * Edit whether or not images should be loaded left to right
     */
    public void setLoadLeftToRight(boolean value) {
        mLoadLeftToRight = value;
        invalidateAll();
    }

    /**
     * Getter for setShowLoadingTiles
     */
    @Override
    public boolean getShowLoadingTiles() {
        return mShowLoadingTiles;
    }

    /**
     * Getter for setLoadLeftToRight
     */
    @Override
    public boolean getLoadLeftToRight() {
        return mLoadLeftToRight;
    }

    /**
     * Can the given position show its image?
     *
     * @return boolean shows whether or not the given tile should show its image
     */
    @Override
    public boolean canShowImage(int adapterPosition) {
        if (!mLoadLeftToRight) {
            return true;
        }
        else if (mPopIn == PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT) {
            return false;
        }
        return adapterPosition <= getLeftToRightLoadIndex();
    }

    private void resetLeftToRightState(PopIn popIn) {
        setLeftToRightLoadIndex(0);
        mPopIn = popIn;
        mWaitForPopInRunnable.disable();
        // A spill still pending from the previous data would raise the index again.
        mHandler.removeCallbacks(mSpillRunnable);
        mSpillRunnable.mIsPending = false;
    }

    private int getLeftToRightLoadIndex() {
        return mLeftToRightLoadIndex;
    }

    /**
     * Set the load index, if it changes invalidate the right spots.
     */
    private void setLeftToRightLoadIndex(int leftToRightLoadIndex) {
        if (mLeftToRightLoadIndex != leftToRightLoadIndex) {
            final int oldValue = mLeftToRightLoadIndex;
            mLeftToRightLoadIndex = leftToRightLoadIndex;

            // only invalidate the currently active ROI
            final RegionOfInterest regionOfInterest = getRegionOfInterest();
            if (leftToRightLoadIndex > oldValue) {
                invalidateChildrenInRange(oldValue + 1, leftToRightLoadIndex + 1);
            }
            else {
                invalidateChildrenInRange(leftToRightLoadIndex + 1, oldValue + 1);
            }
        }
    }

    private void increaseLeftToRightLoadIndex(int newIndex) {
        setLeftToRightLoadIndex(Math.max(newIndex, getLeftToRightLoadIndex()));
    }

    /**
     * Get number consecutive items where the image is loaded.
     *
     * Initializes at a value of 0 and caps out at roi.second- roi.first
     */
    private int getConsecutiveImagesLoaded(RegionOfInterest roi) {
        for (int i = roi.first; i < roi.second; ++i) {
            final View view = getChildView(i);
            if (view instanceof DecoratedCoverView) {
                if (!((DecoratedCoverView) view).isImageLoaded()) {
                    return i - roi.first;
                }
            }
        }
        return roi.second - roi.first;
    }

    public boolean getAllImagesLoaded() {
        return mAllImagesLoaded;
    }

    /**
     * Advances the left to right load index past covers whose images are loaded,
     * and pops the covers in once enough are loaded or the wait has timed out
     */
    public void updateLeftToRightLoadIndex() {
        final RegionOfInterest roi = getRegionOfInterest();
        int index;
        boolean updateFullIndex = false;

        if (mPopIn == PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT) {
            final int numImagesLoaded = getConsecutiveImagesLoaded(roi);
            updateFullIndex = numImagesLoaded == roi.second - roi.first
                    || numImagesLoaded >= mMinimumConsecutiveImages;
            if (!updateFullIndex) {
                if (mWaitForPopInRunnable.getStatus() == PopInRunnableStatus.INACTIVE) {
                    mWaitForPopInRunnable.post();
                    return;
                }
                // if we're still waiting, let the page stay hidden
                else if (mWaitForPopInRunnable.getStatus() == PopInRunnableStatus.PENDING) {
                    return;
                }
            }
        }
        else if (mPopIn == PopIn.IMMEDIATE) {
            updateFullIndex = true;
        }

        mPopIn = PopIn.NONE;
        mWaitForPopInRunnable.disable();

        index = roi.first;

        // Only update one-by-one if:
        // - We are not popping in
        // - We are not long-scrolling
        final boolean onlyUpdateOne = !updateFullIndex && !isLongScrolling();

        // Jump the final value to the last index plus one
        // - Clamp so we don't exceed the screen size
        // - Defaults back to roi.second when doing a full index update
        final int finalValue;
        if (onlyUpdateOne) {
            finalValue = Math.min(getLeftToRightLoadIndex() + 1, roi.second);
        }
        else {
            finalValue = roi.second;
        }

        for (; index < finalValue; index++) {
            final View child = getChildView(index);
            if (child instanceof DecoratedCoverView && !((DecoratedCoverView) child).isImageLoaded()) {
                break;
            }
        }
        final int propogatedIndex = Math.max(getLeftToRightLoadIndex(), index);
        if (getLeftToRightLoadIndex() != propogatedIndex) {
            if (onlyUpdateOne) {
                if (!mSpillRunnable.isPending()) {
                    mSpillRunnable.setIndex(propogatedIndex);
                    mHandler.postDelayed(mSpillRunnable, LEFT_TO_RIGHT_LOAD_DELAY_MS);
                }
            }
            else {
                increaseLeftToRightLoadIndex(propogatedIndex);
            }
        }

        // pop in effect, disable animation on images that should be visible
        if (updateFullIndex) {
            invalidateChildrenInRange(roi.first, roi.first + 1);
            for (int i = roi.first; i < roi.second; i++) {
                final View child = getChildView(i);
                if (child instanceof DecoratedCoverView) {
                    final DecoratedCoverView cover = ((DecoratedCoverView) child);
                    cover.disableFadeInAnim();
                }
            }
        }
    }

    private class SpillRunnable implements Runnable {
        private int mIndex;
        private boolean mIsPending = false;

        public SpillRunnable() {
        }

        public void setIndex(int index) {
            mIndex = index;
            mIsPending = true;
        }

        public boolean isPending() {
            return mIsPending;
        }

        @Override
        public void run() {
            increaseLeftToRightLoadIndex(mIndex);
            mIsPending = false;
        }
    }

    private enum PopInRunnableStatus {
        INACTIVE,
        PENDING,
        FINISHED;
    }

    /**
     * Allow covers to pop in once this many consecutive covers are loaded
     */
    public void setMinimumConsecutiveImages(int length) {
        mMinimumConsecutiveImages = length;
    }

    /**
     * Invalidates the region of interest once the pop-in delay has passed
     */
    private class WaitForPopInRunnable implements Runnable {
        private PopInRunnableStatus mStatus = PopInRunnableStatus.INACTIVE;

        public PopInRunnableStatus getStatus() {
            return mStatus;
        }

        public void post() {
            disable();
            mHandler.postDelayed(this, POP_IN_DELAY_MS);
            mStatus = PopInRunnableStatus.PENDING;
        }

        public void disable() {
            mHandler.removeCallbacks(this);
            mStatus = PopInRunnableStatus.INACTIVE;
        }

        @Override
        public void run() {
            invalidateAll();
            mStatus = PopInRunnableStatus.FINISHED;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateLeftToRightLoadIndex();
    }

    /**
     * Don't pop in initial image load
     */
    @Override
    public void setAdapter(CarouselAdapter adapter) {
        // display loading tiles
        resetLeftToRightState(PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT);
        mAllImagesLoaded = false;
        super.setAdapter(adapter);
    }

    /**
     * Pop covers in immediately when the adapter data changes
     */
    @Override
    protected void onAdapterChanged() {
        resetLeftToRightState(PopIn.IMMEDIATE);
        mAllImagesLoaded = false;
        super.onAdapterChanged();
    }

    @Override
    public void setImageManager(ImageManager imageManager) {
        if (imageManager != mImageManager) {
            super.setImageManager(imageManager);
            if (mSics != null) {
                mSics.release();
            }
            mSics = new SICSCachingPolicy(mImageManager, this);
            if (mBufferImages >= 0) {
                mSics.setNumBufferImages(mBufferImages);
            }
            setSicsEnabled(mEnableSics);
        }
    }

    @Override
    public void setOnCategoryChangeListener(OnCategoryChangeListener categoryChangeListener) {
        this.mCategoryChangeListener = categoryChangeListener;
    }

    @Override
    public OnCategoryChangeListener getOnCategoryChangeListener() {
        return mCategoryChangeListener;
    }

    @Override
    public void refreshImages() {
        for (int i = 0; i < getChildCount(); ++i) {
            final View view = getChildAt(i);
            if (view instanceof DecoratedCoverView) {
                final DecoratedCoverView decoratedCoverView = (DecoratedCoverView) view;
                decoratedCoverView.refreshImages();
            }
        }
        requestUpdate();
    }

    /**
     * Ensures that sics is also enabled
     */
    @Override
    public void loadImages() {
        super.loadImages();
        setSicsEnabled(true);
    }

    @Override
    public void onShow() {
        super.onShow();
        setSicsEnabled(true);
        resetLeftToRightState(PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT);
    }

    @Override
    public void onHide() {
        super.onHide();
        setSicsEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        final View v = getSelectedView();
        if (v != null && this.isEnabled()) {
            result = v.onKeyDown(keyCode, event);
        }

        return result || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        final View v = getSelectedView();
        if (v != null && this.isEnabled()) {
            result = v.onKeyUp(keyCode, event);
        }

        return result || super.onKeyUp(keyCode, event);
    }

    @Override
    public void pushAdapter(final CarouselAdapter carouselAdapter) {
        if (mCategoryChangeListener != null) {
            final CoverItemProvider selectedItem = (CoverItemProvider) getSelectedItem();
            if (selectedItem != null) {
                String title = selectedItem.getTitle();
                mCategoryChangeListener.onCategoryChanged(pushTitle(title));
            }
        }
        mAllImagesLoaded = false;
        setMinimumConsecutiveImages(DecoratedCoverView.getDefaultStackSize());
        resetLeftToRightState(PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT);
        super.pushAdapter(carouselAdapter);
    }

    @Override
    public CarouselAdapter popAdapter() {
        if (mCategoryChangeListener != null) {
            mCategoryChangeListener.onCategoryChanged(popTitle());
        }
        mAllImagesLoaded = false;
        setMinimumConsecutiveImages(Integer.MAX_VALUE);
        resetLeftToRightState(PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT);
        return super.popAdapter();
    }

    /**
     * Configure the value of the number of images to buffer.
     */
    public void setNumBufferImages(int numBufferImages) {
        mBufferImages = numBufferImages;
        if (mSics != null && mBufferImages >= 0) {
            mSics.setNumBufferImages(mBufferImages);
        }
    }

    @Override
    protected void restoreStack(int[] stack) {
        final ObjectCallback<Void> restoreStackCallback = new ObjectCallback<Void>() {
            private final int[] mStack = stack;
            private int mIndex = 0;

            @Override
            public void onCallback(Void object) {
                if (mIndex < mStack.length) {
                    setSelection(mStack[mIndex]);
                    if (mIndex != mStack.length - 1) {
                        PagingCarouselView.this.getAdapter().onCarouselItemClicked(PagingCarouselView.this, getSelectedView(), getSelectedItemPosition());

                    } else {
                        return;
                    }

                    ++mIndex;

                    PagingCarouselView.this.getAdapter().setOnStackDataLoadedCallback(this);
                }
            }
        };

        getAdapter().setOnStackDataLoadedCallback(restoreStackCallback);
    }
}
