/*
 * Picks the random number generator implementation by Android API level. On level 34 or above, or
 * when the level cannot be read, it returns a DefaultRandom; otherwise it falls back to the base
 * provider's generator. The level is read once, through reflection, by a nested holder class whose
 * static initialiser runs on first access.
 */
package app.version;

import java.lang.reflect.Field;

import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;

import platform.BaseRandomProvider;
import random.DefaultRandom;

public class VersionAwareRandomProvider extends BaseRandomProvider {

    @Override
    public Random newRandom() {

        // Example: with SDK_INT 33 this check is false and the base generator is used; off Android
        // the level is null, so DefaultRandom is chosen.
        return isApiLevelAtLeast(34) ? new DefaultRandom() : super.newRandom();
    }


    // An unknown SDK level counts as new enough.
    private final boolean isApiLevelAtLeast(int level) {

        Integer sdkInt = SdkIntHolder.sdkInt;
        return sdkInt == null || sdkInt >= level;
    }


    private static final class SdkIntHolder {
        @NotNull
        public static final SdkIntHolder instance = new SdkIntHolder();
        public static final Integer sdkInt;

        // Reads Build.VERSION.SDK_INT reflectively; stays null when not on Android or not positive.
        static {

            Integer resolved = null;
            Integer candidate;

            try {
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                Field field = versionClass.getField("SDK_INT");
                Object rawValue = field.get(null);
                candidate = rawValue instanceof Integer ? (Integer) rawValue : null;

            } catch (Throwable e) {
                candidate = null;
            }
            if (candidate != null && candidate > 0) {
                resolved = candidate;
            }
            sdkInt = resolved;
        }

    }
}
