/*
 * Runs a fixed 240x320 MIDP game screen as a state machine keyed on the int field state. The
 * thread started by start() calls run() about every 100 ms; run() advances the current state's
 * logic and repaints, while keyPressed and keyReleased switch state or set held-direction bits in
 * keyFlags. Every scene change passes through loading state 10: the caller sets previousState to
 * the scene being left and nextState to the one wanted. The next tick frees the old scene's
 * resources, loads the new one and switches state. The level-select scene (20) and a stage (30)
 * share the TileMap, the sprite Vectors and the hero, and progress is kept in the record store
 * named soul.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import sprite.SpriteSheet;
import gfx.GfxUtil;
import intro.IntroScreens;
import d.KeyState;
import e.PurchaseHelper;

public final class GameCanvas extends Canvas implements Runnable 
{  
	    /**
	     * First row of the main menu list that paint draws and the row the cursor wraps back to.
	     * It is 1 while no game is running, which hides row 0 (return to game), and 0 once a game
	     * has started.
	     */
	    private int menuIndex =1; 
	    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL);
		private SoulMidlet midlet;

		private Thread thread;		// 游戏主循环线程

		/**
		 * The run loop exits once this is true; the thread then drops its reference and destroys
		 * the MIDlet.
		 */
		private boolean  stopped=false;
		

		/**
		 * Current screen code, switched on by paint, run, keyPressed and keyReleased. Negative
		 * values are intro and exit screens, 5 the title, 10 loading, 20 level select, 30 play, 35
		 * map view, 40 to 55 result screens, 60 the menu and 70 pause.
		 */
		private int state;

	
		/**
		 * Screen being left. Loading state 10 frees that screen's resources, and pause (70) and
		 * menu item 0 use it to go back.
		 */
		private int previousState;
		

		/**
		 * Screen that loading state 10 builds and then switches to; loadMusic also reads it to
		 * choose a track.
		 */
		private int nextState;

		
		/**
		 * Current stage index. In the level-select scene it also picks which dialogs load (0, 6,
		 * 12, 18, 24, 25) and whether the tutorial runs (0).
		 */
		public  int stage; 
		/**
		 * Main menu page: 0 item list, 1 sound toggle, 2 story pages, 3 the load-or-new-game
		 * choice.
		 */
		private int subMenu;
		
		/**
		 * Logical menu item that the confirm key acts on. On page 0 it skips the values 2 and 3;
		 * on page 3 it is 0 for load and 1 for new game.
		 */
		private int selection;
		
		/**
		 * cursor is the highlighted row of the page-0 list, and itemCount is its row count, which
		 * paint sets from the offset table length (6).
		 */
		private int cursor, itemCount;

		/**
		 * Bits 28 to 31 stand for right, left, down and up while held. keyPressed sets them,
		 * keyReleased clears them, and isKeyHeld reads them.
		 */
		public int keyFlags=0;// 已按下的键标志

		private Image backgroundImage;
		private Image logoImage;
		private Image backImage;
		private Image confirmImage;
		/**
		 * Index 0 is the full-screen background, 1 the panel drawn over it on sub-pages, 2 the
		 * strip of unselected labels and 3 the strip of selected labels and page titles.
		 */
		private Image[] menuImages;


		/**
		 * Speaker portraits, one per dialog group, drawn on odd dialog lines.
		 */
		private Image[] headImages;
		private Image overImage;
		private Image winImage;
		private Image passImage;
		private Image dialogImage;
		private Image headImage;
		private Image roleHeadImage;
		private Image helpImage;
		private Image helpImageB;
		



		/**
		 * Indexed as [dialogGroup-1][line][piece]. Each dialogue line is wrapped into pieces that
		 * are shown one at a time at the bottom of the screen.
		 */
		private String[][][] dialogTexts;

		/**
		 * Marks which of the four stage-0 dialog groups have been read to the end. Once all four
		 * are set, talking to group 1 opens the start prompt.
		 */
		public boolean[] cleared={false,false,false,false};

		/**
		 * While set, the level-select scene stops updating and keys only page through the dialog.
		 */
		private boolean dialogShowing =false;
	
		/**
		 * Start prompt in the level-select scene. While it shows, paintSprites does not draw the
		 * menu and pause labels, because paintHud draws yes and no at the same corners.
		 */
		private boolean confirmShowing =false;

		/**
		 * Set when a finished dialog should lead to the picture screen (55) instead of play. The
		 * pass screen sets it so the chapter dialog opens on the next level-select load.
		 */
		private boolean bossPending=false;

		/**
		 * Chooses the second ending text and well.png for the win screen; only completeStage on
		 * stage 25 sets it.
		 */
		private boolean well_done=false;
	
		/**
		 * While this or helpShowingB is set, stage updates pause and only the soft and action keys
		 * do anything, which is to close the overlay.
		 */
		public boolean helpShowing =false;
		
		public boolean helpShowingB=false;

		
		private int textPage=0;					// 文本页面

	
		private int textLine = 0;					// 文本行号
		
		/**
		 * Wrapped story or ending lines, shown six per screen starting at textPage*6.
		 */
		private String[] storyText;
		
		/**
		 * Index of the last six-line page, computed as (lines-1)/6. For example, 13 lines give 2,
		 * so the pages run 0 to 2.
		 */
		private int pageCount;
		
		/**
		 * Story lines are spaced by the font height plus 2 pixels.
		 */
		private final int lineHeight=font.getHeight()+2;
		
		/**
		 * Tick counter shared by several screens: it drives the title blink cycle and the delays
		 * before leaving states 40, 45, 50 and 55. Keys in those states set it to the threshold so
		 * the next tick moves on.
		 */
		private int count;
		
		/**
		 * Raised after each resource is loaded or freed, so the loading screen's dot count
		 * (loadingStep%4) moves between repaints; it returns to 0 when a load finishes.
		 */
		private int loadingStep;
		
		/**
		 * When true, loading back into level select or a stage keeps the existing TileMap and
		 * sprite Vectors and only calls init on each sprite instead of rebuilding the map.
		 */
		private boolean fromMenu = false;
		
		/**
		 * Static music switch. startMusic and showNotify check it, and both the sound prompt and
		 * menu page 1 set it.
		 */
		public static boolean soundOn=false;
		
		/**
		 * One looping MIDI player per scene. loadMusic creates it and releaseStageResources closes
		 * it.
		 */
		private Player musicPlayer;
		
		/**
		 * Open only during a save or a load, and set back to null afterwards.
		 */
		private RecordStore saveStore;
		
		public TileMap stageView; // 游戏地图

		public PlayerCharacter	hero;						

		/**
		 * Sprite layers are drawn in the order map, top, traps, middle. run() updates traps and
		 * middle sprites but not top sprites.
		 */
		public Vector topSprites = new Vector();	

		public Vector middleSprites = new Vector();	

		public Vector trapSprites = new Vector();	
		
		/**
		 * Normally drawn above the layers, but on stage 24 paintSprites draws them between the top
		 * and trap layers instead.
		 */
		public Vector actors = new Vector();
		/**
		 * Only updated in state 30; in the level-select scene they are drawn only if present.
		 */
		public Vector bullets = new Vector();

		/**
		 * Tile images loaded on demand by loadCellImages, where the suffix is the code passed in.
		 * releaseStageResources nulls 2 to 15 but not 1, 17 or 31 to 34, so those stay loaded once
		 * loaded.
		 */
		public Image[] cellImages1;
		public Image[] cellImages2;
		public Image[] cellImages3;
		public Image[] cellImages4;
		public Image[] cellImages5;
		public Image[] cellImages7;
		public Image[] cellImages8;
		public Image[] cellImages9;
		public Image[] cellImages10;
		public Image[] cellImages11;
		public Image[] cellImages12;
		public Image[] cellImages13;
		public Image[] cellImages6;
		public Image[] cellImages14;
		public Image[] cellImages15;
		public Image[] cellImages17;
		public Image[] cellImages31;
		public Image[] cellImages32;
		public Image[] cellImages33;
		public Image[] cellImages34;
		public Image[] bulletImages;
		/**
		 * Enemy sprite sheets loaded by loadEnemyData and dropped by releaseStageResources.
		 */
		public SpriteSheet enemyNormal, enemyFlower, enemyBird, enemyMonkey, enemyBoss;
		/**
		 * Tutorial hint animations, loaded only for the level-select scene and freed when it is
		 * left.
		 */
		private SpriteSheet playPattern;
		public SpriteSheet arrowPattern;
		/**
		 * Sum of stageStars. It is recomputed when a stage's best improves or when a save is read,
		 * and 36 is the threshold checked for stage 24.
		 */
		private byte totalStars = 0;////总星数
		/**
		 * Best star count for stages 0 to 23, saved as 24 bytes after the stage int.
		 */
		private byte[] stageStars = new byte[24];	// 各关卡星级	
		
		/**
		 * Active dialog group 1 to 4, or 0 for none. It selects the dialogTexts row and the
		 * portrait.
		 */
		public int dialogGroup=0;
	
		/**
		 * Stage timer in ticks, set to 900 when a stage is loaded fresh. At 100 ms per tick that
		 * is about 90 seconds, and reaching 0 costs a life.
		 */
		private int timeLeft;
	
		private int overDelay;
		
		/**
		 * Stage-0 tutorial step. Steps 1 to 9 show a hint animation, 99 waits for the hero to
		 * reach the next trigger area, and 0 turns the tutorial off.
		 */
		public int flowStep=1;
		/**
		 * Animation index in playPattern for the current tutorial step.
		 */
		private int hintAnimation=0;

		/**
		 * Number of tutorial steps completed. Each position trigger in run checks an exact value,
		 * so the triggers fire in order.
		 */
		public int eventCount=0;		

		/**
		 * Horizontal strip of digits, each 7 pixels wide, cut out by drawNumber.
		 */
		private Image numberImage;					// 数字纹理
		private Image xIcon;	
		
		/**
		 * Starts on the sound prompt (-3) and loads the title images ahead of time so state 5 can
		 * draw them. The hero is created once and lives as long as the canvas.
		 */
		public GameCanvas(SoulMidlet s) 
		{
			midlet = s;
			
			this.setFullScreenMode(true);
			
			hero=new PlayerCharacter(this);

			state=-3;
			
			previousState=0;
			nextState=0;
			count=0;
			loadingStep=0;
			
		    backgroundImage=GfxUtil.loadImage("/menu0.png");
			
			logoImage=GfxUtil.loadImage("/logo.png");
	
		}
	  
		// 绘制带描边的文字（通过四向偏移绘制描边）
		private static void drawOutlinedText(Graphics g, String text,int x, int y, int anchor, int borderColor, int textColor) {
			// The four one-pixel-offset copies form the outline. The last draw in textColor must
			// come after them so the text sits on top.
			g.setColor(borderColor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x, y-1, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y+1, anchor);
			g.setColor(textColor);
			g.drawString(text, x, y, anchor);
		}

		/**
		 * Creates the game-loop thread. All timed work happens in run(), so the intro and the game
		 * do not advance until this is called.
		 */
		public final void start() {
			thread = new Thread(this);
			thread.start();
		}

		/**
		 * When the canvas is hidden during level select or play, it switches to pause (70) and
		 * records where to return. Other states are left unchanged.
		 */
		protected final void hideNotify() { 
			if (state == 30) {
				state = 70;
				previousState = 30;
			} else if (state == 20) {
				state = 70;
				previousState = 20;
			}
			if(soundOn) pauseMusic();
		}

		/**
		 * Resumes music when shown again, except while paused or in state 90, so a pause caused by
		 * hiding stays silent until the player unpauses.
		 */
		protected final void showNotify() { 
			if (state != 70 && state != 90&&soundOn) 
			{
				startMusic();
			}
		}
	    
	   

		/**
		 * Loads the four menu images and the confirm and back soft-key images, raising loadingStep
		 * after each one. It then wraps the story text to 200 pixels in the small font. menu0.png
		 * is the same file used as the title background.
		 */
		private void loadMenuImages()
		{
			menuImages=new Image[4];
			
			for(int i=0;i<menuImages.length;i++)
			{
				menuImages[i]=GfxUtil.loadImage("/menu"+i+".png");
				loadingStep++;
		        repaint();
			}					
			confirmImage=GfxUtil.loadImage("/confirm.png");
			loadingStep++;
	        repaint();
			backImage=GfxUtil.loadImage("/back.png");
			loadingStep++;
	        repaint();
			storyText= GfxUtil.wrapText(font, "背景故事：|魂，承载在毛绒玩具里的一个好色易怒的流魂，当它再一次从寄宿家被赶出来后，无意中来到了一个奇怪的世界，这里的人被旁边森林里各式各样的怪物骚扰着，居然把魂当成了救世主，于是各种各样的委托就都来了，为了不让可爱的委托人失望，魂义无反顾的展开了又一次的冒险之旅。|操作说明：|2上8下4左6右，或者导航方向键控制人物移动，1、3键为左右跳跃 ，下下上能跳得更高，5键为搬运物体，0键为观看地图。|左软键：确定/主菜单|右软键：返回/暂停游戏|运营商：|甲方运营|示例团队|制作商：|乙方制作|示例工作室|客服电话：4000000000|客服邮箱:support@mail.example",200);
			// For example, if wrapping yields 20 lines, pageCount is 19/6 = 3, so there are four
			// pages.
			pageCount=(storyText.length-1)/6;
			count=0;
			
		}  
		
		/**
		 * Frees what the level-select scene and a stage share: it stops and closes the music
		 * player and drops HUD, help, bullet, tile and enemy images. Calls to repaint between
		 * groups keep the loading dots moving.
		 */
		private void releaseStageResources()
		{
			pauseMusic();
			// Closing the player and setting it to null lets loadMusic create a fresh one for the
			// next scene.
			if(musicPlayer != null) 
			{
				musicPlayer.close();
				musicPlayer=null;
			}
			headImage=null;
			bulletImages=null;
			helpImage=null;
			helpImageB=null;
			xIcon=null;
			numberImage=null;
			
			loadingStep++;
			
			repaint();
			
					
			// Clearing keyFlags stops a direction that was held during the old scene from still
			// counting as held in the next one.
			keyFlags=0;
			cellImages2=null;
			cellImages3=null;
			cellImages4=null;
			loadingStep++;
			
			repaint();
			
			cellImages5=null;
			cellImages7=null;
			cellImages8=null;
			loadingStep++;
			
			repaint();
			
			cellImages9=null;
			cellImages10=null;
			cellImages11=null;
			loadingStep++;
			
			repaint();
			
			cellImages12=null;
			cellImages13=null;
			cellImages6=null;
			loadingStep++;
			
			repaint();
			
			cellImages14=null;
			cellImages15=null;
			enemyNormal=null;
			loadingStep++;
			
			repaint();
			
			enemyFlower=null;
			loadingStep++;
			
			repaint();
			
			enemyBird=null;
			loadingStep++;
			
			repaint();
			
			enemyMonkey=null;
			loadingStep++;
			
			repaint();
			
			enemyBoss=null;
			loadingStep++;
			
			repaint();
			
			
			// With fromMenu false the sprite Vectors are emptied and the TileMap is unloaded,
			// which requires stageView to be non-null here. With fromMenu true they survive so the
			// game can resume from the menu.
			if(!fromMenu)
			{
				topSprites.removeAllElements();
				middleSprites.removeAllElements(); 
				trapSprites.removeAllElements(); 
				actors.removeAllElements(); 
				bullets.removeAllElements(); 

				stageView.unload(); 
				stageView=null;
				loadingStep++;
				
				repaint();
			}
		}
		

		 /**
		  * Loads the tile images for one code only if that array is still null, so repeated calls
		  * with the same code cost nothing. Codes without a case, such as 16 or 18 to 30, load
		  * nothing. Some codes fill a two-image array from two files.
		  */
		 public final void loadCellImages(int which) {
			 switch (which) {
				case 1:
					if(cellImages1==null)
					{
				        cellImages1=new Image[1];							
						cellImages1[0]=GfxUtil.loadImage("/cell/1.png");
						loadingStep++;
						
						repaint();
					}
					break;
				case 2:
					if(cellImages2==null)
					{
						cellImages2=new Image[2];
						cellImages2[0]=GfxUtil.loadImage("/cell/2.png");
																
						cellImages2[1]=GfxUtil.loadImage("/cell/3.png");
					
						loadingStep++;
						
						repaint();
					}
					break;
				case 3:
					if(cellImages3==null)
					{
						cellImages3=new Image[1];
						cellImages3[0]=GfxUtil.loadImage("/cell/5.png");
						loadingStep++;
						
						repaint();
					}
					break;
				case 4:
					if(cellImages4==null)
					{
						cellImages4=new Image[1];							
						cellImages4[0]=GfxUtil.loadImage("/cell/6.png");
						loadingStep++;
						
						repaint();
					}
					break;
				case 5:
					if(cellImages5==null)
					{
						cellImages5=new Image[1];
						cellImages5[0]=GfxUtil.loadImage("/cell/9.png");
				
						loadingStep++;
						
						repaint();
					}
					break;
				case 6:
					if(cellImages6==null)
					{
						cellImages6=new Image[2];
						cellImages6[0]=GfxUtil.loadImage("/cell/11.png");
						cellImages6[1]=GfxUtil.loadImage("/cell/12.png");
						loadingStep++;
						
						repaint();
					}
					break; 
				case 7:
					if(cellImages7==null)
					{
						cellImages7=new Image[2];
						cellImages7[0]=GfxUtil.loadImage("/cell/14.png"); 
						cellImages7[1]=GfxUtil.loadImage("/cell/13.png"); 
				
						loadingStep++;
						
						repaint();
					}
					break;
				case 8:
					if(cellImages8==null)
					{
						cellImages8=new Image[2];
						cellImages8[0]=GfxUtil.loadImage("/cell/16.png"); 
						cellImages8[1]=GfxUtil.loadImage("/cell/15.png"); 
						
						loadingStep++;
						
						repaint();
					}
					break;
				case 9:
					if(cellImages9==null)
					{
						cellImages9=new Image[2];
						cellImages9[0]=GfxUtil.loadImage("/cell/18.png"); 
						cellImages9[1]=GfxUtil.loadImage("/cell/17.png"); 
						
						loadingStep++;
						
						repaint();
					}
					break;
				case 10:
					if(cellImages10==null)
					{
						cellImages10=new Image[2];
						cellImages10[0]=GfxUtil.loadImage("/cell/20.png"); 
						cellImages10[1]=GfxUtil.loadImage("/cell/19.png"); 
						loadingStep++;
						
						repaint(); 
					}
					break; 
				case 11:
					if(cellImages11==null)
					{
						cellImages11=new Image[2];
						cellImages11[0]=GfxUtil.loadImage("/cell/21.png");
						cellImages11[1]=GfxUtil.loadImage("/cell/22.png"); 
						
						loadingStep++;
						
						repaint();
					}
					break; 
				case 12:
					if(cellImages12==null)
					{
						cellImages12=new Image[1];
						cellImages12[0]=GfxUtil.loadImage("/cell/23.png"); 
						loadingStep++;
						
						repaint();
					}
					break;
				case 13:
					if(cellImages13==null)
					{
						cellImages13=new Image[1];
						cellImages13[0]=GfxUtil.loadImage("/cell/10.png"); 
						loadingStep++;
						
						repaint();
					}
					break; 
				case 14:
					if(cellImages14==null)
					{
						cellImages14=new Image[1];
						cellImages14[0]=GfxUtil.loadImage("/cell/7.png"); 
						loadingStep++;
					
						repaint();
					}
					break;
				case 15:
					if(cellImages15==null)
					{
						cellImages15=new Image[1];
						cellImages15[0]=GfxUtil.loadImage("/cell/28.png");
						loadingStep++;
						
						repaint(); 
					}
					break;
				case 17:
					if(cellImages17==null)
					{
						cellImages17=new Image[1];
						cellImages17[0]=GfxUtil.loadImage("/cell/8.png");
						loadingStep++;
						
						repaint(); 
					}
					break;
				case 31:
					if(cellImages31==null)
					{
						cellImages31 = new Image[1];
						cellImages31[0] = GfxUtil.loadImage("/cell/60.png");
						loadingStep++;
						repaint(); 
					}
					break;
				case 32:
					if(cellImages32==null)
					{
						cellImages32 = new Image[1];
						cellImages32[0] = GfxUtil.loadImage("/cell/61.png");
						loadingStep++;
						repaint(); 
					}
					break;
				case 33:
					if(cellImages33==null)
					{
						cellImages33 = new Image[1];
						cellImages33[0] = GfxUtil.loadImage("/cell/62.png");
						loadingStep++;
						repaint(); 
					}
					break;
				case 34:
					if(cellImages34==null)
					{
						cellImages34 = new Image[1];
						cellImages34[0] = GfxUtil.loadImage("/cell/63.png");
						loadingStep++;
						repaint(); 
					} 
					break;  
				default: break;
			} 
	    } 

		/**
		 * Uses the same load-once pattern as loadCellImages for enemy sprite sheets keyed 1, 2, 4,
		 * 5 and 6; code 3 and any other code load nothing.
		 */
		public final void loadEnemyData(int which) {
			switch (which) 
			{ 	
				case 1:
					if(enemyNormal==null)
					{
						enemyNormal=new SpriteSheet("/enemy/normalE.bin");
						
						loadingStep++;
						
						repaint();
					} 
					break;

				case 2:
					if(enemyFlower==null)
					{
						enemyFlower=new SpriteSheet("/enemy/flowerE.bin");
						
						loadingStep++;
						
						repaint();
					}
					break;
				case 4:
					if(enemyBird==null)
					{
						enemyBird=new SpriteSheet("/enemy/birdE.bin");
						
						loadingStep++;
						
						repaint();
					}
					break;
				case 5:
					if(enemyMonkey==null)
					{
						enemyMonkey=new SpriteSheet("/enemy/monkeyE.bin");
						
						loadingStep++;
						
						repaint();
					}
					break;
				case 6:
					if(enemyBoss==null)
					{
						enemyBoss=new SpriteSheet("/enemy/boss.bin");
						
						loadingStep++;
						
						repaint();
					}
					break;
		
			default: break;
			} 
	    }
	  
		/**
		 * Clears the 240x320 play area to white and draws the current state. Some intro states
		 * (-3, -2, -1, -6) also move state forward from here, so the intro advances at repaint
		 * rate rather than at tick rate.
		 */
		protected final void paint(Graphics g) 
		{

			g.setFont(font);	
			g.setClip(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);

			switch (state) 
			{
			case 10: 	// 场景读取
				g.setColor(0);
				g.fillRect(0, 0, 240,320);
				g.setColor(0xffffff);
				// The loading caption grows from three to six dots as loadingStep rises, then
				// starts again.
				switch(loadingStep%4)
				{
				case 0:
					g.drawString("读取中...", 75, 50, Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
					g.drawString("读取中....", 75, 50, Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawString("读取中.....", 75, 50, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					g.drawString("读取中......", 75, 50, Graphics.TOP | Graphics.LEFT);
					break;
				
				default: break;
				} 
				break;
			// Moves on to the splash screen once paintSoundPrompt reports it is finished; a key
			// press handled in keyPressed can also move it on.
			case -3://第一页启动界面，选择是否启动声音
				
				if(IntroScreens.paintSoundPrompt(g))
					state =-2 ;
				break;
			case -2:
				
				if(IntroScreens.paintSplash(g))
					state = -1;
				
				break;
			// States -1 and -6 draw nothing and step on to the title over the next two repaints.
			case -1:
				state = -6;
				break;
			case -6:
				
				state = 5;
				break;	
			case -5:
				
				IntroScreens.paintExitScreen(g);
				break;
			case -4:
				
				IntroScreens.paintExitConfirm(g);
				break; 
			// Reloads the title images if loading from state 5 has nulled them.
			case 5: 
				if(backgroundImage==null)
				{
					backgroundImage=GfxUtil.loadImage("/menu0.png");
					logoImage=GfxUtil.loadImage("/logo.png");
				}
				g.drawImage(backgroundImage,120,160, Graphics.VCENTER | Graphics.HCENTER);
		
	        	g.drawImage(logoImage,120,160, Graphics.VCENTER | Graphics.HCENTER);
				// run counts count from 0 to 60 and then restarts, so the prompt is hidden on one
				// tick in three, which makes it blink.
				if(count%3!=0)
				{
					/* 构造带描边的文字 */
					drawOutlinedText(g, "按任意键确定", 120,160, Graphics.BOTTOM | Graphics.HCENTER, 0xffffff, 0);
					
					/* 构造带描边的文字 */
					drawOutlinedText(g, "开启无限乐趣", 120,160, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0);
				}
				break;
			case 20: // 选择关卡
				paintSprites(g); 
				hero.paint(g);
				paintHud(g);
				// The hint animation is drawn only on stage 0 while a tutorial step is active,
				// that is, flowStep is neither 0 nor 99.
				if(stage==0&&flowStep!=0&&flowStep!=99)
				{
					playPattern.drawAnimation(hintAnimation, g, 120, 160);	
				}			
				break;
			case 30: // 游戏中
				paintSprites(g);
				// On stage 24 the actors are skipped here because paintSprites has already drawn
				// them under the trap and middle layers.
				if(stage!=24)
					for(int i=0;i<actors.size();i++)
					{
						Actor actor = (Actor)actors.elementAt(i);
						actor.paint(g);
					}
				for(int i=0;i<bullets.size();i++)
				{
					Bullet bullet = (Bullet)bullets.elementAt(i); 
					bullet.paint(g);
				} 
				hero.paint(g);

				paintHud(g);
				break;
			// Draws the same scene as play but shows the map-view help text instead of the HUD.
			case 35: // 查看地图
				paintSprites(g);
				if(stage!=24)
					for(int i=0;i<actors.size();i++)
					{
						Actor actor = (Actor)actors.elementAt(i);
						actor.paint(g);
					}

				for(int i=0;i<bullets.size();i++)
				{
					Bullet bullet = (Bullet)bullets.elementAt(i); 
					bullet.paint(g);
				} 
				hero.paint(g);
						
			/* 构造带描边的文字 */
					drawOutlinedText(g, "方向键查看地图", 120,
							160, Graphics.BOTTOM | Graphics.HCENTER,
							0xffffff, 0);

					/* 构造带描边的文字 */
					drawOutlinedText(g, "0键返回游戏", 120,
							160, Graphics.TOP | Graphics.HCENTER,
							0xffffff, 0);
					
					break;
			case 40: // 游戏结束
				g.drawImage(overImage,0,0, Graphics.TOP | Graphics.LEFT); 
				g.setColor(0xff0000);				
				g.drawString("GAME OVER",120,60,Graphics.BOTTOM | Graphics.HCENTER); 
				break;
			case 45: 
				g.drawImage(passImage,0,0, Graphics.TOP | Graphics.LEFT);
				break;
			case 49:
			{
				g.setColor(0x000000);
				g.fillRect(0, 0, 240,320);				
				g.setColor(0xffff00);
				// Shows the six lines of the current page; the bounds check skips missing lines on
				// the last page.
				int start=textPage*6;
				for(int i=0;i<6;i++)
					if(start+i<storyText.length)g.drawString(storyText[i+start],20,35+lineHeight*i,0);
				
				break;
			}
			case 50: 
					g.drawImage(winImage,0,0, Graphics.TOP | Graphics.LEFT);
				/* 构造带描边的文字 */
				drawOutlinedText(g, "YOU WIN", 120,
				160, Graphics.BOTTOM | Graphics.HCENTER,
					0xffff00, 0xff0000);
				break;
			case 55: 
				g.setColor(0xffffff);
				g.fillRect(0, 0, IntroScreens.screenWidth, IntroScreens.screenHeight);
				g.drawImage(passImage,0,0, Graphics.TOP | Graphics.LEFT);
				break;
			case 60: // 主菜单
				switch(subMenu)
				{
				case 0:
					final int[] selectedOffsets = {
						57, 
						0,
						227,
						454, 
						283,396};
					final int[] labelOffsets = {
						97, 
						49,
						394,
						146, 
						0,244};
					
					// itemCount comes from this table length, so the cursor wraps after 6 rows.
					itemCount = selectedOffsets.length;
					g.drawImage(menuImages[0],120,160, Graphics.VCENTER | Graphics.HCENTER);
					// Starting at menuIndex means row 0 is not drawn while no game is running.
					for(int i = menuIndex; i < labelOffsets.length; ++i)
				    {
				    	if(cursor == i)
				    	{
				    		// The clip limits drawing to one 57x15 cell, and the image is shifted
				    		// left by the selectedOffsets value so that cell's label shows; each row sits
				    		// 25 pixels below the last.
				    		g.setClip(92,50 + i*25,57,15);
				    		g.drawImage(menuImages[3],92-(selectedOffsets[i]),
									50 + i * 25, Graphics.TOP | Graphics.LEFT);
				    	}
					    else
					    {
						// Unselected rows use the other strip, with 49x13 cells at x 96, shifted
						// left by labelOffsets[i]. Rows sit 25 pixels apart, so row 2 is at y 100.
						g.setClip(96,50 + i*25,49,13);
						g.drawImage(menuImages[2],96-(labelOffsets[i]),
								50 + i * 25, Graphics.TOP | Graphics.LEFT);			    
				    }
				    }
					break;
				case 1:
					g.drawImage(menuImages[0],120,160, Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(menuImages[1],120,160, Graphics.VCENTER | Graphics.HCENTER);
					// The page title comes from strip 3, shifted 362 pixels left into the 57x15
					// clip. The clip is then reset so the text below is not cut off.
					g.setClip(92,5,57,15);
					g.drawImage(menuImages[3],-362,5, Graphics.TOP | Graphics.LEFT);					
					g.setClip(0, 0, 240, 320);					
					g.setColor(0xffff00);
					if(soundOn)g.drawString("声音　　开", 120,120,Graphics.TOP | Graphics.HCENTER); 	
					else g.drawString("声音　　关", 120,120,Graphics.TOP | Graphics.HCENTER); 	
					g.drawImage(confirmImage,0,320, Graphics.BOTTOM|Graphics.LEFT); 
					break;
				case 2:
					g.drawImage(menuImages[0],120,160, Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(menuImages[1],120,160, Graphics.VCENTER | Graphics.HCENTER);
					
					g.setClip(92,5,57,15); 
					g.drawImage(menuImages[3],-191,5, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, 240, 320);
					g.setColor(0xffff00);
					int start=textPage*6;
					for(int i=0;i<6;i++)
					if(start+i<storyText.length)g.drawString(storyText[i+start],20,35+lineHeight*i,0); 
					// Shows a 1-based page number. For example, textPage 0 with pageCount 2 shows
					// 1/3.
					g.drawString((textPage+1)+"/"+(pageCount+1),200,280,Graphics.BOTTOM |Graphics.RIGHT);
					 g.drawImage(confirmImage,0,320, Graphics.BOTTOM|Graphics.LEFT); 
					 g.drawImage(backImage,240,320, Graphics.BOTTOM|Graphics.RIGHT); 
					break;
					
				case 3: 
					
					g.drawImage(menuImages[0],120,160, Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(menuImages[1],120,160, Graphics.VCENTER | Graphics.HCENTER);
					
					// Both choices are drawn in white, then the selected one is drawn again in
					// yellow on top. Selection 0 highlights the load choice and selection 1 the
					// new game choice.
					g.setColor(0xffffff);
					g.drawString("开始新游戏", 120,100,Graphics.TOP | Graphics.HCENTER); 
					g.drawString("读取自动存档", 120,140,Graphics.TOP | Graphics.HCENTER); 				
					g.setColor(0xffff00);
					switch(selection)
					{
					case 0:
						g.drawString("读取自动存档", 120,140,Graphics.TOP | Graphics.HCENTER); 
						break; 
					case 1:
						g.drawString("开始新游戏", 120,100,Graphics.TOP | Graphics.HCENTER); 
						break; 
					default: break;
					}
					drawOutlinedText(g, "确定", 0,
							320, Graphics.BOTTOM | Graphics.LEFT,
							0xffffff, 0);
						drawOutlinedText(g, "返回", 240,
								320, Graphics.BOTTOM | Graphics.RIGHT,
								0xffffff, 0);
					break;
				default: break;
				}
				break;
				
			// Draws the paused scene without the HUD and with the pause caption on top.
			case 70:
				paintSprites(g); 
				if(stage!=24)
				for(int i=0;i<actors.size();i++)
				{
					Actor actor = (Actor)actors.elementAt(i);
					actor.paint(g);
				}
				for(int i=0;i<bullets.size();i++)
				{
					Bullet bullet = (Bullet)bullets.elementAt(i); 
					bullet.paint(g);
				} 
				hero.paint(g);
				/* 构造带描边的文字 */
				drawOutlinedText(g, "游戏暂停中", 120,
				160, Graphics.BOTTOM | Graphics.HCENTER,
					0xffff00, 0xff0000);
				break;
			default :
				break;
			} 
			// Resets the clip to the whole canvas and fills everything right of x 240 and below y
			// 320 with gray, giving screens larger than the layout a plain border. On a 240x320
			// canvas both rectangles have zero size.
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0xaaaaaa);
			g.fillRect(0, 320, getWidth(), getHeight()-320);
			g.fillRect(240, 0, getWidth()-240, 320);
						
		}
		
		/**
		 * Draws the TileMap first, then the sprite layers in a fixed order, and finally the
		 * soft-key labels. The labels are left out while the start prompt shows, because the
		 * prompt draws its own yes and no labels.
		 */
		private void paintSprites(Graphics g)
		{
			stageView.paint(g);
			for(int i=0;i<topSprites.size();i++)
			{
				Sprite sprite = (Sprite)topSprites.elementAt(i);
				sprite.paint(g);
			}
			if(stage==24)
				for(int i=0;i<actors.size();i++)
				{
					Actor actor = (Actor)actors.elementAt(i);
					actor.paint(g);
				}
			for(int i=0;i<trapSprites.size();i++)
			{
				Sprite sprite = (Sprite)trapSprites.elementAt(i);
				sprite.paint(g);
			}	
			for(int i=0;i<middleSprites.size();i++)
			{
				Sprite sprite = (Sprite)middleSprites.elementAt(i);
				sprite.paint(g);
			}
			if(!confirmShowing)
			{
				/* 构造带描边的文字 */
				drawOutlinedText(g, "菜单", 0,
						320, Graphics.BOTTOM | Graphics.LEFT,
						0xffffff, 0);
					drawOutlinedText(g, "暂停", 240,
							320, Graphics.BOTTOM | Graphics.RIGHT,
							0xffffff, 0);
			}
		}
		
		/**
		 * Draws the head image and the lives count. Level select also shows the star total next to
		 * cellImages13[0], which loads only for that scene, and play shows the remaining seconds.
		 * Dialog, prompt and help overlays are drawn last.
		 */
		private void paintHud(Graphics g)
		{
			g.drawImage(headImage,0,0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(xIcon,18,5, Graphics.TOP | Graphics.LEFT);
			drawNumber(g,hero.lives,26,3);
			if (state == 20) {
				g.drawImage(cellImages13[0], 180, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(xIcon, 198, 5, Graphics.TOP | Graphics.LEFT);
				drawNumber(g,totalStars,213,3);
			} else if (state == 30) {
				// Ten ticks make one second, and adding 1 keeps the display from reading 0 while
				// the timer runs. For example, 900 shows 91 and 9 shows 1.
				drawNumber(g, (timeLeft / 10) + 1, 200, 3);
			} 
			if(dialogShowing)
			{
				g.drawImage(dialogImage,0,320,Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(0xffffff);
				// textLine picks the dialogue line and textPage the wrapped piece within it. Even
				// lines show the hero portrait and odd lines the speaker portrait.
				g.drawString(dialogTexts[dialogGroup-1][textLine][textPage],0,315,Graphics.BOTTOM | Graphics.LEFT);
				if(textLine%2==0)g.drawImage(roleHeadImage,240,320, Graphics.BOTTOM|Graphics.HCENTER);
				else g.drawImage(headImages[dialogGroup-1],240,320, Graphics.BOTTOM|Graphics.HCENTER);
			} 
			if(confirmShowing)
			{
				g.drawImage(dialogImage,120,160,Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffff00);
				g.drawString("是否开始冒险？",120,155,Graphics.BOTTOM | Graphics.HCENTER);
				

				/* 构造带描边的文字 */
			drawOutlinedText(g, "是", 0,
					320, Graphics.BOTTOM | Graphics.LEFT,
					0xffffff, 0);
				drawOutlinedText(g, "否", 240,
						320, Graphics.BOTTOM | Graphics.RIGHT,
						0xffffff, 0);
			}
			if(helpShowing)
			{
				g.drawImage(helpImage,120,160,Graphics.BOTTOM | Graphics.HCENTER);
			}
			if(helpShowingB)
			{
				g.drawImage(helpImageB,120,160,Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		
		/**
		 * Fades each color channel across the rows in fixed point, with each step scaled by 100 so
		 * integer division keeps two decimal places.
		 */
		public static void drawGradientBar(Graphics g, int topColour, int bottomColour, int x, int y, 
			    int width, int height, boolean iterateVertical) {
			    
			        int r1 = 0;
			        int r2 = 0xd9;
			        int g1 = 0x89;
			        int g2 = 0xff;
			        int b1 = 0xff;
			        int b2 = 0xff;

			        // For example, with height 50 and a channel going from 0x89 (137) to 0xff
			        // (255), the step is 118*100/50 = 236, so row 25 gets 137 + 25*236/100 = 196.
			        int incR = (r2-r1)*100/height;
			        int incG = (g2-g1)*100/height;
			        int incB = (b2-b1)*100/height;

			        for (int i = 0; i < height; i++) {
			            g.setColor((r1+i*incR/100), (g1+i*incG/100), (b1+i*incB/100));      
			            g.drawRect(0, i + 0, width, height - i);
			        }
			    }

		/**
		 * Draws digits from right to left, placing digit i in a 7-pixel clip at x - i*7 and
		 * shifting the digit strip left by digit*7. For example, 123 draws 3 at x, 2 at x-7 and 1
		 * at x-14. Zero still draws one 0 because the loop body runs before the test.
		 */
		private void drawNumber(Graphics g,int number,int x,int y)
		{
			int digit;
			int i=0;
			while(true)
			{
				digit=number%10;
				number=number/10;
				g.setClip(x-i*7,3,7,10);
				g.drawImage(numberImage,x-i*7-digit*7,3, Graphics.TOP | Graphics.LEFT);	
				i++;
				if(number<=0)
				break;
			}
			// Resets the clip to the full play area so later drawing is not limited to the last
			// digit cell.
			g.setClip(0, 0, 240, 320);
		}

	
		/**
		 * Switches the map to tile set one and turns on trap sprites of kind 8 (state 1), turning
		 * off kinds 9 and 10. Other kinds are left as they are.
		 */
		public final void applyModeOne() {
			stageView.applyTileSetOne();
			for(int i=0;i<trapSprites.size();i++)
			{
				Sprite sprite = (Sprite)trapSprites.elementAt(i);
				switch(sprite.kind)
				{
				case 8:
					sprite.state=1;
					break;
				case 9:
					sprite.state=0;
					break; 
				case 10:
					sprite.state=0;
					break; 
			
				default: break;
				}
			}
		}
		
		
		/**
		 * Tile set two: only trap kind 10 is turned on, and kinds 8 and 9 are turned off.
		 */
		public final void applyModeTwo() {
			stageView.applyTileSetTwo();
			for(int i=0;i<trapSprites.size();i++)
			{
				Sprite sprite = (Sprite)trapSprites.elementAt(i);
				switch(sprite.kind)
				{
				case 8:
					sprite.state=0;
					break;
				case 9:
					sprite.state=0;
					break; 
				case 10:
					sprite.state=1;
					break; 
			
				default: break;
				}
			}
		}
		
		
		/**
		 * Tile set three: only trap kind 9 is turned on, and kinds 8 and 10 are turned off.
		 */
		public final void applyModeThree() {
			stageView.applyTileSetThree();
			for(int i=0;i<trapSprites.size();i++)
			{
				Sprite sprite = (Sprite)trapSprites.elementAt(i);
				switch(sprite.kind)
				{
				case 8:
					sprite.state=0;
					break;
				case 9:
					sprite.state=1;
					break; 
				case 10:
					sprite.state=0;
					break; 
			
				default: break;
				}
			}
		}
		 
		/**
		 * Dispatches on state and then on the sub-state. Canvas.KEY_NUM constants are the digit
		 * keys, -1 to -4 are up, down, left and right, and -5 is grouped with key 5 as the action
		 * key. -6 and -7 act as the soft keys under the left and right labels that paint draws;
		 * small codes such as 1, 2, 5, 6 and 20 to 22 act as alternates for the same actions.
		 */
		protected final void keyPressed(int keyCode) 
		{
			switch (state) 
			{
		
			// Reached after game over. Any key loads the main menu with row 1 as its first row.
			case -7: 
				state=10;
				previousState=40;
				nextState=60;
				menuIndex=1;
				cursor=1;
				selection=1;
				break;
			case -6: 
				if (IntroScreens.class != null && KeyState.keyHandled(keyCode))
				{ 
					// Goes to the title if KeyState.bypassFeature is set or
					// KeyState.featureEnabled is clear, clearing the bypass. Otherwise it launches
					// PurchaseHelper when it is available and goes straight to the menu.
					if(KeyState.bypassFeature||!KeyState.featureEnabled) 
					{ 
						state=5;
						KeyState.bypassFeature=false;
					}
					else
					{
						if(PurchaseHelper.isAvailable())PurchaseHelper.launch(SoulMidlet.instance);
						 state=60;
					}				
				}
				break;
			// The right soft key exits at once. The left soft key exits only when exitScreenKey
			// returns nonzero. Exceptions from destroyApp are ignored.
			case -5: 
				
				if (keyCode == -6 &&  IntroScreens.exitScreenKey(SoulMidlet.instance, keyCode)!= 0)
				{    
					try
					{
						SoulMidlet.instance.destroyApp(true);    
					}
					catch (Exception e) { }   
					
				}
				if (keyCode == -7)
				{   
					try
					{
						SoulMidlet.instance.destroyApp(true);
					}
					catch (Exception e) { }  
				}
				break;
			case -4: 

				// The left soft key moves on to the exit screen once exitConfirmKey agrees; the
				// right soft key goes back to the menu.
				if (keyCode == -6 &&  IntroScreens.exitConfirmKey(keyCode) != 0)
				{ 
					state=-5;
					
				}
				if (keyCode == -7)
				{   
					
					state=60;						
				}
				break; 
			case -3://第一页启动界面，选择是否启动声音
				
				// Once soundPromptKey accepts the key, the splash follows. The left soft key turns
				// sound on and the right one turns it off; other accepted keys leave soundOn
				// unchanged.
				if(IntroScreens.soundPromptKey(keyCode))
				{state=-2 ;
				
				 if(keyCode == -6)
					 soundOn=true;
				 if(keyCode == -7)
					 soundOn=false;
	
				}
				break;
			case 35: 
				switch (keyCode) {
				// Leaves map view and re-centers the camera on the hero, clamped to the map edges.
				// For example, with the hero at (100, 400) on a 480x640 map, offsetX becomes 36
				// and offsetY becomes 400+64-320 = 144.
				case Canvas.KEY_NUM0: 
					stageView.offsetX = hero.posX - 64;
					if(stageView.offsetX<0)stageView.offsetX=0;
					if(stageView.offsetX>stageView.pixelWidth-240)stageView.offsetX=stageView.pixelWidth-240;
					stageView.offsetY =hero.posY + 64 - 320;
					if(stageView.offsetY<0)stageView.offsetY=0;
					if(stageView.offsetY>stageView.pixelHeight-320)stageView.offsetY=stageView.pixelHeight-320;
					state = 30;
					break;
				// In map view, direction keys only set the held bits; run scrolls the map 8 pixels
				// per tick while they stay set.
				case -4:
				case 5:
				case Canvas.KEY_NUM6: 
					keyFlags |= 0x10000000;
					break; 
	
				case -3:
				case 2:
				case Canvas.KEY_NUM4: 
					keyFlags |= 0x20000000;
					break; 
	
				case -2:
				case 6:
				case Canvas.KEY_NUM8: 
					keyFlags |= 0x40000000;
					break; 
			 
				case -1:
				case 1:
				case Canvas.KEY_NUM2: 
					keyFlags |= 0x80000000;
					break; 
				default: // 未知按键 
					break;
				}

				break;
			// Any key leaves the title for the menu through loading, with the highlight placed on
			// the first visible row.
			case 5: // 启动画面
				// 进入主题场景
				previousState=5;
				state=10; 
				nextState=60;
				cursor=menuIndex;
				selection=menuIndex;
				count=0;
				break;	
			case 10: // 场景读取
				break;
			case 20: // 选择关卡
				if(dialogShowing)
				{
					// Each action press shows the next wrapped piece. For example, a line wrapped
					// into 2 pieces goes from piece 0 to 1, and the next press makes textPage 2,
					// so textPage returns to 0 and textLine moves on.
					switch(keyCode) 
					{	
					case -5:
					case 20:
					case Canvas.KEY_NUM5:
						textPage++;
						if(textPage>=dialogTexts[dialogGroup-1][textLine].length)
						{
							textPage=0;
							textLine++;
						}
						if(textLine>=dialogTexts[dialogGroup-1].length)
						{ 
							// At stages 6, 12 and 18, finishing the next chapter's speaker (groups
							// 2, 3 and 4) opens the start prompt. On stage 0 the group is marked
							// as cleared, and the prompt opens only when all four are cleared and
							// group 1 was speaking.
							if((stage==6&&dialogGroup==2)||(stage==12&&dialogGroup==3)||(stage==18&&dialogGroup==4))
								confirmShowing=true; 
							if(stage==0)
							{
								cleared[dialogGroup-1]=true;
								if(cleared[0]&&cleared[1]&&cleared[2]&&cleared[3]&&dialogGroup==1)
									confirmShowing=true;
								else confirmShowing=false;
							}
							// A chapter-end dialog leads to the picture screen (55). Without that,
							// stage 24 goes straight from its dialog into the boss stage (state
							// 30).
							if(bossPending)
							{
								bossPending=false;
								confirmShowing=false;
								dialogGroup=0;
								previousState=20;
								state=10;
								nextState=55;
							}
							else if(stage==24)
							{
								previousState=20;
								state=10;
								nextState=30;	
							}
							// Resets the dialog state so the next dialog starts on its first line;
							// textPage is already back at 0 at this point.
							textLine=0;
							dialogGroup=0;
							dialogShowing=false;	
						}
							
							break;
					default:
							break;
					}
				}
				else if(confirmShowing)
				{
					switch(keyCode) 
					{	
					// Confirming starts the stage fresh: fromMenu false makes loading rebuild the
					// map. The right soft key only closes the prompt.
					case -6:
					case -5:
					case 20:
					case 21:
					case Canvas.KEY_NUM5:
						fromMenu=false;
						confirmShowing=false;
						previousState=20;
						state=10;
						nextState=30;		
						break;
					case -7:
					case 22:
						confirmShowing=false;		
						break;
					default:
						break;
					}
				}else
				switch(keyCode) 
				{					
				// The right soft key pauses. The left soft key opens the menu with fromMenu set,
				// so the scene is kept and can be resumed.
				case -7:
				case 22:
					pauseMusic();
					previousState=20;
					state=70;	
					break;
				case -6:			
				case 21:
					fromMenu=true;
					previousState=20;
					state=10;
					nextState=60;
					break; 
				case -5:
				case 20:
				case Canvas.KEY_NUM5:
					// chooseDialogGroup is expected to set dialogGroup for a nearby speaker. With
					// 0 the hero performs releaseAction instead, and on stage 0 a group that is
					// already cleared does not repeat its dialog.
					hero.chooseDialogGroup();
					if(dialogGroup>0)
					{
						if(stage!=0)dialogShowing=true;
						else 
						{
							if(cleared[0]&&cleared[1]&&cleared[2]&&cleared[3]&&dialogGroup==1)
							{
								// The break also skips the tutorial step check below.
								confirmShowing=true;
								break;
							}
							confirmShowing=false;
							if(!cleared[dialogGroup-1])
								dialogShowing=true;
							else 
							{
								dialogGroup=0;
								hero.releaseAction(); 
							}
						}
						
					}
					else
						hero.releaseAction(); 
					// Tutorial steps 4 and 9 wait for the action key. Finishing a step sets 99 and
					// raises eventCount so the next position trigger in run can fire.
					if(flowStep==4||flowStep==9)
					{
						flowStep=99;
						eventCount++;
					}
					break;
				case -4:
				case 5:
				case Canvas.KEY_NUM6: 
					keyFlags |= 0x10000000;
					// Step 2 waits for the right key.
					if(flowStep==2)
					{
						flowStep=99;
						eventCount++;
					}
					break; 

				case -3:
				case 2:
				case Canvas.KEY_NUM4: 
					keyFlags |= 0x20000000;
					// Step 1 waits for the left key and then goes directly to step 2, because step
					// 2 has no position trigger.
					if(flowStep==1)
					{
						flowStep=2;
						eventCount++;
					}
					break; 

				case -2:
				case 6:
				case Canvas.KEY_NUM8: 
					// Outside modes 3 and 4, down crouches or climbs down and up jumps instead of
					// setting held flags.
					if(hero.mode==3||hero.mode==4) 
						keyFlags |= 0x40000000; 
					else
						hero.moveDown();
					break; 
				
				case -1:
				case 1:
				case Canvas.KEY_NUM2: 
					if(hero.mode==3||hero.mode==4) 
						keyFlags |= 0x80000000; 
					else
						hero.tryJump();
					// Step 8 waits for the up key.
					if(flowStep==8)
					{
						flowStep=99;
						eventCount++;
					}
					break; 

				case Canvas.KEY_NUM1: 
					hero.moveLeft();
					// Step 6 waits for key 1.
					if(flowStep==6)
					{
						flowStep=99;
						eventCount++;
					}
					break; 

				case Canvas.KEY_NUM3: 
					hero.moveRight();
					// Steps 3 and 7 both wait for key 3.
					if(flowStep==3||flowStep==7)
					{
						flowStep=99;
						eventCount++;
					}
					break; 
				default: // 未知按键 
					break;
				}

				break;
			case 30: // 游戏中
				
				// While a help overlay shows, only the soft and action keys work, and they close
				// it; all other keys are ignored.
				if(helpShowing||helpShowingB)
				{
					switch(keyCode)
					{
					case -7:
					case -6:
					case -5:
					case 20:
					case 21:
					case 22:
					case Canvas.KEY_NUM5:
						helpShowing =false;
						helpShowingB=false;
						break;
					default:
						break;
					}
				}
				else
				switch(keyCode) 
				{ 				
				case -6:			
				case 21:
					fromMenu=true;
					previousState=30;
					state=10;
					nextState=60;
					break;
				case -7:
				case 22:
					pauseMusic();
					previousState=30;
					state=70;	
					break;
				case -5:
				case 20:
				case Canvas.KEY_NUM5: 
					hero.releaseAction(); 
					break; 
				// Enters map view. keyFlags is not cleared, so a direction that is still held
				// starts scrolling at once.
				case Canvas.KEY_NUM0: // 游戏中按0键进入地图查看模式
					state = 35;
					break;
				case -4:
				case 5:
				case Canvas.KEY_NUM6: 
					keyFlags |= 0x10000000;
					break; 

				case -3:
				case 2:
				case Canvas.KEY_NUM4: 
					keyFlags |= 0x20000000;
					break; 

				case -2:
				case 6:
				case Canvas.KEY_NUM8: 
					// Same rule as in level select: the mode 3 and 4 check decides between a held
					// bit and a direct hero call.
					if(hero.mode==3||hero.mode==4) 
						keyFlags |= 0x40000000; 
					else
						hero.moveDown();
					break; 
				
				case -1:
				case 1:
				case Canvas.KEY_NUM2: 
					if(hero.mode==3||hero.mode==4) 
						keyFlags |= 0x80000000; 
					else
						hero.tryJump();
					break; 

				case Canvas.KEY_NUM1: 
					hero.moveLeft();
					break; 

				case Canvas.KEY_NUM3: 
					hero.moveRight();
					break; 
				default: // 未知按键 
					break;
				}

				break;
			case 40: // 游戏结束
				switch (keyCode) {
				case -6:			
				case -5:
				case 20:
				case 21:
				case Canvas.KEY_NUM5: 
					// Jumps count to the game-over threshold of 40 so the next tick leaves the
					// screen.
					count=40;
					break;
				default:
					break;
				}
				break; 
			case 45: 
				{
					switch (keyCode) {
					case -6:			
					case -5:
					case 20:
					case 21:
					case Canvas.KEY_NUM5: 
						// 30 is the pass screen's threshold in run.
						count=30;
						break;
					default:
						break;
					}
				}
				break; 
			case 49:
				switch (keyCode) {
				case -6:			
				case -5:
				case 20:
				case 21:
				case Canvas.KEY_NUM5: 
					// After the last page the win screen (50) loads through state 10, and textPage
					// returns to 0 for the next use.
					textPage++;
					if(textPage>pageCount)
					{
						textPage=0;
						previousState=49;
						state=10;
						nextState=50;
					}
					break;	
				default:
					break;
				}
				break;
			case 50: 
				{
					switch (keyCode) {
					case -6:			
					case -5:
					case 20:
					case 21:
					case Canvas.KEY_NUM5: 
					// 50 is the threshold that run checks for both state 50 and state 55.
					count=50;
						break;
					default:
						break;
					}
				}
				break;
			case 55: 
				{
					switch (keyCode) {
					case -6:			
					case -5:
					case 20:
					case 21:
					case Canvas.KEY_NUM5: 
						count=50;
						break;
					default:
						break;
					}
				}
				break;
			case 60: // 主菜单
				switch(subMenu)
				{
				case 0: 
					switch (keyCode)
					{ 
					case -6:
					case -5:
					case 20:
					case 21:
					case Canvas.KEY_NUM5:
						// Menu items: 0 returns to the game, 1 starts or continues, 2 and 3 call
						// into PurchaseHelper, 4 makes a platform request and exits, 5 opens the
						// sound page, 6 opens the story page and 7 opens the exit confirm.
						switch(selection)
						{
						case 0:
							// nextState takes the scene the menu was opened from. fromMenu is
							// still true, so that scene's sprites are re-initialised rather than
							// rebuilt.
							nextState=previousState;
							previousState=60;
							state=10;
							menuIndex=0;
							cursor=0;
							selection=0;
							break;
						case 1:
		 					{
			
	        					  boolean exists = false;  
	        						  String name = "soul";  
	        						  // listRecordStores returns null when this suite has no
	        						  // record stores, hence the null check before looking for
	        						  // soul.
	        						  String[] recStores = RecordStore.listRecordStores();  
	        						  if (recStores != null)   
	        						  { 
	        							  for (int i = recStores.length; --i>=0; )
	        								  if (recStores[i].equals(name))
	        									  { 
	        										  exists = true;
	        										  break;
	        								  }
	        								  
	        						  
	        					  }
	        					  
	        					  // If a save exists, page 3 opens with the load choice selected.
	        					  // Otherwise a new game starts with 3 lives, no stars, stage 0
	        					  // and the tutorial at step 1.
	        					  if(exists)
	        					  { 	
	        						  subMenu=3;
	        						  selection=0; 
	        					  }
	        					  else
	        					  {								  
										fromMenu=false;
										flowStep=1;
										eventCount=0;  
										hero.lives=3;
										
										totalStars = 0;
										for (int i = 0; i < stageStars.length; i++) {
											stageStars[i] = 0; 
										}
										stage = 0;
										previousState=60;		
										state=10;
										nextState=20;
										
										
	        					  }	
	        					  menuIndex=0;
	        					  cursor=0;	
	        					  selection=0;
		 					}
							break; 
						case 2:
						{
							if(!KeyState.featureEnabled)
								state=-6;
							else
							{
								if(PurchaseHelper.isAvailable())PurchaseHelper.launch(SoulMidlet.instance);
							}
						}
							break;
						case 3:
							PurchaseHelper.launchExtras(SoulMidlet.instance);
							
							break;
						case 4: 
	            			try {
	            				String siteUrl = "      ";
	            				// Passes the request string to the platform and then closes the
	            				// game. Any exception is printed and the menu stays open.
	            				SoulMidlet.instance.platformRequest(siteUrl);
	            				SoulMidlet.instance.destroyApp(true);
	            			} catch (Exception e) {
	            				e.printStackTrace();
	            			}
							break;
						case 5: //声音开关
	 					subMenu=1;
							break;
						case 6:
			            	/* 显示故事界面 */
			            	subMenu=2;
				            break;
						case 7:
							state=-4;
													
							break;
						default: 
							break;
						}
						break;
					case -4:
					case -2:
					case 5:
					case 6:
					case Canvas.KEY_NUM6:			
					case Canvas.KEY_NUM8: 
						// cursor and selection move together, with selection skipping 2 and 3, so
						// rows 0 to 5 map to items 0, 1, 4, 5, 6 and 7. For example, moving down
						// from row 1 (item 1) goes to row 2, and selection goes 2, then 3, then 4.
						cursor++;
						selection++;
						if(selection==2)selection=3;
						if(selection==3)selection=4;
						if(fromMenu)
						{
							if(selection>7)
								selection = 0;
							if(cursor>itemCount-1)
								cursor=0;
						} 
						else
						{
							// Without a running game the list wraps past the last row to row 1 and
							// item 1, so hidden row 0 is never reached.
							if(selection>7)
								selection = 1;
							if(cursor>itemCount-1)
								cursor=1;
						}
						break; 
					case -3:
					case -1:
					case 1:
					case 2:
					case Canvas.KEY_NUM2:			
					case Canvas.KEY_NUM4:
						// Moving up reverses the skip: item 4 goes to 3, then 2, then 1. Without a
						// running game, reaching 0 wraps to row 5 and item 7.
						cursor--;
						selection--;
						if(selection==3)selection--;
						if(selection==2)selection--;
						if(fromMenu)
						{
							if(selection<0)
								selection = 7;
							if(cursor<0)
								cursor=itemCount-1;
						} 
						else
						{
							if(selection<=0)
								selection = 7;
							if(cursor<=0)
								cursor=itemCount-1;
						}
						break;
					default: 
					break;}
					break;
				case 1: 
					switch(keyCode)
					{
					case -6:
					case -5:
					case 20:
					case 21:
					case Canvas.KEY_NUM5:
						 subMenu=0; 
						 startMusic();  
						break;
					case -4:
					case -3:
					case -2:
					case -1:
					case 1:
					case 2:
					case 5:
					case 6:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM4: 
					case Canvas.KEY_NUM6:			
					case Canvas.KEY_NUM8: 
						// Any direction key toggles sound. startMusic plays only when sound is on
						// and a prefetched player exists.
						soundOn=!soundOn;
						startMusic();
						break;
					default:
						break;
					}
					
					
					
					break;
				 case 2: 
					 switch(keyCode)
					 {
					 case -7:
					 case -6:
					 case 21:
					 case 22:
						 subMenu=0;
						 textPage=0;
	                     startMusic();
	            		break;
					case -4: 
					case -2:
					case 5:
					case 6:
					case Canvas.KEY_NUM6:			
					case Canvas.KEY_NUM8: 
						// Pages wrap around. With pageCount 2, the next key on page 2 returns to
						// page 0 and the previous key on page 0 goes to page 2.
						textPage++;
						if(textPage>pageCount)
							textPage=0;
						startMusic();
						break; 

					case -3: 
					case -1: 
					case 1:
					case 2:
					case Canvas.KEY_NUM2:			
					case Canvas.KEY_NUM4: 
						textPage--;
						if(textPage<0)
							textPage=pageCount;
						startMusic();
						break; 
					default: 
					break;}
					
					
				 	break;
				case 3:  
					switch (keyCode)
					{
					case -6:			
					case -5:
					case 20:
					case 21:
					case Canvas.KEY_NUM5:
						switch(selection)
						{
						case 0:
		 					{
								fromMenu=false;
								// Step 99 with eventCount 0 keeps the tutorial silent, because no
								// trigger in run matches 0 and no key handler acts on step 99.
								flowStep=99;
								eventCount=0;  
								hero.lives=3;
								try
								{
									// 打开存档记录表
									saveStore = RecordStore.openRecordStore("soul", false);
	
									// An empty store means stage 0. Otherwise record 1 holds the
									// stage int followed by one star byte per stage, and the bytes
									// are summed into totalStars. If opening or reading throws,
									// the exception is printed and loading carries on with
									// whatever stage holds.
									int stageNum = saveStore.getNumRecords();  
									if (stageNum == 0)  
									{  
										stage = 0;  
									}  
									else  
									{ 
										totalStars = 0;
										// 读取存档：当前关卡及各关卡星级
										byte[] data = saveStore.getRecord(1);		
										DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));	
										stage = input.readInt(); 
										
										for (int i = 0; i < stageStars.length; i++) 
										{
											stageStars[i] = input.readByte();
											totalStars += stageStars[i];
										}
										input.close(); 	
									}    
									
									// 读取完毕后，关闭存储记录表  
									saveStore.closeRecordStore();  
									
								}  
								catch (Exception ex)  
								{  
									ex.printStackTrace();  
								} 
								saveStore=null;
								menuIndex=0;
								cursor=0;	
								selection=0;
	        					// Stages that are multiples of 6 (0, 6, 12, 18, 24) resume in the
	        					// level-select scene; other stages go straight into play.
	        					if(stage%6==0)
	        					{
									previousState=60;
									state=10;
									nextState=20;
	        					}
	        					else
	        					{
									previousState=60;
									state=10;
									nextState=30;
		        				}
		 					}
							break; 
						case 1:
						{
							fromMenu=false;
							flowStep=1;
							eventCount=0; 
							stage=0;
							hero.lives=3;	
							totalStars = 0;
							for (int i = 0; i < stageStars.length; i++) {
								stageStars[i] = 0; 
							}
							previousState=60;
							state=10;
							nextState=20;
							menuIndex=0;
							cursor=0;	
							selection=0; 
		 					}
							break;  
						default: 
							break;
						}
						break;
					case -2:
					case 6:
					case Canvas.KEY_NUM8:
						// Keeps selection between 0 (load) and 1 (new game).
						selection++;
						if(selection>0)
							selection = 1; 
						break;
					case -1:
					case 1:
					case Canvas.KEY_NUM2: 
						selection--;
						if(selection<=0)
							selection = 0; 
						break;
					case -7:
					case 22:	
					 subMenu=0;
					 selection=1;
					 // Returns to the list, showing row 0 only if the menu was opened from play.
					 if(previousState==30)
					 {
						menuIndex=0;
						cursor=0;	
						selection=0; 
					 }
					 else
					 {
					menuIndex=1;
					cursor=1;	
					selection=1;
					 }
						break;
					default: 
					break;} 
					
					
					break; 
				default: break;
				}
				
				break;
			case 70: 
				switch(keyCode)
				{
				// Only the right soft key unpauses; it restarts the music and goes back to the
				// scene that was paused.
				case -7:
				case 22:	
					startMusic();
					state=previousState;
					break;
				default:
					break;
				}
				break;
			case 90:
				break;
			default :
				break;
			} 
		}

		protected final void keyReleased(int keyCode) {
			// State 20 has no break and falls through to the handling for 30 and 35, so release
			// clears the same held bits in all three states.
			switch (state) { 
			case 5: 
				break;	
			case 10: // 场景读取
				break;
			case 20: // 选择关卡 
				
			case 30: // 游戏中 
			case 35: // 查看地图 
				switch (keyCode) {
				case -4:
				case 5:
				case Canvas.KEY_NUM6: 
					keyFlags &= ~0x10000000;
					break; 

				case -3:
				case 2:
				case Canvas.KEY_NUM4: 
					keyFlags &= ~0x20000000;
					break; 
				case -2:
				case 6:
				case Canvas.KEY_NUM8: 
					keyFlags &= ~0x40000000;
					break;  
				case -1:
				case 1:
				case Canvas.KEY_NUM2: 
					keyFlags &= ~0x80000000; 
					break; 
				default: // 未知按键 
					break;
				} 
				break;
			case 90: //
				break;
			default :
				break;
			}
		}

		// 负的位号按 32 取模移位，-1..-4 对应上、下、左、右方向标志
		public final boolean isKeyHeld(int bit) {
			// For example, with keyFlags 0x20000000 (left held), isKeyHeld(-3) shifts right by 29
			// and finds 1.
			if (((keyFlags >>> bit) & 1) == 1) {
				return true;
			} else {
				return false;
			}
		}

		

		/**
		 * Removes one life. With 0 or fewer left it loads game over; otherwise it reloads the same
		 * stage from scratch, since fromMenu false rebuilds the map and hero.reset runs.
		 */
		public final void loseLife() {
			fromMenu=false;
			hero.lives--;
			if(hero.lives<=0)
			{
				previousState=30;
				state=10;
				nextState=40;
			}
			else
			{
				previousState=30;
				state=10;
				nextState=30;

			}
		}

		public final void completeStage() {
			// On stage 25 no stars are recorded and nothing is saved. The good-ending flag is set,
			// and the game returns to level select so the stage-25 dialog plays.
			if(stage==25)
			{
				bossPending=true;
				well_done=true;
				previousState=30;
				state=10;
				nextState=20;
			}
			else
			{
			fromMenu=false;
				
			// stageView.state is read as this run's star count, and only an improvement is kept.
			// For example, a stored 1 and a run of 3 store 3 and raise the total by 2.
			if (stageStars[stage] < stageView.state) {
				stageStars[stage] = stageView.state; 
				totalStars = 0;
				for (int i = 0; i < stageStars.length; i++) {
					totalStars += stageStars[i];
				}
			}	

				stage++;
			// After the increment, finishing stage 23 saves only if the total is at least 36;
			// every other stage saves.
			if(stage!=24||totalStars>=36)
			{

				try
				{ 
					// 打开存档记录表
					saveStore = RecordStore.openRecordStore("soul", true);
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream output = new DataOutputStream(baos);
					// The saved stage is capped at 24, so a load never resumes beyond stage 24.
					if(stage>24)
						output.writeInt(24);
					else
					output.writeInt(stage);
					for (int i = 0; i < stageStars.length; i++) 
					{
						output.writeByte(stageStars[i]);
					} 
					//保存记录到记录表
					byte[] data = baos.toByteArray();
					// The first save adds record 1, and later saves overwrite record 1, which is
					// the record the load path reads.
					if(saveStore.getNumRecords() == 0)
						saveStore.addRecord(data, 0, data.length);
					else
						saveStore.setRecord(1, data, 0, data.length);
					output.close();
	
					//保存完毕后，关闭存储记录表
					saveStore.closeRecordStore();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					try
					{
						if(saveStore!=null)
							saveStore.closeRecordStore();
					}
					catch (Exception e)
					{
					}
				}
				saveStore=null;
			}                                                                                       
				// Completing every sixth stage shows the pass screen; any other stage loads the
				// next stage at once.
				if(stage%6==0)
				{
					previousState=30;
					state=10;
					nextState=45;
				}
				else
				{
					previousState=30;
					state=10;
					nextState=30;
				}

			}
		}

		/**
		 * One loop pass per frame: it updates the current state, repaints and sleeps to keep about
		 * 100 ms per pass.
		 */
		public final void run() {
			while (!stopped) {

				long frameStart = System.currentTimeMillis();

				switch (state) {
				
				case 5: // 启动画面
		            // Cycles count from 0 to 60 and back to 0, which is the cycle paint uses for
		            // the blink.
		            if(count<60)
		            { 
		                  count++;
		            }
		            else
		            {
		                count = 0;
		            }					
					break;	
		
				case 10: // 场景读取
	            	// Loading phase one frees what the screen being left owns; phase two builds
	            	// nextState and sets state to it.
	            	switch(previousState)
	            	{
	            	case 5:
	            		backgroundImage=null;
						loadingStep++;
						
						repaint();
						logoImage=null;
						loadingStep++;
						
						repaint();
	                	break;
	            	case 20:
	            		// Level select also drops its own images, dialog data and animation sheets
	            		// before the shared release.
	            		cellImages13=null;
	            		dialogImage=null;
	            		dialogTexts=null;
	            		headImages=null;
	            		roleHeadImage=null;
	    				playPattern=null;
	    				arrowPattern=null;
	    				releaseStageResources();
						break;
	            	case 30: 
	    				releaseStageResources();
						break;
	            	case 40:
	            		overImage=null;	
						loadingStep++;
						
						repaint();
						break;	
	            	case 45:
	            		passImage=null;
						loadingStep++;
						
						repaint();
						break;	
	            	case 49:
	            		storyText=null;
						loadingStep++;
						
						repaint();
						break;	
	            	case 50:
	            		winImage=null;
						loadingStep++;
						
						repaint();
						break;	
	            	case 55:
	            		passImage=null;
						loadingStep++;
						
						repaint();
						break;		
	            	case 60:
	            		menuImages=null;
						loadingStep++;						
						repaint();
						confirmImage=null;
						loadingStep++;						
						repaint();
						backImage=null;
						loadingStep++;						
						repaint();
						storyText=null;
						loadingStep++;						
						repaint();
	                	break;
	            	default: break;
	            	}
					switch (nextState) { // 根据下次状态加载相应的数据与代码
					case 20: // 关卡选择界面	
						// Level-select setup: it loads music, the hint sheets, the star icon and
						// the HUD, dialog and portrait images, then the dialog text for the
						// current stage.
						dialogGroup=0;
						loadMusic();
						keyFlags=0;
						playPattern=new SpriteSheet("/play.bin");
						arrowPattern=new SpriteSheet("/arrow.bin");
						loadingStep++;
						
						repaint();	
						
						loadCellImages(13);
						
						dialogImage=GfxUtil.loadImage("/dialog.png");						
						headImage=GfxUtil.loadImage("/head.png");
						numberImage=GfxUtil.loadImage("/num.png");
						xIcon=GfxUtil.loadImage("/X.png");
						roleHeadImage=GfxUtil.loadImage("/role_head.png");
						loadingStep++;
						
						repaint();		
						
						headImages=new Image[4];
						headImages[0]=GfxUtil.loadImage("/head_mm1.png");
						headImages[1]=GfxUtil.loadImage("/head_mm2.png");
						headImages[2]=GfxUtil.loadImage("/head_mm3.png");
						headImages[3]=GfxUtil.loadImage("/head_mm4.png");
						loadingStep++;
						
						repaint();				
						
						dialogTexts=new String[4][][];
						// Stage 0 loads entry 0 of all four dialogue tables. At 6, 12 and 18,
						// bossPending opens only the chapter-end dialog straight away; otherwise
						// all four groups are filled so the hero can talk to them.
						if(stage==0)
						{
							dialogTexts[0]= new String[DialogueText.dialogueTableA[0].length][];	 
							for(int i=0; i< DialogueText.dialogueTableA[0].length; i++)
								dialogTexts[0][i]= GfxUtil.wrapText(font,DialogueText. dialogueTableA[0][i],200);  
							loadingStep++;
							
							repaint();
							dialogTexts[1]= new String[DialogueText.dialogueTableB[0].length][];	 
							for(int i=0; i< DialogueText.dialogueTableB[0].length; i++)
								dialogTexts[1][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableB[0][i],200); 
							loadingStep++;
							
							repaint();
							dialogTexts[2]= new String[DialogueText.dialogueTableC[0].length][];	 
							for(int i=0; i< DialogueText.dialogueTableC[0].length; i++)
								dialogTexts[2][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableC[0][i],200);
							loadingStep++;
							
							repaint();
							dialogTexts[3]= new String[DialogueText.dialogueTableD[0].length][];	 
							for(int i=0; i< DialogueText.dialogueTableD[0].length; i++)
								dialogTexts[3][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableD[0][i],200);
						  
						}
						else if(stage==6)
						{
							if(bossPending)
							{
								dialogShowing=true;
								dialogGroup=1;
								dialogTexts[0]= new String[DialogueText.dialogueTableA[1].length][];	 
								for(int i=0; i< DialogueText.dialogueTableA[1].length; i++)
									 dialogTexts[0][i]= GfxUtil.wrapText(font,DialogueText. dialogueTableA[1][i],200); 
							}
							else
							{
							dialogTexts[0]= new String[DialogueText.dialogueTableA[2].length][];	 
							for(int i=0; i< DialogueText.dialogueTableA[2].length; i++)
								 dialogTexts[0][i]= GfxUtil.wrapText(font,DialogueText. dialogueTableA[2][i],200);  
							loadingStep++;
							
							repaint();
							dialogTexts[1]= new String[DialogueText.dialogueTableB[1].length][];	 
							for(int i=0; i< DialogueText.dialogueTableB[1].length; i++)
								dialogTexts[1][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableB[1][i],200); 
							loadingStep++;
							
							repaint();
							dialogTexts[2]= new String[DialogueText.dialogueTableC[0].length][];	 
							for(int i=0; i< DialogueText.dialogueTableC[0].length; i++)
								dialogTexts[2][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableC[0][i],200); 
							loadingStep++;
							
							repaint();
							dialogTexts[3]= new String[DialogueText.dialogueTableD[0].length][];	 
							for(int i=0; i< DialogueText.dialogueTableD[0].length; i++)
								dialogTexts[3][i]= GfxUtil.wrapText(font,DialogueText. dialogueTableD[0][i],200); 
							}
						  
						 }
						else if(stage==12)
						{ 
							if(bossPending)
							{
								dialogShowing=true;
								dialogGroup=2;
								dialogTexts[1]= new String[DialogueText.dialogueTableB[2].length][];	 
								for(int i=0; i< DialogueText.dialogueTableB[2].length; i++)
									dialogTexts[1][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableB[2][i],200); 
							}
							else
							{
							dialogTexts[0]= new String[DialogueText.dialogueTableA[2].length][];	 
							for(int i=0; i< DialogueText.dialogueTableA[2].length; i++)
								 dialogTexts[0][i]= GfxUtil.wrapText(font,DialogueText. dialogueTableA[2][i],200);  
							loadingStep++;
							
							repaint();
							dialogTexts[1]= new String[DialogueText.dialogueTableB[3].length][];	 
							for(int i=0; i< DialogueText.dialogueTableB[3].length; i++)
								dialogTexts[1][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableB[3][i],200); 
							loadingStep++;
							
							repaint();
							dialogTexts[2]= new String[DialogueText.dialogueTableC[1].length][];	 
							for(int i=0; i< DialogueText.dialogueTableC[1].length; i++)
								dialogTexts[2][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableC[1][i],200); 
							loadingStep++;
							
							repaint();
							dialogTexts[3]= new String[DialogueText.dialogueTableD[0].length][];	 
							for(int i=0; i< DialogueText.dialogueTableD[0].length; i++)
								dialogTexts[3][i]= GfxUtil.wrapText(font,DialogueText. dialogueTableD[0][i],200); 
							}
		 
						}	
						else if(stage==18)
						{ 
							if(bossPending)
							{
								dialogShowing=true;
								dialogGroup=3;
								dialogTexts[2]= new String[DialogueText.dialogueTableC[2].length][];	 
								for(int i=0; i< DialogueText.dialogueTableC[2].length; i++)
									dialogTexts[2][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableC[2][i],200); 
							}
							else
							{
							dialogTexts[0]= new String[DialogueText.dialogueTableA[2].length][];	 
							for(int i=0; i< DialogueText.dialogueTableA[2].length; i++)
								 dialogTexts[0][i]= GfxUtil.wrapText(font,DialogueText. dialogueTableA[2][i],200);  
							loadingStep++;
							
							repaint();
							dialogTexts[1]= new String[DialogueText.dialogueTableB[3].length][];	 
							for(int i=0; i< DialogueText.dialogueTableB[3].length; i++)
								dialogTexts[1][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableB[3][i],200);
							loadingStep++;
							
							repaint();
							dialogTexts[2]= new String[DialogueText.dialogueTableC[3].length][];	 
							for(int i=0; i< DialogueText.dialogueTableC[3].length; i++)
								dialogTexts[2][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableC[3][i],200); 
							loadingStep++;
							
							repaint();
							dialogTexts[3]= new String[DialogueText.dialogueTableD[1].length][];	 
							for(int i=0; i< DialogueText.dialogueTableD[1].length; i++)
								dialogTexts[3][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableD[1][i],200); 
							}
		 
						}
						else if(stage==24)
						{ 
							// With fewer than 36 stars the stage-24 dialog opens with bossPending
							// set, so finishing it leads to the picture screen and the ending.
							// With 36 or more, the dialog leads into the boss stage.
							if(totalStars<36)
							{
								dialogShowing=true;
								bossPending=true;
								dialogGroup=4;
								dialogTexts[3]= new String[DialogueText.dialogueTableD[2].length][];	 
								for(int i=0; i< DialogueText.dialogueTableD[2].length; i++)
									dialogTexts[3][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableD[2][i],200); 
							}
							else
							{
								dialogShowing=true;
								bossPending=false;
								dialogGroup=4;
								dialogTexts[3]= new String[DialogueText.dialogueTableD[3].length][];	 
								for(int i=0; i< DialogueText.dialogueTableD[3].length; i++)
									dialogTexts[3][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableD[3][i],200); 
							}
		 
						}
						else if(stage==25)
						{
							dialogShowing=true; 
							dialogGroup=4;
							dialogTexts[3]= new String[DialogueText.dialogueTableD[4].length][];	 
							for(int i=0; i< DialogueText.dialogueTableD[4].length; i++)
								dialogTexts[3][i]= GfxUtil.wrapText(font, DialogueText.dialogueTableD[4][i],200); 
						}
						// A fresh level-select scene always loads map 1 and places the hero with
						// reset(0). Coming back from the menu only re-initialises the existing
						// sprites.
						if(!fromMenu)
						{
							topSprites.removeAllElements();
							middleSprites.removeAllElements(); 
							trapSprites.removeAllElements(); 
							actors.removeAllElements(); 
							bullets.removeAllElements(); 
							if (stageView != null) {
								stageView.unload();
								stageView = null;
								loadingStep++;
								
								repaint();
							}
							stageView = new TileMap(this);
							stageView.loadMap(1);
							loadingStep++;
							
							repaint();
	
							hero.reset(0);
						}
						else
						{
							for(int i=0;i<topSprites.size();i++)
							{
								Sprite sprite = (Sprite)topSprites.elementAt(i);
								sprite.init();
								loadingStep++;
								
								repaint();
							}
							for(int i=0;i<middleSprites.size();i++)
							{
								Sprite sprite = (Sprite)middleSprites.elementAt(i);
								sprite.init();
								loadingStep++;
								
								repaint();
							}
							for(int i=0;i<trapSprites.size();i++)
							{
								Sprite sprite = (Sprite)trapSprites.elementAt(i);
								sprite.init();
								loadingStep++;
								
								repaint();
							}	
							
							for(int i=0;i<actors.size();i++)
							{
								Actor actor = (Actor)actors.elementAt(i);
								actor.init();
								loadingStep++;
								
								repaint();
							} 
						}
						startMusic();
						state = 20; 
						break;
	
		case 30: 
			// Stage setup: it loads music, the HUD, help and bullet images, then the map for this
			// stage.
			loadMusic();
			keyFlags=0;
			loadingStep++;
			
			repaint();
			headImage=GfxUtil.loadImage("/head.png");
			numberImage=GfxUtil.loadImage("/num.png");
			xIcon=GfxUtil.loadImage("/X.png");
			// Stage 2 gets help2.png; every other stage gets help1.png.
			if(stage==2)
				helpImage=GfxUtil.loadImage("/help2.png");
			else
				helpImage=GfxUtil.loadImage("/help1.png");
			helpImageB=GfxUtil.loadImage("/help3.png");
			loadingStep++;
			
			repaint();
			bulletImages=new Image[3];
			bulletImages[0]=GfxUtil.loadImage("/bullet0.png");
			bulletImages[1]=GfxUtil.loadImage("/bullet1.png");
			bulletImages[2]=GfxUtil.loadImage("/bullet2.png");
			loadingStep++;
			
			repaint();
			 
			if(!fromMenu)
			{
				topSprites.removeAllElements();
				middleSprites.removeAllElements(); 
				trapSprites.removeAllElements(); 
				actors.removeAllElements(); 
				bullets.removeAllElements(); 
				if (stageView != null) {
					stageView.unload();
					stageView = null;
					loadingStep++;
					
					repaint();
				}
				stageView = new TileMap(this);
				// Map numbers are offset by 2 and hero positions by 1 from the stage index, while
				// map 1 belongs to the level-select scene.
				stageView.loadMap(stage+2);
				loadingStep++;
				
				repaint();

				hero.reset(stage+1);
				// A fresh stage gets the full 900-tick timer; returning from the menu keeps the
				// old value.
				timeLeft = 900;
			}
			else
			{
				for(int i=0;i<topSprites.size();i++)
				{
					Sprite sprite = (Sprite)topSprites.elementAt(i);
					sprite.init();
					loadingStep++;
					
					repaint();
				}
				for(int i=0;i<middleSprites.size();i++)
				{
					Sprite sprite = (Sprite)middleSprites.elementAt(i);
					sprite.init();
					loadingStep++;
					
					repaint();
				}
				for(int i=0;i<trapSprites.size();i++)
				{
					Sprite sprite = (Sprite)trapSprites.elementAt(i);
					sprite.init();
					loadingStep++;
					
					repaint();
				} 
				for(int i=0;i<actors.size();i++)
				{
					Actor actor = (Actor)actors.elementAt(i);
					actor.init();
					loadingStep++;
					
					repaint();
				} 
			}
	
			startMusic();
	
			state = 30;
			break;
				case 40: 
					overImage = GfxUtil.loadImage("/over.png");	
					overDelay=20*stage;
					state = 40;
					break;
				case 45:
					passImage = GfxUtil.loadImage("/pass.png");	
					
					state = 45;
					break;
				case 49:
					
					// The ending text depends on well_done; pageCount is recomputed for it the
					// same way as for the story.
					if(well_done)
						storyText= GfxUtil.wrapText(font, DialogueText.endingText[1],200);
					else	
					storyText= GfxUtil.wrapText(font, DialogueText.endingText[0],200);
					
					pageCount=(storyText.length-1)/6;
					state = 49;
					break;
				case 50:
					if(well_done)
						winImage = GfxUtil.loadImage("/well.png");
					else
					winImage = GfxUtil.loadImage("/win.png");
					
					
					state = 50;
					break;
				case 55: 
					 
					// The picture is chosen by stage/6. For example, stage 6 gives pic1.png and
					// stages 24 and 25 give pic4.png.
					passImage = GfxUtil.loadImage("/pic"+stage/6+".png");
					
					state = 55;
					break;
				case 60: //主菜单
					loadMenuImages();
	
					
					state = 60;
					subMenu=0;
					// Returning to the menu from a game preselects item 0 (return); otherwise item
					// 1 is preselected.
					if(fromMenu)
					selection=0;
					else selection=1;
					
					break;
					
				default: break;
				}
				 
				// Resets the dot counter so the next load starts from three dots.
				loadingStep=0;
				
				break;
				case 20: // 关卡界面
	
					// The level-select scene freezes while a dialog or the start prompt is open.
					if(!dialogShowing&&!confirmShowing)
					{	hero.update();
						for(int i=0;i<trapSprites.size();i++)
						{
							Sprite sprite = (Sprite)trapSprites.elementAt(i);
							sprite.update();
						}
						for(int i=0;i<middleSprites.size();i++)
						{
							Sprite sprite = (Sprite)middleSprites.elementAt(i);
							sprite.update();
						}
						for(int i=0;i<actors.size();i++)
						{
							Actor actor = (Actor)actors.elementAt(i);
							actor.update();				
						} 
						if(stage==0&&flowStep!=0)
						{
							if(flowStep==99)
							{
								// Position triggers each need an exact eventCount. For example,
								// after left and then right (eventCount 2), standing with posX
								// between 64 and 80 and posY below 288 brings step 3 and
								// hintAnimation 2.
								if(hero.posX>64&&hero.posX<80&&hero.posY>288&&eventCount==2)
								{
									flowStep=3;
								}
								else if(hero.posX>176&&hero.posY>192&&eventCount==3)
								{
									flowStep=4;
								}
								else if(hero.posX>80&&hero.posX<96&&hero.posY>272&&eventCount==4)
								{
									flowStep=5;
								}else if(hero.posX>80&&hero.posX<96&&hero.posY>208&&eventCount==5)
								{
									flowStep=6;
								}else if(hero.posX>80&&hero.posX<96&&hero.posY>208&&eventCount==6)
								{
									flowStep=7;
								}else if(hero.posX>192&&hero.posX<208&&hero.posY>224&&eventCount==7)
								{
									flowStep=8;
								}
								else if(hero.posX>128&&hero.posX<144&&hero.posY>128&&eventCount==8)
								{
									flowStep=9;
								}
								else
								{
									// If no trigger matches, this break leaves the whole state
									// switch, so the hint animation is not advanced while waiting.
									break;
								}
							}
		
							switch(flowStep)
							{
							case 1:
								hintAnimation=0;
								break;
							case 2:
								hintAnimation=1; 
								break;
							case 3:
								hintAnimation=2;
								break;
							case 4:
								hintAnimation=4;
								break;
							case 5:
								hintAnimation=7;
								break;
							case 6:
								hintAnimation=5;
								break;
							case 7:
								hintAnimation=2;
								break;
							case 8:
								hintAnimation=6;
								break;
							case 9:
								hintAnimation=4;
								break;
							case 10:
								hintAnimation=6;
								break;
							default:
								break;
							}
							playPattern.playAnimation(hintAnimation, -1);
						}
					}
					break; 
				case 30: // 游戏中
					if(!helpShowing&&!helpShowingB)
					{
						// When the timer runs out, the hero is put in state 9 and marked not ready
						// before the life is taken.
						if(timeLeft <= 0)
						{ 
							hero.state = 9;
							hero.ready = false;
							loseLife();
						}
						else
						{
							timeLeft--;
		
		
							hero.update();
							for(int i=0;i<trapSprites.size();i++)
							{
								Sprite sprite = (Sprite)trapSprites.elementAt(i);
								sprite.update();
							}	
							for(int i=0;i<middleSprites.size();i++)
							{
								Sprite sprite = (Sprite)middleSprites.elementAt(i);
								sprite.update();
							}
							for(int i=0;i<actors.size();i++)
							{
								Actor actor = (Actor)actors.elementAt(i);
								actor.update();				
							} 
		
							for(int i=0;i<bullets.size();i++)
							{
								Bullet bullet = (Bullet)bullets.elementAt(i); 
								bullet.update();
							} 
						}
					}
					break;
				case 35: // 查看地图
					// Scrolls the camera 8 pixels per tick while a direction is held, clamped so
					// the 240x320 view stays inside the map.
					if (isKeyHeld(-3)) {
						stageView.offsetX -= 8;
						if(stageView.offsetX<0)stageView.offsetX=0;
					}
		
					if (isKeyHeld(-4)) {
						stageView.offsetX += 8;
						if(stageView.offsetX>stageView.pixelWidth-240)stageView.offsetX=stageView.pixelWidth-240;
					}
		
					if (isKeyHeld(-1)) {
						stageView.offsetY -= 8;
						if(stageView.offsetY<0)stageView.offsetY=0;
					}
		
					if (isKeyHeld(-2)) {
						stageView.offsetY += 8;
						if(stageView.offsetY>stageView.pixelHeight-320)stageView.offsetY=stageView.pixelHeight-320;
					}
					
					
					break;
				case 40: 
					count++;
					// After 40 ticks, game over moves to state -7 and waits for a key to load the
					// menu.
					if(count>=40)
					{ 
						fromMenu=false;
						previousState=40;
						state=-7;
						nextState=60;
					}
					break;
				case 45: 
					count++;
					// After the pass screen, the level-select scene loads with bossPending set so
					// the chapter-end dialog opens.
					if(count>=30)
					{
						count=0;
						bossPending=true;
						previousState=45;
						state=10;
						nextState=20;
					}
					break;
				case 50: 
					count++;
					if(count>=50)
					{
						count=0;
						fromMenu=false;
						previousState=50;
						state=10;
						nextState=60;
					}
					break;
				case 55: 
					count++;
					if(count>=50)
					{
						count=0;
						// After the picture, stages 24 and 25 go on to the ending story; other
						// stages return to level select.
						if(stage==24||stage==25)
						{
						previousState=55;
						state=10;
						nextState=49;
						}
						else
						{
							previousState=55;
							state=10;
							nextState=20;
						}
					}
					break;
				default:
					break;
				}
	
				repaint();
				long elapsed = System.currentTimeMillis() - frameStart;
				// Sleeps for the rest of a 100 ms frame. The three intro states sleep a flat 70 ms
				// instead, and a frame that took 100 ms or more does not sleep.
				if (elapsed < 100) {
					try {
						if (state == -3 || state == -2|| state == -1) {
							Thread.sleep(70);
						} else {
							Thread.sleep(100 - elapsed);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// After the loop ends, the thread reference is cleared and the MIDlet is destroyed.
			thread = null;
			try {
				midlet.destroyApp(true);
				midlet = null;
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Starts the player only from PREFETCHED, the state a freshly prefetched or stopped player
		 * is in, so calling it while music plays or with sound off does nothing.
		 */
		private void startMusic() {
			if(soundOn&&musicPlayer != null && musicPlayer.getState() == Player.PREFETCHED) {
				try {
					musicPlayer.start();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Rewinding to 0 after stopping makes the next startMusic play the track from the
		 * beginning.
		 */
		private void pauseMusic(){
			if (musicPlayer != null && musicPlayer.getState() == Player.STARTED){
				try {
					musicPlayer.stop();
					musicPlayer.setMediaTime(0);
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Chooses the track from nextState: level select uses bg.mid, and play uses 1 to 4.mid for
		 * stages 0 to 5, 6 to 11, 12 to 17 and 18 to 23, and boss.mid for stage 24. The player is
		 * realized, prefetched and set to loop indefinitely with -1; errors are printed.
		 */
		private void loadMusic(){
			String musicPath ="";
			if(nextState==20)
			musicPath = "/bg.mid";
			else if(nextState==30)
			{
				if(stage<6)
					musicPath = "/1.mid";
				else if(stage<12)
				{

					musicPath = "/2.mid";
				}
				else if(stage<18)
				{
					musicPath = "/3.mid";
				}
				else if(stage<24)
				{
					musicPath = "/4.mid";
				}
				else if(stage==24)
				{
					musicPath = "/boss.mid";
				}
			}
			InputStream midiStream=getClass().getResourceAsStream(musicPath);
			try {
				musicPlayer = Manager.createPlayer(midiStream, "audio/midi");  
				musicPlayer.realize();
				musicPlayer.prefetch();
				musicPlayer.setLoopCount(-1);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
}
