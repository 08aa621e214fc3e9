/*
 * Runs a BeanDao against a real SQLite file. Before each test, the ProcessorRegistry is swapped
 * for one whose database defines a notes table, and a user is authenticated. Writes are queued on
 * DatabaseTaskExecutor, flushed with drain, and read back with plain SQL. After each test, the
 * registry is restored. The checked database name shows that the file is picked by the logged-in
 * user's id.
 */
package com.solvinia.android.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.auth.AuthRes;
import com.solvinia.android.bean.auth.ServerBean;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.database.DatabaseTaskExecutor;
import com.solvinia.android.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BeanDaoTest {

	/**
	 * A minimal bean that NoteDao maps onto the notes table's _id and text columns.
	 */
	public static class Note extends ServerBean {
		long id;
		String text;

		Note(long id, String text) {
			this.id = id;
			this.text = text;
		}
	}

	public static class NoteDao extends BeanDao<Note> {
		@Override
		public String getTableName() {
			return "notes";
		}

		@Override
		public ContentValues toContentValues(Note bean) {
			ContentValues values = new ContentValues();
			values.put("_id", bean.id);
			values.put("text", bean.text);
			return values;
		}

		@Override
		public void writeBatch(byte cmd, Note bean, Collection<Note> beans) {
		}
	}

	/** The registry and database that a product part would install. */
	static class NotesRegistry extends ProcessorRegistry {
		@Override
		public DatabaseHelper openDatabase(Context context, String name) {
			return new DatabaseHelper(context, name) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, text TEXT)");
				}
			};
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void onStart() {
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		public void onStop() {
		}
	}

	private ProcessorRegistry previous;

	@Before
	public void logIn() {
		// Releasing first keeps a helper opened by an earlier test from carrying its database into
		// this one. The old registry is kept so it can be put back afterwards.
		DatabaseHelper.release();
		previous = ProcessorRegistry.getInstance();
		ProcessorRegistry.setInstance(new NotesRegistry());
		UserSession.getInstance().setAccount("alice", "secret1");
		// Authenticating as uid 42 decides which user's database file the helper opens, here
		// db_solvinia_42.db.
		UserSession.getInstance().saveAuth(JsonUtil.fromJson("{\"c\":0,\"uid\":42}", AuthRes.class));
	}

	@After
	public void release() {
		DatabaseHelper.release();
		ProcessorRegistry.setInstance(previous);
	}

	/**
	 * Queues a no-op task and waits up to 10 seconds for it to run. This treats every earlier task
	 * as done, assuming the executor runs tasks in the order they were submitted.
	 */
	private static void drain() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		DatabaseTaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
	}

	/**
	 * Reads every text ordered by _id and ends each with a semicolon, so rows one, two and three
	 * give "one;two;three;".
	 */
	private static String texts() {
		Cursor cursor = DatabaseHelper.getInstance().query("SELECT text FROM notes ORDER BY _id");
		StringBuilder texts = new StringBuilder();
		while (cursor.moveToNext()) {
			texts.append(cursor.getString(0)).append(';');
		}
		cursor.close();
		return texts.toString();
	}

	@Test
	public void savedBeansReadBackFromTheUsersDatabase() throws Exception {
		NoteDao dao = ProcessorRegistry.getOrCreateProcessor(NoteDao.class);
		dao.save(new Note(1, "one"));
		dao.saveAll((byte) 0, Arrays.asList(new Note(2, "two"), new Note(3, "three")));
		// Row 1 already matches the condition, so this insert is skipped and "again" never appears
		// in the read-back.
		dao.insertIfAbsent(new Note(1, "again"), "_id = ?", new String[] {"1"});
		drain();
		assertEquals("one;two;three;", texts());
		assertEquals("db_solvinia_42.db", DatabaseHelper.getInstance().getDatabaseName());

		dao.update(new Note(2, "TWO"), "_id = ?", new String[] {"2"});
		dao.deleteWhere("_id = ?", new String[] {"3"});
		drain();
		assertEquals("one;TWO;", texts());
	}
}
