package com.amazon.bueller.launcher.ui.carousel.decorations;

import android.amazon.res.AmazonInternalHelper;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.amazon.bueller.launcher.R;
import com.amazon.bueller.launcher.ui.animation.Animation;
import com.amazon.bueller.launcher.ui.animation.Arrive;
import com.amazon.bueller.launcher.ui.carousel.ViewDecoration;
import com.amazon.bueller.launcher.util.FinitePool;
import com.amazon.bueller.launcher.util.Utils;

import java.util.regex.Pattern;

/**
 * BannerDecoration is an implementation of ViewDecoration which renders
 * a configurable title and subtitle text on top of a background image.
 *
 */
public class BannerDecoration extends ViewDecoration {

    /**
     * The pool size refers to number of BannerDecorations we create
     * in the pool.
     */
    private static final int BANNER_DECORATION_POOL_SIZE = 10;
    /**
     * The width and height of the play button icon bitmap.
     */
    public static final int BANNER_ICON_WIDTH_PX = 62;
    public static final int BANNER_ICON_HEIGHT_PX = 62;
    /**
     * Durations are in seconds.
     */
    private static final float SUBTITLE_FADE_DURATION_S = 0.25f;
    private static final float TITLE_MOVE_DURATION_S = 0.25f;
    /**
     * Pixel gap between subtitle lines. It is not scaled with the row.
     */
    private static final float sSubtitleTextLeading = 12F;
    private static FinitePool<BannerDecoration> sPool;
    private static Bitmap sDefaultPlayButton;
    private static NinePatchDrawable sNinePatchDrawable;
    private static Paint sPlayButtonPaint;
    private static float sBannerHeightDefault = -1F;
    private static float sLeftPadding = 0;
    private static float sTopPaddingDefault = 0;
    private static int sTitleShadowColor;
    private static float sTitleShadowSize;
    private static float sSubtitleShadowSize;
    private static int sTitleColor;
    private static int sHighlightedTitleColor;
    private static float sTitleDefaultHeight = 0;
    private static float sSubtitleDefaultHeight = 0;
    private static float sFocusedHomeRowHeight = 0;
    private static float sTitleTextBottomPositionPaddingDefault = 0;
    private static float sTextPaddingDefault = 0;
    /**
     * Scratch rect shared by all instances for text measurement.
     */
    private static Rect sComputeTextBoundsRect = new Rect();
    private final Context mContext;
    private final CachedEllipsizedText mTitleCachedEllipsizedText;
    private final CachedEllipsizedText mSubtitleCachedEllipsizedText;
    private final Rect mBannerBounds;
    private float mBannerHeight = -1F;
    private float mTopPadding = 0;
    private float mSubtitleCharacterHeight = 0;
    private float mTitlePosition = 0;
    private float mSubtitlePosition = 0;
    private float mTitleBottomPosition = 0;
    private float mTitleCenteredPosition = 0;
    private float mSubtitleCenteredPosition = 0;
    private float mDetailsTitlePosition = 0;
    private float mDetailsSubtitlePosition = 0;
    private String mTitleText = null;
    private String mSubtitleText = null;
    private boolean mShowIcon = false;
    private boolean mShowIconAnimation = false;
    private boolean mUseDetailsLayout = false;
    private boolean mFadeOutSelected = false;
    private float mTextRightPadding = 0;
    private float mSelectAmount = 0;
    private TextPaint mTitleTextPaint;
    private TextPaint mSubtitleTextPaint;
    private AnimationState mAnimationState = AnimationState.SUBTITLE_SHOWN;
    private Animation mTitleMoveAnimation = null;
    private Animation mSubtitleFadeAnimation = null;
    private float mTitleEndPosition;
    /**
     * -1 means the title has not been placed yet. draw() picks a starting position when it sees
     * this.
     */
    private float mTitleCurrentPosition = -1;
    private float mPreviousTextScale = 1F;
    private Pattern mNewLinePattern;
    private Bitmap mCustomButton;
    private AnimationDrawable mIconAnimationDrawable;
    /**
     * Set by a fade request or a new title target, and consumed once by draw().
     */
    private boolean mInitializeSubtitleAnimations;

    /**
     * Acquires a pooled or new BannerDecoration instance.
     */
    public static BannerDecoration acquire(final Context applicationContext) {
        // Pooled instances skip the constructor, so resources dropped by
        // freeBitmapsAndDrawables() are reloaded here.
        ensureBitmapsAndDrawables(applicationContext);
        return getPool(applicationContext).acquire();
    }

    /**
     * The pool is created lazily from the first caller's context, and later contexts are ignored.
     * Creation has no synchronization.
     */
    private static FinitePool<BannerDecoration> getPool(final Context applicationContext) {
        if (sPool == null) {
            sPool = new FinitePool<BannerDecoration>(BANNER_DECORATION_POOL_SIZE,
                    new FinitePool.Factory<BannerDecoration>() {
                        @Override
                        public BannerDecoration create() {
                            // Pooled instances hold the application context, so they never keep an
                            // activity alive.
                            return new BannerDecoration(applicationContext.getApplicationContext());
                        }
                    });
        }
        return sPool;
    }

    /**
     * BannerDecoration is not intended to be instantiated directly.
     * Use {@link #acquire(Context)} to allocate instances of this class.
     */
    @Deprecated
    public BannerDecoration(final Context context) {
        // Order matters. ensureBitmapsAndDrawables loads the static colors, shadow sizes and
        // dimensions that createTextPaints and setTextScaleAndPosition read.
        // setTextScaleAndPosition also needs sDefaultPlayButton to be loaded.
        mContext = context;
        ensureBitmapsAndDrawables(context);
        createTextPaints();
        mTitleCachedEllipsizedText = new CachedEllipsizedText();
        mSubtitleCachedEllipsizedText = new CachedEllipsizedText();
        mBannerBounds = new Rect();
        // Layout starts at scale 1. The first draw with differently sized bounds recomputes it.
        setTextScaleAndPosition(1F);
    }

    /**
     * Sets banner texts and show icon state.
     *
     * @param showIcon if true, renders play icon before first text ellipsized item.
     * @see #draw(Canvas, Rect)
     */
    public void setupBanner(final String title, final String subtitle, final boolean showIcon) {
        setupBanner(title, subtitle, showIcon, false);
    }

    /**
     * Sets banner texts and show icon state.
     *
     * @param showIcon if true, renders play icon before first text ellipsized item.
     * @see #draw(Canvas, Rect)
     */
    public void setupBanner(final String title, final String subtitle, final boolean showIcon,
                            final boolean useDetailsLayout) {
        mTitleText = title;
        mSubtitleText = subtitle;
        // mCustomButton is not touched here, so a custom icon from an earlier call stays until
        // release().
        mShowIcon = showIcon;
        mUseDetailsLayout = useDetailsLayout;
        stopAnimatingIcon();
    }

    /**
     * Sets banner texts, show icon state, and the icon resource id.
     *
     * @param showIcon if true, renders icon before first text ellipsized item.
     * @param iconResourceId The resource id that defines the bitmap drawable
     * @see #draw(Canvas, Rect)
     */
    public void setupBanner(final String title, final String subtitle, final boolean showIcon,
                            final boolean useDetailsLayout, int iconResourceId) {
        mTitleText = title;
        mSubtitleText = subtitle;
        mShowIcon = showIcon;
        mUseDetailsLayout = useDetailsLayout;
        // The decode happens before the check, so on failure the texts and flags are already
        // updated. mCustomButton is left null, which makes getButton() fall back to the default
        // play button.
        mCustomButton = BitmapFactory.decodeResource(mContext.getResources(), iconResourceId);
        stopAnimatingIcon();
        if (mCustomButton == null) {
            throw new IllegalArgumentException(
                    "setupBanner: Failed to decode resource " + iconResourceId + " for the icon");
        }
    }

    /**
     * Stop playing the animation for
     * the icon, if there is one.
     */
    public void stopAnimatingIcon() {
        mShowIconAnimation = false;
        if (mIconAnimationDrawable != null) {
            mIconAnimationDrawable.setCallback(null);
            mIconAnimationDrawable.stop();
        }
    }

    /**
     * Stop playing the animation for
     * the equalizer, if one is playing.
     * <p/>
     * Use {@link #stopAnimatingIcon()} instead.
     */
    @Deprecated
    public void stopEqualizer() {
        mShowIconAnimation = false;
        if (mIconAnimationDrawable != null) {
            mIconAnimationDrawable.setCallback(null);
            mIconAnimationDrawable.stop();
        }
    }

    /**
     * Starts an animation on the icon, which requires providing
     * a resource ID for the animation and a root view.
     *
     * @param resId      R id of an AnimationDrawable resource (as defined in an R.XML)
     * @param parentView view that is rendering the animation, usually the one that is calling this
     */
    public void startAnimatingIcon(int resId, View parentView) {

        if (parentView == null) {
            throw new IllegalArgumentException(
                    "startAnimatingIcon: " + "Parent view is null!");
        }

        // An existing drawable is stopped before the one for resId replaces it.
        if (mIconAnimationDrawable != null) {
            stopAnimatingIcon();
        }
        // The resource must be an AnimationDrawable, or the cast throws ClassCastException.
        mIconAnimationDrawable =
                (AnimationDrawable) parentView.getContext().getResources().getDrawable(
                        resId);

        if (mIconAnimationDrawable != null) {
            // The view becomes the callback so frame changes can invalidate it.
            // stopAnimatingIcon() clears it again.
            mIconAnimationDrawable.setCallback(parentView);
            mShowIconAnimation = true;
        } else {
            throw new IllegalArgumentException(
                    "startAnimatingIcon: " + "Couldn't get animation resource!");
        }
    }

    /**
     * Start playing the equalizer animation
     * for the icon.
     * <p/>
     * Use {@link #startAnimatingIcon(int, View)}
     *
     * @param parentView view that is rendering the equalizer.
     */
    public void startEqualizer(View parentView) {
        startAnimatingIcon(R.drawable.equalizer, parentView);
    }

    /**
     * Sets banner texts, show icon state, and text right padding.
     *
     * @param showIcon         if true, renders play icon on banner.
     * @param textRightPadding right padding for the text block.
     * @see #draw(Canvas, Rect)
     */
    public void setupBanner(final String title, final String subtitle, final boolean showIcon,
                            final float textRightPadding) {
        setupBanner(title, subtitle, showIcon);
        mTextRightPadding = textRightPadding;
    }

    /**
     * Sets the title text to use for rendering.
     *
     * @see #draw(Canvas, Rect)
     */
    public void setTitleText(final String titleText) {
        mTitleText = titleText;
    }

    /**
     * Sets the subtitle text to use for rendering.
     *
     * @see #draw(Canvas, Rect)
     */
    @Deprecated
    public void setSubtitleText(final String subtitle) {
        setSubtitleText(subtitle, /* fade */ false);
    }

    /**
     * Sets the subtitle text to use for rendering.
     *
     * @param fadeIfAltering If true, animation will be set up for altering subtitle text.
     * @see #draw(Canvas, Rect)
     */
    public void setSubtitleText(final String subtitleText, final boolean fadeIfAltering) {
        mSubtitleText = subtitleText;
        // A null subtitle hides the subtitle row.
        if (mSubtitleText == null) {
            hideSubtitle(fadeIfAltering);
        } else {
            showSubtitle(fadeIfAltering);
        }
    }

    /**
     * Sets the play button visibility on the banner.
     *
     * @see #draw(Canvas, Rect)
     */
    @Deprecated
    public void setShowPlayButton(final boolean showPlayButton) {
        mShowIcon = showPlayButton;
    }

    /**
     * Sets the icon visibility on the banner.
     *
     * @see #draw(Canvas, Rect)
     */
    public void setShowIcon(final boolean showIcon) {
        mShowIcon = showIcon;
    }

    /**
     * Determines whether to use the details layout.
     *
     * @param useDetailsLayout True if using the details layout
     */
    public void setUseDetailsLayout(final boolean useDetailsLayout) {
        mUseDetailsLayout = useDetailsLayout;
    }

    public void setFadeOutSelected(final boolean fadeOutSelected) {
        mFadeOutSelected = fadeOutSelected;
        if (!fadeOutSelected) {
            // Restore full alpha when fading is turned off.
            mTitleTextPaint.setAlpha(255);
            mSubtitleTextPaint.setAlpha(255);
            sNinePatchDrawable.setAlpha(255);
        }
    }

    /**
     * Highlights the subtitle with special color if {@code highlight} is
     * true, reverts to the default color otherwise.
     *
     * @param highlight if true, uses {@code R.color.cover_banner_title_highlighted}
     *                  color paint for rendering, default color otherwise.
     */
    public void setHighlightSubtitle(final boolean highlight) {
        // setColor replaces the alpha as well. The current alpha is saved and restored so a fade
        // or a faded-out state survives a highlight change.
        int oldAlpha = mSubtitleTextPaint.getAlpha();
        mSubtitleTextPaint.setColor(highlight ? sHighlightedTitleColor : sTitleColor);
        mSubtitleTextPaint.setAlpha(oldAlpha);
    }

    /**
     * Sets the text right padding for title/subtitle.
     *
     * @param padding padding used to ensure the text doesn't intersect with other
     *                metadata icon/text
     * @see #draw(Canvas, Rect)
     */
    public void setTextRightPadding(final float padding) {
        mTextRightPadding = padding;
    }

    @Override
    public Rect getViewPadding(final Rect coverPosition) {
        // BannerDecoration does not take paddings into the account.
        // Just return original clipping position to lay out text on top,
        // paddings for text are accounted for internally.
        return coverPosition;
    }

    @Override
    public void release() {
        // Animations are stopped and all per-use state is reset before the instance is returned,
        // because acquire() can hand the same object out again.
        super.release();

        // Stop all current processes.
        stopAnimatingIcon();
        releaseTitleAnimations();

        // Reset state.
        mTitleText = null;
        mSubtitleText = null;
        mShowIcon = false;
        mUseDetailsLayout = false;
        mFadeOutSelected = false;
        mCustomButton = null;
        mTextRightPadding = 0;
        mTitleCurrentPosition = -1;
        mTitleTextPaint.setAlpha(255);
        mSubtitleTextPaint.setAlpha(255);
        mInitializeSubtitleAnimations = false;
        mAnimationState = AnimationState.SUBTITLE_SHOWN;
        // Runs after the alpha reset, and keeps that alpha while restoring the default color.
        setHighlightSubtitle(false);

        // Return to pool.
        getPool(mContext.getApplicationContext()).release(this);
    }

    private void releaseTitleAnimations() {
        if (mSubtitleFadeAnimation != null) {
            mSubtitleFadeAnimation.release();
            mSubtitleFadeAnimation = null;
        }
        if (mTitleMoveAnimation != null) {
            mTitleMoveAnimation.release();
            mTitleMoveAnimation = null;
        }
    }

    /**
     * Fades the subtitle away if {@code fadeOut} is true, makes it disappear otherwise.
     *
     * @param fadeOut if true, fades the subtitle away, makes it disappear otherwise.
     */
    public void hideSubtitle(boolean fadeOut) {
        // Fading only records the request, and the animation is built on the next draw. The
        // immediate path drops any running animations and sets the alpha directly.
        if (fadeOut) {
            mInitializeSubtitleAnimations = true;
            mAnimationState = AnimationState.HIDING_SUBTITLE;
        } else {
            releaseTitleAnimations();
            mSubtitleTextPaint.setAlpha(0);
            mAnimationState = AnimationState.SUBTITLE_HIDDEN;
        }
    }

    /**
     * Fades the subtitle in if {@code fadeIn} is true, makes it appear otherwise.
     *
     * @param fadeIn if true, fades the subtitle in, makes it appear otherwise.
     */
    public void showSubtitle(boolean fadeIn) {
        // Same pattern as hideSubtitle, moving toward the shown state.
        if (fadeIn) {
            mInitializeSubtitleAnimations = true;
            mAnimationState = AnimationState.SHOWING_SUBTITLE;
        } else {
            releaseTitleAnimations();
            mSubtitleTextPaint.setAlpha(255);
            mAnimationState = AnimationState.SUBTITLE_SHOWN;
        }
    }

    private void initializeAnimations(boolean showSubtitle) {
        // Animations are created only when the state is not already the requested steady state.
        // The title moves from its current position and the subtitle fades from its current alpha.
        // The previous animation object is passed in as the last argument.
        if ((showSubtitle && mAnimationState != AnimationState.SUBTITLE_SHOWN)
                || (!showSubtitle && mAnimationState != AnimationState.SUBTITLE_HIDDEN)) {
            mTitleMoveAnimation = Arrive.transition(TITLE_MOVE_DURATION_S, mTitleCurrentPosition,
                                                    mTitleEndPosition, mTitleMoveAnimation);
            mSubtitleFadeAnimation = Arrive.transition(SUBTITLE_FADE_DURATION_S,
                                                       mSubtitleTextPaint.getAlpha(),
                                                       showSubtitle ? 255F : 0F,
                                                       mSubtitleFadeAnimation);
        }
    }

    /**
     * Besides returning the target baseline, this stores it in mTitleEndPosition. A centred title
     * is used only when the icon is shown and there is no subtitle.
     */
    private float getTitleEndPosition(boolean showSubtitle) {
        if (showSubtitle) {
            return (mTitleEndPosition = mBannerBounds.top + (
                    mUseDetailsLayout ? mDetailsTitlePosition : mTitlePosition));
        } else {
            return (mTitleEndPosition = mBannerBounds.top + (mShowIcon ?
                                                             mTitleCenteredPosition :
                                                             (mUseDetailsLayout ?
                                                              mDetailsTitlePosition :
                                                              mTitleBottomPosition)));
        }
    }

    private void updateTitleCurrentPosition() {
        if (mTitleMoveAnimation != null) {
            // Only the title move advances the state from a transitional state to a steady one.
            // The subtitle fade has the same duration but does not change the state.
            if (mTitleMoveAnimation.isComplete()) {
                mTitleMoveAnimation.release();
                mTitleMoveAnimation = null;
                // Release title animation state.
                if (mAnimationState == AnimationState.HIDING_SUBTITLE) {
                    mAnimationState = AnimationState.SUBTITLE_HIDDEN;
                } else if (mAnimationState == AnimationState.SHOWING_SUBTITLE) {
                    mAnimationState = AnimationState.SUBTITLE_SHOWN;
                }
            } else {
                mTitleCurrentPosition = mTitleMoveAnimation.update();
                invalidate();
            }
        }
    }

    private void updateSubtitleAlpha() {
        if (mSubtitleFadeAnimation != null) {
            if (mSubtitleFadeAnimation.isComplete()) {
                mSubtitleFadeAnimation.release();
                mSubtitleFadeAnimation = null;
            } else {
                // The animated value is truncated to an int alpha, so 127.9 becomes 127.
                mSubtitleTextPaint.setAlpha((int) mSubtitleFadeAnimation.update());
                invalidate();
            }
        }
    }

    @Override
    public void draw(final Canvas canvas, final Rect bounds) {

        // Make sure we can render -
        // this requires a bounds set by the user.
        if (bounds == null) {

            return;
        }

        // The scale is the row height relative to the focused home row. For example, bounds 180 px
        // high against a 240 px focused row give 0.75. All positions and text sizes are recomputed
        // only when this value changes from the last frame.
        float currentScale = bounds.height() / sFocusedHomeRowHeight;
        if (mPreviousTextScale != currentScale) {
            setTextScaleAndPosition(currentScale);
        }

        // Setup alpha for all renderers.
        if (mFadeOutSelected) {
            // Full selection fades everything out. A select amount of 0.4 gives (1 - 0.4) * 255 =
            // 153. Values outside 0..1 are clamped to the alpha range 0..255.
            int newAlpha = Utils.clamp((int) ((1 - mSelectAmount) * 255), 0, 255);
            mSubtitleTextPaint.setAlpha(newAlpha);
            mTitleTextPaint.setAlpha(newAlpha);
            // The nine-patch is static and shared by every instance, so each banner sets its
            // alpha before drawing it.
            sNinePatchDrawable.setAlpha(newAlpha);
        } else {
            sNinePatchDrawable.setAlpha(255);
        }

        // Set the drawable's bounds.
        mBannerBounds.set(bounds);
        // The banner covers only the bottom mBannerHeight pixels of the bounds. For example,
        // bounds from 0 to 300 with a scaled height of 60 put the banner top at 240. Every text
        // and icon position below is measured from this top.
        mBannerBounds.top = mBannerBounds.bottom - (int) mBannerHeight;
        sNinePatchDrawable.setBounds(mBannerBounds);

        // Draw banner nine patch.
        sNinePatchDrawable.draw(canvas);

        // Arrange the icon and initial text left margin
        float nextElementLeftMargin = mBannerBounds.left + sLeftPadding;

        // Draw play button if we have to
        if (mShowIcon) {
            // If we're supposed to animate
            // the icon, animate.
            if (mShowIconAnimation) {
                // Start the animation if we need
                // to, otherwise just set the bounds
                // and draw.
                if (!mIconAnimationDrawable.isRunning()) {
                    mIconAnimationDrawable.start();
                }
                mIconAnimationDrawable.setBounds((int) nextElementLeftMargin,
                                                 (int) (mBannerBounds.top + mTopPadding),
                                                 (int) nextElementLeftMargin +
                                                 BANNER_ICON_WIDTH_PX,
                                                 (int) (mBannerBounds.top + mTopPadding) +
                                                 BANNER_ICON_HEIGHT_PX);
                mIconAnimationDrawable.draw(canvas);
            } else {
                // Convert the bounds to rectangle coordinates in integers.
                canvas.drawBitmap(getButton(), null, new Rect((int) nextElementLeftMargin,
                                                              (int) (mBannerBounds.top +
                                                                     mTopPadding),
                                                              (int) (nextElementLeftMargin +
                                                                     BANNER_ICON_WIDTH_PX),
                                                              (int) (mBannerBounds.top +
                                                                     mTopPadding +
                                                                     BANNER_ICON_HEIGHT_PX))
                        , sPlayButtonPaint);
            }
            // The text starts after the icon plus a second left padding. With a left edge of 0 and
            // 20 px padding, the icon spans 20..82 and the text starts at 102.
            nextElementLeftMargin += sLeftPadding + BANNER_ICON_WIDTH_PX;
        }

        // The ellipsis width is the space right of the text start minus the right padding. For
        // example, 400 - 102 - 30 = 268. The cast truncates fractional pixels.
        String ellipsizedTitle = mTitleCachedEllipsizedText.ellipsize(mTitleText,
                                                                      (int) (mBannerBounds.right -
                                                                             nextElementLeftMargin -
                                                                             mTextRightPadding),
                                                                      mTitleTextPaint);
        String ellipsizedSubtitle = mSubtitleCachedEllipsizedText.ellipsize(mSubtitleText,
                                                                            (int) (
                                                                                    mBannerBounds.right -
                                                                                    nextElementLeftMargin -
                                                                                    mTextRightPadding),
                                                                            mSubtitleTextPaint);

        boolean willDrawTitle = ellipsizedTitle != null;
        // A hidden subtitle is not drawn. While it is hiding it is still drawn, fading, but
        // rowShowSubtitle is false, so the title already targets the no-subtitle position.
        boolean willDrawSubtitle = ellipsizedSubtitle != null &&
                                   mAnimationState != AnimationState.SUBTITLE_HIDDEN;
        boolean rowShowSubtitle = willDrawSubtitle && (mAnimationState ==
                                                       AnimationState.SUBTITLE_SHOWN || mAnimationState ==
                                                                                        AnimationState.SHOWING_SUBTITLE);
        float previousTitleEndPosition = mTitleEndPosition;
        float titleEndPosition = getTitleEndPosition(rowShowSubtitle);
        if (previousTitleEndPosition != titleEndPosition) {
            mTitleEndPosition = titleEndPosition;
            mInitializeSubtitleAnimations = true;
        }
        // In a steady state there is no title motion, so the title snaps straight to its target. A
        // layout change then moves it without animation.
        if ((mTitleCurrentPosition != mTitleEndPosition) && (mAnimationState ==
                                                             AnimationState.SUBTITLE_SHOWN || mAnimationState ==
                                                                                              AnimationState.SUBTITLE_HIDDEN)) {
            mTitleCurrentPosition = mTitleEndPosition;
        }
        // Initialize animation state for this row.
        if (mTitleCurrentPosition == -1) {
            switch (mAnimationState) {
                case SHOWING_SUBTITLE:
                case SUBTITLE_HIDDEN:
                    mSubtitleTextPaint.setAlpha(0);
                    mTitleCurrentPosition = getTitleEndPosition(false);
                    break;
                case HIDING_SUBTITLE:
                case SUBTITLE_SHOWN:
                    mTitleCurrentPosition = getTitleEndPosition(true);
                    break;
            }
            // The helper stored the starting position; the target stays this frame's one.
            mTitleEndPosition = titleEndPosition;
        }
        // Initialize alpha and position animations.
        if (mInitializeSubtitleAnimations) {
            if (mAnimationState == AnimationState.HIDING_SUBTITLE) {
                initializeAnimations(false);
            } else if (mAnimationState == AnimationState.SHOWING_SUBTITLE) {
                initializeAnimations(true);
            }
            mInitializeSubtitleAnimations = false;
        }
        // Update position and title update if have left any of 2 animations (title moving
        // or subtitle fading).
        updateTitleCurrentPosition();
        updateSubtitleAlpha();

        // The subtitle baseline is fixed for a given scale, and only the title moves during a
        // fade.
        if (willDrawTitle && willDrawSubtitle) {
            // We have a subtitle, so draw from the top-down.
            float subtitlePosition = mBannerBounds.top +
                                     (mUseDetailsLayout ?
                                      mDetailsSubtitlePosition :
                                      mSubtitlePosition);
            canvas.drawText(ellipsizedTitle,
                            nextElementLeftMargin,
                            mTitleCurrentPosition,
                            mTitleTextPaint);
            drawSubtitleTextLineByLine(canvas,
                                       ellipsizedSubtitle,
                                       nextElementLeftMargin,
                                       subtitlePosition);
        } else if (willDrawTitle && !willDrawSubtitle) {
            // Simple drawing of the title at the bottom of the carousel.
            canvas.drawText(ellipsizedTitle,
                            nextElementLeftMargin,
                            mTitleCurrentPosition,
                            mTitleTextPaint);
        } else if (!willDrawTitle && willDrawSubtitle) {
            // Draw subtitle from the bottom of the carousel.
            float titlePosition = mBannerBounds.top +
                                  (mUseDetailsLayout ?
                                   mDetailsSubtitlePosition :
                                   mSubtitleCenteredPosition);

            drawSubtitleTextLineByLine(canvas,
                                       ellipsizedSubtitle,
                                       nextElementLeftMargin,
                                       titlePosition);
        }


    }

    private Bitmap getButton() {
        return mCustomButton != null ? mCustomButton : sDefaultPlayButton;
    }

    private void drawSubtitleTextLineByLine(final Canvas canvas,
                                            final String text,
                                            final float bottomLeftX,
                                            final float bottomLeftY) {
        // A subtitle with no newline is drawn directly, which avoids splitting.
        if (text.indexOf('\n') < 0) {
            canvas.drawText(text, bottomLeftX, bottomLeftY, mSubtitleTextPaint);
        } else {
            String[] strArr = TextUtils.split(text, getNewLinePattern());
            for (int i = 0; i < strArr.length; ++i) {
                // Lines are stacked upward so the last line sits on bottomLeftY. For three lines
                // with a 20 px character height and 12 px leading, the offsets are 64, 32 and 0.
                canvas.drawText(strArr[i],
                                bottomLeftX,
                                bottomLeftY -
                                (mSubtitleCharacterHeight + sSubtitleTextLeading) * (strArr.length -
                                                                                     i - 1),
                                mSubtitleTextPaint);
            }
        }
    }

    private Pattern getNewLinePattern() {
        if (mNewLinePattern == null) {
            mNewLinePattern = Pattern.compile("\n");
        }
        return mNewLinePattern;
    }

    private void createTextPaints() {
        mTitleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG |
                                        Paint.SUBPIXEL_TEXT_FLAG);
        mTitleTextPaint.setStyle(Paint.Style.FILL);
        mTitleTextPaint.setTextAlign(Paint.Align.LEFT);
        mTitleTextPaint.setColor(sTitleColor);
        mTitleTextPaint.setTypeface(AmazonInternalHelper.Typeface.HELVETICA_LT_75Bold());
        mTitleTextPaint.setShadowLayer(sTitleShadowSize,
                                       sTitleShadowSize,
                                       sTitleShadowSize,
                                       sTitleShadowColor);

        mSubtitleTextPaint = new TextPaint();
        mSubtitleTextPaint.set(mTitleTextPaint);
        mSubtitleTextPaint.setTypeface(AmazonInternalHelper.Typeface.HELVETICA_LT_65MEDIUM());
        mSubtitleTextPaint.setShadowLayer(sSubtitleShadowSize,
                                          sSubtitleShadowSize,
                                          sSubtitleShadowSize,
                                          sTitleShadowColor);
    }

    private static void ensureBitmapsAndDrawables(Context context) {
        // Loading is keyed on sDefaultPlayButton alone, so all static resources are loaded
        // together once per process, or again after freeBitmapsAndDrawables().
        if (sDefaultPlayButton == null) {
            Resources resources = context.getResources();
            // Configure banner underlay bitmaps;
            Bitmap nPatch = BitmapFactory.decodeResource(resources,
                                                         R.drawable.content_text_underlay);
            // The padding rect is empty, so the nine-patch adds no padding of its own.
            sNinePatchDrawable = new NinePatchDrawable(resources,
                                                       nPatch,
                                                       nPatch.getNinePatchChunk(),
                                                       new Rect(),
                                                       null);
            sDefaultPlayButton =
                    BitmapFactory.decodeResource(resources, R.drawable.play_button_focused);
            sPlayButtonPaint =
                    new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

            // Initialize
            sTitleColor = resources.getColor(R.color.cover_banner_title);
            sHighlightedTitleColor = resources.getColor(R.color.cover_banner_title_highlighted);
            sTitleShadowColor = resources.getColor(R.color.cover_banner_title_shadow);
            sTitleShadowSize = resources.getDimension(R.dimen.banner_title_text_shadow_size);
            sSubtitleShadowSize = resources.getDimension(R.dimen.banner_subtitle_text_shadow_size);
            sTitleDefaultHeight = resources.getDimension(R.dimen.banner_title_text_size);
            sSubtitleDefaultHeight = resources.getDimension(R.dimen.banner_subtitle_text_size);
            sFocusedHomeRowHeight = resources.getDimension(R.dimen.tombstone_height);
            sLeftPadding = resources.getDimension(R.dimen.banner_left_padding);
            sTopPaddingDefault = resources.getDimension(R.dimen.banner_title_text_top_padding);
            sTitleTextBottomPositionPaddingDefault =
                    resources.getDimension(R.dimen.banner_title_text_single_line_top_padding);
            sTextPaddingDefault = resources.getDimension(R.dimen.banner_subtitle_text_top_padding);
            sBannerHeightDefault = resources.getDimension(R.dimen.banner_underlay_height);
        }
    }

    private void setTextScaleAndPosition(float currentScale) {
        // How the scaling works:
        // 1. The scale factor is the height of the row relative to sFocusedHomeRowHeight.
        // 2. The scaling factor is applied to all "*Default" values here
        // and the results are assigned to the needed member variables.

        float lBottomPaddingScaled = sTitleTextBottomPositionPaddingDefault * currentScale;
        float lTextPaddingScaled = sTextPaddingDefault * currentScale;
        mTopPadding = sTopPaddingDefault * currentScale;
        mBannerHeight = sBannerHeightDefault * currentScale;

        float titleTextHeight = sTitleDefaultHeight * currentScale;
        float subtitleTextHeight = sSubtitleDefaultHeight * currentScale;

        mTitleTextPaint.setTextSize(titleTextHeight);
        mSubtitleTextPaint.setTextSize(subtitleTextHeight);

        // The height of "A" serves as the cap height for baseline placement.
        // sComputeTextBoundsRect is a static scratch rect, so the title values must be read before
        // the subtitle measurement overwrites it.
        mTitleTextPaint.getTextBounds("A", 0, 1, sComputeTextBoundsRect);
        float lTitleCharacterHeight = sComputeTextBoundsRect.height();
        mTitlePosition = mTopPadding + lTitleCharacterHeight;
        // The title is vertically centred against the default play button's height. With 10 px top
        // padding, a 62 px button and a 22 px cap height, the baseline is 10 + (62 + 22) / 2 = 52.
        mTitleCenteredPosition = mTopPadding +
                                 (sDefaultPlayButton.getHeight() + sComputeTextBoundsRect.height()) *
                                 0.5F;
        mTitleBottomPosition = lBottomPaddingScaled + lTitleCharacterHeight;

        mSubtitleTextPaint.getTextBounds("A", 0, 1, sComputeTextBoundsRect);
        mSubtitleCharacterHeight = sComputeTextBoundsRect.height();
        // The subtitle baseline sits below the title baseline by the scaled gap plus the subtitle
        // cap height.
        mSubtitlePosition = mTitlePosition + lTextPaddingScaled + mSubtitleCharacterHeight;
        // This reads the subtitle cap height, because the rect now holds the subtitle measurement.
        mSubtitleCenteredPosition = mTopPadding +
                                    (sDefaultPlayButton.getHeight() +
                                     sComputeTextBoundsRect.height()) * 0.5F;

        // The details layout reverses the order, with the subtitle on top and the title below it.
        mDetailsSubtitlePosition = mTopPadding + mSubtitleCharacterHeight;
        mDetailsTitlePosition = mDetailsSubtitlePosition + lTextPaddingScaled + lTitleCharacterHeight;

        mPreviousTextScale = currentScale;
    }

    /**
     * Only the bitmap, drawable and paint references are dropped. The next acquire or constructor
     * call reloads everything, because loading is keyed on sDefaultPlayButton being null.
     */
    public static void freeBitmapsAndDrawables() {
        sNinePatchDrawable = null;
        sDefaultPlayButton = null;
        sPlayButtonPaint = null;
    }

    @Override
    public boolean setSelectAmount(float selectAmount) {
        boolean shouldInvalidate = false;

        // The value is always stored, but a redraw is only needed when fading is enabled, because
        // otherwise it does not affect drawing.
        if (selectAmount != mSelectAmount) {
            mSelectAmount = selectAmount;
            shouldInvalidate = mFadeOutSelected;
        }
        return shouldInvalidate;
    }

    /**
     * Two transitional states, each ending in one of the two steady states when the title move
     * completes.
     */
    private enum AnimationState {HIDING_SUBTITLE, SHOWING_SUBTITLE, SUBTITLE_HIDDEN, SUBTITLE_SHOWN}

    /**
     * {@link CachedEllipsizedText} is used to limit how frequently we
     * are computing {@link TextUtils#ellipsize(CharSequence, TextPaint, float, TextUtils.TruncateAt)}.
     * The ellipsized is only computed if the input parameter
     * are different to the values that were used to compute the cached
     * ellipsized text.
     */
    private static class CachedEllipsizedText {

        private String mText;

        private int mWidth;

        private TextPaint mPaint;

        private String mEllipsizedText;

        /**
         * The cache key is text equality, the width and paint identity. A null text clears the
         * cache and returns null, and null means the line is not drawn.
         */
        public String ellipsize(String text, int availableWidth, TextPaint paint) {
            if (text == null) {
                mText = null;
                mWidth = 0;
                mPaint = null;
                mEllipsizedText = null;
            } else if (!text.equals(mText) || availableWidth != mWidth || paint != mPaint) {
                mText = text;
                mWidth = availableWidth;
                mPaint = paint;
                mEllipsizedText =
                        (String) TextUtils.ellipsize(mText, mPaint, mWidth, TextUtils.TruncateAt.END);
            }
            return mEllipsizedText;
        }

    }

}
