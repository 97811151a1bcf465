/*
 * Abstract games-services surface: sign-in and sign-out, achievements, leaderboards, events,
 * player stats, the screens that show them, and the device advertising id. Every call returns an
 * int code at once except the two id getters, which return strings.
 */
package es.fentavex.hydra.services.interfaces;

/**
 * Inherits ServiceBridge's hooks, which do nothing unless overridden. Each call returns a
 * GamesServices.Error code and carries the native callback handle.
 */
public abstract class GamesServicesBridge extends ServiceBridge
{
    public abstract int clearStoredUser(long callbackId);

    public abstract int login(boolean withUI, String serverClientId, boolean requestServerAuthCode, boolean requestIdToken, long callbackId);

    public abstract int logout(long callbackId);

    public abstract int loadAchievements(long callbackId);

    public abstract int loadLeaderboards(long callbackId);

    public abstract int achievementIncrement(String achievementID, int count, long callbackId);

    public abstract int loadEvents(long callbackId);

    public abstract int eventIncrement(String eventID, int increment, long callbackId);

    public abstract int checkPlayerStats(long callbackId);

    /**
     * Two overloads: one names the leaderboard, the other leaves the choice to the implementation.
     */
    public abstract int updateScore(long score, long callbackId);

    public abstract int updateScore(String leaderboardID, long score, long callbackId);

    public abstract int launchAchievementsActivity(long callbackId);

    public abstract int launchLeaderboardsActivity(long callbackId);

    public abstract int launchVideoRecordActivity(long callbackId);

    public abstract int launchUpdateGamesServicesActivity(long callbackId);

    public abstract int isGamesServicesAvailable(long callbackId);

    public abstract String getDeviceAID();

    public abstract String getDeviceAIDoptout();
}
