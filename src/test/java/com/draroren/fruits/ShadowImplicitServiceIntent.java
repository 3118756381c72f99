package com.draroren.fruits;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The platform's rule for implicit service intents, which Robolectric applies whatever the
 * targetSdk: Android refuses them from targetSdk 21 (LOLLIPOP) on and lets them through below it,
 * as the push registration of a targetSdk 10 app needs. Registered in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowImplicitServiceIntent extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
