/*
 * Reads the hub JSON from the classpath on the first call and caches it, so later calls return the
 * same instance. Unknown JSON fields are ignored. On failure it logs the error and returns a new
 * empty hub without caching it, so the next call tries the file again.
 */
package com.evvania.katalon.onboarding.domain.repository;

import com.evvania.katalon.composer.components.log.LoggerSingleton;
import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.core.domain.model.BaseItem;
import com.evvania.katalon.onboarding.core.domain.model.KnowledgeHub;
import com.evvania.katalon.onboarding.core.domain.repository.IKnowledgeRepository;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Singleton;

import java.io.InputStream;

import org.eclipse.e4.core.di.annotations.Creatable;

/**
 * Reads the Knowledge Hub once from the data file that ships with the plug-in.
 */
@Creatable
@Singleton
public class KnowledgeRepository implements IKnowledgeRepository {
    private static final String HUB_FILE = "/knowledge-hub/hub.json";

    private KnowledgeHub hub;

    /**
     * Synchronized so that concurrent first calls read and parse the file only once.
     */
    @Override
    public synchronized KnowledgeHub loadHub() {
        if (hub == null) {
            // A missing file also ends in the catch block, because Jackson rejects a null stream.
            try (InputStream in = KnowledgeRepository.class.getResourceAsStream(HUB_FILE)) {
                hub = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                        .readValue(in, KnowledgeHub.class);
            } catch (Exception e) {
                LoggerSingleton.logError(OnboardingMessageConstants.ERROR_FAILED_TO_LOAD_KNOWLEDGE_HUB);
                LoggerSingleton.logError(e);
                // This hub is not stored in the field, so the next call reads the file again.
                return new KnowledgeHub();
            }
        }
        return hub;
    }

    @Override
    public BaseItem getItemById(String id) {
        // Each lookup goes through loadHub, so after a failed load any id gives null.
        return loadHub().getItemById(id);
    }
}
