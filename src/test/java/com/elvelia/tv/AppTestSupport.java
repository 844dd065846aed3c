package com.elvelia.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.elvelia.tv.manager.ChaineManager;
import com.elvelia.tv.manager.FreeConnectManager;
import com.elvelia.tv.remote.MainActivity;
import com.elvelia.tv.view.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests share: a fresh start of the app's singletons, Wi-Fi, and waiting for background work. */
public final class AppTestSupport {

    public static final String BOX_CODE = "12345678";

    private AppTestSupport() {
    }

    /** The managers keep their state in static fields, which outlive a test in Robolectric's sandbox. */
    public static void resetManagers() throws Exception {
        // Each listed class must have a static field named exactly "instance", or getDeclaredField
        // throws NoSuchFieldException.
        for (Class<?> manager : new Class<?>[] { FreeConnectManager.class, ChaineManager.class }) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null static field makes the next getInstance build a new manager, which reads its
            // saved state again.
            instance.set(null, null);
        }
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets both the Wi-Fi NetworkInfo and the WifiInfo SSID so that the connection state and the
     * network name agree. Disconnecting leaves an empty SSID.
     */
    public static void connectWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        WifiInfo wifiInfo = ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        shadowOf(wifiInfo).setSSID(connected ? "FreeWifi-Home" : "");
    }

    public static MainActivity startMainActivity() {
        // setup() takes the activity through create, start, resume and visible. The idle call then
        // runs work posted during startup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Picks a row of MainActivity's side menu: 0 remote, 1 settings, 2 feedback. */
    public static View openScreen(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.menuList)).performItemClick(null, position, position);
        // Runs the menu's fragment transaction so that screen() returns the new fragment.
        idle();
        return screen(activity).getView();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    public static void idle() {
        // Runs every task that is due on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: AsyncTask and HTTP work runs on real threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit, with 20 ms pauses. The condition is checked after each idle, so a
        // state that is already true returns without sleeping, and a timeout fails the test with
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
