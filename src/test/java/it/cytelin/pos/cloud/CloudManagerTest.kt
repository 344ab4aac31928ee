/*
 * The device lease and the beat through CloudManager as PosApp builds it (start on a test scope,
 * whose virtual time skips the settle delay and the beats): the portal's stand-in refuses every
 * lease, so a fresh register cannot sync; a lease stored on the device as the portal would have
 * sent it lets the beat run a round when one is due.
 */
package it.cytelin.pos.cloud

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import it.cytelin.pos.PosApp
import it.cytelin.pos.TestEnv
import java.net.ServerSocket
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudManagerTest {
    private val app = ApplicationProvider.getApplicationContext<PosApp>()
    private val portal = TestEnv.portal
    private val cloud get() = app.cloud

    // The app's own beat is stopped: the tests run a CloudManager of their own or call it directly.
    @Before fun setUp() { app.appScope.cancel(); portal.reset(); TestEnv.pointAtStubs(app) }

    @Test fun freshStartIsRefusedThenStoredLeaseLetsBeatRunRound() = runTest {
        val cloud = CloudManager(app, app.repo).apply { setSync(app.sync) }
        cloud.start(backgroundScope)
        advanceTimeBy(CloudManager.SETTLE_MS - 1)
        assertTrue(portal.requests.isEmpty())
        advanceTimeBy(2)
        assertEquals("Cassa non attiva sul portale", cloud.leaseMessage.first { it.isNotEmpty() })
        assertFalse(cloud.canSync())
        assertNull(cloud.lease.value)
        assertEquals("Cassa non attiva sul portale", app.sync.sync(manual = true))
        assertEquals(null to "Cassa non attiva sul portale", app.sync.stockOverview())
        // A lease stored on the device: the next beat finds the round due and runs it.
        TestEnv.storeActiveLease(app)
        advanceTimeBy(CloudManager.BEAT_MS)
        app.sync.view.first { it.lastSync > 0 }
        assertTrue(portal.requests.contains("GET /device/sync/status"))
        portal.requests.clear()
        cloud.beat()
        assertTrue(portal.requests.isEmpty())
    }

    @Test fun refusalClearsStoredLeaseNetworkFailureKeepsItAndLeaseRulesHold() = runBlocking {
        TestEnv.storeActiveLease(app)
        assertTrue(cloud.canSync())
        assertEquals("active", cloud.lease.value!!.licenseStatus)
        cloud.refreshLease()
        assertFalse(cloud.canSync())
        assertNull(cloud.lease.value)
        TestEnv.storeActiveLease(app)
        assertTrue(cloud.canSync())
        val closed = ServerSocket(0).use { it.localPort }
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("cloud_url", "http://127.0.0.1:$closed/").commit()
        cloud.refreshLease()
        assertTrue(cloud.canSync())
        assertTrue(cloud.leaseMessage.value.isNotBlank())
        val prefs = app.getSharedPreferences("cloud", Context.MODE_PRIVATE)
        val stored = prefs.getString("lease", null)!!
        for (change in listOf<(JSONObject) -> Unit>({ it.put("readOnlyAt", "2020-01-01T00:00:00Z") },
                { it.put("status", "suspended") }, { it.getJSONObject("license").put("status", "expired") })) {
            prefs.edit().putString("lease", JSONObject(stored).also(change).toString()).commit()
            assertFalse(cloud.canSync())
        }
    }
}
