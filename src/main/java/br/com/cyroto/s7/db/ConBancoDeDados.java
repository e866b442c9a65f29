/*
 * Keeps reservations in a local SQLite table, reservas, with four text columns keyed by codigo,
 * and offers insert, read-all and delete-by-code on it. SQLiteOpenHelper creates the table when it
 * first opens the file. Each Reservas field maps to one column, and getReservas reads the columns
 * back by position in the order CREATE TABLE declares them. Failures during creation and deletion
 * are caught and show up only as a false return.
 */
package br.com.cyroto.s7.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.cyroto.s7.models.Reservas;

import java.util.ArrayList;

public class ConBancoDeDados extends SQLiteOpenHelper {

	static final String dbName = "EuroIt.db";

	public ConBancoDeDados(Context contexto) {
		// Schema version 33; onUpgrade leaves an existing table as it is when this number rises.
		super(contexto, dbName, null, 33);
	}

	@Override
	public void onCreate(SQLiteDatabase bancoDeDados) {
		try {
			createDataBase(bancoDeDados);
		} catch (Exception e) {

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase bancoDeDados, int oldVersion,
			int newVersion) {

	}

	public boolean createDataBase(SQLiteDatabase db) {
		boolean created = false;

		try {

			// Column order here fixes the indexes 0 to 3 that getReservas reads.
			db.execSQL("CREATE TABLE reservas ( codigo TEXT PRIMARY KEY, gsonString TEXT, retirada TEXT, devolucao TEXT)");
			created = true;
		} catch (Exception e) {

		}
		return created;
	}

	public void insertReservas(Reservas r) {
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		ContentValues values = new ContentValues();

		values.put("codigo", r.getCodigo());
		values.put("gsonString", r.getGsonString());
		values.put("retirada", r.getRetirada());
		values.put("devolucao", r.getDevolucao());

		// A duplicate codigo makes insert return -1 instead of throwing, and that result is not
		// checked, so the existing row stays.
		sqLiteDatabase.insert("reservas", "codigo", values);

	}

	public ArrayList<Reservas> getReservas() {
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

		Cursor mCursor = sqLiteDatabase.rawQuery("SELECT * FROM reservas", null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		ArrayList<Reservas> reservas = new ArrayList<Reservas>();

		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		while (!mCursor.isAfterLast()) {
			Reservas res = new Reservas();
			res.setCodigo(mCursor.getString(0));
			res.setGsonString(mCursor.getString(1));
			res.setRetirada(mCursor.getString(2));
			res.setDevolucao(mCursor.getString(3));

			reservas.add(res);
			mCursor.moveToNext();
		}
		mCursor.close();
		return reservas;
	}

	public boolean deleteReserva(String codigo) {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		boolean deletado = false;

		try {

			sqLiteDatabase.delete("reservas", "codigo = ?", new String[] { codigo });
			// Reaching this line only means no exception was thrown, so a code that matches no row
			// still yields true.
			deletado = true;

		} catch (Exception e) {

		}

		return deletado;

	}
}
