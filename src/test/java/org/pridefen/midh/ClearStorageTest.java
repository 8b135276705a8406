/*
 * Drives the clear-storage screen against an embedded Apache FtpServer whose home folder lies
 * inside the app folder, so AppTest's cleanup wipes the server's files too. photo writes a local
 * photo and thumbnail and, when marked uploaded, a one-byte copy under REMOTE; the screen is
 * expected to list only photos with such a copy. The tests cover listing and deleting, the list
 * view being told of rows while the scan still runs, a rescan that fails after deletion, and the
 * cases of no server and of nothing to delete.
 */
package org.pridefen.midh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ClearStorageTest extends AppTest {
    static final String PHOTOS = ClsDeclaration.PhotoDirectory + "Maharashtra/";
    static final String SERVER = ClsDeclaration.projectDirectory + "ftp/";
    /**
     * Where the server holds a photo of PHOTOS: same folder and file name, under this path below
     * the user's home.
     */
    static final String REMOTE = SERVER + "MediaFiles/MIDH/PhotoCaptFiles/Maharashtra/";
    FtpServer server;
    final Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();

    /** Starts the FTP server on its standard port with the app's user, home SERVER. */
    void startServer() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        // The login comes from ClsDeclaration, so it matches the app's FTP settings.
        user.setName(ClsDeclaration.FTPVOUName);
        user.setPassword(ClsDeclaration.FTPVOPwd);
        user.setHomeDirectory(SERVER);
        factory.getUserManager().save(user);
        // Set before the server is created, so a ftplet put in the map by a test takes effect.
        factory.setFtplets(ftplets);
        // Created even with nothing uploaded, so listing the remote path works in the
        // nothing-to-delete case.
        new File(REMOTE).mkdirs();
        server = factory.createServer();
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** A photo of kb kilobytes with its thumbnail, and its copy on the server when uploaded. */
    static void photo(String folder, String name, int kb, boolean uploaded) throws Exception {
        new File(PHOTOS + folder).mkdirs();
        // kb KiB of zero bytes, so 300 gives 307200 bytes, shown by the screen as 300 KB.
        Files.write(new File(PHOTOS + folder, name).toPath(), new byte[kb * 1024]);
        // The thumbnail is name with .jpg replaced by .tmb.jpg; the tests expect it deleted along
        // with its photo.
        try (FileOutputStream out = new FileOutputStream(new File(PHOTOS + folder, name.replace(".jpg", ".tmb.jpg")))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (uploaded) {
            new File(REMOTE + folder).mkdirs();
            // The copy's content does not matter: the sizes shown come from the local files, 300
            // KB here against a one-byte copy.
            Files.write(new File(REMOTE + folder, name).toPath(), new byte[1]);
        }
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 200 polls 50 ms apart, about ten seconds, running main-thread work each time; a
        // timeout does not fail here, only the assertions that follow.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    static Activity_clearStorage open() throws Exception {
        Activity_clearStorage screen = Robolectric.buildActivity(Activity_clearStorage.class).setup().get();
        // The progress dialog closing marks the end of the first scan.
        waitFor(() -> !screen.pDialog.isShowing());
        return screen;
    }

    @Test
    public void listsPhotosOnTheServerAndDeletesTheSelected() throws Exception {
        photo("01D0127001", "MIDH_20261201101010_01D0127001_UnitPhoto.jpg", 300, true);
        photo("01D0127001", "MIDH_20261202101010_01D0127001_Other.jpg", 400, false);
        photo("01D0127002", "MIDH_20261203101010_01D0127002_UnitPhoto.jpg", 300, true);
        startServer();
        Activity_clearStorage screen = open();

        // Two rows: the photo the server lacks is left out.
        assertEquals(2, screen.adpClearStorage.getCount());
        View row = screen.adpClearStorage.getView(0, null, screen.lstPhoto);
        String shown = text(row, R.id.filename) + "|" + text(row, R.id.filesize) + "|" + text(row, R.id.capturedon);
        // Matched by pattern because either uploaded photo may come first.
        assertTrue(shown, shown.matches("MIDH_2026120[13]101010_01D012700[12]_UnitPhoto.jpg\\|300 KB\\|Captured On:0[13]-12-2026"));
        // 600 KB is the two uploaded photos of 300 KB; 1000 KB adds the 400 KB one kept locally,
        // giving 60%.
        assertEquals("600 KB/1000 KB", text(screen, R.id.tvSize));
        assertEquals("60%\n Storage to free", text(screen, R.id.tvPercentage));

        row.findViewById(R.id.ivPhoto).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) zoom.findViewById(R.id.imgBrand)).getDrawable());
        zoom.findViewById(R.id.close).performClick();
        assertFalse(zoom.isShowing());

        // Select all flips to Deselect all, the second press clears both ticks, and the third
        // selects both again before clearing.
        click(screen, R.id.btnselectall);
        assertEquals("Deselect all", text(screen, R.id.btnselectall));
        click(screen, R.id.btnselectall);
        assertFalse(screen.listModelClearStorage.get(0).isSelected() || screen.listModelClearStorage.get(1).isSelected());
        click(screen, R.id.btnselectall);
        click(screen, R.id.ivClearStorage);
        // The list empties when the rescan after deleting finds nothing left to offer.
        waitFor(() -> screen.adpClearStorage.getCount() == 0);

        assertEquals("Storage cleared", text(screen, R.id.tvPercentage));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivClearSuccess).getVisibility());
        // A folder left empty is removed as well.
        assertFalse(new File(PHOTOS + "01D0127002").exists());
        // Only the photo the server lacks stays, with its thumbnail.
        assertEquals(2, new File(PHOTOS + "01D0127001").list().length);
        assertTrue(new File(PHOTOS + "01D0127001", "MIDH_20261202101010_01D0127001_Other.jpg").exists());
    }

    @Test
    public void theListViewIsToldOfEachRowTheScanFinds() throws Exception {
        photo("01D0127001", "MIDH_20261201101010_01D0127001_UnitPhoto.jpg", 300, true);
        photo("01D0127002", "MIDH_20261203101010_01D0127002_UnitPhoto.jpg", 300, true);
        // held opens when the server reaches the second LIST, release lets that LIST continue.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        AtomicInteger lists = new AtomicInteger();
        // The server holds the second folder's listing until the test has looked at the list.
        ftplets.put("hold", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                try {
                    if (request.getCommand().equals("LIST") && lists.incrementAndGet() == 2) {
                        held.countDown();
                        release.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return super.beforeCommand(session, request);
            }
        });
        startServer();
        Activity_clearStorage screen = Robolectric.buildActivity(Activity_clearStorage.class).setup().get();
        // Fails if the scan never reaches the second folder within ten seconds.
        assertTrue(held.await(10, TimeUnit.SECONDS));
        // While the scan is blocked, the list view's count must already agree with the adapter,
        // proving each found row was announced to it.
        assertEquals(screen.lstPhoto.getCount(), screen.adpClearStorage.getCount());
        release.countDown();
        waitFor(() -> !screen.pDialog.isShowing());
        assertEquals(2, screen.lstPhoto.getCount());
    }

    @Test
    public void aRescanThatFailsAfterDeletingIsNotShownAsStorageCleared() throws Exception {
        photo("01D0127001", "MIDH_20261201101010_01D0127001_UnitPhoto.jpg", 300, true);
        photo("01D0127002", "MIDH_20261203101010_01D0127002_UnitPhoto.jpg", 300, true);
        startServer();
        Activity_clearStorage screen = open();
        // Only the first row is ticked.
        screen.adpClearStorage.getView(0, null, screen.lstPhoto).findViewById(R.id.chkselect).performClick();
        // With the server gone the deletion goes ahead but the rescan that follows it cannot
        // connect.
        server.stop();
        click(screen, R.id.ivClearStorage);
        waitFor(() -> screen.ivClear.getAnimation() == null);
        // PHOTOS has one entry left: the ticked photo's folder was deleted.
        assertEquals(1, new File(PHOTOS).list().length);
        assertNotEquals("Storage cleared", text(screen, R.id.tvPercentage));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ivClearSuccess).getVisibility());
    }

    @Test
    public void nothingToDeleteWhenTheServerHoldsNoneAndAnErrorWhenItIsDown() throws Exception {
        photo("01D0127001", "MIDH_20261202101010_01D0127001_Other.jpg", 400, false);
        // No server is running yet, so the first scan fails to connect.
        Activity_clearStorage offline = open();
        assertEquals("Could not connect to the photo server", text(offline, R.id.tvSize));
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.ivClearStorage).getVisibility());

        startServer();
        Activity_clearStorage screen = open();
        // The server is up but holds no copy of the only photo.
        assertEquals(0, screen.adpClearStorage.getCount());
        assertEquals("No photos can be deleted to free up space", text(screen, R.id.tvSize));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSize).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ivClearStorage).getVisibility());
    }

    /**
     * Reads a text view inside a list row, beside AppTest's reader for an activity.
     */
    static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}
