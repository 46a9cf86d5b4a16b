// Stand-in for the outside app-platform SDK's Application base class, written from this app's calls.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
