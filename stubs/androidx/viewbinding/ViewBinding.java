package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for AndroidX ViewBinding's interface (the artifact is not served by Maven Central):
 * a generated binding hands out its root view.
 */
public interface ViewBinding {
    View getRoot();
}
