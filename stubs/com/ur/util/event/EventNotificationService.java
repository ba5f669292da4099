package com.ur.util.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the host program: listeners register for an event type, and the host delivers
 * each event to every listener of that type.
 */
public final class EventNotificationService {

    private static final Map<Class<?>, List<Object>> listeners = new ConcurrentHashMap<>();

    private EventNotificationService() {
    }

    public static <T> void register(Object owner, Class<T> type, T listener) {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static <T> void deliver(Class<T> type, Consumer<T> event) {
        for (Object listener : listeners.getOrDefault(type, List.of())) {
            event.accept(type.cast(listener));
        }
    }
}
