// Stand-in for Forge's event bus implementation: dispatches posted events to the registered handlers.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Object owner, Method method, Class<?> eventType) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                listeners.add(new Listener(target, method, method.getParameterTypes()[0]));
            }
        }
    }

    @Override
    public boolean post(Event event) {
        // Every matching handler runs in registration order, even after a cancel; Forge orders
        // handlers by priority and skips those not receiving cancelled events.
        for (Listener listener : listeners) {
            if (listener.eventType().isInstance(event)) {
                try {
                    listener.method().invoke(listener.owner(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("handler " + listener.method() + " failed", e);
                }
            }
        }
        return event.isCanceled();
    }
}
