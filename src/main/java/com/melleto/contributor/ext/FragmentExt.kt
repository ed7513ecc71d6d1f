/*
 * Every public helper funnels into one private committer, which sets animations, chooses add or
 * replace, may record a back stack entry and commits. Only replaceFragment on an activity lets
 * callers turn off state-loss commits.
 */
package com.melleto.contributor.ext

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/*
 * Fragment transactions of the screens. Activities use their supportFragmentManager, fragments
 * their childFragmentManager. A replaced fragment is tagged with its class name and its back stack
 * entry with the caller's tag (the back handlers check the one and pop the other).
 */

private fun FragmentManager.commitFragment(
    fragment: Fragment, tag: String, containerId: Int, replace: Boolean, addToBackStack: Boolean,
    anims: IntArray, allowStateLoss: Boolean
) {
    val transaction = beginTransaction()
    // Animations are set only when some id is non-zero; a zero among the four then means no
    // animation for that step.
    if (anims.any { it != 0 }) transaction.setCustomAnimations(anims[0], anims[1], anims[2], anims[3])
    // Added fragments keep the caller's tag, so findFragmentByTag needs that tag for them but the
    // class simple name for replaced ones.
    if (replace) transaction.replace(containerId, fragment, fragment.javaClass.simpleName)
    else transaction.add(containerId, fragment, tag)
    // The entry is named by the caller's tag, which popBackStack(name, flags) can target.
    if (addToBackStack) transaction.addToBackStack(tag)
    // commitAllowingStateLoss lets a commit after onSaveInstanceState go through instead of
    // throwing IllegalStateException, but the change can be lost when state is restored.
    if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
}

/**
 * Adds on top of the container's content with no back stack entry, so Back does not pop it.
 */
fun FragmentActivity.addFragment(
    fragment: Fragment, tag: String, @IdRes containerId: Int,
    @AnimRes enterAnim: Int = 0, @AnimRes exitAnim: Int = 0, @AnimRes popEnterAnim: Int = 0, @AnimRes popExitAnim: Int = 0
) = supportFragmentManager.commitFragment(
    fragment, tag, containerId, false, false, intArrayOf(enterAnim, exitAnim, popEnterAnim, popExitAnim), true
)

/**
 * Replaces with a back stack entry unless addToBackStack is false; allowStateLoss false makes the
 * commit throw once the activity state is saved.
 */
fun FragmentActivity.replaceFragment(
    fragment: Fragment, tag: String, @IdRes containerId: Int, addToBackStack: Boolean = true,
    @AnimRes enterAnim: Int = 0, @AnimRes exitAnim: Int = 0, @AnimRes popEnterAnim: Int = 0, @AnimRes popExitAnim: Int = 0,
    secondaryFragment: Boolean = false, allowStateLoss: Boolean = true
) = supportFragmentManager.commitFragment(
    fragment, tag, containerId, true, addToBackStack, intArrayOf(enterAnim, exitAnim, popEnterAnim, popExitAnim), allowStateLoss
)

/**
 * The class simple name serves as the back stack name too.
 */
fun FragmentActivity.replaceFragment(fragment: Fragment, @IdRes containerId: Int) =
    replaceFragment(fragment, fragment.javaClass.simpleName, containerId)

/**
 * Runs on the child manager, always with a back stack entry, so the container must sit in this
 * fragment's view.
 */
fun Fragment.replaceFragment(
    fragment: Fragment, tag: String, @IdRes containerId: Int,
    @AnimRes enterAnim: Int = 0, @AnimRes exitAnim: Int = 0, @AnimRes popEnterAnim: Int = 0, @AnimRes popExitAnim: Int = 0
) = childFragmentManager.commitFragment(
    fragment, tag, containerId, true, true, intArrayOf(enterAnim, exitAnim, popEnterAnim, popExitAnim), true
)

/** Shows [fragment] in the container without adding a back stack entry. */
fun FragmentActivity.showFragment(fragment: Fragment, tag: String, @IdRes containerId: Int) =
    supportFragmentManager.commitFragment(fragment, tag, containerId, true, false, IntArray(4), true)

/**
 * A replace on the child manager with no back stack entry and no animations.
 */
fun Fragment.showFragment(fragment: Fragment, tag: String, @IdRes container: Int) =
    childFragmentManager.commitFragment(fragment, tag, container, true, false, IntArray(4), true)
