-- User database (databases/user_info.db, shipped zipped as res/raw/user_info, attached as user_info).
-- Schema only: the app writes every row itself (history, lists, study goals, study status, calendar,
-- owned products). sync_id is the key that insertOrUpdate (REPLACE) and the sync merge match on.
-- Column types follow the DDL the app runs itself (UpgrateToNewVersion250): row times are milliseconds
-- stored as double, flags as bool (numeric affinity, so is_finishsync = '0' compares as a number).
-- The other times (started_time, duretime, studymodified_time, date_time) are integer: the sync reads
-- them with Cursor.getString into long fields of the *Bean classes, which needs "123", not "123.0".

CREATE TABLE tb_history (
  sync_id text PRIMARY KEY,
  search_content text,
  is_long_setence bool DEFAULT 0,
  updated_time double DEFAULT(0),
  created_time double DEFAULT(0),
  last_action double DEFAULT(0),
  is_delete bool DEFAULT 0,
  is_finishsync bool DEFAULT 0
);

CREATE TABLE tb_mygroup (
  sync_id text PRIMARY KEY,
  mygroup_type integer DEFAULT 0,
  title text,
  des text,
  updated_time double DEFAULT(0),
  created_time double DEFAULT(0),
  last_action double DEFAULT(0),
  is_delete bool DEFAULT 0,
  is_finishsync bool DEFAULT 0,
  parent_id text
);

CREATE TABLE tb_mygroup_card (
  sync_id text PRIMARY KEY,
  mygroup_type integer,
  title text,
  des text,
  updated_time double DEFAULT(0),
  created_time double DEFAULT(0),
  last_action double DEFAULT(0),
  is_delete bool,
  is_finishsync bool
);

CREATE TABLE tb_mygroup_card_share (
  sync_id text PRIMARY KEY,
  title text,
  updated_time double DEFAULT(0),
  created_time double DEFAULT(0),
  last_action double DEFAULT(0),
  is_delete bool,
  is_finishsync bool
);

CREATE TABLE tb_mygroup_word_mapping (
  sync_id text PRIMARY KEY,
  group_id text,
  table_type integer,
  table_word_id integer,
  order_num double DEFAULT(0),
  study_status integer DEFAULT 0,
  studymodified_time integer DEFAULT 0,
  updated_time double DEFAULT(0),
  created_time double DEFAULT(0),
  last_action double DEFAULT(0),
  is_delete bool DEFAULT 0,
  is_finishsync bool DEFAULT 0
);
CREATE INDEX idx_mygroup_word_mapping_group ON tb_mygroup_word_mapping(group_id);

CREATE TABLE tb_learntarget (
  sync_id text PRIMARY KEY,
  card_id text,
  word_count integer DEFAULT 0,
  learnable_count integer DEFAULT 0,
  duretime integer DEFAULT 0,
  started_time integer DEFAULT 0,
  is_current integer DEFAULT 0,
  op_displayquestion integer DEFAULT 0,
  op_order integer DEFAULT 0,
  op_showpinyin integer DEFAULT 0,
  updated_time double DEFAULT(0),
  created_time double DEFAULT(0),
  last_action double DEFAULT(0),
  is_delete bool DEFAULT 0,
  is_finishsync bool DEFAULT 0
);

CREATE TABLE tb_subcategory_word_studystatus_mapping (
  sync_id text PRIMARY KEY,
  study_status integer DEFAULT 0,
  studymodified_time integer DEFAULT 0,
  updated_time double DEFAULT(0),
  created_time double DEFAULT(0),
  last_action double DEFAULT(0),
  is_delete bool DEFAULT 0,
  is_finishsync bool DEFAULT 0
);

CREATE TABLE tb_calendar_record (
  sync_id text PRIMARY KEY,
  date_time integer DEFAULT 0,
  event_type integer DEFAULT 0,
  remark text,
  updated_time double DEFAULT(0),
  created_time double DEFAULT(0),
  last_action double DEFAULT(0),
  is_delete bool DEFAULT 0,
  is_finishsync bool DEFAULT 0
);

-- Owned products: a row per bought SKU (price_android); the coins row keeps the balance in amount.
-- ProductUserinfoTb uses create_time/update_time, unlike the other tables here.
CREATE TABLE user_product (
  product_id integer PRIMARY KEY,
  price_android text,
  amount integer DEFAULT 0,
  create_time double DEFAULT(0),
  update_time double DEFAULT(0),
  last_action double DEFAULT(0),
  is_delete bool DEFAULT 0,
  is_finishsync bool DEFAULT 0
);
