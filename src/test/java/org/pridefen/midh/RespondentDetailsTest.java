/*
 * Tests the RespondentDetails activity that Login opens after a respondent is registered. Its form
 * is built from ClsDeclaration.arrRespDetails, and each row's control uses its row index as view
 * id, so the constants address controls directly. The tests cover form construction with its
 * specify fields and photo, a full save that uploads the live status and opens the questionnaire,
 * and the order of validation rules. They also cover termination, exit without saving, and
 * ClsMIDH's district lists, which are filtered by the centre's state code.
 */
package org.pridefen.midh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

public class RespondentDetailsTest extends AppTest {
    // Rows of ClsDeclaration.arrRespDetails; each control's id is its row.
    static final int LABEL = 1, STATE = 2, DISTRICT = 3, DISTRICT_OTHER = 4, UNIT = 5, UNIT_OTHER = 6, COMPONENT = 7,
            NAME = 8, MOBILE = 9, EMAIL = 10, ENGLISH = 12, HINDI = 13, FARMER = 14, PHOTO = 16, NEXT = 17, EXIT = 18;

    /**
     * Replays the intent the given activity started into a new RespondentDetails, so it receives
     * Login's extras; the caller must have started one.
     */
    static RespondentDetails open(Activity from) {
        RespondentDetails details = Robolectric.buildActivity(RespondentDetails.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return details;
    }

    static void select(Activity details, int row, int position) {
        ((Spinner) details.findViewById(row)).setSelection(position);
        idle();
    }

    /**
     * Stands in for the camera app. It clicks capture, takes the ACTION_IMAGE_CAPTURE intent,
     * writes a 40x30 JPEG at its EXTRA_OUTPUT path, and delivers RESULT_OK back to the activity.
     */
    static void takePhoto(RespondentDetails details) throws Exception {
        details.findViewById(PHOTO).findViewById(R.id.imgPhotoCapture).performClick();
        Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output folder may not exist yet, and FileOutputStream cannot create it.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * Returns "" when Next finished the activity, meaning validation passed; otherwise it returns
     * the message of the dialog Next showed.
     */
    static String next(RespondentDetails details) {
        click(details, NEXT);
        return details.isFinishing() ? "" : shadowOf(dialog()).getMessage().toString();
    }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    @Test
    public void formIsBuiltFromTheDefinitionAndShowsSpecifyFieldsAndPhoto() throws Exception {
        RespondentDetails details = open(LoginTest.newInterview("001"));
        assertEquals("Respondent Id : 01D0127001", details.getTitle().toString());
        // One child of the parent layout is expected for every definition row except one.
        assertEquals(ClsDeclaration.arrRespDetails.length - 1, ((android.view.ViewGroup) details.findViewById(R.id.ParentLayout)).getChildCount());
        CharSequence label = ((TextView) details.findViewById(LABEL)).getText();
        assertEquals("Respondent Details", label.toString());
        // The section label is expected to carry exactly one colour span.
        assertEquals(1, ((Spanned) label).getSpans(0, label.length(), ForegroundColorSpan.class).length);
        assertEquals("Maharashtra", text(details, STATE));
        assertFalse(details.findViewById(STATE).isEnabled());
        // The centre's districts are expected between "Not Selected" first and "Other District
        // Specify" last, at position 4.
        assertEquals(List.of("Not Selected", "Pune", "Nashik", "Nagpur", "Other District Specify"), items(details.findViewById(DISTRICT)));
        assertEquals(4, items(details.findViewById(UNIT)).indexOf("Other Unit Specify"));
        assertFalse(((RadioButton) details.findViewById(ENGLISH)).isChecked() || ((RadioButton) details.findViewById(HINDI)).isChecked());
        assertTrue(details.findViewById(EMAIL) instanceof EditText);

        // The specify field shows only while the Other option at position 4 is selected, and
        // hiding it again clears what was typed.
        assertEquals(View.INVISIBLE, details.findViewById(DISTRICT_OTHER).getVisibility());
        select(details, DISTRICT, 4);
        assertEquals(View.VISIBLE, details.findViewById(DISTRICT_OTHER).getVisibility());
        type(details, DISTRICT_OTHER, "Satara");
        select(details, DISTRICT, 1);
        assertEquals(View.INVISIBLE, details.findViewById(DISTRICT_OTHER).getVisibility());
        assertEquals("", text(details, DISTRICT_OTHER));
        select(details, UNIT, 4);
        assertEquals(View.VISIBLE, details.findViewById(UNIT_OTHER).getVisibility());

        takePhoto(details);
        ImageView photo = details.findViewById(PHOTO).findViewById(R.id.imgPhoto);
        assertNotNull(photo.getDrawable());
        // Capture is expected to show the picture and set the image's tag to "1".
        assertEquals("1", photo.getTag());
    }

    /**
     * Fills every field that validation checks, using the first district and unit, the second
     * component, English and the farmer category.
     */
    static void fill(RespondentDetails details) throws Exception {
        select(details, DISTRICT, 1);
        select(details, UNIT, 1);
        select(details, COMPONENT, 2);
        type(details, NAME, "Asha Patil");
        type(details, MOBILE, "9876543210");
        type(details, EMAIL, "asha@mail.com");
        click(details, ENGLISH);
        click(details, FARMER);
        takePhoto(details);
    }

    @Test
    public void nextSavesTheFormUploadsTheLiveStatusAndOpensTheQuestionnaire() throws Exception {
        Connection db = database();
        // Emptying Livestatus means the row checks below see only this save.
        db.createStatement().execute("DELETE FROM Livestatus");
        RespondentDetails details = open(LoginTest.newInterview("001"));
        // Opening the details screen is expected to set ClsFunction.mRecorder; exiting clears it.
        assertNotNull(ClsFunction.mRecorder);
        fill(details);
        assertEquals("", next(details));

        assertEquals(FormActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        Element record = LoginTest.record("01D0127001");
        String saved = "";
        for (String tag : new String[] { "State", "District", "Unit", "Unit_Desc", "Component", "Respondent_name", "Mobileno", "Language",
                "Language_Code", "Category" })
            saved += LoginTest.field(record, tag) + "|";
        // District position 1 maps to "002" through the code list checked at the end of this
        // class. Unit position 1 saves as "01" with description Nursery, component position 2 as
        // "02", and English as language code "01".
        assertEquals("Maharashtra|002|01|Nursery|02|Asha Patil|9876543210|English|01|Farmer|", saved);
        assertTrue(LoginTest.field(record, "UnitPhoto").matches("MIDH_\\d{14}_01D0127001_UnitPhoto.jpg"));
        // English is expected to leave translation off, and the alert messages are expected to be
        // loaded by key.
        assertEquals("01", ClsCapiupdate.mTempLangCodeSel);
        assertFalse(ClsDeclaration.gblnTranslation);
        assertEquals("Please answer the question", ClsDeclaration.hsAlertMsgs.get("1"));
        // A per-respondent text file holding "0" is expected beside the data.
        assertEquals("0", Files.readString(new File(ClsDeclaration.projectDirectory + "01D0127001.txt").toPath()));
        assertEquals("Asha Patil", parse(ClsDeclaration.projectDirectory + "MIDH_LiveStatus.xml").getElementsByTagName("Respondent_name")
                .item(0).getTextContent());
        // The live status is expected both in MIDH_LiveStatus.xml and as a database row with
        // Successful 0.
        ResultSet row = db.createStatement().executeQuery("SELECT Respondent_name, Device_Id, Successful FROM Livestatus WHERE Respondent_Id = '01D0127001'");
        assertTrue(row.next());
        assertEquals("Asha Patil D01 0", row.getString(1) + " " + row.getString(2) + " " + row.getString(3));

        // Edit mode shows the stored values, and its save replaces the respondent's live-status row.
        Login again = LoginTest.launch();
        type(again, R.id.editRespId1, "001");
        click(again, R.id.btnNext1);
        answer(AlertDialog.BUTTON_POSITIVE);
        RespondentDetails edit = open(again);
        assertEquals("Asha Patil", text(edit, NAME));
        assertEquals("Pune", ((Spinner) edit.findViewById(DISTRICT)).getSelectedItem());
        assertEquals("Protected Cultivation", ((Spinner) edit.findViewById(COMPONENT)).getSelectedItem());
        // In edit mode the stored values are shown, and the component is locked.
        assertFalse(edit.findViewById(COMPONENT).isEnabled());
        assertTrue(((RadioButton) edit.findViewById(ENGLISH)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(FARMER)).isChecked());
        type(edit, NAME, "Asha P");
        assertEquals("", next(edit));
        ResultSet rows = db.createStatement().executeQuery("SELECT Respondent_name FROM Livestatus WHERE Respondent_Id = '01D0127001'");
        assertTrue(rows.next());
        assertEquals("Asha P", rows.getString(1));
        // A single row remains after the edit save, holding the new name, so the row is replaced
        // and not added.
        assertFalse(rows.next());
    }

    @Test
    public void validationShowsTheFirstFailingRuleThenSavesOtherUnitAndHindi() throws Exception {
        RespondentDetails details = open(LoginTest.newInterview("001"));
        // Each Next shows only the first failing rule, so the fields are fixed one at a time in
        // rule order.
        assertEquals("Please Select District Name", next(details));
        select(details, DISTRICT, 4);
        assertEquals("Please Enter Other District", next(details));
        type(details, DISTRICT_OTHER, "Sa");
        // A two-letter district is rejected as improper, while "Satara" passes.
        assertEquals("Please Enter proper Others District Specify", next(details));
        type(details, DISTRICT_OTHER, "Satara");
        assertEquals("Please Select Unit", next(details));
        select(details, UNIT, 4);
        type(details, UNIT_OTHER, "Seed bank");
        // The component is chosen before Next, so the next failing rule is the respondent name.
        select(details, COMPONENT, 1);
        assertEquals("Please Enter Respondent Name", next(details));
        type(details, NAME, "Asha");
        type(details, MOBILE, "98765");
        assertEquals("Please Enter proper Mobile Number", next(details));
        // An empty mobile number passes while five digits fail, so the field is optional but
        // checked when filled.
        type(details, MOBILE, "");
        type(details, EMAIL, "asha@mail");
        assertEquals("Please Enter proper Email ID", next(details));
        type(details, EMAIL, "asha@mail.com");
        assertEquals("Please capture photo of Unit Photo", next(details));
        takePhoto(details);
        click(details, FARMER);
        assertEquals("Please select Language", next(details));
        click(details, ENGLISH);
        // The language buttons are exclusive: clicking Hindi unchecks English.
        click(details, HINDI);
        assertFalse(((RadioButton) details.findViewById(ENGLISH)).isChecked());
        assertEquals("", next(details));

        Element record = LoginTest.record("01D0127001");
        // Other unit saves unit code 18 with the typed description. Other district saves code 098
        // with its text in District_other, and Hindi saves code 02 and turns translation on.
        assertEquals("18 Seed bank Satara 098 Hindi 02", LoginTest.field(record, "Unit") + " " + LoginTest.field(record, "Unit_Desc") + " "
                + LoginTest.field(record, "District_other") + " " + LoginTest.field(record, "District") + " "
                + LoginTest.field(record, "Language") + " " + LoginTest.field(record, "Language_Code"));
        assertTrue(ClsDeclaration.gblnTranslation);
    }

    @Test
    public void terminatedInterviewSavesAndReturnsToLoginAndExitClosesWithoutSaving() throws Exception {
        RespondentDetails details = open(LoginTest.newInterview("001"));
        fill(details);
        // With the terminate notice visible, Next is expected to ask with terminateMsg. Accepting
        // saves the form and returns to Login.
        details.findViewById(R.id.tvRespTerminate).setVisibility(View.VISIBLE);
        assertEquals(ClsDeclaration.terminateMsg, next(details));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Login.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Asha Patil", LoginTest.field(LoginTest.record("01D0127001"), "Respondent_name"));

        RespondentDetails exit = open(LoginTest.newInterview("002"));
        type(exit, NAME, "Ravi");
        // Exit asks first, then closes without saving, so the typed name is not stored and the
        // recorder is cleared.
        click(exit, EXIT);
        assertEquals("Are you sure you want to exit?", shadowOf(dialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(exit.isFinishing());
        assertNull(ClsFunction.mRecorder);
        assertEquals("", LoginTest.field(LoginTest.record("01D0127002"), "Respondent_name"));
    }

    @Test
    public void districtListKeepsTheCentresStateCodedByPositionAndSelectsAStoredCode() throws Exception {
        ClsMIDH midh = new ClsMIDH();
        // Only districts of the centre's state are kept, and the code list runs parallel to the
        // text list.
        midh.readDistrict(RuntimeEnvironment.getApplication().getAssets().open(ClsMIDH.DistrictListPath));
        assertEquals(List.of("000", "002", "003", "005", "098"), ClsDeclaration.hsSpinnerItemCode.get("District Name"));
        // Loads a different state's list; the finally block restores the value the other tests
        // rely on even if reading fails.
        ClsDeclaration.gcentreCode = "09";
        try {
            midh.readDistrict(RuntimeEnvironment.getApplication().getAssets().open(ClsMIDH.DistrictListPath));
        } finally {
            ClsDeclaration.gcentreCode = "27";
        }
        assertEquals(List.of("Not Selected", "Agra", "Lucknow", "Other District Specify"), ClsDeclaration.hsSpinnerItemText.get("District Name"));
        assertEquals(List.of("000", "001", "004", "098"), ClsDeclaration.hsSpinnerItemCode.get("District Name"));
        Spinner spinner = new Spinner(RuntimeEnvironment.getApplication());
        spinner.setTag("District Name:District");
        // The stored code 098 sits at position 3 of the current list, so the spinner is expected
        // to select it there.
        midh.FillDistrictList(RuntimeEnvironment.getApplication(), spinner, "098");
        assertEquals(3, spinner.getSelectedItemPosition());
        // A state with no districts is expected to clear the availability flag and leave only the
        // two fixed entries.
        midh.getDistrictStateWise("99");
        assertFalse(ClsMIDH.isDistrictListAvailable);
        assertEquals(List.of("Not Selected", "Other District Specify"), ClsDeclaration.hsSpinnerItemText.get("District Name"));
    }
}
