/*
 * Maps VideoInfo objects to rows of the SQLite table "history" and back for greenDAO. createTable
 * and dropTable manage the schema, which includes a unique index over the cover id and video id
 * pair. Each bindValues overload writes an entity into a prepared insert or update statement, and
 * the two readEntity methods rebuild an entity from a cursor row. The column order in createTable,
 * the Property ordinals, the 1-based bind indices and the cursor offsets all describe the same 42
 * columns and must change together. Two tag lists are stored as single text columns through
 * converter objects owned by this DAO.
 */
package com.lanvenex.cast.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanvenex.cast.business.record.db.OttTagImageListConverter;
import com.lanvenex.cast.business.record.db.SquareTagListConverter;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.video.model.OttTagImage;
import com.lanvenex.cast.business.video.model.SquareTag;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "history".
*/
public class VideoInfoDao extends AbstractDao<VideoInfo, Long> {

    /**
     * The same table name is written literally inside the SQL of createTable and dropTable, so
     * renaming the table means changing all three.
     */
    public static final String TABLENAME = "history";

    /**
     * Properties of entity VideoInfo.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in column "_id"; every ordinal here must match the
         * column position in createTable and the cursor offset read in readEntity(Cursor, int).
         */
        public final static Property hashId = new Property(0, Long.class, "hash_id", true, "_id");
        /**
         * Each Property pairs an ordinal with the entity field name and the column name; query
         * builders use the column name in generated SQL, so Properties.vVid.eq(x) becomes a
         * condition on column "V_VID".
         */
        public final static Property columnid = new Property(1, String.class, "columnid", false, "COLUMNID");
        public final static Property cCoverId = new Property(2, String.class, "c_cover_id", false, "C_COVER_ID");
        public final static Property cTitle = new Property(3, String.class, "c_title", false, "C_TITLE");
        public final static Property cSecondTitle = new Property(4, String.class, "c_second_title", false, "C_SECOND_TITLE");
        public final static Property tvImgtag = new Property(5, String.class, "tv_imgtag", false, "TV_IMGTAG");
        public final static Property cOutsiteEpisode = new Property(6, String.class, "c_outsite_episode", false, "C_OUTSITE_EPISODE");
        public final static Property cPic3Url = new Property(7, String.class, "c_pic3_url", false, "C_PIC3_URL");
        public final static Property cPublishDate = new Property(8, String.class, "c_publish_date", false, "C_PUBLISH_DATE");
        public final static Property cEpNum = new Property(9, String.class, "c_ep_num", false, "C_EP_NUM");
        public final static Property cPicUrl = new Property(10, String.class, "c_pic_url", false, "C_PIC_URL");
        public final static Property cType = new Property(11, String.class, "c_type", false, "C_TYPE");
        public final static Property vVid = new Property(12, String.class, "v_vid", false, "V_VID");
        public final static Property vTitle = new Property(13, String.class, "v_title", false, "V_TITLE");
        public final static Property vImgtag = new Property(14, String.class, "v_imgtag", false, "V_IMGTAG");
        public final static Property vTl = new Property(15, String.class, "v_tl", false, "V_TL");
        public final static Property vTime = new Property(16, String.class, "v_time", false, "V_TIME");
        /**
         * Properties declared with int.class map to INTEGER NOT NULL columns; the entity holds a
         * primitive for them, so they are bound without a null check and read back without an
         * isNull guard.
         */
        public final static Property iHd = new Property(17, int.class, "iHD", false, "I_HD");
        public final static Property viewTime = new Property(18, int.class, "viewTime", false, "VIEW_TIME");
        public final static Property otype = new Property(19, int.class, "otype", false, "OTYPE");
        public final static Property redpoint = new Property(20, String.class, "redpoint", false, "REDPOINT");
        public final static Property operate = new Property(21, int.class, "operate", false, "OPERATE");
        public final static Property cEpisode = new Property(22, String.class, "c_episode", false, "C_EPISODE");
        public final static Property iSubType = new Property(23, int.class, "iSubType", false, "I_SUB_TYPE");
        public final static Property pid = new Property(24, String.class, "pid", false, "PID");
        public final static Property cTimelong = new Property(25, String.class, "c_timelong", false, "C_TIMELONG");
        public final static Property matchid = new Property(26, String.class, "matchid", false, "MATCHID");
        public final static Property competitionid = new Property(27, String.class, "competitionid", false, "COMPETITIONID");
        public final static Property cateid = new Property(28, String.class, "cateid", false, "CATEID");
        public final static Property sort = new Property(29, int.class, "sort", false, "SORT");
        public final static Property topicId = new Property(30, String.class, "topic_id", false, "TOPIC_ID");
        /**
         * Declared as String because the column holds the text produced by squareTagConverter
         * rather than the list itself; ottTags below works the same way through ottTagConverter.
         */
        public final static Property squareTags = new Property(31, String.class, "squareTags", false, "SQUARE_TAGS");
        public final static Property ottTags = new Property(32, String.class, "ottTags", false, "OTT_TAGS");
        public final static Property view_vid_long = new Property(33, int.class, "view_vid_long", false, "VIEW_VID_LONG");
        public final static Property datetime = new Property(34, int.class, "datetime", false, "DATETIME");
        public final static Property episode_updated = new Property(35, String.class, "episode_updated", false, "EPISODE_UPDATED");
        public final static Property score = new Property(36, String.class, "score", false, "SCORE");
        public final static Property isChildMode = new Property(37, int.class, "isChildMode", false, "IS_CHILD_MODE");
        public final static Property head_time = new Property(38, int.class, "head_time", false, "HEAD_TIME");
        public final static Property tail_time = new Property(39, int.class, "tail_time", false, "TAIL_TIME");
        public final static Property drm = new Property(40, int.class, "drm", false, "DRM");
        public final static Property positive_trailer = new Property(41, int.class, "positive_trailer", false, "POSITIVE_TRAILER");
    }

    /**
     * One converter instance per DAO serves both directions: bindValues turns a list into text,
     * and readEntity turns the stored text back into a list.
     */
    private final SquareTagListConverter squareTagConverter = new SquareTagListConverter();
    private final OttTagImageListConverter ottTagConverter = new OttTagImageListConverter();

    /**
     * When DaoSession creates this DAO, the config passed in is that session's clone with its
     * identity scope already set.
     */
    public VideoInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // One flag controls both statements: true turns table and index creation into no-ops when
        // they already exist, and false makes either statement fail on an existing object. The
        // unique index stops two rows from sharing the same C_COVER_ID and V_VID pair. SQLite
        // treats NULLs as distinct in a unique index, so rows missing either value never collide.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the cursor offsets used in readEntity(Cursor, int): column N is read at
        // offset + N and bound at index N + 1.
        db.execSQL("CREATE TABLE " + constraint + "\"history\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: hash_id
                "\"COLUMNID\" TEXT," + // 1: columnid
                "\"C_COVER_ID\" TEXT," + // 2: c_cover_id
                "\"C_TITLE\" TEXT," + // 3: c_title
                "\"C_SECOND_TITLE\" TEXT," + // 4: c_second_title
                "\"TV_IMGTAG\" TEXT," + // 5: tv_imgtag
                "\"C_OUTSITE_EPISODE\" TEXT," + // 6: c_outsite_episode
                "\"C_PIC3_URL\" TEXT," + // 7: c_pic3_url
                "\"C_PUBLISH_DATE\" TEXT," + // 8: c_publish_date
                "\"C_EP_NUM\" TEXT," + // 9: c_ep_num
                "\"C_PIC_URL\" TEXT," + // 10: c_pic_url
                "\"C_TYPE\" TEXT," + // 11: c_type
                "\"V_VID\" TEXT," + // 12: v_vid
                "\"V_TITLE\" TEXT," + // 13: v_title
                "\"V_IMGTAG\" TEXT," + // 14: v_imgtag
                "\"V_TL\" TEXT," + // 15: v_tl
                "\"V_TIME\" TEXT," + // 16: v_time
                "\"I_HD\" INTEGER NOT NULL ," + // 17: iHD
                "\"VIEW_TIME\" INTEGER NOT NULL ," + // 18: viewTime
                "\"OTYPE\" INTEGER NOT NULL ," + // 19: otype
                "\"REDPOINT\" TEXT," + // 20: redpoint
                "\"OPERATE\" INTEGER NOT NULL ," + // 21: operate
                "\"C_EPISODE\" TEXT," + // 22: c_episode
                "\"I_SUB_TYPE\" INTEGER NOT NULL ," + // 23: iSubType
                "\"PID\" TEXT," + // 24: pid
                "\"C_TIMELONG\" TEXT," + // 25: c_timelong
                "\"MATCHID\" TEXT," + // 26: matchid
                "\"COMPETITIONID\" TEXT," + // 27: competitionid
                "\"CATEID\" TEXT," + // 28: cateid
                "\"SORT\" INTEGER NOT NULL ," + // 29: sort
                "\"TOPIC_ID\" TEXT," + // 30: topic_id
                "\"SQUARE_TAGS\" TEXT," + // 31: squareTags
                "\"OTT_TAGS\" TEXT," + // 32: ottTags
                "\"VIEW_VID_LONG\" INTEGER NOT NULL ," + // 33: view_vid_long
                "\"DATETIME\" INTEGER NOT NULL ," + // 34: datetime
                "\"EPISODE_UPDATED\" TEXT," + // 35: episode_updated
                "\"SCORE\" TEXT," + // 36: score
                "\"IS_CHILD_MODE\" INTEGER NOT NULL ," + // 37: isChildMode
                "\"HEAD_TIME\" INTEGER NOT NULL ," + // 38: head_time
                "\"TAIL_TIME\" INTEGER NOT NULL ," + // 39: tail_time
                "\"DRM\" INTEGER NOT NULL ," + // 40: drm
                "\"POSITIVE_TRAILER\" INTEGER NOT NULL );"); // 41: positive_trailer
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_history_C_COVER_ID_DESC_V_VID_DESC" +
                " ON \"history\"" +
                " (\"C_COVER_ID\" DESC,\"V_VID\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its unique index, so no separate DROP INDEX is needed;
        // with ifExists false, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"history\"";
        db.execSQL(sql);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the row slice that starts at offset; a NULL there yields null,
        // meaning the row has no key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoInfo entity) {
        // A statement can be reused for several entities, so every parameter is first reset to
        // NULL; without this, a null field would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        // Nullable fields are bound only when set and otherwise keep the cleared NULL. Column N
        // binds at index N + 1, so hash_id goes to 1 and v_time, column 16, goes to 17. A null
        // hash_id on insert lets SQLite choose the row id for the INTEGER PRIMARY KEY column.
        Long hash_id = entity.getHash_id();
        if (hash_id != null) {
            stmt.bindLong(1, hash_id);
        }
 
        String columnid = entity.getColumnid();
        if (columnid != null) {
            stmt.bindString(2, columnid);
        }
 
        String c_cover_id = entity.getC_cover_id();
        if (c_cover_id != null) {
            stmt.bindString(3, c_cover_id);
        }
 
        String c_title = entity.getC_title();
        if (c_title != null) {
            stmt.bindString(4, c_title);
        }
 
        String c_second_title = entity.getC_second_title();
        if (c_second_title != null) {
            stmt.bindString(5, c_second_title);
        }
 
        String tv_imgtag = entity.getTv_imgtag();
        if (tv_imgtag != null) {
            stmt.bindString(6, tv_imgtag);
        }
 
        String c_outsite_episode = entity.getC_outsite_episode();
        if (c_outsite_episode != null) {
            stmt.bindString(7, c_outsite_episode);
        }
 
        String c_pic3_url = entity.getC_pic3_url();
        if (c_pic3_url != null) {
            stmt.bindString(8, c_pic3_url);
        }
 
        String c_publish_date = entity.getC_publish_date();
        if (c_publish_date != null) {
            stmt.bindString(9, c_publish_date);
        }
 
        String c_ep_num = entity.getC_ep_num();
        if (c_ep_num != null) {
            stmt.bindString(10, c_ep_num);
        }
 
        String c_pic_url = entity.getC_pic_url();
        if (c_pic_url != null) {
            stmt.bindString(11, c_pic_url);
        }
 
        String c_type = entity.getC_type();
        if (c_type != null) {
            stmt.bindString(12, c_type);
        }
 
        String v_vid = entity.getV_vid();
        if (v_vid != null) {
            stmt.bindString(13, v_vid);
        }
 
        String v_title = entity.getV_title();
        if (v_title != null) {
            stmt.bindString(14, v_title);
        }
 
        String v_imgtag = entity.getV_imgtag();
        if (v_imgtag != null) {
            stmt.bindString(15, v_imgtag);
        }
 
        String v_tl = entity.getV_tl();
        if (v_tl != null) {
            stmt.bindString(16, v_tl);
        }
 
        String v_time = entity.getV_time();
        if (v_time != null) {
            stmt.bindString(17, v_time);
        }
        // int values are passed to bindLong, which widens them without loss; these columns are NOT
        // NULL and always receive a value.
        stmt.bindLong(18, entity.getIHD());
        stmt.bindLong(19, entity.getViewTime());
        stmt.bindLong(20, entity.getOtype());
 
        String redpoint = entity.getRedpoint();
        if (redpoint != null) {
            stmt.bindString(21, redpoint);
        }
        // Int and text columns are interleaved here, so each bind index must follow the column
        // position in createTable, whatever the column's type.
        stmt.bindLong(22, entity.getOperate());
 
        String c_episode = entity.getC_episode();
        if (c_episode != null) {
            stmt.bindString(23, c_episode);
        }
        stmt.bindLong(24, entity.getISubType());
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(25, pid);
        }
 
        String c_timelong = entity.getC_timelong();
        if (c_timelong != null) {
            stmt.bindString(26, c_timelong);
        }
 
        String matchid = entity.getMatchid();
        if (matchid != null) {
            stmt.bindString(27, matchid);
        }
 
        String competitionid = entity.getCompetitionid();
        if (competitionid != null) {
            stmt.bindString(28, competitionid);
        }
 
        String cateid = entity.getCateid();
        if (cateid != null) {
            stmt.bindString(29, cateid);
        }
        stmt.bindLong(30, entity.getSort());
 
        String topic_id = entity.getTopic_id();
        if (topic_id != null) {
            stmt.bindString(31, topic_id);
        }

        // A null list is stored as SQL NULL, while any non-null list, including an empty one, is
        // stored as whatever text the converter returns.
        ArrayList<SquareTag> tags = entity.getSquareTags();
        if (tags != null) {
            // The converter's text fills parameter 32, the SQUARE_TAGS column at ordinal 31.
            stmt.bindString(32, squareTagConverter.convertToDatabaseValue(tags));
        }
        //ott标签
        ArrayList<OttTagImage> ottTags = entity.getOttTags();
        // OTT_TAGS at parameter 33 is handled the same way through ottTagConverter.
        if (ottTags != null) {
            stmt.bindString(33, ottTagConverter.convertToDatabaseValue(ottTags));
        }
        // From here to the end only episode_updated and score may be NULL; every other column is
        // an int and is always bound.
        stmt.bindLong(34, entity.getView_vid_long());
        stmt.bindLong(35, entity.getDatetime());
 
        String episode_updated = entity.getEpisode_updated();
        if (episode_updated != null) {
            stmt.bindString(36, episode_updated);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(37, score);
        }
        stmt.bindLong(38, entity.getIsChildMode());
        stmt.bindLong(39, entity.getHead_time());
        stmt.bindLong(40, entity.getTail_time());
        stmt.bindLong(41, entity.getDrm());
        // Parameter 42 is the last one and matches POSITIVE_TRAILER, the column at ordinal 41.
        stmt.bindLong(42, entity.getPositive_trailer());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoInfo entity) {
        // Android SQLiteStatement overload of the method above; which overload is used depends on
        // the statement type, so both must bind the same values at the same indices.
        stmt.clearBindings();
 
        Long hash_id = entity.getHash_id();
        if (hash_id != null) {
            stmt.bindLong(1, hash_id);
        }
 
        String columnid = entity.getColumnid();
        if (columnid != null) {
            stmt.bindString(2, columnid);
        }
 
        String c_cover_id = entity.getC_cover_id();
        if (c_cover_id != null) {
            stmt.bindString(3, c_cover_id);
        }
 
        String c_title = entity.getC_title();
        if (c_title != null) {
            stmt.bindString(4, c_title);
        }
 
        String c_second_title = entity.getC_second_title();
        if (c_second_title != null) {
            stmt.bindString(5, c_second_title);
        }
 
        String tv_imgtag = entity.getTv_imgtag();
        if (tv_imgtag != null) {
            stmt.bindString(6, tv_imgtag);
        }
 
        String c_outsite_episode = entity.getC_outsite_episode();
        if (c_outsite_episode != null) {
            stmt.bindString(7, c_outsite_episode);
        }
 
        String c_pic3_url = entity.getC_pic3_url();
        if (c_pic3_url != null) {
            stmt.bindString(8, c_pic3_url);
        }
 
        String c_publish_date = entity.getC_publish_date();
        if (c_publish_date != null) {
            stmt.bindString(9, c_publish_date);
        }
 
        String c_ep_num = entity.getC_ep_num();
        if (c_ep_num != null) {
            stmt.bindString(10, c_ep_num);
        }
 
        String c_pic_url = entity.getC_pic_url();
        if (c_pic_url != null) {
            stmt.bindString(11, c_pic_url);
        }
 
        String c_type = entity.getC_type();
        if (c_type != null) {
            stmt.bindString(12, c_type);
        }
 
        String v_vid = entity.getV_vid();
        if (v_vid != null) {
            stmt.bindString(13, v_vid);
        }
 
        String v_title = entity.getV_title();
        if (v_title != null) {
            stmt.bindString(14, v_title);
        }
 
        String v_imgtag = entity.getV_imgtag();
        if (v_imgtag != null) {
            stmt.bindString(15, v_imgtag);
        }
 
        String v_tl = entity.getV_tl();
        if (v_tl != null) {
            stmt.bindString(16, v_tl);
        }
 
        String v_time = entity.getV_time();
        if (v_time != null) {
            stmt.bindString(17, v_time);
        }
        stmt.bindLong(18, entity.getIHD());
        stmt.bindLong(19, entity.getViewTime());
        stmt.bindLong(20, entity.getOtype());
 
        String redpoint = entity.getRedpoint();
        if (redpoint != null) {
            stmt.bindString(21, redpoint);
        }
        stmt.bindLong(22, entity.getOperate());
 
        String c_episode = entity.getC_episode();
        if (c_episode != null) {
            stmt.bindString(23, c_episode);
        }
        stmt.bindLong(24, entity.getISubType());
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(25, pid);
        }
 
        String c_timelong = entity.getC_timelong();
        if (c_timelong != null) {
            stmt.bindString(26, c_timelong);
        }
 
        String matchid = entity.getMatchid();
        if (matchid != null) {
            stmt.bindString(27, matchid);
        }
 
        String competitionid = entity.getCompetitionid();
        if (competitionid != null) {
            stmt.bindString(28, competitionid);
        }
 
        String cateid = entity.getCateid();
        if (cateid != null) {
            stmt.bindString(29, cateid);
        }
        stmt.bindLong(30, entity.getSort());
 
        String topic_id = entity.getTopic_id();
        if (topic_id != null) {
            stmt.bindString(31, topic_id);
        }

        // The tag lists pass through the same converter instances as in the other overload, so
        // both produce identical text for the same list.
        ArrayList<SquareTag> tags = entity.getSquareTags();
        if (tags != null) {
            stmt.bindString(32, squareTagConverter.convertToDatabaseValue(tags));
        }
        //ott标签
        ArrayList<OttTagImage> ottTags = entity.getOttTags();
        if (ottTags != null) {
            stmt.bindString(33, ottTagConverter.convertToDatabaseValue(ottTags));
        }
        stmt.bindLong(34, entity.getView_vid_long());
        stmt.bindLong(35, entity.getDatetime());
 
        String episode_updated = entity.getEpisode_updated();
        if (episode_updated != null) {
            stmt.bindString(36, episode_updated);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(37, score);
        }
        stmt.bindLong(38, entity.getIsChildMode());
        stmt.bindLong(39, entity.getHead_time());
        stmt.bindLong(40, entity.getTail_time());
        stmt.bindLong(41, entity.getDrm());
        // A column added to the table needs a matching bind in both overloads; otherwise inserts
        // through one statement type would leave it NULL or break its NOT NULL constraint.
        stmt.bindLong(42, entity.getPositive_trailer());
    }

    @Override
    public Long getKey(VideoInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getHash_id();
        } else {
            return null;
        }
    }

    @Override
    public VideoInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order.
        // offset is added to each index so the row can start partway through a wider cursor; a
        // query on this table alone reads from 0. isNull guards keep SQL NULL as Java null for
        // every nullable column, including the key.
        VideoInfo entity = new VideoInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // hash_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // columnid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // c_cover_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // c_title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // c_second_title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tv_imgtag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // c_outsite_episode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // c_pic3_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // c_publish_date
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // c_ep_num
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // c_pic_url
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // c_type
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // v_vid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // v_title
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // v_imgtag
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // v_tl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // v_time
            cursor.getInt(offset + 17), // iHD
            cursor.getInt(offset + 18), // viewTime
            cursor.getInt(offset + 19), // otype
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // redpoint
            cursor.getInt(offset + 21), // operate
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // c_episode
            cursor.getInt(offset + 23), // iSubType
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // pid
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // c_timelong
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // matchid
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // competitionid
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // cateid
            cursor.getInt(offset + 29), // sort
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // topic_id
            cursor.isNull(offset + 31) ? null : squareTagConverter.convertToEntityProperty(cursor.getString(offset + 31)), // squareTags
            cursor.isNull(offset + 32) ? null : ottTagConverter.convertToEntityProperty(cursor.getString(offset + 32)), // ottTags
            cursor.getInt(offset + 33), // view_vid_long
            cursor.getInt(offset + 34), // datetime
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // episode_updated
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // score
            cursor.getInt(offset + 37), // isChildMode
            cursor.getInt(offset + 38), // head_time
            cursor.getInt(offset + 39), // tail_time
            cursor.getInt(offset + 40), // drm
            cursor.getInt(offset + 41) // positive_trailer
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, VideoInfo entity, int offset) {
        // Fills an existing instance in place, using the same offsets as the constructor form, as
        // when an already loaded entity is refreshed; every field, including hash_id, is
        // overwritten.
        entity.setHash_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setColumnid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setC_cover_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setC_title(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setC_second_title(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTv_imgtag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setC_outsite_episode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setC_pic3_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setC_publish_date(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setC_ep_num(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setC_pic_url(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setC_type(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setV_vid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setV_title(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setV_imgtag(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setV_tl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setV_time(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIHD(cursor.getInt(offset + 17));
        entity.setViewTime(cursor.getInt(offset + 18));
        entity.setOtype(cursor.getInt(offset + 19));
        entity.setRedpoint(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOperate(cursor.getInt(offset + 21));
        entity.setC_episode(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setISubType(cursor.getInt(offset + 23));
        entity.setPid(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setC_timelong(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setMatchid(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCompetitionid(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setCateid(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setSort(cursor.getInt(offset + 29));
        entity.setTopic_id(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        // A NULL column restores a null list; otherwise the converter parses the stored text back
        // into a list, so a change to the converter's text format also changes how already saved
        // rows are read.
        entity.setSquareTags(cursor.isNull(offset + 31) ? null : squareTagConverter.convertToEntityProperty(cursor.getString(offset + 31)));
        entity.setOttTags(cursor.isNull(offset + 32) ? null : ottTagConverter.convertToEntityProperty(cursor.getString(offset + 32)));
        entity.setView_vid_long(cursor.getInt(offset + 33));
        entity.setDatetime(cursor.getInt(offset + 34));
        entity.setEpisode_updated(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setScore(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setIsChildMode(cursor.getInt(offset + 37));
        entity.setHead_time(cursor.getInt(offset + 38));
        entity.setTail_time(cursor.getInt(offset + 39));
        entity.setDrm(cursor.getInt(offset + 40));
        // Offset 41 is the final column, so a cursor slice for this entity spans exactly 42
        // columns starting at offset.
        entity.setPositive_trailer(cursor.getInt(offset + 41));
    }

    @Override
    protected final Long updateKeyAfterInsert(VideoInfo entity, long rowId) {
        // Receives the row id SQLite assigned on insert; because _id is an INTEGER PRIMARY KEY it
        // equals that row id, so an entity inserted with a null hash_id into an empty table gets 1
        // here.
        entity.setHash_id(rowId);
        // The same value is returned to the base class as the inserted entity's key.
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update and refresh calls, which locate rows by the single Long
        // key.
        return true;
    }

    @Override
    public boolean hasKey(VideoInfo entity) {
        // A null hash_id marks an entity with no row yet; a later insert fills it through
        // updateKeyAfterInsert.
        return entity.getHash_id() != null;
    }

}
