/*
 * Shows a custom bottom bar inside a given parent ViewGroup, with a message, subtitle, icon and
 * action image, and queues and times it through SnackbarManager. make() builds the view, and
 * show2() registers managerCallback with the manager. That callback's show() and dismiss(event)
 * only post messages to one shared main-looper Handler, whose handleMessage routes them to
 * showView() or handleDismiss(). showView() adds the layout, fits a swipe behavior when the parent
 * is a CoordinatorLayout, and slides the bar up once it is laid out, then reports onShown. A
 * dismissal passes from dispatchDismiss() through the manager and back as a message, then either
 * slides the bar out or removes it at once; removeView() reports onDismissed and detaches the
 * layout.
 */
package com.melleto.contributor.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar.BaseCallback;
import com.melleto.contributor.production.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns one inflated SnackbarLayout and one managerCallback; the manager tells
 * instances apart by that callback object.
 */
public final class ModalSnackbar {

    /**
     * The layout is inflated against this group and later added to it, so its LayoutParams type
     * follows the parent's type.
     */
    public final ViewGroup parent;
    public final Context context;
    public final SnackbarLayout layout;
    /**
     * Recorded by attachTo; the bottom margin itself is set from the view passed there.
     */
    public @Nullable View anchorView;
    /**
     * Handed unchanged to SnackbarManager.show by show2; its meaning is decided by the manager.
     */
    public int duration;
    public LifecycleCallback callback;

    /**
     * Shared by all instances and bound to the main Looper, so showView and handleDismiss run on
     * the UI thread whatever thread the manager calls from; each message carries its ModalSnackbar
     * in obj.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper(), ModalSnackbar::handleMessage);
    private static final int MSG_SHOW = 0;
    private static final int MSG_DISMISS = 1;
    private static final int ANIMATION_DURATION = 750;
    /**
     * Used with a 300 ms start delay in fadeIn, so the content finishes fading in at 300 + 450 =
     * 750 ms, together with the slide; fadeOut has no delay and ends at 450 ms, before the slide
     * out ends.
     */
    private static final int FADE_DURATION = 450;

    /**
     * This object is the identity passed to every manager call (show, dismiss, isCurrent, pause
     * and restore, onShown, onDismissed); its methods only enqueue work, and dismiss packs the
     * event code into arg1.
     */
    public final SnackbarManager.Callback managerCallback = new SnackbarManager.Callback() {
        @Override
        public void show() {
            handler.sendMessage(handler.obtainMessage(MSG_SHOW, ModalSnackbar.this));
        }

        @Override
        public void dismiss(int event) {
            handler.sendMessage(handler.obtainMessage(MSG_DISMISS, event, 0, ModalSnackbar.this));
        }
    };

    /**
     * Inflating with attachToRoot false gives the layout the parent's LayoutParams without adding
     * it; the root of that resource must be a SnackbarLayout or the cast throws
     * ClassCastException.
     */
    public ModalSnackbar(ViewGroup parent) {
        this.parent = parent;
        this.context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        layout = (SnackbarLayout) inflater.inflate(R.layout.layout_modal_snackbar_parent, parent, false);

        // Default action: dismiss with the ACTION event; setActionListener replaces this listener.
        layout.getActionView().setOnClickListener(this::onActionClick);
    }

    /**
     * Builds and configures the bar but does not show it; the caller must still call show2().
     */
    @NonNull
    public static ModalSnackbar make(
            @NonNull ViewGroup view,
            @NonNull CharSequence text,
            int duration
    ) {
        ModalSnackbar result = new ModalSnackbar(view);
        result.setMessage(text);
        result.setDuration2(duration);
        return result;
    }

    @NonNull
    public ModalSnackbar setDuration2(int duration) {
        this.duration = duration;
        return this;
    }

    @NonNull
    public ModalSnackbar setMessage(@NonNull CharSequence message) {
        TextView tv = layout.getMessageView();
        tv.setText(message);
        // Forces the title visible, whatever visibility it had before.
        tv.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The method reference is taken at once, so a null listener throws NullPointerException here,
     * not at click time.
     */
    @NonNull
    public ModalSnackbar setClickListener(View.OnClickListener onClickListener) {
        layout.setOnClickListener(onClickListener::onClick);
        return this;
    }

    /**
     * Replaces the default action handler; the caller's listener runs first, then the bar is
     * dismissed with the ACTION event.
     */
    @NonNull
    public ModalSnackbar setActionListener(View.OnClickListener onActionClickListener) {
        layout.getActionView().setOnClickListener(view -> onActionClicked(onActionClickListener, view));
        return this;
    }

    @NonNull
    public ModalSnackbar setActionIcon(@DrawableRes int actionResource) {
        layout.getActionView().setImageResource(actionResource);
        return this;
    }

    @NonNull
    public ModalSnackbar setIcon(@DrawableRes int iconResource) {
        layout.getIconView().setImageResource(iconResource);
        return this;
    }

    @NonNull
    public ModalSnackbar setSubTitle(String subTitleText) {
        layout.getSubTitleView().setText(subTitleText);
        return this;
    }

    /**
     * Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for text it cannot parse.
     */
    @NonNull
    public ModalSnackbar setBackgroundColor(String colorCode) {
        layout.setBackgroundColor(Color.parseColor(colorCode));
        return this;
    }

    /**
     * Recolors the title and subtitle only; the icon and action image keep their own colors.
     */
    public ModalSnackbar setTextColor(int color) {
        layout.getMessageView().setTextColor(color);
        layout.getSubTitleView().setTextColor(color);
        return this;
    }

    public ModalSnackbar setActionTint(int color) {
        layout.getActionView().setImageTintList(ColorStateList.valueOf(color));
        return this;
    }

    /**
     * Adds no view here; the layout is attached only when the manager's show() reaches the handler
     * and runs showView().
     */
    public void show2() {
        SnackbarManager.getInstance().show(duration, managerCallback);
    }

    /**
     * Like every other dismissal, this goes through the manager, so the view work happens later in
     * handleDismiss.
     */
    public void dismiss2() {
        dispatchDismiss(BaseCallback.DISMISS_EVENT_MANUAL);
    }

    public boolean isCurrent() {
        return SnackbarManager.getInstance().isCurrent(managerCallback);
    }

    /**
     * post() defers the measurement to a later main-thread turn, after v has normally been
     * measured; an anchor 120 px tall then gives a 120 px bottom margin, which getHeightWithMargin
     * also adds to the slide distance.
     */
    public void attachTo(View v) {
        anchorView = v;
        v.post(() -> updateBottomMargin(v));
    }

    // region: update bottom margin based on anchor view
    private void updateBottomMargin(View anchorView) {
        // Assumes the layout's params are MarginLayoutParams, which holds when the parent's
        // generated params extend that class.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        mlp.bottomMargin = anchorView.getMeasuredHeight();
        layout.setLayoutParams(mlp);
    }
    // endregion

    // region: handle click
    private void onActionClicked(View.OnClickListener listener, View v) {
        listener.onClick(v);
        dispatchDismiss(BaseCallback.DISMISS_EVENT_ACTION);
    }

    private void onActionClick(View view) {
        dispatchDismiss(BaseCallback.DISMISS_EVENT_ACTION);
    }
    // endregion

    // region: add view to parent
    private void onLayoutChanged(View v, int left, int top, int right, int bottom) {
        animateIn();
        layout.setOnLayoutChangeListener(null);
    }

    /**
     * Runs on the main thread from handleMessage; the getParent() check keeps a repeated show from
     * adding the layout twice.
     */
    public final void showView() {
        if (layout.getParent() == null) {
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            // If the layout's LayoutParams are CoordinatorLayout.LayoutParams, set the
            // layout's Behavior to the SwipeDismissBehavior
            if (lp instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) lp;
                SwipeDismissBehavior<SnackbarLayout> behavior = new SwipeBehavior();
                // The bar starts fading once dragged 10% of its width and is fully transparent at
                // 60%; it can only be swiped from start to end.
                behavior.setStartAlphaSwipeDistance(0.1f);
                behavior.setEndAlphaSwipeDistance(0.6f);
                behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
                behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {

                    @Override
                    public void onDismiss(View view) {
                        // A completed swipe is sent through the manager like any other dismissal,
                        // tagged with the SWIPE event.
                        dismissFrom(ModalSnackbar.this, BaseCallback.DISMISS_EVENT_SWIPE);
                    }

                    @Override
                    public void onDragStateChanged(int state) {
                        switch (state) {
                            case SwipeDismissBehavior.STATE_DRAGGING:
                            case SwipeDismissBehavior.STATE_SETTLING:
                                // If the view is being dragged or settling, pause the timeout
                                SnackbarManager.getInstance().pauseTimeout(getManagerCallback(ModalSnackbar.this));
                                break;
                            case SwipeDismissBehavior.STATE_IDLE:
                                // If the view has been released and is idle, restore the timeout
                                SnackbarManager.getInstance().restoreTimeoutIfPaused(getManagerCallback(ModalSnackbar.this));
                                break;
                        }
                    }
                });
                clp.setBehavior(behavior);
            }

            parent.addView(layout);
        }

        // Each call installs a new listener; SnackbarLayout holds only one, so this replaces any
        // earlier one.
        layout.setOnAttachStateChangeListener(new SnackbarLayout.AttachStateListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                //No callback required onAttachedToWindow()
                Log.i(ModalSnackbar.class.getSimpleName(), "No Action Required");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Posting defers the removal out of the detach callback, and the isCurrent() check
                // limits it to the bar the manager is currently showing.
                if (isCurrent()) {
                    // If view is detached and our manager has us as current, we treat it as a dismiss
                    getHandler().post(() -> removeView());
                }
            }

            private void removeView() {
                removeFrom(ModalSnackbar.this, BaseCallback.DISMISS_EVENT_MANUAL);
            }
        });

        // ViewCompat.isLaidOut tells whether the layout already has a size; without one,
        // getHeightWithMargin would give a wrong start offset.
        if (ViewCompat.isLaidOut(layout)) {
            // If the view is already laid out, lets animate it now
            animateIn();
        } else {
            // Otherwise, add one of our layout change listeners and animate it in when laid out
            layout.setOnLayoutChangeListener(this::onLayoutChanged);
        }
    }
    // endregion

    // region: show animation
    public final void animateIn() {
        // Starts the bar below its resting place by its height plus bottom margin, so a 200 px bar
        // with a 120 px margin begins at translationY 320 and slides to 0 over 750 ms.
        int height = getHeightWithMargin();
        layout.setTranslationY(height);

        ViewCompat.animate(layout)
                .translationY(0f)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setDuration(ANIMATION_DURATION)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(View view) {
                        // The content fades in during the slide, as worked out at FADE_DURATION.
                        getLayout(ModalSnackbar.this).fadeIn(300, FADE_DURATION);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        getCallback(ModalSnackbar.this);
                        // Reported only after the slide finishes, so the manager learns of the bar
                        // once it is fully on screen.
                        SnackbarManager.getInstance().onShown(getManagerCallback(ModalSnackbar.this));
                    }

                })
                .start();
    }
    // endregion

    // region: hide animation
    public final void animateOut(final int event) {
        ValueAnimator translationAnimator = new ValueAnimator();
        translationAnimator.setIntValues(0, getHeightWithMargin());
        translationAnimator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
        translationAnimator.setDuration(ANIMATION_DURATION);
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The content fades out at once and is gone 450 ms in, while the slide still has
                // 300 ms to run.
                getLayout(ModalSnackbar.this).fadeOut(0, FADE_DURATION);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                removeFrom(ModalSnackbar.this, event);
            }
        });

        translationAnimator.addUpdateListener(valueAnimator -> updateTranslation(translationAnimator, valueAnimator));
        translationAnimator.start();
    }
    // endregion

    // region: dismiss logic
    public final void dispatchDismiss(int event) {
        SnackbarManager.getInstance().dismiss(managerCallback, event);
    }

    /**
     * Slide distance used by both animations: the measured height plus bottomMargin when the
     * params carry margins, otherwise the height alone.
     */
    public final int getHeightWithMargin() {
        int height = layout.getHeight();
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            height += ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return height;
    }

    /**
     * A hidden bar has nothing to animate, and a bar being swiped is already moving under the
     * user's finger, so both cases skip the slide out.
     */
    public final void handleDismiss(int event) {
        if (layout.getVisibility() != View.VISIBLE || isSwiping()) {
            // If the view isn't visible or is being swiped, we'll remove it straight away
            removeView(event);
        } else {
            // Otherwise, if we're visible, then we'll animate away first
            animateOut(event);
        }
    }

    /**
     * The cast to int holds because the animator was given int values by setIntValues.
     */
    private void updateTranslation(ValueAnimator translationAnimator, ValueAnimator valueAnimator) {
        int animatedValue = (int) translationAnimator.getAnimatedValue();
        layout.setTranslationY(animatedValue);
    }

    /**
     * The manager is told first, then the layout is detached from whatever parent it has now; a
     * layout that is not attached is left alone.
     */
    public final void removeView(int event) {
        SnackbarManager.getInstance().onDismissed(managerCallback);
        ViewParent parent = layout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(layout);
        }
    }

    /**
     * True only when the layout sits in a CoordinatorLayout with a SwipeDismissBehavior whose drag
     * state is not idle; false in any other parent.
     */
    public final boolean isSwiping() {
        boolean isSwiping = false;
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) layoutParams;
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof SwipeDismissBehavior) {
                isSwiping = ((SwipeDismissBehavior) behavior).getDragState()
                                != SwipeDismissBehavior.STATE_IDLE;
            }
        }
        return isSwiping;
    }

    /**
     * Used as the Handler.Callback; returning true marks the message as handled, and any other
     * code returns false.
     */
    public static boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_SHOW:
                ((ModalSnackbar) message.obj).showView();
                return true;
            case MSG_DISMISS:
                ((ModalSnackbar) message.obj).handleDismiss(message.arg1);
                return true;
        }
        return false;
    }
    // endregion

    // region: static
    public static Handler getHandler() {
        return handler;
    }

    /**
     * The static helpers below let anonymous and inner classes reach this instance's members
     * through ModalSnackbar.this.
     */
    public static void removeFrom(ModalSnackbar snackbar, int event) {
        snackbar.removeView(event);
    }

    public static void dismissFrom(ModalSnackbar snackbar, int event) {
        snackbar.dispatchDismiss(event);
    }

    public static SnackbarManager.Callback getManagerCallback(ModalSnackbar snackbar) {
        return snackbar.managerCallback;
    }

    public static LifecycleCallback getCallback(ModalSnackbar snackbar) {
        return snackbar.callback;
    }

    public static SnackbarLayout getLayout(ModalSnackbar snackbar) {
        return snackbar.layout;
    }
    // endregion

    // region: class
    public static abstract class LifecycleCallback {

    }

    /**
     * Inflates its children into itself on construction and pins itself to the parent's bottom in
     * onFinishInflate. It keeps one attach listener and one layout listener of its own, which
     * ModalSnackbar sets and replaces.
     */
    public static class SnackbarLayout extends RelativeLayout {

        public AttachStateListener attachStateListener;
        public LayoutChangeListener layoutChangeListener;

        public TextView messageView;
        public ImageView actionView;
        public ImageView iconView;
        public TextView subTitleView;

        public SnackbarLayout(Context context) {
            this(context, null);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);

            // A clickable view consumes taps on the bar, so they do not fall through to the views
            // beneath it.
            setClickable(true);
            LayoutInflater.from(context).inflate(R.layout.layout_modal_snackbar, this);
            // A polite live region lets accessibility services announce content changes without
            // interrupting speech.
            ViewCompat.setAccessibilityLiveRegion(
                    this, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
        }

        /**
         * Each view is set to alpha 0 before its animation starts, so the delay shows empty space,
         * not a flash of content; the action image takes part only when it is visible.
         */
        public void fadeIn(int startDelay, int duration) {
            for (int i = 0; i < getAnimatedViews().size(); i++) {
                getAnimatedViews().get(i).setAlpha(0f);
            }

            for (int i = 0; i < getAnimatedViews().size(); i++) {
                ViewCompat.animate(getAnimatedViews().get(i)).alpha(1.0f).setDuration(duration).setStartDelay(startDelay).start();
            }

            if (actionView.getVisibility() == VISIBLE) {
                actionView.setAlpha(0f);
                ViewCompat.animate(actionView).alpha(1.0f).setDuration(duration).setStartDelay(startDelay).start();
            }
        }

        /**
         * The mirror of fadeIn: alpha is reset to 1 first, so a bar that was partly faded still
         * fades from full opacity.
         */
        public void fadeOut(int startDelay, int duration) {
            for (int i = 0; i < getAnimatedViews().size(); i++) {
                getAnimatedViews().get(i).setAlpha(1.0f);
            }

            for (int i = 0; i < getAnimatedViews().size(); i++) {
                ViewCompat.animate(getAnimatedViews().get(i)).alpha(0f).setDuration(duration).setStartDelay(startDelay).start();
            }

            if (actionView.getVisibility() == VISIBLE) {
                actionView.setAlpha(1.0f);
                ViewCompat.animate(actionView).alpha(0f).setDuration(duration).setStartDelay(startDelay).start();
            }
        }

        /**
         * Builds a new list on each call; the action view is not in it because fadeIn and fadeOut
         * animate it only when it is visible.
         */
        public final List<View> getAnimatedViews() {
            List<View> viewList = new ArrayList<>();
            viewList.add(getIconView());
            viewList.add(getMessageView());
            viewList.add(getSubTitleView());
            viewList.add(getIconView());
            return viewList;
        }

        /**
         * The four child ids must exist in the inflated layout. A RelativeLayout parent gets
         * ALIGN_PARENT_BOTTOM and a FrameLayout parent gets bottom gravity; params of any other
         * type, such as CoordinatorLayout, are left unchanged.
         */
        @Override
        public void onFinishInflate() {
            super.onFinishInflate();

            messageView = findViewById(R.id.tvTitle);
            actionView = findViewById(R.id.ivAction);
            iconView = findViewById(R.id.ivIcon);
            subTitleView = findViewById(R.id.tvSubTitle);

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                relativeLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams)
                        getLayoutParams();
                frameLayoutParams.gravity = Gravity.BOTTOM;
            }

            setLayoutParams(layoutParams);
        }

        /**
         * Forwards to the single listener that showView installs.
         */
        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (attachStateListener != null) {
                attachStateListener.onViewAttachedToWindow(this);
            }
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (attachStateListener != null) {
                attachStateListener.onViewDetachedFromWindow(this);
            }
        }

        /**
         * Forwards every layout pass with its bounds; showView uses this to start the slide-in on
         * the first one.
         */
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (layoutChangeListener != null) {
                layoutChangeListener.onLayoutChange(this, l, t, r, b);
            }
        }

        public TextView getMessageView() {
            return messageView;
        }

        public TextView getSubTitleView() {
            return subTitleView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public ImageView getActionView() {
            return actionView;
        }

        public void setOnAttachStateChangeListener(AttachStateListener listener) {
            attachStateListener = listener;
        }

        public void setOnLayoutChangeListener(LayoutChangeListener listener) {
            layoutChangeListener = listener;
        }

        public interface LayoutChangeListener {
            void onLayoutChange(View view, int left, int top, int right, int bottom);
        }

        public interface AttachStateListener {
            void onViewAttachedToWindow(View v);

            void onViewDetachedFromWindow(View v);
        }

    }
    // endregion

    // region: behavior swipe dismiss
    public final class SwipeBehavior extends SwipeDismissBehavior<SnackbarLayout> {
        @Override
        public boolean canSwipeDismissView(@NonNull View child) {
            return child instanceof SnackbarLayout;
        }

        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, @NonNull SnackbarLayout child,
                                             MotionEvent event) {
            // Only touches inside the bar's bounds pause or restore the timeout, and every event
            // still goes to super so swipe detection keeps working.
            if (parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY())) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // If the touch event is on this View, we can pause the timeout until
                        // interaction finishes
                        SnackbarManager.getInstance().pauseTimeout(getManagerCallback(ModalSnackbar.this));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // If the touch interaction has finished, we can restore the timeout
                        SnackbarManager.getInstance().restoreTimeoutIfPaused(getManagerCallback(ModalSnackbar.this));
                }
            }
            return super.onInterceptTouchEvent(parent, child, event);
        }
    }
    // endregion
}
