/*
 * Plays stock Android slide or fade animations for screen changes: one method sets an activity's
 * pending transition, the other replaces a fragment in a container with a slide.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class AnimationHelper {

    public enum AnimationDirection {
        RIGHT_LEFT, LEFT_RIGHT
    }

    /**
     * overridePendingTransition applies to the transition just requested, so call this right after
     * startActivity or finish; any direction but LEFT_RIGHT, null included, fades.
     */
    public static void startAnimatedActivity(Activity activity, AnimationDirection direction) {
        if (direction == AnimationDirection.LEFT_RIGHT) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static void startAnimatedFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(containerId, fragment);
        if (addToBackStack) {
            // Uses a null back stack name; adding the entry lets Back undo the replacement.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
