/*
 * Robolectric tests of the market picker screen, run against the replacement backend that
 * BackendTestBase provides. openAt plants a last known GPS fix, or none when given null, in the
 * shadow LocationManager and only then builds the activity, so the fix is already there when the
 * screen starts. rowText renders a row through the adapter and reads one of its labels. The tests
 * cover three cases: markets sorted by distance with the nearest one preselected, which a later
 * row choice replaces and the select button saves; an empty markets table, where the loading
 * dialog still closes; and no fix, where the screen shows no distances and refuses to select with
 * nothing chosen.
 */
package com.welvitro.fresh;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitro.BackendTestBase;
import com.welvitro.myutils.SharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarketTest extends BackendTestBase {

    /**
     * Asks the adapter for a fresh row with no recycled view, so the result is exactly what the
     * adapter binds at that position. A label that is not VISIBLE counts as "", which is how the
     * no-position test checks that distances are hidden.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        TextView text = row.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private MarketLocation openAt(Location position) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix has to be planted before setup runs. Passing null leaves the GPS provider with
        // no last location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
        return Robolectric.buildActivity(MarketLocation.class).setup().get();
    }

    @Test
    public void marketsAreSortedByDistanceAndTheNearestIsPreselected() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5100);
        here.setLongitude(114.3000);
        MarketLocation screen = openAt(here);
        TextView chosen = screen.findViewById(R.id.market_textView);
        // The chosen market label is only filled once the asynchronous market fetch has answered,
        // so waiting for it to get text means the list is ready.
        await(() -> chosen.getText().length() > 0);
        ListView list = screen.findViewById(R.id.market_listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("南山农贸市场", rowText(list, 0, R.id.name_textView));
        assertEquals("东湖农贸市场", rowText(list, 1, R.id.name_textView));
        assertEquals("西城农贸市场", rowText(list, 2, R.id.name_textView));
        // The distance label holds a bare integer. The bounds only bracket the nearest market's
        // distance and do not pin it.
        int near = Integer.parseInt(rowText(list, 0, R.id.distance_textView));
        assertTrue(near > 100 && near < 400);
        assertTrue(Integer.parseInt(rowText(list, 1, R.id.distance_textView)) < Integer.parseInt(rowText(list, 2, R.id.distance_textView)));
        assertEquals("南山农贸市场", chosen.getText().toString());
        // The first bean's marker lies 0.002 degrees of latitude south of the fix (30.5100 -
        // 30.5080), which is about 222 metres and falls inside the 100 to 400 range checked above.
        assertEquals(30.5080, screen.beanList.get(0).getMarker().getPosition().latitude, 1e-9);
        assertTrue(screen.beanList.get(0).getMarker().isInfoWindowShown());

        // A click with a null view at position 2 selects the third sorted row. It only changes the
        // label; nothing is stored until the select button is tapped.
        list.performItemClick(null, 2, 0);
        assertEquals("西城农贸市场", chosen.getText().toString());
        screen.findViewById(R.id.select_textView).performClick();
        assertTrue(screen.isFinishing());
        // Selecting stores the market name, the id as a string, and marketState set to true.
        assertEquals("西城农贸市场", SharePreferencesUtil.getValue(app, "marketName", ""));
        assertEquals("3", SharePreferencesUtil.getValue(app, "marketId", ""));
        assertTrue(SharePreferencesUtil.getValue(app, "marketState", false));
    }

    @Test
    public void withoutMarketsTheLoadingDialogCloses() throws Exception {
        // The store hands back its live row list, so clearing it empties the markets table as the
        // server sees it. The copy and the finally block put every row back even if the await
        // times out, so later tests still see three markets.
        List<JSONObject> markets = server.store.rows("markets");
        List<JSONObject> all = new ArrayList<>(markets);
        markets.clear();
        try {
            openAt(null);
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            markets.addAll(all);
        }
    }

    @Test
    public void withoutPositionTheScreenSaysSoAndRefusesAnEmptyChoice() throws Exception {
        MarketLocation screen = openAt(null);
        // Without a fix the screen toasts the location failure, and the test waits for that toast
        // before it reads the list.
        await(() -> "获取定位失败".equals(toast()));
        ListView list = screen.findViewById(R.id.market_listView);
        assertEquals(3, list.getAdapter().getCount());
        // With no distances to sort by, a different market comes first than in the sorted case.
        assertEquals("东湖农贸市场", rowText(list, 0, R.id.name_textView));
        assertEquals("", rowText(list, 0, R.id.distance_textView));
        // Selecting with no market chosen only toasts. The screen stays open and marketState stays
        // false.
        screen.findViewById(R.id.select_textView).performClick();
        assertEquals("请选择", toast());
        assertFalse(screen.isFinishing());
        assertFalse(SharePreferencesUtil.getValue(app, "marketState", false));
    }
}
