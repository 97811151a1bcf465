package es.fentavex.hydra.ext;

import android.content.Intent;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.hydra.notification.PushNotificationReceiver;
import es.fentavex.hydra.services.HelpshiftServices;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpshiftServicesTest extends GameHarness
{
	private static final String API_KEY = "0123456789abcdef0123456789abcdef";
	private static final String DOMAIN = "fentavex.helpshift.com";
	private static final String APP_ID = "fentavex_platform_20190101000000000-0123456789abcde";

	private static boolean unhandledPushLogged()
	{
		return ShadowLog.getLogsForTag("PushNotificationReceiver").stream().anyMatch(item -> item.msg.equals("Unhandled push notification"));
	}

	@Test
	public void aHelpshiftPushIsHandledOnceHelpshiftIsInstalled()
	{
		ReflectionHelpers.setStaticField(HelpshiftInstaller.class, "sInstalled", false);
		FantasyWars game = startGame();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("origin", "helpshift").putExtra("alert", "A reply");
		new PushNotificationReceiver().onReceive(game, push);
		assertTrue(unhandledPushLogged());

		assertTrue(HelpshiftServices.install(API_KEY, DOMAIN, APP_ID));
		assertTrue(SharedPreferencesStorage.instance.getBoolForKey("hydra_helpshift_enabled", false));
		ShadowLog.clear();
		// A push arriving in a new process installs Helpshift again from what was kept.
		ReflectionHelpers.setStaticField(HelpshiftInstaller.class, "sInstalled", false);
		new PushNotificationReceiver().onReceive(game, push);
		assertFalse(unhandledPushLogged());
	}

	@Test
	public void theSupportScreensOpenWithTheMetadataAndFlows()
	{
		FantasyWars game = startGame();
		assertTrue(HelpshiftServices.install(API_KEY, DOMAIN, APP_ID));
		assertEquals("hs-tags", HelpshiftServices.getTagsKey());
		HelpshiftServices.setSdkLanguage("es");
		HelpshiftServices.leaveBreadcrumb("opened the shop");
		HelpshiftServices.setMetadataBlock("Aria", "aria@fentavex.example", Collections.singletonMap("level", "12"), new String[]{"vip"});

		HelpshiftServices.showFAQs(true);
		HelpshiftServices.showFAQs(new String[]{"Payments", "pay"}, false);
		HelpshiftServices.showFAQSection("billing", true);
		HelpshiftServices.showSingleFAQ("42", false);
		HelpshiftServices.showConversations(new String[]{"bug"});

		// Helpshift opens its screens from the main thread once it has handled each call.
		int screens = 0;
		for (int i = 0; i < 300 && screens < 5; i++) {
			idleMain();
			Intent started;
			while ((started = shadowOf(game).getNextStartedActivity()) != null) {
				if (started.getComponent() != null && started.getComponent().getClassName().equals("com.helpshift.support.activities.ParentActivity")) {
					screens++;
				}
			}
			sleep(10);
		}
		assertEquals(5, screens);
	}
}
