/*
 * The app's Room database (file "pos.db"). Its implementation, PosDb_Impl, is written by hand in
 * Room's generated style because no annotation processor runs; Room finds it by name
 * (<package>.PosDb_Impl) when the builder is given PosDb::class.java.
 */
package it.cytelin.pos.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class PosDb : RoomDatabase() {
    abstract fun dao(): PosDao

    companion object {
        const val NAME = "pos.db"

        fun create(context: Context): PosDb =
            Room.databaseBuilder(context.applicationContext, PosDb::class.java, NAME).build()
    }
}
