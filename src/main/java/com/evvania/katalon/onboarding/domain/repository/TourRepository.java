/*
 * Keeps onboarding tour progress in one JSON file. The file holds an object whose keys are user
 * ids from ApplicationContext and whose values are arrays of OnboardingTourProgress. Every read
 * and every update first reloads the current user's array from disk into currentUserProgressList,
 * so the field only caches the latest load. updateProgress replaces or appends an entry by tour
 * id, then rewrites the current user's key and keeps the other keys as read. Load and save
 * failures are logged, not thrown.
 */
package com.evvania.katalon.onboarding.domain.repository;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.evvania.katalon.application.utils.ApplicationContext;
import com.evvania.katalon.composer.components.log.LoggerSingleton;
import com.evvania.katalon.constants.GlobalStringConstants;
import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;
import com.evvania.katalon.onboarding.core.domain.repository.ITourRepository;

import jakarta.inject.Singleton;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Creatable;

@Creatable
@Singleton
public class TourRepository implements ITourRepository {

    /**
     * A single file under the onboarding folder, shared by every user id.
     */
    private static final String TOUR_PROGRESS_FILE = GlobalStringConstants.ONBOARDING_FOLDER_PATH + File.separator + "tourProgress.json";
    private List<OnboardingTourProgress> currentUserProgressList;

    /**
     * Loads once on construction; every later read or update loads again anyway.
     */
    public TourRepository() {
        initialize();
    }

    private void initialize() {
        loadTourProgress();
    }

    public List<OnboardingTourProgress> getAllTourProgress() {
        loadTourProgress();
        // Returns a copy, so callers cannot change the cached list, and the result is never null.
        return currentUserProgressList == null ? new ArrayList<>() : new ArrayList<>(currentUserProgressList);
    }

    @Override
    public OnboardingTourProgress getProgressById(String tourId) {
        // A null or empty id returns null, not a default record.
        if (tourId == null || tourId.isEmpty()) {
            return null;
        }

        List<OnboardingTourProgress> progressList = getAllTourProgress();
        for (OnboardingTourProgress progress : progressList) {
            if (tourId.equals(progress.getTourId())) {
                return progress;
            }
        }

        // The default for an unknown tour is not saved; it reaches the file only when passed to
        // updateProgress.
        return createDefaultOnBoardingProgress(tourId);
    }

    @Override
    public void updateProgress(OnboardingTourProgress progress) {
        loadTourProgress();

        if (currentUserProgressList == null) {
            currentUserProgressList = new ArrayList<>();
        }

        boolean found = false;
        for (int i = 0; i < currentUserProgressList.size(); i++) {
            OnboardingTourProgress existingProgress = currentUserProgressList.get(i);
            // Matches on tour id; an existing entry is replaced whole, and a new id is appended at
            // the end.
            if (existingProgress.getTourId().equals(progress.getTourId())) {
                currentUserProgressList.set(i, progress);
                found = true;
                break;
            }
        }

        if (!found) {
            currentUserProgressList.add(progress);
        }

        // Writes the user's whole list back, not just the changed entry.
        saveTourProgress();
    }

    public List<OnboardingTourProgress> getAllProgress() {
        return getAllTourProgress();
    }

    @Override
    public String getAllProgressAsJson() {
        return progressListToJson(getAllTourProgress());
    }

    public String progressListToJson(List<OnboardingTourProgress> progressList) {
        try {
            return createObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(progressList);
        } catch (Exception e) {
            LoggerSingleton.logError("Failed to serialize progress list: " + e.getMessage());
            // Serialization failure returns an empty JSON array, so callers always get parseable
            // text.
            return "[]";
        }
    }

    private void loadTourProgress() {
        try {
            File progressFile = new File(TOUR_PROGRESS_FILE);
            // Reset first, so a missing file, a missing user key or a non-array value all leave an
            // empty list.
            currentUserProgressList = new ArrayList<>();
            
            if (!progressFile.exists()) {
                return;
            }

            ObjectMapper mapper = createObjectMapper();
            JsonNode rootNode = mapper.readTree(progressFile);
            
            String currentUserId = ApplicationContext.getInstance().getUserId();
            
            // For a file {"u1":[...],"u2":[...]} and current user u2, only u2's array is loaded.
            if (rootNode.has(currentUserId)) {
                JsonNode progressArray = rootNode.get(currentUserId);
                
                if (progressArray.isArray()) {
                    // The array is turned back into text and parsed into typed progress objects
                    // using the lenient mapper settings.
                    List<OnboardingTourProgress> progressList = mapper.readValue(
                        progressArray.toString(), 
                        new TypeReference<List<OnboardingTourProgress>>() {});
                    
                    if (progressList != null) {
                        currentUserProgressList = progressList;
                    }
                }
            }
        } catch (Exception e) {
            // Any read or parse error falls back to an empty list and logs only a warning.
            currentUserProgressList = new ArrayList<>();
            LoggerSingleton.logWarn(OnboardingMessageConstants.ERROR_FAILED_TO_LOAD_TOUR_PROGRESS);
        }
    }

    private void saveTourProgress() {
        try {
            if (currentUserProgressList == null) {
                return;
            }

            File progressFile = new File(TOUR_PROGRESS_FILE);
            File parentDir = progressFile.getParentFile();
            
            if (parentDir != null && !parentDir.exists()) {
                // Creates the onboarding folder on the first save if it does not exist.
                parentDir.mkdirs();
            }

            ObjectMapper mapper = createObjectMapper();
            
            ObjectNode rootNode = mapper.createObjectNode();
            
            // The existing file is read so other users' entries survive; if its root is not an
            // object, it is replaced by a new object holding only this user.
            if (progressFile.exists()) {
                JsonNode existingNode = mapper.readTree(progressFile);
                if (existingNode.isObject()) {
                    rootNode = (ObjectNode) existingNode;
                }
            }
            
            String currentUserId = ApplicationContext.getInstance().getUserId();
            
            // A list always serializes to a JSON array.
            ArrayNode progressArrayNode = mapper.valueToTree(currentUserProgressList);
            
            rootNode.set(currentUserId, progressArrayNode);
            
            // The whole file is rewritten with pretty printing each time.
            mapper.writerWithDefaultPrettyPrinter().writeValue(progressFile, rootNode);
        } catch (Exception e) {
            LoggerSingleton.logError(MessageFormat.format(OnboardingMessageConstants.ERROR_FAILED_TO_SAVE_TOUR_PROGRESS, e));
        }
    }

    private OnboardingTourProgress createDefaultOnBoardingProgress(String tourId) {
        return new OnboardingTourProgress(
            tourId,
            0,
            0,
            new ArrayList<>());
    }

    /**
     * A new mapper is built on each call. Fields in the file that OnboardingTourProgress lacks are
     * ignored, and an empty string where an object is expected becomes null.
     */
    private static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        return mapper;
    }
}
