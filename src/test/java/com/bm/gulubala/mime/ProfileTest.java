/*
 * Tests edit the profile in PersonInfoAc, opened from the edit icon on the mine tab. Nickname and
 * signature go through a shared text editor, sex through a pick-list dialog, birthday through a
 * DatePickerDialog and the head image through the camera. start() opens main and the mine tab
 * before logging in as the singer, and keeps main so later assertions can read the tab's views.
 * Changes are checked in user 1's server record and on the tab after switching away and back.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.testing.HostTest;
import com.bm.testing.Login;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PersonInfoAc from the mine tab: nickname, signature, sex, birthday and head image reach the server and the tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends HostTest {

    /**
     * The main screen opened in start(); the mine tab's views are read from it after edits.
     */
    private Activity main;

    @Before
    public void start() throws Exception {
        main = host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        Login.singer(host);
    }

    /**
     * Nickname and signature share one editor whose field is et_sign; tv_right saves and returns.
     */
    private Activity edit(int row, String text) throws Exception {
        Activity editor = host.tap(row);
        ((EditText) editor.findViewById(R.id.et_sign)).setText(text);
        return host.tap(R.id.tv_right);
    }

    private String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameSignatureSexAndBirthdayAreSavedAndShownOnTheMineTab() throws Exception {
        main.findViewById(R.id.iv_edit).performClick();
        Activity person = host.follow();
        Activity nickname = host.tap(R.id.ll_nickname);
        assertEquals("10字", ((TextView) nickname.findViewById(R.id.tv_sizeLeng)).getText().toString()); // 林夕: 2 of 12 used
        ((EditText) nickname.findViewById(R.id.et_sign)).setText("林夕夕");
        host.tap(R.id.tv_right);
        edit(R.id.ll_my_sign, "新的签名");
        host.tap(R.id.ll_sex);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.base_pick_list)).performItemClick(null, 0, 0); // 男
        host.tap(R.id.ll_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 4 is May and the screen shows
        // 1990-05-01.
        date.updateDate(1990, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // pump lets the date callback run before the birthday text is read.
        host.pump();
        assertEquals("1990-05-01", ((TextView) person.findViewById(R.id.tv_birth)).getText().toString());
        host.tap(R.id.base_left);

        // The birthday reaches the server with a midnight time appended: 1990-05-01 00:00:00.
        assertEquals("林夕夕 新的签名 男 1990-05-01 00:00:00", server.store.user("1").get("userNickname").getAsString() + " "
                + server.store.user("1").get("userSignature").getAsString() + " " + server.store.user("1").get("userGender").getAsString()
                + " " + server.store.user("1").get("userBirthday").getAsString());
        // Switching to the home tab and back makes the mine tab show the updated profile.
        host.tap(R.id.indexLayout);
        host.tap(R.id.findLayout);
        assertEquals("林夕夕", shown(R.id.tv_nickname));
        assertEquals("新的签名", shown(R.id.tv_info));
        assertEquals(R.drawable.icon_female, shadowOf(((ImageView) main.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aUserWhoseAddressIsOnlyTheCountryKeepsHerSignatureAndSex() throws Exception {
        // The address is set to the country name alone, both in the store and on the logged-in
        // user object the screen is filled from.
        server.store.user("1").addProperty("userAddress", "中国");
        App.getInstance().getUser_2().userAddress = "中国";
        main.findViewById(R.id.iv_edit).performClick();
        Activity person = host.follow();
        assertEquals("中国", ((TextView) person.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("唱给你听", ((TextView) person.findViewById(R.id.txt_signature)).getText().toString());
        // Leaving must keep the stored signature and sex as they were, which the next two lines
        // check.
        host.tap(R.id.base_left);

        assertEquals("唱给你听", server.store.user("1").get("userSignature").getAsString());
        assertEquals("女", server.store.user("1").get("userGender").getAsString());
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheHeadImage() throws Exception {
        aPhotoFromTheCamera(false);
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRebuiltBecomesTheHeadImage() throws Exception {
        aPhotoFromTheCamera(true);
    }

    /**
     * Both camera tests share this method. With screenRebuilt, PersonInfoAc is rebuilt from its
     * saved state while the camera is open, so the photo's target must survive that.
     */
    private void aPhotoFromTheCamera(boolean screenRebuilt) throws Exception {
        main.findViewById(R.id.iv_edit).performClick();
        Activity person = host.follow();
        host.tap(R.id.ll_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.base_btn1).performClick(); // 拍照
        // The camera intent carries, in EXTRA_OUTPUT, the uri where the screen expects the photo.
        Intent camera = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        if (screenRebuilt) { // the system drops the screen behind the camera and builds it again from its saved state
            Bundle saved = new Bundle();
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(person, saved);
            person = Robolectric.buildActivity(PersonInfoAc.class, person.getIntent()).setup(saved).get();
        }
        // the camera's part: it writes the photo where it was asked to
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the screen's external cache dir under the uri's last path
        // segment, which is where the test expects the screen to read it.
        try (OutputStream out = new FileOutputStream(new File(person.getExternalCacheDir(), photo.getLastPathSegment()))) {
            // An 8x8 PNG is enough to act as the photo.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK comes with no data intent, so the screen must rely on the output path it
        // chose.
        shadowOf(person).receiveResult(camera, Activity.RESULT_OK, null);
        host.follow();

        String link = server.store.user("1").get("userHeadlink").getAsString();
        // The upload gives user 1 a head link under /files/covers/avatar1-, and exactly one upload
        // is recorded.
        assertTrue(link, link.contains("/files/covers/avatar1-"));
        assertEquals(1, server.store.table("uploads").size());
    }
}
