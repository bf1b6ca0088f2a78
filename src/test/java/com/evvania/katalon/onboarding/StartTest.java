/*
 * Checks that HostFixture.start() gives a visible host window, that the welcome dialog's message
 * was recorded, and that the Knowledge Hub page appears.
 */
package com.evvania.katalon.onboarding;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startOpensTheHostWindowAndTheWelcomeDialog() {
        assertTrue(HostFixture.start().getShell().isVisible());
        assertTrue(HostFixture.welcomeTexts.contains(OnboardingMessageConstants.WELCOME_DIALOG_MESSAGE));
        HostFixture.awaitPage("Knowledge Hub");
    }
}
