/*
 * Keeps up to MAX_USERS saved logins (name, password, auto-login token, count, save time) in a
 * SQLite table named user_info. Every public static method builds a fresh UserDatabase, runs one
 * helper call and closes it again, so no connection is held between calls. UserDbHelper does the
 * SQL and logs failures instead of throwing them: writes are silently lost and reads return null.
 * ExternalDbContext is handed to the helper as its Context, so the helper's database file location
 * goes through its getDatabasePath override.
 */
package com.mellevia.sdk.local;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户相关数据存取的sqlite数据库
 * 保存在应用私有的数据库目录下,其他应用读不到其中的密码和自动登录token
 */
public class UserDatabase {
	/**
	 * 数据库的名称
	 */
	private static final String DB_NAME = "us_db.dat";
	/**
	 * Upper bound on stored rows: insertUser evicts the oldest row once this many exist, and
	 * queryAllUsers never returns more than this.
	 */
	private static final int MAX_USERS = 10;

	/**
	 * The helper is built over ExternalDbContext rather than the raw context, so the file location
	 * the helper resolves goes through the override below.
	 */
	private UserDatabase(Context context) {
        ExternalDbContext externalDbContext = new ExternalDbContext(context);
        dbHelper = new UserDbHelper(externalDbContext);
	}
	/**
	 * Owned by this instance only; the static entry points close it right after their single
	 * operation.
	 */
	private UserDbHelper dbHelper;

	/**
	 * 返回数据库的保存路径,最终路径
	 */
	public static String getDbPath(Context context) {
		// Resolved through the given context's own getDatabasePath, not through ExternalDbContext,
		// so this is the standard database directory of that context.
		return buildDbPath(context);
	}

	/**
	 * 关闭数据库
	 */
	private void close() {
		// UserDbHelper.close opens the writable database if needed and then closes that handle.
		dbHelper.close();
	}

	/**
	 * 保存一个用户
	 */
	public static void saveUser(Context context,LoginUserInfo user) {
        UserDatabase db = new UserDatabase(context);
        db.addUser(user);
        db.close();
	}
	
	
	/**
	 * Removes the row whose name matches exactly; an unknown name changes nothing, and errors are
	 * only logged.
	 */
	public static void  deleteUser(Context context,String user_name){
        UserDatabase db = new UserDatabase(context);
        db.removeUser(user_name);
        db.close();
	}
	
	/**
	 * 保存用户列表
	 */
	public static void saveUsers(Context context,List<LoginUserInfo> userList) {
		// A null list returns before the database is opened; an empty list still opens and closes
		// it.
		if(userList == null){
			return;
		}
        UserDatabase db = new UserDatabase(context);
		// Each entry goes through insertUser, so names already stored are skipped and eviction can
		// happen per entry: saving 12 new names into an empty table keeps the 10 with the latest
		// save times.
		for(LoginUserInfo info : userList){
            db.addUser(info);
		}
        db.close();
	}


	private void addUser(LoginUserInfo user) {
		dbHelper.insertUser(user);
	}

	private void removeUser(String user_name) {
		dbHelper.deleteUser(user_name);
	}

	/**
	 * 查询一个用户
	 */
	public static LoginUserInfo getUser(Context context,String user_name) {
        UserDatabase db = new UserDatabase(context);
        // Null both when the name is not stored and when the query failed.
        LoginUserInfo accountInfo = db.queryUser(user_name);
        db.close();
		return accountInfo;
	}
	private LoginUserInfo queryUser(String user_name) {
		return dbHelper.queryUser(user_name);
	}

	private void checkDb() {
		dbHelper.checkDb();
	}
	
	/**
	 * 打开一次数据库,检查是否能正常创建
	 */
	public static void checkDb(Context context) {
        UserDatabase db = new UserDatabase(context);
        db.checkDb();
        db.close();
	}
	

	
	/**
	 * 更新用户信息列表
	 */
	public static void updateUser(Context context,LoginUserInfo user) {
        // Changes only a row that already exists for user.userName; no row is inserted for an
        // unknown name.
        UserDatabase db = new UserDatabase(context);
        db.updateUser(user);
        db.close();
	}

	private void updateUser(LoginUserInfo user) {
		dbHelper.updateUser(user);
	}
	
	
	/**
	 * 数据库文件路径,在应用私有的数据库目录下
	 * 
	 */
	private static String buildDbPath(Context context) {
		return context.getDatabasePath(DB_NAME).getAbsolutePath();
	}
	
	
	private List<LoginUserInfo> getUserList(){
		return dbHelper.queryAllUsers();
	}
	
	/**
	 * May return null rather than an empty list, both for an empty table and after an error.
	 */
	public static List<LoginUserInfo> getAllUsers(Context context){
        UserDatabase db = new UserDatabase(context);
        List<LoginUserInfo> accountInfos = db.getUserList();
        db.close();
        return accountInfos;
	}


	/**
	 * 检查数据库文件是否存在
	 */
	public static boolean hasDbFile(Context context) {
		// Checks only the standard path from buildDbPath, without opening the database.
		String path = buildDbPath(context);
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 外部sqlite数据库访问实际类
	 * 
	 */
	public class UserDbHelper extends SQLiteOpenHelper {
		/**
		 * Only version 1 exists, and onUpgrade does nothing, so raising DB_VERSION would leave the
		 * schema as it is.
		 */
		private static final String TABLE_NAME = "user_info";
		private static final int DB_VERSION = 1;

		
		private static final String COLUMN_NAME = "name";
		private static final String COLUMN_PWD = "pwd";
		/**
		 * Holds System.currentTimeMillis() written as text; ordering by it is text ordering, which
		 * matches time order while all values have the same number of digits.
		 */
		private static final String COLUMN_DATE = "date";
		private static final String COLUMN_COUNT = "count";
		private static final String COLUMN_AUTO_TOKEN = "auto_token";
		/**
		 * 构造函数
		 */
		public UserDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * 需要保存到数据库的字段,如果为null,直接设置值会出错
		 */
		private String nullToEmpty(String str) {
			if (TextUtils.isEmpty(str)) {
				return "";
			}
			return str;
		}

		/**
		 * 检查数据库是否正确创建
		 */
		public void checkDb() {
			try {
				// On the first call this creates the file and runs onCreate.
				SQLiteDatabase db = getReadableDatabase();
				if (db != null) {
					LogUtil.debugLog("db create");
				} 
			} catch (Exception e) {
				LogUtil.errorLog("db createDb:" + e.getMessage());
			}
		}

		/**
		 * 插入一个用户
		 */
		public synchronized void insertUser(LoginUserInfo user) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				String user_name = user.userName;
				Cursor query = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?", new String[] { user_name });
				// A name that is already stored returns at once, leaving its password, token and
				// count unchanged; updateUser is the path that rewrites them.
				if (query != null && query.moveToFirst() && query.getCount() > 0) {
					query.close();
					return;
				}
				if (query != null) {
					query.close();
				}

				// Counts all rows. On an empty table moveToFirst is false, so nothing is deleted;
				// with 10 rows stored, one row is deleted and the insert brings the table back to
				// 10.
				query = db.rawQuery("select * from " + TABLE_NAME, null);
				if (query != null && query.moveToFirst() && query.getCount() >= MAX_USERS) {
					// 用户数已满,删除最早保存的用户
					String sql = "delete from " + TABLE_NAME + " where " + COLUMN_NAME + " = " 
							+ "(select " + COLUMN_NAME + " from " + TABLE_NAME + " order by " + COLUMN_DATE + " asc limit 1)";
					db.execSQL(sql);
				}
				if (query != null) {
					query.close();
				}

				String pwd = nullToEmpty(user.passwd);
				String autoToken = nullToEmpty(user.autoToken);
				String sql = "insert into " + TABLE_NAME + "(" + COLUMN_NAME + "," + COLUMN_PWD + "," +
						COLUMN_AUTO_TOKEN + "," + COLUMN_DATE + "," + COLUMN_COUNT + ") " +
						"values (?,?,?,?,?)";
				// The count is bound as a string; the int column's type affinity stores it as an
				// integer.
				db.execSQL(sql, new Object[] { user_name, pwd, autoToken,
						String.valueOf(System.currentTimeMillis()), String.valueOf(user.count) });
			} catch (Exception e) {
				LogUtil.errorLog("db insertUser:" + e.getMessage());
			}
		}

		/**
		 * 删除一个用户
		 */
		public synchronized  void deleteUser(String user_name) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				db.delete(TABLE_NAME, COLUMN_NAME + "=?", new String[] { user_name });
			} catch (Exception e) {
				LogUtil.errorLog("db deleteUser:" + e.getMessage());
			}
		}

		/**
		 * 查询一个用户
		 */
		public LoginUserInfo queryUser(String user_name) {
			// name is the primary key, so at most one row matches; the date column is not read
			// back.
			LoginUserInfo user = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				if (db != null) {
					Cursor query = db.rawQuery("select * from " + TABLE_NAME + " where "
							+ COLUMN_NAME + "=?", new String[] { user_name });
					if (query != null && query.moveToNext()) {

						user = new LoginUserInfo();
                        user.userName = query.getString(query.getColumnIndex(COLUMN_NAME));
						user.passwd = query.getString(query.getColumnIndex(COLUMN_PWD));
						user.autoToken = query.getString(query.getColumnIndex(COLUMN_AUTO_TOKEN));
						user.count = query.getInt(query.getColumnIndex(COLUMN_COUNT));
					}
					// 关闭
					if (query != null) {
						query.close();
					}
				}
			} catch (Exception e) {
				LogUtil.errorLog("db getUser:" + e.getMessage());
				return null;
			}
			return user;
		}

		/**
		 * 查询用户列表
		 */
		public List<LoginUserInfo> queryAllUsers() {
			// Stays null until the first row is read, which is why an empty table yields null.
			List<LoginUserInfo> user_list = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				if (db != null) {
					// Newest first by date, capped at MAX_USERS.
					Cursor query = db.rawQuery("select * from " + TABLE_NAME + " order by "
							+ COLUMN_DATE + " desc limit " + MAX_USERS, null);
					while (query != null && query.moveToNext()) {
						LoginUserInfo user = new LoginUserInfo();
						user.userName = query.getString(query.getColumnIndex(COLUMN_NAME));
						user.passwd = query.getString(query.getColumnIndex(COLUMN_PWD));
						user.autoToken = query.getString(query.getColumnIndex(COLUMN_AUTO_TOKEN));
						user.count = query.getInt(query.getColumnIndex(COLUMN_COUNT));

						if (user_list == null) {
							user_list = new ArrayList<>();
						}
						user_list.add(user);
					}
					// 关闭
					if (query != null) {
						query.close();
					}
				}
			} catch (Exception e) {
				LogUtil.errorLog("db getUserList:" + e.getMessage());
				return null;
			}
			return user_list;
		}

		/**
		 * 更新一个用户信息
		 */
		public void updateUser(LoginUserInfo user) {
			try {
				SQLiteDatabase db = getWritableDatabase();

				String autoToken = nullToEmpty(user.autoToken);
				String pwd = nullToEmpty(user.passwd);
				String sql = "update " + TABLE_NAME + " set " + COLUMN_AUTO_TOKEN + "=?,"
						+ COLUMN_DATE + "=?,"
						+ COLUMN_PWD + "=?," + COLUMN_COUNT + "=? where "
						+ COLUMN_NAME + "=?";
				db.execSQL(sql, new Object[] { autoToken, String.valueOf(System.currentTimeMillis()), pwd,
						String.valueOf(user.count), user.userName });
			} catch (Exception e) {
				LogUtil.errorLog("db updateUser:" + e.getMessage());
			}
		}

		/**
		 * 关闭数据库
		 */
		@Override
		public void close() {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null && db.isOpen()) {
					db.close();
				}
			} catch (Exception e) {
				LogUtil.errorLog("db close:" + e.getMessage());
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The primary key on name is what allows at most one row per user name.
			String create_sql = "create table " + TABLE_NAME + " ("
					+ COLUMN_NAME + " text primary key,"
					+ COLUMN_PWD + " text,"
					+ COLUMN_DATE + " text,"
					+ COLUMN_COUNT + " int,"
					+ COLUMN_AUTO_TOKEN + " text"
					+ ")";
			db.execSQL(create_sql);
		}



		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}



	/**
	 * Context handed to UserDbHelper; it only changes how database file paths are resolved and
	 * opened.
	 */
	public class ExternalDbContext extends ContextWrapper {

        /**
         * Serialises the permission checks and the file creation within this instance.
         */
        private Object lock = new Object();

        public ExternalDbContext(Context base) {
			super(base);
		}

		@Override
		public File getDatabasePath(String name) {
            synchronized (lock) {
                int targetSdkVersion = getApplicationInfo().targetSdkVersion;
                boolean hasPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                // Falls back to the standard location when targetSdkVersion is above O (API 26) or
                // WRITE_EXTERNAL_STORAGE is not granted.
                if (targetSdkVersion > Build.VERSION_CODES.O || !hasPermission) {
                    return super.getDatabasePath(name);
                }

                // 检查是否有SDcard
                String sdStatus = Environment.getExternalStorageState();
                // External storage not mounted: standard location as well.
                if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
                    return super.getDatabasePath(name);
                }
                // getDbPath uses the application context's own getDatabasePath, so this does not
                // recurse into this override.
                String dbPath = getDbPath(getApplicationContext());
                // 目录可能存在,但数据库文件不存在
                String dbStr = new File(dbPath).getParentFile().getAbsolutePath();
                if (!new File(dbStr).exists()) {
                    new File(dbStr).mkdirs();
                }

                // If the file can't be created, either through an IOException or createNewFile
                // returning false, exist stays false and the standard path is returned. A
                // zero-length file is opened by SQLite as a new empty database, so onCreate still
                // runs on it.
                boolean exist = false;
                File file = new File(dbPath);
                if (!file.exists()) {
                    try {
                        exist = file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    exist = true;
                }

                if (exist) {
                    return file;
                } else {
                    return super.getDatabasePath(name);
                }
            }
		}

		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
			// 忽略mode和factory,直接在getDatabasePath返回的路径打开或创建数据库
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
		}

		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
				DatabaseErrorHandler errorHandler) {
			// 忽略mode、factory和errorHandler,直接在getDatabasePath返回的路径打开或创建数据库
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
		}
	}
}
