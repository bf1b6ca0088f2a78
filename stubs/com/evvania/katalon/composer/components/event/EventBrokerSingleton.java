/*
 * Stands in for the host IDE: its event broker. Events posted here reach the topic's subscribers on
 * the UI thread, as an OSGi Event that carries the data under IEventBroker.DATA.
 */
package com.evvania.katalon.composer.components.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class EventBrokerSingleton {
    private static final EventBrokerSingleton INSTANCE = new EventBrokerSingleton();

    private final IEventBroker eventBroker = new Broker();

    /**
     * @return the one instance.
     */
    public static EventBrokerSingleton getInstance() {
        return INSTANCE;
    }

    /**
     * @return the host's broker, the same that the host's context holds.
     */
    public IEventBroker getEventBroker() {
        return eventBroker;
    }

    private static class Broker implements IEventBroker {
        private record Subscription(String topic, EventHandler handler) {
        }

        private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

        @Override
        public boolean send(String topic, Object data) {
            Event event = new Event(topic, data == null ? Map.of() : Map.of(IEventBroker.DATA, data));
            for (Subscription subscription : subscriptions) {
                if (subscription.topic().equals(topic)) {
                    subscription.handler().handleEvent(event);
                }
            }
            return true;
        }

        @Override
        public boolean post(String topic, Object data) {
            Display.getDefault().asyncExec(() -> send(topic, data));
            return true;
        }

        @Override
        public boolean subscribe(String topic, EventHandler eventHandler) {
            return subscriptions.add(new Subscription(topic, eventHandler));
        }

        @Override
        public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headless) {
            return subscribe(topic, eventHandler);
        }

        @Override
        public boolean unsubscribe(EventHandler eventHandler) {
            return subscriptions.removeIf(subscription -> subscription.handler() == eventHandler);
        }
    }
}
