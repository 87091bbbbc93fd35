package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * The home screen's part for the app's widget: it finds the provider the manifest declares, reads
 * its appwidget-provider XML, places a widget and asks for its configure screen, as a launcher does.
 */
public final class WidgetHost {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** The provider class, its initial layout and its configure activity, from the manifest. */
    public static String providerClass;
    public static int initialLayout;
    public static String configureActivity;

    private WidgetHost() {
    }

    private static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Reads the declared provider; false when the manifest declares none. */
    private static boolean readProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA);
        for (ResolveInfo info : found) {
            int xml = info.activityInfo.metaData == null ? 0
                    : info.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            if (xml == 0) {
                continue;
            }
            providerClass = info.activityInfo.name;
            try (XmlResourceParser parser = app.getResources().getXml(xml)) {
                while (parser.next() != XmlPullParser.START_TAG) {
                    // skip to the root
                }
                initialLayout = parser.getAttributeResourceValue(ANDROID, "initialLayout", 0);
                configureActivity = parser.getAttributeValue(ANDROID, "configure");
            }
            return true;
        }
        return false;
    }

    /** Places a new widget of the declared provider and returns the intent that configures it. */
    @SuppressWarnings("unchecked")
    public static Intent addWidget() throws Exception {
        if (!readProvider()) {
            throw new AssertionError("no widget provider declared");
        }
        Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) Class.forName(providerClass);
        int widgetId = shadowOf(manager()).createWidget(cls, initialLayout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        configure.setClassName(RuntimeEnvironment.getApplication(), configureActivity);
        configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configure.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return configure;
    }

    /** The widget as the home screen shows it now. */
    public static View view(int widgetId) {
        return shadowOf(manager()).getViewFor(widgetId);
    }

    /** The home screen's periodic update, or its word that the widget was removed. */
    public static void broadcast(String action, int widgetId) {
        Intent intent = new Intent(action).setClassName(RuntimeEnvironment.getApplication(), providerClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Host.idleFor(100);
    }

    /** A tap on the widget: its click PendingIntent goes out as the home screen sends it. */
    public static void tap(int widgetId, int viewId) {
        view(widgetId).findViewById(viewId).performClick();
        Host.idleFor(100);
    }
}
