-- Stand-in for the event backend's data: schema and sample conference of the event database 2.sqlite (replaces the real export).
-- backend.StubBackend runs this script on a new SQLite file at start, after replacing
--   {BASE}        by http://127.0.0.1:<port> (images and player pages are served by the stub),
--   {DAYn HH:mm}  by day n (0 = the day the stub starts) at that wall time, 'yyyy-MM-dd HH:mm:00.000000',
--   {NOW+m}/{NOW-m} by the start time plus/minus m minutes (not before {DAY0 00:00}), same format,
-- all in the stub's time zone (the JVM default unless given), as ORMLite on Android stores Dates.
-- The tables after "server side only" feed the stub's own state and are dropped before zipping.
-- Types follow what ORMLite 4.48 on Android generates: int -> INTEGER, String -> VARCHAR,
-- Date -> VARCHAR, boolean -> SMALLINT. Tables read through raw row mappers (table.*) hold only
-- mapped columns, and primitive-int columns there are NOT NULL.

CREATE TABLE authors_resources (
  id INTEGER PRIMARY KEY,
  resource_id INTEGER NOT NULL DEFAULT 0,
  user_id INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE booths (
  id INTEGER PRIMARY KEY,
  event_id INTEGER, manage_id INTEGER, mtalk_id INTEGER, exhibitor_manage_id INTEGER,
  description VARCHAR, mapping_id VARCHAR, name VARCHAR,
  exhibitor_id INTEGER,
  created_at VARCHAR, updated_at VARCHAR
);

-- the model maps "contentsession", the raw SQL reads "contentsession_id": both are filled
CREATE TABLE chairs_contentsessions (
  id INTEGER PRIMARY KEY,
  user_id INTEGER,
  contentsession INTEGER,
  contentsession_id INTEGER
);

CREATE TABLE contentsessiongroups (
  id INTEGER PRIMARY KEY,
  manage_id VARCHAR, mtalk_id VARCHAR, name VARCHAR, color VARCHAR,
  event_id INTEGER NOT NULL DEFAULT 0,
  updated_at VARCHAR, created_at VARCHAR
);

CREATE TABLE contentsessiontypes (
  id INTEGER PRIMARY KEY,
  manage_id INTEGER, mtalk_id INTEGER, name VARCHAR, color VARCHAR,
  is_hidden INTEGER, use_as_filter INTEGER, event_id INTEGER,
  created_at VARCHAR, updated_at VARCHAR
);

-- the model maps contentsessiongroup_manage_id, the raw SQL joins on contentsessiongroup_id: both are filled
CREATE TABLE contentsessiongroup_contentsessions (
  id INTEGER PRIMARY KEY,
  contentsessiongroup_manage_id VARCHAR,
  contentsession_id INTEGER,
  event_id INTEGER,
  created_at VARCHAR, updated_at VARCHAR,
  contentsessiongroup_id INTEGER
);

CREATE TABLE contenttypes (
  id INTEGER PRIMARY KEY,
  manage_id INTEGER, mtalk_id INTEGER, name VARCHAR, event_id INTEGER, resourcetype_id INTEGER,
  created_at VARCHAR, updated_at VARCHAR
);

CREATE TABLE exhibitor_mappings (
  id INTEGER PRIMARY KEY,
  event_id INTEGER, manage_id VARCHAR, mtalk_id INTEGER, name VARCHAR,
  created_at VARCHAR, updated_at VARCHAR,
  floor_manage_id VARCHAR,
  room_manage_id INTEGER, booth_manage_id INTEGER, event_manage_id INTEGER,
  room_id INTEGER, booth_id INTEGER, floor_id INTEGER,
  x1 INTEGER, y1 INTEGER, x2 INTEGER, y2 INTEGER
);

CREATE TABLE floors (
  id INTEGER PRIMARY KEY,
  manage_id VARCHAR, mtalk_id VARCHAR, floor_name VARCHAR, floor_html VARCHAR, floor_png VARCHAR,
  sort INTEGER NOT NULL DEFAULT 0, event_id INTEGER NOT NULL DEFAULT 0,
  created_at VARCHAR, updated_at VARCHAR,
  floor_type VARCHAR
);

-- resourcetype_id 1 = abstract, 4 = e-poster, 5 = presenter's talk, others = presentation
CREATE TABLE resources (
  id INTEGER PRIMARY KEY,
  resourcegroup_id INTEGER NOT NULL DEFAULT 0,
  resourcetype_id INTEGER,
  contentsession_id INTEGER, portal_id INTEGER, abstract_id INTEGER, is_handled INTEGER,
  contenttype_manage_id INTEGER, contentsession_manage_id INTEGER,
  title VARCHAR, description VARCHAR, color VARCHAR,
  starts_at VARCHAR, ends_at VARCHAR,
  pos_in_session INTEGER,
  length VARCHAR,
  path VARCHAR, jpg_path VARCHAR,
  mtalk_id INTEGER, manage_id INTEGER, is_uploaded INTEGER, is_intact INTEGER, is_approved INTEGER,
  mtalk_file_count INTEGER,
  comment VARCHAR, ref VARCHAR, resource_type VARCHAR,
  created_at VARCHAR, updated_at VARCHAR,
  event_id INTEGER, not_available_reason VARCHAR,
  comment_count INTEGER NOT NULL DEFAULT 0,
  uploaded_at VARCHAR, approved_at VARCHAR, handled_at VARCHAR,
  slug VARCHAR,
  main_author_id INTEGER
);

-- column names are the Java field names of Resourcestypes (hidden, prefixPath, integrationImage)
CREATE TABLE resourcetypes (
  id INTEGER PRIMARY KEY,
  hidden INTEGER, player_url VARCHAR, mtalk_ids VARCHAR, prefixPath VARCHAR, integration VARCHAR,
  integrationImage INTEGER, is_encrypted INTEGER,
  thumb_path VARCHAR, large_thumb_path VARCHAR, animated_thumb_path VARCHAR,
  created_at VARCHAR, updated_at VARCHAR, speaker_media_type VARCHAR,
  default_streaming_datasource_id INTEGER, default_progressive_datasource_id INTEGER,
  onsite_streaming_datasource_id INTEGER, onsite_progressive_datasource_id INTEGER,
  download_url VARCHAR, translationkey_id INTEGER, priority INTEGER, raw_integration INTEGER
);

CREATE TABLE contentsessions (
  id INTEGER PRIMARY KEY,
  contentgroup_id INTEGER, event_id INTEGER, room_id INTEGER,
  title VARCHAR, starts_at VARCHAR, ends_at VARCHAR,
  is_hidden INTEGER,
  mtalk_id INTEGER, created_at VARCHAR, updated_at VARCHAR, comment_count INTEGER,
  room_manage_id INTEGER, manage_id INTEGER, congress_id INTEGER,
  contentsessiontype_id INTEGER, contentsessiontype_manage_id INTEGER,
  color VARCHAR, description VARCHAR, evaluation_link VARCHAR, portal_id INTEGER
);

CREATE TABLE translationkeys (
  id INTEGER PRIMARY KEY,
  "key" VARCHAR, created_at VARCHAR, updated_at VARCHAR
);

CREATE TABLE translations (
  id INTEGER PRIMARY KEY,
  translationkey_id INTEGER NOT NULL DEFAULT 0,
  app_id INTEGER, language VARCHAR, value VARCHAR,
  created_at VARCHAR, updated_at VARCHAR, event_id INTEGER
);

-- rooms, users, exhibitors, exhibitorgroups, contacts: exactly the columns their models map
CREATE TABLE rooms (
  id INTEGER PRIMARY KEY,
  title VARCHAR,
  sort INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE users (
  id INTEGER PRIMARY KEY,
  firstname VARCHAR, surname VARCHAR,
  academic_title VARCHAR,
  profile_image_url VARCHAR,
  address VARCHAR
);

CREATE TABLE exhibitors (
  id INTEGER PRIMARY KEY,
  name VARCHAR,
  description VARCHAR,
  logo_api_url VARCHAR,
  contact_id INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE exhibitorgroups (
  id INTEGER PRIMARY KEY,
  name VARCHAR
);

CREATE TABLE exhibitorgroup_exhibitors (
  id INTEGER PRIMARY KEY,
  exhibitorgroup_id INTEGER,
  exhibitor_id INTEGER
);

CREATE TABLE contacts (
  id INTEGER PRIMARY KEY,
  contact_name VARCHAR,
  address VARCHAR, phone1 VARCHAR, mobile VARCHAR, fax VARCHAR, email VARCHAR, www VARCHAR
);

-- ===== sample conference (event 2) =====

INSERT INTO floors (id, floor_name, floor_png, sort, event_id, created_at, updated_at, floor_type) VALUES
  (1, 'Scientific Level', '{BASE}/images/floors/1.png', 1, 2, '{DAY0 07:00}', '{DAY0 07:00}', 'Scientific'),
  (2, 'Exhibition Hall', '{BASE}/images/floors/2.png', 2, 2, '{DAY0 07:00}', '{DAY0 07:00}', 'Exhibition');

INSERT INTO rooms (id, title, sort) VALUES
  (1, 'Main Hall', 1),
  (2, 'Salle Étoile', 2),
  (3, 'ePoster Terminal', 3);

INSERT INTO contentsessiontypes (id, name, color, is_hidden, use_as_filter, event_id) VALUES
  (1, 'Main Session', '#1E5AA8', 0, 1, 2),
  (2, 'Symposium', '#2E8B57', 0, 1, 2),
  (3, 'Course', '#B8860B', 0, 1, 2),
  (4, 'ePoster', '#8B3A62', 0, 1, 2);

INSERT INTO contentsessiongroups (id, name, color, event_id) VALUES
  (1, 'Imaging', '#4682B4', 2),
  (2, 'Surgery', '#CD5C5C', 2);

-- session 2 runs at the time the stub starts
INSERT INTO contentsessions (id, event_id, room_id, title, starts_at, ends_at, is_hidden, comment_count, contentsessiontype_id, color, description, evaluation_link) VALUES
  (1, 2, 1, 'Opening Ceremony', '{DAY0 08:30}', '{DAY0 09:30}', 0, 0, 1, '#1E5AA8', 'Welcome by the congress president.', '{BASE}/evaluation/1'),
  (2, 2, 1, 'Imaging Update', '{NOW-30}', '{NOW+90}', 0, 0, 2, '#2E8B57', 'New imaging methods in daily practice.', '{BASE}/evaluation/2'),
  (3, 2, 2, 'Surgical Techniques Course', '{DAY0 14:00}', '{DAY0 15:30}', 0, 0, 3, '#B8860B', 'Hands-on course on surgical steps.', NULL),
  (4, 2, 3, 'ePoster Session A', '{DAY0 10:00}', '{DAY0 12:00}', 0, 0, 4, '#8B3A62', 'Electronic posters on imaging.', NULL),
  (5, 2, 2, 'Symposium on Retinal Imaging', '{DAY1 09:00}', '{DAY1 10:30}', 0, 2, 2, '#2E8B57', 'Joint symposium of the imaging group.', NULL),
  (6, 2, 1, 'Closing Session', '{DAY1 16:00}', '{DAY1 17:00}', 0, 0, 1, '#1E5AA8', 'Awards and farewell.', NULL);

INSERT INTO contentsessiongroup_contentsessions (id, contentsessiongroup_manage_id, contentsession_id, event_id, contentsessiongroup_id) VALUES
  (1, '1', 2, 2, 1),
  (2, '1', 5, 2, 1),
  (3, '2', 3, 2, 2);

INSERT INTO users (id, firstname, surname, academic_title, profile_image_url, address) VALUES
  (1, 'Anna', 'Berger', 'Prof. Dr.', '{BASE}/images/users/1.png', 'Lindenweg 1, 10115 Berlin, Germany'),
  (2, 'Hélène', 'Dupré', 'Dr.', '{BASE}/images/users/2.png', '3 Rue Verte, 69001 Lyon, France'),
  (3, 'Jonas', 'Müller', 'Dr.', '{BASE}/images/users/3.png', 'Seestrasse 5, 8002 Zürich, Switzerland'),
  (4, 'Sofia', 'Rossi', 'Dr.', '{BASE}/images/users/4.png', 'Via Roma 7, 00184 Roma, Italy'),
  (5, 'Marco', 'Bianchi', 'Prof.', '{BASE}/images/users/5.png', 'Corso Po 2, 10123 Torino, Italy');

INSERT INTO chairs_contentsessions (id, user_id, contentsession, contentsession_id) VALUES
  (1, 1, 1, 1),
  (2, 2, 2, 2),
  (3, 3, 3, 3),
  (4, 1, 5, 5),
  (5, 2, 5, 5);

INSERT INTO resourcetypes (id, hidden, player_url, integrationImage, is_encrypted, default_streaming_datasource_id, default_progressive_datasource_id, onsite_streaming_datasource_id, onsite_progressive_datasource_id, translationkey_id, priority, raw_integration) VALUES
  (1, 0, NULL, 0, 0, 0, 0, 0, 0, 0, 1, 0),
  (2, 0, '{BASE}/player?file=', 0, 0, 0, 0, 0, 0, 0, 2, 0),
  (4, 0, '{BASE}/player?file=', 0, 0, 0, 0, 0, 0, 0, 3, 0),
  (5, 0, '{BASE}/player?file=', 0, 0, 0, 0, 0, 0, 0, 4, 0);

INSERT INTO contenttypes (id, manage_id, mtalk_id, name, event_id, resourcetype_id) VALUES
  (1, 1, 1, 'Lecture', 2, 5),
  (2, 2, 2, 'Abstract', 2, 1);

INSERT INTO resources (id, resourcetype_id, contentsession_id, title, description, starts_at, ends_at, pos_in_session, path, jpg_path, event_id, comment_count, main_author_id) VALUES
  (10, 5, 2, 'Optical Coherence Tomography Basics', 'From signal to image.', '{NOW-30}', '{NOW-5}', 1, 'talk-10.mp4', NULL, 2, 0, 1),
  (11, 5, 2, 'Widefield Imaging in Practice', 'Cases from a busy clinic.', '{NOW-5}', '{NOW+30}', 2, 'talk-11.mp4', NULL, 2, 0, 4),
  (12, 5, 3, 'Vitrectomy Step by Step', 'A video course.', '{DAY0 14:00}', '{DAY0 14:45}', 1, 'talk-12.mp4', NULL, 2, 0, 3),
  (13, 2, 1, 'Welcome Address', 'Opening words.', '{DAY0 08:30}', '{DAY0 08:45}', 1, NULL, NULL, 2, 0, 1),
  (14, 5, 5, 'Retinal Imaging Outlook', 'Where imaging goes next.', '{DAY1 09:00}', '{DAY1 09:30}', 1, 'talk-14.mp4', NULL, 2, 1, 5),
  (20, 1, NULL, 'Abstract: Angiography Findings in Young Patients', 'Retrospective study.', '{DAY0 10:00}', NULL, NULL, NULL, '{BASE}/images/abstracts/20.jpg', 2, 0, 2),
  (21, 1, NULL, 'Abstract: Outcomes after Lens Surgery', 'Prospective series.', '{DAY1 09:00}', NULL, NULL, NULL, '{BASE}/images/abstracts/21.jpg', 2, 0, 3),
  (30, 4, 4, 'ePoster: Imaging Artefacts', 'Common pitfalls.', '{DAY0 10:00}', '{DAY0 10:15}', 1, 'eposter-30.pdf', NULL, 2, 0, 4),
  (31, 4, 4, 'ePoster: Screening in Diabetes', 'A screening programme.', '{DAY0 10:15}', '{DAY0 10:30}', 2, 'eposter-31.pdf', NULL, 2, 0, 5);
UPDATE resources SET abstract_id = 20 WHERE id = 10;

INSERT INTO authors_resources (id, resource_id, user_id) VALUES
  (1, 10, 1), (2, 11, 4), (3, 11, 2), (4, 12, 3), (5, 13, 1),
  (6, 14, 5), (7, 20, 2), (8, 21, 3), (9, 30, 4), (10, 31, 5);

INSERT INTO contacts (id, contact_name, address, phone1, mobile, fax, email, www) VALUES
  (1, 'Clara Weiss', 'Hafenstrasse 4, 20457 Hamburg, Germany', '+49 40 555 0100', '+49 170 555 0101', '+49 40 555 0199', 'info@acme-vision.example.com', 'www.acme-vision.example.com'),
  (2, 'Örjan Lind', 'Storgatan 9, 111 22 Stockholm, Sweden', '+46 8 555 0200', '+46 70 555 0201', '+46 8 555 0299', 'hello@oko-optics.example.com', 'www.oko-optics.example.com'),
  (3, 'Paul Martin', '12 Rue Haute, 1000 Bruxelles, Belgium', '+32 2 555 0300', '+32 470 555 301', '+32 2 555 0399', 'contact@bright-lens.example.com', 'www.bright-lens.example.com');

INSERT INTO exhibitors (id, name, description, logo_api_url, contact_id) VALUES
  (1, 'Acme Vision', '<p>Diagnostic devices for the clinic.</p>', '{BASE}/images/logos/1.png', 1),
  (2, 'Öko Optics', '<p>Lenses made from recycled glass.</p>', '{BASE}/images/logos/2.png', 2),
  (3, 'Bright Lens Labs', '<p>Intraocular lenses and tools.</p>', '{BASE}/images/logos/3.png', 3);

INSERT INTO exhibitorgroups (id, name) VALUES
  (1, 'main'),
  (2, 'Exhibitors');

INSERT INTO exhibitorgroup_exhibitors (id, exhibitorgroup_id, exhibitor_id) VALUES
  (1, 1, 1), (2, 2, 2), (3, 2, 3);

INSERT INTO booths (id, event_id, manage_id, mtalk_id, exhibitor_manage_id, description, mapping_id, name, exhibitor_id) VALUES
  (1, 2, 1, 1, 1, 'Corner booth', '1', 'A10', 1),
  (2, 2, 2, 2, 2, 'Island booth', '2', 'A20', 2),
  (3, 2, 3, 3, 3, 'Row booth', '3', 'B10', 3),
  (4, 2, 4, 4, 1, 'Demo corner', '4', 'B20', 1);

-- rectangles in pixels of the 800x600 floor images (a tap is looked up in image pixels)
INSERT INTO exhibitor_mappings (id, event_id, name, floor_manage_id, room_id, booth_id, floor_id, x1, y1, x2, y2) VALUES
  (1, 2, 'Main Hall', '1', 1, NULL, 1, 50, 50, 350, 250),
  (2, 2, 'Salle Étoile', '1', 2, NULL, 1, 400, 50, 750, 250),
  (3, 2, 'ePoster Terminal', '1', 3, NULL, 1, 50, 300, 350, 550),
  (4, 2, 'A10', '2', NULL, 1, 2, 50, 50, 250, 200),
  (5, 2, 'A20', '2', NULL, 2, 2, 300, 50, 500, 200),
  (6, 2, 'B10', '2', NULL, 3, 2, 550, 50, 750, 200),
  (7, 2, 'B20', '2', NULL, 4, 2, 50, 300, 250, 450);

INSERT INTO translationkeys (id, "key") VALUES
  (1, 'app.welcome.text'),
  (2, 'app.info.text');

INSERT INTO translations (id, translationkey_id, app_id, language, value, event_id) VALUES
  (1, 1, 1, 'en', '<html><body><h1>Welcome</h1><p>Welcome to the annual eye congress.</p></body></html>', 2),
  (2, 2, 1, 'en', '<html><body><h1>Venue</h1><p>Congress Centre, Hall 1 to 3. Registration opens at 07:30.</p></body></html>', 2);

-- ===== server side only: seed of the stub's own state, dropped before 2.sqlite is zipped =====

-- password is stored hashed by the stub
CREATE TABLE accounts (id INTEGER PRIMARY KEY, email VARCHAR, password VARCHAR, firstname VARCHAR, surname VARCHAR,
  academic_title VARCHAR, city VARCHAR, country VARCHAR, street VARCHAR, zip VARCHAR, gender VARCHAR,
  accept_message SMALLINT, email_notification SMALLINT);
INSERT INTO accounts VALUES
  (1001, 'demo@example.com', 'demo1234', 'Dana', 'Demo', 'Dr.', 'Paris', 'France', '1 Rue Neuve', '75001', 'f', 1, 0);

-- kind: contentsession | resource
CREATE TABLE comments (id INTEGER PRIMARY KEY, kind VARCHAR, target_id INTEGER, user_id INTEGER, text VARCHAR);
INSERT INTO comments VALUES
  (1, 'contentsession', 5, 1, 'Looking forward to this symposium.'),
  (2, 'contentsession', 5, 1001, 'Will the slides be shared?'),
  (3, 'resource', 14, 2, 'Great outlook on imaging.');

CREATE TABLE favourites (id INTEGER PRIMARY KEY, user_id INTEGER, contentsession_id INTEGER, resource_id INTEGER, created_at VARCHAR);
INSERT INTO favourites VALUES
  (1, 1001, NULL, 11, '{NOW-60}');

CREATE TABLE messages (id INTEGER PRIMARY KEY, from_user_id INTEGER, to_user_id INTEGER, title VARCHAR, content VARCHAR, created_at VARCHAR);
INSERT INTO messages VALUES
  (1, 1001, 1, 'Question about your talk', 'Could you send me the reference list?', '{NOW-90}'),
  (2, 2, 1001, 'Welcome to the congress', 'See you at the imaging symposium.', '{NOW-45}');

CREATE TABLE pushservice_messages (id INTEGER PRIMARY KEY, message VARCHAR, created_at VARCHAR);
INSERT INTO pushservice_messages VALUES
  (1, 'Registration desk is open.', '{NOW-120}'),
  (2, 'The opening ceremony starts in Main Hall.', '{NOW-60}'),
  (3, 'Coffee break in the Exhibition Hall.', '{NOW-10}');
