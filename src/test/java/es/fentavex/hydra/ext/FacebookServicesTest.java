/*
 * Exercises FacebookServices, the static front between the game and the Facebook SDK, and checks
 * each answer as the string recorded for the matching native callback. Login, app-request and post
 * dialogs open SDK screens on the game activity; answerFacebookScreen takes the screen from the
 * shadow's started-activity queue and feeds a result to onActivityResult. The session comes from
 * AccessToken's current token, which signIn sets. For Graph calls, debug logging is turned on and
 * the domain is made invalid first, so the sent request can be read back from the log.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.services.FacebookServices;
import es.fentavex.hydra.services.interfaces.FacebookServicesBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook's servers are not reachable here: the SDK's screens are answered as the user would,
 * and a Graph call ends in the SDK's network error, which is what reaches the native side.
 */
public class FacebookServicesTest extends GameHarness
{
	/**
	 * Builds a token for the SDK's own app id that expires in 3600000 ms, one hour from now, so
	 * hasSession and the Graph calls see a signed-in user with exactly the given permissions.
	 */
	private static void signIn(String... permissions)
	{
		AccessToken.setCurrentAccessToken(new AccessToken("token-1", FacebookSdk.getApplicationId(), "user-1",
			Arrays.asList(permissions), Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
			new Date(System.currentTimeMillis() + 3600000), new Date(), new Date()));
	}

	/**
	 * The SDK's screen that the game opened, answered with resultCode. A dialog closed by the user
	 * answers with its call and the SDK's cancel, as the SDK's screen does; a login screen's cancel
	 * carries nothing.
	 */
	private static void answerFacebookScreen(FantasyWars game, int resultCode, boolean dialog)
	{
		ShadowActivity.IntentForResult screen;
		// Skips activities started with a negative request code; if no activity with a code of
		// zero or more is queued, screen becomes null and the loop throws NullPointerException.
		do {
			screen = shadowOf(game).getNextStartedActivityForResult();
		} while (screen.requestCode < 0);
		Intent data = dialog ? NativeProtocol.createProtocolResultIntent(screen.intent, null, new FacebookOperationCanceledException("closed")) : null;
		game.onActivityResult(screen.requestCode, resultCode, data);
	}

	/** The Graph request that the SDK last sent, as its debug log tells it. */
	private static String sentGraphRequest()
	{
		// The log only has entries because each test turns on FacebookSdk debug logging before the
		// request; the last entry is the most recent request.
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("com.facebook.GraphRequestAsyncTask");
		assertFalse("The SDK sent no Graph request", sent.isEmpty());
		return sent.get(sent.size() - 1).msg;
	}

	/** One parameter of a logged Graph request, as its Bundle prints it. */
	private static String sentParameter(String request, String name)
	{
		// The name must follow the Bundle's opening brace or a space, so it cannot match the tail
		// of a longer key, and the value runs up to the next comma or closing brace; for example,
		// in {message=Join me, link=abc} the name link yields abc.
		Matcher parameter = Pattern.compile("[{ ]" + name + "=([^,}]*)").matcher(request);
		// Returns null when the parameter was not sent.
		return parameter.find() ? parameter.group(1) : null;
	}

	@Test
	public void beforeLoadTheEmptyBridgeAnswersUnavailable() throws Exception
	{
		// The loaded bridge is kept so the finally block can restore it, which leaves later tests
		// with the working bridge.
		Object loaded = ReflectionHelpers.getStaticField(FacebookServices.class, "mFacebookServicesBridge");
		Class<?> empty = Class.forName("es.fentavex.hydra.services.FacebookServices$EmptyFacebookServicesBridge");
		// Swaps in the empty bridge by reflection, as it stands before any real bridge is loaded.
		ReflectionHelpers.setStaticField(FacebookServices.class, "mFacebookServicesBridge", ReflectionHelpers.callConstructor(empty));
		try {
			FacebookServices.loginWithReadPermissions(new String[]{"email"}, 1L);
			FacebookServices.doQueryGraph("me", "GET", Collections.<String, String>emptyMap(), 2L);
			FacebookServices.doSendAppRequest("t", "m", "send", "", "", "", new String[0], new String[0], 3L);
			FacebookServices.doPostOnWall("m", "https://fentavex.example", 4L);
			assertFalse(FacebookServices.isFacebookAvailable());
			assertNull(FacebookServices.getAccessToken());
			assertEquals("", FacebookServices.getAppId());
		} finally {
			ReflectionHelpers.setStaticField(FacebookServices.class, "mFacebookServicesBridge", (FacebookServicesBridge) loaded);
		}
		// Each of the four calls has already answered, in call order, with its own status, its own
		// message and the request id it was given, without any waiting.
		assertEquals(Arrays.asList(
			"FacebookServices.onLoginResult([], 1, Unavailable Facebook Service, 1)",
			"FacebookServices.onRequestResponse(1, Empty implementation for Facebook Services, , , 2)",
			"FacebookServices.onAppRequestResponse(1, Empty implementation for Facebook Services, , [], 3)",
			"FacebookServices.onPostResult(, 1, Service Unavailable, 4)"), nativeCalls());
	}

	@Test
	public void aLoginAnswersThroughTheActivityResult()
	{
		FantasyWars game = startGame();
		assertTrue(FacebookServices.isFacebookAvailable());

		FacebookServices.loginWithReadPermissions(new String[]{"public_profile"}, 21L);
		// A cancelled login screen reports status -1 and no permissions.
		answerFacebookScreen(game, Activity.RESULT_CANCELED, false);
		assertEquals("FacebookServices.onLoginResult([], -1, User cancelled, 21)", awaitNative("FacebookServices.onLoginResult"));

		FacebookServices.loginWithPublishPermissions(new String[]{"publish_actions"}, 22L);
		answerFacebookScreen(game, Activity.RESULT_OK, false);
		// Only the start and the end of the call are given, since the network error's text between
		// them is left open.
		awaitNative("FacebookServices.onLoginResult([], 3, ", ", 22)");

		FacebookServices.loginWithReadPermissions(new String[]{"publish_actions"}, 23L);
		// Passing a publish permission as a read permission fails without any screen being
		// answered, and the SDK's message is reported with status 3.
		awaitNative("FacebookServices.onLoginResult([], 3, Cannot pass a publish or manage permission", ", 23)");
	}

	@Test
	public void theSessionTokenAndPermissionsFollowTheCurrentAccessToken()
	{
		startGame();
		// Clears any token left over from earlier, so the first check starts signed out.
		AccessToken.setCurrentAccessToken(null);
		assertFalse(FacebookServices.hasSession());
		signIn("public_profile", "user_friends");

		assertTrue(FacebookServices.hasSession());
		assertEquals("token-1", FacebookServices.getAccessToken());
		assertTrue(FacebookServices.hasPermissions(new String[]{"public_profile", "user_friends"}));
		assertFalse(FacebookServices.hasPermissions(new String[]{"email"}));
		FacebookServices.logout();
		assertFalse(FacebookServices.hasSession());
		// After logout even an empty permission list is not held, because there is no session.
		assertFalse(FacebookServices.hasPermissions(new String[0]));
	}

	@Test
	public void settingsReachTheSdk()
	{
		startGame();
		FacebookServices.setAppId("555");
		FacebookServices.setLoginBehaviour("web_view");
		FacebookServices.setDefaultPublishAudience("friends");

		assertEquals("555", FacebookServices.getAppId());
		assertEquals(LoginBehavior.WEB_ONLY, LoginManager.getInstance().getLoginBehavior());
		assertEquals(DefaultAudience.FRIENDS, LoginManager.getInstance().getDefaultAudience());
		// Names that are not recognised fall back to native-with-fallback login and the everyone
		// audience.
		FacebookServices.setLoginBehaviour("anything");
		FacebookServices.setDefaultPublishAudience("anything");
		assertEquals(LoginBehavior.NATIVE_WITH_FALLBACK, LoginManager.getInstance().getLoginBehavior());
		assertEquals(DefaultAudience.EVERYONE, LoginManager.getInstance().getDefaultAudience());
	}

	@Test
	public void graphQueriesNeedATokenAndReportTheResponse()
	{
		startGame();
		FacebookServices.doQueryGraph("me", "GET", Collections.<String, String>emptyMap(), 31L);
		// Without a token the query fails with status 3 and an empty response.
		assertEquals("FacebookServices.onRequestResponse(3, No valid access token, , , 31)", awaitNative("FacebookServices.onRequestResponse"));

		signIn("public_profile");
		FacebookServices.setApiVersion("v3.2");
		// The invalid domain makes the request fail on the network, while debug logging still
		// records what was sent.
		FacebookSdk.setFacebookDomain("invalid");
		FacebookSdk.setIsDebugEnabled(true);
		FacebookServices.doQueryGraph("me/friends", "GET", Collections.singletonMap("fields", "id,name"), 32L);
		awaitNative("FacebookServices.onRequestResponse(3, ", ", 32)");
		String query = sentGraphRequest();
		assertTrue(query, query.contains("graphPath: me/friends, graphObject: null, httpMethod: GET, parameters: Bundle[{fields=id,name}]"));

		FacebookServices.doQueryGraph("me", "PATCH", Collections.<String, String>emptyMap(), 33L);
		// PATCH is rejected with status 3, and the response text includes the token's printed form
		// with its value masked.
		assertEquals("FacebookServices.onRequestResponse(3, Invalid HttpMethod 'PATCH', {AccessToken token:ACCESS_TOKEN_REMOVED permissions:[public_profile]}, , 33)",
			awaitNative("FacebookServices.onRequestResponse"));
	}

	@Test
	public void requestsAndPostsAnswerThroughTheirDialogs()
	{
		FantasyWars game = startGame();
		// The request goes to friend-1 alone; when the dialog is cancelled, the answer has status
		// 3 and no recipients.
		FacebookServices.doSendAppRequest("Help", "Send me gold", "askfor", "gold", "", "x", new String[0], new String[]{"friend-1"}, 41L);
		answerFacebookScreen(game, Activity.RESULT_CANCELED, true);
		assertEquals("FacebookServices.onAppRequestResponse(3, User cancelled, , [], 41)", awaitNative("FacebookServices.onAppRequestResponse"));

		FacebookServices.doPostWithDialog("https://fentavex.example", 42L);
		answerFacebookScreen(game, Activity.RESULT_CANCELED, true);
		assertEquals("FacebookServices.onPostResult(, 3, User cancelled, 42)", awaitNative("FacebookServices.onPostResult"));

		AccessToken.setCurrentAccessToken(null);
		FacebookServices.doPostOnWall("Join me", "https://fentavex.example", 43L);
		// Without a session the wall post fails at once, so the last recorded call is read without
		// waiting.
		assertEquals("FacebookServices.onPostResult(, 1, Cannot share, 43)", nativeCalls().get(nativeCalls().size() - 1));

		// publish_actions is granted so the post goes out as a Graph request whose logged
		// parameters can be checked.
		signIn("public_profile", "publish_actions");
		FacebookSdk.setFacebookDomain("invalid");
		FacebookSdk.setIsDebugEnabled(true);
		FacebookServices.doPostOnWall("Join me", "https://fentavex.example", 44L);
		awaitNative("FacebookServices.onPostResult(, 3, ", ", 44)");
		String post = sentGraphRequest();
		assertTrue(post, post.contains("graphPath: me/feed,") && post.contains("httpMethod: POST,"));
		assertEquals("Join me", sentParameter(post, "message"));
		assertEquals("https://fentavex.example", sentParameter(post, "link"));
	}
}
