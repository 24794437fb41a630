-- The user's own data (WordRecordLoader): the local word book.
CREATE TABLE new_word (id INTEGER PRIMARY KEY AUTOINCREMENT, arabic_word TEXT, translation TEXT, date TEXT, sound_mark TEXT);
