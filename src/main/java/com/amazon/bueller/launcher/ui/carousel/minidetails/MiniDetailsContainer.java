/*
 * Holds two copies of one mini-details layout as children, addressed by position modulo 2, so
 * neighbouring positions alternate between the two views. The alpha and layer type set for each
 * slot are stored as well as applied. Values set before the children exist, or while they inflate
 * in the background, take effect when addViewsToContainer adds them, and layer types are reapplied
 * on attach. Key presses go to the child whose alpha is exactly 1.
 */
package com.amazon.bueller.launcher.ui.carousel.minidetails;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.bueller.launcher.ui.view.FrameLayoutLTR;

public class MiniDetailsContainer extends FrameLayoutLTR {
    /**
     * A child whose alpha falls below this threshold is marked as not drawing.
     */
    private static final float MIN_ALPHA = 0.003921569f;

    /**
     * One entry per child slot; they keep the last requested values whether or not the child
     * exists yet.
     */
    private final float[] mViewAlpha = new float[]{0f, 0f};
    private final int[] mViewLayerType = new int[]{View.LAYER_TYPE_NONE, View.LAYER_TYPE_NONE};
    private final InflateTask mInflateTask = new InflateTask();
    private boolean mAttachedToWindow = false;

    public MiniDetailsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MiniDetailsContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;

        for (int i = 0; i < getChildCount(); i++){
            final View view = getChildAt(i);
            // Reapplies stored layer types so hardware layers get built now that the view is
            // attached.
            setViewLayerTypeImpl(view, mViewLayerType[i]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachedToWindow = false;
    }

    void setLayoutId(int resId, boolean inflateInBackground) {
        if (inflateInBackground) {
            // mInflateTask is a single AsyncTask, and an AsyncTask can be executed only once, so
            // only one background inflation can run on it.
            mInflateTask.execute(resId);
        } else {
            mInflateTask.inflateViews(resId);
            mInflateTask.addViewsToContainer();
        }
    }

    public void setLayoutId(int resId) {
        setLayoutId(resId, false);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // When hidden, each child is made transparent and its layer dropped, and these values are
        // also stored for later re-adds.
        if (visibility != View.VISIBLE) {
            for(int i = 0; i < getChildCount(); i++){
                setViewAlpha(i, 0.0f);
                setViewLayerType(i, View.LAYER_TYPE_NONE);
            }
        }
    }

    public View getView(int position) {
        // Position 5 maps to child 1 and position 4 to child 0.
        return getChildAt(position % 2);
    }

    public float getViewAlpha(int position) {
        float alpha = 0f;

        if (position >= 0) {
            int pos = position % 2;
            View view = getChildAt(pos);
            // Before the children are added, this returns the stored alpha; negative positions
            // always give 0.
            alpha = view != null ? view.getAlpha() : mViewAlpha[pos];
        }

        return alpha;
    }

    public void setViewLayerType(int position, int layerType) {
        if (position >= 0) {
            int pos = position % 2;
            mViewLayerType[pos] = layerType;
            View view = getChildAt(pos);

            if (view != null) {
                setViewLayerTypeImpl(view, layerType);

            }
        }
    }

    public int getViewLayerType(int position) {
        int layerType = View.LAYER_TYPE_NONE;
        if (position >= 0) {
            int pos = position % 2;
            View view = getChildAt(pos);
            layerType = view != null ? view.getLayerType() : mViewLayerType[pos];
        }

        return layerType;
    }

    private void setViewLayerTypeImpl(View view, int layerType) {
        view.setLayerType(layerType, null);

        // Build the hardware layer right away when attached
        if (layerType == View.LAYER_TYPE_HARDWARE && mAttachedToWindow) {
            // buildLayer is only called while attached; otherwise onAttachedToWindow builds it
            // later.
            view.buildLayer();
        }
    }

    public void setViewAlpha(int position, float alpha) {
        if (position >= 0) {
            int pos = position % 2;
            mViewAlpha[pos] = alpha;

            View view = getChildAt(pos);
            if (view != null) {
                setViewAlphaImpl(view, alpha);
            }
        }
    }

    private static void setViewAlphaImpl(View view, float alpha) {
        view.setAlpha(alpha);
        // A transparent child skips its draw pass.
        view.setWillNotDraw(alpha < MIN_ALPHA);
    }

    /**
     * Delegates the key-down event to the fully visible child view.
     * If no child view handles it, DPAD down is still consumed here.
     */
    public boolean handleKeyDown(Context context, int keyCode, KeyEvent keyEvent, IMiniDetailsListener listener) {
        boolean consumed = false;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Only a child at exactly full alpha gets the key, so both children mid-fade receive
            // nothing; the first match wins.
            if (child.getAlpha() == 1) {
                final IMiniDetailsView view = (IMiniDetailsView) child;
                consumed = view.handleKeyDown(context, keyCode, keyEvent, listener);
                break;
            }
        }

        // For all of the keys that aren't trapped by the sub-views, check them here
        if (!consumed) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DPAD down is consumed even when no child handles it.
                    consumed = true;
                    break;
            }
        }

        return consumed;
    }

    private class InflateTask extends AsyncTask<Integer, Void, Void> {
        private final View[] mMiniDetails = new View[]{null, null};

        @Override
        protected Void doInBackground(Integer... params) {
            // Runs on the AsyncTask worker thread; onPostExecute then adds the views on the UI
            // thread.
            inflateViews(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            addViewsToContainer();
        }

        public void inflateViews(int layoutId) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i=0; i<mMiniDetails.length; i++) {
                // Passing the container as parent with attach false gives the view layout params
                // for this container without adding it yet.
                mMiniDetails[i] = inflater.inflate(layoutId, MiniDetailsContainer.this,
                        false);
                // Each new view starts invisible until addViewsToContainer applies the stored slot
                // alpha.
                mMiniDetails[i].setAlpha(0f);

                // Non-user builds require IMiniDetailsView children for key handling
                if (!Build.TYPE.equals("user") && !(mMiniDetails[i] instanceof IMiniDetailsView)) {
                    throw new AssertionError();
                }
            }
        }

        public void addViewsToContainer() {
            // Existing children are removed first so the container holds exactly the two new
            // views, at the indices the slot arrays use.
            removeAllViews();
            for (int i=0; i<mMiniDetails.length; i++) {
                final View view = mMiniDetails[i];
                addView(view);

                setViewAlphaImpl(view, mViewAlpha[i]);
                setViewLayerTypeImpl(view, mViewLayerType[i]);
            }
        }
    }
}
