/*
 * Connects the engine's native games layer to Google Play Games on Android. Each bridge method
 * stores the native callback pointer and forwards to a ConnectionDelegate, which signs in through
 * GoogleSignIn and calls the Games clients. Outcomes go back to native code through static
 * GamesServices callbacks that carry that pointer. onCreate must run first because it creates the
 * delegate and the image helper and starts the advertising-ID lookup. A persisted boolean records
 * whether a player signed in before, and that decides whether a login without UI tries silent
 * sign-in. Activity results are routed by request code to handlers that finish login or drop the
 * stored sign-in.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import es.fentavex.hydra.FileSystem;
import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.hydra.services.GamesServices;
import es.fentavex.hydra.services.HydraServices;
import es.fentavex.hydra.services.interfaces.GamesServicesBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Class that manages connection to Google Play Games services. */
public class PlatformGamesServices extends GamesServicesBridge {
	
	/**
	 * Tag for every Log call in this file, including the nested image delegate.
	 */
	private static final String TAG = "GooglePlayServicesController";
	
	/**
	 * Native handle sent back with every GamesServices callback. It is static and overwritten by
	 * each bridge call, so asynchronous callbacks use whichever pointer the latest call stored.
	 */
	private static long mBridgePtr;
	/**
	 * Set in onCreate and needed by every Games client, sign-in intent and availability check, so
	 * those calls require onCreate to have run.
	 */
	private static Activity mActivity;
	/**
	 * Created in onCreate; the bridge methods dereference it with no null check, so they also
	 * require onCreate first.
	 */
	private static ConnectionDelegate mConnectionDelegate;
	/**
	 * Default leaderboard used by the score update without an id and by the leaderboards screen;
	 * stays empty when the metadata key is absent.
	 */
	private static String mLeaderboardId = "";
	/**
	 * Filled by the background thread started in onCreate; stays null until that thread finishes,
	 * and also when the lookup throws.
	 */
	private static String mAID;
	/**
	 * Limit-ad-tracking flag from the same lookup; false until it completes or when it fails.
	 */
	private static boolean mAIDoptout;
	private static ImageDelegate mImageDelegate;
	/**
	 * In-memory copy of the persisted logged-in preference; every place that writes the preference
	 * also updates this field.
	 */
	private static boolean mUserLoggedIn;
	/**
	 * Whether the current login may show the sign-in screen; onSignInFail reads it later, when
	 * silent sign-in needs resolution.
	 */
	private static boolean mWithUI;
	
	/**
	 * Older key holding an account string; checkUserLoggedIn reads it only while the boolean key
	 * does not exist yet.
	 */
	private static final String LEGACY_ACCOUNT_KEY = "GOOGLE_GAMES_USER";
	private static final String USER_LOGGED_IN_KEY = "GOOGLE_GAMES_LOGGED_IN";
	private static final String LEADERBOARD_ID_KEY = "LEADERBOARDS_ID";
	
	private static final String NO_ERROR = "";

	/**
	 * Step value that doAchievementIncrement treats as a request to unlock, not to set steps.
	 */
	private static final int ACHIEVEMENT_COMPLETED = -1;
	private static final String PATH_SEPARATOR = "/";
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on the sign-in,
	 * achievement and leaderboard codes and ignores the video one.
	 */
	private static final int AUTH_REQUEST = 2;
	private static final int LEADERBOARD_REQUEST = 5;
	private static final int ACHIEVEMENT_REQUEST = 3;
	private static final int VIDEORECORD_REQUEST = 4;
	
	public PlatformGamesServices(){
		// The id is static, so each new instance re-reads the metadata and overwrites the shared
		// default.
		mLeaderboardId = HydraServices.getMetadataForKey(LEADERBOARD_ID_KEY,"");
	}
	
	/**
	 * Stores the bridge pointer used for the native callbacks.
	 *
	 * @param bridgePtr the bridge to GamesServices
	 */
	private void init(long bridgePtr){
		mBridgePtr = bridgePtr; 
	}
	
	/**
	 * Refreshes mUserLoggedIn. If the boolean key exists, its value wins. Otherwise the flag is
	 * true when the legacy string is non-empty, and it is written under the new key so later calls
	 * skip the legacy lookup. Example: no boolean key and a legacy value "abc" give true, which is
	 * then stored as true.
	 */
	private void checkUserLoggedIn(){
		if (SharedPreferencesStorage.instance.contains(USER_LOGGED_IN_KEY)){
			mUserLoggedIn=SharedPreferencesStorage.instance.getBoolForKey(USER_LOGGED_IN_KEY, false);
		}else{
			mUserLoggedIn=!SharedPreferencesStorage.instance.getStringForKey(LEGACY_ACCOUNT_KEY,"").isEmpty();
			SharedPreferencesStorage.instance.setBoolForKey(USER_LOGGED_IN_KEY, mUserLoggedIn);
		}
		
	}

	@Override
	public int clearStoredUser(long bridgePtr) {
		init(bridgePtr);
		// Only the persisted flag is cleared, not the client session; the next login without UI
		// then reports RequiresUI instead of trying silent sign-in.
		SharedPreferencesStorage.instance.setBoolForKey(USER_LOGGED_IN_KEY, false);
		mUserLoggedIn=false;
		return GamesServices.Error.None;
	}

	/**
	 * The return value only covers what is decided at once; the sign-in outcome arrives through
	 * onLoginFinished. When services are missing, both the callback and the return value give
	 * GooglePlayNotAvailable. With no stored user and no UI, the callback gives RequiresUI while
	 * the return value is None. A pending sign-in task makes the call return AlreadyLoggedIn
	 * without side effects beyond the flag refresh.
	 */
	@Override
	public int login(boolean withUI, String serverClientID, boolean requestServerAuthCode, boolean requestIdToken, long bridgePtr) {
		init(bridgePtr);
		mWithUI=withUI;
		checkUserLoggedIn();

		int isAvailable = isGamesServicesAvailable(bridgePtr);

		if (mConnectionDelegate.isConnecting()) {
			// if we are already connecting, this is a no-op.
			return GamesServices.Error.AlreadyLoggedIn;
		}
		if (isAvailable==ConnectionResult.SUCCESS){
			// Silent sign-in is only attempted when a previous login succeeded or UI is allowed,
			// since only then can a failure be resolved or be expected to succeed.
			if (mUserLoggedIn || mWithUI){
				mConnectionDelegate.doSignIn(serverClientID, requestServerAuthCode, requestIdToken);
			}else
			{
				GamesServices.onLoginFinished(GamesServices.Error.RequiresUI, "There is not a stored user account", mBridgePtr);
			}
		}else {
			GamesServices.onLoginFinished(GamesServices.Error.GooglePlayNotAvailable, "Google Play Services are not avaiable on this device", mBridgePtr);
			return GamesServices.Error.GooglePlayNotAvailable;
		}
		return GamesServices.Error.None;
	}

	/**
	 * The outcome is reported through onLogoutFinished; doSignOut itself returns None in every
	 * case.
	 */
	@Override
	public int logout(long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.doSignOut();
	}

	/**
	 * This and the forwarding methods below store the pointer and return the delegate's immediate
	 * status. The delegate gives Authentication when no account is connected; otherwise later
	 * results arrive through GamesServices callbacks.
	 */
	@Override
	public int loadAchievements(long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.loadAchievements();
	}
	
	@Override
	public int loadLeaderboards(long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.loadLeaderboards();
	}
	
	/**
	 * A steps value of -1 unlocks the achievement, a positive value is passed as a step count, and
	 * zero or any other negative value gives Unknown.
	 */
	@Override
	public int achievementIncrement(String achievement, int steps, long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.doAchievementIncrement(achievement, steps);
	}
	
	/**
	 * Submits to the default leaderboard read from metadata in the constructor.
	 */
	@Override
	public int updateScore(long score, long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.doUpdateScore(score);
	}
	
	@Override
	public int updateScore(String leaderboard, long score, long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.doUpdateScore(leaderboard, score);
	}
	@Override
	public int loadEvents(long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.loadEvents();
	}
	
	@Override
	public int eventIncrement(String id,int increment, long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.doEventIncrement(id, increment);
	}

	@Override
	public int checkPlayerStats(long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.checkPlayerStats();
	}

	@Override
	public int launchAchievementsActivity(long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.doLaunchAchievementActivity();
	}
	
	@Override
	public int launchLeaderboardsActivity(long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.doLaunchLeaderboardsActivity();
	}
	
	@Override
	public int launchVideoRecordActivity(long bridgePtr) {
		init(bridgePtr);
		return mConnectionDelegate.doLaunchVideoRecordActivity();
	}
	
	/**
	 * The repair flow shows UI, so it is posted to the main thread; the method returns None
	 * without waiting for it.
	 */
	@Override
	public int launchUpdateGamesServicesActivity(long bridgePtr){
		init(bridgePtr);
		TaskExecutors.MAIN_THREAD.execute(new Runnable() {
            @Override public void run() {
            	GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(mActivity);
            }
        });
		return GamesServices.Error.None;
	}
	
	/**
	 * Returns a ConnectionResult code; login only proceeds when it equals SUCCESS.
	 */
	@Override
	public int isGamesServicesAvailable(long bridgePtr){
		init(bridgePtr);
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);

	}

	@Override
	public String getDeviceAID(){
		return mAID;
	}

	/**
	 * Reports the flag as the strings "true" or "false"; "false" also before the lookup finishes.
	 */
	@Override
	public String getDeviceAIDoptout(){
		return (mAIDoptout)?"true":"false";
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState){
		// create the connection delegate
		mActivity = activity;
		mConnectionDelegate = new ConnectionDelegate();
		mImageDelegate = new ImageDelegate(activity);
		// Reading the advertising ID blocks on Google Play services, so it runs on its own thread.
		// Each failure is only logged, leaving the ID null and the opt-out flag false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
					mAID = adInfo.getId();
					mAIDoptout = adInfo.isLimitAdTrackingEnabled();
				} catch (IOException e) {
					// Unrecoverable error connecting to Google Play services (e.g.,
					// the old version of the service doesn't support getting AdvertisingId).
					Log.w(TAG, "Unrecoverable error connecting to Google Play services");

				} catch (GooglePlayServicesNotAvailableException e) {
					// Google Play services is not available entirely.
					Log.w(TAG, "Google Play services is not available entirely");
				} catch (GooglePlayServicesRepairableException e) {
					// Encountered a recoverable error connecting to Google Play services.
					Log.w(TAG, "Encountered a recoverable error connecting to Google Play services");
				}
			}
		}).start();
	}
	
	/**
	 * Results of the screens opened here come back through this method; unknown codes and
	 * VIDEORECORD_REQUEST fall through without action.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent){

		switch (requestCode) {
		case AUTH_REQUEST:
			onAuthRequestResult(responseCode, intent);
			break;
		case ACHIEVEMENT_REQUEST:
			onAchievementRequestResult(responseCode, intent);
			break;
		case LEADERBOARD_REQUEST:
			onLeaderboardRequestResult(responseCode, intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handle the result of an authentication request.
	 *
	 * @param responseCode the result code with which the request finished.
	 * @param intent the data intent the request was launched with.
	 */
	private void onAuthRequestResult(int responseCode, Intent intent) {
		switch (responseCode) {
		case Activity.RESULT_OK:
            // The signed-in account is read from the returned intent. onSignedIn then loads the
            // current player before login is reported as finished.
            GoogleSignInAccount signedInAccount = GoogleSignIn.getSignedInAccountFromIntent(intent).getResult();
            mConnectionDelegate.onSignedIn(signedInAccount);
            break;
		case Activity.RESULT_CANCELED:
			GamesServices.onLoginFinished(GamesServices.Error.UserCancelled, "User cancelled", mBridgePtr);
			break;
		case GamesActivityResultCodes.RESULT_NETWORK_FAILURE:
			GamesServices.onLoginFinished(GamesServices.Error.Connection, "Connection error", mBridgePtr);
			break;
		case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
			GamesServices.onLoginFinished(GamesServices.Error.GooglePlayMisconfigured, "Application misconfigured", mBridgePtr);
			break;
		// Unlisted codes are reported as LoginFailed with the code in the message. For example,
		// code 42 yields "Authentication error[42]".
		default:
			Log.e(TAG, "Auth request failed [" + responseCode + "]");
			GamesServices.onLoginFinished(GamesServices.Error.LoginFailed, "Authentication error["+responseCode+"]", mBridgePtr);
		}
	}

	/**
	 * Handle the result of an achievement request.
	 *
	 * @param responseCode the result code with which the request finished.
	 * @param intent the data intent the request was launched with.
	 */
	private void onAchievementRequestResult(int responseCode, Intent intent) {
		switch (responseCode) {
			// Clearing the flag and signing out means the next login without UI reports
			// RequiresUI; all other result codes are ignored.
			case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
				// This can happen when changing accounts on an open session. We have logged out
   	        	SharedPreferencesStorage.instance.setBoolForKey(USER_LOGGED_IN_KEY, false);
   	        	mUserLoggedIn = false;
   	        	mConnectionDelegate.doSignOut();
				break;
		}
	}

	/**
	 * Mirrors the achievement handler for the leaderboards screen: only a reconnect-required
	 * result clears the stored sign-in and signs out.
	 */
	private void onLeaderboardRequestResult(int responseCode, Intent intent) {
		switch (responseCode) {
		case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
			// This can happen when changing accounts on an open session. We have logged out
            SharedPreferencesStorage.instance.setBoolForKey(USER_LOGGED_IN_KEY, false);
            mUserLoggedIn = false;
            mConnectionDelegate.doSignOut();
			break;
		}
	}

	/**
	 * Downloads images with ImageManager and saves them as PNG files under the cache directory.
	 * The same getImagePath mapping is used when sending icon paths to native code and when
	 * writing files, so both agree.
	 */
	protected static class ImageDelegate implements ImageManager.OnImageLoadedListener{

		private ImageManager mImageManager;

		private static final String FORMAT_PNG =   ".png";


		public ImageDelegate(Activity activity){
			mImageManager = ImageManager.create(activity);
		}

		/**
		 * A download is requested only when the cache file is missing. A null path, meaning no
		 * cache directory, skips it entirely.
		 */
		public void checkURI(Uri uri){
			String path = getImagePath(uri);
			if (path != null && !new File(path).exists()){
				mImageManager.loadImage(this, uri);
			}
		}


		@Override
		public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
			// Only the drawable that was asked for, and only a bitmap one, is written; anything
			// else is just logged.
			if (isRequestedDrawable && drawable instanceof BitmapDrawable){
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

				// Create buffer to allow us to put data into a file.
				FileOutputStream out = null;
				String filePath = getImagePath(uri);
				String directoryPath = getImageDirectory(uri);
				if (filePath != null && directoryPath != null) {
					// Create directory to store the image in
					
					File imageFile = new File(directoryPath);
					// A mkdirs failure is only logged; the write below then fails with
					// FileNotFoundException, whose stack trace is printed.
					if (!imageFile.exists()) {
						if (!imageFile.mkdirs()) {
							Log.e(TAG, "Error creating image directory: " + directoryPath);
						}
					}
					
					try {
						out = new FileOutputStream(filePath);
						// PNG is lossless, so Android ignores the quality argument of 90 for this
						// format.
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					// Closes the stream only if it was opened; close errors are printed, not
					// raised.
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				Log.e(TAG, "Requested drawable in " + uri.toString() + " couldn't be loaded");
			}
		}

		/**
		 * Drops one leading slash from the URI path and appends it plus ".png" to the cache
		 * directory string, with no separator added between them. Example: path "/img/a1" and
		 * cache directory "/data/cache/" give "/data/cache/img/a1.png". Returns null when the
		 * cache directory is unavailable.
		 */
		public String getImagePath(Uri uri){
			// parse uri
			String r = uri.getPath();
			if (r.startsWith(PATH_SEPARATOR)) {
				r = r.substring(1);
			}

			// check cache dir
			String cacheDir = FileSystem.cacheDirectory();
			if (cacheDir != null) {
				r = cacheDir + r + FORMAT_PNG;
			} else {
				Log.e(TAG, "Error: couldn't retrieve cache directory");
				r = null;
			}

			return r;
		}

		/**
		 * Cuts the file path at its last slash. Example: "/data/cache/img/a1.png" gives
		 * "/data/cache/img"; a null path gives null.
		 */
		public String getImageDirectory(Uri uri) {
			String imagePath = getImagePath(uri);
			
			if (imagePath == null) {
				return null;
			}
			
			// Strip off the file name
			String dirPath = imagePath.substring(0, imagePath.lastIndexOf(PATH_SEPARATOR));
			
			return dirPath;
		}

	}

	/**
	 * Manages interactions with lifecycle of Google Play Games Services (connection and
	 * disconnection).
	 *
	 */
	protected class ConnectionDelegate implements OnCompleteListener<GoogleSignInAccount> {

		/**
		 * Holds the sign-in client, the pending silent sign-in task and the account. The account
		 * is set only after the current player loads, and every Games client call below uses it.
		 */
		private GoogleSignInClient mSignInClient;
		private GoogleSignInAccount mSignInAccount;
		private Task<GoogleSignInAccount> mSignInTask;

		/**
		 * True while a silent sign-in task has not completed; login uses it to reject an
		 * overlapping attempt.
		 */
		public boolean isConnecting() {
			return mSignInTask != null && !mSignInTask.isComplete();
		}

		/** Returns whether or not the user is signed in. */
		public boolean isConnected() {
			// Both the account kept here and the library's last signed-in account must be present;
			// callers return Authentication otherwise.
			return mSignInAccount != null && GoogleSignIn.getLastSignedInAccount(mActivity) != null;
		}

		/** Handles the completion of a connection attempt. */
		@Override 
		public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
			// The task is cleared first, so isConnecting is already false while the result is
			// handled and a new login can start.
			mSignInTask = null;
			// complete, check result and send action
			if (task.isSuccessful()) {
				onSignInSuccess(task);
			} else {
				onSignInFail(task);
			}
		}
		
		public void onSignInSuccess(Task<GoogleSignInAccount> task) {
			onSignedIn(task.getResult());
		}
		
		public void onSignInFail(Task<GoogleSignInAccount> task) {
			mSignInAccount = null;
			
			// The status code decides whether the interactive sign-in screen is offered or the
			// failure is reported.
			int failureStatus = ((ApiException)task.getException()).getStatusCode();
			
			// If the sign in failure was due to resolution required
			if (failureStatus == CommonStatusCodes.SIGN_IN_REQUIRED){
				if (mWithUI){
					Intent launchIntent = mSignInClient.getSignInIntent();
					mActivity.startActivityForResult(launchIntent, AUTH_REQUEST);
				}else{
					GamesServices.onLoginFinished(GamesServices.Error.RequiresUI, "Can't login silently", mBridgePtr);
				}
			} else {
				Log.e(TAG, "Connection failed: " + failureStatus);
				// We don't attempt to resolve; report the error
				if (failureStatus == CommonStatusCodes.INVALID_ACCOUNT){
					clearStoredUser(mBridgePtr);
				}

				GamesServices.onLoginFinished(GamesServices.Error.Connection, "Connection failed ["+failureStatus+"]", mBridgePtr);
			}
		}

		/**
		 * A null ID token or server auth code becomes an empty string; they are only requested in
		 * doSignIn when a non-empty server client ID is given.
		 */
		private void injectUserData(Player p){

			String idToken = "";
			String serverAuthCode = "";
			if( mSignInAccount.getIdToken() != null ) {
				idToken = mSignInAccount.getIdToken();
			}
			if( mSignInAccount.getServerAuthCode() != null ) {
				serverAuthCode = mSignInAccount.getServerAuthCode();
			}
			GamesServices.setUserData(p.getPlayerId(), p.getDisplayName(), serverAuthCode, idToken, mBridgePtr);
		}

		/**
		 * With no account or no client, logout is reported as succeeded at once. Otherwise both
		 * are cleared only after signOut succeeds, which makes isConnected false. The persisted
		 * logged-in flag is left as is.
		 */
		public int doSignOut() {
			if(mSignInAccount != null && mSignInClient != null) {
				mSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
			        @Override
			        public void onComplete(@NonNull Task<Void> task) {
			         	if (task.isSuccessful()){
			         		mSignInClient = null;
			         		mSignInAccount = null;
							GamesServices.onLogoutFinished(GamesServices.Error.None, NO_ERROR, mBridgePtr);
			         	}
			         	else{
			         		GamesServices.onLogoutFinished(GamesServices.Error.LogoutFailed, "LogoutFailed", mBridgePtr);
			         	}

			        }
			    });
			}
			else {
				GamesServices.onLogoutFinished(GamesServices.Error.None, NO_ERROR, mBridgePtr);
			}
			
			return GamesServices.Error.None;
				
		}
		/**
		 * Starts from the default games sign-in options. A server auth code and an ID token are
		 * each added only when requested and when the client ID is non-null and non-empty.
		 * Completion of the silent sign-in comes back to onComplete of this delegate.
		 */
		private void doSignIn(String serverClientID, boolean requestServerAuthCode, boolean requestIdToken) {

			GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);


			if (requestServerAuthCode && serverClientID != null && !serverClientID.isEmpty()) {
				gsoBuilder.requestServerAuthCode(serverClientID);
			}

			if (requestIdToken && serverClientID != null && !serverClientID.isEmpty()){
				gsoBuilder.requestIdToken(serverClientID);
			}

			mSignInClient = GoogleSignIn.getClient(mActivity, gsoBuilder.build());
            mSignInTask = mSignInClient.silentSignIn();
            mSignInTask.addOnCompleteListener(this);
		}
		
		private void onSignedIn(final GoogleSignInAccount googleSignInAccount){
            // Games popups are anchored to the activity's content view.
            GamesClient gamesClient = Games.getGamesClient(mActivity, googleSignInAccount);
            gamesClient.setViewForPopups(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));

            // Login counts as finished only after the current player loads. mSignInAccount is
            // assigned only on that success, so isConnected stays false until then.
            Task<Player> task = Games.getPlayersClient(mActivity, googleSignInAccount).getCurrentPlayer();
            task.addOnCompleteListener(new OnCompleteListener<Player>() {
            	@Override
		        public void onComplete(@NonNull Task<Player> task2) {
		            if (task2.isSuccessful()) {
		            	// The flag is persisted on the first success, so later logins without UI
		            	// attempt silent sign-in.
		            	if (!mUserLoggedIn){
		            		SharedPreferencesStorage.instance.setBoolForKey(USER_LOGGED_IN_KEY, true);
		            		mUserLoggedIn = true;
		            	}
		            	mSignInAccount = googleSignInAccount;
		            	Player p = task2.getResult();
		            	injectUserData(p);
		            	// Events load on their own and report through onEventsLoaded; the request
		            	// is issued before the login callback is sent.
		            	loadEvents();
		    			GamesServices.onLoginFinished(GamesServices.Error.None, NO_ERROR, mBridgePtr);
		            } else {
                        mSignInAccount = null;
                        GamesServices.onLoginFinished(GamesServices.Error.Unknown, NO_ERROR, mBridgePtr);
		            }
		        }
            });
		}


		/**
		 * Forces a fresh load and copies the buffer into native arrays before releasing it;
		 * success is reported with ConnectionResult.SUCCESS.
		 */
		protected int loadAchievements(){
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			}
			Task<AnnotatedData<AchievementBuffer>> task = Games.getAchievementsClient(mActivity, mSignInAccount).load(true);
			task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
				@Override
		        public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task2) {
		            if (task2.isSuccessful()) {
		            	AchievementBuffer ab = task2.getResult().get();
		            	addAchievementsInfo(ab);
		            	ab.release();
		    			GamesServices.onAchievementsLoaded(ConnectionResult.SUCCESS, NO_ERROR, mBridgePtr);
		            } else {
						GamesServices.onAchievementsLoaded(GamesServices.Error.AchievementsDownloadFailed, "Achievements couldn't be loaded", mBridgePtr);
		            }
		        }
            });
			return GamesServices.Error.None;
		}
		
		/**
		 * Sends rows of leaderboard id, name, icon URI and player score to native code. When
		 * loading fails, the exception's message goes with the callback instead.
		 */
		protected int loadLeaderboards(){
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			}
			loadLeaderboards(new LeaderboardDataCallback() {
					
				@Override
				public void onResult(LeaderboardData data) {
					if (!data.getSuccess()){
						GamesServices.onLoadLeaderboardsLoaded(GamesServices.Error.None, data.getException().getMessage(), mBridgePtr);
					}
					else{
						String[][] lbs = data.getData();
						addLoadLeaderboards(lbs);
						GamesServices.onLoadLeaderboardsLoaded(GamesServices.Error.None, NO_ERROR, mBridgePtr);
					}
				}
			});	
			
			return GamesServices.Error.None;	
		}

		/**
		 * Loads all leaderboard metadata with a forced reload, then each board's current-player
		 * score. A failed metadata load delivers an empty array with the failure flag and
		 * exception.
		 */
		public void loadLeaderboards(final LeaderboardDataCallback callback){
			Task<AnnotatedData<LeaderboardBuffer>> task = Games.getLeaderboardsClient(mActivity, mSignInAccount).loadLeaderboardMetadata(true);
			task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardBuffer>>() {
				@Override
				public void onComplete(@NonNull Task<AnnotatedData<LeaderboardBuffer>> task) {
					if (!task.isSuccessful()){
						String[][] lgData = new String[0][0];
						callback.onResult(new LeaderboardData(lgData, task.isSuccessful(), (ApiException)task.getException()));
					}
					else{
						LeaderboardBuffer ab = task.getResult().get();
						// Each leaderboard's score loads asynchronously. Rows are collected in
						// completion order, not buffer order, and the callback fires once when the
						// row count reaches the leaderboard count. Its success flag and exception
						// come from whichever score load finished last. With no leaderboards there
						// is no score to load, so the callback fires at once with no rows.
						final int toFill = ab.getCount();
		                final List<String[]> results = new ArrayList<>();
						if (toFill == 0) {
							callback.onResult(new LeaderboardData(new String[0][0], true, null));
						}
						for (final Leaderboard leaderboard : ab){
							loadLeaderboardScore(leaderboard, new LeaderboardDataCallback() {
								
								@Override
								public void onResult(LeaderboardData data) {
									results.add(data.getData()[0]);
				                    if (results.size() == toFill)
									{
										String[][] rows = new String[results.size()][];
										results.toArray(rows);
										// done!
										callback.onResult(new LeaderboardData(rows, data.getSuccess(), data.getException()));
									}

								}
							});
						}
						// we're done, release!
						ab.release();
					}
				}
			});	
		}

		/**
		 * Builds one row of id, name, icon URI (empty when missing) and score. The score is filled
		 * in once its task completes, with "0" used when the load fails or has no entry. Example:
		 * a board without an icon and a raw score of 1500 gives {id, name, "", "1500"}.
		 */
		private void loadLeaderboardScore(final Leaderboard leaderboard, final LeaderboardDataCallback callback){

			Uri iconUri = leaderboard.getIconImageUri();
			final String[][] lgData = new String[][] {
					{leaderboard.getLeaderboardId(), leaderboard.getDisplayName(), ((iconUri == null) ? "":iconUri.toString()), ""}
			};

			Games.getLeaderboardsClient(mActivity, mSignInAccount).loadCurrentPlayerLeaderboardScore(leaderboard.getLeaderboardId(), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {

				@Override
				public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
					// The row's success flag and exception come from this score task, so a failed
					// score still yields a row, scored "0".
					if (!task.isSuccessful() || task.getResult().get() == null)
						lgData[0][3] = Long.toString(0);
					else {
						LeaderboardScore score = task.getResult().get();
						lgData[0][3] = Long.toString(score.getRawScore());
					}

					callback.onResult(new LeaderboardData(lgData, task.isSuccessful(), (ApiException)task.getException()));
				}

			});
		}
		

		/**
		 * Splits the rows into parallel arrays for the native call. Column 3 was written with
		 * Long.toString, so parsing it back gives the same value. Example: row {"lb", "Top", "",
		 * "250"} gives score 250.
		 */
		protected void addLoadLeaderboards(String[][] infos) {
			final int numAch = infos.length;
			
			String[] ids = new String[numAch];
			String[] names = new String[numAch];
			String[] url_imgs = new String[numAch]; 
			long[] score = new long[numAch];
			
			for (int i = 0; i < numAch; i++) {
				ids[i] = infos[i][0];
				names[i] = infos[i][1];
				url_imgs[i] = infos[i][2];
				score[i] = Long.parseLong(infos[i][3]);
			}

			GamesServices.addLoadLeaderboards(ids, names, url_imgs, score, mBridgePtr);
		}
		
		/**
		 * An empty buffer returns without calling addAchievements at all. Standard achievements
		 * report 1 of 1 steps when unlocked and 0 of 1 when not, while incremental ones report
		 * their current and total steps. Other types are logged and skipped, so their slots stay
		 * null and zero.
		 */
		protected void addAchievementsInfo(AchievementBuffer achievementsList) {
			final int numAch = achievementsList.getCount();
			
			if (numAch == 0) {
				// No achievements
				return;
			}
			
			String[] ids = new String[numAch];
			String[] names = new String[numAch];
			String[] desc = new String[numAch]; // description
			String[] icons = new String[numAch]; // unlocked_image_url
			int[] steps = new int[numAch]; // current steps for incremental achievements, 1 if unlocked for standard
			int[] total_steps = new int[numAch]; // total steps for incremental achievements, 1 for standard
			
			for (int i = 0; i < numAch; ++i) {
				Achievement achievement = achievementsList.get(i);
				int tmp_steps = 1;
				int tmp_total_steps = 1;
				if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
					tmp_steps = achievement.getCurrentSteps();
					tmp_total_steps = achievement.getTotalSteps();
				} else if (achievement.getType() == Achievement.TYPE_STANDARD) {
					tmp_steps = achievement.getState() == Achievement.STATE_UNLOCKED ? 1 : 0;
					tmp_total_steps = 1;
				} else {
					Log.e(TAG, "Unknown achievement type " + achievement.getType() + " for " + achievement.getName());
					continue;
				}
				
				ids[i] = achievement.getAchievementId();
				names[i] = achievement.getName();
				desc[i] = achievement.getDescription();
				// The icon path is the cache file path, sent even if the file has not been
				// downloaded yet.
				icons[i] = mImageDelegate.getImagePath(achievement.getUnlockedImageUri());
				steps[i] = tmp_steps;
				total_steps[i] = tmp_total_steps;
				
				// The download is on unless the metadata flag is set to false; checkURI skips
				// icons that are already cached.
				if (HydraServices.getMetadataForKey("GAME_SERVICES_LOAD_ACHIEVEMENTS_ASSETS",true)){
					mImageDelegate.checkURI(achievement.getUnlockedImageUri());
				}
			}

			GamesServices.addAchievements(ids, names, desc, icons, steps, total_steps, mBridgePtr);
		}
		

		
		/**
		 * The client calls are not awaited, so only the connection check and the steps value
		 * affect the return code. A positive value is passed to setSteps as a step count, not
		 * added here.
		 */
		protected int doAchievementIncrement(String idAchievement, int steps) {
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			}
			if (steps == ACHIEVEMENT_COMPLETED) {
				Games.getAchievementsClient(mActivity, mSignInAccount).unlock(idAchievement);
			}
			else if (steps > 0) {
				Games.getAchievementsClient(mActivity, mSignInAccount).setSteps(idAchievement, steps);
			} else {
				return GamesServices.Error.Unknown;
			}
			return GamesServices.Error.None;
		}
		
		protected int doUpdateScore(long score){
			return doUpdateScore(mLeaderboardId, score);
		}
		
		/**
		 * Only positive scores are submitted; zero or negative gives Unknown. The catch only
		 * covers exceptions thrown while starting the request, since the submission itself is not
		 * awaited.
		 */
		protected int doUpdateScore(String leaderboardId, long score){
			
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			} 
			if (score > 0) {
				// Submit score
				try{
					Games.getLeaderboardsClient(mActivity, mSignInAccount).submitScore(leaderboardId, score);
					return GamesServices.Error.None;
				}
				catch(Exception e){
					Log.e(TAG, "doUpdateScore error: " + e.getMessage());
					return GamesServices.Error.UpdateScoreFailed;
				}
				
			} else {
				return GamesServices.Error.Unknown;
			}
		}
		
		
		/**
		 * Returns None once the intent request is made; if obtaining the intent fails, nothing is
		 * opened and nothing is reported.
		 */
		protected int doLaunchAchievementActivity() {
			
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			}

			Task<Intent> achievementTask = Games.getAchievementsClient(mActivity, mSignInAccount).getAchievementsIntent();
			achievementTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
				@Override
				public void onComplete(@NonNull Task<Intent> task) {
					if (task.isSuccessful()) {
						Intent intent = task.getResult();
						mActivity.startActivityForResult(intent, ACHIEVEMENT_REQUEST);
					}
				}
			});
			return GamesServices.Error.None;
		}
		
		protected int doLaunchLeaderboardsActivity() {
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			}

			// Always opens the default leaderboard from metadata.
			Task<Intent> leaderboardTask = Games.getLeaderboardsClient(mActivity, mSignInAccount).getLeaderboardIntent(mLeaderboardId);
			leaderboardTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
				@Override
				public void onComplete(@NonNull Task<Intent> task) {
					if (task.isSuccessful()) {
						try {
							Intent intent = task.getResult();
							mActivity.startActivityForResult(intent, LEADERBOARD_REQUEST);
						}
						catch (Exception e) {
							Log.e(TAG, "doLaunchLeaderboardsActivity error: " + e.getMessage());
						}
					}
				}
			});

			return GamesServices.Error.None;
		}
		
		/**
		 * onActivityResult ignores this screen's result code, so closing it has no effect here.
		 */
		protected int doLaunchVideoRecordActivity() {
			
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			}

			Task<Intent> videoTask = Games.getVideosClient(mActivity, mSignInAccount).getCaptureOverlayIntent();
			videoTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
				@Override
				public void onComplete(@NonNull Task<Intent> task) {
					if (task.isSuccessful()) {
						try {
							Intent intent = task.getResult();
							mActivity.startActivityForResult(intent, VIDEORECORD_REQUEST);
						}
						catch (Exception e) {
							Log.e(TAG, "doLaunchVideoRecordActivity error: " + e.getMessage());
						}
					}
				}
			});

			return GamesServices.Error.None;
		}

		/**
		 * Only a positive increment is sent; others give Unknown and make no client call.
		 */
		public int doEventIncrement(String id, int increment) {
			
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			}

			if (increment>0){
				Games.getEventsClient(mActivity, mSignInAccount).increment(id, increment);
			}
			else {
				return GamesServices.Error.Unknown;
			}
			
			return GamesServices.Error.None;
		}

		/**
		 * The event buffer is released without reading it; only the success or failure of the load
		 * reaches native code.
		 */
		protected int loadEvents() {
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			}
			Task<AnnotatedData<EventBuffer>> task = Games.getEventsClient(mActivity, mSignInAccount).load(true);
			task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<EventBuffer>>() {
				@Override
		        public void onComplete(@NonNull Task<AnnotatedData<EventBuffer>> task2) {
		            if (task2.isSuccessful()) {
		            	EventBuffer ab = task2.getResult().get();
		            	ab.release();
		    			GamesServices.onEventsLoaded(ConnectionResult.SUCCESS, NO_ERROR, mBridgePtr);
		            } else {
						GamesServices.onEventsLoaded(GamesServices.Error.EventsDownloadFailed, "Events couldn't be loaded", mBridgePtr);
		            }
		        }
            });
			return GamesServices.Error.None;
			
		}

		public int checkPlayerStats() {
			if (!isConnected()){
				return GamesServices.Error.Authentication;
			}

			// Passing false allows the stats to come from cached data instead of forcing a reload.
			// On failure, each of the six stats is reported as -1.
			Task<AnnotatedData<PlayerStats>> task = Games.getPlayerStatsClient(mActivity, mSignInAccount).loadPlayerStats(false);
			task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerStats>>() {
				@Override
				public void onComplete(@NonNull Task<AnnotatedData<PlayerStats>> task) {
					if (task.isSuccessful()) {

						PlayerStats stats = task.getResult().get();

						GamesServices.onPlayerStatsLoaded(ConnectionResult.SUCCESS, "", stats.getAverageSessionLength(),
								stats.getDaysSinceLastPlayed(), stats.getNumberOfPurchases(), stats.getNumberOfSessions(),
								stats.getSessionPercentile(), stats.getSpendPercentile(), mBridgePtr);
					}
					else {
						GamesServices.onPlayerStatsLoaded(GamesServices.Error.Unknown, "Error retrieving current user stats.",
								-1, -1, -1, -1, -1, -1, mBridgePtr);
					}
				}
			});

			return GamesServices.Error.None;

		}
	}

}
