package co.welnono.aptoide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AptoideWalletActivity extends Activity {

  private static final String TAG = "APTOIDE";
  private static final int REQUEST_CODE = 123;
  private static final String APTOIDE_PACKAGE = "cm.aptoide.pt";
  private static final String WALLET_PACKAGE = "com.appcoins.wallet";
  /**
   * These wallet result codes hide Activity.RESULT_OK, which is -1; here 0 means success.
   */
  private static final int RESULT_OK = 0;
  private static final int RESULT_USER_CANCELED = 1;
  private static final int RESULT_ERROR = 6;

  /**
   * Result extra holding the room ID
   */
  public static final String ROOM_ID = "ROOM_ID";
  /**
   * Key for the user ID
   */
  public static final String USER_ID = "USER_ID";
  /**
   * Result extra holding the wallet address
   */
  public static final String WALLET_ADDRESS = "WALLET_ADDRESS";
  /**
   * Result extra holding the session
   */
  public static final String SESSION = "SESSION";

  /**
   * Hands the URL from launch() to the new instance's onCreate, because the activity is started
   * with no extras.
   */
  private static String urlToSend = "";

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!urlToSend.isEmpty()) {
      launchWallet(urlToSend);
    }
    // Cleared after use, so a recreated instance does not open the wallet a second time.
    urlToSend = "";
  }

  /**
   * Opens the given URL in the wallet and waits for its result
   */
  public void launchWallet(String url) {
    Log.d(TAG, "launchWallet: to "+url);
    Intent target = buildTargetIntent(url);

    try {
      // A start that fails, such as with no handler for the URL, sends Unity an empty result.
      startActivityForResult(target, REQUEST_CODE);
    } catch (Exception e) {
      e.printStackTrace();
      UnityPlayer.UnitySendMessage("Aptoide API", "OnResultActivity", "");
      finish();
    }
  }

  /**
   * Builds the Aptoide or Appcoins Wallets Intent.
   * Aptoide is preferred when both can handle the URL.
   */
  private Intent buildTargetIntent(String url) {
    Intent target = new Intent(Intent.ACTION_VIEW);
    target.setData(Uri.parse(url));

    List<ResolveInfo> activities = getApplicationContext().getPackageManager()
        .queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);

    // An Aptoide match ends the loop, so it wins over a wallet match that came earlier. If neither
    // package matches, the intent stays implicit.
    for (ResolveInfo info : activities) {
      if (info.activityInfo.packageName.equals(APTOIDE_PACKAGE)) {
        target.setPackage(info.activityInfo.packageName);
        break;
      }
      if (info.activityInfo.packageName.equals(WALLET_PACKAGE)) {
        target.setPackage(info.activityInfo.packageName);
      }
    }
    return target;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "onActivityResult: requestCode: " + requestCode);
    Log.d(TAG, "onActivityResult: resultCode: " + resultCode);
    Log.d(TAG, "onActivityResult: data is null ? " + (data == null));
    // Without result data an empty result is reported to Unity
    if (data == null) {
      UnityPlayer.UnitySendMessage("Aptoide API", "OnResultActivity", "");
      finish();
    } else if (requestCode == REQUEST_CODE) {
      switch (resultCode) {
        case RESULT_OK: {
          Log.d(TAG, "onActivityResult: "+data);
          JSONObject dataJson = new JSONObject();
          if (data != null) {
            try {
              // A missing extra makes getStringExtra return null, and put then leaves that key
              // out. USER_ID is always sent as an empty string.
              dataJson.put("ROOM_ID", data.getStringExtra(ROOM_ID));
              dataJson.put("USER_ID", "");
              dataJson.put("WALLET_ADDRESS", data.getStringExtra(WALLET_ADDRESS));
              dataJson.put("SESSION", data.getStringExtra(SESSION));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          Log.d(TAG, "onActivityResult: "+dataJson.toString());
          UnityPlayer.UnitySendMessage("Aptoide API", "OnResultActivity", dataJson.toString());
          finish();
          break;
        }
        // Cancel, error and any other result send the same empty string.
        default:
        case RESULT_USER_CANCELED:
        case RESULT_ERROR: {
          Log.e(TAG, "onActivityResult: ERROR");
          UnityPlayer.UnitySendMessage("Aptoide API", "OnResultActivity", "");
          finish();
        }
      }
    }
  }

  /**
   * Starts this activity, which opens the given URL in a wallet
   */
  public static void launch(Activity activity, String url) {
    // Set before startActivity so that onCreate reads it.
    urlToSend = url;
    final Context context = activity.getApplicationContext();

    final Intent intent = new Intent(context, AptoideWalletActivity.class);
    // Needed because the start comes from the application context, not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
