/*
 * Records heartbeats, each a timestamp with the current user agent, and turns all stored ones into
 * a compact header string. Both jobs run as Tasks on the injected background executor and lock on
 * the controller, so reading and deleting stored heartbeats never overlaps a store. Before the
 * user unlocks the device, both return already finished Tasks without touching storage. The
 * component method declares the dependencies, and createController pulls them from the container.
 */
package heartbeat;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import annotations.Background;
import components.Component;
import components.ComponentContainer;
import components.Dependency;
import components.Qualified;
import inject.Provider;
import useragent.UserAgentPublisher;

public class HeartBeatController implements HeartBeatHeaderProvider, HeartBeatInfo {
    private final Context context;
    private final Executor executor;
    private final Set<HeartBeatConsumer> heartBeatInfos;
    private final Provider storageProvider;
    private final Provider userAgentProvider;

    private Void storeHeartBeat() {
        synchronized (this) {
            ((HeartBeatInfoStorage) this.storageProvider.get()).storeHeartBeat(System.currentTimeMillis(), ((UserAgentPublisher) this.userAgentProvider.get()).getUserAgent());
            return null;
        }
    }

    private static HeartBeatInfoStorage createStorage(Context context, String str) {
        return new HeartBeatInfoStorage(context, str);
    }

    private static HeartBeatController createController(Qualified backgroundExecutor, ComponentContainer container) {
        // The string comes from o() on the container's com.google.firebase.e instance, and the
        // executor is the one qualified with Background.
        return new HeartBeatController((Context) container.get(Context.class), ((com.google.firebase.e) container.get(com.google.firebase.e.class)).o(), container.setOf(HeartBeatConsumer.class), container.getProvider(UserAgentPublisher.class), (Executor) container.get(backgroundExecutor));
    }

    HeartBeatController(Provider storageProvider, Set<HeartBeatConsumer> heartBeatInfos, Executor executor, Provider userAgentProvider, Context context) {
        this.storageProvider = storageProvider;
        this.heartBeatInfos = heartBeatInfos;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }

    private HeartBeatController(Context context, String str, Set<HeartBeatConsumer> set, Provider userAgentProvider, Executor executor) {
        // The storage provider builds a new HeartBeatInfoStorage on each get(), from the context
        // and the string passed in.
        this(() -> createStorage(context, str), set, executor, userAgentProvider, context);
    }

    public static Component component() {
        Qualified backgroundExecutor = Qualified.qualified(Background.class, Executor.class);
        // Registers the controller under three interfaces. It requires a Context, a
        // com.google.firebase.e, a Background executor and a provider of UserAgentPublisher, and
        // takes the HeartBeatConsumer set, which the store path checks for emptiness.
        return Component.builder(HeartBeatController.class, HeartBeatHeaderProvider.class, HeartBeatInfo.class).add(Dependency.required(Context.class)).add(Dependency.required(com.google.firebase.e.class)).add(Dependency.setOf(HeartBeatConsumer.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).add(Dependency.required(backgroundExecutor)).factory(container -> createController(backgroundExecutor, container)).build();
    }

    @Override
    public Task getHeartBeatHeader() {
        // Credential-protected storage can't be read before unlock, so a locked user gets an empty
        // header at once.
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Tasks.forResult("");
        }
        return Tasks.call(this.executor, () -> buildHeartBeatPayload());
    }

    public Task storeHeartBeatAsync() {
        // Nothing is stored when no HeartBeatConsumer is registered or the user is still locked;
        // the Task then resolves to null.
        if (this.heartBeatInfos.size() <= 0) {
            return Tasks.forResult(null);
        }
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Tasks.forResult(null);
        }
        return Tasks.call(this.executor, () -> storeHeartBeat());
    }

    /**
     * Produces {"heartbeats":[{"agent":…,"dates":[…]},…],"version":"2"}, with one object per
     * stored result.
     */
    private String buildHeartBeatPayload() throws IOException, JSONException {
        synchronized (this) {
            HeartBeatInfoStorage storage = (HeartBeatInfoStorage) this.storageProvider.get();
            List<HeartBeatResult> list = storage.getAllHeartBeats();
            // Deleting right after reading, inside the same lock as storeHeartBeat, means the next
            // header starts from heartbeats stored after this one.
            storage.deleteAllHeartBeats();
            JSONArray jSONArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                HeartBeatResult result = list.get(i);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("agent", result.getUserAgent());
                jSONObject.put("dates", new JSONArray(result.getUsedDates()));
                jSONArray.put(jSONObject);
            }
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("heartbeats", jSONArray);
            jSONObject2.put("version", "2");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // URL-safe Base64 without padding or line wraps
            try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11)) {
                // GZIP writes into the Base64 stream, so bytes are compressed first and then
                // encoded. Closing the inner stream first flushes the gzip trailer, and closing
                // the outer one writes the last Base64 characters before the buffer is read.
                try (GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(base64OutputStream)) {
                    gZIPOutputStream.write(jSONObject2.toString().getBytes("UTF-8"));
                }
            }
            return byteArrayOutputStream.toString("UTF-8");
        }
    }
}
