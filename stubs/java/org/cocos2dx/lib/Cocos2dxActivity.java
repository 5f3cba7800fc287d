/*
 * Stand-in for the cocos2d-x engine's activity. The engine (its GL view, renderer and the game's
 * C++ in libgame.so) is not part of this project: this is only the Activity that the game's
 * activity extends.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
