/*
 * Runs the screen where an interviewer starts or reopens a survey interview. It proposes the next
 * respondent id and collects team leader and interviewer details. On Next it either creates an
 * empty record in the day's data XML file or, after confirmation, reopens the existing record, and
 * then opens RespondentDetails. Three XML files work together: a reference file lists the ids
 * issued under a prefix made of ClsDeclaration.DATAWEEK, the device id and the centre code; an
 * edit-details index maps each project-prefixed id to the data file holding it; and each data file
 * holds one element per respondent, found by an id attribute. A second panel, reached through the
 * edit toggle, lists records from every data file in a grid with search and single-row selection,
 * and feeds the chosen id back to the login panel. The loaded document, record, file name and id
 * go to the application object, and other values are shared through ClsDeclaration statics.
 */
package org.pridefen.midh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Most state lives in fields because onCreate, the Next button, the grid listeners and the dialog
 * handlers run at different times and pass results to each other through them, for example
 * docEditRecord, which is loaded by a lookup and later written by the edit confirmation.
 */
public class Login extends Activity {

    /**
     * Seven data-column titles; the grid adds a leading checkbox column, so the header and each
     * row both have eight cells, indexed 0 to 7, with row cells drawn from the eight-name field
     * list in showEditRecordTable.
     */
    static final String[] Table_titles = { "Respondent_Id", "Respondent Name", "Section A",
            "Section B", "Section C", "Section D", "Section E" };
    HorizontalScrollView hsv;
    Button btnBack;
    ImageButton btnExit, btnNext, btnRecord, btnSwipeExit;

	ClsFunction clsFn;
	/**
	 * DTXMLFile is the data file the next save writes to: today's file, set by checkForDatabase,
	 * or the file named in the edit-details index, set by checkRecordExist. dataTableName is
	 * today's file name, assigned only in onCreate. currentRespId is the full id read in
	 * onNextClick and reused by the edit confirmation handler.
	 */
	String centercode, deviceId, DTXMLFile = "", dataFld, dataTableName, centerName,
			currentRespId = "", selectionMsg="";
    String checked_device = "";
    /**
     * Number of leading characters of the centre name used in the data file name; a centre name
     * shorter than this makes substring throw in onCreate.
     */
    int centerLen = 3;

	/**
	 * Field-name and value pairs built by AssignArray and passed with the record element to
	 * clsFn.saveExistingData: 30 rows for a new record, 9 for an edited one.
	 */
	String[][] arrFieldsValues;
	TextView tvRespConst;
    EditText  etRespname, etSearch;
    TextView tvtitleText, tvRespname, tvError;
    /**
     * Set from the checked grid row when the edit-record button is pressed; being public and
     * static, it outlives this activity instance.
     */
    public static String editrespid="";
    GridLayout gridlayout;
    CheckBox chkRespondent;
    int gridlayout_bgColor;
	EditText editResp, editTLCode, editTLName, editIntCode, editIntName;
    ImageButton btnEdit;
	LinearLayout.LayoutParams lp,lp1;
	Spinner spRec;
	ImageView imgIntvrDp;
	/**
	 * spnitemCnt is the number of ids loaded into the spinner, which is also the position of the
	 * hint item appended after them; onNextClick treats that position as no choice. respLen is the
	 * serial length at which the text watcher looks up an existing record.
	 */
	int spnitemCnt = 0, respLen = 3;
	/**
	 * Picks data files whose lower-cased name ends in xml; used by showEditRecordTable.
	 */
	FilenameFilter XMLFilter;
	ArrayAdapter<String> adapter;
    private LinearLayout table;
    int devheight;
    RelativeLayout relLogin, fleditrec;
    Button btnSearch, btnEditRec;
    /**
     * Filter kinds passed to showEditRecordTable as recType: 1 matches a file-name suffix, 2 the
     * respondent name, 3 a mobile number or respondent id; any other value, such as the 0 used by
     * the edit toggle, shows every record.
     */
    final static int irespid=1, irespname=2, irespmobno=3;

	/**
	 * docRespRecord is the parsed reference file, loaded by generateNewRespondentId and read when
	 * the edit toggle fills the spinner. docEditRecord is the data file holding an existing
	 * record, loaded by getTLandIntDetails and written by the edit confirmation handler, so a
	 * lookup for the same id has to run before Yes is pressed.
	 */
	Document  docRespRecord = null, docEditRecord = null;
    String RespId, recordExist = "Record already exists. \n Do you want to edit?";
    /**
     * Parsed edit-details index, reloaded by getTLandIntDetails and checkRecordExist;
     * updateEditDetails appends to whichever copy was parsed last, so checkRecordExist parses it
     * first.
     */
    static Document docEditDetails;
	String fieldStRec = "StRec";
	String fieldInterviewdate = "Interview_Date";
	String fieldLngitute = "Longitude";
	String fieldLat = "Latitude";
	String fieldModifiedLat = "Modified_Latitude";
	String fieldModifiedLngitute = "Modified_Longitude";
	/**
	 * blnEdit picks the branch of AssignArray and is set by the confirmation dialog buttons.
	 * blnNewxml is true only when writeNewXML had to create today's data file, which makes
	 * checkRecordExist add a distance entry through writeLatLngXml.
	 */
	boolean blnEdit, blnNewxml = false;

    GPSTracker gps;
    List<String> selectedRespondents;

    /**
     * RespConst is the fixed id prefix shown in tvRespConst and RespsrNo the zero-padded serial
     * shown in editResp; together they form the proposed id. Both are set by getNEWRespId, and
     * RespsrNo is put back into editResp when a dialog is dismissed. EditedFile_Datatablename is
     * the data file name of an existing record, logged after an edit.
     */
    String RespsrNo, RespConst, mDevMobNo = "", mIMEINo = "", EditedFile_Datatablename;
    /**
     * Shortest serial checkValidation accepts before it checks the full id length.
     */
    final static int lenRespSrNo = 3;
    int gwidth, gheight, textview_bgColor, textview_bgtblheader;

	/**
	 * Finds views, reads colours, builds today's data file name and wires every listener before
	 * onLoadofLogin proposes an id. Listeners that use relLogin, fleditrec, btnEdit or spRec are
	 * attached before those fields are assigned, which works because they only run after onCreate
	 * returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newlogin);

        table = (LinearLayout) findViewById(R.id.table);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnEditRec = (Button) findViewById(R.id.btnEdit);

        etSearch = (EditText) findViewById(R.id.etsearch);
        etRespname = (EditText) findViewById(R.id.editRespname);
        tvRespname = (TextView) findViewById(R.id.tvRespondentname);
        tvError = (TextView) findViewById(R.id.tvErrormsg);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                metrics);
        devheight = metrics.heightPixels;

        textview_bgtblheader = getResources().getColor(R.color.titletextbackheader);
        textview_bgColor = getResources().getColor(R.color.titletextback);
        gridlayout_bgColor = getResources().getColor(R.color.btnSynchColor);

        hsv = (HorizontalScrollView) findViewById(R.id.tblhorizontalScrl);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1 = new LinearLayout.LayoutParams(0,
                0);

        lp.setMargins(10, 10, 0, 0);


        // One grid is built here and reused: createtblheader clears it before each listing and
        // showEditRecordTable adds it back into table.
        gridlayout = new GridLayout(this);
        gridlayout.setBackgroundColor(gridlayout_bgColor);
        XMLFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // accept file names ending in "xml"
                return name.toLowerCase().endsWith("xml");
            }
        };

        // A search starting with a digit is matched against mobile number and respondent id
        // (recType 3) whatever its length; anything else is matched by name (recType 2). For
        // example "98765" and a ten-digit number both go to recType 3, while "abc" goes to recType
        // 2.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String strsearch = etSearch.getText().toString();
                // Only the emptiness test trims; the untrimmed text is searched, so " abc" starts
                // with a space and goes to the name search as " abc".
                if (!strsearch.trim().equals("")) {
                    char first = strsearch.charAt(0);
                    boolean isDigit = (first >= '0' && first <= '9');
                    if (isDigit & strsearch.length() < 10) {
                        createtblheader(Table_titles);
                        showEditRecordTable(strsearch, irespmobno);

                    } else if (strsearch.length() == 10 & isDigit) {
                        createtblheader(Table_titles);
                        showEditRecordTable(strsearch, irespmobno);

                    } else {
                        createtblheader(Table_titles);
                        showEditRecordTable(strsearch, irespname);

                    }
                } else {
                    etSearch.requestFocus();
                    etSearch.setError("Please enter Respondent name or Respondent Id");
                }
            }
        });


        // Returns from the record list to the login panel and puts the edit toggle back into its
        // fresh-record state, so the next Next click reads the typed serial rather than the
        // spinner.
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    relLogin.setVisibility(View.VISIBLE);
                    fleditrec.setVisibility(View.INVISIBLE);
                btnEdit.setBackground(getResources().getDrawable(R.drawable.edit_rec));
                spRec.setVisibility(View.INVISIBLE);
                editResp.setVisibility(View.VISIBLE);
                tvRespConst.setVisibility(View.VISIBLE);
                }
            });

        btnEditRec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // selectedRespondents is filled by CheckedChangeListener, which keeps at most one
                // entry, each in the form "id:name".
                if (selectedRespondents.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please select one respondent", Toast.LENGTH_SHORT).show();
                } else if (selectedRespondents.size() > 1) {
                    Toast.makeText(getApplicationContext(), "Please select only one respondent", Toast.LENGTH_SHORT).show();
                } else {

                    // A tag such as "1234567001:Name" gives the id "1234567001" and the name
                    // "Name"; indexOf finds the first colon, so a colon inside the name stays in
                    // the name.
                    editrespid = selectedRespondents.get(0).substring(0, selectedRespondents.get(0).indexOf(":"));
                    String editrespname = selectedRespondents.get(0).substring(selectedRespondents.get(0).indexOf(":") + 1);
                    relLogin.setVisibility(View.VISIBLE);
                    fleditrec.setVisibility(View.INVISIBLE);
                    tvRespname.setVisibility(View.VISIBLE);
                    etRespname.setVisibility(View.VISIBLE);
                    etRespname.setText(editrespname);
                    // Loads the stored team leader and interviewer values and also loads
                    // docEditRecord, which the Yes handler of showAlertDialog later writes to.
                    getTLandIntDetails(editrespid);
                    // adapter comes from the edit toggle. getPosition returns the first equal
                    // item, so an id already listed is selected at its existing position and a new
                    // one one past the hint; either way the selection is not at spnitemCnt, so
                    // while the spinner is showing, onNextClick accepts it and reads the id from
                    // it.
                    adapter.add(editrespid);
                    spRec.setAdapter(adapter);
                    spRec.setSelection(adapter.getPosition(editrespid));
                }

            }
        });

        fleditrec = (RelativeLayout) findViewById(R.id.frameedit);
        relLogin = (RelativeLayout) findViewById(R.id.relParent);

        // A fresh question map and sequence stack are installed and
        // ClsFunction.ResetGlobalVariables runs before the centre and device values are read from
        // ClsDeclaration.
        ClsDeclaration.hsVOQuestion = new HashMap<>();
        ClsDeclaration.sequenceStack = new Stack<>();
        ClsFunction.ResetGlobalVariables();
        centercode = ClsDeclaration.gcentreCode;
        deviceId = ClsDeclaration.gdeviceId;
        centerName = ClsDeclaration.gcentreName;
        // Data files live in projectDirectory/Data/<centre name>; showEditRecordTable builds the
        // same path itself.
        dataFld = ClsDeclaration.projectDirectory+"/Data/" + ClsDeclaration.gcentreName;

        Date dt = Calendar.getInstance().getTime();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        String strtoday = sdf1.format(dt);
        String centername = centerName.substring(0, centerLen).toUpperCase();
        // Today's data file name is <projectName>_<yyyyMMdd>_<deviceId>_<first three letters of
        // the centre name, upper-cased>.xml; a centre called Northfield contributes NOR. Every new
        // record created on the same day goes into this one file.
        dataTableName = ClsDeclaration.projectName + "_" + strtoday + "_" + deviceId + "_"+ centername + ".xml";
        clsFn = new ClsFunction();

        // Any exception while wiring these views is printed and the rest of this block is skipped,
        // leaving the views after it unset.
        try {
            btnNext = (ImageButton) this.findViewById(R.id.btnNext1);
            // With swipe navigation on, next and exit get no click listeners here.
            if (!ClsDeclaration.swipeOn) {
                btnNext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onNextClick();
                    }
                });
            }
            btnExit = (ImageButton) this.findViewById(R.id.btnExitN);
            if (!ClsDeclaration.swipeOn) {
                btnExit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onExitClick();
                    }
                });
            }

            FormActivity fa = new FormActivity();
            fa.sendCaptureScreenshot(Login.this, false, "Login");

            editResp = (EditText) this.findViewById(R.id.editRespId1);
            editTLName = (EditText) this.findViewById(R.id.editTLName);
            editTLCode = (EditText) this.findViewById(R.id.editTLCode);
            // Codes are limited to five characters; setFilters replaces any filters set in the
            // layout.
            editTLCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
            editIntName = (EditText) this.findViewById(R.id.editIntName);
            editIntCode = (EditText) this.findViewById(R.id.editIntCode);
            editIntCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
            tvRespConst = (TextView) this.findViewById(R.id.tvRespConst);
            editIntCode.setHint("ENTER (5 digit) INTERVIEWER CODE");
            editTLCode.setHint("ENTER (5 digit) TEAM LEADER CODE");
            editIntCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
            editTLCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
            imgIntvrDp = (ImageView) this.findViewById(R.id.imgdp);

            // Profile values come from the ini file only when it exists; otherwise the four fields
            // keep what the layout holds. A profile picture that is missing or cannot be decoded
            // ends in an exception caught below, after the text fields are already filled.
            try {
                ClsDeclaration mClsDeclaration = new ClsDeclaration();
                File file2 = new File(mClsDeclaration.profileIni);
                if (file2.exists()){
                    String tlname = clsFn.ReadFromIni("TLname",mClsDeclaration.profileIni);
                    editTLName.setText(tlname);
                    String tlcode = clsFn.ReadFromIni("TLcode",mClsDeclaration.profileIni);
                    editTLCode.setText(tlcode);
                    String intname = clsFn.ReadFromIni("INname",mClsDeclaration.profileIni);
                    editIntName.setText(intname);
                    String intcode = clsFn.ReadFromIni("INcode",mClsDeclaration.profileIni);
                    editIntCode.setText(intcode);

                    File imgFile = new File(ClsDeclaration.projectDirectory, ClsDeclaration.gdeviceId+"_Profile.jpg");
                    Bitmap original= BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    int dstWidth = 250;
                    int dstHeight = 250;
                    // Scaling to 250 by 250 ignores the source aspect ratio, and filter false
                    // means no smoothing while resizing.
                    Bitmap scaledbmp =  Bitmap.createScaledBitmap(original,dstWidth,dstHeight,false);
                    Bitmap circleBitmap =
                            Bitmap.createBitmap(scaledbmp.getWidth(), scaledbmp.getHeight(), Bitmap.Config.ARGB_8888);

                    BitmapShader shader = new BitmapShader(scaledbmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setShader(shader);
                    paint.setAntiAlias(true);

                    // draw the profile picture as a circle
                    Canvas c = new Canvas(circleBitmap);
                    // The centre is the middle and the radius half the width, so the circle
                    // touches all four edges; the CLAMP shader paints the scaled picture inside
                    // it, and the corners of the new ARGB_8888 bitmap stay transparent.
                    c.drawCircle(scaledbmp.getWidth()/2, scaledbmp.getHeight()/2,
                            scaledbmp.getWidth()/2, paint);
                    imgIntvrDp.setImageBitmap(circleBitmap);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Once the serial reaches respLen characters, prefix plus serial is looked up, so
            // typing the serial of an existing record fills in its team leader and interviewer
            // details. With respLen 3, typing "0" and "04" does nothing and "042" looks up the
            // prefix followed by 042.
            editResp.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == respLen) {
                        getTLandIntDetails(tvRespConst.getText().toString()+s);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looked up before onLoadofLogin and the listeners below; onLoadofLogin also needs
        // editResp and tvRespConst from the try block above.
        btnEdit = (ImageButton) this.findViewById(R.id.btnEditData);
        spRec = (Spinner) this.findViewById(R.id.spRespId);
        spRec.setVisibility(View.INVISIBLE);

        onLoadofLogin();
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The background doubles as the toggle state: edit_rec means the fresh-record mode
                // is showing and this click switches to edit mode; any other background switches
                // back. Equal constant states mean both drawables come from the same resource.
                if (btnEdit.getBackground().getConstantState() == getResources().getDrawable(R.drawable.edit_rec).getConstantState()) {

                    // Edit mode empties the team leader and interviewer fields and disables the
                    // spinner, so the id has to come from the grid's edit-record button, which
                    // selects it in code.
                    spnitemCnt = 0;
                    btnEdit.setBackground(getResources().getDrawable(R.drawable.fresh_rec));
                    spRec.setVisibility(View.VISIBLE);
                    spRec.setEnabled(false);
                    editResp.setVisibility(View.INVISIBLE);
                    tvRespConst.setVisibility(View.INVISIBLE);
                    editIntName.setText("");
                    editTLName.setText("");
                    editTLCode.setText("");
                    editIntCode.setText("");

                    // The same prefix getNEWRespId and UpdateRespRef use, so only ids issued under
                    // this prefix are listed.
                    String selRespConst = ClsDeclaration.DATAWEEK+deviceId+centercode;
                    NodeList nLstRespRecords = docRespRecord.getElementsByTagName("ReferenceTbl"+selRespConst);

                    // the last item is a hint and is hidden from the count
                    adapter = new ArrayAdapter<String>(Login.this, android.R.layout.simple_dropdown_item_1line) {
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            // getCount hides the last item, so position getCount() is the hint;
                            // when the closed spinner shows it, the text is cleared and the item
                            // appears as a greyed hint.
                            if (position == getCount()) {
                                ((TextView) view.findViewById(android.R.id.text1)).setText("");
                                ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                            }
                            return view;
                        }

                        @Override
                        public int getCount() {
                            return super.getCount() - 1;
                        }
                    };

                    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

                    String editRespIdVal = "";
                    // Each reference entry's first child is taken as its id; UpdateRespRef appends
                    // Respondent_Id first in every entry. spnitemCnt ends equal to the number of
                    // ids, which is the hint's position.
                    for (int iCnt = 0; iCnt < nLstRespRecords.getLength(); iCnt++) {
                        spnitemCnt++;
                        editRespIdVal = nLstRespRecords.item(iCnt).getChildNodes().item(0).getTextContent();
                        adapter.add(editRespIdVal);

                    }
                    adapter.add("Respondent Id");
                    spRec.setAdapter(adapter);
                    // Selecting position getCount() shows the hidden hint, so the spinner starts
                    // with no id chosen.
                    spRec.setSelection(adapter.getCount());
                    relLogin.setVisibility(View.INVISIBLE);
                    fleditrec.setVisibility(View.VISIBLE);
                    createtblheader(Table_titles);
                    // recType 0 skips every filter, so the grid lists all records from all data
                    // files.
                    showEditRecordTable("", 0);

                } else {
                    btnEdit.setBackground(getResources().getDrawable(R.drawable.edit_rec));
                    spRec.setVisibility(View.INVISIBLE);
                    editResp.setVisibility(View.VISIBLE);
                    tvRespConst.setVisibility(View.VISIBLE);
                }

            }
        });

        // Any selection, including the initial one, looks up the chosen id; the hint text contains
        // a space and no XML element name can, so selecting the hint finds nothing and leaves the
        // fields as they are.
        spRec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String respid = spRec.getSelectedItem().toString();
                getTLandIntDetails(respid);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }
    /**
     * Uses the edit-details index to find which data file holds the respondent, then fills the
     * four team leader and interviewer fields from that record. Nothing happens when the index
     * file is missing or has no entry for the id. A missing data file, record or field raises an
     * exception that is printed, and fields set before that point keep their new values.
     */
    private void getTLandIntDetails(String sResp) {
        try {
            File fl = new File(ClsDeclaration.EditDetailsPath);
            if (fl.exists()) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                docEditDetails = dBuilder.parse(new File(ClsDeclaration.EditDetailsPath));

                // Index entries are named projectName followed by the full id, with the data file
                // name as their text, as written by updateEditDetails.
                NodeList nodeEditDetails = docEditDetails.getElementsByTagName(ClsDeclaration.projectName + sResp);

                String strFile;
                if (nodeEditDetails.getLength() > 0) {
                    strFile = nodeEditDetails.item(0).getTextContent();

                    strFile = dataFld + "/" + strFile;

                    DocumentBuilderFactory dbFactoryDT = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilderDT = dbFactoryDT.newDocumentBuilder();
                    // Kept in docEditRecord so that confirming an edit saves into this same
                    // document.
                    docEditRecord = dBuilderDT.parse(new File(strFile));

                    // Records carry the id projectName_respId, set by createXMLFromInteviewDetails
                    // when the record was created.
                    Element newDoc = docEditRecord.getElementById(ClsDeclaration.projectName + "_" + sResp);


                    NodeList nodeIDs = newDoc.getElementsByTagName(ClsDeclaration.fieldTL_Name);
                    // Only the first matching element is read; item(0) on an empty list gives null
                    // and the call throws.
                    editTLName.setText(nodeIDs.item(0).getTextContent());

                    nodeIDs = newDoc.getElementsByTagName(ClsDeclaration.fieldTl_Code);
                    editTLCode.setText(nodeIDs.item(0).getTextContent());

                    nodeIDs = newDoc.getElementsByTagName(ClsDeclaration.fieldInterviewerName);
                    editIntName.setText(nodeIDs.item(0).getTextContent());

                    nodeIDs = newDoc.getElementsByTagName(ClsDeclaration.fieldInterviewer_Code);
                    editIntCode.setText(nodeIDs.item(0).getTextContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void onLoadofLogin() {
		getRespondentId();
	}

	/**
	 * Creates the edit-details index if absent before anything parses it, clears the edit flag,
	 * then picks the full id: prefix plus typed serial when the prefix is showing, otherwise the
	 * spinner's item.
	 */
	private void onNextClick() {
        createEditDetails(ClsDeclaration.EditDetailsPath);
		ClsDeclaration.isInEditMode = false;

        if(tvRespConst.getVisibility() == View.VISIBLE){
            currentRespId = tvRespConst.getText().toString()+editResp.getText().toString();
        }else{
            currentRespId = spRec.getSelectedItem().toString();
        }

        if(spRec.getVisibility() == View.VISIBLE) {
            // Position spnitemCnt is the hint, so no real id has been chosen and the save stops
            // with a message.
            if (spRec.getSelectedItemPosition() == spnitemCnt) {
                String strSel = "Select Respondent Id to Proceed";
                showAllowEditdialog(strSel);
            } else {
                RespId = currentRespId;
                checkRecordExist(RespId);
            }
        }
        else{
            RespId = currentRespId;
            checkRecordExist(RespId);
        }
	}

	/**
	 * Asks before closing the screen; No dismisses the dialog with no other effect.
	 */
	private void onExitClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Login.this);
		builder.setTitle(ClsDeclaration.projectName);
		builder.setMessage("Are you sure you want to exit?");
		builder.setIcon(R.drawable.question);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface builder, int which) {
						finish();
					}
				});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	/**
	 * Proposes the next id and shows it split: the fixed prefix in tvRespConst and the editable
	 * serial in editResp.
	 */
	private String getRespondentId() {
		String respId = generateNewRespondentId(ClsDeclaration.RespRefPath);
		editResp.setText(RespsrNo);
		tvRespConst.setText(RespConst);
		return respId;
	}

	/**
	 * Creates the reference file with an empty NewDataSet root when absent, so a first run parses
	 * an empty list and gets serial 1. The parsed document is kept in docRespRecord for the edit
	 * toggle. On failure null is returned and RespConst and RespsrNo keep their earlier values,
	 * null on first use.
	 */
	private String generateNewRespondentId(String strRespId) {
		String newRespId = null;
		try {
			File xmlFile = new File(strRespId);
			XmlSerializer nodeXML = Xml.newSerializer();

			if (!xmlFile.exists()) {
				FileOutputStream fout = new FileOutputStream(strRespId);
				nodeXML.setOutput(fout, "UTF-8");
				nodeXML.startDocument(null, true);
				nodeXML.setFeature(
						"http://xmlpull.org/v1/doc/features.html#indent-output",
						true);
				nodeXML.startTag(null, "NewDataSet");
				nodeXML.endTag(null, "NewDataSet");
				nodeXML.endDocument();
				nodeXML.flush();
				fout.close();
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			docRespRecord = db.parse(new File(strRespId));

			newRespId = getNEWRespId(docRespRecord, ClsDeclaration.lenRespId,
					centercode, deviceId);
			RespId = newRespId;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newRespId;
	}

	// builds the next respondent id: prefix (week + device + centre) followed by a zero-padded serial number
	private String getNEWRespId(Document XmlContentFile, int lenRespId,
			String selectedcentre, String deviceid) {
		String newRespId = null;
		try {

			newRespId = ClsDeclaration.DATAWEEK + deviceid
					+ selectedcentre;
			NodeList nodeRespID = XmlContentFile
					.getElementsByTagName("ReferenceTbl" + newRespId);

			RespConst = newRespId;
			// Serial width is lenRespId minus the prefix length. With lenRespId 10 and a
			// 7-character prefix the pattern is "%03d": no entries give "001"; a last entry ending
			// in 042 gives serial 42, then 43, formatted "043". The last entry in document order
			// is used, which is the one UpdateRespRef appended most recently, not necessarily the
			// highest.
			String strPattern = "%0" + (lenRespId - newRespId.length()) + "d";
			String pwId = "";
			if (nodeRespID.getLength() == 0) {
				pwId = String.format(strPattern, 1);
				newRespId = newRespId + pwId;
                RespsrNo = pwId;
			} else {
				newRespId = nodeRespID.item(nodeRespID.getLength() - 1)
						.getChildNodes().item(0).getTextContent();
				pwId = pwId + newRespId;
				String sub = pwId.substring(RespConst.length(), lenRespId);
				RespsrNo = sub;
				// A serial past the width keeps all its digits: 999 plus one formats as "1000",
				// one character longer than the width. Any failure is printed and whatever
				// newRespId held at that moment is returned.
				int respidval = Integer.parseInt(sub);
				respidval = respidval + 1;
				pwId = String.format(strPattern, respidval);
                RespsrNo = pwId;
				newRespId = RespConst + pwId;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newRespId;
	}

	/**
	 * Records the id shown on screen, not the one proposed, as a new reference entry with its
	 * centre code and device id, then rewrites the whole file. Because getNEWRespId counts on from
	 * the last entry, typing serial 005 after 042 makes 006 the next proposal.
	 */
	private String UpdateRespRef(String strRespId) {
		String newRespId = null;
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(strRespId));

			newRespId = tvRespConst.getText().toString()+editResp.getText().toString();

			Element respElm = doc.getDocumentElement();

			Element respTblEntry = doc.createElement("ReferenceTbl"
					+ ClsDeclaration.DATAWEEK + deviceId + centercode);

			Element fldRespId = doc.createElement("Respondent_Id");
			fldRespId.setTextContent(newRespId);
			respTblEntry.appendChild(fldRespId);

			Element fldRespCentcode = doc.createElement("CentreCode");
			fldRespCentcode.setTextContent(centercode);
			respTblEntry.appendChild(fldRespCentcode);

			Element fldRespintCode = doc.createElement("Device_Id");
			fldRespintCode.setTextContent(deviceId);
			respTblEntry.appendChild(fldRespintCode);

			respElm.appendChild(respTblEntry);

			DOMSource domSource = new DOMSource(doc);

			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();

			StreamResult streamResult = new StreamResult(new File(strRespId));
			transformer.transform(domSource, streamResult);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newRespId;
	}

	/**
	 * Takes a location into ClsDeclaration.lat and lng first, then builds the pairs for
	 * saveExistingData. A new record gets the full set of start values; an edited record gets only
	 * the modified start time, modified location and the current team leader and interviewer
	 * fields, so its original start values stay.
	 */
	private void AssignArray() {
		// Reset before getLatLong; unless something during that call sets it again, isGPSEnabled
		// is written as 0.
		ClsDeclaration.misGPSEnabled = false;
        getLatLong();
		if (!blnEdit) {

			// Every row 0 to 29 is filled below, so a new field needs both a bigger size and a new
			// row.
			arrFieldsValues = new String[30][2];

			arrFieldsValues[0][0] = fieldStRec;
			arrFieldsValues[0][1] = "1";

			arrFieldsValues[1][0] = ClsDeclaration.fieldRespid;
            // RespId was set by onNextClick before checkRecordExist ran.
            arrFieldsValues[1][1] = RespId;

			arrFieldsValues[2][0] = ClsDeclaration.fieldTL_Name;
			arrFieldsValues[2][1] = editTLName.getText().toString();

			arrFieldsValues[3][0] = ClsDeclaration.fieldTl_Code;
			arrFieldsValues[3][1] = editTLCode.getText().toString();

			arrFieldsValues[4][0] = ClsDeclaration.fieldInterviewerName;
			arrFieldsValues[4][1] = editIntName.getText().toString();

			arrFieldsValues[5][0] = ClsDeclaration.fieldInterviewer_Code;
			arrFieldsValues[5][1] = editIntCode.getText().toString();

			arrFieldsValues[6][0] = ClsDeclaration.fieldCenterCode;
			arrFieldsValues[6][1] = centercode;

			arrFieldsValues[7][0] = ClsDeclaration.fieldCentreName;
			arrFieldsValues[7][1] = centerName;

			arrFieldsValues[8][0] = ClsDeclaration.fieldDeviceId;
			arrFieldsValues[8][1] = deviceId;

			Date dt = Calendar.getInstance().getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
			arrFieldsValues[9][0] = fieldInterviewdate;
			arrFieldsValues[9][1] = sdf.format(dt);

			arrFieldsValues[10][0] = ClsDeclaration.fieldProjName;
			arrFieldsValues[10][1] = ClsDeclaration.projectName;

			arrFieldsValues[11][0] = ClsDeclaration.fieldSuccess;
			arrFieldsValues[11][1] = "0";

            arrFieldsValues[12][0] = ClsDeclaration.fieldSuccessText;
            arrFieldsValues[12][1] = ClsDeclaration.strUnsuccesstxt;

            arrFieldsValues[13][0] = ClsDeclaration.fieldEndRec;
            arrFieldsValues[13][1] = "1";

            SimpleDateFormat sdft = new SimpleDateFormat(ClsDeclaration.timeformat);
            arrFieldsValues[14][0] = ClsDeclaration.fieldStartTime;
            arrFieldsValues[14][1] = sdft.format(dt);

            arrFieldsValues[15][0] = fieldLat;
            // Coordinates are written as Java double text, 0.0 when no fix was taken.
            arrFieldsValues[15][1] = ClsDeclaration.lat+"";

			arrFieldsValues[16][0] = fieldLngitute;
			arrFieldsValues[16][1] = ClsDeclaration.lng+"";

			arrFieldsValues[17][0] = "CompName";
			arrFieldsValues[17][1] = Build.DEVICE;

            arrFieldsValues[18][0] = ClsDeclaration.fieldUniqRespId;
            // Device id + timestamp + respondent id; 14:05:09 contributes "140509".
            arrFieldsValues[18][1] = ClsDeclaration.gdeviceId + GenerateUniqueNumber()
                    + RespId;

            arrFieldsValues[19][0] = "SWVersion";
            arrFieldsValues[19][1] = ClsDeclaration.swVersion;

            arrFieldsValues[20][0] = "startTime1";
            // HHmm from the same moment; 14:05 gives "1405".
            String strSTHrs = String.format("%02d", dt.getHours());
            String strSTMin = String.format("%02d", dt.getMinutes());
            arrFieldsValues[20][1] = strSTHrs+strSTMin;

            arrFieldsValues[21][0] = "InterviewMY";
            // Day then month, both two digits; getMonth counts from 0, hence the +1, so day 7 of
            // the third month gives "0703".
            String strITD = String.format("%02d", dt.getDate());
            String strITM = String.format("%02d", dt.getMonth() + 1);
            arrFieldsValues[21][1] = strITD+strITM;

            arrFieldsValues[22][0] = "isGPSEnabled";
            if (ClsDeclaration.misGPSEnabled) {
                arrFieldsValues[22][1] = "1";
            } else {
                arrFieldsValues[22][1] = "0";
            }

            arrFieldsValues[23][0] = "isSIMPresent";
            // getSimDetails also fills mIMEINo and mDevMobNo, so it runs before rows 24 and 25
            // read them.
            if (getSimDetails()) {
                arrFieldsValues[23][1] = "1";
            } else {
                arrFieldsValues[23][1] = "0";
            }
            arrFieldsValues[24][0] = "IMEINo";
            arrFieldsValues[24][1] = mIMEINo;
            arrFieldsValues[25][0] = "DevMobNo";
            arrFieldsValues[25][1] = mDevMobNo;

            arrFieldsValues[26][0] = "isGPSCaptured";
            arrFieldsValues[26][1] = "0";
            // A coordinate of exactly 0.0 counts as not captured; both must be non-zero for the
            // flag to be 1.
            boolean blnLat=false, blnLng = false;
            if(ClsDeclaration.lat != 0.0){
                blnLat = true;
            }
            if(ClsDeclaration.lng != 0.0) {
                blnLng = true;
            }
            if(blnLat & blnLng){
                arrFieldsValues[26][1] = "1";
            }

            arrFieldsValues[27][0] = "FestThemeRate";
            arrFieldsValues[27][1] = ClsDeclaration.FestRating;

            SimpleDateFormat sdfd = new SimpleDateFormat(ClsDeclaration.dateformat);
            arrFieldsValues[28][0] = ClsDeclaration.fieldStartDate;
            arrFieldsValues[28][1] = sdfd.format(dt);

            SimpleDateFormat sdft1= new SimpleDateFormat(ClsDeclaration.time1format);
            arrFieldsValues[29][0] = ClsDeclaration.fieldStartTime1;
            arrFieldsValues[29][1] = sdft1.format(dt);

		} else {
			// Nine rows, all filled below.
			arrFieldsValues = new String[9][2];

			Date dt = Calendar.getInstance().getTime();
            SimpleDateFormat sdft = new SimpleDateFormat(ClsDeclaration.timeformat);

            arrFieldsValues[0][0] = ClsDeclaration.fieldModifiedStarttime;
            arrFieldsValues[0][1] = sdft.format(dt);

			arrFieldsValues[1][0] = ClsDeclaration.fieldTL_Name;
			arrFieldsValues[1][1] = editTLName.getText().toString();

			arrFieldsValues[2][0] = ClsDeclaration.fieldTl_Code;
			arrFieldsValues[2][1] = editTLCode.getText().toString();

			arrFieldsValues[3][0] = ClsDeclaration.fieldInterviewerName;
			arrFieldsValues[3][1] = editIntName.getText().toString();

			arrFieldsValues[4][0] = ClsDeclaration.fieldInterviewer_Code;
			arrFieldsValues[4][1] = editIntCode.getText().toString();

            arrFieldsValues[5][0] = fieldModifiedLat;
            arrFieldsValues[5][1] = ClsDeclaration.lat+"";

            arrFieldsValues[6][0] = fieldModifiedLngitute;
            arrFieldsValues[6][1] = ClsDeclaration.lng+"";

            arrFieldsValues[7][0] = "ModifiedStartTime1";
            // Zero-padded HHmm, as startTime1: 9:05 gives "0905".
            arrFieldsValues[7][1] = String.format("%02d", dt.getHours()) + String.format("%02d", dt.getMinutes());

            arrFieldsValues[8][0] = "isGPSCaptured_Modified";
            arrFieldsValues[8][1] = "0";
            // Same rule as isGPSCaptured: both coordinates non-zero.
            if(ClsDeclaration.lat != 0.0 & ClsDeclaration.lng != 0.0){
                arrFieldsValues[8][1] = "1";
            }
		}
	}

    /**
     * yyyyMMddHHmmss from the current time, for example "20240307140509" at 14:05:09.
     */
    private String GenerateUniqueNumber(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dt = Calendar.getInstance().getTime();
        return sdf.format(dt);
    }

	/**
	 * Returns true when the input is not acceptable, which callers treat as stop saving;
	 * selectionMsg and the field's error show why. Checks stop at the first failure, in this
	 * order: empty serial, serial under lenRespSrNo characters, empty interviewer name, then the
	 * full id length. Team leader fields and the two codes are not checked.
	 */
	private boolean checkValidation() {

		// Alert User to enter mandatory fields
		editResp.setError(null);
		editTLName.setError(null);
		editIntName.setError(null);
        editTLCode.setError(null);
        editIntCode.setError(null);
		String strResp = editResp.getText().toString();
		String strIntName = editIntName.getText().toString();

		if (strResp.trim().equals("")) {
			selectionMsg = "Please Enter Respondent Id";
			editResp.requestFocus();
			editResp.setError(selectionMsg);
			return true;
		}else if (editResp.getText().toString().trim().length() < lenRespSrNo) {
            selectionMsg = "Please Enter "+lenRespSrNo+" digit Respondent Id";
            editResp.requestFocus();
            editResp.setError(selectionMsg);
            return true;
        }
        else if (strIntName.trim().equals("")) {
            selectionMsg = "Please Enter Interviewer Name";
            editIntName.requestFocus();
            editIntName.setError(selectionMsg);
            return true;
        }

        // Only while the prefix is showing must prefix plus serial have lenRespId characters: with
        // a 7-character prefix and lenRespId 10, serial "0042" gives 11 and the message asks for a
        // 3 digit serial number.
        if(tvRespConst.getVisibility() == View.VISIBLE){
            if (tvRespConst.getText().toString().length() + editResp.getText().toString().length() != ClsDeclaration.lenRespId) {
                selectionMsg = "Please Enter " + (ClsDeclaration.lenRespId - tvRespConst.getText().toString().length()) + " digit serial number";
                editResp.requestFocus();
                editResp.setError(selectionMsg);
                return true;
            }
        }
        return false;
	}

	/**
	 * Makes sure the centre's data folder exists, points DTXMLFile at today's file and adds an
	 * empty record for the new id to it.
	 */
	private void checkForDatabase() {
		File dbDir = new File(dataFld);
		String strFile = dataTableName;
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
		DTXMLFile = dataFld + "/" + strFile;
        String newRespId = tvRespConst.getText().toString()+editResp.getText().toString();
		writeNewXML(ClsDeclaration.interviewDetails, DTXMLFile, newRespId);
	}

	/**
	 * Creates the data file with an empty NewDataSet root when absent, recording that in
	 * blnNewxml, then parses it, appends the record and hands the parsed document to the
	 * application object as the data set. checkRecordExist later fills and writes that same
	 * document.
	 */
	private void writeNewXML(String strTableName, String strXMLFileName, String strFid) {
		blnNewxml =false;
		try {
			File fxml = new File(strXMLFileName);
			if (!fxml.exists()) {
				fxml.createNewFile();
				FileOutputStream fout = new FileOutputStream(fxml);
				XmlSerializer nodeXML = Xml.newSerializer();
				nodeXML.setOutput(fout, "UTF-8");
				nodeXML.startDocument(null, true);
				nodeXML.setFeature(
						"http://xmlpull.org/v1/doc/features.html#indent-output",
						true);
				nodeXML.startTag(null, "NewDataSet");
				nodeXML.endTag(null, "NewDataSet");
				nodeXML.endDocument();
				nodeXML.flush();
				fout.close();
				blnNewxml = true;

			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The file is parsed fresh each time, so records from earlier saves today are kept and
			// the new one goes after them.
			Document doc = db.parse(new File(strXMLFileName));

			createXMLFromInteviewDetails(doc, strXMLFileName);
		((CAPIStructure) this.getApplication()).setDataSet(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// adds an empty record for the current respondent, one child per field listed in the interview details asset
	private void createXMLFromInteviewDetails(Document doc, String xmlFileName) {
		// Field names come from the tab-separated interviewDetails asset: its first two lines are
		// skipped and the second column of each later line becomes an empty child element, in file
		// order. A line whose second column is TL_Name adds an empty TL_Name element. The finished
		// record becomes the application's data row and the whole document is written back to the
		// file.
		String strTagName = "";
		InputStream inputStream;
		int cnt = 0;
		try {
			inputStream = getAssets().open(ClsDeclaration.interviewDetails);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			Element newDocRoot = doc.getDocumentElement();
			Element newDoc = doc.createElement(ClsDeclaration.projectName);
			newDoc.setAttribute("id",ClsDeclaration.projectName + "_" + RespId);

			String strLine = reader.readLine();
			while (strLine != null) {
				if (cnt > 1) {
					String[] columns = strLine.split("\t");
					// A line with no tab has one column, so columns[1] throws; the record is then
					// never appended, and the catch logs the last tag name created before the
					// failure.
					Element newField = doc.createElement(columns[1]);
					strTagName = columns[1];
					newDoc.appendChild(newField);}
				strLine = reader.readLine();
				cnt++;
			}
			reader.close();
			// The record joins the document only after every field is added, so a failure leaves
			// the file unchanged by this call.
			newDocRoot.appendChild(newDoc);
			((CAPIStructure) this.getApplication()).setDataRow(newDoc);

			DOMSource domSource = new DOMSource(doc);
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			StreamResult streamResult = new StreamResult(new File(xmlFileName));
			transformer.transform(domSource, streamResult);

		} catch (Exception e) {
			Log.e("taggg", strTagName);
			e.printStackTrace();
		}
	}

    /**
     * Builds and shows an alert with selectionMsg and an OK button.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        builder.setMessage(selectionMsg);
        builder.setTitle(ClsDeclaration.projectName);
        builder.setIcon(R.drawable.critical);
        builder.setPositiveButton(R.string.strOk, null);
        builder.show();
        return null;
    }

	/**
	 * Adds an index entry named projectName plus RespId whose text is today's data file name, so
	 * getTLandIntDetails and checkRecordExist can later find the record. It appends to
	 * docEditDetails as last parsed, which checkRecordExist does just before calling this, and
	 * rewrites the whole index file.
	 */
	private void updateEditDetails() {
		try {
			Element respTblEntry = null;
			Element newDocRoot = docEditDetails.getDocumentElement();

			respTblEntry = docEditDetails.createElement(ClsDeclaration.projectName + RespId);
			respTblEntry.setTextContent(dataTableName);

			newDocRoot.appendChild(respTblEntry);

			DOMSource domSource = new DOMSource(docEditDetails);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			StreamResult streamResult = new StreamResult(new File(
					ClsDeclaration.EditDetailsPath));
			transformer.transform(domSource, streamResult);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes an index holding only an empty NewDataSet root when none exists, so later parses of
	 * ClsDeclaration.EditDetailsPath succeed.
	 */
	private void createEditDetails(String EditDetailsPath){
		File file = new File(ClsDeclaration.EditDetailsPath);
		try {
			if (!file.exists()) {
				file.createNewFile();
				FileOutputStream fout = new FileOutputStream(file);
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(fout, "UTF-8");
				serializer.startDocument(null, true);
				serializer.setFeature(
						"http://xmlpull.org/v1/doc/features.html#indent-output",
						true);
				serializer.startTag(null, "NewDataSet");
				serializer.endTag(null, "NewDataSet");
				serializer.endDocument();
				serializer.flush();
				fout.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides between a new and an existing record by looking the id up in the edit-details index.
	 * For a new id it validates, records the id in the reference file, creates the empty record in
	 * today's file and indexes it, then saves the start values and opens RespondentDetails. For an
	 * indexed id it validates and asks for confirmation, and the dialog's Yes handler performs
	 * that save.
	 */
	private boolean checkRecordExist(String strRespId) {
        boolean blnstopsave = false;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            docEditDetails = dBuilder.parse(new File(ClsDeclaration.EditDetailsPath));


            NodeList nodeEditDetails = docEditDetails.getElementsByTagName(ClsDeclaration.projectName + strRespId);
            if (nodeEditDetails.getLength() > 0) {
                if (AllowEdit()){
                    // The existing record's file comes from the index entry's text, which may name
                    // an earlier day's file rather than today's.
                    DTXMLFile = dataFld + "/" + nodeEditDetails.item(0).getTextContent();
                    EditedFile_Datatablename = nodeEditDetails.item(0).getTextContent();

                    blnstopsave = checkValidation();
                    if (!blnstopsave) {
                        // AlertDialog.show does not wait for an answer, so showAlertDialog returns
                        // blnEdit as it stood before the dialog, false unless an earlier Yes set
                        // it; with false, blnstopsave is true and the save below is skipped,
                        // leaving it to the Yes handler.
                        blnstopsave = !showAlertDialog(recordExist, R.drawable.question, "Yes", "No");
                    }
                }
                else {
                    String strSel = "Cannot edit record";
                    blnstopsave = true;
                    showAllowEditdialog(strSel);

                }
            }
            else{
                blnstopsave = checkValidation();
                if (!blnstopsave) {
                    UpdateRespRef(ClsDeclaration.RespRefPath);
                    checkForDatabase();
                    updateEditDetails();
                }
            }
            // The data row and data set read here are the ones writeNewXML and
            // createXMLFromInteviewDetails stored in the application object.
            if (!blnstopsave) {
                AssignArray();
                Element newDoc = ((CAPIStructure)this.getApplication()).getDataRow();
                Document DT = ((CAPIStructure)this.getApplication()).getDataset();
                clsFn.saveExistingData(arrFieldsValues, newDoc);
                clsFn.writeDataToXML(DT, DTXMLFile);
                ((CAPIStructure) this.getApplication()).setXMLFileName(DTXMLFile);
                ((CAPIStructure) this.getApplication()).setRespID(strRespId);
                // RunningRespId gets only the serial typed in editResp, without the prefix.
                ClsDeclaration.RunningRespId = editResp.getText().toString();
                // finish only marks the activity to close; the log update and the start of
                // RespondentDetails below still run.
                finish();
                clsFn.updateDataFileEditLogDetails(new String[]{ dataTableName }, "Y");
                Intent inP = new Intent(this, RespondentDetails.class);
                startActivity(inP);
            }
            // blnNewxml is true only when writeNewXML created today's data file during this
            // activity, so the distance entry is written once per new data file.
            if (blnNewxml) {
                writeLatLngXml();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

	}

	/**
	 * Informational alert; pressing OK puts the proposed serial back into editResp and moves the
	 * cursor to its end.
	 */
	private void showAllowEditdialog(String msg) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setIcon(R.drawable.info);
		alertDialogBuilder.setTitle(ClsDeclaration.projectName);
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						editResp.setText(RespsrNo);
                        editResp.setSelection(RespsrNo.length());
					}
				});


		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Keeps a single checked row. With nothing selected, a check adds the row's tag. With one
	 * selected, checking a second box unchecks it at once; that re-enters this listener with
	 * isChecked false and removes nothing, since that tag was never added. Unchecking the selected
	 * box removes its tag. The edit-record button shows only while a row is selected.
	 */
	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton chkbox, boolean isChecked) {
            String tag = chkbox.getTag().toString();

            // only one respondent may be selected at a time
            if (selectedRespondents.isEmpty()) {
               if (isChecked) {
                   selectedRespondents.add(tag);
               } else {
                   selectedRespondents.remove(tag);
               }
            } else {
                if (!isChecked) {
                    selectedRespondents.remove(tag);
                } else {
                    // findViewWithTag returns the first view whose tag is equal, so when two rows
                    // share an id and name the first of them is the one unchecked.
                    CheckBox chk = (CheckBox)gridlayout.findViewWithTag(tag);
                    chk.setChecked(false);
                }
            }
            if (selectedRespondents.isEmpty()) {
                btnEditRec.setVisibility(View.INVISIBLE);
            } else {
                btnEditRec.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean AllowEdit(){
        return true;
    }

    /**
     * Confirmation dialog whose buttons are added only for non-empty labels. The return value is
     * read before the user answers, and the work happens in the handlers.
     */
    private boolean showAlertDialog(String message, int icon, String strOk, String strCancel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setIcon(icon);
        alertDialogBuilder.setTitle(ClsDeclaration.projectName);

        if (!strOk.equals("")) {
            alertDialogBuilder.setPositiveButton(strOk,new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // Yes saves into the existing record: it finds it in docEditRecord, which
                    // getTLandIntDetails loaded for this id, stores the edit-time values, writes
                    // the file at DTXMLFile and hands document, file, id and record to the
                    // application before opening RespondentDetails. An exception anywhere is
                    // printed and the screen stays open.
                    blnEdit = true;
                    try{
                        Element newDoc = null;
                        newDoc = docEditRecord.getElementById(ClsDeclaration.projectName + "_" + currentRespId);
                        AssignArray();
                        clsFn.saveExistingData(arrFieldsValues, newDoc);

                        clsFn.writeDataToXML(docEditRecord, DTXMLFile);

                        //savingValues
                        ((CAPIStructure)getApplication()).setDataSet(docEditRecord);
                        ((CAPIStructure)getApplication()).setXMLFileName(DTXMLFile);
                        ((CAPIStructure)getApplication()).setRespID(currentRespId);
                        ((CAPIStructure)getApplication()).setDataRow(newDoc);
                        ClsDeclaration.isInEditMode = blnEdit;
                        finish();
                        // Strips the prefix by its displayed length to leave the serial, matching
                        // what the new-record path stores.
                        ClsDeclaration.RunningRespId = currentRespId.substring(tvRespConst.getText().length());
                        clsFn.updateDataFileEditLogDetails(new String[]{ EditedFile_Datatablename }, "Y");
                        Intent inP = new Intent(getApplicationContext(), RespondentDetails.class);
                        startActivity(inP);

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        if (!strCancel.equals("")) {

            alertDialogBuilder.setNegativeButton(strCancel,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // No clears the edit flag and puts the proposed serial back, so the
                            // next Next click aims at a new id.
                            blnEdit = false;
                            editResp.setText(RespsrNo);
                            editResp.setSelection(RespsrNo.length());
                            ClsDeclaration.isInEditMode = blnEdit;

                        }
                    });
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return blnEdit;
    }

    /**
     * Replaces ClsDeclaration.lat and lng with the tracker's values only when it reports that a
     * location is available; otherwise the previous values stay. The address lookup runs only for
     * a non-zero pair.
     */
    private void getLatLong(){
            gps = new GPSTracker(Login.this);
            if (gps.canGetLocation()) {
                ClsDeclaration.lat=0.0;
                ClsDeclaration.lng=0.0;
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                ClsDeclaration.lat = latitude;
                ClsDeclaration.lng = longitude;
                if (ClsDeclaration.lat != 0.0 & ClsDeclaration.lng != 0.0) {
                    ClsDeclaration.Dev_lastlocation = gps.getCompleteAddressString(ClsDeclaration.lat, ClsDeclaration.lng);
                }
            }
    }

    /**
     * Returns whether the telephony manager reports any SIM state other than absent, so an unknown
     * or locked state counts as present. Also stores the device id and line number, as empty
     * strings when null.
     */
    private boolean getSimDetails(){
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = TelephonyManager.SIM_STATE_ABSENT;

        mIMEINo = telephonyManager.getDeviceId();
        if(mIMEINo == null)
            mIMEINo = "";

        mDevMobNo = telephonyManager.getLine1Number();
        if(mDevMobNo == null)
            mDevMobNo = "";

        simState = telephonyManager.getSimState();

        if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }else{
            return true;
        }
     }
    /**
     * Appends one entry to the lat/lng file, named after today's data file and holding the
     * distance from the stored end position to the current fix. When no distance can be worked
     * out, the text is "Not Applicable" if this call had to create the file and "Not Capture" if
     * it already existed.
     */
    private void writeLatLngXml() {
        try {
            File file = new File(ClsDeclaration.latLngXMLPath);
            XmlSerializer serializer = Xml.newSerializer();
            String status;
            if (!file.exists()){
                status = "Not Applicable";
                FileOutputStream fout = new FileOutputStream(ClsDeclaration.latLngXMLPath);
                serializer.setOutput(fout, "UTF-8");
                serializer.startDocument(null, true);
                serializer.setFeature(
                        "http://xmlpull.org/v1/doc/features.html#indent-output",
                        true);
                serializer.startTag(null, "NewDataSet");
                serializer.endTag(null, "NewDataSet");
                serializer.endDocument();
                serializer.flush();
                fout.close();
            }
            else{
                status = "Not Capture";
            }

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document docLatLng = dBuilder.parse(new File(ClsDeclaration.latLngXMLPath));

                String distance = calculateDistance();
                // calculateDistance returns an empty string unless all four coordinates are
                // non-zero.
                if(distance.equals("")){
                    distance = status;
                }

                Element latLngTblEntry = null;
                Element newDocRoot = docLatLng.getDocumentElement();
                // The element name is the full data file name, .xml ending included, as
                // dataTableName holds it.
                latLngTblEntry = docLatLng.createElement(dataTableName);
                latLngTblEntry.setTextContent(distance);
                newDocRoot.appendChild(latLngTblEntry);

                DOMSource domSource = new DOMSource(docLatLng);
                Transformer transformer = TransformerFactory.newInstance()
                        .newTransformer();
                StreamResult streamResult = new StreamResult(new File(
                        ClsDeclaration.latLngXMLPath));

                transformer.transform(domSource, streamResult);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored end coordinates from the lat/lng ini; null or empty values become 0.0, and
     * any 0.0 among the four coordinates gives an empty result. Otherwise the result is
     * clsFn.distance's value followed by " KM". A stored value that is not a number makes
     * parseDouble throw, which writeLatLngXml catches, so no entry is written.
     */
    private String calculateDistance(){
        String mlatStart = clsFn.ReadFromIni(ClsDeclaration.mlatitudeEnd, ClsDeclaration.latLnginiPath);
        String mlngStart = clsFn.ReadFromIni(ClsDeclaration.mlongitudeEnd, ClsDeclaration.latLnginiPath);
        String distance= "";
        if(mlatStart==null) mlatStart ="";
        if(mlngStart==null) mlngStart ="";
        if(mlatStart.equals("")) mlatStart ="0.0";
        if(mlngStart.equals("")) mlngStart ="0.0";
        double lat1 = Double.parseDouble(mlatStart);
        double lng1 = Double.parseDouble(mlngStart);

        if(lat1 != 0.0 & lng1 != 0.0 & ClsDeclaration.lat != 0.0 & ClsDeclaration.lng != 0.0){
            distance = clsFn.distance(lat1,lng1,ClsDeclaration.lat,ClsDeclaration.lng)+" KM";
        }

        return distance;
    }

    /**
     * Lists records from every XML file in the centre's data folder as grid rows under the header,
     * one row per child of each root. An empty sVal shows everything; otherwise recType picks the
     * filter. The grid goes into table only when at least one cell beyond the header was added,
     * otherwise "No Record Found" is shown; a missing data folder changes neither.
     */
    private void showEditRecordTable(String sVal, int recType) {
        int rowno = 0;
        Document docRecord;
        String dataFld = ClsDeclaration.projectDirectory+"/Data/"+ ClsDeclaration.gcentreName;
        File dirFiles = new File(dataFld);
        if(dirFiles.exists()) {
            File[] files = dirFiles.listFiles(XMLFilter);
            for (File f: files) {
                String recordname = f.getName();
                // recType 1 compares against the file-name part between the last "_" and the last
                // ".", which in names built by onCreate is the centre letters, such as NOR in
                // ..._NOR.xml.
                if((!sVal.equals("") & recType ==1) && !recordname.substring(recordname.lastIndexOf("_")+1,recordname.lastIndexOf(".")).startsWith(sVal)){
                    continue;
                }
                // a failure in one file skips the rest of that file only
                try {
                    DocumentBuilderFactory dbFactoryDT = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilderDT = dbFactoryDT.newDocumentBuilder();
                    docRecord = dBuilderDT.parse(f);
                    Element rootDoc = docRecord.getDocumentElement();
                    int tNodes = rootDoc.getChildNodes().getLength();
                    for (int k = 0; k < tNodes; k++) {
                        // Row 0 is the header, so records start at row 1; records skipped by a
                        // filter still advance rowno.
                        rowno++;
                        // Every root child must be an element: casting a text node throws and the
                        // rest of that file is skipped.
                        Element newTable = (Element) rootDoc.getChildNodes().item(k);
                        // recType 3 keeps a record whose Mobileno or Respondent_Id equals sVal
                        // exactly; a record without a Mobileno element throws and ends that file.
                        if((!sVal.equals("") & recType==3) && (!(newTable.getElementsByTagName("Mobileno").item(0).getTextContent().equals(sVal)) & !(newTable.getElementsByTagName("Respondent_Id").item(0).getTextContent().equals(sVal)))){
                            continue;
                        }

                        String col_name[] = new String[]{"Device_Id","Respondent_Id","Respondent_name","SecAComplete","SecBComplete","SecCComplete","SecDComplete","SecEComplete"};
                        // col runs 0 to 7: column 0 is the checkbox, 1 and 2 show Respondent_Id
                        // and Respondent_name, and 3 to 7 show the five section flags. Each cell's
                        // place comes from gp's row and column specs; the index given to addView
                        // only orders children.
                        for (int col = 0; col <= Table_titles.length; col++) {
                            String cellcontent;
                            GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
                            gp.columnSpec = GridLayout.spec(col);
                            gp.rowSpec = GridLayout.spec(rowno);
                            // recType 2 needs Respondent_name equal to sVal ignoring case; the
                            // test runs at column 0, and break leaves before any cell of a
                            // rejected record is added.
                            if(recType ==2 & !sVal.equals("")){
                                if(!(newTable.getElementsByTagName("Respondent_name").item(0).getTextContent().equalsIgnoreCase(sVal))) {
                                    break;
                                }
                            }
                            // Read for every column; at column 0 it reads Device_Id, so a record
                            // without that element throws even though the checkbox uses other
                            // fields.
                            cellcontent = newTable.getElementsByTagName(col_name[col]).item(0).getTextContent();

                            if(col<3 & col !=0) {
                                tvtitleText = new TextView(this);
                                tvtitleText.setText(cellcontent);
                                tvtitleText.setTextColor(Color.BLACK);
                                // Within this branch col is 1 or 2, so every cell here is 230
                                // wide, matching the header.
                                if (col < 3 | col == Table_titles.length)
                                    tvtitleText.setWidth(230);
                                else tvtitleText.setWidth(130);
                                tvtitleText.setTextSize(17);
                                tvtitleText.setBackgroundColor(textview_bgColor);
                                tvtitleText.setPadding(3, 5, 0, 10);
                                gp.setMargins(3, 2, 0, 2);
                                gp.setGravity(Gravity.CENTER);
                                tvtitleText.setLayoutParams(gp);


                                gridlayout.addView(tvtitleText, col);
                            }else{
                                if(col>2 & col<= Table_titles.length) {
                                    cellcontent = newTable.getElementsByTagName(col_name[col]).item(0).getTextContent();

                                    tvtitleText = new TextView(this);

                                    // A section flag of exactly "1" reads Successful; anything
                                    // else, empty included, reads UnSuccessful.
                                    cellcontent = cellcontent.equals("1")?"Successful":"UnSuccessful";
                                    tvtitleText.setText(cellcontent);
                                    tvtitleText.setTextColor(Color.BLACK);
                                    tvtitleText.setWidth(130);
                                    tvtitleText.setTextSize(17);
                                    tvtitleText.setBackgroundColor(textview_bgColor);
                                    tvtitleText.setPadding(3, 5, 0, 10);
                                    gp.setMargins(3, 2, 0, 2);
                                    gp.setGravity(Gravity.CENTER);
                                    tvtitleText.setLayoutParams(gp);
                                    gridlayout.addView(tvtitleText, col);
                                }else {
                                    // checkbox tagged with "respondent id:respondent name"
                                    cellcontent = newTable.getElementsByTagName(col_name[col+1]).item(0).getTextContent() + ":" + newTable.getElementsByTagName(col_name[col + 2]).item(0).getTextContent();
                                    chkRespondent = new CheckBox(this);
                                    chkRespondent.setBackgroundResource(R.drawable.customchk);
                                    chkRespondent.setLayoutParams(gp);
                                    CheckedChangeListener ccl = new CheckedChangeListener();
                                    chkRespondent.setOnCheckedChangeListener(ccl);
                                    // The tag is how CheckedChangeListener and the edit-record
                                    // button identify the row.
                                    chkRespondent.setTag(cellcontent);
                                    gridlayout.addView(chkRespondent, col);
                                }

                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The header alone adds Table_titles.length + 1 = 8 children, so more than 8 means at
            // least one record cell was added.
            if(gridlayout.getChildCount() > (Table_titles.length + 1)){
                table.addView(gridlayout);
                tvError.setText("");
            }else{
                tvError.setText("No Record Found");
            }
        }
    }


    /**
     * Starts a fresh listing: empties grid and table, drops any selection, clears the search
     * error, then adds eight header cells in row 0. Column 0 is an invisible 35-wide placeholder
     * over the checkboxes; columns 1 and 2 are 230 wide and the rest 130, the same widths
     * showEditRecordTable gives data cells.
     */
    private void createtblheader(String[] col_name) {
        gridlayout.removeAllViews();
        table.removeAllViews();
        selectedRespondents = new ArrayList<String>();
        int column = 0;
        etSearch.setError(null);

        int no_titles = col_name.length + 1;
        for (int i = 0; i < no_titles; i++) {
            tvtitleText = new TextView(Login.this);
            if (i == 0) {
                tvtitleText.setText("chk");
                tvtitleText.setVisibility(View.INVISIBLE);
                tvtitleText.setWidth(35);
                tvtitleText.setHeight(30);
                tvtitleText.setBackgroundColor(textview_bgtblheader);
            }
            else {
                if (i < 3) {

                    tvtitleText.setText(col_name[i - 1]);
                    tvtitleText.setWidth(230);
                }
                else {
                    tvtitleText.setText(col_name[i - 1]);
                    tvtitleText.setWidth(130);
                }
            }
            tvtitleText.setTextSize(20);
            tvtitleText.setPadding(3, 0, 0, 0);
            tvtitleText.setBackgroundColor(textview_bgtblheader);
            tvtitleText.setTextColor(getResources().getColor(R.color.white));
            gridlayout.addView(tvtitleText, i);

            GridLayout.LayoutParams gp = new GridLayout.LayoutParams();

            gp.setMargins(3, 2, 0, 1);
            gp.setGravity(Gravity.CENTER);
            gp.columnSpec = GridLayout.spec(column);
            gp.rowSpec = GridLayout.spec(0);
            tvtitleText.setLayoutParams(gp);
           column = column + 1;
        }
    }

    /**
     * Back only returns from the record list to the login panel, resetting the edit toggle as
     * btnBack does; the superclass method is never called, so Back does not close this screen and
     * leaving goes through the exit button.
     */
    @Override
    public void onBackPressed(){
        if (relLogin.getVisibility() == View.INVISIBLE) {
            relLogin.setVisibility(View.VISIBLE);
            fleditrec.setVisibility(View.INVISIBLE);

            btnEdit.setBackground(getResources().getDrawable(R.drawable.edit_rec));
            spRec.setVisibility(View.INVISIBLE);
            editResp.setVisibility(View.VISIBLE);
            tvRespConst.setVisibility(View.VISIBLE);
        }

    }
}
