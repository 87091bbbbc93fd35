package host;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test code only, the host's part: a drawable named by its class (the framework's spinner in a
 * ProgressDialog) is made from the framework the app runs on. The support library's TintResources
 * are built with the system class loader, which on a device holds the framework but on this JVM
 * holds an uninstrumented copy of android-all, whose classes are not the sandbox's Drawable.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) throws ReflectiveOperationException {
        return Class.forName(className, true, DrawableInflater.class.getClassLoader())
                .asSubclass(Drawable.class).getConstructor().newInstance();
    }
}
