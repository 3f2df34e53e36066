package com.ixlerel.dev5820.app630003;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of Android for the app's services under Robolectric: AudioService binds for real, and
 * every started-service intent (also those sent through PendingIntents) reaches one real instance of
 * its service. Every media source plays for a minute; an asset is known by its offset in the package,
 * so a test can register tags for an asset that it opens itself.
 */
final class AppHost {
    static final int TRACK_MILLIS = 60000;

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private int startId;

    AppHost() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service(AudioService.class).onBind(new Intent(app, AudioService.class)));
    }

    /** The one instance of that service, created on first use. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type.getName());
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type.getName(), service);
        }
        return (T) service;
    }

    /** Delivers the started-service intents and runs the main looper until nothing is left to do. */
    void run() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            deliver(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs, also letting the clock go on, until the condition holds; false after 10 s. */
    boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            run();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private void deliver(Intent intent) {
        Service service;
        try {
            service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        service.onStartCommand(intent, 0, ++startId);
        if (service instanceof IntentService) {
            // The intent went to the service's worker thread: wait until that has handled it.
            try {
                Field field = IntentService.class.getDeclaredField("mServiceLooper");
                field.setAccessible(true);
                shadowOf((Looper) field.get(service)).idle();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
