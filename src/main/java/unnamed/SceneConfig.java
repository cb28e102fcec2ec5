/*
 * Builds one shared static table of ViewFlags, one entry per index, whose passable flags are set
 * by one of four init methods. Each init method replaces sceneTable with a new array of its own
 * fixed size and fills every slot with a new ViewFlags. It then sets passable to false on its own
 * list of single indices and inclusive ranges, and leaves every other slot at the ViewFlags
 * default. Only the most recently built table exists, and clearSceneTable drops it, so an init
 * method must run before any index is read.
 */
package unnamed;

/*Scene制御用データ*/
public class SceneConfig {

	public static final String MAIN_SCENE = "主场景";
	public static final String LOW_LEVEL_SCENE_A = "低级别场景A";
	public static final String LOW_LEVEL_SCENE_B = "低级别场景B";
	public static final String LOW_LEVEL_SCENE_C = "低级别场景C";
	public static final String MID_LEVEL_SCENE_A = "中级别场景A";
	public static final String MID_LEVEL_SCENE_B = "中级别场景B";
	public static final String MID_LEVEL_SCENE_C = "中级别场景C";
	public static final String MID_LEVEL_SCENE_D = "中级别场景D";
	public static final String MID_LEVEL_SCENE_E = "中级别场景E";
	public static final String MID_LEVEL_SCENE_F = "中级别场景F";
	public static final String MID_HIGH_LEVEL_SCENE_A = "中高级别场景A";
	public static final String MID_HIGH_LEVEL_SCENE_B = "中高级别场景B";
	public static final String MID_HIGH_LEVEL_SCENE_C = "中高级别场景C";
	public static final String HIGH_LEVEL_SCENE_A = "高级别场景A";
	public static final String HIGH_LEVEL_SCENE_B = "高级别场景B";
	public static final String HIGH_LEVEL_SCENE_C = "高级别场景C";
	public static final String HIGH_LEVEL_SCENE_D = "高级别场景D";
	
	/**
	 * Stays null until an init method runs; each init assigns a new array, so a reference to an
	 * older table no longer matches sceneTable.
	 */
	public static ViewFlags[] sceneTable = null;//フラグの配列を保持する
	
	public static void initSceneTableA(){
		// Holds indices 0 to 278, and the last loop below stops at 278, so the size and the
		// highest index set must change together or the code throws
		// ArrayIndexOutOfBoundsException.
		sceneTable = new ViewFlags[279];
		// Every slot must hold an object before the flag writes below, or setting passable on an
		// empty slot throws NullPointerException.
		for(int s=0; s<sceneTable.length; s++) sceneTable[s] = new ViewFlags();
		//指定番号のフラグをOFFにする
		sceneTable[0].passable = false;
		sceneTable[4].passable = false;
		sceneTable[5].passable = false;
		sceneTable[9].passable = false;
		for(int p=11; p<=19; p++){
			sceneTable[p].passable = false;
		}
		sceneTable[22].passable = false;
		sceneTable[23].passable = false;
		sceneTable[25].passable = false;
		sceneTable[26].passable = false;
		sceneTable[31].passable = false;
		sceneTable[32].passable = false;
		sceneTable[33].passable = false;
		sceneTable[34].passable = false;
		sceneTable[36].passable = false;
		sceneTable[37].passable = false;
		sceneTable[38].passable = false;
		sceneTable[49].passable = false;
		sceneTable[50].passable = false;
		sceneTable[51].passable = false;
		sceneTable[59].passable = false;
		sceneTable[63].passable = false;
		sceneTable[64].passable = false;
		sceneTable[65].passable = false;
		sceneTable[73].passable = false;
		sceneTable[87].passable = false;
		sceneTable[88].passable = false;
		sceneTable[99].passable = false;
		sceneTable[102].passable = false;
		sceneTable[103].passable = false;
		sceneTable[113].passable = false;
		sceneTable[114].passable = false;
		
		// Inclusive range, so 71 entries from 117 to 187 are set.
		for(int t=117; t<=187; t++){
			sceneTable[t].passable = false;
		}
		
		for(int g=188; g<=244; g++){
			// Index 198 is skipped, so it alone in 188 to 244 keeps its default.
			if(g == 198){
				continue;
			}
			sceneTable[g].passable = false;
		}
		
		boolean keep;
		for(int h=245; h<=274; h++){
			// Only 259, 264, 269 and 274 are kept; for example h=260 gives keep false, so slot 260
			// is set to false.
			keep = (h == 269)|(h == 274)|(h == 259)|(h == 264);
			if(!keep)sceneTable[h].passable = false;
		}
		// Covers the last four slots, ending at index 278, the array's final index.
		for(int q=275; q<=278; q++){
			sceneTable[q].passable = false;
		}
	}//end of initSceneTableA
	
	public static void initSceneTableB(){
		// Indices run 0 to 82; the loops leave 0-5, 15-17, 31-32, 44-45, 50, 57-58, 65-70, 72-77
		// and 79-82 at their default.
		sceneTable = new ViewFlags[83];
		for(int s=0; s<sceneTable.length; s++) sceneTable[s] = new ViewFlags();
		//0~5はそのまま
		for(int t=6; t<=14; t++){
			sceneTable[t].passable = false;
		}
		
		for(int h=18; h<=30; h++){
			sceneTable[h].passable = false;
		}
		for(int q=33; q<=43; q++){
			sceneTable[q].passable = false;
		}
		for(int g=46; g<=49; g++){
			sceneTable[g].passable = false;
		}
		for(int p=51; p<=56; p++){
			sceneTable[p].passable = false;
		}
		for(int c=59; c<=64; c++){
			sceneTable[c].passable = false;
		}
		sceneTable[71].passable = false;
		sceneTable[78].passable = false;
		
		
	}//end of initSceneTableB
	
	public static void initSceneTableC(){
		// The final loop runs 60 to 71, which is the last index of this 72-slot array.
		sceneTable = new ViewFlags[72];
		for(int s=0; s<sceneTable.length; s++) sceneTable[s] = new ViewFlags();

		for(int t=0; t<=15; t++){
			sceneTable[t].passable = false;
		}
		for(int h=18; h<=27; h++){
			sceneTable[h].passable = false;
		}
		sceneTable[35].passable = false;
		sceneTable[41].passable = false;
		sceneTable[47].passable = false;
		sceneTable[53].passable = false;
		for(int g=60; g<=71; g++){
			sceneTable[g].passable = false;
		}
		
	}//end of initSceneTableC
	
	public static void initSceneTableD(){
		// Holds indices 0 to 245; the highest index set is 242, so 243 to 245 keep their default.
		sceneTable = new ViewFlags[246];
		for(int s=0; s<sceneTable.length; s++) sceneTable[s] = new ViewFlags();
		for(int t=0; t<=8; t++){
			sceneTable[t].passable = false;
		}
		sceneTable[15].passable = false;
		sceneTable[16].passable = false;

		boolean keep19To20;
		for(int h=18; h<=25; h++){
			// Of 18 to 25, only 19 and 20 keep their default; 18 and 21 to 25 are set to false.
			keep19To20 = (h == 19)|(h == 20);			
			if(!keep19To20)sceneTable[h].passable = false;
		}
		sceneTable[27].passable = false;
		sceneTable[28].passable = false;
		for(int g=33; g<=35; g++){
			sceneTable[g].passable = false;
		}
		for(int p=41; p<=43; p++){
			sceneTable[p].passable = false;
		}
		for(int q=48; q<=49; q++){
			sceneTable[q].passable = false;
		}
		sceneTable[59].passable = false;
		sceneTable[61].passable = false;
		for(int c=63; c<=70; c++){
			sceneTable[c].passable = false;
		}
		sceneTable[76].passable = false;
		sceneTable[95].passable = false;
		
		for(int x=111; x<=130; x++){
			sceneTable[x].passable = false;
		}
		for(int b=140; b<=142; b++){
			sceneTable[b].passable = false;
		}
		for(int n=144; n<=149; n++){
			sceneTable[n].passable = false;
		}
		
		sceneTable[151].passable = false;
		sceneTable[152].passable = false;
		sceneTable[154].passable = false;
		sceneTable[158].passable = false;
		for(int y=163; y<=169; y++){
			sceneTable[y].passable = false;
		}
		
		for(int z=171; z<=184; z++){
			sceneTable[z].passable = false;
		}
		
		for(int c=189; c<=192; c++){
			sceneTable[c].passable = false;
		}
		sceneTable[196].passable = false;
		
		for(int m=198; m<=206; m++){
			sceneTable[m].passable = false;
		}

		boolean keep214To217;
		for(int x=209; x<=219; x++){
			// Sets 209 to 213, 218 and 219; slots 214 to 217 keep their default.
			keep214To217 = (x==214)|(x==215)|(x==216)|(x==217);
			if(!keep214To217)sceneTable[x].passable = false;
		}
		
		for(int v=225; v<=238; v++){
			// Sets 225 to 238 except 235, which keeps its default.
			if(v!=235)sceneTable[v].passable = false;
		}
		sceneTable[241].passable = false;
		sceneTable[242].passable = false;

		
	}//end of initSceneTableD
	
	//SceneTableの中身を消去(解放)
	public static void clearSceneTable(){
		// After this, indexing sceneTable throws NullPointerException until an init method runs
		// again.
		sceneTable = null;
	}
}
