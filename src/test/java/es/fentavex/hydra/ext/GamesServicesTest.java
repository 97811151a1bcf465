/*
 * Checks what GamesServices answers on a host where Google Play services report unavailable. Each
 * call returns its status at once; login and logout also report that status to the native side
 * with their request id, and every call that needs a connected player returns the same code. The
 * connection delegate is reached by reflection so leaderboards can be loaded without a player.
 * Results from the sign-in screen, fed to the activity, become login results, each with its own
 * code and message.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GamesActivityResultCodes;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.services.GamesServices;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** This host has no Google Play services: login stops at the availability check, and no player is connected. */
public class GamesServicesTest extends GameHarness
{
	@Test
	public void everyCallAnswersWithWhatThisHostAllows()
	{
		FantasyWars game = startGame();
		int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(game);
		// Every expectation below depends on this check failing, so it is asserted first.
		assertNotEquals(ConnectionResult.SUCCESS, available);

		// The availability check returns the library's own result unchanged.
		assertEquals(available, GamesServices.isGamesServicesAvailable(31L));
		// Login returns 124 and also reports it to the native side, with its message and the
		// request id.
		assertEquals(124, GamesServices.login(false, "client", true, true, 32L));
		assertEquals("GamesServices.onLoginFinished(124, Google Play Services are not avaiable on this device, 32)", awaitNative("GamesServices.onLoginFinished"));

		int[] notConnected = {
			GamesServices.loadAchievements(33L), GamesServices.loadLeaderboards(33L), GamesServices.achievementIncrement("a1", 2, 33L),
			GamesServices.loadEvents(33L), GamesServices.eventIncrement("e1", 1, 33L), GamesServices.checkPlayerStats(33L),
			GamesServices.updateScore(10L, 33L), GamesServices.updateScore("board", 10L, 33L), GamesServices.launchAchievementsActivity(33L),
			GamesServices.launchLeaderboardsActivity(33L), GamesServices.launchVideoRecordActivity(33L)};
		// Every call that needs a signed-in player returns 122.
		for (int answer : notConnected) {
			assertEquals(122, answer);
		}

		// Logout and clearing the stored user both succeed even with no player.
		assertEquals(0, GamesServices.logout(34L));
		assertEquals("GamesServices.onLogoutFinished(0, , 34)", awaitNative("GamesServices.onLogoutFinished"));
		assertEquals(0, GamesServices.clearStoredUser(35L));
		assertEquals(0, GamesServices.launchUpdateGamesServicesActivity(36L));
		// Runs pending main-thread work before the advertising id is read.
		idleMain();
		// The advertising id comes from Google Play services too, so none is known here.
		assertNull(GamesServices.getDeviceAID());
		assertEquals("false", GamesServices.getDeviceAIDoptout());
	}

	/** No player can sign in here, so the leaderboards are loaded straight through the connection. */
	@Test
	public void aGameWithoutLeaderboardsStillGetsItsLoadAnswered()
	{
		startGame();
		// Reads the private static delegate so loadLeaderboards can be called on it directly.
		PlatformGamesServices.ConnectionDelegate connection = ReflectionHelpers.getStaticField(PlatformGamesServices.class, "mConnectionDelegate");
		List<LeaderboardData> answers = new ArrayList<>();
		connection.loadLeaderboards(answers::add);
		// The answers are only checked after the main looper has run.
		idleMain();

		assertEquals(1, answers.size());
		assertTrue(answers.get(0).getSuccess());
		// A game with no leaderboards still gets one successful answer, with an empty array.
		assertEquals(0, answers.get(0).getData().length);
	}

	@Test
	public void theSignInScreensAnswerBecomesTheLoginResult()
	{
		FantasyWars game = startGame();
		// All four results below use request code 2, and each is answered with request id 40.
		GamesServices.login(true, "", false, false, 40L);
		int[][] answers = {
			{Activity.RESULT_CANCELED, 121}, {GamesActivityResultCodes.RESULT_NETWORK_FAILURE, 123},
			{GamesActivityResultCodes.RESULT_APP_MISCONFIGURED, 125}, {10002, 103}};
		for (int[] answer : answers) {
			game.onActivityResult(2, answer[0], null);
		}

		// Joining the calls lets the first assertion print the whole list when it fails.
		String calls = String.join("\n", nativeCalls());
		assertTrue(calls, calls.contains("GamesServices.onLoginFinished(121, User cancelled, 40)"));
		assertTrue(calls.contains("GamesServices.onLoginFinished(123, Connection error, 40)"));
		assertTrue(calls.contains("GamesServices.onLoginFinished(125, Application misconfigured, 40)"));
		assertTrue(calls.contains("GamesServices.onLoginFinished(103, Authentication error[10002], 40)"));
	}
}
