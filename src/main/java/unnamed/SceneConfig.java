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
	 * Shared by every init method. Each call replaces the whole array, so only the last table set
	 * up is live. It is null before any init and after clearSceneTable.
	 */
	public static ViewFlags[] sceneTable = null;//フラグの配列を保持する
	
	public static void initSceneTableA(){
		// Valid indices are 0 to 278. Every hard-coded index below must stay under 279, or the
		// call throws ArrayIndexOutOfBoundsException.
		sceneTable = new ViewFlags[279];
		// Every slot gets its own ViewFlags before any flag is set, so no later line meets a null
		// entry. Slots not switched off keep the ViewFlags default.
		for(int s=0; s<sceneTable.length; s++) sceneTable[s] = new ViewFlags();
		//指定番号のフラグをOFFにする
		sceneTable[0].enabled = false;
		sceneTable[4].enabled = false;
		sceneTable[5].enabled = false;
		sceneTable[9].enabled = false;
		for(int p=11; p<=19; p++){
			sceneTable[p].enabled = false;
		}
		sceneTable[22].enabled = false;
		sceneTable[23].enabled = false;
		sceneTable[25].enabled = false;
		sceneTable[26].enabled = false;
		sceneTable[31].enabled = false;
		sceneTable[32].enabled = false;
		sceneTable[33].enabled = false;
		sceneTable[34].enabled = false;
		sceneTable[36].enabled = false;
		sceneTable[37].enabled = false;
		sceneTable[38].enabled = false;
		sceneTable[49].enabled = false;
		sceneTable[50].enabled = false;
		sceneTable[51].enabled = false;
		sceneTable[59].enabled = false;
		sceneTable[63].enabled = false;
		sceneTable[64].enabled = false;
		sceneTable[65].enabled = false;
		sceneTable[73].enabled = false;
		sceneTable[87].enabled = false;
		sceneTable[88].enabled = false;
		sceneTable[99].enabled = false;
		sceneTable[102].enabled = false;
		sceneTable[103].enabled = false;
		sceneTable[113].enabled = false;
		sceneTable[114].enabled = false;
		
		for(int t=117; t<=187; t++){
			sceneTable[t].enabled = false;
		}
		
		for(int g=188; g<=244; g++){
			// 198 is the one slot in 188 to 244 left as created.
			if(g == 198){
				continue;
			}
			sceneTable[g].enabled = false;
		}
		
		boolean getBm;
		for(int h=245; h<=274; h++){
			// 259, 264, 269 and 274 stay as created. Every other slot from 245 to 274 goes off.
			getBm = (h == 269)|(h == 274)|(h == 259)|(h == 264);
			if(!getBm)sceneTable[h].enabled = false;
		}
		// 278 is the last index, so widening this range needs a larger array.
		for(int q=275; q<=278; q++){
			sceneTable[q].enabled = false;
		}
	}//end of initSceneTableA
	
	public static void initSceneTableB(){
		// 83 slots. Only the ranges below go off; 0 to 5 and the gaps between ranges keep their
		// default.
		sceneTable = new ViewFlags[83];
		for(int s=0; s<sceneTable.length; s++) sceneTable[s] = new ViewFlags();
		//0~5はそのまま
		for(int t=6; t<=14; t++){
			sceneTable[t].enabled = false;
		}
		
		for(int h=18; h<=30; h++){
			sceneTable[h].enabled = false;
		}
		for(int q=33; q<=43; q++){
			sceneTable[q].enabled = false;
		}
		for(int g=46; g<=49; g++){
			sceneTable[g].enabled = false;
		}
		for(int p=51; p<=56; p++){
			sceneTable[p].enabled = false;
		}
		for(int c=59; c<=64; c++){
			sceneTable[c].enabled = false;
		}
		sceneTable[71].enabled = false;
		sceneTable[78].enabled = false;
		
		
	}//end of initSceneTableB
	
	public static void initSceneTableC(){
		sceneTable = new ViewFlags[72];
		for(int s=0; s<sceneTable.length; s++) sceneTable[s] = new ViewFlags();

		for(int t=0; t<=15; t++){
			sceneTable[t].enabled = false;
		}
		for(int h=18; h<=27; h++){
			sceneTable[h].enabled = false;
		}
		sceneTable[35].enabled = false;
		sceneTable[41].enabled = false;
		sceneTable[47].enabled = false;
		sceneTable[53].enabled = false;
		// Runs to 71, the last of the 72 indices.
		for(int g=60; g<=71; g++){
			sceneTable[g].enabled = false;
		}
		
	}//end of initSceneTableC
	
	public static void initSceneTableD(){
		// 246 slots, but nothing above 242 is switched off.
		sceneTable = new ViewFlags[246];
		for(int s=0; s<sceneTable.length; s++) sceneTable[s] = new ViewFlags();
		for(int t=0; t<=8; t++){
			sceneTable[t].enabled = false;
		}
		sceneTable[15].enabled = false;
		sceneTable[16].enabled = false;

		boolean getAw;
		for(int h=18; h<=25; h++){
			// 19 and 20 stay as created; 18 and 21 to 25 go off.
			getAw = (h == 19)|(h == 20);			
			if(!getAw)sceneTable[h].enabled = false;
		}
		sceneTable[27].enabled = false;
		sceneTable[28].enabled = false;
		for(int g=33; g<=35; g++){
			sceneTable[g].enabled = false;
		}
		for(int p=41; p<=43; p++){
			sceneTable[p].enabled = false;
		}
		for(int q=48; q<=49; q++){
			sceneTable[q].enabled = false;
		}
		sceneTable[59].enabled = false;
		sceneTable[61].enabled = false;
		for(int c=63; c<=70; c++){
			sceneTable[c].enabled = false;
		}
		sceneTable[76].enabled = false;
		sceneTable[95].enabled = false;
		
		for(int x=111; x<=130; x++){
			sceneTable[x].enabled = false;
		}
		for(int b=140; b<=142; b++){
			sceneTable[b].enabled = false;
		}
		for(int n=144; n<=149; n++){
			sceneTable[n].enabled = false;
		}
		
		sceneTable[151].enabled = false;
		sceneTable[152].enabled = false;
		sceneTable[154].enabled = false;
		sceneTable[158].enabled = false;
		for(int y=163; y<=169; y++){
			sceneTable[y].enabled = false;
		}
		
		for(int z=171; z<=184; z++){
			sceneTable[z].enabled = false;
		}
		
		for(int c=189; c<=192; c++){
			sceneTable[c].enabled = false;
		}
		sceneTable[196].enabled = false;
		
		for(int m=198; m<=206; m++){
			sceneTable[m].enabled = false;
		}

		boolean getAC;
		for(int x=209; x<=219; x++){
			// 214 to 217 are kept; 209 to 213, 218 and 219 go off.
			getAC = (x==214)|(x==215)|(x==216)|(x==217);
			if(!getAC)sceneTable[x].enabled = false;
		}
		
		for(int v=225; v<=238; v++){
			// 235 is the only slot in 225 to 238 left as created.
			if(v!=235)sceneTable[v].enabled = false;
		}
		sceneTable[241].enabled = false;
		sceneTable[242].enabled = false;

		
	}//end of initSceneTableD
	
	//SceneTableの中身を消去(解放)
	public static void clearSceneTable(){
		// Later readers of sceneTable must init again or handle null.
		sceneTable = null;
	}
}
