package com.elvinor.tawgeehadmin;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.elvinor.tawgeehadmin.activities.AdminMainActivity;
import com.elvinor.tawgeehadmin.activities.HallMainActivity;
import com.elvinor.tawgeehadmin.activities.ParentActivity;
import com.elvinor.tawgeehadmin.activities.SplashActivity;
import com.elvinor.tawgeehadmin.connections.RetrofitClientInstance;
import com.elvinor.tawgeehadmin.connections.ServiceAPI;
import com.elvinor.tawgeehadmin.model.DeviceTokenRequest;
import com.elvinor.tawgeehadmin.dialogs.DeviceTypeDialog;
import com.elvinor.tawgeehadmin.dialogs.RegisterDeviceDialog;
import com.elvinor.tawgeehadmin.dialogs.RowsColumnsDialog;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends HostedApp {

    @Test
    public void cachedTokenOpensTheAdminScreenAndCachesTheHall() {
        launch("ADMIN-12", null);
        reach(AdminMainActivity.class);
        assertEquals("12", cached("hallId"));
        assertEquals("North Center", cached("centerName"));
        assertEquals(backend.url(), cached("Url"));
    }

    @Test
    public void hardwareSerialRegistersTheDeviceUnderANewUuid() {
        launch(null, "HALL-12");
        reach(HallMainActivity.class);
        String token = cached("FIREBASE_TOKEN");
        assertTrue(token.matches("[0-9a-f-]{36}"));
        assertEquals("0", cached("SEAT"));
    }

    @Test
    public void refusedPermissionsAreAskedAgainAndGrantedOnesLogIn() {
        host = new Host(backend.url(), null, false);
        com.elvinor.tawgeehadmin.utils.Utils.cacheString(host.app, "FIREBASE_TOKEN", "ADMIN-12");
        SplashActivity splash = (SplashActivity) host.launch();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(ParentActivity.REQ_CAMERA_PERMISSIONS, first.requestCode);

        splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        awaitToast("You need to grant the required permissions");
        assertNotEquals(first, shadow.getLastRequestedPermission());

        shadowOf(host.app).grantPermissions(first.requestedPermissions);
        splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        reach(AdminMainActivity.class);
    }

    @Test
    public void anOtherVersionAsksForTheUpdateInTheStoreAppOrElseOnTheWeb() throws IOException {
        restartBackend(Files.readString(DATA).replace("\"adminVersionNo\": \"16\"", "\"adminVersionNo\": \"17\""));
        launch("ADMIN-12", null);
        assertEquals(SplashActivity.class, host.current().getClass());
        host.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.elvinor.tawgeehadmin"), host.outsideIntents.get(0).getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.elvinor.tawgeehadmin");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(host.app).checkActivities(true);
        launch("ADMIN-12", null);
        host.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(web, host.outsideIntents.get(0).getData());
    }

    @Test
    public void aStatusErrorShowsTheServerMessage() throws IOException {
        restartBackend(Files.readString(DATA).replace("\"serial\": \"ADMIN-12\", \"hall\": \"12\"", "\"serial\": \"ADMIN-12\", \"hall\": \"77\""));
        launch("ADMIN-12", null);
        awaitToast("Unknown hall 77");
        assertEquals(SplashActivity.class, host.current().getClass());
    }

    @Test
    public void registerDialogChecksTheHallShowsServerErrorsAndRegisters() throws IOException {
        launch(null, null);
        assertTrue(host.dialog() instanceof RegisterDeviceDialog);
        host.tap("btn_Send");
        assertEquals("Please enter the hall id", ((EditText) host.view("et_hallID")).getError().toString());
        assertTrue(host.dialog().isShowing());

        host.type("et_hallID", "99");
        host.tap("btn_Send");
        awaitToast("Unknown hall 99");

        backend.stop();
        host.longPress("ivLogo");
        host.type("et_hallID", "12");
        host.tap("btn_Send");
        awaitToast("Cannot reach the server, check the network");
        restartBackend(Files.readString(DATA));

        host.longPress("ivLogo");
        assertTrue(host.dialog() instanceof RegisterDeviceDialog);
        host.type("et_hallID", "12");
        host.tap("rb_hallDevice");
        host.tap("btn_Send");
        reach(HallMainActivity.class);
        assertTrue(cached("FIREBASE_TOKEN").matches("[0-9a-f-]{36}"));
    }

    @Test
    public void deviceTypeDialogSavesTheTypeAndOpensThatScreen() {
        launch(null, "NEW-12");
        assertTrue(host.dialog() instanceof DeviceTypeDialog);
        host.tap("btn_admin");
        reach(AdminMainActivity.class);
    }

    @Test
    public void deviceTypeErrorsRestartOnAuthorizationElseAskAgain() throws IOException {
        launch("NEW-12", null);
        assertTrue(host.dialog() instanceof DeviceTypeDialog);
        host.tap("btn_hall");
        awaitToast("Unknown device unknown");
        assertTrue(host.dialog() instanceof DeviceTypeDialog);

        restartBackend(Files.readString(DATA));
        SplashActivity first = (SplashActivity) host.current();
        host.tap("btn_hall");
        awaitToast("Authorization problem, please log in again");
        assertTrue(host.until(() -> host.current() instanceof SplashActivity && host.current() != first, 5000));
    }

    @Test
    public void aHallWithoutRowsOrColumnsGetsThemBeforeTheAppOpens() {
        launch("ADMIN-14", null);
        assertTrue(host.dialog() instanceof RowsColumnsDialog);
        host.tap("btn_setDimensions");
        assertNotNull(((EditText) host.view("et_rows")).getError());

        host.type("et_rows", "0");
        host.type("et_columns", "3");
        host.tap("btn_setDimensions");
        assertTrue(host.until(() -> host.dialog() instanceof RowsColumnsDialog
                && ((EditText) host.view("et_rows")).length() == 0, 5000));

        host.type("et_rows", "4");
        host.type("et_columns", "5");
        host.tap("btn_setDimensions");
        awaitToast("Successfully updated");
        reach(AdminMainActivity.class);
        assertEquals("14", cached("hallId"));
    }

    @Test
    public void onlyTheMarkedTokenRequestGoesWithoutTheBearerToken() throws Exception {
        host = new Host(backend.url(), null, true);
        com.elvinor.tawgeehadmin.utils.Utils.cacheString(host.app, "UserToken", "T1");
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            RetrofitClientInstance.BASE_URL = "http://127.0.0.1:" + server.getLocalPort() + "/";
            ServiceAPI api = RetrofitClientInstance.getServiceAPI();
            List<String> headers = new ArrayList<>();
            Thread answer = new Thread(() -> {
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        StringBuilder head = new StringBuilder();
                        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) head.append(line).append('\n');
                        headers.add(head.toString());
                        String body = i == 0 ? "\"T1\"" : "{}";
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
                                + "\r\nConnection: close\r\n\r\n" + body).getBytes());
                    } catch (IOException ignored) {
                    }
                }
            });
            answer.start();
            api.getDeviceToken(new DeviceTokenRequest()).execute();
            api.getDeviceStatus("ADMIN-12", "A").execute();
            answer.join();
            assertFalse(headers.get(0).contains("Authorization"));
            assertTrue(headers.get(1).contains("Authorization: Bearer T1"));
        }
    }

    @Test
    public void failuresAreToldByTheirKind() throws IOException {
        backend.stop();
        launch("ADMIN-12", null);
        awaitToast("Cannot reach the server, check the network");

        RetrofitClientInstance.checkFailureType(new SocketTimeoutException(), host.app);
        awaitToast("The server took too long to answer, try again");
        RetrofitClientInstance.checkFailureType(new JsonSyntaxException("bad"), host.app);
        awaitToast("The server sent an unexpected reply");
        RetrofitClientInstance.checkFailureType(new IOException("reset"), host.app);
        awaitToast("Connection problem, try again");
        RetrofitClientInstance.checkFailureType(new ConnectException(), host.app);
        awaitToast("Cannot reach the server, check the network");
    }
}
