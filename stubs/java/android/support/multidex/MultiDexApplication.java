// Stand-in for the support library's MultiDexApplication: on the JVM every class is already loadable,
// so it is a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
