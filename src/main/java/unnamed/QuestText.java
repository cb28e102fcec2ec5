/*
 * Pairs a quest type and name with a description chosen by exact match against a fixed set of
 * Unicode-escaped text constants. Most names come with a matching Desc constant, and the
 * constructor is the only place description is set.
 */
package unnamed;

public class QuestText {

	/**
	 * textMainQuest and textSideQuest have no Desc partner, so they serve as type labels rather
	 * than as matched names.
	 */
	public static final String textMainQuest = "\u4e3B\u7EBF\u4EFB\u52A1";
	public static final String textSideQuest = "\u652F\u7EBF\u4EFB\u52A1";
	/**
	 * From here on, each name constant is followed by its Desc constant, and the constructor
	 * relies on that pairing.
	 */
	public static final String textFindToken1 = "\u5BFB\u627E\u4FE1\u72691";
	public static final String textFindToken1Desc = "\u4ECE\u90E8\u843D\u4E0A\u9762\u884C\u8D70\uFF0C\u5728\u90A3\u53EF\u4EE5\u627E\u5230\u4FE1\u7269";
	public static final String textFindToken2 = "\u5BFB\u627E\u4FE1\u72692";
	public static final String textFindToken2Desc = "\u4ECE\u90E8\u843D\u5DE6\u9762\u884C\u8D70\uFF0C\u5728\u90A3\u53EF\u4EE5\u627E\u5230\u4FE1\u7269";
	public static final String textFindToken3 = "\u5BFB\u627E\u4FE1\u72693";
	public static final String textFindToken3Desc = "\u4ECE\u90E8\u843D\u53F3\u9762\u884C\u8D70\uFF0C\u5728\u90A3\u53EF\u4EE5\u627E\u5230\u4FE1\u7269";
	public static final String textFindToken4 = "\u5BFB\u627E\u4FE1\u72694";
	public static final String textFindToken4Desc = "\u4ECE\u90E8\u843D\u4E0B\u9762\u884C\u8D70\uFF0C\u5728\u90A3\u53EF\u4EE5\u627E\u5230\u4FE1\u7269";
	public static final String textFindBees = "\u5BFB\u627E\u871C\u8702";
	public static final String textFindBeesDesc = "\u6253\u8D2520\u53EA\u871C\u8702,\u4EFB\u52A1\u5956\u52B1\uFF1A\u83B7\u5F97200\u70B9\u7ECF\u9A8C";
	public static final String textPoisonSpider = "\u6BD2\u8718\u86DB";
	public static final String textPoisonSpiderDesc = "\u6253\u8D2530\u53EA\u6BD2\u8718\u86DB,\u4EFB\u52A1\u5956\u52B1\uFF1A\u83B7\u5F97800\u70B9\u7ECF\u9A8C\uFF0C1\u7C92\u73CD\u73E0";
	public static final String textManeater = "\u98DF\u4EBA\u82B1";
	public static final String textManeaterDesc = "\u6253\u8D2530\u53EA\u98DF\u4EBA\u82B1,\u4EFB\u52A1\u5956\u52B1\uFF1A\u83B7\u5F973000\u91D1\u5E01";
	public static final String textHunter = "\u730E\u4EBA";
	public static final String textHunterDesc = "\u6253\u8D25\u9738\u738B\u82B1\u3001\u773C\u775B\u86C7\u738B\u3001\u7A7F\u5C71\u7532\u738B\u3001\u5343\u5E74\u6811\u5996\u3001\u8840\u72FC\u540410\u53EA,\u4EFB\u52A1\u5956\u52B1\uFF1A\u83B7\u5F9710000\u7ECF\u9A8C\u30015000\u91D1\u5E01";

	/**
	 * All three fields are public and not final, so callers may change them after construction and
	 * the name and description can stop matching.
	 */
	public String questType, questName, description;
	/**
	 * questName is compared with the textFindToken1 to textHunter name
	 * constants. Each match sets the paired Desc text. Names with no match, including
	 * textMainQuest and textSideQuest, leave description null. A null questName throws.
	 */
	public QuestText(String questType,String questName)
	{
		// questType is stored as given and never checked against the type constants.
		this.questType = questType;
	    this.questName=questName;
		if(this.questName.equals(textFindToken1)) this.description = textFindToken1Desc;
		else if(this.questName.equals(textFindToken2)) this.description = textFindToken2Desc;
		else if(this.questName.equals(textFindToken3)) this.description = textFindToken3Desc;
		else if(this.questName.equals(textFindToken4)) this.description = textFindToken4Desc;
		else if(this.questName.equals(textFindBees)) this.description = textFindBeesDesc;
		else if(this.questName.equals(textPoisonSpider)) this.description = textPoisonSpiderDesc;
	    else if(this.questName.equals(textManeater)) this.description = textManeaterDesc;
	    else if(this.questName.equals(textHunter)) this.description = textHunterDesc;

	}
}
