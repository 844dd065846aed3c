/*
 * Menu row positions double as screen ids: the same number picks the fragment, the icon and the
 * row that shows the selection marker. showScreen puts a new fragment in R.id.content, records the
 * position in currentScreen, then redraws the menu so the marker follows.
 */
package com.elvelia.tv.remote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvelia.tv.holder.ItemViewHolder;
import com.elvelia.tv.view.R;

/**
 * The app's start: a side menu that switches the one content area between the remote, the
 * settings and the feedback screens. The remote shows first.
 */
public class MainActivity extends FragmentActivity {

    /**
     * These values are row positions in R.array.menu_items and indexes into MENU_ICONS. Reordering
     * the string array means changing both.
     */
    private static final int REMOTE = 0;
    private static final int SETTINGS = 1;
    private static final int FEEDBACK = 2;
    private static final int[] MENU_ICONS = { android.R.drawable.ic_media_play,
            android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_send };

    private int currentScreen = REMOTE;
    private ArrayAdapter<String> menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The resource id is 0 because getView inflates its own rows.
        menuAdapter = new ArrayAdapter<String>(this, 0, getResources().getStringArray(R.array.menu_items)) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    row = getLayoutInflater().inflate(R.layout.menu_item, parent, false);
                    row.setTag(new ItemViewHolder(row));
                }
                ItemViewHolder holder = (ItemViewHolder) row.getTag();
                holder.getMenuText().setText(getItem(position));
                // MENU_ICONS has three entries, so menu_items can have at most three rows or this
                // index goes out of bounds.
                holder.getMenuView().setImageResource(MENU_ICONS[position]);
                // Only the row equal to currentScreen shows the selection marker.
                holder.getSelView().setVisibility(position == currentScreen ? View.VISIBLE : View.INVISIBLE);
                return row;
            }
        };
        ListView menu = (ListView) findViewById(R.id.menuList);
        menu.setAdapter(menuAdapter);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showScreen(position);
            }
        });
        // This runs only on first creation. After recreation the fragment manager restores the
        // displayed fragment itself, and a replace here would discard it.
        if (savedInstanceState == null) {
            showScreen(REMOTE);
        }
    }

    /**
     * Any position other than 1 or 2 falls through to the remote.
     */
    public void showScreen(int position) {
        Fragment screen;
        if (position == SETTINGS) {
            screen = new FreeboxSetupFragment();
        } else if (position == FEEDBACK) {
            screen = new FeedbackFragment();
        } else {
            screen = new RemoteFragment();
        }
        // A new fragment is made every time, so selecting the current row again rebuilds that
        // screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, screen).commit();
        currentScreen = position;
        // Redraws the rows so the marker moves to the new position.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the settings screen, where the Freebox code is entered.
     */
    public void showSettings() {
        showScreen(SETTINGS);
    }
}
