/*
 * Static view helpers for the soft keyboard, cross-fade animations, drawable tinting, menu items
 * and layout sizes. The keyboard helpers get the InputMethodManager from the view's context. The
 * activity overloads first resolve the focused view, or a new unattached View when nothing has
 * focus. fadeInView builds on crossFade to swap one child of a ViewGroup in for its visible
 * sibling.
 */
package com.cytario.prontoforms.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cytario.prontoforms.common.utils.LangUtils;

public class ViewUtils {
    public static void hideKeyboard(View view) {
        hideKeyboard(view, null);
    }

    /**
     * Keyboard calls need a window token, which is why a view is resolved from the activity before
     * delegating.
     */
    public static void hideKeyboard (Activity activity, ResultReceiver rcvr) {
        hideKeyboard(getCurrentlyFocusedView(activity), rcvr);
    }

    /**
     * A null view makes this a no-op. The optional ResultReceiver is handed to the input method
     * manager unchanged.
     */
    public static void hideKeyboard (View view, ResultReceiver rcvr) {
        if (view != null) {
            getInputMethodManager(view.getContext())
                    .hideSoftInputFromWindow(view.getWindowToken(), 0, rcvr);
        }
    }

    public static void showKeyboard(View view) {
        showKeyboard(view, null);
    }

    public static void showKeyboard (Activity activity, ResultReceiver rcvr) {
        showKeyboard(getCurrentlyFocusedView(activity), rcvr);
    }

    public static void showKeyboard(View view, ResultReceiver rcvr) {
        if (view != null) {
            getInputMethodManager(view.getContext())
                    .showSoftInput(view, 0, rcvr);
        }
    }

    /**
     * Passes 0 as the show flags and HIDE_IMPLICIT_ONLY as the hide flags, and needs no view or
     * window token.
     */
    public static void toggleKeyboard(Context context) {
        getInputMethodManager(context)
                .toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void crossFade(View viewToShow, View viewToHide) {
        crossFade(viewToShow, viewToHide, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewToHide.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The shown view restarts from alpha 0. Its listener is cleared so an end-of-fade listener
     * left on its animator by an earlier hide does not fire. The hidden view is forced visible and
     * fades from its current alpha, and only the supplied listener runs at the end.
     */
    public static void crossFade(View viewToShow, View viewToHide, AnimatorListenerAdapter animatorListener) {
        viewToShow.setVisibility(View.VISIBLE);
        viewToShow.setAlpha(0f);
        viewToShow.animate().alpha(1f).setListener(null);
        viewToHide.setVisibility(View.VISIBLE);
        viewToHide.animate().alpha(0f).setListener(animatorListener);
    }

    /**
     * A null activity resolves to a null parent, which makes the call a no-op.
     */
    public static void fadeInView(Activity activity, int viewId) {
        fadeInView(activity == null ? null : activity.getWindow().getDecorView(), viewId);
    }

    /**
     * Walks the target's siblings from the last child to the first. The first visible sibling met
     * is cross-faded out while the target fades in, and every sibling after it in the walk is set
     * GONE at once. If no sibling is visible, the target's visibility is left unchanged.
     */
    public static void fadeInView(View parent, int viewId) {
        if (parent != null) {
            final View view = parent.findViewById(viewId);
            if (view != null && view.getParent() instanceof ViewGroup) {
                final ViewGroup vg = (ViewGroup) view.getParent();
                boolean crossFadeHasOccured = false;
                for (int i = vg.getChildCount() - 1; i >= 0; --i) {
                    final View childView = vg.getChildAt(i);
                    if (childView.getId() != viewId) {
                        if (crossFadeHasOccured) {
                            childView.setVisibility(View.GONE);
                        } else {
                            if (childView.getVisibility() == View.VISIBLE) {
                                crossFadeHasOccured = true;
                                crossFade(view, childView);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The resource drawable is wrapped before the two-argument overload mutates it, so the tint
     * does not spread to other users of the same resource.
     */
    public static Drawable getTintedDrawable(Context context, int drawableId, int colorId) {
        return getTintedDrawable(context,
                DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId)),
                colorId);
    }

    /**
     * The tint list is set on the result of mutate, and the drawable that was passed in is what
     * gets returned.
     */
    public static Drawable getTintedDrawable(Context context, Drawable originalDrawable, int colorId) {
        Drawable tintDrawable = originalDrawable.mutate();
        DrawableCompat.setTintList(tintDrawable, ContextCompat.getColorStateList(context, colorId));
        return originalDrawable;
    }

    /**
     * The colour comes from a string through parseColorOrWhite, so a bad value tints white instead
     * of throwing.
     */
    public static Drawable getTintedDrawable(Context context, int drawableId, @NonNull String colorResourceValue) {
        Drawable tintDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId));
        DrawableCompat.setTint(tintDrawable.mutate(), parseColorOrWhite(colorResourceValue));
        return tintDrawable;
    }

    /**
     * An empty colour string, or one Color.parseColor does not accept, gives white.
     */
    public static int parseColorOrWhite(String color) {
        if (LangUtils.isEmpty(color)) {
            return Color.WHITE;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    /**
     * Replaces the ImageView's drawable with the wrapped, mutated and tinted copy.
     */
    public static void setTintList(ImageView target, int colorId) {
        Drawable tintDrawable = DrawableCompat.wrap(target.getDrawable());
        DrawableCompat.setTintList(
                tintDrawable.mutate(),
                ContextCompat.getColorStateList(target.getContext(), colorId));
        target.setImageDrawable(tintDrawable);
    }

    /**
     * Only the left compound drawable is tinted. The call passes null for top, right and bottom,
     * so any of those are removed.
     */
    public static void setDrawableLeftTintList(TextView target, int colorId) {
        Drawable tintDrawable = DrawableCompat.wrap(target.getCompoundDrawables()[0]);
        DrawableCompat.setTintList(tintDrawable.mutate(),
                ContextCompat.getColorStateList(target.getContext(), colorId));
        target.setCompoundDrawables(tintDrawable, null, null, null);
    }

    /**
     * A menu item without an icon is left as it is.
     */
    public static void tintMenuIcon(@NonNull MenuItem item,  @ColorInt int color) {
        final Drawable normalDrawable = item.getIcon();
        if (normalDrawable == null) {
            return;
        }
        final Drawable wrapDrawable =  DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint (wrapDrawable, color);
        item.setIcon(normalDrawable);
    }


    /**
     * A disabled item's icon is dimmed to alpha 125 of 255. The mutate call keeps the dimming from
     * affecting other items that share the same drawable.
     */
    public static void setMenuItemEnabled(MenuItem menuItem, boolean enabled) {
        menuItem.setEnabled(enabled);
        // Also control the icon alpha
        Drawable icon = menuItem.getIcon().mutate();
        icon.setAlpha(enabled ? 255 : 125);

    }

    /**
     * Changes the view's existing layout params and reassigns them so a new layout is requested.
     * The view must already have params.
     */
    public static void setHeight (View view, int height) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static void setWidth (View view, int width) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    public static View getCurrentlyFocusedView(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // if no view currently has focus, create a new one, just so we can grab a window token from it
            view = new View(activity);
        }
        return view;
    }
}
