-- Tables of the survey's MariaDB server that the app reads and writes.
CREATE DATABASE IF NOT EXISTS midh;
USE midh;
-- One row per respondent, replaced by each upload of the live-status file.
CREATE TABLE IF NOT EXISTS Livestatus (
  Respondent_Id VARCHAR(20) PRIMARY KEY,
  Respondent_name VARCHAR(100),
  Device_Id VARCHAR(20),
  CentreCode VARCHAR(10),
  Interview_Date VARCHAR(20),
  StartTime VARCHAR(20),
  Successful VARCHAR(2),
  Device_srno VARCHAR(20)
);
-- Recipients of the alert mails: ToID holds comma-separated addresses.
CREATE TABLE IF NOT EXISTS MappingAlerts (
  ToID VARCHAR(500) NOT NULL
);
