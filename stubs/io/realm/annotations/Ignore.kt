/*
 * Stand-in for Realm Java's @Ignore (io.realm.annotations): Realm's native library can't load on
 * a JVM (see ../Realm.kt). A field marked with it is not stored: the in-memory store gives it its
 * initial value again each time a query hands the object out.
 */
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Ignore
