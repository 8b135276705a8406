/*
 * Drives the Login activity under Robolectric by typing into its fields and pressing its buttons
 * through AppTest helpers, then reads the files it writes. The tests cover the serial and profile
 * shown on start, registering a new respondent into today's data file and its side files, the
 * order of field validation, and reopening an existing id for editing. They also cover the edit
 * list with search and selection, and exiting. RespondentDetailsTest reuses launch, newInterview,
 * record and field to reach the details screen and check saved records.
 */
package org.pridefen.midh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

public class LoginTest extends AppTest {
    /**
     * The fixed part of every respondent id; the full id is this prefix followed by the
     * three-digit serial typed into editRespId1.
     */
    static final String PREFIX = "01D0127";
    /**
     * Built once at class load from the current date in yyyyMMdd form, so it names the data file
     * Login writes on the same day.
     */
    static final String TODAY_FILE = "MIDH_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_D01_MAH.xml";

    static Login launch() {
        // setup() runs the activity through create, start and resume before the instance is
        // returned.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        idle();
        return login;
    }

    /** Registers a new respondent through Login's Next. */
    static Login newInterview(String serial) {
        Login login = launch();
        // Fills the serial, team lead name and code, and interviewer name; these pass validation,
        // so Next registers the respondent and starts RespondentDetails.
        type(login, R.id.editRespId1, serial);
        type(login, R.id.editTLName, "Ravi");
        type(login, R.id.editTLCode, "11111");
        type(login, R.id.editIntName, "Asha");
        click(login, R.id.btnNext1);
        return login;
    }

    static Element record(String id) throws Exception {
        // Finds the record in today's data file by its element id, which is "MIDH_" followed by
        // the respondent id.
        return parse(DATA_DIR + TODAY_FILE).getElementById("MIDH_" + id);
    }

    static String field(Element record, String tag) {
        // Returns the text of the first element with that tag in the record; an absent tag makes
        // item(0) null and the call throws.
        return record.getElementsByTagName(tag).item(0).getTextContent();
    }

    @Test
    public void startShowsNextIdAfterTheLastRegisteredAndTheProfile() throws Exception {
        // The reference file already lists serials 009 and 012, and the last is 012, so the form
        // is expected to offer 013 with the prefix shown separately.
        write(ClsDeclaration.RespRefPath, "<NewDataSet><ReferenceTbl01D0127><Respondent_Id>01D0127009</Respondent_Id>"
                + "</ReferenceTbl01D0127><ReferenceTbl01D0127><Respondent_Id>01D0127012</Respondent_Id></ReferenceTbl01D0127></NewDataSet>");
        // Profile keys that fill the team lead and interviewer name and code fields on start.
        write(new ClsDeclaration().profileIni, "TLname=Ravi\nTLcode=11111\nINname=Asha\nINcode=22222\n");
        // A small JPEG profile picture that Login is expected to load into imgdp.
        try (FileOutputStream out = new FileOutputStream(ClsDeclaration.projectDirectory + "D01_Profile.jpg")) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Login login = launch();
        assertEquals(PREFIX, text(login, R.id.tvRespConst));
        assertEquals("013", text(login, R.id.editRespId1));
        assertEquals("Ravi 11111 Asha 22222", text(login, R.id.editTLName) + " " + text(login, R.id.editTLCode)
                + " " + text(login, R.id.editIntName) + " " + text(login, R.id.editIntCode));
        assertNotNull(((ImageView) login.findViewById(R.id.imgdp)).getDrawable());
        // Login is expected to save a non-empty screenshot of itself on start.
        assertTrue(new java.io.File(ClsDeclaration.ScreenshotDirectory + "Login.png").length() > 0);
    }

    @Test
    public void newInterviewRegistersTheIdAndOpensRespondentDetails() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        // A GPS fix is enabled and simulated before launch, so the record is expected to hold its
        // coordinates and 1 for both GPS flags.
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.simulateLocation(fix);
        Login login = newInterview("001");
        String id = PREFIX + "001";

        assertEquals(id, parse(ClsDeclaration.RespRefPath).getElementsByTagName("Respondent_Id").item(0).getTextContent());
        Element record = record(id);
        // Every line of the InterviewDetails.txt asset except two names one field, so the record
        // must have exactly that many descendant elements.
        int fields = Files.readAllLines(Paths.get("src/main/assets/InterviewDetails.txt")).size() - 2;
        assertEquals(fields, record.getElementsByTagName("*").getLength());
        // Many fields are joined into one string so a single assertion compares them all, in the
        // order listed.
        assertEquals("1 " + id + " Ravi Asha D01 0 1.0", field(record, "StRec") + " " + field(record, "Respondent_Id") + " "
                + field(record, "TL_Name") + " " + field(record, "Interviewer_Name") + " " + field(record, "Device_Id") + " "
                + field(record, "Successful") + " " + field(record, "SWVersion"));
        assertTrue(field(record, "startTime1").matches("\\d{4}"));
        assertEquals("18.52 73.85 1 1", field(record, "Latitude") + " " + field(record, "Longitude") + " "
                + field(record, "isGPSEnabled") + " " + field(record, "isGPSCaptured"));
        // Expected as the device id, then 14 digits, then the respondent id.
        assertTrue(field(record, "UniqRespId").matches("D01\\d{14}" + id));
        // Registration also maps "MIDH" plus the id to the data file name, marks the file "Y" in
        // the edit log, and writes "Not Applicable" for it in the lat-long file.
        assertEquals(TODAY_FILE, parse(ClsDeclaration.EditDetailsPath).getElementsByTagName("MIDH" + id).item(0).getTextContent());
        Properties log = new Properties();
        log.load(new FileInputStream(ClsDeclaration.EditLogPath));
        assertEquals("Y", log.getProperty(TODAY_FILE));
        assertEquals("Not Applicable", parse(ClsDeclaration.latLngXMLPath).getElementsByTagName(TODAY_FILE).item(0).getTextContent());

        // On success Login finishes, starts RespondentDetails, and leaves the id and data file
        // path in the application object.
        assertTrue(login.isFinishing());
        assertEquals(RespondentDetails.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        CAPIStructure app = (CAPIStructure) login.getApplication();
        assertEquals(id, app.getRespID());
        assertEquals(DATA_DIR + TODAY_FILE, app.getXMLFileName());
    }

    @Test
    public void validationMarksTheFirstFailingFieldInOrder() throws Exception {
        Login login = launch();
        // Each case gives a serial, an interviewer name and the expected error. An empty serial
        // fails first even with a name present; a valid serial with an empty name fails on the
        // name; two or four digits fail on length.
        String[][] cases = { { "", "Asha", "Please Enter Respondent Id" }, { "01", "Asha", "Please Enter 3 digit Respondent Id" },
                { "001", "", "Please Enter Interviewer Name" }, { "0012", "Asha", "Please Enter 3 digit serial number" } };
        for (String[] c : cases) {
            type(login, R.id.editRespId1, c[0]);
            type(login, R.id.editIntName, c[1]);
            click(login, R.id.btnNext1);
            // The error is expected on the interviewer name field only when that name is empty,
            // and on the serial field otherwise.
            int marked = c[1].equals("") ? R.id.editIntName : R.id.editRespId1;
            assertEquals(c[2], ((EditText) login.findViewById(marked)).getError().toString());
        }
        assertFalse(login.isFinishing());
        // No case passes, so nothing is registered.
        assertEquals(0, parse(ClsDeclaration.RespRefPath).getElementsByTagName("Respondent_Id").getLength());
    }

    @Test
    public void existingIdLoadsTheTeamAndEditsTheRecordOnYes() throws Exception {
        // Registers 001 first so the later launches find it as an existing id.
        newInterview("001");
        String started = field(record(PREFIX + "001"), "StartTime");

        Login no = launch();
        type(no, R.id.editRespId1, "001");
        click(no, R.id.btnNext1);
        // Declining the edit leaves edit mode off and is expected to move the form on to the next
        // free serial, 002.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("002", text(no, R.id.editRespId1));
        assertFalse(ClsDeclaration.isInEditMode);

        Login yes = launch();
        type(yes, R.id.editRespId1, "001");
        // Typing an existing serial is expected to load the saved team names before Next is
        // pressed.
        assertEquals("Ravi", text(yes, R.id.editTLName));
        assertEquals("Asha", text(yes, R.id.editIntName));
        type(yes, R.id.editIntName, "Meena");
        click(yes, R.id.btnNext1);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Record already exists."));
        // Accepting edits the existing record: the interviewer name is replaced, the original
        // StartTime is kept, and the modified start times are filled.
        answer(AlertDialog.BUTTON_POSITIVE);

        Element record = record(PREFIX + "001");
        assertEquals("Meena", field(record, "Interviewer_Name"));
        assertEquals(started, field(record, "StartTime"));
        assertFalse(field(record, "ModifiedStartTime").isEmpty());
        assertTrue(field(record, "ModifiedStartTime1").matches("\\d{4}"));
        assertTrue(ClsDeclaration.isInEditMode);
        assertEquals(RespondentDetails.class.getName(), shadowOf(yes).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two records for an older data file. Each section flag of "1" lists as Successful, and "0" or
     * empty as UnSuccessful; record 002, with two sections at 1, shows two Successful and three
     * UnSuccessful.
     */
    static final String RECORDS = "<NewDataSet>"
            + "<MIDH id=\"MIDH_01D0127001\"><Device_Id>D01</Device_Id><Respondent_Id>01D0127001</Respondent_Id><Respondent_name>Asha Patil</Respondent_name>"
            + "<Mobileno>9876543210</Mobileno><SecAComplete>1</SecAComplete><SecBComplete>0</SecBComplete><SecCComplete/><SecDComplete/><SecEComplete/>"
            + "<TL_Name>Ravi</TL_Name><TL_Code>11111</TL_Code><Interviewer_Name>Meena</Interviewer_Name><Interviewer_Code>22222</Interviewer_Code></MIDH>"
            + "<MIDH id=\"MIDH_01D0127002\"><Device_Id>D01</Device_Id><Respondent_Id>01D0127002</Respondent_Id><Respondent_name>Ravi Kumar</Respondent_name>"
            + "<Mobileno>9123456780</Mobileno><SecAComplete>1</SecAComplete><SecBComplete>1</SecBComplete><SecCComplete/><SecDComplete/><SecEComplete/>"
            + "<TL_Name>Ravi</TL_Name><TL_Code>11111</TL_Code><Interviewer_Name>Meena</Interviewer_Name><Interviewer_Code>22222</Interviewer_Code></MIDH>"
            + "</NewDataSet>";

    /**
     * Returns the texts of the first grid in the table, or an empty list when the table has no
     * grid.
     */
    static List<String> tableTexts(Login login) {
        List<String> texts = new ArrayList<>();
        LinearLayout table = login.findViewById(R.id.table);
        if (table.getChildCount() == 0)
            return texts;
        GridLayout grid = (GridLayout) table.getChildAt(0);
        // Each record's cells go in before the earlier ones, so the header's cells come last.
        for (int i = 0; i < grid.getChildCount() - Login.Table_titles.length - 1; i++) {
            View cell = grid.getChildAt(i);
            // Checkbox cells are skipped, so each record contributes seven texts: its id, its name
            // and five section statuses.
            if (!(cell instanceof CheckBox))
                texts.add(((TextView) cell).getText().toString());
        }
        return texts;
    }

    /**
     * Types the text into the search box, presses search and returns the texts the table then
     * shows.
     */
    static List<String> search(Login login, String text) {
        type(login, R.id.etsearch, text);
        click(login, R.id.btnSearch);
        return tableTexts(login);
    }

    @Test
    public void editButtonListsRecordsToSearchPickAndLoad() throws Exception {
        write(DATA_DIR + "MIDH_20260101_D01_MAH.xml", RECORDS);
        write(ClsDeclaration.RespRefPath, "<NewDataSet><ReferenceTbl01D0127><Respondent_Id>01D0127001</Respondent_Id></ReferenceTbl01D0127>"
                + "<ReferenceTbl01D0127><Respondent_Id>01D0127002</Respondent_Id></ReferenceTbl01D0127></NewDataSet>");
        write(ClsDeclaration.EditDetailsPath, "<NewDataSet><MIDH01D0127001>MIDH_20260101_D01_MAH.xml</MIDH01D0127001></NewDataSet>");
        Login login = launch();
        click(login, R.id.btnEditData);

        Spinner ids = login.findViewById(R.id.spRespId);
        assertEquals(View.VISIBLE, ids.getVisibility());
        assertEquals(2, ids.getCount());
        assertEquals(View.VISIBLE, login.findViewById(R.id.frameedit).getVisibility());
        // Record 002 is listed before 001 because each record's cells are inserted ahead of the
        // earlier ones.
        assertEquals(List.of("01D0127002", "Ravi Kumar", "Successful", "Successful", "UnSuccessful", "UnSuccessful", "UnSuccessful",
                "01D0127001", "Asha Patil", "Successful", "UnSuccessful", "UnSuccessful", "UnSuccessful", "UnSuccessful"), tableTexts(login));

        // Search is expected to match names regardless of case, and also ids and mobile numbers; a
        // single hit gives its seven texts.
        assertEquals("Ravi Kumar", search(login, "ravi kumar").get(1));
        assertEquals(7, search(login, "ravi kumar").size());
        assertEquals("01D0127002", search(login, "01D0127002").get(0));
        assertEquals("Asha Patil", search(login, "9876543210").get(1));
        // No match is expected to empty the table and show a message, and a blank search to show
        // an error on the box.
        assertTrue(search(login, "Nobody").isEmpty());
        assertEquals("No Record Found", text(login, R.id.tvErrormsg));
        type(login, R.id.etsearch, " ");
        click(login, R.id.btnSearch);
        assertEquals("Please enter Respondent name or Respondent Id", ((EditText) login.findViewById(R.id.etsearch)).getError().toString());

        search(login, "Asha Patil");
        // Pressing Edit with nothing selected is expected to toast. Each row's checkbox is tagged
        // with its id and name joined by a colon, so clicking it selects that record.
        click(login, R.id.btnEdit);
        assertEquals("Please select one respondent", ShadowToast.getTextOfLatestToast());
        GridLayout grid = (GridLayout) ((LinearLayout) login.findViewById(R.id.table)).getChildAt(0);
        grid.findViewWithTag("01D0127001:Asha Patil").performClick();
        click(login, R.id.btnEdit);
        // Loading is expected to return to the main form, with the record's fields filled and the
        // id spinner on its id.
        assertEquals(View.VISIBLE, login.findViewById(R.id.relParent).getVisibility());
        assertEquals("Asha Patil", text(login, R.id.editRespname));
        assertEquals("01D0127001", ids.getSelectedItem());
        assertEquals("Meena", text(login, R.id.editIntName));

        // Pressing edit data twice and then Back returns to the main form. A back press from the
        // list also hides the edit frame and shows the id field again.
        click(login, R.id.btnEditData);
        click(login, R.id.btnEditData);
        click(login, R.id.btnBack);
        assertEquals(View.VISIBLE, login.findViewById(R.id.relParent).getVisibility());
        click(login, R.id.btnEditData);
        login.onBackPressed();
        assertEquals(View.INVISIBLE, login.findViewById(R.id.frameedit).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editRespId1).getVisibility());
    }

    @Test
    public void exitAsksAndCloses() {
        Login login = launch();
        // Exit asks for confirmation, and the positive answer finishes the activity.
        click(login, R.id.btnExitN);
        assertEquals("Are you sure you want to exit?", shadowOf(dialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }
}
