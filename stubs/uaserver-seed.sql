-- Data of the UAServer stand-in (stubs/host/net/jaldanix/stubs/UAServer.java).
-- Password is the stand-in's own column for login. DevicePort: 1 video, 2 DI, 3 DO.
CREATE TABLE TblUser (OID INT PRIMARY KEY, UserID VARCHAR(64), Password VARCHAR(64),
  AccountExpired CHAR(1), StartTime TIMESTAMP, EndTime TIMESTAMP);
INSERT INTO TblUser VALUES
  (1, 'Admin', 'admin', 'N', NULL, NULL),
  (2, 'guest', 'guest', 'Y', '2020-01-01 00:00:00', '2099-12-31 23:59:59'),
  (3, 'expired', 'expired', 'Y', '2020-01-01 00:00:00', '2021-01-01 00:00:00');

CREATE TABLE TblDevice (OID INT PRIMARY KEY, NetworkIP VARCHAR(64), NetworkPort INT,
  DeviceAccount VARCHAR(64), DevicePassword VARCHAR(64), DeviceLib VARCHAR(64));
INSERT INTO TblDevice VALUES
  (1, '127.0.0.1', 80, 'admin', 'admin', 'di_AxisCam'),
  (2, '127.0.0.1', 81, 'admin', 'admin', 'di_HikCam'),
  (3, '127.0.0.1', 82, 'admin', '', 'di_IOBox');

CREATE TABLE TblDeviceDetail (OID INT PRIMARY KEY, DeviceOID INT, DeviceName VARCHAR(64),
  DeviceNode INT, DevicePort INT, ParentDeviceKey INT, DeviceKey INT, ConnectStatus INT);
INSERT INTO TblDeviceDetail VALUES
  (11, 1, 'Lobby 大門', 1, 1, 1, 100, 1),
  (12, 1, 'Parking', 2, 1, 1, 100, 1),
  (13, 1, 'Office', 3, 1, 1, 100, 0),
  (14, 1, 'Stairs', 4, 1, 1, 100, 1),
  (15, 1, 'Roof', 5, 1, 1, 100, 1),
  (16, 2, 'Back door', 1, 1, 1, 100, 1),
  (21, 3, 'Door sensor', 1, 2, 0, 0, 1),
  (22, 3, 'Window sensor', 2, 2, 0, 0, 1),
  (31, 3, 'Gate', 1, 3, 0, 0, 1),
  (32, 3, 'Siren', 2, 3, 0, 0, 1);

CREATE TABLE TblUserDevice (UserOID INT, DeviceDetailOID INT);
INSERT INTO TblUserDevice VALUES (2, 12), (2, 13), (2, 16), (3, 11);
