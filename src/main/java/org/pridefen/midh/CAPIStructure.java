package org.pridefen.midh;

import android.app.Application;
import android.os.StrictMode;
import android.provider.Settings;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The application: makes the app's folder, loads the settings the screens share, and holds the
 * interview's data set, record, data file and respondent id between the screens.
 */
public class CAPIStructure extends Application {
	private Document dataSet;
	private Element dataRow;
	private String xmlFileName, respID;

	@Override
	public void onCreate() {
		super.onCreate();
		// The screens call the database server from the UI thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		new File(ClsDeclaration.projectDirectory).mkdirs();
		ClsMIDH.DistrictListPath = "District.xml";
		ClsDeclaration.devId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		try {
			ClsDeclaration.ndPriorities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(getAssets().open(ClsDeclaration.alertMessages))
					.getElementsByTagName("Priority");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDataSet(Document doc) {
		dataSet = doc;
	}

	public Document getDataset() {
		return dataSet;
	}

	public void setDataRow(Element row) {
		dataRow = row;
	}

	public Element getDataRow() {
		return dataRow;
	}

	public void setXMLFileName(String fileName) {
		xmlFileName = fileName;
	}

	public String getXMLFileName() {
		return xmlFileName;
	}

	public void setRespID(String id) {
		respID = id;
	}

	public String getRespID() {
		return respID;
	}
}
