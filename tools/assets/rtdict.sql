-- The root dictionary (RootDetailLoader): one row a root, its letters without marks and its text.
CREATE TABLE root_dict (id INTEGER PRIMARY KEY, root TEXT NOT NULL, meaning TEXT NOT NULL);
CREATE INDEX root_dict_root ON root_dict (root);
INSERT INTO root_dict VALUES (1, 'كتب', 'كَتَبَ يَكْتُبُ كِتَابَةً: خَطَّ الْحُرُوفَ بِالْقَلَمِ. وَمِنْهُ الْكِتَابُ، وَجَمْعُهُ كُتُبٌ، وَالْكَاتِبُ، وَالْمَكْتَبَةُ: مَكَانُ الْكُتُبِ.');
INSERT INTO root_dict VALUES (2, 'درس', 'دَرَسَ يَدْرُسُ دَرْسًا وَدِرَاسَةً: قَرَأَ لِيَتَعَلَّمَ. وَالْمَدْرَسَةُ: مَكَانُ الدَّرْسِ، وَجَمْعُهَا مَدَارِسُ.');
INSERT INTO root_dict VALUES (3, 'علم', 'عَلِمَ يَعْلَمُ عِلْمًا: عَرَفَ. وَالْعِلْمُ نَقِيضُ الْجَهْلِ، وَجَمْعُهُ عُلُومٌ، وَالْعَالِمُ: مَنْ يَعْرِفُ.');
INSERT INTO root_dict VALUES (4, 'قرأ', 'قَرَأَ يَقْرَأُ قِرَاءَةً: نَطَقَ بِالْمَكْتُوبِ أَوْ تَتَبَّعَهُ بِعَيْنِهِ. وَالْقَارِئُ: مَنْ يَقْرَأُ.');
