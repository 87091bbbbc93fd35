/*
 * Holds one share target: its ResolveInfo plus a label, package name and class name from the
 * caller. The fields are package-visible and not final, so code in app.sounds can change them
 * after construction.
 */
package app.sounds;

import android.content.pm.ResolveInfo;

public class ShareTargetInfo {
    ResolveInfo resolveInfo;
    String label;
    String packageName;
    String className;

    public ShareTargetInfo(ResolveInfo resolveInfo, String name, String packageName, String className) {
        this.resolveInfo = resolveInfo;
        this.label = name;
        this.packageName = packageName;
        this.className = className;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getClassName() {
        return this.className;
    }

    public ResolveInfo getResolveInfo() {
        return this.resolveInfo;
    }
}
