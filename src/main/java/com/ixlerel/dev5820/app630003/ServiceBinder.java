package com.ixlerel.dev5820.app630003;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to in-process clients of a service; it holds the service weakly.
 */
public class ServiceBinder<S extends Service> extends Binder {
    public final WeakReference<S> serviceRef;

    public ServiceBinder(S service) {
        serviceRef = new WeakReference<>(service);
    }
}
