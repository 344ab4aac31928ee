/*
 * Checks self-update metadata. parts pulls up to three numeric components out of a version string.
 * isNewer compares those components in order. validate reuses parts to require exactly three
 * components, then checks that the file name is built from them, that the lowercased digest is 64
 * hex characters and that the size is positive and within the limit.
 */
package it.cytelin.pos.core

/** Core — verifiche self-update. */
object AppUpdate {
    private val FILE = Regex("""^ESysPOS_\d+_\d+_\d+\.apk$""")
    private val SHA = Regex("""^[0-9a-f]{64}$""")

    /** Primi tre numeri della versione; i blocchi non numerici vengono scartati. */
    fun parts(v: String): List<Int> =
        v.trim().split('.', '-', ' ').mapNotNull { it.toIntOrNull() }.take(3)

    /** Ordine numerico semplice: evita che 3.10.1 venga letto minore di 3.9.9. */
    fun isNewer(remote: String, local: String): Boolean {
        val r = parts(remote); val l = parts(local)
        // A remote version with no numeric component is never newer, even when the local one is
        // also empty.
        if (r.isEmpty()) return false
        for (i in 0 until maxOf(r.size, l.size)) {
            // Missing components count as zero, so "3.1" against "3.1.0" is equal and returns
            // false, while "3.10.1" against "3.9.9" stops at index 1 with 10 > 9.
            val a = r.getOrElse(i) { 0 }; val b = l.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }

    /** Metadati update accettati solo se versione, file, impronta e dimensione (max 200 MB) sono coerenti. */
    fun validate(version: String, file: String, sha256: String, size: Long): AppUpdateInfo? {
        if (parts(version).size != 3) return null
        if (!FILE.matches(file)) return null
        // The regex only fixes the shape; this ties the name to the version, so "3.10.1" requires
        // exactly "ESysPOS_3_10_1.apk".
        if (file != "ESysPOS_${parts(version).joinToString("_")}.apk") return null
        // Lowercasing first lets uppercase hex pass and stores the normalized digest.
        val hash = sha256.lowercase()
        if (!SHA.matches(hash)) return null
        if (size <= 0 || size > 209715200L) return null
        return AppUpdateInfo(version, file, hash, size)
    }
}
