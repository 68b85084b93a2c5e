/*
 * Stores truth-or-dare questions and players in an SQLite database named "FenviVik". Questions go
 * into one table per app language, plus questions_Custom for the user's own cards, plus a players
 * table. getQuestionTable reads the "current_locale" preference on every call, so adding,
 * clearing, counting and the truth/dare queries all act on whichever language is current at that
 * moment. Custom-card methods always use questions_Custom and filter on category_id "9", whatever
 * the locale. No table has a key or unique constraint, so equal ids can be inserted twice, and
 * updates or deletes by id hit every matching row.
 */
package com.fenvivik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvivik.model.Player;
import com.fenvivik.model.Question;
import com.fenvivik.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // The last argument is the schema version; raising it above the stored value makes
        // SQLiteOpenHelper call onUpgrade on the next open.
        super(context, "FenviVik", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every question table has the same five TEXT columns in this order, and
        // getAllCustomQuestions reads them back by index 0 to 4, so reordering them changes what
        // lands in each field.
        sqLiteDatabase.execSQL("CREATE TABLE questions_EN(question_id TEXT,question TEXT,question_type TEXT,category_name TEXT,category_id TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE questions_CH(question_id TEXT,question TEXT,question_type TEXT,category_name TEXT,category_id TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE questions_FR(question_id TEXT,question TEXT,question_type TEXT,category_name TEXT,category_id TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE questions_GER(question_id TEXT,question TEXT,question_type TEXT,category_name TEXT,category_id TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE questions_JAP(question_id TEXT,question TEXT,question_type TEXT,category_name TEXT,category_id TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE questions_RSA(question_id TEXT,question TEXT,question_type TEXT,category_name TEXT,category_id TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE questions_SP(question_id TEXT,question TEXT,question_type TEXT,category_name TEXT,category_id TEXT)");
        // onUpgrade keeps this table, the user's own cards, so it is made only where missing.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS questions_Custom(question_id TEXT,question TEXT,question_type TEXT,category_name TEXT,category_id TEXT)");
        // player_id is plain TEXT with no key, so nothing here stops two players sharing an id.
        sqLiteDatabase.execSQL("CREATE TABLE players(player_id TEXT,player_name TEXT)");
    }

    /**
     * Runs when the version passed to super rises above the stored one; every dropped table loses
     * all its rows. questions_Custom is not dropped, so custom cards survive an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS questions_EN");
        db.execSQL("DROP TABLE IF EXISTS questions_CH");
        db.execSQL("DROP TABLE IF EXISTS questions_FR");
        db.execSQL("DROP TABLE IF EXISTS questions_GER");
        db.execSQL("DROP TABLE IF EXISTS questions_JAP");
        db.execSQL("DROP TABLE IF EXISTS questions_RSA");
        db.execSQL("DROP TABLE IF EXISTS questions_SP");
        db.execSQL("DROP TABLE IF EXISTS players");
        // Rebuilds the dropped tables; the IF NOT EXISTS on questions_Custom lets this call skip
        // the surviving table instead of failing.
        onCreate(db);
    }

    /**
     * Maps the stored locale to a table, for example "de" to questions_GER; an unlisted locale
     * such as "it" falls back to questions_EN, as does a missing preference through the "en"
     * default. Because it is read afresh, rows added under one locale are not seen by queries made
     * after the locale changes.
     */
    public String getQuestionTable() {
        String currentTable;

        String currentLocale = PreferenceHelper.getStringOrDefault("current_locale", "en");
        if (currentLocale.equals("en")) {
            currentTable = "questions_EN";
        } else if (currentLocale.equals("zh")) {
            currentTable = "questions_CH";
        } else if (currentLocale.equals("ja")) {
            currentTable = "questions_JAP";
        } else if (currentLocale.equals("es")) {
            currentTable = "questions_SP";
        } else if (currentLocale.equals("ru")) {
            currentTable = "questions_RSA";
        } else if (currentLocale.equals("de")) {
            currentTable = "questions_GER";
        } else if (currentLocale.equals("fr")) {
            currentTable = "questions_FR";
        } else {
            currentTable = "questions_EN";
        }

        return currentTable;
    }

    /**
     * Writes into the current language table, so the same Question lands in a different table
     * depending on the locale at call time.
     */
    public void addQuestion(Question question) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("question_id", question.getQuestionId());
        values.put("question", question.getQuestionText());
        values.put("question_type", question.getQuestionType());
        values.put("category_name", question.getCategoryName());
        values.put("category_id", question.getCategoryId());
        db.insert(getQuestionTable(), null, values);
        db.close();
    }

    /**
     * Same columns as addQuestion but always into questions_Custom; a card shows up in the custom
     * queries only if its category id is "9".
     */
    public void addCustomQuestion(Question question) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("question_id", question.getQuestionId());
        values.put("question", question.getQuestionText());
        values.put("question_type", question.getQuestionType());
        values.put("category_name", question.getCategoryName());
        values.put("category_id", question.getCategoryId());
        db.insert("questions_Custom", null, values);
        db.close();
    }

    /**
     * Only the text column changes; type, category and id keep their stored values, and every row
     * with this id is updated.
     */
    public void updateCustomQuestion(Question question) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("question", question.getQuestionText());
        db.update("questions_Custom", values, "question_id = ?", new String[]{question.getQuestionId()});
    }

    public void deleteCustomQuestion(Question question) {
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null id into the text "null", so the call then matches only rows
        // whose id is that literal text.
        db.delete("questions_Custom", "question_id = ?", new String[] {String.valueOf(question.getQuestionId())});
        db.close();
    }

    public void clearQuestions() { // delete all rows in a table
        SQLiteDatabase db = this.getReadableDatabase();
        // The table name is concatenated because SQLite cannot bind identifiers; it comes only
        // from getQuestionTable's fixed names. Only the current language's rows go, so other
        // languages and custom cards stay.
        db.execSQL("DELETE FROM " + getQuestionTable());
    }

    /**
     * Returns an empty list, without touching the database, when categoryId is null or empty.
     * Only the text column is read, so id, type and category stay null in each result.
     */
    public List<Question> getTruthQuestions(String categoryId) {
        List<Question> questionList = new ArrayList();
        if (categoryId != null && categoryId.length() > 0) {
            // Category and type are bound as parameters; only the table name is built into the
            // string.
            String selectQuery = "SELECT question FROM " + getQuestionTable() + " WHERE category_id = ? AND question_type = ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{categoryId, "truth"});
            // moveToFirst returns false on an empty result, which skips the loop and leaves the
            // list empty.
            if (cursor.moveToFirst()) {
                do {
                    Question question = new Question();
                    question.setQuestionText(cursor.getString(0));
                    questionList.add(question);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return questionList;
    }

    /**
     * Same query as getTruthQuestions with type "dare", but categoryId is bound as given, with no
     * null or empty guard in front; only the text field of each result is set.
     */
    public List<Question> getDareQuestions(String categoryId) {
        List<Question> questionList = new ArrayList();
        String selectQuery = "SELECT question FROM " + getQuestionTable() + " WHERE category_id = ? AND question_type = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{categoryId, "dare"});
        if (cursor.moveToFirst()) {
            do {
                Question question = new Question();
                question.setQuestionText(cursor.getString(0));
                questionList.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return questionList;
    }

    /**
     * Reads questions_Custom whatever the locale, limited to category "9" and type "dare"; only
     * the text of each card is filled in.
     */
    public List<Question> getCustomDareQuestions() {
        List<Question> questionList = new ArrayList();
        String selectQuery = "SELECT question FROM questions_Custom WHERE category_id = ? AND question_type = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"9", "dare"});
        if (cursor.moveToFirst()) {
            do {
                Question question = new Question();
                question.setQuestionText(cursor.getString(0));
                questionList.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return questionList;
    }

    /**
     * Counterpart of getCustomDareQuestions for type "truth"; again only the text is set.
     */
    public List<Question> getCustomTruthQuestions() {
        List<Question> questionList = new ArrayList();
        String selectQuery = "SELECT question FROM questions_Custom WHERE category_id = ? AND question_type = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"9", "truth"});
        if (cursor.moveToFirst()) {
            do {
                Question question = new Question();
                question.setQuestionText(cursor.getString(0));
                questionList.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return questionList;
    }

    /**
     * Returns both truth and dare custom cards with all five fields set, so callers can pass the
     * results back to update, delete or toggle by id.
     */
    public List<Question> getAllCustomQuestions() {
        List<Question> questionList = new ArrayList();
        String selectQuery = "SELECT  * FROM questions_Custom WHERE category_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"9"});
        if (cursor.moveToFirst()) {
            do {
                Question question = new Question();
                // SELECT * yields the columns in CREATE TABLE order, which these fixed indexes
                // depend on.
                question.setQuestionId(cursor.getString(0));
                question.setQuestionText(cursor.getString(1));
                question.setQuestionType(cursor.getString(2));
                question.setCategoryName(cursor.getString(3));
                question.setCategoryId(cursor.getString(4));
                questionList.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return questionList;
    }

    /**
     * Any type other than exactly "dare", including "truth", becomes "dare"; a null type throws
     * NullPointerException at equals. Only the stored row changes, so the passed Question keeps
     * its old type, and toggling with it again writes the same value.
     */
    public void toggleQuestionType(Question question){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if(question.getQuestionType().equals("dare")){
            values.put("question_type", "truth");
        }else{
            values.put("question_type", "dare");
        }
        db.update("questions_Custom", values, "question_id = ?", new String[]{question.getQuestionId()});
    }

    /**
     * Counts rows of the current language table by loading them all into a cursor and taking its
     * size; an empty table gives 0.
     */
    public int getQuestionCount() {
        String countQuery = "SELECT * FROM " + getQuestionTable();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Player database operations
    public void addPlayer(Player player) {
        // Inserts without looking for an existing player with the same id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("player_id", player.getPlayerId());
        values.put("player_name", player.getPlayerName());
        db.insert("players", null, values);
        db.close();
    }

    public List<Player> getPlayers() {
        List<Player> playerList = new ArrayList();
        String selectQuery = "SELECT  * FROM players";
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows come back in SQLite's own order; column 0 is the id and column 1 the name, as
        // created in onCreate.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Player player = new Player();
                player.setPlayerId(cursor.getString(0));
                player.setPlayerName(cursor.getString(1));
                playerList.add(player);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return playerList;
    }

    /**
     * Only the name changes; every row sharing this player_id gets the new name.
     */
    public void updatePlayerName(Player player) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("player_name", player.getPlayerName());
        db.update("players", values, "player_id = ?", new String[]{player.getPlayerId()});
    }

    public void deletePlayer(Player player) {
        SQLiteDatabase db = this.getWritableDatabase();
        // As with deleteCustomQuestion, a null id becomes the text "null"; every row with a
        // matching id is removed.
        db.delete("players", "player_id = ?", new String[] {String.valueOf(player.getPlayerId())});
        db.close();
    }

    /**
     * Same cursor-size count as getQuestionCount, over the players table regardless of locale.
     */
    public int getPlayerCount() {
        String countQuery = "SELECT * FROM players";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
