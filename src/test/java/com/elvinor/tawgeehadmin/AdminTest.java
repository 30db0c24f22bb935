/*
 * Robolectric tests of the admin screens, each run against a fresh backend. admin joins the given
 * number of seat devices, launches the app with the ADMIN-12 token and waits for the main screen
 * to show that count. The tests then tap views by id name and answer dialogs. They check texts,
 * cached values, toasts and top icons. Together they cover the hall status, lecture creation, play
 * and stop with the countdown, the worker lesson, photo verification and the attendance grid.
 */
package com.elvinor.tawgeehadmin;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.tawgeehadmin.activities.AdminAttendanceActivity;
import com.elvinor.tawgeehadmin.activities.AdminMainActivity;
import com.elvinor.tawgeehadmin.activities.NeedVerifiedActivity;
import com.elvinor.tawgeehadmin.dialogs.ConfirmPhotoDialog;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminTest extends HostedApp {

    /**
     * Seats join before launch, so the first status reply already counts them. The wait fails the
     * test after 5 s.
     */
    private AdminMainActivity admin(int seatsJoined) throws IOException {
        for (int i = 1; i <= seatsJoined; i++) seat("12", String.valueOf(i), "join");
        launch("ADMIN-12", null);
        AdminMainActivity admin = reach(AdminMainActivity.class);
        assertTrue(host.until(() -> text("tv_connectedDevices").equals(String.valueOf(seatsJoined)), 5000));
        return admin;
    }

    private int topIcon(String button) {
        // Index 1 of the relative compound drawables is the top one. Its shadow gives the resource
        // it was created from, so icons are compared by resource id.
        return shadowOf(((TextView) host.view(button)).getCompoundDrawablesRelative()[1]).getCreatedFromResId();
    }

    @Test
    public void statusShowsTheHallTheCountAndIsRefreshedOnATap() throws IOException {
        admin(1);
        assertEquals("Hall : 12", text("tv_hallId"));
        assertEquals("Hall code : A-12", text("tv_hallCode"));
        assertEquals("Center : North Center", text("tv_CenterName"));
        assertEquals("Version : 16", text("tv_version"));
        assertEquals("60:00", text("tv_timer"));
        assertEquals("Play", text("btn_play"));

        ((TextView) host.view("tv_connectedDevices")).setText("7");
        host.tap("tv_connectedDevices");
        assertEquals("1", text("tv_connectedDevices"));
        ((TextView) host.view("tv_connectedDevices")).setText("7");
        host.tap("iv_connectedDevice");
        assertEquals("1", text("tv_connectedDevices"));

        // The restarted backend has lost the issued tokens, so the refresh is refused, the
        // server's message is toasted and the shown count is kept.
        restartBackend(Files.readString(DATA));
        host.tap("tv_connectedDevices");
        awaitToast("Not authorized");
        assertEquals("1", text("tv_connectedDevices"));

        // With the backend stopped the request fails at the connection, and the connection-problem
        // toast is expected.
        backend.stop();
        host.tap("tv_connectedDevices");
        awaitToast("Connection problem, try again");
    }

    @Test
    public void aPlayingLectureCountsDownFromWhereTheServerIs() throws IOException, InterruptedException {
        seat("12", "1", "join");
        // The lecture is started through the API and 2.1 s pass before launch. The screen must
        // therefore count down from the server's position and not from 60:00. Comparing the
        // strings works because both are two-digit mm:ss, so "59:31" sorts before "59:32".
        action(lecture(), 1);
        Thread.sleep(2100);
        admin(1);
        assertEquals("Playing", text("btn_play"));
        assertTrue(text("tv_timer"), text("tv_timer").compareTo("59:32") <= 0);
        assertEquals(R.mipmap.ic_stop, topIcon("btn_play"));
    }

    @Test
    public void createLectureCachesItsIdAndShowsTheMessage() throws IOException {
        admin(0);
        host.tap("btn_createLecture");
        awaitToast("Lecture 1001 created");
        assertEquals("1001", cached("lectureID"));
        assertEquals(R.mipmap.create_lecture_first, topIcon("btn_createLecture"));
    }

    @Test
    public void playAsksFirstThenRunsAndStopOpensTheVerification() throws IOException {
        admin(0);
        // With no lecture created yet, play opens no confirmation dialog.
        host.tap("btn_play");
        assertNull(host.dialog());

        seat("12", "1", "join");
        host.tap("btn_createLecture");
        assertTrue(host.until(() -> text("tv_connectedDevices").equals("1"), 5000));
        host.tap("btn_play");
        host.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Playing", text("btn_play"));
        // Key "1" holds "1" after play is confirmed and "4" after stop, matching action types 1
        // and 4.
        assertEquals("1", cached("1"));
        host.settle(1500);
        assertTrue(text("tv_timer"), text("tv_timer").compareTo("59:33") <= 0);

        // A tap while playing stops the lecture and opens NeedVerifiedActivity. Coming back shows
        // Play and a reset 60:00.
        host.tap("btn_play");
        reach(NeedVerifiedActivity.class);
        host.back();
        assertEquals("Play", text("btn_play"));
        assertEquals("60:00", text("tv_timer"));
        assertEquals("4", cached("1"));
    }

    @Test
    public void aStatusRefreshWhilePlayingLeavesOneCountdownForStopToEnd() throws IOException {
        admin(1);
        host.tap("btn_createLecture");
        host.tap("btn_play");
        host.answer(AlertDialog.BUTTON_POSITIVE);
        // A status refresh during play must not start a second countdown. After stop the timer
        // must stay at 60:00 for 1.5 s, which a leftover countdown would change.
        host.tap("tv_connectedDevices");
        host.tap("btn_play");
        reach(NeedVerifiedActivity.class);
        host.back();
        host.settle(1500);
        assertEquals("60:00", text("tv_timer"));
    }

    @Test
    public void afterAnotherScreenTheCountdownGoesOnAndOneJoinRaisesTheCountByOne() throws IOException {
        admin(1);
        host.tap("btn_createLecture");
        host.tap("btn_play");
        host.answer(AlertDialog.BUTTON_POSITIVE);
        // Leaving for attendance and coming back must keep the countdown running: within 3 s the
        // timer falls below the value read on return.
        host.tap("btn_attendance");
        reach(AdminAttendanceActivity.class);
        host.back();
        reach(AdminMainActivity.class);
        String back = text("tv_timer");
        assertTrue(back, host.until(() -> text("tv_timer").compareTo(back) < 0, 3000));
        host.settle(1000);
        // One more seat must raise the count from 1 to exactly 2.
        seat("12", "2", "join");
        host.settle(2000);
        assertEquals("2", text("tv_connectedDevices"));
    }

    @Test
    public void playWithAnUnknownLectureShowsTheServerMessage() throws IOException {
        admin(1);
        // With the cached lectureID blanked, play names no known lecture, and the toast shows the
        // server's own message.
        com.elvinor.tawgeehadmin.utils.Utils.cacheString(host.app, "lectureID", "");
        host.tap("btn_play");
        host.answer(AlertDialog.BUTTON_POSITIVE);
        awaitToast("No such lecture in this hall");
    }

    @Test
    public void chooseWorkerSetsTheLessonAndItsIcon() throws IOException {
        admin(0);
        // The worker choice is cached as lesson "employee", and the button gets its done icon.
        host.tap("btn_worker");
        assertEquals("employee", cached("lesson"));
        assertEquals(R.mipmap.ic_employee_done, topIcon("btn_worker"));
    }

    @Test
    public void verifiedPhotoIsUploadedAndThePersonLeavesTheList() throws IOException {
        admin(0);
        host.tap("ib_needVerified");
        NeedVerifiedActivity screen = reach(NeedVerifiedActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list starts with two unverified people.
        assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 5000));

        host.tap("iv_image");
        // host.camera delivers a photo to onActivityResult, which opens ConfirmPhotoDialog. Rotate
        // turns the preview by 90 degrees, and close dismisses it without uploading.
        host.camera();
        assertTrue(host.dialog() instanceof ConfirmPhotoDialog);
        host.tap("btn_rotate");
        assertEquals(90f, ((ImageView) host.view("iv_image")).getRotation(), 0f);
        host.tap("ib_close");
        assertNull(host.dialog());

        host.tap("iv_image");
        host.camera();
        // Confirming uploads the photo. The reload leaves one person, whose first text is "3".
        host.tap("btn_confirm");
        awaitToast("Successfully updated");
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertEquals("3", Host.texts(list).get(0));

        // After a restart the token is gone, so the upload is refused and the non-successful
        // branch shows the failure toast.
        restartBackend(Files.readString(DATA));
        host.tap("iv_image");
        host.camera();
        host.tap("btn_confirm");
        awaitToast("The photo was not uploaded");
    }

    @Test
    public void attendanceGridFollowsTheServerAndTheArrowReturns() throws IOException {
        admin(0);
        host.tap("btn_attendance");
        AdminAttendanceActivity screen = reach(AdminAttendanceActivity.class);
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // The grid starts with three rows. Seat 5 joining with person P300 adds a fourth without
        // any tap, so the screen follows server events.
        assertTrue(host.until(() -> grid.getAdapter().getItemCount() == 3, 5000));

        seat("12", "5", "join&person=P300");
        assertTrue(host.until(() -> grid.getAdapter().getItemCount() == 4, 5000));
        host.back();
        reach(AdminMainActivity.class);
    }

    @Test
    public void seatDevicesJoiningAndLeavingChangeTheCount() throws IOException {
        admin(1);
        host.tap("btn_createLecture");
        host.tap("btn_play");
        host.answer(AlertDialog.BUTTON_POSITIVE);
        // Joins and leaves move the count up and down. Once the last seat leaves at 0, the lecture
        // state returns to Play and 60:00 even though play was pressed.
        seat("12", "2", "join");
        assertTrue(host.until(() -> text("tv_connectedDevices").equals("2"), 5000));
        seat("12", "2", "leave");
        assertTrue(host.until(() -> text("tv_connectedDevices").equals("1"), 5000));
        seat("12", "1", "leave");
        assertTrue(host.until(() -> text("tv_connectedDevices").equals("0"), 5000));
        assertEquals("Play", text("btn_play"));
        assertEquals("60:00", text("tv_timer"));
    }
}
