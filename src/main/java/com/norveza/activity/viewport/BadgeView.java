package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Button/ImageView Badge that can be used to display the number( or short text) icon on
 * a button,imageview, tab etc
 */
public class BadgeView extends TextView {
 
    /** Position constants */
    public static final int POSITION_TOP_LEFT 		= 1;
    public static final int POSITION_TOP_RIGHT 		= 2;
    public static final int POSITION_BOTTOM_LEFT 	= 3;
    public static final int POSITION_BOTTOM_RIGHT 	= 4;
    public static final int POSITION_CENTER 		= 5;
 
    /** Default margins */
    private static final int DEFAULT_MARGIN = 5;
    /** Default padding value. */
    private static final int DEFAULT_PADDING = 5;
    /** Default corner radius value. */
    private static final int CORNER_RADIUS = 8;
     /** Border width of this badge 边框宽度为BadgeView 添加border */
    private static final int DEFAULT_BORDER_WIDTH = 2;
    /** Target "none" */
    private static final int NONE = -1;
 
    /**  target {@link View} 本 badge view 想放的目的view */
    private View target;
    /** Position in targetView.本 badge view 想放在 目的view 的方位 */
    private int badgePosition;
    /** Margin horizontally */
    private int badgeMarginH;
    /** Margin vertically */
    private int badgeMarginV;
    /** Badge background color 本 Badge 背景 Color */
    private int badgeColor;
    /** Flag to indicate whether this badge is shown or not 本 flage 表示是否显示此 Badge view */
    private boolean visible;
    /** Default background for badge */
    private ShapeDrawable backgroundDrawable;

    /** Context for this scope*/
    private Context context;
    /** Default background badge color */
    private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");
    /**  {@link TabWidget} 中目标 tab 的 index*/
    private int targetIndex;
    
    /**
     * Static and shared by every badge. Each new badge replaces both animations in initialize.
     */
    private static Animation showAnimation;
    private static Animation hideAnimation;

    /**
     * Constructor - Create a badge to add Button or ImageView
     */
    public BadgeView(Context context) {
        this(context, (AttributeSet) null, android.R.attr.textViewStyle);
    }

    /**
     * Constructor - Create a badge to add Button or ImageView
     */
    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Constructor - Create a badge to add Button or ImageView
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        // No target: initialize shows the badge at once instead of attaching it.
        this(context, attrs, defStyle, null, 0);
    }
 
    /**
     * Initialize Badge
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int index) {
        super(context, attrs, defStyle);
        initialize(context, target, index);
    }
 
    /**
     * Constructor - Create a badge attached to the target view
     */
    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target, 0);
    }
   
    /**
     * Constructor- Create a badge to add Tab
     */
    public BadgeView(Context context, TabWidget tabContainer, int index) {
        this(context, null, android.R.attr.textViewStyle, tabContainer, index);
    }
   
    
    /**
     * Initialize the badgeView
     * 
     * @param context
     * @param target
     * @param index
     */
    private void initialize(Context context, View target, int index) {
        this.context = context;
        this.target = target;
        this.targetIndex = index;
        
        // Defaults are top-right placement, 5dp margins on both axes, and a translucent red
        // background.
        this.badgePosition = POSITION_TOP_RIGHT;
        this.badgeMarginH = dpToPx(DEFAULT_MARGIN);
        this.badgeMarginV = this.badgeMarginH;
        this.badgeColor = BADGE_COLOR;
 
        setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = dpToPx(DEFAULT_PADDING);
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);
        
        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setDuration(200);
 
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(200);

        // Starts hidden. With no target, show() runs right away. With a target, the badge stays
        // GONE until show is called.
        this.visible = false;
        
        //如果targetView不为空那就加到目的view上
        if (this.target != null)
            attachToTarget(this.target);
        else
        	show();  	
    }
 
    /**
     * Attach the badge to a TabWidget Tab. 将 BadgeView 加入到对应的view位置上
     * 即现在可以提供两种Badge 一个是TabWidget下的Badge 一个是普通View
     * 
     * @param target
     */
    private void attachToTarget(View target) {
        //拿下LayoutParams
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        //拿下父布局
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(context);
        
        // For a TabWidget, the tab child at targetIndex becomes the target (and is what getTarget
        // returns). A full-size FrameLayout is added inside it, so the TabWidget is not
        // restructured.
        if (target instanceof TabWidget) {
            //Image we have a TabWidget 
            this.target = ((TabWidget)target).getChildTabViewAt(targetIndex);
            //先在相应的view里面加入container frameLayout
            ((ViewGroup) this.target).addView(container, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)); 
            
            setVisibility(View.GONE);
            container.addView(this);           
        } else {
            //Image we have a regular View
            //将target从父布局中移除 在原位置放入container
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            group.removeView(target);

            group.addView(container, index, lp);
            //然后将target加入到contain里面 然后再把badgeView加入
            
            container.addView(target);
            //先隐藏badgeView 再加入container
            setVisibility(View.GONE);
            // Added after the target so the badge is drawn above it.
            container.addView(this);
            group.invalidate();
        }
    }
 
    /**
     * Makes the view visible with animation.
     */
    private void show(boolean animate, Animation anim) {
        // A background is applied only when none is set. A colour change from setBadgeColor
        // updates the cached drawable in place, so it reaches the screen at the next draw.
        if (getBackground() == null) {
            if (backgroundDrawable == null)
                backgroundDrawable = createBackgroundDrawable();
            setBackgroundDrawable(backgroundDrawable);
        }
        // Layout params are rebuilt on every show, so position and margin setters take effect at
        // the next show.
        applyLayoutParams();  
 
        if (animate)
            this.startAnimation(anim);
        this.setVisibility(View.VISIBLE);
        this.visible = true;
    }
   
    /**
     * Toggle the view with given animations.
     */
    private void toggle(boolean animate, Animation animIn, Animation animOut) {
        if (this.visible) {
            // Animates only if animate is true and the animation for that direction is non-null.
            hide(animate && (animOut != null), animOut);
        } else {
            show(animate && (animIn != null), animIn);
        }
    }
 
    /**
     * Makes the view invisible with animation.
     */
    private void hide(boolean animate, Animation anim) {
        // GONE is set before the animation starts.
        this.setVisibility(View.GONE);
        if (animate)
            this.startAnimation(anim);
        this.visible = false;
    }
 
    /**
     * Convert dp to pixels
     * 
     * @param dipValue
     * @return
     */
    private int dpToPx(int dipValue) {
        // The result is truncated: 5dp at density 1.5 gives 7.5, which becomes 7px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
            getResources().getDisplayMetrics());
    }
    
    /**
     * Create the background shape according to the corner radius
     * and background color.
     * @return
     */
    private ShapeDrawable createBackgroundDrawable() {
        float r = dpToPx(CORNER_RADIUS);
        // Eight values: an x and y radius for each corner, starting at top-left and going
        // clockwise.
        float[] outerRadius = new float[] { r, r, r, r, r, r, r, r };
        
        //RoundRectShape: 四个角的圆角半径用数组给出 不设inset
        RoundRectShape roundRect = new RoundRectShape(outerRadius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
        
        shapeDrawable.getPaint().setColor(badgeColor);
        
        return shapeDrawable;
    }
 
    /**
     * Set the LayoutParams according to the badge's position in its parent
     */
    private void applyLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       
        switch (badgePosition) {
        case POSITION_BOTTOM_LEFT:
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
            break;
        case POSITION_BOTTOM_RIGHT:
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
            break;
        case POSITION_TOP_LEFT:
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
            break;
        case POSITION_TOP_RIGHT:
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
            break;
        case POSITION_CENTER:
            lp.gravity = Gravity.CENTER;
            lp.setMargins(0, 0, 0, 0);
            break;
        // An unknown position keeps FrameLayout's default gravity and no margins.
        default:
            break;
        }
       
        setLayoutParams(lp);
    }

    
    /**
     * Add to the number shown in the badge.
     * 
     * @param costToAdd
     * @return the new number
     */
  	public int increment(int costToAdd) {
        // Empty or non-numeric text counts as 0. For example "3" plus 2 gives "5", and "new" plus
        // 1 gives "1". The sum follows int wrap-around.
        CharSequence curText = getText();
        int current = 0;
        
        if (curText != null) {
            try {
                current = Integer.parseInt(curText.toString());
            } catch(NumberFormatException e) { }
        }
        
        current = current + costToAdd;
        setText(String.valueOf(current));
        return current;
    }
    
 	 /**
   * Subtract from the number shown in the badge.
   * 
   * @param costToAdd
   * @return the new number
   */
	public int decrement(int costToAdd) {
		return increment(-costToAdd);
	}
		
 
    public View getTarget() {
        return target;
    }
 
    /**
     * Reports the badge's own flag, not whether the view and its ancestors are visible.
     */
    @Override
    public boolean isShown() {
        return visible;
    }
 
    public int getBadgePosition() {
        return badgePosition;
    }
 
    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
    }
 
    public int getBadgeMarginH() {
        return badgeMarginH;
    }
 
    public int getBadgeMarginV() {
        return badgeMarginV;
    }
 
    /**
     * Values are raw pixels. Only the defaults are converted from dp.
     */
    public void setBadgeMargin(int badgeMargin) {
        this.badgeMarginH = badgeMargin;
        this.badgeMarginV = badgeMargin;
    }
 
    public void setBadgeMargin(int horizontal, int vertical) {
        this.badgeMarginH = horizontal;
        this.badgeMarginV = vertical;
    }
   
    public int getBadgeColor() {
        return badgeColor;
    }
   
    public void setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
        // Only the cached drawable changes; nothing is redrawn here.
        if (this.backgroundDrawable != null)
            this.backgroundDrawable.getPaint().setColor(badgeColor);
    }
    
    /**
     * Show the badge view
     */
	public void show() {
		show(false, null);
	}
    
    /**
     * Show the badge view with an animation
     */
    public void showAnimated(boolean animate) {	
        show(animate, showAnimation);
    }

    /**
     * Show the badge view with a custom animation
     * 
     * @param a the animation.
     */
    public void showWithAnimation(Animation a) {
        show(true, a);
    }
    
    /**
     * Toggle the badge view
     */
    public void toggle() {
        toggle(false, null, null);
    }
    
    /**
     * Toggle the badge view with an animation.
     */
    public void toggleAnimated(boolean animate) {
        toggle(animate, showAnimation, hideAnimation);
    }
 
    /**
     * Toggle the badge view with animations.
     * @param showAnim the animation for showing
     * @param hideAnim the animation for hiding
     */
	public void toggleWithAnimations(Animation showAnim, Animation hideAnim) {
		toggle(true, showAnim, hideAnim);
	}

	/**
	* Hide the badge view
	*/
	public void hide() {
	    hide(false, null);
	}

	/**
	* Hide the badge view with animation
	*/
    public void hideAnimated(boolean animate) {
        hide(animate, hideAnimation);
    }
 
    /**
     * Hide the badge view with a custom animation.
     * @param a the animation.
     */
    public void hideWithAnimation(Animation a) {
        hide(true, a);
    }  
}
