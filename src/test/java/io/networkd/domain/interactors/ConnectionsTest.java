/*
 * Checks that an abuse report against a user id the backend does not know is refused. After one
 * sign-up, the report names "no-such-user", and the recorder's error must be the backend's "User
 * not found." message.
 */
package io.networkd.domain.interactors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.networkd.Backend;
import io.networkd.Backend.Recorder;
import io.networkd.domain.interactors.ReportAbuseInteractor.ReportTag;
import io.networkd.domain.interactors.ReportAbuseInteractor.ReportType;

import static org.junit.Assert.assertEquals;

/** Reports against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @Test
    public void reportOfAnUnknownUserIsRefused() {
        Backend.start();
        Backend.signUp("Ana", "Lopez");
        Recorder<ReportAbuseInteractor.Callback> unknown = new Recorder<>(ReportAbuseInteractor.Callback.class);
        new ReportAbuseInteractor(unknown.callback).reportAbuse("no-such-user", ReportType.UNKNOWN, "x",
                ReportTag.REPORTED_USER, ReportTag.TYPE, ReportTag.REPORTED_OBJECT_ID);
        assertEquals("User not found.", unknown.awaitError());
    }
}
