/*
 * Copies each record of projectName_LiveStatus.xml in the app's folder into the server's
 * Livestatus table, deleting the rows with that respondent id before inserting, so a rerun leaves
 * one row per respondent. Columns and read tags both come from livestatusarr. A failed connection
 * returns quietly; any other error, such as a missing file or tag, is printed and stops the loop,
 * leaving the rows written so far.
 */
package org.pridefen.midh;

import android.text.TextUtils;

import java.io.File;
import java.sql.PreparedStatement;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sends the live-status file to the server's Livestatus table.
 */
public class ClsLiveStatus {

    /**
     * One row per respondent of the live-status file, replacing that respondent's earlier row.
     */
    public void showDataFiles() {
        try {
            NodeList records = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(ClsDeclaration.projectDirectory + ClsDeclaration.projectName
                            + "_LiveStatus.xml"))
                    .getElementsByTagName(ClsDeclaration.projectName);
            ClsSQLConnection conn = new ClsSQLConnection();
            if (!conn.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName,
                    ClsSQLConnection.Uname, ClsSQLConnection.Pwd))
                return;
            // Builds one ? per column, e.g. eight names give eight markers, so the insert has one
            // parameter per column.
            String[] columns = ClsDeclaration.livestatusarr;
            String[] marks = new String[columns.length];
            Arrays.fill(marks, "?");
            PreparedStatement delete = conn.con.prepareStatement(
                    "DELETE FROM Livestatus WHERE " + ClsDeclaration.fieldRespid + " = ?");
            PreparedStatement insert = conn.con.prepareStatement("INSERT INTO Livestatus ("
                    + TextUtils.join(",", columns) + ") VALUES (" + TextUtils.join(",", marks) + ")");
            for (int r = 0; r < records.getLength(); r++) {
                Element record = (Element) records.item(r);
                delete.setString(1, ClsFunction.childText(record, ClsDeclaration.fieldRespid));
                delete.executeUpdate();
                // JDBC parameters count from 1, hence c + 1.
                for (int c = 0; c < columns.length; c++)
                    insert.setString(c + 1, ClsFunction.childText(record, columns[c]));
                insert.executeUpdate();
            }
            conn.con.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
