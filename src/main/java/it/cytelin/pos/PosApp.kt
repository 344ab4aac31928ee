/*
 * Holds the process-wide objects: a repository over the database and counter floors, plus cloud,
 * sync and update managers that depend on it, each created lazily on first use. onCreate wires
 * them together and starts them in appScope.
 */
package it.cytelin.pos

import android.app.Application

import it.cytelin.pos.cloud.CloudManager
import it.cytelin.pos.cloud.SyncEngine
import it.cytelin.pos.cloud.UpdateManager
import it.cytelin.pos.data.CounterFloors
import it.cytelin.pos.data.PosDb
import it.cytelin.pos.data.Repo
import it.cytelin.pos.data.SyncStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class PosApp : Application() {
    val repo: Repo by lazy {
        Repo(PosDb.create(this), CounterFloors(this))
    }

    /** Scope di vita del processo. */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val cloud: CloudManager by lazy {
        CloudManager(this, repo)
    }

    val sync: SyncEngine by lazy {
        SyncEngine(this, cloud, repo, SyncStore(repo.database))
    }

    val updates: UpdateManager by lazy {
        UpdateManager(this)
    }

    override fun onCreate() {
        super.onCreate()
        // setSync runs before start so the cloud manager already has the engine when it begins.
        // These calls also trigger creation of repo and cloud.
        cloud.setSync(sync)
        cloud.start(appScope)
        updates.start(appScope)
    }
}
