package com.zaldelia.utils.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * An Animator listener whose callbacks all do nothing; subclasses override the ones they need.
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
