package com.cyrilio.cuisine

import android.Manifest
import android.content.pm.PackageManager
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowContextImpl
import java.lang.reflect.Method

/**
 * Robolectric as the app's host, doing what Android does for an installed app and Robolectric
 * leaves out: install the manifest's content providers (Firebase's init provider, androidx.startup
 * for WorkManager, Picasso's) before the application's onCreate (Robolectric has the switch but
 * leaves it off), and grant the manifest's normal (install-time) permissions.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun getExtraShadows(frameworkMethod: FrameworkMethod): Array<Class<*>> =
        super.getExtraShadows(frameworkMethod) + InstalledAppContext::class.java

    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    class InstalledAppContext : ShadowContextImpl() {
        @Implementation
        override fun checkCallingOrSelfPermission(permission: String): Int =
            if (permission in NORMAL_PERMISSIONS) PackageManager.PERMISSION_GRANTED
            else super.checkCallingOrSelfPermission(permission)
    }

    companion object {
        val NORMAL_PERMISSIONS = setOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK)
    }
}
