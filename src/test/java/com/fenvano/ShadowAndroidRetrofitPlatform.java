package com.fenvano;

import java.lang.reflect.Constructor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On Android Retrofit answers enqueued calls on the main thread (its Android platform); on a plain JVM it
 * picks its Java platform and answers on an OkHttp thread. This gives it the Android platform, as on a device.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowAndroidRetrofitPlatform {
    @Implementation
    protected static Object findPlatform() throws Exception {
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        return android.newInstance();
    }
}
