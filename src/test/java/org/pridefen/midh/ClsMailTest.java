/*
 * Tests the mail sender against a local GreenMail SMTPS server bound to the host and port from
 * ClsDeclaration, with a login that matches the credentials each test passes to ClsMail. Before
 * each test, setup clears MappingAlerts and fixes the device's location, address and id.
 * Recipients therefore come either from an inserted mapping row or from the defaults, and the
 * registration body can be checked for those fixed values.
 */
package org.pridefen.midh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.sql.Connection;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;

// GreenMail's SSL server needs the JDK's provider, which Robolectric's Conscrypt would replace.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ClsMailTest extends AppTest {
    /**
     * Created and started before each test and stopped after it, so no messages carry over between
     * tests.
     */
    GreenMail smtp;
    Connection db;

    @Before
    public void startSmtpOverSsl() throws Exception {
        // The port is declared as a string, so it is parsed here; a non-numeric value makes setup
        // fail before any test runs.
        smtp = new GreenMail(new ServerSetup(Integer.parseInt(ClsDeclaration.portNo), ClsDeclaration.mailhost, ServerSetup.PROTOCOL_SMTPS));
        // The user and password match the ClsMail("midh", "secret") calls below, so the SMTPS
        // login succeeds.
        smtp.setUser(ClsDeclaration.emailFromId, "midh", "secret");
        smtp.start();
        db = database();
        // Emptying the mapping table makes the default-recipient test independent of the row the
        // registration test inserts.
        db.createStatement().execute("DELETE FROM MappingAlerts");
        ClsDeclaration.DevRegLat = "18.52";
        ClsDeclaration.DevRegLng = "73.85";
        ClsDeclaration.DevRegAddress = "Pune";
        ClsDeclaration.devId = "a1b2c3";
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    /**
     * Arrays.toString gives the "[a, b]" form the assertions compare against; a message with no TO
     * header yields "null".
     */
    static String recipients(MimeMessage mail) throws Exception {
        return Arrays.toString(mail.getRecipients(Message.RecipientType.TO));
    }

    @Test
    public void deviceRegistrationGoesToTheMappedRecipients() throws Exception {
        // A single row whose ToID holds two comma-separated addresses; both are expected as TO
        // recipients of one message.
        db.createStatement().execute("INSERT INTO MappingAlerts (ToID) VALUES ('lead@survey.example,office@survey.example')");
        new ClsMail("midh", "secret").sendMail(ClsMail.MT_DeviceReg);

        MimeMessage[] received = smtp.getReceivedMessages();
        // GreenMail stores one copy per recipient, so two addresses give two received messages.
        assertEquals(2, received.length);
        assertEquals("MIDH: Device Registered. D01 Center-Maharashtra", received[0].getSubject());
        assertEquals("[lead@survey.example, office@survey.example]", recipients(received[0]));
        String body = GreenMailUtil.getBody(received[0]);
        // Each value is used as the assertion message, so a failure names the value missing from
        // the body.
        for (String shown : new String[] { "a1b2c3", "D01", "Maharashtra", "18.52", "73.85", "Pune" })
            assertTrue(shown, body.contains(shown));
    }

    @Test
    public void withoutAMappingTheDefaultRecipientsGetIt() throws Exception {
        new ClsMail("midh", "secret").sendMail(ClsMail.MT_DeviceReg);
        assertEquals("[team@mail.example, alerts@mail.example]", recipients(smtp.getReceivedMessages()[0]));
    }

    @Test
    public void otherMailTypesSendNothing() {
        // Only device registration is expected to send mail; any other type leaves the server
        // empty.
        new ClsMail("midh", "secret").sendMail(ClsMail.MT_DataUpload);
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
