/*
 * Maps AccountInfo objects to rows of the keyless account table for greenDAO. Properties fixes
 * each field's column and position, createTable and dropTable manage the schema, the two
 * bindValues methods copy an entity into a statement, and readEntity copies a cursor row back.
 * Positions must agree everywhere: ordinal n is bind index n + 1 and cursor column offset + n. No
 * column is a primary key, so every key method answers false or null.
 */
package com.lanvenex.cast.framework.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.core.account.login.VipInfo;
import com.lanvenex.cast.framework.core.account.login.VipInfoConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is Void to match a table with no primary key column.
 */
public class AccountInfoDao extends AbstractDao<AccountInfo, Void> {

    /**
     * Must match the quoted table name written literally in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "account";

    /**
     * Properties of entity AccountInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; all 19
         * have the flag false.
         */
        public final static Property AccessToken = new Property(0, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property Appid = new Property(1, String.class, "appid", false, "APPID");
        public final static Property HeadPicUrl = new Property(2, String.class, "headPicUrl", false, "HEAD_PIC_URL");
        public final static Property KtLicenseAccount = new Property(3, String.class, "ktLicenseAccount", false, "KT_LICENSE_ACCOUNT");
        public final static Property KtLogin = new Property(4, String.class, "ktLogin", false, "KT_LOGIN");
        public final static Property KtNickname = new Property(5, String.class, "ktNickname", false, "KT_NICKNAME");
        public final static Property KtUserid = new Property(6, String.class, "ktUserid", false, "KT_USERID");
        public final static Property LicenseAccount = new Property(7, String.class, "licenseAccount", false, "LICENSE_ACCOUNT");
        public final static Property LicenseOwner = new Property(8, String.class, "licenseOwner", false, "LICENSE_OWNER");
        public final static Property MainLogin = new Property(9, String.class, "mainLogin", false, "MAIN_LOGIN");
        public final static Property Nick = new Property(10, String.class, "nick", false, "NICK");
        public final static Property OauthConsumerKey = new Property(11, String.class, "oauthConsumerKey", false, "OAUTH_CONSUMER_KEY");
        public final static Property Openid = new Property(12, String.class, "openid", false, "OPENID");
        public final static Property Phone = new Property(13, String.class, "phone", false, "PHONE");
        public final static Property Vuserid = new Property(14, String.class, "vuserid", false, "VUSERID");
        public final static Property Vusession = new Property(15, String.class, "vusession", false, "VUSESSION");
        /**
         * The only non-text column: it is stored as INTEGER NOT NULL, with 1 for true and 0 for
         * false.
         */
        public final static Property IsExpired = new Property(16, boolean.class, "isExpired", false, "IS_EXPIRED");
        /**
         * Field name is raw, but bindValues and readEntity map it to the entity's session ticket.
         */
        public final static Property Raw = new Property(17, String.class, "raw", false, "RAW");
        /**
         * Declared as String because the VIP list is stored as the text produced by
         * vipInfoConverter.
         */
        public final static Property VipInfoList = new Property(18, String.class, "vipInfoList", false, "VIP_INFO_LIST");
    }

    /**
     * One converter per DAO instance, shared by both bindValues methods and readEntity to turn a
     * List<VipInfo> into column text and back.
     */
    private final VipInfoConverter vipInfoConverter = new VipInfoConverter();

    public AccountInfoDao(DaoConfig config, AccountDaoSession daoSession) {
        // The config comes from AccountDaoSession, already cloned and with its identity scope set.
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, running this against an existing table makes SQLite raise an
        // error instead of skipping.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only IS_EXPIRED is NOT NULL; every other column accepts NULL, which is how bindValues
        // stores null fields.
        db.execSQL("CREATE TABLE " + constraint + "\"account\" (" + //
                "\"ACCESS_TOKEN\" TEXT," + // 0: accessToken
                "\"APPID\" TEXT," + // 1: appid
                "\"HEAD_PIC_URL\" TEXT," + // 2: headPicUrl
                "\"KT_LICENSE_ACCOUNT\" TEXT," + // 3: ktLicenseAccount
                "\"KT_LOGIN\" TEXT," + // 4: ktLogin
                "\"KT_NICKNAME\" TEXT," + // 5: ktNickname
                "\"KT_USERID\" TEXT," + // 6: ktUserid
                "\"LICENSE_ACCOUNT\" TEXT," + // 7: licenseAccount
                "\"LICENSE_OWNER\" TEXT," + // 8: licenseOwner
                "\"MAIN_LOGIN\" TEXT," + // 9: mainLogin
                "\"NICK\" TEXT," + // 10: nick
                "\"OAUTH_CONSUMER_KEY\" TEXT," + // 11: oauthConsumerKey
                "\"OPENID\" TEXT," + // 12: openid
                "\"PHONE\" TEXT," + // 13: phone
                "\"VUSERID\" TEXT," + // 14: vuserid
                "\"VUSESSION\" TEXT," + // 15: vusession
                "\"IS_EXPIRED\" INTEGER NOT NULL ," + // 16: isExpired
                "\"RAW\" TEXT," + // 17: raw
                "\"VIP_INFO_LIST\" TEXT);"); // 18: vipInfoList
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op, which DropOnUpgradeHelper
        // relies on before it recreates the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"account\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountInfo entity) {
        // Clearing first matters: a reused statement would otherwise keep a previous entity's
        // value in any slot this entity leaves unbound.
        stmt.clearBindings();

        String accessToken = entity.getAccessToken();
        // A null field is left unbound and so written as NULL; the same rule holds for every text
        // field below.
        if (accessToken != null) {
            // Bind indexes are 1-based, so each is the Properties ordinal plus one; for example
            // AccessToken, ordinal 0, binds at 1.
            stmt.bindString(1, accessToken);
        }

        String appid = entity.getAppid();
        if (appid != null) {
            stmt.bindString(2, appid);
        }

        String headPicUrl = entity.getHeadPicUrl();
        if (headPicUrl != null) {
            stmt.bindString(3, headPicUrl);
        }

        String ktLicenseAccount = entity.getKtLicenseAccount();
        if (ktLicenseAccount != null) {
            stmt.bindString(4, ktLicenseAccount);
        }

        String ktLogin = entity.getKtLogin();
        if (ktLogin != null) {
            stmt.bindString(5, ktLogin);
        }

        String ktNickname = entity.getKtNickname();
        if (ktNickname != null) {
            stmt.bindString(6, ktNickname);
        }

        String ktUserid = entity.getKtUserid();
        if (ktUserid != null) {
            stmt.bindString(7, ktUserid);
        }

        String licenseAccount = entity.getLicenseAccount();
        if (licenseAccount != null) {
            stmt.bindString(8, licenseAccount);
        }

        String licenseOwner = entity.getLicenseOwner();
        if (licenseOwner != null) {
            stmt.bindString(9, licenseOwner);
        }

        String mainLogin = entity.getMainLogin();
        if (mainLogin != null) {
            stmt.bindString(10, mainLogin);
        }

        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(11, nick);
        }

        String oauthConsumerKey = entity.getOauthConsumerKey();
        if (oauthConsumerKey != null) {
            stmt.bindString(12, oauthConsumerKey);
        }

        String openid = entity.getOpenid();
        if (openid != null) {
            stmt.bindString(13, openid);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(14, phone);
        }

        String vuserid = entity.getVuserid();
        if (vuserid != null) {
            stmt.bindString(15, vuserid);
        }

        String vusession = entity.getVusession();
        if (vusession != null) {
            stmt.bindString(16, vusession);
        }
        // Always bound because the column is NOT NULL; true gives 1 at index 17, which is ordinal
        // 16.
        stmt.bindLong(17, entity.isExpired() ? 1L : 0L);

        // The session ticket goes into the RAW column at index 18.
        String raw = entity.getSessionTicket();
        if (raw != null) {
            stmt.bindString(18, raw);
        }

        List<VipInfo> vipInfoList = entity.getVipList();
        if (vipInfoList != null) {
            // A null list leaves the column NULL; a non-null list, even an empty one, is stored as
            // whatever text the converter returns.
            stmt.bindString(19, vipInfoConverter.convertToDatabaseValue(vipInfoList));
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(android.database.sqlite.SQLiteStatement stmt, AccountInfo entity) {
        // Same bindings as the DatabaseStatement variant, but for the platform statement type;
        // both must change together when a column is added or moved.
        stmt.clearBindings();

        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(1, accessToken);
        }

        String appid = entity.getAppid();
        if (appid != null) {
            stmt.bindString(2, appid);
        }

        String headPicUrl = entity.getHeadPicUrl();
        if (headPicUrl != null) {
            stmt.bindString(3, headPicUrl);
        }

        String ktLicenseAccount = entity.getKtLicenseAccount();
        if (ktLicenseAccount != null) {
            stmt.bindString(4, ktLicenseAccount);
        }

        String ktLogin = entity.getKtLogin();
        if (ktLogin != null) {
            stmt.bindString(5, ktLogin);
        }

        String ktNickname = entity.getKtNickname();
        if (ktNickname != null) {
            stmt.bindString(6, ktNickname);
        }

        String ktUserid = entity.getKtUserid();
        if (ktUserid != null) {
            stmt.bindString(7, ktUserid);
        }

        String licenseAccount = entity.getLicenseAccount();
        if (licenseAccount != null) {
            stmt.bindString(8, licenseAccount);
        }

        String licenseOwner = entity.getLicenseOwner();
        if (licenseOwner != null) {
            stmt.bindString(9, licenseOwner);
        }

        String mainLogin = entity.getMainLogin();
        if (mainLogin != null) {
            stmt.bindString(10, mainLogin);
        }

        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(11, nick);
        }

        String oauthConsumerKey = entity.getOauthConsumerKey();
        if (oauthConsumerKey != null) {
            stmt.bindString(12, oauthConsumerKey);
        }

        String openid = entity.getOpenid();
        if (openid != null) {
            stmt.bindString(13, openid);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(14, phone);
        }

        String vuserid = entity.getVuserid();
        if (vuserid != null) {
            stmt.bindString(15, vuserid);
        }

        String vusession = entity.getVusession();
        if (vusession != null) {
            stmt.bindString(16, vusession);
        }
        // Bound unconditionally, unlike the text columns.
        stmt.bindLong(17, entity.isExpired() ? 1L : 0L);

        String raw = entity.getSessionTicket();
        if (raw != null) {
            stmt.bindString(18, raw);
        }

        List<VipInfo> vipInfoList = entity.getVipList();
        if (vipInfoList != null) {
            // Must use the same converter as readEntity so the stored text reads back.
            stmt.bindString(19, vipInfoConverter.convertToDatabaseValue(vipInfoList));
        }
    }

    @Override
    public boolean hasKey(AccountInfo entity) {
        // Answers false for every entity, since the table has no key column.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void getKey(AccountInfo entity) {
        // Always null because the key type is Void.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public AccountInfo readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity and fills it through the three-argument overload, so both read
        // paths share one column mapping.
        AccountInfo entity = new AccountInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, AccountInfo entity, int offset) {
        // offset is where this entity's first column sits in the cursor row; each field reads
        // offset plus its ordinal, and a NULL column gives a null field.
        entity.setAccessToken(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAppid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHeadPicUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKtLicenseAccount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKtLogin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKtNickname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setKtUserid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLicenseAccount(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLicenseOwner(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMainLogin(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNick(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOauthConsumerKey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOpenid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // For example, an entity saved with a null phone reads column offset + 13 as NULL and gets
        // a null phone back.
        entity.setPhone(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVuserid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVusession(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // No isNull check because the column is NOT NULL; any non-zero value reads as true, so a
        // stored 1 becomes true and 0 becomes false.
        entity.setExpired(cursor.getShort(offset + 16) != 0);
        // The RAW column holds the session ticket.
        entity.setSessionTicket(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // A NULL column gives a null list, not an empty one; otherwise the stored text goes back
        // through the converter.
        entity.setVipList(cursor.isNull(offset + 18) ? null : vipInfoConverter.convertToEntityProperty(cursor.getString(offset + 18)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Void updateKeyAfterInsert(AccountInfo entity, long rowId) {
        // The generated row id is dropped because the entity has no key field to receive it.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Nothing to read, as no key column exists.
        return null;
    }

}
