package com.evrevia.spineart.UTILS.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrevia.spineart.R;

/**
 * Acceso a la base de datos local del pedido, con el nombre de R.string.database_tabla. Las tablas
 * Cabeceras y Lineas_pedido las crea MainMenu en el primer arranque.
 */
public class DatabaseSpineart extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public DatabaseSpineart(Context context) {
        super(context, context.getString(R.string.database_tabla), null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Las tablas se crean en MainMenu.crearDatabase()
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
