package com.amazon.tv.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.view.LinearLayoutLTR;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Container for the breadcrumb ribbon that shows the user a breadcrumb
 * trail of where they are within a grid. This view also manages it's own
 * animation and the translation of its sub-views.
 */
public class BreadCrumbRibbon extends LinearLayoutLTR {
    private static final float IMAGE_ALPHA_CLEAR = 0f;
    private static final float IMAGE_ALPHA_OPAQUE = 1f;
    /**
     * Shared by every ribbon; onAttachedToWindow replaces both when the default locale differs
     * from the one they were built for.
     */
    private static Locale sFormatterLocale = Locale.getDefault();
    private static NumberFormat sFormatter = NumberFormat.getNumberInstance(sFormatterLocale);

    private TextView mCategoryNameTextView;
    private TextView mCategoryItemNumberViewNumerator;
    //Forward slash
    private TextView mCategoryItemNumberViewSeparator;
    private TextView mCategoryItemNumberViewDenominator;

    private String mCategoryName;
    private int mCurrentItemNumInCategory;
    private int mTotalItemsInCategory;
    /**
     * Last values written to the number labels. Starting at -1 makes the first setNumbersInRibbon
     * call write both, since the counts it shows start at 1.
     */
    private int mLastNumeratorShown = -1;
    private int mLastDenominatorShown = -1;
    private int mCategoryNameInsetCharCount;
    /**
     * False until the first layout. While true, onMeasure skips measuring children;
     * setCategoryName clears it when the name or inset changes.
     */
    private boolean mMeasuredChildren = false;
    /**
     * Static, so each inflated ribbon overwrites the timings shared by all instances.
     */
    private static int sAnimationInMS;
    private static int sAnimationOutMS;
    private static int sDelayInMS;

    private ImageView mIconView;
    private float mInvisibleOffset;
    private int mAnimationSegmentDuration;
    private boolean mIconEnabled = false;

    public BreadCrumbRibbon(Context context) {
        super(context);
    }

    public BreadCrumbRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreadCrumbRibbon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Enables the display of an icon in the breadcrumb.
     * @param isEnabled true if the icon is to be displayed, false otherwise
     */
    public void setIconEnabled( boolean isEnabled ){
        mIconEnabled = isEnabled;
    }

    /**
     * Convenience method to measure a View and crop it to the specified size,
     * specified by the LayoutParams.  This is equivalent to calling View.measure
     * with a MeasureSpec.EXACTLY flag for the referenced view
     * @param v - View to be measured
     */
    private void measureView( View v ){
        LinearLayout.LayoutParams layData = (LinearLayout.LayoutParams) v.getLayoutParams();
        // Width defaults to at most the ribbon's measured width and height to exactly the ribbon's
        // height. Only fixed sizes in the layout params override them; MATCH_PARENT and
        // WRAP_CONTENT are negative and are ignored.
        int suggestedWidth = MeasureSpec.makeMeasureSpec( getMeasuredWidth(), MeasureSpec.AT_MOST );
        int suggestedHeight =  MeasureSpec.makeMeasureSpec( getMeasuredHeight(), MeasureSpec.EXACTLY );
        if( layData != null && layData.width >= 0 ){
            suggestedWidth = MeasureSpec.makeMeasureSpec( layData.width, MeasureSpec.EXACTLY );
        }
        if( layData != null && layData.height >= 0 ){
            suggestedHeight = MeasureSpec.makeMeasureSpec( layData.height, MeasureSpec.EXACTLY );
        }
        v.measure( suggestedWidth, suggestedHeight );
    }

    /**
     * Gives a specific TextView some text if it is not null or a duplicate.
     * Calls measureView and forceLayout on the TextView since the text
     * will require them.
     * @param textView - textView to resolve the layout on
     * @param text - String to set on the view
     */
    private void setViewText( TextView textView, CharSequence text ){
        // Skips null views, null text and text equal to what is shown, so repeated calls do no
        // layout work. The view is measured here because onMeasure stops measuring children after
        // the first layout.
        if( textView != null && text != null && !text.equals( textView.getText() )){
            textView.setText( text );
            //Anything which hinders the text will need to be
            //recalculated. This should be called before measure.
            textView.forceLayout();
            //Puts force layout in effect and optimizes future layout calls.
            measureView( textView );
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ){
        // Children are measured by the superclass only until the first layout; after that, changed
        // labels are measured one by one in setViewText.
        if (!mMeasuredChildren) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );
        // The ribbon always takes the full spec sizes whatever their mode, so its size never
        // follows its content.
        setMeasuredDimension( width, height );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ){
        super.onLayout( changed, l, t, r, b );
        mMeasuredChildren = true;
    }

    @Override
    protected void onFinishInflate(){
        Resources res = getContext().getResources();
        sAnimationInMS = LauncherLibrarySettings.getInstance().getAnimInt("Breadcrumb_Appear_Animation_Duration_(ms)");
        sAnimationOutMS = LauncherLibrarySettings.getInstance().getAnimInt("Breadcrumb_Vanish_Animation_Duration_(ms)");
        sDelayInMS = res.getInteger(R.integer.bread_crumb_animation_delay_ms);

        mCategoryNameTextView = (TextView) findViewById( R.id.ribbon_category_name_view );

        mIconView = (ImageView) findViewById( R.id.ribbon_icon_view_image );
        mCategoryItemNumberViewNumerator = (TextView) findViewById( R.id.ribbon_item_number_view_numerator );
        mCategoryItemNumberViewSeparator = (TextView) findViewById( R.id.ribbon_item_number_view_separator );
        mCategoryItemNumberViewDenominator = (TextView) findViewById( R.id.ribbon_item_number_view_denominator );
        mInvisibleOffset = res.getDimension( R.dimen.breadcrumb_left_invisible_value );
        mAnimationSegmentDuration = res.getInteger( R.integer.global_nav_bar_icon_segment_ms );
        //Initialize the translation and alpha states for the icon view
        if( mIconEnabled ){
            // getHeight() is 0 before the first layout, so at inflate time this offset is just
            // mInvisibleOffset. Applies only if icons were enabled by the time inflation finished.
            mIconView.setTranslationY( mInvisibleOffset + mIconView.getHeight()/2 );
            //Animates between being translated 'down' and back.
            //This should be centered around the transparent bit of
            //the image.
            mIconView.setAlpha( IMAGE_ALPHA_CLEAR );
        }
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        Locale locale = Locale.getDefault();
        // Rebuilt only when the default locale changed, so grouping separators follow a locale
        // change on the next attach.
        if( !locale.equals( sFormatterLocale ) ){
            sFormatterLocale = locale;
            sFormatter = NumberFormat.getNumberInstance( locale );
        }
    }

    /**
     * Changes the category name label in the breadcrumb ribbon so it can be
     * animated in and out around the icon next to it.
     * @param insetCharCount animate the translation of the category name label
     * to the nth char from left, 0 would be oriented along the left of the text,
     * while a value of text.length() would be oriented to the right of the text.
     * In LTR view mode this is also used to calculate how far to fling the view
     */
    public void setTranslateLeftCharCount( int insetCharCount ){
        // Reuses the current name so only the inset changes.
        setCategoryName( mCategoryName, insetCharCount );
    }

    /**
     * Sets the string that will show in the breadcrumb ribbon to identify
     * your linear position within the layout you're in
     * @param category the string (subject to rendering style) to display in
     * the breadcrumb trail category label
     */
    public void setCategoryName( String category ){
        setCategoryName( category, mCategoryNameInsetCharCount );
    }

    /**
     * Sets the number of titles in this particular category so the layout
     * hander can get the ratio correct in the layout
     * @param numTitlesInCategory
     */
    public void setNumTitlesInCategory( int numTitlesInCategory ){
        mTotalItemsInCategory = numTitlesInCategory;
    }

    /**
     * Updates the breadcrumb trail to say you're on a different item in the
     * layout
     * @param numInCategory the numerical index (starting at 0) in the layout
     * you're currently on.
     */
    public void setItemIndexInCategory( final int numInCategory ){
        //increment by one because the user will want to see
        //a 1 based index in their breadcrumbs.
        mCurrentItemNumInCategory = numInCategory + 1;
    }

    public void setIconDrawable( Drawable iconDrawable ){
        if( mIconEnabled ){
            mIconView.setImageDrawable( iconDrawable );
        }
    }

    /**
     * Shows the display state while not doing any animation, It's representative
     * of the state while the UI is in use.  Specifically toggles the visibility
     * and upadates the label states if they haven't
     */
    public void displayUiNavigationState(){
        setCategoryName( mCategoryName );
        // A negative total leaves the number labels untouched. Zero shows 0/0 and records it, so a
        // later nonzero count is redrawn.
        if( mTotalItemsInCategory > 0 ){
            setNumbersInRibbon();
        }else if( mTotalItemsInCategory == 0 ){
            setViewText( mCategoryItemNumberViewNumerator, "0" );
            setViewText( mCategoryItemNumberViewDenominator, "0" );
            mLastNumeratorShown = 0;
            mLastDenominatorShown = 0;
        }
        setVisibility( VISIBLE );
    }

    /**
     * Sets the ribbon into a visible state with animation on if applicable
     * @param shouldAnimate Whether or not to fade in with animation
     */
    public void display( boolean shouldAnimate ){
        setCategoryName( mCategoryName );
        // Same label rules as displayUiNavigationState.
        if( mTotalItemsInCategory > 0 ){
            setNumbersInRibbon();
        }else if( mTotalItemsInCategory == 0 ){
            setViewText( mCategoryItemNumberViewNumerator, "0" );
            setViewText( mCategoryItemNumberViewDenominator, "0" );
            mLastNumeratorShown = 0;
            mLastDenominatorShown = 0;
        }
        setVisibility( VISIBLE );
        if( !shouldAnimate ){
            animate().cancel(); // Cancel a running fade-out
            setAlpha( 1f );
        }else{
            // Starts from fully transparent so the fade always covers the full range, beginning
            // after sDelayInMS.
            setAlpha( 0f );
            animate().alpha(1f).setDuration(sAnimationInMS).setStartDelay(sDelayInMS);
        }
    }

    /**
     * Animates the breadcrumb ribbon out, optionally with an animation
     * @param shouldAnimate - whether to animate or not, this method can be used
     * during animation cleanup to make sure that the view doesn't hang around
     */
    public void hide( boolean shouldAnimate ){
        if( !shouldAnimate ){
            setAlpha( 0f );
            // Cancelling also drops a pending delayed fade-in started by display(true), which
            // would otherwise bring the ribbon back.
            if(animate() != null){
                animate().cancel(); // Cancel existing scheduled animations
            }
        }else{
            // The icon disappears at once while the ribbon fades with no start delay.
            hideIcon();
            animate().alpha(0f).setDuration(sAnimationOutMS).setStartDelay(0);
        }
    }

    /**
     * Hides the breadcrumb icon as long as the view has been initialized
     * and icons are enabled.
     */
    public void hideIcon(){
        if( mIconEnabled && mIconView != null ){
            //Invisible to allow the icon to be invisible but still
            //take up its own space, GONE would cause the category labels
            //translation to be thrown off. Title label can still float to the right
            //without collapsing the icon graphic itself
            mIconView.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Shows the breadcrumb icon if it hasn't already been laid out. This is
     * essentially just a null checker when turning the visibility of the icon on
     */
    public void showIcon(){
        if( mIconEnabled && mIconView != null ){
            //Fine for things to be animating in and out.
            mIconView.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Animates the icon upwards into place, this includes translation and alpha animation.
     * Animation needs to be synchronized with the animation of the category name label,
     * i.e. the animation start and end time should be timed so they feel even.
     */
    public void animateIconUp(){
        // The listener is cleared because ViewPropertyAnimator keeps it across animations;
        // otherwise a callback set by animateIconDown would fire when this upward animation ends.
        // Translation 0 is the resting position.
        if( mIconEnabled && mIconView != null ){
            showIcon();
            //In case something else was animating it out.
            mIconView.animate().setListener( null ).translationY( IMAGE_ALPHA_CLEAR)
            .alpha( IMAGE_ALPHA_OPAQUE ).setInterpolator( new DefaultInterpolator() ).setDuration( mAnimationSegmentDuration );
        }
    }

    public void setItemNumberVisiblity( int visibility ){
        // Valid only after onFinishInflate has looked up the three views.
        mCategoryItemNumberViewNumerator.setVisibility(visibility);
        mCategoryItemNumberViewSeparator.setVisibility(visibility);
        mCategoryItemNumberViewDenominator.setVisibility(visibility);
    }

    /**
     * Animates the icon downwards out of view, this includes translation and alpha animation.
     * Animation needs to be synchronized with the animation of the category name label,
     * i.e. the animation start and end time should be timed so they feel even.
     * @param listener - The listener which will get called when the animation has finished.
     * Note that this will call back for invisible icons as well, so that the AU doesn't
     * have to consider the icon's state when deciding when to run the animalton
     */
    public void animateIconDown( final BreadCrumbAnimationListener listener ){
        // Only the view's existence is checked, not mIconEnabled. The listener is called in every
        // case, either at animation end or at once when there is no icon view.
        if( mIconView != null ){
            showIcon();
            //In case something else was animating it in.
            mIconView.animate().translationY( mInvisibleOffset ).alpha( IMAGE_ALPHA_CLEAR )
            .setInterpolator( new DefaultInterpolator() ).setDuration( mAnimationSegmentDuration )
            .setListener( new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd( Animator animator ){
                    if( listener != null ){
                        listener.animationEnd();
                    }
                };
            });
        }else if( listener != null ){
            listener.animationEnd();
        }
    }

    /**
     * Sets the label text for the number in the breadbrumb trail
     */
    private void setNumbersInRibbon(){
        // Each label is reformatted only when its value differs from the one last written.
        if( mLastNumeratorShown != mCurrentItemNumInCategory ){
            mLastNumeratorShown = mCurrentItemNumInCategory;
            setViewText( mCategoryItemNumberViewNumerator,
                    getPrettyString( mCurrentItemNumInCategory ));
        }
        if( mLastDenominatorShown != mTotalItemsInCategory ){
            mLastDenominatorShown = mTotalItemsInCategory;
            setViewText( mCategoryItemNumberViewDenominator,
                    getPrettyString( mTotalItemsInCategory ));
        }
    }

    private void setCategoryName( String category, int insetCharCount ){
        // Compared against the shown text, not mCategoryName; TextUtils.equals handles null on
        // either side.
        boolean categoryChanged = !TextUtils.equals( mCategoryNameTextView.getText(), category );

        if( categoryChanged ){
            mCategoryName = category;
            mCategoryNameTextView.setText( category );
            mMeasuredChildren = false;
        }

        // Null is shown as empty text and treated as length 0 below.
        if( category == null ){
            category = "";
        }

        //keep the translate right value between 0 and text length
        insetCharCount = Math.max(0, Math.min( insetCharCount, category.length()));

        // After clamping, e.g. 10 on "Movies" gives 6 and -3 gives 0, the inset is only stored
        // when it differs.
        boolean narrowingCategoryName = (insetCharCount != mCategoryNameInsetCharCount);

        if( narrowingCategoryName ){
            mCategoryNameInsetCharCount = insetCharCount;
            mMeasuredChildren = false;
        }

        // The ribbon shifts left by the pixel width of the first insetCharCount characters, so an
        // inset of 0 leaves the translation at 0.
        if( categoryChanged || narrowingCategoryName ){
            //get the jump-width so we can 'fling' this view-group by that much in LTR ABS so
            //only the sub-string can be seen
            float textWidth = mCategoryNameTextView.getPaint().measureText(
                    category, 0, insetCharCount );
            //make sure to fling rather than translate to avoid sliding
            setTranslationX(-textWidth);
        }
    }

    private static String getPrettyString( int number ){
        // Values below 1000 skip the formatter since no grouping is needed; larger ones get locale
        // grouping, e.g. 1234 becomes "1,234" in US English and "1.234" in German. Negative values
        // also take the plain path.
        return number < 1000 ? Integer.toString(number) : sFormatter.format( number );
    }

    /**
     * A listener indicating that some breadcrumb ribbon element has finished
     * its animation
     */
    public static interface BreadCrumbAnimationListener {
        /**
         * Called once per animateIconDown call, whether or not an icon was animated.
         */
        public void animationEnd();
    }
}
