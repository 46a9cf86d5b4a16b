/*
 * Gives every subclassed activity one static handle to the shared image-loader instance.
 */
package com.ralratra.imageloader;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {

	public static ImageLoader imageLoader = ImageLoader.getInstance();
}
