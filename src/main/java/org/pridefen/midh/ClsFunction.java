package org.pridefen.midh;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shared helpers of the screens: ini files, records and data files, recording, and the alert
 * messages of the chosen language.
 */
public class ClsFunction {
    static MediaRecorder mRecorder;

    /**
     * Value of a "key=value" line of an ini file; "" when the file or the key is missing.
     */
    public String ReadFromIni(String key, String path) {
        Properties ini = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            ini.load(in);
        } catch (IOException e) {
            return "";
        }
        return ini.getProperty(key, "");
    }

    /**
     * Great-circle distance in kilometres.
     */
    public double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Writes each [field name, value] pair into that field of the record, adding a field the
     * record lacks.
     */
    public void saveExistingData(String[][] arrFieldsValues, Element dataRow) {
        for (String[] pair : arrFieldsValues) {
            Node field = dataRow.getElementsByTagName(pair[0]).item(0);
            if (field == null)
                field = dataRow.appendChild(dataRow.getOwnerDocument().createElement(pair[0]));
            field.setTextContent(pair[1]);
        }
    }

    public void writeDataToXML(Document doc, String path) {
        try {
            TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(doc), new StreamResult(new File(path)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the flag against each data file in the edit log, so the data files changed since
     * the last upload are known.
     */
    public void updateDataFileEditLogDetails(String[] dataFiles, String flag) {
        Properties log = new Properties();
        File file = new File(ClsDeclaration.EditLogPath);
        try {
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    log.load(in);
                }
            }
            for (String dataFile : dataFiles)
                log.setProperty(dataFile, flag);
            try (FileOutputStream out = new FileOutputStream(file)) {
                log.store(out, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears what the previous interview left in the globals.
     */
    public static void ResetGlobalVariables() {
        ClsDeclaration.isInEditMode = false;
        ClsDeclaration.gdoc = null;
        ClsDeclaration.gdataRow = null;
        ClsDeclaration.pgno = 0;
        ClsDeclaration.RunningRespId = "";
        ClsDeclaration.uniqRespId = "";
        ClsDeclaration.respName = "";
        ClsDeclaration.interviewerName = "";
    }

    /**
     * Records the interview's audio into the recordings folder, named by respondent id.
     */
    public static void onStartRecording(String respId) {
        try {
            new File(ClsDeclaration.RecordingDirectory).mkdirs();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(ClsDeclaration.RecordingDirectory + respId + ".3gp");
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder = null;
        }
    }

    public static void StopRecording() {
        if (mRecorder == null)
            return;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * Picks at random noOfRecQuestions fields of the record whose answers get recorded, each
     * mapped to the recording file named after the data file.
     */
    public static void GetRandomRecordingQuestions(String dataFile) {
        List<String> questions = new ArrayList<>();
        NodeList fields = ClsDeclaration.gdataRow.getChildNodes();
        for (int i = 0; i < fields.getLength(); i++) {
            if (fields.item(i) instanceof Element)
                questions.add(fields.item(i).getNodeName());
        }
        Collections.shuffle(questions);
        String recFile = ClsDeclaration.RecordingDirectory
                + new File(dataFile).getName().replace(".xml", ".3gp");
        ClsDeclaration.hsVOQuestion = new HashMap<>();
        for (String question : questions.subList(0, Math.min(ClsDeclaration.noOfRecQuestions, questions.size())))
            ClsDeclaration.hsVOQuestion.put(question, recFile);
    }

    /**
     * Rebuilds the page stack from the comma-separated page sequence saved in the record, so the
     * questionnaire resumes at the last page.
     */
    public void setSequenceStack() {
        ClsDeclaration.sequenceStack = new Stack<>();
        String sequence = ClsDeclaration.gdataRow.getElementsByTagName(ClsDeclaration.fieldSequence)
                .item(0).getTextContent();
        for (String page : sequence.split(",")) {
            if (!page.trim().equals(""))
                ClsDeclaration.sequenceStack.push(Integer.parseInt(page.trim()));
        }
    }

    /**
     * Writes the respondent's status into its text file in the app's folder.
     */
    public static void createTextFile(String respId, String status) {
        try (FileWriter writer = new FileWriter(ClsDeclaration.projectDirectory + respId + ".txt")) {
            writer.write(status);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the messages of the given language, by message id.
     */
    public void fillAlertmsgs(NodeList ndPriorities, String languageCode) {
        ClsDeclaration.hsAlertMsgs = new HashMap<>();
        for (int i = 0; i < ndPriorities.getLength(); i++) {
            Element row = (Element) ndPriorities.item(i);
            if (childText(row, "LangCode").equals(languageCode))
                ClsDeclaration.hsAlertMsgs.put(childText(row, "MsgId"), childText(row, "Message"));
        }
    }

    static String childText(Element row, String tag) {
        return row.getElementsByTagName(tag).item(0).getTextContent();
    }

    public boolean hasInternetConnection(Context context) {
        NetworkInfo network = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
