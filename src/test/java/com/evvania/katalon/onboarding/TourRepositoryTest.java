/*
 * Tests TourRepository against the file named by HostFixture.PROGRESS_FILE, which is deleted
 * before each test. The tests switch the signed-in user through the host.user.id system property,
 * and it is cleared after each test. They cover per-user records kept in one file, the default
 * record for an unknown tour, and recovery from a file whose JSON root is an array rather than an
 * object.
 */
package com.evvania.katalon.onboarding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;
import com.evvania.katalon.onboarding.core.domain.repository.ITourRepository;
import com.evvania.katalon.onboarding.domain.repository.TourRepository;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TourRepositoryTest {
    private final ITourRepository repository = new TourRepository();

    @BeforeEach
    void emptyFile() {
        // Deleting the file, rather than emptying it, lets the unknown-tour test check that a read
        // alone does not create it.
        HostFixture.PROGRESS_FILE.delete();
    }

    @AfterEach
    void defaultUser() {
        // Clearing the property returns the user id to the operating system's user name, so a user
        // set here does not leak into other tests.
        System.clearProperty("host.user.id");
    }

    @Test
    void keepsEachUsersProgressApartInOneFile() {
        System.setProperty("host.user.id", "ann");
        OnboardingTourProgress progress = new OnboardingTourProgress("tour", 50, 4, new ArrayList<>(List.of("g1")));
        // g1 is already in the list passed in. Adding it again must not duplicate it, since the
        // read-back expects exactly one g1.
        progress.addCompletedGroupId("g1");
        repository.updateProgress(progress);
        System.setProperty("host.user.id", "bob");
        repository.updateProgress(new OnboardingTourProgress("tour", 10, 0, new ArrayList<>()));

        // The second user's record for the same tour id reads 10, while the first user's record
        // still reads 50, 4 and [g1] below.
        assertEquals(10, repository.getProgressById("tour").getPercentage());
        System.setProperty("host.user.id", "ann");
        OnboardingTourProgress read = repository.getProgressById("tour");
        assertEquals(50, read.getPercentage());
        assertEquals(4, read.getRating());
        assertEquals(List.of("g1"), read.getCompletedGroupIds());
    }

    @Test
    void unknownTourGivesAZeroRecordThatIsNotSaved() {
        OnboardingTourProgress progress = repository.getProgressById("unknown");
        assertEquals(0, progress.getPercentage());
        assertEquals("unknown", progress.getTourId());
        assertFalse(HostFixture.PROGRESS_FILE.exists());
    }

    @Test
    void fileWhoseRootIsNotAnObjectReadsEmptyAndIsReplaced() throws Exception {
        HostFixture.PROGRESS_FILE.getParentFile().mkdirs();
        Files.writeString(HostFixture.PROGRESS_FILE.toPath(), "[1, 2]");
        // An array root reads as no records. The expected text is exactly "[ ]", with a space.
        assertEquals("[ ]", repository.getAllProgressAsJson());

        repository.updateProgress(new OnboardingTourProgress("tour", 7, 0, new ArrayList<>()));
        // The first write replaces the array with an object root instead of failing, and the new
        // record can be read back.
        assertTrue(Files.readString(HostFixture.PROGRESS_FILE.toPath()).trim().startsWith("{"));
        assertEquals(7, repository.getProgressById("tour").getPercentage());
    }
}
