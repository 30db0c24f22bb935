/*
 * Robolectric tests of the hall screen, launched with the HALL-12 token. The screen lists hall
 * 12's three seats in a four-column grid and shows the hall's details, the connected count and the
 * lecture countdown. It must follow seat and lecture events from the backend. The last test checks
 * the background hub service, which caches the active count and relays lecture actions as a
 * broadcast.
 */
package com.elvinor.tawgeehadmin;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.tawgeehadmin.activities.HallMainActivity;
import com.elvinor.tawgeehadmin.connections.SignalRA;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HallTest extends HostedApp {

    private HallMainActivity hall() {
        launch("HALL-12", null);
        HallMainActivity hall = reach(HallMainActivity.class);
        RecyclerView grid = hall.findViewById(R.id.rv_attends);
        // The screen is ready once the seat grid has three rows; the 500 ms settle lets the
        // remaining status replies arrive.
        assertTrue(host.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3, 5000));
        host.settle(500);
        return hall;
    }

    @Test
    public void hallScreenShowsTheHallItsSeatsAndTheStatus() throws IOException {
        // A seat joins and a lecture plays before launch, so the first status shows count 1 and a
        // running timer.
        seat("12", "1", "join");
        action(lecture(), 1);
        HallMainActivity hall = hall();
        assertEquals("Hall 12", text("tv_hallId"));
        assertEquals("Hall code A-12", text("tv_hallCode"));
        assertEquals("Center North Center", text("tv_CenterName"));
        assertEquals("Version 16", text("tv_version"));
        RecyclerView grid = hall.findViewById(R.id.rv_attends);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(List.of("1", "2", "3"), standin.Host.texts(grid));
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.iv_image)).getDrawable());
        assertEquals("1", text("tv_connectedDevices"));
        // The timer must be at or below 59:34 but still within the 59th minute.
        assertTrue(text("tv_timer"), text("tv_timer").compareTo("59:34") <= 0 && text("tv_timer").startsWith("59:"));

        // performClick runs the click without settling, so the disabled state is seen while the
        // refresh is in flight. The button must become enabled again once it ends.
        host.view("iv_refresh").performClick();
        assertFalse(host.view("iv_refresh").isEnabled());
        assertTrue(host.until(() -> host.view("iv_refresh").isEnabled(), 5000));

        ((TextView) host.view("tv_connectedDevices")).setText("7");
        host.tap("tv_connectedDevices");
        assertEquals("1", text("tv_connectedDevices"));

        // Finishing the screen must unregister it from EventBus.
        hall.finish();
        host.settle(300);
        assertFalse(EventBus.getDefault().isRegistered(hall));
    }

    @Test
    public void lectureEventsDriveTheCountdown() throws IOException {
        hall();
        String lecture = lecture();
        // Action 1 plays, 2 pauses, 3 resumes and 4 stops. A repeated play resets the timer to the
        // server's 59:34, a pause holds it for 1.2 s, a resume lowers it again, and stop returns
        // it to 60:00.
        action(lecture, 1);
        assertTrue(host.until(() -> text("tv_timer").startsWith("59:3"), 5000));
        host.settle(1000);
        action(lecture, 1);
        assertTrue(host.until(() -> text("tv_timer").equals("59:34"), 5000));
        action(lecture, 2);
        host.settle(1000);
        String paused = text("tv_timer");
        assertTrue(paused, paused.startsWith("59:"));
        host.settle(1200);
        assertEquals(paused, text("tv_timer"));
        action(lecture, 3);
        assertTrue(host.until(() -> text("tv_timer").compareTo(paused) < 0, 3000));
        assertTrue(text("tv_timer").startsWith("59:"));
        action(lecture, 4);
        assertTrue(host.until(() -> text("tv_timer").equals("60:00"), 5000));
    }

    @Test
    public void seatEventsChangeTheCountAndThatSeatsPerson() throws IOException {
        HallMainActivity hall = hall();
        seat("12", "1", "join");
        assertTrue(host.until(() -> text("tv_connectedDevices").equals("1"), 5000));
        seat("12", "1", "leave");
        // Leaving clears that seat's person code but keeps its device serial SEAT-1, and the count
        // drops to 0.
        assertTrue(host.until(() -> hall.getHallBookingList().get(0).getBookedForPersonCode().isEmpty(), 5000));
        assertEquals("SEAT-1", hall.getHallBookingList().get(0).getDeviceSerial());
        assertTrue(host.until(() -> text("tv_connectedDevices").equals("0"), 5000));
        assertEquals("60:00", text("tv_timer"));
    }

    @Test
    public void classicHubSetsTheCountAndRelaysLectureActions() throws IOException {
        hall();
        // The first started service is the SignalRA hub.
        assertTrue(host.services.get(0).get() instanceof SignalRA);
        ((TextView) host.view("tv_connectedDevices")).setText("7");
        seat("12", "2", "join");
        // The hub caches the active count as a string, and the screen replaces the wrong 7 with
        // it.
        assertTrue(host.until(() -> "1".equals(cached("activeCount")), 5000));
        assertTrue(host.until(() -> text("tv_connectedDevices").equals("1"), 5000));

        // Starts the service as startService would, with flags 0 and start id 2, before the
        // lecture event is sent.
        host.services.get(0).startCommand(0, 2);
        host.settle(1000);
        String lecture = lecture();
        action(lecture, 1);
        // One play action must give exactly one broadcast, carrying action 1, lecture type 2 and
        // the lecture id as string extras.
        assertTrue(host.until(() -> !shadowOf(host.app).getBroadcastIntents().isEmpty(), 5000));
        host.settle(500);
        assertEquals(1, shadowOf(host.app).getBroadcastIntents().size());
        Intent relayed = shadowOf(host.app).getBroadcastIntents().get(0);
        assertEquals(SignalRA.BROADCAST_ACTION, relayed.getAction());
        assertEquals("1", relayed.getStringExtra("action"));
        assertEquals("2", relayed.getStringExtra("lecture"));
        assertEquals(lecture, relayed.getStringExtra("lectureId"));
    }
}
