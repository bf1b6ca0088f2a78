package com.evvania.katalon.onboarding.addons;

import com.evvania.katalon.composer.components.event.EventBrokerSingleton;
import com.evvania.katalon.onboarding.presentation.dialog.WelcomeDialog;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class OnboardingAddon implements EventHandler {
    private IEventBroker eventBroker;
    private WelcomeDialog dialog;
    private IEclipseContext context;

    @PostConstruct
    public void init(IEclipseContext context) {
        eventBroker = EventBrokerSingleton.getInstance().getEventBroker();
        this.context = context;
    }

    @Override
    public void handleEvent(Event event) {
        dialog = ContextInjectionFactory.make(WelcomeDialog.class, context);
        dialog.open();
    }
}
