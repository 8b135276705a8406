/*
 * Keeps the app's shared settings and interview state as static fields that screens and helpers
 * read and assign directly. Every file path, and lenRespId, is computed once when the class loads,
 * so assigning a new projectName, DATAWEEK, device id or centre code later leaves them unchanged.
 * The respondent form is the table arrRespDetails: row 0 names the columns, rows with visible 0
 * start hidden, and rows sharing a whole position, like the Language radios at 10 and 10.1, write
 * the same XML tag. The static block fills the spinner lists that the form's type 6 rows look up
 * by caption.
 */
package org.pridefen.midh;

import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Settings of the device and centre, paths of the app's files, field names of the records and the
 * globals of the interview in progress.
 */
public class ClsDeclaration {
    // Device and centre settings. The centre code is the code of the centre's state in the
    // district asset, and the respondent id is DATAWEEK + device id + centre code + 3-digit serial.
    public static String projectName = "MIDH";
    /**
     * Leads every respondent id, so its length counts toward lenRespId.
     */
    public static String DATAWEEK = "01";
    /**
     * Second part of the respondent id; devId further down is a separate value, read from the
     * system at startup.
     */
    public static String gdeviceId = "D01";
    public static String gcentreCode = "27";
    /**
     * Readable name of the centre coded by gcentreCode; the tests keep data and photos under
     * folders of this name.
     */
    public static String gcentreName = "Maharashtra";
    /**
     * Worked through with the defaults and a 3-digit serial: 2 for 01, 3 for D01, 2 for 27 and 3
     * gives 10, the length of an id such as 01D0127001.
     */
    public static int lenRespId = DATAWEEK.length() + gdeviceId.length() + gcentreCode.length()
            + Login.lenRespSrNo;

    // Files of the app, in its folder on external storage.
    public static String projectDirectory = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + projectName + "/";
    /**
     * Each path below is projectDirectory plus a name; projectDirectory ends in a slash, so no
     * separator is added here.
     */
    public static String RespRefPath = projectDirectory + "RespRef.xml";
    public static String EditDetailsPath = projectDirectory + "EditDetails.xml";
    public static String EditLogPath = projectDirectory + "EditLog.ini";
    public static String latLngXMLPath = projectDirectory + "LatLng.xml";
    public static String latLnginiPath = projectDirectory + "LatLng.ini";
    /**
     * The folder paths end in a slash, so callers append a file name directly, as onStartRecording
     * does with respId + .3gp.
     */
    public static String PhotoDirectory = projectDirectory + "Photos/";
    public static String RecordingDirectory = projectDirectory + "Recordings/";
    public static String ScreenshotDirectory = projectDirectory + "Screenshots/";
    /**
     * An instance field, unlike its neighbours, so it is read through an object of this class
     * rather than the class itself.
     */
    public String profileIni = projectDirectory + "Profile.ini";
    public static String mlatitudeEnd = "LatitudeEnd";
    public static String mlongitudeEnd = "LongitudeEnd";

    // Assets.
    public static String interviewDetails = "InterviewDetails.txt";
    /**
     * Read from the assets at startup by the application class, whose Priority elements become
     * ndPriorities.
     */
    public static String alertMessages = "AlertMessages.xml";
    public static String ResImageCapiPath = "images/";

    // Field names of a record.
    public static String fieldRespid = "Respondent_Id";
    public static String fieldTL_Name = "TL_Name";
    public static String fieldTl_Code = "TL_Code";
    public static String fieldInterviewerName = "Interviewer_Name";
    public static String fieldInterviewer_Code = "Interviewer_Code";
    public static String fieldCenterCode = "CentreCode";
    public static String fieldCentreName = "CentreName";
    public static String fieldDeviceId = "Device_Id";
    public static String fieldProjName = "Project_Name";
    public static String fieldSuccess = "Successful";
    public static String fieldSuccessText = "SuccessText";
    public static String fieldEndRec = "EndRec";
    public static String fieldStartTime = "StartTime";
    public static String fieldStartDate = "StartDate";
    public static String fieldStartTime1 = "StartTime12";
    public static String fieldModifiedStarttime = "ModifiedStartTime";
    public static String fieldUniqRespId = "UniqRespId";
    public static String fieldRespName = "Respondent_name";
    /**
     * Holds the pages visited as comma-separated numbers; setSequenceStack pushes them in order,
     * blanks skipped, so the last number ends on top.
     */
    public static String fieldSequence = "PageSequence";

    // Patterns and fixed values.
    public static String timeformat = "HH:mm:ss";
    /**
     * Java date patterns: timeformat is 24-hour, time1format 12-hour with an AM/PM marker, and
     * dtImagePattern gives 14 digits with no separators.
     */
    public static String time1format = "hh:mm:ss a";
    public static String dateformat = "dd/MM/yyyy";
    public static String dtImagePattern = "yyyyMMddHHmmss";
    public static String emailTimePattern = "dd-MMM-yyyy HH:mm:ss";
    public static String swVersion = "1.0";
    public static String strUnsuccesstxt = "UnSuccessful";
    public static String FestRating = "0";
    public static String terminateMsg = "The interview is terminated. Do you want to save and close it?";
    public static boolean swipeOn = false;

    // Location of the device.
    public static double lat = 0.0, lng = 0.0;
    /**
     * Assigned by each GPSTracker constructor from whether the GPS provider is enabled.
     */
    public static boolean misGPSEnabled = false;
    public static String Dev_lastlocation = "";

    // The interview in progress.
    public static boolean isInEditMode = false;
    /**
     * These, with isInEditMode, gdoc, gdataRow and pgno, are cleared by ResetGlobalVariables
     * before another interview.
     */
    public static String RunningRespId = "", uniqRespId = "", respName = "", interviewerName = "";
    public static Document gdoc;
    /**
     * The record of the current interview; it must be set before GetRandomRecordingQuestions or
     * setSequenceStack runs, as both read it.
     */
    public static Element gdataRow;
    public static int pgno = 0;
    /**
     * Field name to recording file, replaced whole by GetRandomRecordingQuestions.
     */
    public static HashMap<String, String> hsVOQuestion = new HashMap<>();
    public static Stack<Integer> sequenceStack = new Stack<>();
    public static boolean mBlnFulRec = true, mBlnStartLastAccess = true;
    public static String isRandomRecOn = "0";
    /**
     * Upper bound on the picked questions; a record with fewer element fields gets all of them.
     */
    public static int noOfRecQuestions = 3;
    /**
     * Null until the application class parses the alert asset, and stays null if that parse fails.
     */
    public static NodeList ndPriorities;
    /**
     * Message id to text for one language, rebuilt by fillAlertmsgs from ndPriorities.
     */
    public static HashMap<String, String> hsAlertMsgs = new HashMap<>();

    // Language of the interview.
    public static String EnglishLangCode = "01";
    public static boolean gblnTranslation = false, RegionalDisplay = false;
    public static String langSel = "", langCodeSel = "", regLangCodeCol = "", regLangName = "";
    public static int regcolumnnumber = 0;

    // Live status sent to the server's Livestatus table.
    public static String livestatus = "1", isLive = "0";
    /**
     * ClsLiveStatus uses these names both as the Livestatus columns and as the child tags it reads
     * from each live-status record, binding them by position, so each entry needs a matching
     * column and tag.
     */
    public static String[] livestatusarr = { "Respondent_Id", "Respondent_name", "Device_Id",
            "CentreCode", "Interview_Date", "StartTime", "Successful", "Device_srno" };

    // Servers: photos on FTP, mail over SMTP on SSL.
    public static String FTPVOPath = "localhost", FTPVOUName = "midh", FTPVOPwd = "midh";
    /**
     * Port 465 is the SMTP port for a connection opened directly over SSL.
     */
    public static String mailhost = "localhost", portNo = "465", emailFromId = "midh@localhost";
    /**
     * devId is filled from the system's ANDROID_ID when the application starts.
     */
    public static String devId = "", DevRegLat = "", DevRegLng = "", DevRegAddress = "";

    /*
     * Respondent details form, one row a field. Columns: 0 caption, 1 type (1 label, 2 text,
     * 3 checkbox, 4 radio, 6 spinner, 7 button, 8 multi-line text, 9 photo), 2 visible, 3 position,
     * 6 "min;max", 7 input kind (1 number, 2 text, 3 email), 8 image code, 9 button action (3 Next,
     * 4 Exit), 11 tag prefix, 12 hint, 13 text size, 14 XML tag; 4, 5 and 10 are unused.
     */
    public static String[][] arrRespDetails = {
            { "Caption", "Type", "Visible", "Position", "", "", "Length", "Input", "Image", "Action", "", "Prefix", "Hint", "Size", "Tag" },
            { "#aRespondent#a Details", "1", "1", "1", "", "", "0;0", "0", "0", "0", "", "0", "", "20", "" },
            { "State", "2", "1", "2", "", "", "0;50", "2", "0", "0", "", "0", "State", "16", "State" },
            { "District Name", "2", "1", "3", "", "", "0;50", "2", "0", "0", "", "1", "District Name", "16", "District" },
            { "Others District Specify", "2", "0", "3.1", "", "", "3;50", "2", "0", "0", "", "1", "Other District", "16", "District_other" },
            { "Unit", "6", "1", "4", "", "", "0;0", "0", "0", "0", "", "0", "Unit", "16", "Unit" },
            { "Other Unit Specify", "2", "0", "4.1", "", "", "3;50", "2", "0", "0", "", "1", "Other Unit", "16", "Unit_other" },
            { "Component Name", "6", "1", "5", "", "", "0;0", "0", "0", "0", "", "0", "Component Name", "16", "Component" },
            { "Respondent Name", "2", "1", "6", "", "", "3;50", "2", "0", "0", "", "1", "Respondent Name", "16", "Respondent_name" },
            { "Mobile Number", "2", "1", "7", "", "", "10;10", "1", "0", "0", "", "0", "Mobile Number", "16", "Mobileno" },
            { "Email", "2", "1", "8", "", "", "0;50", "3", "0", "0", "", "1", "Email", "16", "Email" },
            { "Address", "8", "1", "9", "", "", "0;200", "2", "0", "0", "", "0", "Address", "16", "Address" },
            { "English", "4", "1", "10", "", "", "0;0", "0", "0", "0", "", "1", "", "16", "Language" },
            { "Hindi", "4", "1", "10.1", "", "", "0;0", "0", "0", "0", "", "1", "", "16", "Language" },
            { "Farmer", "3", "1", "11", "", "", "0;0", "0", "0", "0", "", "1", "", "16", "Category" },
            { "Entrepreneur", "3", "1", "11.1", "", "", "0;0", "0", "0", "0", "", "1", "", "16", "Category" },
            { "Unit Photo", "9", "1", "12", "", "", "0;0", "0", "0", "0", "", "1", "", "16", "UnitPhoto" },
            { "Next", "7", "1", "13", "", "", "0;0", "0", "0", "3", "", "0", "", "16", "" },
            { "Exit", "7", "1", "13.1", "", "", "0;0", "0", "0", "4", "", "0", "", "16", "" } };

    // Spinner items by caption, texts and codes at the same index; the first is the placeholder.
    public static HashMap<String, ArrayList<String>> hsSpinnerItemText = new HashMap<>();
    /**
     * Codes pair with the texts above by index, so both lists of a key must stay the same length
     * and order; the Unit codes skip from 03 to 18.
     */
    public static HashMap<String, ArrayList<String>> hsSpinnerItemCode = new HashMap<>();
    static {
        // Keys are the captions of the two type 6 rows of arrRespDetails, Unit and Component Name.
        hsSpinnerItemText.put("Unit", new ArrayList<>(Arrays.asList("Not Selected", "Nursery",
                "Cold Storage", "Pack House", "Other Unit Specify")));
        hsSpinnerItemCode.put("Unit", new ArrayList<>(Arrays.asList("0", "01", "02", "03", "18")));
        hsSpinnerItemText.put("Component Name", new ArrayList<>(Arrays.asList("Not Selected",
                "Area Expansion", "Protected Cultivation", "Post Harvest Management")));
        hsSpinnerItemCode.put("Component Name", new ArrayList<>(Arrays.asList("0", "01", "02", "03")));
    }
}
