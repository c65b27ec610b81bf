/*
 * Runs a whole tennis game on one MIDP canvas. The constructor starts a worker thread, which loads
 * the images, shows the menu, and then loops once per frame: it reads keys, moves the computer
 * player, simulates the ball, animates both players, judges points and draws score banners into an
 * off-screen buffer that paint copies to the screen. World positions are integers. RealX runs
 * across the court, RealY along it (player 0 on the negative half, player 1 on the positive, net
 * at 0) and RealZ is height; worldToScreen projects them, and callers keep screen positions in
 * hundredths of a pixel. Key callbacks only set flags in keyDown, which the game thread polls and
 * sometimes clears. Most match state lives in shared fields such as serving, pointActive,
 * servePosition and servingPlayer, so the fixed call order in run decides who reads what.
 */
package tennis;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.iMidlet;

public class TennisCanvas extends Canvas implements Runnable {
	boolean registered=false;
	boolean showRegister=true;
	boolean demo=false;
	boolean demoOver=false;
	int DemoTimer=0;
	/**
	 * Loading countdown that initScreen sets to 100. loadImages lowers it by 10 nine times, ending
	 * at 10, and drawProgressBar fills (100-progress) percent of the bar.
	 */
	int progress=0;
	Image cursorImage=null;
	int courtOffsetX=0;
	int bannerX=0;
	int panOffsetX=0;
	int menuIndex=0;
	/**
	 * Vertical gap between menu lines in hundredths of a pixel, a sixth of the screen height: a
	 * 208-pixel screen gives 20800/6 = 3466.
	 */
	int menuSpacing=0;
	int timer=0;
	boolean matchWon=false;
	boolean setEnded=false;
	/**
	 * Added to every drawn position and to the back buffer size; the only value it is ever given
	 * is 0.
	 */
	int screenOffsetX=0;
	int screenOffsetY=0;
	/**
	 * Consecutive frames the ball has lain at height 0 between points; checkBallAtRest counts it
	 * and resets it.
	 */
	int restFrames=0;
	int powerMax=0;
	/**
	 * True from resetServe until the server's swing starts. While it is true, the serve key may
	 * begin a serve and player 0 is held on the serving side.
	 */
	boolean serveAllowed=true;
	int timerCounter=0;
	int crowdFrame=0;
	int crowdTimer;
	int crowdTimerMax=2;
	boolean init=false;
	public String matchName="quarti";
	public int cupTimer=0;
	public boolean championship=false;
	public boolean tieBreak=false;
	public int bracketProgress=0;
	/**
	 * Extra frames the point banner stays up beyond 40; updateScore sets it to 10 on both of its
	 * branches.
	 */
	public int scoreTimer=0;
	public int winner=0;
	public int courtType=0;
	public int aiLevel=0;
	public Referee ref=new Referee();
	public Image fontImages[]=new Image[100];
	boolean gameEnded=false;
	int faultCount=0;
	int graphicMessageX;
	int graphicMessageY;
	/**
	 * Shot choice for the computer, set by checkCourtSide. aiSelectNextIntent compares it with ==,
	 * which matches because it is only ever assigned the same string literals, and identical
	 * literals are one interned object.
	 */
	public String predType;
	/**
	 * Spin the computer rolled for its current shot. A nonzero value stops updateSpin from rolling
	 * again until player 0's hit sets it back to 0.
	 */
	int aiSpin;
	public boolean ballOut=false;
	public int servingPlayer=0;
	/**
	 * Side the server stands on, 0 or 1. resetServe derives it from the parity of the total
	 * points, and judgePoint uses it to pick the service box.
	 */
	public int servePosition;
	/**
	 * Player index, 0 or 1, that the point banner credits; updateMatchMessages passes it to
	 * resetServe.
	 */
	public int lastPointWon;
	/**
	 * True from endPoint until the banner pause ends. While it is true, serve input and judgePoint
	 * stand still and updateMatchMessages counts pointTimer.
	 */
	boolean pointActive=false;
	public long lastFrameTime;
	/**
	 * Set by framesTimeoutCheck. It is false after a frame that overran, so drawImage, drawSprite,
	 * drawChar and paint do nothing during the next frame.
	 */
	public boolean drawing;
	/**
	 * World landing point from predictLanding, until drawAimMarker overwrites both values with
	 * screen coordinates in hundredths.
	 */
	public int landingX;
	public int landingY;
	/**
	 * True from resetServe until the serve is swung at or bounces; judgePoint applies service-box
	 * rules while it holds and rally rules after.
	 */
	boolean serving=false;
	int pPosX=0;
	int pPosY=0;
	int ctile=0;
	int ctime=0;
	/**
	 * Sideways spin built up by updateSpin. checkBallAir turns it into ball.velX and sets it back
	 * to 0 on every hit.
	 */
	public int wind=0;
	public Random rand=new Random();
	static final int KEY_COUNT=100;
	public int num=0;
	public long pressTime[]=new long[KEY_COUNT];
	public long releaseTime[]=new long[KEY_COUNT];
	public int codes[]=new int[KEY_COUNT];
	public long longPressTime[]=new long[KEY_COUNT];
	public boolean soundOn=true;
	public long time=0L;
	public int focus=0;
	public int screenToImageScaleY=1;
	static Class loaderClass=null;
	public int projectionOffsetX;
	public int cameraHeight;
	public int cameraDepth;
	public int projectionScaleX;
	public int projectionScaleY;
	public int projectionFocal;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Shared result of worldToScreen, in pixels. Each call overwrites it, so callers copy both
	 * entries before the next projection.
	 */
	public int projectionPoint[]=new int[2];
	private final MIDlet midlet;
	public boolean finished=false;
	public Graphics graphics;
	public Image backBuffer;
	public Thread gameThread=new Thread(this);
	public String title;
	public int pointTimer=0;
	public int keyIndex=0;
	public int screenToImageScaleX=1;
	public int screenWidth;
	public int screenHeight;
	public int cameraX=0;
	public int cameraY=0;
	/**
	 * Indexed by the size of a key code. keyPressed and keyReleased write it from the event
	 * thread, and the game thread reads and clears it; volatile makes the busy loops in keyChecker
	 * see releases.
	 */
	public volatile boolean keyDown[]=new boolean[KEY_COUNT];
	/**
	 * Image slots. The frames of player 1 are those of player 0 plus 40, so idle frame 11 becomes
	 * 51.
	 */
	public Image images[]=new Image[120];
	public Player players[]=new Player[2];
	public Ball ball;
	public Ball shadowBall;
	public byte readBuffer[]=new byte[4500];
	public byte cursorData[];
	public int bannerTick=0;
	public int menuWaitTimer=0;
	int cursorAngle=0;
	boolean menu=true;
	int annCounter;
	int annTimer;
	static Class midClass=null;


	/**
	 * Sets up the screen size and the back buffer
	 */
	public void initScreen() {
		title="Tennis";
		screenWidth=getWidth();
		screenHeight=getHeight();
		System.out.println(screenHeight);
		progress=100;
		// Both banners start off-screen, in hundredths of a pixel: graphicMessageY at the bottom
		// edge and graphicMessageX at the right edge.
		graphicMessageX=screenWidth*100;
		graphicMessageY=screenHeight*100;
		menuSpacing=screenHeight*100/6;
		if (screenWidth>176) screenOffsetX=0;
		if (screenHeight>208) screenOffsetY=0;
		annCounter=0;
		annTimer=3;
		// The back buffer is the single drawing surface for the game; graphics must exist before
		// loadImage draws the splash.
		backBuffer = Image.createImage(screenWidth+screenOffsetX, screenHeight+screenOffsetY);
		graphics = backBuffer.getGraphics();
	}

	/**
	 * Fills the image slots in a fixed numbering that the rest of the class hard-codes. Slots 0-2
	 * are the backgrounds chosen by courtType and 4-6 their menu previews, 11-41 and 51-81 are the
	 * two players' frames, and 100-119 hold the menu, ball, shadow, marker, banner, announcer,
	 * bracket, crowd and key-help art. progress drops after each group so that loadImage's redraw
	 * moves the bar.
	 */
	public void loadImages(){
		loadImage(0, "/campi/campo1.gif");
		loadImage(1, "/campi/campo2.gif");
		loadImage(2, "/campi/campo3.gif");
		loadImage(3, "/campi/rete.gif");
		loadImage(4, "/campi/campo1b.gif");
		loadImage(5, "/campi/campo2b.gif");
		loadImage(6, "/campi/campo3b.gif");
		loadImage(7, "/effect/biondo.gif");
		loadImage(8, "/effect/moro.gif");
		loadImage(9, "/effect/tabellone.gif");progress=progress-10;
		loadImage(11, "/attesa/attesa1.gif");
		loadImage(12, "/attesa/attesa2.gif");
		loadImage(13, "/attesa/attesa3.gif");
		loadImage(14, "/attesa/attesa4.gif");
		loadImage(15, "/attesa/attesa5.gif");
		loadImage(16, "/attesa/attesa6.gif");
		loadImage(17, "/attesa/attesa7.gif");
		progress=progress-10;
		loadImage(18, "/cammina/cammina1.gif");
		loadImage(19, "/cammina/cammina2.gif");
		// Slots 20 and 21 reuse the two walking images, so the four-frame walk cycle 18-21
		// alternates between them.
		loadImage(20, "/cammina/cammina1.gif");
		loadImage(21, "/cammina/cammina2.gif");
		progress=progress-10;
		loadImage(22, "/servizio/servizio1.gif");
		loadImage(23, "/servizio/servizio2.gif");
		loadImage(24, "/servizio/servizio3.gif");
		loadImage(25, "/servizio/servizio4.gif");
		loadImage(26, "/servizio/servizio5.gif");
		loadImage(27, "/servizio/servizio6.gif");
		loadImage(28, "/servizio/servizio7.gif");
		loadImage(29, "/servizio/servizio8.gif");
		progress=progress-10;
		loadImage(30, "/dritto/dritto1.gif");
		loadImage(31, "/dritto/dritto2.gif");
		loadImage(32, "/dritto/dritto3.gif");
		loadImage(33, "/dritto/dritto4.gif");
		loadImage(34, "/dritto/dritto5.gif");
		loadImage(35, "/dritto/dritto6.gif");
		progress=progress-10;
		loadImage(36, "/rovescio/rovescio1.gif");
		loadImage(37, "/rovescio/rovescio2.gif");
		loadImage(38, "/rovescio/rovescio3.gif");
		loadImage(39, "/rovescio/rovescio4.gif");
		loadImage(40, "/rovescio/rovescio5.gif");
		loadImage(41, "/rovescio/rovescio6.gif");
		progress=progress-10;
		loadImage(51, "/attesa2/attesa1.gif");
		loadImage(52, "/attesa2/attesa2.gif");
		loadImage(53, "/attesa2/attesa3.gif");
		loadImage(54, "/attesa2/attesa4.gif");
		loadImage(55, "/attesa2/attesa5.gif");
		loadImage(56, "/attesa2/attesa6.gif");
		loadImage(57, "/attesa2/attesa7.gif");
		progress=progress-10;
		loadImage(58, "/cammina2/cammina1.gif");
		loadImage(59, "/cammina2/cammina2.gif");
		loadImage(60, "/cammina2/cammina1.gif");
		loadImage(61, "/cammina2/cammina2.gif");
		loadImage(62, "/servizio2/servizio1.gif");
		loadImage(63, "/servizio2/servizio2.gif");
		loadImage(64, "/servizio2/servizio3.gif");
		loadImage(65, "/servizio2/servizio4.gif");
		loadImage(66, "/servizio2/servizio5.gif");
		loadImage(67, "/servizio2/servizio6.gif");
		loadImage(68, "/servizio2/servizio7.gif");
		loadImage(69, "/servizio2/servizio8.gif");
		progress=progress-10;
		loadImage(70, "/dritto2/dritto1.gif");
		loadImage(71, "/dritto2/dritto2.gif");
		loadImage(72, "/dritto2/dritto3.gif");
		loadImage(73, "/dritto2/dritto4.gif");
		loadImage(74, "/dritto2/dritto5.gif");
		loadImage(75, "/dritto2/dritto6.gif");
		loadImage(76, "/rovescio2/rovescio1.gif");
		loadImage(77, "/rovescio2/rovescio2.gif");
		loadImage(78, "/rovescio2/rovescio3.gif");
		loadImage(79, "/rovescio2/rovescio4.gif");
		loadImage(80, "/rovescio2/rovescio5.gif");
		loadImage(81, "/rovescio2/rovescio6.gif");
		loadImage(90, "/arbitro/arbitro1.gif");
		loadImage(94, "/effect/moro+.gif");
		loadImage(95, "/effect/biond+.gif");
		progress=progress-10;

		loadImage(100, "/effect/Menu_01.gif");
		loadImage(101, "/effect/palla1.gif");
		loadImage(102, "/effect/palla.gif");
		loadImage(103, "/effect/ombra.gif");
		loadImage(104, "/effect/mirino.gif");
		loadImage(105, "/effect/giocostop.gif");
		loadImage(106, "/effect/pallafuoco.gif");
		loadImage(107, "/effect/flesso1.gif");
		loadImage(108, "/effect/flesso2.gif");
		loadImage(109, "/effect/flesso3.gif");
		loadImage(110, "/effect/flesso4.gif");
		loadImage(111, "/effect/palla1.gif");
		loadImage(112, "/effect/mask1.gif");
		loadImage(113, "/effect/mask1.gif");
		loadImage(114, "/effect/mask1.gif");
		loadImage(115, "/effect/coppa1.gif");
		loadImage(117, "/campi/pubblico1.gif");
		loadImage(118, "/campi/pubblico2.gif");
		loadImage(119, "/effect/keys.gif");

		// Also leaves the file's bytes in readBuffer, where gMenu decodes the menu cursor, so this
		// must run before gMenu.
		cursorData=readResource("/effect/palla1.gif");
		// Glyphs go into fontImages 0-38 in the order charIndex uses.
		loadFont(0, "/font/font_01");
		// Builds the starting match: the referee, player 0 serving from depth -11500, the computer
		// at 12500, and the ball with its shadow.
		try{
			ref.active = 0;
			ref.frame = 90;
			ref.frameTimer = 7;
			ref.frameLength = 7;
			ref.RealX = 6400;
			ref.RealY = 3200;
			ref.RealZ = 0;
			Player player1=new Player();
			player1.state=1;
			player1.RealX=-2000;
			player1.RealY=-11500;
			// worldToScreen takes (across, height, depth), so the depth goes last. Screen
			// positions are stored times 100.
			worldToScreen(player1.RealX, 0, player1.RealY);
			player1.x = projectionPoint[0]*100;
			player1.y = projectionPoint[1]*100;
			// Idle frame 11 for player 0; player 1 gets 51, the same frame plus 40.
			player1.frame=11;
			player1.frameTimer=2;
			player1.frameLength=2;
			player1.currentHits=0;
			player1.IsUser=true;
			player1.hitAnimation=false;
			player1.ownsBall=false;
			player1.isServing=true;
			player1.serveNumber=0;
			player1.gamesWon=0;
			player1.setsWon=0;
			ball=new Ball(102);
			ball.isSet=false;
			ball.RealX=0;
			ball.RealY=11000;
			worldToScreen(ball.RealX, 0, ball.RealY);
			ball.x=projectionPoint[0]*100;
			ball.y=projectionPoint[1]*100;
			ball.velX=0;
			ball.velY=800;
			ball.velZ=4000;
			ball.RealZ=1500;
			shadowBall=new Ball(103);
			shadowBall.RealX=ball.RealX;
			shadowBall.RealY=ball.RealY;
			worldToScreen(shadowBall.RealX, 0, shadowBall.RealY);
			shadowBall.x=projectionPoint[0]*100;
			shadowBall.y=projectionPoint[1]*100;
			Player player2=new Player();
			player2.state=1;
			player2.RealX=2000;
			player2.RealY=12500;
			worldToScreen(player2.RealX, 0, player2.RealY);
			player2.x=projectionPoint[0]*100;
			player2.y=projectionPoint[1]*100;
			player2.frame=51;
			player2.frameTimer=2;
			player2.frameLength=2;
			player2.currentHits=0;
			player2.IsUser=false;
			player2.hitAnimation=false;
			player2.ownsBall=false;
			player2.isServing=false;
			player2.serveNumber=0;
			player2.gamesWon=0;
			player2.setsWon=0;
			players[0]=player1;
			players[1]=player2;
			servingPlayer=0;
			servePosition=0;
			// resetServe reads the players and the ball, so it must come after both exist; it
			// moves them into place for the first serve.
			resetServe(0);
			// Once init is set, loadImage no longer redraws the loading screen.
			init=true;
		}catch(NullPointerException npe){
		}
	}

	public void drawProgressBar() {
		graphics.setColor(255, 255, 255);
		graphics.drawRect(10, screenHeight-40, screenWidth-22, 10);
		graphics.setColor(255, 0, 0);
		// The fill width is the share already loaded: progress 50 on a 176-pixel screen gives
		// 50*155/100 = 77 pixels.
		graphics.fillRect(11, screenHeight-39, (100-progress)*(screenWidth-21)/100, 9);
	}

	/**
	 * Loads an image from the image directory
	 */
	public void loadImage(int number, String imageFilename) {
		try {
			// A missing file throws IOException and a null name throws NullPointerException. Both
			// leave the slot as it was, so later draws of that slot meet null.
			try{
				images[number]=Image.createImage(imageFilename);
			}catch(NullPointerException npe){}
		} catch(IOException e) { }

		// Until init is set, every load repaints splash slot 10 and the progress bar, so slot 10
		// must be loaded before any other image, as run does.
		if(!init){
			// Forces drawing on so the splash shows even though framesTimeoutCheck has not yet
			// run.
			drawing=true;
			graphics.setColor(0, 0, 0);
			if(drawing){
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawImage(10, (screenWidth-images[10].getWidth())*100/2, (screenHeight-images[10].getHeight())*100/2);
				drawProgressBar();
				serviceRepaints();
				repaint();}
		}
	}

	/**
	 * Releases all keys
	 */
	public void clearKeys() {
		// Uses the shared keyIndex field as its counter, like the other key scans.
		for (keyIndex=0; keyIndex<=keyDown.length-1; keyIndex++)
			try{
				keyDown[keyIndex]=false;
			}catch(NullPointerException npe){}
	}

	/**
	 * Draws the specified image.  Specify the location using screen coordinates.
	 */
	public void drawImage(int imageNumber, int x, int y) {
		// Positions are in hundredths of a pixel and divided by 100 here, so 2550 draws at pixel
		// 25.
		if(drawing){graphics.drawImage(images[imageNumber],x/100+screenOffsetX,y/100+screenOffsetY, Graphics.TOP | Graphics.LEFT);}
	}

	/**
	 * Same as drawImage but for an Image object outside the images table, such as the menu cursor.
	 */
	public void drawSprite(Image image, int x, int y) {
		if(drawing){graphics.drawImage(image,x/100+screenOffsetX,y/100+screenOffsetY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Paints the screen
	 */
	protected void paint(Graphics g) {
		// Nothing is copied on a skipped frame.
		if(drawing){g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Processes key events
	 */
	protected void keyPressed(int keyCode) {
		// keyDown is indexed by the size of the key code, so only codes from -99 to 99 are kept and
		// larger ones ignored. Canvas digit keys are the character codes 48-57 and # is 35. The low
		// indices 1-8 next to them take negative codes of those sizes.
		if(Math.abs(keyCode)<keyDown.length)keyDown[Math.abs(keyCode)]=true;
	}

	/**
	 * Restarts the serve when the ball has rested on the ground for too long
	 */
	public void checkBallAtRest(){
		// The & evaluates both sides. The count grows only while the ball lies at height 0 and no
		// point is being announced, and any other frame restarts it.
		if(ball.RealZ==0&!pointActive){restFrames++;}
		else{
			restFrames=0;
		}
		// After eight such frames in a row the server serves again, so a ball left lying without a
		// judged point leads to a new serve.
		if(restFrames>7){
			ball.timer=0;
			restFrames=0;
			resetServe(servingPlayer);
		}
	}

	/**
	 * Releases the first pressed key and tells whether one was pressed
	 */
	public boolean getKey() {
		// Scans from index 0, so with several keys down the lowest index is the one consumed.
		for (keyIndex=0; keyIndex<keyDown.length; keyIndex++)
			if (keyDown[keyIndex]) {
				keyDown[keyIndex]=false;
				return true;
			}
		return false;
	}

	/**
	 * Is a key currently pressed?
	 */
	public boolean isKeyPressed() {
		// Any held key counts; this is what keeps updatePlayer's walk cycle from returning to
		// idle.
		for (keyIndex=0; keyIndex<keyDown.length; keyIndex++)
			if (keyDown[keyIndex]) return true;
		return false;
	}

	/**
	 * Waits for user to release all keys
	 */
	public void keyChecker(){
		// Busy-waits, one index at a time, until keyReleased clears each flag. It blocks the game
		// thread, so a held key stops all updates and drawing until it is let go.
		for (keyIndex=0; keyIndex<keyDown.length; keyIndex++)
			while(keyDown[keyIndex]);
	}

	protected void keyReleased(int keyCode) {
		// Mirrors keyPressed: codes whose size is 100 or more are ignored.
		if(Math.abs(keyCode)<keyDown.length)keyDown[Math.abs(keyCode)]=false;
	}

	/**
	 * Plays the computer's serve: while player 1 is serving and may serve, it counts frames, and
	 * after 70 it presses serve key 55 on the computer's behalf.
	 */
	public void serveManager(){
		// With player 0 to serve, player 1's serving flag is cleared first so no automatic serve
		// fires.
		if(servingPlayer==0)players[1].isServing=false;
		if(players[1].isServing&serveAllowed){
			players[0].hitAnimation=false;
			// timerCounter only advances on frames where the computer may serve, and goes back to
			// 0 after each automatic press.
			timerCounter++;
			pointActive=false;
			if(timerCounter>=70){
				keyDown[55]=true;
				// Power comes from aiLevel: 3 for levels 0 and 1, and 3+2*2 = 7 for level 2.
				if(aiLevel!=1)ball.timer=3+aiLevel*2;else ball.timer=3;
				timerCounter=0;
			}}
	}

	/**
	 * Turns keyDown flags into actions each frame; gMenu and run both call it. The same keys drive
	 * the menu while menu is true and player 0 otherwise: 55 or 8 serve, 49/1 and 52/2 move up and
	 * down, 53/3 and 54/4 move left and right, 48/5 selects and 35 leaves.
	 */
	public void playerControl(){

		// Serve input counts only between points; serveManager may set key 55 just before it is
		// read below.
		if(!menu&&!pointActive){
			serveManager();
			if(keyDown[55]|keyDown[8]){
				if(serveAllowed){
					if(ball.timer==0)ball.velZ=-20000;
					// The swing starts only from an idle frame (11-17, or 51-57 for player 1), so
					// the serve keys do nothing in the middle of another animation.
					if(players[0].isServing&(players[0].frame>=11&players[0].frame<=17)){
						players[0].state=3;
						players[0].frame=22;
					}else if(players[1].isServing&(players[1].frame>=51&players[1].frame<=57)){
						players[1].state=3;
						players[1].frame=62;
					}
					// Clearing serveAllowed makes this block run once per serve.
					serving=true;
					serveAllowed=false;
				}
				// While the key stays held after the swing starts, player 0's power rises by one
				// per frame, capped at 100, until the ball is struck; drawPowerBar shows it.
				if(serving&servingPlayer==0&!players[0].ownsBall){
					ball.timer++;
					// When the computer is serving, the power is forced to 3+aiLevel*4.
					if(players[1].isServing){
						ball.timer=3+aiLevel*4;
					}
					if(ball.timer>100)ball.timer=100;
				}}}
		if(keyDown[49]|keyDown[1]){
			if(menu){
				// The menu timer uses the index before it wraps: pressing up at index 0 gives
				// 3000-menuSpacing, and menuIndex becomes 4.
				menuWaitTimer=3000+menuSpacing*(--menuIndex);
				if(menuIndex<0)menuIndex=4;
				// Waiting for the release makes one press move exactly one menu line.
				keyChecker();
			}else{
				// State 6, holding the ball before a serve, keeps its animation. In any other
				// state player 0 steps 250 toward the net and starts the walk cycle.
				if(players[0].state!=6){
					players[0].prevY=players[0].RealY;
					players[0].RealY=players[0].RealY+250;
					players[0].frame=18;
					players[0].state=2;}}}
		if(keyDown[53]|keyDown[3]){
			// Sideways steps are blocked during a swing or in serve state 3, but the walk
			// animation still starts.
			if(!players[0].hitAnimation&players[0].state!=3){
				players[0].prevX=players[0].RealX;
				players[0].RealX=players[0].RealX-250;}
			if(players[0].state!=6){
				players[0].frame=18;
				players[0].state=2;}}
		if(keyDown[52]|keyDown[2]){
			if(menu){
				menuWaitTimer=3000+menuSpacing*(++menuIndex);
				if(menuIndex>4)menuIndex=0;
				keyChecker();
			}else{
				if(players[0].state!=6){
					players[0].prevY=players[0].RealY;
					// A step back is 200, smaller than the 250 forward step.
					players[0].RealY=players[0].RealY-200;
					players[0].frame=18;
					players[0].state=2;}}}
		if(keyDown[54]|keyDown[4]){
			if(!players[0].hitAnimation&players[0].state!=3){
				players[0].prevX=players[0].RealX;
				players[0].RealX=players[0].RealX+200;}
			if(players[0].state!=6){
				players[0].frame=18;
				players[0].state=2;}}
		// In the menu this ends the game, because run's loop stops on finished. In play it resets
		// the match, which returns to the menu.
		if(keyDown[35]){
			keyChecker();
			if(menu){
				menu=false;
				finished = true;
			}else{
				resetMatch();
			}
		}
		if(keyDown[48]|keyDown[5]){
			keyChecker();
			if(menu){
				// Index 0 starts a single match and 1 a championship. Indexes 2 and 3 cycle court
				// type and difficulty through 0, 1, 2, and index 4 shows the key-help image until
				// any key is pressed.
				if(menuIndex==0){menu=false;}
				if(menuIndex==1){championship=true;menu=false;}
				if(menuIndex==2){
					courtType++;
					if(courtType>2)courtType=0;
				}
				if(menuIndex==3){
					aiLevel++;
					if(aiLevel>2)aiLevel=0;
				}
				if(menuIndex==4){
					if(drawing){
						graphics.setColor(0, 0, 0);
						graphics.fillRect(0,0,screenWidth, screenHeight);
					}
					drawImage(119, (screenWidth-images[119].getWidth())*100/2, (screenHeight-images[119].getHeight())*100/2);
					repaint();
					// getKey consumes the key that closes the help screen.
					while(!getKey()){
					}
					keyChecker();
				}
			}
		}
	}

	/**
	 * Updates the ball
	 */
	public void ballUpdate(){
		// Runs once per frame from drawBall. The rest check and the landing prediction see the
		// position from before this step's move.
		checkBallAtRest();
		predictLanding(ball.RealX,ball.RealZ,ball.RealY,ball.velX, ball.velZ, ball.velY);
		// The previous position lets the net test tell whether the ball crossed depth 0 during
		// this step.
		ball.prevX=ball.RealX; ball.prevZ=ball.RealZ; ball.prevY=ball.RealY;
		// Horizontal speeds are added whole, while height changes by velZ/100 after 1200 of
		// gravity: velZ 7000 becomes 5800 and lifts the ball by 58.
		ball.RealX=ball.RealX+ball.velX; ball.RealY=ball.RealY+ball.velY;
		ball.velZ=ball.velZ-1200;
		ball.RealZ=ball.RealZ+(ball.velZ/100);
		// A bounce keeps 90 percent of the speed: hitting the ground at -5000 returns 4500. RealZ
		// is clamped to 0 so the judges can detect ground contact by equality with the shadow's 0.
		if(ball.RealZ<0){ball.velZ=-(ball.velZ*9/10);ball.RealZ=0;}

		// ball hits the net
		if(ball.RealZ<1100&ball.RealY*ball.prevY<0){
			// A change of sign in RealY means the ball crossed depth 0 this step. The product fits
			// in an int because both depths are clamped to ±14000 (at most 196,000,000). Below
			// height 1100 the ball is put back where it was and slowed.
			ball.RealX=ball.prevX;ball.RealY=ball.prevY;
			ball.velY=ball.velY/2;
			ball.velX=ball.velX/4;
			ball.velZ=-(ball.velZ*2/3);
			// A net during a serve advances the server's serveNumber. On a second serve it also
			// gives the receiver a point and swaps the serve side.
			if(serving){
				if(players[0].ownsBall&&(ball.RealY<=0|ball.RealY>11500)){
					lastPointWon=1;
					if(players[servingPlayer].serveNumber==2){players[servingPlayer].serveNumber++;
					players[1].points++;
					servePosition=1-servePosition;
					endPoint(1);}else{
						players[servingPlayer].serveNumber++;
					}
					endPoint(1);
				}
				if(players[1].ownsBall){
					if(ball.RealY>0|ball.RealY<-11500){
						lastPointWon=0;
						if(players[servingPlayer].serveNumber==2){players[servingPlayer].serveNumber++;
						servePosition=1-servePosition;
						players[0].points++;
						endPoint(0);}else{players[servingPlayer].serveNumber++;}

						endPoint(0);
					}else if(ball.hasBounced&&ball.RealZ==shadowBall.RealZ){
						if(players[servingPlayer].serveNumber==2){players[servingPlayer].serveNumber++;
						servePosition=1-servePosition;
						players[1].points++;
						endPoint(1);}else{players[servingPlayer].serveNumber++;}
					}}
			}else if(ball.hasBounced&&ball.RealZ==shadowBall.RealZ){
				if(players[servingPlayer].serveNumber==2){players[servingPlayer].serveNumber++;
				servePosition=1-servePosition;
				players[1].points++;
				endPoint(1);}else{players[servingPlayer].serveNumber++;}
			}
			// Still lower than 900 after touching the net, the ball is sent straight back by
			// reversing all three speeds.
			if(ball.RealZ<900){
				ball.velY=-ball.velY;
				ball.velX=-ball.velX;
				ball.velZ=-ball.velZ;
			}
		}
		// The ball is kept inside ±6000 across and ±14000 along. On touching a limit it is
		// clamped, and its across and along speeds reverse at half size while velZ is halved.
		ballOut=false;
		if(ball.RealY>14000){ballOut=true;ball.RealY=14000;}
		if(ball.RealY<-14000){ballOut=true;ball.RealY=-14000;}
		if(ball.RealX>6000){ballOut=true;ball.RealX=6000;}
		if(ball.RealX<-6000){ballOut=true;ball.RealX=-6000;}
		if(ballOut){ball.velY=-ball.velY/2;ball.velX=-ball.velX/2;ball.velZ=ball.velZ/2;}
	}

	/**
	 * Predicts where the ball will land and stores it in landingX and landingY
	 */
	public void predictLanding(int x, int z, int y,int velX, int velZ, int velY){
		// Steps the same integer physics as ballUpdate, ignoring the net and walls, until the
		// height reaches zero. As in the ball's fields, z is the height and y the depth. A
		// ball already at height 0 or below lands where it is. The loop always ends because velZ
		// drops by 1200 each step; from height 1500 with speed 7000 the height goes 1558, then
		// 1604.
		while(z>0){
			x=x+velX;
			y=y+velY;
			velZ=velZ-1200;
			z=z+velZ/100;
		}
		// aiMovePlayer chases this point and drawAimMarker marks it.
		landingX=x;
		landingY=y;
	}

	/**
	 * Paces the loops by busy-waiting until millis have passed since the previous call. A frame
	 * that already took longer gets no wait, and drawing is turned off so most drawing is skipped
	 * next frame: with millis 60 and 75 ms elapsed, drawing becomes false.
	 */
	public void framesTimeoutCheck(long millis) {
		long frameTime=System.currentTimeMillis()-lastFrameTime;
		if (frameTime<millis) {
			while (frameTime<millis)
				frameTime=System.currentTimeMillis()-lastFrameTime;
			drawing=true;
		} else drawing=false;
		// Timing restarts after the wait, so waiting does not build up lag.
		lastFrameTime=System.currentTimeMillis();
	}

	/**
	 * Detects when player p hits the ball and sets up the shot. A hit needs no swing in progress,
	 * no point being announced, the ball within 1000 in depth and 800 across, lower than 2500, and
	 * moving toward p.
	 */
	public void checkBallAir(int p){
		if(!players[p].hitAnimation&pointTimer==0){
			if(ball.RealY<=players[p].RealY+1000&ball.RealY>=players[p].RealY-1000&ball.RealZ<2500){
				// velY<2*p*velY reads as velY<0 for p=0 and velY>0 for p=1, so only an incoming
				// ball can be hit.
				if((ball.RealX>=players[p].RealX-800&ball.RealX<=players[p].RealX+800)&&ball.velY<2*p*ball.velY){

					// updatePlayerState picks forehand, backhand or idle and sets the matching
					// first frame.
					players[p].state=updatePlayerState(p);

					if(players[p].state!=1|players[p].state!=2&!serving){
						// Ownership tells judgePoint who struck last. hasBounced is cleared so
						// bounce counting starts over for the new shot.
						players[p].ownsBall=true;players[1-p].ownsBall=false;
						players[p].hitAnimation=true;players[1-p].hitAnimation=false;
						wind=0;
						ball.hasBounced=false;
						players[0].isServing=false;players[1].isServing=false;
						// velY is reversed first. Player 0's shot then depends on the keys held:
						// up gives a fast low drive (velY 1250, velZ 450), down a lob (300,
						// 18000), otherwise a normal shot (800, 7000). The factor 1-p*2 is +1 for
						// player 0.
						ball.velY=-ball.velY;
						if(players[0].ownsBall){
							if(keyDown[49]|keyDown[1]){
								ball.velY=1250*(1-p*2);
								ball.velZ=450;
							}
							else if(keyDown[52]|keyDown[2]){
								ball.velY=300*(1-p*2);
								ball.velZ=18000;
							}else if(!keyDown[49]|!keyDown[51]){
								ball.velY=800*(1-p*2);
								ball.velZ=7000;
							}
						}
						// The computer's shot comes from where both players stand: checkCourtSide
						// sets predType, and aiSelectNextIntent sets the speeds from it.
						if(players[1].ownsBall){
							players[1].currentHits=0;
							checkCourtSide();
							aiSelectNextIntent();
						}
						// Every hit restarts the ball at height 1500.
						ball.RealZ=1500;
						ball.velX=0;
					}}
			}else{players[p].hitAnimation=false;}}
		// Player 0's swing cancels the computer's and clears aiSpin, so the computer's next shot
		// rolls new spin.
		if(players[0].hitAnimation){players[1].hitAnimation=false;aiSpin=0;}

		// Only in a rally, holding left or right steers player 0's ball: updateSpin builds wind
		// and velX becomes -8 times it, so wind 12 gives -96. The computer's spin is subtracted in
		// steps of 2*wind while velX is between -35 and 35.
		if(!serving&&(!players[0].isServing&!players[1].isServing)){
			if((keyDown[53]|keyDown[3]|(keyDown[54]|keyDown[4]))&!serving&p==0){
				updateSpin(0);
				ball.velX=-(wind*8);
			}else if(!serving&p==1&players[1].hitAnimation){
				updateSpin(1);
				if(ball.velX>-35&ball.velX<35){
					ball.velX=ball.velX-wind*2;
				}
			}
		}
	}

	/**
	 * Sets the computer's return from predType. (rand.nextInt()>>>1)%4 gives 0-3, and the first
	 * branch is taken when that is at most 1+aiLevel: half the time at level 0, three quarters at
	 * level 1, always at level 2. Depth speed gets smaller as the computer stands further back: at
	 * RealY 12500, -800+(11500-12500)/30 gives -833; at 8500 it gives -700.
	 */
	public void aiSelectNextIntent(){
		if(predType=="s1a"){
			if((rand.nextInt()>>>1)%4<=1+aiLevel){
				ball.velY=-800+(11500-players[1].RealY)/30;
				ball.velZ=7000;
				ball.velX=-10;
			}else{
				ball.velY=-800+(11500-players[1].RealY)/30;
				ball.velZ=7000;
				ball.velX=0;
			}
		}
		if(predType=="s1b"){
			if((rand.nextInt()>>>1)%4<=1+aiLevel){
				ball.velY=-800+(11500-players[1].RealY)/30;
				ball.velZ=7000;
				ball.velX=0;
			}else{
				ball.velY=-800+(11500-players[1].RealY)/30;
				ball.velZ=7000;
				ball.velX=10;
			}
		}

		// s2 shots are flat (velZ 700) and faster in depth (base -1200).
		if(predType=="s2a"){
			if((rand.nextInt()>>>1)%4<=1+aiLevel){
				ball.velY=-1200+(11500-players[1].RealY)/30;
				ball.velZ=700;
				ball.velX=0;
			}else{
				ball.velY=-1200+(11500-players[1].RealY)/30;
				ball.velZ=700;
				ball.velX=-10;
			}
		}

		if(predType=="s2b"){
			if((rand.nextInt()>>>1)%4<=1+aiLevel){
				ball.velY=-1200+(11500-players[1].RealY)/30;
				ball.velZ=700;
				ball.velX=10;
			}else{
				ball.velY=-1200+(11500-players[1].RealY)/30;
				ball.velZ=700;
				ball.velX=0;
			}
		}

		if(predType=="s3a"){
			if((rand.nextInt()>>>1)%4<=1+aiLevel){
				ball.velY=-800+(11500-players[1].RealY)/30;
				ball.velZ=7000;
				ball.velX=0;
			}else{
				ball.velY=-800+(11500-players[1].RealY)/30;
				ball.velZ=7000;
				ball.velX=-10;
			}
		}

		if(predType=="s3b"){
			if((rand.nextInt()>>>1)%4<=1+aiLevel){
				ball.velY=-800+(11500-players[1].RealY)/30;
				ball.velZ=7000;
				ball.velX=0;
			}else{
				ball.velY=-800+(11500-players[1].RealY)/30;
				ball.velZ=7000;
				ball.velX=10;
			}
		}

		// s4 shots are high lobs (velZ 20000) whose depth speed shrinks as the computer moves
		// forward: at RealY 8500 it is -250-100 = -350, at 12500 it is -217.
		if(predType=="s4a"){
			if((rand.nextInt()>>>1)%4<=1+aiLevel){
				ball.velY=-250-((11500-players[1].RealY)/30);
				ball.velZ=20000;
				ball.velX=0;
			}else{
				ball.velY=-250-((11500-players[1].RealY)/30);
				ball.velZ=20000;
				ball.velX=-10;
			}
		}

		if(predType=="s4b"){
			if((rand.nextInt()>>>1)%4<=1+aiLevel){
				ball.velY=-250-((11500-players[1].RealY)/30);
				ball.velZ=20000;
				ball.velX=10;
			}else{
				ball.velY=-250-((11500-players[1].RealY)/30);
				ball.velZ=20000;
				ball.velX=0;
			}
		}}

	/**
	 * Sorts each player into a quarter of their half. For player 0, A and B are nearer the net
	 * than -4000 and C and D behind it, with A and C on the negative X side. For player 1, A1 and
	 * B1 are behind 7000 and C1 and D1 in front. A position exactly on a split line, or player 0
	 * beyond ±4000 across, keeps the previous courtSide.
	 */
	public void checkCourtSide(){
		if(players[0].RealX<0&players[0].RealX>-4000){
			if(players[0].RealY>-4000)players[0].courtSide="A";
			if(players[0].RealY<-4000)players[0].courtSide="C";
		}
		if(players[0].RealX>=0&players[0].RealX<4000){
			if(players[0].RealY>-4000)players[0].courtSide="B";
			if(players[0].RealY<-4000)players[0].courtSide="D";
		}
		if(players[1].RealX<0&players[1].RealX>-7000){
			if(players[1].RealY>7000)players[1].courtSide="A1";
			if(players[1].RealY<7000)players[1].courtSide="C1";
		}
		if(players[1].RealX>=0&players[1].RealX<7000){
			if(players[1].RealY>7000)players[1].courtSide="B1";
			if(players[1].RealY<7000)players[1].courtSide="D1";
		}

		// When the computer is at the back, player 0 at the net brings s2 and player 0 at the back
		// brings s1. A computer in front plays s4 and s3 the same way.
		if(players[1].courtSide=="A1"|players[1].courtSide=="B1"){
			if(players[0].courtSide=="A")predType="s2a";
			if(players[0].courtSide=="B")predType="s2b";
			if(players[0].courtSide=="C")predType="s1a";
			if(players[0].courtSide=="D")predType="s1b";
		}
		if(players[1].courtSide=="C1"|players[1].courtSide=="D1"){
			if(players[0].courtSide=="A")predType="s4a";
			if(players[0].courtSide=="B")predType="s4b";
			if(players[0].courtSide=="C")predType="s3a";
			if(players[0].courtSide=="D")predType="s3b";
		}
	}

	/**
	 * Adds spin to the ball while the hitting player steers it
	 */
	public void updateSpin(int p){
		// Spin is added only before the bounce and while the hitter's swing flag is up.
		if(!ball.hasBounced&players[p].hitAnimation){
			if(p==0){
				if(players[0].ownsBall&!serving&ball.RealY<0){
					// Player 0 gets five steps of 4 while the ball is still on their half. A
					// direction is added only when wind is zero or already that way, so one shot
					// reaches at most ±20. After the fifth step the swing flag drops, which ends
					// steering for that shot.
					if(players[0].currentHits<=4){
						players[0].currentHits++;
						if((keyDown[53]|keyDown[3])&wind>=0){
							wind=wind+4;
						}else if((keyDown[54]|keyDown[4])&wind<=0){
							wind=wind-4;
						}}
					else{
						players[0].hitAnimation=false;
						players[1].currentHits=5;
					}}
			}else if(p==1){
				if(players[1].hitAnimation&!serving&aiSpin==0&!ball.hasBounced){
					// nextInt()<<1 is even, so aiSpin is an even value from -28 to 28. Beyond ±10
					// it gives wind 2*aiSpin/3 (24 gives 16); otherwise there is no spin. A roll
					// of 0 leaves aiSpin at 0, so it rolls again next frame. Once the computer has
					// rolled, its swing flag drops and player 0's step count restarts.
					aiSpin=(rand.nextInt()<<1)%30;
					if(aiSpin>10|aiSpin<-10){
						wind=2*aiSpin/3;
					}else{
						wind=0;
					}
				}else{players[1].hitAnimation=false;players[0].currentHits=0;}}}
	}

	/**
	 * Projects a world point onto the screen
	 */
	public int[] worldToScreen(int x, int y, int z){
		// Perspective projection with the camera fixed at height 13500 and depth -29250. Screen x
		// is x*695/(depth+38750) plus half the view width plus 18; screen y is the negated height
		// term plus half the view height minus 250. On a 176x208 screen, player 0 at x -2000,
		// height 0, depth -11500 lands at 55, 198. Depth must stay above -38750 or the divisor
		// reaches zero.
		viewWidth=screenWidth+screenOffsetX;
		viewHeight=screenHeight+screenOffsetY;
		projectionScaleX=695;
		projectionScaleY=695;
		projectionFocal=9500;
		projectionOffsetX=0;
		cameraHeight=13500;
		cameraDepth=-29250;
		projectionPoint[0]=(x-projectionOffsetX)*projectionScaleX/(z-cameraDepth+projectionFocal)+viewWidth/2-1+19;
		projectionPoint[1]=-((y-cameraHeight)*projectionScaleY/(z-cameraDepth+projectionFocal))+viewHeight/2-250;
		return projectionPoint;
	}

	/**
	 * Advances the ball, then draws its shadow at ground level and the ball itself. Setting
	 * shadowBall.RealZ to 0 every frame gives judgePoint and the net check the value they compare
	 * with to detect ground contact.
	 */
	public void drawBall(int p){
		ballUpdate();
		shadowBall.RealX=ball.RealX;
		shadowBall.RealY=ball.RealY;
		shadowBall.RealZ=0;
		worldToScreen(shadowBall.RealX, shadowBall.RealZ, shadowBall.RealY);
		shadowBall.x=projectionPoint[0]*100;
		shadowBall.y=projectionPoint[1]*100;
		drawImage(shadowBall.imageNumber, shadowBall.x+cameraX-3, shadowBall.y-3+cameraY);
		worldToScreen(ball.RealX, ball.RealZ, ball.RealY);
		ball.x=projectionPoint[0]*100;
		ball.y=projectionPoint[1]*100;
		// A low ball on the far half is drawn before image 3, so that image covers it; otherwise
		// image 3 goes first and the ball is drawn over it.
		if(ball.RealY>=0&ball.RealZ<1000){
			drawImage(ball.imageNumber, ball.x+cameraX-3, ball.y-3+cameraY);
			drawImage(3, cameraX+(screenWidth/2-118+screenOffsetX)*100, cameraY+(screenHeight/2-104)*100);
		}else{
			drawImage(3, cameraX+(screenWidth/2-118+screenOffsetX)*100, cameraY+(screenHeight/2-104)*100);
			drawImage(ball.imageNumber, ball.x+cameraX-3, ball.y+cameraY);
		}
	}

	/**
	 * Moves the computer only while player 0's shot is in play.
	 */
	public void aiMovePlayer(){
		if(players[0].ownsBall){
			// While velY is lower than 300, the computer walks 220 toward the net each frame.
			if(ball.velY<300)players[1].RealY=players[1].RealY-220;
			// It chases a predicted landing inside its own half, shrunk by (2-aiLevel)*150. At
			// level 0 that is X from -2700 to 3700 and depth 0 to 11200, so lower levels ignore
			// balls near the lines.
			if(landingX<4000-(2-aiLevel)*150&landingX>-3000+(2-aiLevel)*150&landingY<11500-(2-aiLevel)*150&landingY>0&!players[1].hitAnimation){
				players[1].frame=58;
				players[1].state=2;

				// Step size is 250-10*courtType+aiLevel*10, for example 270 on court 0 at level 2
				// and 230 on court 2 at level 0. Within 300 across of the landing point it stops
				// moving sideways, and in depth it stops within 100 beyond it.
				if(players[1].RealX<landingX-300){
					players[1].RealX=players[1].RealX+250-10*courtType+aiLevel*10;
				}else if(players[1].RealX>landingX+300){
					players[1].RealX=players[1].RealX-250+10*courtType-aiLevel*10;
				}

				if(players[1].RealY>landingY+100){
					players[1].RealY=players[1].RealY-250+10*courtType-aiLevel*10;
				}else if(players[1].RealY<landingY){
					players[1].RealY=players[1].RealY+250-10*courtType+aiLevel*10;
				}
			}
		}}

	/**
	 * Chooses player p's stroke from where the ball is, sets the first frame and returns the new
	 * state. & binds tighter than |, so the depth test needs either no serve in progress or a
	 * serve that has bounced.
	 */
	public int updatePlayerState(int p){
		if((ball.RealY<=players[p].RealY+1500&ball.RealY>=players[p].RealY-1500)&&(serving&ball.hasBounced|!serving)){
			// A ball to the left within 1500 and lower than 1500 gives a backhand: state 5, frame
			// 36 (76 for player 1). A ball to the right or level within 1500 and lower than 2500
			// gives a forehand: state 4, frame 30 (70).
			if(ball.RealX>=players[p].RealX-1500&ball.RealX<players[p].RealX&ball.RealZ<1500){
				players[p].frame=36+(-(10)*p+p*50);
				return 5;
			}
			if(ball.RealX<=players[p].RealX+1500&ball.RealX>=players[p].RealX&ball.RealZ<2500){
				players[p].frame=30+(-(10)*p+p*50);
				return 4;
			}}
		// Anything else returns idle: state 1, frame 11 (51).
		players[p].frame=11+(-(10)*p+p*50);
		return 1;
	}

	/**
	 * While active, steps the referee's frame number through 90, 91, 92, 93 and back, then clears
	 * active; the figure is drawn from slot 90 at its projected position. Each frame lasts four
	 * calls, because the frame changes only when frameTimer is 0 and it is then refilled to 4. Any
	 * exception silently skips the rest.
	 */
	public void executeRef(){
		try{
			if(ref.active==1){
				if(ref.frame==90&ref.frameTimer==0){
					ref.frame=91;}
				else if(ref.frame==91&ref.frameTimer==0){
					ref.frame=92;}
				else if(ref.frame==92&ref.frameTimer==0){
					ref.frame=93;}
				else if(ref.frame==93&ref.frameTimer==0){
					ref.frame=90;
					ref.active=0;}
			}
			worldToScreen(ref.RealX, ref.RealZ, ref.RealY);
			ref.x=projectionPoint[0]*100;
			ref.y=projectionPoint[1]*100;
			if(ref.frameTimer<=0){
				ref.frameLength=4;
				ref.frameTimer=ref.frameLength;
			}
			ref.frameTimer=ref.frameTimer-1;
			drawImage(90, ref.x+cameraX-1600, ref.y-3100+cameraY+(screenHeight/2-104)*100);
		}catch(Exception e){}
	}

	/**
	 * Advances player p's animation state machine, then handles hits, timing, court limits and
	 * drawing. The states are 1 idle, 2 walking, 3 serving, 4 forehand, 5 backhand and 6 holding
	 * the ball before a serve. Every frame number carries -(10)*p+p*50, which is 40*p. A frame
	 * changes only on a call where frameTimer is 0, and any exception ends this player's update
	 * for the frame without drawing.
	 */
	public void updatePlayer(int p){
		try{
			// Frame 0 (40 for player 1) is treated as idle frame 11 (51).
			if(players[p].frame==0+(-(10)*p+p*50)){
				players[p].frame=11+(-(10)*p+p*50);}
			if(players[p].state==1){
				if(players[p].frame==11+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=12+(-(10)*p+p*50);}
				else if(players[p].frame==12+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=13+(-(10)*p+p*50);}
				else if(players[p].frame==13+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=14+(-(10)*p+p*50);}
				else if(players[p].frame==14+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=15+(-(10)*p+p*50);}
				else if(players[p].frame==15+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=16+(-(10)*p+p*50);}
				else if(players[p].frame==16+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=17+(-(10)*p+p*50);}
				else if(players[p].frame==17+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=11+(-(10)*p+p*50);}}

			else if(players[p].state==2){
				if(players[p].frame==18+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=19+(-(10)*p+p*50);}
				else if(players[p].frame==19+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=20+(-(10)*p+p*50);}
				else if(players[p].frame==20+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=21+(-(10)*p+p*50);}
				else if(players[p].frame==21+(-(10)*p+p*50)&players[p].frameTimer==0&&!isKeyPressed()){
					players[p].frame=11+(-(10)*p+p*50);
					players[p].state=1;}}
			else if(players[p].state==3){
				if(players[p].frame==22+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=23+(-(10)*p+p*50);}
				else if(players[p].frame==23+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=24+(-(10)*p+p*50);}
				else if(players[p].frame==24+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=25+(-(10)*p+p*50);}
				else if(players[p].frame==25+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=26+(-(10)*p+p*50);
					// the racket meets the ball
					if(serving){
						serveAllowed=false;
						// The strike height grows with power: timer 20 gives 2640.
						ball.RealZ=2500+ball.timer*7;
						if(players[0].isServing){
							if(tieBreak){
								// In a tie-break each first serve counts toward tiebreakServes,
								// and at 3 the serve passes to the other player.
								if(players[servingPlayer].serveNumber==1){
									players[servingPlayer].tiebreakServes++;
								}
								if(players[servingPlayer].tiebreakServes==3){
									servingPlayer=1-servingPlayer;
								}
							}
							players[0].ownsBall=true;players[1].ownsBall=false;
							players[0].hitAnimation=false;
							players[0].isServing=true;
							players[1].isServing=false;
							if(serving){
								// Player 0's serve speeds come from power and stance. With timer
								// 20, servePosition 0 and RealX -1500: velY is 900, velZ is
								// 450-(60/14)*1100 = -3950, and velX is (120+21+220)*1 = 361.
								ball.velY=800+ball.timer*5;
								ball.velZ=((2*servePosition-1)*players[p].RealX)*3/10-ball.timer*3/14*1100;
								ball.velX=(120+((2*servePosition-1)*players[p].RealX)/70+ball.timer*11)*(1-2*servePosition);
							}
							// The power is used up, so the next serve starts from 0.
							ball.timer=0;
						}else if(players[1].isServing){
							pointActive=false;
							if(tieBreak){
								if(players[servingPlayer].serveNumber==1){
									players[servingPlayer].tiebreakServes++;
								}
								if(players[servingPlayer].tiebreakServes==3){
									servingPlayer=1-servingPlayer;
								}
							}
							players[1].ownsBall=true;players[0].ownsBall=false;
							players[0].hitAnimation=false;
							players[1].isServing=true;
							players[0].isServing=false;
							// The computer's serve at level 0 (timer 3) from position 0 gets velY
							// -965, velZ -3300 and velX -199.
							ball.velY=-800-ball.timer*55;
							ball.velZ=-ball.timer*1100;
							ball.velX=-(190+ball.timer*3)*(1-2*servePosition);
							ball.timer=0;
							// Releases the key that serveManager pressed.
							keyDown[55]=false;
						}
						// Downward speed is capped at -22000.
						if(ball.velZ<-22000)ball.velZ=-22000;}
				}
				else if(players[p].frame==26+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=27+(-(10)*p+p*50);}
				else if(players[p].frame==27+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=28+(-(10)*p+p*50);}
				else if(players[p].frame==28+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=29+(-(10)*p+p*50);}
				else if(players[p].frame==29+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=11+(-(10)*p+p*50);
					players[p].state=1;
				}}

			else if(players[p].state==4){
				if(players[p].frame==30+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=31+(-(10)*p+p*50);}
				else if(players[p].frame==31+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=32+(-(10)*p+p*50);}
				else if(players[p].frame==32+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=33+(-(10)*p+p*50);}
				else if(players[p].frame==33+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=34+(-(10)*p+p*50);}
				else if(players[p].frame==34+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=35+(-(10)*p+p*50);}
				else if(players[p].frame==35+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=11+(-(10)*p+p*50);
					players[p].state=1;
				}}
			else if(players[p].state==5){
				if(players[p].frame==36+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=37+(-(10)*p+p*50);}
				else if(players[p].frame==37+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=38+(-(10)*p+p*50);}
				else if(players[p].frame==38+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=39+(-(10)*p+p*50);}
				else if(players[p].frame==39+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=40+(-(10)*p+p*50);}
				else if(players[p].frame==40+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=41+(-(10)*p+p*50);}
				else if(players[p].frame==41+(-(10)*p+p*50)&players[p].frameTimer==0){
					players[p].frame=11+(-(10)*p+p*50);
					players[p].state=1;}}

			else if(players[p].state==6){
				// the server holds the ball
				ball.RealY=players[servingPlayer].RealY;
				ball.RealX=players[servingPlayer].RealX;
				if(ball.RealZ>1000){
					ball.RealZ=1000;
					ball.velZ=-10000;
				}
				if(players[p].frame==11+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=12+(-(10)*p+p*50);}
				else if(players[p].frame==12+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=13+(-(10)*p+p*50);}
				else if(players[p].frame==13+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=14+(-(10)*p+p*50);}
				else if(players[p].frame==14+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=15+(-(10)*p+p*50);}
				else if(players[p].frame==15+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=16+(-(10)*p+p*50);}
				else if(players[p].frame==16+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=17+(-(10)*p+p*50);}
				else if(players[p].frame==17+(-(10)*p+p*50)&players[p].frameTimer==0){players[p].frame=11+(-(10)*p+p*50);}}

			// Hit detection runs after the animation step, so a stroke state set there starts
			// animating on the next frame.
			checkBallAir(p);

			// The timer is refilled to 3 when it reaches 0 and then counted down, so each frame
			// shows for three calls: 2, 1, 0, then change.
			if(players[p].frameTimer<=0){
				players[p].frameLength=3;
				players[p].frameTimer=players[p].frameLength;}
			players[p].frameTimer=players[p].frameTimer-1;

			// Positions are clamped after any movement this frame; both players stay within ±5000
			// across.
			if(players[p].RealX<-5000){
				players[p].RealX=-5000;}
			if(players[p].RealX>5000){
				players[p].RealX=5000;}
			// Before player 0 serves, they are held on the side servePosition gives: 500 to 4000
			// for position 1, -4000 to -500 for position 0.
			if(serveAllowed&&p==0){
				if(servePosition==1){
					if(players[p].RealX<500){
						players[p].RealX=500;}
					if(players[p].RealX>4000){
						players[p].RealX=4000;}}
				else{
					if(players[p].RealX>-500){
						players[p].RealX=-500;}
					if(players[p].RealX<-4000){
						players[p].RealX=-4000;}}
			}

			// Each player stays on their own half: player 0 between -13500 and -2000 in depth,
			// player 1 between 1000 and 13500.
			if(p==0){
				if(players[p].RealY<-13500){
					players[p].RealY=-13500;}
				if(players[p].RealY>-2000){
					players[p].RealY=-2000;}}
			if(p==1){
				if(players[p].RealY>13500){
					players[p].RealY=13500;}
				if(players[p].RealY<1000){
					players[p].RealY=1000;}
			}

			worldToScreen(players[p].RealX, players[p].RealZ, players[p].RealY);
			players[p].x=projectionPoint[0]*100;
			players[p].y=projectionPoint[1]*100;
			// The sprite's top-left corner is placed 16 pixels left of and 31 above the projected
			// foot point.
			drawImage(players[p].frame, players[p].x-1600+cameraX, players[p].y-3100+cameraY);
		}catch(Exception e){
		}
	}

	/**
	 * Constructor
	 */
	public TennisCanvas(MIDlet1 m) {
		// Starting the thread here means run, with screen setup and image loading, begins as soon
		// as the canvas is created.
		midlet=m;
		gameThread.start();
	}

	/**
	 * Draws powerMax bars from the bottom edge upward, each 15 by 4 pixels and 5 apart, so the
	 * display keeps the highest power reached during this serve. Bar 10, for example, is coloured
	 * (250, 140, 3).
	 */
	public void drawPowerBar(){
		if(ball.timer>powerMax)powerMax=ball.timer;
		for(int i=0;i<powerMax;i++){
			if(i*15<255){
				graphics.setColor( 100+i*15,  200-i*6,  3);
			}
			graphics.fillRect(2,screenHeight-i*5,15,4);
		}
	}

	/**
	 * Closes the point: the serve phase ends, pointActive starts the banner pause in
	 * updateMatchMessages and stops judgePoint, and the referee animation starts. Callers adjust
	 * the score before calling it.
	 */
	public void endPoint(int wonBy){
		serving=false;
		pointActive=true;
		ref.active=1;
	}

	/**
	 * Sets up the next serve. It clears the movement keys and key 55 so nothing held carries over,
	 * restores the serve flags and ball, puts the server in state 6 holding the ball, and places
	 * both players according to servePosition.
	 */
	public void resetServe(int servingPlayer){
		keyDown[53]=false;keyDown[54]=false;keyDown[3]=false;keyDown[4]=false;
		restFrames=0;
		servingPlayer=this.servingPlayer;
		// serveNumber 1 marks a first serve and 2 a second. 3 or 0 means the serve sequence is
		// over, and a new one starts at 1.
		if(players[servingPlayer].serveNumber>=3|players[servingPlayer].serveNumber==0){
			players[servingPlayer].serveNumber=1;servePosition=1-servePosition;
		}

		// The side follows the total points: 0-0 gives 1, 15-0 gives 0.
		if(isEven(players[0].points+players[1].points)){servePosition=1;}else{servePosition=0;}
		pointActive=false;
		keyDown[55]=false;
		serveAllowed=true;
		players[servingPlayer].hitAnimation=false;
		players[1-servingPlayer].hitAnimation=false;
		players[servingPlayer].ownsBall=false;
		players[1-servingPlayer].ownsBall=false;
		players[servingPlayer].currentHits=0;
		players[1-servingPlayer].currentHits=0;
		ball.hasBounced=false;
		ball.velZ=-10000;
		ball.velY=0;
		ball.velX=0;
		ball.RealZ=1100;
		players[servingPlayer].isServing=true;
		players[1-servingPlayer].isServing=false;
		serving=true;
		players[servingPlayer].frame=11+(-(10)*servingPlayer+servingPlayer*50);
		players[servingPlayer].state=6;

		// Player 0 serves from -1500 (position 0) or 3300 (position 1) at depth -11500, with the
		// computer at 1500 or -2300. A computer server stands at 1500 or -1500 at 11500, with
		// player 0 at the mirrored X.
		if(servingPlayer==0){
			players[servingPlayer].RealX=-1500+servePosition*4800;
			players[servingPlayer].RealY=-11500;

			players[1-servingPlayer].RealX=1500-servePosition*3800;
			players[1-servingPlayer].RealY=12500;

			ball.RealZ=1100;
			ball.RealX=players[servingPlayer].RealX;
			ball.velZ=-10000;
			// The ball starts 200 in front of the server, toward the net.
			ball.RealY=players[servingPlayer].RealY+200;
		}else if(servingPlayer==1){
			players[servingPlayer].RealX=1500-servePosition*3000;
			players[servingPlayer].RealY=11500;

			players[1-servingPlayer].RealX=-1500+servePosition*3000;
			players[1-servingPlayer].RealY=-11500;

			ball.RealX=players[servingPlayer].RealX;
			players[servingPlayer].RealY=11500;
			ball.RealZ=1100;
			ball.velZ=-10000;
			ball.RealY=players[servingPlayer].RealY-200;
		}
	}

	/**
	 * Alternates between crowd slots 117 and 118 every two calls while a point is announced.
	 */
	public void drawCrowd(){
		try{
			if(crowdTimer==0)crowdFrame=1-crowdFrame;
			if(crowdTimer<=0){
				crowdTimerMax=2;
				crowdTimer=crowdTimerMax;}
			crowdTimer--;
			drawImage(117+crowdFrame, cameraX+(screenWidth/2-118+screenOffsetX)*100, cameraY);
		}catch(Exception e){
		}
	}

	/**
	 * Runs every frame after judgePoint. The score is recalculated first so gameEnded, setEnded
	 * and matchWon are current. Then, during the pause after a point, it picks one banner: second
	 * serve for the first 40 frames after a first fault, otherwise the point score, game won or
	 * set won.
	 */
	public void updateMatchMessages(){
		updateScore();
		if(pointActive){
			drawCrowd();
			pointTimer++;
			if(!gameEnded){
				if(players[servingPlayer].serveNumber==2&pointTimer<40){
					updateGraphicMessage("second");
				}else{updateGraphicMessage("punto");}
			}else if(gameEnded&!setEnded){
				updateGraphicMessage("gamewon");
				servePosition=0;
			}else if(setEnded&!matchWon){servePosition=0;updateGraphicMessage("setwon");
			players[0].gamesWon=0;players[1].gamesWon=0;
			}else if(matchWon){
				// A won match moves to the next round and court type: quarti to semi (court 1),
				// semi to fin (court 2), fin to vinto (court 0).
				if(matchName=="quarti"){matchName="semi";courtType=1;}
				else if(matchName=="semi"){matchName="fin";courtType=2;}
				else if(matchName=="fin"){matchName="vinto";courtType=0;}
				// Setting pointTimer to 40 leaves only scoreTimer, 10 more frames, of pause.
				pointTimer=40;
				setEnded=false;
				cupTimer=0;
				bracketProgress=0;
				servePosition=0;
				players[0].gamesWon=0;
				players[1].gamesWon=0;
				// Clearing setsWon here, in the same frame in which updateMatchWinner set
				// matchWon, keeps matchesWon from counting the match again on the next frame.
				players[0].setsWon=0;players[1].setsWon=0;
				matchWon=false;
				if(matchName=="vinto")drawBracket("vinto");
			}
			// After 40+scoreTimer frames, which is 50, the banners go back off-screen and the next
			// serve is set up.
			if(pointTimer>=40+scoreTimer){
				pointTimer=0;
				gameEnded=false;
				setEnded=false;
				graphicMessageX=screenWidth*100;
				graphicMessageY=screenHeight*100;
				serving=true;
				pointActive=false;
				resetServe(lastPointWon);
			}
		}}

	/**
	 * Draws one banner and moves it a step. graphicMessageY halves its distance to 1500 each frame
	 * (20800, 11150, 6325 on a 208-pixel screen), and graphicMessageX closes a fifth of its gap
	 * (17600 to 14100 on a 176-pixel screen). Integer division stops X a few units above its
	 * target, which still passes the <200 test, so the text appears once the banner has arrived.
	 * timer cycles 0-10 and drives blinking while it is above 5.
	 */
	public void updateGraphicMessage(String text){
		timer++;
		if(timer>10)timer=0;
		if(text=="punto"){
			drawImage(105, 400+courtOffsetX, graphicMessageY+(screenHeight-images[105].getWidth())*100/2);
			graphicMessageY=graphicMessageY+(1500-graphicMessageY)/2;
			drawImage(106, graphicMessageX+courtOffsetX, 5000+(screenHeight-images[105].getWidth())*100/2);
			graphicMessageX=graphicMessageX+(100-graphicMessageX)/5;
			if(graphicMessageX<200&&(players[0].serveNumber!=2|players[1].serveNumber!=2)){
				// The server's score and image come first, on the left. Image 94 blinks when
				// player 0 won the point and 95 when player 1 did.
				if(servingPlayer==0){
					drawText(0, 7500+courtOffsetX, 6500+(screenHeight-images[105].getWidth())*100/2, (players[0].scoreText+" - "+players[1].scoreText));
					if(lastPointWon==0){
						if(timer>5)
							drawImage(94, 6500+courtOffsetX, 9000+(screenHeight-images[105].getWidth())*100/2);

						drawImage(95, 12200+courtOffsetX, 9000+(screenHeight-images[105].getWidth())*100/2);
					}
					if(lastPointWon==1){
						drawImage(94, 6500+courtOffsetX, 9000+(screenHeight-images[105].getWidth())*100/2);

						if(timer>5)	drawImage(95, 12200+courtOffsetX, 9000+(screenHeight-images[105].getWidth())*100/2);
					}
				}else if(servingPlayer==1){
					drawText(0, 7000+courtOffsetX, 6500+(screenHeight-images[105].getWidth())*100/2, (players[1].scoreText+"  -  "+players[0].scoreText));
					if(lastPointWon==0){
						drawImage(95, 6500+courtOffsetX, 9000+(screenHeight-images[105].getWidth())*100/2);
						if(timer>5)
							drawImage(94, 12200+courtOffsetX, 9000+(screenHeight-images[105].getWidth())*100/2);
					}
					if(lastPointWon==1){
						if(timer>5)	drawImage(95, 6500+courtOffsetX, 9000+(screenHeight-images[105].getWidth())*100/2);

						drawImage(94, 12200+courtOffsetX, 9000+(screenHeight-images[105].getWidth())*100/2);
					}
				}
			}}
		if(text=="second"){
			drawImage(105, 400+courtOffsetX, graphicMessageY+(screenHeight-images[105].getWidth())*100/2);
			graphicMessageY=graphicMessageY+(1500-graphicMessageY)/2;
			drawImage(106, graphicMessageX+courtOffsetX, 5000+(screenHeight-images[105].getWidth())*100/2);
			graphicMessageX=graphicMessageX+(100-graphicMessageX)/5;
			if(graphicMessageX<200){
				drawText(0, 6000+courtOffsetX, 8500+(screenHeight-images[105].getWidth())*100/2, ("second"));
				drawText(0, 6000+courtOffsetX, 11000+(screenHeight-images[105].getWidth())*100/2, ("serve"));
			}}

		if(text=="gamewon"){
			drawImage(105, 400+courtOffsetX, graphicMessageY+(screenHeight-images[105].getWidth())*100/2);
			graphicMessageY=graphicMessageY+(1500-graphicMessageY)/2;
			drawImage(106, graphicMessageX+courtOffsetX, 5000+(screenHeight-images[105].getWidth())*100/2);
			graphicMessageX=graphicMessageX+(50-graphicMessageX)/5;
			if(gameEnded){
				if(winner==1){
					updateAnnouncer("biondo");
				}
				else if(winner==0){
					updateAnnouncer("moro");
				}}
			drawText(0, 1000+courtOffsetX, 3000+(screenHeight-images[105].getWidth())*100/2, ("games  "+(players[1].gamesWon)));
			drawText(0, 4500+courtOffsetX, 12000+(screenHeight-images[105].getWidth())*100/2, ("games  "+(players[0].gamesWon)));
		}
		if(text=="setwon"){
			drawImage(105, 400+courtOffsetX, graphicMessageY+(screenHeight-images[105].getWidth())*100/2);
			graphicMessageY=graphicMessageY+(1500-graphicMessageY)/2;
			drawImage(106, graphicMessageX+courtOffsetX, 5000+(screenHeight-images[105].getWidth())*100/2);
			graphicMessageX=graphicMessageX+(50-graphicMessageX)/5;
			if(gameEnded){
				if(winner==1){
					updateAnnouncer("biondo");
				}
				else if(winner==0){
					updateAnnouncer("moro");
				}}
			drawText(0, 1000+courtOffsetX, 3000+(screenHeight-images[105].getWidth())*100/2, ("set  "+(players[1].setsWon)));
			drawText(0, 4500+courtOffsetX, 12000+(screenHeight-images[105].getWidth())*100/2, ("set  "+(players[0].setsWon)));
		}
		if(demo&&demoOver){
			if(graphicMessageX<200){
				drawText(0, 1500, 8000, ("demo version"));
				graphicMessageX=graphicMessageX+(50-graphicMessageX)/5;
				DemoTimer++;
			}if(DemoTimer==50){
				DemoTimer=0;
				menu=true;
				players[0].gameOver=true;
				menu=false;
				finished=true;
			}
		}
	}

	/**
	 * Animates slots 107-110 in a loop, one step every four calls, beside slot 7 for biondo and
	 * slot 8 for moro.
	 */
	public void updateAnnouncer(String gamer){
		if(annTimer<=0){
			annTimer=4;
			annCounter++;}
		if(annCounter==4){
			annCounter=0;
		}
		annTimer--;
		if(gamer=="biondo"){
			drawImage(7, 5600+courtOffsetX, 3000+(screenHeight-images[105].getWidth())*100/2);
			drawImage(107+annCounter, 8500+courtOffsetX, 7500+(screenHeight-images[105].getWidth())*100/2);
		}else if(gamer=="moro"){
			drawImage(8, 7800+courtOffsetX, 3000+(screenHeight-images[105].getWidth())*100/2);
			drawImage(107+annCounter, 9900+courtOffsetX, 7700+(screenHeight-images[105].getWidth())*100/2);
		}
	}

	/**
	 * Turns points into tennis scores and detects game wins; it runs every frame. Outside a
	 * tie-break a game needs at least 4 points and a lead of 2: 4-2 wins at once, 4-3 shows adv,
	 * 5-3 wins, and equal scores from 3-3 show 40-40. A won game zeroes both point counts, which
	 * stops the next frame from counting it again, and passes the serve.
	 */
	public void updateScore(){
		if(gameEnded){
			if(demo&&players[0].gamesWon+players[1].gamesWon==2){demoOver=true;}
			scoreTimer=10;
		}
		else{scoreTimer=10;}
		if(!tieBreak){
			if(players[0].points==0){players[0].scoreText="0";}
			else if(players[0].points==1){players[0].scoreText="15";}
			else if(players[0].points==2){players[0].scoreText="30";}
			else if(players[0].points==3){players[0].scoreText="40";}
			else if(players[0].points==4){players[0].scoreText="40";}

			if(players[1].points==0){players[1].scoreText="0";}
			else if(players[1].points==1){players[1].scoreText="15";}
			else if(players[1].points==2){players[1].scoreText="30";}
			else if(players[1].points==3){players[1].scoreText="40";}
			else if(players[1].points==4){players[1].scoreText="40";}

			if(players[0].points>=4){
				if(players[1].points>=3){
					if(players[0].points-players[1].points==2){servingPlayer=1-servingPlayer;
					players[0].gamesWon++;
					winner=0;
					gameEnded=true;
					players[0].points=0;
					players[1].points=0;}
					else{
						if(players[0].points>players[1].points){
							players[0].scoreText="adv";
							players[1].scoreText="40";}
						if(players[1].points>players[0].points){
							players[1].scoreText="adv";
							players[0].scoreText="40";}
						if(players[1].points==players[0].points){
							players[1].scoreText="40";
							players[0].scoreText="40";}}
				}else
					if(players[1].points<=2){servingPlayer=1-servingPlayer;
					players[0].gamesWon++;
					winner=0;
					gameEnded=true;
					players[0].points=0;
					players[1].points=0;
					}
			}

			if(players[1].points>=4){
				if(players[0].points>=3){
					if(players[1].points-players[0].points==2){
						servingPlayer=1-servingPlayer;
						players[1].gamesWon++;
						winner=1;
						gameEnded=true;
						players[0].points=0;
						players[1].points=0;
					}else{
						if(players[0].points>players[1].points){
							players[0].scoreText="adv";
							players[1].scoreText="40";}
						if(players[1].points>players[0].points){
							players[1].scoreText="adv";
							players[0].scoreText="40";}
					}
				}else
					if(players[0].points<=2){servingPlayer=1-servingPlayer;players[1].gamesWon++;
					winner=1;
					gameEnded=true;
					players[0].points=0;
					players[1].points=0;
					}}}

		else if(tieBreak){
			// tie-break counts plain points
			players[0].scoreText=Integer.toString(players[0].points);
			players[1].scoreText=Integer.toString(players[1].points);

			// A tie-break game is won at 7 with a lead of 2, such as 7-5 or 9-7. updateSetScore,
			// called right after, ends the set and clears the points in the same frame.
			if(players[0].points>=7&&players[1].points<=players[0].points-2){
				players[0].gamesWon++;
				winner=0;
				gameEnded=true;
			}
			if(players[1].points>=7&&players[0].points<=players[1].points-2){
				players[1].gamesWon++;
				winner=1;
				gameEnded=true;
			}
		}

		updateSetScore();
	}

	public void updateSetScore(){

		// A 6-6 score switches updateScore to tie-break counting from the next frame.
		if(players[0].gamesWon==6&players[1].gamesWon==6){
			tieBreak=true;
		}

		// A set ends at 6 games with the other below 5, at 7-5, or at 7 after a 6-6 tie-break.
		if(players[0].gamesWon==6&players[1].gamesWon<5){
			players[0].setsWon++;
			setEnded=true;
		}else if(players[0].gamesWon==7&players[1].gamesWon==5){
			setEnded=true;
			players[0].setsWon++;
		}
		if(players[1].gamesWon==6&players[0].gamesWon<5){
			players[1].setsWon++;
			setEnded=true;
		}
		else if(players[1].gamesWon==7&players[0].gamesWon==5){
			setEnded=true;
			players[1].setsWon++;}
		if(tieBreak&players[0].gamesWon==7){
			setEnded=true;
			players[0].setsWon++;
			tieBreak=false;
		}
		if(tieBreak&players[1].gamesWon==7){
			setEnded=true;
			players[1].setsWon++;
			tieBreak=false;
		}

		// Games and points are cleared in the same frame, so the set is counted once even though
		// this runs every frame. setEnded stays true until updateMatchMessages clears it after the
		// banner.
		if(setEnded){
			players[0].gamesWon=0;
			players[1].gamesWon=0;
			players[1].points=0;
			players[0].points=0;
		}
		updateMatchWinner();
	}

	/**
	 * Three sets for player 0 win the match and add one to matchesWon; three for the computer
	 * reset everything back to the menu. Three matches won set player 0's gameOver.
	 */
	public void updateMatchWinner(){
		if(players[0].setsWon==3){
			matchWon=true;
			players[0].matchesWon++;
		}if(players[1].setsWon==3){
			matchWon=false;
			resetMatch();
			players[0].gameOver=true;
		}
		if(players[0].matchesWon==3){
			players[0].gameOver=true;
		}if(players[0].matchesWon==2&players[1].setsWon==3){
			players[1].gameOver=true;
		}
		if(championship){
		}
	}

	/**
	 * Returns everything to the starting state and to the menu: round, court, difficulty, flags,
	 * and a new referee, players, ball and shadow built as in loadImages, ending with
	 * resetServe(0). Because menu is set, the next pass of run's loop waits in gMenu.
	 */
	public void resetMatch(){
		matchName="quarti";
		cupTimer=0;
		championship=false;
		tieBreak=false;
		courtType=0;
		aiLevel=0;
		bracketProgress=0;
		gameEnded=false;
		setEnded=false;
		ballOut=false;
		servingPlayer=0;
		servePosition=0;
		pointActive=false;
		serving=false;
		wind=0;
		pointTimer=0;
		menuWaitTimer=0;
		menu=true;

		try{
			ref.active = 0;
			ref.frame = 90;
			ref.frameTimer = 7;
			ref.frameLength = 7;
			ref.RealX = 6400;
			ref.RealY = 3200;
			ref.RealZ = 0;
			Player player1=new Player();
			player1.state=1;
			player1.RealX=-2000;
			player1.RealY=-11500;
			worldToScreen(player1.RealX, 0, player1.RealY);
			player1.x = projectionPoint[0]*100;
			player1.y = projectionPoint[1]*100;
			player1.frame=11;
			player1.frameTimer=2;
			player1.frameLength=2;
			player1.currentHits=0;
			player1.IsUser=true;
			player1.hitAnimation=false;
			player1.ownsBall=false;
			player1.isServing=true;
			player1.serveNumber=0;
			ball=new Ball(102);
			ball.isSet=false;
			ball.RealX=0;
			ball.RealY=11000;
			worldToScreen(ball.RealX, 0, ball.RealY);
			ball.x=projectionPoint[0]*100;
			ball.y=projectionPoint[1]*100;
			ball.velX=0;
			ball.velY=800;
			ball.velZ=4000;
			ball.RealZ=1500;
			shadowBall=new Ball(103);
			shadowBall.RealX=ball.RealX;
			shadowBall.RealY=ball.RealY;
			worldToScreen(shadowBall.RealX, 0, shadowBall.RealY);
			shadowBall.x=projectionPoint[0]*100;
			shadowBall.y=projectionPoint[1]*100;
			Player player2=new Player();
			player2.state=1;
			player2.RealX=2000;
			player2.RealY=12500;
			worldToScreen(player2.RealX, 0, player2.RealY);
			player2.x=projectionPoint[0]*100;
			player2.y=projectionPoint[1]*100;
			player2.frame=51;
			player2.frameTimer=2;
			player2.frameLength=2;
			player2.currentHits=0;
			player2.IsUser=false;
			player2.hitAnimation=false;
			player2.ownsBall=false;
			player2.isServing=false;
			player2.serveNumber=0;
			players[0]=player1;
			players[1]=player2;
			servingPlayer=0;
			servePosition=0;
			resetServe(0);
			init=true;
		}catch(NullPointerException npe){
		}
	}

	/**
	 * Decides who wins the point after a bounce, a net or an out ball
	 */
	public void judgePoint(){
		// Rally and serve are judged separately. The ball is on the ground when its RealZ equals
		// the shadow's 0.
		if(!pointActive){
			if(!serving){
				// First bounce of a rally shot: landing on the hitter's own half loses the point
				// for the hitter.
				if(!ball.hasBounced&ball.RealZ==shadowBall.RealZ){
					ball.hasBounced=true;
					if(players[1].ownsBall&ball.RealY>0){
						players[0].points++;
						if(players[servingPlayer].serveNumber==2){
							players[servingPlayer].serveNumber++;
						}
						lastPointWon=0;
						endPoint(0);
					}else if(players[0].ownsBall&ball.RealY<0){
						if(players[servingPlayer].serveNumber==2){
							players[servingPlayer].serveNumber++;
						}
						players[1].points++;
						lastPointWon=1;
						endPoint(1);
					}
				}else if(ball.hasBounced&ball.RealZ==shadowBall.RealZ){
					// Second bounce: the same own-half rule applies, and a ball that bounces twice
					// on the receiver's half wins for the hitter. hasBounced is then cleared, so
					// the bounce after that counts as a first one again.
					if(players[1].ownsBall&ball.RealY>0){
						if(players[servingPlayer].serveNumber==2){
							players[servingPlayer].serveNumber++;
						}
						players[0].points++;
						lastPointWon=0;
						endPoint(0);
					}else if(players[0].ownsBall&ball.RealY<0){
						if(players[servingPlayer].serveNumber==2){
							players[servingPlayer].serveNumber++;
						}
						players[1].points++;
						lastPointWon=1;
						endPoint(1);
					}
					if(players[1].ownsBall&ball.RealY<0&!pointActive){
						if(players[servingPlayer].serveNumber==2){
							players[servingPlayer].serveNumber++;
						}else if(!gameEnded){
							servePosition=1-servePosition;
						}
						players[1].points++;
						lastPointWon=1;
						endPoint(1);
					}else if(players[0].ownsBall&ball.RealY>0&!pointActive){
						if(players[servingPlayer].serveNumber==2){
							players[servingPlayer].serveNumber++;
						}else if(!gameEnded){
							servePosition=1-servePosition;
						}
						players[0].points++;
						lastPointWon=0;
						endPoint(0);
					}
					ball.hasBounced=false;
				}
				// A bounced ball on the ground beyond depth ±11500, or outside -3650 to 3550
				// across, loses the point for its hitter. This also catches a first bounce,
				// because hasBounced was set just above.
				if((ball.RealY>11500|ball.RealY<-11500|ball.RealX<-3650|ball.RealX>3550)&ball.hasBounced&!pointActive){
					if(ball.RealZ==shadowBall.RealZ){
						if(players[0].ownsBall){
							if(players[servingPlayer].serveNumber==2){
								players[servingPlayer].serveNumber++;
							}
							players[1].points++;
							servePosition=1-servePosition;
							lastPointWon=1;
							endPoint(1);
						}else if(players[1].ownsBall&!pointActive&!serving){
							if(players[servingPlayer].serveNumber==2){
								players[servingPlayer].serveNumber=1;
							}
							lastPointWon=0;
							players[0].points++;
							servePosition=1-servePosition;
							endPoint(0);
						}
					}
				}else if(!ball.hasBounced&(ball.RealY>13500|ball.RealY<-13500)&!pointActive){
					// A ball that flies past ±13500 in depth without bouncing also loses the point
					// for its hitter.
					ball.hasBounced=false;
					if(players[0].ownsBall){
						if(players[servingPlayer].serveNumber==2){
							players[servingPlayer].serveNumber++;
						}
						players[1].points++;
						servePosition=1-servePosition;
						lastPointWon=1;
						endPoint(1);
					}else if(players[1].ownsBall){
						if(players[servingPlayer].serveNumber==2){
							players[servingPlayer].serveNumber++;
						}
						players[0].points++;
						servePosition=1-servePosition;
						lastPointWon=0;
						endPoint(0);
					}
				}
			}else{
				// The serve phase ends as soon as either player swings or the serve bounces, so
				// later frames use the rally rules.
				if(players[0].hitAnimation|players[1].hitAnimation|ball.hasBounced){
					serving=false;
				}
				// A serve's bounce counts only after the server has left the serve animation and
				// the ball-holding state, so the ball held in state 6 or during the swing is not
				// judged.
				if(!ball.hasBounced&ball.RealZ==shadowBall.RealZ
						&!(players[servingPlayer].state==3|players[servingPlayer].state==6)){
					ball.hasBounced=true;
					// From position 0, player 0's serve must land at depth 0 to 6400 and X 0 to
					// 3550; from position 1, at X -3650 to 0. A first miss moves serveNumber to 2.
					// A miss on the second serve sets it to 3 and gives the point away.
					if(servePosition==0){
						if(players[0].ownsBall){
							if(ball.RealY<0|ball.RealY>6400|ball.RealX<0|ball.RealX>3550){
								if(players[servingPlayer].serveNumber==2){
									players[servingPlayer].serveNumber=3;
									servePosition=1-servePosition;
									players[1].points++;
									endPoint(0);
								}else{
									players[servingPlayer].serveNumber++;
									ball.timer=0;
									lastPointWon=1;
									endPoint(1);
								}
							}
						}else if(players[1].ownsBall&&(ball.RealY>0|ball.RealY<-6400|ball.RealX<-3650|ball.RealX>0)){
							// For the computer's serve from position 0 the box is depth -6400 to 0
							// and X -3650 to 0; from position 1 it is X 0 to 3550. A second fault
							// sets serveNumber back to 1 and gives player 0 the point.
							if(players[servingPlayer].serveNumber==2){
								players[servingPlayer].serveNumber=1;
								servePosition=1-servePosition;
								players[0].points++;
							}else{
								players[servingPlayer].serveNumber++;
							}
							lastPointWon=0;
							endPoint(0);
						}
					}
					if(servePosition==1){
						if(players[0].ownsBall){
							if(ball.RealY<0|ball.RealY>6400|ball.RealX>0|ball.RealX<-3650){
								if(players[servingPlayer].serveNumber==2){
									players[servingPlayer].serveNumber=3;
									servePosition=1-servePosition;
									players[1].points++;
								}else{
									players[servingPlayer].serveNumber++;
								}
								lastPointWon=1;
								endPoint(1);
							}
						}else if(players[1].ownsBall&&(ball.RealY>0|ball.RealY<-6400|ball.RealX<0|ball.RealX>3550)){
							if(players[servingPlayer].serveNumber==2){
								players[servingPlayer].serveNumber=1;
								servePosition=1-servePosition;
								players[0].points++;
							}else{
								players[servingPlayer].serveNumber++;
							}
							lastPointWon=0;
							endPoint(0);
						}
					}
				}else if((players[0].ownsBall&!players[0].isServing|players[1].ownsBall&!players[1].isServing)&&ball.hasBounced){
					// A bounced ball owned by a player whose serving flag is already off ends the
					// point in that player's favour.
					ball.hasBounced=false;
					if(players[0].ownsBall){
						serving=false;
						players[0].isServing=false;
						players[1].isServing=false;
						lastPointWon=0;
						endPoint(0);
					}else if(players[1].ownsBall){
						serving=false;
						players[0].isServing=false;
						players[1].isServing=false;
						lastPointWon=1;
						endPoint(1);
					}
				}
			}
		}
	}

	/**
	 * Integer division truncates toward zero, so n/2*2 equals n only for even n, negatives
	 * included: 5 gives 4 and -3 gives -2.
	 */
	public boolean isEven(int number){
		if(number/2*2==number|number==0){
			return true;
		}
		return false;
	}

	/**
	 * Shows the main menu until a game is started
	 */
	public void gMenu(){
		// Loops until menu is false, drawing the menu at 50 ms per frame and reading keys through
		// playerControl. courtOffsetX and panOffsetX centre the menu image; panOffsetX falls back
		// to 0 when the image is more than 40 pixels wider than the screen.
		boolean rising=true;
		int offset=0;
		int demoBlink=0;
		courtOffsetX=(screenWidth-images[100].getWidth())*100/2;
		panOffsetX=(screenWidth-images[100].getWidth())*100/2;
		if(panOffsetX<-2000)panOffsetX=0;
		while(menu){
			if(showRegister&demo){
				showRegisterScreen();
			}
			playerControl();
			if(drawing){
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
			drawImage(100, panOffsetX, screenHeight*100-images[100].getHeight()*100);
			if(cursorImage==null){
				// The cursor image is decoded once, from the bytes readResource left in readBuffer.
				cursorImage=Image.createImage(readBuffer, 0, cursorData.length);
			}
			if(bannerTick>5){
				cursorAngle+=90;
				bannerTick=0;
				if(cursorAngle==360)cursorAngle=0;
			}
			bannerTick++;
			// The preview of the chosen court and the difficulty number, aiLevel+1, are drawn
			// beside the menu.
			drawImage(4+courtType, 11500+courtOffsetX, 4000);
			drawImage(111, 14500+panOffsetX, 8000);
			drawText(0, 15000+panOffsetX, 8500, Integer.toString(aiLevel+1));
			// offset swings between -5 and 5 pixels, moving the selected line from side to side.
			if(rising){
				offset++;
			}else if(!rising){
				offset--;
			}
			if(offset>=5|offset<=-5){
				rising=!rising;
			}
			drawSprite(cursorImage, 500+panOffsetX, 450+menuIndex*menuSpacing);
			if(demo){
				if(++demoBlink<10){
					drawText(0, screenWidth*100-6000, screenHeight*100-4000, "demo");
				}else if(demoBlink>20){
					demoBlink=0;
				}
			}
			// Each branch draws the same five lines and adds offset only to the selected one.
			if(menuIndex==0){
				drawText(0, 2000+panOffsetX+offset*100, 500, "single match");
				drawText(0, 2000+panOffsetX, 3000, "championship");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing, "court");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing*2, "difficulty");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing*3, "keys");
			}else if(menuIndex==1){
				drawText(0, 2000+panOffsetX, 500, "single match");
				drawText(0, 2000+panOffsetX+offset*100, 3000, "championship");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing, "court");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing*2, "difficulty");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing*3, "keys");
			}else if(menuIndex==2){
				drawText(0, 2000+panOffsetX, 500, "single match");
				drawText(0, 2000+panOffsetX, 3000, "championship");
				drawText(0, 2000+panOffsetX+offset*100, 3000+menuSpacing, "court");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing*2, "difficulty");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing*3, "keys");
			}else if(menuIndex==3){
				drawText(0, 2000+panOffsetX, 500, "single match");
				drawText(0, 2000+panOffsetX, 3000, "championship");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing, "court");
				drawText(0, 2000+panOffsetX+offset*100, 3000+menuSpacing*2, "difficulty");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing*3, "keys");
			}else if(menuIndex==4){
				drawText(0, 2000+panOffsetX, 500, "single match");
				drawText(0, 2000+panOffsetX, 3000, "championship");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing, "court");
				drawText(0, 2000+panOffsetX, 3000+menuSpacing*2, "difficulty");
				drawText(0, 2000+panOffsetX+offset*100, 3000+menuSpacing*3, "keys");
			}
			framesTimeoutCheck(50L);
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * Draws the championship bracket
	 */
	public void drawBracket(String text){
		// Draws one step of the current round's progress animation. That round's line grows one
		// unit per call up to a cap (56, 38, 62 or 76), and the earlier rounds' lines are drawn at
		// full length. It must be called every frame to animate, and bracketProgress goes back to
		// 0 when a match is won.
		drawImage(9, 1300+courtOffsetX, 1400);
		if(text=="quarti"){
			if(bracketProgress<56)bracketProgress++;
			graphics.setColor(240, 30, 240);
			graphics.fillRect(30+courtOffsetX/100, 52, bracketProgress/2, 4);
			drawImage(112, 3200+courtOffsetX+bracketProgress*100, 2700);
			drawImage(113, 7400+courtOffsetX, 3200);
			drawImage(114, 11200+courtOffsetX, 3700);
		}else if(text=="semi"){
			graphics.setColor(240, 30, 240);
			graphics.fillRect(30+courtOffsetX/100, 42, 28, 4);
			if(bracketProgress<38)bracketProgress++;
			graphics.setColor(240, 180, 30);
			graphics.fillRect(58+courtOffsetX/100, 57, bracketProgress/2, 4);
			drawImage(113, 7400+courtOffsetX+bracketProgress*100, 3200);
			drawImage(114, 11200+courtOffsetX, 3700);
		}else if(text=="fin"){
			graphics.setColor(240, 30, 240);
			graphics.fillRect(30+courtOffsetX/100, 52, 28, 4);
			graphics.setColor(240, 180, 30);
			graphics.fillRect(58+courtOffsetX/100, 57, 19, 4);
			if(bracketProgress<62)bracketProgress++;
			graphics.setColor(225, 240, 30);
			graphics.fillRect(75+courtOffsetX/100, 71, bracketProgress/2, 4);
			drawImage(114, 11200+courtOffsetX, 3700+bracketProgress*38);
		}else if(text=="vinto"){
			graphics.setColor(240, 30, 240);
			graphics.fillRect(30+courtOffsetX/100, 52, 28, 4);
			graphics.setColor(240, 180, 30);
			graphics.fillRect(58+courtOffsetX/100, 67, 19, 4);
			graphics.setColor(225, 240, 30);
			graphics.fillRect(75+courtOffsetX/100, 71, 31, 4);
			if(bracketProgress<76)bracketProgress++;
			graphics.setColor(80, 240, 200);
			graphics.fillRect(104+courtOffsetX/100, 100, bracketProgress/4, 4);
		}
		// Reaching 75 in the last stage resets the match, returning to the menu.
		if(text=="vinto"&bracketProgress==75){
			resetMatch();
		}
		drawImage(115, 12500+courtOffsetX, 7500);
	}

	/**
	 * Marks where the ball is going to land
	 */
	public void drawAimMarker(){
		// Must run after aiMovePlayer, because it converts landingX and landingY to screen units
		// in place; drawBall recomputes them in world units later in the same frame.
		if(players[0].ownsBall&!players[1].hitAnimation&!pointActive){
			worldToScreen(landingX, 0, landingY);
			landingX=projectionPoint[0]*100;
			landingY=projectionPoint[1]*100;
			drawImage(104, landingX-100+cameraX, landingY+cameraY);
		}
	}

	/**
	 * Loops until registered is set, redrawing the prompt at 50 ms per frame; playerControl keeps
	 * the keys working meanwhile.
	 */
	public void showRegisterScreen(){
		while(showRegister){
			playerControl();
			if(registered){
				showRegister=false;
				demo=true;
				return;
			}
			drawImage(100, (screenWidth-images[100].getWidth())*100/2, screenHeight-images[100].getHeight());
			drawText(0, 1000+(screenWidth-images[100].getWidth())*100/2, 5000+(screenHeight-images[100].getHeight()), "press 0");
			drawText(0, 1000+(screenWidth-images[100].getWidth())*100/2, 7000+(screenHeight-images[100].getHeight()), "to register");
			drawText(0, 1000+(screenWidth-images[100].getWidth())*100/2, 9000+(screenHeight-images[100].getHeight()), "5 to exit");
			framesTimeoutCheck(50L);
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * The core of the game
	 */
	public void run() throws NullPointerException  {
		// The whole game runs on this thread: setup, then one loop pass per frame until finished
		// is set, then shutdown.
		initScreen();
		// Slot 10 is loaded before the rest because loadImage draws it on every load.
		loadImage(10, "/effect/sfondo.gif");
		loadImages();
		// Keys pressed during loading are dropped.
		clearKeys();

		while(!finished) {
			// Returns at once during play, since menu is false then; after resetMatch it blocks
			// until a new game starts.
			gMenu();
			// The camera follows player 0 across and the ball in depth, clamped to
			// ±100*(235-screenWidth)/2 and ±100*(208-screenHeight)/2. On a 176x208 screen that is
			// ±2950 across and 0 in depth.
			cameraX=-players[0].RealX;
			cameraY=ball.RealY;
			if(cameraX>100*(235-screenWidth)/2)cameraX=100*(235-screenWidth)/2;
			if(cameraX<-100*(235-screenWidth)/2)cameraX=-100*(235-screenWidth)/2;
			if(cameraY>100*(208-screenHeight)/2)cameraY=100*(208-screenHeight)/2;
			if(cameraY<-100*(208-screenHeight)/2)cameraY=-100*(208-screenHeight)/2;
			drawImage(courtType, cameraX+screenOffsetX+(screenWidth/2-118)*100, cameraY+(screenHeight/2-104)*100);
			drawImage(117+crowdFrame, cameraX+screenOffsetY+(screenWidth/2-118)*100, cameraY+(screenHeight/2-104)*100);

			// Input and movement come first. Drawing then goes marker, computer, referee, ball and
			// player 0, each over the ones before. Judging and banners come last so they see this
			// frame's positions.
			playerControl();
			aiMovePlayer();
			drawAimMarker();
			updatePlayer(1);
			executeRef();
			drawBall(0);
			updatePlayer(0);
			judgePoint();
			updateMatchMessages();

			// A championship shows the bracket for the first 100 frames of each match.
			if(championship&cupTimer<100){
				if(matchName=="quarti"){
					courtType=0;
				}
				cupTimer++;
				drawBracket(matchName);
			}
			// The power bar shows during the serve; powerMax goes back to 0 when the serve ends,
			// so the next serve starts empty.
			if(serving){
				drawPowerBar();
			}else{
				powerMax=0;
			}

			// Play runs at 60 ms per frame.
			framesTimeoutCheck(60L);

			repaint();
			serviceRepaints();
		}
		shutdown();
	}

	/**
	 * Drops the thread reference and the large arrays, then calls iMidlet.fxEnd.
	 */
	void shutdown() {
		gameThread=null;
		releaseResources();
		iMidlet.fxEnd();
	}

	public void releaseResources() {
		images=null;
		keyDown=null;
		players=null;
		fontImages=null;
	}

	/**
	 * Maps a character to its font image, unknown characters give the dot
	 */
	public int charIndex(char ch){
		// Uppercase letters have no entry, so they fall back like any other unknown character.
		int index=38;
		if(ch=='a')index=0;
		if(ch=='b')index=1;
		if(ch=='c')index=2;
		if(ch=='d')index=3;
		if(ch=='e')index=4;
		if(ch=='f')index=5;
		if(ch=='g')index=6;
		if(ch=='h')index=7;
		if(ch=='i')index=8;
		if(ch=='j')index=9;
		if(ch=='k')index=10;
		if(ch=='l')index=11;
		if(ch=='m')index=12;
		if(ch=='n')index=13;
		if(ch=='o')index=14;
		if(ch=='p')index=15;
		if(ch=='q')index=16;
		if(ch=='r')index=17;
		if(ch=='s')index=18;
		if(ch=='t')index=19;
		if(ch=='u')index=20;
		if(ch=='v')index=21;
		if(ch=='w')index=22;
		if(ch=='x')index=23;
		if(ch=='y')index=24;
		if(ch=='z')index=25;
		if(ch=='0')index=26;
		if(ch=='1')index=27;
		if(ch=='2')index=28;
		if(ch=='3')index=29;
		if(ch=='4')index=30;
		if(ch=='5')index=31;
		if(ch=='6')index=32;
		if(ch=='7')index=33;
		if(ch=='8')index=34;
		if(ch=='9')index=35;
		if(ch=='-')index=36;
		if(ch==' ')index=37;
		if(ch=='.')index=38;
		return index;
	}

	/**
	 * Each glyph advances by its width times screenWidth*2/5, in hundredths, plus 200. An 8-pixel
	 * glyph moves 763 (7.63 pixels) on a 176-pixel screen and 1000 on a 250-pixel one, so text
	 * spacing scales with screen width.
	 */
	public void drawText(int font, int x, int y, String text){
		long advance=0L;
		for(int i=0;i<text.length();i++){
			int index=charIndex(text.charAt(i));
			drawChar(index, (int)(x+advance), y);
			advance=advance+fontImages[index].getWidth()*screenWidth*2/5+200;
		}
	}

	public void drawChar(int index, int x, int y){
		if(drawing){graphics.drawImage(fontImages[index],x/100+screenOffsetX,y/100+screenOffsetY, Graphics.TOP | Graphics.LEFT);}
	}

	/**
	 * Loads 39 glyphs into fontImages 0-38 from path plus one file name per glyph. The first
	 * missing file throws IOException, which leaves that glyph and every later one null.
	 */
	public void loadFont(int font, String path){
		try{
			fontImages[0]=Image.createImage(path+"/a.gif");
			fontImages[1]=Image.createImage(path+"/b.gif");
			fontImages[2]=Image.createImage(path+"/c.gif");
			fontImages[3]=Image.createImage(path+"/d.gif");
			fontImages[4]=Image.createImage(path+"/e.gif");
			fontImages[5]=Image.createImage(path+"/f.gif");
			fontImages[6]=Image.createImage(path+"/g.gif");
			fontImages[7]=Image.createImage(path+"/h.gif");
			fontImages[8]=Image.createImage(path+"/i.gif");
			fontImages[9]=Image.createImage(path+"/j.gif");
			fontImages[10]=Image.createImage(path+"/k.gif");
			fontImages[11]=Image.createImage(path+"/l.gif");
			fontImages[12]=Image.createImage(path+"/m.gif");
			fontImages[13]=Image.createImage(path+"/n.gif");
			fontImages[14]=Image.createImage(path+"/o.gif");
			fontImages[15]=Image.createImage(path+"/p.gif");
			fontImages[16]=Image.createImage(path+"/q.gif");
			fontImages[17]=Image.createImage(path+"/r.gif");
			fontImages[18]=Image.createImage(path+"/s.gif");
			fontImages[19]=Image.createImage(path+"/t.gif");
			fontImages[20]=Image.createImage(path+"/u.gif");
			fontImages[21]=Image.createImage(path+"/v.gif");
			fontImages[22]=Image.createImage(path+"/w.gif");
			fontImages[23]=Image.createImage(path+"/x.gif");
			fontImages[24]=Image.createImage(path+"/y.gif");
			fontImages[25]=Image.createImage(path+"/z.gif");
			fontImages[26]=Image.createImage(path+"/0.gif");
			fontImages[27]=Image.createImage(path+"/1.gif");
			fontImages[28]=Image.createImage(path+"/2.gif");
			fontImages[29]=Image.createImage(path+"/3.gif");
			fontImages[30]=Image.createImage(path+"/4.gif");
			fontImages[31]=Image.createImage(path+"/5.gif");
			fontImages[32]=Image.createImage(path+"/6.gif");
			fontImages[33]=Image.createImage(path+"/7.gif");
			fontImages[34]=Image.createImage(path+"/8.gif");
			fontImages[35]=Image.createImage(path+"/9.gif");
			fontImages[36]=Image.createImage(path+"/-.gif");
			fontImages[37]=Image.createImage(path+"/space.gif");
			fontImages[38]=Image.createImage(path+"/punto.gif");
		}catch(IOException e){}
	}

	/**
	 * Reads a resource into readBuffer and returns an array of its length
	 */
	public byte[] readResource(String name){
		// Each read overwrites readBuffer from its start. gMenu decodes the cursor from readBuffer
		// using this length, so the image is whole only when the file arrives in one read of at
		// most 4500 bytes.
		midClass=getClass();
		byte[] data=null;
		try{
			// getResourceAsStream gives null for a missing resource, and then null is returned.
			InputStream in=midClass.getResourceAsStream(name);
			if(in!=null){
				int total=0;
				int read;
				// total becomes the whole stream length, counted across as many reads as it takes.
				do{
					read=in.read(readBuffer);
					if(read>0){
						total+=read;
					}
				}while(read>0);
				data=new byte[total];
				cursorData=new byte[total];
				in.read(data);
				in.close();
				return data;
			}
			return data;
		}catch(IOException e){
			return data;
		}
	}
}
