/*
 * Builds eleven components and forwards each lifecycle call and each request to all of them,
 * always in the same sequence, with the event queue first and the alarm scheduler last. The
 * coordinator holds no state of its own apart from these references. A caller is expected to call
 * initialize before dispatch, and shutdown at the end.
 */
package com.my.tracker.obfuscated;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public final class TrackerCoordinator {

    private final EventQueue eventQueue;
    private final StorageHelper storageHelper;
    private final NetworkSender networkSender;
    private final DeviceInfoCollector deviceInfoCollector;
    private final SessionTracker sessionTracker;
    private final LocationTracker locationTracker;
    private final ConsentManager2 consentManager;
    private final PackageScanner packageScanner;
    private final SettingsStore settingsStore;
    private final CrashReporter crashReporter;
    private final AlarmScheduler alarmScheduler;

    /**
     * Static factory; each call builds a new, independent set of components.
     */
    public static TrackerCoordinator create(TrackerConfig config) {
        return new TrackerCoordinator(config);
    }

    private TrackerCoordinator(TrackerConfig config) {
        eventQueue = new EventQueue();
        networkSender = new NetworkSender();
        deviceInfoCollector = new DeviceInfoCollector();
        sessionTracker = new SessionTracker();
        locationTracker = new LocationTracker();
        consentManager = new ConsentManager2();
        packageScanner = new PackageScanner();
        settingsStore = new SettingsStore();
        crashReporter = new CrashReporter();
        alarmScheduler = new AlarmScheduler();
        // Only the storage helper receives the config, so it is the only component here whose
        // setup depends on it.
        storageHelper = new StorageHelper(config);
    }

    /**
     * Calls run one after another with no exception handling, so if one component throws, every
     * component later in the sequence is left uninitialized.
     */
    public void initialize(Context context) {
        eventQueue.initialize(context);
        storageHelper.initialize(context);
        networkSender.initialize(context);
        deviceInfoCollector.initialize(context);
        sessionTracker.initialize(context);
        locationTracker.initialize(context);
        consentManager.initialize(context);
        packageScanner.initialize(context);
        settingsStore.initialize(context);
        crashReporter.initialize(context);
        alarmScheduler.initialize(context);
    }

    /**
     * Uses the same sequence as initialize rather than reversing it, so the event queue shuts down
     * before components that were started after it.
     */
    public void shutdown(Context context) {
        eventQueue.shutdown(context);
        storageHelper.shutdown(context);
        networkSender.shutdown(context);
        deviceInfoCollector.shutdown(context);
        sessionTracker.shutdown(context);
        locationTracker.shutdown(context);
        consentManager.shutdown(context);
        packageScanner.shutdown(context);
        settingsStore.shutdown(context);
        crashReporter.shutdown(context);
        alarmScheduler.shutdown(context);
    }

    /**
     * The same request and context go to all eleven components in turn; a throw part-way stops
     * delivery to the components that come after it.
     */
    public void dispatch(TrackingRequest request, Context context) {
        eventQueue.dispatch(request, context);
        storageHelper.dispatch(request, context);
        networkSender.dispatch(request, context);
        deviceInfoCollector.dispatch(request, context);
        sessionTracker.dispatch(request, context);
        locationTracker.dispatch(request, context);
        consentManager.dispatch(request, context);
        packageScanner.dispatch(request, context);
        settingsStore.dispatch(request, context);
        crashReporter.dispatch(request, context);
        alarmScheduler.dispatch(request, context);
    }

    /**
     * Only pushes values into three components and dispatches nothing; the other eight components
     * are not told about the change.
     */
    public void applyPackageScan(List<PackageInfo> packages, boolean settingsFlag, boolean consentFlag) {
        packageScanner.setPackages(packages);
        settingsStore.setFlag(settingsFlag);
        consentManager.setFlag(consentFlag);
    }
}
