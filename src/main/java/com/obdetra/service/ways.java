/*
 * Static helpers that start a short animation on a view: fade out and hide, fade in and show, or
 * grow from a tenth of its size. Each builds an AnimationSet holding one animation that lasts 500
 * ms.
 */
package com.obdetra.service;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class ways {
	public static void disapear(View v){
		AnimationSet animationSet = new AnimationSet(true);  
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.00f);  
        alphaAnimation.setDuration(500);  
        animationSet.addAnimation(alphaAnimation);  
        v.startAnimation(animationSet);  
        // Visibility changes right after the animation starts, not when it ends, because nothing
        // waits for the animation to finish.
        v.setVisibility(View.GONE);
	}
	public static void apear(View v){
		AnimationSet animationSet = new AnimationSet(true);  
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.00f, 1.0f);  
        alphaAnimation.setDuration(500);  
        animationSet.addAnimation(alphaAnimation);  
        v.startAnimation(animationSet); 
        v.setVisibility(View.VISIBLE);
	}
	public static void big(View v){
		AnimationSet animationSet = new AnimationSet(true);  
		// Scales from 0.1 to 1.0 on both axes; a pivot of 0.0 relative to the view itself is its
		// top-left corner, so the view grows out from there.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		animationSet.addAnimation(scaleAnimation); 
		// The duration is set on the set, which passes it to the scale animation it contains.
		animationSet.setDuration(500);  
		v.startAnimation(animationSet);
	}
}
