/*
 * Sends an HTML device-registration notice over authenticated SMTP. The constructor builds one
 * JavaMail session from ClsDeclaration's host and port, with this object as its Authenticator, so
 * getPasswordAuthentication supplies the user and password given at construction.
 * sendMail(MT_DeviceReg) runs onSendDevRegistration, which first loads the recipient list from a
 * database table, then builds the body, which also sets DevRegSubject, and then sends. Errors
 * during the lookup and the send are printed, not thrown.
 */
package org.pridefen.midh;

import android.os.Build;

import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class ClsMail extends Authenticator {
    /**
     * Comma-separated default recipients. getReceipientID overwrites this with a database value
     * and restores the default when the query fails.
     */
    String recipient ="team@mail.example,alerts@mail.example";
    public static final int MT_DeviceReg=1;
    public static final int MT_DataUpload=2;
    public static final int MT_ErrorUpload=3;
    private Session session;
    private String user="", password="";

    /**
     * Written by getDevRegEmailBody and read by onSendDevRegistration, so the body must be built
     * before the subject is used.
     */
    String DevRegSubject="";

    public ClsMail(String _user, String _pwd){
        user=_user;
        password=_pwd;
        Properties mailProperties = new Properties();
        mailProperties.setProperty("mail.transport.protocol", "smtp");
        mailProperties.setProperty("mail.host", ClsDeclaration.mailhost);
        mailProperties.put("mail.smtp.auth", "true");
        mailProperties.put("mail.smtp.port", ClsDeclaration.portNo);
        // SMTP runs over an SSL socket on the same port that is set as mail.smtp.port.
        mailProperties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        mailProperties.put("mail.smtp.socketFactory.port", ClsDeclaration.portNo);
        session = Session.getInstance(mailProperties,this);
    }

    /**
     * Only MT_DeviceReg sends anything; other types are ignored.
     */
    public void sendMail(int MailType){
        if(MailType==MT_DeviceReg) {
            onSendDevRegistration();
        }
    }

    /**
     * Takes ToID from the first row of MappingAlerts. If the connection fails, recipient keeps its
     * current value. Any exception from the query or the read restores the default list.
     */
    private void getReceipientID(){
        ResultSet resCommon;
        ClsSQLConnection conn=new ClsSQLConnection();
        if(conn.connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd)){
            try {
                String sql = "select * from MappingAlerts";
                resCommon = conn.executeQuery(sql);
                resCommon.next();
                recipient=resCommon.getString("ToID");

            } catch (Exception ex) {
                recipient="team@mail.example,alerts@mail.example";
                ex.printStackTrace();
            }
        }
    }



    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Formats the current time with ClsDeclaration.emailTimePattern and fills an HTML table from
     * ClsDeclaration's device, centre and location fields. Setting DevRegSubject is a side effect
     * of this call.
     */
    private String getDevRegEmailBody(){

        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat(ClsDeclaration.emailTimePattern);
        String strDate = dateFormat.format(date);

        String DevModel=Build.DEVICE;

        String email_msg_body="<body> <h1 style =color:pink > Details Of Device Registration </h1>" + "<table border = 2> " +
                "<tr> <th> ID </th><td> <b>"+ ClsDeclaration.gdeviceId + "</td>  </tr>"+ " <tr> <th>Center </th>"	+" <td> \t" + ClsDeclaration.gcentreName + "</td>" + "  </tr>"+
                " <tr> <th>Device Name </th> <td> \t" + DevModel+" </td> </tr>" +
                "<tr> <th>Android Device Id </th> <td> \t" +ClsDeclaration.devId+ "</td>  </tr>"+
                " <tr> <th>Registration Time </th> <td> \t" + strDate + "</td> </tr>"+
                " <tr><th> Latitude </th>  <td> "+ ClsDeclaration.DevRegLat+"</td></tr>" +
                "<tr><th> Longitude  </th>  <td> "+ ClsDeclaration.DevRegLng+"</td></tr>" +
                "<tr><th> Registered From </th> <td> "+ ClsDeclaration.DevRegAddress+"</td></tr>"+
                "</table>" + " <br> " + "THANKS" +  " <br> " + "Survey Team"+ " </body> ";
        DevRegSubject=ClsDeclaration.projectName+ ": Device Registered. " + ClsDeclaration.gdeviceId + " Center-"+ClsDeclaration.gcentreName ;

        return email_msg_body;
    }

    private void onSendDevRegistration() {
        getReceipientID();
        String strBody=getDevRegEmailBody();
        sendMail(DevRegSubject, strBody, ClsDeclaration.emailFromId,recipient);
    }

    /**
     * The recipients string is parsed as a list only when a comma appears after its first
     * character; otherwise it is treated as a single address. The method is synchronized on this
     * object, and any exception, including a failed send, is printed and swallowed, so the caller
     * gets no sign of failure.
     */
    private synchronized void sendMail(String subject, String body, String sender, String recipients) {
        try {
            MimeMessage message = new MimeMessage(session);
            message.setSender(new InternetAddress(sender));
            message.setSubject(subject);
            message.setContent(body, "text/html");
            if(recipients.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            else
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            Transport.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
