package com.amazon.bueller.launcher.ui.carousel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.amazon.bueller.launcher.R;
import com.amazon.bueller.launcher.ui.carousel.CarouselView;
import com.amazon.bueller.launcher.ui.carousel.adapter.CarouselAdapter1D;
import com.amazon.bueller.launcher.ui.view.TombstoneView;

/**
 * This is the class for 2D data content in a 2D carousel.
 * It controls the carousel but presents as custom view that has tombstones integrated.
 * It integrates the tombstone data with the carousel data and the tombstone UI with the carousel UI
 * The carousel UI (and adapter) are both 1D carousel
 *
 */
public class CarouselRow2D {
    private final Context mContext;
    private Object mTombstoneData;
    private final CarouselAdapter1D<?> mAdapter;
    private final int mTombstoneId;
    private View mContainer = null;
    private CarouselView<?> mCarousel = null;
    private boolean mKeepViews = true;
    private TombstoneController mTombstoneController;
    private final String mFragment1DId;

    /**
     * Custom controller to set up a custom tombstone.
     * Users of this class can inherit this interface to
     * customize the look and data of the tombstone
     *
     */
    public interface TombstoneController {
        void setupTombstone(View containerView, View tombstoneView,
                            Object tombstoneData, CarouselView<?> carousel);

        void updateTombstone(View containerView, View tombstoneView,
                             Object tombstoneData, CarouselView<?> carousel);

        void setTombstoneDimming(View tombstoneView, float dimmedAmount);
    }

    /**
     * Constructor.
     * @param context of the owner
     * @param tombstoneData - data for tombstone to display
     * @param adapter - adapter used by the carousel view
     * @param tombstoneId - layout ID of the tombstone
     * @param tombstoneController - custom controller to set up tombstone
     * @param fragment1DId - fragment assigned ID
     */
    public CarouselRow2D(Context context, Object tombstoneData,
            CarouselAdapter1D<?> adapter, int tombstoneId, TombstoneController tombstoneController, String fragment1DId) {
        this(context, tombstoneData, adapter, tombstoneId, tombstoneController, fragment1DId, true);
    }

    /**
     * Constructor.
     * @param context of the owner
     * @param tombstoneData - data for tombstone to display
     * @param adapter - adapter used by the carousel view
     * @param tombstoneId - layout ID of the tombstone
     * @param tombstoneController - custom controller to set up tombstone
     */
    public CarouselRow2D(Context context, Object tombstoneData,
            CarouselAdapter1D<?> adapter, int tombstoneId, TombstoneController tombstoneController) {
        this(context, tombstoneData, adapter, tombstoneId, tombstoneController, null);
    }

    /**
     * Constructor.
     * @param context of the owner
     * @param tombstoneData - data for tombstone to display
     * @param adapter - adapter used by the carousel view
     * @param tombstoneId - layout ID of the tombstone
     * @param tombstoneController - custom controller to set up tombstone
     * @param fragment1DId - fragment assigned id
     * @param keepViews - boolean to decide whether to keep or clear views
     */
    public CarouselRow2D(Context context, Object tombstoneData,
            CarouselAdapter1D<?> adapter, int tombstoneId,
            TombstoneController tombstoneController, String fragment1DId, boolean keepViews) {
        mContext = context;
        mTombstoneData = tombstoneData;
        mAdapter = adapter;
        mTombstoneId = tombstoneId;
        mTombstoneController = tombstoneController;
        mFragment1DId = fragment1DId;
        mKeepViews = keepViews;
        if (mAdapter != null) {
            mAdapter.setEnableDimming(false);
        }
    }

    /**
     * Setter.
     * @param tombstoneData of the tombstone
     * sets the tombstone data
     */
    public void setTombstoneData(Object tombstoneData) {
        mTombstoneData = tombstoneData;
    }

    /**
     * Setter.
     * @param tombstoneController of the tombstone
     * sets the tombstone controller
     */
    public void setTombstoneController(TombstoneController tombstoneController) {
        mTombstoneController = tombstoneController;
    }

    /**
     * Create the view to be displayed in the carousel.
     * Create and setup necessary UI components.
     * Bind UI to data.
     * @param recycleView - recycle view
     * @param isShown - boolean to decide whether a row will be visible
     * @return view for the row
     */
    public View createView(View recycleView, boolean isShown) {
        if (recycleView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mContainer = inflater.inflate(R.layout.carousel_2d_row, null, false);
            ViewStub vs = (ViewStub) mContainer.findViewById(R.id.stub_import);
            vs.setLayoutResource(mTombstoneId);
            vs.inflate();
        } else {
            mContainer = recycleView;
        }
        mCarousel = (CarouselView<?>) mContainer.findViewById(R.id.paging_carousel_id);
        if (mCarousel instanceof PagingCarouselView) {
            ((PagingCarouselView) mCarousel).setNumBufferImages(0);
        }
        updateTombstone();
        mCarousel.setUnselectedItemScale(1.0f);
        mCarousel.setKeepViews(mKeepViews);
        mCarousel.setAdapter(mAdapter);

        if (isShown && !mCarousel.isShown()) {
            mCarousel.onShow();
        }

        return mContainer;
    }

    /**
     * Getter.
     * @return view of the row
     */
    public View getContainer() {
        return mContainer;
    }

    /**
     * Getter.
     * @return carousel of the row
     */
    public CarouselView<?> getCarousel() {
        return mCarousel;
    }

    /**
     * Getter.
     * @return adapter of the carousel/row
     */
    public CarouselAdapter1D<?> getAdapter() {
        return mAdapter;
    }

    /**
     * Getter.
     * @return tombstone data of the tombstone
     */
    public Object getTombstoneData() {
        return mTombstoneData;
    }

    /**
     * Force refresh all carousel images.
     */
    public void refreshImages() {
        refreshImages(false);
    }

    /**
     * Force refresh carousel images.
     * @param onlyIfHidden - whether to only load images that are hidden
     */
    public void refreshImages(boolean onlyIfHidden) {
        // Call refreshImages() on all children (forcing the image to be refreshed).
        for (int i = 0; i < mCarousel.getChildCount(); i++) {
            View view = mCarousel.getChildAt(i);
            if (view instanceof DecoratedCoverView) {
                DecoratedCoverView coverView = (DecoratedCoverView) view;
                coverView.refreshImages(onlyIfHidden);
            }
        }

        // Notify the carousel unless only hidden images were refreshed
        if (!onlyIfHidden) {
            mCarousel.notifyListChanged();
        }
    }

    /**
     * Setter to set dimming of the carousel/row.
     * @param amount - amount of dimming
     */
    public void setDimmedAmount(float amount) {
        if (mTombstoneController != null) {
            mTombstoneController.setTombstoneDimming(mContainer.findViewById(R.id.stub_view), amount);
        }
        for (int i = 0; i < mCarousel.getChildCount(); i++) {
            View view = mCarousel.getChildAt(i);
            if (view instanceof ICarouselItemView) {
                ICarouselItemView coverView = (ICarouselItemView) view;
                coverView.setDimmedAmount(amount);
            }
        }
    }

    /**
     * Setter to set select amount of the carousel/row.
     * @param selectAmount - select amount of the carousel/row
     */
    public void setSelectAmount(float selectAmount) {
        for (int i = 0; i < mCarousel.getChildCount(); i++) {
            View view = mCarousel.getChildAt(i);
            if (view instanceof ICarouselItemView) {
                ICarouselItemView coverView = (ICarouselItemView) view;
                coverView.setSelectAmount(selectAmount);
            }
        }
    }

    /**
     * Plays the tombstone's selected animation.
     */
    public void playSelectedAnimation() {
        View tombstone = mContainer.findViewById(R.id.stub_view);
        if (tombstone instanceof TombstoneView) {
            TombstoneView tombstoneView = (TombstoneView) tombstone;
            tombstoneView.setupAndPlayAnimation();
        }
    }

    /**
     * Sets up the tombstone.
     */
    public void updateTombstone() {
        if (mTombstoneController != null && mContainer != null) {
            // Uses custom tombstone controller to set up tombstone
            mTombstoneController.setupTombstone(mContainer, mContainer.findViewById(R.id.stub_view),
                    mTombstoneData, mCarousel);
        }
    }

    /**
     * This function updates the tombstone data.
     */
    public void refreshTombstone() {
        if (mTombstoneController != null && mContainer != null) {
            // Uses custom tombstone controller to update tombstone
            mTombstoneController.updateTombstone(mContainer, mContainer.findViewById(R.id.stub_view),
                    mTombstoneData, mCarousel);
        }
    }

    /**
     * Get the fragment1D Id.
     * @return fragment1D Id as a String
     */
    public String getFragment1DId() {
        return mFragment1DId;
    }
}
