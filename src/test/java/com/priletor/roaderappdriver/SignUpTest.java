package com.priletor.roaderappdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priletor.roaderappdriver.login.LoginActivity;
import com.priletor.roaderappdriver.newmain.NewMainActivity;
import com.priletor.roaderappdriver.notification.RegistrationIntentService;
import com.priletor.roaderappdriver.register.LicenseRegisterActivity;
import com.priletor.roaderappdriver.register.PersonalInfoActivity;
import com.priletor.roaderappdriver.register.ProfileRegisterActivity;
import com.priletor.roaderappdriver.register.SPADRegisterActivity;
import com.priletor.roaderappdriver.register.VehicleInfoActivity;
import com.priletor.roaderappdriver.utils.TermPrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

/** Onboarding, login and the registration steps, against the backend stand-in. */
public class SignUpTest extends AppTestBase {
    /**
     * driver() finds no entry with this IMEI until login or registration binds it, as
     * wrongLoginShowsTheServersReply asserts.
     */
    private static final String NEW_IMEI = "359000000000042";

    /** FileProvider caches its roots statically, while each test here gets a new external files dir. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private, so it is reached by reflection; if the support library renames it,
        // getDeclaredField throws and every test here fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Consumes the next started intent, checks its target and builds that activity from the same
     * intent so its extras reach the new screen.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Checks and consumes the intent without building the screen.
     */
    private void assertNext(Class<? extends Activity> type) {
        assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a button without a handler
        // fails here; idling then runs whatever the handler posted.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlike LaunchActivityTest, other dialog types and dismissed alerts give null, so an
        // earlier alert that was closed does not satisfy a wait.
        return !(dialog instanceof AlertDialog) || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private JsonObject driver(String imei) {
        synchronized (backend.state()) {
            // Matches on each driver's imei field and returns a deep copy, so callers read a
            // snapshot outside the lock; null when no driver has the IMEI.
            for (Map.Entry<String, com.google.gson.JsonElement> e : backend.state().getAsJsonObject("drivers").entrySet())
                if (imei.equals(e.getValue().getAsJsonObject().get("imei").getAsString()))
                    return e.getValue().getAsJsonObject().deepCopy();
        }
        return null;
    }

    /** The host plays the camera app: it writes a JPEG where EXTRA_OUTPUT points and returns RESULT_OK. */
    private static void takePhoto(Activity a, int imageId) throws Exception {
        // Same capture flow, with the screen left in place.
        takePhoto(a, imageId, null);
    }

    /** As above; the system recreates the screen (if given) while the camera app is open. */
    private static void takePhoto(Activity a, int imageId, ActivityController<? extends Activity> recreate) throws Exception {
        click(a, imageId);
        // The click must have started the capture intent for a result; it is taken from the
        // activity's shadow.
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI has to come from the app's FileProvider.
        assertEquals(a.getPackageName() + ".fileprovider", output.getAuthority());
        // The file is placed in the external files dir under the URI's last segment, which assumes
        // the provider maps that URI to a file directly inside that directory.
        File file = new File(a.getExternalFilesDir(null), output.getLastPathSegment());
        // A 64 by 48 JPEG stands in for the camera's photo, so the file exists before the result
        // arrives.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (recreate != null) {
            // After recreation the result goes to the new instance, which must still find the
            // photo the old instance asked for.
            a = recreate.recreate().get();
        }
        // Data is null, as a camera app writing to EXTRA_OUTPUT returns it.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** Uploads one photo step and waits for the screen to hand over. */
    private static void photoStep(Activity a, int imageId) throws Exception {
        takePhoto(a, imageId);
        click(a, R.id.btn_Next);
        // The screen finishes only once its upload succeeds.
        idleUntil(a::isFinishing);
    }

    /** The next photo step, recreated by the system while the camera app is open (low memory, rotation). */
    private <T extends Activity> void recreatedPhotoStep(Class<T> type, int imageId) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The controller is kept so takePhoto can recreate the screen; after that, screen.get()
        // returns the new instance, so Next is clicked on the screen that received the photo.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        takePhoto(screen.get(), imageId, screen);
        click(screen.get(), R.id.btn_Next);
        idleUntil(screen.get()::isFinishing);
    }

    /** A refused upload shows the server's word and stays; Next sends again once the device is known. */
    private void refusedPhotoStep(Activity a, int imageId) throws Exception {
        JsonObject d;
        synchronized (backend.state()) {
            d = backend.state().getAsJsonObject("drivers").getAsJsonObject(driver(NEW_IMEI).get("Driver_ID").getAsString());
            d.addProperty("imei", "");
        }
        takePhoto(a, imageId);
        click(a, R.id.btn_Next);
        idleUntil(() -> "imei not found".equals(dialogMessage()));
        synchronized (backend.state()) {
            // Restoring the IMEI lets the second attempt succeed.
            d.addProperty("imei", NEW_IMEI);
        }
        // No new photo is taken, so this passes only if the screen keeps the photo after a
        // refusal.
        click(a, R.id.btn_Next);
        idleUntil(a::isFinishing);
    }

    private LaunchActivity launch() {
        // Same launch as in LaunchActivityTest, with one second of looper time for delayed
        // start-up work.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return launch;
    }

    /** An unregistered device starts the app (the host runs the push registration it starts) and is sent to onboarding. */
    private OnBoardActivity newDevice() {
        setImei(NEW_IMEI);
        launch();
        // The host runs the push registration that launch started, as it would on a device.
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // peek waits for the onboarding intent without consuming it, leaving it for next().
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(OnBoardActivity.class);
    }

    private VehicleInfoActivity personalInfo(String email) {
        click(newDevice(), R.id.btnRegister);
        PersonalInfoActivity personal = next(PersonalInfoActivity.class);
        type(personal, R.id.reg_Name, "nur aisyah");
        type(personal, R.id.reg_IC, "950505105566");
        type(personal, R.id.reg_Address, "12 jalan ampang, kuala lumpur");
        type(personal, R.id.reg_HP, "0198765432");
        type(personal, R.id.reg_Email, email);
        click(personal, R.id.btn_next);
        // A rejected form leaves the screen open, and the caller then gets null, as
        // emptyRequiredFieldShowsTheFormsErrorAndSendsNothing checks.
        return personal.isFinishing() ? next(VehicleInfoActivity.class) : null;
    }

    private static void vehicleForm(Activity a, int vehicleIndex, String plate) {
        type(a, R.id.reg_Plate, plate);
        ((Spinner) a.findViewById(R.id.vehicle_type)).setSelection(vehicleIndex);
        // The selection callback runs on the looper, and it is what shows or hides the
        // type-specific fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        type(a, R.id.reg_vehicleModel, "proton saga");
    }

    private LoginActivity login(String plate, String ic) {
        click(newDevice(), R.id.btnHave);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.edtPlate, plate);
        type(login, R.id.edtIC, ic);
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void onboardingOffersTermsPrivacyRegisterAndLogin() {
        OnBoardActivity onboard = newDevice();
        // tvText3 opens the policy screen and tvText1 opens the same kind of screen with a "terms"
        // extra; onboarding stays open for both.
        click(onboard, R.id.tvText3);
        TermPrivacyActivity policy = next(TermPrivacyActivity.class);
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(R.id.tvTitle)).getText().toString());
        click(onboard, R.id.tvText1);
        assertEquals("terms", shadowOf(app).getNextStartedActivity().getStringExtra("terms"));
        assertFalse(onboard.isFinishing());
        click(onboard, R.id.btnHave);
        assertTrue(onboard.isFinishing());
        assertNext(LoginActivity.class);
        // The first onboarding screen finished with login, so registering needs a fresh one.
        onboard = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        click(onboard, R.id.btnRegister);
        assertNext(PersonalInfoActivity.class);
    }

    @Test
    public void loginWithSeededPlateAndIcBindsDeviceAndReachesHome() {
        // The plate is typed in lower case, while the seeded driver's plate is WXY1234, and login
        // still succeeds.
        LoginActivity login = login("wxy1234", "800101015555");
        idleUntil(login::isFinishing);
        // Login binds the new IMEI to the seeded driver D001.
        assertEquals("D001", driver(NEW_IMEI).get("Driver_ID").getAsString());
        // After login the app relaunches LaunchActivity, and with the device bound it reaches home
        // like the active driver.
        next(LaunchActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idleUntil(() -> app.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).contains("JobKey"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNext(NewMainActivity.class);
    }

    @Test
    public void wrongLoginShowsTheServersReply() {
        LoginActivity login = login("WXY1234", "111111111111");
        idleUntil(() -> dialogMessage() != null);
        assertEquals("Invalid plate number or IC", dialogMessage());
        assertFalse(login.isFinishing());
        // The failed login leaves the device unbound.
        assertNull(driver(NEW_IMEI));
    }

    @Test
    public void newTaxiDriverRegistersThroughEveryStep() throws Exception {
        VehicleInfoActivity vehicle = personalInfo("aisyah@example.com");
        vehicleForm(vehicle, 1, "wcc 8899");
        assertEquals(View.VISIBLE, vehicle.findViewById(R.id.taxi_type).getVisibility());
        type(vehicle, R.id.reg_PSV, "psv123");
        type(vehicle, R.id.reg_Company, "kl cab");
        click(vehicle, R.id.btn_next);
        idleUntil(vehicle::isFinishing);

        // A taxi has three photo steps, and only the last is recreated while the camera is open.
        photoStep(next(ProfileRegisterActivity.class), R.id.img_Profile);
        photoStep(next(LicenseRegisterActivity.class), R.id.img_PSV);
        recreatedPhotoStep(SPADRegisterActivity.class, R.id.img_PSV);
        assertEquals("true", app.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).getString("JobKey", ""));

        JsonObject d = driver(NEW_IMEI);
        // The stored values are upper-cased from what was typed, except the email, which is kept
        // as typed.
        assertEquals("NUR AISYAH", d.get("Name").getAsString());
        assertEquals("950505105566", d.get("IC").getAsString());
        assertEquals("12 JALAN AMPANG, KUALA LUMPUR", d.get("address").getAsString());
        assertEquals("aisyah@example.com", d.get("Email").getAsString());
        assertEquals("WCC 8899", d.get("Taxi_No").getAsString());
        assertEquals("Taxi", d.get("vehicle_type").getAsString());
        assertEquals("budget", d.get("Type").getAsString());
        assertEquals("PSV123", d.get("spad_no").getAsString());
        assertEquals("KL CAB", d.get("company").getAsString());
        assertEquals("1", d.get("normal_taxi").getAsString());
        for (String photo : new String[]{"driver_photo", "license_ic_photo", "spad_photo"}) {
            byte[] jpeg = Base64.getDecoder().decode(d.getAsJsonObject("photos").get(photo).getAsString());
            // A JPEG starts with the bytes FF D8; masking with 0xff turns the signed byte -1 into
            // 255 before the compare.
            assertTrue(photo, (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        }

        next(LaunchActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The new driver is not yet activated, so relaunching shows that dialog instead of home.
        idleUntil(() -> "Thank you for registering with us \n Account not activate".equals(dialogMessage()));
    }

    @Test
    public void lorryDriverSkipsTheSpadStepAndResumesAfterRelaunch() throws Exception {
        VehicleInfoActivity vehicle = personalInfo("tan@example.com");
        vehicleForm(vehicle, 3, "BKL 2020");
        assertEquals(View.VISIBLE, vehicle.findViewById(R.id.lorry_type).getVisibility());
        // For a lorry the PSV field is hidden, so nothing is typed there.
        assertEquals(View.GONE, vehicle.findViewById(R.id.reg_PSV).getVisibility());
        click(vehicle, R.id.btn_next);
        idleUntil(vehicle::isFinishing);
        assertNext(ProfileRegisterActivity.class);

        // the app is closed before the photos: the next launch sends the driver back to them
        launch();
        // LaunchActivity finds the unfinished registration and starts the profile photo step
        // again; peek leaves that intent for recreatedPhotoStep.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        recreatedPhotoStep(ProfileRegisterActivity.class, R.id.img_Profile);
        recreatedPhotoStep(LicenseRegisterActivity.class, R.id.img_PSV);
        // For a lorry the licence step is the last, so it hands over to LaunchActivity without a
        // SPAD step.
        assertNext(LaunchActivity.class);

        JsonObject d = driver(NEW_IMEI);
        assertEquals("Lorry", d.get("vehicle_type").getAsString());
        assertEquals("1 tonne", d.get("lorry_size").getAsString());
        // No SPAD number is stored as the string "empty", and only two photos are kept.
        assertEquals("empty", d.get("spad_no").getAsString());
        assertEquals(2, d.getAsJsonObject("photos").size());
    }

    @Test
    public void refusedStepsCanBeSentAgain() throws Exception {
        VehicleInfoActivity vehicle = personalInfo("aisyah@example.com");
        vehicleForm(vehicle, 1, "WXY1234"); // the seeded driver's plate
        click(vehicle, R.id.btn_next);
        // The plate is already taken, so the screen stays open and accepts a new plate.
        idleUntil(() -> "Plate number already registered".equals(dialogMessage()));
        type(vehicle, R.id.reg_Plate, "wcc 8899");
        click(vehicle, R.id.btn_next);
        idleUntil(vehicle::isFinishing);

        refusedPhotoStep(next(ProfileRegisterActivity.class), R.id.img_Profile);
        refusedPhotoStep(next(LicenseRegisterActivity.class), R.id.img_PSV);
        refusedPhotoStep(next(SPADRegisterActivity.class), R.id.img_PSV);
        // All three refused uploads were stored once they were sent again.
        assertEquals(3, driver(NEW_IMEI).getAsJsonObject("photos").size());
    }

    @Test
    public void emptyRequiredFieldShowsTheFormsErrorAndSendsNothing() {
        // An empty email stops the form before anything is sent, so personalInfo returns null.
        assertNull(personalInfo(""));
        assertEquals("Enter a valid email address", dialogMessage());

        // Built without an intent, this screen checks the form on its own.
        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        type(personal, R.id.reg_Name, "nur aisyah");
        // An 8-character IC fails the 12-character minimum.
        type(personal, R.id.reg_IC, "95050510");
        type(personal, R.id.reg_Address, "12 jalan ampang");
        type(personal, R.id.reg_HP, "0198765432");
        type(personal, R.id.reg_Email, "aisyah@example.com");
        click(personal, R.id.btn_next);
        assertEquals("At least 12 characters", dialogMessage());
        assertFalse(personal.isFinishing());

        VehicleInfoActivity vehicle = Robolectric.buildActivity(VehicleInfoActivity.class).setup().get();
        vehicleForm(vehicle, 2, "JJJ 1");
        // Clearing the model leaves a required vehicle field empty.
        type(vehicle, R.id.reg_vehicleModel, "");
        click(vehicle, R.id.btn_next);
        assertEquals("Do not leave empty", dialogMessage());

        ProfileRegisterActivity profile = Robolectric.buildActivity(ProfileRegisterActivity.class).setup().get();
        // Next without a photo is refused on the device.
        click(profile, R.id.btn_Next);
        assertEquals("Take your picture", dialogMessage());
        // The extra idle gives any delayed request time to run before the checks that nothing
        // reached the backend and no screen was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(driver(NEW_IMEI));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
