-- Data of the stand-in servers: what the web portal holds for the site, its one terminal
-- (device a1b2c3d4e5f60718, registered and approved) and the people who work there.
INSERT INTO tblCompanies VALUES (1, 'Brivatro Construction');
INSERT INTO tblLocations VALUES (10, 'Riverside Tower', 1, 1);
INSERT INTO tblLocations VALUES (11, 'Harbour Bridge', 1, 1);
INSERT INTO tblLocationZones VALUES (100, 'North Wing', 10);
INSERT INTO tblLocationZones VALUES (101, 'South Wing', 10);
INSERT INTO tblLocationZones VALUES (110, 'Deck', 11);
INSERT INTO tblWBSTypes VALUES (1, 'Groundworks');
INSERT INTO tblWBSTypes VALUES (2, 'Steel Erection');
INSERT INTO tblWBSTypes VALUES (3, 'Electrical');
INSERT INTO tblLocationWBS VALUES (1000, 1, 10, 100);
INSERT INTO tblLocationWBS VALUES (1001, 2, 10, 100);
INSERT INTO tblLocationWBS VALUES (1002, 3, 10, 101);
INSERT INTO tblLocationWBS VALUES (1003, 1, 11, 110);
INSERT INTO tblSuppliers VALUES (1, 'Acme Steel', 1);
INSERT INTO tblSuppliers VALUES (2, 'Sparks Electrical', 1);
INSERT INTO tblTrades VALUES (1, 'Steel Fixer');
INSERT INTO tblTrades VALUES (2, 'Electrician');
INSERT INTO tblUserTypes VALUES (1, 'Operative');
INSERT INTO tblUserTypes VALUES (2, 'Supervisor');
INSERT INTO tblVisitTypes VALUES (1, 'Visitor', 1, 0);
INSERT INTO tblVisitTypes VALUES (2, 'Delivery', 0, 1);
INSERT INTO tblQualificationAuthorities VALUES (1, 'CSCS', 1);
INSERT INTO tblEvacuationTypes VALUES (1, 'Fire Drill', 1);
INSERT INTO tblEvacuationTypes VALUES (2, 'Evacuation', 1);
INSERT INTO tblEvacuationTypes VALUES (3, 'Old Drill', 0);
INSERT INTO tblDevices (device_id, device_unique_id, device_number, imei, sim, software_version, tz_name, os, tz_offset,
    config_settings, is_forced_install, mobile_number, phone_number, sync_frequency, is_active, location_id, zone_id,
    default_user_id, admin_pin)
  VALUES (7, 'a1b2c3d4e5f60718', 7, '', '', '1.0', '', '', 0,
    'ManualSignIn=1;CscsCardMode=3;GPSTracking=1;AdminPinLocked=0;AdminPinLockMinutes=5;SyncCode=0;', 0, '07700 900007', '07700 900123', '15', 1, 10, 100,
    1, '2468');
INSERT INTO tblUsers VALUES (1, 'guid-manager', 'Sam', 'Manager', '07700 900001', 1, 1, 2, 1, NULL, NULL);
INSERT INTO tblUsers VALUES (2, 'guid-alice', 'Alice', 'Andrews', '07700 900002', 1, 1, 1, 1,
    X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da6338511140126218d530aa61f86a00001efb90104df8cae10000000049454e44ae426082', NULL);
INSERT INTO tblUsers VALUES (3, 'guid-bob', 'Bob', 'Brown', '07700 900003', 2, 2, 1, 1,
    X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da6308a83841126218d530aa61f86a00002eec9010ef0187390000000049454e44ae426082', NULL);
INSERT INTO tblUsers VALUES (4, 'guid-carol', 'Carol', 'Cox', '07700 900004', 2, 2, 2, 1,
    X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63a8381140126218d530aa61f86a0000ceec9010e45ef56a0000000049454e44ae426082', NULL);
INSERT INTO tblUsers VALUES (5, 'guid-dan', 'Dan', 'Dee', '07700 900005', 1, 1, 1, 1, NULL, NULL);
INSERT INTO tblUsers VALUES (6, 'guid-erin', 'Erin', 'Evans', '07700 900006', 1, 1, 1, 1,
    X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da633811b08024c430aa6154c3f0d50000128eb8104cda379d0000000049454e44ae426082', 'CS100200');
-- Finger templates (type 20, token 20 + finger), manual sign-in tokens (41), a CSCS card (50).
INSERT INTO tblUserTokens VALUES (1, 2, 20, 22, 'FP-ALICE-RIGHT-INDEX', 1, 1);
INSERT INTO tblUserTokens VALUES (2, 2, 20, 21, 'FP-ALICE-RIGHT-THUMB', 1, 1);
INSERT INTO tblUserTokens VALUES (3, 3, 20, 22, 'FP-BOB-RIGHT-INDEX', 1, 1);
INSERT INTO tblUserTokens VALUES (4, 3, 20, 21, 'FP-BOB-RIGHT-THUMB', 1, 1);
INSERT INTO tblUserTokens VALUES (5, 2, 41, 1, NULL, 1, 1);
INSERT INTO tblUserTokens VALUES (6, 4, 41, 1, NULL, 1, 1);
INSERT INTO tblUserTokens VALUES (7, 6, 50, 1, 'CS100200', 1, 1);
INSERT INTO tblUserTokens VALUES (8, 6, 20, 22, 'FP-ERIN-RIGHT-INDEX', 1, 1);
INSERT INTO tblUserTokens VALUES (9, 6, 20, 21, 'FP-ERIN-RIGHT-THUMB', 1, 1);
INSERT INTO tblFPSensor_Users VALUES (1, 'guid-alice', '00000000000002', '00000000000007');
INSERT INTO tblFPSensor_Users VALUES (2, 'guid-bob', '00000000000003', '00000000000007');
INSERT INTO tblFPSensor_Users VALUES (3, 'guid-erin', '00000000000006', '00000000000007');
-- The web portal's own records: the devices that asked to register, and which it approved.
INSERT INTO srvDevices VALUES ('a1b2c3d4e5f60718', 'Site Manager', 'Brivatro Construction', '07700 900001', '', 'Robolectric', 1, 'device7', 's3cret');
CREATE TABLE srvSettings (name TEXT PRIMARY KEY, value TEXT);
INSERT INTO srvSettings VALUES ('LatestAppVersion', '1.0');
