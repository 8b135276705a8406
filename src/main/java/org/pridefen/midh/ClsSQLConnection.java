/*
 * Opens a MariaDB connection from host:port, database, user and password into con, which callers
 * then use directly and close themselves; executeQuery needs connection to have returned true
 * first. A failure is printed and reported as false rather than thrown.
 */
package org.pridefen.midh;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Connection to the survey's MariaDB server.
 */
public class ClsSQLConnection {
    public static String serverName = "127.0.0.1:3306";
    public static String dbName = "midh";
    public static String Uname = "root";
    public static String Pwd = "";
    Connection con;

    /**
     * Opens the connection and says whether it could.
     */
    public boolean connection(String server, String db, String user, String password) {
        try {
            // Loads the driver class so DriverManager can find it.
            Class.forName("org.mariadb.jdbc.Driver");
            con = DriverManager.getConnection("jdbc:mariadb://" + server + "/" + db, user, password);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        return con.createStatement().executeQuery(sql);
    }
}
