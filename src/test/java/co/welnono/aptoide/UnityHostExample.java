package co.welnono.aptoide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** Start: plays the device, Unity and a wallet that answers unpaid, around the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

  /** Runs one purchase of the URL in -Durl, with the apps in -Dwallets handling it. */
  @Test
  public void run() {
    ShadowLog.stream = System.out;
    String url = System.getProperty("url", "");
    String wallets = System.getProperty("wallets", "");
    AptoideWalletActivityTest.handles(url, wallets.isEmpty() ? new String[0] : wallets.split(","));
    // As Unity: a game activity launches the URL.
    AptoideWalletActivity activity = AptoideWalletActivityTest.open(url);
    IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
    if (opened == null) {
      System.out.println("Opened nothing");
      return;
    }
    System.out.println("Opened " + opened.intent);
    // The wallet answers that the user cancelled.
    shadowOf(activity).receiveResult(opened.intent, 1, new Intent());
  }
}
