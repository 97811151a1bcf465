/*
 * Boots the app in Robolectric the way a device would. It installs the manifest's content
 * providers, opens PermissionsActivity with the launch intent, and answers each permission request
 * with a grant. It then builds and resumes whatever activity the gate starts. The start test does
 * only this, for a manual run whose log goes to stdout. grant and answer act as the system does,
 * updating both the permission state and the package's flags. bindPlayStore routes the billing
 * bind intent to a billing service object made for the application.
 */
package es.fentavex.FantasyWars;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.android.vending.billing.StandInBillingService;

import es.fentavex.hydra.permissions.PermissionsActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device would: the host's part only. It opens the launcher activity,
 * grants each permission the gate asks for as a user would, then takes the activity the gate
 * starts to resumed. Android's log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start()
	{
		bindPlayStore(RuntimeEnvironment.getApplication());
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** The game activity that the gate started with the launch intent, resumed. */
	public static ActivityController<? extends Activity> launch(Intent launchIntent)
	{
		Application application = RuntimeEnvironment.getApplication();
		// Providers come first, as in a real process, so the gate and the game can reach them from
		// onCreate.
		installContentProviders(application);

		ActivityController<PermissionsActivity> gate = Robolectric.buildActivity(PermissionsActivity.class, launchIntent).setup();
		ShadowActivity shadowGate = shadowOf(gate.get());
		ShadowActivity.PermissionsRequest answered = null;
		ShadowActivity.PermissionsRequest request;
		// Loops while the gate makes new requests. getLastRequestedPermission keeps returning the
		// last request, so seeing the same object again means no new request came, and the loop
		// ends.
		while ((request = shadowGate.getLastRequestedPermission()) != null && request != answered) {
			answered = request;
			System.out.println("Launcher: the gate asks for " + String.join(", ", request.requestedPermissions) + "; granted");
			grant(application, request.requestedPermissions);
			// Each answer may lead the gate to request the next permission, which the next round
			// picks up.
			answer(gate.get(), request, PackageManager.PERMISSION_GRANTED);
		}

		// Read once the gate stops asking; by now the gate must have started an activity.
		Intent gameIntent = shadowGate.getNextStartedActivity();
		if (gameIntent == null) {
			throw new IllegalStateException("The gate started no activity");
		}
		System.out.println("Launcher: the gate starts " + gameIntent.getComponent().getClassName());
		Class<? extends Activity> gameClass;
		try {
			// The started component is loaded by name, so the launch works for any activity the
			// gate chooses.
			gameClass = Class.forName(gameIntent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// setup takes the activity through create, start, resume and making it visible, as a real
		// launch does.
		ActivityController<? extends Activity> game = Robolectric.buildActivity(gameClass, gameIntent).setup();
		System.out.println("Launcher: " + gameClass.getSimpleName() + " resumed");
		return game;
	}

	/** As the system does when the app's process starts: each provider the manifest declares. */
	static void installContentProviders(Application application)
	{
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
			// Each declared provider is created with its ProviderInfo, so its authority is
			// registered as the manifest gives it; a class that cannot be loaded fails the launch.
			for (ProviderInfo provider : info.providers) {
				Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's answer to a permission request, handed to the activity as the system does. */
	public static void answer(Activity activity, ShadowActivity.PermissionsRequest request, int result)
	{
		// Every requested permission gets the same result.
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, result);
		// As the system's dispatch of the answer does, the request is no longer pending.
		ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** Grants as the system does: the permission is held, and the package says so. */
	public static void grant(Application application, String... permissions)
	{
		shadowOf(application).grantPermissions(permissions);
		PackageInfo info = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
		List<String> granted = Arrays.asList(permissions);
		// Only permissions the manifest requests have a flag slot; any others are held by the
		// shadow but not flagged.
		for (int i = 0; i < info.requestedPermissions.length; i++) {
			if (granted.contains(info.requestedPermissions[i])) {
				info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
			}
		}
	}

	/** The device's Play Store billing service, here its stand-in. */
	public static StandInBillingService bindPlayStore(Application application)
	{
		StandInBillingService billing = new StandInBillingService(application);
		// The package is set because a service bind needs an explicit target; the shadow hands
		// over billing for a bind with this action and package.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
			new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
		return billing;
	}
}
