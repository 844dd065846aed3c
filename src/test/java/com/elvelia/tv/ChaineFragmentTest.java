package com.elvelia.tv;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.elvelia.tv.manager.ChaineManager;
import com.elvelia.tv.manager.FreeConnectManager;
import com.elvelia.tv.manager.FreeboxRemote;
import com.elvelia.tv.model.Chaine;
import com.elvelia.tv.standin.FreeboxStandIn;
import com.elvelia.tv.view.R;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class ChaineFragmentTest {

    private FreeboxStandIn box;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetManagers();
        box = new FreeboxStandIn(AppTestSupport.BOX_CODE, false).start();
    }

    @After
    public void tearDown() {
        box.stop();
    }

    /**
     * Returns the numero of the list's last row.
     */
    private static String lastNumero(ListView list) {
        return ((Chaine) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getNumero();
    }

    @Test
    public void thePanelListsTheBundledThenTheHostChannelsAndATapChangesChannel() throws Exception {
        // The host's list is fetched on AsyncTask's serial executor: held back until the bundled list shows.
        CountDownLatch hostAllowed = new CountDownLatch(1);
        // This blocking task is queued first on the serial executor, so AsyncTasks queued later,
        // including the host fetch, wait until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hostAllowed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Fragment remote = AppTestSupport.screen(AppTestSupport.startMainActivity());
        ListView list = (ListView) remote.getChildFragmentManager().findFragmentByTag("ChaineFragment").getView().findViewById(R.id.chaineList);
        // Five rows, ending with "7", are the bundled list alone.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("7", lastNumero(list));
        hostAllowed.countDown();
        // After the release the host list arrives, with six rows ending with "14".
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("14", lastNumero(list));

        ((FreeboxRemote) FreeConnectManager.getInstance(AppTestSupport.app()).getCodeChecker()).checkCode(AppTestSupport.BOX_CODE, true);
        // Row 5 is channel "14", so the box should receive the keys "1" and "4".
        list.performItemClick(null, 5, 5);
        AppTestSupport.waitFor(() -> box.keys().size() == 2);
        assertEquals(Arrays.asList("1", "4"), box.keys());
    }

    @Test
    public void aNewLoadWithoutTheHostReadsTheSavedCopy() throws Exception {
        // This first load reaches the host and gets six channels.
        ChaineManager.getInstance(AppTestSupport.app()).loadChaines();
        AppTestSupport.waitFor(() -> ChaineManager.getInstance(AppTestSupport.app()).getChaines().size() == 6);
        box.stop();
        AppTestSupport.resetManagers();
        ChaineManager.getInstance(AppTestSupport.app()).loadChaines();
        // There is no waitFor here, so the saved copy is read during loadChaines itself, with the
        // box already stopped.
        assertEquals(6, ChaineManager.getInstance(AppTestSupport.app()).getChaines().size());
    }
}
