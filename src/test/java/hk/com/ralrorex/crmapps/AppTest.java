/*
 * Robolectric tests that a data message delivered to MyFirebaseMessagingService posts a
 * notification, and that tapping it opens MainActivity on the message's url. push feeds a message
 * to the service and reads back notification id 0, and tap fires that notification's intent and
 * boots the activity it started. Both tests expect every push to land under id 0, so a later push
 * replaces the earlier one.
 */
package hk.com.ralrorex.crmapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Always reads id 0, so after several pushes it returns the newest notification.
     */
    private Notification push(String title, String url) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("crm").addData("title", title).addData("url", url).build());
        return shadowOf(getApplication().getSystemService(NotificationManager.class)).getNotification(0);
    }

    /**
     * Sending the PendingIntent records the started intent, which is then used to build a real
     * activity so its WebView's loaded URL can be read.
     */
    private String tap(Notification shown) throws Exception {
        shown.contentIntent.send();
        Intent started = shadowOf(getApplication()).getNextStartedActivity();
        // The tap must target the package's launcher activity.
        assertEquals(getApplication().getPackageManager().getLaunchIntentForPackage("hk.com.ralrorex.crmapps").getComponent(), started.getComponent());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        return shadowOf((WebView) shadowOf(activity).getContentView()).getLastLoadedUrl();
    }

    @Test
    public void pushShowsNotificationThatOpensItsUrl() throws Exception {
        Notification shown = push("Lead", "https://crm.example/7");
        assertEquals("Lead", shown.extras.getString(Notification.EXTRA_TITLE));
        // Also checks the manifest routes Firebase messaging events to this service.
        assertEquals(MyFirebaseMessagingService.class.getName(), getApplication().getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT"), 0).serviceInfo.name);
        assertEquals("https://crm.example/7", tap(shown));
    }

    @Test
    public void laterPushReplacesEarlierAndOpensItsOwnUrl() throws Exception {
        push("First", "https://crm.example/1");
        // The null url must reach the WebView, proving the tap carries the second push's data
        // rather than the first push's address.
        assertNull(tap(push("Second", null)));
    }
}
