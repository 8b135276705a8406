/*
 * Base of the Robolectric tests. Before each test it grants the listed permissions and deletes and
 * recreates the app folder, so files from one test never reach the next. The UI helpers act and
 * then run the main looper's pending work, so an assertion right after sees the result. database
 * connects to a MariaDB server on the machine and runs the project's schema script.
 */
package org.pridefen.midh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;

/**
 * Each test starts from an empty app folder, with the permissions the manifest asks for granted
 * as at install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * projectDirectory already ends in a slash, so the joined path holds //, which java.io.File
     * reduces to one separator.
     */
    static final String DATA_DIR = ClsDeclaration.projectDirectory + "/Data/Maharashtra/";

    @Before
    public void emptyAppFolder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        delete(new File(ClsDeclaration.projectDirectory));
        new File(ClsDeclaration.projectDirectory).mkdirs();
    }

    static void delete(File file) {
        // Children go first because File.delete removes only empty folders; listFiles gives null
        // for a plain file or missing path, ending the recursion.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    static void write(String path, String text) throws Exception {
        // Creates missing parent folders, as Files.writeString does not.
        new File(path).getParentFile().mkdirs();
        Files.writeString(new File(path).toPath(), text);
    }

    static Document parse(String path) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog. */
    static void answer(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** A connection to the machine's MariaDB with the app's schema created. */
    static Connection database() throws Exception {
        Class.forName("org.mariadb.jdbc.Driver");
        Connection db = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "root", "");
        // Splits the script on semicolons and skips chunks that are empty or hold only --
        // comments, such as the text after the last statement.
        for (String sql : Files.readString(Paths.get("src/main/sql/schema.sql")).split(";"))
            if (!sql.replaceAll("--.*", "").isBlank())
                db.createStatement().execute(sql);
        return db;
    }
}
