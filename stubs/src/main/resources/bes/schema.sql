-- Stands in for the enterprise server's database that the console's BESDataSourceImpl reads
-- (users, their devices and groups, and the MDS-IS servers). Only the tables, views and columns
-- its queries use, on PostgreSQL, with a few rows to browse:
--   createdb -h 127.0.0.1 -U postgres bes
--   psql -h 127.0.0.1 -U postgres -d bes -f stubs/src/main/resources/bes/schema.sql

DROP VIEW IF EXISTS BASUserGroupMembershipV;
DROP VIEW IF EXISTS BASGroupNamesV;
DROP TABLE IF EXISTS bas_user_group;
DROP TABLE IF EXISTS bas_group;
DROP TABLE IF EXISTS userconfig;
DROP TABLE IF EXISTS serverconfig;
DROP TABLE IF EXISTS mdsagconfig;

-- One row per MDS-IS instance: its admin (https) URL and its device (http) URL.
CREATE TABLE mdsagconfig (
    id        INTEGER PRIMARY KEY,
    serverURL VARCHAR(255) NOT NULL,
    deviceURL VARCHAR(255) NOT NULL
);

-- An enterprise server and the MDS-IS instance that serves its users.
CREATE TABLE serverconfig (
    id            INTEGER PRIMARY KEY,
    mdsagconfigid INTEGER NOT NULL REFERENCES mdsagconfig(id)
);

-- One row per user and device.
CREATE TABLE userconfig (
    id              INTEGER PRIMARY KEY,
    displayname     VARCHAR(255) NOT NULL,
    PIN             VARCHAR(16),
    mailboxSMTPAddr VARCHAR(255),
    serverconfigid  INTEGER NOT NULL REFERENCES serverconfig(id)
);

CREATE TABLE bas_group (
    id   INTEGER PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE bas_user_group (
    userconfigid INTEGER NOT NULL REFERENCES userconfig(id),
    groupid      INTEGER NOT NULL REFERENCES bas_group(id),
    PRIMARY KEY (userconfigid, groupid)
);

CREATE VIEW BASGroupNamesV AS
    SELECT id AS groupId, name AS groupName FROM bas_group;

CREATE VIEW BASUserGroupMembershipV AS
    SELECT userconfigid AS userconfigId, groupid AS groupId FROM bas_user_group;

INSERT INTO mdsagconfig VALUES (1, 'https://127.0.0.1:7443', 'http://127.0.0.1:7080');
INSERT INTO serverconfig VALUES (1, 1);
INSERT INTO userconfig VALUES (1, 'Alice Martin', '2100000A', 'alice.martin@example.com', 1);
INSERT INTO userconfig VALUES (2, 'Bob Chen', '2100000B', 'bob.chen@example.com', 1);
INSERT INTO userconfig VALUES (3, 'Carol Diaz', '2100000C', 'carol.diaz@example.com', 1);
INSERT INTO userconfig VALUES (4, 'Dave Novak', '2100000D', 'dave.novak@example.com', 1);
INSERT INTO bas_group VALUES (1, 'Sales');
INSERT INTO bas_group VALUES (2, 'Engineering');
INSERT INTO bas_user_group VALUES (1, 1);
INSERT INTO bas_user_group VALUES (2, 1);
INSERT INTO bas_user_group VALUES (2, 2);
INSERT INTO bas_user_group VALUES (3, 2);
