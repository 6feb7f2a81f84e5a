package org.wazzapps.sdk;

/** Stand-in for the Wazz SDK's tracked activity (no registry serves that SDK): names the screen. */
public interface WazzTrackedActivity {
	String getActivityName();
}
