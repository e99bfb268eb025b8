/*
 * Robolectric tests for the activity a game starts to open a payment URL. They check which package
 * the view intent targets, that nothing opens on an empty URL, a recreated instance or a failed
 * start, and what message reaches Unity after the wallet answers. The static helpers handles and
 * open are shared with the host example. handles registers resolvers on the shadow package
 * manager. open launches from a plain Activity, checks the started intent and builds the wallet
 * activity from it. Starts are read back one at a time in order, and Unity messages are read from
 * log tag "Unity".
 */
package co.welnono.aptoide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import co.welnono.space.shooter.star.wars.Manifest;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AptoideWalletActivityTest {

  private static final String URL = "https://pay.example/1";
  /**
   * Prefix of every Unity message: the answer follows, then ")", so an empty answer logs SENT +
   * ")".
   */
  private static final String SENT = "Aptoide API.OnResultActivity(";

  private final Application app = RuntimeEnvironment.getApplication();

  /** Registers each package as an app that handles the URL. */
  static void handles(String url, String... packages) {
    // Each package gets its own ResolveInfo for the same VIEW intent, so listing two packages
    // makes both resolve the URL.
    for (String name : packages) {
      ResolveInfo info = new ResolveInfo();
      info.activityInfo = new ActivityInfo();
      info.activityInfo.packageName = name;
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
          .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }
  }

  /** Launches the URL as the game does and builds the activity that this started. */
  static AptoideWalletActivity open(String url) {
    AptoideWalletActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), url);
    Intent started =
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
    assertEquals(AptoideWalletActivity.class.getName(), started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    return Robolectric.buildActivity(AptoideWalletActivity.class, started).setup().get();
  }

  /** Returns the next start, or null. */
  private IntentForResult opened() {
    // Null when no start is queued, which the empty-URL, recreated and failed-start checks rely
    // on.
    return shadowOf(app).getNextStartedActivityForResult();
  }

  @Test
  public void launchOpensUrlInAptoideBeforeWallet() {
    // Both the wallet and the store resolve the URL, and the test expects the store package to be
    // chosen, with request code 123.
    handles(URL, "com.appcoins.wallet", "cm.aptoide.pt");
    open(URL);
    IntentForResult opened = opened();
    assertEquals(123, opened.requestCode);
    assertEquals(Intent.ACTION_VIEW, opened.intent.getAction());
    assertEquals(URL, opened.intent.getDataString());
    assertEquals("cm.aptoide.pt", opened.intent.getPackage());
  }

  @Test
  public void walletAloneGetsIntentElseItStaysImplicit() {
    handles(URL, "com.appcoins.wallet");
    open(URL);
    assertEquals("com.appcoins.wallet", opened().intent.getPackage());
    // URL + "2" has its own resolver list, so only the unrelated package matches it and the intent
    // keeps no package.
    handles(URL + "2", "com.other");
    open(URL + "2");
    assertNull(opened().intent.getPackage());
  }

  @Test
  public void emptyUrlRecreatedInstanceAndFailedStartOpenNothing() {
    open("");
    assertNull(opened());
    handles(URL, "cm.aptoide.pt");
    open(URL);
    assertNotNull(opened());
    // Built without the launch intent, so it has no URL and must start nothing.
    Robolectric.buildActivity(AptoideWalletActivity.class).setup();
    assertNull(opened());
    // No app handles URL2: the failed start sends Unity "" and finishes.
    shadowOf(app).checkActivities(true);
    assertTrue(open(URL + "2").isFinishing());
    assertNull(opened());
    assertEquals(SENT + ")", ShadowLog.getLogsForTag("Unity").get(0).msg);
  }

  /** Answers as the wallet; returns the one message Unity got once the activity finished. */
  private String answer(int resultCode, Intent data) {
    // Clearing first lets the size check below count only this answer's messages.
    ShadowLog.clear();
    handles(URL, "cm.aptoide.pt");
    AptoideWalletActivity activity = open(URL);
    // The result is matched to the intent the activity started, so it reaches that request's
    // handler.
    shadowOf(activity).receiveResult(opened().intent, resultCode, data);
    assertTrue(activity.isFinishing());
    List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
    assertEquals(1, sent.size());
    return sent.get(0).msg;
  }

  @Test
  public void paidAnswerSendsJsonWithoutMissingExtras() {
    Intent data = new Intent().putExtra("ROOM_ID", "r").putExtra("SESSION", "s");
    // USER_ID is missing yet still written as "", while WALLET_ADDRESS is left out until it is
    // set, then placed before SESSION.
    String json = SENT + "{\"ROOM_ID\":\"r\",\"USER_ID\":\"\",";
    assertEquals(json + "\"SESSION\":\"s\"})", answer(0, data));
    data.putExtra("WALLET_ADDRESS", "0xa");
    assertEquals(json + "\"WALLET_ADDRESS\":\"0xa\",\"SESSION\":\"s\"})", answer(0, data));
  }

  @Test
  public void cancelErrorOtherAndNoDataSendEmpty() {
    // Only code 0 with data yields JSON here: RESULT_OK, 1, 6, and code 0 with null data each send
    // an empty answer.
    assertEquals(SENT + ")", answer(Activity.RESULT_OK, new Intent()));
    assertEquals(SENT + ")", answer(1, new Intent()));
    assertEquals(SENT + ")", answer(6, new Intent()));
    assertEquals(SENT + ")", answer(0, null));
  }

  @Test
  public void manifestDeclaresActivityAndPermission() throws Exception {
    assertNotNull(app.getPackageManager()
        .getActivityInfo(new ComponentName(app, AptoideWalletActivity.class), 0));
    assertEquals(Manifest.permission.C2D_MESSAGE,
        app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).name);
  }
}
