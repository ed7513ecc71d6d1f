package com.melleto.contributor.base;

import android.content.Context;
import android.view.View;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/**
 * The members every screen overrides, declared as getters so that subclasses override them as
 * functions (getLayoutResId()...) while Kotlin callers may still read them as properties
 * (layoutResId, screenName, hostContext, containerResId, isFlipperEnabled, scopeContext).
 */
public abstract class AbstractBaseActivity extends AppCompatActivity implements CoroutineScope {
    @LayoutRes
    public abstract int getLayoutResId();

    /** Screen name tracked as a screen view, or null (the default) to skip tracking. */
    @Nullable
    public String getScreenName() {
        return null;
    }

    /** The view group screens put their fragments in; none unless the screen says so. */
    @IdRes
    public int getContainerResId() {
        return View.NO_ID;
    }

    public Context getHostContext() {
        return this;
    }

    public boolean isFlipperEnabled() {
        return false;
    }

    public boolean isChildCountChecked() {
        return false;
    }

    public CoroutineContext getScopeContext() {
        return getCoroutineContext();
    }
}
